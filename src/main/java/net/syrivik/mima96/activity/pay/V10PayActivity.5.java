package net.syrivik.mima96.activity.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import app.util.CurrencyUtil;
import app.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.Product;
import org.json.JSONObject;

import app.common.JsonRequest;
import app.common.StringRequest;

import request.RetryPolicy;
import request.Request2;
import request.Response2;

import enums.OrderType;

/**
 * 支付的中间件
 */

public class V10PayActivity extends Activity {

    public IWXAPI wxApi;


    /**
     * This is taken from the runtime class, so a subclass reports its own name.
     */
    public String simpleName = getClass().getSimpleName();

    public Product product;

    public boolean paying;

    public Context context;

    public TextView amountText;
    public Double totalPrice;
    public Double favorablePrice;
    public Double balanceAmount;
    public Double couponDeduction;
    public double discount;
    public String currencySymbol;
    public Double hongbaoAmount;
    public Member member;
    public Double scoreAmount;
    public Double balanceDeduction;
    public Double balanceDeduction2;
    public boolean redPacketUsed;
    public boolean retryAllowed;


    public Integer counter = 0;

    public Handler uiHandler;


    /**
     * Holds the activity only weakly, so a queued message cannot keep a closed activity in memory.
     * Messages that arrive after it is collected are dropped.
     */
    public static class MessageHandler extends Handler {

        public final WeakReference<V10PayActivity> v10PayActivityWeakReference;

        public MessageHandler(V10PayActivity mActivity) {
            super();
            v10PayActivityWeakReference = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            V10PayActivity activity = v10PayActivityWeakReference.get();
            if (activity == null)
                return;

            activity.handleMsg(msg);
        }
    }


    /**
     * No-op.
     */
    public void ec_pay() {
    }

