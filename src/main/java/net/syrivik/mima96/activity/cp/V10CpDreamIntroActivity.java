/*
 * Shows an intro screen for a test with a free and a paid version, both served as login links
 * opened in the in-app web view. The free button posts isFree=true with the username and opens the
 * returned loginUrl. The pay button first asks the backend whether the current user has paid. A
 * true answer posts the same link request with isFree=false; a false answer opens the payment
 * report screen. Both link requests use the launching intent's title when it is non-blank, and
 * otherwise a string resource.
 */
package net.syrivik.mima96.activity.cp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.UrlBuilder;
import app.util.AuthRequest;
import util.StatusBarHelper;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayReportActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 梦想测试介绍页
 */
public class V10CpDreamIntroActivity extends Activity {

    public Context context = this;
    public ImageButton backButton;
    public Button freeButton, payButton;
    public TextView titleView;
    public ProgressDialog progressDialog;
    public String pageTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v10_cp_dream_info);

        StatusBarHelper.setStatusBar(this, true);
        pageTitle = getIntent().getStringExtra("title");
        bindViews();
        bindListeners();
    }

    // 绑定视图
    public final void bindViews(){
        backButton = findViewById(R.id.back_btn);
        freeButton  = findViewById(R.id.submit_free_btn);
        payButton  = findViewById(R.id.submit_pay_btn);
        titleView = findViewById(R.id.txtAppTitle);

        if(StringUtils.isNotBlank(pageTitle)) {
            titleView.setText(pageTitle);
        }
    }

    // 绑定监听
    public final void bindListeners(){

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 免费测试
        freeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFreeUrl();
            }
        });

        // 付费测试 (判断是否付费，如果已付费则直接打开付费的链接，如果没有付费则打开付费的订单页)
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status is fetched anew on each tap, so the branch taken follows the reply to
                // that tap's own request.
                checkPaidStatus();
            }
        });
    }


    // 检查付费状态
    public final void checkPaidStatus() {
        // The current user's id goes in the query string, and appendAppParams adds the shared app
        // parameters.
        String url = "https://api.backend.example/apiv3/app/cp/cardDreamLife/isPaid?userId=" + CrashApplication.getInstance().getCurrentUser().getId();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=",url);
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(CrashApplication.getInstance().getCurrentUser().getId()));
        // 查询接口
        AuthRequest r = new AuthRequest(context, Request.Method.GET, url, "getLoginUrl", false) {
            @Override
            public void onError(VolleyError error) {
                // 收起遮罩层
                if(progressDialog!=null && progressDialog.isShowing()) progressDialog.dismiss();
                // On failure the dialog is closed if shown, and a generic loading_fail toast
                // appears.
                error.printStackTrace();
                Toast.makeText(context, getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String json) {
                Log.i("result=",json);
                try {
                    // 收起遮罩层
                    if(progressDialog!=null && progressDialog.isShowing()) progressDialog.dismiss();
                    JSONObject result = new JSONObject(json);
                    int code = result.getInt("code");

                    // A nonzero code falls through without a toast or navigation.
                    if(code == 0) {

                        // getJSONObject and getBoolean throw when "data" or "isPaid" is missing.
                        // The catch then only prints.
                        JSONObject data = result.getJSONObject("data");
                        // 已经付费的,直接打开该付费的页面
                        if(data.getBoolean("isPaid")) {
                            // The return keeps the payment screen from also opening after the paid
                            // link request is started.
                            openPayUrl();
                            return;
                        }

                        // 没有付费, 跳转页面付费页
                        getOrder();

                    }
                } catch(Exception e){
                    // Parsing errors here are printed only, so the pay button then appears to do
                    // nothing.
                    e.printStackTrace();
                }
            }
        };
    }

    // 获取订单
    public void getOrder() {
        // 没有付费, 跳转页面付费页
        Intent intent = new Intent(getApplicationContext(), PayReportActivity.class);
        intent.putExtra("name", CrashApplication.getInstance().getCurrentUser().getName());
        // Same extras shape as the other pay screens: empty orderId, birthday and from, with type
        // 1. No order is created before launch.
        intent.putExtra("product_id", 18);
        intent.putExtra("orderId", "");
        intent.putExtra("birthday", "");
        intent.putExtra("from", "");
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    // 加载免费测试
    public final void loadFreeUrl() {

        // Same endpoint as openPayUrl; the two requests differ only in the isFree value.
        String url = "https://api.backend.example/apiv3/app/cp/cardDreamLife/getLoginUrl";
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=",url);
        Map<String, String> params = new HashMap<>();
        params.put("isFree", "true");
        params.put("username", CrashApplication.getInstance().getCurrentUser().getUsername());

        AuthRequest r = new AuthRequest(context, Request.Method.POST, url, "getLoginUrl", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                // 收起遮罩层
                if(progressDialog!=null && progressDialog.isShowing()) progressDialog.dismiss();
                error.printStackTrace();
                Toast.makeText(context, getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String json) {
                Log.i("result=",json);
                try {
                    // 收起遮罩层
                    if(progressDialog!=null && progressDialog.isShowing()) progressDialog.dismiss();
                    JSONObject result = new JSONObject(json);
                    int code = result.getInt("code");

                    if(code == 0) {
                        JSONObject data = result.getJSONObject("data");
                        // This endpoint returns its link under "loginUrl", not "url". A missing
                        // key throws and ends in the loading_fail toast.
                        String url = data.getString("loginUrl");

                        Intent intent = new Intent(getApplicationContext(), V9TravelWebViewActivity.class);
                        intent.putExtra("url", url);
                        // Uses the launch title when non-blank, otherwise the cp_dream_title
                        // string.
                        if(StringUtils.isNotBlank(pageTitle)) {
                            intent.putExtra("title", pageTitle);
                        }
                        else {
                            intent.putExtra("title", getString(R.string.cp_dream_title));
                        }
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch(Exception e){
                    // Covers unparsable JSON and a missing data or loginUrl: the user gets a
                    // loading_fail toast and nothing opens.
                    e.printStackTrace();
                    Toast.makeText(context, getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    // 打开付费的页面
    public final void openPayUrl() {
        // Called only from checkPaidStatus, after the server reports isPaid true.
        String url = "https://api.backend.example/apiv3/app/cp/cardDreamLife/getLoginUrl";
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=",url);
        Map<String, String> parasm = new HashMap<>();
        // Sends isFree=false, which is the one difference from loadFreeUrl's request.
        parasm.put("isFree", "false");
        parasm.put("username", CrashApplication.getInstance().getCurrentUser().getUsername());

        AuthRequest r = new AuthRequest(context, Request.Method.POST, url, "getLoginUrl", parasm, "", false) {
            @Override
            public void onError(VolleyError error) {
                // 收起遮罩层
                if(progressDialog!=null && progressDialog.isShowing()) progressDialog.dismiss();
                error.printStackTrace();
                Toast.makeText(context, getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String json) {
                Log.i("result=",json);
                try {
                    // The dialog is closed before parsing, so it closes whatever the reply
                    // contains.
                    if(progressDialog!=null && progressDialog.isShowing()) progressDialog.dismiss();
                    JSONObject result = new JSONObject(json);
                    int code = result.getInt("code");

                    if(code == 0) {
                        JSONObject data = result.getJSONObject("data");
                        String url = data.getString("loginUrl");

                        Intent intent = new Intent(getApplicationContext(), V9TravelWebViewActivity.class);
                        intent.putExtra("url", url);
                        if(StringUtils.isNotBlank(pageTitle)) {
                            intent.putExtra("title", pageTitle);
                        }
                        else {
                            intent.putExtra("title", getString(R.string.cp_dream_title));
                        }
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(context, getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Reuses one ProgressDialog, created on first call. Every callback checks it for null before
     * dismissing, so those checks are safe to run even if the dialog was never created. It is not
     * shown while the activity is finishing.
     */
    public void showDialg() {
        if (!this.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each visible period of this screen opens a Countly session, and the matching onStop call
        // closes it.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
