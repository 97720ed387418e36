package net.syrivik.mima96.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import app.util.CurrencyUtil2;

import app.enums.PayChannel;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.syrivik.mima96.R;
import org.json.JSONObject;
import app.common.StringRequest;

import http.RetryPolicy;
import http.Request;
import http.Response;

/**
 * @Description: 支付页面
 */
@SuppressWarnings("deprecation")
public class PayReportActivity extends Activity
{

    /**
     * Every field is public and set before the network callbacks read it, so the callbacks see
     * whatever values the activity holds when the response arrives.
     */
    public TextView titleView;
    public IWXAPI wxApi;
    public RelativeLayout loadingLayout;
    public TextView amountView;
    public String addressBookId;
    public String addressBookId2;
    public ToggleButton balanceSwitch;
    public TextView noteView;
    public TextView nameView;
    public RelativeLayout reportLayout;
    public RelativeLayout orderLayout;
    public String currency;
    public ImageButton backButton;
    public ListView listView;
    public RelativeLayout headerLayout;
    public RelativeLayout contentLayout;
    public ImageView detailIcon;
    public RelativeLayout bankLayout;
    public RelativeLayout aliLayout;
    public RelativeLayout wxLayout;
    public RelativeLayout couponLayout;
    public Context context;
    public int productId;
    public String name;
    public String name2;
    public String birthday;
    public String birthday2;
    public int type;
    public String orderId = "";
    public String orderNo = "";
    public Double vipPrice;
    public Double payAmount;
    public Double couponAmount;
    public Double cashAmount;
    public int payType;
    @SuppressLint("HandlerLeak")
    public Handler handler;

