/*
 * Runs the screen where a user resets a forgotten password by phone number and SMS code. The
 * captcha button checks the number, asks the server to send a code and starts a 60-second
 * countdown; the shared captchaEnabled flag blocks resends until that countdown finishes or the
 * request fails. The confirm button checks the inputs and calls validateCaptcha, whose success
 * stores a voucher and chains into savePassword, which sends the hashed new password and closes
 * the screen when the server returns code 0. The resetting flag and a non-cancelable progress
 * dialog keep a reset from being submitted twice while a request is pending; a Handler message
 * dismisses the dialog.
 */
package net.syrivik.mima96.activity.login;

import android.Manifest;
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

import app.util.AuthRequest;
import app.util.Md5Utils;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;

import org.json.JSONObject;

import app.common.DateUtils;

import androidx.core.app.ActivityCompat;

public class V10ForgotPasswordActivity extends BaseActivity {


    public TextView captchaButton;
    public EditText passwordEdit;
    public EditText captchaEdit;
    public ImageView togglePasswordView;
    public TextView areaView;
    public EditText phoneEdit;
    public RelativeLayout confirmLayout;
    public RelativeLayout serviceLayout;
    public String source;
    public Context context;
    public ImageButton backButton;
    public ProgressDialog progressDialog;
    public ImageView clearView;
    /**
     * Gates the captcha button: cleared when a code is requested or a countdown starts, set again
     * by onFinish or by a failed captcha request.
     */
    public boolean captchaEnabled = true;
    public String mobileArea;
    /**
     * Snapshots of the trimmed area code and phone text, taken when a code is requested and again
     * in validateCaptcha, so savePassword sends the same pair that was validated.
     */
    public String mobilePhone;
    /**
     * Token returned by a successful validCaptcha response; savePassword must run after it is set,
     * since the reset request sends it.
     */
    public String voucher;
    /**
     * Shared by initView, the captcha button and getCaptcha's error path; each place that stops it
     * also sets it to null, so the null checks show whether a countdown is live.
     */
    public CountDownTimer countDownTimer;
    public String lastInput = "";
    /**
     * True while a validate or save request is in flight; the confirm button refuses to submit
     * again until a callback clears it.
     */
    public boolean resetting;

    public static final int MSG_DISMISS_PROGRESS = 1;
    /**
     * Created with no Looper, so it handles messages on the thread that builds the activity;
     * request callbacks post to it to close the progress dialog. handleMessage reads only
     * msg.what, so the boolean passed as the message object has no effect.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_PROGRESS:
                    // The dialog may never have been created, or may already be closed, if no
                    // submission is showing it.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    private void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        togglePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is in one of two modes, hidden or visible password; any other input
                // type is switched to hidden, so the eye icon always matches the mode it sets.
                if (passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    togglePasswordView.setBackgroundResource(R.mipmap.login_icon_eye_open);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    togglePasswordView.setBackgroundResource(R.mipmap.login_icon_eye_close);
                }
            }
        });

        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, V9PhoneAreaListActivity.class);
                // The picked area code comes back through onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText fires the watcher, which shows the clear icon, so hiding it must come
                // after the text is cleared.
                phoneEdit.setText("");
                clearView.setVisibility(View.GONE);
            }
        });
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobilePhone = phoneEdit.getText().toString().trim();
                mobileArea = areaView.getText().toString().trim();
                if ("".equals(mobilePhone)) {
                    Toast.makeText(context, getString(R.string.phone_input_ok_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the +86 area code has a length rule: the number must be exactly 11
                // characters, for example 12 characters is rejected with the same tip as an empty
                // field. Other areas pass with any non-empty text.
                if ("+86".equals(mobileArea)) {
                    if (mobilePhone.length() != 11) {
                        Toast.makeText(context, getString(R.string.phone_input_ok_tip), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (captchaEnabled) {
                    //获取验证码
                    getCaptcha(mobileArea, mobilePhone);
                    // Disabled at once so taps during the request or the countdown send nothing;
                    // getCaptcha's error path enables it again.
                    captchaEnabled = false;
                    //倒计 60s
                    countDownTimer = new CountDownTimer(60 * 1000L, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // A tick with under one second left is skipped, so the label is not
                            // changed at the very end and onFinish sets the final text.
                            if (millisUntilFinished < 1000L) {
                                return;
                            }
                            captchaButton.setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
                        }

                        @Override
                        public void onFinish() {
                            captchaEnabled = true;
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
        });
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each empty check uses trimmed text, so input made only of spaces is also
                // rejected.
                if ("".equals(phoneEdit.getText().toString().trim())) {
                    Toast.makeText(context, "请填写手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(captchaEdit.getText().toString().trim())) {
                    Toast.makeText(context, "请填写验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("".equals(passwordEdit.getText().toString().trim())) {
                    Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A second tap while a request is pending only shows a warning; resetting is
                // cleared by every success and error callback.
                if (resetting) {
                    Toast.makeText(context, "正在重置密码，请勿重复点击", Toast.LENGTH_SHORT).show();
                } else {
                    validateCaptcha();
                }

            }
        });
        serviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission handling and dialing happen in callServicePhone;
                // onRequestPermissionsResult dials the same number after a grant.
                callServicePhone("4000000000");
            }
        });

    }

    /**
     * Must run before bindEvents, which attaches listeners to the views found here and would fail
     * on null fields.
     */
    private void initView() {
        backButton = findViewById(R.id.back_btn);
        captchaEdit = findViewById(R.id.check_number);
        captchaButton = findViewById(R.id.yzm);
        passwordEdit = findViewById(R.id.password_et);
        togglePasswordView = findViewById(R.id.isshow);
        areaView = findViewById(R.id.area);
        clearView = findViewById(R.id.delete);
        phoneEdit = findViewById(R.id.phone_number);
        // Attached before any setText in this method, so the prefill below also goes through the
        // emoji check and shows the clear icon.
        phoneEdit.addTextChangedListener(watcher);
        confirmLayout = findViewById(R.id.relativeLayout_sure);
        serviceLayout = findViewById(R.id.relativeLayout_kefu);
        countDownTimer = new CountDownTimer(60 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished < 1000L) {
                    return;
                }
                captchaButton.setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
            }

