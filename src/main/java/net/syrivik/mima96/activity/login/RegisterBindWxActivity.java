/*
 * Runs the last step of linking a WeChat, Facebook or Line login to a phone number, using the SMS
 * code the user typed. onCreate reads the phone, area code, expected code, step and login type
 * from the Intent. initViews then starts a 60-second resend countdown and, for WeChat, parses the
 * stored user info, and initListeners wires up the buttons. A submit is first checked against the
 * expected code on the device; validCaptcha then checks it with the server and passes the returned
 * voucher to submitBind, which posts the parameters built by buildBindParams. After a successful
 * bind, the returned member becomes the current user and jump opens MainActivity, while
 * isVerifying and the one shared progressDialog (closed through handler) block repeated submit
 * taps.
 */
package net.syrivik.mima96.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import app.enums.LoginType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.WeixinUserInfo;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import app.common.AppConfig;
import app.common.StringRequest;
import app.common.DateUtils;

import com.android.volley.Response;

import cache.CacheManager;

import app.db.UserStore;

public class RegisterBindWxActivity extends Activity {
    public String phone;
    public String code;
    /**
     * Expected verification code: it first comes from the Intent and is replaced by the server's
     * syscaptcha after each successful resend in getCaptcha, and the submit button compares the
     * typed code with it before any network call.
     */
    public String yzm;
    public String username;
    public String password;
    public Context context;
    /**
     * Compared only with "bind": that value selects the postBind endpoints in submitBind and stops
     * jump from adding the registration extras, while any other value, including null, takes the
     * plain register path.
     */
    public String step; //微信绑定 新增的步骤
    /**
     * Compared with the LoginType codes for WeChat, Facebook and Line; a value matching none of
     * them leaves the captcha and bind URLs as empty strings.
     */
    public String type; //标示微信，facbook Line 登录
    public CacheManager manager;

    public ImageButton back;
    public TextView phone_text;
    public EditText edt_yzm;
    public TextView text_yzm;
    public RelativeLayout submitBtn;
    public CountDownTimer timer;
    public WeixinUserInfo weixinUserInfo;

    /**
     * True from the start of validCaptcha until a callback ends the flow, and the submit listener
     * checks it so a second tap shows a message instead of sending another verification.
     */
    public boolean isVerifying;
    public Member user;
    /**
     * Created lazily by showDialg and reused for every request, so one dismiss through handler
     * closes whichever step is showing it.
     */
    public ProgressDialog progressDialog;

