/*
 * Drives the app's main tabbed screen and routes intents to other screens. onCreate builds one tab
 * per MainTab value through initView, which also routes the launch intent, then loads address-book
 * groups, sets up screenshot watching, and schedules the push alias and device upload at 3 s and
 * an update check at 10 s. Later intents go through handleLaunchIntent. Each onResume refreshes
 * cached user info and the unread dot, and, when the popup check has not yet stored today's UTC+8
 * date, fetches a popup that show() displays. Network results arrive in AuthRequest callbacks that
 * write SharedPreferences, application state and this activity's fields.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.home3.Callback;
import app.home3.DataInitializer;
import app.ui.DoubleBackExit;
import app.ui.MainTab;
import app.util.ActivityStack;
import app.util.AnalyticsEventUtil;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.ScreenshotObserver;
import app.util.SoftUpdater;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import enums.PageSource;
import enums.TrackEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.login.RegisterInformationActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.report.CountReportChildActivity;
import net.syrivik.mima96.activity.report.CountReportChildVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportNVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;
import net.syrivik.mima96.common.MusicService;
import net.syrivik.mima96.domain.AddressBookGroup;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.widget.MyFragmentTabHost;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.cp.V9CountActivity;

/**
 * Main activity. It listens for tab changes to keep the selected state and for touches to pass
 * re-taps of the current tab to its fragment, and its DataInitializer initView builds the UI. The
 * static instance field lets the dialog methods below check that a live MainActivity exists before
 * showing anything.
 */
