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

/**
 * Course enrollment screen.
 */
public class V9ActivityEnrollActivity extends Activity {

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
	public Course course;
	public int enrollType;
	/**
	 * Both contact lists start empty, not null, so code that iterates them before the first load
	 * sees zero entries instead of throwing.
	 */
	public List<EnrollContact> contacts = new ArrayList<>();
	public List<EnrollContact> selectedContacts = new ArrayList<>();

	/**
	 * Money fields start at BigDecimal.ZERO rather than null so amounts can be summed and shown
	 * before any order data has loaded.
	 */
	public BigDecimal couponAmount = BigDecimal.ZERO;
	public BigDecimal balanceAmount = BigDecimal.ZERO;
	public BigDecimal balanceAmount2 = BigDecimal.ZERO;
	public BigDecimal couponAmount2 = BigDecimal.ZERO;
	public BigDecimal consumeAmount = BigDecimal.ZERO;
	public BigDecimal couponPrice = BigDecimal.ZERO;
	public BigDecimal maxPointsAmount = BigDecimal.ZERO;
	public BigDecimal totalPoints = BigDecimal.ZERO;
	public BigDecimal flowAmount = BigDecimal.ZERO;

	public boolean couponChecked = false;
	public boolean balanceChecked = false;
	public boolean redPacketChecked = false;

	public BigDecimal deductibleAmount = BigDecimal.ZERO;

	public boolean isOnlineReview = false;

	public BigDecimal onlineReviewFee = BigDecimal.ZERO;
	public BigDecimal couponDeduction = BigDecimal.ZERO;
	public BigDecimal flowFee = BigDecimal.ZERO;
	public BigDecimal totalPayment = BigDecimal.ZERO;
	public BigDecimal realPayment = BigDecimal.ZERO;

	/**
	 * Coupon lists and id lists start empty for the same reason; couponCount and couponNumber
	 * start at zero to match.
	 */
	public List<CouponRecord> selectedCoupons = new ArrayList<CouponRecord>();
	public List<CouponRecord> couponRecords = new ArrayList<CouponRecord>();
	public List<CouponRecord> availableCoupons = new ArrayList<CouponRecord>();
	public List<CouponRecord> allCoupons = new ArrayList<CouponRecord>();

	public ArrayList<Integer> selectedCouponIds = new ArrayList<Integer>();
	public ArrayList<Integer> availableCouponIds = new ArrayList<Integer>();
	public int couponCount = 0;
	public int couponNumber = 0;
	public boolean isLoaded = false;
	public BigDecimal fullPrice = BigDecimal.ZERO;
	/**
	 * Strings start as "" so comparisons and text display work before a value is set.
	 */
	public String attendMethod = "";
	/**
	 * These are boxed Booleans, and setHongbaoFlag and setDeletable accept null. Unboxing a null
	 * value in an if or a ! throws NullPointerException, so callers should pass TRUE or FALSE.
	 */
	public Boolean hongbaoFlag = Boolean.FALSE;
	public Boolean deletable = Boolean.FALSE;
	public String attendType = "";
	public BigDecimal discountedPrice = BigDecimal.ZERO;
	public BigDecimal discountAmount = BigDecimal.ZERO;

