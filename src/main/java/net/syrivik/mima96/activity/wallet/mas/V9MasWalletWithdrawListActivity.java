/*
 * Loads a member's withdrawal records page by page from a remote endpoint and shows them in a
 * ListView with a paging footer. onCreate sets up the views and requests page 1, and scrolling to
 * the bottom while idle requests the next page. The shared fields loading, noMoreData and
 * pageIndex gate these requests. pageIndex rises before each fetch and drops back on failure,
 * while an empty later page sets noMoreData and ends paging. Parsed records go into dataList,
 * which the adapter reads directly.
 */
package net.syrivik.mima96.activity.wallet.mas;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.finance.UserGetmoney;

import org.json.JSONArray;
import org.json.JSONObject;

/** 提现记录 */
public class V9MasWalletWithdrawListActivity extends Activity {
	
	public ImageButton backButton;
	public ListView listView;
	public ProgressBar progressBar;
	public TextView tipText;
	public List<UserGetmoney> dataList;
	public WithdrawAdapter adapter;
	public LayoutInflater inflater;
	public LinearLayout footerView;
	public boolean loading;
	public TextView footerText;
	public ProgressBar footerProgress;
	public boolean noMoreData;
	public int pageIndex = 1;
	public int memberId;
	public Context context;
	
	public V9MasWalletWithdrawListActivity() {
		dataList = new ArrayList<UserGetmoney>();
	}
	
