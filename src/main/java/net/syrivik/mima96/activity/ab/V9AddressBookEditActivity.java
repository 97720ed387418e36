/*
 * Provides a single edit screen that is reused for one field of an address book card. The int
 * "form" extra chooses the field, and the "member" string extra gives the starting value. onCreate
 * sets the title, hint, input type and which widgets are visible for that form. On save, the
 * edited value goes into a result intent under "name" (with two extra values for the birthday
 * form), the form number is returned as the result code, and the screen finishes. The birthday
 * form uses a shared DateDialog that writes into three text views, and the gender form keeps its
 * choice in a field that the radio group updates.
 */
package net.syrivik.mima96.activity.ab;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.DateDialog;

import util.StatusBarHelper;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

/**
 * 编辑通讯录的名片
 */
public class V9AddressBookEditActivity extends Activity{

	
	public static final int SELECT_CAMER = 0;
	public static final int SELECT_PICTURE = 1;

	/**
	 * Holds the value last put into the result under "name"; it is set only when save is pressed.
	 */
	public String name = null;
	/**
	 * Read from the "form" extra, which defaults to 0 if missing; it selects the layout in
	 * onCreate and is also the result code on save.
	 */
	public int formType;
	public ImageButton backButton;
	public Button saveButton;
	public EditText nameInput;
	public TextView birthdayText;
	/**
	 * Its text is parsed with Boolean.parseBoolean on save, so only "true" in any letter case
	 * gives true and every other text gives false.
	 */
	public TextView lunarText;// 农历text
	public TextView birthdaySimpleText;// 出生Semple Text
	public TextView titleText;
	public String defaultName;
	public RelativeLayout nameLayout;
	public RelativeLayout sexLayout;
	public RadioGroup genderGroup;
	public RadioButton maleButton;
	public RadioButton femaleButton;
	/**
	 * Either "M" or "F"; it is set only for form 5, first in onCreate and then by the radio
	 * listener.
	 */
	public String gender;
	public boolean lunar;
	public DateDialog birthdayDialog;
	public String defaultValue;



