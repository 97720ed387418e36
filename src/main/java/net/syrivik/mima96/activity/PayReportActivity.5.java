package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.enums.PayChannel;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import enums.OrderType;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;
import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.AddressBook;

/**
 * Checkout page for a report order. It holds the page views together with the price and deduction
 * fields that its listeners recompute.
 */
public class PayReportActivity extends Activity {

    public TextView payButton;
    public AddressBook addressBook;
    public RelativeLayout detailLayout;
    public TextView priceText;
    public TextView totalText;
    public String productName;
    public ToggleButton autoRenewToggle;
    public ToggleButton walletToggle;
    public RelativeLayout redBagLayout;
    public ToggleButton agreeToggle;
    public ImageButton backButton;
    public ListView listView;
    public RelativeLayout aliPayLayout;
    public RelativeLayout footerLayout;
    public ImageView avatarImage;
    public ImageView statusImage;
    public TextView nameText;
    public TextView birthdayText;
    public RelativeLayout contentLayout;
    public RelativeLayout wxPayLayout;
    public RelativeLayout aliPayLayout2;
    public RelativeLayout ecPayLayout;
    public RelativeLayout payUniLayout;
    public RelativeLayout stripeLayout;
    public ImageView aliSelectImage;
    public ImageView ecSelectImage;
    public ImageView stripeSelectImage;
    public ImageView uniSelectImage;
    public ImageView wxSelectImage;
    public Context context;
    public int typeIndex;
    public String fromPage;
    public Double totalPrice;
    public Double payPrice;
    public Double pointsPrice;
    public Double balancePrice;
    public Double redBagPrice;
    public Double couponPrice;
    public Double walletPrice;
    public int pageIndex;
    public int payType;

