/*
 * Collects two people, each as a birthday plus a name, for a paired relation report, then opens
 * the report screen that matches the relation type and the user's membership. The "type" extra,
 * held in relationType, picks the styling in bindViews, the report class and analytics label on
 * submit, and the list index broadcast when going back. Birthdays arrive in onActivityResult from
 * two picker screens, and the "number" extra ("one" or "two") routes each result to a slot. Names
 * reach firstName/secondName through the two TextWatchers. The date flags and names together
 * decide the submit button's background and whether submit goes ahead.
 */
package net.syrivik.mima96.activity.cp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ActivityStack;
import app.util.LocaleUtils;
import util.StatusBarHelper;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MyActivity;
import net.syrivik.mima96.activity.V9BirthdayDialogActivity;
import net.syrivik.mima96.domain.AddressBook;

public class V9AssociateChooseActivity extends MyActivity {
    public String tag = getClass().getSimpleName();
    public int dateSetCount = 0;

    public TextView appTitle;

    /**
     * Set in a field initializer, so it is simply this activity; the dialog callbacks below use it
     * as the context for intents and toasts.
     */
    public Context activityContext = this;
    /**
     * Defaults to "1" and the title to its literal only when the launching intent has no extras;
     * the layout and submit branches only recognise "6" to "9", so "1" gets the fallback styling
     * and submit launches nothing.
     */
    public String relationType = "1";
    public String title = "夫妻论码";

    public Button firstBirthdayButton, secondBirthdayButton, submitButton;
    public EditText firstNameEdit, secondNameEdit;
    public ImageView linkCenter, leftIcon, rightIcon;
    public TextView leftTitle, rightTitle;
    public ProgressDialog progressDialog;

    /**
     * Filled only when a slot is chosen from the address book (result code 1). Reset to null when
     * the birthday is typed in directly (result code 6), so the report screen never gets an id
     * that belongs to another birthday.
     */
    public String firstAddressBookId, secondAddressBookId;
    public AddressBook selectedAddressBook;
    /**
     * Per-slot flags that go from 0 to 1 once a birthday has been picked and are never reset here.
     * The readiness checks test that their sum is 2, meaning both slots are filled.
     */
    public int secondDateSet = 0, firstDateSet = 0;

