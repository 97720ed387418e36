/*
 * Shows a full-screen form that collects a name and a birthday, then opens a report screen and
 * posts an order for that person to the server. The birthday field is filled only by results from
 * two picker activities, handled in onActivityResult by result code: 6 carries a date, 1 carries
 * an AddressBook entry that also fills the name. Picking an entry stores its id in addressBookId.
 * Submit clears that id if the name or birthday no longer matches the entry, and the id then
 * decides the report's is_save flag and whether the order names the entry. onCreate must call
 * bindViews before bindListeners, because the listeners are attached to the views found there.
 */
package net.syrivik.mima96.activity.cp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BirthdayDialogActivity;
import net.syrivik.mima96.domain.AddressBook;

import org.json.JSONObject;

public class V9CpAnimalActivity extends Activity {
    public ImageButton backButton;
    public EditText nameEdit;
    public TextView birthdayEdit;
    public Button submitButton;
    public RelativeLayout birthdayLayout;
    public Context context;
    /**
     * Last entry returned with result code 1; submit compares the current text against its trimmed
     * name and birthday.
     */
    public AddressBook addressBook;
    public String logTag = getClass().getSimpleName();
    public String birthday = null;
    public int animalType;
    /**
     * Empty means no linked address book entry; only result code 1 sets it and only submit clears
     * it.
     */
    public String addressBookId = "";

    /**
     * Needs bindViews to have run first, since every listener is set on a view field that
     * bindViews assigns.
     */
    public final void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(V9CpAnimalActivity.this);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle(getString(R.string.member_select));

                // Index 0 opens the address book picker and index 1 opens the birthday dialog.
                // Both send number "one", which onActivityResult checks before writing into this
                // form, and both use request code 0, so replies are told apart only by result
                // code.
                final String[] mItems = new String[] {getString(R.string.associate_zupu_birthday), getString(R.string.associate_birthday)};

