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
import common.GlobalState;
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

public class PayReportActivity extends Activity {

	public static final int MSG_PAY_RESULT = 1;

	public static PayReportActivity instance;

	public TextView contactView;
	public IWXAPI wxApi;
	public AddressBook addressBook;
	public RelativeLayout balanceLayout;
	public TextView payableText;
	public TextView amountView;
	public LinearLayout detailLayout;
	public String productName;
	public String currencySymbol;
	public ToggleButton balanceSwitch;
	public ToggleButton autoRenewToggle;
	public TextView learnAmountText;
	public int selectedCount;
	public TextView letterView;
	public LinearLayout dateLayout;
	public TextView balanceAmountText;
	public TextView balanceAmountText3;
	public RelativeLayout learnLayout;
	public RelativeLayout balanceLayout3;
	public RelativeLayout balanceLayout2;
	public ToggleButton balanceSwitch3;
	public RelativeLayout vipLayout;
	public TextView discountText2;
	public TextView discountText3;
	public String name2;
	public String birthday2;
	public String addressBookId;
	public String addressBookId2;
	public ProgressDialog progressDialog;
	public ImageButton backButton;
	public ListView listView;
	public RelativeLayout orderLayout;
	public RelativeLayout contentLayout;
	public ImageView aliIcon;
	public ImageView balanceIcon;
	public TextView realPriceText;
	public TextView countView;
	public RelativeLayout footerLayout2;
	public RelativeLayout aliPayLayout;
	public RelativeLayout wxPayLayout;
	public RelativeLayout ecPayLayout;
	public RelativeLayout payUniLayout;
	public RelativeLayout stripeLayout;
	public ImageView ecPayImageView;
	public ImageView payUniImageView;
	public ImageView stripeImageView;
	public ImageView charitableTrustImageView;
	public ImageView vipImageView;
	public Context context;
	public int productId;
	public String name;
	public String tradeNo;
	public String birthday;
	public String orderNo;
	public int type;
	public String unionPayOrderNo = "";
	public String couponCode = "";
	public Double amount = 0.0;
	public Double walletAmount = 0.0;
	public Double cashBalance = 0.0;
	public Double discountBalance = 0.0;
	public Double depositBalance = 0.0;
	public Double payAmount = 0.0;
	public Double finalAmount = 0.0;
	public Double vipPrice = 0.0;
	public Double balanceUsed = 0.0;
	public Double fundUsed = 0.0;
	public int pageIndex = 0;
	public int payType = 1;
	public boolean balanceOn = false;
	public boolean aliSwitch = false;
	public boolean vipState = false;
	public Double couponAmount = 0.0;
	public int hongbaoId = 0;
	public boolean couponUsed = false;

	@SuppressLint("HandlerLeak")
	public Handler alipayHandler = new Handler(){
		@SuppressWarnings({ "unchecked"})
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case PayReportActivity.MSG_PAY_RESULT:
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String sellerId = null;
				String appId = null;
				String totalAmount = null;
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
							if(V9CountReportNVipActivity.instance!=null)
							{
								V9CountReportNVipActivity.instance.finish();
							}
							if (V9CountReportChildActivity.instance != null) {
								V9CountReportChildActivity.instance.finish();
							}
							if ("order".equals(couponCode)) {
								if (type == 1) {
									Intent intent = new Intent();
									intent.setAction("action.add_refresh");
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
									GlobalState.purchaseCompleted = true;

									Intent intent = new Intent();
									intent.setAction("action.add_refresh");
									intent.setAction("report_list1_refresh");
									sendBroadcast(intent);

								} else if (type == 2) {
									Intent intent = new Intent();
									intent.setAction("report_refresh");
									intent.setAction("report_list2_refresh");
									sendBroadcast(intent);
								}
							}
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
							SystemUtils.showAlertDialog(PayReportActivity.this, "提示", "交易失败", R.drawable.infoicon);
						}
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “9000”代表支付成功,"8000"代表支付结果确认中,其他值代表支付失败
						if (TextUtils.equals(resultStatus, "8000")) {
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
					e.printStackTrace();
				}
			}
		}
	};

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

	public static Double getWalletAmount(PayReportActivity activity) {
		return activity.walletAmount;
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

	public static RelativeLayout getAliPayLayout(PayReportActivity activity) {
		return activity.aliPayLayout;
	}

	public static int getHongbaoId(PayReportActivity activity) {
		return activity.hongbaoId;
	}

	public static Double getDepositBalance(PayReportActivity activity) {
		return activity.depositBalance;
	}

	public static Double getVipPrice(PayReportActivity activity) {
		return activity.vipPrice;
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

	public static void setWalletAmount(PayReportActivity activity, Double value) {
		activity.walletAmount = value;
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

}
