package net.syrivik.mima96.activity;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.UrlBuilder;
import app.util.ToastUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.CouponRecord;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.EnrollContact;
import net.syrivik.mima96.domain.EnrollProduct;
import org.json.JSONObject;

import app.common.JsonRequest;

import http.RetryPolicy;
import http.Request2;
import http.Response2;

/**
 * 课程报名界面：选择报名联系人、出勤方式，使用优惠券、红包、积分、学习基金与余额抵扣，
 * 提交报名表单后跳转至支付页或报名结果页。
 */
public class ActivityEnrollNewActivity extends Activity {

    /**
     * onActivityResult 中的 resultCode
     */
    public static final int REQUEST_CODE_CONTACT = 1;
    public static final int REQUEST_CODE_COUPONS = 2;
    public static final int REQUEST_CODE_GETCOUPON = 3;

    /**
     * Non-null only between onCreate and onDestroy of the most recent instance.
     */
    public static ActivityEnrollNewActivity instance;

    public EnrollContact currentContact;
    public Context context;

    public TextView attendMethod1Text; // 出勤方式1文本
    public TextView attendMethod2Text; // 出勤方式2文本
    public TextView attendMethod3Text; // 出勤方式3文本

    public ImageButton backButton;
    // 联系人容器
    public LinearLayout contactContainer;
    public TextView inviteCodeText;

    /**
     * 加载框
     */
    public ProgressDialog progressDialog;
    public View dialogView;
    public TextView payableAmount;
    public AlertDialog alertDialog;
    public TextView balanceText;
    public TextView couponText2;
    public EditText inputEditText; // 备注输入框

    public ToggleButton attendToggle;
    public ToggleButton balanceToggle;
    public ToggleButton redPacketToggle;

    public TextView discountText; // 抵扣金额

    public Course course; // 课程对象
    public int courseId;

    public List<EnrollContact> contacts = new ArrayList<>();
    public List<EnrollContact> pendingContacts = new ArrayList<>();

    public BigDecimal hongbaoAmount;
    public BigDecimal balance;
    public BigDecimal cashAmount;
    public BigDecimal learningBalance;
    public BigDecimal balanceLimit;
    public BigDecimal couponPrice;
    public BigDecimal deductedAmount;
    public BigDecimal cashDeduction;
    public boolean couponSelected;
    public boolean attendMethodShown;
    public boolean hasBalance;
    public BigDecimal payableAmount2;
    public BigDecimal couponDeduction;
    public BigDecimal hongbaoAmount2;
    public BigDecimal couponAmount;
    public BigDecimal flowAmount;
    public BigDecimal hongbaoDeduction;

    public List<CouponRecord> selectedCoupons;
    public List<CouponRecord> availableCoupons;
    public List<CouponRecord> balanceCoupons;

    // 联系人ID集合
    public ArrayList<Integer> checkedIds;
    public ArrayList<Integer> couponIdList;
    public int couponIndex;
    public boolean attendEnabled;
    public BigDecimal balance2;
    public String attendMethod;
    public String attendMethod2;
    public BigDecimal learnFee2;
    public BigDecimal learnFee;
    public Handler handler;

