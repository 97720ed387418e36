package net.syrivik.mima96.activity.pay;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.CurrencyUtil;
import app.util.ToastUtil;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.Product;
import org.json.JSONObject;
import app.common.StringRequest;

import http.RetryPolicy;
import http.Request2;
import http.Response2;

import enums.OrderType;

import app.enums.PayChannel;

/**
 * Payment screen for one order. It loads the channels and deductions the server offers and starts
 * an Alipay payment. Network callbacks read and write the screen's state through the class's
 * static accessors.
 */
public class V10PayActivity extends Activity {
    public String simpleName = getClass().getSimpleName();

    public MessageHandler handler;
    public Context context;
    public ProgressDialog loadingDialog = null;
    public String orderNo;

    public IWXAPI wxApi;
    public double discount;
    public Member member;
    public Product product;
    public int selectedPayType;
    public int payStep;
    public boolean paying;
    public final CrashApplication app = CrashApplication.getInstance();

    public boolean checked;

    public ImageView headImage;
    public ImageView arrowImage;
    public ImageView iconImage;
    public ImageView checkImage;
    public ImageView logoImage;
    public RelativeLayout titleLayout;
    public RelativeLayout bottomLayout;
    public RelativeLayout priceLayout;
    public RelativeLayout detailLayout;
    public RelativeLayout orderLayout;
    public Button payButton;
    public TextView titleText;
    public TextView priceText;
    public TextView nameText;
    public TextView amountText;
    public TextView discountText;
    public ToggleButton switchButton;
    public ImageButton backButton;
    public Integer requestCount = 0;
    public Double orderPrice;
    public Double payAmount;
    public Double scoreAmount;
    public Double fundAmount;
    public Double hongbaoAmount;
    public Double balanceDeduction;
    public Handler uiHandler;

