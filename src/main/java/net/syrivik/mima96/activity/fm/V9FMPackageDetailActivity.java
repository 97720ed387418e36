/*
 * Shows one audio package: it fetches the package's column info and its albums with tracks from
 * the server, then fills a header, an HTML intro and a RecyclerView of albums, and offers buy and
 * customer-service actions. onCreate reads packageId and the saved musicInfo preferences, builds
 * views in initView, wires listeners in bindEvents and calls ajaxLoadList. On success,
 * ajaxLoadList calls initData to bind the parsed FmPackage and albumList. A mini player bar
 * mirrors MusicService: onResume restores the last track from musicInfo, PlaybackReceiver updates
 * title, time and icon from service broadcasts, and the play, delete and dialog handlers send
 * intents back with a control code, playTracks and currentProgress.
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
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.fm.adapter.AlbumPackageAdapter;

import app.util.NetworkUtils;
import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.TextFormat;
import app.util.FadeInDisplayListener;
import app.util.LocaleUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;

import com.bumptech.glide.Glide;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.NonNull;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.common.MusicService;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.domain.fm.FmPackage;
import net.syrivik.mima96.domain.fm.FmTrack;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.common.AppConfig;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * All page state lives in public fields that the listeners, the request callbacks and the two
 * receivers read and write directly on the main thread.
 */
public class V9FMPackageDetailActivity extends Activity {

    /**
     * Points at the most recently created instance. onDestroy clears it only while it still refers
     * to the closing instance, so a newer page's reference survives an older page's teardown.
     */
    public static V9FMPackageDetailActivity activity = null;

    /**
     * Also serves as the log tag and as the Volley tag passed to cancelAll on back and in
     * onDestroy.
     */
    public String tag = this.getClass().getSimpleName();//获得当前activity的类名
    public ImageButton backButton;//返回按钮
    public ImageView shareButton;//分享按钮

    public ProgressBar detailProgress;//loading
    public ImageView coverImage;//封面
    public TextView titleText;//标题
    public TextView subTitleText;//副标题
    public TextView subscribeText;//订阅人数
    public RecyclerView recyclerView;
    public AlbumPackageAdapter albumAdapter;
    public TextView moreText;//查看更多
    /**
     * The footer views are inflated in initView from v9_listview_footer. Scroll-triggered loading
     * shows them and hideFooter hides them.
     */
    public LinearLayout footerLayout; //以下为加载更多所需变量
    public LayoutInflater inflater;
    public TextView footerMoreText;
    public ProgressBar footerProgress;
    public List<FmTrack> trackList = new ArrayList<FmTrack>();
    /**
     * Cleared and refilled by each successful reply and handed to AlbumPackageAdapter in initData.
     * The list object itself stays the same instance throughout.
     */
    public List<FmAlbum> albumList = new ArrayList<FmAlbum>();
    public List<FmAlbum> columnAlbumList;
    /**
     * Parsed from data.column. initData reads its cover, titles, subscriber count and HTML
     * content, and both buy entries pass it to the order screen.
     */
    public FmPackage fmPackage;
    /**
     * Comes from the launching intent and is -1 when absent. It picks the colour theme in initView
     * (2, 3 or anything else) and forms part of the detail request path.
     */
    public int packageId;
    /**
     * Starts from the intent extra and is replaced by data.isOrder on each successful load. When
     * true, initData hides both purchase entries.
     */
    public Boolean isOrder;
    public RelativeLayout gopayLayout;
    /**
     * Last playback position. onResume seeds it from the musicInfo key "progress" and
     * UPDATE_PROGRESS broadcasts advance it. Every intent sent to MusicService carries it as
     * currentProgress.
     */
    public int currentProgress;
    public LinearLayout contentLayout;//内容
    public ProgressBar couponProgress;//页面加载提示
    public TextView couponText;
    /**
     * isEnd and isLoading gate scroll-triggered loads in bindEvents. onResume resets isEnd to
     * false, and the failure paths of ajaxLoadList clear isLoading.
     */
    public boolean isEnd;
    public boolean isLoading;
    /**
     * Starts at 1. A scroll increments it before requesting, a failed request rolls it back, and
     * the refresh broadcast resets it. Its value decides whether a failure hides the whole page
     * (1) or only shows a toast (above 1).
     */
    public int pageNumber = 1;

    /**
     * Built in onCreate: a loading drawable while fetching, a placeholder for empty or failed
     * URIs, and caching in memory and on disk. onResume uses it for the mini player artwork.
     */
    public DisplayImageOptions displayOptions;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Passed to displayImage in onResume as the loading listener for the artwork.
     */
    public ImageLoadingListener imageCache = new FadeInDisplayListener();

    public RelativeLayout playerLayout;
    public ImageView deleteButton;
    public RoundHomeImgView albumImage;
    public TextView albumTitle;
    public TextView albumTime;
    public ImageView playButton;
    /**
     * The activity itself, kept in a field so the anonymous listeners and receivers can use it
     * without qualifying this.
     */
    public Context context = this;