    /**
     * 提交报名表单
     */
    public void ajaxSubmitForm() {
        // This flag is set before the request and set back through setAttendEnabled in both the
        // success and error listeners.
        attendEnabled = true;
        showDialg();

        // Countly统计
        Map<String, Object> params = new HashMap<String, Object>();
        // These values are sent unchanged with the submit event.
        params.put("appVersion", "Android2131951883");
        params.put("appPlat", "Android");
        params.put("countlySource", "courselist");
        Countly.L().h().h("COURSE_SUBMIT_APPLY", params, 1);

        // 表单保存接口
        String url = UrlBuilder.appendAppParams("https://api.example/apiv3/app/a2i/ec3/enroll/formSave");
        Map<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("member_id", "" + CrashApplication.getInstance().getUid());
        hashMap.put("act_id", "" + course.getId());
        hashMap.put("enroll_type", "" + courseId);
        hashMap.put("remark", inputEditText.getText().toString().trim());
        hashMap.put("attend_method", attendMethod);
        // Concatenating with "" turns a null BigDecimal into the text "null", and this holds for
        // every amount field below.
        hashMap.put("flow_amount", "" + flowAmount);

        // Once a coupon is selected, points, wallet, learning fund, total and red packet are all
        // sent as zero or empty, whatever their toggles show. real_amount is sent the same way in
        // both branches.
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
            // Keys are indexed by list position, for example contacts[0].name, so the order of
            // contacts sets the indices sent.
            hashMap.put("contacts[" + i + "].id", enrollContact.getId() + "");
            hashMap.put("contacts[" + i + "].userId", CrashApplication.getInstance().getUid() + "");
            hashMap.put("contacts[" + i + "].name", enrollContact.getName() + "");
            hashMap.put("contacts[" + i + "].idcard", enrollContact.getIdcard() + "");
            hashMap.put("contacts[" + i + "].ismyself", enrollContact.isIsmyself() + "");
            hashMap.put("contacts[" + i + "].mobilephone", enrollContact.getMobilephone() + "");
            hashMap.put("contacts[" + i + "].intake", enrollContact.isIntake() + "");
        }

