/*
 * Runs the login screen, which signs a member in by account and password or through Facebook, Line
 * or WeChat authorization, then stores the returned member and moves on to the main screen or a
 * phone-binding screen. Each path shows the shared progress dialog and posts device fields plus
 * credentials or a platform identifier through AuthRequest. It then parses the reply's user object
 * with Jackson into member, saves it on CrashApplication and ends in jump or jumpWx, both of which
 * call finishLogin. Facebook and Line outcomes arrive at platformListener and are relayed through
 * messageHandler to loginWithPlatform, while the WeChat step continues in onResume whenever
 * AppConfig.sessionValueC is non-null. The loading flag, wxLoginInProgress and the static Instance
 * are shared between click handlers and network callbacks, and getTaoken refreshes the access
 * token kept in AppConfig and in the login_token preferences.
 */
package net.syrivik.mima96.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.line.Line;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.ActivityStack;
import app.util.AuthRequest;
import app.util.LoginMemberUtil;
import app.util.Md5Utils;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;
import app.common.AppConfig;
import app.common.StringRequest;
import cache.CacheManager;
import app.db.UserStore;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

/**
 * Click listeners, messageHandler, platformListener and the AuthRequest callbacks all read and
 * write the same public fields below, and the static helpers at the end of the class reach that
 * same state from outside.
 */
