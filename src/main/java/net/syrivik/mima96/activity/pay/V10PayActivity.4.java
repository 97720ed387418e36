package net.syrivik.mima96.activity.pay;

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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.CurrencyUtil2;
import app.util.LocaleUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;

import app.enums.PayChannel;
import enums.OrderType;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BankInfoActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9PayResultActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.Product;

import org.json.JSONObject;

import app.common.JsonRequest;

import network.RetryPolicy;
import network.Request2;
import network.Response2;

public class V10PayActivity extends Activity {
    private static final String WX_APPID = "YOUR_WECHAT_APP_ID";

    public static V10PayActivity instance;
    public ImageView ivCheckBalance;
    public RelativeLayout wxPayLayout;
    public RelativeLayout aliPayLayout;
    public RelativeLayout ecPayLayout;
    public RelativeLayout fundRow;
    public RelativeLayout layoutHongbaoRow;
    public Button payButton;
    public Product product;
    public LinearLayout layoutPayMethods;
    public RelativeLayout balanceLayout;
    public RelativeLayout buttonLayout;
    public TextView balanceText;
    public ToggleButton balanceSwitch;
    public TextView balanceText2;
    public RelativeLayout layoutMember;
    public RelativeLayout layoutRecharge;
    public ImageView alipayIcon;
    public TextView learnAmountText;
    public RelativeLayout bankLayout;
    public TextView balanceAmountText;
    public CheckBox agreeCheckBox;
    public String currency;
    public String currencySymbol;
    public TextView agreementText;
    public ProgressDialog progressDialog;
    public TextView costPriceText;
    public TextView balanceText3;
    public IWXAPI wxApi;
    public Context context;
    public Member member;
    public ImageButton backButton;
    public ToggleButton hongbaoSwitch;
    public MessageHandler handler;
    public RelativeLayout hongbaoLayout;
    public RelativeLayout balanceLayout2;
    public TextView amountText;
    public TextView balanceAmountText2;
    public TextView discountText;
    public ImageView aliIcon;
    public ImageView couponIcon;
    public ImageView ecIcon;
    public ImageView ivCheckAlipay;
    public String simpleName = getClass().getSimpleName();
    public final CrashApplication app = CrashApplication.getInstance();
    public Integer counter = 0;
    public Double totalPrice;
    public Double favorablePrice;
    public Double balance;
    public Double discountAmount;
    public Double balanceDeduction2;
    public Double fundValue;
    public int selectedPayType;
    public int payStep;
    public boolean paying;
    public boolean agreed;
    public double discount;
    public double couponBalance;
    public Double hongbaoAmount;
    public Double scoreAmount;
    public Double balanceAmount;
    public Double balanceDeduction;
    public boolean redPacketUsed;
    public boolean balanceEnabled;
    public boolean learnEnabled;
    public Double couponDeduction;
    public Handler uiHandler;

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
     * Holds the activity weakly so that queued messages do not keep a finished screen in memory.
     * Messages that arrive after it has been collected are dropped.
     */
    public static class MessageHandler extends Handler {
        public final WeakReference<V10PayActivity> activityRef;

