/*
 * Collects an e-mail address for registration, checks it on the device, and asks the server to
 * send a code to it. A tap on the submit layout runs the empty check, the pattern check in
 * isValidEmail and the requesting guard, then calls requestEmailCaptcha. That method shows the
 * progress dialog, sets requesting and builds a GET request from captchaUrl. Both callbacks clear
 * requesting and dismiss the dialog. When the server reports success, the screen from codeScreen
 * opens with the trimmed address as extra "email", and this screen finishes.
 */
package net.syrivik.mima96.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;

import org.json.JSONObject;

import app.common.AppConfig;

public class V10RegEmailActivity extends BaseActivity {

    public String tag = this.getClass().getSimpleName();

    // 加载提示对话框
    public ProgressDialog progressDialog;

    public ImageButton backButton;
    public EditText accountEdit;

    public RelativeLayout loginLayout;
    public Context context;
    /**
     * Set when a code request is built and cleared by either callback; while it is set, further
     * taps only show a wait message, so one address cannot start two requests at once.
     */
    public boolean requesting = false;

    // 启动来源类型，为 login 时隐藏返回按钮
    public String type;

    private void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: empty, then format, then in-flight, so a blank field
                // reports emptiness rather than a format error; the same trimmed text is what gets
                // sent and passed on.
                if ("".equals(accountEdit.getText().toString().trim())) {
                    Toast.makeText(context, getString(R.string.login_email_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isValidEmail(accountEdit.getText().toString().trim())) {
                    Toast.makeText(context, getString(R.string.login_email_right_placeholder), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(requesting) {
                    Toast.makeText(context, getString(R.string.login_loading_waiting), Toast.LENGTH_SHORT).show();
                    return ;
                }

                requestEmailCaptcha();
            }
        });
    }

    private void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        accountEdit = (EditText) findViewById(R.id.account_edit);

        loginLayout = (RelativeLayout) findViewById(R.id.relativeLayout_login);

        // The back button is hidden only when the extra is exactly "login"; a missing extra or any
        // other value leaves it visible.
        if (type == null) {
            backButton.setVisibility(View.VISIBLE);
        } else if ("login".equals(type)) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int setContentLayout() {
        return R.layout.v10_reg_email;
    }

    @Override
    public void initSystemBar() {
        super.initSystemBar();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before bindEvents and any request, since the click handlers and request
        // callbacks use it for toasts and intents.
        context = this;

        Intent intent = getIntent();
        type = intent.getStringExtra("type");

        initView();
        bindEvents();
        initSystemBar();
    }

    @Override
    public void onDestroyActivity() {
    }

    /**
     * Matches the whole string: word characters, optionally joined by -, + or ., then @, a domain
     * part, and at least one dot-separated suffix. For example "a.b@x-y.com" passes (a, .b, @, x,
     * -y, .com), while "a@b" fails because nothing follows a dot after the @ part.
     */
    public boolean isValidEmail(CharSequence email)
    {
        return email.toString().matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 销毁加载对话框
        if (progressDialog != null && progressDialog.isShowing()) {
            // Dismissing here keeps a dialog that is still showing from outliving the destroyed
            // activity's window when the screen closes mid-request.
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the stop call in onStop, so Countly sees each start of this screen matched
        // by a stop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public static V10RegEmailActivity Instance;

    /**
     * Reuses one dialog per activity and does nothing once the activity is finishing, so no dialog
     * is attached to a closing window; touches outside the dialog do not dismiss it.
     */
    public void showDialg() {
        if (!isFinishing()) {

            if (progressDialog == null) progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }
    }

    /** 发送邮箱验证码的地址; the e-mail password reset sends its own code. */
    public String captchaUrl(String email) {
        return "https://api.sample-service.example/apiv3/app/uc/userreg/v10/emailCaptcha?email="+Uri.encode(email);
    }

    /** The screen that checks the code (extra email). */
    public Class<?> codeScreen() {
        // requestEmailCaptcha uses only the returned class, so overriding this method changes
        // which screen opens after a successful request.
        return V10RegEmailYzmActivity.class;
    }

    private void requestEmailCaptcha() {
        showDialg();

        requesting = true;

        // The address is read and trimmed again from the field here, and app parameters are
        // appended after the e-mail value has already been encoded.
        String url = UrlBuilder.appendAppParams(captchaUrl(accountEdit.getText().toString().trim()));
        Log.i("url=", url);

        // 0: GET
        AuthRequest request = new AuthRequest(context, Request.Method.GET, url, "", false) {

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Resets the shared AppConfig.flagH; whatever the error was, the user sees the
                // generic timeout text.
                AppConfig.flagH = false;
                // 关闭登录提示对话框
                requesting= false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                ToastUtil.showCenterToast(context, getString(R.string.timeout_msg));
            }

            @Override
            public void onSuccess(String result) {
                // 关闭登录提示对话框
                requesting= false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The dialog and flag are already cleared, so a malformed body that throws here
                // only prints a trace and leaves the screen usable again.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("success")) {
                        // 状态正常
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));

                        Intent intent = new Intent(context, codeScreen());
                        intent.putExtra("email", accountEdit.getText().toString().trim());
                        // Finishing after startActivity means back from the code screen does not
                        // return here; a false success flag shows the generic timeout text rather
                        // than the server's message.
                        V10RegEmailActivity.this.startActivity(intent);
                        V10RegEmailActivity.this.finish();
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
