/*
 * Edits one member field, chosen by the integer "form" extra, and returns the new value. onCreate
 * reads the current value from the "member" extra and sets up the screen for that type. Most types
 * fill the shared text field with a matching title and hint; birthday shows a text view driven by
 * a date dialog, and gender shows a radio group. The save button reads back whichever control the
 * type uses, puts it under "name" (plus lunar fields for birthdays) and returns it with the form
 * type as the result code.
 */
package net.syrivik.mima96.activity;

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

import net.syrivik.mima96.R;

/**
 * 类描述：修改成员信息
 */
public class EditMemberActivity extends Activity {
	public ImageButton backButton;
	/**
	 * Used by every text-based type (2, 3, 6, 7, 8, 9, 10), and the save handler's default branch
	 * also reads it for any other unmatched type.
	 */
	public EditText inputField;
	public TextView birthdayText;
	public TextView lunarText;
	public TextView birthdaySimpleText;
	public TextView titleText;
	public Button saveButton;
	public RelativeLayout sexLayout;
	public RelativeLayout nameLayout;
	public RadioGroup genderGroup;
	public RadioButton maleButton;
	public RadioButton femaleButton;
	public DateDialog datePicker;
	public String memberName = null;
	public String cachedValue;
	public int formType;
	public boolean isLunar;
	public static final int SELECT_CAMER = 0;
	public static final int SELECT_PICTURE = 1;

	/**
	 * Holds "M" or "F" for type 5; set in onCreate, kept current by the radio listener and read on
	 * save.
	 */
	public String gender;

	public String pendingValue;

