package net.syrivik.mima96.activity.course;

import android.app.Activity;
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
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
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
import net.syrivik.mima96.domain.course.EmEnroll;

import org.json.JSONArray;
import org.json.JSONObject;
import app.common.JsonRequest;

import u5.Request2;
import u5.Response2;
import u5.RetryPolicy;

public class V10ActivityEnrollActivity extends Activity {

    public Context context;

    public ImageButton backButton;
    public TextView contactsTextView;
    public TextView attendMethodText;
    public TextView addressText;
    public TextView emailText;
    public TextView methodTwoIcon;
    public TextView couponView;
    public TextView hongbaoView;
    public TextView amountHintView;
    public TextView balanceLabelText;
    public TextView balanceText;
    public TextView couponCountText;
    public TextView balanceAmountView;
    public TextView allMoneyView;
    public TextView balanceView;
    public TextView couponUsableText;
    public TextView countText;
    public TextView expireText;
    public TextView statusText;


    public TextView attendMethodView1;
    public TextView attendMethodView2;

    public TextView attendBothText;



    public RelativeLayout couponLayout;
    public RelativeLayout balanceLayout;
    public RelativeLayout couponLayout2;
    public ToggleButton couponSwitch;
    public ToggleButton alipayToggle;
    public ToggleButton balanceToggle;


    public ImageView arrowImage;
    public ProgressBar loadingBar;
    public EditText nameInput;
    public LinearLayout bottomLayout;
    public RelativeLayout addRelationLayout;
    public RelativeLayout contactLayout;
    public RelativeLayout flowLayout;
    public View couponDivider;
    public RelativeLayout agreementLayout;
    public View footerDivider;
    public RelativeLayout attendMethodLayout;
    public Course course;

    public int enrollChannel;
    public int enrollType;
    public String attendMethod;
    public String currency;
    public BigDecimal deltaPrice;
    public ArrayList<Integer> checkedIndexes;
    public int availableCouponCount;
    public int availableHongbaoCount;
    public String priceDescription;


    public BigDecimal pointPrice;
    public BigDecimal totalAmount;
    public BigDecimal couponDiscount;
    public BigDecimal totalPrice;
    public BigDecimal finalBase;

    public List<EnrollContact> contacts = new ArrayList<>();
    public List<CouponRecord> couponRecords;
    public List<CouponRecord> selectedCoupons;

    public boolean ready;

    public BigDecimal hongbaoAmount;
    public BigDecimal hongbaoDiscount;
    public BigDecimal pointsAmount;
    public BigDecimal balanceAmount;//balance
    public BigDecimal couponTotal;

    public String currencySymbol;
    public BigDecimal balance;
    public BigDecimal priceDelta;//service fee
    public boolean useCoupon;
    public boolean balanceSelected;
    public boolean autoFillSelf;
    public Boolean editable;

    public Handler dismissHandler;
    public PlatformActionListener platformListener;


    public static class ContactViewHolder {
        public TextView nameView;
        public ImageView arrowView, deleteButton;
        public TextView dateView;
        public TextView idCardView;
        public TextView countView;
    }


