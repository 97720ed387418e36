/*
 * Runs the course enrollment form. It loads a server preview of prices, fees, coupons, red packets
 * and deduction balances. It then lets the member choose attendees, an attend method, course
 * coupons or red packets, and the points, learning-fund and balance deductions, and it posts the
 * form. onCreate binds the views, wires the listeners and starts the preview and identity
 * requests, and their callbacks fill the shared instance fields. Every later change edits those
 * fields and then calls refreshDiscounts and refreshSummary, which derive totalPrice,
 * couponDiscount2 and the amount to pay; child screens report back through onActivityResult, keyed
 * by request code. WeChat binding runs from loginByWechat through ShareSDK to
 * platformActionListener, authHandler and bindThirdPartyAccount, and a successful submit opens a
 * pay screen or a result screen.
 */
package net.syrivik.mima96.activity.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.CouponRecord;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.EnrollContact;
import app.common.AppConfig;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import app.util.ToastUtil;
import java.io.Serializable;
import net.syrivik.mima96.activity.ActivityEnrollCouponDialogActivity;
import net.syrivik.mima96.activity.EnrollAddRelationActivity;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import app.util.AuthRequest;
import app.util.CurrencyUtil2;
import app.util.UrlBuilder;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.MemeberApplyDialogActivity;
import net.syrivik.mima96.activity.login.V9PhoneCheckActivity;
import net.syrivik.mima96.domain.Member;
import org.json.JSONArray;
import org.json.JSONObject;
import android.view.LayoutInflater;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.line.Line;
import cn.sharesdk.wechat.friends.Wechat;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import app.enums.LoginType;
import ly.count.android.sdk.Countly;
import net.syrivik.mima96.domain.course.EmEnroll;
import app.common.JsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import app.util.NetworkUtils;
import util.StatusBarHelper;

/**
 * 报名课程页面。
 */
public class V10ActivityEnrollActivity extends Activity {
    /**
     * Static handle to the live screen. onCreate sets it and onDestroy clears it, so it is null
     * before the first onCreate and after the last onDestroy.
     */
    public static V10ActivityEnrollActivity instance;
    public int quantity;
    public RelativeLayout couponLayout;
    public ProgressBar loadingBar;
    public RelativeLayout balanceLayout;
    public RelativeLayout pointsLayout;
    public RelativeLayout redPacketLayout;
    public TextView couponText;
    public TextView balanceText;
    public View couponDivider;
    public RelativeLayout invoiceLayout;
    public View invoiceDivider;
    public EnrollContact selectedContact;
    public RelativeLayout discountLayout;
    public Context context;
    public RelativeLayout memberLayout;
    public ImageView courseImage;
    public TextView memberTitleText;
    public TextView memberPriceText;
    public TextView memberHintText;
    public ImageButton backButton;
    public LinearLayout contactContainer;
    public RelativeLayout addContactLayout;
    public TextView headerText;
    public TextView courseNameText;
    public TextView priceText;
    public TextView timeText;
    public TextView addressText;
    public TextView contactCountText;
    public TextView totalPriceText;
    public TextView couponCountText;
    public String orderId;
    public TextView payPriceText;
    public int payMethod;
    public TextView submitText;
    public boolean submitted;
    public EditText remarkInput;
    public String invoiceTitle;
    public ToggleButton couponToggle;
    public String invoiceCode;
    public ToggleButton balanceToggle;
    public ProgressDialog progressDialog;
    public ToggleButton pointsToggle;
    public TextView agreementText;
    public View confirmDialogView;
    public TextView noticeText;
    public AlertDialog confirmDialog;
    public TextView deadlineText;
    public View cancelDialogView;
    public TextView seatText;
    public AlertDialog cancelDialog;
    public TextView discountText;
    public Button confirmButton;
    public TextView feeText;
    public Button cancelButton;
    public Course course;
    /**
     * Attendees in form order. loadEnrollPreview seeds it with the member's own record only,
     * request 1 replaces it wholesale, and a row's delete button removes one entry by index. Its
     * size multiplies the per-person price in refreshSummary, and it is the number of course
     * coupons the submit button demands.
     */
    public List<EnrollContact> contacts = new ArrayList<>();
    public List<EnrollContact> selectedContacts = new ArrayList<>();
    /**
     * Subtotal plus attend-method fee, recomputed by refreshSummary as contacts × balance +
     * priceDelta. Every deduction branch caps its running sum against the value this field held
     * after the last refreshSummary, so the summary must be refreshed whenever contacts or prices
     * change.
     */
    public BigDecimal totalPrice;
    public BigDecimal coursePrice;
    public BigDecimal couponAmount;
    /**
     * Share of the member's account balance applied to this order, driven by the autoFillSelf
     * switch. It starts at the base value, becomes discountAmount when the switch turns on, and is
     * cut by any overshoot of totalPrice. It is sent as userwallet.
     */
    public BigDecimal balanceAmount;
    /**
     * Currency value of the points applied, driven by useCoupon. It is hongbaoDiscount while on
     * and the base value while off, and it is trimmed when the sum overshoots. refreshDiscounts
     * shows it, and ajaxSubmitForm sends it multiplied by 100 as userpoints.
     */
    public BigDecimal pointsAmount;
    /**
     * Member's available account balance, from userConsume.totalAmount in the preview. The balance
     * switch acts only while it exceeds the base value, and it is the starting share each time
     * that switch turns on or a trim recomputes the balance part.
     */
    public BigDecimal discountAmount;
    public BigDecimal payAmount;
    public BigDecimal availableBalance;
    public BigDecimal availablePoints;
    public boolean couponUsed;
    public boolean balanceUsed;
    public boolean pointsUsed;
    public BigDecimal redPacketAmount;
    public boolean redPacketUsed;
    public BigDecimal originalPrice;
    public BigDecimal memberPrice;
    public BigDecimal earlyBirdPrice;
    public BigDecimal groupPrice;
    public BigDecimal extraFee;
    /**
     * Course coupons chosen in the coupon picker (request 2). While this list is non-empty, the
     * three deduction switches and the red-packet row only show a warning, submit sends every
     * other deduction as zero, and refreshSummary prices the discount from the coupon count.
     */
    public List<CouponRecord> couponRecords;
    public List<CouponRecord> usableCoupons;
    public List<CouponRecord> unusableCoupons;
    public List<CouponRecord> redPackets;
    public ArrayList<Integer> selectedCouponIndexes;
    public ArrayList<Integer> selectedRedPacketIndexes;
    public int couponCount;
    public int redPacketCount;
    public boolean loaded;
    public BigDecimal minimumPrice;
    public String couponIdString;
    public Boolean invoiceNeeded;
    public Boolean agreed;
    public String redPacketIds;
    public BigDecimal deductionLimit;
    public BigDecimal couponLimit;
    /**
     * Learning-fund total from learningFund.totalAmount. It is also read and written through
     * getCouponAmount and setCouponAmount. The fund switch applies it whole as couponTotal and
     * then subtracts any overshoot from it.
     */
    public BigDecimal balanceLimit;
    public BigDecimal pointsLimit;
    public BigDecimal pointsRate;
    public BigDecimal redPacketLimit;
    public Boolean vipDiscount;
    /**
     * Posts progress-dialog dismissal onto the handler's thread; both submit callbacks send
     * message 1 here instead of dismissing the dialog themselves.
     */
    public Handler dismissHandler;
    public boolean bindingInProgress;
    public PlatformActionListener platformActionListener;
    /**
     * Receives the ShareSDK outcome codes from platformActionListener. Code 1 shows a toast and
     * goes on to bindThirdPartyAccount, codes 2 and 3 only show a toast, and any other code is
     * ignored.
     */
    public Handler authHandler;

    /**
     * Returns couponBaseValue, the value every deduction share is reset to and compared against.
     * It starts at BigDecimal.ZERO, so the frequent "compareTo(base) == 1" tests read as "is
     * positive" while it keeps that value.
     */
    public static BigDecimal getCouponBaseValue(V10ActivityEnrollActivity activity) {
        return activity.couponBaseValue;
    }

    /**
     * Reads couponDiscount. After request 3 it is the red-packet total capped at totalPrice, and
     * while course coupons are chosen refreshSummary sets it to their value. The switch handlers
     * use it as the first share of their running sum.
     */
    public static BigDecimal getOriginalPrice(V10ActivityEnrollActivity activity) {
        return activity.couponDiscount;
    }

    /**
     * Writes couponDiscount. The points switch uses it to cut the red-packet share down when that
     * share alone is above totalPrice.
     */
    public static void setOriginalPrice(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.couponDiscount = decimal;
    }

    /**
     * Reads balanceDiscount, the uncapped sum of the chosen red-packet prices. A trim can then
     * start from the raw sum rather than from the capped couponDiscount.
     */
    public static BigDecimal getMinusDiscount(V10ActivityEnrollActivity activity) {
        return activity.balanceDiscount;
    }

    /**
     * Reads couponTotal, the learning-fund share applied to this order. It is sent as learningfund
     * while balanceSelected is true.
     */
    public static BigDecimal getCouponTotal(V10ActivityEnrollActivity activity) {
        return activity.couponTotal;
    }

    /**
     * Writes couponTotal. Each handler sets it to the full fund (getCouponAmount) first and then
     * to the fund minus any excess.
     */
    public static void setCouponTotal(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.couponTotal = decimal;
    }

    /**
     * Returns the learning-fund switch bound to R.id.select2. The handlers swap its drawable by
     * hand together with balanceSelected.
     */
    public static ToggleButton getAlipayToggle(V10ActivityEnrollActivity activity) {
        return activity.alipayToggle;
    }

    /**
     * Reads availableHongbaoCount, the hongbaoSize from the preview. The red-packet row shows it
     * as the usable count whenever no positive red-packet discount is applied.
     */
    public static int getCouponIndex(V10ActivityEnrollActivity activity) {
        return activity.availableHongbaoCount;
    }

    public static void setCouponIndex(V10ActivityEnrollActivity activity, int count) {
        activity.availableHongbaoCount = count;
    }

    /**
     * Reads availableCouponCount, the couponSize from the preview. The coupon row shows it while
     * no course coupon is chosen.
     */
    public static int getCouponSize(V10ActivityEnrollActivity activity) {
        return activity.availableCouponCount;
    }

    public static void setCouponSize(V10ActivityEnrollActivity activity, int count) {
        activity.availableCouponCount = count;
    }

    /**
     * Returns balanceLabelText (R.id.packages). refreshDiscounts writes the applied balance share
     * into it.
     */
    public static TextView getDeductText(V10ActivityEnrollActivity activity) {
        return activity.balanceLabelText;
    }

    /**
     * Returns amountHintView (R.id.score), the points row label. It shows either the applied
     * points value or the points that could be used.
     */
    public static TextView getFinalPriceText(V10ActivityEnrollActivity activity) {
        return activity.amountHintView;
    }

    public static TextView getAddressText(V10ActivityEnrollActivity activity) {
        return activity.addressText;
    }

    public static TextView getExpireText(V10ActivityEnrollActivity activity) {
        return activity.expireText;
    }

    public static RelativeLayout getContactLayout(V10ActivityEnrollActivity activity) {
        return activity.contactLayout;
    }

    /**
     * Returns bottomLayout, the container that renderContacts empties and refills with one row per
     * attendee.
     */
    public static LinearLayout getHeaderLayout(V10ActivityEnrollActivity activity) {
        return activity.bottomLayout;
    }

    /**
     * Returns addRelationLayout, the add-attendee row. loadEnrollPreview shows it only when isDbm
     * is true.
     */
    public static RelativeLayout getTitleLayout(V10ActivityEnrollActivity activity) {
        return activity.addRelationLayout;
    }

    /**
     * Returns couponLayout2 (learn_rl), the learning-fund row. The preview hides it when the fund
     * total is absent or zero.
     */
    public static RelativeLayout getPayLayout(V10ActivityEnrollActivity activity) {
        return activity.couponLayout2;
    }

    public static RelativeLayout getAgreementLayout(V10ActivityEnrollActivity activity) {
        return activity.agreementLayout;
    }

    public static View getFooterDivider(V10ActivityEnrollActivity activity) {
        return activity.footerDivider;
    }

    /**
     * First attend-method option. Its click sets attendMethod "1" with serviceFee as priceDelta;
     * the second option sets "2" with serviceFeeOn. This class only ever draws the third option
     * with the unselected icon.
     */
    public static TextView getFirstOptionView(V10ActivityEnrollActivity activity) {
        return activity.attendMethodView1;
    }

    public static TextView getSecondOptionView(V10ActivityEnrollActivity activity) {
        return activity.attendMethodView2;
    }

    public static TextView getThirdOptionView(V10ActivityEnrollActivity activity) {
        return activity.attendBothText;
    }

    public static EditText getNameInput(V10ActivityEnrollActivity activity) {
        return activity.nameInput;
    }

    /**
     * Reads editable, taken from isDbm in the preview. It decides whether contact rows show a
     * delete button and whether the add-attendee row is visible.
     */
    public static Boolean getFlagB(V10ActivityEnrollActivity activity) {
        return activity.editable;
    }

    public static void setFlagB(V10ActivityEnrollActivity activity, Boolean editable) {
        activity.editable = editable;
    }

    /**
     * The submit button tests this flag only when openingMethod is "3". verifyIdentity and
     * loadMyContact set it from their server replies.
     */
    public static boolean isSelected(V10ActivityEnrollActivity activity) {
        return activity.selected;
    }

    public static void setSelected(V10ActivityEnrollActivity activity, boolean selected) {
        activity.selected = selected;
    }

    /**
     * Reads enabled (attendMethodShow). When it is true, submit with contacts and no course
     * coupons refuses an empty attendMethod.
     */
    public static boolean getEnabled(V10ActivityEnrollActivity activity) {
        return activity.enabled;
    }

    public static void setEnabled(V10ActivityEnrollActivity activity, boolean enabled) {
        activity.enabled = enabled;
    }

    /**
     * Reads ready. It is true from the start of ajaxSubmitForm until either Volley callback clears
     * it, and the submit button refuses a second tap while it holds.
     */
    public static boolean isReady(V10ActivityEnrollActivity activity) {
        return activity.ready;
    }

    public static void setReady(V10ActivityEnrollActivity activity, boolean ready) {
        activity.ready = ready;
    }

    /**
     * Reads attendMethod2, the openingMethod string from the preview. "1" enables only the first
     * attend option, "3" only the second, and "2" both; "3" also puts the identity gate in front
     * of submit.
     */
    public static String getCourseCode(V10ActivityEnrollActivity activity) {
        return activity.attendMethod2;
    }

    public static void setCourseCode(V10ActivityEnrollActivity activity, String openingMethod) {
        activity.attendMethod2 = openingMethod;
    }

    /**
     * Reads attendMethod, "1" or "2" once chosen. It is sent unchanged as the attendMethod form
     * field.
     */
    public static String getAttendMethod(V10ActivityEnrollActivity activity) {
        return activity.attendMethod;
    }

    public static void setAttendMethod(V10ActivityEnrollActivity activity, String attendMethod) {
        activity.attendMethod = attendMethod;
    }

    /**
     * Writes priceDescription, the enrollTypeName shown in brackets after the unit price in the
     * summary.
     */
    public static void setTokenValue(V10ActivityEnrollActivity activity, String enrollTypeName) {
        activity.priceDescription = enrollTypeName;
    }

    /**
     * Reads currency, the code from the preview. It is sent on submit and is the input for
     * currencySymbol.
     */
    public static String getNameValue(V10ActivityEnrollActivity activity) {
        return activity.currency;
    }

    public static void setNameValue(V10ActivityEnrollActivity activity, String currency) {
        activity.currency = currency;
    }

    /**
     * Reads currencySymbol, the prefix for every amount that refreshSummary draws.
     */
    public static String getPhoneValue(V10ActivityEnrollActivity activity) {
        return activity.currencySymbol;
    }

    public static void setPhoneValue(V10ActivityEnrollActivity activity, String currencySymbol) {
        activity.currencySymbol = currencySymbol;
    }

