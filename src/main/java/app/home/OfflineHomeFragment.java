/*
 * Builds an offline-course home screen as a lazily loaded fragment. A first load posts a message
 * to a main-thread Handler, which fetches two things over authenticated requests: the home payload
 * (banner ads, an activity course list and a fallback online course list) and a separate tag menu.
 * Parsed entries are written into lists that the RecyclerView adapters created in initViews
 * already hold, so each parse clears and refills those same lists and then notifies its adapter. A
 * banner tap maps a page index back into adList, and handleAdClick routes that ad's link to a
 * screen by substring match, sending guests to log in for some targets. Pull-to-refresh reloads
 * only the home payload, and failures of that load retry under the shared retryCount.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter3.OfflineCourseAdapter;
import app.adapter3.OfflineCourseAdapter2;
import app.adapter3.XyTagAdapter;
import app.home3.LazyLoadFragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lzj.gallery.library.views.BannerViewPager;

import ly.count.android.sdk.Countly;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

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
import net.syrivik.mima96.activity.search.V9SearchResultActivity;
import net.syrivik.mima96.domain.Ad;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.xy.XyTag;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 线下首页
 */
public class OfflineHomeFragment extends LazyLoadFragment {
    /**
     * Computed at construction from the runtime class, so a subclass logs under its own name;
     * setListViewHeightBasedOnChildren uses it.
     */
    public String logTag = getClass().getSimpleName();
    /**
     * Application singleton read once when the fragment object is created; it supplies the current
     * user and the LOCAL_USER_INFOS property store.
     */
    public final CrashApplication app = CrashApplication.getInstance();
    public ProgressBar progressBar;
    //分类关联按钮
    public TextView fastMenuOne, fastMenuTwo;
    //广告轮播
    public BannerViewPager banner;
    public ScrollView scrollView;
    public FrameLayout adContainer;

    //分类列表
    public List<XyTag> tags = new ArrayList<XyTag>();
    public LinearLayout tagTitleLayout, tagLayout;
    public RecyclerView tagRecyclerView;
    public XyTagAdapter tagAdapter;

    //活动专辑
    public TextView extraTv;
    public TextView activityMore;
    public LinearLayout courseLayout;

    public RecyclerView courseRecyclerView;
    public OfflineCourseAdapter2 courseAdapter;
    /**
     * Backs courseAdapter and is refilled in place by parseCourses from the home payload's allList
     * array.
     */
    public List<Course> courses = new ArrayList<Course>();
    public List<Course> pendingCourses = new ArrayList<Course>();

    //兜底线上课程
    public TextView onlineMore;
    public RecyclerView onlineRecyclerView;
    public OfflineCourseAdapter onlineAdapter;
    /**
     * Backs onlineAdapter, the horizontal row, and is refilled in place by parseOnlineCourses from
     * the payload's onlineList array.
     */
    public List<Course> onlineCourses = new ArrayList<Course>();

    /**
     * Read from the application in onCreateView, and only when the root view is first inflated.
     */
    public Member currentMember;
    public LayoutInflater layoutInflater;
    public View rootView;
    public Context context;
    /**
     * Cached member profile parsed from the LOCAL_USER_INFOS property. It stays null when that
     * property is blank or not valid JSON, because loadMemberInfo only stores the fetched profile
     * and does not set this field.
     */
    public JSONObject userInfo;
    public SwipeRefreshLayout swipeRefreshLayout;
    public DisplayImageOptions displayOptions;
    public Animation animation;
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener tracker = new FadeInDisplayListener();
    public ImageLoader imageLoader = ImageLoader.getInstance();

    //banner
    public boolean adClickFailed;
    /**
     * Created with the no-argument constructor, so it is tied to the looper of the thread that
     * constructs the fragment. Message 1 starts both the home payload request and the tag menu
     * request from that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadHomeData();
                    loadTagList();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shared by network errors and parse failures of loadHomeData. Retries run while it is 0, 1 or
     * 2, so at most three retries follow the first attempt, and the fourth failure hides the ad
     * container. A successful load resets it, so that budget covers failures in a row, including
     * pull-to-refresh loads.
     */
    public int retryCount = 0;

