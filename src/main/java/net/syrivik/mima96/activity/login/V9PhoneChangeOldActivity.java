/*
 * Lets a signed-in user prove they still control their current phone number before changing it. On
 * create it fetches the member profile to learn the current number and show it masked. The captcha
 * button then requests an SMS code for the account and locks itself behind a 60-second countdown.
 * The confirm area posts the typed code, and a successful check passes the returned voucher to
 * V9PhoneChangeNewActivity and closes this screen. The captchaEnabled and submitting flags block
 * repeated taps, and the progress dialog opened on submit is closed through the handler from
 * either network callback.
 */
package net.syrivik.mima96.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import app.common.DateUtils;

public class V9PhoneChangeOldActivity extends BaseActivity {
    public Context context;
    public EditText captchaInput;
    public TextView captchaButton;
    public TextView phoneView;
    public TextView kefuView;
    public RelativeLayout sureLayout;
    public RelativeLayout kefuLayout;
    public ImageButton backButton;
    public CountDownTimer captchaTimer;
    /**
     * Gate for the captcha button: it turns false on the tap that sends a code and stays false
     * until the 60-second countdown finishes.
     */
    public boolean captchaEnabled = true;
    public String placeholder = "";
    /**
     * Filled from the "code" extra in onActivityResult and passed to getCaptcha along with phone.
     */
    public String scanCode;
    public ImageView logoView;
    public TextView codeView;
    /**
     * Current number taken from the server profile; it stays null until getServerUser succeeds.
     */
    public String phone;
    public String tempString;
    /**
     * True while the old-phone check request is in flight; while it is set, the confirm handler
     * refuses new taps with a toast.
     */
    public boolean submitting;
    public ImageView avatarView;
    public EditText nickInput;
    public EditText phoneInput;
    public ProgressDialog progressDialog;
    public static final int REQUEST_CODE = 1;
    /**
     * Built with the no-argument constructor while the activity is being created, so its messages
     * run on the UI thread. Both network callbacks of the check send what = 1 here to close the
     * submit dialog.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                if(progressDialog!=null){
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        }
    };
    /**
     * 根据手机号隐藏中间四位
     */
    public static String hidePhoneNumber(String phone) {
        // Masks the characters at indices 3 to 6. For example, 13812345678 becomes 138****5678 and
        // 12345678 becomes 123****8. Null or anything shorter than 8 characters is returned
        // unchanged.
        if (phone != null && phone.length() >= 8){
            return phone.substring(0, 3) + "****" + phone.substring(7);
        } else {
            return phone;
        }
    }
    private void initView() {
        this.backButton = (ImageButton) this.findViewById(R.id.back_btn);
        this.captchaInput = (EditText) this.findViewById(R.id.check_number);
        this.captchaButton = (TextView) this.findViewById(R.id.yzm);
        this.phoneView = (TextView) this.findViewById(R.id.phone_tv);
        this.kefuView = (TextView) this.findViewById(R.id.call_kefu);
        this.sureLayout = (RelativeLayout) this.findViewById(R.id.relativeLayout_sure);
        this.kefuLayout = (RelativeLayout) this.findViewById(R.id.relativeLayout_kefu);
        // A 60-second timer that ticks once a second; the captcha click handler assigns a new
        // instance to this field before starting its own countdown.
        captchaTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onFinish() {
                // Re-enables sending, restores the button label, and clears the field so
                // onDestroyActivity has nothing left to cancel.
                captchaEnabled = true;
                captchaButton.setText("发送验证码");
                if(captchaTimer != null) {
                    captchaTimer.cancel();
                    captchaTimer = null;
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks with under one second left are skipped; onFinish sets the final label
                // instead.
                if(millisUntilFinished < 1000) return;
                captchaButton.setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
            }
        };
    }

