/*
 * Runs the checkout screen for one order. It reads a Product from the launching Intent and asks
 * the server which wallets and which deductions (score, red packet, balance, learning fund) apply.
 * The user combines deductions, and the remainder is paid by Alipay, WeChat or bank transfer, or a
 * zero remainder is settled through the deduction endpoint. The fields price, the *Limit caps, the
 * *Used amounts, the *Checked flags and totalDeduct hold the running state; each switch handler
 * rewrites them and then calls refreshAmounts, which derives payAmount. onCreate must call
 * initView, initProduct and bindEvents in that order, because each later step uses the views found
 * earlier.
 */
package net.syrivik.mima96.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.LocaleUtils;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.PayResult;
import util.StatusBarHelper;
import app.util.SystemUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.Product;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.JsonRequest;
import app.common.StringRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

import enums.OrderType;

/**
 * All state lives in public mutable fields. View listeners, Volley callbacks and the two inline
 * Handlers read and write these fields on the main thread. Only the Alipay SDK call runs on a
 * worker thread, and it hands its result back through payResultHandler.
 */
public class V9PayActivity extends Activity {
    /**
     * The value 1 matches the literal request code passed to startActivityForResult when the
     * red-packet row is tapped. onActivityResult checks only the result code, not the request
     * code.
     */
    public static final int HONGBAO_REQUEST_CODE = 1;
    public static final int PAY_REQUEST_CODE = 1002;
    /**
     * A static handle to the live screen, set in onCreate and set back to null in onDestroy. Any
     * reader gets null once the activity has been destroyed.
     */
    public static V9PayActivity instance;
    public Button payButton;
    public Product product;
    public RelativeLayout balanceLayout;
    public RelativeLayout btnLayout;
    public TextView balanceText;
    public ToggleButton learnSwitch;
    public ToggleButton balanceSwitch;
    public TextView learnText;
    public RelativeLayout loadingLayout;
    public RelativeLayout learnLayout;
    public ImageView upIcon;
    public TextView learnAmountText;
    public RelativeLayout upPayLayout;
    public TextView balanceAmountText;
    public CheckBox agreeCheckBox;
    public ProgressDialog progressDialog;
    public TextView readDealText;
    public TextView costPriceText;
    public TextView salePriceText;
    /**
     * The Alipay result handler declares a local variable with the same name, so that handler
     * reads and writes the local, not this field.
     */
    public String resultInfo;
    public IWXAPI wxApi;
    public Context context;
    public Member member;
    public ImageButton backButton;
    public LinearLayout payListLayout;             // 支付方式列表容器
    public ToggleButton scoreSwitch;
    public ActivityHandler activityHandler;
    public RelativeLayout hongbaoLayout;
    public RelativeLayout scoreLayout;
    public TextView priceText;
    public TextView hongbaoAmountText;
    public TextView scoreText;
    public ImageView aliIcon;
    public ImageView wxIcon;
    public RelativeLayout wxPayLayout;
    public RelativeLayout aliPayLayout;
    /**
     * Passed as the tag to cancelAll when the back button is pressed, so only queued Volley
     * requests tagged with this simple class name are dropped.
     */
    public String className = this.getClass().getSimpleName();
    public final CrashApplication app = CrashApplication.getInstance();
    public ProgressDialog loadingDialog = null;
    public Integer pendingCount = 0;

    public Double price = 0.0;                     // 订单总金额
    public Double payAmount = 0.0;                 // 经过各种抵扣之后的最终支付金额
    public Double balanceLimit = 0.0;              // 本次订单可使用的余额抵扣额度上限
    public Double hongbaoPrice = 0.0;              // 红包金额
    public Double scoreLimit = 0.0;                // 本次订单可使用的寻丝抵扣额度上限
    public Double learnLimit = 0.0;                // 本次订单可使用的学习金抵扣额度上限
    public int hongbaoId = -1;                     // 红包ID，-1 表示未使用红包
    public int payType = 1;                        // 支付方式：1支付宝，2微信，4银行转账
    public boolean paying = false;                 // 是否处于支付过程中
    public boolean agreed = true;                  // 是否同意支付协议
    public double discountAmount = 0.0;            // 原价与现价的差额
    public double originPrice = 0.0;               // 订单原价
    /**
     * Capped at the order price when a red packet is loaded from the server or picked from the
     * list. For example, a 30 red packet on a 20 order records 20 here, while hongbaoPrice keeps
     * 30.
     */
    public Double hongbaoUsed = 0.0;               // 本次订单使用的红包金额
    public Double scoreUsed = 0.0;                 // 本次订单使用的寻丝抵扣金额
    public Double balanceUsed = 0.0;               // 本次订单使用的余额抵扣金额
    public Double learnUsed = 0.0;                 // 本次订单使用的学习金抵扣金额
    public boolean scoreChecked = false;           // 是否启用寻丝抵扣
    public boolean balanceChecked = false;         // 是否启用余额抵扣
    public boolean learnChecked = false;           // 是否启用学习金抵扣
    /**
     * The switch handlers keep this at or below price. When a sum overshoots, they trim the most
     * recently added deduction by the overshoot.
     */
    public Double totalDeduct = 0.0;               // 所有抵扣金额之和

