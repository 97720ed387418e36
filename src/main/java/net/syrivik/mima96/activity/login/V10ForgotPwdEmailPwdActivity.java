/*
 * Takes the new password from two fields, checks it on tap, and posts it with the e-mail and
 * voucher taken from the intent in onCreate. The submit handler and the request callbacks share
 * two pieces of state: the requesting flag, which blocks a second submit while one is pending, and
 * progressDialog, which is shown on submit and dismissed by whichever callback runs. onCreate must
 * call initView before bindEvents, since the listeners are set on the views that initView finds.
 */
package net.syrivik.mima96.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.Md5Utils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;

import org.json.JSONObject;

/**
 * 忘记密码（邮箱）设置新密码: last step of the e-mail reset. Takes email and the voucher that
 * validEmailCaptcha returned, and saves the new login password; back to the e-mail login.
 */
public class V10ForgotPwdEmailPwdActivity extends BaseActivity {

    // 加载提示对话框
    public ProgressDialog progressDialog;

    public Context context;
    /**
     * Set true in savePassword and cleared in both callbacks; while true, further submits only
     * show a wait toast.
     */
    public boolean requesting = false;

    public ImageButton backButton;
    public EditText passwordEdit, confirmEdit;
    public RelativeLayout submitLayout;

    public String voucher, email;

    /**
     * Assumes initView has already filled backButton and submitLayout; otherwise setting the
     * listeners throws a NullPointerException.
     */
    private void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: an empty password, then a mismatch, then a pending request,
                // so input errors are reported even while a save is in flight.
                if ("".equals(passwordEdit.getText().toString().trim())) {
                    Toast.makeText(context, getString(R.string.login_toast_pwd), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both fields are trimmed before comparing, so " abc" and "abc " match and the
                // saved password is "abc".
                if (!passwordEdit.getText().toString().trim().equals(confirmEdit.getText().toString().trim())) {
                    Toast.makeText(context, getString(R.string.reg_confirm_pwd_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (requesting) {
                    Toast.makeText(context, getString(R.string.loading_please_wait), Toast.LENGTH_SHORT).show();
                    return;
                }
                savePassword();
            }
        });
    }

    private void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        // The confirmation field is the view with id account_edit in this layout.
        confirmEdit = (EditText) findViewById(R.id.account_edit);
        submitLayout = (RelativeLayout) findViewById(R.id.relativeLayout_login);
    }

    @Override
    public int setContentLayout() {
        return R.layout.v10_forgot_password_email_pwd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        Intent intent = getIntent();
        // Either extra may be missing, leaving the field null; the value is put into the request
        // map as it is.
        voucher = intent.getStringExtra("voucher");
        email = intent.getStringExtra("email");

        initView();
        bindEvents();
        initSystemBar();
    }

    @Override
    public void onDestroyActivity() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showDialg() {
        // Nothing is shown once the activity is finishing; the same dialog object is reused on
        // later submits.
        if (!isFinishing()) {
            if (progressDialog == null) progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }
    }

    /**
     * 保存新密码: the e-mail twin of the phone reset's passwdSave (mobilephone -> email).
     */
    private void savePassword() {
        showDialg();
        requesting = true;

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, String> params = new HashMap<String, String>();
        params.put("__appId", "YOUR_APP_ID");
        params.put("__appVersion", getString(R.string.app_version_name));
        params.put("__deviceId", deviceId);
        params.put("__deviceName", Build.PRODUCT);
        params.put("__loginPlat", "Android");
        params.put("email", email);
        params.put("voucher", voucher);
        // Only the MD5 of the trimmed password is sent; the server receives no plain password.
        params.put("encryptedPasswd", Md5Utils.md5(passwordEdit.getText().toString().trim()));

        String url = UrlBuilder.appendAppParams("https://api.passwordapp.example/apiv3/app/uc/forgetPasswd/v10/passwdSave");
        Log.i("url=", url);

        // Both callbacks clear requesting and close the dialog, so after an error or any reply the
        // user can submit again.
        new AuthRequest(context, Request.Method.POST, url, "forgetPasswdSave", params, "", false) {

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                requesting = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(context, getString(R.string.timeout_msg));
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                requesting = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server's message is shown whatever the code, but only code 0 closes the
                    // screen; any other code keeps the user here to retry.
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.getInt("code") == 0) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
