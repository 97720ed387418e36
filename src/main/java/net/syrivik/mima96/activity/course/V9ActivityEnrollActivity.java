/*
 * Runs the course enrollment form. On create it loads the pre-enrollment data for the course: the
 * member's own record, coupons, hongbao, points, learning fund and consume balance. It also checks
 * the member's certification and renders the attendees and totals. updateSummary recomputes the
 * order from the attendee count, the unit price and the per-person flow fee, and stores the total
 * in flowFee. applyDeductions and the hongbao result branch fill that total with hongbao, points,
 * learning fund and consume balance through the shared running sum couponDeduction, while
 * per-attendee coupons are kept apart from those deductions by the switch listeners, the two entry
 * views and revert. ajaxSubmitForm posts the form and uses the loaded flag to refuse a second
 * submit until a reply arrives, and a WeChat bind path through ShareSDK, platformListener and
 * authHandler runs when the certification check finds no bound account.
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
import android.widget.CompoundButton;
import java.io.Serializable;
import net.syrivik.mima96.activity.ActivityEnrollCouponDialogActivity;
import net.syrivik.mima96.activity.EnrollAddRelationActivity;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import app.util.AuthRequest;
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
import app.util.ToastUtil;
import app.enums.LoginType;
import ly.count.android.sdk.Countly;
import net.syrivik.mima96.domain.EnrollProduct;
import app.common.JsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import app.util.NetworkUtils;
import util.StatusBarHelper;

/**
 * Course enrollment screen.
 */
public class V9ActivityEnrollActivity extends Activity {

	/**
	 * Points at the live screen from onCreate until onDestroy clears it, so any reader outside
	 * that span gets null.
	 */
	public static V9ActivityEnrollActivity instance;
	public RelativeLayout flowLayout;
	public ProgressBar loadingBar;
	public RelativeLayout balanceLayout;
	public RelativeLayout pointsLayout;
	public RelativeLayout learnLayout;
	public TextView pointsAmountView;
	public TextView flowAmountView;
	public View flowView;
	public RelativeLayout balanceLayout2;
	public RelativeLayout hongbaoLayout;
	/**
	 * The member's own record parsed from myInfo in loadEnrollInfo; it becomes the first and sole
	 * entry of contacts until the attendee picker returns a new list.
	 */
	public EnrollContact contact;
	public TextView hongbaoView;
	public Context context;
	public TextView hongbaoAmountView;
	public ImageView askImage;
	public TextView hongbaoUsableView;
	public ImageButton backButton;
	public LinearLayout contactLayout;
	public RelativeLayout addRelationLayout;
	public String orderCode;
	public TextView learnAmountView;
	public int enrollCount;
	public TextView balanceAmountView;
	public boolean isDialogShowing;
	public TextView fundBalanceView;
	public ProgressDialog progressDialog;
	public TextView consumeView;
	public TextView dateView;
	public View dialogView;
	public TextView timeView;
	public AlertDialog alertDialog;
	public TextView amountView;
	public View wxDialogView;
	public TextView discountView;
	public AlertDialog wxDialog;
	public TextView gradeView;
	public Button cancelButton;
	public TextView titleView;
	public Button confirmButton;
	public EditText inputField;
	public ToggleButton agreeToggle;
	public ToggleButton balanceSwitch;
	public ToggleButton redPacketSwitch;
	public TextView couponEntry;
	public TextView priceView;
	public TextView totalView;
	public TextView payAmountView;
	public TextView couponCountView;
	/**
	 * Read from the "activity" intent extra in onCreate. Its id, phase, title and date feed the
	 * request URLs, the coupon picker, the form post and the summary, so it must be set before
	 * loadEnrollInfo runs.
	 */
	public Course course;
	/**
	 * Taken from the "enroll_type" intent extra, 0 when absent. It is the last path segment of the
	 * pre-enrollment URL and is posted as enroll_type, and a value of 5 lets initAttendMethod copy
	 * fullPrice into deductibleAmount.
	 */
	public int enrollType;
	/**
	 * Attendees shown as rows and posted as contacts[i]. Its size multiplies both the unit price
	 * and the flow fee in updateSummary, so adding or removing an entry changes every total.
	 */
	public List<EnrollContact> contacts = new ArrayList<>();
	/**
	 * Filled alongside contacts when the attendee picker comes back with result code 1.
	 */
	public List<EnrollContact> selectedContacts = new ArrayList<>();

	/**
	 * The hongbao amount: the first chosen hongbao's price, cut to flowFee, set in the hongbao
	 * result branch. applyDeductions seeds couponDeduction with it before adding any other source,
	 * and the form posts it as hongbao_amount.
	 */
	public BigDecimal couponAmount = BigDecimal.ZERO;
	/**
	 * Yuan taken from points; posted multiplied by 100 as userpoints when couponChecked is set,
	 * and shown in the points row.
	 */
	public BigDecimal balanceAmount = BigDecimal.ZERO;
	/**
	 * Yuan taken from the consume balance, capped by consumeAmount; shown in packagesView and
	 * posted as userwallet when redPacketChecked is set.
	 */
	public BigDecimal balanceAmount2 = BigDecimal.ZERO;
	/**
	 * Yuan taken from the learning fund, capped by totalPoints; shown in learnView and posted as
	 * learningfund when balanceChecked is set.
	 */
	public BigDecimal couponAmount2 = BigDecimal.ZERO;
	/**
	 * Consume balance from userConsume.totalAmount, or zero when the server sends none; the upper
	 * bound for balanceAmount2.
	 */
	public BigDecimal consumeAmount = BigDecimal.ZERO;
	public BigDecimal couponPrice = BigDecimal.ZERO;
	/**
	 * The most yuan the member's points can cover, from userPoints.deductibleAmount; the upper
	 * bound for balanceAmount.
	 */
	public BigDecimal maxPointsAmount = BigDecimal.ZERO;
	/**
	 * Learning fund balance from learningFund.totalAmount; the upper bound for couponAmount2, and
	 * a zero value hides the fund row.
	 */
	public BigDecimal totalPoints = BigDecimal.ZERO;
	/**
	 * Per-person flow fee from the flowFee JSON field; updateSummary multiplies it by the attendee
	 * count to get the flow total.
	 */
	public BigDecimal flowAmount = BigDecimal.ZERO;

	/**
	 * The three deduction flags. couponChecked covers points and is driven by agreeToggle,
	 * balanceChecked covers the learning fund through balanceSwitch, and redPacketChecked covers
	 * the consume balance through redPacketSwitch. The listeners flip them rather than reading the
	 * buttons, and applyDeductions clears a flag whose source finds nothing left to cover.
	 */
	public boolean couponChecked = false;
	public boolean balanceChecked = false;
	public boolean redPacketChecked = false;

	public BigDecimal deductibleAmount = BigDecimal.ZERO;

	public boolean isOnlineReview = false;

	public BigDecimal onlineReviewFee = BigDecimal.ZERO;
	/**
	 * Running sum of the hongbao plus the points, fund and consume deductions. deductionShare adds
	 * to it and compares it with flowFee, and updateSummary subtracts it from the order total to
	 * get the amount to pay.
	 */
	public BigDecimal couponDeduction = BigDecimal.ZERO;
	/**
	 * The whole order total, course fees plus flow fees, written by each updateSummary call. The
	 * deduction code treats it as the ceiling couponDeduction may reach, and a zero value blocks
	 * the hongbao picker.
	 */
	public BigDecimal flowFee = BigDecimal.ZERO;
	public BigDecimal totalPayment = BigDecimal.ZERO;
	public BigDecimal realPayment = BigDecimal.ZERO;

	/**
	 * Per-attendee coupons chosen in the coupon picker (result code 2). While it is non-empty the
	 * three switches and the hongbao entry are refused with a warning, and submit demands exactly
	 * one coupon per attendee.
	 */
	public List<CouponRecord> selectedCoupons = new ArrayList<CouponRecord>();
	/**
	 * Coupon list from coupons.couponList. It is handed to the coupon picker and replaced by the
	 * picker's "newList" extra when the picker returns.
	 */
	public List<CouponRecord> couponRecords = new ArrayList<CouponRecord>();
	/**
	 * Hongbao records chosen in the hongbao picker (result code 3); the price and id of its first
	 * entry are used. While it is non-empty the coupon entry is refused.
	 */
	public List<CouponRecord> availableCoupons = new ArrayList<CouponRecord>();
	/**
	 * Hongbao list from the hongbao JSON array, handed whole to the hongbao picker.
	 */
	public List<CouponRecord> allCoupons = new ArrayList<CouponRecord>();

	/**
	 * Id lists rebuilt just before each picker launch: selectedCouponIds from selectedCoupons for
	 * the coupon picker, availableCouponIds from availableCoupons for the hongbao picker, each
	 * sent as "list2".
	 */
	public ArrayList<Integer> selectedCouponIds = new ArrayList<Integer>();
	public ArrayList<Integer> availableCouponIds = new ArrayList<Integer>();
	public int couponCount = 0;
	public int couponNumber = 0;
	public boolean isLoaded = false;
	public BigDecimal fullPrice = BigDecimal.ZERO;
	/**
	 * Attend option posted as attend_method: "1", "2" or "3" from the option views, preset by
	 * initAttendMethod. Submit refuses an empty value when attendMethodShown is set.
	 */
	public String attendMethod = "";
	public Boolean hongbaoFlag = Boolean.FALSE;
	public Boolean deletable = Boolean.FALSE;
	/**
	 * The course's openingMethod. "1"/"2" and "3" choose which option initAttendMethod presets,
	 * and "3" also makes submit demand a passed certification first.
	 */
	public String attendType = "";
	public BigDecimal discountedPrice = BigDecimal.ZERO;
	public BigDecimal discountAmount = BigDecimal.ZERO;