        // Coupon records use the same indexed-key scheme, starting at 0 for the first entry in
        // selectedCoupons.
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
        Request2<JSONObject> jsonRequest = new JsonRequest(1, url, new Response2.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("ccccc=", response.toString());
                // These two steps run before the response is parsed, so they still happen if
                // parsing throws. The error listener repeats them.
                setAttendEnabled(ActivityEnrollNewActivity.this, false);
                handler.sendMessage(handler.obtainMessage(1, true));
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        JSONObject em = response.getJSONObject("data").getJSONObject("em");
                        ObjectMapper objectMapper = new ObjectMapper();
                        // Unknown JSON properties are ignored, so extra fields in "em" do not make
                        // readValue throw.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        EnrollProduct product = objectMapper.readValue(em.toString(), EnrollProduct.class);
                        final String status = product.getStatus();
                        // Statuses "1" and "4" open the result page and close this screen. Any
                        // other status opens the payment page and keeps this screen on the back
                        // stack.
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
                            Intent intent = new Intent(getContext(ActivityEnrollNewActivity.this), EnrollPayActivity.class);
                            intent.putExtra("product", product);
                            startActivity(intent);
                        }
                    } else {
                        // A nonzero code shows the server's message in the generic notice dialog,
                        // because type 2 selects the 温馨提示 title.
                        dialogs(2, response.getString("message"));
                    }
                } catch (Exception e) {
                    // Parse errors are only printed. The user sees no message here, because the
                    // loading state was already ended above.
                    e.printStackTrace();
                }
            }
        }, new Response2.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                setAttendEnabled(ActivityEnrollNewActivity.this, false);
                triggerOverviewUpdate(ActivityEnrollNewActivity.this);
                handler.sendMessage(handler.obtainMessage(1, true));

                ToastUtil.showCenterToast(getContext(ActivityEnrollNewActivity.this), getString(R.string.mimaku_submit_failure));
            }
        }, hashMap);

        // The first argument is 60000, that is 1 × 60 × 1000 milliseconds.
        RetryPolicy policy3 = new RetryPolicy(1 * 60 * 1000,
                1, 1.0f);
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
        // A new view is inflated on every call, and alertDialog is replaced each time, so it only
        // refers to the most recent dialog.
        dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_dialog, null);
        TextView title = dialogView.findViewById(R.id.title);
        TextView intro = dialogView.findViewById(R.id.intro);
        TextView direction2 = dialogView.findViewById(R.id.direction);
        TextView know = dialogView.findViewById(R.id.know);

        if (type == 1) {
            title.setText("积分规则");
        } else {
            title.setText("温馨提示");
        }

        know.setVisibility(View.VISIBLE);
        intro.setText(direction);
        direction2.setVisibility(View.GONE);
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAlertDialog(ActivityEnrollNewActivity.this).dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.home_dialog);
        alertDialog = builder.create();
        alertDialog.show();
        // The content view is set after show(), because an AlertDialog installs its own layout
        // when it is first shown and would overwrite an earlier setContentView.
        alertDialog.setContentView(dialogView);

    }


    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null) {
                // Font scale is forced back to 1.0 so the system font-size setting cannot change
                // this layout. The configuration is only updated when it differs, which keeps
                // repeated getResources calls cheap.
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
        // attendMethod2 must not be null. "1" and "2" both map to method "1", and "3" maps to "2".
        // Any other value leaves the icons and attendMethod as they were, but the summary is still
        // refreshed.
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
            payableAmount2 = learnFee;
        } else if (attendMethod2.equals("3")) {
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
                payableAmount2 = learnFee2;
            }

        }
        updateSummary();
    }

    public void showDialg() {
        // A single ProgressDialog is created once and reused on later submits.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Not cancelable, so the back key cannot close it while the request is pending.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.fm_skip));
        progressDialog.show();
    }

    /**
     * 联系人、优惠券、红包选择页面返回后的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch reads resultCode, not requestCode, so each picker page has to finish with
        // result code 1, 2 or 3 to reach the matching branch. Any other code falls through to
        // default and leaves the form unchanged.
        switch (resultCode) {
            case REQUEST_CODE_CONTACT:
                if (data != null) {
                    contacts.clear();
                    pendingContacts.clear();
                    // The "list" extra must be present, because a missing list fails at size().
                    List<EnrollContact> newcontacts = (ArrayList<EnrollContact>) data.getSerializableExtra("list");
                    for (int i = 0; i < newcontacts.size(); i++) {
                        contacts.add(newcontacts.get(i));
                        pendingContacts.add(newcontacts.get(i));
                    }
                    // Changing contacts resets every deduction and clears all coupon and red
                    // packet choices, before the list is redrawn.
                    revert();
                    populateContactList();
                }
                break;
            case REQUEST_CODE_COUPONS:
                if (data != null) {
                    selectedCoupons.clear();
                    checkedIds.clear();
                    // availableCoupons is replaced with the picker's list, and selectedCoupons is
                    // refilled rather than merged.
                    availableCoupons = (ArrayList<CouponRecord>) data.getSerializableExtra("newList");

                    List<CouponRecord> newcontacts = (ArrayList<CouponRecord>) data.getSerializableExtra("list");
                    for (int i = 0; i < newcontacts.size(); i++) {
                        selectedCoupons.add(newcontacts.get(i));
                    }
                    populateContactList();
                }
                break;
            case REQUEST_CODE_GETCOUPON:
                if (data != null) {
                    // The red packet choice is replaced as a whole. Only the first entry in the
                    // list is ever used.
                    balanceCoupons.clear();
                    couponIdList.clear();
                    List<CouponRecord> couponRecords = (ArrayList<CouponRecord>) data.getSerializableExtra("list");
                    for (int i = 0; i < couponRecords.size(); i++) {
                        balanceCoupons.add(couponRecords.get(i));
                    }

                    // An empty list means no red packet is chosen. The remaining sources are then
                    // added against the cap hongbaoAmount2 in a fixed order: points, then learning
                    // fund, then wallet. When the sum goes over the cap, only the last source
                    // added is cut, and every source after it is switched off.
                    if (balanceCoupons.size() == 0) {
                        hongbaoAmount = couponPrice = balance2;
                        BigDecimal temp = BigDecimal.ZERO;
                        if (couponSelected) {
                            // 积分
                            balance = deductedAmount;
                            couponDeduction = balance;
                            // compareTo returns 1 only when the left side is strictly larger, so a
                            // sum equal to hongbaoAmount2 is kept. For example, deductedAmount 30
                            // and cap 20 give temp 10, so balance and couponDeduction both become
                            // 20.
                            if (couponDeduction.compareTo(hongbaoAmount2) == 1) {
                                temp = sub(couponDeduction, hongbaoAmount2);
                                balance = sub(deductedAmount, temp);
                                couponDeduction = balance;
                                if (attendMethodShown) {
                                    // Points alone already reach the cap, so the learning fund and
                                    // wallet are switched off and their amounts are reset to
                                    // balance2.
                                    attendMethodShown = false;
                                    learningBalance = balance2;
                                    balanceToggle.setButtonDrawable(R.drawable.switch2);
                                }
                                hasBalance = false;
                                cashAmount = balance2;
                                redPacketToggle.setButtonDrawable(R.drawable.switch2);
                            } else {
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
                                            // The excess is subtracted from balanceLimit, not from
                                            // the current cashAmount. For example, balance 5,
                                            // learning fund 5, wallet 15 and cap 20 give a sum of
                                            // 25 and temp 5, so cashAmount becomes balanceLimit
                                            // minus 5.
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
                        // With no red packet, the label shows how many are available instead of an
                        // amount.
                        couponText2.setText(couponIndex + getResources().getString(R.string.number_can_use));

                        updateDiscounts();
                        updateSummary();
                    } else {
                        // The price is read through doubleValue(). BigDecimal.valueOf(double) then
                        // builds the value from the double's shortest decimal text, so 12.5
                        // becomes 12.5 rather than a long binary expansion.
                        couponPrice = BigDecimal.valueOf(balanceCoupons.get(0).getPrice().doubleValue());
                        hongbaoAmount = BigDecimal.valueOf(balanceCoupons.get(0).getPrice().doubleValue());
                        // The red packet is capped at hongbaoAmount2. couponDeduction is only set
                        // here when the cap applies, so otherwise it keeps its earlier value until
                        // it is assigned further down.
                        if (hongbaoAmount.compareTo(hongbaoAmount2) == 1) {
                            hongbaoAmount = hongbaoAmount2;
                            couponDeduction = hongbaoAmount;
                        }


                        // Choosing a red packet switches off points, learning fund and wallet,
                        // resets their amounts to balance2 and redraws all three toggles as off.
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_new);

        context = this;
        // The static reference lets other classes reach the live screen. onDestroy clears it.
        instance = this;
        // The "activity" extra must hold a Course. enroll_type defaults to 0 when it is absent.
        course = (Course) getIntent().getSerializableExtra("activity");
        courseId = getIntent().getIntExtra("enroll_type", 0);
        bindViews();
        bindClickListeners();
        loadEnrollInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance != null) {
            instance = null;
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the Countly call in onStop.
        Countly.L().A(this);
    }

    /**
     * Returns value1 minus value2 and throws if either argument is null.
     */
    public BigDecimal sub(BigDecimal value1, BigDecimal value2) {
        return value1.subtract(value2);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Paired with the Countly call in onStart.
        Countly.L().C();
    }

    /**
     * 重置所有抵扣选项
     */
    public void revert() {
        couponSelected = false;
        attendMethodShown = false;
        hasBalance = false;
        // The chained assignment gives every amount the same balance2 value. BigDecimal is
        // immutable, so sharing it is harmless. couponDeduction equals balance2 at this point, so
        // the check below tests balance2.
        couponPrice = hongbaoAmount = couponDeduction = balance = cashAmount = learningBalance = balance2;
        couponIdList.clear();
        balanceCoupons.clear();
        selectedCoupons.clear();
        checkedIds.clear();
        attendToggle.setButtonDrawable(R.drawable.switch2);
        balanceToggle.setButtonDrawable(R.drawable.switch2);
        redPacketToggle.setButtonDrawable(R.drawable.switch2);
        // A minus sign is shown only for a positive deduction. Zero or a negative value is shown
        // without one.
        if (couponDeduction.compareTo(BigDecimal.ZERO) == 1) {
            discountText.setText("-" + getString(R.string.teacher_withdraw_fuhao) + couponDeduction);
        } else {
            discountText.setText(getString(R.string.teacher_withdraw_fuhao) + couponDeduction);
        }
        // The label is reset to the available-count text, matching the no-red-packet display.
        couponText2.setText(couponIndex + getResources().getString(R.string.number_can_use));
    }
}