    public void ajaxLoadList()
    {
        String url =UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/cp/order/v11/payorder/" + CrashApplication.getInstance().getUid()+ "/" + productId);
        // orderId starts as "", so a load before any order exists sends an empty orderId value
        // rather than "null".
        url = url + "&orderId=" + orderId;
        Log.i("TAG", url);
        new AuthRequest(context, 0, url, "cp_order_payorder", false)
        {

            // A network failure is only logged. The loading layout is left as it is.
            @Override
            public void onError(VolleyError error)
            {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response)
            {
                Log.i("TAG", "onMySuccess: " + response);

                try
                {
                    JSONObject json = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // A code of 0 means success. Any other code only shows the server message, and
                    // all layouts stay as they were.
                    if (json.getInt("code") == 0)
                    {
                        PayReportActivity.getOptionsLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                        PayReportActivity.getDetailLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                        JSONObject data = json.getJSONObject("data");
                        PayReportActivity.setTradeNo(PayReportActivity.this, data.getString("currency"));
                        PayReportActivity.getTitleView(PayReportActivity.this).setText(data.getString("title"));

                        PayReportActivity.getAmountView(PayReportActivity.this).setText(CurrencyUtil2.getCurrencySymbolFor(PayReportActivity.getContext(PayReportActivity.this), PayReportActivity.getTradeNo(PayReportActivity.this)) + data.getString("amount2"));

                        PayReportActivity.setOriginalPrice(PayReportActivity.this, data.getDouble("amount"));
                        PayReportActivity.setPayAmount(PayReportActivity.this, PayReportActivity.getOriginalPrice(PayReportActivity.this));
                        //原价和售价
                        int flag=BigDecimal.valueOf(data.getDouble("amount2")).compareTo(BigDecimal.valueOf(PayReportActivity.getOriginalPrice(PayReportActivity.this)));
                        if (flag==0)
                        {
                            PayReportActivity.getAmountView(PayReportActivity.this).setVisibility(View.GONE);
                            PayReportActivity.this.findViewById(R.id.old_price_tv).setVisibility(View.GONE);
                        }

                        // If canScore is missing or null, it counts as 0 score.
                        if ( data.has("isSupportScore") && data.getBoolean("isSupportScore"))
                        {
                            if(data.has("canScore") &&  !data.isNull("canScore"))
                            {
                                PayReportActivity.setSelectedCount(PayReportActivity.this, data.getInt("canScore"));
                            }else
                            {
                                PayReportActivity.setSelectedCount(PayReportActivity.this, 0);
                            }

                            // Converts canScore to a learn price at 100 to 1, rounded half-up to 2
                            // places. For example, 1234 gives 12.34 and 5 gives 0.05.
                            PayReportActivity.setLearnPrice(PayReportActivity.this, div(PayReportActivity.getSelectedCount(PayReportActivity.this), 100, 2));
                            PayReportActivity.setBalancePrice(PayReportActivity.this, 0.00d);
                            PayReportActivity.getOrderLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                        } else
                        {
                            PayReportActivity.getOrderLayout(PayReportActivity.this).setVisibility(View.GONE);
                        }
                        //hongbao
                        if (data.has("isSupportHongbao") && data.getBoolean("isSupportHongbao"))
                        {
                            // org.json isNull is also true when the key is absent, so a missing
                            // hongbaoAmount takes this branch instead of throwing.
                            if(data.isNull("hongbaoAmount"))
                            {
                                PayReportActivity.setCouponAmount(PayReportActivity.this, 0.00);
                                PayReportActivity.setCashAmount(PayReportActivity.this, 0.00);
                                 if (PayReportActivity.getOriginalPrice(PayReportActivity.this)>PayReportActivity.getCouponAmount(PayReportActivity.this))
                                 {
                                     PayReportActivity.getNoteView(PayReportActivity.this).setText("-"+CurrencyUtil.getCurrencySymbol(PayReportActivity.getContext(PayReportActivity.this))+0.0);
                                 } else
                                 {
                                     // This branch runs when the coupon is at least the original
                                     // price. The cash amount is derived from both values instead
                                     // of taking the coupon as it is.
                                     double a=sub(PayReportActivity.getCouponAmount(PayReportActivity.this),PayReportActivity.getOriginalPrice(PayReportActivity.this));
                                      PayReportActivity.setCashAmount(PayReportActivity.this, sub(PayReportActivity.getCouponAmount(PayReportActivity.this),a));
                                     PayReportActivity.getNoteView(PayReportActivity.this).setText("-"+CurrencyUtil.getCurrencySymbol(PayReportActivity.getContext(PayReportActivity.this))+PayReportActivity.getCashAmount(PayReportActivity.this));
                                 }

                                PayReportActivity.setFinalAmount(PayReportActivity.this, PayReportActivity.getCashAmount(PayReportActivity.this));
                            }else
                            {
                                // An exact 0.0 leaves the cash amount and final amount as they
                                // were and shows a note with no currency symbol.
                                if(data.getDouble("hongbaoAmount") == 0.00d)
                                {
                                    PayReportActivity.setCouponAmount(PayReportActivity.this, 0.00);
                                    PayReportActivity.getNoteView(PayReportActivity.this).setText("-"+0.00);
                                }else
                                {
                                    PayReportActivity.setCouponAmount(PayReportActivity.this, data.getDouble("hongbaoAmount"));
                                    PayReportActivity.setCashAmount(PayReportActivity.this, data.getDouble("hongbaoAmount"));
                                    // hongbaoId is only read when the amount is non-zero. If it is
                                    // missing there, the outer catch fires and skips the remaining
                                    // sections, the pay amount and refreshData.
                                    PayReportActivity.setPendingCount(PayReportActivity.this, data.getInt("hongbaoId"));
                                    if (PayReportActivity.getOriginalPrice(PayReportActivity.this)>PayReportActivity.getCouponAmount(PayReportActivity.this))
                                    {
                                        PayReportActivity.getNoteView(PayReportActivity.this).setText("-"+CurrencyUtil.getCurrencySymbol(PayReportActivity.getContext(PayReportActivity.this))+String.valueOf(data.getDouble("hongbaoAmount")));
                                    } else
                                    {
                                        double a=sub(PayReportActivity.getCouponAmount(PayReportActivity.this),PayReportActivity.getOriginalPrice(PayReportActivity.this));
                                        PayReportActivity.setCashAmount(PayReportActivity.this, sub(PayReportActivity.getCouponAmount(PayReportActivity.this),a));
                                        PayReportActivity.getNoteView(PayReportActivity.this).setText("-"+CurrencyUtil.getCurrencySymbol(PayReportActivity.getContext(PayReportActivity.this))+PayReportActivity.getCashAmount(PayReportActivity.this));
                                    }

                                    PayReportActivity.setFinalAmount(PayReportActivity.this, PayReportActivity.getCashAmount(PayReportActivity.this));
                                }
                            }
                            PayReportActivity.getAlipayLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                        } else
                        {
                            PayReportActivity.getAlipayLayout(PayReportActivity.this).setVisibility(View.GONE);
                        }


                        // A separate try keeps a malformed fund field from aborting the rest of
                        // the response. Only the report layout is hidden.
                        try
                        {
                            if (data.has("isSupportFund") && data.getBoolean("isSupportFund"))
                            {
                                if(data.has("fundAmount"))
                                {
                                    PayReportActivity.setDiscountAmount(PayReportActivity.this, data.getDouble("fundAmount"));
                                    PayReportActivity.setRefundAmount(PayReportActivity.this, 0.00);
                                    PayReportActivity.getReportLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                                }else
                                {
                                    PayReportActivity.getReportLayout(PayReportActivity.this).setVisibility(View.GONE);
                                }
                            } else
                            {
                                PayReportActivity.getReportLayout(PayReportActivity.this).setVisibility(View.GONE);
                            }
                        } catch (Exception e)
                        {
                            PayReportActivity.getReportLayout(PayReportActivity.this).setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                        PayReportActivity.getLearnAmountText(PayReportActivity.this).setText("(当前余额:" + CurrencyUtil.getCurrencySymbol(PayReportActivity.getContext(PayReportActivity.this)) + PayReportActivity.getScorePrice(PayReportActivity.this) +")");
                        // Same isolation for the balance section. On any parse failure only the
                        // bank layout is hidden, and pay amount and refreshData still run.
                        try
                        {
                            if (data.has("isSupportBalance") && data.getBoolean("isSupportBalance"))
                            {
                                if(data.has("balance") &&  !data.isNull("balance"))
                                {
                                    PayReportActivity.setWalletAmount(PayReportActivity.this, data.getDouble("balance"));
                                    // Both the wallet amount and the deposit amount start from the
                                    // same balance value.
                                    PayReportActivity.setDepositAmount(PayReportActivity.this, data.getDouble("balance"));
                                    PayReportActivity.getBankLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                                }else
                                {
                                    PayReportActivity.setWalletAmount(PayReportActivity.this, 0.00d);
                                    PayReportActivity.setDepositAmount(PayReportActivity.this, 0.00d);
                                    PayReportActivity.getBankLayout(PayReportActivity.this).setVisibility(View.GONE);
                                }
                            } else
                            {
                                PayReportActivity.getBankLayout(PayReportActivity.this).setVisibility(View.GONE);
                            }
                        } catch (Exception e)
                        {
                            PayReportActivity.getBankLayout(PayReportActivity.this).setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                        // Must follow the balance parsing above so the label shows the value just
                        // read, or 0.00 when balance is null.
                        PayReportActivity.getNameView(PayReportActivity.this).setText("(当前余额:" + CurrencyUtil.getCurrencySymbol(PayReportActivity.getContext(PayReportActivity.this)) + PayReportActivity.getWalletAmount(PayReportActivity.this) +")");
                        if (PayReportActivity.isCouponUsed(PayReportActivity.this))
                        {
                            // Needs the coupon amount from the hongbao section above, so this must
                            // stay after it. sub is applied twice: first the coupon against the
                            // original price, then the VIP price against that result.
                            PayReportActivity.setPayAmount(PayReportActivity.this, sub(sub(PayReportActivity.getOriginalPrice(PayReportActivity.this), PayReportActivity.getCouponAmount(PayReportActivity.this)), PayReportActivity.getVipPrice(PayReportActivity.this)));
                        } else
                        {
                            PayReportActivity.setPayAmount(PayReportActivity.this, sub(PayReportActivity.getOriginalPrice(PayReportActivity.this), PayReportActivity.getCouponAmount(PayReportActivity.this)));
                        }
                        // Runs only on code 0, after every amount field has been set.
                        refreshData();
                    } else
                    {
                        ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), json.getString("message"));
                    }
                    // Hidden on both the success and the error-message path. The catch below
                    // repeats this because a parse failure skips this line.
                    PayReportActivity.getLoadingLayout(PayReportActivity.this).setVisibility(View.GONE);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    PayReportActivity.getLoadingLayout(PayReportActivity.this).setVisibility(View.GONE);
                }

            }

        };
    }

