package net.syrivik.mima96.activity.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.line.Line;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import app.util.AuthRequest;
import app.util.UrlBuilder;
import app.util.ToastUtil;

import app.enums.LoginType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.CouponRecord;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.EnrollContact;
import net.syrivik.mima96.domain.EnrollProduct;
import org.json.JSONObject;
import http.FormJsonRequest;

import network.NetRequest;
import network.NetResponse;
import network.NetRetryPolicy;

/**
 * 课程报名
 */
public class V9ActivityEnrollActivity extends Activity {
    public List<EnrollContact> contacts = new ArrayList<>();

    public BigDecimal youhuijuan, youhuidian, youhuiqian, jiaoyue, price,allPrice;
    public String intakeType, attendMethod;
    public BigDecimal flowAmount;// 单人学服费
    public boolean isCheckYouhuijuan, isCheckYouhuidian, isCheckYouhuiqian;

    public BigDecimal payYouhuijuan, payYouhuiqian;
    public BigDecimal pay;
    public BigDecimal flowTotalAmount;// 学服总费用
    public BigDecimal youhuiMax;
    /**
     * Shown as points at 100 per yuan by updatePriceViews.
     */
    public BigDecimal copySore;

    public List<CouponRecord> couponRecords;
    public List<CouponRecord> hongbaoRecords;
    public int enbaleCoupon;// 可用优惠劵总数量
    public boolean isLoadEnd;

    /**
     * View references for one v9_enroll_item row. dateView shows the contact's name, not a date.
     */
    public static class EnrollItemHolder {
        public TextView phoneView;
        public TextView idCardView;
        public TextView dateView;
        public TextView myselfView;
        public ImageView deleteButton;
        public ImageView arrowView;
    }