    /**
     * UniWebViewpay
     */
    public void uni_pay() {
        String uniURL = "https://api.service.example/pay/payuni/appPay";
        Log.i("TAG uni_pay", uniURL);
        Request2<String> orderRequest = new StringRequest(1, uniURL, new Response2.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Message 1 is sent and paying is cleared before parsing, so both happen whatever
                // the response contains.
                uiHandler.sendMessage(uiHandler.obtainMessage(1, true));
                setPaying(V10PayActivity.this, false);
                Log.i("TAG", "onResponse: " + response);
                JSONObject obj;
                try {
                    obj = new JSONObject(response);
                    // Only code 0 counts as success, and any other code shows the server's
                    // message. A missing field throws into the generic error path below.
                    if (obj.getInt("code") == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        String tradeNo = data.getString("tradeNo");
                        String html = data.getString("html");

                        Intent intent = new Intent(getContext(V10PayActivity.this), V10PayUniWebViewActivity.class);
                        intent.putExtra("html", html);
                        intent.putExtra("tradeNo", tradeNo);
                        intent.putExtra("orderType", product.getOrderType());
                        startActivity(intent);

                    } else {//请求下单失败
                        ToastUtil.showCenterToast(getContext(V10PayActivity.this), obj.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure sends message 1 a second time after the send at the top of
                    // onResponse, so its receiver must tolerate repeats.
                    uiHandler.sendMessage(uiHandler.obtainMessage(1, true));
                    setPaying(V10PayActivity.this, false);
                    ToastUtil.showCenterToast(getContext(V10PayActivity.this), getString(R.string.base_pay_issue));
                }
            }
        }, new Response2.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                uiHandler.sendMessage(uiHandler.obtainMessage(1, true));
                setPaying(V10PayActivity.this, false);
                ToastUtil.showCenterToast(getContext(V10PayActivity.this), getString(R.string.base_pay_issue));
            }
        }, setParams());
        orderRequest.setRetryPolicy(new RetryPolicy(60000, 1, 1.0F));
        CrashApplication.getHttpQueue().add(orderRequest);
    }

    /**
     * Stripe
     */
    public void stripe_pay() {
        String ECPayURL = "https://api.service.example/pay/stripe/appPay";
        Log.i("TAG stripe_pay", ECPayURL);
        Request2<String> orderRequest = new StringRequest(1, ECPayURL, new Response2.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                uiHandler.sendMessage(uiHandler.obtainMessage(1, true));
                setPaying(V10PayActivity.this, false);
                Log.i("TAG", "onResponse: " + response);
                JSONObject obj;
                try {
                    obj = new JSONObject(response);
                    if (obj.getInt("code") == 0) {
                        obj.getJSONObject("data");
                    } else {
                        ToastUtil.showCenterToast(getContext(V10PayActivity.this), obj.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uiHandler.sendMessage(uiHandler.obtainMessage(1, true));
                    setPaying(V10PayActivity.this, false);
                    ToastUtil.showCenterToast(getContext(V10PayActivity.this), getString(R.string.base_pay_issue));
                }
            }
        }, new Response2.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                uiHandler.sendMessage(uiHandler.obtainMessage(1, true));
                setPaying(V10PayActivity.this, false);
                ToastUtil.showCenterToast(getContext(V10PayActivity.this), getString(R.string.base_pay_issue));
            }
        }, setParams());
        orderRequest.setRetryPolicy(new RetryPolicy(60000, 1, 1.0F));
        CrashApplication.getHttpQueue().add(orderRequest);
    }

    /**
     * 减法运算，结果小于0时返回0
     */
    public Double sub(Double v1, Double v2) {
        // Going through toString gives BigDecimal the printed decimal, so 0.3 minus 0.1 yields 0.2
        // rather than 0.19999999999999998. A null argument throws.
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        // Negative results clamp to zero. For example, 5.0 minus 8.0 gives 0.0.
        if (b1.subtract(b2).doubleValue() < 0) {
            return 0d;
        }
        return b1.subtract(b2).doubleValue();
    }

    public TextView discountText;
    public TextView balanceText;
    public TextView balanceText2;
    public TextView balanceText3;
    public TextView balanceAmountText2;

    /**
     * 更新金额
     */
    public final void refreshPriceViews() {
        // totalPrice, couponDeduction and balanceDeduction2 must be set before this runs, because
        // they are unboxed and throw when null. Other null fields just print as "null".
        discountText.setText("-" + CurrencyUtil.getCurrencySymbol(context) + hongbaoAmount);
        balanceText3.setText("-" + currencySymbol + couponDeduction);


        if (redPacketUsed) {
            balanceAmountText2.setText("已抵扣" + scoreAmount + "元");
        } else {
            balanceAmountText2.setText(getResources().getString(R.string.hongbao_can_use) + mul(balanceDeduction2.doubleValue(), 100.0) + getResources().getString(R.string.score_dk) + balanceDeduction2 + "元");

        }

        balanceText.setText("已抵扣" + balanceAmount + "元");

        balanceText2.setText("已抵扣" + balanceDeduction + "元");

        // Only the coupon deduction lowers the shown payable amount; the other deductions are only
        // displayed. A total of 30.0 with a coupon of 50.0 shows 0.0.
        favorablePrice = sub(totalPrice, couponDeduction);
        amountText.setText(currencySymbol + favorablePrice);
	}


    public MessageHandler handler;

    public final void startWeChatPay() {
        // 微信版本需支持支付接口
        final int wxSdkVersion = wxApi.getWXAppSupportAPI();
        // Payment starts only when the installed WeChat reports at least this support level.
        // Otherwise the paying state is cleared and the pay_weixin_version message is shown.
        if (wxSdkVersion >= 570425345) {
            // The order call runs on a new worker thread that first gets its own Looper, because
            // Handlers and Toasts created on that thread need one. loop() blocks, so the thread
            // stays alive until that Looper quits.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    invokeV0(V10PayActivity.this);
                    Looper.loop();
                }
            }).start();
        } else {
            uiHandler.sendMessage(uiHandler.obtainMessage(1, true));
            paying = false;
            Toast.makeText(context, getString(R.string.pay_weixin_version), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 微信支付
     */
    public final void requestWeChatPayOrder() {
        String requestUrl = "";
        // Comparing from the enum side means a null order type matches nothing instead of
        // throwing. Only the listed types select the WeChat endpoint.
        if (OrderType.COUPON_COURSE_ORDERS.getValue().equals(product.getOrderType()) ||
                OrderType.MMK_RECHARGE.getValue().equals(product.getOrderType()) ||
                OrderType.FM_PAY.getValue().equals(product.getOrderType()) ||
                OrderType.COUPON_RECORD.getValue().equals(product.getOrderType()) ||
                OrderType.FM_PACKAGE_ORDER.getValue().equals(product.getOrderType()) ||
                OrderType.ACTIVITY_PHASE_SALE_ORDER.getValue().equals(product.getOrderType())||
                OrderType.ENROLLMENT_REVIEW_FEE.getValue().equals(product.getOrderType())) {
            requestUrl = "https://api.service.example/pay/wxpay/appPay";
        }
        Log.i("TAG", requestUrl);
        Request2<JSONObject> orderRequest = new JsonRequest(1, requestUrl, new Response2.ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJson) {
                uiHandler.sendMessage(uiHandler.obtainMessage(1, true));
                setPaying(V10PayActivity.this, false);
                Log.i("TAG", "onResponse: " + responseJson);
                JSONObject obj;
                try {
                    obj = responseJson;
                    if (obj.getInt("code") == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        PayReq req = new PayReq();
                        // Keys are read in their lowercase form. Any missing key throws, skips
                        // sendReq and falls through to the generic error toast.
                        req.appId = data.getString("appid");
                        req.partnerId = data.getString("partnerid");
                        req.prepayId = data.getString("prepayid");
                        req.nonceStr = data.getString("noncestr");
                        req.timeStamp = data.getString("timestamp");
                        req.packageValue = data.getString("package");
                        req.sign = data.getString("sign");
                        getWxApi(V10PayActivity.this).sendReq(req);
                    } else {//请求下单失败

                        ToastUtil.showCenterToast(getContext(V10PayActivity.this), obj.getString("message"));
                    }
                } catch (Exception e) {
                    uiHandler.sendMessage(uiHandler.obtainMessage(1, true));
                    setPaying(V10PayActivity.this, false);
                    ToastUtil.showCenterToast(getContext(V10PayActivity.this), getString(R.string.base_pay_issue));
                    e.printStackTrace();
                }
            }
        }, new Response2.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                uiHandler.sendMessage(uiHandler.obtainMessage(1, true));
                setPaying(V10PayActivity.this, false);
                ToastUtil.showCenterToast(getContext(V10PayActivity.this), getString(R.string.base_pay_issue));
                error.printStackTrace();
            }
        }, setParams());
        orderRequest.setRetryPolicy(new RetryPolicy(60000, 1, 1.0F));
        CrashApplication.getHttpQueue().add(orderRequest);
    }

}
