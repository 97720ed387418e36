/*
 * Edits one field of an address-book entry, chosen by the int "form" extra, and returns the new
 * value to the caller. onCreate fills the shared layout with the field's current value from the
 * "member" extra and sets its title, hint and which widgets show: text input, birthday label with
 * date dialog, or gender radios. Save puts the value under "name" (form 4 adds "islunar" and
 * "birthdaySmiple") and finishes with the form number as result code. getResources pins the font
 * scale to 1 for this screen.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.DateDialog;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

public class EditAddressBookActivity extends Activity {

	public ImageButton backButton;

    public EditText inputEditText;

    public TextView saveButton;
    
    /**
     * 选择照片的请求码
     */
    public static final int SELECT_CAMER = 0;

    /**
     * 选择图库的请求码
     */
    public static final int SELECT_PICTURE = 1;

    /**
     * Read from the "form" extra with default 0, and used again as the result code on save. Only
     * 2–10 and 100 get set-up code; 0, 1 and any other value keep the default layout.
     */
    public int formType;

    public String resultValue = null;

    public TextView titleTextView;
    public TextView birthdayTextView;
    public TextView lunarTextView;
    public TextView birthdaySimpleTextView;

    public RelativeLayout sexLayout;
    public RadioButton maleRadio;
    public RadioButton femaleRadio;
    public RadioGroup genderGroup;
    public RelativeLayout nameLayout;
    public DateDialog datePicker;
    public String pendingText;
    public String extraText;
    /**
     * Parsed from the lunar label's text, so any text other than "true" (ignoring case) gives
     * false.
     */
    public boolean isLunar;
    public String gender;

    /**
     * Must run after setContentView, since every lookup reads the inflated layout. The save
     * listener reads formType when clicked, so formType can be set after this call.
     */
    public final void initViews(){
        backButton = (ImageButton) findViewById(R.id.back_btn);
        inputEditText = (EditText) findViewById(R.id.myNameID);
        birthdayTextView = (TextView) findViewById(R.id.myBirthdayID);
        nameLayout = (RelativeLayout) findViewById(R.id.name);
        sexLayout = (RelativeLayout) findViewById(R.id.sex);
        genderGroup = (RadioGroup) findViewById(R.id.myGenderID);
        maleRadio = (RadioButton) findViewById(R.id.radioMale);
        femaleRadio = (RadioButton) findViewById(R.id.radioFemale);
        saveButton = (TextView) findViewById(R.id.myinfo_save_btn);
        lunarTextView = (TextView)findViewById(R.id.is_lunar);
        birthdaySimpleTextView = (TextView)findViewById(R.id.birthdaySmiple);

        titleTextView = (TextView) findViewById(R.id.txtCountResultTitle);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();

                // Form 1 returns the data intent with no extras.
                if (formType == 1) {

                }else if (formType == 4) {
                    // Returns the label text as displayed, not the hyphenated form received in
                    // "member".
                    resultValue = birthdayTextView.getText().toString();
                    isLunar = Boolean.parseBoolean(lunarTextView.getText().toString());
                    data.putExtra("name", resultValue);
                    data.putExtra("islunar", isLunar);
                    data.putExtra("birthdaySmiple",birthdaySimpleTextView.getText().toString());
                }else if (formType == 5) {
                    // gender is written by the form 5 preselection and its check-change listener,
                    // and holds "M" or "F".
                    resultValue = gender;
                    data.putExtra("name", resultValue);
                }else {
                    resultValue = inputEditText.getText().toString();
                    data.putExtra("name", resultValue);
                }

                // The result code is the form number, not RESULT_OK. The caller tells fields apart
                // by it; form 0 has the same value as RESULT_CANCELED.
                setResult(formType, data);
                EditAddressBookActivity.this.finish();
            }
        });



        // Finishing without setResult gives the caller RESULT_CANCELED.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditAddressBookActivity.this.finish();
            }
        });
    }

    /**
     * Keeps text at standard size whatever the system font setting. With a scale of 1.3, the first
     * call resets it to 1 and updates the Resources; later calls find 1 and skip the update.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                float fontScale = configuration.fontScale;
                if (fontScale != 1){
                    configuration.fontScale = 1; //1为标准字体
                    resources.updateConfiguration(configuration,resources.getDisplayMetrics());
                }
            }
        }
        return resources;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_addressbook);

		initViews();

        final Intent intent = getIntent();

        formType = intent.getIntExtra("form", 0);

        String memberInfo = intent.getStringExtra("member");


        switch (formType) {
            case 2:
                inputEditText.setText(memberInfo);
                inputEditText.setHint("手机");
                titleTextView.setText("编辑手机");
                inputEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 3:
                inputEditText.setText(memberInfo);
                titleTextView.setText("编辑姓名");
                break;
            case 4:
                titleTextView.setText("编辑生日");
                inputEditText.setVisibility(View.INVISIBLE);
                birthdayTextView.setVisibility(View.VISIBLE);

                // The value must split on '-' into exactly three parts. "Y-M-D" becomes "Y年M月D日",
                // and the parts are used as strings, so leading zeros stay.
                if (memberInfo == null || memberInfo.split("-").length != 3) {
                    birthdayTextView.setText("");
                } else {
                    birthdayTextView.setText( memberInfo.split("-")[0] + "年" + memberInfo.split("-")[1] + "月" + memberInfo.split("-")[2] + "日");
                }


                datePicker = DateDialog.getSharedDialog(EditAddressBookActivity.this, birthdayTextView, lunarTextView,birthdaySimpleTextView);
                nameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        datePicker.show();

                    }
                });
                break;
            case 5:
                titleTextView.setText("编辑性别");
                // Any value other than exactly "M", null included, preselects female. gender is
                // set here directly because the listener below is attached only after setChecked.
                if (memberInfo != null && "M".equals(memberInfo)) {
                    maleRadio.setChecked(true);
                    gender = "M";

                }else{
                    femaleRadio.setChecked(true);
                    gender = "F";
                }

                // The gender row replaces the name row, which holds the text input and birthday
                // label.
                sexLayout.setVisibility(View.VISIBLE);
                nameLayout.setVisibility(View.INVISIBLE);
                genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        int radioButtonId = radioGroup.getCheckedRadioButtonId();
                        RadioButton rb=(RadioButton)EditAddressBookActivity.this.findViewById(radioButtonId);

                        // Maps the checked button's label "男" or "M" to "M"; every other label
                        // gives "F".
                        gender = (rb.getText().toString().equals("男") || "M".equals(rb.getText().toString())) ? "M":"F";

                    }
                });


                break;
            case 6:
                titleTextView.setText("编辑邮箱");
                inputEditText.setText(memberInfo);
                inputEditText.setHint("邮箱");
                break;
            case 7:
                titleTextView.setText("编辑公司名称");
                inputEditText.setText(memberInfo);
                inputEditText.setHint("公司名称");
                break;
            case 8:
                titleTextView.setText("编辑微博");
                inputEditText.setText(memberInfo);
                inputEditText.setHint("微博");
                break;
            case 9:
                titleTextView.setText("编辑微信");
                inputEditText.setText(memberInfo);
                inputEditText.setHint("微信");
                break;
            case 10:
                titleTextView.setText("编辑职位");
                inputEditText.setText(memberInfo);
                inputEditText.setHint("职位");
                break;
            // Like the other text forms, this keeps the default input type; only form 2 switches
            // to phone input.
            case 100:
                inputEditText.setText(memberInfo);
                inputEditText.setHint("身份证");
                titleTextView.setText("编辑身份证");
                break;
        }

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
        // The Countly session start here is paired with its stop in onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
