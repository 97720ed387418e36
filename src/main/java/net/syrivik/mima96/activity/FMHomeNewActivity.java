/*
 * Shows a tab row of FM categories and a paged grid of albums loaded from the server, along with a
 * mini player bar restored from the "musicInfo" preferences. onCreate calls ajaxLoadList, whose
 * success path builds the tabs with initData and requests the first album page with getData.
 * parseAlbums merges each page into albums and refreshes AlbumAdapter, while pull-to-refresh and
 * scroll-to-bottom move the page, loading and noMoreData fields. The mini player's buttons and
 * PlaybackReceiver send Intents to MusicService that carry playlist, currentMusic and progress.
 * Broadcast actions update the mini player's time, title and play button image.
 */
package net.syrivik.mima96.activity;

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
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.TextFormat;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.common.MusicService;
import net.syrivik.mima96.domain.Datadictionary;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.domain.fm.FmTrack;
import net.syrivik.mima96.ui.BottomScrollView;
import net.syrivik.mima96.ui.RoundHomeImgView;

import app.common.AppConfig;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;

/**
 * Keeps all screen state in public fields that network callbacks, click listeners and
 * PlaybackReceiver read and write directly, so changing one field's meaning affects several of
 * these paths.
 */
public class FMHomeNewActivity extends Activity {

    /**
     * Once a category request finishes, index 0 holds the locally added "全部" entry with id "0",
     * and server categories follow from index 1.
     */
    public List<Datadictionary> categories = new ArrayList<>();
    public List<FmAlbum> albums = new ArrayList<>();
    public LayoutInflater inflater;
    public SwipeRefreshLayout refreshLayout;
    public GridView gridView;
    public LinearLayout titleContainer;
    public ImageButton backButton;
    public BottomScrollView scrollView;
    public AlbumAdapter adapter;
    public RelativeLayout miniPlayer;
    public DisplayImageOptions imageOptions;
    public RoundHomeImgView albumImage;
    public TextView albumTitle;
    public TextView albumTime;
    public ImageView playButton;
    public ImageView deleteButton;
    public ImageView playHistoryButton;
    /**
     * May be null when the launching Intent carries no "categoryId" extra; then only tab 0 can be
     * the initial selection.
     */
    public String categoryId;
    public Context context;

    /**
     * Index into categories of the highlighted tab; getData builds the album URL from it and uses
     * it to drop replies for a tab that is no longer selected.
     */
    public int selectedIndex = 0;
    /**
     * Values passed to TextFormat.formatTime for the mini player time; both are seeded from
     * preferences in onResume and then updated by broadcasts, and progress is sent to MusicService
     * as the resume point.
     */
    public int duration;
    public int progress;
    public int albumIndex = 0;
    /**
     * 1-based page of the album list; it is raised before a scroll request and lowered again when
     * a request fails, so the failed page is asked for again on the next scroll.
     */
    public int page = 1;
    /**
     * loading blocks overlapping scroll-triggered requests; noMoreData is set once a page returns
     * fewer than 10 albums and is cleared when paging restarts at 1.
     */
    public boolean loading = false;
    public boolean noMoreData = false;

    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageListener = new FadeInDisplayListener();
    /**
     * Created and registered lazily in onResume, and unregistered in onDestroy.
     */
    public PlaybackReceiver receiver;
    /**
     * Last known play state, first read from preferences and later from ISPLAYING broadcasts; it
     * selects both the button image and the control value sent to MusicService.
     */
    public boolean isPlaying = false;
    public int currentMusic = 0;
    /**
     * Rebuilt in onResume from the single stored track, so it holds at most one entry;
     * currentMusic indexes into it.
     */
    public List<FmTrack> playlist = new ArrayList<>();
    /**
     * True only when a track was restored and its stored duration is above 0; it decides whether
     * the mini player is shown.
     */
    public boolean hasTrack = false;
    /**
     * Set by the delete button so that onDestroy clears the "musicInfo" preferences a second time.
     */
    public boolean clearOnExit = false;

