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
import app.common.AppState;

/**
 * 报名课程页面。
 */
public class V10ActivityEnrollActivity extends Activity {
    public static V10ActivityEnrollActivity instance;
    /**
     * Not set in the constructor, so it is 0 until assigned elsewhere. The same holds for
     * payMethod.
     */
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
    /**
     * Null until setOrderId is called. invoiceTitle and invoiceCode also start null.
     */
    public String orderId;
    public TextView payPriceText;
    public int payMethod;
    public TextView submitText;
    /**
     * Starts false. It is read and written only through isSubmitted and setSubmitted.
     */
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
    public List<EnrollContact> contacts = new ArrayList<>();
    public List<EnrollContact> selectedContacts = new ArrayList<>();
    public BigDecimal totalPrice;
    public BigDecimal coursePrice;
    public BigDecimal couponAmount;
    public BigDecimal balanceAmount;
    public BigDecimal pointsAmount;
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
    public List<CouponRecord> couponRecords;
    public List<CouponRecord> usableCoupons;
    public List<CouponRecord> unusableCoupons;
    public List<CouponRecord> redPackets;
    /**
     * Indexes into a coupon list, not coupon ids. They stay valid only while that list keeps its
     * order and size.
     */
    public ArrayList<Integer> selectedCouponIndexes;
    public ArrayList<Integer> selectedRedPacketIndexes;
    public int couponCount;
    public int redPacketCount;
    /**
     * Starts false and is changed only through setLoaded.
     */
    public boolean loaded;
    public BigDecimal minimumPrice;
    public String couponIds;
    public Boolean invoiceNeeded;
    public Boolean agreed;
    public String redPacketIds;
    public BigDecimal deductionLimit;
    public BigDecimal couponLimit;
    public BigDecimal balanceLimit;
    public BigDecimal pointsLimit;
    public BigDecimal pointsRate;
    public BigDecimal redPacketLimit;
    public Boolean vipDiscount;
    public Handler dismissHandler;
    /**
     * Starts false and is set to true by authorize.
     */
    public boolean bindingInProgress;
    public PlatformActionListener platformActionListener;
    public Handler authHandler;

    /**
     * Every amount starts at the same BigDecimal.ZERO instance. This is harmless because
     * BigDecimal is immutable, and a later assignment replaces the reference without touching the
     * others.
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
        // The lists start empty rather than null, so code can iterate or call size() before the
        // coupon data has loaded.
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
        // The id strings start empty rather than null, so they can be compared or sent before any
        // coupon or red packet is chosen.
        couponIds = "";
        // The Boolean wrappers start as FALSE, not null. Unboxing them in an if would throw
        // NullPointerException while they were null. Setters can still store null.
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
                // Both checks are needed: the dialog may not exist yet, or may already be closed,
                // when message 1 arrives. Any other message code is ignored.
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
                Message message = Message.obtain();
                message.what = 3;
                message.obj = obj;
                // Posting to authHandler moves the toast and the follow-up work onto the thread
                // that built the handler, whatever thread this callback runs on.
                V10ActivityEnrollActivity.getAuthHandler(V10ActivityEnrollActivity.this).sendMessage(message);
            }

            @Override
            public void onComplete(Platform obj, int action, HashMap<String, Object> map) {
                Log.i("status:", "onComplete");
                Log.i("platform:", obj.getName());
                // Each entry of the result map is printed to standard output. A null map would
                // throw here before any message is sent.
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    System.out.println(key + "\uff1a " + value);
                }
                // Only for this action code, the platform's stored values are read. Their results
                // are not kept.
                if (action == 8) {
                    PlatformDb db = obj.getDb();
                    db.getToken();
                    db.getUserGender();
                    db.getUserIcon();
                    db.getUserId();
                    db.getUserName();
                }
                // The message is sent after the logging, so a failure while printing means
                // authHandler never hears of the completion.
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
                // The error message is posted before the stack trace is printed, so the failure
                // toast does not wait on the logging.
                V10ActivityEnrollActivity.getAuthHandler(V10ActivityEnrollActivity.this).sendMessage(message);
                throwable.printStackTrace();
            }
        };
        // Built after platformActionListener, but the listener reads it through getAuthHandler at
        // callback time, not at construction, so it is set by the time any result comes in.
        // Capturing it in a local before this line would capture null.
        authHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Codes other than 1, 2 and 3 fall through to the return and do nothing.
                super.handleMessage(message);
                int what = message.what;
                if (what != 1) {
                    if (what != 2) {
                        if (what != 3) {
                            return;
                        }
                        // A duration of 0 is Toast.LENGTH_SHORT.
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
                // This relies on every sender putting the Platform in obj. A message 1 from
                // anywhere else with another obj type throws ClassCastException.
                Platform obj = (Platform) message.obj;
                PlatformDb db = obj.getDb();
                Log.i("platDB", db.toString());
                // Binding runs only on the success code, after the toast is shown.
                V10ActivityEnrollActivity.this.bindPlatform(obj);
            }
        };
    }

    /**
     * Static accessors take the activity explicitly and read or write its field directly, with no
     * checks.
     */
    public static BigDecimal getAvailableBalance(V10ActivityEnrollActivity activity) {
        return activity.availableBalance;
    }

