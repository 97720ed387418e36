/*
 * Runs a cash-withdrawal screen. It takes a UserConsume from the launching intent and shows its
 * maximum withdrawable amount, then ajaxLoadList fetches the member's account to fill in the
 * linked bank card and WeChat nickname and to pick the default payout type. Pressing withdraw
 * checks the typed amount locally, then getRule asks the server to check it, show displays the
 * server's breakdown for confirmation, and tiXian posts the application, broadcasts a refresh and
 * closes the screen. memberId, bankId and withdrawType are shared fields read by both server
 * requests. A bank picked in V9UkWalletBankListActivity comes back through onActivityResult and is
 * passed via MessageHandler to handleMsg.
 */
package net.syrivik.mima96.activity.wallet.uk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.domain.finance.UserBank;
import net.syrivik.mima96.domain.finance.UserConsume;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.AppConfig;

public class V9UkWalletWithdrawPersonActivity extends Activity {
	private LinearLayout rootLayout;
	/**
	 * activeDialog holds whichever dialog dialogs() or dialog() built last. withdrawDialog holds
	 * the fee confirmation built by show().
	 */
	private AlertDialog activeDialog, withdrawDialog;
	private ProgressBar progressBar;
	private ProgressDialog progressDialog;
	private ImageButton backBtn, historyBtn;
	private TextView maxMoneyTv, canWithdrawTv, useInfoTv, bankInfoTv, withdrawIntroTv,
			withdrawTv, wxTv, wxInfoTv;
	private EditText moneyEdit;
	private Button withdrawBtn;
	private UserConsume consume;
	private UserBank bank;
	private Context context;
	private Double chargeRate;
	/**
	 * memberId comes from CrashApplication in onCreate. bankId stays 0 until ajaxLoadList finds a
	 * bank or the user picks one, and it is sent as userBankId.
	 */
	private int memberId, bankId;
	private MessageHandler handler;
	private View dialogView;
	private WebView dialogWebView;
	private LinearLayout withdrawLayout;
	private ImageView bankRadio, wxRadio;
	/**
	 * withdrawType holds "bank" or "weixin" and is null until the account loads or a payout row is
	 * tapped. An empty wxNickname means no WeChat account is bound, and the wxInfoTv handler uses
	 * that to decide whether to start binding.
	 */
	private String withdrawType, wxNickname = "";
	private RelativeLayout bankLayout, wxLayout;
	private IWXAPI wxApi;

	/**
	 * Holds the activity only weakly, so a queued message does not keep a finished screen alive. A
	 * message that arrives after the activity has been collected is dropped at the null check.
	 */
	public static class MessageHandler extends Handler {

		private final WeakReference<V9UkWalletWithdrawPersonActivity> activityRef;

		public MessageHandler(V9UkWalletWithdrawPersonActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			V9UkWalletWithdrawPersonActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			activity.handleMsg(msg);
		}

	}

	/**
	 * Message what 0 carries the UserBank that onActivityResult stored under "bean". Any other
	 * what value is ignored.
	 */
	public void handleMsg(Message msg) {
		switch (msg.what) {
			case 0:
				UserBank bankTem = (UserBank) msg.getData().getSerializable("bean");
				// Replaces the bank loaded by ajaxLoadList, so the next getRule and tiXian send
				// the newly picked id.
				bank = bankTem;
				bankId = bankTem.getId();
				// Keeps the last four characters, so "1234567890" shows as "7890". An account of
				// four characters or fewer is shown whole.
				String accountTail = bank.getAccount().substring(
						Math.max(0, bank.getAccount().length() - 4));
				bankInfoTv.setText(bank.getBankOpen() + "(" + accountTail + ")");
				Log.i("TAG", String.valueOf(bank.getId()));

				break;
			default:
				break;
		}

	}