    /**
     * Attaches every click and scroll handler. It must run after initView, because each handler
     * dereferences a view field assigned there, including the inflated footer views.
     */
    public void bindEvents() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops pending requests tagged with this class name before closing, so no reply
                // comes back to update the views of a finishing page.
                CrashApplication.getHttpQueue().cancelAll(tag);
                finish();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPermissionGranted();
            }
        });
        // Tab 0 shows the intro web view, hides the album list and underlines the detail tab. The
        // album tab handler below mirrors it with tabIndex 1, so keep both in step when adding
        // views.
        detailTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabIndex = 0;
                lineTab.setVisibility(View.VISIBLE);
                lineDetail.setVisibility(View.INVISIBLE);
                detailTab.setTextColor(getResources().getColor(R.color.colorTextBlack));
                albumTabText.setTextColor(getResources().getColor(R.color.v9_package_gray));
                introLayout.setVisibility(View.VISIBLE);
                albumLayout.setVisibility(View.GONE);
            }
        });

        albumTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabIndex = 1;
                lineTab.setVisibility(View.INVISIBLE);
                lineDetail.setVisibility(View.VISIBLE);
                detailTab.setTextColor(getResources().getColor(R.color.v9_package_gray));
                albumTabText.setTextColor(getResources().getColor(R.color.colorTextBlack));
                introLayout.setVisibility(View.GONE);
                albumLayout.setVisibility(View.VISIBLE);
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
                // Any scroll movement, in either direction and of any size, starts a load when
                // none is running and isEnd is false. ajaxLoadList builds its URL from packageId
                // and memberId only, so pageNumber here affects only how a failure is reported and
                // rolled back.
                if (!isLoading && !isEnd) {
                    isLoading = true;
                    pageNumber = pageNumber + 1;
                    footerMoreText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                    ajaxLoadList(packageId);
                    // The footer text is set right after the request is created and before any
                    // reply callback can change the footer.
                    footerMoreText.setText(getString(R.string.address_book_loading));
                }
            }
        });
        // The "more" link simply closes this page.
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Both purchase entries log the same Countly event with app version and platform, then
        // open the order screen with the current fmPackage. fmPackage is still null until the
        // first load has parsed it.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("gopay_ll", "支付按钮点击");
                Map<String, Object> segmentationOn = new HashMap<String, Object>();
                segmentationOn.put("appVersion", "Android" + CrashApplication.version);
                segmentationOn.put("appPlat", "Android");
                Countly.sharedInstance().events().recordEvent("ATVOICE_BUYVIEW", segmentationOn, 1);
                Intent intent = new Intent(context, V9FMPackageOrderAddActivity.class);
                intent.putExtra("package", fmPackage);
                startActivity(intent);

            }
        });

        // Behaves exactly like joinButton. payButton sits inside gopayLayout, which initData shows
        // only for packages not yet ordered.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("gopay_ll", "支付按钮点击");
                Map<String, Object> segmentationOn = new HashMap<String, Object>();
                segmentationOn.put("appVersion", "Android" + CrashApplication.version);
                segmentationOn.put("appPlat", "Android");
                Countly.sharedInstance().events().recordEvent("ATVOICE_BUYVIEW", segmentationOn, 1);
                Intent intent = new Intent(context, V9FMPackageOrderAddActivity.class);
                intent.putExtra("package", fmPackage);
                startActivity(intent);

            }
        });
        // The rules text opens the customer-service chat through showKefu.
        ruleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showKefu();
            }
        });
        // Requires a network. On a mobile connection (getNetworkState 2 to 5), a tap while playing
        // sends control 12, and a tap to start either sends control 2 straight away or first asks
        // for consent through dialogs(). Any other state, Wi-Fi (1) or 0, goes straight to
        // startPlaybackOf, which picks its control code from isPlaying.
        playButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              //判断是否有网络
                                              if (NetworkUtils.isNetworkAvailable(context)) {
                                                  //移动网络下
                                                  if (getNetworkState(context) == NETWORN_2G
                                                          || getNetworkState(context) == NETWORN_3G
                                                          || getNetworkState(context) == NETWORN_4G
                                                          || getNetworkState(context) == NETWORN_MOBILE) {
                                                      // While playing on mobile data, control 12 is sent
                                                      // with the saved position and the icon switches to
                                                      // album_start. isPlaying itself changes only when
                                                      // the service answers with an ISPLAYING broadcast.
                                                      if (isPlaying) {
                                                          // Every service intent carries playTracks. With no
                                                          // restored track there is nothing to send, so a
                                                          // toast is shown instead; the same check guards each
                                                          // send in this class.
                                                          if (playTracks.size() == 0) {
                                                              Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                                                          } else {
                                                              Intent runService = new Intent(context, MusicService.class);
                                                              runService.putExtra("control", 12);
                                                              runService.putExtra("currentMusic", 0);
                                                              runService.putExtra("currentProgress", currentProgress);
                                                              runService.putExtra("fmAlbum", (Serializable) playTracks);
                                                              runService.putExtra("album", currentAlbum);
                                                              // Android 8.0 (API 26) and later restrict starting
                                                              // services from the background, so
                                                              // startForegroundService is used there. The same
                                                              // version split recurs for every service intent in
                                                              // this class.
                                                              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                  startForegroundService(runService);
                                                              } else {
                                                                  startService(runService);
                                                              }
                                                              playButton.setBackgroundResource(R.drawable.album_start);
                                                          }
                                                      } else {//开始播放
                                                          // Only the dialog's confirm button sets flagS. After
                                                          // one confirmation, later starts on mobile data skip
                                                          // the dialog, log the play event and send control 2
                                                          // directly.
                                                          if (AppConfig.flagS) {
                                                              if (playTracks.size() == 0) {
                                                                  Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                                                              } else {
                                                                  Map<String, Object> segmentationOn = new HashMap<String, Object>();
                                                                  segmentationOn.put("appVersion", "Android" + CrashApplication.version);
                                                                  segmentationOn.put("appPlat", "Android");
                                                                  Countly.sharedInstance().events().recordEvent("ATVOICE_PLAY", segmentationOn, 1);
                                                                  Intent runService = new Intent(context, MusicService.class);
                                                                  runService.putExtra("control", 2);
                                                                  runService.putExtra("currentMusic", 0);
                                                                  runService.putExtra("fmAlbum", (Serializable) playTracks);
                                                                  runService.putExtra("album", currentAlbum);
                                                                  runService.putExtra("currentProgress", currentProgress);
                                                                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                      startForegroundService(runService);
                                                                  } else {
                                                                      startService(runService);
                                                                  }
                                                              }
                                                          } else {
                                                              dialogs();
                                                          }
                                                      }
                                                  } else {
                                                      // On Wi-Fi, or when getNetworkState returns 0, no
                                                      // consent is asked.
                                                      if (playTracks.size() == 0) {
                                                          Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                                                      } else {
                                                          startPlaybackOf(currentMusic, R.id.album_start);
                                                      }
                                                  }
                                              } else {
                                                  Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
                                              }
                                          }
                                      }
        );


        // Closes the mini player. It sets clearOnExit so onDestroy wipes musicInfo again, clears
        // the preferences now so onResume will not restore the bar, and hides the bar. If a track
        // is held, it sends control 12 and resets the icon to album_start.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOnExit = true;
                //清除播放信息
                SharedPreferences playinfo = context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
                // commit writes synchronously, so the cleared state is already stored before the
                // service intent below is sent.
                playinfo.edit().clear().commit();
                playerLayout.setVisibility(View.GONE);
                if (playTracks.size() == 0) {
                    Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                } else {
                    Intent runService = new Intent(context, MusicService.class);
                    runService.putExtra("control", 12);
                    runService.putExtra("currentMusic", 0);
                    runService.putExtra("currentProgress", currentProgress);
                    runService.putExtra("fmAlbum", (Serializable) playTracks);
                    runService.putExtra("album", currentAlbum);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(runService);
                    } else {
                        startService(runService);
                    }
                    playButton.setBackgroundResource(R.drawable.album_start);
                }
            }
        });

    }

    /***
     * load list
     *
     * @param packageId 套餐id
     */
    public void ajaxLoadList(int packageId) {
        // The path carries packageId and memberId. onCreate reads memberId before the first call,
        // and UrlBuilder then appends the app's common parameters.
        String url = "https://api.audio-service.example/apiv3/app/lc/column/v11/detail/" + packageId + "/" + memberId;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        // The request object is not stored. Its two callbacks drive every page state change after
        // a load.
        new AuthRequest(context, Request.Method.GET, url, "fm_album_Detail", false) {

            @Override
            public void onError(VolleyError error) {
                // On the first page, a failure blanks the content and puts the error text in
                // couponText, the page's status line. On later pages the status line is hidden and
                // a centred toast is shown instead.
                if (pageNumber == 1) {
                    contentLayout.setVisibility(View.GONE);
                    couponText.setText(getString(R.string.error_warning));
                } else {
                    couponText.setVisibility(View.GONE);
                    ToastUtil.showCenterToast(context, getString(R.string.error_warning));
                }
                // The buy bar is hidden on every failure, so purchasing is offered only after a
                // successful parse has set isOrder.
                gopayLayout.setVisibility(View.GONE);
                error.printStackTrace();
                hideFooter();
                isLoading = false;
                // Rolling the page back lets the next scroll request the same number again. Page 1
                // is never decremented, which keeps the counter at 1 or above.
                if (pageNumber > 1) {
                    pageNumber--;
                }
                error.printStackTrace();

            }

            @Override
            public void onSuccess(String response) {
                Log.i("response=", response);
                // Both loading indicators are hidden as soon as any reply arrives, before parsing
                // starts.
                couponProgress.setVisibility(View.GONE);
                couponText.setVisibility(View.GONE);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown JSON fields are ignored, so extra server fields do not break mapping
                    // into FmPackage, FmAlbum or FmTrack.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Expected shape: data.column is the package, data.albumList is an array of
                    // {album, tracks[]}, and data.isOrder is a boolean. Any missing key makes
                    // org.json throw JSONException, which lands in the catch block.
                    JSONObject jsonRoot = new JSONObject(response);
                    JSONObject jsonObject = jsonRoot.getJSONObject("data");
                    //专辑
                    JSONObject jsonfmPackage = jsonObject.getJSONObject("column");
                    fmPackage = mapper.readValue(jsonfmPackage.toString(), FmPackage.class);
                    JSONArray jsonarray = jsonObject.getJSONArray("albumList");
                    // Clearing first makes a reload replace the albums rather than append to them.
                    // An empty albumList array leaves the list empty while the header is still
                    // rendered.
                    albumList.clear();
                    if (jsonarray.length() > 0) {
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject albumObject = jsonarray.getJSONObject(i);
                            JSONObject albumBoject = albumObject.getJSONObject("album");
                            FmAlbum albumitem = mapper.readValue(albumBoject.toString(), FmAlbum.class);
                            JSONArray trackArray = albumObject.getJSONArray("tracks");
                            List<FmTrack> tracks = new ArrayList<FmTrack>();
                            // Each album's tracks are mapped one by one and attached to it. For
                            // example, an entry with 3 track objects yields an FmAlbum whose track
                            // list holds 3 FmTrack items.
                            for (int j = 0; j < trackArray.length(); j++) {
                                FmTrack fmTrack = mapper.readValue(trackArray.getJSONObject(j).toString(), FmTrack.class);
                                tracks.add(fmTrack);
                            }
                            albumitem.setTrackList(tracks);
                            // Each reply refills albumList, which initData hands to a new
                            // adapter.
                            albumList.add(albumitem);
                        }
                    }
                    // This key is read after the albums, so a missing isOrder throws before
                    // initData runs and sends control to the catch block.
                    isOrder = jsonObject.getBoolean("isOrder");
                    initData();
                    // initData has just installed a fresh adapter over albumList, so this notify
                    // acts on that new adapter.
                    albumAdapter.notifyDataSetChanged();
                    contentLayout.setVisibility(View.VISIBLE);//显示界面
                } catch (Exception e) {
                    e.printStackTrace();
                    if (pageNumber == 1) {
                        contentLayout.setVisibility(View.GONE);
                        couponText.setText(getString(R.string.error_warning));
                    } else {
                        couponText.setVisibility(View.GONE);
                        ToastUtil.showCenterToast(context, getString(R.string.error_warning));
                    }
                    gopayLayout.setVisibility(View.GONE);
                    hideFooter();
                    // Clearing isLoading here lets a later scroll try again.
                    isLoading = false;
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                }
            }
        };
    }

    public final void onPermissionGranted() {

    }

    // 声明权限申请请求码
    public int requestCode = 1;

    //listen for fmlist refresh and reload data
    public BroadcastReceiver fmListRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Registered in onCreate. On fm_list_refresh it resets pageNumber to 1 before
            // reloading, so a failure on this reload is treated as a first-page failure and hides
            // the content.
            if (action.equals("fm_list_refresh")) {
                pageNumber = 1;
                ajaxLoadList(packageId);
            }
        }
    };

    /**
     * Hides both footer views. onCreate calls it once after the first request is created, and
     * every failed load calls it again.
     */
    public final void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }

    /**
     * Set from CrashApplication in onCreate before ajaxLoadList runs, because the request path
     * includes it.
     */
    public int memberId;


    public LinearLayout albumTab;//专辑
    public LinearLayout detailTabLayout;//详情
    public ScrollView scrollView;
    public TextView kefuButton;//客服
    public TextView ruleText;//规则
    public TextView joinButton;
    public Button payButton;
    public TextView detailTab;//详情
    public TextView albumTabText;//专辑
    public View lineTab;
    public View lineDetail;

    public LinearLayout introLayout;
    public LinearLayout albumLayout;
    /**
     * 0 while the intro is shown, 1 while the album list is shown. Only the two tab handlers set
     * it.
     */
    public int tabIndex = 0;
    public WebView introWebView;//webview

    /**
     * Codes returned by getNetworkState; 0 means neither Wi-Fi nor mobile data is connected or
     * connecting. The play button treats 2 to 5 as mobile data and asks for consent there.
     */
    public static final int NETWORN_WIFI = 1;//wifi网络
    public static final int NETWORN_2G = 2;//2g网络
    public static final int NETWORN_3G = 3;//3g网络
    public static final int NETWORN_4G = 4;//4g网络
    public static final int NETWORN_MOBILE = 5;//mobile网络

    /**
     * Wi-Fi is checked first, so a device with both links up reports NETWORN_WIFI. For mobile
     * data, the subtype picks the generation: NETWORK_TYPE_HSPA returns 3 and NETWORK_TYPE_LTE
     * returns 4. An unlisted subtype whose name is "WCDMA" returns 3, and any other unlisted
     * subtype returns 5.
     */
    public static int getNetworkState(Context con) {
        ConnectivityManager mConnectivity = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();

        // 判断WIFI网络
        NetworkInfo mWifi = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null) {
            NetworkInfo.State state = mWifi.getState();
            // CONNECTING counts the same as CONNECTED, so a link that is still coming up is
            // already classified.
            if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                return NETWORN_WIFI;
            }
        }
        // 判断移动网络
        NetworkInfo mMobile = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 移动网络
        if (mMobile != null) {
            NetworkInfo.State state = mMobile.getState();
            String strSubTypeName = mMobile.getSubtypeName();
            if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                // 判断2g网络
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NETWORN_2G;

                    // 判断3g网络
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return NETWORN_3G;

                    // 判断4g网络
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NETWORN_4G;
                    default:
                        // 中国移动 联通 电信 三种3G制式
                        if (strSubTypeName.equalsIgnoreCase("TD-SCDMA") || strSubTypeName.equalsIgnoreCase("WCDMA") || strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                            return NETWORN_3G;
                        } else {
                            return NETWORN_MOBILE;
                        }
                }
            }
        }

        // Reached when neither Wi-Fi nor mobile data is connected or connecting. The play button
        // then takes the path that asks no consent.
        return 0;
    }

    /****
     * 点击播放
     */
    public boolean isPlaying = false;
    /**
     * Sent as currentMusic by startPlaybackOf. It stays 0 in this class, and the intents built
     * inline also send 0.
     */
    public int currentMusic = 0;
    public FmAlbum currentAlbum;
    /**
     * onResume fills it with at most one track, the one saved under the musicInfo key "track".
     * Every service intent sends this list as fmAlbum, and an empty list blocks sending with a
     * toast.
     */
    public List<FmTrack> playTracks = new ArrayList<>();
    public PlaybackReceiver playbackReceiver;
    public int duration;
    /**
     * True only when a saved track parsed and its saved duration is positive. It decides whether
     * the mini player bar is shown.
     */
    public boolean hasPlayable = false;
    /**
     * Only the delete button sets it; onDestroy reads it.
     */
    public boolean clearOnExit = false; //为true时，关闭页面时清除播放信息

    /**
     * Registered once from onResume and unregistered in onDestroy. It keeps currentProgress,
     * duration, the title and the play icon in step with MusicService broadcasts.
     */
    public class PlaybackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // 在这里接收从服务发送来的广播
            String action = intent.getAction();

            if ("net.syrivik.mima96.common.UPDATE_PROGRESS".equals(action)) {
                // 音乐正在播放
                int currentTime = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_PROGRESS", currentProgress);
                // Non-positive values are ignored, so they never overwrite the resume position.
                // For example, a value of 65 updates currentProgress and the label reads
                // formatTime(65)/formatTime(duration).
                if (currentTime <= 0) {
                    return;
                }
                currentProgress = currentTime;
                albumTime.setText(TextFormat.formatTime(currentTime) + "/"
                        + TextFormat.formatTime(duration));

            } else if ("net.syrivik.mima96.common.UPDATE_CURRENT_MUSIC".equals(action)) {
                // 更新音乐信息
                String al_name = intent.getStringExtra("title");
                albumTitle.setText(al_name);

            } else if ("net.syrivik.mima96.common.UPDATE_DURATION".equals(action)) {
                // 更新音乐时长
                int timelen = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_DURATION", 0);
                // The duration is only stored here; the time label picks it up on the next
                // progress broadcast.
                duration = timelen;

            } else if ("net.syrivik.mima96.common.UPDATE_PLAYSTATUS".equals(action)) {
                int timelen = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_PLAYSTATUS", 0);
                // Only a value of 0 changes the icon; other values leave it as it is.
                if (timelen == 0) {
                    //刚刚开始播放
                    playButton.setBackgroundResource(R.drawable.album_stop);
                }
            } else if ("net.syrivik.mima96.common.CONTINUE".equals(action)) {
                int timelen = intent.getIntExtra("net.syrivik.mima96.common.CONTINUE", 0);
                // On CONTINUE or PAUSE carrying 0, the page calls startPlaybackOf itself. That
                // method sends control 12 or 9 depending on isPlaying and sets its own icon, and
                // the explicit icon set right after it then overrides that choice.
                if (timelen == 0) {
                    if (playTracks.size() == 0) {
                        Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                    } else {
                        startPlaybackOf(currentMusic, currentProgress);
                        playButton.setBackgroundResource(R.drawable.album_stop);

                    }
                }
            } else if ("net.syrivik.mima96.common.PAUSE".equals(action)) {
                int timelen = intent.getIntExtra("net.syrivik.mima96.common.PAUSE", 0);
                if (timelen == 0) {
                    if (playTracks.size() == 0) {
                        Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                    } else {
                        startPlaybackOf(currentMusic, currentProgress);
                        playButton.setBackgroundResource(R.drawable.album_start);
                    }
                }
            } else if ("net.syrivik.mima96.common.ISPLAYING".equals(action)) {
                // This is the only place isPlaying changes after onCreate; a missing extra reads
                // as false.
                isPlaying = intent.getBooleanExtra("net.syrivik.mima96.common.ISPLAYING", false);
                if (isPlaying) {
                    playButton.setBackgroundResource(R.drawable.album_stop);
                } else {
                    playButton.setBackgroundResource(R.drawable.album_start);
                }
                Log.i(tag, "MusicService.ACTION_ISPLAYING:" + String.valueOf(isPlaying));
            } else if ("net.syrivik.mima96.common.XUNHUAN".equals(action)) {
                intent.getIntExtra("net.syrivik.mima96.common.CONTINUE", 0);//获取现在循环顺序
            }
        }
    }

    /**
     * Asks for consent before playing on mobile data. Confirming sends control 8 if something is
     * playing, or otherwise starts playback through startPlaybackOf, and records consent in
     * AppConfig.flagS. Cancelling sends control 6 if something is playing, and otherwise just
     * closes the dialog.
     */
    public void dialogs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.fm_network);
        builder.setTitle(R.string.fm_dialog_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          //按钮1（积极的）
                                          Toast.makeText(context, R.string.fm_startplay, Toast.LENGTH_SHORT).show();
                                          if (isPlaying) {
                                              if (playTracks.size() == 0) {
                                                  Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                                              } else {
                                                  Intent runService = new Intent(context, MusicService.class);
                                                  runService.putExtra("control", 8);
                                                  runService.putExtra("fmAlbum", (Serializable) playTracks);
                                                  runService.putExtra("album", currentAlbum);
                                                  runService.putExtra("currentMusic", 0);
                                                  runService.putExtra("currentProgress", currentProgress);
                                                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                      startForegroundService(runService);
                                                  } else {
                                                      startService(runService);
                                                  }
                                                  playButton.setBackgroundResource(R.drawable.play_stop);
                                                  // flagS is set only after an intent was sent, so an
                                                  // empty playTracks leaves consent unrecorded and the
                                                  // dialog appears again next time.
                                                  AppConfig.flagS = true;

                                              }
                                          } else {
                                              if (playTracks.size() == 0) {
                                                  Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                                              } else {
                                                  startPlaybackOf(currentMusic, R.id.album_start);
                                                  AppConfig.flagS = true;
                                              }
                                          }
                                      }
                                  }

        );
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //按钮（消极的）
                if (isPlaying) {
                    if (playTracks.size() == 0) {
                        Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Intent runService = new Intent(context, MusicService.class);
                        runService.putExtra("control", 6);
                        runService.putExtra("currentMusic", 0);
                        runService.putExtra("fmAlbum", (Serializable) playTracks);
                        runService.putExtra("album", currentAlbum);
                        runService.putExtra("currentProgress", currentProgress);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(runService);
                        } else {
                            startService(runService);
                        }
                        playButton.setBackgroundResource(R.drawable.play_start);
                    }
                }
                dialog.dismiss();
            }
        });
        builder.create().show();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_fm_package_detail);
        LocaleUtils.applySavedLanguage(this);
        activity = this;
        memberId = CrashApplication.getInstance().getMemberId();
        this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisk(true).build();
        inflater = LayoutInflater.from(this);
        // -1 when the launcher omits the extra; initView then falls back to theme set 1.
        packageId = this.getIntent().getIntExtra("packageId", -1);
        isOrder = this.getIntent().getBooleanExtra("isOrder", false);
        SharedPreferences playinfo = getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
        if (playinfo != null) {

            isPlaying = playinfo.getBoolean("isPlaying", false);
        }
        initView();
        bindEvents();
        ajaxLoadList(packageId);
        IntentFilter filter = new IntentFilter();
        filter.addAction("fm_list_refresh");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering fm_list_refresh to this page. The
        // playback receiver is registered the same way.
        registerReceiver(fmListRefreshReceiver, filter,Context.RECEIVER_NOT_EXPORTED);
        // The footer starts hidden; only a scroll-triggered load shows it.
        hideFooter();
        initStatusBar();

    }

    /**
     * Applies the status bar helper, then keeps the rl_recommend header below the system bars
     * whenever window insets are dispatched. If that view is missing, only the helper call runs.
     */
    public void initStatusBar() {
        StatusBarHelper.setStatusBar(this, false);
        View rlRecommend = findViewById(R.id.rl_recommend);
        if (rlRecommend != null) {
            // 顶部留出状态栏的高度
            ViewCompat.setOnApplyWindowInsetsListener(rlRecommend, (view, insets) -> {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // The top margin equals the system-bar inset; for example, a 24 px status bar
                // pushes the header down by 24 px. The cast requires the parent layout to supply
                // margin parameters.
                layoutParams.topMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                view.setLayoutParams(layoutParams);
                // Returning the insets unconsumed lets other views in the hierarchy still receive
                // them.
                return insets;
            });
        }
    }
    /**
     * Looks up every view and sets the initial visibility: share, buy bar and join entry hidden,
     * loading text shown. It then picks drawables and the rule text colour by packageId: 2 and 3
     * get their own sets, and every other id, including the -1 default, gets set 1.
     */
    public void initView() {
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        shareButton = (ImageView) findViewById(R.id.share_infor);
        shareButton.setVisibility(View.GONE);
        detailProgress = (ProgressBar) findViewById(R.id.fm_album_detail_progressBar);
        detailProgress.setVisibility(View.VISIBLE);
        detailProgress.setEnabled(true);
        coverImage = (ImageView) findViewById(R.id.fm_photo_iv);
        titleText = (TextView) findViewById(R.id.fm_package_title_tv);
        subTitleText = (TextView) findViewById(R.id.fm_album_keyword_tv);
        subscribeText = (TextView) findViewById(R.id.subscribe_tv);
        moreText = (TextView) findViewById(R.id.more_tv);
        albumTabText = (TextView) findViewById(R.id.fm_album_list_tab_tv);

        recyclerView = (RecyclerView) findViewById(R.id.fm_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        // Inflated with a null root and attach false, so the footer is not part of the window
        // until some code adds it.
        footerLayout = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
        footerMoreText = (TextView) footerLayout.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);
        introLayout = (LinearLayout) findViewById(R.id.content_intro_ll);
        albumLayout = (LinearLayout) findViewById(R.id.content_album_ll);
        introWebView = (WebView) findViewById(R.id.fm_album_intro_tv);

        gopayLayout = (RelativeLayout) findViewById(R.id.gopay_ll);
        gopayLayout.setVisibility(View.GONE);
        payButton = (Button) findViewById(R.id.pay_btn);
        joinButton = (TextView) findViewById(R.id.join_btn);
        joinButton.setVisibility(View.GONE);
        lineTab = (View) findViewById(R.id.line);
        lineDetail = (View) findViewById(R.id.line2);
        detailTab = (TextView) findViewById(R.id.fm_album_detail_tab_tv);
        albumTab = (LinearLayout) findViewById(R.id.linearLayout_jm);
        detailTabLayout = (LinearLayout) findViewById(R.id.linearLayout_detail);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        couponProgress = (ProgressBar) findViewById(R.id.coupon_progressBar);
        couponText = (TextView) findViewById(R.id.coupon_tv);
        couponText.setVisibility(View.VISIBLE);
        couponText.setText(getString(R.string.address_book_loading_pleas_wait));

        playerLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        deleteButton = (ImageView) findViewById(R.id.delete);
        albumImage = (RoundHomeImgView) findViewById(R.id.album_img);
        albumTitle = (TextView) findViewById(R.id.album_title);
        albumTime = (TextView) findViewById(R.id.album_time);
        playButton = (ImageView) findViewById(R.id.album_start);


        // Reflects the isPlaying value read from musicInfo in onCreate, before the service has
        // reported anything.
        if (isPlaying) {
            playButton.setBackgroundResource(R.drawable.album_stop);
        } else {
            playButton.setBackgroundResource(R.drawable.album_start);
        }
        kefuButton = (TextView) findViewById(R.id.kefu_btn);
        ruleText = (TextView) findViewById(R.id.rule_item4);

        if (packageId == 2) {

            joinButton.setBackgroundResource(R.mipmap.package_btn_buy_2);
            payButton.setBackgroundResource(R.mipmap.package_btn_buy_big_2);
            lineTab.setBackgroundResource(R.mipmap.package_tab_on_2);
            lineDetail.setBackgroundResource(R.mipmap.package_tab_on_2);
            ruleText.setTextColor(getResources().getColor(R.color.v9_vip_buy_package_2));
        } else if (packageId == 3) {
            joinButton.setBackgroundResource(R.mipmap.package_btn_buy_3);
            payButton.setBackgroundResource(R.mipmap.package_btn_buy_big_3);
            lineTab.setBackgroundResource(R.mipmap.package_tab_on_3);
            lineDetail.setBackgroundResource(R.mipmap.package_tab_on_3);
            ruleText.setTextColor(getResources().getColor(R.color.v9_vip_buy_package_3));
        } else {

            joinButton.setBackgroundResource(R.mipmap.package_btn_buy_1);
            payButton.setBackgroundResource(R.mipmap.package_btn_buy_big_1);
            lineTab.setBackgroundResource(R.mipmap.package_tab_on_1);
            lineDetail.setBackgroundResource(R.mipmap.package_tab_on_1);
            ruleText.setTextColor(getResources().getColor(R.color.v9_vip_buy_package_1));
        }
    }

    /**
     * Binds fmPackage to the header and intro, builds a fresh AlbumPackageAdapter over albumList,
     * and shows the buy entries only when isOrder is false. Any exception, such as a null
     * fmPackage or a null isOrder during unboxing, is logged and stops binding at that point,
     * leaving the later views untouched.
     */
    public void initData() {
        try {
            Glide.with(context).load(fmPackage.getCover()).into(coverImage);
            titleText.setText(fmPackage.getTitle());
            subTitleText.setText(fmPackage.getSubTitle());
            subscribeText.setText(fmPackage.getSubscribeCount() + getString(R.string.xx_follow));
            // Wraps the package's HTML fragment in a page whose style stretches every img to full
            // width, so pictures fit the web view.
            String html = "<html>\n" +
                    "<head>\n" +
                    "\t<style>\n" +
                    "\timg{width:100%} \t</style>\n" +
                    "\t</head><body>" +
                    fmPackage.getContent()
                    + "  </body>\n" +
                    "</html>";
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            introWebView.setWebViewClient(new WebViewClient());
            introWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // With a null base URL, relative links in the content have no base to resolve against.
            introWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            // Replacing the adapter on every successful load rebinds the whole list from scratch.
            albumAdapter = new AlbumPackageAdapter(context, albumList, fmPackage);
            recyclerView.setAdapter(albumAdapter);
            if (isOrder) {
                gopayLayout.setVisibility(View.GONE);
                joinButton.setVisibility(View.GONE);
            } else {
                gopayLayout.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the static reference, wipes musicInfo if the delete button was used, unregisters both
     * receivers and cancels requests tagged with the class name. All of this sits in one try
     * block, so an exception in one step skips the steps after it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (activity == this) {
                activity = null;
            }
            if (clearOnExit) {
                SharedPreferences playinfo = context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
                playinfo.edit().clear().commit();
            }
            unregisterReceiver(fmListRefreshReceiver);
            unregisterReceiver(playbackReceiver);
            CrashApplication.getHttpQueue().cancelAll(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only requestCode 1 is handled here; other codes go to the default handling. If there is
        // at least one result and the first is granted, onPermissionGranted runs; otherwise a
        // toast reports the denial.
        if (requestCode == this.requestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 获得授权
                onPermissionGranted();
            } else {
                // 被禁止授权
                Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Listens for the eight service actions that PlaybackReceiver handles. onResume calls it only
     * while playbackReceiver is null, so it registers once per page.
     */
    public final void registerPlaybackReceiver() {
        playbackReceiver = new PlaybackReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.syrivik.mima96.common.UPDATE_PROGRESS");
        filter.addAction("net.syrivik.mima96.common.UPDATE_DURATION");
        filter.addAction("net.syrivik.mima96.common.UPDATE_CURRENT_MUSIC");
        filter.addAction("net.syrivik.mima96.common.UPDATE_PLAYSTATUS");
        filter.addAction("net.syrivik.mima96.common.ISPLAYING");
        filter.addAction("net.syrivik.mima96.common.PAUSE");
        filter.addAction("net.syrivik.mima96.common.CONTINUE");
        filter.addAction("net.syrivik.mima96.common.XUNHUAN");
        registerReceiver(playbackReceiver, filter,Context.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Sends one intent to MusicService with the track index, currentProgress, playTracks and
     * currentAlbum. The control code comes from isPlaying: 12 with the album_start icon while
     * playing, 9 with album_stop otherwise. Exceptions are logged, and any icon change already
     * made stays.
     */
    public final void startPlaybackOf(int playPosition, int position) {
        try {
            Log.i(tag, "play ==================");
            Intent playIntent = new Intent(V9FMPackageDetailActivity.this, MusicService.class);
            playIntent.putExtra("currentMusic", playPosition);
            playIntent.putExtra("currentProgress", currentProgress);
            if (isPlaying) {
                playIntent.putExtra("control", 12);
                playButton.setBackgroundResource(R.drawable.album_start);
            } else {
                playIntent.putExtra("control", 9);
                playButton.setBackgroundResource(R.drawable.album_stop);
            }
            //传递当前集合
            playIntent.putExtra("fmAlbum", (Serializable) playTracks);
            //传递当前专辑
            playIntent.putExtra("album", currentAlbum);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(playIntent);
            } else {
                startService(playIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the mini player from musicInfo each time the page comes to the front: artwork,
     * title, saved progress and duration, and the single saved track. For example, a saved track
     * with duration 0 parses into playTracks but leaves hasPlayable false, so the bar stays
     * hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Each return to the page allows scroll-triggered loading again.
            isEnd = false;
            if (playbackReceiver == null) {
                registerPlaybackReceiver();
            }
            SharedPreferences playinfo = getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
            if (playinfo != null) {
                playinfo.getString("musicPath", "");
                String al_name = playinfo.getString("musicTitle", "");
                String track_json = playinfo.getString("track", "");
                String al_photo = playinfo.getString("musicPhoto", "");
                imageLoader.displayImage(al_photo,
                        albumImage, displayOptions,
                        imageCache);
                duration = playinfo.getInt("duration", 0);
                currentProgress = playinfo.getInt("progress", 0);
                // The label shows the saved progress over the saved duration until the first
                // progress broadcast arrives.
                albumTime.setText(TextFormat.formatTime(currentProgress) + "/"
                        + TextFormat.formatTime(duration));
                albumTitle.setText(al_name);
                ObjectMapper mapper = new ObjectMapper();
                //不加这行代码会因为多字段而反序列化失败
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try {
                    playTracks.clear();
                    // playTracks is cleared first, then parsing is tried only when the text is
                    // non-blank and contains "id". A missing or unparsable track therefore leaves
                    // the list empty.
                    if (StringUtils.isNotBlank(track_json) && track_json.contains("id")) {
                        FmTrack fmTrack = mapper.readValue(track_json, FmTrack.class);
                        if (!playTracks.contains(fmTrack)) {
                            playTracks.add(fmTrack);
                        }
                    }
                    Log.i("size=", "" + playTracks.size());


                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //list是否为空
                if (playTracks.size() > 0) {
                    if (duration > 0) {
                        hasPlayable = true;
                    } else {
                        hasPlayable = false;
                    }
                } else {
                    hasPlayable = false;
                }
            } else {
                hasPlayable = false;
            }

            if (hasPlayable) {
                playerLayout.setVisibility(View.VISIBLE);

            } else {
                playerLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Countly's onStart here and onStop below are a pair, so the SDK sees when this page
        // enters and leaves view.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Opens the customer-service chat through the WeChat SDK when the WeChat app is installed, and
     * otherwise shows a toast. The request carries a corp id and a chat URL, and sendReq hands it
     * to the WeChat app.
     */
    public void showKefu() {
        String APP_ID = "YOUR_WECHAT_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
        boolean is_wx_installed = api.isWXAppInstalled();
        if (is_wx_installed) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_CORP_ID";
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
            api.sendReq(req);
        } else {
            Toast.makeText(context, getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
        }
    }
}
