/*
 * Drives the home tab: it fetches one home payload, renders an ad banner, three album lists, a
 * two-column recommended grid and optional promo tiles, restores a mini audio player from the
 * "musicInfo" preferences, and routes taps to other screens. onCreateView inflates the view once
 * and then runs initViews, updateGreeting, loadHomeData, bindClickListeners and loadLocalUser in
 * that order, so the loaders and listeners can rely on the view fields already being bound.
 * onResume then switches the login-dependent layout, checks or fetches the session token, reloads
 * the user header and rebuilds the mini player from preferences. Playback itself runs in
 * MusicService: the fragment sends it intents carrying trackList, progress and a control code, and
 * PlayerReceiver writes the service's broadcasts back into progress, duration and isPlaying. The
 * token dialog's buttons end in performLogout, which wipes stored user state through
 * resetLocalData.
 */
package app.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.ethanhua.skeleton.Skeleton;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lzj.gallery.library.views.BannerViewPager;
import com.mob.tools.utils.DH;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zxing.activity.CaptureActivity;

import app.common.AppConfig;
import app.db.UserStore;
import app.home2.FmAlbumAdapter;
import app.home3.BaseFragment;
import app.util.AnalyticsEventUtil;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.HologramUrls;
import app.util.LocaleUtils;
import app.util.NetworkUtils;
import app.util.PrefsManager;
import app.util.TextFormat;
import app.util.UrlBuilder;

import enums.OrderType;
import enums.PageSource;
import enums.TrackEvent;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.V9InviteFriendActivity;
import net.syrivik.mima96.activity.V9MessageCenterActivity;
import net.syrivik.mima96.activity.V9PayActivity;
import net.syrivik.mima96.activity.V9VipCardActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.V9XiaoeWebViewActivity;
import net.syrivik.mima96.activity.cm.V9MZYActivity;
import net.syrivik.mima96.activity.cm.V9SignActivity;
import net.syrivik.mima96.activity.cm.V9YunshiActivity;
import net.syrivik.mima96.activity.coupon.V9CouponCenterActivity;
import net.syrivik.mima96.activity.course.ActivityCodeActivity;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.cp.V9CountActivity;
import net.syrivik.mima96.activity.cp.V9CpAnimalActivity;
import net.syrivik.mima96.activity.dxs.V9DxsCourseActivity;
import net.syrivik.mima96.activity.dxs.V9DxsSurveyActivity;
import net.syrivik.mima96.activity.em.V9Em2025SpringActivity;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.fm.V9FMHomeActivity;
import net.syrivik.mima96.activity.fm.V9FMPackageDetailActivity;
import net.syrivik.mima96.activity.home.V9GuideActivity;
import net.syrivik.mima96.activity.home.VersionSwitchActivity;
import net.syrivik.mima96.activity.login.V9ChangePasswordActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.search.V9SearchActivity;
import net.syrivik.mima96.common.MusicService;
import net.syrivik.mima96.domain.Barcode;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.domain.fm.FmAds;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.domain.fm.FmTrack;
import net.syrivik.mima96.ui.RoundHomeImgView;
import net.syrivik.mima96.widget.MyFragmentTabHost;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cache.CacheManager;

@SuppressWarnings("deprecation")
public class HomeFragment extends BaseFragment {
    public String tag = getClass().getSimpleName();
    /**
     * Application singleton captured once at construction; loadLocalUser reads the cached user
     * JSON from it and onCreateView reads the current member from it.
     */
    public final CrashApplication app = CrashApplication.getInstance();
    public LayoutInflater inflater;
    public Context context;
    public FrameLayout hasLoginLayout;
    public View rootView;
    public ProgressBar loadingBar;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout loginLayout;
    public RelativeLayout topLayout;
    public Member member;
    public CacheManager cacheManager;

    public boolean localDataCleared = false;