	// dismisses the progress dialog on message 1
	public Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	      // Only message 1 is handled. Any other what value is silently ignored.
	      switch(msg.what) {
	      case 1: {
	        // The dialog may never have been created or may already be closed. The null check
	        // avoids a crash, and isShowing avoids dismissing twice.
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
		@Override
		public void onError(Platform platform, int action, Throwable t) {
		  Log.i("status:", "onError");
		  // Results are posted to authHandler instead of being handled here. That way the toasts
		  // and onPlatformAuthorized run on the thread that created the handler, which for an
		  // activity field is the main thread. The what codes must match the cases in authHandler.
		  Message msg = Message.obtain();
		  msg.what = 2;
		  msg.obj = platform;
		  // The message is sent before the stack trace is printed, so the failure toast appears
		  // even when t is null and printStackTrace throws.
		  getAuthHandler(V9ActivityEnrollActivity.this).sendMessage(msg);
		  t.printStackTrace();
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		  Log.i("status:", "onComplete");
		  Log.i("platform:", platform.getName());

		  // This logs every field of the result map. A null res would throw here, before the
		  // success message is sent.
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

		  // The platform travels in msg.obj because authHandler casts it back to Platform and
		  // reads its database.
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
	 * This handler receives only messages built by platformListener: 1 for success, 2 for error, 3
	 * for cancel. Other codes fall through without effect.
	 */
	public Handler authHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	  		super.handleMessage(msg);
	  		switch (msg.what) {
	  			case 1: {
	  			  // The toast uses the context field, so that field must be set before any
	  			  // authorization result arrives. If it is null, the toast cannot be built.
	  			  Toast.makeText(getContext(V9ActivityEnrollActivity.this), "授权成功", Toast.LENGTH_SHORT).show();
	  			  // The cast relies on every sender putting a Platform in obj. A message with a
	  			  // different obj would throw ClassCastException here.
	  			  Platform platform = (Platform) msg.obj;

	  			  PlatformDb platDB = platform.getDb();
	  			  Log.i("platDB", platDB.toString());
	  			  // Only a successful authorization reaches onPlatformAuthorized. Error and cancel
	  			  // only show a toast.
	  			  V9ActivityEnrollActivity.this.onPlatformAuthorized(platform);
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

	public static void callShowContacts(V9ActivityEnrollActivity activity) {
		activity.showContacts();
	}

	public static boolean getLoaded(V9ActivityEnrollActivity activity) {
		return activity.isLoaded;
	}

	public static void callUpdateAmounts(V9ActivityEnrollActivity activity) {
		activity.updateAmounts();
	}

	public static BigDecimal getTotalPoints(V9ActivityEnrollActivity activity) {
		return activity.totalPoints;
	}

	public static void callShowWeChatDialog(V9ActivityEnrollActivity activity) {
		activity.showWeChatDialog();
	}

	public static BigDecimal getCouponAmount2(V9ActivityEnrollActivity activity) {
		return activity.couponAmount2;
	}

	public static void callRefreshEnrollInfo(V9ActivityEnrollActivity activity) {
		activity.refreshEnrollInfo();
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

	public static TextView getFundBalanceView(V9ActivityEnrollActivity activity) {
		return activity.fundBalanceView;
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

	/**
	 * This returns the context field, not the activity itself, so it is null until something
	 * assigns it.
	 */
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

	public static void callShowRealNameDialog(V9ActivityEnrollActivity activity) {
		activity.showRealNameDialog();
	}

	public static Boolean getDeletable(V9ActivityEnrollActivity activity) {
		return activity.deletable;
	}

	public static void callCheckRealName(V9ActivityEnrollActivity activity) {
		activity.checkRealName();
	}

	/**
	 * This starts binding the given platform account. Results arrive through the platform's action
	 * listener.
	 */
	public final void bindPlatform(Platform platform) {
	    Log.i("login_authorize", platform.getName());
	    // A still-valid authorization is removed first so that showUser(null) runs a fresh
	    // authorization instead of reusing the stored account.
	    if (platform.isAuthValid()) {
	        platform.removeAccount(true);
	    }
	    // Passing null asks for the user info of the account being authorized instead of a named
	    // account.
	    platform.showUser(null);

	    // The binding flags are set right after the request starts and are not reset in this
	    // class. Any code that checks them must clear them once the bind finishes or fails.
	    isBinding = true;
	    // This is a shared static value, so it stays "binding" for every screen until something
	    // else overwrites it.
	    AppConfig.sessionValueB = "binding";
	    CrashApplication.getInstance().isFinish("bind_weixin");
	}
}
