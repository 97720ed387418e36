/*
 * Shows a grid of live sessions and pages through them from the server: upcoming ones when the
 * intent extra isLive is true or missing, playback ones when it is false. onCreate builds the
 * views, sets the title and listeners, then asks for page 1. Reaching the bottom of the scroll
 * view asks for the next page, and a swipe refresh starts over at page 1. requestList, its
 * callbacks and parseLiveItems share currentPage, isLoading and noMoreData with those listeners.
 * Each failure steps currentPage back so the same page is asked for again.
 */
package net.syrivik.mima96.activity.xx;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import app.adapter3.LivePlaybackAdapter3;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.xx.ActivityLive;
import net.syrivik.mima96.ui.BottomScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

public class XxLiveListActivity extends Activity {
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    private ImageLoadingListener dataSource = new FadeInDisplayListener();

    private GridView gridView;
    /**
     * Handed to the adapter in initView and changed in place, never replaced, so
     * notifyDataSetChanged shows each add or clear.
     */
    private List<ActivityLive> liveList = new ArrayList<>();

    private LinearLayout footerLayout;
    private TextView footerText;
    private ProgressBar footerProgress;
    private boolean loaded;

    private SwipeRefreshLayout swipeRefresh;
    private View footerView;
    private LivePlaybackAdapter3 adapter;

    /**
     * Page the next requestList asks for. It goes up by one on a bottom scroll and returns to
     * startPage on refresh, and each failure path lowers it by one but never below 1.
     */
    public int currentPage = 1;
    private int startPage = 1;//起始页
    public boolean isLoading = false;//是否在请求中
    public boolean noMoreData = false;//是否已经没有更多数据

    private ImageButton backButton;
    private TextView titleView;
    private BottomScrollView scrollView2;

    /**
     * Read once in onCreate and used to pick both the endpoint and the title. getBooleanExtra with
     * a default never gives null here.
     */
    private Boolean isLive;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xx_live_list);
        context = this;
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load).cacheInMemory(true).cacheOnDisk(true).build();
        inflater = LayoutInflater.from(this);

        isLive = getIntent().getBooleanExtra("isLive", true);
        initView();
        updateTitle();

        bindEvents();

        requestList();
        hideFooter();
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        Countly.sharedInstance().onStop();
    }

    /**
     * 事件绑定
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XxLiveListActivity.this.finish();
            }
        });

        scrollView2.setOnScrollToBottomLintener(new BottomScrollView.ScrollToBottomListener() {
            @Override
            public void onScrolledToBottom(boolean isToBottom, int dy) {
                Log.i("y==", "" + isToBottom + dy);
                if (isToBottom) {

                    // 检查当前是否已有请求在进行中，以及是否还有更多数据
                    Log.i("xx.isLoad", String.valueOf(isLoading));
                    Log.i("xx.isNOMoreData", String.valueOf(noMoreData));
                    Log.i("xx.listView.getCount()", String.valueOf(gridView.getCount()));
                    // Ten matches the page size that parseLiveItems checks, so paging starts only
                    // once a full first page is shown; with 7 items the grid never asks for page
                    // 2. isLoading blocks a second request while one is out.
                    if (gridView.getCount() >= 10 && !isLoading && !noMoreData) {
                        // 加载下一页
                        currentPage++;
                        isLoading = true;
                        requestList();
                    }
                }
            }
        });

    }

    private void requestList() {
        // 发起API请求获取直播列表
        String url;
        if (isLive) {
            url = "https://api.service.example/apiv3/app/a2i/lc/live/index/v8/preList?userId=" + CrashApplication.getInstance().getUid() + "&currentPage" + "=" + currentPage;
        } else {
            url = "https://api.service.example/apiv3/app/a2i/lc/live/index/v8/playbackList?userId=" + CrashApplication.getInstance().getUid() + "&currentPage" + "=" + currentPage;
        }
        url = UrlBuilder.appendAppParams(url);
        Log.i("url==", url);

        new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                getSwipeRefreshLayout().setRefreshing(false); //刷新完成
                isLoading = false; //请求完成，不在请求中

                // Stepping back keeps the next bottom scroll on the page that failed: a failed
                // page 3 leaves currentPage at 2, and the scroll listener raises it to 3 again.
                if (currentPage > 1) currentPage--;

            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    isLoading = false; //请求完成，不在请求中

                    getSwipeRefreshLayout().setRefreshing(false); //刷新完成
                    getGridView().setVisibility(View.VISIBLE);
                    JSONObject jsonArray = new JSONObject(response);
                    int code = jsonArray.getInt("code");
                    // Only code 0 carries data.list. Any other code adds nothing and gives the
                    // page number back, as onError does, and the adapter is still told to redraw.
                    if (code == 0) {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = jsonArray.getJSONObject("data");
                        JSONArray array = data.getJSONArray("list");
                        parseLiveItems(array);
                    } else if (currentPage > 1) {
                        currentPage--;
                    }
                    getAdapter().notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    getSwipeRefreshLayout().setRefreshing(false); //刷新完成
                    isLoading = false; //请求完成，不在请求中
                    if (currentPage > 1) currentPage--;

                }
            }
        };
    }

    private void updateTitle() {
        if (isLive) {
            titleView.setText(context.getString(R.string.xx_live_pre));
        } else {
            titleView.setText(context.getString(R.string.xx_live_playback));
        }
    }

    /**
     * Merges one page into liveList. Page 1 first empties the list, so a refresh replaces the grid
     * rather than appending to it. An item already present by ActivityLive's equals is skipped, so
     * an overlapping page adds no duplicates.
     */
    private void parseLiveItems(JSONArray array) {
        if (currentPage == 1) {
            liveList.clear();
        }

        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            int length = array.length();

            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.getJSONObject(i);
                    ActivityLive live = mapper.readValue(object.toString(), ActivityLive.class);
                    if (!liveList.contains(live)) {
                        liveList.add(live);
                    }
                }


                //判断是否继续加载更多数据
                if (length < 10) {
                    noMoreData = true;
                }
                adapter.notifyDataSetChanged();
            } else {
                // An empty page also ends paging. An empty page 1 leaves the cleared list empty.
                noMoreData = true;
            }

        } catch (Exception e) {
            isLoading = false;
            if (currentPage > 1) currentPage--;

        }
    }

    private void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    public void initView() {
        backButton = findViewById(R.id.back);
        titleView = findViewById(R.id.txtAppTitle);
        scrollView2 = findViewById(R.id.scrollView);
        gridView = findViewById(R.id.listView);

        // 设置GridView和适配器
        adapter = new LivePlaybackAdapter3(context, liveList, isLive);
        gridView.setAdapter(adapter);

        footerLayout = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerText = footerLayout.findViewById(R.id.tvFooterMore);
        footerProgress = footerLayout.findViewById(R.id.list_footer_progress);
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null, true);


        // 获取SwipeRefreshLayout
        swipeRefresh = findViewById(R.id.swipe_refresh_layout_home);

        // 设置下拉刷新的颜色
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // 设置下拉刷新监听
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新数据
                currentPage = startPage;
                isLoading = true;
                noMoreData = false;
                requestList();
            }
        });
    }

    private SwipeRefreshLayout getSwipeRefreshLayout() {
        return this.swipeRefresh;
    }

    private GridView getGridView() {
        return this.gridView;
    }

    private LivePlaybackAdapter3 getAdapter() {
        return this.adapter;
    }

}