    /**
     * 关闭的handler
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the what value is checked; callers pass 1 with an object argument the handler
            // ignores, and the isShowing test makes a second dismiss message harmless.
            if (msg.what == 1) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_phone4_activity);
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        yzm = getIntent().getStringExtra("yzm");
        step = getIntent().getStringExtra("step");

        type = getIntent().getStringExtra("type");
        context = this;
        // Created before initViews and initListeners because clearCache uses manager and the
        // listeners depend on the views these calls set up.
        manager = new CacheManager(this);
        initViews();
        initListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking is tied to the visible lifetime: onStart here and onStop in
        // onStop, so every start is matched by a stop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops pending ticks from updating text_yzm after the activity is gone,
        // and setting timer to null matches the way onFinish clears it.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
    public final void initListeners() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: empty input, then a mismatch with yzm, then the
                // isVerifying guard, so the server is only asked about a code that already matches
                // the expected one on the device.
                if ("".equals(edt_yzm.getText().toString().trim())) {
                    Toast.makeText(context, "\u8bf7\u586b\u5199\u9a8c\u8bc1\u7801", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!yzm.equals(edt_yzm.getText().toString().trim())) {
                    Toast.makeText(context, "\u9a8c\u8bc1\u7801\u9519\u8bef", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isVerifying) {
                    Toast.makeText(context, "\u6b63\u5728\u9a8c\u8bc1\uff0c\u8bf7\u52ff\u91cd\u590d\u70b9\u51fb", Toast.LENGTH_SHORT).show();
                } else {
                    validCaptcha(edt_yzm.getText().toString().trim());
                }
            }
        });

        text_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // captchaReady is false until the countdown from initViews finishes, so resend
                // taps are ignored for the first 60 seconds, and it is set false again at once so
                // only one request and one timer start per allowed tap.
                if (captchaReady) {
                    getCaptcha(code, phone);
                    captchaReady = false;
                    timer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The last tick can arrive with under a second left; skipping it
                            // leaves the previous count on screen until onFinish replaces the
                            // label.
                            if (millisUntilFinished < 1000) {
                                return;
                            }
                            text_yzm.setText("\u91cd\u65b0\u53d1\u9001" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
                        }

                        @Override
                        public void onFinish() {
                            captchaReady = true;
                            text_yzm.setText("\u53d1\u9001\u9a8c\u8bc1\u7801");
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }
                    };

                    timer.start();
                }
            }
        });
    }

    public final void addJimUser(final Member user) {
        // Sends the member id, the activity's username and password fields and the member's name
        // as a signed POST, and the request is queued on the app's shared Volley queue; success
        // produces no action and errors are only printed.
        final String url = UrlBuilder.buildSignedUrl("http://www.codebook.example/api/v5/jim/user/add", false);
        Map<String, String> params = new HashMap<>();
        params.put("userid", String.valueOf(user.getId()));
        params.put("username", username);
        params.put("nickname", user.getName());
        params.put("password", password);
        StringRequest requestLogin = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result1) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                },
                params);
        // 添加到请求队列
        CrashApplication.getHttpQueue().add(requestLogin);
    }

    public final Map<String, String> buildBindParams(String voucher) {
        // Each parameter map includes the ANDROID_ID device id and devicetype "android", whatever
        // the login type.
        String deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, String> params = new HashMap<>();
        params.put("mobileArea", code);
        params.put("mobilephone", phone);
        params.put("voucher", voucher);
        // WeChat fields come from weixinUserInfo, which initViews fills from
        // AppConfig.sessionValueD only when type is the WeChat code.
        if (LoginType.WEIXIN.getCode().equals(type)) {
            params.put("unionid", weixinUserInfo.getUnionid());
            params.put("openid", weixinUserInfo.getOpenid());
            params.put("nickname", weixinUserInfo.getNickname());
            params.put("headimgurl", weixinUserInfo.getHeadimgurl());
            params.put("sex", weixinUserInfo.getSex());
            params.put("appplat", "android");
        } else if (LoginType.FACEBOOK.getCode().equals(type)) {
            Log.i("facebook", AppConfig.facebookUserInfo + "");
            if (StringUtils.isNotBlank(AppConfig.facebookUserInfo)) {
                try {
                    // JSONObject.getString throws when a key is missing, and the catch keeps
                    // whatever was already put; for example, a Facebook payload without "gender"
                    // still sends nickname and headimgurl but no sex, login_type, identifier or
                    // credential.
                    JSONObject result = new JSONObject(AppConfig.facebookUserInfo);
                    params.put("nickname", result.getString("nickname"));
                    params.put("headimgurl", result.getString("icon"));
                    params.put("sex", result.getString("gender"));
                    params.put("login_type", LoginType.FACEBOOK.getCode());
                    params.put("identifier", result.getString("userID"));
                    params.put("credential", result.getString("token"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (LoginType.LINE.getCode().equals(type)) {
            Log.i("line", AppConfig.lineUserInfo + "");
            if (StringUtils.isNotBlank(AppConfig.lineUserInfo)) {
                try {
                    JSONObject result = new JSONObject(AppConfig.lineUserInfo);
                    params.put("nickname", result.getString("nickname"));
                    params.put("headimgurl", result.getString("icon"));
                    params.put("login_type", LoginType.LINE.getCode());
                    params.put("identifier", result.getString("userID"));
                    params.put("credential", result.getString("token"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        params.put("deviceid", deviceid);
        params.put("devicetype", "android");
        return params;
    }

    /**
     * Deletes only the direct children of path; a subdirectory that still has files is not
     * emptied, and File.delete returns false for it, which is ignored.
     */
    public static void deleteFilesIn(File path) {
        if (path != null && path.exists() && path.isDirectory()) {
            // listFiles returns null when the directory cannot be read, so the loop runs only on a
            // non-null result.
            if (path.listFiles() != null){
                for (File file : path.listFiles()) {
                    file.delete();
                }
            }
        }
    }

