/*
 * Shows the screen after a payment and decides where the user goes next. onCreate builds the
 * views, wires the buttons in bindEvents, and for FM package orders asks the server for an
 * unviewed HongbaoRecord, which it shows in a dialog. bindEvents reads the order type from the
 * "ZIXUN" preferences into orderType, and paySuccess branches on it. Depending on the type it
 * writes status "success", broadcasts a refresh action, closes the static V9PayActivity.instance
 * (and CouponPayActivity.instance) and finishes, or for app and VIP orders reloads the user
 * profile before finishing. The back key, the back button and the look-order text all end in
 * paySuccess.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.coupon.V9CouponActivity;
import net.syrivik.mima96.activity.course.EbillListActivity;
import net.syrivik.mima96.domain.HongbaoRecord;
import net.syrivik.mima96.domain.Product;

import enums.OrderType;

public class V9PayResultActivity extends Activity {

    /**
     * Assigned to this in onCreate and used for inflating dialogs and building intents, so it is
     * null until onCreate has run.
     */
    public Context context;
    public Product product;

    public TextView backHomeText;
    public TextView lookOrderText;
    public ImageButton backButton;
    public View dialogView;
    public AlertDialog dialog;
    /**
     * Holds the "orderType" string from the "ZIXUN" preferences, or an empty string when the key
     * is absent. paySuccess picks its branch from this field, not from the preferences it is
     * passed.
     */
    public String orderType;
    /**
     * Simple class name, passed by paySuccess to cancelAll on the shared request queue.
     */
    public String tag = getClass().getSimpleName();
    public final CrashApplication application = CrashApplication.getInstance();

    /**
     * Static accessor used by the anonymous listeners to reach the most recently created dialog.
     * It returns null until dialogGift has run.
     */
    public static AlertDialog getDialog(V9PayResultActivity v) {
        return v.dialog;
    }

    public static Context getContext(V9PayResultActivity v) {
        return v.context;
    }

    /**
     * 读取订单类型并绑定点击事件
     */
    public void bindEvents() {
        // Final so the listeners below can capture it and pass it to paySuccess, which writes
        // "status" into this same file.
        final SharedPreferences sharedPreferences = getSharedPreferences("ZIXUN", Activity.MODE_PRIVATE);
        // Read once here, so both click handlers use the value as it was in onCreate. onKeyDown
        // reads it again on each press.
        orderType = sharedPreferences.getString("orderType", "");
        Log.i("source", String.valueOf(orderType));

        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button and the look-order text run the same paySuccess path, so they
                // behave identically.
                paySuccess(sharedPreferences);
            }
        });

        //返回首页
        backHomeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike paySuccess, this path sends no refresh broadcast and leaves
                // V9PayActivity.instance open. It only opens MainActivityV9 and closes this
                // screen.
                Intent intent = new Intent(getContext(V9PayResultActivity.this), MainActivityV9.class);
                startActivity(intent);
                finish();
            }
        });

        //查看订单
        lookOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paySuccess(sharedPreferences);
            }
        });

    }

    /**
     * Shows the hongbao price in a custom dialog. Confirm writes page=package into the "xx"
     * preferences, opens MainActivityV9 with extra page "xx" and dismisses; cancel only dismisses.
     * hongbao must be non-null because getPrice is called on it directly.
     */
    public void dialogGift(final HongbaoRecord hongbao) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_fm_package_gift_dialog, null);

        TextView price_tv = (TextView) dialogView.findViewById(R.id.price_tv);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel_btn);
        TextView confirm = (TextView) dialogView.findViewById(R.id.confirm_btn);

        price_tv.setText(String.valueOf(hongbao.getPrice()));

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences pre = getContext(V9PayResultActivity.this).getSharedPreferences("xx",
                        Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = pre.edit();
                editor.putString("page", "package");
                editor.commit();
                Intent intent = new Intent(getContext(V9PayResultActivity.this), MainActivityV9.class);
                intent.putExtra("page", "xx");
                startActivity(intent);
                // The activity is not finished here, so it stays on the back stack under
                // MainActivityV9.
                getDialog(V9PayResultActivity.this).dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDialog(V9PayResultActivity.this).dismiss();
            }
        });

        // The dialog uses the home_dialog style. The view is set after show() because AlertDialog
        // installs its own layout when it is first shown, which would replace a view set earlier.
        dialog = new android.app.AlertDialog.Builder(context, R.style.home_dialog).create();

        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Used only for app and VIP orders. With no network it closes the activity at once and no
     * request is made. On success it stores the fresh user profile and opens the "my" page.
     */
    public void getServerUser() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            finish();
            return;
        }
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/"
                + CrashApplication.getInstance().getUid());

        // A request failure closes the screen without updating anything, so the stored user
        // profile keeps its old value.
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                finish();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    org.json.JSONObject obj = new org.json.JSONObject(response);
                    org.json.JSONObject data = obj.getJSONObject("data");
                    // The user object is taken as a string. If data has a non-null
                    // isSubcompanyDeputy, that flag is copied into it; for example, {"id":1} with
                    // the flag true is stored as {"id":1,"isSubcompanyDeputy":true}.
                    String user=data.getString("user");
                    if(!data.isNull("isSubcompanyDeputy")){
                        org.json.JSONObject userjson=data.getJSONObject("user");
                        userjson.put("isSubcompanyDeputy",data.getBoolean("isSubcompanyDeputy"));
                        user=userjson.toString();
                    }
                    // The resulting JSON string replaces the LOCAL_USER_INFOS property before the
                    // "my" page opens.
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS",
                            user);
                    Intent intent = new Intent(getContext(V9PayResultActivity.this), MainActivityV9.class);
                    intent.putExtra("page", "my");
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        };
    }

    /**
     * 获取最新未查看的红包信息
     */
    public void getViewHongbao() {
        // Called only from onCreate, and only for FM package orders.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/cm/fm/packageOrder/viewHongbao/"
                + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "view_hongbao", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                // 获取红包信息
                HongbaoRecord hongbao = null;
                try {
                    org.json.JSONObject obj = new org.json.JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown fields are ignored, so extra server fields do not make readValue
                    // throw.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // The dialog appears only when code is 0 and data contains a "hongbao" object.
                    // Any other response, or a mapping error, shows nothing.
                    if (obj.getInt("code") == 0) {
                        org.json.JSONObject data = obj.getJSONObject("data");
                        if (data.has("hongbao")) {
                            org.json.JSONObject dataObj = data.getJSONObject("hongbao");
                            hongbao = mapper.readValue(dataObj.toString(), HongbaoRecord.class);
                            dialogGift(hongbao);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void initView() {
        this.backButton = (ImageButton) findViewById(R.id.back_btn);
        this.backHomeText = (TextView) findViewById(R.id.back_home);
        this.lookOrderText = (TextView) findViewById(R.id.look_order);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_pay_result);
        StatusBarHelper.setStatusBar(this, true);
        context = this;
        // The extra may be absent, leaving product null; the hongbao check below is then skipped.
        product = (Product) getIntent().getSerializableExtra("product");
        initView();
        bindEvents();
        // The comparison is called on the constant, so a null product order type simply does not
        // match.
        if (product != null && OrderType.FM_PACKAGE_ORDER.getValue().equals(product.getOrderType())) {
            getViewHongbao();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // orderType is read again here, so a back press uses the current stored value
                // rather than the one read in onCreate.
                SharedPreferences sharedPreferences = getSharedPreferences("ZIXUN", Activity.MODE_PRIVATE);
                orderType = sharedPreferences.getString("orderType", "");
                paySuccess(sharedPreferences);
                break;
        }
        // Returning false reports the key event as not consumed, for every key including back.
        return false;
    }

    /**
     * Most branches close V9PayActivity.instance when it is still alive, then finish. Package, FM
     * and enrollment orders first commit status=success to the given preferences. Package, FM,
     * course, coupon-course and coupon-record orders broadcast their own refresh action. An empty
     * or unmatched type falls through to the last branch.
     */
    public void paySuccess(SharedPreferences mSharedPreferences) {
        if ("guide_orders".equals(orderType)) {
            if (V9PayActivity.instance != null) {
                V9PayActivity.instance.finish();
            }
            finish();
        } else if (OrderType.FM_PACKAGE_ORDER.getValue().equals(orderType)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("status", "success");
            editor.commit();

            Intent intent = new Intent();
            intent.setAction("package_list_refresh");
            sendBroadcast(intent);
            if (V9PayActivity.instance != null) {
                V9PayActivity.instance.finish();
            }
            finish();
        } else if ("fm_orders".equals(orderType)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("status", "success");
            editor.commit();

            Intent intent = new Intent();
            intent.setAction("fm_list_refresh");
            sendBroadcast(intent);
            if (V9PayActivity.instance != null) {
                V9PayActivity.instance.finish();
            }
            finish();
        } else if ("course_orders".equals(orderType)) {
            Intent intent = new Intent();
            intent.setAction("course_list_refresh");
            sendBroadcast(intent);
            if (V9PayActivity.instance != null) {
                V9PayActivity.instance.finish();
            }
            finish();
        } else if ("coupon_course_orders".equals(orderType)) {
            Intent intent = new Intent();
            intent.setAction("coupon_course_orders");
            sendBroadcast(intent);
            if (V9PayActivity.instance != null) {
                V9PayActivity.instance.finish();
            }
            // Coupon-course orders close the coupon payment screen as well as the payment screen.
            if (CouponPayActivity.instance != null) {
                CouponPayActivity.instance.finish();
            }
            finish();
        } else if ("fm_logs".equals(orderType)) {
            if (V9PayActivity.instance != null) {
                V9PayActivity.instance.finish();
            }
            finish();
        } else if ("orders_app".equals(orderType) || "vip_orders".equals(orderType)) {
            getServerUser();
        } else if ("enrollment".equals(orderType)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString("status", "success");
            editor.commit();
            if (V9PayActivity.instance != null) {
                V9PayActivity.instance.finish();
            }
            finish();
        } else if (OrderType.COUPON_RECORD.getValue().equals(orderType)) {
            Log.i("paySuccess", String.valueOf(orderType));
            Intent intent = new Intent();
            intent.setAction("coupon_refresh");
            sendBroadcast(intent);
            // The coupon list (index 0) opens only while the payment activity still exists.
            // Otherwise this screen just closes after the broadcast.
            if (V9PayActivity.instance != null) {
                Intent couponIntent = new Intent(this, V9CouponActivity.class);
                couponIntent.putExtra("index", 0);
                startActivity(couponIntent);
                V9PayActivity.instance.finish();
            }
            finish();
        } else if ("activity_phase_sale_order".equals(orderType)) {

            // The bill list opens only when V9PayActivity.instance is non-null, in the same way as
            // the coupon branch.
            if (V9PayActivity.instance != null) {
                Intent intent = new Intent(this, EbillListActivity.class);
                startActivity(intent);
                V9PayActivity.instance.finish();
            }
            finish();
        }else {

            if (V9PayActivity.instance != null) {
                V9PayActivity.instance.finish();
            }
            finish();
        }
        // This runs after every branch, including the app/VIP branch where getServerUser has just
        // started its request.
        CrashApplication.getHttpQueue().cancelAll(tag);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking starts here and stops in onStop, so the two calls stay paired
        // with the visible lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
