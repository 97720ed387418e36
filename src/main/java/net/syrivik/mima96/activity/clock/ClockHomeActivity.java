/*
 * Shows a three-tab screen of clock listings: the tabs are joinable, ongoing and finished, and
 * each is backed by its own ListView inside a ViewPager page. Each tab runs its own paged loading
 * pipeline. A page counter, a loading flag and a no-more flag feed a GET request with status 0, 1
 * or 2, and the JSON response is parsed into Clock objects and appended to that tab's list. The
 * tab's adapter is then notified. The three pipelines are started from onCreate, from
 * swipe-to-refresh, from scrolling to the footer and from a "refresh_clock" broadcast. Tab taps
 * and page swipes only switch the visible page and recolor the tab labels and indicators.
 */
package net.syrivik.mima96.activity.clock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.DateUtils;
import app.util.FadeInDisplayListener;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.goal.Clock;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * All state is kept in parallel triples of fields, one per tab. Any change to the loading logic
 * has to be made three times: in the listeners, in getProductList/2/3 and in the adapters.
 */
public class ClockHomeActivity extends Activity {
	private ImageButton backButton;
	private TextView myClockButton;
	private LinearLayout joinableTab;
	private LinearLayout ongoingTab;
	private LinearLayout finishedTab;
	private TextView joinableTabLabel;
	private TextView ongoingTabLabel;
	private TextView finishedTabLabel;

	private View joinableIndicator;
	private View ongoingIndicator;
	private View finishedIndicator;
	private ViewPager viewPager;

	/**
	 * Index of the tab last tapped: 0 joinable, 1 ongoing, 2 finished. Swiping the pager does not
	 * update it.
	 */
	private int selectedTab = 0;

	private LayoutInflater layoutInflater;
	/**
	 * Holds the three pre-inflated page roots in tab order. ClockPagerAdapter serves these same
	 * instances, so each page keeps its list and scroll state while the pager detaches it.
	 */
	private ArrayList<View> pageViews;

	private ListView joinableList;
	private ListView ongoingList;
	private ListView finishedList;

	/**
	 * Backing data for the three adapters. A page-1 response clears a list and later pages append
	 * to it. All access happens on callbacks and adapter calls, with no locking.
	 */
	private List<Clock> joinableClocks = new ArrayList<Clock>();
	private List<Clock> ongoingClocks = new ArrayList<Clock>();
	private List<Clock> finishedClocks = new ArrayList<Clock>();

	private SwipeRefreshLayout joinableRefresh;
	private SwipeRefreshLayout ongoingRefresh;
	private SwipeRefreshLayout finishedRefresh;

	/**
	 * Footer rows added under each list. They show the spinner and the status text (loading, load
	 * failed, empty, no more).
	 */
	private LinearLayout joinableFooter;
	private LinearLayout ongoingFooter;
	private LinearLayout finishedFooter;

	private ProgressBar joinableProgress;
	private ProgressBar ongoingProgress;
	private ProgressBar finishedProgress;

	private TextView joinableFooterText;
	private TextView ongoingFooterText;
	private TextView finishedFooterText;

	private int joinablePage = 1; // 数据起始页为1
	private int ongoingPage = 1; // 数据起始页为1
	private int finishedPage = 1; // 数据起始页为1

	private JoinableClockAdapter joinableAdapter;
	private OngoingClockAdapter ongoingAdapter;
	private FinishedClockAdapter finishedAdapter;

	/**
	 * The no-more flags are set once a page above 1 comes back empty. They stop further scroll
	 * loads until that tab's swipe refresh clears them.
	 */
	private boolean joinableNoMore = false;
	private boolean ongoingNoMore = false;
	private boolean finishedNoMore = false;
	/**
	 * The loading flags are true while a request for that tab is in flight. The scroll listeners
	 * check them so that one idle event can't fire a second page request.
	 */
	private boolean joinableLoading = false;
	private boolean ongoingLoading = false;
	private boolean finishedLoading = false;

	/**
	 * Set to this in onCreate. The network requests, intents and adapters use it as the Context.
	 */
	private Context context;

	/**
	 * 收到刷新广播后，三个列表都从第一页重新加载
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This resets only the three page counters before reloading. Each list is emptied
			// later, when its own page-1 response arrives, so the old rows stay visible until
			// then.
			if (intent.getAction().equals("refresh_clock")) {
				joinablePage = 1;
				ongoingPage = 1;
				finishedPage = 1;
				getProductList();
				getProductList2();
				getProductList3();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before bindViews, because every findViewById there reads this layout.
		setContentView(R.layout.clock_home_activity);

		// bindViews inflates the pages and footers with this inflater, so it has to be assigned
		// first.
		layoutInflater = getLayoutInflater();
		context=this;

		bindViews();
		setUpListeners();

		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_clock");
		// The receiver is registered with the exported flag, so "refresh_clock" broadcasts from
		// outside the app are delivered as well. It stays registered until onDestroy.
		registerReceiver(refreshReceiver, filter, Context.RECEIVER_EXPORTED);

		// setUpPager creates the three adapters. It has to run before the requests below, because
		// their callbacks call notifyDataSetChanged on those adapters.
		setUpPager();

		// All three tabs start loading page 1 at once, not only the visible one.
		getProductList();
		getProductList2();
		getProductList3();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registerReceiver call in onCreate, so the receiver doesn't outlive the
		// activity.
		unregisterReceiver(refreshReceiver);
	}

	/**
	 * Countly start
	 */
	@Override
	public void onStart() {
		super.onStart();
		// The Countly session is started and stopped with the activity's visibility, in onStart
		// and onStop.
		Countly.sharedInstance().onStart(this);
	}

