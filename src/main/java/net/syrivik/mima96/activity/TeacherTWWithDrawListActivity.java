/*
 * Shows the current member's withdrawal records as a paged list that loads more as the user
 * scrolls. onCreate sets up the views and listeners, then fetches page 1. When the list comes to
 * rest on its last row, the scroll listener raises pageNo and fetches the next page. parseItems
 * merges each response into the items list, which the adapter reads directly. The loading and
 * noMoreData flags stop overlapping or useless requests, and a failed request rolls pageNo back.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.UrlBuilder;
import app.util.AuthRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.finance.TWUserGetmoney;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherTWWithDrawListActivity extends Activity {
	private WithdrawAdapter adapter;
	private ImageButton backButton;
	/**
	 * The adapter holds this same list object, so parseItems changes it in place and
	 * notifyDataSetChanged makes the list redraw.
	 */
	private List<TWUserGetmoney> items = new ArrayList<TWUserGetmoney>();

	private LayoutInflater inflater;
	private ListView listView;
	private ProgressBar progressBar;
	private TextView statusText;
	private LinearLayout footerView;
	private ProgressBar footerProgress;
	private TextView footerText;

	/**
	 * Pages are counted from 1. The scroll listener raises this before a request and onError
	 * lowers it again if the request fails.
	 */
	private int pageNo = 1;
	/**
	 * Set when a scroll-triggered load starts and cleared in parseItems or onError, so only one
	 * extra page is in flight at a time.
	 */
	private boolean loading;
	private int memberId;
	private int reserved;
	private Context context;
	/**
	 * Set only when a page after the first comes back empty, and never cleared, so scroll loading
	 * stops for the life of the activity.
	 */
	private boolean noMoreData;

	public void bindEvents() {
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}

		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Load the next page once the list rests at its last item
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() >= 10
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !loading && !noMoreData) {

					// Set before the request so that further idle scroll events during the fetch
					// do not start another one. For example, with page 1 shown, resting at the
					// bottom asks for page 2.
					loading = true;
					pageNo++;

					footerText.setVisibility(View.VISIBLE);
					footerProgress.setVisibility(View.VISIBLE);
					requestWithdrawList();
					footerText
							.setText(getString(R.string.address_book_loading));
				}

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Relies on inflater and context, which onCreate assigns before calling this.
	 */
	public void initView() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		listView = (ListView) findViewById(R.id.tixian_lv);
		progressBar = (ProgressBar) findViewById(R.id.tixian_progressBar);
		statusText = (TextView) findViewById(R.id.tixian_tv);

		progressBar.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		statusText.setText(getString(R.string.address_book_loading_pleas_wait));
		adapter = new WithdrawAdapter(context, items);
		listView.setAdapter(adapter);

		footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer,
				null, false);

		footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.list_footer_progress);
		listView.addFooterView(footerView);
	}

	private void requestWithdrawList() {
		String url = "https://api.service.example/apiv3/app/a2i/fc/tw/user/getmoney/list/"
				+ memberId + "?pageNo=" + pageNo;
		url = UrlBuilder.appendAppParams(url);
		// The "tw" tag and memberId choose whose records come back, and pageNo selects which
		// slice.
		new AuthRequest(this, Request.Method.GET, url, "tw",
				true) {

			@Override
			public void onError(VolleyError error) {
				progressBar.setVisibility(View.GONE);
				statusText.setText(TeacherTWWithDrawListActivity.this.getString(R.string.error_warning));
				error.printStackTrace();
				hideFooter();
				loading = false;
				// Undoes the increment so the next scroll asks for the same page again. Page 1
				// stays at 1.
				if (pageNo > 1) {
					pageNo--;
				}
			}

			@Override
			public void onSuccess(String response) {
				try {
					Log.e("TAG", "onResponse: " + response + "");
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					JSONObject jsonObject = new JSONObject(response);
					// Only code 0 counts as success. Any other code gets the same error display as
					// a network failure.
					if (jsonObject.getInt("code") == 0) {
						JSONArray array = jsonObject.getJSONObject(
								"data").getJSONArray("list");
						parseItems(array);
						adapter.notifyDataSetChanged();
					} else {
						onError(new VolleyError("code " + jsonObject.getInt("code")));
					}
				} catch (Exception e) {
					e.printStackTrace();
					onError(new VolleyError(e));
				}
			}
		};

	}

	private void hideFooter() {
		footerProgress.setVisibility(View.GONE);
		footerText.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_withdraw_list);
		memberId = CrashApplication.getInstance().getMemberId();
		inflater = LayoutInflater.from(this);
		context = this;
		initView();
		bindEvents();
		requestWithdrawList();
		// Hides the footer during the first load. Only the full-screen progress and status text
		// show until the response arrives.
		hideFooter();
	}

	/**
	 * Always formats as yyyy-MM-dd in the UTC+8 zone, whatever the device's zone is.
	 */
	public static String getDateToString(Date time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		String ctime = sdf.format(time);
		return ctime;
	}

	private void parseItems(JSONArray jsonArray) {
		try {
			// The first page replaces the list contents, and later pages are appended.
			if (pageNo == 1) {
				items.clear();
			}
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(
					DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			TWUserGetmoney item;
			int count = jsonArray.length();
			if (jsonArray.length() > 0) {
				for (int i = 0; i < count; i++) {
					try {
						// An entry that fails to map is skipped alone, and the rest of the page is
						// still used.
						item = mapper.readValue(jsonArray.getJSONObject(i)
								.toString(), TWUserGetmoney.class);
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
					// Duplicates are judged by TWUserGetmoney.equals.
					if (!items.contains(item))
						items.add(item);
				}

				progressBar.setVisibility(View.GONE);
				statusText.setVisibility(View.GONE);
				hideFooter();

			} else if (pageNo == 1 && jsonArray.length() == 0) {
				progressBar.setVisibility(View.GONE);
				statusText.setVisibility(View.VISIBLE);
				statusText.setText(getString(R.string.mimaku_no_data));
				hideFooter();
			} else {

				// An empty later page means the end of the data. The footer stays visible with a
				// no-more-data text instead of a spinner.
				noMoreData = true;
				footerText.setVisibility(View.VISIBLE);
				footerProgress.setVisibility(View.GONE);
				footerText
						.setText(getString(R.string.message_board_no_more_data));
			}
			// Reached from all three branches, so the next scroll load can proceed unless
			// noMoreData was just set.
			loading = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the activity's items list directly, so its count and rows always match what parseItems
	 * has merged.
	 */
	public class WithdrawAdapter extends BaseAdapter {
		List<TWUserGetmoney> items;
		Context context;

		public WithdrawAdapter(Context context, List<TWUserGetmoney> items) {
			super();
			this.context = context;
			this.items = items;
		}

		@Override
		public TWUserGetmoney getItem(int position) {
			return items.get(position);
		}

		class ViewHolder {
			TextView timeText;
			TextView stateText;

			TextView numberText;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position itself serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and looks up the row's views only for a new row. Recycled rows get them
			// back from the tag.
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				convertView = layoutInflater.inflate(
						R.layout.teacher_withdraw_item, null);
				holder = new ViewHolder();
				holder.stateText = (TextView) convertView
						.findViewById(R.id.state);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.time);
				holder.numberText = (TextView) convertView
						.findViewById(R.id.number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TWUserGetmoney item = items.get(position);

			holder.timeText.setText(item.getCreatedAtName() + "");
			// Shows the amount prefixed with a minus and the symbol from the resource, marking it
			// as money taken out.
			holder.numberText.setText("-"
					+ getString(R.string.teacher_withdraw_fuhao)
					+ item.getGetmoney());
			return convertView;
		}
	}
}
