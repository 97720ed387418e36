/*
 * Runs a sign-in screen that offers WeChat, Facebook and Line login and links to phone login,
 * email login and email registration. Facebook and Line authorize through ShareSDK. The listener's
 * callbacks are relayed as messages to handler, which calls loginWithSocialPlatform to post the
 * platform user id to the server. WeChat login sends an SDK auth request. onResume then posts
 * AppConfig.sessionValueC, whenever it is set, to the WeChat login endpoint. Each successful path
 * parses a Member, stores it on CrashApplication and goes through jump or jumpWx, which mark the
 * guide as seen, set a JPush alias, persist the member and open the next screen. getTaoken fetches
 * an access token and stores it with its refresh and expiry times in the login_token preferences.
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
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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

import java.io.File;
import java.lang.reflect.Method;
import java.text.DateFormat;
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

import app.common.AppConfig;
import app.common.StringRequest;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

import cache.CacheManager;

import app.db.UserStore;

public class V10LoginByHaiwaiActivity extends BaseActivity {

    /**
     * Log tag taken from the runtime class's simple name, so a subclass logs under its own name.
     */
    public String tag = getClass().getSimpleName();
    public TextView titleText;
    public Context context;
    public String username, password;
    public IWXAPI wxApi;
    /**
     * Guards against sending a second WeChat auth request. weixinLogin sets it before sending;
     * onResume and loginWithSocialPlatform reset it, so the button works again once the activity
     * is back in front.
     */
    public boolean isWxLoginRequested;
    /**
     * Last Member parsed from a login response. jump, jumpWx and onMemberLoggedIn read it, so
     * every success path assigns it before calling them.
     */
    public Member member;
    public TextView backButton, phoneLoginButton;
    /**
     * Intent extra "type". When it is null or any value other than "login", the back button shows
     * and weixinLogin wipes local user data first. When it equals "login", the back button is
     * hidden and local data is kept.
     */
    public String type;
    public CacheManager cacheManager;
    public TextView ruleText, wxLoginButton, facebookLoginButton, lineLoginButton;
    public EditText accountEdit;
    public ImageView deleteImage;
    public ImageView showPasswordImage;
    public EditText passwordEdit;
    public RelativeLayout emailLoginLayout, registerLayout;
    /**
     * Written by setRequesting; true while an account request is in flight, false once it answers.
     */
    public boolean isLoggingIn = false;
    public TextView forgetPasswordText;
    public ToggleButton passwordToggle, agreeToggle;
    public LinearLayout accountLayout, passwordLayout, thirdLoginLayout, agreementLayout;
    public TextView tipText, hintText;
    public View topDivider, bottomDivider;
    public TextView switchText;
    /**
     * Loaded in onCreate from the "isAgree" key of the "login" preferences, with false when the
     * key is absent.
     */
    public Boolean isAgree = false;
    /**
     * Most recently created instance. onDestroy clears it only if it still points at that same
     * instance, so an older screen being destroyed does not null out a newer one.
     */
    public static V10LoginByHaiwaiActivity Instance;
    /**
     * Same value as the literal 1 that handler treats as a completed authorization.
     */
    public static final int MSG_AUTH_COMPLETE = 1;
    public SharedPreferences jpushPreferences;

    /**
     * Created on the thread that builds the activity, so messages posted here from SDK callbacks
     * are handled on the UI thread. what 1 means authorized, 2 failed, 3 cancelled. Only case 1
     * goes on to the server login.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(V10LoginByHaiwaiActivity.this, "授权登陆成功", Toast.LENGTH_SHORT).show();
                    // msg.obj must be the Platform that platformActionListener put into the
                    // message; any other object makes this cast throw.
                    Platform platform = (Platform) msg.obj;
                    PlatformDb platDB = platform.getDb();//获取数平台数据DB
                    //通过DB获取各种数据
                    Log.i("platDB", platDB.toString());
                    loginWithSocialPlatform(platform);
                    break;
                case 2:
                    Toast.makeText(V10LoginByHaiwaiActivity.this, "授权登录失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(V10LoginByHaiwaiActivity.this, "授权登录取消", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * 执行授权,获取用户信息
     */
    private void authorizeAndShowUser(Platform platform) {

        if (platform == null) {
            return;
        }
        // Dropping a still-valid authorization makes showUser run the authorization again instead
        // of reusing the account ShareSDK has stored.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        // The result arrives asynchronously through platformActionListener, which was registered
        // on the platform before this call.
        platform.showUser(null);//授权并获取用户信息
    }

    /**
     * Each callback only posts a Message carrying a status code and the platform. Toasts and the
     * network login then run on handler's thread rather than on the thread that delivers the SDK
     * callback.
     */
    public PlatformActionListener platformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable t) {

            Log.i("status:", "onError");

            Message m = Message.obtain();
            m.what = 2;
            m.obj = platform;
            getMessageHandler(V10LoginByHaiwaiActivity.this).sendMessage(m);
            // The failure is logged after the message is queued, so the user still sees the
            // failure toast.
            t.printStackTrace();
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

            Log.i("status:", "onComplete");
            Log.i("platform:", platform.getName());

            // Dumps every returned user-info field to standard output.
            for (Map.Entry<String, Object> entry : res.entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                System.out.println(key + "： " + value);
            }

            if (action == Platform.ACTION_USER_INFOR) {
                PlatformDb platDB = platform.getDb();//获取数平台数据DB
                //通过DB获取各种数据
                String token = platDB.getToken();
                String userGender = platDB.getUserGender();
                String userIcon = platDB.getUserIcon();
                String userId = platDB.getUserId();
                String userName = platDB.getUserName();
            }

            // Code 1 is posted for every completed action, not only ACTION_USER_INFOR, so any
            // completion leads to a server login.
            Message m = Message.obtain();
            m.what = 1;
            m.obj = platform;
            getMessageHandler(V10LoginByHaiwaiActivity.this).sendMessage(m);
        }

        @Override
        public void onCancel(Platform platform, int action) {

            Log.i("status:", "onCancel");

            Message m = Message.obtain();
            m.what = 3;
            m.obj = platform;
            getMessageHandler(V10LoginByHaiwaiActivity.this).sendMessage(m);
        }
    };

    /**
     * Static entry point to the private authorizeAndShowUser, used from the anonymous
     * installed-client callbacks.
     */
    public static void startPlatformAuth(V10LoginByHaiwaiActivity activity, Platform targetPlatform) {
        activity.authorizeAndShowUser(targetPlatform);
    }

    private void loginWithFacebook() {

        // Registering the shared listener routes this platform's results into handler.
        final Platform platform = ShareSDK.getPlatform(Facebook.NAME);
        platform.setPlatformActionListener(platformActionListener);
        platform.SSOSetting(false);
        //获取客户端是否安装的状态,如果没有安装返回false,如果安装了返回true
        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            public void onCallback(Boolean valid) {
                if (valid) {
                    startPlatformAuth(V10LoginByHaiwaiActivity.this, platform);

                } else {

                    Toast.makeText(getContext(V10LoginByHaiwaiActivity.this), platform.getName() +
                            getString(R.string.app_not_install), Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void loginWithLine() {

        // Same flow as loginWithFacebook but for Line: register the listener, check for the
        // client, then authorize or show a toast.
        final Platform platform = ShareSDK.getPlatform(Line.NAME);
        platform.setPlatformActionListener(platformActionListener);
        platform.SSOSetting(false);
        //获取客户端是否安装的状态,如果没有安装返回false,如果安装了返回true
        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            public void onCallback(Boolean valid) {
                if (valid) {
                    startPlatformAuth(V10LoginByHaiwaiActivity.this, platform);

                } else {

                    Toast.makeText(getContext(V10LoginByHaiwaiActivity.this),
                            platform.getName() + getString(R.string.app_not_install),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Static wrappers used by the button listeners to reach the private login methods.
     */
    public static void triggerLineLogin(V10LoginByHaiwaiActivity loginThirdActivity) {
        loginThirdActivity.loginWithLine();
    }

    public static void triggerFacebookLogin(V10LoginByHaiwaiActivity loginThirdActivity) {
        loginThirdActivity.loginWithFacebook();
    }

    public void loginWithSocialPlatform(Platform platform) {
        // Cleared here so an earlier WeChat tap does not keep the WeChat button blocked after a
        // social login starts.
        isWxLoginRequested = false;
        showDialg();
        Map<String, String> params = new HashMap<String, String>();
        // The platform's user id is the identifier the server uses to find the linked account.
        String identifier = platform.getDb().getUserId();
        String androidId = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        params.put("__appId", "YOUR_APP_ID");
        params.put("__appVersion", getString(R.string.app_version_name));
        params.put("__deviceId", androidId);
        params.put("__deviceName", Build.PRODUCT);
        params.put("__loginPlat", "Android");
        params.put("identifier", identifier);

        // Chosen by platform name. A platform other than Facebook or Line leaves the URL empty.
        String url = "";
        if (Facebook.NAME.equals(platform.getName())) {
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/login/v9/facebook");
            // The exported profile is kept in AppConfig and cleared only on the "index" outcome,
            // so it is still present when the flow goes on to phone binding.
            AppConfig.facebookUserInfo = platform.getDb().exportData();
        } else if (Line.NAME.equals(platform.getName())) {
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/login/v9/line");
            AppConfig.lineUserInfo = platform.getDb().exportData();
        }

        Log.i(tag, url);

        new AuthRequest(context, Request.Method.POST, url, "login_facebook_line", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();

                // The dialog is dismissed only when it exists and is showing. No toast is shown on
                // a network error here.
                if (getLoadingDialog(V10LoginByHaiwaiActivity.this) != null && getLoadingDialog(V10LoginByHaiwaiActivity.this).isShowing()) {

                    getLoadingDialog(V10LoginByHaiwaiActivity.this).dismiss();
                }

            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", result);
                // The dialog is dismissed before parsing, so it also closes when parsing later
                // throws.
                if (getLoadingDialog(V10LoginByHaiwaiActivity.this) != null && getLoadingDialog(V10LoginByHaiwaiActivity.this).isShowing()) {

                    getLoadingDialog(V10LoginByHaiwaiActivity.this).dismiss();
                }
                try {
                    JSONObject dataJson = new JSONObject(result);

                    // A code of 0 means the server accepted the identifier. data.goto then decides
                    // the next step: "index" logs in, "bindphone" asks for a phone number, and any
                    // other value shows the server message.
                    if (dataJson.getInt("code") == 0) {
                        ObjectMapper om = new ObjectMapper();
                        // Without this setting, any field in the user JSON that Member lacks would
                        // make readValue throw and skip the login.
                        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        JSONObject j = dataJson.getJSONObject("data");

                        String jump = j.getString("goto");
                        if ("index".equals(jump)) {
                            AppConfig.facebookUserInfo = null;
                            AppConfig.lineUserInfo = null;
                            JSONObject juser = j.getJSONObject("user");
                            member = om.readValue(juser.toString(), Member.class);
                            CrashApplication.getInstance().setCurrentUser(member);
                            // The raw user JSON is stored as well as the parsed Member, so it can
                            // be read back later without a new request.
                            CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", juser.toString());

                            String androidId = Secure.getString(V10LoginByHaiwaiActivity.this.getContentResolver(), Secure.ANDROID_ID);
                            // The stored member always ends up carrying this device's ANDROID_ID.
                            // It is set only when the two differ.
                            if (!androidId.equals(member.getAndroidDeviceId())) {
                                member.setAndroidDeviceId(androidId);
                            }
                            jump();
                        } else if ("bindphone".equals(jump)) {
                            // The token is blanked before the phone-binding screen opens. The
                            // extra type is 3 for Facebook and 4 for Line, so that screen knows
                            // which account to bind.
                            CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                            Intent intent = new Intent(getContext(V10LoginByHaiwaiActivity.this), V9RegisterPhoneActivity.class);

                            if (Facebook.NAME.equals(platform.getName())) {
                                intent.putExtra("type", 3);
                            } else if (Line.NAME.equals(platform.getName())) {
                                intent.putExtra("type", 4);
                            }
                            startActivity(intent);
                        } else {
                            Toast.makeText(getContext(V10LoginByHaiwaiActivity.this), dataJson.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // On a non-zero code the token is blanked as well, and the server's
                        // message is shown.
                        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");

                        Toast.makeText(getContext(V10LoginByHaiwaiActivity.this), dataJson.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                    // JSON or mapping errors are only logged; the dialog was already dismissed
                    // above.
                    e.printStackTrace();
                }
            }
        };
    }

    private void callNumber(String phone) {
        Method method1 = null;
        try {
            method1 = TelephonyManager.class.getDeclaredMethod("getITelephony");
            method1.setAccessible(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        TelephonyManager telephonyService = null;
        try {
            telephonyService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            Object iTelephony = method1.invoke(telephonyService);
            Method dialPhone = iTelephony.getClass().getDeclaredMethod("dial", String.class);
            dialPhone.invoke(iTelephony, phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 账号密码登录
     */
    private void loginByAccount() {
        // 统计登陆次数
        Map<String, Object> countly = new HashMap<String, Object>();
        countly.put("appVersion", "Android" + CrashApplication.version);
        countly.put("appPlat", "Android");
        countly.put("countLySource", "account");
        Countly.sharedInstance().events().recordEvent("LOGIN", countly, 1);
        // 统计登陆次数

        showDialg();

        isLoggingIn = true;
        String androidId = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
        Map<String, String> params = new HashMap<String, String>();

        params.put("__appId", "YOUR_APP_ID");
        params.put("__appVersion", getString(R.string.app_version_name));
        params.put("__deviceId", androidId);
        params.put("__deviceName", Build.PRODUCT);
        params.put("__loginPlat", "Android");
        params.put("username", accountEdit.getText().toString().trim());
        params.put("encryptedPassword", Md5Utils.md5(passwordEdit.getText().toString().trim()));

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/login/v9/account");

        new AuthRequest(context, Request.Method.POST, url, "login_account", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                AppConfig.flagH = false;
                isLoggingIn = false;
                if (getLoadingDialog(V10LoginByHaiwaiActivity.this) != null && getLoadingDialog(V10LoginByHaiwaiActivity.this).isShowing()) {
                    getLoadingDialog(V10LoginByHaiwaiActivity.this).dismiss();
                }

                ToastUtil.showCenterToast(getContext(V10LoginByHaiwaiActivity.this), getString(R.string.timeout_msg));
            }

            @Override
            public void onSuccess(String result) {

                Log.i("result=", result);

                JSONObject dataJson;
                try {
                    dataJson = new JSONObject(result);

                    isLoggingIn = false;
                    if (getLoadingDialog(V10LoginByHaiwaiActivity.this) != null && getLoadingDialog(V10LoginByHaiwaiActivity.this).isShowing()) {
                        getLoadingDialog(V10LoginByHaiwaiActivity.this).dismiss();
                    }

                    if (dataJson.getBoolean("success")) {
                        ObjectMapper om = new ObjectMapper();
                        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        JSONObject j = dataJson.getJSONObject("data");

                        JSONObject juser = j.getJSONObject("user");
                        member = om.readValue(juser.toString(), Member.class);
                        CrashApplication.getInstance().setCurrentUser(member);
                        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", j.getJSONObject("user").toString());
                        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                        getTaoken();

                        if (Instance != null) {
                            Instance.finish();
                        }

                        SharedPreferences sharedPreferences = getContext(V10LoginByHaiwaiActivity.this).getSharedPreferences(
                                "login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("isAgree", true);
                        editor.commit();

                        jump();

                    } else {

                        ToastUtil.showCenterToast(getContext(V10LoginByHaiwaiActivity.this), dataJson.getString("message"));
                    }

                } catch (Exception e1) {

                    e1.printStackTrace();

                    if (getLoadingDialog(V10LoginByHaiwaiActivity.this) != null && getLoadingDialog(V10LoginByHaiwaiActivity.this).isShowing()) {
                        getLoadingDialog(V10LoginByHaiwaiActivity.this).dismiss();
                    }

                    AppConfig.flagH = false;
                }

            }
        };

    }

    /**
     * 微信登录
     */
    public void weixinLogin() {
        // Local users table, WeChat identifier and caches are wiped unless type is "login".
        // Clearing sessionValueC also keeps onResume from resubmitting an identifier left over
        // from an earlier attempt.
        UserStore db = new UserStore(context);
        if (type == null) {
            db.deleteAllRows("users");
            db.closeDatabase();
            AppConfig.sessionValueC = null;
            clearCache();
        } else if ("login".equals(type)) {
        } else {
            db.deleteAllRows("users");
            db.closeDatabase();
            AppConfig.sessionValueC = null;
            clearCache();
        }
        // The application is marked logged out and sessionValueB set to "login" before any WeChat
        // request is made.
        CrashApplication.getInstance().setLogin(false);
        AppConfig.sessionValueB = "login";
        // Without a network connection only a toast is shown and nothing is sent.
        if (NetworkUtils.isNetworkAvailable(context)) {// 判断是否有网连接
            // The app is registered with the WeChat SDK on every tap, before the install check,
            // because sendReq needs the registration.
            wxApi.registerApp("YOUR_WX_APP_ID");
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(context, getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
                return;
            }
            // Repeated taps before the next onResume are ignored, so only one auth request and one
            // Countly LOGIN event go out per attempt.
            if (!isWxLoginRequested) {

                // 统计登陆次数
                Map<String, Object> countly = new HashMap<String, Object>();
                countly.put("appVersion", "Android" + CrashApplication.version);
                countly.put("appPlat", "Android");
                countly.put("countLySource", "wxchat");
                Countly.sharedInstance().events().recordEvent("LOGIN", countly, 1);
                // 统计登陆次数

                isWxLoginRequested = true;
                SendAuth.Req req = new SendAuth.Req();
                // The snsapi_userinfo scope asks WeChat for the user's profile authorization. This
                // method does not handle the reply.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo";
                wxApi.sendReq(req);
            }
        } else {
            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int setContentLayout() {
        return R.layout.v10_login_haiwai;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context and type must be set before initView and bindEvents, because initView reads type
        // to decide whether the back button shows.
        context = this;
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        type = getIntent().getStringExtra("type");
        Instance = this;
        // Created here because clearCache, reached from weixinLogin, calls cacheManager.clear().
        cacheManager = new CacheManager(context);
        initView();
        bindEvents();

        String token = getSharedPreferences("login_token", MODE_PRIVATE).getString(
                "token", "");
        // A token is fetched only when the stored one is missing, empty or whitespace; an existing
        // token is kept as it is.
        if (!(StringUtils.isNotBlank(token))) {
            getTaoken();
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("login", MODE_PRIVATE);
        // getSharedPreferences does not return null, so isAgree always comes from the stored flag,
        // defaulting to false.
        if (sharedPreferences != null) {
            isAgree = sharedPreferences.getBoolean("isAgree", false);
        }
        Log.i("isAgree", String.valueOf(isAgree));

        initSystemBar();
    }

    private void bindEvents() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Phone login replaces this screen by finishing it. The email registration and email login
        // buttons below keep it on the back stack.
        phoneLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(V10LoginByHaiwaiActivity.this), V10LoginByPhoneActivity.class);
                startActivity(intent);
                finish();
            }
        });

        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(V10LoginByHaiwaiActivity.this), V10RegEmailActivity.class);

                startActivity(intent);

            }
        });


        emailLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(V10LoginByHaiwaiActivity.this), V10LoginByEmailActivity.class);

                startActivity(intent);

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
                triggerFacebookLogin(V10LoginByHaiwaiActivity.this);
            }
        });

        lineLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerLineLogin(V10LoginByHaiwaiActivity.this);
            }
        });
    }

    /**
     * 初始化view控件
     */
    private void initView() {
        // Views must be looked up before bindEvents attaches listeners to them, otherwise those
        // calls hit null fields.
        backButton = (TextView) findViewById(R.id.back_btn);

        phoneLoginButton = (TextView) findViewById(R.id.login_phone_btn);

        accountEdit = (EditText) findViewById(R.id.account_edit);
        deleteImage = (ImageView) findViewById(R.id.delete);

        passwordEdit = (EditText) findViewById(R.id.password_edit);

        showPasswordImage = (ImageView) findViewById(R.id.isshow);

        emailLoginLayout = (RelativeLayout) findViewById(R.id.relativeLayout_login);

        registerLayout = (RelativeLayout) findViewById(R.id.relativeLayout_reg);

        wxLoginButton = (TextView) findViewById(R.id.login_wx_btn);

        facebookLoginButton = (TextView) findViewById(R.id.login_facebook_btn);
        lineLoginButton = (TextView) findViewById(R.id.login_line_btn);

        forgetPasswordText = (TextView) findViewById(R.id.forget_password);
        // Only type "login" hides the back button; null and every other value show it.
        if (type == null) {
            backButton.setVisibility(View.VISIBLE);
        } else if ("login".equals(type)) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        ruleText = (TextView) findViewById(R.id.rule);

        // The installed-client checks answer asynchronously, so the Facebook and Line buttons may
        // first appear and then disappear once the SDK reports the client missing.
        ShareSDK.getPlatform(Facebook.NAME).isClientValid(new ShareSDKCallback<Boolean>() {
            public void onCallback(Boolean valid) {
                if (!valid) {
                    getFacebookLoginButton(V10LoginByHaiwaiActivity.this).setVisibility(View.GONE);
                }
            }
        });

        ShareSDK.getPlatform(Line.NAME).isClientValid(new ShareSDKCallback<Boolean>() {
            public void onCallback(Boolean valid) {
                if (!valid) {
                    getLineLoginButton(V10LoginByHaiwaiActivity.this).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the WeChat app, and re-enables
        // weixinLogin's request guard.
        isWxLoginRequested = false;
        Log.i("unionid", "" + AppConfig.sessionValueC);
        // While sessionValueC stays set, each resume posts it to the WeChat login endpoint again.
        // It is cleared by weixinLogin (unless type is "login") or by the back key.
        if (AppConfig.sessionValueC != null) {
            showDialg();
            String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/login/v9/weixin");
            Log.i(tag, url);
            Map<String, String> params = new HashMap<String, String>();
            String androidId = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
            params.put("__appId", "YOUR_APP_ID");
            params.put("__appVersion", getString(R.string.app_version_name));
            params.put("__deviceId", androidId);
            params.put("__deviceName", Build.PRODUCT);
            params.put("__loginPlat", "Android");
            params.put("identifier", AppConfig.sessionValueC + "");

            new AuthRequest(context, Request.Method.POST, url, "login_wx", params, "", false) {
                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                    // On a network error a fresh access token is requested before the dialog
                    // closes.
                    getTaoken();
                    if (getLoadingDialog(V10LoginByHaiwaiActivity.this) != null && getLoadingDialog(V10LoginByHaiwaiActivity.this).isShowing()) {

                        getLoadingDialog(V10LoginByHaiwaiActivity.this).dismiss();
                    }

                }

                @Override
                public void onSuccess(String result) {
                    Log.i("TAG", result);
                    JSONObject dataJson;
                    try {
                        dataJson = new JSONObject(result);
                        // code 0 with data: a missing goto means a direct login through jumpWx.
                        // "bindphone" opens phone binding with the WeChat identifier. "index" logs
                        // in through jump. Any other goto value only closes the dialog.
                        if (dataJson.getInt("code") == 0) {
                            if (getLoadingDialog(V10LoginByHaiwaiActivity.this) != null && getLoadingDialog(V10LoginByHaiwaiActivity.this).isShowing()) {

                                getLoadingDialog(V10LoginByHaiwaiActivity.this).dismiss();
                            }
                            ObjectMapper om = new ObjectMapper();
                            om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                            if (dataJson.getJSONObject("data") != null) {

                                // sessionValueD is cleared as soon as the server returns data,
                                // whichever branch follows.
                                AppConfig.sessionValueD = null;

                                JSONObject j = dataJson.getJSONObject("data");

                                if (!j.has("goto")) {
                                    JSONObject juser = j.getJSONObject("user");
                                    member = om.readValue(juser.toString(), Member.class);
                                    CrashApplication.getInstance().setCurrentUser(member);
                                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", juser.toString());
                                    CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                                    String androidId = Secure.getString(V10LoginByHaiwaiActivity.this.getContentResolver(), Secure.ANDROID_ID);
                                    // Unlike the social login, the device id is overwritten here
                                    // without comparing it first.
                                    member.setAndroidDeviceId(androidId);

                                    jumpWx();
                                    return;
                                }

                                String jump = j.getString("goto");

                                if (jump.equals("bindphone")) {

                                    // from=3 and the unionid extra tell the phone-check screen
                                    // that the binding comes from WeChat. This activity stays open
                                    // underneath.
                                    Intent intent = new Intent(getContext(V10LoginByHaiwaiActivity.this), V9RegwxPhoneCheckActivity.class);

                                    intent.putExtra("member", member);
                                    intent.putExtra("from", 3);
                                    intent.putExtra("title", "手机绑定");
                                    intent.putExtra("unionid", AppConfig.sessionValueC);
                                    startActivity(intent);

                                    Toast.makeText(getContext(V10LoginByHaiwaiActivity.this), dataJson.getString("message"), Toast.LENGTH_SHORT).show();
                                    return;

                                } else if (jump.equals("index")) {

                                    // Same storage steps as the direct path, but jump goes
                                    // straight to the main screen without checking mobile
                                    // validation.
                                    JSONObject juser = j.getJSONObject("user");
                                    member = om.readValue(juser.toString(), Member.class);
                                    CrashApplication.getInstance().setCurrentUser(member);
                                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", juser.toString());
                                    CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                                    jump();
                                }
                            } else {
                                CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                                Toast.makeText(getContext(V10LoginByHaiwaiActivity.this), dataJson.getString("message"), Toast.LENGTH_SHORT).show();

                                if (getLoadingDialog(V10LoginByHaiwaiActivity.this) != null && getLoadingDialog(V10LoginByHaiwaiActivity.this).isShowing()) {
                                    getLoadingDialog(V10LoginByHaiwaiActivity.this).dismiss();
                                }
                            }

                        } else {
                            CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                            Toast.makeText(getContext(V10LoginByHaiwaiActivity.this), dataJson.getString("message"), Toast.LENGTH_SHORT).show();

                            if (getLoadingDialog(V10LoginByHaiwaiActivity.this) != null && getLoadingDialog(V10LoginByHaiwaiActivity.this).isShowing()) {
                                getLoadingDialog(V10LoginByHaiwaiActivity.this).dismiss();
                            }
                        }
                    } catch (Exception e) {

                        e.printStackTrace();

                        if (getLoadingDialog(V10LoginByHaiwaiActivity.this) != null && getLoadingDialog(V10LoginByHaiwaiActivity.this).isShowing()) {

                            getLoadingDialog(V10LoginByHaiwaiActivity.this).dismiss();
                        }
                    }
                }
            };
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's onStart here is paired with onStop below so the analytics session follows the
        // activity's visible lifetime.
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
        // Compared by identity so that only this instance's own reference is removed.
        if (Instance == this) {
            Instance = null;
        }
        // The shared dialog is dismissed so that it is not left attached to a destroyed activity's
        // window.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public void clearCache() {
        // Clears in-memory cache, deletes files in two image directories, blanks the stored user
        // properties and clears many preference files. Because "jpush" is cleared, setJPushAlias
        // registers an alias again at the next login.
        cacheManager.clear();
        if (new File("/sdcard/appdata/qrcode/").exists()) {
            clearDirectory(new File("/sdcard/appdata/qrcode/"));
        }
        if (new File("/sdcard/appdata/images/").exists()) {
            clearDirectory(new File("/sdcard/appdata/images/"));
        }
        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", "");
        CrashApplication.getInstance().setProperty("LOCAL_USER_INFO", "");
        CrashApplication.getInstance().setProperty("/sdcard/mima96/qrcode/", "");
        // userInfo_is_updated is set to "true" rather than blanked like the other properties.
        CrashApplication.getInstance().setProperty("userInfo_is_updated", "true");
        CrashApplication.getInstance().setProperty("Countreport_bean", "");
        CrashApplication.getInstance().setProperty("LOCAL_QUESTION", "");
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        context.getSharedPreferences(
                "knowmimaku", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(
                "AD_SPLASH", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(
                "Warntobuy", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(
                "collectionDeviceInfoVersion", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(
                "wxAccessToken", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(
                "wxUserInfo", Context.MODE_PRIVATE).edit().clear().commit();

        context.getSharedPreferences(
                "jpush", Context.MODE_PRIVATE).edit().clear().commit();

        context.getSharedPreferences(
                "countreport", Context.MODE_PRIVATE).edit().clear().commit();

        context.getSharedPreferences(
                "progress", Context.MODE_PRIVATE).edit().clear().commit();

        context.getSharedPreferences(
                "ZIXUN", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(
                "QRCode", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(
                "guide", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("question_check", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("guide_new_friend", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("red_check", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE).edit().clear().commit();

    }

    /**
     * 清除目录下的所有文件
     */
    private static void clearDirectory(File dir) {
        // Deletes only the direct children of dir. java.io.File.delete fails on a non-empty
        // subdirectory, and each result is ignored.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            if (dir.listFiles() != null) {
                File[] files = dir.listFiles();
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    public void jump() {
        // The guide flag is keyed by version code, so version 42 writes "isGuided42" and the guide
        // would show again for a new version code. The flag is only written when not already true.
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        int v = getResources().getInteger(
                R.integer.app_version_code);

        SharedPreferences sp = getSharedPreferences("guideRecords",
                Context.MODE_PRIVATE);
        if (!sp.getBoolean("isGuided" + v, false)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isGuided" + v, true);
            editor.commit(); // 提交
        }

        // Requires member to be set; it is passed to LoginMemberUtil before the main screen opens
        // and this activity finishes.
        onMemberLoggedIn(member);
        startActivity(new Intent(context, MainActivityV9.class));
        finish();

    }

    /**
     * Same bookkeeping as jump, but only a member whose mobile number is validated goes to the
     * main screen. Otherwise the phone-check screen opens and this activity stays alive.
     */
    public void jumpWx() {
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        int v = getResources().getInteger(
                R.integer.app_version_code);

        SharedPreferences sp = getSharedPreferences("guideRecords",
                Context.MODE_PRIVATE);
        if (!sp.getBoolean("isGuided" + v, false)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isGuided" + v, true);
            editor.commit(); // 提交
        }

        onMemberLoggedIn(member);

        // getIsMobileValidation decides the branch; the returned value is unboxed here for the
        // test.
        if (member.getIsMobileValidation()) {

            startActivity(new Intent(context, MainActivityV9.class));
            finish();
            return;

        } else {

            // Same extras as the "bindphone" branch in onResume, so the phone-check screen cannot
            // tell which of the two paths opened it.
            Intent intent = new Intent(V10LoginByHaiwaiActivity.this, V9RegwxPhoneCheckActivity.class);
            intent.putExtra("member", member);
            intent.putExtra("from", 3);
            intent.putExtra("title", "手机绑定");
            intent.putExtra("unionid", AppConfig.sessionValueC);
            startActivity(intent);
        }
    }

    /**
     * 用户登录后的一些处理(注册极光推送, 保存用户信息)
     */
    private void onMemberLoggedIn(Member member) {
        //注册极光推送
        setJPushAlias();
        // The alias is set before the member is saved; both use the application's current user,
        // which the success paths store before calling jump or jumpWx.
        LoginMemberUtil.saveLoginMember(context, member);

    }

    /**
     * 注册极光推送
     */
    public void setJPushAlias() {
        jpushPreferences = context.getSharedPreferences("jpush",
                Context.MODE_PRIVATE);
        Log.i(tag, "thread running!");

        // The alias is the current uid as text, so uid 1234 gives "1234".
        String alias = String.valueOf(CrashApplication.getInstance().getUid());

        Log.i(tag, "alias:" + alias);

        String clock = jpushPreferences.getString("alias", null);

        // An alias is set only for a non-zero uid and only when none is stored yet. Once "1234" is
        // stored, later logins skip this until clearCache wipes the jpush preferences.
        if ("0".equals(alias) == false && clock == null) {
            // The uid is also passed as JPush's sequence argument.
            JPushInterface.setAlias(getApplicationContext(), CrashApplication.getInstance().getUid(), alias);

            SharedPreferences.Editor editor = jpushPreferences.edit();
            editor.putString("alias", alias);
            editor.commit(); // 提交
        }
    }

    /**
     * 注册IM用户
     */
    private void registerImUser(Member member) {
        String url = UrlBuilder.buildSignedUrl(
                "http://www.app.example/api/v5/jim/user/add", false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", String.valueOf(member.getId()));
        params.put("username", username);
        params.put("nickname", member.getName());
        params.put("password", password);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }, params);
        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * 显示进度对话框
     */
    public void showDialg() {

        // No dialog is shown for a finishing activity, whose window may already be going away.
        if (isFinishing() == false) {

            // One dialog is created and then reused, so every flow dismisses the same instance
            // through getLoadingDialog.
            if (progressDialog == null) {

                progressDialog = new ProgressDialog(this);
            }
            // Touching outside does not close the dialog; only the response callbacks and
            // onDestroy dismiss it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.login_loading));
            progressDialog.show();
        }
    }

    /**
     * Shared loading dialog for all login requests; null until showDialg first runs.
     */
    public ProgressDialog progressDialog;

    /**
     * Static accessors that read or write fields of the given instance, used by the anonymous
     * callbacks and listeners in this class.
     */
    public static ProgressDialog getLoadingDialog(V10LoginByHaiwaiActivity contextActivity) {
        return contextActivity.progressDialog;
    }

    public static Member getMember(V10LoginByHaiwaiActivity contextActivity) {
        return contextActivity.member;
    }

    public static Handler getMessageHandler(V10LoginByHaiwaiActivity contextActivity) {
        return contextActivity.handler;
    }

    public static TextView getFacebookLoginButton(V10LoginByHaiwaiActivity contextActivity) {
        return contextActivity.facebookLoginButton;
    }

    public static TextView getLineLoginButton(V10LoginByHaiwaiActivity contextActivity) {
        return contextActivity.lineLoginButton;
    }

    public static Context getContext(V10LoginByHaiwaiActivity contextActivity) {
        return contextActivity.context;
    }

    public static void setRequesting(V10LoginByHaiwaiActivity contextActivity, boolean b) {
        contextActivity.isLoggingIn = b;
    }

    public static void setMember(V10LoginByHaiwaiActivity contextActivity, Member mem) {
        contextActivity.member = mem;
    }

    public void toPrivacyUrl() {
        // Opens the in-app web view on the privacy URL from string resources, with flag "rule".
        Intent privacyIntent = new Intent(context, V9TravelWebViewActivity.class);
        privacyIntent.putExtra("title", getString(R.string.privacy_rule_title));
        privacyIntent.putExtra("url", getString(R.string.privacy_url));
        privacyIntent.putExtra("flag", "rule");
        startActivity(privacyIntent);
    }

    public void getTaoken() {
        // LOCAL_TOKEN is blanked first. The new token is kept in AppConfig and the login_token
        // preferences only when the server answers code 0.
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        String url = UrlBuilder.appendSignedParamsEncoded("https://api.service.example/auth/tokens");
        Log.i("json=", url);
        Request<JSONObject> request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // the response carries the tokens, so only its status is logged
                        Log.i("json=", "code=" + response.optInt("code"));

                        try {

                            if (response.getInt("code") == 0) {

                                SharedPreferences mSharedPreferences = getSharedPreferences(
                                        "login_token", Context.MODE_PRIVATE);

                                // Preferences store times as yyyy-MM-dd HH:mm:ss, while
                                // AppConfig.tokenTime and lastTime hold Date.toString text.
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                JSONObject jData = response.getJSONObject("data");
                                String token = jData.getString("token");
                                int log_hours = jData.getInt("expires_in");
                                String refresh_token = jData.getString("refresh_token");
                                Calendar ca = Calendar.getInstance();
                                Calendar curca = Calendar.getInstance();
                                // expires_in is read as seconds and turned into whole minutes.
                                // With 86400, last_time is now plus 1440 minutes and token_time
                                // now plus (86400 − 10800) / 60 = 1260 minutes. Integer division
                                // drops leftover seconds.
                                ca.add(Calendar.MINUTE, log_hours / 60);
                                // refresh three hours before the token expires
                                curca.add(Calendar.MINUTE, (log_hours - 3 * 3600) / 60);
                                AppConfig.accessToken = token;
                                AppConfig.refreshToken = refresh_token;
                                AppConfig.tokenTime = curca.getTime() + "";
                                AppConfig.lastTime = ca.getTime() + "";
                                Log.i("date=", df.format(curca.getTime()));

                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putString("token", token);
                                editor.putString("refresh_token", refresh_token);
                                editor.putString("token_time",
                                        df.format(curca.getTime()) + "");
                                editor.putString("last_time",
                                        df.format(ca.getTime()) + "");
                                editor.commit();

                            } else {
                                // A non-zero code wipes both the in-memory tokens and the whole
                                // login_token file, so onCreate will request a token again next
                                // time.
                                AppConfig.accessToken = "";
                                AppConfig.refreshToken = "";
                                AppConfig.tokenTime = "";
                                AppConfig.lastTime = "";
                                SharedPreferences mSharedPreferences = getContext(V10LoginByHaiwaiActivity.this).getSharedPreferences("login_token",
                                        Context.MODE_PRIVATE);
                                mSharedPreferences.edit().clear().commit();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged and the stored token is left as it is.
                error.printStackTrace();
            }
        });
        // 60-second timeout with one retry and a backoff multiplier of 1.0, so the retry also
        // waits 60 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0F));
        CrashApplication.getHttpQueue().add(request);
    }

    @Override
    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, false);
    }

    @Override
    public void onDestroyActivity() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held back key repeats with a non-zero repeat count, so only the first press is handled
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // With a pending WeChat identifier, the first back press only drops it and
            // sessionValueD and keeps the screen; otherwise the activity finishes.
            if (AppConfig.sessionValueC != null) {
                AppConfig.sessionValueC = null;
                AppConfig.sessionValueD = null;
            }else{
            	finish();
            }
            // If a user with a positive id is still stored, the users table is wiped and the whole
            // app exits, whichever branch ran above.
            if(CrashApplication.getInstance().getCurrentUser()!=null&&CrashApplication.getInstance().getCurrentUser().getId().intValue()>0){
	            UserStore db = new UserStore(context);
	            db.deleteAllRows("users");
	            db.closeDatabase();
	        	ActivityStack.getInstance().exitApp(context);
            }
            // Returning true consumes the key, so the default back handling never runs on top of
            // this.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