    /**
     * Fetches a static JSON file holding the tag menu and passes its menuList array to parseTags.
     * Failures of the request or of parsing are only logged, with no retry, so the tag section
     * keeps whatever it last showed.
     */
    private void loadTagList() {
        String url = "https://oss.courseapp.example/upload220/app/appnewxy.json";
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "ajaxLoadTagListXy", false) {

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("ajaxLoadTagList", "onMySuccess: " + response);
                try {
                    // Re-encodes the response text as ISO-8859-1 bytes and decodes those bytes as
                    // UTF-8, which restores Chinese text when a UTF-8 body was read as Latin-1
                    // characters. URLEncoder and URLDecoder carry the bytes across as percent
                    // escapes.
                    String jsonStr = URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8");
                    JSONObject object = new JSONObject(jsonStr);
                    JSONArray tagJSONArray = object.getJSONArray("menuList");
                    parseTags(tagJSONArray);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Exchanges the current uid for a login token pair at the server, then opens the in-app web
     * page with url, title, token_key and token_value as extras. A non-zero code shows the
     * server's msg text instead. Request or parse failures are only logged, so the tap then has no
     * visible effect.
     */
    private void openXiaoeWebView(String url, String title) {
        Log.i("xiaoe_login_init", "ajaxXiaoeLogin");
        String loginApi = "https://api.courseapp.example/apiv2/xiaoe/sdk/xe.sdk.account.login";
        loginApi = UrlBuilder.appendAppParams(loginApi);
        Map<String, String> params = new HashMap();
        params.put("user_id", CrashApplication.getInstance().getUid() + "");
        new AuthRequest(this.context, Request.Method.POST, loginApi, "ajaxXiaoeLogin", params, "", false) {

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                // 响应中含登录令牌，不写入日志
                Log.i("xiaoe_result_post=", "response received");
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    if (code == 0) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        String tokenKey = jsonObject.getString("token_key");
                        String tokenValue = jsonObject.getString("token_value");
                        Intent intent = new Intent(context, V9XiaoeWebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        intent.putExtra("token_key", tokenKey);
                        intent.putExtra("token_value", tokenValue);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Wires the two quick-jump tabs, which highlight themselves and scroll the page, and the two
     * "more" links, which open list screens.
     */
    private void bindClickListeners() {
        fastMenuOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfflineHomeFragment.this.fastMenuOne.setBackground(getResources().getDrawable(R.drawable.v9_btn_light_purple_round_30_shape2));
                OfflineHomeFragment.this.fastMenuTwo.setBackground(null);
                // Posting defers the scroll to a later pass of the UI thread, so the section
                // heights are read after any pending layout. The target adds the current scrollY,
                // so it is an offset from where the page is now: with scrollY 0 and heights of 40,
                // 300, 500 and 50 px, the page scrolls to 40+300+500+50+60 = 950.
                scrollView.post(new Runnable() {
                    public void run() {
                        // 此处为滚动目标位置
                        final int pos = scrollView.getScrollY()
                                + fastMenuOne.getHeight()
                                + adContainer.getHeight()
                                + tagLayout.getHeight()
                                + tagTitleLayout.getHeight() + 60;
                        // 使用smoothScrollTo平滑滚动到目标位置
                        scrollView.smoothScrollTo(0, pos);
                    }
                });
            }
        });
        fastMenuTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfflineHomeFragment.this.fastMenuOne.setBackground(null);
                OfflineHomeFragment.this.fastMenuTwo.setBackground(getResources().getDrawable(R.drawable.v9_btn_light_purple_round_30_shape2));
                // Same calculation as the first tab, except the fixed 60 px is replaced by the
                // height of the activity course block, so the scroll lands past that block on the
                // fallback online section.
                scrollView.post(new Runnable() {
                    public void run() {
                        // 此处为滚动目标位置
                        final int pos = scrollView.getScrollY()
                                + fastMenuOne.getHeight()
                                + adContainer.getHeight()
                                + tagLayout.getHeight()
                                + tagTitleLayout.getHeight()
                                + courseLayout.getHeight();
                        // 使用smoothScrollTo平滑滚动到目标位置
                        scrollView.smoothScrollTo(0, pos);
                    }
                });
            }
        });
        onlineMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OfflineHomeFragment.this.context, V9SearchResultActivity.class);
                // Opens search results for a fixed keyword rather than a dedicated list screen.
                intent.putExtra("keyword", "回放");
                startActivity(intent);
            }
        });

        activityMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties properties = new Properties();
                properties.setProperty("name", "calander");
                // Passes fixed values (series=-1, sid -1, id 0) together with the college title
                // string; what those values select is decided by V9ActivityListActivity.
                Intent intent = new Intent(getActivity(), V9ActivityListActivity.class);
                intent.putExtra("series", "series=-1");
                intent.putExtra("title", getString(R.string.college_college));
                intent.putExtra("sid", -1);
                intent.putExtra("id", 0);
                startActivity(intent);
            }
        });
    }

    /**
     * Forces a ListView to the full height of its rows, so that inside a ScrollView every row is
     * laid out and the outer view does the scrolling. Each row is built by the adapter and
     * measured with measure(0, 0), meaning unspecified width and height. For example, three 100 px
     * rows with a 2 px divider give 3*100 + 2*2 = 304 px.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        Log.i(logTag, "etListViewHeightBasedOnChildren: " + listAdapter.getCount());
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

        listView.setLayoutParams(params);
    }

    public List<Ad> adList = new ArrayList<>();
    /**
     * Holds the last id parsed from an activity/detail ad link in handleAdClick.
     */
    public int activityId = 0;

    /**
     * Builds the image URL list in adList order, so the page index the banner reports to
     * bannerClickListener is also the index of the matching Ad. It is called only from
     * loadHomeData, after adList has been refilled and found non-empty.
     */
    private void startBanner() {
        List<String> urlList = new ArrayList<>();
        for (Ad adInfoModel : adList) {
            urlList.add(adInfoModel.getImageurl());
            Log.i("Home adPhotoList {}", adInfoModel.getImageurl());
        }
        this.banner.initBanner(urlList, false)
                .addPageMargin(100, 10)//设置为轮播时候页面宽高,单位:dp
                .addStartTimer(5)//设置轮播间隔时间,单位:秒
                .addPoint(6)
                .addPointBottom(7)
                .addRoundCorners(12)//圆点的间隔距离
                .finishConfig()//开始轮播
                .addBannerListener(bannerClickListener); // 设置BannerItem的点击事件

    }

    /**
     * Uses the cached profile when one is present. A blank or unparsable value falls back to
     * loadMemberInfo, which refreshes the cache for a later call but leaves userInfo unset for
     * now.
     */
    private void loadLocalUserInfo() {
        try {
            String localUserInfo = app.getProperty("LOCAL_USER_INFOS");
            if (StringUtils.isNotBlank(localUserInfo)) {
                this.userInfo = new JSONObject(localUserInfo);
                Log.i("userInfo", localUserInfo);
            } else {
                loadMemberInfo();
            }
        } catch (Exception ignored) {
            loadMemberInfo();
        }
    }


    /**
     * Entry point from LazyLoadFragment; it only posts message 1, so the requests start from the
     * handler.
     */
    @Override
    public void lazyLoad() {
        Log.i("xxOffline.loadData", "loadData");
        initData();
    }

    /**
     * Sends what = 1 through handler instead of calling the loaders directly, so they run later as
     * a queued message on the handler's thread.
     */
    public void initData() {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("xyIndex.offline", "onCreateView");
        context = getActivity();
        // The inflated view and its wiring are kept across view re-creation, so views, adapters,
        // listeners and the user lookup are set up once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.v9_xy_all, null);
            layoutInflater = LayoutInflater.from(getActivity());
            currentMember = app.getCurrentUser();
            // Image options: a loading drawable while fetching, a placeholder for an empty URI or
            // a failure, and caching in both memory and disk.
            this.displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.placeholder)
                    .showImageOnFail(R.drawable.placeholder)
                    .cacheInMemory(true).cacheOnDisc(true)
                    .build();
            loadLocalUserInfo();
            initViews();
            bindClickListeners();

        }
        // A cached rootView may still be attached to the container from a previous creation.
        // Android rejects adding a view that already has a parent, so it is detached before being
        // returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("xyIndex.offline", "onDestroy");

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels every request in the shared Volley queue whose tag is "home" when the fragment
        // pauses.
        CrashApplication.getHttpQueue().cancelAll("home");
        Log.i("xyIndex.offline", "onPause");

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("xyIndex.offline", "onResume");

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("xyIndex.offline", "onStart");

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("xyIndex.offline", "onStop");

    }


    /**
     * Looks up views from rootView, so it must run after inflation. It gives each RecyclerView a
     * linear layout manager and an adapter over this fragment's own lists.
     */
    private void initViews() {

        progressBar = (ProgressBar) rootView.findViewById(R.id.home_progressBar);
        //通过下划位置定位的菜单
        fastMenuOne = (TextView) rootView.findViewById(R.id.fast_menu_tv1);
        fastMenuTwo = (TextView) rootView.findViewById(R.id.fast_menu_tv2);
        //广告轮播
        banner = (BannerViewPager) rootView.findViewById(R.id.banner);
        adContainer = (FrameLayout) rootView.findViewById(R.id.fl_ad);

        //分类
        tagTitleLayout = (LinearLayout) rootView.findViewById(R.id.home_tag_title_ll);
        tagLayout = (LinearLayout) rootView.findViewById(R.id.home_tag_ll);

        tagRecyclerView = (RecyclerView) rootView.findViewById(R.id.tag_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        tagRecyclerView.setLayoutManager(linearLayoutManager);
        // Nested scrolling is turned off on each list so the enclosing ScrollView takes the scroll
        // gestures.
        tagRecyclerView.setNestedScrollingEnabled(false);
        tagAdapter = new XyTagAdapter(context, tags);
        tagRecyclerView.setAdapter(tagAdapter);

        //活动专辑
        courseLayout = (LinearLayout) rootView.findViewById(R.id.course_ll);
        activityMore = (TextView) rootView.findViewById(R.id.activity_more_click);

        courseRecyclerView = (RecyclerView) rootView.findViewById(R.id.course_recycler_view);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        courseRecyclerView.setLayoutManager(linearLayoutManager);
        courseRecyclerView.setNestedScrollingEnabled(false);
        courseAdapter = new OfflineCourseAdapter2(context, courses);
        courseRecyclerView.setAdapter(courseAdapter);


        //兜底线上课程
        onlineMore = (TextView) rootView.findViewById(R.id.online_more);
        onlineRecyclerView = (RecyclerView) rootView.findViewById(R.id.online_recycler_view);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        onlineRecyclerView.setLayoutManager(linearLayoutManager);
        onlineRecyclerView.setNestedScrollingEnabled(false);
        onlineAdapter = new OfflineCourseAdapter(context, onlineCourses);
        onlineRecyclerView.setAdapter(onlineAdapter);

        //下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_home);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Refresh reloads only the home payload; the tag menu is fetched only through message 1.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomeData();
            }
        });
        scrollView = (ScrollView) rootView.findViewById(com.mobile.auth.R.id.scrollView);
        // The scroll view's height is set to the display height in pixels, taken from the window's
        // default display. The change is made on the existing LayoutParams object.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeigh = dm.heightPixels;
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        layoutParams.height = screenHeigh;
    }

    /**
     * Rebuilds courses from a JSON array of course objects, skipping any element equal (by
     * Course.equals) to one already added. A null array counts as empty, so the list is cleared
     * and the adapter notified. An element that fails to map stops the loop, leaving the courses
     * read so far in the list without a notify.
     */
    private void parseCourses(JSONArray array) {
        try {
            this.courses.clear();
            int i = 0;
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int n = array != null ? array.length() : 0;

            for (i = 0; i < n; i++) {
                Course course = mapper.readValue(array.getJSONObject(i).toString(), Course.class);
                if (!this.courses.contains(course)) {
                    this.courses.add(course);
                }
            }
            this.courseAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same mapping as parseCourses, but into onlineCourses. Here a null array throws inside the
     * try, so the list is cleared and the adapter is not told.
     */
    private void parseOnlineCourses(JSONArray array) {
        try {
            this.onlineCourses.clear();
            int i = 0;
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int n = array.length();
            if (n != 0) {
                for (i = 0; i < n; i++) {
                    Course course = mapper.readValue(array.getJSONObject(i).toString(), Course.class);
                    if (!this.onlineCourses.contains(course)) {
                        this.onlineCourses.add(course);
                    }
                }
            }
            this.onlineAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps menuList entries to XyTag, dropping duplicates. The adapter is notified only when the
     * array has elements, so an empty array clears tags without a redraw request.
     */
    private void parseTags(JSONArray array) {
        try {
            this.tags.clear();
            int i = 0;
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int n = array.length();
            if (n != 0) {
                for (i = 0; i < n; i++) {
                    XyTag xyTag = mapper.readValue(array.getJSONObject(i).toString(), XyTag.class);
                    if (!this.tags.contains(xyTag)) {
                        this.tags.add(xyTag);
                    }
                }
                this.tagAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Requests the home payload for the current uid. On code 0 it rebuilds the banner ads, the
     * allList courses and the onlineList courses, and resets retryCount. A non-zero code only
     * shows the server message and leaves the count unchanged. Network errors and any exception
     * while reading the body go through the retry budget described at retryCount.
     */
    public void loadHomeData() {
        String url = UrlBuilder.appendAppParams("https://api.courseapp.example/apiv3/app/lc/offline/index/v9/home/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(this.context, Request.Method.GET, url, "index_home", false) {

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                // Stops the pull-to-refresh spinner before retrying, so the spinner is not shown
                // while retries run.
                swipeRefreshLayout.setRefreshing(false);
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
                    swipeRefreshLayout.setRefreshing(false);
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    if (code == 0) {
                        progressBar.setVisibility(View.GONE);
                        adList.clear();

                        // getJSONArray throws when a key is missing, so a payload lacking any of
                        // the three arrays falls into the catch and counts as a failed attempt.
                        JSONObject jsonObject = object.getJSONObject("data");
                        JSONArray adArray = jsonObject.getJSONArray("adList");
                        JSONArray onlineArray = jsonObject.getJSONArray("allList");
                        JSONArray allArray = jsonObject.getJSONArray("onlineList");
                        Log.i("adArray", adArray.toString());
                        // Shows the ad area again here, after an earlier run of failures may have
                        // hidden it.
                        adContainer.setVisibility(View.VISIBLE);
                        for (int i = 0; i < adArray.length(); i++) {
                            Ad ad = mapper.readValue(adArray.getJSONObject(i).toString(), Ad.class);
                            adList.add(ad);
                        }
                        // Restarts the banner only when there is at least one ad and the hosting
                        // activity is still present and not finishing.
                        if (adList.size() > 0 && getActivity() != null && !getActivity().isFinishing()) {
                            startBanner();
                        }

                        Log.i("allList", onlineArray.toString());
                        // The allList array fills the activity course list, and the onlineList
                        // array fills the fallback online row.
                        parseCourses(onlineArray);
                        Log.i("onlineList", allArray.toString());
                        parseOnlineCourses(allArray);
                        retryCount = 0;

                    } else {
                        Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    // Unlike onError, this path also shows the connection-failed toast once the
                    // budget is spent.
                    if (retryCount < 3) {
                        loadHomeData();
                    } else {
                        Toast.makeText(context, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                    retryCount++;
                    ex.printStackTrace();
                }
            }
        };
    }


    /**
     * 加载会员信息
     */
    public void loadMemberInfo() {
        // Skips the request silently when no network is reported.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        String url = UrlBuilder.appendAppParams("https://api.courseapp.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());
        new AuthRequest(this.context, Request.Method.GET, url, "member_info", false) {

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    String user = data.getString("user");
                    // Stores the data.user value as a string under the same key that
                    // loadLocalUserInfo reads.
                    app.setProperty("LOCAL_USER_INFOS", user);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }


    /**
     * Routes a banner ad by substring tests on its link, taking the first branch that matches in
     * the order written. Null ads, blank links and the serverPush link do nothing. The sound,
     * album, coupon, vipcard, invitation and recharge branches send guests to the login screen
     * with a warning toast instead; the other branches open for anyone. Number-parsing errors in
     * the activity, sound and album branches propagate to the caller, bannerClickListener.
     */
    public void handleAdClick(Ad ad) {
        if (ad != null && StringUtils.isNotBlank(ad.getLinkurl())) {
            if (!"mobile://serverPush".equals(ad.getLinkurl())) {
                if (ad.getLinkurl().contains("activity/detail")) {
                    // The id is everything after the last slash: a link ending in
                    // activity/detail/42 gives 42, which is also kept in activityId.
                    this.activityId = Integer.parseInt(ad.getLinkurl().substring(ad.getLinkurl().lastIndexOf("/") + 1).toString());
                    Intent intent = new Intent(context, V9ActivityDetailActivity.class);
                    intent.putExtra("activityId", activityId);
                    startActivity(intent);
                } else if (ad.getLinkurl().contains("/wap/fm/sound")) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(
                                R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(context, V9LoginByWxActivity.class));
                        return;
                    }
                    // albumId is read between "albumId=" and the next "&", and trackId between
                    // "sound_" and the next dot. For example,
                    // .../wap/fm/sound_77.html?albumId=12&x=1 gives albumId 12 and trackId 77.
                    int albumId1 = Integer.parseInt(ad.getLinkurl().split("albumId=")[1].split("&")[0]);
                    int trackId = Integer.parseInt(ad.getLinkurl().split("sound_")[1].split("\\.")[0]);
                    Intent intent = new Intent(context, FMActivity.class);
                    intent.putExtra("albumId", albumId1);
                    intent.putExtra("trackId", trackId);
                    intent.putExtra("flag", 4);
                    startActivity(intent);
                } else if (ad.getLinkurl().contains("/fm/album")) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(
                                R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(context, V9LoginByWxActivity.class));
                        return;
                    }
                    // The album id is the segment after /fm/album/ up to any query, so
                    // /fm/album/35?from=ad gives 35. An analytics event is recorded before the
                    // album opens.
                    int albumId3 = Integer.parseInt(ad.getLinkurl().split("/fm/album/")[1].split("\\?")[0]);
                    Map<String, Object> segmentation1 = new HashMap<String, Object>();
                    segmentation1.put("appVersion", "Android" + CrashApplication.version);
                    segmentation1.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", segmentation1, 1);
                    Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                    intent.putExtra("albumid", albumId3);
                    startActivity(intent);
                } else if (ad.getLinkurl().contains("mobile://coupon_index")) {
                    //跳转至优惠券列表界面
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(
                                R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(context, V9LoginByWxActivity.class));
                        return;
                    }
                    startActivity(new Intent(context, V9CouponCenterActivity.class));
                } else if (ad.getLinkurl().contains("mobile://vipcard")) {
                    // 进入vip卡界面
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(
                                R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(context, V9LoginByWxActivity.class));
                        return;
                    }
                    Intent vipCardIntent = new Intent(context, V9VipCardActivity.class);
                    vipCardIntent.putExtra("index", 0);
                    startActivity(vipCardIntent);
                } else if (ad.getLinkurl().contains("mobile://invitation")) {
                    // 去邀请好友界面
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(
                                R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(context, V9LoginByWxActivity.class));
                        return;
                    }
                    startActivity(new Intent(context, V9InviteFriendActivity.class));
                } else if (ad.getLinkurl().contains("mobile://recharge")) {
                    // 去充值界面
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(
                                R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(context, V9LoginByWxActivity.class));
                        return;
                    }
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);

                    Intent intent = new Intent(context, V9BuyVipActivity.class);
                    intent.putExtra("productType", "home");
                    startActivity(intent);
                } else if (ad.getLinkurl().contains("mobile://mzy")) {
                    Intent intent = new Intent(context, V9MZYActivity.class);
                    intent.putExtra("from", "home");
                    startActivity(intent);
                } else if (ad.getLinkurl().contains("mobile://ohcard")) {
                    Intent intent = new Intent(context, OhCardActivity.class);
                    intent.putExtra("from", "home");
                    startActivity(intent);
                } else if (ad.getLinkurl().contains("mobile://column_index")) {
                    try {
                        // Writes page = package to the xx preferences before opening the main
                        // screen, which is handed page xx as an extra. commit writes
                        // synchronously, so the value is stored before the activity starts.
                        SharedPreferences pre = context.getSharedPreferences("xx", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pre.edit();
                        editor.putString("page", "package");
                        editor.commit();
                        Intent intent = new Intent(context, MainActivityV9.class);
                        intent.putExtra("page", "xx");
                        startActivity(intent);
                    } catch (Exception ex) {
                    }
                } else if (ad.getLinkurl().contains("mobile://column_detail")) {
                    try {
                        int id = Integer.parseInt(ad.getLinkurl().split("id=")[1]);
                        Intent intent = new Intent(context, V9FMPackageDetailActivity.class);
                        intent.putExtra("isOrder", false);
                        intent.putExtra("packageId", id);
                        intent.putExtra("title", ad.getName());
                        startActivity(intent);
                    } catch (Exception ex) {
                    }
                } else if (ad.getLinkurl().contains("xiaoeknow.com") || ad.getLinkurl().contains("xetslk.com") || ad.getLinkurl().contains("citv.cn")) {
                    // 小鹅通页面需先登录换取令牌
                    try {
                        // The web view opens only after the token request answers with code 0.
                        this.openXiaoeWebView(ad.getLinkurl(), ad.getName());
                    } catch (Exception ex) {

                    }
                } else {
                    // Any other link opens in the general web view, with the ad name as the title.
                    Intent intent = new Intent(context, V9TravelWebViewActivity.class);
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
     * The banner reports a page position, which indexes adList. An out-of-range position, or any
     * exception from handleAdClick such as a failed number parse, is caught and logged here, so a
     * bad ad link does not crash the screen.
     */
    public BannerViewPager.OnClickBannerListener bannerClickListener = new BannerViewPager.OnClickBannerListener() {
        @Override
        public void onBannerClick(int pos) {// 点击某一项广告
            try {
                Ad ad = adList.get(pos);
                handleAdClick(ad);
            } catch (Exception ex) {
                adClickFailed = false;
                ex.printStackTrace();
            }
        }
    };

    /**
     * Caches the title, photo and detail-link views of one item layout, looked up once by id from
     * the given view.
     */
    public static class ItemViewHolder {
        public TextView titleTv;
        public ImageView photoIv;
        public LinearLayout toDetailLayout;
        public View view;

        public ItemViewHolder(View view) {
            this.view = view;
            this.titleTv = (TextView) view.findViewById(R.id.title_tv);
            this.photoIv = (ImageView) view.findViewById(R.id.photo_iv);
            this.toDetailLayout = (LinearLayout) view.findViewById(R.id.toDetail);
        }
    }
}
