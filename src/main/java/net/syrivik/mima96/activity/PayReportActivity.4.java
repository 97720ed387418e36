package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import app.common.StringRequest;
import enums.OrderType;
import ly.count.android.sdk.Countly;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.pay.V10PayUniWebViewActivity;
import org.json.JSONObject;
import u5.c_2;
import u5.i_2;
import u5.k_2;
import app.util.CurrencyUtil;
import app.util.CurrencyUtil2;
import util.StatusBarHelper;
import app.util.ToastUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 报告页支付
 */
public class PayReportActivity extends Activity {

    public static PayReportActivity instance;
    public IWXAPI wxApi;
    public TextView realPriceText;
    public String addressBookId;
    public String addressBookId2;
    public ToggleButton autoRenewToggle;
    public ToggleButton balanceSwitch;
    public TextView countView;
    public int hongbaoId;
    public TextView balanceText;
    public TextView discountText;
    public TextView contactView;
    public RelativeLayout relativeLayout;
    public ToggleButton agreeToggle;
    public String orderNo;
    public String productName;
    public String currency;
    public String currencySymbol;
    public ProgressDialog progressDialog;
    public ImageButton imageButton;
    public ListView listView;
    public RelativeLayout secondRelativeLayout;
    public RelativeLayout contentLayout;
    public Context context;
    public int productId;
    public String name;
    public String name2;
    public String birthday;
    public String birthday2;
    public int type;
    public String orderId = "";
    public String couponCode = "";
    public Double totalPrice;
    public Double payAmount;
    public Double balance;
    public Double couponAmount;
    public Double giftAmount;
    public Double balance2;
    public Double amount;
    public Double balancePrice;
    public Double balanceUsed;
    public Double fundUsed;
    public boolean renewing;
    public boolean balanceOn;
    public boolean couponUsed;
    public Double finalAmount;
    public Handler dismissHandler;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 carries a coupon choice. RESULT_OK (-1), RESULT_CANCELED (0) and any
        // other code leave every amount as it was.
        if (resultCode != 1) {
            return;
        }
        // "OnClick" means the user picked no coupon. The coupon is cleared and the other
        // deductions are rebuilt without it.
        if ("OnClick".equals(data.getStringExtra("from"))) {
            Log.e("TAG", "onActivityResult: 2" );
            discountText.setText(getString(R.string.hongbao_not_use));
            couponAmount = 0d;
            amount = 0d;
            // A hongbaoId of -1 makes setParams send hongbao_amount 0 and leave out hongbao_id.
            hongbaoId = -1;

            // Deductions are stacked in a fixed order: points (giftAmount), then fund (balance2),
            // then balance. Whichever source first pushes finalAmount past totalPrice is cut by
            // the excess, and the sources after it are switched off.
            if (renewing) {
                balancePrice=giftAmount;
                finalAmount=balancePrice;
                // Points alone cover the price. For example, with giftAmount 50 and totalPrice 30
                // the excess is 20, so the points drop to 30. Fund and balance are then turned off
                // because nothing is left to pay.
                if (finalAmount>this.totalPrice) {
                    Double c=sub(this.finalAmount,this.totalPrice);
                    this.finalAmount=sub(giftAmount, c);
                    this.balancePrice=finalAmount;
                    if (balanceOn) {
                        balanceOn=false;
                        fundUsed=0d;
                        // balanceOn is drawn by agreeToggle and couponUsed by balanceSwitch, so
                        // each flag and its toggle must be reset together.
                        agreeToggle.setButtonDrawable(R.drawable.switch2);
                    }
                    couponUsed=false;
                    balanceUsed=0d;
                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                } else if (balanceOn) {
                    fundUsed=balance2;
                    finalAmount=add(balancePrice,fundUsed);
                    // For example, with totalPrice 30, points 10 and balance2 25, finalAmount is
                    // 35. The excess of 5 leaves fundUsed at 20, finalAmount becomes 30, and
                    // balance is switched off.
                    if (finalAmount>this.totalPrice) {
                        Double a=sub(finalAmount,this.totalPrice);
                        fundUsed=sub(balance2, a);
                        finalAmount=add(fundUsed,balancePrice);
                        couponUsed=false;
                        balanceUsed=0d;
                        balanceSwitch.setButtonDrawable(R.drawable.switch2);
                    } else if (couponUsed) {
                        finalAmount=add(add(balancePrice,fundUsed),balanceUsed);
                        // Balance is the last source added, so only balanceUsed absorbs the excess
                        // and the earlier sources keep their full amounts.
                        if (finalAmount > this.totalPrice) {
                            Double a = sub(finalAmount, this.totalPrice);
                            balanceUsed = sub(balance, a);
                            finalAmount = add(balanceUsed, add(balancePrice, fundUsed));
                        }
                    }
                } else if (couponUsed) {
                    finalAmount=add(balancePrice,balanceUsed);
                    if (finalAmount>this.totalPrice) {
                        Double b=sub(this.finalAmount,this.totalPrice);
                        balanceUsed=sub(balance, b);
                        finalAmount=add(balanceUsed,balancePrice);
                    }
                }
            } else if (balanceOn) {
                fundUsed=balance2;
                finalAmount=fundUsed;
                if (finalAmount > this.totalPrice) {
                    Double b=sub(this.finalAmount,this.totalPrice);
                    fundUsed=sub(balance2,b);
                    finalAmount=fundUsed;
                    couponUsed=false;
                    balanceUsed=0d;
                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                } else if (couponUsed) {
                    finalAmount=add(fundUsed,balanceUsed);
                    if (finalAmount > this.totalPrice) {
                        Double b2=sub(this.finalAmount,this.totalPrice);
                        balanceUsed=sub(balance, b2);
                        finalAmount=add(balanceUsed,fundUsed);
                    }
                }
            } else if (couponUsed) {
                finalAmount=balanceUsed;
                if (finalAmount > this.totalPrice) {
                    Double b = sub(this.finalAmount, this.totalPrice);
                    balanceUsed = sub(balance, b);
                    finalAmount = balanceUsed;
                }
            } else {
                // With no source switched on, nothing is deducted and the full totalPrice is
                // payable.
                finalAmount=0d;
            }

            refreshData();
            return;
        }
        // couponAmount keeps the coupon's face value, while amount is the part actually applied.
        // Both default to 0 when "price" is absent.
        couponAmount = data.getDoubleExtra("price", 0);
        amount=data.getDoubleExtra("price", 0);
        hongbaoId = data.getIntExtra("id", -1);
        // A coupon worth more than the order is applied only up to totalPrice. For example, with
        // price 50 and totalPrice 30, amount becomes 30 and couponAmount stays 50.
        if (amount > this.totalPrice) {
            amount=this.totalPrice;
            finalAmount=amount;
        }
        // Choosing a coupon switches points, fund and balance off, so each one restarts from zero
        // and the user has to turn it on again.
        renewing = false;
        balanceOn = false;
        couponUsed = false;
        balancePrice = 0d;
        fundUsed = 0d;
        balanceUsed = 0d;
        autoRenewToggle.setButtonDrawable(R.drawable.switch2);
        agreeToggle.setButtonDrawable(R.drawable.switch2);
        balanceSwitch.setButtonDrawable(R.drawable.switch2);
        if (renewing) {
            balancePrice=giftAmount;
            finalAmount=add(amount,balancePrice);
            if (finalAmount>this.totalPrice) {
                Double c=sub(this.finalAmount,this.totalPrice);
                this.balancePrice=sub(giftAmount, c);
                this.finalAmount=add(amount,balancePrice);
            } else if (balanceOn) {
                fundUsed=balance2;
                finalAmount=add(add(amount,balancePrice),fundUsed);
                if (finalAmount>this.totalPrice) {
                    Double a2=sub(this.finalAmount,this.totalPrice);
                    fundUsed=sub(balance2, a2);
                    finalAmount=add(add(amount,balancePrice),fundUsed);
                    couponUsed=false;
                    balanceUsed=0d;
                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                } else if (couponUsed) {
                    finalAmount=add(add(add(amount,balancePrice),fundUsed),balanceUsed);
                    if (finalAmount>this.totalPrice) {
                        Double c=sub(this.finalAmount,this.totalPrice);
                        balanceUsed=sub(balance, c);
                        finalAmount=add(add(add(amount,balancePrice),fundUsed),balanceUsed);
                    }
                }
            } else if (couponUsed) {
                finalAmount=add(add(amount,balancePrice),balanceUsed);
                if (finalAmount>this.totalPrice) {
                    Double b4=sub(this.finalAmount,this.totalPrice);
                    balanceUsed=sub(balance, b4);
                    finalAmount=add(add(amount,balancePrice),balanceUsed);
                }
            }
        } else if (balanceOn) {
            fundUsed=balance2;
            finalAmount=add(amount,fundUsed);
            if (finalAmount>this.totalPrice) {
                Double c2=sub(this.finalAmount,this.totalPrice);
                fundUsed=sub(balance2, c2);
                finalAmount=add(amount,fundUsed);
                couponUsed=false;
                balanceUsed=0d;
                balanceSwitch.setButtonDrawable(R.drawable.switch2);
            } else if (couponUsed) {
                finalAmount=add(add(amount,fundUsed),balanceUsed);
                if (finalAmount>this.totalPrice) {
                    Double c3=sub(this.finalAmount,this.totalPrice);
                    balanceUsed=sub(balance, c3);
                    finalAmount=add(add(amount,fundUsed),balanceUsed);
                }
            }
        } else if (couponUsed) {
            finalAmount=add(amount,balanceUsed);
            if (finalAmount>this.totalPrice) {
                Double c4=sub(this.finalAmount,this.totalPrice);
                balanceUsed=sub(balance, c4);
                finalAmount=add(amount,balanceUsed);
            }
        } else {
            // With the other sources off, the coupon alone is the deduction, and it never goes
            // above totalPrice.
            finalAmount=amount;
            if (finalAmount>this.totalPrice) {
                Double a2=sub(this.finalAmount,this.totalPrice);
                amount=sub(couponAmount, a2);
                this.finalAmount=amount;
            }
        }

