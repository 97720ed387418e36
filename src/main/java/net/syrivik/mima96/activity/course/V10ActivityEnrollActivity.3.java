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
import app.util.CurrencyUtil2;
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

/**
 * Enrollment screen for a course: loads the fee and discount preview, checks the member's identity
 * before enrolling and loads the member's own contact record.
 */
public class V10ActivityEnrollActivity extends Activity {

    public int enrollType;
    public RelativeLayout goContactLayout;
    public ProgressBar loadingBar;
    public TextView contactsTextView;
    public TextView couponUsableText;
    public Context context;
    public ImageButton backButton;
    public RelativeLayout balanceAllLayout;
    public TextView couponView;
    public TextView allMoneyView;
    public TextView balanceAmountView;
    public TextView balanceLabelText;
    public TextView countText;
    public TextView couponCountText;
    public int enrollChannel;
    public TextView hongbaoView;
    public EditText nameInput;
    public ToggleButton couponSwitch;
    public ToggleButton balanceToggle;
    public ToggleButton hongbaoToggle;
    public TextView attendMethodText;
    public TextView amountHintView;
    public TextView balanceUsableView;
    public Course course;
    public List<EnrollContact> contacts = new ArrayList<>();
    public List<EnrollContact> selectedContacts = new ArrayList<>();
    public BigDecimal couponDiscount;
    public BigDecimal hongbaoDiscount;
    public BigDecimal pointsDiscount;
    public BigDecimal consumeDiscount;
    public BigDecimal fundDiscount;
    public BigDecimal memberPrice;
    public boolean deductChecked;
    public boolean useCoupon;
    public boolean useRedEnvelope;
    public BigDecimal servicePrice;
    public boolean redEnvelopeChecked;
    public BigDecimal originPrice;
    public BigDecimal payPrice;
    public BigDecimal deductTotal;
    // Per-person price; multiplied by the number of contacts for the displayed total.
    public BigDecimal pointPrice;
    public List<CouponRecord> couponRecords;
    public List<CouponRecord> couponRecordList;
    public List<CouponRecord> selectedCoupons;
    public List<CouponRecord> couponList;
    public ArrayList<Integer> couponIds;
    public ArrayList<Integer> checkedIndexes;
    public BigDecimal finalAmount;
    public BigDecimal deltaPrice;

