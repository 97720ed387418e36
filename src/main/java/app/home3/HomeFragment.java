/*
 * Builds a home screen that shows a banner of ads, two pages of tag grids, a grid of guides and a
 * list of guides, all filled from one home request whose JSON is parsed into shared lists. Each
 * adapter is given one of the list fields itself, so every loader and parser clears and refills
 * those same list objects in place and then notifies the adapter. onCreateView inflates the root
 * view once and then calls initViews, initData, bindListeners and loadHomeData in that order:
 * views must exist before adapters and listeners are attached, and the tag adapters must exist
 * before parsed tags are pushed to them. The two radio groups either restore a list from a copy
 * kept by the last home parse or fetch a new list from the server. Banner clicks route each ad's
 * link to a screen by matching substrings of the link.
 */
package app.home3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lzj.gallery.library.views.BannerViewPager;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import adapter3.GuideListViewAdapter;
import adapter3.GuideTagListAdapter;
import adapter3.TeacherGuideAdapter;

import ly.count.android.sdk.Countly;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ActivityDetailNewActivity;
import net.syrivik.mima96.activity.BuyOrSubscriptionActivity;
import net.syrivik.mima96.activity.CouponCenterActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.InviteFriendActivity;
import net.syrivik.mima96.activity.MZYShakeNewActivity;
import net.syrivik.mima96.activity.MyOrderActivity;
import net.syrivik.mima96.activity.SearchActivity;
import net.syrivik.mima96.activity.VipCardActivity;
import net.syrivik.mima96.activity.WebViewCommonActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.zx.ZxGuideListActivity;
import net.syrivik.mima96.domain.Ad;
import net.syrivik.mima96.domain.Guide;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.guide.GuideTag;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    /**
     * Used as the log tag in setListViewHeight; parseGuideTagList declares a local variable of the
     * same name that hides this field inside that method.
     */
    public String tag = this.getClass().getSimpleName();// 定义tag，一般是在每个Activity中定义该Activity的名称，方便LOG日志调试
    /**
     * The application singleton, taken when the fragment is constructed; onCreateView reads the
     * current user from it.
     */
    public final CrashApplication app = CrashApplication.getInstance();
    /**
     * Copy of the guides parsed from tjjsList on the last home load; the recommend tab restores
     * recommendGuides from it without sending a request.
     */
    public List<Guide> hotGuides = new ArrayList<Guide>();
    /**
     * Backs guideAdapter. parseVideoGuides and loadHotOrNewGuides fill it, and it is only cleared
     * and refilled, never replaced, because the adapter keeps this exact list object.
     */
    public List<Guide> recommendGuides = new ArrayList<Guide>();
    /**
     * Backs zxAdapter; filled by parseZxGuides and loadQxOrOhGuides, always in place for the same
     * reason as recommendGuides.
     */
    public List<Guide> zxGuides = new ArrayList<Guide>();
    /**
     * Copy of the guides parsed from tfjsList; the tf tab copies it back into zxGuides.
     */
    public List<Guide> tfGuides = new ArrayList<Guide>();

    /**
     * Page indicators for the two tag pages; onPageSelected gives the selected page's indicator
     * the purple shape and the other one the gray shape.
     */
    public View tabButtonFirst;
    public View tabButtonSecond;
    public ViewPager viewPager;
    /**
     * The two inflated tag pages, in order; BannerPagerAdapter serves them, so list index equals
     * pager position.
     */
    public ArrayList<View> pageViews;
    public LayoutInflater inflater;
    /**
     * Taken from getLayoutInflater in onCreateView before initViews runs, because initViews
     * inflates the two tag pages with it.
     */
    public LayoutInflater layoutInflater;
    public GridView gridViewFirst;
    public GridView gridViewSecond;
    /**
     * Holds the tags at response indices 0 to 7; tagsSecond holds index 8 onward.
     */
    public List<GuideTag> tagsFirst = new ArrayList<GuideTag>();
    public List<GuideTag> tagsSecond = new ArrayList<GuideTag>();
    public GuideTagListAdapter tagAdapterFirst;
    public GuideTagListAdapter tagAdapterSecond;

    /**
     * Both radio groups write this field, so it holds the button index (0, 1 or 2) of whichever
     * group changed last.
     */
    public int tabIndex = 0;
    public RadioGroup guideCategoryGroup;
    public RadioGroup zxCategoryGroup;
    public ListView zxListView;
    public GuideListViewAdapter zxAdapter;
    public GridView guideGridView;
    public TeacherGuideAdapter guideAdapter;
    public TextView moreGuidesButton;
    /**
     * Counts failed home loads across calls. With a start of 0, the first, second and third
     * failures each retry, and the fourth finds 3 and gives up, so one request is followed by at
     * most three retries.
     */
    public int retryCount = 0;
    public ProgressBar progressBar;
    public LinearLayout tabLayoutFirst;
    public LinearLayout tabLayoutSecond;
    /**
     * The host activity, captured in onCreateView; used for requests, toasts and intents.
     */
    public Context hostContext;
    public BannerViewPager banner;
    /**
     * Made visible when a home response parses with code 0, and made invisible once the retries
     * run out.
     */
    public FrameLayout adContainer;
    /**
     * Image options built once in onCreateView: loading drawable while an image loads, placeholder
     * for an empty or failed URI, with memory and disk caching.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    public boolean adError = false;
    /**
     * Kept across onCreateView calls, so the inflated views and loaded data survive when the
     * fragment's view is requested again.
     */
    public View rootView;
    public RelativeLayout searchLayout;
    /**
     * Also set to the host activity in onCreateView; used for the tag adapters and the guide list
     * screens.
     */
    public Context appContext;
    public TextView zxMoreButton;
    public GridView tagGridView;
    public GuideTagListAdapter tagAdapter;

    /**
     * Banner position i maps to adList.get(i), because setupBanner built the image list from
     * adList in the same order. Any exception, such as a position outside adList or a link whose
     * number parsing fails in openAdLink, is caught here so a click cannot crash the screen.
     */
    public BannerViewPager.OnClickBannerListener bannerListener = new BannerViewPager.OnClickBannerListener() {

        @Override
        public void onBannerClick(int position) {
            try {
                Ad ad = adList.get(position);
                openAdLink(ad);
            } catch (Exception e) {
                adError = false;
                e.printStackTrace();
            }
        }
    };
    /**
     * Read once, when the root view is first created.
     */
    public Member currentUser;
    /**
     * The id taken from the tail of the last activity/detail link opened from the banner.
     */
    public int lastActivityId = 0;
    /**
     * Banner ads in server order; cleared on every response with code 0 before the new ads are
     * parsed.
     */
    public List<Ad> adList = new ArrayList<Ad>();// 首页幻灯片集合
    public TextView recordButton;
    public JSONObject memberJson;
    /**
     * A pull calls loadHomeData; both the success and error callbacks turn the spinner off.
     */
    public SwipeRefreshLayout swipeRefresh;


    /**
     * Must run after initViews, because every view it attaches a listener to is looked up there
     * and would still be null before it.
     */
    private void bindListeners() {
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Event attributes sent with MY_ORDERS; the source is fixed to membercenter even
                // though the button is on this screen.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("appVersion", "Android" + CrashApplication.version);
                map.put("appPlat", "Android");
                map.put("countlySource", "membercenter");
                Countly.sharedInstance().events().recordEvent("MY_ORDERS", map, 1);
                Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                // MyOrderActivity reads the index extra; the value 5 is interpreted there.
                intent.putExtra("index", 5);
                startActivity(intent);
            }
        });
        // 搜索
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hostContext, SearchActivity.class);
                startActivity(intent);
            }

        });
        //讲师列表
        moreGuidesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(appContext, ZxGuideListActivity.class);
                // companyId is passed as the string "0", not as an int, so the receiver must read
                // it as a string.
                intent.putExtra("companyId", "0");
                intent.putExtra("title", "讲师列表");
                startActivity(intent);
            }
        });

        //更多辅导
        zxMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same target screen and extras as moreGuidesButton.
                Intent intent = new Intent(appContext, ZxGuideListActivity.class);
                intent.putExtra("companyId", "0");
                intent.putExtra("title", "讲师列表");
                startActivity(intent);
            }
        });

        // The three tabs change the contents of recommendGuides in place: the first restores the
        // cached hotGuides, the other two fetch a new list.
        guideCategoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.zx_guide_recommend:// 推荐讲师
                        tabIndex = 0;
                        // 如果hotGuides不为空，说明请求过讲师排行，无需重新请求
                        if (hotGuides.size() != 0) {
                            // Items are copied rather than assigning hotGuides, because
                            // guideAdapter holds recommendGuides itself. If hotGuides is empty,
                            // nothing is copied and the list keeps whatever the hot or new tab
                            // last loaded.
                            recommendGuides.clear();
                            for (int i = 0; i < hotGuides.size(); i++) {
                                recommendGuides.add(hotGuides.get(i));
                            }
                            guideAdapter.notifyDataSetChanged();
                        }
                        break;
                    case R.id.zx_guide_hot:// 热门讲师
                        tabIndex = 1;
                        // The request replaces recommendGuides when its response arrives, even if
                        // the user has switched to another tab by then.
                        loadHotOrNewGuides("hot");
                        break;
                    case R.id.zx_guide_new:// 最新讲师
                        tabIndex = 2;
                        loadHotOrNewGuides("new");
                        break;
                }
            }
        });

        // Unlike the guide group, the tf tab clears zxGuides before copying, so with an empty
        // tfGuides the list becomes empty.
        zxCategoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.zx_guide_tf:
                        tabIndex = 0;
                        zxGuides.clear();
                        if (tfGuides.size() != 0) {

                            for (int i = 0; i < tfGuides.size(); i++) {
                                zxGuides.add(tfGuides.get(i));
                            }
                        }
                        zxAdapter.notifyDataSetChanged();
                        break;
                    case R.id.zx_guide_qx:
                        tabIndex = 1;
                        // The response replaces zxGuides in place; tfGuides is left as it is, so
                        // the tf tab can still restore the home data.
                        loadQxOrOhGuides("qx");
                        break;
                    case R.id.zx_guide_oh:
                        tabIndex = 2;
                        loadQxOrOhGuides("oh");
                        break;
                }
            }
        });
    }

    /**
     * 设置listview高度，以适应scrollview
     */
    private void setListViewHeight(ListView mListView) {
        // 获取ListView对应的Adapter
        Adapter listAdapter = mListView.getAdapter();
        // Without an adapter the height is left unchanged.
        if (listAdapter == null) {
            return;
        }
        Log.i(tag, "etListViewHeightBasedOnChildren: " + listAdapter.getCount());
        int totalHeight = 0;
        // Each row is created again with getView(i, null, ...) only to be measured; measure(0, 0)
        // passes unspecified specs, so each row reports its natural size.
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, mListView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one. For example, 3 rows of 100 px
        // with a 2 px divider give 300 + 2 × 2 = 304 px.
        params.height = totalHeight + (mListView.getDividerHeight() * (listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        mListView.setLayoutParams(params);
    }

    /**
     * 动态设置GridView的显示高度
     */
    private void setGridViewHeight(GridView gridView) {
        // Without an adapter the height is left unchanged.
        Adapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Rows of 4 are counted rounding up, and one item is measured per row. 8 items give 2
        // rows, using the heights of items 0 and 1. 10 items give 3, so a partial last row
        // adds its height.
        int count = (listAdapter.getCount() + 3) / 4;
        for (int i = 0; i < count; i++) { // 每行4项，只取每行一项的高度
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // No vertical spacing between rows is added, so the height is the sum of the measured item
        // heights only.
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }


    /**
     * banner初始化
     */
    private void setupBanner() {
        // Image URLs are collected in adList order, which keeps banner positions aligned with
        // adList indices for the click listener.
        List<String> adPhotoList = new ArrayList<String>();
        for (Ad ad : adList) {
            adPhotoList.add(ad.getImageurl());
            Log.i("Home adPhotoList {}", ad.getImageurl());
        }

        // setupBanner runs again on every home response that has ads, so the banner is rebuilt
        // from the current adList on each refresh; the click listener is attached last, after
        // finishConfig.
        banner.initBanner(adPhotoList, false)
                .addPageMargin(100, 10)
                .addStartTimer(5)
                .addPoint(6)
                .addPointBottom(7)
                .addRoundCorners(12)
                .finishConfig()
                .addBannerListener(bannerListener); // 幻灯片点击的监听
    }


    /**
     * 初始化控件
     */
    private void initViews() {
        // Requires rootView and layoutInflater, which onCreateView sets before calling this
        // method.
        progressBar = (ProgressBar) rootView.findViewById(R.id.home_progressBar);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.home_search_rl);
        recordButton = (TextView) rootView.findViewById(R.id.record_btn);
        banner = (BannerViewPager) rootView.findViewById(R.id.banner);
        adContainer = (FrameLayout) rootView.findViewById(R.id.fl_ad);

        moreGuidesButton = (TextView) rootView.findViewById(R.id.guide_gridview_more);
        guideCategoryGroup = (RadioGroup) rootView.findViewById(R.id.guide_category_radioggroup);
        guideGridView = (GridView) rootView.findViewById(R.id.guide_gridview);
        // The adapter is given the recommendGuides field itself; later clear and add calls on that
        // list, followed by a notify, are how new guides reach the grid.
        guideAdapter = new TeacherGuideAdapter(getActivity(), recommendGuides);
        guideGridView.setAdapter(guideAdapter);

        zxMoreButton = (TextView) rootView.findViewById(R.id.guide_listview_more);
        zxCategoryGroup = (RadioGroup) rootView.findViewById(R.id.zx_category_radioggroup);
        zxListView = (ListView) rootView.findViewById(R.id.zx_listview);
        // Same pattern: zxAdapter shows the zxGuides list object, which is only modified in place.
        zxAdapter = new GuideListViewAdapter(getActivity(), zxGuides);
        zxListView.setAdapter(zxAdapter);


        // 分类
        tabButtonFirst = (View) rootView.findViewById(R.id.view1);
        tabButtonSecond = (View) rootView.findViewById(R.id.view2);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        pageViews = new ArrayList<View>();
        // Both pages come from the same layout, each with its own GridView whose id is listView.
        // They are inflated without a parent, and BannerPagerAdapter adds them to the pager when
        // it needs them.
        View page1 = layoutInflater.inflate(R.layout.zx_index_swipe_tag_list, null);
        View page2 = layoutInflater.inflate(R.layout.zx_index_swipe_tag_list, null);
        pageViews.add(page1);
        pageViews.add(page2);
        gridViewFirst = (GridView) page1.findViewById(R.id.listView);
        gridViewSecond = (GridView) page2.findViewById(R.id.listView);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_home);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Refreshing reruns the whole home load, which clears and refills the ads, tags and both
        // guide lists.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomeData();
            }
        });
    }

    /**
     * 首页加载广告
     */
    public void loadHomeData() {
        // The path ends with the current uid. No method is called on the AuthRequest after it is
        // built; the response body or error reaches the two callbacks below.
        String url = "https://api.app.example/apiv3/app/a2i/zx/index/v8/home/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(hostContext, Request.Method.GET, url, "index_home", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    // The spinner is stopped before the code is checked, so it stops for a server
                    // error or a JSON parse failure as well as for a success.
                    swipeRefresh.setRefreshing(false);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // A nonzero code shows the server message and leaves every list and the
                    // progress bar as they were.
                    if (code == 0) {
                        progressBar.setVisibility(View.GONE);
                        // adList is cleared before the arrays are read, so if any of the four keys
                        // below is missing, the JSONException leaves adList empty, skips the
                        // banner rebuild and goes to the retry path.
                        adList.clear();
                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown JSON fields are ignored, so extra fields sent by the server do
                        // not make Ad mapping fail.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        JSONArray adArray = dataObject.getJSONArray("adList");
                        JSONArray tjjsArray = dataObject.getJSONArray("tjjsList");
                        JSONArray tfjsArray = dataObject.getJSONArray("tfjsList");
                        JSONArray tagArray = dataObject.getJSONArray("tagList");

                        Log.i("adArray", adArray.toString());
                        adContainer.setVisibility(View.VISIBLE);
                        for (int i = 0; i < adArray.length(); i++) {
                            Ad ad = mapper.readValue(adArray.getJSONObject(i).toString(), Ad.class);
                            adList.add(ad);
                        }
                        // 如果广告不为空，显示广告
                        if (adList.size() > 0) {
                            // The banner is set up only while the host activity is still alive,
                            // because the response can arrive after the activity is finishing. An
                            // empty ad list leaves the banner as it was last configured.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                setupBanner();
                            }
                        }

                        Log.i("tagList", tagArray.toString());
                        // Tags are parsed first, then the tjjs guides, then the tfjs guides. Each
                        // parse method catches its own exceptions, so a failure in one does not
                        // stop the others.
                        parseGuideTagList(tagArray);

                        Log.i("tjjsList", tjjsArray.toString());
                        parseVideoGuides(tjjsArray);

                        Log.i("tfjsList", tfjsArray.toString());
                        parseZxGuides(tfjsArray);

                    } else {
                        Toast.makeText(hostContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse failures share retryCount with network errors. Counts 0, 1 and 2 call
                    // loadHomeData again; at 3 a failure toast is shown and the ads are hidden.
                    // The counter is incremented after the branch in both cases.
                    if (retryCount < 3) {
                        // 递归一次，重新请求数据
                        loadHomeData();
                    } else {
                        Toast.makeText(hostContext, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                    retryCount++;
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // The same retry path as parse failures, but when the retries run out only the ad
                // container is hidden; no toast is shown.
                volleyError.printStackTrace();
                swipeRefresh.setRefreshing(false);
                if (retryCount < 3) {
                    // 递归一次，重新请求数据
                    loadHomeData();
                } else {
                    adContainer.setVisibility(View.INVISIBLE);
                }
                retryCount++;
            }
        };
    }

    /**
     * 讲师排行榜（热门讲师、最新讲师）
     */
    public final void loadHotOrNewGuides(String type) {
        String url = null;
        // Any type other than hot or new leaves url null; the request tag is index_sqhd in both
        // cases.
        if ("hot".equals(type)) {
            url = "https://api.app.example/apiv3/app/a2i/zx/index/v8/rmjs/" + CrashApplication.getInstance().getUid();
            url = UrlBuilder.appendAppParams(url);
        } else if ("new".equals(type)) {
            url = "https://api.app.example/apiv3/app/a2i/zx/index/v8/xjjs/" + CrashApplication.getInstance().getUid();
            url = UrlBuilder.appendAppParams(url);
        }

        new AuthRequest(hostContext, Request.Method.GET, url, "index_sqhd", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = dataObject.getJSONArray("list");
                        // The list is cleared only after the code is 0 and data.list has been
                        // read, so an error response or a missing list leaves the current guides
                        // on screen.
                        recommendGuides.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Guide guide = mapper.readValue(jsonArray.getJSONObject(i).toString(), Guide.class);
                            recommendGuides.add(guide);
                        }
                        // hotGuides is not changed here, so the recommend tab can still restore
                        // the home-page guides afterwards.
                        guideAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Errors are only logged; the list keeps its current contents.
                volleyError.printStackTrace();
            }
        };
    }

    /**
     * 加载 qx / oh 讲师列表
     */
    public final void loadQxOrOhGuides(String type) {
        String url = null;
        // Any type other than qx or oh leaves url null; the request tag is zx_qxhs in both cases.
        if ("qx".equals(type)) {
            url = "https://api.app.example/apiv3/app/a2i/zx/index/v8/qxjs/" + CrashApplication.getInstance().getUid();
            url = UrlBuilder.appendAppParams(url);
        } else if ("oh".equals(type)) {
            url = "https://api.app.example/apiv3/app/a2i/zx/index/v8/ohjs/" + CrashApplication.getInstance().getUid();
            url = UrlBuilder.appendAppParams(url);
        }
        new AuthRequest(hostContext, Request.Method.GET, url, "zx_qxhs", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = dataObject.getJSONArray("list");
                        // As in loadHotOrNewGuides, the list is cleared only once the code is 0
                        // and data.list exists.
                        zxGuides.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Guide guide = mapper.readValue(jsonArray.getJSONObject(i).toString(), Guide.class);
                            zxGuides.add(guide);
                        }
                        zxAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Errors are only logged; zxGuides keeps its current contents.
                volleyError.printStackTrace();
            }
        };
    }

    public void loadMemberInfo() {
        // Returns silently when no network is available, so no request is made and nothing is
        // stored.
        if (!NetworkUtils.isNetworkAvailable(hostContext)) {
            return;
        }
        //获取普通用户、子公司管理员的个人信息
        String url = "https://api.app.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);

        new AuthRequest(hostContext, Request.Method.GET, url, "member_info", false) {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // data.user is read as text first, so a missing user throws into the catch and
                    // nothing is stored.
                    String user = data.getString("user");
                    // When the response carries isSubcompanyDeputy next to user, the flag is
                    // copied into the user object so the stored JSON includes it.
                    if (data.has("isSubcompanyDeputy")) {
                        JSONObject userObj = data.getJSONObject("user");
                        userObj.put("isSubcompanyDeputy", data.getBoolean("isSubcompanyDeputy"));
                        user = userObj.toString();
                    }
                    // The user JSON text is stored as an application property under
                    // LOCAL_USER_INFOS; failures are only logged and leave any earlier value in
                    // place.
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", user);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        };
    }

    /**
     * 解析推荐辅导数据
     */
    public final void parseVideoGuides(JSONArray tjjsArray) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Both lists are cleared together, so hotGuides always mirrors the recommended guides
            // of the current parse rather than accumulating across refreshes.
            recommendGuides.clear();
            hotGuides.clear();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int tjjsCount = tjjsArray.length();
            if (tjjsCount != 0) {
                for (int i = 0; i < tjjsCount; i++) {

                    JSONObject object = tjjsArray.getJSONObject(i);
                    Log.i("video item {}", "");

                    Guide guide = mapper.readValue(object.toString(), Guide.class);
                    // contains compares with Guide.equals, so entries that test as equal keep only
                    // their first occurrence, in server order.
                    if (!recommendGuides.contains(guide)) {
                        recommendGuides.add(guide);
                        // hotGuides is cleared with recommendGuides on each parse, so it holds
                        // this refresh's guides. The duplicate check looks at recommendGuides only. The
                        // recommend tab copies hotGuides back without a request.
                        hotGuides.add(guide);
                    }
                }
                guideAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析知心辅导数据
     */
    public final void parseZxGuides(JSONArray tfjsArray) {
        try {
            // zxGuides and tfGuides are cleared together so the tf copy matches this parse only.
            zxGuides.clear();
            tfGuides.clear();
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int tfjsCount = tfjsArray.length();
            if (tfjsCount != 0) {
                for (int i = 0; i < tfjsCount; i++) {
                    JSONObject object = tfjsArray.getJSONObject(i);
                    Guide guide = mapper.readValue(object.toString(), Guide.class);
                    if (!zxGuides.contains(guide)) {
                        zxGuides.add(guide);
                        // This follows the same pattern as parseVideoGuides: tfGuides is cleared
                        // with zxGuides, and the tf tab restores zxGuides from it.
                        tfGuides.add(guide);
                    }
                }
                zxAdapter.notifyDataSetChanged();
                // After the adapter is notified, the list is resized to show every row; this runs
                // only when the array is non-empty.
                setListViewHeight(zxListView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析辅导的标签
     */
    public final void parseGuideTagList(JSONArray array) {
        try {
            // Both pages are cleared before the new tags are split between them.
            tagsFirst.clear();
            tagsSecond.clear();
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int count = array.length();
            if (count != 0) {
                for (int i = 0; i < count; i++) {
                    JSONObject object = array.getJSONObject(i);
                    GuideTag tag = mapper.readValue(object.toString(), GuideTag.class);
                    // Tags are split by response index, not by how many are kept. For example, 11
                    // tags give 8 on the first page and 3 on the second. Duplicates are checked
                    // only within each page, so a duplicate skipped on page one does not move a
                    // later tag onto it.
                    if (i < 8) {
                        if (!tagsFirst.contains(tag)) {
                            tagsFirst.add(tag);
                        }
                    } else {
                        if (!tagsSecond.contains(tag)) {
                            tagsSecond.add(tag);
                        }
                    }

                    Log.i("tag_list", tagsFirst.toString());
                    Log.i("tag_list.size", String.valueOf(tagsFirst.size()));

                }
                // Both adapters are created in initData, which onCreateView runs before
                // loadHomeData, so they exist by the time tags are parsed.
                tagAdapterFirst.notifyDataSetChanged();
                tagAdapterSecond.notifyDataSetChanged();
                // The pager is sent back to the first page, and only the first grid is resized to
                // its rows; the second grid keeps its layout height.
                viewPager.setCurrentItem(0);
                setGridViewHeight(gridViewFirst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves the two tag pages in pageViews to viewPager, not the ad banner.
     */
    public class BannerPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page objects are the views themselves, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed by position from pageViews rather than by the object argument;
            // the two are the same view.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same stored view is added each time it is needed. An Android view can have only
            // one parent, so destroyItem must have removed it from the pager first.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * 打开广告连接
     */
    public void openAdLink(Ad ad) {
        // A null ad, a blank link or the serverPush link does nothing.
        if (ad != null && StringUtils.isNotBlank(ad.getLinkurl())) {
            if (!"mobile://serverPush".equals(ad.getLinkurl())) {
                // The checks run in order and the first substring match wins. For example, a link
                // containing both activity/detail and /fm/album opens the activity detail screen.
                if (ad.getLinkurl().contains("activity/detail")) {
                    // 跳转到活动详情
                    String subStr = ad.getLinkurl().substring(ad.getLinkurl().lastIndexOf("/") + 1);
                    lastActivityId = Integer.parseInt(subStr.toString());
                    Intent intent = new Intent(hostContext, ActivityDetailNewActivity.class);
                    intent.putExtra("activityId", lastActivityId);
                    startActivity(intent);
                } else if (ad.getLinkurl().contains("/wap/fm/sound")) {
                    // 跳转到电台播放详情页
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(hostContext, LoginByWxActivity.class));
                        return;
                    }
                    // 截取到电台id和jid
                    String linkUrl = ad.getLinkurl();
                    // For a link ending in sound_123.html?albumId=45&x=1, the text after albumId=
                    // up to & gives album 45, and the text after sound_ up to the first dot gives
                    // track 123. A missing part throws an index or number exception, which the
                    // click handler catches.
                    String[] albumParts = linkUrl.split("albumId=");
                    String afterAlbumId = albumParts[1];
                    String[] albumIdParts = afterAlbumId.split("&");
                    String albumString = albumIdParts[0];
                    String[] soundParts = linkUrl.split("sound_");
                    String afterSound = soundParts[1];
                    String[] trackIdParts = afterSound.split("\\.");
                    String jidString = trackIdParts[0];
                    int albumId = Integer.parseInt(albumString);
                    int trackId = Integer.parseInt(jidString);

                    Intent intent = new Intent(hostContext, FMActivity.class);
                    intent.putExtra("albumId", albumId);
                    intent.putExtra("trackId", trackId);
                    intent.putExtra("flag", 4);
                    startActivity(intent);
                } else if (ad.getLinkurl().contains("/fm/album")) {
                    // 跳转到电台页
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(hostContext, LoginByWxActivity.class));
                        return;
                    }
                    String linkUrl = ad.getLinkurl();
                    // The text between /fm/album/ and the first ? is the album id; for
                    // /fm/album/77?from=x the id is 77.
                    String aids[] = linkUrl.split("/fm/album/");
                    String refer[] = aids[1].split("\\?");
                    String albidStr = refer[0];
                    int albumid = Integer.parseInt(albidStr);

                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("appVersion", "Android" + CrashApplication.version);
                    map.put("appPlat", "Android");
                    // The ATVOICE_CHECK event is recorded before the album screen opens.
                    Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", map, 1);

                    Intent intent = new Intent(hostContext, V9FMAlbumDetailActivity.class);
                    intent.putExtra("albumid", albumid);
                    startActivity(intent);
                } else if (ad.getLinkurl().contains("mobile://coupon_index")) {
                    // 跳转到优惠劵页
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(hostContext, LoginByWxActivity.class));
                        return;
                    }
                    Intent intent = new Intent(hostContext, CouponCenterActivity.class);
                    startActivity(intent);
                } else if (ad.getLinkurl().contains("mobile://vipcard")) {
                    // 跳转到会员卡页
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(hostContext, LoginByWxActivity.class));
                        return;
                    }
                    Intent intent = new Intent(hostContext, VipCardActivity.class);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                } else if (ad.getLinkurl().contains("mobile://invitation")) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(hostContext, LoginByWxActivity.class));
                        return;
                    }
                    Properties p = new Properties();
                    p.setProperty("name", "invite");

                    Intent inviteIntent = new Intent(hostContext, InviteFriendActivity.class);
                    startActivity(inviteIntent);
                } else if (ad.getLinkurl().contains("mobile://recharge")) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(hostContext, LoginByWxActivity.class));
                        return;
                    }

                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("appVersion", "Android" + CrashApplication.version);
                    map.put("appPlat", "Android");
                    map.put("countlySource", "home");
                    // The recharge event is recorded with source home before the purchase screen
                    // opens with productType home.
                    Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", map, 1);
                    Intent intent = new Intent(hostContext, BuyOrSubscriptionActivity.class);
                    intent.putExtra("productType", "home");
                    startActivity(intent);
                } else if (ad.getLinkurl().contains("mobile://mzy")) {
                    //跳转到摇一摇界面
                    Intent intent = new Intent(hostContext, MZYShakeNewActivity.class);
                    intent.putExtra("from", "home");
                    startActivity(intent);
                } else if (ad.getLinkurl().contains("mobile://ohcard")) {
                    //跳转到能量卡地址
                    Intent intent = new Intent(hostContext, OhCardActivity.class); // 到能量卡
                    intent.putExtra("from", "home");
                    startActivity(intent);
                } else {
                    // 跳转到广告链接详情
                    Intent intent = new Intent(hostContext, WebViewCommonActivity.class);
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
     * Uses the pager and grids found by initViews, so it must run after it. It creates the tag
     * adapters before any data arrives so that parseGuideTagList can notify them.
     */
    @Override
    public void initData() {
        // 滑动小按钮

        BannerPagerAdapter adapter = new BannerPagerAdapter();
        // One adapter instance serves both tag pages from pageViews.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        Log.i("tag_list", String.valueOf(tagsFirst.size()));
        Log.i("tag_list2", String.valueOf(tagsSecond.size()));

        // The adapters are given tagsFirst and tagsSecond themselves, which parseGuideTagList
        // later clears and refills in place.
        tagAdapterFirst = new GuideTagListAdapter(appContext, tagsFirst);
        gridViewFirst.setAdapter(tagAdapterFirst);
        tagAdapterSecond = new GuideTagListAdapter(appContext, tagsSecond);
        gridViewSecond.setAdapter(tagAdapterSecond);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
                // Both indicators are always kept visible; only their shapes swap, purple marking
                // the page now selected.
                if (position == 0) {
                    tabButtonFirst.setVisibility(View.VISIBLE);
                    tabButtonSecond.setVisibility(View.VISIBLE);
                    tabButtonFirst.setBackground(getResources().getDrawable(R.drawable.btn_purple_shape));
                    tabButtonSecond.setBackground(getResources().getDrawable(R.drawable.btn_gray_shape));
                } else if (position == 1) {
                    tabButtonFirst.setVisibility(View.VISIBLE);
                    tabButtonSecond.setVisibility(View.VISIBLE);
                    tabButtonFirst.setBackground(getResources().getDrawable(R.drawable.btn_gray_shape));
                    tabButtonSecond.setBackground(getResources().getDrawable(R.drawable.btn_purple_shape));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is stored in both context fields on every call, even when the cached
        // root view is reused.
        hostContext = this.getActivity();
        this.appContext = getActivity();
        //缓存的rootView需要判断是否已被加载过parent，
        //如果有parent需要从parent删除，要不然在onCreateView每次切换回来都会加载一次
        if (rootView == null) {
            // Inflated without a parent; the setup below runs only this first time, so later calls
            // return the same views without reloading data.
            rootView = inflater.inflate(R.layout.zx_index, null);
            this.inflater = LayoutInflater.from(getActivity());
            currentUser = app.getCurrentUser();
            layoutInflater = getLayoutInflater();

            displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder)
                    .cacheInMemory(true).cacheOnDisc(true).build();

            // Order matters: views, then adapters and the pager, then listeners, then the network
            // load that fills the adapters.
            initViews();
            initData();
            bindListeners();
            loadHomeData();
        }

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
        // Cancels requests in the shared request queue whose tag is home when the fragment pauses.
        CrashApplication.getHttpQueue().cancelAll("home");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session starts with the fragment and is stopped in onStop, using the host
        // activity.
        Countly.sharedInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the analytics session started in onStart.
        Countly.sharedInstance().onStop();
    }
}