	/**
	 * initView must run first, because every listener is attached to a view it looks up. consume
	 * must be non-null, because the withdraw, WeChat and text-watcher handlers read its maximum.
	 */
	public void bindEvents() {
		rootLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
			}
		});
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				V9UkWalletWithdrawPersonActivity.this.finish();

			}
		});
		bankInfoTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 1 and the current bankId go to the bank list. The chosen bank
				// returns through onActivityResult.
				if (NetworkUtils.isNetworkAvailable(context)) {
					Intent intent = new Intent(context, V9UkWalletBankListActivity.class);
					intent.putExtra("bank_id", bankId);
					startActivityForResult(intent, 1);
				} else {
					ToastUtil.showCenterToast(context, getString(R.string.no_network));
				}

			}
		});
		historyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					Intent intent = new Intent(context, V9UkWalletWithdrawListActivity.class);
					startActivity(intent);
				} else {
					ToastUtil.showCenterToast(context, getString(R.string.no_network));
				}
			}
		});
		withdrawBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					// The checks run in order and the first failure shows its toast. For example,
					// with a maximum of 200, "50" fails the minimum check, "250" fails the maximum
					// check and "150" reaches getRule. Empty text and a literal "0" are rejected
					// first, while "0.0" passes here and is caught by the minimum of 100.
					if ("".equals(moneyEdit.getText()
							.toString())
							|| "0".equals(moneyEdit.getText().toString())) {
						ToastUtil.showCenterToast(
								context,
								getString(R.string.teacher_withdraw_money_wranning));
					} else if (!isInteger(moneyEdit.getText().toString())
							&& !isDouble(moneyEdit.getText().toString())
							) {
						// Reached when the text contains anything other than an optional leading
						// sign, digits and dots, for example "12a".
						ToastUtil.showCenterToast(
								context,
								getString(R.string.teacher_withdraw_inputmoney_wranning));
					} else if (!moneyEdit.getText().toString().startsWith("-")
							&& !isParsable(moneyEdit.getText().toString())) {
						// Catches text that the patterns accept but Double.parseDouble rejects,
						// such as "1.2.3" or ".". Text starting with "-" skips this check and
						// falls to the minimum branch.
						ToastUtil.showCenterToast(
								context,
								getString(R.string.teacher_withdraw_inputmoney_wranning));
					} else if (moneyEdit.getText().toString().startsWith("-")
							|| Double.parseDouble(moneyEdit.getText()
							.toString()) < 100) {
						// The startsWith("-") test short-circuits, so a lone "-" never reaches
						// parseDouble. Every negative amount and every amount below 100 gets the
						// minimum warning.
						ToastUtil.showCenterToast(
								context,
								getString(R.string.teacher_withdraw_mixmoney_wranning));
					} else if ((Double.parseDouble(moneyEdit.getText()
							.toString()) > (Double
							.parseDouble(consume.getMaxWithdrawalAmount().toString())))) {
						// consume's maximum is turned into a string and then parsed, so any
						// numeric type it returns compares as a double.
						ToastUtil.showCenterToast(
								context,
								getString(R.string.teacher_withdraw_errormoney_wranning));

					} else {
						// Only an amount that passed every local check is sent for the server
						// check, and getRule disables the button while it runs.
						getRule();
					}
				} else {
					ToastUtil.showCenterToast(context, getString(R.string.no_network));
				}
			}
		});
		// The watcher enforces two decimal places and keeps the available-amount label current as
		// the user types.
		moneyEdit.addTextChangedListener(watcher);

		// Selecting WeChat also refreshes the available-amount label. Selecting the bank row below
		// leaves the label unchanged.
		wxLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				canWithdrawTv.setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
				withdrawType = "weixin";
				bankRadio.setBackgroundResource(R.drawable.icon_radio);
				wxRadio.setBackgroundResource(R.drawable.icon_radio_on);

			}
		});
		bankLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				withdrawType = "bank";
				bankRadio.setBackgroundResource(R.drawable.icon_radio_on);
				wxRadio.setBackgroundResource(R.drawable.icon_radio);

			}
		});
		wxInfoTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
				// With no nickname, a WeChat auth request is started. Otherwise a toast tells the
				// user to unbind the current WeChat account under My > Settings > Account binding
				// before switching.
				if ("".equals(wxNickname)) {
					try {
						if (NetworkUtils.isNetworkAvailable(context)) {

							// The app must be registered with the SDK before isWXAppInstalled and
							// sendReq are called on wxApi.
							wxApi.registerApp("YOUR_WECHAT_APP_ID");
							if (!wxApi.isWXAppInstalled()) {
								Toast.makeText(
										context,
										getString(R.string.discovery_fragment_weixin_no_install),
										Toast.LENGTH_SHORT).show();
							} else {
								// The shared static AppConfig value is set before sendReq, so it
								// is already in place when control passes to WeChat.
								AppConfig.sessionValueB = "binding";
								final SendAuth.Req req = new SendAuth.Req();
								// snsapi_userinfo requests access to the user's profile. The state
								// string is echoed back unchanged in WeChat's auth response.
								req.scope = "snsapi_userinfo";
								req.state = "wechat_sdk_demo";
								wxApi.sendReq(req);
							}
						} else {
							Toast.makeText(context,
									getString(R.string.no_network),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showCenterToast(context,
							"若更换微信账户，请先到[我的]-[设置]-[账户绑定]中解绑当前绑定的微信账户");
				}
			}
		});
		// Opens the same rules page as the in-page dialog, but in a full-screen web activity
		// titled "Withdrawal rules".
		withdrawIntroTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, V9TravelWebViewActivity.class);
				intent.putExtra("url", getString(R.string.sg_tixian_url) + "?t=1");
				intent.putExtra("flag", "withdraw");
				intent.putExtra("title", "提现规则");
				startActivity(intent);
			}
		});
		// dialogs loads its fixed rules URL whatever kind and url are passed.
		useInfoTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialogs(1, "");
			}
		});


	}

	/**
	 * Each call inflates a new dialog view and replaces dialogView, dialogWebView and
	 * activeDialog. The WebView is destroyed either when the "know" label is clicked or when the
	 * dialog is cancelled.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void dialogs(int kind, String url) {
		dialogView = LayoutInflater.from(context).inflate(
				R.layout.webview_dialog, null);
		TextView titleTv = (TextView) dialogView.findViewById(R.id.title);
		TextView directionTv = (TextView) dialogView.findViewById(R.id.direction);
		TextView knowTv = (TextView) dialogView.findViewById(R.id.know);
		titleTv.setText(getString(R.string.sg_wallet_my));
		knowTv.setVisibility(View.VISIBLE);
		directionTv.setVisibility(View.GONE);

		dialogWebView = (WebView) dialogView
				.findViewById(R.id.codeIntroWebView);
		final ProgressBar progressBar = (ProgressBar) dialogView
				.findViewById(R.id.message_progressBar);
		final TextView messageTv = (TextView) dialogView
				.findViewById(R.id.message_tv);
		WebSettings webSettings = dialogWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		dialogWebView.loadUrl(getString(R.string.sg_tixian_url) + "?t=1");
		dialogWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// html加载完成之后，安卓调用js中的函数
				if (progressBar.isShown() & (progressBar != null)) {
					progressBar.setVisibility(View.GONE);
				}
				messageTv.setVisibility(View.GONE);
				final String webTip = "javascript:window.local_obj.showSource("
						+ "document.getElementsByTagName('html')[0].innerHTML);";
				view.loadUrl(webTip);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("ss==", url);
				// Returning the superclass result keeps the WebView's default navigation. The
				// override only logs each URL.
				return super.shouldOverrideUrlLoading(view, url);
			}

		});

		knowTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The WebView is torn down before the dialog is dismissed, so it does not outlive
				// the dialog.
				destroyDialogWebView();
				activeDialog.dismiss();
			}
		});
		activeDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
		activeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				destroyDialogWebView();
			}
		});
		// setContentView must follow show(). AlertDialog installs its own layout when first shown,
		// and that layout would replace content set earlier.
		activeDialog.show();
		activeDialog.setContentView(dialogView);

	}

	/**
	 * The WebView is detached from its parent before destroy(), because a WebView should not be
	 * destroyed while still attached to the view tree.
	 */
	private void destroyDialogWebView() {
		if (dialogWebView != null) {
			ViewParent parent = dialogWebView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(dialogWebView);
			}
			dialogWebView.removeAllViews();
			dialogWebView.destroy();
		}
	}

	// 输入框输入数字判断
	public static boolean isInteger(String str) {
		// Accepts an optional sign followed by any number of digits. That includes the empty
		// string and a lone "+": "12" matches, "1.5" does not.
		String REG_NUMBER = "^[-\\+]?[\\d]*$";
		Pattern pattern = Pattern.compile(REG_NUMBER);
		return pattern.matcher(str).matches();
	}
	// 输入框输入浮点数判断
	public static boolean isDouble(String str) {
		// Dots may appear anywhere and any number of times, so "1.2.3" and "." match. The withdraw
		// handler therefore also needs isParsable.
		String REG_NUMBER = "^[-\\+]?[.\\d]*$";
		Pattern pattern = Pattern.compile(REG_NUMBER);
		return pattern.matcher(str).matches();
	}

	// 输入内容能否转换为数字
	private static boolean isParsable(String str) {
		// parseDouble also accepts forms such as "1e3" or "NaN". The withdraw handler only calls
		// this after the patterns have matched, so those forms never get here.
		try {
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * consume comes from the "consume" intent extra read in onCreate. Without that extra this call
	 * throws.
	 */
	public void initData() {
		maxMoneyTv.setText(getString(R.string.currency_symbol_uk) + consume.getMaxWithdrawalAmount().toString());
	}

	public void initView() {
		rootLayout = (LinearLayout) findViewById(R.id.linearLayout);
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		historyBtn = (ImageButton) findViewById(R.id.history_tv);
		useInfoTv = (TextView) findViewById(R.id.use_info);
		bankInfoTv = (TextView) findViewById(R.id.bankinfo_tv);
		bankLayout = (RelativeLayout) findViewById(R.id.relativeLayout_bank);
		maxMoneyTv = (TextView) findViewById(R.id.max_money_tv);
		canWithdrawTv = (TextView) findViewById(R.id.can_withdraw_number_tv);
		moneyEdit = (EditText) findViewById(R.id.money_number_et);
		// The phone keypad still allows symbols such as "-", "+" and "*", so the typed text is
		// checked again before use.
		moneyEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		withdrawBtn = (Button) findViewById(R.id.tixian_btn);
		withdrawLayout = (LinearLayout) findViewById(R.id.linearLayout_tixian);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The progress bar and loading text stay visible until ajaxLoadList's callbacks hide them.
		progressBar.setVisibility(View.VISIBLE);
		withdrawTv = (TextView) findViewById(R.id.tixian_tv);
		withdrawTv.setText(getString(R.string.jmui_loading));
		bankRadio = (ImageView) findViewById(R.id.button_bank);
		wxRadio = (ImageView) findViewById(R.id.button_wx);
		wxLayout = (RelativeLayout) findViewById(R.id.relativeLayout_wx);
		wxTv = (TextView) findViewById(R.id.wx_tv);
		wxInfoTv = (TextView) findViewById(R.id.wxinfo_tv);
		withdrawIntroTv = (TextView) findViewById(R.id.withdraw_intro);


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 is a custom value set by the bank list, not RESULT_OK. The request code is
		// not checked.
		if (resultCode == 1) {
			if (data != null) {
				UserBank bank = (UserBank) data.getSerializableExtra("bank");
				Message msg = Message.obtain();
				msg.what = 0;
				Bundle bundle = new Bundle();
				bundle.putSerializable("bean", bank);
				msg.setData(bundle);
				// The bank is handed to handleMsg through the main-thread queue, so the label
				// updates after this method returns.
				handler.sendMessage(msg);

			}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// context and handler are set before initView and bindEvents, because the listeners use
		// them. consume is read before initData because initData needs its maximum.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_wallet_withdraw_person);
		StatusBarHelper.setStatusBar(this, true);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		memberId = CrashApplication.getInstance().getMemberId();
		context = this;
		handler = new MessageHandler(this);

		consume = (UserConsume) getIntent().getSerializableExtra("consume");
		initView();
		initData();
		bindEvents();

		// The account load starts last, so its callbacks find every view and listener already in
		// place.
		ajaxLoadList();
	}

	/**
	 * 获取会员账户基本信息
	 */
	public void ajaxLoadList() {
		// GETs the account for memberId. The anonymous AuthRequest subclass supplies the success
		// and error callbacks.
		String URL = UrlBuilder
				.appendAppParams("https://api.service.example/apiv3/uk/app/fc/user/getmoney/account/" + memberId);
		new AuthRequest(context, Request.Method.GET, URL, "getmoney_account", false) {

			@Override
			public void onSuccess(String response) {
				try {
					// Unknown properties are ignored, so extra server fields in the bank object do
					// not make the UserBank mapping fail.
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					JSONObject resultObject = new JSONObject(response);
					Log.i("money=", resultObject.toString());
					// Code 0 means success. Any other code shows the server's message, but the
					// withdraw layout is still revealed below.
					int n = resultObject.getInt("code");
					if (n == 0) {
						JSONObject jsonObject = resultObject
								.getJSONObject("data");
						chargeRate = jsonObject.getDouble("chargeRate");
						if (jsonObject.getBoolean("hasBank")) {
							bank = mapper.readValue(jsonObject.getJSONObject(
									"bank").toString(), UserBank.class);
							String account = bank.getAccount();
							String accountTail;
							// Shows only the last four characters of the account: "6222001234"
							// becomes "1234". Accounts of four characters or fewer are shown
							// whole.
							if (bank.getAccount().length() > 4) {
								accountTail = account.substring((bank.getAccount()
										.length() - 4));
							} else {
								accountTail = account;
							}

							bankInfoTv.setText(bank.getBankOpen() + "("
									+ accountTail + ")");
							bankId = bank.getId();
						}
						// A bound WeChat account makes "weixin" the default payout type and shows
						// its nickname. Otherwise "bank" becomes the default.
						if (jsonObject.getBoolean("hasWeixin")) {
							JSONObject wxObject = jsonObject.getJSONObject("weixin");
							wxNickname = wxObject.getString("nickname");
							withdrawType = "weixin";
							bankRadio.setBackgroundResource(R.drawable.icon_radio);
							wxInfoTv.setText(wxNickname);
						} else {
							withdrawType = "bank";
							bankRadio.setBackgroundResource(R.drawable.icon_radio_on);
							wxNickname = "";
						}

					} else {
						ToastUtil.showCenterToast(context, resultObject.getString("message"));
					}

					// Reached on both code branches, replacing the loading state with the form.
					historyBtn.setVisibility(View.VISIBLE);
					withdrawLayout.setVisibility(View.VISIBLE);
					withdrawTv.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);

				} catch (Exception e) {
					e.printStackTrace();
					withdrawTv.setVisibility(View.VISIBLE);
					withdrawTv.setText(getString(R.string.error_warning));
					progressBar.setVisibility(View.GONE);
				}

			}

			// On a network failure the form is never revealed, so no withdrawal can be started
			// from this screen.
			@Override
			public void onError(VolleyError error) {
				withdrawTv.setVisibility(View.VISIBLE);
				withdrawTv.setText(getString(R.string.error_warning));
				progressBar.setVisibility(View.GONE);
				error.printStackTrace();
			}

		};
	}

	/**
	 * After any edit it keeps the available-amount label current and trims input to two decimal
	 * places.
	 */
	public TextWatcher watcher = new TextWatcher() {

		private int count;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		                          int count) {
			// Non-empty text refreshes the label unless the bank is selected. Empty text always
			// refreshes it.
			if (s.length() > 0) {
				if (!isInteger(moneyEdit.getText()
						.toString())
						&& !isDouble(moneyEdit
						.getText().toString())
						) {
					// Clears the field only when its text fails both patterns and is blank after
					// trimming, i.e. whitespace only.
					if ("".equals(moneyEdit
							.getText()
							.toString()
							.trim())) {
						moneyEdit.setText("");
					}
				}
				if (!"bank".equals(withdrawType)) {
					canWithdrawTv.setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
				}
				return;
			} else if (s.length() == 0) {
				canWithdrawTv.setText(getString(R.string.teacher_withdraw_can) + consume.getMaxWithdrawalAmount());
				return;
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		                              int after) {
			s.length();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Limits input to two decimals. Typing "12.345" puts the dot at index 2 with length 6,
			// so 6 - 1 - 2 = 3 is more than 2. The character before the cursor is deleted, giving
			// "12.34", and the cursor moves to the end.
			selectionStart = moneyEdit.getSelectionStart();
			selectionEnd = moneyEdit.getSelectionEnd();
			if (moneyEdit.getText().toString().contains(".")) {
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
					// setText fires this watcher again, but on the second pass the text has two
					// decimals, so the trim does not repeat.
					s.delete(selectionStart - 1, selectionEnd);
					moneyEdit.setText(s);
					moneyEdit.setSelection(s.length());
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
	 * 对话框
	 */
	public void show(String intro, Double number1, Double number2, Double number3, int type) {

		// For type 1 (bank) the rows read withdrawal amount, service fee and amount credited. For
		// type 2 (WeChat) they read remaining free quota, withdrawal amount and income tax
		// withheld. The three numbers fill the rows in order.
		dialogView = LayoutInflater.from(this).inflate(R.layout.teacher_withdraw_person_dialog, null);
		TextView text1 = (TextView) dialogView.findViewById(R.id.text1);
		TextView text2 = (TextView) dialogView.findViewById(R.id.text2);
		TextView text3 = (TextView) dialogView.findViewById(R.id.text3);
		TextView introTv = (TextView) dialogView.findViewById(R.id.intro);
		TextView totalMoney = (TextView) dialogView.findViewById(R.id.total_money);
		TextView withdrawMoney = (TextView) dialogView.findViewById(R.id.withdraw_money);
		TextView shuiMoney = (TextView) dialogView.findViewById(R.id.shui_money);

		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		TextView ok = (TextView) dialogView.findViewById(R.id.withdraw);

		introTv.setText(intro);
		if (type == 1) {
			text1.setText("本次提现金额");
			text2.setText("本次服务费");
			text3.setText("实际到账金额");

			totalMoney.setText(getString(R.string.currency_symbol_uk) + number1);
			withdrawMoney.setText(getString(R.string.currency_symbol_uk) + number2);
			shuiMoney.setText(getString(R.string.currency_symbol_uk) + number3);
		} else {
			text1.setText("剩余免费额度");
			text2.setText("本次提现金额");
			text3.setText("本次代缴劳务所得税");

			totalMoney.setText(getString(R.string.currency_symbol_uk) + number1);
			withdrawMoney.setText(getString(R.string.currency_symbol_uk) + number2);
			shuiMoney.setText(getString(R.string.currency_symbol_uk) + number3);
		}

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Cancelling re-enables the withdraw button that getRule disabled.
				withdrawBtn.setEnabled(true);
				withdrawDialog.dismiss();
			}
		});

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirming leaves the button disabled. tiXian's callbacks re-enable it when the
				// submit fails.
				withdrawDialog.dismiss();
				tiXian();
			}
		});

		withdrawDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
		if (!withdrawDialog.isShowing())
			withdrawDialog.show();
		// An outside touch cannot dismiss the dialog, but the back key cancels it, and the cancel
		// listener then re-enables the button.
		withdrawDialog.setCanceledOnTouchOutside(false);
		withdrawDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				withdrawBtn.setEnabled(true);
			}
		});
		// Set after show() for the same reason as in dialogs.
		withdrawDialog.setContentView(dialogView);
	}


	/**
	 * Disables the button to prevent repeated checks. Each failure path re-enables it. On success
	 * it stays disabled until the confirmation dialog is cancelled or its submit fails.
	 */
	public void getRule() {
		withdrawBtn.setEnabled(false);
		String URL = UrlBuilder
				.appendAppParams("https://api.service.example/apiv3/uk/app/fc/user/getmoney/check_withdraw_cash");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(memberId));
		params.put("userBankId", String.valueOf(bankId));
		params.put("getmoney", moneyEdit.getText().toString());
		params.put("withdrawType", withdrawType);

		new AuthRequest(context, Request.Method.POST, URL,
				"check_withdraw_cash", params, "", false) {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject resultsObject = new JSONObject(response);
					int n = resultsObject.getInt("code");
					if (n == 0) {
						JSONObject object = resultsObject.getJSONObject("data");
						Log.i("data=", object.toString());

						// The server fields map to show's numbers. For bank payouts they are
						// getMoney, taxMoney and actualMoney. For WeChat they are freeMoney,
						// getMoney and taxMoney.
						if ("bank".equals(withdrawType)) {
							show(object.getString("remark"), object.getDouble("getMoney"), object.getDouble("taxMoney"),
									object.getDouble("actualMoney"), 1);

						} else {
							show(object.getString("remark"), object.getDouble("freeMoney"), object.getDouble("getMoney"),
									object.getDouble("taxMoney"), 2);
						}
					} else {
						// A non-zero code means the server rejected the amount, so its message is
						// shown and the user can retry.
						ToastUtil.showCenterToast(context, resultsObject.getString("message"));
						withdrawBtn.setEnabled(true);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showCenterToast(context,
							getString(R.string.input_submit_failed));
					withdrawBtn.setEnabled(true);
				}

			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				withdrawBtn.setEnabled(true);
				ToastUtil.showCenterToast(context,
						getString(R.string.input_submit_failed));

			}
		};
	}

	/**
	 * Submits the confirmed withdrawal with the same amount, bank id and type that getRule
	 * checked, plus the charge rate from consume.
	 */
	public void tiXian() {
		Map<String, Object> segmentation = new HashMap<String, Object>();
		segmentation.put("appVersion", "Android" + CrashApplication.version);
		segmentation.put("appPlat", "Android");
		// Records one GET_CASH analytics event tagged with the app version and platform before the
		// request is sent.
		Countly.sharedInstance().events().recordEvent("GET_CASH", segmentation, 1);

		withdrawBtn.setEnabled(false);
		// The progress dialog shown here is dismissed on every callback path below.
		showDialg();
		String URL = UrlBuilder
				.appendAppParams("https://api.service.example/apiv3/uk/app/fc/user/getmoney/apply_withdraw_cash");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(memberId));
		params.put("userBankId", String.valueOf(bankId));
		params.put("getmoney", moneyEdit.getText().toString());
		params.put("chargeRate", String.valueOf(consume.getChargeRate()));
		params.put("withdrawType", withdrawType);

		new AuthRequest(context, Request.Method.POST, URL,
				"apply_withdraw_cash", params, "", false) {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject resultsObject = new JSONObject(response);
					int n = resultsObject.getInt("code");
					// On success, the "refresh_teacher_income" broadcast lets receivers reload,
					// then the screen finishes. The progress dialog is still dismissed below.
					if (n == 0) {
						ToastUtil.showCenterToast(context, resultsObject.getString("message"));
						Intent intent = new Intent();
						intent.setAction("refresh_teacher_income");
						V9UkWalletWithdrawPersonActivity.this.sendBroadcast(intent);
						V9UkWalletWithdrawPersonActivity.this.finish();

					} else {
						ToastUtil.showCenterToast(context, resultsObject.getString("message"));
						withdrawBtn.setEnabled(true);
					}
					// Reached for both codes, so the progress dialog closes whether or not the
					// server accepted the request.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					withdrawBtn.setEnabled(true);
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					ToastUtil.showCenterToast(context,
							getString(R.string.input_submit_failed));
				}

			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				withdrawBtn.setEnabled(true);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtil.showCenterToast(context,
						getString(R.string.input_submit_failed));

			}
		};
	}

	/**
	 * Creates one ProgressDialog lazily and reuses it. tiXian's callbacks dereference it, and that
	 * is only safe because this runs before the request.
	 */
	public void showDialg() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(getString(R.string.input_submit));
		progressDialog.show();
	}

	/**
	 * Builds a yes/no prompt whose positive button only shows the progress dialog. No request is
	 * sent from here.
	 */
	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.teacher_withdraw_is_ok));
		builder.setTitle(R.string.login_warm_prompt);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDialg();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		activeDialog = builder.create();
		activeDialog.show();
	}

	/**
	 *             保留小数位数，四舍五入
	 *
	 * @param value
	 *            ，需要操作的数
	 * @param scale
	 *            ，保留位数
	 */
	public static double round(double value, int scale) {
		/* 
		 * 验证scale参数
		 */
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		// Double.toString yields the shortest decimal form, so round(2.675, 2) gives 2.68, whereas
		// new BigDecimal(2.675) would give 2.67. Dividing by one at the given scale with HALF_UP
		// performs the rounding.
		BigDecimal b1 = new BigDecimal(Double.toString(value));
		BigDecimal b2 = new BigDecimal("1");
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Multiplies via decimal strings: mul(0.1, 3) gives 0.3, where plain 0.1 * 3 gives
	 * 0.30000000000000004.
	 */
	public static double mul(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	/**
	 * Called from the root layout's click handler, so tapping outside the field closes the
	 * keyboard.
	 */
	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive()) {

			// Checks that a view is focused and attached before using its window token, because
			// the token is what hideSoftInputFromWindow needs.
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Both values must be non-null, because toString is called on them.
	 */
	public Double sub(Double value1, Double value2) {
		BigDecimal b1 = new BigDecimal(value1.toString());
		BigDecimal b2 = new BigDecimal(value2.toString());
		// The result is clamped at zero: sub(5.0, 7.5) gives 0.0, and sub(7.5, 5.0) gives 2.5.
		if (b1.subtract(b2).doubleValue() < 0) {
			return 0.00;
		} else {
			return b1.subtract(b2).doubleValue();
		}

	}

}
