/*
 * Shows the offline-course home tab: an ad banner, three swipeable pages of icon tags, a row of
 * recent enrolments, category chips with their course list, and a row of online courses. Lazy
 * loading posts a message to uiHandler, which starts three independent requests: home data, tag
 * icons and categories. Each response is parsed into a field list that an adapter already holds,
 * and then that adapter is notified. Choosing a category requests that category's courses into the
 * same courses list the home data fills, so whichever response arrives last is what shows. Banner
 * taps go through openAdLink, which tests the ad's link against fixed patterns in order and opens
 * the first matching screen, some only for logged-in users.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.adapter3.CourseCategoryAdapter;
import app.adapter3.EnrollLearningAdapter;
import app.adapter3.IndexTagAdapter;
import app.adapter3.OfflineCourseAdapter;
import app.adapter3.OfflineCourseListAdapter;
import app.home3.LazyLoadFragment;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.LocaleUtils;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lzj.gallery.library.views.BannerViewPager;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.V9InviteFriendActivity;
import net.syrivik.mima96.activity.V9VipCardActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.V9XiaoeWebViewActivity;
import net.syrivik.mima96.activity.cm.V9MZYActivity;
import net.syrivik.mima96.activity.coupon.V9CouponCenterActivity;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.fm.V9FMPackageDetailActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.order.V9MyOrderActivity;
import net.syrivik.mima96.activity.search.V9SearchResultActivity;
import net.syrivik.mima96.domain.Ad;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.xx.CourseTixi;
import net.syrivik.mima96.domain.xx.EnrollLearning;
import net.syrivik.mima96.domain.xx.XxCourseCategory;
import net.syrivik.mima96.domain.xx.XxTag;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are built once and kept in rootView. Network loading starts from lazyLoad, which overrides
 * the base-class hook, rather than from onCreateView.
 */
public class OfflineIndexFragment extends LazyLoadFragment {

	public String tagName = this.getClass().getSimpleName();
	public Context context;
	public View rootView;
	public ProgressBar progressBar;
	public BannerViewPager bannerPager;
	public FrameLayout adFrame;
	/**
	 * Holds the application singleton, used for the current user, the cached user-info property
	 * and the uid sent with requests.
	 */
	public final  CrashApplication application = CrashApplication.getInstance();
	public RecyclerView tagRecyclerOne,tagRecyclerTwo,tagRecyclerThree;
	public IndexTagAdapter tagAdapterOne,tagAdapterTwo,tagAdapterThree;
	public Member member;

	public TextView zjbmMore,activityMore,onlineMore;
	public List<XxTag> allTags = new ArrayList<>();
	/**
	 * These lists are passed by reference to adapters in initViews. The parse methods clear and
	 * refill them in place, so assigning a new list to one of these fields would leave its adapter
	 * showing the old one.
	 */
	public List<XxTag> tagsOne = new ArrayList<>();
	public List<XxTag> tagsTwo = new ArrayList<>();
	public List<XxTag> tagsThree = new ArrayList<>();
	public List<EnrollLearning> recentLearnings = new ArrayList<>();
	public  List<XxCourseCategory> categories = new ArrayList<>();
	public  int loadOffset = 0;
	public  List<Course> courses = new ArrayList<>();
	public  List<Course> courseCache = new ArrayList<>();
	public  List<Course> onlineCourses = new ArrayList<>();

	public RecyclerView recentlyRecycler,categoryRecycler,courseRecycler,onlineRecycler;
	public EnrollLearningAdapter recentAdapter;
	public OfflineCourseListAdapter courseAdapter;
	public OfflineCourseAdapter onlineAdapter;
	public CourseCategoryAdapter categoryAdapter;

