/*
 * Shows a vertical RecyclerView list of CntKnowledge items, fetched ten to a full page from one of
 * two knowledge endpoints. The "type" intent extra chooses the endpoint. onCreate builds the
 * views, sets the title for the "qx" type and requests page 1. Scrolling to the bottom while the
 * network is available requests the next page. Responses go through addItems into knowledgeList,
 * which KnowledgeAdapter renders, and the scroll listener and request callbacks share the page,
 * isLoading and noMoreData fields. No code here clears noMoreData, so once set it stays set for
 * the activity's lifetime.
 */
package net.syrivik.mima96.activity.xx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.adapter3.KnowledgeAdapter;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.xx.CntKnowledge;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9XxMmjxListActivity extends Activity {
	public TextView titleView;

	public ImageButton backButton;
	public List<CntKnowledge> knowledgeList = new ArrayList<>();

	public int page = 1;
	public boolean isLoading = false, noMoreData = false;
	public DisplayImageOptions displayOptions;
	public Context context;
	public KnowledgeAdapter adapter;
	public RecyclerView recyclerView;
	/**
	 * listType is overwritten in onCreate by the "type" extra, which is null when the extra is
	 * missing. Every check uses "qx".equals, so a null value falls through to the default list.
	 */
	public String listType = "tf";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_xx_knowledge_mmjx_list);
		// 设置状态栏透明
		StatusBarHelper.setStatusBar(this, true);
		context = this;
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mzy_list_load)
				.showImageOnFail(R.drawable.mzy_list_load)
				.cacheInMemory(true).cacheOnDisk(true)
				.build();

		// initView runs before the title is set because it assigns titleView, and any type other
		// than "qx" keeps the layout's own title.
		initView();
		listType = getIntent().getStringExtra("type");
		if ("qx".equals(listType)) {
			titleView.setText(getString(R.string.cp_qx_jx_title));
		}
		bindEvents();//绑定监听事件
		requestList();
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
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				//false 划到底也划到顶了    true反之
				if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					Log.i("recyleView", "网络不好");
				} else {
					// canScrollVertically(1) is false at the bottom and also when the content fits
					// on screen. The next page is requested only while network is available,
					// noMoreData is unset and no page request is in flight.
					if (!V9XxMmjxListActivity.this.recyclerView.canScrollVertically(1)) {
						Log.i("recyleView", "滑到底部");
						if (!noMoreData && !isLoading) {
							page++;
							isLoading = true;
							requestList();
						}
					}
					// This branch only logs reaching the top and changes no state.
					if (!V9XxMmjxListActivity.this.recyclerView.canScrollVertically(-1)) {
						Log.i("recyleView", "滑到顶部");
					}
				}
			}
		});
	}

	public final void requestList() {
		// The default endpoint is mmjxList, and "qx" switches it to qxszList. For example, page 3
		// gives ...&currentPage=3 plus the app parameters.
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/lc/knowledge/index/v11/mmjxList" + "?userId=" + CrashApplication.getInstance().getUid() + "&currentPage=" + page);
		if ("qx".equals(listType)) {
			url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/lc/knowledge/index/v11/qxszList" + "?userId=" + CrashApplication.getInstance().getUid() + "&currentPage=" + page);
		}
		new AuthRequest(context, Request.Method.GET, url, "", false) {
			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				// isLoading is cleared before parsing, so a later scroll can try again even if
				// this response fails.
				isLoading = false;
				try {
					JSONObject result = new JSONObject(response);
					// A non-zero code adds no rows and leaves page as it was advanced, because
					// only onError rolls it back.
					if (result.getInt("code") == 0) {
						JSONObject data = result.getJSONObject("data");
						ObjectMapper objectMapper = new ObjectMapper();
						objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						JSONArray json = data.getJSONArray("list");
						addItems(json);
					}
					// addItems does not notify the adapter itself, so this call is what shows the
					// new rows.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(VolleyError error) {
				isLoading = false;
				// page never drops below 1. For example, if page 4 fails, page is set back to 3,
				// and the next bottom scroll asks for 4 again.
				if (page > 1) {
					page--;
				}
			}
		};
	}

	public final void addItems(JSONArray items) {
		try {
			// Page 1 starts from an empty list, and later pages append.
			if (page == 1) {
				knowledgeList.clear();
			}
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			int len = items.length();
			for (int i = 0; i < items.length(); i++) {
				JSONObject l = items.getJSONObject(i);
				CntKnowledge knowledge = objectMapper.readValue(l.toString(), CntKnowledge.class);
				// contains uses CntKnowledge equals, so an item already in the list is not added
				// again.
				if (!knowledgeList.contains(knowledge))
					knowledgeList.add(knowledge);
			}
			// An empty or short page ends paging. With pages of 10, both 7 items and 0 items set
			// noMoreData.
			if (len < 10) {
				noMoreData = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A failed item parse keeps the items already added from this page and rolls page
			// back, so the retried fetch repeats them and contains filters them out.
			if (page > 1) {
				page--;
			}
		}
	}

	public void initView() {
		titleView = (TextView) findViewById(R.id.txtAppTitle);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		recyclerView = (RecyclerView) findViewById(R.id.cp_recycler_view);
		// The layout is a vertical, non-reversed layout, which is what the canScrollVertically(1)
		// bottom check in bindEvents is measured against.
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setNestedScrollingEnabled(false);
		adapter = new KnowledgeAdapter(context, knowledgeList);
		recyclerView.setAdapter(adapter);
	}
}
