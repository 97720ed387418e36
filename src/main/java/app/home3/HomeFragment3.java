/*
 * Drives the app's scrolling home screen, building its view once and reusing it whenever the
 * fragment's view is recreated. One request to the home endpoint fills most sections: banner and
 * secondary ads, the daily message, videos, test counts, audio categories and albums, courses,
 * guides, famous people, news and topics. Tabs, category strips and refresh buttons may load more
 * per section, and menu taps open other screens, most of them first checking for guests and some
 * for paid members. Birthday cards come from a contact list that is cached locally, sorted on a
 * worker thread and redrawn through uiHandler. A mini player bar reflects the music service
 * through the musicInfo preferences and broadcasts, while onResume checks or fetches the session
 * token.
 */
package app.home3;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lzj.gallery.library.views.BannerViewPager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zxing.activity.CaptureActivity;

import app.util.AuthRequest;
import app.util.DiffDaysComparator;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.TextFormat;
import app.util.UrlBuilder;

import app.adapter4.EveryDayTopicAdapter;
import app.adapter4.FamousPersonAdapter2;
import app.home2.AlbumAdapter;
import app.adapter4.GuideAdapter;
import app.adapter4.HomeCourseAdapter;
import app.adapter4.NewsAdapter;
import app.adapter4.VideoAdapter;

import cache.CacheManager;
import app.common.AppConfig;
import app.db.UserStore;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ly.count.android.sdk.Countly;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.ActivityDetailNewActivity;
import net.syrivik.mima96.activity.ActivityListActivity;
import net.syrivik.mima96.activity.AddressBookBirthdayWishActivity;
import net.syrivik.mima96.activity.AnalysisActivity;
import net.syrivik.mima96.activity.BaoBanActivity;
import net.syrivik.mima96.activity.BuyOrSubscriptionActivity;
import net.syrivik.mima96.activity.CalendarCouseActivity;
import net.syrivik.mima96.activity.cp.V9CountActivity;
import net.syrivik.mima96.activity.CouponCenterActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.EveryDayTopicDetail;
import net.syrivik.mima96.activity.EveryDayTopicList;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.FMHomeNewActivity;
import net.syrivik.mima96.activity.FamousPersonActivity;
import net.syrivik.mima96.activity.FlyActivity;
import net.syrivik.mima96.activity.InformationActivity;
import net.syrivik.mima96.activity.InformationDetailActivity;
import net.syrivik.mima96.activity.InviteFriendActivity;
import net.syrivik.mima96.activity.LuckDayActivity;
import net.syrivik.mima96.activity.MZYShakeNewActivity;
import net.syrivik.mima96.activity.MessageCenterActivity;
import net.syrivik.mima96.activity.MyOrderActivity;
import net.syrivik.mima96.activity.NineYear2Activity;
import net.syrivik.mima96.activity.SearchActivity;
import net.syrivik.mima96.activity.TaskCenterActivity;
import net.syrivik.mima96.activity.VipCardActivity;
import net.syrivik.mima96.activity.WebViewCommonActivity;
import net.syrivik.mima96.activity.clock.ClockHomeActivity;
import net.syrivik.mima96.activity.course.ActivityCodeActivity;
import net.syrivik.mima96.activity.login.ChangePasswordActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.report.CountReportMoreActivity;
import net.syrivik.mima96.activity.teacher.TeacherInforActivity;
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;
import net.syrivik.mima96.common.MusicService;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.Datadictionary;
import net.syrivik.mima96.domain.EveryDayTopic;
import net.syrivik.mima96.domain.FamousPerson;
import net.syrivik.mima96.domain.Fly;
import net.syrivik.mima96.domain.GuidesNew;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.News;
import net.syrivik.mima96.domain.Video;
import net.syrivik.mima96.domain.fm.FmAds;
import net.syrivik.mima96.domain.fm.FmAlbum;
import net.syrivik.mima96.domain.fm.FmTrack;
import net.syrivik.mima96.fragment.CycleViewPagerFragment;
import net.syrivik.mima96.receiver.AlarmReceiver;
import net.syrivik.mima96.ui.RoundHomeImgView;
import net.syrivik.mima96.widget.MyFragmentTabHost;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state is held in public instance fields that network callbacks, click listeners and
 * the broadcast receiver read and write. onCreateView must run first, since it sets context and
 * the view fields that every other method dereferences.
 */
public class HomeFragment3 extends BaseFragment {

    /**
     * Request code that the scan button passes to startActivityForResult; onActivityResult
     * compares against this constant to recognise the scanner's reply.
     */
    public static final int VALUE_ZERO = 0;
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO_A = 2;
    public static final int VALUE_TWO_B = 2;
    public static final int VALUE_THREE = 3;
    public static final int VALUE_FOUR = 4;
    public static final int VALUE_FIVE = 5;

    /**
     * Taken from the runtime class, so a subclass would log under its own simple name rather than
     * this one.
     */
    public String logTag = getClass().getSimpleName();
    public Context context;
    public View rootView;
    /**
     * Application singleton captured once at construction; onCreateView reads the current member
     * from it and the address book request uses its uid.
     */
    public final CrashApplication app = CrashApplication.getInstance();
    public Member member;
    /**
     * Filled from the cached LOCAL_USER_INFOS property by loadLocalUserInfo; when that cache is
     * blank or unparseable the field stays as it was.
     */
    public JSONObject userInfo;
    public SharedPreferences musicPrefs;
    public LayoutInflater inflater;
    public LayoutInflater layoutInflater;
    public View dialogView;
    public List<View> viewList = new ArrayList<View>();
    public List<ImageView> imageViews = new ArrayList<ImageView>();
    public CycleViewPagerFragment cycleViewPager;
    public IWXAPI wxApi;
    public SharedPreferences wxTokenPrefs;
    public SharedPreferences wxUserPrefs;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Display listener passed only when the mini player's album cover is loaded in onResume, not
     * for the other images on this screen.
     */
    public ImageLoadingListener repository = new FadeInDisplayListener();

    public ProgressBar progressBar;
    public ImageView messageIcon;
    public ImageView searchIcon;
    public ImageView scanIcon;

    public BannerViewPager bannerPager;
    public FrameLayout adLayout;

    public LinearLayout singleMenu;
    public LinearLayout relationMenu;
    public LinearLayout liunianMenu;
    public LinearLayout flyMenu;
    public LinearLayout pointMenu;
    public LinearLayout analysisMenu;
    public LinearLayout inviteMenu;
    public LinearLayout couponMenu;
    public LinearLayout studyMenu;
    public LinearLayout goalMenu;

    public LinearLayout ad04Layout;
    public ImageView ad04Image;

    public TextView yunshiTitleText;
    public TextView yunshiMoreText;
    public ImageView yunshiImage;
    public TextView yunshiTodayText;
    public RelativeLayout yunshiContentLayout;
    /**
     * Id of the daily message, taken from msgInfo in the home response whenever that object has
     * content.
     */
    public Integer messageId;

    public LinearLayout mzyLayout;
    public LinearLayout ohcardLayout;
    public LinearLayout videoLayout;

    public TextView videoTitleText;
    public TextView videoMoreText;
    public LinearLayout videoCategoryLayout;
    public RadioGroup videoCategoryGroup;
    public GridView videoGrid;
    public VideoAdapter videoAdapter;
    /**
     * Holds at most the first two videos of the home feed, because parseVideos reads only indices
     * 0 and 1.
     */
    public List<Video> newVideoList = new ArrayList<Video>();
    /**
     * Filled by loadHotVideos the first time the hot tab is chosen; while it is empty, choosing
     * the tab sends a request instead of showing cached items.
     */
    public List<Video> hotVideoList = new ArrayList<Video>();
    /**
     * The list handed to videoAdapter in initViews. Every update clears and refills this same
     * instance and then notifies the adapter, so it must never be reassigned.
     */
    public List<Video> displayedVideos = new ArrayList<Video>();

    public TextView cpMoreText;
    public LinearLayout xinggeLayout;
    public LinearLayout childLayout;
    public LinearLayout dianzhangLayout;
    public LinearLayout liunianLayout;
    public LinearLayout friendLayout;
    public LinearLayout qinziLayout;
    public LinearLayout qinmiLayout;
    public LinearLayout workplaceLayout;
    public TextView xinggeText;
    public TextView childText;
    public TextView dianzhangText;
    public TextView liunianText;
    public TextView friendText;
    public TextView qinziText;
    public TextView qinmiText;
    public TextView workplaceText;

    public TextView fmTitleText;
    public TextView fmMoreText;
    public LinearLayout fmCategoryLayout;
    public ListView fmListView;
    public AlbumAdapter fmAdapter;
    public List<FmAlbum> fmAlbums = new ArrayList<FmAlbum>();
    /**
     * The fmList from the latest home response, kept so that selecting category index 0 can redraw
     * the free section without another request.
     */
    public JSONArray cachedFmAlbums = new JSONArray();
    /**
     * Index 0 always holds the entry that parseFmCategories adds with an empty id; server
     * categories follow it in response order.
     */
    public List<Datadictionary> fmCategories = new ArrayList<Datadictionary>();

    public LinearLayout spareLayout;

    public TextView activityTitleText;
    public TextView activityMoreText;
    public LinearLayout activityCategoryLayout;
    public RadioGroup activityCategoryGroup;
    public GridView activityGrid;
    public HomeCourseAdapter activityAdapter;
    public List<Course> activityCourses = new ArrayList<Course>();
    /**
     * Cached result of loadSqhdCourses; while it is empty, choosing that tab triggers a request.
     */
    public List<Course> sqhdCourses = new ArrayList<Course>();
    /**
     * Backing list of activityAdapter; the all and sqhd tabs copy their own list into it in place
     * and notify the adapter.
     */
    public List<Course> displayedCourses = new ArrayList<Course>();
    public RadioButton allCourseRadio;
    public RadioButton sqhdCourseRadio;
    public RadioButton lineCourseRadio;

    public TextView guideRandText;
    public TextView guideMoreText;
    public LinearLayout guideCategoryLayout;
    public GridView guideGrid;
    public GuideAdapter guideAdapter;
    /**
     * Guide category names from the home response; index 0 is treated as "no category" when
     * loadGuideData builds its query.
     */
    public List<Datadictionary> guideCategories = new ArrayList<Datadictionary>();
    public List<GuidesNew> guides = new ArrayList<GuidesNew>();
    public JSONArray cachedGuides = new JSONArray();

    public TextView birthdayMoreText;
    public LinearLayout birthdayLayout;

    public TextView famousMoreText;
    public GridView famousGrid;
    public FamousPersonAdapter2 famousAdapter;
    public List<FamousPerson> famousPersons = new ArrayList<FamousPerson>();

    public TextView newsRandText;
    public TextView newsMoreText;
    public RoundHomeImgView newsImage;
    public ListView newsListView;
    public NewsAdapter newsAdapter;
    public List<News> newsItems = new ArrayList<News>();
    /**
     * Starts at 1 and becomes the id of the first news item once parseNewsList runs; the large
     * news image opens the detail screen with this value.
     */
    public int newsId = 1;

    public TextView topicRandText;
    public TextView topicMoreText;
    public RoundHomeImgView topicImage;
    public ListView topicListView;
    public EveryDayTopicAdapter topicAdapter;
    public List<EveryDayTopic> everyDayTopics = new ArrayList<EveryDayTopic>();
    /**
     * Starts at 1 and becomes the id of the first topic in parseTopics; the topic image click
     * sends it as item_id.
     */
    public int topicId = 1;

    public RelativeLayout musicBar;
    public LinearLayout albumLayout;
    public ImageView albumDelete;
    public RoundHomeImgView albumImage;
    public TextView albumTitleText;
    public TextView albumTimeText;
    public ImageView albumStart;
    /**
     * Track index given to startMusicService; nothing in this class changes it from 0.
     */
    public int currentTrackIndex = 0;
    /**
     * Rebuilt in onResume from the "track" JSON in musicInfo, so it holds zero or one track. It is
     * passed to the music service as the Serializable extra "fmAlbum", and every play control
     * checks it for emptiness first.
     */
    public List<FmTrack> musicTracks = new ArrayList<FmTrack>();

    public MyFragmentTabHost tabHost;
    public CacheManager localStore;
    public List<AddressBook> addressBooks = new ArrayList<AddressBook>();
    /**
     * Whatever localStore.loadAll returned on the last refreshAddressBook call; a null or empty
     * result sends that method to the network instead.
     */
    public List<AddressBook> syncedAddressBooks;
    public int screenWidth;
    public float screenDensity;
    /**
     * Shared by the guide and topic refresh buttons; loadGuideData cancels and clears whichever
     * animation is stored here when its reply or error arrives.
     */
    public Animation rotateAnimation;
    /**
     * True only when onResume finds a stored track and a duration above zero; it decides whether
     * the mini player bar is shown.
     */
    public boolean hasMusicTrack = false;
    /**
     * Last known playback position, seeded from musicInfo and raised by UPDATE_PROGRESS
     * broadcasts; every play or pause intent sends it as currentProgress.
     */
    public int playProgress = 0;
    public int musicDuration = 0;
    public MusicStateReceiver musicReceiver;
    /**
     * Set when the user closes the mini player; the delete handler also clears musicInfo, so the
     * next onResume finds no track.
     */
    public boolean albumClosed = false;

    public AlertDialog homeDialog;
    public View tokenDialogView;

    /**
     * Consumes back-key events with repeat count 0, which covers a normal press and its release.
     * So the back key cannot close the token dialog this is attached to; only its buttons close
     * it.
     */
    public DialogInterface.OnKeyListener dismissKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    /**
     * Counts failed or unparseable home loads over the fragment's lifetime. Nothing resets it, so
     * once it passes 3, later failures, including pull-to-refresh ones, hide the ad area rather
     * than retrying.
     */
    public int retryCount = 0;
    /**
     * Shared by both radio groups: the video tabs write 0 for new and 1 for hot, the course tabs 0
     * for all and 1 for sqhd. The course group reads it to restore a tab, so the restored choice
     * follows whichever group changed last.
     */
    public int activeTab = 0;
    /**
     * One field reused by the buy, bind-phone and tip dialogs; their buttons dismiss whatever
     * dialog is stored here at the moment of the click.
     */
    public AlertDialog commonDialog;
    public Button commitButton;
    public Button cancelButton;
    public boolean bannerClickHandled;

