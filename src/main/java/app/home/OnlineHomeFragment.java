/*
 * Builds an online home screen with an ad banner, a five-column grid of navigation tags, a
 * horizontal "recent" row with two tabs and a two-column product grid with three sub-tabs.
 * lazyLoad calls initData, which posts message 1 to the handler, and the handler then requests the
 * tag JSON and the home data. A successful home response fills five source lists and the ad list,
 * configures the banner and calls refreshLists, which copies the first source of each row into the
 * lists the adapters hold. Tab clicks copy a different source into those same lists. Banner clicks
 * go to openAd, which picks a target screen by matching substrings of the ad link.
 */
package app.home;

import android.annotation.SuppressLint;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lzj.gallery.library.views.BannerViewPager;

import app.adapter3.IndexTagAdapter;
import app.adapter3.OnlineProductAdapter;
import app.fm.adapter.ProductListAdapter;
import app.home3.LazyLoadFragment;
import app.util.AuthRequest;
import app.util.LocaleUtils;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.bumptech.glide.Glide;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.fm.V9FMHomeActivity;
import net.syrivik.mima96.activity.fm.V9FMPackageDetailActivity;
import net.syrivik.mima96.activity.fm.V9FMPlayHistoryActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.domain.Ad;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.xx.XxProduct;
import net.syrivik.mima96.domain.xx.XxTag;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineHomeFragment extends LazyLoadFragment {


    /**
     * Application singleton captured when the fragment is constructed; onCreateView reads the
     * current user from it.
     */
    private final CrashApplication app = CrashApplication.getInstance();
    private String className = this.getClass().getSimpleName();
    private Context context;
    private Context activityContext;
    private Member member;
    private boolean loading;
    /**
     * Message code for the handler's refreshLists case; initData uses code 1 for the loading case.
     */
    private final int refreshMessage = 99;

    private View rootView;

    /**
     * The three adapters are created once in initViews and bound to tags, recentItems and
     * gridItems, so those three lists must be changed in place and never reassigned.
     */
    private ProductListAdapter jptjAdapter; //爆款推荐列表
    private IndexTagAdapter tagAdapter; //导航菜单列表
    private OnlineProductAdapter recentlyAdapter; //最新更新列表
    private List<XxTag> tags = new ArrayList<XxTag>();//导航菜单列表
    private List<XxProduct> recentItems = new ArrayList<XxProduct>();//最新更新列表
    private List<XxProduct> gridItems = new ArrayList<XxProduct>();//爆款推荐列表

    /**
     * OnlineProductAdapter receives this value once, in initViews; the tab listeners later
     * reassign only this field.
     */
    private String tabType = "zjxx";//zjxx free

    private TextView zjxxTab;
    private View underlineZjxx;

    private TextView freeTab;
    private View underlineFree;

    private TextView subTab1;
    private TextView subTab2;
    private TextView subTab3;
    private View subUnderline1;
    private View subUnderline2;
    private View subUnderline3;

    /**
     * Filled in the order of the response's adList; setupBanner builds its image list in the same
     * order, so a banner page position is also an index into this list.
     */
    private List<Ad> ads;
    private ProgressBar progressBar;
    private JSONObject json;
    private LayoutInflater inflater;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The five source lists are replaced by new lists on each successful load, because
     * parseProducts returns a fresh list. That is why the adapters are given copies and never
     * these objects.
     */
    private List<XxProduct> zjxxItems = new ArrayList<XxProduct>(); //最近修炼
    private List<XxProduct> freeItems = new ArrayList<XxProduct>();
    private List<XxProduct> jptjItems = new ArrayList<XxProduct>();//爆款推荐
    private List<XxProduct> newItems = new ArrayList<XxProduct>();//本周新作
    private List<XxProduct> vipFreeItems = new ArrayList<XxProduct>();//会员免费
    /**
     * Counts consecutive failed home loads; the success path sets it back to 0.
     */
    private int retryCount = 0;

    RecyclerView tagRecyclerView;
    RecyclerView recentlyRecyclerView;
    RecyclerView jptjRecyclerView;

    TextView recentlyMore;
    TextView jptjMore;

    BannerViewPager banner;

    FrameLayout adContainer;

    public OnlineHomeFragment() {
        this.ads = new ArrayList<Ad>();
    }

    DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("xxIndex.online", "onCreateView");
        context = getActivity();
        activityContext = getActivity();
        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.v9_xx_online_index, container, false);
            this.inflater = LayoutInflater.from(getActivity());
            member = app.getCurrentUser();

            // Image options that show the loading drawable while fetching and the placeholder on
            // failure or for an empty URI, with memory and disk caching.
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
                    .showImageOnFail(R.drawable.placeholder).showImageForEmptyUri(R.drawable.placeholder)
                    .cacheInMemory(true).cacheOnDisk(true).build();

            // initViews must run first, because setupTabListeners attaches listeners to the views
            // that initViews looks up; in the other order those fields would still be null.
            initViews();
            setupTabListeners();
        }
        // Reuse the cached view: detach it from its previous parent first
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("xxIndex.online", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("xxIndex.online", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels every request tagged "home" in the shared queue when the fragment pauses.
        CrashApplication.getHttpQueue().cancelAll("home");
        Log.i("xxIndex.online", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("xxIndex.online", "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("xxIndex.online", "onDestroy");
    }

    @Override
    public void lazyLoad() {
        Log.i("xxOnline.loadData", "loadData");
        initData();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. Code
     * 1 starts both network loads, code 99 re-copies the lists, and any other code is only logged.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("index.online.msg", String.valueOf(msg.what));
            switch (msg.what) {
                case 1:
                    // Both requests are asynchronous, so their responses can arrive in either
                    // order; each one updates its own adapter.
                    loadTagList();
                    loadHomeData();
                    break;
                case refreshMessage:
                    refreshLists();
                    break;
            }
        }
    };

    /**
     * recentItems and gridItems are the same list objects given to the adapters in initViews. That
     * is why they are cleared and refilled in place rather than replaced. The rows always come
     * from zjxxItems and jptjItems, whichever tab was selected. The adapters are notified even
     * when a source is empty.
     */
    public void refreshLists() {
        // Clearing runs even when the source is empty, so an empty zjxxItems leaves the recent row
        // with no rows.
        recentItems.clear();
        if (zjxxItems.size() > 0) {
            for (XxProduct f : zjxxItems) {
                recentItems.add(f);
            }
        }
        recentlyAdapter.notifyDataSetChanged();

        gridItems.clear();
        if (jptjItems.size() > 0) {
            for (XxProduct f : jptjItems) {
                gridItems.add(f);
            }
        }
        jptjAdapter.notifyDataSetChanged();
    }

    /**
     * Posting the message instead of calling the loaders directly makes them run later on the
     * handler's looper, after the current callback has returned.
     */
    public void initData() {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    private void initViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.home_progressBar);

        banner = (BannerViewPager) rootView.findViewById(R.id.banner);

        adContainer = (FrameLayout) rootView.findViewById(R.id.fl_ad);

        tagRecyclerView = (RecyclerView) rootView.findViewById(R.id.tag_recycler_view);
        // The grid manager is stored in a LinearLayoutManager variable, which works because
        // GridLayoutManager extends it. Tags are laid out five per row.
        LinearLayoutManager tagLayoutManager = new GridLayoutManager(getActivity(), 5);
        tagLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        tagRecyclerView.setLayoutManager(tagLayoutManager);

        tagAdapter = new IndexTagAdapter(context, tags);
        tagRecyclerView.setAdapter(tagAdapter);

        recentlyMore = (TextView) rootView.findViewById(R.id.recently_more);

        recentlyRecyclerView = (RecyclerView) rootView.findViewById(R.id.recently_recycler_view);
        // Horizontal row; nested scrolling is turned off so the enclosing scroll view handles
        // vertical scrolling.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recentlyRecyclerView.setLayoutManager(layoutManager);
        recentlyRecyclerView.setNestedScrollingEnabled(false);
        recentlyAdapter = new OnlineProductAdapter(context, recentItems, tabType);
        recentlyRecyclerView.setAdapter(recentlyAdapter);

        jptjMore = (TextView) rootView.findViewById(R.id.jptj_more);

        jptjRecyclerView = (RecyclerView) rootView.findViewById(R.id.wntj_recycler_view);
        // Two items per row for the product grid.
        LinearLayoutManager layoutManager2 = new GridLayoutManager(getActivity(), 2);
        layoutManager2.setOrientation(OrientationHelper.VERTICAL);
        jptjRecyclerView.setLayoutManager(layoutManager2);
        jptjRecyclerView.setNestedScrollingEnabled(false);
        jptjAdapter = new ProductListAdapter(context, gridItems);
        jptjRecyclerView.setAdapter(jptjAdapter);

        zjxxTab = (TextView) rootView.findViewById(R.id.tabTitle1);
        freeTab = (TextView) rootView.findViewById(R.id.tabTitle2);
        underlineZjxx = rootView.findViewById(R.id.underlineView1);
        underlineFree = rootView.findViewById(R.id.underlineView2);

        subTab1 = (TextView) rootView.findViewById(R.id.tabTitle2_1);
        subTab2 = (TextView) rootView.findViewById(R.id.tabTitle2_2);
        subTab3 = (TextView) rootView.findViewById(R.id.tabTitle2_3);

        subUnderline1 = rootView.findViewById(R.id.underlineView2_1);
        subUnderline2 = rootView.findViewById(R.id.underlineView2_2);
        subUnderline3 = rootView.findViewById(R.id.underlineView2_3);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_home);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // A pull-to-refresh first resets both tab rows so the first tab is highlighted, then
        // reloads the home data. That matches refreshLists, which always fills the rows from the
        // first sources. The tag list is not reloaded here. The spinner is stopped in
        // loadHomeData's callbacks.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                underlineZjxx.setVisibility(View.VISIBLE);
                underlineFree.setVisibility(View.INVISIBLE);
                zjxxTab.setTextColor(activityContext.getResources().getColor(R.color.v9_default_color));
                freeTab.setTextColor(activityContext.getResources().getColor(R.color.v9_default_gray));

                subUnderline1.setVisibility(View.VISIBLE);
                subUnderline2.setVisibility(View.INVISIBLE);
                subUnderline3.setVisibility(View.INVISIBLE);
                subTab1.setTextColor(activityContext.getResources().getColor(R.color.v9_default_color));
                subTab2.setTextColor(activityContext.getResources().getColor(R.color.v9_default_gray));
                subTab3.setTextColor(activityContext.getResources().getColor(R.color.v9_default_gray));

                loadHomeData();
            }
        });


    }

    private void loadTagList() {
        // The file name carries a language suffix from LocaleUtils, so each locale has its own
        // static tag menu.
        String url = "https://oss.service.example/upload220/app/xx/v9/tag/xx_online" + LocaleUtils.getLanguageSuffix(activityContext) + ".json";
        // Errors are only printed, so after a failure the tag grid keeps whatever it last showed.
        new AuthRequest(context, Request.Method.GET, url, "ajaxLoadTagList", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // Reads each character of the response as an ISO-8859-1 byte, percent-encodes
                    // those bytes and decodes them as UTF-8. For example, "Ã©" (the bytes C3 A9
                    // read as two Latin-1 characters) becomes "%C3%A9" and then the single
                    // character "é". A literal plus sign is encoded as %2B and survives the round
                    // trip.
                    String result = URLDecoder.decode(URLEncoder.encode(response, "iso8859-1"), "UTF-8");

                    JSONObject json = new JSONObject(result);
                    // A response without "menuList" throws here; the exception is caught below and
                    // the tags stay untouched.
                    JSONArray menuArray = json.getJSONArray("menuList");
                    parseTags(menuArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * 解析标签导航数据
     */
    private void parseTags(JSONArray array) {
        try {
            // Tags are cleared first, so each load replaces the menu instead of appending to it.
            tags.clear();
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = array.length();
            // An empty menu leaves tags cleared, notifies the adapter and returns.
            if (length == 0) {
                tagAdapter.notifyDataSetChanged();
                return;
            }
            for (int i = 0; i < length; i++) {
                XxTag item = mapper.readValue(array.getJSONObject(i).toString(), XxTag.class);
                // contains relies on XxTag's equals, so entries equal by that rule are added only
                // once.
                if (!tags.contains(item)) {
                    tags.add(item);
                }
            }
            tagAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动小鹅跳转转
     */
    private void launchXiaoeLogin(final String url, final String title) {

        Log.i("xiaoe_login_init", "ajaxXiaoeLogin");
        String xiaoeLoginUrl = UrlBuilder.appendAppParams("https://api.service.example/apiv2/xiaoe/sdk/xe.sdk.account.login");
        Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
        new AuthRequest(activityContext, Request.Method.POST, xiaoeLoginUrl, "ajaxXiaoeLogin",
                params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {

                Log.i("xiaoe_result_post=", "response received");
                try {
                    JSONObject json = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    // A reply without "code" or "data" throws and is caught below, so no screen
                    // opens.
                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        String token_key = data.getString("token_key");
                        String token_value = data.getString("token_value");
                        Intent intent = new Intent(activityContext, V9XiaoeWebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        intent.putExtra("token_key", token_key);
                        intent.putExtra("token_value", token_value);
                        activityContext.startActivity(intent);
                    } else {
                        Toast.makeText(activityContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 标签切换
     */
    private void setupTabListeners() {
        zjxxTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (zjxxItems.size() != 0) {
                    recentItems.clear();
                    for (int i = 0; i < zjxxItems.size(); i++) {
                        recentItems.add(zjxxItems.get(i));
                    }
                    tabType = "zjxx";
                    recentlyAdapter.notifyDataSetChanged();
                }

                underlineZjxx.setVisibility(View.VISIBLE);
                underlineFree.setVisibility(View.INVISIBLE);
                zjxxTab.setTextColor(activityContext.getResources().getColor(R.color.v9_default_color));
                freeTab.setTextColor(activityContext.getResources().getColor(R.color.v9_default_gray));
            }
        });

        freeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (freeItems.size() != 0) {
                    recentItems.clear();
                    for (int i = 0; i < freeItems.size(); i++) {
                        recentItems.add(freeItems.get(i));
                    }
                    // tabType changes only inside the non-empty branch, together with the row
                    // contents.
                    tabType = "free";
                    recentlyAdapter.notifyDataSetChanged();
                }
                underlineZjxx.setVisibility(View.INVISIBLE);
                underlineFree.setVisibility(View.VISIBLE);
                zjxxTab.setTextColor(activityContext.getResources().getColor(R.color.v9_default_gray));
                freeTab.setTextColor(activityContext.getResources().getColor(R.color.v9_default_color));
            }
        });

        subTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three sub-tabs share gridItems and jptjAdapter; each one swaps in jptjItems,
                // newItems or vipFreeItems.
                if (jptjItems.size() != 0) {
                    gridItems.clear();
                    for (int i = 0; i < jptjItems.size(); i++) {
                        gridItems.add(jptjItems.get(i));
                    }
                    jptjAdapter.notifyDataSetChanged();
                }
                subUnderline1.setVisibility(View.VISIBLE);
                subUnderline2.setVisibility(View.INVISIBLE);
                subUnderline3.setVisibility(View.INVISIBLE);
                subTab1.setTextColor(activityContext.getResources().getColor(R.color.v9_default_color));
                subTab2.setTextColor(activityContext.getResources().getColor(R.color.v9_default_gray));
                subTab3.setTextColor(activityContext.getResources().getColor(R.color.v9_default_gray));
            }
        });

        subTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newItems.size() != 0) {
                    gridItems.clear();
                    for (int i = 0; i < newItems.size(); i++) {
                        gridItems.add(newItems.get(i));
                    }
                    jptjAdapter.notifyDataSetChanged();
                }
                subUnderline1.setVisibility(View.INVISIBLE);
                subUnderline2.setVisibility(View.VISIBLE);
                subUnderline3.setVisibility(View.INVISIBLE);
                subTab1.setTextColor(activityContext.getResources().getColor(R.color.v9_default_gray));
                subTab2.setTextColor(activityContext.getResources().getColor(R.color.v9_default_color));
                subTab3.setTextColor(activityContext.getResources().getColor(R.color.v9_default_gray));
            }
        });

        subTab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vipFreeItems.size() != 0) {
                    gridItems.clear();
                    for (int i = 0; i < vipFreeItems.size(); i++) {
                        gridItems.add(vipFreeItems.get(i));
                    }
                    jptjAdapter.notifyDataSetChanged();
                }
                subUnderline1.setVisibility(View.INVISIBLE);
                subUnderline2.setVisibility(View.INVISIBLE);
                subUnderline3.setVisibility(View.VISIBLE);
                subTab1.setTextColor(activityContext.getResources().getColor(R.color.v9_default_gray));
                subTab2.setTextColor(activityContext.getResources().getColor(R.color.v9_default_gray));
                subTab3.setTextColor(activityContext.getResources().getColor(R.color.v9_default_color));
            }
        });

        // The two "more" links open fixed activities and pass no data.
        recentlyMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, V9FMPlayHistoryActivity.class);
                startActivity(intent);
            }
        });
        jptjMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activityContext, V9FMHomeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Image URLs are taken in ads order, which keeps banner positions aligned with indexes into
     * ads for bannerListener.
     */
    private void setupBanner() {
        List<String> adPhotoList = new ArrayList<>();

        for (Ad ad : ads) {
            adPhotoList.add(ad.getImageurl());
            Log.i("Home adPhotoList {}", ad.getImageurl());
        }

        // The click listener is attached after finishConfig, at the end of the chain.
        banner.initBanner(adPhotoList, false)
                .addPageMargin(100, 10)
                .addStartTimer(5)
                .addPoint(6)
                .addPointBottom(7)
                .addRoundCorners(12)
                .finishConfig()
                .addBannerListener(bannerListener);
    }

    /**
     * Loads the same asset GIF into both "more" icons through Glide; rootView must already be
     * inflated or the lookups fail.
     */
    public void loadMoreIcons() {
        ImageView recentlyMoreIv = (ImageView) rootView.findViewById(R.id.recently_more_iv);

        Glide.with(activityContext).load("file:///android_asset/img/icon_more.gif").into(recentlyMoreIv);

        ImageView jptjMoreIv = (ImageView) rootView.findViewById(R.id.jptj_more_iv);

        Glide.with(activityContext).load("file:///android_asset/img/icon_more.gif").into(jptjMoreIv);

    }

    public void loadHomeData() {
        // The endpoint path ends with the current uid, and UrlBuilder then adds the app
        // parameters.
        String url = "https://api.service.example/apiv3/app/lc/online/index/v11/home/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("index.online.ajax.url", url);
        new AuthRequest(context, Request.Method.GET, url, "index_online_home", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // The refresh spinner is stopped on failure too, so a pull-to-refresh never stays
                // spinning.
                swipeRefresh.setRefreshing(false);
                // retryCount is shared by every call, including swipe refreshes and the
                // parse-failure path below, and a successful load resets it. Only the first three
                // failures in a row re-request (count 0, 1, 2). The fourth and later
                // failures hide the ad container instead. Retries are sent immediately, with no
                // delay.
                if (retryCount < 3) {
                    loadHomeData();
                } else {
                    adContainer.setVisibility(View.INVISIBLE);
                }
                retryCount++;
            }

            @Override
            public void onSuccess(String response) {
                Log.i("index.online.ajax", "onMySuccess: " + response);
                try {
                    // The spinner is stopped before parsing, so it also stops when parsing later
                    // throws.
                    swipeRefresh.setRefreshing(false);
                    JSONObject json = new JSONObject(response);

                    // All six arrays must be present; a missing key throws and takes the catch
                    // path below, which counts as a failure and may retry.
                    if (json.getInt("code") == 0) {
                        // The progress bar is hidden only for a code 0 reply.
                        progressBar.setVisibility(View.GONE);
                        // ads is cleared before parsing. If an ad fails to map partway through,
                        // ads keeps only the earlier entries and the catch path retries.
                        ads.clear();
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        JSONObject data = json.getJSONObject("data");
                        JSONArray adArray = data.getJSONArray("adList");
                        JSONArray zjxxArray = data.getJSONArray("zjxxList");
                        JSONArray freeArray = data.getJSONArray("freeList");
                        JSONArray jptjArray = data.getJSONArray("jptjList");
                        JSONArray newArray = data.getJSONArray("newList");
                        JSONArray vipFreeArray = data.getJSONArray("vipFreeList");

                        Log.i("adArray", adArray.toString());
                        // Shows the ad container again in case an earlier run of failures hid it.
                        adContainer.setVisibility(View.VISIBLE);

                        for (int i = 0; i < adArray.length(); i++) {
                            Ad adItem = mapper.readValue(adArray.getJSONObject(i).toString(), Ad.class);
                            ads.add(adItem);
                        }

                        // The banner is configured only while the activity exists and is not
                        // finishing. With zero ads it keeps its previous configuration.
                        if (ads.size() > 0 && getActivity() != null && !getActivity().isFinishing()) {
                            setupBanner();
                        }

                        zjxxItems = parseProducts(zjxxArray);//最近修炼
                        freeItems = parseProducts(freeArray);//免费
                        jptjItems = parseProducts(jptjArray);//爆款推荐
                        newItems = parseProducts(newArray);//本周新作
                        vipFreeItems = parseProducts(vipFreeArray);//会员免费

                        // The sources are copied into the adapter lists only after all five have
                        // been parsed, and the retry count is reset only after that copy.
                        refreshLists();
                        retryCount = 0;

                    } else {
                        // A non-zero code shows the reply's "message" in a toast; it neither
                        // retries nor changes retryCount.
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.i("index.online.ajax.error", e.getMessage());
                    // Same count as onError: the failures with retryCount 0, 1 and 2 re-request at
                    // once. The fourth failure, with count 3, shows the connection toast, hides
                    // the ads and leaves the count at 4.
                    if (retryCount < 3) {
                        loadHomeData();
                    } else {
                        Toast.makeText(context, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                    retryCount++;

                    e.printStackTrace();

                }
            }
        };

    }

    /**
     * Maps each element to an XxProduct with unknown fields ignored. At the first element that
     * fails, it stops and returns the items parsed before it, so a bad element can shorten the
     * list without raising an error.
     */
    public List<XxProduct> parseProducts(JSONArray array) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        List<XxProduct> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                result.add(mapper.readValue(item.toString(), XxProduct.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * position indexes ads directly. An out-of-range position or any exception thrown by openAd is
     * caught here and only printed.
     */
    private BannerViewPager.OnClickBannerListener bannerListener = new BannerViewPager.OnClickBannerListener() {
        @Override
        public void onBannerClick(int position) {
            try {
                Ad ad = ads.get(position);
                openAd(ad);
            } catch (Exception e) {
                loading = false;
                e.printStackTrace();
            }
        }
    };

    /**
     * Holds the last activity id parsed from an ad link.
     */
    int activityId = 0;

    public void openAd(Ad ad) {
        if (ad != null && StringUtils.isNotBlank(ad.getLinkurl()) && !"mobile://serverPush".equals(ad.getLinkurl())) {
            if (ad.getLinkurl().contains("activity/detail")) {
                // Takes everything after the last slash. For example, ".../activity/detail/57"
                // gives 57. A non-numeric tail throws NumberFormatException, which bannerListener
                // catches when the call comes from a banner click.
                String temp = ad.getLinkurl().substring(ad.getLinkurl().lastIndexOf("/") + 1);
                activityId = Integer.parseInt(temp.toString());
                Intent intent = new Intent(context, V9ActivityDetailActivity.class);
                intent.putExtra("activityId", activityId);
                startActivity(intent);
            } else if (ad.getLinkurl().contains("/wap/fm/sound")) {
                // 单声音（在列表中）
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                // Example: ".../wap/fm/sound_12.html?albumId=34&x=1". Splitting on "albumId=" and
                // then "&" gives "34". Splitting on "sound_" and then "." gives "12". The player
                // opens with album 34, track 12 and flag 4. A link without both markers throws on
                // the index [1].
                String[] albumParts = ad.getLinkurl().split("albumId=");
                String[] albumIdParts = albumParts[1].split("&");

                String[] soundParts = ad.getLinkurl().split("sound_");
                String[] trackIdParts = soundParts[1].split("\\.");


                int albumid = Integer.parseInt(albumIdParts[0]);
                int trackId = Integer.parseInt(trackIdParts[0]);

                Intent intent = new Intent(context, FMActivity.class);
                intent.putExtra("albumId", albumid);
                intent.putExtra("trackId", trackId);
                intent.putExtra("flag", 4);
                startActivity(intent);
            } else if (ad.getLinkurl().contains("/fm/album")) {
                //音频详情
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }

                // For example, ".../fm/album/88?from=x" splits to "88?from=x", and the part before
                // "?" gives album 88.
                String[] parts = ad.getLinkurl().split("/fm/album/");
                String result = parts[1].split("\\?")[0];

                int albumid = Integer.parseInt(result);

                Map<String, Object> params = new HashMap<>();
                params.put("appVersion", "Android" + CrashApplication.version);
                params.put("appPlat", "Android");
                // The Countly event is recorded before the detail screen starts, so it is counted
                // even if the start fails.
                Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", params, 1);

                Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                intent.putExtra("albumid", albumid);
                startActivity(intent);
            } else if (ad.getLinkurl().contains("mobile://coupon_index")) {
                //优惠券
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(context, V9CouponCenterActivity.class);
                startActivity(intent);
            } else if (ad.getLinkurl().contains("mobile://vipcard")) {
                //会员卡
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(context, V9VipCardActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
            } else if (ad.getLinkurl().contains("mobile://invitation")) {
                //邀请朋友
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(context, V9InviteFriendActivity.class);
                startActivity(intent);
            } else if (ad.getLinkurl().contains("mobile://recharge")) {
                //充值
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                //countly 充值
                Map<String, Object> rechargeParams = new HashMap<>();
                rechargeParams.put("appVersion", "Android" + CrashApplication.version);
                rechargeParams.put("appPlat", "Android");
                rechargeParams.put("countlySource", "home");
                // The recharge event carries countlySource "home" in addition to the app version
                // and platform, and is recorded only for logged-in users.
                Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", rechargeParams, 1);
                //countly end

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
                    // commit writes synchronously, so "page"="package" is stored in the "xx"
                    // preferences before MainActivityV9 is started with page "xx". Any exception
                    // here is swallowed.
                    SharedPreferences sharedPreferences = activityContext.getSharedPreferences("xx", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("page", "package");
                    editor.commit();

                    Intent intent = new Intent(activityContext, MainActivityV9.class);
                    intent.putExtra("page", "xx");
                    startActivity(intent);
                } catch (Exception e) {
                    // failures to open the page are ignored
                }
            } else if (ad.getLinkurl().contains("mobile://column_detail")) {

                try {
                    String[] idStr = ad.getLinkurl().split("id=");
                    int pkgid = Integer.parseInt(idStr[1]);
                    Intent intent = new Intent(activityContext, V9FMPackageDetailActivity.class);
                    intent.putExtra("isOrder", false);
                    intent.putExtra("packageId", pkgid);
                    intent.putExtra("title", ad.getAd_name());
                    startActivity(intent);
                } catch (Exception e) {
                    // malformed links are ignored
                }
            } else if (ad.getLinkurl().contains("xiaoeknow.com") || ad.getLinkurl().contains("xetslk.com") || ad.getLinkurl().contains("citv.cn")) {
                try {
                    launchXiaoeLogin(ad.getLinkurl(), ad.getName());
                } catch (Exception e) {
                    // failures to start the login request are ignored
                }
            } else {
                // Any other non-blank link opens in the generic web view, with the ad name as the
                // title and flag "home".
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
