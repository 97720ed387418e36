package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.ApiUrls;
import app.util.JsonRequest;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.domain.CouponRecord;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.EnrollContact;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityEnrollNewActivity extends Activity {

    public ProgressBar progressBar;
    public Context context;
    public ImageButton backButton;
    public TextView titleText;
    public TextView checkText;
    public ProgressDialog progressDialog;
    public TextView priceDescriptionText;
    public TextView amountText;
    public TextView bottomAllPriceText;
    public TextView pointsText;
    public TextView couponCountText;
    public EditText input;
    public ToggleButton toggleButton;
    public TextView couponBalanceText;
    public TextView hongbaoText;
    public TextView enrollDisallowText;
    public TextView nameText;
    public TextView phoneText;
    public Course course;
    public int courseId;
    public List<EnrollContact> contacts = new ArrayList<>();
    public BigDecimal cashAmount;
    public BigDecimal scoreDiscount;
    public BigDecimal balanceLimit;
    public BigDecimal payableAmount;
    public BigDecimal cashDeduction;
    public BigDecimal totalAmount;
    public boolean hasGrayOut;
    public BigDecimal balanceRemainder;
    public boolean backWithoutSave;
    public BigDecimal score;
    public BigDecimal pay;
    public BigDecimal couponTotal;
    public BigDecimal discountAmount;
    public BigDecimal payAmount;
    public List<CouponRecord> selectedCoupons;
    public List<CouponRecord> availableCoupons; // 优惠券
    public List<CouponRecord> balanceCoupons;
    public List<CouponRecord> coursePrice;
    public ArrayList<Integer> checkedIds;
    public ArrayList<Integer> couponIdList;

    /**
     * 获取报名页面信息
     */
    public final void loadEnrollInfo() {
        progressBar.setVisibility(View.VISIBLE);
        // The path takes uid, then course.getId(), then the courseId field, so course must already
        // be set.
        String requestURL = "https://api.courses.example/apiv3/app/a2i/ec3/enroll/pre/" + CrashApplication.getInstance().getUid() + "/" + course.getId() + "/" + courseId;
        requestURL = ApiUrls.appendAppParams(requestURL);
        Log.i("url=", requestURL);
        new JsonRequest(context, Request.Method.GET, requestURL, "ec_contact_pre", false) {

            @Override
            public void onError(VolleyError volleyError) {
                ActivityEnrollNewActivity.getProgressBar(ActivityEnrollNewActivity.this).setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    // Hidden before parsing; the catch hides it again because an exception can be
                    // thrown before this line.
                    ActivityEnrollNewActivity.getProgressBar(ActivityEnrollNewActivity.this).setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    final int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Every key read with getX below is required. A missing myInfo, actPlace,
                        // enrollAmount, enrollType, coupons.couponList, hongbao, userPoints,
                        // userConsume, learningFund, flowFee, attendMethodShow, isDbm,
                        // onlineReviewFee or openingMethod throws a JSONException that ends the
                        // load part-way.
                        jsonObject = jsonObject.getJSONObject("data");
                        // Every list is emptied before refilling so a repeated load does not
                        // append duplicates. Only contacts has an initializer; the other lists
                        // must be assigned before this runs, or the clear throws and the catch
                        // below silently ends the load.
                        contacts.clear();
                        availableCoupons.clear();
                        coursePrice.clear();
                        balanceCoupons.clear();
                        selectedCoupons.clear();
                        couponIdList.clear();
                        checkedIds.clear();
                        ObjectMapper mapper = new ObjectMapper();
                        // The server objects may carry fields the domain classes lack; without
                        // this Jackson would throw on the first unknown property.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        ActivityEnrollNewActivity.setCurrentContact(ActivityEnrollNewActivity.this, mapper.readValue(jsonObject.getJSONObject("myInfo").toString(), EnrollContact.class));
                        // The user's own contact is added right after the clear, so it is always
                        // the first entry in contacts.
                        contacts.add(ActivityEnrollNewActivity.getCurrentContact(ActivityEnrollNewActivity.this));
                        ActivityEnrollNewActivity.getPlaceText(ActivityEnrollNewActivity.this).setText(jsonObject.getString("actPlace"));

                        // Unit price and balance both start at the full enrollAmount.
                        // BigDecimal.valueOf(double) goes through Double.toString, so 99.9 stays
                        // 99.9 rather than its long binary expansion.
                        ActivityEnrollNewActivity.setUnitPrice(ActivityEnrollNewActivity.this, BigDecimal.valueOf(jsonObject.getDouble("enrollAmount")));   //  课程价格
                        ActivityEnrollNewActivity.setBalance(ActivityEnrollNewActivity.this, BigDecimal.valueOf(jsonObject.getDouble("enrollAmount")));   //  课程价格

                        ActivityEnrollNewActivity.setEnrollType(ActivityEnrollNewActivity.this, jsonObject.getString("enrollType"));
                        JSONObject couponJSONObject = jsonObject.getJSONObject("coupons");
                        JSONArray array = couponJSONObject.getJSONArray("couponList");
                        for (int i = 0; i < array.length(); i++) {
                            CouponRecord record = mapper.readValue(array.getJSONObject(i).toString(), CouponRecord.class);
                            availableCoupons.add(record);
                        }

                        JSONArray coursePriceArray = jsonObject.getJSONArray("hongbao");
                        for (int i = 0; i < coursePriceArray.length(); i++) {
                            CouponRecord record = mapper.readValue(coursePriceArray.getJSONObject(i).toString(), CouponRecord.class);
                            coursePrice.add(record);
                        }

                        // couponSize and hongbaoSize are optional; when absent or null the earlier
                        // count is kept and still shown in the text below.
                        if (couponJSONObject.has("couponSize") && !couponJSONObject.isNull("couponSize")) {
                            ActivityEnrollNewActivity.setCouponCount(ActivityEnrollNewActivity.this, couponJSONObject.getInt("couponSize"));
                        }
                        if (jsonObject.has("hongbaoSize") && !jsonObject.isNull("hongbaoSize")) {
                            ActivityEnrollNewActivity.setHongbaoCount(ActivityEnrollNewActivity.this, jsonObject.getInt("hongbaoSize"));
                        }
                        ActivityEnrollNewActivity.getCouponCountText(ActivityEnrollNewActivity.this).setText(ActivityEnrollNewActivity.getCouponCount(ActivityEnrollNewActivity.this) + getResources().getString(net.syrivik.mima96.R.string.kcq_number_can_use));
                        ActivityEnrollNewActivity.getHongbaoText(ActivityEnrollNewActivity.this).setText(ActivityEnrollNewActivity.getHongbaoCount(ActivityEnrollNewActivity.this) + getResources().getString(net.syrivik.mima96.R.string.number_can_use));
                        // 积分
                        JSONObject userPointsJSONObject = jsonObject.getJSONObject("userPoints");
                        // Without deductibleAmount the deductible falls back to the full balance,
                        // and the text shows 0 usable points. The points panel is only made
                        // visible in the branch above.
                        if (userPointsJSONObject.has("deductibleAmount") && !userPointsJSONObject.isNull("deductibleAmount")) {
                            ActivityEnrollNewActivity.setDeductibleAmount(ActivityEnrollNewActivity.this, BigDecimal.valueOf(userPointsJSONObject.getDouble("deductibleAmount")));
                            ActivityEnrollNewActivity.setScoreCost(ActivityEnrollNewActivity.this, ActivityEnrollNewActivity.getBalance(ActivityEnrollNewActivity.this));

                            ActivityEnrollNewActivity.getHongbaoInput(ActivityEnrollNewActivity.this).setText(getResources().getString(net.syrivik.mima96.R.string.hongbao_can_use) + userPointsJSONObject.getInt("maxUP") + getResources().getString(net.syrivik.mima96.R.string.score_dk) + ActivityEnrollNewActivity.getScoreDeduction(ActivityEnrollNewActivity.this) + "元");
                            ActivityEnrollNewActivity.getScoreLayout(ActivityEnrollNewActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            ActivityEnrollNewActivity.setDeductibleAmount(ActivityEnrollNewActivity.this, ActivityEnrollNewActivity.getBalance(ActivityEnrollNewActivity.this));
                            ActivityEnrollNewActivity.setScoreCost(ActivityEnrollNewActivity.this, ActivityEnrollNewActivity.getBalance(ActivityEnrollNewActivity.this));
                            ActivityEnrollNewActivity.getHongbaoInput(ActivityEnrollNewActivity.this).setText(getResources().getString(net.syrivik.mima96.R.string.hongbao_can_use) + "0" + getResources().getString(net.syrivik.mima96.R.string.score_dk) + ActivityEnrollNewActivity.getScoreDeduction(ActivityEnrollNewActivity.this) + "元");
                        }

                        JSONObject userConsumeJSONObject = jsonObject.getJSONObject("userConsume");
                        // Without userConsume.totalAmount the consume total falls back to the full
                        // balance and the balance panel's visibility is left unchanged.
                        if (userConsumeJSONObject.has("totalAmount") && !userConsumeJSONObject.isNull("totalAmount")) {
                            ActivityEnrollNewActivity.setConsumeTotal(ActivityEnrollNewActivity.this, BigDecimal.valueOf(userConsumeJSONObject.getDouble("totalAmount")));
                            ActivityEnrollNewActivity.setConsumeDeduction(ActivityEnrollNewActivity.this, ActivityEnrollNewActivity.getBalance(ActivityEnrollNewActivity.this));

                            ActivityEnrollNewActivity.getBalanceLayout(ActivityEnrollNewActivity.this).setVisibility(View.VISIBLE);

                        } else {
                            ActivityEnrollNewActivity.setConsumeTotal(ActivityEnrollNewActivity.this, ActivityEnrollNewActivity.getBalance(ActivityEnrollNewActivity.this));
                            ActivityEnrollNewActivity.setConsumeDeduction(ActivityEnrollNewActivity.this, ActivityEnrollNewActivity.getBalance(ActivityEnrollNewActivity.this));
                        }

                        ActivityEnrollNewActivity.getBalanceAmountText(ActivityEnrollNewActivity.this).setText("(当前余额:" + getString(net.syrivik.mima96.R.string.teacher_withdraw_fuhao) + ActivityEnrollNewActivity.getConsumeBalance(ActivityEnrollNewActivity.this) + ")");
                        ActivityEnrollNewActivity.getStumpConsumeMoney(ActivityEnrollNewActivity.this).setText("已抵扣" + ActivityEnrollNewActivity.getConsumeDeducted(ActivityEnrollNewActivity.this) + "元");

                        // 学习基金
                        JSONObject learningFundJSONObject = jsonObject.getJSONObject("learningFund");
                        // A learning fund total that is absent, null or zero keeps the learning
                        // panel hidden.
                        if (learningFundJSONObject.has("totalAmount") && !learningFundJSONObject.isNull("totalAmount")) {
                            ActivityEnrollNewActivity.setLearningBalance(ActivityEnrollNewActivity.this, BigDecimal.valueOf(learningFundJSONObject.getDouble("totalAmount")));
                            ActivityEnrollNewActivity.setDeductedFund(ActivityEnrollNewActivity.this, ActivityEnrollNewActivity.getBalance(ActivityEnrollNewActivity.this));
                            ActivityEnrollNewActivity.getLearnLayout(ActivityEnrollNewActivity.this).setVisibility(View.VISIBLE);
                            // compareTo rather than equals, so a zero of any scale hides the
                            // panel: "0.00" and "0" both count as zero here, while equals would
                            // treat them as different.
                            if (ActivityEnrollNewActivity.getLearningBalance(ActivityEnrollNewActivity.this).compareTo(BigDecimal.ZERO) == 0) {
                                ActivityEnrollNewActivity.getLearnLayout(ActivityEnrollNewActivity.this).setVisibility(View.GONE);
                            }
                        } else {
                            ActivityEnrollNewActivity.setLearningBalance(ActivityEnrollNewActivity.this, ActivityEnrollNewActivity.getBalance(ActivityEnrollNewActivity.this));
                            ActivityEnrollNewActivity.setDeductedFund(ActivityEnrollNewActivity.this, ActivityEnrollNewActivity.getBalance(ActivityEnrollNewActivity.this));
                            ActivityEnrollNewActivity.getLearnLayout(ActivityEnrollNewActivity.this).setVisibility(View.GONE);
                        }
                        ActivityEnrollNewActivity.getLearnAmountText(ActivityEnrollNewActivity.this).setText("(当前余额:" + getString(net.syrivik.mima96.R.string.teacher_withdraw_fuhao) + ActivityEnrollNewActivity.getLearningBalance(ActivityEnrollNewActivity.this) + ")");
                        ActivityEnrollNewActivity.getTakeMoneyText(ActivityEnrollNewActivity.this).setText("已抵扣" + ActivityEnrollNewActivity.getDeductedFund(ActivityEnrollNewActivity.this) + "元");

                        ActivityEnrollNewActivity.refreshContactList(ActivityEnrollNewActivity.this);
                        ActivityEnrollNewActivity.getSecondLayout(ActivityEnrollNewActivity.this).setVisibility(View.VISIBLE);

                        ActivityEnrollNewActivity.setFlowAmount(ActivityEnrollNewActivity.this, BigDecimal.valueOf(jsonObject.getDouble("flowFee")));
                        // compareTo returning 1 means the fee is strictly positive, so a zero or
                        // negative flowFee leaves the flow rows as they were. The shown fee is per
                        // contact times the contact count, e.g. 5 with one contact shows 5 and
                        // with three shows 15.
                        if (ActivityEnrollNewActivity.getFlowAmount(ActivityEnrollNewActivity.this).compareTo(BigDecimal.ZERO) == 1) {
                            ActivityEnrollNewActivity.getFlowText(ActivityEnrollNewActivity.this).setText(getString(net.syrivik.mima96.R.string.teacher_withdraw_fuhao) + ActivityEnrollNewActivity.getFlowAmount(ActivityEnrollNewActivity.this).multiply(BigDecimal.valueOf(contacts.size())));
                            ActivityEnrollNewActivity.getFlowLayout(ActivityEnrollNewActivity.this).setVisibility(View.VISIBLE);
                            ActivityEnrollNewActivity.getFlowDivider(ActivityEnrollNewActivity.this).setVisibility(View.VISIBLE);
                        }

                        // The line and attend rows are shown whatever attendMethodShow holds; the
                        // flag is only stored.
                        ActivityEnrollNewActivity.setAttendMethodShown(ActivityEnrollNewActivity.this, jsonObject.getBoolean("attendMethodShow"));
                        ActivityEnrollNewActivity.getLineShowLayout(ActivityEnrollNewActivity.this).setVisibility(View.VISIBLE);
                        ActivityEnrollNewActivity.getAttendDivider(ActivityEnrollNewActivity.this).setVisibility(View.VISIBLE);

                        ActivityEnrollNewActivity.setIsDbm(ActivityEnrollNewActivity.this, jsonObject.getBoolean("isDbm"));

                        // The contact panel is shown only when isDbm is true.
                        if (ActivityEnrollNewActivity.getIsDbm(ActivityEnrollNewActivity.this)) {
                            ActivityEnrollNewActivity.getContactLayout(ActivityEnrollNewActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            ActivityEnrollNewActivity.getContactLayout(ActivityEnrollNewActivity.this).setVisibility(View.GONE);
                        }

                        ActivityEnrollNewActivity.setOnlineReviewFee(ActivityEnrollNewActivity.this, BigDecimal.valueOf(jsonObject.getDouble("onlineReviewFee")));

                        // 参加形式
                        ActivityEnrollNewActivity.setAttendMethod(ActivityEnrollNewActivity.this, jsonObject.getString("openingMethod"));
                        Log.i("openingMethod", String.valueOf(ActivityEnrollNewActivity.getAttendMethod(ActivityEnrollNewActivity.this)));
                        // openingMethod is stored before initAttendMethod runs.
                        initAttendMethod();

                        ActivityEnrollNewActivity.refreshContactList(ActivityEnrollNewActivity.this);
                    } else {
                        // On a non-zero code only the server message is toasted; the lists and
                        // fields keep their previous contents.
                        Toast.makeText(ActivityEnrollNewActivity.getContext(ActivityEnrollNewActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // Runs for both a zero and a non-zero code, but not after an exception.
                    ActivityEnrollNewActivity.refresh(ActivityEnrollNewActivity.this);
                } catch (Exception e) {
                    // Any JSON or Jackson failure lands here after some fields and views may
                    // already be updated. The screen is left in that partial state and refresh is
                    // skipped.
                    ActivityEnrollNewActivity.getProgressBar(ActivityEnrollNewActivity.this).setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        };
    }

    public static class ViewHolder {
        public TextView nameText;
        public TextView idCardText;
        public TextView nameText2;
        public TextView myselfText;
        public ImageView avatarImage;
        public ImageView iconImage;
    }
}
