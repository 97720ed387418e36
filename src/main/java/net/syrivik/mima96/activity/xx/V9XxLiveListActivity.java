/*
 * Shows either upcoming live broadcasts or playbacks in a paged grid, with ten items to a full
 * page. The isLive intent extra picks the mode once, and that choice fixes the endpoint, the title
 * and the LiveAdapter mode. onCreate builds the image options and views, and then requestList
 * fetches page 1. A bottom scroll of the BottomScrollView requests the next page, and a swipe
 * refresh restarts from page 1. Responses pass through addItems into activityList, and the page,
 * isLoading and noMoreData fields are shared between the listeners and the request callbacks.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import app.adapter3.LiveAdapter;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.xx.ActivityLive;
import net.syrivik.mima96.ui.BottomScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

//直播、点播页面
public class V9XxLiveListActivity extends Activity {

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageButton backButton;
	public TextView titleView;
	public GridView listView;

	/**
	 * This is the list given to LiveAdapter in initView, and addItems clears or extends it in
	 * place.
	 */
	public List<ActivityLive> activityList = new ArrayList<ActivityLive>();
	/**
	 * page is the 1-based currentPage value, and the failure paths keep it at 1 or above.
	 */
	public int page = 1,startPage =1;
	/**
	 * isLoading gates bottom-scroll requests until a callback clears it, and noMoreData stays set
	 * until a swipe refresh.
	 */
	public boolean isLoading = false, noMoreData=false;
	public ImageLoadingListener storage = new FadeInDisplayListener();
	public DisplayImageOptions displayOptions;
	public Context context;
	public LayoutInflater inflater;
	public LiveAdapter adapter;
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
		// Loading and failure both show the same placeholder drawable, with memory and disk
		// caching turned on.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mzy_list_load)
				.showImageOnFail(R.drawable.mzy_list_load)
				.cacheInMemory(true).cacheOnDisk(true)
				.build();
		inflater = LayoutInflater.from(this);
		// A missing extra gives true, which selects the upcoming-broadcast endpoint and title.
		isLive = getIntent().getBooleanExtra("isLive", true);
		// The views must exist before the title, listeners, request and footer calls that follow
		// use them.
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
				if (b){
					Log.i("xx.isLoad", String.valueOf(isLoading));
					Log.i("xx.isNOMoreData", String.valueOf(noMoreData));
					Log.i("xx.listView.getCount()", String.valueOf(listView.getCount()));
					// A grid with fewer than 10 items never filled its first page, so there is
					// nothing further to page into.
					if (listView.getCount() >= 10) {
						if (!isLoading && !noMoreData) {
							// page moves forward before the request, and a failed response moves
							// it back. For example, if page 2 fails, page returns to 1, and the
							// next bottom scroll retries 2.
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
		String url = "";
		// isLive is fixed at creation, so every page and every refresh goes to the same endpoint.
		if (isLive) {// 预告直播
			url = "https://api.service.example/apiv3/app/a2i/lc/live/index/v8/preList" + "?userId=" + CrashApplication.getInstance().getUid() + "&currentPage=" + page;
		} else {
			url = "https://api.service.example/apiv3/app/a2i/lc/live/index/v8/playbackList" + "?userId=" + CrashApplication.getInstance().getUid() + "&currentPage=" + page;
		}
		// The app's parameters follow currentPage. For example, page 2 of playbacks gives
		// ...playbackList?userId=<uid>&currentPage=2 and then those parameters.
		url = UrlBuilder.appendAppParams(url);
		Log.i("url==", url);
		new AuthRequest(context, Request.Method.GET, url, "", false) {
			
			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: "+response);
				try {
					// isLoading is cleared before any parsing, so a bad response cannot lock the
					// scroll trigger.
					isLoading = false;
					swipeRefresh.setRefreshing(false);
					listView.setVisibility(View.VISIBLE);
					JSONObject result = new JSONObject(response);
					// A non-zero code adds no rows and rolls a later page back, while page 1 stays
					// at 1.
					if (result.getInt("code") == 0) {
						JSONObject data = result.getJSONObject("data");
						ObjectMapper objectMapper = new ObjectMapper();
						objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						JSONArray json = data.getJSONArray("list");
						addItems(json);
						// Only an empty first page shows the empty-state layout, and an empty
						// later page leaves the rows already shown in place.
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
					// On a parse failure this matches onError: the spinner stops, loading is
					// released, and page steps back one.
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
		// The title follows the same isLive choice as the endpoint.
		if (isLive){
			titleView.setText(context.getString(R.string.xx_live_pre));
		}else {
			titleView.setText(context.getString(R.string.xx_live_playback));

		}
	}

	public void initView(){
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.txtAppTitle);
		noDataLayout = (LinearLayout) findViewById(R.id.nodata_ll);
		scrollView = (BottomScrollView) findViewById(R.id.scrollView);
		listView = (GridView) findViewById(R.id.listView);
		adapter = new LiveAdapter(context, activityList,isLive);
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
		// 刷新事件的监听
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Going back to page 1 makes addItems clear the list before adding, so a refresh
				// replaces the rows instead of appending them.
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
					// contains uses ActivityLive equals, so an item already present is skipped.
					if (!activityList.contains(activityLive))
						activityList.add(activityLive);
				}
				// A short page ends paging. With pages of 10, a response of 6 items sets
				// noMoreData, and an empty response sets it in the else branch.
				if (len < 10) {
					noMoreData = true;
				}
				adapter.notifyDataSetChanged();
			} else {
				noMoreData = true;
			}
		} catch (Exception e) {
			isLoading = false;
			// Items parsed before the failure stay in the list while page is rolled back, so the
			// retried page brings them again and contains drops them.
			if (page > 1) page--;
		}
	}
}
