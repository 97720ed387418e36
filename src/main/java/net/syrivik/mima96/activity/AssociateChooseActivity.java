/*
 * Collects a name and a birthday for each of two people, then opens a report activity chosen by
 * the relation type passed in the launching intent. Birthdays come back from child activities
 * started for result, either an address book picker or a birthday entry screen, and the "number"
 * extra ("one" or "two") in the returned data selects which slot they fill. The two text watchers
 * and onActivityResult apply the same readiness rule to recolour the commit button once both names
 * and both birthdays are present. The commit click checks the input again, records a Countly event
 * and starts the paid or simple report. In onCreate the relation type must be read before
 * initViews styles the screen, and initViews must run before initListeners, which needs the views
 * it finds.
 */
package net.syrivik.mima96.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ActivityStack;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.report.CountReportQinziActivity;
import net.syrivik.mima96.activity.report.CountReportQinziVipActivity;
import net.syrivik.mima96.domain.AddressBook;

/**
 * 兩人姓名生辰輸入
 */
public class AssociateChooseActivity extends MyActivity {

    /**
     * Used as the Log tag in onActivityResult. It comes from the runtime class's simple name, so a
     * subclass logs under its own name.
     */
    public String logTag = getClass().getSimpleName();

    public LayoutInflater layoutInflater;

    // 姓名
    public EditText name1Edit;
    public EditText name2Edit;
    // 生辰
    public Button addButton1;
    /**
     * Each add button opens a chooser dialog. Once a result arrives, the button shows the chosen
     * birthday in white text.
     */
    public Button addButton2;
    /**
     * Its background works as a readiness indicator: a drawable for the relation type when both
     * names and both birthdays are set, otherwise coer_line2. The button stays clickable either
     * way, and the click handler does the real validation.
     */
    public Button commitButton;

    /**
     * Shows pageTitle, which initData sets. The left and right labels below are set for each
     * relation type in initViews.
     */
    public TextView titleView;

    public TextView leftTitleView;
    public TextView rightTitleView;

    public int pendingCount = 0;

    public ImageButton backButton;

    /**
     * These decoration images are given backgrounds for the relation type in initViews.
     */
    public ImageView linkCenterView;
    public ImageView icon1View;
    public ImageView icon2View;

    /**
     * Holds the last address book entry returned with result code 1. Each later pick overwrites
     * it.
     */
    public AddressBook addressBook;

    /**
     * Ids of the address book entries behind each slot, forwarded as "addressbookId1" and
     * "addressbookId2". An address book pick sets the id. A result with code 6 resets it to null,
     * so a birthday entered by hand is sent with a null id.
     */
    public String addressBookId1;
    public String addressBookId2;

    /**
     * Set to 0 or 1 for each slot. The readiness checks add the two and require exactly 2, which
     * means both slots are filled. The birthday strings hold the values forwarded as the "one" and
     * "two" extras.
     */
    public int birthday2Set = 0;
    public int birthday1Set = 0;
    public String birthday1 = null;
    public String birthday2 = null;

    /**
     * The activity itself, captured when fields are initialised. It is used to build intents, show
     * toasts and get system services.
     */
    public Context context = this;
    /**
     * Stays "1" only when the activity is started without extras. This class handles the codes
     * "6", "7", "8" and "9". If extras exist but have no "type", getString returns null. Every
     * equals check then fails, so initViews uses its final style branch and commit starts nothing.
     */
    public String relationType = "1";

    /**
     * Replaced by the "title" extra whenever any extras are present, and shown by initData.
     */
    public String pageTitle = "夫妻论码";

    /**
     * Mirrors of the current text of the name fields, updated by the watchers' onTextChanged. They
     * start empty so the length checks work before any typing.
     */
    public CharSequence name1Text = "";
    public CharSequence name2Text = "";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.new_duiduipen3);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Bundle extras = getIntent().getExtras();
        // Without extras, relationType and pageTitle keep their field defaults.
        if (extras != null) {
            relationType = extras.getString("type");
            pageTitle = extras.getString("title");
        }
        // The order is required: initViews reads relationType, initListeners uses the buttons that
        // initViews looks up, and initData writes into titleView.
        initViews();
        initListeners();
        initData();
    }