    /**
     * Birthday strings forwarded as the "one" and "two" extras on submit. They stay null until the
     * matching slot is filled.
     */
    public String firstBirthday = null, secondBirthday = null;
    public ImageButton backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v9_cp_relation_choose);
        StatusBarHelper.setStatusBar(this, true);
        LocaleUtils.applySavedLanguage(this);

        // If extras exist but lack "type" or "title", Bundle.getString gives null and overwrites
        // the defaults. A null relationType then falls to the else branch in bindViews, and submit
        // opens no report.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            relationType = bundle.getString("type");
            title = bundle.getString("title");
        }

        // Order matters: bindViews reads relationType, so the extras must be read first.
        // bindListeners needs the views found by bindViews, and initData needs appTitle.
        bindViews();
        bindListeners();
        initData();
    }

    /**
     * Finds the widgets, attaches the name watchers, and themes both birthday buttons, both name
     * fields, the link image, the two icons and the two side captions for the relation type.
     */
    private void bindViews() {
        backButton = findViewById(R.id.back_btn);
        linkCenter = findViewById(R.id.link_center);
        leftIcon = findViewById(R.id.icon_1);
        rightIcon = findViewById(R.id.icon_2);

        firstBirthdayButton = findViewById(R.id.lunmaadd1);
        secondBirthdayButton = findViewById(R.id.lunmaadd2);
        firstNameEdit = findViewById(R.id.name1);
        secondNameEdit = findViewById(R.id.name2);
        firstNameEdit.addTextChangedListener(firstNameWatcher);
        secondNameEdit.addTextChangedListener(secondNameWatcher);
        submitButton = findViewById(R.id.submit_btn);
        appTitle = (TextView) findViewById(R.id.txtAppTitle);
        leftTitle = (TextView) findViewById(R.id.left_tv);
        rightTitle = (TextView) findViewById(R.id.right_tv);

        // Each branch gives the birthday buttons the same drawable that the readiness check later
        // uses for the submit button, so the enabled submit look matches the type's theme.
        if ("6".equals(relationType)) {
            firstBirthdayButton.setBackgroundResource(R.drawable.friend_slect_bir_bg);
            secondBirthdayButton.setBackgroundResource(R.drawable.friend_slect_bir_bg);
            firstNameEdit.setBackgroundResource(R.drawable.friend_slect_name_bg);
            secondNameEdit.setBackgroundResource(R.drawable.friend_slect_name_bg);
            linkCenter.setBackgroundResource(R.drawable.associate_report_link);
            leftIcon.setBackgroundResource(R.drawable.associate_friend_icon1);
            rightIcon.setBackgroundResource(R.drawable.associate_friend_icon2);
            leftTitle.setText(getString(R.string.cp_relation_friend_title1));
            rightTitle.setText(getString(R.string.cp_relation_friend_title2));
        } else if ("7".equals(relationType)) {
            firstBirthdayButton.setBackgroundResource(R.drawable.friend_slect_bir_bg1);
            secondBirthdayButton.setBackgroundResource(R.drawable.friend_slect_bir_bg1);
            firstNameEdit.setBackgroundResource(R.drawable.friend_slect_name_bg1);
            secondNameEdit.setBackgroundResource(R.drawable.friend_slect_name_bg1);
            linkCenter.setBackgroundResource(R.drawable.link_center1);
            leftIcon.setBackgroundResource(R.drawable.associate_intimacy_icon1);
            rightIcon.setBackgroundResource(R.drawable.associate_friend_icon2);
            leftTitle.setText(getString(R.string.cp_relation_qinmi_title1));
            rightTitle.setText(getString(R.string.cp_relation_qinmi_title2));
        } else if ("8".equals(relationType)) {
            firstBirthdayButton.setBackgroundResource(R.drawable.friend_slect_bir_bg2);
            secondBirthdayButton.setBackgroundResource(R.drawable.friend_slect_bir_bg2);
            firstNameEdit.setBackgroundResource(R.drawable.friend_slect_name_bg2);
            secondNameEdit.setBackgroundResource(R.drawable.friend_slect_name_bg2);
            linkCenter.setBackgroundResource(R.drawable.job_jobrelation_link);
            leftIcon.setBackgroundResource(R.drawable.associate_job_icon1);
            rightIcon.setBackgroundResource(R.drawable.associate_job_icon2);
            leftTitle.setText(getString(R.string.cp_relation_workplace_title1));
            rightTitle.setText(getString(R.string.cp_relation_workplace_title2));
        } else {
            firstBirthdayButton.setBackgroundResource(R.drawable.friend_slect_bir_bg3);
            secondBirthdayButton.setBackgroundResource(R.drawable.friend_slect_bir_bg3);
            firstNameEdit.setBackgroundResource(R.drawable.friend_slect_name_bg3);
            secondNameEdit.setBackgroundResource(R.drawable.friend_slect_name_bg3);
            linkCenter.setBackgroundResource(R.drawable.job_jobrelation_link);
            leftIcon.setBackgroundResource(R.drawable.associate_job_icon1);
            rightIcon.setBackgroundResource(R.drawable.associate_job_icon2);
            leftTitle.setText(getString(R.string.cp_relation_qinzi_title1));
            rightTitle.setText(getString(R.string.cp_relation_qinzi_title2));
        }
    }

    /**
     * Wires four controls: back broadcasts a list refresh and closes, each birthday button offers
     * a choice of picker, and submit validates and opens the report.
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps the relation type to a list index (6→1, 7→2, 8→3, 9→4) so the receiver of
                // "report_list2_refresh" can refresh the matching list. Other types send the
                // broadcast without an "index" extra.
                Intent intent = new Intent();

                if("6".equals(relationType)) {
                    intent.putExtra("index", 1);
                } else if("7".equals(relationType)) {
                    intent.putExtra("index", 2);
                } else if("8".equals(relationType)) {
                    intent.putExtra("index", 3);
                } else if("9".equals(relationType)) {
                    intent.putExtra("index", 4);
                }
                // The on-screen back button sends this broadcast, while the hardware back key in
                // onKeyDown only finishes, so only this path triggers the refresh.
                intent.setAction("report_list2_refresh");
                sendBroadcast(intent);

                finish();
            }
        });

        // Opens a two-item chooser: item 0 picks a person from the address book, and item 1 opens
        // direct birthday entry.
        firstBirthdayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder ad = new AlertDialog.Builder(V9AssociateChooseActivity.this);

                ad.setIcon(R.drawable.ic_launcher);
                ad.setTitle(getString(R.string.member_select));
                // The position in this array is the "which" index checked below, so reordering the
                // strings changes which screen each entry opens.
                String[] choice = new String[]{getString(R.string.associate_zupu_birthday),  getString(R.string.associate_birthday)};
                ad.setItems(choice,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = null;

                                // Both branches use request code 0. onActivityResult therefore
                                // tells the pickers apart only by result code, and tells the slots
                                // apart by the echoed "number" extra.
                                if (which == 0) {
                                    intent = new Intent(
                                            activityContext.getApplicationContext(),
                                            V9AssociateAddressBookAddActivity.class);
                                    // "one" marks the first slot, and the picker is expected to
                                    // return it under "number" so onActivityResult fills the first
                                    // birthday and name.
                                    intent.putExtra("number", "one");
                                    startActivityForResult(intent, 0);
                                } else {
                                    intent = new Intent(
                                            activityContext.getApplicationContext(),
                                            V9BirthdayDialogActivity.class);
                                    intent.putExtra("number", "one");
                                    startActivityForResult(intent, 0);
                                }

                            }
                        });
                ad.show();
            }
        });

        // Same chooser as the first button, but it tags the request "two" so the result lands in
        // the second slot.
        secondBirthdayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder ad = new AlertDialog.Builder(V9AssociateChooseActivity.this);

                ad.setIcon(R.drawable.icon);
                ad.setTitle(getString(R.string.member_select));
                String[] choice = new String[]{getString(R.string.associate_zupu_birthday), getString(R.string.associate_birthday)};
                ad.setItems(choice,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = null;

                                if (which == 0) {
                                    intent = new Intent(
                                            activityContext.getApplicationContext(),
                                            V9AssociateAddressBookAddActivity.class);
                                    // Any returned "number" other than "one" is treated as the
                                    // second slot in onActivityResult.
                                    intent.putExtra("number", "two");
                                    startActivityForResult(intent, 0);
                                } else {
                                    intent = new Intent(
                                            activityContext.getApplicationContext(),
                                            V9BirthdayDialogActivity.class);
                                    intent.putExtra("number", "two");
                                    startActivityForResult(intent, 0);
                                }

                            }
                        });
                ad.show();
            }
        });

        // Validates in order, birthdays first and then names, then records an analytics event and
        // opens the report activity for the type. Only paid members get the full report class.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the text last seen by the watchers, not the EditText, and strips every
                // space. A name of only spaces becomes empty and fails the check below.
                String name1 = getFirstName().toString().replaceAll(" ", "");
                String name2 = getSecondName().toString().replaceAll(" ", "");
                Intent intent;

                // Both flags must be 1. Example: only the first birthday picked gives 1 + 0 = 1 <
                // 2, so the toast shows and nothing else runs even if both names are filled.
                if (secondDateSet + firstDateSet < 2) {
                    Toast.makeText(activityContext, getString(R.string.associate_2_birthday), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Blanking an empty field clears any spaces left in it. setText also runs the
                // watcher, which resets the stored name and the submit background.
                if (name1.length() == 0 || name2.length() == 0) {
                    if (name1.length() == 0) {
                        firstNameEdit.setText("");
                    }
                    if (name2.length() == 0) {
                        secondNameEdit.setText("");
                    }

                    Toast.makeText(activityContext, getString(R.string.member_apply_import_name), Toast.LENGTH_SHORT).show();

                } else {
                    // Each type branch differs only in the Countly "type" label and the two target
                    // classes; the extras passed are the same apart from "type". An unmatched
                    // relationType falls through with no action.
                    if ("6".equals(relationType)) {
                        // Membership chooses both the report class and the "vip" extra. Example:
                        // type "6" with a paid member records paid="true" and opens
                        // V9AssociateFriendActivity with vip=true; otherwise it opens
                        // V9AssociateFriendSimpleActivity with vip=false.
                        if (CrashApplication.isPaidMember()) {
                            Map<String, Object> segmentation = new HashMap<String, Object>();
                            segmentation.put("appVersion", "Android" + CrashApplication.version);
                            segmentation.put("appPlat", "Android");
                            segmentation.put("countlySource", "combine");
                            segmentation.put("type", "Combine");
                            segmentation.put("paid", "true");
                            // Recorded with count 1 on every accepted submit, before the report
                            // screen opens, whether or not the user goes on to view it.
                            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segmentation,1);

                            intent = new Intent(activityContext, net.syrivik.mima96.activity.cp.V9AssociateFriendActivity.class);
                            intent.putExtra("vip", true);
                        } else {
                            Map<String, Object> segmentation = new HashMap<String, Object>();
                            segmentation.put("appVersion", "Android" + CrashApplication.version);
                            segmentation.put("appPlat", "Android");
                            segmentation.put("countlySource", "combine");
                            segmentation.put("type", "Combine");
                            segmentation.put("paid", "false");
                            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segmentation,1);

                            intent = new Intent(activityContext, net.syrivik.mima96.activity.cp.V9AssociateFriendSimpleActivity.class);
                            intent.putExtra("vip", false);
                        }
                        // Birthday strings and address book ids may be null ids when a birthday
                        // was entered directly. The names are the space-stripped forms, not the
                        // raw field text.
                        intent.putExtra("one", firstBirthday);
                        intent.putExtra("two", secondBirthday);
                        intent.putExtra("addressbookId1", firstAddressBookId);
                        intent.putExtra("addressbookId2", secondAddressBookId);
                        intent.putExtra("type", "6");
                        // Each report launch passes isSave true and an empty orderId, along with
                        // the type code it was opened for.
                        intent.putExtra("isSave", true);
                        intent.putExtra("orderId", "");

                        intent.putExtra("name1", name1);
                        intent.putExtra("name2", name2);
                        startActivity(intent);
                    } else if ("7".equals(relationType)) {
                        if (CrashApplication.isPaidMember()) {
                            Map<String, Object> segmentation = new HashMap<String, Object>();
                            segmentation.put("appVersion", "Android" + CrashApplication.version);
                            segmentation.put("appPlat", "Android");
                            segmentation.put("countlySource", "combine");
                            segmentation.put("type", "Intimacy");
                            segmentation.put("paid", "true");
                            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segmentation,1);

                            intent = new Intent(activityContext, net.syrivik.mima96.activity.cp.V9AssociateQinmiActivity.class);
                            intent.putExtra("vip", true);
                        } else {
                            Map<String, Object> segmentation = new HashMap<String, Object>();
                            segmentation.put("appVersion", "Android" + CrashApplication.version);
                            segmentation.put("appPlat", "Android");
                            segmentation.put("countlySource", "combine");
                            segmentation.put("type", "Intimacy");
                            segmentation.put("paid", "false");
                            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segmentation,1);

                            intent = new Intent(activityContext, net.syrivik.mima96.activity.cp.V9AssociateQinmiSimpleActivity.class);
                            intent.putExtra("vip", false);
                        }

                        intent.putExtra("one", firstBirthday);
                        intent.putExtra("two", secondBirthday);
                        intent.putExtra("addressbookId1", firstAddressBookId);
                        intent.putExtra("addressbookId2", secondAddressBookId);
                        intent.putExtra("type", "7");
                        intent.putExtra("orderId", "");
                        intent.putExtra("isSave", true);
                        intent.putExtra("name1", name1);
                        intent.putExtra("name2", name2);
                        startActivity(intent);
                    } else if ("8".equals(relationType)) {
                        if (CrashApplication.isPaidMember()) {
                            Map<String, Object> segmentation = new HashMap<String, Object>();
                            segmentation.put("appVersion", "Android" + CrashApplication.version);
                            segmentation.put("appPlat", "Android");
                            segmentation.put("countlySource", "combine");
                            segmentation.put("type", "WorkReport");
                            segmentation.put("paid", "true");
                            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segmentation,1);

                            intent = new Intent(activityContext, net.syrivik.mima96.activity.cp.V9AssociateJobActivity.class);
                            intent.putExtra("vip", true);

                        } else {
                            Map<String, Object> segmentation = new HashMap<String, Object>();
                            segmentation.put("appVersion", "Android" + CrashApplication.version);
                            segmentation.put("appPlat", "Android");
                            segmentation.put("countlySource", "combine");
                            segmentation.put("type", "WorkReport");
                            segmentation.put("paid", "false");
                            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segmentation,1);

                            intent = new Intent(activityContext, net.syrivik.mima96.activity.cp.V9AssociateJobSimpleActivity.class);
                            intent.putExtra("vip", false);
                        }

                        intent.putExtra("one", firstBirthday);
                        intent.putExtra("two", secondBirthday);
                        intent.putExtra("addressbookId1", firstAddressBookId);
                        intent.putExtra("addressbookId2", secondAddressBookId);
                        intent.putExtra("type", "8");
                        intent.putExtra("isSave", true);
                        intent.putExtra("orderId", "");

                        intent.putExtra("name1", name1);
                        intent.putExtra("name2", name2);
                        startActivity(intent);
                    } else if ("9".equals(relationType)) {
                        if (CrashApplication.isPaidMember()) {
                            Map<String, Object> segmentation = new HashMap<String, Object>();
                            segmentation.put("appVersion", "Android" + CrashApplication.version);
                            segmentation.put("appPlat", "Android");
                            segmentation.put("countlySource", "combine");
                            segmentation.put("type", "QinziReport");
                            segmentation.put("paid", "true");
                            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segmentation,1);

                            intent = new Intent(activityContext, net.syrivik.mima96.activity.cp.V9CountReportQinziVipActivity.class);
                            intent.putExtra("vip", true);
                        } else {
                            Map<String, Object> segmentation = new HashMap<String, Object>();
                            segmentation.put("appVersion", "Android" + CrashApplication.version);
                            segmentation.put("appPlat", "Android");
                            segmentation.put("countlySource", "combine");
                            segmentation.put("type", "QinziReport");
                            segmentation.put("paid", "false");
                            Countly.sharedInstance().events().recordEvent("COMBINEREPORT_CHECK", segmentation,1);

                            intent = new Intent(activityContext, net.syrivik.mima96.activity.cp.V9CountReportQinziActivity.class);
                            intent.putExtra("vip", false);
                        }

                        intent.putExtra("one", firstBirthday);
                        intent.putExtra("two", secondBirthday);
                        intent.putExtra("addressbookId1", firstAddressBookId);
                        intent.putExtra("addressbookId2", secondAddressBookId);
                        intent.putExtra("type", "9");
                        intent.putExtra("isSave", true);
                        intent.putExtra("orderId", "");

                        intent.putExtra("name1", name1);
                        intent.putExtra("name2", name2);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Latest name text captured by the watchers. Submit and all readiness checks read these
     * instead of the EditTexts, so any change to a field must go through its watcher to be seen.
     */
    public CharSequence firstName = "";
    public CharSequence secondName = "";

    /**
     * Stores the first field's text as it changes, then recolours the submit button. Because
     * onTextChanged runs before afterTextChanged, the check already sees the new text.
     */
    public TextWatcher firstNameWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            firstName = s;

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        // Ready means both names are non-empty and both date flags are set. The button then takes
        // the type's theme drawable, or coer_line2 when anything is missing.
        public void afterTextChanged(Editable nameEdit) {
            if (getFirstName().length() > 0 && getSecondName().length() > 0
                    && firstDateSet + secondDateSet == 2) {

                if ("7".equals(relationType)) {
                    submitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg1);
                } else if ("8".equals(relationType)) {
                    submitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg2);
                } else if ("6".equals(relationType)) {
                    submitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg);
                } else {
                    submitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg3);
                }
            } else {
                submitButton.setBackgroundResource(R.drawable.coer_line2);
            }
        }
    };

    /**
     * Plain accessors over the watcher-captured names, used by submit and by every readiness
     * check.
     */
    private CharSequence getFirstName() {
        return firstName;
    }

    private CharSequence getSecondName() {
        return secondName;
    }

    /**
     * Mirror of firstNameWatcher for the second field, with the same readiness rule, so editing
     * either name updates the button.
     */
    public TextWatcher secondNameWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            secondName = s;

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void afterTextChanged(Editable nameEdit) {
            if (getFirstName().length() > 0 && getSecondName().length() > 0
                    && firstDateSet + secondDateSet == 2) {
                if ("7".equals(relationType)) {
                    submitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg1);
                } else if ("8".equals(relationType)) {
                    submitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg2);
                } else if ("6".equals(relationType)) {
                    submitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg);
                } else {
                    submitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg3);
                }
            } else {
                submitButton.setBackgroundResource(R.drawable.coer_line2);
            }

        }
    };

    /**
     * Pins fontScale to 1.0 on every lookup, so the system font-size setting does not enlarge this
     * screen's text. The configuration is only rewritten when the scale differs.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }

        }
        return res;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Countly's onStart/onStop calls are paired with the activity's start and stop so the SDK can
     * track this screen's session.
     */
    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only the first back press (repeat count 0) removes the activity from ActivityStack and
     * finishes it. Unlike the on-screen back button, no refresh broadcast is sent, and the event
     * still goes on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (KeyEvent.KEYCODE_BACK == keyCode && 0 == keyEvent.getRepeatCount()) {
            // quit
            ActivityStack as = ActivityStack.getInstance();
            as.finishActivity(this);
            finish();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Shows the title from the launching intent, or the default literal when there were no extras.
     */
    public void initData() {
        appTitle.setText(title);
    }

    /**
     * Handles both pickers. Result code 6 carries a directly entered birthday, and result code 1
     * carries an AddressBook. Any other result code, such as a cancel, leaves every field
     * unchanged. For the two handled codes, data and its extras must be present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(tag, "resultCode:" + resultCode);
        Log.i(tag, "resultCode == 1:" + (resultCode == 1));
        // Direct entry: isLunar picks which string is stored and shown, "solarBirthday" when true
        // and "birthday" otherwise, and "number" picks the slot.
        if (resultCode == 6) {

            boolean isLunar = data.getExtras().getBoolean("isLunar");
            String birthday = data.getExtras().getString("solarBirthday");
            String nbirthday = data.getExtras().getString("birthday")
                    .toString();

            String position = data.getExtras().getString("number").toString();
            // Only the exact string "one" selects the first slot; any other value fills the
            // second.
            if ("one".equals(position)) {
                if (isLunar) {
                    firstBirthday = birthday;
                    this.firstBirthdayButton.setText(birthday);
                } else {
                    firstBirthday = nbirthday;
                    this.firstBirthdayButton.setText(nbirthday);
                }

                // A typed birthday replaces any earlier address-book choice for this slot, so its
                // id is dropped.
                firstAddressBookId = null;

                this.firstBirthdayButton.setTextColor(getResources().getColor(
                        R.color.white));
                // Setting the flag to 1 rather than incrementing keeps the sum at most 2 even when
                // the same slot is picked again.
                firstDateSet = 1;
            } else {
                if (isLunar) {
                    secondBirthday = birthday;
                    this.secondBirthdayButton.setText(birthday);
                } else {
                    secondBirthday = birthday;
                    this.secondBirthdayButton.setText(nbirthday);
                }
                secondAddressBookId = null;
                this.secondBirthdayButton.setTextColor(getResources().getColor(
                        R.color.white));
                secondDateSet = 1;
            }

            // Recomputed here because choosing a birthday does not change a text field, so the
            // watchers would not refresh the button.
            if (getFirstName().length() > 0 && getSecondName().length() > 0
                    && firstDateSet + secondDateSet == 2) {

                if ("7".equals(relationType)) {
                    submitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg1);
                } else if ("8".equals(relationType)) {
                    submitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg2);
                } else if ("6".equals(relationType)) {
                    submitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg);
                } else {
                    submitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg3);
                }
            } else {
                submitButton.setBackgroundResource(R.drawable.coer_line2);
            }

        } else if (resultCode == 1) {
            // Address-book pick: the slot gets the contact's birthday, name and id, and the name
            // is written into the EditText.
            Log.i(tag, "返回结果1");
            selectedAddressBook = (AddressBook) data.getExtras().get("addressbook");
            String number = data.getExtras().getString("number").toString();
            Log.i(tag, "position：" + number);

            // For the first slot both isLunar branches store and show
            // selectedAddressBook.birthday. For the second slot a lunar entry stores nbirthday
            // while the button still shows birthday.
            if ("one".equals(number)) {
                if (selectedAddressBook.isLunar) {
                    firstBirthday = selectedAddressBook.birthday;
                    firstBirthdayButton.setText(firstBirthday);

                    firstNameEdit.setText(selectedAddressBook.name);
                } else {
                    firstBirthday = selectedAddressBook.birthday;
                    firstBirthdayButton.setText(firstBirthday);

                    firstNameEdit.setText(selectedAddressBook.name);

                }
                // Kept so the report screen receives the contact's id as "addressbookId1" or
                // "addressbookId2".
                firstAddressBookId = selectedAddressBook.id;

                firstBirthdayButton.setTextColor(getResources().getColor(
                        R.color.white));
                firstDateSet = 1;
            } else {
                if (selectedAddressBook.isLunar) {
                    secondBirthday = selectedAddressBook.nbirthday;
                    secondBirthdayButton.setText(selectedAddressBook.birthday);

                    secondNameEdit.setText(selectedAddressBook.name);
                } else {
                    secondBirthday = selectedAddressBook.birthday;
                    secondBirthdayButton.setText(selectedAddressBook.birthday);

                    secondNameEdit.setText(selectedAddressBook.name);
                }
                secondAddressBookId = selectedAddressBook.id;

                secondBirthdayButton.setTextColor(getResources().getColor(
                        R.color.white));
                secondDateSet = 1;
            }
            // Needed even though setText above already ran the name watcher. That watcher check
            // ran before this slot's date flag was set to 1, so it could still see an incomplete
            // pair.
            if (getFirstName().length() > 0 && getSecondName().length() > 0
                    && firstDateSet + secondDateSet == 2) {
                if ("7".equals(relationType)) {
                    submitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg1);
                } else if ("8".equals(relationType)) {
                    submitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg2);
                } else if ("6".equals(relationType)) {
                    submitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg);
                } else {
                    submitButton.setBackgroundResource(R.drawable.friend_slect_bir_bg3);
                }
            } else {
                submitButton.setBackgroundResource(R.drawable.coer_line2);
            }

        }
    }

    /**
     * Lazily creates one ProgressDialog and reuses it. The isShowing check stops a repeat call
     * from showing it twice.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setMessage("跳转中...");

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
