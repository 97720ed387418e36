package net.syrivik.mima96.activity.pay;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.util.NetworkUtils;
import app.util.ToastUtil;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;
import app.enums.PayChannel;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9PayHongbaoListActivity;
import net.syrivik.mima96.activity.V9WebViewCommonActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.Product;

import enums.OrderType;

/**
 * This is the payment screen. It applies up to four deductions (hongbao, score, credit, balance)
 * against the total price and lets the user choose a pay channel for the remainder. After each
 * switch the deducted total is kept at or below the price by cutting back the last source added.
 */
public class V10PayActivity extends Activity {
    public RelativeLayout wxPayLayout;
    public RelativeLayout aliPayLayout;
    public RelativeLayout ecPayLayout;
    public RelativeLayout payuniLayout;
    public RelativeLayout stripeLayout;
    public Button payButton;
    public Product product;
    public TextView discountText;
    public ToggleButton creditSwitch;
    public ToggleButton balanceSwitch;
    public RelativeLayout bankLayout;
    public CheckBox agreeCheckBox;
    public TextView agreementText;
    public String orderNo;
    public IWXAPI wxApi;
    public Context context;
    public Member member;
    public ImageButton backButton;
    public ToggleButton scoreSwitch;
    public MessageHandler handler;
    public RelativeLayout hongbaoLayout;
    public RelativeLayout balanceLayout;
    public TextView amountText;
    public TextView balanceText;
    public TextView totalText;
    public ImageView couponIcon;
    /**
     * The tag is the runtime class's simple name, so a subclass gets its own tag.
     */
    public String tag = getClass().getSimpleName();
    /**
     * The application instance is taken once, when the activity object is constructed.
     */
    public final CrashApplication app = CrashApplication.getInstance();
    public Integer counter = 0;
    public Double totalPrice;
    public Double favorablePrice;
    public Double discountAmount;
    public Double balance;
    public Double fundAmount;
    public Double balanceDeduction;
    public int selectedPayType;
    public boolean canRetry;
    public double discount;
    public double couponBalance;
    /**
     * This is the hongbao deduction. Every recompute in bindEvents starts from it when it is above
     * 0.
     */
    public Double hongbaoAmount;

