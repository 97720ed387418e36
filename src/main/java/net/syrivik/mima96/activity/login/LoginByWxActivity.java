/*
 * Drives the login screen, offering account-and-password login, WeChat authorization, and Facebook
 * or Line authorization through ShareSDK, each ending in a POST request built with AuthRequest
 * whose JSON reply becomes a Member. Every successful path stores the member on CrashApplication,
 * saves its JSON under LOCAL_USER_INFOS and calls jump(), which binds the JPush alias and opens
 * either a main activity or a phone-check screen. WeChat login is split across calls:
 * weixinLogin() sends the SendAuth request, and onResume() later posts AppConfig.sessionValueC as
 * the unionid whenever it holds a value. ShareSDK results travel from platformActionListener
 * through handler to loginWithPlatformAccount() on the handler's thread. Shared state includes the
 * static Instance, the one progressDialog reused by showDialg(), the agreed flag driven by the two
 * toggles, and the tokens getTaoken() writes to AppConfig and the login_token preferences.
 */
package net.syrivik.mima96.activity.login;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import androidx.annotation.Nullable;

import cache.CacheManager;

import app.common.AppConfig;
import app.common.StringRequest;

import app.db.UserStore;

import app.util.ActivityStack;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.PrefsManager;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.line.Line;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import enums.BuildFlavor;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivity;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.PhoneCheckActivity;
import net.syrivik.mima96.activity.WebViewCommonActivity;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

import androidx.core.app.ActivityCompat;

import com.android.volley.toolbox.JsonObjectRequest;

/**
 * 微信登陆和账号登陆
 *
 */
public class LoginByWxActivity extends Activity {

	public TextView backButton;


	/**
	 * Created in onCreate() and used by weixinLogin() to register the app, check that WeChat is
	 * installed and send the authorization request.
	 */
	public IWXAPI wxApi;
	public Context context;
	/**
	 * Read from the "type" extra; the value "login" hides the back button and makes weixinLogin()
	 * keep the stored user data, while null or any other value shows the button and wipes that
	 * data.
	 */
	public String loginType;// 需要登陆后跳转的页面类型
	/**
	 * Created lazily by showDialg() and reused for every request; each callback and onDestroy()
	 * dismiss it only when it is non-null and showing.
	 */
	public ProgressDialog progressDialog;
	public RelativeLayout loginLayout;// 登陆按钮
	public String tag = this.getClass().getSimpleName();
	/**
	 * Set when a WeChat SendAuth request goes out so repeated taps do not send another; onResume()
	 * and loginWithPlatformAccount() reset it to false.
	 */
	public boolean wxAuthSent;
	// 账号登陆 手机登陆
	public EditText accountEdit;
	public ImageView deleteButton;
	public EditText passwordEdit;
	public ImageView showPasswordButton;
	public TextView forgetPassword;
	public TextView registerNow;
	public TextView weixinButton;// 微信登陆的第二个按钮
	public TextView wxLoginButton;// 微信登陆
	public TextView facebookLoginButton;// Facebook登陆
	public TextView lineLoginButton;// Line登陆
	// 客服联系电话
	public RelativeLayout kefuLayout;
	/**
	 * Last member deserialized from a login reply; jump() reads it, so it must be set before
	 * jump() runs.
	 */
	public Member member;
	/**
	 * True from the start of loginWithAccount() until its reply is handled; the login button's
	 * listener refuses a new attempt while it is set.
	 */
	public boolean loggingIn = false;
	public TextView privacyRule, privacyRule2;
	public CacheManager dataCache;
	/**
	 * Both toggles share one meaning: unchecked means agreed, checked means not agreed, and each
	 * listener repaints both buttons so they stay in step.
	 */
	public ToggleButton agreeSwitch, agreeSwitch2;// 是否同意协议选择按钮
	/**
	 * Loaded from the "isAgree" key of the "login" preferences in onCreate(); weixinLogin() and
	 * the account login button refuse to proceed while it is false.
	 */
	public Boolean agreed = false;// 是否同意协议变量
	public String username, password;
	/**
	 * Points at the most recently created instance, set in onCreate(); a successful account login
	 * finishes it through this reference.
	 */
	public static LoginByWxActivity Instance = null;