        refreshData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_report_activity);
        StatusBarHelper.setStatusBar(this, true);
        context = this;
        instance = this;

        // Registration has to happen before any WeChat call made through wxApi.
        wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
        wxApi.registerApp("WECHAT_APP_ID");

        productId = getIntent().getIntExtra("product_id", -1);
        // A missing extra (-1) or any id up to 5 falls back to product 5.
        if (productId <= 5) {
            productId = 5;
        }
        name = getIntent().getStringExtra("name");
        addressBookId = getIntent().getStringExtra("addressbook_id");
        if (addressBookId == null) {
            // An empty string replaces null so that later string use of the id never sees null.
            addressBookId = "";
        }
        birthday = getIntent().getStringExtra("birthday");
        type = getIntent().getIntExtra("type", -1);
        orderId = getIntent().getStringExtra("orderId");
        Log.i("addressbook_id", addressBookId + "");

        couponCode = getIntent().getStringExtra("from");
        orderNo = getIntent().getStringExtra("orderno");
        productName = getIntent().getStringExtra("product_name");
        currency = getIntent().getStringExtra("currency");
        currencySymbol = CurrencyUtil2.getCurrencySymbolFor(context, currency);

        // Views are bound before the product check below, which reads contentLayout.
        bindViews();

        setupListeners();

        // Type 2 orders cover two people, so a second name, birthday and address-book id are read.
        if (type == 2) {
            birthday2 = getIntent().getStringExtra("birthday2");
            name2 = getIntent().getStringExtra("name2");
            addressBookId2 = getIntent().getStringExtra("addressbook_id2");
        }
        // Products 14, 15 and 18 hide contentLayout.
        if (productId == 14 || productId == 15|| productId == 18) {
            contentLayout.setVisibility(View.GONE);
        }

        ajaxLoadList();
        ajaxLoadConfig();
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.L().A(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.L().C();
    }
    public void refreshData() {
        // The coupon line uses the device currency symbol, while the payable line uses the order's
        // currency.
        discountText.setText("-"+CurrencyUtil.getCurrencySymbol(context) + amount);
        // Points are shown at 100 per unit of money deducted. For example, a deduction of 1.5
        // shows as 150.0 points.
        if (renewing) countView.setText(getResources().getString(R.string.hongbao_can_use) + balancePrice * 100 + getResources().getString(R.string.score_dk) + balancePrice + "元");
        else countView.setText(getResources().getString(R.string.hongbao_can_use) + giftAmount * 100 + getResources().getString(R.string.score_dk) + giftAmount + "元");
        balanceText.setText("已抵扣"+ balanceUsed+"元");
        contactView.setText("已抵扣"+ fundUsed+"元");
        // sub floors the result at zero, so payAmount is never negative even if deductions exceed
        // the price. setParams sends this value as total_fee, so it has to be refreshed before a
        // payment request.
        payAmount=sub(this.totalPrice, this.finalAmount);
        realPriceText.setText(CurrencyUtil2.getCurrencySymbolFor(context, currency) + "" + payAmount);
    }

    /**
     * The values go through their decimal strings so that binary rounding doesn't leak into money.
     * For example, 0.1 × 3 gives 0.3 rather than 0.30000000000000004.
     */
    public double mul(double price, double discount) {
        BigDecimal b1 = new BigDecimal(Double.toString(price));
        BigDecimal b2 = new BigDecimal(Double.toString(discount));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * This is an exact decimal subtraction, clamped to zero. For example, 0.3 − 0.1 gives 0.2
     * rather than 0.19999999999999998, and 10 − 25 gives 0. Both arguments must be non-null,
     * because toString is called on them.
     */
    public Double sub(Double price, Double discount) {
        BigDecimal b1 = new BigDecimal(price.toString());
        BigDecimal b2 = new BigDecimal(discount.toString());
        double c = b1.subtract(b2).doubleValue();
        if(c<0){
            return 0d;
        }else {
            return b1.subtract(b2).doubleValue();
        }
    }

    // 支付请求参数
    public Map<String, String> setParams() {
        // Each deduction is sent only while its own flag is on and is "0" otherwise, so a stale
        // amount left in a field is not charged.
        Map<String, String> map = new HashMap<>();
        map.put("uid", "" + CrashApplication.getInstance().getCurrentUser().getId());
        map.put("username", CrashApplication.getInstance().getCurrentUser().getUsername());
        map.put("record_id", orderId);
        map.put("total_fee", String.valueOf(payAmount));
        map.put("table_name", OrderType.REPORT_ORDER.getValue());
        map.put("source", "Android");
        map.put("fund_amount", balanceOn ? String.valueOf(fundUsed) : "0");
        map.put("balance_amount", couponUsed ? String.valueOf(balanceUsed) : "0");
        map.put("score_amount", renewing ? String.valueOf(balancePrice) : "0");
        map.put("appversion", getString(R.string.app_version_name));
        map.put("currency", currency);
        map.put("email", CrashApplication.getInstance().getCurrentUser().getUsername() + "@mail.example");
        if (hongbaoId == -1) {
            map.put("hongbao_amount", String.valueOf(0));
        } else {
            if (couponAmount > totalPrice) {
                map.put("hongbao_amount", String.valueOf(amount));
            } else {
                map.put("hongbao_amount", String.valueOf(amount));
            }
            map.put("hongbao_id", String.valueOf(hongbaoId));
        }
        map.put("currency", currency);
        Log.i("params", map.toString());
        return map;
    }

    public void showDialg() {
        // One dialog is reused across payment attempts.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // The dialog cannot be cancelled, so the user cannot leave while a payment request is in
        // flight.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(this.getString(R.string.fm_skip));
        progressDialog
                .show();
    }

    // Stripe 支付
    public void stripe_pay() {
        String url = "https://api.pay.example/pay/stripe/appPay";
        Log.i("TAG stripe_pay", "https://api.pay.example/pay/stripe/appPay");
        // 1 = POST
        final i_2<String> request = new StringRequest(1, url, new k_2.b_2<String>() {
            @Override
            public void b(String response) {
                // The dismiss message is sent on success, on a reply that cannot be parsed, and on
                // a network error.
                dismissHandler.sendMessage(dismissHandler.obtainMessage(1, true));
                Log.i("TAG", "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt and getJSONObject throw JSONException when a key is absent, so a
                    // malformed reply ends in the generic pay-issue toast.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        jsonObject.getJSONObject("data");
                    } else {
                        ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissHandler.sendMessage(dismissHandler.obtainMessage(1, true));
                    ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), getString(R.string.base_pay_issue));
                }
            }
        }, new k_2.a_2() {
            @Override
            public void d(VolleyError volleyError) {
                volleyError.printStackTrace();
                dismissHandler.sendMessage(dismissHandler.obtainMessage(1, true));
                ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), getString(R.string.base_pay_issue));
            }
        }, setParams());
        // The timeout is 60 seconds, which is 60000 ms, well within the int range of the cast.
        request.T(new c_2(
                (int) TimeUnit.SECONDS.toMillis(60),
                1,
                1f));
        CrashApplication.getHttpQueue().a(request);
    }

    // PayUni 支付
    public void uni_pay() {
        String url = "https://api.pay.example/pay/payuni/appPay";
        Log.i("TAG uni_pay", "https://api.pay.example/pay/payuni/appPay");
        // 1 = POST
        final i_2<String> request = new StringRequest(1, url, new k_2.b_2<String>() {
            @Override
            public void b(String response) {
                dismissHandler.sendMessage(dismissHandler.obtainMessage(1, true));
                // setLoaded(false) runs on every outcome, as the dismiss message does.
                PayReportActivity.setLoaded(PayReportActivity.this, false);
                Log.i("TAG", "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // tradeNo and html are both required. If either one is missing, getString
                        // throws and the user sees the generic pay-issue toast instead of the web
                        // view.
                        String tradeNro = data.getString("tradeNo");
                        String html = data.getString("html");

                        Intent intent = new Intent(PayReportActivity.getContext(PayReportActivity.this), V10PayUniWebViewActivity.class);
                        intent.putExtra("html", html);
                        intent.putExtra("tradeNo", tradeNro);
                        // The order type is passed along so that the web-view screen can tell that
                        // this payment is for a report order.
                        intent.putExtra("orderType", OrderType.REPORT_ORDER.getValue());
                        startActivity(intent);
                    } else {
                        ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissHandler.sendMessage(dismissHandler.obtainMessage(1, true));
                    PayReportActivity.setLoaded(PayReportActivity.this, false);
                    ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), getString(R.string.base_pay_issue));
                }
            }
        }, new k_2.a_2() {
            @Override
            public void d(VolleyError volleyError) {
                volleyError.printStackTrace();
                dismissHandler.sendMessage(dismissHandler.obtainMessage(1, true));
                PayReportActivity.setLoaded(PayReportActivity.this, false);
                ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), getString(R.string.base_pay_issue));
            }
        }, setParams());
        request.T(new c_2(
                (int) TimeUnit.SECONDS.toMillis(60),
                1,
                1f));
        CrashApplication.getHttpQueue().a(request);
    }

}