    /**
     * Checks run in a fixed order: certification, then phone validation, then WeChat binding. Only
     * a member who passes all three gets setSelected(true). A network error only closes the dialog
     * and leaves the selected state as it was.
     */
    public final void verifyIdentity() {
        showDialg("正在进行身份验证");
        String url = "https://api.course-platform.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "certification_status", false) {
            @Override
            public void onError(VolleyError error) {
                // The dialog getter may return null, so it is checked before isShowing() and
                // dismiss().
                if (getProgressDialog(V10ActivityEnrollActivity.this) != null && getProgressDialog(V10ActivityEnrollActivity.this).isShowing()) {
                    getProgressDialog(V10ActivityEnrollActivity.this).dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String body) {
                Log.i("TAG", "onMySuccess: " + body);

                if (getProgressDialog(V10ActivityEnrollActivity.this) != null && getProgressDialog(V10ActivityEnrollActivity.this).isShowing()) {
                    getProgressDialog(V10ActivityEnrollActivity.this).dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // A non-zero code shows the server's message and leaves the selected state
                    // unchanged. Only a parse failure below resets it to false.
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject dataobj = jsonObject.getJSONObject("data");

                        // optBoolean logs false when isWxbind is absent, even though absence
                        // counts as bound in the check below.
                        Log.i("showWxBindDialog", String.valueOf(dataobj.optBoolean("isWxbind")));
                        if (dataobj.getBoolean("isCertification")) {
                            if (dataobj.getBoolean("isMobileValidate")) {
                                // A missing isWxbind counts as bound. Only an explicit false shows
                                // the bind dialog, and the return skips setSelected(true).
                                if (dataobj.has("isWxbind") && !dataobj.getBoolean("isWxbind")) {
                                    showWxBindDialog();
                                    return;
                                }
                                setSelected(V10ActivityEnrollActivity.this, true);
                                Log.i("activity.isReally", String.valueOf(isSelected(V10ActivityEnrollActivity.this)));
                            } else {
                                Member member = new Member();
                                member.setId(CrashApplication.getInstance().getUid());
                                member.setMobilephone("");
                                Intent intent = new Intent(getContext(V10ActivityEnrollActivity.this), V9PhoneCheckActivity.class);
                                intent.putExtra("member", member);
                                intent.putExtra("from", 1);
                                intent.putExtra("title", "手机验证");
                                // Request code 1 tells this result apart from the membership
                                // application, which uses 200.
                                startActivityForResult(intent, 1);
                            }
                        } else {
                            Intent intent = new Intent(getContext(V10ActivityEnrollActivity.this), MemeberApplyDialogActivity.class);
                            intent.putExtra("from", 2);
                            startActivityForResult(intent, 200);
                        }
                    } else {
                        Toast.makeText(getContext(V10ActivityEnrollActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any JSON or parse failure clears the selected state, so the member cannot go
                    // on after a malformed reply.
                    setSelected(V10ActivityEnrollActivity.this, false);
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * The URL path order is channel / course id / enrollType. Every list is cleared and refilled
     * on each success, so reloading replaces the previous state instead of appending to it.
     */
    public final void loadEnrollPreview() {
        loadingBar.setVisibility(View.VISIBLE);
        String url = "https://api.course-platform.example/apiv3/app/ec/enroll/v11/pre/" + enrollChannel + "/" + course.getId() + "/" + enrollType;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "ec_contact_pre", false) {
            @Override
            public void onError(VolleyError error) {
                // On a network error only the loading bar is hidden. No message is shown and the
                // fields keep their earlier values.
                getLoadingBar(V10ActivityEnrollActivity.this).setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String body) {
                Log.i("TAG", "onMySuccess: " + body);
                try {
                    getLoadingBar(V10ActivityEnrollActivity.this).setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.getInt("code") == 0) {

                        JSONObject dataobj = jsonObject.getJSONObject("data");
                        // Only contacts is initialized at its declaration. couponRecordList,
                        // couponList, selectedCoupons, couponRecords, checkedIndexes and couponIds
                        // must be assigned before this runs. Otherwise the NullPointerException
                        // lands in the catch below and nothing after this point is filled in.
                        contacts.clear();
                        couponRecordList.clear();
                        couponList.clear();
                        selectedCoupons.clear();
                        couponRecords.clear();
                        checkedIndexes.clear();
                        couponIds.clear();
                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown JSON fields are ignored, so extra server fields do not abort
                        // mapping into EnrollContact or CouponRecord.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        setSelectedContact(V10ActivityEnrollActivity.this, mapper.readValue(dataobj.getJSONObject("myInfo").toString(), EnrollContact.class));
                        // After a load the contact list holds exactly one entry, the member's own
                        // info. The headcount used for the total starts at 1.
                        contacts.add(getSelectedContact(V10ActivityEnrollActivity.this));
                        getAddressText(V10ActivityEnrollActivity.this).setText(dataobj.getString("actPlace"));
                        JSONObject actFeeobj = dataobj.getJSONObject("actFee");

                        // Course fee information.
                        setBalance(V10ActivityEnrollActivity.this, BigDecimal.valueOf(actFeeobj.getDouble("originFee")));
                        // BigDecimal.valueOf(double) goes through Double.toString, so 0.1 stays
                        // 0.1 rather than its long binary expansion.
                        setDeltaPrice(V10ActivityEnrollActivity.this, BigDecimal.valueOf(actFeeobj.getDouble("originFee")));
                        setDiscountPrice(V10ActivityEnrollActivity.this, BigDecimal.valueOf(actFeeobj.getDouble("memberOriginFee")));// member price
                        setMinusAmount(V10ActivityEnrollActivity.this, BigDecimal.valueOf(actFeeobj.getDouble("serviceFee")));// platform service fee
                        setServiceFeeOn(V10ActivityEnrollActivity.this, BigDecimal.valueOf(actFeeobj.getDouble("serviceFeeOn")));
                        setAgreed(V10ActivityEnrollActivity.this, actFeeobj.getBoolean("currentCourseMember"));
                        // The price starts at originFee and is replaced by memberOriginFee for
                        // current course members. With originFee 100 and memberOriginFee 80, a
                        // member gets 80 and a non-member 100.
                        if (getAgreed(V10ActivityEnrollActivity.this)) {
                            setDeltaPrice(V10ActivityEnrollActivity.this, getDiscountPrice(V10ActivityEnrollActivity.this));
                        }

                        setTokenValue(V10ActivityEnrollActivity.this, dataobj.getString("enrollTypeName"));
                        setNameValue(V10ActivityEnrollActivity.this, dataobj.getString("currency"));
                        setPhoneValue(V10ActivityEnrollActivity.this, CurrencyUtil2.getCurrencySymbolFor(getContext(V10ActivityEnrollActivity.this), getNameValue(V10ActivityEnrollActivity.this)));

                        JSONObject couponObj = dataobj.getJSONObject("coupons");
                        JSONArray array = couponObj.getJSONArray("couponList");
                        for (int i = 0; i < array.length(); i++) {
                            CouponRecord couponRecord = mapper.readValue(array.getJSONObject(i).toString(), CouponRecord.class);
                            couponRecordList.add(couponRecord);
                        }
                        JSONArray hongbaoArray = dataobj.getJSONArray("hongbao");
                        for (int i = 0; i < hongbaoArray.length(); i++) {
                            CouponRecord couponRecord = mapper.readValue(hongbaoArray.getJSONObject(i).toString(), CouponRecord.class);
                            couponList.add(couponRecord);
                        }
                        // couponSize sits inside the coupons object, while hongbaoSize sits
                        // directly on data. Each one is applied only when present and non-null.
                        // Otherwise the previous value stays.
                        if (couponObj.has("couponSize") && !couponObj.isNull("couponSize")) {
                            setCouponSize(V10ActivityEnrollActivity.this, couponObj.getInt("couponSize"));
                        }
                        if (dataobj.has("hongbaoSize") && !dataobj.isNull("hongbaoSize")) {
                            setCouponIndex(V10ActivityEnrollActivity.this, dataobj.getInt("hongbaoSize"));
                        }

                        getPriceText(V10ActivityEnrollActivity.this).setText(getFirstIndex(V10ActivityEnrollActivity.this) + getResources().getString(R.string.kcq_number_can_use));
                        getDiscountText(V10ActivityEnrollActivity.this).setText(getCouponIndex(V10ActivityEnrollActivity.this) + getResources().getString(R.string.number_can_use));

                        // Points deduction
                        JSONObject usePoints = dataobj.getJSONObject("userPoints");
                        // Without deductibleAmount, the points line shows "0" points and takes its
                        // amount from getCouponBaseValue.
                        if (usePoints.has("deductibleAmount") && !usePoints.isNull("deductibleAmount")) {
                            setTotalPrice(V10ActivityEnrollActivity.this, BigDecimal.valueOf(usePoints.getDouble("deductibleAmount")));
                            setPayable(V10ActivityEnrollActivity.this, getCouponBaseValue(V10ActivityEnrollActivity.this));
                            getFinalPriceText(V10ActivityEnrollActivity.this).setText(getResources().getString(R.string.hongbao_can_use) + usePoints.getInt("maxUP") + getResources().getString(R.string.score_dk) + getTotalPrice(V10ActivityEnrollActivity.this) + "元");
                            getCouponLayout(V10ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            setTotalPrice(V10ActivityEnrollActivity.this, getCouponBaseValue(V10ActivityEnrollActivity.this));
                            setPayable(V10ActivityEnrollActivity.this, getCouponBaseValue(V10ActivityEnrollActivity.this));
                            getFinalPriceText(V10ActivityEnrollActivity.this).setText(getResources().getString(R.string.hongbao_can_use) + "0" + getResources().getString(R.string.score_dk) + getTotalPrice(V10ActivityEnrollActivity.this) + "元");
                        }
                        JSONObject useAmount = dataobj.getJSONObject("userConsume");
                        // When totalAmount is missing, both the balance and the already-deducted
                        // value fall back to getCouponBaseValue, and the balance layout keeps its
                        // current visibility.
                        if (useAmount.has("totalAmount") && !useAmount.isNull("totalAmount")) {
                            setDiscountAmount(V10ActivityEnrollActivity.this, BigDecimal.valueOf(useAmount.getDouble("totalAmount")));
                            setPrevPayable(V10ActivityEnrollActivity.this, getCouponBaseValue(V10ActivityEnrollActivity.this));
                            getDiscountLayout(V10ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            setDiscountAmount(V10ActivityEnrollActivity.this, getCouponBaseValue(V10ActivityEnrollActivity.this));
                            setPrevPayable(V10ActivityEnrollActivity.this, getCouponBaseValue(V10ActivityEnrollActivity.this));
                        }
                        getPayPriceText(V10ActivityEnrollActivity.this).setText("(当前余额:" + getString(R.string.teacher_withdraw_fuhao) + getDiscountAmount(V10ActivityEnrollActivity.this) + ")");
                        getDeductText(V10ActivityEnrollActivity.this).setText("已抵扣" + getPrevPayable(V10ActivityEnrollActivity.this) + "元");

                        JSONObject learningFund = dataobj.getJSONObject("learningFund");
                        if (learningFund.has("totalAmount") && !learningFund.isNull("totalAmount")) {
                            setCouponAmount(V10ActivityEnrollActivity.this, BigDecimal.valueOf(learningFund.getDouble("totalAmount")));
                            setCouponTotal(V10ActivityEnrollActivity.this, getCouponBaseValue(V10ActivityEnrollActivity.this));
                            getPayLayout(V10ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                            // compareTo ignores scale, so a fund of 0.00 counts as zero and hides
                            // the row. equals would treat 0.00 and 0 as different.
                            if (getCouponAmount(V10ActivityEnrollActivity.this).compareTo(BigDecimal.ZERO) == 0) {
                                getPayLayout(V10ActivityEnrollActivity.this).setVisibility(View.GONE);
                            }
                        } else {
                            setCouponAmount(V10ActivityEnrollActivity.this, getCouponBaseValue(V10ActivityEnrollActivity.this));
                            setCouponTotal(V10ActivityEnrollActivity.this, getCouponBaseValue(V10ActivityEnrollActivity.this));
                            getPayLayout(V10ActivityEnrollActivity.this).setVisibility(View.GONE);
                        }
                        getTotalPriceView(V10ActivityEnrollActivity.this).setText("(当前余额:" + getString(R.string.teacher_withdraw_fuhao) + getCouponAmount(V10ActivityEnrollActivity.this) + ")");
                        getBalanceText(V10ActivityEnrollActivity.this).setText("已抵扣" + getCouponTotal(V10ActivityEnrollActivity.this) + "元");
                        refreshDeduct(V10ActivityEnrollActivity.this);
                        getContactLayout(V10ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        setEnabled(V10ActivityEnrollActivity.this, dataobj.getBoolean("attendMethodShow"));

                        getHeaderLayout(V10ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        setFlagB(V10ActivityEnrollActivity.this, dataobj.getBoolean("isDbm"));
                        if (getFlagB(V10ActivityEnrollActivity.this)) {
                            getTitleLayout(V10ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            getTitleLayout(V10ActivityEnrollActivity.this).setVisibility(View.GONE);
                        }
                        setCourseCode(V10ActivityEnrollActivity.this, dataobj.getString("openingMethod"));
                        Log.i("openingMethod", String.valueOf(getCourseCode(V10ActivityEnrollActivity.this)));
                        // The displayed total is pointPrice times the number of contacts: with
                        // pointPrice 50 and 3 contacts it shows 150. pointPrice is not set here,
                        // so it must already be non-null or the catch below is reached.
                        getExpireText(V10ActivityEnrollActivity.this).setText(getPhoneValue(V10ActivityEnrollActivity.this) + pointPrice.multiply(BigDecimal.valueOf(contacts.size())));
                        getAgreementLayout(V10ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        getFooterDivider(V10ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        initAttendMethod();
                        refreshDeduct(V10ActivityEnrollActivity.this);
                    } else {
                        Toast.makeText(getContext(V10ActivityEnrollActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // The footer is refreshed after both a successful load and a non-zero code,
                    // but not when parsing throws.
                    refreshFooter(V10ActivityEnrollActivity.this);
                } catch (Exception e) {
                    getLoadingBar(V10ActivityEnrollActivity.this).setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Selected becomes true only when the server returns code 0. Any other code or an unparsable
     * body sets it to false. A network error only closes the dialog and leaves it unchanged.
     */
    public final void loadMyContact() {
        showDialg("正在获取身份信息");
        String url = "https://api.course-platform.example/apiv3/app/a2i/ec/contact/myself/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "contact_myself", false) {
            @Override
            public void onError(VolleyError error) {
                if (getProgressDialog(V10ActivityEnrollActivity.this) != null && getProgressDialog(V10ActivityEnrollActivity.this).isShowing()) {
                    getProgressDialog(V10ActivityEnrollActivity.this).dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String body) {
                Log.i("TAG", "onMySuccess: " + body);
                if (getProgressDialog(V10ActivityEnrollActivity.this) != null && getProgressDialog(V10ActivityEnrollActivity.this).isShowing()) {
                    getProgressDialog(V10ActivityEnrollActivity.this).dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.getInt("code") == 0) {
                        setSelected(V10ActivityEnrollActivity.this, true);
                    } else {
                        setSelected(V10ActivityEnrollActivity.this, false);
                    }

                } catch (Exception e) {
                    setSelected(V10ActivityEnrollActivity.this, false);
                    e.printStackTrace();
                }
            }
        };
    }



}
