package net.syrivik.mima96.activity;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.ToastUtil;

import app.enums.PayChannel;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import net.syrivik.mima96.R;
import org.json.JSONObject;
import app.common.JsonRequest;

import u5.RetryPolicy;
import u5.Request2;
import u5.Response2;

public class PayReportActivity extends Activity {
    public RelativeLayout aliPayLayout;
    public ListView listView;
    public RelativeLayout footerLayout;
    public ImageView balanceIcon;
    public ImageView button2;
    public TextView discountText2;
    public TextView payableText;
    public RelativeLayout contentLayout;
    public TextView confirmPayButton;
    public TextView realPriceText;
    public TextView amountView;
    public ToggleButton autoRenewToggle;
    public ToggleButton balanceSwitch;
    public ToggleButton agreeToggle;
    public TextView countView;
    public RelativeLayout orderLayout;
    public RelativeLayout hongbaoLayout;
    public RelativeLayout balanceLayout2;
    public RelativeLayout learnLayout;
    public RelativeLayout balanceLayout;
    public TextView balanceText;
    public TextView discountText;
    public TextView contactView;
    public TextView learnAmountText;
    public TextView balanceAmountText;
    public ImageButton backButton;
    public int productId;
    public int pageIndex;
    public int type;
    public String addressBookId2;
    public String name;
    public String name2;
    public String birthday;
    public String birthday2;
    /**
     * These are boxed and stay null until a setter assigns them. Unboxing one before then throws
     * NullPointerException.
     */
    public Double amount;
    public Double giftAmount;
    public Double fundUsed;
    public Double balance2;
    public Double balancePrice;
    public LinearLayout dateLayout;
    public LinearLayout detailLayout;
    public RelativeLayout wxPayLayout;
    public RelativeLayout aliPayLayout2;
    public RelativeLayout ecPayLayout;
    public RelativeLayout payUniLayout;
    public RelativeLayout stripeLayout;
    public ImageView aliIcon;
    public ImageView ecPayCheck;
    public ImageView alipayIcon;
    public ImageView aliPayCheck;
    public ImageView payUniCheck;
    public String orderNo;
    public String orderId = "";
    /**
     * Holds a PayChannel value. Selection logic compares it against getValue().intValue().
     */
    public int payType;
    public boolean renewing;
    public ProgressDialog progressDialog;
    public IWXAPI wxApi;
    public boolean balanceOn = false;
    public boolean couponUsed = false;
    public Context context;