    // 关闭支付进度对话框
    public Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    // 处理支付宝支付结果
    @SuppressLint("HandlerLeak")
    public Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // msg.obj is the Map that ali_pay stores in the message, so this unchecked cast
                // matches what the sender puts there.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();
                String seller = null, app_id = null, total_amount = null;
                try {
                    // A successful result carries a JSON body whose alipay_trade_app_pay_response
                    // object holds the seller id, app id and amount. If the body is missing or
                    // malformed, all three stay null, and the 9000 branch then takes its failure
                    // path because the equals checks below fail.
                    JSONObject jsonObject = new JSONObject(resultInfo).getJSONObject("alipay_trade_app_pay_response");
                    seller = jsonObject.getString("seller_id");
                    app_id = jsonObject.getString("app_id");
                    total_amount = jsonObject.getString("total_amount");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String resultStatus = payResult.getResultStatus();
                Log.i("TAG", seller + app_id + total_amount);

                try {
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        // A 9000 status counts as success only when the returned app id and seller
                        // id equal the fixed constants. The constants are the receivers of equals,
                        // so null values from a failed parse compare false instead of throwing.
                        if ("YOUR_ALIPAY_APP_ID".equals(app_id) && "YOUR_ALIPAY_SELLER_ID".equals(seller)) {
                            // Analytics events are recorded only for MMK_RECHARGE orders. The sum
                            // sent is total_amount as reported by Alipay, not payAmount.
                            if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                                Map<String, Object> props = new HashMap<>();
                                props.put("appVersion", "Android" + CrashApplication.version);
                                props.put("appPlat", "Android");
                                props.put("count", "1");
                                props.put("sum", "" + total_amount);
                                Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_SUCCESS", props, 1);
                            }
                            // favorablePrice is set to the amount actually charged before the
                            // product goes to the result screen. The score and balance extras are
                            // 0.0 when their switch is off, while hongbaoUsed is passed as it
                            // stands.
                            product.setFavorablePrice(String.valueOf(payAmount));
                            Intent intent = new Intent(getApplicationContext(), V9PayResultActivity.class);
                            intent.putExtra("way", "支付宝");
                            intent.putExtra("product", product);
                            intent.putExtra("score", scoreChecked ? scoreUsed.doubleValue() : 0.0);
                            intent.putExtra("hongbao", hongbaoUsed);
                            intent.putExtra("balance", balanceChecked ? balanceUsed.doubleValue() : 0.0);
                            startActivity(intent);
                            // Finishing after starting the result screen removes the checkout from
                            // the back stack, so Back from the result screen does not reopen the
                            // paid order.
                            V9PayActivity.this.finish();
                        } else {
                            if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                                Map<String, Object> props = new HashMap<>();
                                props.put("appVersion", "Android" + CrashApplication.version);
                                props.put("appPlat", "Android");
                                Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", props, 1);
                            }
                            SystemUtils.showAlertDialog(V9PayActivity.this, "提示", "交易失败", R.drawable.infoicon);
                            // This branch and the 4000, 6001, 6002 and default branches reset
                            // paying so the pay button accepts another tap. The 8000 branch leaves
                            // paying as it is.
                            paying = false;
                        }

                    } else if (TextUtils.equals(resultStatus, "8000")) {

                        // Shows the result-pending dialog. It neither navigates nor changes
                        // paying.
                        SystemUtils.showAlertDialog(V9PayActivity.this, "提示", "支付结果确认中", R.drawable.infoicon);

                    } else if (TextUtils.equals(resultStatus, "4000")) {

                        if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                            Properties prop = new Properties();
                            prop.setProperty("paytype", "paypal");
                            prop.setProperty("status", "fail");
                            prop.setProperty("result", "支付失败");
                            prop.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
                            prop.setProperty("buystatus", CrashApplication.userBuyStatus());

                            Map<String, Object> props = new HashMap<>();
                            props.put("appVersion", "Android" + CrashApplication.version);
                            props.put("appPlat", "Android");
                            Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", props, 1);
                        }
                        // Status 4000 records a failure event for recharge orders and shows the
                        // transaction-failed dialog.
                        SystemUtils.showAlertDialog(V9PayActivity.this, "提示", "交易失败", R.drawable.infoicon);
                        paying = false;

                    } else if (TextUtils.equals(resultStatus, "6001")) {

                        if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                            Properties prop = new Properties();
                            prop.setProperty("paytype", "paypal");
                            prop.setProperty("status", "fail");
                            prop.setProperty("result", "支付失败");
                            prop.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
                            prop.setProperty("buystatus", CrashApplication.userBuyStatus());

                            Map<String, Object> props = new HashMap<>();
                            props.put("appVersion", "Android" + CrashApplication.version);
                            props.put("appPlat", "Android");
                            Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", props, 1);
                        }
                        // Status 6001 shows the payment-cancelled text from the string resources,
                        // not a hard-coded message.
                        SystemUtils.showAlertDialog(V9PayActivity.this, getString(R.string.tips), getString(R.string.pay_cancel_payment), R.drawable.infoicon);
                        paying = false;

                    } else if (TextUtils.equals(resultStatus, "6002")) {

                        if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                            Properties prop = new Properties();
                            prop.setProperty("paytype", "paypal");
                            prop.setProperty("status", "fail");
                            prop.setProperty("result", "支付失败");
                            prop.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
                            prop.setProperty("buystatus", CrashApplication.userBuyStatus());

                            Map<String, Object> props = new HashMap<>();
                            props.put("appVersion", "Android" + CrashApplication.version);
                            props.put("appPlat", "Android");
                            Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", props, 1);
                        }
                        // Status 6002 shows the network-error message and re-enables paying.
                        SystemUtils.showAlertDialog(V9PayActivity.this, "提示", "网络连接出错", R.drawable.infoicon);
                        paying = false;

                    } else {

                        // Any status not matched above, including null, lands here with the
                        // busy-try-later message.
                        SystemUtils.showAlertDialog(V9PayActivity.this, "提示", "系统繁忙，请稍后再试!", R.drawable.infoicon);
                        paying = false;

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Converts through Double.toString so that BigDecimal sees the short decimal form: add(0.1,
     * 0.2) returns 0.3 instead of 0.30000000000000004. Unlike sub, the result is not clamped and
     * may be negative.
     */
    public double add(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    /**
     * 加载支付配置信息（支持的支付方式）
     */
    public void ajaxLoadConfig() {
        String url = UrlBuilder.appendAppParams("https://api.payapp.example/apiv3/app/fc/pay/config/info?username="
                + CrashApplication.getInstance().getCurrentUser().getUsername());

        Log.i("TAG", url);

        // The anonymous AuthRequest is created and not kept. Only its onError and onSuccess
        // overrides react to the outcome.
        new AuthRequest(context, 0, url, "detail", false) {
            @Override
            public void onError(VolleyError error) {
                // On a network error the loading overlay is removed and errorDialog offers only
                // OK, which closes the page, because no payment method can be shown.
                loadingLayout.setVisibility(View.GONE);
                error.printStackTrace();
                errorDialog();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    JSONObject resJson = new JSONObject(response);

                    // Each wallet row follows its own flag from data. When code is not 0, nothing
                    // is changed and both rows keep their current visibility.
                    if (resJson.getInt("code") == 0) {

                        JSONObject data = resJson.getJSONObject("data");
                        boolean isSupportWx = data.getBoolean("isSupportWx");
                        boolean isSupportAli = data.getBoolean("isSupportAli");
                        if (isSupportWx) {
                            wxPayLayout.setVisibility(View.VISIBLE);
                        } else {
                            wxPayLayout.setVisibility(View.GONE);
                        }

                        // The early returns only end the callback. This success path never hides
                        // loadingLayout; ajaxLoadList's success path does that.
                        if (isSupportAli) {
                            aliPayLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        aliPayLayout.setVisibility(View.GONE);
                        return;
                    }
                } catch (Exception ex) {
                    loadingLayout.setVisibility(View.GONE);
                    errorDialog();
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * 加载抵扣信息（寻丝，红包，余额，学习金）
     */
    public void ajaxLoadList() {
        // Requests the deduction options for this order by member id, order type and order id.
        // product must already be set, and initProduct ensures this by calling here only after it
        // reads the extras.
        String url = UrlBuilder.appendAppParams("https://api.payapp.example/apiv3/app/a2i/pay/payorder?user_id="
                + CrashApplication.getInstance().getMemberId() + "&order_type=" + product.getOrderType()
                + "&order_id=" + product.getOrderId());

        Log.i("TAG", url);

        new AuthRequest(context, 0, url, "payorder", false) {
            @Override
            public void onError(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
                error.printStackTrace();
                errorDialog();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                // The overlay is hidden before parsing, so it also disappears when code is not 0
                // and only a toast is shown.
                loadingLayout.setVisibility(View.GONE);

                try {
                    JSONObject responseJson = new JSONObject(response);

                    if (responseJson.getInt("code") == 0) {

                        // The button row and the payment list become visible only on code 0. On
                        // any other code they stay hidden, so the user cannot pay.
                        btnLayout.setVisibility(View.VISIBLE);
                        payList().setVisibility(View.VISIBLE);
                        btnLayout.setVisibility(View.VISIBLE);
                        JSONObject dataJson = responseJson.getJSONObject("data");

                        // The score row appears only when isSupportScore is true, canScore is
                        // present and true, and scoreAmount exists. scoreLimit takes that amount,
                        // and scoreUsed starts at 0 because the score switch starts off.
                        if (dataJson.has("isSupportScore") && dataJson.getBoolean("isSupportScore")) {

                            if (dataJson.has("canScore") && dataJson.optBoolean("canScore", true)) {

                                if (dataJson.has("scoreAmount")) {
                                    scoreLimit = dataJson.getDouble("scoreAmount");
                                    scoreUsed = 0.0;
                                    scoreLayout.setVisibility(View.VISIBLE);
                                } else {
                                    scoreLayout.setVisibility(View.GONE);
                                }
                            } else {
                                scoreLayout.setVisibility(View.GONE);
                            }

                        } else {
                            scoreLayout.setVisibility(View.GONE);
                        }

                        // Four cases mean no red packet: a null amount, an amount of 0, a missing
                        // or null id, or an id of 0. Each zeroes hongbaoPrice and hongbaoUsed.
                        // Only a nonzero amount together with a nonzero id preselects the server's
                        // red packet and stores its id for setParams.
                        if (dataJson.has("isSupportHongbao") && dataJson.getBoolean("isSupportHongbao")) {

                            if (!dataJson.isNull("hongbaoAmount")) {

                                if (dataJson.getDouble("hongbaoAmount") == 0.0) {
                                    hongbaoPrice = 0.0;
                                    hongbaoUsed = 0.0;
                                    // With hongbaoPrice at 0, the else branch runs only when price
                                    // is 0 or less. sub then yields 0 for hongbaoUsed either way;
                                    // a price of -5 gives mD = 5 and hongbaoUsed = sub(0, 5) = 0.
                                    if (price > hongbaoPrice) {
                                        hongbaoAmountText.setText("-" + V9PayActivity.this.getString(R.string.teacher_withdraw_fuhao) + 0.0);
                                    } else {
                                        Double mD = sub(hongbaoPrice, price);
                                        hongbaoUsed = sub(hongbaoPrice, mD);
                                        hongbaoAmountText.setText("-" + V9PayActivity.this.getString(R.string.teacher_withdraw_fuhao) + hongbaoUsed);
                                    }
                                    totalDeduct = hongbaoUsed;

                                } else if (dataJson.has("hongbaoId") && !dataJson.isNull("hongbaoId")) {

                                    if (dataJson.getInt("hongbaoId") == 0) {        // 用户目前没有可使用的红包
                                        hongbaoPrice = 0.0;
                                        hongbaoUsed = 0.0;

                                        if (price > hongbaoPrice) {
                                            hongbaoAmountText.setText("-" + V9PayActivity.this.getString(R.string.teacher_withdraw_fuhao) + 0.0);
                                        } else {
                                            Double mD = sub(hongbaoPrice, price);
                                            hongbaoUsed = sub(hongbaoPrice, mD);
                                            hongbaoAmountText.setText("-" + V9PayActivity.this.getString(R.string.teacher_withdraw_fuhao) + hongbaoUsed);
                                        }
                                        totalDeduct = hongbaoUsed;

                                    } else {

                                        // 用户目前已存在可以使用的红包
                                        hongbaoPrice = dataJson.getDouble("hongbaoAmount");
                                        hongbaoUsed = dataJson.getDouble("hongbaoAmount");
                                        hongbaoId = dataJson.getInt("hongbaoId");

                                        // Caps the preselected red packet at the order price. With
                                        // hongbaoAmount 30 and price 20, mD = 10 and hongbaoUsed =
                                        // 30 - 10 = 20, while hongbaoPrice keeps 30. totalDeduct
                                        // then starts from the capped value.
                                        if (price > hongbaoPrice) {
                                            hongbaoAmountText.setText("-" + V9PayActivity.this.getString(R.string.teacher_withdraw_fuhao) + String.valueOf(dataJson.getDouble("hongbaoAmount")));
                                        } else {
                                            Double mD = sub(hongbaoPrice, price);
                                            hongbaoUsed = sub(hongbaoPrice, mD);
                                            hongbaoAmountText.setText("-" + V9PayActivity.this.getString(R.string.teacher_withdraw_fuhao) + hongbaoUsed);
                                        }
                                        totalDeduct = hongbaoUsed;
                                    }

                                } else {    // 用户目前没有可使用的红包

                                    hongbaoPrice = 0.0;
                                    hongbaoUsed = 0.0;

                                    if (price > hongbaoPrice) {
                                        hongbaoAmountText.setText("-" + V9PayActivity.this.getString(R.string.teacher_withdraw_fuhao) + 0.0);
                                    } else {
                                        Double mD = sub(hongbaoPrice, price);
                                        hongbaoUsed = sub(hongbaoPrice, mD);
                                        hongbaoAmountText.setText("-" + V9PayActivity.this.getString(R.string.teacher_withdraw_fuhao) + hongbaoUsed);
                                    }
                                    totalDeduct = hongbaoUsed;
                                }

                            } else {    // 用户目前没有可使用的红包

                                hongbaoPrice = 0.0;
                                hongbaoUsed = 0.0;

                                if (price > hongbaoPrice) {
                                    hongbaoAmountText.setText("-" + V9PayActivity.this.getString(R.string.teacher_withdraw_fuhao) + 0.0);
                                } else {
                                    Double mD = sub(hongbaoPrice, price);
                                    hongbaoUsed = sub(hongbaoPrice, mD);
                                    hongbaoAmountText.setText("-" + V9PayActivity.this.getString(R.string.teacher_withdraw_fuhao) + hongbaoUsed);
                                }
                                totalDeduct = hongbaoUsed;
                            }

                            // The row is shown whenever red packets are supported, even when none
                            // is preselected, so the user can still open the list and pick one.
                            hongbaoLayout.setVisibility(View.VISIBLE);

                        } else {    // 不支持使用红包
                            hongbaoLayout.setVisibility(View.GONE);
                        }

                        try {
                            // The inner try means a malformed balance field hides only the balance
                            // row, and parsing of the fund block and the totals still continues.
                            if (dataJson.has("isSupportBalance") && dataJson.getBoolean("isSupportBalance")) {

                                if (dataJson.has("balanceAmount")) {
                                    balanceLimit = dataJson.getDouble("balanceAmount");
                                    balanceUsed = 0.0;
                                    balanceLayout.setVisibility(View.VISIBLE);
                                } else {
                                    balanceLayout.setVisibility(View.GONE);
                                }
                            } else {
                                balanceLayout.setVisibility(View.GONE);
                            }

                        } catch (Exception ex) {
                            balanceLayout.setVisibility(View.GONE);
                            ex.printStackTrace();
                        }

                        // This text is written even when the balance row is hidden. It shows
                        // whatever balanceLimit holds, which is 0.0 on a first load without
                        // balanceAmount.
                        balanceAmountText.setText("(当前余额:" + V9PayActivity.this.getString(R.string.teacher_withdraw_fuhao) + balanceLimit + ")");

                        try {
                            // The fund fields feed the learn row under the same rules as balance,
                            // also inside their own try.
                            if (dataJson.has("isSupportFund") && dataJson.getBoolean("isSupportFund")) {

                                if (dataJson.has("fundAmount")) {
                                    learnLimit = dataJson.getDouble("fundAmount");
                                    learnUsed = 0.0;
                                    learnLayout.setVisibility(View.VISIBLE);
                                } else {
                                    learnLayout.setVisibility(View.GONE);
                                }
                            } else {
                                learnLayout.setVisibility(View.GONE);
                            }

                        } catch (Exception ex) {
                            learnLayout.setVisibility(View.GONE);
                            ex.printStackTrace();
                        }

                        learnAmountText.setText("(当前余额:" + V9PayActivity.this.getString(R.string.teacher_withdraw_fuhao) + learnLimit + ")");

                        payAmount = sub(price, hongbaoPrice);    // 红包抵扣只针对红包面额

                        // 刷新支付金额
                        refreshAmounts();

                    } else {
                        // On a nonzero code only the server message is toasted; the button row and
                        // the payment list stay hidden.
                        ToastUtil.showCenterToast(context, responseJson.getString("message"));
                    }
                } catch (Exception ex) {
                    loadingLayout.setVisibility(View.GONE);
                    errorDialog();
                    ex.printStackTrace();
                }
            }

            public final LinearLayout payList() {
                return payListLayout;
            }
        };
    }

    // 支付宝支付
    public void ali_pay() {
        // Only the listed order types get the Alipay endpoint. Any other type leaves url as the
        // empty string, and the request is still built and queued with it.
        String url = OrderType.COUPON_COURSE_ORDERS.getValue().equals(product.getOrderType())
                || OrderType.MMK_RECHARGE.getValue().equals(product.getOrderType())
                || OrderType.FM_PAY.getValue().equals(product.getOrderType())
                || OrderType.COUPON_RECORD.getValue().equals(product.getOrderType())
                || OrderType.FM_PACKAGE_ORDER.getValue().equals(product.getOrderType())
                || OrderType.ACTIVITY_PHASE_SALE_ORDER.getValue().equals(product.getOrderType())
                || OrderType.ENROLLMENT_REVIEW_FEE.getValue().equals(product.getOrderType())
                ? "https://api.payapp.example/pay/alipay/appPay" : "";

        Log.i("TAG ali_pay", url);

        // Posts the form from setParams (method code 1 is POST in Volley's Request.Method). On
        // code 0 the reply carries the orderInfo string that the Alipay SDK takes as input.
        Request<String> request = new StringRequest(1, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is dismissed and paying is cleared as soon as the
                        // server replies, before the Alipay SDK opens. The payment outcome itself
                        // arrives later through payResultHandler.
                        dialogHandler.sendMessage(dialogHandler.obtainMessage(1, Boolean.TRUE));
                        paying = false;
                        Log.i("TAG", "onResponse: " + response);

                        try {
                            JSONObject resultObject = new JSONObject(response);
                            if (resultObject.getInt("code") == 0) {
                                final String orderInfo = resultObject.getJSONObject("data").getString("orderInfo");   // 订单信息
                                // payV2 blocks until the user leaves the Alipay flow, so it runs
                                // on a new thread. The result Map returns to the main thread as
                                // message what 1, the only value payResultHandler acts on.
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(V9PayActivity.this);
                                        Map<String, String> result = alipay.payV2(orderInfo, true);
                                        Log.i("msp", result.toString());

                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = result;
                                        payResultHandler.sendMessage(msg);
                                    }
                                };

                                new Thread(payRunnable).start();
                                return;
                            }
                            // A nonzero code shows the server message; the dialog and paying were
                            // already reset at the top of this callback.
                            ToastUtil.showCenterToast(context, resultObject.getString("message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            dialogHandler.sendMessage(dialogHandler.obtainMessage(1, Boolean.TRUE));
                            paying = false;
                            ToastUtil.showCenterToast(context, getString(R.string.base_pay_issue));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dialogHandler.sendMessage(dialogHandler.obtainMessage(1, Boolean.TRUE));
                paying = false;
                ToastUtil.showCenterToast(context, getString(R.string.base_pay_issue));
            }
        }, setParams());
        // Sets a 60-second timeout, one retry and a backoff multiplier of 1.0, so the same form
        // may be sent a second time after a timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * Wires every control. The three deduction switches ignore isChecked and flip their own
     * *Checked flags instead, drawing switch1 for on and switch2 for off. Each applies deductions
     * in the order red packet, score, learn, balance, and trims whichever addition pushes the
     * total past price.
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queued requests tagged with className are cancelled before finishing, so their
                // callbacks do not touch a closed screen.
                CrashApplication.getHttpQueue().cancelAll(className);
                V9PayActivity.this.finish();
            }
        });

        // 寻丝抵扣开关
        scoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A zero scoreLimit turns a tap into a no-op apart from refreshAmounts, so score
                // cannot be switched on when the server offered none.
                if (scoreLimit > 0.0) {
                    if (scoreChecked) {
                        // 关闭寻丝抵扣，按红包、学习金、余额的顺序重新计算抵扣
                        scoreChecked = false;
                        scoreSwitch.setButtonDrawable(R.drawable.switch2);
                        scoreUsed = 0.0;

                        // Worked case for turning score off: price 100, hongbaoUsed 20, learn on
                        // with limit 50, balance on with limit 50. The total goes 20, then 70,
                        // then 120, so balanceUsed is cut to 50 - 20 = 30 and totalDeduct ends at
                        // 100.
                        if (hongbaoUsed > 0.0) {
                            totalDeduct = hongbaoUsed;

                            if (totalDeduct < price) {
                                if (learnChecked) {
                                    learnUsed = learnLimit;
                                    totalDeduct = add(learnUsed, hongbaoUsed);

                                    if (totalDeduct < price) {
                                        if (balanceChecked) {
                                            balanceUsed = balanceLimit;
                                            totalDeduct = add(balanceUsed, add(learnUsed, hongbaoUsed));

                                            if (totalDeduct > price) {
                                                Double excess = sub(totalDeduct, price);
                                                balanceUsed = sub(balanceLimit, excess);
                                                totalDeduct = add(balanceUsed, add(learnUsed, hongbaoUsed));
                                            }
                                        }
                                    } else if (totalDeduct > price) {
                                        Double excess = sub(totalDeduct, price);
                                        learnUsed = sub(learnLimit, excess);
                                        totalDeduct = add(learnUsed, hongbaoUsed);
                                    }

                                } else if (balanceChecked) {
                                    balanceUsed = balanceLimit;
                                    totalDeduct = add(balanceUsed, hongbaoUsed);

                                    if (totalDeduct > price) {
                                        Double excess = sub(totalDeduct, price);
                                        balanceUsed = sub(balanceLimit, excess);
                                        totalDeduct = add(balanceUsed, hongbaoUsed);
                                    }
                                }
                            }

                        } else if (learnChecked) {
                            learnUsed = learnLimit;
                            totalDeduct = learnUsed;

                            if (totalDeduct < price) {
                                if (balanceChecked) {
                                    balanceUsed = balanceLimit;
                                    totalDeduct = add(balanceUsed, learnUsed);

                                    if (totalDeduct > price) {
                                        Double excess = sub(totalDeduct, price);
                                        balanceUsed = sub(balanceLimit, excess);
                                        totalDeduct = add(balanceUsed, learnUsed);
                                    }
                                }
                            } else if (totalDeduct > price) {
                                Double excess = sub(totalDeduct, price);
                                learnUsed = sub(learnLimit, excess);
                                totalDeduct = learnUsed;
                            }

                        } else if (balanceChecked) {
                            balanceUsed = balanceLimit;
                            totalDeduct = balanceUsed;

                            if (totalDeduct > price) {
                                Double excess = sub(totalDeduct, price);
                                balanceUsed = sub(balanceLimit, excess);
                                totalDeduct = balanceUsed;
                            }
                        } else {
                            // No deduction remains on, so refreshAmounts makes the whole price
                            // payable.
                            totalDeduct = 0.0;
                        }

                    } else {
                        // 开启寻丝抵扣
                        scoreChecked = true;
                        scoreUsed = scoreLimit;
                        scoreSwitch.setButtonDrawable(R.drawable.switch1);

                        if (hongbaoUsed > 0.0) {
                            totalDeduct = hongbaoUsed;

                            // A red packet that alone exceeds price is trimmed to price. The score
                            // just switched on is turned straight back off, together with learn
                            // and balance, because nothing is left to deduct.
                            if (totalDeduct > price) {
                                Double excess = sub(totalDeduct, price);
                                hongbaoUsed = sub(hongbaoPrice, excess);
                                totalDeduct = hongbaoUsed;

                                scoreChecked = false;
                                scoreUsed = 0.0;
                                scoreSwitch.setButtonDrawable(R.drawable.switch2);

                                if (learnChecked) {
                                    learnChecked = false;
                                    learnUsed = 0.0;
                                    learnSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                                if (balanceChecked) {
                                    balanceChecked = false;
                                    balanceUsed = 0.0;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                }

                            } else {
                                totalDeduct = add(scoreUsed, hongbaoUsed);

                                // Worked case for score overshoot: price 40, hongbaoUsed 20,
                                // scoreLimit 30 gives 50. The excess is 10, so scoreUsed becomes
                                // 20, and learn and balance are switched off.
                                if (totalDeduct > price) {
                                    Double excess = sub(totalDeduct, price);
                                    scoreUsed = sub(scoreLimit, excess);
                                    totalDeduct = add(scoreUsed, hongbaoUsed);

                                    if (learnChecked) {
                                        learnChecked = false;
                                        learnUsed = 0.0;
                                        learnSwitch.setButtonDrawable(R.drawable.switch2);
                                    }
                                    if (balanceChecked) {
                                        balanceChecked = false;
                                        balanceUsed = 0.0;
                                        balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                    }

                                } else if (learnChecked) {
                                    learnUsed = learnLimit;
                                    totalDeduct = add(add(scoreUsed, hongbaoUsed), learnUsed);

                                    if (totalDeduct < price) {
                                        if (balanceChecked) {
                                            balanceUsed = balanceLimit;
                                            totalDeduct = add(add(add(scoreUsed, hongbaoUsed), learnUsed), balanceUsed);

                                            if (totalDeduct > price) {
                                                Double excess = sub(totalDeduct, price);
                                                balanceUsed = sub(balanceLimit, excess);
                                                totalDeduct = add(balanceUsed, add(add(scoreUsed, hongbaoUsed), learnUsed));
                                            }
                                        }
                                    } else {
                                        // This branch is also reached when the sum equals price
                                        // exactly. The excess is then 0 and learnUsed stays at its
                                        // limit, but balance is still switched off because nothing
                                        // remains to pay.
                                        Double excess = sub(totalDeduct, price);
                                        learnUsed = sub(learnLimit, excess);
                                        totalDeduct = add(learnUsed, add(scoreUsed, hongbaoUsed));
                                        if (balanceChecked) {
                                            balanceChecked = false;
                                            balanceUsed = 0.0;
                                            balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                        }
                                    }

                                } else if (balanceChecked) {
                                    balanceUsed = balanceLimit;
                                    totalDeduct = add(add(scoreUsed, hongbaoUsed), balanceUsed);

                                    if (totalDeduct > price) {
                                        Double excess = sub(totalDeduct, price);
                                        balanceUsed = sub(balanceLimit, excess);
                                        totalDeduct = add(balanceUsed, add(scoreUsed, hongbaoUsed));
                                    }
                                }
                            }

                        } else {
                            // Without a red packet, score is counted first and learn and balance
                            // are stacked on top with the same trimming.
                            totalDeduct = scoreUsed;

                            if (totalDeduct > price) {
                                Double excess = sub(totalDeduct, price);
                                scoreUsed = sub(scoreLimit, excess);
                                totalDeduct = scoreUsed;

                                if (learnChecked) {
                                    learnChecked = false;
                                    learnUsed = 0.0;
                                    learnSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                                if (balanceChecked) {
                                    balanceChecked = false;
                                    balanceUsed = 0.0;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                }

                            } else if (learnChecked) {
                                learnUsed = learnLimit;
                                totalDeduct = add(scoreUsed, learnUsed);

                                if (totalDeduct < price) {
                                    if (balanceChecked) {
                                        balanceUsed = balanceLimit;
                                        totalDeduct = add(add(scoreUsed, learnUsed), balanceUsed);

                                        if (totalDeduct > price) {
                                            Double excess = sub(totalDeduct, price);
                                            balanceUsed = sub(balanceLimit, excess);
                                            totalDeduct = add(balanceUsed, add(scoreUsed, learnUsed));
                                        }
                                    }
                                } else {
                                    Double excess = sub(totalDeduct, price);
                                    learnUsed = sub(learnLimit, excess);
                                    totalDeduct = add(learnUsed, scoreUsed);
                                    if (balanceChecked) {
                                        balanceChecked = false;
                                        balanceUsed = 0.0;
                                        balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                    }
                                }

                            } else if (balanceChecked) {
                                balanceUsed = balanceLimit;
                                totalDeduct = add(scoreUsed, balanceUsed);

                                if (totalDeduct > price) {
                                    Double excess = sub(totalDeduct, price);
                                    balanceUsed = sub(balanceLimit, excess);
                                    totalDeduct = add(balanceUsed, scoreUsed);
                                }
                            }
                        }
                    }
                }

                refreshAmounts();
            }
        });

        // 学习金抵扣开关
        learnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // As with score, a zero learnLimit makes the tap a no-op except for the redraw.
                if (learnLimit > 0.0) {
                    if (learnChecked) {
                        // 取消学习金抵扣
                        learnChecked = false;
                        learnUsed = 0.0;
                        learnSwitch.setButtonDrawable(R.drawable.switch2);

                        // Turning learn off rebuilds the total from the red packet, then score,
                        // then balance, each reset to its full cap before trimming.
                        if (hongbaoUsed > 0.0) {
                            totalDeduct = hongbaoUsed;

                            if (totalDeduct < price) {
                                if (scoreChecked) {
                                    scoreUsed = scoreLimit;
                                    totalDeduct = add(scoreUsed, hongbaoUsed);

                                    if (totalDeduct > price) {
                                        Double excess = sub(totalDeduct, price);
                                        scoreUsed = sub(scoreLimit, excess);
                                        totalDeduct = add(scoreUsed, hongbaoUsed);

                                        if (balanceChecked) {
                                            balanceChecked = false;
                                            balanceUsed = 0.0;
                                            balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                        }
                                    } else if (balanceChecked) {
                                        balanceUsed = balanceLimit;
                                        totalDeduct = add(add(scoreUsed, hongbaoUsed), balanceUsed);

                                        if (totalDeduct > price) {
                                            Double excess = sub(totalDeduct, price);
                                            balanceUsed = sub(balanceLimit, excess);
                                            totalDeduct = add(balanceUsed, add(scoreUsed, hongbaoUsed));
                                        }
                                    }

                                } else if (balanceChecked) {
                                    balanceUsed = balanceLimit;
                                    totalDeduct = add(hongbaoUsed, balanceUsed);

                                    if (totalDeduct > price) {
                                        Double excess = sub(totalDeduct, price);
                                        balanceUsed = sub(balanceLimit, excess);
                                        totalDeduct = add(balanceUsed, hongbaoUsed);
                                    }
                                }

                            } else {
                                // The red packet alone reaches the price (equality included, since
                                // the test above is strict), so score and balance are switched off
                                // as well.
                                if (scoreChecked) {
                                    scoreChecked = false;
                                    scoreUsed = 0.0;
                                    scoreSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                                if (balanceChecked) {
                                    balanceChecked = false;
                                    balanceUsed = 0.0;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                            }

                        } else if (scoreChecked) {
                            scoreUsed = scoreLimit;
                            totalDeduct = scoreUsed;

                            if (totalDeduct > price) {
                                Double excess = sub(totalDeduct, price);
                                scoreUsed = sub(scoreLimit, excess);
                                totalDeduct = scoreUsed;

                                if (balanceChecked) {
                                    balanceChecked = false;
                                    balanceUsed = 0.0;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                            } else if (balanceChecked) {
                                balanceUsed = balanceLimit;
                                totalDeduct = add(scoreUsed, balanceUsed);

                                if (totalDeduct > price) {
                                    Double excess = sub(totalDeduct, price);
                                    balanceUsed = sub(balanceLimit, excess);
                                    totalDeduct = add(balanceUsed, scoreUsed);
                                }
                            }

                        } else if (balanceChecked) {
                            balanceUsed = balanceLimit;
                            totalDeduct = balanceUsed;

                            if (totalDeduct > price) {
                                Double excess = sub(totalDeduct, price);
                                balanceUsed = sub(balanceLimit, excess);
                                totalDeduct = balanceUsed;
                            }
                        } else {
                            // Nothing is left switched on, so the full price becomes payable.
                            totalDeduct = 0.0;
                        }

                    } else {
                        // 开启学习金抵扣
                        learnChecked = true;
                        learnUsed = learnLimit;
                        learnSwitch.setButtonDrawable(R.drawable.switch1);

                        if (hongbaoUsed > 0.0) {
                            totalDeduct = hongbaoUsed;

                            if (totalDeduct < price) {
                                if (scoreChecked) {
                                    scoreUsed = scoreLimit;
                                    totalDeduct = add(scoreUsed, hongbaoUsed);

                                    // When red packet plus score already exceed price, score is
                                    // trimmed. The learn switch just turned on is switched back
                                    // off, together with balance. Example: price 40, hongbao 20,
                                    // score 30 gives scoreUsed 20, and learn ends off.
                                    if (totalDeduct > price) {
                                        Double excess = sub(totalDeduct, price);
                                        scoreUsed = sub(scoreLimit, excess);
                                        totalDeduct = add(scoreUsed, hongbaoUsed);

                                        if (balanceChecked) {
                                            balanceChecked = false;
                                            balanceUsed = 0.0;
                                            balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                        }
                                        learnChecked = false;
                                        learnUsed = 0.0;
                                        learnSwitch.setButtonDrawable(R.drawable.switch2);
                                    } else {
                                        totalDeduct = add(add(scoreUsed, hongbaoUsed), learnUsed);

                                        if (totalDeduct > price) {
                                            Double excess = sub(totalDeduct, price);
                                            learnUsed = sub(learnLimit, excess);
                                            totalDeduct = add(learnUsed, add(scoreUsed, hongbaoUsed));

                                            if (balanceChecked) {
                                                balanceChecked = false;
                                                balanceUsed = 0.0;
                                                balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                            }
                                        } else if (balanceChecked) {
                                            balanceUsed = balanceLimit;
                                            totalDeduct = add(add(add(scoreUsed, hongbaoUsed), learnUsed), balanceUsed);

                                            if (totalDeduct > price) {
                                                Double excess = sub(totalDeduct, price);
                                                balanceUsed = sub(balanceLimit, excess);
                                                totalDeduct = add(balanceUsed, add(add(scoreUsed, hongbaoUsed), learnUsed));
                                            }
                                        }
                                    }

                                } else {
                                    totalDeduct = add(hongbaoUsed, learnUsed);

                                    if (totalDeduct > price) {
                                        Double excess = sub(totalDeduct, price);
                                        learnUsed = sub(learnLimit, excess);
                                        totalDeduct = add(learnUsed, hongbaoUsed);

                                        if (balanceChecked) {
                                            balanceChecked = false;
                                            balanceUsed = 0.0;
                                            balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                        }
                                    } else if (balanceChecked) {
                                        balanceUsed = balanceLimit;
                                        totalDeduct = add(add(hongbaoUsed, learnUsed), balanceUsed);

                                        if (totalDeduct > price) {
                                            Double excess = sub(totalDeduct, price);
                                            balanceUsed = sub(balanceLimit, excess);
                                            totalDeduct = add(balanceUsed, add(hongbaoUsed, learnUsed));
                                        }
                                    }
                                }

                            } else {
                                // The red packet already reaches the price, so turning learn on
                                // has no effect: learn is reverted at once, and score and balance
                                // are switched off too.
                                if (scoreChecked) {
                                    scoreChecked = false;
                                    scoreUsed = 0.0;
                                    scoreSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                                learnChecked = false;
                                learnUsed = 0.0;
                                learnSwitch.setButtonDrawable(R.drawable.switch2);
                                if (balanceChecked) {
                                    balanceChecked = false;
                                    balanceUsed = 0.0;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                            }

                        } else if (scoreChecked) {
                            scoreUsed = scoreLimit;
                            totalDeduct = scoreUsed;

                            if (totalDeduct > price) {
                                Double excess = sub(totalDeduct, price);
                                scoreUsed = sub(scoreLimit, excess);
                                totalDeduct = scoreUsed;

                                if (balanceChecked) {
                                    balanceChecked = false;
                                    balanceUsed = 0.0;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                                learnChecked = false;
                                learnUsed = 0.0;
                                learnSwitch.setButtonDrawable(R.drawable.switch2);
                            } else {
                                totalDeduct = add(scoreUsed, learnUsed);

                                if (totalDeduct > price) {
                                    Double excess = sub(totalDeduct, price);
                                    learnUsed = sub(learnLimit, excess);
                                    totalDeduct = add(learnUsed, scoreUsed);

                                    if (balanceChecked) {
                                        balanceChecked = false;
                                        balanceUsed = 0.0;
                                        balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                    }
                                } else if (balanceChecked) {
                                    balanceUsed = balanceLimit;
                                    totalDeduct = add(add(scoreUsed, learnUsed), balanceUsed);

                                    if (totalDeduct > price) {
                                        Double excess = sub(totalDeduct, price);
                                        balanceUsed = sub(balanceLimit, excess);
                                        totalDeduct = add(balanceUsed, add(scoreUsed, learnUsed));
                                    }
                                }
                            }

                        } else {
                            // Without a red packet or score, learn counts first; balance is added
                            // after it and trimmed if the sum passes price.
                            totalDeduct = learnUsed;

                            if (totalDeduct > price) {
                                Double excess = sub(totalDeduct, price);
                                learnUsed = sub(learnLimit, excess);
                                totalDeduct = learnUsed;

                                if (balanceChecked) {
                                    balanceChecked = false;
                                    balanceUsed = 0.0;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                            } else if (balanceChecked) {
                                balanceUsed = balanceLimit;
                                totalDeduct = add(learnUsed, balanceUsed);

                                if (totalDeduct > price) {
                                    Double excess = sub(totalDeduct, price);
                                    balanceUsed = sub(balanceLimit, excess);
                                    totalDeduct = add(balanceUsed, learnUsed);
                                }
                            }
                        }
                    }
                }

                refreshAmounts();
            }
        });

        // 余额抵扣开关
        balanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A zero balanceLimit makes the tap a no-op apart from the redraw.
                if (balanceLimit > 0.0) {
                    if (balanceChecked) {
                        // 取消余额抵扣
                        balanceChecked = false;
                        balanceSwitch.setButtonDrawable(R.drawable.switch2);
                        balanceUsed = 0.0;

                        // Turning balance off rebuilds the total from the red packet, then score,
                        // then learn, each reset to its full cap before trimming.
                        if (hongbaoUsed > 0.0) {
                            totalDeduct = hongbaoUsed;

                            if (totalDeduct < price) {
                                if (scoreChecked) {
                                    scoreUsed = scoreLimit;
                                    totalDeduct = add(scoreUsed, hongbaoUsed);

                                    if (totalDeduct > price) {
                                        Double excess = sub(totalDeduct, price);
                                        scoreUsed = sub(scoreLimit, excess);
                                        totalDeduct = add(scoreUsed, hongbaoUsed);

                                        if (learnChecked) {
                                            learnChecked = false;
                                            learnUsed = 0.0;
                                            learnSwitch.setButtonDrawable(R.drawable.switch2);
                                        }
                                    } else if (learnChecked) {
                                        learnUsed = learnLimit;
                                        totalDeduct = add(add(scoreUsed, hongbaoUsed), learnUsed);

                                        if (totalDeduct > price) {
                                            Double excess = sub(totalDeduct, price);
                                            learnUsed = sub(learnLimit, excess);
                                            totalDeduct = add(learnUsed, add(scoreUsed, hongbaoUsed));
                                        }
                                    }

                                } else if (learnChecked) {
                                    learnUsed = learnLimit;
                                    totalDeduct = add(hongbaoUsed, learnUsed);

                                    if (totalDeduct > price) {
                                        Double excess = sub(totalDeduct, price);
                                        learnUsed = sub(learnLimit, excess);
                                        totalDeduct = add(learnUsed, hongbaoUsed);
                                    }
                                }

                            } else {
                                if (scoreChecked) {
                                    scoreChecked = false;
                                    scoreUsed = 0.0;
                                    scoreSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                                if (learnChecked) {
                                    learnChecked = false;
                                    learnUsed = 0.0;
                                    learnSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                            }

                        } else if (scoreChecked) {
                            scoreUsed = scoreLimit;
                            totalDeduct = scoreUsed;

                            if (totalDeduct > price) {
                                Double excess = sub(totalDeduct, price);
                                scoreUsed = sub(scoreLimit, excess);
                                totalDeduct = scoreUsed;

                                if (learnChecked) {
                                    learnChecked = false;
                                    learnUsed = 0.0;
                                    learnSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                            } else if (learnChecked) {
                                learnUsed = learnLimit;
                                totalDeduct = add(scoreUsed, learnUsed);

                                if (totalDeduct > price) {
                                    Double excess = sub(totalDeduct, price);
                                    learnUsed = sub(learnLimit, excess);
                                    totalDeduct = add(learnUsed, scoreUsed);
                                }
                            }

                        } else if (learnChecked) {
                            learnUsed = learnLimit;
                            totalDeduct = learnUsed;

                            if (totalDeduct > price) {
                                Double excess = sub(totalDeduct, price);
                                learnUsed = sub(learnLimit, excess);
                                totalDeduct = learnUsed;
                            }
                        } else {
                            totalDeduct = 0.0;
                        }

                    } else if (totalDeduct < price) {
                        // 开启余额抵扣
                        balanceChecked = true;
                        balanceUsed = balanceLimit;
                        balanceSwitch.setButtonDrawable(R.drawable.switch1);

                        if (hongbaoUsed > 0.0) {
                            totalDeduct = hongbaoUsed;

                            // The red packet alone exceeds the price, so every other deduction is
                            // switched off, including the balance just enabled.
                            if (totalDeduct > price) {
                                if (scoreChecked) {
                                    scoreChecked = false;
                                    scoreUsed = 0.0;
                                    scoreSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                                if (learnChecked) {
                                    learnChecked = false;
                                    learnUsed = 0.0;
                                    learnSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                                balanceChecked = false;
                                balanceUsed = 0.0;
                                balanceSwitch.setButtonDrawable(R.drawable.switch2);

                            } else if (scoreChecked) {
                                scoreUsed = scoreLimit;
                                totalDeduct = add(scoreUsed, hongbaoUsed);

                                if (totalDeduct > price) {
                                    Double excess = sub(totalDeduct, price);
                                    scoreUsed = sub(scoreLimit, excess);
                                    totalDeduct = add(scoreUsed, hongbaoUsed);

                                    if (learnChecked) {
                                        learnChecked = false;
                                        learnUsed = 0.0;
                                        learnSwitch.setButtonDrawable(R.drawable.switch2);
                                    }
                                    balanceChecked = false;
                                    balanceUsed = 0.0;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);

                                } else if (learnChecked) {
                                    learnUsed = learnLimit;
                                    totalDeduct = add(add(scoreUsed, hongbaoUsed), learnUsed);

                                    // If learn already makes the total pass price, learn is
                                    // trimmed and balance is switched back off, since no amount is
                                    // left for it.
                                    if (totalDeduct > price) {
                                        Double excess = sub(totalDeduct, price);
                                        learnUsed = sub(learnLimit, excess);
                                        totalDeduct = add(learnUsed, add(scoreUsed, hongbaoUsed));
                                        balanceChecked = false;
                                        balanceUsed = 0.0;
                                        balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                    } else {
                                        // Worked case: price 100, hongbao 10, score 20, learn 30,
                                        // balanceLimit 50. The total goes 10, 30, 60, then 110, so
                                        // balanceUsed is cut to 50 - 10 = 40 and totalDeduct ends
                                        // at 100.
                                        totalDeduct = add(add(add(scoreUsed, hongbaoUsed), learnUsed), balanceUsed);

                                        if (totalDeduct > price) {
                                            Double excess = sub(totalDeduct, price);
                                            balanceUsed = sub(balanceLimit, excess);
                                            totalDeduct = add(balanceUsed, add(add(scoreUsed, hongbaoUsed), learnUsed));
                                        }
                                    }

                                } else {
                                    totalDeduct = add(add(scoreUsed, hongbaoUsed), balanceUsed);

                                    if (totalDeduct > price) {
                                        Double excess = sub(totalDeduct, price);
                                        balanceUsed = sub(balanceLimit, excess);
                                        totalDeduct = add(balanceUsed, add(scoreUsed, hongbaoUsed));
                                    }
                                }

                            } else if (learnChecked) {
                                learnUsed = learnLimit;
                                totalDeduct = add(hongbaoUsed, learnUsed);

                                if (totalDeduct > price) {
                                    Double excess = sub(totalDeduct, price);
                                    learnUsed = sub(learnLimit, excess);
                                    totalDeduct = add(learnUsed, hongbaoUsed);
                                    balanceChecked = false;
                                    balanceUsed = 0.0;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                } else {
                                    totalDeduct = add(add(hongbaoUsed, learnUsed), balanceUsed);

                                    if (totalDeduct > price) {
                                        Double excess = sub(totalDeduct, price);
                                        balanceUsed = sub(balanceLimit, excess);
                                        totalDeduct = add(balanceUsed, add(hongbaoUsed, learnUsed));
                                    }
                                }

                            } else {
                                totalDeduct = add(hongbaoUsed, balanceUsed);

                                if (totalDeduct > price) {
                                    Double excess = sub(totalDeduct, price);
                                    balanceUsed = sub(balanceLimit, excess);
                                    totalDeduct = add(balanceUsed, hongbaoUsed);
                                }
                            }

                        } else if (scoreChecked) {
                            scoreUsed = scoreLimit;
                            totalDeduct = scoreUsed;

                            if (totalDeduct > price) {
                                Double excess = sub(totalDeduct, price);
                                scoreUsed = sub(scoreLimit, excess);
                                totalDeduct = scoreUsed;

                                if (learnChecked) {
                                    learnChecked = false;
                                    learnUsed = 0.0;
                                    learnSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                                balanceChecked = false;
                                balanceUsed = 0.0;
                                balanceSwitch.setButtonDrawable(R.drawable.switch2);

                            } else if (learnChecked) {
                                learnUsed = learnLimit;
                                totalDeduct = add(scoreUsed, learnUsed);

                                if (totalDeduct > price) {
                                    Double excess = sub(totalDeduct, price);
                                    learnUsed = sub(learnLimit, excess);
                                    totalDeduct = add(learnUsed, scoreUsed);
                                    balanceChecked = false;
                                    balanceUsed = 0.0;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                } else {
                                    totalDeduct = add(add(scoreUsed, learnUsed), balanceUsed);

                                    if (totalDeduct > price) {
                                        Double excess = sub(totalDeduct, price);
                                        balanceUsed = sub(balanceLimit, excess);
                                        totalDeduct = add(balanceUsed, add(scoreUsed, learnUsed));
                                    }
                                }

                            } else {
                                totalDeduct = add(scoreUsed, balanceUsed);

                                if (totalDeduct > price) {
                                    Double excess = sub(totalDeduct, price);
                                    balanceUsed = sub(balanceLimit, excess);
                                    totalDeduct = add(balanceUsed, scoreUsed);
                                }
                            }

                        } else if (learnChecked) {
                            learnUsed = learnLimit;
                            totalDeduct = learnUsed;

                            if (totalDeduct > price) {
                                Double excess = sub(totalDeduct, price);
                                learnUsed = sub(learnLimit, excess);
                                totalDeduct = learnUsed;
                                balanceChecked = false;
                                balanceUsed = 0.0;
                                balanceSwitch.setButtonDrawable(R.drawable.switch2);
                            } else {
                                totalDeduct = add(learnUsed, balanceUsed);

                                if (totalDeduct > price) {
                                    Double excess = sub(totalDeduct, price);
                                    balanceUsed = sub(balanceLimit, excess);
                                    totalDeduct = add(balanceUsed, learnUsed);
                                }
                            }

                        } else {
                            totalDeduct = balanceUsed;

                            if (totalDeduct > price) {
                                Double excess = sub(totalDeduct, price);
                                balanceUsed = sub(balanceLimit, excess);
                                totalDeduct = balanceUsed;
                            }
                        }

                    } else {
                        // This message appears when balance is off and totalDeduct already reaches
                        // price. The switch stays off, and refreshAmounts redraws the same
                        // numbers.
                        ToastUtil.showCenterToast(context, "当前支付金额已抵扣完，不需要使用余额抵扣");
                    }
                }

                refreshAmounts();
            }
        });

        // 选择红包
        hongbaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the order price, the order type as scope, the current red-packet id and
                // the order id. The list screen's reply is handled in onActivityResult.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, V9PayHongbaoListActivity.class);
                    intent.putExtra("amount", price);
                    intent.putExtra("scope", product.getOrderType());
                    intent.putExtra("id", hongbaoId);
                    intent.putExtra("orderId", product.getOrderId());
                    startActivityForResult(intent, 1);
                    return;
                }
                ToastUtil.showCenterToast(context, getString(R.string.no_network));
            }
        });

        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // payType only changes the icons and the branch that startPay takes; setParams
                // does not send it.
                payType = 1;
                aliIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                wxIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                upIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
            }
        });

        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 2;
                aliIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                wxIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                upIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
            }
        });

        upPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 4 makes startPay open the bank-info screen instead of sending a payment
                // request.
                payType = 4;
                aliIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                wxIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                upIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
            }
        });

        // 点击支付协议（同意才能支付）
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles agreed from its own value rather than from the CheckBox state, and swaps
                // the background to match. The pay button refuses to proceed while agreed is
                // false.
                if (agreed) {
                    agreed = false;
                    agreeCheckBox.setBackgroundResource(R.drawable.enroll_white);
                    return;
                }
                agreed = true;
                agreeCheckBox.setBackgroundResource(R.drawable.enroll_white_select);
            }
        });

        // 支付协议说明
        readDealText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the payment agreement in the in-app web view, titled with the agreement
                // string.
                Intent setIntent = new Intent(context, V9TravelWebViewActivity.class);
                setIntent.putExtra("url", "https://wx.payapp.example/bulletin/detail/240");
                setIntent.putExtra("title", getString(R.string.pay_xieyi));
                startActivity(setIntent);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks are applied in order: network, then agreement, then the paying guard. A
                // tap while paying is true is ignored without a message.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (agreed) {
                        if (!paying) {
                            if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                                Map<String, Object> props = new HashMap<>();
                                props.put("appVersion", "Android" + CrashApplication.version);
                                props.put("appPlat", "Android");
                                props.put("option", "recharge");
                                props.put("count", "1");
                                props.put("sum", "" + payAmount);
                                Countly.sharedInstance().events().recordEvent("RECAHRGE_CONFIRM_PAY", props, 1);
                            }
                            // paying is set before dispatch. It is cleared by the request
                            // callbacks, by failure branches and by onResume.
                            paying = true;
                            Log.i("paymentAmount", (payAmount.doubleValue() == 0.0) + "");
                            // A zero remainder is settled entirely by deductions through
                            // deductPay; a positive remainder goes to the selected wallet through
                            // startPay.
                            if (payAmount.doubleValue() == 0.0) {
                                deductPay();
                                return;
                            }
                            if (payAmount > 0.0) {
                                startPay();
                                return;
                            }
                            // sub clamps at 0, so refreshAmounts never yields a negative
                            // payAmount. This branch handles any other negative value by resetting
                            // paying and warning the user.
                            paying = false;
                            ToastUtil.showCenterToast(context, "请确认支付金额不能小于0元");
                        }
                        return;
                    }
                    ToastUtil.showCenterToast(context, getString(R.string.pay_xieyi_item));
                    return;
                }
                ToastUtil.showCenterToast(context, getString(R.string.no_network));
            }
        });
    }

    /**
     * Divides to scale decimal places with half-up rounding: div(10, 3, 2) returns 3.33. A
     * negative scale throws before any division, and a v2 of 0 makes BigDecimal.divide throw
     * ArithmeticException.
     */
    public double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    // 加载数据出错时提示，确认后关闭页面
    public void errorDialog() {
        // Used by both loaders' failure paths. OK finishes the activity. The dialog stays
        // cancelable, so Back dismisses it without finishing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.loading_error));
        builder.setTitle(R.string.base_Error);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                V9PayActivity.this.finish();
            }
        });
        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception ex) {
            // 页面已关闭时无法显示对话框，忽略
        }
    }

    /**
     * Accepts what values 0 to 3 alike and recomputes from the red-packet face value and the full
     * score cap, ignoring learn, balance and the switch flags. For example, price 100,
     * hongbaoPrice 10 and scoreLimit 5 give payAmount 85 and a sale line of discountAmount + 15.
     */
    public void handleMsg(Message message) {
        int what = message.what;
        if (what != 0 && what != 1 && what != 2 && what != 3) {
            return;
        }
        payAmount = sub(sub(price, hongbaoPrice), scoreLimit);
        salePriceText.setText("¥" + String.valueOf(discountAmount + sub(price, payAmount).doubleValue()));
        priceText.setText("¥" + payAmount);
    }

    public void initProduct() {
        Properties prop = new Properties();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Reads the Product passed under "product". Price strings go through
            // Double.parseDouble, so a non-numeric string throws NumberFormatException and a null
            // one throws NullPointerException, aborting onCreate.
            product = (Product) extras.getSerializable("product");
            prop.setProperty("type", product.getOrderType());
            price = Double.parseDouble(product.getPrice());
            originPrice = Double.parseDouble(product.getOrginPrice());
            // sub clamps at 0: an origin price of 199 and a price of 149 give 50, and an origin
            // price below the price gives 0.
            discountAmount = sub(originPrice, price);
            priceText.setText(getString(R.string.teacher_withdraw_fuhao) + price);
            costPriceText.setText(getString(R.string.teacher_withdraw_fuhao) + String.valueOf(originPrice));
            // payAmount equals price until ajaxLoadList replies and refreshAmounts recomputes it.
            payAmount = price;
            ajaxLoadList();
        }
        // Runs whether or not extras were present, while ajaxLoadList runs only when a product was
        // read.
        ajaxLoadConfig();
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        priceText = (TextView) findViewById(R.id.price_text);
        aliPayLayout = (RelativeLayout) findViewById(R.id.rl_ali_pay);
        wxPayLayout = (RelativeLayout) findViewById(R.id.rl_wx_pay);
        upPayLayout = (RelativeLayout) findViewById(R.id.rl_up_pay);
        payButton = (Button) findViewById(R.id.pay_btn);
        scoreSwitch = (ToggleButton) findViewById(R.id.score_switch_btn);
        balanceSwitch = (ToggleButton) findViewById(R.id.balance_switch_btn);
        learnSwitch = (ToggleButton) findViewById(R.id.learn_switch_btn);
        learnAmountText = (TextView) findViewById(R.id.learn_amount);
        balanceAmountText = (TextView) findViewById(R.id.balance_amount);
        costPriceText = (TextView) findViewById(R.id.cost_price);
        salePriceText = (TextView) findViewById(R.id.sale_price);
        scoreText = (TextView) findViewById(R.id.tv_score);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        learnText = (TextView) findViewById(R.id.tv_learn);
        agreeCheckBox = (CheckBox) findViewById(R.id.checkbox_agree);
        readDealText = (TextView) findViewById(R.id.read_deal);
        hongbaoAmountText = (TextView) findViewById(R.id.tv_hongbao_amount);
        aliIcon = (ImageView) findViewById(R.id.iv_ali);
        wxIcon = (ImageView) findViewById(R.id.iv_wx);
        upIcon = (ImageView) findViewById(R.id.iv_up);
        // payType is still its initial 1 here, so the Alipay icon starts selected.
        if (payType == 1) {
            aliIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
        } else if (payType == 2) {
            wxIcon.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
        }
        scoreLayout = (RelativeLayout) findViewById(R.id.rl_score);
        hongbaoLayout = (RelativeLayout) findViewById(R.id.rl_hongbao);
        balanceLayout = (RelativeLayout) findViewById(R.id.rl_balance);
        learnLayout = (RelativeLayout) findViewById(R.id.rl_learn);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_pay);
        // The loading overlay is shown and the button row hidden until ajaxLoadList succeeds, so
        // the user cannot pay before the deductions are known.
        loadingLayout.setVisibility(View.VISIBLE);
        payListLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        btnLayout = (RelativeLayout) findViewById(R.id.btn_rl);
        btnLayout.setVisibility(View.GONE);
    }

    // 按所选支付方式发起支付
    public final void startPay() {
        // Saves the order type and amount to the ZIXUN preferences with commit, which writes
        // synchronously before any payment starts.
        SharedPreferences.Editor editor = getSharedPreferences("ZIXUN", MODE_PRIVATE).edit();
        editor.putString("orderType", product.getOrderType());
        editor.putString("pay_amount", "" + payAmount);
        editor.commit();
        // Types 1 and 2 show the blocking dialog and start a server request. The dialog is
        // dismissed through dialogHandler by the request callbacks.
        if (payType == 1) {
            new Properties().setProperty("paytype", "ali");
            showDialg();
            ali_pay();
            return;
        }
        if (payType == 2) {
            new Properties().setProperty("paytype", "weixin");
            showDialg();
            requestWxPay();
            return;
        }
        if (payType == 4) {
            // No dialog and no request are used for this type. The bank-info screen opens, and
            // paying stays true until onResume clears it on return.
            startActivity(new Intent(context, BankInfoActivity.class));
        }
    }

    // 支付金额为0时，全部由抵扣完成支付
    public final void deductPay() {
        // Settles an order whose remainder is 0 by posting the same setParams form to the
        // deduction endpoint. For any order type outside the list below, url is the empty string.
        showDialg();
        SharedPreferences.Editor editor = getSharedPreferences("ZIXUN", MODE_PRIVATE).edit();
        editor.putString("orderType", product.getOrderType());
        editor.commit();
        String url = OrderType.COUPON_COURSE_ORDERS.getValue().equals(product.getOrderType())
                || OrderType.MMK_RECHARGE.getValue().equals(product.getOrderType())
                || OrderType.FM_PAY.getValue().equals(product.getOrderType())
                || OrderType.COUPON_RECORD.getValue().equals(product.getOrderType())
                || OrderType.FM_PACKAGE_ORDER.getValue().equals(product.getOrderType())
                || OrderType.ACTIVITY_PHASE_SALE_ORDER.getValue().equals(product.getOrderType())
                ? "https://api.payapp.example/pay/dedcut/appPay" : "";

        Request<JSONObject> request = new JsonRequest(1, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialogHandler.sendMessage(dialogHandler.obtainMessage(1, Boolean.TRUE));
                        paying = false;
                        Log.i("TAG", "onResponse: " + response);
                        try {
                            // On success the result screen gets way as an empty string, plus the
                            // learn amount, which the Alipay success path does not pass.
                            if (response.getInt("code") == 0) {
                                product.setFavorablePrice(String.valueOf(payAmount));
                                Intent intent = new Intent(getApplicationContext(), V9PayResultActivity.class);
                                intent.putExtra("way", "");
                                intent.putExtra("product", product);
                                intent.putExtra("score", scoreChecked ? scoreUsed.doubleValue() : 0.0);
                                intent.putExtra("learn", learnChecked ? learnUsed.doubleValue() : 0.0);
                                intent.putExtra("hongbao", hongbaoUsed);
                                intent.putExtra("balance", balanceChecked ? balanceUsed.doubleValue() : 0.0);
                                startActivity(intent);
                                V9PayActivity.this.finish();
                                return;
                            }
                            // A nonzero code shows the server message; the dialog and paying were
                            // already reset at the top of this callback.
                            ToastUtil.showCenterToast(context, response.getString("message"));
                        } catch (Exception ex) {
                            dialogHandler.sendMessage(dialogHandler.obtainMessage(1, Boolean.TRUE));
                            paying = false;
                            ToastUtil.showCenterToast(context, getString(R.string.base_pay_issue));
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogHandler.sendMessage(dialogHandler.obtainMessage(1, Boolean.TRUE));
                paying = false;
                ToastUtil.showCenterToast(context, getString(R.string.base_pay_issue));
                error.printStackTrace();
            }
        }, setParams());
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(request);
    }

    // 刷新支付金额和抵扣细项显示
    public final void refreshAmounts() {
        // Redisplays the shared fields and performs one derivation: payAmount = price -
        // totalDeduct, clamped at 0 by sub. With price 100 and totalDeduct 35, the total line
        // shows ¥65.0.
        hongbaoAmountText.setText("-¥" + hongbaoUsed);
        salePriceText.setText("-¥" + totalDeduct);
        if (scoreChecked) {
            scoreText.setText("已抵扣" + scoreUsed + "元");
        } else {
            // While score is off, its row shows the cap times 100 and then the cap itself: a cap
            // of 2.5 shows 250.0 and 2.5元.
            scoreText.setText(getResources().getString(R.string.hongbao_can_use) + mul(scoreLimit.doubleValue(), 100.0)
                    + getResources().getString(R.string.score_dk) + scoreLimit + "元");
        }
        balanceText.setText("已抵扣" + balanceUsed + "元");
        learnText.setText("已抵扣" + learnUsed + "元");
        payAmount = sub(price, totalDeduct);
        priceText.setText("¥" + payAmount);
    }

    public double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    // 开启微信支付，需先检查微信版本是否支持支付
    public final void requestWxPay() {
        // getWXAppSupportAPI reports the API level of the installed WeChat. Below the fixed
        // threshold, the dialog is dismissed, paying is cleared, a version message is shown and no
        // request is sent.
        if (wxApi.getWXAppSupportAPI() >= 570425345) {
            weixinPay();
            return;
        }
        dialogHandler.sendMessage(dialogHandler.obtainMessage(1, Boolean.TRUE));
        paying = false;
        Toast.makeText(context, getString(R.string.pay_weixin_version), Toast.LENGTH_LONG).show();
    }

    // 微信支付
    public final void weixinPay() {
        // Only the listed order types get the WeChat endpoint; any other type leaves url as the
        // empty string.
        String url = OrderType.COUPON_COURSE_ORDERS.getValue().equals(product.getOrderType())
                || OrderType.MMK_RECHARGE.getValue().equals(product.getOrderType())
                || OrderType.FM_PAY.getValue().equals(product.getOrderType())
                || OrderType.COUPON_RECORD.getValue().equals(product.getOrderType())
                || OrderType.FM_PACKAGE_ORDER.getValue().equals(product.getOrderType())
                || OrderType.ACTIVITY_PHASE_SALE_ORDER.getValue().equals(product.getOrderType())
                || OrderType.ENROLLMENT_REVIEW_FEE.getValue().equals(product.getOrderType())
                ? "https://api.payapp.example/pay/wxpay/appPay" : "";

        Log.i("TAG", url);

        Request<JSONObject> request = new JsonRequest(1, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialogHandler.sendMessage(dialogHandler.obtainMessage(1, Boolean.TRUE));
                        paying = false;
                        Log.i("TAG", "onResponse: " + response);

                        try {
                            if (response.getInt("code") == 0) {
                                JSONObject data = response.getJSONObject("data");

                                // Copies the seven PayReq fields from data, and sendReq hands them
                                // to WeChat through the API registered in onCreate. A missing key
                                // throws JSONException, which the catch below turns into the
                                // generic pay-issue toast.
                                PayReq req = new PayReq();
                                req.appId = data.getString("appid");
                                req.partnerId = data.getString("partnerid");
                                req.prepayId = data.getString("prepayid");
                                req.nonceStr = data.getString("noncestr");
                                req.timeStamp = data.getString("timestamp");
                                req.packageValue = data.getString("package");
                                req.sign = data.getString("sign");
                                wxApi.sendReq(req);
                                return;
                            }
                            ToastUtil.showCenterToast(context, response.getString("message"));
                        } catch (Exception e) {
                            dialogHandler.sendMessage(dialogHandler.obtainMessage(1, Boolean.TRUE));
                            paying = false;
                            ToastUtil.showCenterToast(context, getString(R.string.base_pay_issue));
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogHandler.sendMessage(dialogHandler.obtainMessage(1, Boolean.TRUE));
                paying = false;
                ToastUtil.showCenterToast(context, getString(R.string.base_pay_issue));
                error.printStackTrace();
            }
        }, setParams());
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 is processed, whatever the request code. With resultCode 1 and no
        // Intent, data.getStringExtra would throw NullPointerException.
        if (resultCode != 1) {
            return;
        }
        // The "OnClick" marker means the user chose no red packet. Score, learn and balance are
        // then reapplied in that order. Example: price 50, score limit 30, learn limit 40 gives
        // 30, then 70; learnUsed is cut to 20, the total ends at 50, and balance is switched off.
        if ("OnClick".equals(data.getStringExtra("from"))) {
            // 不使用红包，按寻丝、学习金、余额的顺序重新计算抵扣
            Log.e("TAG", "onActivityResult: 2");
            hongbaoAmountText.setText(getString(R.string.hongbao_not_use));
            hongbaoPrice = 0.0;
            hongbaoUsed = 0.0;
            hongbaoId = -1;
            if (scoreChecked) {
                Double limit = scoreLimit;
                scoreUsed = limit;
                totalDeduct = limit;
                if (limit > price) {
                    Double excess = sub(totalDeduct, price);
                    totalDeduct = scoreUsed = sub(scoreLimit, excess);
                    if (learnChecked) {
                        learnChecked = false;
                        learnUsed = 0.0;
                        learnSwitch.setButtonDrawable(R.drawable.switch2);
                    }
                    balanceChecked = false;
                    balanceUsed = 0.0;
                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                } else if (learnChecked) {
                    learnUsed = learnLimit;
                    if ((totalDeduct = add(scoreUsed, learnUsed)) > price) {
                        Double excess = sub(totalDeduct, price);
                        totalDeduct = add(learnUsed = sub(learnLimit, excess), scoreUsed);
                        balanceChecked = false;
                        balanceUsed = 0.0;
                        balanceSwitch.setButtonDrawable(R.drawable.switch2);
                    } else if (balanceChecked && (totalDeduct = add(add(scoreUsed, learnUsed), balanceUsed = balanceLimit)) > price) {
                        Double excess = sub(totalDeduct, price);
                        totalDeduct = add(balanceUsed = sub(balanceLimit, excess), add(scoreUsed, learnUsed));
                    }
                } else if (balanceChecked && (totalDeduct = add(scoreUsed, balanceUsed = balanceLimit)) > price) {
                    Double excess = sub(totalDeduct, price);
                    totalDeduct = add(balanceUsed = sub(balanceLimit, excess), scoreUsed);
                }
            } else if (learnChecked) {
                Double limit = learnLimit;
                learnUsed = limit;
                totalDeduct = limit;
                if (limit > price) {
                    Double excess = sub(totalDeduct, price);
                    totalDeduct = learnUsed = sub(learnLimit, excess);
                    balanceChecked = false;
                    balanceUsed = 0.0;
                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                } else if (balanceChecked && (totalDeduct = add(learnUsed, balanceUsed = balanceLimit)) > price) {
                    Double excess = sub(totalDeduct, price);
                    totalDeduct = add(balanceUsed = sub(balanceLimit, excess), learnUsed);
                }
            } else if (balanceChecked) {
                // The chained assignment sets both totalDeduct and balanceUsed to the full cap
                // before comparing. They are trimmed together only when the cap passes price.
                if ((totalDeduct = balanceUsed = balanceLimit) > price) {
                    Double excess = sub(totalDeduct, price);
                    totalDeduct = balanceUsed = sub(balanceLimit, excess);
                }
            } else {
                totalDeduct = 0.0;
            }
            refreshAmounts();
            return;
        }

        // 选择了红包，重置其它抵扣
        hongbaoPrice = data.getDoubleExtra("price", 0.0);
        hongbaoUsed = data.getDoubleExtra("price", 0.0);
        hongbaoId = data.getIntExtra("id", -1);
        // A 30 red packet on a 20 order sets hongbaoUsed and totalDeduct to 20, while hongbaoPrice
        // stays 30.
        if (hongbaoUsed > price) {
            totalDeduct = hongbaoUsed = price;
        }
        // All three switches are turned off and redrawn, so the user must re-enable score, learn
        // or balance after picking a red packet.
        scoreChecked = false;
        learnChecked = false;
        balanceChecked = false;
        scoreUsed = 0.0;
        learnUsed = 0.0;
        balanceUsed = 0.0;
        scoreSwitch.setButtonDrawable(R.drawable.switch2);
        learnSwitch.setButtonDrawable(R.drawable.switch2);
        balanceSwitch.setButtonDrawable(R.drawable.switch2);
        if (scoreChecked) {
            scoreUsed = scoreLimit;
            if ((totalDeduct = add(hongbaoUsed, scoreUsed)) > price) {
                Double excess = sub(totalDeduct, price);
                scoreUsed = sub(scoreLimit, excess);
                totalDeduct = add(hongbaoUsed, scoreUsed);
            } else if (learnChecked) {
                learnUsed = learnLimit;
                if ((totalDeduct = add(add(hongbaoUsed, scoreUsed), learnUsed)) > price) {
                    Double excess = sub(totalDeduct, price);
                    learnUsed = sub(learnLimit, excess);
                    totalDeduct = add(add(hongbaoUsed, scoreUsed), learnUsed);
                    balanceChecked = false;
                    balanceUsed = 0.0;
                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                } else if (balanceChecked && (totalDeduct = add(add(add(hongbaoUsed, scoreUsed), learnUsed), balanceUsed)) > price) {
                    Double excess = sub(totalDeduct, price);
                    balanceUsed = sub(balanceLimit, excess);
                    totalDeduct = add(add(add(hongbaoUsed, scoreUsed), learnUsed), balanceUsed);
                }
            } else if (balanceChecked && (totalDeduct = add(add(hongbaoUsed, scoreUsed), balanceUsed)) > price) {
                Double excess = sub(totalDeduct, price);
                balanceUsed = sub(balanceLimit, excess);
                totalDeduct = add(add(hongbaoUsed, scoreUsed), balanceUsed);
            }
        } else if (learnChecked) {
            learnUsed = learnLimit;
            if ((totalDeduct = add(hongbaoUsed, learnUsed)) > price) {
                Double excess = sub(totalDeduct, price);
                learnUsed = sub(learnLimit, excess);
                totalDeduct = add(hongbaoUsed, learnUsed);
                balanceChecked = false;
                balanceUsed = 0.0;
                balanceSwitch.setButtonDrawable(R.drawable.switch2);
            } else if (balanceChecked && (totalDeduct = add(add(hongbaoUsed, learnUsed), balanceUsed)) > price) {
                Double excess = sub(totalDeduct, price);
                balanceUsed = sub(balanceLimit, excess);
                totalDeduct = add(add(hongbaoUsed, learnUsed), balanceUsed);
            }
        } else if (balanceChecked) {
            if ((totalDeduct = add(hongbaoUsed, balanceUsed)) > price) {
                Double excess = sub(totalDeduct, price);
                balanceUsed = sub(balanceLimit, excess);
                totalDeduct = add(hongbaoUsed, balanceUsed);
            }
        } else if ((totalDeduct = hongbaoUsed) > price) {
            Double excess = sub(totalDeduct, price);
            totalDeduct = hongbaoUsed = sub(hongbaoPrice, excess);
        }
        refreshAmounts();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.v9_pay);
        StatusBarHelper.setStatusBar(this, true);
        LocaleUtils.applySavedLanguage(this);
        // context is the activity itself and is used by the requests, toasts and intents
        // throughout this class.
        context = this;
        activityHandler = new ActivityHandler(this);
        instance = this;

        // 注册微信支付
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // setParams later reads member.getId and getUsername, so a null current user makes each
        // payment request throw.
        member = app.getCurrentUser();
        // The views must exist before initProduct writes prices into them, and before bindEvents
        // attaches listeners to them.
        initView();
        initProduct();
        bindEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a still-showing progress dialog so that it does not outlive the destroyed
        // window, for example when the activity closes mid-payment.
        Dialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Drops the static reference so the destroyed activity is not reachable through instance.
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from Alipay, WeChat or the bank screen re-enables the pay button, because the
        // wallet flows resume this activity.
        paying = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking is started and stopped with the activity's visible lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Builds the form shared by the Alipay, WeChat and deduction requests. total_fee is payAmount,
     * and each deduction amount is sent only when its flag is on, otherwise "0". Values are read
     * at call time, so they match the last refreshAmounts. With hongbaoId -1, hongbao_amount is
     * "0" and hongbao_id is left out.
     */
    public Map<String, String> setParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(member.getId()));
        params.put("username", member.getUsername());
        params.put("total_fee", String.valueOf(payAmount));
        params.put("table_name", product.getOrderType());
        params.put("record_id", product.getOrderId());
        params.put("source", "Android");
        params.put("fund_amount", learnChecked ? String.valueOf(learnUsed) : "0");
        params.put("balance_amount", balanceChecked ? String.valueOf(balanceUsed) : "0");
        params.put("score_amount", scoreChecked ? String.valueOf(scoreUsed) : "0");
        params.put("appversion", getString(R.string.app_version_name));
        if (hongbaoId == -1) {
            params.put("hongbao_amount", String.valueOf(0));
        } else {
            if (hongbaoPrice > price) {
                params.put("hongbao_amount", String.valueOf(hongbaoUsed));
            } else {
                params.put("hongbao_amount", String.valueOf(hongbaoUsed));
            }
            params.put("hongbao_id", String.valueOf(hongbaoId));
        }
        Log.i("params", "" + params);
        return params;
    }

    /**
     * Reuses one ProgressDialog per activity. The user cannot cancel it, so it stays up until
     * dialogHandler receives what 1 or onDestroy dismisses it.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.fm_skip));
        progressDialog.show();
    }

    // 精确减法，结果小于0时返回0
    public Double sub(Double v1, Double v2) {
        // Uses toString of the boxed values, so a null argument throws NullPointerException. For
        // example, sub(10.0, 3.3) gives 6.7, and sub(5.0, 8.0) gives 0.0 because -3.0 is clamped.
        // The deduction trimming and payAmount depend on this floor.
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        if (b1.subtract(b2).doubleValue() < 0.0) {
            return 0.0;
        }
        return b1.subtract(b2).doubleValue();
    }

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * destroyed screen alive. A message that arrives after the activity has been collected is
     * dropped.
     */
    public static class ActivityHandler extends Handler {
        public final WeakReference<V9PayActivity> activityRef;

        public ActivityHandler(V9PayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            V9PayActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Forwards to handleMsg, which filters the what values itself.
            activity.handleMsg(msg);
        }
    }
}