@TargetApi(11)
public class MainActivity extends FragmentActivity implements TabHost.OnTabChangeListener, DataInitializer,
        View.OnClickListener, View.OnTouchListener {

    /**
     * Simple class name, used both as the log tag and as one of the Volley tags cancelled in
     * onDestroy.
     */
    public String tag = this.getClass().getSimpleName();

    /**
     * Set to this in onCreate before initView, which needs it; anonymous callbacks below use it
     * wherever a Context is needed.
     */
    public Context context;
    /**
     * Created in initView; onKeyDown hands every back key press to it and returns its result.
     */
    public DoubleBackExit backKeyHandler; // 返回键按下事件处理逻辑
    public CharSequence title;
    public CrashApplication app = null;
    /**
     * User JSON parsed by checkLocalUserInfo from the LOCAL_USER_INFOS property; replaced on every
     * resume when that property is non-blank.
     */
    public JSONObject userInfo;
    /**
     * Snapshot of the application's current user taken in onCreate; fetchUserInfo updates the
     * application's copy, not this field.
     */
    public Member currentUser;
    /**
     * Found in onCreate before initView calls setup on it; set to null in onDestroy, so nothing
     * may use it after destruction.
     */
    public MyFragmentTabHost mTabHost;
    /**
     * Indicator views in MainTab declaration order, so index i belongs to the tab with ordinal i;
     * getUnreadNotifiyCount reads index 3.
     */
    public List<View> tabIndicatorViews = new ArrayList<View>();
    public boolean visible;
    public String pageName = "";
    /**
     * Popup built by show(). Its click listeners read this field when tapped, so they dismiss
     * whichever dialog it holds at that moment. Cleared in onDestroy.
     */
    public AlertDialog vipDialog;
    // 通讯录分组 id 与分组名
    public HashMap<String, String> groupNames = new HashMap<String, String>();
    /**
     * Key prefix for saveInfo: entries are stored as tagList0, tagList1 and so on in the
     * preferences file named tag.
     */
    public String tagListKey = "tagList";

    //为6.0权限检查时候用的参数
    public int permissionRequestCode = 1;//请求码

    //用于一些弹窗判断显示的静态变量
    public static MainActivity instance;

    /**
     * Universal-image-loader singleton, obtained once when the activity object is constructed.
     */
    public ImageLoader preferences = ImageLoader.getInstance();
    public ImageLoadingListener netConfig = new FadeInDisplayListener();
    public DisplayImageOptions configHolder;

    public Integer cachedInteger;

    /**
     * List handed to saveInfo. cacheAddressBookGroups appends the same groupNames map on each
     * call, and saveInfo reads only element 0, which is that map.
     */
    public List<HashMap<String, String>> groupHistory = new ArrayList<HashMap<String, String>>();

    /**
     * The jpush preferences file, opened in setJPushAlias; its alias key records that an alias was
     * already set.
     */
    public SharedPreferences jpushPreferences;

    //screen shot observer
    public ScreenshotObserver screenshotObserver;

    //activity  state
    public boolean resumed;
    public int pendingTab;

    //dialog全局
    public AlertDialog homeDialog;
    //dialog全局
    public View dialogContentView;
    public View dialogHostView;

    /**
     * ActivityStack singleton; onCreate pushes this activity onto it and onDestroy sets the field
     * to null.
     */
    public ActivityStack sdkHelper;

    // 日期比较用
    public Calendar firstCalendar;
    /**
     * Both calendars are replaced on every getResult call and hold the last two dates it parsed.
     */
    public Calendar secondCalendar;

    /**
     * Startup order matters: context and mTabHost must be set before initView, because setupTabs
     * reads strings through context and initView calls setup on the tab host. After the tabs
     * exist, the activity registers with ActivityStack, starts the group download and screenshot
     * setup, and posts two delayed tasks on this thread's looper. The Countly profile is filled
     * only when a current user exists.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Log.i(this.tag, "进来了");
        app = CrashApplication.getInstance();
        context = this;
        instance = this;

        // A non-empty update_success extra triggers the centered success toast; only its presence
        // matters, not its value.
        if (StringUtils.isNotEmpty(getIntent().getStringExtra("update_success"))) {
            String message = getString(R.string.info_updated_success);
            ToastUtil.showCenterToast(context, message);
        }
        // Must be found before initView, which calls setup and adds tabs to it.
        mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        currentUser = CrashApplication.getInstance().getCurrentUser();
        initView();
        sdkHelper = ActivityStack.getInstance();
        sdkHelper.push(this);

        // Starts the group download; the result arrives later in a callback and fills groupNames.
        fetchAddressBookGroups();
        // Creates the screenshot observer and either starts it at once or asks for storage
        // permission first; see the method for the brand and API-level cases.
        requestStoragePermission();
        //3秒后设置推送别名并上报设备信息
        final Handler pushHandler = new Handler();
        // Both calls run on the main thread 3 s after onCreate; uploadDeviceInfo sends nothing
        // when no network, user or push registration id is available by then.
        pushHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setJPushAlias();
                uploadDeviceInfo();
            }
        }, 3000);

        //自动检查新版本
        final Handler handler = new Handler();
        // Runs checkNewVersion once, 10 s after onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //根据配置检查是否更新
                checkNewVersion();
            }
        }, 10000);

        String productModel = android.os.Build.MODEL;
        String BuildString = android.os.Build.BRAND;
        String version = android.os.Build.VERSION.RELEASE;
        // Model, brand and OS release joined by commas, used only for this log line.
        String sdkPlatFormTerm = productModel + "," + BuildString + "," + version;
        Log.i(tag, "Product Model: " + sdkPlatFormTerm);

        // Profile fields for Countly. Appending an empty string turns a null getter result into
        // the text null; picture is passed without that conversion.
        Map<String, Object> args = new HashMap<String, Object>();
        if (currentUser != null) {
            args.put("name", currentUser.getName() + "");
            args.put("username", currentUser.getUsername() + "");
            args.put("email", currentUser.getEmail() + "");
            args.put("phone", currentUser.getMobilephone() + "");
            args.put("gender", currentUser.getGender() + "");
            args.put("picture", currentUser.getPhotoM());
            args.put("byear", currentUser.getSolarYear() + "");

            // Any exception from the Countly profile calls is logged and ignored, so it cannot
            // abort onCreate.
            try {
                Countly.sharedInstance().userProfile().setProperties(args);
                Countly.sharedInstance().userProfile().save();
            } catch (Exception e) {
                Log.i(tag, "Error:" + e.getMessage());
            }
        }
    }

    /**
     * Called for intents delivered to this existing instance; the intent that created the activity
     * is routed in initView instead.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchIntent(intent);
    }

    /**
     * Routes an intent delivered to the running activity. The NOTICE extra, the page extra and the
     * data URI are checked independently, so one intent can trigger more than one of them. page my
     * selects tab 3; register_infor opens the registration screen with the type extra. Unlike
     * initView, this does not reset the current tab to 0.
     */
    public final void handleLaunchIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            // 判断是不是点击浏览器协议返回App的
            if ((action == null || !action.equals(Intent.ACTION_VIEW)) && intent.getBooleanExtra("NOTICE", false)) {
                // Reached only when NOTICE is true and the action is not ACTION_VIEW, so a link
                // opened from a browser with that extra is not treated as a notice.
                handleNoticeIntent(intent);
            }

            String page = intent.getStringExtra("page");
            Log.i("PAGE", page + "");
            if ("my".equals(page)) {
                Log.i("TAG==", "my".equals(page) + "");
                // Index 3 is the fourth MainTab value, the same tab whose indicator
                // getUnreadNotifiyCount marks.
                mTabHost.setCurrentTab(3);
            } else if ("register_infor".equals(page)) {
                String type = intent.getStringExtra("type");
                Intent launchIntent = new Intent(context, RegisterInformationActivity.class);
                launchIntent.putExtra("type", type);
                startActivity(launchIntent);
            }

            //url协议跳转
            Uri uri = intent.getData();
            // The URI host picks the target screen; a host that matches none of the branches
            // starts nothing.
            if (uri != null) {

                String host = uri.getHost();
                Log.i("TAG==", host);

                try {
                if ("hxbd".equals(host)) {
                    Intent it = new Intent(context, ActivityListActivity.class);
                    // The series text and the sid and id values are passed through unchanged to
                    // the list screen.
                    it.putExtra("series", "series=-1&phase=1303");
                    it.putExtra("title", "探索天赋优势");
                    it.putExtra("sid", -1);
                    it.putExtra("id", 0);
                    startActivity(it);
                } else if ("activity".equals(host)) {
                    Intent it = new Intent(context, ActivityDetailNewActivity.class);
                    // A missing or non-numeric query parameter makes parseInt throw
                    // NumberFormatException, which is caught below and the link is skipped. The
                    // same holds for the fm and countreport hosts.
                    int activity_id = Integer.parseInt(uri.getQueryParameter("id"));
                    it.putExtra("activityId", activity_id);
                    startActivity(it);
                } else if ("fm".equals(host)) {
                    Intent launchIntent = new Intent(context, FMActivity.class);
                    int albumId = Integer.parseInt(uri.getQueryParameter("albumId"));
                    int trackId = Integer.parseInt(uri.getQueryParameter("trackId"));
                    launchIntent.putExtra("albumId", albumId);
                    launchIntent.putExtra("trackId", trackId);
                    // FMActivity receives flag 10 on this path; the popup path in show() passes 4
                    // for a sound page.
                    launchIntent.putExtra("flag", 10);
                    startActivity(launchIntent);
                } else if ("countreport".equals(host)) {
                    int year = Integer.parseInt(uri.getQueryParameter("year"));
                    int month = Integer.parseInt(uri.getQueryParameter("month"));
                    int day = Integer.parseInt(uri.getQueryParameter("day"));

                    // Chooses among four report screens: paid membership picks the VIP or non-VIP
                    // pair, and CrashApplication.isChild on the given date picks the child or
                    // adult screen within it. For example, a paid member with a date for which
                    // isChild is false gets V9CountReportVipActivity with control 1 and is_lunar
                    // false.
                    if (CrashApplication.isPaidMember()) {
                        if (!CrashApplication.isChild(year, month, day)) {
                            Intent launchIntent = new Intent(context, V9CountReportVipActivity.class);
                            Bundle bundle = new Bundle();
                            // Parses the same query values again, so the bundle carries the same
                            // year, month and day as the variables above.
                            bundle.putInt("year", Integer.parseInt(uri.getQueryParameter("year")));
                            bundle.putInt("month", Integer.parseInt(uri.getQueryParameter("month")));
                            bundle.putInt("day", Integer.parseInt(uri.getQueryParameter("day")));
                            bundle.putInt("control", 1);
                            bundle.putBoolean("is_lunar", false);
                            launchIntent.putExtras(bundle);
                            startActivity(launchIntent);
                        } else {
                            Intent i = new Intent().setClass(getApplicationContext(), CountReportChildVipActivity.class);
                            i.putExtra("year", year);
                            i.putExtra("month", month);
                            i.putExtra("day", day);
                            i.putExtra("name", "");
                            i.putExtra("is_lunar", false);
                            i.putExtra("is_save", false);
                            startActivity(i);
                        }
                    } else {
                        if (!CrashApplication.isChild(year, month, day)) {
                            Intent launchIntent = new Intent(context, V9CountReportNVipActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("year", Integer.parseInt(uri.getQueryParameter("year")));
                            bundle.putInt("month", Integer.parseInt(uri.getQueryParameter("month")));
                            bundle.putInt("day", Integer.parseInt(uri.getQueryParameter("day")));
                            bundle.putInt("control", 1);
                            bundle.putString("name", "");
                            bundle.putString("orderId", "");
                            bundle.putString("addressbook_id", "");
                            bundle.putBoolean("is_lunar", false);

                            launchIntent.putExtras(bundle);

                            startActivity(launchIntent);
                        } else {
                            Intent launchIntent = new Intent().setClass(getApplicationContext(), CountReportChildActivity.class);
                            launchIntent.putExtra("year", year);
                            launchIntent.putExtra("month", month);
                            launchIntent.putExtra("day", day);
                            launchIntent.putExtra("is_lunar", false);
                            launchIntent.putExtra("is_save", false);
                            launchIntent.putExtra("name", "");
                            launchIntent.putExtra("addressbook_id", "");
                            launchIntent.putExtra("orderId", "");
                            startActivity(launchIntent);
                        }
                    }
                } else if ("mzy".equals(host)) {
                    Intent it = new Intent(context, MZYShakeNewActivity.class);
                    it.putExtra("from", "home");
                    startActivity(it);
                } else if ("orders_app".equals(host) || "vip_orders".equals(host)) {
                    Map<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("appVersion", "Android" + CrashApplication.version);
                    parameters.put("appPlat", "Android");
                    parameters.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", parameters, 1);

                    Intent it = new Intent(this, BuyOrSubscriptionActivity.class);
                    it.putExtra("productType", "home");
                    startActivity(it);
                } else if ("count".equals(host)) {
                    Intent launchIntent = new Intent(this, V9CountActivity.class);
                    launchIntent.putExtra("flag", 1);
                    startActivity(launchIntent);
                }
                } catch (NumberFormatException e) {
                    Log.i("TAG==", "invalid link parameter: " + uri);
                }
            }
        }

    }

    public final void handleNoticeIntent(Intent intent) {
        if (intent != null) {
            intent.getBooleanExtra("NOTICE", false);
        }
    }

    /**
     * Builds the tab host and routes the intent the activity was started with. TabHost.setup must
     * come before any tab is added in setupTabs. The URI branch follows handleLaunchIntent host by
     * host, with an extra live host and without the NOTICE and page my cases. It ends by selecting
     * tab 0 and only then registering this as the tab listener, so that initial selection does not
     * run onTabChanged.
     */
    @Override
    public void initView() {

        backKeyHandler = new DoubleBackExit(this);
        title = this.getTitle();
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        //去掉默认的分隔线
        mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        setupTabs();

        Intent intent = getIntent();
        Log.i("TAG==", intent + "");
        if (intent != null) {
            String page = intent.getStringExtra("page");
            // On a cold start with register_infor, the registration screen opens on top of the
            // tabs.
            if (page != null && "register_infor".equals(page)) {
                String type = intent.getStringExtra("type");
                Intent launchIntent = new Intent(context, RegisterInformationActivity.class);
                launchIntent.putExtra("type", type);
                startActivity(launchIntent);
            }

            //url协议跳转
            Uri uri = intent.getData();
            if (uri != null) {

                String host = uri.getHost();
                Log.i("TAG==", host);
                // Query-parameter parse failures are caught and logged the same way as in
                // handleLaunchIntent.
                try {
                if ("hxbd".equals(host)) {
                    Intent it = new Intent(context, ActivityListActivity.class);
                    it.putExtra("series", "series=-1&phase=1303");
                    it.putExtra("title", "探索天赋优势");
                    it.putExtra("sid", -1);
                    it.putExtra("id", 0);
                    startActivity(it);
                } else if ("activity".equals(host)) {
                    Intent it = new Intent(context, ActivityDetailNewActivity.class);
                    int activity_id = Integer.parseInt(uri.getQueryParameter("id"));
                    it.putExtra("activityId", activity_id);
                    startActivity(it);
                } else if ("fm".equals(host)) {
                    Intent launchIntent = new Intent(context, FMActivity.class);
                    int albumId = Integer.parseInt(uri.getQueryParameter("albumId"));
                    int trackId = Integer.parseInt(uri.getQueryParameter("trackId"));
                    launchIntent.putExtra("albumId", albumId);
                    launchIntent.putExtra("trackId", trackId);
                    launchIntent.putExtra("flag", 10);
                    startActivity(launchIntent);
                } else if ("countreport".equals(host)) {
                    int year = Integer.parseInt(uri.getQueryParameter("year"));
                    int month = Integer.parseInt(uri.getQueryParameter("month"));
                    int day = Integer.parseInt(uri.getQueryParameter("day"));
                    if (CrashApplication.isPaidMember()) {
                        if (!CrashApplication.isChild(year, month, day)) {
                            Intent launchIntent = new Intent(context, V9CountReportVipActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("year", Integer.parseInt(uri.getQueryParameter("year")));
                            bundle.putInt("month", Integer.parseInt(uri.getQueryParameter("month")));
                            bundle.putInt("day", Integer.parseInt(uri.getQueryParameter("day")));
                            bundle.putInt("control", 1);
                            bundle.putBoolean("is_lunar", false);
                            launchIntent.putExtras(bundle);
                            startActivity(launchIntent);
                        } else {
                            Intent i = new Intent().setClass(getApplicationContext(), CountReportChildVipActivity.class);
                            i.putExtra("year", year);
                            i.putExtra("month", month);
                            i.putExtra("day", day);
                            i.putExtra("name", "");
                            i.putExtra("is_lunar", false);
                            i.putExtra("is_save", false);
                            startActivity(i);
                        }
                    } else {
                        if (!CrashApplication.isChild(year, month, day)) {
                            Intent launchIntent = new Intent(context, V9CountReportNVipActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("year", Integer.parseInt(uri.getQueryParameter("year")));
                            bundle.putInt("month", Integer.parseInt(uri.getQueryParameter("month")));
                            bundle.putInt("day", Integer.parseInt(uri.getQueryParameter("day")));
                            bundle.putInt("control", 1);
                            bundle.putString("name", "");
                            bundle.putString("orderId", "");
                            bundle.putString("addressbook_id", "");
                            bundle.putBoolean("is_lunar", false);
                            launchIntent.putExtras(bundle);
                            startActivity(launchIntent);
                        } else {
                            Intent launchIntent = new Intent().setClass(getApplicationContext(), CountReportChildActivity.class);
                            launchIntent.putExtra("year", year);
                            launchIntent.putExtra("month", month);
                            launchIntent.putExtra("day", day);
                            launchIntent.putExtra("is_lunar", false);
                            launchIntent.putExtra("is_save", false);
                            launchIntent.putExtra("name", "");
                            launchIntent.putExtra("addressbook_id", "");
                            launchIntent.putExtra("orderId", "");
                            startActivity(launchIntent);
                        }
                    }
                } else if ("live".equals(host)) {

                } else if ("mzy".equals(host)) {
                    Intent it = new Intent(context, MZYShakeNewActivity.class);
                    it.putExtra("from", "home");
                    startActivity(it);
                } else if ("orders_app".equals(host) || "vip_orders".equals(host)) {

                    Map<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("appVersion", "Android" + CrashApplication.version);
                    parameters.put("appPlat", "Android");
                    parameters.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", parameters, 1);

                    Intent it = new Intent(this, BuyOrSubscriptionActivity.class);
                    it.putExtra("productType", "home");
                    startActivity(it);
                } else if ("count".equals(host)) {
                    Intent launchIntent = new Intent(this, V9CountActivity.class);
                    launchIntent.putExtra("flag", 1);
                    startActivity(launchIntent);
                }
                } catch (NumberFormatException e) {
                    Log.i("TAG==", "invalid link parameter: " + uri);
                }
            }
        }
        // Any screen started from the intent above opens over tab 0.
        mTabHost.setCurrentTab(0);
        mTabHost.setOnTabChangedListener(this);


    }

    @Override
    public void initData() {

    }

    /**
     * Adds one tab per MainTab value in declaration order. The tab tag is the localized title,
     * which getCurrentFragment uses as the fragment tag and onTabChanged uses to recognise the ME
     * tab. Each tab gets an inflated indicator with its icon drawn above the title, a placeholder
     * content factory that returns an empty View, and its fragment class passed to addTab. Tab
     * widget child i corresponds to ordinal i, which is why the touch listener is attached by
     * ordinal.
     */
    public final void setupTabs() {
        for (MainTab mainTab : MainTab.values()) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(context.getString(mainTab.getTitleRes()));
            View indicator = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_indicator, null);
            // Kept so later code can reach a tab's indicator by index without searching the tab
            // widget.
            tabIndicatorViews.add(indicator);
            TextView tabTitle = (TextView) indicator.findViewById(R.id.tab_title);
            tabTitle.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(mainTab.getIconRes()), null, null);
            tabTitle.setText(context.getString(mainTab.getTitleRes()));
            tabSpec.setIndicator(indicator);
            tabSpec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tabTag) {
                    return new View(MainActivity.this);
                }
            });
            mTabHost.addTab(tabSpec, mainTab.getTargetClass(), null);

            mainTab.equals(MainTab.ME);
            mTabHost.getTabWidget().getChildAt(mainTab.ordinal()).setOnTouchListener(this);
        }
    }


    /**
     * Calls fetchUserInfo when no cached user JSON exists, or when it lacks a non-null isVip or
     * endDate. For example, a cached object with isVip set but endDate null is refetched. Cached
     * text that is not valid JSON throws inside the try and is only printed, so no fetch happens
     * in that case.
     */
    public final void checkLocalUserInfo() {
        try {

            String userInfos = app.getProperty("LOCAL_USER_INFOS");
            if (StringUtils.isNotBlank(userInfos)) {
                userInfo = new JSONObject(userInfos);
                if (!userInfo.has("isVip") || userInfo.isNull("isVip")
                        || !userInfo.has("endDate") || userInfo.isNull("endDate")) {
                    fetchUserInfo();
                }
            } else {
                fetchUserInfo();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the FragmentManager reset below after the superclass has saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        saveFragmentState();
    }

    // 通过反射调用 noteStateNotSaved，避免保存状态后提交 Fragment 事务出错
    public final void saveFragmentState() {
        // The first successful call finds, through reflection, the FragmentActivity field
        // mFragments and its noteStateNotSaved method and caches both in fragmentManagerObject and
        // noteStateNotSavedMethod; later calls invoke the cached method and return. Every
        // reflection failure is swallowed, leaving state as it was.
        try {
            if (noteStateNotSavedMethod != null && fragmentManagerObject != null) {
                noteStateNotSavedMethod.invoke(fragmentManagerObject);
                return;
            }
            // Walks up from the runtime class until a class whose simple name is Activity or
            // FragmentActivity; for this class the first step already reaches FragmentActivity. If
            // neither name appears, getSuperclass ends in null, the loop throws, and the catch
            // absorbs it.
            Class superClass = getClass();
            do {
                superClass = superClass.getSuperclass();
            } while (!(superClassNames[0].equals(superClass.getSimpleName())) && !(superClassNames[1].equals(superClass.getSimpleName())));

            // mFragments is looked up only on the class found above and made accessible before its
            // value is read.
            Field fragmentMgrField = findDeclaredField(superClass, "mFragments");
            if (fragmentMgrField != null) {
                fragmentManagerObject = fragmentMgrField.get(this);
                noteStateNotSavedMethod = findDeclaredMethod(fragmentManagerObject, "noteStateNotSaved");
                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod.invoke(fragmentManagerObject);
                }
            }

        } catch (Exception ex) {
            // 忽略反射失败
        }

    }


    /**
     * Searches the runtime class of object and its superclasses, stopping before Object, for a
     * declared method with that name and those parameter types, private ones included. Returns the
     * first match found, or null when no class in the chain declares one.
     */
    public final Method findDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {

        Class<?> clazz = object.getClass();

        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredMethod(methodName, parameterTypes);
            } catch (Exception e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }


    /**
     * Returns the field declared directly on clazz, made accessible. A null clazz, or a clazz
     * without that field, ends in NoSuchFieldException for the caller.
     */
    public final Field findDeclaredField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        if (clazz == null) {
            throw new NoSuchFieldException();
        }
        Field field;
        try {
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
        } finally {
            clazz = clazz.getSuperclass();
        }

        return field;
    }


    /**
     * Countly session tracking follows the activity's start and stop.
     */
    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // resumed is cleared here and set again in onResume, so the screenshot listener acts only
        // between onResume and onStop.
        resumed = false;
        Countly.sharedInstance().onStop();
    }

    /**
     * Each resume refreshes user info when needed and the unread dot, then marks the activity
     * resumed. The popup request runs only when today's date, formatted in UTC+8, differs from
     * time2 in the red_check preferences; ajaxLoadList stores today there after a parsed response,
     * so later resumes on the same day skip it. The default 0000-00-00 does not match today, so
     * the first resume after install requests the popup.
     */
    @Override
    public void onResume() {
        super.onResume();

        checkLocalUserInfo();
        getUnreadNotifiyCount();
        resumed = true;
        SharedPreferences redCheckPrefs = context.getSharedPreferences("red_check", Context.MODE_PRIVATE);
        String lastCheckDate = redCheckPrefs.getString("time2", "0000-00-00");
        // getResult gives the sign of today compared with the stored day, so only whether it is
        // zero matters here.
        int dayDiff = getResult(formatToday(), lastCheckDate);
        if (dayDiff != 0) {
            ajaxLoadList();
        }
    }

    /**
     * Sets up screenshot watching and the storage permission it needs. Devices whose upper-cased
     * brand equals one of the two listed values get no observer at all; screenshotObserver then
     * stays null, and the null checks in onDestroy and onRequestPermissionsResult skip it.
     * Otherwise the observer is created with a listener and then started now, started from the
     * permission callback, or left stopped, depending on API level and permission state.
     */
    public final void requestStoragePermission() {
        String romName = android.os.Build.BRAND;
        boolean checkout = "HUAWEI".equals(romName.toUpperCase()) || "HONOR".equals(romName.toUpperCase());
        if (checkout) {
            return;

        }

        screenshotObserver = ScreenshotObserver.newInstance(context);
        screenshotObserver.setListener(new ScreenshotObserver.ScreenshotListener() {

            @Override
            public void onScreenshot(final String path) {
                // Screenshots reported while the activity is not between onResume and onStop are
                // ignored, as are blank paths.
                if (resumed) {
                    Log.i("TAG=", path);
                    if (StringUtils.isNotBlank(path)) {

                        Intent intent = new Intent(context, ScreenShotDialogActivity.class);
                        intent.putExtra("path", path);
                        startActivity(intent);

                        // Five-second countdown with one-second ticks; only onFinish acts, closing
                        // the screenshot dialog through its static instance if that is still set.
                        CountDownTimer timer = new CountDownTimer(5 * 1000, 1000) {
                            @Override
                            public void onTick(long l) {

                            }

                            @Override
                            public void onFinish() {
                                if (ScreenShotDialogActivity.instance != null) {
                                    ScreenShotDialogActivity.instance.finish();
                                }

                            }
                        };

                        timer.start();

                    }
                }

            }
        });

        int currentapiVersion = Build.VERSION.SDK_INT;
        // On API 23 and up: if a rationale should be shown, which happens after an earlier denial,
        // nothing is requested and the observer is not started. On API 23 to 32 with write
        // permission missing, the permission is requested and onRequestPermissionsResult starts
        // the observer. Otherwise, with the permission already granted or on API 33 and up, the
        // observer starts now.
        if (currentapiVersion >= 23) {

            List<String> permissions = new ArrayList<>();

            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                Log.i("quanxian.", "22");


            } else if (currentapiVersion <= 32
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                Log.i("quanxian.", "11");
            } else {
                Log.i("quanxian.", "33");
                screenshotObserver.startListen();
            }

            if (permissions.size() != 0) {
                Log.i("quanxian.", "44");
                ActivityCompat.requestPermissions(MainActivity.this, permissions.toArray(new String[permissions.size()]), permissionRequestCode);

            }

        } else {
            // Below API 23 permissions are granted at install time, so listening starts directly.
            screenshotObserver.startListen();
        }
    }


    /**
     * Passes re-taps of the selected tab to its fragment: on ACTION_DOWN over the current tab's
     * view, a fragment implementing Callback gets invoke() and the event is consumed. Every other
     * touch returns false so the tab widget handles it normally, including switching to another
     * tab.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {

        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.equals(mTabHost.getCurrentTabView())) {
                Fragment fragment = getCurrentFragment();
                if (fragment != null && fragment instanceof Callback) {
                    ((Callback) fragment).invoke();
                    return true;
                }
            }
        }
        return false;

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();

    }

    /**
     * The back key goes entirely to DoubleBackExit, whose return value decides whether the event
     * is consumed; other keys use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return backKeyHandler.handleKeyEvent(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releases what this instance holds. The static instance is cleared only if it still points
     * here, so a newer MainActivity that already replaced it keeps its entry. Pending Volley
     * requests tagged with this class's simple name or HomeFragment are cancelled, the screenshot
     * observer stops and MusicService is stopped. mTabHost and sdkHelper are set to null, so
     * callbacks that arrive later must not use them.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        vipDialog = null;
        homeDialog = null;
        if (screenshotObserver != null) {
            screenshotObserver.stopListen();
        }

        resumed = false;
        CrashApplication.getHttpQueue().cancelAll(tag);
        CrashApplication.getHttpQueue().cancelAll("HomeFragment");
        stopService(new Intent(this, MusicService.class));

        sdkHelper = null;
        if (mTabHost != null) {
            mTabHost = null;
        }
    }

    /**
     * Handles only permissionRequestCode, the write-storage request from requestStoragePermission;
     * only the first result is checked because that request asks for one permission. Results with
     * other codes, including 100 from checkVersion, go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("quanxian", "onRequestPermissionsResult granted");
                if (screenshotObserver != null) {
                    screenshotObserver.startListen();
                }

            } else {
                Log.i("quanxian", "onRequestPermissionsResult denied");
                Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    /**
     * 比较两个日期
     */
    public int getResult(String date1, String date2) {
        // Parses both yyyy-MM-dd strings in fixed UTC+8 and returns Calendar.compareTo: negative,
        // zero or positive when date1 is before, equal to or after date2; equal strings give 0. If
        // a string fails to parse, the exception is printed and any calendar not yet set keeps the
        // time it was created with.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        firstCalendar = Calendar.getInstance();
        secondCalendar = Calendar.getInstance();
        try {
            firstCalendar.setTime(df.parse(date1));
            secondCalendar.setTime(df.parse(date2));
        } catch (ParseException e) {
            System.err.println("格式不正确");
        }
        int result = firstCalendar.compareTo(secondCalendar);

        return result;
    }

    /**
     * Today's date as yyyy-MM-dd in the same fixed UTC+8 zone getResult uses, so both sides of the
     * daily check agree on where a day starts, whatever the device's time zone.
     */
    public final String formatToday() {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date dateToday = new Date(System.currentTimeMillis());
        return sdf.format(dateToday);

    }


    /**
     * Requests the full profile of the current uid. On success, data.user is mapped to Member and
     * stored as the application's current user, and the same user JSON is cached as
     * LOCAL_USER_INFOS, with isSubcompanyDeputy copied in from data when data holds a non-null
     * value. Member is built before that merge, so the flag reaches only the cached text. Any
     * exception is printed and steps already done stay done.
     */
    public final void fetchUserInfo() {

        String url = UrlBuilder.appendAppParams("https://api.sample.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());
        AuthRequest request = new AuthRequest(getApplicationContext(), Request.Method.GET, url, "main_getFull", false) {

            @Override
            public void onSuccess(String rs) {
                try {
                    JSONObject data = new JSONObject(rs).getJSONObject("data");
                    // getString on a nested object yields its JSON text, which Jackson then reads.
                    String user = data.getString("user");

                    ObjectMapper objectMapper = new ObjectMapper();
                    // Unknown properties are ignored, so server fields that Member does not
                    // declare do not fail the mapping.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    Member member = objectMapper.readValue(user.toString(), Member.class);
                    CrashApplication.getInstance().setCurrentUser(member);
                    if (!data.isNull("isSubcompanyDeputy")) {
                        JSONObject userJson = data.getJSONObject("user");
                        userJson.put("isSubcompanyDeputy", data.getBoolean("isSubcompanyDeputy"));
                        user = userJson.toString();
                    }
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", user);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

        };
    }

    /**
     * Asks the server for today's home popup. When success and data.isShow are both true, show()
     * receives id, title, thumb, url and type from data. time2 in red_check is set to today
     * whenever the response parses and those reads do not throw, even when no popup is shown; a
     * failed parse leaves it unchanged, so the next resume asks again.
     */
    public void ajaxLoadList() {
        String url = UrlBuilder.appendAppParams("https://api.sample.example/apiv3/app/a2i/index2104/popAct/" + CrashApplication.getInstance().getUid());
        Log.i("url", url);
        AuthRequest request = new AuthRequest(context, Request.Method.GET, url,
                "popAct", false) {

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    JSONObject apiJsonResult = new JSONObject(result);

                    if (apiJsonResult.getBoolean("success")) {
                        JSONObject data = apiJsonResult.getJSONObject("data");
                        if (data.getBoolean("isShow")) {
                            MainActivity.this.show(data.getInt("id"), data.getString("title"), data.getString("thumb"), data.getString("url"), data.getString("type"));
                        }
                    }

                    SharedPreferences.Editor redCheckEditor = MainActivity.this.context.getSharedPreferences("red_check", Context.MODE_PRIVATE).edit();
                    redCheckEditor.putString("time2", formatToday());
                    // commit writes synchronously, so the day stamp is stored before this callback
                    // returns.
                    redCheckEditor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
            }

        };


    }

    /**
     * Stores only list.get(0), so the list must not be empty. The map's size goes to list_size and
     * each entry becomes key0, key1 and so on with the value id:name, in HashMap iteration order,
     * in the preferences file named tag. For example, a one-entry map from id 3 to Friends with
     * key tagList stores list_size 1 and tagList0 as 3:Friends. Slots beyond a smaller new size
     * stay, but getInfo never reads past list_size.
     */
    public void saveInfo(Context context, String key, List<HashMap<String, String>> list) {
        SharedPreferences preferences = context.getSharedPreferences("tag", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("list_size", list.get(0).size());
        int i = 0;
        for (Map.Entry<String, String> entry : list.get(0).entrySet()) {
            editor.putString(key + i, entry.getKey() + ":" + entry.getValue());
            i++;
        }
        editor.commit();
    }

    /**
     * Sets the push alias to the uid text, skipped when the uid is 0 or an alias is already
     * recorded in the jpush preferences, so it runs once while that key is kept. The alias is
     * recorded right after the call, without waiting for any result from the push library.
     */
    public void setJPushAlias() {
        jpushPreferences = context.getSharedPreferences("jpush",
                Context.MODE_PRIVATE);
        Log.i(tag, "thread running!");
        String alias = String.valueOf(app.getUid());
        Log.i(tag, "alias:" + alias);
        String aliasFromSp = jpushPreferences.getString("alias", null);
        if (!"0".equals(alias) && aliasFromSp == null) {
            JPushInterface.setAlias(getApplicationContext(), CrashApplication.getInstance().getUid(), alias);
            SharedPreferences.Editor editor = jpushPreferences.edit();
            editor.putString("alias", alias);
            editor.commit();
        }
    }

    // 上报推送注册 id 与设备信息
    public final void uploadDeviceInfo() {
        // Runs only with a network, a logged-in current user and a push registration id; otherwise
        // nothing is sent and no retry is scheduled here. The POST body carries the uid, the
        // registration id as devicetoken, ANDROID_ID, product, brand, OS release and the app
        // version name.
        if (NetworkUtils.isNetworkAvailable(context) && CrashApplication.getInstance().getCurrentUser() != null) {
            String registrationId = JPushInterface.getRegistrationID(context);
            if (registrationId != null) {
                String brand = Build.BRAND;
                String product = Build.PRODUCT;
                String release = Build.VERSION.RELEASE;
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                Map params = new HashMap<String, String>();
                params.put("user_id", "" + CrashApplication.getInstance().getUid());
                params.put("devicetoken", registrationId);
                params.put("deviceuid", String.valueOf(androidId));
                params.put("devicename", String.valueOf(product));
                params.put("devicemodel", String.valueOf(brand));
                params.put("deviceversion", String.valueOf(release));
                params.put("appname", "mima96_android");
                params.put("appversion", getString(R.string.app_version_name));
                params.put("clientid", "Android");
                String url = UrlBuilder.appendAppParams("https://api.sample.example/apiv3/app/a2i/device/sender");
                AuthRequest request = new AuthRequest(context, Request.Method.POST, url, "device_sender", params, "", false) {

                    @Override
                    public void onSuccess(String result) {
                        Log.i("result=", result);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                    }
                };
            }
        }
    }

    /**
     * Reads a remote config JSON with an integer version and a boolean isCheckIndex. Only when
     * isCheckIndex is true and the installed versionCode is lower does checkVersion run. For
     * example, installed 120 with remote 121 leads to checkVersion, while remote 120 does not.
     * Missing keys throw inside the try and are printed.
     */
    public void checkNewVersion() {
        String url = this.getString(R.string.checknew_url);

        AuthRequest request = new AuthRequest(context, Request.Method.GET, url,
                "new_version", false) {

            @Override
            public void onSuccess(String result) {
                Log.i("response=", result);
                try {
                    double currentVersion = getAppVersionCode();
                    JSONObject apiJsonResult = new JSONObject(result);
                    int version = apiJsonResult.getInt("version");
                    boolean isCheckIndex = apiJsonResult.getBoolean("isCheckIndex");
                    if (isCheckIndex) {
                        if (currentVersion < version) {
                            MainActivity.this.checkVersion();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
            }
        };

    }


    /**
     * Installed versionCode widened to double, or 0 when the package lookup fails; 0 is lower than
     * any positive remote version.
     */
    public final double getAppVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * On API 23 and up, collects which of read and write external storage are missing. If any is
     * missing, permissions are requested with code 100; otherwise SoftUpdater checks for an update
     * with the argument index. Below API 23 the whole body is skipped. Any exception is shown in a
     * short toast with its message.
     */
    public void checkVersion() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                String[] permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };


                List<String> mPermissionList = new ArrayList<>();

                int request = 100;

                int length = permissions.length;
                for (int i = 0; i < length; i++) {
                    if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        mPermissionList.add(permissions[i]);
                    }
                }


                if (mPermissionList.size() > 0) {
                    // The full array is requested, not only the missing entries; the result
                    // arrives with code 100.
                    ActivityCompat.requestPermissions(this, permissions, request);
                } else {
                    new SoftUpdater(this).checkUpdateFrom("index");

                }

            }
        } catch (Exception e) {
            Toast.makeText(this, "自动更新异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a one-button warning dialog with the given title. The content view goes into the
     * shared dialogContentView and the dialog into homeDialog, and the sure button dismisses
     * whatever homeDialog holds when tapped. Nothing is shown when instance is null, the app is
     * not in the foreground or this activity is finishing. setContentView comes after show because
     * the dialog installs its own layout when it is first shown and would replace content set
     * earlier.
     */
    public void dialogs(int item, String title) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        dialogContentView = inflater.inflate(R.layout.bind_phone_warning_dialog, null);
        final TextView title1 = (TextView) dialogContentView.findViewById(R.id.title1);
        final TextView sure = (TextView) dialogContentView.findViewById(R.id.sure);

        title1.setText(title);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeDialog.dismiss();
            }
        });


        homeDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        if (MainActivity.instance == null) {
            return;
        }

        if (CrashApplication.isForeground(MainActivity.instance) && !MainActivity.this.isFinishing()) {
            if (!homeDialog.isShowing()) {
                homeDialog.show();
            }

            homeDialog.setContentView(dialogContentView);

        }
    }


    /**
     * Reverses saveInfo: reads list_size entries named key0, key1 and so on from the tag
     * preferences, splits each at the colon into id and name, and returns them as one map inside a
     * one-element list. With nothing saved, list_size is 0 and the list holds one empty map. Each
     * slot below list_size must exist and contain a colon.
     */
    public List<HashMap<String, String>> getInfo(Context context, String key) {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        SharedPreferences preferences = context.getSharedPreferences("tag", Context.MODE_PRIVATE);

        HashMap<String, String> rs = new HashMap<String, String>();
        int size = preferences.getInt("list_size", 0);
        for (int i = 0; i < size; i++) {
            String[] accountPassword = preferences.getString(key + i, null).split(":");

            rs.put(accountPassword[0], accountPassword[1]);
        }

        // 将HashMap存入list中
        list.add(rs);
        return list;
    }


    /**
     * Reflection cache for saveFragmentState: the two superclass names that end its search, then
     * the mFragments value and its noteStateNotSaved method once found.
     */
    public String[] superClassNames = new String[]{"Activity", "FragmentActivity"};
    public Object fragmentManagerObject;
    public Method noteStateNotSavedMethod;

    /**
     * Builds and shows the home popup: an image loaded from img_url and a close button. Tapping
     * the image dismisses the popup and opens a screen chosen by an exact match on type; a type
     * matching no branch only closes it. Several types send guests to the login screen after a
     * toast. Touching outside does not close it, and it is shown under the same instance,
     * foreground and finishing checks as dialogs().
     */
    @SuppressWarnings({"RedundantArrayCreation"})
    public void show(int id, final String title, final String img_url, final String url, final String type) {
        Properties properties = new Properties();
        properties.setProperty("id", String.valueOf(id));

        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        dialogContentView = inflater.inflate(R.layout.home_vip_dialog, null);
        final ImageView qr_img = (ImageView) dialogContentView.findViewById(R.id.qr_img);
        final ImageView delete = (ImageView) dialogContentView.findViewById(R.id.delete);

        // The image arrives asynchronously and may be set after the dialog is already visible.
        loadQrImage(img_url, qr_img);
        qr_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // vipDialog is read at tap time, so this closes the dialog currently held in the
                // field.
                vipDialog.dismiss();
                if ("url".equals(type)) {
                    Intent it = new Intent(context, WebViewCommonActivity.class);
                    it.putExtra("url", url);
                    it.putExtra("title", title);
                    startActivity(it);
                } else if ("hongbao".equals(type)) {

                } else if ("upgradevip".equals(type)) {
                    // Guests get a login prompt; signed-in users record two analytics events and
                    // go to the purchase screen with productType upgradevip.
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent it = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(it);
                    } else {

                        AnalyticsEventUtil.sendCountlyEvent(TrackEvent.TO_APP_RECHARGE, PageSource.HOME_POP);

                        Map<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("appVersion", "Android" + CrashApplication.version);
                        parameters.put("appPlat", "Android");
                        parameters.put("countlySource", "home");
                        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", parameters, 1);

                        Intent it = new Intent(context, BuyOrSubscriptionActivity.class);
                        it.putExtra("productType", "upgradevip");
                        startActivity(it);
                    }
                } else if ("vipcard".equals(type)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent it = new Intent(context,
                                LoginByWxActivity.class);
                        startActivity(it);
                    } else {
                        Map<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("appVersion", "Android" + CrashApplication.version);
                        parameters.put("appPlat", "Android");
                        parameters.put("countlySource", "home");
                        Countly.sharedInstance().events().recordEvent("GIFTCARD", parameters, 1);
                        Intent intent = new Intent(getApplicationContext(),
                                VipCardActivity.class);
                        intent.putExtra("index", 0);
                        startActivity(intent);
                    }
                } else if ("task".equals(type)) {

                    AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_MISSIONCENTER, PageSource.HOME_POP);
                    Intent it = new Intent(context, TaskCenterActivity.class);
                    startActivity(it);
                } else if ("hxbd_list".equals(type)) {
                    AnalyticsEventUtil.sendCountlyEvent(TrackEvent.COURSE_LIST, PageSource.HOME_POP);
                    Intent it = new Intent(context, ActivityListActivity.class);
                    it.putExtra("series", "series=-1&phase=1303");
                    it.putExtra("title", "探索天赋优势");
                    it.putExtra("sid", -1);
                    it.putExtra("id", 0);
                    startActivity(it);
                } else if ("course_calendar".equals(type)) {
                    AnalyticsEventUtil.sendCountlyEvent(TrackEvent.COURSECALENDAR, PageSource.HOME_POP);
                    Intent it = new Intent(context, CalendarCouseActivity.class);
                    startActivity(it);
                } else if ("ohcard".equals(type)) {
                    AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_OHCARD, PageSource.HOME_POP);
                    Intent it = new Intent(context, OhCardActivity.class);
                    startActivity(it);
                } else if ("upgradeapp".equals(type)) {
                    AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_VIPUP, PageSource.HOME_POP);
                    Intent it = new Intent(context, BuyOrSubscriptionActivity.class);
                    it.putExtra("productType", "upgradevip");
                    startActivity(it);
                } else if ("coupon_index".equals(type)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent it = new Intent(context, LoginByWxActivity.class);
                        startActivity(it);
                    } else {
                        AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_COUPONCENTER, PageSource.HOME_POP);

                        Map<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("appVersion", "Android" + CrashApplication.version);
                        parameters.put("appPlat", "Android");
                        parameters.put("countlySource", "home");
                        Countly.sharedInstance().events().recordEvent("COUPONCENTER", parameters, 1);
                        Intent intent = new Intent(context, CouponCenterActivity.class);
                        startActivity(intent);
                    }
                } else if ("fm".equals(type)) {
                    // Three fm shapes: a sound page, an album page, or anything else for the FM
                    // home. A sound url must contain albumId= followed by digits and sound_
                    // followed by digits and a dot; for a url holding sound_12.html and
                    // albumId=5&x=1, albumId is 5 and trackId 12.
                    if (url.contains("/wap/fm/sound")) {
                        AnalyticsEventUtil.sendCountlyEvent(TrackEvent.ATVOICE_PLAY, PageSource.HOME_POP);
                        String[] albumIdSplit = url.split("albumId=");
                        String[] albumIdParts = albumIdSplit[1].split("&");
                        int albumId = Integer.parseInt(albumIdParts[0]);
                        String[] soundSplit = url.split("sound_");
                        String[] trackParts = soundSplit[1].split("\\.");
                        int trackId = Integer.parseInt(trackParts[0]);

                        Intent intent = new Intent(context, FMActivity.class);
                        intent.putExtra("albumId", albumId);
                        intent.putExtra("trackId", trackId);
                        intent.putExtra("flag", 4);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } else if (url.contains("/fm/album")) {
                        AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSEDETAIL, PageSource.HOME_POP);
                        // Takes the text between /fm/album/ and the first question mark, so a url
                        // holding /fm/album/34?from=home gives albumId 34; without a question mark
                        // the rest of the url must be the number.
                        String[] albumSplit = url.split("/fm/album/");
                        String[] albumParts = albumSplit[1].split("\\?");
                        int albumId = Integer.parseInt(albumParts[0]);

                        Map<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("appVersion", "Android" + CrashApplication.version);
                        parameters.put("appPlat", "Android");
                        Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", parameters, 1);

                        Intent intent = new Intent(context, V9FMAlbumDetailActivity.class);
                        intent.putExtra("albumid", albumId);
                        startActivity(intent);
                    } else {
                        AnalyticsEventUtil.sendCountlyEvent(TrackEvent.ATVOICE, PageSource.HOME_POP);
                        Intent intent = new Intent(context, FMHomeNewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipDialog.dismiss();
            }
        });
        // Created after the listeners are attached; they reach it through the field at tap time.
        vipDialog = new AlertDialog.Builder(this.context, R.style.home_dialog).create();

        if (MainActivity.instance != null && CrashApplication.isForeground(MainActivity.instance) && !MainActivity.this.isFinishing()) {
            if (!vipDialog.isShowing()) {
                vipDialog.show();
            }
            vipDialog.setCanceledOnTouchOutside(false);
            // Content is set after show for the same reason as in dialogs().
            vipDialog.setContentView(dialogContentView);
        }
    }


    /**
     * Downloads url through Volley and scales it so its width equals the screen width, keeping the
     * aspect ratio. height holds the bitmap's width and count its height; the scale is screen
     * width divided by bitmap width, applied to both axes. For example, a 540 by 300 image on a
     * 1080-pixel-wide screen gets scale 2.0 and becomes 1080 by 600. Errors are ignored, leaving
     * the ImageView as it was.
     */
    public final void loadQrImage(String url, final ImageView myImageView) {
        ImageRequest myImageRequest = new ImageRequest(url,
                new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap response) {

                        // 按屏幕宽度等比缩放
                        WindowManager manager = (WindowManager) getApplicationContext().
                                getSystemService(Context.WINDOW_SERVICE);
                        int width = manager.getDefaultDisplay().getWidth();
                        int height = response.getWidth();
                        int count = response.getHeight();

                        float scaleWidth = (float) width / height;

                        Matrix m = new Matrix();
                        m.postScale(scaleWidth, scaleWidth);
                        // Scales the whole source bitmap with filtering on, then copies the result
                        // to ARGB_4444 before display.
                        Bitmap resizeBitmap = Bitmap.createBitmap(response, 0, 0, height, count, m, true);
                        Bitmap smallBitmap = resizeBitmap.copy(Bitmap.Config.ARGB_4444, false);
                        myImageView.setImageBitmap(smallBitmap);

                    }
                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 60 s timeout and one retry; with backoff multiplier 1.0 the retry's timeout grows to 120
        // s.
        myImageRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        CrashApplication.getHttpQueue().add(myImageRequest);
    }

    /**
     * Downloads all address-book groups of the uid. On code 0, data.list fills groupNames and is
     * also stored raw under LOCAL_ADDRESS_BOOK_GROUP; any other code shows the server message in a
     * toast. Parse errors are printed and ignored.
     */
    public final void fetchAddressBookGroups() {

        String url = UrlBuilder.appendAppParams("https://api.sample.example/apiv3/app/a2i/addressbookgroup/list_all/" + app.getUid());
        AuthRequest request = new AuthRequest(context, Request.Method.GET, url, "addressbookgroup_list", false) {

            @Override
            public void onSuccess(String rs) {
                JSONObject apiJsonResult = null;
                try {
                    apiJsonResult = new JSONObject(rs);
                    int code = apiJsonResult.getInt("code");
                    String message = null;
                    if (code == 0) {
                        JSONArray addressBookGroups = null;
                        JSONObject data = apiJsonResult.getJSONObject("data");
                        addressBookGroups = data.getJSONArray("list");
                        cacheAddressBookGroups(addressBookGroups);
                        CrashApplication.getInstance().setProperty("LOCAL_ADDRESS_BOOK_GROUP", addressBookGroups.toString());
                    } else {
                        message = apiJsonResult.getString("message");
                        Toast.makeText(MainActivity.this.context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();

            }
        };
    }

    /**
     * Maps each group's id, as text, to its name in groupNames; ids already present are
     * overwritten and groups absent from the new list stay. The map is then appended to
     * groupHistory and persisted with saveInfo under the tagList prefix. A group that fails to
     * parse ends the loop: groups read before it stay in groupNames, but nothing is saved.
     */
    private void cacheAddressBookGroups(JSONArray addressBookGroupArray) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(
                    DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = addressBookGroupArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jobj = addressBookGroupArray.getJSONObject(i);
                AddressBookGroup abg = objectMapper.readValue(jobj.toString(), AddressBookGroup.class);

                groupNames.put(String.valueOf(abg.getId()), abg.getGroupName());

            }

            groupHistory.add(groupNames);
            saveInfo(context, tagListKey, groupHistory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The current tab tag, a localized MainTab title, is used as the fragment tag; the result is
     * null when no fragment has that tag.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
    }

    /**
     * Marks only the current tab view as selected. When the new tab is the ME tab, recognised by
     * its localized title, the tab_mes dot in every tab view is hidden, which clears the marker
     * set by getUnreadNotifiyCount. Each tab view must contain a tab_mes view for this to work.
     */
    @Override
    public void onTabChanged(String tabId) {
        int tabCount = mTabHost.getTabWidget().getTabCount();
        for (int i = 0; i < tabCount; ++i) {
            View view = mTabHost.getTabWidget().getChildAt(i);
            if (i == mTabHost.getCurrentTab()) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
            if (tabId.equals(context.getString(MainTab.ME.getTitleRes()))) {
                View indicator_mes = view.findViewById(R.id.tab_mes);
                indicator_mes.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing offline. On code 0 with a non-null data.isShowReddot of true, makes the tab_mes
     * dot of indicator 3 visible; false or missing leaves the dot as it is, so hiding is left to
     * onTabChanged. Runs on every resume.
     */
    public void getUnreadNotifiyCount() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        String url = null;
        url = UrlBuilder.appendAppParams("https://api.sample.example/apiv3/app/a2i/mc/unreadCount/" + app.getUid());
        AuthRequest request = new AuthRequest(context, Request.Method.GET, url, "mc_unreadCount", false) {

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        if (!jsonObject.getJSONObject("data").isNull("isShowReddot")) {
                            boolean isShowReddot = jsonObject.getJSONObject("data").getBoolean("isShowReddot");
                            if (isShowReddot) {
                                // Index 3 is the tab that handleLaunchIntent selects for page my.
                                View indicator = tabIndicatorViews.get(3);
                                if (indicator != null) {
                                    View indicator_mes = indicator.findViewById(R.id.tab_mes);
                                    indicator_mes.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError e) {
                e.printStackTrace();
            }

        };
    }

    /**
     * True when str consists of ASCII digits only; the star also accepts the empty string, so an
     * empty str gives true and 12a gives false. str must not be null.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }


}