    /**
     * Writes balance, the per-person price. The preview first sets it to originFee;
     * initAttendMethod and the attend clicks replace it with the member or regular price.
     */
    public static void setBalance(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.balance = decimal;
    }

    /**
     * Reads deltaPrice. It is originFee, or memberOriginFee when currentCourseMember is true, and
     * it becomes the per-person price whenever agreed is false.
     */
    public static BigDecimal getDeltaPrice(V10ActivityEnrollActivity activity) {
        return activity.deltaPrice;
    }

    public static void setDeltaPrice(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.deltaPrice = decimal;
    }

    /**
     * Reads discountPrice, the memberOriginFee. It becomes the per-person price whenever agreed
     * (currentCourseMember) is true.
     */
    public static BigDecimal getDiscountPrice(V10ActivityEnrollActivity activity) {
        return activity.discountPrice;
    }

    public static void setDiscountPrice(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.discountPrice = decimal;
    }

    /**
     * Reads minusAmount, the serviceFee from the preview. It is the fee for attend method "1".
     */
    public static BigDecimal getMinusAmount(V10ActivityEnrollActivity activity) {
        return activity.minusAmount;
    }

    public static void setMinusAmount(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.minusAmount = decimal;
    }

    /**
     * Reads footerPrice, serviceFeeOn from the preview. It is the fee for attend method "2".
     */
    public static BigDecimal getServiceFeeOn(V10ActivityEnrollActivity activity) {
        return activity.footerPrice;
    }

    public static void setServiceFeeOn(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.footerPrice = decimal;
    }

    public static void setDiscountAmount(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.discountAmount = decimal;
    }

    /**
     * Writes priceDelta, the attend-method fee. refreshSummary adds it once to the subtotal, not
     * once per attendee, and submit sends it as serviceFee.
     */
    public static void setAttendInfo(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.priceDelta = decimal;
    }

    /** Set by verifyIdentity / loadMyContact: the member may enrol (certified, phone checked, WeChat bound). */
    public boolean selected;
    /** The course lets the attendee choose how to attend (attendMethodShow). */
    public boolean enabled;

