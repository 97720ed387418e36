/*
 * Runs the second step of phone registration: the user types the SMS code and a password, and the
 * app creates the account on the server. The phone number, country code and first expected code
 * arrive as intent extras, and a 60-second CountDownTimer controls when a new code may be
 * requested. On submit, the typed code is compared on the device with `sysCaptcha`, which is first
 * taken from the intent and replaced by each later captcha response. A successful registration
 * stores the returned member, closes the earlier phone screen, and moves to the main screen, while
 * two text watchers reject pasted or typed emoji in both fields.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import androidx.annotation.Nullable;

import cache.CacheManager;

import app.common.DateUtils;
import app.common.StringRequest;

import app.db.UserStore;

import app.enums.LoginType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.domain.Member;

import org.json.JSONObject;

import com.android.volley.Response;

import app.util.AuthRequest;
import app.util.UrlBuilder;

/**
 * Holds its screen state in public fields that the click listeners, request callbacks and timers
 * read and write on the main thread.
 */
public class V9RegisterYzmActivity extends BaseActivity {
    public Context appContext;
    public ImageButton backButton;
    public CacheManager cacheManager;
    public String phone;
    public String username;
    public String password;
    public Member member;
    public TextView phoneText;
    public EditText yzm;
    public TextView yzmButton;
    public EditText pwd;
    public RelativeLayout relativeLayoutAccount;
    public RelativeLayout relativeLayoutAgree;
    public ImageView agree;
    public TextView rule;

    /**
     * Starts true, so the agreement counts as accepted until the user taps the agreement row to
     * clear it.
     */
    public boolean agreed = true;
    /**
     * Stays false while a countdown runs; only a timer's onFinish sets it to true, so the resend
     * button does nothing for the first 60 seconds.
     */
    public boolean canSend = false;
    public CountDownTimer timer;
    /**
     * Set in reg() and cleared in both request callbacks; while true, further submit taps only
     * show a toast and send no second request.
     */
    public boolean isRegging = false;
    /**
     * Expected SMS code for the on-device comparison in the submit handler.
     */
    public String sysCaptcha;
    public String countryCode;
    public ProgressDialog progressDialog;

