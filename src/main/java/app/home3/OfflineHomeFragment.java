/*
 * Builds and fills a home screen of offline courses as a lazily loaded fragment. onCreateView
 * inflates and wires the view tree once, and lazyLoad then calls initData, which posts a handler
 * message that starts the home, tag and course-system requests and also draws four fixed baoban
 * entries. Each network reply is parsed with Jackson into a list field that an adapter or a
 * hand-built LinearLayout section reads, after which the grid or list height is set from measured
 * item heights. The course-system reply also yields the category chips; tapping one reloads the
 * course list by keyword, with "home" restoring the cached home list. Banner taps and header links
 * open other activities, some of them only after a login check.
 */
package app.home3;

import android.content.Context;
import android.content.Intent;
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lzj.gallery.library.views.BannerViewPager;

import app.adapter3.OfflineCourseAdapter3;
import app.adapter3.TagAdapter;
import app.adapter3.TixiAdapter;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.PhoneMasker;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ActivityDetailNewActivity;
import net.syrivik.mima96.activity.ActivityListActivity;
import net.syrivik.mima96.activity.BuyOrSubscriptionActivity;
import net.syrivik.mima96.activity.CalendarCouseActivity;
import net.syrivik.mima96.activity.CouponCenterActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.InviteFriendActivity;
import net.syrivik.mima96.activity.MZYShakeNewActivity;
import net.syrivik.mima96.activity.MyOrderActivity;
import net.syrivik.mima96.activity.SearchActivity;
import net.syrivik.mima96.activity.SearchResultActivity;
import net.syrivik.mima96.activity.VipCardActivity;
import net.syrivik.mima96.activity.VipLevelIndexActivity;
import net.syrivik.mima96.activity.WebViewCommonActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.domain.Ad;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.xx.CourseTixi;
import net.syrivik.mima96.domain.xx.EnrollLearning;
import net.syrivik.mima96.domain.xx.XxTag;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends LazyLoadFragment and overrides its lazyLoad callback, so loading starts from lazyLoad
 * through initData rather than from onCreateView.
 */
public class OfflineHomeFragment extends LazyLoadFragment {

    /**
     * Simple class name, used only as the log tag in measureListView; the other log calls pass
     * literal tags.
     */
    protected String tag = getClass().getSimpleName();

    /**
     * Inflated once in onCreateView and reused on later calls, so every view looked up in
     * initViews belongs to this same tree for the fragment's life.
     */
    private View rootView;
    /**
     * Set to the host activity on every onCreateView and used for requests, toasts, inflation and
     * intents, so code that reads it before the first onCreateView sees null.
     */
    private Context context;
    private Animation animation;

    private LinearLayout zjbm_list_ll;  //最近报名
    private TextView zjbm_title_click;
    private TextView zjbm_more;

    private LinearLayout online_list_ll;


    private DisplayImageOptions options;
    private LayoutInflater inflater;
    /**
     * Also the host activity; in the shown code only the TixiAdapter is built with it.
     */
    private Context oct;
    /**
     * Application singleton, read for the stored user-info property and the current user.
     */
    private final CrashApplication app = CrashApplication.getInstance();
    private Member member;
    /**
     * Chip data for the course filter. loadTixiData fills it with a first entry whose keyword is
     * "home", followed by the course-system entries. renderCategories and its click handler read
     * it.
     */
    private List<CourseTixi> categoryList = new ArrayList<CourseTixi>();
    /**
     * Index into categoryList of the highlighted chip; the starting value 0 matches the "home"
     * entry that loadTixiData puts first.
     */
    private int selectedCategory = 0;

    /**
     * Backing list of courseAdapter; parseCourses clears and refills this same list object and
     * then notifies the adapter.
     */
    private List<Course> courses=new ArrayList<Course>();
    /**
     * Courses from the last list parsed with the keyword "home", used to redraw the list without a
     * request when the "home" chip is tapped.
     */
    private List<Course> homeCourses = new ArrayList<Course>();
    private ListView courseLV;
    private OfflineCourseAdapter3 courseAdapter;

    /**
     * Listener passed to displayImage for activity and online rows; the baoban rows load their
     * images without it.
     */
    private ImageLoadingListener temp = new FadeInDisplayListener();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private boolean pendingLoad = false;
    private boolean loaded = false;

    /**
     * Message what 1 is the only case handled. The no-argument Handler uses the looper of the
     * thread that creates the fragment, so the three loads queued by initData run after initData
     * returns, not inside it.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                    loadHomeData();
                    loadOfflineTags();
                    loadTixiData();
                    break;
            }
        }
    };


    private boolean bannerBusy = false;
    /**
     * Holds the activity id last parsed from a banner link in onAdClick.
     */
    private int adActivityId = 0;
    /**
     * Entries of the home reply's onlineList, drawn by renderSection with "online" into
     * online_list_ll.
     */
    private List<Course> online_list=new ArrayList<Course>();
    /**
     * Banner ads in reply order. Banner position i maps to ads.get(i) because setupBanner builds
     * its photo list from this list in the same order.
     */
    private List<Ad> ads = new ArrayList<Ad>();

    private ProgressBar progressBar;
    private RelativeLayout searchLayout;
    private TextView recordButton;
    private FrameLayout fl_ad;
    private BannerViewPager bannerPager;
    private GridView tag_gridview;
    private TagAdapter tagAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Backing list handed to TagAdapter in initViews; parseTags changes this same object in place.
     */
    private List<XxTag> tag_list = new ArrayList<XxTag>();
    /**
     * EnrollLearning entries from the home reply's zjbmList, drawn by renderSection with
     * "activity" into zjbm_list_ll.
     */
    private List<EnrollLearning> zjbm_list = new ArrayList<EnrollLearning>();
    private LinearLayout course_category_ll;
    /**
     * Course-system entries built by loadTixiData. The list backs tixiAdapter and is also copied
     * into categoryList after its "home" entry.
     */
    private List<CourseTixi> tixi_list = new ArrayList<CourseTixi>();