    /**
     * Positions reported by the banner index bannerAds, which works because showBanner builds its
     * photo list in the same order. An index out of range or a malformed link that fails integer
     * parsing in handleAdClick is caught here, so a bad ad does not crash the screen.
     */
    public BannerViewPager.OnClickBannerListener bannerClickListener = new BannerViewPager.OnClickBannerListener() {
        @Override
        public void onBannerClick(int position) {
            try {
                FmAds ads = bannerAds.get(position);
                handleAdClick(ads);
            } catch (Exception e) {
                bannerClickHandled = false;
                e.printStackTrace();
            }
        }
    };

    public Course currentCourse;
    public int activityId = 0;
    /**
     * Rebuilt from adList in each successful home response; each entry is one banner page.
     */
    public List<FmAds> bannerAds = new ArrayList<FmAds>();
    /**
     * Rebuilt from adList2 in each home response; only the first entry is drawn, in the ad04 slot.
     */
    public List<FmAds> secondaryAds = new ArrayList<FmAds>();
    /**
     * Read from musicInfo in onCreateView and onResume and updated by ISPLAYING broadcasts. The
     * play button and startMusicService use it to choose between a pause command and a play
     * command.
     */
    public boolean isMusicPlaying;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, which is
     * the main thread. Any message, whatever its what value, redraws the birthday cards; the
     * sorting threads send message 22. A Runnable posted here runs its own code instead of this
     * method.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshBirthdayCards();
        }
    };

    public CacheManager cacheManager;
    /**
     * Universal Image Loader singleton; clearUserCache also uses it to drop its memory and disc
     * caches.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreateView with loading and placeholder drawables and memory and disc caching;
     * every displayImage call on this screen passes it.
     */
    public DisplayImageOptions imageOptions;
    public boolean isLoggedOut = false;
    /**
     * 0 selects "all", so loadGuideData sends an empty category; the guide refresh button resets
     * it to 0.
     */
    public int guideCategoryIndex = 0;
    /**
     * 0 selects the free section, which loadFmAlbums serves from cachedFmAlbums without a request.
     */
    public int fmCategoryIndex = 0;
    public Fly flyData;

    /**
     * Records the recharge event with source "home" and then opens the purchase screen with
     * productType "home". The recharge branch of handleAdClick builds the same event and extra.
     */
    private void openRecharge() {
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "home");
        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);
        Bundle b = new Bundle();
        Intent it = new Intent(getActivity(), BuyOrSubscriptionActivity.class);
        b.putString("productType", "home");
        it.putExtras(b);
        startActivity(it);
    }

    /**
     * Must run after initViews, because every listener here is attached to a field that initViews
     * filled; a null view would throw at this point. onCreateView calls it only once, when it
     * first builds rootView.
     */
    private void initListeners() {
        //消息
        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Properties propertiesc = new Properties();
                propertiesc.setProperty("from", "message");
                // The message icon checks the network before checking for a guest, so an offline
                // guest sees only the network toast.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.information_notwork_need),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent itt = new Intent(getActivity(), LoginByWxActivity.class);
                        startActivity(itt);
                    } else {
                        Intent itt = new Intent(getActivity(), MessageCenterActivity.class);
                        startActivity(itt);
                    }
                }
            }
        });

        //搜索
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent itt = new Intent(context, SearchActivity.class);
                startActivity(itt);
            }
        });

        //扫一扫
        scanIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Runtime permissions exist only from API 23, so older devices skip straight to
                // the network check.
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= Build.VERSION_CODES.M) {
                    // Camera comes first; when it is missing, a request with code 11003 is sent
                    // and the tap ends, so the user must tap again after granting.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The platform reports that a rationale should be shown only after an
                        // earlier denial, so this toast appears on repeat attempts only.
                        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                            Toast.makeText(context, "请至权限中心打开本应用的相机访问权限", Toast.LENGTH_SHORT).show();
                        }
                        androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 11003);
                        return;
                    }
                    // The storage read check applies only up to API 32 (S_V2); newer devices skip
                    // it and go straight to the scanner.
                    if (sdk <= Build.VERSION_CODES.S_V2
                            && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            Toast.makeText(context, "请至权限中心打开本应用的文件读写权限", Toast.LENGTH_SHORT).show();
                        }
                        androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11004);
                        return;
                    }
                }
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Request code 0 equals VALUE_ZERO, so the scan result arrives in
                    // onActivityResult's first branch.
                    startActivityForResult(new Intent(context, CaptureActivity.class), 0);
                } else {
                    Toast.makeText(context, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        singleMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Guests get a toast and the login screen instead of the feature; almost every
                // menu entry below repeats this gate before recording its event.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent itt = new Intent(context, LoginByWxActivity.class);
                    startActivity(itt);
                } else {
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("HOME_PERSONALREPORT_TOCHOOSEBIRTHDAY", segmentation, 1);
                    Intent chooseBabyIntent = new Intent(getActivity(), V9CountActivity.class);
                    // The flag 3 tells the counting screen how it was opened; no other extra is
                    // sent.
                    chooseBabyIntent.putExtra("flag", 3);
                    startActivity(chooseBabyIntent);
                }
            }

        });

        //双人报告
        relationMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The two-person report has no guest gate here, unlike most menu entries.
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "home");
                Countly.sharedInstance().events().recordEvent("HOME_COMBINEREPORT_TOCHOOSETYPE", segmentation, 1);
                Intent countreportIntent = new Intent(
                        getActivity(), CountReportMoreActivity.class);
                startActivity(countreportIntent);
            }
        });

        liunianMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // For the nine-year entry the order is network, then guest, then paid member; only
                // paid members reach the screen, the rest see the buy dialog.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context,
                                getResources().getString(R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent itt = new Intent(context, LoginByWxActivity.class);
                        startActivity(itt);
                    } else {
                        Map<String, Object> segments = new HashMap<String, Object>();
                        segments.put("appVersion", "Android" + CrashApplication.version);
                        segments.put("appPlat", "Android");
                        segments.put("countlySource", "home");
                        Countly.sharedInstance().events().recordEvent("NINEYEAR", segments, 1);
                        if (CrashApplication.isPaidMember()) {
                            Intent intent = new Intent(HomeFragment3.this.getActivity(), NineYear2Activity.class);
                            startActivity(intent);
                        } else {
                            showBuyDialog();
                        }
                    }
                }
            }
        });

        flyMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent itt = new Intent(context, LoginByWxActivity.class);
                    startActivity(itt);
                } else {
                    Map<String, Object> segments = new HashMap<String, Object>();
                    segments.put("appVersion", "Android" + CrashApplication.version);
                    segments.put("appPlat", "Android");
                    segments.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("HOME_FLY", segments, 1);
                    if (CrashApplication.isPaidMember()) {
                        // Paid members do not open a screen at once: loadFlyData first fetches the
                        // data and opens the fly screen only on a successful reply.
                        loadFlyData();
                    } else {
                        showBuyDialog();
                    }
                }
            }
        });

        pointMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent itt = new Intent(context, LoginByWxActivity.class);
                    startActivity(itt);
                } else {
                    Map<String, Object> segments = new HashMap<String, Object>();
                    segments.put("appVersion", "Android" + CrashApplication.version);
                    segments.put("appPlat", "Android");
                    segments.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("HOME_TASK_CENTER", segments, 1);
                    Intent servicepointIntent = new Intent(
                            getActivity(), TaskCenterActivity.class);
                    startActivity(servicepointIntent);
                }
            }
        });

        analysisMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent itt = new Intent(context, LoginByWxActivity.class);
                    startActivity(itt);
                } else {
                    Map<String, Object> segments = new HashMap<String, Object>();
                    segments.put("appVersion", "Android" + CrashApplication.version);
                    segments.put("appPlat", "Android");
                    segments.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("MIMAANALYSIS", segments, 1);

                    if (CrashApplication.isPaidMember()) {
                        Intent analysisIntent = new Intent(
                                HomeFragment3.this.getActivity(), AnalysisActivity.class);
                        startActivity(analysisIntent);
                    } else {
                        showBuyDialog();
                    }
                }

            }
        });

        //邀请
        inviteMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent itt = new Intent(context, LoginByWxActivity.class);
                    startActivity(itt);
                } else {
                    Map<String, Object> segments = new HashMap<String, Object>();
                    segments.put("appVersion", "Android" + CrashApplication.version);
                    segments.put("appPlat", "Android");
                    segments.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("TOINVITEVIEW", segments, 1);
                    Intent countreportIntent = new Intent(
                            context, InviteFriendActivity.class);
                    // Request code 2 makes onActivityResult switch the host's tab to index 1 when
                    // the invite screen returns.
                    startActivityForResult(countreportIntent, 2);
                }
            }
        });

        //优惠券
        couponMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent itt = new Intent(context, LoginByWxActivity.class);
                    startActivity(itt);
                } else {
                    Intent vipcardIntent = new Intent(
                            context, CouponCenterActivity.class);
                    startActivity(vipcardIntent);
                }
            }
        });

        studyMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent itt = new Intent(context, LoginByWxActivity.class);
                    startActivity(itt);
                } else {
                    Map<String, Object> segments = new HashMap<String, Object>();
                    segments.put("appVersion", "Android" + CrashApplication.version);
                    segments.put("appPlat", "Android");
                    segments.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("ATVOICE", segments, 1);
                    Intent intent = new Intent(HomeFragment3.this.getActivity(), FMHomeNewActivity.class);
                    startActivity(intent);
                }
            }
        });

        //目标
        goalMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent itt = new Intent(context, LoginByWxActivity.class);
                    startActivity(itt);
                } else {
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("HOME_GOAL", segmentation, 1);
                    Intent intent = new Intent(HomeFragment3.this.getActivity(), ActivityListActivity.class);
                    // Same extras as the course "more" link: series=-1, sid -1 and id 0 request
                    // the unfiltered list.
                    intent.putExtra("series", "series=-1");
                    intent.putExtra("title", getString(R.string.college_college));
                    intent.putExtra("sid", -1);
                    intent.putExtra("id", 0);
                    startActivity(intent);
                }
            }
        });

        yunshiTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent itt = new Intent(context, LoginByWxActivity.class);
                    startActivity(itt);
                } else {
                    Map<String, Object> segmentation = new HashMap<>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("HOME_GOAL", segmentation, 1);
                    // Logged-in users tapping the daily title go to the clock screen, while the
                    // more link and the content area below open the luck-day screen.
                    Intent intent = new Intent(HomeFragment3.this.getActivity(), ClockHomeActivity.class);
                    startActivity(intent);
                }
            }
        });

        //运势
        yunshiMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Properties().setProperty("name", "luckday");
                // No guest check here; only the network is required for the luck-day screen.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, Object> segments = new HashMap<String, Object>();
                    segments.put("appVersion", "Android" + CrashApplication.version);
                    segments.put("appPlat", "Android");
                    segments.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("DAILYFORTUNE", segments, 1);
                    Intent itt = new Intent(HomeFragment3.this.getActivity(), LuckDayActivity.class);
                    startActivity(itt);
                }
            }
        });

        yunshiContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Properties().setProperty("name", "luckday");
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Map<String, Object> segments = new HashMap<String, Object>();
                    segments.put("appVersion", "Android" + CrashApplication.version);
                    segments.put("appPlat", "Android");
                    segments.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("DAILYFORTUNE", segments, 1);
                    Intent itt = new Intent(HomeFragment3.this.getActivity(), LuckDayActivity.class);
                    startActivity(itt);
                }
            }
        });

        //摇一摇
        mzyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            getResources().getString(
                                    R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent itt = new Intent(context,
                            LoginByWxActivity.class);
                    startActivity(itt);

                } else {
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("MIMASAYING", segmentation, 1);
                    // The event is recorded before the network check, so it is logged even when
                    // the screen then fails to open offline.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        Intent itt = new Intent(getActivity(), MZYShakeNewActivity.class);
                        itt.putExtra("from", "home");
                        startActivity(itt);
                    } else {
                        Toast.makeText(context, getString(R.string.no_network),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        //OH卡
        ohcardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            getResources().getString(
                                    R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent itt = new Intent(context,
                            LoginByWxActivity.class);
                    startActivity(itt);

                } else {
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("OHCARD", segmentation, 1);
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        Intent itt = new Intent(context, OhCardActivity.class);
                        startActivity(itt);
                    } else {
                        Toast.makeText(context, getString(R.string.no_network),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        //视频
        videoCategoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // First choice of the hot tab fetches from the network; later choices rebuild the
                // display from hotVideoList, capped at two items, while the fetch itself shows
                // every returned item.
                if (checkedId == R.id.home_video_hot) {
                    activeTab = 1;

                    if (hotVideoList.size() == 0) {
                        loadHotVideos();
                    } else {
                        displayedVideos.clear();
                        for (int i = 0; i < hotVideoList.size(); i++) {
                            // Keeps only indices 0 and 1, so a cached hot list of five videos
                            // shows its first two.
                            if (i < 2) {
                                displayedVideos.add(hotVideoList.get(i));
                            }
                        }
                        videoAdapter.notifyDataSetChanged();
                    }

                } else if (checkedId == R.id.home_video_new) {
                    activeTab = 0;
                    Log.i("newVideoListData", newVideoList.toString());
                    // An empty new list leaves displayedVideos as it was, so the hot items stay
                    // visible.
                    if (newVideoList.size() != 0) {
                        displayedVideos.clear();
                        for (int i = 0; i < newVideoList.size(); i++) {
                            if (i < 2) {
                                displayedVideos.add(newVideoList.get(i));
                            }
                        }
                        videoAdapter.notifyDataSetChanged();
                    }
                }

            }
        });

        cpMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "home");
                Countly.sharedInstance().events().recordEvent("HOME_COMBINEREPORT_TOCHOOSETYPE", segmentation, 1);
                Intent countreportIntent = new Intent(
                        getActivity(), CountReportMoreActivity.class);
                startActivity(countreportIntent);
            }
        });

        xinggeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each test tile needs only the network and opens a shared web view with that
                // test's page and title; the xingge, dianzhang and liunian tiles pass the same
                // page.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent itt = new Intent(context, WebViewCommonActivity.class);
                    itt.putExtra("url", "https://wx.service.example/cp/app/product/5");
                    itt.putExtra("title", getString(R.string.home_cp_xingge));
                    startActivity(itt);
                }
            }
        });

        childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent itt = new Intent(context, WebViewCommonActivity.class);
                    itt.putExtra("url", "https://wx.service.example/cp/app/product/10");
                    itt.putExtra("title", getString(R.string.home_cp_child));
                    startActivity(itt);
                }
            }
        });

        dianzhangLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent itt = new Intent(context, WebViewCommonActivity.class);
                    itt.putExtra("url", "https://wx.service.example/cp/app/product/5");
                    itt.putExtra("title", getString(R.string.home_cp_dianzhang));
                    startActivity(itt);
                }

            }
        });

        liunianLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent itt = new Intent(context, WebViewCommonActivity.class);
                    itt.putExtra("url", "https://wx.service.example/cp/app/product/5");
                    itt.putExtra("title", getString(R.string.home_cp_liunian));
                    startActivity(itt);
                }
            }
        });

        friendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent itt = new Intent(context, WebViewCommonActivity.class);
                    itt.putExtra("url", "https://wx.service.example/cp/app/product/6");
                    itt.putExtra("title", getString(R.string.home_cp_friend));
                    startActivity(itt);
                }

            }
        });

        qinziLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent itt = new Intent(context, WebViewCommonActivity.class);
                    itt.putExtra("url", "https://wx.service.example/cp/app/product/9");
                    itt.putExtra("title", getString(R.string.home_cp_qinzi));
                    startActivity(itt);
                }

            }
        });

        qinmiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent itt = new Intent(context, WebViewCommonActivity.class);
                    itt.putExtra("url", "https://wx.service.example/cp/app/product/7");
                    itt.putExtra("title", getString(R.string.home_cp_qinmi));
                    startActivity(itt);
                }

            }
        });

        workplaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent itt = new Intent(context, WebViewCommonActivity.class);
                    itt.putExtra("url", "https://wx.service.example/cp/app/product/8");
                    itt.putExtra("title", getString(R.string.home_cp_workplace));
                    startActivity(itt);
                }

            }
        });

        // The audio section title opens the orders screen at index 1 and records the event under
        // source "membercenter", not "home".
        fmTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //订单
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "membercenter");
                Countly.sharedInstance().events().recordEvent("MY_ORDERS", segmentation, 1);
                Intent it = new Intent(context, MyOrderActivity.class);
                it.putExtra("index", 1);
                startActivity(it);
            }
        });

        fmMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context,
                                getResources().getString(R.string.activity_login_warning),
                                Toast.LENGTH_SHORT).show();
                        Intent itt = new Intent(context, LoginByWxActivity.class);
                        startActivity(itt);
                    } else {
                        Map<String, Object> segmentation = new HashMap<String, Object>();
                        segmentation.put("appVersion", "Android" + CrashApplication.version);
                        segmentation.put("appPlat", "Android");
                        segmentation.put("countlySource", "home");
                        Countly.sharedInstance().events().recordEvent("ATVOICE", segmentation, 1);
                        Intent intent = new Intent(HomeFragment3.this.getActivity(), FMHomeNewActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });


        activityTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "home");
                Countly.sharedInstance().events().recordEvent("COURSECALENDAR", segmentation, 1);
                Intent intent = new Intent(HomeFragment3.this.getActivity(), CalendarCouseActivity.class);
                startActivity(intent);
            }
        });

        activityMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Properties object is built and discarded; the tap only opens the unfiltered
                // course list.
                new Properties().setProperty("name", "calander");
                Intent intent = new Intent(HomeFragment3.this.getActivity(), ActivityListActivity.class);
                intent.putExtra("series", "series=-1");
                intent.putExtra("title", getString(R.string.college_college));
                intent.putExtra("sid", -1);
                intent.putExtra("id", 0);
                startActivity(intent);
            }
        });

        activityCategoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.home_all_course) {
                    activeTab = 0;
                    Log.i("allCourseListData", activityCourses.toString());
                    // An empty activityCourses leaves displayedCourses as it was, so sqhd courses
                    // stay on screen.
                    if (activityCourses.size() != 0) {
                        displayedCourses.clear();
                        for (int i = 0; i < activityCourses.size(); i++) {
                            displayedCourses.add(activityCourses.get(i));
                        }
                        activityAdapter.notifyDataSetChanged();
                    }
                } else if (checkedId == R.id.home_sqhd_course) {
                    activeTab = 1;
                    // Lazy load: the first choice of the sqhd tab fetches, and later choices copy
                    // the cached list.
                    if (sqhdCourses.size() == 0) {
                        loadSqhdCourses();
                    } else {
                        displayedCourses.clear();

                        for (int i = 0; i < sqhdCourses.size(); i++) {
                            displayedCourses.add(sqhdCourses.get(i));
                        }
                        activityAdapter.notifyDataSetChanged();
                    }

                } else if (checkedId == R.id.home_line_course) {
                    // The online-course and baoban entries act as buttons rather than tabs.
                    // Re-checking the previous radio fires this listener again, which refills
                    // displayedCourses for that tab before the new screen opens.
                    if (activeTab == 0) {
                        allCourseRadio.setChecked(true);
                    } else {
                        sqhdCourseRadio.setChecked(true);
                    }
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, getString(R.string.no_network),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (CrashApplication.isGuester()) {
                            Toast.makeText(context,
                                    getResources().getString(
                                            R.string.activity_login_warning),
                                    Toast.LENGTH_SHORT).show();
                            Intent itt = new Intent(context,
                                    LoginByWxActivity.class);
                            startActivity(itt);
                        } else {
                            Intent intent = new Intent(context, ActivityListActivity.class);
                            //线上课程
                            intent.putExtra("series", "series=-1&phase=1960");
                            intent.putExtra("title", "线上课程");
                            intent.putExtra("sid", -1);
                            intent.putExtra("id", 0);
                            startActivity(intent);
                        }
                    }

                } else if (checkedId == R.id.activity_baoban) {
                    if (activeTab == 0) {
                        allCourseRadio.setChecked(true);
                    } else {
                        sqhdCourseRadio.setChecked(true);
                    }
                    // Opened without network or guest checks, after the radio group has been
                    // reset.
                    Intent intent = new Intent(context, BaoBanActivity.class);
                    intent.putExtra("from", "mima");
                    startActivity(intent);
                }
            }
        });

        guideRandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spins 360 degrees about the centre for 500 ms, repeated 5 more times, so up to 3
                // s; fillAfter keeps the final frame. loadGuideData cancels it when the reply
                // comes, so a fast reply ends the spin early.
                rotateAnimation = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(500);
                rotateAnimation.setRepeatCount(5);
                rotateAnimation.setFillAfter(true);
                guideRandText.startAnimation(rotateAnimation);
                // Resetting to 0 means a refresh always fetches uncategorised guides, whatever
                // category tab is highlighted.
                guideCategoryIndex = 0;
                loadGuideData();
            }
        });

        guideMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "home");
                Countly.sharedInstance().events().recordEvent("TEACHER_LIST", segmentation, 1);
                AppConfig.counterK = 2;
                Intent listIntent = new Intent(context, TeacherTeamActivity.class);
                listIntent.putExtra("type", "two");
                startActivity(listIntent);
            }
        });

        guideGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes guides, the list the adapter was built on. The type extra is
                // chosen by the first true flag: isIsLms gives "2", isIsMzy "3", isIsTeacher "1";
                // with none true, nothing opens.
                GuidesNew gd = guides.get(position);
                Intent itt = new Intent(context, TeacherInforActivity.class);
                itt.putExtra("id", gd.getUserId());
                if (gd.isIsLms()) {
                    itt.putExtra("type", "2");
                    startActivity(itt);
                } else if (gd.isIsMzy()) {
                    itt.putExtra("type", "3");
                    startActivity(itt);
                } else if (gd.isIsTeacher()) {
                    itt.putExtra("type", "1");
                    startActivity(itt);
                }
            }
        });


        birthdayMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more link switches the host tab host to tab 1 instead of starting a new
                // activity.
                tabHost.setCurrentTab(1);
            }
        });

        famousMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Famous-person listing needs the network and a paid member; guests are not
                    // sent to login here and see the buy dialog instead.
                    if (CrashApplication.isPaidMember()) {
                        Intent famousIntent = new Intent(
                                HomeFragment3.this.getActivity(), FamousPersonActivity.class);
                        startActivity(famousIntent);
                    } else {
                        showBuyDialog();
                    }
                }
            }
        });

        newsMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itt = new Intent(HomeFragment3.this.getActivity(), InformationActivity.class);
                startActivity(itt);

            }
        });

        newsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        InformationDetailActivity.class);
                intent.putExtra("id", newsId);
                startActivity(intent);
            }
        });

        topicRandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the animation runs for topics; nothing in this handler or in loadGuideData
                // fetches new topics, so the icon spins for the full 3 s.
                rotateAnimation = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(500);
                rotateAnimation.setRepeatCount(5);
                rotateAnimation.setFillAfter(true);
                topicRandText.startAnimation(rotateAnimation);
            }
        });

        topicMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "home");
                Countly.sharedInstance().events().recordEvent("TOPICLIST", segmentation, 1);
                Intent intent = new Intent(context, EveryDayTopicList.class);
                startActivity(intent);
            }
        });

        topicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "home");
                Countly.sharedInstance().events().recordEvent("TOPICDETAIL", segmentation, 1);

                Intent intent = new Intent(context,
                        EveryDayTopicDetail.class);
                intent.putExtra("item_id", topicId);
                startActivity(intent);
            }
        });

        albumStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Decides by connection type: the values 2 to 5 from getNetworkType are mobile
                // links, 1 is Wi-Fi. On Wi-Fi the tap toggles through startMusicService. On mobile
                // a playing track receives control 12, while a paused one first needs the
                // confirmation dialog unless AppConfig.flagS is set.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.no_network,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 移动网络下播放
                    if (getNetworkType(context) == 2 || getNetworkType(context) == 3 || getNetworkType(context) == 4 || getNetworkType(context) == 5) {
                        if (isMusicPlaying) {
                            if (musicTracks.size() == 0) {
                                Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Control 12 is also what the close button and startMusicService send
                            // while playing; the icon switches back to the start image.
                            Intent startMusicIntent = new Intent(context, MusicService.class);
                            startMusicIntent.putExtra("control",
                                    12);
                            startMusicIntent.putExtra("currentMusic", 0);
                            startMusicIntent.putExtra("currentProgress",
                                    playProgress);
                            startMusicIntent.putExtra("fmAlbum",
                                    (Serializable) musicTracks);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(startMusicIntent);
                            } else {
                                context.startService(startMusicIntent);
                            }
                            albumStart.setBackgroundResource(R.drawable.album_start);
                        } else {

                            // flagS turns true only in the confirmation dialog's OK handler, so
                            // after one confirmation later taps on mobile play straight away.
                            if (!AppConfig.flagS) {

                                showFmPlayDialog();
                            } else {
                                if (musicTracks.size() == 0) {
                                    Toast.makeText(context, "资源丢失", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Map<String, Object> segmentation = new HashMap<String, Object>();
                                segmentation.put("appVersion", "Android" + CrashApplication.version);
                                segmentation.put("appPlat", "Android");
                                Countly.sharedInstance().events().recordEvent("ATVOICE_PLAY", segmentation, 1);

                                Intent startMusicIntent = new Intent(context, MusicService.class);
                                startMusicIntent.putExtra("control", 2);
                                startMusicIntent.putExtra("currentMusic", 0);
                                startMusicIntent.putExtra("fmAlbum", (Serializable) musicTracks);
                                startMusicIntent.putExtra("currentProgress", playProgress);

                                // From API 26 a service started while the app may be in the
                                // background must go through startForegroundService; every music
                                // intent here chooses the call this way.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    context.startForegroundService(startMusicIntent);
                                } else {
                                    context.startService(startMusicIntent);
                                }
                            }

                        }
                    } else {
                        if (musicTracks.size() == 0) {
                            Toast.makeText(context, "资源丢失",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startMusicService(currentTrackIndex, R.id.album_start);
                    }
                }
            }
        });

        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album detail screen gets the album id stored in musicInfo, or -1 when that
                // key is missing.
                SharedPreferences prefs = context.getSharedPreferences("musicInfo",
                        Context.MODE_PRIVATE);

                if (musicTracks.size() == 0) {
                    Toast.makeText(context, "资源丢失",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (prefs != null) {
                    int albumid = prefs.getInt("albumId", -1);
                    prefs.getInt("trackId", -1);
                    Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                    intent.putExtra("albumid", albumid);
                    startActivity(intent);
                }
            }
        });

        albumDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set and musicInfo cleared before the empty-track check, so the bar
                // closes and the stored track is forgotten even when there is nothing to stop.
                albumClosed = true;
                SharedPreferences prefs = context.getSharedPreferences("musicInfo",
                        Context.MODE_PRIVATE);
                prefs.edit().clear().commit();
                musicBar.setVisibility(View.GONE);

                if (musicTracks.size() == 0) {
                    Toast.makeText(context, "资源丢失",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Uses the in-memory musicTracks, which survive the preference clear above, to
                // send the stop control 12 for the current track.
                Intent startMusicIntent = new Intent(context, MusicService.class);
                startMusicIntent.putExtra("control", 12);
                startMusicIntent.putExtra("currentMusic", 0);
                startMusicIntent.putExtra("currentProgress", playProgress);
                startMusicIntent.putExtra("fmAlbum", (Serializable) musicTracks);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(startMusicIntent);
                } else {
                    context.startService(startMusicIntent);
                }
                albumStart.setBackgroundResource(R.drawable.album_start);
            }
        });

    }

    /**
     * Runs only from logout and wipes local user state: the cache store, image caches, files in
     * two folders, cached properties, the in-memory tokens in AppConfig and a fixed set of named
     * preference files. isLoggedOut is set partway through.
     */
    private void clearUserCache() {
        cacheManager = new CacheManager(context);
        cacheManager.clear();
        imageLoader.clearMemoryCache();
        imageLoader.clearDiscCache();
        // deleteFilesIn removes only the files directly inside each folder; subfolders stay.
        if (new File("/sdcard/mima96/qrcode/").exists()) {
            deleteFilesIn(new File("/sdcard/mima96/qrcode/"));
        }
        if (new File("/sdcard/mima96/images/").exists()) {
            deleteFilesIn(new File("/sdcard/mima96/images/"));
        }
        // 清空个人中心的缓存
        CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", "");
        CrashApplication.getInstance().setProperty("LOCAL_USER_INFO", "");
        // This property key is the folder path itself, so the cleared value is keyed by that
        // string.
        CrashApplication.getInstance().setProperty("/sdcard/mima96/qrcode/", "");
        CrashApplication.getInstance().setProperty("userInfo_is_updated", "true");
        CrashApplication.getInstance().setProperty("Countreport_bean", "");
        CrashApplication.getInstance().setProperty("LOCAL_QUESTION", "");
        // 清空保存的token
        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", "");
        isLoggedOut = true;

        // In-memory tokens are blanked alongside the stored LOCAL_TOKEN, so later requests built
        // from AppConfig carry empty values.
        AppConfig.accessToken = "";
        AppConfig.refreshToken = "";
        AppConfig.lastTime = "";
        AppConfig.tokenTime = "";

        context.getSharedPreferences("knowmimaku", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("AD_SPLASH", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("Warntobuy", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("collectionDeviceInfoVersion", Context.MODE_PRIVATE).edit().clear().commit();
        // access token
        context.getSharedPreferences("wxAccessToken", Context.MODE_PRIVATE).edit().clear().commit();
        // 微信账号信息缓存
        context.getSharedPreferences("wxUserInfo", Context.MODE_PRIVATE).edit().clear().commit();
        // 清除JPUSH推送缓存信息
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().clear().commit();
        // 测评结果缓存
        context.getSharedPreferences("countreport", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("progress", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("ZIXUN", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("QRCode", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("question_check", Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences("red_check", Context.MODE_PRIVATE).edit().clear().commit();
        // Clearing musicInfo makes the next onResume find no track, so the mini player bar stays
        // hidden.
        context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE).edit().clear().commit();
        //清除登录token
        context.getSharedPreferences("login_token", Context.MODE_PRIVATE).edit().clear().commit();
    }

    //删除指定目录下的所有文件
    private static void deleteFilesIn(File dir) {
        // Null, missing and non-directory arguments do nothing. Deletion results are not checked,
        // so a file or non-empty subfolder that cannot be removed stays silently.
        if (dir != null && dir.exists() && dir.isDirectory() && dir.listFiles() != null) {
            File[] files = dir.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Sizes a ListView to show every row at once, for lists nested in a scrolling page. Each row
     * is inflated fresh and measured with spec 0, which is UNSPECIFIED; dividers add count minus
     * one. Four 120 px rows with 2 px dividers give 480 + 6 = 486 px.
     */
    private void setListViewHeight(ListView list) {
        Adapter adapter = list.getAdapter();
        // Without an adapter the height is left unchanged.
        if (adapter == null) {
            return;
        }
        Log.i(logTag, "etListViewHeightBasedOnChildren: " + adapter.getCount());
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, list);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = totalHeight
                + (list.getDividerHeight() * (adapter.getCount() - 1));
        list.setLayoutParams(params);
    }

    /**
     * 返回当前的数据连接类型：0 无连接，1 WIFI，2 2G，3 3G，4 4G，5 其他移动网络
     */
    public static int getNetworkType(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi is checked first, so a device with both Wi-Fi and mobile up counts as 1, and a
        // Wi-Fi link that is still connecting already counts.
        if (networkInfo != null) {
            NetworkInfo.State state = networkInfo.getState();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    return 1;
                }
            }
        }
        NetworkInfo mobileInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null) {
            NetworkInfo.State state = mobileInfo.getState();
            String subTypeName = mobileInfo.getSubtypeName();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    // The mobile link's state decides entry, but the generation comes from the
                    // active network's subtype.
                    switch (activeNetworkInfo.getSubtype()) {
                        // 网络速度太慢，算作2G
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return 2;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return 3;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return 4;
                        // Unknown subtypes fall back to the subtype name; TD-SCDMA, WCDMA and
                        // CDMA2000 in any letter case count as 3, anything else as 5.
                        default:
                            if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                    || subTypeName.equalsIgnoreCase("WCDMA")
                                    || subTypeName.equalsIgnoreCase("CDMA2000")) {
                                return 3;
                            } else {
                                return 5;
                            }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Fetches the user's contacts by uid; code 0 hands data.list to parseAddressBooks, other codes
     * show the server message. refreshAddressBook calls this only when the local store is empty.
     */
    private void loadAddressBook() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/addressbook/list/" + app.getUid());
        // Nothing is done with the request object after construction, so the two callbacks below
        // carry all the handling; this pattern repeats for every request in this class.
        new AuthRequest(context, Request.Method.GET, url, "addressbook_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("code") == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        JSONArray array = data.getJSONArray("list");
                        parseAddressBooks(array);
                    } else {
                        Toast.makeText(HomeFragment3.this.context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Builds the banner from bannerAds in order, so page positions map straight onto that list.
     * Looping is enabled only when there is more than one image.
     */
    private void showBanner() {
        List<String> photoList = new ArrayList<String>();
        for (FmAds ads : bannerAds) {
            photoList.add(ads.getCoverpath());
            Log.i("Home adPhotoList {}", ads.getCoverpath());
        }
        bannerPager.initBanner(photoList, photoList.size() > 1).addPageMargin(10, 10).addStartTimer(5).addPoint(6).addPointBottom(7).addRoundCorners(12).finishConfig().addBannerListener(bannerClickListener);
    }

    /**
     * Prefers the cached member JSON. A blank value or a parse failure triggers loadMemberInfo,
     * which only stores the string, so userInfo is not set by this call in that case.
     */
    private void loadLocalUserInfo() {
        try {
            String user = app.getProperty("LOCAL_USER_INFOS");
            if (StringUtils.isNotBlank(user)) {
                userInfo = new JSONObject(user);
            } else {
                loadMemberInfo();
            }
        } catch (Exception e) {
            loadMemberInfo();
        }

    }

    /**
     * Binds every view of the home layout, sizes the news and topic images, attaches adapters to
     * their backing lists and wires pull-to-refresh. onCreateView calls it before loadHomeData and
     * initListeners, which both need these fields.
     */
    private void initViews() {
        // Has to come first: the image sizes below depend on screenWidth and screenDensity.
        initScreenMetrics();
        progressBar = (ProgressBar) rootView.findViewById(R.id.home_progressBar);
        messageIcon = (ImageView) rootView.findViewById(R.id.home_message);
        searchIcon = (ImageView) rootView.findViewById(R.id.home_search);
        scanIcon = (ImageView) rootView.findViewById(R.id.home_scan);
        bannerPager = (BannerViewPager) rootView.findViewById(R.id.banner);
        adLayout = (FrameLayout) rootView.findViewById(R.id.fl_ad);

        singleMenu = (LinearLayout) rootView.findViewById(R.id.menu_single_ll);
        relationMenu = (LinearLayout) rootView.findViewById(R.id.menu_relation_ll);
        liunianMenu = (LinearLayout) rootView.findViewById(R.id.menu_liunian_ll);
        flyMenu = (LinearLayout) rootView.findViewById(R.id.menu_fly_ll);
        pointMenu = (LinearLayout) rootView.findViewById(R.id.menu_point_ll);
        analysisMenu = (LinearLayout) rootView.findViewById(R.id.menu_mima_analysis_ll);
        inviteMenu = (LinearLayout) rootView.findViewById(R.id.menu_invite_ll);
        couponMenu = (LinearLayout) rootView.findViewById(R.id.menu_coupon_ll);
        studyMenu = (LinearLayout) rootView.findViewById(R.id.menu_study_ll);
        goalMenu = (LinearLayout) rootView.findViewById(R.id.menu_goal_ll);

        ad04Layout = (LinearLayout) rootView.findViewById(R.id.home_ad04_ll);
        ad04Image = (ImageView) rootView.findViewById(R.id.home_ad04_iv);

        yunshiTitleText = (TextView) rootView.findViewById(R.id.yunshi_title_click);
        yunshiMoreText = (TextView) rootView.findViewById(R.id.yunshi_more_click);
        yunshiImage = (RoundHomeImgView) rootView.findViewById(R.id.yunshi_img_left_iv);
        yunshiTodayText = (TextView) rootView.findViewById(R.id.yunshi_today_tv);
        yunshiContentLayout = (RelativeLayout) rootView.findViewById(R.id.yunshi_content_rl);

        mzyLayout = (LinearLayout) rootView.findViewById(R.id.home_mzy_ll);
        ohcardLayout = (LinearLayout) rootView.findViewById(R.id.home_ohcard_ll);

        videoCategoryLayout = (LinearLayout) rootView.findViewById(R.id.video_category_ll);
        videoCategoryGroup = (RadioGroup) rootView.findViewById(R.id.video_category_radioggroup);
        videoGrid = (GridView) rootView.findViewById(R.id.video_gridview);
        // Each adapter is given the field list itself; later code only mutates those lists and
        // notifies, never swapping them.
        videoAdapter = new VideoAdapter(getActivity(), displayedVideos);
        videoGrid.setAdapter(videoAdapter);

        cpMoreText = (TextView) rootView.findViewById(R.id.cp_more_click);
        xinggeLayout = (LinearLayout) rootView.findViewById(R.id.cp_xingge_ll);
        childLayout = (LinearLayout) rootView.findViewById(R.id.cp_child_ll);
        dianzhangLayout = (LinearLayout) rootView.findViewById(R.id.cp_dianzhang_ll);
        liunianLayout = (LinearLayout) rootView.findViewById(R.id.cp_liunian_ll);
        friendLayout = (LinearLayout) rootView.findViewById(R.id.cp_friend_ll);
        qinziLayout = (LinearLayout) rootView.findViewById(R.id.cp_qinzi_ll);
        qinmiLayout = (LinearLayout) rootView.findViewById(R.id.cp_qinmi_ll);
        workplaceLayout = (LinearLayout) rootView.findViewById(R.id.cp_workplace_ll);

        xinggeText = (TextView) rootView.findViewById(R.id.cp_xingge_tv);
        childText = (TextView) rootView.findViewById(R.id.cp_child_tv);
        dianzhangText = (TextView) rootView.findViewById(R.id.cp_dianzhang_tv);
        liunianText = (TextView) rootView.findViewById(R.id.cp_liunian_tv);
        friendText = (TextView) rootView.findViewById(R.id.cp_friend_tv);
        qinziText = (TextView) rootView.findViewById(R.id.cp_qinzi_tv);
        qinmiText = (TextView) rootView.findViewById(R.id.cp_qinmi_tv);
        workplaceText = (TextView) rootView.findViewById(R.id.cp_workplace_tv);


        fmTitleText = (TextView) rootView.findViewById(R.id.fm_title_click);
        fmMoreText = (TextView) rootView.findViewById(R.id.fm_more_click);
        fmCategoryLayout = (LinearLayout) rootView.findViewById(R.id.fm_category_ll);
        fmListView = (ListView) rootView.findViewById(R.id.fm_listview);
        fmAdapter = new AlbumAdapter(getActivity(), fmAlbums);
        fmListView.setAdapter(fmAdapter);

        activityTitleText = (TextView) rootView.findViewById(R.id.activity_title_click);
        activityMoreText = (TextView) rootView.findViewById(R.id.activity_more_click);
        allCourseRadio = (RadioButton) rootView.findViewById(R.id.home_all_course);
        sqhdCourseRadio = (RadioButton) rootView.findViewById(R.id.home_sqhd_course);
        lineCourseRadio = (RadioButton) rootView.findViewById(R.id.home_line_course);
        activityCategoryLayout = (LinearLayout) rootView.findViewById(R.id.activity_category_ll);
        activityCategoryGroup = (RadioGroup) rootView.findViewById(R.id.activity_category_radioggroup);
        activityGrid = (GridView) rootView.findViewById(R.id.activity_gridview);
        activityAdapter = new HomeCourseAdapter(getActivity(), displayedCourses);
        activityGrid.setAdapter(activityAdapter);

        guideRandText = (TextView) rootView.findViewById(R.id.guide_rand_click);
        guideMoreText = (TextView) rootView.findViewById(R.id.guide_more_click);
        guideCategoryLayout = (LinearLayout) rootView.findViewById(R.id.guide_category_ll);
        guideGrid = (GridView) rootView.findViewById(R.id.guide_gridview);
        guideAdapter = new GuideAdapter(getActivity(), guides);
        guideGrid.setAdapter(guideAdapter);

        birthdayMoreText = (TextView) rootView.findViewById(R.id.birthday_more_click);
        birthdayLayout = (LinearLayout) rootView.findViewById(R.id.birthday_ll);
        famousMoreText = (TextView) rootView.findViewById(R.id.famous_more_click);
        famousGrid = (GridView) rootView.findViewById(R.id.famous_gridview);
        famousAdapter = new FamousPersonAdapter2(getActivity(), famousPersons);
        famousGrid.setAdapter(famousAdapter);

        newsRandText = (TextView) rootView.findViewById(R.id.news_rand_click);
        newsMoreText = (TextView) rootView.findViewById(R.id.news_more_click);
        newsImage = (RoundHomeImgView) rootView.findViewById(R.id.news_img_icon);
        newsListView = (ListView) rootView.findViewById(R.id.news_listview);

        Log.i("news screenPixelsWidth", String.valueOf(screenWidth));
        Log.i("news density", String.valueOf(screenDensity));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) newsImage.getLayoutParams();
        // Width is the screen minus 25 dp in pixels, height 37% of that. On a 1080 px screen at
        // density 3: 1080 - 75 = 1005 px wide and (int)(1005 * 0.37) = 371 px high.
        params.width = screenWidth - (int) (screenDensity * 25.0f);
        params.height = (int) ((screenWidth - (int) (screenDensity * 25.0f)) * 0.37);
        newsImage.setLayoutParams(params);
        newsAdapter = new NewsAdapter(getActivity(), newsItems);
        newsListView.setAdapter(newsAdapter);


        topicRandText = (TextView) rootView.findViewById(R.id.topic_rand_click);
        topicMoreText = (TextView) rootView.findViewById(R.id.topic_more_click);
        topicImage = (RoundHomeImgView) rootView.findViewById(R.id.topic_img_icon);
        topicListView = (ListView) rootView.findViewById(R.id.topic_listview);

        Log.i("topic screenPixelsWidth", String.valueOf(screenWidth));
        Log.i("topic density", String.valueOf(screenDensity));

        params = (LinearLayout.LayoutParams) topicImage.getLayoutParams();
        params.width = screenWidth - (int) (screenDensity * 25.0f);
        params.height = (int) ((screenWidth - (int) (screenDensity * 25.0f)) * 0.37);
        topicImage.setLayoutParams(params);
        topicAdapter = new EveryDayTopicAdapter(getActivity(), everyDayTopics);
        topicListView.setAdapter(topicAdapter);

        musicBar = (RelativeLayout) rootView.findViewById(R.id.fm_relativelayout);
        albumLayout = (LinearLayout) rootView.findViewById(R.id.album_ll);
        albumDelete = (ImageView) rootView.findViewById(R.id.album_delete);
        albumImage = (RoundHomeImgView) rootView.findViewById(R.id.album_img);
        albumTitleText = (TextView) rootView.findViewById(R.id.album_title);
        albumTimeText = (TextView) rootView.findViewById(R.id.album_time);
        albumStart = (ImageView) rootView.findViewById(R.id.album_start);
        // isMusicPlaying was read from musicInfo just before initViews, so the icon matches the
        // stored playing state from the first frame.
        if (isMusicPlaying) {
            albumStart.setBackgroundResource(R.drawable.album_stop);
        } else {
            albumStart.setBackgroundResource(R.drawable.album_start);
        }

        refreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_refresh_layout_home);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull refreshes the home feed and the birthday cards; the spinner is stopped only in
        // loadHomeData's callbacks.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomeData();
                refreshAddressBook();
            }
        });
    }

    /**
     * Replaces addressBooks with the server's contacts, dropping any equal to one already added
     * and saving each new one to localStore. A parse error partway stops the loop, keeping the
     * contacts read so far.
     */
    private void parseAddressBooks(JSONArray array) {
        try {
            addressBooks.clear();
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);
                AddressBook ab = mapper.readValue(obj.toString(),
                        AddressBook.class);
                if (!addressBooks.contains(ab)) {
                    addressBooks.add(ab);
                    localStore.save(ab);
                }
            }
            // Sorting by DiffDaysComparator happens on a new thread; the message sent afterwards
            // makes uiHandler redraw the cards on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DiffDaysComparator diffDaysComparator = new DiffDaysComparator();
                    Collections.sort(addressBooks, diffDaysComparator);
                    // 通知主线程刷新生日卡片
                    Message msgMessage = uiHandler.obtainMessage(22, "");
                    uiHandler.sendMessage(msgMessage);
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first item is not listed: its id becomes newsId and its photo fills the large image.
     * Items from index 1 on are appended unless already present, and the list is never cleared.
     * With 5 items, item 0 fills the image and items 1 to 4 go into the list.
     */
    public final void parseNewsList(JSONArray array) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            int length = array.length();
            // An empty array leaves the image, newsId and list as they were.
            if (length == 0) {
                return;
            }
            JSONObject first = array.getJSONObject(0);
            newsId = first.getInt("id");
            imageLoader.displayImage(first
                    .getString("photo"), newsImage, imageOptions);

            for (int i = 1; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);
                News n = mapper.readValue(obj.toString(), News.class);
                if (!newsItems.contains(n)) {
                    newsItems.add(n);
                }
            }
            newsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as the news parser: the first topic sets topicId and topicImage, later ones are
     * appended without clearing, skipping any already present.
     */
    public final void parseTopics(JSONArray array) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            int length = array.length();
            if (length == 0) {
                return;
            }
            JSONObject first = array.getJSONObject(0);
            topicId = first.getInt("id");
            imageLoader.displayImage(first
                    .getString("photo"), topicImage, imageOptions);

            for (int i = 1; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);
                EveryDayTopic n = mapper.readValue(obj.toString(),
                        EveryDayTopic.class);
                if (!everyDayTopics.contains(n)) {
                    everyDayTopics.add(n);
                }
            }
            topicAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads at most the first two entries. Each new video is added to both newVideoList and
     * displayedVideos, and displayedVideos is not cleared first.
     */
    public final void parseVideos(JSONArray array) {

        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            int length = array.length();
            if (length == 0) {
                return;
            }

            for (int i = 0; i < length; i++) {
                if (i < 2) {
                    JSONObject obj = array.getJSONObject(i);
                    Log.i("video item {}", "");
                    Video v = mapper.readValue(obj.toString(), Video.class);
                    if (!newVideoList.contains(v)) {
                        newVideoList.add(v);
                        displayedVideos.add(v);
                    }
                }
            }
            videoAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles playback: when isMusicPlaying is true it sends control 12 and shows the start icon,
     * otherwise control 9 and the stop icon. The progress extra always comes from playProgress and
     * the track list from musicTracks.
     */
    public final void startMusicService(int currentMusic, int currentProgress) {
        try {
            Intent startMusicIntent = new Intent(context, MusicService.class);
            startMusicIntent.putExtra("currentMusic", currentMusic);
            startMusicIntent.putExtra("currentProgress", playProgress);
            startMusicIntent.putExtra("fmAlbum", (Serializable) musicTracks);
            if (isMusicPlaying) {
                startMusicIntent.putExtra("control", 12);
                albumStart.setBackgroundResource(R.drawable.album_start);
            } else {
                startMusicIntent.putExtra("control", 9);
                albumStart.setBackgroundResource(R.drawable.album_stop);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(startMusicIntent);
            } else {
                context.startService(startMusicIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Routes an ad by substring tests on its link, taking the first match, so the order of the
     * branches matters. A null ad, a blank link and the server-push link do nothing. Parse
     * failures throw NumberFormatException or ArrayIndexOutOfBoundsException to the caller, and
     * both ad listeners catch them.
     */
    public void handleAdClick(FmAds ff) {
        if (ff != null && StringUtils.isNotBlank(ff.getLinkurl()) && !"mobile://serverPush".equals(ff.getLinkurl())) {
            if (ff.getLinkurl().contains("activity/detail")) {
                // The id is the text after the last slash, so a link ending in activity/detail/123
                // gives 123.
                activityId = Integer.parseInt(ff.getLinkurl().substring(ff.getLinkurl().lastIndexOf("/") + 1).toString());
                Intent it = new Intent(context, ActivityDetailNewActivity.class);
                it.putExtra("activityId", activityId);
                startActivity(it);
            } else if (ff.getLinkurl().contains("/wap/fm/sound")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent itLoginIntent = new Intent(context, LoginByWxActivity.class);
                    startActivity(itLoginIntent);
                    return;
                }
                // For a link like .../sound_45.html?albumId=7&x=1, albumId is the text between
                // "albumId=" and the next "&" (7), and trackId the text between "sound_" and the
                // next dot (45).
                int albumId = Integer.parseInt(ff.getLinkurl().split("albumId=")[1].split("&")[0]);
                int trackId = Integer.parseInt(ff.getLinkurl().split("sound_")[1].split("\\.")[0]);
                Intent it = new Intent(context, FMActivity.class);
                it.putExtra("albumId", albumId);
                it.putExtra("trackId", trackId);
                it.putExtra("flag", 4);
                startActivity(it);
            } else if (ff.getLinkurl().contains("/fm/album")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent itx = new Intent(context,
                            LoginByWxActivity.class);
                    startActivity(itx);
                    return;
                }
                // The album id is the segment after /fm/album/ up to any query:
                // /fm/album/12?from=ad gives 12.
                int albumid = Integer.parseInt(ff.getLinkurl().split("/fm/album/")[1].split("\\?")[0]);

                Map<String, Object> segments = new HashMap<>();
                segments.put("appVersion", "Android" + CrashApplication.version);
                segments.put("appPlat", "Android");
                Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", segments, 1);

                Intent it = new Intent(context, V9FMAlbumDetailActivity.class);
                it.putExtra("albumid", albumid);
                startActivity(it);
            } else if (ff.getLinkurl().contains("mobile://coupon_index")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent itx = new Intent(context,
                            LoginByWxActivity.class);
                    startActivity(itx);
                    return;
                }
                Intent it = new Intent(context, CouponCenterActivity.class);
                startActivity(it);
            } else if (ff.getLinkurl().contains("mobile://vipcard")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent itx = new Intent(context,
                            LoginByWxActivity.class);
                    startActivity(itx);
                    return;
                }
                Intent it = new Intent(context, VipCardActivity.class);
                it.putExtra("index", 0);
                startActivity(it);
            } else if (ff.getLinkurl().contains("mobile://invitation")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent itx = new Intent(context,
                            LoginByWxActivity.class);
                    startActivity(itx);
                    return;
                }
                new Properties().setProperty("name", "invite");
                Intent it = new Intent(context, InviteFriendActivity.class);
                startActivity(it);
            } else if (ff.getLinkurl().contains("mobile://recharge")) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context,
                            getResources().getString(R.string.activity_login_warning),
                            Toast.LENGTH_SHORT).show();
                    Intent itx = new Intent(context,
                            LoginByWxActivity.class);
                    startActivity(itx);
                    return;
                }
                Map<String, Object> segments = new HashMap<String, Object>();
                segments.put("appVersion", "Android" + CrashApplication.version);
                segments.put("appPlat", "Android");
                segments.put("countlySource", "home");
                Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segments, 1);
                Intent it = new Intent(context, BuyOrSubscriptionActivity.class);
                it.putExtra("productType", "home");
                startActivity(it);
            } else if (ff.getLinkurl().contains("mobile://mzy")) {
                Intent intent = new Intent(context, MZYShakeNewActivity.class);
                intent.putExtra("from", "home");
                startActivity(intent);
            } else if (ff.getLinkurl().contains("mobile://ohcard")) {
                Intent intent = new Intent(context, OhCardActivity.class);
                intent.putExtra("from", "home");
                startActivity(intent);
            } else {
                // Anything unmatched opens in the in-app web view, titled with the ad's name.
                Intent it = new Intent(context, V9TravelWebViewActivity.class);
                it.putExtra("url", ff.getLinkurl());
                it.putExtra("flag", "home");
                it.putExtra("title", ff.getAd_name());
                startActivity(it);
                Log.i("ss=", ff.getLinkurl());
            }
        }
    }

    /**
     * Rebuilds up to three birthday cards from the head of addressBooks, which the callers sort
     * first. getActivity is checked because uiHandler messages can arrive after the fragment has
     * detached.
     */
    public final void refreshBirthdayCards() {

        birthdayLayout.removeAllViews();
        if (getActivity() != null) {
            final SharedPreferences prefs = getActivity().getSharedPreferences("SEND_GIFT_RECODE", Context.MODE_PRIVATE);
            if (addressBooks.size() > 0) {
                for (int i = 0; i < 3; i++) {
                    if (addressBooks.size() > i) {
                        View music_item = inflater.inflate(
                                R.layout.home_birthday_item, null);
                        LinearLayout birthday_ll = (LinearLayout) music_item.findViewById(R.id.birthday_1_ll);
                        // The card's id is set to its index (0 to 2), and the click handler uses
                        // v.getId() to look its contact up again in addressBooks.
                        birthday_ll.setId(i);
                        TextView friend_name = (TextView) music_item.findViewById(R.id.friend_name);
                        TextView birthd_day = (TextView) music_item.findViewById(R.id.birthd_day);
                        Log.i("TAG", addressBooks.get(i).getBrithdayShort());
                        birthd_day.setText(addressBooks.get(i).getBrithdayShort());
                        friend_name.setText(addressBooks.get(i).name);
                        // Each card is at least three elevenths of the display width with integer
                        // division: on 1080 px, 1080 / 11 = 98, so 294 px.
                        birthday_ll.setMinimumWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth() / 11 * 3);


                        birthdayLayout.addView(music_item);

                        birthday_ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!NetworkUtils.isNetworkAvailable(context)) {
                                    Toast.makeText(context.getApplicationContext(), getString(R.string.no_network),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    if (CrashApplication.isGuester()) {
                                        Toast.makeText(context,
                                                getResources().getString(
                                                        R.string.activity_login_warning),
                                                Toast.LENGTH_SHORT).show();
                                        Intent itt = new Intent(context,
                                                LoginByWxActivity.class);
                                        startActivity(itt);

                                    } else {
                                        if (CrashApplication.isPaidMember()) {
                                            Properties propertiesc = new Properties();
                                            propertiesc.setProperty("name", "birthday_wish");
                                            Intent itt = new Intent(context,
                                                    AddressBookBirthdayWishActivity.class);
                                            itt.putExtra("addressBook",
                                                    (Serializable) addressBooks.get(v.getId()));
                                            startActivity(itt);
                                            //记录已点击生日寄语的联系人
                                            if (prefs != null) {
                                                // Contact ids already clicked are kept in one
                                                // string, with new ids prepended; the test is a
                                                // substring check on that string.
                                                if (!prefs.getString("id", "").contains(addressBooks.get(v.getId()).id)) {
                                                    SharedPreferences.Editor editor = prefs.edit();
                                                    editor.putString("id", addressBooks.get(v.getId()).id + prefs.getString("id", ""));
                                                    editor.commit();
                                                }
                                            }
                                        } else {
                                            showBuyDialog();
                                        }

                                    }
                                }
                            }
                        });

                    }
                }
            }

            if (addressBooks.size() > 0) {
                birthdayLayout.setVisibility(View.VISIBLE);
            } else {
                birthdayLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Schedules a daily inexact broadcast to AlarmReceiver at 09:30 GMT+8. Request code 0 and the
     * same action give the same PendingIntent identity, so each call replaces the earlier alarm
     * instead of adding another.
     */
    public final void scheduleBirthdayAlarm(boolean unused) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("birthdaywish");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0,
                intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        long firstTime = SystemClock.elapsedRealtime();
        long systemTime = System.currentTimeMillis();

        // 先明确时区是为 GMT+8
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Changing the zone after setting the instant keeps the instant, so the hour and minute
        // set below are read as GMT+8 time; seconds and milliseconds keep their current values.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        long selectTime = calendar.getTimeInMillis();

        // At 08:00 GMT+8 the target is today's 09:30, 1.5 h away; at 10:00 it has passed, so a day
        // is added and the delay is 23.5 h.
        if (systemTime > selectTime) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            selectTime = calendar.getTimeInMillis();
        }

        // The alarm uses the elapsed-realtime clock, so the wall-clock delay is added to the
        // current elapsed time; 86400000 ms below is one day.
        firstTime += selectTime - systemTime;

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
                86400000L, sender);
        Log.i(logTag, "calendar.getTimeInMillis() ==== " + calendar.getTimeInMillis());
        Log.i(logTag, "time ==== " + firstTime + ", selectTime ===== "
                + selectTime + ", systemTime ==== " + systemTime
                + ", firstTime === " + firstTime);
    }

    /**
     * Shown when the server rejects the session token. Both buttons dismiss the dialog and log out
     * before leaving: reset opens the password change screen, login clears two session values and
     * opens the login screen.
     */
    public void showTokenDialog(String msg) {

        tokenDialogView = LayoutInflater.from(context).inflate(
                R.layout.home_token_dialog, null);
        TextView intro = (TextView) tokenDialogView.findViewById(R.id.intro);
        Button reset = (Button) tokenDialogView.findViewById(R.id.reset);
        Button login = (Button) tokenDialogView.findViewById(R.id.login);
        intro.setText(msg);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeDialog.dismiss();
                logout();
                Intent itt = new Intent(context, ChangePasswordActivity.class);
                itt.putExtra("from", "home");
                startActivity(itt);

            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeDialog.dismiss();
                AppConfig.sessionValueC = null;
                AppConfig.sessionValueD = null;

                logout();
                Intent itt = new Intent(context, LoginByWxActivity.class);
                itt.putExtra("type", "login");
                startActivity(itt);
            }
        });
        homeDialog = new AlertDialog.Builder(context, R.style.home_dialog)
                .create();
        // Shown only while the app is in the foreground and the activity is not finishing.
        // setContentView comes after show because AlertDialog installs its own layout when first
        // shown, which would replace an earlier custom view.
        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing()) {
            if (!homeDialog.isShowing()) {
                homeDialog.show();
                homeDialog.setCanceledOnTouchOutside(false);
                homeDialog.setContentView(tokenDialogView);
                // With dismissKeyListener attached, only the two buttons can close the dialog, and
                // a touch outside is ignored too.
                homeDialog.setOnKeyListener(dismissKeyListener);
            }
        }
    }

    /**
     * Shown when the location request from onCreateView comes back denied. It cannot be cancelled
     * and only opens when the activity is in the foreground and not finishing.
     */
    public final void showSettingsDialog() {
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
                        openAppSettings();
                    }
                });

        builder.setCancelable(false);
        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing()) {
            builder.show();
        }
    }

    public final void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI opens this app's own details page in system settings.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Records the FLYSTAR event under source "discover", then fetches fly data for the current
     * member. On code 0 it opens the fly screen with the parsed hf object and the user's birth
     * date; other codes show the server message.
     */
    public void loadFlyData() {
        Map<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "discover");
        Countly.sharedInstance().events().recordEvent("FLYSTAR", segmentation, 1);

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/cp/fly/get/" + member.getId());
        Log.i(logTag, url);

        new AuthRequest(context, Request.Method.GET, url, "",
                false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String birthday = CrashApplication.getInstance()
                                .getCurrentUser().getBirthday();
                        // The birthday is expected as year-month-day: "1990-05-07" gives 1990, 5
                        // and 7. Any other shape throws, the catch logs it and no screen opens.
                        String[] birs = birthday.split("-");
                        int year = Integer.parseInt(birs[0]);
                        int month = Integer.parseInt(birs[1]);
                        int day = Integer.parseInt(birs[2]);

                        // 请求服务器成功，去展现页面
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(
                                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                false);

                        JSONObject json = data.getJSONObject("hf");
                        flyData = mapper.readValue(json.toString(), Fly.class);

                        Intent intent = new Intent(getActivity(), FlyActivity.class);
                        intent.putExtra("json", flyData);
                        intent.putExtra("year", year);
                        intent.putExtra("month", month);
                        intent.putExtra("day", day);
                        startActivity(intent);
                    } else {
                        Toast.makeText(HomeFragment3.this.context, jsonObject.getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Fetches the sqhd course list and replaces both sqhdCourses and displayedCourses with it. On
     * error nothing changes, and an empty reply leaves sqhdCourses empty, so the next choice of
     * the tab fetches again.
     */
    public final void loadSqhdCourses() {

        String url = UrlBuilder
                .appendAppParams("https://api.service.example/apiv3/app/a2i/index2104/sqhd/"
                        + CrashApplication.getInstance().getUid());
        new AuthRequest(context,
                Request.Method.GET, url, "index_sqhd", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(
                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false);

                    if (obj.getInt("code") == 0) {
                        JSONArray array = obj.getJSONObject("data")
                                .getJSONArray("actList");
                        displayedCourses.clear();
                        sqhdCourses.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject cobj = array.getJSONObject(i);
                            Course course = mapper.readValue(cobj.toString(),
                                    Course.class);

                            sqhdCourses.add(course);
                            displayedCourses.add(course);
                        }
                        activityAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Loads the whole home feed and fills every section in order: banners, the secondary ad, the
     * daily message, videos, test counts, audio categories and albums, courses, guides, famous
     * people, news and topics. A missing key throws into the catch, which takes the same retry
     * path as a network error; sections already filled by then keep their new content.
     */
    public void loadHomeData() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/index2104/home/"
                + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "index_home", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                refreshLayout.setRefreshing(false);
                // With retryCount starting at 0, failures at counts 0, 1 and 2 retry, and the
                // fourth failure hides the ad area, so there are four attempts in all.
                if (retryCount < 3) {
                    loadHomeData();
                } else {
                    adLayout.setVisibility(View.INVISIBLE);
                }
                retryCount++;
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    refreshLayout.setRefreshing(false);
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("code") == 0) {
                        // The progress bar is hidden only on code 0; a non-zero code shows the
                        // server message and leaves it visible.
                        progressBar.setVisibility(View.GONE);
                        bannerAds.clear();
                        secondaryAds.clear();
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                false);
                        JSONObject data = obj.getJSONObject("data");
                        JSONArray videoArray = data.getJSONArray("videoList");
                        JSONArray adArray = data.getJSONArray("adList");
                        JSONArray fmCategoryArray = data.getJSONArray("fmCategories");
                        JSONArray fmAlbumArray = data.getJSONArray("fmList");
                        JSONArray activityArray = data.getJSONArray("actList");
                        JSONArray guideCategoryArray = data.getJSONArray("guideCategories");
                        JSONArray guideArray = data.getJSONArray("guideList");
                        JSONArray famousPersonArray = data.getJSONArray("famousPersonList");
                        JSONArray newsArray = data.getJSONArray("newsList");
                        JSONArray topicArray = data.getJSONArray("topicList");

                        Log.i("adArray", adArray.toString());
                        adLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < adArray.length(); i++) {
                            FmAds ad = mapper.readValue(adArray
                                    .getJSONObject(i).toString(), FmAds.class);
                            bannerAds.add(ad);
                        }

                        // The banner is built only if the activity is still present and not
                        // finishing, since the reply can arrive after the user has left.
                        if (bannerAds.size() > 0) {
                            if (getActivity() != null
                                    && !getActivity().isFinishing()) {
                                showBanner();
                            }
                        }

                        JSONArray ad2Array = data.getJSONArray("adList2");
                        for (int i = 0; i < ad2Array.length(); i++) {
                            final FmAds ad = mapper.readValue(ad2Array.getJSONObject(i).toString(), FmAds.class);
                            secondaryAds.add(ad);
                            // Only the first secondary ad is drawn and made clickable; the rest
                            // are only stored in secondaryAds.
                            if (i == 0) {
                                ImageLoader.getInstance().displayImage(ad.getCoverpath(), ad04Image, imageOptions);
                                ad04Image.setAdjustViewBounds(true);
                                ad04Image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            handleAdClick(ad);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // One-shot layout listener: it removes itself on the first layout
                                // pass, after logging the measured size of the ad image.
                                ad04Image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        ad04Image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        Log.i("TestMeasure", "w=" + ad04Image.getWidth() + "  h=" + ad04Image.getHeight());
                                    }
                                });
                            }
                        }

                        if (!data.isNull("msgInfo")) {
                            if (!data.getJSONObject("msgInfo").isNull("content")) {
                                String content = data.getJSONObject("msgInfo").getString("content");
                                yunshiTodayText.setText(content);
                                messageId = data.getJSONObject("msgInfo").getInt("id");
                            }
                        }
                        if (!data.isNull("msgInfo")) {
                            if (!data.getJSONObject("msgInfo").isNull("path")) {
                                // A path beginning with http is used as is; any other path is
                                // joined onto a fixed host prefix before loading.
                                if (StringUtils.isNotBlank(data.getJSONObject("msgInfo").getString("path")) && data.getJSONObject("msgInfo").getString("path").startsWith("http")) {
                                    ImageLoader.getInstance().displayImage(data.getJSONObject("msgInfo").getString("path"), yunshiImage, imageOptions);
                                } else {
                                    ImageLoader.getInstance().displayImage("https://oss.service.example" + data.getJSONObject("msgInfo").getString("path"), yunshiImage, imageOptions);
                                }

                            }
                        }

                        Log.i("videoList", videoArray.toString());
                        parseVideos(videoArray);

                        // cp_count must be a JSON object; anything else throws ClassCastException
                        // and takes the retry path in the catch.
                        JSONObject CPObj = (JSONObject) data.get("cp_count");
                        xinggeText.setText(CPObj.getString("xingge_count") + getString(R.string.home_cp_yice));
                        childText.setText(CPObj.getString("child_count") + getString(R.string.home_cp_yice));
                        dianzhangText.setText(CPObj.getString("dianzhang_count") + getString(R.string.home_cp_yice));
                        liunianText.setText(CPObj.getString("liunian_count") + getString(R.string.home_cp_yice));
                        friendText.setText(CPObj.getString("friend_count") + getString(R.string.home_cp_yice));
                        qinziText.setText(CPObj.getString("qinzi_count") + getString(R.string.home_cp_yice));
                        qinmiText.setText(CPObj.getString("family_count") + getString(R.string.home_cp_yice));
                        workplaceText.setText(CPObj.getString("workplace_count") + getString(R.string.home_cp_yice));

                        // Saved before parsing so that loadFmAlbums can redraw the free section
                        // from it later without a request.
                        cachedFmAlbums = fmAlbumArray;
                        parseFmCategories(fmCategoryArray);
                        parseFmAlbums(fmAlbumArray);


                        Log.i("actList", activityArray.toString());
                        parseActivities(activityArray);

                        Log.i("guideList", guideArray.toString());
                        parseGuideCategories(guideCategoryArray);
                        parseGuides(guideArray);
                        parseFamousPersons(famousPersonArray);

                        Log.i(logTag, "newsList: " + newsArray);
                        parseNewsList(newsArray);
                        Log.i(logTag, "topicList: " + topicArray);
                        parseTopics(topicArray);

                    } else {
                        Toast.makeText(HomeFragment3.this.context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (retryCount < 3) {
                        loadHomeData();
                    } else {
                        Toast.makeText(HomeFragment3.this.context, getString(R.string.connect_failed_toast), Toast.LENGTH_SHORT).show();
                        adLayout.setVisibility(View.INVISIBLE);
                    }
                    retryCount++;
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Fetches the hot video list and replaces hotVideoList and displayedVideos with all returned
     * items. Errors only log, leaving the previous videos on screen.
     */
    public final void loadHotVideos() {
        String url = UrlBuilder
                .appendAppParams("https://api.service.example/apiv3/app/a2i/index2104/video/hot/"
                        + CrashApplication.getInstance().getUid());
        new AuthRequest(context,
                Request.Method.GET, url, "index_sqhd", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(
                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false);

                    if (obj.getInt("code") == 0) {
                        JSONArray array = obj.getJSONObject("data")
                                .getJSONArray("videoList");
                        displayedVideos.clear();
                        hotVideoList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject cobj = array.getJSONObject(i);
                            Video v = mapper.readValue(cobj.toString(),
                                    Video.class);
                            hotVideoList.add(v);
                            displayedVideos.add(v);
                        }
                        videoAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Posts the user id and the stored LOCAL_TOKEN for checking. Only a reply with success false
     * and a message opens the token dialog; success false without a message is only logged, and
     * success true does nothing.
     */
    public void checkSessionToken() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", "" + CrashApplication.getInstance().getCurrentUser().getId());
        params.put("sessionToken", CrashApplication.getInstance().getProperty("LOCAL_TOKEN"));

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/session/token/check");
        new AuthRequest(context, Request.Method.POST, url, "token_check", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    Log.i("TAG", response);
                    JSONObject obj = new JSONObject(response);
                    if (!obj.getBoolean("success")) {
                        if (obj.isNull("message")) {
                            Log.i("tag", "null");
                        } else {
                            Log.i("tag", "mess");
                            showTokenDialog(obj.getString("message"));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Confirmation before playing over mobile data. OK sends control 8 when a track is playing,
     * otherwise toggles through startMusicService, and in both cases sets AppConfig.flagS so later
     * taps skip this dialog. Cancel sends control 6 if a track is playing.
     */
    public void showFmPlayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.fm_network);
        builder.setTitle(R.string.fm_dialog_title);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(context, R.string.fm_startplay,
                                Toast.LENGTH_SHORT).show();
                        if (isMusicPlaying) {
                            // 播放
                            Intent startMusicIntent = new Intent(context, MusicService.class);
                            startMusicIntent.putExtra("control", 8);
                            startMusicIntent.putExtra("fmAlbum",
                                    (Serializable) musicTracks);
                            startMusicIntent.putExtra("currentMusic", 0);
                            startMusicIntent.putExtra("currentProgress",
                                    playProgress);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(startMusicIntent);
                            } else {
                                context.startService(startMusicIntent);
                            }
                            // This branch and the cancel branch use the play_stop and play_start
                            // drawables, not the album_ ones used elsewhere for this button.
                            albumStart.setBackgroundResource(R.drawable.play_stop);
                            AppConfig.flagS = true;
                        } else {
                            if (musicTracks.size() == 0) {
                                Toast.makeText(context, "资源丢失",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The second argument here is a view id from another layout;
                            // startMusicService takes its progress from playProgress.
                            startMusicService(currentTrackIndex,
                                    R.id.btnStartStop);
                            AppConfig.flagS = true;

                        }

                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 暂停
                        if (isMusicPlaying) {
                            Intent startMusicIntent = new Intent(context, MusicService.class);
                            startMusicIntent.putExtra("control", 6);
                            startMusicIntent.putExtra("currentMusic", 0);
                            startMusicIntent.putExtra("fmAlbum",
                                    (Serializable) musicTracks);
                            startMusicIntent.putExtra("currentProgress",
                                    playProgress);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startForegroundService(startMusicIntent);
                            } else {
                                context.startService(startMusicIntent);
                            }
                            albumStart.setBackgroundResource(R.drawable.play_start);
                        }
                        dialog.dismiss();

                    }
                });
        builder.create().show();
    }

    /**
     * The buy prompt used by every paid-member gate. Confirm needs the network, and offline it
     * toasts and leaves the dialog open; online it opens the recharge screen and then dismisses.
     * Back and outside touches cannot cancel it.
     */
    public void showBuyDialog() {
        dialogView = LayoutInflater.from(context).inflate(
                R.layout.buy_dialog, null);
        commitButton = (Button) dialogView.findViewById(R.id.btn_commit);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                openRecharge();
                commonDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });

        builder.setView(dialogView);
        commonDialog = builder.create();
        commonDialog.setCancelable(false);
        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing()) {
            if (!commonDialog.isShowing()) {
                commonDialog.show();
            }
        }
    }

    /**
     * Plain warning dialog with the given message and one button that dismisses it; the dialog is
     * created and shown only while in the foreground, so otherwise commonDialog keeps its old
     * value.
     */
    public void showBindPhoneWarning(int flag, String msg) {
        dialogView = LayoutInflater.from(context).inflate(
                R.layout.bind_phone_warning_dialog, null);
        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        title1.setText(msg);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.home_dialog);
        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing()) {
            commonDialog = builder.create();
            commonDialog.show();
            commonDialog.setContentView(dialogView);
        }
    }

    /**
     * Shows a message with a fixed title and a single dismiss button; onActivityResult uses it for
     * scan results it cannot route.
     */
    public void showTipDialog(String msg) {
        dialogView = LayoutInflater.from(context).inflate(
                R.layout.company_home_dialog, null);
        TextView title = (TextView) dialogView.findViewById(androidx.media.R.id.title);
        TextView intro = (TextView) dialogView.findViewById(R.id.intro);
        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        title.setText("温馨提示");
        intro.setText(msg);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonDialog.dismiss();
            }
        });
        commonDialog = new AlertDialog.Builder(context, R.style.home_dialog)
                .create();

        if (CrashApplication.isForeground(getActivity()) && !getActivity().isFinishing()) {
            if (!commonDialog.isShowing()) {
                commonDialog.show();
                commonDialog.setContentView(dialogView);
            }
        }
    }

    /**
     * Sets the grid height to the sum of count / 3 item heights with integer division, so a
     * partial last row is not counted: 7 items give 2 rows, measured from items 0 and 1.
     */
    public final void setGridHeightFor3Columns(GridView list) {

        Adapter adapter = list.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < (adapter.getCount() / 3); i++) {
            View listItem = adapter.getView(i, null, list);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = totalHeight;
        list.setLayoutParams(params);
    }

    public final void setGridHeightFor4Columns(GridView list) {

        Adapter adapter = list.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // Like the 3-column version with 4 per row, but a partial last row counts. For example,
        // 9 guides give 3 rows, adding the heights of items 0, 1 and 2.
        for (int i = 0; i < ((adapter.getCount() + 3) / 4); i++) {
            View listItem = adapter.getView(i, null, list);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = totalHeight;
        list.setLayoutParams(params);
    }

    /**
     * Guests skip this. An empty or null local store goes to the network. Otherwise addressBooks
     * is filled at once from the store, a copy is sorted on a worker thread, and the posted
     * Runnable swaps the sorted copy in before the redraw message is handled, since both join the
     * same queue in order.
     */
    public void refreshAddressBook() {
        if (CrashApplication.isGuester()) {
            return;
        }

        syncedAddressBooks = localStore.loadAll();
        if (syncedAddressBooks == null || syncedAddressBooks.size() == 0) {

            loadAddressBook();
            return;
        }

        try {
            addressBooks.clear();
            addressBooks.addAll(syncedAddressBooks);
            final List<AddressBook> sortedBooks = new ArrayList<AddressBook>(addressBooks);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DiffDaysComparator diffDaysComparator = new DiffDaysComparator();
                    Collections.sort(sortedBooks, diffDaysComparator);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addressBooks.clear();
                            addressBooks.addAll(sortedBooks);
                        }
                    });
                    Message msgMessage = uiHandler.obtainMessage(22, "");
                    uiHandler.sendMessage(msgMessage);
                }
            }).start();

        } catch (Exception e) {
        }
    }

    /**
     * Reads the default display's pixel width and density; it needs context, which onCreateView
     * sets before calling initViews.
     */
    public void initScreenMetrics() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenDensity = dm.density;
    }

    /**
     * Does nothing until categories exist. Index 0 redraws from cachedFmAlbums; any other index
     * fetches that category's albums by id, and code 0 replaces the list through parseFmAlbums.
     */
    public void loadFmAlbums() {
        if (fmCategories.size() == 0) {
            return;
        }
        if (fmCategoryIndex == 0) {
            parseFmAlbums(cachedFmAlbums);
            return;
        }
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/index2104/fm/" + CrashApplication.getInstance().getUid()
                + "/" + fmCategories.get(fmCategoryIndex).getId());
        Log.i("url=", url);

        new AuthRequest(context, Request.Method.GET, url, "fm_album_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // The mapper configured here is not kept; parseFmAlbums builds its own.
                    new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("code") == 0) {
                        JSONArray array = obj.getJSONObject("data").getJSONArray("fmList");
                        parseFmAlbums(array);
                    } else {
                        Toast.makeText(HomeFragment3.this.context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Fetches guides for the selected category, or for all of them when the index is 0. Names are
     * URL-encoded as UTF-8, so a space becomes "+". Both callbacks stop the refresh animation, so
     * it ends when the reply or error arrives.
     */
    public void loadGuideData() {
        String cat;

        try {
            if (guideCategoryIndex == 0) {
                cat = "";
            } else {
                cat = URLEncoder.encode(guideCategories.get(guideCategoryIndex).getName(), "utf-8");
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            cat = null;
        }

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/index2104/guide/"
                + CrashApplication.getInstance().getUid() + "?category=" + cat);

        Log.i("getGuideData", "getGuideData: " + url);
        new AuthRequest(context, Request.Method.GET, url, "index_randGuide", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                if (null != rotateAnimation) {
                    rotateAnimation.cancel();
                    rotateAnimation = null;
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.i("getGuideData", "onMySuccess: " + response);
                try {
                    if (null != rotateAnimation) {
                        rotateAnimation.cancel();
                        rotateAnimation = null;
                    }
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("code") == 0) {

                        JSONArray array = obj.getJSONObject("data").getJSONArray("guideList");
                        parseGuides(array);
                    } else {
                        Toast.makeText(HomeFragment3.this.context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Skips silently when offline. Otherwise it caches the member's user object as
     * LOCAL_USER_INFOS, copying the isSubcompanyDeputy flag into that object first when the
     * response carries it.
     */
    public void loadMemberInfo() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/"
                + CrashApplication.getInstance().getUid());

        new AuthRequest(context, Request.Method.GET, url, "member_info", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject dataObj = new JSONObject(response).getJSONObject("data");
                    String userStr = dataObj.getString("user");

                    if (dataObj.has("isSubcompanyDeputy")) {
                        JSONObject userJson = dataObj.getJSONObject("user");
                        userJson.put("isSubcompanyDeputy", dataObj.getBoolean("isSubcompanyDeputy"));
                        userStr = userJson.toString();
                    }
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userStr);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Caps retries of fetchSessionToken; onResume sets it back to 0 before each fresh fetch.
     */
    private int tokenRetryCount = 0;

    private void retryFetchSessionToken() {
        // Counting from 0, calls at counts 0, 1 and 2 start another fetch, so a streak of failures
        // ends after the first request plus three retries.
        if (tokenRetryCount < 3) {
            tokenRetryCount++;
            fetchSessionToken();
        }
    }

    /**
     * Requests a new session token for this device and stores it as LOCAL_TOKEN. On error, refusal
     * or parse failure it requests again, at most three times until onResume asks anew.
     */
    public void fetchSessionToken() {

        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", "" + CrashApplication.getInstance().getCurrentUser().getId());
        // The device name sent is the manufacturer and model joined with a single space.
        params.put("device_name", manufacturer + " " + model);
        params.put("appversion", CrashApplication.version);

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/session/token/get");
        new AuthRequest(context, Request.Method.POST, url, "token_check", params, "", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                retryFetchSessionToken();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean("success")) {
                        JSONObject dataJson = (JSONObject) obj.get("data");
                        CrashApplication.getInstance().setProperty("LOCAL_TOKEN", dataJson.getString("token"));
                    } else {
                        retryFetchSessionToken();
                    }

                } catch (Exception e) {
                    retryFetchSessionToken();
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Scales a drawable so its width equals the display width, keeping the aspect ratio with
     * filtering: a 540 x 300 image on a 1080 px display has ratio 2 and becomes 1080 x 600.
     */
    public Bitmap getScaledBitmap(int resId) {
        int screenWidth = ((WindowManager) getActivity().getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        Bitmap origin = BitmapFactory.decodeResource(getResources(), resId);
        int bitWidth = origin.getWidth();
        int bitHeight = origin.getHeight();
        float ratio = (float) screenWidth / bitWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        return Bitmap.createBitmap(origin, 0, 0, bitWidth, bitHeight, matrix, true);
    }

    /**
     * Rebuilds every audio category tab from fmCategories on each call, each tab taking an equal
     * share of the row. The selected index shows its underline and highlight colour.
     */
    public void refreshFmCategories() {
        if (fmCategories.size() > 0) {
            fmCategoryLayout.removeAllViews();
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            Log.i("fm_category_list", String.valueOf(fmCategories.size()));
            for (int i = 0; i < fmCategories.size(); i++) {
                Log.i("initFmCategoryData2", fmCategories.get(0).getName());
                //加载布局
                View child = LayoutInflater.from(context).inflate(R.layout.home_fm_category_item, fmCategoryLayout, false);
                //实例化布局对象
                final CategoryViewHolder holder = new CategoryViewHolder();
                holder.titleText = (TextView) child.findViewById(androidx.media.R.id.title);
                holder.lineView = child.findViewById(R.id.line);
                child.setTag(holder);

                holder.titleText.setText(fmCategories.get(i).getName());
                if (fmCategoryIndex == i) {
                    holder.lineView.setVisibility(View.VISIBLE);
                    holder.titleText.setTextColor(getResources().getColor(R.color.zi));
                } else {
                    holder.titleText.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    holder.lineView.setVisibility(View.INVISIBLE);
                }
                holder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked tab is matched back to an index by comparing its trimmed
                        // title with category names, so with duplicate names the first match wins.
                        String title = holder.titleText.getText().toString().trim();
                        Log.i("fm_category_index", String.valueOf(fmCategoryIndex));
                        Log.i("fmcategorytitle", title);
                        Log.i("fmcategorytitle2", String.valueOf(fmCategories.get(1).getName().equals(title)));
                        for (int k = 0; k < fmCategories.size(); k++) {
                            if (fmCategories.get(k).getName().equals(title)) {
                                fmCategoryIndex = k;
                                break;
                            }
                        }
                        // Redraws first so the highlight moves at once, then loads that category's
                        // albums.
                        refreshFmCategories();
                        loadFmAlbums();
                    }
                });
                fmCategoryLayout.addView(child, ll);
            }

        }
    }

    /**
     * Same tab building as the audio strip, over guideCategories and with a different highlight
     * colour; a click reloads guides for the chosen category.
     */
    public void refreshGuideCategories() {
        if (guideCategories.size() > 0) {

            guideCategoryLayout.removeAllViews();
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            Log.i("guide_category_list", String.valueOf(guideCategories.size()));
            for (int i = 0; i < guideCategories.size(); i++) {
                View child = LayoutInflater.from(context).inflate(R.layout.home_fm_category_item, guideCategoryLayout, false);
                //实例化布局对象
                final CategoryViewHolder holder = new CategoryViewHolder();
                holder.titleText = (TextView) child.findViewById(androidx.media.R.id.title);
                holder.lineView = child.findViewById(R.id.line);
                child.setTag(holder);

                holder.titleText.setText(guideCategories.get(i).getName());
                if (guideCategoryIndex == i) {
                    holder.lineView.setVisibility(View.VISIBLE);
                    holder.titleText.setTextColor(getResources().getColor(R.color.home_title2));
                } else {
                    holder.titleText.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    holder.lineView.setVisibility(View.INVISIBLE);
                }
                holder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = holder.titleText.getText().toString().trim();
                        Log.i("guide_category_index", String.valueOf(guideCategoryIndex));
                        Log.i("guidecategorytitle", title);
                        Log.i("guidecategorytitle2", String.valueOf(guideCategories.size() > 1 && guideCategories.get(1).getName().equals(title)));
                        for (int k = 0; k < guideCategories.size(); k++) {
                            if (guideCategories.get(k).getName().equals(title)) {
                                guideCategoryIndex = k;
                                break;
                            }
                        }
                        refreshGuideCategories();
                        loadGuideData();
                    }
                });
                guideCategoryLayout.addView(child, ll);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 0 is the scanner. Its result is routed on the main Looper: text starting with http
        // opens the web view, while text mentioning eventType, val and title goes to the server
        // for decoding. Anything else, or a failure to build that request, is shown raw in the tip
        // dialog.
        if (requestCode == VALUE_ZERO) {
            if (resultCode == Activity.RESULT_OK) {
                final Bundle bundle = data.getExtras();
                //显示扫描到的内容
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final String result = bundle.getString("result");
                            Log.i("result=", result);
                            if (result.startsWith("http")) {
                                Intent intent = new Intent(getActivity(),
                                        V9TravelWebViewActivity.class);
                                intent.putExtra("url", result);
                                intent.putExtra("flag", "home");
                                intent.putExtra("des", "");
                                intent.putExtra("title", "");
                                startActivity(intent);
                            } else if (result.contains("eventType") && result.contains("val") && result.contains("title")) {
                                try {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("user_id", "" + CrashApplication.getInstance().getUid());
                                    params.put("content", result);
                                    Log.i("barcode", "" + params);
                                    String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/scan/barcode");
                                    new AuthRequest(context, Request.Method.POST, url, "", params, "", false) {
                                        @Override
                                        public void onError(VolleyError error) {
                                            error.printStackTrace();
                                            Toast.makeText(HomeFragment3.this.context, "解码失败", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onSuccess(String response) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                                // Only a decoded ACT_CODE opens the activity code
                                                // screen with its activity id and sign barcode; any
                                                // other reply shows the server message.
                                                if (dataJsonObject.has("codeType") && "ACT_CODE".equals(dataJsonObject.getString("codeType"))) {
                                                    Intent intent = new Intent(HomeFragment3.this.context, ActivityCodeActivity.class);
                                                    intent.putExtra("activityId", dataJsonObject.getInt("actId"));
                                                    intent.putExtra("signBarcode", dataJsonObject.getString("signBarcode"));
                                                    startActivity(intent);
                                                } else {
                                                    showTipDialog(jsonObject.getString("message"));
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showTipDialog(result);
                                }

                            } else {
                                showTipDialog(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        } else if (requestCode == 2) {
            // Code 2 is the invite screen started from the menu, which returns the user to tab 1;
            // code 10 selects tab 2.
            Log.i(logTag, "onActivityResult: code:" + "2");
            tabHost.setCurrentTab(1);
        } else if (requestCode == 10) {
            Log.i(logTag, "onActivityResult: code:" + "10");
            tabHost.setCurrentTab(2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is refreshed on every call, but rootView is built only once. Later calls reuse
        // it, so loading, listener wiring and alarm scheduling happen only on the first call.
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_home_2021, null);
            this.inflater = LayoutInflater.from(getActivity());

            // The member, the local store and the image options must exist before initViews and
            // the loads below, which read them.
            member = app.getCurrentUser();
            localStore = new CacheManager(context);
            layoutInflater = this.getLayoutInflater();
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder)
                    .showImageOnFail(R.drawable.placeholder).cacheInMemory(true)
                    .cacheOnDisc(true).build();

            tabHost = (MyFragmentTabHost) getActivity().findViewById(
                    android.R.id.tabhost);

            // Read before initViews so the play button starts with the correct icon.
            SharedPreferences prefs = getActivity().getSharedPreferences(
                    "musicInfo", Context.MODE_PRIVATE);
            if (prefs != null) {
                isMusicPlaying = prefs.getBoolean("isPlaying", false);
            }

            initViews();
            loadHomeData();
            wxApi = WXAPIFactory.createWXAPI(
                    context, "YOUR_WX_APP_ID");
            initListeners();
            loadLocalUserInfo();
            wxTokenPrefs = context.getSharedPreferences(
                    "wxAccessToken", Context.MODE_PRIVATE);
            wxUserPrefs = context.getSharedPreferences("wxUserInfo",
                    Context.MODE_PRIVATE);
            // Re-arms the daily birthday alarm, replacing any earlier one with the same
            // PendingIntent.
            scheduleBirthdayAlarm(true);

            refreshAddressBook();
        }
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        // Checked on every view creation: while coarse location is not granted, both location
        // permissions are requested again with code 0.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(getActivity(), perms, 0);
        }

        // A reused rootView may still be attached to the previous container; a view can have only
        // one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Unregisters the receiver that onResume registered once; it stays registered through pause
     * and resume until the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (musicReceiver != null) {
            context.unregisterReceiver(musicReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels queued requests tagged "home" in the shared request queue when the screen
        // pauses.
        CrashApplication.getHttpQueue().cancelAll("home");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Code 2 grants launch the scanner when online, and denials show a toast. Code 0 is the
        // location request from onCreateView: a denial opens the settings dialog. Other codes go
        // to the superclass.
        if (requestCode == 2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Properties propertis = new Properties();
                propertis.setProperty("name", "suggest");
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context,
                            CaptureActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(context, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 0) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            showSettingsDialog();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Each time the screen returns, logged-in users have their session token checked, or fetched
     * when none is stored. Then the mini player bar is rebuilt from musicInfo.
     */
    @Override
    public void onResume() {
        super.onResume();

        String token = CrashApplication.getInstance().getProperty("LOCAL_TOKEN");

        if (!CrashApplication.isGuester()) {
            try {
                if (token != null && !"".equals(token)) {
                    checkSessionToken();
                } else {
                    // A fresh fetch gets the full retry allowance.
                    tokenRetryCount = 0;
                    fetchSessionToken();
                }
            } catch (Exception e) {
            }
        }

        musicPrefs = context.getSharedPreferences("musicInfo", Context.MODE_PRIVATE);
        musicPrefs.getInt("albumId", 2);
        isMusicPlaying = musicPrefs.getBoolean("isPlaying", false);
        try {
            // Registered only once; the null check stops duplicate receivers on later resumes.
            if (musicReceiver == null) {
                registerMusicReceiver();
            }
            if (musicPrefs != null) {
                musicPrefs.getString("musicPath", "");
                String title = musicPrefs.getString("musicTitle", "");
                String music = musicPrefs.getString("track", "");
                String photo = musicPrefs.getString("musicPhoto", "");
                imageLoader.displayImage(photo,
                        albumImage, imageOptions, repository);

                musicDuration = musicPrefs.getInt("duration", 0);
                playProgress = musicPrefs.getInt("progress", 0);
                albumTimeText.setText(TextFormat.formatTime(playProgress) + "/" + TextFormat.formatTime(musicDuration));
                albumTitleText.setText(title);
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(
                        DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try {
                    // The stored track is parsed only when it mentions "id"; otherwise the list is
                    // emptied. A parse failure leaves the earlier track list as it was.
                    if (StringUtils.isNotBlank(music) && music.contains("id")) {
                        FmTrack fr = mapper.readValue(music, FmTrack.class);
                        musicTracks.clear();
                        if (!musicTracks.contains(fr)) {
                            musicTracks.add(fr);
                        }
                        Log.i("size=", "" + musicTracks.size());
                    } else {
                        musicTracks.clear();
                    }
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The bar needs both a track and a positive duration; a track saved with duration
                // 0 keeps the bar hidden.
                if (musicTracks.size() > 0) {
                    if (musicDuration > 0) {
                        hasMusicTrack = true;
                    } else {
                        hasMusicTrack = false;
                    }
                } else {
                    hasMusicTrack = false;
                }
            } else {
                hasMusicTrack = false;
            }

            if (hasMusicTrack) {
                musicBar.setVisibility(View.VISIBLE);
            } else {
                musicBar.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
     * Listens for the music service's progress, duration, title and play-state broadcasts.
     * RECEIVER_NOT_EXPORTED keeps other apps from delivering them, and with no handler given the
     * callbacks run on the main thread, so they may touch views.
     */
    public final void registerMusicReceiver() {
        musicReceiver = new MusicStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.syrivik.mima96.common.UPDATE_PROGRESS");
        filter.addAction("net.syrivik.mima96.common.UPDATE_DURATION");
        filter.addAction("net.syrivik.mima96.common.UPDATE_CURRENT_MUSIC");
        filter.addAction("net.syrivik.mima96.common.UPDATE_PLAYSTATUS");
        filter.addAction("net.syrivik.mima96.common.ISPLAYING");
        filter.addAction("net.syrivik.mima96.common.PAUSE");
        filter.addAction("net.syrivik.mima96.common.CONTINUE");
        filter.addAction("net.syrivik.mima96.common.XUNHUAN");
        context.registerReceiver(musicReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The push alias is deleted first, while the uid is still available. Then the stored user rows
     * are removed and local caches wiped, and only after that is the login flag cleared.
     */
    public final void logout() {
        JPushInterface.deleteAlias(context, CrashApplication.getInstance().getUid());
        UserStore userStore = new UserStore(context);
        userStore.deleteAllRows("users");
        userStore.closeDatabase();
        clearUserCache();
        CrashApplication.getInstance().setLogin(false);
    }

    /**
     * Appends courses from the home feed to both activityCourses and displayedCourses without
     * clearing them first; courses equal to one already held are skipped.
     */
    public final void parseActivities(JSONArray array) {

        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            int length = array.length();
            if (length == 0) {
                return;
            }

            for (int i = 0; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);

                Log.i("activity item {}", "");

                Course c = mapper.readValue(obj.toString(), Course.class);

                if (!activityCourses.contains(c)) {
                    activityCourses.add(c);
                    displayedCourses.add(c);
                }
            }
            activityAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends famous people without clearing, skipping any already present, then notifies the grid
     * adapter.
     */
    public final void parseFamousPersons(JSONArray array) {

        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            int length = array.length();
            if (length == 0) {
                return;
            }

            for (int i = 0; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);

                Log.i("Famous item {}", "");

                FamousPerson f = mapper.readValue(obj.toString(),
                        FamousPerson.class);
                if (!famousPersons.contains(f)) {
                    famousPersons.add(f);
                }
            }
            famousAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the category list so index 0 is always the free-section entry with an empty id and
     * fixed name, followed by the server's categories in order: three server categories make four
     * tabs. An empty array returns before the tabs are rebuilt.
     */
    public final void parseFmCategories(JSONArray array) {
        fmCategories.clear();
        if (fmCategories.size() == 0) {
            Datadictionary category = new Datadictionary();
            category.setId("");
            category.setName("免费专区");
            fmCategories.add(category);
        }

        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            int length = array.length();
            if (length == 0) {
                return;
            }

            for (int i = 0; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);
                Log.i("fm category {}", "");
                Datadictionary dataDictionary = new Datadictionary();
                dataDictionary.setId(obj.getString("id"));
                dataDictionary.setName(obj.getString("title"));
                fmCategories.add(dataDictionary);
            }

            refreshFmCategories();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces fmAlbums with the given array, skipping duplicates, then notifies the adapter and
     * resizes the list to show every row. On an empty array the list is left empty and the method
     * returns early.
     */
    public final void parseFmAlbums(JSONArray array) {
        try {
            fmAlbums.clear();
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            int length = array.length();
            if (length == 0) {
                return;
            }

            for (int i = 0; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);
                Log.i("fmitem", obj.toString());
                FmAlbum fma = mapper.readValue(obj.toString(), FmAlbum.class);
                if (!fmAlbums.contains(fma)) {
                    fmAlbums.add(fma);
                }
            }

            fmAdapter.notifyDataSetChanged();

            setListViewHeight(fmListView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Categories arrive as plain name strings, so each entry gets an empty id; loadGuideData sends
     * the name itself as the query value.
     */
    public final void parseGuideCategories(JSONArray array) {
        guideCategories.clear();
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            int length = array.length();
            if (length == 0) {
                return;
            }

            for (int i = 0; i < length; i++) {
                String categoryName = array.getString(i);
                Log.i("guide category {}", "");
                Datadictionary category = new Datadictionary();
                category.setId("");
                category.setName(categoryName);
                guideCategories.add(category);

            }

            refreshGuideCategories();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces guides with the given array, skipping duplicates, and resizes the grid at four
     * items per row.
     */
    public final void parseGuides(JSONArray array) {
        try {

            guides.clear();
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                    false);
            int length = array.length();
            if (length == 0) {
                return;
            }

            for (int i = 0; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);
                Log.i("guideitem", obj.toString());
                GuidesNew fma = mapper.readValue(obj.toString(), GuidesNew.class);
                if (!guides.contains(fma)) {
                    guides.add(fma);
                }

                Log.i("guide_list", guides.toString());
                Log.i("guide_list.size", String.valueOf(guides.size()));
            }
            guideAdapter.notifyDataSetChanged();

            setGridHeightFor4Columns(guideGrid);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the mini player in step with the music service. CONTINUE and PAUSE with value 0 both
     * call startMusicService, which toggles according to isMusicPlaying, and then set the icon
     * shown by each branch.
     */
    public class MusicStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("net.syrivik.mima96.common.UPDATE_PROGRESS".equals(action)) {
                // The current playProgress is the default, so a broadcast without the extra keeps
                // it; zero is ignored, so the shown time never drops back to 0 here.
                int progress = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_PROGRESS", playProgress);
                if (progress > 0) {
                    playProgress = progress;
                    albumTimeText.setText(TextFormat.formatTime(progress) + "/" + TextFormat.formatTime(musicDuration));
                }
            } else if ("net.syrivik.mima96.common.UPDATE_CURRENT_MUSIC".equals(action)) {
                String music = intent.getStringExtra("title");
                albumTitleText.setText(music);
            } else if ("net.syrivik.mima96.common.UPDATE_DURATION".equals(action)) {
                int duration = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_DURATION", 0);
                musicDuration = duration;
            } else if ("net.syrivik.mima96.common.UPDATE_PLAYSTATUS".equals(action)) {
                int status = intent.getIntExtra("net.syrivik.mima96.common.UPDATE_PLAYSTATUS", 0);
                if (status == 0) {
                    albumStart.setBackgroundResource(R.drawable.album_stop);
                }
            } else if ("net.syrivik.mima96.common.CONTINUE".equals(action)) {
                int contunue = intent.getIntExtra("net.syrivik.mima96.common.CONTINUE", 0);
                if (contunue == 0) {
                    if (musicTracks.size() == 0) {
                        Toast.makeText(HomeFragment3.this.context, "资源丢失", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startMusicService(currentTrackIndex, playProgress);
                    albumStart.setBackgroundResource(R.drawable.album_stop);
                }
            } else if ("net.syrivik.mima96.common.PAUSE".equals(action)) {
                int pause = intent.getIntExtra("net.syrivik.mima96.common.PAUSE", 0);
                if (pause == 0) {
                    if (musicTracks.size() == 0) {
                        Toast.makeText(HomeFragment3.this.context, "资源丢失", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startMusicService(currentTrackIndex, playProgress);
                    albumStart.setBackgroundResource(R.drawable.album_start);
                }
            } else if ("net.syrivik.mima96.common.ISPLAYING".equals(action)) {
                // The only place outside onResume and onCreateView that changes isMusicPlaying,
                // which the play controls read to choose between pause and play.
                isMusicPlaying = intent.getBooleanExtra("net.syrivik.mima96.common.ISPLAYING", false);
                if (isMusicPlaying) {
                    albumStart.setBackgroundResource(R.drawable.album_stop);
                } else {
                    albumStart.setBackgroundResource(R.drawable.album_start);
                }
            } else if ("net.syrivik.mima96.common.XUNHUAN".equals(action)) {
                intent.getIntExtra("net.syrivik.mima96.common.CONTINUE", 0);
            }
        }
    }

    /**
     * Stored as each category tab's tag; the click handler reads the tab's title from it to find
     * the chosen index.
     */
    public static class CategoryViewHolder {
        public TextView titleText;
        public View lineView;
    }
}
