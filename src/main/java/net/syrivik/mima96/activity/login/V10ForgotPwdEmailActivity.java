package net.syrivik.mima96.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;

import org.json.JSONObject;

/**
 * 忘记密码（邮箱）: first step of the e-mail reset. Sends the reset code to the address, then
 * V10ForgotPwdEmailYzmActivity checks it (extra email).
 */
public class V10ForgotPwdEmailActivity extends BaseActivity {

    // 加载提示对话框
    public ProgressDialog progressDialog;

    public ImageButton backButton;
    public EditText accountEdit;

    public RelativeLayout submitLayout;
    public Context context;
    public boolean requesting = false;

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
                String email = accountEdit.getText().toString().trim();
                if ("".equals(email)) {
                    Toast.makeText(context, getString(R.string.login_email_placeholder), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isValidEmail(email)) {
                    Toast.makeText(context, getString(R.string.login_email_right_placeholder), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (requesting) {
                    Toast.makeText(context, getString(R.string.login_loading_waiting), Toast.LENGTH_SHORT).show();
                    return;
                }
                requestEmailCaptcha(email);
            }
        });
    }

    private void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        accountEdit = (EditText) findViewById(R.id.account_edit);
        submitLayout = (RelativeLayout) findViewById(R.id.relativeLayout_login);
    }

    @Override
    public int setContentLayout() {
        return R.layout.v10_forgot_password_email;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initView();
        bindEvents();
        initSystemBar();
    }

    @Override
    public void onDestroyActivity() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isValidEmail(CharSequence email) {
        return email.toString().matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    }

    public void showDialg() {
        if (!isFinishing()) {
            if (progressDialog == null) progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }
    }

    /**
     * 发送重置密码的邮箱验证码
     */
    private void requestEmailCaptcha(final String email) {
        showDialg();
        requesting = true;

        String url = UrlBuilder.appendAppParams("https://api.passwordapp.example/apiv3/app/uc/forgetPasswd/v10/emailCaptcha?email=" + Uri.encode(email));
        Log.i("url=", url);

        // 0: GET
        new AuthRequest(context, 0, url, "forgetPasswdEmailCaptcha", false) {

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
                requesting = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Like the resend on the next screen, this endpoint answers with a success flag.
                    if (jsonObject.getBoolean("success")) {
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                        Intent intent = new Intent(context, V10ForgotPwdEmailYzmActivity.class);
                        intent.putExtra("email", email);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showCenterToast(context, getString(R.string.timeout_msg));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        };
    }
}
