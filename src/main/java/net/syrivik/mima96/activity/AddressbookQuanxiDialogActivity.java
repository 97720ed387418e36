/*
 * A dialog-styled screen that lets the user edit the phone number and ID card number of the
 * address-book record named by the "uuid" extra. onCreate reads the extras, binds the views, wires
 * the clicks and prefills both fields, in that order. Tapping the submit area checks the uuid and
 * the input lengths, then posts the form, and the server's reply is shown in a custom dialog. Only
 * a successful reply lets that dialog return the entered values to the caller and close this
 * screen.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 编辑手机号和身份证号的对话框页面
 */
public class AddressbookQuanxiDialogActivity extends Activity {
	public EditText nameEdit, mobilePhoneEdit, idCardEdit;

	public ImageView finishButton;
	public Context context;
	public RelativeLayout relativeLayout;
	/**
	 * Caller-supplied value from the "from" extra (default 0), sent back as the result code in
	 * setResult.
	 */
	public int from;
	/**
	 * uuid names the record to update, and a blank value blocks submission; tel and idCard are
	 * only used to prefill the fields.
	 */
	public String uuid, tel, idCard;
	public View warningView;
	/**
	 * dialog always holds the most recently shown result dialog, which its own button dismisses.
	 */
	public AlertDialog spareDialog, dialog;

	/**
	 * 提交结果提示框
	 */
	public void dialogs(String message, final boolean ok) {
		warningView = LayoutInflater.from(context).inflate(
				R.layout.bind_phone_warning_dialog, null);
		TextView button = (TextView) warningView.findViewById(R.id.sure);
		TextView sMessage = (TextView) warningView.findViewById(R.id.title1);
		sMessage.setText(message);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// ok is the server's success flag, so a failed reply only closes the dialog and
				// the user can edit and resubmit.
				if (ok) {
					Intent dataIntent = new Intent();
					dataIntent.putExtra("mobilephone", mobilePhoneEdit.getText().toString().trim());
					dataIntent.putExtra("idcard", idCardEdit.getText().toString().trim());

					// The caller gets the trimmed field values under "mobilephone" and "idcard",
					// with result code equal to from.
					setResult(from, dataIntent);
					finish();

					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			}
		});
		dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
		dialog.show();
		// The custom view is set after show(), so it replaces the content the dialog builds when
		// first shown.
		dialog.setContentView(warningView);
	}

	/**
	 * 设置按钮，监听相应
	 */
	public final void setClickListeners() {
		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order, and the first failure shows a toast and stops, so at
				// most one message appears per tap.
				if (StringUtils.isBlank(uuid)) {
					Toast.makeText(context, "族谱信息获取失败，请关闭当前页面重新进入", Toast.LENGTH_SHORT).show();
					return;
				}

				// Only the trimmed length is checked, so any 11 characters pass and digits are not
				// verified.
				if (mobilePhoneEdit.getText().toString().trim().length() != 11) {
					Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				// Length only again: 18 characters, including one ending in "X", is accepted.
				if (idCardEdit.getText().toString().trim().length() != 18) {
					Toast.makeText(context, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
					return;
				}
				submitForm();
			}
		});
	}

	/**
	 * 填充之前填好的数据
	 */
	public final void fillFields() {
		mobilePhoneEdit.setText(tel);
		idCardEdit.setText(idCard);
	}

	public final void findViews() {
		TextView name_tv = (TextView) findViewById(R.id.name_tv);
		finishButton = (ImageView) findViewById(R.id.finish);
		nameEdit = (EditText) findViewById(R.id.name_edit);
		mobilePhoneEdit = (EditText) findViewById(R.id.mobilephone_edit);
		idCardEdit = (EditText) findViewById(R.id.idcard_edit);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressbook_edit_dialog);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the window spans the screen
		// and fits its content vertically.
		getWindow().setLayout(-1, -2);
		from = getIntent().getIntExtra("from", 0);// 跳转来源
		uuid = getIntent().getStringExtra("uuid");
		tel = getIntent().getStringExtra("tel");
		idCard = getIntent().getStringExtra("idcard");
		
		// String.valueOf makes a missing extra log as "null" instead of failing.
		Log.i("quanxi.dialog.tel", String.valueOf(tel));
		Log.i("quanxi.dialog.idcard", String.valueOf(idCard));
		
		context = this;
		findViews();
		setClickListeners();
		fillFields();
	}

	/** 拦截所有按键，返回键不关闭页面 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			event.getRepeatCount();
		}
		// Every key is consumed by returning true, back included, so the screen closes only
		// through the finish button or a successful result dialog.
		return true;
	}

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

	/**
	 * 提交手机号和身份证号
	 */
	public void submitForm() {
		String gene_url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/addressbook/update");// 修改手机号
		Map<String, String> params = new HashMap<String, String>();
		params.put("uuid", uuid);
		params.put("uid", "" + CrashApplication.getInstance().getUid());
		params.put("tel", mobilePhoneEdit.getText().toString().trim());
		params.put("idcard", idCardEdit.getText().toString().trim());
		// Only the parameter names are logged, not the phone or ID values.
		Log.i("submit.form", params.keySet().toString());
		new AuthRequest(context, Request.Method.POST,
				gene_url, "addressbook_update", params, "",
				false) {
			@Override
			public void onSuccess(String response) {
				Log.i("result", response);
				try {
					JSONObject res = new JSONObject(response);
					// The "message" text is shown whether or not the update succeeded, and only a
					// success also calls isFinish("info").
					if (res.getBoolean("success")) {
						dialogs(res.getString("message"),res.getBoolean("success"));
						CrashApplication.getInstance().isFinish("info");
					} else {
						dialogs(res.getString("message"),res.getBoolean("success"));
					}
				} catch (Exception e) {
					Toast.makeText(context, "出错了", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				Toast.makeText(getApplicationContext(),
						getString(R.string.input_submit_failed),
						Toast.LENGTH_SHORT).show();
			}
		};
	}
}
