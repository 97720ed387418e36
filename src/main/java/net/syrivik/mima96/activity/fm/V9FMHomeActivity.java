/*
 * Shows the FM home screen: a row of category tabs, a two-column grid of albums that loads more
 * pages as the user scrolls, and a mini player bar for the last played track. Startup fetches the
 * category list first. Its success callback adds an "all" tab at index 0, selects the tab matching
 * the categoryId extra, draws the tabs and only then asks for the first album page, so getData
 * does nothing while tabs is empty. Paging state lives in page, loading and noMore, which the
 * scroll listener, pull-to-refresh, tab clicks and request callbacks all read and write. Player
 * state comes from the "musicInfo" shared preferences in onResume and from playback broadcasts.
 * Play, pause and delete actions go to MusicService as intents carrying a control code, the
 * progress field and the tracks list.
 */
package net.syrivik.mima96.activity.fm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.fm.adapter.ProductListAdapter;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.LocaleUtils;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.TextFormat;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.common.MusicService;
import net.syrivik.mima96.domain.Datadictionary;
import net.syrivik.mima96.domain.fm.FmTrack;
import net.syrivik.mima96.domain.xx.XxProduct;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.common.AppConfig;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * @description //主页
 */
public class V9FMHomeActivity extends Activity {

    /**
     * Set to the activity itself in onCreate before initView runs, because initView passes it to
     * the grid layout manager and the adapter.
     */
    public Context context;
    public LayoutInflater inflater;
    public ImageButton backButton;
    public LinearLayout tabContainer;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Category tabs. Index 0 is the locally built "all" entry with id "0", followed by dictionary
     * entries in server order; entries already present are skipped.
     */
    public List<Datadictionary> tabs = new ArrayList<>();
    /**
     * Albums shown in the grid. parseProducts clears and fills this list in place and then
     * notifies the adapter.
     */
    public List<XxProduct> products = new ArrayList<>();
    public ProductListAdapter adapter;
    /**
     * Position in tabs of the selected tab. Each album request captures it so that a response
     * arriving after a tab switch is dropped.
     */
    public int tabIndex = 0; //默认是第一个，全部
    public String categoryId;
    /**
     * One-based album page number. The scroll listener raises it before a load, and error paths
     * lower it again.
     */
    public int page = 1;
    /**
     * True while a scroll or refresh load is in flight, so the scroll listener does not start a
     * second request.
     */
    public boolean loading = false;
    /**
     * Set once a page returns fewer than 10 albums or none at all; cleared by a tab switch or a
     * refresh.
     */
    public boolean noMore = false;
    public ImageView playHistoryButton;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Despite its name, this holds a fade-in loading listener, which is passed as the listener
     * argument of displayImage.
     */
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener displayOptions = new FadeInDisplayListener();
    public DisplayImageOptions imageOptions;
    public ImageView deleteButton;
    /**
     * Player state, first read from the "isPlaying" preference in onCreate and later replaced by
     * the ISPLAYING broadcast. Every play action uses it to choose the control code and the icon.
     */
    public boolean playing;
    public RoundHomeImgView albumImg;
    public TextView albumTitle;
    public ImageView startButton;
    public TextView albumTime;
    /**
     * Restored from preferences in onResume and replaced by UPDATE_DURATION broadcasts. It forms
     * the right half of the "progress/duration" label.
     */
    public int duration;
    /**
     * Track index handed to startMusicService. It starts at 0, and onResume refills tracks with at
     * most one restored track.
     */
    public int currentIndex = 0;
    /**
     * Restored from preferences in onResume and raised by UPDATE_PROGRESS broadcasts.
     * startMusicService and the direct intents send it as currentProgress.
     */
    public int progress;
    public List<FmTrack> tracks = new ArrayList<>();
    /**
     * Decides whether the player bar is visible after onResume. It is true only when a track was
     * parsed and the stored duration is above zero.
     */
    public boolean hasTrack = false;
    public RelativeLayout playerBar;
    /**
     * Created once by registerPlaybackReceiver and unregistered in onDestroy. A null value tells
     * onResume to register it.
     */
    public PlaybackReceiver receiver;
    // 网络WIFI连接
    public static final int NETWORN_WIFI = 1;
    // 网络2G连接
    public static final int NETWORN_2G = 2;
    // 网络3G连接
    public static final int NETWORN_3G = 3;
    // 网络4G连接
    public static final int NETWORN_4G = 4;
    // 网络MOBILE
    public static final int NETWORN_MOBILE = 5;
    // 退出时是否清理播放器数据
    public boolean clearOnExit = false;

