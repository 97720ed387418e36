/*
 * Collects a name and a birthday, turns the birthday into a core number with BirthNumerology and
 * opens V10CpTreeReportActivity with it as the "code" extra. The birthday field is filled through
 * a chooser dialog that starts one of two picker activities for a result, and onActivityResult
 * copies their reply into the fields. Submitting checks the name, then the birthday, then the
 * network, and shows a toast for the first check that fails.
 */
package net.syrivik.mima96.activity.cp;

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
import android.widget.TextView;
import android.widget.Toast;

import app.util.BirthNumerology;
import app.util.NetworkUtils;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.V9BirthdayDialogActivity;
import net.syrivik.mima96.domain.AddressBook;

/**
 * 培养关系树
 */
public class V10CpTreeFormActivity extends BaseActivity {
	/**
	 * Log tag taken from the runtime class name, so a subclass would log under its own name.
	 */
	public String tag = getClass().getSimpleName();
	
	public ImageButton backButton;
	
	public EditText nameEdit;
	
	public TextView birthdayView;
	
	public EditText idCardEdit;
	
	public Button submitButton;
	
	/**
	 * Set to this in onCreate; the listeners reach it through getActivityContext.
	 */
	public Context activityContext;
	
	public int index;
	
	/**
	 * Holds the last entry returned with result code 1; it is kept after its name and birthday are
	 * copied into the fields.
	 */
	public AddressBook addressBook;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置 activity 的 window 的宽高
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,  
        		ViewGroup.LayoutParams.MATCH_PARENT);  
        
        activityContext = this;

		// initView must run before bindEvents, since bindEvents attaches listeners to the views
		// that initView looks up.
		initView();
		bindEvents();
		
		// 初始化状态栏
		initSystemBar();
	}
	
	private void bindEvents() {
		// 返回按钮
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 测算按钮
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// trim makes a name or birthday made only of spaces count as empty.
				if (nameEdit.getText().toString().trim().length() == 0) {
					Toast.makeText(getActivityContext(V10CpTreeFormActivity.this), "请输入正确的名字", Toast.LENGTH_SHORT).show();
				} else if (birthdayView.getText().toString().trim().length() == 0) {
					Toast.makeText(getActivityContext(V10CpTreeFormActivity.this), "请输入生日", Toast.LENGTH_SHORT).show();
				} else {
					if (NetworkUtils.isNetworkAvailable(getActivityContext(V10CpTreeFormActivity.this))) {
						// 生日格式为 yyyy-MM-dd，转换为 ddMMyyyy 后计算
						String birthday = getBirthdayView(V10CpTreeFormActivity.this).getText().toString().trim();
						// The birthday is expected as yyyy-MM-dd with at least three
						// dash-separated parts; for example "1990-05-12" splits into 1990, 05 and
						// 12 and is rejoined in reverse as "12051990".
						String createTime = birthday.split("-")[2] + birthday.split("-")[1] + birthday.split("-")[0];
						BirthNumerology birthNumerology = new BirthNumerology(createTime);
						// The report screen matches this string against "1" to "9" to pick its
						// background.
						String code = birthNumerology.getCoreNumber();
						Intent intent = new Intent(getActivityContext(V10CpTreeFormActivity.this), V10CpTreeReportActivity.class);
						intent.putExtra("code", code);
						startActivity(intent);
					} else {
						Toast.makeText(getActivityContext(V10CpTreeFormActivity.this), R.string.no_network, Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		});
		
		// 生日
		birthdayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Item 0 opens the address-book picker and item 1 the birthday picker, each with
				// request code 0 and number "one"; onActivityResult applies a reply only when its
				// number extra is "one".
				final AlertDialog.Builder builder = new AlertDialog.Builder(V10CpTreeFormActivity.this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle(getString(R.string.member_select));
				final String[] strs = new String[] {getString(R.string.associate_zupu_birthday), getString(R.string.associate_birthday)};
				builder.setItems(strs, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						
						// 族谱生日
						if (which == 0) {
							Intent intent = new Intent(getActivityContext(V10CpTreeFormActivity.this).getApplicationContext(), V9AssociateAddressBookAddActivity.class);
							intent.putExtra("number", "one");
							startActivityForResult(intent, 0);
						} 
						// 日历选择生日
						else {
							Intent intent = new Intent(getActivityContext(V10CpTreeFormActivity.this).getApplicationContext(), V9BirthdayDialogActivity.class);
							intent.putExtra("number", "one");
							startActivityForResult(intent, 0);
						}
						
					}
				});
				builder.show();
			}
			
		});
	}

	/**
	 * 初始化 activity 布局
	 */
	private void initView() {
		// 返回按钮
		backButton = (ImageButton) findViewById(R.id.back_btn);
		
		// 姓名
		nameEdit = (EditText) findViewById(R.id.name_edit);
		
		// 生日
		birthdayView = (TextView) findViewById(R.id.birthday_edit);
		
		// 身份证号
		idCardEdit = (EditText) findViewById(R.id.idcard_edit);
		
		// 测算按钮
		submitButton = (Button) findViewById(R.id.submit_btn);
	}
	/**
	 * These static accessors let the anonymous listeners read the fields through the enclosing
	 * activity.
	 */
	public static TextView getBirthdayView(V10CpTreeFormActivity activity) {
		return activity.birthdayView;
	}
	
	public static Context getActivityContext(V10CpTreeFormActivity activity) {
		return activity.activityContext;
	}
	
	public static EditText getNameEdit(V10CpTreeFormActivity activity) {
		return activity.nameEdit;
	}

	/**
	 * 返回数据
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(tag, "resultCode:" + resultCode);
		Log.i(tag, "resultCode == 1:" + String.valueOf(resultCode == 1));
		// 日历返回数据
		if (resultCode == 6) {
			boolean isLunar = data.getExtras().getBoolean("isLunar");
			String solarBirthday = data.getExtras().getString("solarBirthday");
			String birthday = data.getExtras().getString("birthday").toString();
			String number = data.getExtras().getString("number").toString();
			if ("one".equals(number)) {
				// When isLunar is true the solarBirthday extra is shown, otherwise the birthday
				// extra.
				if (isLunar == true) {
					birthdayView.setText(solarBirthday);
				} else {
					birthdayView.setText(birthday);
				}
			} 
		} 
		// 族谱返回数据
		else if (resultCode == 1) {
			Log.i(tag, "返回结果1");
			// Result code 1 carries an AddressBook entry under "addressbook", whose birthday and
			// name both replace the field contents.
			addressBook = (AddressBook) data.getExtras().get("addressbook");
			String number = data.getExtras().getString("number").toString();
			Log.i(tag, "position：" + number);
				if ("one".equals(number)) {
					if (addressBook.isLunar == true) {
						birthdayView.setText(addressBook.birthday);
						nameEdit.setText(addressBook.name);
					} else {
						birthdayView.setText(addressBook.birthday);
						nameEdit.setText(addressBook.name);
					}
				} 
			}
		}
	
	/**
	 * 计数分析SDK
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
	public void onDestroyActivity() {
		
	}

	@Override
	public int setContentLayout() {
		return R.layout.v10_cp_tree_form;
	}
	
}
