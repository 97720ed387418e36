/*
 * Shows a user's account reconciliation summary: onCreate binds views and click handlers in
 * initViews, then getReportData fetches one JSON report over Volley and fills the date range, the
 * account total, used and remaining amounts, and two reward groups of total, paid and unpaid.
 * Every money value goes through bigDecimalMoney for currency formatting. A non-zero code, a parse
 * failure or a network error opens a single-button dialog that closes the screen. Tapping a
 * summary row opens ReconciliationListActivity with a type code from 1 to 5, but only once the
 * date range label no longer reads the loading text. The request is tagged with the activity and
 * cancelled in onDestroy.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.util.UrlBuilder;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

/**
 * Implements View.OnClickListener itself, so one onClick dispatches on view id for the back
 * button, the five summary rows and the filter icon.
 */
public class ReconciliationInfoActivity extends Activity implements View.OnClickListener {

    public ImageButton payBackBtn;
    public RelativeLayout recommendLayout;
    public TextView resultTitle, dateRange,
            //账户余额
            accountAmountAll, accountAmountUse, accountAmountBalance,
            //服务奖金
            serviceBonus, pay1, serviceBonus1, pay2, serviceBonus2,
            //指导金
            coachBonus, pay3, coachBonus1, pay4, coachBonus2;
    public ImageView pay1Icon, pay2Icon, pay3Icon, pay4Icon, goFilterButton;
    public LinearLayout accountAmountAllLayout, accountAmountUseLayout, accountAmountBalanceLayout, serviceBonusLayout, coachBonusLayout;

    public View dialogView;
    public AlertDialog alertDialog;

    /**
     * Must run after setContentView, since every findViewById here looks in the
     * reconciliation_activity layout. Only the back button, the five row layouts and the filter
     * icon get this activity as click listener; the value TextViews and the pay icons are just
     * looked up.
     */
    public final void initViews() {
        payBackBtn = (ImageButton) findViewById(R.id.pay_back_btn);
        resultTitle = (TextView) findViewById(R.id.txtCountResultTitle);
        recommendLayout = (RelativeLayout) findViewById(R.id.rl_recommend);
        dateRange = (TextView) findViewById(R.id.date_star_end);
        //账户余额
        accountAmountAll = (TextView) findViewById(R.id.account_amount_all);
        accountAmountUse = (TextView) findViewById(R.id.account_amount_use);
        accountAmountBalance = (TextView) findViewById(R.id.account_amount_balance);
        //服务奖金
        serviceBonus = (TextView) findViewById(R.id.service_bonus);
        pay1 = (TextView) findViewById(R.id.pay1);
        pay1Icon = (ImageView) findViewById(R.id.iv_pay1);
        serviceBonus1 = (TextView) findViewById(R.id.service_bonus_1);
        pay2 = (TextView) findViewById(R.id.pay2);
        pay2Icon = (ImageView) findViewById(R.id.iv_pay2);
        serviceBonus2 = (TextView) findViewById(R.id.service_bonus_2);
        //指导金
        coachBonus = (TextView) findViewById(R.id.coach_bonus);
        pay3 = (TextView) findViewById(R.id.pay3);
        pay3Icon = (ImageView) findViewById(R.id.iv_pay3);
        coachBonus1 = (TextView) findViewById(R.id.coach_bonus_1);
        pay4 = (TextView) findViewById(R.id.pay4);
        pay4Icon = (ImageView) findViewById(R.id.iv_pay4);
        coachBonus2 = (TextView) findViewById(R.id.coach_bonus_2);

        payBackBtn.setOnClickListener(this);

        accountAmountAllLayout = (LinearLayout) findViewById(R.id.ll_account_amount_all);
        accountAmountAllLayout.setOnClickListener(this);
        accountAmountUseLayout = (LinearLayout) findViewById(R.id.ll_account_amount_use);
        accountAmountUseLayout.setOnClickListener(this);
        accountAmountBalanceLayout = (LinearLayout) findViewById(R.id.ll_account_amount_balance);
        accountAmountBalanceLayout.setOnClickListener(this);
        serviceBonusLayout = (LinearLayout) findViewById(R.id.ll_service_bonus);
        serviceBonusLayout.setOnClickListener(this);
        coachBonusLayout = (LinearLayout) findViewById(R.id.ll_coach_bonus);
        coachBonusLayout.setOnClickListener(this);

        goFilterButton = (ImageView) findViewById(R.id.go_filter_btn);
        goFilterButton.setOnClickListener(this);
    }

    /**
     * Parses the decimal string exactly with BigDecimal and formats it in the China locale
     * currency style with two fraction digits, so "800.25" becomes the yuan sign followed by
     * 800.25. A string that is not a valid number throws NumberFormatException, which in the
     * response handler lands in the catch block.
     */
    public String bigDecimalMoney(String amount) {
        return NumberFormat.getCurrencyInstance(Locale.CHINA).format(new BigDecimal(amount));
    }

