/*
 * Drives a password-reset screen where the user enters a phone number and area code, requests an
 * SMS verification code, then types that code and a new password and submits. initViews binds
 * every view and must run before initListeners, which attaches all click handlers to them. Sending
 * a code starts a 60-second countdown gated by canSendCode, and the server's reply stores the
 * expected code in captcha. The submit handler compares the typed code against captcha before
 * resetPassword posts the new password. The requesting flag and a progress dialog, dismissed
 * through handler, keep one reset request in flight. A support button places a phone call once the
 * CALL_PHONE permission is granted.
 */
package net.syrivik.mima96.activity.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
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

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.common.DateUtils;
import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.PhoneAreaListActivity;

import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

public class ChangePasswordActivity extends Activity {

    /**
     * Message code that handler treats as a request to close progressDialog; the message's object
     * argument is ignored.
     */
    public static final int DISMISS_DIALOG_MSG = 1;

    public String phone;
    public EditText phoneEdit;
    public TextView areaText;
    public ImageView clearButton;
    public EditText passwordEdit;
    public TextView captchaButton;
    public EditText checkNumberEdit;
    public RelativeLayout sureLayout, serviceLayout;
    public ImageButton backButton;
    public CountDownTimer countDownTimer;
    public String areaCode;
    public ProgressDialog progressDialog;
    /**
     * True while no countdown is running; cleared when a code request starts, and set back by the
     * timer's onFinish or by a failed code request.
     */
    public boolean canSendCode = true;
    public Context context;
    /**
     * Intent extra "from"; the value "account" prefills the phone and area fields and starts the
     * countdown at once.
     */
    public String source;
    public ImageView passwordToggle;
    /**
     * Expected verification code: first the intent's "yzm" extra (null when absent), later
     * replaced by the server's syscaptcha value.
     */
    public String captcha = "";
    /**
     * Stays true for the life of one reset request so repeated taps on the submit button are
     * rejected.
     */
    public boolean requesting;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_activity);

        context = this;
        // Any of these extras may be absent and then stays null; phone and areaCode are only
        // copied into the fields when source is "account".
        phone = getIntent().getStringExtra("phone");
        areaCode = getIntent().getStringExtra("code");

        captcha = getIntent().getStringExtra("yzm");
        source = getIntent().getStringExtra("from");

        // initViews must run first, because initListeners dereferences every view it looks up.
        initViews();
        initListeners();
    }

    @SuppressLint("HandlerLeak")
    @SuppressWarnings("unused")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS_DIALOG_MSG:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    @SuppressWarnings({"WeakerAccess", "unused"})
    public TextWatcher watcher = new TextWatcher() {
        private String lastText;
        private int lastStart;

        private int lastCount;
        boolean ignoreChange;  //控制文本修改时，递归调用


        private int selectionEnd;  //用于获取光标位置

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!ignoreChange) {
                selectionEnd = phoneEdit.getSelectionEnd();
                //记录上次输入的文本
                lastText = s.toString();
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            Log.e("TAG", "onTextChanged: " + s.toString());
            if (!ignoreChange) {
                //一些中文和日文占两个字节，过滤掉从软键盘添加的类似于Emoji的符号
                if (count >= 2) {//表情符号的字符长度最小为2
                    // containsEmoji scans the whole text, not only the inserted part, so any
                    // refused character anywhere in it causes a revert.
                    if (containsEmoji(s.toString())) {
                        // setText below fires this watcher again; the flag makes that nested pass
                        // skip recording and checking, and its else branch clears the flag.
                        // Example: pasting a two-unit emoji after "138" reverts the field to "138"
                        // with the cursor after the last digit.
                        ignoreChange = true;
                        Toast.makeText(context, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        phoneEdit.setText(lastText);

                        //光标回到正确位置
                        Editable editable = phoneEdit.getText();
                        if (Objects.nonNull(editable)) {
                            Selection.setSelection(editable, editable.length());
                        }
                    }
                }
            } else {
                //第二次修改
                ignoreChange = false;
            }
        }

        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with code 0 and non-null data is treated as the area picker's reply; the
        // request code is not checked.
        if (resultCode == 0 && data != null) {
            areaCode = data.getStringExtra("code");
            areaText.setText(areaCode);
        }
    }

    /**
     * Reuses a single dialog instance; it is non-cancelable so the user waits for a request
     * callback to dismiss it.
     */
    public void showDialg() {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("提交中...");
        progressDialog.show();
    }

    public final void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.this.finish();
            }
        });

        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact hidden-password type switches to visible; any other input type,
                // including the visible one, switches to hidden, and the icon follows the new
                // state.
                if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordToggle.setBackgroundResource(R.drawable.eye_open);
                }else{
                    passwordToggle.setBackgroundResource(R.drawable.eye_close);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        areaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChangePasswordActivity.this.context, PhoneAreaListActivity.class);
                // Request code 0; the chosen code comes back through onActivityResult.
                ChangePasswordActivity.this.startActivityForResult(intent, 0);
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the number's format is not validated here.
                if ("".equals(phoneEdit.getText().toString().trim())) {
                    Toast.makeText(context, "请填写正确手机号", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    phone = phoneEdit.getText().toString().trim();
                    areaCode = areaText.getText().toString().trim();
                    // Taps during a running countdown do nothing. Example: a tap sends the
                    // request, then the label counts down once per 1000 ms until onFinish at 60000
                    // ms re-enables sending.
                    if (canSendCode) {
                        getCaptcha(areaCode, phone);
                        canSendCode = false;
                        // A fresh timer replaces whatever countDownTimer held, including the
                        // unstarted one built in initViews.
                        countDownTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long l) {
                                // A tick with under a second left leaves the label as it is;
                                // onFinish sets it next.
                                if (l < 1000) {
                                    return;
                                }
                                captchaButton.setText("重新发送" + DateUtils.secondsOfMinute(l) + "s");
                            }

                            @Override
                            public void onFinish() {
                                canSendCode = true;
                                captchaButton.setText("发送验证码");
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                    countDownTimer = null;
                                }
                            }
                        };
                        countDownTimer.start();
                    }
                }
            }
        });
        sureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(checkNumberEdit.getText().toString().trim())) {
                    Toast.makeText(context, "请填写验证码", Toast.LENGTH_SHORT).show();
                } else if ("".equals(passwordEdit.getText().toString().trim())) {
                    Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    // The typed code is checked locally against captcha; when no code was passed
                    // in or received, captcha is null and every attempt stops here.
                    if (captcha == null || !captcha.equals(checkNumberEdit.getText().toString().trim())) {
                        Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Checked after validation, so the duplicate-request toast appears only for
                    // otherwise valid input.
                    if (requesting) {
                        Toast.makeText(context, "正在重置密码，请勿重复点击", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    resetPassword();
                }
            }
        });
        serviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the fixed support number; if permission must first be requested,
                // onRequestPermissionsResult dials the same number.
                callPhone("4001234567");
            }
        });
    }

    public final void resetPassword() {
        // Cleared in both callbacks, so a failed request allows another attempt.
        requesting = true;
        showDialg();
        // The device's ANDROID_ID is sent as deviceid alongside the fixed platform fields.
        String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        Map<String, String> param = new HashMap<>();
        // phone is the value from the intent or from the last code request, not re-read from the
        // field; the password is sent untrimmed although the empty check trimmed it.
        param.put("mobilephone", phone);
        param.put("password", passwordEdit.getText().toString());
        param.put("appplat", "android");
        param.put("deviceid", androidId);
        param.put("devicetype", "android");

        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/uc/member/forgetpass/post");

        new AuthRequest(this.context, Request.Method.POST, url, "login_account", param, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                requesting = false;
                // Dismissal goes through handler's queue, where DISMISS_DIALOG_MSG closes the
                // dialog if it is showing.
                handler.sendMessage(handler.obtainMessage(DISMISS_DIALOG_MSG, true));
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result=", response);
                requesting = false;
                handler.sendMessage(handler.obtainMessage(DISMISS_DIALOG_MSG, true));
                try {
                    JSONObject totalEntry = new JSONObject(response);
                    // A response without a numeric "code" throws, is caught below, and leaves the
                    // screen open with no message.
                    int status = totalEntry.getInt("code");
                    if (status == 0) {
                        // On code 0 the registration screen, if it holds a live instance, is
                        // closed along with this one.
                        if (RegisterPhoneActivity.instance != null) {
                            RegisterPhoneActivity.instance.finish();
                        }
                        // The server's message is shown in both branches; only code 0 closes the
                        // screens.
                        Toast.makeText(ChangePasswordActivity.this.context, totalEntry.getString("message"), Toast.LENGTH_SHORT).show();
                        ChangePasswordActivity.this.finish();
                    } else {
                        Toast.makeText(ChangePasswordActivity.this.context, totalEntry.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public final void initViews() {
        backButton = findViewById(R.id.back_btn);
        checkNumberEdit = findViewById(R.id.check_number);
        captchaButton = findViewById(R.id.yzm);
        passwordEdit = findViewById(R.id.password_et);
        passwordToggle = findViewById(R.id.isshow);
        areaText = findViewById(R.id.area);
        clearButton = findViewById(R.id.delete);
        phoneEdit = findViewById(R.id.phone_number);
        phoneEdit.addTextChangedListener(watcher);
        sureLayout = findViewById(R.id.relativeLayout_sure);
        serviceLayout = findViewById(R.id.relativeLayout_kefu);

        // Created here but started only for the "account" source, where a code was already sent;
        // otherwise the first code request replaces it.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                if (l < 1000) {
                    return;
                }
                captchaButton.setText("重新发送" + DateUtils.secondsOfMinute(l) + "s");
            }

            @Override
            public void onFinish() {
                canSendCode = true;
                captchaButton.setText("发送验证码");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        };
        if ("account".equals(source)) {
            countDownTimer.start();
            phoneEdit.setText(phone);
            areaText.setText(areaCode);
            // Blocks a new code request until this countdown finishes.
            canSendCode = false;
        }
    }

    public void getCaptcha(String areaCode, String phoneNumber) {
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/uc/member/forgetpass/captcha");
        Map<String, String> param = new HashMap<>();
        param.put("mobileArea", areaCode);
        param.put("mobilephone", phoneNumber);

        new AuthRequest(context, Request.Method.POST, url, "forgetpass_captcha", param, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(ChangePasswordActivity.this.context, getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
                // A failed request stops the countdown and re-enables the button at once, so the
                // user can retry without waiting out the 60 seconds.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                canSendCode = true;
                captchaButton.setText("发送验证码");
            }

            @Override
            public void onSuccess(String response) {
                try {
                    Log.i("TAG", response);
                    JSONObject totalEntry = new JSONObject(response);
                    int status = totalEntry.getInt("code");
                    if (status == 0) {
                        Toast.makeText(ChangePasswordActivity.this.context, totalEntry.getString("message"), Toast.LENGTH_SHORT).show();
                        // A success reply must hold data.syscaptcha; if that is missing the
                        // exception is caught after the toast and captcha keeps its old value.
                        captcha = totalEntry.getJSONObject("data").getString("syscaptcha");
                    } else {
                        Toast.makeText(ChangePasswordActivity.this.context, totalEntry.getString("message"), Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking starts here and is paired with the call in onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops pending ticks from updating captchaButton after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * 检测所有字符是否合法
     *
     * @param source 待检测的文本
     * @return 是否含有表情符号
     */
    public boolean containsEmoji(String source) {
        // Works on UTF-16 units: an emoji outside the Basic Multilingual Plane is a surrogate
        // pair, and each half lies in 0xD800 to 0xDFFF, which no range in isValidChar accepts.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isValidChar(codePoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测字符是否合理，不能上emoj表情
     *
     * @return 如果不包含，则说明字符是合法的
     */
    public final boolean isValidChar(char codePoint) {
        // Accepts NUL, tab, line feed, carriage return, 0x20 through 0xD7FF and 0xE000 through
        // 0xFFFD. Example: 'A' (0x41) passes, while 0xD83D, a high surrogate, fails, as do other
        // control characters such as 0x1B.
        return codePoint == 0x0 || codePoint == 0x9 || codePoint == 0xA ||
                codePoint == 0xD || (codePoint >= 0x20 && codePoint <= 0xD7FF) ||
                (codePoint >= 0xE000 && codePoint <= 0xFFFD) || (codePoint >= 0x10000
                && codePoint <= 0x10FFFF);
    }

    public void callPhone(String phoneNum) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        // From API 23 a missing permission is requested directly; in the other branch the
        // rationale check chooses between opening the app's settings page and requesting.
        if (currentapiVersion >= 23) {
            // 权限检查
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 routes the answer to onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            } else {
                startCall(phoneNum);
            }
        } else {
            // 权限检查
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) {
                    Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
                    //将用户引导至系统设置页面
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 1);
                }
            } else {
                startCall(phoneNum);
            }
        }
    }

    public final void startCall(String phoneNum) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // ACTION_CALL places the call without a dialer confirmation step and needs CALL_PHONE to
        // be granted.
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // requestCode 结合 permissions 和 grantResults 来 判断权限是否开启
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCall("4001234567");
                } else {
                    // Permission Denied
                    Toast.makeText(this, getString(R.string.permission_disabled), Toast.LENGTH_LONG)
                            .show();
                }
                break;
            default:
                break;
        }
    }
}