    // 获取网络状态，无连接时返回0
    public static int getNetworkState(Context context) {
        // Wi-Fi is checked before mobile, so a device with both connections up reports
        // NETWORN_WIFI. A CONNECTING state counts the same as CONNECTED.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();// 当前连接的网络
        // wifi
        NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo != null) {
            android.net.NetworkInfo.State wifiState = wifiNetworkInfo.getState();
            if (wifiState != null && (wifiState == android.net.NetworkInfo.State.CONNECTED || wifiState == android.net.NetworkInfo.State.CONNECTING)) {
                return NETWORN_WIFI;
            }
        }
        // mobile
        NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null) {
            android.net.NetworkInfo.State mobileState = networkInfo.getState();
            String subTypeName = networkInfo.getSubtypeName();
            if (mobileState != null && (mobileState == android.net.NetworkInfo.State.CONNECTED || mobileState == android.net.NetworkInfo.State.CONNECTING)) {
                // The generation comes from the subtype of the active network, not from the mobile
                // entry fetched above.
                int itype = activeNetworkInfo.getSubtype();
                switch (itype) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NETWORN_2G;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return NETWORN_3G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NETWORN_4G;
                    default:
                        // Subtypes outside the lists fall back to the subtype name. For example, a
                        // subtype of 0 named "WCDMA" gives NETWORN_3G, while any other name gives
                        // NETWORN_MOBILE.
                        if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                || subTypeName.equalsIgnoreCase("WCDMA") ||
                                subTypeName.equalsIgnoreCase("CDMA2000")) {
                            return NETWORN_3G;
                        } else {
                            return NETWORN_MOBILE;
                        }
                }
            }
        }
        // Reached when neither Wi-Fi nor mobile is connected or connecting; the start button then
        // treats the device like Wi-Fi.
        return 0;
    }

    /**
     * The order of steps matters. The playing flag is read before initView sets the play icon from
     * it. Views exist before bindEvents attaches listeners. The category request goes last because
     * its callback draws into tabContainer and starts the album load.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_fm_home);

        // 设置状态栏样式
        StatusBarHelper.setStatusBar(this, true);

        // --- 动态设置title padding & 高度 ---
        View topView = findViewById(R.id.top_rl);
        if (topView != null) {
            // The height is captured once, outside the listener, so each inset dispatch adds the
            // status bar to the original height rather than to an already enlarged one. For
            // example, a 48 px bar with a 24 px status bar gets 24 px of top padding and a height
            // of 72 px.
            final int originalHeight = topView.getLayoutParams().height;
            ViewCompat.setOnApplyWindowInsetsListener(topView, (v, insets) -> {
                int statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                // 设置 padding = 状态栏高度
                v.setPadding(0, statusBarHeight, 0, 0);
                // 增加高度 = 原始高度 + 状态栏高度
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.height = originalHeight + statusBarHeight;
                v.setLayoutParams(params);
                return insets;
            });
        }

        LocaleUtils.applySavedLanguage(this);

        inflater = this.getLayoutInflater();
        // 通用图片加载配置
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        context = this;
        // Only the playing flag is read here. The rest of the saved player state is read in
        // onResume, so it is refreshed on every return to this screen.
        SharedPreferences sharedPreferences = getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            playing = sharedPreferences.getBoolean("isPlaying", false);
        }
        Intent intent = getIntent();
        // When categoryId is null or blank, no tab matches in ajaxLoadList and tabIndex stays at
        // 0, the "all" tab.
        categoryId = intent.getStringExtra("categoryId");
        this.initView();
        this.bindEvents();
        // 加载数据：先请求分类，成功后再调用getData()
        this.ajaxLoadList();
    }

    @Override
    public void onDestroy() {
        // Preferences are cleared here only when the delete button set clearOnExit. Any failure
        // while clearing or unregistering is only logged, so destruction still completes.
        super.onDestroy();
        try {
            if (clearOnExit) {
                context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE).edit().clear().commit();
            }
            if (receiver != null){
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registration happens once per activity instance. The receiver stays registered
            // across pause and resume until onDestroy.
            if (receiver == null) {
                this.registerPlaybackReceiver();
            }

            SharedPreferences sharedPreferences = getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                // Each key falls back to an empty string or 0, so an empty preferences file gives
                // a blank title, a "0/0"-style label and no track.
                String path = sharedPreferences.getString("musicPath", "");
                String title = sharedPreferences.getString("musicTitle", "");
                String trackStr = sharedPreferences.getString("track", "");
                String photo = sharedPreferences.getString("musicPhoto", "");
                // An empty photo string makes the loader show the placeholder set for empty URIs
                // in imageOptions.
                imageLoader.displayImage(photo, albumImg, imageOptions, displayOptions);
                duration = sharedPreferences.getInt("duration", 0);
                progress = sharedPreferences.getInt("progress", 0);
                albumTime.setText(TextFormat.formatTime(progress) + "/" + TextFormat.formatTime(duration));
                albumTitle.setText(title);
                ObjectMapper mapper = new ObjectMapper();
                // Unknown JSON fields are ignored, so extra keys in the stored track do not make
                // parsing fail.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try {
                    // tracks is cleared on every resume. A parse failure or a missing track
                    // therefore leaves the list empty and hides the bar.
                    tracks.clear();
                    // The stored string is parsed only when it is non-blank and contains "id";
                    // otherwise tracks stays empty.
                    if (StringUtils.isNotBlank(trackStr) && trackStr.contains("id")) {
                        FmTrack track = mapper.readValue(trackStr, FmTrack.class);
                        if (!tracks.contains(track)) {
                            tracks.add(track);
                        }
                        Log.i("size=", tracks.size() + "");
                    }
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //有播放历史
                if (tracks.size() > 0) {
                    //有播放进度
                    if (duration > 0) {
                        // A track saved with a duration of 0 still counts as no history, and the
                        // bar stays hidden.
                        hasTrack = true;
                    }else {
                        hasTrack = false;
                    }
                } else {
                    hasTrack = false;
                }
            } else {
                hasTrack = false;
            }
            if (hasTrack) {
                playerBar.setVisibility(View.VISIBLE);
            } else {
                playerBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking follows the activity's start and stop callbacks.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }



    // 注册播放状态广播接收器，仅接收本应用内的广播
    public final void registerPlaybackReceiver() {
        // The new receiver is stored in the field that onResume checks and onDestroy unregisters.
        // The API-level branch only chooses which registerReceiver overload is called.
        receiver = new PlaybackReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.syrivik.mima96.common.UPDATE_PROGRESS");
        intentFilter.addAction("net.syrivik.mima96.common.UPDATE_DURATION");
        intentFilter.addAction("net.syrivik.mima96.common.UPDATE_CURRENT_MUSIC");
        intentFilter.addAction("net.syrivik.mima96.common.UPDATE_PLAYSTATUS");
        intentFilter.addAction("net.syrivik.mima96.common.ISPLAYING");
        intentFilter.addAction("net.syrivik.mima96.common.PAUSE");
        intentFilter.addAction("net.syrivik.mima96.common.CONTINUE");
        intentFilter.addAction("net.syrivik.mima96.common.XUNHUAN");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Runs on the main thread and writes the activity's fields and views directly. Each action
     * string doubles as the key of its extra.
     */
    public class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("net.syrivik.mima96.common.UPDATE_PROGRESS".equals(action)) {
                // The current progress is the default, and only positive values are applied, so a
                // missing or zero extra leaves the label unchanged.
                int newProgress = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_PROGRESS", progress);
                if (newProgress > 0) {
                    progress = newProgress;
                    albumTime.setText(TextFormat.formatTime(newProgress) + "/" + TextFormat.formatTime(duration));
                }
            } else if ("net.syrivik.mima96.common.UPDATE_CURRENT_MUSIC".equals(action)) {
                String title = intent.getStringExtra("title");
                albumTitle.setText(title);

            } else if ("net.syrivik.mima96.common.UPDATE_DURATION".equals(action)) {
                // Only the field changes here; the label shows the new total with the next
                // progress update.
                duration = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_DURATION", 0);

            } else if ("net.syrivik.mima96.common.UPDATE_PLAYSTATUS".equals(action)) {
                int continuePlay = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_PLAYSTATUS", 0);
                // Only a value of 0 changes the icon; any other value is ignored.
                if (continuePlay == 0) {
                    startButton.setBackgroundResource(R.drawable.album_stop);
                }
            } else if ("net.syrivik.mima96.common.CONTINUE".equals(action)) {
                // CONTINUE and PAUSE with a value of 0 both call startMusicService, which picks
                // control 12 or 9 from playing. The icon set right after the call overrides the
                // one startMusicService chose.
                int continuePlay = intent.getIntExtra("net.syrivik.mima96.common.CONTINUE", 0);
                if (continuePlay == 0) {
                    if (tracks.size() == 0) {
                        Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startMusicService(currentIndex, progress);
                    startButton.setBackgroundResource(R.drawable.album_stop);
                }
            } else if ("net.syrivik.mima96.common.PAUSE".equals(action)) {
                int continuePlay = intent.getIntExtra("net.syrivik.mima96.common.PAUSE", 0);
                if (continuePlay == 0) {
                    if (tracks.size() == 0) {
                        Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startMusicService(currentIndex, progress);
                    startButton.setBackgroundResource(R.drawable.album_start);
                }
            } else if ("net.syrivik.mima96.common.ISPLAYING".equals(action)) {
                // A missing extra counts as not playing, which switches the icon to start.
                playing = intent.getBooleanExtra("net.syrivik.mima96.common.ISPLAYING", false);
                if (playing) {
                    startButton.setBackgroundResource(R.drawable.album_stop);
                } else {
                    startButton.setBackgroundResource(R.drawable.album_start);
                }
            } else if ("net.syrivik.mima96.common.XUNHUAN".equals(action)) {
                intent.getIntExtra("net.syrivik.mima96.common.CONTINUE", 0);
            }
        }
    }


    /**
     * Requests one album page for the selected tab. It returns at once while tabs is empty, which
     * holds until the category request succeeds. A successful response goes to parseProducts,
     * which reads page to decide between replacing and appending.
     */
    public void getData() {
        if (tabs.size() == 0) {
            return;
        }
        String url = UrlBuilder.appendAppParams("https://backend.fmapp.example/apiv3/app/cm/fm/v11/album/list_" + tabs.get(tabIndex).getId() + "/" + CrashApplication.getInstance().getUid() + "/" + page);
        Log.i("url=", url);
        // If the user switches tabs before the answer arrives, both callbacks see a different
        // tabIndex and return without touching the list, the spinner, loading or page.
        final int requestIndex = tabIndex;
        AuthRequest request = new AuthRequest( context, Request.Method.GET, url, "fm_album_list", false) {
            @Override
            public void onError(VolleyError error) {
                if (requestIndex != tabIndex) {
                    return;
                }
                error.printStackTrace();
                refreshLayout.setRefreshing(false);
                loading = false;
                // Undoes the increment made by the scroll listener, so the next scroll asks for
                // the same page again.
                page--;
            }

            @Override
            public void onSuccess(String response) {
                if (requestIndex != tabIndex) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                loading = false;
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject obj = new JSONObject(response);
                    // A non-zero code shows the server message and leaves products unchanged.
                    // loading and the spinner were already reset above.
                    if (obj.getInt("code") == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        parseProducts(list);
                    } else {
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        // A malformed response also lowers page, just as a network error does.
                        page--;
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        page--;
                    }
                }
            }
        };
    }
    /**
     * 初始化数据_1：请求
     */
    public void ajaxLoadList() {
        // Fetches the category dictionary that becomes the tab row. Only the success path goes on
        // to draw tabs and load albums.
        String url = UrlBuilder.appendAppParams("https://backend.fmapp.example/apiv3/app/a2i/utils/dd/1031");
        new AuthRequest( getApplicationContext(), Request.Method.GET, url, "utils_dd", false) {
            @Override
            public void onError(VolleyError error) {
                // On failure only the "all" tab is added. initData and getData are not called, so
                // no tabs are drawn and no albums are requested.
                error.printStackTrace();
                Datadictionary child = new Datadictionary();
                child.setId("0");
                child.setName(getString(R.string.all));
                tabs.add(child);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result=", response);
                // The "all" tab is inserted before the data entries, which is why data element i
                // maps to tab i+1.
                Datadictionary child = new Datadictionary();
                child.setId("0");
                child.setName(getString(R.string.all));
                tabs.add(child);
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("code") == 0) {
                        JSONArray jsList = obj.getJSONArray("data");
                        for (int i = 0; i<jsList.length(); i++){
                            Datadictionary cate = objectMapper.readValue(jsList.getJSONObject(i).toString(), Datadictionary.class);
                            if (!tabs.contains(cate)) {
                                tabs.add(cate);
                            }
                            // For example, if categoryId is "12" and the third data element (i =
                            // 2) has id "12", tabIndex becomes 3. A later match overwrites an
                            // earlier one.
                            if (cate.getId().equals(categoryId) && StringUtils.isNotBlank(categoryId)) {
                                tabIndex = i+1;
                            }
                        }
                    } else {
                        ToastUtil.showCenterToast(getApplicationContext(), obj.getString("message"));
                    }
                    // Tabs are drawn and the first page is requested even for a non-zero code,
                    // when only the "all" tab exists. Both steps are skipped if parsing threw.
                    initData();
                    getData();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    // 对顶部tab栏点击事件监听
    public void initData() {
        // Rebuilds every tab view from tabs. tabIndex gets the default colour at size 20 and the
        // others get grey at size 16. Equal weights of 1 split the row width evenly.
        if (tabs.size() > 0) {
            tabContainer.removeAllViews();
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            for (int i = 0; i < tabs.size(); i++) {
                View titleView = LayoutInflater.from(this).inflate(R.layout.v9_fm_home_title, tabContainer, false);
                TitleHolder holder = new TitleHolder();
                holder.titleText = titleView.findViewById(R.id.title);
                holder.divider = titleView.findViewById(R.id.line);
                titleView.setTag(holder);
                holder.titleText.setText(tabs.get(i).getName());
                if (tabIndex == i) {
                    holder.titleText.setTextColor(getResources().getColor(R.color.v9_default_color));
                    holder.titleText.setTextSize(20);
                } else {
                    holder.titleText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    holder.titleText.setTextSize(16);
                }
                holder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click finds the tab by its visible name, so with duplicate names the
                        // first match wins. It then clears noMore, redraws the tabs and loads page
                        // 1. loading is left as it is.
                        page = 1;
                        String title = holder.titleText.getText().toString().trim();
                        for (int i = 0; i < tabs.size(); i++) {
                            if (tabs.get(i).getName().equals(title)) {
                                tabIndex = i;
                                break;
                            }
                        }
                        noMore = false;
                        initData();
                        getData();
                    }
                });
                tabContainer.addView(titleView, textParams);
            }
        }
    }

    public void initView() {
        backButton = findViewById(R.id.back_btn);
        playHistoryButton = findViewById(R.id.play_history);

        tabContainer = findViewById(R.id.linearLayout);

        //专辑列表
        recyclerView = findViewById(R.id.fm_recycler_view); // 绑定 RecyclerView
        // GridLayoutManager extends LinearLayoutManager, so the variable type still allows
        // setOrientation. The grid has two columns.
        LinearLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL); // 垂直方向
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false); // 禁用嵌套滚动
        // The adapter receives products, the list that parseProducts fills and clears.
        adapter = new ProductListAdapter(context, products);
        recyclerView.setAdapter(adapter);

        //下拉刷新控件
        refreshLayout = findViewById(R.id.swipe_refresh_layout_home);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        //播放器控件
        playerBar = findViewById(R.id.relativeLayout);
        deleteButton = findViewById(R.id.delete);
        albumImg = findViewById(R.id.album_img);
        albumTitle = findViewById(R.id.album_title);
        albumTime = findViewById(R.id.album_time);
        startButton = findViewById(R.id.album_start);
        // Uses playing as read in onCreate. Later changes arrive through the ISPLAYING broadcast.
        if (playing) {
            startButton.setBackgroundResource(R.drawable.album_stop);
        } else {
            startButton.setBackgroundResource(R.drawable.album_start);
        }

    }


    /**
     * 绑定事件
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); // 直接返回上一个页面
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the list cannot move further down. That
                // starts the next page unless a load is running or the last page was short.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!loading && !noMore) {
                        // page is raised before the request so getData asks for the next page.
                        // Failure paths lower it again.
                        page++;
                        loading = true;
                        getData();
                    }

                }
            }
        });

        playHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9FMPlayHistoryActivity.class);
                startActivity(intent);
            }

        });


        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network, only a toast is shown. On Wi-Fi, or when getNetworkState
                // returns 0, playback is toggled through startMusicService. On any mobile type, a
                // playing track is paused with control 12, and starting needs confirmation through
                // dialog() until AppConfig.flagS is set. After that it is sent directly with
                // control 2 and a Countly play event.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (getNetworkState(context) != NETWORN_2G && getNetworkState(context) != NETWORN_3G && getNetworkState(context) != NETWORN_4G && getNetworkState(context) != NETWORN_MOBILE) {
                        if (tracks.size() == 0) {
                            Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // startMusicService sends the progress field as currentProgress, whatever
                        // the second argument holds.
                        startMusicService(currentIndex, R.id.album_start);
                    } else {
                        if (playing) {
                            if (tracks.size() == 0) {
                                Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent(context, MusicService.class);
                            intent.putExtra("control", 12);
                            intent.putExtra("currentMusic", 0);
                            intent.putExtra("currentProgress", progress);
                            intent.putExtra("fmAlbum", (Serializable) tracks);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                V9FMHomeActivity.this.startForegroundService(intent);
                            } else {
                                V9FMHomeActivity.this.startService(intent);
                            }
                            // Only the icon changes here. playing is updated when the ISPLAYING
                            // broadcast arrives.
                            startButton.setBackgroundResource(R.drawable.album_start);
                        } else {
                            if (!AppConfig.flagS) {
                                dialog();
                            } else {
                                if (tracks.size() == 0) {
                                    Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Map<String, Object> segm = new HashMap<>();
                                String versionName = "Android" + CrashApplication.version;
                                segm.put("appVersion", versionName);
                                segm.put("appPlat", "Android");
                                Countly.sharedInstance().events().recordEvent("ATVOICE_PLAY", segm, 1);
                                Intent intent = new Intent(context, MusicService.class);
                                intent.putExtra("control", 2);
                                intent.putExtra("currentMusic", 0);
                                intent.putExtra("fmAlbum", (Serializable) tracks);
                                intent.putExtra("currentProgress", progress);
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    V9FMHomeActivity.this.startForegroundService(intent);
                                } else {
                                    V9FMHomeActivity.this.startService(intent);
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are cleared and the bar is hidden before the track check, so both
                // happen even when tracks is empty. clearOnExit makes onDestroy clear the
                // preferences again.
                clearOnExit = true;
                context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE).edit().clear().commit();
                playerBar.setVisibility(View.GONE);

                if (tracks.size() == 0) {
                    Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(context, MusicService.class);
                intent.putExtra("control", 12);
                intent.putExtra("currentMusic", 0);
                intent.putExtra("currentProgress", progress);
                intent.putExtra("fmAlbum", (Serializable) tracks);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    V9FMHomeActivity.this.startForegroundService(intent);
                } else {
                    V9FMHomeActivity.this.startService(intent);
                }
                startButton.setBackgroundResource(R.drawable.album_start);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新时执行的逻辑（如重新请求数据）
                page = 1;
                // loading is set so that a scroll during the refresh cannot start a parallel
                // request. page 1 makes parseProducts replace the list.
                loading = true;
                noMore = false;
                getData();
            }
        });
    }

    // 启动播放服务
    public final void startMusicService(int currentPlay, int currentProgress) {

        // Toggles playback. When playing, it sends control 12 and shows the start icon; otherwise
        // it sends control 9 and the stop icon, with the progress field as currentProgress. Both
        // branches build the same intent and differ only in using startForegroundService from
        // Android O on. playing itself is not changed here.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Intent start = new Intent(context, MusicService.class);
                start.putExtra("currentMusic", currentPlay);
                start.putExtra("currentProgress", progress);
                start.putExtra("fmAlbum", (Serializable) tracks);
                if (playing) {
                    start.putExtra("control", 12);
                    startButton.setBackgroundResource(R.drawable.album_start);
                } else {
                    start.putExtra("control", 9);
                    startButton.setBackgroundResource(R.drawable.album_stop);
                }
                V9FMHomeActivity.this.startForegroundService(start);
            } else {
                Intent start = new Intent(context, MusicService.class);
                start.putExtra("currentMusic", currentPlay);
                start.putExtra("currentProgress", progress);
                start.putExtra("fmAlbum", (Serializable) tracks);
                if (playing) {
                    start.putExtra("control", 12);
                    startButton.setBackgroundResource(R.drawable.album_start);
                } else {
                    start.putExtra("control", 9);
                    startButton.setBackgroundResource(R.drawable.album_stop);
                }
                V9FMHomeActivity.this.startService(start);
            }
        } catch (Exception e) {
            // Any failure, such as the service refusing to start, is only logged. The icon may
            // already have been changed by then.
            e.printStackTrace();
        }

    }

    /**
     * 解析产品JSON数据
     *
     * @param list JSON数组
     */
    public final void parseProducts(JSONArray list) {

        // Page 1 replaces the list and later pages append. Albums already present, judged by
        // XxProduct equality, are skipped.
        if (page == 1) {
            products.clear();
        }
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = list.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject obj = list.getJSONObject(i);
                    XxProduct product = objectMapper.readValue(obj.toString(), XxProduct.class);
                    if (!products.contains(product)) {
                        products.add(product);
                    }
                }
                // Fewer than 10 albums marks the last page. For example, a page of 7 sets noMore
                // and stops scroll loading until a refresh or a tab switch.
                if (length < 10) {
                    noMore = true;
                }
                adapter.notifyDataSetChanged();
            } else {
                noMore = true;
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // A parse failure lowers page so the same page can be requested again. Albums added
            // before the failure stay in the list.
            loading = false;
            page--;
        }
        Log.i("parseMZYJSON", String.valueOf(products.size()));
        Log.i("parseMZYJSON2:", String.valueOf(adapter.getItemCount()));
    }

    /**
     * A list-style adapter over products that reuses row views through a ProductHolder stored in
     * each view's tag. Tapping a row's detail area records a Countly check event and opens the
     * album detail screen with the product id, or shows a toast when offline.
     */
    public class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int i) {
            return products.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ProductHolder holder;
            // A new row is inflated only when no recycled view is offered; a recycled view gets
            // back its holder from the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.fm_home_new_item, viewGroup, false);
                holder = new ProductHolder(view);
                view.setTag(holder);
            } else {
                holder = (ProductHolder) view.getTag();
            }
            // Binding is skipped when products is empty, and the row is returned as inflated or
            // recycled.
            if (products.size() > 0) {
                XxProduct product = products.get(i);
                holder.introText.setText(product.getTitle());

                holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            Map<String, Object> segm = new HashMap<>();
                            String versionName = "Android" + CrashApplication.version;
                            segm.put("appVersion", versionName);
                            segm.put("appPlat", "Android");
                            Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", segm, 1);
                            Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                            intent.putExtra("albumid", product.getId());
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            return view;
        }
    }

    /**
     * Finds each row's child views once when the row is inflated, so recycled rows skip repeated
     * findViewById calls.
     */
    public static class ProductHolder {
        public TextView introText;
        public TextView playTimeText;
        public TextView priceText;
        public TextView hyText;
        public ImageView vipImg;
        public RoundHomeImgView itemImg;
        public RelativeLayout priceLayout;
        public RelativeLayout hyLayout;
        public RelativeLayout buyLayout;
        public LinearLayout detailLayout;
        public View itemView;

        public ProductHolder(View view) {
            itemView = view;
            vipImg = view.findViewById(R.id.fm_home_vip_img);
            itemImg = view.findViewById(R.id.fm_home_item_iv);
            introText = view.findViewById(R.id.fm_home_item_intro_tv);
            hyText = view.findViewById(R.id.hy_tv);
            priceText = view.findViewById(R.id.price_tv);
            playTimeText = view.findViewById(R.id.play_time);
            priceLayout = view.findViewById(R.id.relativeLayout_price);
            hyLayout = view.findViewById(R.id.relativeLayout_hy);
            buyLayout = view.findViewById(R.id.relativeLayout_buy);
            detailLayout = view.findViewById(R.id.toFamousDetail);
        }
    }

    /**
     * Attached as the tag of each tab view in initData, holding that tab's title text and divider.
     */
    public static class TitleHolder {
        public TextView titleText;
        public View divider;
    }

    /**
     * Asks for confirmation before starting playback on a mobile connection. Its buttons send
     * service intents directly or through startMusicService.
     */
    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.fm_network);
        builder.setTitle(R.string.fm_dialog_title);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(context, R.string.fm_startplay, Toast.LENGTH_SHORT).show();
                        // Confirming sets AppConfig.flagS, which the start button checks to skip
                        // this dialog on later taps. An empty tracks list returns before the flag
                        // is set, so the dialog appears again next time.
                        if (playing) {
                            if (tracks.size() == 0) {
                                Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent(context, MusicService.class);
                            intent.putExtra("control", 8);
                            intent.putExtra("fmAlbum", (Serializable) tracks);
                            intent.putExtra("currentMusic", 0);
                            intent.putExtra("currentProgress", progress);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                V9FMHomeActivity.this.startForegroundService(intent);
                            } else {
                                V9FMHomeActivity.this.startService(intent);
                            }
                            startButton.setBackgroundResource(R.drawable.play_stop);
                            AppConfig.flagS = true;
                        } else {
                            if (tracks.size() == 0) {
                                Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // playing is false in this branch, so startMusicService sends control
                            // 9 with the progress field.
                            startMusicService(currentIndex, R.id.btnStartStop);
                            AppConfig.flagS = true;
                        }
                    }

                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling sends control 6 only when something is playing; otherwise it
                        // just closes the dialog.
                        if (playing) {
                            if (tracks.size() == 0) {
                                Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent(context, MusicService.class);
                            intent.putExtra("control", 6);
                            intent.putExtra("currentMusic", 0);
                            intent.putExtra("fmAlbum", (Serializable) tracks);
                            intent.putExtra("currentProgress", progress);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                V9FMHomeActivity.this.startForegroundService(intent);
                            } else {
                                V9FMHomeActivity.this.startService(intent);
                            }
                            startButton.setBackgroundResource(R.drawable.play_start);
                        }
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

}