        public MessageHandler(V10PayActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            V10PayActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMsg(msg);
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
        return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * The product has no fixed scale and is rounded only by the final doubleValue(); mul(0.1, 3)
     * gives 0.3 rather than 0.30000000000000004.
     */
    public double mul(double v1, double v2) {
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
                favorablePrice = sub(sub(totalPrice, discountAmount), balanceDeduction2);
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
        LocaleUtils.applyLocale(this);
        context = this;
        handler = new MessageHandler(this);
        // A static handle to the current screen for outside callers; cleared in onDestroy.
        instance = this;
        wxApi = WXAPIFactory.createWXAPI(context, WX_APPID, false);
        wxApi.registerApp(WX_APPID);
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
                    if (learnEnabled) {
                        learnEnabled = false;
                        balanceDeduction = 0.0;
                        balanceSwitch.setButtonDrawable(R.drawable.switch2);
                    }
                    balanceEnabled = false;
                    balanceAmount = 0.0;
                    balanceSwitch2.setButtonDrawable(R.drawable.switch2);
                } else if (learnEnabled) {
                    balanceDeduction = fundValue;
                    // The assignment inside the condition stores the running total in
                    // couponDeduction, even when the test fails and the next branch runs.
                    if ((couponDeduction = add(scoreAmount, balanceDeduction)) > totalPrice) {
                        Double excess = sub(couponDeduction, totalPrice);
                        couponDeduction = add(balanceDeduction = sub(fundValue, excess), scoreAmount);
                        balanceEnabled = false;
                        balanceAmount = 0.0;
                        balanceSwitch2.setButtonDrawable(R.drawable.switch2);
                    } else if (balanceEnabled && (couponDeduction = add(add(scoreAmount, balanceDeduction), balanceAmount)) > totalPrice) {
                        Double excess = sub(couponDeduction, totalPrice);
                        couponDeduction = add(balanceAmount = sub(balance, excess), add(scoreAmount, balanceDeduction));
                    }
                } else if (balanceEnabled && (couponDeduction = add(scoreAmount, balanceAmount)) > totalPrice) {
                    Double excess = sub(couponDeduction, totalPrice);
                    couponDeduction = add(balanceAmount = sub(balance, excess), scoreAmount);
                }
            } else if (learnEnabled) {
                Double fund = fundValue;
                balanceDeduction = fund;
                couponDeduction = fund;
                if (fund > totalPrice) {
                    Double excess = sub(couponDeduction, totalPrice);
                    couponDeduction = balanceDeduction = sub(fundValue, excess);
                    balanceEnabled = false;
                    balanceAmount = 0.0;
                    balanceSwitch2.setButtonDrawable(R.drawable.switch2);
                } else if (balanceEnabled && (couponDeduction = add(balanceDeduction, balanceAmount)) > totalPrice) {
                    Double excess = sub(couponDeduction, totalPrice);
                    couponDeduction = add(balanceAmount = sub(balance, excess), balanceDeduction);
                }
            } else if (balanceEnabled) {
                // Only the balance is on, so the balance alone is capped to the price.
                if ((couponDeduction = balanceAmount) > totalPrice) {
                    Double excess = sub(couponDeduction, totalPrice);
                    couponDeduction = balanceAmount = sub(balance, excess);
                }
            } else {
                couponDeduction = 0.0;
            }
            updatePriceDisplay();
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
                balanceDeduction = fundValue;
                if ((couponDeduction = add(add(hongbaoAmount, scoreAmount), balanceDeduction)) > totalPrice) {
                    Double excess = sub(couponDeduction, totalPrice);
                    balanceDeduction = sub(fundValue, excess);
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
            balanceDeduction = fundValue;
            if ((couponDeduction = add(hongbaoAmount, balanceDeduction)) > totalPrice) {
                Double excess = sub(couponDeduction, totalPrice);
                balanceDeduction = sub(fundValue, excess);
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
        updatePriceDisplay();
    }

    /**
     * 根据传参类型调用对应方法
     */
    public final void payByType() {
        // Order type and amount are stored before any channel starts; commit() writes
        // synchronously, so they are on disk first.
        SharedPreferences.Editor editor = getSharedPreferences("ZIXUN", 0).edit();
        editor.putString("orderType", this.product.getOrderType());
        editor.putString("pay_amount", "" + this.favorablePrice);
        editor.commit();
        if (this.payStep == PayChannel.ALIPAY.getCode()) {
            Properties props = new Properties();
            props.setProperty("paytype", "ali");
            showDialg();
            ali_pay();
        } else if (this.payStep == PayChannel.WXPAY.getCode()) {
            Properties props2 = new Properties();
            props2.setProperty("paytype", "weixin");
            showDialg();
            startWeChatPay();
        } else if (this.payStep == PayChannel.ECPAY.getCode()) {
            Properties props3 = new Properties();
            props3.setProperty("paytype", "ecpay");
            showDialg();
            ec_pay();
        } else if (this.payStep == PayChannel.PAYUNI.getCode()) {
            Properties props4 = new Properties();
            props4.setProperty("paytype", "paiuni");
            showDialg();
            uni_pay();
        } else if (this.payStep == PayChannel.STRIPE.getCode()) {
            Properties props5 = new Properties();
            props5.setProperty("paytype", "stripe");
            showDialg();
            stripe_pay();
        } else if (this.payStep == PayChannel.BANK.getCode()) {
            // The bank transfer shows no progress dialog and only opens the bank details screen. A
            // payStep matching no channel does nothing.
            startActivity(new Intent(this.context, BankInfoActivity.class));
        }
    }

    public final void submitDeduction() {
        String url;
        showDialg();
        // Only the order type is stored here; the deduction path stores no pay_amount.
        SharedPreferences.Editor editor = getSharedPreferences("ZIXUN", 0).edit();
        editor.putString("orderType", this.product.getOrderType());
        editor.commit();
        // Only these order types can be settled fully by deductions
        if (OrderType.COUPON_COURSE_ORDERS.getCode().equals(this.product.getOrderType()) || OrderType.MMK_RECHARGE.getCode().equals(this.product.getOrderType()) || OrderType.FM_PAY.getCode().equals(this.product.getOrderType()) || OrderType.COUPON_RECORD.getCode().equals(this.product.getOrderType()) || OrderType.FM_PACKAGE_ORDER.getCode().equals(this.product.getOrderType()) || OrderType.ACTIVITY_PHASE_SALE_ORDER.getCode().equals(this.product.getOrderType())) {
            url = "https://api.shop.example/pay/dedcut/appPay";
        } else {
            url = "";
        }
        Request2<JSONObject> request = new JsonRequest(1, url, new Response2.ResponseListener<JSONObject>() {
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
                        product.setFavorablePrice(String.valueOf(getFavorablePrice(V10PayActivity.this)));
                        Intent intent = new Intent(getApplicationContext(), V9PayResultActivity.class);
                        intent.putExtra("way", "");
                        intent.putExtra("product", product);
                        intent.putExtra("score", isUseScore(V10PayActivity.this) ? getScoreAmount(V10PayActivity.this).doubleValue() : 0.0d);
                        intent.putExtra("learn", isUseHongbao(V10PayActivity.this) ? getFinalAmount(V10PayActivity.this).doubleValue() : 0.0d);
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
        }, new Response2.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                uiHandler.sendMessage(uiHandler.obtainMessage(1, true));
                setPaying(V10PayActivity.this, false);
                ToastUtil.showCenterToast(getContext(V10PayActivity.this), getString(R.string.base_pay_issue));
                error.printStackTrace();
            }
        }, setParams());
        request.setRetryPolicy(new RetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * Each deduction is sent only when its switch is on, otherwise "0". The fund uses learnEnabled
     * with balanceDeduction, and the score uses redPacketUsed with scoreAmount.
     */
    public Map<String, String> setParams() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(this.member.getId()));
        map.put("username", this.member.getUsername());
        map.put("total_fee", String.valueOf(this.favorablePrice));
        map.put("table_name", this.product.getOrderType());
        map.put("record_id", this.product.getOrderId());
        map.put("source", "Android");
        map.put("fund_amount", this.learnEnabled ? String.valueOf(this.balanceDeduction) : "0");
        map.put("balance_amount", this.balanceEnabled ? String.valueOf(this.balanceAmount) : "0");
        map.put("score_amount", this.redPacketUsed ? String.valueOf(this.scoreAmount) : "0");
        map.put("appversion", getString(R.string.app_version_name));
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
            map.put("hongbao_id", String.valueOf(this.selectedPayType));
        }
        Log.i("params", map + "");
        return map;
    }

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
            this.amountText.setText(this.currencySymbol + this.totalPrice);
            this.costPriceText.setText(this.currencySymbol + String.valueOf(this.couponBalance));
            // Until a deduction is applied, the amount to pay is the full sale price.
            this.favorablePrice = this.totalPrice;
            Log.i("pay product currency", this.currency);
            Log.i("pay product symbol", this.currencySymbol);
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
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.fm_skip));
        progressDialog.show();
    }

}