    public void clearCache() {
        // Wipes local user state in three layers: the CacheManager, cached QR code and image
        // files, and then the application properties and named SharedPreferences files.
        manager.clear();

        String QRcodePath = "/sdcard/mima96/qrcode/";
        if (new File(QRcodePath).exists()) {
            deleteFilesIn(new File(QRcodePath));
        }
        String imagesPath = "/sdcard/mima96/images/";
        if (new File(imagesPath).exists()) {
            deleteFilesIn(new File(imagesPath));
        }
        // 清空用户信息
        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", "");
        CrashApplication.getInstance().setProperty("LOCAL_USER_INFO", "");
        // The QR code directory path string is itself used as a property key here and is reset to
        // an empty string like the other keys.
        CrashApplication.getInstance().setProperty(QRcodePath, "");
        CrashApplication.getInstance().setProperty("userInfo_is_updated", "true");
        CrashApplication.getInstance().setProperty("Countreport_bean", "");
        CrashApplication.getInstance().setProperty("LOCAL_QUESTION", "");
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");

        // commit() writes each cleared preferences file synchronously before the next line runs,
        // so the data is gone once clearCache returns.
        context.getSharedPreferences("knowmimaku", MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("AD_SPLASH", MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("Warntobuy", MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("collectionDeviceInfoVersion", MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("wxAccessToken", MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("wxUserInfo", MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("jpush", MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("countreport", MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("progress", MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("ZIXUN", MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("QRCode", MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("guide", MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("question_check", MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("guide_new_friend", MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("red_check", MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("musicInfo", MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * source must be non-null; an empty string returns false, and the loop stops at the first char
     * that isValidXmlChar rejects.
     */
    public boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isValidXmlChar(codePoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Emoji outside the Basic Multilingual Plane are stored as surrogate pairs between 0xD800 and
     * 0xDFFF, and no range below accepts those chars, so such text is flagged; control chars such
     * as 0x1 to 0x8 and 0xFFFE and 0xFFFF are rejected as well.
     */
    public final boolean isValidXmlChar(char codePoint) {
        if (codePoint == 0x0)
            return true;

        if (codePoint == 0x9 || codePoint == 0xA || codePoint == 0xD)
            return true;

        if ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
            return true;

        if ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
            return true;

        if ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF))
            return true;

        return false;
    }

    public void getCaptcha(String areaCode, String phoneNumber) {
        String url;
        Map<String, String> params = new HashMap<>();
        params.put("mobileArea", areaCode);
        params.put("mobilephone", phoneNumber);

        // The WeChat and the Facebook/Line branches build the same request: the captcha URL plus
        // unionid set to AppConfig.sessionValueC, or to an empty string when that value is blank;
        // any other type leaves the URL empty.
        if (LoginType.WEIXIN.getCode().equals(type)) {
            if (!StringUtils.isNotBlank(AppConfig.sessionValueC)) {
                url = UrlBuilder.appendAppParams("https://api.passbook.example/apiv3/app/uc/member/regwx/v9/captcha");
                params.put("unionid", "");
            } else {
                url = UrlBuilder.appendAppParams("https://api.passbook.example/apiv3/app/uc/member/regwx/v9/captcha");
                params.put("unionid", AppConfig.sessionValueC);
            }
        } else if (LoginType.FACEBOOK.getCode().equals(type) || LoginType.LINE.getCode().equals(type)) {
            if (!StringUtils.isNotBlank(AppConfig.sessionValueC)) {
                url = UrlBuilder.appendAppParams("https://api.passbook.example/apiv3/app/uc/member/regwx/v9/captcha");
                params.put("unionid", "");
            } else {
                url = UrlBuilder.appendAppParams("https://api.passbook.example/apiv3/app/uc/member/regwx/v9/captcha");
                params.put("unionid", AppConfig.sessionValueC);
            }
        } else {
            url = "";
        }
        AuthRequest requestLogin = new AuthRequest(
                context,
                Request.Method.POST,
                url,
                "get_regwx_captcha",
                params,
                "",
                false) {
            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    Log.i("response=", result.toString());
                    JSONObject response = new JSONObject(result);
                    // A code of 0 replaces yzm with data.syscaptcha, so the next submit is
                    // compared with the newly sent code; in both cases the server message is
                    // shown.
                    if (response.getInt("code") == 0) {
                        Toast.makeText(RegisterBindWxActivity.this.context, response.getString("message"), Toast.LENGTH_SHORT).show();
                        yzm = response.getJSONObject("data").getString("syscaptcha");
                    } else {
                        Toast.makeText(RegisterBindWxActivity.this.context, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        };
    }

    public final void initViews() {
        back = (ImageButton) findViewById(R.id.back_btn);
        phone_text = (TextView) findViewById(R.id.phone);
        // The phone text is built from the Intent's area code and number, for example code "86"
        // and phone "13800000000" show both separated by one space after the fixed prefix.
        phone_text.setText("\u77ed\u4fe1\u5df2\u53d1\u9001\u5230" + code + " " + phone);

        edt_yzm = (EditText) findViewById(R.id.yzm_et);
        // The watcher needs edt_yzm to exist, so it is attached right after the view lookup and
        // rejects multi-character inserts that containsEmoji flags.
        edt_yzm.addTextChangedListener(watcher);
        text_yzm = (TextView) findViewById(R.id.yzm);

        submitBtn = (RelativeLayout) findViewById(R.id.relativeLayout_account);
        // The countdown starts as soon as the screen opens, so resending is blocked for 60 seconds
        // until onFinish sets captchaReady and restores the label.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished < 1000) {
                    return;
                }
                text_yzm.setText("\u91cd\u65b0\u53d1\u9001" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
            }

            @Override
            public void onFinish() {
                captchaReady = true;
                text_yzm.setText("\u53d1\u9001\u9a8c\u8bc1\u7801");
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        };
        timer.start();
        Log.i("TAG", AppConfig.sessionValueD + "");
        if (LoginType.WEIXIN.getCode().equals(type)) {
            ObjectMapper objectMapper = new ObjectMapper();
            // Unknown JSON properties are ignored, so extra fields in the stored WeChat data do
            // not make parsing fail.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            try {
                weixinUserInfo = objectMapper.readValue(AppConfig.sessionValueD, WeixinUserInfo.class);
                // A null result or a parse error shows a message and calls finish(); finish only
                // schedules the close, so onCreate still goes on to initListeners.
                if (weixinUserInfo == null) {
                    Toast.makeText(context, "\u5fae\u4fe1\u6388\u6743\u4fe1\u606f\u9519\u8bef\uff0c\u8bf7\u8fd4\u56de\u91cd\u65b0\u6388\u6743\u767b\u5f55", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "\u5fae\u4fe1\u6388\u6743\u4fe1\u606f\u9519\u8bef\uff0c\u8bf7\u8fd4\u56de\u91cd\u65b0\u6388\u6743\u767b\u5f55", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        // Facebook/Line 登录或解析失败时没有微信用户信息
        Log.i("TAG", (weixinUserInfo != null ? weixinUserInfo.getUnionid() : null) + "");
    }

    public final void onMemberReady(Member user) {
    }

    /**
     * 服务器校验验证码，通过后凭返回的 voucher 提交绑定
     */
    public final void validCaptcha(String captcha) {
        // Shows the blocking dialog and sets isVerifying before sending, and the callbacks below
        // undo both except on the success path that continues into submitBind.
        showDialg();
        isVerifying = true;
        Map<String, String> params = new HashMap<>();
        params.put("mobileArea", code);
        params.put("mobilephone", phone);
        params.put("captcha", captcha);
        String url = UrlBuilder.appendAppParams("https://api.passbook.example/apiv3/app/uc/member/regwx/v9/validCaptcha");

        new AuthRequest(context, Request.Method.POST, url, "member_captcha", params, "", false) {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    // On code 0 the method returns without clearing isVerifying or dismissing the
                    // dialog, because submitBind shows the same dialog again and its own callbacks
                    // reset both.
                    if (response.getInt("code") == 0) {
                        submitBind(response.getJSONObject("data").getString("voucher"));
                        return;
                    }
                    Toast.makeText(RegisterBindWxActivity.this.context, response.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(RegisterBindWxActivity.this.context, RegisterBindWxActivity.this.getString(R.string.error_warning), Toast.LENGTH_SHORT).show();
                }
                // Reached for a non-zero code and for a parse failure, so both end the attempt and
                // let the user submit again.
                isVerifying = false;
                handler.sendMessage(handler.obtainMessage(1, true));
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1, true));
                isVerifying = false;
            }
        };
    }

    public final void submitBind(String voucher) {
        showDialg();
        isVerifying = true;
        String url = "";
        // The endpoint depends on type and step, for example type Facebook with step "bind" uses
        // the a2i postBind URL, while WeChat with step null uses the regwx post URL.
        if (LoginType.WEIXIN.getCode().equals(type)) {
            if ("bind".equals(step)) {
                url = UrlBuilder.appendAppParams("https://api.passbook.example/apiv3/app/uc/member/regwx/v9/postBind");
            } else {
                url = UrlBuilder.appendAppParams("https://api.passbook.example/apiv3/app/uc/member/regwx/v9/post");
            }
        } else if (LoginType.FACEBOOK.getCode().equals(type) || LoginType.LINE.getCode().equals(type)) {
            if ("bind".equals(step)) {
                url = UrlBuilder.appendAppParams("https://api.passbook.example/apiv3/app/a2i/uc/reg/postBind");
            } else {
                url = UrlBuilder.appendAppParams("https://api.passbook.example/apiv3/app/a2i/uc/reg/post");
            }
        }

        AuthRequest requestLogin = new AuthRequest(
                context,
                Request.Method.POST,
                url,
                "post_regwx_captcha",
                buildBindParams(voucher),
                "",
                false) {

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                // The guard is cleared and the dialog dismissed before parsing, so the screen is
                // usable again whether the response succeeds, fails or cannot be parsed.
                isVerifying = false;
                handler.sendMessage(handler.obtainMessage(1, true));
                try {
                    JSONObject response = new JSONObject(result);
                    int code = response.getInt("code");
                    if (code == 0) {
                        // Closes the earlier phone-entry screen through its static instance, if
                        // one is set, so going back from MainActivity does not return to it.
                        Activity activity = RegisterPhoneActivity.instance;
                        if (activity != null) {
                            activity.finish();
                        }
                        final ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // Only data.user is mapped to Member, with unknown fields ignored, and the
                        // same JSON text is cached under LOCAL_USER_INFOS below.
                        JSONObject jsonObject = response.getJSONObject("data").getJSONObject("user");
                        user = mapper.readValue(jsonObject.toString(), Member.class);
                        Toast.makeText(RegisterBindWxActivity.this.context, response.getString("message"), Toast.LENGTH_SHORT).show();

                        final UserStore userStore = new UserStore(RegisterBindWxActivity.this.context);
                        // Every row of the local "users" table is deleted before the new member is
                        // set as current, so no earlier account is left in that table.
                        userStore.deleteAllRows("users");
                        userStore.closeDatabase();

                        CrashApplication.getInstance().setCurrentUser(user);
                        // 缓存用户信息
                        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", jsonObject.toString());
                        String deviceId = Settings.Secure.getString(RegisterBindWxActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                        // 如果设备ID已改变，更新用户的deviceId
                        if (!deviceId.equals(user.getAndroidDeviceId())) {
                            user.setAndroidDeviceId(deviceId);
                        }
                        // 跳转到首页
                        jump();
                    } else {
                        Toast.makeText(RegisterBindWxActivity.this.context, response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(RegisterBindWxActivity.this.context, RegisterBindWxActivity.this.getString(R.string.error_warning), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1, true));
                isVerifying = false;
            }
        };
    }

    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Non-cancelable, so the dialog stays open until handler dismisses it after a callback
        // finishes.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("\u63d0\u4ea4\u4e2d...");
        progressDialog.show();
    }

    /**
     * Rejects pasted or multi-char input containing chars that containsEmoji flags by restoring
     * the text saved before the change and moving the cursor to its end.
     */
    public TextWatcher watcher = new TextWatcher() {
        private String str;
        private int selectionEnd;
        private boolean restoring = false;
        private int start;
        private int length;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 在 onTextChange方法后才改变tag
            if (!restoring) {
                selectionEnd = edt_yzm.getSelectionEnd();
                str = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("TAG", "onTextChanged: " + s.toString());
            if (!restoring) {
                // Only changes that add two or more chars are checked, which covers a
                // surrogate-pair emoji (count 2); a single typed char is never examined.
                if (count >= 2) {
                    if (containsEmoji(s.toString())) {
                        restoring = true;
                        Toast.makeText(context, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        // setText calls the watcher again; with restoring true, that inner
                        // beforeTextChanged keeps the snapshot and the inner onTextChanged clears
                        // the flag, so the next user edit is checked normally.
                        edt_yzm.setText(str);
                        Editable charSequence = edt_yzm.getText();
                        if (Objects.nonNull(charSequence)) {
                            Selection.setSelection(charSequence, charSequence.length());
                        }
                        return;
                    }
                }
            } else {
                restoring = false;
                return;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public void jump() {
        // The guide flag is keyed by version code, for example version 57 writes isGuided57 = true
        // in guideRecords, so any guide gated on that key does not show for this version.
        int versionCode = getResources().getInteger(R.integer.app_version_code);
        SharedPreferences guideSP = getSharedPreferences("guideRecords", MODE_PRIVATE);
        if (!guideSP.getBoolean("isGuided" + versionCode, false)) {
            SharedPreferences.Editor editor = guideSP.edit();
            editor.putBoolean("isGuided" + versionCode, true);
            editor.commit();
        }
        onMemberReady(user);
        Intent intent = new Intent(this, MainActivity.class);
        if (LoginType.WEIXIN.getCode().equals(type) || LoginType.FACEBOOK.getCode().equals(type) || LoginType.LINE.getCode().equals(type)) {
            // Only a new registration (step not "bind") asks MainActivity for the register_infor
            // page and passes the login type; a bind opens MainActivity with no extras.
            if (!"bind".equals(step)) {
                // 微信登录跳转去提交注册信息
                intent.putExtra("page", "register_infor");
                intent.putExtra("type", type);
            }
        }
        startActivity(intent);
        finish();
    }

    /**
     * Starts false and is set true only when a countdown finishes, and it gates the resend tap in
     * initListeners.
     */
    public boolean captchaReady = false;
}
