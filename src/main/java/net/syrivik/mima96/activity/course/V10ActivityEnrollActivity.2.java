package net.syrivik.mima96.activity.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import util.ToastHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.activity.ActivityEnrollCouponDialogActivity;
import net.syrivik.mima96.activity.EnrollAddRelationActivity;
import net.syrivik.mima96.domain.CouponRecord;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.EnrollContact;

/**
 * Enrollment screen for one course. It collects contacts, applies coupons or stacked deductions,
 * and submits the form. Deductions work in two exclusive modes: per-contact couponRecords, or the
 * three toggles together with hongbao selections.
 */
public class V10ActivityEnrollActivity extends Activity {
    public int enrollType;
    public ProgressBar loadingBar;
    public RelativeLayout couponLayout;
    public RelativeLayout couponLayout2;
    public EnrollContact selectedContact;
    public Context context;
    public ImageView arrowImage;
    public TextView attendMethodView1;
    public TextView attendMethodView2;
    public ImageButton backButton;
    public LinearLayout bottomLayout;
    public RelativeLayout addRelationLayout;
    public TextView contactsTextView;
    public TextView amountHintView;
    public TextView expireText;
    public TextView countText;
    public TextView couponView;
    public TextView hongbaoView;
    public TextView couponUsableText;
    public EditText nameInput;
    public ToggleButton couponSwitch;
    public ToggleButton alipayToggle;
    public ToggleButton balanceToggle;
    public TextView methodTwoIcon;
    public TextView feeText;
    public AlertDialog dialog;
    public TextView discountText;
    public TextView couponCountText;
    public TextView payAmountText;
    public TextView statusText;
    public Course course;                                     //创建全局变量课程
    public List<EnrollContact> contacts = new ArrayList<>();      //创建全局变量联系人列表
    public List<EnrollContact> selectedContacts = new ArrayList<>();
    public BigDecimal couponDiscount;
    public BigDecimal finalBase;
    public BigDecimal balanceDiscount;
    public BigDecimal hongbaoDiscount;
    public BigDecimal couponValue;
    /**
     * These three flags follow the deduction toggles. Whenever one changes, its ToggleButton
     * drawable is swapped by hand between switch1 (on) and switch2 (off), so flag and drawable
     * must always change together.
     */
    public boolean useCoupon;
    public boolean balanceSelected;
    public boolean autoFillSelf;
    /**
     * Running total of every active deduction after the last recalculation. The toggle listeners
     * trim their shares so that it never ends above totalPrice. balanceToggle reads the value left
     * by the previous recalculation, before computing a new one, to decide whether anything is
     * still left to pay.
     */
    public BigDecimal couponDiscount2;
    public BigDecimal totalPrice;
    public BigDecimal discountSum;
    public BigDecimal allMoney;
    /**
     * While this list is nonempty, the toggles and the hongbao picker refuse to act, and
     * submission requires one record per contact.
     */
    public List<CouponRecord> couponRecords;
    public List<CouponRecord> couponRecordList;
    public List<CouponRecord> selectedCoupons;
    public List<CouponRecord> couponList;
    public ArrayList<Integer> couponIds;
    public ArrayList<Integer> checkedIndexes;
    public int availableCouponCount;
    public BigDecimal priceDelta;

