/*
 * Shows a member's wallet: the available balance, income and cost totals, and a paged list of
 * monthly rows, plus buttons for bill, withdraw and transfer, and a dialog with more information.
 * onCreate looks up the views and wires the listeners, then calls ajaxLoadList. That request
 * stores consume and signType and, only when it succeeds, calls getList, which fills the totals
 * and adds rows to incomeList, the same list IncomeAdapter draws from. Withdraw branches on the
 * signType set by the first request. Transfer passes through verifyIdentity and fetchContact,
 * which set transferReady so that later taps skip the checks. A broadcast with action
 * refresh_teacher_income runs the whole load chain again.
 */
package net.syrivik.mima96.activity.wallet.uk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MemeberApplyDialogActivity;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.login.V9PhoneCheckActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.finance.UserConsume;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9UkWalletIndexActivity extends Activity {
	public ImageButton backButton;
	public TextView titleText;// 标题
	public ListView listView;
	public LayoutInflater layoutInflater;
	public Context context;
	public ImageView withdrawButton;// 提现
	public ImageView transferButton;// 转账
	public ImageView billButton;// 账单

	public LinearLayout dataLayout;// 数据列表
	public ProgressBar loadingBar;
	public TextView hintText;

	public TextView costText;// 消费
	public TextView incomeText;// 入账
	public TextView useMoneyText;// 可用余额
	public TextView infoText;// 余额说明
	/**
	 * Holds the same list instance as incomeList, so adding to incomeList and then calling
	 * notifyDataSetChanged is enough to redraw the rows.
	 */
	public IncomeAdapter adapter;
	/**
	 * Set true in getList when a page after the first comes back with no rows.
	 */
	public boolean loadingMore;
	public LinearLayout footerView;// 页脚
	public ProgressBar footerProgress;// 页脚进度条
	public LinearLayout noDataLayout;// 无数据
	public TextView footerMoreText;// 加载更多文字
	public boolean noMoreData;// 标注是否有数据
	/**
	 * One-based page index sent to getList. When it is 1, getList clears incomeList before adding
	 * rows.
	 */
	public int pageNo = 1;

	public List<UserInCome> incomeList = new ArrayList<>();
	public TextView emptyText;
	public ImageView emptyImage;
	public TextView headerText;
	public TextView labelText;
	/**
	 * Deserialized from data.consume in ajaxLoadList and passed as the "consume" extra to the
	 * bind-card, withdraw and transfer screens. It stays null until that request succeeds.
	 */
	public UserConsume consume;

	/**
	 * Any other value is the server's signType string parsed as an int. Only 0, 1 and 2 lead
	 * anywhere in the withdraw handler.
	 */
	public int signType = 0;// 0 未绑定银行卡

	public AlertDialog dialog;
	public View dialogView;
	public WebView introWebView;

	/**
	 * Set true only after fetchContact gets code 0, and set false on its other codes or on parse
	 * errors. While it is true, a transfer tap goes straight to toTransfer.
	 */
	public boolean transferReady;


	/**
	 * Formats as four-digit year, hyphen, two-digit month, always in UTC+8 whatever the device
	 * zone is. So an instant at 16:00 UTC or later on a month's last day prints the next month.
	 */
	public static String getDateToString(Date date) {
		DateFormat sdf = new SimpleDateFormat("yyyy-MM");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return sdf.format(date);
	}

	/**
	 * Fetches the account record for memberId. On code 0 it sets consume and signType and then
	 * calls getList. On any other code it shows the server message. The loading bar is hidden on
	 * every path.
	 */
	public void ajaxLoadList() {

		String url = "https://api.vendor.example/apiv3/uk/app/fc/user/getmoney/account/" + memberId;
		// The string returned here, with the app parameters appended, is the URL actually
		// requested.
		String result = UrlBuilder.appendAppParams(url);

		// The instance is not kept. Results arrive only through the overridden onError and
		// onSuccess, which touch this activity's views.
		new AuthRequest(V9UkWalletIndexActivity.this.context, Request.Method.GET, result, "wallet_index",
				false) {

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				loadingBar.setVisibility(View.GONE);
			}// 出错处理
			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper mapper = new ObjectMapper();
					// Ignores unknown fields, so extra properties in the server's consume object
					// don't make readValue throw.
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					JSONObject json = new JSONObject(response);
					int code = json.getInt("code");
					if (code == 0) {
						JSONObject data = json.getJSONObject("data");
						consume = mapper
								.readValue(data.getJSONObject("consume").toString(), UserConsume.class);
						//是否绑定银行卡
						if (data.getBoolean("hasBank")){
							// signType arrives as a string. A non-numeric value makes parseInt
							// throw, which lands in the catch below and skips getList.
							signType = Integer.parseInt(data.getString("signType"));
						}else {
							signType = 0;
						}
						// Chained here so the totals and the list load only after consume and
						// signType are set. A failed account call therefore leaves dataLayout
						// hidden.
						getList();
					} else {
						String message = json.getString("message");
						ToastUtil.showCenterToast(context,message);
					}
					// Runs right after getList has started its request, not after it finishes.
					// getList's success path never touches loadingBar.
					loadingBar.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					loadingBar.setVisibility(View.GONE);
				}
			}
		};
	}

	/**
	 * Must run after initView, because every listener is set on a view that initView looks up.
	 */
	public void bindEvents() {
		// 返回
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 账单
		billButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 检查网络
				if (NetworkUtils.isNetworkAvailable(context)) {
					Intent intent = new Intent(context, V9UkWalletBillActivity.class);
					startActivity(intent);
				} else {
					ToastUtil.showCenterToast(context,getString(R.string.no_network));
				}
			}
		});
		// 更多信息
		infoText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A second tap while the dialog is showing does nothing, because dialogs returns
				// early.
				dialogs(1, "");
			}
		});
		// 提现
		withdrawButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					// Countly
					Map<String, Object> segment = new HashMap<String, Object>();
					segment.put("appVersion", "Android" + CrashApplication.version);
					segment.put("appPlat", "Android");
					Countly.sharedInstance().events().recordEvent("TO_GET_CASH_VIEW", segment, 1);
					try {
						// Case 0 sends the user to bind a card. Cases 1 and 2 behave the same. Any
						// other value falls through, so the tap does nothing.
						switch (signType){
							case 0:
								Intent bindCardIntent = new Intent(context, V9UkWalletBindCardActivity.class);
								bindCardIntent.putExtra("consume", consume);
								startActivity(bindCardIntent);
								break;
							case 1:
								// 鉴别是vip
								if (CrashApplication.isPaidMember()) {
									Intent intent = new Intent(context, V9UkWalletWithdrawPersonActivity.class);
									intent.putExtra("consume", consume);
									startActivity(intent);
								} else {
									Toast.makeText(context, getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
								}
								break;
							case 2:
								// 鉴别是vip
								if (CrashApplication.isPaidMember()) {
									Intent intent = new Intent(context, V9UkWalletWithdrawPersonActivity.class);
									intent.putExtra("consume", consume);
									startActivity(intent);
								} else {
									Toast.makeText(context, getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
								}
								break;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					ToastUtil.showCenterToast(context,getString(R.string.no_network));
				}
			}
		});
		// 转账
		transferButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without network nothing is recorded and no check runs.
				if (!NetworkUtils.isNetworkAvailable(V9UkWalletIndexActivity.this.context)) {
					ToastUtil.showCenterToast(context,getString(R.string.no_network));
					return;
				}
				// Countly
				Map<String, Object> segment = new HashMap<String, Object>();
				segment.put("appVersion", "Android" + CrashApplication.version);
				segment.put("appPlat", "Android");
				Countly.sharedInstance().events().recordEvent("TO_WALLET_TRANSFER", segment, 1);
				try {
					// 鉴别是vip
					if (CrashApplication.isPaidMember()) {
						if (transferReady){
							toTransfer();
						}else {
							verifyIdentity();
						}
					} else {
						Toast.makeText(context, getString(R.string.wallet_transfer_notvip), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(getApplicationContext(), V9BuyVipActivity.class);
						intent.putExtra("productType", "wallet");
						V9UkWalletIndexActivity.this.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts to result code 2 from either request code (1 from phone check, 2 from the apply
		// dialog) and runs the whole identity check again.
		if (resultCode==2){
			//提交了实名认证，再次鉴别身份
			verifyIdentity();
		}
	}

	/**
	 * Builds and shows the info dialog, creating a new layout and WebView on each call.
	 */
	public void dialogs(int from, String result) {
		// Keeps a second dialog from stacking on one that is already open.
		if (dialog != null && dialog.isShowing()){
			return;
		}
		dialogView = LayoutInflater.from(context).inflate(R.layout.v9_webview_dialog, null);
		TextView title = (TextView) dialogView.findViewById(R.id.title);
		TextView direction = (TextView) dialogView.findViewById(R.id.direction);
		TextView know = (TextView) dialogView.findViewById(R.id.know);
		title.setText(getString(R.string.wallet_my));
		know.setVisibility(View.VISIBLE);
		direction.setVisibility(View.GONE);
		// Replaces the field each time, so the know handler always destroys the WebView of the
		// dialog now open.
		introWebView = (WebView) dialogView.findViewById(R.id.codeIntroWebView);
		final ProgressBar messageProgress = (ProgressBar) dialogView.findViewById(R.id.message_progressBar);
		final TextView messageText = (TextView) dialogView.findViewById(R.id.message_tv);
		WebSettings webSettings = introWebView.getSettings();
		webSettings.setUseWideViewPort(true);// 适应屏幕大小
		webSettings.setLoadWithOverviewMode(true);// 与上一句连用
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// Wide viewport with overview mode fits the page to the dialog width; SINGLE_COLUMN lays
		// text out in one column.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		introWebView.loadUrl(getString(R.string.sg_tixian_url));
		introWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {// 页面加载完成
				if (messageProgress.isShown() & messageProgress != null) {
					messageProgress.setVisibility(View.GONE);
				}
				messageText.setVisibility(View.GONE);
				// After each page finishes loading, hides the progress bar and message, then runs
				// a script that passes the page's HTML to window.local_obj.showSource.
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("ss==", url);
				// Only logs the URL and returns the default, so the WebView keeps handling
				// navigation itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		know.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (introWebView != null) {
					// Detaches the WebView from its parent before destroy(), since a WebView
					// should not be destroyed while still in the view tree.
					ViewGroup parent = (ViewGroup) introWebView.getParent();
					if (parent != null) {
						parent.removeView(introWebView);
					}
					introWebView.removeAllViews();
					introWebView.destroy();
				}
				// dismiss() does not fire the cancel listener, so this handler and the cancel
				// listener don't call each other in a loop.
				dialog.dismiss();
			}
		});
		dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
		// Back or a tap outside closes the dialog as the button does, WebView included.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				know.callOnClick();
			}
		});
		dialog.show();
		// Content is set after show(), replacing the layout the alert builds while being shown, so
		// the inflated view fills the window.
		dialog.setContentView(dialogView);
	}

	/**
	 * 获取入账出账列表
	 */
	public void getList() {
		// Page size is fixed at 10.
		String url = "https://api.vendor.example/apiv3/uk/app/fc/user/wallet/index/"+memberId+"?pageNo="+pageNo+"&pageSize=10";
		String result = UrlBuilder.appendAppParams(url);
		Log.i("url=", result);

		new AuthRequest(V9UkWalletIndexActivity.this.context, Request.Method.GET, result,
				"wallet_index", false) {

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				// A failed request leaves rows already shown untouched.
				noMoreData = false;
				// Steps a page above 1 back by one, so a retry asks for the same page again. Page
				// 1 stays 1.
				if (pageNo > 1) {
					pageNo--;
				}
				loadingBar.setVisibility(View.GONE);
				footerProgress.setVisibility(View.GONE);

			}// 出错处理

			@Override
			public void onSuccess(String response) {
				try {
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					JSONObject json = new JSONObject(response);
					// Runs before the code check, so a page-1 response with a non-zero code still
					// empties the list.
					if (pageNo == 1) {
						incomeList.clear();
						adapter.notifyDataSetChanged();
					}
					int code = json.getInt("code");
					if (code == 0) {
						noMoreData = false;
						// 数据
						JSONObject data = json.getJSONObject("data");
						JSONObject wallet = data.getJSONObject("wallet");
						// 可用余额
						useMoneyText.setText((context.getString(R.string.currency_symbol_uk)) + wallet.getString("remainAmount"));
						// 入账
						incomeText.setText((context.getString(R.string.currency_symbol_uk)) + wallet.getString("totalIncome"));
						// 出账
						costText.setText((context.getString(R.string.currency_symbol_uk)) + wallet.getString("totalCost"));

						/**
						 * 账单列表
						 */
						JSONArray incomes = data.getJSONArray("list");
						@SuppressWarnings("unused")
						int length = incomes.length();
						if (incomes.length() > 0) {
							for (int i = 0; i < incomes.length(); i++) {
								String income = incomes.getJSONObject(i).toString();
								// Mapping uses the mapper configured above, so unknown fields in a
								// row are ignored.
								UserInCome userInCome = mapper.readValue(income, UserInCome.class);
								// contains() relies on UserInCome's equals to skip rows already
								// present, such as when the same page is fetched again.
								if (!V9UkWalletIndexActivity.this.incomeList.contains(userInCome)) {
									V9UkWalletIndexActivity.this.incomeList.add(userInCome);
								}
							}
							listView.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
							footerMoreText.setVisibility(View.GONE);
							footerProgress.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						} else {// 长度为0
									// 第一页就0，显示无记录
							if (pageNo == 1 && incomes.length() == 0) {
								listView.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.VISIBLE);
								footerProgress.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();


							} else {// 很多页
								loadingMore = true;
								footerMoreText.setVisibility(View.VISIBLE);
								footerProgress.setVisibility(View.GONE);
								footerMoreText.setText(getString(R.string.message_board_no_more_data));
								adapter.notifyDataSetChanged();
							}

						}
						// The data area becomes visible only for code 0, so an error code leaves
						// it hidden.
						dataLayout.setVisibility(View.VISIBLE);
					} else {
						String message = json.getString("message");
						ToastUtil.showCenterToast(context,message);

					}
				} catch (
						Exception e
						)

				{
					// On a parse error, rows added before the failure stay in incomeList but no
					// notifyDataSetChanged is called for them.
					e.printStackTrace();
					loadingBar.setVisibility(View.GONE);
				}

			}
		};

	}

	/**
	 * Set in onCreate before the first request. It is part of both wallet URLs, so until then it
	 * is 0.
	 */
	public int memberId;

	/**
	 * Needs context and layoutInflater to be set first, because the adapter and the footer
	 * inflation use them.
	 */
	public void initView() {
		// 画面左上，返回键
		backButton = (ImageButton) findViewById(R.id.back_btn);
		// 画面标题
		titleText = (TextView) findViewById(R.id.txtAppTitle);
		titleText.setText(getString(R.string.sg_wallet_my));

		useMoneyText = (TextView) findViewById(R.id.use_money);
		infoText = (TextView) findViewById(R.id.use_info);
		withdrawButton = (ImageView) findViewById(R.id.withdraw);
		transferButton = (ImageView) findViewById(R.id.transfer);
		billButton = (ImageView) findViewById(R.id.bill);
		incomeText = (TextView) findViewById(R.id.input_money);
		costText = (TextView) findViewById(R.id.output_money);
		dataLayout = (LinearLayout) findViewById(R.id.linearLayout);
		// The data area is hidden and the loading bar shown until requests complete.
		dataLayout.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listView);
		loadingBar = (ProgressBar) findViewById(R.id.progressBar);
		loadingBar.setVisibility(View.VISIBLE);
		hintText = (TextView) findViewById(R.id.hint);
		adapter = new IncomeAdapter(context, incomeList);
		listView.setAdapter(adapter);
		// 页脚
		footerView = (LinearLayout) layoutInflater.inflate(
				R.layout.v9_listview_footer, null, false);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.list_footer_progress);
		footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
		footerMoreText.setVisibility(View.GONE);
		// The footer holds the progress bar and the no-more-data text that getList toggles.
		listView.addFooterView(footerView);

		noDataLayout = (LinearLayout) findViewById(R.id.nodata_ll);
		noDataLayout.setVisibility(View.GONE);
	}

	// 监听Back键按下事件
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	// 页面创建时调用
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_wallet_index);
		// 解决状态栏颜色与背景一致的问题
		StatusBarHelper.setStatusBar(this, true);
		// Read before ajaxLoadList runs, so the first URLs carry the member id.
		memberId=CrashApplication.getInstance().getMemberId();
		layoutInflater = getLayoutInflater();
		// Must come before initView, which hands context to IncomeAdapter.
		context = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_teacher_income");
		// 老师收入，刷新数据
		registerReceiver(refreshReceiver, filter, Context.RECEIVER_EXPORTED);
		initView();
		bindEvents();
		ajaxLoadList();
	}

	/**
	 * Reloads using the current pageNo. Only when pageNo is 1 is the list cleared before the new
	 * rows arrive.
	 */
	public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("refresh_teacher_income")) {
				ajaxLoadList();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaving with the info dialog open closes it as the button does, WebView included.
		if (dialog != null && dialog.isShowing()) {
			// cancel() fires the cancel listener, which clicks know and so destroys the WebView
			// before the activity goes away.
			dialog.cancel();
		}
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(refreshReceiver);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the Countly session when the activity becomes visible. onStop ends it, keeping
		// the two calls balanced.
		Countly.sharedInstance().onStart(this);

	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
	/**
	 * listview的adapter，显示列表数据
	 * 
	 */
	@SuppressLint("InflateParams")
	public class IncomeAdapter extends BaseAdapter {
		public Context context;
		public List<UserInCome> incomes;

		public IncomeAdapter(Context context, List<UserInCome> incomes) {
			super();
			this.context = context;
			this.incomes = incomes;
		}

		@Override
		public int getCount() {
			// Counts from the shared incomeList, so the row count changes as soon as getList adds
			// or clears.
			return incomes.size();
		}

		@Override
		public UserInCome getItem(int position) {
			return incomes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable across clears.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no recycled view; otherwise it reuses the
			// ViewHolder stored in the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.v9_wallet_stat_bill_item,
						null);
				holder = new ViewHolder();
				holder.costText = (TextView) convertView.findViewById(R.id.total);
				holder.timeText = (TextView) convertView.findViewById(R.id.time);
				holder.incomeText = (TextView) convertView.findViewById(R.id.income);
				holder.groupText = (TextView) convertView.findViewById(R.id.alpha);
				holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.toDetail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final UserInCome income = incomes.get(position);
			// The group header shows on the first row and whenever the group name differs from the
			// row above. For groups A, A, B, headers appear on rows 0 and 2. This relies on the
			// server returning rows grouped.
			if (position == 0) {
				holder.groupText.setText(income.getGroup_name());
				holder.groupText.setVisibility(View.VISIBLE);
			} else {
				final UserInCome preIncome = incomes.get(position - 1);

				if (preIncome.getGroup_name().equals(income.getGroup_name())) {
					holder.groupText.setVisibility(View.GONE);
				} else {
					holder.groupText.setVisibility(View.VISIBLE);
					holder.groupText.setText(income.getGroup_name());
				}

			}
			holder.timeText.setText(income.getYm_name());
			holder.costText.setText(String.valueOf(income.getCost()));
			holder.incomeText.setText(String.valueOf(income.getIncome()));
			// A new listener is bound on every call because a recycled view may now show a
			// different row.
			holder.detailLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(IncomeAdapter.this.context,
							V9UkWalletBillActivity.class);
					// Passes this row's month so the bill screen can open on it.
					intent.putExtra("month", income.getYm());
					V9UkWalletIndexActivity.this.startActivity(intent);
				}
			});
			return convertView;
		}
		public class ViewHolder{
			public TextView groupText;
			public TextView costText;
			public TextView timeText;
			public TextView incomeText;
			public LinearLayout detailLayout;
		}
	}

	public void showDialg(String message) {
		// One ProgressDialog is created lazily and reused. Each call only swaps its message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public ProgressDialog progressDialog;


	/**
	 * 跳转到转账流程
	 */
	public void toTransfer() {
		// Opens the transfer screen with consume, which stays null if ajaxLoadList has not
		// succeeded.
		Intent toTransfer = new Intent(context, V9UkWalletTransferActivity.class);
		toTransfer.putExtra("consume", consume);
		startActivity(toTransfer);
	}

	/**
	 * 验证身份信息，转帐
	 */
	public final void verifyIdentity(){
		// Checks the certification status for the current uid. If certified and mobile-verified,
		// it calls fetchContact. If certified only, it opens phone check with request code 1. If
		// not certified, it opens the apply dialog with request code 2.
		showDialg("正在进行身份验证");
		String url = "https://api.vendor.example/apiv3/app/a2i/member/certification/status/"+CrashApplication.getInstance().getUid();
		url = UrlBuilder.appendAppParams(url);
		Log.i("url=", url);
		new AuthRequest(context, Request.Method.GET, url,
				"certification_status", false) {

			@Override
			public void onError(VolleyError error) {
				// The progress dialog is closed on both failure and success before anything else.
				if (progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: "+response);
				if (progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				try {
					JSONObject json=new JSONObject(response);
					int code=json.getInt("code");
					if (code==0){
						JSONObject data=json.getJSONObject("data");
						// getBoolean throws if isWxbind, or either flag below, is missing. That
						// goes to the catch, which clears transferReady.
						Log.i("showWxBindDialog", String.valueOf(data.getBoolean("isWxbind")));
						if (data.getBoolean("isCertification")){
							if (data.getBoolean("isMobileValidate")){
								fetchContact();
							}else{
								Member member=new Member();
								member.setId(CrashApplication.getInstance().getUid());
								// Phone check gets a Member with only the uid and an empty mobile
								// number, plus from = 1.
								member.setMobilephone("");
								Intent intent=new Intent(context, V9PhoneCheckActivity.class);
								intent.putExtra("member", member);
								intent.putExtra("from", 1);
								intent.putExtra("title","手机验证");
								startActivityForResult(intent,1);
							}
						}else {
							Intent intent=new Intent(context, MemeberApplyDialogActivity.class);
							intent.putExtra("from", 2);
							startActivityForResult(intent,2);
						}
					}else {
						String message = json.getString("message");
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Clears transferReady, so the next transfer tap runs the full check again.
					transferReady=false;
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 获取本人身份信息，成功后进入转账流程
	 */
	public final void fetchContact(){
		// Only the response code is read. Code 0 marks transfer as ready and opens it; any other
		// code, or a parse error, clears transferReady.
		showDialg("正在获取身份信息");
		String url = "https://api.vendor.example/apiv3/app/a2i/ec/contact/myself/"+CrashApplication.getInstance().getUid();
		url = UrlBuilder.appendAppParams(url);
		Log.i("url=", url);
		new AuthRequest(context, Request.Method.GET, url,
				"contact_myself", false) {

			@Override
			public void onError(VolleyError error) {
				if (progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: "+response);
				if (progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				try {
					JSONObject json=new JSONObject(response);
					int code=json.getInt("code");
					if (code==0){
						// Set before toTransfer, so returning to this screen and tapping transfer
						// skips both checks.
						transferReady=true;
						toTransfer();
					}else {
						transferReady=false;
					}
				} catch (Exception e) {
					transferReady=false;
					e.printStackTrace();
				}
			}
		};
	}



}
