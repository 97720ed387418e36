/*
 * Shows the current user's delivery addresses in a RecyclerView and loads them from the
 * userAddress/list endpoint. onCreate binds the views, starts the first load and registers for the
 * "myinfor_refresh" broadcast, which the edit screen sends after a successful save. ajaxLoadList
 * parses the response and hands the "data.list" array to applyAddressList, which rebuilds the
 * addresses list shared with the adapter; the caller then notifies the adapter. Pull-to-refresh
 * and a resultCode of 1 both clear the list first and then reload it.
 */
package net.syrivik.mima96.activity.my;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.ActivityStack;
import app.util.AuthRequest;
import app.util.LocaleUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import switchaccount.AddressListAdapter;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.uc.UserAddress;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9MyAddressListActivity extends Activity {

	public String listUrl;
	public String searchKey = null;

	public ImageView imageView;

	public Context context = this;

	/**
	 * Starts at 1 and is reset to 1 by pull-to-refresh; applyAddressList clears the list only on
	 * page 1 and steps this back by one when parsing fails.
	 */
	public int pageIndex = 1;

	/**
	 * Shared with the adapter by reference, so it is changed in place and followed by
	 * notifyDataSetChanged, never replaced.
	 */
	public List<UserAddress> addresses = new ArrayList<UserAddress>();

	public ProgressBar progressBar;

	public Member member;
	public boolean isLoading = false;
	/**
	 * Set to true by applyAddressList when a response holds fewer than 10 entries.
	 */
	public boolean isLastPage = false;

	public LinearLayout footerView;
	public RecyclerView recyclerView;
	public AddressListAdapter adapter;

	public SwipeRefreshLayout refreshLayout;

	public int userId;

	// 返回按钮
	public ImageButton backButton;
	//顶端右边按钮
	public Button addButton;

	@Override
	public Resources getResources() {
		// Forces fontScale back to 1.0 on each call, so the system font size setting does not
		// enlarge this screen's text. updateConfiguration runs only when the scale differs; a
		// setting of 1.3, for example, is rewritten to 1.0.
		Resources res = super.getResources();
		if (res != null) {
			Configuration config = res.getConfiguration();
			if (config != null && config.fontScale != 1.0f) {
				config.fontScale = 1.0f;
				res.updateConfiguration(config, res.getDisplayMetrics());
			}
		}
		return res;
	}

	//收到刷新广播后重新加载列表
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("BroadcastReceiver", String.valueOf(action));
			// Reloads on the edit screen's save broadcast; other actions are only logged.
			if ("myinfor_refresh".equals(action)) {
				ajaxLoadList();
			}
		}
	};

	public void ajaxLoadList()  {

		// The whole list is fetched by userId in one request; pageIndex is not part of the URL.
		String requertUrl = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/userAddress/list/" + userId);
		Log.i("tag", requertUrl);
		listUrl = requertUrl;

		new AuthRequest(context, Request.Method.GET, requertUrl, "famousPerson_list", false) {

			@Override
			public void onError(VolleyError error) {

				error.printStackTrace();
				// On error the swipe spinner stops, isLoading is cleared and the progress bar is
				// hidden, leaving the current list on screen.
				V9MyAddressListActivity.this.getRefreshLayout().setRefreshing(false);
				isLoading = false;
				progressBar.setVisibility(View.GONE);

			}

			@Override
			public void onSuccess(String json) {

				V9MyAddressListActivity.this.getRefreshLayout().setRefreshing(false);

				isLoading = false;
				Log.i("TAG", "onMySuccess: " + json);



				try {

					JSONObject jsonObject = new JSONObject(json);
					ObjectMapper objectMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

					int code = jsonObject.getInt("code");
					// Only code 0 updates the list; any other code leaves the list and adapter as
					// they were. A missing "data" or "list" key throws and is only logged.
					if (code == 0) {

						JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
						applyAddressList(jsonArray);




						progressBar.setVisibility(View.GONE);

						// applyAddressList changes addresses without notifying, so this call is
						// what makes the RecyclerView show the new rows.
						adapter.notifyDataSetChanged();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

	}

	public final void bindListeners() {
		//返回上级页面按钮被点击事件监听！
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

		//新建按钮被点击事件点击监听！
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//新建收货地址
				Intent intent  = new Intent(context, V9MyAddressEditActivity.class);
				// An empty UserAddress plus addressId 0 makes the edit screen start blank with id
				// 0, that is, create a new address.
				intent.putExtra("address", new UserAddress());
				intent.putExtra("addressId", 0);
				startActivityForResult(intent, 1);
			}

		});

	}

	 
	public final void bindViews() {

		// 列表页头部
		// 返回按钮
		backButton = (ImageButton) findViewById(R.id.back_btn);

		// buy_btn右边加号
		addButton = (Button) findViewById(R.id.buy_btn);

		progressBar = (ProgressBar) findViewById(R.id.famoysPersonList_progressBar);
		// Visible from the start so the first load in onCreate shows progress; the load callbacks
		// hide it.
		progressBar.setVisibility(View.VISIBLE);

		footerView = (LinearLayout) ((LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.listview_footer, null, false);

		// 列表recyclerView
		recyclerView = (RecyclerView) findViewById(R.id.famous_person_recycler_view);
		LinearLayoutManager manager = new LinearLayoutManager(
				context, RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(manager);

		// 禁止recyclerView嵌套滚动
		recyclerView.setNestedScrollingEnabled(false);

		// 设置地址列表适配器
		adapter = new AddressListAdapter(context, addresses);
		recyclerView.setAdapter(adapter);

		// 下拉刷新
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);

		refreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light); // 设置进度圈颜色

		// 刷新事件监听
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// Clearing and notifying before the request removes stale rows at once; isLoading
				// is set here and cleared by either callback.
				searchKey = "";
				addresses.clear();
				adapter.notifyDataSetChanged();

				pageIndex = 1;
				isLoading = true;

				ajaxLoadList();
			}
		});

	}

	public void initSystemBar() {
		StatusBarHelper.setStatusBar(this, true);
	}

	public final void setupExtras() {
	}

	public final void applyAddressList(JSONArray jsonArray) {
		try {
			//第一页时清空列表
			if (pageIndex == 1) {
				// Page 1 replaces the contents; the contains check below then skips entries the
				// list already holds, judged by UserAddress equality.
				addresses.clear();
			}

			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			int totalCount = jsonArray.length();

			for (int i = 0; i < jsonArray.length(); i++) {
				UserAddress address = objectMapper.readValue(jsonArray.getJSONObject(i).toString(), UserAddress.class);
				if (!addresses.contains(address)) {
					addresses.add(address);
				}
			}

			// Fewer than 10 entries marks the last page: 3 addresses set isLastPage, while exactly
			// 10 leave it unchanged.
			if (totalCount < 10) {
				isLastPage = true;
			}

		} catch (Exception e) {
			// Entries parsed before the failing item stay in the list; isLoading is cleared and
			// pageIndex drops by one.
			e.printStackTrace();
			isLoading = false;
			pageIndex--;
		}

		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("resultCode:", String.valueOf(resultCode));

		// resultCode 1 clears and reloads; any other code, including a plain back press from the
		// edit screen, changes nothing here, and saves reach this list through the broadcast
		// instead.
		switch (resultCode) {
			case 1:
				addresses.clear();

				adapter.notifyDataSetChanged();
				ajaxLoadList();
				break;

			default:

				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_my_address_list);
		LocaleUtils.applySavedLanguage(this);
		userId = CrashApplication.getInstance().getUid();
		bindViews();
		bindListeners();
		// The first load needs refreshLayout, progressBar and adapter, so it must follow
		// bindViews.
		ajaxLoadList();
		setupExtras();
		initSystemBar();


		// 注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("myinfor_refresh");
		// RECEIVER_EXPORTED lets the edit screen's sendBroadcast reach this receiver; onDestroy
		// unregisters it.
		registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);




	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first back press (repeat count 0) the activity is removed through ActivityStack,
		// and super still handles the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK
				& event.getRepeatCount() == 0) {
			ActivityStack.getInstance().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// 开始会话
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// 结束会话
		Countly.sharedInstance().onStop();
	}



	private SwipeRefreshLayout getRefreshLayout() {
		return refreshLayout;
	}


}
