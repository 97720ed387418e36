/*
 * Acts as the app's main screen: it builds the bottom tab bar from the BottomTab enum, turns
 * launch extras and link URIs into tab switches or other screens, and starts background work once
 * the user is known. onCreate sets appContext, instance and member before initView, because tab
 * setup and link routing read them. Two delayed tasks run after 3 and 10 seconds: the push alias,
 * device registration and the version check. onResume decides between a trial image popup and a
 * server-driven popup from the days since activation. Both popups share dialogView and vipDialog,
 * and they show only while the static instance is in the foreground.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.MediaStore;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.home3.Callback;
import app.home3.DataInitializer;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.AppConfig;
import app.common.DateUtils;

import enums.EmCampaign;
import enums.PageSource;
import enums.TrackEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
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
import net.syrivik.mima96.activity.cm.V9MZYActivity;
import net.syrivik.mima96.activity.cm.V9TaskCenterActivity;
import net.syrivik.mima96.activity.coupon.V9CouponCenterActivity;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.activity.cp.V9CountActivity;
import net.syrivik.mima96.activity.cp.V9CountReportChildActivity;
import net.syrivik.mima96.activity.cp.V9CountReportChildVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportNVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;
import net.syrivik.mima96.activity.cp.V9CpIndexActivity;
import net.syrivik.mima96.activity.em.V9Em2025SpringActivity;
import net.syrivik.mima96.activity.FMActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.activity.fm.V9FMHomeActivity;
import net.syrivik.mima96.activity.fm.V9FmPackageBuyActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.uc.V10UserTagActivity;
import net.syrivik.mima96.activity.uc.V10UserTagSexActivity;
import net.syrivik.mima96.activity.xy.V10XyDetailActivity;
import net.syrivik.mima96.common.MusicService;
import net.syrivik.mima96.domain.AddressBookGroup;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.widget.MyFragmentTabHost;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.BottomTab;
import app.ui.DoubleBackExit;

import app.util.ActivityStack;
import app.util.AnalyticsEventUtil;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.HologramUrls;
import app.util.LocaleUtils;
import app.util.NetworkUtils;
import app.util.PrefsManager;
import app.util.ScreenshotObserver;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * The activity is its own tab-change listener and its own touch listener for every tab indicator,
 * which is how a tap on the already selected tab reaches that tab's fragment. DataInitializer is
 * met by initView, which does the setup, and an empty initData.
 */
