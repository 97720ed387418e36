/*
 * Runs an index screen that shows banner ads, two swipeable pages of tags, a grid of guides and a
 * list of guides, with tabs over the grid and over the list. onCreate sets the contexts and the
 * tag inflater, then initViews finds the widgets and attaches adapters to the shared lists,
 * initData sets up the tag pager, setTabClickListeners wires the buttons, and ajaxLoadList fetches
 * one home payload. Its success callback fills ads, tags, grid guides and list guides through the
 * parse methods. Those methods also keep "all" copies, so the first tab of each section can
 * restore the home data after another tab replaced the visible list through loadGridGuides or
 * loadListGuides. A banner click goes to setAdCliick, which picks a screen from the text of the ad
 * link.
 */
package net.syrivik.mima96.activity.zx;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lzj.gallery.library.views.BannerViewPager;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.V9InviteFriendActivity;
import net.syrivik.mima96.activity.V9VipCardActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.cm.V9MZYActivity;
import net.syrivik.mima96.activity.coupon.V9CouponCenterActivity;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.order.V9MyOrderActivity;
import net.syrivik.mima96.activity.search.V9SearchActivity;
import net.syrivik.mima96.domain.Ad;
import net.syrivik.mima96.domain.Guide;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.guide.GuideTag;
import net.syrivik.mima96.domain.xx.XxProduct;

import androidx.viewpager.widget.PagerAdapter;

import adapter3.GuideGridAdapter;
import adapter3.GuideListAdapter;
import adapter3.GuideTagAdapter;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state sits in public fields that the click listeners, pager listener and request callbacks
 * read and change, so these methods share lists rather than passing them around.
 */
public class V9ZxIndexActivity extends Activity {

    //基本相关
    public String tagName = getClass().getSimpleName();
    /**
     * hostContext and viewContext are both set to this activity in onCreate. hostContext goes to
     * requests, toasts and ad intents, and viewContext goes to adapters, layout managers and
     * Glide.
     */
    public Context hostContext;
    public Context viewContext;
    public LayoutInflater inflater;
    /**
     * Must be assigned before initViews, which inflates the two tag pages with it; onCreate sets
     * it first.
     */
    public LayoutInflater tagListInflater;
    public JSONObject responseJson;
    /**
     * Read once when the activity object is constructed; onCreate takes the current user from it.
     */
    public final CrashApplication app = CrashApplication.getInstance();
    public Member currentMember;

    //分类
    public List<GuideTag> tagsFirstPage = new ArrayList<>();
    /**
     * Takes tags from index 8 on and feeds the second tag grid.
     */
    public List<GuideTag> tagsSecondPage = new ArrayList<>();
    public List<XxProduct> xxProducts = new ArrayList<>();

    //网格
    public List<Guide> allGridGuides = new ArrayList<>();
    /**
     * The list the grid adapter is given; every loader clears and refills it in place before
     * notifying.
     */
    public List<Guide> gridGuides = new ArrayList<>();
    public GuideGridAdapter gridAdapter;
    public RecyclerView gridRecyclerView;

    //列表
    public List<Guide> listGuides = new ArrayList<>();
    /**
     * Keeps the list guides of the last home load for the first list sub-tab to restore.
     */
    public List<Guide> allListGuides = new ArrayList<>();
    public GuideListAdapter listAdapter;
    public RecyclerView listRecyclerView;

    //广告相关
    public BannerViewPager bannerPager;
    public boolean adPending;
    /**
     * The banner position indexes ads because showBannerAds built the image list in the same
     * order. An out-of-range position, or any exception from setAdCliick such as a link id that
     * does not parse as an int, ends in the catch and is only logged.
     */
    public BannerViewPager.OnClickBannerListener adClickListener = new BannerViewPager.OnClickBannerListener() {
        @Override
        public void onBannerClick(int position) {
            try {
                Ad ad = ads.get(position);
                setAdCliick(ad);
            } catch (Exception e) {
                adPending = false;
                e.printStackTrace();
            }
        }
    };

    //广告
    public int activityId = 0;
    public List<Ad> ads = new ArrayList<>();
    /**
     * Built in onCreate with loading and placeholder drawables and with memory and disk caching
     * on.
     */
    public DisplayImageOptions imageOptions;

    //分栏导航
    public ArrayList<View> tagViews;
    public ViewPager tagPager;
    public GuideTagAdapter tagAdapter1;
    public GuideTagAdapter tagAdapter2;
    public GridView tagGrid1;
    public GridView tagGrid2;

