/*
 * Second step of phone sign-up: the screen takes the phone number, area code and expected SMS code
 * passed in by the previous screen, lets the user type the code and a password, and posts them to
 * the member registration endpoint. A 60-second countdown starts as the views are built and locks
 * the resend button; when it ends or a resend fails, canSendCode lets getCaptcha request a new
 * code, and its reply replaces the stored captcha. The account button checks every input locally,
 * including comparing the typed code with captcha, before register() runs. On success the member
 * is parsed and set as the app's current user, and jump() opens the main screen. Two text watchers
 * undo multi-character insertions that contain disallowed chars such as emoji.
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

import app.db.UserStore;

import app.enums.LoginType;

import com.android.volley.Response;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.domain.Member;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import org.json.JSONObject;

import app.common.DateUtils;
import app.common.StringRequest;

public class RegisterYzmActivity extends Activity {

    /**
     * Toggled by the agreement row, which also swaps the tick image; the account button refuses to
     * register while this is false.
     */
    private boolean agreed = true; // 默认同意协议
    /**
     * Gates the resend button. It stays false until a countdown finishes or a captcha request
     * fails, so only one code request is allowed per 60-second window.
     */
    private boolean canSendCode = false;

    /**
     * Set just before the registration request is built and cleared in both of its callbacks, so a
     * second tap on the account button while a request is pending only shows a toast.
     */
    private boolean registering;

    private ImageButton backButton;
    private TextView phoneText;
    private EditText yzmEdit;
    private TextView yzmButton;
    private EditText passwordEdit;

    private RelativeLayout accountLayout;
    private RelativeLayout agreeLayout;
    private ImageView agreeImage;
    private TextView ruleText;

    /**
     * Used only as request headers by syncUserToServer; nothing in this class assigns it.
     */
    private String userName;
    private String password;

    private Context appContext;
    private Member member;

    private String phone;
    private String code;
    /**
     * Expected SMS code, first taken from the "yzm" extra and then replaced by the "syscaptcha"
     * value of each successful resend. The account button compares the trimmed input against it
     * before any network call.
     */
    private String captcha;

    private CacheManager cacheManager;
    private ProgressDialog progressDialog;

    /**
     * Holds whichever countdown is running, the one from initViews or one from a resend. Each
     * onFinish and the cleanup paths cancel it and set it to null, so a null value means no
     * countdown is running.
     */
    CountDownTimer countDownTimer;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(@Nullable Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.register_phone2_activity);

        // The three extras come from the previous step: the number, its area code (shown before
        // the number and sent as mobileArea on resend), and the code already sent to it.
        this.phone = getIntent().getStringExtra("phone");
        this.code = getIntent().getStringExtra("code");
        this.captcha = getIntent().getStringExtra("yzm");

        // get app context
        appContext = this;
        // initViews must run before setListeners, because the listeners are attached to the views
        // it looks up.
        cacheManager = new CacheManager(this);

        initViews();
        setListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop so Countly can track this activity's visible time.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onDestroy() {
        // Stops a running countdown so its callbacks cannot touch yzmButton after the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Called by jump with the registered member just before the main screen is started; it is
     * empty here, so only a subclass override does anything.
     */
    protected void onMemberReady(Member member) {
    }

    /**
     * Reuses one dialog per activity, so calling it twice only shows the same dialog again. It
     * cannot be cancelled by the user and is dismissed through handler message 1.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("提交中...");
        progressDialog.show();
    }

    /**
     * Deletes only the direct entries of the folder, not the folder itself. File.delete fails on a
     * subfolder that still has files, so nested content survives. A null, missing or non-directory
     * argument, or an unreadable listing, is a no-op.
     */
    public static void clearDirectory(File adir) {
        if (adir == null || !adir.exists() || !adir.isDirectory()) {
            return;
        }
        File[] files = adir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        accountLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order (code present, password present, agreement ticked, code
                // matches, no request pending), and the first failure shows its toast and stops.
                // For example, an empty code with an empty password reports only the missing code.
                if ("".equals(yzmEdit.getText().toString().trim())) {
                    Toast.makeText(appContext, "请填写验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if ("".equals(passwordEdit.getText().toString().trim())) {
                    Toast.makeText(appContext, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!agreed) {
                    Toast.makeText(appContext, "请同意《密码酷用户协议》", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The code is checked on the device against captcha; the registration request
                // itself does not carry the typed code.
                if (!captcha.equals(yzmEdit.getText().toString().trim())) {
                    Toast.makeText(appContext, "验证码错误", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (registering) {
                    Toast.makeText(appContext, "正在创建账号，请勿重复点击", Toast.LENGTH_SHORT).show();
                    return;
                }

                register();
            }
        });

        yzmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps while a countdown runs are ignored. On an allowed tap the request is sent,
                // the flag is cleared and a new 60 s timer is started at once, without waiting for
                // the reply.
                if (canSendCode) {
                    getCaptcha(code, phone);
                    canSendCode = false;

                    countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The last tick can arrive with under a second left; it is skipped so
                            // the label does not show a zero count before onFinish resets it.
                            if (millisUntilFinished < 1000) {
                                return;
                            }
                            yzmButton.setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
                        }

                        @Override
                        public void onFinish() {
                            // Re-enables resending and restores the label. Nulling the field marks
                            // that no timer is running.
                            canSendCode = true;
                            yzmButton.setText("发送验证码");
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                        }
                    };
                    countDownTimer.start();
                }
            }
        });

        agreeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (agreed) {
                    agreed = false;
                    agreeImage.setBackgroundResource(R.drawable.zi_unselect);
                } else {
                    agreed = true;
                    agreeImage.setBackgroundResource(R.drawable.zi_select);
                }
            }
        });

        ruleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Message 1 is posted from the registration callbacks to close the progress dialog. Any other
     * message is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Posts the member's id, user name, nickname and password as HTTP headers to a signed URL on
     * the queue shared through CrashApplication. The reply is ignored and errors are only printed.
     */
    private void syncUserToServer(Member member) {
        // 将需要的参数通过POST传值给服务器
		String url = "http://www.appsite.example/api/v5/jim/user/add";
		url = UrlBuilder.buildSignedUrl(url, false);
		Map<String, String> headers = new HashMap<>();
		headers.put("userid", String.valueOf(member.getId()));
		headers.put("username", userName);
		headers.put("nickname", member.getName());
		headers.put("password", password);
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		}, headers);

		CrashApplication.getHttpQueue().add(request);
	}
    
    
    /**
     * Wipes local user state: the cache manager, the files in the two image folders, several
     * stored properties (LOCAL_TOKEN and the stored user info among them) and a fixed list of
     * SharedPreferences files. userInfo_is_updated is set to "true" rather than emptied.
     */
    public void clearCache() {
        cacheManager.clear();

        File file = new File("/sdcard/mima96/qrcode/");
        if (file.exists()) {
            clearDirectory(file);
        }
        File images = new File("/sdcard/mima96/images/");
        if (images.exists()) {
        	clearDirectory(images);
        }

        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", "");
        CrashApplication.getInstance().setProperty("LOCAL_USER_INFO", "");
        CrashApplication.getInstance().setProperty("/sdcard/mima96/qrcode/", "");
        CrashApplication.getInstance().setProperty("userInfo_is_updated", "true");
        CrashApplication.getInstance().setProperty("Countreport_bean", "");
        CrashApplication.getInstance().setProperty("LOCAL_QUESTION", "");
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");

        // commit() writes synchronously, so each file is empty once the call returns.
        appContext.getSharedPreferences("knowmimaku", Context.MODE_PRIVATE).edit().clear().commit();
        // 清空缓存的数据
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

    private void register() {
        // Records an ADD_ACCOUNT analytics event with count 1, tagged with app version and
        // platform, before the request is made, so failed attempts are counted too.
        Map<String, Object> segments = new HashMap();
        segments.put("appVersion", "Android" + CrashApplication.version);
        segments.put("appPlat", "Android");
        Countly.sharedInstance().events().recordEvent("ADD_ACCOUNT", segments,1);

        showDialg();
        this.registering = true;
        showDialg();
        // ANDROID_ID identifies the device to the server. It is read again on success to compare
        // with the device id in the returned member.
        String deviceid = android.provider.Settings.Secure.getString(RegisterYzmActivity.this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        Map<String, String> params = new HashMap<>();
        params.put("mobilephone", phone);
        // Unlike the checks in the click handler, the password is sent untrimmed, so leading or
        // trailing spaces become part of it.
        params.put("password", passwordEdit.getText().toString());
        params.put("appplat", "android");
        params.put("deviceid", deviceid);
        params.put("devicetype", "android");

        String VALIDATECODE = UrlBuilder.appendAppParams("https://api.appcloud.example/apiv3/app/a2i/uc/member/reg/post");

        // Both callbacks post message 1 to close the dialog and clear registering, so the account
        // button works again whatever the outcome.
        AuthRequest request = new AuthRequest(appContext, Request.Method.POST, VALIDATECODE, "post_reg_captcha", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1, true));
                registering = false;
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result=", response);
                handler.sendMessage(handler.obtainMessage(1, true));
                RegisterYzmActivity.this.registering = false;
                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    // Code 0 means the account was created; any other code only shows the server's
                    // message and leaves the user on this screen.
                    if (0 == code) {
                        // Closes the earlier phone-entry screen through its static instance
                        // reference, if it is still alive, so going back after registration does
                        // not return to the sign-up flow.
                        Activity register_phone_ac = RegisterPhoneActivity.instance;
                        if (null != register_phone_ac) {
                            register_phone_ac.finish();
                        }

                        ObjectMapper objectMapper = new ObjectMapper();
                        // Lets fields in the user JSON that Member does not declare be skipped
                        // instead of throwing, which would land in the catch below and stop the
                        // flow silently.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject userObject = result.getJSONObject("data").getJSONObject("user");
                        String user = userObject.toString();
                        member = objectMapper.readValue(user, Member.class);

                        Toast.makeText(appContext, result.getString("message"), Toast.LENGTH_SHORT).show();

                        UserStore store = new UserStore(appContext);
                        // Empties the local users table before the new member is set as current,
                        // so rows of an earlier account do not remain.
                        store.deleteAllRows("users");
                        store.closeDatabase();

                        CrashApplication.getInstance().setCurrentUser(member);
                        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userObject.toString());
                        // The stored token is blanked, so no token from an earlier session stays
                        // stored beside the new user.
                        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");

                        String deviceid = android.provider.Settings.Secure.getString(RegisterYzmActivity.this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                        // Makes the member object carry this device's ANDROID_ID when the server
                        // returned a different or missing one.
                        if (!deviceid.equals(member.getAndroidDeviceId())) {
                            member.setAndroidDeviceId(deviceid);
                        }


                        jump();
                    } else {
                        Toast.makeText(appContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void jump() {
        // 跳转判断是否该实现引导页
        SharedPreferences guidePref = getSharedPreferences("guideRecords", MODE_PRIVATE);
        // The guide flag is keyed by version code; version 120, for example, uses "isGuided120",
        // so each new version code starts without the flag.
        int currentVersionCode = getResources().getInteger(R.integer.app_version_code);
        // 获取判断是否第一次进入程序
        boolean isFirstStart = guidePref.getBoolean("isGuided" + currentVersionCode, false);
        // Sets the flag the first time this version reaches here; later runs find it already true
        // and write nothing.
        if (!isFirstStart) {
            SharedPreferences.Editor preferencesEditor = guidePref.edit();
            preferencesEditor.putBoolean("isGuided" + currentVersionCode, true);
            preferencesEditor.commit();
        }

        onMemberReady(member);
        Intent intent = new Intent(RegisterYzmActivity.this, MainActivityV9.class);
        // The extras tell the main screen that it was opened from registration and by which login
        // type.
        intent.putExtra("page", "register_infor");
        intent.putExtra("type", LoginType.ACCOUNT.getCode());

        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back on the main screen does not
        // return here.
        finish();
    }

    public void getCaptcha(final String mobileArea, final String mobilephone) {
        String SENDCAPTCHA = UrlBuilder.appendAppParams("https://api.appcloud.example/apiv3/app/a2i/uc/member/reg/captcha");
        Map<String, String> params = new HashMap<>();
        // mobileArea is the area code passed in as "code", matching the prefix shown in phoneText.
        params.put("mobileArea", mobileArea);
        params.put("mobilephone", mobilephone);

        AuthRequest request = new AuthRequest(appContext, Request.Method.POST, SENDCAPTCHA, "reg_captcha", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // A failed request ends the countdown early and re-enables the button, so the user
                // can try again at once instead of waiting out the 60 s.
                Toast.makeText(appContext, getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                canSendCode = true;
                yzmButton.setText("发送验证码");
            }

            @Override
            public void onSuccess(String response) {
                try {
                    Log.i("TAG", response);
                    JSONObject result = new JSONObject(response);
                    int result_code = result.getInt("code"); // 0:验证码发送成功 非0:发送失败
                    if (0 == result_code) {
                        Toast.makeText(appContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                        JSONObject data = result.getJSONObject("data");
                        // The new server-issued code replaces captcha, so after a resend only the
                        // latest code passes the check in the click handler.
                        captcha = data.getString("syscaptcha");
                    } else {
                        JSONObject data = result.getJSONObject("data");
                        String status = data.getString("status");
                        // status:0 未注册过
                        // :1 已注册过
                        if ("1".equals(status)) {
                            Intent intent = new Intent(appContext, RegisterFailActivity.class);
                            intent.putExtra("phone", mobilephone);
                            startActivity(intent);
                        } else {
                            Toast.makeText(appContext, result.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Reports true as soon as one UTF-16 unit fails isValidChar. Emoji outside the Basic
     * Multilingual Plane are stored as surrogate pairs in 0xD800–0xDFFF, which fail, so they are
     * caught. An empty string returns false.
     */
    public boolean containsEmoji(String source) {
        int len = source.length();

        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if (!isValidChar(codePoint)) {
                // 判断到了这里表明，确认有表情字符
                return true;
            }
        }

        return false;
    }

    /**
     * A char is rejected when it is 0x1–0x8, 0xB, 0xC, 0xE–0x1F, 0xD800–0xDFFF, 0xFFFE or 0xFFFF.
     * For example, 0x41 ('A') passes and the high surrogate 0xD83D fails.
     */
    private boolean isValidChar(char codePoint) {
        // 参考Unicode编码表
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * Shields yzmEdit from emoji. beforeTextChanged saves the text before each edit; if the change
     * holds a rejected char, onTextChanged puts the saved text back.
     */
    TextWatcher watcher = new TextWatcher() {

        String string;
        boolean ignoreChange = false;    //是否忽略本次文字改变事件
        int start, before, selectionEnd;

        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            // While a rollback is in progress the saved text must not be overwritten by the nested
            // callback that setText triggers.
            if (!ignoreChange) {
                selectionEnd = yzmEdit.getSelectionEnd();
                string = s.toString();
            }
        }


        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("TAG", "onTextChanged: " + s.toString());
            if (!ignoreChange) {
                // Only insertions of two or more chars are checked, which covers a surrogate pair
                // or a paste. A single typed char is never checked.
                if (count >= 2) {
                    if (containsEmoji(s.toString())) {//包含
                        ignoreChange = true;
                        Toast.makeText(appContext, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        // setText fires the watcher again; with ignoreChange true, that nested
                        // onTextChanged resets the flag and skips the check, so the rollback does
                        // not recurse.
                        yzmEdit.setText(string);
                        Editable etext = yzmEdit.getText();
                        if(Objects.nonNull(etext))
                        Selection.setSelection(etext, etext.length());
                        return;
                    }
                }
            } else {
                ignoreChange = false;
            }
        }


        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Same rollback as watcher, applied to passwordEdit, with the text kept out of the log.
     */
    TextWatcher watcher2 = new TextWatcher() {

        String string;
        boolean ignoreChange = false;    //是否忽略本次文字改变事件
        int start, before, selectionEnd;

        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            if (!ignoreChange) {
                selectionEnd = passwordEdit.getSelectionEnd();
                string = s.toString();
            }
        }


        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 密码内容不写入日志
            Log.e("TAG", "onTextChanged");
            if (!ignoreChange) {
                // As in watcher, only insertions of at least two chars are checked for rejected
                // units.
                if (count >= 2) {
                    if (containsEmoji(s.toString())) {//包含
                        ignoreChange = true;
                        Toast.makeText(appContext, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        // The nested callback from this setText resets ignoreChange instead of
                        // checking again.
                        passwordEdit.setText(string);
                        Editable etext = passwordEdit.getText();
                        if(Objects.nonNull(etext))
                        Selection.setSelection(etext, etext.length());
                        return;
                    }
                }
            } else {
                ignoreChange = false;
            }
        }


        public void afterTextChanged(Editable s) {
        }
    };

    private void initViews() {
        backButton = findViewById(R.id.back_btn);

        phoneText = findViewById(R.id.phone);
        // Shows the area code and number the SMS was sent to, e.g. "86 13800000000" after the
        // prefix text.
        phoneText.setText("短信已发送到" + code + " " + phone);
        yzmEdit = findViewById(R.id.yzm_et);
        //防止用户输入表情
        yzmEdit.addTextChangedListener(watcher);

        yzmButton = findViewById(R.id.yzm);

        passwordEdit = findViewById(R.id.password_et);
        //防止用户输入表情
        passwordEdit.addTextChangedListener(watcher2);

        accountLayout = findViewById(R.id.relativeLayout_account);
        agreeLayout = findViewById(R.id.relativeLayout_agree);
        agreeImage = findViewById(R.id.agree);
        ruleText = findViewById(R.id.rule);

        // The code was already sent before this screen opened, so the countdown starts right away
        // and resending stays locked until it ends. This timer is the same as the one the resend
        // button builds.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished < 1000) {
                    return;
                }
                yzmButton.setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
            }

            @Override
            public void onFinish() {
                canSendCode = true;
                yzmButton.setText("发送验证码");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        };
        countDownTimer.start();
    }
}