    /**
     * Sets every click, touch and toggle handler directly on the view fields, so those fields must
     * be assigned before this runs. The handlers call size() or add on couponRecords,
     * selectedCoupons, couponIds and checkedIndexes, so those must be non-null before the first
     * tap.
     */
    public final void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addRelationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 identifies the add-relation result. The current contacts list
                // goes along as a Serializable extra.
                Intent intent = new Intent(getApplicationContext(), EnrollAddRelationActivity.class);
                intent.putExtra("list", (Serializable) contacts);
                startActivityForResult(intent, 1);
            }
        });
        nameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch-mode focus is enabled on touch. Returning false leaves the event
                // unconsumed, so the EditText still gets the same touch.
                getNameInput(V10ActivityEnrollActivity.this).setFocusableInTouchMode(true);
                return false;
            }
        });
        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four score strings are joined with blank lines into one message for dialog
                // type 1.
                String warning = getResources().getString(net.syrivik.mima96.R.string.score_one);
                warning += "\n\n" + getResources().getString(net.syrivik.mima96.R.string.score_two);
                warning += "\n\n" + getResources().getString(net.syrivik.mima96.R.string.score_three);
                warning += "\n\n" + getResources().getString(net.syrivik.mima96.R.string.score_four);
                dialogs(1, warning);
            }
        });
        couponView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon picker opens only when no other deduction is active. Any toggle that
                // is on, or any hongbao selection, leads to the kcq_warning dialog instead.
                if (useCoupon == true || balanceSelected == true || autoFillSelf == true || selectedCoupons.size() > 0) {
                    String warning = getResources().getString(net.syrivik.mima96.R.string.kcq_warning);
                    dialogs(2, warning);
                } else if (getCoursePrice(V10ActivityEnrollActivity.this).compareTo(BigDecimal.ZERO) == 0) {
                    Toast.makeText(getContext(V10ActivityEnrollActivity.this), getResources().getString(net.syrivik.mima96.R.string.enroll_free_coupon), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Intent intent = new Intent(getContext(V10ActivityEnrollActivity.this), ActivityEnrollCouponDialogActivity.class);
                    intent.putExtra("phase", getCourse(V10ActivityEnrollActivity.this).getPhase());
                    intent.putExtra("id", getCourse(V10ActivityEnrollActivity.this).getId());
                    intent.putExtra("list", (Serializable) couponRecordList);
                    // IDs of coupons already in couponRecords are sent as "list2" so the picker
                    // receives the current choice.
                    for (int i = 0; i < couponRecords.size(); i++) {
                        couponIds.add(couponRecords.get(i).getId());
                    }
                    intent.putIntegerArrayListExtra("list2", couponIds);
                    Log.i("idsnList", couponIds.toString());
                    Log.i("list", contacts.toString());
                    // The "index" extra is 2, matching the request code passed to
                    // startActivityForResult.
                    intent.putExtra("index", 2);
                    startActivityForResult(intent, 2);
                }
            }
        });
        hongbaoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                拉起红包弹窗
                if (totalPrice.compareTo(BigDecimal.ZERO) == 0) {
                    Toast.makeText(getContext(V10ActivityEnrollActivity.this), getResources().getString(net.syrivik.mima96.R.string.enroll_free_hb), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The hongbao picker is refused while per-contact coupons exist, keeping the
                    // two modes exclusive.
                    if (couponRecords.size() == 0) {
                        Intent intent = new Intent(getContext(V10ActivityEnrollActivity.this), V10ActivityHongbaoListActivity.class);
                        intent.putExtra("list", (Serializable) couponList);
                        // IDs of the hongbao entries already chosen are passed as "list2".
                        for (int i = 0; i < selectedCoupons.size(); i++) {
                            checkedIndexes.add(selectedCoupons.get(i).getId());
                        }
                        intent.putIntegerArrayListExtra("list2", checkedIndexes);
                        // The "index" extra is 3, matching request code 3 below.
                        intent.putExtra("index", 3);
                        startActivityForResult(intent, 3);
                    } else {
                        String warning = getResources().getString(net.syrivik.mima96.R.string.kcq_warning);
                        dialogs(2, warning);
                    }
                }
            }
        });
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("submit.openingMethod", String.valueOf(getCourseCode(V10ActivityEnrollActivity.this)));
                Log.i("submit.isRealy", String.valueOf(isSelected(V10ActivityEnrollActivity.this)));

                // Courses with code "3" need isSelected before submitting. refreshTotalPrice runs
                // in both branches, but only the selected case goes on to submit.
                if ("3".equals(getCourseCode(V10ActivityEnrollActivity.this))) {
                    if (!isSelected(V10ActivityEnrollActivity.this)) {
                        refreshTotalPrice(V10ActivityEnrollActivity.this);
                        Log.i("submit.getCer", "去绑定微信");
                        return;
                    } else {
                        Log.i("submit.getCer2", "已绑定微信");
                        refreshTotalPrice(V10ActivityEnrollActivity.this);
                    }
                }
                Log.i("submit.go", "可以提交");

                // In per-contact coupon mode, each contact needs exactly one record. For example,
                // 3 contacts with 2 records are refused.
                if (couponRecords.size() > 0) {
                    if (couponRecords.size() != contacts.size()) {
                        Toast.makeText(getContext(V10ActivityEnrollActivity.this), getResources().getString(net.syrivik.mima96.R.string.kcq_enroll_wraning), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // isReady is checked before every ajaxSubmitForm call, so a second tap during
                    // a submission only shows the toast.
                    if (isReady(V10ActivityEnrollActivity.this)) {
                        Toast.makeText(getContext(V10ActivityEnrollActivity.this), "正在进行报名，请勿重复提交", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        ajaxSubmitForm();
                    }
                } else if (contacts.size() > 0) {
                    // Without per-contact coupons, when getEnabled is true an empty getCouponCode
                    // is refused with the attend-method tip.
                    if (getEnabled(V10ActivityEnrollActivity.this) && "".equals(getCouponCode(V10ActivityEnrollActivity.this))) {
                        Toast.makeText(getContext(V10ActivityEnrollActivity.this), getResources().getString(net.syrivik.mima96.R.string.enroll_attend_method_tip), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //                    如果正在进行报名,则拦截此操作
                    if (isReady(V10ActivityEnrollActivity.this)) {
                        Toast.makeText(getContext(V10ActivityEnrollActivity.this), "正在进行报名，请勿重复提交", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        ajaxSubmitForm();
                    }
                } else {
                    Toast.makeText(getContext(V10ActivityEnrollActivity.this), getResources().getString(net.syrivik.mima96.R.string.enroll_number_wraning), Toast.LENGTH_SHORT).show();
                }
            }
        });
        couponSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                V10ActivityEnrollActivity activity = V10ActivityEnrollActivity.this;
                // Toggles recompute only while there are no per-contact coupons. Otherwise the
                // kcq_warning dialog below is shown, because the two deduction modes cannot be
                // combined.
                if (couponRecords.size() == 0) {
                    // The switch only acts when getTotalPrice is above getCouponBaseValue.
                    // Otherwise no state changes, but the hint and the two update calls below
                    // still run.
                    if (getTotalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                        // Turning off: the switch share goes back to getCouponBaseValue, the value
                        // every share holds while its toggle is off. The sum is then rebuilt from
                        // the remaining sources in the usual order.
                        if (useCoupon == true) {
                            useCoupon = false;
                            getWechatToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                            setPayable(activity, getCouponBaseValue(activity));
                            if (getOriginalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                                couponDiscount2 = getOriginalPrice(activity);
                                if (couponDiscount2.compareTo(totalPrice) == -1) {
                                    if (balanceSelected == true) {
                                        setCouponTotal(activity, getCouponAmount(activity));
                                        couponDiscount2 = getCouponTotal(activity).add(getOriginalPrice(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == -1) {
                                            if (autoFillSelf == true) {
                                                setPrevPayable(activity, getDiscountAmount(activity));
                                                couponDiscount2 = getPrevPayable(activity).add(getCouponTotal(activity)).add(getOriginalPrice(activity));
                                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                    // Trimming the last share. Example: totalPrice 100,
                                                    // coupon 30, balance 50, getDiscountAmount 40 gives
                                                    // 120. The excess is 20, so the autoFillSelf share
                                                    // becomes 40 - 20 = 20 and the sum is 100.
                                                    BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                    setPrevPayable(activity, getDiscountAmount(activity).subtract(extra));
                                                    couponDiscount2 = getPrevPayable(activity).add(getCouponTotal(activity)).add(getOriginalPrice(activity));
                                                }
                                            }
                                        } else if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setCouponTotal(activity, getCouponAmount(activity).subtract(extra));
                                            couponDiscount2 = getCouponTotal(activity).add(getOriginalPrice(activity));
                                        }
                                    } else if (autoFillSelf == true) {
                                        setPrevPayable(activity, getDiscountAmount(activity));
                                        couponDiscount2 = getPrevPayable(activity).add(getOriginalPrice(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setPrevPayable(activity, getDiscountAmount(activity).subtract(extra));
                                            couponDiscount2 = getPrevPayable(activity).add(getOriginalPrice(activity));
                                        }
                                    }
                                }
                            } else {
                                if (balanceSelected == true) {
                                    setCouponTotal(activity, getCouponAmount(activity));
                                    couponDiscount2 = getCouponTotal(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == -1) {
                                        if (autoFillSelf == true) {
                                            setPrevPayable(activity, getDiscountAmount(activity));
                                            couponDiscount2 = getPrevPayable(activity).add(getCouponTotal(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                setPrevPayable(activity, getDiscountAmount(activity).subtract(extra));
                                                couponDiscount2 = getPrevPayable(activity).add(getCouponTotal(activity));
                                            }
                                        }
                                    } else if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                        setCouponTotal(activity, getCouponAmount(activity).subtract(extra));
                                        couponDiscount2 = getCouponTotal(activity);
                                    }
                                } else if (autoFillSelf == true) {
                                    setPrevPayable(activity, getDiscountAmount(activity));
                                    couponDiscount2 = getPrevPayable(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                        setPrevPayable(activity, getDiscountAmount(activity).subtract(extra));
                                        couponDiscount2 = getPrevPayable(activity);
                                    }
                                } else {
                                    // With no coupon and no other toggle on, the sum is just the
                                    // base value.
                                    couponDiscount2 = getCouponBaseValue(activity);
                                }
                            }
                        } else {
                            // Turning on: the switch share starts at the full getTotalPrice and is
                            // only cut later if the sum overshoots.
                            useCoupon = true;
                            setPayable(activity, getTotalPrice(activity));
                            getWechatToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch1);
                            if (getOriginalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                                couponDiscount2 = getOriginalPrice(activity);
                                // If the applied coupon alone is above totalPrice, the coupon
                                // amount is reset to getMinusDiscount minus the excess. The switch
                                // is then turned straight back off, together with balance and
                                // autoFillSelf, because no part of the total is left for them. A
                                // value equal to totalPrice goes to the else branch instead.
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                    setOriginalPrice(activity, getMinusDiscount(activity).subtract(extra));
                                    couponDiscount2 = getOriginalPrice(activity);
                                    useCoupon = false;
                                    setPayable(activity, getCouponBaseValue(activity));
                                    getWechatToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    if (balanceSelected == true) {
                                        balanceSelected = false;
                                        setCouponTotal(activity, getCouponBaseValue(activity));
                                        getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                    if (autoFillSelf == true) {
                                        autoFillSelf = false;
                                        setPrevPayable(activity, getCouponBaseValue(activity));
                                        getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                } else {
                                    // Coupon plus switch share. If this is over totalPrice, the
                                    // switch share is cut by the excess. Balance and autoFillSelf
                                    // are turned off because they come later and would find
                                    // nothing left. Example: totalPrice 100, coupon 30, share 90
                                    // gives 120, an excess of 20, so the share is set to
                                    // getTotalPrice - 20.
                                    couponDiscount2 = getDiscountPrice(activity).add(getOriginalPrice(activity));
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                        setPayable(activity, getTotalPrice(activity).subtract(extra));
                                        couponDiscount2 = getDiscountPrice(activity).add(getOriginalPrice(activity));
                                        if (balanceSelected == true) {
                                            balanceSelected = false;
                                            setCouponTotal(activity, getCouponBaseValue(activity));
                                            getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                        if (autoFillSelf == true) {
                                            autoFillSelf = false;
                                            setPrevPayable(activity, getCouponBaseValue(activity));
                                            getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                    } else {
                                        if (balanceSelected == true) {
                                            setCouponTotal(activity, getCouponAmount(activity));
                                            couponDiscount2 = getDiscountPrice(activity).add(getOriginalPrice(activity)).add(getCouponTotal(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == -1) {
                                                if (autoFillSelf == true) {
                                                    setPrevPayable(activity, getDiscountAmount(activity));
                                                    couponDiscount2 = getDiscountPrice(activity).add(getOriginalPrice(activity)).add(getCouponTotal(activity)).add(getPrevPayable(activity));
                                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                        BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                        setPrevPayable(activity, getDiscountAmount(activity).subtract(extra));
                                                        couponDiscount2 = getDiscountPrice(activity).add(getOriginalPrice(activity)).add(getCouponTotal(activity)).add(getPrevPayable(activity));
                                                    }
                                                }
                                            } else {
                                                // This branch also handles a sum exactly equal to
                                                // totalPrice. The excess is then zero and the
                                                // balance share stays unchanged.
                                                BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                setCouponTotal(activity, getCouponAmount(activity).subtract(extra));
                                                couponDiscount2 = getCouponTotal(activity).add(getDiscountPrice(activity)).add(getOriginalPrice(activity));
                                            }
                                        } else if (autoFillSelf == true) {
                                            setPrevPayable(activity, getDiscountAmount(activity));
                                            couponDiscount2 = getDiscountPrice(activity).add(getOriginalPrice(activity)).add(getPrevPayable(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                setPrevPayable(activity, getDiscountAmount(activity).subtract(extra));
                                                couponDiscount2 = getPrevPayable(activity).add(getDiscountPrice(activity)).add(getOriginalPrice(activity));
                                            }
                                        }
                                    }
                                }
                            } else {
                                // There is no applied coupon, so the switch share is counted first
                                // and alone, and trimmed to totalPrice if larger.
                                couponDiscount2 = getDiscountPrice(activity);
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                    setPayable(activity, getTotalPrice(activity).subtract(extra));
                                    couponDiscount2 = getDiscountPrice(activity);
                                    if (balanceSelected == true) {
                                        balanceSelected = false;
                                        setCouponTotal(activity, getCouponBaseValue(activity));
                                        getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                    if (autoFillSelf == true) {
                                        autoFillSelf = false;
                                        setPrevPayable(activity, getCouponBaseValue(activity));
                                        getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                } else {
                                    if (balanceSelected == true) {
                                        setCouponTotal(activity, getCouponAmount(activity));
                                        couponDiscount2 = getDiscountPrice(activity).add(getCouponTotal(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == -1) {
                                            if (autoFillSelf == true) {
                                                setPrevPayable(activity, getDiscountAmount(activity));
                                                couponDiscount2 = getDiscountPrice(activity).add(getCouponTotal(activity)).add(getPrevPayable(activity));
                                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                    BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                    setPrevPayable(activity, getDiscountAmount(activity).subtract(extra));
                                                    couponDiscount2 = getDiscountPrice(activity).add(getCouponTotal(activity)).add(getPrevPayable(activity));
                                                }
                                            }
                                        } else {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setCouponTotal(activity, getCouponAmount(activity).subtract(extra));
                                            couponDiscount2 = getCouponTotal(activity).add(getDiscountPrice(activity));
                                        }
                                    } else if (autoFillSelf == true) {
                                        setPrevPayable(activity, getDiscountAmount(activity));
                                        couponDiscount2 = getDiscountPrice(activity).add(getPrevPayable(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setPrevPayable(activity, getDiscountAmount(activity).subtract(extra));
                                            couponDiscount2 = getPrevPayable(activity).add(getDiscountPrice(activity));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The hint shows the applied coupon as a negative amount when one is set.
                    // Otherwise it shows how many coupons can still be used.
                    if (getOriginalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                        getCouponHintView(activity).setText("-¥" + getOriginalPrice(activity));
                    } else {
                        getCouponHintView(activity).setText(getUsableCouponCount(activity)
                                + getResources().getString(net.syrivik.mima96.R.string.number_can_use));
                    }
                    // Both views are refreshed on every path through the handler, including the
                    // one where nothing changed.
                    updateDiscountViews(activity);
                    updatePayAmount(activity);
                    return;
                }
                String warning = getResources().getString(net.syrivik.mima96.R.string.kcq_warning);
                dialogs(2, warning);
            }
        });
        // Same recalculation, driven by the balance toggle and balanceSelected. It acts only while
        // getCouponAmount is above the base value, so a zero balance leaves the state unchanged.
        alipayToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                V10ActivityEnrollActivity activity = V10ActivityEnrollActivity.this;
                if (couponRecords.size() == 0) {
                    if (getCouponAmount(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                        // Turning balance off: its share goes back to the base value and the sum
                        // is rebuilt from the coupon, switch and autoFillSelf shares.
                        if (balanceSelected == true) {
                            balanceSelected = false;
                            setCouponTotal(activity, getCouponBaseValue(activity));
                            getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                            if (getOriginalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                                couponDiscount2 = getOriginalPrice(activity);
                                if (couponDiscount2.compareTo(totalPrice) == -1) {
                                    if (useCoupon == true) {
                                        setPayable(activity, getTotalPrice(activity));
                                        couponDiscount2 = getDiscountPrice(activity).add(getOriginalPrice(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setPayable(activity, getTotalPrice(activity).subtract(extra));
                                            couponDiscount2 = getDiscountPrice(activity).add(getOriginalPrice(activity));
                                            if (autoFillSelf == true) {
                                                autoFillSelf = false;
                                                setPrevPayable(activity, getCouponBaseValue(activity));
                                                getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                            }
                                        } else if (autoFillSelf == true) {
                                            setPrevPayable(activity, getDiscountAmount(activity));
                                            couponDiscount2 = getDiscountPrice(activity).add(getOriginalPrice(activity)).add(getPrevPayable(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                setPrevPayable(activity, getDiscountAmount(activity).subtract(extra));
                                                couponDiscount2 = getPrevPayable(activity).add(getDiscountPrice(activity)).add(getOriginalPrice(activity));
                                            }
                                        }
                                    } else if (autoFillSelf == true) {
                                        setPrevPayable(activity, getDiscountAmount(activity));
                                        couponDiscount2 = getOriginalPrice(activity).add(getPrevPayable(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setPrevPayable(activity, getDiscountAmount(activity).subtract(extra));
                                            couponDiscount2 = getOriginalPrice(activity).add(getPrevPayable(activity));
                                        }
                                    }
                                } else {
                                    // The coupon alone already reaches totalPrice, so the switch
                                    // and autoFillSelf are also turned off along with balance.
                                    if (useCoupon == true) {
                                        useCoupon = false;
                                        setPayable(activity, getCouponBaseValue(activity));
                                        getWechatToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                    if (autoFillSelf == true) {
                                        autoFillSelf = false;
                                        setPrevPayable(activity, getCouponBaseValue(activity));
                                        getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                }
                            } else {
                                if (useCoupon == true) {
                                    setPayable(activity, getTotalPrice(activity));
                                    couponDiscount2 = getDiscountPrice(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                        setPayable(activity, getTotalPrice(activity).subtract(extra));
                                        couponDiscount2 = getDiscountPrice(activity);
                                        if (autoFillSelf == true) {
                                            autoFillSelf = false;
                                            setPrevPayable(activity, getCouponBaseValue(activity));
                                            getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                    } else if (autoFillSelf == true) {
                                        setPrevPayable(activity, getDiscountAmount(activity));
                                        couponDiscount2 = getDiscountPrice(activity).add(getPrevPayable(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setPrevPayable(activity, getDiscountAmount(activity).subtract(extra));
                                            couponDiscount2 = getPrevPayable(activity).add(getDiscountPrice(activity));
                                        }
                                    }
                                } else if (autoFillSelf == true) {
                                    setPrevPayable(activity, getDiscountAmount(activity));
                                    couponDiscount2 = getPrevPayable(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                        setPrevPayable(activity, getDiscountAmount(activity).subtract(extra));
                                        couponDiscount2 = getPrevPayable(activity);
                                    }
                                } else {
                                    couponDiscount2 = getCouponBaseValue(activity);
                                }
                            }
                        } else {
                            // Turning balance on: its share starts at the full getCouponAmount and
                            // is cut only if the sum overshoots.
                            balanceSelected = true;
                            setCouponTotal(activity, getCouponAmount(activity));
                            getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch1);
                            if (getOriginalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                                couponDiscount2 = getOriginalPrice(activity);
                                if (couponDiscount2.compareTo(totalPrice) == -1) {
                                    if (useCoupon == true) {
                                        setPayable(activity, getTotalPrice(activity));
                                        couponDiscount2 = getDiscountPrice(activity).add(getOriginalPrice(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setPayable(activity, getTotalPrice(activity).subtract(extra));
                                            couponDiscount2 = getDiscountPrice(activity).add(getOriginalPrice(activity));
                                            if (autoFillSelf == true) {
                                                autoFillSelf = false;
                                                setPrevPayable(activity, getCouponBaseValue(activity));
                                                getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                            }
                                        } else {
                                            // The balance share was already set above when the
                                            // toggle turned on, so it is added here without being
                                            // set again.
                                            couponDiscount2 = getDiscountPrice(activity).add(getOriginalPrice(activity)).add(getCouponTotal(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                setCouponTotal(activity, getCouponAmount(activity).subtract(extra));
                                                couponDiscount2 = getCouponTotal(activity).add(getDiscountPrice(activity)).add(getOriginalPrice(activity));
                                            } else if (autoFillSelf == true) {
                                                setPrevPayable(activity, getDiscountAmount(activity));
                                                couponDiscount2 = getDiscountPrice(activity).add(getOriginalPrice(activity)).add(getCouponTotal(activity)).add(getPrevPayable(activity));
                                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                    BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                    setPrevPayable(activity, getDiscountAmount(activity).subtract(extra));
                                                    couponDiscount2 = getDiscountPrice(activity).add(getOriginalPrice(activity)).add(getCouponTotal(activity)).add(getPrevPayable(activity));
                                                }
                                            }
                                        }
                                    } else {
                                        couponDiscount2 = getOriginalPrice(activity).add(getCouponTotal(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setCouponTotal(activity, getCouponAmount(activity).subtract(extra));
                                            couponDiscount2 = getCouponTotal(activity).add(getOriginalPrice(activity));
                                        } else if (autoFillSelf == true) {
                                            setPrevPayable(activity, getDiscountAmount(activity));
                                            couponDiscount2 = getOriginalPrice(activity).add(getCouponTotal(activity)).add(getPrevPayable(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                setPrevPayable(activity, getDiscountAmount(activity).subtract(extra));
                                                couponDiscount2 = getOriginalPrice(activity).add(getCouponTotal(activity)).add(getPrevPayable(activity));
                                            }
                                        }
                                    }
                                } else {
                                    // The coupon covers the whole total. Balance has just been
                                    // turned on, yet its flag stays set while the switch and
                                    // autoFillSelf are turned off.
                                    if (useCoupon == true) {
                                        useCoupon = false;
                                        setPayable(activity, getCouponBaseValue(activity));
                                        getWechatToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                    if (autoFillSelf == true) {
                                        autoFillSelf = false;
                                        setPrevPayable(activity, getCouponBaseValue(activity));
                                        getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                }
                            } else {
                                if (useCoupon == true) {
                                    setPayable(activity, getTotalPrice(activity));
                                    couponDiscount2 = getDiscountPrice(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                        setPayable(activity, getTotalPrice(activity).subtract(extra));
                                        couponDiscount2 = getDiscountPrice(activity);
                                        if (autoFillSelf == true) {
                                            autoFillSelf = false;
                                            setPrevPayable(activity, getCouponBaseValue(activity));
                                            getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                    } else {
                                        setCouponTotal(activity, getCouponAmount(activity));
                                        couponDiscount2 = getDiscountPrice(activity).add(getCouponTotal(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setCouponTotal(activity, getCouponAmount(activity).subtract(extra));
                                            couponDiscount2 = getCouponTotal(activity).add(getDiscountPrice(activity));
                                            if (autoFillSelf == true) {
                                                autoFillSelf = false;
                                                setPrevPayable(activity, getCouponBaseValue(activity));
                                                getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                            }
                                        } else if (autoFillSelf == true) {
                                            setPrevPayable(activity, getDiscountAmount(activity));
                                            couponDiscount2 = getDiscountPrice(activity).add(getCouponTotal(activity)).add(getPrevPayable(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                setPrevPayable(activity, getDiscountAmount(activity).subtract(extra));
                                                couponDiscount2 = getDiscountPrice(activity).add(getCouponTotal(activity)).add(getPrevPayable(activity));
                                            }
                                        }
                                    }
                                } else {
                                    // Balance is the only deduction, so it is trimmed to
                                    // totalPrice directly.
                                    couponDiscount2 = getCouponTotal(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                        setCouponTotal(activity, getCouponAmount(activity).subtract(extra));
                                        couponDiscount2 = getCouponTotal(activity);
                                        if (autoFillSelf == true) {
                                            autoFillSelf = false;
                                            setPrevPayable(activity, getCouponBaseValue(activity));
                                            getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                    } else if (autoFillSelf == true) {
                                        setPrevPayable(activity, getDiscountAmount(activity));
                                        couponDiscount2 = getCouponTotal(activity).add(getPrevPayable(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setPrevPayable(activity, getDiscountAmount(activity).subtract(extra));
                                            couponDiscount2 = getPrevPayable(activity).add(getCouponTotal(activity));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (getOriginalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                        getCouponHintView(activity).setText("-¥" + getOriginalPrice(activity));
                    } else {
                        getCouponHintView(activity).setText(getUsableCouponCount(activity)
                                + getResources().getString(net.syrivik.mima96.R.string.number_can_use));
                    }
                    updateDiscountViews(activity);
                    updatePayAmount(activity);
                    return;
                }
                String warning = getResources().getString(net.syrivik.mima96.R.string.kcq_warning);
                dialogs(2, warning);
            }
        });
        // Same recalculation for autoFillSelf. It acts only while getDiscountAmount is above the
        // base value.
        balanceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                V10ActivityEnrollActivity activity = V10ActivityEnrollActivity.this;
                if (couponRecords.size() == 0) {
                    if (getDiscountAmount(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                        // Turning autoFillSelf off: its share is reset first, then the coupon,
                        // switch and balance shares are rebuilt without it.
                        if (autoFillSelf == true) {
                            autoFillSelf = false;
                            getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                            setPrevPayable(activity, getCouponBaseValue(activity));
                            if (getOriginalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                                couponDiscount2 = getOriginalPrice(activity);
                                if (couponDiscount2.compareTo(totalPrice) == -1) {
                                    if (useCoupon == true) {
                                        setPayable(activity, getTotalPrice(activity));
                                        couponDiscount2 = getDiscountPrice(activity).add(getOriginalPrice(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setPayable(activity, getTotalPrice(activity).subtract(extra));
                                            couponDiscount2 = getDiscountPrice(activity).add(getOriginalPrice(activity));
                                            if (balanceSelected == true) {
                                                balanceSelected = false;
                                                setCouponTotal(activity, getCouponBaseValue(activity));
                                                getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                            }
                                        } else if (balanceSelected == true) {
                                            setCouponTotal(activity, getCouponAmount(activity));
                                            couponDiscount2 = getDiscountPrice(activity).add(getOriginalPrice(activity)).add(getCouponTotal(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                setCouponTotal(activity, getCouponAmount(activity).subtract(extra));
                                                couponDiscount2 = getCouponTotal(activity).add(getDiscountPrice(activity)).add(getOriginalPrice(activity));
                                            }
                                        }
                                    } else if (balanceSelected == true) {
                                        setCouponTotal(activity, getCouponAmount(activity));
                                        couponDiscount2 = getOriginalPrice(activity).add(getCouponTotal(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                            setCouponTotal(activity, activity.sub(getCouponAmount(activity), extra));
                                            couponDiscount2 = activity.add(getCouponTotal(activity), getOriginalPrice(activity));
                                        }
                                    }
                                } else {
                                    if (useCoupon == true) {
                                        useCoupon = false;
                                        setPayable(activity, getCouponBaseValue(activity));
                                        getWechatToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                    if (balanceSelected == true) {
                                        balanceSelected = false;
                                        setCouponTotal(activity, getCouponBaseValue(activity));
                                        getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                }
                            } else {
                                if (useCoupon == true) {
                                    setPayable(activity, getTotalPrice(activity));
                                    couponDiscount2 = getDiscountPrice(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                        setPayable(activity, activity.sub(getTotalPrice(activity), extra));
                                        couponDiscount2 = getDiscountPrice(activity);
                                        if (balanceSelected == true) {
                                            balanceSelected = false;
                                            setCouponTotal(activity, getCouponBaseValue(activity));
                                            getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                    } else if (balanceSelected == true) {
                                        setCouponTotal(activity, getCouponAmount(activity));
                                        couponDiscount2 = getDiscountPrice(activity).add(getCouponTotal(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                            setCouponTotal(activity, activity.sub(getCouponAmount(activity), extra));
                                            couponDiscount2 = getCouponTotal(activity).add(getDiscountPrice(activity));
                                        }
                                    }
                                } else if (balanceSelected == true) {
                                    setCouponTotal(activity, getCouponAmount(activity));
                                    couponDiscount2 = getCouponTotal(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                        setCouponTotal(activity, activity.sub(getCouponAmount(activity), extra));
                                        couponDiscount2 = getCouponTotal(activity);
                                    }
                                } else {
                                    couponDiscount2 = getCouponBaseValue(activity);
                                }
                            }
                        } else if (couponDiscount2.compareTo(totalPrice) == -1) {
                            // Turning on: the autoFillSelf share starts at getDiscountAmount and
                            // is added last, after every other share.
                            autoFillSelf = true;
                            setPrevPayable(activity, getDiscountAmount(activity));
                            getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch1);
                            if (getOriginalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                                couponDiscount2 = getOriginalPrice(activity);
                                // The coupon alone is above totalPrice, so every toggle is turned
                                // off, including the one just turned on.
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    if (useCoupon == true) {
                                        useCoupon = false;
                                        setPayable(activity, getCouponBaseValue(activity));
                                        getWechatToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                    if (balanceSelected == true) {
                                        balanceSelected = false;
                                        setCouponTotal(activity, getCouponBaseValue(activity));
                                        getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                    autoFillSelf = false;
                                    setPrevPayable(activity, getCouponBaseValue(activity));
                                    getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                } else {
                                    if (useCoupon == true) {
                                        setPayable(activity, getTotalPrice(activity));
                                        couponDiscount2 = activity.add(getDiscountPrice(activity), getOriginalPrice(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                            setPayable(activity, activity.sub(getTotalPrice(activity), extra));
                                            couponDiscount2 = activity.add(getDiscountPrice(activity), getOriginalPrice(activity));
                                            if (balanceSelected == true) {
                                                balanceSelected = false;
                                                setCouponTotal(activity, getCouponBaseValue(activity));
                                                getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                            }
                                            autoFillSelf = false;
                                            setPrevPayable(activity, getCouponBaseValue(activity));
                                            getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        } else {
                                            if (balanceSelected == true) {
                                                setCouponTotal(activity, getCouponAmount(activity));
                                                couponDiscount2 = activity.add(activity.add(getDiscountPrice(activity), getOriginalPrice(activity)),
                                                        getCouponTotal(activity));
                                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                    BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                                    setCouponTotal(activity, activity.sub(getCouponAmount(activity), extra));
                                                    couponDiscount2 = activity.add(getCouponTotal(activity),
                                                            activity.add(getDiscountPrice(activity), getOriginalPrice(activity)));
                                                    // The balance share already reached totalPrice, so
                                                    // autoFillSelf is turned back off because no amount
                                                    // is left for it.
                                                    autoFillSelf = false;
                                                    setPrevPayable(activity, getCouponBaseValue(activity));
                                                    getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                                } else {
                                                    // The autoFillSelf share, set when the toggle turned
                                                    // on, is added last and trimmed to the remaining
                                                    // amount if the sum goes over.
                                                    couponDiscount2 = activity.add(activity.add(activity.add(getDiscountPrice(activity), getOriginalPrice(activity)),
                                                            getCouponTotal(activity)), getPrevPayable(activity));
                                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                        BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                                        setPrevPayable(activity, activity.sub(getDiscountAmount(activity), extra));
                                                        couponDiscount2 = activity.add(getPrevPayable(activity),
                                                                activity.add(activity.add(getDiscountPrice(activity), getOriginalPrice(activity)),
                                                                        getCouponTotal(activity)));
                                                    }
                                                }
                                            } else {
                                                couponDiscount2 = activity.add(activity.add(getDiscountPrice(activity), getOriginalPrice(activity)),
                                                        getPrevPayable(activity));
                                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                    BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                                    setPrevPayable(activity, activity.sub(getDiscountAmount(activity), extra));
                                                    couponDiscount2 = activity.add(getPrevPayable(activity),
                                                            activity.add(getDiscountPrice(activity), getOriginalPrice(activity)));
                                                }
                                            }
                                        }
                                    } else if (balanceSelected == true) {
                                        setCouponTotal(activity, getCouponAmount(activity));
                                        couponDiscount2 = getOriginalPrice(activity).add(getCouponTotal(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                            setCouponTotal(activity, activity.sub(getCouponAmount(activity), extra));
                                            couponDiscount2 = activity.add(getCouponTotal(activity), getOriginalPrice(activity));
                                            autoFillSelf = false;
                                            setPrevPayable(activity, getCouponBaseValue(activity));
                                            getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        } else {
                                            couponDiscount2 = activity.add(activity.add(getOriginalPrice(activity), getCouponTotal(activity)),
                                                    getPrevPayable(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                                setPrevPayable(activity, activity.sub(getDiscountAmount(activity), extra));
                                                couponDiscount2 = activity.add(getPrevPayable(activity),
                                                        activity.add(getOriginalPrice(activity), getCouponTotal(activity)));
                                            }
                                        }
                                    } else {
                                        couponDiscount2 = activity.add(getOriginalPrice(activity), getPrevPayable(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                            setPrevPayable(activity, activity.sub(getDiscountAmount(activity), extra));
                                            couponDiscount2 = activity.add(getPrevPayable(activity), getOriginalPrice(activity));
                                        }
                                    }
                                }
                            } else {
                                if (useCoupon == true) {
                                    setPayable(activity, getTotalPrice(activity));
                                    couponDiscount2 = getDiscountPrice(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                        setPayable(activity, activity.sub(getTotalPrice(activity), extra));
                                        couponDiscount2 = getDiscountPrice(activity);
                                        if (balanceSelected == true) {
                                            balanceSelected = false;
                                            setCouponTotal(activity, getCouponBaseValue(activity));
                                            getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                        autoFillSelf = false;
                                        setPrevPayable(activity, getCouponBaseValue(activity));
                                        getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    } else {
                                        if (balanceSelected == true) {
                                            setCouponTotal(activity, getCouponAmount(activity));
                                            couponDiscount2 = getDiscountPrice(activity).add(getCouponTotal(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                                setCouponTotal(activity, activity.sub(getCouponAmount(activity), extra));
                                                couponDiscount2 = getCouponTotal(activity).add(getDiscountPrice(activity));
                                                autoFillSelf = false;
                                                setPrevPayable(activity, getCouponBaseValue(activity));
                                                getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                            } else {
                                                couponDiscount2 = activity.add(activity.add(getDiscountPrice(activity), getCouponTotal(activity)),
                                                        getPrevPayable(activity));
                                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                    BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                                    setPrevPayable(activity, activity.sub(getDiscountAmount(activity), extra));
                                                    couponDiscount2 = activity.add(getPrevPayable(activity),
                                                            activity.add(getDiscountPrice(activity), getCouponTotal(activity)));
                                                }
                                            }
                                        } else {
                                            couponDiscount2 = getDiscountPrice(activity).add(getPrevPayable(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                                setPrevPayable(activity, activity.sub(getDiscountAmount(activity), extra));
                                                couponDiscount2 = activity.add(getPrevPayable(activity), getDiscountPrice(activity));
                                            }
                                        }
                                    }
                                } else if (balanceSelected == true) {
                                    setCouponTotal(activity, getCouponAmount(activity));
                                    couponDiscount2 = getCouponTotal(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                        setCouponTotal(activity, activity.sub(getCouponAmount(activity), extra));
                                        couponDiscount2 = getCouponTotal(activity);
                                        autoFillSelf = false;
                                        setPrevPayable(activity, getCouponBaseValue(activity));
                                        getBankToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    } else {
                                        couponDiscount2 = getCouponTotal(activity).add(getPrevPayable(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                            setPrevPayable(activity, activity.sub(getDiscountAmount(activity), extra));
                                            couponDiscount2 = getPrevPayable(activity).add(getCouponTotal(activity));
                                        }
                                    }
                                } else {
                                    // autoFillSelf is the only active share, so it alone is
                                    // trimmed to totalPrice.
                                    couponDiscount2 = getPrevPayable(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                        setPrevPayable(activity, activity.sub(getDiscountAmount(activity), extra));
                                        couponDiscount2 = getPrevPayable(activity);
                                    }
                                }
                            }
                        } else {
                            ToastHelper.show(getContext(activity), "当前支付金额已抵扣完，不需要使用余额抵扣");
                        }
                    }
                    if (getOriginalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                        getCouponHintView(activity).setText("-¥" + getOriginalPrice(activity));
                    } else {
                        getCouponHintView(activity).setText(getUsableCouponCount(activity)
                                + getResources().getString(net.syrivik.mima96.R.string.number_can_use));
                    }
                    updateDiscountViews(activity);
                    updatePayAmount(activity);
                    return;
                }
                String warning = getResources().getString(net.syrivik.mima96.R.string.kcq_warning);
                dialogs(2, warning);
            }
        });
        // This option is selectable only for course codes "1" and "2". The first option gets the
        // selected icon and the other two get the plain one.
        attendMethodView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V10ActivityEnrollActivity activity = V10ActivityEnrollActivity.this;
                Log.i("openingMethod=", String.valueOf(getCourseCode(activity)));
                if (getCourseCode(activity).equals("1") || getCourseCode(activity).equals("2")) {
                    Drawable drawable = getResources().getDrawable(net.syrivik.mima96.R.mipmap.icon_select_on);
                    // setCompoundDrawables draws with the bounds already on the drawable, so the
                    // bounds must be set first or the icon stays invisible.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    getFirstOptionView(activity).setCompoundDrawables(drawable, null, null, null);
                    Drawable drawable1 = getResources().getDrawable(net.syrivik.mima96.R.mipmap.icon_select);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    getSecondOptionView(activity).setCompoundDrawables(drawable1, null, null, null);
                    Drawable drawable2 = getResources().getDrawable(net.syrivik.mima96.R.mipmap.icon_select);
                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                    getThirdOptionView(activity).setCompoundDrawables(drawable2, null, null, null);
                    setAttendMethod(activity, "1");
                    setAttendInfo(activity, getFirstAttendInfo(activity));
                    // The discounted fee takes priority over the regular fee whenever
                    // hasDiscountedFee is true.
                    if (hasDiscountedFee(activity)) {
                        setAttendFee(activity, getDiscountedFee(activity));
                    } else {
                        setAttendFee(activity, getRegularFee(activity));
                    }
                }
                // The pay amount is refreshed on every tap, even when the course code does not
                // allow this option.
                updatePayAmount(activity);
            }
        });
        // This option is selectable only for course codes "2" and "3". It sets the second option
        // as selected and records attend method "2".
        attendMethodView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V10ActivityEnrollActivity activity = V10ActivityEnrollActivity.this;
                Log.i("openingMethod===", String.valueOf(getCourseCode(activity)));
                if (getCourseCode(activity).equals("3") || getCourseCode(activity).equals("2")) {
                    Drawable drawable = getResources().getDrawable(net.syrivik.mima96.R.mipmap.icon_select);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    getFirstOptionView(activity).setCompoundDrawables(drawable, null, null, null);
                    Drawable drawable1 = getResources().getDrawable(net.syrivik.mima96.R.mipmap.icon_select_on);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    getSecondOptionView(activity).setCompoundDrawables(drawable1, null, null, null);
                    Drawable drawable2 = getResources().getDrawable(net.syrivik.mima96.R.mipmap.icon_select);
                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                    getThirdOptionView(activity).setCompoundDrawables(drawable2, null, null, null);
                    setAttendMethod(activity, "2");
                    setAttendInfo(activity, getSecondAttendInfo(activity));
                    if (hasDiscountedFee(activity)) {
                        setAttendFee(activity, getDiscountedFee(activity));
                    } else {
                        setAttendFee(activity, getRegularFee(activity));
                    }
                }
                // As with the first option, the pay amount is refreshed on every tap.
                updatePayAmount(activity);
            }
        });
    }
}
