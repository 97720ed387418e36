/*
 * Shows a paged grid of ActivityLive items fetched from the v10 live list endpoint, ten items to a
 * full page. onCreate wires the views and adapter, and then requestList fetches page 1. Scrolling
 * to the bottom of the BottomScrollView advances page, and a swipe refresh resets it to 1. Every
 * response goes through addItems, which fills activityList, the list handed to the
 * LivePlaybackAdapter. The page, isLoading and noMoreData fields are shared by both listeners and
 * the request callbacks, and they keep the scroll path from starting a request while one is
 * pending.
 */
package net.syrivik.mima96.activity.xx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.adapter3.LivePlaybackAdapter;
import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.xx.ActivityLive;
import net.syrivik.mima96.ui.BottomScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

public class V10XxLiveListActivity extends Activity {

	public ImageButton backButton;
	public TextView titleView;
	public GridView listView;

	/**
	 * The same list object is handed to the adapter in initView, and addItems changes it in place
	 * before notifying the adapter.
	 */
	public List<ActivityLive> activityList = new ArrayList<ActivityLive>();
	/**
	 * page is the 1-based number sent as currentPage, and every failure path rolls it back without
	 * ever taking it below 1.
	 */
	public int page = 1,startPage =1;
	/**
	 * isLoading blocks scroll-triggered requests until a callback clears it, and noMoreData is set
	 * by a short or empty page and cleared only by a swipe refresh.
	 */
	public boolean isLoading = false, noMoreData=false;
	public DisplayImageOptions displayOptions;
	public Context context;
	public LayoutInflater inflater;
	public LivePlaybackAdapter adapter;
	public boolean loaded;
	public Boolean isLive;
	public LinearLayout footerView;
	public TextView footerMoreText;
	public ProgressBar footerProgress;
	public View listFooter;
	public BottomScrollView scrollView;
	public LinearLayout noDataLayout;
	public SwipeRefreshLayout swipeRefresh;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_xx_live_list);
		// 设置状态栏透明
		StatusBarHelper.setStatusBar(this, true);
		context = this;
		inflater = LayoutInflater.from(this);
		// getBooleanExtra falls back to true when the extra is absent, and here the value only
		// reaches the adapter.
		isLive = getIntent().getBooleanExtra("isLive", true);
		// initView must run first because updateTitle, bindEvents, requestList and hideFooter all
		// use the views and adapter it assigns.
		initView();
		updateTitle();
		bindEvents();//绑定监听事件
		requestList();
		hideFooter();
	}

	// 统计功能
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
	 * 绑定事件
	 */
	public void bindEvents() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scrollView.setOnScrollToBottomLintener(new BottomScrollView.ScrollToBottomListener() {
			@Override
			public void onScrolledToBottom(boolean b, int t) {
				Log.i("y==", "" + b + t);
				// Only a true flag from the scroll view starts paging.
				if (b){
					Log.i("xx.isLoad", String.valueOf(isLoading));
					Log.i("xx.isNOMoreData", String.valueOf(noMoreData));
					Log.i("xx.listView.getCount()", String.valueOf(listView.getCount()));
					// A grid holding fewer than 10 items never filled a first page, so no further
					// page is requested.
					if (listView.getCount() >= 10) {
						if (!isLoading && !noMoreData) {
							// page is advanced before the request and rolled back by the callbacks
							// on failure. For example, if page 2 fails, page returns to 1, and the
							// next bottom scroll asks for 2 again.
							page++;
							isLoading = true;
							requestList();
						}
					}
				}
			}
		});
	}

	public final void requestList() {
		// For example, page 2 gives ...&currentPage=2, and the app parameters are appended after
		// it.
		String url = "https://api.service.example/apiv3/app/lc/live/v10/list"+"?userId=" + CrashApplication.getInstance().getUid() + "&currentPage=" + page;
		url = UrlBuilder.appendAppParams(url);
		Log.i("url==", url);
		new AuthRequest(context, Request.Method.GET, url, "", false) {
			
			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: "+response);
				try {
					// isLoading is cleared before parsing, so a malformed response cannot leave
					// the scroll trigger locked.
					isLoading = false;
					swipeRefresh.setRefreshing(false);
					listView.setVisibility(View.VISIBLE);
					JSONObject result = new JSONObject(response);
					// A non-zero code counts as a failure: a later page is rolled back, while page
					// 1 stays at 1.
					if (result.getInt("code") == 0) {
						JSONObject data = result.getJSONObject("data");
						ObjectMapper objectMapper = new ObjectMapper();
						objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						JSONArray json = data.getJSONArray("list");
						addItems(json);
						// An empty first page shows the empty-state layout, and an empty later
						// page leaves the layout as it is because earlier items remain on screen.
						if (json.length() == 0){
							if (page ==1){
								noDataLayout.setVisibility(View.VISIBLE);
							}
						}else {
							noDataLayout.setVisibility(View.GONE);
						}
					} else if (page > 1) {
						page--;
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					swipeRefresh.setRefreshing(false);
					isLoading = false;
					// This is the same rollback as onError, so a failure on page 3 leaves page at
					// 2 for the next attempt.
					if (page > 1) page--;
				}

			}
			
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				swipeRefresh.setRefreshing(false);
				isLoading = false;
				if (page > 1) page--;
			}
		};
	}

	public final void hideFooter() {
		footerProgress.setVisibility(View.GONE);
		footerMoreText.setVisibility(View.GONE);
	}

	public final void updateTitle() {
		 {
			titleView.setText(getString(R.string.xx_live));
		}
	}

	public void initView(){
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.txtAppTitle);
		noDataLayout = (LinearLayout) findViewById(R.id.nodata_ll);
		scrollView = (BottomScrollView) findViewById(R.id.scrollView);
		listView = (GridView) findViewById(R.id.listView);
		adapter = new LivePlaybackAdapter(context, activityList,isLive);
		listView.setAdapter(adapter);
		footerView = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer,null,false);
		footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
		listFooter = getLayoutInflater().inflate(R.layout.listview_footer,null, true);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);
		//滑动其他颜色
		swipeRefresh.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Setting page to 1 makes addItems clear the list first, so the refreshed results
				// replace the old ones instead of being appended.
				page = 1;
				isLoading = true;
				noMoreData = false;
				requestList();
			}

		});
	}


	public final void addItems(JSONArray items) {
		// Page 1 replaces the list, and later pages append to it.
		if (page == 1) {
			activityList.clear();
		}
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			int len = items.length();
			if (len != 0) {
				for (int i = 0; i < len; i++) {
					JSONObject l = items.getJSONObject(i);
					ActivityLive activityLive = objectMapper.readValue(l.toString(), ActivityLive.class);
					// contains compares with ActivityLive equals, so an item already in the list
					// is not added twice.
					if (!activityList.contains(activityLive))
						activityList.add(activityLive);
				}
				// With pages of 10, 23 items arrive as 10, 10 and 3, and the short page of 3 sets
				// noMoreData.
				if (len < 10) {
					noMoreData = true;
				}
				adapter.notifyDataSetChanged();
			} else {
				noMoreData = true;
			}
		} catch (Exception e) {
			// A parse failure partway through keeps the items already added from this page but
			// rolls page back, so the same page is fetched again and contains drops the repeats.
			isLoading = false;
			if (page > 1) page--;
		}
	}
}
