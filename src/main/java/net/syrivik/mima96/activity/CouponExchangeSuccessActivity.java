/*
 * Polls the order status for a coupon exchange every five seconds and moves to the order list once
 * the server reports status 0. onCreate reads the member id and the "sn" extra, wires both buttons
 * to toOrderIndex and posts pollRunnable after five seconds. The runnable reposts itself before
 * each queryOrderStatus call, so polling goes on whatever a single response says. A zero status
 * removes the runnable and calls toOrderIndex; onDestroy also removes the runnable.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import util.StatusBarHelper;
import app.util.UrlBuilder;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.order.V9MyOrderActivity;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

public class CouponExchangeSuccessActivity extends Activity {

    /**
     * The back ImageButton; the log tag is held in tag2.
     */
    public ImageButton tag;
    public TextView orderButton;
    public int memberId;
    public String sn;
    public String tag2 = getClass().getSimpleName();
    public Context context;
    /**
     * Created during construction on the main thread, so pollRunnable and the posts it makes run
     * on the UI thread.
     */
    public Handler handler = new Handler();
    public Runnable pollRunnable = new Runnable() {

        @Override
        public void run() {
            Log.i(tag2, "handle start");
            // Rescheduling before the query keeps the five-second cadence even when the request
            // below fails or is slow.
            handler.postDelayed(this, 1000 * 5);
            queryOrderStatus();
        }
    };

    public final void bindEvents() {
        this.tag.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	CouponExchangeSuccessActivity.this.toOrderIndex();
            }
        });
        this.orderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toOrderIndex();
            }
        });
    }

    public final void initView() {
        this.tag = ((ImageButton) findViewById(R.id.back));
        this.orderButton = ((TextView) findViewById(R.id.order_btn));
    }

    /**
     * Forces fontScale back to 1.0 on each lookup so the system font size does not change this
     * layout; it rewrites the configuration only when the scale differs.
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

    public final void queryOrderStatus() {
        // The member id and the sn from the launching intent go in as the userId and sn query
        // parameters.
        String urlQueryStatus = UrlBuilder.appendAppParams(
                "https://api.shop.example/apiv3/app/a2i/product/delivery/queryOrderStatus?userId=" + this.memberId
                        + "&sn=" + this.sn);
        Log.e(tag2, "productDeliveryQueryOrderStatus: " + urlQueryStatus);
        Request<String> requestQueryStatus = new StringRequest(urlQueryStatus,
                new Response.Listener<String>() {

                    public void onResponse(String response) {
                        Log.i("res", response);
                        try {
                            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            JSONObject statusResult = new JSONObject(response);
                            // A non-zero code shows the server message and returns; the runnable
                            // is still posted, so the next poll follows five seconds later.
                            if (statusResult.getInt("code") != 0) {
                                Toast.makeText(context, statusResult.getString("message"),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Only data.status 0 ends polling, and other values leave the runnable
                            // running. Missing fields throw into the catch, which only logs.
                            if (statusResult.getJSONObject("data").getInt("status") == 0) {
                                handler.removeCallbacks(pollRunnable);
                                toOrderIndex();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

        // The 60-second timeout with one retry is longer than the five-second interval, so an
        // earlier poll can still be pending when the next one is sent.
        requestQueryStatus.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(requestQueryStatus);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_exchange_success);
        StatusBarHelper.setStatusBar(this, true);
        this.context = this;
        this.memberId = CrashApplication.getInstance().getMemberId();
        this.sn = getIntent().getStringExtra("sn");
        initView();
        bindEvents();
        // 5秒请求一次
        handler.postDelayed(pollRunnable, 1000 * 5);
    }

    @Override
    public void onDestroy() {
        // Without this, the self-reposting runnable would keep polling after the screen is gone.
        handler.removeCallbacks(pollRunnable);
        super.onDestroy();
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

    public void toOrderIndex() {
        // Closes the order-list screen held in V9MyOrderActivity.instance, if any, before starting
        // a new one at index 0. It then finishes this screen so back does not return here.
        if (V9MyOrderActivity.instance != null) {
            V9MyOrderActivity.instance.finish();
        }
        Intent intent = new Intent(context, V9MyOrderActivity.class);
        intent.putExtra("index", 0);
        startActivity(intent);
        finish();
    }

}
