/*
 * Drives the home tab of a knowledge section: an ad banner, two switchable course lists, a grid of
 * recommended people and a two-page tag menu, all filled from network responses. Loading starts
 * when lazyLoad posts a message to the handler, which calls loadHomeData and loadTagMenu;
 * pull-to-refresh repeats only loadHomeData. Responses are parsed with Jackson into list fields
 * that the adapters received once in initViews, so each parse clears and refills those same lists
 * and then notifies the adapter. Banner, tab and "more" clicks route to other screens, with
 * network, guest and paid-member checks choosing between the target, the login screen and a
 * purchase dialog. onCreateView must run first, since every loader and listener reads the views
 * and contexts it sets.
 */
package app.home;

import android.app.AlertDialog;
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
import android.view.animation.RotateAnimation;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lzj.gallery.library.views.BannerViewPager;

import app.adapter3.FamousPersonAdapter;
import app.adapter3.IndexTagAdapter;
import app.adapter3.KnowledgeAdapter;
import app.home3.LazyLoadFragment;
import app.util.AuthRequest;
import app.util.LocaleUtils;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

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
import net.syrivik.mima96.activity.cm.V9FamousPersonListActivity;
import net.syrivik.mima96.activity.cm.V9MZYActivity;
import net.syrivik.mima96.activity.coupon.V9CouponCenterActivity;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.fm.V9FMPackageDetailActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.xx.V9XxMmjxListActivity;
import net.syrivik.mima96.domain.Ad;
import net.syrivik.mima96.domain.FamousPerson;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.xx.CntKnowledge;
import net.syrivik.mima96.domain.xx.XxTag;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Knowledge Tab 首页
 */
public class KnowledgeHomeFragment extends LazyLoadFragment {

    private String className = getClass().getSimpleName();
    private ProgressBar progressBar;
    /**
     * Set to the host activity in onCreateView, as is hostContext; the two are used
     * interchangeably for toasts, intents and requests.
     */
    private Context appContext;
    private Context hostContext;
    /**
     * Pages through pageViews, the two tag-menu pages; courseTabButton and personTabButton act as
     * its page indicator and are restyled in onPageSelected.
     */
    private ViewPager homeViewPager;
    private View courseTabButton;
    private View personTabButton;
    private View underlineView1;
    private View underlineView2;
    private TextView tabTitle1;
    private TextView tabTitle2;
    /**
     * Tapping it spins the view and fetches a new set of recommended people through
     * loadRandPeople.
     */
    private TextView peopleRandText;
    private Button commitButton;
    private Button cancelButton;
    /**
     * Rebuilt on every showBuyDialog call; the button listeners dismiss whatever dialog this field
     * holds when they are clicked.
     */
    private AlertDialog buyDialog;
    private View buyDialogView;

    private RecyclerView personRecycler;
    private RecyclerView courseRecycler;
    private TextView courseMoreText;
    private TextView personMoreText;
    private RecyclerView tagRecycler1;
    private RecyclerView tab2Recycler;
    private LayoutInflater layoutInflater;
    /**
     * Inflated once and kept across view recreations; onCreateView detaches it from any old parent
     * before returning it.
     */
    private View rootView;

    private Member currentUser;
    private SwipeRefreshLayout swipeRefresh;
    private final CrashApplication app = CrashApplication.getInstance();
    private KnowledgeAdapter knowledgeAdapter;
    private FamousPersonAdapter personAdapter;

    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    private FrameLayout adContainer;
    private BannerViewPager bannerPager;
    /**
     * First and second page of the tag menu: parseTags puts tags 0 to 4 into tagList1 and 5 to 9
     * into tagList2.
     */
    private List<XxTag> tagList1 = new ArrayList<XxTag>();
    private List<XxTag> tagList2 = new ArrayList<XxTag>();
    /**
     * Per-tab caches of parsed courses. knowledgeAdapter does not hold these; a tab click copies
     * one of them into displayedKnowledge.
     */
    private List<CntKnowledge> tab1Knowledge = new ArrayList<CntKnowledge>();
    private List<CntKnowledge> tab2Knowledge = new ArrayList<CntKnowledge>();
    /**
     * Passed to knowledgeAdapter in initViews and only ever cleared and refilled in place, never
     * reassigned, so the adapter keeps seeing it after a notify.
     */
    private List<CntKnowledge> displayedKnowledge = new ArrayList<CntKnowledge>();
    /**
     * Same pattern for personAdapter: parseFamousPersons clears and refills this list in place.
     */
    private List<FamousPerson> famousPersons = new ArrayList<FamousPerson>();

