/*
 * Runs a screen for filling in and submitting a bill that is paid with coupon packages and an
 * optional wallet balance. loadPreOrder fetches the trade number, payer, sz and qz holders with
 * their rates, course info and wallet limit into fields. The activity, the student and the coupons
 * come from a dialog and from child screens, which report back through onActivityResult. Every
 * change that affects money ends in calculateAmounts, which rebuilds the BigDecimal totals and
 * redraws them. ajaxSubmitForm posts those totals plus one indexed field set per coupon, and on
 * success opens PayActivity with a Product. The static get/set/call helpers work on an instance
 * passed in; setters do not recompute, so callers must follow them with callCalculateAmounts.
 */
package net.syrivik.mima96.activity.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.PhoneMasker;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.common.JsonRequest;

import enums.OrderType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CalendarCouseActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.domain.ebill.EbillCoupon;
import net.syrivik.mima96.domain.ebill.EbillUser;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

/**
 * 下账单
 * 
 */
public class EbillAddActivity extends Activity {

	public String outTradeNo;//账单单号
	public JSONObject courseInfo;// 班级信息
	public JSONObject payerInfo;//支付人信息
	public JSONObject szInfo;// 市长信息
	public JSONObject qzInfo;// 区长信息
	public EbillUser ebillUser;//当前学员信息
	public String saleLevel;//销售级别
	public String activityTitle;//活动标题
	public Integer activityId;//活动id
	public Context context;
	/**
	 * Holds the live activity from onCreate until onDestroy clears it; it is null at any other
	 * time.
	 */
	public static EbillAddActivity instance;
	
	public TextView courseTitleView;//班级名
	public TextView stuNameView;//学员名
	public TextView payerNameView;//支付人名
	public TextView totalAchievementView, totalAmountView;// 总业绩, 总金额
	public TextView szNameView, szAmountView;// 市长姓名, 市长奖金
	public TextView qzNameView, qzAmountView; // 区长姓名, 区长奖金
	public TextView packagesView, studyView, balanceView; // 套包, 拍看, 余额
	public TextView payMoneyView;//支付金额
	public TextView submitView;//提交按钮
	public ToggleButton walletSwitch;//切换余额抵扣
	public ImageButton backButton;//返回
	public ImageView moreButton;//更多记录图标
	public RelativeLayout courseSelectLayout;//选择班级layout
	public RelativeLayout couponSelectLayout;//选择套包布局
	public RelativeLayout stuSelectLayout;//选择学员layout
	public ProgressBar loadingBar;
	public EditText remarkEdit;//备注信息
	public LinearLayout couponContainer;//容器

	/**
	 * Not read or written by the code below; the totals are built from the coupons alone.
	 */
	public BigDecimal baseAmount = BigDecimal.ZERO;// 基数
	public BigDecimal szRate = BigDecimal.ZERO, qzRate = BigDecimal.ZERO; // 从接口获取(市区长分佣比例)
	/**
	 * Set from walletInfo.maxWithdrawalAmount on each pre-order load and copied into remainAmount,
	 * which is the figure that caps the deduction.
	 */
	public BigDecimal walletMaxAmount = BigDecimal.ZERO;// 可提现最大金额
	public BigDecimal totalAchievement = BigDecimal.ZERO;// 总业绩
	public BigDecimal chargeTotal = BigDecimal.ZERO;// 交金额的合计
	public BigDecimal couponTotal = BigDecimal.ZERO;// 套餐总金额
	/**
	 * Equals couponTotal after every calculateAmounts; sent as "amount" and used by the wallet
	 * switch to refuse a deduction when it is zero.
	 */
	public BigDecimal payableAmount = BigDecimal.ZERO;//应付金额
	/**
	 * Always payableAmount minus balanceUsed, so it is never negative while balanceUsed is capped
	 * at payableAmount.
	 */
	public BigDecimal actualAmount = BigDecimal.ZERO;//实际支付金额
	public BigDecimal remainAmount = BigDecimal.ZERO;// 剩余金额
	/**
	 * Kept at min(remainAmount, payableAmount) when useWallet is true, and at zero otherwise.
	 */
	public BigDecimal balanceUsed = BigDecimal.ZERO;//余额使用金额
	public Boolean useWallet = false;// 是否用余额（默认为false）

	public ProgressDialog progressDialog;
	/**
	 * The working list that the totals, the row views and the submitted itemList entries are built
	 * from; row deletes change only this list.
	 */
	public List<EbillCoupon> coupons = new ArrayList<>();//已选择的套包列表
	/**
	 * Filled with the same elements as coupons on each coupon result, but nothing below reads it.
	 */
	public List<EbillCoupon> selectedCoupons = new ArrayList<>();//每次接受(只用来接收比较，不参与业务)
	/**
	 * Set before the save request and cleared in both its success and error callbacks; the submit
	 * button refuses to send while it is true.
	 */
	public boolean submitting = false;// 是否正在与服务器对接提交
	public AlertDialog dialog;
	public View dialogView;
	
    public final int optionOne = 0x00000001;
    public final int optionTwo = 0x00000002;
    public final int optionThree = 0x00000003;
    
