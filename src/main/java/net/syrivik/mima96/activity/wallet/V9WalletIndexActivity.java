/*
 * Shows the signed-in member's wallet: balance, income and spending totals, and a list of monthly
 * summaries, with buttons that lead to the bill, withdraw, transfer and regional wallet screens.
 * onCreate registers a refresh receiver, binds views and listeners, then calls ajaxLoadList, whose
 * success stores consume and signType and only then calls getList to fill the totals and the list.
 * Withdraw picks its screen from signType. Transfer runs a chain of checks: paid membership, then
 * ensureCertified, then verifyContact, then toTransfer, with the verified flag letting later taps
 * skip straight to the transfer screen. The incomeList field is the same list object IncomeAdapter
 * renders, so getList changes it and then calls notifyDataSetChanged.
 */
package net.syrivik.mima96.activity.wallet;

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
import android.view.ViewParent;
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
import net.syrivik.mima96.activity.wallet.sg.V9SgWalletIndexActivity;
import net.syrivik.mima96.activity.wallet.tw.V9TwWalletIndexActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.finance.UserConsume;
import net.syrivik.mima96.domain.finance.UserInCome;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的钱包和收入
 *
 */
public class V9WalletIndexActivity extends Activity{
	private ImageButton backButton;
	

	/**
	 * 显示余额
	 */
	private TextView useMoneyView;
	/**
	 * 如何使用
	 */
	private TextView useInfoButton;
	/**
	 * 可提现
	 */
	private ImageView withdrawButton;
	/**
	 * 转账
	 */
	private ImageView transferButton;
	/**
	 * 交易记录
	 */
	private ImageView billButton;
	
	private TextView totalIncomeView;
	/**
	 * 收入金额
	 */
	private TextView inputMoneyView;
	/**
	 *支出金额
	 */
	private TextView outputMoneyView;
	

	private LayoutInflater layoutInflater;
	private LinearLayout contentLayout;
	private ListView listView;
	private LinearLayout noDataLayout;

	private ProgressDialog progressDialog;
	private TextView noticeView;
	private TextView emptyView;
	/**
	 * 1-based page number that getList sends. On success, page 1 clears incomeList first. On
	 * error, a page above 1 is stepped back by one.
	 */
	public int pageNo = 1;
	private TextView hintView;
	/**
	 * The same instance is handed to IncomeAdapter in initView, so adding to or clearing this list
	 * and then calling notifyDataSetChanged redraws the rows.
	 */
	public List<UserInCome> incomeList = new ArrayList<UserInCome>();
	private TextView footerMoreView;
	/**
	 * Cleared by getList when a request fails or returns code 0.
	 */
	private boolean loadingList;
	/**
	 * Set by getList when a page after the first returns an empty list.
	 */
	private boolean noMoreData;
	private View dialogView;
	private AlertDialog dialog;
	private WebView webView;
	private ImageView headerImage;

