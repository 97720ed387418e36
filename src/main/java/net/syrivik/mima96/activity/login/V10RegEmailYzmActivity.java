/*
 * Collects a six-digit email verification code typed into six single-character fields and posts
 * it, with the email from the launching intent, to the registration check endpoint. On success it
 * opens V10RegEmailPwdActivity with the email and the returned voucher, then closes itself. Each
 * field's watcher rebuilds the captcha string and moves focus between fields. The sendingEmail and
 * submitting flags are shared by the click handlers and the request callbacks, so a submit tap is
 * refused while either request is pending. One progress dialog is reused by both requests and is
 * dismissed only by their callbacks or by onDestroy.
 */
package net.syrivik.mima96.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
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

import app.common.AppConfig;
import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;

import org.json.JSONObject;

public class V10RegEmailYzmActivity extends BaseActivity {
    public Context context;
    public ImageButton backButton; // 返回
    public RelativeLayout loginLayout; // 登陆布局
    public TextView forgetPasswordView; // 忘记密码
    public ProgressDialog progressDialog; //加载中
    public String tag = getClass().getSimpleName();
    public String captcha, email;
    /**
     * True from the start of a resend request until its callback runs; a successful submit also
     * clears it.
     */
    public boolean sendingEmail = false;
    /**
     * Order matters: focus moves by index, and the captcha is read from index 0 to 5.
     */
    public EditText[] pinInputs = new EditText[6];
    /**
     * Set just before the verification request and cleared in both of its callbacks.
     */
    public boolean submitting = false;

    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy.
     */
    public static V10RegEmailYzmActivity Instance = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Null if the launcher passed no "email" extra; the same value goes into both the resend
        // URL and the submit body.
        email = getIntent().getStringExtra("email");
        Instance = this;
        // Views must be looked up before bindEvents attaches listeners to them.
        initView();
        bindEvents();
        initSystemBar();
    }


    private void bindEvents() {
        /*
        * 返回
        * */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /*
        * 提交登录注册
        * */
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second submit while either request is still waiting for a reply.
                if (!sendingEmail && !submitting) {
                    submitCaptcha();
                } else {
                    Toast.makeText(context, getString(R.string.login_loading_waiting), Toast.LENGTH_SHORT).show();
                }
            }
        });
        /*
        * 重新发送邮件验证码
        * */
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmailCaptcha();
            }
        });
    }

    /**
     * 提交登录验证码 注册
     */
    private void submitCaptcha() {
        // collectPinCode leaves captcha null unless the fields hold exactly six characters in
        // total, so an incomplete entry stops here.
        if (captcha == null || captcha.length() != 6) {
            Toast.makeText(context, getString(R.string.login_yzm_input), Toast.LENGTH_SHORT).show();
            return;
        }

        // Raised before the request so that repeat taps hit the "loading" toast until a callback
        // lowers it.
        submitting = true;

        showDialg();

        Map<String, String> params = new HashMap<>();

        params.put("captcha", captcha);
        params.put("email", email);

        Log.i("params=", params.toString());

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/userreg/v10/validEmailCaptcha");
        Log.i("url=", url.toString());

        new AuthRequest(context, Request.Method.POST, url, "validEmailCaptcha", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                AppConfig.flagH = false;
                submitting = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(context, getString(R.string.timeout_msg));
            }

            @Override
            public void onSuccess(final String result) {
                Log.i("result=", result);
                submitting = false;
                // A successful verification also clears the resend flag, so no pending state can
                // block a later submit.
                sendingEmail = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    // Code 0 means the code matched: the voucher from data is forwarded with the
                    // email, and finish removes this screen from the back stack.
                    if (code == 0) {
                        JSONObject dataObj = obj.getJSONObject("data");
                        String voucher = dataObj.getString("voucher");

                        // 邮箱验证成功, 跳入密码输入界面
                        Intent intent = new Intent(context, V10RegEmailPwdActivity.class);
                        intent.putExtra("email", email);
                        intent.putExtra("voucher", voucher);
                        startActivity(intent);
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Any other code shows the server message and keeps the typed digits, so
                        // the user can correct them and tap again.
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
    }


    /**
     * 读取验证码
     */
    private void collectPinCode() {
        // Joins the six fields in index order. Example: "1","2","3","","5","6" gives "12356",
        // length 5, so captcha becomes null.
        StringBuilder sb = new StringBuilder();
        for (EditText pin : pinInputs) {
            sb.append(pin.getText().toString());
        }
        Log.i("tradepwd.pwd", String.valueOf(sb));

        if (sb.length() == 6) {
            Log.i("tradepwd", String.valueOf(sb.length()));
            captcha = sb.toString();
        } else {
            captcha = null;
        }

    }

    private void initView() {
        /*
        * 返回
        * */
        backButton = (ImageButton) findViewById(R.id.back_btn);
        /*
        * 登陆布局
        * */
        loginLayout = (RelativeLayout) findViewById(R.id.relativeLayout_login);

        /*
        * 忘记密码
        * */
        forgetPasswordView = (TextView) findViewById(R.id.forget_password);
        backButton.setVisibility(View.VISIBLE);


        pinInputs[0] = (EditText) findViewById(R.id.et_pin1);
        pinInputs[1] = (EditText) findViewById(R.id.et_pin2);
        pinInputs[2] = (EditText) findViewById(R.id.et_pin3);
        pinInputs[3] = (EditText) findViewById(R.id.et_pin4);
        pinInputs[4] = (EditText) findViewById(R.id.et_pin5);
        pinInputs[5] = (EditText) findViewById(R.id.et_pin6);
        // Must run after the array is filled, because each watcher reaches the neighbouring fields
        // through pinInputs.
        initPinWatchers();

    }


    /**
     * 发送邮箱验证码
     */
    private void sendEmailCaptcha() {
        showDialg();
        // Raised before the request, so a submit tap is refused until this request's callback
        // lowers the flag.
        sendingEmail = true; //重新获取验证码
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/userreg/v10/emailCaptcha?email=" + Uri.encode(email));
        Log.i("url=", url);

        new AuthRequest(context, Request.Method.GET, url, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                AppConfig.flagH = false;
                sendingEmail = false;

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(context, getString(R.string.timeout_msg));
            }

            @Override
            public void onSuccess(final String result) {
                sendingEmail = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject obj = new JSONObject(result);

                    // Unlike the submit reply, this one is judged by the boolean "success". On
                    // false a generic timeout text is shown, not the server message.
                    boolean flag = obj.getBoolean("success");
                    if (flag) {
                        ToastUtil.showCenterToast(context, obj.getString("message"));
                    } else {
                        ToastUtil.showCenterToast(context, getString(R.string.timeout_msg));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 监听验证码的输入
     */
    private void initPinWatchers() {
        for (int i = 0; i < pinInputs.length; i++) {
            final int position = i;
            pinInputs[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on every edit, so captcha always matches the current contents of all
                    // six fields.
                    collectPinCode();
                    // One character moves focus forward and an emptied field moves it back.
                    // Example: typing in index 2 focuses index 3; clearing index 2 focuses index
                    // 1. The last and first fields keep focus.
                    if (s.length() == 1) {
                        if (position < pinInputs.length - 1) {
                            pinInputs[position + 1].requestFocus();
                        }
                    } else if (s.length() == 0) {
                        if (position > 0) {
                            pinInputs[position - 1].requestFocus();
                        }
                    }
                }
            });
        }
    }

    @Override
    public int setContentLayout() {
        return R.layout.v10_reg_email_yzm;
    }

    @Override
    public void initSystemBar() {
        super.initSystemBar();
    }

    @Override
    public void onDestroyActivity() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reference is cleared only if it still points here, so destroying an older instance
        // never drops a newer one.
        if (Instance == this) {
            Instance = null;
        }
        // Dismissed here so the dialog window is not left attached after the activity is gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking, paired with the onStop call below.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 显示对话框
     */
    public void showDialg() {
        // Skips showing once the activity is finishing. Otherwise the single dialog is made
        // non-cancelable, so only the request callbacks or onDestroy dismiss it.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(this.getString(R.string.loading));
            progressDialog.show();
        }
    }
}