                builder.setItems(mItems, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int which) {
                        if(which == 0) {
                            Intent intent = new Intent(context.getApplicationContext(), V9AssociateAddressBookAddActivity.class);
                            intent.putExtra("number", "one");
                            startActivityForResult(intent, 0);
                        } else {
                            Intent intent = new Intent(context.getApplicationContext(), V9BirthdayDialogActivity.class);
                            intent.putExtra("number", "one");
                            startActivityForResult(intent, 0);
                        }
                    }

                });

                builder.show();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked first, so an empty name and an empty birthday together show
                // only the name prompt; nothing is sent until both are non-blank and the network
                // is available.
                if(nameEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(context, "请输入名字", Toast.LENGTH_SHORT).show();
                } else if(birthdayEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(context, "请输入生日", Toast.LENGTH_SHORT).show();
                } else {
                    if(NetworkUtils.isNetworkAvailable(context)) {
                        String name = nameEdit.getText().toString().trim();
                        String birthday = birthdayEdit.getText().toString().trim();
                        // A linked entry stays linked only if both trimmed values still match it.
                        // Example: picked "Li" with birthday 1990-05-03, then the name is edited
                        // to "Lin": the names differ, addressBookId becomes "", the report gets
                        // is_save true and the order omits addressbook_id.
                        if(addressBook != null && !(org.apache.commons.lang.StringUtils.equals(name, org.apache.commons.lang.StringUtils.trim(addressBook.name))
                                && org.apache.commons.lang.StringUtils.equals(birthday, org.apache.commons.lang.StringUtils.trim(addressBook.birthday)))) {
                            addressBookId = "";
                        }

                        // The report opens before the order is sent, and the request callbacks
                        // only show toasts, so the report never waits for the server.
                        openReportActivity(name, birthday);
                        submitCpOrder(name, birthday);
                    } else {
                        Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
                    }                    
                }
            }
        });
    }

    /**
     * Expects birthday as year-month-day joined by dashes with at least three integer parts.
     * "1990-5-3" gives 1990, 5 and 3; fewer parts or a non-number makes the parse or the array
     * index throw.
     */
    public final void openReportActivity(String name, String birthday) {
        int year = Integer.parseInt(birthday.split("-")[0]);
        int month = Integer.parseInt(birthday.split("-")[1]);
        int day = Integer.parseInt(birthday.split("-")[2]);
        Intent intent = new Intent();
        intent.setClass(context, V9CpReportAnimalActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putInt("year", year);
        bundle.putInt("month", month);
        bundle.putInt("day", day);

        bundle.putInt("control", 1);
        // The date is always sent as solar here; onActivityResult stores the solar form when code
        // 6 reports a lunar date.
        bundle.putBoolean("is_lunar", false);

        // A linked entry is passed by id with is_save false; without one the report gets is_save
        // true.
        if(org.apache.commons.lang.StringUtils.isNotBlank(addressBookId)) {
            bundle.putBoolean("is_save", false);
            bundle.putString("addressbook_id", addressBookId);
        } else {
            bundle.putBoolean("is_save", true);
        }

        intent.putExtras(bundle);
        startActivity(intent);
    }

    public final void bindViews() {
        backButton = (ImageButton)findViewById(R.id.back_btn);
        nameEdit = (EditText)findViewById(R.id.name_edit);
        birthdayEdit = (TextView)findViewById(R.id.birthday_edit);
        birthdayLayout = (RelativeLayout)findViewById(R.id.birthday_rl);
        submitButton = (Button)findViewById(R.id.submit_btn);
    }

    /**
     * Records an analytics event and then posts the order, sending the birthday back in
     * zero-padded form.
     */
    public final void submitCpOrder(String name, String birthday) {
        Map<String, Object> params = new HashMap<>();
        params.put("appVersion", "Android" + CrashApplication.version);
        params.put("appPlat", "Android");
        params.put("countlySource", "combine");
        params.put("type", "Intimacy");
        params.put("paid", "true");
        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SAVE", params, 1);

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/cp/order/v11/add");
        Log.i("url", url);

        CrashApplication app = CrashApplication.getInstance();
        // Same three-part split as openReportActivity, so a malformed birthday throws here as
        // well.
        Integer year = Integer.parseInt(birthday.split("-")[0]);
        Integer month = Integer.parseInt(birthday.split("-")[1]);
        Integer day = Integer.parseInt(birthday.split("-")[2]);

        String monthStr = month + "";
        String dayStr = day + "";
        // Pads single-digit parts to two digits: "1990-5-3" is sent as "1990-05-03", while
        // "1990-12-25" is sent as it is.
        if(month < 10) {
            monthStr = "0" + monthStr;
        }
        if(day < 10) {
            dayStr = "0" + dayStr;
        }

        Map<String, String> paramsData = new HashMap<>();
        paramsData.put("user_id", ""+app.getUid());
        paramsData.put("birthday", year + "-" + monthStr + "-" + dayStr);
        paramsData.put("birthday2", "");
        paramsData.put("product_id", "12");
        paramsData.put("name", name);
        paramsData.put("name2", "");
        paramsData.put("type", "1");
        // Sent only while an entry is linked; otherwise the key is left out.
        if(org.apache.commons.lang.StringUtils.isNotBlank(addressBookId)) {
            paramsData.put("addressbook_id", addressBookId);
        }
        paramsData.put("source", "Android");

        // The anonymous subclass supplies the callbacks, and this method keeps no reference to the
        // request.
        new AuthRequest(context, Request.Method.POST, url,
                "cp_child_create", paramsData, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context, R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result", result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // When success is false, the server's message is shown. Bad JSON or a missing
                    // key is caught and only logged, with no toast.
                    boolean success = jsonObject.getBoolean("success");
                    if(!success) {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Results are routed by result code, not request code. For codes 6 and 1, data and the
        // extras read below must be present, because getExtras and toString are called on them
        // directly.
        super.onActivityResult(requestCode, resultCode, data);  
        Log.i(logTag, "resultCode:" + resultCode);
        Log.i(logTag, "resultCode == 1:" + String.valueOf(resultCode == 1));
        switch (resultCode) {
        case 6:
            boolean isLunar = data
                    .getExtras().getBoolean("isLunar");
            String solarBirthday = data.getExtras().getString(
                    "solarBirthday");
            String birthday = data.getExtras().getString("birthday").toString();
            String position = data.getExtras().getString("number").toString();
            // "one" matches the number extra sent from bindListeners, so a reply tagged with
            // another value leaves the form unchanged.
            if ("one".equals(position)) {
                // With a lunar pick, the solar equivalent is shown, which keeps the field
                // consistent with the is_lunar false sent to the report.
                if (isLunar) {
                    this.birthday = solarBirthday;
                    birthdayEdit.setText(solarBirthday);
                } else {
                    this.birthday = birthday;
                    birthdayEdit.setText(birthday);
                }
            }
            break;
        case 1:
            Log.i(logTag, "返回结果1");
            addressBook = (AddressBook) data.getExtras().get("addressbook");

            String position1 = data.getExtras().getString("number").toString();
            Log.i(logTag, "position：" + position1);
            if ("one".equals(position1)) {
                // Both branches copy the entry's stored birthday and name unchanged, whether or
                // not the entry is lunar.
                if (addressBook.isLunar) {
                    birthday = addressBook.birthday;
                    birthdayEdit.setText(birthday);
                    nameEdit.setText(addressBook.name);
                } else {
                    birthday = addressBook.birthday;
                    birthdayEdit.setText(birthday);
                    nameEdit.setText(addressBook.name);
                }
                // Submit clears this value when the name or birthday no longer matches the picked
                // entry.
                addressBookId = addressBook.id;
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_cp_animal_form);
        boolean on = true;
        StatusBarHelper.setStatusBar(this, on);

        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The listeners and the request callbacks use this field as their Context, so it must be
        // set before a click can happen.
        context = this;

        bindViews();
        bindListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the analytics session here and pairs it with the stop in onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

}
