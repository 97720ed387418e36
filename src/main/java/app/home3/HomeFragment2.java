/*
 * A home-screen fragment that inflates its layout once, fetches home data and fills an ad banner
 * and a product list from the response. The adapter is bound to allProducts, which is the single
 * list shown on screen; tfProducts and qxProducts hold parsed items that are copied into it when a
 * tab is tapped, and tf items are also appended directly while parsing. Swipe-to-refresh resets
 * the view to the tf tab, empties the shown list and fetches again. Banner taps index into adList
 * and are routed by link text to the matching screen. Analytics sessions start and stop with the
 * fragment.
 */
package app.home3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.adapter.ProductListAdapter;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lzj.gallery.library.views.BannerViewPager;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ActivityDetailNewActivity;
import net.syrivik.mima96.activity.BuyOrSubscriptionActivity;
import net.syrivik.mima96.activity.CouponCenterActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.InviteFriendActivity;
import net.syrivik.mima96.activity.MZYShakeNewActivity;
import net.syrivik.mima96.activity.VipCardActivity;
import net.syrivik.mima96.activity.WebViewCommonActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.report.CountReportListActivity;
import net.syrivik.mima96.domain.Ad;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.cp.CpProduct;
import net.syrivik.mima96.widget.MyFragmentTabHost;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps its inflated view in rootView across view recreations, so views, listeners and the first
 * fetch are set up only once per instance.
 */
public class HomeFragment2 extends BaseFragment{
	public static final int DEFAULT_INDEX = 0;
	/**
	 * Log tag used by fitListViewHeight.
	 */
	public String logTag = getClass().getSimpleName();
	public Context appContext;
	public View rootView;
	public LayoutInflater layoutInflater;
	public LayoutInflater fragmentInflater;
	public ProgressBar progressBar;
	public final CrashApplication application = CrashApplication.getInstance();
	public Member currentMember;
	public RelativeLayout searchLayout;
	public LinearLayout footerLayout;
	public MyFragmentTabHost tabHost;
	/**
	 * The same list instance is handed to the adapter, so the code here only clears and refills it
	 * and then calls notifyDataSetChanged; replacing the object would leave the adapter showing
	 * the old list.
	 */
	public List<CpProduct> allProducts = new ArrayList<CpProduct>();
	public List<CpProduct> tfProducts = new ArrayList<CpProduct>();
	public List<CpProduct> qxProducts = new ArrayList<CpProduct>();
	public boolean hasLoaded = false;
	/**
	 * Read from shared preferences in onCreateView; decides whether the qx tab is visible at
	 * creation and after each refresh.
	 */
	public boolean qxValid = false;
	public boolean adLoadFailed;
	public TextView recordButton;
	public BannerViewPager bannerPager;
	public FrameLayout adContainer;
	public SwipeRefreshLayout refreshLayout;
	public int spareIndex;
	public float density;
	public JSONObject userInfoJson;
	public DisplayImageOptions imageOptions;
	/**
	 * Shared by network errors and parse failures in loadHomeData; it is reset to 0 only after a
	 * successful parse.
	 */
	public int retryCount = 0;
	public LinearLayout tfTabLayout, qxTabLayout;
	public View tfImage, qxImage;
	public TextView moreButton;
	public ListView productListView;

	/**
	 * position is taken as an index into adList, which setupBanner walked in the same order to
	 * build the picture list. Any exception from the lookup or from handleAdClick, such as a bad
	 * number in a link, is caught and printed, so the tap does nothing.
	 */
	public BannerViewPager.OnClickBannerListener bannerClickListener = new BannerViewPager.OnClickBannerListener() {
		@Override
		public void onBannerClick(int position) {
			try {
				Ad ad = adList.get(position);
				handleAdClick(ad);
			} catch (Exception e) {
				adLoadFailed = false;
				e.printStackTrace();
			}
		}
	};

