/*
 * Builds the one-key phone login page and the Facebook, Line and WeChat logins it offers.
 * initAuthUi registers the SDK click handler, a custom layout whose buttons start each login, and
 * the page style. It must run before loginWithWeChat, which uses the WeChat API object it creates.
 * Facebook and Line results reach shareListener, which forwards them through handler. On success,
 * submitThirdPartyLogin posts the platform user id to the server. The reply either completes login
 * through onLoginSuccess or opens phone registration, with member, loadingDialog and
 * wechatLoginPending as shared state.
 */
package app.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.AuthRequest;
import app.util.LoginMemberUtil;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import ly.count.android.sdk.Countly;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.login.V10LoginByPhoneActivity;
import net.syrivik.mima96.activity.login.V9RegisterPhoneActivity;
import net.syrivik.mima96.domain.Member;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppConfig;

public class ThirdPartyAuthPage extends BaseAuthPage {

    /**
     * Created lazily by showLoadingDialog and reused after that. Both request callbacks dismiss it
     * when it is not null.
     */
    public ProgressDialog loadingDialog = null;

    /**
     * Filled from the server's user JSON in submitThirdPartyLogin and read by onLoginSuccess. It
     * stays null until a reply reaches the index branch.
     */
    public Member member = null;
    /**
     * Created in initAuthUi and dereferenced by loginWithWeChat, so initAuthUi must have run
     * first.
     */
    public IWXAPI wxApi = null;

    public final String TAG = "CustomXmlConfig";


    // 微信登陆防重复提交
    public boolean wechatLoginPending = false;

    public ThirdPartyAuthPage(Activity activity, PhoneNumberAuthHelper authHelper) {
        super(activity, authHelper);
    }

    @Override
    public void initAuthUi() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");

        Log.i("currentCarrierName", authHelper.getCurrentCarrierName());

