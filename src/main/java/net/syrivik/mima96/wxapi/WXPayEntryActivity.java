/*
 * Handles the WeChat Pay SDK's callback after a payment, reports the outcome, and moves the user
 * to the screen that fits the kind of order just paid. onCreate and onNewIntent pass the launching
 * intent to the IWXAPI, which calls back onResp. onResp reads the order type and order details
 * saved in the "ZIXUN" shared preferences, clears the saved type, and then shows either a confirm
 * dialog on success or a toast followed by finish on failure. The dialog's button closes payment
 * screens through their static instance fields, sends refresh broadcasts and opens result screens;
 * recharge and VIP orders instead reload the user profile through getServerUser. get() loads share
 * data for a red-packet share screen and shows or hides the share layout based on the answer.
 */
package net.syrivik.mima96.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.common.AppConfig;
import app.common.JsonRequest;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import enums.OrderType;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ActivityEnrollNewActivity;
import net.syrivik.mima96.activity.CouponNewActivity;
import net.syrivik.mima96.activity.CouponPayActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.EnrollPayActivity;
import net.syrivik.mima96.activity.EnrollPayResultActivity;
import net.syrivik.mima96.activity.MainActivity;
import net.syrivik.mima96.activity.PayActivity;
import net.syrivik.mima96.activity.PayRedPacketActivity;
import net.syrivik.mima96.activity.PayReportActivity;
import net.syrivik.mima96.activity.V9PayActivity;
import net.syrivik.mima96.activity.clock.ClockEnrollActivity;
import net.syrivik.mima96.activity.clock.ClockEnrollSuccessActivity;
import net.syrivik.mima96.activity.clock.ClockPayActivity;
import net.syrivik.mima96.activity.coupon.V9CouponActivity;
import net.syrivik.mima96.activity.course.EbillListActivity;
import net.syrivik.mima96.activity.course.V10ActivityEnrollActivity;
import net.syrivik.mima96.activity.course.V10EnrollPayActivity;
import net.syrivik.mima96.activity.course.V10EnrollPayResultActivity;
import net.syrivik.mima96.activity.course.V9ActivityEnrollActivity;
import net.syrivik.mima96.activity.course.V9EnrollPayActivity;
import net.syrivik.mima96.activity.course.V9EnrollPayResultActivity;
import net.syrivik.mima96.activity.cp.V9CountReportChildVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;
import net.syrivik.mima96.activity.order.V9MyOrderActivity;
import net.syrivik.mima96.activity.report.CountReportChildActivity;
import net.syrivik.mima96.activity.cp.V9CountReportNVipActivity;
import net.syrivik.mima96.domain.EnrollProduct;
import net.syrivik.mima96.domain.course.EmEnroll;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and used again in onNewIntent, so onNewIntent depends on onCreate having
     * run first.
     */
    public IWXAPI wxApi;

    public static final String ACTION_NAME = "FRAGMENT_FINISH";

    /**
     * Set from preferences in onResp and read again later by the dialog's click listener, which is
     * why it is a field and not a local.
     */
    public String orderType;
    public String productId;
    public String type;
    public String birthday;
    public String from;
    public String shareTitle;
    public String shareUrl;
    public String shareDesc;
    public String shareThumb;
    /**
     * Kept as text: the "0" default and the saved value are only turned into numbers with
     * Double.parseDouble in the enroll branches.
     */
    public String payAmount;
    public String actTitle;
    public String label;
    public AlertDialog.Builder dialogBuilder;
    /**
     * Kept so onDestroy can dismiss the dialog when the activity is torn down while it is still
     * showing.
     */
    private AlertDialog payDialog;
    public RelativeLayout shareLayout;
    public ImageView shareButton;
    public JSONObject json;

    public String logTag = getClass().getSimpleName();

    /**
     * A field initializer runs while the object is being built, so this holds the activity itself,
     * and the anonymous listeners use it as their Context.
     */
    public Context context = WXPayEntryActivity.this;
    public final CrashApplication app = CrashApplication.getInstance();

    public boolean flag = true;

    /**
     * Posts a signed share request; its callbacks dereference shareLayout, so the response must
     * not arrive before onCreate has looked up the layout.
     */
    public void get() {
        String url = UrlBuilder.buildSignedUrl("http://192.168.1.241:7077/v1/hongbao/share", false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
        // The table name comes from the FM_PAY order type's value and not from the order type
        // saved for the current payment.
        params.put("table_name", OrderType.FM_PAY.getValue());
        params.put("source", "Android");
        params.put("record_id", "111");
        JsonRequest jsObjRequest = new JsonRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.i("TAG", "onResponse: " + response);
                try {
                    // getInt throws when "code" is missing, which sends control to the catch below
                    // so the share layout stays hidden.
                    int code = response.getInt("code");
                    if (code != 0) {//如果返回的结果不正确，隐藏分享按钮，并返回
                        shareLayout.setVisibility(View.GONE);
                        ToastUtil.showCenterToast(context, getString(R.string.tag_create_fail));
                        return;
                    }
                    JSONObject data = response.getJSONObject("data");//获取分享的root
                    // Each getString throws if its key is absent, so the share fields are only
                    // filled when all four keys are present.
                    shareTitle = data.getString("title");
                    shareUrl = data.getString("url");
                    shareDesc = data.getString("desc");
                    shareThumb = data.getString("thumb");
                    if (context != null) {//自动跳转 分享
                        // On success the share screen opens at once with the fresh values, and the
                        // share button is also shown so the user can open it again.
                        Intent intent = new Intent(context, PayRedPacketActivity.class);
                        intent.putExtra("title", shareTitle);
                        intent.putExtra("url", shareUrl);
                        intent.putExtra("desc", shareDesc);
                        intent.putExtra("thumb", shareThumb);
                        startActivity(intent);
                    }
                    shareLayout.setVisibility(View.VISIBLE);//在支付成功界面 显示 分享按钮

                } catch (Exception e) {
                    // Parse failures and missing keys end up here, with the same hidden-layout
                    // result as a non-zero code.
                    shareLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors hide the share button, because there is nothing to
                // share.
                shareLayout.setVisibility(View.GONE);
                error.printStackTrace();
            }
        }, params);
        // The request does nothing until it is added to the app-wide Volley queue; Volley then
        // calls the listeners above on the main thread.
        CrashApplication.getHttpQueue().add(jsObjRequest);
    }

    /**
     * Refreshes the cached user profile after a recharge or VIP payment, then opens the main
     * screen on its "my" page. Every path ends by finishing this activity, including the offline
     * check, the error callback and a parse failure.
     */
    public void getServerUser() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            finish();
            return;
        }
        String url = "https://api.app.example/apiv3/app/uc/member/info/v9/getFull/";
        // The user id goes on the end of the path, and appendAppParams then adds the app's shared
        // query parameters to the finished URL.
        url += CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);

        // The anonymous AuthRequest is not stored anywhere; its onSuccess and onError overrides
        // are the only way control comes back here.
        new AuthRequest(context, Request.Method.GET, url, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                WXPayEntryActivity.this.finish();
            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject returnObj = new JSONObject(json);
                    JSONObject data = returnObj.getJSONObject("data");
                    // The raw "user" text is the default value to cache; it is only rebuilt when
                    // the deputy flag is present.
                    String userInfo = data.getString("user");
                    // isNull is true both when the key is missing and when it holds JSON null, so
                    // in both cases the user text is cached unchanged.
                    if(data.isNull("isSubcompanyDeputy")){
                    } else {
                        JSONObject userObj;
                        userObj = data.getJSONObject("user");
                        // Example: data {"user":{"id":5},"isSubcompanyDeputy":true} is cached as
                        // {"id":5,"isSubcompanyDeputy":true}, so the flag is merged into the
                        // stored user object.
                        boolean isSubcompanyDeputy = data.getBoolean("isSubcompanyDeputy");
                        userObj.put("isSubcompanyDeputy", isSubcompanyDeputy);
                        userInfo = userObj.toString();
                    }
                    // The cache is written before MainActivity starts, so the "my" page can read
                    // the updated profile.
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userInfo);
                    Intent intent = new Intent(WXPayEntryActivity.this, MainActivity.class);
                    intent.putExtra("page", "my");
                    WXPayEntryActivity.this.startActivity(intent);
                    WXPayEntryActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    WXPayEntryActivity.this.finish();
                }
            }
        };
    }

    /**
     * Passes the launching intent to the SDK before wiring the views; the payment result dialog
     * comes from onResp, and that method does not touch the share layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wxpay_result);

        // The app id passed here must match the one used when the payment was started, or the SDK
        // will not deliver its result to this handler.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent reads the SDK's data out of the intent and calls onReq or onResp on this
        // activity.
        wxApi.handleIntent(getIntent(), this);

        shareLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        shareButton = (ImageView) findViewById(R.id.share_btn);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击事件
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If get() has not yet loaded share data, these fields are still null and the
                // share screen gets null extras.
                Intent intent = new Intent(context, PayRedPacketActivity.class);
                intent.putExtra("title", shareTitle);
                intent.putExtra("url", shareUrl);
                intent.putExtra("desc", shareDesc);
                intent.putExtra("thumb", shareThumb);
                startActivity(intent);
            }
        });
    }

    /**
     * Dismissing the dialog before super.onDestroy keeps it from outliving its activity's window.
     */
    @Override
    public void onDestroy() {
        if (payDialog != null) {
            payDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one the activity
        // was first started with.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requests sent from WeChat to the app are ignored; this activity only handles responses.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Handles only pay responses (COMMAND_PAY_BY_WX). Any other response type is logged and leaves
     * the activity open with no dialog.
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.d(logTag, "onPayFinish, errCode = " + resp.errCode);
        Log.d(logTag, "onPayFinish, getType() = " + resp.getType());

        // The screen that started the payment saves the order context in this preferences file,
        // and the success branches below write to it as well.
        SharedPreferences sharedpre = getSharedPreferences("ZIXUN", Context.MODE_PRIVATE);

        String result = "";
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // An empty default makes no branch match, so a success with no saved type falls
            // through to the generic last branch in the dialog.
            orderType = sharedpre.getString("orderType", "");
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // Enroll, enrollment, recharge and VIP orders need the amount and title later,
                    // for the result screens and the analytics sum.
                    if ("enroll".equals(orderType)
                            || "enrollment".equals(orderType)
                            || "orders_app".equals(orderType)
                            || "vip_orders".equals(orderType)) {
                        payAmount = sharedpre.getString("pay_amount", "0");
                        actTitle = sharedpre.getString("title", "");
                    }
                    // Report orders need the product, report type, birthday and source to choose
                    // which report screen to open after payment.
                    if ("report_orders".equals(orderType)) {
                        productId = sharedpre.getString("product_id", "");
                        type = sharedpre.getString("type", "");
                        birthday = sharedpre.getString("birthday", "");
                        from = sharedpre.getString("from", "");
                    }

                    // This global flag is set only when the payment succeeds; every failure code
                    // leaves it unchanged.
                    AppConfig.paymentStarted = true;
                    result = "恭喜您，支付完成";
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    // Failed recharge or VIP payments are counted in Countly with one
                    // RECHARGE_PAY_FAILED event; the failure cases below repeat the same check.
                    if ("orders_app".equals(orderType) || "vip_orders".equals(orderType))
                    {
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", segmentation, 1);
                    }

                    result = "出现错误，请稍后再试";
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if ("orders_app".equals(orderType) || "vip_orders".equals(orderType))
                    {
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", segmentation, 1);
                    }

                    result = "用户取消支付";
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    if ("orders_app".equals(orderType) || "vip_orders".equals(orderType))
                    {
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", segmentation, 1);
                    }

                    result = "发送失败，请稍后再试";
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    if ("orders_app".equals(orderType) || "vip_orders".equals(orderType))
                    {
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", segmentation, 1);
                    }

                    result = "认证被否决，请稍后再试";
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    if ("orders_app".equals(orderType) || "vip_orders".equals(orderType))
                    {
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", segmentation, 1);
                    }

                    result = "微信版本太低，请更新微信";
                    break;
                // Any other error code keeps the empty result, so the failure toast below shows no
                // message text.
                default:
                    break;
            }
            // The saved type is cleared after reading so the next callback cannot reuse it; the
            // orderType field still holds the value for the dialog.
            SharedPreferences.Editor editor = sharedpre.edit();
            editor.putString("orderType", "");
            editor.commit();

            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.kindly_reminder);
            dialogBuilder.setMessage(getString(R.string.pay_result_callback_msg) + result);
            // Zero is BaseResp.ErrCode.ERR_OK, so only a successful payment gets the dialog and
            // the routing below.
            if (resp.errCode == 0) {
                dialogBuilder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Closes any live report purchase screens first, so the back stack
                                // does not return to a paid-for checkout.
                                if ("report_orders".equals(orderType)) {
                                    if (PayReportActivity.instance != null) {
                                        PayReportActivity.instance.finish();
                                    }
                                    if (V9CountReportNVipActivity.instance != null) {
                                        V9CountReportNVipActivity.instance
                                                .finish();
                                    }
                                    if (CountReportChildActivity.instance != null) {
                                        CountReportChildActivity.instance
                                                .finish();
                                    }
                                    // Payments started from an order list only refresh lists
                                    // through broadcasts and do not open a report screen.
                                    if ("order".equals(from)) {
                                        if ("1".equals(type)) {
                                            Intent intent = new Intent();
                                            intent.setAction("action.add_refresh");
                                            // setAction replaces the action on the same Intent
                                            // object, so these two calls send two broadcasts with
                                            // different actions.
                                            sendBroadcast(intent);
                                            intent.setAction("report_list1_refresh");
                                            sendBroadcast(intent);
                                        } else if ("2".equals(type)) {
                                            Intent intent = new Intent();
                                            intent.setAction("report_refresh");
                                            intent.setAction("report_list2_refresh");
                                            sendBroadcast(intent);
                                        }
                                    } else {
                                        if ("1".equals(type)) {
                                            // Product "10" opens the child VIP report, while any
                                            // other product opens the standard VIP report.
                                            if ("10".equals(productId)) {
                                                // The birthday must have three numeric parts split
                                                // by "-": for example "1990-05-21" gives year 1990,
                                                // month 5 and day 21. Any other format throws here.
                                                String[] birthdayParts = birthday
                                                        .split("-");
                                                Intent reportIntent = new Intent()
                                                        .setClass(
                                                                getApplicationContext(),
                                                                V9CountReportChildVipActivity.class);
                                                reportIntent.putExtra("year",
                                                        Integer.parseInt(birthdayParts[0]));
                                                reportIntent.putExtra("month",
                                                        Integer.parseInt(birthdayParts[1]));
                                                reportIntent.putExtra("day",
                                                        Integer.parseInt(birthdayParts[2]));
                                                reportIntent.putExtra("name", "");
                                                reportIntent.putExtra("is_lunar",
                                                        false);
                                                reportIntent.putExtra("is_save",
                                                        true);
                                                startActivity(reportIntent);
                                            } else {
                                                String[] birthdayParts = birthday
                                                        .split("-");
                                                // The standard VIP report gets its date inside a
                                                // Bundle, together with control 3 and the source
                                                // "AddressBook".
                                                Intent intent = new Intent()
                                                        .setClass(
                                                                context,
                                                                V9CountReportVipActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("year",
                                                        Integer.parseInt(birthdayParts[0]));
                                                bundle.putInt("month",
                                                        Integer.parseInt(birthdayParts[1]));
                                                bundle.putInt("day",
                                                        Integer.parseInt(birthdayParts[2]));
                                                bundle.putInt("control", 3);
                                                bundle.putString("from", "AddressBook");
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }
                                            // The global flag is set before the list refresh
                                            // broadcasts are sent.
                                            AppConfig.flagI = true;
                                            Intent intent = new Intent();
                                            intent.setAction("report_list1_refresh");
                                            sendBroadcast(intent);
                                            intent.setAction("action.add_refresh");
                                            sendBroadcast(intent);
                                        } else if ("2".equals(type)) {
                                            Intent intent = new Intent();
                                            intent.setAction("report_refresh");
                                            intent.setAction("report_list2_refresh");
                                            sendBroadcast(intent);
                                        }
                                    }
                                    finish();
                                } else if ("guide_orders".equals(orderType)) {
                                    if (PayActivity.instance != null) {
                                        PayActivity.instance.finish();
                                    }
                                    finish();
                                } else if ("goal_orders".equals(orderType)) {
                                    // Clock goal orders record success in preferences, refresh the
                                    // clock list, and open the success screen with the saved id. A
                                    // missing id gives 0.
                                    SharedPreferences sharedpre = getSharedPreferences(
                                            "ZIXUN", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedpre
                                            .edit();
                                    editor.putString("status", "success");
                                    editor.commit();
                                    Intent intent = new Intent();
                                    intent.setAction("refresh_clock");
                                    sendBroadcast(intent);
                                    Intent successIntent = new Intent(
                                            context,
                                            ClockEnrollSuccessActivity.class);
                                    successIntent.putExtra("id",
                                            sharedpre.getInt("id", 0));
                                    startActivity(successIntent);
                                    // The enroll and pay screens are closed after the success
                                    // screen starts, so the user lands on the success screen.
                                    if (ClockEnrollActivity.instance != null) {
                                        ClockEnrollActivity.instance.finish();
                                    }
                                    if (ClockPayActivity.instance != null) {
                                        ClockPayActivity.instance.finish();
                                    }
                                    finish();
                                } else if ("fm_orders".equals(orderType)) {
                                    SharedPreferences sharedpre = getSharedPreferences(
                                            "ZIXUN", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedpre
                                            .edit();
                                    editor.putString("status", "success");
                                    editor.commit();
                                    Intent intent = new Intent();
                                    intent.setAction("fm_list_refresh");
                                    sendBroadcast(intent);
                                    if (PayActivity.instance != null) {
                                        PayActivity.instance.finish();
                                    } else if (V9PayActivity.instance != null) {
                                        V9PayActivity.instance.finish();
                                    }
                                    finish();
                                } else if ("course_orders".equals(orderType)) {
                                    Intent intent = new Intent();
                                    intent.setAction("course_list_refresh");
                                    sendBroadcast(intent);
                                    if (PayActivity.instance != null) {
                                        PayActivity.instance.finish();
                                    } else if (V9PayActivity.instance != null) {
                                        V9PayActivity.instance.finish();
                                    }
                                    finish();
                                } else if ("coupon_course_orders".equals(orderType)) {
                                    Intent intent = new Intent();
                                    intent.setAction("coupon_course_orders");
                                    sendBroadcast(intent);
                                    if (PayActivity.instance != null) {
                                        PayActivity.instance.finish();
                                    }
                                    if (CouponPayActivity.instance != null) {
                                        CouponPayActivity.instance.finish();
                                    }
                                    finish();
                                } else if ("fm_logs".equals(orderType)) {
                                    if (PayActivity.instance != null) {
                                        PayActivity.instance.finish();
                                    }
                                    finish();
                                } else if ("orders_app".equals(orderType)
                                        || "vip_orders".equals(orderType)) {
                                    // Success analytics send the paid amount as the sum. This
                                    // branch does not call finish itself, because getServerUser
                                    // finishes the activity on every path.
                                    Map<String, Object> segmentation = new ConcurrentHashMap<String, Object>();
                                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                                    segmentation.put("appPlat", "Android");
                                    segmentation.put("count", "1");
                                    segmentation.put("sum", payAmount + "");
                                    Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_SUCCESS", segmentation, 1);
                                    getServerUser();
                                } else if ("enrollment".equals(orderType)) {
                                    // Enrollment orders save the success status and close the
                                    // new-style enroll screen before showing a result.
                                    SharedPreferences sharedpre = getSharedPreferences(
                                            "ZIXUN", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedpre
                                            .edit();
                                    editor.putString("status", "success");
                                    editor.commit();
                                    if (ActivityEnrollNewActivity.instance != null) {
                                        ActivityEnrollNewActivity.instance
                                                .finish();
                                    }
                                    // The result screen shown depends on which pay screen is live,
                                    // checked in the order legacy, V9, V10. If none is live, no
                                    // result screen opens.
                                    if (EnrollPayActivity.instance != null) {
                                        Intent intent = new Intent(
                                                WXPayEntryActivity.this,
                                                EnrollPayResultActivity.class);
                                        EnrollProduct product = new EnrollProduct();
                                        // parseDouble turns the saved amount into a number, for
                                        // example "99.00" becomes 99.0. The "0" default gives 0.0.
                                        product.setReal_amount(Double
                                                .parseDouble(payAmount));
                                        product.setStatus("1");
                                        product.setAct_title(actTitle);
                                        intent.putExtra("product", product);
                                        startActivity(intent);
                                        EnrollPayActivity.instance.finish();
                                    } else if (V9EnrollPayActivity.instance != null) {
                                        Intent intent = new Intent(
                                                WXPayEntryActivity.this,
                                                V9EnrollPayResultActivity.class);
                                        EnrollProduct product = new EnrollProduct();
                                        product.setReal_amount(Double
                                                .parseDouble(payAmount));
                                        product.setStatus("1");
                                        product.setAct_title(actTitle);
                                        intent.putExtra("product", product);
                                        startActivity(intent);
                                        V9EnrollPayActivity.instance.finish();
                                    } else if (V10EnrollPayActivity.instance != null) {
                                        Intent intent = new Intent(
                                                WXPayEntryActivity.this,
                                                V10EnrollPayResultActivity.class);
                                        // The V10 result screen takes an EmEnroll object instead
                                        // of an EnrollProduct, but under the same "product" extra
                                        // key.
                                        EmEnroll enroll = new EmEnroll();
                                        enroll.setRealAmount(Double
                                                .parseDouble(payAmount));
                                        enroll.setStatus("1");
                                        enroll.setActTitle(actTitle);
                                        intent.putExtra("product", enroll);
                                        startActivity(intent);
                                        V10EnrollPayActivity.instance.finish();
                                    }
                                    finish();
                                } else if ("enroll".equals(orderType)) {
                                    // Enroll orders do the same as enrollment, and also close any
                                    // live V9 or V10 activity-enroll screens.
                                    SharedPreferences sharedpre = getSharedPreferences(
                                            "ZIXUN", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedpre
                                            .edit();
                                    editor.putString("status", "success");
                                    editor.commit();
                                    if (ActivityEnrollNewActivity.instance != null) {
                                        ActivityEnrollNewActivity.instance
                                                .finish();
                                    }
                                    if (V9ActivityEnrollActivity.instance != null) {
                                        V9ActivityEnrollActivity.instance.finish();
                                    }
                                    if (V10ActivityEnrollActivity.instance != null) {
                                        V10ActivityEnrollActivity.instance.finish();
                                    }
                                    if (EnrollPayActivity.instance != null) {
                                        Intent intent = new Intent(
                                                WXPayEntryActivity.this,
                                                EnrollPayResultActivity.class);
                                        EnrollProduct product = new EnrollProduct();

                                        product.setReal_amount(Double.parseDouble(payAmount));
                                        product.setStatus("1");
                                        product.setAct_title(actTitle);

                                        intent.putExtra("product", product);
                                        startActivity(intent);
                                        EnrollPayActivity.instance.finish();
                                    } else if (V9EnrollPayActivity.instance != null) {
                                        Intent intent = new Intent(
                                                WXPayEntryActivity.this,
                                                V9EnrollPayResultActivity.class);
                                        EnrollProduct product = new EnrollProduct();

                                        product.setReal_amount(Double.parseDouble(payAmount));
                                        product.setStatus("1");
                                        product.setAct_title(actTitle);

                                        intent.putExtra("product", product);
                                        startActivity(intent);
                                        V9EnrollPayActivity.instance.finish();
                                    } else if (V10EnrollPayActivity.instance != null) {
                                        Intent intent = new Intent(
                                                WXPayEntryActivity.this,
                                                V10EnrollPayResultActivity.class);
                                        EmEnroll enroll = new EmEnroll();

                                        enroll.setRealAmount(Double.parseDouble(payAmount));
                                        enroll.setStatus("1");
                                        enroll.setActTitle(actTitle);

                                        intent.putExtra("product", enroll);
                                        startActivity(intent);
                                        V10EnrollPayActivity.instance.finish();
                                    }
                                    finish();
                                } else if (OrderType.COUPON_RECORD.getValue().equals(orderType)) {
                                    // Coupon purchases refresh coupon lists and open the coupon
                                    // screen on tab 0: CouponNewActivity from the legacy pay
                                    // screen, V9CouponActivity from the V9 one.
                                    Intent intent = new Intent();
                                    intent.setAction("coupon_refresh");
                                    sendBroadcast(intent);
                                    if (PayActivity.instance != null) {
                                        Intent couponIntent = new Intent(
                                                WXPayEntryActivity.this,
                                                CouponNewActivity.class);
                                        couponIntent.putExtra("index", 0);
                                        WXPayEntryActivity.this
                                                .startActivity(couponIntent);
                                        PayActivity.instance.finish();
                                    } else if (V9PayActivity.instance != null) {
                                        Intent couponIntent = new Intent(
                                                WXPayEntryActivity.this,
                                                V9CouponActivity.class);
                                        couponIntent.putExtra("index", 0);
                                        WXPayEntryActivity.this
                                                .startActivity(couponIntent);
                                        V9PayActivity.instance.finish();
                                    }
                                    finish();
                                } else if ("activity_phase_sale_order".equals(orderType)) {
                                    // Phase-sale orders open the e-bill list only when the legacy
                                    // pay screen is live; otherwise this activity just finishes.
                                    if (PayActivity.instance != null) {
                                        Intent ebillListIntent = new Intent(
                                                WXPayEntryActivity.this,
                                                EbillListActivity.class);
                                        WXPayEntryActivity.this
                                                .startActivity(ebillListIntent);
                                        PayActivity.instance.finish();
                                    }
                                    finish();
                                } else if (OrderType.FM_PACKAGE_ORDER.getValue().equals(orderType)) {
                                    // Package orders open the order list filtered to "package"
                                    // only when the V9 pay screen is live.
                                    if (V9PayActivity.instance != null) {
                                        Intent orderListIntent = new Intent(
                                                WXPayEntryActivity.this,
                                                V9MyOrderActivity.class);
                                        orderListIntent.putExtra("type", "package");
                                        WXPayEntryActivity.this
                                                .startActivity(orderListIntent);
                                        V9PayActivity.instance.finish();
                                    }

                                    finish();
                                } else {
                                    // Fallback for every other type, including an empty one: close
                                    // whichever pay screen is live, then finish.
                                    if (PayActivity.instance != null) {
                                        PayActivity.instance.finish();
                                    } else if (V9PayActivity.instance != null) {
                                        V9PayActivity.instance.finish();
                                    }
                                    finish();
                                }
                            }
                        });
                // show() both builds and displays the dialog; the result is kept so onDestroy can
                // dismiss it.
                payDialog = dialogBuilder.show();
            } else {
                // Failures get a short toast and end the activity at once, with no routing.
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
