/*
 * Lets a user pay for one course enrollment, received in the launching intent under "product", by
 * choosing a payment channel row and pressing the pay button. onCreate reads the enrollment, binds
 * views, wires listeners and asks the server which channels to offer; that reply shows or hides
 * rows and preselects a channel by writing the shared payType field. A pay click passes network
 * and agreement checks, sets the paying flag and dispatches on payType to a channel method, and
 * the methods that contact the server POST the form built by setParams through the app's Volley
 * queue. Responses, error callbacks, dialog cancel and onResume clear paying so another attempt
 * can start, and the Alipay outcome returns from a worker thread through payResultHandler.
 */
package net.syrivik.mima96.activity.course;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.AuthRequest;
import app.util.CurrencyUtil2;
import app.util.NetworkUtils;
import util.PayResult;
import util.StatusBarHelper;
import app.util.SystemUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.common.JsonRequest;
import app.common.StringRequest;

import app.enums.PayChannel;

import enums.OrderType;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.pay.V10PayUniWebViewActivity;
import net.syrivik.mima96.domain.course.EmEnroll;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

/**
 * 课程报名页面 并完成线上支付
 * */
public class V10EnrollPayActivity extends Activity {
    /**
     * Static reference to the live screen: onCreate stores this and onDestroy sets it back to
     * null.
     */
    public static V10EnrollPayActivity instance;
    /**
     * Same object as this, stored in onCreate and used wherever a Context is needed, including
     * inside anonymous listeners where this would mean the listener.
     */
    public Context context;

    /**
     * Enrollment read in onCreate; its amounts, order number and wallet, fund, points and hongbao
     * values feed setParams, and it is passed on to the result screen.
     */
    public EmEnroll enroll;
    public ImageButton backButton;
    public TextView moneySymbol;
    public TextView needMoney;
    public TextView agreementText;
    public ImageView wxSelect;
    public ImageView aliSelect;
    public ImageView ecpaySelect;
    public ImageView payuniSelect;
    public RelativeLayout wxLayout;
    public RelativeLayout aliLayout;

    public RelativeLayout ecpayLayout;
    public RelativeLayout payuniLayout;
    public ImageView stripeSelect;
    public RelativeLayout stripeLayout;
    public ImageView bankSelect;
    public RelativeLayout bankLayout;

    public ImageView agreeSelect;
    public Button payButton;
    /**
     * Holds a PayChannel code, not the enum itself; it starts at 1, row clicks and the config
     * reply overwrite it, and the pay click compares it against each channel's getCode().
     */
    public int payType = 1;

    /**
     * Created once by showDialg and then reused; stripe_pay and uni_pay never call showDialg, so
     * it can still be null when their callbacks ask for a dismiss, hence every close path checks
     * null first.
     */
    public ProgressDialog progressDialog;

    /**
     * Message.what value that marks an Alipay result map for payResultHandler.
     */
    public static final int PAY_RESULT = 1;
    /**
     * Built and registered in onCreate, so startWxPay and requestWxPay can use it without a null
     * check.
     */
    public IWXAPI wxApi;
    /**
     * currency comes from the enrollment and is sent as the "currency" param; currencyLabel is the
     * symbol CurrencyUtil2 maps it to and is only displayed.
     */
    public String currency, currencyLabel;

    /**
     * dialogView and dialog belong to the bank-transfer dialog; dialog is a field so the know
     * button's listener can dismiss it.
     */
    public View dialogView;
    public AlertDialog dialog;

    /**
     * Re-entry guard for the pay button: it is set true before dispatch, and while it is true
     * further clicks start nothing.
     */
    public boolean paying;
    /**
     * Agreement checkbox state, true on entry; a pay click while it is false only shows a toast.
     */
    public boolean agreed = true;

