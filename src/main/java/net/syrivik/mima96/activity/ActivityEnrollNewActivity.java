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

public class ActivityEnrollNewActivity extends Activity {

    // 报名人列表项中的控件
    public static class ViewHolder {
        public TextView nameText;
        public TextView idCardText;
        public TextView nameText2;
        public TextView myselfText;
        public ImageView avatarImage;
        public ImageView iconImage;
    }

    public static ActivityEnrollNewActivity instance;
    public Context context;
    // 选课程当中的后退按钮
    public ImageButton backButton;
    // 课程标题
    public TextView balanceText;
    // 课程时间段
    public TextView amountText;
    public int courseId;
    public TextView attendMethodText;
    public TextView genderIconOne;
    public TextView genderIconTwo;
    // 课程券数量
    public TextView couponText;
    public TextView couponText2;
    // 积分抵扣
    public TextView couponLabel;
    public TextView balanceLabel;
    public TextView consumeText;
    public TextView learnAmountText;
    public TextView balanceAmountText;
    // 总计
    public TextView allMoneyText;
    // 优惠
    public TextView discountText;
    // 支付
    public TextView payText;
    public TextView flowMoneyText;
    public TextView couponCountText;
    public RelativeLayout scoreLayout;
    public RelativeLayout balanceLayout;
    public RelativeLayout learnLayout;
    public ToggleButton attendToggle;
    public ToggleButton balanceToggle;
    public ToggleButton redPacketToggle;
    public ImageView askImage;
    public ProgressBar progressBar;
    // 输入留言
    public EditText inputEditText;
    // 联系人列表
    public LinearLayout contactContainer;
    public RelativeLayout addRelationLayout;
    public RelativeLayout secondLayout;
    public RelativeLayout flowLayout;
    public View flowView;
    public RelativeLayout attendMethodLayout;
    public View attendMethodView;

    public TextView attendMethod1Text;
    public TextView attendMethod2Text;
    public TextView attendMethod3Text;

    // 集合及数据
    public List<EnrollContact> contacts = new ArrayList<EnrollContact>();
    public List<EnrollContact> pendingContacts = new ArrayList<EnrollContact>();

    // 课程实体类
    public Course course;

    /**
     * All amounts start at ZERO so the arithmetic in updateSummary can run before the real values
     * are set.
     */
    public BigDecimal hongbaoAmount = BigDecimal.ZERO;
    public BigDecimal balance = BigDecimal.ZERO;
    public BigDecimal cashAmount = BigDecimal.ZERO;
    public BigDecimal learningBalance = BigDecimal.ZERO;
    public BigDecimal balanceLimit = BigDecimal.ZERO;
    public BigDecimal couponPrice = BigDecimal.ZERO;
    public BigDecimal deductedAmount = BigDecimal.ZERO;
    public BigDecimal cashDeduction = BigDecimal.ZERO;
    // 每人的流量金额
    public BigDecimal deductedFund = BigDecimal.ZERO;
    public boolean couponSelected = false;
    public boolean attendMethodShown = false;
    public boolean hasBalance = false;
    // 报名单价
    public BigDecimal payableAmount = BigDecimal.ZERO;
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
    public List<CouponRecord> selectedCoupons = new ArrayList<CouponRecord>();
    public List<CouponRecord> availableCoupons = new ArrayList<CouponRecord>();
    public List<CouponRecord> balanceCoupons = new ArrayList<CouponRecord>();
    public List<CouponRecord> coursePrice = new ArrayList<CouponRecord>();

    public ArrayList<Integer> checkedIds = new ArrayList<Integer>();
    public ArrayList<Integer> couponIdList = new ArrayList<Integer>();
    // 可用的课程券数量
    public int couponCount = 0;
    public int couponIndex = 0;