	/**
	 * Countly stop
	 */
	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * Looks up the header views, builds the three pager pages from one shared list layout and
	 * attaches a footer to each list. Nothing here loads data.
	 */
	private void bindViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		myClockButton = (TextView) findViewById(R.id.my);
		joinableTab = (LinearLayout) findViewById(R.id.linearLayout1);
		ongoingTab = (LinearLayout) findViewById(R.id.linearLayout2);
		finishedTab = (LinearLayout) findViewById(R.id.linearLayout3);
		joinableTabLabel = (TextView) findViewById(R.id.can_part);
		ongoingTabLabel = (TextView) findViewById(R.id.actioning);
		finishedTabLabel = (TextView) findViewById(R.id.complete);
		joinableIndicator = (View) findViewById(R.id.view1);
		ongoingIndicator = (View) findViewById(R.id.view2);
		finishedIndicator = (View) findViewById(R.id.view3);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		pageViews = new ArrayList<>();

		// The three pages come from the same layout, so they share view ids. Each lookup below
		// therefore goes through its own page root, not findViewById on the activity.
		View tab1 = layoutInflater.inflate(R.layout.clock_home_list, null);
		View tab2 = layoutInflater.inflate(R.layout.clock_home_list, null);
		View tab3 = layoutInflater.inflate(R.layout.clock_home_list, null);

		pageViews.add(tab1);
		pageViews.add(tab2);
		pageViews.add(tab3);

		joinableList = (ListView) tab1.findViewById(R.id.listView);
		ongoingList = (ListView) tab2.findViewById(R.id.listView);
		finishedList = (ListView) tab3.findViewById(R.id.listView);

		joinableRefresh = (SwipeRefreshLayout) tab1.findViewById(R.id.swipe_refresh_layout_home);
		ongoingRefresh = (SwipeRefreshLayout) tab2.findViewById(R.id.swipe_refresh_layout_home);
		finishedRefresh = (SwipeRefreshLayout) tab3.findViewById(R.id.swipe_refresh_layout_home);

