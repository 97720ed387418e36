/*
 * Runs the checkout for a paid report. onCreate reads the product, people and currency from the
 * intent, binds the views and wires the listeners, then starts ajaxLoadList for the price and the
 * available deductions and ajaxLoadConfig for the allowed payment channels. The three toggles and
 * onActivityResult stack the coupon, points (balancePrice), fund (fundUsed) and wallet
 * (balanceUsed) into finalAmount in a fixed order, trimming the deduction added last when the sum
 * passes totalPrice, and refreshData turns that into payAmount. The pay button saves the order
 * context, calls getOrder when orderId is empty, sends a zero payAmount to requestPay, and
 * otherwise calls the channel method picked by payType, whose request body comes from setParams.
 * Alipay results come back from a worker thread through alipayHandler, and the network callbacks
 * reach the public fields through static accessors whose names often differ from the fields they
 * touch.
 */
package net.syrivik.mima96.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import util.PayResult;
import app.util.SystemUtils;
import java.util.Map;
import java.util.Properties;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.cp.V9CountReportChildActivity;
import net.syrivik.mima96.activity.cp.V9CountReportChildVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportNVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;
import net.syrivik.mima96.activity.order.V9MyOrderActivity;
import net.syrivik.mima96.domain.AddressBook;

import org.json.JSONException;
import org.json.JSONObject;
import android.view.View;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.ToastUtil;
import app.enums.PayChannel;
import java.math.BigDecimal;
import java.util.HashMap;
import app.common.JsonRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.alipay.sdk.app.PayTask;
import app.util.CurrencyUtil2;
import app.common.StringRequest;
import com.android.volley.Response;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import enums.OrderType;
import ly.count.android.sdk.Countly;
import net.syrivik.mima96.activity.pay.V10PayUniWebViewActivity;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import util.StatusBarHelper;
import java.util.concurrent.TimeUnit;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import app.util.NetworkUtils;
import app.common.AppConfig;

/**
 * Extends the platform Activity. Its lifecycle work is in onCreate, onStart, onStop and
 * onActivityResult, and onCreate stores the live object in the static instance field so other code
 * can reach it.
 */
public class PayReportActivity extends Activity {

	/**
	 * Message code shared by alipayHandler and dismissDialogHandler. The payment thread in ali_pay
	 * sends a literal 1, and stripe_pay and uni_pay obtain messages with what set to 1, so this
	 * constant has to stay equal to 1 or those messages are ignored.
	 */
	public static final int MSG_PAY_RESULT = 1;
    /**
     * Static handle to the live instance, or null when none has been stored.
     */
    public static PayReportActivity instance = null;

	/**
	 * Bound to tv_learn. refreshData writes the applied fund amount (fundUsed) into it after every
	 * change to the deductions.
	 */
	public TextView contactView;
	/**
	 * Created and registered in onCreate. checkWxVersionAndPay and requestWxPay read it, so
	 * neither can run before onCreate has finished.
	 */
	public IWXAPI wxApi;
	public AddressBook addressBook;
	public RelativeLayout balanceLayout;
	public TextView payableText;
	/**
	 * Bound to old_price. ajaxLoadList writes amount2 with the order's currency symbol here and
	 * hides this view and its label when amount2 equals amount.
	 */
	public TextView amountView;
	public LinearLayout detailLayout;
	/**
	 * Comes from the product_name extra. requestPayUrl passes it on as the title of the payment
	 * web page.
	 */
	public String productName;
	/**
	 * Computed once in onCreate from the intent's currency. refreshData and ajaxLoadList look the
	 * symbol up again instead of reading this field, so changing it has no effect on the shown
	 * prices.
	 */
	public String currencySymbol;
	/**
	 * The wallet toggle, bound to balance_switch_btn. Its on state lives in couponUsed, and its
	 * drawable (switch1 on, switch2 off) is set by hand wherever that flag changes.
	 */
	public ToggleButton balanceSwitch;
	/**
	 * The points toggle, bound to score_switch_btn. Its on state lives in renewing, and
	 * onActivityResult resets it to the off drawable whenever a coupon is picked.
	 */
	public ToggleButton autoRenewToggle;
	/**
	 * Bound to learn_amount. ajaxLoadList shows the fund total (balance2) here, read through
	 * getScorePrice.
	 */
	public TextView learnAmountText;
	/**
	 * Holds canScore from the order reply, or 0 when the key is missing or null. ajaxLoadList
	 * divides it by 100 to get giftAmount, the money value of the points.
	 */
	public int selectedCount;
	public TextView letterView;
	public LinearLayout dateLayout;
	public TextView balanceAmountText;
	public TextView balanceAmountText3;
	/**
	 * The fund row, bound to rl_learn. It is shown only when the reply has isSupportFund true and
	 * carries fundAmount.
	 */
	public RelativeLayout learnLayout;
	public RelativeLayout balanceLayout3;
	/**
	 * The wallet row, bound to rl_balance. It is shown only when the reply supports a balance and
	 * carries a non-null balance value.
	 */
	public RelativeLayout balanceLayout2;
	public ToggleButton balanceSwitch3;
	public RelativeLayout vipLayout;
	/**
	 * Bound to term. ajaxLoadList writes the order title into it through getTitleView.
	 */
	public TextView discountText2;
	public TextView discountText3;
	/**
	 * name2, birthday2 and addressBookId2 are read only for type 2 orders, and getOrder sends them
	 * as the second person's fields. For other types they stay null.
	 */
	public String name2;
	public String birthday2;
	/**
	 * Never null after onCreate, which replaces a missing extra with an empty string before the
	 * value is logged or sent.
	 */
	public String addressBookId;
	public String addressBookId2;
	/**
	 * Created lazily by showDialg and reused for every payment attempt. Each close path checks for
	 * null and isShowing before calling dismiss.
	 */
	public ProgressDialog progressDialog;
	public ImageButton backButton;
	public ListView listView;
	/**
	 * The points row, bound to rl_score. ajaxLoadList shows it only when isSupportScore is present
	 * and true.
	 */
	public RelativeLayout orderLayout;
	/**
	 * Bound to my_vip_rl. Clicking it opens the VIP purchase screen, and onCreate hides it for
	 * products 14, 15 and 18.
	 */
	public RelativeLayout contentLayout;
	/**
	 * Check icon bound to iv_ali. The Alipay row marks it on, and ajaxLoadConfig marks it when
	 * Alipay ends up preselected.
	 */
	public ImageView aliIcon;
	/**
	 * Bound to the view id button. It is the left dot of the two-option indicator that
	 * aliPayLayout and footerLayout switch.
	 */
	public ImageView balanceIcon;
	/**
	 * Shows payAmount with the order currency's symbol. refreshData rewrites it after every change
	 * to the deductions.
	 */
	public TextView realPriceText;
	/**
	 * Bound to tv_score. refreshData shows the number of points (the amount times 100) and the
	 * money they cover.
	 */
	public TextView countView;
	public RelativeLayout footerLayout2;
	/**
	 * Bound to product_rel, the first of the two option rows that set pageIndex. The Alipay
	 * channel row is aliPayLayout2, not this one.
	 */
	public RelativeLayout aliPayLayout;
	/**
	 * Channel rows bound to rl_wx_pay, rl_ec_pay, rl_uni_pay and rl_stripe_pay. ajaxLoadConfig
	 * shows or hides each one from the server config, and clicking a row sets payType and moves
	 * the check mark.
	 */
	public RelativeLayout wxPayLayout;
	public RelativeLayout ecPayLayout;
	public RelativeLayout payUniLayout;
	public RelativeLayout stripeLayout;
	public ImageView ecPayImageView;
	public ImageView payUniImageView;
	public ImageView stripeImageView;
	public ImageView charitableTrustImageView;
	public ImageView vipImageView;
	/**
	 * Set to this activity in onCreate. The anonymous callbacks read it through getContext for
	 * toasts, intents and currency lookups.
	 */
	public Context context;
	/**
	 * Comes from the product_id extra and is raised to 5 when missing or at most 5. getReportType
	 * and getReportId both return it, so it also chooses the result screen after payment and is
	 * sent as the coupon list's id.
	 */
	public int productId;
	/**
	 * Comes from the name extra. getOrder sends it unchanged, even when the extra was absent and
	 * the value is null.
	 */
	public String name;
	public String tradeNo;
	/**
	 * Comes from the birthday extra. The success paths split it on '-' and parse three integers
	 * from it, so it must hold three numeric parts or the parse throws into the surrounding catch.
	 */
	public String birthday;
	/**
	 * Read from the orderno extra and sent only by requestPayUrl. It is separate from orderId,
	 * which setParams sends as record_id.
	 */
	public String orderNo = "";
	/**
	 * Comes from the type extra and is -1 when missing. 2 means a two-person order in getOrder,
	 * and 1 and 2 choose which refresh broadcasts follow a successful payment; -1 matches neither.
	 */
	public int type;
	public String unionPayOrderNo = "";
	/**
	 * Despite its name, this holds the from extra. The value "order" makes a successful payment
	 * send only list-refresh broadcasts instead of opening a result screen.
	 */
	public String couponCode = "";
	/**
	 * The part of the coupon actually applied, capped at totalPrice. getCashAmount and
	 * setCashAmount read and write this same field.
	 */
	public Double amount = 0.0;
	public Double walletAmount = 0.0;
	public Double cashBalance = 0.0;
	public Double discountBalance = 0.0;
	public Double depositBalance = 0.0;
	/**
	 * What is left to pay after deductions, sent as total_fee. refreshData recomputes it as
	 * totalPrice minus finalAmount, floored at zero by sub.
	 */
	public Double payAmount = 0.0;
	/**
	 * The sum of all active deductions (coupon, points, fund and wallet). refreshData subtracts it
	 * from totalPrice, so every path that changes a deduction has to rebuild it before refreshing.
	 */
	public Double finalAmount = 0.0;
	public Double vipPrice = 0.0;
	/**
	 * The wallet amount applied, at most balance. setParams sends it as balance_amount only while
	 * couponUsed is true.
	 */
	public Double balanceUsed = 0.0;
	/**
	 * The fund amount applied, cut down from balance2 when the total overshoots. setParams sends
	 * it as fund_amount only while balanceOn is true.
	 */
	public Double fundUsed = 0.0;
	/**
	 * Chooses which of the two option dots bindViews marks when the screen opens. The product_rel
	 * and product_rel2 rows set it to 0 or 1.
	 */
	public int pageIndex = 0;
	/**
	 * The selected channel code from PayChannel. It starts at 1, then ajaxLoadConfig and the
	 * channel rows overwrite it, and the pay paths compare it with each channel code in turn.
	 */
	public int payType = 1;
	/**
	 * The fund flag, drawn by agreeToggle. isPaid and setBalanceOn read and write it, and
	 * setParams sends fund_amount only while it is true.
	 */
	public boolean balanceOn = false;
	public boolean aliSwitch = false;
	public boolean vipState = false;
	/**
	 * Face value of the chosen coupon, which may exceed totalPrice. amount holds the part actually
	 * applied, and getCashPrice reads this value when cash has to be trimmed.
	 */
	public Double couponAmount = 0.0;
	/**
	 * -1 means no coupon was chosen, so setParams sends hongbao_amount 0 and leaves out
	 * hongbao_id. The start value 0 is not -1, so it is sent as an id.
	 */
	public int hongbaoId = 0;
	/**
	 * Despite the name, this is the wallet flag: balanceSwitch flips it, setWalletOn writes it,
	 * and setParams sends balance_amount only while it is true.
	 */
	public boolean couponUsed = false;

	/**
	 * Tied to the looper of the thread that creates the activity, the main thread, so the payV2
	 * result posted from ali_pay's worker thread is handled where views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	public Handler alipayHandler = new Handler(){
		@SuppressWarnings({ "unchecked"})
		@Override
		public void handleMessage(Message msg){
			// The switch has no default, so any message other than MSG_PAY_RESULT is ignored.
			switch(msg.what){
			case PayReportActivity.MSG_PAY_RESULT:
				// The result map from the payment SDK is wrapped here. getResult holds the JSON
				// reply and getResultStatus holds the status code tested below.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String sellerId = null;
				String appId = null;
				String totalAmount = null;
				// A missing or malformed alipay_trade_app_pay_response leaves all three values
				// null. The id check below then fails, so even a 9000 status shows the failure
				// dialog.
				try {
					JSONObject data = new JSONObject(resultInfo).getJSONObject("alipay_trade_app_pay_response");
					sellerId = data.getString("seller_id");
					appId = data.getString("app_id");
					totalAmount = data.getString("total_amount");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String resultStatus = payResult.getResultStatus();
				Log.i("TAG",sellerId+appId+totalAmount);
				try {
				    // Success needs both the 9000 status and a reply whose app_id and seller_id
				    // equal the configured values. A mismatch takes the else branch and shows the
				    // failure dialog.
				    if (TextUtils.equals(resultStatus, "9000") ) {
				    	if ("YOUR_ALIPAY_APP_ID".equals(appId) && "YOUR_ALIPAY_SELLER_ID".equals(sellerId)) {
							Properties prop = new Properties();
							prop.setProperty("paytype","paypal");
							prop.setProperty("status", "success");
							prop.setProperty("result", "支付成功");
							prop.setProperty("isvip",
									CrashApplication.isPaidMember()?"1":"0");
							prop.setProperty("buystatus", CrashApplication
									.userBuyStatus());
							Toast.makeText(context,"支付成功",Toast.LENGTH_SHORT).show();
							// Closes the report screens that may still be open behind this one,
							// through their static instance handles, before any new screen is
							// started.
							if(V9CountReportNVipActivity.instance!=null)
							{
								V9CountReportNVipActivity.instance.finish();
							}
							if (V9CountReportChildActivity.instance != null) {
								V9CountReportChildActivity.instance.finish();
							}
							// couponCode holds the from extra here. For "order" only refresh
							// broadcasts are sent, and the branch chosen depends on type.
							if ("order".equals(couponCode)) {
								if (type == 1) {
									Intent intent = new Intent();
									intent.setAction("action.add_refresh");
									sendBroadcast(intent);
									intent.setAction("report_list1_refresh");
									sendBroadcast(intent);
								} else if (type == 2) {
									Intent intent = new Intent();
									intent.setAction("report_refresh");
									intent.setAction("report_list2_refresh");
									sendBroadcast(intent);
								}
							} else {
								if (type == 1) {
									if (productId == 10) {
										// The birthday is split on '-' and each part parsed as an
										// integer. A malformed value throws here, the outer catch
										// logs it, and finish below is skipped, so the screen
										// stays open.
										String[] birthdaySplits = birthday.split("-");
										Intent intent = new Intent();
										intent.setClass(getApplicationContext(),
												V9CountReportChildVipActivity.class);
										intent.putExtra("year",
												Integer.parseInt(birthdaySplits[0]));
										intent.putExtra("month",
												Integer.parseInt(birthdaySplits[1]));
										intent.putExtra("day",
												Integer.parseInt(birthdaySplits[2]));
										intent.putExtra("name", "");
										intent.putExtra("is_lunar", false);
										intent.putExtra("is_save", true);
										startActivity(intent);
									}else if (productId == 5){
										String[] birthdaySplits = birthday.split("-");
										Intent intent = new Intent();
										// Product 5 gets its date parts in a Bundle, with control
										// 3 and from AddressBook, instead of as separate extras as
										// product 10 does.
										intent.setClass(context, V9CountReportVipActivity.class);
										Bundle bundle = new Bundle();
										bundle.putInt("year", Integer.parseInt(birthdaySplits[0]));
										bundle.putInt("month", Integer.parseInt(birthdaySplits[1]));
										bundle.putInt("day", Integer.parseInt(birthdaySplits[2]));
										bundle.putInt("control", 3);
										bundle.putString("from", "AddressBook");
										intent.putExtras(bundle);
										startActivity(intent);
									}else if (productId == 15 || productId == 18) {
										Intent intent = new Intent(context, V9MyOrderActivity.class);
										intent.putExtra("type", "cp");
										startActivity(intent);
									}
									// Set for every type-1 success, whether product 10, 5, 15, 18
									// or another id was paid, and whether or not a screen was
									// opened.
									AppConfig.flagI = true;

									Intent intent = new Intent();
									intent.setAction("action.add_refresh");
									sendBroadcast(intent);
									intent.setAction("report_list1_refresh");
									sendBroadcast(intent);

								} else if (type == 2) {
									Intent intent = new Intent();
									intent.setAction("report_refresh");
									intent.setAction("report_list2_refresh");
									sendBroadcast(intent);
								}
							}
							// Reached only on the verified success path. Pending, failed and
							// cancelled statuses keep the screen open so the user can try again.
							finish();
						} else {
							Properties prop = new Properties();
							prop.setProperty("paytype","paypal");
							prop.setProperty("status", "fail");
							prop.setProperty("result", "支付失败");
							prop.setProperty("isvip",
									CrashApplication.isPaidMember()?"1":"0");
							prop.setProperty("buystatus", CrashApplication
									.userBuyStatus());
							// The id check failed, so the user sees the same failure message as
							// status 4000, even though the status itself was 9000.
							SystemUtils.showAlertDialog(PayReportActivity.this, "提示", "交易失败", R.drawable.infoicon);
						}
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “9000”代表支付成功,"8000"代表支付结果确认中,其他值代表支付失败
						if (TextUtils.equals(resultStatus, "8000")) {
							// Status 8000 leaves the outcome open. Only a dialog is shown, the
							// screen stays as it is, and no navigation happens.
							SystemUtils.showAlertDialog(PayReportActivity.this, "提示", "支付结果确认中", R.drawable.infoicon);
						} else if (TextUtils.equals(resultStatus, "4000")) {
							Properties prop = new Properties();
							prop.setProperty("paytype","paypal");
							prop.setProperty("status", "fail");
							prop.setProperty("result", "支付失败");
							prop.setProperty("isvip",
									CrashApplication.isPaidMember()?"1":"0");
							prop.setProperty("buystatus", CrashApplication
									.userBuyStatus());
							SystemUtils.showAlertDialog(PayReportActivity.this, "提示", "交易失败", R.drawable.infoicon);
						} else if (TextUtils.equals(resultStatus, "6001")) {
							Properties prop = new Properties();
							prop.setProperty("paytype","paypal");
							prop.setProperty("status", "fail");
							prop.setProperty("result", "支付失败");
							prop.setProperty("isvip",
									CrashApplication.isPaidMember()?"1":"0");
							prop.setProperty("buystatus", CrashApplication
									.userBuyStatus());
							SystemUtils.showAlertDialog(PayReportActivity.this, "提示", "用户取消支付", R.drawable.infoicon);
						} else if (TextUtils.equals(resultStatus, "6002")) {
							Properties prop = new Properties();
							prop.setProperty("paytype","paypal");
							prop.setProperty("status", "fail");
							prop.setProperty("result", "支付失败");
							prop.setProperty("isvip",
									CrashApplication.isPaidMember()?"1":"0");
							prop.setProperty("buystatus", CrashApplication
									.userBuyStatus());
							SystemUtils.showAlertDialog(PayReportActivity.this, "提示", "网络连接出错", R.drawable.infoicon);
						} else {
							// 其他值按系统繁忙提示
							SystemUtils.showAlertDialog(PayReportActivity.this, "提示", "系统繁忙，请稍后再试!", R.drawable.infoicon);
						}
					}
				} catch (Exception e) {
					// An exception from the navigation or broadcast steps is only logged. No
					// dialog is shown and finish is not reached.
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Lets the stripe_pay and uni_pay callbacks close the progress dialog by posting message 1.
	 * The dialog is dismissed only if it exists and is showing, so repeated messages do no harm.
	 */
	public Handler dismissDialogHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {			
			switch(msg.what)
			{
			case MSG_PAY_RESULT:
				if(progressDialog!=null&&progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}			
		}		
	};

