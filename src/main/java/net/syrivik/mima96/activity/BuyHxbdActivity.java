/*
 * Lets the user recharge by submitting an hxbd account name and password, under a header that sits
 * below a transparent status bar. The next button checks rechargeState, both fields and network
 * reachability before calling recharge. recharge records an analytics event, marks the request in
 * flight, shows the progress dialog and queues a JsonRequest on the application's shared queue. On
 * success, the response listener refreshes the stored profile and closes the screen. On failure it
 * resets rechargeState so the user can retry.
 */
package net.syrivik.mima96.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONObject;

import app.common.AppConfig;
import app.common.JsonRequest;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

public class BuyHxbdActivity extends Activity {
    public ImageButton backButton;
    public EditText usernameEdit;
    public EditText passwordEdit;
    public RelativeLayout recommendLayout;
    public TextView nextButton;
    public Context context;
    /**
     * 1 means idle and 2 means a request is in flight; every failure path sets it back to 1, and
     * success leaves it at 2 while finishing.
     */
    public int rechargeState=1;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_hxbd_activity);
        this.context = this;
        // These window calls come after setContentView, and initViews reads the status bar height
        // again to offset the header.
        getStatusBarHeight(this);
        makeStatusBarTransparent(this);
        initViews();
        bindListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public final void initViews() {
        backButton =  findViewById(R.id.menu_back);
        recommendLayout =  findViewById(R.id.rl_recommend);
        usernameEdit =  findViewById(R.id.username);
        passwordEdit = findViewById(R.id.password);
        nextButton =  findViewById(R.id.next);
        // The header is 45dp tall with a top margin equal to the status bar height. For example,
        // density 3.0 and a 72px status bar give a 135px header placed 72px down. The LinearLayout
        // params assume rl_recommend sits inside a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 45));
        params.setMargins(0,getStatusBarHeight(context),0, 0);
        recommendLayout.setLayoutParams(params);
    }


    public final void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is checked first, so a tap during a pending request warns without
                // validating. The empty checks use untrimmed length, so a value of only spaces
                // passes, and focus moves to the first empty field.
                if(rechargeState==1){
                    if(usernameEdit.getText().toString().length() == 0) {
                        usernameEdit.requestFocus();
                        ToastUtil.showCenterToast(context,getString(R.string.login_id_empty));
                    }else if(passwordEdit.getText().toString().length() == 0) {
                        passwordEdit.requestFocus();
                        ToastUtil.showCenterToast(context,getString(R.string.login_pwd_empty));
                    } else {
                        if(NetworkUtils.isNetworkAvailable(context)){
                            recharge();
                        } else {
                            ToastUtil.showCenterToast(context,getString(R.string.unsupport_network));
                        }
                    }
                }else{
                    ToastUtil.showCenterToast(context,getString(R.string.harmonious_warning));
                }
            }
        });

    }

    @Override
    public Resources getResources()
    {
        // Forces fontScale to 1.0 so text ignores the system font size. The shared Resources keep
        // the change, so later calls skip the update.
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.0f)
            {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }

        }
        return res;
    }

    /**
     * 获取用户信息
     */
    public final void fetchUserInfo() {
        // Uses the activity context, although recharge calls this right before finish(), so the
        // reply is handled after the activity closes.
        String fetchUserInfoUrl = "https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid();
        fetchUserInfoUrl = UrlBuilder.appendAppParams(fetchUserInfoUrl);
        new AuthRequest(context, 0, fetchUserInfoUrl, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject userInfoObj = new JSONObject(response);
                    JSONObject jsonData = userInfoObj.getJSONObject("data");
                    String tempUserInfo = jsonData.getString("user");
                    // Merges the flag into the user object before storing it. On malformed JSON
                    // the catch leaves LOCAL_USER_INFOS unchanged.
                    if (!jsonData.isNull("isSubcompanyDeputy")) {
                        JSONObject userJSON = jsonData.getJSONObject("user");
                        userJSON.put("isSubcompanyDeputy", jsonData.getBoolean("isSubcompanyDeputy"));
                        tempUserInfo = userJSON.toString();
                    }
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", tempUserInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public final void recharge() {
        // Here option is hxbd, which tells this path apart in the confirm and success events.
        Map<String,Object> segment = new HashMap<>();
        segment.put("appVersion", "Android" + CrashApplication.version);
        segment.put("appPlat", "Android");
        segment.put("option", "hxbd");
        segment.put("count", "1");
        Countly.sharedInstance().events().recordEvent(
                "RECAHRGE_CONFIRM_PAY",
                segment,
                1
        );
        rechargeState = 2;
        showDialg();
        Map<String, String> params = new HashMap<>();
        params.put("userid", "" + CrashApplication.getInstance().getUid());
        // Sent as raw field text, untrimmed, which matches the length checks in the click handler.
        params.put("hxbd_account", usernameEdit.getText().toString());
        params.put("hxbd_password", passwordEdit.getText().toString());

        String requestUrl="https://api.service.example/v1/svc/recharge/byHxbd";
        // This URL is signed with buildSignedUrl rather than given app parameters.
        requestUrl = UrlBuilder.buildSignedUrl(requestUrl, false);
        // The listener receives an already parsed JSONObject, so only a missing success or message
        // key can throw inside it.
        Request<JSONObject> jsonRequest = new JsonRequest(1, requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject respObj) {
                if (progressDialog!=null&&progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    if(respObj.getBoolean("success")) {
                        Map<String,Object> seg = new HashMap<>();
                        seg.put("appVersion", "Android" + CrashApplication.version);
                        seg.put("appPlat", "Android");
                        seg.put("option", "hxbd");
                        seg.put("count", "1");
                        Countly.sharedInstance().events().recordEvent(
                                "RECHARGE_PAY_SUCCESS",
                                seg,
                                1
                        );
                        // Success shows a fixed local string rather than the server's message.
                        ToastUtil.showCenterToast(context, getString(R.string.qiandao_change_success));
                        fetchUserInfo();
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        finish();
                    } else {
                        Map<String,Object> seg = new HashMap<>();
                        seg.put("appVersion", "Android" + CrashApplication.version);
                        seg.put("appPlat", "Android");
                        Countly.sharedInstance().events().recordEvent(
                                "RECHARGE_PAY_FAILED",
                                seg,
                                1
                        );
                        rechargeState = 1;
                        ToastUtil.showCenterToast(context, respObj.getString("message"));
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    rechargeState =1;
                    if (progressDialog!=null&&progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A bad reply clears AppConfig.flagH, re-enables submission and shows the
                    // timeout message.
                    AppConfig.flagH=false;
                    ToastUtil.showCenterToast(context, getString(R.string.timeout_msg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport error this does the same cleanup as the parse-failure path: it
                // clears flagH, resets the state and hides the dialog.
                AppConfig.flagH=false;
                rechargeState=1;
                if (progressDialog!=null&&progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(context, getString(R.string.timeout_msg));
            }
        }, params);
        // Volley DefaultRetryPolicy with a 60 s initial timeout, one retry and multiplier 1.0. The
        // retry timeout grows to 120 s, so onErrorResponse can come up to about three minutes
        // after the tap.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(jsonRequest);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // The platform dimen is looked up by name. If it is absent, the id is 0 and
        // getDimensionPixelSize throws Resources.NotFoundException.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void makeStatusBarTransparent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
    public int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel. For example, 45dp at density 1.5 gives 67.5 + 0.5 = 68, and
        // at density 3.0 gives 135.5, truncated to 135.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    public void showDialg() {
        // While the activity is finishing no dialog appears, though the request is still queued
        // and rechargeState stays 2 until a listener resets it.
        if(!BuyHxbdActivity.this.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(BuyHxbdActivity.this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }
    }
}