	/**
	 * ACTION_CALL places the call directly and needs the CALL_PHONE permission, which
	 * callWithPermission() checks or requests before calling here.
	 */
	public final void callPhone(String phoneNum) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phoneNum));
		startActivity(intent);
	}

	/**
	 * Reaches the hidden getITelephony method by reflection and invokes its dial(String) method;
	 * any reflection or invocation failure is printed and the method returns.
	 */
	public final void dialViaTelephony(String phoneNum) {
		Method method = null;
		try {
			method = TelephonyManager.class.getDeclaredMethod("getITelephony");
			method.setAccessible(true);
		} catch (SecurityException e) {

			e.printStackTrace();
		} catch (NoSuchMethodException e) {

			e.printStackTrace();
		}
		// getITelephony 返回值为ITelephony 所以定义ITelephony

		Object ITelephony = null;
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			ITelephony = method.invoke(mTelephonyManager);
			Method telCalling = ITelephony.getClass().getDeclaredMethod("dial",
					String.class);
			telCalling.invoke(ITelephony, phoneNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales the drawable uniformly so its width matches the default display width, keeping its
	 * aspect ratio. For example, a 720x400 image on a 1080-pixel-wide display gives sx = 1.5 and a
	 * 1080x600 result.
	 */
	public final Bitmap loadScaledBitmap(int drawableId) {
		WindowManager wm = (WindowManager) this.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		Bitmap scaledBitmap = BitmapFactory.decodeResource(this.getResources(),
				drawableId);
		int borderWidth = scaledBitmap.getWidth();
		int borderHeight = scaledBitmap.getHeight();
		// The cast to float keeps the ratio fractional; integer division would turn 1080/720 into
		// 1.
		float sx = (float) width / borderWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sx);
		scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, borderWidth,
				borderHeight, matrix, true);
		// The final copy converts to ARGB_4444, using half the memory per pixel of ARGB_8888 at
		// the cost of colour depth, and the false argument makes the copy immutable.
		return scaledBitmap.copy(Bitmap.Config.ARGB_4444, false);
	}


	/**
	 * Tab headers, their underline views and the two content containers switched by the tab
	 * listeners in setListeners().
	 */
	public LinearLayout weixinTab,accountTab,weixinContainer,accountContainer;
	public View weixinLine,accountLine;
	/**
	 * Must run after setContentView() and after loginType is read, since it decides the back
	 * button's visibility from loginType; setListeners() depends on every view found here being
	 * non-null.
	 */
	public final void bindViews() {
		backButton = (TextView) findViewById(R.id.back);
		weixinTab = (LinearLayout)findViewById(R.id.linearLayout_weixin);
		accountTab = (LinearLayout)findViewById(R.id.linearLayout_account);
		weixinContainer = (LinearLayout)findViewById(R.id.weixin_ll);
		accountContainer = (LinearLayout)findViewById(R.id.acount_ll);
		weixinLine = (View)findViewById(R.id.line_weixin);
		accountLine = (View)findViewById(R.id.line_account);
		weixinButton = (TextView) findViewById(R.id.weixin_btn);
		// 设置最上方的背景图片
		ImageView topImage = (ImageView) findViewById(R.id.image);
		topImage.setImageBitmap(loadScaledBitmap(R.drawable.login_top_bg));
		// 账号登陆 相关控件
		accountEdit = (EditText) findViewById(R.id.account_edit);
		deleteButton = (ImageView) findViewById(R.id.delete);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		showPasswordButton = (ImageView) findViewById(R.id.isshow);
		loginLayout = (RelativeLayout) findViewById(R.id.relativeLayout_login);
		wxLoginButton = (TextView) findViewById(R.id.login_wx_btn);
		facebookLoginButton = (TextView) findViewById(R.id.login_facebook_btn);
		lineLoginButton = (TextView) findViewById(R.id.login_line_btn);
		forgetPassword = (TextView) findViewById(R.id.forget_password);
		agreeSwitch = (ToggleButton) findViewById(R.id.agree_switch_btn);
		agreeSwitch2 = (ToggleButton) findViewById(R.id.agree_switch_btn2);
		registerNow = (TextView) findViewById(R.id.register_now);
		// 客服联系电话
		kefuLayout = (RelativeLayout) findViewById(R.id.relativeLayout_kefu);

		// 设置下划线
		registerNow.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		forgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		// The back button is hidden only when loginType is exactly "login"; null and any other
		// value leave it visible.
		if (loginType == null) {
			backButton.setVisibility(View.VISIBLE);
		} else {
			if ("login".equals(loginType)) {
				backButton.setVisibility(View.GONE);
			} else {
				backButton.setVisibility(View.VISIBLE);
			}
		}
		privacyRule = (TextView) findViewById(R.id.rule);
		privacyRule2 = (TextView) findViewById(R.id.rule2);

		// 隐藏未安装客户端的登录按钮
		ShareSDK.getPlatform(Facebook.NAME).isClientValid(
				new ShareSDKCallback<Boolean>() {
					@Override
					public void onCallback(Boolean isValid) {
						// isClientValid reports through a callback, so the Facebook button may be
						// hidden after bindViews() returns; nothing in this class shows it again,
						// and the Line button below works the same way.
						if (!isValid) {
							facebookLoginButton.setVisibility(View.GONE);
						}
					}
				});
		ShareSDK.getPlatform(Line.NAME).isClientValid(
				new ShareSDKCallback<Boolean>() {
					@Override
					public void onCallback(Boolean isValid) {
						if (!isValid) {
							lineLoginButton.setVisibility(View.GONE);
						}
					}
				});
	}

	// 账号登陆
	public final void loginWithAccount() {
		// Records a Countly LOGIN event with source "account", shows the progress dialog, sets
		// loggingIn, and POSTs the username and password with the device's ANDROID_ID to the
		// account login endpoint.
		Map<String, Object> segments = new HashMap<>();
		String appversion = "Android" + CrashApplication.version;
		segments.put("appVersion",appversion);
		segments.put("appPlat", "Android");
		segments.put("countLySource", "account");
		Countly.sharedInstance().events().recordEvent("LOGIN", segments, 1);
		showDialg();
		loggingIn = true;
		String string_android_id = Settings.Secure.getString(
				getContentResolver(), Settings.Secure.ANDROID_ID);
		// 向服务端请求
		Map<String, String> parameter = new HashMap<String, String>();
		// Both fields are trimmed, matching the empty checks in the login button's listener, so
		// surrounding spaces in a password are dropped.
		parameter.put("username", accountEdit.getText().toString().trim());
		parameter.put("password", passwordEdit.getText().toString().trim());
		parameter.put("login_plat", "android");
		parameter.put("deviceid", string_android_id);
		parameter.put("type", "android");
		String url = UrlBuilder
				.appendAppParams(
						"https://api.service.example/apiv3/app/a2i/uc/member/login/account");
		new AuthRequest(context, Request.Method.POST, url, "login_account",
				parameter, "", false) {
			@Override
			public void onSuccess(String response) {
				Log.i("result=", response);
				try {
					JSONObject result = new JSONObject(response);
					// loggingIn and the dialog are reset before the success flag is checked, so a
					// rejected login also frees the button for another try.
					loggingIn = false;
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (result.getBoolean("success") == true) {
						ObjectMapper mapper = new ObjectMapper();
						// Unknown JSON properties are ignored so extra server fields do not make
						// readValue throw.
						mapper.configure(
								DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
								false);
						JSONObject data = result.getJSONObject("data");
						JSONObject user_data = data.getJSONObject("user");
						member = mapper.readValue(user_data.toString(),
								Member.class);
						CrashApplication.getInstance().setCurrentUser(member);
						CrashApplication
								.getInstance()
								.setProperty("LOCAL_USER_INFOS",
										data.getJSONObject("user").toString());
						// LOCAL_TOKEN is emptied before getTaoken() requests a fresh access token.
						CrashApplication.getInstance()
								.setProperty("LOCAL_TOKEN","");
						getTaoken();

						// Instance is this activity when it was the latest created, so this
						// finishes the login screen while jump() still starts the next one.
						if (LoginByWxActivity.Instance != null) {
							LoginByWxActivity.Instance.finish();
						}
						// A successful account login records the agreement in the "login"
						// preferences so onCreate() restores agreed as true next time.
						SharedPreferences sp_1 = context
								.getSharedPreferences("login",
										Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor_login = sp_1.edit();
						editor_login.putBoolean("isAgree", true);
						editor_login.commit();
						jump();
					} else {
						// When success is false the server's message is shown and the screen stays
						// open.
						ToastUtil.showCenterToast(context,
								result.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// A parse or mapping failure logs, dismisses the dialog and clears
					// AppConfig.flagH; no toast is shown.
					AppConfig.flagH = false;
				}
			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				AppConfig.flagH = false;
				loggingIn = false;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Any Volley error, not only a timeout, shows the timeout message.
				ToastUtil.showCenterToast(context, LoginByWxActivity.this.getString(R.string.timeout_msg));
			}
		};
	}

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper;
	 * platformActionListener posts ShareSDK results here so the toasts and
	 * loginWithPlatformAccount() run on that thread. msg.what codes are 1 success, 2 failure and 3
	 * cancel, each carrying the Platform in msg.obj.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1: {
					// 成功
					Toast.makeText(LoginByWxActivity.this, "授权登陆成功",
							Toast.LENGTH_SHORT).show();
					// Only the success case reads msg.obj; the Platform's stored user id is what
					// loginWithPlatformAccount() sends.
					Platform platform = (Platform) msg.obj;
					PlatformDb platDB = platform.getDb();
					Log.i("platDB", platDB.toString());
					loginWithPlatformAccount(platform);
				}
				break;
				case 2: {
					// 失败
					Toast.makeText(LoginByWxActivity.this, "授权登录失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
				case 3: {
					// 取消
					Toast.makeText(LoginByWxActivity.this, "授权登录取消",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Receives ShareSDK authorization results, possibly off the main thread, and forwards each as
	 * a Message to handler rather than touching views directly.
	 */
	public PlatformActionListener platformActionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			Log.i("status:", "onError");
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = platform;
			handler.sendMessage(msg);
			throwable.printStackTrace();
		}

		@Override
		public void onComplete(Platform platform, int action,
							   HashMap<String, Object> res) {
			Log.i("status:", "onComplete");
			Log.i("platform:", platform.getName());

			// Every field of the returned user map is printed to standard output.
			for (Map.Entry<String, Object> entry : res.entrySet()) {
				Object key = entry.getKey();
				Object value = entry.getValue();
				System.out.println(key + "： " + value);
			}

			if (action == Platform.ACTION_USER_INFOR) {
				PlatformDb platDB = platform.getDb();// 获取平台数据DB
				// 通过DB获取各种数据
				String token = platDB.getToken();
				String gender = platDB.getUserGender();
				String icon = platDB.getUserIcon();
				String uid = platDB.getUserId();
				String username = platDB.getUserName();
			}
			// A completed action of any kind is reported as success code 1.
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = platform;
			handler.sendMessage(msg);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			Log.i("status:", "onCancel");
			Message msg = Message.obtain();
			msg.what = 3;
			msg.obj = platform;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Posts the platform's user id as identifier to a Facebook- or Line-specific endpoint chosen
	 * by platform name, saving that platform's exported data on AppConfig first; for any other
	 * platform the url stays empty. The reply's data.goto decides the outcome: "index" logs in,
	 * "bindphone" opens phone registration, anything else shows the message.
	 */
	public void loginWithPlatformAccount(final Platform platform) {
		// Reset so a later WeChat tap can send a new authorization request.
		wxAuthSent = false;

		showDialg();
		//用户所在ID 登陆平台
		Map<String,String> parameter = new HashMap<String,String>();
		parameter.put("identifier",platform.getDb().getUserId());
		parameter.put("login_plat","Android");
		String url="";
		if (Facebook.NAME.equals(platform.getName())) {
			url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/login/facebook");
			AppConfig.facebookUserInfo = platform.getDb().exportData();//保存用户数据
		} else if (Line.NAME.equals(platform.getName())) {
			url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/login/line");
			AppConfig.lineUserInfo = platform.getDb().exportData();
		}
		Log.i(tag, url);

		new AuthRequest(context, Request.Method.POST,
				url, "login_facebook_line", parameter, "", false) {
			@Override
			public void onSuccess(String result) {
				Log.i("TAG", result);
				if(progressDialog !=null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 0) {
						ObjectMapper mapper = new ObjectMapper();
						mapper.configure(
								DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
								false);
						JSONObject data = jsonObject.getJSONObject("data");
						// goto is read with getString, so a reply without it throws and is only
						// logged, with the dialog already dismissed above.
						String gotoPage = data.getString("goto");
						//判断goto的值 如果是index直接登录
						if("index".equals(gotoPage)){
							//清空授权登陆时返回的信息
							AppConfig.facebookUserInfo = null;
							// Both saved platform profiles are cleared on direct login; on the
							// bindphone route they stay set on AppConfig.
							AppConfig.lineUserInfo = null;
							JSONObject user = data.getJSONObject("user");
							member = mapper.readValue(user.toString(),
									Member.class);
							CrashApplication.getInstance().setCurrentUser(
									member);
							CrashApplication
									.getInstance()
									.setProperty(
											"LOCAL_USER_INFOS",
											user.toString());
							String string_android_id = Settings.Secure
									.getString(LoginByWxActivity.this.getContentResolver(),
											Settings.Secure.ANDROID_ID);
							// The device id is updated only on the in-memory member before jump();
							// the stored LOCAL_USER_INFOS string keeps the server's value.
							if (!string_android_id.equals(member
									.getAndroidDeviceId())) {
								member.setAndroidDeviceId(string_android_id);
							}
							jump();

						}else if("bindphone".equals(gotoPage)){ //如果是bindphone，跳转到绑定手机页面
							CrashApplication.getInstance()
									.setProperty("LOCAL_TOKEN","");
							Intent idd = new Intent(context,
									RegisterPhoneActivity.class);
							//绑定facebook参数为3  line为4
							if (Facebook.NAME.equals(platform.getName())) {
								// The type extra tells RegisterPhoneActivity the source: 3 for
								// Facebook, 4 for Line, alongside 0 register, 1 forgotten password
								// and 2 WeChat used elsewhere in this class.
								idd.putExtra("type", 3);
							} else if (Line.NAME.equals(platform.getName())) {
								idd.putExtra("type", 4);
							}
							LoginByWxActivity.this.startActivity(idd);
						}else{
							Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}else {
						// A non-zero code empties LOCAL_TOKEN and shows the server's message.
						CrashApplication.getInstance().setProperty("LOCAL_TOKEN","");
						Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				// Network errors only dismiss the dialog; no message is shown.
				error.printStackTrace();
				if(progressDialog !=null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		};

	}

	/**
	 * Registers platformActionListener and enables SSO, then, once ShareSDK confirms the client is
	 * installed, clears any saved authorization through removePlatformAccount() so a fresh one
	 * starts; otherwise it toasts that the app is missing.
	 */
	public final void loginWithFacebook() {
		final Platform platform = ShareSDK.getPlatform(Facebook.NAME);
		platform.setPlatformActionListener(platformActionListener); // 设置事件回调
		platform.SSOSetting(false); //true：不使用SSO授权方式登录; false：使用SSO授权方式登录。

		platform.isClientValid(new ShareSDKCallback<Boolean>() {
			@Override
			public void onCallback(Boolean isValid) {
				if (!isValid) {
					Toast.makeText(
									context,
									platform.getName()
											+ getString(R.string.app_not_install),
									Toast.LENGTH_SHORT).show();
				} else {
					removePlatformAccount(platform);
				}
			}
		});
	}

	/**
	 * Same flow as loginWithFacebook() for Line; both share platformActionListener, so
	 * loginWithPlatformAccount() tells them apart by platform name.
	 */
	public final void loginWithLine() {
		final Platform platform = ShareSDK.getPlatform(Line.NAME);
		platform.setPlatformActionListener(platformActionListener); // 设置事件回调
		platform.SSOSetting(false); //true：不使用SSO授权方式登录; false：使用SSO授权方式登录。

		platform.isClientValid(new ShareSDKCallback<Boolean>() {
			@Override
			public void onCallback(Boolean isValid) {
				if (!isValid) {
					Toast.makeText(
									context,
									platform.getName()
											+ getString(R.string.app_not_install),
									Toast.LENGTH_SHORT).show();
				} else {
					removePlatformAccount(platform);
				}
			}
		});
	}

	/**
	 * 绑定极光推送
	 *
	 * @param member
	 */

	public final void bindJPushAlias(Member member) {
		// The member argument is not used; the alias comes from the application's uid inside
		// setJPushAlias().
		setJPushAlias();
	}

	/**
	 * 同步极光信息
	 *
	 * @param member
	 */
	public final void syncJimUser(Member member) {
		// Posts the member's id and name together with this activity's username and password
		// fields to a signed user-add URL on the shared Volley queue; the response body is ignored
		// and errors are only printed.
		String jim_add_url = UrlBuilder.buildSignedUrl("https://www.service-web.example/api/v5/jim/user/add",
				false);
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("userid", String.valueOf(member.getId()));
		postParams.put("username", username);
		postParams.put("nickname", member.getName());
		postParams.put("password", password);
		StringRequest jimPostReq = new StringRequest(Request.Method.POST,
				jim_add_url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				}, postParams);
		CrashApplication.getHttpQueue().add(jimPostReq);
	}

	/**
	 * 动态权限检查打电话 actType 1:打电话
	 */
	public static final int PERMISSION_REQUEST_CODE = 1;

	/**
	 * On API 23 and above a missing CALL_PHONE permission triggers a request whose result arrives
	 * in onRequestPermissionsResult(); a granted one calls tel at once.
	 */
	public void callWithPermission(String tel) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int call = ContextCompat.checkSelfPermission(context,
					Manifest.permission.CALL_PHONE);
			if (call != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.CALL_PHONE},
						PERMISSION_REQUEST_CODE);
			} else {
				// 同意了
				callPhone(tel);
			}
		} else {
			// 系统低于6.0直接执行

			if (ContextCompat.checkSelfPermission(context,
					Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

				// When the system says a rationale should be shown, the user is sent to this app's
				// settings page instead of being asked again.
				if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
						Manifest.permission.CALL_PHONE)) {

					Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();

					Intent intent = new Intent(
							Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);

				} else {
					ActivityCompat.requestPermissions((Activity) context,
							new String[]{Manifest.permission.CALL_PHONE},
							PERMISSION_REQUEST_CODE);
				}

			} else {
				// 开启成功！
				callPhone(tel);
			}

		}
	}

	/**
	 * After a grant it dials the same fixed number the service layout passes, since the tel
	 * argument from callWithPermission() is not kept; a denial or empty result shows the
	 * permission_disabled message.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					callPhone("4000000000");
				} else {
					Toast.makeText(LoginByWxActivity.this, getString(R.string.permission_disabled), Toast.LENGTH_LONG)
							.show();
				}
				break;
		}
	}

	/**
	 * Wipes per-user local data before a new login: the CacheManager, the files in the two image
	 * folders, several CrashApplication properties and a fixed set of SharedPreferences files. The
	 * "login" and "login_token" preferences are not in that set, so the agreement flag and the
	 * stored access token survive.
	 */
	public void clearCache() {
		dataCache.clear();

		// deleteFiles() removes only direct children, so nested folders with content remain.
		File folder = new File("/sdcard/mima96/qrcode/");
		if (folder.exists()) {
			deleteFiles(folder);
		}

		File folder2 = new File("/sdcard/mima96/images/");
		if (folder2.exists()) {
			deleteFiles(folder2);
		}

		CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", "");
		CrashApplication.getInstance().setProperty("LOCAL_USER_INFO", "");
		CrashApplication.getInstance().setProperty("/sdcard/mima96/qrcode/",
				"");
		// userInfo_is_updated is set to "true" rather than emptied like the other properties.
		CrashApplication.getInstance().setProperty("userInfo_is_updated",
				"true");
		CrashApplication.getInstance().setProperty("Countreport_bean", "");
		CrashApplication.getInstance().setProperty("LOCAL_QUESTION", "");
		CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
		SharedPreferences knowmimaku = context.getSharedPreferences(
				"knowmimaku", this.MODE_PRIVATE);
		knowmimaku.edit().clear().commit();
		SharedPreferences AD_SPLASH = context.getSharedPreferences("AD_SPLASH",
				this.MODE_PRIVATE);
		AD_SPLASH.edit().clear().commit();
		SharedPreferences Warntobuy = context.getSharedPreferences("Warntobuy",
				this.MODE_PRIVATE);
		Warntobuy.edit().clear().commit();
		SharedPreferences collectionDeviceInfoVersion = context
				.getSharedPreferences("collectionDeviceInfoVersion",
						this.MODE_PRIVATE);
		collectionDeviceInfoVersion.edit().clear().commit();
		SharedPreferences wxAccessToken = context.getSharedPreferences(
				"wxAccessToken", this.MODE_PRIVATE);
		wxAccessToken.edit().clear().commit();
		SharedPreferences wxUserInfo = context.getSharedPreferences(
				"wxUserInfo", this.MODE_PRIVATE);
		wxUserInfo.edit().clear().commit();
		// 极光
		SharedPreferences jpush = context.getSharedPreferences("jpush",
				this.MODE_PRIVATE);
		jpush.edit().clear().commit();
		SharedPreferences countreport = context.getSharedPreferences(
				"countreport", this.MODE_PRIVATE);
		countreport.edit().clear().commit();
		SharedPreferences progress = context.getSharedPreferences("progress",
				this.MODE_PRIVATE);
		progress.edit().clear().commit();
		SharedPreferences ZIXUN = context.getSharedPreferences("ZIXUN",
				this.MODE_PRIVATE);
		ZIXUN.edit().clear().commit();
		// 二维码
		SharedPreferences QRCode = context.getSharedPreferences("QRCode",
				this.MODE_PRIVATE);
		QRCode.edit().clear().commit();
		SharedPreferences guide = context.getSharedPreferences("guide",
				this.MODE_PRIVATE);
		guide.edit().clear().commit();
		SharedPreferences question_check = context.getSharedPreferences(
				"question_check", this.MODE_PRIVATE);
		question_check.edit().clear().commit();
		SharedPreferences guide_new_friend = context.getSharedPreferences(
				"guide_new_friend", this.MODE_PRIVATE);
		guide_new_friend.edit().clear().commit();
		SharedPreferences red_check = context.getSharedPreferences(
				"red_check", this.MODE_PRIVATE);
		red_check.edit().clear().commit();
		SharedPreferences musicInfo = context.getSharedPreferences(
				"musicInfo", this.MODE_PRIVATE);
		musicInfo.edit().clear().commit();

	}

	/**
	 * Empties LOCAL_TOKEN, then GETs the signed tokens URL and, on code 0, stores the token,
	 * refresh token and two times on AppConfig and in the login_token preferences; any other code
	 * clears both. It runs from onCreate() when no token is stored, after account login and after
	 * a WeChat login error.
	 */
	public void getTaoken() {
		CrashApplication.getInstance()
				.setProperty("LOCAL_TOKEN","");
		String tokens_url = UrlBuilder
				.appendSignedParamsEncoded("https://api.service.example/auth/tokens");
		Log.i("json=", tokens_url);
		JsonObjectRequest request = new JsonObjectRequest(tokens_url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						Log.i("json=", "code=" + json.optInt("code"));
						try {
							if (json.getInt("code") == 0) {
								SharedPreferences sp = getSharedPreferences("login_token", Context.MODE_PRIVATE);
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								JSONObject json_data = json.getJSONObject("data");
								String token = json_data.getString("token");
								int expires_in = json_data.getInt("expires_in");
								String refresh_token = json_data.getString("refresh_token");
								Calendar calendar1 = Calendar.getInstance();
								Calendar calendar2 = Calendar.getInstance();
								// expires_in is treated as seconds and turned into whole minutes
								// by integer division, so 90 becomes 1. last_time is now plus the
								// full lifetime; token_time is three hours earlier. For expires_in
								// 86400 that is now plus 1440 and plus 1260 minutes; a lifetime
								// under three hours puts token_time in the past.
								calendar1.add(Calendar.MINUTE, expires_in / 60);
								calendar2.add(Calendar.MINUTE, (expires_in - 3 * 60 * 60) / 60);
								//暂存到全局变量中
								AppConfig.accessToken = token;
								AppConfig.refreshToken = refresh_token;
								// AppConfig gets Date.toString() text while the preferences get
								// the yyyy-MM-dd HH:mm:ss form, so the two copies use different
								// formats.
								AppConfig.tokenTime = "" + calendar2.getTime();
								AppConfig.lastTime = "" + calendar1.getTime();
								Log.i("date=", sdf.format(calendar2.getTime()));
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("token", token);
								editor.putString("refresh_token", refresh_token);
								editor.putString("token_time", "" + sdf.format(calendar2.getTime()));
								editor.putString("last_time", "" + sdf.format(calendar1.getTime()));
								editor.commit();
							} else {
								AppConfig.accessToken = "";
								AppConfig.refreshToken = "";
								AppConfig.tokenTime = "";
								AppConfig.lastTime = "";
								context.getSharedPreferences("login_token",
										Context.MODE_PRIVATE).edit().clear()
										.commit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});

		// One retry with a 60-second timeout and backoff multiplier 1, so the retry waits the same
		// 60 seconds.
		int timeout = 60000;
		DefaultRetryPolicy policy = new DefaultRetryPolicy(timeout, 1, 1f);
		request.setRetryPolicy(policy);
		CrashApplication.getHttpQueue().add(request);

	}

	/**
	 * Finishes a login: marks the guide as seen for this version code, binds the JPush alias, then
	 * routes on member.getIsMobileValidation(). A validated member goes to MainActivity or
	 * MainActivityV9 depending on whether the stored version name equals the STANDARD flavor
	 * value, and this screen finishes; otherwise PhoneCheckActivity opens with the member, from 3
	 * and a title, and this screen stays in the stack.
	 */
	public void jump() {
		CrashApplication.getInstance().setProperty("LOCAL_TOKEN","");
		int versionCode = this.getResources().getInteger(R.integer.app_version_code);
		SharedPreferences spUser = getSharedPreferences("guideRecords", Activity.MODE_PRIVATE);
		// The key embeds the version code, so with code 42 the flag is isGuided42 and a new
		// version starts unmarked.
		if (!spUser.getBoolean("isGuided" + versionCode, false)) {
			SharedPreferences.Editor editGuided = spUser.edit();
			editGuided.putBoolean("isGuided" + versionCode, true);
			editGuided.commit();
		}
		// bind极光推送
		bindJPushAlias(member);
		// 这里是检测用户是否需要做手机验证
		if (member.getIsMobileValidation()) {
			PrefsManager pManager = new PrefsManager(context, "version");
			String appVersionName = pManager.getString("name");
			if (BuildFlavor.STANDARD.getValue().equals(appVersionName)) {
				Intent intent = new Intent(context, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(context, MainActivityV9.class);
				startActivity(intent);
				finish();
			}
		} else {
			Intent intent = new Intent(LoginByWxActivity.this,PhoneCheckActivity.class);
			intent.putExtra("member", member);
			intent.putExtra("from", 3);
			intent.putExtra("title", "手机绑定");
			startActivity(intent);
		}
	}

	/**
	 * Order matters: context must be assigned before CacheManager and bindViews(), loginType
	 * before bindViews() reads it, and setListeners() after bindViews() finds the views. A missing
	 * or blank stored token triggers getTaoken() at once.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_wx_activity);
        StatusBarHelper.setStatusBar(this, false);
		context = this;
		wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
		loginType = getIntent().getStringExtra("type");
		Instance = this;
		dataCache = new CacheManager(context);
		bindViews();
		setListeners();//按钮事件监听
		
		SharedPreferences tokenSp = getSharedPreferences("login_token", Context.MODE_PRIVATE);
		if (!StringUtils.isNotBlank(tokenSp.getString("token", ""))){
			getTaoken();
		};
		
		SharedPreferences spUser = context.getSharedPreferences("login", Activity.MODE_PRIVATE);
		if(spUser != null){
			agreed = spUser.getBoolean("isAgree",false);
		}
		Log.i("isAgree",String.valueOf(agreed));
		// A stored agreement shows both toggles as selected and unchecked, the state the listeners
		// treat as agreed; setChecked(false) on an already unchecked toggle does not call the
		// listener.
		if(agreed){
			agreeSwitch.setButtonDrawable(R.drawable.radio_selected);
			agreeSwitch.setChecked(false);
			agreeSwitch2.setButtonDrawable(R.drawable.radio_selected);
			agreeSwitch2.setChecked(false);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed so it does not outlive the destroyed window.
		if(progressDialog !=null){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press (repeat count 0) is consumed. If sessionValueC holds a value, it
		// and sessionValueD are cleared and the screen stays; otherwise the activity finishes.
		// Either way, if a current user with id above 0 exists, the users table is emptied and the
		// whole app exits through ActivityStack.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0 ) {
			
				if(AppConfig.sessionValueC != null){
					AppConfig.sessionValueC = null;
					AppConfig.sessionValueD = null;
				}else{
					finish();
				}
				
				//删除数据库记录
				if(CrashApplication.getInstance().getCurrentUser() != null &&
						CrashApplication.getInstance().getCurrentUser().getId()>0){
					UserStore userStore = new UserStore(context);
					userStore.deleteAllRows("users");
					userStore.closeDatabase();
					ActivityStack.getInstance().exitApp(context);
				}
				
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
	}

	/**
	 * Runs the second half of WeChat login: whenever AppConfig.sessionValueC holds a value it is
	 * posted as the unionid to the WeChat login endpoint. Code 0 logs the returned data.user in
	 * like the other paths and calls jump(); a non-zero code empties LOCAL_TOKEN and opens
	 * RegisterPhoneActivity with type 2. wxAuthSent is reset first so a returning user can tap
	 * WeChat again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		wxAuthSent = false;
		Log.i("unionid",""+AppConfig.sessionValueC);
		if(AppConfig.sessionValueC != null){
			showDialg();
			// 授权成功后向服务端调用登录接口
			String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/login/wx");
			Log.i(tag,url);
			Map<String,String> parameter = new HashMap<String,String>();
			parameter.put("unionid",""+ AppConfig.sessionValueC);
			parameter.put("login_plat","Android");
			new AuthRequest(context, Request.Method.POST,
					url, "login_wx", parameter, "", false) {

				@Override
				public void onSuccess(String result) {
					Log.i("TAG",result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("code") == 0) {
							if(progressDialog != null && progressDialog.isShowing()){
								progressDialog.dismiss();
							}
							ObjectMapper mapper = new ObjectMapper();
							mapper.configure(
									DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
									false);
							if(jsonObject.getJSONObject("data") != null){
								// sessionValueD is cleared on a successful reply; sessionValueC is
								// left as it is.
								AppConfig.sessionValueD = null;
								JSONObject data = jsonObject.getJSONObject(
										"data").getJSONObject("user");
								member = mapper.readValue(data.toString(),
										Member.class);
								CrashApplication.getInstance().setCurrentUser(
										member);
								CrashApplication.getInstance().setProperty(
										"LOCAL_USER_INFOS",
										data.toString());
								CrashApplication
										.getInstance()
										.setProperty("LOCAL_TOKEN","");

								String string_android_id = Settings.Secure
								.getString(LoginByWxActivity.this.getContentResolver(),
										Settings.Secure.ANDROID_ID);
								if (!string_android_id.equals(member.getAndroidDeviceId())) {
									member.setAndroidDeviceId(string_android_id);
								}
								jump();

							}else{
								CrashApplication.getInstance().setProperty("LOCAL_TOKEN","");
								Intent intent = new Intent(context,RegisterPhoneActivity.class);
								intent.putExtra("type", 2);
								LoginByWxActivity.this.startActivity(intent);
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								Toast.makeText(context,
										"用户信息缺少", Toast.LENGTH_SHORT).show();
							}
						}else {
							CrashApplication.getInstance().setProperty("LOCAL_TOKEN","");
							Intent intent = new Intent(context,RegisterPhoneActivity.class);
							intent.putExtra("type", 2);
							LoginByWxActivity.this.startActivity(intent);
							if(progressDialog != null && progressDialog.isShowing()){
								progressDialog.dismiss();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}

				}

				@Override
				public void onError(VolleyError error) {
					error.printStackTrace();
					// A network error triggers a fresh getTaoken() request before the dialog is
					// dismissed.
					getTaoken();
					if(progressDialog !=null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}
			};

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Countly's onStart and onStop are paired with the activity's own start and stop so the
		// analytics session follows the screen's visibility.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	public SharedPreferences jpushPrefs;

	/**
	 * 设置推送keyValue
	 */
	public void setJPushAlias() {
		// Sets the JPush alias to the application's uid once: only when the uid is not "0" and the
		// jpush preferences hold no alias yet. The alias is then saved, so later logins skip the
		// call until clearCache() wipes the jpush preferences.
		jpushPrefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		Log.i(tag, "thread running!");
		String alias = String.valueOf(CrashApplication.getInstance().getUid());
		Log.i(tag, "alias:" + alias);
		String jpushPrefAlias = jpushPrefs.getString("alias", null);
		if (!"0".equals(alias) && jpushPrefAlias == null) {
			JPushInterface.setAlias(getApplicationContext(), CrashApplication.getInstance().getUid(), alias);
			SharedPreferences.Editor editor = jpushPrefs.edit();
			editor.putString("alias", alias);
			editor.commit();
		}
	}


	public void showDialg(){
		// Skipped while the activity is finishing, since showing a dialog on a closing window can
		// fail; otherwise the one dialog is reused and shown with the login_loading text and no
		// dismissal on outside touch.
		if (!isFinishing()) {
			if(progressDialog == null){
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getString(R.string.login_loading));
			progressDialog.show();
		}
	}

	public void toPrivacyUrl(){
		// Opens WebViewCommonActivity with the privacy title and URL from string resources and the
		// flag "rule".
		Intent intent = new Intent(context,WebViewCommonActivity.class);
		intent.putExtra("title",getString(R.string.privacy_rule_title));
		String url = getString(R.string.privacy_url);
		intent.putExtra("url",url);
		intent.putExtra("flag","rule");
		startActivity(intent);
	}
	/**
	 * 删除文件
	 */
	public static void deleteFiles(File folder) {
		// Deletes only the direct children of folder; a null, missing or non-directory argument
		// does nothing, and subfolders that still hold files stay because File.delete() fails on
		// non-empty directories. listFiles() returns null on an I/O error, hence the guard.
		if (folder != null && folder.exists() && folder.isDirectory()) {
			if (folder.listFiles() == null) {
				return;
			}
			for (File file : folder.listFiles()) {
				file.delete();
			}
		}
	}
	
	/**
	 * 微信登陆
	 */
	public void weixinLogin() {
		// Refuses without agreement. Unless loginType is "login", it first empties the users
		// table, clears sessionValueC and calls clearCache() so the previous account's data is
		// gone. It then marks the app as logged out, sets sessionValueB to "login", and with a
		// network and WeChat installed sends one SendAuth request for snsapi_userinfo; the reply
		// is handled later in onResume().
		if(!agreed){
			Toast.makeText(context,getString(R.string.login_toast_agree_privacy),Toast.LENGTH_SHORT).show();
			return;
		}
		// 切换账户时清空静态变量和删除数据库记录
		UserStore userStore = new UserStore(context);
		if (loginType == null) {
			userStore.deleteAllRows("users");
			userStore.closeDatabase();
			AppConfig.sessionValueC = null;
			clearCache();
		} else {
			if ("login".equals(loginType)) {
			} else {
				userStore.deleteAllRows("users");
				userStore.closeDatabase();
				AppConfig.sessionValueC = null;
				clearCache();
			}
		}

		CrashApplication.getInstance().setLogin(false);
		AppConfig.sessionValueB = "login";
		if (NetworkUtils.isNetworkAvailable(context)) {
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
			if (!wxApi.isWXAppInstalled()) {
				Toast.makeText(context,
						getString(R.string.discovery_fragment_weixin_no_install),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// wxAuthSent blocks duplicate requests from either WeChat button until onResume() or
			// loginWithPlatformAccount() resets it.
			if (!wxAuthSent) {
				Map<String, Object> segments = new HashMap<>();
				String appversion = "Android" + CrashApplication.version;
				segments.put("appVersion",appversion);
				segments.put("appPlat", "Android");
				segments.put("countLySource", "wxchat");
				Countly.sharedInstance().events().recordEvent("LOGIN",segments,1);
				wxAuthSent = true;
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo";
				// 向微信服务器请求授权
				wxApi.sendReq(req);
			}
		} else {
			Toast.makeText(context,
					getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Removes the platform's save authorization information. 清除各平台授权信息
	 *
	 * @param platform
	 *            A platform.
	 */
	public final void removePlatformAccount(Platform platform) {
		// A null platform does nothing. Removing a still-valid authorization forces the user
		// through authorization again; showUser(null) then starts the request whose outcome
		// reaches the platform's PlatformActionListener.
		if (platform == null) {
			return;
		}
		if (platform.isAuthValid()) {
			platform.removeAccount(true);
		}
		platform.showUser(null);
	}

	/**
	 * Wires every view found by bindViews(), so it must run after it.
	 */
	public final void setListeners(){
		// 返回键
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accountEdit.setText("");
			}
		});
		showPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("type",""+passwordEdit.getInputType());
				// 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128), the hidden
				// state; any other input type is treated as visible and switched back to hidden.
				if (passwordEdit.getInputType() == 129) {
					passwordEdit
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					showPasswordButton.setBackgroundResource(R.drawable.eye_open);
				} else {
					passwordEdit
							.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
					showPasswordButton.setBackgroundResource(R.drawable.eye_close);
				}
			}
		});
		forgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentForget = new Intent(context,RegisterPhoneActivity.class);
				intentForget.putExtra("type", 1);
				startActivity(intentForget);
			}
		});

		loginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty account, empty password, missing agreement, login
				// already running; the first failure shows its toast and stops.
				if("".equals(accountEdit.getText().toString().trim())){
					Toast.makeText(context,getString(R.string.login_toast_account),Toast.LENGTH_SHORT).show();
					return;
				}
				if("".equals(passwordEdit.getText().toString().trim())){
					Toast.makeText(context,getString(R.string.login_toast_pwd),Toast.LENGTH_SHORT).show();
					return;
				}
				if(!agreed){
					Toast.makeText(context,getString(R.string.login_toast_agree_privacy),Toast.LENGTH_SHORT).show();
					return;
				}
				if(loggingIn){
					Toast.makeText(context,getString(R.string.login_loading_waiting),Toast.LENGTH_SHORT).show();
					return;
				}
				// 切换账户时清空静态变量和删除数据库记录
				UserStore userStore = new UserStore(
						context);
				// Unlike weixinLogin(), account login always wipes the users table, sessionValueC
				// and the cache regardless of loginType.
				userStore.deleteAllRows("users");
				userStore.closeDatabase();
				AppConfig.sessionValueC = null;
				clearCache();
				CrashApplication.getInstance().setLogin(false);
				loginWithAccount();
			}
		});

		wxLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weixinLogin();
			}
		});

		// 按钮登陆
		weixinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weixinLogin();
			}
		});

		registerNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> segments = new HashMap<>();
				String appversion = "Android" + CrashApplication.version;
				segments.put("appVersion",appversion);
				segments.put("appPlat","Android");
				Countly.sharedInstance().events().recordEvent("TO_REGISTER",segments,1);
				Intent intent = new Intent(context,RegisterPhoneActivity.class);
				intent.putExtra("type", 0);// 0是注册跳转
				startActivity(intent);
			}
		});
		privacyRule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toPrivacyUrl();
			}
		});
		privacyRule2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toPrivacyUrl();
			}
		});
		kefuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fixed number here is the one onRequestPermissionsResult() dials after a
				// grant.
				callWithPermission("4000000000");
			}
		});

		facebookLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithFacebook();
			}
		});
		lineLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithLine();
			}
		});

		//同意事件监听
		agreeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A checked toggle means not agreed and an unchecked one means agreed; the
				// drawables of both toggles are repainted so they match.
				if(isChecked){
					agreed = false;
					agreeSwitch.setButtonDrawable(R.drawable.radio_unselected);
					agreeSwitch2.setButtonDrawable(R.drawable.radio_unselected);
				}else{
					agreed = true;
					agreeSwitch.setButtonDrawable(R.drawable.radio_selected);
					agreeSwitch2.setButtonDrawable(R.drawable.radio_selected);
				}
			}
		});

		//同意事件监听
		agreeSwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Mirror of agreeSwitch's listener so either toggle updates agreed and both
				// drawables.
				if(isChecked){
					agreed = false;
					agreeSwitch.setButtonDrawable(R.drawable.radio_unselected);
					agreeSwitch2.setButtonDrawable(R.drawable.radio_unselected);
				}else{
					agreed = true;
					agreeSwitch.setButtonDrawable(R.drawable.radio_selected);
					agreeSwitch2.setButtonDrawable(R.drawable.radio_selected);
				}
			}
		});
		weixinTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Selecting a tab shows its underline and container; the other underline becomes
				// INVISIBLE so it keeps its space, while the other container is GONE.
				weixinLine.setVisibility(View.VISIBLE);
				accountLine.setVisibility(View.INVISIBLE);
				weixinContainer.setVisibility(View.VISIBLE);
				accountContainer.setVisibility(View.GONE);
			}
		});
		accountTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				weixinLine.setVisibility(View.INVISIBLE);
				accountLine.setVisibility(View.VISIBLE);
				weixinContainer.setVisibility(View.GONE);
				accountContainer.setVisibility(View.VISIBLE);
			}
		});
	}


}