    // 关闭提交进度框
    public Handler handler = new Handler() {
        // Only `what == 1` is handled; each registration callback sends that message to close the
        // progress dialog opened by showDialg().
        public void handleMessage(Message message) {
            if (message.what == 1) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    /**
     * BaseActivity uses this layout id to build the screen.
     */
    @Override
    public int setContentLayout() {
        return R.layout.v9_register_phone2;
    }

    /**
     * The extras must be read before initView(), which puts the country code and phone into the
     * header text, and the views must exist before bindEvents() attaches listeners to them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra("phone");
        countryCode = getIntent().getStringExtra("code");
        // The "yzm" extra is the code from the previous screen's request; submit checks against it
        // until getCaptcha() replaces it.
        sysCaptcha = getIntent().getStringExtra("yzm");
        appContext = this;
        cacheManager = new CacheManager(this);
        initView();
        bindEvents();
        initSystemBar();
    }

    /**
     * Paired with onStop so Countly can track the session while the screen is visible.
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

    /**
     * Looks up the views, attaches the emoji watchers, and starts the first countdown right away,
     * because a code has already been sent before this screen opens.
     */
    private void initView() {
        backButton = findViewById(R.id.back_btn);
        phoneText = findViewById(R.id.phone);
        phoneText.setText("短信已发送到" + countryCode + " " + phone);

        ///验证码
        yzm = findViewById(R.id.yzm_et);
        yzm.addTextChangedListener(watcher);
        yzmButton = findViewById(R.id.yzm);
        ////密码
        pwd = findViewById(R.id.password_et);
        pwd.addTextChangedListener(watcher2);
        relativeLayoutAccount = findViewById(R.id.relativeLayout_account);
        relativeLayoutAgree = findViewById(R.id.relativeLayout_agree);
        agree = findViewById(R.id.agree);
        rule = findViewById(R.id.rule);
        /*验证码倒计时*/
        timer = new CountDownTimer(60000, 1000) {
            // With a one-second interval, the label counts down to the last whole second; for
            // example, 45 000 ms left shows the resend text with the value from
            // DateUtils.secondsOfMinute(45000).
            @Override
            public void onTick(long millisUntilFinished) {
                // A final tick under one second is skipped so it does not overwrite the label that
                // onFinish sets.
                if (millisUntilFinished < 1000) {
                    // 在finish方法已经处理了返回操作
                    return;
                }
                yzmButton.setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
            }

            // Reopens sending and resets the label, then drops the timer reference so a later
            // resend makes a new one.
            @Override
            public void onFinish() {
                canSend = true;
                yzmButton.setText("发送验证码");
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        };
        timer.start();
    }

    @Override
    public void onDestroyActivity() {

    }


    /**
     * Wires the back, submit, resend and agreement controls.
     */
    private void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**客户端注册**/
        relativeLayoutAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order, and only the first failing check shows a toast:
                // code present, password present, agreement accepted, code matches, no request in
                // flight.
                if (!"".equals(yzm.getText().toString().trim())) {
                    if (!"".equals(pwd.getText().toString().trim())) {
                        if (agreed) {
                            // Both sides of the comparison are exact strings; the typed value is
                            // trimmed, so " 1234 " matches an expected "1234".
                            if (sysCaptcha.equals(yzm.getText().toString().trim())) {
                                if (!isRegging) {
                                    reg();
                                } else {
                                    Toast.makeText(appContext, "正在创建账号，请勿重复点击", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(appContext, "验证码错误", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(appContext, "请同意《密码酷用户协议》", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(appContext, "请输入密码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(appContext, "请填写验证码", Toast.LENGTH_SHORT).show();
                }
            }
        });
        /**发送验证码**/
        yzmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during a countdown are ignored; otherwise a new code is requested and the
                // lock is set again before the new 60-second timer starts.
                if (canSend) {
                    getCaptcha(countryCode, phone);
                    canSend = false;
                    // Replaces the timer reference, which the previous timer's onFinish set to
                    // null, so that the new timer's onFinish cancels and clears itself.
                    timer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (millisUntilFinished < 1000) {
                                // 在finish方法已经处理了返回操作
                                return;
                            }
                            yzmButton.setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
                        }

                        @Override
                        public void onFinish() {
                            canSend = true;
                            yzmButton.setText("发送验证码");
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

        /**用户协议**/
        relativeLayoutAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag and the radio image together, so the image always matches what
                // the submit check reads.
                if (agreed) {
                    agreed = false;
                    agree.setBackgroundResource(R.mipmap.login_radio_unselected);
                } else {
                    agreed = true;
                    agree.setBackgroundResource(R.mipmap.login_radio_selected);
                }

            }
        });

        rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /*
    * 移动端注册，手机号加登陆密码
    * */
    private void reg() {
        // Records an ADD_ACCOUNT Countly event tagged with the app version and platform before any
        // network work.
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("ADD_ACCOUNT", segmentation, 1);
        showDialg();
        // Set before the request is built, so a second tap that arrives while it runs is refused
        // by the submit handler.
        isRegging = true;
        showDialg();
        String android_device_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);//获取手机唯一标识
        Map<String, String> map = new HashMap<>();
        map.put("mobilephone", phone);
        // The password is sent as typed; only the emptiness check trimmed it.
        map.put("password", pwd.getText().toString());
        map.put("appplat", "android");
        map.put("deviceid", android_device_id);
        map.put("devicetype", "android");
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/reg/post");
        // AuthRequest sends itself when constructed, so only the overridden callbacks stay
        // attached to this screen.
        new AuthRequest(appContext, Request.Method.POST, url, "post_reg_captcha", map, "", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("result=", response);
                isRegging = false;
                // Dismisses the dialog through the handler for any response, before the code is
                // parsed, so the dialog also closes when the code is non-zero or parsing throws.
                handler.sendMessage(handler.obtainMessage(1, Boolean.TRUE));
                try {
                    JSONObject object = new JSONObject(response);
                    // A code of 0 means success; any other code only shows the server message and
                    // leaves the user on this screen to try again.
                    if (object.getInt("code") == 0) {
                        // The phone-entry screen sits below this one in the back stack, so it is
                        // closed through its static instance to keep the back button from
                        // returning to it.
                        Activity phoneActivity = V9RegisterPhoneActivity.instance;
                        if (phoneActivity != null) {
                            phoneActivity.finish();
                        }
                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown JSON fields are ignored, so extra server fields in data.user do
                        // not make readValue throw.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                false);
                        JSONObject userJson = object.getJSONObject("data").getJSONObject("user");
                        member = mapper.readValue(userJson.toString(), Member.class);

                        Toast.makeText(appContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                        UserStore userStore = new UserStore(appContext);
                        // Removes all rows from the local users table before the new member
                        // becomes the current user.
                        userStore.deleteAllRows("users");
                        userStore.closeDatabase();
                        /**注册成功后，设置用户信息**/
                        CrashApplication.getInstance().setCurrentUser(member);
                        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userJson.toString());
                        // The stored token is blanked and the user JSON is saved as
                        // LOCAL_USER_INFOS.
                        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
                        String android_device_id = Settings.Secure.getString(getContentResolver(),
                                Settings.Secure.ANDROID_ID);//获取手机唯一标识
                        // Puts this device's ANDROID_ID on the member object when the server
                        // returned a different value.
                        if (!android_device_id.equals(member.getAndroidDeviceId())) {
                            member.setAndroidDeviceId(android_device_id);
                        }

                        // Runs last, after the member and properties are stored, because it starts
                        // the main screen and finishes this one.
                        jump();
                    } else {
                        // Parse errors in this branch and above are only printed, and the user
                        // stays on this screen.
                        Toast.makeText(appContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                // On a network failure, the dialog closes and the lock is released so the user can
                // submit again.
                handler.sendMessage(handler.obtainMessage(1, Boolean.TRUE));
                isRegging = false;
            }
        };
    }

    /**
     * Resets local state in three places: the CacheManager store, files in two directories on
     * external storage, and the application properties together with a set of named
     * SharedPreferences files.
     */
    public void clearCache() {
        cacheManager.clear();
        //清除二维码缓存
        if (new File("/sdcard/mima96/qrcode/").exists()) {
            // deleteAllFiles removes only the direct children; File.delete will not remove a
            // subdirectory that still has entries.
            deleteAllFiles(new File("/sdcard/mima96/qrcode/"));
        }
        //清除图片缓存
        if (new File("/sdcard/mima96/images/").exists()) {
            deleteAllFiles(new File("/sdcard/mima96/images/"));
        }
        // Blanks the stored user info, token and related properties, and sets userInfo_is_updated
        // to "true".
        CrashApplication application = CrashApplication.getInstance();
        application.setProperty("LOCAL_USER_INFOS", "");
        application.setProperty("LOCAL_USER_INFO", "");
        application.setProperty("/sdcard/mima96/qrcode/", "");
        application.setProperty("userInfo_is_updated", "true");
        application.setProperty("Countreport_bean", "");
        application.setProperty("LOCAL_QUESTION", "");
        application.setProperty("LOCAL_TOKEN", "");

        // commit() writes each clear at once, so the files are empty before the method returns.
        appContext.getSharedPreferences("knowmimaku", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("AD_SPLASH", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("Warntobuy", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("collectionDeviceInfoVersion", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("wxAccessToken", Context.MODE_PRIVATE).edit().clear().commit();
        appContext.getSharedPreferences("wxUserInfo", Context.MODE_PRIVATE).edit().clear().commit();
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

    /**
     * Does nothing for a null, missing or non-directory root; listFiles can return null on an I/O
     * error, which the null check covers.
     */
    private static void deleteAllFiles(File root) {
        if (root != null && root.exists()) {
            if (root.isDirectory()) {
                File files[] = root.listFiles();
                if (files != null) {
                    for (File f : files) {
                        f.delete();
                    }
                }
            }
        }
    }


    /**
     * Reuses a single ProgressDialog; it cannot be cancelled, so it stays up until handler message
     * 1 dismisses it.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("提交中...");
        progressDialog.show();
    }

    private void addRemoteUser(Member newMember) {
        // Unlike the registration calls, this URL is signed through UrlBuilder.buildSignedUrl and
        // the request goes on the application's shared Volley queue.
        String url = UrlBuilder.buildSignedUrl("http://www.website.example/api/v5/jim/user/add", false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", String.valueOf(newMember.getId()));
        // username and password come from this activity's fields, not from the member object.
        params.put("username", username);
        params.put("nickname", newMember.getName());
        params.put("password", password);
        // Any successful response is ignored; errors are only printed.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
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

    private void afterRegister(Member newMember) {
    }

    /**
     * Marks the guide as shown for the current version code, starts the main screen, and finishes
     * this activity.
     */
    public void jump() {
        int versionCode = getResources().getInteger(R.integer.app_version_code);
        SharedPreferences sharedPreferences = getSharedPreferences("guideRecords", Context.MODE_PRIVATE);
        // The key includes the version code; with version code 42, the key is "isGuided42", so
        // each app version has its own flag.
        boolean isFirstRun = sharedPreferences.getBoolean("isGuided" + versionCode, false);
        if (!isFirstRun) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isGuided" + versionCode, true);
            editor.commit();
        }
        afterRegister(member);
        Intent intent = new Intent(this, MainActivityV9.class);
        // The extras tell MainActivityV9 which page to open and that the login type is ACCOUNT.
        intent.putExtra("page", "register_infor");
        intent.putExtra("type", LoginType.ACCOUNT.getCode());
        startActivity(intent);
        finish();
    }

    public void getCaptcha(String countryCode, final String phone) {
        // Sends the country code and phone to the captcha endpoint; the resend button calls this,
        // and so does nothing else here.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/reg/captcha");
        Map<String,String> map = new HashMap<>();
        map.put("mobileArea",countryCode);
        map.put("mobilephone",phone);
        new AuthRequest(appContext, Request.Method.POST, url, "reg_captcha", map, "", false) {
            @Override
            public void onSuccess(String response) {
                try {
                    // 响应中含有验证码，不写入日志
                    Log.i("TAG", "reg_captcha response length: " + response.length());
                    JSONObject object =new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        Toast.makeText(appContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                        // A successful reply replaces the expected code, so the submit check now
                        // compares against the latest code sent.
                        sysCaptcha = object.getJSONObject("data").getString("syscaptcha");
                    } else {
                        // If data.status is "1", the app opens the failure screen with the phone
                        // number and returns without a toast; any other error only shows the
                        // server message.
                        if ("1".equals(object.getJSONObject("data").getString("status"))) {
                            Intent intent = new Intent(appContext, V9RegisterFailActivity.class);
                            intent.putExtra("phone",phone);
                            startActivity(intent);
                            return;
                        }
                        Toast.makeText(appContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        };
    }

    /**
     * Rejects emoji in the code field by restoring the text saved just before the change.
     */
    public TextWatcher watcher = new TextWatcher() {
        private String temp;
        // 记录光标的位置
        private int editStart;
        private int editEnd;
        private boolean flag = false;
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 只记录长度，不记录验证码内容
            Log.e("TAG", "onTextChanged: length " + s.length());
            // Set just before setText(temp) below; that call fires this watcher again, and the
            // flag makes the nested beforeTextChanged keep temp and this method return once after
            // clearing the flag.
            if (flag){
                flag = false;
                return;
            }
            // Only changes that insert two or more chars are checked, such as a paste or one emoji
            // made of a surrogate pair; a single typed char is never checked.
            if (count>=2&&containsEmoji(s.toString())){
                flag=true;
                Toast.makeText(appContext, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                yzm.setText(temp);
                Editable editable = yzm.getText();
                if (Objects.nonNull(editable)) {
                    // Puts the cursor at the end of the restored text.
                    Selection.setSelection(editable, editable.length());
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (flag){
                return;
            }
            // Saves the text before each normal edit so a rejected edit can be undone.
            editStart = yzm.getSelectionEnd();
            temp = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Same emoji rejection as the code watcher, applied to the password field.
     */
    public TextWatcher watcher2 = new TextWatcher() {
        private String temp;
        // 记录光标的位置
        private int editStart;
        private int editEnd;
        private boolean flag = false;
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 只记录长度，不记录密码内容
            Log.e("TAG", "onTextChanged: length " + s.length());
            if (flag){
                flag = false;
                return;
            }
            // A two-char insert with an emoji restores the earlier password text and shows the
            // warning toast.
            if (count>=2&&containsEmoji(s.toString())){
                flag=true;
                Toast.makeText(appContext, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                pwd.setText(temp);
                Editable editable = pwd.getText();
                if (Objects.nonNull(editable)) {
                    Selection.setSelection(editable, editable.length());
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (flag){
                return;
            }
            editStart = pwd.getSelectionEnd();
            temp = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Accepts NUL, tab, LF, CR, and the char ranges 0x20–0xD7FF and 0xE000–0xFFFD; UTF-16
     * surrogate halves (0xD800–0xDFFF), which encode every character above 0xFFFF, are not
     * accepted, so those characters count as emoji.
     */
    private boolean isNotEmojiCharacter(char codePoint){
        return (codePoint == 0x0)
                || (codePoint == 0x9)
                || (codePoint == 0xA)
                || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
    /**
     * 检验输入内容，判断是否含有Emoji
     */
    public boolean containsEmoji(String source) {
        // Scans char by char and returns true at the first char that is not accepted; an empty
        // string returns false.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if(!isNotEmojiCharacter(codePoint)){
                return true;
            }
        }
        return false;
    }
}
