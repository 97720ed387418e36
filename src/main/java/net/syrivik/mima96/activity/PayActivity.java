/*
 * Runs the checkout screen for one product. It reads the product from the launching intent and
 * asks the server which deductions apply: hongbao, score, learn and balance. The user toggles
 * those deductions, then pays the rest through Alipay, WeChat Pay or a bank-info screen. Each
 * source keeps a Total (what the server offers) and an Amount (what is applied now); score, learn
 * and balance also keep a Checked flag, and deductedAmount holds the applied sum capped at price.
 * Every switch handler and onActivityResult rebuilds that sum in the order hongbao, score, learn,
 * balance, trimming the source that crosses the price, then calls refreshPriceViews to derive
 * payAmount. The pay button sends a zero payAmount to a server-side deduction request and a
 * positive one to the chosen gateway, each posting the form setParams builds from the current
 * state.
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

import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.PayResult;
import app.util.SystemUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.common.JsonRequest;
import app.common.StringRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

import enums.OrderType;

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

/**
 * One instance drives one checkout. Volley delivers its responses on the main thread, so the many
 * mutable fields below are read and written from that thread by listeners, request callbacks and
 * handlers. onCreate must call initView, initProduct and bindEvents in that order: initProduct
 * writes into views that initView finds, and bindEvents attaches listeners to them.
 */
public class PayActivity extends Activity {
    /**
     * Used as the request-queue tag that the back button cancels before finishing the activity.
     */
    private String className = getClass().getSimpleName();
    /**
     * Resolved at construction time; onCreate reads the current user from it into member.
     */
    private final CrashApplication app = CrashApplication.getInstance();

    private LinearLayout contentLayout, mainLayout;
    private RelativeLayout loadingLayout;

    /**
     * Set to this in onCreate before initProduct runs. Toasts, intents, requests and the progress
     * dialog message all read it, so code running before onCreate must not use it.
     */
    private Context context;
    private ProgressDialog waitDialog = null;
    /**
     * Read by setParams for the uid and username form fields. It must be non-null before any pay
     * request is built, or setParams throws a NullPointerException.
     */
    private Member member;
    private Integer payMethod = 0;
    /**
     * Filled from the intent extras in initProduct. Most handlers read its order type and order
     * id, so it stays null only when the activity was started without extras.
     */
    public Product product;
    /**
     * Holds the live activity between onCreate and onDestroy; onDestroy clears it again.
     */
    public static PayActivity instance;

    /**
     * price is the amount before deductions and payAmount is what is left for the gateway. The
     * Total fields hold what the server offers per source, and hongbaoPrice is the hongbao's face
     * value before it is capped at price. They are boxed Doubles that sub turns into strings, so
     * they start at 0.0 rather than null.
     */
    private Double price = 0.0, payAmount = 0.0, balanceTotal = 0.0, hongbaoPrice = 0.0, scoreTotal = 0.0, learnTotal = 0.0;
    /**
     * -1 means no hongbao is applied. setParams then sends a hongbao amount of 0 and no
     * hongbao_id, and the hongbao picker receives -1 as the current id.
     */
    private int hongbaoId = -1;
    public static final int REQUEST_CODE_PAY = 1002;
    /**
     * 1 selects Alipay, 2 selects WeChat Pay and 4 opens the bank info screen; any other value
     * makes startSelectedPay do nothing. The default of 2 is why initView highlights the WeChat
     * row at start.
     */
    private int payMode = 2;
    /**
     * Blocks a second tap on the pay button while a payment is in flight. It is set in the pay
     * click handler and cleared by request callbacks, several Alipay result dialogs and onResume.
     */
    private boolean paying = false;
    /**
     * Starts true, so the agreement counts as accepted until the user taps the checkbox; the pay
     * button refuses to proceed while it is false.
     */
    private boolean agreed = true;

    private ImageButton backButton;
    private TextView priceText, costPriceText, salePriceText;
    private TextView scoreText, balanceText, balanceAmountText;
    /**
     * These flags, not the ToggleButtons' own checked state, decide whether a source is applied.
     * Each listener flips its flag itself and ignores the boolean it receives, and it swaps the
     * button drawable between switch1 (on) and switch2 (off) to match.
     */
    private boolean scoreChecked = false, balanceChecked = false, learnChecked = false;
    private TextView hongbaoText;
    /**
     * discount is originPrice minus price, clamped at zero by sub; handleMsg adds it to the amount
     * saved when it rewrites the sale price text.
     */
    private double discount = 0, originPrice = 0;

    private RelativeLayout aliPayLayout, wxPayLayout,upPayLayout;
    private RelativeLayout scoreLayout, hongbaoLayout, balanceLayout, learnLayout;
    private TextView dealText, learnText, learnAmountText;
    private ToggleButton scoreSwitch, balanceSwitch, learnSwitch;
    private ImageView aliImage, wxImage,upImage;
    private CheckBox agreeCheckBox;

    /**
     * A single dialog, created lazily by showDialg and reused for every payment attempt.
     * dismissHandler and onDestroy are what hide it.
     */
    private ProgressDialog progressDialog;
    /**
     * This shares the value 1 with SDK_PAY_FLAG and MSG_TEXT_CHANGED. That does no harm, because
     * each code is only ever sent to its own handler.
     */
    private static final int MSG_DISMISS_DIALOG = 1;

    private Button payButton;
    /**
     * These are the amounts actually applied at the moment, each between 0 and its Total.
     * deductedAmount is their sum and never exceeds price after a recalculation, because the
     * source that crosses price gets trimmed.
     */
    private Double hongbaoAmount = 0.0, scoreAmount = 0.0, balanceAmount = 0.0, learnAmount = 0.0, deductedAmount = 0.0;

    private String orderInfo;

    /**
     * Created and registered with the WeChat app id in onCreate; startWxPay checks its supported
     * API level, and requestWxPay sends the pay request through it.
     */
    private IWXAPI wxApi;

