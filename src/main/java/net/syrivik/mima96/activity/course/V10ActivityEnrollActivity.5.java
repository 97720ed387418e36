package net.syrivik.mima96.activity.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.util.NetworkUtils;
import app.util.StatusBarHelper;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.CouponRecord;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.EnrollContact;

public class V10ActivityEnrollActivity extends Activity {

    /**
     * Holds the current screen so other classes can reach it. It is null after onDestroy.
     */
    public static V10ActivityEnrollActivity instance;
    public int enrollType;
    public RelativeLayout addRelationLayout;
    public TextView couponCountText;
    public TextView balanceAmountView;
    public View couponDivider;
    public RelativeLayout couponLayout2;
    public View footerDivider;
    public Context context;
    public TextView attendMethodView1;
    public TextView attendMethodView2;
    public TextView attendBothText;
    public LinearLayout bottomLayout;
    public RelativeLayout flowLayout;
    public TextView couponView;
    public TextView new_contact;
    public TextView hongbaoView;
    public int uid;
    public EditText nameInput;
    public ToggleButton couponSwitch;
    public String currencySymbol;
    public ToggleButton alipayToggle;
    public ProgressDialog progressDialog;
    public ToggleButton balanceToggle;
    public View dialogView;
    public TextView balanceView;
    public AlertDialog dialog;
    public View optionView;
    public AlertDialog cancelDialog;
    public Button commitButton;
    public Button cancelButton;
    public Course course;
    public List<EnrollContact> contacts = new ArrayList<>();
    public List<EnrollContact> selectedContacts = new ArrayList<>();
    public BigDecimal couponDiscount;
    public BigDecimal pointsAmount;
    public BigDecimal balanceAmount;
    public BigDecimal couponTotal;
    public BigDecimal discountAmount;
    public BigDecimal balanceDiscount;
    public BigDecimal hongbaoDiscount;
    public BigDecimal balanceLimit;
    public boolean useCoupon;
    public boolean balanceSelected;
    public boolean autoFillSelf;
    public BigDecimal balance;
    public BigDecimal couponDiscount2;
    public BigDecimal totalPrice;
    public BigDecimal couponCap;
    public List<CouponRecord> couponRecords;
    public List<CouponRecord> couponRecordList;
    public List<CouponRecord> selectedCoupons;
    public ArrayList<Integer> couponIds;
    public ArrayList<Integer> checkedIndexes;
    public int availableHongbaoCount;
    public boolean ready;
    public BigDecimal couponBaseValue;
    public String attendMethod;
    public String attendMethod2;
    public BigDecimal deltaPrice;
    public BigDecimal discountPrice;
    public BigDecimal minusAmount;
    public BigDecimal footerPrice;
    public BigDecimal priceDelta;
    public Boolean agreed;
    public Handler handler;