	/**
	 * Always formats in a fixed UTC+8 offset as year-month-day, whatever the device time zone.
	 */
	public static String getDateToString(Date time) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return df.format(time);
	}

	public void bindEvents() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops on the last row, which is the footer since
				// getCount() includes it. The list must reach position 10 or more, and no load may
				// be running or finished. For example, eight records plus the footer give a last
				// position of 8, so no next page is requested.
				if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition()>=10 && view.getLastVisiblePosition()==view.getCount()-1 && !loading && !noMoreData) {
					loading = true;
					// The page is advanced before the request, and endFailedLoad steps it back if
					// the request fails.
					pageIndex++;
					footerText.setVisibility(View.VISIBLE);
					footerProgress.setVisibility(View.VISIBLE);
					fetchWithdrawList();
					footerText.setText(getString(R.string.address_book_loading));
				}
			}
		});
	}
	
	public void initView() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		listView = (ListView) findViewById(R.id.tixian_lv);
		progressBar = (ProgressBar) findViewById(R.id.tixian_progressBar);
		tipText = (TextView) findViewById(R.id.tixian_tv);
		
		progressBar.setVisibility(View.VISIBLE);
		tipText.setVisibility(View.VISIBLE);
		tipText.setText(getString(R.string.address_book_loading_pleas_wait));
		adapter = new WithdrawAdapter(context, dataList);
		listView.setAdapter(adapter);
		footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null ,false);
		footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
		listView.addFooterView(footerView);
	}
	
	public final void fetchWithdrawList() {
		// The member id and the current page form the path, so pageIndex must be set before this
		// is called.
		String url = "https://api.wallet-service.example/apiv3/my/app/fc/user/getmoney/withdraw_record_list/" + memberId + "/" + pageIndex;
		url = UrlBuilder.appendAppParams(url);
		new AuthRequest(context, Request.Method.GET, url, "withdraw_record_list", false) {
			@Override public void onError(VolleyError error) {
				error.printStackTrace();
				error.printStackTrace();
				endFailedLoad();
			}
			@Override public void onSuccess(String jsonString) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					int code = jsonObject.getInt("code");
					// A code of 0 means success, and the records are read from data.list. Any
					// other code shows the server's message as a toast and is treated as a failed
					// load.
					if (code == 0) {
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray list = data.getJSONArray("list");
						parseWithdrawItems(list);
						adapter.notifyDataSetChanged();
					} else {
						String message = jsonObject.getString("message");
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						endFailedLoad();
					}
				} catch (Exception e) {
					e.printStackTrace();
					endFailedLoad();
				}
			}
		};
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_wallet_withdraw_list);
		StatusBarHelper.setStatusBar(this, true);
		memberId = CrashApplication.getInstance().getMemberId();
		// The inflater and context must be set before initView, which uses them for the footer and
		// the adapter.
		inflater = LayoutInflater.from(this);
		context = this;
		initView();
		bindEvents();
		fetchWithdrawList();
		// Hides the footer at start, since the first page shows its progress in the main spinner
		// instead.
		hideFooterViews();
	}
	
	public final void hideFooterViews() {
		footerProgress.setVisibility(View.GONE);
		footerText.setVisibility(View.GONE);
	}
	
	public final void parseWithdrawItems(JSONArray jsonArray) {
		try {
			// Page 1 replaces the list, and later pages append to it.
			if(pageIndex == 1){
				dataList.clear();
			}
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			int size = jsonArray.length();
			if (jsonArray.length() > 0) {
				for (int i=0 ; i<size; i++) {
					UserGetmoney getmoney = objectMapper.readValue(jsonArray.getJSONObject(i).toString(), UserGetmoney.class);
					// Skips a record the list already contains, as judged by contains().
					if(!dataList.contains(getmoney)){
						dataList.add(getmoney);
					}
				}
				progressBar.setVisibility(View.GONE);
				tipText.setVisibility(View.GONE);
				hideFooterViews();
			} else {
				// An empty first page shows the no-data text.
				if (pageIndex == 1 && jsonArray.length() == 0) {
					progressBar.setVisibility(View.GONE);
					tipText.setVisibility(View.VISIBLE);
					tipText.setText(getString(R.string.mimaku_no_data));
					hideFooterViews();
				} else {
					// 最后一页
					noMoreData = true;
					footerText.setVisibility(View.VISIBLE);
					footerProgress.setVisibility(View.GONE);
					footerText.setText(getString(R.string.message_board_no_more_data));
				}
			}
			// Clearing the flag lets the next scroll to the bottom request another page.
			loading = false;
		} catch (Exception e) {
			e.printStackTrace();
			endFailedLoad();
		}
	}

	/**
	 * Ends a failed page: the spinner goes, the error text shows, the footer hides and loading is
	 * cleared. Undoes the early increment so the next scroll retries the same page. The page
	 * never drops below 1.
	 */
	private void endFailedLoad() {
		progressBar.setVisibility(View.GONE);
		tipText.setText(getString(R.string.error_warning));
		hideFooterViews();
		loading = false;
		if (pageIndex > 1)
			pageIndex --;
	}
	
	public class WithdrawAdapter extends BaseAdapter{
		
		public List<UserGetmoney> items;
		public Context context;
		
		public WithdrawAdapter(Context context, List<UserGetmoney> items) {
			super();
			this.context = context;
			// The adapter keeps the list reference it is given, so the activity's changes to
			// dataList show after notifyDataSetChanged().
			this.items = items;
		}
		
		@Override public UserGetmoney getItem(int position) {
			return items.get(position);
		}
		@Override public long getItemId(int position) {
			// The id is just the row position, not a record id.
			return position;
		}
		@Override public int getCount() {
			return items.size();
		}
		
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row view is inflated only when none is recycled. Its child views are cached in
			// a ViewHolder tag so later binds skip the lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.v9_wallet_withdraw_item, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.state = (TextView) convertView.findViewById(R.id.state);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.number = (TextView) convertView.findViewById(R.id.number);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			UserGetmoney getmoney = items.get(position);
			viewHolder.name.setText(getmoney.getBankOpen());
			viewHolder.time.setText(getmoney.getCreatedAt());
			// Shows the amount as a withdrawal: a minus sign, the currency symbol, then the value,
			// for example "-", the symbol and "100" for an amount of 100.
			viewHolder.number.setText("-" + getString(R.string.currency_symbol_my) + getmoney.getGetmoney());
			viewHolder.state.setText(getmoney.getStatusName());
			// Only awaiting, passed and failed set a color. Any other status leaves the text color
			// as it was, which on a recycled row is the previous row's color.
			if ("awaiting".equals(getmoney.getStatus())) {
				viewHolder.state.setTextColor(getResources().getColor(R.color.v9_default_gray));
			}else if ("passed".equals(getmoney.getStatus())) {
				viewHolder.state.setTextColor(getResources().getColor(R.color.result_points));
			}else if ("failed".equals(getmoney.getStatus())) {
				viewHolder.state.setTextColor(getResources().getColor(R.color.red));
			}
			return convertView;
		}
		
		public class ViewHolder {
			public TextView time;
			public TextView state;
			public TextView name;
			public TextView number;
		}
		
	}
	
}
