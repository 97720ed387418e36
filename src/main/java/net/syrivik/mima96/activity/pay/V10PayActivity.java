/*
 * Runs checkout for one order. It loads which pay channels and deductions the server allows, lets
 * the user stack a hongbao, score, credit and balance against the price, and then either settles a
 * fully deducted order or sends the rest to a pay channel. onCreate looks up the views, reads the
 * product, starts the pay-order and config requests and binds the listeners. Each switch tap or
 * hongbao pick rebuilds couponDeduction, and refreshPriceViews derives favorablePrice from it. The
 * pay button calls submitDeduction when nothing is left to pay and payByType otherwise, and every
 * request callback sends message 1 to uiHandler to close the progress dialog and clears paying.
 */
package net.syrivik.mima96.activity.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import util.PayResult;
import app.util.SystemUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9PayResultActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.Product;

import org.json.JSONException;
import org.json.JSONObject;

import enums.OrderType;
import android.view.View;
import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.ToastUtil;
import app.common.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import app.enums.PayChannel;
import android.widget.CompoundButton;
import app.util.NetworkUtils;
import net.syrivik.mima96.activity.V9PayHongbaoListActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import app.util.CurrencyUtil2;
import app.util.LocaleUtils;
import util.StatusBarHelper;
import net.syrivik.mima96.activity.BankInfoActivity;
import app.common.JsonRequest;
import android.widget.Toast;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * All checkout state lives in public fields. Each deduction source has a value/amount pair: the
 * value is what the server reports as available, and the amount is the part applied to this order.
 * couponDeduction holds the sum of the applied amounts. The flags redPacketUsed, learnEnabled and
 * balanceEnabled record which of the score, credit and balance switches are on.
 */
public class V10PayActivity extends Activity {
    public static final int REQUEST_PAY = 1002;

    /**
     * This is the only message uiHandler acts on. Every request callback in this class sends
     * what=1, which equals this constant, so each of those sends closes the progress dialog opened
     * by showDialg.
     */
    public static final int MSG_DISMISS_DIALOG = 1;

    /**
     * The simple name of the runtime class. getTag returns it, and the back button passes it to
     * cancelAll on the shared request queue.
     */
    public String simpleName = this.getClass().getSimpleName();

    /**
     * Resolved when the activity object is constructed, before onCreate runs. onCreate and
     * ajaxLoadConfig read the current user from it.
     */
    public final CrashApplication app = CrashApplication.getInstance();
    /**
     * Deserialized from the "product" intent extra in initProduct, and left null when the intent
     * has no extras. The pay paths, the analytics checks, the hongbao row and setParams all read
     * its order type or order id.
     */
    public Product product;// 当前购买的产品信息
    /**
     * Taken from app.getCurrentUser() in onCreate. setParams reads its id and username, so it must
     * be set before any payment request is built.
     */
    public Member member;// 当前购买的用户信息
    public ProgressDialog loadingDialog = null;
    public Integer counter = 0;

    /**
     * initView fills these fields. Several names differ from their view ids: fundRow is
     * rl_uni_pay, layoutHongbaoRow is rl_stripe_pay, layoutRecharge is rl_learn, balanceLayout2 is
     * rl_score, layoutMember is loading_pay and buttonLayout is btn_rl. When tracing behaviour, go
     * by the view id.
     */
    public RelativeLayout layoutMember,
            ecPayLayout,
            aliPayLayout,
            layoutRecharge,
            buttonLayout,
            balanceLayout,
            layoutHongbaoRow,
            fundRow,
            hongbaoLayout,
            balanceLayout2,
            wxPayLayout,
            bankLayout;

    /**
     * The linearLayout1 view. ajaxLoadList makes it visible only when the pay-order response has
     * code 0.
     */
    public LinearLayout layoutPayMethods;

    /**
     * initView fills these fields. discountText is tv_score and shows the hongbao deduction.
     * balanceText3 is sale_price and shows either couponDeduction or the saving computed by
     * handleMsg. balanceAmountText2 is tv_hongbao_amount and carries the score line.
     * learnAmountText and balanceAmountText show the available fund and balance.
     */
    public TextView amountText,
            balanceText,
            balanceAmountText,
            discountText,
            costPriceText,
            balanceText2,
            balanceAmountText2,
            agreementText,
            balanceText3,
            learnAmountText;

    /**
     * Its click listener is the only place in this class that starts a payment. bindEvents sets
     * out the order of its checks.
     */
    public Button payButton; // 支付

    /**
     * The checkbox's own checked state is never read. The agreed field holds the agreement, and
     * the listener swaps the background drawable to match it.
     */
    public CheckBox agreeCheckBox; // 协议复选框

    /**
     * hongbaoSwitch is score_switch_btn, balanceSwitch is learn_switch_btn and balanceSwitch2 is
     * balance_switch_btn. The listeners set their images by hand: switch1 shows on and switch2
     * shows off.
     */
    public ToggleButton hongbaoSwitch,
            balanceSwitch,
            balanceSwitch2;

    /**
     * Selection markers for the channel rows. aliIcon is iv_ali, couponIcon is iv_wx, alipayIcon
     * is iv_up, ecIcon is iv_ec, ivCheckAlipay is iv_uni and ivCheckBalance is iv_stripe. Each
     * channel listener sets its own marker to icon_select_on and the other five to icon_select.
     */
    public ImageView ecIcon,
            aliIcon,
            alipayIcon,
            couponIcon,
            ivCheckBalance,
            ivCheckAlipay;


    /**
     * The sale price, parsed from the product in initProduct. Every deduction rebuild caps the
     * running sum against it, and refreshPriceViews subtracts couponDeduction from it.
     */
    public Double totalPrice = 0.0;
    /**
     * The amount left to pay. refreshPriceViews recomputes it as totalPrice minus couponDeduction,
     * clamped at 0. The pay button sends a value of exactly 0.0 to submitDeduction and a positive
     * value to payByType.
     */
    public Double favorablePrice = 0.0;
    /**
     * The balance available, read from balanceAmount in the pay-order response. The part applied
     * to the order is balanceAmount further down.
     */
    public Double balance = 0.0;
    /**
     * The hongbao value: the face amount from the pay-order response or from the picked packet.
     * hongbaoAmount holds the part applied after capping at the price.
     */
    public Double discountAmount = 0.0;
    /**
     * The score available, read from scoreAmount in the pay-order response and reached through the
     * score value accessors. The applied part is scoreAmount.
     */
    public Double balanceDeduction2 = 0.0;
    /**
     * The fund available, read from fundAmount in the pay-order response and reached through the
     * credit value accessors. The applied part is balanceDeduction.
     */
    public Double fundAmount = 0.0;
    /**
     * Holds the chosen hongbao id. setHongbaoId and onActivityResult write it. A value of -1 means
     * no hongbao, and setParams then sends a zero hongbao_amount and leaves out hongbao_id.
     */
    public int selectedPayType = -1; // 选择的支付方式
    /**
     * Holds a PayChannel code. ajaxLoadConfig picks a default, the channel rows overwrite it on
     * tap, and payByType compares it against each channel's code. A value that matches no code
     * starts nothing.
     */
    public int payStep = 1; // 购买步骤
    /**
     * Set by the pay button before a payment starts. It is cleared by each request callback, by
     * the non-success Alipay outcomes other than the pending one, and by onResume.
     */
    public boolean paying = false; // 是否为支付状态
    public boolean canRetry = true;
    /**
     * The original price minus the sale price, clamped at 0 by sub. handleMsg adds it to the
     * saving it shows.
     */
    public double discount = 0.0;
    /**
     * The original price, parsed from getOrginPrice and shown in costPriceText.
     */
    public double couponBalance = 0.0;
    /**
     * The applied hongbao. It equals the hongbao value unless that value exceeds the price, in
     * which case it is capped at the price.
     */
    public Double hongbaoAmount = 0.0;
    /**
     * The applied score. It is 0 while the score switch is off and is trimmed when the score
     * overshoots the price.
     */
    public Double scoreAmount = 0.0;
    /**
     * The applied balance. setParams sends it as balance_amount only while balanceEnabled is true.
     */
    public Double balanceAmount = 0.0;
    /**
     * The applied fund. setParams sends it as fund_amount only while learnEnabled is true.
     */
    public Double balanceDeduction = 0.0;
    // 是否使用云课堂积分
    public boolean redPacketUsed = false;
    /**
     * The credit switch flag, read through isUseCredit. It controls whether the fund counts in the
     * rebuilds and in setParams.
     */
    public boolean learnEnabled = false;
    // 是否使用余额
    public boolean balanceEnabled = false;
    /**
     * The total of every applied deduction. The listeners and onActivityResult rebuild it as
     * hongbao, then score, then credit, then balance, and refreshPriceViews subtracts it from
     * totalPrice.
     */
    public Double couponDeduction = 0.0;
    public String orderNum;
    /**
     * Created lazily by showDialg and reused. uiHandler dismisses it on message 1, and onDestroy
     * dismisses it if it is still showing.
     */
    public ProgressDialog progressDialog;

    /**
     * Created with WX_APPID and registered in onCreate. requestWeChatPayOrder sends the signed
     * order through it.
     */
    public IWXAPI wxApi; // IWXAPI 是第三方app和微信通信的openapi接口
    /**
     * Created in onCreate. It holds this activity weakly and forwards each message to handleMsg.
     */
    public MessageHandler handler;
    /**
     * Set to this activity in onCreate. The accessors, toasts and requests all use it, so anything
     * that runs before onCreate sees null.
     */
    public Context context;
    /**
     * Set to the running screen in onCreate and set back to null in onDestroy.
     */
    public static V10PayActivity instance;

    /**
     * Gives the worker thread started in ali_pay the handler that carries payV2's result back to
     * the main thread.
     */
    public static Handler getAlipayHandler(V10PayActivity activity) {
        return activity.alipayHandler;
    }

    /**
     * Holds the activity through a WeakReference, so a queued message cannot keep a finished
     * screen reachable. Once the activity has been collected, messages are dropped.
     */
    public static class MessageHandler extends Handler {
        public final WeakReference<V10PayActivity> mActivity;

        public MessageHandler(V10PayActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            V10PayActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Hands over to handleMsg, which recomputes favorablePrice for what codes 0 to 3 and
            // ignores all others.
            activity.handleMsg(msg);
        }
    }

