/*
 * Creates an order on the backend when the user taps submit, then opens the payment report screen
 * with the returned order id, product name and order number. The order request sends the current
 * user's id, birthday and name from the application singleton, plus a fixed product id, type and
 * source. No paid-status check happens first, so each tap posts its own order request. Server
 * refusals and network failures show centred toasts; reply parsing failures are only printed.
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

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.UrlBuilder;
import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayReportActivity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 梦想测试付费页
 */
public class V10CpDlgIntroPayActivity extends Activity {

    public Context context = this;
    public ImageButton backButton;
    public Button submitButton;
    public TextView titleView;
    public ProgressDialog progressDialog;
    public String pageTitle;
    public Boolean paid = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v10_cp_dlg_pay);

        StatusBarHelper.setStatusBar(this, true);
        pageTitle = getIntent().getStringExtra("title");
        bindViews();
        bindListeners();
    }

    // 绑定视图
    public final void bindViews(){
        backButton = findViewById(R.id.back_btn);
        submitButton  = findViewById(R.id.submit_btn);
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

        // Each tap sends a separate order request through getOrder.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOrder();
            }
        });
    }


    // 获取订单
    public void getOrder() {

        Map<String, String> data = new HashMap<>();
        // Appending "" turns the numeric id into a String, because the request map is typed String
        // to String.
        data.put("user_id", CrashApplication.getInstance().getCurrentUser().getId()+"");
        data.put("product_id", String.valueOf(15));
        data.put("birthday", CrashApplication.getInstance().getCurrentUser().getBirthday());
        data.put("name", CrashApplication.getInstance().getCurrentUser().getName());
        data.put("type", "1");
        data.put("source", "Android");
        String url = "https://api.backend.example/apiv3/app/cp/order/v11/add";
        url = UrlBuilder.appendAppParams(url);

        // The data map goes in the POST body. The URL carries only the parameters that
        // appendAppParams adds.
        AuthRequest request = new AuthRequest(context, Request.Method.POST, url, "recharge_coupon", data,"", false) {
            @Override
            public void onError(VolleyError error) {
                // Network failures are printed and the user gets a centred message.
                error.printStackTrace();
                // On a network failure the trace is printed and a centred connect_failed_toast is
                // shown. Nothing opens.
                ToastUtil.showCenterToast(V10CpDlgIntroPayActivity.this.context, getString(R.string.connect_failed_toast));
            }

            @Override
            public void onSuccess(String json) {
                Log.i("result=",json);

                try {
                    JSONObject result = new JSONObject(json);
                    int code = result.getInt("code");
                    String product_name = "";
                    if (code == 0) {
                        // The order sits under data.order. getInt throws when "id" is missing, and
                        // the catch then skips startActivity.
                        JSONObject order = result.getJSONObject("data").getJSONObject("order");
                        int id = order.getInt("id");

                        Intent intent = new Intent(V10CpDlgIntroPayActivity.this.getApplicationContext(), PayReportActivity.class);
                        intent.putExtra("name", CrashApplication.getInstance().getCurrentUser().getName());
                        intent.putExtra("product_id", 15);//15-dream
                        // orderId is sent as a String, while product_id and type are sent as ints.
                        // The payment screen must read each with the matching extra getter.
                        intent.putExtra("orderId", id+"");
                        intent.putExtra("birthday", CrashApplication.getInstance().getCurrentUser().getBirthday());
                        intent.putExtra("from", "");
                        intent.putExtra("type", 1);
                        product_name = order.getString("productName");
                        intent.putExtra("product_name", product_name);
                        // orderno is optional and sends "" when absent. productName is read with
                        // getString and is required: if it is missing, the catch aborts before
                        // startActivity.
                        intent.putExtra("orderno", order.has("orderno") ? order.getString("orderno") : "");
                        startActivity(intent);
                    }
                    else {
                      // A nonzero code shows the server's message centred, and no screen opens.
                      ToastUtil.showCenterToast(V10CpDlgIntroPayActivity.this.context, result.getString("message"));
                    }

                } catch(Exception e){
                    // Parsing errors are printed only. The user sees no toast, and the tap appears
                    // to do nothing.
                    e.printStackTrace();
                }
            }
        };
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
