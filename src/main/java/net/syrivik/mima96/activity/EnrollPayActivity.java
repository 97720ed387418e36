/*
 * Drives the checkout screen for an enrollment order. The user pays the EnrollProduct passed in
 * the launching Intent through WeChat, Alipay or a bank-transfer notice. onCreate loads the
 * product, finds the views and wires the listeners. The pay button checks the network and the
 * agreement, then uses the shared paying flag to block repeat taps before it dispatches on
 * payType. WeChat and Alipay both post the same setParams map to a server endpoint through the
 * app's Volley queue and pass the returned order data to their SDK; the Alipay outcome comes back
 * through messageHandler, which opens the result screen on success.
 */
package net.syrivik.mima96.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.NetworkUtils;
import util.PayResult;
import app.util.SystemUtils;
import app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.EnrollProduct;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.JsonRequest;
import app.common.StringRequest;

import enums.OrderType;

public class EnrollPayActivity extends Activity {

    public Context context;
    /**
     * Static handle to the live screen so other code can reach or finish it; set in onCreate and
     * cleared in onDestroy, so it holds the most recently created instance.
     */
    public static EnrollPayActivity instance = null;

    public EnrollProduct product;
    /**
     * Selected channel: 0 is WeChat, 1 is Alipay and any other value is bank transfer; it starts
     * at 0 and only the three row listeners change it.
     */
    public int payType = 0;
    /**
     * Agreement checkbox state; it starts true, agreeSelect toggles it, and the pay button refuses
     * to proceed while it is false.
     */
    public boolean agreed = true;
    /**
     * Set true when a payment starts and reset to false by the success, error and cancel paths and
     * by onResume; while it is true the pay button ignores taps.
     */
    public boolean paying;

    public ProgressDialog progressDialog;
    public AlertDialog warnDialog;
    public IWXAPI wxApi;
    public AlertDialog tipDialog;

    // views
    public ImageButton backButton;
    public TextView needMoneyText, xieyiText, payButton;
    public ImageView wxSelect, aliSelect, bankSelect, agreeSelect;
    public RelativeLayout wxLayout, aliLayout, bankLayout;
    public View dialogView;

    /**
     * msg.what tag for the Alipay SDK result that the payment thread posts to messageHandler.
     */
    public static final int PAY_RESULT_WHAT = 1;