	/**
	 * Must run after initViews, because every listener here uses views and the adapter that
	 * initViews creates.
	 */
	private void setupClickListeners() {
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Countly inform
				Map<String, Object> segmentation2 = new HashMap<>();
				segmentation2.put("appVersion", "Android" + CrashApplication.version);
				segmentation2.put("appPlat", "Android");
				Countly.sharedInstance().events().recordEvent("PERSONALREPORT_LIST", segmentation2, 1);

				Intent intent = new Intent(appContext, CountReportListActivity.class);
				startActivity(intent);
			}
		});

		// Shows the tf marker and replaces the shown items with a copy of tfProducts.
		tfTabLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tfImage.setVisibility(View.VISIBLE);
				qxImage.setVisibility(View.INVISIBLE);
				// Clearing first stops repeated tab taps from piling up items; for example,
				// tapping tf twice with 3 tf items still shows 3 rows, not 6.
				allProducts.clear();
				if (tfProducts.size() != 0) {
					for (int i = 0; i < tfProducts.size(); i++) {
						allProducts.add(tfProducts.get(i));
					}
				}
				productAdapter.notifyDataSetChanged();
			}
		});
		// Mirror of the tf tab: shows the qx marker and replaces the shown items with qxProducts.
		qxTabLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tfImage.setVisibility(View.INVISIBLE);
				qxImage.setVisibility(View.VISIBLE);
				allProducts.clear();
				if (qxProducts.size() != 0) {
					for (int i = 0; i < qxProducts.size(); i++) {
						allProducts.add(qxProducts.get(i));
					}
				}
				productAdapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Created in initViews over allProducts; null until then.
	 */
	public ProductListAdapter productAdapter;

	/**
	 * Looks up every view from rootView, so rootView must already be inflated.
	 */
	private void initViews() {
		progressBar = (ProgressBar) rootView.findViewById(R.id.home_progressBar);
		searchLayout = (RelativeLayout) rootView.findViewById(R.id.home_search_rl);
		recordButton = (TextView) rootView.findViewById(R.id.record_btn);
		bannerPager = (BannerViewPager) rootView.findViewById(R.id.banner);
		adContainer = (FrameLayout) rootView.findViewById(R.id.fl_ad);
		tfTabLayout = (LinearLayout) rootView.findViewById(R.id.cp_tf_ll);
		qxTabLayout = (LinearLayout) rootView.findViewById(R.id.cp_qx_ll);
		tfImage = rootView.findViewById(R.id.tf_img);
		qxImage = rootView.findViewById(R.id.qx_img);
		moreButton = (TextView) rootView.findViewById(R.id.cp_more_click);
		productListView = (ListView) rootView.findViewById(R.id.cp_listview);

		// The adapter reads allProducts directly, so any later change to that list needs a
		// notifyDataSetChanged to appear.
		productAdapter = new ProductListAdapter(getActivity(), allProducts);
		productListView.setAdapter(productAdapter);

		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_home);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// A refresh puts the screen back on the tf tab before refetching, because the new response
		// refills allProducts from tf data only.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (qxValid) {
					qxTabLayout.setVisibility(View.VISIBLE);
				}else {
					qxTabLayout.setVisibility(View.GONE);
				}
				tfImage.setVisibility(View.VISIBLE);
				qxImage.setVisibility(View.INVISIBLE);
				// Needed because parseTfProducts appends to allProducts without clearing it;
				// without this line, every refresh would add a second copy of each tf item.
				allProducts.clear();
				productAdapter.notifyDataSetChanged();
				loadHomeData();
			}
		});
	}

	/**
	 * Builds the home URL from the current uid and creates an AuthRequest tagged "index_home"; its
	 * callbacks drive the banner, the lists and the retry count.
	 */
	public void loadHomeData() {

		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/cp/index/v8/home/"
				+ CrashApplication.getInstance().getUid());
		Log.i("url=", url);
		AuthRequest request = new AuthRequest(appContext, Request.Method.GET, url, "index_home", false) {
			@Override
			public void onError(VolleyError volleyError) {
				volleyError.printStackTrace();
				refreshLayout.setRefreshing(false);
				// Retries while retryCount is below 3. With counts 0, 1 and 2 this calls
				// loadHomeData again, so there are up to three retries; on the fourth failure,
				// with the count at 3, the ad area is hidden instead.
				if (retryCount < 3) {
					loadHomeData();
				} else {
					adContainer.setVisibility(View.INVISIBLE);
				}
				retryCount++;
			}

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				try {
					refreshLayout.setRefreshing(false);
					JSONObject result = new JSONObject(response);
					// A code of 0 marks success; any other code shows the server's message and
					// leaves the current lists untouched.
					if (result.getInt("code") == 0) {
						progressBar.setVisibility(View.GONE);
						// Cleared before refilling so a refresh does not repeat banner entries.
						adList.clear();
						ObjectMapper mapper = new ObjectMapper();
						// Extra JSON fields the Ad and CpProduct classes do not declare are
						// ignored rather than failing the parse.
						mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

						// getJSONObject and getJSONArray throw if a key is absent, so a response
						// missing any of these four arrays goes to the catch block and counts as a
						// failed attempt.
						JSONObject dataJson = result.getJSONObject("data");
						JSONArray adArray = dataJson.getJSONArray("adList");
						JSONArray cpdtArray = dataJson.getJSONArray("cpdtList");
						JSONArray cpArray = dataJson.getJSONArray("jxcpList");
						JSONArray qxcpArray = dataJson.getJSONArray("qxcpList");

						Log.i("adArray", adArray.toString());
						adContainer.setVisibility(View.VISIBLE);
						for (int i = 0; i < adArray.length(); i++) {
							Ad ad = mapper.readValue(adArray.getJSONObject(i).toString(), Ad.class);
							adList.add(ad);
						}
						// The banner is built only when there is at least one ad and the hosting
						// activity is still present and not finishing.
						if (adList.size() > 0 && getActivity() != null && !getActivity().isFinishing()) {
							setupBanner();
						}

						Log.i("cpList", cpArray.toString());
						// tf items go both into tfProducts and straight into the shown list. qx
						// items below go only into qxProducts and appear only when the qx tab is
						// tapped.
						parseTfProducts(cpArray);

						Log.i("qxcpList", qxcpArray.toString());
						parseQxProducts(qxcpArray);
						retryCount = 0;

					} else {
						Toast.makeText(appContext, result.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Any JSON or mapping failure is retried under the same limit as a network
					// error, and shares the same counter.
					if (retryCount < 3) {
						loadHomeData();
					} else {
						Toast.makeText(appContext, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
						adContainer.setVisibility(View.INVISIBLE);
					}
					retryCount++;
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Measures every row with an unspecified size (measure(0, 0)), sums the heights and adds one
	 * divider between each pair of rows. For example, 3 rows of 120 px with a 2 px divider give
	 * 360 + 2 × 2 = 364 px. Setting this as the list height lets the list be as tall as all its
	 * rows.
	 */
	public final void fitListViewHeight(ListView listView) {
		Adapter listAdapter = listView.getAdapter();
		if (listAdapter == null) return;
		Log.i(logTag, "etListViewHeightBasedOnChildren: " + listAdapter.getCount());
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Returns at once when there is no network. Otherwise it builds a request for the full member
	 * record; on success it stores the "user" JSON text in the application under LOCAL_USER_INFOS.
	 * Errors are only printed.
	 */
	public void loadMemberInfo() {
		if (!NetworkUtils.isNetworkAvailable(appContext)) {
			return;
		}
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/"
				+ CrashApplication.getInstance().getUid());
		AuthRequest request = new AuthRequest(appContext, Request.Method.GET, url, "member_info", false) {
			@Override
			public void onError(VolleyError volleyError) {
				volleyError.printStackTrace();

			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject result = new JSONObject(response);
					JSONObject dataJson = result.getJSONObject("data");
					String user = dataJson.getString("user");

					// When the response carries isSubcompanyDeputy beside the user object, that
					// flag is copied into the user object before the object is stored.
					if (dataJson.has("isSubcompanyDeputy")) {
						JSONObject jsonObject = dataJson.getJSONObject("user");
						jsonObject.put("isSubcompanyDeputy", dataJson.getBoolean("isSubcompanyDeputy"));
						user = jsonObject.toString();
					}

					CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", user);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * Filled by loadHomeData and read by setupBanner and by the banner click listener, which both
	 * use the same index order.
	 */
	public List<Ad> adList = new ArrayList<>();
	/**
	 * Builds the picture list in adList order, so banner position n opens adList.get(n).
	 */
	public final void setupBanner() {
		List<String> pics = new ArrayList<>();
		for (Ad ad: adList) {
			pics.add(ad.getImageurl());
			Log.i("Home adPhotoList {}", ad.getImageurl());
		}
		bannerPager.initBanner(pics, false)
				.addPageMargin(100, 10)
				.addStartTimer(5).addPoint(6)
				.addPointBottom(7).addRoundCorners(12)
				.finishConfig()
				.addBannerListener(bannerClickListener);
	}

	/**
	 * Clears tfProducts but not allProducts, so callers must empty the shown list themselves, as
	 * the refresh listener does. Duplicates are dropped through contains, which relies on
	 * CpProduct's equals. If an item fails to map, the items before it stay and the adapter is not
	 * notified.
	 */
	public final void parseTfProducts(JSONArray array) {

		tfProducts.clear();
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			int len = array.length();
			// An empty array returns before notifying or resizing, so the list keeps whatever it
			// last showed.
			if (len == 0) return;
			for (int i=0; i < len; i++) {
				JSONObject object = array.getJSONObject(i);
				CpProduct cpProduct = objectMapper.readValue(object.toString(), CpProduct.class);
				if (!tfProducts.contains(cpProduct)) {
					tfProducts.add(cpProduct);
					allProducts.add(cpProduct);
				}
			}
			for (CpProduct product: allProducts) {
				Log.i("cpProduct", product.getTitle());
			}
			productAdapter.notifyDataSetChanged();
			// Resized after the notify so the height reflects the new row count.
			fitListViewHeight(productListView);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same parsing and duplicate check as the tf version, but it touches neither the shown list
	 * nor the adapter.
	 */
	public final void parseQxProducts(JSONArray array) {
		qxProducts.clear();
		try {

			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			int len = array.length();
			if (len == 0) return;
			for (int i=0; i < len; i++) {
				JSONObject object = array.getJSONObject(i);
				CpProduct cpProduct = objectMapper.readValue(object.toString(), CpProduct.class);
				if (!qxProducts.contains(cpProduct)) {
					qxProducts.add(cpProduct);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Holds the id parsed from the most recent activity-detail banner link.
	 */
	public int lastActivityId = 0;

	public void handleAdClick(Ad ad) {
		if(ad == null) return;
		if(StringUtils.isNotBlank(ad.getLinkurl())){
			if(!"mobile://serverPush".equals(ad.getLinkurl())){
				if (ad.getLinkurl().contains("activity/detail")) {
					// Takes the text after the last slash, for example ".../activity/detail/42"
					// gives 42. A trailing slash or query makes parseInt throw, and the banner
					// listener catches it.
					String activityIdText = ad.getLinkurl().substring(ad.getLinkurl().lastIndexOf("/") +1);
					lastActivityId = Integer.parseInt(activityIdText);
					Intent intent = new Intent(appContext, ActivityDetailNewActivity.class);
					intent.putExtra("activityId", lastActivityId);
					startActivity(intent);
				} else if (ad.getLinkurl().contains("/wap/fm/sound")) {
					if(CrashApplication.isGuester()){
						Toast.makeText(appContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(appContext, LoginByWxActivity.class));
						return;
					}
					// For ".../wap/fm/sound_15.html?albumId=7&x=1", albumId is the text between
					// "albumId=" and the next "&", which is 7. trackId is the text between
					// "sound_" and the next ".", which is 15.
					int albumId = Integer.parseInt(ad.getLinkurl().split("albumId=")[1].split("&")[0]);
					int trackId = Integer.parseInt(ad.getLinkurl().split("sound_")[1].split("\\.")[0]);
					Intent intent = new Intent(appContext, FMActivity.class);
					intent.putExtra("albumId", albumId);
					intent.putExtra("trackId", trackId);
					intent.putExtra("flag", 4);
					startActivity(intent);
				} else if (ad.getLinkurl().contains("/fm/album")) {
					if(CrashApplication.isGuester()){
						Toast.makeText(appContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(appContext, LoginByWxActivity.class));
						return;
					}
					// For ".../fm/album/9?from=x", the id is the text after "/fm/album/" up to
					// "?", which is 9; a link with no "?" takes the rest of the string.
					int albumId = Integer.parseInt(ad.getLinkurl().split("/fm/album/")[1].split("\\?")[0]);
					// Countly inform
					Map<String, Object> segmentation2 = new HashMap<>();
					segmentation2.put("appVersion", "Android" + CrashApplication.version);
					segmentation2.put("appPlat", "Android");
					Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", segmentation2, 1);
					Intent intent = new Intent(appContext, V9FMAlbumDetailActivity.class);
					intent.putExtra("albumid", albumId);
					startActivity(intent);
				}else if(ad.getLinkurl().contains("mobile://coupon_index")){
					if(CrashApplication.isGuester()){
						Toast.makeText(appContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(appContext, LoginByWxActivity.class));
						return;
					}
					startActivity(new Intent(appContext, CouponCenterActivity.class));
				}else if(ad.getLinkurl().contains("mobile://vipcard")){
					if(CrashApplication.isGuester()){
						Toast.makeText(appContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(appContext, LoginByWxActivity.class));
						return;
					}
					Intent intent = new Intent(appContext, VipCardActivity.class);
					intent.putExtra("index", 0);
					startActivity(intent);
				}else if(ad.getLinkurl().contains("mobile://invitation")){
					if(CrashApplication.isGuester()){
						Toast.makeText(appContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(appContext, LoginByWxActivity.class));
						return;
					}
					Properties idd2 = new Properties();
					idd2.setProperty("name", "invite");
					startActivity(new Intent(appContext, InviteFriendActivity.class));
				}else if(ad.getLinkurl().contains("mobile://recharge")){
					if(CrashApplication.isGuester()){
						Toast.makeText(appContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(appContext, LoginByWxActivity.class));
						return;
					}

					// Countly inform
					Map<String, Object> segmentation = new HashMap<>();
					segmentation.put("appVersion", "Android" + CrashApplication.version);
					segmentation.put("appPlat", "Android");
					segmentation.put("countlySource", "home");
					// The recharge event also carries a "home" source, unlike the other analytics
					// events here.
					Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);

					Intent intent = new Intent(appContext, BuyOrSubscriptionActivity.class);
					intent.putExtra("productType", "home");
					startActivity(intent);
				}else if(ad.getLinkurl().contains("mobile://mzy")){
					Intent intent = new Intent(appContext, MZYShakeNewActivity.class);
					intent.putExtra("from", "home");
					startActivity(intent);
				}else if(ad.getLinkurl().contains("mobile://ohcard")){
					Intent intent = new Intent(appContext, OhCardActivity.class);
					intent.putExtra("from", "home");
					startActivity(intent);
				} else if (ad.getLinkurl().contains("/cp/app/product/")) {
					// /cp/app/product/产品ID
					try {
						// The product id must be the whole remainder after "/cp/app/product/", for
						// example 12, which opens the bundled asset cp/12.html. Any parse failure
						// returns quietly without opening anything.
						String[] strings = ad.getLinkurl().split("/cp/app/product/");
						int projectId = Integer.parseInt(strings[1]);
						Intent intent = new Intent(appContext, WebViewCommonActivity.class);
						intent.putExtra("url", "file:///android_asset/cp/" + projectId + ".html");
						intent.putExtra("title", ad.getName());
						startActivity(intent);
					} catch (Exception e) {
						return;
					}
				}else{
					// Any other link opens unchanged in the common web view, with the ad name as
					// its title.
					Intent intent = new Intent(appContext, WebViewCommonActivity.class);
					intent.putExtra("url", ad.getLinkurl());
					intent.putExtra("flag", "home");
					intent.putExtra("title", ad.getName());
					startActivity(intent);
					Log.i("ss=", ad.getLinkurl());
				}
			}
		}
	}

	/**
	 * Everything inside the null check runs only on the first call. Later calls reuse the cached
	 * view, its listeners and its loaded data without fetching again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		appContext = getActivity();
		if (rootView == null) {
			// Inflated with no parent, so the cached view can later be attached to whichever
			// container the fragment gets.
			rootView = inflater.inflate(R.layout.cp, null);
			layoutInflater = LayoutInflater.from(getActivity());

			currentMember = application.getCurrentUser();
			fragmentInflater = getLayoutInflater();
			imageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading)
					.showImageForEmptyUri(R.drawable.placeholder)
					.showImageOnFail(R.drawable.placeholder)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
			// Order matters: views and the adapter first, then listeners that use them, then the
			// fetch whose callbacks touch them.
			initViews();
			setupClickListeners();
			loadHomeData();

			// Reads the "isvalid" flag from the private "quanxi" preferences, defaulting to false
			// when it is absent.
			SharedPreferences sharedPreferences = appContext.getSharedPreferences("quanxi", Context.MODE_PRIVATE);
			if (sharedPreferences != null) {
				this.qxValid = sharedPreferences.getBoolean("isvalid", false);
				Log.i("qx.isvalid", String.valueOf(qxValid));
			}

			if (qxValid) {
				qxTabLayout.setVisibility(View.VISIBLE);
			}else {
				qxTabLayout.setVisibility(View.GONE);
			}
		}

		// 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels queued requests tagged "home" in the application's shared request queue when the
		// fragment pauses.
		CrashApplication.getHttpQueue().cancelAll("home");
	}

	@Override 
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session starts and stops alongside the fragment's own onStart and onStop.
		Countly.sharedInstance().onStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

}