    /**
     * 提交验证码，验证老手机号
     */
    private void validateOldPhoneCaptcha() {
        // Set before the request goes out, so a second tap on the confirm area is rejected until a
        // callback clears it.
        submitting = true;
        this.showDialg();
        Map<String, String> params = new HashMap<String, String>();
        params.put("captcha", captchaInput.getText().toString());
        // The check sends the typed code together with the current user's username.
        params.put("username",CrashApplication.getInstance().getCurrentUser().getUsername());
        String addr = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/updateMobile/v9/validOldPhoneCaptcha");

        new AuthRequest(context,  Method.POST, addr, "validOldPhoneCaptcha",
                params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                submitting = false;
                // Both outcomes clear submitting and post what = 1, which the handler turns into
                // dismissing the progress dialog; this happens before the response is parsed.
                handler.sendMessage(handler.obtainMessage(1, true));
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result=", response);
                submitting = false;
                handler.sendMessage(handler.obtainMessage(1, true));

                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    // Code 0 means the old number is verified. data.phoneSmsVoucher is carried to
                    // the new-number screen as the "phoneSmsVoucher" extra, the server message is
                    // toasted, and this screen finishes so that back does not return to it.
                    if (code == 0){
                        JSONObject data = res.getJSONObject("data");
                        String phoneSmsVoucher = data.getString("phoneSmsVoucher");
                        Intent intent = new Intent().setClass(getActivityContext(V9PhoneChangeOldActivity.this), V9PhoneChangeNewActivity.class);
                        intent.putExtra("phoneSmsVoucher", phoneSmsVoucher);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityContext(V9PhoneChangeOldActivity.this).startActivity(intent);
                        Toast.makeText(getActivityContext(V9PhoneChangeOldActivity.this), res.getString("message"), Toast.LENGTH_SHORT).show();
                        V9PhoneChangeOldActivity.this.finish();
                    }else{
                        Toast.makeText(getActivityContext(V9PhoneChangeOldActivity.this), res.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ;
        };
    }

    @Override
    public int setContentLayout() {
        return R.layout.v9_phone_change_old;
    }

    @Override
    public void onDestroyActivity() {
        // Stops a running countdown so no tick or finish callback writes to the button after the
        // screen is gone.
        if(captchaTimer != null) {
            captchaTimer.cancel();
            captchaTimer = null;
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before getServerUser runs, because that method reads it for the
        // network check and the request.
        this.context = this;

        // The profile fetch starts before the views are bound; its success callback fills phone
        // and phoneView.
        getServerUser();

        initView();
        bindEvents();

        initSystemBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly tracking starts here and stops in onStop, so the two calls stay paired with the
        // activity becoming visible and hidden.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    private void bindEvents() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**获取验证码*/
        this.captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps during the countdown do nothing.
                if(!captchaEnabled) {
                    return;
                }

                // The code request is sent first, and the lock and countdown start right away
                // without waiting for its response, so the button locks for 60 s even if the
                // request fails.
                getCaptcha(scanCode, phone);
                captchaEnabled = false;
                captchaTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onFinish() {
                        captchaEnabled = true;
                        captchaButton.setText("发送验证码");
                        if(captchaTimer != null) {
                            captchaTimer.cancel();
                            captchaTimer = null;
                        }

                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(millisUntilFinished < 1000) return;
                        captchaButton.setText("重新发送" + DateUtils.secondsOfMinute(millisUntilFinished) + "s");
                    }
                };
                captchaTimer.start();
            }
        });

