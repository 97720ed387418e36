/*
 * Home screen fragment that lists upcoming lives in a ListView and playbacks in a four-column
 * GridView, both filled from one home endpoint. When lazyLoad or a pull-to-refresh runs, it leads
 * to loadHomeData (lazyLoad goes through initData and handler message 1). On success, loadHomeData
 * hands each JSON array to a parse method, which refills the list that its adapter shares,
 * notifies the adapter and sizes the view to its content. onCreateView builds the view tree once
 * and must run before any load, since the callbacks touch its widgets. Banner clicks are routed by
 * handleBannerAd according to the ad's link URL.
 */
package app.home3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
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

import app.adapter3.LiveActivityAdapter;
import app.adapter3.LivePlaybackAdapter3;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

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
import net.syrivik.mima96.activity.SearchActivity;
import net.syrivik.mima96.activity.VipCardActivity;
import net.syrivik.mima96.activity.WebViewCommonActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.xx.XxLiveListActivity;
import net.syrivik.mima96.domain.Ad;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.xx.ActivityLive;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LiveIndexFragment extends LazyLoadFragment {

    // ===== 基础配置 =====
    public String tag = getClass().getSimpleName();
    /**
     * Application singleton, read once at construction; onCreateView takes the current user from
     * it.
     */
    public final CrashApplication crashApplication = CrashApplication.getInstance();

    // ===== 数据缓存 =====
    public List<ActivityLive> historyLives = new ArrayList<>(); // 回放记录（只追加，未读取）
    /**
     * Same list instance that guideAdapter was built with, so parseGuideVideos clears and refills
     * it in place; replacing the reference would leave the adapter showing the old list.
     */
    public List<ActivityLive> guideLives = new ArrayList<>();   // 回放列表（网格展示）
    /**
     * Same list instance that zxAdapter was built with; it is refilled in place by parseZxLives
     * for the same reason.
     */
    public List<ActivityLive> zxLives = new ArrayList<>();      // 预告列表（列表展示）
    public List<ActivityLive> zxHistoryLives = new ArrayList<>();// 预告记录（只追加，未读取）

    public JSONObject cachedJson;

    // ===== Adapter =====
    public LiveActivityAdapter zxAdapter;            // 预告列表适配器
    public LivePlaybackAdapter3 guideAdapter;        // 回放网格适配器

    // ===== 核心 UI 控件 =====
    public View rootView;
    public GridView guideGridView;    // 回放网格
    public ListView zxListView;       // 预告列表
    public RelativeLayout searchLayout; // 搜索栏布局
    public ProgressBar progressBar;   // 加载进度条
    public TextView guideMoreText;    // 回放-查看更多
    public TextView zxMoreText;       // 预告-查看更多
    public SwipeRefreshLayout swipeRefreshLayout; // 下拉刷新布局

    // ===== 充值弹窗控件 =====
    public Button commitButton;
    public Button cancelButton;
    public LayoutInflater inflater;

    // ===== 上下文 =====
    public Context activityContext; // 用于 Toast 及大部分页面跳转
    /**
     * Set to the same activity as activityContext in onCreateView; only the upcoming "more" link
     * uses it.
     */
    public Context appContext;      // 用于预告“查看更多”的跳转

    public Member currentUser;
    public boolean loadFailed;
    public DisplayImageOptions imageOptions; // 图片加载配置
    public AlertDialog dialog;
    public View dialogView;
    /**
     * Id parsed from the last activity-detail banner link that was opened.
     */
    public int activityId;
    /**
     * Indexed by banner position in listener; cleared on each successful home load with code 0.
     */
    public List<Ad> bannerAds = new ArrayList<>();

    // ===== 按子项高度之和设置 ListView 高度 =====
    private void setListViewHeightBasedOnChildren(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) return;

        Log.i(tag, "etListViewHeightBasedOnChildren: " + listAdapter.getCount());

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row; measure(0, 0) is UNSPECIFIED
            // in both directions, so each row reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        // 子项高度之和加上分隔线高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max stops an empty adapter from counting -1 dividers, so the height becomes 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    // ===== 按行数设置 GridView 高度 =====
    private void setGridViewHeight(GridView gridView) {
        Adapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) return;

        int totalHeight = 0;
        int itemCount = listAdapter.getCount();
        // The row arithmetic depends on this count, so changing the grid's column count means
        // changing this value too.
        int columnCount = 4; // 固定 4 列

        for (int i = 0; i < (itemCount + columnCount - 1) / columnCount; i++) {
            View gridItem = listAdapter.getView(i, null, gridView);
            gridItem.measure(0, 0);
            totalHeight += gridItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * 初始化控件、适配器和下拉刷新。
     */
    private void initViews() {
        // ===== 1. 初始化核心布局控件 =====
        progressBar = rootView.findViewById(R.id.home_progressBar);
        searchLayout = rootView.findViewById(R.id.home_search_rl);

        // ===== 2. 初始化回放（GridView + Adapter）=====
        guideMoreText = rootView.findViewById(R.id.guide_gridview_more);
        guideGridView = rootView.findViewById(R.id.guide_gridview);
        guideAdapter = new LivePlaybackAdapter3(getActivity(), guideLives);
        guideGridView.setAdapter(guideAdapter);

        // ===== 3. 初始化预告（ListView + Adapter）=====
        zxMoreText = rootView.findViewById(R.id.guide_listview_more);
        zxListView = rootView.findViewById(R.id.zx_listview);
        zxAdapter = new LiveActivityAdapter(getActivity(), zxLives);
        zxListView.setAdapter(zxAdapter);

        // ===== 4. 初始化下拉刷新控件 =====
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout_home);
        // 设置刷新颜色
        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
        // 设置刷新监听（下拉刷新时重新请求数据）
        swipeRefreshLayout.setOnRefreshListener(() -> loadHomeData());
    }

    /**
     * 解析回放列表并刷新网格；出错时只打印异常。
     */
    private void parseGuideVideos(JSONArray videoArray) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            guideLives.clear(); // 先清空旧数据，避免重复

            int videoCount = videoArray.length();
            // An empty array still notifies the adapter and resizes the grid, so old items
            // disappear and the grid height drops to 0.
            if (videoCount == 0) {
                guideAdapter.notifyDataSetChanged();
                setGridViewHeight(guideGridView);
                return;
            }

            for (int i = 0; i < videoCount; i++) {
                JSONObject videoJson = videoArray.getJSONObject(i);
                Log.i("video item {}", "");
                ActivityLive video = mapper.readValue(videoJson.toString(), ActivityLive.class);

                // 去重（避免重复添加）
                if (guideLives.contains(video)) continue;

                guideLives.add(video);
                // historyLives is appended to on every load and is never cleared in this class, so
                // it keeps growing across refreshes.
                historyLives.add(video);
            }

            // 刷新适配器并适配高度
            guideAdapter.notifyDataSetChanged();
            setGridViewHeight(guideGridView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 解析预告列表并刷新列表
    private void parseZxLives(JSONArray liveArray) {
        try {
            zxLives.clear(); // 先清空旧数据
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            int liveCount = liveArray.length();
            if (liveCount == 0) {
                zxAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(zxListView);
                return;
            }

            for (int i = 0; i < liveCount; i++) {
                JSONObject liveJson = liveArray.getJSONObject(i);
                ActivityLive live = mapper.readValue(liveJson.toString(), ActivityLive.class);

                if (zxLives.contains(live)) continue;

                zxLives.add(live);
                // zxHistoryLives is also never cleared here and grows with each refresh.
                zxHistoryLives.add(live);
            }

            zxAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(zxListView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 上报统计并打开充值页
    private void openRecharge() {
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);

        Bundle args = new Bundle();
        Intent intent = new Intent(getActivity(), BuyOrSubscriptionActivity.class);
        args.putString("productType", "home");
        intent.putExtras(args);
        startActivity(intent);
    }

    // 设置点击事件
    private void setClickListeners() {
        searchLayout.setOnClickListener(view -> {
            Intent intent = new Intent(activityContext, SearchActivity.class);
            startActivity(intent);
        });

        zxMoreText.setOnClickListener(view -> {
            if (!NetworkUtils.isNetworkAvailable(activityContext)) {
                Toast.makeText(activityContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(appContext, XxLiveListActivity.class);
            intent.putExtra("isLive", true);
            startActivity(intent);
        });

        guideMoreText.setOnClickListener(view -> {
            if (!NetworkUtils.isNetworkAvailable(activityContext)) {
                Toast.makeText(activityContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(activityContext, XxLiveListActivity.class);
            intent.putExtra("isLive", false);
            startActivity(intent);
        });
    }

    // 显示充值弹窗
    public void showBuyDialog() {
        dialogView = LayoutInflater.from(activityContext).inflate(R.layout.buy_dialog, null);
        commitButton = dialogView.findViewById(R.id.btn_commit);
        cancelButton = dialogView.findViewById(R.id.btn_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);

        commitButton.setOnClickListener(v -> {
            if (!NetworkUtils.isNetworkAvailable(activityContext)) {
                Toast.makeText(activityContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                return;
            }
            openRecharge();
            // Dismissal comes after startActivity, so with no network the dialog stays open after
            // the toast.
            dialog.dismiss();
        });

        cancelButton.setOnClickListener(v -> dialog.dismiss());

        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCancelable(false);
        // The dialog is shown only when the app is in the foreground and the host activity is not
        // finishing.
        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    // 获取用户信息并保存到本地
    public void fetchMemberInfo() {
        if (!NetworkUtils.isNetworkAvailable(activityContext)) {
            return;
        }
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/"
                + CrashApplication.getInstance().getUid());

        new AuthRequest(activityContext, Request.Method.GET, url, "member_info", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject dataJson = json.getJSONObject("data");
                    // getString returns the user object's JSON text; when isSubcompanyDeputy is
                    // present, the object is read again, the flag is added to it and it is
                    // serialized back.
                    String userJsonString = dataJson.getString("user");
                    if (dataJson.has("isSubcompanyDeputy")) {
                        JSONObject userJson = dataJson.getJSONObject("user");
                        userJson.put("isSubcompanyDeputy", dataJson.getBoolean("isSubcompanyDeputy"));
                        userJsonString = userJson.toString();
                    }
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userJsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    // Banner 点击处理
    public BannerViewPager.OnClickBannerListener listener = new BannerViewPager.OnClickBannerListener() {
        @Override
        public void onBannerClick(int position) {
            try {
                Ad ad = bannerAds.get(position);
                handleBannerAd(ad);
            } catch (Exception e) {
                loadFailed = false;
                e.printStackTrace();
            }
        }
    };

    // 按广告链接跳转到对应页面
    public void handleBannerAd(Ad ad) {
        if (ad == null) return;
        if (StringUtils.isBlank(ad.getLinkurl()) || "mobile://serverPush".equals(ad.getLinkurl())) {
            return;
        }

        String linkUrl = ad.getLinkurl();
        if (linkUrl.contains("activity/detail")) {
            // 活动详情页
            activityId = Integer.parseInt(linkUrl.substring(linkUrl.lastIndexOf("/") + 1));
            Intent intent = new Intent(activityContext, ActivityDetailNewActivity.class);
            intent.putExtra("activityId", activityId);
            startActivity(intent);
        } else if (linkUrl.contains("/wap/fm/sound")) {
            // FM 单曲播放（需登录）
            if (CrashApplication.isGuester()) {
                Toast.makeText(activityContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(activityContext, LoginByWxActivity.class));
                return;
            }
            // Example: ".../wap/fm/sound_45.html?albumId=7&x=1" gives albumId 7 (between
            // "albumId=" and '&') and trackId 45 (between "sound_" and the first '.').
            int albumId = Integer.parseInt(linkUrl.split("albumId=")[1].split("&")[0]);
            int trackId = Integer.parseInt(linkUrl.split("sound_")[1].split("\\.")[0]);
            Intent intent = new Intent(activityContext, FMActivity.class);
            intent.putExtra("albumId", albumId);
            intent.putExtra("trackId", trackId);
            intent.putExtra("flag", 4);
            startActivity(intent);
        } else if (linkUrl.contains("/fm/album")) {
            // FM 专辑详情页（需登录）
            if (CrashApplication.isGuester()) {
                Toast.makeText(activityContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(activityContext, LoginByWxActivity.class));
                return;
            }
            // Example: ".../fm/album/12?from=a" gives 12. Sound links are tested first, because
            // "/wap/fm/sound" links would not reach this branch anyway.
            int albumId = Integer.parseInt(linkUrl.split("/fm/album/")[1].split("\\?")[0]);
            Map<String, Object> segmentation = new HashMap<>();
            segmentation.put("appVersion", "Android" + CrashApplication.version);
            segmentation.put("appPlat", "Android");
            Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", segmentation, 1);
            Intent intent = new Intent(activityContext, V9FMAlbumDetailActivity.class);
            // The extra key is lowercase "albumid" here, while the sound branch uses "albumId" for
            // FMActivity.
            intent.putExtra("albumid", albumId);
            startActivity(intent);
        } else if (linkUrl.contains("mobile://coupon_index")) {
            // 优惠券中心（需登录）
            if (CrashApplication.isGuester()) {
                Toast.makeText(activityContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(activityContext, LoginByWxActivity.class));
                return;
            }
            startActivity(new Intent(activityContext, CouponCenterActivity.class));
        } else if (linkUrl.contains("mobile://vipcard")) {
            // VIP 会员卡（需登录）
            if (CrashApplication.isGuester()) {
                Toast.makeText(activityContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(activityContext, LoginByWxActivity.class));
                return;
            }
            Intent intent = new Intent(activityContext, VipCardActivity.class);
            intent.putExtra("index", 0);
            startActivity(intent);
        } else if (linkUrl.contains("mobile://invitation")) {
            // 邀请好友（需登录）
            if (CrashApplication.isGuester()) {
                Toast.makeText(activityContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(activityContext, LoginByWxActivity.class));
                return;
            }
            Properties prop = new Properties();
            prop.setProperty("name", "invite");
            startActivity(new Intent(activityContext, InviteFriendActivity.class));
        } else if (linkUrl.contains("mobile://recharge")) {
            // 充值（需登录）
            if (CrashApplication.isGuester()) {
                Toast.makeText(activityContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(activityContext, LoginByWxActivity.class));
                return;
            }
            Map<String, Object> segmentation = new HashMap<>();
            segmentation.put("appVersion", "Android" + CrashApplication.version);
            segmentation.put("appPlat", "Android");
            segmentation.put("countlySource", "home");
            Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);
            Intent intent = new Intent(activityContext, BuyOrSubscriptionActivity.class);
            intent.putExtra("productType", "home");
            startActivity(intent);
        } else if (linkUrl.contains("mobile://mzy")) {
            // 摇一摇页面
            Intent intent = new Intent(activityContext, MZYShakeNewActivity.class);
            intent.putExtra("from", "home");
            startActivity(intent);
        } else if (linkUrl.contains("mobile://ohcard")) {
            // OhCard
            Intent intent = new Intent(activityContext, OhCardActivity.class);
            intent.putExtra("from", "home");
            startActivity(intent);
        } else {
            // 通用 WebView 页面
            Intent intent = new Intent(activityContext, WebViewCommonActivity.class);
            intent.putExtra("url", linkUrl);
            intent.putExtra("flag", "home");
            intent.putExtra("title", ad.getName());
            startActivity(intent);
            Log.i("ss=", linkUrl);
        }
    }

    // 初始化数据（触发首页加载）
    public void initData() {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    // 消息 1：加载首页数据
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    loadHomeData();
                    break;
            }
        }
    };

    @Override
    public void lazyLoad() {
        Log.i("xxLive.loadData", "loadData");
        initData();
    }

    // 首页加载失败的次数，少于 3 次时自动重试
    public int retryCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("xxIndex.live", "onCreateView");

        activityContext = getActivity();
        appContext= getActivity();

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.xx_live_index, null);
            this.inflater = LayoutInflater.from(getActivity());
            currentUser = crashApplication.getCurrentUser();
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.placeholder)
                    .showImageOnFail(R.drawable.placeholder)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();

            initViews();
            setClickListeners();
        }

        // 视图重用：父布局移除避免重复添加
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("xxIndex.live", "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels requests tagged "home" on the shared Volley queue whenever the fragment pauses.
        CrashApplication.getHttpQueue().cancelAll("home"); // 取消标签为 "home" 的请求
        Log.i("xxIndex.live", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("xxIndex.live", "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("xxIndex.live", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("xxIndex.live", "onStop");
    }

    /**
     * 请求首页数据：成功时解析预告与回放列表，失败时最多重试 3 次。
     */
    public void loadHomeData() {
        String liveIndexUrl = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/lc/live/index/v8/home/"
                + CrashApplication.getInstance().getUid());

        Log.i("url=", liveIndexUrl);

        new AuthRequest(activityContext, Request.Method.GET, liveIndexUrl, "index_home", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // The refresh spinner is stopped on both the error and success paths, before any
                // retry starts.
                swipeRefreshLayout.setRefreshing(false);
                if(retryCount < 3){
                   loadHomeData();
                }
                retryCount++;

            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    swipeRefreshLayout.setRefreshing(false);
                    JSONObject json = new JSONObject(response);
                    // Only code 0 counts as success; other codes skip parsing and leave the
                    // existing lists as they are.
                    if (json.getInt("code") == 0) {
                        progressBar.setVisibility(View.GONE);
                        bannerAds.clear();

                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject indexJson = json.getJSONObject("data");

                        JSONArray preListJson = indexJson.getJSONArray("preList");
                        JSONArray playbackListJson = indexJson.getJSONArray("playbackList");

                        Log.i("preListJson", preListJson.toString());
                        // The parse methods catch their own errors, so only a missing or malformed
                        // data, preList or playbackList reaches the catch below.
                        parseZxLives(preListJson);
                        Log.i("playbackListJson", playbackListJson.toString());
                        parseGuideVideos(playbackListJson);
                        retryCount = 0;
                    } else {
                        String errorMsg = json.getString("message");
                        Toast.makeText(activityContext, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parsing failures share the retry budget with network errors; once it is used
                    // up, a connection-failed toast is shown.
                    if(retryCount < 3){
                        loadHomeData();
                    }else{
                        Toast.makeText(activityContext, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                    }
                    retryCount++;
                    e.printStackTrace();
                }

            }
        };
    }
}
