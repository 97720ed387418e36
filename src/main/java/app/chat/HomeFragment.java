/*
 * Runs the home tab: it builds one root view with recycler lists, a banner, a three-page tag pager
 * and a mini audio player, then fills them from authenticated requests whose JSON arrays Jackson
 * parses into the list fields that back each adapter. onCreateView builds the view only once and
 * calls initView, loadHomeData, loadTags, initViewPager, initListener and initUser in that order;
 * later calls detach the cached view and return it again. Each onResume refreshes the login
 * header, checks or fetches the session token, reloads user info and restores the player row from
 * the musicInfo preferences. MusicReceiver keeps that row in step with MusicService broadcasts.
 * Banner links, grid entries and scan results go through onAdClick and onActivityResult to other
 * screens, many gated on guest status, paid membership and network state. Token, purchase, tip,
 * permission and agreement dialogs are built on demand and kept in fields so their own buttons can
 * dismiss them.
 */
package app.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.home2.BannerTagAdapter;
import app.home2.FmPackageAdapter;
import app.home2.KnowledgeAdapter;
import app.home2.LiveAdapter;
import app.home2.OfflineCourseAdapter;
import app.home2.OnlineCourseAdapter;
import app.home2.CourseAdapter2;
import app.home3.BaseFragment;
import cache.CacheManager;
import app.common.AppConfig;
import app.db.UserStore;
import enums.OrderType;
import enums.PageSource;
import enums.TrackEvent;
import app.util.AnalyticsEventUtil;
import app.util.AuthRequest;
import app.util.LocaleUtils;
import app.util.HologramUrls;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.PrefsManager;
import util.RegionUtil;
import app.util.TextFormat;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lzj.gallery.library.views.BannerViewPager;
import com.mob.tools.utils.DH;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zxing.activity.CaptureActivity;

import ly.count.android.sdk.Countly;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.V9MessageCenterActivity;
import net.syrivik.mima96.activity.V9PayActivity;
import net.syrivik.mima96.activity.V9VipCardActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.V9XiaoeWebViewActivity;
import net.syrivik.mima96.activity.cm.V9FamousPersonListActivity;
import net.syrivik.mima96.activity.cm.V9MZYActivity;
import net.syrivik.mima96.activity.cm.V9YunshiActivity;
import net.syrivik.mima96.activity.coupon.V9CouponCenterActivity;
import net.syrivik.mima96.activity.course.ActivityCodeActivity;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.activity.cp.V9CountActivity;
import net.syrivik.mima96.activity.cp.V9CpAnimalActivity;
import net.syrivik.mima96.activity.cp.V9CpIndexActivity;
import net.syrivik.mima96.activity.cp.V9CpMimaUnionActivity;
import net.syrivik.mima96.activity.cp.V9FlyActivity;
import net.syrivik.mima96.activity.cp.V9NineYearActivity;
import net.syrivik.mima96.activity.em.V9Em2025SpringActivity;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.fm.V9FMHomeActivity;
import net.syrivik.mima96.activity.fm.V9FMPackageDetailActivity;
import net.syrivik.mima96.activity.login.V9ChangePasswordActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.my.V10InviteFriendActivity;
import net.syrivik.mima96.activity.my.V10MyInfoEditActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.search.V9SearchActivity;
import net.syrivik.mima96.activity.search.V9SearchResultActivity;
import net.syrivik.mima96.activity.xx.V10XxLiveListActivity;
import net.syrivik.mima96.activity.xx.V9XxMmjxListActivity;
import net.syrivik.mima96.activity.zx.V9ZxGuideListActivity;
import net.syrivik.mima96.common.MusicService;
import net.syrivik.mima96.domain.Barcode;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.Fly;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.domain.fm.FmAds;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.domain.fm.FmPackage;
import net.syrivik.mima96.domain.fm.FmTrack;
import net.syrivik.mima96.domain.home.BannerTag;
import net.syrivik.mima96.domain.xx.ActivityLive;
import net.syrivik.mima96.domain.xx.CntKnowledge;
import net.syrivik.mima96.ui.RoundHomeImgView;
import net.syrivik.mima96.widget.MyFragmentTabHost;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * All fields are public and mutable, and many are written from anonymous request callbacks through
 * HomeFragment.this. Every view field is null until initView runs, so code that touches views must
 * only run after onCreateView has built the root view at least once.
 */