		// Each refresh spinner cycles through the same four colors while refreshing.
		joinableRefresh.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
				R.color.holo_orange_light, R.color.holo_red_light);
		ongoingRefresh.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
				R.color.holo_orange_light, R.color.holo_red_light);
		finishedRefresh.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
				R.color.holo_orange_light, R.color.holo_red_light);

		// Footers are inflated without a parent. The ListView adopts them in addFooterView.
		joinableFooter = (LinearLayout) layoutInflater.inflate(R.layout.listview_footer, null, false);
		ongoingFooter = (LinearLayout) layoutInflater.inflate(R.layout.listview_footer, null, false);
		finishedFooter = (LinearLayout) layoutInflater.inflate(R.layout.listview_footer, null, false);

		joinableProgress = (ProgressBar) joinableFooter.findViewById(R.id.list_footer_progress);
		ongoingProgress = (ProgressBar) ongoingFooter.findViewById(R.id.list_footer_progress);
		finishedProgress = (ProgressBar) finishedFooter.findViewById(R.id.list_footer_progress);

		joinableFooterText = (TextView) joinableFooter.findViewById(R.id.tvFooterMore);
		ongoingFooterText = (TextView) ongoingFooter.findViewById(R.id.tvFooterMore);
		finishedFooterText = (TextView) finishedFooter.findViewById(R.id.tvFooterMore);

		// The footer counts as a row in ListView.getCount(), and the scroll listeners rely on
		// that. These calls also come before setUpPager sets the adapters.
		joinableList.addFooterView(joinableFooter);
		ongoingList.addFooterView(ongoingFooter);
		finishedList.addFooterView(finishedFooter);
	}

	/**
	 * Attaches the page adapter, styles the tabs for selectedTab, creates the list adapters and
	 * keeps the tab styling in step with swipes.
	 */
	private void setUpPager() {
		ClockPagerAdapter pagerAdapter = new ClockPagerAdapter();
		viewPager.setAdapter(pagerAdapter);

		// When onCreate calls this, selectedTab still holds its initial 0, so the joinable branch
		// is the one that runs.
		if (selectedTab == 0) {// 可参加的活动
			viewPager.setCurrentItem(0);
			joinableIndicator.setVisibility(View.VISIBLE);
			ongoingIndicator.setVisibility(View.INVISIBLE);
			finishedIndicator.setVisibility(View.INVISIBLE);

			// The first color string marks the selected tab's label and indicator, and the second
			// marks the other two. Every tab-styling block in this class uses the same pair.
			joinableTabLabel.setTextColor(Color.parseColor("#1BDB5C"));
			ongoingTabLabel.setTextColor(Color.parseColor("#676767"));
			finishedTabLabel.setTextColor(Color.parseColor("#676767"));
			joinableIndicator.setBackgroundColor(Color.parseColor("#1BDB5C"));
			ongoingIndicator.setBackgroundColor(Color.parseColor("#676767"));
			finishedIndicator.setBackgroundColor(Color.parseColor("#676767"));

		} else if (selectedTab == 1) {// 正在进行中的活动
			viewPager.setCurrentItem(1);
			joinableIndicator.setVisibility(View.INVISIBLE);
			ongoingIndicator.setVisibility(View.VISIBLE);
			finishedIndicator.setVisibility(View.INVISIBLE);

			joinableTabLabel.setTextColor(Color.parseColor("#676767"));
			ongoingTabLabel.setTextColor(Color.parseColor("#1BDB5C"));
			finishedTabLabel.setTextColor(Color.parseColor("#676767"));
			joinableIndicator.setBackgroundColor(Color.parseColor("#676767"));
			ongoingIndicator.setBackgroundColor(Color.parseColor("#1BDB5C"));
			finishedIndicator.setBackgroundColor(Color.parseColor("#676767"));

		} else if (selectedTab == 2) {// 已完成的活动
			viewPager.setCurrentItem(2);
			joinableIndicator.setVisibility(View.INVISIBLE);
			ongoingIndicator.setVisibility(View.INVISIBLE);
			finishedIndicator.setVisibility(View.VISIBLE);

			joinableTabLabel.setTextColor(Color.parseColor("#676767"));
			ongoingTabLabel.setTextColor(Color.parseColor("#676767"));
			finishedTabLabel.setTextColor(Color.parseColor("#1BDB5C"));
			joinableIndicator.setBackgroundColor(Color.parseColor("#676767"));
			ongoingIndicator.setBackgroundColor(Color.parseColor("#676767"));
			finishedIndicator.setBackgroundColor(Color.parseColor("#1BDB5C"));

		}
		// The adapters read the clock lists by reference, so later list changes only need
		// notifyDataSetChanged.
		joinableAdapter = new JoinableClockAdapter();
		joinableList.setAdapter(joinableAdapter);
		ongoingAdapter = new OngoingClockAdapter();
		ongoingList.setAdapter(ongoingAdapter);
		finishedAdapter = new FinishedClockAdapter();
		finishedList.setAdapter(finishedAdapter);

		// Restyles the tabs when the user swipes between pages. Without it, swiping would leave
		// the indicator on the old tab.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Unlike a tab tap, a swipe neither updates selectedTab nor triggers a load for an
				// empty list.
				if (position == 0) {
					viewPager.setCurrentItem(0);
					joinableIndicator.setVisibility(View.VISIBLE);
					ongoingIndicator.setVisibility(View.INVISIBLE);
					finishedIndicator.setVisibility(View.INVISIBLE);
					joinableTabLabel.setTextColor(Color.parseColor("#1BDB5C"));
					ongoingTabLabel.setTextColor(Color.parseColor("#676767"));
					finishedTabLabel.setTextColor(Color.parseColor("#676767"));
					joinableIndicator.setBackgroundColor(Color.parseColor("#1BDB5C"));
					ongoingIndicator.setBackgroundColor(Color.parseColor("#676767"));
					finishedIndicator.setBackgroundColor(Color.parseColor("#676767"));

				} else if (position == 1) {
					viewPager.setCurrentItem(1);
					joinableIndicator.setVisibility(View.INVISIBLE);
					ongoingIndicator.setVisibility(View.VISIBLE);
					finishedIndicator.setVisibility(View.INVISIBLE);
					joinableTabLabel.setTextColor(Color.parseColor("#676767"));
					ongoingTabLabel.setTextColor(Color.parseColor("#1BDB5C"));
					finishedTabLabel.setTextColor(Color.parseColor("#676767"));
					joinableIndicator.setBackgroundColor(Color.parseColor("#676767"));
					ongoingIndicator.setBackgroundColor(Color.parseColor("#1BDB5C"));
					finishedIndicator.setBackgroundColor(Color.parseColor("#676767"));

				} else if (position == 2) {
					viewPager.setCurrentItem(2);
					joinableIndicator.setVisibility(View.INVISIBLE);
					ongoingIndicator.setVisibility(View.INVISIBLE);
					finishedIndicator.setVisibility(View.VISIBLE);
					joinableTabLabel.setTextColor(Color.parseColor("#676767"));
					ongoingTabLabel.setTextColor(Color.parseColor("#676767"));
					finishedTabLabel.setTextColor(Color.parseColor("#1BDB5C"));
					joinableIndicator.setBackgroundColor(Color.parseColor("#676767"));
					ongoingIndicator.setBackgroundColor(Color.parseColor("#676767"));
					finishedIndicator.setBackgroundColor(Color.parseColor("#1BDB5C"));
				}
			}

		});

	}

	/**
	 * Wires navigation, the three tab headers, swipe-to-refresh and bottom-of-list paging. The
	 * listeners share the page, loading and no-more fields with the getProductList methods.
	 */
	private void setUpListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Opens ClockMyActivity with no extras.
		myClockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ClockMyActivity.class);
				startActivity(intent);
			}
		});
		// Tapping a tab records it, moves the pager, loads page 1 if that tab has no data yet, and
		// styles the header by hand.
		joinableTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录选中的tab
				selectedTab = 0;
				// 激活选中的tab
				viewPager.setCurrentItem(0);

				// A tab whose list is empty gets another request, which covers an initial load
				// that failed. The page counter isn't reset, so the request uses whatever page it
				// currently holds.
				if (joinableClocks.size() == 0) {
					getProductList();
				}

				joinableIndicator.setVisibility(View.VISIBLE);
				ongoingIndicator.setVisibility(View.INVISIBLE);
				finishedIndicator.setVisibility(View.INVISIBLE);

				joinableTabLabel.setTextColor(Color.parseColor("#1BDB5C"));
				ongoingTabLabel.setTextColor(Color.parseColor("#676767"));
				finishedTabLabel.setTextColor(Color.parseColor("#676767"));
				joinableIndicator.setBackgroundColor(Color.parseColor("#1BDB5C"));
				ongoingIndicator.setBackgroundColor(Color.parseColor("#676767"));
				finishedIndicator.setBackgroundColor(Color.parseColor("#676767"));
			}
		});
		ongoingTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录选中的tab
				selectedTab = 1;

				// 激活选中的tab
				viewPager.setCurrentItem(1);

				if (ongoingClocks.size() == 0) {
					getProductList2();
				}

				joinableIndicator.setVisibility(View.INVISIBLE);
				ongoingIndicator.setVisibility(View.VISIBLE);
				finishedIndicator.setVisibility(View.INVISIBLE);
				joinableTabLabel.setTextColor(Color.parseColor("#676767"));
				ongoingTabLabel.setTextColor(Color.parseColor("#1BDB5C"));
				finishedTabLabel.setTextColor(Color.parseColor("#676767"));

				joinableIndicator.setBackgroundColor(Color.parseColor("#676767"));
				ongoingIndicator.setBackgroundColor(Color.parseColor("#1BDB5C"));
				finishedIndicator.setBackgroundColor(Color.parseColor("#676767"));

			}
		});
		finishedTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录选中的tab
				selectedTab = 2;

				// 激活选中的tab
				viewPager.setCurrentItem(2);

				if (finishedClocks.size() == 0) {
					getProductList3();
				}

				joinableIndicator.setVisibility(View.INVISIBLE);
				ongoingIndicator.setVisibility(View.INVISIBLE);
				finishedIndicator.setVisibility(View.VISIBLE);
				joinableTabLabel.setTextColor(Color.parseColor("#676767"));
				ongoingTabLabel.setTextColor(Color.parseColor("#676767"));
				finishedTabLabel.setTextColor(Color.parseColor("#1BDB5C"));
				joinableIndicator.setBackgroundColor(Color.parseColor("#676767"));
				ongoingIndicator.setBackgroundColor(Color.parseColor("#676767"));
				finishedIndicator.setBackgroundColor(Color.parseColor("#1BDB5C"));
			}
		});

		// A pull to refresh restarts paging at page 1 and clears the no-more flag. The list is
		// only replaced when the page-1 response arrives.
		joinableRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				joinablePage = 1; // 重置页码为1
				joinableNoMore = false; // 重置没有更多信息标志
				// Marking this tab as loading keeps the scroll listener from requesting the next
				// page while the refresh is in flight.
				joinableLoading = true;
				joinableFooterText.setText(getString(R.string.jmui_loading)); // 设置加载状态提示文字

				joinableProgress.setVisibility(View.VISIBLE);
				getProductList();
			}
		});

		ongoingRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				ongoingPage = 1; // 重置页码为1
				ongoingNoMore = false; // 重置没有更多信息标志
				ongoingLoading = true;
				ongoingFooterText.setText(getString(R.string.jmui_loading)); // 设置加载状态提示文字

				ongoingProgress.setVisibility(View.VISIBLE);
				getProductList2();
			}
		});

		finishedRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				finishedPage = 1; // 重置页码为1
				finishedNoMore = false; // 重置没有更多信息标志
				finishedLoading = true;
				finishedFooterText.setText(getString(R.string.jmui_loading)); // 设置加载状态提示文字

				finishedProgress.setVisibility(View.VISIBLE);
				getProductList3();
			}
		});

		// Loads the next page when the list settles at its bottom. The footer is the last row, so
		// "bottom" means the footer row is visible.
		joinableList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with 10 clocks plus the footer, getCount is 11, so a last visible
				// position of 10 passes both checks and a load starts. With 9 clocks the highest
				// position is 9, which is below 10, so a list that short never pages.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 滚动停止、已到列表底部、未在加载且还有更多数据时，加载下一页
					if (view.getLastVisiblePosition() >= 10 //视图中的最后项目的位置大于某个值
							&& view.getLastVisiblePosition() == view.getCount() - 1 //最后可见项为列表最后一项
							&& !joinableLoading && !joinableNoMore) {//没有在加载，且不是没有更多了
						// The page number goes up before the request is sent. onError takes it
						// back down, so a failed page is fetched again on the next scroll.
						joinablePage++;
						joinableLoading = true;
						joinableFooterText.setText(getString(R.string.jmui_loading));
						joinableProgress.setVisibility(View.VISIBLE);//显示加载进度

						getProductList();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});

		// Same paging rule as the joinable list, driven by the ongoing fields and getProductList2.
		ongoingList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 滚动停止、已到列表底部、未在加载且还有更多数据时，加载下一页
					if (view.getLastVisiblePosition() >= 10
							&& view.getLastVisiblePosition() == view.getCount() - 1
							&& !ongoingLoading && !ongoingNoMore) {
						ongoingPage++;
						ongoingLoading = true;
						ongoingProgress.setVisibility(View.VISIBLE);
						ongoingFooterText.setText(getString(R.string.jmui_loading));
							getProductList2();

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});

		// Same paging rule, driven by the finished fields and getProductList3.
		finishedList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 滚动停止、已到列表底部、未在加载且还有更多数据时，加载下一页
					if (view.getLastVisiblePosition() >= 10
							&& view.getLastVisiblePosition() == view.getCount() - 1
							&& !finishedLoading && !finishedNoMore) {
						finishedPage++;
						finishedLoading = true;
						finishedProgress.setVisibility(View.VISIBLE);
						finishedFooterText.setText(getString(R.string.jmui_loading));

						getProductList3();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
	}

	/**
	 * Fetches the joinableClocks page given by joinablePage (status 0) and merges it into
	 * joinableClocks. It also updates the footer, the refresh indicator and the loading and
	 * no-more flags for this tab.
	 */
	public void getProductList() {
		// The member id goes in the path; the page number and status go in the query. UrlBuilder
		// then appends further app parameters.
		String url = "https://api.goalclock.example/apiv3/app/a2i/goal/product/list/"
				+ CrashApplication.getInstance().getMemberId() + "?pageNo=" + joinablePage + "&status=" + 0;
		url = UrlBuilder.appendAppParams(url);

		Log.i("url=",url);

		// The request is an anonymous AuthRequest subclass that supplies the two callbacks. The
		// object isn't kept in any field.
		new AuthRequest(context,Request.Method.GET, url, "1", false) {
			@Override
			public void onError(VolleyError error) {
				// On a network error the refresh spinner stops, the loading flag clears so paging
				// can retry, and the footer shows the failure text.
				error.printStackTrace();
				joinableRefresh.setRefreshing(false);
				joinableLoading = false; // 修改加载状态为非加载中
				// Example: a failed request for page 3 sets joinablePage back to 2, so the next
				// scroll asks for 3 again. Page 1 is never decremented, so the counter doesn't
				// drop below 1.
				if (joinablePage > 1) {
					joinablePage--;
				}
				joinableProgress.setVisibility(View.GONE);
				joinableFooterText.setText(getString(R.string.load_fail)); // 设置状态文字
			}
			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: "+response);

				// Only a page-1 response empties the list, and only once it has arrived, so a
				// refresh whose request fails keeps the rows already shown. Pages above 1 append.
				if (joinablePage == 1) { // 重新获取初始页面数据，清空数据列表
					joinableClocks.clear();
				}
				joinableLoading = false;
				joinableRefresh.setRefreshing(false);
				try {
					JSONObject jsonObject = new JSONObject(response);
					ObjectMapper mapper = new ObjectMapper();
					// Fields in a list item that Clock doesn't declare are ignored instead of
					// making readValue throw.
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

					// The response must hold data.list as an array. A missing or wrong-typed key
					// throws, and the catch below notifies the adapter and shows the failure text.
					JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
					// Holds the item count for the empty-response branch below, which uses it to
					// tell an empty first page from running out of pages.
					int length = jsonArray.length();
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							Clock clock=mapper.readValue(jsonArray.getJSONObject(i).toString(), Clock.class);
							// Uses List.contains, so a clock counts as a duplicate according to
							// Clock's equals. This keeps overlapping pages from adding the same
							// row twice.
							if(!joinableClocks.contains(clock)){
								joinableClocks.add(clock);
							}
						}
						// After a non-empty page the footer shows neither text nor spinner until
						// the next load starts.
						joinableFooterText.setVisibility(View.GONE);
						joinableProgress.setVisibility(View.GONE);
					} else {
						// 若信息获取完全，则不再显示加载proressbar
						if (joinablePage==1&&length==0) {
							joinableFooterText.setVisibility(View.VISIBLE);
							joinableFooterText.setText("暂无可参加活动");
							joinableProgress.setVisibility(View.GONE);
						}else{
							// From here on the scroll listener stops requesting more pages, until
							// a swipe refresh clears this flag.
							joinableNoMore = true;
							joinableFooterText.setVisibility(View.VISIBLE);
							joinableProgress.setVisibility(View.GONE);
							joinableFooterText.setText(getString(R.string.message_board_no_more_data));
						}
					}

					// Runs after the list has been cleared and/or appended, so the ListView
					// redraws from the updated joinableClocks.
					joinableAdapter.notifyDataSetChanged();
				}catch (Exception e) {
					e.printStackTrace();
					joinableAdapter.notifyDataSetChanged();
					joinableProgress.setVisibility(View.GONE);
					joinableFooterText.setVisibility(View.VISIBLE);
					joinableFooterText.setText(getString(R.string.load_fail));
				}
			}
		};

	}

	/**
	 * Same pipeline as getProductList, for the ongoing tab: status 1, ongoingPage, ongoingClocks
	 * and the ongoing footer, flags and adapter.
	 */
	public  void getProductList2() {
		String url = "https://api.goalclock.example/apiv3/app/a2i/goal/product/list/"
				+ CrashApplication.getInstance().getMemberId() + "?pageNo=" + ongoingPage + "&status=" + 1;
		url = UrlBuilder.appendAppParams(url);

		Log.i("url=",url);

		new AuthRequest(context,Request.Method.GET, url, "2", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				ongoingRefresh.setRefreshing(false);
				ongoingLoading = false; // 修改加载状态为非加载中
				if (ongoingPage > 1) {
					ongoingPage--;
				}
				// On a network error this tab hides its spinner and rolls back the page counter.
				// The footer text is left as it was.
				ongoingProgress.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: "+response);

				// The loading flag clears before parsing, so a parse failure still leaves this tab
				// able to page again.
				ongoingLoading = false;
				if (ongoingPage == 1) { // 重新获取初始页面数据，清空数据列表
					ongoingClocks.clear();
				}
				ongoingRefresh.setRefreshing(false);
				try {
					JSONObject jsonObject = new JSONObject(response);
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

					// The response is read from data.list; a missing or wrong-typed key throws
					// into the catch below.
					JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
					int length = jsonArray.length();
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							Clock clock=mapper.readValue(jsonArray.getJSONObject(i).toString(), Clock.class);
							if(!ongoingClocks.contains(clock)){
								ongoingClocks.add(clock);
							}
						}
						ongoingFooterText.setVisibility(View.GONE);
						ongoingProgress.setVisibility(View.GONE);
					} else {
						// 若信息获取完全，则不再显示加载proressbar
						if (ongoingPage==1&&length==0) {
							ongoingFooterText.setVisibility(View.VISIBLE);
							ongoingFooterText.setText("暂无进行中活动");
							ongoingProgress.setVisibility(View.GONE);
						}else{
							ongoingNoMore = true;
							ongoingFooterText.setVisibility(View.VISIBLE);
							ongoingProgress.setVisibility(View.GONE);
							ongoingFooterText.setText(getString(R.string.message_board_no_more_data));
						}
					}

					ongoingAdapter.notifyDataSetChanged();
				}catch (Exception e) {
					e.printStackTrace();
					ongoingAdapter.notifyDataSetChanged();
					ongoingProgress.setVisibility(View.GONE);
					ongoingFooterText.setVisibility(View.VISIBLE);
					ongoingFooterText.setText(getString(R.string.load_fail));
				}
			}
		};
	}

	/**
	 * Same pipeline for the finished tab: status 2, finishedPage, finishedClocks and the finished
	 * footer, flags and adapter.
	 */
	public void getProductList3() {
		String url = "https://api.goalclock.example/apiv3/app/a2i/goal/product/list/"
				+ CrashApplication.getInstance().getMemberId() + "?pageNo=" + finishedPage + "&status=" + 2;
		url = UrlBuilder.appendAppParams(url);
		Log.i("url=",url);

		new AuthRequest(context,Request.Method.GET, url, "3", false) {
			@Override
			public void onError(VolleyError error) {
				finishedRefresh.setRefreshing(false);
				error.printStackTrace();
				finishedLoading = false; // 修改加载状态为非加载中
				if (finishedPage > 1) {
					finishedPage--;
				}
				finishedProgress.setVisibility(View.GONE);
			}
			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: "+response);

				finishedLoading = false;
				if (finishedPage == 1) {
					finishedClocks.clear();
				}
				finishedRefresh.setRefreshing(false);
				try {
					JSONObject jsonObject = new JSONObject(response);
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

					JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
					int length = jsonArray.length();
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {

							Clock clock=mapper.readValue(jsonArray.getJSONObject(i).toString(), Clock.class);
							if(!finishedClocks.contains(clock)){
								finishedClocks.add(clock);
							}
						}
						finishedFooterText.setVisibility(View.GONE);
						finishedProgress.setVisibility(View.GONE);
					} else {
						// 若信息获取完全，则不再显示加载proressbar
						if (finishedPage==1&&length==0) {
							finishedFooterText.setVisibility(View.VISIBLE);
							finishedFooterText.setText("暂无已结束活动");
							finishedProgress.setVisibility(View.GONE);
						}else{
							finishedNoMore = true;
							finishedFooterText.setVisibility(View.VISIBLE);
							finishedProgress.setVisibility(View.GONE);
							finishedFooterText.setText(getString(R.string.message_board_no_more_data));
						}
					}

					finishedAdapter.notifyDataSetChanged();
				}catch (Exception e) {
					e.printStackTrace();
					finishedAdapter.notifyDataSetChanged();
					finishedProgress.setVisibility(View.GONE);
					finishedFooterText.setVisibility(View.VISIBLE);
					finishedFooterText.setText(getString(R.string.load_fail));
				}
			}
		};
	}

	/**
	 * Binds joinableClocks rows. Of the three adapters, only this one shows the start date.
	 */
	private class JoinableClockAdapter extends BaseAdapter {

		private ImageLoader imageLoader = ImageLoader.getInstance();
		private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new FadeInDisplayListener();
		private DisplayImageOptions displayOptions;

		/**
		 * While a cover loads, and if it fails, the row shows R.drawable.icon. Loaded covers are
		 * cached in memory and on disk.
		 */
		public JoinableClockAdapter() {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

			displayOptions = builder.showImageOnLoading(R.drawable.icon).showImageOnFail(R.drawable.icon)
					.cacheInMemory(true).cacheOnDisk(true).build();

		}

		@Override
		public int getCount() {
			return joinableClocks.size();
		}

		@Override
		public Object getItem(int position) {
			return joinableClocks.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, so an id changes whenever page 1 is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ClockItemViewHolder viewHolder;
			// Each row view is inflated once and then recycled. The holder stored in its tag saves
			// repeating the findViewById lookups on every bind.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.clock_home_item1, parent, false);

				viewHolder = new ClockItemViewHolder();

				viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
				viewHolder.introView = (TextView) convertView.findViewById(R.id.intro);
				viewHolder.moneyView = (TextView) convertView.findViewById(R.id.money);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ClockItemViewHolder) convertView.getTag();
			}
			// getView only runs for positions below getCount, so this check only matters if the
			// list is empty.
			if (joinableClocks.size() > 0) {
				// has info item
				final Clock clock = (Clock) joinableClocks.get(position);

				viewHolder.titleView.setText(clock.getTitle());
				viewHolder.introView.setText(clock.getDescription());

				// Example: days 21 with freq "day" gives "21天·" followed by the freqName, the
				// categoryName and the join count with "人". With "week" the unit becomes "周". Any
				// other freq leaves this text as it was.
				if ("day".equals(clock.getFreq())){
					viewHolder.contentView.setText(clock.getDays() + "天·" + clock.getFreqName() + "·"+clock.getCategoryName() + "·"+ clock.getJoinNum() + "人");
				}else if ("week".equals(clock.getFreq())){
					viewHolder.contentView.setText(clock.getDays() + "周·" + clock.getFreqName() + "·"+clock.getCategoryName() + "·"+ clock.getJoinNum() + "人");
				}
				// A free clock gets the free label in the first color and the green outline.
				// Otherwise the price is shown per day, for example amount 5 gives "¥5/天", and
				// null or 0 gives "¥0/天", with the gray outline.
				if (clock.getIsFree())  {
					viewHolder.moneyView.setText("免费");
					viewHolder.moneyView.setTextColor(Color.parseColor("#1BDB5C"));
					viewHolder.moneyView.setBackgroundResource(R.drawable.clock_hollow_green_shape);
				} else {
					if (clock.getAmount() == null||clock.getAmount().intValue()==0){
						viewHolder.moneyView.setText("¥0"+"/天");
					}else {
						viewHolder.moneyView.setText("¥"+clock.getAmount()+"/天");
					}
					viewHolder.moneyView.setTextColor(Color.parseColor("#9a9a9a"));
					viewHolder.moneyView.setBackgroundResource(R.drawable.clock_hollow_gray_shape);
				}

				// The start date string is parsed to a date and then turned into a day label for
				// display.
				viewHolder.timeView.setText(DateUtils.dayLabel(app.common.DateUtils.parseDateOnly(clock.getStartdate())));

				// Loads the cover by URL into the row's image through the shared image loader,
				// with the options and listener set up above.
				imageLoader.displayImage(clock.getCoverpath(), viewHolder.imageView, displayOptions, imageLoadListener);

				// A new listener is set on every bind and replaces the old one, so a recycled row
				// always opens the clock it currently shows.
				viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Members who have already joined go to ClockActivity, and others go to
						// ClockEnrollActivity. Both receive the clock id as the "id" extra.
						if (clock.getIsJoin()){
							Intent intent=new Intent(context,ClockActivity.class);
							intent.putExtra("id", clock.getId());
							startActivity(intent);
						}else {
							Intent intent=new Intent(context,ClockEnrollActivity.class);
							intent.putExtra("id", clock.getId());
							startActivity(intent);
						}
					}
				});
			}

			return convertView;
		}

	}

	/**
	 * Binds ongoingClocks rows like JoinableClockAdapter does, but hides the date view.
	 */
	private class OngoingClockAdapter extends BaseAdapter {

		private ImageLoader imageLoader = ImageLoader.getInstance();
		private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new FadeInDisplayListener();

		private DisplayImageOptions displayOptions;

		public OngoingClockAdapter() {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

			displayOptions = builder.showImageOnLoading(R.drawable.icon).showImageOnFail(R.drawable.icon).cacheInMemory(true)
					.cacheOnDisk(true).build();
		}

		@Override
		public int getCount() {
			return ongoingClocks.size();
		}

		@Override
		public Object getItem(int position) {
			return ongoingClocks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ClockItemViewHolder viewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.clock_home_item1, parent, false);

				viewHolder = new ClockItemViewHolder();

				viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
				viewHolder.introView = (TextView) convertView.findViewById(R.id.intro);
				viewHolder.moneyView = (TextView) convertView.findViewById(R.id.money);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ClockItemViewHolder) convertView.getTag();
			}
			if (ongoingClocks.size() > 0) {
				// has info item
				final Clock clock = (Clock) ongoingClocks.get(position);

				viewHolder.titleView.setText(clock.getTitle());
				viewHolder.introView.setText(clock.getDescription());

				if ("day".equals(clock.getFreq())){
					viewHolder.contentView.setText(clock.getDays() + "天·" + clock.getFreqName() + "·"+clock.getCategoryName() + "·"+ clock.getJoinNum() + "人");
				}else if ("week".equals(clock.getFreq())){
					viewHolder.contentView.setText(clock.getDays() + "周·" + clock.getFreqName() + "·"+clock.getCategoryName() + "·"+ clock.getJoinNum() + "人");
				}
				// The price view is set visible on every bind, whatever state the recycled row was
				// in.
				viewHolder.moneyView.setVisibility(View.VISIBLE);
				if(clock.getIsFree()) {
					viewHolder.moneyView.setText("免费");
					viewHolder.moneyView.setTextColor(Color.parseColor("#1BDB5C"));
					viewHolder.moneyView.setBackgroundResource(R.drawable.clock_hollow_green_shape);
				} else {
					if (clock.getAmount() == null||clock.getAmount().intValue()==0){
						viewHolder.moneyView.setText("¥0"+"/天");
					}else {
						viewHolder.moneyView.setText("¥"+clock.getAmount()+"/天");
					}
					viewHolder.moneyView.setTextColor(Color.parseColor("#9a9a9a"));
					viewHolder.moneyView.setBackgroundResource(R.drawable.clock_hollow_gray_shape);
				}


				// Rows are recycled only within the ListView that made them, so hiding the date
				// here never reaches the joinable list's rows.
				viewHolder.timeView.setVisibility(View.GONE);

				imageLoader.displayImage(clock.getCoverpath(), viewHolder.imageView, displayOptions, imageLoadListener);

				viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (clock.getIsJoin()){
							Intent intent=new Intent(context,ClockActivity.class);
							intent.putExtra("id", clock.getId());
							startActivity(intent);
						}else {
							Intent intent=new Intent(context,ClockEnrollActivity.class);
							intent.putExtra("id", clock.getId());
							startActivity(intent);
						}
					}
				});
			}

			return convertView;
		}

	}

	/**
	 * Binds finishedClocks rows like the ongoing adapter: the price is shown and the date is
	 * hidden.
	 */
	private class FinishedClockAdapter extends BaseAdapter {
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new FadeInDisplayListener();

		private DisplayImageOptions displayOptions;

		public FinishedClockAdapter() {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

			displayOptions = builder.showImageOnLoading(R.drawable.icon).showImageOnFail(R.drawable.icon).cacheInMemory(true)
					.cacheOnDisk(true).build();
		}

		@Override
		public int getCount() {
			return finishedClocks.size();
		}

		@Override
		public Object getItem(int position) {
			return finishedClocks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ClockItemViewHolder viewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.clock_home_item1, parent, false);

				viewHolder = new ClockItemViewHolder();

				viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
				viewHolder.introView = (TextView) convertView.findViewById(R.id.intro);
				viewHolder.moneyView = (TextView) convertView.findViewById(R.id.money);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ClockItemViewHolder) convertView.getTag();
			}
			if (finishedClocks.size() > 0) {
				// has info item
				final Clock clock = (Clock) finishedClocks.get(position);

				viewHolder.titleView.setText(clock.getTitle());
				viewHolder.introView.setText(clock.getDescription());

				if ("day".equals(clock.getFreq())){
					viewHolder.contentView.setText(clock.getDays() + "天·" + clock.getFreqName() + "·"+clock.getCategoryName() + "·"+ clock.getJoinNum() + "人");
				}else if ("week".equals(clock.getFreq())){
					viewHolder.contentView.setText(clock.getDays() + "周·" + clock.getFreqName() + "·"+clock.getCategoryName() + "·"+ clock.getJoinNum() + "人");
				}
				if(clock.getIsFree()) {
					viewHolder.moneyView.setText("免费");
					viewHolder.moneyView.setTextColor(Color.parseColor("#1BDB5C"));
					viewHolder.moneyView.setBackgroundResource(R.drawable.clock_hollow_green_shape);
				} else {
					if (clock.getAmount() == null||clock.getAmount().intValue()==0){
						viewHolder.moneyView.setText("¥0"+"/天");
					}else {
						viewHolder.moneyView.setText("¥"+clock.getAmount()+"/天");
					}
					viewHolder.moneyView.setTextColor(Color.parseColor("#9a9a9a"));
					viewHolder.moneyView.setBackgroundResource(R.drawable.clock_hollow_gray_shape);
				}

				// Hiding the date makes the gray text color on the next line invisible.
				viewHolder.timeView.setVisibility(View.GONE);
				viewHolder.timeView.setTextColor(Color.parseColor("#9a9a9a"));

				imageLoader.displayImage(clock.getCoverpath(), viewHolder.imageView, displayOptions, imageLoadListener);

				viewHolder.containerLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (clock.getIsJoin()){
							Intent intent=new Intent(context,ClockActivity.class);
							intent.putExtra("id", clock.getId());
							startActivity(intent);
						}else {
							Intent intent=new Intent(context,ClockEnrollActivity.class);
							intent.putExtra("id", clock.getId());
							startActivity(intent);
						}
					}
				});
			}

			return convertView;
		}

	}

	/**
	 * Caches a row's child views. The three adapters share it because they all inflate
	 * clock_home_item1.
	 */
	private static class ClockItemViewHolder {
		TextView titleView, contentView, introView, moneyView, timeView;
		ImageView imageView;
		RelativeLayout containerLayout;
	}

	/**
	 * Serves the three fixed pages from pageViews instead of creating views, so each page's list,
	 * adapter and scroll position survive being detached.
	 */
	private class ClockPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page from the container but keeps it in pageViews. The same instance is
			// added back in instantiateItem, and a view can't be added while it still has a
			// parent.
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view itself serves as the key object, so isViewFromObject below can match
			// by identity.
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A plain reference comparison is enough, because instantiateItem returns the view
			// itself as the key.
			return view == object;
		}
	}

}