    /**
     * Wires every clickable view and toggle on the page. It must run after all view fields are
     * assigned, because each call here dereferences one of them. Every deduction toggle recomputes
     * all amounts from the current flags, then calls refreshData.
     */
    public final void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the event before leaving the page, so it is logged even if the next
                // screen is closed at once.
                Map<String, Object> segmentation = new HashMap<>();
                segmentation.put("appVersion", "Android2131951883");
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "combine");
                Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);

                // Opens the VIP purchase screen with productType combine, the same value reported
                // as countlySource just above.
                Intent intent = new Intent(getContext(PayReportActivity.this), V9BuyVipActivity.class);
                intent.putExtra("productType", "combine");
                startActivity(intent);
            }
        });
        // aliPayLayout and footerLayout drive the two-dot indicator: pageIndex 0 fills the left
        // dot, and 1 fills the right one.
        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 0;
                getLeftDot(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.holographic_filleddot));
                getRightDot(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.holographic_hollowdot));
            }
        });
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 1;
                getRightDot(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.holographic_filleddot));
                getLeftDot(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.holographic_hollowdot));
            }
        });
        // Each channel row stores its code in payType and marks exactly one of the five select
        // icons as on. Adding a channel means resetting its icon in all five handlers.
        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = PayChannel.WXPAY.getCode();
                getAliSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getWxSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                getEcSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getUniSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getStripeSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
            }
        });
        aliPayLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = PayChannel.ALIPAY.getCode();
                Log.i("pay method", "ali");
                getAliSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                getWxSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getEcSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getUniSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getStripeSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
            }
        });
        ecPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = PayChannel.ECPAY.getCode();
                getAliSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getWxSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getEcSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                getUniSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getStripeSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
            }
        });
        payUniLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = PayChannel.PAYUNI.getCode();
                getAliSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getWxSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getEcSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getUniSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                getStripeSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
            }
        });

        stripeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = PayChannel.STRIPE.getCode();
                getAliSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getWxSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getEcSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getUniSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getStripeSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
            }
        });
        // Each toggle recomputes the deductions so that their sum is capped at the order price.
        autoRenewToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PayReportActivity activity = PayReportActivity.this;
                // The renew deduction reacts only when getVipPrice is positive; otherwise only the
                // refresh at the end runs. The checked flag b is ignored: on or off is decided
                // from isRenewing. The button drawable is set by hand, and throughout this file
                // switch1 marks on and switch2 marks off.
                if (getVipPrice(activity) > 0.0) {
                    // Turning the renew deduction off. Its amount is zeroed, then the final amount
                    // is rebuilt from the deductions still active, in a fixed order. Cash comes
                    // first, then the paid-side amount (set through setRefundAmount, read back
                    // through getHongbaoPrice) when isPaid, then the wallet when isCouponUsed. A
                    // later step is only added while the running total is still below
                    // getOriginalPrice.
                    if (isRenewing(activity)) {
                        setScoreOn(activity, false);
                        getAutoRenewToggle(activity).setButtonDrawable(R.drawable.switch2);
                        setBalancePrice(activity, 0.0);
                        if (getCashAmount(activity) > 0.0) {
                            setFinalAmount(activity, getCashAmount(activity));
                            // Worked example: original 30, cash 10, getHongbaoPrice 15,
                            // getWalletAmount 20. Cash gives 10. Adding the paid-side amount gives
                            // 25, still below 30. Adding the wallet gives 45, an overshoot of 15.
                            // That overshoot is taken off the wallet, so the deposit becomes 5 and
                            // the final amount is 30.
                            if (getFinalAmount(activity) < getOriginalPrice(activity)) {
                                if (isPaid(activity)) {
                                    setRefundAmount(activity, getScorePrice(activity));
                                    setFinalAmount(activity, add(getHongbaoPrice(activity), getCashAmount(activity)));
                                    if (getFinalAmount(activity) < getOriginalPrice(activity)) {
                                        if (isCouponUsed(activity)) {
                                            setDepositAmount(activity, getWalletAmount(activity));
                                            setFinalAmount(activity, add(getDepositAmount(activity),
                                                    add(getHongbaoPrice(activity), getCashAmount(activity))));
                                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                                // The overshoot is always subtracted from the
                                                // deduction added last. Earlier deductions keep
                                                // their full value, and the recomputed final amount
                                                // equals the original price.
                                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                                setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                                setFinalAmount(activity, add(getDepositAmount(activity),
                                                        add(getHongbaoPrice(activity), getCashAmount(activity))));
                                            }
                                        }
                                    } else if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                        setFinalAmount(activity, add(getHongbaoPrice(activity), getCashAmount(activity)));
                                    }
                                } else if (isCouponUsed(activity)) {
                                    setDepositAmount(activity, getWalletAmount(activity));
                                    setFinalAmount(activity, add(getDepositAmount(activity), getCashAmount(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                        setFinalAmount(activity, add(getDepositAmount(activity), getCashAmount(activity)));
                                    }
                                }
                            }
                        } else if (isPaid(activity)) {
                            setRefundAmount(activity, getScorePrice(activity));
                            setFinalAmount(activity, getHongbaoPrice(activity));
                            if (getFinalAmount(activity) < getOriginalPrice(activity)) {
                                if (isCouponUsed(activity)) {
                                    setDepositAmount(activity, getWalletAmount(activity));
                                    setFinalAmount(activity, add(getDepositAmount(activity), getHongbaoPrice(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                        setFinalAmount(activity, add(getDepositAmount(activity), getHongbaoPrice(activity)));
                                    }
                                }
                            } else if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                setFinalAmount(activity, getHongbaoPrice(activity));
                            }
                        } else if (isCouponUsed(activity)) {
                            setDepositAmount(activity, getWalletAmount(activity));
                            setFinalAmount(activity, getDepositAmount(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                setFinalAmount(activity, getDepositAmount(activity));
                            }
                        } else {
                            // No other deduction is active, so the final amount is 0.
                            setFinalAmount(activity, 0.0);
                        }
                    } else {
                        // Turning the renew deduction on. The full getVipPrice is applied, then
                        // the chain is rebuilt in a fixed order: cash, this deduction, the
                        // paid-side amount, then the wallet.
                        setScoreOn(activity, true);
                        setBalancePrice(activity, getVipPrice(activity));
                        getAutoRenewToggle(activity).setButtonDrawable(R.drawable.switch1);
                        if (getCashAmount(activity) > 0.0) {
                            setFinalAmount(activity, getCashAmount(activity));
                            // If cash alone is above the original price, cash is reduced by the
                            // overshoot through getCashPrice. This deduction is then switched
                            // straight back off, and the paid and coupon deductions are cleared
                            // too.
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setCashAmount(activity, sub(getCashPrice(activity), shouldMinus));
                                setFinalAmount(activity, getCashAmount(activity));
                                setScoreOn(activity, false);
                                setBalancePrice(activity, 0.0);
                                getAutoRenewToggle(activity).setButtonDrawable(R.drawable.switch2);
                                if (isPaid(activity)) {
                                    setBalanceOn(activity, false);
                                    setRefundAmount(activity, 0.0);
                                    getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                }
                                if (isCouponUsed(activity)) {
                                    setBalanceOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                }
                            } else {
                                setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                // Cash plus the renew amount overshoots, so the renew amount is
                                // reduced and the paid and coupon deductions are cleared. Example:
                                // original 30, cash 10, getPointsAmount 25 gives 35, an overshoot
                                // of 5. setBalancePrice then receives getVipPrice minus 5.
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                    setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                    if (isPaid(activity)) {
                                        setBalanceOn(activity, false);
                                        setRefundAmount(activity, 0.0);
                                        getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                    }
                                    if (isCouponUsed(activity)) {
                                        setBalanceOn(activity, false);
                                        setDepositAmount(activity, 0.0);
                                        getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                    }
                                } else if (isPaid(activity)) {
                                    setRefundAmount(activity, getScorePrice(activity));
                                    setFinalAmount(activity, add(add(getPointsAmount(activity), getCashAmount(activity)),
                                            getHongbaoPrice(activity)));
                                    if (getFinalAmount(activity) < getOriginalPrice(activity)) {
                                        if (isCouponUsed(activity)) {
                                            setDepositAmount(activity, getWalletAmount(activity));
                                            setFinalAmount(activity, add(add(add(getPointsAmount(activity), getCashAmount(activity)),
                                                    getHongbaoPrice(activity)), getDepositAmount(activity)));
                                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                                setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                                setFinalAmount(activity, add(getDepositAmount(activity),
                                                        add(add(getPointsAmount(activity), getCashAmount(activity)),
                                                                getHongbaoPrice(activity))));
                                            }
                                        }
                                    } else {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                        setFinalAmount(activity, add(getHongbaoPrice(activity),
                                                add(getPointsAmount(activity), getCashAmount(activity))));
                                    }
                                } else if (isCouponUsed(activity)) {
                                    setDepositAmount(activity, getWalletAmount(activity));
                                    setFinalAmount(activity, add(add(getPointsAmount(activity), getCashAmount(activity)),
                                            getDepositAmount(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                        setFinalAmount(activity, add(getDepositAmount(activity),
                                                add(getPointsAmount(activity), getCashAmount(activity))));
                                    }
                                }
                            }
                        } else {
                            // With no cash, the renew amount is checked on its own first. The
                            // paid-side amount and the wallet then follow with the same overshoot
                            // rule.
                            setFinalAmount(activity, getPointsAmount(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                setFinalAmount(activity, getPointsAmount(activity));
                                if (isPaid(activity)) {
                                    setBalanceOn(activity, false);
                                    setRefundAmount(activity, 0.0);
                                    getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                }
                                if (isCouponUsed(activity)) {
                                    setBalanceOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                }
                            } else if (isPaid(activity)) {
                                setRefundAmount(activity, getScorePrice(activity));
                                setFinalAmount(activity, add(getPointsAmount(activity), getHongbaoPrice(activity)));
                                if (getFinalAmount(activity) < getOriginalPrice(activity)) {
                                    if (isCouponUsed(activity)) {
                                        setDepositAmount(activity, getWalletAmount(activity));
                                        setFinalAmount(activity, add(add(getPointsAmount(activity), getHongbaoPrice(activity)),
                                                getDepositAmount(activity)));
                                        if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                            Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                            setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                            setFinalAmount(activity, add(getDepositAmount(activity),
                                                    add(getPointsAmount(activity), getHongbaoPrice(activity))));
                                        }
                                    }
                                } else {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                    setFinalAmount(activity, add(getHongbaoPrice(activity), getPointsAmount(activity)));
                                }
                            } else if (isCouponUsed(activity)) {
                                setDepositAmount(activity, getWalletAmount(activity));
                                setFinalAmount(activity, add(getPointsAmount(activity), getDepositAmount(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                    setFinalAmount(activity, add(getDepositAmount(activity), getPointsAmount(activity)));
                                }
                            }
                        }
                    }
                }
                // Runs on every change, including when the guard above skipped all work, so the
                // shown amounts always come from the current fields.
                refreshData();
            }
        });
        agreeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PayReportActivity activity = PayReportActivity.this;
                // Reacts only when getScorePrice is positive. As with auto-renew, b is ignored:
                // isPaid decides whether this click turns the paid-side deduction off or on.
                if (getScorePrice(activity) > 0.0) {
                    // Turning the paid-side deduction off. Its amount is zeroed and the chain is
                    // rebuilt in this order: cash, the renew deduction when isRenewing, then the
                    // wallet.
                    if (isPaid(activity)) {
                        setBalanceOn(activity, false);
                        setRefundAmount(activity, 0.0);
                        getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                        if (getCashAmount(activity) > 0.0) {
                            setFinalAmount(activity, getCashAmount(activity));
                            if (getFinalAmount(activity) < getOriginalPrice(activity)) {
                                if (isRenewing(activity)) {
                                    setBalancePrice(activity, getVipPrice(activity));
                                    setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                        setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                        if (isCouponUsed(activity)) {
                                            setWalletOn(activity, false);
                                            setDepositAmount(activity, 0.0);
                                            getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                        }
                                    } else if (isCouponUsed(activity)) {
                                        setDepositAmount(activity, getWalletAmount(activity));
                                        setFinalAmount(activity, add(add(getPointsAmount(activity), getCashAmount(activity)),
                                                getDepositAmount(activity)));
                                        if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                            Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                            setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                            setFinalAmount(activity, add(getDepositAmount(activity),
                                                    add(getPointsAmount(activity), getCashAmount(activity))));
                                        }
                                    }
                                } else if (isCouponUsed(activity)) {
                                    setDepositAmount(activity, getWalletAmount(activity));
                                    setFinalAmount(activity, add(getCashAmount(activity), getDepositAmount(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                        setFinalAmount(activity, add(getDepositAmount(activity), getCashAmount(activity)));
                                    }
                                }
                            } else {
                                if (isRenewing(activity)) {
                                    setScoreOn(activity, false);
                                    setBalancePrice(activity, 0.0);
                                    getAutoRenewToggle(activity).setButtonDrawable(R.drawable.switch2);
                                }
                                if (isCouponUsed(activity)) {
                                    setWalletOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                }
                            }
                        } else if (isRenewing(activity)) {
                            setBalancePrice(activity, getVipPrice(activity));
                            setFinalAmount(activity, getPointsAmount(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                setFinalAmount(activity, getPointsAmount(activity));
                                if (isCouponUsed(activity)) {
                                    setWalletOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                }
                            } else if (isCouponUsed(activity)) {
                                setDepositAmount(activity, getWalletAmount(activity));
                                setFinalAmount(activity, add(getPointsAmount(activity), getDepositAmount(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                    setFinalAmount(activity, add(getDepositAmount(activity), getPointsAmount(activity)));
                                }
                            }
                        } else if (isCouponUsed(activity)) {
                            setDepositAmount(activity, getWalletAmount(activity));
                            setFinalAmount(activity, getDepositAmount(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                setFinalAmount(activity, getDepositAmount(activity));
                            }
                        } else {
                            // Nothing else is active, so the final amount is 0.
                            setFinalAmount(activity, 0.0);
                        }
                    } else {
                        // Turning the paid-side deduction on. getScorePrice is applied, then the
                        // chain runs in this order: cash, the renew deduction, this deduction,
                        // then the wallet. Each step happens only while the total is still below
                        // the original price.
                        setBalanceOn(activity, true);
                        setRefundAmount(activity, getScorePrice(activity));
                        getLearnSwitch(activity).setButtonDrawable(R.drawable.switch1);
                        if (getCashAmount(activity) > 0.0) {
                            setFinalAmount(activity, getCashAmount(activity));
                            if (getFinalAmount(activity) < getOriginalPrice(activity)) {
                                if (isRenewing(activity)) {
                                    setBalancePrice(activity, getVipPrice(activity));
                                    setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                    // Cash plus the renew amount already overshoots. The renew
                                    // amount is trimmed and the wallet is turned off.
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                        setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                        if (isCouponUsed(activity)) {
                                            setWalletOn(activity, false);
                                            setDepositAmount(activity, 0.0);
                                            getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                        }
                                    } else {
                                        setFinalAmount(activity, add(add(getPointsAmount(activity), getCashAmount(activity)),
                                                getHongbaoPrice(activity)));
                                        if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                            Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                            setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                            setFinalAmount(activity, add(getHongbaoPrice(activity),
                                                    add(getPointsAmount(activity), getCashAmount(activity))));
                                        } else if (isCouponUsed(activity)) {
                                            setDepositAmount(activity, getWalletAmount(activity));
                                            setFinalAmount(activity, add(add(add(getPointsAmount(activity), getCashAmount(activity)),
                                                    getHongbaoPrice(activity)), getDepositAmount(activity)));
                                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                                setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                                setFinalAmount(activity, add(getDepositAmount(activity),
                                                        add(add(getPointsAmount(activity), getCashAmount(activity)),
                                                                getHongbaoPrice(activity))));
                                            }
                                        }
                                    }
                                } else {
                                    // Not renewing, so cash comes first and then this deduction.
                                    // An overshoot trims this deduction; otherwise the wallet
                                    // fills what is left up to the original price.
                                    setFinalAmount(activity, add(getCashAmount(activity), getHongbaoPrice(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                        setFinalAmount(activity, add(getHongbaoPrice(activity), getCashAmount(activity)));
                                    } else if (isCouponUsed(activity)) {
                                        setDepositAmount(activity, getWalletAmount(activity));
                                        setFinalAmount(activity, add(add(getCashAmount(activity), getHongbaoPrice(activity)),
                                                getDepositAmount(activity)));
                                        if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                            Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                            setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                            setFinalAmount(activity, add(getDepositAmount(activity),
                                                    add(getCashAmount(activity), getHongbaoPrice(activity))));
                                        }
                                    }
                                }
                            } else {
                                if (isRenewing(activity)) {
                                    setScoreOn(activity, false);
                                    setBalancePrice(activity, 0.0);
                                    getAutoRenewToggle(activity).setButtonDrawable(R.drawable.switch2);
                                }
                                if (isCouponUsed(activity)) {
                                    setWalletOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                }
                            }
                        } else if (isRenewing(activity)) {
                            setBalancePrice(activity, getVipPrice(activity));
                            setFinalAmount(activity, getPointsAmount(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                setFinalAmount(activity, getPointsAmount(activity));
                                if (isCouponUsed(activity)) {
                                    setWalletOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                }
                            } else {
                                setFinalAmount(activity, add(getPointsAmount(activity), getHongbaoPrice(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                    setFinalAmount(activity, add(getHongbaoPrice(activity), getPointsAmount(activity)));
                                    if (isCouponUsed(activity)) {
                                        setWalletOn(activity, false);
                                        setDepositAmount(activity, 0.0);
                                        getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                    }
                                } else if (isCouponUsed(activity)) {
                                    setDepositAmount(activity, getWalletAmount(activity));
                                    setFinalAmount(activity, add(add(getPointsAmount(activity), getHongbaoPrice(activity)),
                                            getDepositAmount(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                        setFinalAmount(activity, add(getDepositAmount(activity),
                                                add(getPointsAmount(activity), getHongbaoPrice(activity))));
                                    }
                                }
                            }
                        } else {
                            // No cash, so this deduction is checked alone before the wallet is
                            // considered.
                            setFinalAmount(activity, getHongbaoPrice(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                setFinalAmount(activity, getHongbaoPrice(activity));
                                if (isCouponUsed(activity)) {
                                    setWalletOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                }
                            } else if (isCouponUsed(activity)) {
                                setDepositAmount(activity, getWalletAmount(activity));
                                setFinalAmount(activity, add(getHongbaoPrice(activity), getDepositAmount(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                    setFinalAmount(activity, add(getDepositAmount(activity), getHongbaoPrice(activity)));
                                }
                            }
                        }
                    }
                }
                // Refreshes even when getScorePrice is 0 and nothing above ran.
                refreshData();
            }
        });
        walletToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PayReportActivity activity = PayReportActivity.this;
                // Reacts only when getWalletAmount is positive. isCouponUsed decides whether this
                // click turns the wallet off or on; b is ignored here too.
                if (getWalletAmount(activity) > 0.0) {
                    // Turning the wallet off. The deposit is zeroed and the chain is rebuilt from
                    // cash, the renew deduction and the paid-side amount, each trimmed on
                    // overshoot.
                    if (isCouponUsed(activity)) {
                        setWalletOn(activity, false);
                        getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                        setDepositAmount(activity, 0.0);
                        if (getCashAmount(activity) > 0.0) {
                            setFinalAmount(activity, getCashAmount(activity));
                            if (getFinalAmount(activity) < getOriginalPrice(activity)) {
                                if (isRenewing(activity)) {
                                    setBalancePrice(activity, getVipPrice(activity));
                                    setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                        setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                        if (isPaid(activity)) {
                                            setBalanceOn(activity, false);
                                            setRefundAmount(activity, 0.0);
                                            getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                        }
                                    } else if (isPaid(activity)) {
                                        setRefundAmount(activity, getScorePrice(activity));
                                        setFinalAmount(activity, add(add(getPointsAmount(activity), getCashAmount(activity)),
                                                getHongbaoPrice(activity)));
                                        if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                            Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                            setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                            setFinalAmount(activity, add(getHongbaoPrice(activity),
                                                    add(getPointsAmount(activity), getCashAmount(activity))));
                                        }
                                    }
                                } else if (isPaid(activity)) {
                                    setRefundAmount(activity, getScorePrice(activity));
                                    setFinalAmount(activity, add(getCashAmount(activity), getHongbaoPrice(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                        setFinalAmount(activity, add(getHongbaoPrice(activity), getCashAmount(activity)));
                                    }
                                }
                            } else {
                                // Cash alone reaches the original price, so the renew and paid
                                // deductions are switched off as well.
                                if (isRenewing(activity)) {
                                    setScoreOn(activity, false);
                                    setBalancePrice(activity, 0.0);
                                    getAutoRenewToggle(activity).setButtonDrawable(R.drawable.switch2);
                                }
                                if (isPaid(activity)) {
                                    setBalanceOn(activity, false);
                                    setRefundAmount(activity, 0.0);
                                    getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                }
                            }
                        } else if (isRenewing(activity)) {
                            setBalancePrice(activity, getVipPrice(activity));
                            setFinalAmount(activity, getPointsAmount(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                setFinalAmount(activity, getPointsAmount(activity));
                                if (isPaid(activity)) {
                                    setBalanceOn(activity, false);
                                    setRefundAmount(activity, 0.0);
                                    getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                }
                            } else if (isPaid(activity)) {
                                setRefundAmount(activity, getScorePrice(activity));
                                setFinalAmount(activity, add(getPointsAmount(activity), getHongbaoPrice(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                    setFinalAmount(activity, add(getHongbaoPrice(activity), getPointsAmount(activity)));
                                }
                            }
                        } else if (isPaid(activity)) {
                            setRefundAmount(activity, getScorePrice(activity));
                            setFinalAmount(activity, getHongbaoPrice(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                setFinalAmount(activity, getHongbaoPrice(activity));
                            }
                        } else {
                            // No other deduction is active, so the final amount is 0.
                            setFinalAmount(activity, 0.0);
                        }
                    } else if (getFinalAmount(activity) < getOriginalPrice(activity)) {
                        // Enabling is only allowed because the final amount from before this click
                        // is still below the original price.
                        setWalletOn(activity, true);
                        // The full wallet amount is set first. It is added last in the chain,
                        // after cash, renew and the paid-side amount, and trimmed there if the
                        // total overshoots.
                        setDepositAmount(activity, getWalletAmount(activity));
                        getWalletToggle(activity).setButtonDrawable(R.drawable.switch1);
                        if (getCashAmount(activity) > 0.0) {
                            setFinalAmount(activity, getCashAmount(activity));
                            // Cash alone is above the original price. Every other deduction is
                            // switched off again, including the wallet that was just enabled.
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                if (isRenewing(activity)) {
                                    setScoreOn(activity, false);
                                    setBalancePrice(activity, 0.0);
                                    getAutoRenewToggle(activity).setButtonDrawable(R.drawable.switch2);
                                }
                                if (isPaid(activity)) {
                                    setBalanceOn(activity, false);
                                    setRefundAmount(activity, 0.0);
                                    getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                }
                                setWalletOn(activity, false);
                                setDepositAmount(activity, 0.0);
                                getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                            } else if (isRenewing(activity)) {
                                setBalancePrice(activity, getVipPrice(activity));
                                setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                    setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                    if (isPaid(activity)) {
                                        setBalanceOn(activity, false);
                                        setRefundAmount(activity, 0.0);
                                        getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                    }
                                    setWalletOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                } else if (isPaid(activity)) {
                                    setRefundAmount(activity, getScorePrice(activity));
                                    setFinalAmount(activity, add(add(getPointsAmount(activity), getCashAmount(activity)),
                                            getHongbaoPrice(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                        setFinalAmount(activity, add(getHongbaoPrice(activity),
                                                add(getPointsAmount(activity), getCashAmount(activity))));
                                        setWalletOn(activity, false);
                                        setDepositAmount(activity, 0.0);
                                        getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                    } else {
                                        setFinalAmount(activity, add(add(add(getPointsAmount(activity), getCashAmount(activity)),
                                                getHongbaoPrice(activity)), getDepositAmount(activity)));
                                        if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                            // Example: original 30, with 25 already covered by
                                            // cash, renew and the paid-side amount, and a wallet
                                            // of 20. The total is 45, an overshoot of 15, so the
                                            // deposit becomes 20 - 15 = 5.
                                            Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                            setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                            setFinalAmount(activity, add(getDepositAmount(activity),
                                                    add(add(getPointsAmount(activity), getCashAmount(activity)),
                                                            getHongbaoPrice(activity))));
                                        }
                                    }
                                } else {
                                    setFinalAmount(activity, add(add(getPointsAmount(activity), getCashAmount(activity)),
                                            getDepositAmount(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                        setFinalAmount(activity, add(getDepositAmount(activity),
                                                add(getPointsAmount(activity), getCashAmount(activity))));
                                    }
                                }
                            } else if (isPaid(activity)) {
                                setRefundAmount(activity, getScorePrice(activity));
                                setFinalAmount(activity, add(getCashAmount(activity), getHongbaoPrice(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                    setFinalAmount(activity, add(getHongbaoPrice(activity), getCashAmount(activity)));
                                    setWalletOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                } else {
                                    setFinalAmount(activity, add(add(getCashAmount(activity), getHongbaoPrice(activity)),
                                            getDepositAmount(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                        setFinalAmount(activity, add(getDepositAmount(activity),
                                                add(getCashAmount(activity), getHongbaoPrice(activity))));
                                    }
                                }
                            } else {
                                setFinalAmount(activity, add(getCashAmount(activity), getDepositAmount(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                    setFinalAmount(activity, add(getDepositAmount(activity), getCashAmount(activity)));
                                }
                            }
                        } else if (isRenewing(activity)) {
                            setBalancePrice(activity, getVipPrice(activity));
                            setFinalAmount(activity, getPointsAmount(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                setFinalAmount(activity, getPointsAmount(activity));
                                if (isPaid(activity)) {
                                    setBalanceOn(activity, false);
                                    setRefundAmount(activity, 0.0);
                                    getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                }
                                setWalletOn(activity, false);
                                setDepositAmount(activity, 0.0);
                                getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                            } else if (isPaid(activity)) {
                                setRefundAmount(activity, getScorePrice(activity));
                                setFinalAmount(activity, add(getPointsAmount(activity), getHongbaoPrice(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                    setFinalAmount(activity, add(getHongbaoPrice(activity), getPointsAmount(activity)));
                                    setWalletOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                } else {
                                    setFinalAmount(activity, add(add(getPointsAmount(activity), getHongbaoPrice(activity)),
                                            getDepositAmount(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                        setFinalAmount(activity, add(getDepositAmount(activity),
                                                add(getPointsAmount(activity), getHongbaoPrice(activity))));
                                    }
                                }
                            } else {
                                setFinalAmount(activity, add(getPointsAmount(activity), getDepositAmount(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                    setFinalAmount(activity, add(getDepositAmount(activity), getPointsAmount(activity)));
                                }
                            }
                        } else if (isPaid(activity)) {
                            setRefundAmount(activity, getScorePrice(activity));
                            setFinalAmount(activity, getHongbaoPrice(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                setFinalAmount(activity, getHongbaoPrice(activity));
                                setWalletOn(activity, false);
                                setDepositAmount(activity, 0.0);
                                getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                            } else {
                                setFinalAmount(activity, add(getHongbaoPrice(activity), getDepositAmount(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                    setFinalAmount(activity, add(getDepositAmount(activity), getHongbaoPrice(activity)));
                                }
                            }
                        } else {
                            setFinalAmount(activity, getDepositAmount(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                setFinalAmount(activity, getDepositAmount(activity));
                            }
                        }
                    } else {
                        // The wallet stays off because the final amount already reaches the
                        // original price. Only a toast is shown and no amount changes.
                        ToastUtil.show(getContext(activity),
                                "\u5f53\u524d\u652f\u4ed8\u91d1\u989d\u5df2\u62b5\u6263\u5b8c\uff0c\u4e0d\u9700\u8981\u4f7f\u7528\u4f59\u989d\u62b5\u6263");
                    }
                }
                // Refreshes after both the toggle paths and the toast path.
                refreshData();
            }
        });
        redBagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The red-bag list opens only when a network is available. It receives the
                // original price, the report order scope, the report id and the order id.
                if (NetworkUtils.isNetworkAvailable(getContext(PayReportActivity.this))) {
                    Intent intent = new Intent(getContext(PayReportActivity.this), PayRedBagListActivity.class);
                    intent.putExtra("amount", getOriginalPrice(PayReportActivity.this));
                    intent.putExtra("scope", OrderType.REPORT_ORDER.getValue());
                    intent.putExtra("id", getReportId(PayReportActivity.this));
                    intent.putExtra("orderId", getOrderId(PayReportActivity.this));
                    // The chosen result comes back to onActivityResult with request code 1.
                    startActivityForResult(intent, 1);
                    return;
                }
                // Without a network only a toast is shown and the page stays as it is.
                ToastUtil.show(getContext(PayReportActivity.this), getString(R.string.no_network));
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayReportActivity activity = PayReportActivity.this;
                // The appVersion and appPlat values are the same fixed strings as in the
                // content-layout event; keep both events in step.
                Map<String, Object> segmentation = new HashMap<>();
                segmentation.put("appVersion", "Android2131951883");
                segmentation.put("appPlat", "Android");
                // Product ids 6, 7 and 8 map to their own countlySource labels; every other id is
                // reported as home.
                if (getProductId(activity) == 6) {
                    segmentation.put("countlySource", "Combine");
                } else if (getProductId(activity) == 7) {
                    segmentation.put("countlySource", "Intimacy");
                } else if (getProductId(activity) == 8) {
                    segmentation.put("countlySource", "WorkReport");
                } else {
                    segmentation.put("countlySource", "home");
                }
                Countly.sharedInstance().events().recordEvent("REPORT_CONFIRM_PAY", segmentation, 1);

                // The order context is stored in ZIXUN with commit, which writes synchronously, so
                // it is saved before getOrder, payFree or any channel runs. Mode 0 is
                // MODE_PRIVATE.
                SharedPreferences.Editor editor = getSharedPreferences("ZIXUN", 0).edit();
                editor.putString("orderType", OrderType.REPORT_ORDER.getValue());
                editor.putString("birthday", getBirthday(activity));
                // type and product_id are stored as strings, so anything reading ZIXUN must parse
                // them back.
                editor.putString("type", "" + getReportType(activity));
                editor.putString("product_id", "" + getProductId(activity));
                editor.putString("from", getFrom(activity));
                editor.commit();
                // If there is no order id yet (null or empty), the click calls getOrder instead of
                // starting any payment.
                if (getOrderId(activity) != null && !"".equals(getOrderId(activity))) {
                    // A pay amount of exactly 0 skips every payment channel and goes through
                    // payFree.
                    if (getPayAmount(activity).doubleValue() == 0.0) {
                        payFree(activity);
                        return;
                    }
                    // payType is compared with each channel code in turn. If it matches none, the
                    // click ends without paying. Every matching branch shows the dialog before
                    // starting its channel.
                    if (payType == PayChannel.ALIPAY.getCode().intValue()) {
                        new Properties().setProperty("paytype", "ali");
                        showDialg();
                        ali_pay();
                        return;
                    }
                    if (payType == PayChannel.WXPAY.getCode().intValue()) {
                        new Properties().setProperty("paytype", "weixin");
                        showDialg();
                        wxPay(activity);
                        return;
                    }
                    if (payType == PayChannel.ECPAY.getCode().intValue()) {
                        new Properties().setProperty("paytype", "ecpay");
                        showDialg();
                        ec_pay();
                        return;
                    }
                    if (payType == PayChannel.PAYUNI.getCode().intValue()) {
                        showDialg();
                        uni_pay();
                        return;
                    }
                    if (payType == PayChannel.STRIPE.getCode().intValue()) {
                        showDialg();
                        stripe_pay();
                    }
                    return;
                }
                getOrder();
            }
        });
    }

}