        this.sureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: an empty or whitespace-only code first, then a
                // submission already in flight, and only then the request.
                if ("".equals(captchaInput.getText().toString().trim())) {
                    Toast.makeText(getActivityContext(V9PhoneChangeOldActivity.this), "请填写验证码", Toast.LENGTH_SHORT).show();
                }
                else if (submitting) {
                    Toast.makeText(getActivityContext(V9PhoneChangeOldActivity.this), "正在重置密码，请勿重复点击",
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    validateOldPhoneCaptcha();
                }

            }
        });
        this.kefuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKefu();
            }
        });
    }
    /**
     * 调用微信客服
     */
    public void showKefu() {
        // Builds a WeChat API handle. If the app is installed, it sends an
        // open-customer-service-chat request with the enterprise ID and service URL; otherwise it
        // shows a not-installed toast.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        boolean wxAppInstalled = wxapi.isWXAppInstalled();
        if (wxAppInstalled) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_CORP_ID";// 企业ID
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";// 客服URL
            wxapi.sendReq(req);
        } else {
            Toast.makeText(context,getString(R.string.discovery_fragment_weixin_no_install),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 发送验证码
     */
    public void getCaptcha(String scanCode, String phone) {
        String addr = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/updateMobile/v9/oldPhoneCaptcha");
        Map<String, String> params = new HashMap<String, String>();
        // Posts the current username. The server's message is toasted for code 0 and for any other
        // code alike, and network errors are only logged.
        params.put("username", CrashApplication.getInstance().getCurrentUser().getUsername());
        new AuthRequest(context,  Method.POST, addr, "oldPhoneCaptcha",
                params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    Log.i("TAG", response.toString());
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    if (code == 0) {
                        //请求发送成功
                        Toast.makeText(getActivityContext(V9PhoneChangeOldActivity.this), res.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivityContext(V9PhoneChangeOldActivity.this), res.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }


    public void getServerUser() {
        Context ctx = context;
        // Does nothing when offline or when the user id is 0 or less, which leaves phone null.
        if (NetworkUtils.isNetworkAvailable(ctx)) {
            Log.i("my_getServerUser_uid",String.valueOf(CrashApplication.getInstance().getUid()));

            if (CrashApplication.getInstance().getUid() > 0) {
                String addr = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());
                Log.i("my_getServerUser_url=",addr);
                AuthRequest request = new AuthRequest(ctx, Method.GET, addr, "member_get", false) {

                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String response) {
                        Log.i("my_getServerUser_res", "onMySuccess: "+response);
                        try {
                            JSONObject res = new JSONObject(response);
                            // data.user holds a JSON string rather than an object, so it is read
                            // as a string and parsed again.
                            JSONObject data = res.getJSONObject("data");
                            String userString = data.getString("user");
                            JSONObject user = new JSONObject(userString);
                            // The raw user string is cached under LOCAL_USER_INFOS before
                            // mobilephone is read.
                            CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userString);
                            setPhone(V9PhoneChangeOldActivity.this, user.getString("mobilephone"));
                            // Shows the masked number, for example 138****5678.
                            getPhoneView(V9PhoneChangeOldActivity.this).setText(hidePhoneNumber(getPhone(V9PhoneChangeOldActivity.this)));
                            Log.i("phone", getPhone(V9PhoneChangeOldActivity.this));
                            // 设置等级名称
                            if(data.has("levelName") && StringUtils.isNotBlank(data.getString("levelName"))){
                                user.put("levelName", data.getString("levelName"));
                            }
                            // 设置等级id
                            if(data.has("levelId")){
                                user.put("levelId", data.getInt("levelId"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showBottomToast(getActivityContext(V9PhoneChangeOldActivity.this), V9PhoneChangeOldActivity.this.getString(R.string.connect_failed_toast));
                        }
                    }

                    ;
                };
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes the value from the "code" extra only when the result code is 0 and an intent came
        // back.
        if (resultCode == 0 && data != null) {
            scanCode = data.getStringExtra("code");
            codeView.setText(scanCode);
        }
    }


    /**
     * One dialog is reused for each activity; it is not cancelable, so it stays on screen until
     * the handler dismisses it after the request returns.
     */
    public void showDialg(){
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage("提交中...");
        progressDialog.show();
    }

    /**
     * The static accessors below read and write this activity's fields and trigger the check for a
     * given instance; the anonymous callbacks in this file use several of them.
     */
    public static boolean isCaptchaEnabled(V9PhoneChangeOldActivity v9PhoneChangeOldActivity) {
        return v9PhoneChangeOldActivity.captchaEnabled;
    }

    public static EditText getCaptchaInput(V9PhoneChangeOldActivity v9PhoneChangeOldActivity) {
        return v9PhoneChangeOldActivity.captchaInput;
    }

    public static String getScanCode(V9PhoneChangeOldActivity v9PhoneChangeOldActivity) {
        return v9PhoneChangeOldActivity.scanCode;
    }

    public static Context getActivityContext(V9PhoneChangeOldActivity v9PhoneChangeOldActivity) {
        return v9PhoneChangeOldActivity.context;
    }

    public static CountDownTimer getCaptchaTimer(V9PhoneChangeOldActivity v9PhoneChangeOldActivity) {
        return v9PhoneChangeOldActivity.captchaTimer;
    }

    public static void startVerify(V9PhoneChangeOldActivity v9PhoneChangeOldActivity) {
        v9PhoneChangeOldActivity.validateOldPhoneCaptcha();
    }

    public static boolean isSubmitting(V9PhoneChangeOldActivity v9PhoneChangeOldActivity) {
        return v9PhoneChangeOldActivity.submitting;
    }

    public static String getPhone(V9PhoneChangeOldActivity v9PhoneChangeOldActivity) {
        return v9PhoneChangeOldActivity.phone;
    }

    public static void setPhone(V9PhoneChangeOldActivity v9PhoneChangeOldActivity, String phone) {
        v9PhoneChangeOldActivity.phone = phone;
    }

    public static TextView getPhoneView(V9PhoneChangeOldActivity v9PhoneChangeOldActivity) {
        return v9PhoneChangeOldActivity.phoneView;
    }

    public static ProgressDialog getProgressDialog(V9PhoneChangeOldActivity v9PhoneChangeOldActivity) {
        return v9PhoneChangeOldActivity.progressDialog;
    }

    public static TextView getCaptchaButton(V9PhoneChangeOldActivity accountSecretActivity) {
        return accountSecretActivity.captchaButton;
    }

    public static void setCaptchaEnabled(V9PhoneChangeOldActivity v9PhoneChangeOldActivity, boolean captchaEnabled) {
        v9PhoneChangeOldActivity.captchaEnabled =captchaEnabled;
    }

    public static void setCaptchaTimer(V9PhoneChangeOldActivity v9PhoneChangeOldActivity, CountDownTimer captchaTimer) {
        v9PhoneChangeOldActivity.captchaTimer =captchaTimer;
    }

    public static void setSubmitting(V9PhoneChangeOldActivity v9PhoneChangeOldActivity,boolean submitting) {
        v9PhoneChangeOldActivity.submitting =submitting;
    }
}