    /**
     * Rebuilds every contact row and then refreshes the totals. When contacts is null, nothing
     * happens, not even the summary. isModifyIdcard is unboxed for each row, so it must be
     * non-null whenever there is at least one contact.
     */
    public final void renderContacts() {
        if (contacts != null) {

            // Rows are recreated on each call, which drops the previous listeners and their
            // captured indices.
            contactLayout.removeAllViews();
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            for (int i = 0; i < contacts.size(); i++) {
                // 加载布局
                View view = LayoutInflater.from(this).inflate(R.layout.v9_enroll_item, contactLayout, false);
                EnrollItemHolder holder = new EnrollItemHolder();
                holder.phoneView = (TextView) view.findViewById(R.id.phone_tv);
                holder.idCardView = (TextView) view.findViewById(R.id.idcard_tv);
                holder.dateView = (TextView) view.findViewById(R.id.name);
                holder.myselfView = (TextView) view.findViewById(R.id.myself);
                holder.deleteButton = (ImageView) view.findViewById(R.id.delete);
                holder.arrowView = (ImageView) view.findViewById(R.id.select);

                if (contacts.get(i).isIntake()) {
                    holder.arrowView.setBackgroundResource(R.drawable.enroll_select_on);// 选中状态
                } else {
                    holder.arrowView.setBackgroundResource(R.drawable.enroll_select_out);// 非选中状态
                }

                EnrollContact ec = contacts.get(i);

                holder.dateView.setText(ec.getName());
                if (ec.isIsmyself()) {
                    holder.myselfView.setVisibility(View.VISIBLE);
                } else {
                    holder.myselfView.setVisibility(View.GONE);
                }

                holder.phoneView.setText(ec.getMobilephone());
                holder.idCardView.setText(ec.getIdcard());

                // 是否显示删除按钮
                if (isModifyIdcard) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }

                // The index is fixed when the row is built. After a removal, it points at a
                // different contact unless the rows are rebuilt.
                final int index = i;

                // 删除
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Removal shifts every later contact down one place in the list.
                        contacts.remove(index);
                        revert();
                        refreshAll(V9ActivityEnrollActivity.this);
                    }
                });

                // 选中
                holder.arrowView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Toggles only the intake flag; the contact stays in the list either way.
                        if (contacts.get(index).isIntake()) {
                            contacts.get(index).setIntake(false);
                        } else {
                            contacts.get(index).setIntake(true);
                        }

                        refreshAll(V9ActivityEnrollActivity.this);
                    }
                });

                view.setTag(holder);
                contactLayout.addView(view, itemLp);

            }
            updateSummary();
        }
    }

    public final void updateSummary() {
        titleView.setText(course.getTitle());
        dateView.setText(course.getDateBetween());
        gradeView.setText(getResources().getString(R.string.sigle_price) + price + "（" + intakeType + "）");
        // Example: 3 contacts at price 200 with flowAmount 50 give jiaoyue 600, a flow total of
        // 150 and allPrice 750. price and flowAmount must be non-null or multiply throws.
        jiaoyue = BigDecimal.valueOf(contacts.size()).multiply(price);
        // This computes the per-person flow fee total and also stores it in flowTotalAmount, which
        // ajaxSubmitForm sends as flow_amount. This method must run before submitting, or a stale
        // total is sent.
        BigDecimal re = flowTotalAmount = BigDecimal.valueOf(contacts.size()).multiply(flowAmount);
        allPrice = jiaoyue.add(re);

        // 优惠券
        int size = couponRecords.size();
        // couponRecords must be non-null here. An empty list takes the branch that shows the
        // usable-coupon count.
        if (size > 0) {
            // Each coupon covers one person's course price, so at most one coupon per contact
            // counts. With 5 coupons and 3 contacts at price 200, only 3 are priced and youhuijuan
            // is 600.
            if (size > contacts.size()) {
                size = contacts.size();
            }

            // 计算优惠券金额
            youhuijuan = BigDecimal.valueOf(size).multiply(price);
            couponEntry.setText(getResources().getString(R.string.select_aleardy) + size + getResources().getString(R.string.kcq_number));

        } else {
            // With nothing selected, the label shows enbaleCoupon, the count of usable coupons,
            // instead of a selected count.
            couponEntry.setText(enbaleCoupon + getResources().getString(R.string.kcq_number_can_use));
        }
        // Coupons offset only the course fees, never the flow fee. Continuing the example, 750 -
        // 600 leaves 150 to pay. When there are no coupons, youhuijuan is not reassigned here, so
        // it must already hold a value.
        youhuiqian = allPrice.subtract(youhuijuan);

        // 申请人数
        methodTwoLabel.setText(contacts.size() + "人");
        // 学服费
        attendMethodLabel.setText(getString(R.string.teacher_withdraw_fuhao) + re);
        // 订单金额
        allMoneyView.setText(getString(R.string.teacher_withdraw_fuhao) + jiaoyue);
        // 优惠券
        if (youhuijuan.compareTo(BigDecimal.ZERO) == 1) {
            discountView.setText("-" + getString(R.string.teacher_withdraw_fuhao) + youhuijuan);
        } else {
            discountView.setText(getString(R.string.teacher_withdraw_fuhao) + youhuijuan);
        }
        // 支付金额
        attendMethodView.setText(getString(R.string.teacher_withdraw_fuhao) + youhuiqian);
        Log.i("init.list.size", String.valueOf(contacts.size()));
        Log.i("init.price", String.valueOf(price));
        Log.i("init.flowAmount", String.valueOf(flowAmount));
        Log.i("init.totalPrice", String.valueOf(allPrice));
        Log.i("init.totalEnrollAmount", String.valueOf(jiaoyue));
        Log.i("init.totalFlowAmount", String.valueOf(re));
        Log.i("init.pm", String.valueOf(youhuijuan));

    }

    public ImageButton backButton;
    public TextView titleView, dateView, timeView;
    public TextView gradeView, methodTwoLabel, couponEntry, hbtv, amountView,
            packagesView, learnView, learnAmountView, balanceAmountView, allMoneyView, discountView, attendMethodView,
            attendMethodLabel, attendMethodView1, attendMethodView2, attendMethodView3;
    public TextView submitView;
    public ToggleButton balanceSwitch, redpacketSwitch, oldSwitch;
    public ImageView askImage;

    public LinearLayout contactLayout;
    public RelativeLayout addRelationLayout, balanceLayout, pointsLayout, balanceLayout2, learnLayout, flowLayout,
            attendMethodLayout;
    public View flowView;

    public EditText inputField;

    public ProgressBar loadingBar;

    public Handler handler;
    public Context context;

    public Boolean isModifyIdcard;/* 是否允许编辑 */

    public PlatformActionListener platformListener;
    public AlertDialog alertDialog;

    public Course course;
    public EnrollContact contact;
    public int enrollKind;
    public int enrollType;
    public boolean isModify;

    public boolean loaded;

    public final void initViews() {

        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        dateView = (TextView) findViewById(R.id.time1);
        timeView = (TextView) findViewById(R.id.time2);
        gradeView = (TextView) findViewById(R.id.grade);
        methodTwoLabel = (TextView) findViewById(R.id.number);
        couponEntry = (TextView) findViewById(R.id.coupon);
        hbtv = (TextView) findViewById(R.id.hb_tv);
        amountView = (TextView) findViewById(R.id.score);
        packagesView = (TextView) findViewById(R.id.packages);
        learnView = (TextView) findViewById(R.id.study);
        learnAmountView = (TextView) findViewById(R.id.learn_amount);
        balanceAmountView = (TextView) findViewById(R.id.balance_amount);
        allMoneyView = (TextView) findViewById(R.id.all_money);
        discountView = (TextView) findViewById(R.id.yh_money);
        attendMethodView = (TextView) findViewById(R.id.pay_money);
        attendMethodLabel = (TextView) findViewById(R.id.flow_money);
        submitView = (TextView) findViewById(R.id.submit);

        pointsLayout = (RelativeLayout) findViewById(R.id.score_rl);
        balanceLayout2 = (RelativeLayout) findViewById(R.id.balance_rl);
        learnLayout = (RelativeLayout) findViewById(R.id.learn_rl);

        redpacketSwitch = (ToggleButton) findViewById(R.id.select1);
        balanceSwitch = (ToggleButton) findViewById(R.id.select2);
        oldSwitch = (ToggleButton) findViewById(R.id.select3);

        askImage = (ImageView) findViewById(R.id.ask);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);

        inputField = (EditText) findViewById(R.id.leve_message);
        contactLayout = (LinearLayout) findViewById(R.id.linearLayout);
        addRelationLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        balanceLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);

        flowLayout = (RelativeLayout) findViewById(R.id.flow_rl);
        flowView = (View) findViewById(R.id.flow_view);
        attendMethodLayout = (RelativeLayout) findViewById(R.id.attendMethod_rl);
        attendMethodView1 = (TextView) findViewById(R.id.attend_method1);
        attendMethodView2 = (TextView) findViewById(R.id.attend_method2);
        attendMethodView3 = (TextView) findViewById(R.id.attend_method3);
    }

    /**
     * Sends the third-party account's profile and token together with the current uid.
     */
    public void loginWithPlatform(Platform platform) {

        showDialg(getString(R.string.login_loading));
        String urlString = "https://api.course-app.example/apiv3/app/a2i/uc/member/bind/binding";
        urlString = UrlBuilder.appendAppParams(urlString);
        Map params = new HashMap<>();
        String openid = platform.getDb().getUserId();
        params.put("user_id", CrashApplication.getInstance().getUid() + "");
        params.put("nickname", (platform.getDb().getUserName()));
        params.put("headimgurl", platform.getDb().getUserIcon());
        try {
            JSONObject userData = new JSONObject(platform.getDb().exportData());
            // Gender is optional. If it is absent or the exported data cannot be parsed, sex is
            // left out and login continues.
            if (!userData.isNull("gender"))
                params.put("sex", userData.getString("gender"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // login_type is set only for these three platforms; any other platform leaves it out. Only
        // WeChat also sends the user id as openid.
        if (Facebook.NAME.equals(platform.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.FACEBOOK.getCode());
        } else if (Line.NAME.equals(platform.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.LINE.getCode());
        } else if (Wechat.NAME.equals(platform.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.WEIXIN.getCode());
            params.put("openid", openid);
        }

        // identifier is always the platform user id, whatever the platform.
        params.put("identifier", openid);
        params.put("credential", platform.getDb().getToken());
        // 日志中不输出登录凭证
        Map logParams = new HashMap<>(params);
        logParams.remove("credential");
        Log.i("login_params", logParams.toString());

        new AuthRequest(context, 1, urlString, "login_facebook_line", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // The dialog is dismissed only if it exists and is still showing, so a second
                // dismiss does nothing.
                if (V9ActivityEnrollActivity.getProgressDialog(V9ActivityEnrollActivity.this) != null
                        && V9ActivityEnrollActivity.getProgressDialog(V9ActivityEnrollActivity.this).isShowing()) {
                    V9ActivityEnrollActivity.getProgressDialog(V9ActivityEnrollActivity.this).dismiss();
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.i("log_TAG", response);
                if (V9ActivityEnrollActivity.getProgressDialog(V9ActivityEnrollActivity.this) != null
                        && V9ActivityEnrollActivity.getProgressDialog(V9ActivityEnrollActivity.this).isShowing())
                    V9ActivityEnrollActivity.getProgressDialog(V9ActivityEnrollActivity.this).dismiss();
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    // Both branches show the server message; code 0 just returns early.
                    if (code == 0) {
                        Toast.makeText(V9ActivityEnrollActivity.getContext(V9ActivityEnrollActivity.this), res.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(V9ActivityEnrollActivity.getContext(V9ActivityEnrollActivity.this), res.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
    }

    public final void loginByWeixin() {

        Log.i("login_loginByWx", "loginByWx");

        // The login result goes to platformListener, not back to this method.
        final Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(platformListener);
        platform.SSOSetting(false);
        // Login starts only once the check confirms WeChat is installed. Otherwise a toast is
        // shown and nothing else happens.
        platform.isClientValid(new ShareSDKCallback<Boolean>() {

            @Override
            public void onCallback(Boolean isInstall) {
                if (!isInstall) {
                    Toast.makeText(V9ActivityEnrollActivity.getContext(V9ActivityEnrollActivity.this),
                            getString(R.string.weixin_not_install), Toast.LENGTH_SHORT).show();
                    return;
                }
                startPlatformLogin(V9ActivityEnrollActivity.this, platform);
            }

        });

    }

    /**
     * Redraws labels only and recomputes nothing. The fields must already be current, and copySore
     * must be non-null when points are unchecked.
     */
    public final void updatePriceViews() {
        // compareTo returns 1 only for a positive amount, so the minus sign appears only when a
        // discount applies.
        if (youhuijuan.compareTo(BigDecimal.ZERO) == 1) {
            discountView.setText("-" + getString(R.string.teacher_withdraw_fuhao) + youhuijuan);
        } else {
            discountView.setText(getString(R.string.teacher_withdraw_fuhao) + youhuijuan);
        }
        if (isCheckYouhuidian) {
            amountView.setText("已抵扣" + youhuidian + "元");
        } else {
            // Points are shown at 100 per yuan, so a copySore of 1.25 shows 125 points worth 1.25.
            // intValue drops any fraction of a point.
            amountView.setText(getResources().getString(R.string.hongbao_can_use) + copySore.multiply(BigDecimal.valueOf(100)).intValue()
                    + getResources().getString(R.string.score_dk) + copySore + "元");
        }
        packagesView.setText("已抵扣" + payYouhuijuan + "元");
        learnView.setText("已抵扣" + payYouhuiqian + "元");
    }

    public BigDecimal add(BigDecimal first, BigDecimal second) {
        return first.add(second);
    }

    public void ajaxSubmitForm() {
        // loaded is set before the request starts and is not cleared by this method on success or
        // failure.
        loaded = true;
        showDialg();
        String url = "https://api.course-app.example/apiv3/app/a2i/ec3/enroll/formSave";
        url = UrlBuilder.appendAppParams(url);
        Map<String, String> params = new HashMap<>();
        Map<String, Object> map = new HashMap<>();
        map.put("appVersion", "Android2131951883");
        map.put("appPlat", "Android");
        map.put("countlySource", "courselist");
        // The analytics event is recorded before the request, so it counts every attempt,
        // including ones that later fail.
        Countly.sharedInstance().events().recordEvent("COURSE_SUBMIT_APPLY", map, 1);
        params.put("member_id", String.valueOf(enrollKind));
        params.put("act_id", String.valueOf(course.getId()));
        params.put("enroll_type", String.valueOf(enrollType));
        params.put("remark", inputField.getText().toString().trim());
        params.put("attend_method", attendMethod);
        // If any coupon is selected, points, wallet, learning fund, total and red packet are all
        // sent as zero, and only real_amount is real. Without coupons, each deduction is sent only
        // when its isCheck flag is set. Points go as youhuidian × 100, so 3.50 is sent as
        // "350.00".
        params.put("flow_amount", String.valueOf(flowTotalAmount));
        // 使用优惠券
        if (couponRecords.size() > 0) {

            // 积分
            params.put("userpoints", "0");
            // 销课钱包
            params.put("userwallet", "0");
            // 学习基金
            params.put("learningfund", "0");
            // 订单金额
            params.put("total_amount", "0");
            // 支付金额
            params.put("real_amount", String.valueOf(youhuiqian));
            // 红包
            params.put("hongbao_amount", "0");
            // hongbao_id is sent as an empty string, not omitted, whenever no red packet applies.
            params.put("hongbao_id", "");

        } else {
            // 积分
            params.put("userpoints", isCheckYouhuidian ? String.valueOf(youhuidian.multiply(BigDecimal.valueOf(100))) : "0");
            // 销课钱包
            params.put("userwallet", isCheckYouhuijuan ? String.valueOf(payYouhuijuan) : "0");
            // 学习基金
            params.put("learningfund", isCheckYouhuiqian ? String.valueOf(payYouhuiqian) : "0");
            // 订单金额
            params.put("total_amount", String.valueOf(jiaoyue));
            // 支付金额
            params.put("real_amount", String.valueOf(youhuiqian));
            // 红包
            if (hongbaoRecords.size() > 0) {
                // Only the first red packet record is sent, with youhuiMax as its amount. Any
                // further records are ignored.
                params.put("hongbao_amount", String.valueOf(youhuiMax));
                params.put("hongbao_id", String.valueOf(hongbaoRecords.get(0).getId()));
            } else {
                params.put("hongbao_amount", "0");
                params.put("hongbao_id", "");
            }
        }

        // 会员
        for (int i = 0; i < contacts.size(); i++) {
            EnrollContact tmpContacts = contacts.get(i);
            // Keys are built from the list index, so the first contact's name goes out as
            // contacts[0].name. Every contact is sent, including those not marked for intake; the
            // intake flag tells them apart. A null getter value is sent as the text "null".
            params.put("contacts[" + i + "].id", String.valueOf(tmpContacts.getId()));
            params.put("contacts[" + i + "].userId", String.valueOf(enrollKind));
            params.put("contacts[" + i + "].name", String.valueOf(tmpContacts.getName()));
            params.put("contacts[" + i + "].idcard", String.valueOf(tmpContacts.getIdcard()));
            params.put("contacts[" + i + "].ismyself", String.valueOf(tmpContacts.isIsmyself()));
            params.put("contacts[" + i + "].mobilephone", String.valueOf(tmpContacts.getMobilephone()));
            params.put("contacts[" + i + "].intake", String.valueOf(tmpContacts.isIntake()));
        }

        // 优惠券
        for (int i = 0; i < couponRecords.size(); i++) {
            CouponRecord tmpCoupons = couponRecords.get(i);
            // Every coupon record is sent in the same indexed form, even though only as many as
            // there are contacts were priced.
            params.put("couponRecords[" + i + "].id", String.valueOf(tmpCoupons.getId()));
            params.put("couponRecords[" + i + "].userId", String.valueOf(tmpCoupons.getUserId()));
            params.put("couponRecords[" + i + "].title", String.valueOf(tmpCoupons.getTitle()));
            params.put("couponRecords[" + i + "].description", String.valueOf(tmpCoupons.getDescription()));
            params.put("couponRecords[" + i + "].imgurl", String.valueOf(tmpCoupons.getImgurl()));
            params.put("couponRecords[" + i + "].couponId", String.valueOf(tmpCoupons.getCouponId()));
            params.put("couponRecords[" + i + "].sn", String.valueOf(tmpCoupons.getSn()));
            params.put("couponRecords[" + i + "].type", String.valueOf(tmpCoupons.getType()));
            params.put("couponRecords[" + i + "].phase", String.valueOf(tmpCoupons.getPhase()));
            params.put("couponRecords[" + i + "].prepaymentId", String.valueOf(tmpCoupons.getPrepaymentId()));
            params.put("couponRecords[" + i + "].idcard", String.valueOf(tmpCoupons.getIdcard()));
            params.put("couponRecords[" + i + "].price", String.valueOf(tmpCoupons.getPrice()));
            params.put("couponRecords[" + i + "].status", String.valueOf(tmpCoupons.getStatus()));
        }

        Log.i("params", "" + params);

        NetRequest<JSONObject> registerRequest = new FormJsonRequest(1, (url), new NetResponse.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject res) {

                Log.i("ccccc=", res.toString());
                setLoading(V9ActivityEnrollActivity.this, false);
                // Message 1 with true is sent on both the success and the error path.
                handler.sendMessage(handler.obtainMessage(1, true));
                try {
                    int code = res.getInt("code");
                    if (code == 0) {
                        JSONObject data = res.getJSONObject("data");
                        JSONObject tmpEnroll = data.getJSONObject("em");
                        String pmQrcode = tmpEnroll.getString("pmQrcode");

                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown fields in the em object are ignored instead of failing the
                        // parse.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        EnrollProduct enrollProduct = mapper.readValue(tmpEnroll.toString(), EnrollProduct.class);
                        // The phase comes from the current course and replaces whatever the
                        // response carried.
                        enrollProduct.setPhase(getCourse(V9ActivityEnrollActivity.this).getPhase());

                        // 支付成功
                        if ("1".equals(enrollProduct.getStatus())) {
                            Intent intent = new Intent(getContext(V9ActivityEnrollActivity.this),
                                    V9EnrollPayResultActivity.class);
                            intent.putExtra("product", enrollProduct);
                            intent.putExtra("pmQrcode", pmQrcode);
                            startActivity(intent);
                            finish();
                        }
                        // 报名成功
                        else if ("4".equals(enrollProduct.getStatus())) {
                            Intent intent = new Intent(getContext(V9ActivityEnrollActivity.this),
                                    V9EnrollPayResultActivity.class);
                            intent.putExtra("product", enrollProduct);
                            intent.putExtra("pmQrcode", pmQrcode);
                            startActivity(intent);
                            finish();
                        } else {
                            // Any other status opens the payment screen without finish(), so back
                            // returns to this form.
                            Intent intent = new Intent(getContext(V9ActivityEnrollActivity.this),
                                    V9EnrollPayActivity.class);
                            intent.putExtra("product", enrollProduct);
                            startActivity(intent);
                        }
                    } else {
                        // A non-zero code shows the server message; the loading state was already
                        // cleared above.
                        dialogs(2, res.getString("message"));
                    }
                } catch (Exception e) {
                    // A parse failure is only logged. Loading is already hidden and the handler
                    // already notified, so the form is left as is.
                    e.printStackTrace();
                }
            }
        }, new NetResponse.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                setLoading(V9ActivityEnrollActivity.this, false);
                // Only the error path calls resetSubmitState.
                resetSubmitState(V9ActivityEnrollActivity.this);
                handler.sendMessage(handler.obtainMessage(1, true));
                ToastUtil.showCenterToast(getContext(V9ActivityEnrollActivity.this),
                        getString(R.string.mimaku_submit_failure));
            }
        }, params);

        // 提交报名的超时与重试策略
        registerRequest.setRetryPolicy(new NetRetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(registerRequest);

    }
}