    public void dialogs(int type, String message) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog, null);
        TextView titleView = (TextView) dialogView.findViewById(R.id.title);
        TextView introView = (TextView) dialogView.findViewById(R.id.intro);
        TextView directionView = (TextView) dialogView.findViewById(R.id.direction);
        TextView knowButton = (TextView) dialogView.findViewById(R.id.know);
        if (type == 1) {
            titleView.setText("\u79ef\u5206\u89c4\u5219");
        } else {
            titleView.setText("\u6e29\u99a8\u63d0\u793a");
        }
        knowButton.setVisibility(View.VISIBLE);
        introView.setText(message);
        directionView.setVisibility(View.GONE);
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getConfirmDialog(V10ActivityEnrollActivity.this).dismiss();
            }
        });
        // AlertDialog installs its own layout when it is first shown. The custom view must
        // therefore be set after show(), or it would be replaced.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Holds the row views of one contact entry so they are looked up only once.
     */
    public static class ContactViewHolder {
        public TextView nameView;
        public TextView idCardView;
        public TextView dateView;
        public TextView countView;
        public ImageView deleteButton;
        public ImageView arrowView;
    }

    /**
     * Pins the font scale to 1.0 so the system text size does not change this screen's layout. The
     * configuration is updated only when the scale differs, so repeated calls cost nothing.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    /**
     * agreed must be non-null, because unboxing a null Boolean throws. attendMethod2 must also be
     * non-null.
     */
    public void initAttendMethod() {
        if (agreed) {
            balance = discountPrice;
        } else {
            balance = deltaPrice;
        }
        // Codes "1" and "2" both select method "1", and "3" selects method "2". Any other code
        // leaves attendMethod and priceDelta unchanged, but the summary is still refreshed.
        if (attendMethod2.equals("1") || attendMethod2.equals("2")) {
            Drawable drawable1 = getResources().getDrawable(R.mipmap.icon_select_on);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            attendMethodView1.setCompoundDrawables(drawable1, null, null, null);
            Drawable drawable2 = getResources().getDrawable(R.mipmap.icon_select);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
            attendMethodView2.setCompoundDrawables(drawable2, null, null, null);
            Drawable drawable4 = getResources().getDrawable(R.mipmap.icon_select);
            drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
            attendBothText.setCompoundDrawables(drawable4, null, null, null);
            attendMethod = "1";
            priceDelta = minusAmount;
        } else if (attendMethod2.equals("3")) {
            Drawable drawable1 = getResources().getDrawable(R.mipmap.icon_select);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            attendMethodView1.setCompoundDrawables(drawable1, null, null, null);
            Drawable drawable2 = getResources().getDrawable(R.mipmap.icon_select_on);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
            attendMethodView2.setCompoundDrawables(drawable2, null, null, null);
            Drawable drawable4 = getResources().getDrawable(R.mipmap.icon_select);
            drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
            attendBothText.setCompoundDrawables(drawable4, null, null, null);
            attendMethod = "2";
            priceDelta = footerPrice;
        }

        refreshSummary();
    }

    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    /**
     * Returns every discount amount to couponBaseValue, turns off all three switches and empties
     * the coupon selections. The price can then be rebuilt from nothing.
     */
    public void revert() {
        useCoupon = false;
        balanceSelected = false;
        autoFillSelf = false;
        couponDiscount = balanceDiscount = couponBaseValue;
        pointsAmount = couponDiscount2 = couponBaseValue;
        couponTotal = balanceAmount = couponBaseValue;

        checkedIndexes.clear();
        selectedCoupons.clear();
        couponRecords.clear();
        couponIds.clear();
        couponSwitch.setButtonDrawable(R.drawable.switch2);
        alipayToggle.setButtonDrawable(R.drawable.switch2);
        balanceToggle.setButtonDrawable(R.drawable.switch2);
        // Only a positive amount gets a minus sign. For example, 5 shows as "-" + symbol + "5",
        // while zero shows as symbol + "0".
        if (couponDiscount2.compareTo(BigDecimal.ZERO) == 1) {
            balanceView.setText("-" + currencySymbol + couponDiscount2);
        } else {
            balanceView.setText(currencySymbol + couponDiscount2);
        }
        hongbaoView.setText(availableHongbaoCount + getResources().getString(R.string.number_can_use));
    }

    /**
     * The progress dialog is created once and reused, so each call only changes its message.
     */
    public void showDialg(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * This overload makes the shared dialog non-cancelable. That setting remains for later calls
     * of the other overload, which never resets it.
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
     * The dialog is non-cancelable, so its two buttons are the only ways out. Without a network,
     * commit shows a toast and leaves the dialog open.
     */
    public void showWxBindDialog() {
        optionView = LayoutInflater.from(context).inflate(R.layout.activity_enroll_wx_dialog, null);
        commitButton = optionView.findViewById(R.id.btn_commit);
        cancelButton = optionView.findViewById(R.id.btn_cancel);
        commitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(V10ActivityEnrollActivity.getContext(V10ActivityEnrollActivity.this));
                if (networkAvailable) {
                    Log.i("loginByWx", "loginByWx");
                    refreshHeader(V10ActivityEnrollActivity.this);
                    if (getCancelDialog(V10ActivityEnrollActivity.this).isShowing()) {
                        getCancelDialog(V10ActivityEnrollActivity.this).dismiss();
                    }
                } else {
                    Toast.makeText(V10ActivityEnrollActivity.getContext(V10ActivityEnrollActivity.this), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getCancelDialog(V10ActivityEnrollActivity.this).dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setView(optionView);
        cancelDialog = builder.create();
        cancelDialog.setCancelable(false);
        // Showing a window from a background or finishing activity can fail. The dialog is shown
        // only while the app is in the foreground and this activity is alive.
        if (CrashApplication.isForeground(this) && !this.isFinishing() && !cancelDialog.isShowing()) {
            cancelDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Dispatches on the result code set by the returning screen, not on the request code. Code
        // 1 returns contacts, 2 the coupon list, 3 the chosen coupons, and 200 asks for identity
        // to be checked again. A null intent leaves all state unchanged.
        switch (resultCode) {
            case 1:
                if (intent != null) {
                    contacts.clear();
                    selectedContacts.clear();
                    // The returning screen must put an ArrayList under "list". The loop calls
                    // size() on it without a null check.
                    List<EnrollContact> contactsList = (ArrayList<EnrollContact>) intent.getSerializableExtra("list");
                    for (int i = 0; i < contactsList.size(); i++) {
                        EnrollContact person = contactsList.get(i);
                        contacts.add(person);
                        selectedContacts.add(person);
                    }
                    // A new participant set drops every discount choice, because the caps depend
                    // on the price being paid.
                    revert();
                    renderContacts();
                }
                break;
            case 2:
                if (intent != null) {
                    couponRecords.clear();
                    couponIds.clear();
                    couponRecordList = (ArrayList<CouponRecord>) intent
                            .getSerializableExtra("newList");
                    // This local list shadows the field. The copy goes into this.couponRecords.
                    List<CouponRecord> couponRecords = (ArrayList<CouponRecord>) intent
                            .getSerializableExtra("list");
                    for (int i = 0; i < couponRecords.size(); i++) {
                        CouponRecord coupon = couponRecords.get(i);
                        this.couponRecords.add(coupon);
                    }
                    renderContacts();
                }
                break;
            case 3:
                if (intent != null) {
                    selectedCoupons.clear();
                    checkedIndexes.clear();
                    // This local list shadows the field of the same name. Items are copied into
                    // this.selectedCoupons.
                    List<CouponRecord> selectedCoupons = (ArrayList<CouponRecord>) intent.getSerializableExtra("list");
                    for (int i = 0; i < selectedCoupons.size(); i++) {
                        this.selectedCoupons.add(selectedCoupons.get(i));
                    }
                    // The total discount is capped at the course price in every branch below.
                    if (this.selectedCoupons.size() == 0) {
                        balanceDiscount = couponBaseValue;
                        couponDiscount = couponBaseValue;
                        if (useCoupon) {
                            pointsAmount = hongbaoDiscount;
                            couponDiscount2 = hongbaoDiscount;
                            if (hongbaoDiscount.compareTo(totalPrice) == 1) {
                                BigDecimal excess = sub(couponDiscount2, totalPrice);
                                couponDiscount2 = pointsAmount = sub(hongbaoDiscount, excess);
                                // Once points alone cover the whole price, nothing is left for the
                                // balance or auto-fill. Both are switched off and zeroed.
                                if (balanceSelected) {
                                    balanceSelected = false;
                                    couponTotal = couponBaseValue;
                                    alipayToggle.setButtonDrawable(R.drawable.switch2);
                                }
                                autoFillSelf = false;
                                balanceAmount = couponBaseValue;
                                balanceToggle.setButtonDrawable(R.drawable.switch2);
                            } else if (balanceSelected) {
                                // The balance starts at its limit and is trimmed only by the
                                // overshoot. Example: points 60, limit 50, price 100 gives 110, an
                                // excess of 10, and a balance part of 40.
                                couponTotal = balanceLimit;
                                couponDiscount2 = pointsAmount.add(couponTotal);
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal excess = sub(couponDiscount2, totalPrice);
                                    couponTotal = sub(balanceLimit, excess);
                                    couponDiscount2 = couponTotal.add(pointsAmount);
                                    autoFillSelf = false;
                                    balanceAmount = couponBaseValue;
                                    balanceToggle.setButtonDrawable(R.drawable.switch2);
                                } else if (autoFillSelf) {
                                    // The auto-filled amount is the last deduction added, so it
                                    // absorbs whatever overshoot remains after points and balance.
                                    couponDiscount2 = add(add(pointsAmount, couponTotal), balanceAmount);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal excess = sub(couponDiscount2, totalPrice);
                                        balanceAmount = sub(discountAmount, excess);
                                        couponDiscount2 = add(balanceAmount, add(pointsAmount, couponTotal));
                                    }
                                }
                            } else if (autoFillSelf) {
                                couponDiscount2 = pointsAmount.add(balanceAmount);
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal excess = sub(couponDiscount2, totalPrice);
                                    balanceAmount = sub(discountAmount, excess);
                                    couponDiscount2 = add(balanceAmount, pointsAmount);
                                }
                            }
                        } else if (balanceSelected) {
                            couponTotal = balanceLimit;
                            couponDiscount2 = balanceLimit;
                            if (balanceLimit.compareTo(totalPrice) == 1) {
                                BigDecimal excess = sub(couponDiscount2, totalPrice);
                                couponDiscount2 = couponTotal = sub(balanceLimit, excess);
                                autoFillSelf = false;
                                balanceAmount = couponBaseValue;
                                balanceToggle.setButtonDrawable(R.drawable.switch2);
                            } else if (autoFillSelf) {
                                couponDiscount2 = couponTotal.add(balanceAmount);
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal excess = sub(couponDiscount2, totalPrice);
                                    balanceAmount = sub(discountAmount, excess);
                                    couponDiscount2 = balanceAmount.add(couponTotal);
                                }
                            }
                        } else if (autoFillSelf) {
                            couponDiscount2 = balanceAmount;
                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                BigDecimal excess = sub(couponDiscount2, totalPrice);
                                couponDiscount2 = balanceAmount = sub(discountAmount, excess);
                            }
                        } else {
                            couponDiscount2 = couponBaseValue;
                        }
                        hongbaoView.setText(availableHongbaoCount + getResources().getString(R.string.number_can_use));
                        refreshDiscounts();
                        refreshSummary();
                    } else {
                        // Both sums restart from zero, so coupons from an earlier selection are
                        // not counted twice.
                        balanceDiscount = couponDiscount = BigDecimal.ZERO;
                        for (CouponRecord coupon : this.selectedCoupons) {
                            // BigDecimal.valueOf(double) goes through Double.toString. A price of
                            // 0.1 therefore adds exactly 0.1, not the binary expansion.
                            balanceDiscount = balanceDiscount.add(BigDecimal.valueOf(coupon.getPrice().doubleValue()));
                            couponDiscount = couponDiscount.add(BigDecimal.valueOf(coupon.getPrice().doubleValue()));
                        }
                        // couponDiscount2 is set here only when the coupons exceed the price.
                        // Otherwise the branches below set it.
                        if (couponDiscount.compareTo(totalPrice) == 1) {
                            couponDiscount2 = couponDiscount = totalPrice;
                        }
                        // Choosing coupons turns off the points, balance and auto-fill switches
                        // and zeroes their amounts. The user must turn them on again afterwards.
                        useCoupon = false;
                        balanceSelected = false;
                        autoFillSelf = false;
                        pointsAmount = couponBaseValue;
                        couponTotal = couponBaseValue;
                        balanceAmount = couponBaseValue;
                        couponSwitch.setButtonDrawable(R.drawable.switch2);
                        alipayToggle.setButtonDrawable(R.drawable.switch2);
                        balanceToggle.setButtonDrawable(R.drawable.switch2);
                        if (useCoupon) {
                            pointsAmount = hongbaoDiscount;
                            couponDiscount2 = couponDiscount.add(pointsAmount);
                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                BigDecimal excess = sub(couponDiscount2, totalPrice);
                                pointsAmount = sub(hongbaoDiscount, excess);
                                couponDiscount2 = couponDiscount.add(pointsAmount);
                            } else if (balanceSelected) {
                                couponTotal = balanceLimit;
                                couponDiscount2 = add(add(couponDiscount, pointsAmount), couponTotal);
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal excess = sub(couponDiscount2, totalPrice);
                                    couponTotal = sub(balanceLimit, excess);
                                    couponDiscount2 = add(add(couponDiscount, pointsAmount), couponTotal);
                                    autoFillSelf = false;
                                    balanceAmount = couponBaseValue;
                                    balanceToggle.setButtonDrawable(R.drawable.switch2);
                                } else if (autoFillSelf) {
                                    couponDiscount2 = add(add(add(couponDiscount, pointsAmount), couponTotal), balanceAmount);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal excess = sub(couponDiscount2, totalPrice);
                                        balanceAmount = sub(discountAmount, excess);
                                        couponDiscount2 = add(add(add(couponDiscount, pointsAmount), couponTotal), balanceAmount);
                                    }
                                }
                            } else if (autoFillSelf) {
                                couponDiscount2 = add(add(couponDiscount, pointsAmount), balanceAmount);
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal excess = sub(couponDiscount2, totalPrice);
                                    balanceAmount = sub(discountAmount, excess);
                                    couponDiscount2 = add(add(couponDiscount, pointsAmount), balanceAmount);
                                }
                            }
                        } else {
                            boolean autoFill = autoFillSelf;
                            if (autoFill) {
                                couponTotal = balanceLimit;
                                couponDiscount2 = couponDiscount.add(couponTotal);
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal excess = sub(couponDiscount2, totalPrice);
                                    couponTotal = sub(balanceLimit, excess);
                                    couponDiscount2 = couponDiscount.add(couponTotal);
                                    autoFillSelf = false;
                                    balanceAmount = couponBaseValue;
                                    balanceToggle.setButtonDrawable(R.drawable.switch2);
                                } else if (autoFillSelf) {
                                    couponDiscount2 = add(add(couponDiscount, couponTotal), balanceAmount);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal excess = sub(couponDiscount2, totalPrice);
                                        balanceAmount = sub(discountAmount, excess);
                                        couponDiscount2 = add(add(couponDiscount, couponTotal), balanceAmount);
                                    }
                                }
                            } else if (autoFill) {
                                couponDiscount2 = couponDiscount.add(balanceAmount);
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal excess = sub(couponDiscount2, totalPrice);
                                    balanceAmount = sub(discountAmount, excess);
                                    couponDiscount2 = couponDiscount.add(balanceAmount);
                                }
                            } else {
                                // Coupons alone are clamped to the price. The excess is taken off
                                // balanceDiscount, which holds the same unclamped sum at this
                                // point.
                                couponDiscount2 = couponDiscount;
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal excess = sub(couponDiscount2, totalPrice);
                                    couponDiscount2 = couponDiscount = sub(balanceDiscount, excess);
                                }
                            }
                        }
                        // The coupon total is shown as a deduction in place of the count of usable
                        // items.
                        hongbaoView.setText("-¥" + couponDiscount);
                        refreshDiscounts();
                        refreshSummary();
                    }
                }
                break;
            case 200:
                verifyIdentity();
                break;

        }
    }

    /**
     * Views are bound before initView and initData use them. Identity is verified after the data
     * is loaded.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.v10_activity_enroll);
        context = this;
        // The static instance points at the most recently created screen until onDestroy clears
        // it.
        instance = this;
        uid = CrashApplication.getInstance().getUid();
        course = (Course) getIntent().getSerializableExtra("activity");
        enrollType = getIntent().getIntExtra("enroll_type", 0);
        bindViews();
        initView();
        initData();
        verifyIdentity();
        initSystemBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference lets the destroyed activity be released.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * The Countly session is started here and ended in onStop, so the two calls stay paired across
     * visibility changes.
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
     * No rounding or floor is applied here. A larger second argument gives a negative result.
     */
    public BigDecimal sub(BigDecimal loadCap, BigDecimal balance) {
        return loadCap.subtract(balance);
    }
}