@TargetApi(11)
public class MainActivityV9 extends FragmentActivity implements
        TabHost.OnTabChangeListener, DataInitializer, View.OnClickListener, View.OnTouchListener {
    /**
     * Besides log output, this tag is one of the two request tags cancelled on the shared Volley
     * queue in onDestroy.
     */
    public String logTag = this.getClass().getSimpleName();
    /**
     * Holds the activity itself, not the application context, so dialogs built on it get an
     * activity window. It stays null until onCreate runs.
     */
    public Context appContext;
    /**
     * Reflection cache for invalidateFragmentState. Once the method and fragmentHost are both
     * found, later calls invoke them directly instead of walking the class hierarchy again.
     */
    public Method noteStateMethod;
    public Object fragmentHost;
    public CrashApplication app = null;
    /**
     * One inflated indicator per tab, in BottomTab order, so an index here is also a tab index;
     * getUnreadNotifiyCount reads entry 3.
     */
    public List<View> tabViews = new ArrayList<View>();
    public SharedPreferences jpushPrefs;
    public String pendingPage = "";

    /**
     * Maps an address-book group id, as a string, to its group name; saveAddressBookGroups fills
     * it, and a repeated id overwrites the earlier name.
     */
    public HashMap<String, String> groupNames = new HashMap<String, String>();
    public String tagListKey = "tagList";
    /**
     * saveAddressBookGroups appends groupNames to this list on each call, and saveInfo reads only
     * element 0, which is therefore always the same map object as groupNames.
     */
    public List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    public ActivityStack statsManager;

    public Member member;

    /**
     * Request code used by requestWriteStoragePermission. onRequestPermissionsResult handles only
     * the value of the requestCode field (1), so results for this code, and for code 0 from
     * requestStoragePermission, go straight to super.
     */
    public static final int STORAGE_PERMISSION_REQUEST = 101;
    public MyFragmentTabHost mTabHost;

    public int requestCode = 1;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the instance being
     * destroyed, so an older instance cannot clear a newer one. The dialog methods refuse to show
     * anything while it is null.
     */
    public static MainActivityV9 instance;

    /**
     * Shared by show, trialShow and dialogs; each call inflates a fresh layout and overwrites the
     * previous one.
     */
    public View dialogView;
    public DoubleBackExit backKeyHandler;

    /**
     * Shared by show and trialShow. Each call replaces it with a new dialog, and the click
     * listeners read the field when clicked, so they dismiss whichever dialog was created last.
     */
    public AlertDialog vipDialog;
    public AlertDialog warningDialog;

    public Integer i;

    /**
     * Becomes true in onResume only when member is non-null, and false again in onStop and
     * onDestroy. The screenshot listener acts only while it is true.
     */
    public boolean isResumed;
    public boolean paused;
    public int vipFlag;

    public CharSequence title;
    public ScreenshotObserver screenshotOb;

    public View indicatorView;
    public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    public com.nostra13.universalimageloader.core.DisplayImageOptions configHolder;
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageCache = new FadeInDisplayListener();

    /**
     * Stop list for the superclass walk in invalidateFragmentState; the walk ends at the first
     * ancestor whose simple name equals either entry.
     */
    public String[] superClassNames = {
            "Activity", "FragmentActivity"
    };

    /**
     * Last parsed copy of the cached LOCAL_USER_INFOS JSON, written by loadLocalUserInfo.
     */
    public JSONObject json;

    /**
     * Overwritten by every getResult call; they hold the two parsed dates of the most recent
     * comparison.
     */
    public Calendar startDate;
    public Calendar endDate;

    /**
     * Filled from the version response by checkNewVersion just before ShowUpdateDialog reads them;
     * until then they are empty strings.
     */
    public String newVersionName = "";
    public String updateContent = "";
    public String downloadUrl = "";
    public String updateTip = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //状态栏融合
        StatusBarHelper.setStatusBar(this, true);
        // 确保tab不被导航键遮挡
        final View tabContainer = findViewById(R.id.tab_container);
        // Pads the bottom of the tab container by the navigation bar's inset height, for example
        // 48 pixels on a device whose bar reports 48, so the tabs sit above the system keys. The
        // insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(tabContainer, (v, insets) -> {
            v.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            return insets;
        });

        Log.i(logTag, "进来了9");

        // These three assignments must come before initView, because setupTabs resolves tab titles
        // through appContext and the link routing starts activities from it.
        app = CrashApplication.getInstance();
        appContext = MainActivityV9.this;
        instance = MainActivityV9.this;

        // A non-empty update_success extra on the launch intent triggers one centred toast saying
        // the update succeeded.
        String updateSuc = getIntent().getStringExtra("update_success");
        if (StringUtils.isNotEmpty(updateSuc)) {
            ToastUtil.showCenterToast(appContext, getString(R.string.info_updated_success));
        }

        mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);

        // This is a snapshot taken once here; fetchUserInfo later stores a new Member in the
        // application, but this field keeps the one read now, and onResume tests it.
        member = app.getCurrentUser();

        initView();

        this.statsManager = ActivityStack.getInstance();
        // Registers this activity on the shared ActivityStack; onDestroy only drops the local
        // reference.
        this.statsManager.push(this);
        // Despite its name, this call mainly sets up the screenshot observer; it requests storage
        // permission only on the path where listening cannot yet start.
        requestStoragePermission();

        // Applies the saved language first, then records the resulting locale code in AppConfig
        // for later use.
        LocaleUtils.applySavedLanguage(appContext);
        AppConfig.LANGUAGE_TAG = LocaleUtils.getLocaleCode(appContext);


        // The no-argument Handler binds to the looper of the current thread, here the main thread,
        // so both delayed tasks run on the UI thread.
        Handler handler = new Handler();
        // 3秒后执行
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                setJPushAlias();
                registerDevice();
                // Clears the full-screen flag in the FM preferences each time the app starts.
                PrefsManager pm = new PrefsManager(appContext, "FM");
                pm.putBoolean("FM_ISFULLSCREEN", false);
            }

        }, 3000);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                checkNewVersion();
            }

        }, 10000);

        Log.i(logTag, "Product Model: " + android.os.Build.MODEL + ","
                + android.os.Build.BRAND + "," + Build.VERSION.RELEASE);

        // Profile values are built with string concatenation, so a null name, email or phone
        // becomes the text "null". The picture value is stored as it comes, possibly null.
        Map<String, Object> user_info = new HashMap<String, Object>();

        if (member != null) {
            user_info.put("name", "" + member.getName());
            user_info.put("username", "" + member.getUsername());
            user_info.put("email", "" + member.getEmail());
            user_info.put("phone", "" + member.getMobilephone());
            user_info.put("gender", "" + member.getGender());
            user_info.put("picture", member.getPhotoM());
            user_info.put("byear", "" + member.getSolarYear());
            // A failure in the analytics SDK is only logged, so it cannot stop startup.
            try {
                Countly.sharedInstance().userProfile().setProperties(user_info);
                Countly.sharedInstance().userProfile().save();
            } catch (Exception e) {
                Log.i(logTag, "Error:" + e.getMessage());
            }
        }

        //language
        PrefsManager langPm = new PrefsManager(appContext, "locale");
        // First-run language setup: when no language name has been saved yet, the system language
        // becomes the saved choice and is applied at once. This runs after applySavedLanguage, so
        // on the first run that earlier call has no saved value to apply.
        if (StringUtils.isBlank(langPm.getString("name"))) {
            String systemCode = LocaleUtils.getSystemLanguageCode();
            langPm.putString("name", LocaleUtils.getLanguageTag());
            langPm.putString("value", systemCode);
            LocaleUtils.changeAppLanguage(appContext, systemCode);
            CrashApplication.language = LocaleUtils.getLocaleCode(appContext);
        }
    }

    @Override
    public void initView() {
        backKeyHandler = new DoubleBackExit(this);
        title = getTitle();
        // 初始化tabHost
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        setupTabs();

        Intent intent = getIntent();

        Log.i("TAG==", "" + intent);
        if (intent != null) {
            // On a cold launch register_infor opens V10UserTagActivity, while the same page value
            // arriving through onNewIntent opens V10UserTagSexActivity instead.
            if ((intent.getStringExtra("page") != null) && "register_infor".equals(intent.getStringExtra("page"))) {
                String TYPE = intent.getStringExtra("type");
                Intent launchIntent = new Intent(appContext, V10UserTagActivity.class);
                launchIntent.putExtra("type", TYPE);
                startActivity(launchIntent);
            }

            // Routing of a link URI on cold launch. It covers fewer hosts than handleDeepLink, and
            // here the activity host opens ActivityDetailNewActivity rather than
            // V9ActivityDetailActivity. A host that matches nothing is ignored.
            Uri uri = intent.getData();

            if (uri != null) {
                String host = uri.getHost();
                Log.i("TAG==", host);
                try {
                // hxbd opens the course list with a fixed series filter string, sid -1 and id 0,
                // the same values used by handleDeepLink and by the hxbd_list popup type.
                if ("hxbd".equals(host)) {
                    Intent launchIntent = new Intent(appContext, V9ActivityListActivity.class);
                    launchIntent.putExtra("series", "series=-1&phase=1303");
                    launchIntent.putExtra("title", "探索天赋优势");
                    launchIntent.putExtra("sid", -1);
                    launchIntent.putExtra("id", 0);
                    startActivity(launchIntent);
                } else if ("activity".equals(host)) {
                    //跳转到具体的课程详情页

                    Intent launchIntent = new Intent(appContext, ActivityDetailNewActivity.class);
                    // The id, albumId, trackId, year, month and day parameters must be decimal
                    // ints. Integer.parseInt throws on null or non-digits, and the catch below then
                    // skips the link.
                    launchIntent.putExtra("activityId", Integer.parseInt(uri.getQueryParameter("id")));

                    startActivity(launchIntent);
                } else if ("fm".equals(host)) {
                    //跳转到具体某一专辑的声音详情页
                    Intent launchIntent = new Intent(appContext, FMActivity.class);
                    launchIntent.putExtra("albumId", Integer.parseInt(uri.getQueryParameter("albumId")));
                    launchIntent.putExtra("trackId", Integer.parseInt(uri.getQueryParameter("trackId")));
                    launchIntent.putExtra("flag", 10);

                    startActivity(launchIntent);
                } else if ("count_report".equals(host)) {
                    //跳转到具体的测算报告页
                    int year = Integer.parseInt(uri.getQueryParameter("year"));
                    int mon = Integer.parseInt(uri.getQueryParameter("month"));
                    int day = Integer.parseInt(uri.getQueryParameter("day"));
                    if (CrashApplication.isPaidMember()) {
                        if (!CrashApplication.isChild(year, mon, day)) {
                            Intent launchIntent = new Intent(appContext, V9CountReportVipActivity.class);
                            Bundle extras = new Bundle();

                            // The adult branches parse the same query parameters again into a
                            // Bundle, while the child branches reuse year, mon and day; both
                            // produce the same integers.
                            extras.putInt("year", Integer.parseInt(uri.getQueryParameter("year")));
                            extras.putInt("month", Integer.parseInt(uri.getQueryParameter("month")));
                            extras.putInt("day", Integer.parseInt(uri.getQueryParameter("day")));

                            // control 1 and is_lunar false tell the report screen to treat the
                            // date as a solar date; the child screens get is_save false instead of
                            // a control value.
                            extras.putInt("control", 1);
                            extras.putBoolean("is_lunar", false);
                            launchIntent.putExtras(extras);
                            startActivity(launchIntent);
                        } else {
                            Intent launchIntent = new Intent().setClass(getApplicationContext(), V9CountReportChildVipActivity.class);
                            launchIntent.putExtra("year", year);
                            launchIntent.putExtra("month", mon);
                            launchIntent.putExtra("day", day);
                            launchIntent.putExtra("name", "");
                            launchIntent.putExtra("is_lunar", false);
                            launchIntent.putExtra("is_save", false);
                            startActivity(launchIntent);
                        }
                    } else {
                        if (!CrashApplication.isChild(year, mon, day)) {
                            Intent launchIntent = new Intent(appContext, V9CountReportNVipActivity.class);
                            Bundle extras = new Bundle();
                            extras.putInt("year", Integer.parseInt(uri.getQueryParameter("year")));
                            extras.putInt("month", Integer.parseInt(uri.getQueryParameter("month")));
                            extras.putInt("day", Integer.parseInt(uri.getQueryParameter("day")));
                            extras.putInt("control", 1);
                            extras.putString("name", "");
                            extras.putString("orderId", "");
                            extras.putString("addressbook_id", "");
                            extras.putBoolean("is_lunar", false);
                            launchIntent.putExtras(extras);
                            startActivity(launchIntent);
                        } else {
                            //儿童
                            Intent launchIntent = new Intent().setClass(getApplicationContext(), V9CountReportChildActivity.class);
                            launchIntent.putExtra("year", year);
                            launchIntent.putExtra("month", mon);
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
                    // 不处理
                } else if ("mzy".equals(host)) {
                    Intent launchIntent = new Intent(appContext, V9MZYActivity.class);
                    //从home进去入口
                    launchIntent.putExtra("from", "home");
                    startActivity(launchIntent);
                } else if ("vip_orders".equals(host) || "orders_app".equals(host)) {
                    //跳转到VIP中心
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("appVersion", "Android" + CrashApplication.version);
                    map.put("appPlat", "Android");
                    map.put("countlySource", "home");
                    Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", map, 1);
                    Intent launchIntent = new Intent(appContext, V9BuyVipActivity.class);
                    launchIntent.putExtra("productType", "home");
                    startActivity(launchIntent);
                } else if ("count".equals(host)) {
                    //跳转到测算页面
                    Intent launchIntent = new Intent(appContext, V9CountActivity.class);
                    launchIntent.putExtra("flag", 1);
                    startActivity(launchIntent);
                }
                } catch (NumberFormatException e) {
                    Log.i("TAG==", "invalid link parameter: " + uri);
                }

            }
        }


        // The listener is attached after this call, so this initial selection does not run
        // onTabChanged.
        mTabHost.setCurrentTab(0);

        mTabHost.setOnTabChangedListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * setIntent is not called, so getIntent keeps returning the launch intent, and only
     * handleDeepLink sees the new extras and URI.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Runs after super has written the state. It marks the fragment manager's state as not
        // saved again, so fragment work done after this callback is not treated as happening after
        // the state was saved.
        invalidateFragmentState();
    }

    /**
     * 设置tab
     */
    private void setupTabs() {
        // Tabs follow BottomTab declaration order. Indices are hard-wired elsewhere: 0 home, 1 VIP
        // icon, 2 untitled, 3 message dot, xy/xx and column list, 4 my. Reordering BottomTab
        // shifts all of these.
        BottomTab[] tabs = BottomTab.values();
        int numTabs = tabs.length;

        for (int i = 0; i < numTabs; i++) {
            BottomTab tab = tabs[i];
            // The tab tag is the localized title text. getCurrentFragment later looks the fragment
            // up by this same tag, so the tag depends on the language active when the tabs were
            // built.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(appContext.getString(tab.getTitleRes()));
            // Inflated with no parent, so the indicator gets its layout parameters only when the
            // tab widget adds it.
            View tabIndicator = LayoutInflater.from(getApplicationContext()).inflate(R.layout.v9_tab_indicator, null);
            tabViews.add(tabIndicator);
            TextView title = (TextView) tabIndicator.findViewById(R.id.tab_title);
            ImageView icon = (ImageView) tabIndicator.findViewById(R.id.tab_icon);

            icon.setImageResource(tab.getIconRes());
            // Tab 1 shows the VIP icon only when the current user exists and getIsVip is true; a
            // null flag counts as not VIP.
            if (i == 1) {
                Member currentUser = CrashApplication.getInstance().getCurrentUser();
                if (currentUser != null) {
                    if (currentUser.getIsVip() != null && currentUser.getIsVip()) {
                        icon.setImageResource(R.drawable.v9_tab_icon_vip2);
                    }
                }
            }

            //去掉tab的文字
            if (i == 2) {
                // Tab 2 shows only its icon; every other tab shows its localized title.
                title.setVisibility(View.GONE);
            } else {
                title.setText(appContext.getString(tab.getTitleRes()));
            }

            tabSpec.setIndicator(tabIndicator);

            // The factory returns an empty placeholder View; the screen for each tab is the class
            // passed to addTab just below.
            tabSpec.setContent(new TabHost.TabContentFactory() {

                @Override
                public View createTabContent(String tag) {
                    return new View(MainActivityV9.this);
                }
            });
            // The same negative bottom padding is set on every pass, so the result is the same as
            // setting it once.
            mTabHost.setPadding(0, 0, 0, -20);
            mTabHost.addTab(tabSpec, tab.getTargetClass(), null);
            View view = mTabHost.getTabWidget().getChildAt(i);
            // Every tab indicator gets this activity as touch listener, so onTouch sees each press
            // before the tab widget handles it.
            view.setOnTouchListener(this);
        }
        // Lowers the bottom padding of the current tab's indicator by 5 pixels. The loop runs over
        // the tab host's own children, not the tab count, but only the child at the current tab
        // index is changed.
        for (int i = 0; i < mTabHost.getChildCount(); i++) {
            View tabView = mTabHost.getTabWidget().getChildAt(i);
            if (i == mTabHost.getCurrentTab()) {
                tabView.setPadding(tabView.getPaddingLeft(), tabView.getPaddingTop(), tabView.getPaddingRight(), tabView.getPaddingBottom() - 5);
            }
        }
    }

    @Override
    public void onTabChanged(String tabId) {

        final int size = mTabHost.getTabWidget().getTabCount();
        for (int i = 0; i < size; i++) {
            View v = mTabHost.getTabWidget().getChildAt(i);
            if (i == mTabHost.getCurrentTab()) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the orientation is checked; an undefined orientation returns early and skips the
        // log, while portrait and landscape both reach it.
        int configChanges = newConfig.orientation;

        switch (configChanges) {
            case Configuration.ORIENTATION_PORTRAIT:
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            default:
                return;
        }

        Log.i("MainActivity", "版本切换了");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the onStop call so that the analytics SDK tracks the session for as long as
        // this screen is visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
        vipDialog = null;
        warningDialog = null;
        if (screenshotOb != null) {
            screenshotOb.stopListen();
        }
        isResumed = false;
        CrashApplication.getHttpQueue().cancelAll(logTag);
        CrashApplication.getHttpQueue().cancelAll("V9HomeFragment");

        //停止服务
        stopService(new Intent(this, MusicService.class));
        statsManager = null;
        if (mTabHost != null) {
            mTabHost = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isResumed = false;
        Countly.sharedInstance().onStop();
    }

    /**
     * Registers the device with the server for push delivery only when a network is available and
     * a user is logged in. A null push registration id ends the method with nothing sent.
     */
    private void registerDevice() {
        if (NetworkUtils.isNetworkAvailable(appContext)
                && CrashApplication.getInstance().getCurrentUser() != null) {
            final String deviceToken = JPushInterface.getRegistrationID(appContext);
            if (deviceToken == null) {
                return;
            }
            final String devicename = android.os.Build.PRODUCT;
            final String devicemodel = android.os.Build.BRAND;
            final String deviceversion = android.os.Build.VERSION.RELEASE;
            // ANDROID_ID is a per-device value from secure settings; String.valueOf below turns a
            // null into the text "null".
            final String deviceuid = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String UrlStr = "https://api.app.example/apiv3/app/a2i/device/sender";

            Map<String, String> map = new HashMap<String, String>();
            map.put("user_id", "" + CrashApplication.getInstance().getUid());
            map.put("devicetoken", deviceToken);
            map.put("deviceuid", String.valueOf(deviceuid));
            map.put("devicename", String.valueOf(devicename));
            map.put("devicemodel", String.valueOf(devicemodel));
            map.put("deviceversion", String.valueOf(deviceversion));
            map.put("appname", "mima96_android");
            map.put("appversion", getString(R.string.app_version_name));
            map.put("clientid", "Android");

            // appendAppParams adds the shared app parameters to the URL before the request is
            // built. The POST form carries the user id, push token, device details and app
            // version, and the server reply is only logged.
            UrlStr = UrlBuilder.appendAppParams(UrlStr);
            // 1: POST
            AuthRequest authRequest = new AuthRequest(appContext,
                    Request.Method.POST, UrlStr, "device_sender", map,
                    "", false) {

                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                }

                @Override
                public void onSuccess(String result) {
                    Log.i("result=", result);
                }
            };
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (member != null) {
            loadLocalUserInfo();
            getUnreadNotifiyCount();
            isResumed = true;
            if (member.getActivatedAt() != null) {
                // Logs only the date part of activatedAt, the text before the first space.
                Log.i("MainActivityV9", member.getActivatedAt().split(" ")[0]);
                Log.i("MainActivityV9.getTime", getTodayDate());
                int bjMinute = DateUtils.minutesDifference(member.getActivatedAt(), getTodayDate());
                // Whole days are found by integer division. For example, 7000 minutes gives
                // 7000/24/60 = 4, so the trial popup still applies; 7200 minutes gives 5, which
                // switches to the server popup.
                int bjDay = bjMinute / 24 / 60;
                boolean isPop = true;
                if (bjDay > 4) {
                    isPop = false;
                }
                Log.i("MainActivityV9.bjMinute", String.valueOf(bjMinute));

                if (isPop) {
                    PrefsManager pm = new PrefsManager(appContext, "trial");
                    String date = pm.getString("date");
                    // getResult returns 0 only when both strings parse to the same day, so the
                    // popup appears when the stored date is missing or from another day. Today's
                    // date is stored right after, which stops a second popup in the same GMT+8
                    // day.
                    if (getResult(getTodayDate(), date) != 0) {
                        popTrial(bjDay);
                        //保存日期
                        pm.putString("date", getTodayDate());
                    }
                } else {
                    SharedPreferences sharedPreferences = appContext.getSharedPreferences("red_check", Context.MODE_PRIVATE);
                    // The fallback "0000-00-00" is never today's date, so on the first check the
                    // comparison is non-zero and the request is sent.
                    String lastCheckDate = sharedPreferences.getString("time2", "0000-00-00");
                    int dayDiff = getResult(getTodayDate(), lastCheckDate);
                    // ajaxLoadList stores today's date under time2 once a reply is parsed, so
                    // later resumes on the same day skip the request.
                    if (dayDiff != 0) {
                        ajaxLoadList();
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results whose code equals the requestCode field (1) are handled here; a refusal
        // shows a short toast. All other codes are passed to super.
        if (requestCode == this.requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("quanxian", "onRequestPermissionsResult granted");
                return;
            }
            Log.i("quanxian", "onRequestPermissionsResult denied");
            Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Handles intents delivered to the running activity. A page extra first chooses a tab or
     * screen, then a link URI may open a further screen on top of it. Both are read from the same
     * intent, so one intent can do both.
     */
    private void handleDeepLink(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        // The NOTICE extra is considered only when the action is missing or is not ACTION_VIEW.
        if (action == null || !action.equals(Intent.ACTION_VIEW)) {
            if (intent.getBooleanExtra("NOTICE", false)) {
                handleNotice(intent);
            }
        }


        String page = intent.getStringExtra("page");
        Log.i("PAGE", "" + page);
        if ("my".equals(page)) {
            Log.i("TAG==", "" + "my".equals(page));
            // Page names map to fixed tab positions: my to 4, xy and xx to 3, vip to 1 and home to
            // 0, matching the BottomTab order. An unknown page changes nothing.
            mTabHost.setCurrentTab(4);
        } else if ("addressbook".equals(page)) {
            // 不处理
        } else if ("register_infor".equals(page)) {
            String TYPE = intent.getStringExtra("type");
            Intent launchIntent = new Intent(appContext, V10UserTagSexActivity.class);
            launchIntent.putExtra("type", TYPE);

            startActivity(launchIntent);
        } else if ("xy".equals(page)) {
            mTabHost.setCurrentTab(3);
        } else if ("xx".equals(page)) {
            //消息中心
            mTabHost.setCurrentTab(3);
        } else if ("vip".equals(page)) {
            mTabHost.setCurrentTab(1);
        } else if ("home".equals(page)) {
            mTabHost.setCurrentTab(0);
        }

        // Covers every host handled on cold launch except live, plus activity_index, fm_index,
        // fm_album, fm_track, cp_index, cp_intro and xy_detail. The VIP link here is recharge, not
        // vip_orders or orders_app.
        Uri uri = intent.getData();

        if (uri != null) {
            String host = uri.getHost();
            Log.i("TAG==", host);
            try {
            if ("hxbd".equals(host)) {
                Intent launchIntent = new Intent(appContext, V9ActivityListActivity.class);
                launchIntent.putExtra("series", "series=-1&phase=1303");
                launchIntent.putExtra("title", "探索天赋优势");
                launchIntent.putExtra("sid", -1);
                launchIntent.putExtra("id", 0);
                startActivity(launchIntent);
                return;
            } else if ("activity_index".equals(host)) {
                //课程列表

                Intent launchIntent = new Intent(appContext, V9ActivityListActivity.class);

                startActivity(launchIntent);
                return;
            } else if ("activity".equals(host)) {
                //跳转到具体的课程详情页

                Intent launchIntent = new Intent(appContext, V9ActivityDetailActivity.class);
                launchIntent.putExtra("activityId", Integer.parseInt(uri.getQueryParameter("id")));
                startActivity(launchIntent);
                return;
            } else if ("fm_index".equals(host)) {
                //音频列表页

                Intent launchIntent = new Intent(appContext, V9FMHomeActivity.class);


                startActivity(launchIntent);
                return;
            } else if ("fm_album".equals(host)) {
                //跳转到具体的音频详情页

                Intent launchIntent = new Intent(appContext, V9FMAlbumDetailActivity.class);
                // The album screen is given the key "albumid" in lowercase, while FMActivity gets
                // "albumId"; each key has to match what its screen reads.
                launchIntent.putExtra("albumid", Integer.parseInt(uri.getQueryParameter("albumId")));

                startActivity(launchIntent);
                return;
            } else if ("fm_track".equals(host)) {
                //跳转到具体某一专辑的声音详情页
                Intent launchIntent = new Intent(appContext, FMActivity.class);
                Log.i("fm.albumId", String.valueOf(uri.getQueryParameter("albumId")));
                Log.i("fm.trackId", String.valueOf(uri.getQueryParameter("trackId")));
                launchIntent.putExtra("albumId", Integer.parseInt(uri.getQueryParameter("albumId")));
                launchIntent.putExtra("trackId", Integer.parseInt(uri.getQueryParameter("trackId")));
                launchIntent.putExtra("flag", 10);

                startActivity(launchIntent);
                return;
            } else if ("count_report".equals(host)) {
                //跳转到具体的测算报告页
                int year = Integer.parseInt(uri.getQueryParameter("year"));
                int mon = Integer.parseInt(uri.getQueryParameter("month"));
                int day = Integer.parseInt(uri.getQueryParameter("day"));
                if (CrashApplication.isPaidMember()) {
                    if (!CrashApplication.isChild(year, mon, day)) {
                        Intent launchIntent = new Intent(appContext, V9CountReportVipActivity.class);
                        Bundle extras = new Bundle();

                        extras.putInt("year", Integer.parseInt(uri.getQueryParameter("year")));
                        extras.putInt("month", Integer.parseInt(uri.getQueryParameter("month")));
                        extras.putInt("day", Integer.parseInt(uri.getQueryParameter("day")));

                        extras.putInt("control", 1);
                        extras.putBoolean("is_lunar", false);
                        launchIntent.putExtras(extras);
                        startActivity(launchIntent);
                    } else {
                        Intent launchIntent = new Intent().setClass(getApplicationContext(), V9CountReportChildVipActivity.class);
                        launchIntent.putExtra("year", year);
                        launchIntent.putExtra("month", mon);
                        launchIntent.putExtra("day", day);
                        launchIntent.putExtra("name", "");
                        launchIntent.putExtra("is_lunar", false);
                        launchIntent.putExtra("is_save", false);
                        startActivity(launchIntent);
                    }
                } else {
                    if (!CrashApplication.isChild(year, mon, day)) {
                        Intent launchIntent = new Intent(appContext, V9CountReportNVipActivity.class);
                        Bundle extras = new Bundle();
                        extras.putInt("year", Integer.parseInt(uri.getQueryParameter("year")));
                        extras.putInt("month", Integer.parseInt(uri.getQueryParameter("month")));
                        extras.putInt("day", Integer.parseInt(uri.getQueryParameter("day")));
                        extras.putInt("control", 1);
                        extras.putString("name", "");
                        extras.putString("orderId", "");
                        extras.putString("addressbook_id", "");
                        extras.putBoolean("is_lunar", false);
                        launchIntent.putExtras(extras);
                        startActivity(launchIntent);
                    } else {
                        //儿童
                        Intent launchIntent = new Intent().setClass(getApplicationContext(), V9CountReportChildActivity.class);
                        launchIntent.putExtra("year", year);
                        launchIntent.putExtra("month", mon);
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
                Intent launchIntent = new Intent(appContext, V9MZYActivity.class);
                //从home进去入口
                launchIntent.putExtra("from", "home");
                startActivity(launchIntent);
            } else if ("recharge".equals(host)) {
                //跳转到VIP中心
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("appVersion", "Android" + CrashApplication.version);
                map.put("appPlat", "Android");
                map.put("countlySource", "home");
                Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", map, 1);
                Intent launchIntent = new Intent(appContext, V9BuyVipActivity.class);
                launchIntent.putExtra("productType", "home");
                startActivity(launchIntent);
            } else if ("count".equals(host)) {
                //跳转到测算页面
                Intent launchIntent = new Intent(appContext, V9CountActivity.class);
                launchIntent.putExtra("flag", 1);
                startActivity(launchIntent);
            } else if ("cp_index".equals(host)) {
                Intent launchIntent = new Intent(appContext, V9CpIndexActivity.class);
                startActivity(launchIntent);
            } else if ("cp_intro".equals(host)) {
                //跳转到产品简介页面
                int productId = Integer.parseInt(uri.getQueryParameter("productId"));
                Log.i("productId", String.valueOf(productId));
                if (productId <= 10) {
                    String url = HologramUrls.getIntroPagePath(appContext, productId);
                    Intent launchIntent = new Intent(appContext, V9TravelWebViewActivity.class);
                    launchIntent.putExtra("url", url);
                    launchIntent.putExtra("title", "");
                    startActivity(launchIntent);
                    return;
                }
            } else if ("xy_detail".equals(host)) {
                // The label is passed on unparsed, so a missing label reaches V10XyDetailActivity
                // as null instead of being stopped by the catch.
                String label = uri.getQueryParameter("label");
                Log.i("label", String.valueOf(label));

                Intent launchIntent = new Intent(appContext, V10XyDetailActivity.class);
                launchIntent.putExtra("label", label);
                launchIntent.putExtra("name", "");
                startActivity(launchIntent);
            }
            } catch (NumberFormatException e) {
                Log.i("TAG==", "invalid link parameter: " + uri);
            }
        }
    }

    /**
     * Formats the current instant as yyyy-MM-dd at a fixed GMT+08:00 offset, whatever the device
     * time zone. For example, at 17:00 UTC the result is already the next calendar day.
     */
    private String getTodayDate() {

        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        TimeZone timeZoneChina = TimeZone.getTimeZone("GMT+08:00");
        format.setTimeZone(timeZoneChina);

        Date now = new Date(System.currentTimeMillis());

        return format.format(now);
    }

    /**
     * Both strings are parsed at midnight GMT+8 and compared with Calendar.compareTo. The result
     * is only -1, 0 or 1, not a count of days, so callers can only test for equality or order. For
     * example, equal strings return 0 and an earlier start returns -1. If a string fails to parse,
     * its Calendar keeps the current time, which almost never equals a parsed midnight.
     */
    public int getResult(String startDay, String endDay) {
        java.text.DateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");// 格式化对象
        TimeZone timeZoneChina = TimeZone.getTimeZone("GMT+08:00");
        format.setTimeZone(timeZoneChina);

        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();

        try {
            startDate.setTime(format.parse(startDay));
            endDate.setTime(format.parse(endDay));

        } catch (java.text.ParseException e) {
            System.err.println("格式不正确");
        }

        int result = startDate.compareTo(endDate);

        return result;
    }

    public void popTrial(int day) {
        String url = "";
        // Picks the trial image by day: 2 or less, including 0, uses the first image, day 3 the
        // second and day 4 the third. Any other day leaves url empty and nothing is shown;
        // onResume calls this only with days of 4 or less.
        if (day <= 2) {
            url = "https://oss.app.example/upload/trial/trial_pop1.png";
        } else if (day == 3) {
            url = "https://oss.app.example/upload/trial/trial_pop4.png";
        } else if (day == 4) {
            url = "https://oss.app.example/upload/trial/trial_pop5.png";
        }
        if (StringUtils.isNotBlank(url)) {
            trialShow(0, "", url, "", "");
        }
    }

    /**
     * Asks the server for the unread-message flag and, when data.isShowReddot is true, shows the
     * red dot on tab 3. A null or false flag leaves the dot as it is; this method only ever makes
     * it visible.
     */
    public void getUnreadNotifiyCount() {
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            return;
        }

        String UrlStr = "https://api.app.example/apiv3/app/a2i/mc/unreadCount/" + app.getUid();
        UrlStr = UrlBuilder.appendAppParams(UrlStr);
        // 0: GET
        AuthRequest authRequest = new AuthRequest(appContext,
                Request.Method.GET, UrlStr, "mc_unreadCount", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);

                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 0) {
                        boolean isShowReddot = json.getJSONObject("data").isNull("isShowReddot") ? false : json.getJSONObject("data").getBoolean(
                                "isShowReddot");

                        if (isShowReddot) {
                            // If there are fewer than four tabs, get(3) throws and the catch below
                            // swallows it, so the dot is simply not shown.
                            View tabIndicator = tabViews.get(3);
                            if (tabIndicator != null) {
                                tabIndicator.findViewById(R.id.tab_mes).setVisibility(
                                        View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Fetches the server-driven home popup for the current user. A reply with success false still
     * records today's date, but a missing field throws before the date is saved, so the next
     * resume asks again.
     */
    public void ajaxLoadList() {

        String UrlStr = "https://api.app.example/apiv3/app/index/v11/popAct/"
                + CrashApplication.getInstance().getUid();

        UrlStr = UrlBuilder.appendAppParams(UrlStr);

        Log.i("url", UrlStr);
        // 0: GET
        AuthRequest authRequest = new AuthRequest(appContext,
                Request.Method.GET, UrlStr, "popAct", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);

                try {
                    JSONObject json = new JSONObject(result);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONObject data = json.getJSONObject("data");
                        // getBoolean throws when isShow is missing, which ends in the catch and
                        // skips saving the check date.
                        Boolean isShow = data.getBoolean("isShow");

                        if (isShow) {
                            int id = data.getInt("id");
                            String title = data.getString("title");
                            String thumb = data.getString("thumb");
                            String url = data.getString("url");
                            String type = data.getString("type");

                            // The popup needs id, title, thumb, url and type together; if any is
                            // missing, getInt or getString throws and nothing is shown.
                            show(id, title, thumb, url, type);
                        }
                    }

                    SharedPreferences redCheckPrefs = appContext.getSharedPreferences("red_check", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = redCheckPrefs.edit();
                    editor.putString("time2", getTodayDate());
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Shows the server popup image; tapping it dismisses the dialog and then opens a screen chosen
     * by type, and an unknown type only dismisses. The types upgradevip, vipcard, coupon_index,
     * column_index, column_buy and activity first send guests to the login screen with a warning
     * toast.
     */
    public void show(int id, String title, final String thumb, final String url, final String type) {
        Properties properties = new Properties();
        properties.setProperty("id", String.valueOf(id));
        dialogView = LayoutInflater.from(this).inflate(R.layout.home_vip_dialog, null);
        final ImageView qr_img = (ImageView) dialogView.findViewById(R.id.qr_img);
        final ImageView delete = (ImageView) dialogView.findViewById(R.id.delete);

        // The image arrives asynchronously, so the dialog may appear empty until the download
        // completes.
        loadImageInto(thumb, qr_img);
        qr_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                vipDialog.dismiss();
                if ("url".equals(type)) {
                    Intent intent = new Intent(appContext, V9TravelWebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", title);
                    startActivity(intent);
                } else if ("hongbao".equals(type)) {
                    // 不处理
                } else if ("upgradevip".equals(type)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(appContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        //跳转登录
                        Intent intent = new Intent(appContext, V9LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        // This branch records two analytics events: one through AnalyticsEventUtil
                        // and one sent straight to Countly with the version, platform and source.
                        AnalyticsEventUtil.sendCountlyEvent(TrackEvent.TO_APP_RECHARGE, PageSource.V9_HOME_POP);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("appVersion", "Android" + CrashApplication.version);
                        map.put("appPlat", "Android");
                        map.put("countlySource", "home");
                        Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", map, 1);
                        Intent intent = new Intent(appContext, V9BuyVipActivity.class);
                        intent.putExtra("productType", "upgradevip");
                        startActivity(intent);
                    }
                } else if ("vipcard".equals(type)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(appContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        //跳转登录
                        Intent intent = new Intent(appContext, V9LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("appVersion", "Android" + CrashApplication.version);
                        map.put("appPlat", "Android");
                        map.put("countlySource", "home");
                        Countly.sharedInstance().events().recordEvent("GIFTCARD", map, 1);

                        Intent intent = new Intent(getApplicationContext(), V9VipCardActivity.class);
                        intent.putExtra("index", 0);
                        startActivity(intent);
                    }
                } else if ("task".equals(type)) {
                    AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_MISSIONCENTER, PageSource.V9_HOME_POP);
                    Intent intent = new Intent(appContext, V9TaskCenterActivity.class);
                    startActivity(intent);
                } else if ("hxbd_list".equals(type)) {
                    AnalyticsEventUtil.sendCountlyEvent(TrackEvent.COURSE_LIST, PageSource.V9_HOME_POP);
                    Intent intent = new Intent(appContext, V9ActivityListActivity.class);
                    intent.putExtra("series", "series=-1&phase=1303");
                    intent.putExtra("title", "探索天赋优势");
                    intent.putExtra("sid", -1);
                    intent.putExtra("id", 0);
                    startActivity(intent);
                } else if ("course_calendar".equals(type)) {
                    AnalyticsEventUtil.sendCountlyEvent(TrackEvent.COURSECALENDAR, PageSource.V9_HOME_POP);
                    Intent intent = new Intent(appContext, V9CalendarCouseActivity.class);
                    startActivity(intent);
                } else if ("ohcard".equals(type)) {
                    AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_OHCARD, PageSource.V9_HOME_POP);
                    Intent intent = new Intent(appContext, OhCardActivity.class);
                    startActivity(intent);
                } else if ("upgradeapp".equals(type)) {
                    AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_VIPUP, PageSource.V9_HOME_POP);
                    Intent intent = new Intent(appContext, V9BuyVipActivity.class);
                    intent.putExtra("productType", "upgradevip");
                    startActivity(intent);
                } else if ("coupon_index".equals(type)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(appContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        //跳转登录
                        Intent intent = new Intent(appContext, V9LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_COUPONCENTER, PageSource.V9_HOME_POP);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("appVersion", "Android" + CrashApplication.version);
                        map.put("appPlat", "Android");
                        map.put("countlySource", "home");
                        Countly.sharedInstance().events().recordEvent("COUPONCENTER", map, 1);

                        Intent intent = new Intent(appContext, V9CouponCenterActivity.class);
                        startActivity(intent);
                    }
                } else if ("column_index".equals(type)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(appContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        //跳转登录
                        Intent intent = new Intent(appContext, V9LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        //专栏列表
                        SharedPreferences sp = appContext.getSharedPreferences("xx", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("page", "package");
                        editor.commit();

                        mTabHost.setCurrentTab(3);
                    }
                } else if ("column_buy".equals(type)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(appContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        //跳转登录
                        Intent intent = new Intent(appContext, V9LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        Intent launchIntent = new Intent(appContext, V9FmPackageBuyActivity.class);
                        launchIntent.putExtra("flag", 4);
                        // CLEAR_TOP with NEW_TASK: if the target is already in the back stack, the
                        // activities above it are removed instead of a second copy being stacked.
                        launchIntent.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(launchIntent);

                    }
                } else if ("activity".equals(type)) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(appContext, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        //跳转登录
                        Intent intent = new Intent(appContext, V9LoginByWxActivity.class);
                        startActivity(intent);
                    } else {
                        // The url must contain "/act/" followed by the numeric id. For example
                        // "…/act/123?from=pop" splits into "123?from=pop", then at "?" into "123",
                        // giving 123. A url with "/act" but no id never reaches startActivity.
                        if (url.contains("/act")) {
                            //课程详情页
                            AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSEDETAIL, PageSource.V9_HOME_POP);
                            String actTail = url.split("/act/")[1];
                            int activityId = Integer.parseInt(actTail.split("\\?")[0]);

                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("appVersion", "Android" + CrashApplication.version);
                            map.put("appPlat", "Android");
                            Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", map, 1);

                            Intent launchIntent = new Intent(appContext, V9ActivityDetailActivity.class);
                            launchIntent.putExtra("activityId", activityId);
                            startActivity(launchIntent);
                        }
                    }
                } else if ("fm".equals(type)) {
                    // The track id is the text after "sound_" up to the first dot, and the album
                    // id is the text after "albumId=" up to the next "&". For example
                    // "sound_45.html?albumId=7&from=x" gives trackId 45 and albumId 7.
                    if (url.contains("/wap/fm/sound")) {
                        //音频详情
                        AnalyticsEventUtil.sendCountlyEvent(TrackEvent.ATVOICE_PLAY, PageSource.V9_HOME_POP);
                        String albumIdTail = url.split("albumId=")[1];
                        int albumId = Integer.parseInt(albumIdTail.split("&")[0]);
                        String soundTail = url.split("sound_")[1];
                        int trackId = Integer.parseInt(soundTail.split("\\.")[0]);


                        Intent launchIntent = new Intent(appContext, FMActivity.class);
                        launchIntent.putExtra("albumId", albumId);
                        launchIntent.putExtra("trackId", trackId);
                        launchIntent.putExtra("flag", 4);
                        launchIntent.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(launchIntent);
                    } else if (url.contains("/fm/album")) {
                        //跳转到具体的音频详情页
                        AnalyticsEventUtil.sendCountlyEvent(TrackEvent.AT_ONLINECOURSEDETAIL, PageSource.V9_HOME_POP);
                        // The album id is the text between "/fm/album/" and the first "?"; for
                        // example "/fm/album/88?src=pop" gives 88.
                        String albumTail = url.split("/fm/album/")[1];
                        int albumid = Integer.parseInt(albumTail.split("\\?")[0]);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("appVersion", "Android" + CrashApplication.version);
                        map.put("appPlat", "Android");
                        Countly.sharedInstance().events().recordEvent("ATVOICE_CHECK", map, 1);

                        Intent launchIntent = new Intent(appContext, V9FMAlbumDetailActivity.class);
                        launchIntent.putExtra("albumid", albumid);

                        startActivity(launchIntent);
                    } else {
                        //音频列表页
                        AnalyticsEventUtil.sendCountlyEvent(TrackEvent.ATVOICE, PageSource.V9_HOME_POP);
                        Intent launchIntent = new Intent(appContext, V9FMHomeActivity.class);
                        launchIntent.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(launchIntent);
                    }
                } else if (EmCampaign.EM_2025SPRING.getValue().equals(type)) {
                    Intent launchIntent = new Intent(appContext, V9Em2025SpringActivity.class);
                    startActivity(launchIntent);
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                vipDialog.dismiss();
            }
        });
        // A new dialog is created on every call. It is shown only while the static instance is
        // set, the app is in the foreground and this activity is not finishing; otherwise it is
        // created but never shown.
        vipDialog = new AlertDialog.Builder(appContext, R.style.home_dialog) .create();

        if (instance != null && CrashApplication.isForeground(instance) && !isFinishing()) {
            if (!vipDialog.isShowing()) {
                vipDialog.show();
            }
            vipDialog.setCanceledOnTouchOutside(false);
            // The custom view is set after show, so it replaces the layout the dialog puts in
            // place when it is first shown.
            vipDialog.setContentView(dialogView);
        }
    }

    /**
     * Same dialog build and show gate as show, but tapping the image only dismisses it, and a long
     * press saves the image to the gallery. The write-permission request runs on every call,
     * whether or not the dialog was shown.
     */
    public void trialShow(int id, String title, final String thumb, final String url, final String type) {
        dialogView = LayoutInflater.from(this).inflate(R.layout.home_vip_dialog, null);
        final ImageView qr_img = (ImageView) dialogView.findViewById(R.id.qr_img);
        final ImageView delete = (ImageView) dialogView.findViewById(R.id.delete);

        loadImageInto(thumb, qr_img);
        qr_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                vipDialog.dismiss();

            }
        });
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                vipDialog.dismiss();
            }
        });
        vipDialog = new AlertDialog.Builder(appContext, R.style.home_dialog) .create();

        if (instance != null && CrashApplication.isForeground(instance) && !isFinishing()) {
            if (!vipDialog.isShowing()) {
                vipDialog.show();
            }
            vipDialog.setCanceledOnTouchOutside(false);
            vipDialog.setContentView(dialogView);
        }

        requestWriteStoragePermission();

        qr_img.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                saveImage(qr_img);
                return true;
            }
        });
    }

    /**
     * Downloads the image through Volley into the given view, scaled to the full screen width with
     * the aspect ratio kept. A failed download is ignored, so the view stays empty.
     */
    private void loadImageInto(String url, final ImageView imageView) {

        ImageRequest ir = new ImageRequest(url,
                new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap response) {
                        //根据屏幕宽度缩放图片
                        //首先获取屏幕宽度
                        WindowManager wm = (WindowManager) getApplicationContext()
                                .getSystemService(Context.WINDOW_SERVICE);
                        int width = wm.getDefaultDisplay().getWidth();

                        //bitmap宽度
                        int bitmapWidth = response.getWidth();

                        //获取bitmap高度
                        int bitmapHeigth = response.getHeight();

                        // 取得想要缩放的matrix参数
                        Matrix matrix = new Matrix();

                        //因为宽度是固定的，所以缩放的宽度比例应该与屏幕一致
                        float scale = (float) width / bitmapWidth;
                        matrix.postScale(scale, scale);

                        // The scaled bitmap is copied to ARGB_4444 without mutability, which
                        // stores two bytes per pixel instead of four.
                        response = Bitmap.createBitmap(response, 0, 0, bitmapWidth, bitmapHeigth, matrix, true).copy(Bitmap.Config.ARGB_4444, false);
                        imageView.setImageBitmap(response);
                        return;
                    }

                }, 0, 0, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError response) {
                    }
                });

        // 60-second timeout, one retry and a backoff multiplier of 1.0, so the retry also waits up
        // to 60 seconds.
        ir.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // No tag is set on this request, so neither cancelAll call in onDestroy matches it.
        CrashApplication.getHttpQueue().add(ir);
    }

    /**
     * Requires the view to hold a BitmapDrawable, which is what loadImageInto sets.
     * MediaStore.insertImage returns null on failure, which picks the failure toast.
     */
    private void saveImage(final ImageView imageView) {
        // 获取ImageView中的Bitmap对象
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

        // 创建ContentResolver对象
        ContentResolver contentResolver = getContentResolver();

        // 保存Bitmap到MediaStore
        String imagePath = MediaStore.Images.Media.insertImage(contentResolver, bitmap, "Image_" + System.currentTimeMillis(), "Image saved from the app");

        if (imagePath != null) {
            // 保存成功
            Toast.makeText(this, getString(R.string.save_photo_success), Toast.LENGTH_SHORT).show();
        } else {
            // 保存失败
            Toast.makeText(this, getString(R.string.save_photo_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * WRITE_EXTERNAL_STORAGE is requested only on API 32 (S_V2) or lower and only when not yet
     * granted; newer versions skip the request entirely.
     */
    private void requestWriteStoragePermission() {
        // 检查是否已经授予写存储权限
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 如果没有授予写存储权限，则请求该权限
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
        }
    }

    /**
     * Uses the cached user JSON to decide whether a server fetch is needed: a missing cache, or
     * one lacking a non-null isVip or endDate, triggers fetchUserInfo. Cached text that is not
     * valid JSON throws into the catch, and then no fetch happens.
     */
    private void loadLocalUserInfo() {
        // 获取本地用户的数据
        try {
            String userInfo = app.getProperty("LOCAL_USER_INFOS");
            if (StringUtils.isNotBlank(userInfo)) {
                json = new JSONObject(userInfo);

                //本地数据不完整, 从后台获取用户信息
                if (!json.has("isVip") || json.isNull("isVip")
                        || !json.has("endDate") || json.isNull("endDate")) {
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
     * Refreshes the current user from the server and writes the result back to the
     * LOCAL_USER_INFOS cache that loadLocalUserInfo checks.
     */
    private void fetchUserInfo() {
        // 获取当前用户信息
        String getFullUrlStr = "https://api.app.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid();
        getFullUrlStr = UrlBuilder.appendAppParams(getFullUrlStr);
        // 0: GET
        AuthRequest getFullauthRequest = new AuthRequest(getApplicationContext(), Request.Method.GET, getFullUrlStr, "main_getFull", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    json = json.getJSONObject("data");
                    String userInfo = json.getString("user");
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Unknown JSON properties are ignored, so extra server fields do not stop the
                    // Member from being built.
                    Member member = objectMapper.readValue(userInfo.toString(), Member.class);
                    CrashApplication.getInstance().setCurrentUser(member);
                    // The Member is built before this merge, so only the cached JSON string
                    // carries isSubcompanyDeputy, not the Member object set just above.
                    if (!json.isNull("isSubcompanyDeputy")) {
                        JSONObject userObj = json.getJSONObject("user");
                        userObj.put("isSubcompanyDeputy", json.getBoolean("isSubcompanyDeputy"));
                        userInfo = userObj.toString();
                    }
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Sets the push alias to the user id as text once per install. A uid of 0, meaning no user
     * yet, is skipped. After one success the stored alias blocks any later call, even if the uid
     * changes.
     */
    public void setJPushAlias() {
        jpushPrefs = appContext.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        Log.i(logTag, "thread running!");
        String alias = String.valueOf(app.getUid());
        Log.i(logTag, "alias:" + alias);
        //没有获取到user_id时不进行别名设置
        String isSetAlias = jpushPrefs.getString("alias", null);
        if ((!"0".equals(alias)) && isSetAlias == null) {
            JPushInterface.setAlias(getApplicationContext(), CrashApplication.getInstance().getUid(), alias);
            SharedPreferences.Editor editor = jpushPrefs.edit();
            editor.putString("alias", alias);
            editor.commit();
        }
    }

    // 通过反射调用父类 mFragments 的 noteStateNotSaved()
    private void invalidateFragmentState() {
        try {
            if (noteStateMethod != null && fragmentHost != null) {
                noteStateMethod.invoke(fragmentHost);
                return;
            }

            Class<?> superClass = getClass();
            // Starting from the runtime class, the walk climbs until a class named Activity or
            // FragmentActivity is found; for this class the first step already reaches
            // FragmentActivity.
            do {
                superClass = superClass.getSuperclass();
            } while (!superClassNames[0].equals(superClass.getSimpleName()) && !superClassNames[1].equals(superClass.getSimpleName()));

            Field mFragments = getDeclaredFieldOf(superClass, "mFragments");
            if (mFragments != null) {
                fragmentHost = mFragments.get(MainActivityV9.this);
                noteStateMethod = findDeclaredMethod(fragmentHost, "noteStateNotSaved");
                if (noteStateMethod != null) {
                    noteStateMethod.invoke(fragmentHost);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Searches the object's class and then each superclass, stopping before Object, and returns
     * the first declared method with that name and those parameter types, whatever its visibility.
     * It returns null if none matches. The method is not made accessible here.
     */
    private Method findDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        Class<?> cls = object.getClass();
        Method method;
        while (cls != Object.class) {
            try {
                method = cls.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {
                // 基类中没找到该方法，继续到父类中找。
            }
            cls = cls.getSuperclass();
        }

        return null;
    }

    /**
     * Looks only in the given class, not its ancestors, and makes the field accessible. A null
     * class or a missing field ends in NoSuchFieldException for the caller.
     */
    private Field getDeclaredFieldOf(Class<?> claxx, String name) throws NoSuchFieldException {
        if (claxx == null) {
            throw new NoSuchFieldException();
        }
        Field field;
        try {
            field = claxx.getDeclaredField(name);
            field.setAccessible(true);
        } finally {
            claxx.getSuperclass();
        }
        return field;
    }


    /**
     * Parses each group into the shared map and saves the whole map under tagListKey. Any failure
     * stops the loop; groups already added stay in groupNames, but nothing is saved for that call.
     */
    private void saveAddressBookGroups(JSONArray addressBookGroupsJson) {
        ObjectMapper objectMapper;
        try {
            objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            for (int i = 0, len = addressBookGroupsJson.length(); i < len; i++) {
                AddressBookGroup addressBookGroup = objectMapper.readValue(addressBookGroupsJson.getJSONObject(i)
                        .toString(), AddressBookGroup.class);
                groupNames.put(String.valueOf(addressBookGroup.getId()),addressBookGroup.getGroupName());
            }
            list.add(groupNames);
            this.saveInfo(appContext, tagListKey, list);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Shows a one-button warning dialog with msg as its text. The same show gate as the popups
     * applies, so while the app is in the background the dialog is created but not shown.
     */
    public void dialogs(final int ret, final String msg) {

        dialogView = LayoutInflater.from(appContext).inflate(R.layout.bind_phone_warning_dialog, null);
        final TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        final TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        title1.setText(msg);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();
            }
        });
        warningDialog = new AlertDialog.Builder(appContext, R.style.home_dialog) .create();

        if (instance != null && CrashApplication.isForeground(instance) && !isFinishing()) {
            if (!warningDialog.isShowing()) {
                warningDialog.show();
            }
            warningDialog.setContentView(dialogView);
        }
    }


    /**
     * The pattern allows zero or more digits and must match the whole string, so "" returns true,
     * "123" true, and "-1" or "1.5" false.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    // 保存数据的方法，我们需要拿到SharedPreferences对象
    public void saveInfo(Context context, String key, List<HashMap<String, String>> dataList) {

        SharedPreferences sp = context.getSharedPreferences("tag", Context.MODE_PRIVATE);
        // 创建Editor对象
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("list_size", dataList.get(0).size());

        int i = 0;
        // 遍历集合拿到数据
        for (Map.Entry<String, String> m : dataList.get(0).entrySet()) {
            //  通过循环赋值给一个sp的存储文件key拼接i的方式
            editor.putString(key + i, m.getKey() + ":" + m.getValue());
            i++;
        }

        //通过editor这个对象的提交完成数据的保存
        editor.commit();
    }

    /**
     * Creates the screenshot observer on every device except two brands compared by upper-cased
     * name. On those brands screenshotOb stays null, which onDestroy checks.
     */
    private void requestStoragePermission() {
        String brand = Build.BRAND;

        if (!"HUAWEI".equals(brand.toUpperCase()) && !"HONOR".equals(brand.toUpperCase())) {
            screenshotOb = ScreenshotObserver.newInstance(appContext);
            screenshotOb.setListener(new ScreenshotObserver.ScreenshotListener() {
                @Override
                public void onScreenshot(final String pathName) {
                    // Screenshots taken while this screen is not resumed are ignored. Otherwise
                    // the dialog screen opens and a 5-second timer closes it through its static
                    // instance, if that instance is still set.
                    if (isResumed) {
                        Log.i("TAG=", pathName);
                        if (StringUtils.isNotBlank(pathName)) {
                            Intent intent = new Intent(appContext, ScreenShotDialogActivity.class);
                            intent.putExtra("path", pathName);
                            startActivity(intent);

                            final CountDownTimer cc = new CountDownTimer(5000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    if (ScreenShotDialogActivity.instance != null) {
                                        ScreenShotDialogActivity.instance.finish();
                                    }
                                }
                            }.start();
                        }
                    }


                }
            });
            // Listening starts right away before API 23 and, on API 23 and later, when no request
            // is needed. When the rationale should be shown, nothing is requested and listening
            // does not start. When permission is requested here with code 0, listening does not
            // start in this call either.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissionsList = new ArrayList<>();

                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Log.i("quanxian.", "22");
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
                        && ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    Log.i("quanxian.", "11");
                } else {
                    Log.i("quanxian.", "33");
                    screenshotOb.startListen();
                }
                if (permissionsList.size() != 0) {
                    Log.i("quanxian.", "44");
                    androidx.core.app.ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), 0);
                }
            } else {
                screenshotOb.startListen();
            }
        }
    }

    /**
     * Fetches the version info from the URL in the checknew_url resource, without the shared app
     * parameters. A dialog is offered only when the server sets isCheckIndex and its version
     * number is higher than the installed versionCode.
     */
    public void checkNewVersion() {
        // 服务器地址
        String network_path = getString(R.string.checknew_url);
        // 0: GET
        new AuthRequest(appContext, Request.Method.GET, network_path, "new_version",
                false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("response=", result);
                try {
                    double this_version = getVersionCode();

                    // Encoding with ISO-8859-1 and decoding as UTF-8 turns each character back
                    // into its single byte and reads those bytes as UTF-8. A body whose UTF-8
                    // bytes were read as Latin-1 comes back as the right text; characters outside
                    // Latin-1 become "?" first.
                    result = URLDecoder.decode(URLEncoder.encode(result, "iso8859-1"), "UTF-8");
                    JSONObject json = new JSONObject(result);
                    // The integer version is compared as a double. For example, installed 95
                    // against server 96 with isCheckIndex true shows the dialog, while 96 against
                    // 96 does not.
                    double version_code = Double.parseDouble(json
                            .getInt("version") + "");
                    boolean version_check = json.getBoolean("isCheckIndex");
                    if (version_check) {
                        /**
                         * 判断若是有新版本则提示用户
                         */
                        if (this_version < version_code) {
                            newVersionName = json.getString("name");
                            downloadUrl = json.getString("downloadUrl");
                            updateContent = json.getString("content");
                            updateTip = json.getString("tip");

                            ShowUpdateDialog();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * The message joins the new version name, the trimmed update content and the trimmed tip with
     * line breaks. Download opens downloadUrl through ACTION_VIEW, usually in a browser, and Later
     * only dismisses.
     */
    public void ShowUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.soft_update_title);
        builder.setMessage(getString(R.string.soft_update_newversion) + "：" + newVersionName
                + "\n" + getString(R.string.soft_update_content) + "：\n" + updateContent.trim() + "\n" + updateTip.trim());

        builder.setPositiveButton(R.string.soft_update_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                startActivity(intent);
            }
        });

        builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 获取用户应用当前的版本号
     *
     * @return
     */
    private double getVersionCode() {
        try {
            double verCode = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), 0).versionCode;
            return verCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back presses go to DoubleBackExit, and its result tells the system whether the press
            // was consumed.
            return backKeyHandler.handleKeyEvent(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void handleNotice(Intent intent) {
        if (intent == null) {
            return;
        }
        intent.getBooleanExtra("NOTICE", false);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v.equals(mTabHost.getCurrentTabView())) {
                    Fragment fragment = getCurrentFragment();
                    if(fragment==null) return false;
                    if (fragment instanceof Callback) {
                        ((Callback) fragment).invoke();
                        return true;
                    }
                }
        }
        return false;
    }

    private Fragment getCurrentFragment() {
        // The current tab tag is the localized title given to newTabSpec; the lookup returns null
        // if that fragment has not been added yet, which onTouch treats as nothing to do.
        String currentFragTag = mTabHost.getCurrentTabTag();
        return getSupportFragmentManager().findFragmentByTag(currentFragTag);
    }
}