	public SwipeRefreshLayout swipeRefresh;
	public LayoutInflater inflater;
	public ArrayList<View> pageViews;
	public ViewPager pager;
	public View tabOne,tabTwo,tabThree;
	public View pageOne,pageTwo,pageThree;
	public Animation fadeAnimation;
	public JSONObject userInfo;
	public ImageLoadingListener httpHelper = new FadeInDisplayListener();
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions imageOptions;
	/**
	 * A Handler built with no Looper argument binds to the thread that constructs the fragment.
	 * Message what=1 therefore runs the three loads from that thread's queue, and other codes are
	 * ignored.
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// The three requests are independent and may finish in any order; each one
					// fills only its own lists and adapters.
					loadHomeData();
					loadOfflineTags();
					loadOpenClassList();
					break;

				default:
					break;
			}
		}
	};
	/**
	 * Both failure paths of loadHomeData compare this counter before incrementing it. With the
	 * counter at 0, 1 and 2 a new request is sent, and from 3 on none is. Nothing in this class
	 * resets it.
	 */
	public int retryCount = 0;
	public LinearLayout layoutContainer;
	public TextView titleText;
	public boolean bannerErrorFlag;
	/**
	 * The position is used as an index into ads, which setupBanner built the banner images from.
	 * Any exception thrown here, such as a bad index or a non-numeric id while openAdLink parses a
	 * link, is caught and logged.
	 */
	public BannerViewPager.OnClickBannerListener bannerClickListener = new BannerViewPager.OnClickBannerListener() {
		@Override
		public void onBannerClick(int position) {
			try {
				Ad ad = ads.get(position);
				openAdLink(ad);
			}catch (Exception e){
				bannerErrorFlag = false;
				e.printStackTrace();
			}
		}
	};
	/**
	 * Keeps the last activity id parsed from an "activity/detail" banner link.
	 */
	public int activityId = 0;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.i("xxIndex.offline", "onCreateView");
		context = getActivity();
		// The layout and all view setup run only on the first call. Later calls return the same
		// rootView, so the lists, adapters and loaded data survive view recreation.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.v9_xx_offline_index, null);
			this.inflater = LayoutInflater.from(this.getActivity());
			member = application.getCurrentUser();
			imageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading)
					.showImageForEmptyUri(R.drawable.placeholder)
					.showImageOnFail(R.drawable.placeholder)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
			// Runs before initViews, so the user-info fetch that may start here does not depend on
			// any view.
			loadLocalUserInfo();
			initViews();
			bindClickListeners();
			setupViewPager();
		}
		// A View can have only one parent. A reused rootView must be detached from its previous
		// container before the framework adds it again, or adding it throws IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("xxIndex.offline", "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("xxIndex.offline", "onResume");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("xxIndex.offline", "onStop");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels every request in the shared Volley queue tagged "home" when the fragment leaves
		// the foreground.
		CrashApplication.getHttpQueue().cancelAll("home");
		Log.i("xxIndex.offline", "onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("xxIndex.offline", "onDestroy");

	}

	/**
	 * Posts message code 1 instead of calling the loaders directly, so the loads run from
	 * uiHandler's queue.
	 */
	public void initData() {
		Message msg = new Message();
		msg.what = 1;
		uiHandler.sendMessage(msg);
	}


	/**
	 * Base-class hook for deferred loading. It only forwards to initData.
	 */
	@Override
	public void lazyLoad() {
		Log.i("xxOffline.loadData", "loadData");
		initData();
	}

	/**
	 * Fetches a static JSON file of tag icons chosen by the language suffix and splits its
	 * "menuList" array across the three menu pages. Errors are only logged, so the pages keep
	 * their previous tags.
	 */
	private void loadOfflineTags() {
		String url = "https://oss.example/upload220/app/xx/v9/tag/xxOfflineIcon" + LocaleUtils.getLanguageSuffix(context) + ".json";
		new AuthRequest(context, Request.Method.GET, url, "ajaxLoadTagListOffline", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				try {
					// Encodes the response text as ISO-8859-1 and decodes it as UTF-8. If the body
					// was first decoded as Latin-1, this rebuilds the original bytes and reads
					// them as UTF-8, so non-Latin tag names come out right.
					String _decode = URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8");

					JSONObject resultObj = new JSONObject(_decode);
					JSONArray dataArray = resultObj.getJSONArray("menuList");
					parseTags(dataArray);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Despite its name, this fills the category chips: the "data" array of the response goes
	 * through parseCategories. No category is selected here; courses for a category load only when
	 * a chip is tapped.
	 */
	public final void loadOpenClassList() {
		long uid = CrashApplication.getInstance().getUid();
		String url = UrlBuilder.appendAppParams("https://api.example/apiv3/app/lc/offline/index/v11/latestOpenClassXyList/" + uid);
		Log.i("url=", url);
		new AuthRequest(context, Request.Method.GET, url, "latestOpenClassXyList",false) {
			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				try {
					JSONObject resultObj = new JSONObject(response);
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					JSONArray jsonArray = resultObj.getJSONArray("data");
					Log.i("zjbmList", resultObj.toString());
					// A missing "data" key throws JSONException, which is caught below, so
					// categories keep their previous contents.
					parseCategories(jsonArray);
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}
		};
	}

	/**
	 * Requests the latest courses for one category label, with the uid appended as a path segment,
	 * and replaces the courses list with the result. Home data fills the same list, so this
	 * competes with loadHomeData for what the course list shows.
	 */
	public final void loadLatestClassList(String category) {
		long uid = CrashApplication.getInstance().getUid();
		String url = UrlBuilder.appendAppParams("https://api.example/apiv3/app/lc/offline/index/v1/latestClassList/" + category + "/" + uid);
		Log.i("url=", url);
		new AuthRequest(context, Request.Method.GET, url, "latestClassList",false) {
			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				try {
					JSONObject resultObj = new JSONObject(response);
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					JSONArray jsonArray = resultObj.getJSONArray("data");
					parseCourseItems(jsonArray);
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}
		};
	}

	/**
	 * POSTs the user id to a token-login endpoint. On code 0 it opens the given link in
	 * V9XiaoeWebViewActivity with the returned token_key and token_value as extras; any other code
	 * shows the response's "msg" text.
	 */
	private void startXiaoeLogin(final String linkUrl,final String title) {
		Log.i("xiaoe_login_init", "ajaxXiaoeLogin");
		String url = "https://api.example/apiv2/xiaoe/sdk/xe.sdk.account.login";
		url = UrlBuilder.appendAppParams(url);
		Map<String, String> parmas = new HashMap<String, String>();
		parmas.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));

		new AuthRequest(context, Request.Method.POST,
				url, "ajaxXiaoeLogin",  parmas,"",false) {
			@Override
			public void onSuccess(String response) {
				Log.i("xiaoe_result_post=", "response received");
				try {
					JSONObject resultObj = new JSONObject(response);
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					int resCode = resultObj.getInt("code");
					// Only code 0 counts as success. A response missing "code" or "data" throws
					// and is only logged, so no screen opens.
					if (resCode == 0) {
						JSONObject dataObj = resultObj.getJSONObject("data");
						String token_key = dataObj.getString("token_key");
						String token_value = dataObj.getString("token_value");
						Intent intent = new Intent(context, V9XiaoeWebViewActivity.class);
						intent.putExtra("url", linkUrl);
						intent.putExtra("title",title);
						intent.putExtra("token_key", token_key);
						intent.putExtra("token_value", token_value);
						context.startActivity(intent);
					}else{
						Toast.makeText(context,resultObj.getString("msg"),Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}
		};
	}

	/**
	 * Must run after initViews, because it uses the "more" text views and categoryAdapter that
	 * initViews creates.
	 */
	private void bindClickListeners() {
		zjbmMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, V9MyOrderActivity.class);
				intent.putExtra("type","course");
				startActivity(intent);
			}
		});

		onlineMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, V9SearchResultActivity.class);
				// Opens the search results screen with a fixed keyword, so the "more" link for
				// online courses is a preset search.
				intent.putExtra("keyword","回放");
				startActivity(intent);
			}
		});

		activityMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Properties p = new Properties();
				p.setProperty("name", "calander");
				Intent intent = new Intent(getActivity(), V9ActivityListActivity.class);
				// String concatenation gives the extra "series=-1"; sid is -1 and id is 0.
				intent.putExtra("series", "series=" + -1);
				intent.putExtra("title", getString(R.string.college_college));
				intent.putExtra("sid", -1);
				intent.putExtra("id", 0);
				startActivity(intent);
			}
		});

		// Tapping a chip makes it the only checked category, redraws the chips, then loads that
		// category's courses by its xyLabel.
		categoryAdapter.setOnCategoryClickListener(new CourseCategoryAdapter.OnCategoryClickListener() {
			@Override
			public void onItemClick(int position) {
				// Clears the flag on every other category, so at most one chip is checked after
				// each tap.
				for(int i=0;i<categories.size();i++){
					XxCourseCategory category = categories.get(i);
					if(i == position){
						category.setIsChecked(true);
					}else{
						category.setIsChecked(false);
					}
				}
				categoryAdapter.notifyDataSetChanged();
				XxCourseCategory category = categories.get(position);
				// courses is emptied before the request is sent. parseCourseItems clears it again
				// and notifies courseAdapter when the response arrives.
				courses.clear();
				loadLatestClassList(category.getXyLabel());
			}
		});
	}

	/**
	 * Sets a ListView's height to fit every row, so it can sit inside an outer scroll without
	 * scrolling itself. Each row is built with getView and measured unconstrained.
	 */
	private void adjustListViewHeight(ListView listView) {
		Adapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		Log.i(tagName, "etListViewHeightBasedOnChildren: " + adapter.getCount());
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows. For example, 3 rows of 100 px each with a 2
		// px divider give 300 + 2 × 2 = 304 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Rebuilt by loadHomeData from "adList". The banner's positions match these indices because
	 * setupBanner builds the banner from this list in order.
	 */
	public List<Ad> ads = new ArrayList<Ad>();
	/**
	 * Passes the image URL of each ad, in list order, to the banner, applies the library's margin,
	 * timer, indicator and corner settings, and attaches bannerClickListener.
	 */
	private void setupBanner() {
		List<String> adPhotoList = new ArrayList<>();
		for (Ad ad : ads){
			adPhotoList.add(ad.getImageurl());
			Log.i("Home adPhotoList {}", ad.getImageurl());
		}
		bannerPager.initBanner(adPhotoList,false).addPageMargin(100, 10)
				.addStartTimer(5)
				.addPoint(6)
				.addPointBottom(7)
				.addRoundCorners(12)
				.finishConfig()
				.addBannerListener(bannerClickListener);
	}

	/**
	 * Reads the cached user JSON from the application property. If it is blank, or reading or
	 * parsing throws, it falls back to loadMemberInfo.
	 */
	private void loadLocalUserInfo() {
		String cachedUserInfo;
		try {
			cachedUserInfo = application.getProperty("LOCAL_USER_INFOS");
			if (StringUtils.isNotBlank(cachedUserInfo)) {
				userInfo = new JSONObject(cachedUserInfo);
				Log.i("userInfo", cachedUserInfo);
			}else{
				// loadMemberInfo only stores the fetched value, so userInfo stays unset until a
				// later call finds it in the cache.
				loadMemberInfo();
			}
		} catch (Exception e) {
			loadMemberInfo();
		}
	}

	/**
	 * Finds the views, builds the three tag pages and binds each RecyclerView to its adapter and
	 * list. Field adapters created here are needed by bindClickListeners and the parse methods.
	 */
	private void initViews() {
		progressBar = (ProgressBar)rootView.findViewById(R.id.home_progressBar);
		bannerPager = (BannerViewPager)rootView.findViewById(R.id.banner);
		adFrame = (FrameLayout) rootView.findViewById(R.id.fl_ad);
		tabOne = rootView.findViewById(R.id.view1);
		tabTwo = rootView.findViewById(R.id.view2);
		tabThree = rootView.findViewById(R.id.view3);
		pager = (ViewPager) rootView.findViewById(R.id.viewPager);
		pageViews = new ArrayList<View>();
		// The three pages inflate the same menu layout, so each has its own tag_recycler_view,
		// bound below to its own tag list.
		pageOne = inflater.inflate(R.layout.v9_xy_offline_menu, null);
		pageTwo = inflater.inflate(R.layout.v9_xy_offline_menu, null);
		pageThree = inflater.inflate(R.layout.v9_xy_offline_menu, null);
		pageViews.add(pageOne);
		pageViews.add(pageTwo);
		pageViews.add(pageThree);
		tagRecyclerOne = (RecyclerView) pageOne.findViewById(R.id.tag_recycler_view);
		// A five-column vertical grid. parseTags puts at most 15 tags on a page, which fills three
		// rows.
		LinearLayoutManager layoutManager1 = new GridLayoutManager(getActivity(),5);
		layoutManager1.setOrientation(RecyclerView.VERTICAL);
		tagRecyclerOne.setLayoutManager(layoutManager1);
		tagAdapterOne = new IndexTagAdapter(context, tagsOne);
		tagRecyclerOne.setAdapter(tagAdapterOne);

		tagRecyclerTwo = (RecyclerView) pageTwo.findViewById(R.id.tag_recycler_view);
		LinearLayoutManager layoutManager2 = new GridLayoutManager(getActivity(),5);
		layoutManager2.setOrientation(RecyclerView.VERTICAL);
		tagRecyclerTwo.setLayoutManager(layoutManager2);

		tagAdapterTwo = new IndexTagAdapter(context, tagsTwo);
		tagRecyclerTwo.setAdapter(tagAdapterTwo);

		tagRecyclerThree = (RecyclerView) pageThree.findViewById(R.id.tag_recycler_view);
		LinearLayoutManager layoutManager3 = new GridLayoutManager(getActivity(),5);
		layoutManager3.setOrientation(RecyclerView.VERTICAL);
		tagRecyclerThree.setLayoutManager(layoutManager3);
		tagAdapterThree = new IndexTagAdapter(context, tagsThree);
		tagRecyclerThree.setAdapter(tagAdapterThree);

		zjbmMore = (TextView)rootView.findViewById(R.id.zjbm_more);
		recentlyRecycler = (RecyclerView) rootView.findViewById(R.id.recently_recycler_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
		recentlyRecycler.setLayoutManager(layoutManager);
		// Nested scrolling is turned off on the inner lists so the outer layout handles scrolling.
		recentlyRecycler.setNestedScrollingEnabled(false);
		recentAdapter = new EnrollLearningAdapter(context, recentLearnings);
		recentlyRecycler.setAdapter(recentAdapter);
		activityMore = (TextView) rootView.findViewById(R.id.activity_more_click);

		categoryRecycler = (RecyclerView) rootView.findViewById(R.id.category_recycler_view);
		LinearLayoutManager layoutManager5 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
		categoryRecycler.setLayoutManager(layoutManager5);
		categoryRecycler.setNestedScrollingEnabled(false);
		categoryAdapter = new CourseCategoryAdapter(context, categories);
		categoryRecycler.setAdapter(categoryAdapter);

		courseRecycler = (RecyclerView) rootView.findViewById(R.id.course_recycler_view);
		LinearLayoutManager layoutManager6 = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
		courseRecycler.setLayoutManager(layoutManager6);
		courseRecycler.setNestedScrollingEnabled(false);
		courseAdapter = new OfflineCourseListAdapter(context, courses);
		courseRecycler.setAdapter(courseAdapter);

		onlineMore = (TextView) rootView.findViewById(R.id.online_more);
		onlineRecycler = (RecyclerView) rootView.findViewById(R.id.online_recycler_view);
		LinearLayoutManager layoutManager7 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
		onlineRecycler.setLayoutManager(layoutManager7);
		onlineRecycler.setNestedScrollingEnabled(false);
		onlineAdapter = new OfflineCourseAdapter(context, onlineCourses);
		onlineRecycler.setAdapter(onlineAdapter);

		swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout_home);
		swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// Pull-to-refresh reloads only the home data (banner, recent, courses, online); tags and
		// categories are not fetched again.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				loadHomeData();
			}
		});
	}

	/**
	 * Fetches the full member record and stores its data.user string under LOCAL_USER_INFOS, the
	 * key loadLocalUserInfo reads. It does nothing when no network is available.
	 */
	public void loadMemberInfo() {
		if(!NetworkUtils.isNetworkAvailable(context)){
			return;
		}
		long uid = CrashApplication.getInstance().getUid();
		String url = UrlBuilder.appendAppParams("https://api.example/apiv3/app/uc/member/info/v9/getFull/" + uid);
		new AuthRequest(context, Request.Method.GET, url, "member_info",false) {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					JSONObject dataObj = obj.getJSONObject("data");
					String user = dataObj.getString("user");
					// Only the cache is written; the userInfo field is not updated here.
					CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", user);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}
		};
	}

	/**
	 * Loads the same animated GIF from the app's assets into the three "more" icons with Glide.
	 */
	public void loadMoreIcons() {
		ImageView img = (ImageView) rootView.findViewById(R.id.zjbm_more_iv);
		Glide.with(context).load("file:///android_asset/img/icon_more.gif").into(img);
		ImageView activityMoreImg = (ImageView) rootView.findViewById(R.id.activity_more_iv);

		Glide.with(context).load("file:///android_asset/img/icon_more.gif").into(activityMoreImg);

		ImageView onlineMoreImg = (ImageView) rootView.findViewById(R.id.online_more_iv);

		Glide.with(context).load("file:///android_asset/img/icon_more.gif").into(onlineMoreImg);
	}


	/**
	 * Attaches a HomePagerAdapter over the three tag pages, starts on the first page, and
	 * recolours the three indicator views when the page changes.
	 */
	public void setupViewPager() {
		HomePagerAdapter adapter = new HomePagerAdapter();
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
						  int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageSelected(int position) {
				// The page is already selected when this callback fires, so this call does not
				// move the pager.
				pager.setCurrentItem(position);
				// highlight the indicator of the selected page
				if (position == 0) {
					tabOne.setBackground(getResources().getDrawable(R.drawable.btn_purple_shape));
					tabTwo.setBackground(getResources().getDrawable(R.drawable.btn_lightgray_shape));
					tabThree.setBackground(getResources().getDrawable(R.drawable.btn_lightgray_shape));
				} else if (position == 1) {
					tabOne.setBackground(getResources().getDrawable(R.drawable.btn_lightgray_shape));
					tabTwo.setBackground(getResources().getDrawable(R.drawable.btn_purple_shape));
					tabThree.setBackground(getResources().getDrawable(R.drawable.btn_lightgray_shape));
				} else if(position == 2) {
					tabOne.setBackground(getResources().getDrawable(R.drawable.btn_lightgray_shape));
					tabTwo.setBackground(getResources().getDrawable(R.drawable.btn_lightgray_shape));
					tabThree.setBackground(getResources().getDrawable(R.drawable.btn_purple_shape));
				}
			}
		});
	}

	//首页课程（最近报名 分类课程）
	public void loadHomeData() {
		// Gets banner ads, recent enrolments (zjbmList), all courses (allList) and online courses
		// (onlineList) in one response. A non-zero code shows the server's "message" text. A parse
		// failure or network error sends the request again while retryCount is below 3.
		long uid = CrashApplication.getInstance().getUid();
		String url = UrlBuilder.appendAppParams("https://api.example/apiv3/app/lc/offline/index/v11/home/" + uid);
		Log.i("url=", url);
		new AuthRequest(context, Request.Method.GET, url, "index_home",false) {
			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				try {
					// Stops the refresh spinner first, so it stops even when parsing below fails.
					swipeRefresh.setRefreshing(false);
					JSONObject resultObj = new JSONObject(response);
					int resCode = resultObj.getInt("code");
					if (resCode == 0) {
						progressBar.setVisibility(View.GONE);
						// Cleared before parsing, so a failure part-way leaves only the ads read
						// so far.
						ads.clear();

						ObjectMapper mapper = new ObjectMapper();
						mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
								false);

						JSONObject dataObj = resultObj.getJSONObject("data");
						// Any of these four arrays missing from "data" throws JSONException. That
						// goes to the retry branch below, not to the server-message branch.
						JSONArray adArray = dataObj.getJSONArray("adList");
						JSONArray recentList = dataObj.getJSONArray("zjbmList");
						JSONArray courseList = dataObj.getJSONArray("allList");
						JSONArray onlineList = dataObj.getJSONArray("onlineList");


						Log.i("adArray", adArray.toString());
						adFrame.setVisibility(View.VISIBLE);
						for (int i = 0; i < adArray.length(); i++) {
							Ad ad = mapper.readValue(adArray.getJSONObject(i).toString(),
									Ad.class);
							ads.add(ad);
						}

						// The banner is configured only when at least one ad arrived and the host
						// activity still exists and is not finishing.
						if ((ads.size() > 0) && getActivity()!=null && !getActivity().isFinishing()) {
							setupBanner();
						}
						Log.i("zjbmList", recentList.toString());
						parseRecentLearnings(recentList);
						Log.i("allList", courseList.toString());
						// Fills the same courses list that category selection uses, so this
						// replaces any category's courses currently shown.
						parseCourses(courseList);

						Log.i("onlineList", onlineList.toString());
						parseOnlineCourses(onlineList);

					} else {
						String message = resultObj.getString("message");
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// The counter is checked before it is incremented. For example, a first
					// failure at 0 retries and sets it to 1; the fourth failure, at 3, shows the
					// connection toast and hides the ad frame.
					if(retryCount<3){
						loadHomeData();
					}else{
						Toast.makeText(context, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
						adFrame.setVisibility(View.INVISIBLE);
					}
					retryCount = retryCount+1;
					e.printStackTrace();
				}
			}

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				swipeRefresh.setRefreshing(false);
				// Same retry rule as the parse-failure path, but without a toast once retries are
				// used up.
				if(retryCount<3){
					loadHomeData();
				}else{
					adFrame.setVisibility(View.INVISIBLE);
				}
				retryCount = retryCount+1;
			}
		};
	}

	/**
	 * Returns a new list rather than filling a field. If one item fails to map, the items before
	 * it are kept and the rest are skipped.
	 */
	public List<CourseTixi.CourseTixiItem> parseCourseTixiItems(JSONArray dataArray) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
				false);
		List<CourseTixi.CourseTixiItem> courseList = new ArrayList<CourseTixi.CourseTixiItem>();
		try {
			for (int i = 0; i < dataArray.length(); i++) {
				CourseTixi.CourseTixiItem item = mapper.readValue(dataArray.getJSONObject(i).toString(),
						CourseTixi.CourseTixiItem.class);
				courseList.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return courseList;
	}

	/**
	 * Replaces categories with the mapped items. Duplicates are dropped using contains, which
	 * relies on the equals of XxCourseCategory.
	 */
	public final void parseCategories(JSONArray dataArray) {
		try {
			categories.clear();
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			int dataLength = dataArray.length();
			if (dataLength != 0) {
				for (int i = 0; i < dataLength; i++) {
					XxCourseCategory category = mapper.readValue(dataArray.getJSONObject(i).toString(),
							XxCourseCategory.class);
					if (!categories.contains(category)) {
						categories.add(category);
					}
					// The adapter is notified after each item is added.
					categoryAdapter.notifyDataSetChanged();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces courses with the mapped items of one category response. A null array yields an
	 * empty list, and the adapter is still notified.
	 */
	public final void parseCourseItems(JSONArray dataArray) {
		try {
			courses.clear();
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			int dataLength = 0;
			if (dataArray != null) {
				dataLength = dataArray.length();
			}
			if (dataLength != 0) {
				for (int i = 0; i < dataLength; i++) {
					Course course = mapper.readValue(dataArray.getJSONObject(i).toString(),
							Course.class);
					// Skips items equal to one already added, so repeated entries in the response
					// appear once.
					if (!courses.contains(course)) {
						courses.add(course);
					}
				}
			}
			// On an exception while mapping, control jumps to the catch, so the list keeps the
			// items read so far and this notify does not run.
			courseAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces recentLearnings with the mapped "zjbmList" entries, dropping items equal to one
	 * already added, then notifies recentAdapter.
	 */
	private void parseRecentLearnings(JSONArray dataArray) {
		try {
			recentLearnings.clear();
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			int dataLength = dataArray.length();
			if (dataLength != 0) {
				for (int i = 0; i < dataLength; i++) {
					EnrollLearning op = mapper.readValue(dataArray
							.getJSONObject(i).toString(), EnrollLearning.class);
					if (!recentLearnings.contains(op)) {
						recentLearnings.add(op);
					}
				}
			}
			recentAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as parseCourseItems, used for the "allList" array of the home response; both
	 * write to courses and courseAdapter.
	 */
	private void parseCourses(JSONArray dataArray) {
		try {
			courses.clear();
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			int dataLength = 0;
			if (dataArray != null) {
				dataLength = dataArray.length();
			}
			if (dataLength != 0) {
				for (int i = 0; i < dataLength; i++) {
					Course course = mapper.readValue(dataArray.getJSONObject(i).toString(),
							Course.class);
					if (!courses.contains(course)) {
						courses.add(course);
					}
				}
			}
			courseAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces onlineCourses with the mapped "onlineList" entries, dropping items equal to one
	 * already added, then notifies onlineAdapter.
	 */
	private void parseOnlineCourses(JSONArray dataArray) {
		try {
			onlineCourses.clear();
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			int dataLength = dataArray.length();
			if (dataLength != 0) {
				for (int i = 0; i < dataLength; i++) {
					Course course = mapper.readValue(dataArray
							.getJSONObject(i).toString(), Course.class);
					if (!onlineCourses.contains(course)) {
						onlineCourses.add(course);
					}
				}
			}
			onlineAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Splits the tags by their order in the array, 15 per page, across three pages. For example,
	 * 20 tags give 15 on page one, 5 on page two and none on page three. Items from index 45 on
	 * are not placed.
	 */
	private void parseTags(JSONArray dataArray) {
		try {
			allTags.clear();
			tagsOne.clear();
			tagsTwo.clear();
			tagsThree.clear();

			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			int dataLength = dataArray.length();
			Log.i("tag.len", String.valueOf(dataLength));
			// With an empty array the lists are still cleared but the adapters are not notified.
			if (dataLength != 0) {
				for (int i = 0; i < dataLength; i++) {
					XxTag tag = mapper.readValue(dataArray.getJSONObject(i).toString(), XxTag.class);
					if (i < 15) {
						tagsOne.add(tag);
					} else if (i >= 15 && i < 30) {
						tagsTwo.add(tag);
					} else if (i >= 30 && i < 45) {
						tagsThree.add(tag);
					}
				}


				Log.i("tagList1.size",String.valueOf(tagsOne.size()));
				Log.i("tagList2.size",String.valueOf(tagsTwo.size()));
				Log.i("tagList3.size",String.valueOf(tagsThree.size()));

				tagAdapterOne.notifyDataSetChanged();
				tagAdapterTwo.notifyDataSetChanged();
				tagAdapterThree.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Tests the link against patterns in this order and acts only on the first match, so a link
	 * containing several patterns goes to the earliest branch. A null ad or a blank link does
	 * nothing.
	 */
	public void openAdLink(Ad ad) {
		if ((ad != null) && StringUtils.isNotBlank(ad.getLinkurl())) {
			// An exact match on this link does nothing.
			if ("mobile://serverPush".equals(ad.getLinkurl())) {
				// server push links are ignored
			} else if (ad.getLinkurl().contains("activity/detail")) {
				// The id is the text after the last "/". For example, ".../activity/detail/123"
				// gives 123. A non-numeric tail throws NumberFormatException to the caller.
				activityId = Integer.parseInt(ad.getLinkurl()
						.substring(ad.getLinkurl().lastIndexOf("/") + 1).toString());

				Intent mIntent = new Intent(context,
						V9ActivityDetailActivity.class);
				mIntent.putExtra("activityId", activityId);
				startActivity(mIntent);

			} else if (ad.getLinkurl().contains("/wap/fm/sound")) {
				// When isGuester() is true, the sound, album, coupon, vipcard, invitation and
				// recharge branches show a login warning and open V9LoginByWxActivity instead.
				if (CrashApplication.isGuester()) {
					Toast.makeText(
							context,
							getResources().getString(
									net.syrivik.mima96.R.string.activity_login_warning),
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(context, V9LoginByWxActivity.class));
				} else {
					// For example, ".../wap/fm/sound_88.html?albumId=7&x=1" gives albumId 7 (the
					// text after "albumId=" up to "&") and trackId 88 (the text after "sound_" up
					// to the first ".").
					int albumId = Integer.parseInt(ad.getLinkurl()
							.split("albumId=")[1].split("&")[0]);
					int trackId = Integer.parseInt(ad.getLinkurl()
							.split("sound_")[1].split("\\.")[0]);
					Intent mIntent = new Intent(context, FMActivity.class);
					mIntent.putExtra("albumId", albumId);
					mIntent.putExtra("trackId", trackId);
					mIntent.putExtra("flag", 4);
					startActivity(mIntent);
				}
			} else if (ad.getLinkurl().contains("/fm/album")) {
				if (CrashApplication.isGuester()) {
					Toast.makeText(
							context,
							getResources().getString(
									net.syrivik.mima96.R.string.activity_login_warning),
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(context, V9LoginByWxActivity.class));
				} else {
					// The album id is the text after "/fm/album/" up to any "?". For example,
					// ".../fm/album/5?from=x" gives 5.
					int albumId = Integer.parseInt(ad.getLinkurl()
							.split("/fm/album/")[1].split("\\?")[0]);

					Map<String, Object> param = new HashMap<String, Object>();
					param.put("appVersion",
							"Android" + CrashApplication.version);
					param.put("appPlat", "Android");
					// Records an analytics event carrying the app version and platform before
					// opening the album.
					Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", param,1);

					Intent mIntent = new Intent(context, V9FMAlbumDetailActivity.class);
					mIntent.putExtra("albumid", albumId);
					startActivity(mIntent);
				}
			} else if (ad.getLinkurl().contains("mobile://coupon_index")) {
				if (CrashApplication.isGuester()) {
					Toast.makeText(
							context,
							getResources().getString(
									net.syrivik.mima96.R.string.activity_login_warning),
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(context, V9LoginByWxActivity.class));
				} else {
					Intent mIntent = new Intent(context,
							V9CouponCenterActivity.class);
					startActivity(mIntent);
				}
			} else if (ad.getLinkurl().contains("mobile://vipcard")) {
				if (CrashApplication.isGuester()) {
					Toast.makeText(
							context,
							getResources().getString(
									net.syrivik.mima96.R.string.activity_login_warning),
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(context, V9LoginByWxActivity.class));
				} else {
					Intent mIntent = new Intent(context,
							V9VipCardActivity.class);
					mIntent.putExtra("index", 0);
					startActivity(mIntent);
				}
			} else if (ad.getLinkurl().contains("mobile://invitation")) {
				if (CrashApplication.isGuester()) {
					Toast.makeText(
							context,
							getResources().getString(
									net.syrivik.mima96.R.string.activity_login_warning),
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(context, V9LoginByWxActivity.class));
				} else {
					Intent mIntent = new Intent(context,
							V9InviteFriendActivity.class);
					startActivity(mIntent);
				}
			} else if (ad.getLinkurl().contains("mobile://recharge")) {
				if (CrashApplication.isGuester()) {
					Toast.makeText(
							context,
							getResources().getString(
									net.syrivik.mima96.R.string.activity_login_warning),
							Toast.LENGTH_SHORT).show();
					startActivity(new Intent(context, V9LoginByWxActivity.class));
				} else {
					// The recharge event also carries countlySource "home", matching the
					// productType extra passed to the purchase screen.
					Map<String, Object> param = new HashMap<String, Object>();
					param.put("appVersion",
							"Android" + CrashApplication.version);
					param.put("appPlat", "Android");
					String countlySource = "home";
					param.put("countlySource", countlySource);
					Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", param,1);

					Intent mIntent = new Intent(context, V9BuyVipActivity.class);
					mIntent.putExtra("productType", "home");
					startActivity(mIntent);
				}
			} else if (ad.getLinkurl().contains("mobile://mzy")) {
				Intent mIntent = new Intent(context, V9MZYActivity.class);
				mIntent.putExtra("from", "home");
				startActivity(mIntent);
			} else if (ad.getLinkurl().contains("mobile://ohcard")) {
				Intent mIntent = new Intent(context, OhCardActivity.class);
				mIntent.putExtra("from", "home");
				startActivity(mIntent);
			} else if (ad.getLinkurl().contains("mobile://column_index")) {
				try {
					// commit writes the "page" value synchronously, so it is stored before
					// MainActivityV9 is started.
					SharedPreferences sp = context.getSharedPreferences("xx", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("page","package");
					editor.commit();
					Intent mIntent = new Intent(context, MainActivityV9.class);
					mIntent.putExtra("page", "xx");
					startActivity(mIntent);
				} catch (Exception e) {
				}
			} else if (ad.getLinkurl().contains("mobile://column_detail")) {
				try {
					int packageid = Integer.parseInt(ad.getLinkurl().split("id=")[1]);
					Intent mIntent = new Intent(context,
							V9FMPackageDetailActivity.class);
					mIntent.putExtra("isOrder", false);
					mIntent.putExtra("packageId", packageid);
					mIntent.putExtra("title", ad.getName());
					startActivity(mIntent);
				} catch (Exception e) {
				}
			} else if(ad.getLinkurl().contains("xiaoeknow.com") || ad.getLinkurl().contains("xetslk.com") || ad.getLinkurl().contains("citv.cn")){
				try{
					startXiaoeLogin(ad.getLinkurl(), ad.getName());
				}catch (Exception e){
				}
			} else {
				// Any other link opens in a general web view, with the ad's name as the title.
				Intent mIntent = new Intent(context, V9TravelWebViewActivity.class);
				mIntent.putExtra("url", ad.getLinkurl());
				mIntent.putExtra("flag", "home");
				mIntent.putExtra("title", ad.getName());
				startActivity(mIntent);
				Log.i("ss=", ad.getLinkurl());
			}
		}
	}

	/**
	 * Serves the three prebuilt tag pages. Pages are added and removed but never re-inflated, so
	 * each page's RecyclerView and adapter survive paging.
	 */
	public class HomePagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view itself is returned as the key object, which is why isViewFromObject
			// can compare by identity.
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