    //页面控件相关
    public TextView recordButton;
    public RelativeLayout searchLayout;
    public ImageButton backButton;
    public ProgressBar loadingBar;
    public TextView secondTabTitle;
    public TextView firstTabTitle;
    public TextView thirdTabTitle;
    public TextView moreButton;
    public TextView gridMoreButton;
    public View firstUnderline;
    public View secondUnderline;
    public View thirdUnderline;
    public TextView subTabTitle1;
    public TextView subTabTitle2;
    public TextView subTabTitle3;
    public View subUnderline1;
    public View subUnderline2;
    public View subUnderline3;
    public View firstDotView;
    public View secondDotView;
    public FrameLayout adContainer;
    public SwipeRefreshLayout refreshLayout;

    //重试次数
    public int retryCount = 0;

    //加载单项目网格
    public final void loadGridGuides(String itemName) {
        // itemName picks the endpoint: hot and new differ only in a path segment. Both end with
        // the current uid before UrlBuilder adds the app parameters.
        String url = null;

        if ("hot".equals(itemName)) {
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/zx/index/v11/rmjs/" + CrashApplication.getInstance().getUid());
        } else if ("new".equals(itemName)) {
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/zx/index/v11/xjjs/" + CrashApplication.getInstance().getUid());
        }

        // Subclasses AuthRequest for a GET tagged index_sqhd and overrides both callbacks. A
        // failure is only logged, so the grid keeps the items it has.
        AuthRequest authRequest = new AuthRequest(V9ZxIndexActivity.this.hostContext, Request.Method.GET, url, "index_sqhd", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    // Fields that Guide lacks are ignored, so an extra server field does not make
                    // the whole response fail.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    // Only code 0 is handled; any other code leaves gridGuides as it is, with no
                    // message to the user.
                    int result = jsonObject.getInt("code");
                    if (result == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray dataArrays = data.getJSONArray("list");
                        // gridGuides is replaced, not appended to, and allGridGuides is left
                        // alone, so the first grid tab can still bring back the home
                        // recommendations.
                        gridGuides.clear();
                        for (int i = 0; i < dataArrays.length(); i++) {
                            JSONObject object = dataArrays.getJSONObject(i);
                            Guide guide = mapper.readValue(object.toString(), Guide.class);
                            gridGuides.add(guide);
                        }
                        gridAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    //加载单项目列表
    public final void loadListGuides(String listName) {
        // qx and oh pick the list endpoint the same way loadGridGuides picks the grid endpoint,
        // with the uid as the last path segment.
        String url = null;

        if ("qx".equals(listName)) {
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/zx/index/v11/qxjs/" + CrashApplication.getInstance().getUid());
        } else if ("oh".equals(listName)) {
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/zx/index/v11/ohjs/" + CrashApplication.getInstance().getUid());
        }

        // The request is tagged zx_qxhs. An error is only logged and the list stays unchanged.
        AuthRequest authRequest = new AuthRequest(V9ZxIndexActivity.this.hostContext, Request.Method.GET, url, "zx_qxhs", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    // A non-zero code is ignored without feedback, as in the grid loader.
                    int result = jsonObject.getInt("code");
                    if (result == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray dataArrays = data.getJSONArray("list");
                        // Replaces listGuides in place but keeps allListGuides, so the first
                        // sub-tab can restore the home list.
                        listGuides.clear();
                        for (int i = 0; i < dataArrays.length(); i++) {
                            JSONObject object = dataArrays.getJSONObject(i);
                            Guide guide = mapper.readValue(object.toString(), Guide.class);
                            listGuides.add(guide);
                        }

                        listAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    //设置按钮行为
    public final void setTabClickListeners() {
        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen and returns to whatever started it.
                finish();
            }
        });

        //订单记录按钮
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // implementing an event without a duration
                Map<String, Object> segmentation = new HashMap<>();
                // Records a MY_ORDERS Countly event with count 1, tagged with the platform, app
                // version and source, before the order list opens with type zixun.
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "membercenter");
                Countly.sharedInstance().events().recordEvent("MY_ORDERS", segmentation, 1);

                Intent intent = new Intent(viewContext, V9MyOrderActivity.class);
                intent.putExtra("type", "zixun");
                startActivity(intent);
            }
        });