public class V10LoginByAccountActivity extends BaseActivity {
    /**
     * Points at the most recently created screen: onCreate sets it, and onDestroy clears it only
     * while it still points at the instance being destroyed, so a newer screen's reference
     * survives an older one going away.
     */
    public static V10LoginByAccountActivity Instance = null;
    public TextView wxLoginButton;
    public ToggleButton agreeToggle;
    public ToggleButton otherToggle;
    /**
     * Read from the intent extra "type". The value "login" hides the back button in initView and
     * makes weixinLogin skip wiping local data, while null or any other value keeps the back
     * button and the wipe.
     */
    public String loginType;
    public static final int DEFAULT_TYPE = 1;
    public ProgressDialog progressDialog;
    public Context context;
    public Member member;
    public EditText accountEdit;
    public ImageView deleteButton;
    public EditText passwordEdit;
    public ImageView showPasswordButton;
    public TextView ruleText;
    public RelativeLayout loginButtonLayout;
    public TextView loginPhoneButton;
    public ImageButton backButton;
    public TextView lineLoginButton;
    public TextView facebookLoginButton;
    public TextView forgetPasswordButton;
    public CacheManager cacheManager;
    public String username;
    public String password;
    /**
     * True while an account login request is in flight; the login button refuses new taps while it
     * is set, and the request callbacks reset it.
     */
    public boolean loading = false;
    public String tag = getClass().getSimpleName();
    /**
     * Request tags handed to AuthRequest, one per login path: account, Facebook or Line, and
     * WeChat.
     */
    public static final String TAG_ACCOUNT = "login_account";
    public static final String TAG_FACEBOOK_LINE = "login_facebook_line";
    public static final String TAG_WEIXIN = "login_wx";
    public IWXAPI wxApi;
    /**
     * Passed both to WXAPIFactory.createWXAPI in onCreate and to registerApp in weixinLogin, so
     * the two calls always use the same value.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Guards weixinLogin against sending a second authorization request; it is set just before
     * sendReq and reset in onResume and in loginWithPlatform.
     */
    public boolean wxLoginInProgress;
    public TextView title;
    public SharedPreferences jpushPrefs;
    public LinearLayout layoutSpareRow, layoutFacebookRow, layoutWeixinRow,
            layoutLineRow;
    public TextView weixinLabel, facebookLabel, lineLabel;
    public View facebookDivider, lineDivider;
    /**
     * Loaded in onCreate from the isAgree key of the "login" preferences, defaulting to false when
     * the key was never written; a successful account login writes true to that key.
     */
    public Boolean isAgreed = false;
    /**
     * 消息处理器
     */
    public Handler messageHandler = new Handler() {

        // The no-argument Handler constructor binds to the looper of the thread that creates the
        // activity, so these cases run there. platformListener sends what 1 on success, 2 on error
        // and 3 on cancel, always with the Platform as obj.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1: {
                    // 成功
                    Toast.makeText(V10LoginByAccountActivity.this, "授权登陆成功", Toast.LENGTH_SHORT).show();

                    // On success the Platform in obj already holds the authorized user's data in
                    // its PlatformDb, which loginWithPlatform reads to build the identifier.
                    Platform platform = (Platform) msg.obj;
                    PlatformDb db = platform.getDb();

                    Log.i("platDB", db.toString());


                    loginWithPlatform(platform);
                }
                break;
                case 2: {
                    // 失败
                    Toast.makeText(V10LoginByAccountActivity.this, "授权登录失败", Toast.LENGTH_SHORT).show();

                }
                break;
                case 3: {
                    // 取消
                    Toast.makeText(V10LoginByAccountActivity.this, "授权登录取消", Toast.LENGTH_SHORT).show();

                }
                break;

            }
        }

    };

    /**
     * Drops any cached authorization before asking for the user, so each Facebook or Line tap goes
     * through a fresh authorization; a null platform does nothing.
     */
    private void clearPlatformAccount(Platform platform) {
        if (platform == null)
            return;
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        // Requests the current user's info. With the account removed this needs a new
        // authorization, and the outcome reaches the listener the callers set just before.
        platform.showUser(null);
    }


    /**
     * Receives ShareSDK outcomes for Facebook and Line and forwards each one as a Message instead
     * of acting directly, so the toast and loginWithPlatform run on messageHandler's thread.
     */
    public PlatformActionListener platformListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            Log.i("status:", "onError");
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = platform;
            messageHandler.sendMessage(msg);
            t.printStackTrace();
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            Log.i("status:", "onComplete");
            Log.i("platform:", platform.getName());

            //输出所有授权信息
            for (HashMap.Entry<String, Object> entry : res.entrySet()) {
                Object key = entry.getKey();
                Object val = entry.getValue();
                System.out.println(key + "： " + val);
            }
            if (action == Platform.ACTION_USER_INFOR) {

                PlatformDb platDB = platform.getDb();
                //通过DB获取各种数据
                String token = platDB.getToken();
                String gender = platDB.getUserGender();
                String icon = platDB.getUserIcon();
                String userId = platDB.getUserId();
                String nickName = platDB.getUserName();

            }
            // 成功
            Message msg = Message.obtain();
            // Success is reported with what 1 for every action, not only for ACTION_USER_INFOR.
            msg.what = 1;
            msg.obj = platform;
            messageHandler.sendMessage(msg);

        }

        @Override
        public void onCancel(Platform platform, int action) {
            Log.i("status:", "onCancel");
            // 取消
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = platform;
            messageHandler.sendMessage(msg);

        }
    };

    @Override
    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, false);
    }

    @Override
    public int setContentLayout() {
        return R.layout.v10_login_account;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context and loginType must be set before initView, which reads loginType, and before
        // bindEvents, whose listeners use context.
        context = this;
        wxApi = WXAPIFactory.createWXAPI(V10LoginByAccountActivity.this, APP_ID);
        loginType = getIntent().getStringExtra("type");
        Instance = this;
        cacheManager = new CacheManager(context);
        initView();
        bindEvents();


        // A blank stored token makes getTaoken fetch one now; a non-blank token is kept as it is,
        // with no check of its stored times here.
        SharedPreferences uSharedPreferences = getSharedPreferences("login_token", Context.MODE_PRIVATE);
        String token = uSharedPreferences.getString("token", "");
        if (!StringUtils.isNotBlank(token)) {
            getTaoken();
        }
        SharedPreferences sPreferences = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        if (sPreferences != null) {
            isAgreed = sPreferences.getBoolean("isAgree", false);
        }
        Log.i("isAgree", String.valueOf(isAgreed));

        initSystemBar();
    }
    private void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        loginPhoneButton = (TextView) findViewById(R.id.login_phone_btn);
        accountEdit = (EditText) findViewById(R.id.account_edit);
        deleteButton = (ImageView) findViewById(R.id.delete);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        showPasswordButton = (ImageView) findViewById(R.id.isshow);
        loginButtonLayout = (RelativeLayout) findViewById(R.id.relativeLayout_login);
        wxLoginButton = (TextView) findViewById(R.id.login_wx_btn);
        facebookLoginButton = (TextView) findViewById(R.id.login_facebook_btn);
        lineLoginButton = (TextView) findViewById(R.id.login_line_btn);
        forgetPasswordButton = (TextView) findViewById(R.id.forget_password);
        // The back button is hidden only when the screen was opened with type "login"; a missing
        // type or any other value shows it.
        if (loginType == null) {
            backButton.setVisibility(View.VISIBLE);
        } else if ("login".equals(loginType)) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        ruleText = (TextView) findViewById(R.id.rule);

        // Each isClientValid callback hides its platform's button when the check reports the
        // client as not valid; a valid result leaves the button visible.
        Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
        facebook.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isValid) {
                if (!isValid) {
                    facebookLoginButton.setVisibility(View.GONE);
                }
            }
        });

        Platform line = ShareSDK.getPlatform(Line.NAME);
        line.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isValid) {
                if (!isValid) {
                    lineLoginButton.setVisibility(View.GONE);
                }
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Compared by identity so that destroying an older screen cannot clear a reference already
        // taken over by a newer one.
        if (Instance == this) {
            Instance = null;
        }
        // Dismissing a showing dialog here keeps a pending request's dialog from outliving the
        // activity window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public final void dialPhone(String value) {
        // Looks up the hidden getITelephony method of TelephonyManager by reflection and calls
        // dial on the object it returns, passing value as the number.
        Method method = null;
        try {
            method = TelephonyManager.class.getDeclaredMethod("getITelephony");
            method.setAccessible(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        Object telephony;
        try {
            // If the getITelephony lookup failed, method is still null here; the resulting
            // exception is caught and printed, the same as any failure of the reflective dial
            // call.
            telephony = method.invoke(
                    (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE),
                    (Object[]) null);
            Method m = telephony.getClass().getDeclaredMethod("dial", String.class);
            m.invoke(telephony, value);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void loginWithPlatform(final Platform platform) {

        // Resetting wxLoginInProgress lets a later WeChat tap proceed once a Facebook or Line
        // login has started.
        wxLoginInProgress = false;
        showDialg();
        String url = "";
        Map<String, String> authParams = new HashMap<String, String>();
        // The platform's user id is sent as the identifier the server matches against, next to the
        // same device fields the account and WeChat logins send.
        String openIdStr = platform.getDb().getUserId();// 身份识别码
        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        authParams.put("__appId", "YOUR_APP_ID");
        authParams.put("__appVersion", getString(R.string.app_version_name));
        authParams.put("__deviceId", android_id);
        authParams.put("__deviceName", android.os.Build.PRODUCT);
        authParams.put("__loginPlat", "Android");
        authParams.put("identifier", openIdStr);

        // The endpoint is chosen by platform name, and the exported PlatformDb data is kept in
        // AppConfig until an index reply clears it; for any other platform url stays empty.
        if (Facebook.NAME.equals(platform.getName())) {
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/login/v9/facebook");
            AppConfig.facebookUserInfo = platform.getDb().exportData();
        } else if (Line.NAME.equals(platform.getName())) {
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/login/v9/line");
            AppConfig.lineUserInfo = platform.getDb().exportData();
        }

        Log.i(tag, url);
        // 1 = POST
        new AuthRequest(context, Request.Method.POST,
                url, TAG_FACEBOOK_LINE, authParams, "", false) {

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject result = new JSONObject(response);
                    int res = result.getInt("code");
                    // A code of 0 leads to data.goto: "index" means the member is logged in,
                    // "bindphone" means a phone number must be bound first, and any other value
                    // shows the server message.
                    if (res == 0) {
                        ObjectMapper om = new ObjectMapper();
                        om.configure(
                                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                false);
                        JSONObject obj = result.getJSONObject("data");
                        String gotoFlag = obj.getString("goto");

                        if ("index".equals(gotoFlag)) {
                            // Once logged in, the cached platform data is no longer needed, so
                            // both AppConfig copies are cleared before the member is parsed and
                            // stored; the ObjectMapper setting above makes unknown JSON fields be
                            // ignored instead of failing.
                            AppConfig.facebookUserInfo = null;
                            AppConfig.lineUserInfo = null;
                            JSONObject userObject = obj.getJSONObject("user");
                            member = om.readValue(userObject.toString(), Member.class);
                            CrashApplication.getInstance().setCurrentUser(member);
                            CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userObject.toString());
                            String android_id = Settings.Secure.getString(V10LoginByAccountActivity.this.getContentResolver(),Settings.Secure.ANDROID_ID);
                            // The member's device id is replaced with this device's ANDROID_ID
                            // when they differ, before jump hands member on to finishLogin.
                            if (!android_id.equals(member.getAndroidDeviceId())){
                                member.setAndroidDeviceId(android_id);
                            }
                            jump();


                        } else if ("bindphone".equals(gotoFlag)) {


                            // On bindphone, LOCAL_TOKEN is blanked and the registration screen
                            // gets type 3 for Facebook or 4 for Line; the AppConfig platform data
                            // set above is left in place, and this screen stays open.
                            CrashApplication.getInstance().setProperty("LOCAL_TOKEN","");

                            Intent intent = new Intent(context,V9RegisterPhoneActivity.class);
                            if (Facebook.NAME.equals(platform.getName())) {
                                intent.putExtra("type",3);
                            }else if (Line.NAME.equals(platform.getName())){
                                intent.putExtra("type",4);
                            }
                            startActivity(intent);

                        } else {
                            Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // A non-zero code also blanks LOCAL_TOKEN before the server message is
                        // shown.
                        CrashApplication.getInstance().setProperty("LOCAL_TOKEN","");
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any JSON or mapping failure is only printed; the dialog was already
                    // dismissed at the top of onSuccess.
                    e.printStackTrace();
                }

            }
        };

    }


    /**
     * Called by jump and jumpWx after member is set: it first registers the push alias, then saves
     * the member through LoginMemberUtil.
     */
    private void finishLogin(Member mb) {
        setJPushAlias();
        LoginMemberUtil.saveLoginMember(context, mb);

    }

    public final void loginWithFacebook() {
        // Sets the listener and the SSO option, then clears the account and starts authorization
        // only when the client check passes; otherwise it shows the platform name followed by the
        // not-installed message.
        final Platform platform = ShareSDK.getPlatform(Facebook.NAME);
        platform.setPlatformActionListener(platformListener); // 设置事件回调
        platform.SSOSetting(false);
        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isValid) {
                if (!isValid) {
                    Toast.makeText(context, platform.getName() + getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
                } else {
                    clearPlatformAccount(platform);
                }
            }
        });

    }

    public final void loginWithLine() {
        // Same sequence as loginWithFacebook, applied to the Line platform.
        final Platform platform = ShareSDK.getPlatform(Line.NAME);
        platform.setPlatformActionListener(platformListener); // 设置事件回调
        platform.SSOSetting(false);
        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isValid) {
                if (!isValid) {
                    Toast.makeText(context, platform.getName() + getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
                } else {
                    clearPlatformAccount(platform);
                }
            }
        });

    }

    private void bindEvents() {
        // Wires every button; all of the listeners use the context field, which onCreate sets
        // before calling this.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loginPhoneButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Switching to phone login finishes this screen, so going back from there does not
                // return here.
                Intent intent = new Intent(context, V10LoginByPhoneActivity.class);
                startActivity(intent);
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
                //默认隐藏密码
                Log.i("type", "" + passwordEdit.getInputType());
                // 129 is TYPE_CLASS_TEXT (1) combined with TYPE_TEXT_VARIATION_PASSWORD (128), the
                // hidden-password type. Any other type, including the visible-password value 1 |
                // 144 = 145 set below, counts as shown, so each tap flips between the two states
                // and swaps the eye icon.
                if (passwordEdit.getInputType() == 129) {
                    //显示密码
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPasswordButton.setBackgroundResource(R.mipmap.login_icon_eye_open);
                } else {
                    //隐藏密码
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPasswordButton.setBackgroundResource(R.mipmap.login_icon_eye_close);
                }
            }
        });

        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot-password screen is opened with type 1, and this screen stays on the
                // back stack.
                Intent intent = new Intent(context,V10ForgotPasswordActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });



        loginButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: an empty trimmed account, then an empty trimmed password,
                // then a request already in flight, each with its own toast. Only when all three
                // pass does the login start.
                if ("".equals(accountEdit.getText().toString().trim())) {
                    Toast.makeText(context,getString(R.string.login_toast_account), Toast.LENGTH_SHORT).show();
                } else if ("".equals(passwordEdit.getText().toString().trim())) {
                    Toast.makeText(context,getString(R.string.login_toast_pwd), Toast.LENGTH_SHORT).show();
                } else if (loading) {
                    Toast.makeText(context,getString(R.string.login_loading_waiting), Toast.LENGTH_SHORT).show();
                } else {
                    // Before a new account login, the local users table, the session value, the
                    // cached files and preferences, and the logged-in flag are all reset, so
                    // nothing from a previous member is left when the reply is stored.
                    UserStore userStore = new UserStore(context);
                    userStore.deleteAllRows("users");
                    userStore.closeDatabase();
                    AppConfig.sessionValueC = null;
                    clearCache();
                    CrashApplication.getInstance().setLogin(false);
                    loginByAccount();
                }

            }
        });

        wxLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                weixinLogin();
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

    }


    private void loginByAccount() {
        Map<String, Object> properties = new HashMap<>();
        properties.put("appVersion", "Android" + CrashApplication.version);
        properties.put("appPlat", "Android");
        properties.put("countLySource", "account");
        // Records a LOGIN event with source "account"; weixinLogin records the same event name
        // with source "wxchat".
        Countly.sharedInstance().events().recordEvent("LOGIN", properties, 1);
        showDialg();
        // loading is set only after the dialog is shown, and both callbacks below reset it.
        loading = true;

        String url = "";
        String android_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Map<String, String> authParams = new HashMap<String, String>();
        authParams.put("__appId", "YOUR_APP_ID");
        authParams.put("__appVersion", getString(R.string.app_version_name));
        authParams.put("__deviceId", android_id);
        authParams.put("__deviceName", android.os.Build.PRODUCT);
        authParams.put("__loginPlat", "Android");
        authParams.put("username", accountEdit.getText().toString().trim());
        // The server receives the MD5 of the trimmed password rather than the typed text, so
        // leading or trailing spaces never become part of it.
        authParams.put("encryptedPassword", Md5Utils.md5(passwordEdit.getText().toString().trim()));
        url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/login/v9/account");
        // 1 = POST
        new AuthRequest(context, Request.Method.POST,
                url, TAG_ACCOUNT, authParams, "", false) {

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Any request failure resets AppConfig.flagH and loading, dismisses the dialog and
                // shows the timeout message, whatever the error was.
                AppConfig.flagH = false;
                loading = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(getContext(V10LoginByAccountActivity.this), getString(R.string.timeout_msg));
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result=", response);
                try {
                    JSONObject result = new JSONObject(response);
                    loading = false;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // This endpoint reports its outcome through the boolean success, while the
                    // platform and WeChat endpoints use the numeric code.
                    boolean success = result.getBoolean("success");
                    if (success) {
                        // 将用户信息保存
                        ObjectMapper om = new ObjectMapper();
                        om.configure(
                                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                false);

                        JSONObject data = result.getJSONObject("data");

                        JSONObject obj = data.getJSONObject("user");
                        member = om.readValue(obj.toString(), Member.class);
                        CrashApplication.getInstance().setCurrentUser(member);
                        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", obj.toString());
                        // After the member is stored, LOCAL_TOKEN is blanked and getTaoken fetches
                        // a fresh token in the background; jump does not wait for that reply.
                        CrashApplication.getInstance().setProperty("LOCAL_TOKEN","");

                        getTaoken();

                        if (Instance !=null ){
                            // Instance normally points at this activity, so this marks it
                            // finishing; jump below still starts the main screen from it.
                            Instance.finish();
                        }

                        Context mContext = getContext(V10LoginByAccountActivity.this);
                        SharedPreferences shd = mContext.getSharedPreferences("login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor s = shd.edit();
                        // A successful account login records agreement, which onCreate reads back
                        // into isAgreed on the next visit.
                        s.putBoolean("isAgree", true);
                        s.commit();

                        jump();

                    } else {
                        ToastUtil.showCenterToast(getContext(V10LoginByAccountActivity.this), result.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure dismisses the dialog and resets AppConfig.flagH, but shows
                    // no message.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    AppConfig.flagH = false;
                }

            }
        };

    }
    public void jump(){

        // Marks the first-run guide as seen for the current version code, then finishes login and
        // replaces this screen with the main screen.
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN","");
        int versionCode = getResources().getInteger(R.integer.app_version_code);
        SharedPreferences guideRecords = getSharedPreferences("guideRecords",
                Context.MODE_PRIVATE);
        // The guide key includes the version code, so version code 42 gives "isGuided42", and each
        // new version code starts unmarked; a key already marked true is left alone.
        if (!guideRecords.getBoolean("isGuided" + versionCode, false)) {
            // 保存已经引导过
            SharedPreferences.Editor sharedata = guideRecords.edit();
            sharedata.putBoolean("isGuided" + versionCode, true);
            sharedata.commit();
        }

        finishLogin(member);
        startActivity(new Intent(context, MainActivityV9.class));
        finish();

    }

    public void jumpWx(){

        // Same guide marking as jump, but after finishLogin the next screen depends on whether the
        // member's mobile number is validated.
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN","");
        int versionCode = getResources().getInteger(R.integer.app_version_code);
        SharedPreferences guideRecords = getSharedPreferences("guideRecords",
                Context.MODE_PRIVATE);
        if (!guideRecords.getBoolean("isGuided" + versionCode, false)) {
            // 保存已经引导过
            SharedPreferences.Editor sharedata = guideRecords.edit();
            sharedata.putBoolean("isGuided" + versionCode, true);
            sharedata.commit();
        }

        finishLogin(member);
        // A member with a validated mobile goes to the main screen and this screen finishes.
        // Otherwise the phone check screen opens with the member, from 3, the title and
        // sessionValueC as unionid, and this screen stays on the back stack.
        if (member.getIsMobileValidation()) {
            startActivity(new Intent(context, MainActivityV9.class));
            finish();
        } else {
            Intent intent = new Intent(this, V9RegwxPhoneCheckActivity.class);
            intent.putExtra("member", member);
            intent.putExtra("from", 3);
            intent.putExtra("title", "手机绑定");
            intent.putExtra("unionid", AppConfig.sessionValueC);
            startActivity(intent);
        }

    }


    /**
     * 注册IM用户
     */
    public final void registerJimUser(Member member) {
        // Posts the member id and name together with this activity's username and password fields
        // to a signed URL; the reply body is ignored and errors are only printed.
        String url = UrlBuilder.buildSignedUrl("http://www.site.example/api/v5/jim/user/add", false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", String.valueOf(member.getId()));
        params.put("username", username);
        params.put("nickname", member.getName());
        params.put("password", password);
        // 1 = POST
        StringRequest jimUserAddRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        }, params);
        // Queued directly on the shared application request queue instead of going through
        // AuthRequest.
        CrashApplication.getHttpQueue().add(jimUserAddRequest);

    }

    public void clearCache() {
        // Clears the cache manager, the files under two local folders, a set of application
        // properties and a fixed list of preferences files; callers run it before a fresh login.
        cacheManager.clear();
        // 二维码缓存和图片
        File file = new File("/sdcard/mima96/qrcode/");
        if (file.exists()) {
            deleteFilesIn(file);
        }
        file = new File("/sdcard/mima96/images/");
        if (file.exists()) {
            deleteFilesIn(file);
        }

        // Stored user info, the question data and LOCAL_TOKEN are blanked, while
        // userInfo_is_updated is set to "true".
        CrashApplication.getInstance().setProperty(
                "LOCAL_USER_INFOS", "");
        CrashApplication.getInstance().setProperty(
                "LOCAL_USER_INFO", "");
        CrashApplication.getInstance().setProperty("/sdcard/mima96/qrcode/",
                "");
        CrashApplication.getInstance().setProperty(
                "userInfo_is_updated", "true");
        CrashApplication.getInstance().setProperty(
                "Countreport_bean", "");

        CrashApplication.getInstance().setProperty(
                "LOCAL_QUESTION", "");
        CrashApplication.getInstance().setProperty(
                "LOCAL_TOKEN", "");

        // Each block below empties a whole preferences file. Clearing "jpush" removes the stored
        // alias, so setJPushAlias registers the alias again after the next login. The login_token,
        // login and guideRecords files are not touched, so the token, isAgree and the guide marks
        // survive.
        SharedPreferences i18n = context.getSharedPreferences("knowmimaku",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedata = i18n.edit();
        sharedata.clear();
        sharedata.commit();

        SharedPreferences AD_SPLASH = context.getSharedPreferences("AD_SPLASH",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor AD_SPLASHshare = AD_SPLASH.edit();
        AD_SPLASHshare.clear();
        AD_SPLASHshare.commit();

        SharedPreferences warntobuy = context.getSharedPreferences(
                "Warntobuy", Context.MODE_PRIVATE);
        SharedPreferences.Editor warntobuyshare = warntobuy.edit();
        warntobuyshare.clear();
        warntobuyshare.commit();

        SharedPreferences deviceId = context.getSharedPreferences(
                "collectionDeviceInfoVersion", Context.MODE_PRIVATE);
        SharedPreferences.Editor deviceIdshare = deviceId.edit();
        deviceIdshare.clear();
        deviceIdshare.commit();

        SharedPreferences accessToken = context.getSharedPreferences(
                "wxAccessToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor accessTokenshare = accessToken.edit();
        accessTokenshare.clear();
        accessTokenshare.commit();

        SharedPreferences wxUserInfo = context.getSharedPreferences("wxUserInfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor wxUserInfoshare = wxUserInfo.edit();
        wxUserInfoshare.clear();
        wxUserInfoshare.commit();

        SharedPreferences jpush = context.getSharedPreferences(
                "jpush", Context.MODE_PRIVATE);
        SharedPreferences.Editor jpushshare = jpush.edit();
        jpushshare.clear();
        jpushshare.commit();

        SharedPreferences countreport = context.getSharedPreferences(
                "countreport", Context.MODE_PRIVATE);
        SharedPreferences.Editor countreportshare = countreport.edit();
        countreportshare.clear();
        countreportshare.commit();
        SharedPreferences progress = context.getSharedPreferences(
                "progress", Context.MODE_PRIVATE);
        SharedPreferences.Editor progressshare = progress.edit();
        progressshare.clear();
        progressshare.commit();
        SharedPreferences ZIXUN = context.getSharedPreferences(
                "ZIXUN", Context.MODE_PRIVATE);
        SharedPreferences.Editor ZIXUNshare = ZIXUN.edit();
        ZIXUNshare.clear();
        ZIXUNshare.commit();

        SharedPreferences QRCodev = context.getSharedPreferences(
                "QRCode", Context.MODE_PRIVATE);
        SharedPreferences.Editor QRCodevshare = QRCodev.edit();
        QRCodevshare.clear();
        QRCodevshare.commit();

        SharedPreferences guide = context.getSharedPreferences(
                "guide", Context.MODE_PRIVATE);
        SharedPreferences.Editor guideshare = guide.edit();
        guideshare.clear();
        guideshare.commit();

        SharedPreferences quesPreferences = context.getSharedPreferences("question_check", Context.MODE_PRIVATE);
        SharedPreferences.Editor quesshPreferences = quesPreferences.edit();
        quesshPreferences.clear();
        quesshPreferences.commit();

        SharedPreferences quesPreferences2 = context.getSharedPreferences("guide_new_friend", Context.MODE_PRIVATE);
        SharedPreferences.Editor quesshPreferences2 = quesPreferences2.edit();
        quesshPreferences2.clear();
        quesshPreferences2.commit();

        SharedPreferences quesPreferences3 = context.getSharedPreferences("red_check", Context.MODE_PRIVATE);
        SharedPreferences.Editor quesshPreferences3 = quesPreferences3.edit();
        quesshPreferences3.clear();
        quesshPreferences3.commit();

        SharedPreferences music = context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor musicPreferences = music.edit();
        musicPreferences.clear();
        musicPreferences.commit();

    }
    public static void deleteFilesIn(File folder) {
        // Does nothing for a null, missing or non-directory folder, or when the folder cannot be
        // listed. Otherwise it deletes only the direct children, and a subdirectory that is not
        // empty stays, because File.delete returns false for it and the result is not checked.
        if (null != folder
                && folder.exists()
                && folder.isDirectory()
                && folder.listFiles() != null) {
            File[] files = folder.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press is handled here, and it is consumed; repeats from a
        // held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            // A pending WeChat session is dropped on a back press, together with sessionValueD,
            // and the screen stays open; with none pending the screen finishes.
            if (AppConfig.sessionValueC != null) {
                AppConfig.sessionValueC = null;

                AppConfig.sessionValueD = null;

            } else {
                finish();
            }
            // If a member with a positive id is still set, the local users table is wiped and the
            // whole app exits.
            if (CrashApplication.getInstance().getCurrentUser() != null
                    && CrashApplication.getInstance().getCurrentUser().getId() > 0) {
                UserStore userStore = new UserStore(context);
                userStore.deleteAllRows("users");
                userStore.closeDatabase();
                ActivityStack.getInstance().exitApp(context);

            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public void getTaoken() {

        // LOCAL_TOKEN is blanked before the request, so it stays blank whatever the reply is.
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN","");
        String url = "";
        url = UrlBuilder.appendSignedParamsEncoded("https://api.service.example/auth/tokens");

        Log.i("json=",url);

        // With a null body, Volley's JsonObjectRequest sends a GET to the signed URL.
        Request<JSONObject> request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("json=", "code=" + jsonObject.optInt("code"));
                try {
                    int errorcode = jsonObject.getInt("code");
                    // Code 0 stores the new token, the refresh token and two derived times in
                    // AppConfig and in login_token; any other code blanks all four AppConfig
                    // values and empties login_token.
                    if (errorcode == 0) {

                        SharedPreferences uSharedPreferences = getSharedPreferences("login_token", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = uSharedPreferences.edit();//获取编辑器

                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        JSONObject json = jsonObject.getJSONObject("data");
                        String token = json.getString("token");
                        int expiresIn = json.getInt("expires_in");
                        String refresh_token = json.getString("refresh_token");

                        Calendar t10 = Calendar.getInstance();
                        Calendar t9 = Calendar.getInstance();
                        // expires_in is treated as seconds and turned into whole minutes by
                        // integer division. With expires_in 7200, last_time is now plus 120
                        // minutes and token_time is (7200 - 10800) / 60 = -60, one hour in the
                        // past; 7259 seconds also gives 120 minutes.
                        t10.add(Calendar.MINUTE, expiresIn / 60);
                        t9.add(Calendar.MINUTE, (expiresIn - 3 * 60 * 60) / 60);

                        AppConfig.accessToken = token;
                        AppConfig.refreshToken = refresh_token;
                        // AppConfig keeps Date.toString text while the preferences keep yyyy-MM-dd
                        // HH:mm:ss text, so the two stores hold the same instants in different
                        // formats.
                        AppConfig.tokenTime = t9.getTime()+"";
                        AppConfig.lastTime = t10.getTime()+"";
                        Log.i("date=", "" + df.format(t9.getTime()));
                        editor.putString("token", token);
                        editor.putString("refresh_token", refresh_token);
                        editor.putString("token_time", ""+df.format(t9.getTime()));
                        editor.putString("last_time",""+df.format(t10.getTime()));
                        editor.commit();

                    } else {
                        AppConfig.accessToken ="";
                        AppConfig.refreshToken ="";
                        AppConfig.tokenTime ="";
                        AppConfig.lastTime ="";
                        Context mContext = getContext(V10LoginByAccountActivity.this);
                        SharedPreferences shd = mContext.getSharedPreferences("login_token", Context.MODE_PRIVATE);
                        SharedPreferences.Editor s = shd.edit();
                        s.clear().commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });
        // The first attempt waits 60 seconds and one retry is allowed; Volley grows the retry's
        // timeout by the multiplier, so the retry waits 120 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(request);
    }
    @Override
    public void onResume() {
        super.onResume();

        // Coming back to the screen, for example from the WeChat app, re-enables the WeChat
        // button.
        wxLoginInProgress = false;
        Log.i("unionid",""+AppConfig.sessionValueC);

        // A non-null sessionValueC means the WeChat step has produced a session, so the WeChat
        // login request is sent on every resume while it stays set.
        if (AppConfig.sessionValueC != null) {

            showDialg();
            String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/login/v9/weixin");
            Log.i(tag, url);
            Map<String, String> authParams = new HashMap<String, String>();
            String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            authParams.put("__appId", "YOUR_APP_ID");
            authParams.put("__appVersion", getString(R.string.app_version_name));
            authParams.put("__deviceId", android_id);
            authParams.put("__deviceName", android.os.Build.PRODUCT);
            authParams.put("__loginPlat", "Android");
            // The session value is sent as the identifier, with the same device fields the other
            // logins send.
            authParams.put("identifier", "" + AppConfig.sessionValueC);
            // 1 = POST
            new AuthRequest(context, Request.Method.POST, url, TAG_WEIXIN, authParams, "", false) {
                @Override
                public void onError(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    // On a network error a new token is fetched before the dialog is dismissed;
                    // sessionValueC stays set, so the next onResume sends the request again.
                    getTaoken();

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(String response) {
                    Log.i("TAG", response);
                    try {
                        JSONObject result = new JSONObject(response);
                        int res = result.getInt("code");

                        if (res == 0) {

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            ObjectMapper om = new ObjectMapper();
                            om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
                            // getJSONObject throws when data is missing instead of returning null,
                            // so that case reaches the catch below, which dismisses the dialog.
                            if (result.getJSONObject("data") != null) {
                                AppConfig.sessionValueD = null;
                                JSONObject dataObject = result.getJSONObject("data");
                                // A reply without goto means the member is already complete: it is
                                // stored with this device's id, and jumpWx decides between the
                                // main screen and phone binding.
                                if (!dataObject.has("goto")){
                                    JSONObject obj = dataObject.getJSONObject("user");
                                    member = om.readValue(obj.toString(), Member.class);
                                    CrashApplication.getInstance().setCurrentUser(member);
                                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", obj.toString());
                                    CrashApplication.getInstance().setProperty("LOCAL_TOKEN","");
                                    String android_id = Settings.Secure.getString(V10LoginByAccountActivity.this.getContentResolver(),Settings.Secure.ANDROID_ID);
                                    member.setAndroidDeviceId(android_id);
                                    jumpWx();
                                    return;
                                }
                                String gotoFlag = dataObject.getString("goto");

                                if (gotoFlag.equals("bindphone")) {

                                    // bindphone passes whatever member currently holds, which is
                                    // null unless an earlier login on this screen set it, along
                                    // with the session value as unionid.
                                    Intent intent = new Intent(context,V9RegwxPhoneCheckActivity.class);
                                    intent.putExtra("member", member);
                                    intent.putExtra("from", 3);
                                    intent.putExtra("title", "手机绑定");
                                    intent.putExtra("unionid", AppConfig.sessionValueC);

                                    startActivity(intent);

                                    Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();


                                } else  if (gotoFlag.equals("index")){
                                    // index stores the member as in the account login and goes
                                    // straight to the main screen through jump, without the device
                                    // id update done on the no-goto path.
                                    JSONObject obj = dataObject.getJSONObject("user");
                                    member = om.readValue(obj.toString(), Member.class);
                                    CrashApplication.getInstance().setCurrentUser(member);
                                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", obj.toString());
                                    CrashApplication.getInstance().setProperty("LOCAL_TOKEN","");
                                    jump();
                                }
                            } else { Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }


                        } else {
                            // A non-zero code shows the server message and dismisses the dialog,
                            // leaving sessionValueC set.
                            Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                    }

                }
            };
        }


    }

    @Override
    public void onDestroyActivity() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's onStart and onStop are paired with the activity's own start and stop so that
        // its session follows this screen's visibility.
        Countly.sharedInstance().onStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();

    }
    /**
     * Registers the member's uid as the JPush alias once per stored alias: the jpush preferences
     * record it, and clearCache empties that file before a new login.
     */
    public void setJPushAlias() {

        jpushPrefs = context.getSharedPreferences("jpush",
                Context.MODE_PRIVATE);
        Log.i(tag, "thread running!");
        String uidString = CrashApplication.getInstance().getUid() + "";
        Log.i(tag, "alias:" + uidString);
        String localUid = jpushPrefs.getString("alias", null);
        // getUid() is turned into text, so a uid of 0 gives "0" and is skipped; any other uid is
        // registered only when no alias is stored yet, and then saved so later logins skip it.
        if (!"0".equals(uidString) && localUid == null) {
            // 唯一标识作为极光推送的别名
            JPushInterface.setAlias(
                    getApplicationContext(),
                    CrashApplication.getInstance().getUid(),
                    uidString);
            SharedPreferences.Editor edit = jpushPrefs.edit();
            edit.putString("alias", uidString);
            edit.commit();
        }
    }
    /**
     * Static helpers that read, set or call members of a given activity instance; they add no
     * logic of their own.
     */
    public static Context getContext(V10LoginByAccountActivity activity) {
        return activity.context;
    }
    public static Member getMember(V10LoginByAccountActivity activity) {
        return activity.member;
    }



    public static void invokeLineLogin(V10LoginByAccountActivity activity) {
        activity.loginWithLine();
    }

    public static void invokeFacebookLogin(V10LoginByAccountActivity activity) {
        activity.loginWithFacebook();
    }

    /**
     * Lets outside code reach the private clearPlatformAccount on a specific instance.
     */
    public static void invokeClearPlatformAccount(V10LoginByAccountActivity activity, Platform platform) {
        activity.clearPlatformAccount(platform);
    }

    public static void invokeAccountLogin(V10LoginByAccountActivity activity) {
        activity.loginByAccount();
    }

    public static Handler getMessageHandler(V10LoginByAccountActivity activity) {
        return activity.messageHandler;
    }
    public static ProgressDialog getProgressDialog(V10LoginByAccountActivity activity) {
        return activity.progressDialog;
    }
    public static void setLoading(V10LoginByAccountActivity activity, boolean b) {
        activity.loading = b;
    }
    public static void setMember(V10LoginByAccountActivity activity, Member obj) {
        activity.member = obj;

    }

    public static EditText getPasswordEdit(V10LoginByAccountActivity activity) {
        return activity.passwordEdit;

    }

    public static ImageView getShowPasswordButton(V10LoginByAccountActivity activity) {
        return activity.showPasswordButton;
    }

    public static TextView getLineLoginButton(V10LoginByAccountActivity activity) {
        return activity.lineLoginButton;
    }

    public static TextView getFacebookLoginButton(V10LoginByAccountActivity activity) {
        return activity.facebookLoginButton;
    }

    public static EditText getAccountEdit(V10LoginByAccountActivity activity) {
        return activity.accountEdit;
    }

    public static boolean isLoading(V10LoginByAccountActivity activity) {
        return activity.loading;
    }

    public void showDialg() {
        // Skipped once the activity is finishing; otherwise one dialog is created lazily and
        // reused for every request, with the same settings and message applied before each show.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.login_loading));
            progressDialog.show();
        }
    }
    public void toPrivacyUrl() {
        // Opens the privacy page in the web view screen, passing its title, its URL and the flag
        // "rule".
        Intent intent = new Intent(context,
                V9TravelWebViewActivity.class);
        // 传递参数，标题，url，访问类型
        intent.putExtra("title",
                getString(R.string.privacy_rule_title));
        intent.putExtra("url",
                getString(R.string.privacy_url));
        intent.putExtra("flag",
                "rule");
        startActivity(intent);
    }
    /**
     * 微信登录
     */
    public void weixinLogin() {
        UserStore userStore = new UserStore(context);
        // Local data is wiped before a WeChat login unless the screen was opened with type
        // "login"; the logged-in flag is cleared in every case.
        if (loginType == null) {
            userStore.deleteAllRows("users");
            userStore.closeDatabase();
            AppConfig.sessionValueC = null;
            clearCache();
        } else if ("login".equals(loginType)) {

        } else {
            userStore.deleteAllRows("users");
            userStore.closeDatabase();
            AppConfig.sessionValueC = null;
            clearCache();
        }
        CrashApplication.getInstance().setLogin(false);

        // sessionValueB is set to "login" before the network and install checks, so it stays set
        // even when no request is sent.
        AppConfig.sessionValueB = "login";
        if (NetworkUtils.isNetworkAvailable(context)) {
            wxApi.registerApp(APP_ID);

            // Without the WeChat app installed, a toast is shown and nothing is sent;
            // wxLoginInProgress stays unchanged.
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(
                        context,
                        getString(R.string.discovery_fragment_weixin_no_install),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // 防止多次调用
            if (!wxLoginInProgress) {

                //公共统计参数
                Map<String, Object> properties = new HashMap<>();
                properties.put("appVersion", "Android" + CrashApplication.version);
                properties.put("appPlat", "Android");
                properties.put("countLySource", "wxchat");
                Countly.sharedInstance().events().recordEvent("LOGIN",properties,1);

                wxLoginInProgress = true;
                final SendAuth.Req req = new SendAuth.Req();
                // Requests the snsapi_userinfo scope; the state string is returned unchanged with
                // the WeChat response.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo";
                wxApi.sendReq(req);
            }

        } else {
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

}
