/*
 * Drives a course enrollment screen. loadEnrollInfo fetches the price, the user's own contact,
 * course coupons, red packets and the points, wallet and learning fund limits, then
 * initAttendMethod and populateContactList lead into updateSummary, which rebuilds every total
 * from the contact count. The pickers opened from the rows report back through onActivityResult.
 * The three deduction toggles share the flags couponSelected, attendMethodShown and hasBalance and
 * the running sum couponDeduction with onActivityResult, trimming whichever source pushes the sum
 * past hongbaoAmount2. ajaxSubmitForm reads those same fields to post the form, and a Handler
 * message dismisses the progress dialog once the response or error arrives.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.CouponRecord;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.EnrollContact;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import app.util.UrlBuilder;
import app.util.ToastUtil;
import java.util.HashMap;
import java.util.Map;
import ly.count.android.sdk.Countly;
import net.syrivik.mima96.domain.EnrollProduct;
import org.json.JSONObject;
import app.common.JsonRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.Toast;
import java.io.Serializable;
import com.android.volley.Request;
import app.util.AuthRequest;
import org.json.JSONArray;

public class ActivityEnrollNewActivity extends Activity {

    // 报名人列表项中的控件
    public static class ViewHolder {
        /**
         * Bound in populateContactList: nameText is R.id.phone_tv and shows the mobile number,
         * nameText2 is R.id.name and shows the contact name, avatarImage is the delete icon
         * (R.id.delete) and iconImage the intake marker (R.id.select).
         */
        public TextView nameText;
        public TextView idCardText;
        public TextView nameText2;
        public TextView myselfText;
        public ImageView avatarImage;
        public ImageView iconImage;
    }

    /**
     * Static pointer to the live activity, assigned in onCreate and set back to null in onDestroy;
     * it is null before the first onCreate and after destruction, so readers must check it.
     */
    public static ActivityEnrollNewActivity instance;
    /**
     * Assigned to this in onCreate; dialogs and loadEnrollInfo use it, so neither may run before
     * onCreate has set it.
     */
    public Context context;
    // 选课程当中的后退按钮
    public ImageButton backButton;
    // 课程标题
    public TextView balanceText;
    // 课程时间段
    public TextView amountText;
    /**
     * Read from the enroll_type intent extra, 0 when absent. It is the last path segment of the
     * pre-enrollment request and is posted as enroll_type; the value 5 also decides whether
     * choosing an attend method changes payableAmount.
     */
    public int courseId;
    /**
     * Bound to R.id.time2 and filled with the actPlace string from the pre-enrollment response.
     */
    public TextView attendMethodText;
    /**
     * Bound to R.id.grade; updateSummary writes the unit price followed by priceDescription in
     * full-width brackets.
     */
    public TextView genderIconOne;
    /**
     * Bound to R.id.number; updateSummary writes the contact count followed by the 人 suffix.
     */
    public TextView genderIconTwo;
    // 课程券数量
    public TextView couponText;
    /**
     * Red packet row: shows the count of usable red packets while none is active, or the negative
     * red packet amount once one is; tapping it opens the red packet picker.
     */
    public TextView couponText2;
    // 积分抵扣
    public TextView couponLabel;
    /**
     * balanceLabel and consumeText show the wallet deduction (cashAmount) and learning fund
     * deduction (learningBalance) now in use; updateDiscounts rewrites both after each
     * recalculation.
     */
    public TextView balanceLabel;
    public TextView consumeText;
    /**
     * learnAmountText and balanceAmountText show the learning fund total (cashDeduction) and
     * wallet total (balanceLimit) available; loadEnrollInfo sets them once per load.
     */
    public TextView learnAmountText;
    public TextView balanceAmountText;
    // 总计
    public TextView allMoneyText;
    // 优惠
    public TextView discountText;
    // 支付
    public TextView payText;
    /**
     * Shows totalFlowAmount, the per-contact flow fee times the contact count.
     */
    public TextView flowMoneyText;
    /**
     * Bound to R.id.submit; its click listener is the submit action, so this view is the submit
     * button rather than a coupon count.
     */
    public TextView couponCountText;
    /**
     * The points, wallet and learning fund rows; loadEnrollInfo makes each visible only when the
     * server sends the matching amount, and hides learnLayout again when the fund total is zero.
     */
    public RelativeLayout scoreLayout;
    public RelativeLayout balanceLayout;
    public RelativeLayout learnLayout;
    /**
     * Each toggle drives one deduction source: attendToggle points (couponSelected, balance),
     * balanceToggle learning fund (attendMethodShown, learningBalance), redPacketToggle wallet
     * (hasBalance, cashAmount). The on and off look comes from setButtonDrawable with switch1 or
     * switch2, set by hand wherever a flag changes, so drawable and flag stay in step through
     * code, not through the checked state.
     */
    public ToggleButton attendToggle;
    public ToggleButton balanceToggle;
    public ToggleButton redPacketToggle;
    /**
     * Opens the points rules dialog built from four string resources.
     */
    public ImageView askImage;
    /**
     * Visible while loadEnrollInfo waits for its response; hidden again on success, on error and
     * when parsing throws.
     */
    public ProgressBar progressBar;
    // 输入留言
    public EditText inputEditText;
    // 联系人列表
    public LinearLayout contactContainer;
    /**
     * Opens the contact picker for request code 1; loadEnrollInfo shows it only when isDbm is
     * true.
     */
    public RelativeLayout addRelationLayout;
    /**
     * Made visible only after a successful load, so this block stays hidden while loading or after
     * a failed load.
     */
    public RelativeLayout secondLayout;
    /**
     * flowLayout and flowView appear only when the per-contact flow fee is positive;
     * attendMethodLayout and attendMethodView are shown after each successful load.
     */
    public RelativeLayout flowLayout;
    public View flowView;
    public RelativeLayout attendMethodLayout;
    public View attendMethodView;

    /**
     * The three attend method choices; the selected one gets the enroll_man icon and the others
     * enroll_wm, and attendMethod records which of the first two is selected.
     */
    public TextView attendMethod1Text;
    public TextView attendMethod2Text;
    public TextView attendMethod3Text;

    // 集合及数据
    public List<EnrollContact> contacts = new ArrayList<EnrollContact>();
    /**
     * Mirrors contacts as last returned by the contact picker; onActivityResult clears and refills
     * both lists together.
     */
    public List<EnrollContact> pendingContacts = new ArrayList<EnrollContact>();

    // 课程实体类
    public Course course;

    /**
     * Red packet deduction in use: the first chosen red packet's price, capped at hongbaoAmount2,
     * or balance2 when none is chosen. The handlers test hongbaoAmount > balance2 to tell whether
     * a red packet is active. Posted as hongbao_amount.
     */
    public BigDecimal hongbaoAmount = BigDecimal.ZERO;
    /**
     * Points deduction in use: deductedAmount, minus any overshoot, while couponSelected is true,
     * otherwise balance2. Posted multiplied by 100 as userpoints.
     */
    public BigDecimal balance = BigDecimal.ZERO;
    /**
     * Wallet deduction in use: balanceLimit, minus any overshoot, while hasBalance is true,
     * otherwise balance2. Posted as userwallet.
     */
    public BigDecimal cashAmount = BigDecimal.ZERO;
    /**
     * Learning fund deduction in use: cashDeduction, minus any overshoot, while attendMethodShown
     * is true, otherwise balance2. Posted as learningfund.
     */
    public BigDecimal learningBalance = BigDecimal.ZERO;
    /**
     * Wallet total available, from userConsume.totalAmount; the wallet toggle changes nothing
     * unless this is above balance2.
     */
    public BigDecimal balanceLimit = BigDecimal.ZERO;
    /**
     * Untrimmed price of the chosen red packet. When the red packet alone overshoots,
     * hongbaoAmount is rebuilt as couponPrice minus the overshoot, so this field must keep the
     * full price.
     */
    public BigDecimal couponPrice = BigDecimal.ZERO;
    /**
     * Points deductible amount in money, from userPoints.deductibleAmount; the points toggle acts
     * only when it is above balance2, and updateDiscounts shows it times 100 while the toggle is
     * off.
     */
    public BigDecimal deductedAmount = BigDecimal.ZERO;
    /**
     * Learning fund total available, from learningFund.totalAmount; the learning fund toggle acts
     * only when this is above balance2.
     */
    public BigDecimal cashDeduction = BigDecimal.ZERO;
    // 每人的流量金额
    public BigDecimal deductedFund = BigDecimal.ZERO;
    /**
     * True while the points deduction is on; updateDiscounts picks the points label from it and
     * ajaxSubmitForm sends userpoints only then.
     */
    public boolean couponSelected = false;
    /**
     * True while the learning fund deduction is on; ajaxSubmitForm sends learningfund only then.
     */
    public boolean attendMethodShown = false;
    /**
     * True while the wallet deduction is on; ajaxSubmitForm sends userwallet only then.
     */
    public boolean hasBalance = false;
    // 报名单价
    public BigDecimal payableAmount = BigDecimal.ZERO;
    /**
     * Set from the isDbm flag of the response; true shows addRelationLayout so more contacts can
     * be picked.
     */
    public boolean hasLearn = false;
    // 优惠金额
    public BigDecimal couponDeduction = BigDecimal.ZERO;
    // 报名金额 + 流量金额
    public BigDecimal hongbaoAmount2 = BigDecimal.ZERO;
    // 报名金额合计
    public BigDecimal couponAmount = BigDecimal.ZERO;
    // 流量金额合计
    public BigDecimal totalFlowAmount = BigDecimal.ZERO;
    // 实付金额
    public BigDecimal hongbaoDeduction = BigDecimal.ZERO;
    /**
     * Course coupons chosen in the coupon picker. While non-empty, every deduction toggle and the
     * red packet row only show a warning, updateSummary deducts one unit price per coupon, and
     * submit requires exactly one coupon per contact.
     */
    public List<CouponRecord> selectedCoupons = new ArrayList<CouponRecord>();
    /**
     * Course coupons offered to the picker: filled from couponList on load, then replaced by the
     * picker's newList extra.
     */
    public List<CouponRecord> availableCoupons = new ArrayList<CouponRecord>();
    /**
     * Red packets chosen in the red packet picker; only the first entry's price and id are used.
     */
    public List<CouponRecord> balanceCoupons = new ArrayList<CouponRecord>();
    /**
     * Red packets from the hongbao array, handed to the red packet picker as its list extra.
     */
    public List<CouponRecord> coursePrice = new ArrayList<CouponRecord>();

    /**
     * Ids of selectedCoupons, rebuilt before opening the coupon picker and sent as list2.
     */
    public ArrayList<Integer> checkedIds = new ArrayList<Integer>();
    /**
     * Ids of balanceCoupons, rebuilt before opening the red packet picker and sent as list2.
     */
    public ArrayList<Integer> couponIdList = new ArrayList<Integer>();
    // 可用的课程券数量
    public int couponCount = 0;
    /**
     * Number of usable red packets, from hongbaoSize; shown in couponText2 while no red packet is
     * active.
     */
    public int couponIndex = 0;

    /**
     * True from the start of ajaxSubmitForm until its response or error callback; the submit
     * listener refuses a second submit while it is set.
     */
    public boolean attendEnabled = false;
    /**
     * Starts at zero and serves as the reset value: cleared deductions and absent server amounts
     * are assigned from it, and a compareTo against it tests whether an amount is positive.
     */
    public BigDecimal balance2 = BigDecimal.ZERO;
    /**
     * Chosen attend method, "1" or "2", posted as attend_method; it stays empty when openingMethod
     * matches neither case in initAttendMethod.
     */
    public String attendMethod = "";
    /**
     * Set from attendMethodShow; when true, a submit without course coupons is refused while
     * attendMethod is empty.
     */
    public Boolean scoreSelected = Boolean.FALSE;
    // 是否显示删除按钮
    public Boolean deleteMode = Boolean.FALSE;
    /**
     * openingMethod from the server; it decides which attend method is preselected and which
     * choices respond to taps.
     */
    public String attendMethod2 = "";
    /**
     * The user's own contact from myInfo; loadEnrollInfo puts it first in contacts.
     */
    public EnrollContact currentContact;
    /**
     * enrollAmount from the response; payableAmount is set to it on load and whenever method 1 is
     * chosen under the rules below.
     */
    public BigDecimal learnFee = BigDecimal.ZERO;
    public BigDecimal balanceValue = BigDecimal.ZERO;
    /**
     * enrollType from the response, shown in brackets after the unit price.
     */
    public String priceDescription;
    /**
     * What 1 dismisses the progress dialog if it exists and is showing; both request callbacks
     * post this message rather than dismissing directly. The no-argument Handler binds to the
     * looper of the thread that creates the activity, so handleMessage runs there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (ActivityEnrollNewActivity.getProgressDialog(ActivityEnrollNewActivity.this) != null
                            && ActivityEnrollNewActivity.getProgressDialog(ActivityEnrollNewActivity.this).isShowing()) {
                        ActivityEnrollNewActivity.getProgressDialog(ActivityEnrollNewActivity.this).dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * Created on the first showDialg call and reused for later submits.
     */
    public ProgressDialog progressDialog;
    // 自定义对话框的布局
    public View dialogView;
    /**
     * The dialog most recently built by dialogs; its know button dismisses whichever dialog this
     * field holds when tapped.
     */
    public AlertDialog alertDialog;

    /**
     * Static helpers read or write one field of the given activity each; the anonymous listeners
     * and request callbacks go through them instead of touching the fields directly.
     */
    public static boolean getAttendEnabled(ActivityEnrollNewActivity activity) {
        return activity.attendEnabled;
    }

    public static BigDecimal getCashDeduction(ActivityEnrollNewActivity activity) {
        return activity.cashDeduction;
    }

    public static BigDecimal getLearningBalance(ActivityEnrollNewActivity activity) {
        return activity.learningBalance;
    }

    public static TextView getLearnAmountText(ActivityEnrollNewActivity activity) {
        return activity.learnAmountText;
    }

    public static RelativeLayout getLearnLayout(ActivityEnrollNewActivity activity) {
        return activity.learnLayout;
    }

    public static EditText getInputEditText(ActivityEnrollNewActivity activity) {
        return activity.inputEditText;
    }

    public static BigDecimal getLearnFee(ActivityEnrollNewActivity activity) {
        return activity.learnFee;
    }

    public static String getAttendMethod2(ActivityEnrollNewActivity activity) {
        return activity.attendMethod2;
    }

    public static TextView getBalanceLabel(ActivityEnrollNewActivity activity) {
        return activity.balanceLabel;
    }

    public static BigDecimal getPayableAmount(ActivityEnrollNewActivity activity) {
        return activity.payableAmount;
    }

    public static ProgressBar getProgressBar(ActivityEnrollNewActivity activity) {
        return activity.progressBar;
    }

    public static ProgressDialog getProgressDialog(ActivityEnrollNewActivity activity) {
        return activity.progressDialog;
    }

    public static EnrollContact getCurrentContact(ActivityEnrollNewActivity activity) {
        return activity.currentContact;
    }

    public static RelativeLayout getAddRelationLayout(ActivityEnrollNewActivity activity) {
        return activity.addRelationLayout;
    }

    public static RelativeLayout getSecondLayout(ActivityEnrollNewActivity activity) {
        return activity.secondLayout;
    }

    public static TextView getCouponLabel(ActivityEnrollNewActivity activity) {
        return activity.couponLabel;
    }

    public static BigDecimal getDeductedAmount(ActivityEnrollNewActivity activity) {
        return activity.deductedAmount;
    }

    public static BigDecimal getBalance(ActivityEnrollNewActivity activity) {
        return activity.balance;
    }

    public static RelativeLayout getScoreLayout(ActivityEnrollNewActivity activity) {
        return activity.scoreLayout;
    }

    public static ToggleButton getAttendToggle(ActivityEnrollNewActivity activity) {
        return activity.attendToggle;
    }

    public static ToggleButton getBalanceToggle(ActivityEnrollNewActivity activity) {
        return activity.balanceToggle;
    }

    public static ToggleButton getRedPacketToggle(ActivityEnrollNewActivity activity) {
        return activity.redPacketToggle;
    }

    public static int getCouponCount(ActivityEnrollNewActivity activity) {
        return activity.couponCount;
    }

    public static TextView getConsumeText(ActivityEnrollNewActivity activity) {
        return activity.consumeText;
    }

    public static TextView getAttendMethodText(ActivityEnrollNewActivity activity) {
        return activity.attendMethodText;
    }

    public static BigDecimal getBalance2(ActivityEnrollNewActivity activity) {
        return activity.balance2;
    }

    public static Course getCourse(ActivityEnrollNewActivity activity) {
        return activity.course;
    }

    public static void setScoreSelected(ActivityEnrollNewActivity activity, Boolean value) {
        activity.scoreSelected = value;
    }

    public static AlertDialog getAlertDialog(ActivityEnrollNewActivity activity) {
        return activity.alertDialog;
    }

    public static void setAttendMethod(ActivityEnrollNewActivity activity, String value) {
        activity.attendMethod = value;
    }

    public static Boolean getScoreSelected(ActivityEnrollNewActivity activity) {
        return activity.scoreSelected;
    }

    public static void setBalanceLimit(ActivityEnrollNewActivity activity, BigDecimal value) {
        activity.balanceLimit = value;
    }

    public static RelativeLayout getAttendMethodLayout(ActivityEnrollNewActivity activity) {
        return activity.attendMethodLayout;
    }

    public static void setCashAmount(ActivityEnrollNewActivity activity, BigDecimal value) {
        activity.cashAmount = value;
    }

    public static View getAttendMethodView(ActivityEnrollNewActivity activity) {
        return activity.attendMethodView;
    }

    public static void setBalanceValue(ActivityEnrollNewActivity activity, BigDecimal value) {
        activity.balanceValue = value;
    }

    public static String getAttendMethod(ActivityEnrollNewActivity activity) {
        return activity.attendMethod;
    }

    public static void setPriceDescription(ActivityEnrollNewActivity activity, String value) {
        activity.priceDescription = value;
    }

    public static TextView getAttendMethod1Text(ActivityEnrollNewActivity activity) {
        return activity.attendMethod1Text;
    }

    public static void setDeductedFund(ActivityEnrollNewActivity activity, BigDecimal value) {
        activity.deductedFund = value;
    }

    public static TextView getAttendMethod2Text(ActivityEnrollNewActivity activity) {
        return activity.attendMethod2Text;
    }

    public static void setCouponIndex(ActivityEnrollNewActivity activity, int value) {
        activity.couponIndex = value;
    }

    public static TextView getAttendMethod3Text(ActivityEnrollNewActivity activity) {
        return activity.attendMethod3Text;
    }

    public static void setHongbaoAmount(ActivityEnrollNewActivity activity, BigDecimal value) {
        activity.hongbaoAmount = value;
    }

    public static BigDecimal getBalanceLimit(ActivityEnrollNewActivity activity) {
        return activity.balanceLimit;
    }

    public static void setDeleteMode(ActivityEnrollNewActivity activity, Boolean value) {
        activity.deleteMode = value;
    }

    public static BigDecimal getCashAmount(ActivityEnrollNewActivity activity) {
        return activity.cashAmount;
    }

    public static void setAttendEnabled(ActivityEnrollNewActivity activity, boolean value) {
        activity.attendEnabled = value;
    }

    public static TextView getBalanceAmountText(ActivityEnrollNewActivity activity) {
        return activity.balanceAmountText;
    }

    public static void setCashDeduction(ActivityEnrollNewActivity activity, BigDecimal value) {
        activity.cashDeduction = value;
    }

    public static RelativeLayout getBalanceLayout(ActivityEnrollNewActivity activity) {
        return activity.balanceLayout;
    }

    public static void setLearningBalance(ActivityEnrollNewActivity activity, BigDecimal value) {
        activity.learningBalance = value;
    }

    public static Context getContext(ActivityEnrollNewActivity activity) {
        return activity.context;
    }

    public static void setLearnFee(ActivityEnrollNewActivity activity, BigDecimal value) {
        activity.learnFee = value;
    }

    public static TextView getCouponText(ActivityEnrollNewActivity activity) {
        return activity.couponText;
    }

    public static void setAttendMethod2(ActivityEnrollNewActivity activity, String value) {
        activity.attendMethod2 = value;
    }

    public static BigDecimal getBalanceValue(ActivityEnrollNewActivity activity) {
        return activity.balanceValue;
    }

    public static void setPayableAmount(ActivityEnrollNewActivity activity, BigDecimal value) {
        activity.payableAmount = value;
    }

    public static int getCourseId(ActivityEnrollNewActivity activity) {
        return activity.courseId;
    }

    public static void setCurrentContact(ActivityEnrollNewActivity activity, EnrollContact contact) {
        activity.currentContact = contact;
    }

    public static BigDecimal getDeductedFund(ActivityEnrollNewActivity activity) {
        return activity.deductedFund;
    }

    public static void setDeductedAmount(ActivityEnrollNewActivity activity, BigDecimal value) {
        activity.deductedAmount = value;
    }

    public static TextView getFlowMoneyText(ActivityEnrollNewActivity activity) {
        return activity.flowMoneyText;
    }

    public static void setBalance(ActivityEnrollNewActivity activity, BigDecimal value) {
        activity.balance = value;
    }

    public static RelativeLayout getFlowLayout(ActivityEnrollNewActivity activity) {
        return activity.flowLayout;
    }

    public static void setCouponCount(ActivityEnrollNewActivity activity, int value) {
        activity.couponCount = value;
    }

    public static View getFlowView(ActivityEnrollNewActivity activity) {
        return activity.flowView;
    }

    /**
     * Full reload: loadEnrollInfo clears the lists and rebuilds every amount from a fresh server
     * response.
     */
    public static void callRefreshEnrollView(ActivityEnrollNewActivity activity) {
        activity.loadEnrollInfo();
    }

    public static TextView getCouponText2(ActivityEnrollNewActivity activity) {
        return activity.couponText2;
    }

    /**
     * Forwards to the instance method; callUpdateSummary and callUpdateDiscounts below do the same
     * for their methods.
     */
    public static void callPopulateContactList(ActivityEnrollNewActivity activity) {
        activity.populateContactList();
    }

    public static int getCouponIndex(ActivityEnrollNewActivity activity) {
        return activity.couponIndex;
    }

    public static void callUpdateSummary(ActivityEnrollNewActivity activity) {
        activity.updateSummary();
    }

    public static BigDecimal getCouponPrice(ActivityEnrollNewActivity activity) {
        return activity.couponPrice;
    }

    public static void callUpdateDiscounts(ActivityEnrollNewActivity activity) {
        activity.updateDiscounts();
    }

    public static BigDecimal getHongbaoAmount(ActivityEnrollNewActivity activity) {
        return activity.hongbaoAmount;
    }

    /**
     * learnFee2 holds onlineReviewFee from the response and is the price for attend method 2 when
     * courseId is 5.
     */
    public static BigDecimal getSecondMethodPrice(ActivityEnrollNewActivity activity) {
        return activity.learnFee2;
    }

    public static void setOnlineReviewFee(ActivityEnrollNewActivity activity, BigDecimal value) {
        activity.learnFee2 = value;
    }

    /**
     * The isDbm value is stored in hasLearn, so getIsDbm and setIsDbm read and write that field.
     */
    public static boolean getIsDbm(ActivityEnrollNewActivity activity) {
        return activity.hasLearn;
    }

    public static void setIsDbm(ActivityEnrollNewActivity activity, boolean value) {
        activity.hasLearn = value;
    }

    public static Boolean getDeleteMode(ActivityEnrollNewActivity activity) {
        return activity.deleteMode;
    }

    /**
     * Rebuilds every contact row from scratch and then recomputes the totals, so any change to
     * contacts must be followed by a call here. Each row's listeners capture their index, which
     * stays valid because every removal or intake change triggers a full rebuild before another
     * tap can reach the old rows.
     */
    public final void populateContactList() {
        if (contacts != null) {
            // Existing rows are dropped first; without this each call would append a second copy
            // of the list.
            contactContainer.removeAllViews();
            // Each row fills the width with weight 1.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            for (int i = 0; i < contacts.size(); i++) {
                // Inflated with attachToRoot false so addView below attaches it with params.
                View view = LayoutInflater.from(this).inflate(R.layout.enroll_item, contactContainer, false);
                ViewHolder holder = new ViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.phone_tv);
                holder.idCardText = (TextView) view.findViewById(R.id.idcard_tv);
                holder.nameText2 = (TextView) view.findViewById(R.id.name);
                holder.myselfText = (TextView) view.findViewById(R.id.myself);
                holder.avatarImage = (ImageView) view.findViewById(R.id.delete);
                holder.iconImage = (ImageView) view.findViewById(R.id.select);
                // Intake decides the select icon: enroll_select_on when true, enroll_select_out
                // otherwise.
                if (contacts.get(i).isIntake()) {
                    holder.iconImage.setBackgroundResource(R.drawable.enroll_select_on);
                } else {
                    holder.iconImage.setBackgroundResource(R.drawable.enroll_select_out);
                }
                final EnrollContact contact = contacts.get(i);
                holder.nameText2.setText(contact.getName());
                if (contact.isIsmyself()) {
                    holder.myselfText.setVisibility(View.VISIBLE);
                } else {
                    holder.myselfText.setVisibility(View.GONE);
                }
                holder.nameText.setText(contact.getMobilephone());
                holder.idCardText.setText(contact.getIdcard());
                // Delete icons appear only while deleteMode is true.
                if (deleteMode) {
                    holder.avatarImage.setVisibility(View.VISIBLE);
                } else {
                    holder.avatarImage.setVisibility(View.GONE);
                }
                final int position = i;
                // Removing a contact changes every total, so revert first clears all coupons and
                // deductions, then the list is rebuilt and resummed.
                holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contacts.remove(position);
                        revert();
                        populateContactList();
                    }
                });
                // Flips the contact's intake flag and redraws; totals depend only on the contact
                // count, so only the icon and the intake value posted on submit change.
                holder.iconImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (contacts.get(position).isIntake()) {
                            contacts.get(position).setIntake(false);
                        } else {
                            contacts.get(position).setIntake(true);
                        }
                        populateContactList();
                    }
                });
                view.setTag(holder);
                contactContainer.addView(view, params);
            }
            // Totals are refreshed even for an empty list, where every amount becomes zero times
            // the unit price.
            updateSummary();
        }
    }

    /**
     * Recomputes the order totals from the contact count and writes every summary view. Example: 3
     * contacts, payableAmount 100 and deductedFund 5 give couponAmount 300, totalFlowAmount 15 and
     * hongbaoAmount2 315; with 2 course coupons couponDeduction becomes 200 and hongbaoDeduction
     * 115.
     */
    public final void updateSummary() {
        balanceText.setText(course.getTitle());
        amountText.setText(course.getDateBetween());
        genderIconOne.setText(getResources().getString(R.string.sigle_price) + payableAmount + "（" + priceDescription + "）");

        // Enrollment total is contact count times unit price; the flow total uses the per-contact
        // flow fee the same way.
        couponAmount = BigDecimal.valueOf(contacts.size()).multiply(payableAmount);
        BigDecimal list5 = BigDecimal.valueOf(contacts.size()).multiply(deductedFund);
        totalFlowAmount = list5;
        hongbaoAmount2 = couponAmount.add(list5);

        // 课程券抵扣，最多每人一张
        int j = selectedCoupons.size();

        // At most one coupon counts per contact: 4 coupons for 3 contacts deduct 3 times
        // payableAmount. With no coupons, couponDeduction keeps whatever the toggles or
        // onActivityResult last stored, so this method overwrites it only in the coupon case.
        if (j > 0) {
            if (j > contacts.size()) {
                j = contacts.size();
            }
            couponDeduction = BigDecimal.valueOf(j).multiply( payableAmount);
            couponText.setText(getResources().getString(R.string.select_aleardy) + j + getResources().getString(R.string.kcq_number));
        } else {
            couponText.setText(couponCount  + getResources().getString(R.string.kcq_number_can_use));
        }
        // Amount to pay: enrollment plus flow minus all deductions; it is posted as real_amount.
        hongbaoDeduction = hongbaoAmount2.subtract(couponDeduction);

        // Count and money texts are rewritten from the values just computed.
        genderIconTwo.setText(contacts.size() + "人");
        flowMoneyText.setText(getString(R.string.teacher_withdraw_fuhao) + totalFlowAmount);
        allMoneyText.setText(getString(R.string.teacher_withdraw_fuhao) + couponAmount);
        // BigDecimal.compareTo returns 1 only for a strictly positive deduction, so the minus sign
        // appears only then.
        if (couponDeduction.compareTo(BigDecimal.ZERO) == 1) {
            discountText.setText("-" + getString(R.string.teacher_withdraw_fuhao) + couponDeduction);
        } else {
            discountText.setText(getString(R.string.teacher_withdraw_fuhao) + couponDeduction);
        }
        payText.setText(getString(R.string.teacher_withdraw_fuhao) + hongbaoDeduction);

        // Debug log of the inputs and results of this calculation.
        Log.i("init.list.size", String.valueOf(contacts.size()));
        Log.i("init.price", String.valueOf( payableAmount));
        Log.i("init.flowAmount", String.valueOf(deductedFund));
        Log.i("init.totalPrice", String.valueOf(hongbaoAmount2));
        Log.i("init.totalEnrollAmount", String.valueOf(couponAmount));
        Log.i("init.totalFlowAmount", String.valueOf(totalFlowAmount));
        Log.i("init.pm", String.valueOf(couponDeduction));
    }

    /**
     * Must run after setContentView and before bindClickListeners or any update method, since all
     * of them dereference these fields.
     */
    public final void bindViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        balanceText = (TextView) findViewById(R.id.title);
        amountText = (TextView) findViewById(R.id.time1);
        attendMethodText = (TextView) findViewById(R.id.time2);
        genderIconOne = (TextView) findViewById(R.id.grade);
        genderIconTwo = (TextView) findViewById(R.id.number);
        couponText = (TextView) findViewById(R.id.coupon);
        couponText2 = (TextView) findViewById(R.id.hb_tv);
        couponLabel = (TextView) findViewById(R.id.score);
        balanceLabel = (TextView) findViewById(R.id.packages);
        consumeText = (TextView) findViewById(R.id.study);
        learnAmountText = (TextView) findViewById(R.id.learn_amount);
        balanceAmountText = (TextView) findViewById(R.id.balance_amount);
        allMoneyText = (TextView) findViewById(R.id.all_money);
        discountText = (TextView) findViewById(R.id.yh_money);
        payText = (TextView) findViewById(R.id.pay_money);
        flowMoneyText = (TextView) findViewById(R.id.flow_money);
        couponCountText = (TextView) findViewById(R.id.submit);
        scoreLayout = (RelativeLayout) findViewById(R.id.score_rl);
        balanceLayout = (RelativeLayout) findViewById(R.id.balance_rl);
        learnLayout = (RelativeLayout) findViewById(R.id.learn_rl);
        attendToggle = (ToggleButton) findViewById(R.id.select1);
        balanceToggle = (ToggleButton) findViewById(R.id.select2);
        redPacketToggle = (ToggleButton) findViewById(R.id.select3);
        askImage = (ImageView) findViewById(R.id.ask);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        inputEditText = (EditText) findViewById(R.id.leve_message);
        contactContainer = (LinearLayout) findViewById(R.id.linearLayout);
        addRelationLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        secondLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
        flowLayout = (RelativeLayout) findViewById(R.id.flow_rl);
        flowView = (View) findViewById(R.id.flow_view);
        attendMethodLayout = (RelativeLayout) findViewById(R.id.attendMethod_rl);
        attendMethodView = (View) findViewById(R.id.attendMethod_view);
        attendMethod1Text = (TextView) findViewById(R.id.attend_method1);
        attendMethod2Text = (TextView) findViewById(R.id.attend_method2);
        attendMethod3Text = (TextView) findViewById(R.id.attend_method3);
    }

    /**
     * Refreshes the discount and deduction labels from the current fields without recomputing any
     * amount.
     */
    public final void updateDiscounts() {
        if (couponDeduction.compareTo(BigDecimal.ZERO) == 1) {
            discountText.setText("-" + getString(R.string.teacher_withdraw_fuhao) + couponDeduction);
        } else {
            discountText.setText(getString(R.string.teacher_withdraw_fuhao) + couponDeduction);
        }
        // Points on: the label shows the points deduction in use. Points off: it shows the
        // deductible amount times 100 as points, then the same amount in money; 12.5 shows 1250.0
        // points and 12.5 元.
        if (couponSelected) {
            couponLabel.setText("已抵扣" + balance + "元");
        } else {
            couponLabel.setText(getResources().getString(R.string.hongbao_can_use)
                    +deductedAmount.multiply(BigDecimal.valueOf(100))
                    + getResources().getString(R.string.score_dk) + deductedAmount + "元");
        }

        // Wallet and learning fund labels always show the amount in use, which is balance2 while
        // their toggle is off.
        balanceLabel.setText("已抵扣" +  cashAmount+ "元");
        consumeText.setText("已抵扣" + learningBalance + "元");
    }

    /**
     * Thin BigDecimal wrapper used by the nested sums in the toggle handlers; a null argument
     * throws NullPointerException.
     */
    public BigDecimal add(BigDecimal b1, BigDecimal b2)
    {
        return b1.add(b2);
    }

    /**
     * onActivityResult 中的 resultCode
     */
    public static final int REQUEST_CODE_CONTACT = 1;
    /**
     * onActivityResult compares these with resultCode, while bindClickListeners starts the pickers
     * with the literal request codes 1, 2 and 3: 2 is the course coupon picker and 3 the red
     * packet picker.
     */
    public static final int REQUEST_CODE_COUPONS = 2;
    public static final int REQUEST_CODE_GETCOUPON = 3;
    public TextView inviteCodeText;
    public BigDecimal payableAmount2;
    public BigDecimal flowAmount;
    public BigDecimal learnFee2;

    /**
     * 提交报名表单
     */
    public void ajaxSubmitForm() {
        // Set before the dialog and request so a second tap during the submit sees it; both
        // response callbacks clear it again.
        attendEnabled = true;
        showDialg();

        // Countly统计
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appVersion", "Android" + CrashApplication.version);
        params.put("appPlat", "Android");
        params.put("countlySource", "courselist");
        Countly.sharedInstance().events().recordEvent("COURSE_SUBMIT_APPLY", params, 1);

        // 表单保存接口
        String url = UrlBuilder.appendAppParams("https://api.example/apiv3/app/a2i/ec3/enroll/formSave");
        // Form fields are sent as flat string pairs; numbers are turned into strings by string
        // concatenation.
        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("member_id", "" + CrashApplication.getInstance().getUid());
        // act_id is the course id, enroll_type is courseId from the intent.
        hashMap.put("act_id", "" + course.getId());
        hashMap.put("enroll_type", "" + courseId);
        // The remark is the message text with surrounding whitespace trimmed.
        hashMap.put("remark", inputEditText.getText().toString().trim());
        hashMap.put("attend_method", attendMethod);
        // flow_amount is the per-contact flow fee, not the total.
        hashMap.put("flow_amount", "" + deductedFund);

        // With course coupons every other deduction and total_amount go as 0 and no red packet is
        // sent; real_amount is still the payable sum from updateSummary.
        if (selectedCoupons.size() > 0) {
            // 已选优惠券，不使用其他抵扣
            hashMap.put("userpoints", "0");
            hashMap.put("userwallet", "0");
            hashMap.put("learningfund", "0");
            hashMap.put("total_amount", "0");
            hashMap.put("real_amount", hongbaoDeduction + "");
            hashMap.put("hongbao_amount", "0");
            hashMap.put("hongbao_id", "");
        } else {
            // 未选优惠券
            hashMap.put("userpoints", couponSelected ? (balance.multiply(BigDecimal.valueOf(100))) + "" : "0");
            hashMap.put("userwallet", hasBalance ? cashAmount + "" : "0");
            hashMap.put("learningfund", attendMethodShown ? learningBalance + "" : "0");
            hashMap.put("total_amount", couponAmount + "");
            hashMap.put("real_amount", hongbaoDeduction + "");
            // Only the first chosen red packet is sent, with the amount actually deducted, not its
            // full price.
            if (balanceCoupons.size() > 0) {
                hashMap.put("hongbao_amount", hongbaoAmount + "");
                hashMap.put("hongbao_id", balanceCoupons.get(0).getId() + "");
            } else {
                hashMap.put("hongbao_amount", "0");
                hashMap.put("hongbao_id", "");
            }
        }

        // 联系人参数
        for (int i = 0; i < contacts.size(); i++) {
            EnrollContact enrollContact = contacts.get(i);
            hashMap.put("contacts[" + i + "].id", enrollContact.getId() + "");
            hashMap.put("contacts[" + i + "].userId", CrashApplication.getInstance().getUid() + "");
            hashMap.put("contacts[" + i + "].name", enrollContact.getName() + "");
            hashMap.put("contacts[" + i + "].idcard", enrollContact.getIdcard() + "");
            hashMap.put("contacts[" + i + "].ismyself", enrollContact.isIsmyself() + "");
            hashMap.put("contacts[" + i + "].mobilephone", enrollContact.getMobilephone() + "");
            hashMap.put("contacts[" + i + "].intake", enrollContact.isIntake() + "");
        }

        // Selected course coupons are flattened the same way under couponRecords[i].
        for (int i = 0; i < selectedCoupons.size(); i++) {
            CouponRecord couponRecord = selectedCoupons.get(i);
            hashMap.put("couponRecords[" + i + "].id", couponRecord.getId() + "");
            hashMap.put("couponRecords[" + i + "].userId", couponRecord.getUserId() + "");
            hashMap.put("couponRecords[" + i + "].title", couponRecord.getTitle() + "");
            hashMap.put("couponRecords[" + i + "].description", couponRecord.getDescription() + "");
            hashMap.put("couponRecords[" + i + "].imgurl", couponRecord.getImgurl() + "");
            hashMap.put("couponRecords[" + i + "].couponId", couponRecord.getCouponId() + "");
            hashMap.put("couponRecords[" + i + "].sn", couponRecord.getSn() + "");
            hashMap.put("couponRecords[" + i + "].type", couponRecord.getType() + "");
            hashMap.put("couponRecords[" + i + "].phase", couponRecord.getPhase() + "");
            hashMap.put("couponRecords[" + i + "].prepaymentId", couponRecord.getPrepaymentId() + "");
            hashMap.put("couponRecords[" + i + "].idcard", couponRecord.getIdcard() + "");
            hashMap.put("couponRecords[" + i + "].price", couponRecord.getPrice() + "");
            hashMap.put("couponRecords[" + i + "].status", couponRecord.getStatus() + "");
        }

        Log.i("params", "" + hashMap);
        // Method 1 is POST in Volley's Request.Method.
        Request<JSONObject> jsonRequest = new JsonRequest(1, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("ccccc=", response.toString());
                // The in-flight flag is cleared and the progress dialog dismissed before parsing,
                // so both happen even when parsing throws below.
                setAttendEnabled(ActivityEnrollNewActivity.this, false);
                handler.sendMessage(handler.obtainMessage(1, true));
                try {
                    int code = response.getInt("code");
                    // Code 0 carries the order in data.em, read into EnrollProduct with unknown
                    // JSON fields ignored.
                    if (code == 0) {
                        JSONObject em = response.getJSONObject("data").getJSONObject("em");
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        EnrollProduct product = objectMapper.readValue(em.toString(), EnrollProduct.class);
                        final String status = product.getStatus();
                        // Status 1 and 4 open the result screen and close this one.
                        if ("1".equals(status)) {
                            Intent intent = new Intent(getContext(ActivityEnrollNewActivity.this), EnrollPayResultActivity.class);
                            intent.putExtra("product", product);
                            startActivity(intent);
                            finish();
                        } else if ("4".equals(status)) {
                            Intent intent = new Intent(getContext(ActivityEnrollNewActivity.this), EnrollPayResultActivity.class);
                            intent.putExtra("product", product);
                            startActivity(intent);
                            finish();
                        } else {
                            // Any other status opens the payment screen and keeps this activity
                            // alive beneath it.
                            Intent intent = new Intent(getContext(ActivityEnrollNewActivity.this), EnrollPayActivity.class);
                            intent.putExtra("product", product);
                            startActivity(intent);
                        }
                    } else {
                        // A non-zero code shows the server's message in a notice dialog.
                        dialogs(2, response.getString("message"));
                    }
                } catch (Exception e) {
                    // Parse errors are only printed; flag and dialog were already reset above.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                setAttendEnabled(ActivityEnrollNewActivity.this, false);
                callUpdateSummary(ActivityEnrollNewActivity.this);
                handler.sendMessage(handler.obtainMessage(1, true));

                ToastUtil.showCenterToast(getContext(ActivityEnrollNewActivity.this), getString(R.string.mimaku_submit_failure));
            }
        }, hashMap);

        // 60-second timeout with zero retries, so Volley never resends the form on its own.
        DefaultRetryPolicy policy3 = new DefaultRetryPolicy(1 * 60 * 1000,
                0, 1.0f);
        jsonRequest.setRetryPolicy(policy3);
        CrashApplication.getHttpQueue().add(jsonRequest);
    }

    /**
     * 弹出提示框
     *
     * @param type      1 为积分规则，其他为温馨提示
     * @param direction 提示文字
     */
    public void dialogs(int type, String direction) {
        // A new view is inflated on each call, and alertDialog is replaced by the new dialog.
        dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_dialog, null);
        TextView title = dialogView.findViewById(R.id.title);
        TextView intro = dialogView.findViewById(R.id.intro);
        TextView direction2 = dialogView.findViewById(R.id.direction);
        TextView know = dialogView.findViewById(R.id.know);

        // Type 1 titles the dialog as points rules; any other type uses the notice title.
        if (type == 1) {
            title.setText("积分规则");
        } else {
            title.setText("温馨提示");
        }

        // The know button is always shown and the direction text hidden; only intro carries the
        // message.
        know.setVisibility(View.VISIBLE);
        intro.setText(direction);
        direction2.setVisibility(View.GONE);
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAlertDialog(ActivityEnrollNewActivity.this).dismiss();
            }
        });

        // show runs before setContentView, so the inflated layout replaces the content of the
        // already created dialog window.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.home_dialog);
        alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setContentView(dialogView);

    }


    @Override
    public Resources getResources() {
        // Every resource lookup in this activity goes through here and forces fontScale back to
        // 1.0, so the system font size setting does not enlarge the text.
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null) {
                // Configuration is only updated when the scale differs, so repeated calls cost no
                // update.
                if (config.fontScale != 1.0f) {
                    config.fontScale = 1.0f;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

    /**
     * 根据出勤方式切换图标，并设置应付金额
     */
    public void initAttendMethod() {
        // openingMethod 1 or 2 preselects method 1 at learnFee; 3 preselects method 2, changing
        // the price to learnFee2 only when courseId is 5. Any other value leaves attendMethod and
        // payableAmount as they were.
        if (attendMethod2.equals("1") || attendMethod2.equals("2")) {
            Drawable left = getResources().getDrawable(R.drawable.enroll_man);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            attendMethod1Text.setCompoundDrawables(left, null, null, null);
            Drawable top2 = getResources().getDrawable(R.drawable.enroll_wm);
            top2.setBounds(0, 0, top2.getMinimumWidth(), top2.getMinimumHeight());
            attendMethod2Text.setCompoundDrawables(top2, null, null, null);
            Drawable top3 = getResources().getDrawable(R.drawable.enroll_wm);
            top3.setBounds(0, 0, top3.getMinimumWidth(), top3.getMinimumHeight());
            attendMethod3Text.setCompoundDrawables(top3, null, null, null);
            attendMethod = "1";
            // 合计金额
            payableAmount = learnFee;
        } else if (attendMethod2.equals("3")) {
            // Same icon swap as above, with the selected mark on the second choice.
            Drawable left = getResources().getDrawable(R.drawable.enroll_wm);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            attendMethod1Text.setCompoundDrawables(left, null, null, null);
            Drawable top2 = getResources().getDrawable(R.drawable.enroll_man);
            top2.setBounds(0, 0, top2.getMinimumWidth(), top2.getMinimumHeight());
            attendMethod2Text.setCompoundDrawables(top2, null, null, null);
            Drawable top3 = getResources().getDrawable(R.drawable.enroll_wm);
            top3.setBounds(0, 0, top3.getMinimumWidth(), top3.getMinimumHeight());
            attendMethod3Text.setCompoundDrawables(top3, null, null, null);
            attendMethod = "2";
            // 合计金额
            if (courseId == 5) {
                // For other courses method 2 keeps the current payableAmount.
                payableAmount = learnFee2;
            }

        }
        // Totals are recomputed with whatever payableAmount the branch left.
        updateSummary();
    }

    public void showDialg() {
        // One dialog instance is reused; it cannot be cancelled by the user, so only the Handler
        // message closes it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.fm_skip));
        progressDialog.show();
    }

    /**
     * 联系人、优惠券、红包选择页面返回后的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch below dispatches on resultCode, not requestCode, so the value each picker
        // returns as its result code selects the branch; a null intent leaves all state unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case REQUEST_CODE_CONTACT:
                if (data != null) {
                    // The picker's list replaces both contacts and pendingContacts.
                    contacts.clear();
                    pendingContacts.clear();
                    List<EnrollContact> newcontacts = (ArrayList<EnrollContact>) data.getSerializableExtra("list");
                    for (int i = 0; i < newcontacts.size(); i++) {
                        contacts.add(newcontacts.get(i));
                        pendingContacts.add(newcontacts.get(i));
                    }
                    // The contact count changed, so revert drops every coupon and deduction before
                    // the list is redrawn and resummed.
                    revert();
                    populateContactList();
                }
                break;
            case REQUEST_CODE_COUPONS:
                if (data != null) {
                    // Previous course coupon choices and their ids are dropped before the new
                    // selection is copied in.
                    selectedCoupons.clear();
                    checkedIds.clear();
                    // The picker's newList replaces the offered coupons that are sent back to it
                    // next time.
                    availableCoupons = (ArrayList<CouponRecord>) data.getSerializableExtra("newList");

                    List<CouponRecord> newcontacts = (ArrayList<CouponRecord>) data.getSerializableExtra("list");
                    for (int i = 0; i < newcontacts.size(); i++) {
                        selectedCoupons.add(newcontacts.get(i));
                    }
                    // Reset to balance2; populateContactList then runs updateSummary, which sets
                    // it to one unit price per counted coupon when any are selected.
                    couponDeduction = balance2;
                    populateContactList();
                }
                break;
            case REQUEST_CODE_GETCOUPON:
                if (data != null) {
                    // Previous red packet choices and ids are dropped before the new selection is
                    // copied in.
                    balanceCoupons.clear();
                    couponIdList.clear();
                    List<CouponRecord> couponRecords = (ArrayList<CouponRecord>) data.getSerializableExtra("list");
                    for (int i = 0; i < couponRecords.size(); i++) {
                        balanceCoupons.add(couponRecords.get(i));
                    }

                    // No red packet chosen: the red packet amount returns to balance2 and the
                    // enabled sources are re-applied in the order points, learning fund, wallet,
                    // trimming the one that first pushes the sum past hongbaoAmount2.
                    if (balanceCoupons.size() == 0) {
                        hongbaoAmount = couponPrice = balance2;
                        BigDecimal temp = BigDecimal.ZERO;
                        if (couponSelected) {
                            // 积分
                            balance = deductedAmount;
                            couponDeduction = balance;
                            // Points alone overshoot: with deductedAmount 30 and hongbaoAmount2
                            // 25, temp is 5 and points drop to 25; learning fund and wallet are
                            // switched off.
                            if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
                                temp = sub(couponDeduction, hongbaoAmount2);
                                balance = sub(deductedAmount, temp);
                                couponDeduction = balance;
                                if (attendMethodShown) {
                                    attendMethodShown = false;
                                    learningBalance = balance2;
                                    balanceToggle.setButtonDrawable(R.drawable.switch2);
                                }
                                hasBalance = false;
                                cashAmount = balance2;
                                redPacketToggle.setButtonDrawable(R.drawable.switch2);
                            } else {
                                // Points leave room: the learning fund, then the wallet, are
                                // re-applied at full availability and trimmed when they overshoot;
                                // when the fund overshoots the wallet is switched off.
                                if (attendMethodShown) {
                                    learningBalance = cashDeduction;
                                    couponDeduction = balance.add(learningBalance);
                                    if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
                                        temp = sub(couponDeduction, hongbaoAmount2);
                                        learningBalance = sub(cashDeduction, temp);
                                        couponDeduction = learningBalance.add(balance);
                                        hasBalance = false;
                                        cashAmount = balance2;
                                        redPacketToggle.setButtonDrawable(R.drawable.switch2);
                                    } else if (hasBalance) {
                                        couponDeduction = add(add(balance, learningBalance), cashAmount);
                                        if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
                                            temp = sub(couponDeduction, hongbaoAmount2);
                                            cashAmount = sub(balanceLimit, temp);
                                            couponDeduction = add(cashAmount, add(balance, learningBalance));
                                        }
                                    }
                                } else {
                                    if (hasBalance) {
                                        couponDeduction = balance.add(cashAmount);
                                        if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
                                            temp = sub(couponDeduction, hongbaoAmount2);
                                            cashAmount = sub(balanceLimit, temp);
                                            couponDeduction = add(cashAmount, balance);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Points off: the learning fund counts first, then the wallet, with
                            // the same trimming.
                            if (attendMethodShown) {
                                couponDeduction = cashDeduction;
                                learningBalance = cashDeduction;
                                if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
                                    temp = sub(couponDeduction, hongbaoAmount2);
                                    learningBalance = sub(cashDeduction, temp);
                                    couponDeduction = learningBalance;
                                    hasBalance = false;
                                    cashAmount = balance2;
                                    redPacketToggle.setButtonDrawable(R.drawable.switch2);
                                } else {
                                    if (hasBalance) {
                                        couponDeduction = learningBalance.add(cashAmount);
                                        if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
                                            temp = sub(couponDeduction, hongbaoAmount2);
                                            cashAmount = sub(balanceLimit, temp);
                                            couponDeduction = add(cashAmount, learningBalance);
                                        }
                                    }
                                }
                            } else {
                                // Only the wallet is on: it is capped at the total; with nothing
                                // on the deduction returns to balance2.
                                if (hasBalance) {
                                    couponDeduction = cashAmount;
                                    if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
                                        temp = sub(couponDeduction, hongbaoAmount2);
                                        cashAmount =  sub(balanceLimit, temp);
                                        couponDeduction = cashAmount;
                                    }
                                }else{
                                    couponDeduction = balance2;
                                }
                            }
                        }
                        // No red packet is active, so the row shows the usable count again.
                        couponText2.setText(couponIndex + getResources().getString(R.string.number_can_use));

                        updateDiscounts();
                        updateSummary();
                    } else {
                        // Price goes through doubleValue into a new BigDecimal; couponPrice keeps
                        // it untrimmed.
                        couponPrice = BigDecimal.valueOf(balanceCoupons.get(0).getPrice().doubleValue());
                        hongbaoAmount = BigDecimal.valueOf(balanceCoupons.get(0).getPrice().doubleValue());
                        // A red packet worth more than the total is capped: price 60 against
                        // hongbaoAmount2 50 leaves hongbaoAmount and couponDeduction at 50.
                        if (hongbaoAmount.compareTo(hongbaoAmount2) == 1) {
                            hongbaoAmount = hongbaoAmount2;
                            couponDeduction = hongbaoAmount;
                        }


                        // Choosing a red packet switches points, learning fund and wallet off,
                        // resets their amounts to balance2 and their drawables to switch2.
                        couponSelected = false;
                        attendMethodShown = false;
                        hasBalance = false;
                        balance = balance2;
                        learningBalance = balance2;
                        cashAmount = balance2;
                        attendToggle.setButtonDrawable(R.drawable.switch2);
                        balanceToggle.setButtonDrawable(R.drawable.switch2);
                        redPacketToggle.setButtonDrawable(R.drawable.switch2);

                        if (couponSelected) {
                            // 积分
                            balance = deductedAmount;
                            couponDeduction = hongbaoAmount.add(balance);
                            if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
                                BigDecimal temp = sub(couponDeduction, hongbaoAmount2);
                                balance = sub(deductedAmount, temp);
                                couponDeduction = hongbaoAmount.add(balance);
                            } else {
                                if (attendMethodShown) {
                                    learningBalance = cashDeduction;
                                    couponDeduction = add(add(hongbaoAmount, balance), learningBalance);
                                    if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
                                        BigDecimal temp = sub(couponDeduction, hongbaoAmount2);
                                        learningBalance = sub(cashDeduction, temp);
                                        couponDeduction = add(add(hongbaoAmount, balance), learningBalance);
                                        hasBalance = false;
                                        cashAmount = balance2;
                                        redPacketToggle.setButtonDrawable(R.drawable.switch2);
                                    } else if (hasBalance) {
                                        couponDeduction = add(add(add(hongbaoAmount, balance), learningBalance), cashAmount);
                                        if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
                                            BigDecimal temp = sub(couponDeduction, hongbaoAmount2);
                                            cashAmount = sub(balanceLimit, temp);
                                            couponDeduction = add(add(add(hongbaoAmount, balance), learningBalance), cashAmount);
                                        }
                                    }
                                } else if (hasBalance) {
                                    couponDeduction = add(add(hongbaoAmount, balance), cashAmount);
                                    if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
                                        BigDecimal temp = sub(couponDeduction, hongbaoAmount2);
                                        cashAmount = sub(balanceLimit, temp);
                                        couponDeduction = add(add(hongbaoAmount, balance), cashAmount);
                                    }
                                }
                            }
                        } else {
                            if (hasBalance) {
                                learningBalance = cashDeduction;
                                couponDeduction = hongbaoAmount.add(learningBalance);
                                if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
                                    BigDecimal temp = sub(couponDeduction, hongbaoAmount2);
                                    learningBalance = sub(cashDeduction, temp);
                                    couponDeduction = hongbaoAmount.add(learningBalance);
                                    hasBalance = false;
                                    cashAmount = balance2;
                                    redPacketToggle.setButtonDrawable(R.drawable.switch2);
                                } else if (hasBalance) {
                                    couponDeduction = add(add(hongbaoAmount, learningBalance), cashAmount);
                                    if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
                                        BigDecimal temp = sub(couponDeduction, hongbaoAmount2);
                                        cashAmount = sub(balanceLimit, temp);
                                        couponDeduction = add(add(hongbaoAmount, learningBalance), cashAmount);
                                    }
                                }
                            } else if (hasBalance) {
                                couponDeduction = hongbaoAmount.add(cashAmount);
                                if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
                                    BigDecimal temp = sub(couponDeduction, hongbaoAmount2);
                                    cashAmount = sub(balanceLimit, temp);
                                    couponDeduction = hongbaoAmount.add(cashAmount);
                                }
                            } else if ((couponDeduction = hongbaoAmount).compareTo(hongbaoAmount2) == 1) {
                                BigDecimal temp = sub(couponDeduction, hongbaoAmount2);
                                hongbaoAmount = sub(couponPrice, temp);
                                couponDeduction = hongbaoAmount;
                            }

                        }

                        // The row now shows the red packet deduction with a minus sign.
                        couponText2.setText("-\u00a5" + hongbaoAmount);
                        updateDiscounts();
                        updateSummary();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must exist before bindViews, and fields and listeners must be
        // set before loadEnrollInfo fills them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_new);

        context = this;
        instance = this;
        // Course comes from the activity extra; updateSummary and loadEnrollInfo dereference it.
        course = (Course) getIntent().getSerializableExtra("activity");
        courseId = getIntent().getIntExtra("enroll_type", 0);
        bindViews();
        bindClickListeners();
        // First load; the progress bar is shown until its response arrives.
        loadEnrollInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static pointer so it no longer refers to a destroyed activity.
        if (instance != null) {
            instance = null;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Analytics session start and stop are paired with onStart and onStop.
        Countly.sharedInstance().onStart(this);
    }

    public BigDecimal sub(BigDecimal value1, BigDecimal value2) {
        // Thin BigDecimal wrapper used by the trimming steps; the result may be negative when
        // value2 is larger.
        return value1.subtract(value2);
    }


    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 重置所有抵扣选项
     */
    public void revert() {
        // Turns every deduction flag off before the amounts are reset.
        couponSelected = false;
        attendMethodShown = false;
        hasBalance = false;
        // Chained assignment sets all six amounts, including the red packet and total deduction,
        // to balance2.
        couponPrice = hongbaoAmount = couponDeduction = balance = cashAmount = learningBalance = balance2;
        // Coupon and red packet choices and their id lists are emptied too, so no picker sees an
        // old selection.
        couponIdList.clear();
        balanceCoupons.clear();
        selectedCoupons.clear();
        checkedIds.clear();
        attendToggle.setButtonDrawable(R.drawable.switch2);
        balanceToggle.setButtonDrawable(R.drawable.switch2);
        redPacketToggle.setButtonDrawable(R.drawable.switch2);
        // Only the discount and red packet texts are refreshed here; callers rebuild the list,
        // which runs updateSummary.
        if (couponDeduction.compareTo(BigDecimal.ZERO) == 1) {
            discountText.setText("-" + getString(R.string.teacher_withdraw_fuhao) + couponDeduction);
        } else {
            discountText.setText(getString(R.string.teacher_withdraw_fuhao) + couponDeduction);
        }
        // With no red packet left the row shows the usable count.
        couponText2.setText(couponIndex + getResources().getString(R.string.number_can_use));
    }
	public TextView attendOptionOneText;
	public TextView attendOptionTwoText;
	public TextView detailText;
	public TextView firstLabelText;
	public TextView secondLabelText;
	public TextView redPacketText;
	public TextView extraText;
	public ToggleButton scoreToggle;
	public ToggleButton bonusToggle;
	public TextView submitText;
	public BigDecimal balanceAmount;
	/**
	 * The three deduction toggles keep their state in couponSelected, attendMethodShown and
	 * hasBalance, which ajaxSubmitForm reads. Each handler flips its own flag and may clear the
	 * others, resetting their drawables to switch2, when nothing is left to deduct.
	 */
	public boolean scoreUsed;
	public boolean bonusUsed;
	public boolean balanceUsed;
	/**
	 * The toggle handlers keep the sum of the red packet, score, fund and balance deductions in
	 * couponDeduction and trim it down to the total hongbaoAmount2, as onActivityResult does.
	 */
	public BigDecimal totalDeduction;
	public BigDecimal discountAmount;
	public BigDecimal finalAmount;
	public List<CouponRecord> selectedCourseCoupons;
	public List<CouponRecord> courseCoupons;
	public List<CouponRecord> selectedRedPackets;
	public List<CouponRecord> redPackets;
	public ArrayList<Integer> selectedCouponIds;
	public ArrayList<Integer> selectedRedPacketIds;

	public final void bindClickListeners() {
		// Back closes the screen without saving anything.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityEnrollNewActivity.this.finish();
			}
		});
		// Opens the contact picker with the current contacts; its result comes back through
		// onActivityResult.
		addRelationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ActivityEnrollNewActivity.this
						.getApplicationContext(), EnrollAddRelationActivity.class);
				// The list is cast to Serializable for the extra, which requires the concrete list
				// and its elements to be serializable.
				intent.putExtra("list", (Serializable) contacts);
				ActivityEnrollNewActivity.this.startActivityForResult(intent, 1);
			}
		});
		// Focus in touch mode is granted on the first touch; returning false lets the EditText
		// still handle the touch itself.
		inputEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				getInputEditText(ActivityEnrollNewActivity.this).setFocusableInTouchMode(true);
				return false;
			}
		});
		askImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The four rule texts are joined with blank lines and shown in a type 1 dialog.
				String string = ActivityEnrollNewActivity.this.getResources()
						.getString(R.string.score_one)
						+ "\n\n"
						+ ActivityEnrollNewActivity.this.getResources()
								.getString(R.string.score_two)
						+ "\n\n"
						+ ActivityEnrollNewActivity.this.getResources()
								.getString(R.string.score_three)
						+ "\n\n"
						+ ActivityEnrollNewActivity.this.getResources()
								.getString(R.string.score_four);
				ActivityEnrollNewActivity.this.dialogs(1, string);
			}
		});
		couponText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Course coupons cannot be combined with points, learning fund, wallet or a red
				// packet, so any of those blocks the picker with a warning.
				if (couponSelected || attendMethodShown || hasBalance
						|| balanceCoupons.size() > 0) {
					String string = ActivityEnrollNewActivity.this
							.getResources().getString(R.string.kcq_warning);
					ActivityEnrollNewActivity.this.dialogs(2, string);
				} else if (getPayableAmount(ActivityEnrollNewActivity.this)
						.compareTo(BigDecimal.ZERO) == 0) {
					// A zero unit price means a free course, so a toast replaces the picker.
					Toast.makeText(
							getContext(ActivityEnrollNewActivity.this),
							ActivityEnrollNewActivity.this.getResources()
									.getString(R.string.enroll_free_coupon), Toast.LENGTH_SHORT)
							.show();
				} else {
					// The picker receives course phase and id, the offered coupons and the ids
					// already chosen.
					Intent intent = new Intent(getContext(
							ActivityEnrollNewActivity.this),
							ActivityEnrollCouponDialogActivity.class);
					intent.putExtra("phase", getCourse(ActivityEnrollNewActivity.this).getPhase());
					intent.putExtra("id", getCourse(ActivityEnrollNewActivity.this).getId());
					intent.putExtra("list",
							(Serializable) ActivityEnrollNewActivity.this.availableCoupons);
					// The ids of selectedCoupons are appended to checkedIds in
					// selection order. They are sent as "list2" alongside the full coupon list in
					// "list".
					ActivityEnrollNewActivity.this.checkedIds.clear();
					for (int i = 0; i < ActivityEnrollNewActivity.this.selectedCoupons
							.size(); ++i)
						ActivityEnrollNewActivity.this.checkedIds
								.add(ActivityEnrollNewActivity.this.selectedCoupons
										.get(i).getId());
					intent.putIntegerArrayListExtra("list2",
							ActivityEnrollNewActivity.this.checkedIds);
					Log.i("idsnList",
							ActivityEnrollNewActivity.this.checkedIds
									.toString());
					Log.i("list", ActivityEnrollNewActivity.this.contacts
							.toString());
					// Index 2 and request code 2 identify the course coupon picker.
					intent.putExtra("index", 2);
					ActivityEnrollNewActivity.this.startActivityForResult(
							intent, 2);
				}
			}
		});
		couponText2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A free course cannot use red packets either.
				if (getPayableAmount(ActivityEnrollNewActivity.this)
						.compareTo(BigDecimal.ZERO) == 0) {
					Toast.makeText(
							getContext(ActivityEnrollNewActivity.this),
							ActivityEnrollNewActivity.this.getResources()
									.getString(R.string.enroll_free_hb), Toast.LENGTH_SHORT)
							.show();
				} else if (ActivityEnrollNewActivity.this.selectedCoupons.size() == 0) {
					// The red packet picker receives the red packets from the hongbao array and
					// the ids already chosen.
					Intent intent = new Intent(getContext(
							ActivityEnrollNewActivity.this),
							CouponNewListActivity.class);
					intent.putExtra("list",
							(Serializable) ActivityEnrollNewActivity.this.coursePrice);
					// The ids of balanceCoupons are appended to couponIdList the same
					// way and sent as "list2".
					ActivityEnrollNewActivity.this.couponIdList.clear();
					for (int i = 0; i < ActivityEnrollNewActivity.this.balanceCoupons
							.size(); ++i)
						ActivityEnrollNewActivity.this.couponIdList
								.add(ActivityEnrollNewActivity.this.balanceCoupons
										.get(i).getId());
					intent.putIntegerArrayListExtra("list2",
							ActivityEnrollNewActivity.this.couponIdList);
					// Index 3 and request code 3 identify the red packet picker.
					intent.putExtra("index", 3);
					ActivityEnrollNewActivity.this.startActivityForResult(
							intent, 3);
				} else {
					// Red packets are blocked while course coupons are selected.
					String string = ActivityEnrollNewActivity.this
							.getResources().getString(R.string.kcq_warning);
					ActivityEnrollNewActivity.this.dialogs(2, string);
				}
			}
		});
		couponCountText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Coupon path: the attend method check is skipped here and the amounts are zeroed
				// in ajaxSubmitForm.
				if (selectedCoupons.size() > 0) {
					// every enrolled contact needs its own course coupon
					if (selectedCoupons.size() != contacts.size()) {
						Toast.makeText(
								getContext(ActivityEnrollNewActivity.this),
								ActivityEnrollNewActivity.this
										.getResources()
										.getString(
												R.string.kcq_enroll_wraning),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// A submit already in flight blocks a second one with a toast.
					if (getAttendEnabled(ActivityEnrollNewActivity.this)) {
						Toast.makeText(
								getContext(ActivityEnrollNewActivity.this),
								"正在进行报名，请勿重复提交", Toast.LENGTH_SHORT)
								.show();
					} else {
						ActivityEnrollNewActivity.this.ajaxSubmitForm();
					}
				} else if (contacts.size() > 0) {
					// Without coupons at least one contact is needed, and when attendMethodShow
					// was true an attend method must be chosen.
					if (getScoreSelected(ActivityEnrollNewActivity.this)
							&& "".equals(getAttendMethod(ActivityEnrollNewActivity.this))) {
						Toast.makeText(
								getContext(ActivityEnrollNewActivity.this),
								ActivityEnrollNewActivity.this.getResources()
										.getString(
												R.string.enroll_attend_method_tip),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Same in-flight check as the coupon path.
					if (getAttendEnabled(ActivityEnrollNewActivity.this)) {
						Toast.makeText(
								getContext(ActivityEnrollNewActivity.this),
								"正在进行报名，请勿重复提交", Toast.LENGTH_SHORT)
								.show();
					} else {
						ActivityEnrollNewActivity.this.ajaxSubmitForm();
					}
				} else {
					// No contacts and no coupons: a toast asks for at least one enrollee.
					Toast.makeText(
							getContext(ActivityEnrollNewActivity.this),
							ActivityEnrollNewActivity.this.getResources()
									.getString(R.string.enroll_number_wraning),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Each deduction toggle recalculates the deductions so that their sum
		// (couponDeduction) never exceeds hongbaoAmount2.
		attendToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton compoundButton, boolean isChecked) {
						// Points toggle handler.
						ActivityEnrollNewActivity activity = ActivityEnrollNewActivity.this;
						// All three toggles change amounts only while no course coupon is
						// selected; otherwise the tap ends in the warning dialog at the end of the
						// handler.
						if (selectedCoupons.size() == 0) {
							// BigDecimal.compareTo returns exactly -1, 0 or 1, so "== 1" means
							// greater than and "== -1" means less than. When no score is
							// available, a tap changes no deduction but still refreshes the red
							// packet hint and the totals below. Each tap inverts couponSelected and
							// ignores the checked argument, so the flag decides the direction, not
							// the button's own checked state.
							if (getDeductedAmount(activity).compareTo(getBalance2(activity)) == 1) {
								// Tapping while points are on turns them off; balance returns to
								// balance2 before the remaining sources are re-applied.
								if (couponSelected) {
									couponSelected = false;
									getAttendToggle(activity).setButtonDrawable(R.drawable.switch2);
									setBalance(activity, getBalance2(activity));
									if (getHongbaoAmount(activity).compareTo(getBalance2(activity)) == 1) {
										couponDeduction = getHongbaoAmount(activity);
										// Switching score off frees room, so the remaining enabled
										// sources are re-applied at full availability, bonus
										// before balance, and trimmed again. This happens only
										// while the red packet alone is strictly below
										// hongbaoAmount2.
										if (couponDeduction.compareTo(hongbaoAmount2) == -1) {
											if (attendMethodShown) {
												setLearningBalance(activity, getCashDeduction(activity));
												couponDeduction = getLearningBalance(activity)
														.add(getHongbaoAmount(activity));
												if (couponDeduction.compareTo(hongbaoAmount2) == -1) {
													if (hasBalance) {
														setCashAmount(activity, getBalanceLimit(activity));
														couponDeduction = getCashAmount(activity)
																.add(getLearningBalance(activity))
																.add(getHongbaoAmount(activity));
														if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
															BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
															setCashAmount(activity,
																	getBalanceLimit(activity).subtract(decimal));
															couponDeduction = getCashAmount(activity)
																	.add(getLearningBalance(activity))
																	.add(getHongbaoAmount(activity));
														}
													}
												} else if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
													BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
													setLearningBalance(activity,
															getCashDeduction(activity).subtract(decimal));
													couponDeduction = getLearningBalance(activity)
															.add(getHongbaoAmount(activity));
												}
											} else if (hasBalance) {
												setCashAmount(activity, getBalanceLimit(activity));
												couponDeduction = getCashAmount(activity)
														.add(getHongbaoAmount(activity));
												if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
													BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
													setCashAmount(activity,
															getBalanceLimit(activity).subtract(decimal));
													couponDeduction = getCashAmount(activity)
															.add(getHongbaoAmount(activity));
												}
											}
										}
									} else if (attendMethodShown) {
										// No red packet: the learning fund is re-applied first,
										// and the wallet is added only while the fund alone stays
										// below the total. Example: fund 40 against total 30 gives
										// an overshoot of 10 and a fund deduction of 30.
										setLearningBalance(activity, getCashDeduction(activity));
										couponDeduction = getLearningBalance(activity);
										if (couponDeduction.compareTo(hongbaoAmount2) == -1) {
											if (hasBalance) {
												setCashAmount(activity, getBalanceLimit(activity));
												couponDeduction = getCashAmount(activity)
														.add(getLearningBalance(activity));
												if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
													BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
													setCashAmount(activity,
															getBalanceLimit(activity).subtract(decimal));
													couponDeduction = getCashAmount(activity)
															.add(getLearningBalance(activity));
												}
											}
										} else if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
											BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
											setLearningBalance(activity,
													getCashDeduction(activity).subtract(decimal));
											couponDeduction = getLearningBalance(activity);
										}
									} else if (hasBalance) {
										// Only the wallet remains: it is re-applied at
										// balanceLimit and capped at the total.
										setCashAmount(activity, getBalanceLimit(activity));
										couponDeduction = getCashAmount(activity);
										if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
											BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
											setCashAmount(activity,
													getBalanceLimit(activity).subtract(decimal));
											couponDeduction = getCashAmount(activity);
										}
									} else {
										// Nothing else is on, so the total deduction falls back to
										// balance2.
										couponDeduction = getBalance2(activity);
									}
								} else {
									// Tapping while points are off turns them on at the full
									// deductible amount, before any trimming.
									couponSelected = true;
									setBalance(activity, getDeductedAmount(activity));
									getAttendToggle(activity).setButtonDrawable(R.drawable.switch1);
									if (getHongbaoAmount(activity).compareTo(getBalance2(activity)) == 1) {
										couponDeduction = getHongbaoAmount(activity);
										// Here the red packet deduction alone is greater than
										// hongbaoAmount2. It is cut to getRedPacketAmount minus the
										// overshoot, and score, bonus and balance are all switched
										// off. Example: a red packet amount of 60 against a
										// payable amount of 50 gives an overshoot of 10 and a red
										// packet deduction of 50.
										if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
											BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
											setHongbaoAmount(activity,
													getCouponPrice(activity).subtract(decimal));
											couponDeduction = getHongbaoAmount(activity);
											couponSelected = false;
											setBalance(activity, getBalance2(activity));
											getAttendToggle(activity).setButtonDrawable(R.drawable.switch2);
											if (attendMethodShown) {
												attendMethodShown = false;
												setLearningBalance(activity, getBalance2(activity));
												getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
											if (hasBalance) {
												hasBalance = false;
												setCashAmount(activity, getBalance2(activity));
												getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
										} else {
											// The red packet counts first, then score, then bonus
											// and balance fill whatever remains. If score pushes
											// the sum over hongbaoAmount2, score is trimmed and
											// bonus and balance are switched off. Example: payable
											// 50, red packet 20 and score available 40 give a sum
											// of 60, an overshoot of 10 and a score deduction of
											// 30, so the sum is exactly 50.
											couponDeduction = getBalance(activity)
													.add(getHongbaoAmount(activity));
											if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
												BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
												setBalance(activity,
														getDeductedAmount(activity).subtract(decimal));
												couponDeduction = getBalance(activity)
														.add(getHongbaoAmount(activity));
												if (attendMethodShown) {
													attendMethodShown = false;
													setLearningBalance(activity, getBalance2(activity));
													getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
												}
												if (hasBalance) {
													hasBalance = false;
													setCashAmount(activity, getBalance2(activity));
													getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
												}
											} else if (attendMethodShown) {
												setLearningBalance(activity, getCashDeduction(activity));
												couponDeduction = getBalance(activity)
														.add(getHongbaoAmount(activity))
														.add(getLearningBalance(activity));
												// Balance is added only while the sum is still
												// strictly below hongbaoAmount2. When the sum equals
												// hongbaoAmount2 exactly, the else branch runs with
												// an overshoot of 0 and leaves bonus at its full
												// availability.
												if (couponDeduction.compareTo(hongbaoAmount2) == -1) {
													if (hasBalance) {
														setCashAmount(activity, getBalanceLimit(activity));
														couponDeduction = getBalance(activity)
																.add(getHongbaoAmount(activity))
																.add(getLearningBalance(activity))
																.add(getCashAmount(activity));
														if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
															BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
															setCashAmount(activity,
																	getBalanceLimit(activity).subtract(decimal));
															couponDeduction = getBalance(activity)
																	.add(getHongbaoAmount(activity))
																	.add(getLearningBalance(activity))
																	.add(getCashAmount(activity));
														}
													}
												} else {
													BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
													setLearningBalance(activity,
															getCashDeduction(activity).subtract(decimal));
													couponDeduction = getLearningBalance(activity)
															.add(getBalance(activity))
															.add(getHongbaoAmount(activity));
												}
											} else if (hasBalance) {
												setCashAmount(activity, getBalanceLimit(activity));
												couponDeduction = getBalance(activity)
														.add(getHongbaoAmount(activity))
														.add(getCashAmount(activity));
												if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
													BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
													setCashAmount(activity,
															getBalanceLimit(activity).subtract(decimal));
													couponDeduction = getCashAmount(activity)
															.add(getBalance(activity))
															.add(getHongbaoAmount(activity));
												}
											}
										}
									} else {
										// No red packet: points count first. Example:
										// deductedAmount 40 against total 30 gives an overshoot of
										// 10 and points of 30, and learning fund and wallet are
										// switched off.
										couponDeduction = getBalance(activity);
										if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
											BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
											setBalance(activity,
													getDeductedAmount(activity).subtract(decimal));
											couponDeduction = getBalance(activity);
											if (attendMethodShown) {
												attendMethodShown = false;
												setLearningBalance(activity, getBalance2(activity));
												getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
											if (hasBalance) {
												hasBalance = false;
												setCashAmount(activity, getBalance2(activity));
												getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
										} else if (attendMethodShown) {
											// Points leave room: the learning fund joins at full
											// availability; when points plus fund reach or pass
											// the total, the fund is trimmed and the wallet is not
											// added.
											setLearningBalance(activity, getCashDeduction(activity));
											couponDeduction = getBalance(activity)
													.add(getLearningBalance(activity));
											if (couponDeduction.compareTo(hongbaoAmount2) == -1) {
												if (hasBalance) {
													setCashAmount(activity, getBalanceLimit(activity));
													couponDeduction = getBalance(activity)
															.add(getLearningBalance(activity))
															.add(getCashAmount(activity));
													if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
														BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
														setCashAmount(activity,
																getBalanceLimit(activity).subtract(decimal));
														couponDeduction = getBalance(activity)
																.add(getLearningBalance(activity))
																.add(getCashAmount(activity));
													}
												}
											} else {
												BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
												setLearningBalance(activity,
														getCashDeduction(activity).subtract(decimal));
												couponDeduction = getLearningBalance(activity)
														.add(getBalance(activity));
											}
										} else if (hasBalance) {
											// No learning fund: the wallet joins after points and
											// is trimmed if the sum overshoots.
											setCashAmount(activity, getBalanceLimit(activity));
											couponDeduction = getBalance(activity)
													.add(getCashAmount(activity));
											if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
												BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
												setCashAmount(activity,
														getBalanceLimit(activity).subtract(decimal));
												couponDeduction = getCashAmount(activity)
														.add(getBalance(activity));
											}
										}
									}
								}
							}
							// The red packet row shows the negative amount while a red packet is
							// active, otherwise the usable count.
							if (getHongbaoAmount(activity).compareTo(getBalance2(activity)) == 1) {
								getCouponText2(activity).setText(
										"-¥" + getHongbaoAmount(activity));
							} else {
								getCouponText2(activity).setText(
										getCouponIndex(activity)
												+ activity.getResources().getString(
														R.string.number_can_use));
							}
							callUpdateDiscounts(activity);
							callUpdateSummary(activity);
							return;
						}
						// Reached only with course coupons selected; no amount changes.
						String string = activity.getResources().getString(
								R.string.kcq_warning);
						activity.dialogs(2, string);
					}
				});
		balanceToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton compoundButton, boolean isChecked) {
						ActivityEnrollNewActivity activity = ActivityEnrollNewActivity.this;
						if (selectedCoupons.size() == 0) {
							// This handler has the same structure as the score toggle. It acts
							// only when some bonus is available, and attendMethodShown decides whether
							// this tap switches bonus on or off.
							if (getCashDeduction(activity).compareTo(getBalance2(activity)) == 1) {
								// Tapping while the learning fund is on turns it off and rebuilds
								// the total from red packet, points and wallet in that order.
								if (attendMethodShown) {
									attendMethodShown = false;
									setLearningBalance(activity, getBalance2(activity));
									getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
									if (getHongbaoAmount(activity).compareTo(getBalance2(activity)) == 1) {
										couponDeduction = getHongbaoAmount(activity);
										if (couponDeduction.compareTo(hongbaoAmount2) == -1) {
											if (couponSelected) {
												setBalance(activity, getDeductedAmount(activity));
												couponDeduction = getBalance(activity)
														.add(getHongbaoAmount(activity));
												if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
													BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
													setBalance(activity,
															getDeductedAmount(activity).subtract(decimal));
													couponDeduction = getBalance(activity)
															.add(getHongbaoAmount(activity));
													if (hasBalance) {
														hasBalance = false;
														setCashAmount(activity, getBalance2(activity));
														getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
													}
												} else if (hasBalance) {
													setCashAmount(activity, getBalanceLimit(activity));
													couponDeduction = getBalance(activity)
															.add(getHongbaoAmount(activity))
															.add(getCashAmount(activity));
													if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
														BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
														setCashAmount(activity,
																getBalanceLimit(activity).subtract(decimal));
														couponDeduction = getCashAmount(activity)
																.add(getBalance(activity))
																.add(getHongbaoAmount(activity));
													}
												}
											} else if (hasBalance) {
												setCashAmount(activity, getBalanceLimit(activity));
												couponDeduction = getHongbaoAmount(activity)
														.add(getCashAmount(activity));
												if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
													BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
													setCashAmount(activity,
															getBalanceLimit(activity).subtract(decimal));
													couponDeduction = getHongbaoAmount(activity)
															.add(getCashAmount(activity));
												}
											}
										} else {
											// The red packet alone covers hongbaoAmount2, so score
											// and balance are switched off because nothing is left
											// for them. Bonus is already off at this point.
											if (couponSelected) {
												couponSelected = false;
												setBalance(activity, getBalance2(activity));
												getAttendToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
											if (hasBalance) {
												hasBalance = false;
												setCashAmount(activity, getBalance2(activity));
												getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
										}
									} else if (couponSelected) {
										// No red packet, points on: if points alone overshoot they
										// are trimmed and the wallet is switched off; otherwise
										// the wallet is added and trimmed if needed.
										setBalance(activity, getDeductedAmount(activity));
										couponDeduction = getBalance(activity);
										if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
											BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
											setBalance(activity,
													getDeductedAmount(activity).subtract(decimal));
											couponDeduction = getBalance(activity);
											if (hasBalance) {
												hasBalance = false;
												setCashAmount(activity, getBalance2(activity));
												getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
										} else if (hasBalance) {
											setCashAmount(activity, getBalanceLimit(activity));
											couponDeduction = getBalance(activity)
													.add(getCashAmount(activity));
											if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
												BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
												setCashAmount(activity,
														getBalanceLimit(activity).subtract(decimal));
												couponDeduction = getCashAmount(activity)
														.add(getBalance(activity));
											}
										}
									} else if (hasBalance) {
										// Only the wallet remains: full balanceLimit, capped at
										// the total.
										setCashAmount(activity, getBalanceLimit(activity));
										couponDeduction = getCashAmount(activity);
										if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
											BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
											setCashAmount(activity,
													getBalanceLimit(activity).subtract(decimal));
											couponDeduction = getCashAmount(activity);
										}
									} else {
										// Nothing else is on, so the total deduction returns to
										// balance2.
										couponDeduction = getBalance2(activity);
									}
								} else {
									// Tapping while the learning fund is off turns it on at its
									// full total, before trimming.
									attendMethodShown = true;
									setLearningBalance(activity, getCashDeduction(activity));
									getBalanceToggle(activity).setButtonDrawable(R.drawable.switch1);
									// A red packet is active: it counts first, then points, then
									// the fund, then the wallet, each trimmed when it pushes the
									// sum over hongbaoAmount2.
									if (getHongbaoAmount(activity).compareTo(getBalance2(activity)) == 1) {
										couponDeduction = getHongbaoAmount(activity);
										if (couponDeduction.compareTo(hongbaoAmount2) == -1) {
											if (couponSelected) {
												setBalance(activity, getDeductedAmount(activity));
												couponDeduction = getBalance(activity)
														.add(getHongbaoAmount(activity));
												if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
													BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
													setBalance(activity,
															getDeductedAmount(activity).subtract(decimal));
													couponDeduction = getBalance(activity)
															.add(getHongbaoAmount(activity));
													if (hasBalance) {
														hasBalance = false;
														setCashAmount(activity, getBalance2(activity));
														getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
													}
												} else {
													couponDeduction = getBalance(activity)
															.add(getHongbaoAmount(activity))
															.add(getLearningBalance(activity));
													if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
														BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
														setLearningBalance(activity,
																getCashDeduction(activity).subtract(decimal));
														couponDeduction = getLearningBalance(activity)
																.add(getBalance(activity))
																.add(getHongbaoAmount(activity));
													} else if (hasBalance) {
														setCashAmount(activity, getBalanceLimit(activity));
														couponDeduction = getBalance(activity)
																.add(getHongbaoAmount(activity))
																.add(getLearningBalance(activity))
																.add(getCashAmount(activity));
														if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
															BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
															setCashAmount(activity,
																	getBalanceLimit(activity).subtract(decimal));
															couponDeduction = getBalance(activity)
																	.add(getHongbaoAmount(activity))
																	.add(getLearningBalance(activity))
																	.add(getCashAmount(activity));
														}
													}
												}
											} else {
												couponDeduction = getHongbaoAmount(activity)
														.add(getLearningBalance(activity));
												if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
													BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
													setLearningBalance(activity,
															getCashDeduction(activity).subtract(decimal));
													couponDeduction = getLearningBalance(activity)
															.add(getHongbaoAmount(activity));
												} else if (hasBalance) {
													setCashAmount(activity, getBalanceLimit(activity));
													couponDeduction = getHongbaoAmount(activity)
															.add(getLearningBalance(activity))
															.add(getCashAmount(activity));
													if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
														BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
														setCashAmount(activity,
																getBalanceLimit(activity).subtract(decimal));
														couponDeduction = getHongbaoAmount(activity)
																.add(getLearningBalance(activity))
																.add(getCashAmount(activity));
													}
												}
											}
										} else {
											// The red packet alone already reaches the total, so
											// points and wallet are switched off; the fund flag
											// stays as just set.
											if (couponSelected) {
												couponSelected = false;
												setBalance(activity, getBalance2(activity));
												getAttendToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
											if (hasBalance) {
												hasBalance = false;
												setCashAmount(activity, getBalance2(activity));
												getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
										}
									} else if (couponSelected) {
										// No red packet, points on: if points alone overshoot they
										// are trimmed, the fund is left out of the sum and the
										// wallet is switched off.
										setBalance(activity, getDeductedAmount(activity));
										couponDeduction = getBalance(activity);
										if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
											BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
											setBalance(activity,
													getDeductedAmount(activity).subtract(decimal));
											couponDeduction = getBalance(activity);
											if (hasBalance) {
												hasBalance = false;
												setCashAmount(activity, getBalance2(activity));
												getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
										} else {
											setLearningBalance(activity, getCashDeduction(activity));
											couponDeduction = getBalance(activity)
													.add(getLearningBalance(activity));
											if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
												BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
												setLearningBalance(activity,
														getCashDeduction(activity).subtract(decimal));
												couponDeduction = getLearningBalance(activity)
														.add(getBalance(activity));
												if (hasBalance) {
													hasBalance = false;
													setCashAmount(activity, getBalance2(activity));
													getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
												}
											} else if (hasBalance) {
												setCashAmount(activity, getBalanceLimit(activity));
												couponDeduction = getBalance(activity)
														.add(getLearningBalance(activity))
														.add(getCashAmount(activity));
												if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
													BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
													setCashAmount(activity,
															getBalanceLimit(activity).subtract(decimal));
													couponDeduction = getBalance(activity)
															.add(getLearningBalance(activity))
															.add(getCashAmount(activity));
												}
											}
										}
									} else {
										// Fund alone: cashDeduction 20 against total 15 gives an
										// overshoot of 5 and a fund deduction of 15, and the
										// wallet is switched off.
										couponDeduction = getLearningBalance(activity);
										if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
											BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
											setLearningBalance(activity,
													getCashDeduction(activity).subtract(decimal));
											couponDeduction = getLearningBalance(activity);
											if (hasBalance) {
												hasBalance = false;
												setCashAmount(activity, getBalance2(activity));
												getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
										} else if (hasBalance) {
											setCashAmount(activity, getBalanceLimit(activity));
											couponDeduction = getLearningBalance(activity)
													.add(getCashAmount(activity));
											if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
												BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
												setCashAmount(activity,
														getBalanceLimit(activity).subtract(decimal));
												couponDeduction = getCashAmount(activity)
														.add(getLearningBalance(activity));
											}
										}
									}
								}
							}
							// Same red packet row refresh as in the points handler.
							if (getHongbaoAmount(activity).compareTo(getBalance2(activity)) == 1) {
								getCouponText2(activity).setText(
										"-¥" + getHongbaoAmount(activity));
							} else {
								getCouponText2(activity).setText(
										getCouponIndex(activity)
												+ activity.getResources().getString(
														R.string.number_can_use));
							}
							callUpdateDiscounts(activity);
							callUpdateSummary(activity);
							return;
						}
						// Reached only with course coupons selected; no amount changes.
						String string = activity.getResources().getString(
								R.string.kcq_warning);
						activity.dialogs(2, string);
					}
				});
		redPacketToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							CompoundButton compoundButton, boolean isChecked) {
						ActivityEnrollNewActivity activity = ActivityEnrollNewActivity.this;
						if (selectedCoupons.size() == 0) {
							// This handler has the same structure as the score toggle. It acts
							// only when some balance is available, and hasBalance decides whether
							// this tap switches balance on or off.
							if (getBalanceLimit(activity).compareTo(getBalance2(activity)) == 1) {
								// Tapping while the wallet is on turns it off and rebuilds the
								// total from red packet, points and learning fund in that order.
								if (hasBalance) {
									hasBalance = false;
									getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
									setCashAmount(activity, getBalance2(activity));
									if (getHongbaoAmount(activity).compareTo(getBalance2(activity)) == 1) {
										couponDeduction = getHongbaoAmount(activity);
										if (couponDeduction.compareTo(hongbaoAmount2) == -1) {
											if (couponSelected) {
												setBalance(activity, getDeductedAmount(activity));
												couponDeduction = getBalance(activity)
														.add(getHongbaoAmount(activity));
												if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
													BigDecimal decimal = couponDeduction.subtract(hongbaoAmount2);
													setBalance(activity,
															getDeductedAmount(activity).subtract(decimal));
													couponDeduction = getBalance(activity)
															.add(getHongbaoAmount(activity));
													if (attendMethodShown) {
														attendMethodShown = false;
														setLearningBalance(activity, getBalance2(activity));
														getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
													}
												} else if (attendMethodShown) {
													setLearningBalance(activity, getCashDeduction(activity));
													couponDeduction = getBalance(activity)
															.add(getHongbaoAmount(activity))
															.add(getLearningBalance(activity));
													if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
														BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
														setLearningBalance(activity,
																activity.sub(getCashDeduction(activity), decimal));
														couponDeduction = getLearningBalance(activity)
																.add(getBalance(activity))
																.add(getHongbaoAmount(activity));
													}
												}
											} else if (attendMethodShown) {
												setLearningBalance(activity, getCashDeduction(activity));
												couponDeduction = getHongbaoAmount(activity)
														.add(getLearningBalance(activity));
												if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
													BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
													setLearningBalance(activity,
															activity.sub(getCashDeduction(activity), decimal));
													couponDeduction = activity.add(getLearningBalance(activity),
															getHongbaoAmount(activity));
												}
											}
										} else {
											// The red packet alone reaches the total, so points
											// and learning fund are switched off as well.
											if (couponSelected) {
												couponSelected = false;
												setBalance(activity, getBalance2(activity));
												getAttendToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
											if (attendMethodShown) {
												attendMethodShown = false;
												setLearningBalance(activity, getBalance2(activity));
												getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
										}
									} else if (couponSelected) {
										// No red packet, points on: points count first; if they
										// overshoot, the learning fund is switched off, otherwise
										// it is added and trimmed.
										setBalance(activity, getDeductedAmount(activity));
										couponDeduction = getBalance(activity);
										if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
											BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
											setBalance(activity,
													activity.sub(getDeductedAmount(activity), decimal));
											couponDeduction = getBalance(activity);
											if (attendMethodShown) {
												attendMethodShown = false;
												setLearningBalance(activity, getBalance2(activity));
												getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
										} else if (attendMethodShown) {
											setLearningBalance(activity, getCashDeduction(activity));
											couponDeduction = getBalance(activity)
													.add(getLearningBalance(activity));
											if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
												BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
												setLearningBalance(activity,
														activity.sub(getCashDeduction(activity), decimal));
												couponDeduction = getLearningBalance(activity)
														.add(getBalance(activity));
											}
										}
									} else if (attendMethodShown) {
										// Only the learning fund remains: it is re-applied at full
										// total and capped.
										setLearningBalance(activity, getCashDeduction(activity));
										couponDeduction = getLearningBalance(activity);
										if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
											BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
											setLearningBalance(activity,
													activity.sub(getCashDeduction(activity), decimal));
											couponDeduction = getLearningBalance(activity);
										}
									} else {
										// Nothing else is on, so the total deduction returns to
										// balance2.
										couponDeduction = getBalance2(activity);
									}
								} else if (couponDeduction.compareTo(hongbaoAmount2) == -1) {
									// The wallet is switched on only while the current total
									// deduction is strictly below hongbaoAmount2; it starts at its
									// full balanceLimit before the branches below trim it.
									hasBalance = true;
									setCashAmount(activity, getBalanceLimit(activity));
									getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch1);
									if (getHongbaoAmount(activity).compareTo(getBalance2(activity)) == 1) {
										couponDeduction = getHongbaoAmount(activity);
										// Here the red packet deduction is kept as it is when it
										// alone exceeds hongbaoAmount2. Score, bonus and the
										// balance just enabled are all switched off again, and
										// couponDeduction stays equal to the red packet deduction.
										if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
											if (couponSelected) {
												couponSelected = false;
												setBalance(activity, getBalance2(activity));
												getAttendToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
											if (attendMethodShown) {
												attendMethodShown = false;
												setLearningBalance(activity, getBalance2(activity));
												getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
											hasBalance = false;
											setCashAmount(activity, getBalance2(activity));
											getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
										} else if (couponSelected) {
											// Red packet below the total with points on: points
											// come next; if they overshoot they are trimmed and
											// both the learning fund and the just-enabled wallet
											// are switched off.
											setBalance(activity, getDeductedAmount(activity));
											couponDeduction = activity.add(getBalance(activity),
													getHongbaoAmount(activity));
											if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
												BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
												setBalance(activity,
														activity.sub(getDeductedAmount(activity), decimal));
												couponDeduction = activity.add(getBalance(activity),
														getHongbaoAmount(activity));
												if (attendMethodShown) {
													attendMethodShown = false;
													setLearningBalance(activity, getBalance2(activity));
													getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
												}
												hasBalance = false;
												setCashAmount(activity, getBalance2(activity));
												getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
											} else if (attendMethodShown) {
												setLearningBalance(activity, getCashDeduction(activity));
												couponDeduction = activity.add(activity.add(getBalance(activity),
														getHongbaoAmount(activity)),
														getLearningBalance(activity));
												if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
													BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
													setLearningBalance(activity,
															activity.sub(getCashDeduction(activity), decimal));
													couponDeduction = activity.add(getLearningBalance(activity),
															activity.add(getBalance(activity),
																	getHongbaoAmount(activity)));
													hasBalance = false;
													setCashAmount(activity, getBalance2(activity));
													getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
												} else {
													couponDeduction = activity.add(activity.add(activity.add(
															getBalance(activity),
															getHongbaoAmount(activity)),
															getLearningBalance(activity)),
															getCashAmount(activity));
													if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
														BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
														setCashAmount(activity,
																activity.sub(getBalanceLimit(activity), decimal));
														couponDeduction = activity.add(getCashAmount(activity),
																activity.add(activity.add(getBalance(activity),
																		getHongbaoAmount(activity)),
																		getLearningBalance(activity)));
													}
												}
											} else {
												couponDeduction = activity.add(activity.add(getBalance(activity),
														getHongbaoAmount(activity)),
														getCashAmount(activity));
												if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
													BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
													setCashAmount(activity,
															activity.sub(getBalanceLimit(activity), decimal));
													couponDeduction = activity.add(getCashAmount(activity),
															activity.add(getBalance(activity),
																	getHongbaoAmount(activity)));
												}
											}
										} else if (attendMethodShown) {
											// Red packet plus learning fund: if the fund
											// overshoots it is trimmed and the wallet is switched
											// off again; otherwise the wallet fills what is left.
											setLearningBalance(activity, getCashDeduction(activity));
											couponDeduction = getHongbaoAmount(activity)
													.add(getLearningBalance(activity));
											if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
												BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
												setLearningBalance(activity,
														activity.sub(getCashDeduction(activity), decimal));
												couponDeduction = activity.add(getLearningBalance(activity),
														getHongbaoAmount(activity));
												hasBalance = false;
												setCashAmount(activity, getBalance2(activity));
												getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
											} else {
												couponDeduction = activity.add(activity.add(getHongbaoAmount(activity),
														getLearningBalance(activity)),
														getCashAmount(activity));
												if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
													BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
													setCashAmount(activity,
															activity.sub(getBalanceLimit(activity), decimal));
													couponDeduction = activity.add(getCashAmount(activity),
															activity.add(getHongbaoAmount(activity),
																	getLearningBalance(activity)));
												}
											}
										} else {
											// Red packet plus wallet only: the wallet is cut so
											// the sum equals the total.
											couponDeduction = activity.add(getHongbaoAmount(activity),
													getCashAmount(activity));
											if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
												BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
												setCashAmount(activity,
														activity.sub(getBalanceLimit(activity), decimal));
												couponDeduction = activity.add(getCashAmount(activity),
														getHongbaoAmount(activity));
											}
										}
									} else if (couponSelected) {
										// No red packet, points on: the same order, points, then
										// fund, then wallet.
										setBalance(activity, getDeductedAmount(activity));
										couponDeduction = getBalance(activity);
										if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
											BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
											setBalance(activity,
													activity.sub(getDeductedAmount(activity), decimal));
											couponDeduction = getBalance(activity);
											if (attendMethodShown) {
												attendMethodShown = false;
												setLearningBalance(activity, getBalance2(activity));
												getBalanceToggle(activity).setButtonDrawable(R.drawable.switch2);
											}
											hasBalance = false;
											setCashAmount(activity, getBalance2(activity));
											getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
										} else if (attendMethodShown) {
											setLearningBalance(activity, getCashDeduction(activity));
											couponDeduction = getBalance(activity)
													.add(getLearningBalance(activity));
											if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
												BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
												setLearningBalance(activity,
														activity.sub(getCashDeduction(activity), decimal));
												couponDeduction = getLearningBalance(activity)
														.add(getBalance(activity));
												hasBalance = false;
												setCashAmount(activity, getBalance2(activity));
												getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
											} else {
												couponDeduction = activity.add(activity.add(getBalance(activity),
														getLearningBalance(activity)),
														getCashAmount(activity));
												if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
													BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
													setCashAmount(activity,
															activity.sub(getBalanceLimit(activity), decimal));
													couponDeduction = activity.add(getCashAmount(activity),
															activity.add(getBalance(activity),
																	getLearningBalance(activity)));
												}
											}
										} else {
											couponDeduction = getBalance(activity)
													.add(getCashAmount(activity));
											if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
												BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
												setCashAmount(activity,
														activity.sub(getBalanceLimit(activity), decimal));
												couponDeduction = activity.add(getCashAmount(activity),
														getBalance(activity));
											}
										}
									} else if (attendMethodShown) {
										// No red packet, points off: fund first, then wallet.
										setLearningBalance(activity, getCashDeduction(activity));
										couponDeduction = getLearningBalance(activity);
										if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
											BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
											setLearningBalance(activity,
													activity.sub(getCashDeduction(activity), decimal));
											couponDeduction = getLearningBalance(activity);
											hasBalance = false;
											setCashAmount(activity, getBalance2(activity));
											getRedPacketToggle(activity).setButtonDrawable(R.drawable.switch2);
										} else {
											couponDeduction = getLearningBalance(activity)
													.add(getCashAmount(activity));
											if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
												BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
												setCashAmount(activity,
														activity.sub(getBalanceLimit(activity), decimal));
												couponDeduction = getCashAmount(activity)
														.add(getLearningBalance(activity));
											}
										}
									} else {
										// Wallet alone: balanceLimit 100 against total 80 gives an
										// overshoot of 20 and a wallet deduction of 80.
										couponDeduction = getCashAmount(activity);
										if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
											BigDecimal decimal = activity.sub(couponDeduction, hongbaoAmount2);
											setCashAmount(activity,
													activity.sub(getBalanceLimit(activity), decimal));
											couponDeduction = getCashAmount(activity);
										}
									}
								} else {
									// Switching the wallet on is refused with a toast when the
									// other deductions already reach hongbaoAmount2.
									ToastUtil.showCenterToast(getContext(activity),
											"当前支付金额已抵扣完，不需要使用余额抵扣");
								}
							}
							if (getHongbaoAmount(activity).compareTo(getBalance2(activity)) == 1) {
								getCouponText2(activity).setText(
										"-¥" + getHongbaoAmount(activity));
							} else {
								getCouponText2(activity).setText(
										getCouponIndex(activity)
												+ activity.getResources().getString(
														R.string.number_can_use));
							}
							callUpdateDiscounts(activity);
							callUpdateSummary(activity);
							return;
						}
						String string = activity.getResources().getString(
								R.string.kcq_warning);
						activity.dialogs(2, string);
					}
				});
		attendMethod1Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Method 1 responds only when openingMethod is 1 or 2; the icons swap to mark it
				// selected.
				ActivityEnrollNewActivity activity = ActivityEnrollNewActivity.this;
				if (getAttendMethod2(activity).equals("1")
						|| getAttendMethod2(activity).equals("2")) {
					Drawable leftDrawable;
					leftDrawable = activity.getResources().getDrawable(
							R.drawable.enroll_man);
					leftDrawable.setBounds(0, 0,
							leftDrawable.getMinimumWidth(),
							leftDrawable.getMinimumHeight());
					getAttendMethod1Text(activity).setCompoundDrawables(leftDrawable,
							null, null, null);
					leftDrawable = activity.getResources().getDrawable(
							R.drawable.enroll_wm);
					leftDrawable.setBounds(0, 0,
							leftDrawable.getMinimumWidth(),
							leftDrawable.getMinimumHeight());
					getAttendMethod2Text(activity).setCompoundDrawables(leftDrawable,
							null, null, null);
					leftDrawable = activity.getResources().getDrawable(
							R.drawable.enroll_wm);
					leftDrawable.setBounds(0, 0,
							leftDrawable.getMinimumWidth(),
							leftDrawable.getMinimumHeight());
					getAttendMethod3Text(activity).setCompoundDrawables(leftDrawable,
							null, null, null);
					setAttendMethod(activity, "1");
					// Only course 5 switches the price to learnFee here; other courses keep the
					// current payableAmount.
					if (getCourseId(activity) == 5) {
						setPayableAmount(activity, getLearnFee(activity));
					}
				}
				// Totals are recomputed even when the tap changed nothing.
				callUpdateSummary(activity);
			}
		});
		attendMethod2Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityEnrollNewActivity activity = ActivityEnrollNewActivity.this;
				// Method 2 responds only when openingMethod is 3 or 2.
				if (getAttendMethod2(activity).equals("3")
						|| getAttendMethod2(activity).equals("2")) {
					Drawable leftDrawable;
					leftDrawable = activity.getResources().getDrawable(
							R.drawable.enroll_wm);
					leftDrawable.setBounds(0, 0,
							leftDrawable.getMinimumWidth(),
							leftDrawable.getMinimumHeight());
					getAttendMethod1Text(activity).setCompoundDrawables(leftDrawable,
							null, null, null);
					leftDrawable = activity.getResources().getDrawable(
							R.drawable.enroll_man);
					leftDrawable.setBounds(0, 0,
							leftDrawable.getMinimumWidth(),
							leftDrawable.getMinimumHeight());
					getAttendMethod2Text(activity).setCompoundDrawables(leftDrawable,
							null, null, null);
					leftDrawable = activity.getResources().getDrawable(
							R.drawable.enroll_wm);
					leftDrawable.setBounds(0, 0,
							leftDrawable.getMinimumWidth(),
							leftDrawable.getMinimumHeight());
					getAttendMethod3Text(activity).setCompoundDrawables(leftDrawable,
							null, null, null);
					setAttendMethod(activity, "2");
					// Only course 5 switches the price to learnFee2, the online review fee.
					if (getCourseId(activity) == 5) {
						setPayableAmount(activity, getSecondMethodPrice(activity));
					}
				}
				// Totals are recomputed even when the tap changed nothing.
				callUpdateSummary(activity);
			}
		});
	}
    public TextView titleText;
    public TextView checkText;
    public TextView priceDescriptionText;
    public TextView bottomAllPriceText;
    public TextView pointsText;
    public EditText input;
    public ToggleButton toggleButton;
    public TextView couponBalanceText;
    public TextView hongbaoText;
    public TextView enrollDisallowText;
    public TextView nameText;
    public TextView phoneText;
    public BigDecimal scoreDiscount;
    public BigDecimal totalAmount;
    public boolean hasGrayOut;
    public BigDecimal balanceRemainder;
    public boolean backWithoutSave;
    public BigDecimal score;
    public BigDecimal pay;
    public BigDecimal couponTotal;
    public BigDecimal payAmount;

    /**
     * 获取报名页面信息
     */
    public final void loadEnrollInfo() {
        // Hidden again in each callback and in the parse catch block.
        progressBar.setVisibility(View.VISIBLE);
        // Path segments are the user id, the course id and courseId; app parameters are appended
        // next.
        String requestURL = "https://api.courses.example/apiv3/app/a2i/ec3/enroll/pre/" + CrashApplication.getInstance().getUid() + "/" + course.getId() + "/" + courseId;
        requestURL = UrlBuilder.appendAppParams(requestURL);
        Log.i("url=", requestURL);
        // The anonymous request is not stored; its onError and onSuccess overrides carry all
        // handling of the response.
        new AuthRequest(context, Request.Method.GET, requestURL, "ec_contact_pre", false) {

            @Override
            public void onError(VolleyError volleyError) {
                ActivityEnrollNewActivity.getProgressBar(ActivityEnrollNewActivity.this).setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    // Progress is hidden before parsing so it also disappears when code is
                    // non-zero.
                    ActivityEnrollNewActivity.getProgressBar(ActivityEnrollNewActivity.this).setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    final int code = jsonObject.getInt("code");
                    // Code 0 means data holds the enrollment details; otherwise the server message
                    // is shown.
                    if (code == 0) {
                        jsonObject = jsonObject.getJSONObject("data");
                        // All lists are cleared so a reload does not duplicate contacts, coupons
                        // or red packets.
                        contacts.clear();
                        availableCoupons.clear();
                        coursePrice.clear();
                        balanceCoupons.clear();
                        selectedCoupons.clear();
                        couponIdList.clear();
                        checkedIds.clear();
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // The user's own contact from myInfo becomes the first and only contact
                        // until the picker changes the list.
                        ActivityEnrollNewActivity.setCurrentContact(ActivityEnrollNewActivity.this, mapper.readValue(jsonObject.getJSONObject("myInfo").toString(), EnrollContact.class));
                        contacts.add(ActivityEnrollNewActivity.getCurrentContact(ActivityEnrollNewActivity.this));
                        // The place text goes straight into the time2 view.
                        ActivityEnrollNewActivity.getAttendMethodText(ActivityEnrollNewActivity.this).setText(jsonObject.getString("actPlace"));

                        // enrollAmount goes through double into both the current unit price and
                        // learnFee, the method 1 price.
                        ActivityEnrollNewActivity.setPayableAmount(ActivityEnrollNewActivity.this, BigDecimal.valueOf(jsonObject.getDouble("enrollAmount")));   //  课程价格
                        ActivityEnrollNewActivity.setLearnFee(ActivityEnrollNewActivity.this, BigDecimal.valueOf(jsonObject.getDouble("enrollAmount")));   //  课程价格

                        // enrollType is the price description shown after the unit price.
                        ActivityEnrollNewActivity.setPriceDescription(ActivityEnrollNewActivity.this, jsonObject.getString("enrollType"));
                        JSONObject couponJSONObject = jsonObject.getJSONObject("coupons");
                        JSONArray array = couponJSONObject.getJSONArray("couponList");
                        // Each couponList entry becomes an offered course coupon, unknown fields
                        // ignored.
                        for (int i = 0; i < array.length(); i++) {
                            CouponRecord record = mapper.readValue(array.getJSONObject(i).toString(), CouponRecord.class);
                            availableCoupons.add(record);
                        }

                        // Each hongbao entry becomes a red packet offered to the red packet
                        // picker.
                        JSONArray coursePriceArray = jsonObject.getJSONArray("hongbao");
                        for (int i = 0; i < coursePriceArray.length(); i++) {
                            CouponRecord record = mapper.readValue(coursePriceArray.getJSONObject(i).toString(), CouponRecord.class);
                            coursePrice.add(record);
                        }

                        // Counts are optional; an absent or null value keeps the previous count.
                        if (couponJSONObject.has("couponSize") && !couponJSONObject.isNull("couponSize")) {
                            ActivityEnrollNewActivity.setCouponCount(ActivityEnrollNewActivity.this, couponJSONObject.getInt("couponSize"));
                        }
                        if (jsonObject.has("hongbaoSize") && !jsonObject.isNull("hongbaoSize")) {
                            ActivityEnrollNewActivity.setCouponIndex(ActivityEnrollNewActivity.this, jsonObject.getInt("hongbaoSize"));
                        }
                        // Both rows show the usable counts until a coupon or red packet is chosen.
                        ActivityEnrollNewActivity.getCouponText(ActivityEnrollNewActivity.this).setText(ActivityEnrollNewActivity.getCouponCount(ActivityEnrollNewActivity.this) + getResources().getString(net.syrivik.mima96.R.string.kcq_number_can_use));
                        ActivityEnrollNewActivity.getCouponText2(ActivityEnrollNewActivity.this).setText(ActivityEnrollNewActivity.getCouponIndex(ActivityEnrollNewActivity.this) + getResources().getString(net.syrivik.mima96.R.string.number_can_use));
                        // 积分
                        JSONObject userPointsJSONObject = jsonObject.getJSONObject("userPoints");
                        // Points are optional: when present the deductible amount is stored, the
                        // points deduction starts off and the row is shown.
                        if (userPointsJSONObject.has("deductibleAmount") && !userPointsJSONObject.isNull("deductibleAmount")) {
                            ActivityEnrollNewActivity.setDeductedAmount(ActivityEnrollNewActivity.this, BigDecimal.valueOf(userPointsJSONObject.getDouble("deductibleAmount")));
                            ActivityEnrollNewActivity.setBalance(ActivityEnrollNewActivity.this, ActivityEnrollNewActivity.getBalance2(ActivityEnrollNewActivity.this));

                            // The label takes the maxUP points count straight from the response,
                            // while the money amount is deductedAmount.
                            ActivityEnrollNewActivity.getCouponLabel(ActivityEnrollNewActivity.this).setText(getResources().getString(net.syrivik.mima96.R.string.hongbao_can_use) + userPointsJSONObject.getInt("maxUP") + getResources().getString(net.syrivik.mima96.R.string.score_dk) + ActivityEnrollNewActivity.getDeductedAmount(ActivityEnrollNewActivity.this) + "元");
                            ActivityEnrollNewActivity.getScoreLayout(ActivityEnrollNewActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            // Without points data the deductible amount is balance2, so the points
                            // toggle never acts, and the row keeps its layout visibility.
                            ActivityEnrollNewActivity.setDeductedAmount(ActivityEnrollNewActivity.this, ActivityEnrollNewActivity.getBalance2(ActivityEnrollNewActivity.this));
                            ActivityEnrollNewActivity.setBalance(ActivityEnrollNewActivity.this, ActivityEnrollNewActivity.getBalance2(ActivityEnrollNewActivity.this));
                            ActivityEnrollNewActivity.getCouponLabel(ActivityEnrollNewActivity.this).setText(getResources().getString(net.syrivik.mima96.R.string.hongbao_can_use) + "0" + getResources().getString(net.syrivik.mima96.R.string.score_dk) + ActivityEnrollNewActivity.getDeductedAmount(ActivityEnrollNewActivity.this) + "元");
                        }

                        JSONObject userConsumeJSONObject = jsonObject.getJSONObject("userConsume");
                        // Wallet total is optional; when present it is stored and the row shown,
                        // with the wallet deduction off.
                        if (userConsumeJSONObject.has("totalAmount") && !userConsumeJSONObject.isNull("totalAmount")) {
                            ActivityEnrollNewActivity.setBalanceLimit(ActivityEnrollNewActivity.this, BigDecimal.valueOf(userConsumeJSONObject.getDouble("totalAmount")));
                            ActivityEnrollNewActivity.setCashAmount(ActivityEnrollNewActivity.this, ActivityEnrollNewActivity.getBalance2(ActivityEnrollNewActivity.this));

                            ActivityEnrollNewActivity.getBalanceLayout(ActivityEnrollNewActivity.this).setVisibility(View.VISIBLE);

                        } else {
                            // Without wallet data the limit is balance2, so the wallet toggle
                            // never acts.
                            ActivityEnrollNewActivity.setBalanceLimit(ActivityEnrollNewActivity.this, ActivityEnrollNewActivity.getBalance2(ActivityEnrollNewActivity.this));
                            ActivityEnrollNewActivity.setCashAmount(ActivityEnrollNewActivity.this, ActivityEnrollNewActivity.getBalance2(ActivityEnrollNewActivity.this));
                        }

                        // Both wallet labels are written here; the deducted amount is balance2 at
                        // this point.
                        ActivityEnrollNewActivity.getBalanceAmountText(ActivityEnrollNewActivity.this).setText("(当前余额:" + getString(net.syrivik.mima96.R.string.teacher_withdraw_fuhao) + ActivityEnrollNewActivity.getBalanceLimit(ActivityEnrollNewActivity.this) + ")");
                        ActivityEnrollNewActivity.getBalanceLabel(ActivityEnrollNewActivity.this).setText("已抵扣" + ActivityEnrollNewActivity.getCashAmount(ActivityEnrollNewActivity.this) + "元");

                        // 学习基金
                        JSONObject learningFundJSONObject = jsonObject.getJSONObject("learningFund");
                        // Learning fund total is optional; the row is shown only when the total is
                        // present and non-zero.
                        if (learningFundJSONObject.has("totalAmount") && !learningFundJSONObject.isNull("totalAmount")) {
                            ActivityEnrollNewActivity.setCashDeduction(ActivityEnrollNewActivity.this, BigDecimal.valueOf(learningFundJSONObject.getDouble("totalAmount")));
                            ActivityEnrollNewActivity.setLearningBalance(ActivityEnrollNewActivity.this, ActivityEnrollNewActivity.getBalance2(ActivityEnrollNewActivity.this));
                            ActivityEnrollNewActivity.getLearnLayout(ActivityEnrollNewActivity.this).setVisibility(View.VISIBLE);
                            // A zero total hides the row again, and the toggle would not act on it
                            // anyway.
                            if (ActivityEnrollNewActivity.getCashDeduction(ActivityEnrollNewActivity.this).compareTo(BigDecimal.ZERO) == 0) {
                                ActivityEnrollNewActivity.getLearnLayout(ActivityEnrollNewActivity.this).setVisibility(View.GONE);
                            }
                        } else {
                            // Without fund data both fund amounts are balance2 and the row is
                            // hidden.
                            ActivityEnrollNewActivity.setCashDeduction(ActivityEnrollNewActivity.this, ActivityEnrollNewActivity.getBalance2(ActivityEnrollNewActivity.this));
                            ActivityEnrollNewActivity.setLearningBalance(ActivityEnrollNewActivity.this, ActivityEnrollNewActivity.getBalance2(ActivityEnrollNewActivity.this));
                            ActivityEnrollNewActivity.getLearnLayout(ActivityEnrollNewActivity.this).setVisibility(View.GONE);
                        }
                        ActivityEnrollNewActivity.getLearnAmountText(ActivityEnrollNewActivity.this).setText("(当前余额:" + getString(net.syrivik.mima96.R.string.teacher_withdraw_fuhao) + ActivityEnrollNewActivity.getCashDeduction(ActivityEnrollNewActivity.this) + ")");
                        ActivityEnrollNewActivity.getConsumeText(ActivityEnrollNewActivity.this).setText("已抵扣" + ActivityEnrollNewActivity.getLearningBalance(ActivityEnrollNewActivity.this) + "元");

                        // First rebuild of the list; it runs before flowFee, learnFee2 and the
                        // attend method are set, so the totals it writes are replaced by the later
                        // calls.
                        ActivityEnrollNewActivity.callPopulateContactList(ActivityEnrollNewActivity.this);
                        ActivityEnrollNewActivity.getSecondLayout(ActivityEnrollNewActivity.this).setVisibility(View.VISIBLE);

                        // flowFee is the per-contact flow amount; the flow row is shown only when
                        // it is positive.
                        ActivityEnrollNewActivity.setDeductedFund(ActivityEnrollNewActivity.this, BigDecimal.valueOf(jsonObject.getDouble("flowFee")));
                        // The flow text here uses the contact count at this moment, which is one
                        // contact after a fresh load.
                        if (ActivityEnrollNewActivity.getDeductedFund(ActivityEnrollNewActivity.this).compareTo(BigDecimal.ZERO) == 1) {
                            ActivityEnrollNewActivity.getFlowMoneyText(ActivityEnrollNewActivity.this).setText(getString(net.syrivik.mima96.R.string.teacher_withdraw_fuhao) + ActivityEnrollNewActivity.getDeductedFund(ActivityEnrollNewActivity.this).multiply(BigDecimal.valueOf(contacts.size())));
                            ActivityEnrollNewActivity.getFlowLayout(ActivityEnrollNewActivity.this).setVisibility(View.VISIBLE);
                            ActivityEnrollNewActivity.getFlowView(ActivityEnrollNewActivity.this).setVisibility(View.VISIBLE);
                        }

                        // attendMethodShow decides whether submit requires an attend method.
                        ActivityEnrollNewActivity.setScoreSelected(ActivityEnrollNewActivity.this, jsonObject.getBoolean("attendMethodShow"));
                        ActivityEnrollNewActivity.getAttendMethodLayout(ActivityEnrollNewActivity.this).setVisibility(View.VISIBLE);
                        ActivityEnrollNewActivity.getAttendMethodView(ActivityEnrollNewActivity.this).setVisibility(View.VISIBLE);

                        // isDbm decides whether more contacts can be added through
                        // addRelationLayout.
                        ActivityEnrollNewActivity.setIsDbm(ActivityEnrollNewActivity.this, jsonObject.getBoolean("isDbm"));

                        if (ActivityEnrollNewActivity.getIsDbm(ActivityEnrollNewActivity.this)) {
                            ActivityEnrollNewActivity.getAddRelationLayout(ActivityEnrollNewActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            ActivityEnrollNewActivity.getAddRelationLayout(ActivityEnrollNewActivity.this).setVisibility(View.GONE);
                        }

                        // onlineReviewFee is the method 2 price used for course 5.
                        ActivityEnrollNewActivity.setOnlineReviewFee(ActivityEnrollNewActivity.this, BigDecimal.valueOf(jsonObject.getDouble("onlineReviewFee")));

                        // 参加形式
                        ActivityEnrollNewActivity.setAttendMethod2(ActivityEnrollNewActivity.this, jsonObject.getString("openingMethod"));
                        Log.i("openingMethod", String.valueOf(ActivityEnrollNewActivity.getAttendMethod2(ActivityEnrollNewActivity.this)));
                        // initAttendMethod runs updateSummary with the final price.
                        initAttendMethod();

                        // Final rebuild so the rows and totals use the price and flow fee set
                        // above.
                        ActivityEnrollNewActivity.callPopulateContactList(ActivityEnrollNewActivity.this);
                    } else {
                        // A non-zero code shows the server message as a toast and leaves the
                        // previous lists cleared only in the success branch.
                        Toast.makeText(ActivityEnrollNewActivity.getContext(ActivityEnrollNewActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // Runs for both success and failure codes, refreshing the labels from whatever
                    // the fields now hold.
                    ActivityEnrollNewActivity.callUpdateDiscounts(ActivityEnrollNewActivity.this);
                } catch (Exception e) {
                    // Missing keys or unreadable JSON end here: the progress bar is hidden and the
                    // screen keeps whatever was filled before the failure.
                    ActivityEnrollNewActivity.getProgressBar(ActivityEnrollNewActivity.this).setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        };
    }
}
