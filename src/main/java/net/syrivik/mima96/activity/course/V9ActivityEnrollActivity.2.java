package net.syrivik.mima96.activity.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import app.util.AuthRequest;
import app.util.UrlBuilder;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MemeberApplyDialogActivity;
import net.syrivik.mima96.activity.login.V9PhoneCheckActivity;
import net.syrivik.mima96.domain.CouponRecord;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.EnrollContact;
import net.syrivik.mima96.domain.Member;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9ActivityEnrollActivity extends Activity {
    public RelativeLayout rootLayout;
    public ProgressBar loadingBar;
    public Context context;
    public ImageButton backButton;
    public TextView titleView;
    public int enrollKind;
    public TextView amountView;
    public boolean certified;
    public TextView discountView;
    public TextView consumeView;
    public TextView couponEntryView;
    public TextView dateView;
    public TextView discountTextView;
    public EditText remarkEdit;
    public ToggleButton agreeToggle;
    public TextView allMoneyView;
    public TextView hongbaoUsableView;
    public TextView attendMethodView;
    public TextView attendMethodLabel;
    public TextView totalView;
    public Course course;
    public int enrollType;
    public List<EnrollContact> contacts = new ArrayList<>();
    public BigDecimal enrollAmount;
    public BigDecimal consumeAmount;
    public BigDecimal pointsDeduction;
    public BigDecimal couponDeduction;
    public BigDecimal couponDeduction2;
    public boolean couponChecked;
    public boolean balanceChecked;
    public BigDecimal onlineReviewFee;
    public boolean onlineReviewChecked;
    public BigDecimal flowFee;
    public BigDecimal fundAmount;
    public BigDecimal fundDeduction;
    public BigDecimal consumeDeduction;
    public BigDecimal payAmount;
    public List<CouponRecord> selectedCoupons;
    public List<CouponRecord> couponRecords;
    public List<CouponRecord> availableCoupons;
    public List<CouponRecord> allCoupons;
    public ArrayList<Integer> selectedCouponIds;
    public ArrayList<Integer> availableCouponIds;
    public int selectedPosition;

    /**
     * Asks the server for the member's certification status and either marks the member certified
     * or starts the step still missing. The loading dialog is dismissed on both success and error.
     */
    public final void checkCertification() {
        showDialg("正在进行身份验证");
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "certification_status", false) {
            @Override
            public void onError(VolleyError error) {
                if (getLoadingDialog(V9ActivityEnrollActivity.this) != null && getLoadingDialog(V9ActivityEnrollActivity.this).isShowing()) {
                    getLoadingDialog(V9ActivityEnrollActivity.this).dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (getLoadingDialog(V9ActivityEnrollActivity.this) != null && getLoadingDialog(V9ActivityEnrollActivity.this).isShowing()) {
                    getLoadingDialog(V9ActivityEnrollActivity.this).dismiss();
                }
                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    if (code == 0) {
                        JSONObject obj = result.getJSONObject("data");
                        Log.i("showWxBindDialog", String.valueOf(obj.optBoolean("isWxbind")));
                        // The checks run in a fixed order: identity certification, then mobile
                        // validation, then WeChat binding. Only a member who passes all three is
                        // marked certified here.
                        if (obj.getBoolean("isCertification")) {
                            if (obj.getBoolean("isMobileValidate")) {
                                // A missing "isWxbind" key counts as already bound, so the member
                                // is marked certified. Only an explicit false opens the binding
                                // dialog.
                                if (obj.has("isWxbind") && !obj.getBoolean("isWxbind")) {
                                    showWxBindDialog();
                                } else {
                                    setCertified(V9ActivityEnrollActivity.this,true);
                                    Log.i("activity.isReally", String.valueOf(isCertified(V9ActivityEnrollActivity.this)));
                                }
                            } else {
                                //验证手机
                                Member member = new Member();
                                member.setId(CrashApplication.getInstance().getUid());
                                member.setMobilephone("");
                                Intent intent = new Intent(V9ActivityEnrollActivity.getContext(V9ActivityEnrollActivity.this), V9PhoneCheckActivity.class);
                                intent.putExtra("member", member);
                                intent.putExtra("from", 1);
                                intent.putExtra("title", "手机验证");
                                // Request code 1 marks the return from phone validation. Request
                                // code 200 at 132 marks the return from the identity application
                                // screen.
                                startActivityForResult(intent, 1);
                            }
                        } else {
                            //未进行身份验证，通知身份验证
                            Intent intent = new Intent(V9ActivityEnrollActivity.getContext(V9ActivityEnrollActivity.this), MemeberApplyDialogActivity.class);
                            intent.putExtra("from", 2);
                            startActivityForResult(intent, 200);
                        }
                    } else {
                        // On a non-zero code the certified flag is not touched, and only the
                        // server message is shown.
                        Toast.makeText(V9ActivityEnrollActivity.getContext(V9ActivityEnrollActivity.this), result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed clears the certified flag. A network error
                    // in onError leaves the flag as it was.
                    setCertified(V9ActivityEnrollActivity.this,false);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Loads the pre-enrollment data for this course and fills in the contacts, coupons,
     * deductions, fees and attend method. The URL path order is enrollKind, course id, then
     * enrollType.
     */
    public final void loadEnrollInfo() {
        loadingBar.setVisibility(View.VISIBLE);
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/ec3/enroll/pre/" + enrollKind + "/" + course.getId() + "/" + enrollType);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "ec_contact_pre", false) {
            @Override
            public void onError(VolleyError error) {
                // A network error only hides the loading bar; no message is shown and the screen
                // keeps its earlier values.
                getLoadingBar(V9ActivityEnrollActivity.this).setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    getLoadingBar(V9ActivityEnrollActivity.this).setVisibility(View.GONE);
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    if (code == 0) {
                        JSONObject json = result.getJSONObject("data");
                        // Every list is emptied before refilling so a repeated load does not
                        // duplicate entries. couponRecords, allCoupons, availableCoupons,
                        // selectedCoupons and both id lists must already be assigned before this
                        // method runs, because only contacts is initialised at its declaration.
                        contacts.clear();
                        couponRecords.clear();
                        allCoupons.clear();
                        availableCoupons.clear();
                        selectedCoupons.clear();
                        availableCouponIds.clear();
                        selectedCouponIds.clear();
                        ObjectMapper objectMapper = new ObjectMapper();
                        // Extra fields in the response are ignored instead of failing the parse.
                        // Any other failure lands in the catch block, which hides the loading bar
                        // and skips everything after the failing step. Views filled before that
                        // point keep their new values.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        EnrollContact myInfo = objectMapper.readValue(json.getJSONObject("myInfo").toString(), EnrollContact.class);
                        setMyselfContact(V9ActivityEnrollActivity.this,myInfo);
                        // The member's own contact is always the first entry in contacts.
                        contacts.add(getMyselfContact(V9ActivityEnrollActivity.this));


                        getPlaceView(V9ActivityEnrollActivity.this).setText(json.getString("actPlace"));
                        // BigDecimal.valueOf(double) goes through the double's shortest string
                        // form, so 99.9 becomes 99.9 and not a long binary expansion. The enroll
                        // amount and the original amount start from the same value.
                        setEnrollAmount(V9ActivityEnrollActivity.this,BigDecimal.valueOf(json.getDouble("enrollAmount")));
                        setOriginalAmount(V9ActivityEnrollActivity.this,BigDecimal.valueOf(json.getDouble("enrollAmount")));
                        setPriceUnit(V9ActivityEnrollActivity.this,json.getString("enrollType"));
                        //所有优惠卷
                        JSONObject aicClass = json.getJSONObject("coupons");
                        JSONArray coupons = aicClass.getJSONArray("couponList");
                        for (int i = 0; i < coupons.length(); i++) {
                            CouponRecord couponRecord = objectMapper.readValue(coupons.getJSONObject(i).toString(), CouponRecord.class);
                            couponRecords.add(couponRecord);
                        }
                        //所有助学金
                        JSONArray hongbao= json.getJSONArray("hongbao");
                        for (int i = 0; i < hongbao.length(); i++) {
                            CouponRecord couponRecord = objectMapper.readValue(hongbao.getJSONObject(i).toString(), CouponRecord.class);
                            allCoupons.add(couponRecord);
                        }
                        /* couponSize 优惠劵数量*/
                        if (aicClass.has("couponSize") && !aicClass.isNull("couponSize")){
                            setCouponSize(V9ActivityEnrollActivity.this,aicClass.getInt("couponSize"));
                        }
                        /* hongbaoSize 助学金数量 */
                        if (json.has("hongbaoSize") && !json.isNull("hongbaoSize")){
                            setHongbaoSize(V9ActivityEnrollActivity.this,json.getInt("hongbaoSize"));
                        }

                        getAvailableCouponView(V9ActivityEnrollActivity.this).setText(getAvailableCouponCount(V9ActivityEnrollActivity.this)+ getResources().getString(R.string.kcq_number_can_use));
                        getAvailableHongbaoView(V9ActivityEnrollActivity.this).setText(getAvailableHongbaoCount(V9ActivityEnrollActivity.this)+ getResources().getString(R.string.number_can_use));





                        //积分
                        JSONObject userPoints = json.getJSONObject("userPoints");
                        // The points row is shown only when a deductible amount is present.
                        // Without one, the deduction falls back to the default amount and the text
                        // reports 0 points. The layout's visibility is not changed in that case.
                        if (userPoints.has("deductibleAmount") && !userPoints.isNull("deductibleAmount")) {
                            setDeductibleAmount(V9ActivityEnrollActivity.this,BigDecimal.valueOf(userPoints.getDouble("deductibleAmount")));
                            setCouponPrice(V9ActivityEnrollActivity.this,getDefaultAmount(V9ActivityEnrollActivity.this));
                            getHongbaoDeductionView(V9ActivityEnrollActivity.this).setText(getResources().getString(R.string.hongbao_can_use)+userPoints.getInt("maxUP") + getResources().getString(R.string.score_dk) + getPointsAmount(V9ActivityEnrollActivity.this) + "元");
                            getHongbaoLayout(V9ActivityEnrollActivity.this).setVisibility(View.VISIBLE);

                        }else {
                            setDeductibleAmount(V9ActivityEnrollActivity.this,getDefaultAmount(V9ActivityEnrollActivity.this));
                            setCouponPrice(V9ActivityEnrollActivity.this,getDefaultAmount(V9ActivityEnrollActivity.this));
                            getHongbaoDeductionView(V9ActivityEnrollActivity.this).setText(getResources().getString(R.string.hongbao_can_use)+"0" + getResources().getString(R.string.score_dk) + getPointsAmount(V9ActivityEnrollActivity.this) + "元");
                        }
                        JSONObject userConsume = json.getJSONObject("userConsume");
                        if (userConsume.has("totalAmount") && !userConsume.isNull("totalAmount")) {
                            setConsumeAmount(V9ActivityEnrollActivity.this,BigDecimal.valueOf(userConsume.getDouble("totalAmount")));
                            setConsumeDisplayAmount(V9ActivityEnrollActivity.this,getDefaultAmount(V9ActivityEnrollActivity.this));

                            getConsumeLayout(V9ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        }else {
                            setConsumeAmount(V9ActivityEnrollActivity.this,getDefaultAmount(V9ActivityEnrollActivity.this));
                            setConsumeDisplayAmount(V9ActivityEnrollActivity.this,getDefaultAmount(V9ActivityEnrollActivity.this));

                        }

                            // The balance and coupon deduction texts are written before the
                            // learning fund below is read, so they show the values held at this
                            // moment.
                            getFundBalanceView(V9ActivityEnrollActivity.this).setText("(当前余额:"+getString(R.string.teacher_withdraw_fuhao)+getBalance(V9ActivityEnrollActivity.this) + ")");
                            getCouponDeductionView(V9ActivityEnrollActivity.this).setText("已抵扣" + getCouponDeduction(V9ActivityEnrollActivity.this) + "元");

                        JSONObject learningFund = json.getJSONObject("learningFund");
                        if (learningFund.has("totalAmount") && !learningFund.isNull("totalAmount")) {
                            setFundAmount(V9ActivityEnrollActivity.this,BigDecimal.valueOf(learningFund.getDouble("totalAmount")));
                            setFundDisplayAmount(V9ActivityEnrollActivity.this,getDefaultAmount(V9ActivityEnrollActivity.this));
                            getBalanceLayout(V9ActivityEnrollActivity.this).setVisibility(View.VISIBLE);

                            // A zero value from getBalanceAmount2 hides the balance row again,
                            // even though the fund total was present.
                            if (getBalanceAmount2(V9ActivityEnrollActivity.this).compareTo(BigDecimal.ZERO) == 0){
                                getBalanceLayout(V9ActivityEnrollActivity.this).setVisibility(View.GONE);
                            }
                        } else {
                                setFundAmount(V9ActivityEnrollActivity.this,getDefaultAmount(V9ActivityEnrollActivity.this));
                                setFundDisplayAmount(V9ActivityEnrollActivity.this,getDefaultAmount(V9ActivityEnrollActivity.this));

                            getBalanceLayout(V9ActivityEnrollActivity.this).setVisibility(View.GONE);
                        }
                        getConsumeBalanceView(V9ActivityEnrollActivity.this).setText("(当前余额:"+getString(R.string.teacher_withdraw_fuhao)+getBalanceAmount2(V9ActivityEnrollActivity.this) + ")");
                        getCoupon2DeductionView(V9ActivityEnrollActivity.this).setText("已抵扣" + getCouponAmount2(V9ActivityEnrollActivity.this) + "元");

                        refreshTotals(V9ActivityEnrollActivity.this);
                        getDeductionLayout(V9ActivityEnrollActivity.this).setVisibility(View.VISIBLE);

                        setFlowFee(V9ActivityEnrollActivity.this, BigDecimal.valueOf(json.getDouble("flowFee")));

                        // compareTo(...) == 1 means strictly positive, so a zero or negative unit
                        // price leaves the total and unit-price rows hidden. At this point
                        // contacts holds only the member's own entry, so a unit price of 120 shows
                        // as 120 × 1 = 120.
                        if (getUnitPrice(V9ActivityEnrollActivity.this).compareTo(BigDecimal.ZERO) == 1) {
                            getTotalPriceView(V9ActivityEnrollActivity.this).setText( getString(R.string.teacher_withdraw_fuhao)+getUnitPrice(V9ActivityEnrollActivity.this).multiply(BigDecimal.valueOf(contacts.size())));
                            getAttendMethodLabelView(V9ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                            getUnitPriceLayout(V9ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        }
                       setAttendMethodShown(V9ActivityEnrollActivity.this, json.getBoolean("attendMethodShow"));
                        getAttendMethodLayout(V9ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        setDbm(V9ActivityEnrollActivity.this,json.getBoolean("isDbm"));
                        if (isDbm(V9ActivityEnrollActivity.this)) {
                            getOnlineReviewLayout(V9ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            getOnlineReviewLayout(V9ActivityEnrollActivity.this).setVisibility(View.GONE);
                        }


                       setOnlineReviewFee( V9ActivityEnrollActivity.this, BigDecimal.valueOf(json.getDouble("onlineReviewFee")));
                       setOpeningMethod(V9ActivityEnrollActivity.this, json.getString("openingMethod"));


                        Log.i("openingMethod", String.valueOf(getOpeningMethod(V9ActivityEnrollActivity.this)));
                        initAttendMethod();
                        // This second refreshTotals runs after flowFee, onlineReviewFee, the
                        // opening method and the attend method are set. The call at 257 ran before
                        // those were read, so totals that depend on them come right only after
                        // this call.
                        refreshTotals(V9ActivityEnrollActivity.this);
                    } else {
                        Toast.makeText(V9ActivityEnrollActivity.getContext(V9ActivityEnrollActivity.this), result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // This runs on both a zero and a non-zero response code, but not after an
                    // exception.
                    refreshEnrollView(V9ActivityEnrollActivity.this);
                } catch (Exception e) {
                    getLoadingBar(V9ActivityEnrollActivity.this).setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Fetches the member's own contact record only to decide the certified flag. The response body
     * is not read beyond its code.
     */
    public final void loadContactMyself() {
        showDialg("正在获取身份信息");
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/ec/contact/myself/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "contact_myself", false) {
            @Override
            public void onError(VolleyError error) {
                if (getLoadingDialog(V9ActivityEnrollActivity.this) != null && getLoadingDialog(V9ActivityEnrollActivity.this).isShowing()) {
                    getLoadingDialog(V9ActivityEnrollActivity.this).dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (getLoadingDialog(V9ActivityEnrollActivity.this) != null && getLoadingDialog(V9ActivityEnrollActivity.this).isShowing()) {
                    getLoadingDialog(V9ActivityEnrollActivity.this).dismiss();
                }
                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    // Only code 0 marks the member certified. Any other code or a parse failure
                    // clears the flag, while a network error leaves it unchanged.
                    if (code == 0) {
                        setCertified(V9ActivityEnrollActivity.this,true);
                    } else {
                        setCertified(V9ActivityEnrollActivity.this,false);
                    }
                } catch (Exception e) {
                    setCertified(V9ActivityEnrollActivity.this,false);
                    e.printStackTrace();
                }
            }
        };
    }
}
