/*
 * Resets a forgotten password by phone: the user picks an area code, enters a phone number,
 * requests an SMS captcha, then enters the captcha and a new password. Sending a captcha posts the
 * number and starts a 60-second countdown; captchaReady blocks resends until it ends. Confirming
 * checks that each field is filled and that busy is false, then verifyCaptcha exchanges the
 * captcha for a voucher and chains into submitPasswordReset, which closes the screen on success.
 * One ProgressDialog is shown before each request, and handler message 1 from the callbacks
 * dismisses it. The screen also dials a service line once call permission is granted, and reverts
 * multi-character edits to the phone field that contain characters outside the XML ranges.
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

import androidx.annotation.Nullable;

import app.common.DateUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;

import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

import app.util.AuthRequest;
import app.util.Md5Utils;
import app.util.UrlBuilder;

public class V9ForgotPasswordActivity extends BaseActivity {

    /**
     * Request code for the CALL_PHONE permission request; onRequestPermissionsResult matches on it
     * before dialing.
     */
    public static final int REQUEST_CODE = 1;
    public EditText phoneEdit;
    public EditText captchaEdit;
    public TextView sendCaptchaText;
    public EditText passwordEdit;
    public ImageView passwordToggle;
    public ImageButton backButton;
    public TextView areaText;
    public ImageView clearButton;
    public Context  context;
    public String source;
    public String phone;
    public String voucher;
    public String placeholder = "";
    public String areaCode;
    /**
     * True while a captcha may be requested; set false when a countdown starts and back to true by
     * onFinish or by a failed captcha request.
     */
    public boolean captchaReady = true;
    /**
     * True from the start of a verify or save request until its callback runs; the confirm button
     * checks it to refuse a second submission.
     */
    public boolean busy;

    public RelativeLayout confirmLayout;
    public RelativeLayout serviceLayout;
    public ProgressDialog progressDialog ;

    /**
     * Holds whichever countdown is running now; onFinish, onDestroyActivity and the captcha error
     * path cancel it and null it out.
     */
    public CountDownTimer countDownTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The view lookups in initView come after the base class setup, which uses the layout id
        // from setContentLayout.
        super.onCreate(savedInstanceState);
        context = this;
        initView();
        bindEvents();
        initSystemBar();
    }

    @Override
    public void onDestroyActivity(){
        // Cancelling stops further onTick and onFinish calls, so the timer no longer writes to the
        // captcha label once the screen is torn down.
        if(null != countDownTimer){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void initView() {
        backButton = findViewById(R.id.back_btn);

        captchaEdit = findViewById(R.id.check_number);
        sendCaptchaText = findViewById(R.id.yzm);
        passwordEdit = findViewById(R.id.password_et);
        passwordToggle = findViewById(R.id.isshow);
        areaText = findViewById(R.id.area);
        clearButton = findViewById(R.id.delete);
        phoneEdit = findViewById(R.id.phone_number);

        // The watcher is attached before the account prefill below, so setText(phone) there also
        // runs it and shows the clear button.
        phoneEdit.addTextChangedListener(watcher);

        confirmLayout = findViewById(R.id.relativeLayout_sure);
        serviceLayout = findViewById(R.id.relativeLayout_kefu);


        // Counts down 60000 ms in 1000 ms steps, so onTick fires about once per second and
        // onFinish after one minute.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The last tick can arrive with under a second left; skipping it leaves the label
                // showing the previous count until onFinish resets the text.
                if(millisUntilFinished < 1000) {
                    return;
                }
                sendCaptchaText.setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
            }

            @Override
            public void onFinish() {
                captchaReady = true;
                sendCaptchaText.setText("发送验证码");
                if(null != countDownTimer){
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        };

        // With source equal to "account" the screen opens already counting down, prefilled from
        // the phone and areaCode fields, with sending blocked.
        if("account".equals(source)){
            countDownTimer.start();
            phoneEdit.setText(phone);
            areaText.setText(areaCode);
            captchaReady = false;
        }
    }


    //点击事件
    private void bindEvents() {

        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // 密码显隐
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TYPE_CLASS_TEXT is 0x1 and TYPE_TEXT_VARIATION_PASSWORD is 0x80, so a masked
                // field has input type 0x81; it switches to 0x91, the visible variant. Any other
                // input type falls through to the masked branch.
                if(passwordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordToggle.setBackgroundResource(R.mipmap.login_icon_eye_open);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordToggle.setBackgroundResource(R.mipmap.login_icon_eye_close);
                }
            }
        });

        // 选择区号
        areaText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9PhoneAreaListActivity.class);
                // The request code 0 here is not checked in onActivityResult, which only looks at
                // resultCode and data.
                startActivityForResult(intent, 0);
            }
        });

        // 删除手机号
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
                // The visibility is set after setText because the watcher's onTextChanged sets the
                // clear button visible on every change, including this clearing.
                clearButton.setVisibility(View.GONE);
            }
        });

        // 发送验证码
        sendCaptchaText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the trimmed phone number must be non-empty; the area code is sent as it
                // stands in the label.
                if("".equals(phoneEdit.getText().toString().trim())){
                    Toast.makeText(context,"请填写正确手机号",Toast.LENGTH_SHORT).show();
                    return;
                }
                phone = phoneEdit.getText().toString().trim();
                areaCode = areaText.getText().toString().trim();
                // While a countdown runs, captchaReady is false and the click does nothing,
                // without any message.
                if(captchaReady){
                    getCaptcha(areaCode, phone);
                    // Readiness is dropped and a fresh timer started right away, without waiting
                    // for the server reply; getCaptcha's onError undoes both.
                    captchaReady = false;

                    countDownTimer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if(millisUntilFinished < 1000) {
                                return;
                            }
                            sendCaptchaText.setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
                        }

                        @Override
                        public void onFinish() {
                            captchaReady = true;
                            sendCaptchaText.setText("发送验证码");
                            if(null != countDownTimer){
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                        }
                    };
                    countDownTimer.start();
                }
            }
        });


        //确定按钮
        confirmLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if("".equals(phoneEdit.getText().toString().trim())){
                    Toast.makeText(context,"请填写手机号",Toast.LENGTH_SHORT).show();
                    return;
                }

                if("".equals(captchaEdit.getText().toString().trim())){
                    Toast.makeText(context,"请填写验证码",Toast.LENGTH_SHORT).show();
                    return;
                }

                if("".equals(passwordEdit.getText().toString().trim())){
                    Toast.makeText(context,"请输入密码",Toast.LENGTH_SHORT).show();
                    return;
                }

                //提交中就不允许重复点击
                if(busy){
                    Toast.makeText(context,"正在重置密码，请勿重复点击",Toast.LENGTH_SHORT).show();
                    return;
                }

                verifyCaptcha();
            }
        });


        // 客服电话
        serviceLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialServicePhone("4000000000");
            }
        });

    }

    /**
     * Posts the area code and number to the captcha endpoint; the countdown is started by the
     * caller, not here.
     */
    public void getCaptcha(final String areaCode, String mobilephone){
        String url = UrlBuilder.appendAppParams("https://api.app-service.example/apiv3/app/uc/member/forgetPass/v9/captcha");
        Map<String, String> params = new HashMap<>();
        params.put("mobileArea", areaCode);
        params.put("mobilephone", mobilephone);

        Log.i("url=", String.valueOf(url));
        Log.i("params=", params.toString());

        new AuthRequest(context, Request.Method.POST, url, "forgetpass_captcha", params, "", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("result==", String.valueOf(result));

                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Both branches show the server's message, so a refusal and a success differ
                    // only in the text; readiness is not restored on a non-zero code.
                    if (code == 0) {
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(context,"出现错误",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(context,getString(R.string.error_warning),Toast.LENGTH_SHORT).show();
                // On a network error the countdown is stopped and readiness restored, so the user
                // can request a captcha again at once instead of waiting a minute.
                if(null != countDownTimer){
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                captchaReady = true;
                sendCaptchaText.setText("发送验证码");
            }

        };
    }

    //电话拨号
    private void dialPhone(String phone){
        // ACTION_CALL places the call directly rather than opening the dialer, which is why
        // callers check CALL_PHONE first.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+phone));
        startActivity(intent);
    }


    // 拨打客服电话
    public void dialServicePhone(String phone){
        // From API 23 the permission is requested at runtime, and onRequestPermissionsResult dials
        // after it is granted; when it is already granted the call goes out here.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M){     //6.0以上
            //判断权限
            if(ContextCompat.checkSelfPermission(context,Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(V9ForgotPasswordActivity.this,new String[]{Manifest.permission.CALL_PHONE},REQUEST_CODE);
            }else{
                dialPhone(phone);
            }
        }else{    //6.0以下
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // On older versions the app settings page is opened when the system reports a
                // rationale should be shown; otherwise the permission is requested directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,Manifest.permission.CALL_PHONE)){
                    Toast.makeText(context,"请授权！",Toast.LENGTH_LONG).show();
                    //跳转到应用设置界面
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }else{
                    //请求权限
                    ActivityCompat.requestPermissions((Activity) context,new String[]{Manifest.permission.CALL_PHONE},REQUEST_CODE);
                }
            }else{
                dialPhone(phone);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A picker result is taken when resultCode is 0 and an Intent came back; its "code" extra
        // becomes both the field and the label text.
        if(resultCode == 0 && null != data){
            areaCode = data.getStringExtra("code");
            areaText.setText(areaCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            //点击了拨号呼叫,直接进行呼叫
            case REQUEST_CODE:
                // An empty grantResults array, which can happen when the request is interrupted,
                // is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Dials the same service number that the service button passes to
                    // dialServicePhone.
                    dialPhone("4000000000");
                } else {
                    Toast.makeText(this, getString(R.string.permission_disabled), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Watches the phone field: it snapshots the text before each change and reverts a
     * multi-character insertion that contains a rejected character.
     */
    public TextWatcher watcher = new TextWatcher() {
        public int selectionEnd;
        public String previousText;
        public int startIndex;
        public int beforeCount;
        // Set just before the watcher's own setText so that the re-entrant callbacks from that
        // call are skipped.
        public boolean ignoreChange;

        @Override
        public void beforeTextChanged (CharSequence s,int start,int count, int after){
            if (ignoreChange) {
                return;
            }
            // The snapshot becomes the text restored if the change is rejected.
            selectionEnd = phoneEdit.getSelectionEnd();
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("TAG", "onTextChanged: "+s.toString() );
            if (ignoreChange) {
                // The flag is cleared here, by the first onTextChanged after the revert, so the
                // next real edit is checked again.
                ignoreChange = false;
                return;
            }
            //逐个添加文字时，不测试
            if(count>=2){
                if (containsEmoji(s.toString())) {
                    ignoreChange = true;
                    Toast.makeText(context, getString(R.string.tag_edit_wraning ), Toast.LENGTH_SHORT).show();
                    phoneEdit.setText(previousText);
                    Editable edit = phoneEdit.getText();
                    if (Objects.nonNull(edit)) {
                        // The caret is moved to the end of the restored text.
                        Selection.setSelection(edit, edit.length());
                    }
                }
            }
            clearButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void afterTextChanged (Editable s){
        }
    };




    /**
     * Checks each UTF-16 unit separately and returns true at the first one isValidXmlChar rejects.
     * For example, U+1F600 is stored as 0xD83D 0xDE00; 0xD83D lies between 0xD7FF and 0xE000, so
     * the method returns true at that first unit.
     */
    public boolean containsEmoji(String source) {
        int len = source.length();

        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            boolean isEmoji = !isValidXmlChar(codePoint);
            if (isEmoji) {
                return true; //如果不能匹配,则该字符是Emoji表情
            }
        }
        return false;
    }

    // 是否为XML允许的字符
    private boolean isValidXmlChar(char ch) {
        // Accepts NUL, tab, line feed, carriage return and the ranges 0x20–0xD7FF and
        // 0xE000–0xFFFD; surrogates and 0xFFFE–0xFFFF are rejected.
        return ch == 0x0 ||
                 ch == 0x9||
                ch == 0xA ||
                ch == 0xD ||
                (ch >= 0x20 && ch <= 0xD7FF) ||
                (ch >= 0xE000 && ch <= 0xFFFD) ||
                (ch >= 0x10000 && ch <= 0x10FFFF);
    }



    private void verifyCaptcha() {

        // busy is set before the request so that a second tap on confirm while it is in flight
        // only shows a message.
        busy =true;
        showDialg();
        String url = UrlBuilder.appendAppParams("https://api.app-service.example/apiv3/app/uc/member/forgetPass/v9/validCaptcha");

        phone = phoneEdit.getText().toString().trim();
        areaCode = areaText.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("mobilephone", phone);
        params.put("mobileArea", areaCode);
        // The captcha is sent untrimmed, unlike the phone and area code read just above.
        params.put("captcha", captchaEdit.getText().toString());

        // Only the parameter names are logged here, not their values.
        Log.i("params=", params.keySet().toString());

        Log.i("url=", String.valueOf(url));
        new AuthRequest(context, Request.Method.POST, url, "validCaptcha", params, "", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                // busy is cleared and the dialog dismissal queued before parsing, so both happen
                // even when the reply cannot be parsed.
                busy = false;

                Handler handler = V9ForgotPasswordActivity.this.handler;
                handler.sendMessage(handler.obtainMessage(1, Boolean.valueOf(true)));
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The voucher and the phone and areaCode fields set above are what
                        // submitPasswordReset sends, so it must run only after this step succeeds.
                        voucher = data.getString("voucher");
                        submitPasswordReset();
                    }else{
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(context,getString(R.string.error_warning),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                busy = false;
                // A network error only clears busy and dismisses the dialog; no message is shown
                // to the user.
                V9ForgotPasswordActivity.this.handler.sendEmptyMessage(1);
            }

        };
    }

    /**
     * Message 1 dismisses the progress dialog when it is showing; the Boolean some callers attach
     * is not read.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Reuses one dialog instance across requests; it cannot be cancelled by the user, so it stays
     * up until message 1 arrives.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("提交中...");
        progressDialog.show();
    }

    private void submitPasswordReset() {

        busy =true;
        showDialg();
        String url = UrlBuilder.appendAppParams("https://api.app-service.example/apiv3/app/uc/member/forgetPass/v9/passwdSave");
        // ANDROID_ID is sent as __deviceId along with the app version and the Build.PRODUCT name.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Map<String, String> params = new HashMap<>();
        params.put("__appId", "YOUR_APP_ID");
        params.put("__appVersion", getString(R.string.app_version_name));
        params.put("__deviceId", deviceId);
        params.put("__deviceName", Build.PRODUCT);
        params.put("__loginPlat", "Android");

        params.put("mobileArea", areaCode);
        params.put("mobilephone", phone);
        params.put("voucher", voucher);
        // The password goes through Md5Utils.md5 and only that result is sent; it is read
        // untrimmed, though the emptiness check on confirm trims it.
        params.put("encryptedPasswd", Md5Utils.md5(passwordEdit.getText().toString()));

        Log.i("params=", params.keySet().toString());
        Log.i("url=", String.valueOf(url));

        new AuthRequest(context, Request.Method.POST, url, "login_account", params, "", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                busy = false;

                Handler handler = V9ForgotPasswordActivity.this.handler;
                handler.sendMessage(handler.obtainMessage(1, Boolean.valueOf(true)));
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Only code 0 closes the screen, after the server's message is shown; any
                    // other code keeps the form so the user can correct it.
                    if (code == 0) {
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(context,getString(R.string.error_warning),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                busy = false;
                // As with the verify step, a network error clears busy and hides the dialog
                // without a message.
                V9ForgotPasswordActivity.this.handler.sendEmptyMessage(1);
            }

        };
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

    @Override
    public int setContentLayout() {
        // Supplies the layout whose views initView looks up by id.
        return R.layout.v9_forgot_password;
    }
}
