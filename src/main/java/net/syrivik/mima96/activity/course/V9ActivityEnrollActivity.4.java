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
import util.StatusBarHelper;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.CouponRecord;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.EnrollContact;

/**
 * Enrollment screen for one course. It tracks the chosen contacts, the coupon, and three toggles
 * (agreeToggle, balanceSwitch, redPacketSwitch), each with its own amount. Every deduction path
 * keeps couponDeduction no larger than flowFee. The latest instance is kept in the static instance
 * field until onDestroy.
 */
public class V9ActivityEnrollActivity extends Activity {

    public List<EnrollContact> contacts = new ArrayList<EnrollContact>();
    public List<EnrollContact> selectedContacts = new ArrayList<EnrollContact>();
    public EditText inputField;
    public ToggleButton agreeToggle;
    public ToggleButton balanceSwitch;
    public ToggleButton redPacketSwitch;
    public int enrollType;
    public Course course;
    public BigDecimal fullPrice;
    public BigDecimal discountedPrice;
    public BigDecimal balanceAmount;
    public BigDecimal balanceAmount2;
    public BigDecimal couponAmount2;
    public BigDecimal couponAmount;
    public BigDecimal consumeAmount;
    public BigDecimal maxPointsAmount;
    public BigDecimal totalPoints;
    public BigDecimal couponPrice;
    public BigDecimal flowFee;
    public BigDecimal zeroAmount;
    public BigDecimal couponDeduction;
    public BigDecimal deductibleAmount;
    public boolean couponChecked;
    public boolean balanceChecked;
    public boolean redPacketChecked;
    public int enrollKind;
    public int availableCouponCount;
    public View dialogView;
    public int couponCount;
    public BigDecimal discountAmount;
    public String attendMethod;
    public ArrayList<Integer> selectedCouponIds;
    public ArrayList<Integer> availableCouponIds;
    public List<CouponRecord> selectedCoupons;
    public List<CouponRecord> availableCoupons;
    public String attendType;
    public List<CouponRecord> couponRecords;
    public ProgressDialog progressDialog;
    public AlertDialog alertDialog;
    public View wxDialogView;
    public AlertDialog wxDialog;
    public boolean loaded;
    public TextView dateView;
    public RelativeLayout addRelationLayout;
    public LinearLayout contactLayout;
    public TextView attendMethodView1;
    public TextView attendMethodView2;
    public TextView attendMethodView3;
    public TextView couponEntry;
    public TextView discountView;
    public TextView timeView;
    public RelativeLayout pointsLayout;
    public RelativeLayout balanceLayout;
    public RelativeLayout balanceLayout2;
    public TextView discountText;
    public Button wxCommitButton;
    public Button wxCancelButton;
    public Context context;
    public static V9ActivityEnrollActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views. Fields are read from the
        // intent before initData and requestData use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_activity_enroll);
        this.context = this;
        instance  =this;
        enrollKind = CrashApplication.getInstance().getUid();
        course = (Course) getIntent().getSerializableExtra("activity");
        // Falls back to 0 when the caller passes no "enroll_type".
        enrollType = getIntent().getIntExtra("enroll_type", 0);
        initViews();
        initData();
        initListeners();
        requestData();
        initSystemBar();
    }

    public static class EnrollItemHolder {
        public TextView phoneView;
        public TextView dateView;
        public TextView myselfView;
        public TextView idCardView;
        public ImageView deleteButton;
        public ImageView arrowView;
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = null;
        if (null != res) {
            config = res.getConfiguration();
            if (null != config) {
                if (config.fontScale != 1) {
                    config.fontScale = 1;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

    public void initSystemBar() {
        StatusBarHelper.setTranslucentStatus(this, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch is chosen by resultCode, not requestCode. 1 returns contacts, 2 returns
        // chosen coupons, 3 returns available coupons, and 200 asks for a reload. Any other code
        // is ignored.
        switch (resultCode) {
            case 1:
                if (data != null) {
                    // Both lists are cleared first so repeated results do not duplicate contacts.
                    // The result must carry a "list" extra, because the loop reads its size.
                    contacts.clear();
                    selectedContacts.clear();
                    List<EnrollContact> list = (ArrayList<EnrollContact>) data.getSerializableExtra("list");
                    for (int i = 0; i < list.size(); i++) {
                        contacts.add(list.get(i));
                        selectedContacts.add(list.get(i));
                    }
                    // Coupon and toggle choices are reset before repricing, since they were made
                    // for the old contact set.
                    revert();
                    calculatePrice();
                }
                break;
            case 2:
                if (data != null) {
                    // couponRecords is replaced with the returned "newList", and the chosen
                    // coupons with "list".
                    selectedCoupons.clear();
                    selectedCouponIds.clear();
                    couponRecords = (ArrayList<CouponRecord>) data.getSerializableExtra("newList");
                    List<CouponRecord> list = (ArrayList<CouponRecord>) data.getSerializableExtra("list");
                    for (int i = 0; i < list.size(); i++) {
                        selectedCoupons.add(list.get(i));
                    }
                    calculatePrice();
                }
                break;
            case 3:
                if (data != null) {
                    availableCoupons.clear();
                    availableCouponIds.clear();
                    List<CouponRecord> list = (ArrayList<CouponRecord>) data.getSerializableExtra("list");
                    for (int i = 0; i < list.size(); i++) {
                        availableCoupons.add(list.get(i));
                    }
                    if (availableCoupons.size() == 0) {
                        couponAmount = zeroAmount;
                        couponPrice = zeroAmount;
                        if (couponChecked) {
                            balanceAmount = maxPointsAmount;
                            couponDeduction = maxPointsAmount;
                            // BigDecimal.compareTo returns -1, 0 or 1 and ignores scale, so "== 1"
                            // means strictly greater. The sum is trimmed only when it goes over
                            // flowFee.
                            if (couponDeduction.compareTo(flowFee) == 1) {
                                // This pair of subtractions caps the value at flowFee. For
                                // example, maxPointsAmount 30 and flowFee 20 give an excess of 10,
                                // so 30 - 10 = 20.
                                couponDeduction = sub(couponDeduction, flowFee);
                                couponDeduction = sub(maxPointsAmount, couponDeduction);
                                balanceAmount = couponDeduction;
                                if (balanceChecked) {
                                    // 如果余额也勾选
                                    balanceChecked = false;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                    couponAmount2 = zeroAmount;
                                }
                                // Once the sum reaches flowFee nothing is left to pay, so the red
                                // packet switch is turned off and its amount zeroed.
                                redPacketChecked = false;
                                balanceAmount2 = zeroAmount;
                                redPacketSwitch.setButtonDrawable(R.drawable.switch2);
                            } else {
                                //优惠券和余额
                                if (balanceChecked) {
                                    couponAmount2 = totalPoints;
                                    couponDeduction = balanceAmount.add(couponAmount2);
                                    // The balance plus couponAmount2 is capped the same way, and
                                    // only the couponAmount2 part is reduced. For example, balance
                                    // 5, couponAmount2 40 and flowFee 30 give an excess of 15, so
                                    // couponAmount2 becomes 25 and the total is 30.
                                    if (couponDeduction.compareTo(flowFee) == 1) {
                                        couponDeduction = sub(couponDeduction, flowFee);
                                        couponAmount2 = sub(couponAmount2, couponDeduction);
                                        couponDeduction = couponAmount2.add(balanceAmount);
                                        redPacketChecked = false;
                                        balanceAmount2 = zeroAmount;
                                        redPacketSwitch.setButtonDrawable(R.drawable.switch2);
                                    } else if (redPacketChecked) {
                                        couponDeduction = add(balanceAmount, couponAmount2);
                                        couponDeduction = add(couponDeduction, balanceAmount2);
                                        if (couponDeduction.compareTo(flowFee) == 1) {
                                            // The excess over flowFee is taken from consumeAmount
                                            // to give the new red packet amount. The total is then
                                            // re-added from the parts.
                                            couponDeduction = sub(couponDeduction, flowFee);
                                            balanceAmount2 = sub(consumeAmount, couponDeduction);
                                            couponDeduction = add(balanceAmount, couponAmount2);
                                            couponDeduction = add(balanceAmount2, couponDeduction);
                                        }
                                    }
                                } else if (redPacketChecked) {
                                    couponDeduction = balanceAmount.add(balanceAmount2);
                                    if (couponDeduction.compareTo(flowFee) == 1) {
                                        couponDeduction = sub(couponDeduction, flowFee);
                                        balanceAmount2 = sub(consumeAmount, couponDeduction);
                                        couponDeduction = add(balanceAmount2, balanceAmount);
                                    }
                                }
                            }
                        } else {
                            if (balanceChecked) {
                                couponAmount2 = totalPoints;
                                couponDeduction = couponAmount2;
                                // The same cap applied to points alone. For example, totalPoints
                                // 50 and flowFee 30 give 50 - (50 - 30) = 30.
                                if (couponAmount2.compareTo(flowFee) == 1) {
                                    couponAmount2 = sub(couponAmount2, flowFee);
                                    couponAmount2 = sub(totalPoints, couponAmount2);
                                    couponDeduction = couponAmount2;
                                    redPacketChecked = false;
                                    balanceAmount2 = zeroAmount;
                                    redPacketSwitch.setButtonDrawable(R.drawable.switch2);
                                } else {
                                    if (redPacketChecked) {
                                        couponDeduction = couponAmount2.add(balanceAmount2);
                                        if (couponDeduction.compareTo(flowFee) == 1) {
                                            couponDeduction = sub(couponDeduction, flowFee);
                                            balanceAmount2 = sub(consumeAmount, couponDeduction);
                                            couponDeduction = balanceAmount2.add(couponAmount2);
                                        }
                                    }
                                }
                            } else {
                                if (redPacketChecked) {
                                    couponDeduction = balanceAmount2;
                                    if (couponDeduction.compareTo(flowFee) == 1) {
                                        couponDeduction = sub(couponDeduction, flowFee);
                                        balanceAmount2 = sub(consumeAmount, couponDeduction);
                                        couponDeduction = balanceAmount2;
                                    }
                                } else {
                                    couponDeduction = zeroAmount;
                                }
                            }
                        }
                        // With no coupon chosen, the label shows how many coupons can be used
                        // instead of an amount.
                        discountText.setText(availableCouponCount + getResources().getString(R.string.number_can_use));
                    } else {
                        // The price passes through a double before becoming a BigDecimal, so the
                        // amount is the double's decimal form. Only the first coupon in the
                        // returned list is used.
                        couponPrice = BigDecimal.valueOf(availableCoupons.get(0).getPrice().doubleValue());
                        couponAmount = BigDecimal.valueOf(availableCoupons.get(0).getPrice().doubleValue());
                        // A coupon worth more than the fee is cut down to flowFee.
                        if (couponAmount.compareTo(flowFee) == 1) {
                            couponAmount = flowFee;
                            couponDeduction = flowFee;
                        }
                        // Choosing a coupon clears all three toggles and their amounts. The user
                        // has to switch balance or red packet on again against the new coupon.
                        couponChecked = false;
                        balanceChecked = false;
                        redPacketChecked = false;
                        balanceAmount = zeroAmount;
                        couponAmount2 = zeroAmount;
                        balanceAmount2 = zeroAmount;
                        agreeToggle.setButtonDrawable(R.drawable.switch2);
                        balanceSwitch.setButtonDrawable(R.drawable.switch2);
                        redPacketSwitch.setButtonDrawable(R.drawable.switch2);

                        // The flags were just cleared above, so this test is false. The
                        // coupon-only branch at the end decides the deduction here.
                        if (couponChecked) {
                            balanceAmount = maxPointsAmount;
                            couponDeduction = couponAmount.add(balanceAmount);
                            if (couponDeduction.compareTo(flowFee) == 1) {
                                couponDeduction = sub(couponDeduction, flowFee);
                                couponDeduction = sub(maxPointsAmount, couponDeduction);
                                balanceAmount = couponDeduction;
                                couponDeduction = couponAmount.add(balanceAmount);
                            } else {
                                //优惠券和余额
                                if (balanceChecked) {
                                    couponAmount2 = totalPoints;
                                    couponDeduction = add(couponAmount, balanceAmount);
                                    couponDeduction = add(couponDeduction, couponAmount2);
                                    if (couponDeduction.compareTo(flowFee) == 1) {
                                        couponDeduction = sub(couponDeduction, flowFee);
                                        couponAmount2 = sub(couponAmount2, couponDeduction);
                                        couponDeduction = add(couponAmount, balanceAmount);
                                        couponDeduction = add(couponDeduction, couponAmount2);
                                        redPacketChecked = false;
                                        balanceAmount2 = zeroAmount;
                                        redPacketSwitch.setButtonDrawable(R.drawable.switch2);
                                    } else if (redPacketChecked) {
                                        couponDeduction = add(couponAmount, balanceAmount);
                                        couponDeduction = add(couponDeduction, couponAmount2);
                                        couponDeduction = add(couponDeduction, balanceAmount2);
                                        if (couponDeduction.compareTo(flowFee) == 1) {
                                            couponDeduction = sub(couponDeduction, flowFee);
                                            balanceAmount2 = sub(consumeAmount, couponDeduction);
                                            couponDeduction = add(couponAmount, balanceAmount);
                                            couponDeduction = add(couponDeduction, couponAmount2);
                                            couponDeduction = add(couponDeduction, balanceAmount2);
                                        }
                                    }
                                } else if (redPacketChecked) {
                                    couponDeduction = add(couponAmount, balanceAmount);
                                    couponDeduction = add(couponDeduction, balanceAmount2);
                                    if (couponDeduction.compareTo(flowFee) == 1) {
                                        couponDeduction = sub(couponDeduction, flowFee);
                                        balanceAmount2 = sub(consumeAmount, couponDeduction);
                                        couponDeduction = add(couponAmount, balanceAmount);
                                        couponDeduction = add(couponDeduction, balanceAmount2);
                                    }
                                }
                            }
                        } else {
                            if (redPacketChecked) {
                                couponAmount2 = totalPoints;
                                couponDeduction = couponAmount.add(couponAmount2);
                                if (couponDeduction.compareTo(flowFee) == 1) {
                                    couponDeduction = sub(couponDeduction, flowFee);
                                    couponAmount2 = sub(totalPoints, couponDeduction);
                                    couponDeduction = couponAmount.add(couponAmount2);
                                    redPacketChecked = false;
                                    balanceAmount2 = zeroAmount;
                                    redPacketSwitch.setButtonDrawable(R.drawable.switch2);
                                } else if (redPacketChecked) {
                                    couponDeduction = add(couponAmount, couponAmount2);
                                    couponDeduction = add(couponDeduction, balanceAmount2);
                                    if (couponDeduction.compareTo(flowFee) == 1) {
                                        couponDeduction = sub(couponDeduction, flowFee);
                                        balanceAmount2 = sub(consumeAmount, couponDeduction);
                                        couponDeduction = add(couponAmount, couponAmount2);
                                        couponDeduction = add(couponDeduction, balanceAmount2);
                                    }
                                }
                            } else {
                                if (redPacketChecked) {
                                    couponDeduction = couponAmount.add(balanceAmount2);
                                    if (couponDeduction.compareTo(flowFee) == 1) {
                                        couponDeduction = sub(couponDeduction, flowFee);
                                        balanceAmount2 = sub(consumeAmount, couponDeduction);
                                        couponDeduction = couponAmount.add(balanceAmount2);
                                    }
                                } else {
                                    couponDeduction = couponAmount;
                                    // couponPrice minus the excess leaves flowFee. For example,
                                    // price 50 and flowFee 30 give 50 - 20 = 30.
                                    if (couponDeduction.compareTo(flowFee) == 1) {
                                        couponDeduction = sub(couponDeduction, flowFee);
                                        couponDeduction = sub(couponPrice, couponDeduction);
                                        couponAmount = couponDeduction;
                                    }
                                }
                            }
                        }
                        // A chosen coupon is shown as a negative amount in place of the
                        // usable-coupon count.
                        discountText.setText("-¥" + couponAmount + "");
                    }
                    // The deduction views and the summary must be redrawn after all amounts above
                    // are settled, or they show stale values.
                    refreshDeductionViews();
                    updateSummary();
                }
                break;
            case 200:
                requestData();
                break;
        }
    }

    /**
     * Returns value1 - value2 with no cap, so the result can be negative.
     */
    public BigDecimal sub(BigDecimal value1, BigDecimal value2) {
        return value1.subtract(value2);
    }

    /**
     * Returns all coupon, balance and red packet state to zero and off, empties the four coupon
     * lists, and redraws the switches and labels.
     */
    public void revert() {
        couponChecked = false;
        balanceChecked = false;
        redPacketChecked = false;
        couponPrice = zeroAmount;
        couponAmount = zeroAmount;
        couponDeduction = zeroAmount;
        balanceAmount = zeroAmount;
        balanceAmount2 = zeroAmount;
        couponAmount2 = zeroAmount;
        availableCouponIds.clear();
        availableCoupons.clear();
        selectedCoupons.clear();
        selectedCouponIds.clear();
        agreeToggle.setButtonDrawable(R.drawable.switch2);
        balanceSwitch.setButtonDrawable(R.drawable.switch2);
        redPacketSwitch.setButtonDrawable(R.drawable.switch2);

        // couponDeduction was just set to zero, so the plain, unsigned amount is the one shown
        // here.
        if (couponDeduction.compareTo(BigDecimal.ZERO) == 1) {
            discountView.setText("-" + getString(R.string.teacher_withdraw_fuhao)
                    + couponDeduction + "");
        } else {
            discountView.setText(getString(R.string.teacher_withdraw_fuhao)
                    + couponDeduction + "");
        }

        discountText.setText(availableCouponCount
                + getResources().getString(R.string.number_can_use));
    }

    public void initAttendMethod() {
        // attendType must be set before this call, because equals is called on it. Values "1" and
        // "2" map to method "1" at discountedPrice. Value "3" maps to method "2" and switches to
        // fullPrice only when enrollType is 5. Any other value leaves the selection as it was.
        if (this.attendType.equals("1") || this.attendType.equals("2")) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_select_on);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            this.attendMethodView1.setCompoundDrawables(drawable, null, null, null);
            Drawable drawable2 = getResources().getDrawable(R.mipmap.icon_select);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
            this.attendMethodView2.setCompoundDrawables(drawable2, null, null, null);
            Drawable drawable3 = getResources().getDrawable(R.mipmap.icon_select);
            drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
            this.attendMethodView3.setCompoundDrawables(drawable3, null, null, null);
            this.attendMethod = "1";
            this.deductibleAmount = this.discountedPrice;
        } else if (this.attendType.equals("3")) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_select);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            this.attendMethodView1.setCompoundDrawables(drawable, null, null, null);
            Drawable drawable2 = getResources().getDrawable(R.mipmap.icon_select_on);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
            this.attendMethodView2.setCompoundDrawables(drawable2, null, null, null);
            Drawable drawable3 = getResources().getDrawable(R.mipmap.icon_select);
            drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
            this.attendMethodView3.setCompoundDrawables(drawable3, null, null, null);
            this.attendMethod = "2";
            if (this.enrollType == 5) {
                this.deductibleAmount = this.fullPrice;
            }
        }
        // The summary is refreshed on every call, even when attendType matched no branch.
        updateSummary();
    }

    public void showDialg() {
        // One ProgressDialog is reused across calls, so its settings carry over between them.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // The dialog cannot be dismissed with back while it is showing.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.fm_skip));

        progressDialog.show();
    }

    public void showWxBindDialog() {
        // A fresh view and dialog are built on every call, and wxDialog always points to the
        // newest one.
        wxDialogView = LayoutInflater.from(context).inflate(R.layout.activity_enroll_wx_dialog, null);
        wxCommitButton = (Button) wxDialogView.findViewById(R.id.btn_commit);
        wxCancelButton = (Button) wxDialogView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        wxCommitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A WeChat login is started only with a network connection; otherwise a toast is
                // shown and the dialog stays open.
                if (NetworkUtils.isNetworkAvailable(contextOf(V9ActivityEnrollActivity.this))) {
                    Log.i("loginByWx", "loginByWx");
                    loginByWx(V9ActivityEnrollActivity.this);
                    if (wxBindDialogOf(V9ActivityEnrollActivity.this).isShowing()) {
                        wxBindDialogOf(V9ActivityEnrollActivity.this).dismiss();
                    }
                } else {
                    Toast.makeText(contextOf(V9ActivityEnrollActivity.this), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        wxCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wxBindDialogOf(V9ActivityEnrollActivity.this).dismiss();
            }
        });

        builder.setView(wxDialogView);
        wxDialog = builder.create();
        // The dialog can be closed only through its two buttons.
        wxDialog.setCancelable(false);
        // It is shown only while the app is in the foreground and this activity is not finishing,
        // since showing a dialog on a finishing activity fails.
        if (CrashApplication.isForeground(this) && !isFinishing() && !wxDialog.isShowing()) {
            wxDialog.show();
        }
    }

    public void showDialg(String message) {
        // Cancelable is not set here, so a dialog first made by showDialg() stays non-cancelable.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dialogs(int type, String value) {
        this.dialogView = LayoutInflater.from(this.context).inflate(R.layout.v9_common_dialog, null);
        TextView titleView = (TextView) this.dialogView.findViewById(R.id.title);
        TextView introView = (TextView) this.dialogView.findViewById(R.id.intro);
        TextView directionView = (TextView) this.dialogView.findViewById(R.id.direction);
        TextView knowView = (TextView) this.dialogView.findViewById(R.id.know);
        // Type 1 uses the points-rule title, and any other type uses the general notice title.
        if (type == 1) {
            titleView.setText("积分规则");
        } else {
            titleView.setText("温馨提示");
        }
        knowView.setVisibility(View.VISIBLE);
        introView.setText(value);
        directionView.setVisibility(View.GONE);

        knowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                commonDialogOf(V9ActivityEnrollActivity.this).dismiss();
            }
        });

        // setContentView must follow show(). Showing an AlertDialog installs its default layout,
        // which would replace content set earlier.
        this.alertDialog = new AlertDialog.Builder(this.context, R.style.home_dialog).create();
        this.alertDialog.show();
        this.alertDialog.setContentView(this.dialogView);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference keeps the destroyed activity from being held after it is
        // gone.
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking is started here and stopped in onStop, so the two calls stay
        // paired with the visible lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

}