    //支付宝支付
    public void ali_pay()
    {
        Request<String> stringRequest = new StringRequest(1, "https://api.app.example/pay/alipay/appPay", new Response.ResponseListener<String>()
        {

            @Override
            public void onResponse(String response)
            {

                Log.i("TAG", "https://api.app.example/pay/alipay/appPay");
                // The dialog is closed before parsing, so it goes away on every response,
                // including error codes.
                if (PayReportActivity.getProgressDialog(PayReportActivity.this) != null && PayReportActivity.getProgressDialog(PayReportActivity.this).isShowing())
                {
                    PayReportActivity.getProgressDialog(PayReportActivity.this).dismiss();
                }
                Log.i("TAG", "onResponse: " + response);
                try
                {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 0) //支付宝接口返回状态码值返回0
                    {
                        final String orderInfo = json.getJSONObject("data").getString("orderInfo");

                        final String payInfo = orderInfo;
                        // payV2 blocks until the payment UI returns, so it runs on its own thread.
                        // The result map is handed to the main thread through the handler as
                        // message what = 1.
                        Runnable payRunnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                PayTask alipay = new PayTask(PayReportActivity.this);
                                /*
                                 * 调用支付宝SDK中的payV2方法
                                 * payInfo为订单原始字符串,包含参数
                                 */
                                Map<String, String> result = alipay.payV2(payInfo, true);
                                Log.i("msp", result.toString());
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                PayReportActivity.getAlipayHandler(PayReportActivity.this).sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else
                    {
                        ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), json.getString("message"));
                    }
                } catch (Exception e)
                {
                    // A malformed body or a missing data.orderInfo ends here. The dialog is closed
                    // again because the catch can be reached before or after the first dismissal.
                    e.printStackTrace();
                    if (PayReportActivity.getProgressDialog(PayReportActivity.this) != null && PayReportActivity.getProgressDialog(PayReportActivity.this).isShowing())
                    {
                        PayReportActivity.getProgressDialog(PayReportActivity.this).dismiss();
                    }
                    ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), getString(R.string.base_pay_issue));
                }

            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                if (PayReportActivity.getProgressDialog(PayReportActivity.this) != null && PayReportActivity.getProgressDialog(PayReportActivity.this).isShowing())
                {
                    PayReportActivity.getProgressDialog(PayReportActivity.this).dismiss();
                }
                ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), getString(R.string.base_pay_issue));
            }
        }, setParams());

        stringRequest.setRetryPolicy(new RetryPolicy(60000, 1, 1f));

        CrashApplication.getHttpQueue().add(stringRequest);

    }

    /**
     * 提供精确的除法运算，结果按指定小数位四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */
    public double div(double v1, double v2, int scale)
    {
        // A negative scale is rejected. A zero divisor is not checked, and BigDecimal.divide
        // throws ArithmeticException for it.
        if (scale < 0)
        {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // Double.toString keeps the short decimal form, so 0.1 becomes exactly 0.1 rather than its
        // binary expansion.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        // Rounds half-up at the given scale. For example, div(2, 3, 2) is 0.67 and div(1, 3, 2) is
        // 0.33.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    public void getOrder()
    {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", "" + CrashApplication.getInstance().getCurrentUser().getId());
        map.put("product_id", "" + productId);
        // Type 2 also sends the second person's name, birthday and address-book id. Every other
        // type sends only the first person's fields.
        if (type == 2)
        {
            map.put("name", name);
            map.put("birthday", birthday);
            map.put("type", "" + type);
            map.put("name2", name2);
            map.put("birthday2", birthday2);
            map.put("addressbook_id2", addressBookId2);
            map.put("addressbook_id", addressBookId);
            map.put("source", "Android");
        } else
        {
            map.put("name", name);
            map.put("birthday", birthday);
            map.put("type", "" + type);
            map.put("source", "Android");
            map.put("addressbook_id", addressBookId);
        }
        // Values are put into the map as they stand, so a null name, birthday or currency is sent
        // as null.
        map.put("currency", currency);
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/cp/order/v11/add");
        // 支付请求
        new AuthRequest(context, 1, url, "recharge_coupon", map, "", false)
        {

            // A network failure on order creation is only logged, and no message is shown.
            @Override
            public void onError(VolleyError error)
            {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result)
            {
                Log.i("result=", result);
                try
                {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 0)
                    {
                        JSONObject data = json.getJSONObject("data").getJSONObject("order");
                        // The server's numeric order id is kept as a string in orderNo.
                        PayReportActivity.setOrderNo(PayReportActivity.this, data.getInt("id") + "");
                        // A zero pay amount creates the order and refreshes without starting any
                        // payment channel.
                        if (PayReportActivity.getPayAmount(PayReportActivity.this) == 0.00d)
                        {
                            PayReportActivity.invokeRefresh(PayReportActivity.this);
                            return;
                        } else
                        { 
                            // Each channel shows the progress dialog before starting its payment
                            // call. A payType matching no channel creates the order and starts
                            // nothing.
                            if (payType == PayChannel.ALIPAY.getCode())//支付宝支付
                            {
                                Properties prop = new Properties();
                                prop.setProperty("paytype", "ali");
                                showDialg();
                                ali_pay();
                                return;
                            } else if (payType == PayChannel.WXPAY.getCode())//微信支付
                            {
                                Properties prop = new Properties();
                                prop.setProperty("paytype", "weixin");
                                showDialg();
                                PayReportActivity.invokeCheckWxVersion(PayReportActivity.this);
                                return;
                            }else if (payType== PayChannel.ECPAY.getCode())
                            {
                                Properties prop = new Properties();
                                prop.setProperty("paytype", "ecpay");
                                showDialg();
                                ec_pay();
                                return;

                            }else if(payType==PayChannel.PAYUNI.getCode()){

                                Properties prop = new Properties();
                                prop.setProperty("paytype", "payuni");
                                showDialg();
                                uni_pay();
                                return;
                            }else if(payType==PayChannel.STRIPE.getCode())//stripe payment
                            {
                                showDialg();
                                uni_pay();
                                return;
                            }

                        }
                    } else
                    {
                        ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), json.getString("message"));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }


            }

        };
    }
}