    /**
     * Wipes the stored user state this screen knows about: the cache manager, both image-loader
     * caches, the files directly inside two storage folders, several named application properties,
     * the static token fields in AppConfig and a fixed set of SharedPreferences files. Each
     * preferences file is cleared with commit(), which writes synchronously, so the wipe is on
     * disk before performLogout marks the user as logged out.
     */
    private void resetLocalData() {
        // A fresh CacheManager is created on the current context and replaces the field, so later
        // users of cacheManager see the cleared instance.
        cacheManager = new CacheManager(context);
        cacheManager.clear();
        imageLoader.clearMemoryCache();
        imageLoader.clearDiscCache();

        // Each folder is checked first; deleteFiles repeats the existence check, so a missing
        // folder is simply skipped.
        File qrpath = new File("/sdcard/mima96/qrcode/");

        if (qrpath.exists()) {
            deleteFiles(qrpath);
        }

        File imgpath = new File("/sdcard/mima96/images/");

        if (imgpath.exists()) {
            deleteFiles(imgpath);
        }

        // Blanking LOCAL_TOKEN matters for onResume: an empty token makes it call requestToken
        // instead of checkToken on the next visit.
        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", "");
        CrashApplication.getInstance().setProperty("LOCAL_USER_INFO", "");
        // The folder path itself is also used as a property key and is blanked along with the user
        // properties.
        CrashApplication.getInstance().setProperty("/sdcard/mima96/qrcode/", "");

        // Unlike the other properties this one is set to "true" rather than to an empty string.
        CrashApplication.getInstance().setProperty("userInfo_is_updated", "true");
        CrashApplication.getInstance().setProperty("Countreport_bean", "");
        CrashApplication.getInstance().setProperty("LOCAL_QUESTION", "");
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        localDataCleared = true;
        // The AppConfig token fields are static, so clearing them here affects every screen that
        // reads them in this process.
        AppConfig.accessToken = "";
        AppConfig.refreshToken = "";
        AppConfig.lastTime = "";
        AppConfig.tokenTime = "";

        // Each preferences file is cleared as a whole, not key by key, so any key later added to
        // one of these files is wiped as well.
        context.getSharedPreferences("knowmimaku", Context.MODE_PRIVATE)
                .edit().clear().commit();
        context.getSharedPreferences("AD_SPLASH", Context.MODE_PRIVATE)
                .edit().clear().commit();
        context.getSharedPreferences("Warntobuy", Context.MODE_PRIVATE)
                .edit().clear().commit();
        context.getSharedPreferences("collectionDeviceInfoVersion", Context.MODE_PRIVATE)
                .edit().clear().commit();
        context.getSharedPreferences("wxAccessToken", Context.MODE_PRIVATE)
                .edit().clear().commit();
        context.getSharedPreferences("wxUserInfo", Context.MODE_PRIVATE)
                .edit().clear().commit();
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().clear().commit();

        context.getSharedPreferences("countreport", Context.MODE_PRIVATE)
                .edit().clear().commit();
        context.getSharedPreferences("progress", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("ZIXUN", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("QRCode", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("question_check", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("red_check", Context.MODE_PRIVATE).edit().clear().commit();

        // Clearing "musicInfo" leaves no stored track, so the next onResume finds no parsable
        // track and hides the mini player; clearing "quanxi" drops the flag saveQxValid writes,
        // and clearing "locale" drops the saved language pair onResume logs.
        context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("login_token", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("quanxi", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("locale", Context.MODE_PRIVATE).edit().clear().commit();

        context.getSharedPreferences("trial", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Deletes only the direct children of a directory. File.delete returns false for a non-empty
     * subdirectory and the result is ignored here, so nested folders and their contents stay; a
     * null root, a missing path or a plain file leaves everything untouched.
     */
    private static void deleteFiles(File root) {
        if (root != null && root.exists()) {
            if (root.isDirectory()) {
                File files[] = root.listFiles();
                if (files != null) {
                    for (File f : files) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Fallback used by loadServerUser when offline; it shows the nickname of the Member captured
     * in onCreateView and needs that member to be non-null.
     */
    private void showMemberName(Member m) {
        nicknameTv.setText(m.getNickname());
    }

    /**
     * Logout sequence. The push alias is removed with the current uid before anything is wiped,
     * then the local user table is emptied and its database closed, then resetLocalData clears
     * caches, properties and preferences, and only last is the login flag set to false.
     */
    private void performLogout() {
        JPushInterface.deleteAlias(context, CrashApplication.getInstance().getUid());
        UserStore userStore = new UserStore(context);
        userStore.deleteAllRows("users");
        userStore.closeDatabase();
        resetLocalData();
        CrashApplication.getInstance().setLogin(false);
    }

    public TextView welcomeTv;
    public ImageView loudspeakerIv;
    public ImageView messageIv;
    public ImageView headerIv;
    public RelativeLayout searchLayout;
    public ImageView addIv;

    public TextView guideBtn;
    public MediaPlayer player;
    public ImageView headImg;
    public TextView nicknameTv;
    public TextView lahyMoreTv;
    public TextView rjgtMoreTv;
    public ImageView codeIv;

    public BannerViewPager banner;
    public FrameLayout adLayout;
    public Animation fadeAnim;

    public LinearLayout animalLayout;
    public ImageView animalAdIv;
    public LinearLayout adultLayout;
    public ImageView adultAdIv;

    public LinearLayout dxsLayout;
    public LinearLayout yunshiLayout;

    public TextView yunshiTitleTv;

    public TextView yunshiMoreTv;
    public ImageView yunshiImgIv;

    public TextView todayTv;
    public RelativeLayout yunshiContentLayout;
    public Button yunshiViewBtn;
    /**
     * Id of the daily message from the home payload; it is assigned only when msgInfo has a
     * non-null content field, so it keeps its previous value otherwise.
     */
    public Integer msgId;

    public LinearLayout vipLayout;
    public TextView zwczMoreTv;
    public LinearLayout zwczListLayout;
    public LinearLayout lahyListLayout;
    public LinearLayout rjgtListLayout;
    public TextView wntjMoreTv;
    public RecyclerView wntjRecyclerView;
    public FmAlbumAdapter wntjAdapter;
    /**
     * The same list instance is handed to FmAlbumAdapter in initViews. fillWntjAlbums clears and
     * refills it in place instead of reassigning it, which is what keeps the adapter looking at
     * current data.
     */
    public List<FmAlbum> wntjAlbums = new ArrayList<FmAlbum>();

    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener requestHelper = new FadeInDisplayListener();
    public RelativeLayout kefuLayout;
    public ImageView kefuBtn;
    public IWXAPI wxApi;
    public ConstraintLayout constraintLayout;

    public RelativeLayout fmRelativelayout;
    public LinearLayout albumLayout;
    public ImageView albumDeleteIv;
    public RoundHomeImgView albumImg;
    public TextView albumTitleTv;
    public TextView albumTimeTv;
    public ImageView albumStartIv;
    /**
     * These three lists are replaced with new objects on every successful home load; renderFmItems
     * rebuilds the matching rows from them.
     */
    public List<FmAlbum> zwczAlbums = new ArrayList<FmAlbum>();
    public List<FmAlbum> lahyAlbums = new ArrayList<FmAlbum>();
    public List<FmAlbum> rjgtAlbums = new ArrayList<FmAlbum>();
    /**
     * Holds at most one track, restored from "musicInfo" in onResume. Every intent to MusicService
     * carries it as the "fmAlbum" extra, and every play control shows a toast and stops when it is
     * empty.
     */
    public List<FmTrack> trackList = new ArrayList<FmTrack>();
    /**
     * Passed as "currentMusic" by startMusicService; the other service intents in this class send
     * 0 directly.
     */
    public int currentIndex = 0;
    public MyFragmentTabHost tabHost;

    /**
     * Shared by the error path and the parse-failure path of loadHomeData, and set back to 0 after
     * a fully parsed response.
     */
    public int retryCount = 0;
    public JSONObject userInfo;
    public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    /**
     * Built once in onCreateView with loading, empty-uri and failure placeholders and memory and
     * disk caching; used for the daily image, the avatar and the mini-player cover.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
    public List<FmAds> adList = new ArrayList<FmAds>();
    public int screenWidth;
    public float screenDensity;

    public int activityId = 0;
    public Course course;

    public AlertDialog warnDialog;

    public com.ethanhua.skeleton.ViewSkeletonScreen adSkeleton;
    public com.ethanhua.skeleton.ViewSkeletonScreen zwczSkeleton;
    public com.ethanhua.skeleton.ViewSkeletonScreen lahySkeleton;
    public com.ethanhua.skeleton.ViewSkeletonScreen rjgtSkeleton;
    public static final int STATE_ERROR = 2;
    public static final int STATE_EMPTY = 0;
    public static final int STATE_CONTENT = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_OFFLINE = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;

    /**
     * Mirror of the service's play state. It is read from "musicInfo" in onCreateView and onResume
     * and overwritten by ISPLAYING broadcasts; startMusicService and the play controls choose
     * their control code from it.
     */
    public boolean isPlaying;
    /**
     * Last known playback position. It is restored from preferences in onResume, raised by
     * UPDATE_PROGRESS broadcasts only when the new value is positive, and sent to the service as
     * "currentProgress".
     */
    public int progress = 0;
    public int duration;
    public SharedPreferences musicPrefs;
    /**
     * True only when onResume parsed a stored track and the stored duration is above zero; it
     * alone decides whether the mini player is shown.
     */
    public boolean hasTrack = false;
    /**
     * Set when the user closes the mini player with its delete icon.
     */
    public boolean userStopped = false;
    public boolean loadedOnce = false;
    public boolean dataReady = false;

    public AlertDialog dialog;
    public Button commitBtn;
    public Button cancelBtn;
    public View dialogView;
    public boolean isRefreshing;

    /**
     * Loads the whole home payload for the current uid and fills every section from it. A network
     * error or any exception while parsing triggers another loadHomeData call while retryCount is
     * below 3; because the count is checked before it is incremented, failures at counts 0, 1 and
     * 2 each retry, and the failure at count 3 hides the ad area instead.
     */
    public void loadHomeData() {
        String path = "https://api.host.example/apiv3/app/index/v9/home/" + CrashApplication.getInstance().getUid();
        path = UrlBuilder.appendAppParams(path);

        Log.i("url=", path);
        new AuthRequest(context, Request.Method.GET, path, "index_home", false) {

            @Override
            public void onError(VolleyError error) {
                // The pull-to-refresh spinner is stopped on every error so the user can pull again
                // even when retries are exhausted.
                error.printStackTrace();
                refreshLayout.setRefreshing(false);

                // Example: a fourth consecutive failure finds retryCount at 3, so no new request
                // is made and the ad frame becomes INVISIBLE, keeping its space in the layout.
                if (retryCount < 3) {
                    loadHomeData();
                } else {
                    adLayout.setVisibility(View.INVISIBLE);
                }

                retryCount++;
            }

            @Override
            public void onSuccess(String results) {

                Log.i("TAG", "onMySuccess: " + results);

                try {
                    // The spinner is stopped before parsing so it also stops when the JSON below
                    // throws.
                    refreshLayout.setRefreshing(false);
                    JSONObject result = new JSONObject(results);
                    // Any nonzero code only shows the server's "message" toast; no retry happens,
                    // the loading bar stays visible and the skeleton placeholders stay up.
                    if (result.getInt("code") == 0) {
                        loadingBar.setVisibility(View.GONE);
                        adList.clear();

                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        JSONObject dataObj = result.getJSONObject("data");

                        // getJSONArray and getJSONObject throw JSONException when a key is missing
                        // or has the wrong type, so all seven of these keys must be present;
                        // otherwise control jumps to the catch block and the attempt counts as a
                        // failure.
                        JSONArray adArray = dataObj.getJSONArray("adList");
                        JSONArray zwczarry = dataObj.getJSONArray("fmList4ZWCZ");
                        JSONArray lahyarry = dataObj.getJSONArray("fmList4LAHY");
                        JSONArray rjgtarry = dataObj.getJSONArray("fmList4RJGT");
                        JSONArray wntjarry = dataObj.getJSONArray("fmList4WNTJ");
                        JSONObject qxreport = dataObj.getJSONObject("qxreport");

                        JSONObject dxsxm = dataObj.getJSONObject("dxsxm");
                        JSONObject adultCpStatus = dataObj.getJSONObject("adultCpStatus");

                        Log.i("adArray", adArray.toString());
                        // adList is replaced with a new list; bannerPageListener reads the field
                        // at click time, so taps map to the new ads.
                        adList = parseAds(adArray);
                        if (adList.size() > 0) {
                            adLayout.setVisibility(View.VISIBLE);
                            // The banner is only configured while the host activity exists and is
                            // not finishing, because this callback can arrive after the user has
                            // left.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                setupBanner();
                            }
                        } else {
                            adLayout.setVisibility(View.GONE);
                        }

                        // isNull is true both for a missing key and for an explicit JSON null, so
                        // either skips the update and leaves the previous text and msgId in place.
                        if (!dataObj.isNull("msgInfo") && !dataObj.getJSONObject("msgInfo").isNull("content")) {
                            todayTv.setText(dataObj.getJSONObject("msgInfo").getString("content"));
                            msgId = dataObj.getJSONObject("msgInfo").getInt("id");
                        }

                        if (!dataObj.isNull("msgInfo") && !dataObj.getJSONObject("msgInfo").isNull("path")) {

                            // An absolute http path is loaded as given; any other path is treated
                            // as relative and appended to a fixed image host. Example:
                            // "/img/today.png" becomes that host followed by "/img/today.png".
                            if (StringUtils.isNotBlank(dataObj.getJSONObject("msgInfo").getString("path")) && dataObj.getJSONObject("msgInfo").getString("path").startsWith("http")) {

                                com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                                        .displayImage(dataObj.getJSONObject("msgInfo").getString("path"),
                                                yunshiImgIv, imageOptions);

                            } else {

                                com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                                        .displayImage(
                                                "https://oss.host.example"
                                                        + dataObj.getJSONObject("msgInfo").getString("path"),
                                                yunshiImgIv, imageOptions);
                            }
                        }

                        // Each section is parsed into a fresh list and its rows are rebuilt at
                        // once; parseAlbumList returns an empty list on bad data, which simply
                        // leaves that section empty.
                        zwczAlbums = parseAlbumList(zwczarry);
                        renderFmItems("fm", zwczListLayout, zwczAlbums);

                        lahyAlbums = parseAlbumList(lahyarry);
                        renderFmItems("fm", lahyListLayout, lahyAlbums);

                        rjgtAlbums = parseAlbumList(rjgtarry);
                        renderFmItems("fm", rjgtListLayout, rjgtAlbums);

                        // The recommended grid is filled in place rather than replaced, so its
                        // adapter keeps the same list object.
                        fillWntjAlbums(wntjarry);

                        Log.i("qxreport", String.valueOf(qxreport.optBoolean("isvalid")));
                        // The flag is persisted only when the key exists; without it the value
                        // saved by an earlier load stays in the "quanxi" preferences.
                        if (qxreport.has("isvalid")) {
                            saveQxValid(qxreport.getBoolean("isvalid"));
                        }

                        // This method only ever shows these tiles; a later payload with isvalid
                        // false does not hide a tile an earlier payload revealed.
                        if (dxsxm.has("isvalid") && dxsxm.getBoolean("isvalid")) {
                            dxsLayout.setVisibility(View.VISIBLE);
                        }
                        if (adultCpStatus.has("isvalid") && adultCpStatus.getBoolean("isvalid")) {
                            adultLayout.setVisibility(View.VISIBLE);
                            // The promo image URL is read from the same status object only after
                            // isvalid is confirmed; a missing "img" key throws and sends control
                            // to the catch block.
                            com.bumptech.glide.Glide.with(context).load(adultCpStatus.getString("img")).into(adultAdIv);
                        }

                        // The shimmer placeholders are hidden only after every step above
                        // succeeded, so a parse failure leaves them on screen while the retry
                        // runs.
                        adSkeleton.hide();
                        zwczSkeleton.hide();
                        lahySkeleton.hide();
                        rjgtSkeleton.hide();
                        // Resetting here gives the next refresh its full set of retries.
                        retryCount = 0;
                    } else {
                        Toast.makeText(context, result.getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Same retry rule as onError, except that the final failure also shows the
                    // connect-failed toast before hiding the ad frame.
                    if (retryCount < 3) {
                        loadHomeData();
                    } else {
                        Toast.makeText(context, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT)
                                .show();
                        adLayout.setVisibility(View.INVISIBLE);
                    }
                    retryCount++;
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Wires every tap on the home view. It needs initViews to have bound all view fields first,
     * which onCreateView guarantees; the listeners read shared fields such as trackList, isPlaying
     * and progress at click time, not when they are bound.
     */
    private void bindClickListeners() {
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, V9LoginByWxActivity.class);
                startActivity(intent);
            }
        });

        loudspeakerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "isPlay" in the "home_music" preferences is the same flag startBgMusic reads to
                // decide whether to start.
                PrefsManager prefs = new PrefsManager(context, "home_music");
                // Three states: no player yet creates one, a playing player is paused, and a
                // paused player is resumed; the icon and the saved flag follow each change.
                if (player == null) {
                    loudspeakerIv.setImageResource(R.mipmap.home_icon_loudspeaker);
                    prefs.putBoolean("isPlay", true);
                    // The flag is saved as true before startBgMusic runs, so its early return for
                    // a disabled flag is not taken on this path.
                    startBgMusic(R.raw.v9_music_1);
                } else if (player.isPlaying()) {
                    loudspeakerIv.setImageResource(R.mipmap.home_icon_loudspeaker_pause);
                    player.pause();
                    prefs.putBoolean("isPlay", false);
                } else {
                    loudspeakerIv.setImageResource(R.mipmap.home_icon_loudspeaker);
                    player.start();
                    prefs.putBoolean("isPlay", true);
                }
            }
        });

        messageIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The analytics event is sent before the checks, so it is recorded even when the
                // user is offline or a guest.
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_NOTIFYCENTRE, PageSource.V9_HOME);
                // Connectivity is checked before guest status, so an offline guest sees the
                // network toast rather than the login prompt.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {

                    if (CrashApplication.isGuester()) {
                        showLoginWarning();
                        return;
                    }

                    Intent intent = new Intent(getActivity(), V9MessageCenterActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getString(R.string.information_notwork_need), Toast.LENGTH_SHORT).show();
                }
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_SEARCHCENTRE, PageSource.V9_HOME);
                Intent intent = new Intent(context, V9SearchActivity.class);
                startActivity(intent);
            }
        });

        guideBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9GuideActivity.class);
                startActivity(intent);
            }
        });

        addIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup and its header view are built on the first tap only and reused
                // afterwards, so bindScanSignVersion attaches its listeners once.
                if (addPopup == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    headerView = layoutInflater.inflate(R.layout.v9_home_header_add, null);

                    scanTv = (TextView) headerView.findViewById(R.id.home_scan_tv);
                    signTv = (TextView) headerView.findViewById(R.id.home_sign_tv);
                    versionTv = (TextView) headerView.findViewById(R.id.home_version_tv);

                    bindScanSignVersion();

                    applyBadgeIcon(R.drawable.icon_home_scan_new, scanTv);
                    applyBadgeIcon(R.drawable.icon_home_task_new, signTv);
                    applyBadgeIcon(R.drawable.icon_card, versionTv);

                    addPopup = new PopupWindow(headerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    addPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    addPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                // These settings are reapplied on every tap, including to a popup created earlier.
                addPopup.setFocusable(true);
                addPopup.setOutsideTouchable(true);
                addPopup.setTouchable(true);
                // PopupWindow relies on a background drawable to receive touches outside its
                // content on older platform versions, so the empty BitmapDrawable is what lets an
                // outside tap dismiss it there.
                addPopup.setBackgroundDrawable(new BitmapDrawable());

                int[] location = new int[2];
                v.getLocationOnScreen(location);

                // The popup is placed 20 pixels below the icon's bottom edge. Example: an icon
                // whose top is at y 100 and whose height is 48 gives yOffset 168, anchored to the
                // top right of the window.
                int yOffset = location[1] + v.getHeight() + 20;
                addPopup.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, 0, yOffset);
            }
        });

        // The whole card and its view button open the same screen through openYunshi, which
        // handles guests itself.
        yunshiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openYunshi();
            }
        });

        yunshiViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openYunshi();
            }
        });

        animalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCpAnimal();
            }
        });

        adultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCount();
            }
        });

        dxsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDxsPage();
            }
        });

        vipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabHost.setCurrentTab(1);
            }
        });

        zwczMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four "more" links send the same analytics event and differ only in the
                // category id passed to openFmHome.
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSE, PageSource.V9_HOME);
                openFmHome("103101");
            }
        });

        lahyMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSE, PageSource.V9_HOME);
                openFmHome("103102");
            }
        });

        rjgtMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSE, PageSource.V9_HOME);
                openFmHome("103104");
            }
        });

        wntjMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSE, PageSource.V9_HOME);
                openFmHome("103108");
            }
        });

        // Play button of the mini player. Offline shows a toast. Types 0 and 1 from
        // getWindowNetworkType go straight to startMusicService, which itself chooses control 12
        // or 9 from isPlaying. On a mobile type a playing track gets control 12, a first play
        // without prior consent shows showFmNetworkDialog, and a play with consent given sends
        // control 2.
        albumStartIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // getWindowNetworkType is queried afresh for each comparison, so each one
                    // reflects connectivity at that moment.
                    if (getWindowNetworkType(context) != 2 &&
                            getWindowNetworkType(context) != 3 &&
                            getWindowNetworkType(context) != 4 &&
                            getWindowNetworkType(context) != 5) {
                        // not on a mobile network
                        if (trackList.size() == 0) {
                            Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startMusicService(currentIndex, R.id.album_start);
                        return;
                    }

                    // While playing on mobile data the button acts without the data prompt and
                    // switches the icon back to the start image.
                    if (isPlaying) {
                        if (trackList.size() == 0) {
                            Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(context, MusicService.class);
                        intent.putExtra("control", 12);
                        intent.putExtra("currentMusic", 0);
                        intent.putExtra("currentProgress", progress);
                        // trackList is an ArrayList, which implements Serializable, so the cast
                        // succeeds for the list object.
                        intent.putExtra("fmAlbum", (Serializable) trackList);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intent);
                        } else {
                            context.startService(intent);
                        }
                        albumStartIv.setBackgroundResource(R.drawable.album_start);
                        return;
                    }

                    // flagS is set to true only from the dialog's confirm button, so
                    // this prompt shows until the user accepts once.
                    if (!AppConfig.flagS) {
                        // The dialog's confirm button starts playback itself, so this tap returns
                        // without sending anything.
                        showFmNetworkDialog();
                        return;
                    }

                    if (trackList.size() == 0) {
                        Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reached only after the data prompt has been confirmed once in this process,
                    // since flagS is a static field.
                    AnalyticsEventUtil.sendCountlyEvent(TrackEvent.ATVOICE_PLAY, PageSource.V9_HOME);
                    Intent intent = new Intent(context, MusicService.class);
                    intent.putExtra("control", 2);
                    intent.putExtra("currentMusic", 0);
                    intent.putExtra("fmAlbum", (Serializable) trackList);
                    intent.putExtra("currentProgress", progress);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                } else {
                    Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
                }
            }
        });

        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The album id comes from the preferences rather than from trackList; when none
                // was stored, -1 is passed to the detail screen.
                SharedPreferences musicPrefs = context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
                if (trackList.size() == 0) {
                    Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                } else {
                    if (musicPrefs != null) {
                        AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSEDETAIL, PageSource.V9_HOME);
                        int albumId = musicPrefs.getInt("albumId", -1);
                        musicPrefs.getInt("trackId", -1);

                        Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                        intent.putExtra("albumid", albumId);
                        startActivity(intent);
                    }
                }
            }
        });

        albumDeleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the mini player clears all of "musicInfo", so the next onResume finds no
                // stored track and keeps the player hidden.
                userStopped = true;
                SharedPreferences musicPrefs = context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE);

                // The in-memory trackList is untouched by this clear, which is why the stop intent
                // below can still send it.
                musicPrefs.edit().clear().commit();

                fmRelativelayout.setVisibility(View.GONE);

                if (trackList.size() == 0) {
                    Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                } else {

                    Intent intent = new Intent(context, MusicService.class);

                    intent.putExtra("control", 12);
                    intent.putExtra("currentMusic", 0);
                    intent.putExtra("currentProgress", progress);
                    intent.putExtra("fmAlbum", (Serializable) trackList);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                    albumStartIv.setBackgroundResource(R.drawable.album_start);
                }
            }
        });

        kefuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, then guest status, and only then is the WeChat
                // API created and asked whether the WeChat app is installed.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (CrashApplication.isGuester()) {
                        showLoginWarning();
                        return;
                    }

                    IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
                    // The customer-service request is sent only when the WeChat app is installed;
                    // otherwise a toast explains the missing app.
                    if (iwxapi.isWXAppInstalled()) {
                        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                        req.corpId = "YOUR_CORP_ID";
                        req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
                        iwxapi.sendReq(req);
                    } else {
                        Toast.makeText(context, getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns 0 when offline, 1 on wifi, 2/3/4 on 2G/3G/4G and 5 on other mobile networks.
     */
    public static int getWindowNetworkType(Context context) {
        // Wi-Fi is tested first, so a device connected or connecting on both Wi-Fi and mobile data
        // reports 1.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = manager.getActiveNetworkInfo();
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                return 1;
            }
        }
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null) {
            NetworkInfo.State state = mobileInfo.getState();
            String subtypeName = mobileInfo.getSubtypeName();
            if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                // The case values follow the platform's TelephonyManager network-type numbering,
                // read from the active network. Example: subtype 13 returns 4 and subtype 2
                // returns 2.
                switch (activeInfo.getSubtype()) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        return 2;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        return 3;
                    case 13:
                        return 4;
                    default:
                        // Unlisted subtypes fall back to the subtype name. Example: an unlisted
                        // subtype named "TD-SCDMA", "WCDMA" or "CDMA2000", in any letter case,
                        // returns 3; any other name returns 5.
                        if (!subtypeName.equalsIgnoreCase("TD-SCDMA") && !subtypeName.equalsIgnoreCase("WCDMA")
                                && !subtypeName.equalsIgnoreCase("CDMA2000")) {
                            return 5;
                        }
                        return 3;
                }
            }
        }
        // Reached when neither Wi-Fi nor mobile data is connected or connecting.
        return 0;
    }

    /**
     * Binds every view field from rootView, sets up the recommended grid and the pull-to-refresh,
     * and shows shimmer skeletons over the ad area and the three album lists until loadHomeData
     * succeeds. It must run before bindClickListeners and loadHomeData, which use these fields.
     */
    private void initViews() {
        initScreenMetrics();

        loadingBar = (ProgressBar) rootView.findViewById(R.id.home_progressBar);
        hasLoginLayout = (FrameLayout) rootView.findViewById(R.id.framelayout_haslogin);
        loginLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_login);
        welcomeTv = (TextView) rootView.findViewById(R.id.home_welcome);
        loudspeakerIv = (ImageView) rootView.findViewById(R.id.home_loudspeaker);
        messageIv = (ImageView) rootView.findViewById(R.id.home_message);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.home_search_rl);
        addIv = (ImageView) rootView.findViewById(R.id.home_add);

        guideBtn = (TextView) rootView.findViewById(R.id.guide_btn);
        headImg = (ImageView) rootView.findViewById(R.id.my_head_img);
        nicknameTv = (TextView) rootView.findViewById(R.id.member_name);
        codeIv = (ImageView) rootView.findViewById(R.id.code_iv);
        banner = (BannerViewPager) rootView.findViewById(R.id.banner);
        adLayout = (FrameLayout) rootView.findViewById(R.id.fl_ad);

        animalLayout = (LinearLayout) rootView.findViewById(R.id.home_animal_ll);
        animalAdIv = (ImageView) rootView.findViewById(R.id.animal_ad_iv);
        adultLayout = (LinearLayout) rootView.findViewById(R.id.home_adult_ll);
        adultAdIv = (ImageView) rootView.findViewById(R.id.adult_ad_iv);
        dxsLayout = (LinearLayout) rootView.findViewById(R.id.home_dxs_ll);
        yunshiLayout = (LinearLayout) rootView.findViewById(R.id.home_yunshi_ll);
        yunshiTitleTv = (TextView) rootView.findViewById(R.id.yunshi_title_click);
        yunshiMoreTv = (TextView) rootView.findViewById(R.id.yunshi_more_click);
        yunshiImgIv = (RoundHomeImgView) rootView.findViewById(R.id.yunshi_img_left_iv);
        todayTv = (TextView) rootView.findViewById(R.id.yunshi_today_tv);
        yunshiContentLayout = (RelativeLayout) rootView.findViewById(R.id.yunshi_content_rl);
        yunshiViewBtn = (Button) rootView.findViewById(R.id.yunshi_view_tv);
        vipLayout = (LinearLayout) rootView.findViewById(R.id.home_vip_ll);
        zwczMoreTv = (TextView) rootView.findViewById(R.id.zwcz_more_click);
        zwczListLayout = (LinearLayout) rootView.findViewById(R.id.zwcz_list_ll);
        lahyMoreTv = (TextView) rootView.findViewById(R.id.lahy_more_click);
        lahyListLayout = (LinearLayout) rootView.findViewById(R.id.lahy_list_ll);
        rjgtMoreTv = (TextView) rootView.findViewById(R.id.rjgt_more_click);
        rjgtListLayout = (LinearLayout) rootView.findViewById(R.id.rjgt_list_ll);
        wntjMoreTv = (TextView) rootView.findViewById(R.id.wntj_more_click);
        wntjRecyclerView = (RecyclerView) rootView.findViewById(R.id.wntj_recycler_view);
        // GridLayoutManager extends LinearLayoutManager, so the two-column grid can be held in
        // this variable and given a vertical orientation.
        LinearLayoutManager mLinearLayoutManager1 = new GridLayoutManager(getActivity(), 2);
        mLinearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        wntjRecyclerView.setLayoutManager(mLinearLayoutManager1);
        // With nested scrolling off, the grid moves with the rest of the page instead of scrolling
        // inside it.
        wntjRecyclerView.setNestedScrollingEnabled(false);
        // The adapter keeps the wntjAlbums list object, which fillWntjAlbums refills in place.
        wntjAdapter = new FmAlbumAdapter(context, wntjAlbums);
        wntjRecyclerView.setAdapter(wntjAdapter);
        wntjRecyclerView.setHasFixedSize(false);

        kefuLayout = (RelativeLayout) rootView.findViewById(R.id.kefu_rl);
        kefuBtn = (ImageView) rootView.findViewById(R.id.kefu_btn);
        fmRelativelayout = (RelativeLayout) rootView.findViewById(R.id.fm_relativelayout);

        albumLayout = (LinearLayout) rootView.findViewById(R.id.album_ll);
        albumDeleteIv = (ImageView) rootView.findViewById(R.id.album_delete);
        albumImg = (RoundHomeImgView) rootView.findViewById(R.id.album_img);
        albumTitleTv = (TextView) rootView.findViewById(R.id.album_title);
        albumTimeTv = (TextView) rootView.findViewById(R.id.album_time);
        albumStartIv = (ImageView) rootView.findViewById(R.id.album_start);
        // isPlaying was read from "musicInfo" just before initViews, so the button shows the stop
        // image while a track is playing.
        if (isPlaying) {
            albumStartIv.setBackgroundResource(R.drawable.album_stop);
        } else {
            albumStartIv.setBackgroundResource(R.drawable.album_start);
        }
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_home);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull reloads the home payload and also refreshes the greeting, which depends on the
        // current hour.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomeData();
                updateGreeting();
            }
        });

        // The ad skeleton shimmers over 2000 ms and the list skeletons over 500 ms at a 20 degree
        // angle; loadHomeData hides all four together after a fully parsed response.
        adSkeleton = Skeleton.bind(adLayout)
                .load(R.layout.v9_skeleton_home_ad_layout)
                .shimmer(true)
                .duration(2000)
                .color(R.color.shimmer_color)
                .show();

        zwczSkeleton = Skeleton.bind(zwczListLayout)
                .load(R.layout.skeleton_home_online_layout)
                .shimmer(true)
                .angle(20)
                .duration(500)
                .color(R.color.shimmer_color)
                .show();

        lahySkeleton = Skeleton.bind(lahyListLayout)
                .load(R.layout.skeleton_home_online_layout)
                .shimmer(true)
                .angle(20)
                .duration(500)
                .color(R.color.shimmer_color)
                .show();

        rjgtSkeleton = Skeleton.bind(rjgtListLayout)
                .load(R.layout.skeleton_home_online_layout)
                .shimmer(true)
                .angle(20)
                .duration(500)
                .color(R.color.shimmer_color)
                .show();
    }

    /**
     * Switches the app resources to a language tag. null restores the device default, "en",
     * "zh-Hans" and "zh-Hant" map to fixed locales, and any other value leaves the configuration's
     * locale unchanged but still pushes the configuration back to the resources.
     */
    private void setLocale(String newValue) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();

        if (newValue == null) {
            conf.setLocale(Locale.getDefault());
        } else if (newValue.equals("en")) {
            conf.setLocale(Locale.ENGLISH);
        } else if (newValue.equals("zh-Hans")) {
            conf.setLocale(Locale.SIMPLIFIED_CHINESE);
        } else if (newValue.equals("zh-Hant")) {
            conf.setLocale(Locale.TRADITIONAL_CHINESE);
        }
        // updateConfiguration is deprecated; the class-level @SuppressWarnings("deprecation")
        // covers it.
        res.updateConfiguration(conf, dm);
    }

    /**
     * Decodes a drawable and scales it uniformly so its width equals the screen width, keeping the
     * aspect ratio. Example: a 540 by 300 bitmap on a 1080-pixel-wide screen gets scale 2.0 and
     * becomes 1080 by 600.
     */
    public Bitmap decodeResizedBitmap(int resId) {

        WindowManager wm = (WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scaleWidth = (float) width / w;
        float scaleHeight = scaleWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

        return resizedBitmap;
    }

    /**
     * Refills the recommended grid from the payload array. The list is cleared first;
     * notifyDataSetChanged runs only when the array is non-empty and every read succeeded, so an
     * empty array or an exception mid-way leaves the list changed without notifying the adapter.
     */
    private void fillWntjAlbums(JSONArray arry) {
        try {
            wntjAlbums.clear();
            final ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            if (arry.length() != 0) {
                // at most four recommended albums
                int count = Math.min(4, arry.length());
                for (int j = 0; j < count; j++) {
                    JSONObject json = arry.getJSONObject(j);
                    Log.i("fmitem", json.toString());
                    FmAlbum bean = objectMapper.readValue(json.toString(), FmAlbum.class);
                    // Duplicates are judged by FmAlbum.equals, so equal entries shrink the grid
                    // below four.
                    if (!wntjAlbums.contains(bean))
                        wntjAlbums.add(bean);
                }

                wntjAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a JSON array into FmAlbum objects with Jackson, ignoring unknown fields. A failure
     * on any element stops the loop and returns what was parsed so far: if the third element
     * fails, the first two are returned. An empty array gives an empty list, never null.
     */
    private List<FmAlbum> parseAlbumList(JSONArray albumArry) {
        List<FmAlbum> albumList = new ArrayList<FmAlbum>();
        try {
            final ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int aSize = albumArry.length();

            if (aSize != 0) {
                for (int j = 0; j < aSize; j++) {
                    JSONObject json = albumArry.getJSONObject(j);
                    FmAlbum bean = objectMapper.readValue(json.toString(), FmAlbum.class);
                    // Equal albums, by FmAlbum.equals, are kept only once, in first-seen order.
                    if (!albumList.contains(bean))
                        albumList.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return albumList;
    }

    /**
     * Same conversion for banner ads: partial results on failure, an empty list for an empty
     * array, and repeats by equals dropped.
     */
    private List<FmAds> parseAds(JSONArray adArray) {
        List<FmAds> adlist = new ArrayList<FmAds>();
        try {
            final ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int aSize = adArray.length();

            if (aSize != 0) {
                for (int j = 0; j < aSize; j++) {
                    JSONObject json = adArray.getJSONObject(j);
                    FmAds bean = objectMapper.readValue(json.toString(), FmAds.class);
                    if (!adlist.contains(bean)) adlist.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adlist;
    }

    /**
     * Maps a banner position to the ad at that index in adList and hands it to onAdClick. An index
     * past the list, or a number-parsing exception thrown inside onAdClick's link handling, lands
     * in the catch block, which only resets isRefreshing.
     */
    public BannerViewPager.OnClickBannerListener bannerPageListener = new BannerViewPager.OnClickBannerListener() {

        @Override
        public void onBannerClick(int position) {

            try {
                FmAds bean = adList.get(position);
                onAdClick(bean);

            } catch (Exception e) {
                isRefreshing = false;
                e.printStackTrace();
            }
        }
    };

    /**
     * Routes a tapped ad by its link. The checks run in order and the first matching substring
     * wins, so specific patterns are tested before the generic http fallback. Example: an http
     * link containing "activity/detail" opens the activity detail screen, not the web view.
     * Several targets require a logged-in user; guests get the login warning and the login screen
     * instead.
     */
    public void onAdClick(FmAds fm) {

        if (fm == null) {
            return;
        }

        if (StringUtils.isNotBlank(fm.getLinkurl()) && !"mobile://serverPush".equals(fm.getLinkurl())) {

            if (fm.getLinkurl().contains("activity/detail")) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_OFFLINECOURSEDETAIL, PageSource.V9_HOME_AD);
                // The id is whatever follows the last slash. Example: a link ending in
                // "/activity/detail/321" gives 321; a non-numeric tail throws, which
                // bannerPageListener catches.
                activityId = Integer.parseInt(fm.getLinkurl().substring(
                        fm.getLinkurl().lastIndexOf("/") + 1).toString());
                Intent intent = new Intent(context, V9ActivityDetailActivity.class);
                intent.putExtra("activityId", activityId);
                startActivity(intent);
            } else if (fm.getLinkurl().contains("/wap/fm/sound")) {
                if (CrashApplication.isGuester()) {
                    showLoginWarning();
                    return;
                }

                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_OFFLINECOURSEDETAIL, PageSource.V9_HOME_AD);
                // Example: ".../wap/fm/sound_12.html?albumId=34&from=ad" gives albumId 34, the
                // text between "albumId=" and the next "&", and trackId 12, the text between
                // "sound_" and the next dot.
                int albumId = Integer.parseInt(fm.getLinkurl().split("albumId=")[1].split("&")[0]);
                int trackId = Integer.parseInt(fm.getLinkurl().split("sound_")[1].split("\\.")[0]);
                Intent intent = new Intent(context, FMActivity.class);
                intent.putExtra("albumId", albumId);
                intent.putExtra("trackId", trackId);
                intent.putExtra("flag", 4);
                startActivity(intent);
            } else if (fm.getLinkurl().contains("/fm/album")) {
                if (CrashApplication.isGuester()) {
                    showLoginWarning();
                    return;
                }

                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSEDETAIL, PageSource.V9_HOME_AD);
                Map<String, Object> countlyEvents = new HashMap<String, Object>();
                countlyEvents.put("appVersion", "Android" + CrashApplication.version);
                countlyEvents.put("appPlat", "Android");
                Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", countlyEvents, 1);
                // Example: ".../fm/album/57?src=home" gives 57, the text after "/fm/album/" up to
                // the first question mark.
                int albumId = Integer.parseInt(fm.getLinkurl().split("/fm/album/")[1].split("\\?")[0]);

                Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                intent.putExtra("albumid", albumId);
                startActivity(intent);

            } else if (fm.getLinkurl().contains("mobile://coupon_index")) {
                // Coupon and VIP card links repeat showLoginWarning's toast and login screen
                // inline instead of calling it.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent login = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(login);
                    return;
                }

                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_COUPONCENTER, PageSource.V9_HOME_AD);
                Intent intent = new Intent(context, V9CouponCenterActivity.class);
                startActivity(intent);
            } else if (fm.getLinkurl().contains("mobile://vipcard")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent login = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(login);
                    return;
                }

                Intent intent = new Intent(context, V9VipCardActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
            } else if (fm.getLinkurl().contains("mobile://invitation")) {
                if (CrashApplication.isGuester()) {
                    showLoginWarning();
                    return;
                }

                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.TOINVITEVIEW, PageSource.V9_HOME_AD);
                Intent intent = new Intent(context, V9InviteFriendActivity.class);
                startActivity(intent);

            } else if (fm.getLinkurl().contains("mobile://recharge")) {
                if (CrashApplication.isGuester()) {
                    showLoginWarning();
                    return;
                }

                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.TO_APP_RECHARGE, PageSource.V9_HOME_AD);

                Map<String, Object> countlyEvents = new HashMap<String, Object>();
                countlyEvents.put("appVersion", "Android" + CrashApplication.version);
                countlyEvents.put("appPlat", "Android");
                countlyEvents.put("countlySource", "home");
                Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", countlyEvents, 1);

                Intent intent = new Intent(context, V9BuyVipActivity.class);
                intent.putExtra("productType", "home");
                startActivity(intent);

            } else if (fm.getLinkurl().contains("mobile://mzy")) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_MIMASAYING, PageSource.V9_HOME_AD);
                Intent intent = new Intent(context, V9MZYActivity.class);
                intent.putExtra("from", "home");
                startActivity(intent);
            } else if (fm.getLinkurl().contains("mobile://ohcard")) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_OHCARD, PageSource.V9_HOME_AD);
                Intent intent = new Intent(context, OhCardActivity.class);
                intent.putExtra("from", "home");
                startActivity(intent);
            } else if (fm.getLinkurl().contains("mobile://cp")) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_CPHOME, PageSource.V9_HOME_AD);
                tabHost.setCurrentTab(1);
            } else if (fm.getLinkurl().contains("/cp/app/product/")) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_CPSIMPLE, PageSource.V9_HOME_AD);
                try {
                    // Example: ".../cp/app/product/9" gives product 9; a non-numeric remainder
                    // throws and the catch below drops the tap silently.
                    String productUuid = fm.getLinkurl().split("/cp/app/product/")[1];
                    int productId = Integer.parseInt(productUuid);

                    final String url = HologramUrls.getIntroPagePath(context, productId);
                    Intent intent = new Intent(context, V9TravelWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", fm.getName());
                    startActivity(intent);
                } catch (Exception ex) {
                    // malformed link: ignored
                }
            } else if (fm.getLinkurl().contains("mobile://column_index")) {
                try {
                    // The page hint is committed synchronously to the "xx" preferences before tab
                    // 2 is selected.
                    SharedPreferences sp = context.getSharedPreferences("xx", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("page", "package");
                    editor.commit();

                    tabHost.setCurrentTab(2);
                } catch (Exception ex) {
                    // ignored
                }
            } else if (fm.getLinkurl().contains("mobile://column_detail")) {
                try {
                    String packageIdStr = fm.getLinkurl().split("id=")[1];
                    int packageId = Integer.parseInt(packageIdStr);
                    Intent intent = new Intent(context, V9FMPackageDetailActivity.class);
                    intent.putExtra("isOrder", false);
                    intent.putExtra("packageId", packageId);
                    intent.putExtra("title", fm.getName());
                    startActivity(intent);
                } catch (Exception ex) {
                    // malformed link: ignored
                }
            } else if (fm.getLinkurl().contains("mobile://em_2025spring")) {
                try {
                    Intent intent = new Intent(context, V9Em2025SpringActivity.class);
                    startActivity(intent);
                } catch (Exception ex) {
                    // ignored
                }
            } else if (fm.getLinkurl().contains("xiaoeknow.com")
                    || fm.getLinkurl().contains("xetslk.com")
                    || fm.getLinkurl().contains("citv.cn")) {
                try {
                    xiaoeLogin(fm.getLinkurl(), fm.getName());
                } catch (Exception ex) {
                    // ignored
                }
            } else if (fm.getLinkurl().startsWith("http")) {
                Intent intent = new Intent(context, V9TravelWebViewActivity.class);
                intent.putExtra("url", fm.getLinkurl());
                intent.putExtra("flag", "home");
                intent.putExtra("title", fm.getName());
                startActivity(intent);
                Log.i("ss=", fm.getLinkurl());
            }

        }
    }

    /**
     * Posts the current uid to the login endpoint and, on code 0, opens the target URL in the
     * dedicated web view with the returned token key and value as extras. Network errors only
     * print a stack trace; a nonzero code shows the response's "msg" field, not "message" as the
     * other calls use.
     */
    private void xiaoeLogin(final String url, final String title) {
        Log.i("xiaoe_login_init", "ajaxXiaoeLogin");
        String hostUrl = "https://api.host.example/apiv2/xiaoe/sdk/xe.sdk.account.login";
        hostUrl = UrlBuilder.appendAppParams(hostUrl);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
        new AuthRequest(context, Request.Method.POST, hostUrl, "ajaxXiaoeLogin", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String results) {
                // the response carries login tokens, so its body is not logged
                Log.i("xiaoe_result_post=", "response received");
                try {
                    JSONObject jsonObject = new JSONObject(results);
                    new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Missing token fields throw JSONException, caught below, so the web view
                        // is not opened without both values.
                        String tokenKey = data.getString("token_key");
                        String tokenValue = data.getString("token_value");
                        Intent intent = new Intent(context, V9XiaoeWebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        intent.putExtra("token_key", tokenKey);
                        intent.putExtra("token_value", tokenValue);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Feeds the ad cover paths to the banner in adList order, so a banner position equals an
     * adList index. With one image, looping is off and the timer, point and point-bottom values
     * are 10000, 0 and -10; with two or more, looping is on and they are 5, 6 and 7.
     */
    private void setupBanner() {
        List<String> adPhotoList = new ArrayList<String>();
        for (FmAds fm : adList) {
            adPhotoList.add(fm.getCoverpath());
            Log.i("Home adPhotoList {}", fm.getCoverpath());
        }
        banner.initBanner(adPhotoList, (adPhotoList.size() > 1)).addPageMargin(0, 0)
                .addStartTimer((adPhotoList.size() > 1) ? 5 : 10000)
                .addPoint((adPhotoList.size() > 1) ? 6 : 0)
                .addPointBottom((adPhotoList.size() > 1) ? 7 : -10)
                .addRoundCorners(10)
                .finishConfig()
                .addBannerListener(bannerPageListener);
    }

    /**
     * View holder for one album row; renderFmItems stores it as the row's tag.
     */
    public static class FmItemHolder {
        public View itemView;
        public TextView titleTv;
        public TextView subtitleTv;
        public ImageView photoIv;
        public ImageView vipIv;
        public LinearLayout detailLayout;

        public FmItemHolder(View v) {
            itemView = v;
            titleTv = (TextView) v.findViewById(R.id.title_tv);
            photoIv = (ImageView) v.findViewById(R.id.photo_iv);
            vipIv = (ImageView) v.findViewById(R.id.vip_iv);
            detailLayout = (LinearLayout) v.findViewById(R.id.toDetail);
        }
    }

    /**
     * Rebuilds one album section. Only the code "fm" does anything; the container is emptied first
     * so repeated loads never stack duplicate rows, and each row is added with full width, wrapped
     * height and weight 1.
     */
    public void renderFmItems(String code, LinearLayout fmLayout, List<FmAlbum> fmList) {
        Log.i("initData.code", String.valueOf(code));
        if ("fm".equals(code)) {
            fmLayout.removeAllViews();

            if (fmList.size() > 0) {
                FmItemHolder holder = null;

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                        (
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, 1
                        );

                for (int i = 0; i < fmList.size(); i++) {
                    View itemView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.v9_home_fm_item, fmLayout, false);
                    holder = new FmItemHolder(itemView);
                    itemView.setTag(holder);

                    // The album is captured per row as a final local, so each row's click opens
                    // its own album.
                    final FmAlbum album = fmList.get(i);
                    com.bumptech.glide.Glide.with(context).load(album.getPhotoPath()).into(holder.photoIv);

                    holder.titleTv.setText(album.getTitle());

                    Log.i("=====fm====", "bean.title:" + album.getTitle()
                            + ",bean.vip" + album.getVip()
                            + ",bean.free" + album.getFree());

                    // The badge is chosen in priority order: free, then VIP-free, then VIP
                    // discount, then paid. Example: an album with vip true and vipPrice 0 gets the
                    // VIP-free badge even if its price is above zero.
                    if ((album.getFree() != null && album.getFree()) || album.getIsFree()) {
                        holder.vipIv.setVisibility(View.VISIBLE);
                        holder.vipIv.setImageResource(R.mipmap.fm_icon_free);
                    } else if (album.getVip() != null && album.getVip()
                            && album.getVipPrice().compareTo(BigDecimal.ZERO) == 0) {
                        holder.vipIv.setVisibility(View.VISIBLE);
                        holder.vipIv.setImageResource(R.mipmap.fm_icon_vipfree);
                    } else if (album.getVip() != null && album.getVip()
                            && album.getVipPrice().compareTo(album.getPrice()) == -1) {
                        holder.vipIv.setVisibility(View.VISIBLE);
                        holder.vipIv.setImageResource(R.mipmap.fm_icon_discount);
                    } else {
                        holder.vipIv.setVisibility(View.VISIBLE);
                        holder.vipIv.setImageResource(R.mipmap.fm_icon_pay);
                    }

                    holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSEDETAIL, PageSource.V9_HOME);
                            Map<String, Object> countlyEvents = new HashMap<String, Object>();
                            countlyEvents.put("appVersion", "Android" + CrashApplication.version);
                            countlyEvents.put("appPlat", "Android");
                            countlyEvents.put("countlySource", "home");
                            Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", countlyEvents, 1);
                            Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                            // The album id goes under the lower-case key "albumid", the same key
                            // the other album-detail launches use.
                            intent.putExtra("albumid", album.getId());

                            context.startActivity(intent);
                        }
                    });

                    fmLayout.addView(itemView, layoutParams);
                }
            }
        }
    }

    /**
     * Loads the animated more-icon from the app assets into the four section headers through
     * Glide.
     */
    public void loadMoreIcons() {
        ImageView iv_moreIcon = (ImageView) rootView.findViewById(R.id.zwcz_more_iv);
        com.bumptech.glide.Glide.with(context).load("file:///android_asset/img/icon_more.gif").into(iv_moreIcon);

        iv_moreIcon = (ImageView) rootView.findViewById(R.id.lahy_more_iv);
        com.bumptech.glide.Glide.with(context).load("file:///android_asset/img/icon_more.gif").into(iv_moreIcon);

        iv_moreIcon = (ImageView) rootView.findViewById(R.id.rjgt_more_iv);
        com.bumptech.glide.Glide.with(context).load("file:///android_asset/img/icon_more.gif").into(iv_moreIcon);

        iv_moreIcon = (ImageView) rootView.findViewById(R.id.wntj_more_iv);
        com.bumptech.glide.Glide.with(context).load("file:///android_asset/img/icon_more.gif").into(iv_moreIcon);
    }

    /**
     * Picks the greeting from the current hour: 6 to 10 morning, 11 to 16 afternoon, 17 to 23
     * evening, and 0 to 5 night. Example: 17:05 gives the evening text and 05:59 the night text.
     */
    public void updateGreeting() {
        Calendar c = Calendar.getInstance();
        int curHour = c.get(Calendar.HOUR_OF_DAY);

        Log.i("home.initTopBg", String.valueOf(curHour));

        if (curHour >= 6 && curHour < 11) {
            welcomeTv.setText(getString(R.string.home_welcome_morning));
        } else if (curHour >= 11 && curHour < 17) {
            welcomeTv.setText(getString(R.string.home_welcome_afternoon));
        } else if (curHour >= 17 && curHour <= 23) {
            welcomeTv.setText(getString(R.string.home_welcome_evening));
        } else {
            welcomeTv.setText(getString(R.string.home_welcome_night));
        }
    }

    /**
     * Stores the flag under "isvalid" in the "quanxi" preferences with a synchronous commit;
     * resetLocalData clears this file.
     */
    public void saveQxValid(boolean valid) {
        SharedPreferences.Editor editor = context.getSharedPreferences("quanxi", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isvalid", valid);
        Log.i("home.qx.isvalid", String.valueOf(valid));
        editor.commit();
    }

    public void openCpAnimal() {
        startActivity(new Intent(getActivity(), V9CpAnimalActivity.class));
    }

    public void openCount() {
        Intent intent = new Intent(getActivity(), V9CountActivity.class);
        intent.putExtra("flag", 3);
        startActivity(intent);
    }

    /**
     * Guests get a toast and the login screen; only logged-in users send the analytics event and
     * open the screen.
     */
    public void openYunshi() {
        if (CrashApplication.isGuester()) {
            Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
            Intent login = new Intent(context, V9LoginByWxActivity.class);
            startActivity(login);
            return;
        } else {
            AnalyticsEventUtil.sendCountlyEvent(TrackEvent.DAILYFORTUNE, PageSource.V9_HOME);
            startActivity(new Intent(getActivity(),
                    V9YunshiActivity.class));
        }

    }

    /**
     * Asks the server for the user's status before opening a page: a qualifying user with the
     * survey done opens the course screen, one without it opens the survey, and anyone else opens
     * a fixed activity detail page. Errors, nonzero codes aside, are silent: missing booleans
     * throw inside the try and the tap does nothing.
     */
    public void openDxsPage() {
        String path = "https://api.host.example/apiv3/app/dxs/userCenter/home/" + CrashApplication.getInstance().getUid();
        path = UrlBuilder.appendAppParams(path);

        Log.i("url=", path);
        new AuthRequest(context, Request.Method.GET, path, "userCenter_home", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String results) {
                Log.i("TAG", "onMySuccess: " + results);
                try {
                    JSONObject result = new JSONObject(results);
                    if (result.getInt("code") == 0) {

                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                        JSONObject dataObj = result.getJSONObject("data");
                        if(dataObj.getBoolean("isDxsUser")) {
                            if (dataObj.getBoolean("isSurvey")) {
                                Intent intent = new Intent(context, V9DxsCourseActivity.class);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, V9DxsSurveyActivity.class);
                                context.startActivity(intent);
                            }
                        } else{
                            Intent intent = new Intent(context, V9ActivityDetailActivity.class);
                            intent.putExtra("activityId", 8670);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(context, result.getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // malformed response: ignored
                }

            }
        };
    }

    /**
     * Opens the album home screen filtered by the given category id string.
     */
    public void openFmHome(String id) {
        Log.i(tag, "toFmHome" + id);

        Intent intent = new Intent(context, V9FMHomeActivity.class);
        intent.putExtra("categoryId", id);
        startActivity(intent);
    }

    /**
     * Callers must return after it, since it only shows the warning toast and opens the login
     * screen.
     */
    public void showLoginWarning() {
        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
        startActivity(new Intent(context, V9LoginByWxActivity.class));
    }

    /**
     * Reached from showBuyDialog's commit button; it records the recharge event with source "home"
     * and passes productType "home" in a Bundle.
     */
    private void toBuyVip() {
        AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_VIPUP, PageSource.V9_HOME);
        Map<String, Object> countlyEvents = new HashMap<String, Object>();
        countlyEvents.put("appVersion", "Android" + CrashApplication.version);
        countlyEvents.put("appPlat", "Android");
        countlyEvents.put("countlySource", "home");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", countlyEvents, 1);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(getActivity(), V9BuyVipActivity.class);
        bundle.putString("productType", "home");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Validates the stored session token. Only a reply with success false and a non-null message
     * shows the token dialog; success true, a null message, network errors and unreadable replies
     * change nothing. getCurrentUser must be non-null here, which onResume assumes by calling it
     * only for non-guests inside a try block.
     */
    public void checkToken() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", "" + CrashApplication.getInstance().getCurrentUser().getId());
        params.put("sessionToken", CrashApplication.getInstance().getProperty("LOCAL_TOKEN"));
        String hostUrl = "https://api.host.example/apiv3/app/a2i/session/token/check";
        hostUrl = UrlBuilder.appendAppParams(hostUrl);
        new AuthRequest(context, Request.Method.POST, hostUrl, "token_check", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String results) {
                try {
                    Log.i("TAG", results);
                    JSONObject jsonObject = new JSONObject(results);
                    boolean success = jsonObject.getBoolean("success");
                    if (!success) {
                        if (jsonObject.isNull("message")) {
                            Log.i("tag", "null");
                        } else {
                            Log.i("tag", "mess");
                            showTokenDialog(jsonObject.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    public View tokenView;
    public AlertDialog warnDialog2;

    /**
     * Shows the session warning with two exits: reset password or log in again. Both dismiss the
     * dialog, run performLogout and open their screen. The dialog cannot be closed by an outside
     * tap or by a first back press, so the user must pick one.
     */
    public void showTokenDialog(String message) {
        tokenView = LayoutInflater.from(context).inflate(
                R.layout.home_token_dialog, null);

        TextView textView = (TextView) tokenView.findViewById(R.id.intro);
        Button resetButton = (Button) tokenView.findViewById(R.id.reset);
        Button login = (Button) tokenView.findViewById(R.id.login);

        textView.setText(message);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
                performLogout();

                Intent changePwdIntent = new Intent(context, V9ChangePasswordActivity.class);
                changePwdIntent.putExtra("from", "home");
                startActivity(changePwdIntent);
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warnDialog.dismiss();
                // The login exit also clears the two AppConfig session values, which the
                // reset-password exit leaves set.
                AppConfig.sessionValueC = null;
                AppConfig.sessionValueD = null;
                performLogout();

                Intent intent = new Intent(context, V9LoginByWxActivity.class);
                intent.putExtra("type", "login");
                startActivity(intent);
            }
        });

        warnDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();

        // The dialog is shown only while the host activity is in the foreground and not finishing;
        // otherwise it is created and never displayed.
        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing() && !warnDialog.isShowing()) {
            warnDialog.show();
            warnDialog.setCanceledOnTouchOutside(false);
            // The custom view is set after show() because an AlertDialog installs its default
            // layout when shown, which would replace a view set earlier.
            warnDialog.setContentView(tokenView);
            warnDialog.setOnKeyListener(dismissKeyListener);
        }

    }

    /**
     * Consumes back-key events with a repeat count of 0, so a normal back press does not close the
     * token dialog; returning false for held repeats leaves them to the default handling.
     */
    public DialogInterface.OnKeyListener dismissKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getRepeatCount() == 0) {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Counter for requestToken retries; onResume sets it to 0 before a fresh request.
     */
    private int tokenRetryCount = 0;

    /**
     * Check-then-increment: counts 0, 1 and 2 each allow one more request, so one reset yields at
     * most three extra attempts.
     */
    private void retryRequestToken() {
        if (tokenRetryCount < 3) {
            tokenRetryCount++;
            requestToken();
        }
    }

    /**
     * Fetches a new session token. A network error, success == false and an unreadable response
     * each call requestToken again, up to three retries after each reset in onResume.
     */
    public void requestToken() {
        String deviceModel = Build.MODEL;
        String vendor = Build.MANUFACTURER;

        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", "" + CrashApplication.getInstance().getCurrentUser().getId());
        params.put("device_name", vendor + " " + deviceModel);
        params.put("appversion", CrashApplication.version);
        String hostUrl = "https://api.host.example/apiv3/app/a2i/session/token/get";
        hostUrl = UrlBuilder.appendAppParams(hostUrl);
        new AuthRequest(context, Request.Method.POST, hostUrl, "token_check", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                retryRequestToken();
            }

            @Override
            public void onSuccess(String results) {
                try {
                    JSONObject jsonObject = new JSONObject(results);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        JSONObject result = (JSONObject) jsonObject.get("data");
                        // The new token is stored under LOCAL_TOKEN, so the next onResume
                        // validates it with checkToken instead of requesting again.
                        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", result.getString("token"));
                    } else {
                        retryRequestToken();
                    }
                } catch (Exception e) {
                    retryRequestToken();
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Mobile data prompt. Confirming sets flagS and either sends control 8 or starts
     * playback. Cancelling sends control 6 when something is playing.
     */
    public void showFmNetworkDialog() {
        AlertDialog.Builder fmWarnDialog = new AlertDialog.Builder(context);
        fmWarnDialog.setMessage(R.string.fm_network);
        fmWarnDialog.setTitle(R.string.fm_dialog_title);
        fmWarnDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(context, R.string.fm_startplay, Toast.LENGTH_SHORT).show();

                // On confirm, a playing track gets control 8 and the play_stop image; otherwise
                // the track is started through startMusicService. flagS is set only when an intent
                // was actually sent, so an empty trackList keeps the prompt for next time.
                if (isPlaying) {
                    Intent intent = new Intent(context, MusicService.class);
                    intent.putExtra("control", 8);
                    intent.putExtra("fmAlbum", (Serializable) trackList);
                    intent.putExtra("currentMusic", 0);
                    intent.putExtra("currentProgress", progress);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                    albumStartIv.setBackgroundResource(R.drawable.play_stop);
                    AppConfig.flagS = true;

                } else {

                    if (trackList.size() == 0) {
                        Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                    } else {
                        startMusicService(currentIndex, R.id.btnStartStop);
                        AppConfig.flagS = true;
                    }

                }

            }
        });
        fmWarnDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Cancel sends control 6 only while something is playing and sets the play_start
                // image; the prompt stays unconfirmed either way.
                if (isPlaying) {
                    Intent intent = new Intent(context, MusicService.class);
                    intent.putExtra("control", 6);
                    intent.putExtra("currentMusic", 0);
                    intent.putExtra("fmAlbum", (Serializable) trackList);
                    intent.putExtra("currentProgress", progress);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                    albumStartIv.setBackgroundResource(R.drawable.play_start);
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = fmWarnDialog.create();
        alert.show();
    }

    /**
     * Builds the VIP purchase prompt from a custom layout. Commit needs network: online it opens
     * the purchase flow and closes, offline it shows a toast and stays open. It is not cancelable,
     * so only its two buttons close it.
     */
    public void showBuyDialog() {
        dialogView = LayoutInflater.from(context).inflate(
                R.layout.buy_dialog, null);

        commitBtn = (Button) dialogView.findViewById(R.id.btn_commit);
        cancelBtn = (Button) dialogView.findViewById(R.id.btn_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        commitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    toBuyVip();

                    // The button closes whatever the shared dialog field holds at tap time, which
                    // is this dialog unless another show method has replaced it since.
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        builder.setView(dialogView);
        dialog = builder.create();
        dialog.setCancelable(false);

        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing()) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

    }

    /**
     * Reads the default display's pixel width and density into screenWidth and screenDensity.
     */
    public void initScreenMetrics() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
        screenDensity = outMetrics.density;
    }

    /**
     * Toggles playback through the service: when isPlaying is true it sends control 12 and shows
     * the start image, otherwise control 9 and the stop image. The intent always carries i as
     * currentMusic, the current progress and trackList. Any exception, including one from starting
     * the service, is only printed.
     */
    private void startMusicService(int i, int position) {
        try {
            Intent intent = new Intent(context, MusicService.class);
            intent.putExtra("currentMusic", i);
            intent.putExtra("currentProgress", progress);
            intent.putExtra("fmAlbum", (Serializable) trackList);
            if (isPlaying) {
                intent.putExtra("control", 12);
                albumStartIv.setBackgroundResource(R.drawable.album_start);
            } else {
                intent.putExtra("control", 9);
                albumStartIv.setBackgroundResource(R.drawable.album_stop);
            }
            // From Android O on, a background-capable start goes through startForegroundService;
            // older versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts looping background music at half volume unless the "isPlay" flag, default true, is
     * false, in which case only the paused icon is shown. Any existing player is stopped and
     * released first, so at most one MediaPlayer is held.
     */
    private void startBgMusic(int soundId) {

        PrefsManager prefs = new PrefsManager(context, "home_music");
        boolean bgPlayStatus = prefs.getBoolean("isPlay", true);

        if (!bgPlayStatus) {
            loudspeakerIv.setImageResource(R.mipmap.home_icon_loudspeaker_pause);
            return;
        }

        if (player != null) {
            player.stop();
            player.release();
        }

        player = MediaPlayer.create(context, soundId);
        player.setVolume(0.5f, 0.5f);
        player.setLooping(true);
        player.start();
    }

    /**
     * Fills the user header from the cached JSON in LOCAL_USER_INFOS. A blank cache, unparsable
     * JSON or any exception thrown by fillUserBase, such as a missing key, falls back to
     * loadServerUser.
     */
    private void loadLocalUser() {

        Log.i("initUserid", "");
        try {
            String userLocal = app.getProperty("LOCAL_USER_INFOS");

            if (StringUtils.isNotBlank(userLocal)) {
                userInfo = new JSONObject(userLocal);
                Log.i("userInfo", userLocal);
                fillUserBase();
            } else {
                loadServerUser();
            }
        } catch (Exception e) {
            loadServerUser();
        }
    }

    /**
     * Fetches the full member record. Offline, the header falls back to the locally known member
     * name; a uid of 0 or less makes no request.
     */
    public void loadServerUser() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showMemberName(member);
            return;
        }
        Log.i("home_getServerUser_uid", String.valueOf(CrashApplication.getInstance().getUid()));
        if (CrashApplication.getInstance().getUid() <= 0) {
            return;
        }

        String path = "https://api.host.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid();
        path = UrlBuilder.appendAppParams(path);

        Log.i("home_getServerUser_url=", path);
        new AuthRequest(context, Request.Method.GET, path, "member_info", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String results) {
                try {
                    Log.i("home_getServerUser_res", "onMySuccess: " + results);
                    JSONObject result = new JSONObject(results);
                    JSONObject data = result.getJSONObject("data");
                    // The "user" field is read as a string and parsed again, so the server must
                    // send the user as JSON text or an object that getString can render.
                    String userJson = data.getString("user");
                    userInfo = new JSONObject(userJson);

                    // Level name and id are merged into the in-memory userInfo only; the cached
                    // property below stores the raw user string without them.
                    if(data.has("levelName") && StringUtils.isNotBlank(data.getString("levelName"))) {
                        userInfo.put("levelName",data.getString("levelName"));
                    }

                    if(data.has("levelId")) {
                        int gradeId = data.getInt("levelId");
                        userInfo.put("levelId", gradeId);
                    }

                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userJson);

                    fillUserBase();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Fills avatar, nickname and code badge from userInfo when its id is positive. getString
     * throws for any missing key among "photoM", "nickname" and "code", and the exception
     * propagates to the caller. Example: a cached record without "photoM" makes loadLocalUser fall
     * back to the server.
     */
    public void fillUserBase() throws Exception {

        Log.i("my_fillUserBase_id", String.valueOf(userInfo.getInt("id")));
        Log.i("my_fillUserBase_user", String.valueOf(userInfo.toString()));
        if (userInfo != null && userInfo.has("id") && userInfo.getInt("id") > 0) {

            if (StringUtils.isNotBlank(userInfo.getString("photoM"))) {

                // A relative avatar path is appended to the fixed image host, as in the
                // daily-message image.
                if (userInfo.getString("photoM").startsWith("http")) {

                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(userInfo.getString("photoM"),
                            headImg, imageOptions);

                } else {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                            "https://oss.host.example"
                                    + userInfo.getString("photoM"), headImg, imageOptions);
                }

            }
            nicknameTv.setText(userInfo.getString("nickname"));

            // Codes "1" through "9" each pick a matching badge image; any other value leaves the
            // image from the previous fill in place.
            String code = userInfo.getString("code");
            if ("1".equals(code)) {
                codeIv.setImageResource(R.mipmap.cp_code_1);
            } else if ("2".equals(code)) {
                codeIv.setImageResource(R.mipmap.cp_code_2);
            } else if ("3".equals(code)) {
                codeIv.setImageResource(R.mipmap.cp_code_3);
            } else if ("4".equals(code)) {
                codeIv.setImageResource(R.mipmap.cp_code_4);
            } else if ("5".equals(code)) {
                codeIv.setImageResource(R.mipmap.cp_code_5);
            } else if ("6".equals(code)) {
                codeIv.setImageResource(R.mipmap.cp_code_6);
            } else if ("7".equals(code)) {
                codeIv.setImageResource(R.mipmap.cp_code_7);
            } else if ("8".equals(code)) {
                codeIv.setImageResource(R.mipmap.cp_code_8);
            } else if ("9".equals(code)) {
                codeIv.setImageResource(R.mipmap.cp_code_9);
            }
        }
    }

    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    };

    public PlayerReceiver playerReceiver;

    /**
     * Receives the music service's broadcasts and mirrors them into the mini player. Each action
     * is matched by exact string, and the integer extra uses the action string as its own key.
     */
    public class PlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("net.syrivik.mima96.common.UPDATE_PROGRESS".equals(action)) {
                // The current progress is the default, and only a positive value is applied.
                // Example: a broadcast carrying 0 leaves both progress and the time label
                // unchanged.
                int newProgress = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_PROGRESS", progress);
                if (newProgress > 0) {
                    progress = newProgress;
                    albumTimeTv.setText(
                            TextFormat.formatTime(newProgress) + "/"
                                    + TextFormat.formatTime(duration));
                }
            } else if ("net.syrivik.mima96.common.UPDATE_CURRENT_MUSIC".equals(action)) {

                String title = intent.getStringExtra("title");
                albumTitleTv.setText(title);

            } else if ("net.syrivik.mima96.common.UPDATE_DURATION".equals(action)) {
                // The new duration appears in the label on the next progress update, not
                // immediately.
                duration = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_DURATION", 0);
            } else if ("net.syrivik.mima96.common.UPDATE_PLAYSTATUS".equals(action)) {

                int status = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_PLAYSTATUS", 0);

                // Only status 0 is acted on; other values are ignored.
                if (status == 0) {
                    albumStartIv.setBackgroundResource(R.drawable.album_stop);
                }
            } else if ("net.syrivik.mima96.common.CONTINUE".equals(action)) {

                int status = intent.getIntExtra("net.syrivik.mima96.common.CONTINUE", 0);

                // Status 0 restarts through startMusicService, whose icon choice is then
                // overridden with the stop image.
                if (status == 0) {
                    if (trackList.size() == 0) {
                        Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                    } else {
                        startMusicService(currentIndex, progress);
                        albumStartIv.setBackgroundResource(R.drawable.album_stop);
                    }
                }
            } else if ("net.syrivik.mima96.common.PAUSE".equals(action)) {

                int poision = intent.getIntExtra("net.syrivik.mima96.common.PAUSE", 0);

                // Value 0 goes through the same toggle, then the start image is forced.
                if (poision == 0) {

                    if (trackList.size() == 0) {
                        Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                    } else {
                        startMusicService(currentIndex, progress);
                        albumStartIv.setBackgroundResource(R.drawable.album_start);
                    }
                }

            } else if ("net.syrivik.mima96.common.ISPLAYING".equals(action)) {

                // The only broadcast that writes isPlaying, so later taps pick their control code
                // from the service's last report.
                isPlaying = intent.getBooleanExtra("net.syrivik.mima96.common.ISPLAYING", false);
                if (isPlaying) {
                    albumStartIv.setBackgroundResource(R.drawable.album_stop);
                } else {
                    albumStartIv.setBackgroundResource(R.drawable.album_start);
                }
            } else if ("net.syrivik.mima96.common.XUNHUAN".equals(action)) {
                intent.getIntExtra("net.syrivik.mima96.common.CONTINUE", 0);
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Registers PlayerReceiver for the service's eight actions. onResume calls it only while
     * playerReceiver is null, and onDestroy unregisters it.
     */
    private void registerPlayerReceiver() {
        playerReceiver = new PlayerReceiver();
        IntentFilter playIntentFilter = new IntentFilter();
        playIntentFilter.addAction("net.syrivik.mima96.common.UPDATE_PROGRESS");
        playIntentFilter.addAction("net.syrivik.mima96.common.UPDATE_DURATION");
        playIntentFilter.addAction("net.syrivik.mima96.common.UPDATE_CURRENT_MUSIC");
        playIntentFilter.addAction("net.syrivik.mima96.common.UPDATE_PLAYSTATUS");
        playIntentFilter.addAction("net.syrivik.mima96.common.ISPLAYING");
        playIntentFilter.addAction("net.syrivik.mima96.common.PAUSE");
        playIntentFilter.addAction("net.syrivik.mima96.common.CONTINUE");
        playIntentFilter.addAction("net.syrivik.mima96.common.XUNHUAN");

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        context.registerReceiver(playerReceiver, playIntentFilter, Context.RECEIVER_NOT_EXPORTED);

    }

    /**
     * The view is inflated and set up only on the first call and kept in rootView afterwards.
     * Later calls refresh context and the saved language, then detach rootView from its old parent
     * so the framework can attach it again; a view that still had a parent could not be added
     * elsewhere.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.v9_home, null);

            this.inflater = LayoutInflater.from(getActivity());
            member = app.getCurrentUser();
            imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.placeholder)
                    .showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
                    .cacheOnDisc(true).build();

            // The tab host belongs to the host activity and is found by the platform tabhost id;
            // the tab switches in this class go through it.
            tabHost = (MyFragmentTabHost) getActivity().findViewById(android.R.id.tabhost);

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                // isPlaying is read before initViews so the play button starts with the right
                // image.
                isPlaying = sharedPreferences.getBoolean("isPlaying", false);
            }

            // Views are bound before any loader runs, and the listeners are bound right after the
            // home request is made.
            initViews();
            updateGreeting();

            loadHomeData();
            bindClickListeners();

            loadLocalUser();

        }

        LocaleUtils.applySavedLanguage(context);

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * Releases what the fragment holds: the broadcast receiver, the popup and the background
     * MediaPlayer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerReceiver != null)
            context.unregisterReceiver(playerReceiver);
        if (addPopup != null) {
            addPopup.dismiss();
        }

        if (player != null) {
            player.stop();
            player.release();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(getActivity());
    }

    /**
     * Cancels pending requests tagged "home" in the shared request queue when the tab loses focus.
     */
    @Override
    public void onPause() {
        super.onPause();

        CrashApplication.getHttpQueue().cancelAll("home");
    }

    /**
     * Refreshes everything that can change while the tab is hidden: guest or member layout,
     * session token, user header and the mini player restored from "musicInfo". The mini player
     * work is wrapped in a try, so a failure there leaves the player's last visibility unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (CrashApplication.isGuester()) {
            loginLayout.setVisibility(View.VISIBLE);
            hasLoginLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.GONE);
            hasLoginLayout.setVisibility(View.VISIBLE);
        }

        String sessionToken = CrashApplication.getInstance().getProperty("LOCAL_TOKEN");

        if (!CrashApplication.isGuester()) {
            try {
                // With no stored token, the retry counter is reset before asking for a new one;
                // with a token, it is only validated.
                if (sessionToken != null && !"".equals(sessionToken)) {
                    checkToken();
                } else {
                    tokenRetryCount = 0;
                    requestToken();
                }
            } catch (Exception e) {
                // token check is best effort
            }
        }

        loadLocalUser();

        musicPrefs = context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
        musicPrefs.getInt("albumId", 2);
        isPlaying = musicPrefs.getBoolean("isPlaying", false);

        try {
            if (playerReceiver == null) {
                registerPlayerReceiver();
            }

            if (musicPrefs != null) {
                musicPrefs.getString("musicPath", "");
                String musicTitle = musicPrefs.getString("musicTitle", "");
                String musicTrack = musicPrefs.getString("track", "");
                String musicPhoto = musicPrefs.getString("musicPhoto", "");
                // The cover image is requested before the track is parsed, so it shows even when
                // parsing fails.
                imageLoader.displayImage(musicPhoto, albumImg, imageOptions, requestHelper);
                duration = musicPrefs.getInt("duration", 0);
                progress = musicPrefs.getInt("progress", 0);
                albumTimeTv.setText(TextFormat.formatTime(progress) + "/" + TextFormat.formatTime(duration));
                albumTitleTv.setText(musicTitle);

                final ObjectMapper objectMapper = new ObjectMapper();
                objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try {
                    // A stored track must be non-blank and contain "id" to be parsed; anything
                    // else empties trackList.
                    if (StringUtils.isNotBlank(musicTrack) && musicTrack.contains("id")) {

                        FmTrack bean = objectMapper.readValue(musicTrack, FmTrack.class);
                        // Clearing first keeps trackList at one element at most.
                        trackList.clear();
                        if (!trackList.contains(bean))
                            trackList.add(bean);

                        Log.i("size=", "" + trackList.size());
                    } else {
                        trackList.clear();
                    }
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Example: a parsed track with a stored duration of 0 still hides the mini player.
                if (trackList.size() > 0) {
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
                fmRelativelayout.setVisibility(View.VISIBLE);
            } else {
                fmRelativelayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        PrefsManager prefs = new PrefsManager(context,"locale");
        // The saved language name and value are read and only logged here.
        String savedKeyName = prefs.getString("name");
        String savedValue = prefs.getString("value");

        Locale myLocale = Locale.getDefault();
        Log.i("language.手机", String.valueOf(myLocale.getLanguage()));
        Log.i("language.手机.tag", String.valueOf(myLocale.toLanguageTag()));
        Log.i("language.手机.tag2", String.valueOf(myLocale.getDisplayLanguage()));

        Log.i("language.sp.KeyName", String.valueOf(savedKeyName));
        Log.i("language.sp.value", String.valueOf(savedValue));
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Request code 2 comes from the scan button's camera request: a grant opens the scanner with
     * request code 0 when online. For request code 0, a denial shows the settings prompt; other
     * codes go to the default handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("quanxian", "" + "requestCode" + requestCode);
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, CaptureActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.i("quanxian", "权限已被禁止");
                Toast.makeText(context, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            showPermissionWarning();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Offers to open the app's system settings after a denied permission. It is not cancelable, so
     * the user must choose, and it is shown only while the activity is in the foreground and not
     * finishing.
     */
    private void showPermissionWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.setting,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToAppSettings();
                    }
                });
        builder.setCancelable(false);

        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing()) {
            builder.show();
        }
    }

    /**
     * Shows a full-screen, transparent-window prompt whose confirm button opens the application
     * details settings. It is cancelable, unlike the other warnings here.
     */
    private void showSettingsWarning(String message) {
        warnDialog2 = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(getString(R.string.warm_prompt))
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent i = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.setData(Uri.fromParts("package",
                                        DH.SyncMtd.getPackageName(), null));
                                startActivity(i);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create();
        Window window = warnDialog2.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The decor view gets 100 pixels of top padding, so the content starts below the top of
        // the full-screen window.
        window.getDecorView().setPadding(0, 100, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // From Android P on, the window may extend into the display cutout along the short edges
        // and lays out as full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        window.setAttributes(lp);
        warnDialog2.setCancelable(true);
        warnDialog2.show();
    }

    private void goToAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    public TextView cityTv;
    public ImageView cityClearIv;
    public TextView scanTv;
    public TextView signTv;

    public TextView versionTv;

    public View headerView;
    public PopupWindow addPopup;

    /**
     * Binds the popup's three actions; addIv's listener calls it once, after scanTv, signTv and
     * versionTv are assigned. Scan and sign require a logged-in user; version switch does not.
     */
    public void bindScanSignVersion() {

        scanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_SCANQRCODE, PageSource.V9_HOME);
                if (CrashApplication.isGuester()) {
                    showLoginWarning();
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.i("home_scan", "1");
                    final List<String> permissionsList = new ArrayList<String>();

                    // The camera permission is requested both when a rationale is due and when it
                    // is simply not granted, so the request is made whenever the permission is
                    // missing.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        Log.i("quanxian.", "222");
                        permissionsList.add(Manifest.permission.CAMERA);
                    } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        permissionsList.add(Manifest.permission.CAMERA);
                        Log.i("quanxian.", "添加相册权限");
                    } else {
                        Log.i("quanxian.", "333");
                    }

                    if (permissionsList.size() != 0) {
                        Log.i("quanxian.", "有需要授权的权限");
                        // Request code 2 routes the answer to onRequestPermissionsResult, which
                        // opens the scanner on a grant.
                        requestPermissions(
                                permissionsList.toArray(new String[permissionsList.size()]), 2);

                        // The explanatory prompt is shown right after the request is made, not
                        // after the answer.
                        if (permissionsList.get(0).equals(Manifest.permission.CAMERA)) {
                            showSettingsWarning(getString(R.string.permission_photo_tip));
                        } else if (permissionsList.get(0).equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showSettingsWarning(getString(R.string.permission_storage_tip));
                        }
                    } else {
                        Log.i("home_scan", "3");
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            Intent intent = new Intent(context, CaptureActivity.class);
                            startActivityForResult(intent, 0);
                            Log.i("home_scan", "4");
                        } else {
                            Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    // Before Android M, permissions are granted at install time, so the scanner
                    // opens directly when online.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        Intent intent = new Intent(context, CaptureActivity.class);
                        startActivityForResult(intent, 0);
                    } else {
                        Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        signTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.SIGNIN, PageSource.V9_HOME);
                if (CrashApplication.isGuester()) {
                    showLoginWarning();
                    return;
                }

                Intent intent = new Intent(getActivity(), V9SignActivity.class);
                startActivity(intent);
            }
        });
        versionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the version switch dismisses the popup before leaving; scan and sign leave
                // it as it is.
                if (addPopup != null) {
                    addPopup.dismiss();
                }

                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_VERSIONSWITCH, PageSource.V9_HOME);
                Intent intent = new Intent(getActivity(), VersionSwitchActivity.class);
                startActivity(intent);

            }
        });
    }

    private void applyBadgeIcon(int badgeId, TextView textView) {
    }

    /**
     * Handles results by request code: 10 selects tab 2, 2 selects tab 1, 0 handles a scanner
     * result and 20 fills the city field. The scan and city work is posted to the main looper, so
     * it runs after this callback returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 10:
                Log.i(tag, "onActivityResult: " + "code:10");
                tabHost.setCurrentTab(2);
                break;
            case 2:
                Log.i(tag, "onActivityResult: " + "code:2");
                tabHost.setCurrentTab(1);
                break;
            // Scanner result. An http result opens in the web view. Text
            // without all of "eventType", "val" and "title" is shown as is. Anything else is
            // posted to the server for decoding.
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    // The extras are read before posting, so the Runnable does not depend on the
                    // Intent later.
                    final Bundle scanExtras = data.getExtras();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                    try {
                        final String scanResult = scanExtras.getString("result");
                        Log.i("result=", scanResult);
                        if (scanResult.startsWith("http")) {
                            Intent webIntent = new Intent(HomeFragment.this.getActivity(), V9TravelWebViewActivity.class);
                            webIntent.putExtra("url", scanResult);
                            webIntent.putExtra("flag", "home");
                            webIntent.putExtra("des", "");
                            webIntent.putExtra("title", "");

                            HomeFragment.this.startActivity(webIntent);
                        } else {
                            if (!(scanResult.contains("eventType") && scanResult.contains("val") && scanResult.contains("title"))) {

                                HomeFragment.this.showCompanyDialog(scanResult);
                            } else {
                                try {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("user_id", "" + CrashApplication.getInstance().getUid());
                                    params.put("content", scanResult);
                                    Log.i("barcode", "" + params);
                                    String url = "https://api.host.example/apiv3/app/a2i/scan/v2/barcode";
                                    url = UrlBuilder.appendAppParams(url);
                                    // The scan request carries an empty tag.
                                    new AuthRequest(context, Request.Method.POST, url, "", params, "", false) {
                                        @Override
                                        public void onError(VolleyError error) {
                                            error.printStackTrace();
                                            Toast.makeText(context, "解码失败", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onSuccess(String response) {
                                            try {
                                                Log.i("scan_barcode=", response);
                                                JSONObject reply = new JSONObject(response);
                                                int code = reply.getInt("code");
                                                // With code 0 the codeType picks the follow-up: an
                                                // activity code opens the activity code screen with
                                                // the act id and signature, and a review-price code
                                                // opens payment.
                                                if (code == 0) {
                                                    JSONObject data = reply.getJSONObject("data");

                                                    if (data.has("codeType")) {
                                                        if ("ACT_CODE".equals(data.getString("codeType"))) {
                                                            Intent intent = new Intent(context, ActivityCodeActivity.class);
                                                            intent.putExtra("activityId", data.getInt("actId"));
                                                            intent.putExtra("signBarcode", data.getString("signBarcode"));
                                                            startActivity(intent);
                                                        } else if (Barcode.EventType.REVIEW_DIFF_PRICE.value()
                                                                .equals(data.getString("codeType"))) {
                                                            // The record id serves as both product id and order
                                                            // id, the server message as subject and body, and
                                                            // the total fee as both price and original price.
                                                            Product bean = new Product();
                                                            bean.setId(data.getString("recordId"));
                                                            bean.setOrderId(data.getString("recordId"));
                                                            bean.setSubject(reply.getString("message"));
                                                            bean.setBody(reply.getString("message"));
                                                            bean.setPrice(data.getString("totalFee"));
                                                            bean.setOrginPrice(data.getString("totalFee"));
                                                            bean.setOrderType(OrderType.ENROLLMENT_REVIEW_FEE
                                                                    .getValue());

                                                            Intent intent = new Intent(
                                                                    context,
                                                                    V9PayActivity.class);
                                                            Bundle bundle = new Bundle();
                                                            bundle.putSerializable("product",
                                                                    bean);
                                                            intent.putExtras(bundle);
                                                            startActivity(intent);
                                                        }
                                                    }
                                                }
                                                // The server message is shown in the dialog for
                                                // every parsed reply, including code 0, where it
                                                // appears on top of any screen just opened.
                                                HomeFragment.this.showCompanyDialog(reply.getString("message"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // When building or sending the request throws, the raw scanned
                                    // text is shown instead.
                                    HomeFragment.this.showCompanyDialog(scanResult);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    }
                    });

                }
                break;
            case 20:
                Log.i(tag, "onActivityResult: " + "code:20");
                if (data != null) {
                    // The city extras are captured before posting, as in the scan case.
                    final Bundle cityExtras = data.getExtras();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                    String cityName = cityExtras.getString("cityName");
                    Integer cityid = cityExtras.getInt("cityId");
                    cityExtras.getString("cityApi");
                    Log.i("cityName=", cityName);
                    Log.i("cityid=", String.valueOf(cityid));

                    cityTv.setText(cityName);
                    cityClearIv.setVisibility(View.VISIBLE);
                        }});
                }
                break;
        }
    }

    /**
     * Shows a single-button notice with the given text. The dialog is created only while the
     * activity is in the foreground and not finishing; otherwise the shared dialog field keeps its
     * previous dialog.
     */
    public void showBindPhoneWarning(int status,String content) {
        dialogView = LayoutInflater.from(context).inflate(
                R.layout.bind_phone_warning_dialog, null);

        TextView okBtn = (TextView) dialogView.findViewById(R.id.sure);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);

        title1.setText(content);

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.home_dialog);

        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing()) {
            dialog = builder.create();

            dialog.show();

            // The content view is set after show() so the dialog's own layout does not replace it.
            dialog.setContentView(dialogView);
        }

    }

    /**
     * Shows a notice with a fixed title and the given text. A new dialog is created on every call
     * and stored in the shared dialog field, so the sure button closes the most recent dialog;
     * when the activity is not in the foreground the new dialog is created but not shown.
     */
    public void showCompanyDialog(String content) {
        dialogView = LayoutInflater.from(context).inflate(
                R.layout.company_home_dialog, null);

        TextView title = (TextView) dialogView.findViewById(androidx.media.R.id.title);
        TextView intro = (TextView) dialogView.findViewById(R.id.intro);
        TextView sure = (TextView) dialogView.findViewById(R.id.sure);

        title.setText(getString(R.string.warm_prompt));
        intro.setText(content);

        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.home_dialog);
        dialog = builder.create();

        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing()) {

            if (!dialog.isShowing()) {
                dialog.show();
                dialog.setContentView(dialogView);
            }
        }

    }

}