    /**
     * The back_btn view. bindEvents makes it cancel this screen's tagged requests and then finish.
     */
    public ImageButton backButton;
    /**
     * The currency code taken from the product. setParams sends it as the currency parameter, and
     * initProduct derives currencySymbol from it through CurrencyUtil2.
     */
    public String currency;
    public String currencySymbol;
    /**
     * Created while the activity object is constructed, so it is bound to the looper of the
     * constructing thread. It acts only on MSG_DISMISS_DIALOG, and it never reads the Boolean that
     * every sender passes as obj.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_DISMISS_DIALOG:
                    // The dialog is null until showDialg first runs. A dismiss message that
                    // arrives before any payment therefore does nothing.
                    if (null != getProgressDialog(V10PayActivity.this) && getProgressDialog(V10PayActivity.this).isShowing()) {
                        getProgressDialog(V10PayActivity.this).dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Most of the static accessors below read or write one field of the given activity and do
     * nothing else. startPayment, payWithoutCharge and callRefreshPriceViews call an instance
     * method instead. Many names follow a field's role rather than the field itself, so check each
     * body.
     */
    public static int getPayStep(V10PayActivity activity) {
        return activity.payStep;
    }
    /**
     * favorablePrice is the amount left to pay after deductions.
     */
    public static Double getFavorablePrice(V10PayActivity activity) {
        return activity.favorablePrice;
    }
    /**
     * The deducted-amount accessors reach couponDeduction, the sum of every applied deduction.
     */
    public static Double getDeductedAmount(V10PayActivity activity) {
        return activity.couponDeduction;
    }
    public static Double getTotalPrice(V10PayActivity activity) {
        return activity.totalPrice;
    }
    /**
     * uiHandler reads the progress dialog through this accessor before dismissing it.
     */
    public static ProgressDialog getProgressDialog(V10PayActivity activity) {
        return activity.progressDialog;
    }
    public static RelativeLayout getAlipayLayout(V10PayActivity activity) {
        return activity.aliPayLayout;
    }
    public static RelativeLayout getBalanceLayout(V10PayActivity activity) {
        return activity.balanceLayout;
    }
    public static RelativeLayout getEcPayLayout(V10PayActivity activity) {
        return activity.ecPayLayout;
    }
    public static RelativeLayout getHongbaoLayout(V10PayActivity activity) {
        return activity.hongbaoLayout;
    }
    /**
     * The fund row is layoutRecharge, looked up from rl_learn.
     */
    public static RelativeLayout getFundLayout(V10PayActivity activity) {
        return activity.layoutRecharge;
    }
    /**
     * The score row is balanceLayout2, looked up from rl_score.
     */
    public static RelativeLayout getScoreLayout(V10PayActivity activity) {
        return activity.balanceLayout2;
    }
    /**
     * The Stripe row is layoutHongbaoRow, looked up from rl_stripe_pay.
     */
    public static RelativeLayout getStripeLayout(V10PayActivity activity) {
        return activity.layoutHongbaoRow;
    }
    /**
     * The PayUni row is fundRow, looked up from rl_uni_pay.
     */
    public static RelativeLayout getPayUniLayout(V10PayActivity activity) {
        return activity.fundRow;
    }
    public static RelativeLayout getWechatLayout(V10PayActivity activity) {
        return activity.wxPayLayout;
    }
    /**
     * The score value, meaning the score available, is stored in balanceDeduction2.
     */
    public static Double getScoreValue(V10PayActivity activity) {
        return activity.balanceDeduction2;
    }
    /**
     * The score amount is the part of the score applied to this order.
     */
    public static Double getScoreAmount(V10PayActivity activity) {
        return activity.scoreAmount;
    }
    /**
     * The score switch is hongbaoSwitch, the score_switch_btn view.
     */
    public static ToggleButton getScoreSwitch(V10PayActivity activity) {
        return activity.hongbaoSwitch;
    }
    /**
     * The score flag is stored in redPacketUsed.
     */
    public static boolean isUseScore(V10PayActivity activity) {
        return activity.redPacketUsed;
    }
    /**
     * The credit flag is stored in learnEnabled.
     */
    public static boolean isUseCredit(V10PayActivity activity) {
        return activity.learnEnabled;
    }
    public static boolean isUseBalance(V10PayActivity activity) {
        return activity.balanceEnabled;
    }
    /**
     * The score text view is balanceAmountText2, looked up from tv_hongbao_amount.
     */
    public static TextView getTvScore(V10PayActivity activity) {
        return activity.balanceAmountText2;
    }
    public static void setBalanceValue(V10PayActivity activity, Double balance) {
        activity.balance = balance;
    }
    public static void setBalanceAmount(V10PayActivity activity, Double balanceAmount) {
        activity.balanceAmount = balanceAmount;
    }
    public static void setCanRetry(V10PayActivity activity, boolean canRetry) {
        activity.canRetry = canRetry;
    }
    /**
     * setScoreDeduction and setHongbaoValue both write discountAmount, which holds the hongbao
     * value.
     */
    public static void setScoreDeduction(V10PayActivity activity, Double discountAmount) {
        activity.discountAmount = discountAmount;
    }
    public static String getTag(V10PayActivity activity) {
        return activity.simpleName;
    }
    public static void setHongbaoAmount(V10PayActivity activity, Double hongbaoAmount) {
        activity.hongbaoAmount = hongbaoAmount;
    }
    public static IWXAPI getWxApi(V10PayActivity activity) {
        return activity.wxApi;
    }
    /**
     * setHongbaoId stores the hongbao id in selectedPayType, where -1 means no hongbao.
     */
    public static void setHongbaoId(V10PayActivity activity, int selectedPayType) {
        activity.selectedPayType = selectedPayType;
    }
    public static Double getBalanceValue(V10PayActivity activity) {
        return activity.balance;
    }
    public static void setPaying(V10PayActivity activity, boolean paying) {
        activity.paying = paying;
    }
    public static Double getBalanceAmount(V10PayActivity activity) {
        return activity.balanceAmount;
    }
    public static void setHongbaoValue(V10PayActivity activity, Double discountAmount) {
        activity.discountAmount = discountAmount;
    }
    /**
     * The balance text is balanceAmountText, from balance_amount, and it shows the available
     * balance.
     */
    public static TextView getBalanceText(V10PayActivity activity) {
        return activity.balanceAmountText;
    }
    /**
     * The credit amount, meaning the applied fund, is stored in balanceDeduction.
     */
    public static void setCreditAmount(V10PayActivity activity, Double balanceDeduction) {
        activity.balanceDeduction = balanceDeduction;
    }
    /**
     * The balance switch is balanceSwitch2, the balance_switch_btn view.
     */
    public static ToggleButton getBalanceSwitch(V10PayActivity activity) {
        return activity.balanceSwitch2;
    }
    public static void setPayStep(V10PayActivity activity, int payStep) {
        activity.payStep = payStep;
    }
    /**
     * The content layout is buttonLayout, from btn_rl. initView hides it, and only the pay-order
     * response shows it again.
     */
    public static RelativeLayout getContentLayout(V10PayActivity activity) {
        return activity.buttonLayout;
    }
    public static void setFavorablePrice(V10PayActivity activity, Double favorablePrice) {
        activity.favorablePrice = favorablePrice;
    }
    public static boolean isCanRetry(V10PayActivity activity) {
        return activity.canRetry;
    }
    public static void setDeductedAmount(V10PayActivity activity, Double couponDeduction) {
        activity.couponDeduction = couponDeduction;
    }
    public static CheckBox getAgreeView(V10PayActivity activity) {
        return activity.agreeCheckBox;
    }
    public static void setScoreValue(V10PayActivity activity, Double balanceDeduction2) {
        activity.balanceDeduction2 = balanceDeduction2;
    }
    public static Context getContext(V10PayActivity activity) {
        return activity.context;
    }
    public static void setScoreAmount(V10PayActivity activity, Double scoreAmount) {
        activity.scoreAmount = scoreAmount;
    }
    /**
     * getScoreDeduction and getHongbaoValue both read discountAmount.
     */
    public static Double getScoreDeduction(V10PayActivity activity) {
        return activity.discountAmount;
    }
    public static void setUseScore(V10PayActivity activity, boolean redPacketUsed) {
        activity.redPacketUsed = redPacketUsed;
    }
    public static Double getHongbaoAmount(V10PayActivity activity) {
        return activity.hongbaoAmount;
    }
    public static void setUseCredit(V10PayActivity activity, boolean learnEnabled) {
        activity.learnEnabled = learnEnabled;
    }
    /**
     * getProductId returns selectedPayType, the hongbao id. The hongbao row sends it to the list
     * screen as id.
     */
    public static int getProductId(V10PayActivity activity) {
        return activity.selectedPayType;
    }
    public static void setUseBalance(V10PayActivity activity, boolean balanceEnabled) {
        activity.balanceEnabled = balanceEnabled;
    }
    public static boolean isPaying(V10PayActivity activity) {
        return activity.paying;
    }
    /**
     * Runs payByType, which dispatches on payStep.
     */
    public static void startPayment(V10PayActivity activity) {
        activity.payByType();
    }
    public static ImageView getAliPayIcon(V10PayActivity activity) {
        return activity.aliIcon;
    }
    /**
     * Runs submitDeduction, the path for an order whose deductions cover the whole price.
     */
    public static void payWithoutCharge(V10PayActivity activity) {
        activity.submitDeduction();
    }
    public static ImageView getEcPayIcon(V10PayActivity activity) {
        return activity.ecIcon;
    }
    public static void callRefreshPriceViews(V10PayActivity activity) {
        activity.refreshPriceViews();
    }
    /**
     * The Stripe icon is ivCheckBalance, from iv_stripe.
     */
    public static ImageView getStripeIcon(V10PayActivity activity) {
        return activity.ivCheckBalance;
    }
    /**
     * The PayUni icon is ivCheckAlipay, from iv_uni.
     */
    public static ImageView getPayuniIcon(V10PayActivity activity) {
        return activity.ivCheckAlipay;
    }
    /**
     * The bank icon is alipayIcon, from iv_up. The WeChat icon below is couponIcon, from iv_wx.
     */
    public static ImageView getBankIcon(V10PayActivity activity) {
        return activity.alipayIcon;
    }
    public static ImageView getWxPayIcon(V10PayActivity activity) {
        return activity.couponIcon;
    }
    public static Double getHongbaoValue(V10PayActivity activity) {
        return activity.discountAmount;
    }
    public static Double getCreditAmount(V10PayActivity activity) {
        return activity.balanceDeduction;
    }
    /**
     * The fund text is learnAmountText, from learn_amount.
     */
    public static TextView getFundText(V10PayActivity activity) {
        return activity.learnAmountText;
    }
    /**
     * The credit switch is balanceSwitch, the learn_switch_btn view.
     */
    public static ToggleButton getCreditSwitch(V10PayActivity activity) {
        return activity.balanceSwitch;
    }
    public static LinearLayout getPayMethodsLayout(V10PayActivity activity) {
        return activity.layoutPayMethods;
    }
    /**
     * The loading layout is layoutMember, from loading_pay. initView shows it. The pay-order
     * response or a failed request hides it.
     */
    public static RelativeLayout getLoadingLayout(V10PayActivity activity) {
        return activity.layoutMember;
    }
    /**
     * The credit value, meaning the fund available, is stored in fundAmount.
     */
    public static void setCreditValue(V10PayActivity activity, Double fundAmount) {
        activity.fundAmount = fundAmount;
    }
    public static Double getCreditValue(V10PayActivity activity) {
        return activity.fundAmount;
    }
    /**
     * The hongbao text is discountText, from tv_score.
     */
    public static TextView getHongbaoText(V10PayActivity activity) {
        return activity.discountText;
    }
    /**
     * Only the agreement checkbox listener flips agreed, and the pay button checks it.
     */
    public static boolean isAgreed(V10PayActivity activity) {
        return activity.agreed;
    }
    public static void setAgreed(V10PayActivity activity, boolean agreed) {
        activity.agreed = agreed;
    }
    /**
     * Adds through BigDecimals built from each double's decimal text, so 0.1 + 0.2 gives 0.3
     * rather than 0.30000000000000004. Unlike sub, the result is not clamped. The deduction
     * rebuilds use it for every running sum.
     */
    public double add(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }
    /**
     * Assigned in the constructor rather than as a field initializer. It acts on what=1 only, the
     * message that ali_pay's worker thread posts with the payV2 result map.
     */
    @SuppressLint("HandlerLeak")
    public Handler alipayHandler;
    /**
     * The constructor only creates alipayHandler. The views, product and prices are set later,
     * from onCreate.
     */
    public V10PayActivity() {
        this.alipayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // PayResult wraps the map from payV2. Below, getResult is parsed as JSON,
                        // and getResultStatus is compared as text.
                        PayResult payResult = new PayResult((Map) msg.obj);
                        String info = payResult.getResult();
                        // The three values stay null unless parsing reaches them. They are read in
                        // the order seller_id, app_id, total_amount, so a missing key leaves that
                        // value and every later one null.
                        String realSeller = null;
                        String realAppId = null;
                        String amount = null;
                        try {
                            JSONObject orderInfo = new JSONObject(info).getJSONObject("alipay_trade_app_pay_response");
                            realSeller = orderInfo.getString("seller_id");
                            realAppId = orderInfo.getString("app_id");
                            amount = orderInfo.getString("total_amount");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only the status text picks the branch. 9000 goes on to the app and
                        // seller check, 8000 shows a pending message, 4000, 6001 and 6002 show
                        // their own failure messages, and any other status shows a busy message.
                        String result = payResult.getResultStatus();
                        Log.i("TAG", realSeller + realAppId + amount);
                        try {
                            if (TextUtils.equals(result, "9000")) {
                                // 校验返回的 app_id 与 seller_id
                                if ("YOUR_ALIPAY_APP_ID".equals(realAppId) && "YOUR_ALIPAY_SELLER_ID".equals(realSeller)) {
                                    // Analytics are recorded only for MMK_RECHARGE orders. product
                                    // must be non-null here, otherwise the outer catch swallows
                                    // the exception and no screen follows.
                                    if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                                        Map<String, Object> segmentation = new HashMap<String, Object>();
                                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                                        segmentation.put("appPlat", "Android");
                                        segmentation.put("count", "1");
                                        // sum is the total_amount text from the response. If that
                                        // key alone was missing, the concatenation records the
                                        // text null.
                                        segmentation.put("sum", "" + amount);
                                        Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_SUCCESS", segmentation, 1);
                                    }
                                    // favorablePrice is stored on product as text before product
                                    // goes into the intent. For example, 85.0 becomes "85.0".
                                    product.setFavorablePrice(String.valueOf(getFavorablePrice(V10PayActivity.this)));//实付金额
                                    //支付成功
                                    Intent tmpIntent = new Intent(getApplicationContext(), V9PayResultActivity.class);
                                    // way names the channel as fixed text. submitDeduction sends
                                    // an empty way instead.
                                    tmpIntent.putExtra("way", "支付宝");
                                    tmpIntent.putExtra("product", product);
                                    // Score and balance are sent as 0.0 when their switch is off,
                                    // so an amount left from an earlier toggle is not reported.
                                    // Hongbao is sent as it stands.
                                    tmpIntent.putExtra("score", isUseScore(V10PayActivity.this) ? getScoreAmount(V10PayActivity.this) : 0.0);
                                    tmpIntent.putExtra("hongbao", getHongbaoAmount(V10PayActivity.this));
                                    tmpIntent.putExtra("balance", isUseBalance(V10PayActivity.this) ? getBalanceAmount(V10PayActivity.this) : 0.0);// 余额
                                    startActivity(tmpIntent);
                                    finish();
                                } else {
                                    // On a mismatch, MMK_RECHARGE orders record
                                    // RECHARGE_PAY_FAILED with version and platform only, without
                                    // count or sum.
                                    if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                                        Map<String, Object> segmentation = new HashMap<String, Object>();
                                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                                        segmentation.put("appPlat", "Android");
                                        Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", segmentation, 1);
                                    }
                                    SystemUtils.showAlertDialog(V10PayActivity.this, getString(R.string.tips), getString(R.string.pay_fail), R.drawable.infoicon);
                                    // Clearing paying lets the pay button start another attempt
                                    // after the dialog.
                                    setPaying(V10PayActivity.this, false);
                                }
                            } else if (TextUtils.equals(result, "8000")) {
                                // Unlike the other outcomes, this one leaves paying as it was.
                                // onResume is the other place that clears it.
                                SystemUtils.showAlertDialog(V10PayActivity.this, getString(R.string.tips), "支付结果确认中", R.drawable.infoicon);
                            } else if (TextUtils.equals(result, "4000")) {
                                if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                                    Properties eventValue = new Properties();
                                    // 支付渠道
                                    eventValue.setProperty("paytype", "paypal");
                                    // 支付状态
                                    eventValue.setProperty("status", "fail");
                                    // 支付结果描述
                                    eventValue.setProperty("result", "支付失败");
                                    // 是否会员：1 是; 0 否
                                    eventValue.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
                                    // 购买状态
                                    eventValue.setProperty("buystatus", CrashApplication.userBuyStatus());

                                    Map<String, Object> segmentation = new HashMap<String, Object>();
                                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                                    segmentation.put("appPlat", "Android");
                                    Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", segmentation, 1);
                                }
                                SystemUtils.showAlertDialog(V10PayActivity.this, getString(R.string.tips), getString(R.string.pay_fail), R.drawable.infoicon);
                                setPaying(V10PayActivity.this, false);
                            } else if (TextUtils.equals(result, "6001")) {
                                if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                                    Properties eventValue = new Properties();
                                    // 支付渠道
                                    eventValue.setProperty("paytype", "paypal");
                                    // 支付状态
                                    eventValue.setProperty("status", "fail");
                                    // 支付结果描述
                                    eventValue.setProperty("result", "支付失败");
                                    // 是否会员：1 是; 0 否
                                    eventValue.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
                                    // 购买状态
                                    eventValue.setProperty("buystatus", CrashApplication.userBuyStatus());

                                    Map<String, Object> segmentation = new HashMap<String, Object>();
                                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                                    segmentation.put("appPlat", "Android");
                                    Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", segmentation, 1);
                                }
                                SystemUtils.showAlertDialog(V10PayActivity.this, getString(R.string.tips), getString(R.string.pay_cancel_payment), R.drawable.infoicon);
                                setPaying(V10PayActivity.this, false);
                            } else if (TextUtils.equals(result, "6002")) {
                                if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                                    Properties eventValue = new Properties();
                                    // 支付渠道
                                    eventValue.setProperty("paytype", "paypal");
                                    // 支付状态
                                    eventValue.setProperty("status", "fail");
                                    // 支付结果描述
                                    eventValue.setProperty("result", "支付失败");
                                    // 是否会员：1 是; 0 否
                                    eventValue.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
                                    // 购买状态
                                    eventValue.setProperty("buystatus", CrashApplication.userBuyStatus());

                                    Map<String, Object> segmentation = new HashMap<String, Object>();
                                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                                    segmentation.put("appPlat", "Android");
                                    Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", segmentation, 1);
                                }
                                SystemUtils.showAlertDialog(V10PayActivity.this, getString(R.string.tips), "网络连接出错", R.drawable.infoicon);
                                setPaying(V10PayActivity.this, false);
                            } else {
                                SystemUtils.showAlertDialog(V10PayActivity.this, getString(R.string.tips), "系统繁忙，请稍后再试!", R.drawable.infoicon);
                                setPaying(V10PayActivity.this, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                      default:
                        break;
                }
            }
        };
    }
    public String orderNo;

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
    public TextView titleText;
    public TextView priceText;
    public TextView nameText;
    public ToggleButton switchButton;
    public Integer requestCount = 0;
    public Double orderPrice;
    public Double payAmount;

    /**
     * 获取配置信息
     */
    public void ajaxLoadConfig() {
        // getCurrentUser() must be non-null, or this throws before any request is built.
        String session = app.getCurrentUser().getUsername();
        // The query carries the current user's username. UrlBuilder.appendAppParams then extends
        // the URL before it is logged and requested.
        String configURL = "https://api.shop.example/apiv3/app/fc/pay/config/info?username="
                + session;
        configURL = UrlBuilder.appendAppParams(configURL);
        Log.i("TAG", configURL);
        // The response arrives asynchronously. It may come before or after the pay-order list from
        // ajaxLoadList, since initProduct starts both requests.
        new AuthRequest(context, 0, configURL, "detail",
                false) {
            @Override
            public void onError(VolleyError volleyError) {
                // A failed config request hides the loading view and opens errorDialog, whose OK
                // button finishes the screen.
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
                    // getInt throws when code is missing, and that lands in the catch at the end
                    // of this callback.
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
                            V10PayActivity.getPayuniIcon(V10PayActivity.this).setImageDrawable(V10PayActivity.this.getResources().getDrawable(R.mipmap.icon_select_on));
                        } else if (V10PayActivity.getPayStep(V10PayActivity.this) == PayChannel.ECPAY.getCode()) {
                            V10PayActivity.getEcPayIcon(V10PayActivity.this).setImageDrawable(V10PayActivity.this.getResources().getDrawable(R.mipmap.icon_select_on));
                        } else if (V10PayActivity.getPayStep(V10PayActivity.this) == PayChannel.ALIPAY.getCode()) {
                            V10PayActivity.getAliPayIcon(V10PayActivity.this).setImageDrawable(V10PayActivity.this.getResources().getDrawable(R.mipmap.icon_select_on));
                        } else if (V10PayActivity.getPayStep(V10PayActivity.this) == PayChannel.WXPAY.getCode()) {
                            V10PayActivity.getWxPayIcon(V10PayActivity.this).setImageDrawable(V10PayActivity.this.getResources().getDrawable(R.mipmap.icon_select_on));
                        } else if (V10PayActivity.getPayStep(V10PayActivity.this) == PayChannel.STRIPE.getCode()) {
                            V10PayActivity.getStripeIcon(V10PayActivity.this).setImageDrawable(V10PayActivity.this.getResources().getDrawable(R.mipmap.icon_select_on));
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
        // The callbacks run after onCreate has returned, and each reaches the views through the
        // static accessors.
        new AuthRequest(context, 0, payListUrl, "payorder",
                false) {
            // A short way to reach the pay-methods layout, used once below.
            private LinearLayout payMethodsLayout() {
                return V10PayActivity.getPayMethodsLayout(V10PayActivity.this);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // As with the config request, a failed list request hides the loading view and
                // shows errorDialog, which finishes the screen on OK.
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
                    // Only code 0 reveals the content and pay-methods layouts. Any other code
                    // leaves them hidden and shows the server's message.
                    if (code == 0) {
                        V10PayActivity.getContentLayout(V10PayActivity.this).setVisibility(View.VISIBLE);
                        payMethodsLayout().setVisibility(View.VISIBLE);
                        V10PayActivity.getContentLayout(V10PayActivity.this).setVisibility(View.VISIBLE);
                        jsonObject = jsonObject.getJSONObject("data");
                        // A missing isSupportScore counts as false.
                        boolean isSupportScore = jsonObject.has("isSupportScore") && jsonObject.getBoolean("isSupportScore");
                        if (isSupportScore) {
                            // canScore must be present and not false.
                            boolean canScore = jsonObject.has("canScore") && jsonObject.optBoolean("canScore", true);
                            if (canScore) {
                                // The score value comes from scoreAmount, and the applied score is
                                // reset to 0. redPacketUsed is not touched here, so the switch
                                // state stays as it was.
                                boolean hasScore = jsonObject.has("scoreAmount");
                                if (hasScore) {
                                    V10PayActivity.setScoreValue(V10PayActivity.this, jsonObject.getDouble("scoreAmount"));
                                    V10PayActivity.setScoreAmount(V10PayActivity.this, 0D);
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
                                // An amount of exactly 0 counts as no hongbao, even when hongbaoId
                                // is present.
                                if (hongbaoAmount == 0) {
                                    V10PayActivity.setHongbaoValue(V10PayActivity.this, 0D);
                                    V10PayActivity.setHongbaoAmount(V10PayActivity.this, 0D);
                                    // With a positive total, the text shows a zero deduction and
                                    // hongbaoAmount stays 0.
                                    if (V10PayActivity.getTotalPrice(V10PayActivity.this) > V10PayActivity.getHongbaoValue(V10PayActivity.this))
                                        V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil2.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + 0.0);
                                    else {
                                        // The value was just set to 0, so this branch runs only
                                        // when the total is zero or less. The deduction then works
                                        // out to the total itself, e.g. 0 − (0 − 0) = 0.
                                        final Double sub = sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        sub.doubleValue();
                                        V10PayActivity.setHongbaoAmount(V10PayActivity.this, sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), sub));
                                        V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil2.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + V10PayActivity.getHongbaoAmount(V10PayActivity.this));

                                    }
                                    // The deducted amount starts from the hongbao amount, and
                                    // later switch taps build on top of it.
                                    V10PayActivity.setDeductedAmount(V10PayActivity.this, V10PayActivity.getHongbaoAmount(V10PayActivity.this));
                                } else if (jsonObject.has("hongbaoId") && !jsonObject.isNull("hongbaoId")) {
                                    // An id of 0 is treated like no hongbao, even when
                                    // hongbaoAmount is non-zero.
                                    if (jsonObject.getInt("hongbaoId") == 0) {
                                        V10PayActivity.setHongbaoValue(V10PayActivity.this, 0D);
                                        V10PayActivity.setHongbaoAmount(V10PayActivity.this, 0D);
                                        if (V10PayActivity.getTotalPrice(V10PayActivity.this) > V10PayActivity.getHongbaoValue(V10PayActivity.this))
                                            V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil2.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + 0.0);
                                        else {
                                            final Double sub = sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), V10PayActivity.getTotalPrice(V10PayActivity.this));
                                            sub.doubleValue();
                                            V10PayActivity.setHongbaoAmount(V10PayActivity.this, sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), sub));
                                            V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil2.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + V10PayActivity.getHongbaoAmount(V10PayActivity.this));

                                        }
                                        V10PayActivity.setDeductedAmount(V10PayActivity.this, V10PayActivity.getHongbaoAmount(V10PayActivity.this));
                                    } else {
                                        // A non-zero amount is applied only together with a
                                        // non-zero hongbaoId. The value and the deduction both
                                        // start at the full amount; the else branch below caps the
                                        // deduction when it is not below the total.
                                        V10PayActivity.setHongbaoValue(V10PayActivity.this, jsonObject.getDouble("hongbaoAmount"));
                                        V10PayActivity.setHongbaoAmount(V10PayActivity.this, jsonObject.getDouble("hongbaoAmount"));
                                        // The id is kept in selectedPayType, so setParams sends
                                        // hongbao_id with the order.
                                        V10PayActivity.setHongbaoId(V10PayActivity.this, jsonObject.getInt("hongbaoId"));
                                        if (V10PayActivity.getTotalPrice(V10PayActivity.this) > V10PayActivity.getHongbaoValue(V10PayActivity.this))
                                            V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil2.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + String.valueOf(jsonObject.getDouble("hongbaoAmount")));
                                        else {
                                            // When the hongbao covers the whole total, the
                                            // deduction is capped at the total price. With a value
                                            // of 30 and a total of 20, sub is 10 and the deduction
                                            // becomes 30 − 10 = 20. A total equal to the value
                                            // also lands here, since the check above is strict.
                                            final Double sub = sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), V10PayActivity.getTotalPrice(V10PayActivity.this));
                                            sub.doubleValue();
                                            V10PayActivity.setHongbaoAmount(V10PayActivity.this, sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), sub));
                                            V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil2.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + V10PayActivity.getHongbaoAmount(V10PayActivity.this));
                                        }
                                        // The applied hongbao is the capped deduction, not the raw
                                        // value.
                                        V10PayActivity.setDeductedAmount(V10PayActivity.this, V10PayActivity.getHongbaoAmount(V10PayActivity.this));
                                    }
                                } else {
                                    // A non-zero amount without a hongbaoId key, or with a null
                                    // one, deducts nothing.
                                    V10PayActivity.setHongbaoValue(V10PayActivity.this, 0D);
                                    V10PayActivity.setHongbaoAmount(V10PayActivity.this, 0D);
                                    if (V10PayActivity.getTotalPrice(V10PayActivity.this) > V10PayActivity.getHongbaoValue(V10PayActivity.this))
                                        V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil2.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + 0.0);
                                    else {
                                        final Double sub = sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        sub.doubleValue();
                                        V10PayActivity.setHongbaoAmount(V10PayActivity.this, sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), sub));
                                        V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil2.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + V10PayActivity.getHongbaoAmount(V10PayActivity.this));

                                    }
                                    V10PayActivity.setDeductedAmount(V10PayActivity.this, V10PayActivity.getHongbaoAmount(V10PayActivity.this));
                                }
                            } else {
                                V10PayActivity.setHongbaoValue(V10PayActivity.this, 0D);
                                V10PayActivity.setHongbaoAmount(V10PayActivity.this, 0D);
                                if (V10PayActivity.getTotalPrice(V10PayActivity.this) > V10PayActivity.getHongbaoValue(V10PayActivity.this))
                                    V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil2.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + 0.0);
                                else {
                                    final Double sub = sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    sub.doubleValue();
                                    V10PayActivity.setHongbaoAmount(V10PayActivity.this, sub(V10PayActivity.getHongbaoValue(V10PayActivity.this), sub));
                                    V10PayActivity.getHongbaoText(V10PayActivity.this).setText("-" + CurrencyUtil2.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + V10PayActivity.getHongbaoAmount(V10PayActivity.this));

                                }
                                V10PayActivity.setDeductedAmount(V10PayActivity.this, V10PayActivity.getHongbaoAmount(V10PayActivity.this));
                            }
                            // The hongbao row is shown whenever isSupportHongbao is true, whatever
                            // the amount. Tapping it opens the hongbao list.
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
                                    // getDouble accepts a number or a numeric string. Anything
                                    // else throws into the catch just below, which hides only the
                                    // balance row.
                                    V10PayActivity.setBalanceValue(V10PayActivity.this, jsonObject.getDouble("balanceAmount"));
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, 0D);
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
                        V10PayActivity.getBalanceText(V10PayActivity.this).setText("(当前余额:" + CurrencyUtil2.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + V10PayActivity.getBalanceValue(V10PayActivity.this) + ")");
                        try {
                            boolean isSupportFund = false;
                            if (jsonObject.has("isSupportFund")) {
                                isSupportFund = jsonObject.getBoolean("isSupportFund");
                            }
                            if (isSupportFund) {
                                final boolean jsonObjectHas = jsonObject.has("fundAmount");
                                if (jsonObjectHas) {
                                    // The available fund goes into fundAmount through the credit
                                    // setters, and the applied part starts at 0.
                                    V10PayActivity.setCreditValue(V10PayActivity.this, jsonObject.getDouble("fundAmount"));
                                    V10PayActivity.setCreditAmount(V10PayActivity.this, 0D);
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
                        V10PayActivity.getFundText(V10PayActivity.this).setText("(当前余额:" + CurrencyUtil2.getCurrencySymbol(V10PayActivity.getContext(V10PayActivity.this)) + V10PayActivity.getCreditValue(V10PayActivity.this) + ")");
                        // The payable price is the total minus the full hongbao value, e.g. 100 −
                        // 15 = 85. refreshPayAmount must run only after every deduction field
                        // above has been set.
                        V10PayActivity.setFavorablePrice(V10PayActivity.this, sub(V10PayActivity.getTotalPrice(V10PayActivity.this), V10PayActivity.getHongbaoValue(V10PayActivity.this)));
                        // refreshPriceViews sets favorablePrice again, from couponDeduction, which
                        // holds the capped hongbao amount at this point. With a total of 100 and a
                        // value of 15, both give 85. With a total of 20 and a value of 30, both
                        // give 0.
                        V10PayActivity.callRefreshPriceViews(V10PayActivity.this);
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

    /**
     * Asks the server for an Alipay order string, then runs the Alipay SDK on a worker thread. The
     * result comes back through alipayHandler. payByType calls this after showDialg, with paying
     * already set by the pay button.
     */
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

        // setParams() is evaluated while this request is built, so the amounts sent are the ones
        // held at the time of the tap.
        Request<String> stringRequest = new StringRequest(1, orderPath,
                new Response.Listener<String>() {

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
                                // orderInfo is passed unchanged to payV2. A missing key throws
                                // into the catch and shows base_pay_issue.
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

                                // A new thread starts for each successful order response, and
                                // nothing joins or cancels it. When payV2 returns, the thread
                                // posts the result to alipayHandler.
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
                }, new Response.ErrorListener() {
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
        // Volley's DefaultRetryPolicy here gives a 60000 ms timeout and one retry. The retry's
        // timeout grows by 60000 × 1.0, to 120000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                1,
                1.0F));
        // Queued on the application's shared Volley queue.
        CrashApplication.getHttpQueue().add(stringRequest);
    }
    public RelativeLayout payuniLayout;
    public RelativeLayout stripeLayout;
    public ToggleButton creditSwitch;
    public ToggleButton scoreSwitch;
    public TextView totalText;
    /**
     * The tag is the runtime class's simple name, so a subclass gets its own tag.
     */
    public String tag = getClass().getSimpleName();

    /**
     * The view fields must be assigned before this runs, or registering a listener throws a
     * NullPointerException. product and the amount fields are read only later, when a listener
     * fires.
     */
    public void bindEvents() {
        // Every listener below reads and writes the activity's state only through the static
        // accessors.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel the pending requests of this page before leaving
                CrashApplication.getHttpQueue().cancelAll(V10PayActivity.getTag(V10PayActivity.this));
                // finish comes after the cancel, so no queued request tagged with this activity
                // outlives the screen.
                V10PayActivity.this.finish();
            }
        });
        // Each deduction switch recomputes how the deductions cover the total price
        hongbaoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // isChecked is never read. The on/off state lives in the activity's own use-score
                // flag, and the drawable is set by hand to match it: switch1 when on, switch2 when
                // off. getScoreValue is the score available; getScoreAmount is the part applied to
                // this order. Each deduction source keeps the same value/amount pair.
                double scoreValue = V10PayActivity.getScoreValue(V10PayActivity.this);
                // The same boxed zero is written to every amount that this tap clears.
                Double zero = 0.0;
                // With no score available the tap changes nothing, but refreshAmounts at the end
                // of the listener still runs.
                if (scoreValue > 0.0) {
                    // Score is on, so this tap turns it off. Its applied amount drops to 0, and
                    // the deducted total is rebuilt from the remaining sources in the fixed order
                    // hongbao, credit, balance.
                    if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                        V10PayActivity.setUseScore(V10PayActivity.this, false);
                        V10PayActivity.getScoreSwitch(V10PayActivity.this).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                        // The score amount drops to 0 before the rebuild, so the score cannot
                        // count in any sum below.
                        V10PayActivity.setScoreAmount(V10PayActivity.this, zero);
                        // The rebuild starts from the hongbao amount, not from the old deducted
                        // total, so the score that was removed can never linger in deductedAmount.
                        if (V10PayActivity.getHongbaoAmount(V10PayActivity.this) > 0.0) {
                            V10PayActivity activity = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity, V10PayActivity.getHongbaoAmount(activity));
                            // Credit and balance are only consulted while hongbao leaves part of
                            // the price unpaid. When hongbao alone reaches the price, this branch
                            // leaves deductedAmount equal to the hongbao amount.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) < V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    V10PayActivity activity1 = V10PayActivity.this;
                                    // Each source goes in at its full available value first. Only
                                    // the last one added is cut back when the running sum passes
                                    // the total price.
                                    V10PayActivity.setCreditAmount(activity1, V10PayActivity.getCreditValue(activity1));
                                    V10PayActivity activity2 = V10PayActivity.this;
                                    // The running sum is hongbao plus the full credit. For
                                    // example, hongbao 30 and credit 40 on a price of 100 give 70,
                                    // which leaves room for balance.
                                    V10PayActivity.setDeductedAmount(activity2,
                                            activity2.add(V10PayActivity.getCreditAmount(activity2),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    // Balance is tried only while hongbao plus credit still fall
                                    // short. An exact fit runs neither this branch nor the trim
                                    // below.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) < V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                            V10PayActivity activity3 = V10PayActivity.this;
                                            V10PayActivity.setBalanceAmount(activity3, V10PayActivity.getBalanceValue(activity3));
                                            V10PayActivity activity4 = V10PayActivity.this;
                                            double appliedBalance = V10PayActivity.getBalanceAmount(activity4);
                                            V10PayActivity activity5 = V10PayActivity.this;
                                            V10PayActivity.setDeductedAmount(activity4,
                                                    activity4.add(appliedBalance,
                                                    activity5.add(V10PayActivity.getCreditAmount(activity5),
                                                    V10PayActivity.getHongbaoAmount(V10PayActivity.this))));
                                            // Only balance is trimmed, because it was added last.
                                            // Worked example: price 100, hongbao 30, credit 50,
                                            // balance 40 gives a sum of 120 and an excess of 20.
                                            // Balance amount becomes 40 - 20 = 20, and deducted
                                            // comes back to exactly 100.
                                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                                    > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                                V10PayActivity activity6 = V10PayActivity.this;
                                                // The excess is measured against the full sum; it is
                                                // then taken off the balance value, not off the
                                                // balance amount.
                                                Double excess = activity6.sub(V10PayActivity.getDeductedAmount(activity6),
                                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                                V10PayActivity activity7 = V10PayActivity.this;
                                                V10PayActivity.setBalanceAmount(activity7,
                                                        activity7.sub(V10PayActivity.getBalanceValue(activity7), excess));
                                                V10PayActivity activity8 = V10PayActivity.this;
                                                double trimmedBalance = V10PayActivity.getBalanceAmount(activity8);
                                                V10PayActivity activity9 = V10PayActivity.this;
                                                V10PayActivity.setDeductedAmount(activity8,
                                                        activity8.add(trimmedBalance,
                                                        activity9.add(V10PayActivity.getCreditAmount(activity9),
                                                        V10PayActivity.getHongbaoAmount(V10PayActivity.this))));
                                            }
                                        }
                                    } else if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                            > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        // Hongbao plus full credit already pass the price, so
                                        // balance is not looked at and credit is cut to fit.
                                        // Example: price 100, hongbao 70, credit 50 gives an
                                        // excess of 20 and a credit amount of 30.
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setCreditAmount(activity4, activity4.sub(V10PayActivity.getCreditValue(activity4), excess));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity5,
                                                activity5.add(V10PayActivity.getCreditAmount(activity5),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    }
                                } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    // Credit is off: balance fills the gap after hongbao and is
                                    // trimmed the same way if it overshoots.
                                    V10PayActivity activity1 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity1, V10PayActivity.getBalanceValue(activity1));
                                    V10PayActivity activity2 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity2,
                                            activity2.add(V10PayActivity.getBalanceAmount(activity2),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    // Example: price 100, hongbao 30, balance 90 gives a sum of
                                    // 120 and an excess of 20, so balance amount is 70.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity4, activity4.sub(V10PayActivity.getBalanceValue(activity4), excess));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity5,
                                                activity5.add(V10PayActivity.getBalanceAmount(activity5),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    }
                                }
                            }
                        } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                            // There is no hongbao, so credit is the first source and balance
                            // follows it.
                            V10PayActivity activity = V10PayActivity.this;
                            V10PayActivity.setCreditAmount(activity, V10PayActivity.getCreditValue(activity));
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getCreditAmount(activity1));
                            // When credit alone equals the price, neither branch runs and deducted
                            // stays at the full credit.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) < V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    V10PayActivity activity2 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity2, V10PayActivity.getBalanceValue(activity2));
                                    V10PayActivity activity3 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity3,
                                            activity3.add(V10PayActivity.getBalanceAmount(activity3),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                    // Example: price 100, credit 60, balance 70 gives a sum of 130
                                    // and an excess of 30, so balance amount is 40.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity5, activity5.sub(V10PayActivity.getBalanceValue(activity5), excess));
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity6,
                                                activity6.add(V10PayActivity.getBalanceAmount(activity6),
                                                V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                    }
                                }
                            } else if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                // Credit alone overshoots and is cut to the price. Example: price
                                // 40, credit 50 gives an excess of 10 and a credit amount of 40.
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setCreditAmount(activity3, activity3.sub(V10PayActivity.getCreditValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getCreditAmount(activity4));
                            }
                        } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                            // Only balance remains on, so it alone is capped at the price.
                            V10PayActivity activity = V10PayActivity.this;
                            V10PayActivity.setBalanceAmount(activity, V10PayActivity.getBalanceValue(activity));
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getBalanceAmount(activity1));
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setBalanceAmount(activity3, activity3.sub(V10PayActivity.getBalanceValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getBalanceAmount(activity4));
                            }
                        } else {
                            // No source is on after score is removed, so nothing is deducted.
                            V10PayActivity.setDeductedAmount(V10PayActivity.this, zero);
                        }
                    } else {
                        // Score is off, so this tap turns it on at its full value. The total is
                        // then rebuilt in the order hongbao, score, credit, balance.
                        V10PayActivity.setUseScore(V10PayActivity.this, true);
                        V10PayActivity activity = V10PayActivity.this;
                        // The score amount starts at the full score value, and the branches below
                        // trim it when it overshoots.
                        V10PayActivity.setScoreAmount(activity, V10PayActivity.getScoreValue(activity));
                        V10PayActivity.getScoreSwitch(V10PayActivity.this).setButtonDrawable(net.syrivik.mima96.R.drawable.switch1);
                        // In this listener, hongbao is counted first whenever its applied amount
                        // is positive.
                        if (V10PayActivity.getHongbaoAmount(V10PayActivity.this) > 0.0) {
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getHongbaoAmount(activity1));
                            // Hongbao by itself exceeds the price. Hongbao is set to its value
                            // less the excess, and score has nothing left to cover, so score is
                            // switched straight back off together with credit and balance.
                            // Example: price 50, hongbao value and amount both 60 gives an excess
                            // of 10, a hongbao amount of 50, and all three switches off.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setHongbaoAmount(activity3, activity3.sub(V10PayActivity.getHongbaoValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getHongbaoAmount(activity4));
                                // The flag, the amount and the drawable are reset together on
                                // every switch-off. The next tap reads the flag, so leaving any
                                // one of them behind would desynchronize the switch from the sums.
                                V10PayActivity.setUseScore(V10PayActivity.this, false);
                                V10PayActivity.setScoreAmount(V10PayActivity.this, zero);
                                V10PayActivity.getScoreSwitch(V10PayActivity.this)
                                        .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    V10PayActivity.setUseCredit(V10PayActivity.this, false);
                                    V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getCreditSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                                if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                            } else {
                                // Hongbao leaves room or fills the price exactly, so score is
                                // added next. On an exact fit the whole score is excess, and the
                                // trim below leaves the score amount at 0.
                                V10PayActivity activity2 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity2,
                                        activity2.add(V10PayActivity.getScoreAmount(activity2),
                                        V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                // Score overshoots. It is trimmed, and credit and balance are
                                // switched off because nothing is left for them to cover.
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity3 = V10PayActivity.this;
                                    Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    // Example: price 100, hongbao 30, score 90 gives a sum of 120
                                    // and an excess of 20, so score amount is 70.
                                    V10PayActivity.setScoreAmount(activity4, activity4.sub(V10PayActivity.getScoreValue(activity4), excess));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity5,
                                            activity5.add(V10PayActivity.getScoreAmount(activity5),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    // Credit is cleared only if it was on, so its image is left
                                    // alone otherwise. The same holds for balance below.
                                    if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                        V10PayActivity.setUseCredit(V10PayActivity.this, false);
                                        V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                                        V10PayActivity.getCreditSwitch(V10PayActivity.this)
                                                .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                    if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                        V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                        V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                        V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                                .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    // Hongbao plus score still fall short, so credit is added at
                                    // its full value.
                                    V10PayActivity activity3 = V10PayActivity.this;
                                    V10PayActivity.setCreditAmount(activity3, V10PayActivity.getCreditValue(activity3));
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity4,
                                            activity4.add(activity4.add(V10PayActivity.getScoreAmount(activity4),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                    // Balance is tried only while the first three leave a gap.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) < V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                            V10PayActivity activity5 = V10PayActivity.this;
                                            V10PayActivity.setBalanceAmount(activity5, V10PayActivity.getBalanceValue(activity5));
                                            V10PayActivity activity6 = V10PayActivity.this;
                                            V10PayActivity.setDeductedAmount(activity6,
                                                    activity6.add(activity6.add(activity6.add(V10PayActivity.getScoreAmount(activity6),
                                                    V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                                    V10PayActivity.getCreditAmount(V10PayActivity.this)),
                                                    V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                            // Example: price 100, hongbao 20, score 30, credit 25,
                                            // balance 40 gives a sum of 115 and an excess of 15,
                                            // so balance amount is 25.
                                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                                    > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                                V10PayActivity activity7 = V10PayActivity.this;
                                                Double excess = activity7.sub(V10PayActivity.getDeductedAmount(activity7),
                                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                                V10PayActivity activity8 = V10PayActivity.this;
                                                V10PayActivity.setBalanceAmount(activity8,
                                                        activity8.sub(V10PayActivity.getBalanceValue(activity8), excess));
                                                V10PayActivity activity9 = V10PayActivity.this;
                                                double appliedBalance = V10PayActivity.getBalanceAmount(activity9);
                                                V10PayActivity activity10 = V10PayActivity.this;
                                                V10PayActivity.setDeductedAmount(activity9,
                                                        activity9.add(appliedBalance,
                                                        activity10.add(activity10.add(V10PayActivity.getScoreAmount(activity10),
                                                        V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                                        V10PayActivity.getCreditAmount(V10PayActivity.this))));
                                            }
                                        }
                                    } else {
                                        // Credit reaches or passes the price and is cut by the
                                        // excess. On an exact fit the excess is 0 and credit keeps
                                        // its full value.
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        Double excess = activity5.sub(V10PayActivity.getDeductedAmount(activity5),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        V10PayActivity.setCreditAmount(activity6, activity6.sub(V10PayActivity.getCreditValue(activity6), excess));
                                        V10PayActivity activity7 = V10PayActivity.this;
                                        double appliedCredit = V10PayActivity.getCreditAmount(activity7);
                                        V10PayActivity activity8 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity7,
                                                activity7.add(appliedCredit,
                                                activity8.add(V10PayActivity.getScoreAmount(activity8),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this))));
                                    }
                                } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    // Credit is off: balance follows hongbao and score directly.
                                    V10PayActivity activity3 = V10PayActivity.this;
                                    // Example: price 100, hongbao 20, score 30 and balance 70 give
                                    // 120 and an excess of 20, so the balance amount is 50.
                                    V10PayActivity.setBalanceAmount(activity3, V10PayActivity.getBalanceValue(activity3));
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity4,
                                            activity4.add(activity4.add(V10PayActivity.getScoreAmount(activity4),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                            V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        Double excess = activity5.sub(V10PayActivity.getDeductedAmount(activity5),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity6, activity6.sub(V10PayActivity.getBalanceValue(activity6), excess));
                                        V10PayActivity activity7 = V10PayActivity.this;
                                        double appliedBalance = V10PayActivity.getBalanceAmount(activity7);
                                        V10PayActivity activity8 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity7,
                                                activity7.add(appliedBalance,
                                                activity8.add(V10PayActivity.getScoreAmount(activity8),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this))));
                                    }
                                }
                            }
                        } else {
                            // There is no hongbao, so score is the first source.
                            V10PayActivity activity1 = V10PayActivity.this;
                            // deductedAmount starts at the full score, since scoreAmount was just
                            // set to the score value.
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getScoreAmount(activity1));
                            // Score alone overshoots. It is cut to the price, and credit and
                            // balance are switched off.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                // Example: price 40 and score 55 give an excess of 15, so the
                                // score amount is 40.
                                V10PayActivity.setScoreAmount(activity3, activity3.sub(V10PayActivity.getScoreValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getScoreAmount(activity4));
                                if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    V10PayActivity.setUseCredit(V10PayActivity.this, false);
                                    V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getCreditSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                                if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                            } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                // Credit follows score. Balance is tried only if score plus credit
                                // still leave a gap.
                                V10PayActivity activity2 = V10PayActivity.this;
                                V10PayActivity.setCreditAmount(activity2, V10PayActivity.getCreditValue(activity2));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getScoreAmount(activity3),
                                        V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) < V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity4, V10PayActivity.getBalanceValue(activity4));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity5,
                                                activity5.add(activity5.add(V10PayActivity.getScoreAmount(activity5),
                                                V10PayActivity.getCreditAmount(V10PayActivity.this)),
                                                V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                        if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                                > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                            // Example: price 100, score 40, credit 30, balance 50
                                            // gives a sum of 120 and an excess of 20, so balance
                                            // amount is 30.
                                            V10PayActivity activity6 = V10PayActivity.this;
                                            Double excess = activity6.sub(V10PayActivity.getDeductedAmount(activity6),
                                                    V10PayActivity.getTotalPrice(V10PayActivity.this));
                                            V10PayActivity activity7 = V10PayActivity.this;
                                            V10PayActivity.setBalanceAmount(activity7, activity7.sub(V10PayActivity.getBalanceValue(activity7), excess));
                                            V10PayActivity activity8 = V10PayActivity.this;
                                            double appliedBalance = V10PayActivity.getBalanceAmount(activity8);
                                            V10PayActivity activity9 = V10PayActivity.this;
                                            V10PayActivity.setDeductedAmount(activity8,
                                                    activity8.add(appliedBalance,
                                                    activity9.add(V10PayActivity.getScoreAmount(activity9),
                                                    V10PayActivity.getCreditAmount(V10PayActivity.this))));
                                        }
                                    }
                                } else {
                                    // Score plus credit reach or pass the price, so credit absorbs
                                    // the excess.
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    // Example: price 100, score 60 and credit 70 give an excess of
                                    // 30, so the credit amount is 40.
                                    V10PayActivity.setCreditAmount(activity5, activity5.sub(V10PayActivity.getCreditValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getCreditAmount(activity6),
                                            V10PayActivity.getScoreAmount(V10PayActivity.this)));
                                }
                            } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                // Credit is off: balance follows score and is trimmed if the sum
                                // overshoots.
                                V10PayActivity activity2 = V10PayActivity.this;
                                V10PayActivity.setBalanceAmount(activity2, V10PayActivity.getBalanceValue(activity2));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getScoreAmount(activity3),
                                        V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                // Example: price 100, score 70 and balance 50 give an excess of
                                // 20, so the balance amount is 30.
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity5, activity5.sub(V10PayActivity.getBalanceValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getBalanceAmount(activity6),
                                            V10PayActivity.getScoreAmount(V10PayActivity.this)));
                                }
                            }
                        }
                    }
                }
                // This runs on every tap, including taps ignored because no score is available, so
                // the shown figures follow the fields as they stand.
                V10PayActivity.callRefreshPriceViews(V10PayActivity.this);
            }
        });
        // Credit switch (learn_switch_btn). It follows the score switch's scheme with credit
        // toggled: hongbao is still counted first and balance last, with score before credit.
        balanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // This uses the same scheme as the score switch, with credit toggled. The rebuild
                // order stays hongbao, score, credit, balance.
                double creditValue = V10PayActivity.getCreditValue(V10PayActivity.this);
                Double zero = 0.0;
                if (creditValue > 0.0) {
                    // Credit is on, so this tap turns it off. The total is rebuilt from hongbao,
                    // score and balance.
                    if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                        V10PayActivity.setUseCredit(V10PayActivity.this, false);
                        // Credit's applied amount drops to 0 before the rebuild, so it cannot be
                        // counted below.
                        V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                        V10PayActivity.getCreditSwitch(V10PayActivity.this).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                        if (V10PayActivity.getHongbaoAmount(V10PayActivity.this) > 0.0) {
                            V10PayActivity activity = V10PayActivity.this;
                            // The rebuild starts from the hongbao amount. For example, hongbao 30
                            // on a price of 100 leaves 70 for score and balance.
                            V10PayActivity.setDeductedAmount(activity, V10PayActivity.getHongbaoAmount(activity));
                            // Score and balance are only added while hongbao leaves a gap.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) < V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                                    V10PayActivity activity1 = V10PayActivity.this;
                                    V10PayActivity.setScoreAmount(activity1, V10PayActivity.getScoreValue(activity1));
                                    V10PayActivity activity2 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity2,
                                            activity2.add(V10PayActivity.getScoreAmount(activity2),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    // Score overshoots after hongbao. It is trimmed, and balance
                                    // is switched off since nothing is left to pay.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        // Example: price 100, hongbao 40, score 80 gives a sum of
                                        // 120 and an excess of 20, so score amount is 60.
                                        V10PayActivity.setScoreAmount(activity4, activity4.sub(V10PayActivity.getScoreValue(activity4), excess));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity5,
                                                activity5.add(V10PayActivity.getScoreAmount(activity5),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                        if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                            V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                            V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                            V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                                    .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                    } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                        // Score still leaves a gap, so balance is added and
                                        // trimmed if needed.
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity3, V10PayActivity.getBalanceValue(activity3));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity4,
                                                activity4.add(activity4.add(V10PayActivity.getScoreAmount(activity4),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                                V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                        // Example: price 100, hongbao 30, score 40, balance 50
                                        // gives a sum of 120 and an excess of 20, so balance
                                        // amount is 30.
                                        if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                                > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                            V10PayActivity activity5 = V10PayActivity.this;
                                            Double excess = activity5.sub(V10PayActivity.getDeductedAmount(activity5),
                                                    V10PayActivity.getTotalPrice(V10PayActivity.this));
                                            V10PayActivity activity6 = V10PayActivity.this;
                                            V10PayActivity.setBalanceAmount(activity6, activity6.sub(V10PayActivity.getBalanceValue(activity6), excess));
                                            V10PayActivity activity7 = V10PayActivity.this;
                                            double appliedBalance = V10PayActivity.getBalanceAmount(activity7);
                                            V10PayActivity activity8 = V10PayActivity.this;
                                            V10PayActivity.setDeductedAmount(activity7,
                                                    activity7.add(appliedBalance,
                                                    activity8.add(V10PayActivity.getScoreAmount(activity8),
                                                    V10PayActivity.getHongbaoAmount(V10PayActivity.this))));
                                        }
                                    }
                                } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    // Score is off: balance follows hongbao directly.
                                    V10PayActivity activity1 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity1, V10PayActivity.getBalanceValue(activity1));
                                    V10PayActivity activity2 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity2,
                                            activity2.add(V10PayActivity.getHongbaoAmount(activity2),
                                            V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                    // Example: price 100, hongbao 30 and balance 90 give an excess
                                    // of 20, so the balance amount is 70.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity4, activity4.sub(V10PayActivity.getBalanceValue(activity4), excess));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity5,
                                                activity5.add(V10PayActivity.getBalanceAmount(activity5),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    }
                                }
                            } else {
                                // Hongbao alone reaches the price, so score and balance are
                                // switched off and zeroed. deductedAmount stays equal to the
                                // hongbao amount.
                                if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                                    V10PayActivity.setUseScore(V10PayActivity.this, false);
                                    V10PayActivity.setScoreAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getScoreSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                                if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                            }
                        } else if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                            // There is no hongbao, so score leads, then balance.
                            V10PayActivity activity = V10PayActivity.this;
                            V10PayActivity.setScoreAmount(activity, V10PayActivity.getScoreValue(activity));
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getScoreAmount(activity1));
                            // Score alone overshoots. It is cut to the price and balance is
                            // switched off.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                // Example: price 40 and score 55 give an excess of 15, so the
                                // score amount is 40 and balance is switched off.
                                V10PayActivity.setScoreAmount(activity3, activity3.sub(V10PayActivity.getScoreValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getScoreAmount(activity4));
                                if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                            } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                // Example: price 100, score 60, balance 70 gives an excess of 30,
                                // so balance amount is 40.
                                V10PayActivity activity2 = V10PayActivity.this;
                                V10PayActivity.setBalanceAmount(activity2, V10PayActivity.getBalanceValue(activity2));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getScoreAmount(activity3),
                                        V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity5, activity5.sub(V10PayActivity.getBalanceValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getBalanceAmount(activity6),
                                            V10PayActivity.getScoreAmount(V10PayActivity.this)));
                                }
                            }
                        } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                            // Only balance remains on, so it is capped at the price.
                            V10PayActivity activity = V10PayActivity.this;
                            V10PayActivity.setBalanceAmount(activity, V10PayActivity.getBalanceValue(activity));
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getBalanceAmount(activity1));
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                // Example: price 50 and balance 80 give an excess of 30, so the
                                // balance amount is 50.
                                V10PayActivity.setBalanceAmount(activity3, activity3.sub(V10PayActivity.getBalanceValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getBalanceAmount(activity4));
                            }
                        } else {
                            // Nothing else is on, so no deduction remains.
                            V10PayActivity.setDeductedAmount(V10PayActivity.this, zero);
                        }
                    } else {
                        // Credit is off, so this tap turns it on at its full value and then
                        // rebuilds the total as hongbao, score, credit, balance.
                        V10PayActivity.setUseCredit(V10PayActivity.this, true);
                        V10PayActivity activity = V10PayActivity.this;
                        // The credit amount starts at the full fund value, and later branches
                        // reduce it when it overshoots.
                        V10PayActivity.setCreditAmount(activity, V10PayActivity.getCreditValue(activity));
                        V10PayActivity.getCreditSwitch(V10PayActivity.this).setButtonDrawable(net.syrivik.mima96.R.drawable.switch1);
                        // With a positive hongbao amount, hongbao is counted first.
                        if (V10PayActivity.getHongbaoAmount(V10PayActivity.this) > 0.0) {
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getHongbaoAmount(activity1));
                            // Score, credit and balance are layered on only while hongbao leaves a
                            // gap. Otherwise the branch further down switches score and balance
                            // off.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) < V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                                    V10PayActivity activity2 = V10PayActivity.this;
                                    V10PayActivity.setScoreAmount(activity2, V10PayActivity.getScoreValue(activity2));
                                    V10PayActivity activity3 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity3,
                                            activity3.add(V10PayActivity.getScoreAmount(activity3),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    // Hongbao plus score already pass the price, so score is
                                    // trimmed and balance is switched off.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setScoreAmount(activity5, activity5.sub(V10PayActivity.getScoreValue(activity5), excess));
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity6,
                                                activity6.add(V10PayActivity.getScoreAmount(activity6),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                        if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                            V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                            V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                            V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                                    .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                    } else {
                                        // Hongbao plus score leave a gap or fit exactly, so credit
                                        // joins the sum.
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity4,
                                                activity4.add(activity4.add(V10PayActivity.getScoreAmount(activity4),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                                V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                        // Credit overshoots and absorbs the excess, and balance is
                                        // switched off. Example: price 100, hongbao 30, score 40,
                                        // credit 50 gives a sum of 120 and an excess of 20, so
                                        // credit amount is 30.
                                        if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                                > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                            V10PayActivity activity5 = V10PayActivity.this;
                                            Double excess = activity5.sub(V10PayActivity.getDeductedAmount(activity5),
                                                    V10PayActivity.getTotalPrice(V10PayActivity.this));
                                            V10PayActivity activity6 = V10PayActivity.this;
                                            V10PayActivity.setCreditAmount(activity6, activity6.sub(V10PayActivity.getCreditValue(activity6), excess));
                                            V10PayActivity activity7 = V10PayActivity.this;
                                            double appliedCredit = V10PayActivity.getCreditAmount(activity7);
                                            V10PayActivity activity8 = V10PayActivity.this;
                                            V10PayActivity.setDeductedAmount(activity7,
                                                    activity7.add(appliedCredit,
                                                    activity8.add(V10PayActivity.getScoreAmount(activity8),
                                                    V10PayActivity.getHongbaoAmount(V10PayActivity.this))));
                                            if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                                V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                                V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                                V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                                        .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                            }
                                        } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                            // A gap is still left after credit, so balance is
                                            // added at its full value.
                                            V10PayActivity activity5 = V10PayActivity.this;
                                            V10PayActivity.setBalanceAmount(activity5, V10PayActivity.getBalanceValue(activity5));
                                            V10PayActivity activity6 = V10PayActivity.this;
                                            V10PayActivity.setDeductedAmount(activity6,
                                                    activity6.add(activity6.add(activity6.add(V10PayActivity.getScoreAmount(activity6),
                                                    V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                                    V10PayActivity.getCreditAmount(V10PayActivity.this)),
                                                    V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                            // Example: price 100, hongbao 10, score 20, credit 30,
                                            // balance 60 gives a sum of 120 and an excess of 20,
                                            // so balance amount is 40.
                                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                                    > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                                V10PayActivity activity7 = V10PayActivity.this;
                                                Double excess = activity7.sub(V10PayActivity.getDeductedAmount(activity7),
                                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                                V10PayActivity activity8 = V10PayActivity.this;
                                                V10PayActivity.setBalanceAmount(activity8,
                                                        activity8.sub(V10PayActivity.getBalanceValue(activity8), excess));
                                                V10PayActivity activity9 = V10PayActivity.this;
                                                double appliedBalance = V10PayActivity.getBalanceAmount(activity9);
                                                V10PayActivity activity10 = V10PayActivity.this;
                                                V10PayActivity.setDeductedAmount(activity9,
                                                        activity9.add(appliedBalance,
                                                        activity10.add(activity10.add(V10PayActivity.getScoreAmount(activity10),
                                                        V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                                        V10PayActivity.getCreditAmount(V10PayActivity.this))));
                                            }
                                        }
                                    }
                                } else {
                                    // Score is off: credit follows hongbao directly.
                                    V10PayActivity activity2 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity2,
                                            activity2.add(V10PayActivity.getHongbaoAmount(activity2),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                    // Example: price 100, hongbao 40, credit 80 gives an excess of
                                    // 20, so credit amount is 60. Balance is then switched off.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setCreditAmount(activity4, activity4.sub(V10PayActivity.getCreditValue(activity4), excess));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity5,
                                                activity5.add(V10PayActivity.getCreditAmount(activity5),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                        if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                            V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                            V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                            V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                                    .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                    } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                        // Hongbao plus credit leave a gap or fit exactly, so
                                        // balance is added and trimmed when the three overshoot.
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity3, V10PayActivity.getBalanceValue(activity3));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity4,
                                                activity4.add(activity4.add(V10PayActivity.getHongbaoAmount(activity4),
                                                V10PayActivity.getCreditAmount(V10PayActivity.this)),
                                                V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                        // Example: price 100, hongbao 20, credit 30 and balance 70
                                        // give 120 and an excess of 20, so the balance amount is
                                        // 50.
                                        if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                                > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                            V10PayActivity activity5 = V10PayActivity.this;
                                            Double excess = activity5.sub(V10PayActivity.getDeductedAmount(activity5),
                                                    V10PayActivity.getTotalPrice(V10PayActivity.this));
                                            V10PayActivity activity6 = V10PayActivity.this;
                                            V10PayActivity.setBalanceAmount(activity6, activity6.sub(V10PayActivity.getBalanceValue(activity6), excess));
                                            V10PayActivity activity7 = V10PayActivity.this;
                                            double appliedBalance = V10PayActivity.getBalanceAmount(activity7);
                                            V10PayActivity activity8 = V10PayActivity.this;
                                            V10PayActivity.setDeductedAmount(activity7,
                                                    activity7.add(appliedBalance,
                                                    activity8.add(V10PayActivity.getHongbaoAmount(activity8),
                                                    V10PayActivity.getCreditAmount(V10PayActivity.this))));
                                        }
                                    }
                                }
                            } else {
                                // Hongbao alone reaches the price, so score and balance are
                                // switched off.
                                if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                                    V10PayActivity.setUseScore(V10PayActivity.this, false);
                                    V10PayActivity.setScoreAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getScoreSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                                if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                            }
                        } else if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                            // There is no hongbao, so score comes first, then credit, then
                            // balance.
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setScoreAmount(activity1, V10PayActivity.getScoreValue(activity1));
                            V10PayActivity activity2 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity2, V10PayActivity.getScoreAmount(activity2));
                            // Score alone overshoots. It is cut to the price and balance is
                            // switched off.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity3 = V10PayActivity.this;
                                Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setScoreAmount(activity4, activity4.sub(V10PayActivity.getScoreValue(activity4), excess));
                                V10PayActivity activity5 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity5, V10PayActivity.getScoreAmount(activity5));
                                if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                            } else {
                                // Score leaves a gap or fits exactly, so credit is added on top.
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getScoreAmount(activity3),
                                        V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                // Example: price 100, score 70, credit 50 gives an excess of 20,
                                // so credit amount is 30. Balance is switched off.
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setCreditAmount(activity5, activity5.sub(V10PayActivity.getCreditValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getCreditAmount(activity6),
                                            V10PayActivity.getScoreAmount(V10PayActivity.this)));
                                    if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                        V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                        V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                        V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                                .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    // Score plus credit leave a gap or fit exactly, so balance is
                                    // added and trimmed if it overshoots.
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity4, V10PayActivity.getBalanceValue(activity4));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity5,
                                            activity5.add(activity5.add(V10PayActivity.getScoreAmount(activity5),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)),
                                            V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                    // Example: price 100, score 30, credit 40 and balance 50 give
                                    // 120 and an excess of 20, so the balance amount is 30.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        Double excess = activity6.sub(V10PayActivity.getDeductedAmount(activity6),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity7 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity7, activity7.sub(V10PayActivity.getBalanceValue(activity7), excess));
                                        V10PayActivity activity8 = V10PayActivity.this;
                                        double appliedBalance = V10PayActivity.getBalanceAmount(activity8);
                                        V10PayActivity activity9 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity8,
                                                activity8.add(appliedBalance,
                                                activity9.add(V10PayActivity.getScoreAmount(activity9),
                                                V10PayActivity.getCreditAmount(V10PayActivity.this))));
                                    }
                                }
                            }
                        } else {
                            // Only credit and possibly balance remain. Credit goes first.
                            V10PayActivity activity1 = V10PayActivity.this;
                            // deductedAmount starts at the full credit, which was set from the
                            // fund value above.
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getCreditAmount(activity1));
                            // Credit alone overshoots. It is cut to the price and balance is
                            // switched off.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                // Example: price 40 and credit 60 give an excess of 20, so the
                                // credit amount is 40 and balance is turned off.
                                V10PayActivity.setCreditAmount(activity3, activity3.sub(V10PayActivity.getCreditValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getCreditAmount(activity4));
                                if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                            } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                // Credit leaves a gap or fits exactly, so balance follows and
                                // absorbs any excess.
                                V10PayActivity activity2 = V10PayActivity.this;
                                V10PayActivity.setBalanceAmount(activity2, V10PayActivity.getBalanceValue(activity2));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getCreditAmount(activity3),
                                        V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                // Example: price 100, credit 60 and balance 55 give an excess of
                                // 15, so the balance amount is 40.
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity5, activity5.sub(V10PayActivity.getBalanceValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getBalanceAmount(activity6),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                }
                            }
                        }
                    }
                }
                // This runs on every tap, including taps ignored because no credit is available.
                V10PayActivity.callRefreshPriceViews(V10PayActivity.this);
            }
        });
        // Balance switch (balance_switch_btn). Turning it off rebuilds the total from hongbao,
        // score and credit. Turning it on is checked against the current deductedAmount, and the
        // switch may revert in the same tap.
        balanceSwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // This uses the same scheme with balance toggled. Unlike the score and credit
                // switches, turning balance on is refused when nothing is left to pay.
                double balanceValue = V10PayActivity.getBalanceValue(V10PayActivity.this);
                Double zero = 0.0;
                // With no balance available, neither the switch-on path nor the refusal toast
                // runs. Only the refresh at the end runs.
                if (balanceValue > 0.0) {
                    // Balance is on, so this tap turns it off. The total is rebuilt from hongbao,
                    // score and credit.
                    if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                        V10PayActivity.setUseBalance(V10PayActivity.this, false);
                        V10PayActivity.getBalanceSwitch(V10PayActivity.this).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                        V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                        if (V10PayActivity.getHongbaoAmount(V10PayActivity.this) > 0.0) {
                            V10PayActivity activity = V10PayActivity.this;
                            // The rebuild starts from hongbao. For example, hongbao 25 on a price
                            // of 100 leaves 75 for score and credit.
                            V10PayActivity.setDeductedAmount(activity, V10PayActivity.getHongbaoAmount(activity));
                            // Score and credit are only added while hongbao leaves a gap.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) < V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                                    V10PayActivity activity1 = V10PayActivity.this;
                                    V10PayActivity.setScoreAmount(activity1, V10PayActivity.getScoreValue(activity1));
                                    V10PayActivity activity2 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity2,
                                            activity2.add(V10PayActivity.getScoreAmount(activity2),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    // Score overshoots after hongbao. It is trimmed and credit is
                                    // switched off.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        // Example: price 100, hongbao 30 and score 80 give 110 and
                                        // an excess of 10, so the score amount is 70 and credit
                                        // goes off.
                                        V10PayActivity.setScoreAmount(activity4, activity4.sub(V10PayActivity.getScoreValue(activity4), excess));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity5,
                                                activity5.add(V10PayActivity.getScoreAmount(activity5),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                        if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                            V10PayActivity.setUseCredit(V10PayActivity.this, false);
                                            V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                                            V10PayActivity.getCreditSwitch(V10PayActivity.this)
                                                    .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                    } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                        // Score still leaves a gap, so credit is added and trimmed
                                        // if it overshoots.
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        V10PayActivity.setCreditAmount(activity3, V10PayActivity.getCreditValue(activity3));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity4,
                                                activity4.add(activity4.add(V10PayActivity.getScoreAmount(activity4),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                                V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                        // Example: price 100, hongbao 20, score 30, credit 70
                                        // gives a sum of 120 and an excess of 20, so credit amount
                                        // is 50.
                                        if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                                > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                            V10PayActivity activity5 = V10PayActivity.this;
                                            Double excess = activity5.sub(V10PayActivity.getDeductedAmount(activity5),
                                                    V10PayActivity.getTotalPrice(V10PayActivity.this));
                                            V10PayActivity activity6 = V10PayActivity.this;
                                            V10PayActivity.setCreditAmount(activity6, activity6.sub(V10PayActivity.getCreditValue(activity6), excess));
                                            V10PayActivity activity7 = V10PayActivity.this;
                                            double appliedCredit = V10PayActivity.getCreditAmount(activity7);
                                            V10PayActivity activity8 = V10PayActivity.this;
                                            V10PayActivity.setDeductedAmount(activity7,
                                                    activity7.add(appliedCredit,
                                                    activity8.add(V10PayActivity.getScoreAmount(activity8),
                                                    V10PayActivity.getHongbaoAmount(V10PayActivity.this))));
                                        }
                                    }
                                } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    // Score is off: credit follows hongbao directly.
                                    V10PayActivity activity1 = V10PayActivity.this;
                                    V10PayActivity.setCreditAmount(activity1, V10PayActivity.getCreditValue(activity1));
                                    V10PayActivity activity2 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity2,
                                            activity2.add(V10PayActivity.getHongbaoAmount(activity2),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                    // Example: price 100, hongbao 40 and credit 70 give 110 and an
                                    // excess of 10, so the credit amount is 60.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setCreditAmount(activity4, activity4.sub(V10PayActivity.getCreditValue(activity4), excess));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity5,
                                                activity5.add(V10PayActivity.getCreditAmount(activity5),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    }
                                }
                            } else {
                                // Hongbao alone reaches the price, so score and credit are
                                // switched off.
                                if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                                    V10PayActivity.setUseScore(V10PayActivity.this, false);
                                    V10PayActivity.setScoreAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getScoreSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                                if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    V10PayActivity.setUseCredit(V10PayActivity.this, false);
                                    V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getCreditSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                            }
                        } else if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                            // There is no hongbao, so score leads and credit follows.
                            V10PayActivity activity = V10PayActivity.this;
                            V10PayActivity.setScoreAmount(activity, V10PayActivity.getScoreValue(activity));
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getScoreAmount(activity1));
                            // Score alone overshoots. It is cut to the price and credit is
                            // switched off.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                // Example: price 50 and score 65 give an excess of 15, so the
                                // score amount is 50 and credit goes off.
                                V10PayActivity.setScoreAmount(activity3, activity3.sub(V10PayActivity.getScoreValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getScoreAmount(activity4));
                                if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    V10PayActivity.setUseCredit(V10PayActivity.this, false);
                                    V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getCreditSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                            } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                // Example: price 100, score 40, credit 90 gives an excess of 30,
                                // so credit amount is 60.
                                V10PayActivity activity2 = V10PayActivity.this;
                                V10PayActivity.setCreditAmount(activity2, V10PayActivity.getCreditValue(activity2));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getScoreAmount(activity3),
                                        V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setCreditAmount(activity5, activity5.sub(V10PayActivity.getCreditValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getCreditAmount(activity6),
                                            V10PayActivity.getScoreAmount(V10PayActivity.this)));
                                }
                            }
                        } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                            // Only credit remains on, so it is capped at the price.
                            V10PayActivity activity = V10PayActivity.this;
                            V10PayActivity.setCreditAmount(activity, V10PayActivity.getCreditValue(activity));
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getCreditAmount(activity1));
                            // Example: price 30 and credit 45 give an excess of 15, so the credit
                            // amount is 30.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setCreditAmount(activity3, activity3.sub(V10PayActivity.getCreditValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getCreditAmount(activity4));
                            }
                        } else {
                            // Nothing else is on, so no deduction remains.
                            V10PayActivity.setDeductedAmount(V10PayActivity.this, zero);
                        }
                    } else if (V10PayActivity.getDeductedAmount(V10PayActivity.this) < V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                        // Balance can be switched on only while the last computed deductedAmount
                        // is below the price. Otherwise the toast at the end of this listener is
                        // shown and the flag stays off.
                        V10PayActivity.setUseBalance(V10PayActivity.this, true);
                        V10PayActivity activity = V10PayActivity.this;
                        // The balance amount starts at the full balance value. Each branch below
                        // either trims it or sets it back to 0.
                        V10PayActivity.setBalanceAmount(activity, V10PayActivity.getBalanceValue(activity));
                        V10PayActivity.getBalanceSwitch(V10PayActivity.this).setButtonDrawable(net.syrivik.mima96.R.drawable.switch1);
                        // Hongbao is counted first when its applied amount is positive.
                        if (V10PayActivity.getHongbaoAmount(V10PayActivity.this) > 0.0) {
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getHongbaoAmount(activity1));
                            // Hongbao alone exceeds the price, so every other source is switched
                            // off, including the balance just turned on. deductedAmount stays at
                            // the hongbao amount.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                                    V10PayActivity.setUseScore(V10PayActivity.this, false);
                                    V10PayActivity.setScoreAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getScoreSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                                if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    V10PayActivity.setUseCredit(V10PayActivity.this, false);
                                    V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getCreditSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                                // The switch reverts to off in the same tap that turned it on.
                                V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                        .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                            } else if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                                // Score comes after hongbao, then credit, then balance, the same
                                // order the other switches use.
                                V10PayActivity activity2 = V10PayActivity.this;
                                V10PayActivity.setScoreAmount(activity2, V10PayActivity.getScoreValue(activity2));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getScoreAmount(activity3),
                                        V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                // Hongbao plus score pass the price. Score is trimmed, and credit
                                // and the new balance are switched off.
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    // Example: price 100, hongbao 40 and score 70 give 110 and an
                                    // excess of 10, so the score amount is 60. Credit and balance
                                    // then go off.
                                    V10PayActivity.setScoreAmount(activity5, activity5.sub(V10PayActivity.getScoreValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getScoreAmount(activity6),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                        V10PayActivity.setUseCredit(V10PayActivity.this, false);
                                        V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                                        V10PayActivity.getCreditSwitch(V10PayActivity.this)
                                                .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                    // Balance is switched back off because score already covers
                                    // the rest of the price.
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    // Score leaves a gap or fits exactly, so credit joins at its
                                    // full value.
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    V10PayActivity.setCreditAmount(activity4, V10PayActivity.getCreditValue(activity4));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity5,
                                            activity5.add(activity5.add(V10PayActivity.getScoreAmount(activity5),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                    // Credit overshoots. It absorbs the excess, and balance
                                    // reverts to off.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        Double excess = activity6.sub(V10PayActivity.getDeductedAmount(activity6),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity7 = V10PayActivity.this;
                                        // Example: price 100, hongbao 30, score 20, credit 70
                                        // gives a sum of 120 and an excess of 20, so credit amount
                                        // is 50.
                                        V10PayActivity.setCreditAmount(activity7, activity7.sub(V10PayActivity.getCreditValue(activity7), excess));
                                        V10PayActivity activity8 = V10PayActivity.this;
                                        double appliedCredit = V10PayActivity.getCreditAmount(activity8);
                                        V10PayActivity activity9 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity8,
                                                activity8.add(appliedCredit,
                                                activity9.add(V10PayActivity.getScoreAmount(activity9),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this))));
                                        V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                        V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                        V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                                .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    } else {
                                        // Credit leaves a gap or fits exactly, so all four sources
                                        // are summed and balance absorbs any excess.
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity6,
                                                activity6.add(activity6.add(activity6.add(V10PayActivity.getScoreAmount(activity6),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                                V10PayActivity.getCreditAmount(V10PayActivity.this)),
                                                V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                        // Example: price 100, hongbao 10, score 20, credit 30,
                                        // balance 55 gives a sum of 115 and an excess of 15, so
                                        // balance amount is 40.
                                        if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                                > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                            V10PayActivity activity7 = V10PayActivity.this;
                                            Double excess = activity7.sub(V10PayActivity.getDeductedAmount(activity7),
                                                    V10PayActivity.getTotalPrice(V10PayActivity.this));
                                            V10PayActivity activity8 = V10PayActivity.this;
                                            V10PayActivity.setBalanceAmount(activity8, activity8.sub(V10PayActivity.getBalanceValue(activity8), excess));
                                            V10PayActivity activity9 = V10PayActivity.this;
                                            double appliedBalance = V10PayActivity.getBalanceAmount(activity9);
                                            V10PayActivity activity10 = V10PayActivity.this;
                                            V10PayActivity.setDeductedAmount(activity9,
                                                    activity9.add(appliedBalance,
                                                    activity10.add(activity10.add(V10PayActivity.getScoreAmount(activity10),
                                                    V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                                    V10PayActivity.getCreditAmount(V10PayActivity.this))));
                                        }
                                    }
                                } else {
                                    // Credit is off: balance follows hongbao and score.
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity4,
                                            activity4.add(activity4.add(V10PayActivity.getScoreAmount(activity4),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                            V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                    // Example: price 100, hongbao 30, score 40, balance 50 gives
                                    // an excess of 20, so balance amount is 30.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        Double excess = activity5.sub(V10PayActivity.getDeductedAmount(activity5),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity6, activity6.sub(V10PayActivity.getBalanceValue(activity6), excess));
                                        V10PayActivity activity7 = V10PayActivity.this;
                                        double appliedBalance = V10PayActivity.getBalanceAmount(activity7);
                                        V10PayActivity activity8 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity7,
                                                activity7.add(appliedBalance,
                                                activity8.add(V10PayActivity.getScoreAmount(activity8),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this))));
                                    }
                                }
                            } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                // Score is off: credit follows hongbao, then balance.
                                V10PayActivity activity2 = V10PayActivity.this;
                                V10PayActivity.setCreditAmount(activity2, V10PayActivity.getCreditValue(activity2));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getHongbaoAmount(activity3),
                                        V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                // Hongbao plus credit pass the price. Credit absorbs the excess
                                // and balance reverts to off.
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    // Example: price 100, hongbao 50 and credit 60 give 110 and an
                                    // excess of 10, so the credit amount is 50 and balance reverts
                                    // to off.
                                    V10PayActivity.setCreditAmount(activity5, activity5.sub(V10PayActivity.getCreditValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getCreditAmount(activity6),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                } else {
                                    // Hongbao plus credit leave a gap or fit exactly, so balance
                                    // is added and trimmed when the sum overshoots.
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity4,
                                            activity4.add(activity4.add(V10PayActivity.getHongbaoAmount(activity4),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)),
                                            V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                    // Example: price 100, hongbao 20, credit 50 and balance 40
                                    // give 110 and an excess of 10, so the balance amount is 30.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        Double excess = activity5.sub(V10PayActivity.getDeductedAmount(activity5),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity6, activity6.sub(V10PayActivity.getBalanceValue(activity6), excess));
                                        V10PayActivity activity7 = V10PayActivity.this;
                                        double appliedBalance = V10PayActivity.getBalanceAmount(activity7);
                                        V10PayActivity activity8 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity7,
                                                activity7.add(appliedBalance,
                                                activity8.add(V10PayActivity.getHongbaoAmount(activity8),
                                                V10PayActivity.getCreditAmount(V10PayActivity.this))));
                                    }
                                }
                            } else {
                                // Only hongbao and balance are on. Balance absorbs any excess.
                                V10PayActivity activity2 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity2,
                                        activity2.add(V10PayActivity.getHongbaoAmount(activity2),
                                        V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                // Example: price 100, hongbao 30, balance 90 gives an excess of
                                // 20, so balance amount is 70.
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity3 = V10PayActivity.this;
                                    Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity4, activity4.sub(V10PayActivity.getBalanceValue(activity4), excess));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity5,
                                            activity5.add(V10PayActivity.getBalanceAmount(activity5),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                }
                            }
                        } else if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                            // There is no hongbao, so score leads, then credit, then balance.
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setScoreAmount(activity1, V10PayActivity.getScoreValue(activity1));
                            V10PayActivity activity2 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity2, V10PayActivity.getScoreAmount(activity2));
                            // Score alone overshoots. It is cut to the price, and credit and the
                            // new balance are switched off.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity3 = V10PayActivity.this;
                                Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity4 = V10PayActivity.this;
                                // Example: price 60 and score 80 give an excess of 20, so the
                                // score amount is 60.
                                V10PayActivity.setScoreAmount(activity4, activity4.sub(V10PayActivity.getScoreValue(activity4), excess));
                                V10PayActivity activity5 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity5, V10PayActivity.getScoreAmount(activity5));
                                if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    V10PayActivity.setUseCredit(V10PayActivity.this, false);
                                    V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getCreditSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                                // Balance reverts to off in the same tap that enabled it.
                                V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                        .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                            } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                // Score leaves a gap or fits exactly, so credit is added.
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setCreditAmount(activity3, V10PayActivity.getCreditValue(activity3));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4,
                                        activity4.add(V10PayActivity.getScoreAmount(activity4),
                                        V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                // Credit overshoots. It absorbs the excess and balance reverts to
                                // off.
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    Double excess = activity5.sub(V10PayActivity.getDeductedAmount(activity5),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    // Example: price 100, score 40 and credit 75 give 115 and an
                                    // excess of 15, so the credit amount is 60.
                                    V10PayActivity.setCreditAmount(activity6, activity6.sub(V10PayActivity.getCreditValue(activity6), excess));
                                    V10PayActivity activity7 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity7,
                                            activity7.add(V10PayActivity.getCreditAmount(activity7),
                                            V10PayActivity.getScoreAmount(V10PayActivity.this)));
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                } else {
                                    // Score plus credit leave a gap or fit exactly, so balance is
                                    // added and trimmed if it overshoots.
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity5,
                                            activity5.add(activity5.add(V10PayActivity.getScoreAmount(activity5),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)),
                                            V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                    // Example: price 100, score 30, credit 40 and balance 45 give
                                    // 115 and an excess of 15, so the balance amount is 30.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        Double excess = activity6.sub(V10PayActivity.getDeductedAmount(activity6),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity7 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity7, activity7.sub(V10PayActivity.getBalanceValue(activity7), excess));
                                        V10PayActivity activity8 = V10PayActivity.this;
                                        double appliedBalance = V10PayActivity.getBalanceAmount(activity8);
                                        V10PayActivity activity9 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity8,
                                                activity8.add(appliedBalance,
                                                activity9.add(V10PayActivity.getScoreAmount(activity9),
                                                V10PayActivity.getCreditAmount(V10PayActivity.this))));
                                    }
                                }
                            } else {
                                // Credit is off: balance follows score directly.
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getScoreAmount(activity3),
                                        V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                // Example: price 100, score 40 and balance 70 give an excess of
                                // 10, so the balance amount is 60.
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity5, activity5.sub(V10PayActivity.getBalanceValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getBalanceAmount(activity6),
                                            V10PayActivity.getScoreAmount(V10PayActivity.this)));
                                }
                            }
                        } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                            // Only credit precedes balance.
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setCreditAmount(activity1, V10PayActivity.getCreditValue(activity1));
                            V10PayActivity activity2 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity2, V10PayActivity.getCreditAmount(activity2));
                            // Credit alone overshoots. It is cut to the price and balance reverts
                            // to off.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity3 = V10PayActivity.this;
                                Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity4 = V10PayActivity.this;
                                // Example: price 50 and credit 70 give an excess of 20, so the
                                // credit amount is 50 and balance reverts to off.
                                V10PayActivity.setCreditAmount(activity4, activity4.sub(V10PayActivity.getCreditValue(activity4), excess));
                                V10PayActivity activity5 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity5, V10PayActivity.getCreditAmount(activity5));
                                V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                        .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                            } else {
                                // Credit leaves a gap or fits exactly, so balance absorbs any
                                // excess. Example: price 100, credit 60, balance 70 gives an
                                // excess of 30, so balance amount is 40.
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getCreditAmount(activity3),
                                        V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity5, activity5.sub(V10PayActivity.getBalanceValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getBalanceAmount(activity6),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                }
                            }
                        } else {
                            // Balance is the only source, so it is capped at the price. Example:
                            // price 50, balance 80 gives a balance amount of 50.
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getBalanceAmount(activity1));
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setBalanceAmount(activity3, activity3.sub(V10PayActivity.getBalanceValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getBalanceAmount(activity4));
                            }
                        }
                    } else {
                        // Reached when deductions already cover the price. Balance stays off and
                        // only this toast is shown.
                        ToastUtil.showCenterToast(V10PayActivity.getContext(V10PayActivity.this),
                                "\u5f53\u524d\u652f\u4ed8\u91d1\u989d\u5df2\u62b5\u6263\u5b8c\uff0c\u4e0d\u9700\u8981\u4f7f\u7528\u4f59\u989d\u62b5\u6263");
                    }
                }
                // This runs on every tap, including refused and ignored ones.
                V10PayActivity.callRefreshPriceViews(V10PayActivity.this);
            }
        });
        hongbaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hongbao list needs the network. Without it, the no_network toast is shown
                // and nothing opens.
                if (NetworkUtils.isNetworkAvailable(V10PayActivity.getContext(V10PayActivity.this))) {
                    Intent intent = new Intent(V10PayActivity.getContext(V10PayActivity.this), V9PayHongbaoListActivity.class);
                    // This sends the full total price, not the amount left after deductions.
                    intent.putExtra("amount", V10PayActivity.getTotalPrice(V10PayActivity.this));
                    // scope is the order type and orderId is the product's order id. product must
                    // be non-null by the time the row is tapped.
                    intent.putExtra("scope", V10PayActivity.this.product.getOrderType());
                    // id is selectedPayType: the current hongbao id, or -1 when none is chosen.
                    intent.putExtra("id", V10PayActivity.getProductId(V10PayActivity.this));
                    intent.putExtra("orderId", V10PayActivity.this.product.getOrderId());
                    // The selection comes back to this activity with request code 1.
                    V10PayActivity.this.startActivityForResult(intent, 1);
                    return;
                }
                ToastUtil.showCenterToast(V10PayActivity.getContext(V10PayActivity.this),
                        V10PayActivity.this.getString(net.syrivik.mima96.R.string.no_network));
            }
        });
        // Each channel listener stores its PayChannel value as the pay type and repaints the
        // channel icons so the chosen one shows icon_select_on. Adding a channel means resetting
        // its icon in the other listeners as well.
        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the PayChannel value is stored. The icons are display only, and payButton
                // reads the pay type when startPayment runs.
                V10PayActivity.setPayStep(V10PayActivity.this, PayChannel.ALIPAY.getCode());
                // The Alipay marker is the only one set to icon_select_on, and the other five
                // markers are reset to icon_select.
                V10PayActivity.getAliPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select_on));
                V10PayActivity.getWxPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getBankIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getEcPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getPayuniIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getStripeIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
            }
        });
        // Selecting WeChat stores PayChannel.WXPAY. payByType then checks the installed WeChat
        // support level before ordering.
        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V10PayActivity.setPayStep(V10PayActivity.this, PayChannel.WXPAY.getCode());
                V10PayActivity.getAliPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getWxPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select_on));
                V10PayActivity.getBankIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getEcPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getPayuniIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getStripeIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
            }
        });
        ecPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V10PayActivity.setPayStep(V10PayActivity.this, PayChannel.ECPAY.getCode());
                V10PayActivity.getAliPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getWxPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getBankIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getEcPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select_on));
                V10PayActivity.getPayuniIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getStripeIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
            }
        });
        // fundRow is the rl_uni_pay row, so this tap selects PayChannel.PAYUNI and marks
        // ivCheckAlipay (iv_uni).
        fundRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V10PayActivity.setPayStep(V10PayActivity.this, PayChannel.PAYUNI.getCode());
                V10PayActivity.getAliPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getWxPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getBankIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getEcPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getPayuniIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select_on));
                V10PayActivity.getStripeIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
            }
        });
        // layoutHongbaoRow is the rl_stripe_pay row. The tap selects PayChannel.STRIPE and marks
        // ivCheckBalance (iv_stripe).
        layoutHongbaoRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V10PayActivity.setPayStep(V10PayActivity.this, PayChannel.STRIPE.getCode());
                V10PayActivity.getAliPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getWxPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getBankIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getEcPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getPayuniIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getStripeIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select_on));
            }
        });
        // bankLayout is the rl_up_pay row, and its marker is alipayIcon (iv_up).
        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This selects the bank channel and marks the bank icon as the chosen one.
                V10PayActivity.setPayStep(V10PayActivity.this, PayChannel.BANK.getCode());
                V10PayActivity.getAliPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getWxPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getBankIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select_on));
                V10PayActivity.getEcPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getPayuniIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getStripeIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
            }
        });
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement state lives in the activity's agreed flag, not in the CheckBox's
                // checked state. The background drawable is swapped by hand to show it.
                if (V10PayActivity.isAgreed(V10PayActivity.this)) {
                    V10PayActivity.setAgreed(V10PayActivity.this, false);
                    V10PayActivity.getAgreeView(V10PayActivity.this)
                            .setBackgroundResource(net.syrivik.mima96.R.drawable.enroll_white);
                    return;
                }
                // Turning agreement on sets the selected background. The early return above keeps
                // the off and on paths apart.
                V10PayActivity.setAgreed(V10PayActivity.this, true);
                V10PayActivity.getAgreeView(V10PayActivity.this)
                        .setBackgroundResource(net.syrivik.mima96.R.drawable.enroll_white_select);
            }
        });
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement page opens without a network check. The title comes from the
                // pay_xieyi string.
                Intent intent = new Intent(V10PayActivity.getContext(V10PayActivity.this), V9TravelWebViewActivity.class);
                intent.putExtra("url", "https://wx.paydemo.example/bulletin/detail/240");
                intent.putExtra("title", V10PayActivity.this.getString(net.syrivik.mima96.R.string.pay_xieyi));
                V10PayActivity.this.startActivity(intent);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: network, agreement, not already paying. Only the first
                // failing one reports to the user.
                if (NetworkUtils.isNetworkAvailable(V10PayActivity.getContext(V10PayActivity.this))) {
                    if (V10PayActivity.isAgreed(V10PayActivity.this)) {
                        // The paying flag blocks a second submission while one is in progress. A
                        // tap in that state is dropped without a message.
                        if (!V10PayActivity.isPaying(V10PayActivity.this)) {
                            // The analytics event is recorded only for MMK_RECHARGE orders. Its
                            // name and keys are sent exactly as written, so changing them changes
                            // the recorded event.
                            boolean equals = V10PayActivity.this.product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue());
                            // zeroAmount is read only by the log line below.
                            boolean zeroAmount = true;
                            if (equals) {
                                Map map = new HashMap<>();
                                map.put("appVersion", "Android" + CrashApplication.version);
                                map.put("appPlat", "Android");
                                map.put("option", "recharge");
                                map.put("count", "1");
                                // The sum is the payment amount after deductions, turned into a
                                // string by concatenation. For example, 12.5 becomes "12.5".
                                map.put("sum", "" + V10PayActivity.getFavorablePrice(V10PayActivity.this));
                                Countly.sharedInstance().events().recordEvent("RECAHRGE_CONFIRM_PAY", map, 1);
                            }
                            // The flag is set before either pay path runs. In this listener it is
                            // cleared again only on the negative-amount path below.
                            V10PayActivity.setPaying(V10PayActivity.this, true);
                            // This logs "true" only when the payment amount is exactly 0.
                            Log.i("paymentAmount",
                                    new StringBuilder()
                                    .append(V10PayActivity.getFavorablePrice(V10PayActivity.this).doubleValue() != 0.0 ? false : zeroAmount)
                                    .append("").toString());
                            // The amount is compared exactly with 0.0. A fully deducted order goes
                            // to payWithoutCharge instead of a pay channel.
                            if (V10PayActivity.getFavorablePrice(V10PayActivity.this).doubleValue() == 0.0) {
                                V10PayActivity.payWithoutCharge(V10PayActivity.this);
                                return;
                            }
                            // Any positive remainder goes through startPayment with the selected
                            // pay type.
                            if (V10PayActivity.getFavorablePrice(V10PayActivity.this) > 0.0) {
                                V10PayActivity.startPayment(V10PayActivity.this);
                                return;
                            }
                            // A negative amount cannot be paid. The flag is released so a later
                            // tap can try again, and a toast is shown.
                            V10PayActivity.setPaying(V10PayActivity.this, false);
                            ToastUtil.showCenterToast(V10PayActivity.getContext(V10PayActivity.this),
                                    "\u8bf7\u786e\u8ba4\u652f\u4ed8\u91d1\u989d\u4e0d\u80fd\u5c0f\u4e8e0\u5143");
                        }
                        // Reached when a payment is already in progress.
                        return;
                    }
                    // Payment is refused until the agreement flag is set by agreeCheckBox.
                    ToastUtil.showCenterToast(V10PayActivity.getContext(V10PayActivity.this),
                            V10PayActivity.this.getString(net.syrivik.mima96.R.string.pay_xieyi_item));
                    return;
                }
                ToastUtil.showCenterToast(V10PayActivity.getContext(V10PayActivity.this),
                        V10PayActivity.this.getString(net.syrivik.mima96.R.string.no_network));
            }
        });
    }
    /**
     * Used by both createWXAPI and registerApp in onCreate.
     */
    private static final String WX_APPID = "YOUR_WECHAT_APP_ID";
    /**
     * Starts false, so the pay button refuses until the agreement checkbox has been tapped once.
     */
    public boolean agreed;

    /**
     * Shows a loading-error alert whose only button finishes the screen. The error and
     * parse-failure paths of ajaxLoadConfig and ajaxLoadList call it. The builder stays
     * cancelable, so a back press closes the alert without finishing.
     */
    public void errorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.loading_error));
        builder.setTitle(R.string.base_Error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        android.app.Dialog alertDialog = builder.create();
        // show() can throw once the window is no longer valid, for example while the activity is
        // finishing; the error dialog is then skipped.
        try {
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Both operands go through Double.toString so that BigDecimal works on the decimal text and
     * not the binary expansion of the double. div(10, 3, 2) gives 3.33 with half-up rounding. A
     * negative scale is rejected, and v2 of zero makes BigDecimal throw ArithmeticException.
     */
    public double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Example: div(2, 3, 2) gives 0.67, since the digit after the scale is 6 and rounds half
        // up.
        return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * The product has no fixed scale and is rounded only by the final doubleValue(); mul(0.1, 3)
     * gives 0.3 rather than 0.30000000000000004.
     */
    public double mul(double v1, double v2) {
        // refreshPriceViews uses this to scale the score value by 100. For example, 1.5 gives
        // 150.0.
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /**
     * What codes 0 to 3 all trigger the same recompute of the payable price from totalPrice,
     * discountAmount and balanceDeduction2. The saved amount shown adds the product discount to
     * the price reduction.
     */
    public void handleMsg(android.os.Message msg) {
        switch (msg.what) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Example: total 100, hongbao value 20 and score value 5 give 75. sub clamps each
                // step at 0, so values above the total give 0.
                favorablePrice = sub(sub(totalPrice, discountAmount), balanceDeduction2);
                // The saving shown is discount plus total minus favorablePrice. With a discount of
                // 10 and the numbers above, that is 10 + 25 = 35.0.
                balanceText3.setText(currencySymbol + String.valueOf(discount + sub(totalPrice, favorablePrice).doubleValue()));
                amountText.setText(currencySymbol + favorablePrice);
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.v10_pay);
        StatusBarHelper.setStatusBar(this, true);
        LocaleUtils.applySavedLanguage(this);
        // context must be set before the handler, wxApi and later requests use it.
        context = this;
        // handler holds this activity weakly and forwards to handleMsg.
        handler = new MessageHandler(this);
        // A static handle to the current screen for outside callers; cleared in onDestroy.
        instance = this;
        // wxApi is created and registered with WX_APPID before any listener can start a WeChat
        // payment.
        wxApi = WXAPIFactory.createWXAPI(context, WX_APPID, false);
        wxApi.registerApp(WX_APPID);
        // member must be set before setParams runs, because it reads member's id and username.
        member = app.getCurrentUser();
        // initView must run before initProduct, which writes into the views it looks up;
        // bindEvents comes last.
        initView();
        initProduct();
        bindEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a visible progress dialog from outliving its window.
        Dialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the in-progress flag on return to this screen so the pay button can be used
        // again.
        paying = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking follows the visible lifecycle of the screen.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        // Each view field used by bindEvents, refreshPriceViews and the request callbacks is
        // looked up here. An id missing from the layout leaves its field null, and the first use
        // of that field then throws.
        backButton = (ImageButton) findViewById(R.id.back_btn);
        amountText = (TextView) findViewById(R.id.price_text);
        aliPayLayout = (RelativeLayout) findViewById(R.id.rl_ali_pay);
        wxPayLayout = (RelativeLayout) findViewById(R.id.rl_wx_pay);
        ecPayLayout = (RelativeLayout) findViewById(R.id.rl_ec_pay);
        fundRow = (RelativeLayout) findViewById(R.id.rl_uni_pay);
        layoutHongbaoRow = (RelativeLayout) findViewById(R.id.rl_stripe_pay);
        bankLayout = (RelativeLayout) findViewById(R.id.rl_up_pay);
        payButton = (Button) findViewById(R.id.pay_btn);
        hongbaoSwitch = (ToggleButton) findViewById(R.id.score_switch_btn);
        balanceSwitch2 = (ToggleButton) findViewById(R.id.balance_switch_btn);
        balanceSwitch = (ToggleButton) findViewById(R.id.learn_switch_btn);
        learnAmountText = (TextView) findViewById(R.id.learn_amount);
        balanceAmountText = (TextView) findViewById(R.id.balance_amount);
        costPriceText = (TextView) findViewById(R.id.cost_price);
        balanceText3 = (TextView) findViewById(R.id.sale_price);
        discountText = (TextView) findViewById(R.id.tv_score);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        balanceText2 = (TextView) findViewById(R.id.tv_learn);
        agreeCheckBox = (CheckBox) findViewById(R.id.checkbox_agree);
        agreementText = (TextView) findViewById(R.id.read_deal);
        balanceAmountText2 = (TextView) findViewById(R.id.tv_hongbao_amount);
        aliIcon = (ImageView) findViewById(R.id.iv_ali);
        couponIcon = (ImageView) findViewById(R.id.iv_wx);
        alipayIcon = (ImageView) findViewById(R.id.iv_up);
        ecIcon = (ImageView) findViewById(R.id.iv_ec);
        ivCheckAlipay = (ImageView) findViewById(R.id.iv_uni);
        ivCheckBalance = (ImageView) findViewById(R.id.iv_stripe);
        balanceLayout2 = (RelativeLayout) findViewById(R.id.rl_score);
        hongbaoLayout = (RelativeLayout) findViewById(R.id.rl_hongbao);
        balanceLayout = (RelativeLayout) findViewById(R.id.rl_balance);
        layoutRecharge = (RelativeLayout) findViewById(R.id.rl_learn);
        layoutMember = (RelativeLayout) findViewById(R.id.loading_pay);
        // The loading view stays visible until the pay-order response or a failed request hides
        // it.
        layoutMember.setVisibility(View.VISIBLE);
        layoutPayMethods = (LinearLayout) findViewById(R.id.linearLayout1);
        buttonLayout = (RelativeLayout) findViewById(R.id.btn_rl);
        // The screen starts in a loading state: the loading view is shown and the button row is
        // hidden.
        buttonLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only result code 1 is handled; any other result leaves the current deductions untouched.
        if (resultCode != 1) {
            return;
        }
        // Red packet page closed without picking one: drop the red packet and recompute the other deductions
        if ("OnClick".equals(intent.getStringExtra("from"))) {
            Log.e("TAG", "onActivityResult: 2");
            balanceAmountText2.setText(getString(R.string.hongbao_not_use));
            discountAmount = 0.0;
            hongbaoAmount = 0.0;
            // -1 marks "no red packet"; setParams checks for it to send a zero hongbao_amount and
            // leave out hongbao_id.
            selectedPayType = -1;
            if (redPacketUsed) {
                // The score switch is still on, so score is applied again at its full value and
                // becomes the new running total.
                Double score = balanceDeduction2;
                scoreAmount = score;
                couponDeduction = score;
                // Deductions are stacked in a fixed order: score first, then fund, then balance.
                // When the running total in couponDeduction passes totalPrice, the deduction just
                // added is cut by the excess so the total equals the price, and every later
                // deduction is switched off. For example, with a price of 100, score 30 and fund
                // 80: the total is 110, the excess is 10, the fund is cut to 70 and the balance is
                // turned off.
                if (score > totalPrice) {
                    Double excess = sub(couponDeduction, totalPrice);
                    // The score alone covers the price, so the score is capped to the price, and
                    // both the fund and the balance switches are reset with their amounts zeroed.
                    couponDeduction = scoreAmount = sub(balanceDeduction2, excess);
                    // Credit is switched off only if it was on. Balance is reset unconditionally.
                    if (learnEnabled) {
                        learnEnabled = false;
                        balanceDeduction = 0.0;
                        balanceSwitch.setButtonDrawable(R.drawable.switch2);
                    }
                    balanceEnabled = false;
                    balanceAmount = 0.0;
                    balanceSwitch2.setButtonDrawable(R.drawable.switch2);
                } else if (learnEnabled) {
                    // Credit goes in at the full fund value before the sum is tested.
                    balanceDeduction = fundAmount;
                    // The assignment inside the condition stores the running total in
                    // couponDeduction, even when the test fails and the next branch runs.
                    if ((couponDeduction = add(scoreAmount, balanceDeduction)) > totalPrice) {
                        Double excess = sub(couponDeduction, totalPrice);
                        // The inner assignment stores the trimmed credit. For example, score 50,
                        // fund 60 and price 100 give 110, an excess of 10, balanceDeduction 50 and
                        // couponDeduction 100.
                        couponDeduction = add(balanceDeduction = sub(fundAmount, excess), scoreAmount);
                        balanceEnabled = false;
                        balanceAmount = 0.0;
                        balanceSwitch2.setButtonDrawable(R.drawable.switch2);
                    } else if (balanceEnabled && (couponDeduction = add(add(scoreAmount, balanceDeduction), balanceAmount = balance)) > totalPrice) {
                        Double excess = sub(couponDeduction, totalPrice);
                        couponDeduction = add(balanceAmount = sub(balance, excess), add(scoreAmount, balanceDeduction));
                    }
                } else if (balanceEnabled && (couponDeduction = add(scoreAmount, balanceAmount = balance)) > totalPrice) {
                    Double excess = sub(couponDeduction, totalPrice);
                    couponDeduction = add(balanceAmount = sub(balance, excess), scoreAmount);
                }
            } else if (learnEnabled) {
                // Score is off, so credit leads and starts as both the applied fund and the
                // running total.
                Double fund = fundAmount;
                balanceDeduction = fund;
                couponDeduction = fund;
                // Example: price 40 and fund 55 give an excess of 15, so the credit amount is 40
                // and balance goes off.
                if (fund > totalPrice) {
                    Double excess = sub(couponDeduction, totalPrice);
                    couponDeduction = balanceDeduction = sub(fundAmount, excess);
                    balanceEnabled = false;
                    balanceAmount = 0.0;
                    balanceSwitch2.setButtonDrawable(R.drawable.switch2);
                } else if (balanceEnabled && (couponDeduction = add(balanceDeduction, balanceAmount = balance)) > totalPrice) {
                    Double excess = sub(couponDeduction, totalPrice);
                    couponDeduction = add(balanceAmount = sub(balance, excess), balanceDeduction);
                }
            } else if (balanceEnabled) {
                // Only the balance is on, so the balance alone is capped to the price.
                if ((couponDeduction = balanceAmount = balance) > totalPrice) {
                    // Example: price 50 and balance 80 give an excess of 30, so balanceAmount and
                    // couponDeduction both become 50.
                    Double excess = sub(couponDeduction, totalPrice);
                    couponDeduction = balanceAmount = sub(balance, excess);
                }
            } else {
                // No switch is on, so nothing is deducted. hongbaoAmount was set to 0 above as
                // well.
                couponDeduction = 0.0;
            }
            // refreshPriceViews turns couponDeduction into favorablePrice. For example, a price of
            // 100 and a deduction of 60 leave 40.
            refreshPriceViews();
            return;
        }
        // A red packet was picked: it resets the other deductions
        discountAmount = intent.getDoubleExtra("price", 0.0);
        hongbaoAmount = intent.getDoubleExtra("price", 0.0);
        // The red packet id is kept in selectedPayType; -1 when the extra is absent.
        selectedPayType = intent.getIntExtra("id", -1);
        // A red packet worth more than the order is capped to the full price, which also becomes
        // the total deduction.
        if (hongbaoAmount > totalPrice) {
            couponDeduction = hongbaoAmount = totalPrice;
        }
        // Picking a red packet turns off score, fund and balance and zeroes their amounts, so the
        // packet is applied on its own.
        redPacketUsed = false;
        learnEnabled = false;
        balanceEnabled = false;
        scoreAmount = 0.0;
        balanceDeduction = 0.0;
        balanceAmount = 0.0;
        // switch2 is the off image for all three toggles.
        hongbaoSwitch.setButtonDrawable(R.drawable.switch2);
        balanceSwitch.setButtonDrawable(R.drawable.switch2);
        balanceSwitch2.setButtonDrawable(R.drawable.switch2);
        if (redPacketUsed) {
            scoreAmount = balanceDeduction2;
            if ((couponDeduction = add(hongbaoAmount, scoreAmount)) > totalPrice) {
                Double excess = sub(couponDeduction, totalPrice);
                scoreAmount = sub(balanceDeduction2, excess);
                couponDeduction = add(hongbaoAmount, scoreAmount);
            } else if (learnEnabled) {
                balanceDeduction = fundAmount;
                if ((couponDeduction = add(add(hongbaoAmount, scoreAmount), balanceDeduction)) > totalPrice) {
                    Double excess = sub(couponDeduction, totalPrice);
                    balanceDeduction = sub(fundAmount, excess);
                    couponDeduction = add(add(hongbaoAmount, scoreAmount), balanceDeduction);
                    balanceEnabled = false;
                    balanceAmount = 0.0;
                    balanceSwitch2.setButtonDrawable(R.drawable.switch2);
                } else if (balanceEnabled && (couponDeduction = add(add(add(hongbaoAmount, scoreAmount), balanceDeduction), balanceAmount)) > totalPrice) {
                    Double excess = sub(couponDeduction, totalPrice);
                    balanceAmount = sub(balance, excess);
                    couponDeduction = add(add(add(hongbaoAmount, scoreAmount), balanceDeduction), balanceAmount);
                }
            } else if (balanceEnabled && (couponDeduction = add(add(hongbaoAmount, scoreAmount), balanceAmount)) > totalPrice) {
                Double excess = sub(couponDeduction, totalPrice);
                balanceAmount = sub(balance, excess);
                couponDeduction = add(add(hongbaoAmount, scoreAmount), balanceAmount);
            }
        } else if (learnEnabled) {
            balanceDeduction = fundAmount;
            if ((couponDeduction = add(hongbaoAmount, balanceDeduction)) > totalPrice) {
                Double excess = sub(couponDeduction, totalPrice);
                balanceDeduction = sub(fundAmount, excess);
                couponDeduction = add(hongbaoAmount, balanceDeduction);
                balanceEnabled = false;
                balanceAmount = 0.0;
                balanceSwitch2.setButtonDrawable(R.drawable.switch2);
            } else if (balanceEnabled && (couponDeduction = add(add(hongbaoAmount, balanceDeduction), balanceAmount)) > totalPrice) {
                Double excess = sub(couponDeduction, totalPrice);
                balanceAmount = sub(balance, excess);
                couponDeduction = add(add(hongbaoAmount, balanceDeduction), balanceAmount);
            }
        } else if (balanceEnabled) {
            if ((couponDeduction = add(hongbaoAmount, balanceAmount)) > totalPrice) {
                Double excess = sub(couponDeduction, totalPrice);
                balanceAmount = sub(balance, excess);
                couponDeduction = add(hongbaoAmount, balanceAmount);
            }
        } else if ((couponDeduction = hongbaoAmount) > totalPrice) {
            Double excess = sub(couponDeduction, totalPrice);
            couponDeduction = hongbaoAmount = sub(discountAmount, excess);
        }
        // favorablePrice becomes the total minus the hongbao. A packet of 30 on 100 leaves 70. A
        // packet of 150 was capped to 100 and leaves 0, which sends the pay button to
        // submitDeduction.
        refreshPriceViews();
    }

    /**
     * 根据传参类型调用对应方法
     */
    public final void payByType() {
        // Order type and amount are stored before any channel starts; commit() writes
        // synchronously, so they are on disk first.
        SharedPreferences.Editor editor = getSharedPreferences("ZIXUN", 0).edit();
        editor.putString("orderType", this.product.getOrderType());
        // pay_amount is favorablePrice as text. For example, 85.0 is stored as "85.0".
        editor.putString("pay_amount", "" + this.favorablePrice);
        editor.commit();
        if (this.payStep == PayChannel.ALIPAY.getCode()) {
            Properties props = new Properties();
            props.setProperty("paytype", "ali");
            // The dialog shown here is closed by message 1 from ali_pay's response or error
            // callbacks.
            showDialg();
            ali_pay();
        } else if (this.payStep == PayChannel.WXPAY.getCode()) {
            Properties props = new Properties();
            props.setProperty("paytype", "weixin");
            showDialg();
            // startWeChatPay either queues the order request or, when WeChat's support level is
            // too low, closes the dialog at once.
            startWeChatPay();
        } else if (this.payStep == PayChannel.ECPAY.getCode()) {
            Properties props = new Properties();
            props.setProperty("paytype", "ecpay");
            showDialg();
            ec_pay();
        } else if (this.payStep == PayChannel.PAYUNI.getCode()) {
            Properties props = new Properties();
            props.setProperty("paytype", "paiuni");
            showDialg();
            // uni_pay posts the order and opens the returned page in V10PayUniWebViewActivity.
            uni_pay();
        } else if (this.payStep == PayChannel.STRIPE.getCode()) {
            Properties props = new Properties();
            props.setProperty("paytype", "stripe");
            showDialg();
            stripe_pay();
        } else if (this.payStep == PayChannel.BANK.getCode()) {
            // The bank transfer shows no progress dialog and only opens the bank details screen. A
            // payStep matching no channel does nothing.
            startActivity(new Intent(this.context, BankInfoActivity.class));
        }
    }

    /**
     * Settles an order whose deductions cover the whole price. The server gets setParams, where
     * total_fee is "0.0", and code 0 opens the result screen.
     */
    public final void submitDeduction() {
        String url;
        // The progress dialog opens first, and message 1 in each callback closes it.
        showDialg();
        // Only the order type is stored here; the deduction path stores no pay_amount.
        SharedPreferences.Editor editor = getSharedPreferences("ZIXUN", 0).edit();
        editor.putString("orderType", this.product.getOrderType());
        editor.commit();
        // Only these order types can be settled fully by deductions
        if (OrderType.COUPON_COURSE_ORDERS.getValue().equals(this.product.getOrderType()) || OrderType.MMK_RECHARGE.getValue().equals(this.product.getOrderType()) || OrderType.FM_PAY.getValue().equals(this.product.getOrderType()) || OrderType.COUPON_RECORD.getValue().equals(this.product.getOrderType()) || OrderType.FM_PACKAGE_ORDER.getValue().equals(this.product.getOrderType()) || OrderType.ACTIVITY_PHASE_SALE_ORDER.getValue().equals(this.product.getOrderType())) {
            url = "https://api.shop.example/pay/dedcut/appPay";
        } else {
            url = "";
        }
        // The listener receives a JSONObject, so it reads code and message directly.
        Request<JSONObject> request = new JsonRequest(1, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Each outcome, whether success, error or a parse failure, clears the paying flag
                // so a new attempt is possible.
                uiHandler.sendMessage(uiHandler.obtainMessage(1, true));
                setPaying(V10PayActivity.this, false);
                Log.i("TAG", "onResponse: " + response);
                try {
                    // Code 0 means the server settled the order. The result screen gets each
                    // deduction, with 0 for any switch that is off, and this screen closes.
                    if (response.getInt("code") == 0) {
                        // favorablePrice, 0.0 on this path, is copied onto product as text before
                        // product is sent.
                        product.setFavorablePrice(String.valueOf(getFavorablePrice(V10PayActivity.this)));
                        Intent intent = new Intent(getApplicationContext(), V9PayResultActivity.class);
                        // way is empty, since no pay channel was used.
                        intent.putExtra("way", "");
                        intent.putExtra("product", product);
                        intent.putExtra("score", isUseScore(V10PayActivity.this) ? getScoreAmount(V10PayActivity.this).doubleValue() : 0.0d);
                        intent.putExtra("learn", isUseCredit(V10PayActivity.this) ? getCreditAmount(V10PayActivity.this).doubleValue() : 0.0d);
                        intent.putExtra("hongbao", getHongbaoAmount(V10PayActivity.this));
                        intent.putExtra("balance", isUseBalance(V10PayActivity.this) ? getBalanceAmount(V10PayActivity.this).doubleValue() : 0.0d);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    // A nonzero code shows the server's own message and keeps the screen open.
                    ToastUtil.showCenterToast(getContext(V10PayActivity.this), response.getString("message"));
                } catch (Exception e) {
                    // A response without the expected fields lands here and shows the generic
                    // payment error.
                    uiHandler.sendMessage(uiHandler.obtainMessage(1, true));
                    setPaying(V10PayActivity.this, false);
                    ToastUtil.showCenterToast(getContext(V10PayActivity.this), getString(R.string.base_pay_issue));
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                uiHandler.sendMessage(uiHandler.obtainMessage(1, true));
                setPaying(V10PayActivity.this, false);
                ToastUtil.showCenterToast(getContext(V10PayActivity.this), getString(R.string.base_pay_issue));
                error.printStackTrace();
            }
        }, setParams());
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * Each deduction is sent only when its switch is on, otherwise "0". The fund uses learnEnabled
     * with balanceDeduction, and the score uses redPacketUsed with scoreAmount.
     */
    public Map<String, String> setParams() {
        Map<String, String> map = new HashMap<>();
        // member must be set, otherwise this throws before the map is complete.
        map.put("uid", String.valueOf(this.member.getId()));
        map.put("username", this.member.getUsername());
        // total_fee is favorablePrice as text. For example, 85.0 gives "85.0".
        map.put("total_fee", String.valueOf(this.favorablePrice));
        // table_name and record_id identify the order by its type and id.
        map.put("table_name", this.product.getOrderType());
        map.put("record_id", this.product.getOrderId());
        map.put("source", "Android");
        map.put("fund_amount", this.learnEnabled ? String.valueOf(this.balanceDeduction) : "0");
        map.put("balance_amount", this.balanceEnabled ? String.valueOf(this.balanceAmount) : "0");
        map.put("score_amount", this.redPacketUsed ? String.valueOf(this.scoreAmount) : "0");
        map.put("appversion", getString(R.string.app_version_name));
        // currency stays null when initProduct found no extras, and the map then holds a null
        // value.
        map.put("currency", this.currency);
        // The email is built from the username of the current user.
        map.put("email", CrashApplication.getInstance().getCurrentUser().getUsername() + "@shop.example");
        if (this.selectedPayType == -1) {
            map.put("hongbao_amount", String.valueOf(0));
        } else {
            if (this.discountAmount > this.totalPrice) {
                map.put("hongbao_amount", String.valueOf(this.hongbaoAmount));
            } else {
                map.put("hongbao_amount", String.valueOf(this.hongbaoAmount));
            }
            // hongbao_id is sent only when an id is held. For example, id 42 becomes "42".
            map.put("hongbao_id", String.valueOf(this.selectedPayType));
        }
        Log.i("params", map + "");
        return map;
    }

    /**
     * Reads the product from the intent, sets the prices and texts, and starts the requests. The
     * pay-order list is requested only when extras exist, and the config is requested every time.
     */
    public void initProduct() {
        Properties props = new Properties();
        Bundle bundle = getIntent().getExtras();
        // Without extras, product and prices stay null and only the config is loaded.
        if (bundle != null) {
            this.product = (Product) bundle.getSerializable("product");
            props.setProperty("type", this.product.getOrderType());
            // Both price strings must parse as numbers; Double.parseDouble throws on null or
            // non-numeric text.
            this.totalPrice = Double.parseDouble(this.product.getPrice());
            this.couponBalance = Double.parseDouble(this.product.getOrginPrice());
            this.currency = this.product.getCurrency();
            this.currencySymbol = CurrencyUtil2.getCurrencySymbolFor(this.context, this.currency);
            CurrencyUtil2.getCurrencySymbolFor(this.context, this.currency);
            // discount is the gap between the original price and the sale price, and handleMsg
            // adds it to the displayed saving.
            this.discount = sub(this.couponBalance, this.totalPrice);
            // The texts show the symbol followed by the price, such as 100.0. refreshPriceViews
            // later rewrites amountText.
            this.amountText.setText(this.currencySymbol + this.totalPrice);
            this.costPriceText.setText(this.currencySymbol + String.valueOf(this.couponBalance));
            // Until a deduction is applied, the amount to pay is the full sale price.
            this.favorablePrice = this.totalPrice;
            Log.i("pay product currency", this.currency);
            Log.i("pay product symbol", this.currencySymbol);
            // The list request starts before the config request, but the two responses can arrive
            // in either order.
            ajaxLoadList();
        }
        ajaxLoadConfig();
    }

    /**
     * A single dialog is reused across calls. It cannot be cancelled, so it stays up until code
     * dismisses it.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // setCancelable(false) is applied on every call, so a back press cannot close the dialog.
        // In this class, only uiHandler and onDestroy dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.fm_skip));
        progressDialog.show();
    }
    public boolean retryAllowed;


    /**
     * No-op.
     */
    public void ec_pay() {
    }

    /**
     * UniWebViewpay
     */
    public void uni_pay() {
        // Unlike ali_pay and requestWeChatPayOrder, this endpoint does not depend on the order
        // type.
        String uniURL = "https://api.service.example/pay/payuni/appPay";
        Log.i("TAG uni_pay", uniURL);
        Request<String> orderRequest = new StringRequest(1, uniURL, new Response.Listener<String>() {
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

                        // The returned HTML and trade number go to V10PayUniWebViewActivity along
                        // with the order type. This screen stays open beneath it.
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                uiHandler.sendMessage(uiHandler.obtainMessage(1, true));
                setPaying(V10PayActivity.this, false);
                ToastUtil.showCenterToast(getContext(V10PayActivity.this), getString(R.string.base_pay_issue));
            }
        }, setParams());
        orderRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        CrashApplication.getHttpQueue().add(orderRequest);
    }

    /**
     * Stripe
     */
    public void stripe_pay() {
        // Posts setParams to its own endpoint, with the same dismissal, paying and toast handling
        // as uni_pay.
        String ECPayURL = "https://api.service.example/pay/stripe/appPay";
        Log.i("TAG stripe_pay", ECPayURL);
        Request<String> orderRequest = new StringRequest(1, ECPayURL, new Response.Listener<String>() {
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                uiHandler.sendMessage(uiHandler.obtainMessage(1, true));
                setPaying(V10PayActivity.this, false);
                ToastUtil.showCenterToast(getContext(V10PayActivity.this), getString(R.string.base_pay_issue));
            }
        }, setParams());
        orderRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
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

    /**
     * 更新金额
     */
    public final void refreshPriceViews() {
        // totalPrice, couponDeduction and balanceDeduction2 must be set before this runs, because
        // they are unboxed and throw when null. Other null fields just print as "null".
        discountText.setText("-" + CurrencyUtil2.getCurrencySymbol(context) + hongbaoAmount);
        // balanceText3 (sale_price) shows the total deduction. For example, a couponDeduction of
        // 45.0 shows as a minus sign, the symbol, then 45.0.
        balanceText3.setText("-" + currencySymbol + couponDeduction);


        // With score on, the score line shows the applied score amount. Otherwise it shows the
        // score value twice, once scaled by 100: a value of 2.5 prints 250.0 and 2.5.
        if (redPacketUsed) {
            balanceAmountText2.setText("已抵扣" + scoreAmount + "元");
        } else {
            balanceAmountText2.setText(getResources().getString(R.string.hongbao_can_use) + mul(balanceDeduction2.doubleValue(), 100.0) + getResources().getString(R.string.score_dk) + balanceDeduction2 + "元");

        }

        // tv_balance shows the applied balance and tv_learn the applied credit, whether or not
        // their switches are on.
        balanceText.setText("已抵扣" + balanceAmount + "元");

        balanceText2.setText("已抵扣" + balanceDeduction + "元");

        // Only the coupon deduction lowers the shown payable amount; the other deductions are only
        // displayed. A total of 30.0 with a coupon of 50.0 shows 0.0.
        favorablePrice = sub(totalPrice, couponDeduction);
        amountText.setText(currencySymbol + favorablePrice);
	}

    public final void startWeChatPay() {
        // 微信版本需支持支付接口
        final int wxSdkVersion = wxApi.getWXAppSupportAPI();
        // Payment starts only when the installed WeChat reports at least this support level.
        // Otherwise the paying state is cleared and the pay_weixin_version message is shown.
        if (wxSdkVersion >= 570425345) {
            // Only builds the parameters and queues the Volley request, so it runs on this thread.
            requestWeChatPayOrder();
        } else {
            // what=1 closes the progress dialog opened by payByType, because WeChat cannot be
            // used.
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
        // setParams supplies the parameters, evaluated now, and the listener receives a
        // JSONObject.
        Request<JSONObject> orderRequest = new JsonRequest(1, requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJson) {
                // The dialog is closed and paying is cleared as soon as the order response
                // arrives, before WeChat opens.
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
                        // sendReq hands the signed request to WeChat through wxApi. Its boolean
                        // result is not read.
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                uiHandler.sendMessage(uiHandler.obtainMessage(1, true));
                setPaying(V10PayActivity.this, false);
                ToastUtil.showCenterToast(getContext(V10PayActivity.this), getString(R.string.base_pay_issue));
                error.printStackTrace();
            }
        }, setParams());
        orderRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        CrashApplication.getHttpQueue().add(orderRequest);
    }
}