    private IndexTagAdapter tagAdapter1;
    private IndexTagAdapter tab2Adapter;
    //ViewPager管理的页面
    private ArrayList<View> pageViews;
    private View tagPageView1;
    private View tagPageView2;
    /**
     * Spin on peopleRandText while a random-people request is pending; each response handler
     * cancels it and sets it back to null.
     */
    private Animation randAnimation;

    private int currentTab = 0; //当前标签，0-第一个，1-第二个

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created the fragment. what = 1, posted by initData, triggers both home loads; any other
     * value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    loadHomeData();
                    loadTagMenu();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Counts consecutive home-load failures; the onError handler in loadHomeData explains how it
     * drives retries.
     */
    private int retryCount = 0;
    private boolean adLoadFailed;
    /**
     * The banner position is used as an adList index because buildBanner adds image URLs in adList
     * order. The catch absorbs a position outside adList and exceptions thrown by handleAdClick,
     * such as a link whose id is not a number.
     */
    private BannerViewPager.OnClickBannerListener bannerListener = new BannerViewPager.OnClickBannerListener() {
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
     * Last id parsed from an activity/detail link in handleAdClick.
     */
    private int activityId = 0;
    /**
     * Ads from the latest successful home response, in server order.
     */
    private List<Ad> adList = new ArrayList<Ad>();

    /**
     * Needs initViews to have run, since every listener here dereferences views found there.
     */
    private void setupClickListeners() {
        //更多课程点击事件
        courseMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(appContext, V9XxMmjxListActivity.class);
                // currentTab 1 asks the list screen for type qx; any other value asks for tf.
                if (currentTab == 1) {
                    intent.putExtra("type", "qx");
                } else {
                    intent.putExtra("type", "tf");
                }
                startActivity(intent);
            }
        });

        tabTitle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 0;
                // If this tab's cache is empty, the displayed list keeps its previous content and
                // only currentTab and the tab styling change.
                if (tab1Knowledge.size() != 0) {
                    displayedKnowledge.clear();
                    for (int i = 0; i < tab1Knowledge.size(); i++) {
                        displayedKnowledge.add(tab1Knowledge.get(i));
                    }
                    knowledgeAdapter.notifyDataSetChanged();
                }

                underlineView1.setVisibility(View.VISIBLE);
                underlineView2.setVisibility(View.INVISIBLE);
                tabTitle1.setTextColor(appContext.getResources().getColor(R.color.v9_default_color));
                tabTitle2.setTextColor(appContext.getResources().getColor(R.color.v9_default_gray));
            }
        });

        tabTitle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTab = 1;
                // Same rule as the first tab: an empty second-tab cache leaves the displayed list
                // as it is.
                if (tab2Knowledge.size() != 0) {
                    displayedKnowledge.clear();
                    for (int i = 0; i < tab2Knowledge.size(); i++) {
                        displayedKnowledge.add(tab2Knowledge.get(i));
                    }
                    knowledgeAdapter.notifyDataSetChanged();
                }
                underlineView1.setVisibility(View.INVISIBLE);
                underlineView2.setVisibility(View.VISIBLE);
                tabTitle1.setTextColor(appContext.getResources().getColor(R.color.v9_default_gray));
                tabTitle2.setTextColor(appContext.getResources().getColor(R.color.v9_default_color));
            }
        });

        //名人推荐更多点击
        personMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network it only toasts. Paid members open the full people list;
                // everyone else gets the purchase dialog.
                if (!NetworkUtils.isNetworkAvailable(hostContext)) {
                    Toast.makeText(hostContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (CrashApplication.isPaidMember()) {
                    Intent intent = new Intent(getActivity(), V9FamousPersonListActivity.class);
                    startActivity(intent);
                } else {
                    showBuyDialog();
                }
            }
        });

        //刷新名人推荐
        peopleRandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(appContext)) {
                    Toast.makeText(appContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Rotates about its own centre, 500 ms per turn; setRepeatCount(5) means six
                // turns, 3 s at most, unless a response cancels it sooner. setFillAfter keeps the
                // final rotation.
                randAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                randAnimation.setDuration(500);
                randAnimation.setRepeatCount(5);
                randAnimation.setFillAfter(true);
                peopleRandText.startAnimation(randAnimation);
                loadRandPeople();
            }
        });
    }

    /**
     * Sets the list's height to the sum of its rows so it does not scroll by itself. Each row is
     * built through the adapter and measured with a zero spec (UNSPECIFIED), then a divider is
     * added between rows: three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304. With
     * zero rows the divider term is -1 × divider height. Returns unchanged if no adapter is set.
     */
    private void fixListViewHeight(ListView listView) {

        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        Log.i(className, "etListViewHeightBasedOnChildren: " + listAdapter.getCount());
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);


    }

    /**
     * Collects image URLs in adList order, so a banner position equals the adList index read in
     * bannerListener. The chained banner settings are passed to the library as they stand. It is
     * called only with a non-empty adList while the activity is alive.
     */
    private void buildBanner() {
        List<String> adPhotoList = new ArrayList<>();
        for (Ad ad : adList) {
            adPhotoList.add(ad.getImageurl());
            Log.i("Home adPhotoList {}", ad.getImageurl());
        }

        bannerPager.initBanner(adPhotoList, false)
                .addPageMargin(100, 10)
                .addStartTimer(5)
                .addPoint(6)
                .addPointBottom(7)
                .addRoundCorners(12)
                .finishConfig()
                .addBannerListener(bannerListener);
    }

    /**
     * Requires rootView and layoutInflater to be set; onCreateView sets both just before calling
     * this.
     */
    private void initViews() {

        progressBar = (ProgressBar) rootView.findViewById(R.id.home_progressBar);
        bannerPager = (BannerViewPager) rootView.findViewById(R.id.banner);
        adContainer = (FrameLayout) rootView.findViewById(R.id.fl_ad);

        courseTabButton = (View) rootView.findViewById(R.id.view1);
        personTabButton = (View) rootView.findViewById(R.id.view2);
        homeViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

        //ViewPager管理的页面，xy 的 2 页
        pageViews = new ArrayList<View>();
        // Both pages inflate the same layout. Each RecyclerView is looked up inside its own page
        // view, so the shared id does not clash.
        tagPageView1 = layoutInflater.inflate(R.layout.v9_xy_offline_menu, null);
        tagPageView2 = layoutInflater.inflate(R.layout.v9_xy_offline_menu, null);
        pageViews.add(tagPageView1);
        pageViews.add(tagPageView2);
        //标签页列表
        tagRecycler1 = (RecyclerView) tagPageView1.findViewById(R.id.tag_recycler_view);
        // Five columns, matching the five tags parseTags puts on each page, so a full page is one
        // row.
        LinearLayoutManager linearLayoutManager2 = new GridLayoutManager(getActivity(), 5);
        linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        tagRecycler1.setLayoutManager(linearLayoutManager2);
        tagAdapter1 = new IndexTagAdapter(appContext, tagList1);
        tagRecycler1.setAdapter(tagAdapter1);

        tab2Recycler = (RecyclerView) tagPageView2.findViewById(R.id.tag_recycler_view);
        LinearLayoutManager linearLayoutManager3 = new GridLayoutManager(getActivity(), 5);
        linearLayoutManager3.setOrientation(LinearLayoutManager.VERTICAL);
        tab2Recycler.setLayoutManager(linearLayoutManager3);
        tab2Adapter = new IndexTagAdapter(appContext, tagList2);
        tab2Recycler.setAdapter(tab2Adapter);

        courseMoreText = (TextView) rootView.findViewById(R.id.cp_more);
        courseRecycler = (RecyclerView) rootView.findViewById(R.id.cp_recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity(), LinearLayoutManager.VERTICAL, false);
        courseRecycler.setLayoutManager(linearLayoutManager);
        // Disabled so this list's scrolling is handed to the enclosing scrollable layout instead
        // of being nested.
        courseRecycler.setNestedScrollingEnabled(false);
        // The adapter gets displayedKnowledge itself; the tab caches are copied into it later.
        knowledgeAdapter = new KnowledgeAdapter(hostContext, displayedKnowledge);
        courseRecycler.setAdapter(knowledgeAdapter);

        tabTitle1 = (TextView) rootView.findViewById(R.id.tabTitle1);
        tabTitle2 = (TextView) rootView.findViewById(R.id.tabTitle2);
        underlineView1 = (View) rootView.findViewById(R.id.underlineView1);
        underlineView2 = (View) rootView.findViewById(R.id.underlineView2);

        //名人推荐列表
        personMoreText = (TextView) rootView.findViewById(R.id.person_more);
        peopleRandText = (TextView) rootView.findViewById(R.id.people_rand_click);
        personRecycler = (RecyclerView) rootView.findViewById(R.id.person_recycler_view);

        // Three columns of recommended people.
        LinearLayoutManager linearLayoutManager4 = new GridLayoutManager(this.getActivity(), 3);
        linearLayoutManager4.setOrientation(LinearLayoutManager.VERTICAL);
        personRecycler.setLayoutManager(linearLayoutManager4);
        personAdapter = new FamousPersonAdapter(hostContext, famousPersons);
        personRecycler.setAdapter(personAdapter);

        //下拉刷新
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_home);
        //设置下拉时圆圈颜色
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color
                .holo_red_light);
        //下拉后刷新的监听
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshes the banner, courses and people only; the tag menu is loaded only when
                // initData runs.
                loadHomeData();
            }
        });
    }

    /**
     * 课程列表,只装tab1
     *
     * @param courses
     */
    private void parseKnowledgeTab1(JSONArray courses) {
        try {
            // Clears the displayed list as well as the first-tab cache and refills both from this
            // array, so after each home load the list shows these courses whatever currentTab
            // holds. Items already present by equals are skipped.
            displayedKnowledge.clear();
            tab1Knowledge.clear();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int arrayLength = courses.length();
            if (arrayLength != 0) {
                for (int i = 0; i < arrayLength; i++) {
                    // Unknown JSON fields are ignored because of the configure call above. A
                    // malformed item throws, which ends the loop with the items parsed so far and
                    // skips the adapter notify below.
                    CntKnowledge knowledge = objectMapper.readValue(courses.getJSONObject(i).toString(), CntKnowledge.class);
                    if (!displayedKnowledge.contains(knowledge)) {
                        displayedKnowledge.add(knowledge);
                        tab1Knowledge.add(knowledge);
                    }
                }
            }
            knowledgeAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 课程列表,只装tab2
     *
     * @param courses
     */
    private void parseKnowledgeTab2(JSONArray courses) {
        try {
            // Only the cache is filled and no adapter is notified; a click on tabTitle2 copies it
            // into the displayed list.
            tab2Knowledge.clear();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int arrayLength = courses.length();
            if (arrayLength != 0) {
                for (int i = 0; i < arrayLength; i++) {
                    CntKnowledge knowledge = objectMapper.readValue(courses.getJSONObject(i).toString(), CntKnowledge.class);
                    if (!tab2Knowledge.contains(knowledge)) {
                        tab2Knowledge.add(knowledge);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析名人堂列表
     *
     * @param peoples
     */
    private void parseFamousPersons(JSONArray peoples) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // Cleared before parsing, so a failing item leaves only the people parsed before it
            // and skips the notify.
            famousPersons.clear();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int arrayLength = peoples.length();
            if (arrayLength != 0) {
                for (int i = 0; i < arrayLength; i++) {
                    FamousPerson person = objectMapper.readValue(peoples.getJSONObject(i).toString(), FamousPerson.class);
                    if (!famousPersons.contains(person)) {
                        famousPersons.add(person);
                    }
                }
            }
            personAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the menu by position: indexes 0 to 4 go to the first page, 5 to 9 to the second, and
     * anything from 10 on is dropped. For 12 tags that gives 5, 5 and two unused. An empty array
     * clears both lists without notifying the adapters.
     */
    private void parseTags(JSONArray tags) {

        try {
            tagList1.clear();
            tagList2.clear();

            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            int arrayLength = tags.length();
            if (arrayLength != 0) {
                for (int i = 0; i < arrayLength; i++) {
                    XxTag tag = objectMapper.readValue(tags.getJSONObject(i).toString(), XxTag.class);

                    if (i < 5) {
                        tagList1.add(tag);
                    } else if (i < 10) {
                        tagList2.add(tag);
                    }
                }
                Log.i("tagList2", tagList2.toString());
                Log.i("tagList2.size", String.valueOf(tagList2.size()));
                tagAdapter1.notifyDataSetChanged();
                tab2Adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a recharge event in Countly tagged with app version, platform and the home source,
     * then opens the purchase screen with productType home. The recharge branch of handleAdClick
     * does the same.
     */
    private void buyVip() {
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);

        Bundle bundle = new Bundle();
        Intent intent = new Intent(getActivity(), V9BuyVipActivity.class);
        bundle.putString("productType", "home");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Fetches the home payload for the current uid and fills the banner, both course tabs and the
     * people grid. The anonymous AuthRequest built here is not kept; its onSuccess and onError
     * overrides handle the reply and may call this method again to retry.
     */
    public void loadHomeData() {

        String url = UrlBuilder.appendAppParams("https://api.knowledge-app.example/apiv3/app/lc/knowledge/index/v11/home/"
                + CrashApplication.getInstance().getUid());
        Log.i("url=", url);

        new AuthRequest(hostContext, Request.Method.GET, url, "index_home", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Stops the pull-to-refresh spinner whatever happens next.
                swipeRefresh.setRefreshing(false);

                // This counter is shared with the parse-failure path in onSuccess, so network
                // errors and bad responses count together. Failures with the counter at 0, 1 and 2
                // retry. From the fourth failure on, the ad area is hidden instead. A successful
                // load resets the counter, so only failures in a row count, pull-to-refresh
                // included.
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
                    swipeRefresh.setRefreshing(false);
                    JSONObject obj = new JSONObject(response);
                    // A non-zero code only shows the server message; retryCount and the progress
                    // bar are left as they are.
                    if (obj.getInt("code") == 0) {
                        progressBar.setVisibility(View.GONE);
                        adList.clear();

                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = obj.getJSONObject("data");

                        // getJSONArray throws if any of the four arrays is missing, which sends
                        // the whole response to the retry path in the catch below.
                        JSONArray adArray = data.getJSONArray("adList");
                        JSONArray mmjxList = data.getJSONArray("mmjxList");
                        JSONArray qxszList = data.getJSONArray("qxszList");
                        JSONArray mrkList = data.getJSONArray("mrkList");

                        Log.i("adArray", adArray.toString());
                        // Shows the ad area again after an earlier run of failures hid it.
                        adContainer.setVisibility(View.VISIBLE);
                        for (int i = 0; i < adArray.length(); i++) {
                            Ad ad = objectMapper.readValue(adArray.getJSONObject(i).toString(), Ad.class);
                            adList.add(ad);
                        }

                        if (adList.size() > 0) {
                            // Skips building the banner when the fragment is detached or its
                            // activity is finishing; with no ads the banner is not rebuilt.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                buildBanner();
                            }
                        }

                        Log.i("mmjxList", mmjxList.toString());
                        // Only the first tab is parsed into the displayed list; the second tab
                        // just fills its cache.
                        parseKnowledgeTab1(mmjxList);
                        parseKnowledgeTab2(qxszList);
                        //名人推荐
                        Log.i("mrkList", mrkList.toString());
                        parseFamousPersons(mrkList);
                        // Reached once the four arrays and the ads parsed. The list parsers catch
                        // their own errors, so a bad course or person item does not prevent this
                        // reset.
                        retryCount = 0;
                    } else {
                        Toast.makeText(hostContext, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Same counter and limit as onError, but the last failure also shows a
                    // connection-failed toast.
                    if (retryCount < 3) {
                        loadHomeData();
                    } else {
                        Toast.makeText(hostContext, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                    retryCount++;
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Builds a fresh non-cancelable dialog each time, so back and outside taps do nothing and only
     * the two buttons close it. Confirm needs a network: with one it opens the purchase flow
     * through buyVip and dismisses; without one it only toasts and stays open. The dialog is shown
     * only while the activity is in the foreground and not finishing.
     */
    public void showBuyDialog() {
        buyDialogView = LayoutInflater.from(hostContext).inflate(R.layout.buy_dialog, null);
        commitButton = (Button) buyDialogView.findViewById(R.id.btn_commit);
        cancelButton = (Button) buyDialogView.findViewById(R.id.btn_cancel);

        AlertDialog.Builder customBuilder = new AlertDialog.Builder(hostContext);

        commitButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(hostContext)) {
                    buyVip();
                    buyDialog.dismiss();
                } else {
                    Toast.makeText(hostContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyDialog.dismiss();
            }
        });

        customBuilder.setView(buyDialogView);
        buyDialog = customBuilder.create();
        buyDialog.setCancelable(false);

        if (CrashApplication.isForeground(getActivity())
                && !getActivity().isFinishing()) {
            if (!buyDialog.isShowing()) {
                buyDialog.show();
            }
        }
    }

    /**
     * Fetches a new set of recommended people and replaces famousPersons through
     * parseFamousPersons. Both handlers cancel the spin started by the refresh click; a non-zero
     * code only shows the server message.
     */
    public void loadRandPeople() {
        String url = UrlBuilder.appendAppParams("https://api.knowledge-app.example/apiv3/app/a2i/lc/knowledge/index/v8/mrk/"
                + CrashApplication.getInstance().getUid());

        Log.i("getPeopleDataurl=", url);

        new AuthRequest(appContext, Request.Method.GET, url, "index_randGuide", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                if (randAnimation != null) {
                    randAnimation.cancel();
                    randAnimation = null;
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.i("getPeopleData", "onMySuccess: " + response);
                try {
                    if (randAnimation != null) {
                        randAnimation.cancel();
                        randAnimation = null;
                    }
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("code") == 0) {
                        JSONArray peoples = obj.getJSONArray("data");
                        parseFamousPersons(peoples);
                    } else {
                        Toast.makeText(appContext, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Loads the tag menu as a static JSON file whose name carries the language suffix from
     * LocaleUtils, so each locale gets its own file. Its menuList array goes to parseTags;
     * failures are only logged, leaving the tag pages as they were.
     */
    private void loadTagMenu() {
        String url = "https://oss.knowledge-app.example/upload220/app/xx/v9/tag/xx_knowledge" + LocaleUtils.getLanguageSuffix(appContext) + ".json";
        Log.i("url=", url);

        new AuthRequest(hostContext, Request.Method.GET, url, "ajaxLoadTagListKnowledge", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);

                try {
                    // Re-encodes the text: each character is URL-encoded as an ISO-8859-1 byte,
                    // and those bytes are decoded back as UTF-8. UTF-8 bytes that had been read as
                    // Latin-1 characters thereby become the intended text.
                    String encode = URLEncoder.encode(response, "iso8859-1");
                    String decode = URLDecoder.decode(encode, "UTF-8");

                    JSONObject obj = new JSONObject(decode);
                    JSONArray tagList = obj.getJSONArray("menuList");
                    Log.i("tagList", String.valueOf(tagList.length()));

                    parseTags(tagList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Refreshes the stored profile by saving the response's user object as a JSON string under
     * LOCAL_USER_INFOS. When data carries isSubcompanyDeputy, that flag is copied into the user
     * object before saving, so readers of the stored string see it. Does nothing without a
     * network; failures are only logged.
     */
    public void loadMemberInfo() {
        if (!NetworkUtils.isNetworkAvailable(hostContext)) {
            return;
        }

        String url = UrlBuilder.appendAppParams("https://api.knowledge-app.example/apiv3/app/uc/member/info/v9/getFull/"
                + CrashApplication.getInstance().getUid());

        new AuthRequest(hostContext, Request.Method.GET, url, "member_info", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    JSONObject data = obj.getJSONObject("data");
                    String userStr = data.getString("user");
                    if (data.has("isSubcompanyDeputy")) {
                        JSONObject member = data.getJSONObject("user");
                        member.put("isSubcompanyDeputy", data.getBoolean("isSubcompanyDeputy"));

                        userStr = member.toString();
                    }
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userStr);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 详细内容点击加载更多图标加载动画
     */
    public void loadMoreIcons() {
        // Both "more" icons load the same animated asset through Glide; rootView must already
        // exist.
        ImageView cpMoreIcon = (ImageView) rootView.findViewById(R.id.cp_more_iv);
        com.bumptech.glide.Glide.with(appContext).load("file:///android_asset/img/icon_more.gif").into(cpMoreIcon);

        ImageView personMoreIcon = (ImageView) rootView.findViewById(R.id.person_more_iv);
        com.bumptech.glide.Glide.with(appContext).load("file:///android_asset/img/icon_more.gif").into(personMoreIcon);
    }


    /**
     * 绑定数据到视图View
     */
    public void setupViewPager() {
        // view加入到ViewPager
        HomePagerAdapter homePageAdapter = new HomePagerAdapter();
        // Starts on the first tag page. The listener below keeps courseTabButton and
        // personTabButton styled as the indicator: purple for the selected page and light grey for
        // the other.
        homeViewPager.setAdapter(homePageAdapter);
        homeViewPager.setCurrentItem(0);

        //设置ViewPager的页面改动侦听器
        homeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int position) {
                homeViewPager.setCurrentItem(position);
                if (position == 0) {
                    courseTabButton.setBackground(getResources().getDrawable(R.drawable.btn_purple_shape));
                    personTabButton.setBackground(getResources().getDrawable(R.drawable.btn_lightgray_shape));
                } else if (position == 1) {
                    courseTabButton.setBackground(getResources().getDrawable(R.drawable.btn_lightgray_shape));
                    personTabButton.setBackground(getResources().getDrawable(R.drawable.btn_purple_shape));
                }
            }
        });
    }

    /**
     * Posts the loaders rather than calling them, so they run on the handler's next loop pass
     * after the caller returns.
     */
    public void initData() {
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * Serves the prebuilt views in pageViews. Each page view is its own key object, which
     * isViewFromObject compares by identity. Pages are added to and removed from the container but
     * never rebuilt, so their recyclers and adapters are reused.
     */
    public class HomePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }

    /**
     * Routes a banner ad by substring tests on its link, in the order written, so the first match
     * wins; blank links and the serverPush marker do nothing. The FM sound, FM album, coupon, vip
     * card, invitation and recharge branches instead send guests to login with a toast. Ids are
     * parsed with plain splits and parseInt, so a malformed link throws to the caller, and
     * bannerListener catches that.
     */
    public void handleAdClick(Ad ad) {
        if (ad != null && StringUtils.isNotBlank(ad.getLinkurl()) && !"mobile://serverPush".equals(ad.getLinkurl())) {
            String url = ad.getLinkurl();

            if (url.contains("activity/detail")) {
                // Takes everything after the last slash as the activity id: a link ending in
                // detail/123 gives 123, while a trailing slash or query string makes parseInt
                // throw.
                this.activityId = Integer.parseInt(ad.getLinkurl().substring(ad.getLinkurl().lastIndexOf("/") + 1).toString());
                Intent intent = new Intent(hostContext, V9ActivityDetailActivity.class);
                intent.putExtra("activityId", this.activityId);
                startActivity(intent);
            } else if (url.contains("/wap/fm/sound")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(hostContext, V9LoginByWxActivity.class));
                    return;
                }
                // For a link ending in sound_678.html?albumId=45&t=1, albumId is the text between
                // albumId= and the next &, giving 45, and trackId is the text between sound_ and
                // the next dot, giving 678.
                String[] split = ad.getLinkurl().split("albumId=");
                int albumId = Integer.parseInt(split[1].split("&")[0]);
                int trackId = Integer.parseInt(ad.getLinkurl().split("sound_")[1].split("\\.")[0]);
                Intent intent = new Intent(hostContext, FMActivity.class);
                intent.putExtra("albumId", albumId);
                intent.putExtra("trackId", trackId);
                intent.putExtra("flag", 4);
                startActivity(intent);
            } else if (url.contains("/fm/album")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(hostContext, V9LoginByWxActivity.class));
                    return;
                }
                String[] albumSplits = ad.getLinkurl().split("/fm/album/");
                // The album id is the path part after /fm/album/ up to any query: album/88?x=1
                // gives 88.
                int albumIdStr = Integer.parseInt(albumSplits[1].split("\\?")[0]);
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", segmentation, 1);
                Intent intent = new Intent(hostContext, V9FMAlbumDetailActivity.class);
                intent.putExtra("albumid", albumIdStr);
                startActivity(intent);
            } else if (url.contains("mobile://coupon_index")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(hostContext, V9LoginByWxActivity.class));
                    return;
                }
                Intent intent = new Intent(hostContext, V9CouponCenterActivity.class);
                startActivity(intent);
            } else if (url.contains("mobile://vipcard")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(hostContext, V9LoginByWxActivity.class));
                    return;
                }
                Intent intent = new Intent(hostContext, V9VipCardActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
            } else if (url.contains("mobile://invitation")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(hostContext, V9LoginByWxActivity.class));
                    return;
                }
                Properties events = new Properties();
                events.setProperty("name", "invite");

                Intent intent = new Intent(hostContext, V9InviteFriendActivity.class);
                startActivity(intent);
            } else if (url.contains("mobile://recharge")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(hostContext, V9LoginByWxActivity.class));
                    return;
                }
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "home");
                Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);
                Intent intent = new Intent(hostContext, V9BuyVipActivity.class);
                intent.putExtra("productType", "home");
                startActivity(intent);
            } else if (url.contains("mobile://mzy")) {
                Intent intent = new Intent(hostContext, V9MZYActivity.class);
                intent.putExtra("from", "home");
                startActivity(intent);
            } else if (url.contains("mobile://ohcard")) {
                Intent intent = new Intent(hostContext, OhCardActivity.class);
                intent.putExtra("from", "home");
                startActivity(intent);
            } else if (url.contains("mobile://column_index")) {
                try {
                    // Stores page=package in the xx preferences before opening the main screen on
                    // its xx page. commit writes synchronously, so the value is saved before the
                    // activity starts.
                    SharedPreferences sharedPreferences = appContext.getSharedPreferences("xx", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("page", "package");
                    editor.commit();
                    Intent intent = new Intent(appContext, MainActivityV9.class);
                    intent.putExtra("page", "xx");
                    startActivity(intent);
                } catch (Exception e1) {
                    // ignored
                }
            } else if (url.contains("mobile://column_detail")) {
                try {
                    // Everything after the first id= must be the number. id=12 works, while
                    // id=12&x=1 throws and the click is silently dropped.
                    int packageId = Integer.parseInt(url.split("id=")[1]);
                    Intent intent = new Intent(appContext, V9FMPackageDetailActivity.class);
                    intent.putExtra("isOrder", false);
                    intent.putExtra("packageId", packageId);
                    intent.putExtra("title", ad.getAd_name());
                    startActivity(intent);
                } catch (Exception e1) {
                    // ignored
                }
            } else if (ad.getLinkurl().contains("xiaoeknow.com") || ad.getLinkurl().contains("xetslk.com") || ad.getLinkurl().contains("citv.cn")) {
                try {
                    // Links on the three listed hosts need a login token first; requestXiaoeLogin
                    // opens the page only after its request succeeds.
                    requestXiaoeLogin(ad.getLinkurl(), ad.getName());
                    return;
                } catch (Exception e) {
                    // ignored
                }
            } else {
                // Any other link opens in the in-app web view with the ad name as title.
                Intent intent = new Intent(hostContext, V9TravelWebViewActivity.class);
                intent.putExtra("url", ad.getLinkurl());
                intent.putExtra("flag", "home");
                intent.putExtra("title", ad.getName());
                startActivity(intent);
                Log.i("ss=", ad.getLinkurl());
            }
        }
    }

    /**
     * Posts the current uid as user_id to a login endpoint. On code 0 it opens linkUrl in
     * V9XiaoeWebViewActivity with the returned token_key and token_value as extras. This
     * endpoint's failure text is read from msg rather than message, and network errors are only
     * logged.
     */
    private void requestXiaoeLogin(final String linkUrl, final String title) {
        Log.i("xiaoe_login_init", "ajaxXiaoeLogin");
        CrashApplication application = CrashApplication.getInstance();

        String xeUrl = UrlBuilder.appendAppParams("https://api.knowledge-app.example/apiv2/xiaoe/sdk/xe.sdk.account.login");
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(application.getUid()));

        new AuthRequest(appContext, Request.Method.POST, xeUrl, "ajaxXiaoeLogin", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                // 响应含登录令牌，不写入日志
                Log.i("xiaoe_result_post=", "response received");
                try {
                    JSONObject resultObj = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    if (resultObj.getInt("code") == 0) {
                        //成功登录
                        JSONObject data = resultObj.getJSONObject("data");
                        String tokenKey = data.getString("token_key");
                        String tokenValue = data.getString("token_value");

                        Intent intent = new Intent(appContext, V9XiaoeWebViewActivity.class);
                        intent.putExtra("url", linkUrl);
                        intent.putExtra("title", title);
                        intent.putExtra("token_key", tokenKey);
                        intent.putExtra("token_value", tokenValue);
                        // Started from appContext, which onCreateView set to the host activity.
                        appContext.startActivity(intent);
                    } else {
                        Toast.makeText(appContext, resultObj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void lazyLoad() {
        // Reached through LazyLoadFragment. It only posts the load message, but the loaders read
        // views, so onCreateView must already have run.
        Log.i("xxKnowledge.loadData", "loadData");
        initData();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.i("xxIndex.knowledge", "onCreateView");

        // Both contexts are the host activity; they are reassigned on every call so they follow
        // the current attachment.
        hostContext = getActivity();
        appContext = getActivity();

        // Views, listeners and the pager are built only on the first call; later calls reuse
        // rootView together with its adapters and data.
        if (rootView == null) {
            rootView = (View) inflater.inflate(R.layout.v9_xx_knowledge_index, null);

            layoutInflater = LayoutInflater.from(getActivity());
            currentUser = app.getCurrentUser();

            //创建默认的imageLoader配置参数
            imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.placeholder)
                    .showImageOnFail(R.drawable.placeholder)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();

            //初始化视图
            initViews();

            //注册点击事件
            setupClickListeners();

            setupViewPager();
        }

        // A reused rootView may still sit in the container of an earlier view. A View can have
        // only one parent, so it is removed before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("xxIndex.knowledge", "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels requests queued under the tag home on the shared Volley queue.
        CrashApplication.getHttpQueue().cancelAll("home");
        Log.i("xxIndex.knowledge", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is reloaded on resume; data comes from lazyLoad and pull-to-refresh.
        Log.i("xxIndex.knowledge", "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("xxIndex.knowledge", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("xxIndex.knowledge", "onStop");
    }

}
