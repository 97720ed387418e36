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

public class V10PayActivity extends Activity {
    public static final int REQUEST_PAY = 1002;

    public static final int MSG_DISMISS_DIALOG = 1;

    public String simpleName = this.getClass().getSimpleName();

    public final CrashApplication app = CrashApplication.getInstance();
    public Product product;// 当前购买的产品信息
    public Member member;// 当前购买的用户信息
    public ProgressDialog loadingDialog = null;
    public Integer counter = 0;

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

    public LinearLayout layoutPayMethods;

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

    public Button payButton; // 支付

    public CheckBox agreeCheckBox; // 协议复选框

    public ToggleButton hongbaoSwitch,
            balanceSwitch,
            balanceSwitch2;

    public ImageView ecIcon,
            aliIcon,
            alipayIcon,
            couponIcon,
            ivCheckBalance,
            ivCheckAlipay;


    public Double totalPrice = 0.0;
    public Double favorablePrice = 0.0;
    public Double balance = 0.0;
    public Double discountAmount = 0.0;
    public Double balanceDeduction2 = 0.0;
    public Double fundAmount = 0.0;
    public int selectedPayType = -1; // 选择的支付方式
    public int payStep = 1; // 购买步骤
    public boolean paying = false; // 是否为支付状态
    public boolean canRetry = true;
    public double discount = 0.0;
    public double couponBalance = 0.0;
    public Double hongbaoAmount = 0.0;
    public Double scoreAmount = 0.0;
    public Double balanceAmount = 0.0;
    public Double balanceDeduction = 0.0;
    // 是否使用云课堂积分
    public boolean redPacketUsed = false;
    public boolean learnEnabled = false;
    // 是否使用余额
    public boolean balanceEnabled = false;
    public Double couponDeduction = 0.0;
    public String orderNum;
    public ProgressDialog progressDialog;

    public IWXAPI wxApi; // IWXAPI 是第三方app和微信通信的openapi接口
    public MessageHandler handler;
    public Context context;
    public static V10PayActivity instance;