    /**
     * Sets every amount to zero and every flag to false, and creates both handlers and the
     * ShareSDK listener. BigDecimal is immutable, so one ZERO reference can back all the amount
     * fields. Each Handler binds to the looper of the thread that constructs the activity.
     */
    public V10ActivityEnrollActivity() {
        BigDecimal decimal = BigDecimal.ZERO;
        totalPrice = decimal;
        coursePrice = decimal;
        couponAmount = decimal;
        balanceAmount = decimal;
        pointsAmount = decimal;
        discountAmount = decimal;
        payAmount = decimal;
        availableBalance = decimal;
        availablePoints = decimal;
        couponUsed = false;
        balanceUsed = false;
        pointsUsed = false;
        redPacketAmount = decimal;
        redPacketUsed = false;
        originalPrice = decimal;
        memberPrice = decimal;
        earlyBirdPrice = decimal;
        groupPrice = decimal;
        extraFee = decimal;
        couponRecords = new ArrayList<>();
        usableCoupons = new ArrayList<>();
        unusableCoupons = new ArrayList<>();
        redPackets = new ArrayList<>();
        selectedCouponIndexes = new ArrayList<>();
        selectedRedPacketIndexes = new ArrayList<>();
        couponCount = 0;
        redPacketCount = 0;
        loaded = false;
        minimumPrice = decimal;
        couponIdString = "";
        Boolean falseValue = Boolean.FALSE;
        invoiceNeeded = falseValue;
        this.agreed = falseValue;
        redPacketIds = "";
        deductionLimit = decimal;
        couponLimit = decimal;
        balanceLimit = decimal;
        pointsLimit = decimal;
        pointsRate = decimal;
        redPacketLimit = decimal;
        vipDiscount = falseValue;
        // Closes the progress dialog once message 1 arrives
        dismissHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Only message 1 is handled, and only while the dialog exists and is showing.
                // Other codes, a dialog already dismissed, or one never created are ignored, so a
                // late second message does nothing.
                if (message.what == 1 && V10ActivityEnrollActivity.getProgressDialog(V10ActivityEnrollActivity.this) != null
                        && V10ActivityEnrollActivity.getProgressDialog(V10ActivityEnrollActivity.this).isShowing()) {
                    V10ActivityEnrollActivity.getProgressDialog(V10ActivityEnrollActivity.this).dismiss();
                }
            }
        };
        bindingInProgress = false;
        // Forwards the third-party authorization result to authHandler: 1 done, 2 error, 3 cancelled
        platformActionListener = new PlatformActionListener() {
            @Override
            public void onCancel(Platform obj, int action) {
                Log.i("status:", "onCancel");
                // Each callback sends a pooled Message to authHandler with the Platform in obj: 3
                // for cancel, 1 for completion, 2 for error. The toasts and the bind request
                // therefore run on the handler's thread rather than inside the callback.
                Message message = Message.obtain();
                message.what = 3;
                message.obj = obj;
                V10ActivityEnrollActivity.getAuthHandler(V10ActivityEnrollActivity.this).sendMessage(message);
            }

            @Override
            public void onComplete(Platform obj, int action, HashMap<String, Object> map) {
                Log.i("status:", "onComplete");
                Log.i("platform:", obj.getName());
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    System.out.println(key + "\uff1a " + value);
                }
                if (action == 8) {
                    PlatformDb db = obj.getDb();
                    db.getToken();
                    db.getUserGender();
                    db.getUserIcon();
                    db.getUserId();
                    db.getUserName();
                }
                Message message = Message.obtain();
                message.what = 1;
                message.obj = obj;
                V10ActivityEnrollActivity.getAuthHandler(V10ActivityEnrollActivity.this).sendMessage(message);
            }

            @Override
            public void onError(Platform obj, int action, Throwable throwable) {
                Log.i("status:", "onError");
                Message message = Message.obtain();
                message.what = 2;
                message.obj = obj;
                V10ActivityEnrollActivity.getAuthHandler(V10ActivityEnrollActivity.this).sendMessage(message);
                throwable.printStackTrace();
            }
        };
        authHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                int what = message.what;
                // Branches on the outcome code. Codes 3 and 2 each show a fixed toast and return,
                // code 1 falls through to the binding path below, and any other code returns
                // without effect.
                if (what != 1) {
                    if (what != 2) {
                        if (what != 3) {
                            return;
                        }
                        Toast.makeText(V10ActivityEnrollActivity.getContext(V10ActivityEnrollActivity.this),
                                "\u6388\u6743\u53d6\u6d88", 0).show();
                        return;
                    }
                    Toast.makeText(V10ActivityEnrollActivity.getContext(V10ActivityEnrollActivity.this),
                            "\u6388\u6743\u5931\u8d25", 0).show();
                    return;
                }
                Toast.makeText(V10ActivityEnrollActivity.getContext(V10ActivityEnrollActivity.this), "\u6388\u6743\u6210\u529f",
                        0).show();
                // The Platform sent by onComplete supplies the user id, name, icon, exported data
                // and token that the bind request needs.
                Platform obj = (Platform) message.obj;
                PlatformDb db = obj.getDb();
                Log.i("platDB", db.toString());
                // Binding starts only after a completed authorization and after the success toast,
                // so cancelled or failed authorizations never reach the server.
                V10ActivityEnrollActivity.this.bindThirdPartyAccount(obj);
            }
        };
    }

    public static BigDecimal getAvailableBalance(V10ActivityEnrollActivity activity) {
        return activity.availableBalance;
    }

    /**
     * Writes balance, the same per-person price field that setBalance writes.
     */
    public static void setCoursePrice(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.balance = decimal;
    }

    public static BigDecimal getBalanceAmount(V10ActivityEnrollActivity activity) {
        return activity.balanceAmount;
    }

    public static void setPointsLimit(V10ActivityEnrollActivity activity, BigDecimal pointsLimit) {
        activity.pointsLimit = pointsLimit;
    }

    public static TextView getCouponText(V10ActivityEnrollActivity activity) {
        return activity.couponText;
    }

    public static void setPointsRate(V10ActivityEnrollActivity activity, BigDecimal pointsRate) {
        activity.pointsRate = pointsRate;
    }

    public static RelativeLayout getRedPacketLayout(V10ActivityEnrollActivity activity) {
        return activity.redPacketLayout;
    }

    public static void setCouponCount(V10ActivityEnrollActivity activity, int count) {
        activity.couponCount = count;
    }

    public static EditText getRemarkInput(V10ActivityEnrollActivity activity) {
        return activity.remarkInput;
    }

    public static void setRedPacketLimit(V10ActivityEnrollActivity activity, BigDecimal redPacketLimit) {
        activity.redPacketLimit = redPacketLimit;
    }

    public static Handler getAuthHandler(V10ActivityEnrollActivity activity) {
        return activity.authHandler;
    }

    /**
     * Called from loginByWechat's client check once the WeChat client is known to be installed, to
     * start authorization on this instance.
     */
    public static void runAuthorize(V10ActivityEnrollActivity activity, Platform platform) {
        activity.authorize(platform);
    }

    public static BigDecimal getBalanceLimit(V10ActivityEnrollActivity activity) {
        return activity.balanceLimit;
    }

    /**
     * Starts the WeChat login flow through loginByWechat. The confirm button of the bind dialog
     * calls it.
     */
    public static void refreshHeader(V10ActivityEnrollActivity activity) {
        activity.loginByWechat();
    }

    public static String getRedPacketIds(V10ActivityEnrollActivity activity) {
        return activity.redPacketIds;
    }

    /**
     * Runs refreshDiscounts, which redraws only the deduction labels. The totals need
     * updatePayAmount as well, so every handler calls both, in that order.
     */
    public static void updateDiscountViews(V10ActivityEnrollActivity activity) {
        activity.refreshDiscounts();
    }

    /**
     * Returns balanceAmountView. The preview fills it with the member's current account balance in
     * brackets.
     */
    public static TextView getPayPriceText(V10ActivityEnrollActivity activity) {
        return activity.balanceAmountView;
    }

    public static void runSubmitOrder(V10ActivityEnrollActivity activity) {
        activity.ajaxSubmitForm();
    }

    public static BigDecimal getRedPacketAmount(V10ActivityEnrollActivity activity) {
        return activity.redPacketAmount;
    }

    /**
     * Runs loadMyContact, the request whose reply sets selected. The submit button calls it for
     * openingMethod "3".
     */
    public static void refreshTotalPrice(V10ActivityEnrollActivity activity) {
        activity.loadMyContact();
    }

    public static ProgressBar getLoadingBar(V10ActivityEnrollActivity activity) {
        return activity.loadingBar;
    }

    /**
     * Opens the WeChat bind prompt that showWxBindDialog builds.
     */
    public static void runShowCancelDialog(V10ActivityEnrollActivity activity) {
        activity.showWxBindDialog();
    }

    public static ProgressDialog getProgressDialog(V10ActivityEnrollActivity activity) {
        return activity.progressDialog;
    }

    /**
     * Runs refreshSummary, which recomputes totalPrice, the coupon discount and finalBase and
     * redraws the totals. Call it after any change to contacts, prices or deductions.
     */
    public static void updatePayAmount(V10ActivityEnrollActivity activity) {
        activity.refreshSummary();
    }

    public static EnrollContact getSelectedContact(V10ActivityEnrollActivity activity) {
        return activity.selectedContact;
    }

    public static RelativeLayout getAddContactLayout(V10ActivityEnrollActivity activity) {
        return activity.addContactLayout;
    }

    public static RelativeLayout getCouponLayout(V10ActivityEnrollActivity activity) {
        return activity.couponLayout;
    }

    public static TextView getCouponCountText(V10ActivityEnrollActivity activity) {
        return activity.couponCountText;
    }

    public static BigDecimal getPayAmount(V10ActivityEnrollActivity activity) {
        return activity.payAmount;
    }

    /**
     * Reads balance, the per-person price. The coupon row refuses to open while this is zero and
     * shows a toast instead.
     */
    public static BigDecimal getCoursePrice(V10ActivityEnrollActivity activity) {
        return activity.balance;
    }

    public static RelativeLayout getBalanceLayout(V10ActivityEnrollActivity activity) {
        return activity.balanceLayout;
    }

    /**
     * Returns couponSwitch (R.id.select1), the points switch in the score row, paired with the
     * useCoupon flag.
     */
    public static ToggleButton getCouponToggle(V10ActivityEnrollActivity activity) {
        return activity.couponSwitch;
    }

    public static ToggleButton getBalanceToggle(V10ActivityEnrollActivity activity) {
        return activity.balanceToggle;
    }

    public static ToggleButton getPointsToggle(V10ActivityEnrollActivity activity) {
        return activity.pointsToggle;
    }

    public static BigDecimal getPointsLimit(V10ActivityEnrollActivity activity) {
        return activity.pointsLimit;
    }

    public static BigDecimal getPointsRate(V10ActivityEnrollActivity activity) {
        return activity.pointsRate;
    }

    /**
     * Returns hongbaoView, the red-packet row. It shows either "-¥" with the applied amount or the
     * usable count.
     */
    public static TextView getDiscountText(V10ActivityEnrollActivity activity) {
        return activity.hongbaoView;
    }

    public static RelativeLayout getDiscountLayout(V10ActivityEnrollActivity activity) {
        return activity.discountLayout;
    }

    public static Course getCourse(V10ActivityEnrollActivity activity) {
        return activity.course;
    }

    public static View getInvoiceDivider(V10ActivityEnrollActivity activity) {
        return activity.invoiceDivider;
    }

    public static AlertDialog getConfirmDialog(V10ActivityEnrollActivity activity) {
        return activity.confirmDialog;
    }

    public static int getCouponCount(V10ActivityEnrollActivity activity) {
        return activity.couponCount;
    }

    public static AlertDialog getCancelDialog(V10ActivityEnrollActivity activity) {
        return activity.cancelDialog;
    }

    public static TextView getSubmitText(V10ActivityEnrollActivity activity) {
        return activity.submitText;
    }

    public static Boolean getInvoiceNeeded(V10ActivityEnrollActivity activity) {
        return activity.invoiceNeeded;
    }

    /**
     * Returns couponView, the course-coupon row. It shows the usable count, or the number of
     * coupons applied.
     */
    public static TextView getPriceText(V10ActivityEnrollActivity activity) {
        return activity.couponView;
    }

    public static RelativeLayout getMemberLayout(V10ActivityEnrollActivity activity) {
        return activity.memberLayout;
    }

    public static BigDecimal getMinimumPrice(V10ActivityEnrollActivity activity) {
        return activity.minimumPrice;
    }

    public static String getCouponIds(V10ActivityEnrollActivity activity) {
        return activity.couponIdString;
    }

    public static void setInvoiceNeeded(V10ActivityEnrollActivity activity, Boolean invoiceNeeded) {
        activity.invoiceNeeded = invoiceNeeded;
    }

    public static TextView getMemberTitleText(V10ActivityEnrollActivity activity) {
        return activity.memberTitleText;
    }

    public static void setCouponIds(V10ActivityEnrollActivity activity, String ids) {
        activity.couponIdString = ids;
    }

    public static TextView getMemberPriceText(V10ActivityEnrollActivity activity) {
        return activity.memberPriceText;
    }

    public static void setPointsAmount(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.pointsAmount = decimal;
    }

    public static TextView getMemberHintText(V10ActivityEnrollActivity activity) {
        return activity.memberHintText;
    }

    /**
     * Writes balanceLimit, the learning-fund total, which is the same field setBalanceLimit
     * writes.
     */
    public static void setCouponAmount(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.balanceLimit = decimal;
    }

    public static BigDecimal getPointsAmount(V10ActivityEnrollActivity activity) {
        return activity.pointsAmount;
    }

    public static void setInvoiceTitle(V10ActivityEnrollActivity activity, String invoiceTitle) {
        activity.invoiceTitle = invoiceTitle;
    }

    /**
     * Reads balanceLimit, the learning-fund total. The fund switch applies it in full before any
     * trim.
     */
    public static BigDecimal getCouponAmount(V10ActivityEnrollActivity activity) {
        return activity.balanceLimit;
    }

    public static void setInvoiceCode(V10ActivityEnrollActivity activity, String invoiceCode) {
        activity.invoiceCode = invoiceCode;
    }

    public static TextView getBalanceText(V10ActivityEnrollActivity activity) {
        return activity.balanceText;
    }

    public static void setVipDiscount(V10ActivityEnrollActivity activity, Boolean vipDiscount) {
        activity.vipDiscount = vipDiscount;
    }

    public static RelativeLayout getPointsLayout(V10ActivityEnrollActivity activity) {
        return activity.pointsLayout;
    }

    public static void setCouponLimit(V10ActivityEnrollActivity activity, BigDecimal couponLimit) {
        activity.couponLimit = couponLimit;
    }

    public static Context getContext(V10ActivityEnrollActivity activity) {
        return activity.context;
    }

    public static void setOrderId(V10ActivityEnrollActivity activity, String orderId) {
        activity.orderId = orderId;
    }

    public static TextView getContactCountText(V10ActivityEnrollActivity activity) {
        return activity.contactCountText;
    }

    public static void setRedPacketCount(V10ActivityEnrollActivity activity, int count) {
        activity.redPacketCount = count;
    }

    public static String getInvoiceTitle(V10ActivityEnrollActivity activity) {
        return activity.invoiceTitle;
    }

    /**
     * Writes hongbaoDiscount, the currency value of the deductible points from
     * userPoints.deductibleAmount. It does not change the totalPrice field.
     */
    public static void setTotalPrice(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.hongbaoDiscount = decimal;
    }

    public static String getInvoiceCode(V10ActivityEnrollActivity activity) {
        return activity.invoiceCode;
    }

    public static void setAgreed(V10ActivityEnrollActivity activity, Boolean agreed) {
        activity.agreed = agreed;
    }

    public static Boolean getVipDiscount(V10ActivityEnrollActivity activity) {
        return activity.vipDiscount;
    }

    public static void setSubmitted(V10ActivityEnrollActivity activity, boolean submitted) {
        activity.submitted = submitted;
    }

    public static BigDecimal getCouponLimit(V10ActivityEnrollActivity activity) {
        return activity.couponLimit;
    }

    public static void setLoaded(V10ActivityEnrollActivity activity, boolean loaded) {
        activity.loaded = loaded;
    }

    public static TextView getTotalPriceText(V10ActivityEnrollActivity activity) {
        return activity.totalPriceText;
    }

    public static void setAvailableBalance(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.availableBalance = decimal;
    }

    public static int getRedPacketCount(V10ActivityEnrollActivity activity) {
        return activity.redPacketCount;
    }

    public static void setBalanceAmount(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.balanceAmount = decimal;
    }

    public static BigDecimal getDiscountAmount(V10ActivityEnrollActivity activity) {
        return activity.discountAmount;
    }

    public static void setBalanceLimit(V10ActivityEnrollActivity activity, BigDecimal balanceLimit) {
        activity.balanceLimit = balanceLimit;
    }

    /**
     * Reads hongbaoDiscount, the deductible-points value. The points switch copies it into
     * pointsAmount and then trims that copy if needed.
     */
    public static BigDecimal getTotalPrice(V10ActivityEnrollActivity activity) {
        return activity.hongbaoDiscount;
    }

    public static void setRedPacketIds(V10ActivityEnrollActivity activity, String redPacketIds) {
        activity.redPacketIds = redPacketIds;
    }

    public static Boolean getAgreed(V10ActivityEnrollActivity activity) {
        return activity.agreed;
    }

    public static void setRedPacketAmount(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.redPacketAmount = decimal;
    }

    public static boolean isSubmitted(V10ActivityEnrollActivity activity) {
        return activity.submitted;
    }

    public static void setSelectedContact(V10ActivityEnrollActivity activity, EnrollContact contact) {
        activity.selectedContact = contact;
    }

    public static boolean isLoaded(V10ActivityEnrollActivity activity) {
        return activity.loaded;
    }

    public static void setPayAmount(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.payAmount = decimal;
    }

    /**
     * 发起第三方授权，先清除已有授权再拉取用户信息。
     *
     * @param platform 平台
     */
    public final void authorize(Platform platform) {
        Log.i("login_authorize", platform.getName());
        // A still-valid authorization is removed first, so showUser runs a fresh authorization.
        // The listener then receives current account data rather than a cached session.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        // showUser(null) asks for the authorizing account's own profile. Its outcome goes to the
        // PlatformActionListener that loginByWechat registered before calling here.
        platform.showUser(null);
        bindingInProgress = true;
        AppConfig.sessionValueB = "binding";
        CrashApplication.getInstance().isFinish("bind_weixin");
    }
    /**
     * Enroll type from the launching intent (enroll_type, default 0). It forms the last segment of
     * the preview path and is sent as enrollType on submit.
     */
    public int enrollType;
    public RelativeLayout couponLayout2;
    public ImageView arrowImage;
    public TextView attendMethodView1;
    public TextView attendMethodView2;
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
    public TextView methodTwoIcon;
    public AlertDialog dialog;
    public TextView payAmountText;
    public TextView statusText;
    /**
     * Discount shown on the coupon line. After request 3 it is the red-packet sum capped at
     * totalPrice; while course coupons are chosen refreshSummary sets it to coupon count ×
     * per-person price. revert resets it to the base value.
     */
    public BigDecimal couponDiscount = BigDecimal.ZERO;
    /**
     * Amount left to pay, computed by refreshSummary, shown in the pay_money view and sent as
     * realAmount.
     */
    public BigDecimal finalBase = BigDecimal.ZERO;
    /**
     * Uncapped sum of the chosen red-packet prices, kept beside couponDiscount. The capped and raw
     * values can differ when red packets exceed the total.
     */
    public BigDecimal balanceDiscount = BigDecimal.ZERO;
    /**
     * Currency value of the member's deductible points. refreshDiscounts multiplies it by 100 to
     * show the point count while the points switch is off.
     */
    public BigDecimal hongbaoDiscount = BigDecimal.ZERO;
    public BigDecimal couponValue;
    /**
     * These three flags follow the deduction toggles: useCoupon the points switch, balanceSelected
     * the learning fund switch (alipayToggle) and autoFillSelf the balance switch (balanceToggle).
     * Whenever one changes, its ToggleButton drawable is swapped by hand between switch1 (on) and
     * switch2 (off), so flag and drawable must always change together.
     */
    public boolean useCoupon;
    public boolean balanceSelected;
    public boolean autoFillSelf;
    /**
     * Running total of the applied deductions when no course coupon is chosen: red packet plus the
     * points, fund and balance shares. Each handler rebuilds it in the fixed order red packet,
     * points, fund, balance, and refreshSummary subtracts it from totalPrice.
     */
    public BigDecimal couponDiscount2 = BigDecimal.ZERO;
    public BigDecimal discountSum;
    public BigDecimal allMoney;
    /**
     * Course coupons offered by the preview. It is later replaced by the picker's newList and is
     * passed to the picker as its "list" extra.
     */
    public List<CouponRecord> couponRecordList = new ArrayList<>();
    /**
     * Red packets chosen in the red-packet list (request 3). Their prices sum into couponDiscount,
     * and their ids are sent as hongbao_id and hongbaoIds[i].
     */
    public List<CouponRecord> selectedCoupons = new ArrayList<>();
    /**
     * Red packets offered by the preview's hongbao array. The red-packet list screen receives them
     * as its "list" extra.
     */
    public List<CouponRecord> couponList = new ArrayList<>();
    /**
     * Ids of the chosen course coupons. They are rebuilt just before each coupon-picker launch so
     * the picker can mark them.
     */
    public ArrayList<Integer> couponIds = new ArrayList<>();
    /**
     * Holds the ids of selectedCoupons. It is rebuilt just before each red-packet list launch so
     * that screen can pre-check them.
     */
    public ArrayList<Integer> checkedIndexes = new ArrayList<>();
    public int availableCouponCount;
    public BigDecimal priceDelta = BigDecimal.ZERO;

    /**
     * Wires every control on the form. It must run after bindViews, because each listener attaches
     * to a view field that bindViews fills. The three switch handlers follow one pattern: flip
     * their own flag and share, rebuild couponDiscount2 in the order red packet, points, fund,
     * balance, and cut the first share that overshoots totalPrice, switching off those after it.
     * They finish by redrawing through refreshDiscounts and refreshSummary.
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
                // Sends the current contacts as a Serializable extra; the cast works because
                // contacts is an ArrayList. Request 1 brings back the full replacement list.
                Intent intent = new Intent(getApplicationContext(), EnrollAddRelationActivity.class);
                intent.putExtra("list", (Serializable) contacts);
                startActivityForResult(intent, 1);
            }
        });
        nameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus in touch mode is enabled on the first touch, and returning false lets the
                // same touch reach the EditText, so it takes focus immediately.
                getNameInput(V10ActivityEnrollActivity.this).setFocusableInTouchMode(true);
                return false;
            }
        });
        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins four rule strings with blank lines between them and shows the result in
                // the type-1 dialog.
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
                // The coupon picker opens only when no other deduction is active. Any switch on or
                // any red packet chosen shows the type-2 warning instead, and a zero per-person
                // price shows a toast. Course coupons and every other deduction therefore never
                // apply together.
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
                    // couponIds is rebuilt from the coupons already chosen so the picker can show
                    // them checked. The picker returns through request 2.
                    couponIds.clear();
                    for (int i = 0; i < couponRecords.size(); i++) {
                        couponIds.add(couponRecords.get(i).getId());
                    }
                    intent.putIntegerArrayListExtra("list2", couponIds);
                    Log.i("idsnList", couponIds.toString());
                    Log.i("list", contacts.toString());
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
                    // Red packets can be picked only while no course coupon is chosen, and a zero
                    // totalPrice shows a toast first. The current red-packet ids go along so the
                    // list can pre-check them, and request 3 returns the new choice.
                    if (couponRecords.size() == 0) {
                        Intent intent = new Intent(getContext(V10ActivityEnrollActivity.this), V10ActivityHongbaoListActivity.class);
                        intent.putExtra("list", (Serializable) couponList);
                        checkedIndexes.clear();
                        for (int i = 0; i < selectedCoupons.size(); i++) {
                            checkedIndexes.add(selectedCoupons.get(i).getId());
                        }
                        intent.putIntegerArrayListExtra("list2", checkedIndexes);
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

                // For openingMethod "3" the identity check runs on every tap. loadMyContact
                // answers asynchronously, so a tap made while selected is false only starts the
                // check and returns, and the member must tap again after the reply. A tap with
                // selected already true still refreshes the check but goes on to submit at once.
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

                // With course coupons, exactly one coupon per attendee is required; for example, 2
                // coupons for 3 contacts is refused with a toast. ready blocks a second submit
                // while one request is in flight.
                if (couponRecords.size() > 0) {
                    if (couponRecords.size() != contacts.size()) {
                        Toast.makeText(getContext(V10ActivityEnrollActivity.this), getResources().getString(net.syrivik.mima96.R.string.kcq_enroll_wraning), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isReady(V10ActivityEnrollActivity.this)) {
                        Toast.makeText(getContext(V10ActivityEnrollActivity.this), "正在进行报名，请勿重复提交", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        ajaxSubmitForm();
                    }
                } else if (contacts.size() > 0) {
                    // When the course shows attend methods, an empty attendMethod blocks
                    // submission with a tip. With neither coupons nor contacts, the last branch
                    // shows the attendee-count warning.
                    if (getEnabled(V10ActivityEnrollActivity.this) && "".equals(getAttendMethod(V10ActivityEnrollActivity.this))) {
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
                // All three switch handlers act only while no course coupon is chosen. Otherwise
                // they fall to the type-2 warning at the bottom and leave every amount as it was.
                if (couponRecords.size() == 0) {
                    // The points switch reacts only when the deductible value (hongbaoDiscount) is
                    // above the base value. Its state comes from useCoupon; the isChecked argument
                    // is not read.
                    if (getTotalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                        // Turning points off: its share returns to the base value, and the sum is
                        // rebuilt from the red packet, then the fund, then the balance. Whichever
                        // share pushes the sum past totalPrice is cut by the excess.
                        if (useCoupon == true) {
                            useCoupon = false;
                            getCouponToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                            setPointsAmount(activity, getCouponBaseValue(activity));
                            // A red packet above the base value is the first share. The fund and
                            // balance are added only while that share is still below totalPrice;
                            // at or above it the sum stays the red packet alone.
                            if (getOriginalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                                couponDiscount2 = getOriginalPrice(activity);
                                if (couponDiscount2.compareTo(totalPrice) == -1) {
                                    // The fund is re-applied in full before the balance is
                                    // considered. When room is short, the fund keeps its share and
                                    // the balance takes the cut.
                                    if (balanceSelected == true) {
                                        setCouponTotal(activity, getCouponAmount(activity));
                                        couponDiscount2 = getCouponTotal(activity).add(getOriginalPrice(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == -1) {
                                            if (autoFillSelf == true) {
                                                setBalanceAmount(activity, getDiscountAmount(activity));
                                                couponDiscount2 = getBalanceAmount(activity).add(getCouponTotal(activity)).add(getOriginalPrice(activity));
                                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                    // Trimming the last share. Example: totalPrice 100,
                                                    // coupon 30, fund 50, getDiscountAmount 40 gives
                                                    // 120. The excess is 20, so the autoFillSelf share
                                                    // becomes 40 - 20 = 20 and the sum is 100.
                                                    BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                    setBalanceAmount(activity, getDiscountAmount(activity).subtract(extra));
                                                    couponDiscount2 = getBalanceAmount(activity).add(getCouponTotal(activity)).add(getOriginalPrice(activity));
                                                }
                                            }
                                        } else if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            // The fund overshoots on its own, so its share is cut
                                            // and the balance is not added. Example: totalPrice
                                            // 100, red packet 30, fund 90 give 120; the excess is
                                            // 20, so the fund share becomes 90 − 20 = 70.
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setCouponTotal(activity, getCouponAmount(activity).subtract(extra));
                                            couponDiscount2 = getCouponTotal(activity).add(getOriginalPrice(activity));
                                        }
                                    } else if (autoFillSelf == true) {
                                        // Without the fund, the balance follows the red packet
                                        // directly and absorbs any excess itself.
                                        setBalanceAmount(activity, getDiscountAmount(activity));
                                        couponDiscount2 = getBalanceAmount(activity).add(getOriginalPrice(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setBalanceAmount(activity, getDiscountAmount(activity).subtract(extra));
                                            couponDiscount2 = getBalanceAmount(activity).add(getOriginalPrice(activity));
                                        }
                                    }
                                }
                            } else {
                                // No red packet applies, so the fund is the first share and the
                                // balance comes after it, with the same trimming.
                                if (balanceSelected == true) {
                                    setCouponTotal(activity, getCouponAmount(activity));
                                    couponDiscount2 = getCouponTotal(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == -1) {
                                        if (autoFillSelf == true) {
                                            setBalanceAmount(activity, getDiscountAmount(activity));
                                            couponDiscount2 = getBalanceAmount(activity).add(getCouponTotal(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                setBalanceAmount(activity, getDiscountAmount(activity).subtract(extra));
                                                couponDiscount2 = getBalanceAmount(activity).add(getCouponTotal(activity));
                                            }
                                        }
                                    } else if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                        setCouponTotal(activity, getCouponAmount(activity).subtract(extra));
                                        couponDiscount2 = getCouponTotal(activity);
                                    }
                                } else if (autoFillSelf == true) {
                                    setBalanceAmount(activity, getDiscountAmount(activity));
                                    couponDiscount2 = getBalanceAmount(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                        setBalanceAmount(activity, getDiscountAmount(activity).subtract(extra));
                                        couponDiscount2 = getBalanceAmount(activity);
                                    }
                                } else {
                                    // With no deduction on and no red packet, the running sum
                                    // returns to the base value.
                                    couponDiscount2 = getCouponBaseValue(activity);
                                }
                            }
                        } else {
                            // Turning points on: pointsAmount takes the whole deductible value
                            // before any trim, and the drawable switches to the on image.
                            useCoupon = true;
                            setPointsAmount(activity, getTotalPrice(activity));
                            getCouponToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch1);
                            if (getOriginalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                                couponDiscount2 = getOriginalPrice(activity);
                                // If the applied coupon alone is above totalPrice, the coupon
                                // amount is reset to getMinusDiscount minus the excess. The switch
                                // is then turned straight back off, together with the fund and
                                // autoFillSelf, because no part of the total is left for them. A
                                // value equal to totalPrice goes to the else branch instead.
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                    setOriginalPrice(activity, getMinusDiscount(activity).subtract(extra));
                                    couponDiscount2 = getOriginalPrice(activity);
                                    useCoupon = false;
                                    setPointsAmount(activity, getCouponBaseValue(activity));
                                    getCouponToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    if (balanceSelected == true) {
                                        balanceSelected = false;
                                        setCouponTotal(activity, getCouponBaseValue(activity));
                                        getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                    if (autoFillSelf == true) {
                                        autoFillSelf = false;
                                        setBalanceAmount(activity, getCouponBaseValue(activity));
                                        getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                } else {
                                    // Coupon plus switch share. If this is over totalPrice, the
                                    // switch share is cut by the excess. Fund and autoFillSelf
                                    // are turned off because they come later and would find
                                    // nothing left. Example: totalPrice 100, coupon 30, share 90
                                    // gives 120, an excess of 20, so the share is set to
                                    // getTotalPrice - 20.
                                    couponDiscount2 = getPointsAmount(activity).add(getOriginalPrice(activity));
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                        setPointsAmount(activity, getTotalPrice(activity).subtract(extra));
                                        couponDiscount2 = getPointsAmount(activity).add(getOriginalPrice(activity));
                                        if (balanceSelected == true) {
                                            balanceSelected = false;
                                            setCouponTotal(activity, getCouponBaseValue(activity));
                                            getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                        if (autoFillSelf == true) {
                                            autoFillSelf = false;
                                            setBalanceAmount(activity, getCouponBaseValue(activity));
                                            getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                    } else {
                                        if (balanceSelected == true) {
                                            setCouponTotal(activity, getCouponAmount(activity));
                                            couponDiscount2 = getPointsAmount(activity).add(getOriginalPrice(activity)).add(getCouponTotal(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == -1) {
                                                if (autoFillSelf == true) {
                                                    setBalanceAmount(activity, getDiscountAmount(activity));
                                                    couponDiscount2 = getPointsAmount(activity).add(getOriginalPrice(activity)).add(getCouponTotal(activity)).add(getBalanceAmount(activity));
                                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                        BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                        setBalanceAmount(activity, getDiscountAmount(activity).subtract(extra));
                                                        couponDiscount2 = getPointsAmount(activity).add(getOriginalPrice(activity)).add(getCouponTotal(activity)).add(getBalanceAmount(activity));
                                                    }
                                                }
                                            } else {
                                                // This branch also handles a sum exactly equal to
                                                // totalPrice. The excess is then zero and the
                                                // learning fund share stays unchanged.
                                                BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                setCouponTotal(activity, getCouponAmount(activity).subtract(extra));
                                                couponDiscount2 = getCouponTotal(activity).add(getPointsAmount(activity)).add(getOriginalPrice(activity));
                                            }
                                        } else if (autoFillSelf == true) {
                                            setBalanceAmount(activity, getDiscountAmount(activity));
                                            couponDiscount2 = getPointsAmount(activity).add(getOriginalPrice(activity)).add(getBalanceAmount(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                setBalanceAmount(activity, getDiscountAmount(activity).subtract(extra));
                                                couponDiscount2 = getBalanceAmount(activity).add(getPointsAmount(activity)).add(getOriginalPrice(activity));
                                            }
                                        }
                                    }
                                }
                            } else {
                                // No red packet, so points are the first share. If they exceed
                                // totalPrice alone, they are cut by the excess, and the fund and
                                // balance are switched off because nothing is left for them.
                                couponDiscount2 = getPointsAmount(activity);
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                    // Example: deductible value 120 and totalPrice 100 give an
                                    // excess of 20, so pointsAmount becomes 120 − 20 = 100,
                                    // exactly the total.
                                    setPointsAmount(activity, getTotalPrice(activity).subtract(extra));
                                    couponDiscount2 = getPointsAmount(activity);
                                    if (balanceSelected == true) {
                                        balanceSelected = false;
                                        setCouponTotal(activity, getCouponBaseValue(activity));
                                        getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                    if (autoFillSelf == true) {
                                        autoFillSelf = false;
                                        setBalanceAmount(activity, getCouponBaseValue(activity));
                                        getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                } else {
                                    // Points fit, so the fund is added next, and the balance only
                                    // while points plus fund are still below totalPrice.
                                    if (balanceSelected == true) {
                                        setCouponTotal(activity, getCouponAmount(activity));
                                        couponDiscount2 = getPointsAmount(activity).add(getCouponTotal(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == -1) {
                                            if (autoFillSelf == true) {
                                                setBalanceAmount(activity, getDiscountAmount(activity));
                                                couponDiscount2 = getPointsAmount(activity).add(getCouponTotal(activity)).add(getBalanceAmount(activity));
                                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                    BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                    setBalanceAmount(activity, getDiscountAmount(activity).subtract(extra));
                                                    couponDiscount2 = getPointsAmount(activity).add(getCouponTotal(activity)).add(getBalanceAmount(activity));
                                                }
                                            }
                                        } else {
                                            // Reached when points plus fund reach or pass
                                            // totalPrice. The fund is cut by the excess, which is
                                            // zero when the sum is exactly equal.
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setCouponTotal(activity, getCouponAmount(activity).subtract(extra));
                                            couponDiscount2 = getCouponTotal(activity).add(getPointsAmount(activity));
                                        }
                                    } else if (autoFillSelf == true) {
                                        setBalanceAmount(activity, getDiscountAmount(activity));
                                        couponDiscount2 = getPointsAmount(activity).add(getBalanceAmount(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setBalanceAmount(activity, getDiscountAmount(activity).subtract(extra));
                                            couponDiscount2 = getBalanceAmount(activity).add(getPointsAmount(activity));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // After any change, the red-packet row shows "-¥" and the discount when it is
                    // positive, otherwise the usable count. The labels and totals are then
                    // redrawn.
                    if (getOriginalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                        getDiscountText(activity).setText("-¥" + getOriginalPrice(activity));
                    } else {
                        getDiscountText(activity).setText(getCouponIndex(activity)
                                + getResources().getString(net.syrivik.mima96.R.string.number_can_use));
                    }
                    updateDiscountViews(activity);
                    updatePayAmount(activity);
                    return;
                }
                // Reached only while course coupons are chosen: the switch changes nothing and the
                // member is told why.
                String warning = getResources().getString(net.syrivik.mima96.R.string.kcq_warning);
                dialogs(2, warning);
            }
        });
        // Same recalculation, driven by the learning fund toggle and balanceSelected. It acts only
        // while getCouponAmount (the fund) is above the base value, so a zero fund changes nothing.
        alipayToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                V10ActivityEnrollActivity activity = V10ActivityEnrollActivity.this;
                if (couponRecords.size() == 0) {
                    if (getCouponAmount(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                        // Turning the fund off: its share goes back to the base value and the sum
                        // is rebuilt from the coupon, switch and autoFillSelf shares.
                        if (balanceSelected == true) {
                            balanceSelected = false;
                            setCouponTotal(activity, getCouponBaseValue(activity));
                            getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                            if (getOriginalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                                couponDiscount2 = getOriginalPrice(activity);
                                // Points come right after the red packet. If points overshoot,
                                // they are cut and the balance is switched off; otherwise the
                                // balance is added and cut instead.
                                if (couponDiscount2.compareTo(totalPrice) == -1) {
                                    if (useCoupon == true) {
                                        setPointsAmount(activity, getTotalPrice(activity));
                                        couponDiscount2 = getPointsAmount(activity).add(getOriginalPrice(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            // Example: totalPrice 100, red packet 30, deductible
                                            // points 90 give 120; the excess is 20, so
                                            // pointsAmount becomes 90 − 20 = 70.
                                            setPointsAmount(activity, getTotalPrice(activity).subtract(extra));
                                            couponDiscount2 = getPointsAmount(activity).add(getOriginalPrice(activity));
                                            if (autoFillSelf == true) {
                                                autoFillSelf = false;
                                                setBalanceAmount(activity, getCouponBaseValue(activity));
                                                getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                            }
                                        } else if (autoFillSelf == true) {
                                            setBalanceAmount(activity, getDiscountAmount(activity));
                                            couponDiscount2 = getPointsAmount(activity).add(getOriginalPrice(activity)).add(getBalanceAmount(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                setBalanceAmount(activity, getDiscountAmount(activity).subtract(extra));
                                                couponDiscount2 = getBalanceAmount(activity).add(getPointsAmount(activity)).add(getOriginalPrice(activity));
                                            }
                                        }
                                    } else if (autoFillSelf == true) {
                                        setBalanceAmount(activity, getDiscountAmount(activity));
                                        couponDiscount2 = getOriginalPrice(activity).add(getBalanceAmount(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setBalanceAmount(activity, getDiscountAmount(activity).subtract(extra));
                                            couponDiscount2 = getOriginalPrice(activity).add(getBalanceAmount(activity));
                                        }
                                    }
                                } else {
                                    // The coupon alone already reaches totalPrice, so the switch
                                    // and autoFillSelf are also turned off along with the fund.
                                    if (useCoupon == true) {
                                        // The red packet alone reaches totalPrice, so the points
                                        // share is dropped as well, together with its drawable.
                                        useCoupon = false;
                                        setPointsAmount(activity, getCouponBaseValue(activity));
                                        getCouponToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                    if (autoFillSelf == true) {
                                        autoFillSelf = false;
                                        setBalanceAmount(activity, getCouponBaseValue(activity));
                                        getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                }
                            } else {
                                // No red packet: points first, then the balance, each cut by any
                                // excess before the next one is considered.
                                if (useCoupon == true) {
                                    setPointsAmount(activity, getTotalPrice(activity));
                                    couponDiscount2 = getPointsAmount(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                        setPointsAmount(activity, getTotalPrice(activity).subtract(extra));
                                        couponDiscount2 = getPointsAmount(activity);
                                        if (autoFillSelf == true) {
                                            autoFillSelf = false;
                                            setBalanceAmount(activity, getCouponBaseValue(activity));
                                            getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                    } else if (autoFillSelf == true) {
                                        setBalanceAmount(activity, getDiscountAmount(activity));
                                        couponDiscount2 = getPointsAmount(activity).add(getBalanceAmount(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setBalanceAmount(activity, getDiscountAmount(activity).subtract(extra));
                                            couponDiscount2 = getBalanceAmount(activity).add(getPointsAmount(activity));
                                        }
                                    }
                                } else if (autoFillSelf == true) {
                                    setBalanceAmount(activity, getDiscountAmount(activity));
                                    couponDiscount2 = getBalanceAmount(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                        setBalanceAmount(activity, getDiscountAmount(activity).subtract(extra));
                                        couponDiscount2 = getBalanceAmount(activity);
                                    }
                                } else {
                                    couponDiscount2 = getCouponBaseValue(activity);
                                }
                            }
                        } else {
                            // Turning the fund on: its share starts at the full getCouponAmount and
                            // is cut only if the sum overshoots.
                            balanceSelected = true;
                            setCouponTotal(activity, getCouponAmount(activity));
                            getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch1);
                            if (getOriginalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                                couponDiscount2 = getOriginalPrice(activity);
                                if (couponDiscount2.compareTo(totalPrice) == -1) {
                                    // The fund has just been applied in full. Points are added
                                    // after the red packet and cut if needed, and the fund is
                                    // considered after them.
                                    if (useCoupon == true) {
                                        setPointsAmount(activity, getTotalPrice(activity));
                                        couponDiscount2 = getPointsAmount(activity).add(getOriginalPrice(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setPointsAmount(activity, getTotalPrice(activity).subtract(extra));
                                            couponDiscount2 = getPointsAmount(activity).add(getOriginalPrice(activity));
                                            if (autoFillSelf == true) {
                                                autoFillSelf = false;
                                                setBalanceAmount(activity, getCouponBaseValue(activity));
                                                getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                            }
                                        } else {
                                            // The fund share was already set above when the
                                            // toggle turned on, so it is added here without being
                                            // set again.
                                            couponDiscount2 = getPointsAmount(activity).add(getOriginalPrice(activity)).add(getCouponTotal(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                setCouponTotal(activity, getCouponAmount(activity).subtract(extra));
                                                couponDiscount2 = getCouponTotal(activity).add(getPointsAmount(activity)).add(getOriginalPrice(activity));
                                            } else if (autoFillSelf == true) {
                                                setBalanceAmount(activity, getDiscountAmount(activity));
                                                couponDiscount2 = getPointsAmount(activity).add(getOriginalPrice(activity)).add(getCouponTotal(activity)).add(getBalanceAmount(activity));
                                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                    BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                    setBalanceAmount(activity, getDiscountAmount(activity).subtract(extra));
                                                    couponDiscount2 = getPointsAmount(activity).add(getOriginalPrice(activity)).add(getCouponTotal(activity)).add(getBalanceAmount(activity));
                                                }
                                            }
                                        }
                                    } else {
                                        // Points off: the red packet plus the full fund. The fund
                                        // is cut by any excess before the balance is considered.
                                        couponDiscount2 = getOriginalPrice(activity).add(getCouponTotal(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setCouponTotal(activity, getCouponAmount(activity).subtract(extra));
                                            couponDiscount2 = getCouponTotal(activity).add(getOriginalPrice(activity));
                                        } else if (autoFillSelf == true) {
                                            setBalanceAmount(activity, getDiscountAmount(activity));
                                            couponDiscount2 = getOriginalPrice(activity).add(getCouponTotal(activity)).add(getBalanceAmount(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                setBalanceAmount(activity, getDiscountAmount(activity).subtract(extra));
                                                couponDiscount2 = getOriginalPrice(activity).add(getCouponTotal(activity)).add(getBalanceAmount(activity));
                                            }
                                        }
                                    }
                                } else {
                                    // The coupon covers the whole total. The fund has just been
                                    // turned on, yet its flag stays set while the switch and
                                    // autoFillSelf are turned off.
                                    if (useCoupon == true) {
                                        useCoupon = false;
                                        setPointsAmount(activity, getCouponBaseValue(activity));
                                        getCouponToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                    if (autoFillSelf == true) {
                                        autoFillSelf = false;
                                        setBalanceAmount(activity, getCouponBaseValue(activity));
                                        getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                }
                            } else {
                                // No red packet with points on: the fund is added after points and
                                // cut when the sum overshoots. The balance is switched off
                                // whenever the fund needed that cut.
                                if (useCoupon == true) {
                                    setPointsAmount(activity, getTotalPrice(activity));
                                    couponDiscount2 = getPointsAmount(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                        setPointsAmount(activity, getTotalPrice(activity).subtract(extra));
                                        couponDiscount2 = getPointsAmount(activity);
                                        if (autoFillSelf == true) {
                                            autoFillSelf = false;
                                            setBalanceAmount(activity, getCouponBaseValue(activity));
                                            getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                    } else {
                                        setCouponTotal(activity, getCouponAmount(activity));
                                        couponDiscount2 = getPointsAmount(activity).add(getCouponTotal(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            // Example: totalPrice 100, points 70, fund 50 give
                                            // 120; the fund becomes 50 − 20 = 30 and the balance
                                            // goes off.
                                            setCouponTotal(activity, getCouponAmount(activity).subtract(extra));
                                            couponDiscount2 = getCouponTotal(activity).add(getPointsAmount(activity));
                                            if (autoFillSelf == true) {
                                                autoFillSelf = false;
                                                setBalanceAmount(activity, getCouponBaseValue(activity));
                                                getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                            }
                                        } else if (autoFillSelf == true) {
                                            setBalanceAmount(activity, getDiscountAmount(activity));
                                            couponDiscount2 = getPointsAmount(activity).add(getCouponTotal(activity)).add(getBalanceAmount(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                setBalanceAmount(activity, getDiscountAmount(activity).subtract(extra));
                                                couponDiscount2 = getPointsAmount(activity).add(getCouponTotal(activity)).add(getBalanceAmount(activity));
                                            }
                                        }
                                    }
                                } else {
                                    // The fund is the only deduction, so it is trimmed to
                                    // totalPrice directly.
                                    couponDiscount2 = getCouponTotal(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                        setCouponTotal(activity, getCouponAmount(activity).subtract(extra));
                                        couponDiscount2 = getCouponTotal(activity);
                                        if (autoFillSelf == true) {
                                            autoFillSelf = false;
                                            setBalanceAmount(activity, getCouponBaseValue(activity));
                                            getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                    } else if (autoFillSelf == true) {
                                        setBalanceAmount(activity, getDiscountAmount(activity));
                                        couponDiscount2 = getCouponTotal(activity).add(getBalanceAmount(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setBalanceAmount(activity, getDiscountAmount(activity).subtract(extra));
                                            couponDiscount2 = getBalanceAmount(activity).add(getCouponTotal(activity));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (getOriginalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                        getDiscountText(activity).setText("-¥" + getOriginalPrice(activity));
                    } else {
                        getDiscountText(activity).setText(getCouponIndex(activity)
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
        // Same recalculation for the balance toggle and autoFillSelf. It acts only while
        // getDiscountAmount (the balance) is above the base value.
        balanceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                V10ActivityEnrollActivity activity = V10ActivityEnrollActivity.this;
                if (couponRecords.size() == 0) {
                    if (getDiscountAmount(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                        // Turning autoFillSelf off: its share is reset first, then the coupon,
                        // switch and learning fund shares are rebuilt without it.
                        if (autoFillSelf == true) {
                            autoFillSelf = false;
                            getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                            setBalanceAmount(activity, getCouponBaseValue(activity));
                            // A red packet leads. Points and then the fund are re-added only while
                            // room remains below totalPrice.
                            if (getOriginalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                                couponDiscount2 = getOriginalPrice(activity);
                                if (couponDiscount2.compareTo(totalPrice) == -1) {
                                    if (useCoupon == true) {
                                        setPointsAmount(activity, getTotalPrice(activity));
                                        couponDiscount2 = getPointsAmount(activity).add(getOriginalPrice(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                            setPointsAmount(activity, getTotalPrice(activity).subtract(extra));
                                            couponDiscount2 = getPointsAmount(activity).add(getOriginalPrice(activity));
                                            if (balanceSelected == true) {
                                                balanceSelected = false;
                                                setCouponTotal(activity, getCouponBaseValue(activity));
                                                getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                            }
                                        } else if (balanceSelected == true) {
                                            setCouponTotal(activity, getCouponAmount(activity));
                                            couponDiscount2 = getPointsAmount(activity).add(getOriginalPrice(activity)).add(getCouponTotal(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = couponDiscount2.subtract(totalPrice);
                                                setCouponTotal(activity, getCouponAmount(activity).subtract(extra));
                                                couponDiscount2 = getCouponTotal(activity).add(getPointsAmount(activity)).add(getOriginalPrice(activity));
                                            }
                                        }
                                    } else if (balanceSelected == true) {
                                        setCouponTotal(activity, getCouponAmount(activity));
                                        couponDiscount2 = getOriginalPrice(activity).add(getCouponTotal(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            // sub and add are plain BigDecimal helpers, so this
                                            // branch computes exactly what the subtract and add
                                            // chains in the other branches compute.
                                            BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                            setCouponTotal(activity, activity.sub(getCouponAmount(activity), extra));
                                            couponDiscount2 = activity.add(getCouponTotal(activity), getOriginalPrice(activity));
                                        }
                                    }
                                } else {
                                    // The red packet alone reaches totalPrice, so points and the
                                    // fund are switched off along with the balance.
                                    if (useCoupon == true) {
                                        useCoupon = false;
                                        setPointsAmount(activity, getCouponBaseValue(activity));
                                        getCouponToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                    if (balanceSelected == true) {
                                        balanceSelected = false;
                                        setCouponTotal(activity, getCouponBaseValue(activity));
                                        getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                }
                            } else {
                                if (useCoupon == true) {
                                    setPointsAmount(activity, getTotalPrice(activity));
                                    couponDiscount2 = getPointsAmount(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                        setPointsAmount(activity, activity.sub(getTotalPrice(activity), extra));
                                        couponDiscount2 = getPointsAmount(activity);
                                        if (balanceSelected == true) {
                                            balanceSelected = false;
                                            setCouponTotal(activity, getCouponBaseValue(activity));
                                            getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                    } else if (balanceSelected == true) {
                                        setCouponTotal(activity, getCouponAmount(activity));
                                        couponDiscount2 = getPointsAmount(activity).add(getCouponTotal(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                            setCouponTotal(activity, activity.sub(getCouponAmount(activity), extra));
                                            couponDiscount2 = getCouponTotal(activity).add(getPointsAmount(activity));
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
                            // Turning the balance on is allowed only while the current running sum
                            // is below totalPrice. balanceAmount starts at the full account
                            // balance (discountAmount) and, as the last share, takes any cut.
                            autoFillSelf = true;
                            setBalanceAmount(activity, getDiscountAmount(activity));
                            getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch1);
                            if (getOriginalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                                couponDiscount2 = getOriginalPrice(activity);
                                // Red packet above totalPrice: every switch goes back off,
                                // including the balance that was just turned on, since no amount
                                // remains to deduct.
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    if (useCoupon == true) {
                                        useCoupon = false;
                                        setPointsAmount(activity, getCouponBaseValue(activity));
                                        getCouponToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                    if (balanceSelected == true) {
                                        balanceSelected = false;
                                        setCouponTotal(activity, getCouponBaseValue(activity));
                                        getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    }
                                    autoFillSelf = false;
                                    setBalanceAmount(activity, getCouponBaseValue(activity));
                                    getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                } else {
                                    // Points come next. An overshoot cuts them, and the fund and
                                    // the new balance share are switched off.
                                    if (useCoupon == true) {
                                        setPointsAmount(activity, getTotalPrice(activity));
                                        couponDiscount2 = activity.add(getPointsAmount(activity), getOriginalPrice(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                            setPointsAmount(activity, activity.sub(getTotalPrice(activity), extra));
                                            couponDiscount2 = activity.add(getPointsAmount(activity), getOriginalPrice(activity));
                                            if (balanceSelected == true) {
                                                balanceSelected = false;
                                                setCouponTotal(activity, getCouponBaseValue(activity));
                                                getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                            }
                                            autoFillSelf = false;
                                            setBalanceAmount(activity, getCouponBaseValue(activity));
                                            getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        } else {
                                            if (balanceSelected == true) {
                                                setCouponTotal(activity, getCouponAmount(activity));
                                                couponDiscount2 = activity.add(activity.add(getPointsAmount(activity), getOriginalPrice(activity)),
                                                        getCouponTotal(activity));
                                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                    BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                                    setCouponTotal(activity, activity.sub(getCouponAmount(activity), extra));
                                                    couponDiscount2 = activity.add(getCouponTotal(activity),
                                                            activity.add(getPointsAmount(activity), getOriginalPrice(activity)));
                                                    // The fund share already reached totalPrice, so
                                                    // autoFillSelf is turned back off because no amount
                                                    // is left for it.
                                                    autoFillSelf = false;
                                                    setBalanceAmount(activity, getCouponBaseValue(activity));
                                                    getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                                } else {
                                                    // Example: total 100, red packet 10, points 20, fund
                                                    // 30, balance 60 give 120; the excess is 20, so the
                                                    // balance becomes 60 − 20 = 40.
                                                    couponDiscount2 = activity.add(activity.add(activity.add(getPointsAmount(activity), getOriginalPrice(activity)),
                                                            getCouponTotal(activity)), getBalanceAmount(activity));
                                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                        BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                                        setBalanceAmount(activity, activity.sub(getDiscountAmount(activity), extra));
                                                        couponDiscount2 = activity.add(getBalanceAmount(activity),
                                                                activity.add(activity.add(getPointsAmount(activity), getOriginalPrice(activity)),
                                                                        getCouponTotal(activity)));
                                                    }
                                                }
                                            } else {
                                                couponDiscount2 = activity.add(activity.add(getPointsAmount(activity), getOriginalPrice(activity)),
                                                        getBalanceAmount(activity));
                                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                    BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                                    setBalanceAmount(activity, activity.sub(getDiscountAmount(activity), extra));
                                                    couponDiscount2 = activity.add(getBalanceAmount(activity),
                                                            activity.add(getPointsAmount(activity), getOriginalPrice(activity)));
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
                                            setBalanceAmount(activity, getCouponBaseValue(activity));
                                            getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        } else {
                                            couponDiscount2 = activity.add(activity.add(getOriginalPrice(activity), getCouponTotal(activity)),
                                                    getBalanceAmount(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                                setBalanceAmount(activity, activity.sub(getDiscountAmount(activity), extra));
                                                couponDiscount2 = activity.add(getBalanceAmount(activity),
                                                        activity.add(getOriginalPrice(activity), getCouponTotal(activity)));
                                            }
                                        }
                                    } else {
                                        couponDiscount2 = activity.add(getOriginalPrice(activity), getBalanceAmount(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                            setBalanceAmount(activity, activity.sub(getDiscountAmount(activity), extra));
                                            couponDiscount2 = activity.add(getBalanceAmount(activity), getOriginalPrice(activity));
                                        }
                                    }
                                }
                            } else {
                                // No red packet: points, then fund, then balance, each cut in
                                // turn, and the later shares are switched off when an earlier one
                                // fills the total.
                                if (useCoupon == true) {
                                    setPointsAmount(activity, getTotalPrice(activity));
                                    couponDiscount2 = getPointsAmount(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                        setPointsAmount(activity, activity.sub(getTotalPrice(activity), extra));
                                        couponDiscount2 = getPointsAmount(activity);
                                        if (balanceSelected == true) {
                                            balanceSelected = false;
                                            setCouponTotal(activity, getCouponBaseValue(activity));
                                            getAlipayToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                        }
                                        autoFillSelf = false;
                                        setBalanceAmount(activity, getCouponBaseValue(activity));
                                        getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    } else {
                                        if (balanceSelected == true) {
                                            setCouponTotal(activity, getCouponAmount(activity));
                                            couponDiscount2 = getPointsAmount(activity).add(getCouponTotal(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                                setCouponTotal(activity, activity.sub(getCouponAmount(activity), extra));
                                                couponDiscount2 = getCouponTotal(activity).add(getPointsAmount(activity));
                                                autoFillSelf = false;
                                                setBalanceAmount(activity, getCouponBaseValue(activity));
                                                getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                            } else {
                                                couponDiscount2 = activity.add(activity.add(getPointsAmount(activity), getCouponTotal(activity)),
                                                        getBalanceAmount(activity));
                                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                    BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                                    setBalanceAmount(activity, activity.sub(getDiscountAmount(activity), extra));
                                                    couponDiscount2 = activity.add(getBalanceAmount(activity),
                                                            activity.add(getPointsAmount(activity), getCouponTotal(activity)));
                                                }
                                            }
                                        } else {
                                            couponDiscount2 = getPointsAmount(activity).add(getBalanceAmount(activity));
                                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                                BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                                setBalanceAmount(activity, activity.sub(getDiscountAmount(activity), extra));
                                                couponDiscount2 = activity.add(getBalanceAmount(activity), getPointsAmount(activity));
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
                                        setBalanceAmount(activity, getCouponBaseValue(activity));
                                        getBalanceToggle(activity).setButtonDrawable(net.syrivik.mima96.R.drawable.switch2);
                                    } else {
                                        couponDiscount2 = getCouponTotal(activity).add(getBalanceAmount(activity));
                                        if (couponDiscount2.compareTo(totalPrice) == 1) {
                                            BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                            setBalanceAmount(activity, activity.sub(getDiscountAmount(activity), extra));
                                            couponDiscount2 = getBalanceAmount(activity).add(getCouponTotal(activity));
                                        }
                                    }
                                } else {
                                    couponDiscount2 = getBalanceAmount(activity);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal extra = activity.sub(couponDiscount2, totalPrice);
                                        setBalanceAmount(activity, activity.sub(getDiscountAmount(activity), extra));
                                        couponDiscount2 = getBalanceAmount(activity);
                                    }
                                }
                            }
                        } else {
                            // Reached when the running sum already equals or exceeds totalPrice.
                            // The balance stays off and a centred toast explains it.
                            ToastUtil.showCenterToast(getContext(activity), "当前支付金额已抵扣完，不需要使用余额抵扣");
                        }
                    }
                    if (getOriginalPrice(activity).compareTo(getCouponBaseValue(activity)) == 1) {
                        getDiscountText(activity).setText("-¥" + getOriginalPrice(activity));
                    } else {
                        getDiscountText(activity).setText(getCouponIndex(activity)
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
        attendMethodView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V10ActivityEnrollActivity activity = V10ActivityEnrollActivity.this;
                Log.i("openingMethod=", String.valueOf(getCourseCode(activity)));
                // The first option is honoured only for openingMethod "1" or "2". It marks itself
                // selected, clears the other two icons, sets attendMethod "1" with serviceFee as
                // priceDelta, and picks the member or regular per-person price. For openingMethod
                // "3" nothing changes, but the summary is still redrawn.
                if (getCourseCode(activity).equals("1") || getCourseCode(activity).equals("2")) {
                    Drawable drawable = getResources().getDrawable(net.syrivik.mima96.R.mipmap.icon_select_on);
                    // setCompoundDrawables draws nothing until a drawable has bounds, so each icon
                    // is sized to its minimum width and height first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    getFirstOptionView(activity).setCompoundDrawables(drawable, null, null, null);
                    Drawable drawable1 = getResources().getDrawable(net.syrivik.mima96.R.mipmap.icon_select);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    getSecondOptionView(activity).setCompoundDrawables(drawable1, null, null, null);
                    Drawable drawable2 = getResources().getDrawable(net.syrivik.mima96.R.mipmap.icon_select);
                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                    getThirdOptionView(activity).setCompoundDrawables(drawable2, null, null, null);
                    setAttendMethod(activity, "1");
                    setAttendInfo(activity, getMinusAmount(activity));
                    if (getAgreed(activity)) {
                        setBalance(activity, getDiscountPrice(activity));
                    } else {
                        setBalance(activity, getDeltaPrice(activity));
                    }
                }
                updatePayAmount(activity);
            }
        });
        attendMethodView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                V10ActivityEnrollActivity activity = V10ActivityEnrollActivity.this;
                Log.i("openingMethod===", String.valueOf(getCourseCode(activity)));
                // The second option is honoured for openingMethod "3" or "2". It sets attendMethod
                // "2" with serviceFeeOn as priceDelta and picks the per-person price the same way.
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
                    setAttendInfo(activity, getServiceFeeOn(activity));
                    if (getAgreed(activity)) {
                        setBalance(activity, getDiscountPrice(activity));
                    } else {
                        setBalance(activity, getDeltaPrice(activity));
                    }
                }
                updatePayAmount(activity);
            }
        });
    }
    public RelativeLayout goContactLayout;
    public RelativeLayout balanceAllLayout;
    public TextView allMoneyView;
    public TextView balanceAmountView;
    public TextView balanceLabelText;
    /**
     * Member uid, copied in onCreate. It fills the preview path, the memberId field and each
     * contact's userId on submit.
     */
    public int enrollChannel;
    public ToggleButton hongbaoToggle;
    public TextView attendMethodText;
    public TextView balanceUsableView;
    public BigDecimal pointsDiscount;
    public BigDecimal consumeDiscount;
    public BigDecimal fundDiscount;
    public boolean deductChecked;
    public boolean useRedEnvelope;
    public BigDecimal servicePrice;
    public boolean redEnvelopeChecked;
    public BigDecimal originPrice;
    public BigDecimal payPrice;
    public BigDecimal deductTotal;
    // Per-person price; multiplied by the number of contacts for the displayed total.
    public BigDecimal pointPrice = BigDecimal.ZERO;
    public BigDecimal finalAmount;
    public BigDecimal deltaPrice = BigDecimal.ZERO;

    /**
     * Asks the server whether the member is certified, has a checked phone and, when the reply
     * carries isWxbind, a bound WeChat account. selected becomes true only when all checks pass;
     * each failing check opens its own screen instead: the bind dialog, the phone check (request
     * 1) or the apply screen (request 200). A non-zero code shows the server message, and a parse
     * failure clears selected.
     */
    public final void verifyIdentity() {
        showDialg("正在进行身份验证");
        String url = "https://api.course-platform.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "certification_status", false) {
            @Override
            public void onError(VolleyError error) {
                // The progress dialog opened by showDialg is closed on both outcomes, so a failed
                // request does not leave it spinning.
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
                        JSONObject dataobj = jsonObject.getJSONObject("data");

                        Log.i("showWxBindDialog", String.valueOf(dataobj.optBoolean("isWxbind")));
                        if (dataobj.getBoolean("isCertification")) {
                            if (dataobj.getBoolean("isMobileValidate")) {
                                // A missing isWxbind key counts as bound. Only an explicit false
                                // opens the bind dialog, and that path returns before selected is
                                // set.
                                if (dataobj.has("isWxbind") && !dataobj.getBoolean("isWxbind")) {
                                    showWxBindDialog();
                                    return;
                                }
                                setSelected(V10ActivityEnrollActivity.this, true);
                                Log.i("activity.isReally", String.valueOf(isSelected(V10ActivityEnrollActivity.this)));
                            } else {
                                // The phone check receives a Member with this uid and an empty
                                // phone, with from set to 1 and a fixed title.
                                Member member = new Member();
                                member.setId(CrashApplication.getInstance().getUid());
                                member.setMobilephone("");
                                Intent intent = new Intent(getContext(V10ActivityEnrollActivity.this), V9PhoneCheckActivity.class);
                                intent.putExtra("member", member);
                                intent.putExtra("from", 1);
                                intent.putExtra("title", "手机验证");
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
                    setSelected(V10ActivityEnrollActivity.this, false);
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Loads the enrollment preview for this member, course and enroll type and seeds the whole
     * form from it. It sets the member as sole attendee, the prices and fees, the coupon and
     * red-packet lists and counts, the points, balance and fund rows, the attend-method settings
     * and the add-attendee permission. It ends in initAttendMethod and then redraws the discounts,
     * even for a non-zero code.
     */
    public final void loadEnrollPreview() {
        loadingBar.setVisibility(View.VISIBLE);
        String url = "https://api.course-platform.example/apiv3/app/ec/enroll/v11/pre/" + enrollChannel + "/" + course.getId() + "/" + enrollType;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "ec_contact_pre", false) {
            @Override
            public void onError(VolleyError error) {
                // On a network error only the spinner is hidden, and the form keeps whatever
                // values it had.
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
                        // Every list is cleared first, so a repeated preview replaces the earlier
                        // state instead of appending duplicates.
                        contacts.clear();
                        couponRecordList.clear();
                        couponList.clear();
                        selectedCoupons.clear();
                        couponRecords.clear();
                        checkedIndexes.clear();
                        couponIds.clear();
                        ObjectMapper mapper = new ObjectMapper();
                        // Jackson is told to ignore unknown properties, so extra fields in the
                        // server JSON do not fail the mapping.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // The member's own record from myInfo becomes the single attendee; the
                        // add-attendee screen can extend the list later.
                        setSelectedContact(V10ActivityEnrollActivity.this, mapper.readValue(dataobj.getJSONObject("myInfo").toString(), EnrollContact.class));
                        contacts.add(getSelectedContact(V10ActivityEnrollActivity.this));
                        getAddressText(V10ActivityEnrollActivity.this).setText(dataobj.getString("actPlace"));
                        JSONObject actFeeobj = dataobj.getJSONObject("actFee");

                        // Course fee information.
                        setBalance(V10ActivityEnrollActivity.this, BigDecimal.valueOf(actFeeobj.getDouble("originFee")));
                        // balance and deltaPrice both start at originFee. When currentCourseMember
                        // is true, deltaPrice switches to memberOriginFee just below, and
                        // initAttendMethod later picks the price to use.
                        setDeltaPrice(V10ActivityEnrollActivity.this, BigDecimal.valueOf(actFeeobj.getDouble("originFee")));
                        setDiscountPrice(V10ActivityEnrollActivity.this, BigDecimal.valueOf(actFeeobj.getDouble("memberOriginFee")));// member price
                        setMinusAmount(V10ActivityEnrollActivity.this, BigDecimal.valueOf(actFeeobj.getDouble("serviceFee")));// platform service fee
                        setServiceFeeOn(V10ActivityEnrollActivity.this, BigDecimal.valueOf(actFeeobj.getDouble("serviceFeeOn")));
                        // currentCourseMember decides which per-person price applies everywhere a
                        // price is chosen.
                        setAgreed(V10ActivityEnrollActivity.this, actFeeobj.getBoolean("currentCourseMember"));
                        if (getAgreed(V10ActivityEnrollActivity.this)) {
                            setDeltaPrice(V10ActivityEnrollActivity.this, getDiscountPrice(V10ActivityEnrollActivity.this));
                        }

                        setTokenValue(V10ActivityEnrollActivity.this, dataobj.getString("enrollTypeName"));
                        setNameValue(V10ActivityEnrollActivity.this, dataobj.getString("currency"));
                        // The display symbol is derived from the currency code through
                        // CurrencyUtil2 and prefixes every amount in the summary.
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
                        // The two counts are updated only when their keys are present and not
                        // null; otherwise they keep their previous values, zero on first load.
                        if (couponObj.has("couponSize") && !couponObj.isNull("couponSize")) {
                            setCouponSize(V10ActivityEnrollActivity.this, couponObj.getInt("couponSize"));
                        }
                        if (dataobj.has("hongbaoSize") && !dataobj.isNull("hongbaoSize")) {
                            setCouponIndex(V10ActivityEnrollActivity.this, dataobj.getInt("hongbaoSize"));
                        }

                        getPriceText(V10ActivityEnrollActivity.this).setText(getCouponSize(V10ActivityEnrollActivity.this) + getResources().getString(R.string.kcq_number_can_use));
                        getDiscountText(V10ActivityEnrollActivity.this).setText(getCouponIndex(V10ActivityEnrollActivity.this) + getResources().getString(R.string.number_can_use));

                        // Points deduction
                        JSONObject usePoints = dataobj.getJSONObject("userPoints");
                        // Points row: with a deductible amount, hongbaoDiscount takes it and the
                        // row is shown. Without one, both points fields take the base value and
                        // the text shows 0 points.
                        if (usePoints.has("deductibleAmount") && !usePoints.isNull("deductibleAmount")) {
                            setTotalPrice(V10ActivityEnrollActivity.this, BigDecimal.valueOf(usePoints.getDouble("deductibleAmount")));
                            setPointsAmount(V10ActivityEnrollActivity.this, getCouponBaseValue(V10ActivityEnrollActivity.this));
                            getFinalPriceText(V10ActivityEnrollActivity.this).setText(getResources().getString(R.string.hongbao_can_use) + usePoints.getInt("maxUP") + getResources().getString(R.string.score_dk) + getTotalPrice(V10ActivityEnrollActivity.this) + "元");
                            getCouponLayout(V10ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            setTotalPrice(V10ActivityEnrollActivity.this, getCouponBaseValue(V10ActivityEnrollActivity.this));
                            setPointsAmount(V10ActivityEnrollActivity.this, getCouponBaseValue(V10ActivityEnrollActivity.this));
                            getFinalPriceText(V10ActivityEnrollActivity.this).setText(getResources().getString(R.string.hongbao_can_use) + "0" + getResources().getString(R.string.score_dk) + getTotalPrice(V10ActivityEnrollActivity.this) + "元");
                        }
                        JSONObject useAmount = dataobj.getJSONObject("userConsume");
                        // Balance row: discountAmount takes userConsume.totalAmount and the row is
                        // shown. The applied share starts at the base value until the switch is
                        // turned on.
                        if (useAmount.has("totalAmount") && !useAmount.isNull("totalAmount")) {
                            setDiscountAmount(V10ActivityEnrollActivity.this, BigDecimal.valueOf(useAmount.getDouble("totalAmount")));
                            setBalanceAmount(V10ActivityEnrollActivity.this, getCouponBaseValue(V10ActivityEnrollActivity.this));
                            getBalanceLayout(V10ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            setDiscountAmount(V10ActivityEnrollActivity.this, getCouponBaseValue(V10ActivityEnrollActivity.this));
                            setBalanceAmount(V10ActivityEnrollActivity.this, getCouponBaseValue(V10ActivityEnrollActivity.this));
                        }
                        getPayPriceText(V10ActivityEnrollActivity.this).setText("(当前余额:" + getString(R.string.teacher_withdraw_fuhao) + getDiscountAmount(V10ActivityEnrollActivity.this) + ")");
                        getDeductText(V10ActivityEnrollActivity.this).setText("已抵扣" + getBalanceAmount(V10ActivityEnrollActivity.this) + "元");

                        JSONObject learningFund = dataobj.getJSONObject("learningFund");
                        // Learning-fund row: it is shown when learningFund.totalAmount is present
                        // and hidden again when that amount is zero, since the switch could apply
                        // nothing.
                        if (learningFund.has("totalAmount") && !learningFund.isNull("totalAmount")) {
                            setCouponAmount(V10ActivityEnrollActivity.this, BigDecimal.valueOf(learningFund.getDouble("totalAmount")));
                            setCouponTotal(V10ActivityEnrollActivity.this, getCouponBaseValue(V10ActivityEnrollActivity.this));
                            getPayLayout(V10ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                            if (getCouponAmount(V10ActivityEnrollActivity.this).compareTo(BigDecimal.ZERO) == 0) {
                                getPayLayout(V10ActivityEnrollActivity.this).setVisibility(View.GONE);
                            }
                        } else {
                            setCouponAmount(V10ActivityEnrollActivity.this, getCouponBaseValue(V10ActivityEnrollActivity.this));
                            setCouponTotal(V10ActivityEnrollActivity.this, getCouponBaseValue(V10ActivityEnrollActivity.this));
                            getPayLayout(V10ActivityEnrollActivity.this).setVisibility(View.GONE);
                        }
                        getCouponCountText(V10ActivityEnrollActivity.this).setText("(当前余额:" + getString(R.string.teacher_withdraw_fuhao) + getCouponAmount(V10ActivityEnrollActivity.this) + ")");
                        getBalanceText(V10ActivityEnrollActivity.this).setText("已抵扣" + getCouponTotal(V10ActivityEnrollActivity.this) + "元");
                        // This first refreshSummary draws the totals with the preview's prices.
                        // The one after initAttendMethod adds the attend-method fee.
                        updatePayAmount(V10ActivityEnrollActivity.this);
                        getContactLayout(V10ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        setEnabled(V10ActivityEnrollActivity.this, dataobj.getBoolean("attendMethodShow"));

                        getHeaderLayout(V10ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        // isDbm controls both the add-attendee row here and the delete buttons in
                        // each contact row.
                        setFlagB(V10ActivityEnrollActivity.this, dataobj.getBoolean("isDbm"));
                        if (getFlagB(V10ActivityEnrollActivity.this)) {
                            getTitleLayout(V10ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            getTitleLayout(V10ActivityEnrollActivity.this).setVisibility(View.GONE);
                        }
                        // openingMethod must be stored before initAttendMethod, which calls equals
                        // on it.
                        setCourseCode(V10ActivityEnrollActivity.this, dataobj.getString("openingMethod"));
                        Log.i("openingMethod", String.valueOf(getCourseCode(V10ActivityEnrollActivity.this)));
                        getExpireText(V10ActivityEnrollActivity.this).setText(getPhoneValue(V10ActivityEnrollActivity.this) + pointPrice.multiply(BigDecimal.valueOf(contacts.size())));
                        getAgreementLayout(V10ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        getFooterDivider(V10ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        initAttendMethod();
                        updatePayAmount(V10ActivityEnrollActivity.this);
                    } else {
                        Toast.makeText(getContext(V10ActivityEnrollActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // Runs for every parsed reply, including a non-zero code, so the deduction
                    // labels always match the current fields.
                    updateDiscountViews(V10ActivityEnrollActivity.this);
                } catch (Exception e) {
                    // Any parse failure hides the spinner and leaves partly filled fields as they
                    // are.
                    getLoadingBar(V10ActivityEnrollActivity.this).setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Fetches the member's own contact record. Code 0 sets selected true; any other code or a
     * parse error sets it false, and the body is not otherwise read. It backs the openingMethod
     * "3" gate on the submit button.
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
    public TextView emailText;
    public TextView balanceView;

    public TextView attendBothText;
    public RelativeLayout contactLayout;
    public RelativeLayout flowLayout;
    public RelativeLayout agreementLayout;
    public View footerDivider;
    public RelativeLayout attendMethodLayout;
    public String attendMethod;
    public String currency;
    public int availableHongbaoCount;
    public String priceDescription;
    public BigDecimal totalAmount = BigDecimal.ZERO;

    public boolean ready;

    public BigDecimal hongbaoAmount = BigDecimal.ZERO;//balance
    public BigDecimal couponTotal = BigDecimal.ZERO;

    public String currencySymbol;
    public BigDecimal balance = BigDecimal.ZERO;
    public Boolean editable = Boolean.FALSE;
    public PlatformActionListener platformListener;


    /**
     * Rebuilds the attendee rows from contacts and then recomputes the totals. Each row shows
     * name, phone and id card, marks the member's own record, shows a delete button only when
     * editable, and flips intake on tap.
     */
    public final void renderContacts() {
        if (contacts != null) {
            // All old rows are removed first, so calling this again never duplicates rows.
            bottomLayout.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            for (int j = 0; j < contacts.size(); j++) {
                final View viewRow = LayoutInflater.from(this).inflate(R.layout.v9_enroll_item, bottomLayout, false);
                final ContactViewHolder holder = new ContactViewHolder();
                // Holder fields are filled by id: phone_tv shows the phone, idcard_tv the id card,
                // name the name, and myself the own-record marker.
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
                if (editable) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }

                // position is captured per row and stays correct only until the list changes, so
                // deletion rebuilds every row to capture fresh positions.
                final int position = j;
                (holder.deleteButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting resets every deduction and coupon choice through revert,
                        // because coupon count and discount caps depend on the number of
                        // attendees. Rows and totals are then rebuilt.
                        contacts.remove(position);
                        revert();
                        renderContacts();
                    }
                });
                holder.arrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips intake on the contact object itself; submit sends it as
                        // contacts[i].intake.
                        if (contacts.get(position).isIntake()) {
                            contacts.get(position).setIntake(false);
                        } else {
                            contacts.get(position).setIntake(true);
                        }
                        updatePayAmount(V10ActivityEnrollActivity.this);
                    }
                });

                (viewRow).setTag(holder);
                bottomLayout.addView(viewRow, layoutParams);
            }
            // Totals follow the new contact count.
            refreshSummary();
        }
    }


    /**
     * Recomputes the totals from contacts, balance, priceDelta and the chosen deductions and
     * redraws the summary. totalPrice and totalAmount end up equal: contacts × per-person price +
     * attend-method fee.
     */
    public final void refreshSummary() {
        contactsTextView.setText(course.getTitle());
        attendMethodText.setText(course.getDateBetween());
        emailText.setText(getResources().getString(R.string.sigle_price)
                + balance
                + "（" + priceDescription + "）");
        // Example: 3 attendees at 100 with a fee of 10 give 3 × 100 + 10 = 310; the fee is added
        // once, not per person.
        totalPrice = BigDecimal.valueOf((long) contacts.size()).multiply(balance);
        totalAmount = totalPrice;

        totalPrice = totalPrice.add(this.priceDelta);

        totalAmount = totalAmount.add(this.priceDelta);


        int numberSelected;
        // Each course coupon covers one attendee's price, and more coupons than attendees count as
        // the attendee number. Example: 4 coupons, 3 attendees, price 100 give 3 × 100 = 300.
        if ((numberSelected = couponRecords.size()) > 0) {
            if (numberSelected > contacts.size()) {
                numberSelected = contacts.size();
            }

            couponDiscount = BigDecimal.valueOf(numberSelected).multiply(balance);
            couponView.setText(getResources().getString(R.string.select_aleardy) + numberSelected
                    + getResources().getString(R.string.kcq_number));
        } else {
            // Without coupons the row shows the usable count from the preview, and couponDiscount
            // keeps whatever value the red-packet path left in it.
            couponView.setText(availableCouponCount + getResources().getString(R.string.kcq_number_can_use));
        }

        // finalBase is the subtotal plus fee minus couponDiscount, e.g. 310 − 100 = 210. When
        // there are no coupon records, couponDiscount2, the running total of the red packet,
        // points, fund and balance deductions, is taken off instead.
        finalBase = totalPrice.subtract(couponRecords.size() > 0 ? couponDiscount : couponDiscount2);

        methodTwoIcon.setText(contacts.size() + "人");
        expireText.setText(currencySymbol + priceDelta); //extra
        allMoneyView.setText(currencySymbol + totalAmount); //subtotal
        // A positive discount is shown with a minus sign, and zero is shown plain.
        if (couponDiscount.compareTo(BigDecimal.ZERO) == 1) {
            balanceView.setText("-" + currencySymbol + couponDiscount); //coupon Text
        } else {
            balanceView.setText(currencySymbol + couponDiscount);//coupon Text
        }

        // couponUsableText is bound to pay_money and shows finalBase, the amount left to pay.
        couponUsableText.setText(currencySymbol + finalBase);

        Log.i("init.list.size", String.valueOf(contacts.size()));
        Log.i("init.price", String.valueOf(balance));
        Log.i("init.totalPrice", String.valueOf(totalPrice));
        Log.i("init.totalEnrollAmount", String.valueOf(totalAmount));
        Log.i("init.totalFlowAmount", String.valueOf(pointPrice));
        Log.i("init.pm", String.valueOf(couponDiscount));

    }


    /**
     * Looks up every view this class uses. It must run after setContentView and before
     * initListeners. Check the id here before reusing a field; for example, couponUsableText is
     * pay_money and statusText is the submit control.
     */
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

    /**
     * Posts the authorized account's profile and token to bind it to the current uid. Gender is
     * copied only when exportData holds a non-null gender, and login_type comes from the platform
     * name. The reply's message is shown whatever the code, and the progress dialog closes on both
     * outcomes.
     */
    public void bindThirdPartyAccount(Platform platform) {
        showDialg(getString(R.string.login_loading));
        String url = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/uc/member/bind/binding");
        Map<String, String> params = new HashMap<>();
        final String openId = platform.getDb().getUserId();
        params.put("user_id", "" + CrashApplication.getInstance().getUid());
        params.put("nickname", platform.getDb().getUserName());
        params.put("headimgurl", platform.getDb().getUserIcon());
        try {
            // exportData is parsed as JSON; a parse failure only leaves out the sex field and does
            // not stop the request.
            JSONObject json = new JSONObject(platform.getDb().exportData());
            if (!json.isNull("gender")) {
                params.put("sex", json.getString("gender"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The platform is matched by name against Facebook, Line and WeChat. Only WeChat also
        // sends openid, and any other platform sends no login_type.
        if (Facebook.NAME.equals(platform.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.FACEBOOK.getCode());
        } else if (Line.NAME.equals(platform.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.LINE.getCode());//line
        } else if (Wechat.NAME.equals(platform.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.WEIXIN.getCode());//wechat
            params.put("openid", openId);
        }
        // identifier carries the platform user id and credential the access token.
        params.put("identifier", openId);
        params.put("credential", platform.getDb().getToken());
        // the access token stays out of the log
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("credential");
        Log.i("login_params", logParams.toString());
        new AuthRequest(context, Request.Method.POST, url, "login_facebook_line", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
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

    /**
     * Starts WeChat authorization. It registers platformActionListener on the platform, then asks
     * ShareSDK whether the client is installed; authorization begins only if it is, otherwise a
     * toast is shown.
     */
    public final void loginByWechat(){
        Log.i("login_loginByWx", "loginByWx");
        final Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(platformActionListener);
        platform.SSOSetting(false);
        // isClientValid answers through a callback, so authorization can start only inside it and
        // not directly after this call.
        platform.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isInstall) {
                if (!isInstall) {
                    Toast.makeText(V10ActivityEnrollActivity.getContext(V10ActivityEnrollActivity.this),
                            V10ActivityEnrollActivity.this.getString(R.string.weixin_not_install),Toast.LENGTH_SHORT).show();
                } else {
                    V10ActivityEnrollActivity.runAuthorize(V10ActivityEnrollActivity.this,platform);
                }
            }
        });
    }

    /**
     * Redraws the discount, points, balance and fund labels from the current fields. It computes
     * no amounts, so it must follow any handler that changes them.
     */
    public final void refreshDiscounts() {
        if (couponDiscount.compareTo(BigDecimal.ZERO) == 1) {
            balanceView.setText("-" + currencySymbol + couponDiscount); //coupon Text
        } else {
            balanceView.setText(currencySymbol + couponDiscount);//coupon Text
        }

        // Example: with points off and hongbaoDiscount 12.5, the row shows 1250 points for 12.5;
        // intValue drops any fraction left after multiplying by 100.
        if(useCoupon){
            amountHintView.setText("已抵扣" + pointsAmount + "元");
        }else{
            amountHintView.setText(getResources().getString(R.string.hongbao_can_use)
                    +hongbaoDiscount.multiply(BigDecimal.valueOf(100)).intValue()
                    + getResources().getString(R.string.score_dk)
                    + hongbaoDiscount + "元");
        }

        // balanceLabelText shows the applied balance share and balanceText the applied
        // learning-fund share.
        balanceLabelText.setText("已抵扣" + balanceAmount+ "元");
        balanceText.setText("已抵扣" + couponTotal + "元"); //learn
    }

    /**
     * Plain BigDecimal addition used in the trim chains; no rounding is applied, so scales follow
     * BigDecimal.add.
     */
    public BigDecimal add(BigDecimal bigDecimal1, BigDecimal bigDecimal2) {
        return bigDecimal1.add(bigDecimal2);
    }

    /**
     * Submits the enrollment form. ready blocks a second submit until a callback clears it, and a
     * non-cancelable progress dialog covers the request. On code 0 the returned em record opens
     * the pay screen, or the result screen for status "1" or "4", which also closes this one;
     * otherwise the server message is shown in a dialog.
     */
    public void ajaxSubmitForm(){
        ready = true;
        showDialg();

        // Records a Countly event for the submit before the request is built.
        Map<String, Object> event = new HashMap<>();
        event.put("appVersion", "Android" + CrashApplication.version);
        event.put("appPlat", "Android");
        event.put("countlySource", "courselist");
        Countly.sharedInstance().events().recordEvent("COURSE_SUBMIT_APPLY", event, 1);

        String url = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/ec/enroll/v11/formSave");
        Map<String, String> params = new HashMap<>();
        params.put("memberId", ""+enrollChannel);
        params.put("actId", ""+course.getId());
        params.put("enrollType", ""+enrollType);
        // The remark text is trimmed, and attendMethod is sent as stored.
        params.put("remark", nameInput.getText().toString().trim()); //note
        params.put("attendMethod", attendMethod);
        params.put("enrollSource", "mmk");
        params.put("presalebounds", "0");
        params.put("serviceFee", "" + priceDelta);
        params.put("actTitle", course.getTitle());
        params.put("currency", currency);
        // With course coupons, every other deduction and totalAmount are sent as 0. realAmount is
        // finalBase in both branches.
        if (couponRecords.size() > 0) {
            params.put("userpoints", "0");
            params.put("userwallet", "0");
            params.put("learningfund", "0");
            params.put("totalAmount", "0");
            params.put("realAmount", "" + finalBase);
            params.put("hongbaoAmount", "0");
            params.put("hongbaoId", "");
        } else {
            // Points are sent as points, not currency: pointsAmount × 100, so 12.5 becomes 1250.0.
            // Each share is sent only while its switch flag is on, otherwise "0".
            params.put("userpoints", useCoupon ? "" + pointsAmount.multiply(BigDecimal.valueOf(100)) : "0");//points
            params.put("userwallet", autoFillSelf ? "" + balanceAmount : "0");
            params.put("learningfund", balanceSelected ? "" + couponTotal : "0");
            params.put("totalAmount", "" + totalAmount);
            params.put("realAmount", "" + finalBase);
            // The first red-packet id also goes out as hongbao_id, and each id under an indexed
            // key: hongbaoIds[0], hongbaoIds[1], and so on. hongbaoAmount is couponDiscount,
            // already capped at totalPrice.
            if (selectedCoupons.size() > 0) {
                params.put("hongbaoAmount", "" + couponDiscount);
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
        // Contacts are flattened into indexed form keys such as contacts[0].name, one group per
        // attendee in list order.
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
        // Each chosen course coupon is flattened the same way under couponRecords[i], with every
        // field converted to text.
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

        // The 1 passed here is Volley's Request.Method.POST. Both callbacks clear ready and post
        // message 1 to dismissHandler.
        Request<JSONObject> jsonObjReq = new JsonRequest(1, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("ccccc=", response.toString());
                V10ActivityEnrollActivity.setReady(V10ActivityEnrollActivity.this, false);
                // Dismissal goes through dismissHandler as message 1, the only code that handler
                // acts on.
                dismissHandler.sendMessage(dismissHandler.obtainMessage(1, true));
                try {
                    if (response.getInt("code") == 0) {

                        JSONObject jsonEm = response.getJSONObject("data").getJSONObject("em");
                        String codes = jsonEm.getString("pmQrcode");
                        EmEnroll emEnroll;
                        ObjectMapper flightsMapper = new ObjectMapper();
                        flightsMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        try {
                            emEnroll = flightsMapper.readValue(jsonEm.toString(), EmEnroll.class);
                            emEnroll.setPhase(V10ActivityEnrollActivity.getCourse(V10ActivityEnrollActivity.this).getPhase());
                            // getJSONArray throws when hongbaoIds is absent. That exception, like
                            // the rethrown Jackson errors, ends in the outer catch, which only
                            // logs, so no screen opens.
                            JSONArray jsonArray = jsonEm.getJSONArray("hongbaoIds");
                            if(jsonArray.length()>0){
                                List<String> ids = new ArrayList<String>();
                                for (int j=0;j<jsonArray.length();j++){
                                    ids.add(String.valueOf(jsonArray.get(j)));
                                }
                                // Example: ids 5 and 9 become "5, 9" in hongbaoIds2.
                                emEnroll.setHongbaoIds2(String.join(", ", ids));
                            }
                            // Statuses "1" and "4" open the result screen with pmQrcode and close
                            // this one. Any other status opens the pay screen and keeps this form
                            // on the back stack.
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


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                V10ActivityEnrollActivity.setReady(V10ActivityEnrollActivity.this, false);
                // On failure the totals are recomputed and a failure toast is shown. The form
                // keeps its state, so the member can submit again.
                updatePayAmount(V10ActivityEnrollActivity.this);
                dismissHandler.sendMessage(dismissHandler.obtainMessage(1, true));
                ToastUtil.showCenterToast(V10ActivityEnrollActivity.getContext(V10ActivityEnrollActivity.this),
                        V10ActivityEnrollActivity.this.getString(R.string.mimaku_submit_failure));
            }
        }, params);
        // 60-second timeout, zero retries, backoff multiplier 1.0: Volley does not resend the form
        // by itself after a timeout.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        CrashApplication.getHttpQueue().add(jsonObjReq);
    }
    public TextView new_contact;
    public int uid;
    public View dialogView;
    public View optionView;
    public Button commitButton;
    public BigDecimal couponCap;
    public BigDecimal couponBaseValue = BigDecimal.ZERO;
    public String attendMethod2;
    public BigDecimal discountPrice = BigDecimal.ZERO;
    public BigDecimal minusAmount = BigDecimal.ZERO;
    public BigDecimal footerPrice = BigDecimal.ZERO;
    public Handler handler;

    /**
     * Shows a one-button message dialog. Type 1 uses the first fixed title and any other type the
     * second. Each call inflates a new view and replaces dialog, and the button dismisses
     * whichever dialog the field holds at tap time.
     */
    public void dialogs(int type, String message) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog, null);
        TextView titleView = (TextView) dialogView.findViewById(R.id.title);
        TextView introView = (TextView) dialogView.findViewById(R.id.intro);
        TextView directionView = (TextView) dialogView.findViewById(R.id.direction);
        TextView knowButton = (TextView) dialogView.findViewById(R.id.know);
        if (type == 1) {
            titleView.setText("\u79ef\u5206\u89c4\u5219");
        } else {
            titleView.setText("\u6e29\u99a8\u63d0\u793a");
        }
        knowButton.setVisibility(View.VISIBLE);
        introView.setText(message);
        directionView.setVisibility(View.GONE);
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // setContentView is called after show(), once the dialog's window exists, and replaces the
        // AlertDialog's default layout.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Per-row view references, stored as each row's tag. renderContacts decides which view fills
     * each field.
     */
    public static class ContactViewHolder {
        public TextView nameView;
        public TextView idCardView;
        public TextView dateView;
        public TextView countView;
        public ImageView deleteButton;
        public ImageView arrowView;
    }

    /**
     * Pins fontScale to 1.0 on every lookup, so the system font-size setting does not resize this
     * screen's text. The configuration is updated only when the scale differs.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    /**
     * Sets the default attend method from openingMethod and picks the per-person price. For
     * example, "3" selects the second option with serviceFeeOn as priceDelta, while "1" or "2"
     * select the first with serviceFee. Any other value leaves attendMethod and priceDelta
     * unchanged. It ends in refreshSummary.
     */
    public void initAttendMethod() {
        // A member of the course pays memberOriginFee; anyone else pays deltaPrice.
        if (agreed) {
            balance = discountPrice;
        } else {
            balance = deltaPrice;
        }
        // equals is called on attendMethod2, so openingMethod must already be stored; the preview
        // sets it just before calling here.
        if (attendMethod2.equals("1") || attendMethod2.equals("2")) {
            Drawable drawable1 = getResources().getDrawable(R.mipmap.icon_select_on);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            attendMethodView1.setCompoundDrawables(drawable1, null, null, null);
            Drawable drawable2 = getResources().getDrawable(R.mipmap.icon_select);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
            attendMethodView2.setCompoundDrawables(drawable2, null, null, null);
            Drawable drawable4 = getResources().getDrawable(R.mipmap.icon_select);
            drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
            attendBothText.setCompoundDrawables(drawable4, null, null, null);
            attendMethod = "1";
            priceDelta = minusAmount;
        } else if (attendMethod2.equals("3")) {
            Drawable drawable1 = getResources().getDrawable(R.mipmap.icon_select);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
            attendMethodView1.setCompoundDrawables(drawable1, null, null, null);
            Drawable drawable2 = getResources().getDrawable(R.mipmap.icon_select_on);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
            attendMethodView2.setCompoundDrawables(drawable2, null, null, null);
            Drawable drawable4 = getResources().getDrawable(R.mipmap.icon_select);
            drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
            attendBothText.setCompoundDrawables(drawable4, null, null, null);
            attendMethod = "2";
            priceDelta = footerPrice;
        }

        refreshSummary();
    }

    /**
     * Applies the status-bar styling through StatusBarHelper; onCreate calls it last.
     */
    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    /**
     * Clears every deduction and both coupon choices. Flags go off, shares and discounts go back
     * to couponBaseValue, the id lists are emptied, and all three switch drawables show off. It
     * redraws only the coupon and red-packet labels, so callers run renderContacts afterwards for
     * the totals.
     */
    public void revert() {
        useCoupon = false;
        balanceSelected = false;
        autoFillSelf = false;
        couponDiscount = balanceDiscount = couponBaseValue;
        pointsAmount = couponDiscount2 = couponBaseValue;
        couponTotal = balanceAmount = couponBaseValue;

        checkedIndexes.clear();
        selectedCoupons.clear();
        couponRecords.clear();
        couponIds.clear();
        couponSwitch.setButtonDrawable(R.drawable.switch2);
        alipayToggle.setButtonDrawable(R.drawable.switch2);
        balanceToggle.setButtonDrawable(R.drawable.switch2);
        // couponDiscount2 was just reset, so this draws the reset running sum; a positive value
        // would get a minus sign.
        if (couponDiscount2.compareTo(BigDecimal.ZERO) == 1) {
            balanceView.setText("-" + currencySymbol + couponDiscount2);
        } else {
            balanceView.setText(currencySymbol + couponDiscount2);
        }
        hongbaoView.setText(availableHongbaoCount + getResources().getString(R.string.number_can_use));
    }

    /**
     * Shows the single shared ProgressDialog with the given text and creates it on first use.
     * Cancelability is left as it was, so after a submit this dialog also stays non-cancelable.
     */
    public void showDialg(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Variant used by submit: non-cancelable, with a fixed string resource as its text.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.fm_skip));
        progressDialog.show();
    }

    /**
     * Builds the WeChat bind prompt on each call and stores it in cancelDialog, which both buttons
     * dismiss. Confirm needs a network and then starts loginByWechat; cancel only closes the
     * prompt. Back and outside taps cannot dismiss it, and it is shown only while the app is in
     * the foreground and this screen is not finishing.
     */
    public void showWxBindDialog() {
        optionView = LayoutInflater.from(context).inflate(R.layout.activity_enroll_wx_dialog, null);
        commitButton = optionView.findViewById(R.id.btn_commit);
        cancelButton = optionView.findViewById(R.id.btn_cancel);
        commitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(V10ActivityEnrollActivity.getContext(V10ActivityEnrollActivity.this));
                if (networkAvailable) {
                    Log.i("loginByWx", "loginByWx");
                    refreshHeader(V10ActivityEnrollActivity.this);
                    if (getCancelDialog(V10ActivityEnrollActivity.this).isShowing()) {
                        getCancelDialog(V10ActivityEnrollActivity.this).dismiss();
                    }
                } else {
                    Toast.makeText(V10ActivityEnrollActivity.getContext(V10ActivityEnrollActivity.this), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getCancelDialog(V10ActivityEnrollActivity.this).dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setView(optionView);
        cancelDialog = builder.create();
        cancelDialog.setCancelable(false);
        if (CrashApplication.isForeground(this) && !this.isFinishing() && !cancelDialog.isShowing()) {
            cancelDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Dispatches on the request code, not on the result code: the identity check returns 2,
        // the coupon dialog's code. Request 1 returns contacts, 2 the coupon list, 3 the chosen
        // coupons, and 200 (the identity check) asks for identity to be checked again. A null
        // intent leaves all state unchanged.
        switch (requestCode) {
            case 1:
                if (intent != null) {
                    // Request 1: contacts are replaced by the returned list. revert then clears
                    // all deductions, which depended on the old head count, and renderContacts
                    // redraws and re-totals.
                    contacts.clear();
                    selectedContacts.clear();
                    List<EnrollContact> contactsList = (ArrayList<EnrollContact>) intent.getSerializableExtra("list");
                    for (int i = 0; i < contactsList.size(); i++) {
                        EnrollContact person = contactsList.get(i);
                        contacts.add(person);
                        selectedContacts.add(person);
                    }
                    revert();
                    renderContacts();
                }
                break;
            case 2:
                if (intent != null) {
                    couponRecords.clear();
                    couponIds.clear();
                    // newList replaces the offered coupons with the picker's updated copy, while
                    // list holds the coupons chosen.
                    couponRecordList = (ArrayList<CouponRecord>) intent
                            .getSerializableExtra("newList");
                    List<CouponRecord> couponRecords = (ArrayList<CouponRecord>) intent
                            .getSerializableExtra("list");
                    for (int i = 0; i < couponRecords.size(); i++) {
                        CouponRecord coupon = couponRecords.get(i);
                        this.couponRecords.add(coupon);
                    }
                    // The picker opens only with no other deduction on, so the discount starts
                    // again from couponBaseValue; refreshSummary sets it from the records, if any.
                    couponDiscount = couponBaseValue;
                    renderContacts();
                }
                break;
            case 3:
                if (intent != null) {
                    // Request 3: the chosen red packets replace the previous selection and its id
                    // list.
                    selectedCoupons.clear();
                    checkedIndexes.clear();
                    List<CouponRecord> selectedCoupons = (ArrayList<CouponRecord>) intent.getSerializableExtra("list");
                    for (int i = 0; i < selectedCoupons.size(); i++) {
                        this.selectedCoupons.add(selectedCoupons.get(i));
                    }
                    // The total discount is capped at the course price in every branch below.
                    if (this.selectedCoupons.size() == 0) {
                        balanceDiscount = couponBaseValue;
                        couponDiscount = couponBaseValue;
                        if (useCoupon) {
                            pointsAmount = hongbaoDiscount;
                            couponDiscount2 = hongbaoDiscount;
                            // Example: deductible points 120 against totalPrice 100 leave an
                            // excess of 20, so pointsAmount becomes 100.
                            if (hongbaoDiscount.compareTo(totalPrice) == 1) {
                                BigDecimal excess = sub(couponDiscount2, totalPrice);
                                couponDiscount2 = pointsAmount = sub(hongbaoDiscount, excess);
                                // Once points alone cover the whole price, nothing is left for the
                                // learning fund or the balance. Both are switched off and zeroed.
                                if (balanceSelected) {
                                    balanceSelected = false;
                                    couponTotal = couponBaseValue;
                                    alipayToggle.setButtonDrawable(R.drawable.switch2);
                                }
                                autoFillSelf = false;
                                balanceAmount = couponBaseValue;
                                balanceToggle.setButtonDrawable(R.drawable.switch2);
                            } else if (balanceSelected) {
                                // The learning fund starts at its limit and is trimmed only by the
                                // overshoot. Example: points 60, limit 50, price 100 gives 110, an
                                // excess of 10, and a fund part of 40.
                                couponTotal = balanceLimit;
                                couponDiscount2 = pointsAmount.add(couponTotal);
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal excess = sub(couponDiscount2, totalPrice);
                                    couponTotal = sub(balanceLimit, excess);
                                    couponDiscount2 = couponTotal.add(pointsAmount);
                                    autoFillSelf = false;
                                    balanceAmount = couponBaseValue;
                                    balanceToggle.setButtonDrawable(R.drawable.switch2);
                                } else if (autoFillSelf) {
                                    // The balance amount is the last deduction added, so it
                                    // absorbs whatever overshoot remains after points and the fund.
                                    couponDiscount2 = add(add(pointsAmount, couponTotal), balanceAmount);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal excess = sub(couponDiscount2, totalPrice);
                                        balanceAmount = sub(discountAmount, excess);
                                        couponDiscount2 = add(balanceAmount, add(pointsAmount, couponTotal));
                                    }
                                }
                            } else if (autoFillSelf) {
                                couponDiscount2 = pointsAmount.add(balanceAmount);
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal excess = sub(couponDiscount2, totalPrice);
                                    balanceAmount = sub(discountAmount, excess);
                                    couponDiscount2 = add(balanceAmount, pointsAmount);
                                }
                            }
                        } else if (balanceSelected) {
                            // Points off: the fund alone leads, cut by the excess when it exceeds
                            // totalPrice, and the balance goes off whenever that cut was needed.
                            couponTotal = balanceLimit;
                            couponDiscount2 = balanceLimit;
                            if (balanceLimit.compareTo(totalPrice) == 1) {
                                BigDecimal excess = sub(couponDiscount2, totalPrice);
                                couponDiscount2 = couponTotal = sub(balanceLimit, excess);
                                autoFillSelf = false;
                                balanceAmount = couponBaseValue;
                                balanceToggle.setButtonDrawable(R.drawable.switch2);
                            } else if (autoFillSelf) {
                                couponDiscount2 = couponTotal.add(balanceAmount);
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal excess = sub(couponDiscount2, totalPrice);
                                    balanceAmount = sub(discountAmount, excess);
                                    couponDiscount2 = balanceAmount.add(couponTotal);
                                }
                            }
                        } else if (autoFillSelf) {
                            // Balance alone: cut to totalPrice when it exceeds it. Example: a full
                            // balance share of 150 against a total of 100 becomes 150 − 50 = 100.
                            couponDiscount2 = balanceAmount;
                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                BigDecimal excess = sub(couponDiscount2, totalPrice);
                                couponDiscount2 = balanceAmount = sub(discountAmount, excess);
                            }
                        } else {
                            couponDiscount2 = couponBaseValue;
                        }
                        // Shows the usable red-packet count again and redraws the labels and
                        // totals.
                        hongbaoView.setText(availableHongbaoCount + getResources().getString(R.string.number_can_use));
                        refreshDiscounts();
                        refreshSummary();
                    } else {
                        // With red packets chosen, balanceDiscount and couponDiscount both become
                        // the sum of their prices, each passed through doubleValue before entering
                        // BigDecimal.
                        balanceDiscount = couponDiscount = BigDecimal.ZERO;
                        for (CouponRecord coupon : this.selectedCoupons) {
                            balanceDiscount = balanceDiscount.add(BigDecimal.valueOf(coupon.getPrice().doubleValue()));
                            couponDiscount = couponDiscount.add(BigDecimal.valueOf(coupon.getPrice().doubleValue()));
                        }
                        // Example: red packets of 60 and 70 against a total of 100 set
                        // couponDiscount and couponDiscount2 to 100, while balanceDiscount keeps
                        // 130.
                        if (couponDiscount.compareTo(totalPrice) == 1) {
                            couponDiscount2 = couponDiscount = totalPrice;
                        }
                        // Choosing coupons turns off the points, learning fund and balance switches
                        // and zeroes their amounts. The user must turn them on again afterwards.
                        useCoupon = false;
                        balanceSelected = false;
                        autoFillSelf = false;
                        pointsAmount = couponBaseValue;
                        couponTotal = couponBaseValue;
                        balanceAmount = couponBaseValue;
                        couponSwitch.setButtonDrawable(R.drawable.switch2);
                        alipayToggle.setButtonDrawable(R.drawable.switch2);
                        balanceToggle.setButtonDrawable(R.drawable.switch2);
                        if (useCoupon) {
                            pointsAmount = hongbaoDiscount;
                            couponDiscount2 = couponDiscount.add(pointsAmount);
                            if (couponDiscount2.compareTo(totalPrice) == 1) {
                                BigDecimal excess = sub(couponDiscount2, totalPrice);
                                pointsAmount = sub(hongbaoDiscount, excess);
                                couponDiscount2 = couponDiscount.add(pointsAmount);
                            } else if (balanceSelected) {
                                couponTotal = balanceLimit;
                                couponDiscount2 = add(add(couponDiscount, pointsAmount), couponTotal);
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal excess = sub(couponDiscount2, totalPrice);
                                    couponTotal = sub(balanceLimit, excess);
                                    couponDiscount2 = add(add(couponDiscount, pointsAmount), couponTotal);
                                    autoFillSelf = false;
                                    balanceAmount = couponBaseValue;
                                    balanceToggle.setButtonDrawable(R.drawable.switch2);
                                } else if (autoFillSelf) {
                                    couponDiscount2 = add(add(add(couponDiscount, pointsAmount), couponTotal), balanceAmount);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal excess = sub(couponDiscount2, totalPrice);
                                        balanceAmount = sub(discountAmount, excess);
                                        couponDiscount2 = add(add(add(couponDiscount, pointsAmount), couponTotal), balanceAmount);
                                    }
                                }
                            } else if (autoFillSelf) {
                                couponDiscount2 = add(add(couponDiscount, pointsAmount), balanceAmount);
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal excess = sub(couponDiscount2, totalPrice);
                                    balanceAmount = sub(discountAmount, excess);
                                    couponDiscount2 = add(add(couponDiscount, pointsAmount), balanceAmount);
                                }
                            }
                        } else {
                            boolean autoFill = autoFillSelf;
                            if (autoFill) {
                                couponTotal = balanceLimit;
                                couponDiscount2 = couponDiscount.add(couponTotal);
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal excess = sub(couponDiscount2, totalPrice);
                                    couponTotal = sub(balanceLimit, excess);
                                    couponDiscount2 = couponDiscount.add(couponTotal);
                                    autoFillSelf = false;
                                    balanceAmount = couponBaseValue;
                                    balanceToggle.setButtonDrawable(R.drawable.switch2);
                                } else if (autoFillSelf) {
                                    couponDiscount2 = add(add(couponDiscount, couponTotal), balanceAmount);
                                    if (couponDiscount2.compareTo(totalPrice) == 1) {
                                        BigDecimal excess = sub(couponDiscount2, totalPrice);
                                        balanceAmount = sub(discountAmount, excess);
                                        couponDiscount2 = add(add(couponDiscount, couponTotal), balanceAmount);
                                    }
                                }
                            } else if (autoFill) {
                                couponDiscount2 = couponDiscount.add(balanceAmount);
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal excess = sub(couponDiscount2, totalPrice);
                                    balanceAmount = sub(discountAmount, excess);
                                    couponDiscount2 = couponDiscount.add(balanceAmount);
                                }
                            } else {
                                // The running sum becomes the red-packet discount alone.
                                couponDiscount2 = couponDiscount;
                                if (couponDiscount2.compareTo(totalPrice) == 1) {
                                    BigDecimal excess = sub(couponDiscount2, totalPrice);
                                    couponDiscount2 = couponDiscount = sub(balanceDiscount, excess);
                                }
                            }
                        }
                        // The red-packet row then shows the applied amount with a minus sign.
                        hongbaoView.setText("-¥" + couponDiscount);
                        refreshDiscounts();
                        refreshSummary();
                    }
                }
                break;
            case 200:
                // Request 200 (the apply screen) runs the identity check again when it returns
                // with an intent.
                if (intent != null) {
                    verifyIdentity();
                }
                break;

        }
    }

    /**
     * Order matters: the layout comes before bindViews, the views before initListeners, and course
     * and enrollType before loadEnrollPreview, which builds its path from them. The preview and
     * identity requests then run at the same time, and their callbacks fill the fields.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.v10_activity_enroll);
        context = this;
        instance = this;
        // The member uid doubles as the enroll channel used in the preview path and in the submit
        // params.
        enrollChannel = CrashApplication.getInstance().getUid();
        // The course arrives as the Serializable "activity" extra and is read by the preview, the
        // summary and the submit.
        course = (Course) getIntent().getSerializableExtra("activity");
        enrollType = getIntent().getIntExtra("enroll_type", 0);
        bindViews();
        initListeners();
        loadEnrollPreview();
        verifyIdentity();
        initSystemBar();
    }

    /**
     * Drops the static instance reference, so a destroyed activity is not kept reachable through
     * it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Countly's onStart and onStop calls bracket this screen's session tracking.
     */
    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Plain BigDecimal subtraction used by the trim steps: the first argument minus the second.
     */
    public BigDecimal sub(BigDecimal loadCap, BigDecimal balance) {
        return loadCap.subtract(balance);
    }
}