        //搜索区块
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hostContext, V9SearchActivity.class);
                startActivity(intent);

            }
        });

        //网格“更多”按钮
        gridMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both "more" buttons open the same guide list screen with companyId "0" and the
                // same title.
                Intent intent = new Intent(viewContext, V9ZxGuideListActivity.class);
                intent.putExtra("companyId", "0");
                intent.putExtra("title", "讲师列表");
                startActivity(intent);
            }
        });

        //单项目列表“更多”按钮
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(viewContext, V9ZxGuideListActivity.class);
                intent.putExtra("companyId", "0");
                intent.putExtra("title", "讲师列表");
                startActivity(intent);
            }
        });

        //第一个导航点击事件
        firstTabTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the home recommendations from allGridGuides without a request. If the
                // home load never filled it, the grid keeps whatever the hot or new tab loaded
                // last.
                if (allGridGuides.size() != 0) {
                    gridGuides.clear();
                    for (int i = 0; i < allGridGuides.size(); i++) {
                        gridGuides.add(allGridGuides.get(i));
                    }
                    gridAdapter.notifyDataSetChanged();
                }
                // Each tab handler sets all three underlines and all three colors, so exactly one
                // tab looks selected whatever the previous state was.
                firstUnderline.setVisibility(View.VISIBLE);
                secondUnderline.setVisibility(View.INVISIBLE);
                thirdUnderline.setVisibility(View.INVISIBLE);
                firstTabTitle.setTextColor(getResources().getColor(R.color.v9_default_color));
                secondTabTitle.setTextColor(getResources().getColor(R.color.v9_default_gray));
                thirdTabTitle.setTextColor(getResources().getColor(R.color.v9_default_gray));
            }
        });

        //热门导航点击事件
        secondTabTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab looks selected at once, but the grid changes only when the hot response
                // arrives.
                loadGridGuides("hot");
                firstUnderline.setVisibility(View.INVISIBLE);
                secondUnderline.setVisibility(View.VISIBLE);
                thirdUnderline.setVisibility(View.INVISIBLE);
                firstTabTitle.setTextColor(getResources().getColor(R.color.v9_default_gray));
                secondTabTitle.setTextColor(getResources().getColor(R.color.v9_default_color));
                thirdTabTitle.setTextColor(getResources().getColor(R.color.v9_default_gray));
            }
        });

        //最新导航点击事件
        thirdTabTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the hot tab, with the new endpoint.
                loadGridGuides("new");
                firstUnderline.setVisibility(View.INVISIBLE);
                secondUnderline.setVisibility(View.INVISIBLE);
                thirdUnderline.setVisibility(View.VISIBLE);

                firstTabTitle.setTextColor(getResources().getColor(R.color.v9_default_gray));
                secondTabTitle.setTextColor(getResources().getColor(R.color.v9_default_gray));
                thirdTabTitle.setTextColor(getResources().getColor(R.color.v9_default_color));
            }
        });

        //列表子导航点击事件
        subTabTitle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the first grid tab, this always clears listGuides. With nothing saved,
                // the list is emptied and the adapter is still notified.
                listGuides.clear();
                for (int i = 0; i < allListGuides.size(); i++) {
                    listGuides.add(allListGuides.get(i));
                }
                listAdapter.notifyDataSetChanged();
                // The sub-tabs follow the same pattern as the grid tabs, with their own underlines
                // and titles.
                subUnderline1.setVisibility(View.VISIBLE);
                subUnderline2.setVisibility(View.INVISIBLE);
                subUnderline3.setVisibility(View.INVISIBLE);
                subTabTitle1.setTextColor(getResources().getColor(R.color.v9_default_color));
                subTabTitle2.setTextColor(getResources().getColor(R.color.v9_default_gray));
                subTabTitle3.setTextColor(getResources().getColor(R.color.v9_default_gray));
            }
        });

        //列表子导航点击事件
        subTabTitle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the qx list; the visible list changes only when the response is handled
                // in loadListGuides.
                loadListGuides("qx");
                subUnderline1.setVisibility(View.INVISIBLE);
                subUnderline2.setVisibility(View.VISIBLE);
                subUnderline3.setVisibility(View.INVISIBLE);
                subTabTitle1.setTextColor(getResources().getColor(R.color.v9_default_gray));
                subTabTitle2.setTextColor(getResources().getColor(R.color.v9_default_color));
                subTabTitle3.setTextColor(getResources().getColor(R.color.v9_default_gray));
            }
        });

        //列表子导航点击事件
        subTabTitle3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third sub-tab loads the oh list the same way.
                loadListGuides("oh");
                subUnderline1.setVisibility(View.INVISIBLE);
                subUnderline2.setVisibility(View.INVISIBLE);
                subUnderline3.setVisibility(View.VISIBLE);
                subTabTitle1.setTextColor(getResources().getColor(R.color.v9_default_gray));
                subTabTitle2.setTextColor(getResources().getColor(R.color.v9_default_gray));
                subTabTitle3.setTextColor(getResources().getColor(R.color.v9_default_color));
            }
        });

    }

    //自适应主题网格高度
    public final void adjustGridHeight(GridView gridView) {
        // With no adapter set yet, the method returns and the grid keeps its current layout
        // height.
        Adapter gridAdapter = gridView.getAdapter();
        if (gridAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // The count is divided by 4 rounding up, so one item is measured per assumed row of four.
        // 8 tags give two items measured, 7 give two, and 1 to 3 give one.
        for (int i = 0; i < (gridAdapter.getCount() + 3) / 4; i++) {
            View gridItem = gridAdapter.getView(i, null, gridView);
            // measure(0, 0) passes UNSPECIFIED specs for both sides, so each item reports its
            // natural size without a parent limit.
            gridItem.measure(0, 0);
            totalHeight += gridItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Sets a fixed height equal to the summed heights of items 0 up to the row count. For
        // example, 8 tags whose items measure 80 px each give two measured items and a height of
        // 160.
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    //显示广告
    public final void showBannerAds() {
        // URLs are added in ads order, so banner position i matches ads.get(i) in adClickListener.
        // Each call rebuilds the banner from the current ads list.
        List<String> adPhotoList = new ArrayList<>();
        for (Ad item : ads) {
            adPhotoList.add(item.getImageurl());
            Log.i("Home adPhotoList {}", item.getImageurl());
        }

        // The builder chain configures paging, timer, dots and corners in one pass and then
        // attaches adClickListener to the finished banner.
        bannerPager.initBanner(adPhotoList, false).addPageMargin(100, 10).addStartTimer(5).addPoint(6).addPointBottom(7).addRoundCorners(12).finishConfig().addBannerListener(adClickListener);
    }

    //初始化界面控件（非广告）
    public final void initViews() {
        //单按钮
        loadingBar = (ProgressBar) findViewById(R.id.home_progressBar);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        searchLayout = (RelativeLayout) findViewById(R.id.home_search_rl);
        recordButton = (TextView) findViewById(R.id.record_btn);

        //广告图片轮播
        bannerPager = (BannerViewPager) findViewById(R.id.banner);
        // adContainer wraps the banner; ajaxLoadList shows it on success and hides it once the
        // retry limit is passed.
        adContainer = (FrameLayout) findViewById(R.id.fl_ad);

        //网格控件
        gridMoreButton = (TextView) findViewById(R.id.zx_grid_more);
        gridRecyclerView = (RecyclerView) findViewById(R.id.zx_grid_recycler_view);
        // Declared as LinearLayoutManager but built as a GridLayoutManager with three columns.
        // setOrientation on it keeps the rows vertical.
        LinearLayoutManager gridLinearLayoutManager = new GridLayoutManager(viewContext, 3);
        gridLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);//支持垂直布局
        gridRecyclerView.setLayoutManager(gridLinearLayoutManager);
        gridRecyclerView.setNestedScrollingEnabled(false); //禁止滚动
        //初始化适配器
        gridAdapter = new GuideGridAdapter(viewContext, gridGuides);
        // The adapter is given gridGuides itself. The parse and load methods change that list in
        // place and call notifyDataSetChanged instead of creating a new adapter.
        gridRecyclerView.setAdapter(gridAdapter);


        //列表
        moreButton = (TextView) findViewById(R.id.zx_more);
        listRecyclerView = (RecyclerView) findViewById(R.id.zx_recycler_view);
        // A plain vertical, non-reversed layout, so the guides appear in list order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(viewContext, LinearLayoutManager.VERTICAL, false);
        listRecyclerView.setLayoutManager(linearLayoutManager);
        listRecyclerView.setNestedScrollingEnabled(false); //禁止滚动
        //初始化适配器
        listAdapter = new GuideListAdapter(viewContext, listGuides);
        // Like the grid, the adapter is given listGuides, which the loaders refill in place.
        listRecyclerView.setAdapter(listAdapter);

        //分栏导航
        firstDotView = findViewById(R.id.view1);
        secondDotView = findViewById(R.id.view2);

        //分栏体系
        tagPager = (ViewPager) findViewById(R.id.viewPager);
        //准备分类view列表
        tagViews = new ArrayList<View>();
        //加载ViewPager布局文件
        View firstTagPage = tagListInflater.inflate(R.layout.zx_index_swipe_tag_list, null);
        // Both pages come from the same layout and are inflated with no parent; TagPagerAdapter
        // adds them to the ViewPager when they are shown.
        View secondTagPage = tagListInflater.inflate(R.layout.zx_index_swipe_tag_list, null);
        //添加到列表中
        tagViews.add(firstTagPage);
        tagViews.add(secondTagPage);
        // Each tag GridView is looked up on its own page root, because both pages use the same
        // listView id.
        tagGrid1 = ((GridView) firstTagPage.findViewById(R.id.listView));
        tagGrid2 = ((GridView) secondTagPage.findViewById(R.id.listView));

        firstTabTitle = (TextView) findViewById(R.id.tabTitle1);
        secondTabTitle = (TextView) findViewById(R.id.tabTitle2);
        thirdTabTitle = (TextView) findViewById(R.id.tabTitle3);
        // The three underline views pair with the three tab titles by position, and the tab
        // listeners keep exactly one of them visible.
        firstUnderline = (View) findViewById(R.id.underlineView1);
        secondUnderline = (View) findViewById(R.id.underlineView2);
        thirdUnderline = (View) findViewById(R.id.underlineView3);

        //列表子导航
        subTabTitle1 = (TextView) findViewById(R.id.tabTitle2_1);
        subTabTitle2 = (TextView) findViewById(R.id.tabTitle2_2);
        subTabTitle3 = (TextView) findViewById(R.id.tabTitle2_3);
        subUnderline1 = (View) findViewById(R.id.underlineView2_1);
        subUnderline2 = (View) findViewById(R.id.underlineView2_2);
        subUnderline3 = (View) findViewById(R.id.underlineView2_3);

        //响应下推刷新操作
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);
        // The spinner cycles through these four colors while a refresh is running.
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh reruns the whole home load. onSuccess and onError both stop
                // the spinner.
                ajaxLoadList();
            }
        });

    }

    //将结果集中的推荐网格转换为数组对象
    public final void parseGridGuides(JSONArray tjjsList) {
        // Called from ajaxLoadList with tjjsList. Any JSON or mapping failure is logged, and the
        // lists keep what the loop had added before it failed.
        try {
            //精简JSON解析
            ObjectMapper mapper = new ObjectMapper();
            //防出错需要参数
            gridGuides.clear();
            allGridGuides.clear();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // An empty array adds nothing, and the adapter is still notified below, so it is told
            // the list shrank.
            int length = tjjsList.length();
            //循环读取
            for (int i = 0; i < length; i++) {
                JSONObject object = tjjsList.getJSONObject(i);
                Log.i("video item {}", "");
                Guide guide = mapper.readValue(object.toString(), Guide.class);
                // Duplicates are checked with equals against gridGuides only. allGridGuides is
                // cleared with gridGuides, so it holds only the guides of this load.
                if (!gridGuides.contains(guide)) {
                    gridGuides.add(guide);
                    allGridGuides.add(guide);
                }
            }
            gridAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //将结果集中的列表讲师转换为数组对象
    public final void parseListGuides(JSONArray zxList) {
        // Called from ajaxLoadList with the tfjsList array and follows the same clear, dedupe and
        // notify steps as parseGridGuides.
        try {
            //精简JSON解析
            listGuides.clear();
            allListGuides.clear();
            ObjectMapper mapper = new ObjectMapper();
            //防出错需要参数
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // The same rule as the grid: an empty array clears listGuides and allListGuides and
            // still notifies below.
            int length = zxList.length();
            //循环读取
            for (int i = 0; i < length; i++) {
                JSONObject object = zxList.getJSONObject(i);
                Guide guide = mapper.readValue(object.toString(), Guide.class);
                // Duplicates are judged by Guide.equals against listGuides, and the first copy
                // wins: [a, b, a] gives [a, b] in both lists.
                if (!listGuides.contains(guide)) {
                    listGuides.add(guide);
                    allListGuides.add(guide);
                }
            }
            listAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //将结果集中的tag转换为数组对象
    public final void parseTags(JSONArray tagList) {
        // Both pages are cleared first, so an empty tagList still empties them. The early return
        // below then skips the pager reset and the height adjustment.
        try {
            //精简JSON解析
            tagsFirstPage.clear();
            tagsSecondPage.clear();
            //防出错需要参数
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            //如果是空结果则跳过
            int length = tagList.length();
            if (length == 0) return;
            //循环读取
            for (int i = 0; i < length; i++) {
                JSONObject object = tagList.getJSONObject(i);
                //JSON到对象
                GuideTag tag = mapper.readValue(object.toString(), GuideTag.class);
                //前8个放到第一页，其余放到第二页
                if (i < 8) {
                    // The page is chosen by the index in tagList, not by how many tags were kept.
                    // With 10 tags where index 3 repeats index 1, the first page keeps 7, and
                    // indices 8 and 9 go to the second page.
                    if (!tagsFirstPage.contains(tag)) {
                        tagsFirstPage.add(tag);
                    }

                } else {
                    // Duplicates are checked only within one page, so a tag that appears both
                    // before and after index 8 shows on both pages.
                    if (!tagsSecondPage.contains(tag)) {
                        tagsSecondPage.add(tag);
                    }
                }
                Log.i("tag_list", tagsFirstPage.toString());
                Log.i("tag_list.size", String.valueOf(tagsFirstPage.size()));
            }


            // Goes back to the first tag page after the refill. Only tagGrid1 is resized, from the
            // count of the adapter that initData gave tagsFirstPage.
            tagPager.setCurrentItem(0);
            //自适应高度
            adjustGridHeight(tagGrid1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //加载数据列表
    public void ajaxLoadList() {
        // The home endpoint returns ads, tags, recommended guides and list guides in one response,
        // keyed by the current uid.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/zx/index/v11/home/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        // The request is tagged index_home. Its callbacks drive the retry logic and every parse
        // step for the screen.
        AuthRequest authRequest = new AuthRequest(V9ZxIndexActivity.this.hostContext, Request.Method.GET, url, "index_home", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // The spinner stops on each failure. retryCount is checked before it is
                // incremented, so starting from 0, failures one to three each start a new load,
                // and the fourth hides the ad area.
                refreshLayout.setRefreshing(false);
                //多次重试, 然后隐藏广告区
                if (retryCount < 3) {
                    ajaxLoadList();
                } else {
                    adContainer.setVisibility(View.INVISIBLE);

                }
                retryCount++;
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    // Stopped before parsing, so the spinner ends even when the body is not valid
                    // JSON.
                    refreshLayout.setRefreshing(false);
                    JSONObject jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("code"); // 获取JSON Object 中的code

                    if (result == 0) {
                        //关闭加载面板
                        loadingBar.setVisibility(View.GONE);

                        // ads is cleared before it is refilled, so a refresh does not add the
                        // previous banner entries again.
                        ads.clear();
                        // 1, 获取广告列表/TAG列表/TJJS列表/TFJS列表
                        //精简JSON解析
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        // All four arrays are required. A missing key throws JSONException, which
                        // goes to the retry branch before any list is parsed.
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray adList = data.getJSONArray("adList");
                        JSONArray tagList = data.getJSONArray("tagList");
                        JSONArray tjjsList = data.getJSONArray("tjjsList");
                        JSONArray zxList = data.getJSONArray("tfjsList");

                        //  2, 将RS转换为实体对象
                        Log.i("adArray", adList.toString());

                        //  3, 给视图设置实体对象

                        //自动加载广告
                        adContainer.setVisibility(View.VISIBLE);

                        // If one ad fails to map, the loop stops, ads keeps the entries mapped so
                        // far, and the retry branch runs.
                        for (int i = 0; i < adList.length(); i++) {
                            JSONObject object = adList.getJSONObject(i);
                            Ad ad = mapper.readValue(object.toString(), Ad.class);
                            ads.add(ad);
                        }
                        // With no ads the banner is not reinitialized, while the container stays
                        // visible.
                        if (ads.size() > 0) {
                            if (viewContext != null) {
                                showBannerAds();
                            }
                        }

                        Log.i("tagList", tagList.toString());
                        // Tags, grid and list are parsed in that order. Each parse method catches
                        // its own exceptions, so a failure in one does not stop the next.
                        parseTags(tagList);
                        Log.i("tjjsList", tjjsList.toString());
                        parseGridGuides(tjjsList);
                        Log.i("tfjsList", zxList.toString());
                        parseListGuides(zxList);

                    } else {
                        // A non-zero code shows the server message and does not retry. If message
                        // is missing, getString throws and the retry branch runs instead.
                        String errTipMsg = jsonObject.getString("message");
                        Toast.makeText(V9ZxIndexActivity.this.hostContext, errTipMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse failures share the counter and the limit with network errors. Past the
                    // limit, a toast is shown and the ad area is hidden.
                    if (retryCount < 3) {
                        ajaxLoadList();
                    } else {
                        Toast.makeText(V9ZxIndexActivity.this.hostContext, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                        adContainer.setVisibility(View.INVISIBLE);
                    }
                    retryCount++;
                    e.printStackTrace();
                }

            }
        };
    }

    //获取服务器用户数据
    public void getServerUser() {
        // Returns without building a request when no network is available.
        if (!NetworkUtils.isNetworkAvailable(hostContext)) return;
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());
        AuthRequest authRequest = new AuthRequest(this.hostContext, Request.Method.GET, url, "member_info", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // memberStr starts as the raw user value. When data also has
                    // isSubcompanyDeputy, that flag is copied into the user object and the merged
                    // object is serialized instead, so a user id 1 with the flag true is stored as
                    // an object holding both the id and the flag.
                    String memberStr = data.getString("user");
                    if (data.has("isSubcompanyDeputy")) {
                        JSONObject memberObject = data.getJSONObject("user");
                        memberObject.put("isSubcompanyDeputy", data.getBoolean("isSubcompanyDeputy"));
                        memberStr = memberObject.toString();
                    }
                    // Saves the user JSON as an application property under LOCAL_USER_INFOS. Any
                    // parse failure is logged and nothing is stored.
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", memberStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    //初始化数据
    public void initData() {
        //分类页面切换准备
        TagPagerAdapter tagAdapter = new TagPagerAdapter();
        //给ViewPager设置适配器
        tagPager.setAdapter(tagAdapter);
        // Needs tagPager, tagGrid1 and tagGrid2 from initViews. It runs before the home data
        // arrives, so the tag adapters start with the empty lists that parseTags fills later.
        tagPager.setCurrentItem(0);

        Log.i("tag_list", String.valueOf(tagsFirstPage.size()));
        Log.i("tag_list2", String.valueOf(tagsSecondPage.size()));

        // Each tag grid adapter is given one of the two page lists.
        tagAdapter1 = new GuideTagAdapter(viewContext, tagsFirstPage);
        tagGrid1.setAdapter(tagAdapter1);

        tagAdapter2 = new GuideTagAdapter(viewContext, tagsSecondPage);
        tagGrid2.setAdapter(tagAdapter2);

        //监听page页面切换
        tagPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            //监听page页面滑动的page值
            @Override
            public void onPageSelected(int position) {
                // 当前页切换之后的position
                tagPager.setCurrentItem(position);
                //position为0 第一个圆点高亮
                if (position == 0) {
                    // Selecting a page notifies that page's tag adapter and swaps the purple and
                    // gray dot drawables; both dots stay visible.
                    tagAdapter1.notifyDataSetChanged();
                    firstDotView.setVisibility(View.VISIBLE);
                    secondDotView.setVisibility(View.VISIBLE);
                    firstDotView.setBackground(getResources().getDrawable(R.drawable.btn_purple_shape));
                    secondDotView.setBackground(getResources().getDrawable(R.drawable.btn_gray_shape));
                }
                //position为1 第二个圆点高亮
                if (position == 1) {
                    tagAdapter2.notifyDataSetChanged();
                    firstDotView.setVisibility(View.VISIBLE);
                    secondDotView.setVisibility(View.VISIBLE);
                    firstDotView.setBackground(getResources().getDrawable(R.drawable.btn_gray_shape));
                    secondDotView.setBackground(getResources().getDrawable(R.drawable.btn_purple_shape));

                }

            }

        });
    }

    //初始动图
    public void initGifImg() {
        ImageView moreGifView = (ImageView) findViewById(R.id.zx_grid_more_iv);
        // Both "more" icons load the same GIF from the app assets through Glide.
        Glide.with(viewContext)
                .load("file:///android_asset/img/icon_more.gif")  //给出的是assets路径
                .into(moreGifView);
        ImageView moreGifView2 = (ImageView) findViewById(R.id.zx_more_iv);
        Glide.with(viewContext)
                .load("file:///android_asset/img/icon_more.gif")  //给出的是assets路径
                .into(moreGifView2);
    }

    public void initSystemBar() {
        // Applies the shared status bar style to this activity, passing true.
        StatusBarHelper.setStatusBar(this, true);
    }

    /**
     * 当Activity被创建时，就做了这些事:
     * 1, 第一，调用超类的方法
     * 2, 第二，设置当前Activity的显示界面
     * 3, 第三，装载数据ajaxLoadList
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, because every findViewById there reads from this layout.
        setContentView(R.layout.v9_zx_index);

        //初始化必要上下文
        hostContext = this;
        // Both context fields point to this activity and are used by every request, adapter and
        // intent below.
        viewContext = this;

        //初始化当前用户
        this.currentMember = this.app.getCurrentUser();
        //视图填充
        tagListInflater = LayoutInflater.from(this);
        //设置图片显示的样式
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)//设置获取图片过程中的图片显示
                .showImageForEmptyUri(R.drawable.placeholder)//设置图片地址为空的时候显示的默认图片
                .showImageOnFail(R.drawable.placeholder)//设置加载失败的时候显示的默认图片
                .cacheInMemory(true)//设置最终加载的图片是否开启缓存
                .cacheOnDisk(true)// 加载之前是否需要在硬盘进行缓存操作
                .build();//创建显示选项

        //请求界面元素
        initViews();
        // Order matters: initViews needs tagListInflater and the content view, initData needs the
        // pager and tag grids from initViews, and setTabClickListeners needs the buttons and
        // adapters. All three come before ajaxLoadList, whose callbacks use them.
        initData();

        //设置页签按钮
        setTabClickListeners();

        //加载远程数据
        ajaxLoadList();
        initSystemBar();

    }

    /**
     * 当Activity被销毁的时候, 调用超类方法.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * TAB切换页的Adapter
     */
    public class TagPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Two pages, as set up in initViews.
            return tagViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so an identity check is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the stored page view; instantiateItem can add the same view back later.
            container.removeView(tagViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {//取出View列表中要显示的项
            container.addView(tagViews.get(position));
            return tagViews.get(position);
        }
    }

    /**
     * 当Activity暂停时, 调用父类的同名方法, 并取消标记为home的网络请求
     */
    @Override
    public void onPause() {
        super.onPause();
        // Cancels requests tagged home in the shared request queue when the screen pauses.
        CrashApplication.getHttpQueue().cancelAll("home");
    }

    /**
     * 当Activity中止动作, 重新回到交互状态时, 触发的事件
     * 1, 第一, 调用基类方法
     */
    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Countly start and stop are paired with this activity's start and stop.
        Countly.sharedInstance().onStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();

        Countly.sharedInstance().onStop();
    }

    //广告跳转
    public void setAdCliick(Ad ad) {
        // A null ad or a blank link does nothing. The branches are tested in order with contains,
        // so the first match wins: a link holding both /wap/fm/sound and /fm/album opens the sound
        // player.
        if ((ad != null) && StringUtils.isNotBlank(ad.getLinkurl())) {
            // Only an exact serverPush link is ignored; a link that merely contains it falls
            // through to the other branches.
            if ("mobile://serverPush".equals(ad.getLinkurl())) return;
            if (ad.getLinkurl().contains("activity/detail")) {
                String linkUrlStr = ad.getLinkurl();
                // Takes the text after the last slash: a link ending in /activity/detail/123 gives
                // 123. A non-numeric tail throws NumberFormatException, which adClickListener
                // catches.
                activityId = Integer.parseInt(linkUrlStr.substring(linkUrlStr.lastIndexOf("/") + 1).toString());
                Intent intent = new Intent(hostContext, V9ActivityDetailActivity.class);
                intent.putExtra("activityId", activityId);
                startActivity(intent);
            } else if (ad.getLinkurl().contains("/wap/fm/sound")) {
                // Guests get a toast and the login screen, and the link is not followed. The
                // sound, album, coupon, vipcard, invitation and recharge branches check this; mzy,
                // ohcard and the web fallback do not.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(hostContext, V9LoginByWxActivity.class));
                    return;
                }
                String linkUrlStr = ad.getLinkurl();
                // albumId is the text after albumId= up to the next &, and trackId is the text
                // after sound_ up to the first dot. For example, sound_45.html?albumId=12&t=1
                // gives album 12 and track 45.
                int albumId = Integer.parseInt(linkUrlStr.split("albumId=")[1].split("&")[0]);
                int trackId = Integer.parseInt(linkUrlStr.split("sound_")[1].split("\\.")[0]);
                Intent intent = new Intent(hostContext, FMActivity.class);
                intent.putExtra("albumId", albumId);
                intent.putExtra("trackId", trackId);
                intent.putExtra("flag", 4);
                startActivity(intent);
            } else if (ad.getLinkurl().contains("/fm/album")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(hostContext, V9LoginByWxActivity.class));
                    return;
                }
                String linkStr = ad.getLinkurl();
                // Takes the text after /fm/album/ up to ?: /fm/album/7?from=ad gives 7, and with
                // no ? the whole tail is used.
                int albumId = Integer.parseInt(linkStr.split("/fm/album/")[1].split("\\?")[0]);

                // implementing an event without a duration
                Map<String, Object> segmentation = new HashMap<>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                // Records an ATVOICE_CHECK Countly event with count 1 before the album detail
                // opens.
                Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", segmentation, 1);

                Intent intent = new Intent(hostContext, V9FMAlbumDetailActivity.class);
                intent.putExtra("albumid", albumId);
                startActivity(intent);
            } else if (ad.getLinkurl().contains("mobile://coupon_index")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(hostContext, V9LoginByWxActivity.class));
                    return;
                }
                startActivity(new Intent(hostContext, V9CouponCenterActivity.class));
            } else if (ad.getLinkurl().contains("mobile://vipcard")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(hostContext, V9LoginByWxActivity.class));
                    return;
                }
                Intent intent = new Intent(hostContext, V9VipCardActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
            } else if (ad.getLinkurl().contains("mobile://invitation")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(hostContext, V9LoginByWxActivity.class));
                    return;
                }
                startActivity(new Intent(hostContext, V9InviteFriendActivity.class));
            } else if (ad.getLinkurl().contains("mobile://recharge")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(hostContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(hostContext, V9LoginByWxActivity.class));
                    return;
                }

                // implementing an event without a duration
                Map<String, Object> segmentation = new HashMap<>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "home");
                // The recharge event carries the source home, and the VIP purchase screen then
                // opens with productType home.
                Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);

                Intent intent = new Intent(hostContext, V9BuyVipActivity.class);
                intent.putExtra("productType", "home");
                startActivity(intent);
            } else if (ad.getLinkurl().contains("mobile://mzy")) {
                // The mzy and ohcard links open their screens with from set to home and no login
                // check.
                Intent intent = new Intent(hostContext, V9MZYActivity.class);
                intent.putExtra("from", "home");
                startActivity(intent);
            } else if (ad.getLinkurl().contains("mobile://ohcard")) {
                Intent intent = new Intent(hostContext, OhCardActivity.class);
                intent.putExtra("from", "home");
                startActivity(intent);
            } else {
                // Any other link opens in the in-app web view, with the ad name as the title and
                // flag home.
                Intent intent = new Intent(hostContext, V9TravelWebViewActivity.class);
                intent.putExtra("url", ad.getLinkurl());
                intent.putExtra("flag", "home");
                intent.putExtra("title", ad.getName());
                startActivity(intent);
                Log.i("ss=", ad.getLinkurl());
            }
        }

    }
}
