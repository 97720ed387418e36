/*
 * Phone-number and SMS-code login screen that also starts WeChat, Facebook and Line sign-in and,
 * once the server accepts a login, stores the returned member and opens the main screen. A
 * send-code tap first requires a slider puzzle; passing it starts a 60-second resend countdown and
 * requests a code whose voucher submitLogin later posts together with the typed code. Facebook and
 * Line results pass from shareListener through messageHandler into loginWithThirdParty, while
 * weixinLogin only sends the WeChat authorization and onResume posts the login once
 * AppConfig.sessionValueC holds an identifier. Logins that reach the main screen go through jump,
 * jump(String) or jumpWx, which share the guide flag and finishLoginSetup. Flow state lives in
 * fields such as canSendCode, slideUnlocked, loginRunning and wxRequesting, plus static AppConfig
 * values.
 */
package net.syrivik.mima96.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.common.AppConfig;
import app.common.DateUtils;

import app.db.UserStore;

import app.enums.LoginType;

import cache.CacheManager;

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
import net.syrivik.mima96.activity.slide.BanClickSeekbar;
import net.syrivik.mima96.activity.slide.SlideValidateView;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

public class V10LoginByPhoneActivity extends BaseActivity {
    /**
     * Message code for a completed authorization; messageHandler matches the same value with a
     * literal 1.
     */
    public static final int MSG_AUTH_COMPLETE = 1;

    public ImageButton backButton;
    public TextView loginAccountButton;
    public TextView sendCodeButton;
    /**
     * Log tag taken from the runtime class, so a subclass would log under its own name.
     */
    public String tag = getClass().getSimpleName();
    public Context appContext;
    public TextView areaText;
    public EditText phoneInput;
    public EditText codeInput;
    /**
     * One progress dialog, reused by showDialg and dismissed by the request callbacks and by
     * onDestroy.
     */
    public ProgressDialog loadingDialog3;
    public RelativeLayout loginLayout;
    /**
     * Value of the "type" intent extra; weixinLogin skips wiping local user data only when it
     * equals "login".
     */
    public String loginType;
    /**
     * Privacy agreement state, checked by the code-login and WeChat paths, loaded from the "login"
     * preferences in onCreate and flipped by agreeSwitch, where unchecked means agreed.
     */
    public Boolean agreed = false;
    public TextView wxLoginButton;
    public TextView facebookLoginButton, lineLoginButton;
    public TextView privacyRuleText;
    public ToggleButton agreeSwitch;

    public IWXAPI wxApi;
    /**
     * Guards weixinLogin against sending a second authorization request; cleared in onResume and
     * in loginWithThirdParty.
     */
    public boolean wxRequesting;

    /**
     * Member parsed from the latest successful login response; jump, jumpWx and finishLoginSetup
     * read it, so it must be set before they run.
     */
    public Member member;

    /**
     * Voucher returned by the SMS code request and posted with the typed code; stays empty until
     * getCaptcha succeeds.
     */
    public String captchaVoucher = "";

    /**
     * Most recently created instance of this screen, set in onCreate; submitLogin finishes it
     * after a successful login.
     */
    public static V10LoginByPhoneActivity Instance;
    public SharedPreferences jpushPrefs;
    /**
     * Set at the start of submitLogin and cleared in its callbacks, so a second tap on login while
     * waiting only shows a toast.
     */
    public boolean loginRunning = false; // 登录是否进行中

    public AlertDialog slideDialog;
    public BanClickSeekbar slideSeekBar;
    public SlideValidateView slideValidateView;
    public View slideDialogView;
    public CacheManager cacheManager;

    // 倒计时
    public CountDownTimer countDownTimer;

    /**
     * Gate for the send-code button: false while a countdown runs, true again in the timer's
     * onFinish or in resetCaptchaCountdown.
     */
    public boolean canSendCode = true; // 是否可发送验证码
    public String areaCode; // 国家/区域码
    public String phoneNumber; // 手机号码
    /**
     * While true, the send-code handler shows a toast instead of going on.
     */
    public boolean phoneValidating = false; // 是否正在校验手机号码
    /**
     * Set when the slider puzzle succeeds; while it stays true, send-code taps skip the puzzle and
     * go straight to the countdown gate.
     */
    public boolean slideUnlocked = false; // 滑块是否解锁
    public RelativeLayout rootLayout;
    public TextView headerText;
    public EditText accountInput;
    public EditText passwordInput;
    public ImageView logoImage;
    public ImageView iconImage;
    public TextView titleText;
    public ToggleButton showPasswordSwitch;

    //获取首页xml
    @Override
    public int setContentLayout() {
        return R.layout.v10_login_phone;
    }

    @Override
    public void onDestroyActivity() {
    }