    public boolean attendEnabled = false;
    public BigDecimal balance2 = BigDecimal.ZERO;
    public String attendMethod = "";
    public Boolean scoreSelected = Boolean.FALSE;
    // 是否显示删除按钮
    public Boolean deleteMode = Boolean.FALSE;
    public String attendMethod2 = "";
    public EnrollContact currentContact;
    public BigDecimal learnFee = BigDecimal.ZERO;
    public BigDecimal balanceValue = BigDecimal.ZERO;
    public String priceDescription;
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the activity.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled: it dismisses the progress dialog if one exists and is
            // showing. Other messages are ignored.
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
    public ProgressDialog progressDialog;
    // 自定义对话框的布局
    public View dialogView;
    public AlertDialog alertDialog;

    /**
     * Static accessors that take the instance explicitly; each one gets, sets or calls a single
     * member and does nothing else.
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

    /**
     * populateContactList unboxes deleteMode, so passing null here makes the next rebuild throw.
     */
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

    public static void callRefreshEnrollView(ActivityEnrollNewActivity activity) {
        activity.refreshEnrollView();
    }

    public static TextView getCouponText2(ActivityEnrollNewActivity activity) {
        return activity.couponText2;
    }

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

    public static Boolean getDeleteMode(ActivityEnrollNewActivity activity) {
        return activity.deleteMode;
    }