    /**
     * Return values of getNetworkState; 0 means neither Wi-Fi nor mobile data is connected or
     * connecting.
     */
    public static final int NETWORN_WIFI = 1;
    public static final int NETWORN_2G = 2;
    public static final int NETWORN_3G = 3;
    public static final int NETWORN_4G = 4;
    public static final int NETWORN_MOBILE = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_home_new_activity);
        inflater = getLayoutInflater();
        // Placeholders for loading, empty URL and failure, cached in memory and on disk, shared by
        // the mini player cover and every album cell.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        context = this;
        // isPlaying must be read before initView, because initView picks the play button image
        // from it.
        SharedPreferences share = this.getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
        if(share != null){
            isPlaying = share.getBoolean("isPlaying", false);
        }
        categoryId = this.getIntent().getStringExtra("categoryId");
        // Views must exist before bindEvents attaches listeners to them; ajaxLoadList runs last
        // because its callback fills the tab row and starts the first album request.
        initView();
        bindEvents();
        ajaxLoadList();
    }

    public void initView() {
        titleContainer = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        scrollView = (BottomScrollView) findViewById(R.id.scrollView);
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new AlbumAdapter();
        gridView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_home);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull to refresh restarts at page 1, which makes parseAlbums clear the old albums before
        // adding the fresh page.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loading = true;
                noMoreData = false;
                getData();
            }
        });
        miniPlayer = (RelativeLayout) findViewById(R.id.relativeLayout);
        deleteButton = (ImageView) findViewById(R.id.delete);

        albumImage = (RoundHomeImgView) findViewById(R.id.album_img);
        albumTitle = (TextView) findViewById(R.id.album_title);
        albumTime = (TextView) findViewById(R.id.album_time);
        playButton = (ImageView) findViewById(R.id.album_start);
        // Only the starting image is set here; ISPLAYING and other broadcasts switch it later.
        if (isPlaying) {
            playButton.setBackgroundResource(R.drawable.album_stop);
        } else {
            playButton.setBackgroundResource(R.drawable.album_start);
        }
        playHistoryButton = (ImageView) findViewById(R.id.play_history);
    }

    /**
     * Countly session tracking follows the activity's visible lifetime: start here, stop in
     * onStop.
     */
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

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the mini player shows whatever was last saved
        // under "musicInfo"; any exception is only logged.
        try {
            if (receiver == null) {
                registerPlaybackReceiver();
            }
            SharedPreferences sp = this.getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
            if (sp != null) {
                sp.getString("musicPath", "");
                String musicTitle = sp.getString("musicTitle", "");
                String fmTrack = sp.getString("track", "");
                String albumPic = sp.getString("musicPhoto", "");
                imageLoader.displayImage(albumPic, albumImage, imageOptions, imageListener);
                duration = sp.getInt("duration", 0);
                progress = sp.getInt("progress", 0);
                albumTime.setText(TextFormat.formatTime(progress) + "/" + TextFormat.formatTime(duration));
                albumTitle.setText(musicTitle);
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try {
                    // The playlist is rebuilt on each resume, so it never holds more than the one
                    // track stored under "track".
                    playlist.clear();
                    // Blank text or text without "id" is not parsed, which leaves the playlist
                    // empty and hides the mini player.
                    if (StringUtils.isNotBlank(fmTrack) && fmTrack.contains("id")) {
                        FmTrack track = mapper.readValue(fmTrack, FmTrack.class);
                        if (!playlist.contains(track)) {
                            playlist.add(track);
                        }
                        Log.i("size=", "" + playlist.size());
                    }
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Both a track and a positive duration are needed; for example, a restored track
                // whose duration is 0 still hides the bar.
                if (playlist.size() > 0) {
                    if (duration > 0) {
                        hasTrack = true;
                    } else {
                        hasTrack = false;
                    }
                } else {
                    hasTrack = false;
                }
            } else {
                hasTrack = false;
            }
            if (hasTrack) {
                miniPlayer.setVisibility(View.VISIBLE);
            } else {
                miniPlayer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册播放相关的广播监听器
     */
    public final void registerPlaybackReceiver() {
        //信息接收
        receiver = new PlaybackReceiver();
        // The filter lists every action that PlaybackReceiver branches on; an action missing here
        // is never delivered to onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.syrivik.mima96.common.UPDATE_PROGRESS");//更新播放进度
        filter.addAction("net.syrivik.mima96.common.UPDATE_DURATION");//更新总时间和总进度
        filter.addAction("net.syrivik.mima96.common.UPDATE_CURRENT_MUSIC");
        filter.addAction("net.syrivik.mima96.common.UPDATE_PLAYSTATUS");
        filter.addAction("net.syrivik.mima96.common.ISPLAYING");
        filter.addAction("net.syrivik.mima96.common.PAUSE");
        filter.addAction("net.syrivik.mima96.common.CONTINUE");
        filter.addAction("net.syrivik.mima96.common.XUNHUAN");
        // From Android 8.0 on, the receiver is registered as not exported, limiting it to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * 接收来自播放服务的广播信息
     */
    public class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action string, and each branch reads its extra under the same key
            // as the action.
            String action = intent.getAction();
            if ("net.syrivik.mima96.common.UPDATE_PROGRESS".equals(action)) {
                // Falls back to the current progress and ignores values of 0 or below; for
                // example, an update of 0 keeps the last time shown.
                int progress = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_PROGRESS", FMHomeNewActivity.this.progress);
                if (progress > 0) {
                    FMHomeNewActivity.this.progress = progress;//当前进度
                    albumTime.setText(TextFormat.formatTime(progress) + "/" + TextFormat.formatTime(duration));
                }
            } else if ("net.syrivik.mima96.common.UPDATE_CURRENT_MUSIC".equals(action)) {
                String titlename = intent.getStringExtra("title");
                albumTitle.setText(titlename);

            } else if ("net.syrivik.mima96.common.UPDATE_DURATION".equals(action)) {
                // Only stores the new length; the shown total changes on the next progress update,
                // which formats with this value.
                int duration = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_DURATION", 0);
                FMHomeNewActivity.this.duration = duration;
            } else if ("net.syrivik.mima96.common.UPDATE_PLAYSTATUS".equals(action)) {
                int signal = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_PLAYSTATUS", 0);
                // Only a signal of 0 has an effect, switching the button to the stop image.
                if (signal == 0) {
                    playButton.setBackgroundResource(R.drawable.album_stop);
                }
            } else if ("net.syrivik.mima96.common.CONTINUE".equals(action)) {
                int signal = intent.getIntExtra("net.syrivik.mima96.common.CONTINUE", 0);
                // On signal 0, CONTINUE and PAUSE both call playMusic with the current index and
                // progress, then set their own button image (stop here, start for PAUSE),
                // replacing the one playMusic chose.
                if (signal == 0) {
                    if (playlist.size() == 0) {
                        Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                    } else {
                        playMusic(currentMusic, FMHomeNewActivity.this.progress);
                        playButton.setBackgroundResource(R.drawable.album_stop);
                    }
                }
            } else if ("net.syrivik.mima96.common.PAUSE".equals(action)) {
                int signal = intent.getIntExtra("net.syrivik.mima96.common.PAUSE", 0);
                if (signal == 0) {
                    if (playlist.size() == 0) {
                        Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                    } else {
                        playMusic(currentMusic, FMHomeNewActivity.this.progress);
                        playButton.setBackgroundResource(R.drawable.album_start);
                    }
                }
            } else if ("net.syrivik.mima96.common.ISPLAYING".equals(action)) {
                // The play state is overwritten from the broadcast, defaulting to false when the
                // extra is absent.
                FMHomeNewActivity.this.isPlaying = intent.getBooleanExtra("net.syrivik.mima96.common.ISPLAYING", false);
                if (isPlaying) {
                    playButton.setBackgroundResource(R.drawable.album_stop);
                } else {
                    playButton.setBackgroundResource(R.drawable.album_start);
                }

            } else if ("net.syrivik.mima96.common.XUNHUAN".equals(action)) {
                intent.getIntExtra("net.syrivik.mima96.common.CONTINUE", 0);
            }
        }
    }

    /**
     * 播放音乐
     */
    public final void playMusic(int index, int processBar) {
        // Sends one command to MusicService: control 12 when isPlaying is set, else 9. The button
        // image switches to the opposite state immediately, and the resume point comes from the
        // progress field.
        try {
            Intent service = new Intent(context, MusicService.class);
            service.putExtra("currentMusic", index);
            service.putExtra("currentProgress", progress);
            // The playlist travels as a Serializable extra, so the service receives the tracks
            // inside the Intent.
            service.putExtra("fmAlbum", (Serializable) playlist);
            if (isPlaying) {
                // 播放状态
                service.putExtra("control", 12);
                playButton.setBackgroundResource(R.drawable.album_start);
            } else {
                // 停止状态
                service.putExtra("control", 9);
                playButton.setBackgroundResource(R.drawable.album_stop);
            }
            // From Android 8.0 the service is started with startForegroundService, which requires
            // it to enter the foreground shortly after; older releases use startService. Every
            // MusicService start in this class makes the same choice.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                this.startForegroundService(service);
            }else {
                this.startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取分类
     */
    public void ajaxLoadList() {
        String url = "https://api.app.example/apiv3/app/a2i/utils/dd/1031";
        // UrlBuilder adds the app's common query parameters to the fixed category endpoint.
        url = UrlBuilder.appendAppParams(url);
        // Results arrive in the overridden callbacks: on error only the "全部" entry is added, and
        // on success it is added first, followed by the server categories.
        new AuthRequest(this.getApplicationContext(), Request.Method.GET, url, "utils_dd", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Datadictionary allCategory = new Datadictionary();
                allCategory.setId("0");
                allCategory.setName("全部");
                categories.add(allCategory);
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=",result);
                // Because "全部" is inserted before the server list, server item i lands at
                // categories index i+1.
                Datadictionary allCategory = new Datadictionary();
                allCategory.setId("0");
                allCategory.setName("全部");
                categories.add(allCategory);
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject json = new JSONObject(result);
                    int resultType = json.getInt("code");
                    if (resultType == 0) {
                        JSONArray categoryArray = json.getJSONArray("data");
                        for (int i = 0; i < categoryArray.length(); i++) {
                            JSONObject categoryJson = categoryArray.getJSONObject(i);
                            String categoryString = categoryJson.toString();
                            Datadictionary ddi = objectMapper.readValue(categoryString, Datadictionary.class);
                            // Entries equal to one already present are not added a second time.
                            if (!categories.contains(ddi)) {
                                categories.add(ddi);
                            }
                            // For example, if categoryId is "7" and the server's third item (i =
                            // 2) has id "7", selectedIndex becomes 3, its place after "全部". A
                            // blank categoryId never matches.
                            if(ddi.getId().equals(categoryId)&&(StringUtils.isNotBlank(categoryId))){
                                selectedIndex = i+1;
                            }
                        }
                    } else {
                        // A non-zero code shows the server message, but the tab row and the album
                        // request below still run, with only "全部" present.
                        ToastUtil.showCenterToast(FMHomeNewActivity.this.getApplicationContext(), json.getString("message"));
                    }
                    FMHomeNewActivity.this.initData();
                    FMHomeNewActivity.this.getData();
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
        };
    }

    /**
     * Rebuilds the whole tab row from categories on each call and highlights selectedIndex with
     * its divider and the zi colour; a tab click runs it again to move the highlight, then loads
     * page 1.
     */
    public void initData() {
        if (categories.size() > 0) {
            titleContainer.removeAllViews();
            // Every tab gets weight 1.0, so the tabs share the row's width evenly.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            for (int i = 0; i < categories.size(); i++) {
                View convertView = LayoutInflater.from(this).inflate(R.layout.fm_home_new_title, titleContainer, false);
                TitleHolder holder = new TitleHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.divider = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
                holder.titleView.setText(categories.get(i).getName());
                if (selectedIndex == i) {
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.titleView.setTextColor(getResources().getColor(R.color.zi));
                } else {
                    holder.titleView.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    holder.divider.setVisibility(View.INVISIBLE);
                }
                holder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        page = 1;
                        // The clicked tab is located by its displayed name, taking the first
                        // match; for example, with two tabs named "News", clicking either one
                        // selects the earlier one.
                        String typeName = holder.titleView.getText().toString().trim();
                        for (int j = 0; j < categories.size(); j++) {

                            if (categories.get(j).getName().equals(typeName)) {
                                selectedIndex = j;
                                break;
                            }
                        }
                        noMoreData = false;
                        initData();
                        getData();
                    }
                });
                titleContainer.addView(convertView, params);
            }
        }
    }

    /**
     * Attaches listeners for the back button, scroll paging, play history, and the mini player's
     * play and delete buttons.
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scrollView.setOnScrollToBottomLintener(new BottomScrollView.ScrollToBottomListener() {
            @Override
            public void onScrolledToBottom(boolean isScrolledUp, int distance) {
                // Another page is requested only when the grid holds at least 10 albums, no
                // request is running and the last page was full; for example, 10 albums from page
                // 1 lead a bottom scroll to request page 2.
                if ((gridView.getCount() >= 10) && (!loading) && (!noMoreData)) {
                    page = page + 1;
                    loading = true;
                    getData();
                }
            }
        });
        playHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FMPlayHistoryActivity.class);
                startActivity(intent);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a network is present, mobile data (states 2 to 5) goes through the prompt
                // logic; Wi-Fi and state 0 go straight to playMusic.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (getNetworkState(context) == NETWORN_2G || getNetworkState(context) == NETWORN_3G || getNetworkState(context) == NETWORN_4G || getNetworkState(context) == NETWORN_MOBILE) {
                        // While playing, control 12 is sent with track 0 and the saved progress,
                        // and the button shows the start image.
                        if (isPlaying) {
                            if (playlist.size() == 0) {
                                Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent service = new Intent(context, MusicService.class);
                                service.putExtra("control", 12);
                                service.putExtra("currentMusic", 0);
                                service.putExtra("currentProgress", progress);
                                service.putExtra("fmAlbum", (Serializable) playlist);
                                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                                    FMHomeNewActivity.this.startForegroundService(service);
                                }else {
                                    FMHomeNewActivity.this.startService(service);
                                }
                                playButton.setBackgroundResource(R.drawable.album_start);
                            }
                        } else {
                            // AppConfig.flagS gates the mobile-data prompt: while it is false the
                            // dialog asks first, and the dialog's confirm button sets it to true
                            // so later presses skip the prompt.
                            if (!AppConfig.flagS) {
                                dialog();
                            } else {
                                if (playlist.size() == 0) {
                                    Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Records an ATVOICE_PLAY event in Countly and then starts
                                    // playback with control 2 from track 0.
                                    Map<String, Object> eventData = new HashMap<String, Object>();
                                    eventData.put("appVersion", "Android" + CrashApplication.version);
                                    eventData.put("appPlat", "Android");
                                    Countly.sharedInstance().events().recordEvent("ATVOICE_PLAY", eventData, 1);
                                    Intent intent = new Intent(context, MusicService.class);//开启Service
                                    intent.putExtra("control", 2);//播放模式
                                    intent.putExtra("currentMusic", 0);
                                    intent.putExtra("fmAlbum", (Serializable) playlist);
                                    intent.putExtra("currentProgress", progress);
                                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                                        FMHomeNewActivity.this.startForegroundService(intent);
                                    }else {
                                        FMHomeNewActivity.this.startService(intent);
                                    }
                                }
                            }
                        }
                    } else {
                        if (playlist.size() == 0) {
                            Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                        } else {
                            playMusic(currentMusic, R.id.album_start);
                        }
                    }
                } else {
                    Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();

                }

            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the saved track and hides the mini player, then, if a track is loaded,
                // sends control 12 with it; clearOnExit makes onDestroy clear the preferences
                // again.
                clearOnExit = true;
                // commit writes synchronously, so the preferences are already empty when the
                // service command below is sent.
                context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE).edit().clear().commit();
                miniPlayer.setVisibility(View.GONE);

                if (playlist.size() == 0) {
                    Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, MusicService.class);//音乐播放服务
                    intent.putExtra("control", 12);//播放模式
                    intent.putExtra("currentMusic", 0);
                    intent.putExtra("currentProgress", progress);
                    intent.putExtra("fmAlbum", (Serializable) playlist);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                        FMHomeNewActivity.this.startForegroundService(intent);
                    }else {
                        FMHomeNewActivity.this.startService(intent);
                    }
                    playButton.setBackgroundResource(R.drawable.album_start);
                }
            }
        });
    }

    /**
     * Requests one album page for the selected tab; the path ends in the category id, the user's
     * uid and page, so category "0" at page 2 ends in /list_0/<uid>/2.
     */
    public void getData() {
        // Nothing can load before categories exist, because the URL needs a category id.
        if (categories.size() == 0) {
            return;
        }
        String url = "https://api.app.example/apiv3/app/a2i/cm/fm/album/list_" + categories.get(selectedIndex).getId() + '/' + CrashApplication.getInstance().getUid() + '/' + page;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=",url);
        // Records which tab this request belongs to; both callbacks return early if the user has
        // switched tabs meanwhile, so a slow reply cannot fill the grid with another category.
        final int requestIndex = selectedIndex;
        new AuthRequest(context, Request.Method.GET, url, "fm_album_list", false) {
            @Override
            public void onError(VolleyError error) {
                if (requestIndex != selectedIndex) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                error.printStackTrace();
                loading = false;
                // Rolls page back so the same page is retried on the next scroll; for example, a
                // failed page 3 leaves page at 2.
                page = page - 1;
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                if (requestIndex != selectedIndex) {
                    return;
                }
                try {
                    refreshLayout.setRefreshing(false);
                    try {
                        loading = false;
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject json = new JSONObject(result);
                        int resultType = json.getInt("code");
                        // Code 0 hands data.list to parseAlbums; any other code only shows the
                        // server message.
                        if (resultType == 0) {
                            JSONArray array = json.getJSONObject("data").getJSONArray("list");
                            parseAlbums(array);
                        } else {
                            Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A parse failure rolls page back just as a network error does.
                        e.printStackTrace();
                        loading = false;
                        page = page - 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshLayout.setRefreshing(false);
                    loading = false;
                    page = page - 1;
                }
            }
        };
    }

    public final void parseAlbums(JSONArray array) {
        // Page 1 replaces the grid (refresh or tab change); later pages append, skipping albums
        // equal to ones already listed.
        if (page == 1) {
            albums.clear();
        }
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int lenght = array.length();
            if (lenght != 0) {
                for (int i = 0; i < lenght; i++) {
                    JSONObject categoryJson = array.getJSONObject(i);
                    String categoryString = categoryJson.toString();
                    FmAlbum fmAlbum = objectMapper.readValue(categoryString, FmAlbum.class);
                    if (!albums.contains(fmAlbum)) {
                        albums.add(fmAlbum);
                    }
                }
                // A page shorter than 10 is treated as the last; for example, page 3 returning 4
                // albums sets noMoreData, and an empty page does the same.
                if (lenght < 10) {
                    noMoreData = true;// 没有更多数据
                }
                adapter.notifyDataSetChanged();
            } else {
                noMoreData = true;// 没有更多数据
            }
        } catch (Exception e) {
            // Albums parsed before the failure stay in the list; only the page counter is rolled
            // back.
            loading = false;
            page = page - 1;
        }
        // Notifying here as well makes the grid show the cleared list when page 1 comes back empty
        // or fails to parse.
        adapter.notifyDataSetChanged();
    }

    /**
     * 专辑GridView Adapter
     */
    public class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumViewHolder holder = null;
            // Rows are inflated once and reused; the AlbumViewHolder kept in the tag avoids
            // repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fm_home_new_item, parent, false);
                holder = new AlbumViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }
            if (albums.size() > 0) {
                FmAlbum album = albums.get(position);
                holder.introText.setText(album.getTitle());
                holder.playTimesText.setText("" + album.getPlaytimes());

                imageLoader.displayImage(album.getCoverpath(), holder.coverImage, imageOptions, imageListener);
                // Paid albums show either the bought badge (when getIsBuy is true) or the price,
                // member price and VIP badge, with a null getIsBuy counted as not bought; free
                // albums hide all four.
                if (album.getIsPaid()) {
                    if ((album.getIsBuy() != null) && (album.getIsBuy())) {
                        holder.buyLayout.setVisibility(View.VISIBLE);
                        holder.priceLayout.setVisibility(View.GONE);
                        holder.memberLayout.setVisibility(View.GONE);
                        holder.vipImage.setVisibility(View.GONE);
                    } else {
                        holder.buyLayout.setVisibility(View.GONE);
                        holder.priceLayout.setVisibility(View.VISIBLE);
                        holder.memberLayout.setVisibility(View.VISIBLE);
                        holder.vipImage.setVisibility(View.VISIBLE);
                        holder.priceText.setText("价格:¥" + album.getPrice());
                        // The member line appears only when the price differs from the member
                        // price, and getIsFree then shows "会员:免费" instead of an amount; for
                        // example, a price of 30 with a member price of 15 shows "会员:¥15".
                        if (album.getPrice().compareTo(album.getVipPrice()) != 0) {
                            holder.memberPriceText.setVisibility(View.VISIBLE);
                            if (album.getIsFree()) {
                                holder.memberPriceText.setText("会员:免费");
                            } else {
                                holder.memberPriceText.setText("会员:¥" + album.getVipPrice());
                            }
                        } else {
                            holder.memberPriceText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.buyLayout.setVisibility(View.GONE);
                    holder.priceLayout.setVisibility(View.GONE);
                    holder.memberLayout.setVisibility(View.GONE);
                    holder.vipImage.setVisibility(View.GONE);
                }
                // The listener is set on every bind, so a reused row opens the album it currently
                // shows rather than the one it was created for.
                holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a network only a toast is shown; with one, an ATVOICE_CHECK
                        // event is recorded and the album id is passed as "albumid".
                        if (NetworkUtils.isNetworkAvailable(FMHomeNewActivity.this.getApplicationContext())) {
                            Map<String, Object> eventData = new HashMap<String, Object>();
                            eventData.put("appVersion", "Android" + CrashApplication.version);
                            eventData.put("appPlat", "Android");
                            Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", eventData, 1);
                            Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                            intent.putExtra("albumid", album.getId());
                            FMHomeNewActivity.this.startActivity(intent);
                        } else {
                            Toast.makeText(FMHomeNewActivity.this.getApplicationContext(), R.string.unsupport_network, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Tag stored on each tab view; initData creates a new one for every tab on each rebuild.
     */
    public static class TitleHolder {
        public TextView titleView;
        public View divider;
    }

    /**
     * Looks up every child of a cell once per inflated row, for getView to fill.
     */
    public static class AlbumViewHolder {
        public View itemView;
        public RoundHomeImgView coverImage;
        public TextView introText;
        public TextView playTimesText;
        public ImageView vipImage;
        public RelativeLayout buyLayout;
        public RelativeLayout priceLayout;
        public TextView priceText;
        public TextView memberPriceText;
        public RelativeLayout memberLayout;
        public LinearLayout detailLayout;

        public AlbumViewHolder(View view) {
            this.itemView = view;
            this.vipImage = (ImageView) view.findViewById(R.id.fm_home_vip_img);
            this.coverImage = (RoundHomeImgView) view.findViewById(R.id.fm_home_item_iv);
            this.introText = (TextView) view.findViewById(R.id.fm_home_item_intro_tv);
            this.memberPriceText = (TextView) view.findViewById(R.id.hy_tv);
            this.priceText = (TextView) view.findViewById(R.id.price_tv);
            this.playTimesText = (TextView) view.findViewById(R.id.play_time);
            this.priceLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_price);
            this.memberLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_hy);
            this.buyLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_buy);
            this.detailLayout = (LinearLayout) view.findViewById(R.id.toFamousDetail);
        }
    }

    /**
     * Prompts before playing over mobile data. Confirm sends control 8 when isPlaying is set and
     * otherwise calls playMusic, then sets AppConfig.flagS; cancel sends control 6 when isPlaying
     * is set and otherwise only closes the dialog.
     */
    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.fm_network);
        builder.setTitle(R.string.fm_dialog_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(context, R.string.fm_startplay, Toast.LENGTH_SHORT).show();
                if (isPlaying) {
                    if (playlist.size() == 0) {
                        Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent service = new Intent(context, MusicService.class);
                        service.putExtra("control", 8);
                        service.putExtra("fmAlbum", (Serializable) playlist);
                        service.putExtra("currentMusic", 0);
                        service.putExtra("currentProgress", progress);
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                            FMHomeNewActivity.this.startForegroundService(service);
                        }else {
                            FMHomeNewActivity.this.startService(service);
                        }
                        playButton.setBackgroundResource(R.drawable.play_stop);
                        AppConfig.flagS = true;
                    }
                } else {
                    if (playlist.size() == 0) {
                        Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                    } else {
                        playMusic(currentMusic, R.id.btnStartStop);
                        AppConfig.flagS = true;
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isPlaying) {
                    if (playlist.size() == 0) {
                        Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent service = new Intent(context, MusicService.class);
                        service.putExtra("control", 6);//播放模式
                        service.putExtra("currentMusic", 0);
                        service.putExtra("fmAlbum", (Serializable) playlist);
                        service.putExtra("currentProgress", progress);
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                            FMHomeNewActivity.this.startForegroundService(service);
                        }else {
                            FMHomeNewActivity.this.startService(service);
                        }
                        playButton.setBackgroundResource(R.drawable.play_start);
                    }
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Wi-Fi has priority: a connected or connecting Wi-Fi returns 1 even when mobile data is also
     * up. Otherwise a connected or connecting mobile network is classified by the active network's
     * subtype; for example, LTE returns 4 and EDGE returns 2.
     */
    public static int getNetworkState(Context context) {
        // 获取连接管理器
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络状态
        NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING) {
                    return NETWORN_WIFI;
                }
            }
        }

        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null) {
            NetworkInfo.State state = networkInfo.getState();
            String strSubTypeName = networkInfo.getSubtypeName();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING) {
                    // The switch reads the subtype of the active network, while the connection
                    // state above comes from the mobile network info.
                    switch (activeInfo.getSubtype()) {
                        // 如果是3G类型
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return NETWORN_3G;

                        // 如果是4G类型
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return NETWORN_4G;

                        // 如果是2G类型
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return NETWORN_2G;

                        default:
                            // Unlisted subtypes fall back to the subtype name: TD-SCDMA, WCDMA or
                            // CDMA2000, compared without case, count as 3G, and anything else
                            // counts as generic mobile (5).
                            if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                    || strSubTypeName.equalsIgnoreCase("WCDMA")
                                    || strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                                return NETWORN_3G;
                            } else {
                                return NETWORN_MOBILE;
                            }
                    }
                }
            }
        }
        // Reached when neither Wi-Fi nor mobile data is connected or connecting.
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the saved track again if the delete button was used, and unregisters the receiver
        // from onResume; failures are only logged.
        try {
            if (clearOnExit) {
                context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE).edit().clear().commit();
            }
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