    public static void setCoursePrice(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.coursePrice = decimal;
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

    public static void runAuthorize(V10ActivityEnrollActivity activity, Platform platform) {
        activity.authorize(platform);
    }

    public static BigDecimal getBalanceLimit(V10ActivityEnrollActivity activity) {
        return activity.balanceLimit;
    }

    public static void runShowConfirmDialog(V10ActivityEnrollActivity activity) {
        activity.showConfirmDialog();
    }

    public static String getRedPacketIds(V10ActivityEnrollActivity activity) {
        return activity.redPacketIds;
    }

    public static void runRefreshPrice(V10ActivityEnrollActivity activity) {
        activity.refreshPrice();
    }

    public static TextView getPayPriceText(V10ActivityEnrollActivity activity) {
        return activity.payPriceText;
    }

    public static void runSubmitOrder(V10ActivityEnrollActivity activity) {
        activity.submitOrder();
    }

    public static BigDecimal getRedPacketAmount(V10ActivityEnrollActivity activity) {
        return activity.redPacketAmount;
    }

    public static void runLoadCoupons(V10ActivityEnrollActivity activity) {
        activity.loadCoupons();
    }

    public static ProgressBar getLoadingBar(V10ActivityEnrollActivity activity) {
        return activity.loadingBar;
    }

    public static void runShowCancelDialog(V10ActivityEnrollActivity activity) {
        activity.showCancelDialog();
    }

    public static ProgressDialog getProgressDialog(V10ActivityEnrollActivity activity) {
        return activity.progressDialog;
    }

    public static void runUpdatePayPrice(V10ActivityEnrollActivity activity) {
        activity.updatePayPrice();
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

    public static BigDecimal getCoursePrice(V10ActivityEnrollActivity activity) {
        return activity.coursePrice;
    }

    public static RelativeLayout getBalanceLayout(V10ActivityEnrollActivity activity) {
        return activity.balanceLayout;
    }

    public static ToggleButton getCouponToggle(V10ActivityEnrollActivity activity) {
        return activity.couponToggle;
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

    public static TextView getDiscountText(V10ActivityEnrollActivity activity) {
        return activity.discountText;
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

    public static TextView getPriceText(V10ActivityEnrollActivity activity) {
        return activity.priceText;
    }

    public static RelativeLayout getMemberLayout(V10ActivityEnrollActivity activity) {
        return activity.memberLayout;
    }

    public static BigDecimal getMinimumPrice(V10ActivityEnrollActivity activity) {
        return activity.minimumPrice;
    }

    public static String getCouponIds(V10ActivityEnrollActivity activity) {
        return activity.couponIds;
    }

    public static void setInvoiceNeeded(V10ActivityEnrollActivity activity, Boolean invoiceNeeded) {
        activity.invoiceNeeded = invoiceNeeded;
    }

    public static TextView getMemberTitleText(V10ActivityEnrollActivity activity) {
        return activity.memberTitleText;
    }

    public static void setCouponIds(V10ActivityEnrollActivity activity, String ids) {
        activity.couponIds = ids;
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

    public static void setCouponAmount(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.couponAmount = decimal;
    }

    public static BigDecimal getPointsAmount(V10ActivityEnrollActivity activity) {
        return activity.pointsAmount;
    }

    public static void setInvoiceTitle(V10ActivityEnrollActivity activity, String invoiceTitle) {
        activity.invoiceTitle = invoiceTitle;
    }

    public static BigDecimal getCouponAmount(V10ActivityEnrollActivity activity) {
        return activity.couponAmount;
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

    public static void setTotalPrice(V10ActivityEnrollActivity activity, BigDecimal decimal) {
        activity.totalPrice = decimal;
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

    public static BigDecimal getTotalPrice(V10ActivityEnrollActivity activity) {
        return activity.totalPrice;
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
        // An existing valid authorization is removed first, so showUser asks for a fresh
        // authorization.
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        // With a null account argument, showUser fetches the current user's own information. The
        // result comes back through a listener, not through this call.
        platform.showUser(null);
        // These flags are set after showUser returns, not when its result arrives. Anything
        // reading them can see "binding" before authorization completes.
        bindingInProgress = true;
        // A global shared across screens: it stays set after this activity is gone, unless other
        // code clears it.
        AppState.authAction = "binding";
        CrashApplication.getInstance().isFinish("bind_weixin");
    }
}
