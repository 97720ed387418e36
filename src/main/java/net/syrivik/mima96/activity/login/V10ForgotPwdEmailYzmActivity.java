/*
 * Drives the email-code step of password reset: the user types a six-digit code into six
 * single-character boxes, and the code is assembled into the captcha field once all six are
 * filled. Tapping the resend text sends a GET to the email-captcha endpoint. Tapping submit sends
 * the captcha and email by POST. On code 0 it opens V10ForgotPwdEmailPwdActivity with the email
 * and the returned voucher, then finishes. Both requests share one lazily created progress dialog.
 * The loading flag, raised only by the resend request, blocks submit until that request answers.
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

public class V10ForgotPwdEmailYzmActivity extends BaseActivity {
    public Context context;
    public String tag = this.getClass().getSimpleName();

    /**
     * Holds the most recently created instance; onDestroy clears it only if it still points at
     * this one, so destroying an older instance never wipes a newer one.
     */
    public static V10ForgotPwdEmailYzmActivity Instance = null;
    /**
     * True from the start of sendEmailCaptcha until its response or error; the submit click shows
     * a wait toast instead of validating while it is set.
     */
    public boolean loading = false;

    public ImageButton backButton;
    /**
     * Written only by collectPin when the six boxes together hold exactly six characters;
     * otherwise it keeps its earlier value, which is null at start.
     */
    public String captcha;
    public RelativeLayout submitLayout;
    public TextView forgetPasswordText;
    /**
     * Taken from the launching intent's "email" extra; sent with both requests and forwarded to
     * the next screen.
     */
    public String email;

    @Override
    public int setContentLayout() {
        return R.layout.v10_forgot_password_email_yzm;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // Read before initView and bindEvents, so it is set before any click can start a request.
        this.email = this.getIntent().getStringExtra("email");


        Instance=this;
        // Must run before bindEvents, which attaches listeners to the views looked up here.
        initView();

        bindEvents();
        initSystemBar();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the activity's window.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (Instance == this)
            Instance = null;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking is started and stopped with the activity's visibility.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void initSystemBar() {
        super.initSystemBar();
    }

    private void initView(){
        this.backButton = this.findViewById(R.id.back_btn);
        this.submitLayout = this.findViewById(R.id.relativeLayout_login);
        this.forgetPasswordText = this.findViewById(R.id.forget_password);
        backButton.setVisibility(View.VISIBLE);
        // Array order sets both the focus order and the order in which collectPin concatenates the
        // characters.
        pinBoxes[0] = this.findViewById(R.id.et_pin1);
        pinBoxes[1] = this.findViewById(R.id.et_pin2);
        pinBoxes[2] = this.findViewById(R.id.et_pin3);
        pinBoxes[3] = this.findViewById(R.id.et_pin4);
        pinBoxes[4] = this.findViewById(R.id.et_pin5);
        pinBoxes[5] = this.findViewById(R.id.et_pin6);

        // Called only after all six array slots are filled, since it registers a watcher on every
        // element.
        setupPinInput();
    }

    /**
     * These static accessors let the anonymous listener and request classes below reach instance
     * state through an explicit activity reference.
     */
    public static Context getHostContext(V10ForgotPwdEmailYzmActivity instance) {
        return instance.context;
    }

    public static String getEmail(V10ForgotPwdEmailYzmActivity instance) {
        return instance.email;
    }

    public static boolean isLoading(V10ForgotPwdEmailYzmActivity instance) {
        return instance.loading;
    }

    public static EditText[] getPinBoxes(V10ForgotPwdEmailYzmActivity instance) {
        return instance.pinBoxes;
    }

    public static ProgressDialog getProgressDialog(V10ForgotPwdEmailYzmActivity instance) {
        return instance.progressDialog;
    }

    public static void setLoading(V10ForgotPwdEmailYzmActivity instance, boolean loading) {
        instance.loading = loading;
    }

    /**
     * Created on the first showDialg call and reused by both requests; each response handler
     * dismisses it if it is showing.
     */
    public ProgressDialog progressDialog;
    /**
     * True from the start of validateEmailCaptcha until its response or error arrives.
     */
    public boolean busy = false;


    public void showDialg() {
        // Showing a dialog on an activity that is finishing can fail with a bad window token, so
        // nothing is shown then.
        if (!isFinishing()) {
            if (progressDialog == null)
                progressDialog = new ProgressDialog((V10ForgotPwdEmailYzmActivity.this));
            // Settings and message are reapplied on every call, including when the existing dialog
            // is reused.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }
    }

    private void bindEvents() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the resend request sets loading, so submit is blocked while a new code is
                // being requested, not while a validation is pending.
                if (isLoading(V10ForgotPwdEmailYzmActivity.this)){
                    Toast.makeText(getHostContext(V10ForgotPwdEmailYzmActivity.this), V10ForgotPwdEmailYzmActivity.this.getString(R.string.login_loading_waiting), Toast.LENGTH_SHORT).show();
                }else {
                    triggerValidateCaptcha(V10ForgotPwdEmailYzmActivity.this);
                }

            }
        });
        this.forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerSendEmailCaptcha(V10ForgotPwdEmailYzmActivity.this);
            }
        });
    }

    public static void triggerValidateCaptcha(V10ForgotPwdEmailYzmActivity instance) {
        instance.validateEmailCaptcha();
    }

    public static void triggerSendEmailCaptcha(V10ForgotPwdEmailYzmActivity instance) {
        instance.sendEmailCaptcha();
    }

    /**
     * 校验邮箱被发送的校验码
     * */
    private void validateEmailCaptcha() {
        // Sends the code for checking. The params are the captcha from the last complete six-box
        // fill and the email from the intent.
        busy = true;
        showDialg();
        Map<String, String> params = new HashMap<>();
        params.put("captcha", captcha);
        params.put("email", email);
        // Logs only the key names, not the captcha or email values.
        Log.i("params=", params.keySet().toString());
        String putUrl = "https://api.passwordapp.example/apiv3/app/uc/forgetPasswd/v10/validEmailCaptcha";
        putUrl = UrlBuilder.appendAppParams(putUrl);
        Log.i("url=",putUrl.toString());
        new AuthRequest(context, Request.Method.POST, putUrl, "validEmailCaptcha", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // The error path resets busy and dismisses the dialog but leaves loading
                // untouched, then shows the generic timeout message.
                setBusy(V10ForgotPwdEmailYzmActivity.this, false);
                if (getProgressDialog(V10ForgotPwdEmailYzmActivity.this) != null
                        && getProgressDialog(V10ForgotPwdEmailYzmActivity.this).isShowing())
                    getProgressDialog(V10ForgotPwdEmailYzmActivity.this).dismiss();
                ToastUtil.showCenterToast(getHostContext(V10ForgotPwdEmailYzmActivity.this),
                        V10ForgotPwdEmailYzmActivity.this.getString(R.string.timeout_msg));
            }

            @Override
            public void onSuccess(String result) {
                setBusy(V10ForgotPwdEmailYzmActivity.this, false);
                // Both flags and the dialog are cleared before parsing, so a parse failure below
                // cannot leave them set.
                setLoading(V10ForgotPwdEmailYzmActivity.this, false);
                if (getProgressDialog(V10ForgotPwdEmailYzmActivity.this) != null
                        && getProgressDialog(V10ForgotPwdEmailYzmActivity.this).isShowing())
                    getProgressDialog(V10ForgotPwdEmailYzmActivity.this).dismiss();
                try {
                    JSONObject res = new JSONObject(result);
                    int code = res.getInt("code");
                    // Code 0 means the code was accepted: data.voucher goes with the email to the
                    // password screen, and this activity finishes, so Back skips it. Any other
                    // code shows the server message and keeps the user here to retry.
                    if(0 == code){
                        JSONObject data = res.getJSONObject("data");
                        String voucher = data.getString("voucher");
                        Intent intent = new Intent(getHostContext(V10ForgotPwdEmailYzmActivity.this), V10ForgotPwdEmailPwdActivity.class);
                        intent.putExtra("email", V10ForgotPwdEmailYzmActivity.getEmail(V10ForgotPwdEmailYzmActivity.this));
                        intent.putExtra("voucher", voucher);
                        V10ForgotPwdEmailYzmActivity.this.startActivity(intent);
                        Toast.makeText(getHostContext(V10ForgotPwdEmailYzmActivity.this), res.getString("message"), Toast.LENGTH_SHORT).show();
                        V10ForgotPwdEmailYzmActivity.this.finish();
                    }else{
                        Toast.makeText(getHostContext(V10ForgotPwdEmailYzmActivity.this), res.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(getHostContext(V10ForgotPwdEmailYzmActivity.this),
                            V10ForgotPwdEmailYzmActivity.this.getString(R.string.timeout_msg));
                }
            }
        };
    }


    public static void setBusy(V10ForgotPwdEmailYzmActivity instance, boolean busy) {
        instance.busy = busy;
    }


    public final void sendEmailCaptcha() {
        showDialg();
        // Set after showDialg and before the request, so a submit tap during the round trip sees
        // it.
        loading = true;

        String uri = "https://api.passwordapp.example/apiv3/app/uc/forgetPasswd/v10/emailCaptcha?email="+Uri.encode(email);
        uri = UrlBuilder.appendAppParams(uri);
        Log.i("url=", uri);
        new AuthRequest(context, Request.Method.GET, uri, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loading = false;
                // The error path also clears the shared AppConfig.flagH, which the success path
                // does not change.
                AppConfig.flagH = false;
                if (getProgressDialog(V10ForgotPwdEmailYzmActivity.this) != null
                        && getProgressDialog(V10ForgotPwdEmailYzmActivity.this).isShowing())
                    getProgressDialog(V10ForgotPwdEmailYzmActivity.this).dismiss();
                ToastUtil.showCenterToast(getHostContext(V10ForgotPwdEmailYzmActivity.this),
                        V10ForgotPwdEmailYzmActivity.this.getString(R.string.timeout_msg));

            }

            @Override
            public void onSuccess(String result) {
                loading = false;
                if (getProgressDialog(V10ForgotPwdEmailYzmActivity.this) != null
                        && getProgressDialog(V10ForgotPwdEmailYzmActivity.this).isShowing())
                    getProgressDialog(V10ForgotPwdEmailYzmActivity.this).dismiss();
                try {
                    JSONObject res = new JSONObject(result);
                    // A true "success" shows the server's own message; false shows the generic
                    // timeout text instead of the server message.
                    if (res.getBoolean("success")) {
                        ToastUtil.showCenterToast(getHostContext(V10ForgotPwdEmailYzmActivity.this),
                                res.getString("message"));
                    } else {
                        ToastUtil.showCenterToast(getHostContext(V10ForgotPwdEmailYzmActivity.this),
                                V10ForgotPwdEmailYzmActivity.this.getString(R.string.timeout_msg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(getHostContext(V10ForgotPwdEmailYzmActivity.this),
                            V10ForgotPwdEmailYzmActivity.this.getString(R.string.timeout_msg));
                }
            }
        };
    }


    @Override
    public void onDestroyActivity() {

    }

    /**
     * The length of six drives the watcher loop, the last-box check and the match against
     * collectPin's expected length.
     */
    public EditText[] pinBoxes = new EditText[6];

    public final void setupPinInput() {
        // Each box gets its own watcher. Reaching one character moves focus forward, and becoming
        // empty moves it back. For example, typing in index 2 focuses index 3, and clearing index
        // 0 leaves focus where it is.
        for (int i = 0; i < pinBoxes.length; i++) {
            // The final copy lets each anonymous watcher keep its own index rather than the loop
            // variable.
            final int position = i;
            pinBoxes[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Collection runs whenever a box receives a character, so editing an earlier
                    // box updates the stored captcha once all six boxes are full.
                    if (s.length() == 1) {
                        if (position < getPinBoxes(V10ForgotPwdEmailYzmActivity.this).length - 1) {
                            // 如果当前不是最后一个，跳到下一个
                            getPinBoxes(V10ForgotPwdEmailYzmActivity.this)[position + 1].requestFocus();
                        }
                        // 收集所有输入
                        propCollectPin(V10ForgotPwdEmailYzmActivity.this);
                    } else if (s.length() == 0 && position > 0) {
                        // 如果删除了，跳到上一个
                        getPinBoxes(V10ForgotPwdEmailYzmActivity.this)[position - 1].requestFocus();
                    }
                }
            });
        }
    }

    public static void propCollectPin(V10ForgotPwdEmailYzmActivity instance){
        instance.collectPin();
    }
    /**
     * collect pin
     */
    public final void collectPin() {
        StringBuilder sb = new StringBuilder();
        // Concatenates the boxes in array order; empty boxes add nothing.
        for (EditText pinBox : pinBoxes) {
            sb.append(pinBox.getText().toString());
        }
        // Partial input is ignored: "1","2","","4","5","6" joins to five characters, so captcha
        // keeps its previous value.
        if (sb.length() == 6) {
            // Logs only the length, never the code itself.
            Log.i("tradepwd", String.valueOf(sb.length()));
            this.captcha = sb.toString();
        }
    }
}
