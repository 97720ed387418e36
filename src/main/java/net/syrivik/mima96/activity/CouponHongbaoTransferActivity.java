/*
 * Lets the user transfer a HongbaoRecord coupon to another account by name. onCreate takes the
 * record from the "record" extra, makes the status bar transparent, lays out the header beneath
 * it, fills the price, serial and scope views and wires the buttons. The next button checks the
 * entered account name and the network. submitTransfer then sends the serial and the name in a GET
 * request while a progress dialog shows. transferStatus is the shared guard: 1 allows a submit, 2
 * marks one in flight, and each failure path sets it back to 1.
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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.AppConfig;
import app.common.JsonRequest;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.HongbaoRecord;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

public class CouponHongbaoTransferActivity extends Activity {
    /**
     * Read from the intent in onCreate; initData and submitTransfer both dereference it, so it
     * must be set before either runs.
     */
    public HongbaoRecord record;
    public ImageButton backButton;
    public TextView nextButton;
    public TextView priceView;
    public TextView scopeView;
    public TextView snView;
    public TextView remarkView;
    public EditText usernameInput;
    public EditText passwordInput;
    public Context context;
    public int userId;
    public RelativeLayout recommendLayout;
    /**
     * 1 means ready and 2 means a transfer request is pending; the next button submits only when
     * it is 1.
     */
    public int transferStatus = 1;
    public ProgressDialog progressDialog;


    /**
     * Looks up the platform dimension named status_bar_height and returns it in pixels; initView
     * uses it as the header's top margin.
     */
    public static int getStatusBarHeight(Context context)
    {
        //获取status_bar_height资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        //根据资源ID获取响应的尺寸值
        return context.getResources().getDimensionPixelSize(resourceId);
    }
    //透明状态栏
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setTransparentStatusBar(Activity activity){
        // Drawing system bar backgrounds and clearing the translucent-status flag are both needed
        // for setStatusBarColor to take effect; the navigation bar is made translucent as well.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // A transparent status bar lets the layout show beneath it.
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
    public int dip2px(Context context,float dpValue){
        // Scales dp by the display density and adds 0.5 before truncating, which rounds positive
        // values to the nearest pixel. For example, 45 dp at density 3.0 gives 135.5, then 135; at
        // 2.75 it gives 124.25, then 124.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dpValue*scale+0.5f);
    }
    public final void bindEvents() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CouponHongbaoTransferActivity.this.finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while a transfer is pending reaches the else branch and shows a
                // warning instead of sending again.
                if(transferStatus==1)
                {
                    // An empty account name focuses the field and stops here; a name of only
                    // spaces passes this check.
                    if(usernameInput.getText().toString().length()==0){
                        usernameInput.requestFocus();
                        ToastUtil.showCenterToast(
                                context,
                                "请输入转赠密码酷账号");
                    }else {
                        // Without a network the request is never built, so transferStatus stays 1
                        // and the user can tap again.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            submitTransfer();
                        } else {
                            ToastUtil.showCenterToast(
                                    context,
                                    getString(R.string.unsupport_network));
                        }
                    }
                }
                else
                {
                    ToastUtil.showCenterToast(
                            context,
                            getString(R.string.harmonious_warning));
                }
            }
        });
    }
    public final void fetchMemberInfo() {
        String userinfoUrl = UrlBuilder
                .appendAppParams("https://api.shop.example/apiv3/app/uc/member/info/v9/getFull/"
                        + CrashApplication.getInstance().getUid());
        AuthRequest authRequest = new AuthRequest(context, Request.Method.GET, userinfoUrl, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                // Stores data.user as a string under LOCAL_USER_INFOS. When
                // data.isSubcompanyDeputy is present and not JSON null, it is first copied into
                // the user object. Any missing key throws into the catch before setProperty, so
                // nothing is stored.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonArray = jsonObject.getJSONObject("data");
                    String loginUserInfo = jsonArray.getString("user");
                    if (!jsonArray.isNull("isSubcompanyDeputy")) {
                        JSONObject jsonUserInfo = jsonArray.getJSONObject("user");
                        jsonUserInfo.put("isSubcompanyDeputy", jsonArray.getBoolean("isSubcompanyDeputy"));
                        loginUserInfo = jsonUserInfo.toString();
                    }

                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", loginUserInfo);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public final void initView() {
        this.backButton = ((ImageButton)findViewById(R.id.menu_back));
        this.recommendLayout = ((RelativeLayout) findViewById(R.id.rl_recommend));
        this.usernameInput = ((EditText)findViewById(R.id.username));
        this.passwordInput = ((EditText)findViewById(R.id.password));
        this.nextButton=(TextView)findViewById(R.id.next);
        // Sets the header to 45 dp tall with a top margin equal to the status bar height, so it
        // sits below the transparent status bar. context must already be assigned, and onCreate
        // assigns it before calling initView.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dip2px(context,45));
        layoutParams.setMargins(0, getStatusBarHeight(context), 0, 0);
        recommendLayout.setLayoutParams(layoutParams);

        this.priceView = ((TextView)findViewById(R.id.price_tv));
        this.snView = ((TextView)findViewById(R.id.sn_tv));
        this.scopeView = ((TextView)findViewById(R.id.scope_tv));
        this.remarkView = ((TextView)findViewById(R.id.remark_tv));
    }

    /**
     * Pins fontScale to 1.0 on each lookup so the system font-size setting does not resize this
     * screen's text.
     */
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null) {
                if (config.fontScale != 1.0f) {
                    config.fontScale = 1.0f;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

    public final void submitTransfer() {
        // The status is marked pending before anything else, so repeated taps are turned away
        // while the dialog and request are up.
        transferStatus = 2;
        showDialg();
        // userId appears both in the path and as a query value. The typed name and the record's
        // serial are URL-encoded, so a name like "a b&c" is sent as "a+b%26c".
        String transferUrl = UrlBuilder.appendAppParams("https://api.shop.example/apiv3/app/a2i/hongbao/transfer/"+ userId+"?userid="+userId+"&username="+encodeQueryValue(usernameInput.getText().toString())+"&sn="+encodeQueryValue(record.getSn()));

        JsonRequest request = new JsonRequest(Request.Method.GET,transferUrl, new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject response) {
                // Every delivered response closes the dialog first, whatever its content.
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                try {
                    // A missing "success" or "message" field throws into the catch, which resets
                    // the status so the user can retry and shows the timeout message.
                    if(response.getBoolean("success")){
                        Map<String, Object> parameter = new HashMap<String, Object>();
                        parameter.put("appVersion","Android" + CrashApplication.version);
                        parameter.put("appPlat", "Android");
						parameter.put("option", "hxbd");
                        parameter.put("count","1");
                        // Records RECHARGE_PAY_SUCCESS with a count of 1 and with the app version
                        // and platform as segmentation.
                        Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_SUCCESS", parameter, 1);

                        ToastUtil.showCenterToast(
                                context,
                                "转赠成功");
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
                        // transferStatus is left at 2 because the screen closes on success.
                        finish();
                    }else {
                        Map<String, Object> parameter = new HashMap<String, Object>();
                        parameter.put("appVersion","Android" + CrashApplication.version);
                        parameter.put("appPlat", "Android");
                        Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", parameter, 1);

                        // A refused transfer resets the guard so the user can correct the name and
                        // try again, and the server's message is shown.
                        transferStatus = 1;
                        ToastUtil.showCenterToast(
                                context,
                                response.getString("message"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    transferStatus = 1;
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // Clears the shared AppConfig.flagH flag on the exception path; the
                    // network-error listener below does the same.
                    AppConfig.flagH=false;
                    ToastUtil.showCenterToast(context, getString(R.string.timeout_msg));
                }

            }
        }, new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                AppConfig.flagH=false;
                transferStatus = 1;
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(context, getString(R.string.timeout_msg));
            }
        },null);

        // Sets a 60-second timeout, one retry, and a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * Returns "" for null and otherwise form-encodes the value as UTF-8, with spaces becoming "+".
     * Every Java platform supports UTF-8, so the checked exception is wrapped instead of declared.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void initData()
    {
        // Needs both record and the views found by initView, which is why onCreate calls this
        // after reading the extra and after initView.
        this.priceView.setText(String.valueOf("¥" +this.record.getPrice()));
        this.snView.setText(record.getSn());
        this.scopeView.setText(record.getUseCondition());
        this.remarkView.setText(record.getScopeName());
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_red_packet_transfer);
        context = this;
        getStatusBarHeight(this);
        setTransparentStatusBar(this);
        userId = CrashApplication.getInstance().getMemberId();
        // The record arrives as a Serializable extra under "record". It must be present for the
        // logging, initData and any later submit.
        this.record = ((HongbaoRecord)getIntent().getExtras().getSerializable("record"));
        Log.i("hongbaoRecord_sn", record.getSn());
        Log.i("hongbaoRecord_scope", record.getDescription());
        initView();
        initData();
        bindEvents();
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

    public void showDialg() {
        // Skipped while finishing so no dialog is shown for a closing window. One ProgressDialog
        // is created lazily and reused for later submits.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }
    }

}