//-------------- Override methods ------------//

    // Keep the font scale fixed at 1.0 regardless of system settings
    @Override
    public Resources getResources() {
        // Forces fontScale to 1.0 in the Resources configuration and applies it with
        // updateConfiguration, so text is laid out unscaled whatever the system font size setting
        // is. It only updates when the scale differs, so repeated calls, such as the getColor
        // lookups in onActivityResult, do no extra work.
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null) {
                if (config.fontScale != 1.0f) {
                    config.fontScale = 1.0f;

                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }

        return res;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts, with repeat count 0; repeats from a held key fall straight
        // through. The activity is removed from ActivityStack before finish, and the super result
        // is still returned.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ActivityStack.getInstance().finishActivity(this);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The second log line prints whether the result code equals 1, which is the address book
        // branch below.
        Log.i(logTag, "resultCode:" + resultCode);
        Log.i(logTag, "resultCode == 1:" + String.valueOf(resultCode == 1));
        // Result code 6 carries a birthday through the extras isLunar, solarBirthday, birthday and
        // number. Both launchers use request code 0, so the slot is identified only by the
        // "number" extra, not by requestCode.
        if (resultCode == 6) {
            boolean isLunar = data.getExtras().getBoolean("isLunar");
            String solarBir = data.getExtras().getString("solarBirthday");
            String birthday = data.getExtras().getString("birthday").toString();
            String position = data.getExtras().getString("number").toString();
            // "one" fills slot one. Any other value, including "two" or an unexpected string,
            // fills slot two.
            if ("one".equals(position)) {
                // For lunar input the solarBirthday string is stored and shown instead of
                // birthday. For example, isLunar true sets birthday1 and the button text to
                // solarBirthday.
                if (isLunar) {
                    birthday1 = solarBir;
                    addButton1.setText(solarBir);
                } else {
                    birthday1 = birthday;
                    addButton1.setText(birthday);
                }
                // Clears any id left by an earlier address book pick for this slot, so the
                // forwarded id matches the birthday now stored.
                addressBookId1 = null;
                addButton1.setTextColor(getResources().getColor(R.color.white));
                birthday1Set = 1;
            } else {
                if (isLunar) {
                    birthday2 = solarBir;
                    addButton2.setText(solarBir);
                } else {
                    birthday2 = birthday;
                    addButton2.setText(birthday);
                }
                addressBookId2 = null;
                addButton2.setTextColor(getResources().getColor(R.color.white));
                birthday2Set = 1;
            }

            // Same readiness rule as the watchers. For example, with both birthdays set (sum 2)
            // but name2Text empty, the check fails and coer_line2 is shown. Type 7 maps to bg1, 8
            // to bg2, 6 to bg, and anything else to bg3, matching the button styles chosen in
            // initViews.
            if (name1Text.length() > 0 && name2Text.length() > 0 && ((birthday1Set + birthday2Set) == 2)) {
                if ("7".equals(relationType)) {
                    commitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg1);
                } else if ("8".equals(relationType)) {
                    commitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg2);
                } else if ("6".equals(relationType)) {
                    commitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg);
                } else {
                    commitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg3);
                }
            } else {
                commitButton.setBackgroundResource(R.drawable.coer_line2);
            }
        } else if (resultCode == 1) {
            Log.i(logTag, "返回结果1");
            addressBook = (AddressBook) data.getExtras().get("addressbook");
            String position = data.getExtras().getString("number").toString();
            Log.i(logTag, "position：" + position);
            if ("one".equals(position)) {
                if (addressBook.isLunar) {
                    birthday1 = addressBook.birthday;
                    addButton1.setText(addressBook.birthday);
                    // setText runs the name watcher synchronously, so name1Text already holds the
                    // new name when readiness is checked below.
                    name1Edit.setText(addressBook.name);
                } else {
                    birthday1 = addressBook.birthday;
                    addButton1.setText(addressBook.birthday);
                    name1Edit.setText(addressBook.name);
                }
                // The id is kept so the report receives the contact as "addressbookId1".
                addressBookId1 = addressBook.id;
                addButton1.setTextColor(getResources().getColor(R.color.white));
                birthday1Set = 1;
            } else {
                if (addressBook.isLunar) {
                    birthday2 = addressBook.nbirthday;
                    addButton2.setText(addressBook.birthday);
                    name2Edit.setText(addressBook.name);
                } else {
                    birthday2 = addressBook.birthday;
                    addButton2.setText(addressBook.birthday);
                    name2Edit.setText(addressBook.name);
                }
                // Forwarded as "addressbookId2" when the report is started.
                addressBookId2 = addressBook.id;
                addButton2.setTextColor(getResources().getColor(R.color.white));
                birthday2Set = 1;
            }

            // Runs after the name fields are filled, so a pick that sets both the name and the
            // last birthday updates the button in one step.
            if (name1Text.length() > 0 && name2Text.length() > 0 && ((birthday1Set + birthday2Set) == 2)) {
                if ("7".equals(relationType)) {
                    commitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg1);
                } else if ("8".equals(relationType)) {
                    commitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg2);
                } else if ("6".equals(relationType)) {
                    commitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg);
                } else {
                    commitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg3);
                }
            } else {
                commitButton.setBackgroundResource(R.drawable.coer_line2);
            }
        }
    }

    //-------------- Customized methods ------------//
    private void initListeners() {
        // Matches the back key: the activity is removed from ActivityStack, then finished.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityStack.getInstance().finishActivity(AssociateChooseActivity.this);
                finish();
            }
        });

        // Index 0 of the list opens the address book picker and index 1 opens birthday entry. Both
        // are started with request code 0 and "number" set to "one". onActivityResult reads the
        // slot from "number" in the returned data, so the child must send it back.
        addButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AssociateChooseActivity.this);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle(getString(R.string.member_select));
                builder.setItems(new String[]{getString(R.string.associate_zupu_birthday),
                                getString(R.string.associate_birthday)},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    // The intent is built with the application context, but
                                    // startActivityForResult is called on this activity, so the
                                    // result comes back to onActivityResult here.
                                    Intent intent = new Intent(context.getApplicationContext(), AddAssociateAddressBookActivity.class);
                                    intent.putExtra("number", "one");
                                    startActivityForResult(intent, 0);
                                } else {
                                    Intent intent = new Intent(context.getApplicationContext(), BirthdayDialogActivity.class);
                                    intent.putExtra("number", "one");
                                    startActivityForResult(intent, 0);
                                }
                            }
                        });
                builder.show();
            }
        });
        // Same chooser as slot one, except for the dialog icon and the "two" tag, which routes
        // results to slot two.
        addButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AssociateChooseActivity.this);
                builder.setIcon(R.drawable.icon);
                builder.setTitle(getString(R.string.member_select));
                builder.setItems(new String[]{getString(R.string.associate_zupu_birthday),
                                getString(R.string.associate_birthday)},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent intent = new Intent(context.getApplicationContext(), AddAssociateAddressBookActivity.class);
                                    intent.putExtra("number", "two");
                                    startActivityForResult(intent, 0);
                                } else {
                                    Intent intent = new Intent(context.getApplicationContext(), BirthdayDialogActivity.class);
                                    intent.putExtra("number", "two");
                                    startActivityForResult(intent, 0);
                                }
                            }
                        });
                builder.show();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only ASCII spaces are removed, both for the checks and for the names passed on.
                // For example, " a b " becomes "ab", and a name made only of spaces becomes empty
                // and fails the check below.
                String name1 = name1Text.toString().replaceAll(" ", "");
                String name2 = name2Text.toString().replaceAll(" ", "");

                // The birthday check comes first, so when both birthdays and names are missing,
                // only the birthday toast appears.
                if ((birthday2Set + birthday1Set) < 2) {
                    Toast.makeText(context, getString(R.string.associate_2_birthday), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A field holding only spaces is reset to empty text. This fires its watcher,
                // which recomputes readiness before the toast is shown.
                if (name1.length() == 0 || name2.length() == 0) {
                    if (name1.length() == 0) {
                        name1Edit.setText("");
                    }
                    if (name2.length() == 0) {
                        name2Edit.setText("");
                    }
                    Toast.makeText(context, getString(R.string.member_apply_import_name), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each branch records a COMBINEREPORT_CHECK Countly event with count 1. Its
                // segmentation holds the app version, platform, source, a type label and "paid" as
                // a string. The branch picks the full or simple report through
                // CrashApplication.isPaidMember() and sets a matching "vip" flag.
                Intent intent;
                if ("6".equals(relationType)) {
                    if (CrashApplication.isPaidMember()) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("appVersion", "Android" + CrashApplication.version);
                        map.put("appPlat", "Android");
                        map.put("countlySource", "combine");
                        map.put("type", "Combine");
                        map.put("paid", "true");
                        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", map, 1);
                        intent = new Intent(context, AssociateFriendActivity.class);
                        intent.putExtra("vip", true);
                    } else {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("appVersion", "Android" + CrashApplication.version);
                        map.put("appPlat", "Android");
                        map.put("countlySource", "combine");
                        map.put("type", "Combine");
                        map.put("paid", "false");
                        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", map, 1);
                        intent = new Intent(context, AssociateFriendSimpleActivity.class);
                        intent.putExtra("vip", false);
                    }
                    // Extras shared by all four branches: the birthdays as "one" and "two", the
                    // address book ids (null for birthdays entered by hand), the type code, isSave
                    // true, an empty orderId and the cleaned names. The report is started without
                    // a result, and this screen stays on the back stack.
                    intent.putExtra("one", birthday1);
                    intent.putExtra("two", birthday2);
                    intent.putExtra("addressbookId1", addressBookId1);
                    intent.putExtra("addressbookId2", addressBookId2);
                    intent.putExtra("type", "6");
                    intent.putExtra("isSave", true);
                    intent.putExtra("orderId", "");
                    intent.putExtra("name1", name1);
                    intent.putExtra("name2", name2);
                    startActivity(intent);
                } else if ("7".equals(relationType)) {
                    if (CrashApplication.isPaidMember()) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("appVersion", "Android" + CrashApplication.version);
                        map.put("appPlat", "Android");
                        map.put("countlySource", "combine");
                        map.put("type", "Intimacy");
                        map.put("paid", "true");
                        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", map, 1);
                        intent = new Intent(context, AssociateIntimacyActivity.class);
                        intent.putExtra("vip", true);
                    } else {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("appVersion", "Android" + CrashApplication.version);
                        map.put("appPlat", "Android");
                        map.put("countlySource", "combine");
                        map.put("type", "Intimacy");
                        map.put("paid", "false");
                        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", map, 1);
                        intent = new Intent(context, AssociateIntimacySimpleActivity.class);
                        intent.putExtra("vip", false);
                    }
                    intent.putExtra("one", birthday1);
                    intent.putExtra("two", birthday2);
                    intent.putExtra("addressbookId1", addressBookId1);
                    intent.putExtra("addressbookId2", addressBookId2);
                    intent.putExtra("type", "7");
                    intent.putExtra("orderId", "");
                    intent.putExtra("isSave", true);
                    intent.putExtra("name1", name1);
                    intent.putExtra("name2", name2);
                    startActivity(intent);
                } else if ("8".equals(relationType)) {
                    if (CrashApplication.isPaidMember()) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("appVersion", "Android" + CrashApplication.version);
                        map.put("appPlat", "Android");
                        map.put("countlySource", "combine");
                        map.put("type", "WorkReport");
                        map.put("paid", "true");
                        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", map, 1);
                        intent = new Intent(context, AssociateJobActivity.class);
                        intent.putExtra("vip", true);
                    } else {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("appVersion", "Android" + CrashApplication.version);
                        map.put("appPlat", "Android");
                        map.put("countlySource", "combine");
                        map.put("type", "WorkReport");
                        map.put("paid", "false");
                        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", map, 1);
                        intent = new Intent(context, AssociateJobSimpleActivity.class);
                        intent.putExtra("vip", false);
                    }
                    intent.putExtra("one", birthday1);
                    intent.putExtra("two", birthday2);
                    intent.putExtra("addressbookId1", addressBookId1);
                    intent.putExtra("addressbookId2", addressBookId2);
                    intent.putExtra("type", "8");
                    intent.putExtra("isSave", true);
                    intent.putExtra("orderId", "");
                    intent.putExtra("name1", name1);
                    intent.putExtra("name2", name2);
                    startActivity(intent);
                } else if ("9".equals(relationType)) {
                    if (CrashApplication.isPaidMember()) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("appVersion", "Android" + CrashApplication.version);
                        map.put("appPlat", "Android");
                        map.put("countlySource", "combine");
                        map.put("type", "QinziReport");
                        map.put("paid", "true");
                        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", map, 1);
                        intent = new Intent(context, CountReportQinziVipActivity.class);
                        intent.putExtra("vip", true);
                    } else {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("appVersion", "Android" + CrashApplication.version);
                        map.put("appPlat", "Android");
                        map.put("countlySource", "combine");
                        map.put("type", "QinziReport");
                        map.put("paid", "false");
                        Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", map, 1);
                        intent = new Intent(context, CountReportQinziActivity.class);
                        intent.putExtra("vip", false);
                    }
                    intent.putExtra("one", birthday1);
                    intent.putExtra("two", birthday2);
                    intent.putExtra("addressbookId1", addressBookId1);
                    intent.putExtra("addressbookId2", addressBookId2);
                    intent.putExtra("type", "9");
                    intent.putExtra("isSave", true);
                    intent.putExtra("orderId", "");
                    intent.putExtra("name1", name1);
                    intent.putExtra("name2", name2);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Looks up the views and attaches the watchers, then themes the screen by relationType: 6 uses
     * the friend set with fixed "朋友" labels, 7 the intimacy set, 8 the workplace set, and every
     * other value, including 9, the third set with the qinzi titles.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        linkCenterView = (ImageView) findViewById(R.id.link_center);
        icon1View = (ImageView) findViewById(R.id.icon_1);
        icon2View = (ImageView) findViewById(R.id.icon_2);
        addButton1 = (Button) findViewById(R.id.lunmaadd1);
        addButton2 = (Button) findViewById(R.id.lunmaadd2);
        name1Edit = (EditText) findViewById(R.id.name1);
        name2Edit = (EditText) findViewById(R.id.name2);
        // The watchers are attached before any text is set, so names filled later from an address
        // book pick also pass through them.
        name1Edit.addTextChangedListener(name1Watcher);
        name2Edit.addTextChangedListener(name2Watcher);
        commitButton = (Button) findViewById(R.id.commit);
        titleView = (TextView) findViewById(R.id.codeTxtAppTitle);
        leftTitleView = (TextView) findViewById(R.id.left_tv);
        rightTitleView = (TextView) findViewById(R.id.right_tv);

        if ("6".equals(relationType)) {
            addButton1.setBackgroundResource(R.drawable.friend_slect_bir_bg);
            addButton2.setBackgroundResource(R.drawable.friend_slect_bir_bg);
            name1Edit.setBackgroundResource(R.drawable.friend_slect_name_bg);
            name2Edit.setBackgroundResource(R.drawable.friend_slect_name_bg);
            linkCenterView.setBackgroundResource(R.drawable.associate_report_link);
            icon1View.setBackgroundResource(R.drawable.associate_friend_icon1);
            icon2View.setBackgroundResource(R.drawable.associate_friend_icon2);
            leftTitleView.setText("朋友");
            rightTitleView.setText("朋友");
        } else if ("7".equals(relationType)) {
            addButton1.setBackgroundResource(R.drawable.friend_slect_bir_bg1);
            addButton2.setBackgroundResource(R.drawable.friend_slect_bir_bg1);
            name1Edit.setBackgroundResource(R.drawable.friend_slect_name_bg1);
            name2Edit.setBackgroundResource(R.drawable.friend_slect_name_bg1);
            linkCenterView.setBackgroundResource(R.drawable.link_center1);
            icon1View.setBackgroundResource(R.drawable.associate_intimacy_icon1);
            icon2View.setBackgroundResource(R.drawable.associate_friend_icon2);
            leftTitleView.setText(getString(R.string.cp_relation_qinmi_title1));
            rightTitleView.setText(getString(R.string.cp_relation_qinmi_title2));
        } else if ("8".equals(relationType)) {
            addButton1.setBackgroundResource(R.drawable.friend_slect_bir_bg2);
            addButton2.setBackgroundResource(R.drawable.friend_slect_bir_bg2);
            name1Edit.setBackgroundResource(R.drawable.friend_slect_name_bg2);
            name2Edit.setBackgroundResource(R.drawable.friend_slect_name_bg2);
            linkCenterView.setBackgroundResource(R.drawable.job_jobrelation_link);
            icon1View.setBackgroundResource(R.drawable.associate_job_icon1);
            icon2View.setBackgroundResource(R.drawable.associate_job_icon2);
            leftTitleView.setText(getString(R.string.cp_relation_workplace_title1));
            rightTitleView.setText(getString(R.string.cp_relation_workplace_title2));
        } else {
            addButton1.setBackgroundResource(R.drawable.friend_slect_bir_bg3);
            addButton2.setBackgroundResource(R.drawable.friend_slect_bir_bg3);
            name1Edit.setBackgroundResource(R.drawable.friend_slect_name_bg3);
            name2Edit.setBackgroundResource(R.drawable.friend_slect_name_bg3);
            linkCenterView.setBackgroundResource(R.drawable.job_jobrelation_link);
            icon1View.setBackgroundResource(R.drawable.associate_job_icon1);
            icon2View.setBackgroundResource(R.drawable.associate_job_icon2);
            leftTitleView.setText(getString(R.string.cp_relation_qinzi_title1));
            rightTitleView.setText(getString(R.string.cp_relation_qinzi_title2));
        }
    }

    /**
     * Public, and only writes the title. It relies on initViews having found titleView first.
     */
    public void initData() {
        titleView.setText(pageTitle);
    }

    /**
     * onTextChanged stores the new text before afterTextChanged runs, so the readiness check sees
     * the current name. The check here is the same as in name2Watcher and in both onActivityResult
     * branches, and all four copies must change together.
     */
    public TextWatcher name1Watcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable arg0) {
            if (name1Text.length() > 0 && name2Text.length() > 0 && ((birthday1Set + birthday2Set) == 2)) {
                if ("7".equals(relationType)) {
                    commitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg1);
                } else if ("8".equals(relationType)) {
                    commitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg2);
                } else if ("6".equals(relationType)) {
                    commitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg);
                } else {
                    commitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg3);
                }
            } else {
                commitButton.setBackgroundResource(R.drawable.coer_line2);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps name1Text in step with the field for the readiness checks and the commit
            // handler.
            name1Text = s;
        }
    };
    /**
     * Mirrors name1Watcher for the second name field. Whichever field changes, both names and both
     * birthday flags are rechecked.
     */
    public TextWatcher name2Watcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable arg0) {
            if (name1Text.length() > 0 && name2Text.length() > 0 && ((birthday1Set + birthday2Set) == 2)) {
                if ("7".equals(relationType)) {
                    commitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg1);
                } else if ("8".equals(relationType)) {
                    commitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg2);
                } else if ("6".equals(relationType)) {
                    commitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg);
                } else {
                    commitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg3);
                }
            } else {
                commitButton.setBackgroundResource(R.drawable.coer_line2);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps name2Text in step with the second field for the readiness checks and the
            // commit handler.
            name2Text = s;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this activity's start to Countly, and onStop reports the matching stop. The two
        // calls must stay paired so the Countly session stays consistent.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