    /**
     * The view fields must be assigned before this runs, or registering a listener throws a
     * NullPointerException. product and the amount fields are read only later, when a listener
     * fires.
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel the pending requests of this page before leaving
                CrashApplication.getHttpQueue().cancelAll(V10PayActivity.getTag(V10PayActivity.this));
                // finish comes after the cancel, so no queued request tagged with this activity
                // outlives the screen.
                V10PayActivity.this.finish();
            }
        });
        // Each deduction switch recomputes how the deductions cover the total price
        scoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // isChecked is never read. The on/off state lives in the activity's own use-score
                // flag, and the drawable is set by hand to match it: switch1 when on, switch2 when
                // off. getScoreValue is the score available; getScoreAmount is the part applied to
                // this order. Each deduction source keeps the same value/amount pair.
                double doubleValue = V10PayActivity.getScoreValue(V10PayActivity.this);
                Double zero = 0.0;
                // With no score available the tap changes nothing, but refreshAmounts at the end
                // of the listener still runs.
                if (doubleValue > 0.0) {
                    // Score is on, so this tap turns it off. Its applied amount drops to 0, and
                    // the deducted total is rebuilt from the remaining sources in the fixed order
                    // hongbao, credit, balance.
                    if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                        V10PayActivity.setUseScore(V10PayActivity.this, false);
                        V10PayActivity.getScoreSwitch(V10PayActivity.this).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                        V10PayActivity.setScoreAmount(V10PayActivity.this, zero);
                        // The rebuild starts from the hongbao amount, not from the old deducted
                        // total, so the score that was removed can never linger in deductedAmount.
                        if (V10PayActivity.getHongbaoAmount(V10PayActivity.this) > 0.0) {
                            V10PayActivity activity = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity, V10PayActivity.getHongbaoAmount(activity));
                            // Credit and balance are only consulted while hongbao leaves part of
                            // the price unpaid. When hongbao alone reaches the price, this branch
                            // leaves deductedAmount equal to the hongbao amount.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) < V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    V10PayActivity activity1 = V10PayActivity.this;
                                    // Each source goes in at its full available value first. Only
                                    // the last one added is cut back when the running sum passes
                                    // the total price.
                                    V10PayActivity.setCreditAmount(activity1, V10PayActivity.getCreditValue(activity1));
                                    V10PayActivity activity2 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity2,
                                            activity2.add(V10PayActivity.getCreditAmount(activity2),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    // Balance is tried only while hongbao plus credit still fall
                                    // short. An exact fit runs neither this branch nor the trim
                                    // below.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) < V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                            V10PayActivity activity3 = V10PayActivity.this;
                                            V10PayActivity.setBalanceAmount(activity3, V10PayActivity.getBalanceValue(activity3));
                                            V10PayActivity activity4 = V10PayActivity.this;
                                            double doubleValue1 = V10PayActivity.getBalanceAmount(activity4);
                                            V10PayActivity activity5 = V10PayActivity.this;
                                            V10PayActivity.setDeductedAmount(activity4,
                                                    activity4.add(doubleValue1,
                                                    activity5.add(V10PayActivity.getCreditAmount(activity5),
                                                    V10PayActivity.getHongbaoAmount(V10PayActivity.this))));
                                            // Only balance is trimmed, because it was added last.
                                            // Worked example: price 100, hongbao 30, credit 50,
                                            // balance 40 gives a sum of 120 and an excess of 20.
                                            // Balance amount becomes 40 - 20 = 20, and deducted
                                            // comes back to exactly 100.
                                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                                    > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                                V10PayActivity activity6 = V10PayActivity.this;
                                                // The excess is measured against the full sum; it is
                                                // then taken off the balance value, not off the
                                                // balance amount.
                                                Double excess = activity6.sub(V10PayActivity.getDeductedAmount(activity6),
                                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                                V10PayActivity activity7 = V10PayActivity.this;
                                                V10PayActivity.setBalanceAmount(activity7,
                                                        activity7.sub(V10PayActivity.getBalanceValue(activity7), excess));
                                                V10PayActivity activity8 = V10PayActivity.this;
                                                double doubleValue2 = V10PayActivity.getBalanceAmount(activity8);
                                                V10PayActivity activity9 = V10PayActivity.this;
                                                V10PayActivity.setDeductedAmount(activity8,
                                                        activity8.add(doubleValue2,
                                                        activity9.add(V10PayActivity.getCreditAmount(activity9),
                                                        V10PayActivity.getHongbaoAmount(V10PayActivity.this))));
                                            }
                                        }
                                    } else if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                            > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        // Hongbao plus full credit already pass the price, so
                                        // balance is not looked at and credit is cut to fit.
                                        // Example: price 100, hongbao 70, credit 50 gives an
                                        // excess of 20 and a credit amount of 30.
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setCreditAmount(activity4, activity4.sub(V10PayActivity.getCreditValue(activity4), excess));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity5,
                                                activity5.add(V10PayActivity.getCreditAmount(activity5),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    }
                                } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    // Credit is off: balance fills the gap after hongbao and is
                                    // trimmed the same way if it overshoots.
                                    V10PayActivity activity1 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity1, V10PayActivity.getBalanceValue(activity1));
                                    V10PayActivity activity2 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity2,
                                            activity2.add(V10PayActivity.getBalanceAmount(activity2),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    // Example: price 100, hongbao 30, balance 90 gives a sum of
                                    // 120 and an excess of 20, so balance amount is 70.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity4, activity4.sub(V10PayActivity.getBalanceValue(activity4), excess));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity5,
                                                activity5.add(V10PayActivity.getBalanceAmount(activity5),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    }
                                }
                            }
                        } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                            // There is no hongbao, so credit is the first source and balance
                            // follows it.
                            V10PayActivity activity = V10PayActivity.this;
                            V10PayActivity.setCreditAmount(activity, V10PayActivity.getCreditValue(activity));
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getCreditAmount(activity1));
                            // When credit alone equals the price, neither branch runs and deducted
                            // stays at the full credit.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) < V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    V10PayActivity activity2 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity2, V10PayActivity.getBalanceValue(activity2));
                                    V10PayActivity activity3 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity3,
                                            activity3.add(V10PayActivity.getBalanceAmount(activity3),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                    // Example: price 100, credit 60, balance 70 gives a sum of 130
                                    // and an excess of 30, so balance amount is 40.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity5, activity5.sub(V10PayActivity.getBalanceValue(activity5), excess));
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity6,
                                                activity6.add(V10PayActivity.getBalanceAmount(activity6),
                                                V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                    }
                                }
                            } else if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                // Credit alone overshoots and is cut to the price. Example: price
                                // 40, credit 50 gives an excess of 10 and a credit amount of 40.
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setCreditAmount(activity3, activity3.sub(V10PayActivity.getCreditValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getCreditAmount(activity4));
                            }
                        } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                            // Only balance remains on, so it alone is capped at the price.
                            V10PayActivity activity = V10PayActivity.this;
                            V10PayActivity.setBalanceAmount(activity, V10PayActivity.getBalanceValue(activity));
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getBalanceAmount(activity1));
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setBalanceAmount(activity3, activity3.sub(V10PayActivity.getBalanceValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getBalanceAmount(activity4));
                            }
                        } else {
                            // No source is on after score is removed, so nothing is deducted.
                            V10PayActivity.setDeductedAmount(V10PayActivity.this, zero);
                        }
                    } else {
                        // Score is off, so this tap turns it on at its full value. The total is
                        // then rebuilt in the order hongbao, score, credit, balance.
                        V10PayActivity.setUseScore(V10PayActivity.this, true);
                        V10PayActivity activity = V10PayActivity.this;
                        V10PayActivity.setScoreAmount(activity, V10PayActivity.getScoreValue(activity));
                        V10PayActivity.getScoreSwitch(V10PayActivity.this).setButtonDrawable(net.syrivik.mima96.R.drawable.switch1);
                        if (V10PayActivity.getHongbaoAmount(V10PayActivity.this) > 0.0) {
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getHongbaoAmount(activity1));
                            // Hongbao by itself exceeds the price. Hongbao is set to its value
                            // less the excess, and score has nothing left to cover, so score is
                            // switched straight back off together with credit and balance.
                            // Example: price 50, hongbao value and amount both 60 gives an excess
                            // of 10, a hongbao amount of 50, and all three switches off.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setHongbaoAmount(activity3, activity3.sub(V10PayActivity.getHongbaoValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getHongbaoAmount(activity4));
                                // The flag, the amount and the drawable are reset together on
                                // every switch-off. The next tap reads the flag, so leaving any
                                // one of them behind would desynchronize the switch from the sums.
                                V10PayActivity.setUseScore(V10PayActivity.this, false);
                                V10PayActivity.setScoreAmount(V10PayActivity.this, zero);
                                V10PayActivity.getScoreSwitch(V10PayActivity.this)
                                        .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    V10PayActivity.setUseCredit(V10PayActivity.this, false);
                                    V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getCreditSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                                if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                            } else {
                                // Hongbao leaves room or fills the price exactly, so score is
                                // added next. On an exact fit the whole score is excess, and the
                                // trim below leaves the score amount at 0.
                                V10PayActivity activity2 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity2,
                                        activity2.add(V10PayActivity.getScoreAmount(activity2),
                                        V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                // Score overshoots. It is trimmed, and credit and balance are
                                // switched off because nothing is left for them to cover.
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity3 = V10PayActivity.this;
                                    Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    // Example: price 100, hongbao 30, score 90 gives a sum of 120
                                    // and an excess of 20, so score amount is 70.
                                    V10PayActivity.setScoreAmount(activity4, activity4.sub(V10PayActivity.getScoreValue(activity4), excess));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity5,
                                            activity5.add(V10PayActivity.getScoreAmount(activity5),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                        V10PayActivity.setUseCredit(V10PayActivity.this, false);
                                        V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                                        V10PayActivity.getCreditSwitch(V10PayActivity.this)
                                                .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                    if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                        V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                        V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                        V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                                .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    // Hongbao plus score still fall short, so credit is added at
                                    // its full value.
                                    V10PayActivity activity3 = V10PayActivity.this;
                                    V10PayActivity.setCreditAmount(activity3, V10PayActivity.getCreditValue(activity3));
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity4,
                                            activity4.add(activity4.add(V10PayActivity.getScoreAmount(activity4),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                    // Balance is tried only while the first three leave a gap.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) < V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                            V10PayActivity activity5 = V10PayActivity.this;
                                            V10PayActivity.setBalanceAmount(activity5, V10PayActivity.getBalanceValue(activity5));
                                            V10PayActivity activity6 = V10PayActivity.this;
                                            V10PayActivity.setDeductedAmount(activity6,
                                                    activity6.add(activity6.add(activity6.add(V10PayActivity.getScoreAmount(activity6),
                                                    V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                                    V10PayActivity.getCreditAmount(V10PayActivity.this)),
                                                    V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                            // Example: price 100, hongbao 20, score 30, credit 25,
                                            // balance 40 gives a sum of 115 and an excess of 15,
                                            // so balance amount is 25.
                                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                                    > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                                V10PayActivity activity7 = V10PayActivity.this;
                                                Double excess = activity7.sub(V10PayActivity.getDeductedAmount(activity7),
                                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                                V10PayActivity activity8 = V10PayActivity.this;
                                                V10PayActivity.setBalanceAmount(activity8,
                                                        activity8.sub(V10PayActivity.getBalanceValue(activity8), excess));
                                                V10PayActivity activity9 = V10PayActivity.this;
                                                double doubleValue1 = V10PayActivity.getBalanceAmount(activity9);
                                                V10PayActivity activity10 = V10PayActivity.this;
                                                V10PayActivity.setDeductedAmount(activity9,
                                                        activity9.add(doubleValue1,
                                                        activity10.add(activity10.add(V10PayActivity.getScoreAmount(activity10),
                                                        V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                                        V10PayActivity.getCreditAmount(V10PayActivity.this))));
                                            }
                                        }
                                    } else {
                                        // Credit reaches or passes the price and is cut by the
                                        // excess. On an exact fit the excess is 0 and credit keeps
                                        // its full value.
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        Double excess = activity5.sub(V10PayActivity.getDeductedAmount(activity5),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        V10PayActivity.setCreditAmount(activity6, activity6.sub(V10PayActivity.getCreditValue(activity6), excess));
                                        V10PayActivity activity7 = V10PayActivity.this;
                                        double doubleValue1 = V10PayActivity.getCreditAmount(activity7);
                                        V10PayActivity activity8 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity7,
                                                activity7.add(doubleValue1,
                                                activity8.add(V10PayActivity.getScoreAmount(activity8),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this))));
                                    }
                                } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    // Credit is off: balance follows hongbao and score directly.
                                    V10PayActivity activity3 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity3, V10PayActivity.getBalanceValue(activity3));
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity4,
                                            activity4.add(activity4.add(V10PayActivity.getScoreAmount(activity4),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                            V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        Double excess = activity5.sub(V10PayActivity.getDeductedAmount(activity5),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity6, activity6.sub(V10PayActivity.getBalanceValue(activity6), excess));
                                        V10PayActivity activity7 = V10PayActivity.this;
                                        double doubleValue1 = V10PayActivity.getBalanceAmount(activity7);
                                        V10PayActivity activity8 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity7,
                                                activity7.add(doubleValue1,
                                                activity8.add(V10PayActivity.getScoreAmount(activity8),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this))));
                                    }
                                }
                            }
                        } else {
                            // There is no hongbao, so score is the first source.
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getScoreAmount(activity1));
                            // Score alone overshoots. It is cut to the price, and credit and
                            // balance are switched off.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setScoreAmount(activity3, activity3.sub(V10PayActivity.getScoreValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getScoreAmount(activity4));
                                if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    V10PayActivity.setUseCredit(V10PayActivity.this, false);
                                    V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getCreditSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                                if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                            } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                // Credit follows score. Balance is tried only if score plus credit
                                // still leave a gap.
                                V10PayActivity activity2 = V10PayActivity.this;
                                V10PayActivity.setCreditAmount(activity2, V10PayActivity.getCreditValue(activity2));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getScoreAmount(activity3),
                                        V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) < V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity4, V10PayActivity.getBalanceValue(activity4));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity5,
                                                activity5.add(activity5.add(V10PayActivity.getScoreAmount(activity5),
                                                V10PayActivity.getCreditAmount(V10PayActivity.this)),
                                                V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                        if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                                > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                            // Example: price 100, score 40, credit 30, balance 50
                                            // gives a sum of 120 and an excess of 20, so balance
                                            // amount is 30.
                                            V10PayActivity activity6 = V10PayActivity.this;
                                            Double excess = activity6.sub(V10PayActivity.getDeductedAmount(activity6),
                                                    V10PayActivity.getTotalPrice(V10PayActivity.this));
                                            V10PayActivity activity7 = V10PayActivity.this;
                                            V10PayActivity.setBalanceAmount(activity7, activity7.sub(V10PayActivity.getBalanceValue(activity7), excess));
                                            V10PayActivity activity8 = V10PayActivity.this;
                                            double doubleValue1 = V10PayActivity.getBalanceAmount(activity8);
                                            V10PayActivity activity9 = V10PayActivity.this;
                                            V10PayActivity.setDeductedAmount(activity8,
                                                    activity8.add(doubleValue1,
                                                    activity9.add(V10PayActivity.getScoreAmount(activity9),
                                                    V10PayActivity.getCreditAmount(V10PayActivity.this))));
                                        }
                                    }
                                } else {
                                    // Score plus credit reach or pass the price, so credit absorbs
                                    // the excess.
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setCreditAmount(activity5, activity5.sub(V10PayActivity.getCreditValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getCreditAmount(activity6),
                                            V10PayActivity.getScoreAmount(V10PayActivity.this)));
                                }
                            } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                // Credit is off: balance follows score and is trimmed if the sum
                                // overshoots.
                                V10PayActivity activity2 = V10PayActivity.this;
                                V10PayActivity.setBalanceAmount(activity2, V10PayActivity.getBalanceValue(activity2));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getScoreAmount(activity3),
                                        V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity5, activity5.sub(V10PayActivity.getBalanceValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getBalanceAmount(activity6),
                                            V10PayActivity.getScoreAmount(V10PayActivity.this)));
                                }
                            }
                        }
                    }
                }
                // This runs on every tap, including taps ignored because no score is available, so
                // the shown figures follow the fields as they stand.
                V10PayActivity.refreshAmounts(V10PayActivity.this);
            }
        });
        creditSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // This uses the same scheme as the score switch, with credit toggled. The rebuild
                // order stays hongbao, score, credit, balance.
                double doubleValue = V10PayActivity.getCreditValue(V10PayActivity.this);
                Double zero = 0.0;
                if (doubleValue > 0.0) {
                    // Credit is on, so this tap turns it off. The total is rebuilt from hongbao,
                    // score and balance.
                    if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                        V10PayActivity.setUseCredit(V10PayActivity.this, false);
                        V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                        V10PayActivity.getCreditSwitch(V10PayActivity.this).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                        if (V10PayActivity.getHongbaoAmount(V10PayActivity.this) > 0.0) {
                            V10PayActivity activity = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity, V10PayActivity.getHongbaoAmount(activity));
                            // Score and balance are only added while hongbao leaves a gap.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) < V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                                    V10PayActivity activity1 = V10PayActivity.this;
                                    V10PayActivity.setScoreAmount(activity1, V10PayActivity.getScoreValue(activity1));
                                    V10PayActivity activity2 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity2,
                                            activity2.add(V10PayActivity.getScoreAmount(activity2),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    // Score overshoots after hongbao. It is trimmed, and balance
                                    // is switched off since nothing is left to pay.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        // Example: price 100, hongbao 40, score 80 gives a sum of
                                        // 120 and an excess of 20, so score amount is 60.
                                        V10PayActivity.setScoreAmount(activity4, activity4.sub(V10PayActivity.getScoreValue(activity4), excess));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity5,
                                                activity5.add(V10PayActivity.getScoreAmount(activity5),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                        if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                            V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                            V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                            V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                                    .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                    } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                        // Score still leaves a gap, so balance is added and
                                        // trimmed if needed.
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity3, V10PayActivity.getBalanceValue(activity3));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity4,
                                                activity4.add(activity4.add(V10PayActivity.getScoreAmount(activity4),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                                V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                        // Example: price 100, hongbao 30, score 40, balance 50
                                        // gives a sum of 120 and an excess of 20, so balance
                                        // amount is 30.
                                        if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                                > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                            V10PayActivity activity5 = V10PayActivity.this;
                                            Double excess = activity5.sub(V10PayActivity.getDeductedAmount(activity5),
                                                    V10PayActivity.getTotalPrice(V10PayActivity.this));
                                            V10PayActivity activity6 = V10PayActivity.this;
                                            V10PayActivity.setBalanceAmount(activity6, activity6.sub(V10PayActivity.getBalanceValue(activity6), excess));
                                            V10PayActivity activity7 = V10PayActivity.this;
                                            double doubleValue1 = V10PayActivity.getBalanceAmount(activity7);
                                            V10PayActivity activity8 = V10PayActivity.this;
                                            V10PayActivity.setDeductedAmount(activity7,
                                                    activity7.add(doubleValue1,
                                                    activity8.add(V10PayActivity.getScoreAmount(activity8),
                                                    V10PayActivity.getHongbaoAmount(V10PayActivity.this))));
                                        }
                                    }
                                } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    // Score is off: balance follows hongbao directly.
                                    V10PayActivity activity1 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity1, V10PayActivity.getBalanceValue(activity1));
                                    V10PayActivity activity2 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity2,
                                            activity2.add(V10PayActivity.getHongbaoAmount(activity2),
                                            V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity4, activity4.sub(V10PayActivity.getBalanceValue(activity4), excess));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity5,
                                                activity5.add(V10PayActivity.getBalanceAmount(activity5),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    }
                                }
                            } else {
                                // Hongbao alone reaches the price, so score and balance are
                                // switched off and zeroed. deductedAmount stays equal to the
                                // hongbao amount.
                                if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                                    V10PayActivity.setUseScore(V10PayActivity.this, false);
                                    V10PayActivity.setScoreAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getScoreSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                                if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                            }
                        } else if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                            // There is no hongbao, so score leads, then balance.
                            V10PayActivity activity = V10PayActivity.this;
                            V10PayActivity.setScoreAmount(activity, V10PayActivity.getScoreValue(activity));
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getScoreAmount(activity1));
                            // Score alone overshoots. It is cut to the price and balance is
                            // switched off.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setScoreAmount(activity3, activity3.sub(V10PayActivity.getScoreValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getScoreAmount(activity4));
                                if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                            } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                // Example: price 100, score 60, balance 70 gives an excess of 30,
                                // so balance amount is 40.
                                V10PayActivity activity2 = V10PayActivity.this;
                                V10PayActivity.setBalanceAmount(activity2, V10PayActivity.getBalanceValue(activity2));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getScoreAmount(activity3),
                                        V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity5, activity5.sub(V10PayActivity.getBalanceValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getBalanceAmount(activity6),
                                            V10PayActivity.getScoreAmount(V10PayActivity.this)));
                                }
                            }
                        } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                            // Only balance remains on, so it is capped at the price.
                            V10PayActivity activity = V10PayActivity.this;
                            V10PayActivity.setBalanceAmount(activity, V10PayActivity.getBalanceValue(activity));
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getBalanceAmount(activity1));
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setBalanceAmount(activity3, activity3.sub(V10PayActivity.getBalanceValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getBalanceAmount(activity4));
                            }
                        } else {
                            // Nothing else is on, so no deduction remains.
                            V10PayActivity.setDeductedAmount(V10PayActivity.this, zero);
                        }
                    } else {
                        // Credit is off, so this tap turns it on at its full value and then
                        // rebuilds the total as hongbao, score, credit, balance.
                        V10PayActivity.setUseCredit(V10PayActivity.this, true);
                        V10PayActivity activity = V10PayActivity.this;
                        V10PayActivity.setCreditAmount(activity, V10PayActivity.getCreditValue(activity));
                        V10PayActivity.getCreditSwitch(V10PayActivity.this).setButtonDrawable(net.syrivik.mima96.R.drawable.switch1);
                        if (V10PayActivity.getHongbaoAmount(V10PayActivity.this) > 0.0) {
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getHongbaoAmount(activity1));
                            // Score, credit and balance are layered on only while hongbao leaves a
                            // gap. Otherwise the branch further down switches score and balance
                            // off.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) < V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                                    V10PayActivity activity2 = V10PayActivity.this;
                                    V10PayActivity.setScoreAmount(activity2, V10PayActivity.getScoreValue(activity2));
                                    V10PayActivity activity3 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity3,
                                            activity3.add(V10PayActivity.getScoreAmount(activity3),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    // Hongbao plus score already pass the price, so score is
                                    // trimmed and balance is switched off.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setScoreAmount(activity5, activity5.sub(V10PayActivity.getScoreValue(activity5), excess));
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity6,
                                                activity6.add(V10PayActivity.getScoreAmount(activity6),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                        if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                            V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                            V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                            V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                                    .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                    } else {
                                        // Hongbao plus score leave a gap or fit exactly, so credit
                                        // joins the sum.
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity4,
                                                activity4.add(activity4.add(V10PayActivity.getScoreAmount(activity4),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                                V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                        // Credit overshoots and absorbs the excess, and balance is
                                        // switched off. Example: price 100, hongbao 30, score 40,
                                        // credit 50 gives a sum of 120 and an excess of 20, so
                                        // credit amount is 30.
                                        if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                                > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                            V10PayActivity activity5 = V10PayActivity.this;
                                            Double excess = activity5.sub(V10PayActivity.getDeductedAmount(activity5),
                                                    V10PayActivity.getTotalPrice(V10PayActivity.this));
                                            V10PayActivity activity6 = V10PayActivity.this;
                                            V10PayActivity.setCreditAmount(activity6, activity6.sub(V10PayActivity.getCreditValue(activity6), excess));
                                            V10PayActivity activity7 = V10PayActivity.this;
                                            double doubleValue1 = V10PayActivity.getCreditAmount(activity7);
                                            V10PayActivity activity8 = V10PayActivity.this;
                                            V10PayActivity.setDeductedAmount(activity7,
                                                    activity7.add(doubleValue1,
                                                    activity8.add(V10PayActivity.getScoreAmount(activity8),
                                                    V10PayActivity.getHongbaoAmount(V10PayActivity.this))));
                                            if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                                V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                                V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                                V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                                        .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                            }
                                        } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                            // A gap is still left after credit, so balance is
                                            // added at its full value.
                                            V10PayActivity activity5 = V10PayActivity.this;
                                            V10PayActivity.setBalanceAmount(activity5, V10PayActivity.getBalanceValue(activity5));
                                            V10PayActivity activity6 = V10PayActivity.this;
                                            V10PayActivity.setDeductedAmount(activity6,
                                                    activity6.add(activity6.add(activity6.add(V10PayActivity.getScoreAmount(activity6),
                                                    V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                                    V10PayActivity.getCreditAmount(V10PayActivity.this)),
                                                    V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                            // Example: price 100, hongbao 10, score 20, credit 30,
                                            // balance 60 gives a sum of 120 and an excess of 20,
                                            // so balance amount is 40.
                                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                                    > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                                V10PayActivity activity7 = V10PayActivity.this;
                                                Double excess = activity7.sub(V10PayActivity.getDeductedAmount(activity7),
                                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                                V10PayActivity activity8 = V10PayActivity.this;
                                                V10PayActivity.setBalanceAmount(activity8,
                                                        activity8.sub(V10PayActivity.getBalanceValue(activity8), excess));
                                                V10PayActivity activity9 = V10PayActivity.this;
                                                double doubleValue1 = V10PayActivity.getBalanceAmount(activity9);
                                                V10PayActivity activity10 = V10PayActivity.this;
                                                V10PayActivity.setDeductedAmount(activity9,
                                                        activity9.add(doubleValue1,
                                                        activity10.add(activity10.add(V10PayActivity.getScoreAmount(activity10),
                                                        V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                                        V10PayActivity.getCreditAmount(V10PayActivity.this))));
                                            }
                                        }
                                    }
                                } else {
                                    // Score is off: credit follows hongbao directly.
                                    V10PayActivity activity2 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity2,
                                            activity2.add(V10PayActivity.getHongbaoAmount(activity2),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                    // Example: price 100, hongbao 40, credit 80 gives an excess of
                                    // 20, so credit amount is 60. Balance is then switched off.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setCreditAmount(activity4, activity4.sub(V10PayActivity.getCreditValue(activity4), excess));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity5,
                                                activity5.add(V10PayActivity.getCreditAmount(activity5),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                        if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                            V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                            V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                            V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                                    .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                    } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                        // Hongbao plus credit leave a gap or fit exactly, so
                                        // balance is added and trimmed when the three overshoot.
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity3, V10PayActivity.getBalanceValue(activity3));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity4,
                                                activity4.add(activity4.add(V10PayActivity.getHongbaoAmount(activity4),
                                                V10PayActivity.getCreditAmount(V10PayActivity.this)),
                                                V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                        if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                                > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                            V10PayActivity activity5 = V10PayActivity.this;
                                            Double excess = activity5.sub(V10PayActivity.getDeductedAmount(activity5),
                                                    V10PayActivity.getTotalPrice(V10PayActivity.this));
                                            V10PayActivity activity6 = V10PayActivity.this;
                                            V10PayActivity.setBalanceAmount(activity6, activity6.sub(V10PayActivity.getBalanceValue(activity6), excess));
                                            V10PayActivity activity7 = V10PayActivity.this;
                                            double doubleValue1 = V10PayActivity.getBalanceAmount(activity7);
                                            V10PayActivity activity8 = V10PayActivity.this;
                                            V10PayActivity.setDeductedAmount(activity7,
                                                    activity7.add(doubleValue1,
                                                    activity8.add(V10PayActivity.getHongbaoAmount(activity8),
                                                    V10PayActivity.getCreditAmount(V10PayActivity.this))));
                                        }
                                    }
                                }
                            } else {
                                // Hongbao alone reaches the price, so score and balance are
                                // switched off.
                                if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                                    V10PayActivity.setUseScore(V10PayActivity.this, false);
                                    V10PayActivity.setScoreAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getScoreSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                                if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                            }
                        } else if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                            // There is no hongbao, so score comes first, then credit, then
                            // balance.
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setScoreAmount(activity1, V10PayActivity.getScoreValue(activity1));
                            V10PayActivity activity2 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity2, V10PayActivity.getScoreAmount(activity2));
                            // Score alone overshoots. It is cut to the price and balance is
                            // switched off.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity3 = V10PayActivity.this;
                                Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setScoreAmount(activity4, activity4.sub(V10PayActivity.getScoreValue(activity4), excess));
                                V10PayActivity activity5 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity5, V10PayActivity.getScoreAmount(activity5));
                                if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                            } else {
                                // Score leaves a gap or fits exactly, so credit is added on top.
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getScoreAmount(activity3),
                                        V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                // Example: price 100, score 70, credit 50 gives an excess of 20,
                                // so credit amount is 30. Balance is switched off.
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setCreditAmount(activity5, activity5.sub(V10PayActivity.getCreditValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getCreditAmount(activity6),
                                            V10PayActivity.getScoreAmount(V10PayActivity.this)));
                                    if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                        V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                        V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                        V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                                .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    // Score plus credit leave a gap or fit exactly, so balance is
                                    // added and trimmed if it overshoots.
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity4, V10PayActivity.getBalanceValue(activity4));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity5,
                                            activity5.add(activity5.add(V10PayActivity.getScoreAmount(activity5),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)),
                                            V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        Double excess = activity6.sub(V10PayActivity.getDeductedAmount(activity6),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity7 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity7, activity7.sub(V10PayActivity.getBalanceValue(activity7), excess));
                                        V10PayActivity activity8 = V10PayActivity.this;
                                        double doubleValue1 = V10PayActivity.getBalanceAmount(activity8);
                                        V10PayActivity activity9 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity8,
                                                activity8.add(doubleValue1,
                                                activity9.add(V10PayActivity.getScoreAmount(activity9),
                                                V10PayActivity.getCreditAmount(V10PayActivity.this))));
                                    }
                                }
                            }
                        } else {
                            // Only credit and possibly balance remain. Credit goes first.
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getCreditAmount(activity1));
                            // Credit alone overshoots. It is cut to the price and balance is
                            // switched off.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setCreditAmount(activity3, activity3.sub(V10PayActivity.getCreditValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getCreditAmount(activity4));
                                if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                            } else if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                                // Credit leaves a gap or fits exactly, so balance follows and
                                // absorbs any excess.
                                V10PayActivity activity2 = V10PayActivity.this;
                                V10PayActivity.setBalanceAmount(activity2, V10PayActivity.getBalanceValue(activity2));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getCreditAmount(activity3),
                                        V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity5, activity5.sub(V10PayActivity.getBalanceValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getBalanceAmount(activity6),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                }
                            }
                        }
                    }
                }
                // This runs on every tap, including taps ignored because no credit is available.
                V10PayActivity.refreshAmounts(V10PayActivity.this);
            }
        });
        balanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // This uses the same scheme with balance toggled. Unlike the score and credit
                // switches, turning balance on is refused when nothing is left to pay.
                double doubleValue = V10PayActivity.getBalanceValue(V10PayActivity.this);
                Double zero = 0.0;
                if (doubleValue > 0.0) {
                    // Balance is on, so this tap turns it off. The total is rebuilt from hongbao,
                    // score and credit.
                    if (V10PayActivity.isUseBalance(V10PayActivity.this)) {
                        V10PayActivity.setUseBalance(V10PayActivity.this, false);
                        V10PayActivity.getBalanceSwitch(V10PayActivity.this).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                        V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                        if (V10PayActivity.getHongbaoAmount(V10PayActivity.this) > 0.0) {
                            V10PayActivity activity = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity, V10PayActivity.getHongbaoAmount(activity));
                            // Score and credit are only added while hongbao leaves a gap.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) < V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                                    V10PayActivity activity1 = V10PayActivity.this;
                                    V10PayActivity.setScoreAmount(activity1, V10PayActivity.getScoreValue(activity1));
                                    V10PayActivity activity2 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity2,
                                            activity2.add(V10PayActivity.getScoreAmount(activity2),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    // Score overshoots after hongbao. It is trimmed and credit is
                                    // switched off.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setScoreAmount(activity4, activity4.sub(V10PayActivity.getScoreValue(activity4), excess));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity5,
                                                activity5.add(V10PayActivity.getScoreAmount(activity5),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                        if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                            V10PayActivity.setUseCredit(V10PayActivity.this, false);
                                            V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                                            V10PayActivity.getCreditSwitch(V10PayActivity.this)
                                                    .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                    } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                        // Score still leaves a gap, so credit is added and trimmed
                                        // if it overshoots.
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        V10PayActivity.setCreditAmount(activity3, V10PayActivity.getCreditValue(activity3));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity4,
                                                activity4.add(activity4.add(V10PayActivity.getScoreAmount(activity4),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                                V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                        // Example: price 100, hongbao 20, score 30, credit 70
                                        // gives a sum of 120 and an excess of 20, so credit amount
                                        // is 50.
                                        if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                                > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                            V10PayActivity activity5 = V10PayActivity.this;
                                            Double excess = activity5.sub(V10PayActivity.getDeductedAmount(activity5),
                                                    V10PayActivity.getTotalPrice(V10PayActivity.this));
                                            V10PayActivity activity6 = V10PayActivity.this;
                                            V10PayActivity.setCreditAmount(activity6, activity6.sub(V10PayActivity.getCreditValue(activity6), excess));
                                            V10PayActivity activity7 = V10PayActivity.this;
                                            double doubleValue1 = V10PayActivity.getCreditAmount(activity7);
                                            V10PayActivity activity8 = V10PayActivity.this;
                                            V10PayActivity.setDeductedAmount(activity7,
                                                    activity7.add(doubleValue1,
                                                    activity8.add(V10PayActivity.getScoreAmount(activity8),
                                                    V10PayActivity.getHongbaoAmount(V10PayActivity.this))));
                                        }
                                    }
                                } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    // Score is off: credit follows hongbao directly.
                                    V10PayActivity activity1 = V10PayActivity.this;
                                    V10PayActivity.setCreditAmount(activity1, V10PayActivity.getCreditValue(activity1));
                                    V10PayActivity activity2 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity2,
                                            activity2.add(V10PayActivity.getHongbaoAmount(activity2),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity3 = V10PayActivity.this;
                                        Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity4 = V10PayActivity.this;
                                        V10PayActivity.setCreditAmount(activity4, activity4.sub(V10PayActivity.getCreditValue(activity4), excess));
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity5,
                                                activity5.add(V10PayActivity.getCreditAmount(activity5),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    }
                                }
                            } else {
                                // Hongbao alone reaches the price, so score and credit are
                                // switched off.
                                if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                                    V10PayActivity.setUseScore(V10PayActivity.this, false);
                                    V10PayActivity.setScoreAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getScoreSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                                if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    V10PayActivity.setUseCredit(V10PayActivity.this, false);
                                    V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getCreditSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                            }
                        } else if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                            // There is no hongbao, so score leads and credit follows.
                            V10PayActivity activity = V10PayActivity.this;
                            V10PayActivity.setScoreAmount(activity, V10PayActivity.getScoreValue(activity));
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getScoreAmount(activity1));
                            // Score alone overshoots. It is cut to the price and credit is
                            // switched off.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setScoreAmount(activity3, activity3.sub(V10PayActivity.getScoreValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getScoreAmount(activity4));
                                if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    V10PayActivity.setUseCredit(V10PayActivity.this, false);
                                    V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getCreditSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                            } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                // Example: price 100, score 40, credit 90 gives an excess of 30,
                                // so credit amount is 60.
                                V10PayActivity activity2 = V10PayActivity.this;
                                V10PayActivity.setCreditAmount(activity2, V10PayActivity.getCreditValue(activity2));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getScoreAmount(activity3),
                                        V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setCreditAmount(activity5, activity5.sub(V10PayActivity.getCreditValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getCreditAmount(activity6),
                                            V10PayActivity.getScoreAmount(V10PayActivity.this)));
                                }
                            }
                        } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                            // Only credit remains on, so it is capped at the price.
                            V10PayActivity activity = V10PayActivity.this;
                            V10PayActivity.setCreditAmount(activity, V10PayActivity.getCreditValue(activity));
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getCreditAmount(activity1));
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setCreditAmount(activity3, activity3.sub(V10PayActivity.getCreditValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getCreditAmount(activity4));
                            }
                        } else {
                            // Nothing else is on, so no deduction remains.
                            V10PayActivity.setDeductedAmount(V10PayActivity.this, zero);
                        }
                    } else if (V10PayActivity.getDeductedAmount(V10PayActivity.this) < V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                        // Balance can be switched on only while the last computed deductedAmount
                        // is below the price. Otherwise the toast at the end of this listener is
                        // shown and the flag stays off.
                        V10PayActivity.setUseBalance(V10PayActivity.this, true);
                        V10PayActivity activity = V10PayActivity.this;
                        V10PayActivity.setBalanceAmount(activity, V10PayActivity.getBalanceValue(activity));
                        V10PayActivity.getBalanceSwitch(V10PayActivity.this).setButtonDrawable(net.syrivik.mima96.R.drawable.switch1);
                        if (V10PayActivity.getHongbaoAmount(V10PayActivity.this) > 0.0) {
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getHongbaoAmount(activity1));
                            // Hongbao alone exceeds the price, so every other source is switched
                            // off, including the balance just turned on. deductedAmount stays at
                            // the hongbao amount.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                                    V10PayActivity.setUseScore(V10PayActivity.this, false);
                                    V10PayActivity.setScoreAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getScoreSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                                if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    V10PayActivity.setUseCredit(V10PayActivity.this, false);
                                    V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getCreditSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                                // The switch reverts to off in the same tap that turned it on.
                                V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                        .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                            } else if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                                // Score comes after hongbao, then credit, then balance, the same
                                // order the other switches use.
                                V10PayActivity activity2 = V10PayActivity.this;
                                V10PayActivity.setScoreAmount(activity2, V10PayActivity.getScoreValue(activity2));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getScoreAmount(activity3),
                                        V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                // Hongbao plus score pass the price. Score is trimmed, and credit
                                // and the new balance are switched off.
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setScoreAmount(activity5, activity5.sub(V10PayActivity.getScoreValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getScoreAmount(activity6),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                        V10PayActivity.setUseCredit(V10PayActivity.this, false);
                                        V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                                        V10PayActivity.getCreditSwitch(V10PayActivity.this)
                                                .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                    // Balance is switched back off because score already covers
                                    // the rest of the price.
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    // Score leaves a gap or fits exactly, so credit joins at its
                                    // full value.
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    V10PayActivity.setCreditAmount(activity4, V10PayActivity.getCreditValue(activity4));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity5,
                                            activity5.add(activity5.add(V10PayActivity.getScoreAmount(activity5),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                    // Credit overshoots. It absorbs the excess, and balance
                                    // reverts to off.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        Double excess = activity6.sub(V10PayActivity.getDeductedAmount(activity6),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity7 = V10PayActivity.this;
                                        // Example: price 100, hongbao 30, score 20, credit 70
                                        // gives a sum of 120 and an excess of 20, so credit amount
                                        // is 50.
                                        V10PayActivity.setCreditAmount(activity7, activity7.sub(V10PayActivity.getCreditValue(activity7), excess));
                                        V10PayActivity activity8 = V10PayActivity.this;
                                        double doubleValue1 = V10PayActivity.getCreditAmount(activity8);
                                        V10PayActivity activity9 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity8,
                                                activity8.add(doubleValue1,
                                                activity9.add(V10PayActivity.getScoreAmount(activity9),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this))));
                                        V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                        V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                        V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                                .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    } else {
                                        // Credit leaves a gap or fits exactly, so all four sources
                                        // are summed and balance absorbs any excess.
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity6,
                                                activity6.add(activity6.add(activity6.add(V10PayActivity.getScoreAmount(activity6),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                                V10PayActivity.getCreditAmount(V10PayActivity.this)),
                                                V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                        // Example: price 100, hongbao 10, score 20, credit 30,
                                        // balance 55 gives a sum of 115 and an excess of 15, so
                                        // balance amount is 40.
                                        if (V10PayActivity.getDeductedAmount(V10PayActivity.this)
                                                > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                            V10PayActivity activity7 = V10PayActivity.this;
                                            Double excess = activity7.sub(V10PayActivity.getDeductedAmount(activity7),
                                                    V10PayActivity.getTotalPrice(V10PayActivity.this));
                                            V10PayActivity activity8 = V10PayActivity.this;
                                            V10PayActivity.setBalanceAmount(activity8, activity8.sub(V10PayActivity.getBalanceValue(activity8), excess));
                                            V10PayActivity activity9 = V10PayActivity.this;
                                            double doubleValue1 = V10PayActivity.getBalanceAmount(activity9);
                                            V10PayActivity activity10 = V10PayActivity.this;
                                            V10PayActivity.setDeductedAmount(activity9,
                                                    activity9.add(doubleValue1,
                                                    activity10.add(activity10.add(V10PayActivity.getScoreAmount(activity10),
                                                    V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                                    V10PayActivity.getCreditAmount(V10PayActivity.this))));
                                        }
                                    }
                                } else {
                                    // Credit is off: balance follows hongbao and score.
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity4,
                                            activity4.add(activity4.add(V10PayActivity.getScoreAmount(activity4),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)),
                                            V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                    // Example: price 100, hongbao 30, score 40, balance 50 gives
                                    // an excess of 20, so balance amount is 30.
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        Double excess = activity5.sub(V10PayActivity.getDeductedAmount(activity5),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity6, activity6.sub(V10PayActivity.getBalanceValue(activity6), excess));
                                        V10PayActivity activity7 = V10PayActivity.this;
                                        double doubleValue1 = V10PayActivity.getBalanceAmount(activity7);
                                        V10PayActivity activity8 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity7,
                                                activity7.add(doubleValue1,
                                                activity8.add(V10PayActivity.getScoreAmount(activity8),
                                                V10PayActivity.getHongbaoAmount(V10PayActivity.this))));
                                    }
                                }
                            } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                // Score is off: credit follows hongbao, then balance.
                                V10PayActivity activity2 = V10PayActivity.this;
                                V10PayActivity.setCreditAmount(activity2, V10PayActivity.getCreditValue(activity2));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getHongbaoAmount(activity3),
                                        V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                // Hongbao plus credit pass the price. Credit absorbs the excess
                                // and balance reverts to off.
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setCreditAmount(activity5, activity5.sub(V10PayActivity.getCreditValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getCreditAmount(activity6),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                } else {
                                    // Hongbao plus credit leave a gap or fit exactly, so balance
                                    // is added and trimmed when the sum overshoots.
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity4,
                                            activity4.add(activity4.add(V10PayActivity.getHongbaoAmount(activity4),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)),
                                            V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity5 = V10PayActivity.this;
                                        Double excess = activity5.sub(V10PayActivity.getDeductedAmount(activity5),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity6, activity6.sub(V10PayActivity.getBalanceValue(activity6), excess));
                                        V10PayActivity activity7 = V10PayActivity.this;
                                        double doubleValue1 = V10PayActivity.getBalanceAmount(activity7);
                                        V10PayActivity activity8 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity7,
                                                activity7.add(doubleValue1,
                                                activity8.add(V10PayActivity.getHongbaoAmount(activity8),
                                                V10PayActivity.getCreditAmount(V10PayActivity.this))));
                                    }
                                }
                            } else {
                                // Only hongbao and balance are on. Balance absorbs any excess.
                                V10PayActivity activity2 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity2,
                                        activity2.add(V10PayActivity.getHongbaoAmount(activity2),
                                        V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                // Example: price 100, hongbao 30, balance 90 gives an excess of
                                // 20, so balance amount is 70.
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity3 = V10PayActivity.this;
                                    Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity4, activity4.sub(V10PayActivity.getBalanceValue(activity4), excess));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity5,
                                            activity5.add(V10PayActivity.getBalanceAmount(activity5),
                                            V10PayActivity.getHongbaoAmount(V10PayActivity.this)));
                                }
                            }
                        } else if (V10PayActivity.isUseScore(V10PayActivity.this)) {
                            // There is no hongbao, so score leads, then credit, then balance.
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setScoreAmount(activity1, V10PayActivity.getScoreValue(activity1));
                            V10PayActivity activity2 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity2, V10PayActivity.getScoreAmount(activity2));
                            // Score alone overshoots. It is cut to the price, and credit and the
                            // new balance are switched off.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity3 = V10PayActivity.this;
                                Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setScoreAmount(activity4, activity4.sub(V10PayActivity.getScoreValue(activity4), excess));
                                V10PayActivity activity5 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity5, V10PayActivity.getScoreAmount(activity5));
                                if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                    V10PayActivity.setUseCredit(V10PayActivity.this, false);
                                    V10PayActivity.setCreditAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getCreditSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                }
                                // Balance reverts to off in the same tap that enabled it.
                                V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                        .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                            } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                                // Score leaves a gap or fits exactly, so credit is added.
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setCreditAmount(activity3, V10PayActivity.getCreditValue(activity3));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4,
                                        activity4.add(V10PayActivity.getScoreAmount(activity4),
                                        V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                // Credit overshoots. It absorbs the excess and balance reverts to
                                // off.
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    Double excess = activity5.sub(V10PayActivity.getDeductedAmount(activity5),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setCreditAmount(activity6, activity6.sub(V10PayActivity.getCreditValue(activity6), excess));
                                    V10PayActivity activity7 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity7,
                                            activity7.add(V10PayActivity.getCreditAmount(activity7),
                                            V10PayActivity.getScoreAmount(V10PayActivity.this)));
                                    V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                    V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                    V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                            .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                } else {
                                    // Score plus credit leave a gap or fit exactly, so balance is
                                    // added and trimmed if it overshoots.
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity5,
                                            activity5.add(activity5.add(V10PayActivity.getScoreAmount(activity5),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)),
                                            V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                    if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                        V10PayActivity activity6 = V10PayActivity.this;
                                        Double excess = activity6.sub(V10PayActivity.getDeductedAmount(activity6),
                                                V10PayActivity.getTotalPrice(V10PayActivity.this));
                                        V10PayActivity activity7 = V10PayActivity.this;
                                        V10PayActivity.setBalanceAmount(activity7, activity7.sub(V10PayActivity.getBalanceValue(activity7), excess));
                                        V10PayActivity activity8 = V10PayActivity.this;
                                        double doubleValue1 = V10PayActivity.getBalanceAmount(activity8);
                                        V10PayActivity activity9 = V10PayActivity.this;
                                        V10PayActivity.setDeductedAmount(activity8,
                                                activity8.add(doubleValue1,
                                                activity9.add(V10PayActivity.getScoreAmount(activity9),
                                                V10PayActivity.getCreditAmount(V10PayActivity.this))));
                                    }
                                }
                            } else {
                                // Credit is off: balance follows score directly.
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getScoreAmount(activity3),
                                        V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity5, activity5.sub(V10PayActivity.getBalanceValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getBalanceAmount(activity6),
                                            V10PayActivity.getScoreAmount(V10PayActivity.this)));
                                }
                            }
                        } else if (V10PayActivity.isUseCredit(V10PayActivity.this)) {
                            // Only credit precedes balance.
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setCreditAmount(activity1, V10PayActivity.getCreditValue(activity1));
                            V10PayActivity activity2 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity2, V10PayActivity.getCreditAmount(activity2));
                            // Credit alone overshoots. It is cut to the price and balance reverts
                            // to off.
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity3 = V10PayActivity.this;
                                Double excess = activity3.sub(V10PayActivity.getDeductedAmount(activity3),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setCreditAmount(activity4, activity4.sub(V10PayActivity.getCreditValue(activity4), excess));
                                V10PayActivity activity5 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity5, V10PayActivity.getCreditAmount(activity5));
                                V10PayActivity.setUseBalance(V10PayActivity.this, false);
                                V10PayActivity.setBalanceAmount(V10PayActivity.this, zero);
                                V10PayActivity.getBalanceSwitch(V10PayActivity.this)
                                        .setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                            } else {
                                // Credit leaves a gap or fits exactly, so balance absorbs any
                                // excess. Example: price 100, credit 60, balance 70 gives an
                                // excess of 30, so balance amount is 40.
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity3,
                                        activity3.add(V10PayActivity.getCreditAmount(activity3),
                                        V10PayActivity.getBalanceAmount(V10PayActivity.this)));
                                if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                    V10PayActivity activity4 = V10PayActivity.this;
                                    Double excess = activity4.sub(V10PayActivity.getDeductedAmount(activity4),
                                            V10PayActivity.getTotalPrice(V10PayActivity.this));
                                    V10PayActivity activity5 = V10PayActivity.this;
                                    V10PayActivity.setBalanceAmount(activity5, activity5.sub(V10PayActivity.getBalanceValue(activity5), excess));
                                    V10PayActivity activity6 = V10PayActivity.this;
                                    V10PayActivity.setDeductedAmount(activity6,
                                            activity6.add(V10PayActivity.getBalanceAmount(activity6),
                                            V10PayActivity.getCreditAmount(V10PayActivity.this)));
                                }
                            }
                        } else {
                            // Balance is the only source, so it is capped at the price. Example:
                            // price 50, balance 80 gives a balance amount of 50.
                            V10PayActivity activity1 = V10PayActivity.this;
                            V10PayActivity.setDeductedAmount(activity1, V10PayActivity.getBalanceAmount(activity1));
                            if (V10PayActivity.getDeductedAmount(V10PayActivity.this) > V10PayActivity.getTotalPrice(V10PayActivity.this)) {
                                V10PayActivity activity2 = V10PayActivity.this;
                                Double excess = activity2.sub(V10PayActivity.getDeductedAmount(activity2),
                                        V10PayActivity.getTotalPrice(V10PayActivity.this));
                                V10PayActivity activity3 = V10PayActivity.this;
                                V10PayActivity.setBalanceAmount(activity3, activity3.sub(V10PayActivity.getBalanceValue(activity3), excess));
                                V10PayActivity activity4 = V10PayActivity.this;
                                V10PayActivity.setDeductedAmount(activity4, V10PayActivity.getBalanceAmount(activity4));
                            }
                        }
                    } else {
                        // Reached when deductions already cover the price. Balance stays off and
                        // only this toast is shown.
                        ToastUtil.make(V10PayActivity.getContext(V10PayActivity.this),
                                "\u5f53\u524d\u652f\u4ed8\u91d1\u989d\u5df2\u62b5\u6263\u5b8c\uff0c\u4e0d\u9700\u8981\u4f7f\u7528\u4f59\u989d\u62b5\u6263");
                    }
                }
                // This runs on every tap, including refused and ignored ones.
                V10PayActivity.refreshAmounts(V10PayActivity.this);
            }
        });
        hongbaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hongbao list needs the network. Without it, the no_network toast is shown
                // and nothing opens.
                if (NetworkUtils.isConnected(V10PayActivity.getContext(V10PayActivity.this))) {
                    Intent intent = new Intent(V10PayActivity.getContext(V10PayActivity.this), V9PayHongbaoListActivity.class);
                    // This sends the full total price, not the amount left after deductions.
                    intent.putExtra("amount", V10PayActivity.getTotalPrice(V10PayActivity.this));
                    intent.putExtra("scope", V10PayActivity.this.product.getOrderType());
                    intent.putExtra("id", V10PayActivity.getProductId(V10PayActivity.this));
                    intent.putExtra("orderId", V10PayActivity.this.product.getOrderId());
                    // The selection comes back to this activity with request code 1.
                    V10PayActivity.this.startActivityForResult(intent, 1);
                    return;
                }
                ToastUtil.make(V10PayActivity.getContext(V10PayActivity.this),
                        V10PayActivity.this.getString(net.syrivik.mima96.R.string.no_network));
            }
        });
        // Each channel listener stores its PayChannel value as the pay type and repaints the
        // channel icons so the chosen one shows icon_select_on. Adding a channel means resetting
        // its icon in the other listeners as well.
        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the PayChannel value is stored. The icons are display only, and payButton
                // reads the pay type when startPayment runs.
                V10PayActivity.setPayType(V10PayActivity.this, PayChannel.ALIPAY.getValue());
                V10PayActivity.getAliPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select_on));
                V10PayActivity.getWxPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getBankIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getEcPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getPayuniIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getStripeIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
            }
        });
        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V10PayActivity.setPayType(V10PayActivity.this, PayChannel.WXPAY.getValue());
                V10PayActivity.getAliPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getWxPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select_on));
                V10PayActivity.getBankIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getEcPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getPayuniIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getStripeIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
            }
        });
        ecPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V10PayActivity.setPayType(V10PayActivity.this, PayChannel.ECPAY.getValue());
                V10PayActivity.getAliPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getWxPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getBankIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getEcPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select_on));
                V10PayActivity.getPayuniIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getStripeIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
            }
        });
        payuniLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V10PayActivity.setPayType(V10PayActivity.this, PayChannel.PAYUNI.getValue());
                V10PayActivity.getAliPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getWxPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getBankIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getEcPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getPayuniIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select_on));
                V10PayActivity.getStripeIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
            }
        });
        stripeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V10PayActivity.setPayType(V10PayActivity.this, PayChannel.STRIPE.getValue());
                V10PayActivity.getAliPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getWxPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getBankIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getEcPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getPayuniIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getStripeIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select_on));
            }
        });
        bankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This selects the bank channel and marks the bank icon as the chosen one.
                V10PayActivity.setPayType(V10PayActivity.this, PayChannel.BANK.getValue());
                V10PayActivity.getAliPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getWxPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
                V10PayActivity.getBankIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select_on));
                V10PayActivity.getEcPayIcon(V10PayActivity.this)
                        .setImageDrawable(V10PayActivity.this.getResources()
                        .getDrawable(net.syrivik.mima96.R.mipmap.icon_select));
            }
        });
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement state lives in the activity's agreed flag, not in the CheckBox's
                // checked state. The background drawable is swapped by hand to show it.
                if (V10PayActivity.isAgreed(V10PayActivity.this)) {
                    V10PayActivity.setAgreed(V10PayActivity.this, false);
                    V10PayActivity.getAgreeView(V10PayActivity.this)
                            .setBackgroundResource(net.syrivik.mima96.R.drawable.enroll_white);
                    return;
                }
                V10PayActivity.setAgreed(V10PayActivity.this, true);
                V10PayActivity.getAgreeView(V10PayActivity.this)
                        .setBackgroundResource(net.syrivik.mima96.R.drawable.enroll_white_select);
            }
        });
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement page opens without a network check. The title comes from the
                // pay_xieyi string.
                Intent intent = new Intent(V10PayActivity.getContext(V10PayActivity.this), V9WebViewCommonActivity.class);
                intent.putExtra("url", "https://wx.paydemo.example/bulletin/detail/240");
                intent.putExtra("title", V10PayActivity.this.getString(net.syrivik.mima96.R.string.pay_xieyi));
                V10PayActivity.this.startActivity(intent);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: network, agreement, not already paying. Only the first
                // failing one reports to the user.
                if (NetworkUtils.isConnected(V10PayActivity.getContext(V10PayActivity.this))) {
                    if (V10PayActivity.isAgreed(V10PayActivity.this)) {
                        // The paying flag blocks a second submission while one is in progress. A
                        // tap in that state is dropped without a message.
                        if (!V10PayActivity.isPaying(V10PayActivity.this)) {
                            // The analytics event is recorded only for MMK_RECHARGE orders. Its
                            // name and keys are sent exactly as written, so changing them changes
                            // the recorded event.
                            boolean equals = V10PayActivity.this.product.getOrderType().equals(OrderType.MMK_RECHARGE.getValue());
                            boolean zeroAmount = true;
                            if (equals) {
                                Map map = new HashMap<>();
                                map.put("appVersion", "Android2131951883");
                                map.put("appPlat", "Android");
                                map.put("option", "recharge");
                                map.put("count", "1");
                                // The sum is the payment amount after deductions, turned into a
                                // string by concatenation. For example, 12.5 becomes "12.5".
                                map.put("sum", "" + V10PayActivity.getPaymentAmount(V10PayActivity.this));
                                Countly.sharedInstance().events().recordEvent("RECAHRGE_CONFIRM_PAY", map, 1);
                            }
                            // The flag is set before either pay path runs. In this listener it is
                            // cleared again only on the negative-amount path below.
                            V10PayActivity.setPaying(V10PayActivity.this, true);
                            // This logs "true" only when the payment amount is exactly 0.
                            Log.i("paymentAmount",
                                    new StringBuilder()
                                    .append(V10PayActivity.getPaymentAmount(V10PayActivity.this).doubleValue() != 0.0 ? false : zeroAmount)
                                    .append("").toString());
                            // The amount is compared exactly with 0.0. A fully deducted order goes
                            // to payWithoutCharge instead of a pay channel.
                            if (V10PayActivity.getPaymentAmount(V10PayActivity.this).doubleValue() == 0.0) {
                                V10PayActivity.payWithoutCharge(V10PayActivity.this);
                                return;
                            }
                            // Any positive remainder goes through startPayment with the selected
                            // pay type.
                            if (V10PayActivity.getPaymentAmount(V10PayActivity.this) > 0.0) {
                                V10PayActivity.startPayment(V10PayActivity.this);
                                return;
                            }
                            // A negative amount cannot be paid. The flag is released so a later
                            // tap can try again, and a toast is shown.
                            V10PayActivity.setPaying(V10PayActivity.this, false);
                            ToastUtil.make(V10PayActivity.getContext(V10PayActivity.this),
                                    "\u8bf7\u786e\u8ba4\u652f\u4ed8\u91d1\u989d\u4e0d\u80fd\u5c0f\u4e8e0\u5143");
                        }
                        // Reached when a payment is already in progress.
                        return;
                    }
                    // Payment is refused until the agreement flag is set by agreeCheckBox.
                    ToastUtil.make(V10PayActivity.getContext(V10PayActivity.this),
                            V10PayActivity.this.getString(net.syrivik.mima96.R.string.pay_xieyi_item));
                    return;
                }
                ToastUtil.make(V10PayActivity.getContext(V10PayActivity.this),
                        V10PayActivity.this.getString(net.syrivik.mima96.R.string.no_network));
            }
        });
    }
}