    /**
     * Adds through BigDecimal built from Double.toString, the shortest decimal form of each value,
     * so 0.1 + 0.2 gives 0.3 instead of 0.30000000000000004. The sum is converted back to double,
     * so the result can still carry binary rounding.
     */
    public double add(double d1, double d2) {
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(d1));
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(d2));
        return bigDecimal1.add(bigDecimal2).doubleValue();
    }

    public final void checkWxVersionAndPay() {
        int wxSdkVersion = wxApi.getWXAppSupportAPI();
        // The installed app reports which SDK level it supports. Below the level needed for
        // payment, no request is sent: the dialog is closed and a version message is shown.
        if(wxSdkVersion >= Build.PAY_SUPPORTED_SDK_INT) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This worker thread gets its own Looper so that code run on it which needs
                    // one, such as a Handler or Toast, does not throw.
                    Looper.prepare();
                    PayReportActivity.invokeWxPay(PayReportActivity.this);
                    // loop() blocks until this thread's looper is quit, so the thread stays alive
                    // to handle its message queue.
                    Looper.loop();
                }
            }).start();
        }else {
            if(progressDialog !=null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(context,getString(R.string.pay_weixin_version),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the order parameters from setParams() and turns the reply's data object into a PayReq
     * for the installed app. A code of 0 means success; any other code shows the server's message
     * field.
     */
    public final void requestWxPay() {
        Request2<JSONObject> request = new JsonRequest(Request.Method.POST, "https://api.payapp.example/pay/wxpay/appPay",
                new Response2.ResponseListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        // The progress dialog is closed before the body is parsed, so it goes away
                        // whether or not parsing succeeds.
                        if(PayReportActivity.getProgressDialog(PayReportActivity.this) !=null
                                && PayReportActivity.getProgressDialog(PayReportActivity.this).isShowing()) {
                            PayReportActivity.getProgressDialog(PayReportActivity.this).dismiss();
                        }
                        Log.i("TAG","onResponse: "+object);
                        try {
                            // getInt and getString throw JSONException when a key is missing, so
                            // an incomplete reply lands in the catch below rather than sending a
                            // partial PayReq.
                            int code = object.getInt("code");
                            if(code == 0) {
                                JSONObject jsonObject = object.getJSONObject("data");
                                PayReq req = new PayReq();
                                req.appId = jsonObject.getString("appid");
                                req.partnerId = jsonObject.getString("partnerid");
                                req.prepayId = jsonObject.getString("prepayid");
                                req.nonceStr = jsonObject.getString("noncestr");
                                req.timeStamp = jsonObject.getString("timestamp");
                                req.packageValue = jsonObject.getString("package");
                                req.sign = jsonObject.getString("sign");
                                // sendReq only hands the request to the installed app. The payment
                                // result does not come back through this listener.
                                PayReportActivity.getWxApi(PayReportActivity.this).sendReq(req);
                            }else {
                                ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this),object.getString("message"));
                            }
                        } catch (Exception e1) {
                            if(PayReportActivity.getProgressDialog(PayReportActivity.this) !=null
                                    && PayReportActivity.getProgressDialog(PayReportActivity.this).isShowing()) {
                                PayReportActivity.getProgressDialog(PayReportActivity.this).dismiss();
                            }
                            ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this),
                                    PayReportActivity.this.getString(R.string.base_pay_issue));
                            e1.printStackTrace();
                        }
                    }
                }, new Response2.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(PayReportActivity.getProgressDialog(PayReportActivity.this) !=null
                        && PayReportActivity.getProgressDialog(PayReportActivity.this).isShowing()) {
                    PayReportActivity.getProgressDialog(PayReportActivity.this).dismiss();
                }
                ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this),
                        PayReportActivity.this.getString(R.string.base_pay_issue));
                error.printStackTrace();
            }
        }, setParams());
        request.setRetryPolicy((new RetryPolicy(60000, 1, 1.0F)));
        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * Fetches a payment page URL for orderNo and opens it in V9WebViewCommonActivity, with the
     * product name as the title.
     */
    public final void requestPayUrl() {
        String url = UrlBuilder.appendAppParams("https://api.payapp.example/apiv3/app/cp/dlg/getUrl");
        Log.i("url=",url);
        Map<String,String> map = new HashMap<String, String>();
        map.put("orderno", orderNo);
        map.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));

        new AuthRequest(context, Request.Method.POST, url, "dlg_getUrl", map, "",false) {
            @Override
            public void onSuccess(String response) {
                Log.i("result=", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A non-zero code falls through with no message to the user. Only the network
                    // error path shows a toast.
                    if (jsonObject.getInt("code") == 0) {
                        String pUrl = jsonObject.getJSONObject("data").getString("url");
                        Intent intent = new Intent(PayReportActivity.getContext(PayReportActivity.this), V9WebViewCommonActivity.class);
                        intent.putExtra("url", pUrl);
                        intent.putExtra("title", PayReportActivity.getProductName(PayReportActivity.this));
                        PayReportActivity.getContext(PayReportActivity.this).startActivity(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(PayReportActivity.getContext(PayReportActivity.this),
                        PayReportActivity.getContext(PayReportActivity.this).getString(R.string.loading_fail), 0).show();
            }
        };
    }

    /**
     * findViewById only finds these views once the layout is set, so this must run after
     * setContentView. Otherwise every field here stays null.
     */
    public final void bindViews() {
        backButton = (ImageButton) findViewById(R.id.pay_back_btn);
        listView = (ListView) findViewById(R.id.listview);
        aliPayLayout = (RelativeLayout) findViewById(R.id.product_rel);
        footerLayout = (RelativeLayout) findViewById(R.id.product_rel2);
        balanceIcon = (ImageView) findViewById(R.id.button);
        button2 = (ImageView) findViewById(R.id.button2);
        discountText2 = (TextView) findViewById(R.id.term);
        payableText = (TextView) findViewById(R.id.term2);
        contentLayout = (RelativeLayout) findViewById(R.id.my_vip_rl);


        wxPayLayout = (RelativeLayout) findViewById(R.id.rl_wx_pay);
        aliPayLayout2 = (RelativeLayout) findViewById(R.id.rl_ali_pay);
        ecPayLayout = (RelativeLayout) findViewById(R.id.rl_ec_pay);
        payUniLayout = (RelativeLayout) findViewById(R.id.rl_uni_pay);
        stripeLayout = (RelativeLayout) findViewById(R.id.rl_stripe_pay);

        aliIcon = (ImageView) findViewById(R.id.iv_ali);
        ecPayCheck = (ImageView) findViewById(R.id.iv_wx);
        alipayIcon = (ImageView) findViewById(R.id.iv_ec);
        payUniCheck = (ImageView) findViewById(R.id.iv_uni);
        aliPayCheck = (ImageView) findViewById(R.id.iv_stripe);

        confirmPayButton = (TextView) findViewById(R.id.sure_tv);
        realPriceText = (TextView) findViewById(R.id.real_price);
        amountView = (TextView) findViewById(R.id.old_price);

        autoRenewToggle = (ToggleButton) findViewById(R.id.score_switch_btn);
        balanceSwitch = (ToggleButton) findViewById(R.id.balance_switch_btn);
        agreeToggle = (ToggleButton) findViewById(R.id.learn_switch_btn);
        countView = (TextView) findViewById(R.id.tv_score);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        discountText = (TextView) findViewById(R.id.tv_hongbao_amount);
        contactView = (TextView) findViewById(R.id.tv_learn);
        learnAmountText = (TextView) findViewById(R.id.learn_amount);
        balanceAmountText = (TextView) findViewById(R.id.balance_amount);

        orderLayout = (RelativeLayout) findViewById(R.id.rl_score);
        hongbaoLayout = (RelativeLayout) findViewById(R.id.rl_hongbao);
        learnLayout = (RelativeLayout) findViewById(R.id.rl_learn);
        balanceLayout2 = (RelativeLayout) findViewById(R.id.rl_balance);

        dateLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        balanceLayout = (RelativeLayout) findViewById(R.id.loading_pay);

        detailLayout = (LinearLayout) findViewById(R.id.linearLayout3);
        // The detail block stays hidden and the loading block stays visible until the pay config
        // request below changes them.
        detailLayout.setVisibility(View.GONE);
        balanceLayout.setVisibility(View.VISIBLE);

        // With pageIndex 0 the first option (balanceIcon) is marked as selected. Any other value
        // marks button2.
        if(pageIndex == 0) {
            balanceIcon.setImageDrawable(getResources().getDrawable(R.drawable.count_vip_shape3));
            button2.setImageDrawable(getResources().getDrawable(R.drawable.choce_no));
        }else{
            button2.setImageDrawable(getResources().getDrawable(R.drawable.count_vip_shape3));
            balanceIcon.setImageDrawable(getResources().getDrawable(R.drawable.choce_no));
        }
    }

    /**
     * Loads which payment channels this user may use. It shows their rows and preselects one by
     * setting payType and its check icon.
     */
    public void ajaxLoadConfig() {
        String url = UrlBuilder.appendAppParams("https://api.payapp.example/apiv3/app/fc/pay/config/info?username="
                + CrashApplication.getInstance().getCurrentUser().getUsername());
        Log.i("TAG", url);
        new AuthRequest(context, Request.Method.GET, url, "detail", false) {
            @Override
            public void onError(VolleyError volleyError) {
                PayReportActivity.getLoadingLayout(PayReportActivity.this).setVisibility(View.GONE);
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        // The result is not used, but getBoolean throws when isSupportWx is
                        // missing. The same holds for isSupportAli, so both keys must be present
                        // or the catch hides the loading block.
                        jsonObject.getBoolean("isSupportWx");
                        boolean supportAli = jsonObject.getBoolean("isSupportAli");
                        // The optional flags default to false when the key is missing, so an older
                        // config shows fewer channels instead of failing.
                        boolean supportEcPay = jsonObject.has("isSupportEcPay") ? jsonObject.getBoolean("isSupportEcPay") : false;
                        boolean supportPayUni = jsonObject.has("isSupportPayUni") ? jsonObject.getBoolean("isSupportPayUni")
                                : false;
                        boolean supportStripe = jsonObject.has("isSupportStripe") ? jsonObject.getBoolean("isSupportStripe")
                                : false;
                        // The WeChat row is always hidden here, whatever isSupportWx says.
                        PayReportActivity.getWxPayLayout(PayReportActivity.this).setVisibility(View.GONE);
                        // the last supported channel becomes the preselected one
                        if (supportAli) {
                            PayReportActivity.this.payType = PayChannel.ALIPAY.getValue();
                            PayReportActivity.getAliPayLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            PayReportActivity.getAliPayLayout(PayReportActivity.this).setVisibility(View.GONE);
                        }
                        if (supportEcPay) {
                            PayReportActivity.this.payType = PayChannel.ECPAY.getValue();
                            PayReportActivity.getEcPayLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            PayReportActivity.getEcPayLayout(PayReportActivity.this).setVisibility(View.GONE);
                        }
                        if (supportPayUni) {
                            PayReportActivity.this.payType = PayChannel.PAYUNI.getValue();
                            PayReportActivity.getPayUniLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            PayReportActivity.getPayUniLayout(PayReportActivity.this).setVisibility(View.GONE);
                        }
                        if (supportStripe) {
                            PayReportActivity.this.payType = PayChannel.STRIPE.getValue();
                            PayReportActivity.getStripeLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            PayReportActivity.getStripeLayout(PayReportActivity.this).setVisibility(View.GONE);
                        }
                        // If no channel is supported, payType keeps whatever value it had before.
                        // The first match below sets one icon and returns, so at most one check
                        // mark is set here.
                        if (PayReportActivity.this.payType == PayChannel.PAYUNI.getValue().intValue()) {
                            PayReportActivity.getUniIcon(PayReportActivity.this)
                                    .setImageDrawable(PayReportActivity.this.getResources()
                                    .getDrawable(R.mipmap.icon_select_on));
                            return;
                        }
                        if (PayReportActivity.this.payType == PayChannel.ECPAY.getValue().intValue()) {
                            PayReportActivity.getEcIcon(PayReportActivity.this)
                                    .setImageDrawable(PayReportActivity.this.getResources()
                                    .getDrawable(R.mipmap.icon_select_on));
                            return;
                        }
                        if (PayReportActivity.this.payType == PayChannel.ALIPAY.getValue().intValue()) {
                            PayReportActivity.getAliIcon(PayReportActivity.this)
                                    .setImageDrawable(PayReportActivity.this.getResources()
                                    .getDrawable(R.mipmap.icon_select_on));
                            return;
                        }
                        // getWxIcon returns ecPayCheck, the view bound to iv_wx.
                        if (PayReportActivity.this.payType == PayChannel.WXPAY.getValue().intValue()) {
                            PayReportActivity.getWxIcon(PayReportActivity.this)
                                    .setImageDrawable(PayReportActivity.this.getResources()
                                    .getDrawable(R.mipmap.icon_select_on));
                            return;
                        }
                        if (PayReportActivity.this.payType == PayChannel.STRIPE.getValue().intValue()) {
                            PayReportActivity.getExChangeIcon(PayReportActivity.this)
                                    .setImageDrawable(PayReportActivity.this.getResources()
                                    .getDrawable(R.mipmap.icon_select_on));
                            return;
                        }
                    }
                } catch (Exception e1) {
                    PayReportActivity.getLoadingLayout(PayReportActivity.this).setVisibility(View.GONE);
                    e1.printStackTrace();
                }
            }
        };
    }


    /**
     * These static accessors take the activity as a parameter and are what the anonymous callbacks
     * above call. Several names differ from their fields: this one returns fundUsed.
     */
    public static Double getHongbaoPrice(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.fundUsed;
    }

    /**
     * Writes couponUsed.
     */
    public static void setLearnOn(PayReportActivity paramAlipayActivity, boolean paramBoolean) {
        paramAlipayActivity.couponUsed = paramBoolean;
    }

    public static TextView getLearnAmountText(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.learnAmountText;
    }

    /**
     * Calls requestPay; the name says refresh, but the call is requestPay.
     */
    public static void invokeRefresh(PayReportActivity paramAlipayActivity) {
        paramAlipayActivity.requestPay();
    }

    public static ToggleButton getLearnSwitch(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.agreeToggle;
    }

    public static void invokeCheckWxVersion(PayReportActivity paramAlipayActivity) {
        paramAlipayActivity.checkWxVersionAndPay();
    }

    /**
     * Returns dateLayout.
     */
    public static LinearLayout getOptionsLayout(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.dateLayout;
    }

    public static void invokeWxPay(PayReportActivity paramAlipayActivity) {
        paramAlipayActivity.requestWxPay();
    }

    public static LinearLayout getDetailLayout(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.detailLayout;
    }

    /**
     * Returns balanceLayout, the view bound to loading_pay, which bindViews shows and the error
     * paths hide.
     */
    public static RelativeLayout getLoadingLayout(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.balanceLayout;
    }




    /**
     * Returns aliPayCheck, the view bound to iv_stripe.
     */
    public static ImageView getExChangeIcon(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.aliPayCheck;
    }

    /**
     * Writes giftAmount.
     */
    public static void setLearnPrice(PayReportActivity paramAlipayActivity, Double paramDouble) {
        paramAlipayActivity.giftAmount = paramDouble;
    }

    /**
     * Returns payUniCheck, bound to iv_uni.
     */
    public static ImageView getUniIcon(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.payUniCheck;
    }

    /**
     * Writes balancePrice, not balance2.
     */
    public static void setBalancePrice(PayReportActivity paramAlipayActivity, Double paramDouble) {
        paramAlipayActivity.balancePrice = paramDouble;
    }

    public static ImageView getWxIcon(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.ecPayCheck;
    }

    /**
     * Writes renewing.
     */
    public static void setScoreOn(PayReportActivity paramAlipayActivity, boolean paramBoolean) {
        paramAlipayActivity.renewing = paramBoolean;
    }

    /**
     * Returns balance2.
     */
    public static Double getScorePrice(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.balance2;
    }

    /**
     * Writes balanceOn, which starts as false.
     */
    public static void setBalanceOn(PayReportActivity paramAlipayActivity, boolean paramBoolean) {
        paramAlipayActivity.balanceOn = paramBoolean;
    }

}