	// dismisses the progress dialog on message 1
	public Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	      // Message 1 is posted by both submit callbacks; the null and isShowing checks let it
	      // arrive harmlessly when the dialog was never made or is already gone. Other codes are
	      // ignored.
	      switch(msg.what) {
	      case 1: {
	        if (progressDialog != null && progressDialog.isShowing()) {
	          progressDialog.dismiss();
	        }
	        break;
	      }
	      }
	    }
	};

	public boolean isBinding = false;

	// forwards authorization results to authHandler: 1 complete, 2 error, 3 cancel
	public PlatformActionListener platformListener = new PlatformActionListener() {
		// Each result is wrapped in a Message and sent to authHandler instead of being handled
		// here, so the toasts and the bind request run on the thread that built the activity,
		// whatever thread delivers the callback. Code 2 marks an error, 1 completion and 3
		// cancellation, and msg.obj carries the platform.
		@Override
		public void onError(Platform platform, int action, Throwable t) {
		  Log.i("status:", "onError");
		  Message msg = Message.obtain();
		  msg.what = 2;
		  msg.obj = platform;
		  getAuthHandler(V9ActivityEnrollActivity.this).sendMessage(msg);
		  t.printStackTrace();
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		  Log.i("status:", "onComplete");
		  Log.i("platform:", platform.getName());

		  // Prints every field of the returned user data to standard output, one key and value per
		  // line.
		  for (Map.Entry<String, Object> entry : res.entrySet()) {
		    Object key = entry.getKey();
		    Object val = entry.getValue();

		    System.out.println(key + "： " + val);
		  }

		  // action 8: user info request
		  if (action == 8) {
		    PlatformDb platDB = platform.getDb();
		    platDB.getToken();
		    platDB.getUserGender();
		    platDB.getUserIcon();
		    platDB.getUserId();
		    platDB.getUserName();
		  }

		  // Code 1 reaches authHandler for any action, so each completed authorization goes on to
		  // loginWithPlatform.
		  Message msg = Message.obtain();
		  msg.what = 1;
		  msg.obj = platform;
		  getAuthHandler(V9ActivityEnrollActivity.this).sendMessage(msg);
		}

		@Override
		public void onCancel(Platform platform, int action) {
		  Log.i("status:", "onCancel");
		  Message msg = Message.obtain();
		  msg.what = 3;
		  msg.obj = platform;
		  getAuthHandler(V9ActivityEnrollActivity.this).sendMessage(msg);
		}
	};

	/**
	 * Built with the no-argument Handler constructor while the activity is created, so it runs on
	 * the main thread. Code 1 shows a toast and posts the bind request with the authorized
	 * platform; codes 2 and 3 just show a toast.
	 */
	public Handler authHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	  		super.handleMessage(msg);
	  		switch (msg.what) {
	  			case 1: {
	  			  Toast.makeText(getContext(V9ActivityEnrollActivity.this), "授权成功", Toast.LENGTH_SHORT).show();
	  			  // msg.obj is the Platform that platformListener attached to the message.
	  			  Platform platform = (Platform) msg.obj;

	  			  PlatformDb platDB = platform.getDb();
	  			  Log.i("platDB", platDB.toString());
	  			  V9ActivityEnrollActivity.this.loginWithPlatform(platform);
	  			  break;
	  			}
	  			case 2: {
	  			  Toast.makeText(getContext(V9ActivityEnrollActivity.this), "授权失败", Toast.LENGTH_SHORT).show();
	  			  break;
	  			}
	  			case 3: {
	  			  Toast.makeText(getContext(V9ActivityEnrollActivity.this), "授权取消", Toast.LENGTH_SHORT).show();
	  			  break;
	  			}
	  		}
		}
	};

	// Static accessors used by the screen's inner classes.

	public static boolean getDialogShowing(V9ActivityEnrollActivity activity) {
		return activity.isDialogShowing;
	}

	/**
	 * Each static helper from here on reads, writes or calls one member of the given activity; the
	 * inner request and listener classes reach the screen through them with
	 * V9ActivityEnrollActivity.this. Several map to fields whose names differ from the helper's,
	 * as noted below.
	 */
	public static void callShowContacts(V9ActivityEnrollActivity activity) {
		activity.renderContacts();
	}

	public static boolean getLoaded(V9ActivityEnrollActivity activity) {
		return activity.isLoaded;
	}

	public static void callUpdateAmounts(V9ActivityEnrollActivity activity) {
		activity.updateSummary();
	}

	public static BigDecimal getTotalPoints(V9ActivityEnrollActivity activity) {
		return activity.totalPoints;
	}

	public static void callShowWeChatDialog(V9ActivityEnrollActivity activity) {
		activity.showWxBindDialog();
	}

	public static BigDecimal getCouponAmount2(V9ActivityEnrollActivity activity) {
		return activity.couponAmount2;
	}

	public static void callRefreshEnrollInfo(V9ActivityEnrollActivity activity) {
		activity.loadEnrollInfo();
	}

	public static TextView getPointsAmountView(V9ActivityEnrollActivity activity) {
		return activity.pointsAmountView;
	}

	public static RelativeLayout getLearnLayout(V9ActivityEnrollActivity activity) {
		return activity.learnLayout;
	}

	public static EditText getInputField(V9ActivityEnrollActivity activity) {
		return activity.inputField;
	}

	public static Handler getAuthHandler(V9ActivityEnrollActivity activity) {
		return activity.authHandler;
	}

	public static BigDecimal getDiscountedPrice(V9ActivityEnrollActivity activity) {
		return activity.discountedPrice;
	}

	public static String getAttendType(V9ActivityEnrollActivity activity) {
		return activity.attendType;
	}

	public static TextView getGradeView(V9ActivityEnrollActivity activity) {
		return activity.gradeView;
	}

	public static BigDecimal getDeductibleAmount(V9ActivityEnrollActivity activity) {
		return activity.deductibleAmount;
	}

	public static ProgressBar getLoadingBar(V9ActivityEnrollActivity activity) {
		return activity.loadingBar;
	}

	public static ProgressDialog getProgressDialog(V9ActivityEnrollActivity activity) {
		return activity.progressDialog;
	}

	public static EnrollContact getContact(V9ActivityEnrollActivity activity) {
		return activity.contact;
	}

	public static RelativeLayout getAddRelationLayout(V9ActivityEnrollActivity activity) {
		return activity.addRelationLayout;
	}

	public static RelativeLayout getFlowLayout(V9ActivityEnrollActivity activity) {
		return activity.flowLayout;
	}

	public static TextView getDiscountView(V9ActivityEnrollActivity activity) {
		return activity.discountView;
	}

	public static BigDecimal getMaxPointsAmount(V9ActivityEnrollActivity activity) {
		return activity.maxPointsAmount;
	}

	public static BigDecimal getBalanceAmount(V9ActivityEnrollActivity activity) {
		return activity.balanceAmount;
	}

	public static RelativeLayout getBalanceLayout(V9ActivityEnrollActivity activity) {
		return activity.balanceLayout;
	}

	public static ToggleButton getAgreeToggle(V9ActivityEnrollActivity activity) {
		return activity.agreeToggle;
	}

	public static ToggleButton getBalanceSwitch(V9ActivityEnrollActivity activity) {
		return activity.balanceSwitch;
	}

	public static ToggleButton getRedPacketSwitch(V9ActivityEnrollActivity activity) {
		return activity.redPacketSwitch;
	}

	public static int getCouponCount(V9ActivityEnrollActivity activity) {
		return activity.couponCount;
	}

	public static TextView getTitleView(V9ActivityEnrollActivity activity) {
		return activity.titleView;
	}

	public static Course getCourse(V9ActivityEnrollActivity activity) {
		return activity.course;
	}

	/**
	 * Returns balanceAmountView, the row loadEnrollInfo fills with the consume balance.
	 */
	public static TextView getFundBalanceView(V9ActivityEnrollActivity activity) {
		return activity.balanceAmountView;
	}

	public static AlertDialog getAlertDialog(V9ActivityEnrollActivity activity) {
		return activity.alertDialog;
	}

	public static BigDecimal getFullPrice(V9ActivityEnrollActivity activity) {
		return activity.fullPrice;
	}

	public static AlertDialog getWxDialog(V9ActivityEnrollActivity activity) {
		return activity.wxDialog;
	}

	public static void setHongbaoFlag(V9ActivityEnrollActivity activity, Boolean flag) {
		activity.hongbaoFlag = flag;
	}

	public static Boolean getHongbaoFlag(V9ActivityEnrollActivity activity) {
		return activity.hongbaoFlag;
	}

	public static void setAttendMethod(V9ActivityEnrollActivity activity, String value) {
		activity.attendMethod = value;
	}

	public static RelativeLayout getHongbaoLayout(V9ActivityEnrollActivity activity) {
		return activity.hongbaoLayout;
	}

	public static void setConsumeAmount(V9ActivityEnrollActivity activity, BigDecimal decimal) {
		activity.consumeAmount = decimal;
	}

	public static String getAttendMethod(V9ActivityEnrollActivity activity) {
		return activity.attendMethod;
	}

	public static void setBalanceAmount2(V9ActivityEnrollActivity activity, BigDecimal decimal) {
		activity.balanceAmount2 = decimal;
	}

	public static TextView getHongbaoView(V9ActivityEnrollActivity activity) {
		return activity.hongbaoView;
	}

	public static void setDiscountAmount(V9ActivityEnrollActivity activity, BigDecimal decimal) {
		activity.discountAmount = decimal;
	}

	public static TextView getHongbaoAmountView(V9ActivityEnrollActivity activity) {
		return activity.hongbaoAmountView;
	}

	public static void setOrderCode(V9ActivityEnrollActivity activity, String value) {
		activity.orderCode = value;
	}

	public static TextView getHongbaoUsableView(V9ActivityEnrollActivity activity) {
		return activity.hongbaoUsableView;
	}

	public static void setFlowAmount(V9ActivityEnrollActivity activity, BigDecimal decimal) {
		activity.flowAmount = decimal;
	}

	public static BigDecimal getConsumeAmount(V9ActivityEnrollActivity activity) {
		return activity.consumeAmount;
	}

	public static void setCouponNumber(V9ActivityEnrollActivity activity, int value) {
		activity.couponNumber = value;
	}

	public static BigDecimal getBalanceAmount2(V9ActivityEnrollActivity activity) {
		return activity.balanceAmount2;
	}

	public static void setCouponAmount(V9ActivityEnrollActivity activity, BigDecimal decimal) {
		activity.couponAmount = decimal;
	}

	public static TextView getFlowAmountView(V9ActivityEnrollActivity activity) {
		return activity.flowAmountView;
	}

	public static void setDeletable(V9ActivityEnrollActivity activity, Boolean flag) {
		activity.deletable = flag;
	}

	public static RelativeLayout getPointsLayout(V9ActivityEnrollActivity activity) {
		return activity.pointsLayout;
	}

	public static void setDialogShowing(V9ActivityEnrollActivity activity, boolean showing) {
		activity.isDialogShowing = showing;
	}

	public static Context getContext(V9ActivityEnrollActivity activity) {
		return activity.context;
	}

	public static void setLoaded(V9ActivityEnrollActivity activity, boolean loaded) {
		activity.isLoaded = loaded;
	}

	public static TextView getTimeView(V9ActivityEnrollActivity activity) {
		return activity.timeView;
	}

	public static void setTotalPoints(V9ActivityEnrollActivity activity, BigDecimal decimal) {
		activity.totalPoints = decimal;
	}

	public static BigDecimal getDiscountAmount(V9ActivityEnrollActivity activity) {
		return activity.discountAmount;
	}

	public static void setCouponAmount2(V9ActivityEnrollActivity activity, BigDecimal decimal) {
		activity.couponAmount2 = decimal;
	}

	public static int getEnrollType(V9ActivityEnrollActivity activity) {
		return activity.enrollType;
	}

	public static void setDiscountedPrice(V9ActivityEnrollActivity activity, BigDecimal decimal) {
		activity.discountedPrice = decimal;
	}

	public static BigDecimal getFlowAmount(V9ActivityEnrollActivity activity) {
		return activity.flowAmount;
	}

	public static void setAttendType(V9ActivityEnrollActivity activity, String value) {
		activity.attendType = value;
	}

	public static TextView getPayAmountView(V9ActivityEnrollActivity activity) {
		return activity.payAmountView;
	}

	public static void setDeductibleAmount(V9ActivityEnrollActivity activity, BigDecimal decimal) {
		activity.deductibleAmount = decimal;
	}

	public static RelativeLayout getBalanceLayout2(V9ActivityEnrollActivity activity) {
		return activity.balanceLayout2;
	}

	public static void setContact(V9ActivityEnrollActivity activity, EnrollContact contact) {
		activity.contact = contact;
	}

	public static View getFlowView(V9ActivityEnrollActivity activity) {
		return activity.flowView;
	}

	public static void setMaxPointsAmount(V9ActivityEnrollActivity activity, BigDecimal decimal) {
		activity.maxPointsAmount = decimal;
	}

	public static TextView getAmountView(V9ActivityEnrollActivity activity) {
		return activity.amountView;
	}

	public static void setBalanceAmount(V9ActivityEnrollActivity activity, BigDecimal decimal) {
		activity.balanceAmount = decimal;
	}

	public static int getCouponNumber(V9ActivityEnrollActivity activity) {
		return activity.couponNumber;
	}

	public static void setCouponCount(V9ActivityEnrollActivity activity, int value) {
		activity.couponCount = value;
	}

	public static BigDecimal getCouponPrice(V9ActivityEnrollActivity activity) {
		return activity.couponPrice;
	}

	public static void callBindPlatform(V9ActivityEnrollActivity activity, Platform platform) {
		activity.bindPlatform(platform);
	}

	public static BigDecimal getCouponAmount(V9ActivityEnrollActivity activity) {
		return activity.couponAmount;
	}

	/**
	 * Runs loadContactMyself, which sets certified from the contact/myself reply.
	 */
	public static void callShowRealNameDialog(V9ActivityEnrollActivity activity) {
		activity.loadContactMyself();
	}

	public static Boolean getDeletable(V9ActivityEnrollActivity activity) {
		return activity.deletable;
	}

	/**
	 * Runs checkCertification.
	 */
	public static void callCheckRealName(V9ActivityEnrollActivity activity) {
		activity.checkCertification();
	}

	public static BigDecimal getZeroAmount(V9ActivityEnrollActivity activity) {
		return activity.zeroAmount;
	}

	public static boolean isCertified(V9ActivityEnrollActivity activity) {
		return activity.certified;
	}

	public static void setCertified(V9ActivityEnrollActivity activity, boolean certified) {
		activity.certified = certified;
	}

	/**
	 * Returns price, the per-attendee course fee that updateSummary multiplies by the attendee
	 * count.
	 */
	public static BigDecimal getUnitPrice(V9ActivityEnrollActivity activity) {
		return activity.price;
	}

	/**
	 * Writes price, the per-attendee fee used in every total; setOriginalAmount below writes the
	 * enrollAmount field instead.
	 */
	public static void setEnrollAmount(V9ActivityEnrollActivity activity, BigDecimal decimal) {
		activity.price = decimal;
	}

	/**
	 * Writes enrollAmount, which holds the same server value as price after a load.
	 */
	public static void setOriginalAmount(V9ActivityEnrollActivity activity, BigDecimal decimal) {
		activity.enrollAmount = decimal;
	}

	/**
	 * Stores into intakeType, the label shown in brackets after the unit price in the grade line.
	 */
	public static void setPriceUnit(V9ActivityEnrollActivity activity, String intakeType) {
		activity.intakeType = intakeType;
	}

	/**
	 * Reads enbaleCoupon, the coupon count shown on the coupon entry; setCouponSize writes the
	 * same field.
	 */
	public static int getAvailableCouponCount(V9ActivityEnrollActivity activity) {
		return activity.enbaleCoupon;
	}

	public static void setCouponSize(V9ActivityEnrollActivity activity, int count) {
		activity.enbaleCoupon = count;
	}

	/**
	 * Reads availableCouponCount, the hongbao count shown on discountText; setHongbaoSize writes
	 * it.
	 */
	public static int getAvailableHongbaoCount(V9ActivityEnrollActivity activity) {
		return activity.availableCouponCount;
	}

	public static void setHongbaoSize(V9ActivityEnrollActivity activity, int count) {
		activity.availableCouponCount = count;
	}

	/**
	 * Returns couponEntry, the per-attendee coupon entry.
	 */
	public static TextView getAvailableCouponView(V9ActivityEnrollActivity activity) {
		return activity.couponEntry;
	}

	/**
	 * Returns discountText, the hongbao entry.
	 */
	public static TextView getAvailableHongbaoView(V9ActivityEnrollActivity activity) {
		return activity.discountText;
	}

	/**
	 * Returns packagesView, which shows the consume-balance deduction balanceAmount2.
	 */
	public static TextView getCouponDeductionView(V9ActivityEnrollActivity activity) {
		return activity.packagesView;
	}

	/**
	 * Returns learnAmountView, which shows the learning fund balance.
	 */
	public static TextView getConsumeBalanceView(V9ActivityEnrollActivity activity) {
		return activity.learnAmountView;
	}

	/**
	 * Returns learnView, which shows the learning fund deduction couponAmount2.
	 */
	public static TextView getCoupon2DeductionView(V9ActivityEnrollActivity activity) {
		return activity.learnView;
	}

	/**
	 * Returns balanceLayout, the same view as getBalanceLayout.
	 */
	public static RelativeLayout getDeductionLayout(V9ActivityEnrollActivity activity) {
		return activity.balanceLayout;
	}

	/**
	 * Returns allMoneyView, the order amount line that updateSummary also writes.
	 */
	public static TextView getTotalPriceView(V9ActivityEnrollActivity activity) {
		return activity.allMoneyView;
	}

	/**
	 * Returns flowView, the same view as getFlowView.
	 */
	public static View getAttendMethodLabelView(V9ActivityEnrollActivity activity) {
		return activity.flowView;
	}

	/**
	 * Returns flowLayout, the same layout as getFlowLayout.
	 */
	public static RelativeLayout getUnitPriceLayout(V9ActivityEnrollActivity activity) {
		return activity.flowLayout;
	}

	public static RelativeLayout getAttendMethodLayout(V9ActivityEnrollActivity activity) {
		return activity.attendMethodLayout;
	}

	public static void setAttendMethodShown(V9ActivityEnrollActivity activity, boolean shown) {
		activity.attendMethodShown = shown;
	}

	/**
	 * isDbm and setDbm read and write isModifyIdcard, which shows the add-attendee row and the
	 * per-row delete buttons.
	 */
	public static boolean isDbm(V9ActivityEnrollActivity activity) {
		return activity.isModifyIdcard;
	}

	public static void setDbm(V9ActivityEnrollActivity activity, boolean dbm) {
		activity.isModifyIdcard = dbm;
	}

	public static void setOnlineReviewFee(V9ActivityEnrollActivity activity, BigDecimal decimal) {
		activity.onlineReviewFee = decimal;
	}

	/**
	 * Runs updatePriceViews; the totals are recomputed through callUpdateAmounts instead.
	 */
	public static void refreshEnrollView(V9ActivityEnrollActivity activity) {
		activity.updatePriceViews();
	}

	/**
	 * Writes loaded, the in-flight submit flag, not the isLoaded flag that getLoaded returns.
	 */
	public static void setLoading(V9ActivityEnrollActivity activity, boolean loading) {
		activity.loaded = loading;
	}

	/** The course lets the attendee choose how to attend (attendMethodShow). */
	public boolean attendMethodShown;

	/**
	 * A still-valid authorization is removed before showUser(null) is called. The result arrives
	 * through the platform's action listener, which is platformListener when this is reached from
	 * loginByWeixin, and then goes on to authHandler and loginWithPlatform.
	 */
	public final void bindPlatform(Platform platform) {
	    Log.i("login_authorize", platform.getName());
	    if (platform.isAuthValid()) {
	        platform.removeAccount(true);
	    }
	    platform.showUser(null);

	    isBinding = true;
	    AppConfig.sessionValueB = "binding";
	    CrashApplication.getInstance().isFinish("bind_weixin");
	}
    public RelativeLayout rootLayout;
    public int enrollKind;
    public boolean certified;
    public TextView couponEntryView;
    public TextView discountTextView;
    public EditText remarkEdit;
    public TextView allMoneyView;
    public TextView attendMethodView;
    public TextView attendMethodLabel;
    public BigDecimal enrollAmount;
    public BigDecimal pointsDeduction;
    public BigDecimal couponDeduction2;
    public boolean onlineReviewChecked;
    public BigDecimal fundAmount;
    public BigDecimal fundDeduction;
    public BigDecimal consumeDeduction;
    public BigDecimal payAmount;
    public int selectedPosition;

    /**
     * Shows a progress dialog and asks the server for the member's certification, phone and
     * WeChat-bind status; each callback dismisses the dialog. Within this method certified becomes
     * true just when the reply has code 0, isCertification and isMobileValidate are true, and
     * isWxbind is not false. The submit button reads that flag for attendType "3". A missing
     * isCertification or isMobileValidate key makes getBoolean throw into the catch, which sets
     * certified to false.
     */
    public final void checkCertification() {
        showDialg("正在进行身份验证");
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "certification_status", false) {
            @Override
            public void onError(VolleyError error) {
                if (getProgressDialog(V9ActivityEnrollActivity.this) != null && getProgressDialog(V9ActivityEnrollActivity.this).isShowing()) {
                    getProgressDialog(V9ActivityEnrollActivity.this).dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (getProgressDialog(V9ActivityEnrollActivity.this) != null && getProgressDialog(V9ActivityEnrollActivity.this).isShowing()) {
                    getProgressDialog(V9ActivityEnrollActivity.this).dismiss();
                }
                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    if (code == 0) {
                        JSONObject obj = result.getJSONObject("data");
                        Log.i("showWxBindDialog", String.valueOf(obj.optBoolean("isWxbind")));
                        if (obj.getBoolean("isCertification")) {
                            if (obj.getBoolean("isMobileValidate")) {
                                // A missing isWxbind key counts as bound and marks the member
                                // certified; an explicit false opens the bind dialog and leaves
                                // certified as it was.
                                if (obj.has("isWxbind") && !obj.getBoolean("isWxbind")) {
                                    showWxBindDialog();
                                } else {
                                    setCertified(V9ActivityEnrollActivity.this,true);
                                    Log.i("activity.isReally", String.valueOf(isCertified(V9ActivityEnrollActivity.this)));
                                }
                            } else {
                                //验证手机
                                Member member = new Member();
                                // The phone-check screen gets a Member carrying just the uid and
                                // an empty phone number, with from set to 1 and a title extra.
                                member.setId(CrashApplication.getInstance().getUid());
                                member.setMobilephone("");
                                Intent intent = new Intent(V9ActivityEnrollActivity.getContext(V9ActivityEnrollActivity.this), V9PhoneCheckActivity.class);
                                intent.putExtra("member", member);
                                intent.putExtra("from", 1);
                                intent.putExtra("title", "手机验证");
                                startActivityForResult(intent, 1);
                            }
                        } else {
                            //未进行身份验证，通知身份验证
                            Intent intent = new Intent(V9ActivityEnrollActivity.getContext(V9ActivityEnrollActivity.this), MemeberApplyDialogActivity.class);
                            // The certification prompt is opened with from set to 2 and request
                            // code 200; onActivityResult re-runs this check when a result code of
                            // 200 comes back.
                            intent.putExtra("from", 2);
                            startActivityForResult(intent, 200);
                        }
                    } else {
                        // A non-zero code shows the server's message and leaves certified
                        // unchanged.
                        Toast.makeText(V9ActivityEnrollActivity.getContext(V9ActivityEnrollActivity.this), result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A parse failure, including a missing boolean key, counts as not certified.
                    setCertified(V9ActivityEnrollActivity.this,false);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Fetches the pre-enrollment data and rebuilds every list, amount and row from it. initViews
     * must have run first, because the loading bar is shown before the request and onSuccess
     * writes views throughout.
     */
    public final void loadEnrollInfo() {
        loadingBar.setVisibility(View.VISIBLE);
        // The path carries enrollKind (the member uid set in onCreate), the course id and
        // enrollType, in that order.
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/ec3/enroll/pre/" + enrollKind + "/" + course.getId() + "/" + enrollType);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "ec_contact_pre", false) {
            @Override
            public void onError(VolleyError error) {
                // On a network error only the bar is hidden; lists and amounts from any earlier
                // load stay as they were.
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
                        // Every list, including the chosen coupons and hongbao, is emptied before
                        // parsing, so a reload replaces rather than appends.
                        contacts.clear();
                        couponRecords.clear();
                        allCoupons.clear();
                        availableCoupons.clear();
                        selectedCoupons.clear();
                        availableCouponIds.clear();
                        selectedCouponIds.clear();
                        // Unknown JSON fields are ignored so extra server fields do not make
                        // readValue throw; any other mapping error still lands in the catch below.
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        EnrollContact myInfo = objectMapper.readValue(json.getJSONObject("myInfo").toString(), EnrollContact.class);
                        setContact(V9ActivityEnrollActivity.this,myInfo);
                        // After a load the member's own record is the only attendee.
                        contacts.add(getContact(V9ActivityEnrollActivity.this));


                        getTimeView(V9ActivityEnrollActivity.this).setText(json.getString("actPlace"));
                        // enrollAmount is stored twice: into price, the per-attendee fee behind
                        // every total, and into the enrollAmount field. BigDecimal.valueOf(double)
                        // goes through the double's shortest decimal text, so 199.9 stays 199.9
                        // rather than a long binary fraction.
                        setEnrollAmount(V9ActivityEnrollActivity.this,BigDecimal.valueOf(json.getDouble("enrollAmount")));
                        setOriginalAmount(V9ActivityEnrollActivity.this,BigDecimal.valueOf(json.getDouble("enrollAmount")));
                        // The JSON enrollType here is a text label stored in intakeType for the
                        // grade line; it is separate from the int enrollType taken from the
                        // intent.
                        setPriceUnit(V9ActivityEnrollActivity.this,json.getString("enrollType"));
                        //所有优惠卷
                        JSONObject aicClass = json.getJSONObject("coupons");
                        // Each couponList entry becomes a CouponRecord for the coupon picker; the
                        // hongbao array below fills allCoupons for the hongbao picker in the same
                        // way.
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
                        // With a deductibleAmount the points row is shown, and its text gives
                        // maxUP points worth maxPointsAmount yuan. Without one the cap is zero and
                        // the row's visibility is left alone. Both branches reset balanceAmount to
                        // zero, dropping any earlier points deduction.
                        if (userPoints.has("deductibleAmount") && !userPoints.isNull("deductibleAmount")) {
                            setMaxPointsAmount(V9ActivityEnrollActivity.this,BigDecimal.valueOf(userPoints.getDouble("deductibleAmount")));
                            setBalanceAmount(V9ActivityEnrollActivity.this,getZeroAmount(V9ActivityEnrollActivity.this));
                            getAmountView(V9ActivityEnrollActivity.this).setText(getResources().getString(R.string.hongbao_can_use)+userPoints.getInt("maxUP") + getResources().getString(R.string.score_dk) + getMaxPointsAmount(V9ActivityEnrollActivity.this) + "元");
                            getPointsLayout(V9ActivityEnrollActivity.this).setVisibility(View.VISIBLE);

                        }else {
                            setMaxPointsAmount(V9ActivityEnrollActivity.this,getZeroAmount(V9ActivityEnrollActivity.this));
                            setBalanceAmount(V9ActivityEnrollActivity.this,getZeroAmount(V9ActivityEnrollActivity.this));
                            getAmountView(V9ActivityEnrollActivity.this).setText(getResources().getString(R.string.hongbao_can_use)+"0" + getResources().getString(R.string.score_dk) + getMaxPointsAmount(V9ActivityEnrollActivity.this) + "元");
                        }
                        JSONObject userConsume = json.getJSONObject("userConsume");
                        // The consume balance follows the same pattern: consumeAmount caps
                        // balanceAmount2, which is reset to zero, and balanceLayout2 is shown only
                        // when an amount came back.
                        if (userConsume.has("totalAmount") && !userConsume.isNull("totalAmount")) {
                            setConsumeAmount(V9ActivityEnrollActivity.this,BigDecimal.valueOf(userConsume.getDouble("totalAmount")));
                            setBalanceAmount2(V9ActivityEnrollActivity.this,getZeroAmount(V9ActivityEnrollActivity.this));

                            getBalanceLayout2(V9ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        }else {
                            setConsumeAmount(V9ActivityEnrollActivity.this,getZeroAmount(V9ActivityEnrollActivity.this));
                            setBalanceAmount2(V9ActivityEnrollActivity.this,getZeroAmount(V9ActivityEnrollActivity.this));

                        }

                            // These two lines run in both branches. getFundBalanceView is
                            // balanceAmountView and getCouponDeductionView is packagesView, so
                            // they show the consume balance and its deduction, which is zero just
                            // after a load.
                            getFundBalanceView(V9ActivityEnrollActivity.this).setText("(当前余额:"+getString(R.string.teacher_withdraw_fuhao)+getConsumeAmount(V9ActivityEnrollActivity.this) + ")");
                            getCouponDeductionView(V9ActivityEnrollActivity.this).setText("已抵扣" + getBalanceAmount2(V9ActivityEnrollActivity.this) + "元");

                        JSONObject learningFund = json.getJSONObject("learningFund");
                        // A present fund amount shows the row, but exactly zero hides it again;
                        // compareTo ignores scale, so 0.00 hides it too.
                        if (learningFund.has("totalAmount") && !learningFund.isNull("totalAmount")) {
                            setTotalPoints(V9ActivityEnrollActivity.this,BigDecimal.valueOf(learningFund.getDouble("totalAmount")));
                            setCouponAmount2(V9ActivityEnrollActivity.this,getZeroAmount(V9ActivityEnrollActivity.this));
                            getLearnLayout(V9ActivityEnrollActivity.this).setVisibility(View.VISIBLE);

                            if (getTotalPoints(V9ActivityEnrollActivity.this).compareTo(BigDecimal.ZERO) == 0){
                                getLearnLayout(V9ActivityEnrollActivity.this).setVisibility(View.GONE);
                            }
                        } else {
                                setTotalPoints(V9ActivityEnrollActivity.this,getZeroAmount(V9ActivityEnrollActivity.this));
                                setCouponAmount2(V9ActivityEnrollActivity.this,getZeroAmount(V9ActivityEnrollActivity.this));

                            getLearnLayout(V9ActivityEnrollActivity.this).setVisibility(View.GONE);
                        }
                        // learnAmountView shows the fund balance and learnView the fund deduction,
                        // which was reset to zero above.
                        getConsumeBalanceView(V9ActivityEnrollActivity.this).setText("(当前余额:"+getString(R.string.teacher_withdraw_fuhao)+getTotalPoints(V9ActivityEnrollActivity.this) + ")");
                        getCoupon2DeductionView(V9ActivityEnrollActivity.this).setText("已抵扣" + getCouponAmount2(V9ActivityEnrollActivity.this) + "元");

                        // This summary runs before flowAmount is set on the next lines, so its
                        // totals still use the previous flow fee. initAttendMethod and
                        // callShowContacts below recompute them with the new one.
                        callUpdateAmounts(V9ActivityEnrollActivity.this);
                        getDeductionLayout(V9ActivityEnrollActivity.this).setVisibility(View.VISIBLE);

                        // The per-person flow fee from the server; updateSummary multiplies it by
                        // the attendee count.
                        setFlowAmount(V9ActivityEnrollActivity.this, BigDecimal.valueOf(json.getDouble("flowFee")));

                        // A unit price strictly above zero (compareTo returns 1) shows the order
                        // amount, price times the attendee count, which is one after a load, and
                        // reveals the flow rows.
                        if (getUnitPrice(V9ActivityEnrollActivity.this).compareTo(BigDecimal.ZERO) == 1) {
                            getTotalPriceView(V9ActivityEnrollActivity.this).setText( getString(R.string.teacher_withdraw_fuhao)+getUnitPrice(V9ActivityEnrollActivity.this).multiply(BigDecimal.valueOf(contacts.size())));
                            getAttendMethodLabelView(V9ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                            getUnitPriceLayout(V9ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        }
                       // attendMethodShown decides whether submit insists on an attend option; the
                       // option row is shown either way.
                       setAttendMethodShown(V9ActivityEnrollActivity.this, json.getBoolean("attendMethodShow"));
                        getAttendMethodLayout(V9ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        // isDbm switches on the add-attendee row here and the per-row delete
                        // buttons drawn by renderContacts.
                        setDbm(V9ActivityEnrollActivity.this,json.getBoolean("isDbm"));
                        if (isDbm(V9ActivityEnrollActivity.this)) {
                            getAddRelationLayout(V9ActivityEnrollActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            getAddRelationLayout(V9ActivityEnrollActivity.this).setVisibility(View.GONE);
                        }


                       setOnlineReviewFee( V9ActivityEnrollActivity.this, BigDecimal.valueOf(json.getDouble("onlineReviewFee")));
                       // openingMethod becomes attendType, which initAttendMethod reads a few
                       // lines below to preset the attend option.
                       setAttendType(V9ActivityEnrollActivity.this, json.getString("openingMethod"));


                        Log.i("openingMethod", String.valueOf(getAttendType(V9ActivityEnrollActivity.this)));
                        // The order matters: initAttendMethod needs attendType set, and
                        // callShowContacts draws the rows and runs the final updateSummary with
                        // the loaded prices and flow fee.
                        initAttendMethod();
                        callShowContacts(V9ActivityEnrollActivity.this);
                    } else {
                        Toast.makeText(V9ActivityEnrollActivity.getContext(V9ActivityEnrollActivity.this), result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // Runs for code 0 and error codes alike, refreshing the deduction texts from
                    // whatever amounts are current.
                    refreshEnrollView(V9ActivityEnrollActivity.this);
                } catch (Exception e) {
                    // A parse failure hides the bar; lists emptied or partly refilled before the
                    // failure stay that way.
                    getLoadingBar(V9ActivityEnrollActivity.this).setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Asks for the member's own contact record and reduces the answer to the certified flag: code
     * 0 sets it, any other code or a parse failure clears it, and a network error leaves it
     * unchanged. Each callback dismisses the progress dialog.
     */
    public final void loadContactMyself() {
        showDialg("正在获取身份信息");
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/ec/contact/myself/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "contact_myself", false) {
            @Override
            public void onError(VolleyError error) {
                if (getProgressDialog(V9ActivityEnrollActivity.this) != null && getProgressDialog(V9ActivityEnrollActivity.this).isShowing()) {
                    getProgressDialog(V9ActivityEnrollActivity.this).dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (getProgressDialog(V9ActivityEnrollActivity.this) != null && getProgressDialog(V9ActivityEnrollActivity.this).isShowing()) {
                    getProgressDialog(V9ActivityEnrollActivity.this).dismiss();
                }
                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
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

    /**
     * In updateSummary, jiaoyue holds the course fee for all attendees, allPrice adds the flow
     * fees, youhuijuan is the coupon value and youhuiqian the amount to pay. price is the
     * per-attendee fee written by setEnrollAmount and starts at zero.
     */
    public BigDecimal youhuijuan = BigDecimal.ZERO, youhuidian, youhuiqian, jiaoyue, price = BigDecimal.ZERO,allPrice;
    public String intakeType;// 单人学服费
    public boolean isCheckYouhuijuan, isCheckYouhuidian, isCheckYouhuiqian;

    public BigDecimal payYouhuijuan, payYouhuiqian;
    public BigDecimal pay;
    public BigDecimal flowTotalAmount;// 学服总费用
    public BigDecimal youhuiMax;
    public BigDecimal copySore;
    public List<CouponRecord> hongbaoRecords;
    public int enbaleCoupon;// 可用优惠劵总数量
    public boolean isLoadEnd;

    /**
     * Views of one attendee row. renderContacts fills one holder per contact and stores it as the
     * row's tag; its dateView is bound to the name view and shows the attendee's name.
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
     * Rebuilds the attendee rows from contacts and ends with updateSummary, so a change to
     * contacts that goes through here keeps rows and totals in step.
     */
    public final void renderContacts() {
        if (contacts != null) {

            // Old rows are removed first; without this each call would append a second set of
            // rows.
            contactLayout.removeAllViews();
            // Each row is inflated with attachToRoot false and then attached by addView with these
            // full-width params.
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

                // The arrow icon shows the contact's intake flag as it was when the rows were
                // drawn.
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

                // Each row's listeners capture their own position. Positions stay valid because a
                // delete re-renders every row from the changed list.
                final int index = i;

                // 删除
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Removing an attendee changes every per-head total, so revert drops the
                        // chosen coupons, hongbao and deductions before the rows and summary are
                        // rebuilt.
                        contacts.remove(index);
                        revert();
                        callShowContacts(V9ActivityEnrollActivity.this);
                    }
                });

                // 选中
                holder.arrowView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The flipped intake flag is posted as contacts[i].intake at submit; the
                        // summary is recomputed right away.
                        if (contacts.get(index).isIntake()) {
                            contacts.get(index).setIntake(false);
                        } else {
                            contacts.get(index).setIntake(true);
                        }

                        callUpdateAmounts(V9ActivityEnrollActivity.this);
                    }
                });

                view.setTag(holder);
                contactLayout.addView(view, itemLp);

            }
            // Totals are recomputed once after all rows are added.
            updateSummary();
        }
    }

    /**
     * Recomputes the order from the attendee count and writes the summary views. For example, 3
     * attendees at price 200 with flowAmount 50 give jiaoyue 600, a flow total of 150 and allPrice
     * 750. That total is also stored in flowFee for the deduction code, so deductions computed
     * earlier are checked against the latest count.
     */
    public final void updateSummary() {
        titleView.setText(course.getTitle());
        dateView.setText(course.getDateBetween());
        // The grade line shows the unit price and, in brackets, the intakeType label from the
        // server.
        gradeView.setText(getResources().getString(R.string.sigle_price) + price + "（" + intakeType + "）");
        jiaoyue = BigDecimal.valueOf(contacts.size()).multiply(price);
        BigDecimal re = flowTotalAmount = BigDecimal.valueOf(contacts.size()).multiply(flowAmount);
        flowFee = allPrice = jiaoyue.add(re);

        // 优惠券
        int size = selectedCoupons.size();
        // selectedCoupons must be non-null here. An empty list takes the branch that shows the
        // usable-coupon count.
        if (size > 0) {
            // More coupons than attendees are capped, so 4 coupons for 3 attendees count as 3, and
            // youhuijuan = 3 × 200 = 600. Each coupon covers one attendee's course fee at the unit
            // price, not at the coupon record's own price.
            if (size > contacts.size()) {
                size = contacts.size();
            }

            // 计算优惠券金额
            youhuijuan = BigDecimal.valueOf(size).multiply(price);
            couponEntry.setText(getResources().getString(R.string.select_aleardy) + size + getResources().getString(R.string.kcq_number));

        } else {
            couponEntry.setText(enbaleCoupon + getResources().getString(R.string.kcq_number_can_use));
            youhuijuan = BigDecimal.ZERO;
        }
        // Coupons offset only the course fees, never the flow fee. Continuing the example, 750 -
        // 600 leaves 150 to pay. When there are no coupons, youhuijuan is zero. The hongbao,
        // points, fund and balance deductions held in couponDeduction are taken off as well.
        youhuiqian = allPrice.subtract(youhuijuan).subtract(couponDeduction);

        // 申请人数
        methodTwoLabel.setText(contacts.size() + "人");
        // 学服费
        attendMethodLabel.setText(getString(R.string.teacher_withdraw_fuhao) + re);
        // 订单金额
        allMoneyView.setText(getString(R.string.teacher_withdraw_fuhao) + jiaoyue);
        // 优惠券
        if (youhuijuan.compareTo(BigDecimal.ZERO) == 1) {
            // A positive discount gets a minus sign in front; zero is shown plain.
            // updatePriceViews writes the same line the same way.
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
    /**
     * methodTwoLabel is bound to R.id.number and shows the attendee count; attendMethodView1 to 3
     * are the three attend option texts wired in initListeners.
     */
    public TextView methodTwoLabel, hbtv, packagesView, learnView, attendMethodView1, attendMethodView2, attendMethodView3;
    public TextView submitView;
    public ToggleButton redpacketSwitch, oldSwitch;
    public RelativeLayout attendMethodLayout;

    /**
     * Set from isDbm after a load; it shows the add-attendee row and the delete button on each
     * row.
     */
    public Boolean isModifyIdcard = Boolean.FALSE;
    public boolean isModify;

    /**
     * Set when a submit starts and cleared by either response callback; submit refuses to start
     * another while it is set.
     */
    public boolean loaded;

    /**
     * Binds the layout's views to fields. It must run after setContentView and before any method
     * that writes a view or adds a listener. Several fields take ids that differ from their names:
     * methodTwoLabel is number, attendMethodView is pay_money, attendMethodLabel is flow_money and
     * discountText is hb_tv.
     */
    public final void initViews() {

        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        dateView = (TextView) findViewById(R.id.time1);
        timeView = (TextView) findViewById(R.id.time2);
        gradeView = (TextView) findViewById(R.id.grade);
        methodTwoLabel = (TextView) findViewById(R.id.number);
        couponEntry = (TextView) findViewById(R.id.coupon);
        discountText = (TextView) findViewById(R.id.hb_tv);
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

        agreeToggle = (ToggleButton) findViewById(R.id.select1);
        balanceSwitch = (ToggleButton) findViewById(R.id.select2);
        redPacketSwitch = (ToggleButton) findViewById(R.id.select3);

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
     * Posts the authorized platform account to the bind endpoint for the current member, after
     * authHandler receives a completed authorization. The platform name picks login_type, and
     * identifier and credential carry the platform user id and token.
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
            // Gender is taken from the exported db JSON when present; an export that fails to
            // parse just leaves sex out of the request.
            JSONObject userData = new JSONObject(platform.getDb().exportData());
            if (!userData.isNull("gender"))
                params.put("sex", userData.getString("gender"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The db's platform name is compared with each SDK's NAME constant. WeChat also sends
        // openid, and a platform that matches none is posted without a login_type.
        if (Facebook.NAME.equals(platform.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.FACEBOOK.getCode());
        } else if (Line.NAME.equals(platform.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.LINE.getCode());
        } else if (Wechat.NAME.equals(platform.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.WEIXIN.getCode());
            params.put("openid", openid);
        }

        params.put("identifier", openid);
        params.put("credential", platform.getDb().getToken());
        // 日志中不输出登录凭证
        Map logParams = new HashMap<>(params);
        logParams.remove("credential");
        Log.i("login_params", logParams.toString());

        // Both response paths dismiss the progress dialog. Success shows the server message for
        // code 0 and any other code alike and does not touch certified, so the next submit for
        // attendType "3" checks again.
        new AuthRequest(context, Request.Method.POST, urlString, "login_facebook_line", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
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

    /**
     * Starts a WeChat authorization through ShareSDK with platformListener attached, so the result
     * flows from platformListener to authHandler and then to loginWithPlatform.
     */
    public final void loginByWeixin() {

        Log.i("login_loginByWx", "loginByWx");

        final Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        platform.setPlatformActionListener(platformListener);
        platform.SSOSetting(false);
        // The client check answers through a callback. bindPlatform runs from it only when the
        // flag is true; otherwise a toast is shown and nothing else happens.
        platform.isClientValid(new ShareSDKCallback<Boolean>() {

            @Override
            public void onCallback(Boolean isInstall) {
                if (!isInstall) {
                    Toast.makeText(V9ActivityEnrollActivity.getContext(V9ActivityEnrollActivity.this),
                            getString(R.string.weixin_not_install), Toast.LENGTH_SHORT).show();
                    return;
                }
                callBindPlatform(V9ActivityEnrollActivity.this, platform);
            }

        });

    }

    /**
     * Writes the discount and deduction texts from the current fields without recomputing
     * anything. Callers that change amounts also run updateSummary for the totals.
     */
    public final void updatePriceViews() {
        if (youhuijuan.compareTo(BigDecimal.ZERO) == 1) {
            discountView.setText("-" + getString(R.string.teacher_withdraw_fuhao) + youhuijuan);
        } else {
            discountView.setText(getString(R.string.teacher_withdraw_fuhao) + youhuijuan);
        }
        // With points switched on the row shows the yuan actually taken; otherwise it shows what
        // the points could cover.
        if (couponChecked) {
            amountView.setText("已抵扣" + balanceAmount + "元");
        } else {
            // Points are shown at 100 per yuan, so a maxPointsAmount of 1.25 shows 125 points worth 1.25.
            // intValue drops any fraction of a point.
            amountView.setText(getResources().getString(R.string.hongbao_can_use) + maxPointsAmount.multiply(BigDecimal.valueOf(100)).intValue()
                    + getResources().getString(R.string.score_dk) + maxPointsAmount + "元");
        }
        // packagesView shows the consume deduction and learnView the fund deduction, zero when
        // their switches are off.
        packagesView.setText("已抵扣" + balanceAmount2 + "元");
        learnView.setText("已抵扣" + couponAmount2 + "元");
    }

    /**
     * Wires the form: back, attendees (request 1), coupons (request 2), hongbao (request 3), the
     * score tip, the attend options, the three deduction switches and the submit button.
     */
    public final void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The picker gets the current attendees. A result code of 1 in onActivityResult replaces
        // contacts and resets all deductions.
        addRelationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EnrollAddRelationActivity.class);
                intent.putExtra("list", (Serializable) contacts);
                startActivityForResult(intent, 1);
            }
        });
        // The score rules dialog shows four string resources separated by blank lines; type 1
        // selects its title.
        askImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String warning = getResources().getString(R.string.score_one);
                warning += "\n\n" + getResources().getString(R.string.score_two);
                warning += "\n\n" + getResources().getString(R.string.score_three);
                warning += "\n\n" + getResources().getString(R.string.score_four);
                dialogs(1, warning);
            }
        });
        couponEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Per-attendee coupons exclude the hongbao and every deduction switch.
                if (couponChecked || balanceChecked || redPacketChecked || availableCoupons.size() > 0) {
                    dialogs(2, getResources().getString(R.string.kcq_warning));
                } else if (price.compareTo(BigDecimal.ZERO) == 0) {
                    // With a zero unit price a coupon would deduct nothing, since youhuijuan =
                    // count × 0, so a toast is shown instead of the picker.
                    Toast.makeText(context, getResources().getString(R.string.enroll_free_coupon), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, ActivityEnrollCouponDialogActivity.class);
                    intent.putExtra("phase", course.getPhase());
                    intent.putExtra("id", course.getId());
                    intent.putExtra("list", (Serializable) couponRecords);
                    // The current choice is sent as ids under "list2", rebuilt from
                    // selectedCoupons each time, together with the course phase and id.
                    selectedCouponIds.clear();
                    for (int i = 0; i < selectedCoupons.size(); i++) {
                        selectedCouponIds.add(selectedCoupons.get(i).getId());
                    }
                    intent.putIntegerArrayListExtra("list2", selectedCouponIds);
                    intent.putExtra("index", 2);
                    startActivityForResult(intent, 2);
                }
            }
        });
        discountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flowFee is zero for a free order and before the first summary has run, and
                // either case shows a toast instead of the picker.
                if (flowFee.compareTo(BigDecimal.ZERO) == 0) {
                    Toast.makeText(context, getResources().getString(R.string.enroll_free_hb), Toast.LENGTH_SHORT).show();
                } else if (selectedCoupons.size() == 0) {
                    // The hongbao picker gets allCoupons plus the ids of the current hongbao
                    // choice; result code 3 brings the new choice back to onActivityResult.
                    Intent intent = new Intent(context, V10ActivityHongbaoListActivity.class);
                    intent.putExtra("list", (Serializable) allCoupons);
                    availableCouponIds.clear();
                    for (int i = 0; i < availableCoupons.size(); i++) {
                        availableCouponIds.add(availableCoupons.get(i).getId());
                    }
                    intent.putIntegerArrayListExtra("list2", availableCouponIds);
                    intent.putExtra("index", 3);
                    startActivityForResult(intent, 3);
                } else {
                    dialogs(2, getResources().getString(R.string.kcq_warning));
                }
            }
        });
        agreeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While per-attendee coupons are chosen the change is refused with a warning. The
                // flag is not flipped and applyDeductions is not run, so the deduction state stays
                // as before.
                if (selectedCoupons.size() > 0) {
                    dialogs(2, getResources().getString(R.string.kcq_warning));
                    return;
                }
                // The flag is flipped rather than copied from isChecked. applyDeductions may clear
                // it again when points find nothing left to cover.
                couponChecked = !couponChecked;
                applyDeductions();
            }
        });
        balanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (selectedCoupons.size() > 0) {
                    dialogs(2, getResources().getString(R.string.kcq_warning));
                    return;
                }
                // Flips the learning fund flag under the same rules as the points switch.
                balanceChecked = !balanceChecked;
                applyDeductions();
            }
        });
        redPacketSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (selectedCoupons.size() > 0) {
                    dialogs(2, getResources().getString(R.string.kcq_warning));
                    return;
                }
                // Flips the consume balance flag under the same rules as the points switch.
                redPacketChecked = !redPacketChecked;
                applyDeductions();
            }
        });
        // Each option passes its attend_method value, "1", "2" or "3", and its own view so that
        // view gets the selected icon.
        attendMethodView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAttendMethod("1", attendMethodView1);
            }
        });
        attendMethodView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAttendMethod("2", attendMethodView2);
            }
        });
        attendMethodView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAttendMethod("3", attendMethodView3);
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Courses opened with method "3" need the identity check passed first.
                if ("3".equals(attendType) && !certified) {
                    checkCertification();
                    return;
                }
                // The checks run in order and show the first failing message: no attendees, a
                // coupon count that does not match the attendees (2 coupons for 3 attendees
                // fails), no attend option when one is required, or a submit already in flight.
                if (contacts.size() == 0) {
                    Toast.makeText(context, getResources().getString(R.string.enroll_number_wraning), Toast.LENGTH_SHORT).show();
                } else if (selectedCoupons.size() > 0 && selectedCoupons.size() != contacts.size()) {
                    Toast.makeText(context, getResources().getString(R.string.kcq_enroll_wraning), Toast.LENGTH_SHORT).show();
                } else if (attendMethodShown && (attendMethod == null || attendMethod.length() == 0)) {
                    Toast.makeText(context, getResources().getString(R.string.enroll_attend_method_tip), Toast.LENGTH_SHORT).show();
                } else if (loaded) {
                    Toast.makeText(context, "正在进行报名，请勿重复提交", Toast.LENGTH_SHORT).show();
                } else {
                    ajaxSubmitForm();
                }
            }
        });
    }

    /**
     * Fills the price (flowFee) from the hongbao, then points, learning fund and consume balance:
     * each source that is switched on goes in at its full value, the last one that passes the
     * price is cut back, and a source that finds nothing left is switched off again.
     */
    public final void applyDeductions() {
        // couponDeduction restarts from the hongbao amount on each call, so the sources are
        // re-fitted from scratch in a fixed order: points, learning fund, consume balance.
        // Example: flowFee 750, hongbao 100, points worth 700 and the fund switched on. Points get
        // 650, couponDeduction reaches 750, the fund share is 0 and balanceChecked is cleared.
        couponDeduction = couponAmount;
        balanceAmount = couponChecked ? deductionShare(maxPointsAmount) : zeroAmount;
        couponChecked = couponChecked && balanceAmount.compareTo(BigDecimal.ZERO) == 1;
        couponAmount2 = balanceChecked ? deductionShare(totalPoints) : zeroAmount;
        balanceChecked = balanceChecked && couponAmount2.compareTo(BigDecimal.ZERO) == 1;
        balanceAmount2 = redPacketChecked ? deductionShare(consumeAmount) : zeroAmount;
        redPacketChecked = redPacketChecked && balanceAmount2.compareTo(BigDecimal.ZERO) == 1;
        // The drawables follow the flags rather than the buttons' own checked state, so a switch
        // that applyDeductions cleared shows as off.
        agreeToggle.setButtonDrawable(couponChecked ? R.drawable.switch1 : R.drawable.switch2);
        balanceSwitch.setButtonDrawable(balanceChecked ? R.drawable.switch1 : R.drawable.switch2);
        redPacketSwitch.setButtonDrawable(redPacketChecked ? R.drawable.switch1 : R.drawable.switch2);
        // Texts first, then totals; updateSummary subtracts the final couponDeduction from the
        // order total.
        updatePriceViews();
        updateSummary();
    }

    /** The part of value that still fits under the price; it is added to couponDeduction. */
    public final BigDecimal deductionShare(BigDecimal value) {
        // Example: flowFee 300, couponDeduction 250 and value 80 give rest 50 and share 50, and
        // couponDeduction becomes 300. A value below rest is taken whole.
        BigDecimal rest = flowFee.subtract(couponDeduction);
        BigDecimal share = value.compareTo(rest) == 1 ? rest : value;
        // If couponDeduction already passes flowFee, rest is negative and would lower the sum;
        // clamping to zero keeps couponDeduction from shrinking.
        if (share.compareTo(BigDecimal.ZERO) == -1) {
            share = zeroAmount;
        }
        couponDeduction = couponDeduction.add(share);
        return share;
    }

    /** Marks the chosen attend option and keeps its method for the form. */
    public final void chooseAttendMethod(String method, TextView chosen) {
        // setCompoundDrawables draws nothing for a drawable without bounds, so each icon gets
        // bounds at its minimum size before it is set; the chosen view gets the selected icon and
        // the others the plain one.
        TextView[] options = {attendMethodView1, attendMethodView2, attendMethodView3};
        for (TextView option : options) {
            Drawable drawable = getResources().getDrawable(option == chosen ? R.mipmap.icon_select_on : R.mipmap.icon_select);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            option.setCompoundDrawables(drawable, null, null, null);
        }
        // The choice does not enter any total; it is posted as attend_method.
        attendMethod = method;
        updateSummary();
    }

    /**
     * Plain BigDecimal sum used by the hongbao result branch; sub below is the matching
     * difference.
     */
    public BigDecimal add(BigDecimal first, BigDecimal second) {
        return first.add(second);
    }

    /**
     * Posts the enrollment form and routes on the reply. loaded is set first, so a second tap is
     * refused until one of the response callbacks clears it, and the progress dialog is
     * non-cancelable for the same span.
     */
    public void ajaxSubmitForm() {
        loaded = true;
        showDialg();
        String url = "https://api.course-app.example/apiv3/app/a2i/ec3/enroll/formSave";
        url = UrlBuilder.appendAppParams(url);
        Map<String, String> params = new HashMap<>();
        Map<String, Object> map = new HashMap<>();
        map.put("appVersion", "Android" + CrashApplication.version);
        map.put("appPlat", "Android");
        map.put("countlySource", "courselist");
        // An analytics event with app version, platform and source is recorded once per submit,
        // before the request is built.
        Countly.sharedInstance().events().recordEvent("COURSE_SUBMIT_APPLY", map, 1);
        // member_id and each contact's userId are enrollKind, the member uid set in onCreate.
        params.put("member_id", String.valueOf(enrollKind));
        params.put("act_id", String.valueOf(course.getId()));
        params.put("enroll_type", String.valueOf(enrollType));
        params.put("remark", inputField.getText().toString().trim());
        // attend_method can be empty when the course hides the attend options, because submit
        // checks it only when attendMethodShown is set.
        params.put("attend_method", attendMethod);
        // If any coupon is selected, points, wallet, learning fund, total and red packet are all
        // sent as zero, and only real_amount is real. Without coupons, each deduction is sent only
        // when its isCheck flag is set. Points go as balanceAmount × 100, so 3.50 is sent as
        // "350.00".
        params.put("flow_amount", String.valueOf(flowTotalAmount));
        // 使用优惠券
        if (selectedCoupons.size() > 0) {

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
            params.put("hongbao_id", "");

        } else {
            // 积分
            params.put("userpoints", couponChecked ? String.valueOf(balanceAmount.multiply(BigDecimal.valueOf(100))) : "0");
            // 销课钱包
            params.put("userwallet", redPacketChecked ? String.valueOf(balanceAmount2) : "0");
            // 学习基金
            params.put("learningfund", balanceChecked ? String.valueOf(couponAmount2) : "0");
            // 订单金额
            params.put("total_amount", String.valueOf(jiaoyue));
            // 支付金额
            params.put("real_amount", String.valueOf(youhuiqian));
            // 红包
            if (availableCoupons.size() > 0) {
                // Only the first red packet record is sent, with couponAmount as its amount. Any
                // further records are ignored.
                params.put("hongbao_amount", String.valueOf(couponAmount));
                params.put("hongbao_id", String.valueOf(availableCoupons.get(0).getId()));
            } else {
                params.put("hongbao_amount", "0");
                params.put("hongbao_id", "");
            }
        }

        // 会员
        for (int i = 0; i < contacts.size(); i++) {
            // String.valueOf turns a null field into the text "null", so a contact without a phone
            // or id card is posted that way.
            EnrollContact tmpContacts = contacts.get(i);
            params.put("contacts[" + i + "].id", String.valueOf(tmpContacts.getId()));
            params.put("contacts[" + i + "].userId", String.valueOf(enrollKind));
            params.put("contacts[" + i + "].name", String.valueOf(tmpContacts.getName()));
            params.put("contacts[" + i + "].idcard", String.valueOf(tmpContacts.getIdcard()));
            params.put("contacts[" + i + "].ismyself", String.valueOf(tmpContacts.isIsmyself()));
            params.put("contacts[" + i + "].mobilephone", String.valueOf(tmpContacts.getMobilephone()));
            params.put("contacts[" + i + "].intake", String.valueOf(tmpContacts.isIntake()));
        }

        // 优惠券
        for (int i = 0; i < selectedCoupons.size(); i++) {
            // A coupon with a null field is likewise posted with the text "null" for that field.
            CouponRecord tmpCoupons = selectedCoupons.get(i);
            // Every chosen coupon record is sent in the same indexed form.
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

        // Method 1 is Volley's Request.Method.POST. The reply arrives as a JSONObject in
        // onResponse, and a network or server failure arrives in onErrorResponse.
        Request<JSONObject> registerRequest = new JsonRequest(1, (url), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject res) {

                Log.i("ccccc=", res.toString());
                // Both callbacks clear loaded and post message 1 so handler dismisses the progress
                // dialog; this is what allows another submit.
                setLoading(V9ActivityEnrollActivity.this, false);
                handler.sendMessage(handler.obtainMessage(1, true));
                try {
                    int code = res.getInt("code");
                    if (code == 0) {
                        JSONObject data = res.getJSONObject("data");
                        // The order sits under data.em. pmQrcode is read before mapping, so a
                        // reply without it throws into the catch, with loaded already cleared.
                        JSONObject tmpEnroll = data.getJSONObject("em");
                        String pmQrcode = tmpEnroll.getString("pmQrcode");

                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        EnrollProduct enrollProduct = mapper.readValue(tmpEnroll.toString(), EnrollProduct.class);
                        // The phase is taken from the course, not from the reply.
                        enrollProduct.setPhase(getCourse(V9ActivityEnrollActivity.this).getPhase());

                        // 支付成功
                        if ("1".equals(enrollProduct.getStatus())) {
                            // Status "1" and status "4" both open the result screen with the
                            // product and QR code and close this form; any other status opens the
                            // payment screen and keeps this form on the back stack.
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
                            Intent intent = new Intent(getContext(V9ActivityEnrollActivity.this),
                                    V9EnrollPayActivity.class);
                            intent.putExtra("product", enrollProduct);
                            startActivity(intent);
                        }
                    } else {
                        // A non-zero code shows the server message in the notice dialog and leaves
                        // the form as it was.
                        dialogs(2, res.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                setLoading(V9ActivityEnrollActivity.this, false);
                // On failure the summary is recomputed and a centered toast shown; amounts and
                // choices are kept so the user can submit again.
                callUpdateAmounts(V9ActivityEnrollActivity.this);
                handler.sendMessage(handler.obtainMessage(1, true));
                ToastUtil.showCenterToast(getContext(V9ActivityEnrollActivity.this),
                        getString(R.string.mimaku_submit_failure));
            }
        }, params);

        // 提交报名的超时与重试策略
        registerRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        // Queued after the retry policy is set: a 60 s timeout and zero retries, so Volley does
        // not resend this POST and one tap cannot post the form twice on a slow reply.
        CrashApplication.getHttpQueue().add(registerRequest);

    }
    /**
     * BigDecimal.ZERO under a name; the reset code assigns it to amounts and flags are judged
     * against it.
     */
    public BigDecimal zeroAmount = BigDecimal.ZERO;
    public int availableCouponCount;
    public TextView discountText;
    public Button wxCommitButton;
    public Button wxCancelButton;

    /**
     * The call order matters. context, enrollKind, course and enrollType must be set before the
     * first request builds its URL, and views must be bound before loadEnrollInfo shows its
     * loading bar and before listeners are attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_activity_enroll);
        this.context = this;
        instance  =this;
        enrollKind = CrashApplication.getInstance().getUid();
        course = (Course) getIntent().getSerializableExtra("activity");
        enrollType = getIntent().getIntExtra("enroll_type", 0);
        initViews();
        loadEnrollInfo();
        initListeners();
        checkCertification();
        initSystemBar();
    }

    /**
     * Pins the font scale to 1 on each lookup, so text sizes ignore the system font setting. The
     * configuration is written back only when the scale differs.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = null;
        if (null != res) {
            config = res.getConfiguration();
            if (null != config) {
                if (config.fontScale != 1) {
                    config.fontScale = 1;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    /**
     * Branches on the result code the child screen returned, not on the request code. 1 replaces
     * the attendees, 2 the per-attendee coupons, 3 the hongbao choice, and 200 re-runs the
     * certification check. Other codes, including RESULT_OK (-1) and RESULT_CANCELED (0), change
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
                if (data != null) {
                    // A new attendee list invalidates every deduction, so revert runs before
                    // renderContacts redraws the rows and totals. The "list" extra must be present
                    // here.
                    contacts.clear();
                    selectedContacts.clear();
                    List<EnrollContact> list = (ArrayList<EnrollContact>) data.getSerializableExtra("list");
                    for (int i = 0; i < list.size(); i++) {
                        contacts.add(list.get(i));
                        selectedContacts.add(list.get(i));
                    }
                    revert();
                    renderContacts();
                }
                break;
            case 2:
                if (data != null) {
                    selectedCoupons.clear();
                    selectedCouponIds.clear();
                    // couponRecords is replaced by the picker's "newList", the chosen coupons in
                    // "list" become selectedCoupons, and updateSummary then prices them.
                    couponRecords = (ArrayList<CouponRecord>) data.getSerializableExtra("newList");
                    List<CouponRecord> list = (ArrayList<CouponRecord>) data.getSerializableExtra("list");
                    for (int i = 0; i < list.size(); i++) {
                        selectedCoupons.add(list.get(i));
                    }
                    updateSummary();
                }
                break;
            case 3:
                if (data != null) {
                    availableCoupons.clear();
                    availableCouponIds.clear();
                    List<CouponRecord> list = (ArrayList<CouponRecord>) data.getSerializableExtra("list");
                    for (int i = 0; i < list.size(); i++) {
                        availableCoupons.add(list.get(i));
                    }
                    // An empty hongbao choice drops the hongbao and re-fits whichever switches are
                    // on against flowFee, in the order points, learning fund, consume balance.
                    if (availableCoupons.size() == 0) {
                        couponAmount = zeroAmount;
                        couponPrice = zeroAmount;
                        if (couponChecked) {
                            balanceAmount = maxPointsAmount;
                            couponDeduction = maxPointsAmount;
                            // Points alone over the total are cut to it: maxPointsAmount 500
                            // against flowFee 300 gives an excess of 200, and balanceAmount
                            // becomes 500 − 200 = 300. The fund and consume switches are then
                            // turned off because nothing is left.
                            if (couponDeduction.compareTo(flowFee) == 1) {
                                couponDeduction = sub(couponDeduction, flowFee);
                                couponDeduction = sub(maxPointsAmount, couponDeduction);
                                balanceAmount = couponDeduction;
                                if (balanceChecked) {
                                    // 如果余额也勾选
                                    balanceChecked = false;
                                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                                    couponAmount2 = zeroAmount;
                                }
                                redPacketChecked = false;
                                balanceAmount2 = zeroAmount;
                                redPacketSwitch.setButtonDrawable(R.drawable.switch2);
                            } else {
                                //优惠券和余额
                                if (balanceChecked) {
                                    couponAmount2 = totalPoints;
                                    couponDeduction = balanceAmount.add(couponAmount2);
                                    // Points plus fund over the total cut the fund: points 100,
                                    // fund 400 and flowFee 300 give an excess of 200,
                                    // couponAmount2 200 and couponDeduction 300. The consume
                                    // switch is then turned off.
                                    if (couponDeduction.compareTo(flowFee) == 1) {
                                        couponDeduction = sub(couponDeduction, flowFee);
                                        couponAmount2 = sub(couponAmount2, couponDeduction);
                                        couponDeduction = couponAmount2.add(balanceAmount);
                                        redPacketChecked = false;
                                        balanceAmount2 = zeroAmount;
                                        redPacketSwitch.setButtonDrawable(R.drawable.switch2);
                                    } else if (redPacketChecked) {
                                        couponDeduction = add(balanceAmount, couponAmount2);
                                        couponDeduction = add(couponDeduction, balanceAmount2);
                                        // When the sum with the consume share passes the total,
                                        // that share becomes consumeAmount minus the excess and
                                        // the sum is rebuilt from the three parts.
                                        if (couponDeduction.compareTo(flowFee) == 1) {
                                            couponDeduction = sub(couponDeduction, flowFee);
                                            balanceAmount2 = sub(consumeAmount, couponDeduction);
                                            couponDeduction = add(balanceAmount, couponAmount2);
                                            couponDeduction = add(balanceAmount2, couponDeduction);
                                        }
                                    }
                                } else if (redPacketChecked) {
                                    couponDeduction = balanceAmount.add(balanceAmount2);
                                    if (couponDeduction.compareTo(flowFee) == 1) {
                                        couponDeduction = sub(couponDeduction, flowFee);
                                        balanceAmount2 = sub(consumeAmount, couponDeduction);
                                        couponDeduction = add(balanceAmount2, balanceAmount);
                                    }
                                }
                            }
                        } else {
                            if (balanceChecked) {
                                couponAmount2 = totalPoints;
                                couponDeduction = couponAmount2;
                                // Fund alone over the total is cut to it: totalPoints 400 against
                                // flowFee 300 gives 400 − (400 − 300) = 300. The consume switch is
                                // turned off.
                                if (couponAmount2.compareTo(flowFee) == 1) {
                                    couponAmount2 = sub(couponAmount2, flowFee);
                                    couponAmount2 = sub(totalPoints, couponAmount2);
                                    couponDeduction = couponAmount2;
                                    redPacketChecked = false;
                                    balanceAmount2 = zeroAmount;
                                    redPacketSwitch.setButtonDrawable(R.drawable.switch2);
                                } else {
                                    if (redPacketChecked) {
                                        couponDeduction = couponAmount2.add(balanceAmount2);
                                        if (couponDeduction.compareTo(flowFee) == 1) {
                                            couponDeduction = sub(couponDeduction, flowFee);
                                            balanceAmount2 = sub(consumeAmount, couponDeduction);
                                            couponDeduction = balanceAmount2.add(couponAmount2);
                                        }
                                    }
                                }
                            } else {
                                if (redPacketChecked) {
                                    couponDeduction = balanceAmount2;
                                    if (couponDeduction.compareTo(flowFee) == 1) {
                                        couponDeduction = sub(couponDeduction, flowFee);
                                        balanceAmount2 = sub(consumeAmount, couponDeduction);
                                        couponDeduction = balanceAmount2;
                                    }
                                } else {
                                    // With no switch on and no hongbao, nothing is deducted.
                                    couponDeduction = zeroAmount;
                                }
                            }
                        }
                        // The hongbao entry goes back to showing the available count.
                        discountText.setText(availableCouponCount + getResources().getString(R.string.number_can_use));
                    } else {
                        // The first chosen hongbao's price, read through doubleValue, sets both
                        // couponPrice and couponAmount. A price above flowFee is cut to it: 200
                        // against a total of 150 gives 150, which also becomes couponDeduction.
                        couponPrice = BigDecimal.valueOf(availableCoupons.get(0).getPrice().doubleValue());
                        couponAmount = BigDecimal.valueOf(availableCoupons.get(0).getPrice().doubleValue());
                        if (couponAmount.compareTo(flowFee) == 1) {
                            couponAmount = flowFee;
                            couponDeduction = flowFee;
                        }
                        // Choosing a hongbao turns all three switches off and zeroes their
                        // amounts, so the hongbao is fitted against the total first. Switching a
                        // source back on later runs applyDeductions, which fills upward from the
                        // hongbao amount.
                        couponChecked = false;
                        balanceChecked = false;
                        redPacketChecked = false;
                        balanceAmount = zeroAmount;
                        couponAmount2 = zeroAmount;
                        balanceAmount2 = zeroAmount;
                        agreeToggle.setButtonDrawable(R.drawable.switch2);
                        balanceSwitch.setButtonDrawable(R.drawable.switch2);
                        redPacketSwitch.setButtonDrawable(R.drawable.switch2);

                        if (couponChecked) {
                            balanceAmount = maxPointsAmount;
                            couponDeduction = couponAmount.add(balanceAmount);
                            if (couponDeduction.compareTo(flowFee) == 1) {
                                couponDeduction = sub(couponDeduction, flowFee);
                                couponDeduction = sub(maxPointsAmount, couponDeduction);
                                balanceAmount = couponDeduction;
                                couponDeduction = couponAmount.add(balanceAmount);
                            } else {
                                //优惠券和余额
                                if (balanceChecked) {
                                    couponAmount2 = totalPoints;
                                    couponDeduction = add(couponAmount, balanceAmount);
                                    couponDeduction = add(couponDeduction, couponAmount2);
                                    if (couponDeduction.compareTo(flowFee) == 1) {
                                        couponDeduction = sub(couponDeduction, flowFee);
                                        couponAmount2 = sub(couponAmount2, couponDeduction);
                                        couponDeduction = add(couponAmount, balanceAmount);
                                        couponDeduction = add(couponDeduction, couponAmount2);
                                        redPacketChecked = false;
                                        balanceAmount2 = zeroAmount;
                                        redPacketSwitch.setButtonDrawable(R.drawable.switch2);
                                    } else if (redPacketChecked) {
                                        couponDeduction = add(couponAmount, balanceAmount);
                                        couponDeduction = add(couponDeduction, couponAmount2);
                                        couponDeduction = add(couponDeduction, balanceAmount2);
                                        if (couponDeduction.compareTo(flowFee) == 1) {
                                            couponDeduction = sub(couponDeduction, flowFee);
                                            balanceAmount2 = sub(consumeAmount, couponDeduction);
                                            couponDeduction = add(couponAmount, balanceAmount);
                                            couponDeduction = add(couponDeduction, couponAmount2);
                                            couponDeduction = add(couponDeduction, balanceAmount2);
                                        }
                                    }
                                } else if (redPacketChecked) {
                                    couponDeduction = add(couponAmount, balanceAmount);
                                    couponDeduction = add(couponDeduction, balanceAmount2);
                                    if (couponDeduction.compareTo(flowFee) == 1) {
                                        couponDeduction = sub(couponDeduction, flowFee);
                                        balanceAmount2 = sub(consumeAmount, couponDeduction);
                                        couponDeduction = add(couponAmount, balanceAmount);
                                        couponDeduction = add(couponDeduction, balanceAmount2);
                                    }
                                }
                            }
                        } else {
                            if (redPacketChecked) {
                                couponAmount2 = totalPoints;
                                couponDeduction = couponAmount.add(couponAmount2);
                                if (couponDeduction.compareTo(flowFee) == 1) {
                                    couponDeduction = sub(couponDeduction, flowFee);
                                    couponAmount2 = sub(totalPoints, couponDeduction);
                                    couponDeduction = couponAmount.add(couponAmount2);
                                    redPacketChecked = false;
                                    balanceAmount2 = zeroAmount;
                                    redPacketSwitch.setButtonDrawable(R.drawable.switch2);
                                } else if (redPacketChecked) {
                                    couponDeduction = add(couponAmount, couponAmount2);
                                    couponDeduction = add(couponDeduction, balanceAmount2);
                                    if (couponDeduction.compareTo(flowFee) == 1) {
                                        couponDeduction = sub(couponDeduction, flowFee);
                                        balanceAmount2 = sub(consumeAmount, couponDeduction);
                                        couponDeduction = add(couponAmount, couponAmount2);
                                        couponDeduction = add(couponDeduction, balanceAmount2);
                                    }
                                }
                            } else {
                                if (redPacketChecked) {
                                    couponDeduction = couponAmount.add(balanceAmount2);
                                    if (couponDeduction.compareTo(flowFee) == 1) {
                                        couponDeduction = sub(couponDeduction, flowFee);
                                        balanceAmount2 = sub(consumeAmount, couponDeduction);
                                        couponDeduction = couponAmount.add(balanceAmount2);
                                    }
                                } else {
                                    couponDeduction = couponAmount;
                                    if (couponDeduction.compareTo(flowFee) == 1) {
                                        couponDeduction = sub(couponDeduction, flowFee);
                                        couponDeduction = sub(couponPrice, couponDeduction);
                                        couponAmount = couponDeduction;
                                    }
                                }
                            }
                        }
                        // The hongbao entry shows the amount taken with a minus sign.
                        discountText.setText("-¥" + couponAmount + "");
                    }
                    // Texts first, then totals with the new couponDeduction.
                    updatePriceViews();
                    updateSummary();
                }
                break;
            case 200:
                // A result code of 200 runs the certification check again.
                checkCertification();
                break;
        }
    }

    /**
     * Plain BigDecimal difference, value1 minus value2.
     */
    public BigDecimal sub(BigDecimal value1, BigDecimal value2) {
        return value1.subtract(value2);
    }

    /**
     * Returns the screen to no coupon, no hongbao and no deductions by clearing flags, amounts,
     * chosen lists and switch drawables. Both callers follow it with renderContacts, which
     * recomputes the totals.
     */
    public void revert() {
        couponChecked = false;
        balanceChecked = false;
        redPacketChecked = false;
        couponPrice = zeroAmount;
        couponAmount = zeroAmount;
        couponDeduction = zeroAmount;
        balanceAmount = zeroAmount;
        balanceAmount2 = zeroAmount;
        couponAmount2 = zeroAmount;
        availableCouponIds.clear();
        availableCoupons.clear();
        selectedCoupons.clear();
        selectedCouponIds.clear();
        agreeToggle.setButtonDrawable(R.drawable.switch2);
        balanceSwitch.setButtonDrawable(R.drawable.switch2);
        redPacketSwitch.setButtonDrawable(R.drawable.switch2);

        // couponDeduction was just zeroed, so the discount line shows the plain zero amount.
        if (couponDeduction.compareTo(BigDecimal.ZERO) == 1) {
            discountView.setText("-" + getString(R.string.teacher_withdraw_fuhao)
                    + couponDeduction + "");
        } else {
            discountView.setText(getString(R.string.teacher_withdraw_fuhao)
                    + couponDeduction + "");
        }

        // The hongbao entry goes back to showing the available count.
        discountText.setText(availableCouponCount
                + getResources().getString(R.string.number_can_use));
    }

    /**
     * Presets the attend option from attendType, which must be non-null. "1" or "2" selects option
     * 1 and attendMethod "1" and copies discountedPrice into deductibleAmount. "3" selects option
     * 2 and attendMethod "2" and copies fullPrice only when enrollType is 5. Any other value
     * leaves icons and attendMethod unchanged, and an empty attendMethod is refused at submit when
     * attendMethodShown is set.
     */
    public void initAttendMethod() {
        if (this.attendType.equals("1") || this.attendType.equals("2")) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_select_on);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            this.attendMethodView1.setCompoundDrawables(drawable, null, null, null);
            Drawable drawable2 = getResources().getDrawable(R.mipmap.icon_select);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
            this.attendMethodView2.setCompoundDrawables(drawable2, null, null, null);
            Drawable drawable3 = getResources().getDrawable(R.mipmap.icon_select);
            drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
            this.attendMethodView3.setCompoundDrawables(drawable3, null, null, null);
            this.attendMethod = "1";
            this.deductibleAmount = this.discountedPrice;
        } else if (this.attendType.equals("3")) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_select);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            this.attendMethodView1.setCompoundDrawables(drawable, null, null, null);
            Drawable drawable2 = getResources().getDrawable(R.mipmap.icon_select_on);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
            this.attendMethodView2.setCompoundDrawables(drawable2, null, null, null);
            Drawable drawable3 = getResources().getDrawable(R.mipmap.icon_select);
            drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
            this.attendMethodView3.setCompoundDrawables(drawable3, null, null, null);
            this.attendMethod = "2";
            if (this.enrollType == 5) {
                this.deductibleAmount = this.fullPrice;
            }
        }
        updateSummary();
    }

    /**
     * Reuses one ProgressDialog for every wait. This form makes it non-cancelable with a fixed
     * message, so back cannot hide it while a submit is running.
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
     * Builds a new non-cancelable bind prompt on each call and stores it in wxDialog, which both
     * buttons dismiss. It is shown only while CrashApplication.isForeground reports true and this
     * activity is not finishing.
     */
    public void showWxBindDialog() {
        wxDialogView = LayoutInflater.from(context).inflate(R.layout.activity_enroll_wx_dialog, null);
        wxCommitButton = (Button) wxDialogView.findViewById(R.id.btn_commit);
        wxCancelButton = (Button) wxDialogView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        wxCommitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network a toast is shown and the dialog stays open; with one,
                // authorization starts and the dialog closes.
                if (NetworkUtils.isNetworkAvailable(getContext(V9ActivityEnrollActivity.this))) {
                    Log.i("loginByWx", "loginByWx");
                    loginByWeixin();
                    if (getWxDialog(V9ActivityEnrollActivity.this).isShowing()) {
                        getWxDialog(V9ActivityEnrollActivity.this).dismiss();
                    }
                } else {
                    Toast.makeText(getContext(V9ActivityEnrollActivity.this), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        wxCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getWxDialog(V9ActivityEnrollActivity.this).dismiss();
            }
        });

        builder.setView(wxDialogView);
        wxDialog = builder.create();
        wxDialog.setCancelable(false);
        if (CrashApplication.isForeground(this) && !isFinishing() && !wxDialog.isShowing()) {
            wxDialog.show();
        }
    }

    /**
     * Sets only the message. Cancelability stays as last set, so once the no-argument form has
     * run, back cannot dismiss this dialog either.
     */
    public void showDialg(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Shows a one-button notice built from v9_common_dialog. Type 1 picks the score-rules title
     * and any other value the general notice title; each call replaces alertDialog, and the button
     * dismisses whichever dialog is current.
     */
    public void dialogs(int type, String value) {
        this.dialogView = LayoutInflater.from(this.context).inflate(R.layout.v9_common_dialog, null);
        TextView titleView = (TextView) this.dialogView.findViewById(R.id.title);
        TextView introView = (TextView) this.dialogView.findViewById(R.id.intro);
        TextView directionView = (TextView) this.dialogView.findViewById(R.id.direction);
        TextView knowView = (TextView) this.dialogView.findViewById(R.id.know);
        if (type == 1) {
            titleView.setText("积分规则");
        } else {
            titleView.setText("温馨提示");
        }
        knowView.setVisibility(View.VISIBLE);
        introView.setText(value);
        directionView.setVisibility(View.GONE);

        knowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getAlertDialog(V9ActivityEnrollActivity.this).dismiss();
            }
        });

        // setContentView runs after show(), once the dialog has built its own layout, so the
        // custom view replaces that layout rather than being replaced by it.
        this.alertDialog = new AlertDialog.Builder(this.context, R.style.home_dialog).create();
        this.alertDialog.show();
        this.alertDialog.setContentView(this.dialogView);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference lets the finished activity be garbage collected.
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session follows the screen's visible span, starting in onStart and ending
        // in onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