            @Override
            public void onFinish() {
                captchaEnabled = true;
                captchaButton.setText("发送验证码");
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        };
        // When source is "account", the screen starts in countdown mode: the timer runs, the
        // stored number and area are filled in, and sending a new code stays blocked until
        // onFinish.
        if ("account".equals(this.source)) {
            countDownTimer.start();
            phoneEdit.setText(mobilePhone);
            areaView.setText(mobileArea);
            this.captchaEnabled = false;
        }

    }

    /**
     * Rejects pasted or typed text that holds invalid characters by restoring the text seen before
     * the change. ignoreChange stops the restoring setText, which calls this watcher again, from
     * being checked or snapshotted a second time.
     */
    public TextWatcher watcher = new TextWatcher() {
        public String lastText;
        public int selectionEnd;
        public int start;
        public int count;
        public boolean ignoreChange;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Skipped during the restoring setText so lastText keeps the text from before the bad
            // edit.
            if (!ignoreChange) {
                selectionEnd = phoneEdit.getSelectionEnd();
                lastText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("TAG", "onTextChanged: " + s.toString());
            if (!ignoreChange) {
                // Only edits that insert two or more chars are checked, which covers pastes and
                // emoji stored as a surrogate pair; a single typed char is not scanned.
                if (count >= 2) {
                    //表情等符号的处理
                    if (containsEmoji(s.toString())) {
                        // Set before setText because setText calls beforeTextChanged and
                        // onTextChanged again right away; that nested onTextChanged takes the else
                        // branch and resets the flag.
                        ignoreChange = true;
                        Toast.makeText(context, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                        phoneEdit.setText(lastText);
                        Editable edt = phoneEdit.getText();
                        if (Objects.nonNull(edt)) {
                            // Puts the cursor at the end of the restored text, since setText would
                            // otherwise leave it at the start.
                            Selection.setSelection(edt, edt.length());
                        }
                    }
                }
                // Shown after any checked edit, including a deletion that leaves the field empty.
                clearView.setVisibility(View.VISIBLE);

            } else {
                ignoreChange = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Scans the whole string one char at a time and stops at the first char isValidChar rejects.
     * An emoji such as one above U+FFFF is stored as two surrogate chars in the range 0xD800 to
     * 0xDFFF, neither of which is accepted, so it returns true; an empty string returns false.
     */
    public boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isValidChar(codePoint)) {
                return true;
            }
        }
        return false;
    }

    //判断是否为有效字符
    public final boolean isValidChar(char c) {
        // Accepts NUL, tab, line feed, carriage return, and chars from 0x20 to 0xD7FF or 0xE000 to
        // 0xFFFD. Surrogate halves and 0xFFFE and 0xFFFF fail; for example 0xD83D returns false.
        if (c == (char) 0x0
                || c == (char) 0x9
                || c == (char) 0xA
                || c == (char) 0xD
                || ((c >= (char) 0x20) && (c <= (char) 0xD7FF))
                || ((c >= (char) 0xE000) && (c <= (char) 0xFFFD))
                || ((c >= 0x10000) && (c <= 0x10FFFF)))
            return true;
        return false;
    }


    public void getCaptcha(String mobileArea, String mobilePhone) {
        String api = "https://api.service.example/apiv3/app/uc/member/forgetPass/v9/captcha";
        // App-wide parameters are added to the URL before the request is built.
        api = UrlBuilder.appendAppParams(api);
        Map map = new HashMap();
        map.put("mobileArea", mobileArea);
        map.put("mobilephone", mobilePhone);
        Log.i("url=", String.valueOf(api));
        Log.i("params=", map.toString());
        // Building the AuthRequest is enough to send it; no reference is kept, and the callbacks
        // below run when the response arrives.
        new AuthRequest(context, Request.Method.POST, api, "forgetpass_captcha", map, "", false) {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.i("result==", String.valueOf(result));
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Both codes show the server's message, so an error code does not reset the
                    // countdown; only a transport error or an unreadable body changes what the
                    // user sees.
                    if (code == 0) {
                        Toast.makeText(V10ForgotPasswordActivity.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(V10ForgotPasswordActivity.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(V10ForgotPasswordActivity.this.context, "出现错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(V10ForgotPasswordActivity.this.context, getString(R.string.error_warning), Toast.LENGTH_SHORT).show();
                // A failed request ends the countdown early and enables the button again, so the
                // user can retry at once instead of waiting out the 60 seconds.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                captchaEnabled = true;
                captchaButton.setText("发送验证码");
            }
        };
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the toasts, intents and requests started by initView and bindEvents
        // all use this field.
        this.context = this;
        this.initView();
        this.bindEvents();
        // Called last so the system bar setup runs after the views are bound.
        initSystemBar();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 0 with a non-null intent is applied; the "code" extra becomes both the
        // stored area and the label that the captcha and confirm paths read later.
        if (resultCode == 0 && data != null) {
            String code = data.getStringExtra("code");
            this.mobileArea = code;
            areaView.setText(code);
        }
    }


    @Override
    public int setContentLayout() {
        return R.layout.v10_forgot_password;
    }

    public final void callPhone(String phoneNum) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // ACTION_CALL dials straight away without the dialer screen, which is why callServicePhone
        // checks the CALL_PHONE permission first.
        intent.setData(Uri.parse("tel:" + phoneNum));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is the one callServicePhone passes when asking for CALL_PHONE.
            case 1:
                // The results array can be empty if the request was interrupted, so its length is
                // checked before reading the first entry.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone("4000000000");
                } else {
                    // 没有获取到权限，做特殊处理
                    Toast.makeText(V10ForgotPasswordActivity.this, getString(R.string.permission_disabled), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroyActivity() {
        // Stops the countdown so its ticks cannot write to the button after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void callServicePhone(String inputPhone) {
        String phoneNum = inputPhone;
        // 判断当前版本是否申请动态权限
        int currentAPIVersion = Build.VERSION.SDK_INT;
        // From Android 6.0 the permission is requested at runtime; the answer arrives in
        // onRequestPermissionsResult, which dials only when it is granted.
        if (currentAPIVersion >= Build.VERSION_CODES.M) { // 6.0才用动态权限
            // 查看是否获取电话权限
            int callPhonePermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CALL_PHONE);
            if (callPhonePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE}, 1);
            } else { // 已经获取到了权限，拨打电话
                callPhone(phoneNum);
            }
        } else {
            // 此处是处理没有拨打电话权限的情况下，是否已经拒绝过一次此权限了
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // If the permission is refused and the system says to show a rationale, the user
                // is sent to the app's settings page instead of being asked again.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                        Manifest.permission.CALL_PHONE)) {
                    Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
                    // 此处跳转到设置界面应用权限栏让用户去系统设置打开拨打电话权限
                    Intent intent = new Intent();
                    // 跳转到应用详情界面
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else { // 未授权过
                    // No earlier refusal: ask with the same request code 1, so the result goes to
                    // the same handler as the 6.0+ branch.
                    ActivityCompat
                            .requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.CALL_PHONE}, 1);
                }
            } else {
                callPhone(phoneNum);
            }
        }
    }

    /**
     * First step of the reset. It takes fresh snapshots of the phone and area, sets resetting and
     * shows the dialog, then posts the number, area and typed code. On code 0 it keeps the voucher
     * and calls savePassword; any other code shows the server's message and lets the user try
     * again.
     */
    public final void validateCaptcha() {
        this.mobilePhone = phoneEdit.getText().toString().trim();
        this.mobileArea = areaView.getText().toString().trim();
        this.resetting = true;
        this.showDialg();
        String api = "https://api.service.example/apiv3/app/uc/member/forgetPass/v9/validCaptcha";
        Map map = new HashMap();
        map.put("mobilephone", this.mobilePhone);
        map.put("mobileArea", this.mobileArea);
        map.put("captcha", this.captchaEdit.getText().toString());
        // Logs only the parameter names, so the captcha value does not reach the log.
        Log.i("params=", map.keySet().toString());
        api = UrlBuilder.appendAppParams(api);
        Log.i("url=", String.valueOf(api));
        new AuthRequest(context, com.android.volley.Request.Method.POST, api, "validCaptcha", map, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Cleared before the dialog is dismissed so the confirm button works again after a
                // failure.
                resetting = false;
                handler.sendMessage(handler.obtainMessage(MSG_DISMISS_PROGRESS, true));

            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                // Cleared on every response, before the body is parsed, so an unreadable body
                // cannot leave the confirm button blocked.
                resetting = false;
                handler.sendMessage(handler.obtainMessage(MSG_DISMISS_PROGRESS, true));
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        voucher = dataJson.getString("voucher");
                        // Only reached when "data.voucher" exists; a missing field throws, which
                        // lands in the catch and shows the generic error instead.
                        savePassword();
                    } else {
                        Toast.makeText(V10ForgotPasswordActivity.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(V10ForgotPasswordActivity.this.context, getString(R.string.error_warning), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Second step of the reset, valid only after validateCaptcha has set voucher, mobilePhone and
     * mobileArea. It sends device details with the new password and finishes the activity when the
     * server returns code 0.
     */
    public final void savePassword() {
        this.resetting = true;
        this.showDialg();
        String api = "https://api.service.example/apiv3/app/uc/member/forgetPass/v9/passwdSave";
        // The device ID sent below is read from the system's ANDROID_ID setting, and the device
        // name from the build's product name.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Map map = new HashMap();
        map.put("__appId", "YOUR_APP_ID");// 应用ID
        map.put("__appVersion", getString(R.string.app_version_name));// 应用版本
        map.put("__deviceId", androidId);// 设备ID
        map.put("__deviceName", android.os.Build.PRODUCT);
        map.put("__loginPlat", "Android");
        map.put("mobileArea", this.mobileArea);
        map.put("mobilephone", this.mobilePhone);
        map.put("voucher", this.voucher);
        // Only the MD5 hash of the password text is sent. The hash uses the untrimmed text, so
        // leading or trailing spaces are part of the password even though the empty check trims
        // them.
        map.put("encryptedPasswd", Md5Utils.md5(this.passwordEdit.getText().toString()));
        Log.i("params=", map.keySet().toString());
        api = UrlBuilder.appendAppParams(api);
        Log.i("url=", String.valueOf(api));
        new AuthRequest(context, com.android.volley.Request.Method.POST, api, "login_account", map, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                resetting = false;
                handler.sendMessage(handler.obtainMessage(MSG_DISMISS_PROGRESS, true));
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                resetting = false;
                handler.sendMessage(handler.obtainMessage(MSG_DISMISS_PROGRESS, true));
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Toast.makeText(V10ForgotPasswordActivity.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // Closing the screen on success returns the user to whatever launched the
                        // reset.
                        V10ForgotPasswordActivity.this.finish();
                    } else {
                        Toast.makeText(V10ForgotPasswordActivity.this.context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(V10ForgotPasswordActivity.this.context, getString(R.string.error_warning), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's onStart and onStop calls are paired with the activity's visible lifecycle.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Reuses a single dialog across both requests; it is non-cancelable so it cannot be dismissed
     * while a request is pending, and it is closed through the handler's MSG_DISMISS_PROGRESS
     * message.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("提交中...");
        progressDialog.show();
    }
}