    /**
     * 获取配置信息
     */
    public void ajaxLoadConfig() {
        // getCurrentUser() must be non-null, or this throws before any request is built.
        String session = app.getCurrentUser().getUsername();
        String configURL = "https://api.shop.example/apiv3/app/fc/pay/config/info?username="
                + session;
        configURL = UrlBuilder.appendAppParams(configURL);
        Log.i("TAG", configURL);
        new AuthRequest(context, 0, configURL, "detail",
                false) {
            @Override
            public void onError(VolleyError volleyError) {
                V10PayActivity.getLoadingLayout(V10PayActivity.this).setVisibility(View.GONE);
                volleyError.printStackTrace();
                errorDialog();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    final ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // A non-zero code leaves every row as it was and shows no message.
                    if (code == 0) {
                        jsonObject = jsonObject.getJSONObject("data");
                        // isSupportWx and isSupportAli are required: getBoolean throws if either
                        // is missing. The catch below then hides the loading layout and shows the
                        // error dialog. The other three flags default to false when absent.
                        boolean isSupportWeChat = jsonObject.getBoolean("isSupportWx");
                        boolean isSupportAli = jsonObject.getBoolean("isSupportAli");
                        boolean isSupportE = false;
                        if (jsonObject.has("isSupportEcPay")) {
                            isSupportE = jsonObject.getBoolean("isSupportEcPay");
                        }
                        boolean isSupportPayuni = false;
                        if (jsonObject.has("isSupportPayUni")) {
                            isSupportPayuni = jsonObject.getBoolean("isSupportPayUni");
                        }
                        boolean isSupportStripe = false;
                        if (jsonObject.has("isSupportStripe")) {
                            isSupportStripe = jsonObject.getBoolean("isSupportStripe");
                        }
                        // WeChat only toggles its row and never sets the pay step.
                        if (isSupportWeChat) {
                            V10PayActivity.getWechatLayout(V10PayActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            V10PayActivity.getWechatLayout(V10PayActivity.this).setVisibility(View.GONE);
                        }
                        if (isSupportAli) {
                            // Each later supported channel overwrites the pay step. The default
                            // choice is therefore Stripe, then PayUni, then ECPay, then Alipay.
                            V10PayActivity.setPayStep(V10PayActivity.this, PayChannel.ALIPAY.getCode());
                            V10PayActivity.getAlipayLayout(V10PayActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            V10PayActivity.getAlipayLayout(V10PayActivity.this).setVisibility(View.GONE);
                        }
                        if (isSupportE) {
                            V10PayActivity.setPayStep(V10PayActivity.this, PayChannel.ECPAY.getCode());
                            V10PayActivity.getEcPayLayout(V10PayActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            V10PayActivity.getEcPayLayout(V10PayActivity.this).setVisibility(View.GONE);
                        }
                        if (isSupportPayuni) {
                            V10PayActivity.setPayStep(V10PayActivity.this, PayChannel.PAYUNI.getCode());
                            V10PayActivity.getPayUniLayout(V10PayActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            V10PayActivity.getPayUniLayout(V10PayActivity.this).setVisibility(View.GONE);
                        }
                        if (isSupportStripe) {
                            V10PayActivity.setPayStep(V10PayActivity.this, PayChannel.STRIPE.getCode());
                            V10PayActivity.getStripeLayout(V10PayActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            V10PayActivity.getStripeLayout(V10PayActivity.this).setVisibility(View.GONE);
                        }
                        // Only the icon of the current pay step is switched on, and no other icon
                        // is reset here. If every flag that sets the step is false, the step keeps
                        // its earlier value, and that value may match none of these.
                        if (V10PayActivity.getPayStep(V10PayActivity.this) == PayChannel.PAYUNI.getCode()) {
                            V10PayActivity.getPayUniSelectImage(V10PayActivity.this).setImageDrawable(V10PayActivity.this.getResources().getDrawable(R.mipmap.icon_select_on));
                        } else if (V10PayActivity.getPayStep(V10PayActivity.this) == PayChannel.ECPAY.getCode()) {
                            V10PayActivity.getEcPaySelectImage(V10PayActivity.this).setImageDrawable(V10PayActivity.this.getResources().getDrawable(R.mipmap.icon_select_on));
                        } else if (V10PayActivity.getPayStep(V10PayActivity.this) == PayChannel.ALIPAY.getCode()) {
                            V10PayActivity.getAlipaySelectImage(V10PayActivity.this).setImageDrawable(V10PayActivity.this.getResources().getDrawable(R.mipmap.icon_select_on));
                        } else if (V10PayActivity.getPayStep(V10PayActivity.this) == PayChannel.WXPAY.getCode()) {
                            V10PayActivity.getWechatSelectImage(V10PayActivity.this).setImageDrawable(V10PayActivity.this.getResources().getDrawable(R.mipmap.icon_select_on));
                        } else if (V10PayActivity.getPayStep(V10PayActivity.this) == PayChannel.STRIPE.getCode()) {
                            V10PayActivity.getStripeSelectImage(V10PayActivity.this).setImageDrawable(V10PayActivity.this.getResources().getDrawable(R.mipmap.icon_select_on));
                        }
                    }
                } catch (Exception e) {
                    V10PayActivity.getLoadingLayout(V10PayActivity.this).setVisibility(View.GONE);
                    errorDialog();
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 付款方式列表
     */
    public void ajaxLoadList() {
        // product must be set before this runs, because its order type and id go into the query.
        String payListUrl = "https://api.shop.example/apiv3/app/a2i/pay/payorder?" + "user_id=" + CrashApplication.getInstance().getMemberId() + "&order_type=" + product.getOrderType() + "&order_id=" + product.getOrderId();
        payListUrl = UrlBuilder.appendAppParams(payListUrl);
        Log.i("TAG", payListUrl);
        new AuthRequest(context, 0, payListUrl, "payorder",
                false) {
            private LinearLayout payMethodsLayout() {
                return V10PayActivity.getPayMethodsLayout(V10PayActivity.this);
            }

            @Override
            public void onError(VolleyError volleyError) {
                V10PayActivity.getLoadingLayout(V10PayActivity.this).setVisibility(View.GONE);
                volleyError.printStackTrace();
                errorDialog();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                // The loading layout is hidden before parsing. It goes away on every successful
                // response, whatever the code.
                V10PayActivity.getLoadingLayout(V10PayActivity.this).setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        V10PayActivity.getContentLayout(V10PayActivity.this).setVisibility(View.VISIBLE);
                        payMethodsLayout().setVisibility(View.VISIBLE);
                        V10PayActivity.getContentLayout(V10PayActivity.this).setVisibility(View.VISIBLE);
                        jsonObject = jsonObject.getJSONObject("data");
                        // A missing isSupportScore counts as false.
                        boolean isSupportScore = jsonObject.has("isSupportScore") && jsonObject.getBoolean("isSupportScore");
                        if (isSupportScore) {
                            // Only the presence of canScore is tested; its value is not read.
                            boolean canScore = jsonObject.has("canScore");
                            if (canScore) {
                                boolean hasScore = jsonObject.has("scoreAmount");
                                if (hasScore) {
                                    V10PayActivity.setScoreAmount(V10PayActivity.this, jsonObject.getDouble("scoreAmount"));
                                    V10PayActivity.setScoreDeduction(V10PayActivity.this, 0D);
                                    V10PayActivity.getScoreLayout(V10PayActivity.this).setVisibility(View.VISIBLE);
                                } else {
                                    V10PayActivity.getScoreLayout(V10PayActivity.this).setVisibility(View.GONE);
                                }
                            } else {
                                V10PayActivity.getScoreLayout(V10PayActivity.this).setVisibility(View.GONE);
                            }
                        } else {
                            V10PayActivity.getScoreLayout(V10PayActivity.this).setVisibility(View.GONE);
                        }
                        boolean isSupportHb = false;
                        if (jsonObject.has("isSupportHongbao")) {
                            isSupportHb = jsonObject.getBoolean("isSupportHongbao");
                        }
                        if (isSupportHb) {
                            // isNull is true for a missing key as well as for JSON null, so an
                            // absent hongbaoAmount takes the zero branch at the end.
                            if (!jsonObject.isNull("hongbaoAmount")) {
                                double hongbaoAmount = jsonObject.getDouble("hongbaoAmount");
                                if (hongbaoAmount == 0) {
                                    V10PayActivity.setHongbaoValue(V10PayActivity.this, 0D);
                                    V10PayActivity.setHongbaoDeduction(V10PayActivity.this, 0D);
                                    if (V10PayActivity.getTotalPrice(V10PayActivity.this) > V10PayActivity.getHongbaoValue(V10PayActivity.this))
                                        V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + 0.0);
                                    else {
                                        // The value was just set to 0, so this branch runs only
                                        // when the total is zero or less. The deduction then works
                                        // out to the total itself, e.g. 0 − (0 − 0) = 0.
                                        final Double sub = sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        sub.doubleValue();
                                        V10PayActivity.setHongbaoDeduction(V10PayActivity.this, sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), sub));
                                        V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + V10PayActivity.getHongbaoDeduction(V10PayActivity.this));

                                    }
                                    V10PayActivity.setAppliedHongbao(V10PayActivity.this, V10PayActivity.getHongbaoDeduction(V10PayActivity.this));
                                } else if (jsonObject.has("hongbaoId") && !jsonObject.isNull("hongbaoId")) {
                                    // An id of 0 is treated like no hongbao, even when
                                    // hongbaoAmount is non-zero.
                                    if (jsonObject.getInt("hongbaoId") == 0) {
                                        V10PayActivity.setHongbaoValue(V10PayActivity.this, 0D);
                                        V10PayActivity.setHongbaoDeduction(V10PayActivity.this, 0D);
                                        if (V10PayActivity.getTotalPrice(V10PayActivity.this) > V10PayActivity.getHongbaoValue(V10PayActivity.this))
                                            V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + 0.0);
                                        else {
                                            final Double sub = sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), V10PayActivity.getTotalPrice(V10PayActivity.this));
                                            sub.doubleValue();
                                            V10PayActivity.setHongbaoDeduction(V10PayActivity.this, sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), sub));
                                            V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + V10PayActivity.getHongbaoDeduction(V10PayActivity.this));

                                        }
                                        V10PayActivity.setAppliedHongbao(V10PayActivity.this, V10PayActivity.getHongbaoDeduction(V10PayActivity.this));
                                    } else {
                                        // A non-zero amount is applied only together with a
                                        // non-zero hongbaoId. The value and the deduction both
                                        // start at the full amount; the else branch below caps the
                                        // deduction when it is not below the total.
                                        V10PayActivity.setHongbaoValue(V10PayActivity.this, jsonObject.getDouble("hongbaoAmount"));
                                        V10PayActivity.setHongbaoDeduction(V10PayActivity.this, jsonObject.getDouble("hongbaoAmount"));
                                        V10PayActivity.setHongbaoId(V10PayActivity.this, jsonObject.getInt("hongbaoId"));
                                        if (V10PayActivity.getTotalPrice(V10PayActivity.this) > V10PayActivity.getHongbaoValue(V10PayActivity.this))
                                            V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + String.valueOf(jsonObject.getDouble("hongbaoAmount")));
                                        else {
                                            // When the hongbao covers the whole total, the
                                            // deduction is capped at the total price. With a value
                                            // of 30 and a total of 20, sub is 10 and the deduction
                                            // becomes 30 − 10 = 20. A total equal to the value
                                            // also lands here, since the check above is strict.
                                            final Double sub = sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), V10PayActivity.getTotalPrice(V10PayActivity.this));
                                            sub.doubleValue();
                                            V10PayActivity.setHongbaoDeduction(V10PayActivity.this, sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), sub));
                                            V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + V10PayActivity.getHongbaoDeduction(V10PayActivity.this));
                                        }
                                        // The applied hongbao is the capped deduction, not the raw
                                        // value.
                                        V10PayActivity.setAppliedHongbao(V10PayActivity.this, V10PayActivity.getHongbaoDeduction(V10PayActivity.this));
                                    }
                                } else {
                                    // A non-zero amount without a hongbaoId key, or with a null
                                    // one, deducts nothing.
                                    V10PayActivity.setHongbaoValue(V10PayActivity.this, 0D);
                                    V10PayActivity.setHongbaoDeduction(V10PayActivity.this, 0D);
                                    if (V10PayActivity.getTotalPrice(V10PayActivity.this) > V10PayActivity.getHongbaoValue(V10PayActivity.this))
                                        V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + 0.0);
                                    else {
                                        final Double sub = sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        sub.doubleValue();
                                        V10PayActivity.setHongbaoDeduction(V10PayActivity.this, sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), sub));
                                        V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + V10PayActivity.getHongbaoDeduction(V10PayActivity.this));

                                    }
                                    V10PayActivity.setAppliedHongbao(V10PayActivity.this, V10PayActivity.getHongbaoDeduction(V10PayActivity.this));
                                }
                            } else {
                                V10PayActivity.setHongbaoValue(V10PayActivity.this, 0D);
                                V10PayActivity.setHongbaoDeduction(V10PayActivity.this, 0D);
                                if (V10PayActivity.getTotalPrice(V10PayActivity.this) > V10PayActivity.getHongbaoValue(V10PayActivity.this))
                                    V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + 0.0);
                                else {
                                    final Double sub = sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    sub.doubleValue();
                                    V10PayActivity.setHongbaoDeduction(V10PayActivity.this, sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), sub));
                                    V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + V10PayActivity.getHongbaoDeduction(V10PayActivity.this));

                                }
                                V10PayActivity.setAppliedHongbao(V10PayActivity.this, V10PayActivity.getHongbaoDeduction(V10PayActivity.this));
                            }
                            V10PayActivity.getHongbaoLayout(V10PayActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            V10PayActivity.getHongbaoLayout(V10PayActivity.this).setVisibility(View.GONE);
                        }
                        // Balance and fund each parse inside their own try. A malformed field
                        // hides just that row, and the rest of the response is still applied.
                        try {
                            boolean isSupportBalance = false;
                            if (jsonObject.has("isSupportBalance")) {
                                isSupportBalance = jsonObject.getBoolean("isSupportBalance");
                            }
                            if (isSupportBalance) {
                                final boolean jsonObjectHas = jsonObject.has("balanceAmount");
                                if (jsonObjectHas) {
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, jsonObject.getDouble("balanceAmount"));
                                    V10PayActivity.setBalanceDeduction(V10PayActivity.this, 0D);
                                    V10PayActivity.getBalanceLayout(V10PayActivity.this).setVisibility(View.VISIBLE);
                                } else {
                                    V10PayActivity.getBalanceLayout(V10PayActivity.this).setVisibility(View.GONE);
                                }
                            } else {
                                V10PayActivity.getBalanceLayout(V10PayActivity.this).setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            V10PayActivity.getBalanceLayout(V10PayActivity.this).setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                        // This text is set even when the balance row is hidden, from whatever
                        // balance amount is held at this point.
                        V10PayActivity.getBalanceText(V10PayActivity.this).setText("(当前余额:" + CurrencyUtil.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + V10PayActivity.getBalanceAmount(V10PayActivity.this) + ")");
                        try {
                            boolean isSupportFund = false;
                            if (jsonObject.has("isSupportFund")) {
                                isSupportFund = jsonObject.getBoolean("isSupportFund");
                            }
                            if (isSupportFund) {
                                final boolean jsonObjectHas = jsonObject.has("fundAmount");
                                if (jsonObjectHas) {
                                    V10PayActivity.setFundAmount(V10PayActivity.this, jsonObject.getDouble("fundAmount"));
                                    V10PayActivity.setFundDeduction(V10PayActivity.this, 0D);
                                    V10PayActivity.getFundLayout(V10PayActivity.this).setVisibility(View.VISIBLE);
                                } else {
                                    V10PayActivity.getFundLayout(V10PayActivity.this).setVisibility(View.GONE);
                                }
                            } else {
                                V10PayActivity.getFundLayout(V10PayActivity.this).setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            V10PayActivity.getFundLayout(V10PayActivity.this).setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                        // Like the balance text, this is set whether or not the fund row is shown.
                        V10PayActivity.getFundText(V10PayActivity.this).setText("(当前余额:" + CurrencyUtil.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + V10PayActivity.getFundAmount(V10PayActivity.this) + ")");
                        // The payable price is the total minus the full hongbao value, e.g. 100 −
                        // 15 = 85. refreshPayAmount must run only after every deduction field
                        // above has been set.
                        V10PayActivity.setPayablePrice(V10PayActivity.this, sub(V10PayActivity.getTotalPrice(V10PayActivity.this), V10PayActivity.getHongbaoValue(V10PayActivity.this)));
                        V10PayActivity.refreshPayAmount(V10PayActivity.this);
                    } else {
                        // getString throws when message is missing, and the outer catch turns that
                        // into the error dialog.
                        ToastUtil.showCenterToast(V10PayActivity.getContext(V10PayActivity.this),
                                jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing data object, hides the loading layout
                    // and shows the error dialog.
                    V10PayActivity.getLoadingLayout(V10PayActivity.this).setVisibility(View.GONE);
                    errorDialog();
                    e.printStackTrace();
                }
            }
        };
    }

    public void ali_pay() {
        String orderPath = "";
        // Only these order types get the Alipay endpoint; any other type leaves orderPath as the
        // empty string.
        if (OrderType.COUPON_COURSE_ORDERS.getValue().equals(product
                .getOrderType())
                || OrderType.MMK_RECHARGE.getValue().equals(product
                .getOrderType())
                || OrderType.FM_PAY.getValue().equals(product.getOrderType())
                || OrderType.COUPON_RECORD.getValue().equals(product
                .getOrderType())
                || OrderType.FM_PACKAGE_ORDER.getValue().equals(product
                .getOrderType())
                || OrderType.ACTIVITY_PHASE_SALE_ORDER.getValue().equals(
                product.getOrderType())
                || OrderType.ENROLLMENT_REVIEW_FEE.getValue().equals(
                product.getOrderType())) {
            orderPath = "https://api.shop.example/pay/alipay/appPay";
        }
        Log.i("TAG ali_pay", orderPath);

        Request2<String> stringRequest = new StringRequest(1, orderPath,
                new Response2.ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Every exit path sends the same what=1/true message to uiHandler and
                        // clears paying. On success this happens as soon as the server answers,
                        // before the Alipay SDK is opened.
                        uiHandler.sendMessage(uiHandler.obtainMessage(1,
                                Boolean.valueOf(true)));
                        V10PayActivity.setPaying(V10PayActivity.this, false);
                        Log.i("TAG", "onResponse: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    response);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                jsonObject = jsonObject.getJSONObject("data");
                                final String orderInfo = jsonObject
                                        .getString("orderInfo");
                                // Alipay's payV2 blocks, so it runs off the main thread
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(
                                                V10PayActivity.this);

                                        Map<String, String> result = alipay
                                                .payV2(orderInfo, true);
                                        Log.i("msp", result.toString());
                                        // The result map goes back through the Alipay handler with
                                        // what=1 rather than being handled on this worker thread.
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = result;
                                        V10PayActivity.getAlipayHandler(V10PayActivity.this).sendMessage(msg);
                                    }
                                };

                                new Thread(payRunnable).start();
                            } else {

                                // Non-zero code: the server message is shown, and paying was
                                // already cleared above.
                                ToastUtil.showCenterToast(V10PayActivity.getContext(V10PayActivity.this), jsonObject
                                        .getString("message"));
                            }
                        } catch (Exception e) {
                            // A response that is not valid JSON, or lacks code, data or orderInfo,
                            // ends here with the generic pay-issue toast.
                            e.printStackTrace();
                            uiHandler.sendMessage(uiHandler.obtainMessage(1,
                                    Boolean.valueOf(true)));
                            V10PayActivity.setPaying(V10PayActivity.this, false);
                            ToastUtil.showCenterToast(V10PayActivity.getContext(V10PayActivity.this),
                                    getString(R.string.base_pay_issue));
                        }
                    }
                }, new Response2.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures end the same way as a parse failure: uiHandler is notified,
                // paying is cleared and the generic toast is shown.
                error.printStackTrace();
                uiHandler.sendMessage(uiHandler.obtainMessage(1, true));
                V10PayActivity.setPaying(V10PayActivity.this, false);
                ToastUtil.showCenterToast(V10PayActivity.getContext(V10PayActivity.this),
                        getString(R.string.base_pay_issue));
            }

        }, setParams());
        stringRequest.setRetryPolicy(new RetryPolicy(60000,
                1,
                1.0F));
        CrashApplication.getHttpQueue().add(stringRequest);
    }
}