	/**
	 * Looks up the views and attaches the save and back listeners; it must run after
	 * setContentView, or every lookup returns null.
	 */
	public final void initViews()
	{
		this.backButton =   this.findViewById(R.id.back_btn);
		this.nameInput = (EditText) this.findViewById(R.id.myNameID);//name
		this.birthdayText=(TextView)this.findViewById(R.id.myBirthdayID);//birthday
		this.nameLayout = this.findViewById(R.id.name);
		this.sexLayout = this.findViewById(R.id.sex);
		this.genderGroup = this.findViewById(R.id.myGenderID);
		this.maleButton = this.findViewById(R.id.radioMale);
		this.femaleButton = this.findViewById(R.id.radioFemale);
		this.saveButton = this.findViewById(R.id.myinfo_save_btn);
		this. lunarText= findViewById(R.id.is_lunar);
		this.birthdaySimpleText = this.findViewById(R.id.birthdaySmiple);
		this.titleText =   this.findViewById(R.id.txtAppTitle);

		saveButton.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// Form 1 returns an intent with no extras, but the result code is still 1.
				if (formType==1)
				{
					// form 1 returns no extras
				}
				else {
					switch (formType) {
						case 4:
							// The birthday form returns the displayed text, not the
							// hyphen-separated value it was given; with the input "1990-05-03",
							// onCreate shows "1990年05月03日".
							name = birthdayText.getText().toString();
							lunar = Boolean.parseBoolean(lunarText.getText().toString());
							intent.putExtra("name", name);
							intent.putExtra("islunar", lunar);
							intent.putExtra("birthdaySmiple", birthdaySimpleText.getText().toString());
							break;
						case 5:
							// gender starts from the preset selection in onCreate and then follows
							// the radio listener.
							name = gender;
							intent.putExtra("name", name);
							break;
						default:
							// Covers form 0, forms 2, 3 and 6 to 10, form 100 and any other
							// number, so the text of the input field is returned in all of them.
							name = nameInput.getText().toString();
							intent.putExtra("name", name);
							break;
					}
				}
				// The caller tells the fields apart by the result code; form 0 returns code 0,
				// which is the same value as RESULT_CANCELED.
				setResult( formType, intent);
				V9AddressBookEditActivity.this.finish();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back finishes without calling setResult, so the caller gets RESULT_CANCELED and
				// no data.
				V9AddressBookEditActivity.this.finish();
			}
		});

	}


	@Override
	public Resources getResources() {
		// Pins the font scale to 1 in the same way as the birthday-wish screen, so system
		// text-size settings do not change this layout.
		android.content.res.Resources resources = super.getResources();
		if(resources != null) {
			android.content.res.Configuration configuration = resources.getConfiguration();
			if(configuration != null) {
				if(configuration.fontScale != 1) {
					configuration.fontScale = 1;
					resources.updateConfiguration(configuration, resources.getDisplayMetrics());
				}
			}
		}
		return resources;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_address_book_edit);
		StatusBarHelper.setStatusBar(this, true);
		// The views must exist before the switch below, because every branch writes to them.
		initViews();
		Intent intent = getIntent();
		formType = intent.getIntExtra("form", 0);
		String member = intent.getStringExtra("member");
		switch (formType) {
			case 2:
				this.nameInput.setText(member);
				this.nameInput.setHint(getString(R.string.member_phone));
				this.titleText.setText(getString(R.string.edit) + " " + getString(R.string.member_phone));
				// Form 2 switches the input to a phone keypad; forms 3 and 6 to 10 keep the
				// keyboard type from the layout.
				this.nameInput.setInputType(InputType.TYPE_CLASS_PHONE);
				break;
			case 3:
				this.nameInput.setText(member);
				this.titleText.setText(getString(R.string.edit) + " " + getString(R.string.member_name));
				break;
			case 4:
				this.titleText.setText(getString(R.string.edit) + " " + getString(R.string.member_birthday));
				nameInput.setVisibility(View.INVISIBLE);
				birthdayText.setVisibility(View.VISIBLE);
				// The value needs exactly three hyphen-separated parts, as in "1990-05-03"; a null
				// value or any other shape leaves the birthday text empty.
				if (member != null && member.split("-").length == 3)
				{
					birthdayText.setText(member.split("-")[0] + "年" + member.split("-")[1] + "月" + member.split("-")[2] + "日");
				}
				else
				{
					birthdayText.setText("");
				}
				// The dialog receives the three text views to write into, and tapping the name row
				// opens it; save later reads back what it wrote.
				birthdayDialog = DateDialog.getSharedDialog(this, birthdayText, lunarText, birthdaySimpleText);
				this.nameLayout.setOnClickListener(new  View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 在Dialog中进行选择
						birthdayDialog.show();
					}
				});
				break;
			case 5:
				this.titleText.setText(getString(R.string.edit) + " " + getString(R.string.member_gender));
				// "M" checks the male button, and any other value, including null, checks the
				// female button.
				if (member != null) {
					if ("M".equals(member))
					{
						this.maleButton.setChecked(true);
					}
					else
					{
						this.femaleButton.setChecked(true);
					}
				}
				else
				{
					this.femaleButton.setChecked(true);
				}
				this.sexLayout.setVisibility(View.VISIBLE);
				// This runs before the listener is attached, so the setChecked calls above do not
				// fire it, and the first value is set here directly.
				gender = "M".equals(member) ? "M" : "F";
				this.nameLayout.setVisibility(View.INVISIBLE);
				this.genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						RadioButton radioButton = (RadioButton) findViewById(radioButtonId);
						// The checked button's label decides the value: "男" or "M" gives "M", and
						// any other label gives "F".
						gender = radioButton.getText().toString().equals("男") || "M".equals(radioButton.getText().toString())
								?"M":"F";
					}
				});
				break;
			case 6:
				this.titleText.setText(getString(R.string.edit) + " " + getString(R.string.member_email));
				nameInput.setText(member);
				nameInput.setHint(getString(R.string.member_email));
				break;
			case 7:
				this.titleText.setText(getString(R.string.edit) + " " + getString(R.string.member_company));
				nameInput.setText(member);
				nameInput.setHint(getString(R.string.member_company));
				break;
			case 8:
				this.titleText.setText(getString(R.string.edit) + " " + getString(R.string.member_weibo));
				nameInput.setText(member);
				nameInput.setHint(getString(R.string.member_weibo));
				break;
			case 9:
				this.titleText.setText(getString(R.string.edit) + " " + getString(R.string.member_weixin));
				nameInput.setText(member);
				nameInput.setHint(getString(R.string.member_weixin));
				break;
			case 10:
				// Form 10 uses literal title and hint text instead of string resources.
				this.titleText.setText("编辑职位");
				nameInput.setText(member);
				nameInput.setHint("职位");
				break;
			case 100:
				nameInput.setText(member);
				nameInput.setHint(getString(R.string.member_idcard));
				this.titleText.setText(getString(R.string.edit) + " " + getString(R.string.member_idcard));
				break;
			// Any other form keeps the layout's default title and an empty input.
			default:
				break;
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * These static accessors return the views of the given instance; they return null until its
	 * initViews has run.
	 */
	public static EditText getNameInput(V9AddressBookEditActivity that) {
		return that.nameInput;
	}

	public static TextView getBirthdayText(V9AddressBookEditActivity that) {
		return that.birthdayText;
	}


	public static TextView getLunarText(V9AddressBookEditActivity that) {
		return that.lunarText;
	}


	public static TextView getBirthdaySimpleText(V9AddressBookEditActivity that) {
		return that.birthdaySimpleText;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop so that Countly follows this screen's visible lifetime.
		Countly.sharedInstance().onStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

}