    /**
     * Created in a field initializer, so it binds to the main thread's Looper when the activity is
     * constructed, and handleMessage runs there even though the Alipay call that feeds it runs on
     * a worker thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only PAY_RESULT carries work, and its obj must be the Map returned by PayTask.payV2.
            switch (msg.what) {
                case PAY_RESULT:
                    // PayResult wraps the map; getResult gives the raw JSON text parsed below and
                    // getResultStatus the status code checked afterwards.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String sellerId = null, appId = null, totalAmount = null;
                    String result = payResult.getResult();
                    // Pulls app id, seller id and amount out of the nested
                    // alipay_trade_app_pay_response object; if the result is empty or lacks that
                    // object, the JSONException is printed and all three stay null.
                    try {
                        JSONObject jObject = new JSONObject(result);
                        JSONObject json = jObject.getJSONObject("alipay_trade_app_pay_response");
                        sellerId = json.getString("seller_id");
                        appId = json.getString("app_id");
                        totalAmount = json.getString("total_amount");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Status codes are compared as strings, so an unexpected or null status falls
                    // through to the final else.
                    String resultInfo = payResult.getResultStatus();
                    Log.i("TAG", sellerId + appId + totalAmount);
                    try {
                        // Example: status "9000" with an app_id or seller_id that differs, or that
                        // was not parsed and so is null, still shows the failure alert instead of
                        // the result screen.
                        if (TextUtils.equals(resultInfo, "9000")) {

                            // only a payment to the expected Alipay app and seller counts as done
                            if ("your_alipay_app_id".equals(appId) &&
                                    "your_alipay_seller_id".equals(sellerId)) {
                                // Closes the enrollment form if it is still alive, so it does not
                                // stay in the back stack behind the result screen.
                                if (null!=V10ActivityEnrollActivity.instance){
                                    V10ActivityEnrollActivity.instance.finish();
                                }
                                // Status "1", status "4" and any other value all start
                                // V10EnrollPayResultActivity with the same "product" extra, so the
                                // enrollment status does not change where a success leads.
                                if("1".equals(enroll.getStatus())){
                                    Intent intent = new Intent(context, V10EnrollPayResultActivity.class);
                                    intent.putExtra("product", enroll);
                                    startActivity(intent);
                                }else if("4".equals(enroll.getStatus())){
                                    Intent intent = new Intent(context, V10EnrollPayResultActivity.class);
                                    intent.putExtra("product", enroll);
                                    startActivity(intent);
                                }else{
                                    Intent intent = new Intent(context,V10EnrollPayResultActivity.class);
                                    intent.putExtra("product",enroll);
                                    startActivity(intent);
                                }
                                // Finishing after startActivity removes this screen, so Back from
                                // the result screen goes past it.
                                finish();
                            } else {
                                SystemUtils.showAlertDialog(V10EnrollPayActivity.this, "提示", "交易失败",
                                        R.drawable.infoicon);
                            }
                            // Each branch of this chain clears paying after its alert, so the pay
                            // button responds again.
                            paying = false;
                        } else if (TextUtils.equals(resultInfo, "8000")) {
                            //支付结果确认中
                            SystemUtils.showAlertDialog(V10EnrollPayActivity.this, "提示", "支付结果确认中",
                                    R.drawable.infoicon);
                            paying = false;
                        } else if (TextUtils.equals(resultInfo, "4000")) {
                            //支付失败
                            SystemUtils.showAlertDialog(V10EnrollPayActivity.this, "提示", "交易失败",
                                    R.drawable.infoicon);
                            paying = false;
                        } else if (TextUtils.equals(resultInfo, "6001")) {
                            //用户取消
                            SystemUtils.showAlertDialog(V10EnrollPayActivity.this, getString(R.string.tips), getString(R.string.pay_cancel_payment),R.drawable.infoicon);
                            paying = false;
                        } else if (TextUtils.equals(resultInfo, "6002")) {
                            //网络连接出错
                            SystemUtils.showAlertDialog(V10EnrollPayActivity.this, "提示", "网络连接出错",
                                    R.drawable.infoicon);
                            paying = false;
                        } else {
                            //其它错误
                            SystemUtils.showAlertDialog(V10EnrollPayActivity.this, "提示", "系统繁忙，请稍后再试!",
                                    R.drawable.infoicon);
                            paying = false;
                        }
                    } catch (Exception e) {
                        // An exception while starting screens or showing an alert is only printed.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Dismisses the progress dialog when it receives what == 1; obj is never read, and any other
     * what value is dropped.
     */
    public Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Order matters: the enrollment must be read before currency and bindViews use it, and
     * setListeners needs the views bound first; ajaxLoadConfig later changes which rows are
     * visible and which is selected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v10_enroll_pay);
        StatusBarHelper.setStatusBar(this,true);
        context=this;
        instance=this;

        // The app id is registered once here; requestWxPay only calls sendReq on this object.
        wxApi = WXAPIFactory.createWXAPI(this, "your_wechat_app_id",false);
        wxApi.registerApp("your_wechat_app_id");

        // A missing "product" extra leaves enroll null, and the next line then throws
        // NullPointerException, so every caller must supply it.
        enroll = (EmEnroll) getIntent().getSerializableExtra("product");

        currency = enroll.getCurrency();
        currencyLabel = CurrencyUtil2.getCurrencySymbolFor(context, currency);//获取货币符号

        bindViews();
        setListeners();
        ajaxLoadConfig();
        initData();
    }

    /**
     * Pins fontScale to 1 on every lookup, so a system font size setting such as 1.3 is reset and
     * text keeps its layout size; updateConfiguration runs only when the scale differs from 1.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if(resources != null) {
            Configuration configuration = resources.getConfiguration();
            if(configuration != null && configuration.fontScale != 1f) {
                configuration.fontScale = 1;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    public void initData() {
        moneySymbol.setText(currencyLabel);
    }

    /**
     * The casts assume the layout's view types; besides binding, it writes the enrollment's real
     * amount, in its string form, into needMoney, so enroll must already be set.
     */
    public final void bindViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        moneySymbol=(TextView)findViewById(R.id.money_fuhao);
        needMoney = (TextView) findViewById(R.id.need_money);
        agreementText = (TextView) findViewById(R.id.xieyi);
        payButton = (Button) findViewById(R.id.pay_btn);
        wxSelect = (ImageView) findViewById(R.id.wx_select);
        aliSelect = (ImageView) findViewById(R.id.ali_select);
        stripeSelect = (ImageView) findViewById(R.id.iv_stripe);
        ecpaySelect = (ImageView) findViewById(R.id.ecpay_select);
        payuniSelect = (ImageView) findViewById(R.id.payuni_select);
        bankSelect = (ImageView) findViewById(R.id.bank_select);
        agreeSelect=(ImageView)findViewById(R.id.select);
        wxLayout = (RelativeLayout) findViewById(R.id.relativeLayout_wx);
        aliLayout = (RelativeLayout) findViewById(R.id.relativeLayout_ali);
        stripeLayout = (RelativeLayout) findViewById(R.id.rl_stripe_pay);
        ecpayLayout = (RelativeLayout) findViewById(R.id.relativeLayout_ecpay);
        payuniLayout = (RelativeLayout) findViewById(R.id.relativeLayout_payuni);
        bankLayout = (RelativeLayout) findViewById(R.id.relativeLayout_bank);
        needMoney.setText(enroll.getRealAmount() + "");
    }

    /**
     * Wires the back button, agreement link, pay button, six channel rows and the agreement
     * checkbox; all of these handlers run on the main thread.
     */
    public final void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                V10EnrollPayActivity.this.finish();
            }
        });
        agreementText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(context, V9TravelWebViewActivity.class);
                webIntent.putExtra("url", "https://wx.coursehub.example/bulletin/detail/240");
                webIntent.putExtra("title", getString(R.string.pay_xieyi));
                startActivity(webIntent);
            }
        });
        // Clicks are checked in order: network, then agreement, then the Countly event, then the
        // paying guard; the event is recorded even when a payment is already running and nothing
        // else happens.
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if(agreed){
                        Map<String, Object> cSegmentation = new HashMap<>();
                        cSegmentation.put("appVersion", "Android" + CrashApplication.version);
                        cSegmentation.put("appPlat", "Android");
                        cSegmentation.put("countlySource", "association");
                        Countly.sharedInstance().events().recordEvent("COURSE_CONFIRM_PAY", cSegmentation, 1);
                        if (!paying) {
                            // Set before dispatch, so a second tap during the synchronous part of
                            // a channel method is also ignored.
                            paying = true;
                            final int wxpayType = PayChannel.WXPAY.getCode();
                            final int aliPayType = PayChannel.ALIPAY.getCode();
                            final int ecPayType = PayChannel.ECPAY.getCode();
                            final int unionPayType = PayChannel.PAYUNI.getCode();
                            final int stripePayType = PayChannel.STRIPE.getCode();

                            // payType is matched against each channel code in turn; a code equal
                            // to none of the five, BANK included, reaches the bank-transfer
                            // dialog.
                            if (payType == wxpayType) {
                                startWxPay();
                            } else if (payType == aliPayType) {
                                ali_pay();
                            } else if (payType == ecPayType) {
                                ec_pay();
                            } else if (payType == unionPayType) {
                                uni_pay();
                            } else if (payType == stripePayType) {
                                stripe_pay();
                            } else {
                                // This path sends no request, and paying stays true until the
                                // dialog is cancelled or the screen resumes.
                                dialogs("您需要在汇款备注上请填写您的姓名，汇款完成后请将汇款凭证发至service@support.example并告知客服400-000-0000。我们收到到账通知后，您的订单将会变成已支付状态。");
                            }

                        }
                    }else{
                        ToastUtil.showCenterToast(context,getString(R.string.pay_xieyi_item));
                    }
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });
        // Each row listener stores its channel code, turns its own icon on and the other five off,
        // so exactly one row looks selected after any row click.
        wxLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payType = PayChannel.WXPAY.getCode();
                wxSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                aliSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                bankSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                ecpaySelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                payuniSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                stripeSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
            }
        });
        aliLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payType = PayChannel.ALIPAY.getCode(); //alipay
                wxSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                aliSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                bankSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                ecpaySelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                payuniSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                stripeSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
            }
        });
        ecpayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payType = PayChannel.ECPAY.getCode(); //ecpay
                wxSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                aliSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                bankSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                ecpaySelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                payuniSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                stripeSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
            }
        });
        payuniLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payType = PayChannel.PAYUNI.getCode(); //payuni
                wxSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                aliSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                bankSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                ecpaySelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                payuniSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                stripeSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
            }
        });
        stripeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payType = PayChannel.PAYUNI.getCode(); //payuni
                wxSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                aliSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                bankSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                ecpaySelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                payuniSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                stripeSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
            }
        });
        bankLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payType = PayChannel.BANK.getCode(); //bank
                wxSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                aliSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                bankSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                ecpaySelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                payuniSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                stripeSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
            }
        });

        // Toggles agreed and mirrors it in the checkbox background; the pay button reads agreed
        // only at click time.
        agreeSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreed){
                    agreed = false;
                    agreeSelect.setBackgroundResource(R.mipmap.icon_select);
                } else {
                    agreed = true;
                    agreeSelect.setBackgroundResource(R.mipmap.icon_select_on);
                }
            }
        });
    }

    /**
     * Shows the progress dialog first; the request is built on a new thread only when the
     * installed WeChat client reports a support API of at least the given value.
     */
    public final void startWxPay() {
        showDialg();
        // the installed WeChat client must be new enough for app payments
        if (wxApi.getWXAppSupportAPI() >= 0x22000001) {
            new Thread(new Runnable(){

                @Override
                public void run() {
                    // Looper.prepare gives the worker thread a message queue; Looper.loop is never
                    // called, so the thread ends once requestWxPay returns.
                    Looper.prepare();
                    requestWxPay();
                }
            }).start();
        } else {
            // On an older client the dialog is closed and paying cleared at once, so another
            // channel can be tried.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            paying = false;
            Toast.makeText(context, getString(R.string.pay_weixin_version),
                    Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Saves order type, amount and title to the "ZIXUN" preferences before the request; commit
     * writes synchronously, so the values are stored before the request is queued.
     */
    public final void requestWxPay() {
        String wxUrl = "https://api.coursehub.example/pay/wxpay/appPay";

        SharedPreferences sharedPreferences = getSharedPreferences("ZIXUN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("orderType", "enrollment");
        editor.putString("pay_amount",enroll.getRealAmount()+"");
        editor.putString("title",enroll.getActTitle()+"");
        editor.commit();

        // Method 1 is Volley's POST; setParams() is evaluated here, so the form reflects the
        // enrollment at the moment of this call.
        JsonRequest jsonObjectRequest = new JsonRequest(1, wxUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.i("TAG", "onResponse: " + response);
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // paying is cleared before the WeChat client is launched, so coming back to this
                // screen allows another attempt.
                paying = false;
                try {
                    int code = response.getInt("code");
                    // Only code 0 carries the signed order: each field of data is copied into
                    // PayReq, and a missing key throws into the catch below, which shows the
                    // generic payment error.
                    if (code == 0) {

                        JSONObject mybj = response.getJSONObject("data");
                        PayReq request = new PayReq();
                        request.appId = mybj.getString("appid");
                        request.partnerId = mybj.getString("partnerid");
                        request.prepayId= mybj.getString("prepayid");
                        request.nonceStr=  mybj.getString("noncestr");
                        request.timeStamp= mybj.getString("timestamp");
                        request.packageValue= mybj.getString("package");
                        request.sign= mybj.getString("sign");
                        wxApi.sendReq(request);
                    }else{
                        // Non-zero codes show the server's message; a missing "message" key throws
                        // into the catch and shows the generic payment error instead.
                        ToastUtil.showCenterToast(context, response.getString("message"));
                    }
                } catch (Exception e) {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    paying = false;
                    ToastUtil.showCenterToast(context, getString(R.string.base_pay_issue));
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                paying = false;
                ToastUtil.showCenterToast(context,getString(R.string.base_pay_issue));
                error.printStackTrace();
            }
        },setParams());
        // 60 000 ms timeout with one retry; Volley grows the timeout by the 1.0 multiplier, so the
        // retry waits 120 000 ms and a failing call can take about three minutes before
        // onErrorResponse runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(jsonObjectRequest);
    }
    /**
     * Asks the server which channels this user may use; the username goes in the query, and
     * UrlBuilder appends the app's common parameters before the request is built.
     */
    public void ajaxLoadConfig() {
        String url = "https://api.coursehub.example/apiv3/app/fc/pay/config/info?username=" + CrashApplication.getInstance().getCurrentUser().getUsername();
        url = UrlBuilder.appendAppParams(url);
        Log.i("TAG", url);
        new AuthRequest(context, 0, url, "detail", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // A failed load shows errorDialog, whose OK button closes the screen.
                errorDialog();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: "+result);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Any code other than 0 leaves the rows and payType as the layout and field
                    // defaults set them.
                    if (code == 0) {
                        JSONObject mybj = jsonObject.getJSONObject("data");

                        // The value is discarded, but getBoolean throws if isSupportWx or
                        // isSupportAli is absent, which sends the reply to errorDialog; the other
                        // three flags are optional and default to false.
                        mybj.getBoolean("isSupportWx");
                        boolean isSupportAli = mybj.getBoolean("isSupportAli");
                        boolean isSupportEcPay = false;
                        if (mybj.has("isSupportEcPay")){
                            isSupportEcPay = mybj.getBoolean("isSupportEcPay");
                        }
                        boolean isSupportPayuni =false;
                        if (mybj.has("isSupportPayUni")){
                            isSupportPayuni =mybj.getBoolean("isSupportPayUni");
                        }
                        boolean isSupportStripe =false;
                        if (mybj.has("isSupportStripe")){
                            isSupportStripe =mybj.getBoolean("isSupportStripe");
                        }

                        // The WeChat row is hidden whenever the config loads with code 0.
                        wxLayout.setVisibility(View.GONE);

                        // Each supported channel overwrites payType, so the last one in Ali,
                        // EcPay, PayUni, Stripe order wins: with Ali and PayUni both true, payType
                        // ends as PAYUNI's code; with none true it keeps its prior value.
                        if(isSupportAli){
                            payType = PayChannel.ALIPAY.getCode();
                            aliLayout.setVisibility(View.VISIBLE);
                        }else{
                            aliLayout.setVisibility(View.GONE);
                        }
                        if(isSupportEcPay){
                            payType = PayChannel.ECPAY.getCode();
                            ecpayLayout.setVisibility(View.VISIBLE);
                        }else{
                            ecpayLayout.setVisibility(View.GONE);
                        }
                        if (isSupportPayuni){
                            payType = PayChannel.PAYUNI.getCode();
                            payuniLayout.setVisibility(View.VISIBLE);
                        } else {
                            payuniLayout.setVisibility(View.GONE);
                        }
                        if (isSupportStripe){
                            payType = PayChannel.STRIPE.getCode();
                            stripeLayout.setVisibility(View.VISIBLE);
                        }else{
                            stripeLayout.setVisibility(View.GONE);
                        }

                        // Only the final payType's icon is turned on here; a code matching none of
                        // the five turns nothing on.
                        if (payType == PayChannel.PAYUNI.getCode()){
                            payuniSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                        } else if (payType == PayChannel.ECPAY.getCode()){
                            ecpaySelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                        } else if (payType == PayChannel.ALIPAY.getCode()){
                            aliSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                        } else if (payType == PayChannel.WXPAY.getCode()){
                            wxSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                        } else if (payType == PayChannel.STRIPE.getCode()){
                            stripeSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                        }
                    }
                } catch (Exception e) {
                    errorDialog();
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * POSTs the form to the Alipay endpoint, then runs PayTask.payV2 on a new thread, because it
     * blocks until the SDK's payment screen finishes; its result map goes to payResultHandler.
     */
    public void ali_pay() {
        showDialg();

        String ali_url = "https://api.coursehub.example/pay/alipay/appPay";

        StringRequest stringRequest = new StringRequest(1, ali_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i("TAG", "https://api.coursehub.example/pay/alipay/appPay");
                Log.i("TAG", "onResponse: " + response);
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // paying is cleared when the order string arrives, before the SDK runs;
                // payResultHandler clears it again once a result comes back.
                paying = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject mybj = jsonObject.getJSONObject("data");
                        // orderInfo is handed to payV2 unchanged; a missing key throws to the
                        // catch and no payment thread starts.
                        final String orderInfo= mybj.getString("orderInfo");
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(V10EnrollPayActivity.this);
                                // The true argument lets the SDK show its own loading indicator.
                                Map<String,String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());
                                // The result travels by Message because this worker thread must
                                // not touch views; the handler runs it on the main thread.
                                Message msg = new Message();
                                msg.what = PAY_RESULT;
                                msg.obj = result;
                                payResultHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }else{
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                    paying = false;

                    ToastUtil.showCenterToast(context,getString(R.string.base_pay_issue));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                paying = false;
                ToastUtil.showCenterToast(context,getString(R.string.base_pay_issue));
            }
        },setParams());
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(stringRequest);
    }
    public void ec_pay() {
    }
    /**
     * Shows the bank-transfer notice with message as the body and the direction line hidden; the
     * know button closes the enrollment form, the detail screen and this screen, then the dialog.
     */
    public void dialogs(String message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.v9_common_dialog,null);
        TextView confirm = (TextView) dialogView.findViewById(R.id.title);
        TextView tip = (TextView) dialogView.findViewById(R.id.intro);
        TextView tip2 = (TextView) dialogView.findViewById(R.id.direction);
        TextView knowButton=(TextView)dialogView.findViewById(R.id.know);
        confirm.setText("银行转账汇款提示");
        knowButton.setVisibility(View.VISIBLE);

        tip.setText(message);
        tip2.setVisibility(View.GONE);
        knowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(V10ActivityEnrollActivity.instance!=null){
                    V10ActivityEnrollActivity.instance.finish();
                }
                if (V9ActivityDetailActivity.instance != null) {
                    V9ActivityDetailActivity.instance.finish();
                }
                V10EnrollPayActivity.this.finish();
                dialog.dismiss();
            }
        });
        // show() runs before setContentView because AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        // Cancelling the dialog, for example with Back, clears paying so another channel can be
        // chosen; the know button finishes the screen instead.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                paying = false;
            }
        });
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * POSTs the form to its channel endpoint without showing the progress dialog; every callback
     * sends what 1 to dismissHandler and clears paying.
     */
    public void stripe_pay() {
        Log.i("TAG stripe_pay","https://api.coursehub.example/pay/stripe/appPay");
        StringRequest stringRequest = new StringRequest(1, "https://api.coursehub.example/pay/stripe/appPay", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismissal is queued on dismissHandler instead of done directly; the obj value
                // true is never read by that handler.
                Message msg = new Message();
                msg.what = 1;
                Object obj = true;
                msg.obj = obj;
                dismissHandler.sendMessage(msg);
                paying = false;
                Log.i("TAG", "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        jsonObject.getJSONObject("data");
                    } else {
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg2 = new Message();
                    msg2.what = 1;
                    msg2.obj = obj;
                    dismissHandler.sendMessage(msg2);
                    paying = false;
                    ToastUtil.showCenterToast(context, getString(R.string.base_pay_issue));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                Object obj = true;
                msg.obj = obj;
                dismissHandler.sendMessage(msg);
                paying = false;
                ToastUtil.showCenterToast(context, getString(R.string.base_pay_issue));
            }
        },setParams());
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(stringRequest);
    }

    /**
     * POSTs the same form to the PayUni endpoint; on code 0 the returned html and tradeNo open
     * V10PayUniWebViewActivity with ENROLL_PAY's value as orderType, and this screen stays
     * underneath.
     */
    public void uni_pay() {
        Log.i("TAG uni_pay","https://api.coursehub.example/pay/payuni/appPay");
        StringRequest stringRequest = new StringRequest(1, "https://api.coursehub.example/pay/payuni/appPay", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Message msg = new Message();
                msg.what = 1;
                Object obj = true;
                msg.obj = obj;
                dismissHandler.sendMessage(msg);
                paying = false;
                Log.i("TAG", "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject mybj = jsonObject.getJSONObject("data");
                        // Both keys are required; a missing one throws to the catch, which shows
                        // the generic payment error and opens nothing.
                        String tradeNo = mybj.getString("tradeNo");
                        String html = mybj.getString("html");

                        Intent uniIntent = new Intent(context, V10PayUniWebViewActivity.class);
                        uniIntent.putExtra("html", html);
                        uniIntent.putExtra("tradeNo", tradeNo);
                        uniIntent.putExtra("orderType", OrderType.ENROLL_PAY.getValue());
                        startActivity(uniIntent);
                    } else {
                        ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg2 = new Message();
                    msg2.what = 1;
                    msg2.obj = obj;
                    dismissHandler.sendMessage(msg2);
                    paying = false;
                    ToastUtil.showCenterToast(context, getString(R.string.base_pay_issue));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Message msg = new Message();
                msg.what = 1;
                Object obj = true;
                msg.obj = obj;
                dismissHandler.sendMessage(msg);
                paying = false;
                ToastUtil.showCenterToast(context, getString(R.string.base_pay_issue));
            }
        },setParams());
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(stringRequest);
    }

    /**
     * Reuses one dialog; setCancelable(false) keeps Back from closing it while a request runs, so
     * only the callbacks or onDestroy dismiss it.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.fm_skip));
        progressDialog.show();
    }
    /**
     * Shown when the channel config cannot be loaded or parsed; its OK button finishes this
     * screen.
     */
    public void errorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.loading_error));
        builder.setTitle(R.string.base_Error);
        builder.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        V10EnrollPayActivity.this.finish();
                    }
                });
        Dialog error =builder.create();
        // show() throws, for example WindowManager.BadTokenException, when the activity window is
        // already gone, such as a reply arriving after the screen finished.
        try {
            error.show();
        } catch (Exception e){
            // failures to show the dialog are ignored
        }

    }

    /**
     * Builds the POST form shared by every channel request, read at request construction. Nullable
     * values get defaults: a null learning fund sends "0", a null hongbao id sends "0", and null
     * hongbao ids send an empty string. Example: getHongbaoId() returning null gives "hongbao_id"
     * = "0".
     */
    public Map<String, String> setParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put("uid", String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("username", CrashApplication.getInstance().getCurrentUser().getUsername());
        params.put("total_fee", String.valueOf(enroll.getRealAmount()));
        params.put("table_name", OrderType.ENROLL_PAY.getValue());
        params.put("record_id", enroll.getOrderno());
        params.put("ddid", "");
        params.put("source", "Android");
        params.put("balance_amount", String.valueOf(enroll.getUserwallet()));
        params.put("fund_amount", enroll.getLearningfund()==null?"0":String.valueOf(enroll.getLearningfund()));
        params.put("score_amount", String.valueOf(enroll.getUserpoints()));
        params.put("hongbao_amount", String.valueOf(enroll.getHongbaoAmount()));
        params.put("hongbao_id", enroll.getHongbaoId() == null ? String.valueOf(0) : String.valueOf(enroll.getHongbaoId()));
        params.put("hongbao_ids", enroll.getHongbaoIds2() == null ? "" : enroll.getHongbaoIds2());
        params.put("appversion", getString(R.string.app_version_name));
        params.put("currency", currency);
        // The email is derived from the username plus a fixed domain, not read from the user's
        // profile.
        params.put("email", CrashApplication.getInstance().getCurrentUser().getUsername() + "@coursehub.example");
        Log.i("params", params.get("score_amount") + "----" + params.get("total_fee"));
        Log.i("params", params.get("balance_amount") + "----" +params.get("hongbao_amount"));
        Log.i("params", params.toString());
        return params;
    }

    /**
     * Clears paying whenever the screen returns to the foreground, for example after the WeChat
     * client or the PayUni web view, so the pay button works again.
     */
    @Override
    public void onResume() {
        super.onResume();
        paying = false;
    }

    /**
     * Dismisses a still-showing progress dialog so it does not outlive the activity window, then
     * clears the static instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        if(instance!=null){
            instance=null;
        }
    }

    /**
     * Starts Countly tracking for this screen; it is paired with the onStop call below.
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
     * Only delegates to the superclass; no request code is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
    }
}