    /**
     * Built with the no-argument Handler constructor during field initialization, so it is bound
     * to the main thread's looper. Request callbacks send MSG_DISMISS_DIALOG here to hide the
     * progress dialog; messages with any other code are ignored.
     */
    public Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DISMISS_DIALOG) {
                // The null and isShowing check lets this message arrive more than once per
                // attempt. Some callbacks send it both before and inside their catch block.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    /**
     * Finds every view the class uses and preselects the payment-mode image that matches payMode.
     * It also shows the loading overlay, which ajaxLoadList's callbacks hide again.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.pay_back_btn);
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
        dealText = (TextView) findViewById(R.id.read_deal);
        hongbaoText = (TextView) findViewById(R.id.tv_hongbao_amount);

        aliImage = (ImageView) findViewById(R.id.iv_ali);
        wxImage = (ImageView) findViewById(R.id.iv_wx);
        upImage = (ImageView) findViewById(R.id.iv_up);
        // With the default payMode of 2 this marks the WeChat row as selected. The other rows keep
        // whatever drawable the layout gives them until the user taps a mode.
        if (payMode == 1) {
            aliImage.setImageDrawable(getResources().getDrawable(R.drawable.choce_press));
        } else if (payMode == 2) {
            wxImage.setImageDrawable(getResources().getDrawable(R.drawable.choce_press));
        }

        scoreLayout = (RelativeLayout) findViewById(R.id.rl_score);
        hongbaoLayout = (RelativeLayout) findViewById(R.id.rl_hongbao);
        balanceLayout = (RelativeLayout) findViewById(R.id.rl_balance);
        learnLayout = (RelativeLayout) findViewById(R.id.rl_learn);

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_pay);
        // This stays visible until ajaxLoadList succeeds or fails. When the activity starts
        // without extras, no request is made and the overlay remains.
        loadingLayout.setVisibility(View.VISIBLE);
        mainLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);

    }

    /**
     * Reads the product, derives price, originPrice and discount, shows the starting prices, then
     * loads the deduction options from the server.
     */
    public void initProduct() {
        Properties properties = new Properties();
        Bundle bundle = this.getIntent().getExtras();
        // Without extras, product stays null, nothing is shown and no request is made.
        if (bundle != null) {
            product = (Product) bundle.getSerializable("product");
            properties.setProperty("type", product.getOrderType());
            // The product's price strings must be numeric. Double.parseDouble throws
            // NumberFormatException for text, and NullPointerException for null, out of onCreate.
            price = Double.parseDouble(product.getPrice());
            originPrice = Double.parseDouble(product.getOrginPrice());
            // For example, an origin price of 120.0 and a price of 100.0 give a discount of 20.0.
            // An origin price below price gives 0.0, because sub clamps at zero.
            discount = sub(originPrice, price);
            priceText.setText(getString(R.string.teacher_withdraw_fuhao) + price);
            costPriceText.setText(getString(R.string.teacher_withdraw_fuhao) + String.valueOf(originPrice));
            // Until the server answers, the full price is what would be charged.
            payAmount = price;
            ajaxLoadList();
        }
    }

    /**
     * Fetches the member's deduction options for this order and sets up the score, hongbao,
     * balance and learn rows from the reply. It finishes by calling refreshPriceViews so the
     * totals match the applied hongbao.
     */
    public void ajaxLoadList() {
        // The query carries the member id, the order type and the order id, and
        // UrlBuilder.appendAppParams finishes the URL.
        String url = UrlBuilder.appendAppParams("https://api.shop.example/apiv3/app/a2i/pay/payorder?user_id="
                + CrashApplication.getInstance().getMemberId() + "&order_type=" + product.getOrderType()
                + "&order_id=" + product.getOrderId());
        Log.i("TAG", url);
        // The anonymous subclass supplies the two callbacks; TAG_DETAIL is passed as its tag.
        new AuthRequest(context, 0, url, TAG_DETAIL, false) {

            @Override
            public void onError(VolleyError error) {
                // A network failure hides the overlay and shows errorDialog, whose OK button
                // finishes the activity.
                loadingLayout.setVisibility(View.GONE);
                error.printStackTrace();
                errorDialog();
            }

            @Override
            public void onSuccess(String string) {
                Log.i("TAG", "onMySuccess: " + string);
                try {
                    ObjectMapper objectMapper = null;
                    objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(string);
                    // getInt throws when the reply has no code key, and the outer catch turns that
                    // into errorDialog. A non-zero code only shows the server's message and leaves
                    // the rows hidden.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        contentLayout.setVisibility(View.VISIBLE);
                        mainLayout.setVisibility(View.VISIBLE);
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // The score row appears only when isSupportScore is true, canScore is
                        // present and true, and scoreAmount is present. getBoolean throws for a
                        // non-boolean value, and that throw reaches the outer catch.
                        if (dataObject.has("isSupportScore")&&dataObject.getBoolean("isSupportScore")){
                            // The has check comes first, so optBoolean's default of true never
                            // applies: an absent canScore hides the row.
                            if (dataObject.has("canScore") && dataObject.optBoolean("canScore", true)) {
                                if (dataObject.has("scoreAmount")) {
                                    // The switch starts off, so only the total is stored and
                                    // nothing is applied yet.
                                    scoreTotal = dataObject.getDouble("scoreAmount");
                                    scoreAmount = 0.0;
                                    scoreLayout.setVisibility(View.VISIBLE);
                                }else {
                                    scoreLayout.setVisibility(View.GONE);
                                }

                            }else {
                                scoreLayout.setVisibility(View.GONE);
                            }
                        }else {
                            scoreLayout.setVisibility(View.GONE);
                        }

                        // A hongbao counts only when the server supports it, hongbaoAmount is
                        // present, non-null and non-zero, and hongbaoId is present, non-null and
                        // non-zero. Every other case zeroes the hongbao while still showing the
                        // row.
                        if (dataObject.has("isSupportHongbao")&&dataObject.getBoolean("isSupportHongbao")){
                            // isNull is true both for an absent key and for JSON null, so either
                            // case skips to the zeroing branch.
                            if (!dataObject.isNull("hongbaoAmount")) {
                                if (dataObject.getDouble("hongbaoAmount") != 0) {
                                    if (dataObject.has("hongbaoId") && !dataObject.isNull("hongbaoId")) {
                                        if (dataObject.getInt("hongbaoId") != 0) {
                                            // hongbaoPrice keeps the face value, while
                                            // hongbaoAmount may be cut down to price just below.
                                            hongbaoPrice = dataObject.getDouble("hongbaoAmount");
                                            hongbaoAmount = dataObject.getDouble("hongbaoAmount");
                                            hongbaoId = dataObject.getInt("hongbaoId");
                                            // For example, with price 20.0 and a hongbao of 25.0,
                                            // excess is 5.0 and hongbaoAmount becomes 20.0. The
                                            // row then shows 20.0, not 25.0.
                                            if (price > hongbaoPrice) {
                                                hongbaoText.setText("-" + getString(R.string.teacher_withdraw_fuhao) + String.valueOf(dataObject.getDouble("hongbaoAmount")));
                                            } else {
                                                Double excess = sub(hongbaoPrice, price);
                                                hongbaoAmount = sub(hongbaoPrice, excess);
                                                hongbaoText.setText("-" + getString(R.string.teacher_withdraw_fuhao) + hongbaoAmount);
                                            }
                                            // The deduction starts as the hongbao alone, because
                                            // every switch starts off.
                                            deductedAmount = hongbaoAmount;

                                        } else {
                                            // An id of 0 means no usable hongbao here. hongbaoId
                                            // keeps its earlier value, which is -1 unless a
                                            // hongbao was applied before.
                                            hongbaoPrice = 0.0;
                                            hongbaoAmount = 0.0;
                                            if (price > hongbaoPrice) {
                                                hongbaoText.setText("-" + getString(R.string.teacher_withdraw_fuhao) + String.valueOf(0.0));
                                            } else {
                                                Double excess = sub(hongbaoPrice, price);
                                                hongbaoAmount = sub(hongbaoPrice, excess);
                                                hongbaoText.setText("-" + getString(R.string.teacher_withdraw_fuhao) + hongbaoAmount);
                                            }
                                            deductedAmount = hongbaoAmount;

                                        }
                                    } else {
                                        // The same zeroing is used when hongbaoId is absent or
                                        // null.
                                        hongbaoPrice = 0.0;
                                        hongbaoAmount = 0.0;
                                        if (price > hongbaoPrice) {
                                            hongbaoText.setText("-" + getString(R.string.teacher_withdraw_fuhao) + String.valueOf(0.0));
                                        } else {
                                            Double excess = sub(hongbaoPrice, price);
                                            hongbaoAmount = sub(hongbaoPrice, excess);
                                            hongbaoText.setText("-" + getString(R.string.teacher_withdraw_fuhao) + hongbaoAmount);
                                        }
                                        deductedAmount = hongbaoAmount;

                                    }

                                } else {
                                    // A hongbaoAmount of exactly 0 takes the same zeroing path.
                                    hongbaoPrice = 0.0;
                                    hongbaoAmount = 0.0;
                                    if (price > hongbaoPrice) {
                                        hongbaoText.setText("-" + getString(R.string.teacher_withdraw_fuhao) + String.valueOf(0.0));
                                    } else {
                                        Double excess = sub(hongbaoPrice, price);
                                        hongbaoAmount = sub(hongbaoPrice, excess);
                                        hongbaoText.setText("-" + getString(R.string.teacher_withdraw_fuhao) + hongbaoAmount);
                                    }
                                    deductedAmount = hongbaoAmount;

                                }

                            } else {
                                // hongbaoAmount being null or absent also zeroes the hongbao.
                                hongbaoPrice = 0.0;
                                hongbaoAmount = 0.0;
                                if (price > hongbaoPrice) {
                                    hongbaoText.setText("-" + getString(R.string.teacher_withdraw_fuhao) + String.valueOf(0.0));
                                } else {
                                    Double excess = sub(hongbaoPrice, price);
                                    hongbaoAmount = sub(hongbaoPrice, excess);
                                    hongbaoText.setText("-" + getString(R.string.teacher_withdraw_fuhao) + hongbaoAmount);
                                }
                                deductedAmount = hongbaoAmount;

                            }

                            // The row shows whenever the server supports hongbao, even with
                            // nothing applied, so the user can open the picker.
                            hongbaoLayout.setVisibility(View.VISIBLE);
                        }else {
                            hongbaoLayout.setVisibility(View.GONE);
                        }

                        // Balance parsing has its own try/catch, so a malformed balance field
                        // hides only this row instead of failing the whole load.
                        try {
                            if (dataObject.has("isSupportBalance")&&dataObject.getBoolean("isSupportBalance")){
                                if (dataObject.has("balanceAmount")) {
                                    // Only the total is stored, because the balance switch starts
                                    // off.
                                    balanceTotal = dataObject.getDouble("balanceAmount");
                                    balanceAmount = 0.0;
                                    balanceLayout.setVisibility(View.VISIBLE);
                                }else {
                                    balanceLayout.setVisibility(View.GONE);
                                }
                            }else {
                                balanceLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            balanceLayout.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                        // The text is set even when the row is hidden. balanceTotal keeps its
                        // earlier value, 0.0 at start, if the server sent none.
                        balanceAmountText.setText("(当前余额:" + getString(R.string.teacher_withdraw_fuhao) + balanceTotal + ")");

                        // The learn row is driven by the server's fund fields and, like balance,
                        // is isolated in its own try/catch.
                        try {
                            if (dataObject.has("isSupportFund")&&dataObject.getBoolean("isSupportFund")){
                                if (dataObject.has("fundAmount")) {
                                    learnTotal = dataObject.getDouble("fundAmount");
                                    learnAmount = 0.0;
                                    learnLayout.setVisibility(View.VISIBLE);
                                } else {
                                    learnLayout.setVisibility(View.GONE);
                                }
                            }else {
                                learnLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            learnLayout.setVisibility(View.GONE);
                            e.printStackTrace();
                        }

                        learnAmountText.setText("(当前余额:" + getString(R.string.teacher_withdraw_fuhao) + learnTotal + ")");
                        // This first estimate uses the hongbao face value, but refreshPriceViews
                        // overwrites payAmount from deductedAmount. For example, price 100.0 with
                        // a hongbao of 30.0 gives 70.0, and price 20.0 with a hongbao of 25.0
                        // gives 0.0.
                        payAmount = sub(price, hongbaoPrice);
                        refreshPriceViews();
                    } else {
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                    }
                    // The overlay is hidden after both a successful parse and a non-zero code.
                    loadingLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    // Any parse error not caught by the inner blocks lands here; it shows
                    // errorDialog, which closes the screen.
                    loadingLayout.setVisibility(View.GONE);
                    errorDialog();
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Wires every control on the screen. The three deduction switches share one scheme: rebuild
     * deductedAmount from scratch in the order hongbao, score, learn, balance, then refresh the
     * price views.
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pending requests tagged with this class name are cancelled so their callbacks do
                // not run after finish.
                CrashApplication.getHttpQueue().cancelAll(className);
                finish();
            }
        });

        // The score switch toggles scoreChecked and rebuilds the deduction. Hongbao is applied
        // first, then score, then learn, then balance. Each source starts from its full Total; the
        // one that pushes the sum past price is cut to exactly fill it, and the sources after it
        // are switched off and zeroed.
        scoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // With no score available the flags stay as they are; only refreshPriceViews runs.
                if (scoreTotal > 0) {
                    if (!scoreChecked) {
                        scoreChecked = true;
                        scoreAmount = scoreTotal;
                        scoreSwitch.setButtonDrawable(R.drawable.switch1);
                        // Hongbao comes first in every rebuild, so its amount is the starting sum.
                        if (hongbaoAmount > 0) {
                            deductedAmount = hongbaoAmount;
                            // If the hongbao alone exceeds price, it is trimmed to fill the price,
                            // and the score switch is turned straight back off, because nothing is
                            // left to cover. Learn and balance go off as well.
                            if (deductedAmount > price) {
                                Double excess = sub(deductedAmount, price);
                                hongbaoAmount = sub(hongbaoPrice, excess);
                                deductedAmount = hongbaoAmount;
                                scoreChecked = false;
                                scoreAmount = 0.0;
                                scoreSwitch.setButtonDrawable(R.drawable.switch2);
                                if (learnChecked) {
                                    learnChecked = false;
                                    learnAmount = 0.0;
                                    learnSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                                if (balanceChecked) {
                                    balanceChecked = false;
                                    balanceAmount = 0.0;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                            } else {
                                // For example, with price 100.0, hongbao 30.0 and scoreTotal 50.0,
                                // the sum is 80.0, so the branch below that stacks learn and
                                // balance runs.
                                deductedAmount = add(scoreAmount, hongbaoAmount);
                                // Score crosses the price. With price 100.0, hongbao 30.0 and
                                // scoreTotal 90.0, the sum is 120.0 and excess is 20.0, so
                                // scoreAmount becomes 70.0 and the deduction is exactly 100.0;
                                // learn and balance then turn off.
                                if (deductedAmount > price) {
                                    Double excess = sub(deductedAmount, price);
                                    scoreAmount = sub(scoreTotal, excess);
                                    deductedAmount = add(scoreAmount, hongbaoAmount);
                                    if (learnChecked) {
                                        learnChecked = false;
                                        learnAmount = 0.0;
                                        learnSwitch.setButtonDrawable(R.drawable.switch2);
                                    }
                                    if (balanceChecked) {
                                        balanceChecked = false;
                                        balanceAmount = 0.0;
                                        balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                    }
                                } else {
                                    // A learn switch that is already on is re-applied at its full
                                    // total, because earlier trimming may have reduced it.
                                    if (learnChecked) {
                                        learnAmount = learnTotal;
                                        deductedAmount = add(add(scoreAmount, hongbaoAmount), learnAmount);

                                        // Balance is added only while the sum stays strictly below
                                        // price. At exactly price the else branch runs, which
                                        // turns balance off without trimming learn.
                                        if (deductedAmount < price) {
                                            if (balanceChecked) {
                                                balanceAmount = balanceTotal;
                                                deductedAmount = add(add(add(scoreAmount, hongbaoAmount), learnAmount), balanceAmount);

                                                // For example, price 100.0, score plus hongbao 60.0,
                                                // learnTotal 20.0 and balanceTotal 50.0 give 130.0.
                                                // The excess of 30.0 cuts balanceAmount to 20.0.
                                                if (deductedAmount > price) {
                                                    Double excess = sub(deductedAmount, price);
                                                    balanceAmount = sub(balanceTotal, excess);
                                                    deductedAmount = add(add(add(scoreAmount, hongbaoAmount), learnAmount), balanceAmount);

                                                }

                                            }
                                        } else {
                                            // Learn has reached or crossed price; it is trimmed
                                            // only when over, and balance is switched off either
                                            // way.
                                            if (deductedAmount > price) {
                                                Double excess = sub(deductedAmount, price);
                                                learnAmount = sub(learnTotal, excess);
                                                deductedAmount = add(add(scoreAmount, hongbaoAmount), learnAmount);

                                            }
                                            if (balanceChecked) {
                                                balanceChecked = false;
                                                balanceAmount = 0.0;
                                                balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                            }
                                        }
                                    } else {
                                        // Without learn, balance is stacked directly on score and
                                        // hongbao and trimmed the same way.
                                        if (balanceChecked) {
                                            balanceAmount = balanceTotal;
                                            deductedAmount = add(add(scoreAmount, hongbaoAmount), balanceAmount);

                                            if (deductedAmount > price) {
                                                Double excess = sub(deductedAmount, price);
                                                balanceAmount = sub(balanceTotal, excess);
                                                deductedAmount = add(add(scoreAmount, hongbaoAmount), balanceAmount);

                                            }
                                        }

                                    }
                                }
                            }
                        } else {
                            // Without a hongbao, score alone starts the sum. For example,
                            // scoreTotal 120.0 against price 100.0 trims scoreAmount to 100.0 and
                            // turns learn and balance off.
                            deductedAmount = scoreAmount;
                            if (deductedAmount > price) {
                                Double excess = sub(deductedAmount, price);
                                scoreAmount = sub(scoreTotal, excess);
                                deductedAmount = scoreAmount;
                                if (learnChecked) {
                                    learnChecked = false;
                                    learnAmount = 0.0;
                                    learnSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                                if (balanceChecked) {
                                    balanceChecked = false;
                                    balanceAmount = 0.0;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                            } else {
                                if (learnChecked) {
                                    learnAmount = learnTotal;
                                    deductedAmount = add(scoreAmount, learnAmount);

                                    // Balance joins only while score plus learn is strictly below
                                    // price.
                                    if (deductedAmount < price) {
                                        if (balanceChecked) {
                                            balanceAmount = balanceTotal;
                                            deductedAmount = add(add(scoreAmount, learnAmount), balanceAmount);

                                            if (deductedAmount > price) {
                                                Double excess = sub(deductedAmount, price);
                                                balanceAmount = sub(balanceTotal, excess);
                                                deductedAmount = add(add(scoreAmount, learnAmount), balanceAmount);

                                            }
                                        }
                                    } else {
                                        // Here the sum is at least price, so excess is 0.0 or
                                        // positive. At exactly price, learnAmount stays at
                                        // learnTotal, and balance is still switched off.
                                        Double excess = sub(deductedAmount, price);
                                        learnAmount = sub(learnTotal, excess);
                                        deductedAmount = add(scoreAmount, learnAmount);
                                        if (balanceChecked) {
                                            balanceChecked = false;
                                            balanceAmount = 0.0;
                                            balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                        }

                                    }
                                } else {
                                    // Score plus balance, with balance trimmed to fill the price
                                    // exactly.
                                    if (balanceChecked) {
                                        balanceAmount = balanceTotal;
                                        deductedAmount = add(scoreAmount, balanceAmount);

                                        if (deductedAmount > price) {
                                            Double excess = sub(deductedAmount, price);
                                            balanceAmount = sub(balanceTotal, excess);
                                            deductedAmount = add(scoreAmount, balanceAmount);

                                        }
                                    }

                                }
                            }

                        }

                    } else {
                        // Turning score off zeroes it and rebuilds the sum from hongbao, learn and
                        // balance in that order.
                        scoreChecked = false;
                        scoreSwitch.setButtonDrawable(R.drawable.switch2);
                        scoreAmount = 0.0;
                        if (hongbaoAmount > 0) {
                            deductedAmount = hongbaoAmount;
                            // Learn and balance are stacked only while the hongbao leaves
                            // something to pay. When the hongbao alone meets price, deductedAmount
                            // stays at the hongbao and the other flags are left as they were.
                            if (deductedAmount < price) {
                                if (learnChecked) {
                                    learnAmount = learnTotal;
                                    deductedAmount = add(hongbaoAmount, learnAmount);

                                    // Balance is added only while hongbao plus learn is still
                                    // below price; reaching or crossing price only trims learn.
                                    if (deductedAmount < price) {
                                        if (balanceChecked) {
                                            balanceAmount = balanceTotal;
                                            deductedAmount = add(add(hongbaoAmount, learnAmount), balanceAmount);

                                            if (deductedAmount > price) {
                                                Double excess = sub(deductedAmount, price);
                                                balanceAmount = sub(balanceTotal, excess);
                                                deductedAmount = add(add(hongbaoAmount, learnAmount), balanceAmount);

                                            }
                                        }
                                    } else if (deductedAmount > price) {
                                        Double excess = sub(deductedAmount, price);
                                        learnAmount = sub(learnTotal, excess);
                                        deductedAmount = add(hongbaoAmount, learnAmount);

                                    }
                                } else if (balanceChecked) {
                                    balanceAmount = balanceTotal;
                                    deductedAmount = add(hongbaoAmount, balanceAmount);

                                    if (deductedAmount > price) {
                                        Double excess = sub(deductedAmount, price);
                                        balanceAmount = sub(balanceTotal, excess);
                                        deductedAmount = add(hongbaoAmount, balanceAmount);

                                    }
                                }
                            }
                        } else if (learnChecked) {
                            learnAmount = learnTotal;
                            deductedAmount = learnAmount;
                            if (deductedAmount < price) {
                                if (balanceChecked) {
                                    balanceAmount = balanceTotal;
                                    deductedAmount = add(learnAmount, balanceAmount);

                                    if (deductedAmount > price) {
                                        Double excess = sub(deductedAmount, price);
                                        balanceAmount = sub(balanceTotal, excess);
                                        deductedAmount = add(learnAmount, balanceAmount);

                                    }
                                }
                            } else if (deductedAmount > price) {
                                Double excess = sub(deductedAmount, price);
                                learnAmount = sub(learnTotal, excess);
                                deductedAmount = learnAmount;
                            }
                        } else if (balanceChecked) {
                            // Only balance is on, so it covers at most the full price.
                            balanceAmount = balanceTotal;
                            deductedAmount = balanceAmount;
                            if (deductedAmount > price) {
                                Double excess = sub(deductedAmount, price);
                                balanceAmount = sub(balanceTotal, excess);
                                deductedAmount = balanceAmount;
                            }
                        } else {
                            // No source is on, so nothing is deducted and payAmount returns to the
                            // full price after the refresh.
                            deductedAmount = 0.0;
                        }
                    }

                }
                // This runs even when scoreTotal is 0, so the labels always match the current
                // fields.
                refreshPriceViews();

            }
        });

        // The learn switch uses the same rebuild as the score switch, with learn in third place.
        // Turning it on can immediately switch it back off when hongbao and score already cover
        // the price.
        learnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (learnTotal > 0) {
                    if (!learnChecked) {
                        learnChecked = true;
                        learnAmount = learnTotal;
                        learnSwitch.setButtonDrawable(R.drawable.switch1);
                        // Hongbao starts the sum; learn is considered only while the hongbao is
                        // below price.
                        if (hongbaoAmount > 0) {
                            deductedAmount = hongbaoAmount;
                            if (deductedAmount < price) {
                                if (scoreChecked) {
                                    scoreAmount = scoreTotal;
                                    deductedAmount = add(scoreAmount, hongbaoAmount);
                                    // Score plus hongbao already exceed price, so score is trimmed
                                    // to fill it, and both balance and the learn switch just
                                    // turned on go back off.
                                    if (deductedAmount > price) {
                                        Double excess = sub(deductedAmount, price);
                                        scoreAmount = sub(scoreTotal, excess);
                                        deductedAmount = add(scoreAmount, hongbaoAmount);
                                        if (balanceChecked) {
                                            balanceChecked = false;
                                            balanceAmount = 0.0;
                                            balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                        }
                                        learnChecked = false;
                                        learnAmount = 0.0;
                                        learnSwitch.setButtonDrawable(R.drawable.switch2);
                                    } else {
                                        // Learn is added at full value and trimmed if it crosses
                                        // price. For example, price 100.0, score plus hongbao 80.0
                                        // and learnTotal 40.0 give learnAmount 20.0, and balance
                                        // is turned off.
                                        deductedAmount = add(add(scoreAmount, hongbaoAmount), learnAmount);
                                        if (deductedAmount > price) {
                                            Double excess = sub(deductedAmount, price);
                                            learnAmount = sub(learnTotal, excess);
                                            deductedAmount = add(add(scoreAmount, hongbaoAmount), learnAmount);
                                            if (balanceChecked) {
                                                balanceChecked = false;
                                                balanceAmount = 0.0;
                                                balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                            }
                                        } else if (balanceChecked) {
                                            balanceAmount = balanceTotal;
                                            deductedAmount = add(add(add(scoreAmount, hongbaoAmount), learnAmount), balanceAmount);

                                            if (deductedAmount > price) {
                                                Double excess = sub(deductedAmount, price);
                                                balanceAmount = sub(balanceTotal, excess);
                                                deductedAmount = add(add(add(scoreAmount, hongbaoAmount), learnAmount), balanceAmount);

                                            }
                                        }
                                    }
                                } else {
                                    // Without score, learn is stacked directly on the hongbao.
                                    deductedAmount = add(hongbaoAmount, learnAmount);

                                    if (deductedAmount > price) {
                                        Double excess = sub(deductedAmount, price);
                                        learnAmount = sub(learnTotal, excess);
                                        deductedAmount = add(hongbaoAmount, learnAmount);
                                        if (balanceChecked) {
                                            balanceChecked = false;
                                            balanceAmount = 0.0;
                                            balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                        }
                                    } else if (balanceChecked) {
                                        balanceAmount = balanceTotal;
                                        deductedAmount = add(add(hongbaoAmount, learnAmount), balanceAmount);

                                        if (deductedAmount > price) {
                                            Double excess = sub(deductedAmount, price);
                                            balanceAmount = sub(balanceTotal, excess);
                                            deductedAmount = add(add(hongbaoAmount, learnAmount), balanceAmount);

                                        }
                                    }
                                }
                            } else {
                                // The hongbao alone covers the price, so every switch, including
                                // learn itself, is turned off and zeroed.
                                if (scoreChecked) {
                                    scoreChecked = false;
                                    scoreAmount = 0.0;
                                    scoreSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                                if (balanceChecked) {
                                    balanceChecked = false;
                                    balanceAmount = 0.0;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                                learnChecked = false;
                                learnAmount = 0.0;
                                learnSwitch.setButtonDrawable(R.drawable.switch2);

                            }
                        } else {

                            // Without a hongbao, score starts the sum if it is on; otherwise learn
                            // does.
                            if (scoreChecked) {
                                scoreAmount = scoreTotal;
                                deductedAmount = scoreAmount;
                                // Score alone crosses price: score is trimmed, balance goes off,
                                // and learn is switched straight back off.
                                if (deductedAmount > price) {
                                    Double excess = sub(deductedAmount, price);
                                    scoreAmount = sub(scoreTotal, excess);
                                    deductedAmount = scoreAmount;
                                    if (balanceChecked) {
                                        balanceChecked = false;
                                        balanceAmount = 0.0;
                                        balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                    }
                                    learnChecked = false;
                                    learnAmount = 0.0;
                                    learnSwitch.setButtonDrawable(R.drawable.switch2);
                                } else {
                                    deductedAmount = add(scoreAmount, learnAmount);

                                    if (deductedAmount > price) {
                                        Double excess = sub(deductedAmount, price);
                                        learnAmount = sub(learnTotal, excess);
                                        deductedAmount = add(scoreAmount, learnAmount);
                                        if (balanceChecked) {
                                            balanceChecked = false;
                                            balanceAmount = 0.0;
                                            balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                        }
                                    } else if (balanceChecked) {
                                        balanceAmount = balanceTotal;
                                        deductedAmount = add(add(scoreAmount, learnAmount), balanceAmount);

                                        if (deductedAmount > price) {
                                            Double excess = sub(deductedAmount, price);
                                            balanceAmount = sub(balanceTotal, excess);
                                            deductedAmount = add(add(scoreAmount, learnAmount), balanceAmount);

                                        }
                                    }
                                }

                            } else {
                                // Learn is the first source. For example, learnTotal 150.0 against
                                // price 100.0 trims learnAmount to 100.0 and turns balance off.
                                deductedAmount = learnAmount;
                                if (deductedAmount > price) {
                                    Double excess = sub(deductedAmount, price);
                                    learnAmount = sub(learnTotal, excess);
                                    deductedAmount = learnAmount;
                                    if (balanceChecked) {
                                        balanceChecked = false;
                                        balanceAmount = 0.0;
                                        balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                    }
                                } else if (balanceChecked) {
                                    balanceAmount = balanceTotal;
                                    deductedAmount = add(learnAmount, balanceAmount);

                                    if (deductedAmount > price) {
                                        Double excess = sub(deductedAmount, price);
                                        balanceAmount = sub(balanceTotal, excess);
                                        deductedAmount = add(learnAmount, balanceAmount);

                                    }
                                }

                            }

                        }

                    } else {
                        // Turning learn off zeroes it and rebuilds from hongbao, score and
                        // balance.
                        learnChecked = false;
                        learnAmount = 0.0;
                        learnSwitch.setButtonDrawable(R.drawable.switch2);
                        if (hongbaoAmount > 0) {
                            deductedAmount = hongbaoAmount;
                            // Score and balance are reconsidered only while the hongbao leaves
                            // something to pay.
                            if (deductedAmount < price) {
                                if (scoreChecked) {
                                    scoreAmount = scoreTotal;
                                    deductedAmount = add(scoreAmount, hongbaoAmount);
                                    if (deductedAmount > price) {
                                        Double excess = sub(deductedAmount, price);
                                        scoreAmount = sub(scoreTotal, excess);
                                        deductedAmount = add(scoreAmount, hongbaoAmount);
                                        if (balanceChecked) {
                                            balanceChecked = false;
                                            balanceAmount = 0.0;
                                            balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                        }
                                    } else if (balanceChecked) {
                                        balanceAmount = balanceTotal;
                                        deductedAmount = add(add(scoreAmount, hongbaoAmount), balanceAmount);

                                        if (deductedAmount > price) {
                                            Double excess = sub(deductedAmount, price);
                                            balanceAmount = sub(balanceTotal, excess);
                                            deductedAmount = add(add(scoreAmount, hongbaoAmount), balanceAmount);

                                        }
                                    }
                                } else if (balanceChecked) {
                                    balanceAmount = balanceTotal;
                                    deductedAmount = add(hongbaoAmount, balanceAmount);

                                    if (deductedAmount > price) {
                                        Double excess = sub(deductedAmount, price);
                                        balanceAmount = sub(balanceTotal, excess);
                                        deductedAmount = add(hongbaoAmount, balanceAmount);

                                    }
                                }
                            } else {
                                // When the hongbao already meets price, score and balance are
                                // forced off, because they could add nothing.
                                if (scoreChecked) {
                                    scoreChecked = false;
                                    scoreAmount = 0.0;
                                    scoreSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                                if (balanceChecked) {
                                    balanceChecked = false;
                                    balanceAmount = 0.0;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                }

                            }
                        } else if (scoreChecked) {
                            scoreAmount = scoreTotal;
                            deductedAmount = scoreAmount;
                            if (deductedAmount > price) {
                                Double excess = sub(deductedAmount, price);
                                scoreAmount = sub(scoreTotal, excess);
                                deductedAmount = scoreAmount;
                                if (balanceChecked) {
                                    balanceChecked = false;
                                    balanceAmount = 0.0;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                            } else if (balanceChecked) {
                                balanceAmount = balanceTotal;
                                deductedAmount = add(scoreAmount, balanceAmount);

                                if (deductedAmount > price) {
                                    Double excess = sub(deductedAmount, price);
                                    balanceAmount = sub(balanceTotal, excess);
                                    deductedAmount = add(scoreAmount, balanceAmount);

                                }
                            }
                        } else if (balanceChecked) {
                            // Only balance remains, capped at price.
                            balanceAmount = balanceTotal;
                            deductedAmount = balanceAmount;
                            if (deductedAmount > price) {
                                Double excess = sub(deductedAmount, price);
                                balanceAmount = sub(balanceTotal, excess);
                                deductedAmount = balanceAmount;
                            }
                        } else {
                            // No source is on, so the deduction resets to zero.
                            deductedAmount = 0.0;
                        }

                    }

                }

                // The refresh runs even when learnTotal is 0.
                refreshPriceViews();

            }
        });

        // The balance switch rebuilds the sum like the other two, with balance last. Turning it on
        // is allowed only while deductedAmount is below price; otherwise a toast says nothing is
        // left to deduct and the state does not change.
        balanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (balanceTotal > 0) {
                    // Turning balance off zeroes it and rebuilds from hongbao, score and learn.
                    if (balanceChecked) {
                        balanceChecked = false;
                        balanceSwitch.setButtonDrawable(R.drawable.switch2);
                        balanceAmount = 0.0;
                        if (hongbaoAmount > 0) {
                            deductedAmount = hongbaoAmount;
                            // The other sources are reconsidered only while the hongbao is below
                            // price. Otherwise score and learn are forced off.
                            if (deductedAmount < price) {
                                if (scoreChecked) {
                                    scoreAmount = scoreTotal;
                                    deductedAmount = add(scoreAmount, hongbaoAmount);
                                    // Score crossing price trims score and turns learn off.
                                    if (deductedAmount > price) {
                                        Double excess = sub(deductedAmount, price);
                                        scoreAmount = sub(scoreTotal, excess);
                                        deductedAmount = add(scoreAmount, hongbaoAmount);
                                        if (learnChecked) {
                                            learnChecked = false;
                                            learnAmount = 0.0;
                                            learnSwitch.setButtonDrawable(R.drawable.switch2);
                                        }
                                    } else if (learnChecked) {
                                        learnAmount = learnTotal;
                                        deductedAmount = add(add(scoreAmount, hongbaoAmount), learnAmount);
                                        if (deductedAmount > price) {
                                            Double excess = sub(deductedAmount, price);
                                            learnAmount = sub(learnTotal, excess);
                                            deductedAmount = add(add(scoreAmount, hongbaoAmount), learnAmount);
                                        }
                                    }
                                } else if (learnChecked) {
                                    learnAmount = learnTotal;
                                    deductedAmount = add(hongbaoAmount, learnAmount);

                                    if (deductedAmount > price) {
                                        Double excess = sub(deductedAmount, price);
                                        learnAmount = sub(learnTotal, excess);
                                        deductedAmount = add(hongbaoAmount, learnAmount);

                                    }
                                }
                            } else {
                                if (scoreChecked) {
                                    scoreChecked = false;
                                    scoreAmount = 0.0;
                                    scoreSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                                if (learnChecked) {
                                    learnChecked = false;
                                    learnAmount = 0.0;
                                    learnSwitch.setButtonDrawable(R.drawable.switch2);
                                }

                            }
                        } else if (scoreChecked) {
                            scoreAmount = scoreTotal;
                            deductedAmount = scoreAmount;
                            if (deductedAmount > price) {
                                Double excess = sub(deductedAmount, price);
                                scoreAmount = sub(scoreTotal, excess);
                                deductedAmount = scoreAmount;
                                if (learnChecked) {
                                    learnChecked = false;
                                    learnAmount = 0.0;
                                    learnSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                            } else if (learnChecked) {
                                learnAmount = learnTotal;
                                deductedAmount = add(scoreAmount, learnAmount);

                                if (deductedAmount > price) {
                                    Double excess = sub(deductedAmount, price);
                                    learnAmount = sub(learnTotal, excess);
                                    deductedAmount = add(scoreAmount, learnAmount);

                                }
                            }
                        } else if (learnChecked) {
                            learnAmount = learnTotal;
                            deductedAmount = learnAmount;
                            if (deductedAmount > price) {
                                Double excess = sub(deductedAmount, price);
                                learnAmount = sub(learnTotal, excess);
                                deductedAmount = learnAmount;
                            }
                        } else {
                            // Nothing is applied any more.
                            deductedAmount = 0.0;
                        }

                    } else if (deductedAmount < price) {
                        balanceChecked = true;
                        balanceAmount = balanceTotal;
                        balanceSwitch.setButtonDrawable(R.drawable.switch1);
                        if (hongbaoAmount > 0) {
                            deductedAmount = hongbaoAmount;
                            // A hongbao strictly above price turns everything off, including the
                            // balance just enabled. A hongbao equal to price falls through to the
                            // branches below.
                            if (deductedAmount > price) {
                                if (scoreChecked) {
                                    scoreChecked = false;
                                    scoreAmount = 0.0;
                                    scoreSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                                if (learnChecked) {
                                    learnChecked = false;
                                    learnAmount = 0.0;
                                    learnSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                                balanceChecked = false;
                                balanceAmount = 0.0;
                                balanceSwitch.setButtonDrawable(R.drawable.switch2);
                            } else if (scoreChecked) {
                                scoreAmount = scoreTotal;
                                deductedAmount = add(scoreAmount, hongbaoAmount);
                                // Score plus hongbao exceed price, so score is trimmed and learn
                                // and balance go back off.
                                if (deductedAmount > price) {
                                    Double excess = sub(deductedAmount, price);
                                    scoreAmount = sub(scoreTotal, excess);
                                    deductedAmount = add(scoreAmount, hongbaoAmount);
                                    if (learnChecked) {
                                        learnChecked = false;
                                        learnAmount = 0.0;
                                        learnSwitch.setButtonDrawable(R.drawable.switch2);
                                    }
                                    balanceChecked = false;
                                    balanceAmount = 0.0;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                } else if (learnChecked) {
                                    learnAmount = learnTotal;
                                    deductedAmount = add(add(scoreAmount, hongbaoAmount), learnAmount);
                                    // Learn crosses price, so learn is trimmed and balance, just
                                    // enabled, goes back off.
                                    if (deductedAmount > price) {
                                        Double excess = sub(deductedAmount, price);
                                        learnAmount = sub(learnTotal, excess);
                                        deductedAmount = add(add(scoreAmount, hongbaoAmount), learnAmount);
                                        balanceChecked = false;
                                        balanceAmount = 0.0;
                                        balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                    } else {
                                        // All four sources stack, and balance is trimmed if the
                                        // total passes price.
                                        deductedAmount = add(add(add(scoreAmount, hongbaoAmount), learnAmount), balanceAmount);
                                        if (deductedAmount > price) {
                                            Double excess = sub(deductedAmount, price);
                                            balanceAmount = sub(balanceTotal, excess);
                                            deductedAmount = add(add(add(scoreAmount, hongbaoAmount), learnAmount), balanceAmount);
                                        }
                                    }
                                } else {
                                    // Hongbao, score and balance, with balance trimmed to fit.
                                    deductedAmount = add(add(scoreAmount, hongbaoAmount), balanceAmount);
                                    if (deductedAmount > price) {
                                        Double excess = sub(deductedAmount, price);
                                        balanceAmount = sub(balanceTotal, excess);
                                        deductedAmount = add(add(scoreAmount, hongbaoAmount), balanceAmount);
                                    }
                                }
                            } else if (learnChecked) {
                                // Without score, learn is stacked on the hongbao, and the balance
                                // just enabled survives only if learn leaves room.
                                learnAmount = learnTotal;
                                deductedAmount = add(hongbaoAmount, learnAmount);
                                if (deductedAmount > price) {
                                    Double excess = sub(deductedAmount, price);
                                    learnAmount = sub(learnTotal, excess);
                                    deductedAmount = add(hongbaoAmount, learnAmount);
                                    balanceChecked = false;
                                    balanceAmount = 0.0;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                } else {
                                    deductedAmount = add(add(hongbaoAmount, learnAmount), balanceAmount);
                                    if (deductedAmount > price) {
                                        Double excess = sub(deductedAmount, price);
                                        balanceAmount = sub(balanceTotal, excess);
                                        deductedAmount = add(add(hongbaoAmount, learnAmount), balanceAmount);
                                    }
                                }
                            } else {
                                // Hongbao plus balance. For example, price 100.0, hongbao 30.0 and
                                // balanceTotal 100.0 give balanceAmount 70.0.
                                deductedAmount = add(hongbaoAmount, balanceAmount);
                                if (deductedAmount > price) {
                                    Double excess = sub(deductedAmount, price);
                                    balanceAmount = sub(balanceTotal, excess);
                                    deductedAmount = add(hongbaoAmount, balanceAmount);
                                }
                            }
                        } else if (scoreChecked) {
                            scoreAmount = scoreTotal;
                            deductedAmount = scoreAmount;
                            if (deductedAmount > price) {
                                Double excess = sub(deductedAmount, price);
                                scoreAmount = sub(scoreTotal, excess);
                                deductedAmount = scoreAmount;
                                if (learnChecked) {
                                    learnChecked = false;
                                    learnAmount = 0.0;
                                    learnSwitch.setButtonDrawable(R.drawable.switch2);
                                }
                                balanceChecked = false;
                                balanceAmount = 0.0;
                                balanceSwitch.setButtonDrawable(R.drawable.switch2);
                            } else if (learnChecked) {
                                learnAmount = learnTotal;
                                deductedAmount = add(scoreAmount, learnAmount);
                                if (deductedAmount > price) {
                                    Double excess = sub(deductedAmount, price);
                                    learnAmount = sub(learnTotal, excess);
                                    deductedAmount = add(scoreAmount, learnAmount);
                                    balanceChecked = false;
                                    balanceAmount = 0.0;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                } else {
                                    deductedAmount = add(add(scoreAmount, learnAmount), balanceAmount);
                                    if (deductedAmount > price) {
                                        Double excess = sub(deductedAmount, price);
                                        balanceAmount = sub(balanceTotal, excess);
                                        deductedAmount = add(add(scoreAmount, learnAmount), balanceAmount);
                                    }
                                }
                            } else {
                                deductedAmount = add(scoreAmount, balanceAmount);
                                if (deductedAmount > price) {
                                    Double excess = sub(deductedAmount, price);
                                    balanceAmount = sub(balanceTotal, excess);
                                    deductedAmount = add(scoreAmount, balanceAmount);
                                }
                            }
                        } else if (learnChecked) {
                            // Learn starts the sum; balance is dropped when learn alone crosses
                            // price.
                            learnAmount = learnTotal;
                            deductedAmount = learnAmount;
                            if (deductedAmount > price) {
                                Double excess = sub(deductedAmount, price);
                                learnAmount = sub(learnTotal, excess);
                                deductedAmount = learnAmount;
                                balanceChecked = false;
                                balanceAmount = 0.0;
                                balanceSwitch.setButtonDrawable(R.drawable.switch2);
                            } else {
                                deductedAmount = add(learnAmount, balanceAmount);
                                if (deductedAmount > price) {
                                    Double excess = sub(deductedAmount, price);
                                    balanceAmount = sub(balanceTotal, excess);
                                    deductedAmount = add(learnAmount, balanceAmount);
                                }
                            }
                        } else {
                            // Balance alone. For example, balanceTotal 150.0 against price 100.0
                            // gives balanceAmount 100.0.
                            deductedAmount = balanceAmount;
                            if (deductedAmount > price) {
                                Double excess = sub(deductedAmount, price);
                                balanceAmount = sub(balanceTotal, excess);
                                deductedAmount = balanceAmount;
                            }
                        }
                    } else {
                        // Shown when turning balance on while the deduction already equals or
                        // exceeds price.
                        ToastUtil.showCenterToast(context, "当前支付金额已抵扣完，不需要使用余额抵扣");
                    }

                }

                // The refresh also runs when balanceTotal is 0, in which case the flags stay
                // unchanged.
                refreshPriceViews();

            }
        });

        // Opens the hongbao picker with request code 1 and passes the undiscounted price, the
        // order type as scope, the current hongbao id (-1 when none) and the order id.
        // onActivityResult handles the reply.
        hongbaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, PayRedBagListActivity.class);
                    intent.putExtra("amount", price);
                    intent.putExtra("scope", product.getOrderType());
                    intent.putExtra("id", hongbaoId);
                    intent.putExtra("orderId", product.getOrderId());
                    startActivityForResult(intent, 1);
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });

        // The three payment rows only set payMode and swap the selection images; deduction amounts
        // are unaffected.
        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payMode = 1;
                aliImage.setImageDrawable(getResources().getDrawable(R.drawable.choce_press));
                wxImage.setImageDrawable(getResources().getDrawable(R.drawable.choce_no));
                upImage.setImageDrawable(getResources().getDrawable(R.drawable.choce_no));
            }
        });

        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payMode = 2;
                aliImage.setImageDrawable(getResources().getDrawable(R.drawable.choce_no));
                wxImage.setImageDrawable(getResources().getDrawable(R.drawable.choce_press));
                upImage.setImageDrawable(getResources().getDrawable(R.drawable.choce_no));
            }
        });
        upPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payMode = 4;
                aliImage.setImageDrawable(getResources().getDrawable(R.drawable.choce_no));
                wxImage.setImageDrawable(getResources().getDrawable(R.drawable.choce_no));
                upImage.setImageDrawable(getResources().getDrawable(R.drawable.choce_press));
            }
        });

        // The checkbox's look is driven by its own background drawable together with the agreed
        // flag. The flag, not the CheckBox state, is what the pay button checks.
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (agreed) {
                    agreed = false;
                    agreeCheckBox.setBackgroundResource(R.drawable.enroll_white);
                } else {
                    agreed = true;
                    agreeCheckBox.setBackgroundResource(R.drawable.enroll_white_select);
                }
            }
        });

        // Opens the agreement page in the app's web view, titled with the agreement string.
        dealText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebViewCommonActivity.class);
                intent.putExtra("url", "https://wx.shop.example/bulletin/detail/240");
                intent.putExtra("title", getString(R.string.pay_xieyi));
                startActivity(intent);
            }
        });

        // Checks the network, the agreement and the in-flight flag in that order. It then routes
        // on payAmount: exactly zero means the deductions cover everything, and a positive value
        // goes to the selected gateway.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (agreed) {
                        if (!paying) {

                            // For recharge orders, a Countly confirm event records the amount
                            // about to be charged.
                            if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                                Map<String, Object> segmentation = new HashMap<>();
                                segmentation.put("appVersion", "Android" + CrashApplication.version);
                                segmentation.put("appPlat", "Android");
                                segmentation.put("option", "recharge");
                                segmentation.put("count", "1");
                                segmentation.put("sum", "" + payAmount);
                                Countly.sharedInstance().events().recordEvent("RECAHRGE_CONFIRM_PAY", segmentation, 1);
                            }

                            // Set before dispatching, so quick repeat taps are ignored. Callbacks,
                            // several result dialogs or onResume clear it again.
                            paying = true;
                            Log.i("paymentAmount", (payAmount == 0) + "");
                            // An exact comparison works here, because payAmount comes from sub,
                            // which returns a literal 0.0 when deductions reach price. For
                            // example, price 100.0 with a deduction of 100.0 gives 0.0.
                            if (payAmount == 0) {
                                payWithDeduction();

                            } else if (payAmount > 0) {
                                startSelectedPay();

                            } else {
                                // A negative amount is refused, and the flag is cleared so the
                                // user can try again.
                                paying = false;
                                ToastUtil.showCenterToast(context, "请确认支付金额不能小于0元");
                            }
                        }
                    } else {
                        ToastUtil.showCenterToast(context, getString(R.string.pay_xieyi_item));
                    }
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });

    }

    /**
     * Records the order type and amount in the ZIXUN preferences, then starts the selected payment
     * mode. Alipay and WeChat Pay also show the progress dialog.
     */
    private void startSelectedPay() {
        SharedPreferences preferences = getSharedPreferences("ZIXUN", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("orderType", product.getOrderType());
        editor.putString("pay_amount", payAmount + "");
        // commit writes synchronously, so the values are on disk before the payment flow starts.
        editor.commit();

        if (payMode == 1) {
            Properties properties = new Properties();
            properties.setProperty("paytype", "ali");
            // The dialog is non-cancelable; the dismissHandler message from the request callbacks
            // hides it.
            showDialg();
            ali_pay();

        } else if (payMode == 2) {
            Properties properties = new Properties();
            properties.setProperty("paytype", "weixin");
            showDialg();
            startWxPay();

        } else if (payMode == 4) {
            Intent intent = new Intent(context, BankInfoActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Settles an order that the deductions cover completely by posting the current setParams form
     * to the deduction endpoint. On success it opens the result screen and closes checkout.
     */
    private void payWithDeduction() {
        showDialg();
        SharedPreferences preferences = getSharedPreferences("ZIXUN", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("orderType", product.getOrderType());
        editor.commit();
        String url = null;
        // The endpoint depends on the order type; the other order types get a different URL.
        if (OrderType.COUPON_COURSE_ORDERS.getValue().equals(product.getOrderType())
                || OrderType.MMK_RECHARGE.getValue().equals(product.getOrderType())
                || OrderType.FM_PAY.getValue().equals(product.getOrderType())
                || OrderType.COUPON_RECORD.getValue().equals(product.getOrderType())
                || OrderType.ACTIVITY_PHASE_SALE_ORDER.getValue().equals(product.getOrderType())
                ) {
            url = "https://api.shop.example/pay/dedcut/appPay";
        }else {
            url = "";
        }
        // setParams runs while the request is built, so the form reflects the deduction state at
        // the moment of the tap.
        Request<JSONObject> request = new JsonRequest(1, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The dialog is dismissed and paying cleared before parsing, so both happen
                // whatever the reply code.
                dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
                paying = false;
                Log.i("TAG", "onResponse: " + jsonObject);
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // payAmount is 0 on this path, so the product records zero as its
                        // favorable price.
                        product.setFavorablePrice(String.valueOf(payAmount));
                        Intent intent = new Intent(getApplicationContext(), PayResultActivity.class);
                        intent.putExtra("way", "");
                        intent.putExtra("product", product);
                        // Only switched-on sources report their amount; otherwise 0 is passed. The
                        // conditional expression promotes that 0 to a double, so the extra is
                        // always a double.
                        intent.putExtra("score", scoreChecked ? scoreAmount : 0);
                        intent.putExtra("learn", learnChecked ? learnAmount : 0);
                        intent.putExtra("hongbao", hongbaoAmount);
                        intent.putExtra("balance", balanceChecked ? balanceAmount : 0);
                        startActivity(intent);
                        // Checkout finishes so that back from the result screen does not return
                        // here.
                        finish();
                    } else {
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    // A malformed reply also resets the dialog and the flag, then shows the
                    // generic payment problem message.
                    dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
                    paying = false;
                    ToastUtil.showCenterToast(context, getString(R.string.base_pay_issue));
                    e.printStackTrace();
                }


            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
                paying = false;
                ToastUtil.showCenterToast(context, getString(R.string.base_pay_issue));
                error.printStackTrace();
            }
        }, setParams());
        // Volley's DefaultRetryPolicy arguments are a 60-second timeout, one retry, and a backoff
        // multiplier of 1.0, which keeps the retry's timeout at 60 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));

        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * The one place payAmount is derived from deductedAmount. Every switch handler and
     * onActivityResult ends here, so any change to the deductions must reach this method before
     * setParams reads payAmount.
     */
    private void refreshPriceViews() {
        hongbaoText.setText("-¥" + hongbaoAmount);
        // The sale line shows the applied sum of all sources, not the origin-price discount.
        salePriceText.setText("-¥" + deductedAmount);
        if (scoreChecked) {
            scoreText.setText("已抵扣" + scoreAmount + "元");
        } else {
            // The available score is shown twice: multiplied by 100 through mul, and as a money
            // total. For example, a scoreTotal of 12.5 gives 1250.0.
            scoreText.setText(getResources().getString(R.string.hongbao_can_use) + mul(scoreTotal, 100) + getResources().getString(R.string.score_dk) + scoreTotal + "元");//所有积分
        }
        balanceText.setText("已抵扣" + balanceAmount + "元");
        learnText.setText("已抵扣" + learnAmount + "元");
        // sub clamps at zero. For example, price 100.0 minus a deduction of 80.0 gives 20.0, and a
        // deduction above price gives 0.0.
        payAmount = sub(price, deductedAmount);
        priceText.setText("¥" + payAmount);

    }

    /**
     * The tag passed to the detail request in ajaxLoadList.
     */
    private static final String TAG_DETAIL = "detail";

    /**
     * Reuses one ProgressDialog for every attempt. Making it non-cancelable keeps the user on
     * screen until a callback or onDestroy dismisses it.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.fm_skip));
        progressDialog.show();

    }

    /**
     * Coming back from WeChat, the bank info screen or an Alipay dialog re-enables the pay button
     * by clearing the in-flight flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        paying = false;
    }

    /**
     * context, the handlers, the WeChat API and member are all set before initView, initProduct
     * and bindEvents run, because those methods and their callbacks read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay);

        context = this;

        // A weak-reference handler, so messages queued for it do not keep a destroyed activity
        // alive.
        weakHandler = new PayActivityHandler(this);
        instance = this;

        // The WeChat API object is created and registered under the same app id that the pay
        // request later runs under.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // member is read here; setParams later needs its id and username.
        member = app.getCurrentUser();
        initView();
        initProduct();
        bindEvents();


    }

    /**
     * Only a resultCode of 1 is handled, and the requestCode is not checked. The result intent
     * must be non-null, because its extras are read at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode == 1) {
            // A from extra equal to "OnClick" clears the hongbao entirely and rebuilds the
            // deduction from score, learn and balance in that order.
            if ("OnClick".equals(result.getStringExtra("from"))) {
                Log.e("TAG", "onActivityResult: 2");
                hongbaoText.setText(getString(R.string.hongbao_not_use));
                hongbaoPrice = 0.0;
                hongbaoAmount = 0.0;
                // hongbaoId returns to -1, so setParams stops sending a hongbao id.
                hongbaoId = -1;
                if (scoreChecked) {
                    scoreAmount = scoreTotal;
                    deductedAmount = scoreTotal;
                    // Score alone crosses price: score is trimmed to fill it, and learn and
                    // balance are turned off.
                    if (deductedAmount > price) {
                        Double excess = sub(deductedAmount, price);
                        scoreAmount = sub(scoreTotal, excess);
                        deductedAmount = scoreAmount;
                        if (learnChecked) {
                            learnChecked = false;
                            learnAmount = 0.0;
                            learnSwitch.setButtonDrawable(R.drawable.switch2);
                        }
                        balanceChecked = false;
                        balanceAmount = 0.0;
                        balanceSwitch.setButtonDrawable(R.drawable.switch2);

                    } else {
                        if (learnChecked) {
                            learnAmount = learnTotal;
                            // Learn is stacked on score and trimmed if it crosses price, in which
                            // case balance goes off.
                            deductedAmount = add(scoreAmount, learnAmount);
                            if (deductedAmount > price) {
                                Double excess = sub(deductedAmount, price);
                                learnAmount = sub(learnTotal, excess);
                                deductedAmount = add(scoreAmount, learnAmount);
                                balanceChecked = false;
                                balanceAmount = 0.0;
                                balanceSwitch.setButtonDrawable(R.drawable.switch2);
                            } else {
                                if (balanceChecked) {
                                    // The inline assignment resets balanceAmount to the full total
                                    // before the sum, and the trim below may then shrink it.
                                    deductedAmount = add(add(scoreAmount, learnAmount), balanceAmount = balanceTotal);
                                    if (deductedAmount > price) {
                                        Double excess = sub(deductedAmount, price);
                                        balanceAmount = sub(balanceTotal, excess);
                                        deductedAmount = add(add(scoreAmount, learnAmount), balanceAmount);
                                    }
                                }
                            }
                        } else {
                            if (balanceChecked) {
                                deductedAmount = add(scoreAmount, balanceAmount = balanceTotal);
                                if (deductedAmount > price) {
                                    Double excess = sub(deductedAmount, price);
                                    balanceAmount = sub(balanceTotal, excess);
                                    deductedAmount = add(scoreAmount, balanceAmount);
                                }
                            }
                        }
                    }
                } else {
                    // Without score, learn starts the sum, followed by balance.
                    if (learnChecked) {
                        learnAmount = learnTotal;
                        deductedAmount = learnTotal;
                        if (deductedAmount > price) {
                            Double excess = sub(deductedAmount, price);
                            learnAmount = sub(learnTotal, excess);
                            deductedAmount = learnAmount;
                            balanceChecked = false;
                            balanceAmount = 0.0;
                            balanceSwitch.setButtonDrawable(R.drawable.switch2);
                        } else {
                            if (balanceChecked) {
                                deductedAmount = add(learnAmount, balanceAmount = balanceTotal);
                                if (deductedAmount > price) {
                                    Double excess = sub(deductedAmount, price);
                                    balanceAmount = sub(balanceTotal, excess);
                                    deductedAmount = add(learnAmount, balanceAmount);
                                }
                            }
                        }
                    } else {
                        if (balanceChecked) {
                            // Only balance is on, capped at price; with no source on at all, the
                            // deduction falls to zero.
                            deductedAmount = balanceAmount = balanceTotal;
                            if (deductedAmount > price) {
                                Double excess = sub(deductedAmount, price);
                                balanceAmount = sub(balanceTotal, excess);
                                deductedAmount = balanceAmount;
                            }
                        } else {
                            deductedAmount = 0.0;
                        }
                    }
                }

                // The refresh shows the no-hongbao text's effect on payAmount. Note that it also
                // rewrites hongbaoText from hongbaoAmount.
                refreshPriceViews();
            } else {
                // Any other reply carries a chosen hongbao as price and id extras. A missing price
                // becomes 0.0 and a missing id becomes -1.
                Intent intent = result;
                hongbaoPrice = intent.getDoubleExtra("price", 0.0);
                hongbaoAmount = intent.getDoubleExtra("price", 0.0);
                hongbaoId = intent.getIntExtra("id", -1);

                // The hongbao is capped at price. For example, a hongbao of 25.0 against price
                // 20.0 sets both hongbaoAmount and deductedAmount to 20.0.
                if (hongbaoAmount > price) {
                    deductedAmount = hongbaoAmount = price;
                }
                // Choosing a hongbao switches score, learn and balance off and zeroes them. The
                // user has to turn them on again to stack them on the new hongbao.
                scoreChecked = false;
                learnChecked = false;
                balanceChecked = false;
                scoreAmount = 0.0;
                learnAmount = 0.0;
                balanceAmount = 0.0;
                scoreSwitch.setButtonDrawable(R.drawable.switch2);
                learnSwitch.setButtonDrawable(R.drawable.switch2);
                balanceSwitch.setButtonDrawable(R.drawable.switch2);


                if (scoreChecked) {
                    scoreAmount = scoreTotal;
                    deductedAmount = add(hongbaoAmount, scoreAmount);
                    if (deductedAmount > price) {
                        Double excess = sub(deductedAmount, price);
                        scoreAmount = sub(scoreTotal, excess);
                        deductedAmount = add(hongbaoAmount, scoreAmount);
                    } else {
                        if (learnChecked) {
                            learnAmount = learnTotal;
                            deductedAmount = add(add(hongbaoAmount, scoreAmount), learnAmount);

                            if (deductedAmount > price) {
                                Double excess = sub(deductedAmount, price);
                                learnAmount = sub(learnTotal, excess);
                                deductedAmount = add(add(hongbaoAmount, scoreAmount), learnAmount);
                                balanceChecked = false;
                                balanceAmount = 0.0;
                                balanceSwitch.setButtonDrawable(R.drawable.switch2);
                            } else {
                                if (balanceChecked) {
                                    deductedAmount = add(add(add(hongbaoAmount, scoreAmount), learnAmount), balanceAmount);

                                    if (deductedAmount > price) {
                                        Double excess = sub(deductedAmount, price);
                                        balanceAmount = sub(balanceTotal, excess);
                                        deductedAmount = add(add(add(hongbaoAmount, scoreAmount), learnAmount), balanceAmount);

                                    }
                                }
                            }
                        } else {
                            if (balanceChecked) {
                                deductedAmount = add(add(hongbaoAmount, scoreAmount), balanceAmount);
                                if (deductedAmount > price) {
                                    Double excess = sub(deductedAmount, price);
                                    balanceAmount = sub(balanceTotal, excess);
                                    deductedAmount = add(add(hongbaoAmount, scoreAmount), balanceAmount);
                                }
                            }
                        }

                    }
                } else {
                    if (learnChecked) {
                        learnAmount = learnTotal;
                        deductedAmount = add(hongbaoAmount, learnAmount);

                        if (deductedAmount > price) {
                            Double excess = sub(deductedAmount, price);
                            learnAmount = sub(learnTotal, excess);
                            deductedAmount = add(hongbaoAmount, learnAmount);
                            balanceChecked = false;
                            balanceAmount = 0.0;
                            balanceSwitch.setButtonDrawable(R.drawable.switch2);
                        } else {
                            if (balanceChecked) {
                                deductedAmount = add(add(hongbaoAmount, learnAmount), balanceAmount);

                                if (deductedAmount > price) {
                                    Double excess = sub(deductedAmount, price);
                                    balanceAmount = sub(balanceTotal, excess);
                                    deductedAmount = add(add(hongbaoAmount, learnAmount), balanceAmount);
                                }
                            }
                        }
                    } else {
                        if (balanceChecked) {
                            deductedAmount = add(hongbaoAmount, balanceAmount);
                            if (deductedAmount > price) {
                                Double excess = sub(deductedAmount, price);
                                balanceAmount = sub(balanceTotal, excess);
                                deductedAmount = add(hongbaoAmount, balanceAmount);
                            }
                        } else {
                            // With the other sources switched off, the deduction is the hongbao
                            // amount alone.
                            deductedAmount = hongbaoAmount;
                            if (deductedAmount > price) {
                                Double excess = sub(deductedAmount, price);
                                deductedAmount = hongbaoAmount = sub(hongbaoPrice, excess);
                            }
                        }
                    }
                }

                // Recomputes payAmount from the new hongbao-only deduction and updates the labels.
                refreshPriceViews();

            }
        }

    }


    /**
     * Countly session tracking is tied to the activity's visible lifetime through onStart and
     * onStop.
     */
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

    /**
     * Dismissing the dialog before the window goes away prevents a leaked-window error when a
     * request is still pending at destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Clearing the static reference stops it from pointing at a destroyed activity.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Forwards messages to handleMsg only while the activity is still reachable. Holding it
     * through a WeakReference means queued messages do not extend the activity's lifetime.
     */
    public static class PayActivityHandler extends Handler {
        public final WeakReference<PayActivity> activityRef;

        public PayActivityHandler(PayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            PayActivity activity = (PayActivity) activityRef.get();
            if (activity == null) {
                // activity已经被回收，就不在处理Handler消息了
                return;
            }
            // The activity is still alive here, so the message is handled on the main thread
            // through handleMsg.
            activity.handleMsg(msg);
        }
    }

    /**
     * Codes accepted by handleMsg; all four lead to the same recalculation.
     */
    private static final int MSG_AGAIN = 0;
    private static final int MSG_TEXT_CHANGED = 1;
    private static final int MSG_SUCCESS = 2;
    private static final int MSG_FAILED = 3;

    private PayActivityHandler weakHandler;

    /**
     * Recomputes payAmount from price, the hongbao face value and the full score total, whatever
     * the switch states, and writes both price labels. For example, price 100.0, hongbaoPrice
     * 30.0, scoreTotal 50.0 and a discount of 20.0 give a payAmount of 20.0 and a sale text of
     * 100.0.
     */
    public void handleMsg(android.os.Message msg) {
        switch (msg.what) {
            case MSG_AGAIN:
            case MSG_TEXT_CHANGED:
            case MSG_SUCCESS:
            case MSG_FAILED:
                payAmount = sub(sub(price, hongbaoPrice), scoreTotal);
                salePriceText.setText("¥" + String.valueOf(discount + sub(price, payAmount)));
                priceText.setText("¥" + payAmount);

        }
    }

    // 支付宝支付
    public void ali_pay() {
        // Asks the server for a signed Alipay order string for the current form, then runs the
        // Alipay SDK on a worker thread and posts its result to payResultHandler.
        String sUrl = "";
        if (OrderType.COUPON_COURSE_ORDERS.getValue().equals(product.getOrderType())
                || OrderType.MMK_RECHARGE.getValue().equals(product.getOrderType())
                || OrderType.FM_PAY.getValue().equals(product.getOrderType())
                || OrderType.COUPON_RECORD.getValue().equals(product.getOrderType())
                || OrderType.ACTIVITY_PHASE_SALE_ORDER.getValue().equals(product.getOrderType())
                || OrderType.ENROLLMENT_REVIEW_FEE.getValue().equals(product.getOrderType())
                ) {
            sUrl = "https://api.shop.example/pay/alipay/appPay";
        }else {
            sUrl = "";
        }
        Log.i("TAG ali_pay", sUrl);

        // The form comes from setParams at request-build time, so it reflects the deductions
        // applied when the user tapped pay.
        Request<String> request = new StringRequest(1, sUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed and paying cleared as soon as the server answers, before
                // the SDK flow begins.
                dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
                paying = false;
                Log.i("TAG", "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        // final, so the anonymous Runnable below can capture it.
                        final String orderInfo = jsonData.getString("orderInfo");
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // PayTask.payV2 blocks until the Alipay flow ends, which is why it
                                // runs on a separate thread and not on the main thread.
                                PayTask alipay = new PayTask(PayActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());

                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                // The raw result map travels as msg.obj under SDK_PAY_FLAG, so
                                // payResultHandler can handle it on the main thread.
                                payResultHandler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
                    paying = false;
                    ToastUtil.showCenterToast(context, getString(R.string.base_pay_issue));
                }


            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
                paying = false;
                ToastUtil.showCenterToast(context, getString(R.string.base_pay_issue));
            }
        }, setParams());
        // Same retry policy as the other pay requests: a 60-second timeout, one retry, and no
        // growth in the timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));

        CrashApplication.getHttpQueue().add(request);

    }

    /**
     * The message code that payResultHandler switches on.
     */
    public static final int SDK_PAY_FLAG = 1;

    /**
     * Runs on the main thread and turns the Alipay result map into UI. Success requires status
     * 9000 together with app and seller ids that match the expected values; other statuses show an
     * alert, and most of them clear paying.
     */
    @SuppressLint("HandlerLeak")
    private Handler payResultHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // getResult holds the JSON text, in which the alipay_trade_app_pay_response
                    // object carries the seller id, app id and total amount.
                    String resultInfo = payResult.getResult();
                    String total_amount = null;
                    String seller_id = null;
                    String app_id = null;
                    // When parsing fails, the three values stay null, so the id check below fails
                    // and even a 9000 status is reported as a failed transaction.
                    try {
                        JSONObject object = new JSONObject(resultInfo);
                        String smg = "alipay_trade_app_pay_response";
                        JSONObject son = object.getJSONObject(smg);
                        seller_id = son.getString("seller_id");
                        app_id = son.getString("app_id");
                        total_amount = son.getString("total_amount");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String resultStatus = payResult.getResultStatus();
                    Log.i("TAG", seller_id + app_id + total_amount);
                    try {
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // Both ids must equal the expected constants before the order counts
                            // as paid; a mismatch shows the failure dialog instead.
                            if ("YOUR_ALIPAY_APP_ID".equals(app_id) && "YOUR_ALIPAY_SELLER_ID".equals(seller_id)) {
                                // Recharge orders log a success event carrying the amount Alipay
                                // reports, not the local payAmount.
                                if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                                    Map<String, Object> segmentation = new HashMap<>();
                                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                                    segmentation.put("appPlat", "Android");
                                    segmentation.put("count", "1");
                                    segmentation.put("sum", "" + total_amount);
                                    Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_SUCCESS", segmentation, 1);
                                }

                                // The favorable price recorded is the local payAmount. The result
                                // screen also receives the score, hongbao and balance amounts.
                                product.setFavorablePrice(String.valueOf(payAmount));
                                Intent intent = new Intent(getApplicationContext(), PayResultActivity.class);
                                intent.putExtra("way", "支付宝");
                                intent.putExtra("product", product);
                                intent.putExtra("score", scoreChecked ? scoreAmount : 0);
                                intent.putExtra("hongbao", hongbaoAmount);
                                intent.putExtra("balance", balanceChecked ? balanceAmount : 0);

                                startActivity(intent);
                                finish();
                            } else {
                                if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                                    Map<String, Object> segmentation = new HashMap<>();
                                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                                    segmentation.put("appPlat", "Android");
                                    Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", segmentation, 1);
                                }

                                // An id mismatch clears paying so the user can try again.
                                SystemUtils.showAlertDialog(PayActivity.this, "提示", "交易失败", R.drawable.infoicon);
                                paying = false;
                            }

                        } else {
                            // This status only shows a pending-confirmation dialog and leaves
                            // paying as it was, so the button stays inactive until onResume runs.
                            if (TextUtils.equals(resultStatus, "8000")) {
                                SystemUtils.showAlertDialog(PayActivity.this, "提示", "支付结果确认中", R.drawable.infoicon);
                            } else if (TextUtils.equals(resultStatus, "4000")) {
                                // This status, like the two after it, logs a failure event for
                                // recharge orders, shows its own alert and clears paying.
                                if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                                    Properties chaping = new Properties();
                                    chaping.setProperty("paytype", "paypal");
                                    chaping.setProperty("status", "fail");
                                    chaping.setProperty("result", "支付失败");
                                    chaping.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
                                    chaping.setProperty("buystatus", CrashApplication.userBuyStatus());

                                    Map<String, Object> segmentation = new HashMap<>();
                                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                                    segmentation.put("appPlat", "Android");
                                    Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", segmentation, 1);
                                }

                                SystemUtils.showAlertDialog(PayActivity.this, "提示", "交易失败", R.drawable.infoicon);
                                paying = false;
                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                                    Properties chaping = new Properties();
                                    chaping.setProperty("paytype", "paypal");
                                    chaping.setProperty("status", "fail");
                                    chaping.setProperty("result", "支付失败");
                                    chaping.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
                                    chaping.setProperty("buystatus", CrashApplication.userBuyStatus());

                                    Map<String, Object> segmentation = new HashMap<>();
                                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                                    segmentation.put("appPlat", "Android");
                                    Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", segmentation, 1);
                                }

                                SystemUtils.showAlertDialog(PayActivity.this, "提示", "用户取消支付", R.drawable.infoicon);
                                paying = false;
                            } else if (TextUtils.equals(resultStatus, "6002")) {
                                if (product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue())) {
                                    Properties chaping = new Properties();
                                    chaping.setProperty("paytype", "paypal");
                                    chaping.setProperty("status", "fail");
                                    chaping.setProperty("result", "支付失败");
                                    chaping.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
                                    chaping.setProperty("buystatus", CrashApplication.userBuyStatus());

                                    Map<String, Object> segmentation = new HashMap<>();
                                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                                    segmentation.put("appPlat", "Android");
                                    Countly.sharedInstance().events().recordEvent("RECHARGE_PAY_FAILED", segmentation, 1);
                                }

                                SystemUtils.showAlertDialog(PayActivity.this, "提示", "网络连接出错", R.drawable.infoicon);
                                paying = false;
                            } else {
                                // Any other status shows a generic busy message and clears paying.
                                SystemUtils.showAlertDialog(PayActivity.this, "提示", "系统繁忙，请稍后再试!", R.drawable.infoicon);
                                paying = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the form every pay request posts from the current state. Because it reads the fields
     * at call time, refreshPriceViews must already have updated payAmount.
     */
    public Map<String, String> setParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(member.getId()));
        params.put("username", member.getUsername());
        // total_fee is the amount left after deductions, the part the gateway charges.
        params.put("total_fee", String.valueOf(payAmount));
        params.put("table_name", product.getOrderType());
        params.put("record_id", product.getOrderId());
        params.put("source", "Android");
        // A source sends its amount only while its switch is on. An off switch sends "0" even when
        // its Amount field holds an old value.
        params.put("fund_amount", learnChecked ? String.valueOf(learnAmount) : "0");
        params.put("balance_amount", balanceChecked ? String.valueOf(balanceAmount) : "0");
        params.put("score_amount", scoreChecked?String.valueOf(scoreAmount):"0");
        params.put("appversion", getString(R.string.app_version_name));

        // With no hongbao applied, the amount is sent as "0" and the id is left out. Otherwise the
        // amount sent is the capped hongbaoAmount, and the id is included.
        if (hongbaoId == -1) {
            params.put("hongbao_amount", String.valueOf(0));
        } else {
            if (hongbaoPrice > price) {
                params.put("hongbao_amount", String.valueOf(hongbaoAmount));
            } else {
                params.put("hongbao_amount", String.valueOf(hongbaoAmount));
            }
            params.put("hongbao_id", String.valueOf(hongbaoId));
        }
        Log.i("params", params + "");
        return params;
    }

    /**
     * A WeChat app below the payment API level gets no request. Instead the dialog is dismissed,
     * paying is cleared, and a long toast asks for a newer version.
     */
    private void startWxPay() {
        if (wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            requestWxPay();
        } else {
            dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
            paying = false;
            Toast.makeText(context, getString(R.string.pay_weixin_version), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches signed prepay fields from the server for the current form and forwards them to
     * WeChat; this class only sends the request and does not wait for the outcome.
     */
    private void requestWxPay() {
        String url = null;
        if (OrderType.COUPON_COURSE_ORDERS.getValue().equals(product.getOrderType())
                || OrderType.MMK_RECHARGE.getValue().equals(product.getOrderType())
                || OrderType.FM_PAY.getValue().equals(product.getOrderType())
                || OrderType.COUPON_RECORD.getValue().equals(product.getOrderType())
                || OrderType.ACTIVITY_PHASE_SALE_ORDER.getValue().equals(product.getOrderType())
                || OrderType.ENROLLMENT_REVIEW_FEE.getValue().equals(product.getOrderType())
                ){
            // The endpoint depends on the order type, using the same set as the Alipay path.
            url = "https://api.shop.example/pay/wxpay/appPay";
        }else {
            url = "";
        }
        Log.i("TAG",url);

        Request<JSONObject> request = new JsonRequest(1, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // As with Alipay, the dialog is dismissed and paying cleared before the reply is
                // parsed.
                dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
                paying = false;
                Log.i("TAG", "onResponse: " + jsonObject);
                try {
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // Each PayReq field is copied verbatim from the server's data object, and
                        // the server computes the signature. A missing key throws, and the catch
                        // below reports it.
                        PayReq req = new PayReq();
                        req.appId = dataObject.getString("appid");
                        req.partnerId = dataObject.getString("partnerid");
                        req.prepayId = dataObject.getString("prepayid");
                        req.nonceStr = dataObject.getString("noncestr");
                        req.timeStamp = dataObject.getString("timestamp");
                        req.packageValue = dataObject.getString("package");
                        req.sign = dataObject.getString("sign");
                        // sendReq hands control to the WeChat app.
                        wxApi.sendReq(req);
                    } else {
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
                    paying = false;
                    ToastUtil.showCenterToast(context, getString(R.string.base_pay_issue));
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
                paying = false;
                ToastUtil.showCenterToast(context, getString(R.string.base_pay_issue));
                error.printStackTrace();
            }
        }, setParams());
        // A 60-second timeout, one retry, and a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));

        CrashApplication.getHttpQueue().add(request);

    }

    /**
     * Going through Double.toString builds each BigDecimal from its shortest decimal text, not
     * from the exact binary value. For example, mul(12.5, 100) gives 1250.0.
     */
    public double mul(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * For example, add(0.1, 0.2) returns 0.3, where plain double addition gives
     * 0.30000000000000004. Every deduction sum in this class is built with it.
     */
    public double add(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    // Subtraction that never goes below zero
    public Double sub(Double v1, Double v2) {
        // The arguments are boxed, so a null throws NullPointerException at toString. For example,
        // sub(0.3, 0.1) gives 0.2 and sub(30.0, 50.0) gives 0.0; callers such as the pay button
        // rely on that exact 0.0.
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        if (b1.subtract(b2).doubleValue() < 0) {
            return 0.0;
        } else {
            return b1.subtract(b2).doubleValue();
        }
    }

    /**
     * A negative scale is rejected before any arithmetic. For example, div(10, 3, 2) rounds half
     * up to 3.33. A divisor of zero makes BigDecimal.divide throw ArithmeticException.
     */
    public double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();

    }

    /**
     * Shows a load-failure alert whose OK button finishes the activity, so a failed options load
     * leaves no half-filled checkout open.
     */
    public void errorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.loading_error)).setTitle(R.string.base_Error)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        Dialog dialog = builder.create();
        // show() can throw when the activity's window is already gone, for example after finish;
        // the exception is swallowed so the request callback does not crash.
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }
}
