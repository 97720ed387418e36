/*
 * Lets the signed-in member send wallet money to another user in two network steps. The transfer
 * button checks the account, amount and remark fields and then calls queryPayee, which looks up
 * the payee's name. showConfirmDialog then opens a popup where the user must type the first
 * character of that name before transferConfirm posts the signed transfer. transferButton stays
 * disabled from the lookup until a failure, a cancel or a popup dismissal without a visible
 * progress dialog re-enables it. A successful commit opens the success screen and finishes this
 * activity. A text watcher keeps the amount field numeric with at most two decimal places.
 */
package net.syrivik.mima96.activity.wallet.uk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.Md5Utils;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.wallet.V9WalletTransferSuccessActivity;
import net.syrivik.mima96.domain.finance.UserConsume;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包转账
 */
public class V9UkWalletTransferActivity extends Activity {
	private TextView titleText, currencyText, useInfoText, canWithdrawText;
	private LinearLayout contentLayout,linearLayout;
	private EditText accountEditText, moneyEditText, remarkEditText;
	private Button transferButton;
	private AlertDialog commonDialog;
	private AlertDialog alertDialog;
	/**
	 * memberId is read once in onCreate and sent as payerUserid in the lookup; payeeUserid is
	 * filled from the lookup response.
	 */
	private int memberId,payeeUserid;
	/**
	 * Set by a successful queryPayee and read by showConfirmDialog to build the name check.
	 */
	private String payeeName;
	private ImageButton backButton;
	private TextView transferAllText;
	/**
	 * The maximum withdrawal amount comes from here and is used for the label, the "transfer all"
	 * shortcut and the upper-limit check.
	 */
	private UserConsume consume;
	private ProgressBar progressBar;
	/**
	 * Created lazily by showDialg and reused; its showing state tells the popup's dismiss listener
	 * whether a commit is in flight.
	 */
	private ProgressDialog progressDialog;
	private View commonDialogView,confirmDialogView;
	private Context context;
	private PopupWindow popupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan mode shifts the window instead of resizing it, so the form keeps its layout while
		// the keyboard is open.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.v9_wallet_transfer);
		StatusBarHelper.setStatusBar(this, true);
		memberId = CrashApplication.getInstance().getMemberId();
		context=this;
		// The launching Intent must carry a UserConsume under "consume", because later lines call
		// methods on it without a null check.
		consume = (UserConsume) getIntent().getSerializableExtra("consume");
		// initView must run before bindEvents and the label below, since both use the view fields
		// it assigns.
		initView();
		bindEvents();
		canWithdrawText.setText(getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());
	}

	public void bindEvents() {
		// Tapping the background hides the keyboard.
		linearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hideCurrentKeyboard();
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Fills the amount with the full maximum; the watcher below still trims it to two
		// decimals.
		transferAllText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				moneyEditText.setText(String.valueOf(consume.getMaxWithdrawalAmount()));
			}
		});
		useInfoText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String mmkInfo = getString(R.string.wallet_transfer_get_mmk_info);
				dialogs(1,mmkInfo);
			}
		});

		// Checks run in a fixed order and the first failure shows a toast and stops: network,
		// account, empty or "0" amount, number format, upper limit, remark. Only when all pass
		// does the payee lookup start.
		transferButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				//用于判断网络是否可用 true ： 可用 false：不可用 及系统断网
				if(NetworkUtils.isNetworkAvailable(context)){
					if (StringUtils.isBlank(accountEditText.getText().toString())) {
						ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_account_placeholder));
						return;
					}
					if ("".equals(moneyEditText.getText().toString())
							|| "0".equals(moneyEditText.getText().toString())) {
						ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_money_wranning));
						return;
					}
					//判断输入转账金额是否为数字
					if (moneyEditText.getText().toString().matches("\\+?(\\d+\\.?\\d*|\\.\\d+)")){
						// The regex above accepts forms such as "12", "12.", ".5" and "+3";
						// parseDouble handles each of these, and the catch turns any other parse
						// failure into the same warning.
						double amount;
						try {
							amount = Double.parseDouble(moneyEditText.getText().toString());
						} catch (NumberFormatException e) {
							ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_inputmoney_wranning));
							return;
						}
						// An amount equal to the maximum is allowed; only a strictly larger one is
						// rejected.
						if(amount > Double.parseDouble(consume.getMaxWithdrawalAmount().toString())){
							ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_errormoney_wranning));
							return;
						}
					}else{
						ToastUtil.showCenterToast(context, getString(R.string.wallet_transfer_inputmoney_wranning));
						return;
					}

					if (StringUtils.isBlank(remarkEditText.getText().toString())) {
						ToastUtil.showCenterToast(context, getString(R.string.remark_placeholder));
						return;
					}

					// The account is trimmed for the lookup, and transferConfirm trims it again.
					String username = accountEditText.getText().toString().trim(); //获取转账用户名

					//查询转账目标用户信息
					queryPayee(username);
				}else{
					ToastUtil.showCenterToast(context, getString(R.string.no_network));
				}
			}
		});


		// The watcher is attached last, after every other listener is bound.
		moneyEditText.addTextChangedListener(watcher);
	}
	/**
	 * Shows a one-button notice built from the shared dialog layout. The cancel view is hidden, so
	 * the only way out is the OK button. Each call inflates a new view and replaces commonDialog.
	 */
	public void dialogs(int types,String info) {
		commonDialogView = LayoutInflater.from(context).inflate(R.layout.v9_common_dialog, null);
		TextView titleTextView = (TextView) commonDialogView.findViewById(R.id.title);
		TextView infoTextView = (TextView) commonDialogView.findViewById(R.id.intro);
		TextView btn_cancelView = (TextView) commonDialogView.findViewById(R.id.direction);
		TextView btn_okView = (TextView) commonDialogView.findViewById(R.id.know);

		titleTextView.setText(getString(R.string.warm_prompt));
		btn_okView.setVisibility(View.VISIBLE);

		infoTextView.setText(info);
		infoTextView.setTextSize(14);
		btn_cancelView.setVisibility(View.GONE);
		btn_okView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commonDialog.dismiss();
			}
		});

		// setContentView is called after show() so the custom view replaces the layout the
		// AlertDialog installs when it is first shown.
		commonDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
		commonDialog.show();
		commonDialog.setContentView(commonDialogView);
	}

	public void initView() {
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.txtAppTitle);
		titleText.setText(R.string.sg_wallet_my);
		contentLayout = (LinearLayout) findViewById(R.id.content_ll);
		canWithdrawText = (TextView) findViewById(R.id.can_withdraw_number_tv);
		currencyText = (TextView) findViewById(R.id.money_img);
		currencyText.setText(getString(R.string.currency_symbol_uk));
		useInfoText=(TextView)findViewById(R.id.use_info);
		moneyEditText = (EditText) findViewById(R.id.money_number_et);
		// The phone-style keypad blocks letters from the soft keyboard, but it still allows
		// symbols, and the watcher clears any text that isn't numeric.
		moneyEditText.setInputType(InputType.TYPE_CLASS_PHONE);

		accountEditText = (EditText) findViewById(R.id.account_et);
		remarkEditText = (EditText) findViewById(R.id.remark_et);
		transferButton = (Button) findViewById(R.id.transfer_btn);
		transferAllText = (TextView) findViewById(R.id.transfer_all_tv);
	}

	/**
	 * 转账金额输入框监听
	 */
	public TextWatcher watcher = new TextWatcher() {
		// Hold the selection that afterTextChanged reads before it trims the decimals.
		private int editStart;
		private int editEnd;
		private int linenumber;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			linenumber = s.length();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (s.length() > 0) {
				// Non-empty text that matches neither pattern is cleared at once, so "12a" becomes
				// "". Text such as "1.2.3" passes isDouble here and is caught later by the submit
				// regex.
				if(!isInteger(moneyEditText.getText().toString()) && !isDouble(moneyEditText.getText().toString()) && !""
						.equals(moneyEditText.getText().toString().trim())){
					moneyEditText.setText("");

				}
				// Both branches write the same label, so the allowed-amount text is refreshed on
				// every edit.
				canWithdrawText.setText(getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());
			}else if(s.length() == 0){
				canWithdrawText.setText(getString(R.string.wallet_transfer_allow_amount) + consume.getMaxWithdrawalAmount());
				}
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = moneyEditText.getSelectionStart();
			editEnd = moneyEditText.getSelectionEnd();
			// 小数点后最多保留两位
			if(moneyEditText.getText().toString().contains(".")){
				// Counting from the dot, a length difference above 3 means three or more digits
				// follow it. For "12.345" the length is 6 and the dot is at index 2, so 6 - 2 = 4
				// > 3.
				if (s.length()-s.toString().indexOf(".")>3) {
					// Removes the character just before the cursor. With the cursor at 6, "12.345"
					// becomes "12.34". The setText below runs the watcher again, and it stops
					// because 5 - 2 = 3.
					s.delete(editStart-1, editEnd);
					moneyEditText.setText(s);
					moneyEditText.setSelection(s.length());
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Acts only when the input method is active and a focused view with a window token exists;
	 * otherwise nothing happens.
	 */
	private void hideCurrentKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 查询目标账户信息
	 */
	private void queryPayee(String username) {
		// Disabled for the whole lookup, which stops repeated taps from starting parallel queries.
		// Every failure path below turns it back on.
		transferButton.setEnabled(false);
		// The username is URI-encoded so spaces or symbols in the typed account stay inside the
		// single query value.
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/uk/app/fc/user/transfer/queryPayeeInfo?payerUserid="
				+ memberId + "&payeeUsername=" + Uri.encode(username));
		Log.i("url=",url);
		new AuthRequest(context, Request.Method.GET, url, "queryPayeeInfo", false) {
			@Override
			public void onError(VolleyError error) {
				transferButton.setEnabled(true);
				error.printStackTrace();
				ToastUtil.showCenterToast(context,
						getString(R.string.input_submit_failed));
			}

			@Override
			public void onSuccess(String result) {
				Log.i("TAG", "onMySuccess: " + result);
				try {
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					JSONObject jsonObject = new JSONObject(result);
					// Code 0 means success and carries a "data" object. Any other code shows the
					// server's "message" text.
					if (jsonObject.getInt("code") == 0) {
						JSONObject userinfo = jsonObject.getJSONObject("data");
						payeeName = userinfo.getString("payeeName");
						// On success the button stays disabled, because the confirmation popup now
						// controls it.
						payeeUserid = userinfo.getInt("payeeUserid");
						//弹出转账确认弹窗
						showConfirmDialog();
					} else {
						// Re-enabled so the user can correct the account and try again.
						transferButton.setEnabled(true);
						ToastUtil.showCenterToast(context, jsonObject.getString("message"));
					}
				} catch (Exception e) {
					transferButton.setEnabled(true);
					e.printStackTrace();
					ToastUtil.showCenterToast(context,
							getString(R.string.input_submit_failed));
				}
			}
		};
	}
	/**
	 * 判断输入金额是否为数字int型
	 */
	public static boolean isInteger(String value) {
		// Matches an optional sign followed by digits only. The digit count may be zero, so "" and
		// "+" both match.
		return Pattern.compile("^[-\\+]?[\\d]*$").matcher(value).matches();
	}

	/**
	 * 判断输入金额是否为数字double型
	 */
	public static boolean isDouble(String value) {
		// Matches an optional sign followed by any mix of digits and dots, so ".", "1.2" and
		// "1..2" all match.
		return Pattern.compile("^[-\\+]?[.\\d]*$").matcher(value).matches();
	}

	/**
	 * 提供精确的乘法运算
	 * @param v1 被乘数
	 * @param v2	乘数
	 * @return 两个参数的乘积
	 */
	public static double mul(double v1, double v2) {
		// Going through Double.toString gives BigDecimal the short decimal form. For 0.1 and 3 the
		// product is exactly 0.30, which returns 0.3 rather than 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	/**
	 * 转账确认对话框
	 */
	private void showConfirmDialog() {
		// The form is hidden while the popup is open. The dismiss listener or the cancel button
		// shows it again.
		contentLayout.setVisibility(View.GONE);

		confirmDialogView = getLayoutInflater().inflate(R.layout.wallet_transfer_dialog , null);
		Button btn_commit = (Button)confirmDialogView.findViewById(R.id.btn_commit);
		Button btn_cancel = (Button)confirmDialogView.findViewById(R.id.btn_cancel);
		final EditText nameEditText = (EditText)confirmDialogView.findViewById(R.id.name1);
		final TextView name2TextView = (TextView)confirmDialogView.findViewById(R.id.name2);
		final TextView name3TextView = (TextView)confirmDialogView.findViewById(R.id.name3);
		//输入转账信息确认
		String name =payeeName;

		Log.i("name ",String.valueOf(name));
		Log.i("name.length() ",String.valueOf(name.length()));

		//收款人姓名大于等于3个字时显示中间部分
		if (name.length()>=3){
			name2TextView.setVisibility(View.VISIBLE);
		}else if (name.length()==2){
			name2TextView.setVisibility(View.GONE);
		}
		name3TextView.setVisibility(View.VISIBLE);
		// The last character of the payee's name is shown. For a name of three or more characters,
		// name2 is made visible as well.
		name3TextView.setText(name.substring(name.length()-1));
		Log.i("name3",name.substring(name.length()-1));
		// The user must type exactly this first character of the looked-up name for the commit to
		// go ahead.
		final String name1 = name.substring(0 , 1);
		nameEditText.setText("");

		// The 400 by 400 size is replaced right away by wrap-content width and height.
		popupWindow = new PopupWindow(confirmDialogView ,400,400);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);     // 设置弹出窗口的宽
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);    // 设置弹出窗口的高
		popupWindow.setFocusable(true);// 取得焦点
		//点击外部消失
		popupWindow.setOutsideTouchable(true);
		//设置可以点击
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The content and button are restored only when no progress dialog is showing. This lets
		// the commit path dismiss the popup without bringing the form back while the transfer
		// request is pending.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (progressDialog == null || !progressDialog.isShowing()) {
					contentLayout.setVisibility(View.VISIBLE);
					transferButton.setEnabled(true);
				}
			}
		});

		// Centred on the root layout and moved 150 pixels up, which leaves room for the keyboard
		// opened next.
		popupWindow.showAtLocation((View) findViewById(R.id.rl_recommend),
				Gravity.CENTER, 0, -150);

		// Gives the name field focus and opens the keyboard after a short delay.
		showKeyboard(nameEditText);
		Log.i("walletTransfer name",nameEditText.getText().toString());


		//输入信息后点击确定按钮
		btn_commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(NetworkUtils.isNetworkAvailable(context)){
					if (StringUtils.isBlank(nameEditText.getText().toString())){
						//提示输入姓名
						Toast.makeText(context, getString(R.string.wallet_transfer_confirm_name), Toast.LENGTH_SHORT).show();
					}else if (nameEditText.getText().toString().equals(name1)) {
						//输入姓名与根据账号反查出来的姓名对比  如果相同则提交转账信息
						showDialg();
						// showDialg runs before the popup is dismissed, so the dismiss listener
						// sees a showing progress dialog and leaves the form hidden and the button
						// disabled.
						transferConfirm();
						popupWindow.dismiss();
					}else {
						//提示姓名错误
						Toast.makeText(context, getString(R.string.wallet_transfer_confirm_name_error), Toast.LENGTH_SHORT).show();
					}

				}else{
					Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		//取消按钮
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissing also runs the dismiss listener, which re-enables transferButton.
				contentLayout.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 发起钱包转账确认请求
	 */
	public void transferConfirm() {
		final String transferUrl = "https://api.service.example/apiv3/uk/app/fc/user/transfer/commit2";
		// The request date uses the device's default time zone. The same string is both signed and
		// sent, so the two always agree.
		Date today = new Date();
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String requestDate = formatter.format(today);
		final String payerUserId = CrashApplication.getInstance().getCurrentUser().getUsername();
     	final String payeeUserId = accountEditText.getText().toString().trim();
		final String transferAmount = moneyEditText.getText().toString();
		final String remark = remarkEditText.getText().toString();
		//MD5参数签名
		String rawStr = payerUserId + "*" + payeeUserId + "#" + transferAmount + "&" + requestDate + "!YOUR_SIGN_SECRET";
		// The signature is the MD5 of payer, payee, amount and date, joined by "*", "#" and "&"
		// with a fixed suffix added. The amount is the raw field text, exactly as it is posted.
		String sign = Md5Utils.md5(rawStr);
		String url = UrlBuilder.appendAppParams(transferUrl);
		// Besides the signed fields, the POST carries the remark, which is not part of the
		// signature.
		Map<String, String> params = new HashMap<String, String>();
		params.put("payerUsername", payerUserId);
		params.put("payeeUsername", payeeUserId);
		params.put("transferAmount", transferAmount);
		params.put("remark", remark);
		params.put("requestDate", requestDate);
		params.put("sign", sign);

		Log.i("url=",url);

		// Each outcome ends by dismissing the progress dialog. Every non-success path also shows
		// the form and re-enables the button, undoing the state showConfirmDialog left behind.
		new AuthRequest(context,Request.Method.POST, url, "wallet_transfer_commit", params, "", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				ToastUtil.showCenterToast(context,
						getString(R.string.input_submit_failed));
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				contentLayout.setVisibility(View.VISIBLE);
				transferButton.setEnabled(true);
			}

			@Override
			public void onSuccess(String result) {
				Log.i("TAG", "onMySuccess: " + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 0) {
						//转账成功跳转到成功页面
						Intent intent = new Intent(context, V9WalletTransferSuccessActivity.class);
						// The success screen is started before this activity finishes, so the user
						// lands there and can't go back to a completed form.
						startActivity(intent);
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						V9UkWalletTransferActivity.this.finish();
					} else {
						ToastUtil.showCenterToast(context, jsonObject.getString("message"));
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						contentLayout.setVisibility(View.VISIBLE);
						transferButton.setEnabled(true);
					}
				} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.showCenterToast(context,
							getString(R.string.input_submit_failed));
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						contentLayout.setVisibility(View.VISIBLE);
						transferButton.setEnabled(true);
				}
			}
		};
	}

	/**
	 * 加载提示框
	 */
	public void showDialg() {
		// The dialog is created once and reused, and its message is reset on every call.
		if(progressDialog==null){
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(getString(R.string.input_submit));
		progressDialog.show();
	}
	/**
	 * 弹出键盘
	 */
	public void showKeyboard(EditText et) {
		et.setFocusable(true);
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		final Timer timer = new Timer();
		// After 300 ms the keyboard is requested for the field. The task cancels its own timer so
		// the timer thread ends after this single run.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et.getContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et, 0);
				timer.cancel();
			}

		}, 300);
	}

	/** 提供精确的减法运算，结果小于0时返回0。
	 * @param v1 被减数
	 * @param v2 减数
	 * @return 两个参数的差
	 */
	public Double sub(Double v1, Double v2) {
		// Converting through toString avoids binary fractions. A result below zero is clamped to
		// 0: sub(5.0, 7.5) gives -2.5, which returns 0.0.
		BigDecimal b1 = new BigDecimal(v1.toString());
		BigDecimal b2 = new BigDecimal(v2.toString());
		if(b1.subtract(b2).doubleValue()<0){
			return 0.0;
		}else{
			return b1.subtract(b2).doubleValue();
		}

	}
	/**
	 * 四舍五入运算
	 * @param v 需要被四舍五入的数字
	 * @param scale 小数点后保留几位
	 * @return 四舍五入后的结果
	 */
	public static double round(double v, int scale) {
		// A scale of zero is allowed; only negative values are rejected.
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		BigDecimal b = new BigDecimal(Double.toString(v));
		BigDecimal one = new BigDecimal("1");
		// Dividing by one at the given scale rounds half-up on the decimal form. round(2.345, 2)
		// gives 2.35, because the BigDecimal holds exactly 2.345.
		return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 隐藏键盘
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
		// peekDecorView does not create the decor view, so if there is none yet the method does
		// nothing.
		View view = activity.getWindow().peekDecorView();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