    /**
     * Created as a field initializer while the activity is constructed on the main thread, so it
     * binds to the main Looper and handleMessage runs on the UI thread even though the message is
     * sent from the Alipay worker thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_RESULT_WHAT: {
                    // msg.obj is the Map returned by PayTask.payV2, wrapped so its result and
                    // resultStatus fields can be read.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String result = payResult.getResult();

                    String sellerId = null;
                    String app_id = null;
                    String total_amount = null;

                    // Pulls seller_id, app_id and total_amount from the response JSON; if parsing
                    // fails they stay null, so the identity check below fails and the failure
                    // dialog is shown even for status 9000.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject alipay_trade_query_response = jsonObject.getJSONObject("alipay_trade_app_pay_response");
                        sellerId = alipay_trade_query_response.getString("seller_id");
                        app_id = alipay_trade_query_response.getString("app_id");
                        total_amount = alipay_trade_query_response.getString("total_amount");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String resultStatus = payResult.getResultStatus();
                    Log.i("TAG", sellerId + app_id + total_amount);
                    // 判断resultStatus 为“9000”则代表支付成功
                    try {
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // A 9000 status alone is not enough: the response must also carry the
                            // expected app id and seller id, otherwise the payment is reported as
                            // a failed transaction.
                            if ("YOUR_ALIPAY_APP_ID".equals(app_id)
                                    && "YOUR_ALIPAY_SELLER_ID".equals(sellerId)) {
                                // Closes the enrollment form screen behind this one before the
                                // result screen opens.
                                if (ActivityEnrollNewActivity.instance != null) {
                                    ActivityEnrollNewActivity.instance.finish();
                                }

                                // Statuses "1", "4" and any other value all launch
                                // EnrollPayResultActivity with the same product extra.
                                if ("1".equals(product.getStatus())) {
                                    Intent pay = new Intent(context, EnrollPayResultActivity.class);
                                    pay.putExtra("product", product);
                                    startActivity(pay);
                                } else if ("4".equals(product.getStatus())) {
                                    Intent pay = new Intent(context, EnrollPayResultActivity.class);
                                    pay.putExtra("product", product);
                                    startActivity(pay);
                                } else {
                                    Intent pay = new Intent(context, EnrollPayResultActivity.class);
                                    pay.putExtra("product", product);
                                    startActivity(pay);
                                }
                                finish();
                            } else {
                                SystemUtils.showAlertDialog(EnrollPayActivity.this, "提示",
                                        "交易失败", R.drawable.infoicon);
                            }
                            // Each status branch clears paying so the user can retry; if showing a
                            // dialog throws, this reset is skipped and onResume is left to clear
                            // the flag.
                            paying = false;
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            SystemUtils.showAlertDialog(EnrollPayActivity.this, "提示",
                                    "支付结果确认中", R.drawable.infoicon);
                            paying = false;
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            SystemUtils.showAlertDialog(EnrollPayActivity.this, "提示",
                                    "交易失败", R.drawable.infoicon);
                            paying = false;
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            SystemUtils.showAlertDialog(EnrollPayActivity.this, "提示",
                                    "用户取消支付", R.drawable.infoicon);
                            paying = false;
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            SystemUtils.showAlertDialog(EnrollPayActivity.this, "提示",
                                    "网络连接出错", R.drawable.infoicon);
                            paying = false;
                        } else {
                            SystemUtils.showAlertDialog(EnrollPayActivity.this, "提示",
                                    "系统繁忙，请稍后再试!", R.drawable.infoicon);
                            paying = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Alipay flow: shows the progress dialog, posts the order parameters from setParams, and on a
     * response with code 0 passes data.orderInfo to the Alipay SDK on a new thread.
     */
    public void ali_pay() {
        showDialg();

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/pay/alipay/appPay",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String jsonData) {
                        Log.i("TAG", "https://api.shop.example/pay/alipay/appPay");
                        Log.i("TAG", "onResponse: " + jsonData);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // paying is cleared as soon as the server replies, before the SDK runs, so
                        // the flag no longer blocks the pay button while the Alipay payment is in
                        // progress.
                        paying = false;
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            int alipayStatus = jsonObject.getInt("code");
                            // Code 0 means the server built the order; any other code shows the
                            // server's message field as a toast. A missing field throws
                            // JSONException, which the catch below turns into the generic
                            // pay-issue toast.
                            if (alipayStatus == 0) {
                                JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                                final String orderInfo = jsonObject2.getString("orderInfo");

                                // PayTask.payV2 blocks until the user finishes in the Alipay UI,
                                // so it runs on its own thread; the second argument true asks the
                                // SDK to show its loading indicator.
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(EnrollPayActivity.this);
                                        Map<String, String> result = alipay.payV2(orderInfo, true);
                                        Log.i("msp", result.toString());

                                        Message msg = new Message();
                                        msg.what = PAY_RESULT_WHAT;
                                        msg.obj = result;
                                        // The result map is sent back to the main thread through
                                        // messageHandler instead of being handled on this thread.
                                        messageHandler.sendMessage(msg);
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            } else {
                                ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            paying = false;
                            ToastUtil.showCenterToast(context,
                                    getString(R.string.base_pay_issue));
                        }
                    }
                }
                , new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                paying = false;
                ToastUtil.showCenterToast(context,
                        getString(R.string.base_pay_issue));
            }
        }, setParams());

        // The first attempt times out after 60 000 ms; the single allowed retry waits 120 000 ms,
        // because Volley adds the current timeout times the 1.0 multiplier before retrying.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                1, 1.0f));
        CrashApplication.getHttpQueue().add(postRequest);
    }

    /**
     * Bank-transfer path: no request is sent; it only shows a notice explaining how to complete an
     * offline transfer.
     */
    public void dialogs() {

        dialogView = LayoutInflater.from(context).inflate(
                R.layout.bind_phone_warning_dialog, null);
        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        title1.setText("您需要在汇款备注上请填写您的姓名，汇款完成后请将汇款凭证发至service@shop.example并告知客服400-000-0000。我们收到到账通知后，您的订单将会变成已支付状态。");
        title1.setTextSize(16);

        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming the notice closes this screen, plus the enrollment and
                // activity-detail screens if they are still open, which takes the user past the
                // whole enrollment flow.
                if (ActivityEnrollNewActivity.instance != null) {
                    ActivityEnrollNewActivity.instance.finish();
                }
                if (ActivityDetailNewActivity.instance != null) {
                    ActivityDetailNewActivity.instance.finish();
                }
                finish();
                warnDialog.dismiss();
            }
        });

        // The dialog uses the home_dialog style and has no builder buttons, so the only ways out
        // are the sure text or cancelling.
        warnDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        // Dismissing the dialog without confirming clears paying so the pay button works again;
        // confirming does not clear it, but the screen is finishing by then.
        warnDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                paying = false;
            }
        });
        warnDialog.show();
        // The content view is set after show(), once the dialog has installed its default layout,
        // so the custom view replaces that layout.
        warnDialog.setContentView(dialogView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enroll_pay_activity);

        context = this;
        instance = this;

        // The WeChat API object is created and registered with the app id once here, then reused
        // by checkWxAndPay and requestWxPay.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // initViews and setParams use product without a null check, so the launching code must
        // supply it as a Serializable "product" extra.
        product = (EnrollProduct) getIntent().getSerializableExtra("product");

        initViews();
        bindListeners();
    }

    /**
     * Forces fontScale back to 1.0 on every resource lookup so the system font-size setting does
     * not enlarge this screen's text; for example, a user setting of 1.3 is rewritten to 1.0
     * before the resources are returned.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration,
                        resources.getDisplayMetrics());
            }
        }

        return resources;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Clearing the static handle lets other screens see that this one is gone.
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the WeChat or Alipay app resumes this screen, so paying is cleared here
        // in case no callback reset it.
        paying = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking is started here and paired with the onStop call.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public final void bindListeners() {

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        xieyiText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewCommonActivity.class);
                intent.putExtra("url", "https://wx.shop.example/bulletin/detail/240");
                intent.putExtra("title", getString(R.string.pay_xieyi));
                startActivity(intent);
            }
        });

        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: network, then agreement, then the Countly event, and only
                // then the paying guard, so repeated taps each record an event even when they are
                // ignored.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                    return;
                }
                if (!agreed) {
                    ToastUtil.showCenterToast(context, getString(R.string.pay_xieyi_item));
                    return;
                }

                Map<String, Object> parm = new HashMap<String, Object>();
                parm.put("appVersion", "Android" + CrashApplication.version);
                parm.put("appPlat", "Android");
                parm.put("countlySource", "association");
                Countly.sharedInstance().events().recordEvent("COURSE_CONFIRM_PAY", parm, 1);
                if (paying) {
                    return;
                } else {
                    paying = true;
                }

                // paying is already true here; each branch has to reset it on every outcome, or
                // the button stays blocked until onResume.
                if (payType == 0) { //微信支付
                    checkWxAndPay();
                } else if (payType == 1) {//支付宝支付
                    ali_pay();
                } else {//银行支付
                    dialogs();
                }
            }
        });

        // The three payment rows act as a radio group: the chosen row sets payType and gets the
        // selected image, and the other two get the unselected one.
        wxLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 0;
                wxSelect.setBackgroundResource(R.drawable.enroll_man);
                aliSelect.setBackgroundResource(R.drawable.enroll_wm);
                bankSelect.setBackgroundResource(R.drawable.enroll_wm);
            }
        });
        aliLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 1;
                wxSelect.setBackgroundResource(R.drawable.enroll_wm);
                aliSelect.setBackgroundResource(R.drawable.enroll_man);
                bankSelect.setBackgroundResource(R.drawable.enroll_wm);
            }
        });
        bankLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 2;
                wxSelect.setBackgroundResource(R.drawable.enroll_wm);
                aliSelect.setBackgroundResource(R.drawable.enroll_wm);
                bankSelect.setBackgroundResource(R.drawable.enroll_man);
            }
        });
        agreeSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips agreed and swaps the checkbox image to match the new state.
                if (agreed) {
                    agreed = false;
                    agreeSelect.setBackgroundResource(R.drawable.enroll_wm);
                } else {
                    agreed = true;
                    agreeSelect.setBackgroundResource(R.drawable.enroll_select);
                }
            }
        });

    }

    /**
     * Builds the form fields posted by both the WeChat and Alipay requests, reading the amounts
     * and order number from product and the user from CrashApplication.
     */
    public Map<String, String> setParams() {
        Map<String, String> map = new HashMap<String, String>();

        map.put("uid", String.valueOf(CrashApplication.getInstance().getUid()));
        map.put("username", CrashApplication.getInstance().getCurrentUser().getUsername());
        map.put("total_fee", String.valueOf(product.getReal_amount()));//本次支付金额
        map.put("table_name", OrderType.ENROLL_PAY.getValue());
        map.put("record_id", product.getOrderno());
        map.put("ddid", "");
        map.put("source", "Android");
        map.put("balance_amount", String.valueOf(product.getUserwallet()));
        // A null learning fund is sent as "0" instead of the text "null".
        map.put("fund_amount", String.valueOf(product.getLearningfund() == null ? "0" : (Object) product.getLearningfund()));
        map.put("score_amount", String.valueOf(product.getUserpoints()));
        map.put("hongbao_amount", String.valueOf(product.getHongbao_amount()));
        map.put("hongbao_id", String.valueOf(product.getHongbao_id()));
        map.put("appversion", getString(R.string.app_version_name));

        Log.i("params", map.get("score_amount") + "----" + map.get("total_fee"));
        Log.i("params", map.get("balance_amount") + "----" + map.get("hongbao_amount"));
        return map;
    }

    /**
     * Reuses one ProgressDialog across attempts; it cannot be cancelled, so only the request
     * callbacks or onDestroy dismiss it.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.fm_skip));
        progressDialog.show();
    }

    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        needMoneyText = (TextView) findViewById(R.id.need_money);
        xieyiText = (TextView) findViewById(R.id.xieyi);
        payButton = (TextView) findViewById(R.id.pay);
        wxSelect = (ImageView) findViewById(R.id.wx_select);
        aliSelect = (ImageView) findViewById(R.id.ali_select);
        bankSelect = (ImageView) findViewById(R.id.bank_select);
        agreeSelect = (ImageView) findViewById(R.id.select);

        wxLayout = (RelativeLayout) findViewById(R.id.relativeLayout_wx);
        aliLayout = (RelativeLayout) findViewById(R.id.relativeLayout_ali);
        bankLayout = (RelativeLayout) findViewById(R.id.relativeLayout_bank);


        // Prefixes the product's real amount with the ¥ sign for display.
        needMoneyText.setText("¥" + product.getReal_amount());
    }

    /**
     * WeChat flow: shows the progress dialog and, if the installed WeChat reports a high enough
     * API level, sends the order request from a worker thread; otherwise it dismisses the dialog,
     * clears paying and shows the pay_weixin_version message.
     */
    public final void checkWxAndPay() {
        showDialg();
        // minimum WeChat API level accepted for payment
        if (wxApi.getWXAppSupportAPI() >= 570425345) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Looper.prepare gives the worker thread a message queue, which Android
                    // requires before that thread can create a Handler.
                    Looper.prepare();
                    requestWxPay();
                }
            }).start();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            paying = false;
            Toast.makeText(context, getString(R.string.pay_weixin_version),
                    Toast.LENGTH_LONG).show();
        }
    }

    public final void requestWxPay() {
        // Stores the order type, amount and title in the private ZIXUN preferences; commit writes
        // synchronously, which runs on this worker thread and not on the UI thread.
        SharedPreferences sp = getSharedPreferences("ZIXUN", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("orderType", "enrollment");
        editor.putString("pay_amount", product.getReal_amount() + "");
        editor.putString("title", product.getAct_title() + "");
        editor.commit();

        JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.POST, "https://api.shop.example/pay/wxpay/appPay",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonData) {
                        Log.i("TAG", "onResponse: " + jsonData);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        paying = false;
                        try {
                            int wxStatus = jsonData.getInt("code");
                            // On code 0 the data object must carry all seven fields that PayReq
                            // needs; if any is missing, getString throws and the catch shows the
                            // generic pay issue.
                            if (wxStatus == 0) {
                                JSONObject jsonObject2 = jsonData.getJSONObject("data");
                                PayReq request = new PayReq();
                                request.appId = jsonObject2.getString("appid");
                                request.partnerId = jsonObject2.getString("partnerid");
                                request.prepayId = jsonObject2.getString("prepayid");
                                request.nonceStr = jsonObject2.getString("noncestr");
                                request.timeStamp = jsonObject2.getString("timestamp");
                                request.packageValue = jsonObject2.getString("package");
                                request.sign = jsonObject2.getString("sign");
                                // sendReq passes the signed request to WeChat; this class handles
                                // no result from it.
                                wxApi.sendReq(request);
                            } else {
                                ToastUtil.showCenterToast(context, jsonData.getString("message"));
                            }
                        } catch (Exception e) {

                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            paying = false;
                            ToastUtil.showCenterToast(context,
                                    getString(R.string.base_pay_issue));
                            e.printStackTrace();
                        }
                    }
                }
                , new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                paying = false;
                ToastUtil.showCenterToast(context,
                        getString(R.string.base_pay_issue));
                error.printStackTrace();
            }
        }, setParams());

        // Same retry policy as the Alipay request: 60 000 ms for the first attempt and one longer
        // retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                1, 1.0f));

        CrashApplication.getHttpQueue().add(jsonObjectRequest);
    }

}