    /**
     * Wires every click and toggle listener on the views found by initView, so it must run after
     * initView.
     */
    private void bindEvents() {
        //返回
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //选择区域代码
        areaText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0; onActivityResult reads the chosen code without checking the
                // request code.
                Intent intent = new Intent(appContext, V9PhoneAreaListActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        //跳转到账户登录
        loginAccountButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(appContext, V10LoginByAccountActivity.class);
                startActivity(intent);
                // Finishing here replaces this screen with the account login screen instead of
                // stacking both.
                finish();
            }
        });

        //获取验证码
        sendCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed and kept in the phoneNumber and areaCode fields, which
                // getCaptcha receives here and submitLogin posts later.
                phoneNumber = phoneInput.getText().toString().trim();
                areaCode = areaText.getText().toString().trim();
                Log.i("phone1", phoneNumber);
                Log.i("phone1.length", String.valueOf(phoneNumber.length()));
                Log.i("code", areaCode);
                // Only mainland numbers are length-checked: with area "+86", "1380013800" (10
                // digits) is rejected, while any other area accepts any non-empty number.
                if ("".equals(phoneNumber)) {
                    Toast.makeText(appContext, getString(R.string.phone_input_ok_tip), Toast.LENGTH_SHORT).show();
                } else if ("+86".equals(areaCode) && phoneNumber.length() != 11) {
                    Toast.makeText(appContext, getString(R.string.phone_input_ok_tip), Toast.LENGTH_SHORT).show();
                } else {
                    if (phoneValidating) {
                        Toast.makeText(appContext, getString(R.string.phone_validate), Toast.LENGTH_SHORT).show();
                    } else {
                        // Hides the keyboard before either the countdown or the slider dialog
                        // appears.
                        hideKeyboard(V10LoginByPhoneActivity.this);
                        if (slideUnlocked) {
                            Log.i("phone.next", "已解锁");
                            if (canSendCode) {
                                // Cleared before the request so that repeat taps within the 60
                                // seconds do nothing; getCaptcha restores it if the request fails.
                                canSendCode = false;

                                // 60,000 ms in total with a tick every 1,000 ms; each tick shows
                                // the remaining time as formatted by DateUtils, and a tick with
                                // under a second left is ignored so onFinish sets the final label.
                                countDownTimer = new CountDownTimer(1000 * 60, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        if (millisUntilFinished < 1000) {
                                            return;
                                        }
                                        sendCodeButton.setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Re-enables sending and restores the label; nulling the
                                        // field afterwards lets resetCaptchaCountdown and
                                        // onDestroy treat the countdown as gone.
                                        canSendCode = true;
                                        sendCodeButton.setText("发送验证码");
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                            countDownTimer = null;
                                        }
                                    }
                                };
                                countDownTimer.start();
                                // 获取短信验证码
                                getCaptcha(areaCode, phoneNumber);
                            }

                        } else {
                            Log.i("phone.next", "未解锁弹出滑动图片");
                            // The first send-code tap opens the puzzle; the puzzle's success
                            // handler starts the countdown and sends the code request itself.
                            showSlideDialog();
                        }

                    }
                }
            }
        });

        // 手机号码验证码登录
        loginLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rechecks the same phone rules as send-code, then requires a code, agreement and
                // no login in flight, in that order, showing the first failing reason as a toast.
                phoneNumber = phoneInput.getText().toString().trim();
                areaCode = areaText.getText().toString().trim();
                if ("".equals(phoneNumber)) {
                    Toast.makeText(appContext, getString(R.string.input_phone_placehoder), Toast.LENGTH_SHORT).show();
                } else if ("+86".equals(areaCode) && phoneNumber.length() != 11) {
                    Toast.makeText(appContext, getString(R.string.phone_input_ok_tip), Toast.LENGTH_SHORT).show();
                } else if ("".equals(codeInput.getText().toString().trim())) {
                    Toast.makeText(appContext, getString(R.string.login_yzm_input), Toast.LENGTH_SHORT).show();
                } else if (!agreed) {
                    Toast.makeText(appContext, getString(R.string.login_toast_agree_privacy), Toast.LENGTH_SHORT).show();
                } else if (loginRunning) {
                    Toast.makeText(appContext, getString(R.string.login_loading_waiting), Toast.LENGTH_SHORT).show();
                } else {
                    // Local user rows, the WeChat identifier, caches and the login flag are wiped
                    // before the code is submitted, so a rejected code still leaves the previous
                    // session cleared.
                    UserStore mUserStore = new UserStore(appContext);
                    mUserStore.deleteAllRows("users");
                    mUserStore.closeDatabase();
                    AppConfig.sessionValueC = null;
                    clearCache();

                    CrashApplication.getInstance().setLogin(false);
                    //提交验证码去登录
                    submitLogin();
                }
            }
        });

        wxLoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinLogin();
            }
        });

        privacyRuleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toPrivacyUrl();
            }
        });

        facebookLoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithFacebookAccount();
            }
        });

        lineLoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithLineAccount();
            }
        });

        agreeSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Unchecked means agreed: checking the toggle withdraws agreement and shows the
                // unchecked image, and unchecking does the reverse.
                if (isChecked) {
                    agreed = false;
                    agreeSwitch.setButtonDrawable(R.mipmap.login_radio_unchecked);
                } else {

                    agreed = true;
                    agreeSwitch.setButtonDrawable(R.mipmap.login_radio_checked);
                }
            }
        });
    }

    /**
     * Binds the seek bar and puzzle view that showSlideDialog has just inflated, so it is called
     * again after each new inflation there.
     */
    public final void bindSlideListeners() {
        slideSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.i("mSeekbar.onProgress", String.valueOf(progress));
                // Each seek bar step moves the puzzle piece to the same x value; verification runs
                // only when the finger lifts.
                slideValidateView.setSlide_X(progress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                slideValidateView.verify();
            }

        });

        slideValidateView.setOnSlideListener(new SlideValidateView.SlideValidateListener() {
            @Override
            public void onSlideSuccess() {
                // Success marks the puzzle solved, closes the dialog and at once starts the same
                // 60-second countdown and code request as a later send-code tap; the number is
                // read again from the input, while areaCode comes from the field the send-code
                // handler set.
                slideUnlocked = true;
                slideDialog.dismiss();
                Toast.makeText(appContext, getString(R.string.phone_unlock_success), Toast.LENGTH_SHORT).show();

                canSendCode = false;
                countDownTimer = new CountDownTimer(1000 * 60, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (millisUntilFinished < 1000) {
                            return;
                        }
                        sendCodeButton.setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
                    }

                    @Override
                    public void onFinish() {
                        canSendCode = true;
                        sendCodeButton.setText("发送验证码");
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                    }
                };
                countDownTimer.start();
                // 获取短信验证码
                getCaptcha(areaCode, phoneInput.getText().toString().trim());
            }

            @Override
            public void onSlideFailed() {
                // Failure keeps the puzzle required, returns the seek bar to 0 and resets the
                // piece so the user can retry in the same dialog.
                slideUnlocked = false;
                Toast.makeText(appContext, getString(R.string.phone_unlock_restart), Toast.LENGTH_SHORT).show();
                slideSeekBar.setProgress(0);
                slideValidateView.reset();
            }
        });
    }

    // Facebook/Line 授权后登录
    public void loginWithThirdParty(Platform platform) {
        // Resets the WeChat guard so an earlier WeChat attempt does not block a later one.
        wxRequesting = false;
        showDialg();
        Map<String, String> params = new HashMap<String, String>();
        PlatformDb platDB = platform.getDb();
        String identifier = platDB.getUserId();
        // The Android ID is sent as __deviceId and compared with the returned member below.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("__appId", "YOUR_APP_ID");
        params.put("__appVersion", this.getString(R.string.app_version_name));
        params.put("__deviceId", androidId);
        params.put("__deviceName", android.os.Build.PRODUCT);
        params.put("__loginPlat", "Android");
        params.put("identifier", identifier);
        String url = "";
        // The endpoint is chosen by platform name, and the platform's exported data is kept in
        // AppConfig until a response with goto "index" clears both entries.
        if (Facebook.NAME.equals(platform.getName())) {
            url = UrlBuilder.appendAppParams("https://api.appservice.example/apiv3/app/uc/member/login/v9/facebook");
            AppConfig.facebookUserInfo = platform.getDb().exportData();
        } else if (Line.NAME.equals(platform.getName())) {
            url = UrlBuilder.appendAppParams("https://api.appservice.example/apiv3/app/uc/member/login/v9/line");
            AppConfig.lineUserInfo = platform.getDb().exportData();
        }
        Log.i(tag, url);

        // Constructing the request is the only step here; its result arrives in the overridden
        // callbacks, both of which dismiss the progress dialog first.
        new AuthRequest(appContext, Request.Method.POST, url, "login_facebook_line", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                if (loadingDialog3 != null && loadingDialog3.isShowing()) {
                    loadingDialog3.dismiss();
                }
            }

            @Override
            public void onSuccess(String json) {
                Log.i("TAG", json);
                if (loadingDialog3 != null && loadingDialog3.isShowing()) {
                    loadingDialog3.dismiss();
                }
                try {
                    JSONObject data = new JSONObject(json);
                    // Code 0 with goto "index" logs in; "bindphone" empties LOCAL_TOKEN and opens
                    // phone registration with type 3 for Facebook or 4 for Line; any other goto,
                    // or a non-zero code, shows the server message.
                    if (data.getInt("code") == 0) {
                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown JSON fields are ignored, so extra server properties do not break
                        // Member parsing.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject userJson = data.getJSONObject("data");
                        String gotolink = userJson.getString("goto");
                        if ("index".equals(gotolink)) {
                            AppConfig.facebookUserInfo = null;
                            AppConfig.lineUserInfo = null;
                            JSONObject member_node = userJson.getJSONObject("user");
                            member = mapper.readValue(member_node.toString(), Member.class);
                            CrashApplication.getInstance().setCurrentUser(member);
                            CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", member_node.toString());
                            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                            // The local Android ID replaces the member's stored device id only
                            // when they differ, before jump saves the member.
                            if (!androidId.equals(member.getAndroidDeviceId())) {
                                // 添加当前登录设备的id
                                member.setAndroidDeviceId(androidId);
                            }
                            jump();

                        } else if ("bindphone".equals(gotolink)) {
                            CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                            Intent intent = new Intent(appContext, V9RegisterPhoneActivity.class);
                            if (Facebook.NAME.equals(platform.getName())) {
                                intent.putExtra("type", 3);
                            } else if (Line.NAME.equals(platform.getName())) {
                                intent.putExtra("type", 4);
                            }
                            startActivity(intent);

                        } else {
                            Toast.makeText(appContext, data.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                        Toast.makeText(appContext, data.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Drops any valid stored authorization so the user must authorize afresh, then showUser(null)
     * asks ShareSDK for the current user, and the outcome reaches shareListener.
     */
    private void removePlatformAccount(Platform platform) {
        if (platform == null) {
            return;
        }
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        platform.showUser(null);
    }

    private static void deleteFiles(File dir) {// 删除文件
        // Deletes only the direct entries of dir; a non-empty subdirectory stays because
        // File.delete fails on it, and a null listing returns early.
        if (dir != null && dir.exists() && dir.isDirectory()) {
            if (dir.listFiles() == null) {
                return;
            }
            for (File file : dir.listFiles()) {
                file.delete();// 删除所有文件
            }
        }
    }

    // 通过反射调用系统拨号
    private void dialNumber(String number) {
        Method method = null;
        try {
            method = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class<?>[]) null);
            method.setAccessible(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            Object telephony = method.invoke((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE), (Object[]) null);
            telephony.getClass().getDeclaredMethod("dial", String.class).invoke(telephony, number);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard through the decor view's window token; peekDecorView returns null
     * before the window has a decor, and then nothing is done.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, false);
    }

    /**
     * 跳转到首页
     */
    public void jump() {
        // 登录完成，清空LOCAL_TOKEN
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        // Marks the guide as seen for this build: with app_version_code 120 the key is
        // "isGuided120" in "guideRecords", written only if not already true.
        int versionCode = this.getResources().getInteger(R.integer.app_version_code);
        SharedPreferences prefs = this.getSharedPreferences("guideRecords", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("isGuided" + versionCode, false)) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("isGuided" + versionCode, true);
            ed.commit();
        }
        // Needs member set: finishLoginSetup registers the push alias and saves the member before
        // the main screen starts and this one closes.
        finishLoginSetup(member);

        startActivity(new Intent(appContext, MainActivityV9.class));
        finish();

    }

    private void initView() {
        // View ids here must match the v10_login_phone layout; every listener in bindEvents
        // depends on these lookups being non-null.
        backButton = (ImageButton) findViewById(R.id.back_btn);
        loginAccountButton = (TextView) findViewById(R.id.login_phone_btn);
        areaText = (TextView) findViewById(R.id.area);
        phoneInput = (EditText) findViewById(R.id.phone_number);
        codeInput = (EditText) findViewById(R.id.yzm_et);
        sendCodeButton = (TextView) findViewById(R.id.yzm);
        loginLayout = (RelativeLayout) findViewById(R.id.relativeLayout_login);

        wxLoginButton = (TextView) findViewById(R.id.login_wx_btn);
        facebookLoginButton = (TextView) findViewById(R.id.login_facebook_btn);
        lineLoginButton = (TextView) findViewById(R.id.login_line_btn);
        agreeSwitch = (ToggleButton) findViewById(R.id.agree_switch_btn);
        privacyRuleText = (TextView) findViewById(R.id.rule);

        countDownTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished < 1000) {
                    return;
                }
                sendCodeButton.setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
            }

            @Override
            public void onFinish() {
                canSendCode = true;
                sendCodeButton.setText("发送验证码");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        };

        // 判断是否安装了facebook应用
        Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
        // The install check answers through a callback; a false answer removes the button from the
        // layout with GONE rather than hiding it in place.
        facebook.isClientValid(new ShareSDKCallback<Boolean>() {

            @Override
            public void onCallback(Boolean value) {
                if (!value) {
                    facebookLoginButton.setVisibility(View.GONE);
                }
            }
        });


        // 判断是否安装了line应用
        Platform line = ShareSDK.getPlatform(Line.NAME);
        line.isClientValid(new ShareSDKCallback<Boolean>() {

            @Override
            public void onCallback(Boolean value) {
                if (!value) {
                    lineLoginButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Wipes the data cache, the files directly inside the qrcode and images directories, the app
     * properties below and the listed preference files; "guideRecords", "login" and "login_token"
     * are not among them, so the guide flag, agreement and request token survive.
     */
    public void clearCache() {
        // 清空数据缓存
        cacheManager.clear();

        File file = new File("/sdcard/mima96/qrcode/");
        if (file.exists()) {
            deleteFiles(file);
        }
        file = new File("/sdcard/mima96/images/");
        if (file.exists()) {
            deleteFiles(file);
        }

        // Stored user JSON and tokens are emptied, while "userInfo_is_updated" is set to "true"
        // rather than emptied.
        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", "");
        CrashApplication.getInstance().setProperty("LOCAL_USER_INFO", "");
        CrashApplication.getInstance().setProperty("/sdcard/mima96/qrcode/", "");
        CrashApplication.getInstance().setProperty("userInfo_is_updated", "true");
        CrashApplication.getInstance().setProperty("Countreport_bean", "");
        CrashApplication.getInstance().setProperty("LOCAL_QUESTION", "");
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");

        appContext.getSharedPreferences("knowmimaku", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("AD_SPLASH", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("Warntobuy", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("collectionDeviceInfoVersion", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("wxAccessToken", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("wxUserInfo", Context.MODE_PRIVATE).edit().clear().commit();
        // Clearing "jpush" removes the stored alias, so setJPushAlias registers the alias again
        // after the next login.
        appContext.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("countreport", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("progress", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("ZIXUN", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("QRCode", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("guide", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("question_check", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("guide_new_friend", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("red_check", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("musicInfo", Context.MODE_PRIVATE).edit().clear().commit();
    }

    // 获取登录短信验证码
    public void getCaptcha(String mobileArea, String mobilephone) {
        // Uri.encode escapes both values, so "+86" is sent as "%2B86" rather than a plus that a
        // server could read as a space. Success stores the voucher; a non-zero code or a network
        // error resets the countdown so the user can ask again at once.
        String reqUrl = UrlBuilder.appendAppParams("https://api.appservice.example/apiv3"
                + "/app/uc/member/login/v10/loginCaptcha?" + "mobileArea=" + Uri.encode(mobileArea)
                + "&mobilephone=" + Uri.encode(mobilephone));
        Log.i("login.getCaptcha", reqUrl);
        new AuthRequest(appContext, Request.Method.GET, reqUrl, "member_captcha", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                resetCaptchaCountdown();
                ToastUtil.showCenterToast(appContext, getString(R.string.timeout_msg));
            }

            @Override
            public void onSuccess(String json) {
                Log.i("login.getCaptcha.result", json);
                try {
                    JSONObject data = new JSONObject(json);
                    if (data.getInt("code") == 0) {
                        JSONObject obj = data.getJSONObject("data");
                        // Overwrites any earlier voucher, so submitLogin always posts the one from
                        // the latest successful request.
                        captchaVoucher = obj.getString("voucher");
                    } else {
                        resetCaptchaCountdown();
                        ToastUtil.showCenterToast(appContext, data.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Stops and discards the running timer, re-enables sending and restores the label; used when
     * the code request fails.
     */
    private void resetCaptchaCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        canSendCode = true;
        sendCodeButton.setText("发送验证码");
    }

    // 提交验证码登录
    private void submitLogin() {
        // Shows the progress dialog and sets loginRunning before the post, so the login button
        // rejects repeat taps until a callback clears it.
        showDialg();
        loginRunning = true;
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", "YOUR_APP_ID");
        params.put("appVersion", this.getString(R.string.app_version_name));
        params.put("deviceName", android.os.Build.PRODUCT);
        params.put("loginPlat", "Android");
        // The code is sent as typed, without trimming, although the empty check trimmed it.
        params.put("captcha", codeInput.getText().toString());
        params.put("mobileArea", areaCode);
        params.put("mobilephone", phoneNumber);
        // The voucher from getCaptcha ties this code to the earlier request; it is empty if no
        // request succeeded.
        params.put("voucher", captchaVoucher);
        String reqUrl = UrlBuilder.appendAppParams("https://api.appservice.example/apiv3/app/uc/member/login/v10/validLoginCaptcha");
        Log.i("url=", reqUrl);
        Log.i("params=", params.keySet().toString());
        new AuthRequest(appContext, Request.Method.POST, reqUrl, "login_account", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                AppConfig.flagH = false;
                loginRunning = false;
                if (loadingDialog3 != null && loadingDialog3.isShowing()) {
                    loadingDialog3.dismiss();
                }
                ToastUtil.showCenterToast(appContext, getString(R.string.timeout_msg));
            }

            @Override
            public void onSuccess(String json) {
                Log.i("result=", json);
                try {
                    JSONObject data = new JSONObject(json);

                    loginRunning = false;
                    if (loadingDialog3 != null && loadingDialog3.isShowing()) {
                        loadingDialog3.dismiss();
                    }

                    //成功登录
                    if (data.getBoolean("success")) {
                        JSONObject userJson = data.getJSONObject("data");
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        member = mapper.readValue(userJson.getJSONObject("user").toString(), Member.class);
                        CrashApplication.getInstance().setCurrentUser(member);
                        // The raw user JSON is stored next to the parsed member, and LOCAL_TOKEN
                        // is emptied before a fresh request token is fetched.
                        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userJson.getJSONObject("user").toString());
                        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                        getTaoken();
                        // Finishes the latest instance of this screen; jump then also finishes
                        // this one.
                        if (Instance != null) {
                            Instance.finish();
                        }
                        SharedPreferences pp = appContext.getSharedPreferences("login", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pp.edit();
                        // Remembering agreement lets onCreate preselect it on the next visit.
                        editor.putBoolean("isAgree", true);
                        editor.commit();

                        // The "goto" value decides whether jump opens profile setup or the plain
                        // main screen; a missing key throws and ends in the catch below.
                        String gotolink = userJson.getString("goto");
                        //是否去设置个人资料
                        jump(gotolink);
                    } else {
                        ToastUtil.showCenterToast(appContext, data.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (loadingDialog3 != null && loadingDialog3.isShowing()) {
                        loadingDialog3.dismiss();
                    }
                    AppConfig.flagH = false;
                }
            }
        };
    }

    /**
     * Registers shareListener and turns on SSO authorization through the installed client with
     * SSOSetting(false); when Facebook is installed, removePlatformAccount starts a fresh
     * authorization, and otherwise a toast names the missing app.
     */
    private void loginWithFacebookAccount() {
        final Platform platform = ShareSDK.getPlatform(Facebook.NAME);
        // 设置回调
        platform.setPlatformActionListener(shareListener);
        platform.SSOSetting(false);
        platform.isClientValid(new ShareSDKCallback<Boolean>() {

            @Override
            public void onCallback(Boolean value) {
                if (!value) {
                    Toast.makeText(appContext, platform.getName() + getString(R.string.app_not_install),
                            Toast.LENGTH_SHORT).show();
                } else {
                    removePlatformAccount(platform);
                }

            }
        });
    }

    /**
     * Same flow as the Facebook login but for Line, using the same shareListener.
     */
    private void loginWithLineAccount() {
        final Platform platform = ShareSDK.getPlatform(Line.NAME);
        // 设置回调
        platform.setPlatformActionListener(shareListener);
        platform.SSOSetting(false);
        platform.isClientValid(new ShareSDKCallback<Boolean>() {

            @Override
            public void onCallback(Boolean value) {
                if (!value) {
                    Toast.makeText(appContext, platform.getName() + getString(R.string.app_not_install),
                            Toast.LENGTH_SHORT).show();
                } else {
                    removePlatformAccount(platform);
                }

            }
        });
    }

    /**
     * Turns each ShareSDK callback into a message on messageHandler (1 complete, 2 error, 3
     * cancel) with the platform as obj, so toasts and the login request run on the handler's
     * thread.
     */
    public PlatformActionListener shareListener = new PlatformActionListener() {
        public void onError(Platform platform, int action, Throwable t) {
            Log.i("status:", "onError");
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = platform;
            messageHandler.sendMessage(msg);

            t.printStackTrace();
        }

        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            Log.i("status:", "onComplete");
            Log.i("platform:", platform.getName());
            for (Map.Entry<String, Object> entry : res.entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                System.out.println(key + "： " + value);
            }

            if (action == Platform.ACTION_USER_INFOR) {
                PlatformDb platDB = platform.getDb();// 获取数平台数据DB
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
            messageHandler.sendMessage(msg);
        }

        public void onCancel(Platform platform, int action) {
            Log.i("status:", "onCancel");
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = platform;
            messageHandler.sendMessage(msg);
        }
    };

    /**
     * Created without a Looper while the activity is built, so it runs on the UI thread; only what
     * 1 starts loginWithThirdParty, while 2 and 3 just show a toast.
     */
    public Handler messageHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 成功
                {
                    Toast.makeText(V10LoginByPhoneActivity.this, "授权登陆成功", Toast.LENGTH_SHORT).show();
                    Platform platform = (Platform) msg.obj;
                    PlatformDb platDB = platform.getDb();
                    Log.i("platDB", platDB.toString());

                    loginWithThirdParty(platform);
                }
                break;
                case 2: // 失败
                {
                    Toast.makeText(V10LoginByPhoneActivity.this, "授权登录失败", Toast.LENGTH_SHORT).show();
                }
                break;
                case 3: // 取消
                {
                    Toast.makeText(V10LoginByPhoneActivity.this, "授权登录取消", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };

    /**
     * Registers the push alias first, then saves the member through LoginMemberUtil; jump,
     * jump(String) and jumpWx all call it.
     */
    private void finishLoginSetup(Member member) {
        setJPushAlias();
        LoginMemberUtil.saveLoginMember(appContext, member);
    }

    // 获取一下请求token
    public void getTaoken() {
        // Fetches a request token from a signed URL and stores it in AppConfig and the
        // "login_token" preferences; a non-zero code empties both, and a network error only logs.
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        String url = UrlBuilder.appendSignedParamsEncoded("https://api.appservice.example/auth/tokens");
        Log.i("json=", url);
        Request<JSONObject> taokenRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        Log.i("json=", "code=" + json.optInt("code"));
                        try {
                            if (json.getInt("code") == 0) {
                                SharedPreferences prefs = V10LoginByPhoneActivity.this.getSharedPreferences("login_token", Context.MODE_PRIVATE);
                                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                JSONObject data = json.getJSONObject("data");
                                String token = data.getString("token");
                                int expiresIn = data.getInt("expires_in");
                                String refreshToken = data.getString("refresh_token");
                                Calendar c = Calendar.getInstance();
                                Calendar c1 = Calendar.getInstance();
                                // Expiry is now plus expires_in in whole minutes, and the refresh
                                // time is three hours earlier: expires_in 86400 gives last_time
                                // 1440 minutes ahead and token_time 1260 minutes ahead. Integer
                                // division drops leftover seconds, so 86430 also gives 1440.
                                c.add(Calendar.MINUTE, expiresIn / 60);
                                c1.add(Calendar.MINUTE, (expiresIn - 180 * 60) / 60);

                                AppConfig.accessToken = token;
                                AppConfig.refreshToken = refreshToken;
                                // AppConfig keeps the Date.toString text, while the preferences
                                // get "yyyy-MM-dd HH:mm:ss" text for the same instants.
                                AppConfig.tokenTime = "" + c1.getTime();
                                AppConfig.lastTime = "" + c.getTime();
                                Log.i("date=", sdf.format(c1.getTime()));
                                Editor editor = prefs.edit();
                                editor.putString("token", token);
                                editor.putString("refresh_token", refreshToken);
                                editor.putString("token_time", "" + sdf.format(c1.getTime()));
                                editor.putString("last_time", "" + sdf.format(c.getTime()));
                                editor.commit();
                            } else {
                                AppConfig.accessToken = "";
                                AppConfig.refreshToken = "";
                                AppConfig.tokenTime = "";
                                AppConfig.lastTime = "";
                                appContext.getSharedPreferences("login_token", Context.MODE_PRIVATE).edit().clear().commit();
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

        // 60-second timeout with one retry; with multiplier 1.0, Volley raises the retry's timeout
        // to 120 seconds.
        taokenRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(taokenRequest);
    }

    // 微信登录
    public void weixinLogin() {

        // 清空缓存
        if (!agreed) {
            Toast.makeText(appContext, getString(R.string.login_toast_agree_privacy), Toast.LENGTH_SHORT).show();

        } else {
            // Local user data is wiped unless the "type" extra is "login"; a null type also wipes.
            // The login flag is cleared and sessionValueB set before the network check.
            UserStore mUserStore = new UserStore(appContext);
            if(loginType == null){
                mUserStore.deleteAllRows("users");
                mUserStore.closeDatabase();
                AppConfig.sessionValueC = null;
                clearCache();
            }else {
                if(!"login".equals(loginType))
                {
                    mUserStore.deleteAllRows("users");
                    mUserStore.closeDatabase();
                    AppConfig.sessionValueC = null;
                    clearCache();
                }
            }
            CrashApplication.getInstance().setLogin(false);

            AppConfig.sessionValueB = "login";
            // Without a network only a toast appears, though the wipe above has already happened.
            if (NetworkUtils.isNetworkAvailable(appContext)) {

                // Registers the WeChat app id each time before asking whether WeChat is installed.
                wxApi.registerApp("YOUR_WX_APP_ID");
                if (!wxApi.isWXAppInstalled()) {
                    Toast.makeText(appContext,
                            getString(R.string.discovery_fragment_weixin_no_install),
                            Toast.LENGTH_SHORT).show();

                } else {
                    // wxRequesting blocks a second authorization while one is outstanding; it is
                    // cleared when this screen resumes, which is where the authorization result is
                    // picked up.
                    if (!wxRequesting) {
                        Map<String, Object> segment = new HashMap<>();
                        segment.put("appVersion", "Android" + CrashApplication.version);
                        segment.put("appPlat", "Android");
                        segment.put("countLySource", "wxchat");
                        // Records a Countly "LOGIN" event with WeChat as the source, once per
                        // authorization sent.
                        Countly.sharedInstance().events().recordEvent("LOGIN", segment, 1);
                        wxRequesting = true;
                        final SendAuth.Req req = new SendAuth.Req();
                        // "snsapi_userinfo" asks WeChat for user-info scope; the state string is
                        // echoed back unchanged in the response.
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo";
                        wxApi.sendReq(req);
                    }
                }
            } else {
                Toast.makeText(appContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 打开隐私协议页面
    public void toPrivacyUrl() {
        Intent intent = new Intent(appContext, V9TravelWebViewActivity.class);
        intent.putExtra("title", getString(R.string.privacy_rule_title));
        intent.putExtra("url", getString(R.string.privacy_url));
        intent.putExtra("flag", "rule");
        startActivity(intent);
    }

    @Override
    public void onResume() {
        // Each resume re-enables WeChat requests and, if AppConfig.sessionValueC holds an
        // identifier, posts it to the WeChat login endpoint; a success without a "goto" key goes
        // through jumpWx, "bindphone" opens phone binding and "index" goes through jump.
        super.onResume();

        wxRequesting = false;
        Log.i("unionid", "" + AppConfig.sessionValueC);
        if (AppConfig.sessionValueC != null) {
            showDialg();
            String url = UrlBuilder.appendAppParams("https://api.appservice.example/apiv3/app/uc/member/login/v9/weixin");
            Log.i(tag, url);
            Map<String, String> params = new HashMap<String, String>();
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            params.put("__appId", "YOUR_APP_ID");
            params.put("__appVersion", this.getString(R.string.app_version_name));
            params.put("__deviceId", androidId);
            params.put("__deviceName", android.os.Build.PRODUCT);
            params.put("__loginPlat", "Android");
            params.put("identifier", AppConfig.sessionValueC + "");
            new AuthRequest(appContext, Request.Method.POST, url, "login_wx", params, "", false) {

                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                    // A network error fetches a fresh request token before hiding the dialog.
                    getTaoken();
                    if (loadingDialog3 != null && loadingDialog3.isShowing()) {
                        loadingDialog3.dismiss();
                    }
                }

                @Override
                public void onSuccess(String json) {
                    Log.i("login.weixni.res=", json);
                    try {
                        JSONObject data = new JSONObject(json);
                        if (data.getInt("code") == 0) {
                            if (loadingDialog3 != null && loadingDialog3.isShowing()) {
                                loadingDialog3.dismiss();
                            }
                            ObjectMapper mapper = new ObjectMapper();
                            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            JSONObject userJson = data.getJSONObject("data");
                            if (userJson != null) {
                                AppConfig.sessionValueD = null;
                                userJson = data.getJSONObject("data");
                                boolean nextFlag = userJson.has("goto");
                                // No "goto" key means a direct login; jumpWx then checks whether
                                // the member's phone is validated.
                                if (!nextFlag) {
                                    JSONObject member_node = userJson.getJSONObject("user");
                                    member = mapper.readValue(member_node.toString(), Member.class);
                                    CrashApplication.getInstance().setCurrentUser(member);
                                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", member_node.toString());
                                    CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                                    String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                                    member.setAndroidDeviceId(androidId);
                                    jumpWx();
                                } else {
                                    String nextJump = userJson.getString("goto");
                                    if (nextJump.equals("bindphone")) {
                                        // The member extra is the field as earlier code in this
                                        // screen left it; this response's user is not parsed on
                                        // this path.
                                        Intent intent = new Intent(appContext, V9RegwxPhoneCheckActivity.class);
                                        intent.putExtra("member", member);
                                        intent.putExtra("from", 3);
                                        intent.putExtra("title", "手机绑定");
                                        intent.putExtra("unionid", AppConfig.sessionValueC);
                                        startActivity(intent);
                                        Toast.makeText(appContext, data.getString("message"), Toast.LENGTH_SHORT).show();
                                    } else if (nextJump.equals("index")) {
                                        JSONObject member_node = userJson.getJSONObject("user");
                                        member = mapper.readValue(member_node.toString(), Member.class);
                                        CrashApplication.getInstance().setCurrentUser(member);
                                        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", member_node.toString());
                                        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                                        jump();
                                    }
                                }

                            } else {
                                CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                                Toast.makeText(appContext, data.getString("message"), Toast.LENGTH_SHORT).show();
                                if (loadingDialog3 != null && loadingDialog3.isShowing()) {
                                    loadingDialog3.dismiss();
                                }
                            }
                        } else {
                            CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                            Toast.makeText(appContext, data.getString("message"), Toast.LENGTH_SHORT).show();
                            if (loadingDialog3 != null && loadingDialog3.isShowing()) {
                                loadingDialog3.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (loadingDialog3 != null && loadingDialog3.isShowing()) {
                            loadingDialog3.dismiss();
                        }
                    }
                }
            };


        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back press: with a pending WeChat identifier it clears that and
        // stays, otherwise it finishes; either way a logged-in member with an id above 0 has the
        // user table wiped and the whole app exits. Held or repeated presses go to the default
        // handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (AppConfig.sessionValueC != null) {
                AppConfig.sessionValueC = null;
                AppConfig.sessionValueD = null;
            } else {
                finish();

            }
            if (CrashApplication.getInstance().getCurrentUser() != null
                    && CrashApplication.getInstance().getCurrentUser().getId() > 0) {
                UserStore mUserStore = new UserStore(appContext);
                mUserStore.deleteAllRows("users");
                mUserStore.closeDatabase();
                ActivityStack.getInstance().exitApp(appContext);
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setJPushAlias() {
        // Sets the push alias to the current uid only once: a uid of 0 or an alias already stored
        // in "jpush" skips it. For example, uid 1024 with no stored alias sets and saves "1024",
        // and later logins skip it until clearCache empties "jpush".
        jpushPrefs = appContext.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        Log.i(tag, "thread running!");
        String alias = String.valueOf(CrashApplication.getInstance().getUid());
        Log.i(tag, "alias:" + alias);
        String jpushAlias = jpushPrefs.getString("alias", null);
        if (!"0".equals(alias) && jpushAlias == null) {
            JPushInterface.setAlias(getApplicationContext(), CrashApplication.getInstance().getUid(), alias);
            Editor editor = jpushPrefs.edit();
            editor.putString("alias", alias);
            editor.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking, paired with the call in onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onDestroy() {
        // Cancels the countdown so its ticks stop touching the button, and dismisses the progress
        // dialog so its window is not left attached.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (loadingDialog3 != null && loadingDialog3.isShowing()) {
            loadingDialog3.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts any request code but only resultCode 0 (the value of RESULT_CANCELED) with data;
        // the area list's "code" extra becomes both areaCode and the area label.
        if (resultCode == 0) {
            if (data != null) {
                areaCode = data.getStringExtra("code");
                areaText.setText(areaCode);
            }
        }
    }

    public void showDialg() {
        // Reuses one ProgressDialog, creating it on first use, and shows it only while the
        // activity is not finishing, since a dialog shown on a closing window can fail.
        if (!isFinishing()) {
            if (loadingDialog3 == null) {
                loadingDialog3 = new ProgressDialog(this);
            }
            loadingDialog3.setCanceledOnTouchOutside(false);
            loadingDialog3.setMessage(getString(R.string.login_loading));
            loadingDialog3.show();
        }
    }

    public void jumpWx() {
        // Same guide flag and setup as jump; then a member whose phone is validated goes to the
        // main screen and this one closes, otherwise phone binding opens with from 3 and the
        // identifier while this screen stays on the back stack.
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        int versionCode = this.getResources().getInteger(R.integer.app_version_code);
        SharedPreferences prefs = this.getSharedPreferences("guideRecords", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("isGuided" + versionCode, false)) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("isGuided" + versionCode, true);
            ed.commit();
        }
        finishLoginSetup(member);
        if (member.getIsMobileValidation()) {
            startActivity(new Intent(appContext, MainActivityV9.class));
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

    public void jump(String gotolink) {
        // 登录完成，清空LOCAL_TOKEN
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        int versionCode = this.getResources().getInteger(R.integer.app_version_code);
        SharedPreferences prefs = this.getSharedPreferences("guideRecords", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("isGuided" + versionCode, false)) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("isGuided" + versionCode, true);
            ed.commit();
        }
        finishLoginSetup(member);

        if ("setProfile".equals(gotolink))// 去设置个人信息
        {
            Intent intent = new Intent(this, MainActivityV9.class);
            intent.putExtra("page", "register_infor");
            intent.putExtra("type", LoginType.ACCOUNT.getCode());
            startActivity(intent);
            finish();
        } else {
            startActivity(new Intent(appContext, MainActivityV9.class));
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public void showSlideDialog() {
        // 弹出滑动验证框
        LayoutInflater inflater = LayoutInflater.from(appContext);
        // Inflates fresh puzzle views on each call and replaces the fields, so listeners bound to
        // an earlier dialog no longer match the fields.
        slideDialogView = inflater.inflate(R.layout.v9_slide_validate_dialog, null);
        slideSeekBar = (BanClickSeekbar) slideDialogView.findViewById(R.id.mSeekbar);
        slideValidateView = (SlideValidateView) slideDialogView.findViewById(R.id.mSlide);
        TextView knowView = (TextView) slideDialogView.findViewById(R.id.know);
        knowView.setVisibility(View.VISIBLE);
        knowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "know" button closes the dialog without solving the puzzle, so slideUnlocked
                // stays false.
                slideDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(appContext, AlertDialog.THEME_HOLO_LIGHT);
        slideDialog = builder.create();
        if (!slideDialog.isShowing()) {
            slideDialog.show();
        }
        slideDialog.setCanceledOnTouchOutside(false);
        // The content view is set after show because an AlertDialog from the builder installs its
        // own content when it is first shown, which would replace a view set earlier.
        slideDialog.setContentView(slideDialogView);

        bindSlideListeners();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appContext, the WeChat API, Instance and cacheManager are set before initView and
        // bindEvents, because the listeners, weixinLogin and clearCache use them.
        appContext = this;
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        loginType = getIntent().getStringExtra("type");

        Instance = V10LoginByPhoneActivity.this;
        cacheManager = new CacheManager(appContext);
        // 初始化
        initView();

        // 事件监听
        bindEvents();

        SharedPreferences sp = getSharedPreferences("login_token", Context.MODE_PRIVATE);
        String token = sp.getString("token", "");
        // The negated isNotBlank fetches a token when the stored value is null, empty or only
        // whitespace.
        if (!StringUtils.isNotBlank(token)) {
            getTaoken();
        }

        SharedPreferences pp = appContext.getSharedPreferences("login", Context.MODE_PRIVATE);
        if (pp != null) {
            agreed = pp.getBoolean("isAgree", false);
        }

        Log.i("isAgree", String.valueOf(agreed));
        // Preselects agreement; setChecked(false) matches the listener's rule that unchecked means
        // agreed, and it fires the listener only if the toggle was checked.
        if (agreed) {
            agreeSwitch.setButtonDrawable(R.mipmap.login_radio_selected);
            agreeSwitch.setChecked(false);
        }

        initSystemBar();

    }

}