    private TextView activity_title_click;
    private TextView activity_more_click;
    private TextView tixi_more;
    private ListView tixi_listview;
    private TixiAdapter tixiAdapter;

    /**
     * Parsed from the stored LOCAL_USER_INFOS property by loadUserInfo; it stays null when that
     * property is blank or cannot be parsed.
     */
    private JSONObject userInfo;

    private LinearLayout baoban_list_ll;
    private TextView baoban_more;
    /**
     * Fixed entries added by initData, each with a cover image URL, a title and a page address
     * that a tap opens in a web view.
     */
    private List<Course> baoban_list = new ArrayList<Course>();
     

    /**
     * Counts failed home loads from both the network-error path and the parse-failure path of
     * loadHomeData; a new attempt is made only while the count is below 3.
     */
    private int retryCount = 0;

    /**
     * Fetches a static tag JSON file and passes its menuList array to parseTags. Errors are only
     * printed, so the tag grid keeps whatever it showed before.
     */
    private void loadOfflineTags() {
        String url = "https://oss.mimaku.cn/upload220/app/xx/tag/xx_offline.json";
        new AuthRequest(context, Request.Method.GET, url, "ajaxLoadTagListOffline", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);

                try {
                    // Percent-encodes each character as its ISO-8859-1 byte, and the next line
                    // decodes those bytes as UTF-8. Text that arrived with one character per byte
                    // is therefore rebuilt into proper multi-byte characters before JSON parsing.
                    String utf8 = URLEncoder.encode(result, "iso8859-1");
                    String cn = URLDecoder.decode(utf8, "UTF-8");
                    JSONObject json = new JSONObject(cn);
                    // A reply without a menuList array throws here and is caught below, leaving
                    // tag_list as it was.
                    JSONArray menuList = json.getJSONArray("menuList");

                    parseTags(menuList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Clears tag_list before parsing. An empty array clears the list, notifies the adapter and
     * re-measures the grid.
     */
    private void parseTags(JSONArray json) {
        try {
            tag_list.clear();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = json.length();
            // Any single element that fails to map jumps to the catch, which skips the adapter
            // notification and re-measure even though tag_list may already be partly refilled.
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = json.getJSONObject(i);
                    XxTag localxxTag = objectMapper.readValue(jsonObject.toString(), XxTag.class);
                    // contains uses XxTag's equals, so an entry equal to an earlier one is dropped
                    // and the first one seen keeps its place.
                    if (tag_list.contains(localxxTag) == false) {
                        tag_list.add(localxxTag);
                    }
                    Log.i("tag_list", tag_list.toString());
                    Log.i("tag_list.size", String.valueOf(tag_list.size()));
                }
            }
            // The grid is told to redraw first; measureGridView then reads the adapter's count to
            // size it.
            tagAdapter.notifyDataSetChanged();
            measureGridView(tag_gridview);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 动态给gridview设置高度与填充
     */
    private void measureGridView(GridView gridView) {
        // Without an adapter there is nothing to measure, so the height is left unchanged.
        Adapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // Adds the height of one item per row of four, a partial last row included. For example,
        // 10 tags measure 3 items, and 1 to 4 tags measure 1 item.
        for (int i = 0; i < (adapter.getCount() + 3) / 4; i++) {
            View listItem = adapter.getView(i, null, gridView);
            // measure(0, 0) passes an unspecified spec in both directions, so each item reports
            // its natural height rather than one limited by the grid's current size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // The sum is written back as a fixed layout height, so the grid's height matches its rows;
        // with no tags the loop does not run and the height becomes 0.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }


    /**
     * Rebuilds online_list from the home reply's onlineList and redraws its section. An empty
     * array clears the list but skips renderSection, so rows already drawn in online_list_ll stay
     * on screen.
     */
    private void parseOnlines (JSONArray json) {
        try {
            online_list.clear();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = json.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = json.getJSONObject(i);
                    Course localCourseLocks = objectMapper.readValue(jsonObject.toString(), Course.class);
                    // contains uses Course's equals, so which entries count as duplicates depends
                    // on that method; the first one seen is kept.
                    if (online_list.contains(localCourseLocks) == false) {
                        online_list.add(localCourseLocks);
                    }
                }

                // Runs only after every element has mapped; a failing element sends control to the
                // catch, and nothing is redrawn.
                renderSection("online", online_list_ll);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects each ad's image URL in ads order and configures the banner with them and
     * bannerListener. The chained numeric settings are passed to the banner library as they stand.
     */
    private void setupBanner() {
        List<String> photoList = new ArrayList<String>();
        for (Ad a : ads) {
            photoList.add(a.getImageurl());
            Log.i("Home adPhotoList {}", a.getImageurl());
        }

        bannerPager.initBanner(photoList, false).addPageMargin(100, 10).addStartTimer(5).addPoint(6).addPointBottom(7).addRoundCorners(12).finishConfig().addBannerListener(bannerListener);
    }

    /**
     * 设置ListView的嵌套高度
     */
    private void measureListView(ListView listView) {
        // Without an adapter the height is left unchanged.
        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        Log.i(tag, "etListViewHeightBasedOnChildren: " + adapter.getCount());
        int totalHeight = 0;
        // Every row is built and measured with an unspecified spec, unlike measureGridView, which
        // measures one item per row of four.
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one. For example, 3 rows of 100 px
        // with a 2 px divider give 300 + 2 × 2 = 304 px; with no rows the height is 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


    /**
     * Handles banner taps by looking up the tapped ad and handing it to onAdClick.
     */
    private BannerViewPager.OnClickBannerListener bannerListener = new BannerViewPager.OnClickBannerListener() {
        @Override
        public void onBannerClick(int position) {
            try {
                // position indexes ads directly. An out-of-range position, or an exception from
                // onAdClick such as a link whose id is not numeric, ends in the catch below.
                final Ad ad = ads.get(position);
                onAdClick(ad);
            } catch (Exception e) {
                bannerBusy = false;
                e.printStackTrace();
            }
        }
    };


    /**
     * Reads the cached user JSON from the application properties. When it is blank or fails to
     * parse, loadMemberInfo is called, which stores the fetched user under the same key but does
     * not set userInfo, so the field fills on a later call.
     */
    private void loadUserInfo() {
        try {
            String userInfoJson = app.getProperty("LOCAL_USER_INFOS");
            if(StringUtils.isNotBlank(userInfoJson)) {
                userInfo = new JSONObject(userInfoJson);
                Log.i("userInfo", userInfoJson);
            }else{
                loadMemberInfo();
            }
        } catch(Exception e) {
            loadMemberInfo();
        }
    }

    /**
     * Looks up the views of rootView and attaches adapters to the list fields. It must run after
     * rootView is inflated and before any parse method notifies an adapter or initData touches
     * baoban_list_ll.
     */
    private void initViews() {

        progressBar = (ProgressBar) rootView.findViewById(R.id.home_progressBar);

        // 搜索栏
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.home_search_rl);
        recordButton = (TextView) rootView.findViewById(R.id.record_btn);

        // top Banner 广告栏
        bannerPager = (BannerViewPager) rootView.findViewById(R.id.banner);
        fl_ad = (FrameLayout) rootView.findViewById(R.id.fl_ad);

        tag_gridview = (GridView) rootView.findViewById(R.id.tag_gridview);
        // tag_list is handed to the adapter here; parseTags later changes that same list object
        // and then notifies the adapter.
        tagAdapter = new TagAdapter(getActivity(), tag_list);
        tag_gridview.setAdapter(tagAdapter);

        zjbm_list_ll = (LinearLayout) rootView.findViewById(R.id.zjbm_list_ll);  //最近报名
        zjbm_title_click = (TextView) rootView.findViewById(R.id.zjbm_title_click);
        zjbm_more = (TextView) rootView.findViewById(R.id.zjbm_more);
        activity_title_click = (TextView) rootView.findViewById(R.id.activity_title_click);
        activity_more_click = (TextView) rootView.findViewById(R.id.activity_more_click);

        course_category_ll = (LinearLayout) rootView.findViewById(R.id.course_category_ll);
        courseLV = (ListView) rootView.findViewById(R.id.course_listview);

        // courses is the list parseCourses refills, so the course list view follows it after each
        // notifyDataSetChanged.
        courseAdapter = new OfflineCourseAdapter3(getActivity(), courses);
        courseLV.setAdapter(courseAdapter);

        online_list_ll = (LinearLayout) rootView.findViewById(R.id.online_list_ll);
        online_more = (TextView) rootView.findViewById(R.id.online_more);

        tixi_more = (TextView) rootView.findViewById(R.id.tixi_more);
        tixi_listview = (ListView) rootView.findViewById(R.id.tixi_listview);
        // tixi_list is attached before it is filled; loadTixiData's guard reads this adapter's
        // count to decide whether to fetch.
        tixiAdapter = new TixiAdapter(oct, tixi_list);
        tixi_listview.setAdapter(tixiAdapter);

        baoban_list_ll = (LinearLayout) rootView.findViewById(R.id.baoban_list_ll);
        baoban_more = (TextView) rootView.findViewById(R.id.baoban_more);

        mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_home);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull to refresh reloads only the home request; tags and course systems are not fetched
        // again. Both callbacks of loadHomeData stop the refresh spinner.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomeData();
            }
        });

    }

    /**
     * "home" never hits the network. It redraws the list from the remembered home courses. Any
     * other keyword is added as a raw path segment together with the uid.
     */
    public void loadCourseData(String keyword){
        if ("home".equals(keyword)) {
            parseCourses(null, keyword);
            return;
        }
        String url = "https://api.mimaku.cn/apiv3/app/a2i/lc/offline/index/v8/" + keyword +"/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("getCourseData", "url: " + url);
        new AuthRequest(context, Request.Method.GET, url, "index_randGuide", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Both reply paths clear any running animation, so neither a failed nor a
                // successful load leaves it active.
                if (animation != null) {
                    animation.cancel();
                    animation = null;
                }
            }

            @Override
            public void onSuccess(String result) {
                Log.i("getCourseData", "onMySuccess: " + result);
                try {
                    if (animation != null) {
                        animation.cancel();
                        animation = null;
                    }
                    JSONObject reply = new JSONObject(result);
                    // Only code 0 updates the list; any other code shows the server's message and
                    // leaves courses as it was.
                    if (reply.getInt("code") == 0) {
                        JSONArray listJson = reply.getJSONArray("data");
                        Log.i("listJson", listJson.toString());
                        // The early return above means keyword is never "home" here, so
                        // homeCourses keeps the list from the last home load.
                        parseCourses(listJson, keyword);
                    }
                    else {
                        Toast.makeText(context, reply.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Requests the home payload for the current uid and fans it out to the banner,
     * recent-enrollment, course and online sections. The request is repeated on failure until
     * retryCount reaches 3.
     */
    public void loadHomeData() {
        String url = "https://api.mimaku.cn/apiv3/app/a2i/lc/offline/index/v8/home" + "/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);

        new AuthRequest(context, Request.Method.GET, url, "index_home", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                mSwipeLayout.setRefreshing(false);
                // The check comes before the increment. Starting from 0, the first three failures
                // retry, and the fourth, with the count at 3, hides the banner frame instead,
                // giving at most four attempts.
                if (retryCount < 3) {
                    loadHomeData();
                } else {
                    fl_ad.setVisibility(View.INVISIBLE);
                }
                retryCount = retryCount + 1;
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    mSwipeLayout.setRefreshing(false);
                    JSONObject reply = new JSONObject(result);
                    // Any other code shows the server's message and does not retry, so the
                    // progress bar stays visible.
                    if (reply.getInt("code") == 0) {
                        progressBar.setVisibility(View.GONE);
                        ads.clear();
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // All four arrays are read before any section is touched, so a reply
                        // missing any of them throws here and takes the retry path in the catch
                        // without changing the screen.
                        JSONObject object = reply.getJSONObject("data");
                        JSONArray adList = object.getJSONArray("adList");
                        JSONArray zjbmList = object.getJSONArray("zjbmList");
                        JSONArray allList = object.getJSONArray("allList");
                        JSONArray onlineList = object.getJSONArray("onlineList");

                        Log.i("adArray", adList.toString());
                        // The banner frame is shown before the ads are parsed; it is hidden again
                        // only after the retries run out.
                        fl_ad.setVisibility(View.VISIBLE);
                        for (int i = 0; i < adList.length(); i++) {
                            JSONObject jsonObject = adList.getJSONObject(i);
                            Ad ad = objectMapper.readValue(jsonObject.toString(), Ad.class);
                            ads.add(ad);
                        }
                        // The banner is configured only when there is at least one ad and the host
                        // activity is still alive, since the reply can arrive after the screen is
                        // closing.
                        if (ads.size() > 0 && getActivity() != null && !getActivity().isFinishing()) {
                            setupBanner();
                        }


                        Log.i("zjbmList", zjbmList.toString());
                        // Sections are filled in order: recent enrollments, then courses, then
                        // online entries. An exception in one is caught inside its own parse
                        // method and does not stop the next.
                        parseActivities(zjbmList);
                        Log.i("allList", allList.toString());
                        // Passing "home" lets parseCourses remember this list for the category
                        // view.
                        parseCourses(allList, "home");

                        Log.i("onlineList", onlineList.toString());
                        parseOnlines(onlineList);

                    } else {
                        Toast.makeText(context, reply.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Parse failures share the error path's count, so network errors and bad
                    // replies together use up the same budget of three retries.
                    if (retryCount < 3) {
                        loadHomeData();
                    } else {
                        Toast.makeText(context, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                        fl_ad.setVisibility(View.INVISIBLE);
                    }
                    retryCount = retryCount + 1;
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Fetches a static course-system JSON file once, builds one CourseTixi per fixed keyword,
     * fills the course-system list and then builds the category chips from it.
     */
    public final void loadTixiData() {
        // Once the adapter has entries, later calls return without a request, so this file is
        // fetched at most until one reply succeeds.
        if (tixiAdapter.getCount() > 0) return;
        String url = "https://oss.mimaku.cn/upload/app/viplevel2401/vipLevelIntro2401.json";
        new AuthRequest(context, Request.Method.GET, url, "ajaxLoadListTixi", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // Same ISO-8859-1 to UTF-8 byte re-reading as in loadOfflineTags, applied
                    // before parsing.
                    String utf8 = URLEncoder.encode(result, "iso8859-1");
                    String cn = URLDecoder.decode(utf8, "UTF-8");
                    JSONObject json = new JSONObject(cn);
                    // Each of the ten blocks reads its keyword as a key of the reply, takes "name"
                    // as the title and "courseList" for the items, and builds the cover URL from
                    // the keyword. If any key is missing, getJSONObject throws, the earlier
                    // entries stay in tixi_list, and the adapter notification and chip building
                    // below are skipped.
                    CourseTixi tixi = new CourseTixi();
                    tixi.setKeyword("ssed");
                    String keyword = tixi.getKeyword();
                    tixi.setCover("https://oss.mimaku.cn/upload220/app/xx/tixi_" + keyword + ".png");
                    tixi.setTitle(json.getJSONObject(keyword).getString("name"));
                    tixi.setTixiItemList(parseTixiItems(json.getJSONObject(keyword).getJSONArray("courseList")));
                    tixi_list.add(tixi);

                    tixi = new CourseTixi();
                    tixi.setKeyword("ssjd");
                    keyword = tixi.getKeyword();
                    tixi.setCover("https://oss.mimaku.cn/upload220/app/xx/tixi_" + keyword + ".png");
                    tixi.setTitle(json.getJSONObject(keyword).getString("name"));
                    tixi.setTixiItemList(parseTixiItems(json.getJSONObject(keyword).getJSONArray("courseList")));
                    tixi_list.add(tixi);

                    tixi = new CourseTixi();
                    tixi.setKeyword("sssd");
                    keyword = tixi.getKeyword();
                    tixi.setCover("https://oss.mimaku.cn/upload220/app/xx/tixi_" + keyword + ".png");
                    tixi.setTitle(json.getJSONObject(keyword).getString("name"));
                    tixi.setTixiItemList(parseTixiItems(json.getJSONObject(keyword).getJSONArray("courseList")));
                    tixi_list.add(tixi);

                    tixi = new CourseTixi();
                    tixi.setKeyword("nlsp");
                    keyword = tixi.getKeyword();
                    tixi.setCover("https://oss.mimaku.cn/upload220/app/xx/tixi_" + keyword + ".png");
                    tixi.setTitle(json.getJSONObject(keyword).getString("name"));
                    tixi.setTixiItemList(parseTixiItems(json.getJSONObject(keyword).getJSONArray("courseList")));
                    tixi_list.add(tixi);

                    tixi = new CourseTixi();
                    tixi.setKeyword("xdlsp");
                    keyword = tixi.getKeyword();
                    tixi.setCover("https://oss.mimaku.cn/upload220/app/xx/tixi_" + keyword + ".png");
                    tixi.setTitle(json.getJSONObject(keyword).getString("name"));
                    tixi.setTixiItemList(parseTixiItems(json.getJSONObject(keyword).getJSONArray("courseList")));
                    tixi_list.add(tixi);

                    tixi = new CourseTixi();
                    tixi.setKeyword("oh");
                    keyword = tixi.getKeyword();
                    tixi.setCover("https://oss.mimaku.cn/upload220/app/xx/tixi_" + keyword + ".png");
                    tixi.setTitle(json.getJSONObject(keyword).getString("name"));
                    tixi.setTixiItemList(parseTixiItems(json.getJSONObject(keyword).getJSONArray("courseList")));
                    tixi_list.add(tixi);

                    tixi = new CourseTixi();
                    tixi.setKeyword("qxszx");
                    keyword = tixi.getKeyword();
                    tixi.setCover("https://oss.mimaku.cn/upload220/app/xx/tixi_" + keyword + ".png");
                    tixi.setTitle(json.getJSONObject(keyword).getString("name"));
                    tixi.setTixiItemList(parseTixiItems(json.getJSONObject(keyword).getJSONArray("courseList")));
                    tixi_list.add(tixi);

                    tixi = new CourseTixi();
                    tixi.setKeyword("qxxx");
                    keyword = tixi.getKeyword();
                    tixi.setCover("https://oss.mimaku.cn/upload220/app/xx/tixi_" + keyword + ".png");
                    tixi.setTitle(json.getJSONObject(keyword).getString("name"));
                    tixi.setTixiItemList(parseTixiItems(json.getJSONObject(keyword).getJSONArray("courseList")));
                    tixi_list.add(tixi);

                    tixi = new CourseTixi();
                    tixi.setKeyword("qxqs");
                    keyword = tixi.getKeyword();
                    tixi.setCover("https://oss.mimaku.cn/upload220/app/xx/tixi_" + keyword + ".png");
                    tixi.setTitle(json.getJSONObject(keyword).getString("name"));
                    tixi.setTixiItemList(parseTixiItems(json.getJSONObject(keyword).getJSONArray("courseList")));
                    tixi_list.add(tixi);

                    tixi = new CourseTixi();
                    tixi.setKeyword("qxjzd");
                    keyword = tixi.getKeyword();
                    tixi.setCover("https://oss.mimaku.cn/upload220/app/xx/tixi_" + keyword + ".png");
                    tixi.setTitle(json.getJSONObject(keyword).getString("name"));
                    tixi.setTixiItemList(parseTixiItems(json.getJSONObject(keyword).getJSONArray("courseList")));
                    tixi_list.add(tixi);

                    // Runs only after all ten entries were added, so the list is drawn and
                    // measured with its full size.
                    tixiAdapter.notifyDataSetChanged();
                    measureListView(tixi_listview);

                    // The "home" entry goes first so that index 0, the starting selectedCategory,
                    // highlights it and a tap on it restores the cached home list.
                    CourseTixi category = new CourseTixi();
                    category.setTitle("全部");
                    category.setKeyword("home");
                    categoryList.add(category);
                    categoryList.addAll(tixi_list);
                    // The chips are built only after categoryList holds the "home" entry and the
                    // ten course-system entries.
                    renderCategories();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Maps each element of a courseList array to a CourseTixiItem. The first failing element stops
     * the loop and the items mapped so far are returned, so the result is never null and may be
     * shorter than the array.
     */
    public List<CourseTixi.CourseTixiItem> parseTixiItems(JSONArray jsArray) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        List<CourseTixi.CourseTixiItem> tixiItemList = new ArrayList<CourseTixi.CourseTixiItem>();
        Log.i("tixi.convert.size", String.valueOf(jsArray.length()));
        try {
            for (int i = 0; i < jsArray.length(); i++) {
                JSONObject jsonObject = jsArray.getJSONObject(i);
                // getString throws when an element lacks phaseID, so such an element ends the loop
                // even though the value is only logged.
                Log.i("tixi.convert.phaseID", String.valueOf(jsonObject.getString("phaseID")));
                CourseTixi.CourseTixiItem tixiItem = objectMapper.readValue(jsonObject.toString(), CourseTixi.CourseTixiItem.class);
                tixiItemList.add(tixiItem);
                Log.i("tixi.convert", String.valueOf(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("tixi.e", e.getMessage());
        }
        return tixiItemList;
    }

    /**
     * Redraws every category chip, styling the one at selectedCategory as selected and the others
     * as unselected. An empty categoryList leaves the container untouched.
     */
    public void renderCategories() {
        if (categoryList.size() > 0) {
            course_category_ll.removeAllViews();
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            Log.i("courseCategoryList", String.valueOf(categoryList.size()));
            for (int i = 0; i < categoryList.size(); i++) {
                // The chips are rebuilt from scratch on each call; the click handler calls this
                // method again so the highlight moves to the tapped chip.
                View item = LayoutInflater.from(context).inflate(R.layout.xx_offline_course_category_item, course_category_ll, false);
                final HomeFragment3.CategoryViewHolder categoryViewHolder = new HomeFragment3.CategoryViewHolder();
                // The title view is looked up with androidx.media.R.id.title, so the chip layout
                // must give its text view that id.
                categoryViewHolder.titleText = (TextView) item.findViewById(androidx.media.R.id.title);
                item.setTag(categoryViewHolder);
                categoryViewHolder.titleText.setText(categoryList.get(i).getTitle());

                if (selectedCategory == i) {
                    categoryViewHolder.titleText.setTextColor(getResources().getColor(R.color.white));
                    categoryViewHolder.titleText.setBackground(getResources().getDrawable(R.drawable.btn_purple_shape));
                } else {
                    categoryViewHolder.titleText.setTextColor(getResources().getColor(R.color.gray));
                    categoryViewHolder.titleText.setBackground(getResources().getDrawable(R.drawable.btn_gray_shape));
                }

                categoryViewHolder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped chip is found by matching its displayed, trimmed title
                        // against categoryList, so when titles repeat the first match wins. With
                        // no match, keyword stays empty and selectedCategory is unchanged.
                        String title = categoryViewHolder.titleText.getText().toString().trim();
                        String keyword = "";
                        for (int i = 0; i < categoryList.size(); i++) {
                            if (categoryList.get(i).getTitle().equals(title)) {
                                selectedCategory = i;
                                keyword = categoryList.get(i).getKeyword();
                                break;
                            }
                        }

                        // The highlight is redrawn before the courses load, so it moves even if
                        // the request then fails.
                        renderCategories();
                        loadCourseData(keyword);
                    }
                });

                course_category_ll.addView(item, params);
            }
        }
    }

    /**
     * Inflates one category-style item per baoban_list entry into baoban_list_ll, after removing
     * the old ones. No text or click handler is set on these items.
     */
    public void renderBaobanCategories() {
        if (baoban_list.size() > 0) {
            baoban_list_ll.removeAllViews();
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

            for (int i = 0; i < baoban_list.size(); i++) {
                View item = LayoutInflater.from(context).inflate(R.layout.xx_offline_course_category_item, baoban_list_ll, false);
                final HomeFragment3.CategoryViewHolder categoryViewHolder = new HomeFragment3.CategoryViewHolder();
                categoryViewHolder.titleText = (TextView) item.findViewById(androidx.media.R.id.title);
                item.setTag(categoryViewHolder);

                baoban_list_ll.addView(item, params);
            }
        }
    }

    /**
     * Fetches the full member record for the current uid and stores its "user" value as a string
     * under LOCAL_USER_INFOS. It returns at once when no network is available.
     */
    public void loadMemberInfo() {
        if (!NetworkUtils.isNetworkAvailable(context)) return;
        String url = "https://api.mimaku.cn/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);

        new AuthRequest(context, Request.Method.GET, url, "member_info", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject reply = new JSONObject(result);
                    JSONObject data = reply.getJSONObject("data");
                    // getString stores the user object's JSON text, which loadUserInfo can later
                    // parse back into a JSONObject.
                    String uInfo = data.getString("user");
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", uInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    private TextView online_more;

    /**
     * Redraws one hand-built section, chosen by sect: "activity" uses zjbm_list, "online" uses
     * online_list and "baoban" uses baoban_list. Each branch clears ll before adding one row per
     * entry; any other value for sect leaves ll untouched.
     */
    public void renderSection(final String sect, LinearLayout ll) {
        if ("activity".equals(sect)) {
            // The container is cleared even when zjbm_list is empty, so calling this with an empty
            // list blanks the section.
            ll.removeAllViews();
            if (zjbm_list.size() > 0) {
                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                for (int i = 0; i < zjbm_list.size(); i++) {
                    View item = LayoutInflater.from(getActivity()).inflate(R.layout.home_course_item, ll, false);
                    final app.home.OfflineHomeFragment.ItemViewHolder zjbmholder = new app.home.OfflineHomeFragment.ItemViewHolder(item);
                    item.setTag(zjbmholder);

                    final EnrollLearning zjbm = zjbm_list.get(i);
                    zjbmholder.titleTv.setText(zjbm.getActivityTitle());
                    // The cover path goes through PhoneMasker.resolveUrl before loading, as in the
                    // online branch; the baoban branch loads its cover as given.
                    String photoURL = PhoneMasker.resolveUrl(zjbm.getCoverpath());
                    imageLoader.displayImage(photoURL, zjbmholder.photoIv, options, temp);



                    zjbmholder.toDetailLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, Object> valueMap = new HashMap<String, Object>();
                            valueMap.put("appVersion", "Android" + CrashApplication.version);
                            valueMap.put("appPlat", "Android");
                            valueMap.put("countlySource", "association");
                            // Records a COURSE_DETAIL event with the app version and platform
                            // before opening the detail screen.
                            Countly.sharedInstance().events().recordEvent("COURSE_DETAIL",
                                    valueMap, 1);

                            Intent newIntent1 = new Intent(context, ActivityDetailNewActivity.class);
                            // The detail screen receives the entry's activity id, read from the
                            // captured final zjbm of this row.
                            newIntent1.putExtra("activityId", zjbm.getActivityId());
                            startActivity(newIntent1);

                        }
                    });

                    ll.addView(item, params);
                }
            }
        } else if ("online".equals(sect)) {
            ll.removeAllViews();
            if (online_list.size() > 0) {
                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                for (int i = 0; i < online_list.size(); i++) {
                    View item = LayoutInflater.from(getActivity()).inflate(R.layout.home_course_item, ll, false);
                    // Online rows use the same row layout and holder as the activity rows; only
                    // the data source and the id passed on differ.
                    final app.home.OfflineHomeFragment.ItemViewHolder holder = new app.home.OfflineHomeFragment.ItemViewHolder(item);
                    item.setTag(holder);
                    final Course online = online_list.get(i);

                    holder.titleTv.setText(online.getTitle());
                    String photoURL = PhoneMasker.resolveUrl(online.getCover());
                    imageLoader.displayImage(photoURL, holder.photoIv, options, temp);



                    holder.toDetailLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, Object> valueMap = new HashMap<String, Object>();
                            valueMap.put("appVersion", "Android" + CrashApplication.version);
                            valueMap.put("appPlat", "Android");
                            valueMap.put("countlySource", "association");
                            Countly.sharedInstance().events().recordEvent("COURSE_DETAIL",
                                    valueMap, 1);

                            Intent newIntent = new Intent(context, ActivityDetailNewActivity.class);
                            // The detail screen receives the course's own id as activityId.
                            newIntent.putExtra("activityId", online.getId());
                            startActivity(newIntent);

                        }
                    });
                    ll.addView(item, params);
                }
            }
        } else if ("baoban".equals(sect)) {
            ll.removeAllViews();
            if (baoban_list.size() > 0) {
                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                for (int i = 0; i < baoban_list.size(); i++) {
                    // Baoban rows use an image-only layout, so only the cover is set.
                    View item = LayoutInflater.from(getActivity()).inflate(R.layout.xx_offline_baoban_image_item, ll, false);
                    final app.home.OfflineHomeFragment.ItemViewHolder holder = new app.home.OfflineHomeFragment.ItemViewHolder(item);
                    item.setTag(holder);
                    final Course c = baoban_list.get(i);

                    ImageLoader.getInstance().displayImage(c.getCover(), holder.photoIv, options);

                    holder.toDetailLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WebViewCommonActivity.class);
                            // A tap opens the entry's address in the shared web view, titled with
                            // the entry's title.
                            intent.putExtra("url", c.getAddress());
                            intent.putExtra("title", c.getTitle());
                            startActivity(intent);
                        }
                    });


                    ll.addView(item, params);
                }
            }
        }
    }


    /**
     * Rebuilds zjbm_list from the home reply's zjbmList and redraws its section. An empty array
     * clears the list but skips renderSection, so the rows already drawn stay; a failing element
     * ends in the catch before anything is redrawn.
     */
    public final void parseActivities(JSONArray json) {
        try {
            zjbm_list.clear();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = json.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = json.getJSONObject(i);
                    EnrollLearning localZjbm = objectMapper.readValue(jsonObject.toString(), EnrollLearning.class);
                    if (zjbm_list.contains(localZjbm) == false) {
                        zjbm_list.add(localZjbm);
                    }
                }
                renderSection("activity", zjbm_list_ll);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Refills courses from a JSON array. With keyword "home" and a non-null array it also rebuilds
     * homeCourses. For example, after the home load fills both lists, a course-system chip
     * replaces only courses, and a later tap on the "home" chip calls this with null and copies
     * homeCourses back into courses.
     */
    public final void parseCourses(JSONArray json, String keyword) {
        try {
            courses.clear();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = 0;
            // A null array, passed when the "home" chip is tapped, keeps length at 0 and leaves
            // homeCourses untouched. For any other keyword it ends with an empty course list.
            if (json != null) {
                length = json.length();
                if ("home".equals(keyword)) {
                    homeCourses.clear();
                }
            }
            // courses is already cleared, so an empty reply shows an empty list rather than the
            // previous one.
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = json.getJSONObject(i);
                    Course localCourse = objectMapper.readValue(jsonObject.toString(), Course.class);
                    if (courses.contains(localCourse) == false) {
                        courses.add(localCourse);
                        // homeCourses is refilled from each home reply, so it holds the latest
                        // home list.
                        if ("home".equals(keyword)) {
                            homeCourses.add(localCourse);
                        }
                    }
                }
            }

            // the "home" category without a reply shows the remembered home list
            if ("home".equals(keyword) && json == null) {
                for (int i = 0; i < homeCourses.size(); i++) {
                    courses.add(homeCourses.get(i));
                }
            }

            // Runs on every path that does not throw, so the list is redrawn and re-measured even
            // when it ends up empty.
            courseAdapter.notifyDataSetChanged();
            measureListView(courseLV);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The callback from LazyLoadFragment; everything is loaded through initData here rather than
     * in onCreateView.
     */
    @Override
    public void lazyLoad() {
        Log.i("xxOffline.loadData", "loadData");
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("xxIndex.offline", "onCreateView");
        context = getActivity();
        oct = getActivity();
        // rootView is kept across calls, so the lookups in initViews and the listeners in
        // bindClickListeners are done only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.xx_offline_index, null);
            this.inflater = LayoutInflater.from(getActivity());
            member = app.getCurrentUser();

            // Display options for row images: a loading drawable while fetching, a placeholder for
            // empty or failed URLs, and caching in memory and on disk.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.placeholder)
                    .showImageOnFail(R.drawable.placeholder)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();

            // Runs before initViews; it touches no views, only the stored user data and possibly a
            // member request.
            loadUserInfo();
            // find view by id
            initViews();
            bindClickListeners();
        }

        // A view can have only one parent, so a reused rootView is detached from its previous
        // container before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Starts the three network loads through myhandler and draws the fixed baboan section. It uses
     * baoban_list_ll, so it must run after onCreateView has called initViews.
     */
    public void initData() {
        // Posting the message instead of calling the loads directly runs them in a later turn of
        // the handler's looper, after this method finishes.
        Message message = new Message();
        message.what = 1;
        myhandler.sendMessage(message);

        // Clears the drawn baoban rows; renderSection clears the same container again before
        // adding rows.
        baoban_list_ll.removeAllViews();

        // Adds four fixed entries to baoban_list, each with a cover, title, keyword and page
        // address.
        Course baoban_item1 = new Course();
        baoban_item1.setCover("https://oss.mimaku.cn/upload220/app/xx/baoban_1.png");
        baoban_item1.setTitle("保险行业-打造MDRT团队");
        baoban_item1.setKeyword("baoxian");
        baoban_item1.setAddress("https://oss.mimaku.cn/baoban/index_bx.html");
        baoban_list.add(baoban_item1);

        Course baoban_item2 = new Course();
        baoban_item2.setCover("https://oss.mimaku.cn/upload220/app/xx/baoban_2.png");
        baoban_item2.setTitle("精准销售-码上成交");
        baoban_item2.setKeyword("xiaoshou");
        baoban_item2.setAddress("https://oss.mimaku.cn/baoban/index_bx.html");
        baoban_list.add(baoban_item2);

        Course baoban_item3 = new Course();
        baoban_item3.setCover("https://oss.mimaku.cn/upload220/app/xx/baoban_3.png");
        baoban_item3.setTitle("破解团队密码-提升高绩效");
        baoban_item3.setKeyword("team");
        baoban_item3.setAddress("https://oss.mimaku.cn/baoban/index_ts.html");
        baoban_list.add(baoban_item3);

        Course baoban_item4 = new Course();
        baoban_item4.setCover("https://oss.mimaku.cn/upload220/app/xx/baoban_4.png");
        baoban_item4.setTitle("职场沟通");
        baoban_item4.setKeyword("goutong");
        baoban_item4.setAddress("https://oss.mimaku.cn/baoban/index_gt.html");
        baoban_list.add(baoban_item4);


        // Draws one row per entry in baoban_list into baoban_list_ll.
        renderSection("baoban", baoban_list_ll);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("xxIndex.offline", "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels requests in the shared Volley queue that carry the tag "home" when the fragment
        // pauses.
        CrashApplication.getHttpQueue().cancelAll("home");
        Log.i("xxIndex.offline", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("xxIndex.offline", "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("xxIndex.offline", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("xxIndex.offline", "onStop");
    }


    /**
     * Opens the target of a banner ad by matching its link. The checks run in order and the first
     * match wins, so a link containing both "/wap/fm/sound" and "/fm/album" opens the sound
     * screen. Links that match no check open in the shared web view.
     */
    public void onAdClick(Ad ad){
        if(ad != null && StringUtils.isNotBlank(ad.getLinkurl()) && !"mobile://serverPush".equals(ad.getLinkurl())){
            if(ad.getLinkurl().contains("activity/detail")){
                // The id is the text after the last slash. For example, a link ending in
                // "/activity/detail/123" gives 123; a non-numeric tail throws
                // NumberFormatException, which the banner listener catches.
                adActivityId=Integer.parseInt(ad.getLinkurl().substring(ad.getLinkurl().lastIndexOf("/")+1).toString());
                Intent intent = new Intent(context, ActivityDetailNewActivity.class);
                intent.putExtra("activityId", adActivityId);
                startActivity(intent);
            }else if(ad.getLinkurl().contains("/wap/fm/sound")) {
                // Guests get a login warning and the login screen instead of the target. The same
                // check guards the album, coupon, VIP card, invitation and recharge branches, but
                // not the last three.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                // The album id is the text after "albumId=" up to the next "&", and the track id
                // is the text after "sound_" up to the first dot. For example,
                // "…/wap/fm/sound_45.html?albumId=12&x=1" gives album 12 and track 45; a link
                // without either marker throws ArrayIndexOutOfBoundsException.
                String[] linkurl = ad.getLinkurl().split("albumId=");
                int abumid = Integer.parseInt(linkurl[1].split("&")[0]);
                String[] linkurl2 = ad.getLinkurl().split("sound_");
                int trackid = Integer.parseInt(linkurl2[1].split("\\.")[0]);
                Intent intent = new Intent(context, FMActivity.class);
                intent.putExtra("albumId", abumid);
                intent.putExtra("trackId", trackid);
                intent.putExtra("flag", 4);
                startActivity(intent);
            }else if (ad.getLinkurl().contains("/fm/album")){
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                // The album id is the text after "/fm/album/" up to any "?". For example,
                // "…/fm/album/7?from=x" gives 7.
                String []linkurl = ad.getLinkurl().split("/fm/album/");
                int abumid = Integer.parseInt(linkurl[1].split("\\?")[0]);
                Map<String, Object> valueMap = new HashMap<String, Object>();
                valueMap.put("appVersion", "Android" + CrashApplication.version);
                valueMap.put("appPlat", "Android");
                Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK",
                        valueMap, 1);
                Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                intent.putExtra("albumid", abumid);
                startActivity(intent);
            } else if (ad.getLinkurl().contains("mobile://coupon_index")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(context, CouponCenterActivity.class);
                startActivity(intent);
            } else if (ad.getLinkurl().contains("mobile://vipcard")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(context, VipCardActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
            } else if (ad.getLinkurl().contains("mobile://invitation")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }

                Properties props = new Properties();
                props.setProperty("name", "invite");
                Intent intent = new Intent(context, InviteFriendActivity.class);
                startActivity(intent);
            } else if (ad.getLinkurl().contains("mobile://recharge")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }

                // Records a TO_APP_RECHARGE event with source "home" before opening the purchase
                // screen.
                Map<String, Object> valueMap = new HashMap<String, Object>();
                valueMap.put("appVersion", "Android" + CrashApplication.version);
                valueMap.put("appPlat", "Android");
                valueMap.put("countlySource", "home");
                Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE",
                        valueMap, 1);

                Intent intent = new Intent(context, BuyOrSubscriptionActivity.class);
                intent.putExtra("productType", "home");
                startActivity(intent);
            }else if (ad.getLinkurl().contains("mobile://mzy")) {
                Intent intent = new Intent(context, MZYShakeNewActivity.class);
                intent.putExtra("from", "home");
                startActivity(intent);
            }else if (ad.getLinkurl().contains("mobile://ohcard")) {
                Intent intent = new Intent(context, OhCardActivity.class);
                intent.putExtra("from", "home");
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(context, WebViewCommonActivity.class);
                intent.putExtra("url", ad.getLinkurl());
                intent.putExtra("flag", "home");
                intent.putExtra("title", ad.getName());
                startActivity(intent);
                Log.i("ss=",ad.getLinkurl());
            }
        }

    }

    /**
     * Attaches the header and section click handlers to the views found in initViews; onCreateView
     * calls it once, right after initViews.
     */
    private void bindClickListeners() {
        // The orders button records a MY_ORDERS event and opens the orders screen at index 0.
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> valueMap = new HashMap<String, Object>();
                valueMap.put("appVersion", "Android" + CrashApplication.version);
                valueMap.put("appPlat", "Android");
                valueMap.put("countlySource", "membercenter");
                ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("MY_ORDERS",
                        valueMap, 1);

                Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
            }
        });


        // The recent-enrollment title opens a search result screen for a fixed keyword, while its
        // "more" link opens the orders screen.
        zjbm_title_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchResultActivity.class);
                intent.putExtra("keyword", "回放");
                startActivity(intent);
            }
        });