	/**
	 * 初始化视图控件
	 */
	public final void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn); //获取ID为back_btn的返回按键
		inputField = (EditText) findViewById(R.id.myNameID);//获取xml中的输入框
		birthdayText = (TextView) findViewById(R.id.myBirthdayID); //获取生日对应的文本
		nameLayout = (RelativeLayout) findViewById(R.id.name); //获取姓名对应的布局
		sexLayout = (RelativeLayout) findViewById(R.id.sex); //获取性别对应的布局
		genderGroup = (RadioGroup) findViewById(R.id.myGenderID); //获取性别对应的单选项
		maleButton = (RadioButton) findViewById(R.id.radioMale); //获取男生对应的单选项
		femaleButton = (RadioButton) findViewById(R.id.radioFemale); //获取女生对应的单选项
		saveButton = (Button) findViewById(R.id.myinfo_save_btn); //获取保存按钮
		lunarText = (TextView) findViewById(R.id.is_lunar); //获取农历对应的文本
		birthdaySimpleText = (TextView) findViewById(R.id.birthdaySmiple); 
		titleText = (TextView) findViewById(R.id.txtCountResultTitle); 

		// 设定保存按钮的点击事件
		saveButton.setOnClickListener(new View.OnClickListener() {	//编辑保存信息
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();//生成返回结果的Intent
				// Type 1 returns an Intent with no extras, type 5 returns the gender, type 4
				// returns the birthday fields, and every other type returns the input text.
				switch (formType) {
				case 1:
					break;
				case 5:
					memberName = gender; //获取性别
					intent.putExtra("name", memberName);//返回调用的gender
					break;
				case 4:
					memberName = birthdayText.getText().toString(); //返回生日文本
					// parseBoolean gives true only for the text "true", ignoring case; any other
					// text, including empty, gives false.
					isLunar = Boolean.parseBoolean(lunarText.getText()
							.toString());
					intent.putExtra("name", memberName);//添加对应的姓名intent参数
					intent.putExtra("islunar", isLunar);
					intent.putExtra("birthdaySmiple", birthdaySimpleText.getText().toString());
					break;
				default: //默认取输入框中的内容
					memberName = inputField.getText().toString();
					intent.putExtra("name", memberName);
					break;
				}
				// The result code is the form type, for example 4 for a birthday edit.
				setResult(formType, intent); //返回编辑结果
				finish();//关闭当前界面
			}
		});

		// 设定返回按钮点击事件
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {    //返回直接关闭界面控制
				// Finishes without setResult, so the caller receives the default canceled result.
				finish();
			}
		});
	}

	/*
	 * 禁止app字体大小跟随系统字体大小调节
	 */
	@Override
	public Resources getResources() {
		
		Resources resources = super.getResources();// 获取到程序里面的资源
		if (resources != null) { // 如果有资源
			Configuration configuration = resources.getConfiguration(); // 获取资源的配置
			if (configuration != null && configuration.fontScale != 1.0f) { // 如果配置不为空并且字体大小不等于1.0f
				configuration.fontScale = 1.0f; // 将配置的字体 设置为 1.0f
				// 更新配置
				resources.updateConfiguration(configuration,
						resources.getDisplayMetrics());
			}
		}
		return resources;
	}

	/*
	 * 根据传入的form类型设定要编辑的成员信息界面
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent;
		setContentView(R.layout.edit_member); // 设定布局xml文件
		// Must run before the switch below, which uses the views that initViews finds.
		initViews();
		// 获取从Intent中传递过来的数据
		intent = getIntent(); // 获取Intent传递值 
		formType = intent.getIntExtra("form", 0); //如果未设置，默认取0
		String value = intent.getStringExtra("member");
		// Types not listed, including the default 0 and type 1, leave the layout as inflated.
		switch (formType) {
		case 2:
			inputField.setText(value);
			inputField.setHint("手机");
			titleText.setText("编辑手机");
			inputField.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 6:
			inputField.setText(value);
			titleText.setText("编辑邮箱");
			inputField.setHint("邮箱");
			break;
		case 7:
			inputField.setText(value);
			inputField.setHint("公司名称");
			titleText.setText("编辑公司名称");
			break;
		case 10:
			inputField.setText(value);
			inputField.setHint("职位");
			titleText.setText("编辑职位");
			break;
		case 8:
			titleText.setText("编辑QQ");
			inputField.setText(value);
			inputField.setHint("QQ");
			break;
		case 4:
			titleText.setText("编辑生日");
			inputField.setVisibility(View.INVISIBLE);
			birthdayText.setVisibility(View.VISIBLE);
			// Expects year-month-day: "1990-05-12" becomes "1990年05月12日", while null or any other
			// shape leaves the text empty.
			if (value != null && value.split("-").length == 3) {
				birthdayText.setText(value.split("-")[0] + "年"
						+ value.split("-")[1] + "月" + value.split("-")[2]
						+ "日");
			} else {
				birthdayText.setText("");
			}
			// The dialog receives the three text views that the save handler later reads for type
			// 4; tapping the name row opens it.
			datePicker = DateDialog.getSharedDialog(this, birthdayText,
					lunarText, birthdaySimpleText);//创建可以选择日期的对话框
			nameLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					datePicker.show();//显示日期选择对话框
				}
			});
			break;
		case 9://MSN账号输入的处理程序 
			titleText.setText("编辑MSN");
			inputField.setText(value);
			inputField.setHint("MSN");
			break;
		case 5:
			titleText.setText("编辑性别");
			// "M" or "男" checks the male button; any other value, including null, checks female,
			// so gender is always set before a save.
			if (value != null && "M".equals(value) || "男".equals(value)) {
				maleButton.setChecked(true);
				gender = "M";
			} else {
				femaleButton.setChecked(true);
				gender = "F";
			}
			// 显示性别的Layout，隐藏name表单
			sexLayout.setVisibility(View.VISIBLE);
			nameLayout.setVisibility(View.INVISIBLE);
			// 监听性别单选框，记录选择的是F还是M
			genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int radioButtonId = group.getCheckedRadioButtonId();
					RadioButton rb = (RadioButton) findViewById(radioButtonId);
					// The checked button's label is mapped back to a code: "男" becomes "M" and any
					// other label becomes "F".
					gender = rb.getText().toString();
					if (gender.equals("男") || "M".equals(gender)) {
						gender = "M";
					} else {
						gender = "F";
					}
				}
			});
			break;
		case 3:
			inputField.setText(value);
			titleText.setText("编辑姓名");
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause(); //通过super直接调用父类进行回调
	}

	@Override
	public void onResume() {
		super.onResume(); //通过super直接调用父类的用户回调
	}


}
