/*
 * Shows the price of a clock enrollment, fetches the member's balance and lets the user pay it
 * from that balance, through WeChat or through Alipay. onCreate reads the record id, amount and
 * Clock from the Intent, binds views and click listeners, then calls ajaxLoadList, which loads the
 * balance and preselects a pay method. The pay button sends a POST built by setParams to the
 * endpoint for the chosen method. The shared `paying` flag, the single ProgressDialog and
 * `messageHandler` tie each request's start to its completion. Balance and Alipay successes open
 * ClockEnrollSuccessActivity, broadcast "refresh_clock" and finish this screen; the WeChat path
 * ends once the request is handed to the WeChat SDK.
 */
package net.syrivik.mima96.activity.clock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.AuthRequest;
import util.PayResult;
import app.util.SystemUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.common.JsonRequest;
import app.common.StringRequest;

import enums.OrderType;

import java.util.HashMap;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.goal.Clock;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * 支付界面
 */
public class ClockPayActivity extends Activity {
    /**
     * Set to this activity in onCreate; getAppContext returns it for toasts and the Intents
     * started from callbacks.
     */
    public Context context;
    /**
     * Static handle to the live screen, set in onCreate; onDestroy clears it only while it still
     * points here, so an older instance being destroyed cannot wipe a newer one.
     */
    public static ClockPayActivity instance;

    public ImageButton backButton;
    public LinearLayout linearLayout;
    public TextView moneyView;
    public TextView balanceWarning;
    public TextView payButton;
    public RelativeLayout balancePayLayout;
    public RelativeLayout wxPayLayout;
    public RelativeLayout aliPayLayout;
    public ImageView balanceImage;
    public ImageView wxImage;
    public ImageView aliImage;
    /**
     * Read from the "id" extra, defaulting to 0; sent as record_id and used as order_id when
     * loading the balance.
     */
    public int recordId;
    /**
     * Price in whole units from the "amount" extra; compared against balance and copied into
     * total_fee or balance_amount by setParams.
     */
    public int amount;
    /**
     * 1 = balance, 2 = WeChat, 3 = Alipay; stays 0 until the user taps an option or ajaxLoadList
     * preselects one, and with 0 the pay button starts no request.
     */
    public int payType;
    public IWXAPI wxApi;
    /**
     * Null until ajaxLoadList gets a code-0 response, which is why the pay button checks for null
     * before comparing it with amount.
     */
    public Double balance;
    /**
     * Current user from CrashApplication; setParams reads its id and username, so it must be
     * non-null before any payment is sent.
     */
    public Member member;
    /**
     * Guards against double submission: set true just before a request starts and cleared in every
     * response and error callback of the three requests.
     */
    public boolean paying = false;
    public Clock clock;
    public ProgressDialog progressDialog;
    public ProgressBar progressBar;
    /**
     * The `what` code for messageHandler messages, whose obj is always a Boolean.
     */
    public static final int MESSAGE_TYPE = 1;