        // Handles codes from the SDK's own controls. The default back, the top-left back and the
        // hardware back (700000, 700010, 700011) each close the login page and finish the host
        // activity. 700002 shows a toast when the privacy box is unchecked. The other codes only
        // log.
        authHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonObj) {

                // An empty jsonObj leaves jsonObject null. Malformed JSON yields an empty object,
                // so the opt lookups return their defaults, for example false for isChecked.
                JSONObject jsonObject = null;
                try {
                    if (!TextUtils.isEmpty(jsonObj)) {
                        jsonObject = new JSONObject(jsonObj);
                    }
                } catch (JSONException e) {
                    jsonObject = new JSONObject();
                }
                switch (code) {
                    // 点击授权页默认返回按钮
                    case "700000":
                        Log.e(TAG, "点击了授权页默认返回按钮");
                        authHelper.quitLoginPage();
                        activity.finish();
                        break;
                    // 点击授权页默认切换其他登录方式
                    case "700001":
                        Log.e(TAG, "点击了授权页默认切换其他登录方式");
                        break;
                    // checkbox状态变化
                    case "700003":
                        Log.e(TAG, "checkbox状态变为" + jsonObject.optBoolean("isChecked"));
                        break;
                    // 点击协议
                    case "700004":
                        Log.e(TAG, "点击协议，name: " + jsonObject.optString("name") + ", url: " + jsonObject.optString("url"));
                        break;
                    // 点击一键登录按钮，未勾选协议时提示
                    case "700002":
                        // A missing isChecked counts as false, so it also triggers the toast.
                        if (!jsonObject.optBoolean("isChecked")) {
                            // The outer context is named explicitly because the onClick parameter
                            // called context shadows the field.
                            Toast.makeText(ThirdPartyAuthPage.this.context, R.string.login_toast_agree_privacy, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // 左上角返回按钮
                    case "700010":
                        Log.e(TAG, "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制");
                        authHelper.quitLoginPage();
                        activity.finish();
                        break;
                    // 物理返回键
                    case "700011":
                        Log.e(TAG, "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制");
                        authHelper.quitLoginPage();
                        activity.finish();
                        break;
                    default:
                        break;
                }

            }
        });
        // Clears every earlier custom view and XML registration, both normal and privacy, before
        // the layout below is added.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        authHelper.removePrivacyAuthRegisterViewConfig();
        authHelper.removePrivacyRegisterXmlConfig();

        // The page uses sensor-driven portrait by default. On API 26 exactly, it instead follows
        // the activity's requested orientation through BEHIND.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }

        // The delegate wires the custom layout's buttons once its view exists, finding them
        // through the delegate's own findViewById.
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.v10_login_phone_auto, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // This back button only closes the login page; unlike the SDK back
                                // codes above, it does not finish the activity.
                                authHelper.quitLoginPage();
                            }
                        });

                        findViewById(R.id.tv_switch).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens phone-number login for a result with request code 1002,
                                // then closes the one-key page. The result arrives in the host
                                // activity's onActivityResult.
                                Intent intent = new Intent(activity, V10LoginByPhoneActivity.class);
                                activity.startActivityForResult(intent, 1002);
                                authHelper.quitLoginPage();
                            }
                        });

                        // The casts require these three layout ids to be TextViews.
                        TextView btnWx = (TextView) findViewById(R.id.login_wx_btn);
                        TextView btnFacebook = (TextView) findViewById(R.id.login_facebook_btn);
                        TextView btnLine = (TextView) findViewById(R.id.login_line_btn);

                        btnFacebook.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loginWithFacebook();
                            }
                        });

                        btnLine.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loginWithLine();
                            }
                        });

                        // The Facebook and Line buttons start visible and are hidden once
                        // ShareSDK's client check reports them not valid. The WeChat button is not
                        // hidden here.
                        Platform platform=ShareSDK.getPlatform(Facebook.NAME);

                        platform.isClientValid(new ShareSDKCallback<Boolean>() {
                            @Override
                            public void onCallback(Boolean isValid) {
                                if(!isValid){
                                    (btnFacebook ).setVisibility(View.GONE);
                                }
                            }
                        });

                        platform=ShareSDK.getPlatform(Line.NAME);
                        platform.isClientValid(new ShareSDKCallback<Boolean>() {
                            @Override
                            public void onCallback(Boolean isValid) {
                                if(!isValid){
                                    (btnLine ).setVisibility(View.GONE);
                                }
                            }
                        });


                        btnWx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loginWithWeChat();
                            }
                        });
                    }
                })
                .build());

        // Styles the page and its privacy alert; the privacy box starts unchecked and hidden. The
        // alert is three quarters of screenWidth by half of screenHeight, the dp fields set by
        // updateScreenSize. For example, 360 by 640 gives 270 by 320, and both are 0 if that
        // method never ran. Fonts are loaded from assets at this point, so a missing font file
        // fails here.
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                                       .setAppPrivacyOne(context.getString(R.string.login_privacy_rule), context.
                                                             getString(R.string.privacy_url))
                                                     .setAppPrivacyColor(Color.GRAY, Color.parseColor("#002E00"))
                                                                   .setNavHidden(true)//不显示导航栏
                                       .setLogoHidden(true)
                                       .setSloganHidden(false)
                                       .setPrivacyAlertTitleTypeface(loadTypeface(context, "globalFont.ttf"))
                                       .setPrivacyAlertBtnTypeface(loadTypeface(context, "testFont.ttf"))
                                       .setPrivacyAlertContentTypeface(loadTypeface(context, "testFont.ttf"))

                                       .setSwitchAccHidden(true)
                                       .setPrivacyState(false)
                                       .setCheckboxHidden(true)
                                       .setLightColor(true)
                                       .setWebViewStatusBarColor(Color.TRANSPARENT)
                                       .setStatusBarColor(Color.TRANSPARENT)
                                       .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                                       .setWebNavTextSizeDp(18)

                                       .setNumberSizeDp(24)

                                       .setNumberTextSpace(0.1f)
                                       .setPrivacyMargin(18)
                                       .setNumberLayoutGravity(Gravity.BOTTOM)
                                       .setNumberColor(Color.BLACK)


                                       .setAuthPageActIn("in_activity", "out_activity")
                                       .setAuthPageActOut("in_activity", "out_activity")
                                       .setVendorPrivacyPrefix("《")
                                       .setVendorPrivacySuffix("》")
                                       .setPageBackgroundPath("page_background_color")
                                       .setLogoImgPath("mytel_app_launcher")
                                       .setLogBtnBackgroundPath("login_btn_bg")
                                       .setScreenOrientation(orientation)
                                       .setPrivacyAlertIsNeedShow(true)
                                       .setPrivacyAlertIsNeedAutoLogin(true)
                                       .setPrivacyAlertMaskIsNeedShow(true)
                                       .setPrivacyAlertAlignment(Gravity.CENTER)
                                       .setPrivacyAlertBackgroundColor(Color.WHITE)
                                       .setPrivacyAlertOneColor(Color.BLUE)
                                       .setPrivacyAlertTwoColor(Color.BLACK)
                                       .setPrivacyAlertThreeColor(Color.GRAY)
                                       .setPrivacyAlertOperatorColor(Color.RED)
                                       .setPrivacyAlertWidth((int) (screenWidth * 3.0f / 4))
                                       .setPrivacyAlertHeight((int) (screenHeight * 1.0f / 2))
                                       .setPrivacyAlertCornerRadiusArray(new int[] {10, 10, 10, 10})
                                       .setPrivacyAlertTitleTextSize(15)
                                       .setPrivacyAlertTitleColor(Color.BLACK)
                                       .setPrivacyAlertContentTextSize(12)
                                       .setPrivacyAlertContentColor(Color.GREEN)
                                       .setPrivacyAlertContentBaseColor(Color.GRAY)
                                       .setPrivacyAlertContentHorizontalMargin(40)
                                       .setPrivacyAlertContentAlignment(Gravity.CENTER)
                                       .setPrivacyAlertContentVerticalMargin(30)
                                       .setPrivacyAlertBtnTextColor(Color.WHITE)
                                       .setPrivacyAlertBtnTextColorPath("privacy_alert_btn_color")
                                       .setPrivacyAlertEntryAnimation("in_activity")
                                       .setWebNavColor(context.getResources().getColor(R.color.white))
                                       .setWebNavTextColor(context
                                                               .getResources()
                                                               .getColor(R.color.v9_default_color))
                                       .setWebNavReturnImgDrawable(context
                                                                       .getResources()
                                                                       .getDrawable(R.mipmap.icon_back))
                                       .setLogBtnText(context.getResources().getString(R.string.login_btn_onekey))

                                       .setSloganOffsetY(215)
                                       .setNumFieldOffsetY(250)
                                       .setLogBtnOffsetY(300)
                                       .create());

    }

    /**
     * Logs the WeChat session values kept in AppConfig; loginWithWeChat sets sessionValueB to
     * "login2".
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("WeixinUserInfo unionid", AppConfig.sessionValueC + "");
        Log.i("WeixinUserInfo isBind", AppConfig.sessionValueB + "");
    }

    /**
     * 授权
     */
    public final void showPlatformUser(Platform platform) {
        if (platform == null) {
            return;
        }

        // An account that is still authorized is removed first, so showUser starts a new
        // authorization rather than reusing it. Its result goes to whatever listener the caller
        // attached, which here is shareListener.
        if (platform.isAuthValid()) {
            // 如果已经授权，则删除之前的授权帐号
            platform.removeAccount(true);
        }
        /** 授权并且获取用户信息 */
        platform.showUser(null);


    }

    /**
     * 第三方登录回调
     */
    public PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onCancel(Platform platform, int action) {
            Log.i("status:", "onCancel");
            // Each callback only posts a message carrying the platform: 1 for complete, 2 for
            // error, 3 for cancel. The toast and the request then run in handler.
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = platform;
            handler.sendMessage(msg);
        }

        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> data) {
            Log.i("status:", "onComplete");
            Log.i("platform:", platform.getName());
            // Prints every returned field to standard output.
            Iterator<Entry<String, Object>> it = data.entrySet().iterator();
            while (it.hasNext()) {
                @SuppressWarnings("rawtypes")
                Entry entry = it.next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                System.out.println(key + "： " + value);
            }

            if (action == Platform.ACTION_USER_INFOR) {
                PlatformDb platDB = platform.getDb(); // 获取数平台数据DB
                // 通过DB获取各种数据
                platDB.getToken();
                platDB.getUserGender();
                platDB.getUserIcon();
                platDB.getUserId();
                platDB.getUserName();
            }
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = platform;
            handler.sendMessage(msg);
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            Log.i("status:", "onError");
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = platform;
            handler.sendMessage(msg);
            t.printStackTrace();
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the page. Code 1
     * starts the server login; codes 2 and 3 only show a toast; any other code does nothing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Platform platform = null;
            switch (msg.what) {
                case 1: {
                    Toast.makeText(context, "授权登陆成功", Toast.LENGTH_SHORT).show();
                    // msg.obj is the Platform posted by shareListener, and its PlatformDb holds
                    // the user id that submitThirdPartyLogin sends.
                    platform = (Platform) msg.obj;

                    PlatformDb platDB = platform.getDb();
                    Log.i("platDB", platDB.toString());
                    submitThirdPartyLogin(platform);
                }
                break;

                case 2: {
                    Toast.makeText(context, "授权登录失败", Toast.LENGTH_SHORT).show();
                }
                break;

                case 3: {
                    Toast.makeText(context, "授权登录取消", Toast.LENGTH_SHORT).show();
                }
                break;

            }

        }
    };

    /**
     * Finishes a login once member is filled in. It clears LOCAL_TOKEN, marks the guide seen for
     * this version, saves the member, then opens the main screen.
     */
    public void onLoginSuccess() {

        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        int versionIdFromGradle = context.getResources().getInteger(R.integer.app_version_code);
        SharedPreferences prefs = context.getSharedPreferences("guideRecords", Context.MODE_PRIVATE);
        // The key includes the build's version code; for example, version 42 gives isGuided42, so
        // each version has its own flag. Once set to true, it is not reset here.
        Boolean isGuided = prefs.getBoolean("isGuided" + versionIdFromGradle, false);

        if (!isGuided) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("isGuided" + versionIdFromGradle, true);
            prefsEditor.commit();
        }

        // Runs before MainActivityV9 starts, so the JPush alias and the saved member are handled
        // before the main screen opens.
        persistMemberAndGoHome(this.member);

        Intent intent = new Intent(context, MainActivityV9.class);

        activity.startActivity(intent);

    }


    /**
     * Sends the ShareSDK user id of a Facebook or Line account to the matching login endpoint. The
     * loading dialog is shown first, and both callbacks dismiss it before doing anything else.
     */
    public void submitThirdPartyLogin(Platform platform) {
        // Clearing the WeChat guard here lets the WeChat button send again after a third-party
        // login reaches this point.
        wechatLoginPending = false;

        showLoadingDialog();

        // 第三方登陆请求
        int method = Request.Method.POST;
        String requestUrl = "";
        Map<String, String> params = new HashMap<String, String>();

        PlatformDb platDB = platform.getDb(); // 获取数平台数据DB
        String identifier = platDB.getUserId();


        // ANDROID_ID goes to the server as __deviceId, and Build.PRODUCT as __deviceName.
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        params.put("__appId", "YOUR_APP_ID");
        params.put("__appVersion", context.getString(R.string.app_version_name));
        params.put("__deviceId", android_id);
        params.put("__deviceName", android.os.Build.PRODUCT);
        params.put("__loginPlat", "Android");
        params.put("identifier", identifier);

        // The platform name picks the endpoint. The exported account data stays in AppConfig until
        // a reply with goto index clears both entries.
        if (Facebook.NAME.equals(platform.getName())) {
            String apiUrl = "https://api.service.example/apiv3/app/uc/member/login/v9/facebook";
            apiUrl = UrlBuilder.appendAppParams(apiUrl);
            requestUrl = apiUrl;

            AppConfig.facebookUserInfo = platform.getDb().exportData();
        } else if (Line.NAME.equals(platform.getName())) {
            String apiUrl = "https://api.service.example/apiv3/app/uc/member/login/v9/line";
            apiUrl = UrlBuilder.appendAppParams(apiUrl);
            requestUrl = apiUrl;

            AppConfig.lineUserInfo = platform.getDb().exportData();

        }
        Log.i(TAG, requestUrl);

        new AuthRequest(context, method, requestUrl, "login_facebook_line", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                if (ThirdPartyAuthPage.this.loadingDialog != null) {
                    ThirdPartyAuthPage.this.loadingDialog.dismiss();
                }
                Toast.makeText(ThirdPartyAuthPage.this.context, "授权登录失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(String jsonStr) {
                Log.i("TAG", jsonStr);
                if (ThirdPartyAuthPage.this.loadingDialog != null) {
                    ThirdPartyAuthPage.this.loadingDialog.dismiss();
                }

                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);

                    // A code of 0 lets data.goto choose the route: index logs in, bindphone opens
                    // phone registration, and anything else shows the server message. A nonzero
                    // code clears LOCAL_TOKEN and shows the message. Missing keys or bad JSON
                    // throw into the catch, which shows the generic failure toast.
                    if (jsonObject.getInt("code") == 0) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        // Unknown fields in the user JSON are ignored, so only Member's properties
                        // are read.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = jsonObject.getJSONObject("data");
                        String gotoString = data.getString("goto");
                        if ("index".equals(gotoString)) {
                            AppConfig.facebookUserInfo = null;
                            AppConfig.lineUserInfo = null;


                            JSONObject userInfos = data.getJSONObject("user");
                            // member must be set here, because onLoginSuccess saves and forwards
                            // it.
                            member = objectMapper.readValue(userInfos.toString(), Member.class);

                            CrashApplication.getInstance().setCurrentUser(member);

                            // 保存用户帐号信息
                            CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userInfos.toString());

                            // The device id is written to member after LOCAL_USER_INFOS was
                            // stored. The saved JSON therefore keeps the server's value, while
                            // member carries this device's id.
                            String android_id = Settings.Secure.getString(ThirdPartyAuthPage.this.context.getContentResolver(),
                                                                                 Settings.Secure.ANDROID_ID);
                            if (!android_id.equals(member.getAndroidDeviceId())) {

                                member.setAndroidDeviceId(android_id);
                            }

                            onLoginSuccess();


                        } else if ("bindphone".equals(gotoString)) {

                            CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                            Intent registerRedirect = new Intent(ThirdPartyAuthPage.this.context, V9RegisterPhoneActivity.class);
                            // Facebook sends type 3 and Line sends type 4. LOCAL_TOKEN was cleared
                            // just before leaving for registration.
                            if (Facebook.NAME.equals(platform.getName())) {
                                registerRedirect.putExtra("type", 3);
                            } else if (Line.NAME.equals(platform.getName())) {
                                registerRedirect.putExtra("type", 4);
                            }
                            activity.startActivity(registerRedirect);

                        } else {
                            Toast.makeText(ThirdPartyAuthPage.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                        Toast.makeText(ThirdPartyAuthPage.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ThirdPartyAuthPage.this.context, "授权登录失败", Toast.LENGTH_SHORT).show();
                }

            }
        };

    }

    /**
     * Attaches shareListener and applies SSOSetting(false) before the client check, so the later
     * showPlatformUser result reaches shareListener. If the check fails, a toast names the
     * platform instead.
     */
    public final void loginWithFacebook() {

        Platform platform = ShareSDK.getPlatform(Facebook.NAME);

        platform.setPlatformActionListener(shareListener);
        platform.SSOSetting(false);

        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean valid) {
                if (valid) {
                    ThirdPartyAuthPage.this.showPlatformUser(platform);

                } else {
                    Toast.makeText(context, platform.getName() + context.getString(R.string.app_not_install), Toast.LENGTH_SHORT)
                         .show();
                }
            }
        });

    }





    /**
     * Same flow as loginWithFacebook, using the Line platform.
     */
    public final void loginWithLine() {

        Platform platform = ShareSDK.getPlatform(Line.NAME);

        platform.setPlatformActionListener(shareListener);
        platform.SSOSetting(false);

        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean valid) {
                if (valid) {
                    ThirdPartyAuthPage.this.showPlatformUser(platform);

                } else {
                    Toast.makeText(context, platform.getName() + context.getString(R.string.app_not_install), Toast.LENGTH_SHORT)
                         .show();
                }
            }
        });

    }


    /**
     * Sets the JPush alias, then stores the member through LoginMemberUtil. It starts no screen;
     * onLoginSuccess does that afterwards.
     */
    public final void persistMemberAndGoHome(final Member member) {

        // 设置JPushAlias
        setJPushAlias();

        LoginMemberUtil.saveLoginMember(context, member);

    }


    /**
     * 设置JPush的Alias，
     */
    public void setJPushAlias() {
        // The alias is the current uid as text. It is set only when the uid is not 0 and no alias
        // is saved in the jpush preferences. The alias is then saved, so later calls skip this
        // while that entry exists.
        SharedPreferences pref = context.getSharedPreferences("jpush", Activity.MODE_PRIVATE);
        Log.i(TAG, "thread running!");
        String alias = String.valueOf(CrashApplication.getInstance().getUid());
        Log.i(TAG, "alias:" + alias);
        String localAlias = pref.getString("alias", null);
        if (!"0".equals(alias) && localAlias == null) {
            JPushInterface.setAlias(context, CrashApplication.getInstance().getUid(), alias);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("alias", alias);
            editor.commit();
        }


    }


    /**
     * 菊花显示
     */
    public void showLoadingDialog() {
        // A single dialog is reused across requests, and touching outside it does not dismiss it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
        }
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(context.getString(R.string.login_loading));
        loadingDialog.show();
    }


    /**
     * 微信授权登录
     */

    public void loginWithWeChat() {
        // Marks the app as not logged in and records WeChat in sessionValueB before any check.
        // Both therefore stay set even when the network or install check stops the flow.
        CrashApplication.getInstance().setLogin(false);

        // 设置点击的是微信登陆
        AppConfig.sessionValueB = "login2";

        //判断是否有网络连接

        if (NetworkUtils.isNetworkAvailable(context)) {
            // Registers the app id with WeChat before the install check and the request.
            wxApi.registerApp("YOUR_WECHAT_APP_ID");

            //判断是否安装了微信客户端
            if (!wxApi.isWXAppInstalled()) {
                Toast.makeText(context, context.getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();

                return;
            }

            // The guard blocks repeat requests. When it passes, a LOGIN event with source wxchat
            // and count 1 goes to Countly, the guard is set, and a SendAuth request asks for the
            // snsapi_userinfo scope with a fixed state string.
            if (!wechatLoginPending) {
                Map<String,Object> map = new HashMap<>();
                map.put("appVersion","Android" + CrashApplication.version);
                map.put("appPlat", "Android");
                map.put("countLySOURCE","wxchat");
                Countly.sharedInstance().events()
                        .recordEvent("LOGIN", map, 1);

                wechatLoginPending = true;
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo";
                wxApi.sendReq(req);
            }

        } else {
            Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }

    }


}