        zjbm_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyOrderActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
            }
        });


        // The network is checked before the login status, so an offline guest sees the no-network
        // message rather than the login warning.
        tixi_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, LoginByWxActivity.class);
                        startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent(context, VipLevelIndexActivity.class);
                    intent.putExtra("levelIndex", 1);
                    Log.i("levelIndex", String.valueOf(2));
                    startActivity(intent);
                } else {
                    Toast.makeText(context.getApplicationContext(), getString(R.string.information_notwork_need), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Records a COURSECALENDAR event before opening the course calendar screen.
        activity_title_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> valueMap = new HashMap<String, Object>();
                valueMap.put("appVersion", "Android" + CrashApplication.version);
                valueMap.put("appPlat", "Android");
                valueMap.put("countlySource", "home");
                ly.count.android.sdk.Countly.sharedInstance().events().recordEvent("COURSECALENDAR",
                        valueMap, 1);

                Intent intent = new Intent(getActivity(), CalendarCouseActivity.class);
                startActivity(intent);
            }
        });



        // Opens the activity list with fixed series, sid and id extras and the college title
        // string.
        activity_more_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties props = new Properties();
                props.setProperty("name", "calander");
                Intent intent = new Intent(getActivity(), ActivityListActivity.class);
                intent.putExtra("series", "series=-1");
                intent.putExtra("title", getString(R.string.college_college));
                intent.putExtra("sid", -1);
                intent.putExtra("id", 0);
                startActivity(intent);
            }
        });

        baoban_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

}