    public static Handler getAlipayHandler(V10PayActivity activity) {
        return activity.alipayHandler;
    }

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
            activity.handleMsg(msg);
        }
    }

    public ImageButton backButton;
    public String currency;
    public String currencySymbol;
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_DISMISS_DIALOG:
                    if (null != getProgressDialog(V10PayActivity.this) && getProgressDialog(V10PayActivity.this).isShowing()) {
                        getProgressDialog(V10PayActivity.this).dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    public static int getPayStep(V10PayActivity activity) {
        return activity.payStep;
    }
    public static Double getFavorablePrice(V10PayActivity activity) {
        return activity.favorablePrice;
    }
    public static Double getPayAmount(V10PayActivity activity) {
        return activity.couponDeduction;
    }
    public static Double getTotalPrice(V10PayActivity activity) {
        return activity.totalPrice;
    }
    public static ProgressDialog getProgressDialog(V10PayActivity activity) {
        return activity.progressDialog;
    }
    public static RelativeLayout getLayoutAlipay(V10PayActivity activity) {
        return activity.aliPayLayout;
    }
    public static RelativeLayout getLayoutCoupon(V10PayActivity activity) {
        return activity.balanceLayout;
    }
    public static RelativeLayout getLayoutBalanceRow(V10PayActivity activity) {
        return activity.ecPayLayout;
    }
    public static RelativeLayout getLayoutBalance(V10PayActivity activity) {
        return activity.hongbaoLayout;
    }
    public static RelativeLayout getLayoutRecharge(V10PayActivity activity) {
        return activity.layoutRecharge;
    }
    public static RelativeLayout getLayoutHongbao(V10PayActivity activity) {
        return activity.balanceLayout2;
    }
    public static RelativeLayout getLayoutHongbaoRow(V10PayActivity activity) {
        return activity.layoutHongbaoRow;
    }
    public static RelativeLayout getLayoutScoreRow(V10PayActivity activity) {
        return activity.fundRow;
    }
    public static RelativeLayout getLayoutWechat(V10PayActivity activity) {
        return activity.wxPayLayout;
    }
    public static Double getScoreValue(V10PayActivity activity) {
        return activity.balanceDeduction2;
    }
    public static Double getScoreAmount(V10PayActivity activity) {
        return activity.scoreAmount;
    }
    public static ToggleButton getHongbaoSwitch(V10PayActivity activity) {
        return activity.hongbaoSwitch;
    }
    public static boolean isUseScore(V10PayActivity activity) {
        return activity.redPacketUsed;
    }
    public static boolean isUseHongbao(V10PayActivity activity) {
        return activity.learnEnabled;
    }
    public static boolean isUseBalance(V10PayActivity activity) {
        return activity.balanceEnabled;
    }
    public static TextView getTvScore(V10PayActivity activity) {
        return activity.balanceAmountText2;
    }
    public static void setDiscountPrice(V10PayActivity activity, Double balance) {
        activity.balance = balance;
    }
    public static void setBalanceAmount(V10PayActivity activity, Double balanceAmount) {
        activity.balanceAmount = balanceAmount;
    }
    public static void setCanRetry(V10PayActivity activity, boolean canRetry) {
        activity.canRetry = canRetry;
    }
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
    public static void setPayType(V10PayActivity activity, int selectedPayType) {
        activity.selectedPayType = selectedPayType;
    }
    public static Double getDiscountPrice(V10PayActivity activity) {
        return activity.balance;
    }
    public static void setPaying(V10PayActivity activity, boolean paying) {
        activity.paying = paying;
    }
    public static Double getBalanceAmount(V10PayActivity activity) {
        return activity.balanceAmount;
    }
    public static void setHongbaoValue(V10PayActivity activity, Double fundAmount) {
        activity.fundAmount = fundAmount;
    }
    public static TextView getTvFinalPrice(V10PayActivity activity) {
        return activity.balanceAmountText;
    }
    public static void setFinalAmount(V10PayActivity activity, Double balanceDeduction) {
        activity.balanceDeduction = balanceDeduction;
    }
    public static ToggleButton getToggleWechat(V10PayActivity activity) {
        return activity.balanceSwitch2;
    }
    public static void setPayStep(V10PayActivity activity, int payStep) {
        activity.payStep = payStep;
    }
    public static RelativeLayout getLayoutPromo(V10PayActivity activity) {
        return activity.buttonLayout;
    }
    public static void setFavorablePrice(V10PayActivity activity, Double favorablePrice) {
        activity.favorablePrice = favorablePrice;
    }
    public static boolean isCanRetry(V10PayActivity activity) {
        return activity.canRetry;
    }
    public static void setPayAmount(V10PayActivity activity, Double couponDeduction) {
        activity.couponDeduction = couponDeduction;
    }
    public static CheckBox getCheckAgree(V10PayActivity activity) {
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
    public static Double getScoreDeduction(V10PayActivity activity) {
        return activity.discountAmount;
    }
    public static void setUseScore(V10PayActivity activity, boolean redPacketUsed) {
        activity.redPacketUsed = redPacketUsed;
    }
    public static Double getHongbaoAmount(V10PayActivity activity) {
        return activity.hongbaoAmount;
    }
    public static void setUseHongbao(V10PayActivity activity, boolean learnEnabled) {
        activity.learnEnabled = learnEnabled;
    }
    public static int getPayType(V10PayActivity activity) {
        return activity.selectedPayType;
    }
    public static void setUseBalance(V10PayActivity activity, boolean balanceEnabled) {
        activity.balanceEnabled = balanceEnabled;
    }
    public static boolean isPaying(V10PayActivity activity) {
        return activity.paying;
    }
    public static void callUpdatePayState(V10PayActivity activity) {
        activity.updatePayState();
    }
    public static ImageView getIvWechat(V10PayActivity activity) {
        return activity.aliIcon;
    }
    public static void callUpdatePayViews(V10PayActivity activity) {
        activity.updatePayViews();
    }
    public static ImageView getIvCheckWechat(V10PayActivity activity) {
        return activity.ecIcon;
    }
    public static void callRefreshPriceViews(V10PayActivity activity) {
        activity.refreshPriceViews();
    }
    public static ImageView getIvCheckBalance(V10PayActivity activity) {
        return activity.ivCheckBalance;
    }
    public static void callRequestWeChatPayOrder(V10PayActivity activity) {
        activity.requestWeChatPayOrder();
    }
    public static ImageView getIvCheckAlipay(V10PayActivity activity) {
        return activity.ivCheckAlipay;
    }
    public static ImageView getIvRecharge(V10PayActivity activity) {
        return activity.alipayIcon;
    }
    public static ImageView getIvAlipay(V10PayActivity activity) {
        return activity.couponIcon;
    }
    public static Double getHongbaoValue(V10PayActivity activity) {
        return activity.fundAmount;
    }
    public static Double getFinalAmount(V10PayActivity activity) {
        return activity.balanceDeduction;
    }
    public static TextView getTvHint(V10PayActivity activity) {
        return activity.learnAmountText;
    }
    public static ToggleButton getToggleBalance(V10PayActivity activity) {
        return activity.balanceSwitch;
    }
    public static LinearLayout getLayoutPayMethods(V10PayActivity activity) {
        return activity.layoutPayMethods;
    }
    public static RelativeLayout getLayoutMember(V10PayActivity activity) {
        return activity.layoutMember;
    }
    public double add(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }
    @SuppressLint("HandlerLeak")
    public Handler alipayHandler;
    public V10PayActivity() {
        this.alipayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        PayResult payResult = new PayResult((Map) msg.obj);
                        String info = payResult.getResult();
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
                        String result = payResult.getResultStatus();
                        Log.i("TAG", realSeller + realAppId + amount);
                        try {
                            if (TextUtils.equals(result, "9000")) {
                                // 校验返回的 app_id 与 seller_id
                                if ("YOUR_ALIPAY_APP_ID".equals(realAppId) && "YOUR_ALIPAY_SELLER_ID".equals(realSeller)) {
                                    if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                                        Map<String, Object> segmentation = new HashMap<String, Object>();
                                        segmentation.put("appVersion", "Android2131951883");
                                        segmentation.put("appPlat", "Android");
                                        segmentation.put("count", "1");
                                        segmentation.put("sum", "" + amount);
                                        Countly.L().h().h("RECHARGE_PAY_SUCCESS", segmentation, 1);
                                    }
                                    product.setFavorablePrice(String.valueOf(getFavorablePrice(V10PayActivity.this)));//实付金额
                                    //支付成功
                                    Intent tmpIntent = new Intent(getApplicationContext(), V9PayResultActivity.class);
                                    tmpIntent.putExtra("way", "支付宝");
                                    tmpIntent.putExtra("product", product);
                                    tmpIntent.putExtra("score", isUseScore(V10PayActivity.this) ? getScoreAmount(V10PayActivity.this) : 0.0);
                                    tmpIntent.putExtra("hongbao", getHongbaoAmount(V10PayActivity.this));
                                    tmpIntent.putExtra("balance", isUseBalance(V10PayActivity.this) ? getBalanceAmount(V10PayActivity.this) : 0.0);// 余额
                                    startActivity(tmpIntent);
                                    finish();
                                } else {
                                    if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                                        Map<String, Object> segmentation = new HashMap<String, Object>();
                                        segmentation.put("appVersion", "Android2131951883");
                                        segmentation.put("appPlat", "Android");
                                        Countly.L().h().h("RECHARGE_PAY_FAILED", segmentation, 1);
                                    }
                                    SystemUtils.showDialog(V10PayActivity.this, getString(R.string.tips), getString(R.string.pay_fail), R.drawable.infoicon);
                                    setPaying(V10PayActivity.this, false);
                                }
                            } else if (TextUtils.equals(result, "8000")) {
                                SystemUtils.showDialog(V10PayActivity.this, getString(R.string.tips), "支付结果确认中", R.drawable.infoicon);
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
                                    segmentation.put("appVersion", "Android2131951883");
                                    segmentation.put("appPlat", "Android");
                                    Countly.L().h().h("RECHARGE_PAY_FAILED", segmentation, 1);
                                }
                                SystemUtils.showDialog(V10PayActivity.this, getString(R.string.tips), getString(R.string.pay_fail), R.drawable.infoicon);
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
                                    segmentation.put("appVersion", "Android2131951883");
                                    segmentation.put("appPlat", "Android");
                                    Countly.L().h().h("RECHARGE_PAY_FAILED", segmentation, 1);
                                }
                                SystemUtils.showDialog(V10PayActivity.this, getString(R.string.tips), getString(R.string.pay_cancel_payment), R.drawable.infoicon);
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
                                    segmentation.put("appVersion", "Android2131951883");
                                    segmentation.put("appPlat", "Android");
                                    Countly.L().h().h("RECHARGE_PAY_FAILED", segmentation, 1);
                                }
                                SystemUtils.showDialog(V10PayActivity.this, getString(R.string.tips), "网络连接出错", R.drawable.infoicon);
                                setPaying(V10PayActivity.this, false);
                            } else {
                                SystemUtils.showDialog(V10PayActivity.this, getString(R.string.tips), "系统繁忙，请稍后再试!", R.drawable.infoicon);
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
}