    /**
     * Dismisses the shared ProgressDialog when the message carries true, which every sender in
     * this class passes; callbacks post here instead of dismissing the dialog directly.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            boolean change = (Boolean) msg.obj;
            if (change == true) {
                if (getProgressDialog(ClockPayActivity.this) != null
                        && getProgressDialog(ClockPayActivity.this).isShowing()) {
                    getProgressDialog(ClockPayActivity.this).dismiss();
                }
            }
        }

    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById returns nothing until
        // then.
        setContentView(R.layout.clock_pay_activity);
        context = this;
        member = CrashApplication.getInstance().getCurrentUser();
        // Creates the WeChat API and registers the app id; requestWxPay and checkWxAndPay both use
        // wxApi, so this must run before any pay tap.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);

        wxApi.registerApp("YOUR_WX_APP_ID");
        instance = this;
        // The extras are read before ajaxLoadList, which puts recordId into its URL.
        recordId = getIntent().getIntExtra("id", 0);
        amount = getIntent().getIntExtra("amount", 0);
        clock = (Clock) getIntent().getSerializableExtra("clock");
        // Order matters: setClickListeners and the ajaxLoadList callbacks dereference the views
        // bound here.
        initViews();
        setClickListeners();
        ajaxLoadList();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's onStart and onStop are paired with this activity's visibility.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Compares the static instance with this one so only the screen that set it clears it.
        if (instance == this) {
            instance = null;
        }
    }

    //设置提交的参数
    public Map<String, String> setParams() {
        // Builds the same POST form for all three pay endpoints, using payType at the moment the
        // request is created. For example, amount 30 with payType 1 gives total_fee "0" and
        // balance_amount "30", while payType 2 or 3 gives total_fee "30" and balance_amount "0".
        // score_amount and hongbao_amount are always "0" and ddid is always empty.
        Map<String, String> map = new HashMap();
        //uid：会员ID、username：会员名、table_name：表名、record_id：操作ID、source：来源
        // appversion：APP版本号、total_fee：总费用、balance_amount：使用余额
        map.put("uid", String.valueOf(member.getId()));
        map.put("username", member.getUsername());
        map.put("table_name", "goal_orders");
        map.put("record_id", "" + recordId);
        map.put("ddid", "");
        map.put("source", "Android");
        if (payType == 1) {
            map.put("total_fee", String.valueOf(0));
            map.put("balance_amount", String.valueOf(amount));
        } else {
            map.put("total_fee", String.valueOf(amount));
            map.put("balance_amount", "0");
        }
        map.put("score_amount", "0");
        map.put("appversion", getString(R.string.app_version_name));
        map.put("hongbao_amount", String.valueOf(0));
        Log.i("params", "" + map);
        return map;

    }

    /**
     * Reuses one ProgressDialog for every request; it cannot be cancelled, so it stays up until a
     * callback posts to messageHandler.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Blocks back-button dismissal while a request is pending.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.fm_skip));
        progressDialog.show();
    }

    /**
     * Wires the back button, the three method choices and the pay button; each choice sets payType
     * and swaps the three indicator images so only the chosen one shows choce_press.
     */
    public final void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The balance choice listens on its image, while the WeChat and Alipay choices listen on
        // their whole rows.
        balanceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 1;
                aliImage.setImageDrawable(getResources()
                        .getDrawable(R.drawable.choce_no));
                wxImage.setImageDrawable(getResources()
                        .getDrawable(R.drawable.choce_no));
                balanceImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.choce_press));

            }
        });

        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType = 2;
                aliImage.setImageDrawable(getResources()
                        .getDrawable(R.drawable.choce_no));
                wxImage.setImageDrawable(getResources()
                        .getDrawable(R.drawable.choce_press));
                balanceImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.choce_no));
            }
        });

        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payType = 3;
                aliImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.choce_press));
                wxImage.setImageDrawable(getResources().getDrawable(R.drawable.choce_no));
                balanceImage.setImageDrawable(getResources().getDrawable(R.drawable.choce_no));

            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On every tap, even when a payment is already running or the balance is short,
                // the order type and clock id are saved to the "ZIXUN" preferences with a
                // synchronous commit; the Clock extra must be present, since getId is called on
                // it.
                SharedPreferences.Editor sp = getSharedPreferences("ZIXUN", Context.MODE_PRIVATE).edit();
                sp.putString("orderType", OrderType.GOAL_ORDERS.getValue());
                sp.putInt("id", getClock(ClockPayActivity.this).getId());
                sp.commit();
                // Nothing happens while a payment is in flight, and paying is set before each
                // request, so quick repeated taps start only one.
                if (isPaying(ClockPayActivity.this) == false) {
                    if (payType == 1) {
                        // Balance pay needs a loaded balance at least equal to amount: amount 30
                        // with balance 25.5 shows the "insufficient" toast, and with balance 30.0
                        // the request goes ahead.
                        if (getBalance(ClockPayActivity.this) != null
                                && getAmount(ClockPayActivity.this) <= getBalance(ClockPayActivity.this)) {
                            setPaying(ClockPayActivity.this, true);
                            invokeBalancePay(ClockPayActivity.this);
                        } else {
                            Toast.makeText(getAppContext(ClockPayActivity.this), "余额不足，请选择其它支付方式",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (getPayType(ClockPayActivity.this) == 2) {
                        setPaying(ClockPayActivity.this, true);
                        invokeWxPay(ClockPayActivity.this);
                    } else if (getPayType(ClockPayActivity.this) == 3) {
                        setPaying(ClockPayActivity.this, true);
                        ali_pay();
                    }
                }
            }
        });
    }

    /**
     * 余额支付
     */
    public static void invokeBalancePay(ClockPayActivity clockPayActivity) {
        // Static bridge used from the click listener to start the balance request.
        clockPayActivity.requestBalancePay();
    }

    /**
     * 微信支付
     */
    public static void invokeWxPay(ClockPayActivity clockPayActivity) {
        // Static bridge to the version check that runs before a WeChat payment.
        clockPayActivity.checkWxAndPay();
    }

    /**
     * 检查微信版本是否支持，若不支持则提示，支持则进行微信支付
     */
    public final void checkWxAndPay() {
        // 570425345: lowest WeChat API level that supports payment
        if (wxApi.getWXAppSupportAPI() >= 570425345) {
            // The installed WeChat supports payment, so the prepay order is requested from the
            // server.
            invokeWxRequest(ClockPayActivity.this);
        } else {
            // No dialog has been shown on this path yet, so this dismissal only closes one left
            // open; paying is reset so the user can pick another method.
            messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TYPE, true));
            paying = false;
            Toast.makeText(context, getString(R.string.pay_weixin_version),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 微信支付接口
     */
    public static void invokeWxRequest(ClockPayActivity clockPayActivity) {
        // Static bridge to requestWxPay.
        clockPayActivity.requestWxPay();
    }

    @SuppressLint("HandlerLeak")
    public Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult(
                            (java.util.Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，
                     * 仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();
                    // The ids stay null when resultInfo cannot be parsed, so even a "9000" status
                    // then falls into the "交易失败" branch.
                    String appId = null, sellerId = null, total_amount = null;
                    try {
                        JSONObject MyObject = new JSONObject(resultInfo);
                        JSONObject jsonObject = MyObject.getJSONObject("alipay_trade_app_pay_response");
                        sellerId = jsonObject.getString("seller_id");
                        appId = jsonObject.getString("app_id");
                        total_amount = jsonObject.getString("total_amount");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String resultStatus = payResult.getResultStatus();
                    Log.i("TAG", sellerId + appId + total_amount);
                    try {
                        // TextUtils.equals accepts null, so a missing status reaches the final
                        // else branch instead of throwing.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // only accept results for the expected app and seller
                            if ("YOUR_ALIPAY_APP_ID".equals(appId) && "YOUR_ALIPAY_SELLER_ID".equals(sellerId)) {
                                // Closes the enrollment screen through its static instance, when
                                // one exists, before the success screen opens.
                                if (ClockEnrollActivity.instance != null) {
                                    ClockEnrollActivity.instance.finish();
                                }
                                Intent updateIntent = new Intent();
                                updateIntent.setAction("refresh_clock");
                                // The "refresh_clock" broadcast is sent before this screen
                                // finishes, so listeners refresh their clock data.
                                sendBroadcast(updateIntent);
                                Intent intent = new Intent(getAppContext(ClockPayActivity.this), ClockEnrollSuccessActivity.class);
                                intent.putExtra("id", getClock(ClockPayActivity.this).getId());
                                startActivity(intent);
                                finish();
                            } else {
                                SystemUtils.showAlertDialog(ClockPayActivity.this, "提示", "交易失败",
                                        R.drawable.infoicon);
                                paying = false;

                            }

                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            // The "8000" branch only shows a notice and leaves paying as it is;
                            // ali_pay already cleared it when the server response arrived.
                            SystemUtils.showAlertDialog(ClockPayActivity.this, "提示", "支付结果确认中",
                                    R.drawable.infoicon);

                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            SystemUtils.showAlertDialog(ClockPayActivity.this, "提示", "交易失败",
                                    R.drawable.infoicon);
                            paying = false;

                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            SystemUtils.showAlertDialog(ClockPayActivity.this, "提示", "用户取消支付",
                                    R.drawable.infoicon);
                            paying = false;

                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            SystemUtils.showAlertDialog(ClockPayActivity.this, "提示", "网络连接出错",
                                    R.drawable.infoicon);
                            paying = false;

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            SystemUtils.showAlertDialog(ClockPayActivity.this, "提示", "系统繁忙，请稍后再试!",
                                    R.drawable.infoicon);
                            paying = false;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Pays from the balance: shows the dialog, posts setParams to the balance endpoint and handles
     * the JSON reply. Every callback first dismisses the dialog and clears paying. Code 0 opens
     * the success screen with the clock id, broadcasts "refresh_clock" and finishes; any other
     * code toasts the server's message.
     */
    public final void requestBalancePay() {
        showDialg();
        // 余额支付
        Request<JSONObject> payRequest = new JsonRequest(1, "https://api.service.example/pay/dedcut/appPay",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TYPE, true));
                        paying = false;
                        Log.i("TAG", "onResponse: " + response);
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                Intent intent = new Intent(getAppContext(ClockPayActivity.this), ClockEnrollSuccessActivity.class);
                                intent.putExtra("id", getClock(ClockPayActivity.this).getId());
                                startActivity(intent);
                                Intent updateIntent = new Intent();
                                updateIntent.setAction("refresh_clock");
                                sendBroadcast(updateIntent);
                                ClockPayActivity.this.finish();
                            } else {
                                String message = response
                                        .getString("message");
                                ToastUtil.showCenterToast(getAppContext(ClockPayActivity.this), message);
                            }
                        } catch (Exception e) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TYPE, true));
                            paying = false;
                            ToastUtil.showCenterToast(getAppContext(ClockPayActivity.this),
                                    getString(R.string.base_pay_issue));
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TYPE, true));
                paying = false;
                ToastUtil.showCenterToast(getAppContext(ClockPayActivity.this),
                        getString(R.string.base_pay_issue));
                error.printStackTrace();

            }
        }, setParams());
        // 60-second timeout with one retry and a backoff multiplier of 1.0, so the retry also
        // waits 60 s, up to about 120 s in all.
        payRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        // Queued on the application's shared Volley queue, which delivers both listeners after the
        // network call completes.
        CrashApplication.getHttpQueue().add(payRequest);
    }

    /**
     * Asks the server for a WeChat prepay order and hands it to the WeChat SDK. On code 0, the
     * seven fields in "data" are copied into a PayReq and sent through wxApi. A missing field
     * throws, which is caught and shown as the generic payment-problem toast. The dialog is
     * dismissed and paying cleared before the SDK call, as soon as the server answers.
     */
    public final void requestWxPay() {
        showDialg();
        // 微信支付
        Request<JSONObject> payRequest = new JsonRequest(1, "https://api.service.example/pay/wxpay/appPay",
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TYPE, true));
                        paying = false;
                        Log.i("TAG", "onResponse: " + response);
                        try {
                            int code = response.getInt("code");
                            if (code == 0) {
                                JSONObject responseObj = response.getJSONObject("data");
                                PayReq request = new PayReq();
                                request.appId = responseObj.getString("appid");
                                request.partnerId = responseObj.getString("partnerid");
                                request.prepayId = responseObj.getString("prepayid");
                                request.nonceStr = responseObj.getString("noncestr");
                                request.timeStamp = responseObj.getString("timestamp");
                                request.packageValue = responseObj.getString("package");
                                request.sign = responseObj.getString("sign");
                                // The PayReq is passed to the WeChat app through the wxApi
                                // registered in onCreate; nothing in this class reads the WeChat
                                // result.
                                getWxApi(ClockPayActivity.this).sendReq(request);
                            } else {
                                String message = response
                                        .getString("message");
                                ToastUtil.showCenterToast(getAppContext(ClockPayActivity.this),
                                        message);
                            }
                        } catch (Exception e) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TYPE, true));
                            paying = false;
                            ToastUtil.showCenterToast(getAppContext(ClockPayActivity.this),
                                    getString(R.string.base_pay_issue));
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TYPE, true));
                paying = false;
                ToastUtil.showCenterToast(getAppContext(ClockPayActivity.this),
                        getString(R.string.base_pay_issue));
                error.printStackTrace();
            }
        }, setParams());
        // Same policy as the other pay requests: 60 s timeout, one retry at the same timeout.
        payRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        CrashApplication.getHttpQueue().add(payRequest);

    }

    /**
     * ajax请求
     */
    public void ajaxLoadList() {
        // Adds the member id and record id to the pay-order query, and UrlBuilder appends the
        // shared app parameters.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/pay/payorder?user_id=" + CrashApplication.getInstance().getMemberId()
                + "&order_type=goal_orders&order_id=" + recordId);
        Log.i("TAG", url);
        // Loads the balance for this order with method code 0 through an AuthRequest subclass that
        // overrides onError and onSuccess.
        new AuthRequest(context, 0, url, "pay", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // On error both the spinner and the content are hidden, leaving the screen blank
                // apart from the back button.
                getProgressBar(ClockPayActivity.this).setVisibility(View.GONE);
                getLinearLayout(ClockPayActivity.this).setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                // The content is shown before parsing, so a non-zero code or a bad body still
                // leaves the pay options visible, with balance still null.
                getProgressBar(ClockPayActivity.this).setVisibility(View.GONE);
                getLinearLayout(ClockPayActivity.this).setVisibility(View.VISIBLE);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    if (resultObj.getInt("code") == 0) {
                        JSONObject dataObj = resultObj.getJSONObject("data");
                        // A response without "balanceAmount" counts as a balance of 0.0, so any
                        // positive amount preselects WeChat.
                        if (dataObj.has("balanceAmount")) {
                            setBalance(ClockPayActivity.this, dataObj.getDouble("balanceAmount"));
                        } else {
                            setBalance(ClockPayActivity.this, 0.0);
                        }
                        getMoneyTextView(ClockPayActivity.this).setText("¥" + getAmount(ClockPayActivity.this));
                        // Preselects the method: amount 30 with balance 50.0 picks balance and
                        // shows "余额,(¥50.0)", while balance 25.5 picks WeChat and shows
                        // "余额不足,(剩余¥25.5)".
                        if (getAmount(ClockPayActivity.this) <= getBalance(ClockPayActivity.this)) {
                            getMoneyView(ClockPayActivity.this).setVisibility(View.VISIBLE);
                            getMoneyView(ClockPayActivity.this).setText("余额,(¥" + getBalance(ClockPayActivity.this) + ")");
                            payType = 1;
                            getAliImage(ClockPayActivity.this).setImageDrawable(getResources()
                                    .getDrawable(R.drawable.choce_no));
                            getWxImage(ClockPayActivity.this).setImageDrawable(getResources()
                                    .getDrawable(R.drawable.choce_no));
                            getBalanceImage(ClockPayActivity.this).setImageDrawable(getResources().getDrawable(
                                    R.drawable.choce_press));
                        } else {
                            getMoneyView(ClockPayActivity.this).setVisibility(View.VISIBLE);
                            getMoneyView(ClockPayActivity.this).setText("余额不足,(剩余¥" + getBalance(ClockPayActivity.this) + ")");
                            payType = 2;
                            getAliImage(ClockPayActivity.this).setImageDrawable(getResources()
                                    .getDrawable(R.drawable.choce_no));
                            getWxImage(ClockPayActivity.this).setImageDrawable(getResources()
                                    .getDrawable(R.drawable.choce_press));
                            getBalanceImage(ClockPayActivity.this).setImageDrawable(getResources().getDrawable(
                                    R.drawable.choce_no));
                        }
                    } else {
                        Toast.makeText(getAppContext(ClockPayActivity.this), resultObj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * Pays through Alipay: posts setParams, reads "data.orderInfo" from the JSON body, then runs
     * PayTask.payV2 on a new thread because the call blocks until the user finishes in the Alipay
     * flow. The result map is posted to payResultHandler with what = 1. The dialog is dismissed
     * and paying cleared as soon as the server answers, before the Alipay flow starts.
     */
    public void ali_pay() {
        showDialg();
        // 支付宝支付
        Request<String> payRequest = new StringRequest(1, "https://api.service.example/pay/alipay/appPay",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TYPE, true));
                        paying = false;
                        Log.i("TAG", "onResponse: " + response);
                        try {
                            JSONObject resultObj = new JSONObject(response);

                            int code = resultObj.getInt("code");
                            if (code == 0) {
                                JSONObject dataObj = resultObj.getJSONObject("data");
                                final String orderInfo = dataObj.getString("orderInfo");
                                Runnable authRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // The PayTask is built with this activity and run off the
                                        // main thread, and its result goes back through
                                        // payResultHandler instead of touching views here.
                                        PayTask alipay = new PayTask(ClockPayActivity.this);
                                        Map<String, String> result = alipay.payV2(orderInfo, true);
                                        Log.i("msp", result.toString());
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = result;
                                        getPayResultHandler(ClockPayActivity.this).sendMessage(msg);
                                    }
                                };
                                //开启线程
                                Thread authThread = new Thread(authRunnable);
                                // The thread is not kept; the only link back to the screen is the
                                // message sent to payResultHandler.
                                authThread.start();
                            } else {
                                String message = resultObj.getString("message");
                                ToastUtil.showCenterToast(getAppContext(ClockPayActivity.this), message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TYPE, true));
                            paying = false;

                            ToastUtil.showCenterToast(getAppContext(ClockPayActivity.this),
                                    getString(R.string.base_pay_issue));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                messageHandler.sendMessage(messageHandler.obtainMessage(MESSAGE_TYPE, true));
                paying = false;
                ToastUtil.showCenterToast(getAppContext(ClockPayActivity.this),
                        getString(R.string.base_pay_issue));
            }
        }, setParams());
        // Same 60 s timeout and single retry as the other pay requests.
        payRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        CrashApplication.getHttpQueue().add(payRequest);

    }

    /**
     * Binds every view field from clock_pay_activity; all later view access assumes these lookups
     * found their ids.
     */
    public final void initViews() {
        backButton = findViewById(R.id.pay_back_btn);
        linearLayout = findViewById(R.id.linearLayout);
        moneyView = findViewById(R.id.money);
        balanceWarning = findViewById(R.id.balance_warning);
        payButton = findViewById(R.id.pay);
        balancePayLayout = findViewById(R.id.rl_balance_pay);
        wxPayLayout = findViewById(R.id.rl_wx_pay);
        aliPayLayout = findViewById(R.id.rl_ali_pay);
        balanceImage = findViewById(R.id.iv_balance);
        wxImage = findViewById(R.id.iv_wx);
        aliImage = findViewById(R.id.iv_ali);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Static accessors like this let the anonymous listeners and requests read and write the
     * activity's fields.
     */
    public static Context getAppContext(ClockPayActivity clockPayActivity) {
        return clockPayActivity.context;
    }

    public static IWXAPI getWxApi(ClockPayActivity clockPayActivity) {
        return clockPayActivity.wxApi;
    }

    /**
     * May return null before the balance has loaded, so callers check before unboxing.
     */
    public static Double getBalance(ClockPayActivity clockPayActivity) {
        return clockPayActivity.balance;
    }

    public static void setBalance(ClockPayActivity clockPayActivity, Double balance) {
        clockPayActivity.balance = balance;
    }

    public static boolean isPaying(ClockPayActivity clockPayActivity) {
        return clockPayActivity.paying;
    }

    public static int getAmount(ClockPayActivity clockPayActivity) {
        return clockPayActivity.amount;
    }

    public static ProgressBar getProgressBar(ClockPayActivity clockPayActivity) {
        return clockPayActivity.progressBar;
    }

    /**
     * Returns balanceWarning, the line that shows the balance or the shortfall, not moneyView.
     */
    public static TextView getMoneyView(ClockPayActivity clockPayActivity) {
        return clockPayActivity.balanceWarning;
    }

    /**
     * Returns moneyView, which shows the price as "¥" followed by amount.
     */
    public static TextView getMoneyTextView(ClockPayActivity clockPayActivity) {
        return clockPayActivity.moneyView;
    }

    public static Handler getPayResultHandler(ClockPayActivity clockPayActivity) {
        return clockPayActivity.payResultHandler;
    }

    public static ImageView getBalanceImage(ClockPayActivity clockPayActivity) {
        return clockPayActivity.balanceImage;

    }

    public static ImageView getAliImage(ClockPayActivity clockPayActivity) {
        return clockPayActivity.aliImage;

    }

    public static ImageView getWxImage(ClockPayActivity clockPayActivity) {
        return clockPayActivity.wxImage;

    }

    /**
     * May return null before showDialg has first run, so messageHandler checks for null before
     * dismissing.
     */
    public static ProgressDialog getProgressDialog(ClockPayActivity clockPayActivity) {
        return clockPayActivity.progressDialog;
    }

    public static void setPaying(ClockPayActivity clockPayActivity, boolean paying) {
        clockPayActivity.paying = paying;
    }

    public static LinearLayout getLinearLayout(ClockPayActivity clockPayActivity) {
        return clockPayActivity.linearLayout;
    }

    public static int getPayType(ClockPayActivity clockPayActivity) {
        return clockPayActivity.payType;
    }

    public static void setPayType(ClockPayActivity clockPayActivity, int payType) {
        clockPayActivity.payType = payType;
    }

    public static int getRecordId(ClockPayActivity clockPayActivity) {
        return clockPayActivity.recordId;
    }

    public static Clock getClock(ClockPayActivity clockPayActivity) {
        return clockPayActivity.clock;
    }

}