    /**
     * Rows are rebuilt from scratch on every call, and removeAllViews comes first so old rows do
     * not pile up. When contacts is null nothing changes, and the summary is not refreshed either.
     */
    public final void renderContacts() {
        if (contacts != null) {
            bottomLayout.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            for (int j = 0; j < contacts.size(); j++) {
                // The row is inflated against the parent for its layout params but not attached,
                // because addView below attaches it with weight 1.
                final View viewRow = LayoutInflater.from(this).inflate(R.layout.v9_enroll_item, bottomLayout, false);
                final ContactViewHolder holder = new ContactViewHolder();
                holder.nameView = viewRow.findViewById(R.id.phone_tv);
                holder.idCardView = viewRow.findViewById(R.id.idcard_tv);
                holder.countView = viewRow.findViewById(R.id.name);
                holder.dateView = viewRow.findViewById(R.id.myself);
                holder.deleteButton = (ImageView) viewRow.findViewById(R.id.delete);
                holder.arrowView = (ImageView) viewRow.findViewById(R.id.select);
                if (contacts.get(j).isIntake()) {
                    holder.arrowView.setBackgroundResource(R.drawable.enroll_select_on);
                } else {
                    holder.arrowView.setBackgroundResource(R.drawable.enroll_select_out);
                }


                holder.countView.setText(contacts.get(j).getName());
                if (contacts.get(j).isIsmyself()) {
                    holder.dateView.setVisibility(View.VISIBLE);
                } else {
                    holder.dateView.setVisibility(View.GONE);
                }
                holder.nameView.setText(contacts.get(j).getMobilephone());
                holder.idCardView.setText(contacts.get(j).getIdcard());
                // editable is a Boolean and is unboxed here, so it must be set before rendering or
                // a NullPointerException is thrown.
                if (editable) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }

                // Listeners capture the index as it was when the row was built. After a removal,
                // the remaining rows keep their old index until the list is rendered again.
                final int position = j;
                (holder.deleteButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contacts.remove(position);
                        revert();
                        refreshDeduct(V10ActivityEnrollActivity.this);
                    }
                });
                holder.arrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This flips whether this contact is counted in, then recomputes the
                        // deductions.
                        if (contacts.get(position).isIntake()) {
                            contacts.get(position).setIntake(false);
                        } else {
                            contacts.get(position).setIntake(true);
                        }
                        refreshDeduct(V10ActivityEnrollActivity.this);
                    }
                });

                (viewRow).setTag(holder);
                bottomLayout.addView(viewRow, layoutParams);
            }
            refreshSummary();
        }
    }


    public final void refreshSummary() {
        contactsTextView.setText(course.getTitle());
        attendMethodText.setText(course.getDateBetween());
        // The unit price line is the label, then the price, then priceDescription in full-width
        // parentheses.
        emailText.setText(getResources().getString(R.string.sigle_price)
                + balance
                + "（" + priceDescription + "）");
        // The subtotal is contacts × unit price plus the service fee. For example, 3 contacts at
        // 100 with a priceDelta of 10 give 310. totalPrice and totalAmount both start from the
        // same product and both get the fee, so they end up equal.
        totalPrice = BigDecimal.valueOf((long) contacts.size()).multiply(balance);
        totalAmount = totalPrice;

        totalPrice = totalPrice.add(this.priceDelta);

        totalAmount = totalAmount.add(this.priceDelta);


        int numberSelected;
        // Coupons count at most once per contact. For example, 5 records for 3 contacts at a
        // balance of 200 give a discount of 3 × 200 = 600.
        if ((numberSelected = couponRecords.size()) > 0) {
            if (numberSelected > contacts.size()) {
                numberSelected = contacts.size();
            }

            couponDiscount = BigDecimal.valueOf(numberSelected).multiply(balance);
            couponView.setText(getResources().getString(R.string.select_aleardy) + numberSelected
                    + getResources().getString(R.string.kcq_number));
        } else {
            couponView.setText(availableCouponCount + getResources().getString(R.string.kcq_number_can_use));
        }

        // finalBase is the subtotal plus fee minus couponDiscount, e.g. 310 − 100 = 210. When
        // there are no coupon records, couponDiscount is not reassigned above, so whatever value
        // it already held is used here.
        finalBase = totalPrice.subtract(couponDiscount);

        methodTwoIcon.setText(contacts.size() + "人");
        expireText.setText(currencySymbol + priceDelta); //extra
        allMoneyView.setText(currencySymbol + totalAmount); //subtotal
        // compareTo returns -1, 0 or 1, so the minus sign appears only for a positive discount and
        // a zero discount prints without it.
        if (couponDiscount.compareTo(BigDecimal.ZERO) == 1) {
            balanceView.setText("-" + currencySymbol + couponDiscount); //coupon Text
        } else {
            balanceView.setText(currencySymbol + couponDiscount);//coupon Text
        }

        couponUsableText.setText(currencySymbol + finalBase);

        Log.i("init.list.size", String.valueOf(contacts.size()));
        Log.i("init.price", String.valueOf(balance));
        Log.i("init.totalPrice", String.valueOf(totalPrice));
        Log.i("init.totalEnrollAmount", String.valueOf(totalAmount));
        Log.i("init.totalFlowAmount", String.valueOf(pointPrice));
        Log.i("init.pm", String.valueOf(couponDiscount));

    }


    public final void bindViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        contactsTextView = (TextView) findViewById(R.id.title);
        attendMethodText = (TextView) findViewById(R.id.time1);
        addressText = (TextView) findViewById(R.id.time2);
        emailText = (TextView) findViewById(R.id.grade);
        methodTwoIcon = (TextView) findViewById(R.id.number);
        couponView = (TextView) findViewById(R.id.coupon);
        hongbaoView = (TextView) findViewById(R.id.hb_tv);
        amountHintView = (TextView) findViewById(R.id.score);
        balanceLabelText = (TextView) findViewById(R.id.packages);
        balanceText = (TextView) findViewById(R.id.study);
        couponCountText = (TextView) findViewById(R.id.learn_amount);
        balanceAmountView = (TextView) findViewById(R.id.balance_amount);
        allMoneyView = (TextView) findViewById(R.id.all_money);
        balanceView = (TextView) findViewById(R.id.yh_money);
        couponUsableText = (TextView) findViewById(R.id.pay_money);
        countText = (TextView) findViewById(R.id.flow_money);
        expireText = (TextView) findViewById(R.id.service_money);
        statusText = (TextView) findViewById(R.id.submit);
        couponLayout = (RelativeLayout) findViewById(R.id.score_rl);
        balanceLayout = (RelativeLayout) findViewById(R.id.balance_rl);
        couponLayout2 = (RelativeLayout) findViewById(R.id.learn_rl);
        couponSwitch = (ToggleButton) findViewById(R.id.select1);
        alipayToggle = (ToggleButton) findViewById(R.id.select2);
        balanceToggle = (ToggleButton) findViewById(R.id.select3);
        arrowImage = (ImageView) findViewById(R.id.ask);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        nameInput = (EditText) findViewById(R.id.leve_message);
        bottomLayout = (LinearLayout) findViewById(R.id.linearLayout);
        addRelationLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        contactLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
        flowLayout = (RelativeLayout) findViewById(R.id.flow_rl);
        couponDivider = (View) findViewById(R.id.flow_view);
        agreementLayout = (RelativeLayout) findViewById(R.id.service_rl);
        footerDivider = (View) findViewById(R.id.service_view);
        attendMethodLayout = (RelativeLayout) findViewById(R.id.attendMethod_rl);
        attendMethodView1 = (TextView) findViewById(R.id.attend_method1);
        attendMethodView2 = (TextView) findViewById(R.id.attend_method2);
        attendBothText = (TextView) findViewById(R.id.attend_method3);
    }

    public void bindThirdPartyAccount(Platform platform) {
        showDialg(getString(R.string.login_loading));
        String url = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/uc/member/bind/binding");
        Map<String, String> params = new HashMap<>();
        final String openId = platform.getDb().getUserId();
        params.put("user_id", "" + CrashApplication.getInstance().getUid());
        params.put("nickname", platform.getDb().getUserName());
        params.put("headimgurl", platform.getDb().getUserIcon());
        try {
            JSONObject json = new JSONObject(platform.getDb().exportData());
            // Gender is optional. A missing key or an unparseable export only leaves "sex" out,
            // and the request is still built.
            if (!json.isNull("gender")) {
                params.put("sex", json.getString("gender"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only WeChat also sends "openid"; every platform sends the platform user id as
        // identifier.
        if (Facebook.NAME.equals(platform.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.FACEBOOK.getCode());
        } else if (Line.NAME.equals(platform.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.LINE.getCode());//line
        } else if (Wechat.NAME.equals(platform.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.WEIXIN.getCode());//wechat
            params.put("openid", openId);
        }
        params.put("identifier", openId);
        params.put("credential", platform.getDb().getToken());
        // the access token stays out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("credential");
        Log.i("login_params", logParams.toString());
        new AuthRequest(context, 1, url, "login_facebook_line", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // The dialog is dismissed only if it exists and is still showing.
                if (V10ActivityEnrollActivity.getProgressDialog(V10ActivityEnrollActivity.this) != null
                        && V10ActivityEnrollActivity.getProgressDialog(V10ActivityEnrollActivity.this).isShowing()) {
                    V10ActivityEnrollActivity.getProgressDialog(V10ActivityEnrollActivity.this).dismiss();
                }
            }

            @Override
            public void onSuccess(String s) {
                Log.i("log_TAG", s);
                if (V10ActivityEnrollActivity.getProgressDialog(V10ActivityEnrollActivity.this) != null
                        && V10ActivityEnrollActivity.getProgressDialog(V10ActivityEnrollActivity.this).isShowing()) {
                    V10ActivityEnrollActivity.getProgressDialog(V10ActivityEnrollActivity.this).dismiss();
                }
                try {
                    JSONObject json = new JSONObject(s);
                    // Success and failure codes both just show the server's message; nothing else
                    // changes on this screen.
                    if (json.getInt("code") == 0) {
                        Toast.makeText(V10ActivityEnrollActivity.getContext(V10ActivityEnrollActivity.this), json.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(V10ActivityEnrollActivity.getContext(V10ActivityEnrollActivity.this), json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public final void loginByWechat(){
        Log.i("login_loginByWx", "loginByWx");
        final Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        // The listener is attached before the install check, so it is in place by the time binding
        // starts.
        platform.setPlatformActionListener(platformListener);
        platform.SSOSetting(false);
        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isInstall) {
                // isInstall is unboxed here. A missing WeChat client only shows a toast, and
                // binding is not attempted.
                if (!isInstall) {
                    Toast.makeText(V10ActivityEnrollActivity.getContext(V10ActivityEnrollActivity.this),
                            V10ActivityEnrollActivity.this.getString(R.string.weixin_not_install),Toast.LENGTH_SHORT).show();
                } else {
                    V10ActivityEnrollActivity.bindWeixinFor(V10ActivityEnrollActivity.this,platform);
                }
            }
        });
    }

    public final void refreshDiscounts() {
        if (couponDiscount.compareTo(BigDecimal.ZERO) == 1) {
            balanceView.setText("-" + currencySymbol + couponDiscount); //coupon Text
        } else {
            balanceView.setText(currencySymbol + couponDiscount);//coupon Text
        }

        if(useCoupon){
            amountHintView.setText("已抵扣" + pointsAmount + "元");
        }else{
            // The available hongbao amount is shown as points at 100 per unit. intValue drops any
            // fraction, so 1.234 shows as 123.
            amountHintView.setText(getResources().getString(R.string.hongbao_can_use)
                    +hongbaoDiscount.multiply(BigDecimal.valueOf(100)).intValue()
                    + getResources().getString(R.string.score_dk)
                    + hongbaoDiscount + "元");
        }

        balanceLabelText.setText("已抵扣" + balanceAmount+ "元");
        balanceText.setText("已抵扣" + couponTotal + "元"); //learn
    }

    public BigDecimal add(BigDecimal bigDecimal1, BigDecimal bigDecimal2) {
        return bigDecimal1.add(bigDecimal2);
    }

    public void ajaxSubmitForm(){
        // ready is set before the request goes out, and both callbacks pass false to setReady.
        ready = true;
        showDialg();

        Map<String, Object> event = new HashMap<>();
        event.put("appVersion", "Android2131951883");
        event.put("appPlat", "Android");
        event.put("countlySource", "courselist");
        // The event is recorded before the request is sent, so it counts submit attempts, not
        // successful enrolments.
        Countly.sharedInstance().events().recordEvent("COURSE_SUBMIT_APPLY", event, 1);

        String url = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/ec/enroll/v11/formSave");
        Map<String, String> params = new HashMap<>();
        params.put("memberId", ""+enrollChannel);
        params.put("actId", ""+course.getId());
        params.put("enrollType", ""+enrollType);
        params.put("remark", nameInput.getText().toString().trim()); //note
        params.put("attendMethod", attendMethod);
        params.put("enrollSource", "mmk");
        params.put("presalebounds", "0");
        params.put("serviceFee", "" + priceDelta);
        params.put("actTitle", course.getTitle());
        params.put("currency", currency);
        // With any coupon record, points, wallet, learning fund and hongbao are all sent as zero
        // and only realAmount carries the price, so those deductions never combine with coupons.
        if (couponRecords.size() > 0) {
            params.put("userpoints", "0");
            params.put("userwallet", "0");
            params.put("learningfund", "0");
            params.put("totalAmount", "0");
            params.put("realAmount", "" + finalBase);
            params.put("hongbaoAmount", "0");
            params.put("hongbaoId", "");
        } else {
            // Points go out as pointsAmount × 100. BigDecimal keeps the scale, so 2.50 is sent as
            // "250.00".
            params.put("userpoints", useCoupon ? "" + pointsAmount.multiply(BigDecimal.valueOf(100)) : "0");//points
            // Wallet and learning fund amounts are sent only when their switch is on; otherwise
            // they go out as "0".
            params.put("userwallet", balanceSelected ? "" + balanceAmount : "0");
            params.put("learningfund", autoFillSelf ? "" + couponTotal : "0");
            params.put("totalAmount", "" + totalAmount);
            params.put("realAmount", "" + finalBase);
            // The first selected coupon also goes out on its own key. The full list follows as
            // hongbaoIds[0], hongbaoIds[1] and so on.
            if (selectedCoupons.size() > 0) {
                params.put("hongbaoAmount", "" + hongbaoAmount);
                params.put("hongbao_id", "" + selectedCoupons.get(0).getId());
                for(int i=0;i<selectedCoupons.size();i++){
                    params.put("hongbaoIds[" + i + "]", "" + selectedCoupons.get(i).getId());
                }
            } else {
                params.put("hongbaoAmount", "0");
                params.put("hongbaoId", "");
                params.put("hongbaoIds", "");
            }
        }

        //contactList
        int idx = 0;
        EnrollContact line;
        line = null;
        // Each contact becomes indexed keys of the form contacts[i].field. userId carries the same
        // enrollChannel value that is sent as memberId.
        for (idx = 0; idx < contacts.size(); idx++) {
            line = contacts.get(idx);
            params.put("contacts[" + idx + "].id", "" + line.getId());
            params.put("contacts[" + idx + "].userId", "" + enrollChannel);
            params.put("contacts[" + idx + "].name", "" + line.getName());
            params.put("contacts[" + idx + "].idcard", "" + line.getIdcard());
            params.put("contacts[" + idx + "].ismyself", "" + line.isIsmyself());
            params.put("contacts[" + idx + "].mobilephone", "" + line.getMobilephone());
            params.put("contacts[" + idx + "].intake", "" + line.isIntake());
        }

        //couponRecords
        idx = 0;
        CouponRecord record = null;
        // Every coupon record is sent field by field under couponRecords[i]. Values pass through
        // string concatenation, so a null field is sent as the text "null".
        for (idx = 0; idx < couponRecords.size(); idx++) {
            record = couponRecords.get(idx);
            params.put("couponRecords[" + idx + "].id", "" + record.getId());
            params.put("couponRecords[" + idx + "].userId", "" + record.getUserId());
            params.put("couponRecords[" + idx + "].title", "" + record.getTitle());
            params.put("couponRecords[" + idx + "].description", "" + record.getDescription());
            params.put("couponRecords[" + idx + "].imgurl", "" + record.getImgurl());
            params.put("couponRecords[" + idx + "].couponId", "" + record.getCouponId());
            params.put("couponRecords[" + idx + "].sn", "" + record.getSn());
            params.put("couponRecords[" + idx + "].type", "" + record.getType());
            params.put("couponRecords[" + idx + "].phase", "" + record.getPhase());
            params.put("couponRecords[" + idx + "].prepaymentId", "" + record.getPrepaymentId());
            params.put("couponRecords[" + idx + "].idcard", "" + record.getIdcard());
            params.put("couponRecords[" + idx + "].price", "" + record.getPrice());
            params.put("couponRecords[" + idx + "].status", "" + record.getStatus());
        }

        Log.i("params", "" + params);

        Request2<JSONObject> jsonObjReq = new JsonRequest(1, url, new Response2.ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("ccccc=", response.toString());
                V10ActivityEnrollActivity.setReady(V10ActivityEnrollActivity.this, false);
                // The dialog is dismissed before parsing, so it closes on every response,
                // including one that later fails to parse.
                dismissHandler.sendMessage(dismissHandler.obtainMessage(1, true));
                try {
                    if (response.getInt("code") == 0) {

                        JSONObject jsonEm = response.getJSONObject("data").getJSONObject("em");
                        String codes = jsonEm.getString("pmQrcode");
                        EmEnroll emEnroll;
                        ObjectMapper flightsMapper = new ObjectMapper();
                        // Unknown fields are ignored, so extra keys in "em" do not stop mapping
                        // into EmEnroll.
                        flightsMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        try {
                            emEnroll = flightsMapper.readValue(jsonEm.toString(), EmEnroll.class);
                            emEnroll.setPhase(V10ActivityEnrollActivity.getCourse(V10ActivityEnrollActivity.this).getPhase());
                            // getJSONArray throws when "hongbaoIds" is absent. The outer catch
                            // then only prints the error, and no screen is opened.
                            JSONArray jsonArray = jsonEm.getJSONArray("hongbaoIds");
                            if(jsonArray.length()>0){
                                List<String> ids = new ArrayList<String>();
                                for (int j=0;j<jsonArray.length();j++){
                                    ids.add(String.valueOf(jsonArray.get(j)));
                                }
                                // For example, ids [12, 15] become "12, 15". An empty array leaves
                                // hongbaoIds2 unset.
                                emEnroll.setHongbaoIds2(String.join(", ", ids));
                            }
                            // Statuses "1" and "4" open the result screen and close this one. Any
                            // other status opens the payment screen and leaves this one on the
                            // back stack.
                            if("1".equals(emEnroll.getStatus())){
                                Intent intent = new Intent(V10ActivityEnrollActivity.getContext(V10ActivityEnrollActivity.this), V10EnrollPayResultActivity.class);
                                intent.putExtra("product", emEnroll);
                                intent.putExtra("pmQrcode", codes);
                                startActivity(intent);
                                finish();
                            }else if("4".equals(emEnroll.getStatus())){
                                Intent intent = new Intent(V10ActivityEnrollActivity.getContext(V10ActivityEnrollActivity.this), V10EnrollPayResultActivity.class);
                                intent.putExtra("product", emEnroll);
                                intent.putExtra("pmQrcode", codes);
                                startActivity(intent);
                                finish();
                            }else{
                                Intent intent = new Intent(V10ActivityEnrollActivity.getContext(V10ActivityEnrollActivity.this), V10EnrollPayActivity.class);
                                intent.putExtra("product", emEnroll);
                                startActivity(intent);
                            }
                        } catch (JsonMappingException e) {
                            throw new RuntimeException(e);
                        } catch (JsonProcessingException e) {
                            throw new RuntimeException(e);
                        }
                    } else {
                        dialogs(2, response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }, new Response2.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the pay price is refreshed and the dialog closed before the toast
                // appears.
                error.printStackTrace();
                V10ActivityEnrollActivity.setReady(V10ActivityEnrollActivity.this, false);
                refreshPayPrice(V10ActivityEnrollActivity.this);
                dismissHandler.sendMessage(dismissHandler.obtainMessage(1, true));
                ToastUtil.showCenterToast(V10ActivityEnrollActivity.getContext(V10ActivityEnrollActivity.this),
                        V10ActivityEnrollActivity.this.getString(R.string.mimaku_submit_failure));
            }
        }, params);
        jsonObjReq.setRetryPolicy(new RetryPolicy(60000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(jsonObjReq);
    }

}