    public final void populateContactList() {
        // When contacts is null nothing is drawn and updateSummary is not called.
        if (contacts != null) {
            // Rows are rebuilt from scratch on every call; without clearing, each refresh would
            // append a second copy of the list.
            contactContainer.removeAllViews();
            // One params object is shared by every row: full width, wrap height, weight 1.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            for (int i = 0; i < contacts.size(); i++) {
                // Inflating against the container with attachToRoot false gives the row
                // LinearLayout params without adding it; addView below attaches it.
                View view = LayoutInflater.from(this).inflate(R.layout.enroll_item, contactContainer, false);
                ViewHolder holder = new ViewHolder();
                holder.nameText = (TextView) view.findViewById(R.id.phone_tv);
                holder.idCardText = (TextView) view.findViewById(R.id.idcard_tv);
                holder.nameText2 = (TextView) view.findViewById(R.id.name);
                holder.myselfText = (TextView) view.findViewById(R.id.myself);
                holder.avatarImage = (ImageView) view.findViewById(R.id.delete);
                holder.iconImage = (ImageView) view.findViewById(R.id.select);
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
                // deleteMode is a Boolean unboxed here, so it must never be null.
                if (deleteMode) {
                    holder.avatarImage.setVisibility(View.VISIBLE);
                } else {
                    holder.avatarImage.setVisibility(View.GONE);
                }
                final int position = i;
                holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position was fixed when this row was built; removing shifts every later
                        // index, so the rows are rebuilt right after to bind each listener to its
                        // new index.
                        contacts.remove(position);
                        revert();
                        populateContactList();
                    }
                });
                holder.iconImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the intake flag on the list entry; the full rebuild that follows
                        // is what redraws the icon.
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
            // Totals are refreshed on every rebuild, so any change to contacts that goes through
            // this method also updates the prices.
            updateSummary();
        }
    }

    /**
     * Requires bindViews to have run and course to be set. Recomputes all totals from contacts,
     * payableAmount, deductedFund and selectedCoupons and writes them to the views.
     */
    public final void updateSummary() {
        balanceText.setText(course.getTitle());
        amountText.setText(course.getDateBetween());
        // priceDescription is concatenated as it stands, so it has to be set before this runs or
        // the text reads "null".
        genderIconOne.setText(getResources().getString(R.string.sigle_price) + payableAmount + "（" + priceDescription + "）");

        // Totals scale with every entry in contacts, including those whose intake flag is off. For
        // 3 contacts, a unit price of 100 and a flow fund of 5: couponAmount is 300,
        // totalFlowAmount is 15 and hongbaoAmount2 is 315.
        couponAmount = BigDecimal.valueOf(contacts.size()).multiply(payableAmount);
        BigDecimal list5 = BigDecimal.valueOf(contacts.size()).multiply(deductedFund);
        totalFlowAmount = list5;
        hongbaoAmount2 = couponAmount.add(list5);

        // 课程券抵扣，最多每人一张
        int j = selectedCoupons.size();

        // j is clamped to the contact count, so coupons beyond it stay in selectedCoupons but are
        // not counted. With 3 contacts, a unit price of 100 and 4 coupons selected, j becomes 3
        // and couponDeduction is 3 × 100 = 300.
        if (j > 0) {
            if (j > contacts.size()) {
                j = contacts.size();
            }
            couponDeduction = BigDecimal.valueOf(j).multiply( payableAmount);
            couponText.setText(getResources().getString(R.string.select_aleardy) + j + getResources().getString(R.string.kcq_number));
        } else {
            couponText.setText(couponCount  + getResources().getString(R.string.kcq_number_can_use));
        }
        // Coupons only offset the enrollment part; the flow amount is still paid. Continuing the
        // example with a flow fund of 5 per person: 315 - 300 = 15 to pay.
        hongbaoDeduction = hongbaoAmount2.subtract(couponDeduction);

        genderIconTwo.setText(contacts.size() + "人");
        flowMoneyText.setText(getString(R.string.teacher_withdraw_fuhao) + totalFlowAmount);
        allMoneyText.setText(getString(R.string.teacher_withdraw_fuhao) + couponAmount);
        // compareTo returns 1 only for a strictly positive amount, so a zero discount is shown
        // without the minus sign.
        if (couponDeduction.compareTo(BigDecimal.ZERO) == 1) {
            discountText.setText("-" + getString(R.string.teacher_withdraw_fuhao) + couponDeduction);
        } else {
            discountText.setText(getString(R.string.teacher_withdraw_fuhao) + couponDeduction);
        }
        payText.setText(getString(R.string.teacher_withdraw_fuhao) + hongbaoDeduction);

        Log.i("init.list.size", String.valueOf(contacts.size()));
        Log.i("init.price", String.valueOf( payableAmount));
        Log.i("init.flowAmount", String.valueOf(deductedFund));
        Log.i("init.totalPrice", String.valueOf(hongbaoAmount2));
        Log.i("init.totalEnrollAmount", String.valueOf(couponAmount));
        Log.i("init.totalFlowAmount", String.valueOf(totalFlowAmount));
        Log.i("init.pm", String.valueOf(couponDeduction));
    }

    /**
     * Must run after the content view is set and before any update method, since every view field
     * is null until here. Fields map to ids by this code, not by their names: couponLabel is
     * R.id.score and couponCountText is R.id.submit.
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
     * Refreshes only the discount and deduction labels from the current fields; it recomputes no
     * totals, so updateSummary must have run first for couponDeduction to be current.
     */
    public final void updateDiscounts() {
        // Same sign rule as in updateSummary: only a positive discount gets the leading minus.
        if (couponDeduction.compareTo(BigDecimal.ZERO) == 1) {
            discountText.setText("-" + getString(R.string.teacher_withdraw_fuhao) + couponDeduction);
        } else {
            discountText.setText(getString(R.string.teacher_withdraw_fuhao) + couponDeduction);
        }
        // When couponSelected is set, the label shows balance as the amount already deducted;
        // otherwise it offers deductedAmount.
        if (couponSelected) {
            couponLabel.setText("已抵扣" + balance + "元");
        } else {
            // The offer shows deductedAmount times 100 followed by deductedAmount itself;
            // BigDecimal keeps the scale, so 1.5 is shown as 150.0 and then 1.5.
            couponLabel.setText(getResources().getString(R.string.hongbao_can_use)
                    +deductedAmount.multiply(BigDecimal.valueOf(100))
                    + getResources().getString(R.string.score_dk) + deductedAmount + "元");
        }

        balanceLabel.setText("已抵扣" +  cashAmount+ "元");
        consumeText.setText("已抵扣" + learningBalance + "元");
    }

    /**
     * Plain BigDecimal sum; a null argument throws NullPointerException.
     */
    public BigDecimal add(BigDecimal b1, BigDecimal b2)
    {
        return b1.add(b2);
    }
}