    /**
     * Reuses the count_vip_delete_dialog layout as a plain message box: only title1 and the
     * confirm button stay visible. Either button dismisses the dialog and finishes the activity,
     * so every error path ends the screen.
     */
    public void dialog(String message) {

        dialogView = LayoutInflater.from(this).inflate(
                R.layout.count_vip_delete_dialog, null);

        TextView yes = dialogView.findViewById(R.id.delete);
        TextView no = dialogView.findViewById(R.id.cancel);
        TextView title1 = dialogView.findViewById(R.id.title1);
        TextView title2 = dialogView.findViewById(R.id.title2);
        TextView title3 = dialogView.findViewById(R.id.title3);

        yes.setText("确定");
        yes.setTextColor(getResources().getColor(R.color.blue));
        no.setTextColor(getResources().getColor(R.color.colorTextG4));

        title1.setText(message);
        title2.setVisibility(View.GONE);
        title3.setVisibility(View.GONE);

        // The cancel button is hidden but wired the same way as confirm.
        no.setVisibility(View.GONE);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAlertDialog(ReconciliationInfoActivity.this).dismiss();
                finish();
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAlertDialog(ReconciliationInfoActivity.this).dismiss();
                finish();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.home_dialog);
        // Not cancelable, so back or an outside tap can't dismiss it and leave the screen open
        // without data; the confirm button is the only way out.
        builder.setCancelable(false);
        alertDialog = builder.create();
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown; setting the view afterwards replaces that layout with dialogView.
        alertDialog.show();
        alertDialog.setContentView(dialogView);
    }

    /**
     * Returns whatever dialog the field holds at click time, which is the one most recently
     * created by dialog().
     */
    public static AlertDialog getAlertDialog(ReconciliationInfoActivity reconciliationInfoActivity) {

        return reconciliationInfoActivity.alertDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reconciliation_activity);

        // initViews must precede getReportData, because the response handler writes into the
        // TextViews it looks up.
        initViews();
        getReportData();
    }

    public void getReportData() {

        // The path ends with the current user's uid from CrashApplication, and the whole URL goes
        // through UrlBuilder.buildSignedUrl before the request is built.
        String url = UrlBuilder.buildSignedUrl("https://api.service.example/ftzs/v1/elder/account/ch/" + CrashApplication.getInstance().getUid(), false);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 0 counts as success; any other code shows the request-error dialog
                    // without touching the views.
                    if (jsonObject.getInt("code") == 0) {
                        //日期
                        getDateRange(ReconciliationInfoActivity.this).setText(jsonObject.getJSONObject("data").getString("contractInfo"));

                        // Each amount is read as a double, turned back into its decimal string and
                        // then formatted. A missing data, accountInfo or reward key throws
                        // JSONException and jumps to the catch, after any earlier labels have
                        // already been filled.
                        getAccountAmountAll(ReconciliationInfoActivity.this).setText(bigDecimalMoney(String.valueOf(jsonObject.getJSONObject("data").getJSONObject("accountInfo").getDouble("total_amount"))));
                        getAccountAmountUse(ReconciliationInfoActivity.this).setText(bigDecimalMoney(String.valueOf(jsonObject.getJSONObject("data").getJSONObject("accountInfo").getDouble("total_use"))));
                        // The balance is total_amount minus total_use, computed in BigDecimal on
                        // the doubles' string forms, so 0.3 minus 0.1 gives exactly 0.2 rather
                        // than the double result 0.19999999999999998. For example, 1000.5 and
                        // 200.25 give 800.25, and toPlainString keeps it free of exponent notation
                        // before formatting.
                        getAccountAmountBalance(ReconciliationInfoActivity.this).setText(bigDecimalMoney(new BigDecimal(String.valueOf(jsonObject.getJSONObject("data").getJSONObject("accountInfo").getDouble("total_amount"))).subtract(new BigDecimal(String.valueOf(jsonObject.getJSONObject("data").getJSONObject("accountInfo").getDouble("total_use")))).toPlainString()));

                        // Service rewards come from serviceReward and the coaching rewards below
                        // from sourcReward, each as total, paid and unpaid.
                        getServiceBonus(ReconciliationInfoActivity.this).setText(bigDecimalMoney(String.valueOf(jsonObject.getJSONObject("data").getJSONObject("serviceReward").getDouble("reward"))));
                        getServiceBonus1(ReconciliationInfoActivity.this).setText(bigDecimalMoney(String.valueOf(jsonObject.getJSONObject("data").getJSONObject("serviceReward").getDouble("reward_paid"))));
                        getServiceBonus2(ReconciliationInfoActivity.this).setText(bigDecimalMoney(String.valueOf(jsonObject.getJSONObject("data").getJSONObject("serviceReward").getDouble("reward_unpay"))));

                        getCoachBonus(ReconciliationInfoActivity.this).setText(bigDecimalMoney(String.valueOf(jsonObject.getJSONObject("data").getJSONObject("sourcReward").getDouble("reward"))));
                        getCoachBonus1(ReconciliationInfoActivity.this).setText(bigDecimalMoney(String.valueOf(jsonObject.getJSONObject("data").getJSONObject("sourcReward").getDouble("reward_paid"))));
                        getCoachBonus2(ReconciliationInfoActivity.this).setText(bigDecimalMoney(String.valueOf(jsonObject.getJSONObject("data").getJSONObject("sourcReward").getDouble("reward_unpay"))));

                    } else {
                        dialog("数据请求出错");
                    }
                } catch (Exception e) {
                    dialog("数据请求出错");
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts after the retry, connection failures and error HTTP statuses end here
                // and close the screen through the dialog.
                dialog("网络请求失败");
                error.printStackTrace();
            }
        });
        // Sets a 60 second initial timeout with one retry. The backoff multiplier of 1 adds the
        // current timeout to itself, so the retry waits up to 120 seconds, about three minutes in
        // the worst case before the error dialog.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        // The tag lets onDestroy cancel this request with cancelAll(this), so its callbacks don't
        // touch views or open a dialog after the activity is gone.
        stringRequest.setTag(this);
        CrashApplication.getHttpQueue().add(stringRequest);
    }

    /**
     * Like the getters below, this just returns a field of the given instance; the response
     * listener reaches the labels through them.
     */
    public static TextView getDateRange(ReconciliationInfoActivity reconciliationInfoActivity) {
        return reconciliationInfoActivity.dateRange;
    }

    public static TextView getAccountAmountAll(ReconciliationInfoActivity reconciliationInfoActivity) {
        return reconciliationInfoActivity.accountAmountAll;
    }

    public static TextView getAccountAmountUse(ReconciliationInfoActivity reconciliationInfoActivity) {
        return reconciliationInfoActivity.accountAmountUse;
    }

    public static TextView getAccountAmountBalance(ReconciliationInfoActivity reconciliationInfoActivity) {
        return reconciliationInfoActivity.accountAmountBalance;
    }

    public static TextView getServiceBonus(ReconciliationInfoActivity reconciliationInfoActivity) {
        return reconciliationInfoActivity.serviceBonus;
    }

    public static TextView getServiceBonus1(ReconciliationInfoActivity reconciliationInfoActivity) {
        return reconciliationInfoActivity.serviceBonus1;
    }

    public static TextView getServiceBonus2(ReconciliationInfoActivity reconciliationInfoActivity) {
        return reconciliationInfoActivity.serviceBonus2;
    }

    public static TextView getCoachBonus(ReconciliationInfoActivity reconciliationInfoActivity) {
        return reconciliationInfoActivity.coachBonus;
    }

    public static TextView getCoachBonus1(ReconciliationInfoActivity reconciliationInfoActivity) {
        return reconciliationInfoActivity.coachBonus1;
    }

    public static TextView getCoachBonus2(ReconciliationInfoActivity reconciliationInfoActivity) {
        return reconciliationInfoActivity.coachBonus2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_back_btn:
                finish();
                break;

            case R.id.ll_account_amount_all:
                // Row taps are ignored while the date range label equals the loading text, and the
                // code in this class changes that label only on a successful response. Types 1 to
                // 5 tell ReconciliationListActivity which row was tapped: total, used, balance,
                // service reward or coaching reward.
                if (dateRange.getText().equals("获取中...")) {

                } else {

                    Intent intent = new Intent(ReconciliationInfoActivity.this, ReconciliationListActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                break;

            case R.id.ll_account_amount_use:
                if (dateRange.getText().equals("获取中...")) {

                } else {

                    Intent intent = new Intent(ReconciliationInfoActivity.this, ReconciliationListActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
                break;

            case R.id.ll_account_amount_balance:
                if (dateRange.getText().equals("获取中...")) {

                } else {

                    Intent intent = new Intent(ReconciliationInfoActivity.this, ReconciliationListActivity.class);
                    intent.putExtra("type", 3);
                    startActivity(intent);
                }
                break;


            case R.id.ll_service_bonus:
                if (dateRange.getText().equals("获取中...")) {

                } else {

                    Intent intent = new Intent(ReconciliationInfoActivity.this, ReconciliationListActivity.class);
                    intent.putExtra("type", 4);
                    startActivity(intent);
                }
                break;

            case R.id.ll_coach_bonus:
                if (dateRange.getText().equals("获取中...")) {

                } else {

                    Intent intent = new Intent(ReconciliationInfoActivity.this, ReconciliationListActivity.class);
                    intent.putExtra("type", 5);
                    startActivity(intent);
                }
                break;

            case R.id.go_filter_btn:
                // Unlike the rows, the filter icon opens ReconciliationMonthTableActivity without
                // waiting for the data, and it always passes type 1.
                Intent intent = new Intent(ReconciliationInfoActivity.this, ReconciliationMonthTableActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking starts and stops in step with the activity's visible lifecycle.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels the request tagged in getReportData before the activity is torn down.
        CrashApplication.getHttpQueue().cancelAll(this);
        super.onDestroy();
    }
}