	public static Handler getAlipayHandler(PayReportActivity activity) {
		return activity.alipayHandler;
	}

	public static TextView getAmountView(PayReportActivity activity) {
		return activity.amountView;
	}

	public static String getUnionPayOrderNo(PayReportActivity activity) {
		return activity.unionPayOrderNo;
	}

	/**
	 * Reads balance, the wallet total filled from the order reply, not the walletAmount field.
	 */
	public static Double getWalletAmount(PayReportActivity activity) {
		return activity.balance;
	}

	public static Double getCouponAmount(PayReportActivity activity) {
		return activity.couponAmount;
	}

	public static Double getAmount(PayReportActivity activity) {
		return activity.amount;
	}

	public static String getBirthday2(PayReportActivity activity) {
		return activity.birthday2;
	}

	public static int getProductId(PayReportActivity activity) {
		return activity.productId;
	}

	public static ProgressDialog getProgressDialog(PayReportActivity activity) {
		return activity.progressDialog;
	}

	public static RelativeLayout getWxPayLayout(PayReportActivity activity) {
		return activity.wxPayLayout;
	}

	public static RelativeLayout getVipLayout(PayReportActivity activity) {
		return activity.vipLayout;
	}

	public static RelativeLayout getEcPayLayout(PayReportActivity activity) {
		return activity.ecPayLayout;
	}

	public static RelativeLayout getBalanceLayout2(PayReportActivity activity) {
		return activity.balanceLayout2;
	}

	public static RelativeLayout getBalanceLayout3(PayReportActivity activity) {
		return activity.balanceLayout3;
	}

	public static RelativeLayout getLearnLayout(PayReportActivity activity) {
		return activity.learnLayout;
	}

	public static RelativeLayout getStripeLayout(PayReportActivity activity) {
		return activity.stripeLayout;
	}

	public static RelativeLayout getPayUniLayout(PayReportActivity activity) {
		return activity.payUniLayout;
	}

	/**
	 * Returns aliPayLayout2, the Alipay channel row bound to rl_ali_pay. aliPayLayout is a
	 * different view, bound to product_rel.
	 */
	public static RelativeLayout getAliPayLayout(PayReportActivity activity) {
		return activity.aliPayLayout2;
	}

	public static int getHongbaoId(PayReportActivity activity) {
		return activity.hongbaoId;
	}

	public static Double getDepositBalance(PayReportActivity activity) {
		return activity.depositBalance;
	}

	/**
	 * Returns giftAmount, the money value of the points derived from canScore. The auto-renew
	 * toggle applies it as the points deduction.
	 */
	public static Double getVipPrice(PayReportActivity activity) {
		return activity.giftAmount;
	}

	public static ToggleButton getBalanceSwitch(PayReportActivity activity) {
		return activity.balanceSwitch;
	}

	public static boolean isBalanceOn(PayReportActivity activity) {
		return activity.balanceOn;
	}

	public static boolean isAliSwitch(PayReportActivity activity) {
		return activity.aliSwitch;
	}

	public static boolean isVipState(PayReportActivity activity) {
		return activity.vipState;
	}

	public static TextView getRealPriceText(PayReportActivity activity) {
		return activity.realPriceText;
	}

	public static IWXAPI getWxApi(PayReportActivity activity) {
		return activity.wxApi;
	}

	public static TextView getBalanceAmountText(PayReportActivity activity) {
		return activity.balanceAmountText;
	}

	public static Double getCashBalance(PayReportActivity activity) {
		return activity.cashBalance;
	}

	public static int getType(PayReportActivity activity) {
		return activity.type;
	}

	public static Double getBalanceUsed(PayReportActivity activity) {
		return activity.balanceUsed;
	}

	public static void setCashBalance(PayReportActivity activity, Double value) {
		activity.cashBalance = value;
	}

	public static TextView getDiscountText3(PayReportActivity activity) {
		return activity.discountText3;
	}

	public static void setBalanceUsed(PayReportActivity activity, Double value) {
		activity.balanceUsed = value;
	}

	public static ToggleButton getAutoRenewToggle(PayReportActivity activity) {
		return activity.autoRenewToggle;
	}

	public static void setAddressBookId(PayReportActivity activity, String value) {
		activity.addressBookId = value;
	}

	public static String getBirthday(PayReportActivity activity) {
		return activity.birthday;
	}

	public static void setDiscountBalance(PayReportActivity activity, Double value) {
		activity.discountBalance = value;
	}

	public static ImageView getAliIcon(PayReportActivity activity) {
		return activity.aliIcon;
	}

	public static void setFinalAmount(PayReportActivity activity, Double value) {
		activity.finalAmount = value;
	}

	public static ImageView getBalanceIcon(PayReportActivity activity) {
		return activity.balanceIcon;
	}

	public static void setSelectedCount(PayReportActivity activity, int value) {
		activity.selectedCount = value;
	}

	public static Context getContext(PayReportActivity activity) {
		return activity.context;
	}

	public static void setCouponUsed(PayReportActivity activity, boolean value) {
		activity.couponUsed = value;
	}

	public static String getAddressBookId(PayReportActivity activity) {
		return activity.addressBookId;
	}

	public static void setPayAmount(PayReportActivity activity, Double value) {
		activity.payAmount = value;
	}

	public static String getCouponCode(PayReportActivity activity) {
		return activity.couponCode;
	}

	public static void setFundUsed(PayReportActivity activity, Double value) {
		activity.fundUsed = value;
	}

	public static Double getDiscountBalance(PayReportActivity activity) {
		return activity.discountBalance;
	}

	public static void setUnionPayOrderNo(PayReportActivity activity, String value) {
		activity.unionPayOrderNo = value;
	}

	public static Double getFinalAmount(PayReportActivity activity) {
		return activity.finalAmount;
	}

	/**
	 * Writes balance, the wallet total that getWalletAmount reads back. ajaxLoadList fills it from
	 * the reply, or with 0 when balance is null.
	 */
	public static void setWalletAmount(PayReportActivity activity, Double value) {
		activity.balance = value;
	}

	public static int getSelectedCount(PayReportActivity activity) {
		return activity.selectedCount;
	}

	public static void setCouponAmount(PayReportActivity activity, Double value) {
		activity.couponAmount = value;
	}

	public static ImageView getEcPayImageView(PayReportActivity activity) {
		return activity.ecPayImageView;
	}

	public static void setAmount(PayReportActivity activity, Double value) {
		activity.amount = value;
	}

	public static ImageView getStripeImageView(PayReportActivity activity) {
		return activity.stripeImageView;
	}

	public static void setHongbaoId(PayReportActivity activity, int value) {
		activity.hongbaoId = value;
	}

	/**
	 * Returns totalPrice, the order price from the reply's amount field, which every overshoot
	 * check compares against.
	 */
	public static Double getOriginalPrice(PayReportActivity activity) {
		return activity.totalPrice;
	}

	/**
	 * Writes totalPrice. ajaxLoadList calls it before any deduction is computed, so later
	 * comparisons use the server's price.
	 */
	public static void setOriginalPrice(PayReportActivity activity, double value) {
		activity.totalPrice = value;
	}

	/**
	 * Returns amount, the applied coupon, which the deduction chains add first whenever it is
	 * positive.
	 */
	public static Double getCashAmount(PayReportActivity activity) {
		return activity.amount;
	}

	public static void setCashAmount(PayReportActivity activity, Double value) {
		activity.amount = value;
	}

	/**
	 * Returns couponAmount, the coupon's face value. The auto-renew handler trims it by the
	 * overshoot when cash alone passes the price.
	 */
	public static Double getCashPrice(PayReportActivity activity) {
		return activity.couponAmount;
	}

	/**
	 * Returns balancePrice, the points actually applied.
	 */
	public static Double getPointsAmount(PayReportActivity activity) {
		return activity.balancePrice;
	}

	/**
	 * Returns balanceUsed, the wallet amount actually applied. setDepositAmount writes the same
	 * field.
	 */
	public static Double getDepositAmount(PayReportActivity activity) {
		return activity.balanceUsed;
	}

	public static void setDepositAmount(PayReportActivity activity, Double value) {
		activity.balanceUsed = value;
	}

	/**
	 * Writes fundUsed, the applied fund amount that getHongbaoPrice reads back.
	 */
	public static void setRefundAmount(PayReportActivity activity, Double value) {
		activity.fundUsed = value;
	}

	/**
	 * Writes balance2, the fund total, which getScorePrice reads.
	 */
	public static void setDiscountAmount(PayReportActivity activity, double value) {
		activity.balance2 = value;
	}

	public static boolean isCouponUsed(PayReportActivity activity) {
		return activity.couponUsed;
	}

	/**
	 * Writes couponUsed, the wallet flag. setLearnOn writes the same field.
	 */
	public static void setWalletOn(PayReportActivity activity, boolean value) {
		activity.couponUsed = value;
	}

	/**
	 * Returns balanceOn, the fund flag.
	 */
	public static boolean isPaid(PayReportActivity activity) {
		return activity.balanceOn;
	}

	/**
	 * Returns renewing, the points flag.
	 */
	public static boolean isRenewing(PayReportActivity activity) {
		return activity.renewing;
	}

	/**
	 * Returns balanceSwitch, the wallet toggle. getBalanceSwitch returns the same view.
	 */
	public static ToggleButton getWalletToggle(PayReportActivity activity) {
		return activity.balanceSwitch;
	}

	public static ImageView getAliSelectIcon(PayReportActivity activity) {
		return activity.aliIcon;
	}

	/**
	 * Returns ecPayCheck, the view bound to iv_wx.
	 */
	public static ImageView getWxSelectIcon(PayReportActivity activity) {
		return activity.ecPayCheck;
	}

	/**
	 * getEcSelectIcon and getEcIcon both return alipayIcon, the view bound to iv_ec.
	 */
	public static ImageView getEcSelectIcon(PayReportActivity activity) {
		return activity.alipayIcon;
	}

	public static ImageView getEcIcon(PayReportActivity activity) {
		return activity.alipayIcon;
	}

	public static ImageView getUniSelectIcon(PayReportActivity activity) {
		return activity.payUniCheck;
	}

	/**
	 * Returns aliPayCheck, the view bound to iv_stripe, as getExChangeIcon does.
	 */
	public static ImageView getStripeSelectIcon(PayReportActivity activity) {
		return activity.aliPayCheck;
	}

	/**
	 * Returns balanceIcon, bound to the id button, which is the left dot of the two-option
	 * indicator.
	 */
	public static ImageView getLeftDot(PayReportActivity activity) {
		return activity.balanceIcon;
	}

	/**
	 * Returns button2, the right dot of the two-option indicator.
	 */
	public static ImageView getRightDot(PayReportActivity activity) {
		return activity.button2;
	}

	/**
	 * Returns discountText2, bound to term, where ajaxLoadList writes the order title.
	 */
	public static TextView getTitleView(PayReportActivity activity) {
		return activity.discountText2;
	}

	/**
	 * Returns discountText, bound to tv_hongbao_amount, where the coupon deduction is shown.
	 */
	public static TextView getNoteView(PayReportActivity activity) {
		return activity.discountText;
	}

	/**
	 * Returns balanceAmountText, bound to balance_amount, where ajaxLoadList shows the wallet
	 * total.
	 */
	public static TextView getNameView(PayReportActivity activity) {
		return activity.balanceAmountText;
	}

	public static RelativeLayout getOrderLayout(PayReportActivity activity) {
		return activity.orderLayout;
	}

	/**
	 * Returns hongbaoLayout, the coupon row bound to rl_hongbao, which opens the coupon list when
	 * clicked.
	 */
	public static RelativeLayout getAlipayLayout(PayReportActivity activity) {
		return activity.hongbaoLayout;
	}

	/**
	 * Returns learnLayout, the fund row bound to rl_learn.
	 */
	public static RelativeLayout getReportLayout(PayReportActivity activity) {
		return activity.learnLayout;
	}

	/**
	 * Returns balanceLayout2, the wallet row bound to rl_balance.
	 */
	public static RelativeLayout getBankLayout(PayReportActivity activity) {
		return activity.balanceLayout2;
	}

	/**
	 * Writes currency. ajaxLoadList stores the reply's currency code through this, and setParams
	 * and getOrder send that value afterwards.
	 */
	public static void setTradeNo(PayReportActivity activity, String value) {
		activity.currency = value;
	}

	public static String getTradeNo(PayReportActivity activity) {
		return activity.currency;
	}

	/**
	 * Writes hongbaoId. ajaxLoadList stores the server's coupon id here when the coupon amount is
	 * non-zero.
	 */
	public static void setPendingCount(PayReportActivity activity, int value) {
		activity.hongbaoId = value;
	}

	/**
	 * Writes orderId. getOrder stores the new server id here, so a later pay click skips order
	 * creation and goes straight to a channel.
	 */
	public static void setOrderNo(PayReportActivity activity, String value) {
		activity.orderId = value;
	}

	public static String getOrderId(PayReportActivity activity) {
		return activity.orderId;
	}

	public static Double getPayAmount(PayReportActivity activity) {
		return activity.payAmount;
	}

	/**
	 * getReportType and getReportId both return productId. After a payment, the value picks the
	 * result screen (10, 5, 15 or 18).
	 */
	public static int getReportType(PayReportActivity activity) {
		return activity.productId;
	}

	public static int getReportId(PayReportActivity activity) {
		return activity.productId;
	}

	/**
	 * Returns type, which picks the refresh broadcasts sent after a successful payment.
	 */
	public static int getRefreshMode(PayReportActivity activity) {
		return activity.type;
	}

	/**
	 * getFrom and getSourceType both return couponCode, the from extra.
	 */
	public static String getFrom(PayReportActivity activity) {
		return activity.couponCode;
	}

	public static String getSourceType(PayReportActivity activity) {
		return activity.couponCode;
	}

	/**
	 * Returns birthday, which the success paths split into year, month and day.
	 */
	public static String getDateText(PayReportActivity activity) {
		return activity.birthday;
	}

	public static String getProductName(PayReportActivity activity) {
		return activity.productName;
	}

	/**
	 * Writes vipState. uni_pay calls it with false on every outcome.
	 */
	public static void setLoaded(PayReportActivity activity, boolean value) {
		activity.vipState = value;
	}
    public RelativeLayout footerLayout;
    public ImageView button2;
    public TextView confirmPayButton;
    public ToggleButton agreeToggle;
    public RelativeLayout hongbaoLayout;
    public TextView balanceText;
    public TextView discountText;
    /**
     * The money value of the points: canScore divided by 100, to two places. Turning auto-renew on
     * starts the points deduction from this value.
     */
    public Double giftAmount = 0.0;
    /**
     * The fund total from fundAmount. fundUsed is the part actually applied after trimming.
     */
    public Double balance2 = 0.0;
    /**
     * The points actually applied while renewing, cut down when the total overshoots. setParams
     * sends it as score_amount.
     */
    public Double balancePrice = 0.0;
    public RelativeLayout aliPayLayout2;
    public ImageView ecPayCheck;
    public ImageView alipayIcon;
    public ImageView aliPayCheck;
    public ImageView payUniCheck;
    /**
     * Server order id. An empty or null value makes the pay button call getOrder first. onCreate
     * overwrites the empty start value with the orderId extra, which can be null.
     */
    public String orderId = "";
    /**
     * The points flag, drawn by autoRenewToggle. setScoreOn writes it and setParams sends
     * score_amount only while it is true.
     */
    public boolean renewing;