    /**
     * Built on the main thread during construction, so messages are handled on the UI thread; the
     * network callbacks use it to close the progress dialog.
     */
    public Handler handler = new Handler() {
		@Override
		//当有消息发送出来的时候就执行Handler的这个方法
		public void handleMessage(Message msg) {
			// 处理UI
			if (msg.what == 1) {
				 //关闭ProgressDialog
			    if (progressDialog != null && progressDialog.isShowing()) {
			        // Only what == 1 is acted on; both save callbacks send obtainMessage(1, true),
			        // and the true payload is ignored.
			        progressDialog.dismiss();
			    }
			}
		}
	};
    
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ebill_add);
		context = this;
		instance = this;

		// initViews must run first: the listeners and loadPreOrder use views it looks up, and its
		// refreshCouponList already calls calculateAmounts on the still-empty list.
		this.initViews();//初始化组件
		this.setClickListeners();//注册点击事件
		this.loadPreOrder();//获取支付人等信息
	}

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
	 * 计算各种金额
	 */
	public final void calculateAmounts() {
		// 重新计算金额
		Log.i("cal", "开始计算订单金额");
		// The three sums are rebuilt from scratch on each call, so removing a coupon lowers them
		// rather than leaving stale totals.
		this.totalAchievement = BigDecimal.ZERO;//新订单开始时，总业绩清0
		this.couponTotal = BigDecimal.ZERO;//套包总价金额清0
		this.chargeTotal = BigDecimal.ZERO;//要交金额合计清0
		Log.i("cal.list.size", String.valueOf(this.coupons.size()));
		// Example: coupon A has price 100, charged, unpaid, chargeAmount 80; coupon B has price 50
		// and is not charged. That gives totalAchievement 150, chargeTotal 100 and couponTotal 80.
		for(EbillCoupon coupon : coupons) {
			//计算总业绩
			this.totalAchievement = this.add(this.totalAchievement, coupon.getOriginalPrice());
			// Boolean.TRUE.equals treats a null isCharge as not charged instead of failing on
			// unboxing.
			if(Boolean.TRUE.equals(coupon.getIsCharge())) {
				//计算需要收费的业绩
				this.chargeTotal = this.add(this.chargeTotal, coupon.getOriginalPrice());
			}

			// 收费且未支付的计入总金额
			if(Boolean.TRUE.equals(coupon.getIsCharge()) && !coupon.getIsPaid()) {
				// A charged coupon that is already paid adds to chargeTotal (and so to the sz/qz
				// bonus) but not to the amount due.
				couponTotal = this.add(couponTotal, coupon.getChargeAmount());//套餐总金额
			}
		}
		this.payableAmount = couponTotal;//套餐总金额 = 应付
		// The deduction is the smaller of the balance and the amount due. With remainAmount 30 and
		// payableAmount 80, 30 is not greater than 80, so balanceUsed is 30 and actualAmount is
		// 50. With a balance of 100, balanceUsed is 80 and actualAmount is 0.
		if(this.useWallet) {
			//使用余额抵扣
			if(this.remainAmount.compareTo(this.payableAmount) == 1) {
				//余额比实付金额大
				this.balanceUsed = this.payableAmount;//使用金额 = 应付款
			}else {
				//余额比实付金额小
				this.balanceUsed = this.remainAmount;//使用金额 = 余额
			}
		}else {
			//不使用余额抵扣
			this.balanceUsed = BigDecimal.ZERO;//使用金额 = 0
		}
		this.actualAmount = this.sub(this.payableAmount, this.balanceUsed);//实际支付金额
		Log.i("cal.useWallet", String.valueOf(this.useWallet));
		Log.i("cal.totalAchievement", String.valueOf(this.totalAchievement));//总业绩
		Log.i("cal.totalAmount", String.valueOf(this.couponTotal));//总金额
		Log.i("cal.remainAmount", String.valueOf(this.remainAmount));//可提现金额
		Log.i("cal.useRemainAmount", String.valueOf(this.balanceUsed));//使用可提现金额
		Log.i("cal.paymentAmount", String.valueOf(this.payableAmount));//应付金额
		Log.i("cal.actualAmount", String.valueOf(this.actualAmount));//实际支付金额

		// The prefix is a string resource, presumably a currency sign; the number is printed at
		// the BigDecimal's own scale.
		this.totalAchievementView.setText(this.getString(R.string.teacher_withdraw_fuhao) + this.totalAchievement);// 计算总业绩
		this.totalAmountView.setText(this.getString(R.string.teacher_withdraw_fuhao) + this.couponTotal);// 计算总金额
		this.payMoneyView.setText(this.getString(R.string.teacher_withdraw_fuhao) + this.actualAmount);// 计算显示面实付金额

		// Bonus = chargeTotal × rate × 0.01, shown to 2 places with half-down rounding. Example:
		// chargeTotal 100 and szRate 5.0 (BigDecimal.valueOf(5d) prints as 5.0) show 5.00 / 5.0%.
		// With a zero rate the view keeps whatever loadPreOrder put there.
		if (this.szRate.compareTo(BigDecimal.ZERO) == 1)// 市长奖金, 比例大于0显示奖金金额
			this.szAmountView.setText(this.getString(R.string.teacher_withdraw_fuhao)
					+ this.chargeTotal.multiply(this.szRate).multiply(BigDecimal.valueOf(0.01)).setScale(2, BigDecimal.ROUND_HALF_DOWN)
					+ " / " + this.szRate + "%");

		if (this.qzRate.compareTo(BigDecimal.ZERO) == 1)// 区长奖金, 比例大于0显示奖金金额
			this.qzAmountView.setText(this.getString(R.string.teacher_withdraw_fuhao)
					+ this.chargeTotal.multiply(this.qzRate).multiply(BigDecimal.valueOf(0.01)).setScale(2, BigDecimal.ROUND_HALF_DOWN)
					+ " / " + this.qzRate + "%");

		// The switch's look is driven only from useWallet here, so any code that changes useWallet
		// must call this method to keep the drawable in step.
		if (this.useWallet) {
			walletSwitch.setButtonDrawable(R.drawable.switch1);
			this.packagesView.setText("已抵扣" + this.balanceUsed + "元");
		} else {
			walletSwitch.setButtonDrawable(R.drawable.switch2);
			this.packagesView.setText("");
		}
		
	}
	
	/**
	 * 注册监听
	 */
	public final void setClickListeners() {
		//返回按钮
		this.backButton.setOnClickListener(new View.OnClickListener() {
			// Listeners go on views found by initViews, so this must run after it; back closes the
			// screen without asking.
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//查看更多按钮
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), EbillListActivity.class);
				startActivity(intent);
			}
		});
		//点击套包事件
		couponSelectLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getApplicationContext(), EbillCouponListActivity.class);
				// The current list goes to the picker as the starting selection; the ArrayList
				// cast works because coupons is always an ArrayList. The picker's answer arrives
				// in onActivityResult.
				intent.putExtra("list", (Serializable)coupons);
				startActivityForResult(intent, 1);
			}
		});
		//点击班级事件
		this.courseSelectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EbillAddActivity.this.showCourseDialog();
			}
		});
		//点击选择学员事件
		this.stuSelectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), EbillUserListActivity.class);
				// The chosen student comes back under the extra "ebillUser" and is handled in
				// onActivityResult.
				startActivityForResult(intent, 2);
			}
		});
		
		this.remarkEdit.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus in touch mode is switched on only at the first touch; returning false lets
				// the EditText handle the touch as usual.
				remarkEdit.setFocusableInTouchMode(true);
				return false;
			}
			
		});
		/**
		 * 切换余额抵扣
		 */
		this.walletSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i("walletSwitch", String.valueOf(isChecked));
				// useWallet is set before the checks so they can turn it back off. payableAmount
				// is tested as left by the last calculation, before this toggle is applied.
				setUseWallet(EbillAddActivity.this, isChecked);
				//判断是否已经选择套包
				if(coupons == null || coupons.size() == 0) {
					 Toast.makeText(EbillAddActivity.getContext(EbillAddActivity.this), getResources().getString(R.string.ebill_order_course_tip), Toast.LENGTH_SHORT).show();
					 setUseWallet(EbillAddActivity.this, false);
				}
				//如果应付款 = 0, 且使用了余额抵扣，提示不需要使用余额抵扣
				else if(payableAmount.compareTo(BigDecimal.ZERO) == 0 && getUseWallet(EbillAddActivity.this)) {
					setUseWallet(EbillAddActivity.this, false);
					getWalletSwitch(EbillAddActivity.this).setButtonDrawable(R.drawable.switch2);
					Toast.makeText(EbillAddActivity.getContext(EbillAddActivity.this), "当前支付金额已抵扣完，不需要使用余额抵扣", Toast.LENGTH_SHORT).show();
				}
				// Always recalculates, so balanceUsed, actualAmount and the switch drawable follow
				// the final flag.
				calculateAmounts();
				Log.i("walletSwitch.useWallet", String.valueOf(getUseWallet(EbillAddActivity.this)));
			}
			
		});
		/**
		 * 提交表单按钮
		 */
		this.submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断是否已经填写活动名称
				if (activityId == null || activityId == 0) {
					Toast.makeText(EbillAddActivity.getContext(EbillAddActivity.this), getResources().getString(R.string.ebill_order_activity_tip), Toast.LENGTH_SHORT).show();
					return;
				}
				//判断是否已经选择学生
				if (ebillUser == null) {
					 Toast.makeText(EbillAddActivity.getContext(EbillAddActivity.this), getResources().getString(R.string.ebill_order_stu_tip), Toast.LENGTH_SHORT).show();
					return;
				}
				//判断是否已经选择套包
				if(coupons == null || coupons.size() == 0) {
					 Toast.makeText(EbillAddActivity.getContext(EbillAddActivity.this), getResources().getString(R.string.ebill_order_course_tip), Toast.LENGTH_SHORT).show();
					 return;
				}
				//判断是否填写备注
				if(remarkEdit.getText().toString().trim().equals("")) {
					Toast.makeText(EbillAddActivity.getContext(EbillAddActivity.this), getResources().getString(R.string.ebill_order_remark_tip), Toast.LENGTH_SHORT).show();
					return;
				}
				//判断是否正在提交中(避免重复提交)
				if (submitting) {
				    Toast.makeText(EbillAddActivity.getContext(EbillAddActivity.this), "正在进行订单，请勿重复提交", Toast.LENGTH_SHORT).show();
					return;
				}
				ajaxSubmitForm();
			}
		});
	}
	/**
	 * 返回数据
	 * @param requestCode 请求码
	 * @param resultCode  数据码
	 * @param data 数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch is chosen by resultCode: 1 carries a coupon list under "list", 2 a student
		// under "ebillUser", 3 an activity under "activity". Any other code, including a cancelled
		// result, does nothing.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			if (data != null) {
				// The returned list is the whole new selection, so it replaces the old one instead
				// of being merged with it.
				coupons.clear(); //清空原先数据
				selectedCoupons.clear();
				List<EbillCoupon> list = (ArrayList<EbillCoupon>) data.getSerializableExtra("list");
				for (int i = 0; i < list.size(); i++) {
					//add修改源
					coupons.add((EbillCoupon) list.get(i));
					//add备份
					selectedCoupons.add((EbillCoupon) list.get(i));
				}
				revert();
				// Rebuilds the rows and, through refreshCouponList, recalculates all amounts.
				refreshCouponList();//刷新
			}
			break;
			
		case 2:
			if (data != null) {
				ebillUser = (EbillUser) data.getSerializableExtra("ebillUser");
				// A missing student leaves both the previous ebillUser text and the field
				// unchanged in effect; the method returns without redrawing.
				if (ebillUser == null) {
					return;
				}
				stuNameView.setText(ebillUser.getName() + "/" + ebillUser.getMobilephoneSimp() + "/" + ebillUser.getUsername());
				Log.i("ebillUser result name", ebillUser.getName());
				Log.i("ebillUser result id", String.valueOf(ebillUser.getId()));
			}
			break;
			
		case 3:
			if (data != null) {
				Course activity = (Course) data.getSerializableExtra("activity");
				if (activity == null) {
					return;
				} else {
					// A chosen activity overrides any id and title taken earlier from courseInfo
					// in showCourseDialog.
					this.activityId = activity.getId();
					this.activityTitle = activity.getTitle();
					courseTitleView.setText(this.activityTitle);
				}
			}
			break;
			
		default:
			break;
		}

	}
		
	@Override
	public Resources getResources() {
		// 禁止排版受系统字体影响
		Resources res = super.getResources();
		// Every resource lookup resets fontScale to 1.0, so the system font size setting cannot
		// change this screen's text size or layout.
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
	 * 加载用户、市长、区长等信息
	 * 服务器返回：
	 * outTradeNo 订单凭证单号
	 * saleLevel 销售级别
	 * courseInfo 班级相关
	 * payerInfo 支付人信息
	 * szInfo 市长信息
	 * qzInfo 区长信息
	 * walletInfo 余额信息
	 */
	public final void loadPreOrder() {
		// The spinner is hidden again on success, on a parse failure and on a network error.
		loadingBar.setVisibility(View.VISIBLE);
		// The logged-in uid is part of the path, and UrlBuilder appends the app's common query
		// parameters.
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/ec2/ebill/form/pre/" + CrashApplication.getInstance().getUid());
		Log.i("url=", url);
		new AuthRequest(context, Request.Method.GET, url, "ec_ebill_pre", false) {

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				try {
					loadingBar.setVisibility(View.GONE);// 关闭圆圈
					JSONObject serverResp = new JSONObject(response);

					// Only code 0 fills the form; any other code shows the server message and
					// closes the screen.
					if (serverResp.getInt("code") == 0) {
						JSONObject serverData = serverResp.getJSONObject("data");
						// A reload, for example after a failed save, replaces the trade number
						// that the next submit sends.
						outTradeNo = serverData.getString("outTradeNo");
						saleLevel = serverData.getString("saleLevel");
						courseInfo = serverData.getJSONObject("courseInfo");
						payerInfo = serverData.getJSONObject("payerInfo");
						// The masked phone number is for display only; payerInfo keeps the full
						// number, which ajaxSubmitForm sends.
						payerNameView.setText(payerInfo.getString("payerName") + "/" 
								+ PhoneMasker.mask(payerInfo.getString("payerMobilephone"))
                                + "/" + payerInfo.getString("payerMmk"));
						szInfo = serverData.getJSONObject("szInfo");
						qzInfo = serverData.getJSONObject("qzInfo");
						//如果市长返回
						if (szInfo != null && szInfo.has("szName")) {
							szRate = BigDecimal.valueOf(szInfo.getDouble("szRate"));// 市长提成比例
							szNameView.setText(szInfo.getString("szName") + " / " + szInfo.getString("szMmk"));// 市长名称和市长证书
							szAmountView.setText(EbillAddActivity.this.getString(R.string.teacher_withdraw_fuhao) + 0 + " / " + szRate + "%");// 市长奖金
						} else {//如果市长为空
							//清空姓名显示
							szNameView.setText("");
							szAmountView.setText("");
						}
						//如果区长返回
						if (qzInfo != null && qzInfo.has("qzName")) {
							qzRate = BigDecimal.valueOf(qzInfo.getDouble("qzRate"));// 区长提成比例
							qzNameView.setText(qzInfo.getString("qzName") + " / " + qzInfo.getString("qzMmk"));// 区长名称和区长证书
							qzAmountView.setText(EbillAddActivity.this.getString(R.string.teacher_withdraw_fuhao) + 0 + " / " + qzRate + "%");// 区长奖金
						} else {//如果区长为空
							//清空姓名显示
							qzNameView.setText("");
							qzAmountView.setText("");
						}
						Log.i("qzInfo", qzInfo.toString());
						Log.i("qzInfo name", qzInfo.optString("qzName") + "/" + qzInfo.optString("qzMmk"));
						// A missing walletInfo throws into the catch below, leaving the earlier
						// fields set but remainAmount and the totals not refreshed.
						JSONObject walletInfo = serverData.getJSONObject("walletInfo");
						walletMaxAmount = BigDecimal.valueOf(walletInfo.getDouble("maxWithdrawalAmount"));
						// Loading resets the usable balance to the server's current limit, which
						// then caps balanceUsed.
						remainAmount = walletMaxAmount;// 实际剩余可用金额
						balanceView.setText("(" + EbillAddActivity.this.getString(R.string.ebill_wallet_now) + ":" +  EbillAddActivity.this.getString(R.string.teacher_withdraw_fuhao) + walletMaxAmount + ")");
						// Run last so the totals and bonuses use the freshly loaded rates and
						// balance.
						calculateAmounts();
					} else {
						Toast.makeText(EbillAddActivity.getContext(EbillAddActivity.this), serverResp.getString("message"), Toast.LENGTH_SHORT).show();
						EbillAddActivity.this.finish(); // 非正常订单不进入此页面
					}
				} catch (Exception e) {
					// A malformed reply only hides the spinner and logs; the screen stays open
					// with whatever fields were set before the failure.
					loadingBar.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				// A network error only hides the spinner; payerInfo stays null, so a later submit
				// reloads instead of sending.
				loadingBar.setVisibility(View.GONE);// 关闭圆圈
			}
		};
	}

    /**
     * 加载URL发送请求的进度条
     */
	public void showDialg(){
		// One ProgressDialog is reused across submissions. It cannot be cancelled by the user and
		// is closed by the handler's what == 1 message.
		if (progressDialog == null) {
		    progressDialog = new ProgressDialog(this);
	    }
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.fm_skip));
		progressDialog.show();
	}
	
	/**
	 * 刷新套包列表
	 */
	public final void refreshCouponList() {
		// Called from initViews while coupons is the initial empty list, which clears the
		// container and shows zero totals.
		if (coupons == null) {
			return;
		}
		// Every row is rebuilt from the list each time; nothing is updated in place.
		this.couponContainer.removeAllViews();
		LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		int i;
		for (i = 0; i < this.coupons.size(); i++) {
			View convertView = LayoutInflater.from(this).inflate(R.layout.ebill_course_item, this.couponContainer, false);
			CourseItemHolder holder = new CourseItemHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
			holder.phaseView = (TextView) convertView.findViewById(R.id.phase_tv);
			holder.priceView = (TextView) convertView.findViewById(R.id.price_tv);
			holder.amountView = (TextView) convertView.findViewById(R.id.amount_tv);
			holder.statusView = (TextView) convertView.findViewById(R.id.status_tv);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
			final EbillCoupon coupon = this.coupons.get(i);
			holder.nameView.setText(coupon.getName());
			holder.phaseView.setText(coupon.getPhase() + "");
			holder.priceView.setText("¥" + coupon.getOriginalPrice());
			holder.amountView.setText("¥" + coupon.getChargeAmount());
			// A charged coupon shows the ebill_coupon_charge_gift text and any other shows
			// ebill_coupon_charge_buy.
			holder.statusView
					.setText((Boolean.TRUE.equals(coupon.getIsCharge()) ? getResources().getString(R.string.ebill_coupon_charge_gift) : getResources().getString(R.string.ebill_coupon_charge_buy)));
			// The index is captured for this row. After a removal the whole list is rebuilt, so
			// the remaining rows get fresh indices before any further delete.
			final int position = i;
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing by index and then rebuilding also recalculates the totals through
					// the call at the end of refreshCouponList.
					coupons.remove(position);
					revert();
					refreshCouponList();
				}
			});
			convertView.setTag(holder);
			this.couponContainer.addView(convertView, rLayoutParams);
		}
		// The totals always follow the list just drawn.
		calculateAmounts();

	}


	/**
	 * 初始化视图
	 */
	public final void initViews() {
		// Casts must match the view types in R.layout.ebill_add. Every view that calculateAmounts
		// touches is assigned before the refreshCouponList call below.
		backButton = (ImageButton)findViewById(R.id.back);
		moreButton = (ImageView)findViewById(R.id.more);
		courseSelectLayout = (RelativeLayout) findViewById(R.id.course_select_rl);
		stuSelectLayout = (RelativeLayout) findViewById(R.id.stu_select_rl);
		courseTitleView = (TextView) findViewById(R.id.course_title_tv);
		payerNameView = (TextView) findViewById(R.id.payer_name_tv);
		stuNameView = (TextView) findViewById(R.id.stu_name_tv);
		totalAchievementView = (TextView) findViewById(R.id.total_achievement_tv);
		totalAmountView = (TextView) findViewById(R.id.total_amount_tv);
		szNameView = (TextView) findViewById(R.id.sz_name_tv);
		szAmountView = (TextView) findViewById(R.id.sz_amount_tv);
		qzNameView = (TextView) findViewById(R.id.qz_name_tv);
		qzAmountView = (TextView) findViewById(R.id.qz_amount_tv);
		packagesView = (TextView) findViewById(R.id.packages);
		studyView = (TextView) findViewById(R.id.study);
		balanceView = (TextView) findViewById(R.id.balance_amount);
		payMoneyView = (TextView) findViewById(R.id.pay_money);
		submitView = (TextView) findViewById(R.id.submit);
		walletSwitch = (ToggleButton) findViewById(R.id.select3);
		loadingBar = (ProgressBar) findViewById(R.id.progressBar);
		remarkEdit = (EditText) findViewById(R.id.leve_message);
		couponContainer = (LinearLayout) findViewById(R.id.linearLayout);
		couponSelectLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

		this.refreshCouponList();
	}

	/**
	 * 选择班级窗口
	 */
	public final void showCourseDialog() {
		// Yes takes the activity from the pre-order's courseInfo; No opens CalendarCouseActivity
		// with request code 3 so the user can pick one.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setMessage(this.getString(R.string.ebill_course_dialog_tip));
		builder.setPositiveButton(this.getString(R.string.yes),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					// Before loadPreOrder has succeeded there is no courseInfo, so Yes silently
					// does nothing.
					if (EbillAddActivity.this.courseInfo == null) {
						return;
					}
					// Missing keys throw JSONException, which is logged; activityId may already be
					// set while the title is not.
					EbillAddActivity.this.activityId = EbillAddActivity.this.courseInfo.getInt("coursescenceActid");
					EbillAddActivity.this.activityTitle = EbillAddActivity.this.courseInfo.getString("coursescenceTitle");
					courseTitleView.setText(EbillAddActivity.this.activityTitle);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		builder.setNegativeButton(this.getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The "from" extra is set to "ebill"; the picked activity returns through
				// onActivityResult case 3.
				Intent intent = new Intent(getApplicationContext(), CalendarCouseActivity.class);
				intent.putExtra("from", "ebill");
				startActivityForResult(intent, 3);
			}

		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not outlive the destroyed activity.
        if (instance != null) {
            instance = null;
        }
    }
    
	/**
	 * 班级列表对象
	 * CourseItemHolder
	 */
	public static class CourseItemHolder {
		/**
		 * Holds one coupon row's views; refreshCouponList stores it as the row's tag.
		 */
		public TextView nameView, phaseView, priceView, amountView, statusView;
		public ImageView deleteButton;
	}

	// 高精度加法
	public BigDecimal add(BigDecimal num1, BigDecimal num2) {
		// Both arguments must be non-null, so a coupon without originalPrice or chargeAmount makes
		// calculateAmounts throw.
		return num1.add(num2);
	}

	// 高精度减法
	public BigDecimal sub(BigDecimal num1, BigDecimal num2) {
		return num1.subtract(num2);
	}
	

	public void revert() {
	}
    
    /**
     * 提交账单信息给服务器
     */
	public void ajaxSubmitForm() {
		// A null payerInfo means the pre-order never loaded. This path shows a failure toast and
		// starts a reload without setting submitting.
		if (this.payerInfo == null) {
			ToastUtil.showCenterToast(EbillAddActivity.getContext(EbillAddActivity.this), getString(R.string.mimaku_submit_failure));
			loadPreOrder();
			return;
		}
		// Set before the request so a second tap is refused until a callback clears it.
		this.submitting = true;//正在提交
		this.showDialg();//显示处理中progress
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", CrashApplication.getInstance().getUid() + "");
		params.put("source", this.activityTitle);
		// The amounts are sent exactly as the last calculateAmounts left them, so they match what
		// is displayed.
		params.put("amount", String.valueOf(this.payableAmount));
		params.put("balanceAmount", String.valueOf(this.balanceUsed));//余额抵扣金额
		params.put("couponFee", String.valueOf(this.couponTotal));//套餐总金额
		params.put("coursescenceActid", String.valueOf(this.activityId));//活动id
		params.put("orderAchievement", String.valueOf(this.totalAchievement));//业绩
		params.put("outTradeNo", this.outTradeNo);//账单单号
		params.put("paymentAmount", String.valueOf(this.actualAmount));//实付金额
		try {
			params.put("payerId", this.payerInfo.getString("payerId"));//支付人id
			params.put("payerMmk", this.payerInfo.getString("payerMmk"));//支付人证书
			params.put("payerMobilephone", this.payerInfo.getString("payerMobilephone"));//电话
			params.put("payerName", this.payerInfo.getString("payerName"));//支付人名称
			// The sz fields are added only when szInfo has szId, while the qz fields below are
			// always attempted.
			if(this.szInfo != null && this.szInfo.has("szId")) {//判断是否有市长信息
				params.put("szId", this.szInfo.getString("szId"));//市长id
				params.put("szMmk", this.szInfo.getString("szMmk"));//市长证书
				params.put("szName", this.szInfo.getString("szName"));//市长名
				params.put("szRate", this.szInfo.getString("szRate"));//市长比例
				// Unlike the displayed bonus, this value is sent without setScale, so it keeps the
				// full product scale; 100 × 5.0 × 0.01 gives 5.000.
				params.put("szFee", this.chargeTotal.multiply(this.szRate).multiply(BigDecimal.valueOf(0.01)).toString());//市长金额
			}
			// A missing qz key throws JSONException, which skips the remaining qz entries and is
			// only logged; the submission continues without them.
			params.put("qzId", this.qzInfo.getString("qzId"));//区长id
			params.put("qzMmk", this.qzInfo.getString("qzMmk"));//区长证书
			params.put("qzName", this.qzInfo.getString("qzName"));//区长名称
			params.put("qzRate", this.qzInfo.getString("qzRate"));//区长比例
			params.put("qzFee", this.chargeTotal.multiply(this.qzRate).multiply(BigDecimal.valueOf(0.01)).toString());//区长金额
		}
		catch (JSONException je) {
			je.printStackTrace();
		}
		// ebillUser is non-null here because the submit button refuses to call this without a
		// student.
		params.put("stuMmk", this.ebillUser.getUsername());//学生证书
		params.put("stuMobilephone", this.ebillUser.getMobilephone());//电话
		params.put("stuName", this.ebillUser.getName());//名字
		params.put("userId", String.valueOf(this.ebillUser.getId()));//id

		params.put("saleLevel", this.saleLevel);//等级
		params.put("remark",this.remarkEdit.getText().toString().trim());
        // Each coupon becomes indexed fields itemList[i].name in list order, each with a unit
        // count of 1.
        for (int i = 0; i < this.coupons.size(); i++) {//添加关联子账单
        	EbillCoupon coupon = this.coupons.get(i);
            // Example: a charged, paid coupon with chargeAmount 80 sends amount 0 and unitprice
            // 80; charged and unpaid sends 80 and 80; an uncharged coupon with chargeAmount 20
            // sends amount 20 and unitprice 0.
            params.put("itemList[" + i + "].amount", String.valueOf((Boolean.TRUE.equals(coupon.getIsCharge()) && coupon.getIsPaid()) ? 0 : coupon.getChargeAmount()));
            params.put("itemList[" + i + "].isCharge", String.valueOf(coupon.getIsCharge()));
            params.put("itemList[" + i + "].k1", coupon.getK1() + "");
            params.put("itemList[" + i + "].orderUnitprice", coupon.getOriginalPrice() + "");
            params.put("itemList[" + i + "].phase", coupon.getPhase() + "");
            params.put("itemList[" + i + "].unitnum", "1");
            params.put("itemList[" + i + "].unitprice", String.valueOf(Boolean.TRUE.equals(coupon.getIsCharge()) ? coupon.getChargeAmount() : 0));
            params.put("itemList[" + i + "].userId", CrashApplication.getInstance().getUid() + "");
        }
		Log.i("params", params + "");
		// The form is posted through JsonRequest with a 60-second timeout, at most one retry and a
		// backoff multiplier of 1, on the app's shared Volley queue.
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/ec2/ebill/form/save");
		//定义Volley请求
		Request<JSONObject> request = new JsonRequest(Request.Method.POST, url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i("ccccc=", response.toString());
						submitting = false;//提交成功后就变为false
						// The progress dialog is closed through the handler whatever the response
						// code is.
						Message message = handler.obtainMessage(1, true);
	                    handler.sendMessage(message);
		                
						try {
							if (response.getInt("code") == 0) {
								JSONObject orderResp = response.getJSONObject("data").getJSONObject("item");
								// The payment screen gets the server's paymentAmount, not the
								// local actualAmount.
								BigDecimal price = BigDecimal.valueOf(orderResp.getDouble("paymentAmount"));//实际付款
								int id = orderResp.getInt("id");
								
								Product product = new Product();
		                        //付款页面id用于查询
		                        product.setId(id + "");
		                        
		                        // The server's order id serves as both the product id and the
		                        // order id.
		                        product.setOrderId(id + "");
								product.setSubject(activityTitle);
								product.setBody(activityTitle);
								product.setPrice(price + "");
								product.setOrginPrice(price + "");
								product.setOrderType(OrderType.ACTIVITY_PHASE_SALE_ORDER.getValue());
								Intent intent = new Intent(EbillAddActivity.getContext(EbillAddActivity.this), PayActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("product", product);
								intent.putExtras(bundle);
								startActivity(intent);
							} else {
								// A rejected save shows the server message in a dialog and keeps
								// the form open for another try.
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
						// After a failure the form can be sent again. The pre-order is reloaded
						// first, so the next attempt carries a fresh trade number and balance.
						submitting = false;//提交失败后就变为false
						loadPreOrder();

						Message message = handler.obtainMessage(1, true);
	                    handler.sendMessage(message);
	                    
						ToastUtil.showCenterToast(EbillAddActivity.getContext(EbillAddActivity.this),getString(R.string.mimaku_submit_failure));
					}
				}, params);

		// 设置请求重试策略
		request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
		//添加Http队列
		CrashApplication.getHttpQueue().add(request);

	}

	/**
	 * The first argument is not read here. The dialog is stored in the field so the button's
	 * listener can dismiss it through getDialog.
	 */
	public void dialogs(int delay, String text){
		final LayoutInflater inflater = LayoutInflater.from(context);
		dialogView = inflater.inflate(R.layout.count_vip_dialog, null);
		TextView title = (TextView) dialogView.findViewById(R.id.title);
		TextView intro = (TextView) dialogView.findViewById(R.id.intro);
		TextView direction = (TextView) dialogView.findViewById(R.id.direction);
		TextView know = (TextView) dialogView.findViewById(R.id.know);
		title.setText("温馨提示");
		know.setVisibility(View.VISIBLE);
		intro.setText(text);
		direction.setVisibility(View.GONE);
		know.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EbillAddActivity.getDialog(EbillAddActivity.this).dismiss();
			}
		});
		dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
		dialog.show();
		// The custom view is set after show(), which replaces the dialog's default content with
		// the inflated layout.
		dialog.setContentView(dialogView);
	}

	/**
	 * These static accessors read or write fields of the given instance. Changing rates,
	 * remainAmount or useWallet through them does not redraw anything until callCalculateAmounts
	 * runs.
	 */
	public static void setCourseInfo(EbillAddActivity cs,JSONObject pa) {
		cs.courseInfo = pa;
	}
	
	public static void setActivityId(EbillAddActivity cs,Integer pa) {
		cs.activityId = pa;
	}
	
	public static void setActivityTitle(EbillAddActivity cs,String pa) {
		cs.activityTitle = pa;
	}
	
	public static void setSubmitting(EbillAddActivity cs,boolean pa) {
		cs.submitting = pa;
	}
	
	public static void setWalletMaxAmount(EbillAddActivity cs,BigDecimal pa) {
		cs.walletMaxAmount = pa;
	}

	public static void callLoadPreOrder(EbillAddActivity cs) {
		cs.loadPreOrder();
	}
	
	public static void callRefreshCouponList(EbillAddActivity cs) {
		cs.refreshCouponList();
	}
	
	public static void callCalculateAmounts(EbillAddActivity cs) {
		cs.calculateAmounts();
	}
	
	public static void callShowCourseDialog(EbillAddActivity cs) {
		cs.showCourseDialog();
	}
	
	public static void setOutTradeNo(EbillAddActivity cs,String pa) {
		cs.outTradeNo = pa;
	}
	
	public static void setPayerInfo(EbillAddActivity cs,JSONObject pa) {
		cs.payerInfo = pa;
	}
	
	public static void setQzInfo(EbillAddActivity cs,JSONObject pa) {
		cs.qzInfo = pa;
	}
	
	public static void setQzRate(EbillAddActivity cs,BigDecimal pa) {
		cs.qzRate = pa;
	}
	
	
	public static void setRemainAmount(EbillAddActivity cs,BigDecimal pa) {
		cs.remainAmount = pa;
	}
	
	public static void setSaleLevel(EbillAddActivity cs,String pa) {
		cs.saleLevel = pa;
	}

	public static void setSzInfo(EbillAddActivity cs,JSONObject pa) {
		cs.szInfo = pa;
	}
	
	public static void setSzRate(EbillAddActivity cs,BigDecimal pa) {
		cs.szRate = pa;
	}
	
	/**
	 * Changes only the flag; the toggle drawable and the amounts change when calculateAmounts
	 * runs.
	 */
	public static void setUseWallet(EbillAddActivity cs,Boolean pa) {
		cs.useWallet = pa;
	}

	public static Integer getActivityId(EbillAddActivity cs) {
		return cs.activityId;
	}

	public static String getActivityTitle(EbillAddActivity cs) {
		return cs.activityTitle;
	}

	public static TextView getBalanceView(EbillAddActivity cs) {
		return cs.balanceView;
	}
	
	/**
	 * Returns the context stored in onCreate, which is the activity itself; it is null before
	 * onCreate.
	 */
	public static Context getContext(EbillAddActivity cs) {
		return cs.context;
	}
	
	public static JSONObject getCourseInfo(EbillAddActivity cs) {
		return cs.courseInfo;
	}

	public static TextView getCourseTitleView(EbillAddActivity cs) {
		return cs.courseTitleView;
	}

	public static AlertDialog getDialog(EbillAddActivity cs) {
		return cs.dialog;
	}

	public static EbillUser getEbillUser(EbillAddActivity cs) {
		return cs.ebillUser;
	}

	public static boolean isSubmitting(EbillAddActivity cs) {
		return cs.submitting;
	}

	public static EditText getRemarkEdit(EbillAddActivity cs) {
		return cs.remarkEdit;
	}
	
	public static BigDecimal getWalletMaxAmount(EbillAddActivity cs){
		return cs.walletMaxAmount;
	}
	
	public static JSONObject getPayerInfo(EbillAddActivity cs) {
		return cs.payerInfo;
	}

	public static TextView getPayerNameView(EbillAddActivity cs) {
		  return cs.payerNameView;
	}
	
	public static BigDecimal getPayableAmount(EbillAddActivity cs) {
		return cs.payableAmount;
	}
	
	public static ProgressBar getLoadingBar(EbillAddActivity cs) {
		return cs.loadingBar;
	}
	
	public static ProgressDialog getProgressDialog(EbillAddActivity cs) {
		return cs.progressDialog;
	}
	
	public static JSONObject getQzInfo(EbillAddActivity cs) {
		return cs.qzInfo;
	}

	public static BigDecimal getQzRate(EbillAddActivity cs) {
		return cs.qzRate;
	}

	public static TextView getQzAmountView(EbillAddActivity cs) {
		return cs.qzAmountView;
	}

	public static TextView getQzNameView(EbillAddActivity cs) {
		return cs.qzNameView;
	}
	
	public static ToggleButton getWalletSwitch(EbillAddActivity cs) {
		return cs.walletSwitch;
	}

	public static JSONObject getSzInfo(EbillAddActivity cs) {
		return cs.szInfo;
	}

	public static BigDecimal getSzRate(EbillAddActivity cs) {
		return cs.szRate;
	}

	public static TextView getSzAmountView(EbillAddActivity cs) {
		return cs.szAmountView;
	}

	public static TextView getSzNameView(EbillAddActivity cs) {
		return cs.szNameView;
	}

	public static Boolean getUseWallet(EbillAddActivity cs){
		return cs.useWallet;
	}
}