public class HomeFragment extends BaseFragment {
    /**
     * The value 2 equals the literal that loadHomeData puts in message.what and that handler tests
     * for. The code compares against the literal rather than this constant, so changing the
     * constant alone would not reroute the agreement path.
     */
    public static final int MSG_SHOW_AGREEMENT = 2;
    /**
     * getNetworkType returns these values as bare literals: 0 no connection, 1 Wi-Fi, 2 to 4 by
     * cellular generation, 5 any other cellular subtype. The album start button treats 2 through 5
     * as a metered connection.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_MOBILE = 5;
    public RelativeLayout rlLocation;
    public LinearLayout llOhCard;
    public Fly fly;
    public TextView tvLocation;
    public RelativeLayout rlKefu;
    public ProgressDialog progressDialog;
    public TextView tvCity;
    public ImageView ivKefu;
    public WebView webViewAg;
    public ImageView ivCity;
    public RelativeLayout rlPlayer;
    public ImageView ivLoudSpeaker;
    public RecyclerView rvTag2;
    public LinearLayout llAlbum;
    public BottomSheetDialog agreementDialog;
    public ImageView ivHeader;
    public RecyclerView rvTag3;
    public ImageView ivDelAlbum;
    public ImageView ivSearch;
    public BannerTagAdapter tagAdapter1;
    public RoundHomeImgView albumImage;
    public ImageView ivMessage;
    public BannerTagAdapter tagAdapter2;
    public TextView tvAlbumTitle;
    public ImageView ivScan;
    public BannerTagAdapter tagAdapter3;
    public TextView tvAlbumTime;
    public ImageView ivHead;
    public LinearLayout llLatestCourse;
    public ImageView albumStartButton;
    public TextView tvUserName;
    public TextView tvActivityMore;
    public ImageView ivCode;
    public BannerViewPager vpBanner;
    public RecyclerView rvCourse;
    public MyFragmentTabHost tabHost;
    public FrameLayout flAd;
    public OfflineCourseAdapter courseAdapter;
    /**
     * initScreen sets widthPixels and density from the default display's metrics as the first step
     * of initView.
     */
    public int widthPixels;
    public LinearLayout llTag;
    public LinearLayout llAdult;
    public float density;
    public View pageIndicator01;
    public ImageView ivAdultAd;
    public Animation animation;
    public View pageIndicator02;
    public LinearLayout llYunshi;
    public ViewPager rollPagerView;
    public TextView tvYunshiTitle;
    /**
     * Holds the three tag-page views that initView inflates in order. TagPagerAdapter serves pages
     * straight from this list, so its size is the pager's page count.
     */
    public ArrayList<View> mViewList;
    public TextView tvYunshiMore;
    /**
     * Track length in the units that TextFormat.formatTime takes. onResume loads it from the
     * musicInfo preferences and UPDATE_DURATION broadcasts replace it; the player row is shown
     * only when it is above zero.
     */
    public int duration;
    public View tagPage1;
    public ImageView ivYunshiImg;
    public MusicReceiver receiver;
    public View tagPage2;
    public TextView tvYunshiToday;
    public View tagPage3;
    public RelativeLayout rlYunshi;
    public ConstraintLayout clSkeleton;
    public TextView tvYunshiView;
    public SkeletonScreen skeletonAd;
    /**
     * Id of the daily message that loadHomeData shows in tvYunshiToday; it stays null when the
     * response has no msgInfo content.
     */
    public Integer msgId;
    public SkeletonScreen skeletonTag;
    public TextView tvPlaybackMore;
    public SkeletonScreen skeletonCourse;
    public SkeletonScreen skeletonLive;
    public RecyclerView rvPlayback;
    public CourseAdapter2 playbackAdapter;
    public TextView tvCpMore;
    public RecyclerView rvCp;
    public KnowledgeAdapter cpAdapter;
    public RecyclerView rvTag1;
    public LinearLayout llVip;
    public AlertDialog tokenDialog;
    public TextView tvPackageMore;
    public View tokenDialogView;
    public RecyclerView rvPackages;
    public Context context;
    public FmPackageAdapter packageAdapter;
    public AlertDialog commonDialog;
    public View rootView;
    public TextView tvOnlineCourseMore;
    public Button confirmBtn;
    public Button cancelBtn;
    public Member member;
    public RecyclerView rvOnlineCourse;
    /**
     * bannerClickListener sets this to false when looking up or opening a clicked ad throws.
     */
    public boolean bannerClickEnabled;
    public JSONObject userInfoObject;
    public OnlineCourseAdapter onlineCourseAdapter;
    public SharedPreferences musicPrefs;
    public TextView tvLiveMore;
    public Course course;
    public LayoutInflater mInflater;
    public View dialogView;
    public RecyclerView rvLive;
    public IWXAPI api;
    public LiveAdapter liveAdapter;
    /**
     * Seeded from the musicInfo preference isPlaying in onCreateView and onResume, then updated by
     * ISPLAYING broadcasts. playMusic and the mobile-network dialog use it to pick the control
     * code sent to MusicService.
     */
    public boolean isPlaying;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public LinearLayout llTfjx;
    public CacheManager cacheManager;
    public LinearLayout llUnionCode;
    public ProgressBar progressBar;
    public LinearLayout llCareer;
    public DisplayImageOptions options;
    public RelativeLayout rlLogin;
    public LinearLayout llMrk;
    public RelativeLayout rlHasLogin;
    public LinearLayout llLiuNian;
    public AlertDialog permissionDialog;
    public RelativeLayout rlHeader;
    public LinearLayout llGuide;
    public FrameLayout flContainer;
    public LinearLayout llMzy;
    public MediaPlayer player;
    /**
     * Log tag equal to the runtime class's simple name, so a subclass logs under its own name.
     */
    public String tag = getClass().getSimpleName();
    /**
     * The application singleton, read once when the fragment object is built; initUser and
     * onCreateView read stored properties and the current user from it.
     */
    public final CrashApplication app = CrashApplication.getInstance();
    /**
     * Passed only by onResume when it loads the player's cover image into albumImage.
     */
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageListener = new FadeInDisplayListener();
    public List<BannerTag> bannerList = new ArrayList<>();
    /**
     * The three tag lists back tagAdapter1 to tagAdapter3 by reference. parseTags and parseTagPage
     * clear and refill them in place and then notify, so the lists must not be replaced with new
     * objects.
     */
    public List<BannerTag> tagList1 = new ArrayList<>();
    public List<BannerTag> tagList2 = new ArrayList<>();
    public List<BannerTag> tagList3 = new ArrayList<>();
    public List<Course> mCourseList = new ArrayList<>();
    public List<Course> mPlaybackCourseList = new ArrayList<>();
    public List<CntKnowledge> cntKnowledges = new ArrayList<>();
    public List<FmPackage> mPackageList = new ArrayList<>();
    public List<FmAlbum> lsOnlineCourse = new ArrayList<>();
    public List<ActivityLive> lsLive = new ArrayList<>();
    /**
     * Index into trackList passed to MusicService as currentMusic; nothing here changes it from 0,
     * which fits onResume never putting more than one track in trackList.
     */
    public int currentMusic = 0;
    public List<FmTrack> trackList = new ArrayList<>();
    /**
     * Computed on each onResume: true only when a stored track parsed and duration is positive; it
     * decides whether rlPlayer is visible.
     */
    public boolean showPlayer = false;
    /**
     * Last known playback position, loaded from the progress preference and raised by
     * UPDATE_PROGRESS broadcasts; it goes into every MusicService intent so the service can resume
     * from there.
     */
    public int currentProgress = 0;
    /**
     * Set when the user deletes the mini player with ivDelAlbum.
     */
    public boolean albumClosed = false;
    /**
     * The agreement fields are written by loadHomeData from memberAgreementV2 and read by
     * showAgreementDialog and confirmAgreement. They keep their values across loads, so a later
     * response with an unknown agreement type leaves the earlier URL and title in place.
     */
    public String agreementUrl = "";
    public String agreementTitle = "";
    public String agreementType = "";
    public String agreementConfirmUrl = "";
    public String agreementConfirmText = "";
    public int agreementId = 0;
    /**
     * Returns true, consuming the event, for the Back key whenever its repeat count is 0, which
     * covers both the down and up events of a single press. showTokenDialog installs it so Back
     * cannot close that dialog; every other key is left to the default handling.
     */
    public DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };
    /**
     * Counts consecutive failures of loadHomeData. Both its error and parse-failure paths retry
     * while it is below 3, and a fully parsed response sets it back to 0.
     */
    public int retryCount = 0;
    /**
     * position is an index into fmAdsList, which lines up because initBanner builds the cover list
     * in fmAdsList order. Any exception, including an out-of-range index or a parse error inside
     * onAdClick, is caught here.
     */
    public BannerViewPager.OnClickBannerListener bannerClickListener = new BannerViewPager.OnClickBannerListener() {
        @Override
        public void onBannerClick(int position) {
            try {
                FmAds ads = fmAdsList.get(position);
                onAdClick(ads);
            } catch (Exception e) {
                bannerClickEnabled = false;
                e.printStackTrace();
            }
        }
    };
    /**
     * Holds the activity id that onAdClick parsed from the last activity-detail link.
     */
    public int activityId = 0;
    /**
     * Replaced with a new list by loadHomeData through parseAds rather than filled in place; the
     * banner listener reads the current reference when clicked.
     */
    public List<FmAds> fmAdsList = new ArrayList<>();
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set by clearLocalData as part of logout.
     */
    public boolean loggedOut = false;
    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * creates the fragment. Only what == 2 is handled: it waits a further 2000 ms on a second
     * handler, then opens the agreement sheet, which returns early if one is already showing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what != 2) {
                return;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAgreementDialog();
                }
            }, 2000L);
        }
    };
    /**
     * A boxed Boolean so tvKnow's listener can test it directly; it starts FALSE and only the
     * agreement switch changes it.
     */
    public Boolean agreementChecked = Boolean.FALSE;

    /**
     * Sends MusicService the whole trackList, the current index and currentProgress, with control
     * 12 when isPlaying is true and 9 otherwise. The button image is changed at once, before the
     * service reacts, and any exception is printed and dropped.
     */
    private void playMusic(int musicIndex, int extra) {
        try {
            Intent intent = new Intent(context, MusicService.class);
            intent.putExtra("currentMusic", musicIndex);
            intent.putExtra("currentProgress", currentProgress);
            intent.putExtra("fmAlbum", (Serializable) trackList);
            if (isPlaying) {
                intent.putExtra("control", 12);
                albumStartButton.setBackgroundResource(R.drawable.album_start);
            } else {
                intent.putExtra("control", 9);
                albumStartButton.setBackgroundResource(R.drawable.album_stop);
            }
            // From Android 8.0 (API 26) a service started from the background must go through
            // startForegroundService; the return keeps the older startService call from also
            // running.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
                return;
            }
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a looping raw resource at half volume unless the home_music preference isPlay is
     * false, in which case it only shows the paused speaker icon. isPlay defaults to true, so a
     * fresh install plays.
     */
    private void playBackgroundMusic(int resId) {
        if (!new PrefsManager(context, "home_music").getBoolean("isPlay", true)) {
            ivLoudSpeaker.setImageResource(R.mipmap.home_icon_loudspeaker_pause);
            return;
        }
        // Any earlier MediaPlayer is stopped and released before the new one is assigned, so two
        // loops never play at once and the old native player is freed.
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            this.player.release();
        }
        (this.player = MediaPlayer.create(context, resId)).setVolume(0.5F, 0.5F);
        this.player.setLooping(true);
        this.player.start();
    }

    private void updateTextView(int index, TextView view) {}

    /**
     * Used by onRequestPermissionsResult when request code 0 comes back denied. The dialog cannot
     * be cancelled by Back or an outside tap; Settings opens this app's details page. It is shown
     * only while the activity is in the foreground and not finishing, since showing a dialog on a
     * finishing activity can throw a window-token error.
     */
    private void showNotifyPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        builder.setCancelable(false);
        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing()) {
            builder.show();
        }
    }

    /**
     * Builds a full-screen, transparent-backed explanation dialog, keeps it in permissionDialog
     * and shows it at once. OK opens this app's system details page so the user can grant the
     * permission by hand; Cancel only dismisses.
     */
    private void showPermissionDialog(String message) {
        Window window = (permissionDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle(getString(R.string.warm_prompt))
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", DH.SyncMtd.getPackageName(), null));
                startActivity(intent);
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create()).getWindow();
        // The transparent background and FLAG_FULLSCREEN remove the dialog frame and status bar;
        // the 100 px top padding on the decor view keeps the content clear of the top edge.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setPadding(0, 100, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        // From Android 9 (API 28) the window may draw into the short-edge display cutout, and the
        // layout flags let content extend behind the system bars while staying stable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams cutoutAttributes = window.getAttributes();
            cutoutAttributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(cutoutAttributes);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // The MATCH_PARENT size set on attributes takes effect here, after the cutout settings
        // were applied.
        window.setAttributes(attributes);
        permissionDialog.setCancelable(true);
        permissionDialog.show();
    }

    /**
     * The package: URI built from this app's package name makes the settings action open this
     * app's own details page.
     */
    private void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        startActivity(intent);
    }

    /**
     * Records the upgrade event through AnalyticsEventUtil and a TO_APP_RECHARGE Countly event
     * with version, platform and source home. It then opens the purchase screen with productType
     * home, the same extra that the recharge ad link sends.
     */
    private void toBuyVip() {
        AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_VIPUP, PageSource.V9_HOME);
        Map<String, Object> map = new HashMap<>();
        map.put("appVersion", "Android" + CrashApplication.version);
        map.put("appPlat", "Android");
        map.put("countlySource", "home");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", map, 1);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(getActivity(), V9BuyVipActivity.class);
        bundle.putString("productType", "home");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Attaches every click handler on the home screen. It must run after initView because each
     * view field it uses is assigned there, and it runs once per fragment from onCreateView, so
     * handlers are never stacked.
     */
    private void initListener() {
        // rlLogin is the header that onResume shows to guests, so a tap here always opens the
        // WeChat login screen.
        rlLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, V9LoginByWxActivity.class);
                startActivity(intent);
            }
        });
        // The logged-in header and the avatar both open the profile editor, and both do nothing
        // for guests.
        rlHasLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CrashApplication.isGuester()) {
                    Intent intent = new Intent(context, V10MyInfoEditActivity.class);
                    startActivity(intent);
                }
            }
        });
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CrashApplication.isGuester()) {
                    Intent intent = new Intent(context, V10MyInfoEditActivity.class);
                    startActivity(intent);
                }
            }
        });
        // The analytics event is sent before any check. When offline the user only gets a toast,
        // whose duration 0 is Toast.LENGTH_SHORT. When online a guest goes to login and anyone
        // else to the message center.
        ivMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_NOTIFYCENTRE, PageSource.V9_HOME);
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (CrashApplication.isGuester()) {
                        toLogin();
                        return;
                    }
                    Intent intent = new Intent(getActivity(), V9MessageCenterActivity.class);
                    startActivity(intent);
                    return;
                }
                Toast.makeText(getActivity().getApplicationContext(),
                        getString(R.string.information_notwork_need), 0).show();
            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_SEARCHCENTRE, PageSource.V9_HOME);
                Intent intent = new Intent(context, V9SearchActivity.class);
                startActivity(intent);
            }
        });
        // Guests go to login first. From Android 6.0 (API 23) the camera permission is checked at
        // run time; request code 2 ties the permission request to onRequestPermissionsResult,
        // which opens the scanner once it is granted.
        ivScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_SCANQRCODE, PageSource.V9_HOME);
                if (CrashApplication.isGuester()) {
                    toLogin();
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.i("home_scan", "1");
                    List<String> list = new ArrayList<>();
                    // shouldShowRequestPermissionRationale returns true only after an earlier
                    // denial, and a granted permission never reaches that branch, so both branches
                    // queue CAMERA for a new request.
                    if (shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                        Log.i("quanxian.", "222");
                        list.add("android.permission.CAMERA");
                    } else if (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != 0) {
                        list.add("android.permission.CAMERA");
                        Log.i("quanxian.", "\u6dfb\u52a0\u76f8\u518c\u6743\u9650");
                    } else {
                        Log.i("quanxian.", "333");
                    }
                    // When something was queued, the system request and the explanation dialog are
                    // started together and the scanner is not opened now; it opens from the
                    // permission result instead.
                    if (list.size() != 0) {
                        Log.i("quanxian.", "\u6709\u9700\u8981\u6388\u6743\u7684\u6743\u9650");
                        requestPermissions(list.toArray(new String[list.size()]), 2);
                        if (list.get(0).equals("android.permission.CAMERA")) {
                            showPermissionDialog(getString(R.string.permission_photo_tip));
                            return;
                        }
                        if (list.get(0).equals("android.permission.READ_EXTERNAL_STORAGE")) {
                            showPermissionDialog(getString(R.string.permission_storage_tip));
                        }
                        return;
                    }
                    Log.i("home_scan", "3");
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        // Request code 0 marks a scanner launch; onActivityResult reads the
                        // decoded text only for code 0 together with RESULT_OK.
                        startActivityForResult(new Intent(context, CaptureActivity.class), 0);
                        Log.i("home_scan", "4");
                        return;
                    }
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Below API 23 permissions are granted at install time, so only the network check
                // remains.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    startActivityForResult(new Intent(context, CaptureActivity.class), 0);
                    return;
                }
                Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        });
        tvActivityMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), V9ActivityListActivity.class);
                startActivity(intent);
            }
        });
        llYunshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toYunshi();
            }
        });
        tvYunshiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toYunshi();
            }
        });
        llAdult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toCount();
            }
        });
        llVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabHost.setCurrentTab(1);
            }
        });
        tvOnlineCourseMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSE, PageSource.V9_HOME);
                // An empty category id is passed, and toFmHome forwards it unchanged as the
                // categoryId extra.
                toFmHome("");
            }
        });
        tvLiveMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, V10XxLiveListActivity.class);
                startActivity(intent);
            }
        });
        // Opens search results for a fixed keyword rather than a dedicated list screen.
        tvPlaybackMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, V9SearchResultActivity.class);
                intent.putExtra("keyword", "\u56de\u653e");
                startActivity(intent);
            }
        });
        tvCpMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), V9CpIndexActivity.class);
                startActivity(intent);
            }
        });
        // Writes page=package to the xx preferences with a synchronous commit, then starts
        // MainActivityV9 with page=xx. onAdClick's column_index branch writes the same preference
        // before switching to tab 3.
        tvPackageMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = context.getSharedPreferences("xx", Context.MODE_PRIVATE).edit();
                editor.putString("page", "package");
                editor.commit();
                Intent intent = new Intent(context, MainActivityV9.class);
                intent.putExtra("page", "xx");
                context.startActivity(intent);
            }
        });
        // The gate runs in this order: guests get a toast and the login screen; paid members need
        // a network connection before the list opens; every other user gets the purchase dialog.
        llTfjx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                if (CrashApplication.isPaidMember()) {
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(context, V9XxMmjxListActivity.class);
                    startActivity(intent);
                    return;
                }
                showBuyDialog();
            }
        });
        // Opens the union screen with no login or membership check.
        llUnionCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("unioncode_ll", "unioncode_ll");
                Intent intent = new Intent(context, V9CpMimaUnionActivity.class);
                context.startActivity(intent);
            }
        });
        // Delegates to getFly, which requests the current user's record and opens the result
        // screen only on success.
        llCareer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFly();
            }
        });
        // Unlike the entries around it this one checks only paid membership, with no guest test;
        // anyone not paid, guests included, sees the purchase dialog.
        llMrk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CrashApplication.isPaidMember()) {
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(context, V9FamousPersonListActivity.class);
                    startActivity(intent);
                    return;
                }
                showBuyDialog();
            }
        });
        // Follows the same guest, then paid-member, then network gate as llTfjx.
        llLiuNian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, V9LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }
                if (CrashApplication.isPaidMember()) {
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(context, V9NineYearActivity.class);
                    startActivity(intent);
                    return;
                }
                showBuyDialog();
            }
        });
        // Sets the global AppConfig.counterK to 2 before opening the guide list with type two;
        // without a network only a toast appears.
        llGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    AppConfig.counterK = 2;
                    Intent intent = new Intent(context, V9ZxGuideListActivity.class);
                    intent.putExtra("type", "two");
                    startActivity(intent);
                    return;
                }
                Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        });
        // Both entries open their screens with no login, membership or network check.
        llMzy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, V9MZYActivity.class);
                startActivity(intent);
            }
        });
        llOhCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OhCardActivity.class);
                startActivity(intent);
            }
        });
        // Play/pause for the mini player. Offline shows a toast. On Wi-Fi or an unclassified
        // connection playMusic toggles by isPlaying. On cellular a playing track is paused with
        // control 12, and a stopped one starts with control 2 only after the user has accepted
        // mobile data once, which AppConfig.flagS records.
        albumStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // getNetworkType is called again for each comparison. Example: on Wi-Fi it
                    // returns 1, all four inequalities hold and the tap goes to playMusic; on LTE
                    // it returns 4 and the cellular path below runs.
                    if (getNetworkType(context) != 2 && getNetworkType(context) != 3 && getNetworkType(context) != 4
                            && getNetworkType(context) != 5) {
                        // Each path checks for an empty trackList before sending, because the
                        // service gets the list as its fmAlbum extra and a list of zero tracks
                        // gives it nothing to play.
                        if (trackList.size() == 0) {
                            Toast.makeText(context, "\u8d44\u6e90\u4e22\u5931", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        playMusic(currentMusic, R.id.album_start);
                        return;
                    }
                    if (isPlaying) {
                        if (trackList.size() == 0) {
                            Toast.makeText(context, "\u8d44\u6e90\u4e22\u5931", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(context, MusicService.class);
                        intent.putExtra("control", 12);
                        intent.putExtra("currentMusic", 0);
                        intent.putExtra("currentProgress", currentProgress);
                        intent.putExtra("fmAlbum", (Serializable) trackList);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intent);
                        } else {
                            context.startService(intent);
                        }
                        albumStartButton.setBackgroundResource(R.drawable.album_start);
                        return;
                    }
                    // When flagS is still false the user is asked first; showMobileNetworkDialog
                    // sets it once they confirm, so later taps in this process skip the prompt.
                    if (!AppConfig.flagS) {
                        showMobileNetworkDialog();
                        return;
                    }
                    if (trackList.size() == 0) {
                        Toast.makeText(context, "\u8d44\u6e90\u4e22\u5931", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AnalyticsEventUtil.sendCountlyEvent(TrackEvent.ATVOICE_PLAY, PageSource.V9_HOME);
                    Intent intent = new Intent(context, MusicService.class);
                    intent.putExtra("control", 2);
                    intent.putExtra("currentMusic", 0);
                    intent.putExtra("fmAlbum", (Serializable) trackList);
                    intent.putExtra("currentProgress", currentProgress);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                        return;
                    }
                    context.startService(intent);
                    return;
                }
                Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        });
        // Opens the album that the musicInfo preferences name, using -1 when albumId is missing;
        // it does nothing but toast when trackList is empty.
        llAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
                if (trackList.size() == 0) {
                    Toast.makeText(context, "\u8d44\u6e90\u4e22\u5931", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (sharedPreferences != null) {
                    AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSEDETAIL, PageSource.V9_HOME);
                    int albumId = sharedPreferences.getInt("albumId", -1);
                    sharedPreferences.getInt("trackId", -1);
                    Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                    intent.putExtra("albumid", albumId);
                    startActivity(intent);
                }
            }
        });
        // Clears all of musicInfo before hiding the row, so the next onResume finds no stored
        // track and keeps the player hidden. Afterwards it sends control 12 with the current track
        // list and shows the start image.
        ivDelAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                albumClosed = true;
                context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE).edit().clear().commit();
                rlPlayer.setVisibility(View.GONE);
                if (trackList.size() == 0) {
                    Toast.makeText(context, "\u8d44\u6e90\u4e22\u5931", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(context, MusicService.class);
                intent.putExtra("control", 12);
                intent.putExtra("currentMusic", 0);
                intent.putExtra("currentProgress", currentProgress);
                intent.putExtra("fmAlbum", (Serializable) trackList);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
                albumStartButton.setBackgroundResource(R.drawable.album_start);
            }
        });
        // Customer service: offline gives a toast, guests go to login, otherwise a WeChat
        // open-customer-service request with a corp id and service URL is sent through the WeChat
        // SDK. A toast is shown instead when WeChat is not installed.
        ivKefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    if (CrashApplication.isGuester()) {
                        toLogin();
                        return;
                    }
                    IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "WX_APP_ID");
                    if (iwxapi.isWXAppInstalled()) {
                        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                        req.corpId = "WX_CORP_ID";
                        req.url = "https://work.weixin.qq.com/kfid/KF_ID";
                        iwxapi.sendReq(req);
                        return;
                    }
                    Toast.makeText(context, getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Wipes the signed-in user's local state: the cache manager, both image-loader caches, files
     * under two fixed storage folders, stored properties, the AppConfig tokens and a fixed set of
     * SharedPreferences files. Each file is cleared with commit, so the data is gone before the
     * method returns. logout runs this after emptying the users table.
     */
    private void clearLocalData() {
        (cacheManager = new CacheManager(context)).clear();
        imageLoader.clearMemoryCache();
        imageLoader.clearDiscCache();
        // deleteFiles removes only the direct children of these folders, so the folders stay in
        // place for later writes.
        if (new File("/sdcard/mima96/qrcode/").exists()) {
            deleteFiles(new File("/sdcard/mima96/qrcode/"));
        }
        if (new File("/sdcard/mima96/images/").exists()) {
            deleteFiles(new File("/sdcard/mima96/images/"));
        }
        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", "");
        CrashApplication.getInstance().setProperty("LOCAL_USER_INFO", "");
        CrashApplication.getInstance().setProperty("/sdcard/mima96/qrcode/", "");
        CrashApplication.getInstance().setProperty("userInfo_is_updated", "true");
        CrashApplication.getInstance().setProperty("Countreport_bean", "");
        CrashApplication.getInstance().setProperty("LOCAL_QUESTION", "");
        // Blanking LOCAL_TOKEN makes the next onResume call getToken instead of checkToken.
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        loggedOut = true;
        AppConfig.accessToken = "";
        AppConfig.refreshToken = "";
        AppConfig.tokenTime = "";
        AppConfig.lastTime = "";
        context.getSharedPreferences("knowmimaku", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("AD_SPLASH", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("Warntobuy", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("collectionDeviceInfoVersion", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("wxAccessToken", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("wxUserInfo", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("countreport", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("progress", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("ZIXUN", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("QRCode", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("question_check", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("red_check", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("login_token", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("quanxi", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("locale", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("trial", 0).edit().clear().commit();
    }

    /**
     * Deletes each direct child of a directory. File.delete fails on a non-empty folder, so nested
     * folders that still hold files remain, as does the directory itself; a null, missing or
     * non-directory argument does nothing.
     */
    private static void deleteFiles(File file) {
        if (file != null && file.exists() && file.isDirectory() && file.listFiles() != null) {
            File[] files = file.listFiles();
            for (File child : files) {
                child.delete();
            }
        }
    }

    /**
     * The offline fallback from getServerUser: only the nickname of the Member read in
     * onCreateView is shown.
     */
    private void fillMember(Member member) {
        tvUserName.setText(member.getNickname());
    }

    // Maps the current connection to one of the NETWORK_* values.
    public static int getNetworkType(Context context) {
        // Wi-Fi is tested first, so a device with both Wi-Fi and mobile up reports 1. A state of
        // CONNECTING counts the same as CONNECTED for both radios.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Types 1 and 0 are ConnectivityManager.TYPE_WIFI and TYPE_MOBILE.
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                return 1;
            }
        }
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
        if (mobileInfo != null) {
            NetworkInfo.State state = mobileInfo.getState();
            String subtypeName = mobileInfo.getSubtypeName();
            if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                // The subtype comes from the active network while the state came from the mobile
                // network info. The cases are TelephonyManager network types: GPRS, EDGE, CDMA,
                // 1xRTT and iDEN give 2; UMTS, the EVDO revisions, the HSPA family and eHRPD give
                // 3; LTE (13) gives 4.
                switch (activeNetworkInfo.getSubtype()) {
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
                        // Any other subtype is named by the system: TD-SCDMA, WCDMA and CDMA2000
                        // count as 3, and any other name, such as a newer radio type, gives 5.
                        if (!subtypeName.equalsIgnoreCase("TD-SCDMA") && !subtypeName.equalsIgnoreCase("WCDMA")
                                && !subtypeName.equalsIgnoreCase("CDMA2000")) {
                            return 5;
                        }
                        return 3;
                }
            }
        }
        // Reached when neither Wi-Fi nor mobile is connected or connecting.
        return 0;
    }

    /**
     * Builds the cover-image list in fmAdsList order, so a banner position is also an ad index for
     * bannerClickListener. Several ads get true, a timer of 5, points of size 6 and a bottom
     * offset of 7; a single ad gets false, 10000, 0 and -10.
     */
    private void initBanner() {
        List<String> list = new ArrayList<>();
        for (FmAds ads : fmAdsList) {
            list.add(ads.getCoverpath());
            Log.i("Home adPhotoList {}", ads.getCoverpath());
        }
        vpBanner.initBanner(list, list.size() > 1).addPageMargin(0, 0).addStartTimer(list.size() > 1 ? 5 : 10000).addPoint(list.size() > 1 ? 6 : 0)
                .addPointBottom(list.size() > 1 ? 7 : -10).addRoundCorners(10).finishConfig().addBannerListener(bannerClickListener);
    }

    /**
     * Listens for the eight playback actions. onResume registers it only while receiver is null,
     * and onDestroy unregisters it. The flag value 2 equals Context.RECEIVER_EXPORTED in this
     * three-argument overload, which exists from API 26.
     */
    private void registerMusicReceiver() {
        receiver = new MusicReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.syrivik.mima96.common.UPDATE_PROGRESS");
        filter.addAction("net.syrivik.mima96.common.UPDATE_DURATION");
        filter.addAction("net.syrivik.mima96.common.UPDATE_CURRENT_MUSIC");
        filter.addAction("net.syrivik.mima96.common.UPDATE_PLAYSTATUS");
        filter.addAction("net.syrivik.mima96.common.ISPLAYING");
        filter.addAction("net.syrivik.mima96.common.PAUSE");
        filter.addAction("net.syrivik.mima96.common.CONTINUE");
        filter.addAction("net.syrivik.mima96.common.XUNHUAN");
        context.registerReceiver(receiver, filter, 2);
    }

    /**
     * Fills the header from the cached LOCAL_USER_INFOS JSON when one is stored. A blank value, a
     * JSON parse error or any failure inside fillUserBase falls back to getServerUser, so a bad
     * cache is replaced by a fresh fetch.
     */
    private void initUser() {
        Log.i("initUserid", "");
        try {
            String property = app.getProperty("LOCAL_USER_INFOS");
            if (StringUtils.isNotBlank(property)) {
                userInfoObject = new JSONObject(property);
                Log.i("userInfo", property);
                fillUserBase();
                return;
            }
            getServerUser();
        } catch (Exception e) {
            getServerUser();
        }
    }

    /**
     * Looks up every view field, gives each recycler a layout manager and an adapter over its list
     * field, and shows shimmer skeletons until data arrives. initScreen must come first, and
     * mInflater must already be set because the tag pages are inflated with it.
     */
    private void initView() {
        initScreen();
        progressBar = (ProgressBar) rootView.findViewById(R.id.home_progressBar);
        rlLogin = (RelativeLayout) rootView.findViewById(R.id.login_rl);
        rlHasLogin = (RelativeLayout) rootView.findViewById(R.id.hasLogin_rl);
        ivLoudSpeaker = (ImageView) rootView.findViewById(R.id.home_loudspeaker);
        ivMessage = (ImageView) rootView.findViewById(R.id.home_message);
        ivSearch = (ImageView) rootView.findViewById(R.id.home_search);
        ivScan = (ImageView) rootView.findViewById(R.id.home_scan);
        ivHead = (ImageView) rootView.findViewById(R.id.my_head_img);
        tvUserName = (TextView) rootView.findViewById(R.id.member_name);
        ivCode = (ImageView) rootView.findViewById(R.id.code_iv);
        llTag = (LinearLayout) rootView.findViewById(R.id.home_tag_ll);
        pageIndicator01 = rootView.findViewById(R.id.view1);
        pageIndicator02 = rootView.findViewById(R.id.view2);
        rollPagerView = (ViewPager) rootView.findViewById(R.id.viewPager);
        mViewList = new ArrayList<>();
        // The three pages come from the same layout, so each holds its own tag_recycler_view;
        // every page therefore gets a separate grid and adapter, numbered 1 to 3.
        tagPage1 = mInflater.inflate(R.layout.v9_xy_offline_menu, null);
        tagPage2 = mInflater.inflate(R.layout.v9_xy_offline_menu, null);
        tagPage3 = mInflater.inflate(R.layout.v9_xy_offline_menu, null);
        mViewList.add(tagPage1);
        mViewList.add(tagPage2);
        mViewList.add(tagPage3);
        rvTag1 = (RecyclerView) tagPage1.findViewById(R.id.tag_recycler_view);
        // GridLayoutManager extends LinearLayoutManager, which is why it fits this variable type.
        // With 5 spans a page of ten tags shows as two rows of five.
        LinearLayoutManager tagLayoutManager1 = new GridLayoutManager(getActivity(), 5);
        tagLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        rvTag1.setLayoutManager(tagLayoutManager1);
        tagAdapter1 = new BannerTagAdapter(context, tagList1, 1);
        rvTag1.setAdapter(tagAdapter1);
        rvTag2 = (RecyclerView) tagPage2.findViewById(R.id.tag_recycler_view);
        LinearLayoutManager tagLayoutManager2 = new GridLayoutManager(getActivity(), 5);
        tagLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        rvTag2.setLayoutManager(tagLayoutManager2);
        tagAdapter2 = new BannerTagAdapter(context, tagList2, 2);
        rvTag2.setAdapter(tagAdapter2);
        rvTag3 = (RecyclerView) tagPage3.findViewById(R.id.tag_recycler_view);
        LinearLayoutManager tagLayoutManager3 = new GridLayoutManager(getActivity(), 5);
        tagLayoutManager3.setOrientation(LinearLayoutManager.VERTICAL);
        rvTag3.setLayoutManager(tagLayoutManager3);
        tagAdapter3 = new BannerTagAdapter(context, tagList3, 3);
        rvTag3.setAdapter(tagAdapter3);
        vpBanner = (BannerViewPager) rootView.findViewById(R.id.banner);
        flAd = (FrameLayout) rootView.findViewById(R.id.fl_ad);
        llLatestCourse = (LinearLayout) rootView.findViewById(R.id.latest_course_ll);
        tvActivityMore = (TextView) rootView.findViewById(R.id.activity_more_click);
        rvCourse = (RecyclerView) rootView.findViewById(R.id.course_recycler_view);
        LinearLayoutManager courseLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvCourse.setLayoutManager(courseLayoutManager);
        // Nested scrolling is off so these lists scroll with the outer page instead of on their
        // own; the same applies to the other embedded lists below.
        rvCourse.setNestedScrollingEnabled(false);
        courseAdapter = new OfflineCourseAdapter(context, mCourseList);
        rvCourse.setAdapter(courseAdapter);
        llAdult = (LinearLayout) rootView.findViewById(R.id.home_adult_ll);
        ivAdultAd = (ImageView) rootView.findViewById(R.id.adult_ad_iv);
        llYunshi = (LinearLayout) rootView.findViewById(R.id.home_yunshi_ll);
        tvYunshiTitle = (TextView) rootView.findViewById(R.id.yunshi_title_click);
        tvYunshiMore = (TextView) rootView.findViewById(R.id.yunshi_more_click);
        ivYunshiImg = (RoundHomeImgView) rootView.findViewById(R.id.yunshi_img_left_iv);
        tvYunshiToday = (TextView) rootView.findViewById(R.id.yunshi_today_tv);
        rlYunshi = (RelativeLayout) rootView.findViewById(R.id.yunshi_content_rl);
        tvYunshiView = (TextView) rootView.findViewById(R.id.yunshi_view_tv);
        tvPlaybackMore = (TextView) rootView.findViewById(R.id.playback_course_more_click);
        rvPlayback = (RecyclerView) rootView.findViewById(R.id.playback_course_recycler_view);
        LinearLayoutManager playbackLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvPlayback.setLayoutManager(playbackLayoutManager);
        rvPlayback.setNestedScrollingEnabled(false);
        playbackAdapter = new CourseAdapter2(context, mPlaybackCourseList);
        rvPlayback.setAdapter(playbackAdapter);
        tvCpMore = (TextView) rootView.findViewById(R.id.cp_more_click);
        rvCp = (RecyclerView) rootView.findViewById(R.id.cp_recycler_view);
        LinearLayoutManager cpLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvCp.setLayoutManager(cpLayoutManager);
        rvCp.setNestedScrollingEnabled(false);
        cpAdapter = new KnowledgeAdapter(context, cntKnowledges);
        rvCp.setAdapter(cpAdapter);
        llVip = (LinearLayout) rootView.findViewById(R.id.home_vip_ll);
        tvPackageMore = (TextView) rootView.findViewById(R.id.package_more_click);
        rvPackages = (RecyclerView) rootView.findViewById(R.id.package_recycler_view);
        LinearLayoutManager packageLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvPackages.setLayoutManager(packageLayoutManager);
        rvPackages.setNestedScrollingEnabled(false);
        packageAdapter = new FmPackageAdapter(context, mPackageList);
        rvPackages.setAdapter(packageAdapter);
        tvOnlineCourseMore = (TextView) rootView.findViewById(R.id.online_course_more_click);
        rvOnlineCourse = (RecyclerView) rootView.findViewById(R.id.online_course_recycler_view);
        // Two spans: online courses and live items appear as two-column grids.
        LinearLayoutManager onlineCourseLayoutManager = new GridLayoutManager(getActivity(), 2);
        onlineCourseLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvOnlineCourse.setLayoutManager(onlineCourseLayoutManager);
        rvOnlineCourse.setNestedScrollingEnabled(false);
        onlineCourseAdapter = new OnlineCourseAdapter(context, lsOnlineCourse);
        rvOnlineCourse.setAdapter(onlineCourseAdapter);
        rvOnlineCourse.setHasFixedSize(false);
        tvLiveMore = (TextView) rootView.findViewById(R.id.live_more_click);
        rvLive = (RecyclerView) rootView.findViewById(R.id.live_recycler_view);
        LinearLayoutManager liveLayoutManager = new GridLayoutManager(getActivity(), 2);
        liveLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvLive.setLayoutManager(liveLayoutManager);
        rvLive.setNestedScrollingEnabled(false);
        liveAdapter = new LiveAdapter(context, lsLive);
        rvLive.setAdapter(liveAdapter);
        rvLive.setHasFixedSize(false);
        llTfjx = (LinearLayout) rootView.findViewById(R.id.tfjx_ll);
        llUnionCode = (LinearLayout) rootView.findViewById(R.id.unioncode_ll);
        llCareer = (LinearLayout) rootView.findViewById(R.id.career_ll);
        llMrk = (LinearLayout) rootView.findViewById(R.id.mrk_ll);
        llLiuNian = (LinearLayout) rootView.findViewById(R.id.liunian_ll);
        llGuide = (LinearLayout) rootView.findViewById(R.id.guide_ll);
        llMzy = (LinearLayout) rootView.findViewById(R.id.mzy_ll);
        llOhCard = (LinearLayout) rootView.findViewById(R.id.ohcard_ll);
        rlKefu = (RelativeLayout) rootView.findViewById(R.id.kefu_rl);
        ivKefu = (ImageView) rootView.findViewById(R.id.kefu_btn);
        rlPlayer = (RelativeLayout) rootView.findViewById(R.id.fm_relativelayout);
        llAlbum = (LinearLayout) rootView.findViewById(R.id.album_ll);
        ivDelAlbum = (ImageView) rootView.findViewById(R.id.album_delete);
        albumImage = (RoundHomeImgView) rootView.findViewById(R.id.album_img);
        tvAlbumTitle = (TextView) rootView.findViewById(R.id.album_title);
        tvAlbumTime = (TextView) rootView.findViewById(R.id.album_time);
        // The start/stop image follows isPlaying, which onCreateView reads from the preferences
        // before calling initView.
        ImageView startButton = (ImageView) rootView.findViewById(R.id.album_start);
        albumStartButton = startButton;
        if (isPlaying) {
            startButton.setBackgroundResource(R.drawable.album_stop);
        } else {
            startButton.setBackgroundResource(R.drawable.album_start);
        }
        (mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_home))
                .setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Pull-to-refresh reloads the home payload and the tags. User info is not reloaded, and
        // loadHomeData turns the spinner off in both its success and error paths.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomeData();
                loadTags();
            }
        });
        // Skeletons cover the ad frame, the tag area and the latest-course block; loadHomeData
        // hides all three only after a response with code 0 has been parsed.
        skeletonAd = Skeleton.bind(flAd).load(R.layout.v9_skeleton_home_ad_layout).shimmer(true).duration(2000)
                .color(R.color.shimmer_color).show();
        skeletonTag = Skeleton.bind(llTag).load(R.layout.v10_skeleton_home_tag).shimmer(true).angle(20).duration(500)
                .color(R.color.shimmer_color).show();
        skeletonCourse = Skeleton.bind(llLatestCourse).load(R.layout.v10_skeleton_home_offline_course).shimmer(true)
                .angle(20).duration(500).color(R.color.shimmer_color).show();
    }

    /**
     * Signs out locally. The push alias is removed using the current uid before anything is
     * cleared, then the users table is emptied and closed and clearLocalData runs. Finally a guest
     * Member with id -1 and a fixed guest name in both name fields is stored as LOCAL_USER_INFOS
     * and set as the current user.
     */
    private void logout() {
        JPushInterface.deleteAlias(context, CrashApplication.getInstance().getUid());
        UserStore userStore = new UserStore(context);
        userStore.deleteAllRows("users");
        userStore.closeDatabase();
        clearLocalData();
        CrashApplication.getInstance().setLogin(false);
        Member guestMember = new Member();
        guestMember.setId(-1);
        guestMember.setName("游客");
        guestMember.setUsername("游客");
        try {
            // The guest JSON has id -1, so when initUser later reads it, fillUserBase's id > 0
            // test fails and the header is left as it is.
            CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", new ObjectMapper().writeValueAsString(guestMember));
            CrashApplication.getInstance().setCurrentUser(guestMember);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the hot list, then adds each entry that the list does not already contain, using
     * CntKnowledge's equals. A parse error partway through keeps the entries read so far. The
     * adapter is notified only when the array was not empty.
     */
    private void parseHotCp(JSONArray array) {
        cntKnowledges.clear();
        try {
            ObjectMapper mapper = new ObjectMapper();
            DeserializationFeature feature = DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES;
            int i = 0;
            mapper.configure(feature, false);
            int length = array.length();
            if (length != 0) {
                for (; i < length; i++) {
                    CntKnowledge knowledge = mapper.readValue(array.getJSONObject(i).toString(), CntKnowledge.class);
                    if (!cntKnowledges.contains(knowledge)) {
                        cntKnowledges.add(knowledge);
                    }
                }
                cpAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored in the quanxi preferences with commit; clearLocalData wipes that file on logout.
     */
    public void saveQxValid(boolean valid) {
        SharedPreferences.Editor editor = context.getSharedPreferences("quanxi", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isvalid", valid);
        Log.i("home.qx.isvalid", String.valueOf(valid));
        editor.commit();
    }

    /**
     * Routes a banner link by the first substring that matches, in the order written, so a new
     * pattern must be placed before any broader one that would also match it. Blank links and the
     * serverPush marker do nothing. Parse errors in the early branches are not caught here and
     * reach bannerClickListener's catch.
     */
    public void onAdClick(FmAds ads) {
        if (ads != null && StringUtils.isNotBlank(ads.getLinkurl()) && !"mobile://serverPush".equals(ads.getLinkurl())) {
            if (ads.getLinkurl().contains("activity/detail")) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_OFFLINECOURSEDETAIL, PageSource.V9_HOME_AD);
                // The id is the text after the last slash. Example: a link ending in
                // /activity/detail/123 gives 123; any trailing query text would make parseInt
                // throw.
                activityId = Integer.parseInt(ads.getLinkurl().substring(ads.getLinkurl().lastIndexOf("/") + 1).toString());
                Intent intent = new Intent(context, V9ActivityDetailActivity.class);
                intent.putExtra("activityId", activityId);
                startActivity(intent);
                return;
            }
            if (ads.getLinkurl().contains("/wap/fm/sound")) {
                if (CrashApplication.isGuester()) {
                    toLogin();
                    return;
                }
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_OFFLINECOURSEDETAIL, PageSource.V9_HOME_AD);
                // Example: a link containing albumId=7&type=1 and sound_45.html gives albumId 7
                // and trackId 45; flag 4 goes to the player screen with them.
                int albumId = Integer.parseInt(ads.getLinkurl().split("albumId=")[1].split("&")[0]);
                int trackId = Integer.parseInt(ads.getLinkurl().split("sound_")[1].split("\\.")[0]);
                Intent intent = new Intent(context, FMActivity.class);
                intent.putExtra("albumId", albumId);
                intent.putExtra("trackId", trackId);
                intent.putExtra("flag", 4);
                startActivity(intent);
                return;
            }
            if (ads.getLinkurl().contains("/fm/album")) {
                if (CrashApplication.isGuester()) {
                    toLogin();
                    return;
                }
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSEDETAIL, PageSource.V9_HOME_AD);
                Map<String, Object> map = new HashMap<>();
                map.put("appVersion", "Android" + CrashApplication.version);
                map.put("appPlat", "Android");
                Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", map, 1);
                // Takes the text between /fm/album/ and any query. Example: /fm/album/12?from=ad
                // gives 12.
                int albumId = Integer.parseInt(ads.getLinkurl().split("/fm/album/")[1].split("\\?")[0]);
                Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                intent.putExtra("albumid", albumId);
                startActivity(intent);
                return;
            }
            if (ads.getLinkurl().contains("mobile://coupon_index")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, V9LoginByWxActivity.class));
                    return;
                }
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_COUPONCENTER, PageSource.V9_HOME_AD);
                startActivity(new Intent(context, V9CouponCenterActivity.class));
                return;
            }
            // Both the coupon and VIP-card links toast and open login for guests; VIP cards open
            // at index 0.
            if (ads.getLinkurl().contains("mobile://vipcard")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(context, V9LoginByWxActivity.class));
                    return;
                }
                Intent intent = new Intent(context, V9VipCardActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
                return;
            }
            if (ads.getLinkurl().contains("mobile://invitation")) {
                if (CrashApplication.isGuester()) {
                    toLogin();
                    return;
                }
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.TOINVITEVIEW, PageSource.V9_HOME_AD);
                startActivity(new Intent(context, V10InviteFriendActivity.class));
                return;
            }
            if (ads.getLinkurl().contains("mobile://recharge")) {
                if (CrashApplication.isGuester()) {
                    toLogin();
                    return;
                }
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.TO_APP_RECHARGE, PageSource.V9_HOME_AD);
                Map<String, Object> map = new HashMap<>();
                map.put("appVersion", "Android" + CrashApplication.version);
                map.put("appPlat", "Android");
                map.put("countlySource", "home");
                Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", map, 1);
                Intent intent = new Intent(context, V9BuyVipActivity.class);
                intent.putExtra("productType", "home");
                startActivity(intent);
                return;
            }
            if (ads.getLinkurl().contains("mobile://mzy")) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_MIMASAYING, PageSource.V9_HOME_AD);
                Intent intent = new Intent(context, V9MZYActivity.class);
                intent.putExtra("from", "home");
                startActivity(intent);
                return;
            }
            if (ads.getLinkurl().contains("mobile://ohcard")) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_OHCARD, PageSource.V9_HOME_AD);
                Intent intent = new Intent(context, OhCardActivity.class);
                intent.putExtra("from", "home");
                startActivity(intent);
                return;
            }
            if (ads.getLinkurl().contains("mobile://cp")) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_CPHOME, PageSource.V9_HOME_AD);
                tabHost.setCurrentTab(1);
                return;
            }
            if (ads.getLinkurl().contains("/cp/app/product/")) {
                AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_CPSIMPLE, PageSource.V9_HOME_AD);
                try {
                    // Everything after /cp/app/product/ must parse as an int, so a link with a
                    // trailing slash or query is dropped by the empty catch.
                    int productId = Integer.parseInt(ads.getLinkurl().split("/cp/app/product/")[1]);
                    Intent intent = new Intent(context, V9TravelWebViewActivity.class);
                    intent.putExtra("url", HologramUrls.getIntroPagePath(context, Integer.valueOf(productId)));
                    intent.putExtra("title", ads.getName());
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            } else if (ads.getLinkurl().contains("mobile://column_index")) {
                try {
                    SharedPreferences.Editor editor = context.getSharedPreferences("xx", Context.MODE_PRIVATE).edit();
                    editor.putString("page", "package");
                    editor.commit();
                    tabHost.setCurrentTab(3);
                } catch (Exception ignored) {
                }
            } else if (ads.getLinkurl().contains("mobile://column_detail")) {
                try {
                    // Everything after id= must be a bare number; the screen opens with isOrder
                    // false and the ad name as title.
                    int packageId = Integer.parseInt(ads.getLinkurl().split("id=")[1]);
                    Intent intent = new Intent(context, V9FMPackageDetailActivity.class);
                    intent.putExtra("isOrder", false);
                    intent.putExtra("packageId", packageId);
                    intent.putExtra("title", ads.getName());
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            } else if (ads.getLinkurl().contains("mobile://em_2025spring")) {
                try {
                    startActivity(new Intent(context, V9Em2025SpringActivity.class));
                } catch (Exception ignored) {
                }
            } else {
                // Remaining links: travel goes through the SSO request in toTravel; the three
                // listed hosts go through xiaoeLogin, which adds a login token first; any other
                // link starting with http opens in the web view; everything else is ignored.
                if (ads.getLinkurl().contains("mobile://travel")) {
                    toTravel();
                    return;
                }
                if (!ads.getLinkurl().contains("xiaoeknow.com") && !ads.getLinkurl().contains("xetslk.com")
                        && !ads.getLinkurl().contains("citv.cn")) {
                    if (ads.getLinkurl().startsWith("http")) {
                        Intent intent = new Intent(context, V9TravelWebViewActivity.class);
                        intent.putExtra("url", ads.getLinkurl());
                        intent.putExtra("flag", "home");
                        intent.putExtra("title", ads.getName());
                        startActivity(intent);
                        Log.i("ss=", ads.getLinkurl());
                    }
                } else {
                    try {
                        xiaoeLogin(ads.getLinkurl(), ads.getName());
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Maps a language tag to a Locale on the shared Resources configuration: null gives the device
     * default, en, zh-Hans and zh-Hant give their locales, and any other value applies the
     * configuration unchanged. Only strings loaded after this call use the new locale.
     */
    public final void setLanguage(String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (language == null) {
            configuration.setLocale(Locale.getDefault());
        } else if (language.equals("en")) {
            configuration.setLocale(Locale.ENGLISH);
        } else if (language.equals("zh-Hans")) {
            configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
        } else if (language.equals("zh-Hant")) {
            configuration.setLocale(Locale.TRADITIONAL_CHINESE);
        }
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Shows a dialog with the server's message and two choices, both of which sign out. The dialog
     * is shown before setContentView so the inflated layout replaces the default AlertDialog
     * content; outside taps are ignored and keyListener swallows Back.
     */
    public void showTokenDialog(String message) {
        TextView tvIntro = (TextView) (tokenDialogView = LayoutInflater.from(context)
                .inflate(R.layout.home_token_dialog, null))
                .findViewById(R.id.intro);
        View btnReset = (Button) tokenDialogView.findViewById(R.id.reset);
        View btnLogin = (Button) tokenDialogView.findViewById(R.id.login);
        tvIntro.setText(message);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tokenDialog.dismiss();
                // The username is read before logout, because logout makes the guest the current
                // user and the password screen needs the real name.
                String username = CrashApplication.getInstance().getCurrentUser().getUsername();
                logout();
                Intent intent = new Intent(context, V9ChangePasswordActivity.class);
                intent.putExtra("from", "home");
                intent.putExtra("username", username);
                startActivity(intent);
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tokenDialog.dismiss();
                // The login choice also clears two AppConfig session values, which the reset
                // choice leaves alone.
                AppConfig.sessionValueC = null;
                AppConfig.sessionValueD = null;
                logout();
                Intent intent = new Intent(context, V9LoginByWxActivity.class);
                intent.putExtra("type", "login");
                startActivity(intent);
            }
        });
        tokenDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing() && !tokenDialog.isShowing()) {
            tokenDialog.show();
            tokenDialog.setCanceledOnTouchOutside(false);
            tokenDialog.setContentView(tokenDialogView);
            tokenDialog.setOnKeyListener(keyListener);
        }
    }

    /**
     * Reuses one ProgressDialog per fragment and only sets its message and cancel flag again
     * before each show. confirmAgreement's callbacks dismiss it.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
    }

    /**
     * Posts the user id and agreementId to the confirm endpoint that loadHomeData chose. Type 1 is
     * Volley's Request.Method.POST value, and the map holds the form fields. On code 0 the sheet's
     * web view is detached and destroyed before the sheet is dismissed; any other code shows the
     * server message and leaves the sheet open for another try.
     */
    public final void confirmAgreement() {
        showProgressDialog();
        String url = UrlBuilder.appendAppParams(agreementConfirmUrl);
        Map map = new HashMap<>();
        map.put("confirmUserid", String.valueOf(CrashApplication.getInstance().getUid()));
        map.put("agreementId", String.valueOf(agreementId));
        new AuthRequest(context, 1, url, "ajaxAgreementUserConfirm", map, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                if (HomeFragment.this.progressDialog != null && HomeFragment.this.progressDialog.isShowing()) {
                    HomeFragment.this.progressDialog.dismiss();
                }
                ToastUtil.showCenterToast(HomeFragment.this.context, HomeFragment.this.getString(R.string.timeout_msg));
            }

            @Override
            public void onSuccess(String response) {
                Log.i("agreementUserConfirm=", response);
                if (HomeFragment.this.progressDialog != null && HomeFragment.this.progressDialog.isShowing()) {
                    HomeFragment.this.progressDialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(response);
                    new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    if (object.getInt("code") == 0) {
                        if (HomeFragment.this.webViewAg != null) {
                            // The WebView is removed from its parent before destroy, so a
                            // destroyed view is never left attached to the dialog's layout.
                            ViewGroup parent = (ViewGroup) HomeFragment.this.webViewAg.getParent();
                            if (parent != null) {
                                parent.removeView(HomeFragment.this.webViewAg);
                            }
                            HomeFragment.this.webViewAg.removeAllViews();
                            HomeFragment.this.webViewAg.destroy();
                        }
                        HomeFragment.this.agreementDialog.dismiss();
                        Toast.makeText(HomeFragment.this.context,
                                HomeFragment.this.getString(R.string.agreement_confirm_success), 0).show();
                        return;
                    }
                    Toast.makeText(HomeFragment.this.context, object.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void toCpAnimal() {
        startActivity(new Intent(getActivity(), V9CpAnimalActivity.class));
    }

    /**
     * Sends a FLYSTAR Countly event, then requests the current user's record by member id. On code
     * 0 it reads data.hf into a Fly and passes it with the birth date to the result screen. Any
     * other code shows the server message.
     */
    public void getFly() {
        Map<String, Object> map = new HashMap<>();
        map.put("appVersion", "Android" + CrashApplication.version);
        map.put("appPlat", "Android");
        map.put("countlySource", "discover");
        Countly.sharedInstance().events().recordEvent("FLYSTAR", map, 1);
        String url = UrlBuilder.appendAppParams("https://api.homeapp.example/apiv3/app/a2i/cp/fly/get/"
                + CrashApplication.getInstance().getCurrentUser().getId());
        new AuthRequest(context, 0, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        // The stored birthday is split on dashes. Example: 1990-05-07 gives year
                        // 1990, month 5, day 7. A missing or shorter date throws, the catch prints
                        // it, and no screen opens.
                        String[] birthday = CrashApplication.getInstance().getCurrentUser().getBirthday().split("-");
                        int year = Integer.parseInt(birthday[0]);
                        int month = Integer.parseInt(birthday[1]);
                        int day = Integer.parseInt(birthday[2]);
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        HomeFragment.this.fly = mapper.readValue(data.getJSONObject("hf").toString(), Fly.class);
                        Intent intent = new Intent(HomeFragment.this.context, V9FlyActivity.class);
                        intent.putExtra("json", HomeFragment.this.fly);
                        intent.putExtra("year", year);
                        intent.putExtra("month", month);
                        intent.putExtra("day", day);
                        HomeFragment.this.context.startActivity(intent);
                        return;
                    }
                    Toast.makeText(HomeFragment.this.context, object.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Loads the whole home payload for the current uid. Errors and parse failures retry at once
     * while retryCount is below 3, so at most four attempts run before the ad area is hidden; a
     * response with a non-zero code only shows its message.
     */
    public void loadHomeData() {
        String url = UrlBuilder.appendAppParams("https://api.homeapp.example/apiv3/app/index/v11/home/"
                + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, 0, url, "index_home", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                HomeFragment.this.mSwipeRefreshLayout.setRefreshing(false);
                // The counter goes up after the test. Example: failures seen with counts 0, 1 and
                // 2 each start a new request; the fourth, with count 3, hides flAd and stops.
                if (HomeFragment.this.retryCount < 3) {
                    HomeFragment.this.loadHomeData();
                } else {
                    HomeFragment.this.flAd.setVisibility(View.INVISIBLE);
                }
                HomeFragment.this.retryCount = HomeFragment.this.retryCount + 1;
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    HomeFragment.this.mSwipeRefreshLayout.setRefreshing(false);
                    JSONObject object = new JSONObject(response);
                    // A non-zero code returns early: the skeletons stay, and retryCount is neither
                    // raised nor reset.
                    if (object.getInt("code") != 0) {
                        Toast.makeText(HomeFragment.this.context, object.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    HomeFragment.this.progressBar.setVisibility(View.GONE);
                    HomeFragment.this.fmAdsList.clear();
                    new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Each of these keys is read with a strict getter, so a payload missing any
                    // one throws into the catch below and takes the retry path.
                    JSONObject data = object.getJSONObject("data");
                    JSONArray adArray = data.getJSONArray("adList");
                    JSONArray latestCourseArray = data.getJSONArray("latestOfflineCourse");
                    JSONArray onlineCourseArray = data.getJSONArray("onlineCourse");
                    JSONArray liveCourseArray = data.getJSONArray("liveCourse");
                    JSONArray playbackCourseArray = data.getJSONArray("playbackCourse");
                    JSONArray hotCpArray = data.getJSONArray("hotCp");
                    JSONArray columnArray = data.getJSONArray("columnList");
                    JSONObject qxReport = data.getJSONObject("qxreport");
                    JSONObject adultCpStatus = data.getJSONObject("adultCpStatus");
                    String region = data.getString("region");
                    RegionUtil.saveRegion(HomeFragment.this.context, region);
                    Log.i("adArray", adArray.toString());
                    // parseAds returns a fresh list, so the clear two steps earlier does not
                    // change the final result; the banner is set up only while the host activity
                    // is alive.
                    HomeFragment.this.fmAdsList = HomeFragment.this.parseAds(adArray);
                    Log.i("fmAdList.size", String.valueOf(HomeFragment.this.fmAdsList.size()));
                    if (HomeFragment.this.fmAdsList.size() > 0) {
                        HomeFragment.this.flAd.setVisibility(View.VISIBLE);
                        if (HomeFragment.this.getActivity() != null && !HomeFragment.this.getActivity().isFinishing()) {
                            HomeFragment.this.initBanner();
                        }
                    } else {
                        HomeFragment.this.flAd.setVisibility(View.GONE);
                    }
                    // The message text and its id come from msgInfo; both the object and its
                    // content must be non-null.
                    if (!data.isNull("msgInfo") && !data.getJSONObject("msgInfo").isNull("content")) {
                        HomeFragment.this.tvYunshiToday.setText(data.getJSONObject("msgInfo").getString("content"));
                        HomeFragment.this.msgId = data.getJSONObject("msgInfo").getInt("id");
                    }
                    // A path starting with http is loaded as it is; any other path is treated as
                    // relative and prefixed with the storage host.
                    if (!data.isNull("msgInfo") && !data.getJSONObject("msgInfo").isNull("path")) {
                        if (StringUtils.isNotBlank(data.getJSONObject("msgInfo").getString("path"))
                                && data.getJSONObject("msgInfo").getString("path").startsWith("http")) {
                            ImageLoader.getInstance().displayImage(data.getJSONObject("msgInfo").getString("path"),
                                    HomeFragment.this.ivYunshiImg, HomeFragment.this.options);
                        } else {
                            ImageLoader.getInstance().displayImage("https://oss.homeapp.example" + data.getJSONObject("msgInfo").getString("path"),
                                    HomeFragment.this.ivYunshiImg, HomeFragment.this.options);
                        }
                    }
                    // The six sections each fill their own list and adapter; a failure inside one
                    // parser is caught there and does not stop the others.
                    HomeFragment.this.parseLatestCourse(latestCourseArray);
                    HomeFragment.this.parseOnlineCourse(onlineCourseArray);
                    HomeFragment.this.parseLive(liveCourseArray);
                    HomeFragment.this.parsePlayback(playbackCourseArray);
                    HomeFragment.this.parseHotCp(hotCpArray);
                    HomeFragment.this.parsePackages(columnArray);
                    Log.i("qxreport", String.valueOf(qxReport.optBoolean("isvalid")));
                    if (qxReport.has("isvalid")) {
                        HomeFragment.this.saveQxValid(qxReport.getBoolean("isvalid"));
                    }
                    // The adult entry is shown only when isvalid is present and true; this method
                    // never hides it again.
                    if (adultCpStatus.has("isvalid") && adultCpStatus.getBoolean("isvalid")) {
                        HomeFragment.this.llAdult.setVisibility(View.VISIBLE);
                    }
                    HomeFragment.this.skeletonAd.hide();
                    HomeFragment.this.skeletonCourse.hide();
                    HomeFragment.this.skeletonTag.hide();
                    // An agreementId above 0 picks a page URL, title and confirm endpoint by
                    // agreementType. OLD_USER, PURCHASE_USER and VIP_USER are handled; only
                    // VIP_USER also sets custom switch text.
                    if (data.has("memberAgreementV2")) {
                        JSONObject agreement = data.getJSONObject("memberAgreementV2");
                        HomeFragment.this.agreementId = agreement.getInt("agreementId");
                        int levelId = agreement.getInt("levelId");
                        if (HomeFragment.this.agreementId > 0) {
                            HomeFragment.this.agreementType = agreement.getString("agreementType");
                            if ("OLD_USER".equals(HomeFragment.this.agreementType)) {
                                HomeFragment.this.agreementUrl = "https://oss.homeapp.example/app/agreement/join/upgrade.html";
                                HomeFragment.this.agreementTitle = "\u4f1a\u5458\u6743\u76ca\u5f00\u901a\u534f\u8bae";
                                HomeFragment.this.agreementConfirmUrl =
                                        "https://api.homeapp.example/apiv3/app/mss/agreement/oldUserConfirm";
                            } else if ("PURCHASE_USER".equals(HomeFragment.this.agreementType)) {
                                // Purchase titles by level: 2 and 3 have their own; 4 to 6 and 11
                                // to 13 share one; 7 to 9 share another; 10 has its own. Any other
                                // level keeps the previous title. Example: level 8 gives the
                                // 7-to-9 title plus the suffix, and the page join/8.html.
                                if (levelId == 2) {
                                    HomeFragment.this.agreementTitle = "\u5bb6\u5ead\u521d\u7ea7\u4f1a\u5458";
                                } else if (levelId == 3) {
                                    HomeFragment.this.agreementTitle = "\u5bb6\u5ead\u4e2d\u7ea7\u4f1a\u5458";
                                } else if (levelId != 4 && levelId != 5 && levelId != 6) {
                                    if (levelId != 7 && levelId != 8 && levelId != 9) {
                                        if (levelId == 10) {
                                            HomeFragment.this.agreementTitle = "\u5bb6\u5ead\u521b\u4e1a\u5305";
                                        } else if (levelId == 11 || levelId == 12 || levelId == 13) {
                                            HomeFragment.this.agreementTitle = "\u5bb6\u5ead\u9ad8\u7ea7\u4f1a\u5458";
                                        }
                                    } else {
                                        HomeFragment.this.agreementTitle = "\u5bb6\u5ead\u5bfc\u5e08\u73ed";
                                    }
                                } else {
                                    HomeFragment.this.agreementTitle = "\u5bb6\u5ead\u9ad8\u7ea7\u4f1a\u5458";
                                }
                                HomeFragment.this.agreementTitle = HomeFragment.this.agreementTitle
                                        + "\u6743\u76ca\u5f00\u901a\u534f\u8bae";
                                HomeFragment.this.agreementUrl = "https://oss.homeapp.example/app/agreement/join/" + levelId
                                        + ".html";
                                HomeFragment.this.agreementConfirmUrl =
                                        "https://api.homeapp.example/apiv3/app/mss/agreement/userConfirm";
                            } else if ("VIP_USER".equals(HomeFragment.this.agreementType)) {
                                HomeFragment.this.agreementTitle =
                                        "\u661f\u5149APP\u5e74\u5361VIP\u4e13\u5c5e\u798f\u5229";
                                HomeFragment.this.agreementUrl = "https://oss.homeapp.example/app/agreement/join/vip618.html";
                                HomeFragment.this.agreementConfirmUrl =
                                        "https://api.homeapp.example/apiv3/app/mss/agreement/vipUserConfirm";
                                HomeFragment.this.agreementConfirmText =
                                        HomeFragment.this.getString(R.string.agreement_confirm_vip_text);
                            }
                            // A non-blank URL queues message 2; the handler waits 2000 ms and then
                            // opens the agreement sheet.
                            if (StringUtils.isNotBlank(HomeFragment.this.agreementUrl)) {
                                Message message = new Message();
                                message.what = 2;
                                HomeFragment.this.handler.sendMessage(message);
                            }
                        }
                    }
                    // Reached only after the whole payload parsed, so the retry budget starts
                    // fresh for the next load.
                    HomeFragment.this.retryCount = 0;
                } catch (Exception e) {
                    // A parse failure retries the same way as a network error; once the limit is
                    // reached it shows a toast whose duration 0 is Toast.LENGTH_SHORT and hides
                    // the ad area.
                    if (HomeFragment.this.retryCount < 3) {
                        HomeFragment.this.loadHomeData();
                    } else {
                        Toast.makeText(HomeFragment.this.context,
                                HomeFragment.this.getString(R.string.connect_failed_toast), 0).show();
                        HomeFragment.this.flAd.setVisibility(View.INVISIBLE);
                    }
                    HomeFragment.this.retryCount = HomeFragment.this.retryCount + 1;
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Opens the count screen with flag 3; llAdult's click uses this.
     */
    public void toCount() {
        Intent intent = new Intent(getActivity(), V9CountActivity.class);
        intent.putExtra("flag", 3);
        startActivity(intent);
    }

    /**
     * Loads the tag grid for the current uid with hasAll=true and puts banner2 after banner1 in
     * one array, because parseTags assigns pages by index. Example: 8 entries in banner1 and 15 in
     * banner2 give page 1 all of banner1 plus two, page 2 ten, and page 3 the last three.
     */
    public final void loadTags() {
        String url = UrlBuilder.appendAppParams("https://api.homeapp.example/apiv3/app/index/v10/banner/"
                + CrashApplication.getInstance().getUid() + "?hasAll=true");
        Log.i("url=", url);
        new AuthRequest(context, 0, url, "ajaxLoadTagList", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    JSONArray banner1 = data.getJSONArray("banner1");
                    JSONArray banner2 = data.getJSONArray("banner2");
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < banner1.length(); i++) {
                        array.put(banner1.get(i));
                    }
                    for (int i = 0; i < banner2.length(); i++) {
                        array.put(banner2.get(i));
                    }
                    HomeFragment.this.parseTags(array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Opens the FM home screen with the given category id as an extra; an empty string is passed
     * through unchanged.
     */
    public void toFmHome(String categoryId) {
        Log.i(tag, "toFmHome" + categoryId);
        Intent intent = new Intent(context, V9FMHomeActivity.class);
        intent.putExtra("categoryId", categoryId);
        startActivity(intent);
    }

    /**
     * Asks the server for a login token for the current uid, then opens the link in the dedicated
     * web view with token_key and token_value. A non-zero code shows the response's msg field,
     * where other calls here read message.
     */
    public final void xiaoeLogin(String linkUrl, String title) {
        Log.i("xiaoe_login_init", "ajaxXiaoeLogin");
        String url = UrlBuilder.appendAppParams("https://api.homeapp.example/apiv2/xiaoe/sdk/xe.sdk.account.login");
        Map map = new HashMap<>();
        map.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
        new AuthRequest(context, 1, url, "ajaxXiaoeLogin", map, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("xiaoe_result_post=", "received");
                try {
                    JSONObject object = new JSONObject(response);
                    new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    if (object.getInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        String tokenKey = data.getString("token_key");
                        String tokenValue = data.getString("token_value");
                        Intent intent = new Intent(HomeFragment.this.context, V9XiaoeWebViewActivity.class);
                        intent.putExtra("url", linkUrl);
                        intent.putExtra("title", title);
                        intent.putExtra("token_key", tokenKey);
                        intent.putExtra("token_value", tokenValue);
                        HomeFragment.this.context.startActivity(intent);
                        return;
                    }
                    Toast.makeText(HomeFragment.this.context, object.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Shows the login warning toast and opens the WeChat login screen; many guest checks in this
     * class end here.
     */
    public void toLogin() {
        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
        startActivity(new Intent(context, V9LoginByWxActivity.class));
    }

    /**
     * Guests get the same toast and login screen; anyone else triggers a DAILYFORTUNE event and
     * goes to the fortune screen.
     */
    public void toYunshi() {
        if (CrashApplication.isGuester()) {
            Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(context, V9LoginByWxActivity.class));
            return;
        }
        AnalyticsEventUtil.sendCountlyEvent(TrackEvent.DAILYFORTUNE, PageSource.V9_HOME);
        startActivity(new Intent(getActivity(), V9YunshiActivity.class));
    }

    public void refreshData() {}

    /**
     * Posts the member id and the stored LOCAL_TOKEN. When success is false and a message is
     * present, that message is shown in the token dialog; a null message, a true success and
     * network errors change nothing.
     */
    public void checkToken() {
        Map map = new HashMap<>();
        map.put("userid", "" + CrashApplication.getInstance().getCurrentUser().getId());
        map.put("sessionToken", CrashApplication.getInstance().getProperty("LOCAL_TOKEN"));
        String url = UrlBuilder.appendAppParams("https://api.homeapp.example/apiv3/app/a2i/session/token/check");
        new AuthRequest(context, 1, url, "token_check", map, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    Log.i("TAG", response);
                    JSONObject object = new JSONObject(response);
                    if (!object.getBoolean("success")) {
                        if (object.isNull("message")) {
                            Log.i("tag", "null");
                            return;
                        }
                        Log.i("tag", "mess");
                        HomeFragment.this.showTokenDialog(object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Asks before playing over mobile data. Confirm either sends control 8 with the play_stop
     * image when already playing, or starts playMusic when tracks exist, and then sets
     * AppConfig.flagS so the question is not asked again. Cancel sends control 6 with the
     * play_start image only when playing.
     */
    public void showMobileNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.fm_network);
        builder.setTitle(R.string.fm_dialog_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(context, R.string.fm_startplay, Toast.LENGTH_SHORT).show();
                if (isPlaying) {
                    Intent intent = new Intent(context, MusicService.class);
                    intent.putExtra("control", 8);
                    intent.putExtra("fmAlbum", (Serializable) trackList);
                    intent.putExtra("currentMusic", 0);
                    intent.putExtra("currentProgress", currentProgress);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                    albumStartButton.setBackgroundResource(R.drawable.play_stop);
                    AppConfig.flagS = true;
                    return;
                }
                // With no tracks the confirm path returns before flagS is set, so the user is
                // asked again on the next tap.
                if (trackList.size() == 0) {
                    Toast.makeText(context, "\u8d44\u6e90\u4e22\u5931", Toast.LENGTH_SHORT).show();
                    return;
                }
                playMusic(currentMusic, R.id.btnStartStop);
                AppConfig.flagS = true;
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isPlaying) {
                    Intent intent = new Intent(context, MusicService.class);
                    intent.putExtra("control", 6);
                    intent.putExtra("currentMusic", 0);
                    intent.putExtra("fmAlbum", (Serializable) trackList);
                    intent.putExtra("currentProgress", currentProgress);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                    albumStartButton.setBackgroundResource(R.drawable.play_start);
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Builds the upgrade prompt and keeps it in commonDialog, which the tip and bind-phone dialogs
     * also use. Confirm dismisses only when online, after opening the purchase flow; offline it
     * stays open with a toast. The dialog ignores Back and is shown only while the activity is in
     * the foreground.
     */
    public void showBuyDialog() {
        confirmBtn = (Button) (dialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null))
                .findViewById(R.id.btn_commit);
        cancelBtn = (Button) dialogView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    toBuyVip();
                    commonDialog.dismiss();
                    return;
                }
                Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
            }
        });
        builder.setView(dialogView);
        (commonDialog = builder.create()).setCancelable(false);
        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing() && !commonDialog.isShowing()) {
            commonDialog.show();
        }
    }

    /**
     * Shows the bind-phone warning with the given title line; the sure button only dismisses it.
     * It is shown before setContentView so the custom layout replaces the default dialog body.
     */
    public void showBindPhoneDialog(int type, String title) {
        View btnSure = (TextView) (dialogView = LayoutInflater.from(context)
                .inflate(R.layout.bind_phone_warning_dialog, null))
                .findViewById(R.id.sure);
        ((TextView) dialogView.findViewById(R.id.title1)).setText(title);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.home_dialog);
        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing()) {
            (commonDialog = builder.create()).show();
            commonDialog.setContentView(dialogView);
        }
    }

    /**
     * Shows a fixed title and the given message in commonDialog. onActivityResult uses it for scan
     * text that is not a link and for the barcode endpoint's message.
     */
    public void showTipDialog(String message) {
        TextView tvTitle = (TextView) (dialogView = LayoutInflater.from(context)
                .inflate(R.layout.company_home_dialog, null))
                .findViewById(androidx.media.R.id.title);
        TextView tvIntro = (TextView) dialogView.findViewById(R.id.intro);
        View btnSure = (TextView) dialogView.findViewById(R.id.sure);
        tvTitle.setText(getString(R.string.warm_prompt));
        tvIntro.setText(message);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
            }
        });
        commonDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing() && !commonDialog.isShowing()) {
            commonDialog.show();
            commonDialog.setContentView(dialogView);
        }
    }

    /**
     * Opens the agreement bottom sheet unless one is already showing, which keeps repeated home
     * loads from stacking sheets. The sheet cannot be dismissed by Back or an outside tap, so it
     * stays until confirmAgreement succeeds.
     */
    public void showAgreementDialog() {
        Dialog dialog = agreementDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        agreementDialog = new BottomSheetDialog(context);
        View view = dialogView = getLayoutInflater().inflate(R.layout.v10_agreement_dialog, null);
        agreementDialog.setContentView(view);
        agreementDialog.setCancelable(false);
        agreementDialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = (TextView) dialogView.findViewById(androidx.media.R.id.title);
        View tvDirection = (TextView) dialogView.findViewById(R.id.direction);
        TextView tvKnow = (TextView) dialogView.findViewById(R.id.know);
        ToggleButton agreeSwitch = (ToggleButton) dialogView.findViewById(R.id.agree_switch_btn);
        Log.i("agreementConfirmText", agreementConfirmText);
        // The custom confirm text, set only for VIP_USER, replaces both the on and off labels so
        // the switch reads the same in either state.
        if (StringUtils.isNotBlank(agreementConfirmText)) {
            agreeSwitch.setTextOn(agreementConfirmText);
            agreeSwitch.setTextOff(agreementConfirmText);
        }
        tvTitle.setText(agreementTitle);
        tvKnow.setVisibility(View.VISIBLE);
        tvDirection.setVisibility(View.GONE);
        agreeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked) {
                    agreementChecked = Boolean.FALSE;
                    tvKnow.setBackgroundResource(R.drawable.v10_btn_gray_round_30_shape);
                    agreeSwitch.setButtonDrawable(R.mipmap.v10_icon_agreement);
                    return;
                }
                agreementChecked = Boolean.TRUE;
                tvKnow.setBackgroundResource(R.drawable.v10_btn_purple_round_30_shape);
                agreeSwitch.setButtonDrawable(R.mipmap.v10_icon_agreement_on);
            }
        });
        // The web view keeps its field reference so confirmAgreement can detach and destroy it;
        // JavaScript and DOM storage are on and pages are laid out in a single column.
        webViewAg = (WebView) dialogView.findViewById(R.id.codeIntroWebView);
        ProgressBar messageProgressBar = (ProgressBar) dialogView.findViewById(R.id.message_progressBar);
        TextView tvMessage = (TextView) dialogView.findViewById(R.id.message_tv);
        WebSettings settings = webViewAg.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webViewAg.loadUrl(agreementUrl);
        webViewAg.setWebViewClient(new WebViewClient() {
            // When the page finishes, the loading bar and message are hidden and a javascript: URL
            // passes the page's html to window.local_obj.showSource.
            @Override
            public void onPageFinished(WebView webView, String url) {
                if (messageProgressBar.isShown() & messageProgressBar != null) {
                    messageProgressBar.setVisibility(View.GONE);
                }
                tvMessage.setVisibility(View.GONE);
                webView.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.i("ss==", url);
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
        // Confirming needs agreementChecked to be TRUE, a value set only by the switch listener
        // above; otherwise a tip toast appears and nothing is sent.
        tvKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (agreementChecked) {
                    confirmAgreement();
                    return;
                }
                Toast.makeText(context, getString(R.string.agreement_confirm_tip), Toast.LENGTH_SHORT).show();
            }
        });
        agreementDialog.show();
    }

    /**
     * Fills the header from userInfoObject only when its id is above 0. getInt and getString throw
     * for a missing key, so cached JSON without id, photoM, nickname or code ends the fill, and
     * initUser then turns to the server.
     */
    public void fillUserBase() throws Exception {
        Log.i("my_fillUserBase_id", String.valueOf(userInfoObject.getInt("id")));
        Log.i("my_fillUserBase_user", userInfoObject.toString());
        JSONObject userInfo = userInfoObject;
        if (userInfo != null && userInfo.has("id") && userInfoObject.getInt("id") > 0) {
            // An avatar path starting with http is used as it is; any other non-blank path gets
            // the storage host prefix.
            if (StringUtils.isNotBlank(userInfoObject.getString("photoM"))) {
                if (userInfoObject.getString("photoM").startsWith("http")) {
                    ImageLoader.getInstance().displayImage(userInfoObject.getString("photoM"), ivHead, options);
                } else {
                    ImageLoader.getInstance().displayImage("https://oss.homeapp.example" + userInfoObject.getString("photoM"), ivHead, options);
                }
            }
            tvUserName.setText(userInfoObject.getString("nickname"));
            // The code string picks one of nine header badges, 1 to 9; any other value leaves the
            // current image.
            String code = userInfoObject.getString("code");
            if ("1".equals(code)) {
                ivCode.setImageResource(R.mipmap.home_cp_code_1);
                return;
            }
            if ("2".equals(code)) {
                ivCode.setImageResource(R.mipmap.home_cp_code_2);
                return;
            }
            if ("3".equals(code)) {
                ivCode.setImageResource(R.mipmap.home_cp_code_3);
                return;
            }
            if ("4".equals(code)) {
                ivCode.setImageResource(R.mipmap.home_cp_code_4);
                return;
            }
            if ("5".equals(code)) {
                ivCode.setImageResource(R.mipmap.home_cp_code_5);
                return;
            }
            if ("6".equals(code)) {
                ivCode.setImageResource(R.mipmap.home_cp_code_6);
                return;
            }
            if ("7".equals(code)) {
                ivCode.setImageResource(R.mipmap.home_cp_code_7);
                return;
            }
            if ("8".equals(code)) {
                ivCode.setImageResource(R.mipmap.home_cp_code_8);
                return;
            }
            if ("9".equals(code)) {
                ivCode.setImageResource(R.mipmap.home_cp_code_9);
            }
        }
    }

    /**
     * Stores the display width in pixels and the density scale; getSystemService takes the name
     * window, which equals Context.WINDOW_SERVICE.
     */
    public void initScreen() {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        widthPixels = metrics.widthPixels;
        density = metrics.density;
    }

    /**
     * Offline it shows the nickname of the Member read at view creation; a uid of 0 or less stops
     * here. Otherwise it fetches the full member record, stores the raw user JSON as
     * LOCAL_USER_INFOS and fills the header.
     */
    public void getServerUser() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            fillMember(member);
            return;
        }
        Log.i("home_getServerUser_uid", String.valueOf(CrashApplication.getInstance().getUid()));
        if (CrashApplication.getInstance().getUid() <= 0) {
            return;
        }
        String url = UrlBuilder.appendAppParams("https://api.homeapp.example/apiv3/app/uc/member/info/v9/getFull/"
                + CrashApplication.getInstance().getUid());
        Log.i("home_getServerUser_url=", url);
        new AuthRequest(context, 0, url, "member_info", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    Log.i("home_getServerUser_res", "onMySuccess: " + response);
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    String user = data.getString("user");
                    // levelName and levelId are added only to the in-memory copy; the stored
                    // property keeps the plain user JSON, so a cached reload lacks them.
                    HomeFragment.this.userInfoObject = new JSONObject(user);
                    if (data.has("levelName") && StringUtils.isNotBlank(data.getString("levelName"))) {
                        HomeFragment.this.userInfoObject.put("levelName", data.getString("levelName"));
                    }
                    if (data.has("levelId")) {
                        int levelId = data.getInt("levelId");
                        HomeFragment.this.userInfoObject.put("levelId", levelId);
                    }
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", user);
                    HomeFragment.this.fillUserBase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Counts getToken retries; onResume sets it to 0 before each fresh fetch.
     */
    private int tokenRetryCount = 0;

    /**
     * Allows up to three retries after the first attempt. Example: four failures in a row make
     * four requests in total, and the fifth failure does not retry.
     */
    private void retryGetToken() {
        if (tokenRetryCount < 3) {
            tokenRetryCount++;
            getToken();
        }
    }

    /**
     * Asks the server for a session token, sending the member id, a device name of manufacturer
     * and model with a space between, and the app version. A successful response stores the token
     * in LOCAL_TOKEN, which onResume then checks through checkToken. A network error, a false
     * success or a bad response each go through retryGetToken.
     */
    public void getToken() {
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        Map map = new HashMap<>();
        map.put("userid", "" + CrashApplication.getInstance().getCurrentUser().getId());
        map.put("device_name", manufacturer + " " + model);
        map.put("appversion", CrashApplication.version);
        String url = UrlBuilder.appendAppParams("https://api.homeapp.example/apiv3/app/a2i/session/token/get");
        new AuthRequest(context, 1, url, "token_check", map, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                HomeFragment.this.retryGetToken();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getBoolean("success")) {
                        JSONObject data = (JSONObject) object.get("data");
                        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", data.getString("token"));
                        return;
                    }
                    HomeFragment.this.retryGetToken();
                } catch (Exception e) {
                    HomeFragment.this.retryGetToken();
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Scales a drawable so its width matches the screen width, keeping the aspect ratio. Example:
     * a 540-pixel-wide image on a 1080-pixel screen gets scale 2.0 and comes out 1080 wide and
     * twice its height; the float cast keeps the ratio from rounding down.
     */
    public Bitmap scaleBitmap(int resId) {
        int screenWidth = ((WindowManager) getActivity().getApplicationContext().getSystemService("window"))
                .getDefaultDisplay().getWidth();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = (float) screenWidth / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Only code fm is handled. The target layout is cleared, then each album is inflated as an
     * equal-weight row with a badge and a click that opens its detail screen. An empty list leaves
     * the layout empty.
     */
    public void initData(String code, LinearLayout layout, List<FmAlbum> list) {
        Log.i("initData.code", String.valueOf(code));
        if ("fm".equals(code)) {
            layout.removeAllViews();
            if (list.size() > 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                for (int i = 0; i < list.size(); i++) {
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.v9_home_fm_item, layout, false);
                    FmItemHolder holder = new FmItemHolder(view);
                    view.setTag(holder);
                    FmAlbum album = list.get(i);
                    holder.tvTitle.setText(album.getTitle());
                    Log.i("=====fm====",
                            "bean.title:" + album.getTitle() + ",bean.vip" + album.getVip() + ",bean.free" + album.getFree());
                    // The test groups as (free non-null and true) or isFree, so an album with free
                    // null but isFree true still gets the free badge. Next come a VIP price of
                    // zero, then a VIP price below the list price, then the paid badge.
                    if (album.getFree() != null && album.getFree() || album.getIsFree()) {
                        holder.ivVip.setVisibility(View.VISIBLE);
                        holder.ivVip.setImageResource(R.mipmap.fm_icon_free);
                    } else if (album.getVip() != null && album.getVip() && album.getVipPrice().compareTo(BigDecimal.ZERO) == 0) {
                        holder.ivVip.setVisibility(View.VISIBLE);
                        holder.ivVip.setImageResource(R.mipmap.fm_icon_vipfree);
                    } else if (album.getVip() != null && album.getVip() && album.getVipPrice().compareTo(album.getPrice()) == -1) {
                        holder.ivVip.setVisibility(View.VISIBLE);
                        holder.ivVip.setImageResource(R.mipmap.fm_icon_discount);
                    } else {
                        holder.ivVip.setVisibility(View.VISIBLE);
                        holder.ivVip.setImageResource(R.mipmap.fm_icon_pay);
                    }
                    holder.llToDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clicked) {
                            AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSEDETAIL, PageSource.V9_HOME);
                            Map<String, Object> map = new HashMap<>();
                            map.put("appVersion", "Android" + CrashApplication.version);
                            map.put("appPlat", "Android");
                            map.put("countlySource", "home");
                            Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", map, 1);
                            Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                            intent.putExtra("albumid", album.getId());
                            context.startActivity(intent);
                        }
                    });
                    layout.addView(view, params);
                }
            }
        }
    }

    /**
     * Attaches the three tag pages and starts on page 0. Only two indicator views exist: page 0
     * marks the first, page 1 the second, and page 2 leaves both as they were.
     */
    public void initViewPager() {
        TagPagerAdapter pagerAdapter = new TagPagerAdapter();
        rollPagerView.setAdapter(pagerAdapter);
        rollPagerView.setCurrentItem(0);
        rollPagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {
                rollPagerView.setCurrentItem(position);
                if (position == 0) {
                    pageIndicator01.setBackground(getResources().getDrawable(R.drawable.btn_purple_shape));
                    pageIndicator02.setBackground(getResources().getDrawable(R.drawable.btn_lightgray_shape));
                    return;
                }
                if (position == 1) {
                    pageIndicator01.setBackground(getResources().getDrawable(R.drawable.btn_lightgray_shape));
                    pageIndicator02.setBackground(getResources().getDrawable(R.drawable.btn_purple_shape));
                }
            }
        });
    }

    // Pads the view's top by the system bar inset.
    public final void applyTopInset(View view) {
        if (view == null) {
            return;
        }
        // The padding is captured once, before any insets arrive, so each later inset pass adds to
        // the original. Example: 12 px of padding and a 63 px status bar give 75 px every time
        // instead of growing. The insets are returned so child views also receive them.
        int paddingTop = view.getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(view, (target, insets) -> {
            target.setPadding(target.getPaddingLeft(), paddingTop + insets.getInsets(WindowInsetsCompat.Type.statusBars()).top, target.getPaddingRight(),
                    target.getPaddingBottom());
            return insets;
        });
    }

    /**
     * Request code 0 carries a scanner result and is used only with RESULT_OK. Codes 2 and 10
     * switch the host to tabs 1 and 2, and 20 shows a chosen city from the extras. The scan and
     * city work is posted to the main looper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != 0) {
            if (requestCode == 2) {
                Log.i(tag, "onActivityResult: code:2");
                tabHost.setCurrentTab(1);
                return;
            }
            if (requestCode == 10) {
                Log.i(tag, "onActivityResult: code:10");
                tabHost.setCurrentTab(2);
                return;
            }
            if (requestCode == 20) {
                Log.i(tag, "onActivityResult: code:20");
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String cityName = extras.getString("cityName");
                            Integer cityId = extras.getInt("cityId");
                            extras.getString("cityApi");
                            Log.i("cityName=", cityName);
                            Log.i("cityid=", String.valueOf(cityId));
                            tvCity.setText(cityName);
                            ivCity.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // The scan path reads extras straight from the intent, which a RESULT_OK result from
            // the scanner is expected to carry.
            Bundle extras = intent.getExtras();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String result;
                    try {
                        result = extras.getString("result");
                        Log.i("result=", result);
                        // Decoded text starting with http opens in the web view. Text without all
                        // of eventType, val and title is shown in a tip dialog. A null result
                        // throws in startsWith, and the catch prints it and returns.
                        if (result.startsWith("http")) {
                            Intent webIntent = new Intent(getActivity(), V9TravelWebViewActivity.class);
                            webIntent.putExtra("url", result);
                            webIntent.putExtra("flag", "home");
                            webIntent.putExtra("des", "");
                            webIntent.putExtra("title", "");
                            startActivity(webIntent);
                            return;
                        }
                        if (!result.contains("eventType") || !result.contains("val") || !result.contains("title")) {
                            showTipDialog(result);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        // Structured scan text goes to the barcode endpoint with the uid. An
                        // ACT_CODE result opens the activity-code screen with its ids. The
                        // review-fee type builds a Product whose id and order id are the record
                        // id, whose subject and body are the server message and whose price and
                        // original price are totalFee, then opens payment.
                        Map map = new HashMap<>();
                        map.put("user_id", "" + CrashApplication.getInstance().getUid());
                        map.put("content", result);
                        Log.i("barcode", "" + map);
                        String url = UrlBuilder.appendAppParams("https://api.homeapp.example/apiv3/app/a2i/scan/v2/barcode");
                        new AuthRequest(HomeFragment.this.context, 1, url, "", map, "", false) {
                            @Override
                            public void onError(VolleyError error) {
                                error.printStackTrace();
                                Toast.makeText(HomeFragment.this.context, "\u89e3\u7801\u5931\u8d25", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(String response) {
                                Log.i("scan_barcode=", response);
                                try {
                                    JSONObject object = new JSONObject(response);
                                    if (object.getInt("code") == 0) {
                                        JSONObject data = object.getJSONObject("data");
                                        if (data.has("codeType")) {
                                            if ("ACT_CODE".equals(data.getString("codeType"))) {
                                                Intent codeIntent = new Intent(HomeFragment.this.context,
                                                        ActivityCodeActivity.class);
                                                codeIntent.putExtra("activityId", data.getInt("actId"));
                                                codeIntent.putExtra("signBarcode", data.getString("signBarcode"));
                                                HomeFragment.this.startActivity(codeIntent);
                                            } else if (Barcode.EventType.REVIEW_DIFF_PRICE.value()
                                                    .equals(data.getString("codeType"))) {
                                                Product product = new Product();
                                                product.setId(data.getString("recordId"));
                                                product.setOrderId(data.getString("recordId"));
                                                product.setSubject(object.getString("message"));
                                                product.setBody(object.getString("message"));
                                                product.setPrice(data.getString("totalFee"));
                                                product.setOrginPrice(data.getString("totalFee"));
                                                product.setOrderType(OrderType.ENROLLMENT_REVIEW_FEE.getValue());
                                                Intent payIntent = new Intent(HomeFragment.this.context, V9PayActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putSerializable("product", product);
                                                payIntent.putExtras(bundle);
                                                HomeFragment.this.startActivity(payIntent);
                                            }
                                        }
                                    }
                                    // This runs after the branches too, so the server message
                                    // appears in a tip dialog even when a screen has just been
                                    // opened, and for any non-zero code.
                                    HomeFragment.this.showTipDialog(object.getString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                    } catch (Exception e) {
                        // If building the request throws, the raw scanned text is shown instead.
                        try {
                            e.printStackTrace();
                            showTipDialog(result);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs the full setup only for the first view; later calls reuse rootView and only refresh
     * context, the tab bar and the language. isPlaying is read before initView so the play image
     * is right, the two loads start before the listeners are attached, and initUser runs last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (rootView == null) {
            // The view with id center gets the status-bar inset added to its top padding.
            applyTopInset((rootView = inflater.inflate(R.layout.v10_home, null))
                    .findViewById(com.mobile.auth.R.id.center));
            mInflater = LayoutInflater.from(getActivity());
            member = app.getCurrentUser();
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder)
                    .showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisc(true).build();
            // The tab host lives in the host activity's layout, so the lookup goes through
            // getActivity rather than rootView.
            tabHost = (MyFragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                isPlaying = sharedPreferences.getBoolean("isPlaying", false);
            }
            initView();
            loadHomeData();
            loadTags();
            initViewPager();
            initListener();
            initUser();
        }
        tabHost.setVisibility(View.VISIBLE);
        LocaleUtils.applySavedLanguage(context);
        // A View can have only one parent; a cached rootView still attached to the old container
        // must be removed, or adding it again throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Unregisters MusicReceiver if onResume registered one; context is the activity saved in
     * onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MusicReceiver musicReceiver = receiver;
        if (musicReceiver != null) {
            context.unregisterReceiver(musicReceiver);
        }
    }

    /**
     * Cancels every request in the shared Volley queue tagged home when the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        CrashApplication.getHttpQueue().cancelAll("home");
    }

    /**
     * Code 2 is the camera request from the scan button: a first result of 0 (PERMISSION_GRANTED)
     * opens the scanner when online, and any other result, including an empty array from a
     * cancelled prompt, shows a toast. Code 0 opens the notification-settings dialog when denied.
     * Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("quanxian", "requestCode" + requestCode);
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    startActivityForResult(new Intent(context, CaptureActivity.class), 0);
                    return;
                }
                Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                return;
            }
            Log.i("quanxian", "\u6743\u9650\u5df2\u88ab\u7981\u6b62");
            Toast.makeText(context, "\u6743\u9650\u5df2\u88ab\u7981\u6b62", Toast.LENGTH_SHORT).show();
            return;
        }
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                return;
            }
            showNotifyPermissionDialog();
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs on every return to the tab. It switches between the guest and logged-in headers, checks
     * a stored token or fetches a new one for signed-in users, reloads user info and rebuilds the
     * mini player from the musicInfo preferences. The whole player block is wrapped so a failure
     * there leaves the rest of the screen working.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (CrashApplication.isGuester()) {
            rlLogin.setVisibility(View.VISIBLE);
            rlHasLogin.setVisibility(View.GONE);
        } else {
            rlLogin.setVisibility(View.GONE);
            rlHasLogin.setVisibility(View.VISIBLE);
        }
        String token = CrashApplication.getInstance().getProperty("LOCAL_TOKEN");
        if (!CrashApplication.isGuester()) {
            try {
                // A stored token is checked with the server; a null or empty one starts a fresh
                // fetch with a reset retry budget.
                if (token != null && !"".equals(token)) {
                    checkToken();
                } else {
                    tokenRetryCount = 0;
                    getToken();
                }
            } catch (Exception e) {}
        }
        initUser();
        (musicPrefs = context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE)).getInt("albumId", 2);
        this.isPlaying = musicPrefs.getBoolean("isPlaying", false);
        try {
            if (receiver == null) {
                // Registering here rather than in onCreateView ties the receiver to the first
                // resume; the null check keeps repeated resumes from registering it twice.
                registerMusicReceiver();
            }
            SharedPreferences prefs = musicPrefs;
            if (prefs != null) {
                prefs.getString("musicPath", "");
                String musicTitle = musicPrefs.getString("musicTitle", "");
                String trackJson = musicPrefs.getString("track", "");
                String musicPhoto = musicPrefs.getString("musicPhoto", "");
                // An empty photo string makes the image loader show the empty-URI placeholder from
                // options.
                imageLoader.displayImage(musicPhoto, albumImage, options, imageListener);
                duration = musicPrefs.getInt("duration", 0);
                currentProgress = musicPrefs.getInt("progress", 0);
                tvAlbumTime.setText(TextFormat.formatTime(currentProgress) + "/" + TextFormat.formatTime(duration));
                tvAlbumTitle.setText(musicTitle);
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try {
                    // trackList holds at most the one stored track. The contains(id) check is a
                    // plain substring test before Jackson parses; a blank value or one without id
                    // empties the list.
                    if (StringUtils.isNotBlank(trackJson) && trackJson.contains("id")) {
                        FmTrack track = mapper.readValue(trackJson, FmTrack.class);
                        trackList.clear();
                        if (!trackList.contains(track)) {
                            trackList.add(track);
                        }
                        Log.i("size=", "" + trackList.size());
                    } else {
                        trackList.clear();
                    }
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The row shows only when a track parsed and duration is above 0. Example: a
                // stored track with duration 0 keeps the row hidden.
                if (trackList.size() > 0) {
                    if (duration > 0) {
                        showPlayer = true;
                    } else {
                        showPlayer = false;
                    }
                } else {
                    showPlayer = false;
                }
            } else {
                showPlayer = false;
            }
            if (showPlayer) {
                rlPlayer.setVisibility(View.VISIBLE);
            } else {
                rlPlayer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The saved locale name and value and the device locale are only written to the log; this
        // method does not change the locale.
        PrefsManager localePrefs = new PrefsManager(context, "locale");
        String keyName = localePrefs.getString("name");
        String value = localePrefs.getString("value");
        Locale locale = Locale.getDefault();
        Log.i("language.\u624b\u673a", String.valueOf(locale.getLanguage()));
        Log.i("language.\u624b\u673a.tag", String.valueOf(locale.toLanguageTag()));
        Log.i("language.\u624b\u673a.tag2", String.valueOf(locale.getDisplayLanguage()));
        Log.i("language.sp.KeyName", String.valueOf(keyName));
        Log.i("language.sp.value", String.valueOf(value));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts Countly tracking for the host activity on start; onStop ends it, keeping the two
     * calls paired.
     */
    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Sends the current username in the query of an SSO request, then opens the returned ssoUrl in
     * the web view with close, location and file-access extras. Any error or missing field is
     * printed and nothing opens.
     */
    public final void toTravel() {
        String url = UrlBuilder.appendAppParams("https://api.homeapp.example/apiv3/app/vetech/fc/sso?username="
                + CrashApplication.getInstance().getCurrentUser().getUsername());
        Log.i("url", url);
        new AuthRequest(context, 0, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    String ssoUrl = new JSONObject(response).getJSONObject("data").getString("ssoUrl");
                    Intent intent = new Intent(HomeFragment.this.context, V9TravelWebViewActivity.class);
                    intent.putExtra("title", HomeFragment.this.getString(R.string.my_travel));
                    intent.putExtra("url", ssoUrl);
                    intent.putExtra("flag", "kefu");
                    intent.putExtra("show_close", true);
                    intent.putExtra("needLocation", true);
                    intent.putExtra("needFile", true);
                    HomeFragment.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Rebuilds the latest-course list, accepting a null array as empty and skipping entries that
     * equal one already added. The adapter is notified even for an empty array, so the section is
     * cleared on screen.
     */
    public final void parseLatestCourse(JSONArray array) {
        try {
            mCourseList.clear();
            ObjectMapper mapper = new ObjectMapper();
            DeserializationFeature feature = DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES;
            int i = 0;
            mapper.configure(feature, false);
            int length;
            if (array != null) {
                length = array.length();
            } else {
                length = 0;
            }
            if (length != 0) {
                for (; i < length; i++) {
                    Course item = mapper.readValue(array.getJSONObject(i).toString(), Course.class);
                    if (!mCourseList.contains(item)) {
                        mCourseList.add(item);
                    }
                }
            }
            courseAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list instead of filling a field; entries that equal an earlier one are
     * skipped, and a parse failure returns whatever was read up to that point.
     */
    public final List<FmAlbum> parseAlbums(JSONArray array) {
        List<FmAlbum> list = new ArrayList<>();
        try {
            ObjectMapper mapper = new ObjectMapper();
            DeserializationFeature feature = DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES;
            int i = 0;
            mapper.configure(feature, false);
            int length = array.length();
            if (length != 0) {
                for (; i < length; i++) {
                    FmAlbum album = mapper.readValue(array.getJSONObject(i).toString(), FmAlbum.class);
                    if (!list.contains(album)) {
                        list.add(album);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds a fresh list for loadHomeData to assign to fmAdsList; duplicate ads by FmAds.equals
     * are dropped, which keeps banner positions and ad indexes in line.
     */
    public final List<FmAds> parseAds(JSONArray array) {
        List<FmAds> list = new ArrayList<>();
        try {
            ObjectMapper mapper = new ObjectMapper();
            DeserializationFeature feature = DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES;
            int i = 0;
            mapper.configure(feature, false);
            int length = array.length();
            if (length != 0) {
                for (; i < length; i++) {
                    FmAds ads = mapper.readValue(array.getJSONObject(i).toString(), FmAds.class);
                    if (!list.contains(ads)) {
                        list.add(ads);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Rebuilds the live list in place; the adapter is notified only when the array is not empty,
     * and a null array throws into the catch after the list was cleared.
     */
    public final void parseLive(JSONArray array) {
        try {
            lsLive.clear();
            ObjectMapper mapper = new ObjectMapper();
            DeserializationFeature feature = DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES;
            int i = 0;
            mapper.configure(feature, false);
            if (array.length() != 0) {
                for (; i < array.length(); i++) {
                    ActivityLive live = mapper.readValue(array.getJSONObject(i).toString(), ActivityLive.class);
                    if (!lsLive.contains(live)) {
                        lsLive.add(live);
                    }
                }
                liveAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same in-place rebuild and empty-array rule as parseLive, for the online-course grid.
     */
    public final void parseOnlineCourse(JSONArray array) {
        try {
            lsOnlineCourse.clear();
            ObjectMapper mapper = new ObjectMapper();
            DeserializationFeature feature = DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES;
            int i = 0;
            mapper.configure(feature, false);
            if (array.length() != 0) {
                for (; i < array.length(); i++) {
                    FmAlbum album = mapper.readValue(array.getJSONObject(i).toString(), FmAlbum.class);
                    if (!lsOnlineCourse.contains(album)) {
                        lsOnlineCourse.add(album);
                    }
                }
                Log.i("onlineCourseList.size", String.valueOf(lsOnlineCourse.size()));
                onlineCourseAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same in-place rebuild for the column packages, notifying the adapter only for a non-empty
     * array.
     */
    public final void parsePackages(JSONArray array) {
        try {
            mPackageList.clear();
            ObjectMapper mapper = new ObjectMapper();
            DeserializationFeature feature = DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES;
            int i = 0;
            mapper.configure(feature, false);
            int length = array.length();
            if (length != 0) {
                for (; i < length; i++) {
                    FmPackage fmPackage = mapper.readValue(array.getJSONObject(i).toString(), FmPackage.class);
                    if (!mPackageList.contains(fmPackage)) {
                        mPackageList.add(fmPackage);
                    }
                }
                packageAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like parseLatestCourse, except each newly added course gets type playback before being
     * added, which sets it apart from the offline courses that parse into the same class.
     */
    public final void parsePlayback(JSONArray array) {
        try {
            mPlaybackCourseList.clear();
            ObjectMapper mapper = new ObjectMapper();
            DeserializationFeature feature = DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES;
            int i = 0;
            mapper.configure(feature, false);
            int length;
            if (array != null) {
                length = array.length();
            } else {
                length = 0;
            }
            if (length != 0) {
                for (; i < length; i++) {
                    Course item = mapper.readValue(array.getJSONObject(i).toString(), Course.class);
                    if (!mPlaybackCourseList.contains(item)) {
                        item.setType("playback");
                        mPlaybackCourseList.add(item);
                    }
                }
            }
            playbackAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Splits the tags into three pages of ten.
    public final void parseTags(JSONArray array) {
        // All three lists are cleared first, so a later parse error leaves only the tags read
        // before it.
        try {
            tagList1.clear();
            tagList2.clear();
            tagList3.clear();
            ObjectMapper mapper = new ObjectMapper();
            DeserializationFeature feature = DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES;
            int i = 0;
            mapper.configure(feature, false);
            int length = array.length();
            Log.i("tag.len", String.valueOf(length));
            if (length != 0) {
                for (; i < length; i++) {
                    BannerTag bannerTag = mapper.readValue(array.getJSONObject(i).toString(), BannerTag.class);
                    // Index decides the page: 0 to 9 go to page 1, 10 to 19 to page 2, 20 to 29 to
                    // page 3, and index 30 and above is parsed but not kept.
                    if (i < 10) {
                        Log.i("bean", bannerTag.getName() + "=" + bannerTag.getLabel() + "=" + String.valueOf(i));
                        tagList1.add(bannerTag);
                    } else if (i < 20) {
                        tagList2.add(bannerTag);
                    } else if (i < 30) {
                        tagList3.add(bannerTag);
                    }
                }
                Log.i("tagList1.size", String.valueOf(tagList1.size()));
                Log.i("tagList2.size", String.valueOf(tagList2.size()));
                tagAdapter1.notifyDataSetChanged();
                tagAdapter2.notifyDataSetChanged();
                tagAdapter3.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces only page 1 or page 2 with the whole array. Any other page number clears nothing
     * and adds nothing, though both adapters are still notified when the array is non-empty.
     */
    public final void parseTagPage(JSONArray array, int page) {
        try {
            if (page == 1) {
                tagList1.clear();
            } else if (page == 2) {
                tagList2.clear();
            }
            ObjectMapper mapper = new ObjectMapper();
            DeserializationFeature feature = DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES;
            int i = 0;
            mapper.configure(feature, false);
            int length = array.length();
            Log.i("tag.len", String.valueOf(length));
            if (length != 0) {
                for (; i < length; i++) {
                    BannerTag bannerTag = mapper.readValue(array.getJSONObject(i).toString(), BannerTag.class);
                    if (page == 1) {
                        tagList1.add(bannerTag);
                    } else if (page == 2) {
                        tagList2.add(bannerTag);
                    }
                }
                Log.i("tagList1.size", String.valueOf(tagList1.size()));
                Log.i("tagList2.size", String.valueOf(tagList2.size()));
                tagAdapter1.notifyDataSetChanged();
                tagAdapter2.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread because it is registered without a handler, so it can update
     * views directly. It writes currentProgress, duration and isPlaying, which the next
     * MusicService intent then carries.
     */
    public class MusicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("net.syrivik.mima96.common.UPDATE_PROGRESS".equals(action)) {
                // The current value is the default, and only a positive progress updates the time
                // label, so an absent or zero extra leaves it unchanged.
                int progress = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_PROGRESS", currentProgress);
                if (progress > 0) {
                    currentProgress = progress;
                    tvAlbumTime.setText(TextFormat.formatTime(progress) + "/" + TextFormat.formatTime(duration));
                }
            } else if ("net.syrivik.mima96.common.UPDATE_CURRENT_MUSIC".equals(action)) {
                String title = intent.getStringExtra("title");
                tvAlbumTitle.setText(title);
            } else if ("net.syrivik.mima96.common.UPDATE_DURATION".equals(action)) {
                // Only stored here; the next progress broadcast or onResume puts it into the time
                // label.
                int newDuration = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_DURATION", 0);
                duration = newDuration;
            } else if ("net.syrivik.mima96.common.UPDATE_PLAYSTATUS".equals(action)) {
                if (intent.getIntExtra("net.syrivik.mima96.common.UPDATE_PLAYSTATUS", 0) == 0) {
                    albumStartButton.setBackgroundResource(R.drawable.album_stop);
                }
            } else if ("net.syrivik.mima96.common.CONTINUE".equals(action)) {
                // CONTINUE and PAUSE with value 0 both call playMusic, which sends 12 or 9 by
                // isPlaying and sets its own image; the image set right after then overrides that.
                if (intent.getIntExtra("net.syrivik.mima96.common.CONTINUE", 0) == 0) {
                    if (trackList.size() == 0) {
                        Toast.makeText(context, "\u8d44\u6e90\u4e22\u5931", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    playMusic(currentMusic, currentProgress);
                    albumStartButton.setBackgroundResource(R.drawable.album_stop);
                }
            } else if ("net.syrivik.mima96.common.PAUSE".equals(action)) {
                if (intent.getIntExtra("net.syrivik.mima96.common.PAUSE", 0) == 0) {
                    if (trackList.size() == 0) {
                        Toast.makeText(context, "\u8d44\u6e90\u4e22\u5931", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    playMusic(currentMusic, currentProgress);
                    albumStartButton.setBackgroundResource(R.drawable.album_start);
                }
            } else if ("net.syrivik.mima96.common.ISPLAYING".equals(action)) {
                // The play image follows the broadcast flag, which also decides the control code
                // for the next tap.
                isPlaying = intent.getBooleanExtra("net.syrivik.mima96.common.ISPLAYING", false);
                if (isPlaying) {
                    albumStartButton.setBackgroundResource(R.drawable.album_stop);
                    return;
                }
                albumStartButton.setBackgroundResource(R.drawable.album_start);
            } else if ("net.syrivik.mima96.common.XUNHUAN".equals(action)) {
                intent.getIntExtra("net.syrivik.mima96.common.CONTINUE", 0);
            }
        }
    }

    /**
     * Looks up an fm item's views once; initData stores it as the view's tag and sets the title,
     * the badge and the click target through it.
     */
    public static class FmItemHolder {
        public TextView tvSubtitle;
        public View itemView;
        public TextView tvTitle;
        public ImageView ivPhoto;
        public ImageView ivVip;
        public LinearLayout llToDetail;

        public FmItemHolder(View view) {
            itemView = view;
            tvTitle = (TextView) view.findViewById(R.id.title_tv);
            ivPhoto = (ImageView) view.findViewById(R.id.photo_iv);
            ivVip = (ImageView) view.findViewById(R.id.vip_iv);
            llToDetail = (LinearLayout) view.findViewById(R.id.toDetail);
        }
    }

    /**
     * Serves the prebuilt tag pages from mViewList. instantiateItem adds the page and returns the
     * view itself as the key, which is why isViewFromObject compares by identity. destroyItem
     * removes the view so the same view can be added again when the user pages back.
     */
    public class TagPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