	private TextView twWalletButton;
	private TextView sgWalletButton;
	private ProgressBar progressBar;
	private ProgressBar footerProgressBar;
	private LinearLayout footerView;
	/**
	 * Set to this in onCreate before initView. The adapter, footer inflation, requests and intents
	 * all use it, so that order must hold.
	 */
	private Context context;
	private IncomeAdapter adapter;
	private int memberId;
	/**
	 * 0 means the account response reported no bank card. Otherwise the value is parsed from the
	 * response's signType string. It decides which screen the withdraw button opens.
	 */
	public int signType = 0;
	/**
	 * Becomes true only when verifyContact gets code 0, so later transfer taps go straight to
	 * toTransfer without repeating the server checks.
	 */
	private boolean verified;
	/**
	 * Parsed from the account response and passed as the "consume" extra to the withdraw,
	 * bind-card and transfer screens. It stays null until ajaxLoadList succeeds.
	 */
	private UserConsume consume;
	/**
	 * 用于刷新列表数据
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("refresh_teacher_income")) {
				ajaxLoadList();
			}
		}
	};
	
	/**
	 * 发送请求获取列表
	 * 
	 */
	public void ajaxLoadList() {
		// Account request keyed by memberId. UrlBuilder appends the shared app parameters before
		// the request is sent.
		String url = "https://api.wallet.example/apiv3/app/a2i/fc/user/getmoney/account/" + memberId;
		url = UrlBuilder.appendAppParams(url);
		new AuthRequest(context, Request.Method.GET, url, "wallet_index",
				false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String json) {
				try {
					// Unknown properties are ignored, so extra fields the server adds do not make
					// readValue throw.
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					JSONObject obj = new JSONObject(json);
					if (obj.getInt("code") == 0) {
						JSONObject data = obj.getJSONObject("data");
						String consumeStr = data.getJSONObject("consume").toString();
						consume = mapper.readValue(consumeStr, UserConsume.class);

						// With hasBank false, signType becomes 0 whatever the server sent.
						// Otherwise a string such as "2" parses to 2. A non-numeric value throws,
						// lands in the catch below, and getList is then never called.
						boolean hasBank = data.getBoolean("hasBank");
						if(hasBank){
							signType = Integer.parseInt(data.getString("signType"));
						}else{
							signType = 0;
						}
						// The list is requested only after the account data succeeds, so a failed
						// account call leaves the list and totals unloaded.
						getList();
					} else {
						ToastUtil.showCenterToast(context, obj.getString("message"));
					}
					// Runs for both code 0 and non-zero codes, right after getList is issued
					// rather than when its response arrives.
					progressBar.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					progressBar.setVisibility(View.GONE);
				}

			}
		};
	}

	/**
	 * 设置调用的方法
	 */
	public void bindEvents() {
		//点击退出
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		billButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					Intent intent = new Intent(context,
							V9WalletBillActivity.class);
					startActivity(intent);
				} else {
					ToastUtil.showCenterToast(context,
							getString(R.string.no_network));
				}
			}
		});

		
		
        // Opens the web help dialog.
        useInfoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs(1,"");
            }
        });

		withdrawButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					// Records an analytics event tagged with the app version and platform before
					// choosing the destination.
					Map<String, Object> map = new HashMap<>();
					String appVersion = "Android" + CrashApplication.version;
					String appPlat = "Android";
					map.put("appVersion", appVersion);
					map.put("appPlat", appPlat);
					Countly.sharedInstance().events().recordEvent("TO_GET_CASH_VIEW", map, 1);
					try {
						// 0 opens the bind-card screen with no membership check. 1 and 2 open the
						// personal withdraw screen for paid members and show a toast otherwise.
						// Case 2 runs on into default, which only breaks, so its outcome matches
						// case 1. Any other value does nothing.
						switch (signType) {
							case 0:
								Intent intentStat = new Intent(context,
										V9WalletBindCardActivity.class);
								intentStat.putExtra("consume", consume);
								startActivity(intentStat);
								break;
							case 1:
								if(CrashApplication.isPaidMember()) {
									Intent intent = new Intent(context,
											V9WalletWithdrawPersonActivity.class);
									intent.putExtra("consume", consume);
									startActivity(intent);
								}else{
									Toast.makeText(context,
											getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
								}
								break;
							case 2:
								if(CrashApplication.isPaidMember()) {
									Intent intent = new Intent(context,
											V9WalletWithdrawPersonActivity.class);
									intent.putExtra("consume", consume);
									startActivity(intent);
								}else{
									Toast.makeText(context,
											getString(R.string.wallet_withdraw_notvip), Toast.LENGTH_SHORT).show();
								}
							default:
									
								break;
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showCenterToast(context,
							getString(R.string.no_network));
				}
			}
		});

		transferButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					Map<String, Object> map = new HashMap<>();
					String appVersion = "Android" + CrashApplication.version;
					String appPlat = "Android";
					map.put("appVersion", appVersion);
					map.put("appPlat", appPlat);
					Countly.sharedInstance().events().recordEvent("TO_WALLET_TRANSFER", map, 1);
					try {
						if(CrashApplication.isPaidMember()) {
							// Once verifyContact has succeeded in this activity instance, the
							// certification and contact requests are skipped.
							if(verified){
								toTransfer();
							} else{
								ensureCertified();
							}
						} else{
							Toast.makeText(context,
									getString(R.string.wallet_transfer_notvip), Toast.LENGTH_SHORT).show();
							// Non-members see a toast and are sent to the purchase screen with
							// productType "wallet".
							Intent buyVip = new Intent(getApplicationContext(), V9BuyVipActivity.class);
							buyVip.putExtra("productType","wallet");
							startActivity(buyVip);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showCenterToast(context,
							getString(R.string.no_network));
				}
			}
		});

		// Both regional wallet buttons just open their own screens when a network is available.
		twWalletButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					Intent intent = new Intent(getApplicationContext(), V9TwWalletIndexActivity.class);
					startActivity(intent);
				} else {
					ToastUtil.showCenterToast(context,
							getString(R.string.no_network));
				}
			}
		});

		sgWalletButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					Intent intent = new Intent(getApplicationContext(), V9SgWalletIndexActivity.class);
					startActivity(intent);
				} else {
					ToastUtil.showCenterToast(context,
							getString(R.string.no_network));
				}
			}
		});
	}
	
    /**
     * Returns early while a dialog is showing, so repeated taps never stack dialogs. Each call
     * inflates a fresh view and replaces the webView field.
     */
    public void dialogs(int type,String title){
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialogView = LayoutInflater.from(context).inflate(R.layout.webview_dialog, null);
        TextView titleName = (TextView) dialogView.findViewById(R.id.title);
        TextView direction = (TextView) dialogView.findViewById(R.id.direction);
        TextView know = (TextView) dialogView.findViewById(R.id.know);
        titleName.setText(getString(R.string.wallet_my));
        know.setVisibility(View.VISIBLE);
        direction.setVisibility(View.GONE);
        webView = (WebView) dialogView.findViewById(R.id.codeIntroWebView);
        final ProgressBar messageProgressBar = (ProgressBar) dialogView.findViewById(R.id.message_progressBar);
        final TextView messageTextView = (TextView) dialogView.findViewById(R.id.message_tv);

        // Wide viewport plus overview mode fit the page to the dialog width. JavaScript is enabled
        // so the script in onPageFinished can run.
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadUrl(getString(R.string.tixian_url));
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("ss==",url);
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onPageFinished(WebView view, String url){
				// Hides the dialog's spinner and message text once the page has finished loading.
				if(messageProgressBar.isShown() & messageProgressBar != null){
					messageProgressBar.setVisibility(View.GONE);
				}
				messageTextView.setVisibility(View.GONE);
				// After each page load, evaluates a script that passes the document's HTML to
				// window.local_obj.showSource.
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
			}
		});
        // Detaches the WebView from its parent and destroys it before dismissing, so its resources
        // are released. The onCancel listener and onDestroy both route through this same handler.
        know.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView != null) {
                    ViewParent parent = webView.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(webView);
                    }
                    webView.removeAllViews();
                    webView.destroy();
                }
                dialog.dismiss();
            }
        });
        // The content view is set after show() because AlertDialog builds its own layout when
        // first shown and would replace a view set earlier.
        dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        // Back or a tap outside closes the dialog as the button does, WebView included.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                know.callOnClick();
            }
        });
        dialog.show();
        dialog.setContentView(dialogView);
    }

	/**
	 * 发送列表请求
	 *
	 */
	public void getList() {
		// Fixed page size of 10. With pageNo 2 the query becomes pageNo=2&pageSize=10.
		String url = "https://api.wallet.example/apiv3/app/a2i/fc/user/wallet/index/" + memberId
				+ "?pageNo=" + pageNo + "&pageSize=" + 10;
		url = UrlBuilder.appendAppParams(url);
		Log.i("url=",url);
		new AuthRequest(context, Request.Method.GET, url, "wallet_index", false) {
			@SuppressLint("SetTextI18n")
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				loadingList = false;
				// Example: a failed request for page 3 sets pageNo back to 2. Page 1 is never
				// lowered.
				if (pageNo > 1) {
					pageNo = pageNo - 1;
				}
				progressBar.setVisibility(View.GONE);
				footerProgressBar.setVisibility(View.GONE);
			}

			@SuppressLint({ "SetTextI18n", "WrongConstant" })
			@Override
			public void onSuccess(String json) {
				try {
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					JSONObject obj = new JSONObject(json);
					// The list is cleared on page 1 before the code is checked, so even an error
					// response empties the list on the first page.
					if (pageNo == 1) {
						incomeList.clear();
						adapter.notifyDataSetChanged();
					}
					if (obj.getInt("code") == 0) {
						loadingList = false;
						JSONObject data = obj.getJSONObject("data");
						JSONObject wallet = data.getJSONObject("wallet");
						// The three header totals come from the wallet object and are shown as
						// received, prefixed with the yuan sign.
						useMoneyView.setText("¥"+wallet.getString("remainAmount"));
						inputMoneyView.setText("¥"+wallet.getString("totalIncome"));
						outputMoneyView.setText("¥"+wallet.getString("totalCost"));
						JSONArray incomes = data.getJSONArray("list");
						int length = incomes.length();
						if (incomes.length() > 0) {
							for (int i = 0; i < incomes.length(); i++) {
								JSONObject inCome = incomes.getJSONObject(i);
								UserInCome income = mapper.readValue(
										inCome.toString(), UserInCome.class);
								// Duplicate detection relies on UserInCome equality, so an item
								// returned again by a re-requested page is not added twice.
								if (!incomeList.contains(income)) {
									incomeList.add(income);
								}
							}
							listView.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
							footerMoreView.setVisibility(View.GONE);
							footerProgressBar.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						} else {
							// An empty first page shows the no-data layout. An empty later page
							// marks the end of data and shows the footer's "no more" text.
							if (pageNo == 1 && incomes.length() == 0) {
								listView.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.VISIBLE);
								footerProgressBar.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
							} else {
								noMoreData = true;
								footerMoreView.setVisibility(View.VISIBLE);
								footerProgressBar.setVisibility(View.GONE);
								footerMoreView
										.setText(getString(R.string.message_board_no_more_data));
								adapter.notifyDataSetChanged();
							}
						}
						// The content area, hidden in initView, is revealed only after a
						// successful response.
						contentLayout.setVisibility(View.VISIBLE);

					} else {
						ToastUtil.showCenterToast(context,
								obj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					progressBar.setVisibility(View.GONE);
				}

			}
		};
	}
	/**
	 * Must run after layoutInflater and context are set, because the adapter and the footer depend
	 * on them. The content and no-data areas start hidden until getList decides which to show.
	 */
	public void initView() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		useMoneyView = (TextView) findViewById(R.id.use_money) ;
		useInfoButton = (TextView) findViewById(R.id.use_info);
		withdrawButton = (ImageView) findViewById(R.id.withdraw);
		transferButton = (ImageView) findViewById(R.id.transfer);
		billButton = (ImageView) findViewById(R.id.bill);

		inputMoneyView = (TextView) findViewById(R.id.input_money);
		outputMoneyView = (TextView) findViewById(R.id.output_money);




		contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
		contentLayout.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);

		hintView = (TextView)findViewById(R.id.hint);


		adapter = new IncomeAdapter(context, incomeList);
		listView.setAdapter(adapter);

		footerView = (LinearLayout) layoutInflater.inflate(
				R.layout.v9_listview_footer, null, false);
		footerProgressBar = (ProgressBar) footerView
				.findViewById(R.id.list_footer_progress);
		footerMoreView = (TextView) footerView
				.findViewById(R.id.tvFooterMore);
		footerMoreView.setVisibility(View.GONE);
		// The footer holds the loading spinner and the end-of-list text that getList toggles.
		listView.addFooterView(footerView);

		noDataLayout = (LinearLayout) findViewById(R.id.nodata_ll);
		noDataLayout.setVisibility(View.GONE);
		twWalletButton = (TextView) findViewById(R.id.tw_wallet_btn);
		twWalletButton.setVisibility(View.VISIBLE);
		sgWalletButton = (TextView) findViewById(R.id.sg_wallet_btn);
		sgWalletButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either child screen started by ensureCertified can finish with result code 2. The check
		// then runs again, so the chain moves on to its next step.
		if (resultCode == 2) {
			ensureCertified();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_wallet_index);
		StatusBarHelper.setStatusBar(this, true);
		// Read once at creation. Every later account and list request uses this value.
		memberId =  CrashApplication.getInstance().getMemberId();
		layoutInflater = getLayoutInflater();
		context = this;

		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_teacher_income");
		// Registered before the first load so a refresh broadcast is handled from then on.
		// onDestroy unregisters it to keep the pair balanced.
		registerReceiver(refreshReceiver, filter, Context.RECEIVER_EXPORTED);
		// Views are found first and listeners bound second. The load comes last because its
		// callbacks write to those views.
		initView();
		bindEvents();
		ajaxLoadList();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving with the info dialog open closes it as the button does, WebView included.
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(refreshReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Starts the analytics session for this screen. onStop ends it.
		Countly.sharedInstance().onStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * Reuses a single ProgressDialog and replaces its message. The request callbacks in
	 * ensureCertified and verifyContact dismiss it.
	 */
	public void showDialg(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	/**
	 * Renders incomeList as month rows. A group header is shown above the first row and wherever
	 * the group name changes from the previous row.
	 */
	public class IncomeAdapter extends BaseAdapter {
		private List<UserInCome> incomes;
		private Context context;

		public IncomeAdapter(Context context, List<UserInCome> incomes) {
			this.context = context;
			this.incomes = incomes;
		}

		@Override
		public UserInCome getItem(int position) {
			return incomes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return incomes.size();
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate the layout and cache their views in a ViewHolder tag. Recycled rows
			// reuse that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.v9_wallet_stat_bill_item, null);
				holder = new ViewHolder();
				holder.total = (TextView) convertView
						.findViewById(R.id.total);
				holder.time = (TextView) convertView
						.findViewById(R.id.time);
				holder.income = (TextView)convertView.findViewById(R.id.income);
				holder.alpha = (TextView)convertView.findViewById(R.id.alpha);
				holder.toDetail = (LinearLayout)convertView.findViewById(R.id.toDetail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final UserInCome item = incomes.get(position);
			// Example: group names A, A, B show a header on rows 0 and 2 only. The comparison
			// calls equals on the previous row's name, so that name must not be null.
			if (position == 0) {
				holder.alpha.setText(item.getGroup_name());
				holder.alpha.setVisibility(View.VISIBLE);
			} else {
				UserInCome preStatBill = incomes.get(position -1);
				String preYm = preStatBill.getGroup_name();
				String ym = item.getGroup_name();
				if (preYm.equals(ym)) {
					holder.alpha.setVisibility(View.GONE);
				} else {
					holder.alpha.setVisibility(View.VISIBLE);
					holder.alpha.setText(item.getGroup_name());
				}

			}
			holder.time.setText(item.getYm_name());
			holder.total.setText(String.valueOf(item.getCost()));
			holder.income.setText(String.valueOf(item.getIncome()));
			// The listener is rebound on every call, so a recycled row opens the bill screen for
			// its current item's month, passed as the "month" extra.
			holder.toDetail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							V9WalletBillActivity.class);
					intent.putExtra("month", item.getYm());
					startActivity(intent);
				}
			});

			return convertView;
		}
		public class ViewHolder {
			public TextView alpha;
			public TextView total;
			public TextView time;
			public TextView income;
			public LinearLayout toDetail;
		}
	}


	/**
	 * 转账界面
	 */
	public void toTransfer(){
		// Passes consume as it stands, which is null if the account request has not yet succeeded.
		Intent intent = new Intent(context, V9WalletTransferActivity.class);
		intent.putExtra("consume", consume);
		startActivity(intent);
	}

	/**
	 * 检查实名认证和手机验证状态
	 */
	private void ensureCertified() {
		showDialg("正在进行身份验证");
		String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/a2i/member/certification/status/"+(CrashApplication.getInstance().getUid()));
		Log.i("url=",url);
		new AuthRequest(context, Request.Method.GET, url,
				"certification_status", false) {
			@Override
			public void onError(VolleyError error) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				error.printStackTrace();
			}

			@SuppressLint("WrongConstant")
			@Override
			public void onSuccess(String json) {
				Log.i("TAG", "onMySuccess: " + json);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					JSONObject object = new JSONObject(json);
					if (object.getInt("code") == 0) {
						JSONObject data = object.getJSONObject("data");
						// Only logs isWxbind. A missing boolean field throws and reaches the
						// catch, which sets verified to false.
						Log.i("showWxBindDialog", String.valueOf(data.getBoolean("isWxbind")));
						if (data.getBoolean("isCertification")) {
							if (data.getBoolean("isMobileValidate")) {
								verifyContact();
							}else {
								// The phone check screen receives a Member holding the current uid
								// and an empty phone number.
								Member member = new Member();
								member.setId(CrashApplication.getInstance().getUid());
								member.setMobilephone("");
								Intent intent = new Intent(context,
										V9PhoneCheckActivity.class);
								intent.putExtra("member", member);
								intent.putExtra("from", 1);
								intent.putExtra("title", "手机验证");
								startActivityForResult(intent, 1);
							}
						} else {
							Intent intent = new Intent(context,
									MemeberApplyDialogActivity.class);
							intent.putExtra("from", 2);
							startActivityForResult(intent, 2);
						}
					} else {
						Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					verified = false;
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 获取本人身份信息，成功后进入转账
	 */
	private void verifyContact() {
		showDialg("正在获取身份信息");
		String url = UrlBuilder.appendAppParams("https://api.wallet.example/apiv3/app/a2i/ec/contact/myself/"+(CrashApplication.getInstance().getUid()));
		Log.i("url=",url);
		new AuthRequest(context, Request.Method.GET, url,
				"contact_myself", false) {
			@Override
			public void onError(VolleyError error) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				error.printStackTrace();
			}

			@SuppressLint("WrongConstant")
			@Override
			public void onSuccess(String json) {
				Log.i("TAG", "onMySuccess: " + json);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				try {
					JSONObject object = new JSONObject(json);
					if (object.getInt("code") == 0) {
						verified = true;
						toTransfer();
					} else{
						verified = false;
					}
				} catch (Exception e) {
					verified = false;
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Formats the year and month in a fixed UTC+8 zone, such as "2021-03", whatever the device's
	 * zone. From 16:00 UTC on a month's last day, the next month is returned.
	 */
	public static String getDateToString(Date date) {
		String dateForm = "yyyy-MM";
		DateFormat df = new SimpleDateFormat(dateForm);
		df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return df.format(date);
	}

}