    /**
     * Adds through BigDecimal built from Double.toString, the shortest decimal form of each value,
     * so 0.1 + 0.2 gives 0.3 instead of 0.30000000000000004. The sum is converted back to double,
     * so the result can still carry binary rounding.
     */
    public double add(double d1, double d2) {
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(d1));
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(d2));
        return bigDecimal1.add(bigDecimal2).doubleValue();
    }

    public final void checkWxVersionAndPay() {
        // The installed app reports its supported level here. The progress dialog is already
        // showing, because both callers run showDialg before reaching this method.
        int wxSdkVersion = wxApi.getWXAppSupportAPI();
        // The installed app reports which SDK level it supports. Below the level needed for
        // payment, no request is sent: the dialog is closed and a version message is shown.
        if(wxSdkVersion >= Build.PAY_SUPPORTED_SDK_INT) {
            requestWxPay();
        }else {
            if(progressDialog !=null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(context,getString(R.string.pay_weixin_version),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the order parameters from setParams() and turns the reply's data object into a PayReq
     * for the installed app. A code of 0 means success; any other code shows the server's message
     * field.
     */
    public final void requestWxPay() {
        // setParams is evaluated when the request is built, so payAmount and the deduction fields
        // must be current before this call.
        Request<JSONObject> request = new JsonRequest(Request.Method.POST, "https://api.payapp.example/pay/wxpay/appPay",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        // The progress dialog is closed before the body is parsed, so it goes away
                        // whether or not parsing succeeds.
                        if(PayReportActivity.getProgressDialog(PayReportActivity.this) !=null
                                && PayReportActivity.getProgressDialog(PayReportActivity.this).isShowing()) {
                            PayReportActivity.getProgressDialog(PayReportActivity.this).dismiss();
                        }
                        Log.i("TAG","onResponse: "+object);
                        try {
                            // getInt and getString throw JSONException when a key is missing, so
                            // an incomplete reply lands in the catch below rather than sending a
                            // partial PayReq.
                            int code = object.getInt("code");
                            if(code == 0) {
                                // Every field of data goes into the PayReq unchanged, so the
                                // server's signature has to match exactly these values.
                                JSONObject jsonObject = object.getJSONObject("data");
                                PayReq req = new PayReq();
                                req.appId = jsonObject.getString("appid");
                                req.partnerId = jsonObject.getString("partnerid");
                                req.prepayId = jsonObject.getString("prepayid");
                                req.nonceStr = jsonObject.getString("noncestr");
                                req.timeStamp = jsonObject.getString("timestamp");
                                req.packageValue = jsonObject.getString("package");
                                req.sign = jsonObject.getString("sign");
                                // sendReq only hands the request to the installed app. The payment
                                // result does not come back through this listener.
                                PayReportActivity.getWxApi(PayReportActivity.this).sendReq(req);
                            }else {
                                // A non-zero code shows the server's message. If message is
                                // missing, getString throws and the catch shows the generic
                                // pay-issue text instead.
                                ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this),object.getString("message"));
                            }
                        } catch (Exception e1) {
                            if(PayReportActivity.getProgressDialog(PayReportActivity.this) !=null
                                    && PayReportActivity.getProgressDialog(PayReportActivity.this).isShowing()) {
                                PayReportActivity.getProgressDialog(PayReportActivity.this).dismiss();
                            }
                            ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this),
                                    PayReportActivity.this.getString(R.string.base_pay_issue));
                            e1.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure closes the dialog and shows the generic pay-issue
                // text, the same as a reply that cannot be parsed.
                if(PayReportActivity.getProgressDialog(PayReportActivity.this) !=null
                        && PayReportActivity.getProgressDialog(PayReportActivity.this).isShowing()) {
                    PayReportActivity.getProgressDialog(PayReportActivity.this).dismiss();
                }
                ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this),
                        PayReportActivity.this.getString(R.string.base_pay_issue));
                error.printStackTrace();
            }
        }, setParams());
        // 60-second timeout, at most one retry and a backoff multiplier of 1, the same policy the
        // other payment requests use.
        request.setRetryPolicy((new DefaultRetryPolicy(60000, 1, 1.0F)));
        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * Fetches a payment page URL for orderNo and opens it in V9WebViewCommonActivity, with the
     * product name as the title.
     */
    public final void requestPayUrl() {
        // appendAppParams processes the URL before it is logged and sent, as the other app
        // requests in this file do.
        String url = UrlBuilder.appendAppParams("https://api.payapp.example/apiv3/app/cp/dlg/getUrl");
        Log.i("url=",url);
        Map<String,String> map = new HashMap<String, String>();
        // orderNo comes from the orderno extra and may be null when the intent lacked it. The map
        // stores it as it is.
        map.put("orderno", orderNo);
        map.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));

        // The anonymous subclass supplies onSuccess and onError. No reference to the request
        // object is kept here.
        new AuthRequest(context, Request.Method.POST, url, "dlg_getUrl", map, "",false) {
            @Override
            public void onSuccess(String response) {
                Log.i("result=", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A non-zero code falls through with no message to the user. Only the network
                    // error path shows a toast.
                    if (jsonObject.getInt("code") == 0) {
                        // The URL is read from data.url. A missing key throws, and the catch below
                        // only logs it, so the user sees nothing.
                        String pUrl = jsonObject.getJSONObject("data").getString("url");
                        Intent intent = new Intent(PayReportActivity.getContext(PayReportActivity.this), V9TravelWebViewActivity.class);
                        intent.putExtra("url", pUrl);
                        intent.putExtra("title", PayReportActivity.getProductName(PayReportActivity.this));
                        PayReportActivity.getContext(PayReportActivity.this).startActivity(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                // A duration of 0 is the value of Toast.LENGTH_SHORT.
                Toast.makeText(PayReportActivity.getContext(PayReportActivity.this),
                        PayReportActivity.getContext(PayReportActivity.this).getString(R.string.loading_fail), 0).show();
            }
        };
    }

    /**
     * findViewById only finds these views once the layout is set, so this must run after
     * setContentView. Otherwise every field here stays null.
     */
    public final void bindViews() {
        backButton = (ImageButton) findViewById(R.id.pay_back_btn);
        listView = (ListView) findViewById(R.id.listview);
        // The two option rows, product_rel and product_rel2, feed pageIndex and the two dots. They
        // are not payment channel rows.
        aliPayLayout = (RelativeLayout) findViewById(R.id.product_rel);
        footerLayout = (RelativeLayout) findViewById(R.id.product_rel2);
        balanceIcon = (ImageView) findViewById(R.id.button);
        button2 = (ImageView) findViewById(R.id.button2);
        discountText2 = (TextView) findViewById(R.id.term);
        payableText = (TextView) findViewById(R.id.term2);
        contentLayout = (RelativeLayout) findViewById(R.id.my_vip_rl);


        // Channel rows. ajaxLoadConfig decides which ones are visible, and their click handlers in
        // setupListeners set payType.
        wxPayLayout = (RelativeLayout) findViewById(R.id.rl_wx_pay);
        aliPayLayout2 = (RelativeLayout) findViewById(R.id.rl_ali_pay);
        ecPayLayout = (RelativeLayout) findViewById(R.id.rl_ec_pay);
        payUniLayout = (RelativeLayout) findViewById(R.id.rl_uni_pay);
        stripeLayout = (RelativeLayout) findViewById(R.id.rl_stripe_pay);

        // The check icons' field names do not match their ids. setupListeners reaches them through
        // the select-icon accessors, which follow the ids: ali, wx, ec, uni and stripe.
        aliIcon = (ImageView) findViewById(R.id.iv_ali);
        ecPayCheck = (ImageView) findViewById(R.id.iv_wx);
        alipayIcon = (ImageView) findViewById(R.id.iv_ec);
        payUniCheck = (ImageView) findViewById(R.id.iv_uni);
        aliPayCheck = (ImageView) findViewById(R.id.iv_stripe);

        // sure_tv is the pay button whose click starts order creation or payment.
        confirmPayButton = (TextView) findViewById(R.id.sure_tv);
        realPriceText = (TextView) findViewById(R.id.real_price);
        amountView = (TextView) findViewById(R.id.old_price);

        // autoRenewToggle drives points, agreeToggle drives the fund and balanceSwitch drives the
        // wallet. The ids score, learn and balance match those roles.
        autoRenewToggle = (ToggleButton) findViewById(R.id.score_switch_btn);
        balanceSwitch = (ToggleButton) findViewById(R.id.balance_switch_btn);
        agreeToggle = (ToggleButton) findViewById(R.id.learn_switch_btn);
        countView = (TextView) findViewById(R.id.tv_score);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        discountText = (TextView) findViewById(R.id.tv_hongbao_amount);
        contactView = (TextView) findViewById(R.id.tv_learn);
        learnAmountText = (TextView) findViewById(R.id.learn_amount);
        balanceAmountText = (TextView) findViewById(R.id.balance_amount);

        // Deduction rows: rl_score for points, rl_hongbao for the coupon, rl_learn for the fund
        // and rl_balance for the wallet. ajaxLoadList shows each one from the reply.
        orderLayout = (RelativeLayout) findViewById(R.id.rl_score);
        hongbaoLayout = (RelativeLayout) findViewById(R.id.rl_hongbao);
        learnLayout = (RelativeLayout) findViewById(R.id.rl_learn);
        balanceLayout2 = (RelativeLayout) findViewById(R.id.rl_balance);

        // dateLayout (linearLayout1) is made visible by ajaxLoadList through getOptionsLayout when
        // the order loads with code 0.
        dateLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        // balanceLayout is the loading block loading_pay, not a balance row. getLoadingLayout
        // returns it.
        balanceLayout = (RelativeLayout) findViewById(R.id.loading_pay);

        detailLayout = (LinearLayout) findViewById(R.id.linearLayout3);
        // The detail block stays hidden and the loading block stays visible until the pay config
        // request below changes them.
        detailLayout.setVisibility(View.GONE);
        balanceLayout.setVisibility(View.VISIBLE);

        // With pageIndex 0 the first option (balanceIcon) is marked as selected. Any other value
        // marks button2.
        if(pageIndex == 0) {
            // count_vip_shape3 marks the chosen dot and choce_no the other. These drawables differ
            // from the filled and hollow dots the row clicks set later.
            balanceIcon.setImageDrawable(getResources().getDrawable(R.drawable.count_vip_shape3));
            button2.setImageDrawable(getResources().getDrawable(R.drawable.choce_no));
        }else{
            button2.setImageDrawable(getResources().getDrawable(R.drawable.count_vip_shape3));
            balanceIcon.setImageDrawable(getResources().getDrawable(R.drawable.choce_no));
        }
    }

    /**
     * Loads which payment channels this user may use. It shows their rows and preselects one by
     * setting payType and its check icon.
     */
    public void ajaxLoadConfig() {
        // The current username goes into the query before appendAppParams processes the URL, so
        // the config returned is specific to this user.
        String url = UrlBuilder.appendAppParams("https://api.payapp.example/apiv3/app/fc/pay/config/info?username="
                + CrashApplication.getInstance().getCurrentUser().getUsername());
        Log.i("TAG", url);
        // The callbacks below only switch views and payType. They never touch the amounts that
        // ajaxLoadList sets.
        new AuthRequest(context, Request.Method.GET, url, "detail", false) {
            @Override
            public void onError(VolleyError volleyError) {
                // On a network failure the loading block is hidden. The channel rows keep their
                // layout defaults and payType keeps its value.
                PayReportActivity.getLoadingLayout(PayReportActivity.this).setVisibility(View.GONE);
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject object = new JSONObject(response);
                    // A non-zero code is dropped silently. The rows stay as the layout defines
                    // them and the loading block is left alone.
                    if (object.getInt("code") == 0) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        // The result is not used, but getBoolean throws when isSupportWx is
                        // missing. The same holds for isSupportAli, so both keys must be present
                        // or the catch hides the loading block.
                        jsonObject.getBoolean("isSupportWx");
                        // isSupportAli is required. If it is missing, getBoolean throws and the
                        // catch hides the loading block without changing any row.
                        boolean supportAli = jsonObject.getBoolean("isSupportAli");
                        // The optional flags default to false when the key is missing, so an older
                        // config shows fewer channels instead of failing.
                        boolean supportEcPay = jsonObject.has("isSupportEcPay") ? jsonObject.getBoolean("isSupportEcPay") : false;
                        boolean supportPayUni = jsonObject.has("isSupportPayUni") ? jsonObject.getBoolean("isSupportPayUni")
                                : false;
                        boolean supportStripe = jsonObject.has("isSupportStripe") ? jsonObject.getBoolean("isSupportStripe")
                                : false;
                        // The WeChat row is always hidden here, whatever isSupportWx says.
                        PayReportActivity.getWxPayLayout(PayReportActivity.this).setVisibility(View.GONE);
                        // the last supported channel becomes the preselected one
                        if (supportAli) {
                            // getCode returns an Integer that unboxes into payType. The
                            // comparisons below use intValue for the same reason.
                            PayReportActivity.this.payType = PayChannel.ALIPAY.getCode();
                            PayReportActivity.getAliPayLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            PayReportActivity.getAliPayLayout(PayReportActivity.this).setVisibility(View.GONE);
                        }
                        if (supportEcPay) {
                            PayReportActivity.this.payType = PayChannel.ECPAY.getCode();
                            PayReportActivity.getEcPayLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            PayReportActivity.getEcPayLayout(PayReportActivity.this).setVisibility(View.GONE);
                        }
                        if (supportPayUni) {
                            PayReportActivity.this.payType = PayChannel.PAYUNI.getCode();
                            PayReportActivity.getPayUniLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            PayReportActivity.getPayUniLayout(PayReportActivity.this).setVisibility(View.GONE);
                        }
                        if (supportStripe) {
                            PayReportActivity.this.payType = PayChannel.STRIPE.getCode();
                            PayReportActivity.getStripeLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                        } else {
                            PayReportActivity.getStripeLayout(PayReportActivity.this).setVisibility(View.GONE);
                        }
                        // If no channel is supported, payType keeps whatever value it had before.
                        // The first match below sets one icon and returns, so at most one check
                        // mark is set here.
                        if (PayReportActivity.this.payType == PayChannel.PAYUNI.getCode().intValue()) {
                            PayReportActivity.getUniIcon(PayReportActivity.this)
                                    .setImageDrawable(PayReportActivity.this.getResources()
                                    .getDrawable(R.mipmap.icon_select_on));
                            return;
                        }
                        if (PayReportActivity.this.payType == PayChannel.ECPAY.getCode().intValue()) {
                            PayReportActivity.getEcIcon(PayReportActivity.this)
                                    .setImageDrawable(PayReportActivity.this.getResources()
                                    .getDrawable(R.mipmap.icon_select_on));
                            return;
                        }
                        if (PayReportActivity.this.payType == PayChannel.ALIPAY.getCode().intValue()) {
                            PayReportActivity.getAliIcon(PayReportActivity.this)
                                    .setImageDrawable(PayReportActivity.this.getResources()
                                    .getDrawable(R.mipmap.icon_select_on));
                            return;
                        }
                        // getWxIcon returns ecPayCheck, the view bound to iv_wx.
                        if (PayReportActivity.this.payType == PayChannel.WXPAY.getCode().intValue()) {
                            PayReportActivity.getWxIcon(PayReportActivity.this)
                                    .setImageDrawable(PayReportActivity.this.getResources()
                                    .getDrawable(R.mipmap.icon_select_on));
                            return;
                        }
                        if (PayReportActivity.this.payType == PayChannel.STRIPE.getCode().intValue()) {
                            PayReportActivity.getExChangeIcon(PayReportActivity.this)
                                    .setImageDrawable(PayReportActivity.this.getResources()
                                    .getDrawable(R.mipmap.icon_select_on));
                            return;
                        }
                    }
                } catch (Exception e1) {
                    // A parse failure hides the loading block. Rows already switched before the
                    // failure keep their new visibility.
                    PayReportActivity.getLoadingLayout(PayReportActivity.this).setVisibility(View.GONE);
                    e1.printStackTrace();
                }
            }
        };
    }


    /**
     * These static accessors take the activity as a parameter and are what the anonymous callbacks
     * above call. Several names differ from their fields: this one returns fundUsed.
     */
    public static Double getHongbaoPrice(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.fundUsed;
    }

    /**
     * Writes couponUsed.
     */
    public static void setLearnOn(PayReportActivity paramAlipayActivity, boolean paramBoolean) {
        paramAlipayActivity.couponUsed = paramBoolean;
    }

    public static TextView getLearnAmountText(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.learnAmountText;
    }

    /**
     * Calls requestPay; the name says refresh, but the call is requestPay.
     */
    public static void invokeRefresh(PayReportActivity paramAlipayActivity) {
        paramAlipayActivity.requestPay();
    }

    /**
     * Returns agreeToggle, the fund toggle bound to learn_switch_btn.
     */
    public static ToggleButton getLearnSwitch(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.agreeToggle;
    }

    /**
     * Lets getOrder's success callback reach checkWxVersionAndPay. Both callers show the progress
     * dialog first.
     */
    public static void invokeCheckWxVersion(PayReportActivity paramAlipayActivity) {
        paramAlipayActivity.checkWxVersionAndPay();
    }

    /**
     * Returns dateLayout.
     */
    public static LinearLayout getOptionsLayout(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.dateLayout;
    }

    public static LinearLayout getDetailLayout(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.detailLayout;
    }

    /**
     * Returns balanceLayout, the view bound to loading_pay, which bindViews shows and the error
     * paths hide.
     */
    public static RelativeLayout getLoadingLayout(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.balanceLayout;
    }




    /**
     * Returns aliPayCheck, the view bound to iv_stripe.
     */
    public static ImageView getExChangeIcon(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.aliPayCheck;
    }

    /**
     * Writes giftAmount.
     */
    public static void setLearnPrice(PayReportActivity paramAlipayActivity, Double paramDouble) {
        paramAlipayActivity.giftAmount = paramDouble;
    }

    /**
     * Returns payUniCheck, bound to iv_uni.
     */
    public static ImageView getUniIcon(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.payUniCheck;
    }

    /**
     * Writes balancePrice, not balance2.
     */
    public static void setBalancePrice(PayReportActivity paramAlipayActivity, Double paramDouble) {
        paramAlipayActivity.balancePrice = paramDouble;
    }

    /**
     * Returns the same view as getWxSelectIcon, ecPayCheck bound to iv_wx.
     */
    public static ImageView getWxIcon(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.ecPayCheck;
    }

    /**
     * Writes renewing.
     */
    public static void setScoreOn(PayReportActivity paramAlipayActivity, boolean paramBoolean) {
        paramAlipayActivity.renewing = paramBoolean;
    }

    /**
     * Returns balance2.
     */
    public static Double getScorePrice(PayReportActivity paramAlipayActivity) {
        return paramAlipayActivity.balance2;
    }

    /**
     * Writes balanceOn, which starts as false.
     */
    public static void setBalanceOn(PayReportActivity paramAlipayActivity, boolean paramBoolean) {
        paramAlipayActivity.balanceOn = paramBoolean;
    }

    /**
     * Every field is public and set before the network callbacks read it, so the callbacks see
     * whatever values the activity holds when the response arrives.
     */
    public TextView titleView;
    public RelativeLayout loadingLayout;
    public TextView noteView;
    public TextView nameView;
    public RelativeLayout reportLayout;
    /**
     * Currency code. It first comes from the currency extra, then ajaxLoadList replaces it with
     * the reply's currency, and setParams and getOrder send the current value.
     */
    public String currency;
    public RelativeLayout headerLayout;
    public ImageView detailIcon;
    public RelativeLayout bankLayout;
    public RelativeLayout aliLayout;
    public RelativeLayout wxLayout;
    public RelativeLayout couponLayout;
    public Double cashAmount;
    @SuppressLint("HandlerLeak")
    public Handler handler;

    public void ajaxLoadList()
    {
        // The uid and productId are path segments, so a product id raised to 5 in onCreate loads
        // the product-5 order.
        String url =UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/cp/order/v11/payorder/" + CrashApplication.getInstance().getUid()+ "/" + productId);
        // orderId starts as "", so a load before any order exists sends an empty orderId value
        // rather than "null".
        url = url + "&orderId=" + orderId;
        Log.i("TAG", url);
        // 0 is the value of Request.Method.GET, the same method ajaxLoadConfig names explicitly.
        new AuthRequest(context, 0, url, "cp_order_payorder", false)
        {

            // A network failure is only logged. The loading layout is left as it is.
            @Override
            public void onError(VolleyError error)
            {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response)
            {
                Log.i("TAG", "onMySuccess: " + response);

                try
                {
                    JSONObject json = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // A code of 0 means success. Any other code only shows the server message, and
                    // all layouts stay as they were.
                    if (json.getInt("code") == 0)
                    {
                        // The options and detail blocks become visible only on a code-0 reply.
                        // Other outcomes leave them hidden as bindViews set them.
                        PayReportActivity.getOptionsLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                        PayReportActivity.getDetailLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                        JSONObject data = json.getJSONObject("data");
                        // The reply's currency replaces the intent's value, so later symbols,
                        // getOrder and setParams all use the server's currency.
                        PayReportActivity.setTradeNo(PayReportActivity.this, data.getString("currency"));
                        PayReportActivity.getTitleView(PayReportActivity.this).setText(data.getString("title"));

                        // amount2 is shown in old_price with the order currency's symbol. amount,
                        // read next, becomes totalPrice.
                        PayReportActivity.getAmountView(PayReportActivity.this).setText(CurrencyUtil2.getCurrencySymbolFor(PayReportActivity.getContext(PayReportActivity.this), PayReportActivity.getTradeNo(PayReportActivity.this)) + data.getString("amount2"));

                        // totalPrice must be set before the coupon and pay-amount steps below,
                        // because they compare against it. payAmount starts equal to it until
                        // deductions apply.
                        PayReportActivity.setOriginalPrice(PayReportActivity.this, data.getDouble("amount"));
                        PayReportActivity.setPayAmount(PayReportActivity.this, PayReportActivity.getOriginalPrice(PayReportActivity.this));
                        //原价和售价
                        int flag=BigDecimal.valueOf(data.getDouble("amount2")).compareTo(BigDecimal.valueOf(PayReportActivity.getOriginalPrice(PayReportActivity.this)));
                        if (flag==0)
                        {
                            PayReportActivity.getAmountView(PayReportActivity.this).setVisibility(View.GONE);
                            PayReportActivity.this.findViewById(R.id.old_price_tv).setVisibility(View.GONE);
                        }

                        // If canScore is missing or null, it counts as 0 score.
                        if ( data.has("isSupportScore") && data.getBoolean("isSupportScore"))
                        {
                            if(data.has("canScore") &&  !data.isNull("canScore"))
                            {
                                // canScore is read as an int, so a fractional value in the reply
                                // is truncated by getInt.
                                PayReportActivity.setSelectedCount(PayReportActivity.this, data.getInt("canScore"));
                            }else
                            {
                                PayReportActivity.setSelectedCount(PayReportActivity.this, 0);
                            }

                            // Converts canScore to a learn price at 100 to 1, rounded half-up to 2
                            // places. For example, 1234 gives 12.34 and 5 gives 0.05.
                            PayReportActivity.setLearnPrice(PayReportActivity.this, div(PayReportActivity.getSelectedCount(PayReportActivity.this), 100, 2));
                            // The points applied start at zero. Only turning the auto-renew toggle
                            // on fills them in from giftAmount.
                            PayReportActivity.setBalancePrice(PayReportActivity.this, 0.00d);
                            PayReportActivity.getOrderLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                        } else
                        {
                            PayReportActivity.getOrderLayout(PayReportActivity.this).setVisibility(View.GONE);
                        }
                        //hongbao
                        if (data.has("isSupportHongbao") && data.getBoolean("isSupportHongbao"))
                        {
                            // org.json isNull is also true when the key is absent, so a missing
                            // hongbaoAmount takes this branch instead of throwing.
                            if(data.isNull("hongbaoAmount"))
                            {
                                PayReportActivity.setCouponAmount(PayReportActivity.this, 0.00);
                                PayReportActivity.setCashAmount(PayReportActivity.this, 0.00);
                                 // couponAmount was just set to 0, so this test holds for any
                                 // positive price, and the note shows a zero deduction with the
                                 // device currency symbol.
                                 if (PayReportActivity.getOriginalPrice(PayReportActivity.this)>PayReportActivity.getCouponAmount(PayReportActivity.this))
                                 {
                                     PayReportActivity.getNoteView(PayReportActivity.this).setText("-"+CurrencyUtil2.getCurrencySymbol(PayReportActivity.getContext(PayReportActivity.this))+0.0);
                                 } else
                                 {
                                     // This branch runs when the coupon is at least the original
                                     // price. The cash amount is derived from both values instead
                                     // of taking the coupon as it is.
                                     double a=sub(PayReportActivity.getCouponAmount(PayReportActivity.this),PayReportActivity.getOriginalPrice(PayReportActivity.this));
                                      PayReportActivity.setCashAmount(PayReportActivity.this, sub(PayReportActivity.getCouponAmount(PayReportActivity.this),a));
                                     PayReportActivity.getNoteView(PayReportActivity.this).setText("-"+CurrencyUtil2.getCurrencySymbol(PayReportActivity.getContext(PayReportActivity.this))+PayReportActivity.getCashAmount(PayReportActivity.this));
                                 }

                                // With no coupon, the applied amount is 0, so finalAmount starts
                                // at 0 here.
                                PayReportActivity.setFinalAmount(PayReportActivity.this, PayReportActivity.getCashAmount(PayReportActivity.this));
                            }else
                            {
                                // An exact 0.0 leaves the cash amount and final amount as they
                                // were and shows a note with no currency symbol.
                                if(data.getDouble("hongbaoAmount") == 0.00d)
                                {
                                    PayReportActivity.setCouponAmount(PayReportActivity.this, 0.00);
                                    // Java prints the double 0.00 as 0.0, so the note reads
                                    // "-0.0".
                                    PayReportActivity.getNoteView(PayReportActivity.this).setText("-"+0.00);
                                }else
                                {
                                    PayReportActivity.setCouponAmount(PayReportActivity.this, data.getDouble("hongbaoAmount"));
                                    PayReportActivity.setCashAmount(PayReportActivity.this, data.getDouble("hongbaoAmount"));
                                    // hongbaoId is only read when the amount is non-zero. If it is
                                    // missing there, the outer catch fires and skips the remaining
                                    // sections, the pay amount and refreshData.
                                    PayReportActivity.setPendingCount(PayReportActivity.this, data.getInt("hongbaoId"));
                                    // A coupon below the price is shown at its full value.
                                    // Otherwise the else caps it at the price, as in the null case
                                    // above.
                                    if (PayReportActivity.getOriginalPrice(PayReportActivity.this)>PayReportActivity.getCouponAmount(PayReportActivity.this))
                                    {
                                        PayReportActivity.getNoteView(PayReportActivity.this).setText("-"+CurrencyUtil2.getCurrencySymbol(PayReportActivity.getContext(PayReportActivity.this))+String.valueOf(data.getDouble("hongbaoAmount")));
                                    } else
                                    {
                                        // Worked example: coupon 50 and price 30 give a = 20, so
                                        // the applied cash becomes 50 − 20 = 30, the full price.
                                        // The note then shows 30.0.
                                        double a=sub(PayReportActivity.getCouponAmount(PayReportActivity.this),PayReportActivity.getOriginalPrice(PayReportActivity.this));
                                        PayReportActivity.setCashAmount(PayReportActivity.this, sub(PayReportActivity.getCouponAmount(PayReportActivity.this),a));
                                        PayReportActivity.getNoteView(PayReportActivity.this).setText("-"+CurrencyUtil2.getCurrencySymbol(PayReportActivity.getContext(PayReportActivity.this))+PayReportActivity.getCashAmount(PayReportActivity.this));
                                    }

                                    // Before any toggle is on, the applied coupon is the only
                                    // deduction, so finalAmount starts equal to it.
                                    PayReportActivity.setFinalAmount(PayReportActivity.this, PayReportActivity.getCashAmount(PayReportActivity.this));
                                }
                            }
                            // getAlipayLayout returns hongbaoLayout, so this shows the coupon row,
                            // not a payment row.
                            PayReportActivity.getAlipayLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                        } else
                        {
                            PayReportActivity.getAlipayLayout(PayReportActivity.this).setVisibility(View.GONE);
                        }


                        // A separate try keeps a malformed fund field from aborting the rest of
                        // the response. Only the report layout is hidden.
                        try
                        {
                            if (data.has("isSupportFund") && data.getBoolean("isSupportFund"))
                            {
                                // fundAmount is read only when present. A present null makes
                                // getDouble throw, and the inner catch hides the fund row.
                                if(data.has("fundAmount"))
                                {
                                    // fundAmount becomes balance2, the fund total. fundUsed
                                    // restarts at 0 until the user switches the fund on.
                                    PayReportActivity.setDiscountAmount(PayReportActivity.this, data.getDouble("fundAmount"));
                                    PayReportActivity.setRefundAmount(PayReportActivity.this, 0.00);
                                    PayReportActivity.getReportLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                                }else
                                {
                                    PayReportActivity.getReportLayout(PayReportActivity.this).setVisibility(View.GONE);
                                }
                            } else
                            {
                                PayReportActivity.getReportLayout(PayReportActivity.this).setVisibility(View.GONE);
                            }
                        } catch (Exception e)
                        {
                            PayReportActivity.getReportLayout(PayReportActivity.this).setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                        // Shows balance2 through getScorePrice. If the fund section was skipped,
                        // it shows the start value 0.0.
                        PayReportActivity.getLearnAmountText(PayReportActivity.this).setText("(当前余额:" + CurrencyUtil2.getCurrencySymbol(PayReportActivity.getContext(PayReportActivity.this)) + PayReportActivity.getScorePrice(PayReportActivity.this) +")");
                        // Same isolation for the balance section. On any parse failure only the
                        // bank layout is hidden, and pay amount and refreshData still run.
                        try
                        {
                            if (data.has("isSupportBalance") && data.getBoolean("isSupportBalance"))
                            {
                                if(data.has("balance") &&  !data.isNull("balance"))
                                {
                                    PayReportActivity.setWalletAmount(PayReportActivity.this, data.getDouble("balance"));
                                    // Both the wallet amount and the deposit amount start from the
                                    // same balance value.
                                    PayReportActivity.setDepositAmount(PayReportActivity.this, data.getDouble("balance"));
                                    PayReportActivity.getBankLayout(PayReportActivity.this).setVisibility(View.VISIBLE);
                                }else
                                {
                                    PayReportActivity.setWalletAmount(PayReportActivity.this, 0.00d);
                                    PayReportActivity.setDepositAmount(PayReportActivity.this, 0.00d);
                                    PayReportActivity.getBankLayout(PayReportActivity.this).setVisibility(View.GONE);
                                }
                            } else
                            {
                                PayReportActivity.getBankLayout(PayReportActivity.this).setVisibility(View.GONE);
                            }
                        } catch (Exception e)
                        {
                            PayReportActivity.getBankLayout(PayReportActivity.this).setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                        // Must follow the balance parsing above so the label shows the value just
                        // read, or 0.00 when balance is null.
                        PayReportActivity.getNameView(PayReportActivity.this).setText("(当前余额:" + CurrencyUtil2.getCurrencySymbol(PayReportActivity.getContext(PayReportActivity.this)) + PayReportActivity.getWalletAmount(PayReportActivity.this) +")");
                        if (PayReportActivity.isCouponUsed(PayReportActivity.this))
                        {
                            // Needs the coupon amount from the hongbao section above, so this must
                            // stay after it. sub is applied twice: first the coupon against the
                            // original price, then the VIP price against that result.
                            PayReportActivity.setPayAmount(PayReportActivity.this, sub(sub(PayReportActivity.getOriginalPrice(PayReportActivity.this), PayReportActivity.getCouponAmount(PayReportActivity.this)), PayReportActivity.getVipPrice(PayReportActivity.this)));
                        } else
                        {
                            // Example: price 30 and coupon 50 give 30 − 50, which sub floors to 0,
                            // so nothing is left to pay.
                            PayReportActivity.setPayAmount(PayReportActivity.this, sub(PayReportActivity.getOriginalPrice(PayReportActivity.this), PayReportActivity.getCouponAmount(PayReportActivity.this)));
                        }
                        // Runs only on code 0, after every amount field has been set.
                        refreshData();
                    } else
                    {
                        // A non-zero code shows the server's message. A missing message throws
                        // into the catch, which only logs and hides the loading block.
                        ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), json.getString("message"));
                    }
                    // Hidden on both the success and the error-message path. The catch below
                    // repeats this because a parse failure skips this line.
                    PayReportActivity.getLoadingLayout(PayReportActivity.this).setVisibility(View.GONE);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    PayReportActivity.getLoadingLayout(PayReportActivity.this).setVisibility(View.GONE);
                }

            }

        };
    }

    //支付宝支付
    public void ali_pay()
    {
        // 1 is the value of Request.Method.POST. The body is the map from setParams, built when
        // this request is created.
        Request<String> stringRequest = new StringRequest(1, "https://api.app.example/pay/alipay/appPay", new Response.Listener<String>()
        {

            @Override
            public void onResponse(String response)
            {

                Log.i("TAG", "https://api.app.example/pay/alipay/appPay");
                // The dialog is closed before parsing, so it goes away on every response,
                // including error codes.
                if (PayReportActivity.getProgressDialog(PayReportActivity.this) != null && PayReportActivity.getProgressDialog(PayReportActivity.this).isShowing())
                {
                    PayReportActivity.getProgressDialog(PayReportActivity.this).dismiss();
                }
                Log.i("TAG", "onResponse: " + response);
                try
                {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 0) //支付宝接口返回状态码值返回0
                    {
                        // Only data.orderInfo is used. It is passed to the SDK as it is, as the
                        // signed order string from the server.
                        final String orderInfo = json.getJSONObject("data").getString("orderInfo");

                        final String payInfo = orderInfo;
                        // payV2 blocks until the payment UI returns, so it runs on its own thread.
                        // The result map is handed to the main thread through the handler as
                        // message what = 1.
                        Runnable payRunnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // PayTask gets this activity so that the SDK can show its payment
                                // UI over it.
                                PayTask alipay = new PayTask(PayReportActivity.this);
                                /*
                                 * 调用支付宝SDK中的payV2方法
                                 * payInfo为订单原始字符串,包含参数
                                 */
                                Map<String, String> result = alipay.payV2(payInfo, true);
                                Log.i("msp", result.toString());
                                // what is set to 1 to match MSG_PAY_RESULT, the only case
                                // alipayHandler handles. The result map travels as msg.obj.
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                PayReportActivity.getAlipayHandler(PayReportActivity.this).sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else
                    {
                        // A non-zero code shows the server's message and starts no payment thread.
                        ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), json.getString("message"));
                    }
                } catch (Exception e)
                {
                    // A malformed body or a missing data.orderInfo ends here. The dialog is closed
                    // again because the catch can be reached before or after the first dismissal.
                    e.printStackTrace();
                    if (PayReportActivity.getProgressDialog(PayReportActivity.this) != null && PayReportActivity.getProgressDialog(PayReportActivity.this).isShowing())
                    {
                        PayReportActivity.getProgressDialog(PayReportActivity.this).dismiss();
                    }
                    ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), getString(R.string.base_pay_issue));
                }

            }
        }, new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                if (PayReportActivity.getProgressDialog(PayReportActivity.this) != null && PayReportActivity.getProgressDialog(PayReportActivity.this).isShowing())
                {
                    PayReportActivity.getProgressDialog(PayReportActivity.this).dismiss();
                }
                ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), getString(R.string.base_pay_issue));
            }
        }, setParams());

        // The same 60-second timeout and single-retry policy as the other payment requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));

        CrashApplication.getHttpQueue().add(stringRequest);

    }

    /**
     * 提供精确的除法运算，结果按指定小数位四舍五入。
     *
     * @param v1    被除数
     * @param v2    除数
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */
    public double div(double v1, double v2, int scale)
    {
        // A negative scale is rejected. A zero divisor is not checked, and BigDecimal.divide
        // throws ArithmeticException for it.
        if (scale < 0)
        {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        // Double.toString keeps the short decimal form, so 0.1 becomes exactly 0.1 rather than its
        // binary expansion.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        // b2 is built the same way as b1, so div(1234, 100, 2) divides 1234.0 by 100.0 exactly
        // before rounding.
        BigDecimal b2 = new BigDecimal(Double.toString(v2));

        // Rounds half-up at the given scale. For example, div(2, 3, 2) is 0.67 and div(1, 3, 2) is
        // 0.33.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    public void getOrder()
    {
        // The order form uses the numeric user id as user_id. setParams also sends the username.
        Map<String, String> map = new HashMap<>();
        map.put("user_id", "" + CrashApplication.getInstance().getCurrentUser().getId());
        map.put("product_id", "" + productId);
        // Type 2 also sends the second person's name, birthday and address-book id. Every other
        // type sends only the first person's fields.
        if (type == 2)
        {
            map.put("name", name);
            map.put("birthday", birthday);
            // type is sent as a string. For type 2 both people's address-book ids go in, and
            // addressbook_id is never null after onCreate.
            map.put("type", "" + type);
            map.put("name2", name2);
            map.put("birthday2", birthday2);
            map.put("addressbook_id2", addressBookId2);
            map.put("addressbook_id", addressBookId);
            map.put("source", "Android");
        } else
        {
            map.put("name", name);
            map.put("birthday", birthday);
            map.put("type", "" + type);
            map.put("source", "Android");
            map.put("addressbook_id", addressBookId);
        }
        // Values are put into the map as they stand, so a null name, birthday or currency is sent
        // as null.
        map.put("currency", currency);
        // The order is created by POST to the v11 add endpoint, and the payment channels below
        // only run after its reply.
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/cp/order/v11/add");
        // 支付请求
        new AuthRequest(context, 1, url, "recharge_coupon", map, "", false)
        {

            // A network failure on order creation is only logged, and no message is shown.
            @Override
            public void onError(VolleyError error)
            {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result)
            {
                Log.i("result=", result);
                try
                {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 0)
                    {
                        // The id is read from data.order.id. A missing key throws, and the catch
                        // only logs it, so no payment starts and orderId stays as it was.
                        JSONObject data = json.getJSONObject("data").getJSONObject("order");
                        // The server's numeric order id is kept as a string in orderId.
                        PayReportActivity.setOrderNo(PayReportActivity.this, data.getInt("id") + "");
                        // A zero pay amount creates the order and refreshes without starting any
                        // payment channel.
                        if (PayReportActivity.getPayAmount(PayReportActivity.this) == 0.00d)
                        {
                            // invokeRefresh calls requestPay, which shows its own dialog and
                            // settles a zero amount through the deduction endpoint.
                            PayReportActivity.invokeRefresh(PayReportActivity.this);
                            return;
                        } else
                        { 
                            // Each channel shows the progress dialog before starting its payment
                            // call. A payType matching no channel creates the order and starts
                            // nothing.
                            if (payType == PayChannel.ALIPAY.getCode())//支付宝支付
                            {
                                Properties prop = new Properties();
                                prop.setProperty("paytype", "ali");
                                showDialg();
                                ali_pay();
                                return;
                            } else if (payType == PayChannel.WXPAY.getCode())//微信支付
                            {
                                Properties prop = new Properties();
                                prop.setProperty("paytype", "weixin");
                                showDialg();
                                PayReportActivity.invokeCheckWxVersion(PayReportActivity.this);
                                return;
                            }else if (payType== PayChannel.ECPAY.getCode())
                            {
                                Properties prop = new Properties();
                                prop.setProperty("paytype", "ecpay");
                                showDialg();
                                ec_pay();
                                return;

                            }else if(payType==PayChannel.PAYUNI.getCode()){

                                Properties prop = new Properties();
                                prop.setProperty("paytype", "payuni");
                                showDialg();
                                uni_pay();
                                return;
                            }else if(payType==PayChannel.STRIPE.getCode())//stripe payment
                            {
                                showDialg();
                                uni_pay();
                                return;
                            }

                        }
                    } else
                    {
                        // A non-zero code shows the server's message and leaves orderId unset, so
                        // the next click tries getOrder again.
                        ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), json.getString("message"));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }


            }

        };
    }
    public RelativeLayout relativeLayout;
    public ImageButton imageButton;
    public RelativeLayout secondRelativeLayout;
    public Double totalPrice = 0.0;
    public Double balance = 0.0;


    /**
     * requestCode is not checked. Only resultCode and the extras choose the path, so any child
     * started for a result reaches this code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 carries a coupon choice. RESULT_OK (-1), RESULT_CANCELED (0) and any
        // other code leave every amount as it was.
        if (resultCode != 1) {
            return;
        }
        // "OnClick" means the user picked no coupon. The coupon is cleared and the other
        // deductions are rebuilt without it.
        if ("OnClick".equals(data.getStringExtra("from"))) {
            Log.e("TAG", "onActivityResult: 2" );
            // The coupon row text switches to the not-used string, and amount and couponAmount are
            // zeroed before the stacking below.
            discountText.setText(getString(R.string.hongbao_not_use));
            couponAmount = 0d;
            amount = 0d;
            // A hongbaoId of -1 makes setParams send hongbao_amount 0 and leave out hongbao_id.
            hongbaoId = -1;

            // Deductions are stacked in a fixed order: points (giftAmount), then fund (balance2),
            // then balance. Whichever source first pushes finalAmount past totalPrice is cut by
            // the excess, and the sources after it are switched off.
            if (renewing) {
                // Points restart at the full giftAmount, since the coupon that went before them
                // has just been removed.
                balancePrice=giftAmount;
                finalAmount=balancePrice;
                // Points alone cover the price. For example, with giftAmount 50 and totalPrice 30
                // the excess is 20, so the points drop to 30. Fund and balance are then turned off
                // because nothing is left to pay.
                if (finalAmount>this.totalPrice) {
                    Double excess=sub(this.finalAmount,this.totalPrice);
                    this.finalAmount=sub(giftAmount, excess);
                    this.balancePrice=finalAmount;
                    if (balanceOn) {
                        balanceOn=false;
                        fundUsed=0d;
                        // balanceOn is drawn by agreeToggle and couponUsed by balanceSwitch, so
                        // each flag and its toggle must be reset together.
                        agreeToggle.setButtonDrawable(R.drawable.switch2);
                    }
                    couponUsed=false;
                    balanceUsed=0d;
                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                } else if (balanceOn) {
                    // The fund restarts at its full total (balance2) and is trimmed only if points
                    // plus fund overshoot.
                    fundUsed=balance2;
                    finalAmount=add(balancePrice,fundUsed);
                    // For example, with totalPrice 30, points 10 and balance2 25, finalAmount is
                    // 35. The excess of 5 leaves fundUsed at 20, finalAmount becomes 30, and
                    // balance is switched off.
                    if (finalAmount>this.totalPrice) {
                        Double a=sub(finalAmount,this.totalPrice);
                        fundUsed=sub(balance2, a);
                        finalAmount=add(fundUsed,balancePrice);
                        couponUsed=false;
                        balanceUsed=0d;
                        balanceSwitch.setButtonDrawable(R.drawable.switch2);
                    } else if (couponUsed) {
                        // The assignment inside add sets balanceUsed to the full wallet total
                        // before the sum is formed.
                        finalAmount=add(add(balancePrice,fundUsed),balanceUsed=balance);
                        // Balance is the last source added, so only balanceUsed absorbs the excess
                        // and the earlier sources keep their full amounts.
                        if (finalAmount > this.totalPrice) {
                            Double a = sub(finalAmount, this.totalPrice);
                            balanceUsed = sub(balance, a);
                            finalAmount = add(balanceUsed, add(balancePrice, fundUsed));
                        }
                    }
                } else if (couponUsed) {
                    // Example: points 10, wallet 25 and price 30 give 35, an excess of 5, so
                    // balanceUsed becomes 20 and finalAmount 30.
                    finalAmount=add(balancePrice,balanceUsed=balance);
                    if (finalAmount>this.totalPrice) {
                        Double excess=sub(this.finalAmount,this.totalPrice);
                        balanceUsed=sub(balance, excess);
                        finalAmount=add(balanceUsed,balancePrice);
                    }
                }
            } else if (balanceOn) {
                // Fund without points: with balance2 40 and price 30, the excess of 10 cuts
                // fundUsed to 30, and the wallet is switched off.
                fundUsed=balance2;
                finalAmount=fundUsed;
                if (finalAmount > this.totalPrice) {
                    Double excess=sub(this.finalAmount,this.totalPrice);
                    fundUsed=sub(balance2,excess);
                    finalAmount=fundUsed;
                    couponUsed=false;
                    balanceUsed=0d;
                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                } else if (couponUsed) {
                    // Example: fund 10 and wallet 25 against price 30 give 35, so balanceUsed
                    // drops to 20 while the fund keeps its full 10.
                    finalAmount=add(fundUsed,balanceUsed=balance);
                    if (finalAmount > this.totalPrice) {
                        Double excess=sub(this.finalAmount,this.totalPrice);
                        balanceUsed=sub(balance, excess);
                        finalAmount=add(balanceUsed,fundUsed);
                    }
                }
            } else if (couponUsed) {
                // Wallet only: both fields take balance. A wallet of 50 against a price of 30
                // leaves balanceUsed at 30.
                finalAmount=balanceUsed=balance;
                if (finalAmount > this.totalPrice) {
                    Double excess = sub(this.finalAmount, this.totalPrice);
                    balanceUsed = sub(balance, excess);
                    finalAmount = balanceUsed;
                }
            } else {
                // With no source switched on, nothing is deducted and the full totalPrice is
                // payable.
                finalAmount=0d;
            }

            // Recomputes payAmount from the rebuilt finalAmount. The return that follows skips the
            // coupon-chosen path below.
            refreshData();
            return;
        }
        // couponAmount keeps the coupon's face value, while amount is the part actually applied.
        // Both default to 0 when "price" is absent.
        couponAmount = data.getDoubleExtra("price", 0);
        amount=data.getDoubleExtra("price", 0);
        // A missing id gives -1, which setParams treats as no coupon: it sends hongbao_amount 0
        // and no hongbao_id.
        hongbaoId = data.getIntExtra("id", -1);
        // A coupon worth more than the order is applied only up to totalPrice. For example, with
        // price 50 and totalPrice 30, amount becomes 30 and couponAmount stays 50.
        if (amount > this.totalPrice) {
            amount=this.totalPrice;
            finalAmount=amount;
        }
        // Choosing a coupon switches points, fund and balance off, so each one restarts from zero
        // and the user has to turn it on again.
        renewing = false;
        balanceOn = false;
        couponUsed = false;
        balancePrice = 0d;
        fundUsed = 0d;
        balanceUsed = 0d;
        // All three toggles are drawn as off to match the flags cleared just above.
        autoRenewToggle.setButtonDrawable(R.drawable.switch2);
        agreeToggle.setButtonDrawable(R.drawable.switch2);
        balanceSwitch.setButtonDrawable(R.drawable.switch2);
        if (renewing) {
            balancePrice=giftAmount;
            finalAmount=add(amount,balancePrice);
            if (finalAmount>this.totalPrice) {
                Double excess=sub(this.finalAmount,this.totalPrice);
                this.balancePrice=sub(giftAmount, excess);
                this.finalAmount=add(amount,balancePrice);
            } else if (balanceOn) {
                fundUsed=balance2;
                finalAmount=add(add(amount,balancePrice),fundUsed);
                if (finalAmount>this.totalPrice) {
                    Double excess=sub(this.finalAmount,this.totalPrice);
                    fundUsed=sub(balance2, excess);
                    finalAmount=add(add(amount,balancePrice),fundUsed);
                    couponUsed=false;
                    balanceUsed=0d;
                    balanceSwitch.setButtonDrawable(R.drawable.switch2);
                } else if (couponUsed) {
                    finalAmount=add(add(add(amount,balancePrice),fundUsed),balanceUsed);
                    if (finalAmount>this.totalPrice) {
                        Double excess=sub(this.finalAmount,this.totalPrice);
                        balanceUsed=sub(balance, excess);
                        finalAmount=add(add(add(amount,balancePrice),fundUsed),balanceUsed);
                    }
                }
            } else if (couponUsed) {
                finalAmount=add(add(amount,balancePrice),balanceUsed);
                if (finalAmount>this.totalPrice) {
                    Double excess=sub(this.finalAmount,this.totalPrice);
                    balanceUsed=sub(balance, excess);
                    finalAmount=add(add(amount,balancePrice),balanceUsed);
                }
            }
        } else if (balanceOn) {
            fundUsed=balance2;
            finalAmount=add(amount,fundUsed);
            if (finalAmount>this.totalPrice) {
                Double excess=sub(this.finalAmount,this.totalPrice);
                fundUsed=sub(balance2, excess);
                finalAmount=add(amount,fundUsed);
                couponUsed=false;
                balanceUsed=0d;
                balanceSwitch.setButtonDrawable(R.drawable.switch2);
            } else if (couponUsed) {
                finalAmount=add(add(amount,fundUsed),balanceUsed);
                if (finalAmount>this.totalPrice) {
                    Double excess=sub(this.finalAmount,this.totalPrice);
                    balanceUsed=sub(balance, excess);
                    finalAmount=add(add(amount,fundUsed),balanceUsed);
                }
            }
        } else if (couponUsed) {
            finalAmount=add(amount,balanceUsed);
            if (finalAmount>this.totalPrice) {
                Double excess=sub(this.finalAmount,this.totalPrice);
                balanceUsed=sub(balance, excess);
                finalAmount=add(amount,balanceUsed);
            }
        } else {
            // With the other sources off, the coupon alone is the deduction, and it never goes
            // above totalPrice.
            finalAmount=amount;
            if (finalAmount>this.totalPrice) {
                Double excess=sub(this.finalAmount,this.totalPrice);
                amount=sub(couponAmount, excess);
                this.finalAmount=amount;
            }
        }

        // Refreshes the coupon note, the points text and payAmount from the new coupon amount.
        refreshData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_report_activity);
        StatusBarHelper.setStatusBar(this, true);
        // context is this activity. The callbacks use it for toasts, intents and currency lookups,
        // so it must be set before any request starts.
        context = this;
        instance = this;

        // Registration has to happen before any WeChat call made through wxApi.
        wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
        wxApi.registerApp("WECHAT_APP_ID");

        productId = getIntent().getIntExtra("product_id", -1);
        // A missing extra (-1) or any id up to 5 falls back to product 5.
        if (productId <= 5) {
            productId = 5;
        }
        // name, birthday and orderId are taken as they are. Unlike addressBookId, they can stay
        // null when the extra is absent.
        name = getIntent().getStringExtra("name");
        addressBookId = getIntent().getStringExtra("addressbook_id");
        if (addressBookId == null) {
            // An empty string replaces null so that later string use of the id never sees null.
            addressBookId = "";
        }
        birthday = getIntent().getStringExtra("birthday");
        // A missing type gives -1. getOrder then sends the one-person form, and a successful
        // payment sends no refresh broadcast.
        type = getIntent().getIntExtra("type", -1);
        orderId = getIntent().getStringExtra("orderId");
        Log.i("addressbook_id", addressBookId + "");

        // The from extra is kept in couponCode. The pay button saves it in the ZIXUN preferences,
        // and the success paths test it for "order".
        couponCode = getIntent().getStringExtra("from");
        orderNo = getIntent().getStringExtra("orderno");
        productName = getIntent().getStringExtra("product_name");
        currency = getIntent().getStringExtra("currency");
        // The symbol is computed once from the intent's currency. ajaxLoadList later replaces
        // currency but does not recompute this field.
        currencySymbol = CurrencyUtil2.getCurrencySymbolFor(context, currency);

        // Views are bound before the product check below, which reads contentLayout.
        bindViews();

        // setupListeners reads every bound view, so it has to run after bindViews and before any
        // user input can arrive.
        setupListeners();

        // Type 2 orders cover two people, so a second name, birthday and address-book id are read.
        if (type == 2) {
            birthday2 = getIntent().getStringExtra("birthday2");
            name2 = getIntent().getStringExtra("name2");
            addressBookId2 = getIntent().getStringExtra("addressbook_id2");
        }
        // Products 14, 15 and 18 hide contentLayout.
        if (productId == 14 || productId == 15|| productId == 18) {
            contentLayout.setVisibility(View.GONE);
        }

        // The two requests start back to back and their replies can arrive in either order.
        // ajaxLoadList sets the amounts and ajaxLoadConfig sets payType and the channel rows.
        ajaxLoadList();
        ajaxLoadConfig();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's onStart and onStop are paired with this activity's own start and stop, so the
        // session follows the visible screen.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
    public void refreshData() {
        // The coupon line uses the device currency symbol, while the payable line uses the order's
        // currency.
        discountText.setText("-"+CurrencyUtil2.getCurrencySymbol(context) + amount);
        // Points are shown at 100 per unit of money deducted. For example, a deduction of 1.5
        // shows as 150.0 points.
        if (renewing) countView.setText(getResources().getString(R.string.hongbao_can_use) + balancePrice * 100 + getResources().getString(R.string.score_dk) + balancePrice + "元");
        else countView.setText(getResources().getString(R.string.hongbao_can_use) + giftAmount * 100 + getResources().getString(R.string.score_dk) + giftAmount + "元");
        // balanceText shows the wallet amount applied and contactView the fund amount applied,
        // each with a fixed 元 suffix.
        balanceText.setText("已抵扣"+ balanceUsed+"元");
        contactView.setText("已抵扣"+ fundUsed+"元");
        // sub floors the result at zero, so payAmount is never negative even if deductions exceed
        // the price. setParams sends this value as total_fee, so it has to be refreshed before a
        // payment request.
        payAmount=sub(this.totalPrice, this.finalAmount);
        // The payable line uses the order currency's symbol, looked up again on every refresh.
        realPriceText.setText(CurrencyUtil2.getCurrencySymbolFor(context, currency) + "" + payAmount);
    }

    /**
     * The values go through their decimal strings so that binary rounding doesn't leak into money.
     * For example, 0.1 × 3 gives 0.3 rather than 0.30000000000000004.
     */
    public double mul(double price, double discount) {
        BigDecimal b1 = new BigDecimal(Double.toString(price));
        BigDecimal b2 = new BigDecimal(Double.toString(discount));
        return b1.multiply(b2).doubleValue();
    }

    /**
     * This is an exact decimal subtraction, clamped to zero. For example, 0.3 − 0.1 gives 0.2
     * rather than 0.19999999999999998, and 10 − 25 gives 0. Both arguments must be non-null,
     * because toString is called on them.
     */
    public Double sub(Double price, Double discount) {
        BigDecimal b1 = new BigDecimal(price.toString());
        BigDecimal b2 = new BigDecimal(discount.toString());
        double c = b1.subtract(b2).doubleValue();
        if(c<0){
            return 0d;
        }else {
            return b1.subtract(b2).doubleValue();
        }
    }

    // 支付请求参数
    public Map<String, String> setParams() {
        // Each deduction is sent only while its own flag is on and is "0" otherwise, so a stale
        // amount left in a field is not charged.
        Map<String, String> map = new HashMap<>();
        // uid and username both come from the current user, so a user must be logged in before any
        // payment request is built.
        map.put("uid", "" + CrashApplication.getInstance().getCurrentUser().getId());
        map.put("username", CrashApplication.getInstance().getCurrentUser().getUsername());
        // record_id is orderId, so getOrder has to succeed before a channel request. The pay
        // button only calls a channel directly when orderId is non-empty.
        map.put("record_id", orderId);
        // String.valueOf prints the double as Java does, so 12.5 is sent as "12.5" and 30 as
        // "30.0".
        map.put("total_fee", String.valueOf(payAmount));
        map.put("table_name", OrderType.REPORT_ORDER.getValue());
        map.put("source", "Android");
        map.put("fund_amount", balanceOn ? String.valueOf(fundUsed) : "0");
        map.put("balance_amount", couponUsed ? String.valueOf(balanceUsed) : "0");
        // The points amount goes out only while renewing is true, so points the user never
        // switched on are not charged.
        map.put("score_amount", renewing ? String.valueOf(balancePrice) : "0");
        map.put("appversion", getString(R.string.app_version_name));
        map.put("currency", currency);
        // email is built from the username plus a fixed domain rather than read from the user
        // profile.
        map.put("email", CrashApplication.getInstance().getCurrentUser().getUsername() + "@mail.example");
        if (hongbaoId == -1) {
            map.put("hongbao_amount", String.valueOf(0));
        } else {
            if (couponAmount > totalPrice) {
                map.put("hongbao_amount", String.valueOf(amount));
            } else {
                map.put("hongbao_amount", String.valueOf(amount));
            }
            map.put("hongbao_id", String.valueOf(hongbaoId));
        }
        map.put("currency", currency);
        Log.i("params", map.toString());
        return map;
    }

    public void showDialg() {
        // One dialog is reused across payment attempts.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // The dialog cannot be cancelled, so the user cannot leave while a payment request is in
        // flight.
        progressDialog.setCancelable(false);
        // The fm_skip string is shown as the dialog message while a request is in flight.
        progressDialog.setMessage(this.getString(R.string.fm_skip));
        progressDialog
                .show();
    }

    // Stripe 支付
    public void stripe_pay() {
        // The Stripe endpoint is posted with the same setParams map as the other channels.
        String url = "https://api.pay.example/pay/stripe/appPay";
        Log.i("TAG stripe_pay", "https://api.pay.example/pay/stripe/appPay");
        // 1 = POST
        final Request<String> request = new StringRequest(1, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dismiss message is sent on success, on a reply that cannot be parsed, and on
                // a network error.
                dismissDialogHandler.sendMessage(dismissDialogHandler.obtainMessage(1, true));
                Log.i("TAG", "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt and getJSONObject throw JSONException when a key is absent, so a
                    // malformed reply ends in the generic pay-issue toast.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        jsonObject.getJSONObject("data");
                    } else {
                        ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialogHandler.sendMessage(dismissDialogHandler.obtainMessage(1, true));
                    ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), getString(R.string.base_pay_issue));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                dismissDialogHandler.sendMessage(dismissDialogHandler.obtainMessage(1, true));
                ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), getString(R.string.base_pay_issue));
            }
        }, setParams());
        // The timeout is 60 seconds, which is 60000 ms, well within the int range of the cast.
        request.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(60),
                1,
                1f));
        CrashApplication.getHttpQueue().add(request);
    }

    // PayUni 支付
    public void uni_pay() {
        // PayUni is posted with the same setParams map, and a good reply opens the returned HTML
        // in a web view.
        String url = "https://api.pay.example/pay/payuni/appPay";
        Log.i("TAG uni_pay", "https://api.pay.example/pay/payuni/appPay");
        // 1 = POST
        final Request<String> request = new StringRequest(1, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissDialogHandler.sendMessage(dismissDialogHandler.obtainMessage(1, true));
                // setLoaded(false) runs on every outcome, as the dismiss message does.
                PayReportActivity.setLoaded(PayReportActivity.this, false);
                Log.i("TAG", "onResponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // tradeNo and html are both required. If either one is missing, getString
                        // throws and the user sees the generic pay-issue toast instead of the web
                        // view.
                        String tradeNro = data.getString("tradeNo");
                        String html = data.getString("html");

                        // V10PayUniWebViewActivity receives the returned html, the trade number
                        // and the order type as extras.
                        Intent intent = new Intent(PayReportActivity.getContext(PayReportActivity.this), V10PayUniWebViewActivity.class);
                        intent.putExtra("html", html);
                        intent.putExtra("tradeNo", tradeNro);
                        // The order type is passed along so that the web-view screen can tell that
                        // this payment is for a report order.
                        intent.putExtra("orderType", OrderType.REPORT_ORDER.getValue());
                        startActivity(intent);
                    } else {
                        ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialogHandler.sendMessage(dismissDialogHandler.obtainMessage(1, true));
                    PayReportActivity.setLoaded(PayReportActivity.this, false);
                    ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), getString(R.string.base_pay_issue));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                dismissDialogHandler.sendMessage(dismissDialogHandler.obtainMessage(1, true));
                PayReportActivity.setLoaded(PayReportActivity.this, false);
                ToastUtil.showCenterToast(PayReportActivity.getContext(PayReportActivity.this), getString(R.string.base_pay_issue));
            }
        }, setParams());
        // The same 60-second timeout and single-retry policy as stripe_pay.
        request.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(60),
                1,
                1f));
        CrashApplication.getHttpQueue().add(request);
    }

    public TextView payButton;
    public TextView priceText;
    public TextView totalText;
    public ToggleButton walletToggle;
    public RelativeLayout redBagLayout;
    public ImageView avatarImage;
    public ImageView statusImage;
    public TextView nameText;
    public TextView birthdayText;
    public ImageView aliSelectImage;
    public ImageView ecSelectImage;
    public ImageView stripeSelectImage;
    public ImageView uniSelectImage;
    public ImageView wxSelectImage;
    public int typeIndex;
    public String fromPage;
    public Double payPrice;
    public Double pointsPrice;
    public Double redBagPrice;
    public Double couponPrice;
    public Double walletPrice;

    /**
     * Wires every clickable view and toggle on the page. It must run after all view fields are
     * assigned, because each call here dereferences one of them. Every deduction toggle recomputes
     * all amounts from the current flags, then calls refreshData.
     */
    public final void setupListeners() {
        // The back button only finishes the screen. No request is cancelled and no state is saved.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the event before leaving the page, so it is logged even if the next
                // screen is closed at once.
                Map<String, Object> segmentation = new HashMap<>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "combine");
                // The event is counted once per click, with the app version, platform and source
                // as segmentation.
                Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);

                // Opens the VIP purchase screen with productType combine, the same value reported
                // as countlySource just above.
                Intent intent = new Intent(getContext(PayReportActivity.this), V9BuyVipActivity.class);
                intent.putExtra("productType", "combine");
                startActivity(intent);
            }
        });
        // aliPayLayout and footerLayout drive the two-dot indicator: pageIndex 0 fills the left
        // dot, and 1 fills the right one.
        aliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageIndex is read only by bindViews when the screen opens. These clicks change
                // it and repaint the two dots directly.
                pageIndex = 0;
                getLeftDot(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.holographic_filleddot));
                getRightDot(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.holographic_hollowdot));
            }
        });
        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex = 1;
                getRightDot(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.holographic_filleddot));
                getLeftDot(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.drawable.holographic_hollowdot));
            }
        });
        // Each channel row stores its code in payType and marks exactly one of the five select
        // icons as on. Adding a channel means resetting its icon in all five handlers.
        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the WeChat code in payType and marks only the WeChat check icon. The
                // other four are reset to the off image.
                payType = PayChannel.WXPAY.getCode();
                getAliSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getWxSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                getEcSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getUniSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getStripeSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
            }
        });
        aliPayLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the Alipay code. The pay button will then call ali_pay after showing the
                // dialog.
                payType = PayChannel.ALIPAY.getCode();
                Log.i("pay method", "ali");
                getAliSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                getWxSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getEcSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getUniSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getStripeSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
            }
        });
        ecPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the ECPay code, and a later pay click calls ec_pay after showing the
                // dialog.
                payType = PayChannel.ECPAY.getCode();
                getAliSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getWxSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getEcSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                getUniSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getStripeSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
            }
        });
        payUniLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the PayUni code, and a later pay click calls uni_pay after showing the
                // dialog.
                payType = PayChannel.PAYUNI.getCode();
                getAliSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getWxSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getEcSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getUniSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
                getStripeSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
            }
        });

        stripeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the Stripe code, and a later pay click calls stripe_pay after showing the
                // dialog.
                payType = PayChannel.STRIPE.getCode();
                getAliSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getWxSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getEcSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getUniSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select));
                getStripeSelectIcon(PayReportActivity.this).setImageDrawable(getResources().getDrawable(R.mipmap.icon_select_on));
            }
        });
        // Each toggle recomputes the deductions so that their sum is capped at the order price.
        autoRenewToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PayReportActivity activity = PayReportActivity.this;
                // The renew deduction reacts only when getVipPrice is positive; otherwise only the
                // refresh at the end runs. The checked flag b is ignored: on or off is decided
                // from isRenewing. The button drawable is set by hand, and throughout this file
                // switch1 marks on and switch2 marks off.
                if (getVipPrice(activity) > 0.0) {
                    // Turning the renew deduction off. Its amount is zeroed, then the final amount
                    // is rebuilt from the deductions still active, in a fixed order. Cash comes
                    // first, then the paid-side amount (set through setRefundAmount, read back
                    // through getHongbaoPrice) when isPaid, then the wallet when isCouponUsed. A
                    // later step is only added while the running total is still below
                    // getOriginalPrice.
                    if (isRenewing(activity)) {
                        // renewing is cleared and the applied points zeroed before the chain is
                        // rebuilt without them.
                        setScoreOn(activity, false);
                        getAutoRenewToggle(activity).setButtonDrawable(R.drawable.switch2);
                        setBalancePrice(activity, 0.0);
                        // getCashAmount reads amount, the applied coupon. With no coupon, the
                        // chain starts at the fund or the wallet instead.
                        if (getCashAmount(activity) > 0.0) {
                            setFinalAmount(activity, getCashAmount(activity));
                            // Worked example: original 30, cash 10, getHongbaoPrice 15,
                            // getWalletAmount 20. Cash gives 10. Adding the paid-side amount gives
                            // 25, still below 30. Adding the wallet gives 45, an overshoot of 15.
                            // That overshoot is taken off the wallet, so the deposit becomes 5 and
                            // the final amount is 30.
                            if (getFinalAmount(activity) < getOriginalPrice(activity)) {
                                if (isPaid(activity)) {
                                    // getScorePrice returns balance2, so the fund restarts at its
                                    // full total before the overshoot check.
                                    setRefundAmount(activity, getScorePrice(activity));
                                    setFinalAmount(activity, add(getHongbaoPrice(activity), getCashAmount(activity)));
                                    if (getFinalAmount(activity) < getOriginalPrice(activity)) {
                                        if (isCouponUsed(activity)) {
                                            setDepositAmount(activity, getWalletAmount(activity));
                                            setFinalAmount(activity, add(getDepositAmount(activity),
                                                    add(getHongbaoPrice(activity), getCashAmount(activity))));
                                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                                // The overshoot is always subtracted from the
                                                // deduction added last. Earlier deductions keep
                                                // their full value, and the recomputed final amount
                                                // equals the original price.
                                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                                setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                                setFinalAmount(activity, add(getDepositAmount(activity),
                                                        add(getHongbaoPrice(activity), getCashAmount(activity))));
                                            }
                                        }
                                    } else if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                        setFinalAmount(activity, add(getHongbaoPrice(activity), getCashAmount(activity)));
                                    }
                                } else if (isCouponUsed(activity)) {
                                    // Example: price 30, cash 10 and wallet 25 give 35, an
                                    // overshoot of 5, so the deposit becomes 20 and the final
                                    // amount 30.
                                    setDepositAmount(activity, getWalletAmount(activity));
                                    setFinalAmount(activity, add(getDepositAmount(activity), getCashAmount(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                        setFinalAmount(activity, add(getDepositAmount(activity), getCashAmount(activity)));
                                    }
                                }
                            }
                        } else if (isPaid(activity)) {
                            // No coupon: the fund comes first at its full total, then the wallet
                            // fills any gap left up to the price.
                            setRefundAmount(activity, getScorePrice(activity));
                            setFinalAmount(activity, getHongbaoPrice(activity));
                            if (getFinalAmount(activity) < getOriginalPrice(activity)) {
                                if (isCouponUsed(activity)) {
                                    setDepositAmount(activity, getWalletAmount(activity));
                                    setFinalAmount(activity, add(getDepositAmount(activity), getHongbaoPrice(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                        setFinalAmount(activity, add(getDepositAmount(activity), getHongbaoPrice(activity)));
                                    }
                                }
                            } else if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                setFinalAmount(activity, getHongbaoPrice(activity));
                            }
                        } else if (isCouponUsed(activity)) {
                            // Only the wallet remains active. It is applied in full and then
                            // capped at the price.
                            setDepositAmount(activity, getWalletAmount(activity));
                            setFinalAmount(activity, getDepositAmount(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                setFinalAmount(activity, getDepositAmount(activity));
                            }
                        } else {
                            // No other deduction is active, so the final amount is 0.
                            setFinalAmount(activity, 0.0);
                        }
                    } else {
                        // Turning the renew deduction on. The full getVipPrice is applied, then
                        // the chain is rebuilt in a fixed order: cash, this deduction, the
                        // paid-side amount, then the wallet.
                        setScoreOn(activity, true);
                        setBalancePrice(activity, getVipPrice(activity));
                        getAutoRenewToggle(activity).setButtonDrawable(R.drawable.switch1);
                        // A positive applied coupon goes first in the chain. Without one, the else
                        // further down starts from the points.
                        if (getCashAmount(activity) > 0.0) {
                            setFinalAmount(activity, getCashAmount(activity));
                            // If cash alone is above the original price, cash is reduced by the
                            // overshoot through getCashPrice. This deduction is then switched
                            // straight back off, and the paid and coupon deductions are cleared
                            // too.
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setCashAmount(activity, sub(getCashPrice(activity), shouldMinus));
                                setFinalAmount(activity, getCashAmount(activity));
                                setScoreOn(activity, false);
                                setBalancePrice(activity, 0.0);
                                getAutoRenewToggle(activity).setButtonDrawable(R.drawable.switch2);
                                if (isPaid(activity)) {
                                    setBalanceOn(activity, false);
                                    setRefundAmount(activity, 0.0);
                                    getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                }
                                if (isCouponUsed(activity)) {
                                    setBalanceOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                }
                            } else {
                                // Cash is below the price, so the full points are added next and
                                // checked against the price.
                                setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                // Cash plus the renew amount overshoots, so the renew amount is
                                // reduced and the paid and coupon deductions are cleared. Example:
                                // original 30, cash 10, getPointsAmount 25 gives 35, an overshoot
                                // of 5. setBalancePrice then receives getVipPrice minus 5.
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                    setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                    if (isPaid(activity)) {
                                        setBalanceOn(activity, false);
                                        setRefundAmount(activity, 0.0);
                                        getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                    }
                                    if (isCouponUsed(activity)) {
                                        setBalanceOn(activity, false);
                                        setDepositAmount(activity, 0.0);
                                        getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                    }
                                } else if (isPaid(activity)) {
                                    // Cash and points leave room, so the full fund is added.
                                    // Example: price 30, cash 10, points 5 and fund 10 give 25,
                                    // leaving 5 for the wallet.
                                    setRefundAmount(activity, getScorePrice(activity));
                                    setFinalAmount(activity, add(add(getPointsAmount(activity), getCashAmount(activity)),
                                            getHongbaoPrice(activity)));
                                    if (getFinalAmount(activity) < getOriginalPrice(activity)) {
                                        if (isCouponUsed(activity)) {
                                            setDepositAmount(activity, getWalletAmount(activity));
                                            setFinalAmount(activity, add(add(add(getPointsAmount(activity), getCashAmount(activity)),
                                                    getHongbaoPrice(activity)), getDepositAmount(activity)));
                                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                                setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                                setFinalAmount(activity, add(getDepositAmount(activity),
                                                        add(add(getPointsAmount(activity), getCashAmount(activity)),
                                                                getHongbaoPrice(activity))));
                                            }
                                        }
                                    } else {
                                        // This branch also runs when the sum equals the price
                                        // exactly. sub then gives an overshoot of 0 and the fund
                                        // keeps its full total.
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                        setFinalAmount(activity, add(getHongbaoPrice(activity),
                                                add(getPointsAmount(activity), getCashAmount(activity))));
                                    }
                                } else if (isCouponUsed(activity)) {
                                    // No fund, so the wallet follows the points and is trimmed if
                                    // cash, points and wallet pass the price.
                                    setDepositAmount(activity, getWalletAmount(activity));
                                    setFinalAmount(activity, add(add(getPointsAmount(activity), getCashAmount(activity)),
                                            getDepositAmount(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                        setFinalAmount(activity, add(getDepositAmount(activity),
                                                add(getPointsAmount(activity), getCashAmount(activity))));
                                    }
                                }
                            }
                        } else {
                            // With no cash, the renew amount is checked on its own first. The
                            // paid-side amount and the wallet then follow with the same overshoot
                            // rule.
                            setFinalAmount(activity, getPointsAmount(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                setFinalAmount(activity, getPointsAmount(activity));
                                if (isPaid(activity)) {
                                    setBalanceOn(activity, false);
                                    setRefundAmount(activity, 0.0);
                                    getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                }
                                if (isCouponUsed(activity)) {
                                    setBalanceOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                }
                            } else if (isPaid(activity)) {
                                // Points are below the price, so the fund is added at its full
                                // total.
                                setRefundAmount(activity, getScorePrice(activity));
                                setFinalAmount(activity, add(getPointsAmount(activity), getHongbaoPrice(activity)));
                                if (getFinalAmount(activity) < getOriginalPrice(activity)) {
                                    if (isCouponUsed(activity)) {
                                        setDepositAmount(activity, getWalletAmount(activity));
                                        setFinalAmount(activity, add(add(getPointsAmount(activity), getHongbaoPrice(activity)),
                                                getDepositAmount(activity)));
                                        if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                            Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                            setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                            setFinalAmount(activity, add(getDepositAmount(activity),
                                                    add(getPointsAmount(activity), getHongbaoPrice(activity))));
                                        }
                                    }
                                } else {
                                    // Example: price 30, points 12 and fund 25 give 37, so the
                                    // fund is trimmed by 7 to 18.
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                    setFinalAmount(activity, add(getHongbaoPrice(activity), getPointsAmount(activity)));
                                }
                            } else if (isCouponUsed(activity)) {
                                // No fund: the wallet follows the points and is trimmed on
                                // overshoot.
                                setDepositAmount(activity, getWalletAmount(activity));
                                setFinalAmount(activity, add(getPointsAmount(activity), getDepositAmount(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                    setFinalAmount(activity, add(getDepositAmount(activity), getPointsAmount(activity)));
                                }
                            }
                        }
                    }
                }
                // Runs on every change, including when the guard above skipped all work, so the
                // shown amounts always come from the current fields.
                refreshData();
            }
        });
        agreeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PayReportActivity activity = PayReportActivity.this;
                // Reacts only when getScorePrice is positive. As with auto-renew, b is ignored:
                // isPaid decides whether this click turns the paid-side deduction off or on.
                if (getScorePrice(activity) > 0.0) {
                    // Turning the paid-side deduction off. Its amount is zeroed and the chain is
                    // rebuilt in this order: cash, the renew deduction when isRenewing, then the
                    // wallet.
                    if (isPaid(activity)) {
                        // balanceOn is cleared and the applied fund zeroed first, so the rebuilt
                        // chain below leaves the fund out.
                        setBalanceOn(activity, false);
                        setRefundAmount(activity, 0.0);
                        getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                        if (getCashAmount(activity) > 0.0) {
                            setFinalAmount(activity, getCashAmount(activity));
                            // Only while cash leaves something to pay do the other deductions
                            // return. Otherwise the branch below turns points and wallet off.
                            if (getFinalAmount(activity) < getOriginalPrice(activity)) {
                                if (isRenewing(activity)) {
                                    // The points restart at the full getVipPrice and are trimmed
                                    // if cash plus points overshoot.
                                    setBalancePrice(activity, getVipPrice(activity));
                                    setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                        setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                        if (isCouponUsed(activity)) {
                                            // setWalletOn clears couponUsed, the wallet flag,
                                            // because nothing is left for the wallet to cover.
                                            setWalletOn(activity, false);
                                            setDepositAmount(activity, 0.0);
                                            getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                        }
                                    } else if (isCouponUsed(activity)) {
                                        setDepositAmount(activity, getWalletAmount(activity));
                                        setFinalAmount(activity, add(add(getPointsAmount(activity), getCashAmount(activity)),
                                                getDepositAmount(activity)));
                                        if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                            Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                            setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                            setFinalAmount(activity, add(getDepositAmount(activity),
                                                    add(getPointsAmount(activity), getCashAmount(activity))));
                                        }
                                    }
                                } else if (isCouponUsed(activity)) {
                                    // Without points, the wallet follows cash directly. Example:
                                    // price 30, cash 10 and wallet 25 leave a deposit of 20.
                                    setDepositAmount(activity, getWalletAmount(activity));
                                    setFinalAmount(activity, add(getCashAmount(activity), getDepositAmount(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                        setFinalAmount(activity, add(getDepositAmount(activity), getCashAmount(activity)));
                                    }
                                }
                            } else {
                                // Cash alone already reaches the price, so points and wallet are
                                // switched off and their amounts zeroed.
                                if (isRenewing(activity)) {
                                    setScoreOn(activity, false);
                                    setBalancePrice(activity, 0.0);
                                    getAutoRenewToggle(activity).setButtonDrawable(R.drawable.switch2);
                                }
                                if (isCouponUsed(activity)) {
                                    setWalletOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                }
                            }
                        } else if (isRenewing(activity)) {
                            // No coupon: the points come first, and an overshoot trims them and
                            // turns the wallet off.
                            setBalancePrice(activity, getVipPrice(activity));
                            setFinalAmount(activity, getPointsAmount(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                setFinalAmount(activity, getPointsAmount(activity));
                                if (isCouponUsed(activity)) {
                                    setWalletOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                }
                            } else if (isCouponUsed(activity)) {
                                setDepositAmount(activity, getWalletAmount(activity));
                                setFinalAmount(activity, add(getPointsAmount(activity), getDepositAmount(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                    setFinalAmount(activity, add(getDepositAmount(activity), getPointsAmount(activity)));
                                }
                            }
                        } else if (isCouponUsed(activity)) {
                            // Only the wallet is left active. It is applied in full and capped at
                            // the price.
                            setDepositAmount(activity, getWalletAmount(activity));
                            setFinalAmount(activity, getDepositAmount(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                setFinalAmount(activity, getDepositAmount(activity));
                            }
                        } else {
                            // Nothing else is active, so the final amount is 0.
                            setFinalAmount(activity, 0.0);
                        }
                    } else {
                        // Turning the paid-side deduction on. getScorePrice is applied, then the
                        // chain runs in this order: cash, the renew deduction, this deduction,
                        // then the wallet. Each step happens only while the total is still below
                        // the original price.
                        setBalanceOn(activity, true);
                        // The full fund total goes into fundUsed before the chain decides how much
                        // of it fits.
                        setRefundAmount(activity, getScorePrice(activity));
                        getLearnSwitch(activity).setButtonDrawable(R.drawable.switch1);
                        if (getCashAmount(activity) > 0.0) {
                            setFinalAmount(activity, getCashAmount(activity));
                            if (getFinalAmount(activity) < getOriginalPrice(activity)) {
                                if (isRenewing(activity)) {
                                    setBalancePrice(activity, getVipPrice(activity));
                                    setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                    // Cash plus the renew amount already overshoots. The renew
                                    // amount is trimmed and the wallet is turned off.
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                        setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                        if (isCouponUsed(activity)) {
                                            setWalletOn(activity, false);
                                            setDepositAmount(activity, 0.0);
                                            getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                        }
                                    } else {
                                        // Cash and points leave room, so the fund is added.
                                        // Example: price 30, cash 10, points 5 and fund 20 give
                                        // 35, so the fund is trimmed to 15.
                                        setFinalAmount(activity, add(add(getPointsAmount(activity), getCashAmount(activity)),
                                                getHongbaoPrice(activity)));
                                        if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                            Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                            setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                            setFinalAmount(activity, add(getHongbaoPrice(activity),
                                                    add(getPointsAmount(activity), getCashAmount(activity))));
                                        } else if (isCouponUsed(activity)) {
                                            // Cash, points and fund are still below the price, so
                                            // the wallet is added last and is the only part
                                            // trimmed.
                                            setDepositAmount(activity, getWalletAmount(activity));
                                            setFinalAmount(activity, add(add(add(getPointsAmount(activity), getCashAmount(activity)),
                                                    getHongbaoPrice(activity)), getDepositAmount(activity)));
                                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                                setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                                setFinalAmount(activity, add(getDepositAmount(activity),
                                                        add(add(getPointsAmount(activity), getCashAmount(activity)),
                                                                getHongbaoPrice(activity))));
                                            }
                                        }
                                    }
                                } else {
                                    // Not renewing, so cash comes first and then this deduction.
                                    // An overshoot trims this deduction; otherwise the wallet
                                    // fills what is left up to the original price.
                                    setFinalAmount(activity, add(getCashAmount(activity), getHongbaoPrice(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                        setFinalAmount(activity, add(getHongbaoPrice(activity), getCashAmount(activity)));
                                    } else if (isCouponUsed(activity)) {
                                        // Cash plus fund leaves room, so the full wallet is added
                                        // and trimmed if needed.
                                        setDepositAmount(activity, getWalletAmount(activity));
                                        setFinalAmount(activity, add(add(getCashAmount(activity), getHongbaoPrice(activity)),
                                                getDepositAmount(activity)));
                                        if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                            Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                            setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                            setFinalAmount(activity, add(getDepositAmount(activity),
                                                    add(getCashAmount(activity), getHongbaoPrice(activity))));
                                        }
                                    }
                                }
                            } else {
                                // Cash alone reaches the price, so the fund just switched on is
                                // kept on, while points and wallet are switched off.
                                if (isRenewing(activity)) {
                                    setScoreOn(activity, false);
                                    setBalancePrice(activity, 0.0);
                                    getAutoRenewToggle(activity).setButtonDrawable(R.drawable.switch2);
                                }
                                if (isCouponUsed(activity)) {
                                    setWalletOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                }
                            }
                        } else if (isRenewing(activity)) {
                            // No coupon: the points go first. An overshoot trims them and switches
                            // the wallet off, keeping the fund flag on.
                            setBalancePrice(activity, getVipPrice(activity));
                            setFinalAmount(activity, getPointsAmount(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                setFinalAmount(activity, getPointsAmount(activity));
                                if (isCouponUsed(activity)) {
                                    setWalletOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                }
                            } else {
                                // Points leave room, so the fund is added. Example: price 30,
                                // points 10 and fund 25 give 35, so the fund becomes 20.
                                setFinalAmount(activity, add(getPointsAmount(activity), getHongbaoPrice(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                    setFinalAmount(activity, add(getHongbaoPrice(activity), getPointsAmount(activity)));
                                    if (isCouponUsed(activity)) {
                                        setWalletOn(activity, false);
                                        setDepositAmount(activity, 0.0);
                                        getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                    }
                                } else if (isCouponUsed(activity)) {
                                    setDepositAmount(activity, getWalletAmount(activity));
                                    setFinalAmount(activity, add(add(getPointsAmount(activity), getHongbaoPrice(activity)),
                                            getDepositAmount(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                        setFinalAmount(activity, add(getDepositAmount(activity),
                                                add(getPointsAmount(activity), getHongbaoPrice(activity))));
                                    }
                                }
                            }
                        } else {
                            // No cash, so this deduction is checked alone before the wallet is
                            // considered.
                            setFinalAmount(activity, getHongbaoPrice(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                setFinalAmount(activity, getHongbaoPrice(activity));
                                if (isCouponUsed(activity)) {
                                    setWalletOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                }
                            } else if (isCouponUsed(activity)) {
                                // Fund below the price, so the wallet follows and is capped.
                                // Example: price 30, fund 10 and wallet 25 give a deposit of 20.
                                setDepositAmount(activity, getWalletAmount(activity));
                                setFinalAmount(activity, add(getHongbaoPrice(activity), getDepositAmount(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                    setFinalAmount(activity, add(getDepositAmount(activity), getHongbaoPrice(activity)));
                                }
                            }
                        }
                    }
                }
                // Refreshes even when getScorePrice is 0 and nothing above ran.
                refreshData();
            }
        });
        balanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PayReportActivity activity = PayReportActivity.this;
                // Reacts only when getWalletAmount is positive. isCouponUsed decides whether this
                // click turns the wallet off or on; b is ignored here too.
                if (getWalletAmount(activity) > 0.0) {
                    // Turning the wallet off. The deposit is zeroed and the chain is rebuilt from
                    // cash, the renew deduction and the paid-side amount, each trimmed on
                    // overshoot.
                    if (isCouponUsed(activity)) {
                        // The wallet is turned off first: couponUsed false, drawable off and
                        // deposit zeroed.
                        setWalletOn(activity, false);
                        getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                        setDepositAmount(activity, 0.0);
                        if (getCashAmount(activity) > 0.0) {
                            setFinalAmount(activity, getCashAmount(activity));
                            if (getFinalAmount(activity) < getOriginalPrice(activity)) {
                                if (isRenewing(activity)) {
                                    // Points restart at their full value, and an overshoot against
                                    // cash trims them and turns the fund off.
                                    setBalancePrice(activity, getVipPrice(activity));
                                    setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                        setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                        if (isPaid(activity)) {
                                            setBalanceOn(activity, false);
                                            setRefundAmount(activity, 0.0);
                                            getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                        }
                                    } else if (isPaid(activity)) {
                                        // Cash and points leave room, so the fund is added.
                                        // Example: price 30, cash 10, points 5 and fund 20 trim
                                        // the fund to 15.
                                        setRefundAmount(activity, getScorePrice(activity));
                                        setFinalAmount(activity, add(add(getPointsAmount(activity), getCashAmount(activity)),
                                                getHongbaoPrice(activity)));
                                        if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                            Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                            setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                            setFinalAmount(activity, add(getHongbaoPrice(activity),
                                                    add(getPointsAmount(activity), getCashAmount(activity))));
                                        }
                                    }
                                } else if (isPaid(activity)) {
                                    // No points: the fund follows cash and is trimmed on
                                    // overshoot.
                                    setRefundAmount(activity, getScorePrice(activity));
                                    setFinalAmount(activity, add(getCashAmount(activity), getHongbaoPrice(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                        setFinalAmount(activity, add(getHongbaoPrice(activity), getCashAmount(activity)));
                                    }
                                }
                            } else {
                                // Cash alone reaches the original price, so the renew and paid
                                // deductions are switched off as well.
                                if (isRenewing(activity)) {
                                    setScoreOn(activity, false);
                                    setBalancePrice(activity, 0.0);
                                    getAutoRenewToggle(activity).setButtonDrawable(R.drawable.switch2);
                                }
                                if (isPaid(activity)) {
                                    setBalanceOn(activity, false);
                                    setRefundAmount(activity, 0.0);
                                    getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                }
                            }
                        } else if (isRenewing(activity)) {
                            // No coupon: the points come first, and an overshoot trims them and
                            // turns the fund off.
                            setBalancePrice(activity, getVipPrice(activity));
                            setFinalAmount(activity, getPointsAmount(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                setFinalAmount(activity, getPointsAmount(activity));
                                if (isPaid(activity)) {
                                    setBalanceOn(activity, false);
                                    setRefundAmount(activity, 0.0);
                                    getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                }
                            } else if (isPaid(activity)) {
                                setRefundAmount(activity, getScorePrice(activity));
                                setFinalAmount(activity, add(getPointsAmount(activity), getHongbaoPrice(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                    setFinalAmount(activity, add(getHongbaoPrice(activity), getPointsAmount(activity)));
                                }
                            }
                        } else if (isPaid(activity)) {
                            // Only the fund remains. It is applied in full and capped at the
                            // price.
                            setRefundAmount(activity, getScorePrice(activity));
                            setFinalAmount(activity, getHongbaoPrice(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                setFinalAmount(activity, getHongbaoPrice(activity));
                            }
                        } else {
                            // No other deduction is active, so the final amount is 0.
                            setFinalAmount(activity, 0.0);
                        }
                    } else if (getFinalAmount(activity) < getOriginalPrice(activity)) {
                        // Enabling is only allowed because the final amount from before this click
                        // is still below the original price.
                        setWalletOn(activity, true);
                        // The full wallet amount is set first. It is added last in the chain,
                        // after cash, renew and the paid-side amount, and trimmed there if the
                        // total overshoots.
                        setDepositAmount(activity, getWalletAmount(activity));
                        getWalletToggle(activity).setButtonDrawable(R.drawable.switch1);
                        // With a coupon applied, the coupon is the first deduction in the chain.
                        if (getCashAmount(activity) > 0.0) {
                            setFinalAmount(activity, getCashAmount(activity));
                            // Cash alone is above the original price. Every other deduction is
                            // switched off again, including the wallet that was just enabled.
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                if (isRenewing(activity)) {
                                    setScoreOn(activity, false);
                                    setBalancePrice(activity, 0.0);
                                    getAutoRenewToggle(activity).setButtonDrawable(R.drawable.switch2);
                                }
                                if (isPaid(activity)) {
                                    setBalanceOn(activity, false);
                                    setRefundAmount(activity, 0.0);
                                    getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                }
                                setWalletOn(activity, false);
                                setDepositAmount(activity, 0.0);
                                getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                            } else if (isRenewing(activity)) {
                                // Points follow cash. If they overshoot, they are trimmed and the
                                // fund and the new wallet are both switched off.
                                setBalancePrice(activity, getVipPrice(activity));
                                setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                    setFinalAmount(activity, add(getPointsAmount(activity), getCashAmount(activity)));
                                    if (isPaid(activity)) {
                                        setBalanceOn(activity, false);
                                        setRefundAmount(activity, 0.0);
                                        getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                    }
                                    setWalletOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                } else if (isPaid(activity)) {
                                    // Cash and points leave room, so the fund is added. If that
                                    // overshoots, the fund is trimmed and the wallet turned back
                                    // off.
                                    setRefundAmount(activity, getScorePrice(activity));
                                    setFinalAmount(activity, add(add(getPointsAmount(activity), getCashAmount(activity)),
                                            getHongbaoPrice(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                        setFinalAmount(activity, add(getHongbaoPrice(activity),
                                                add(getPointsAmount(activity), getCashAmount(activity))));
                                        setWalletOn(activity, false);
                                        setDepositAmount(activity, 0.0);
                                        getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                    } else {
                                        setFinalAmount(activity, add(add(add(getPointsAmount(activity), getCashAmount(activity)),
                                                getHongbaoPrice(activity)), getDepositAmount(activity)));
                                        if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                            // Example: original 30, with 25 already covered by
                                            // cash, renew and the paid-side amount, and a wallet
                                            // of 20. The total is 45, an overshoot of 15, so the
                                            // deposit becomes 20 - 15 = 5.
                                            Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                            setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                            setFinalAmount(activity, add(getDepositAmount(activity),
                                                    add(add(getPointsAmount(activity), getCashAmount(activity)),
                                                            getHongbaoPrice(activity))));
                                        }
                                    }
                                } else {
                                    // No fund: cash, points and the full wallet are summed, and
                                    // only the wallet is trimmed on overshoot.
                                    setFinalAmount(activity, add(add(getPointsAmount(activity), getCashAmount(activity)),
                                            getDepositAmount(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                        setFinalAmount(activity, add(getDepositAmount(activity),
                                                add(getPointsAmount(activity), getCashAmount(activity))));
                                    }
                                }
                            } else if (isPaid(activity)) {
                                // No points: the fund follows cash, and the wallet is added only
                                // if cash plus fund stay below the price.
                                setRefundAmount(activity, getScorePrice(activity));
                                setFinalAmount(activity, add(getCashAmount(activity), getHongbaoPrice(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                    setFinalAmount(activity, add(getHongbaoPrice(activity), getCashAmount(activity)));
                                    setWalletOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                } else {
                                    setFinalAmount(activity, add(add(getCashAmount(activity), getHongbaoPrice(activity)),
                                            getDepositAmount(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                        setFinalAmount(activity, add(getDepositAmount(activity),
                                                add(getCashAmount(activity), getHongbaoPrice(activity))));
                                    }
                                }
                            } else {
                                // Cash plus wallet only. Example: price 30, cash 10 and wallet 25
                                // give a deposit of 20.
                                setFinalAmount(activity, add(getCashAmount(activity), getDepositAmount(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                    setFinalAmount(activity, add(getDepositAmount(activity), getCashAmount(activity)));
                                }
                            }
                        } else if (isRenewing(activity)) {
                            // No coupon: the points come first, and an overshoot trims them and
                            // undoes the fund and the wallet.
                            setBalancePrice(activity, getVipPrice(activity));
                            setFinalAmount(activity, getPointsAmount(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setBalancePrice(activity, sub(getVipPrice(activity), shouldMinus));
                                setFinalAmount(activity, getPointsAmount(activity));
                                if (isPaid(activity)) {
                                    setBalanceOn(activity, false);
                                    setRefundAmount(activity, 0.0);
                                    getLearnSwitch(activity).setButtonDrawable(R.drawable.switch2);
                                }
                                setWalletOn(activity, false);
                                setDepositAmount(activity, 0.0);
                                getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                            } else if (isPaid(activity)) {
                                // Points plus fund overshoot trims the fund and undoes the wallet.
                                // Otherwise the wallet is added last.
                                setRefundAmount(activity, getScorePrice(activity));
                                setFinalAmount(activity, add(getPointsAmount(activity), getHongbaoPrice(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                    setFinalAmount(activity, add(getHongbaoPrice(activity), getPointsAmount(activity)));
                                    setWalletOn(activity, false);
                                    setDepositAmount(activity, 0.0);
                                    getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                                } else {
                                    setFinalAmount(activity, add(add(getPointsAmount(activity), getHongbaoPrice(activity)),
                                            getDepositAmount(activity)));
                                    if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                        Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                        setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                        setFinalAmount(activity, add(getDepositAmount(activity),
                                                add(getPointsAmount(activity), getHongbaoPrice(activity))));
                                    }
                                }
                            } else {
                                // Points plus wallet: the wallet is trimmed so the sum stays at
                                // the price.
                                setFinalAmount(activity, add(getPointsAmount(activity), getDepositAmount(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                    setFinalAmount(activity, add(getDepositAmount(activity), getPointsAmount(activity)));
                                }
                            }
                        } else if (isPaid(activity)) {
                            // The fund comes first, and the wallet is added only while the fund
                            // leaves room.
                            setRefundAmount(activity, getScorePrice(activity));
                            setFinalAmount(activity, getHongbaoPrice(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setRefundAmount(activity, sub(getScorePrice(activity), shouldMinus));
                                setFinalAmount(activity, getHongbaoPrice(activity));
                                setWalletOn(activity, false);
                                setDepositAmount(activity, 0.0);
                                getWalletToggle(activity).setButtonDrawable(R.drawable.switch2);
                            } else {
                                setFinalAmount(activity, add(getHongbaoPrice(activity), getDepositAmount(activity)));
                                if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                    Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                    setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                    setFinalAmount(activity, add(getDepositAmount(activity), getHongbaoPrice(activity)));
                                }
                            }
                        } else {
                            // Wallet alone: a wallet of 50 against a price of 30 is cut to 30.
                            setFinalAmount(activity, getDepositAmount(activity));
                            if (getFinalAmount(activity) > getOriginalPrice(activity)) {
                                Double shouldMinus = sub(getFinalAmount(activity), getOriginalPrice(activity));
                                setDepositAmount(activity, sub(getWalletAmount(activity), shouldMinus));
                                setFinalAmount(activity, getDepositAmount(activity));
                            }
                        }
                    } else {
                        // The wallet stays off because the final amount already reaches the
                        // original price. Only a toast is shown and no amount changes.
                        ToastUtil.showCenterToast(getContext(activity),
                                "\u5f53\u524d\u652f\u4ed8\u91d1\u989d\u5df2\u62b5\u6263\u5b8c\uff0c\u4e0d\u9700\u8981\u4f7f\u7528\u4f59\u989d\u62b5\u6263");
                    }
                }
                // Refreshes after both the toggle paths and the toast path.
                refreshData();
            }
        });
        hongbaoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The red-bag list opens only when a network is available. It receives the
                // original price, the report order scope, the report id and the order id.
                if (NetworkUtils.isNetworkAvailable(getContext(PayReportActivity.this))) {
                    Intent intent = new Intent(getContext(PayReportActivity.this), PayRedBagListActivity.class);
                    // amount carries totalPrice through getOriginalPrice, and id carries productId
                    // through getReportId.
                    intent.putExtra("amount", getOriginalPrice(PayReportActivity.this));
                    intent.putExtra("scope", OrderType.REPORT_ORDER.getValue());
                    intent.putExtra("id", getReportId(PayReportActivity.this));
                    // orderId can be empty or null here when no order has been created yet.
                    intent.putExtra("orderId", getOrderId(PayReportActivity.this));
                    // The chosen result comes back to onActivityResult with request code 1.
                    startActivityForResult(intent, 1);
                    return;
                }
                // Without a network only a toast is shown and the page stays as it is.
                ToastUtil.showCenterToast(getContext(PayReportActivity.this), getString(R.string.no_network));
            }
        });
        confirmPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayReportActivity activity = PayReportActivity.this;
                // The appVersion and appPlat values are the same fixed strings as in the
                // content-layout event; keep both events in step.
                Map<String, Object> segmentation = new HashMap<>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                // Product ids 6, 7 and 8 map to their own countlySource labels; every other id is
                // reported as home.
                if (getProductId(activity) == 6) {
                    segmentation.put("countlySource", "Combine");
                } else if (getProductId(activity) == 7) {
                    segmentation.put("countlySource", "Intimacy");
                } else if (getProductId(activity) == 8) {
                    segmentation.put("countlySource", "WorkReport");
                } else {
                    segmentation.put("countlySource", "home");
                }
                Countly.sharedInstance().events().recordEvent("REPORT_CONFIRM_PAY", segmentation, 1);

                // The order context is stored in ZIXUN with commit, which writes synchronously, so
                // it is saved before getOrder, payFree or any channel runs. Mode 0 is
                // MODE_PRIVATE.
                SharedPreferences.Editor editor = getSharedPreferences("ZIXUN", 0).edit();
                editor.putString("orderType", OrderType.REPORT_ORDER.getValue());
                editor.putString("birthday", getBirthday(activity));
                // type and product_id are stored as strings, so anything reading ZIXUN must parse
                // them back.
                editor.putString("type", "" + getReportType(activity));
                editor.putString("product_id", "" + getProductId(activity));
                // from is the intent's from extra, read back through getFrom from couponCode.
                editor.putString("from", getFrom(activity));
                editor.commit();
                // If there is no order id yet (null or empty), the click calls getOrder instead of
                // starting any payment.
                if (getOrderId(activity) != null && !"".equals(getOrderId(activity))) {
                    // A pay amount of exactly 0 skips every payment channel and goes through
                    // payFree.
                    if (getPayAmount(activity).doubleValue() == 0.0) {
                        invokeRefresh(activity);
                        return;
                    }
                    // payType is compared with each channel code in turn. If it matches none, the
                    // click ends without paying. Every matching branch shows the dialog before
                    // starting its channel.
                    if (payType == PayChannel.ALIPAY.getCode().intValue()) {
                        new Properties().setProperty("paytype", "ali");
                        showDialg();
                        ali_pay();
                        return;
                    }
                    if (payType == PayChannel.WXPAY.getCode().intValue()) {
                        new Properties().setProperty("paytype", "weixin");
                        showDialg();
                        invokeCheckWxVersion(activity);
                        return;
                    }
                    if (payType == PayChannel.ECPAY.getCode().intValue()) {
                        new Properties().setProperty("paytype", "ecpay");
                        showDialg();
                        ec_pay();
                        return;
                    }
                    if (payType == PayChannel.PAYUNI.getCode().intValue()) {
                        showDialg();
                        uni_pay();
                        return;
                    }
                    if (payType == PayChannel.STRIPE.getCode().intValue()) {
                        showDialg();
                        stripe_pay();
                    }
                    return;
                }
                // getOrder creates the order and then starts the channel from its own success
                // handler, so one click is enough even without an order id.
                getOrder();
            }
        });
    }

    public RelativeLayout payLayout;


    /**
     * Shows the progress dialog and queues the payment request built from setParams(). Both
     * listeners close the dialog again.
     */
    public final void requestPay(){
        showDialg();
        // 1 is the value of Request.Method.POST, and the deduction amounts come from setParams at
        // build time.
        Request<JSONObject> jsonRequest = new JsonRequest(1, "https://api.example/pay/dedcut/appPay",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is closed before the code is read, so it goes away on both
                        // success and failure replies.
                        if (getProgressDialog(PayReportActivity.this) != null && getProgressDialog(PayReportActivity.this).isShowing()) {
                            getProgressDialog(PayReportActivity.this).dismiss();
                        }
                            Log.i("TAG", "onResponse: "+response);
                        try {
                            // 支付失败
                            if (0 != response.getInt("code")) {
                                ToastUtil.showCenterToast(getContext(PayReportActivity.this), response.getString("message"));
                                return;
                            }
                            // 支付成功
                            Toast.makeText(getContext(PayReportActivity.this),"支付成功",Toast.LENGTH_SHORT).show();


                            // Closes the report screens still open behind this one, if they exist,
                            // before the next screen is started.
                            if (V9CountReportNVipActivity.instance != null) {
                                V9CountReportNVipActivity.instance.finish();
                            }

                            if (V9CountReportChildActivity.instance != null) {
                                V9CountReportChildActivity.instance.finish();
                            }

                            // Payments started from an order only broadcast a list refresh and
                            // never open a result screen.
                            if ("order".equals(getSourceType(PayReportActivity.this))) {
                                // Refresh mode 1 sends two broadcasts by reusing the same intent
                                // with a new action.
                                if (getRefreshMode(PayReportActivity.this) == 1) {
                                    Intent intent = new Intent();
                                    intent.setAction("action.add_refresh");
                                    sendBroadcast(intent);
                                    intent.setAction("report_list1_refresh");
                                    sendBroadcast(intent);
                                } else if (getRefreshMode(PayReportActivity.this) == 2) {
                                    Intent intent = new Intent();
                                    intent.setAction("report_refresh");
                                    intent.setAction("report_list2_refresh");
                                    sendBroadcast(intent);
                                }
                            } else {
                                // 添加关系人支付成功后,进入测算结果,并刷新关系人列表
                                if (getRefreshMode(PayReportActivity.this) == 1) {
                                    // Only report types 10, 5, 15 and 18 open a new screen. Any
                                    // other type still gets the flag and broadcast below.
                                    if (getReportType(PayReportActivity.this) == 10) {
                                        //是添加关系人 -- 孩子的账户
                                        String[] strs = getDateText(PayReportActivity.this).split("-");
                                        // The child report is started from the application context
                                        // rather than the activity context.
                                        Intent intent = new Intent().setClass(getApplicationContext(), V9CountReportChildVipActivity.class);
                                        // Each date part is parsed as an integer, so the birthday
                                        // must hold three numeric parts or the catch below runs
                                        // and finish is skipped.
                                        int year = Integer.parseInt(strs[0]);
                                        int month = Integer.parseInt(strs[1]);
                                        int day = Integer.parseInt(strs[2]);
                                        intent.putExtra("year", year);
                                        intent.putExtra("month", month);
                                        intent.putExtra("day", day);
                                        // The child report gets an empty name, a solar date and
                                        // the saved flag.
                                        intent.putExtra("name", "");
                                        intent.putExtra("is_lunar", false);
                                        intent.putExtra("is_save", true);
                                        startActivity(intent);
                                    } else if (getReportType(PayReportActivity.this) == 5) {
                                        String[] strs = getDateText(PayReportActivity.this).split("-");
                                        // Product 5 gets the date parts in a Bundle together with
                                        // control 3 and from AddressBook.
                                        Intent intent = new Intent().setClass(getContext(PayReportActivity.this), V9CountReportVipActivity.class);
                                        Bundle bundle = new Bundle();
                                        int year = Integer.parseInt(strs[0]);
                                        int month = Integer.parseInt(strs[1]);
                                        int day = Integer.parseInt(strs[2]);
                                        bundle.putInt("year", year);
                                        bundle.putInt("month", month);
                                        bundle.putInt("day", day);
                                        bundle.putInt("control", 3);
                                        bundle.putString("from", "AddressBook");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    } else if (getReportType(PayReportActivity.this) == 15 || getReportType(PayReportActivity.this) == 18) {
                                        // 成功之后跳转到订单页
                                        Intent intent = new Intent(getContext(PayReportActivity.this),V9MyOrderActivity.class);
                                        intent.putExtra("type","cp");
                                        startActivity(intent);
                                    }
                                    // This is set for every report type in refresh mode 1,
                                    // including types that opened no screen.
                                    AppConfig.flagI = true;
                                    Intent intent = new Intent();
                                    intent.setAction("action.add_refresh");
                                    sendBroadcast(intent);
                                    intent.setAction("report_list1_refresh");
                                    sendBroadcast(intent);
                                } else if (getRefreshMode(PayReportActivity.this) == 2) {
                                    Intent intent = new Intent();
                                    intent.setAction("report_refresh");
                                    intent.setAction("report_list2_refresh");
                                    sendBroadcast(intent);
                                }
                            }
                            // Reached only when the code is 0 and no step above threw, so every
                            // successful path closes this screen after its navigation and
                            // broadcast.
                            finish();
                        } catch (Exception e) {
                            // The dialog was closed at the top already, so this check usually
                            // finds it hidden. The pay-issue toast still tells the user the steps
                            // failed.
                            if (getProgressDialog(PayReportActivity.this) != null && getProgressDialog(PayReportActivity.this).isShowing()) {
                                getProgressDialog(PayReportActivity.this).dismiss();
                            }
                            ToastUtil.showCenterToast(getContext(PayReportActivity.this), getString(net.syrivik.mima96.R.string.base_pay_issue));
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getProgressDialog(PayReportActivity.this) != null && getProgressDialog(PayReportActivity.this).isShowing()) {
                            getProgressDialog(PayReportActivity.this).dismiss();
                        }
                        // A network or HTTP failure shows the generic pay-issue text. The screen
                        // stays open so the user can try again.
                        ToastUtil.showCenterToast(getContext(PayReportActivity.this), getString(net.syrivik.mima96.R.string.base_pay_issue));
                        error.printStackTrace();

                    }
                }, setParams());
        // The same 60-second timeout with a single retry as the other payment requests.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        // Queued on the shared HTTP queue from the application class, like every other request in
        // this file.
        CrashApplication.getHttpQueue().add(jsonRequest);
    }

    public void ec_pay(){

    }

}
