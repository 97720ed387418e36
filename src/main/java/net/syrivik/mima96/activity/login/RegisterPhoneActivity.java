/*
 * Collects a phone number and area code, requests an SMS captcha from a server endpoint chosen by
 * the launch mode in the "type" extra, and then opens the next screen based on the JSON reply. The
 * busy flag and a progress dialog block repeat submissions while a request is in flight. Both
 * request callbacks post message 1 to the handler, which closes the progress dialog. The area code
 * comes back from PhoneAreaListActivity through onActivityResult. AppConfig.sessionValueC is sent
 * as "unionid" for types 2 to 4, and the back button and back key clear it before they allow the
 * screen to close.
 */
package net.syrivik.mima96.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.UrlBuilder;
import app.util.AuthRequest;

import app.enums.LoginType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PhoneAreaListActivity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import app.common.AppConfig;

public class RegisterPhoneActivity extends Activity {
	public RelativeLayout nextButton;
	public EditText phoneInput;
	public ImageButton backButton;
	public ImageView clearButton;
	/**
	 * Default until onActivityResult replaces it. It is sent as "mobileArea" and passed on as the
	 * "code" extra.
	 */
	public String areaCode = "+86";//中国的区号
	public TextView areaText;
	public ProgressDialog progressDialog;
	public View dialogView;
	public Context context;
	public AlertDialog alertDialog;
	/**
	 * Values 0 to 4 pick the captcha endpoint and the success route. Types 2, 3 and 4 share one
	 * endpoint and differ only in the LoginType and which AppConfig user info must exist. Any
	 * other value leaves the request URL as an empty string.
	 */
	public int type = 0;
	/**
	 * Set true just before the request and reset in both onSuccess and onError, so a failed
	 * request still allows a retry.
	 */
	public boolean busy = false;
	/**
	 * Cleared in onDestroy only when it still points to this activity, so a newer instance is not
	 * wiped by an older one being destroyed.
	 */
	public static RegisterPhoneActivity instance;
	public boolean ruleConfirmed = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_phone_activity);
		// 0注册账号，1找回密码，2绑定微信手机号
		this.type = this.getIntent().getIntExtra("type", 0);
		context = this;
		instance = this;
		this.initViews();
		this.initListeners();
	}

	@Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart(this);// 初始化的追踪器
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();// 释放资源
	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Scans UTF-16 chars one at a time and returns true at the first one isValidXmlChar rejects.
	 * An empty string returns false. Because surrogate halves (0xD800 to 0xDFFF) lie outside every
	 * accepted range, any supplementary character, such as most emoji, is caught: its first char
	 * fails at once.
	 */
	public boolean containsEmoji(String source) {
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (isValidXmlChar(codePoint)) {
				continue;
			}
			return true;
		}
		return false;
	}

	/**
	 * 判断字符是否是有效的字符
	 */
	public final boolean isValidXmlChar(char codePoint) {
		// Accepts 0, tab, LF, CR and the BMP ranges that skip the surrogates and 0xFFFE/0xFFFF.
		// Other control chars below 0x20 are therefore rejected too.
		return codePoint == 0x0 ||
				codePoint == 0x9 ||   ///9
				codePoint == 0xA ||   //10
				codePoint == 0xD ||   //13
				codePoint >= 0x20 && codePoint <= 0xD7FF ||
				codePoint >= 0xE000 && codePoint <= 0xFFFD ||
				codePoint >= 0x10000 && codePoint <= 0x10FFFF;
	}
	// 录入表情字符时提示并恢复原内容
	public TextWatcher watcher = new TextWatcher() {
		public int start;
		public int before;
		public int selectionEnd;
		public String previousText;
		// Set just before the watcher rewrites the text itself, so the change caused by that
		// setText is skipped once and the flag resets.
		public boolean suppressChange;

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			// During our own revert previousText is not overwritten, so it keeps the text from
			// before the rejected input.
			if (suppressChange) return;
			selectionEnd = getPhoneInput(RegisterPhoneActivity.this).getSelectionEnd();
			previousText = charSequence.toString();
		}
		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			Log.e("TAG", "onTextChanged: "+charSequence.toString() );
			if (!suppressChange) {
				// Only an insertion of two or more chars at once is checked, for example a
				// surrogate-pair emoji or a paste. A single typed char (count 1) passes without a
				// check, but the check then covers the whole field, not just the inserted part.
				if (count>=2&&containsEmoji(charSequence.toString())) {
					suppressChange = true;
					Toast.makeText(getContext(RegisterPhoneActivity.this),getString(R.string.tag_edit_wraning),Toast.LENGTH_SHORT).show();
					// Restores the text captured in beforeTextChanged, then moves the cursor to
					// the end so typing resumes after the restored text.
					getPhoneInput(RegisterPhoneActivity.this).setText(previousText);
					Editable text = getPhoneInput(RegisterPhoneActivity.this).getText();
					if (Objects.nonNull(text)) {
						Selection.setSelection(text,text.length());
					}
				}
			}else
				suppressChange=false;
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	};
	// 短信服务条款
	public void dialog() {
			// Builds a non-cancelable rule dialog. "delete" closes it and finishes the activity,
			// while "config" only records the confirmation and closes it.
			dialogView = LayoutInflater.from(context).inflate(R.layout.rule_dialog, null);
			TextView delete = (TextView) dialogView.findViewById(R.id.delete);
			TextView config = (TextView) dialogView.findViewById(R.id.config);
			TextView rule = (TextView) dialogView.findViewById(R.id.rule);
			// Styles from index 14 to the end of the rule text. If the text is shorter than 14
			// chars, setSpan throws, buildColoredText catches it and the text stays unstyled.
			rule.setText(buildColoredText(rule.getText().toString(),"#D33FF7",14,rule.getText().toString().length()));
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					finish();
				}
			});
			config.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ruleConfirmed = true;
					alertDialog.dismiss();
				}
			});
		// Non-cancelable, so back or an outside touch cannot dismiss it and one of the two buttons
		// must be used.
		alertDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
		alertDialog.setCancelable(false);
		alertDialog.show();
		alertDialog.setContentView(dialogView);
	}
	// 字体颜色
	public final SpannableString buildColoredText(String text, String color, int start, int end) {
		SpannableString spannableString = new SpannableString(text);
		try {
			spannableString.setSpan(new AbsoluteSizeSpan(14, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spannableString;
	}

	/**
	 * Created on the main thread, so the dismissal in handleMessage runs on the UI thread
	 * whichever thread posts message 1. The message's obj is not read.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if(progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}
		}
	};

	public void getCaptcha(final String areaCode, final String phone){
		// Shows the progress dialog and marks busy before any network work, which the next button
		// relies on to refuse a second tap.
		showDialg();
		this.busy = true;
		final Map<String, String> params=new HashMap<>();
		params.put("mobileArea", areaCode);
		params.put("mobilephone", phone);
		String url = "";
		if(this.type == 0){
			url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/reg/captcha");
		}else if(this.type == 1){
			url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/forgetpass/captcha");
		}else if (this.type == 2){
			// An empty string is sent when sessionValueC is null or blank, so the parameter is
			// always present for types 2 to 4.
			params.put("unionid", StringUtils.isNotBlank(AppConfig.sessionValueC) ? AppConfig.sessionValueC : "");
			url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/regwx/captcha");
		} else if (this.type == 3){
			// 绑定FB手机号
			params.put("unionid", StringUtils.isNotBlank(AppConfig.sessionValueC) ? AppConfig.sessionValueC : "");
			url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/regwx/captcha");
		} else if (this.type == 4){
			// 绑定LINE手机号
			params.put("unionid", StringUtils.isNotBlank(AppConfig.sessionValueC) ? AppConfig.sessionValueC : "");
			url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/regwx/captcha");
		}

		new AuthRequest(context, Request.Method.POST, url, "get_captcha", params, "", false) {
			@Override
			public void onSuccess(String response) {
				// Closes the dialog and clears busy before parsing, so the screen is released even
				// when the reply cannot be parsed.
				handler.sendMessage(handler.obtainMessage(1, true));
				busy = false;
				try {
					JSONObject obj = new JSONObject(response);
					// Read before the code check, so a reply with no "data" object goes to the
					// catch block and shows error_warning for success and failure alike.
					JSONObject data = obj.getJSONObject("data");
					Log.i("response=", response.toString());
					if(obj.getInt("code") == 0){
						Toast.makeText(RegisterPhoneActivity.getContext(RegisterPhoneActivity.this), obj.getString("message"), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						if(type == 0)
						{
							Map<String, Object> par = new HashMap<String, Object>();
							par.put("appVersion", "Android" + CrashApplication.version);
							par.put("appPlat", "Android");
							Countly.sharedInstance().events().recordEvent("PHONE_CHECK", par, 1);
							intent.setClass(RegisterPhoneActivity.getContext(RegisterPhoneActivity.this), RegisterYzmActivity.class);
						} else if (type == 1){
							intent.setClass(RegisterPhoneActivity.getContext(RegisterPhoneActivity.this), ChangePasswordActivity.class);
							intent.putExtra("from", "account");
						} else if (type == 2){
							// For types 2 to 4 the intent gets a target only when "step" is
							// present and non-null. Otherwise no component is set and the check
							// below shows error_warning instead of navigating.
							if (!data.isNull("step")) {
								if (AppConfig.sessionValueD == null) {
									Toast.makeText(RegisterPhoneActivity.getContext(RegisterPhoneActivity.this), "微信授权信息不存在，请返回重新授权登录", Toast.LENGTH_SHORT).show();
									return;
								}
								intent.setClass(RegisterPhoneActivity.getContext(RegisterPhoneActivity.this), RegisterBindWxActivity.class);
								intent.putExtra("type", LoginType.WEIXIN.getCode());
								intent.putExtra("step", "" + data.getString("step"));
							}
						} else if (type == 3){
							if (!data.isNull("step")) {
								if (AppConfig.facebookUserInfo == null) {
									Toast.makeText(RegisterPhoneActivity.getContext(RegisterPhoneActivity.this), "Facebook授权信息不存在，请返回重新授权登录", Toast.LENGTH_SHORT).show();
									return;
								}
								intent.setClass(RegisterPhoneActivity.getContext(RegisterPhoneActivity.this), RegisterBindWxActivity.class);
								intent.putExtra("type", LoginType.FACEBOOK.getCode());
								intent.putExtra("step", "" + data.getString("step"));
							}
						} else if (type == 4){
							if (!data.isNull("step")) {
								if (AppConfig.lineUserInfo == null) {
									Toast.makeText(RegisterPhoneActivity.getContext(RegisterPhoneActivity.this), "Line授权信息不存在，请返回重新授权登录", Toast.LENGTH_SHORT).show();
									return;
								}
								intent.setClass(RegisterPhoneActivity.getContext(RegisterPhoneActivity.this), RegisterBindWxActivity.class);
								intent.putExtra("type", LoginType.LINE.getCode());
								intent.putExtra("step", "" + data.getString("step"));
							}
						}
						intent.putExtra("code", RegisterPhoneActivity.getAreaCode(RegisterPhoneActivity.this));
						intent.putExtra("phone", phone);
						// Every success route needs "syscaptcha". If it is missing, getString
						// throws and the catch block shows error_warning.
						intent.putExtra("yzm", data.getString("syscaptcha"));
						if (intent.getComponent() != null) {
							RegisterPhoneActivity.this.startActivity(intent);
						} else {
							Toast.makeText(RegisterPhoneActivity.getContext(RegisterPhoneActivity.this), RegisterPhoneActivity.this.getString(R.string.error_warning), Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(RegisterPhoneActivity.getContext(RegisterPhoneActivity.this), obj.getString("message"), Toast.LENGTH_SHORT).show();
						// Only status "1" navigates, and only for type 0 (RegisterFailActivity) or
						// type 1 (ChangePasswordActivity with the returned captcha). Any other
						// status or type just shows the server message.
						String status = data.getString("status");
						if ("1".equals(status)){
							if(type == 0)
							{
								Intent intent = new Intent(RegisterPhoneActivity.getContext(RegisterPhoneActivity.this), RegisterFailActivity.class);
								intent.putExtra("phone", phone);
								RegisterPhoneActivity.this.startActivity(intent);
							} else if (type == 1){
								Intent intent = new Intent(RegisterPhoneActivity.getContext(RegisterPhoneActivity.this), ChangePasswordActivity.class);
								intent.putExtra("from", "account");
								intent.putExtra("code", RegisterPhoneActivity.getAreaCode(RegisterPhoneActivity.this));
								intent.putExtra("phone", phone);
								intent.putExtra("yzm", data.getString("syscaptcha"));
								RegisterPhoneActivity.this.startActivity(intent);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(RegisterPhoneActivity.getContext(RegisterPhoneActivity.this), RegisterPhoneActivity.this.getString(R.string.error_warning), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onError(VolleyError e) {
				e.printStackTrace();
				busy = false;
				handler.sendMessage(handler.obtainMessage(1, true));
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press, made while sessionValueC is set, only clears the C and D session values
		// and keeps the screen open. The next press finishes the activity. Repeat events are
		// ignored, and returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(AppConfig.sessionValueC != null){
				AppConfig.sessionValueC = null;
				AppConfig.sessionValueD = null;
			}else {
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public final void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		areaText = (TextView) findViewById(R.id.area);
		clearButton = (ImageView) findViewById(R.id.delete);
		phoneInput = (EditText) findViewById(R.id.phone_number);
		//监听
		phoneInput.addTextChangedListener(watcher);
		nextButton = (RelativeLayout) findViewById(R.id.relativeLayout_next);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public final void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Mirrors the back-key logic: the first tap clears the C and D session values when
				// C is set, and a later tap finishes.
				if(AppConfig.sessionValueC != null){
					AppConfig.sessionValueC = null;
					AppConfig.sessionValueD = null;
				}else {
					RegisterPhoneActivity.this.finish();
				}
			}
		});
		areaText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(RegisterPhoneActivity.this), PhoneAreaListActivity.class);
				//切记需要使用startActivityForResult(跳转,0)跳转
				RegisterPhoneActivity.this.startActivityForResult(intent, 0);

			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getPhoneInput(RegisterPhoneActivity.this).setText("");
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Only rejects empty or whitespace-only input. The number's format is not checked
				// here.
				if("".equals(getPhoneInput(RegisterPhoneActivity.this).getText().toString().trim())) {
					Toast.makeText(getContext(RegisterPhoneActivity.this), "请填写正确手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				if(busy)
				{
					Toast.makeText(getContext(RegisterPhoneActivity.this), "正在验证手机号，请勿重复点击", Toast.LENGTH_SHORT).show();
					return;
				}

					// The trimmed number and the current areaCode field are what the request and
					// the next screen receive.
					getCaptcha(getAreaCode(RegisterPhoneActivity.this), getPhoneInput(RegisterPhoneActivity.this).getText().toString().trim());
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {    //重写方法
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts result code 0, the value of Activity.RESULT_CANCELED, when data is present. The
		// request code is not checked.
		if (resultCode == 0&&data != null) {
			areaCode = data.getStringExtra("code");
			areaText.setText(areaCode);
		}
	}

	/**
	 * Reuses one ProgressDialog for all requests, creating it only on first use. It is shown
	 * non-cancelable, so only handler message 1 closes it.
	 */
	public void showDialg(){
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setCancelable(false);
		progressDialog.setMessage("提交中...");
		progressDialog.show();
	}

	/**
	 * These static accessors read or write the fields of the given instance. The watcher and the
	 * request callbacks reach the activity's state through them.
	 */
	public static int getType(RegisterPhoneActivity registerPhoneActivity) {
		return registerPhoneActivity.type;
	}

	public static AlertDialog getAlertDialog(RegisterPhoneActivity instance) {
		return instance.alertDialog;
	}

	public static String getAreaCode(RegisterPhoneActivity registerPhoneActivity) {
		return registerPhoneActivity.areaCode;
	}

	public static Context getContext(RegisterPhoneActivity registerPhoneActivity) {
		return  registerPhoneActivity.context;
	}

	public static ProgressDialog getProgressDialog(RegisterPhoneActivity registerPhoneActivity) {
		return  registerPhoneActivity.progressDialog;
	}

	public static EditText getPhoneInput(RegisterPhoneActivity registerPhoneActivity) {
		return registerPhoneActivity.phoneInput;
	}

	public static void setBusy(RegisterPhoneActivity registerPhoneActivity, boolean busy) {
		registerPhoneActivity.busy = busy;
	}

	public static boolean isBusy(RegisterPhoneActivity registerPhoneActivity) {
		return  registerPhoneActivity.busy;
	}
}
