/*
 * Shows the member's orders in seven tabs inside a ViewPager. Each tab is a ListView with
 * pull-to-refresh and a footer that loads more rows when the user scrolls to the bottom. For each
 * order kind the activity keeps a parallel set of fields: backing list, adapter, page number,
 * loading and no-more flags, and footer views. One get...List method per kind requests a page,
 * maps each element of data.list with Jackson, and appends the rows, or replaces them on page 1,
 * before notifying the adapter. Page numbers are raised before a scroll-triggered request and
 * lowered again (never below 1) when it fails, so a retry asks for the same page. Tab buttons,
 * swipes, pull-to-refresh, the course search box and broadcast actions all lead into switchView or
 * these fetch methods, and getViewHongbao may open dialogGift once its request answers.
 */
package net.syrivik.mima96.activity.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.LocaleUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import order.EbillOrderAdapter2;
import order.EnrollAdapter;
import order.FmOrderAdapter;
import order.FmPackageOrderAdapter;
import order.GuideOrderAdapter;
import order.ReportOrderAdapter2;
import order.VipOrderAdapter;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.domain.Enroll;
import net.syrivik.mima96.domain.GuideOrder;
import net.syrivik.mima96.domain.HongbaoRecord;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.OrderApp;
import net.syrivik.mima96.domain.ReportOrder;
import net.syrivik.mima96.domain.ebill.EbillOrder;
import net.syrivik.mima96.domain.fm.FmOrder;
import net.syrivik.mima96.domain.fm.FmPackageOrder;

import androidx.viewpager.widget.PagerAdapter;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity hosting the order tabs; its public fields are read and written from the anonymous
 * listeners and request callbacks declared inside it.
 */
public class V9MyOrderActivity extends Activity {
    public ImageButton backButton;
    public LayoutInflater layoutInflater;
    
    public Context context;
    public Member currentMember;
    public String searchText = "";
    
    /**
     * Static handle to the live activity. onDestroy clears it only while it still points at the
     * instance being destroyed, so a newer instance that already replaced it keeps its reference.
     */
    public static V9MyOrderActivity instance;

    /**
     * Backing lists handed to the adapters in initAdapters. They are never reassigned, only
     * cleared and appended to, so each adapter keeps seeing the same list object and needs just
     * notifyDataSetChanged after a change.
     */
    public List<Enroll> enrollList = new ArrayList<>();
    public List<FmOrder> fmOrderList = new ArrayList<>();
    public List<OrderApp> orderAppList = new ArrayList<>();
    public List<ReportOrder> reportOrderList = new ArrayList<>();
    public List<EbillOrder> ebillOrderList = new ArrayList<>();
    public List<GuideOrder> guideOrderList = new ArrayList<>();
    public List<FmPackageOrder> packageOrderList = new ArrayList<>();
    public ListView courseListView;
    public ListView atListView;
    public ListView xufeiListView;
    public ListView reportListView;
    public ListView ebillListView;
    public ListView zixunListView;
    public ListView packageListView;
    public SwipeRefreshLayout courseRefresh;
    public SwipeRefreshLayout atRefresh;
    public SwipeRefreshLayout xufeiRefresh;
    public SwipeRefreshLayout reportRefresh;
    public SwipeRefreshLayout zixunRefresh;
    public SwipeRefreshLayout ebillRefresh;
    public SwipeRefreshLayout packageRefresh;
    public EnrollAdapter courseAdapter;
    public FmOrderAdapter atAdapter;
    public VipOrderAdapter xufeiAdapter;
    public ReportOrderAdapter2 reportAdapter;
    public EbillOrderAdapter2 ebillAdapter;
    public GuideOrderAdapter zixunAdapter;
    public FmPackageOrderAdapter packageAdapter;
    
    /**
     * Loading flags block a second scroll-triggered page request while one is in flight. Both a
     * success and an error set them back to false, and pull-to-refresh sets them to true before
     * its own request.
     */
    public Boolean courseLoading = false;
    public Boolean atLoading = false;
    public Boolean xufeiLoading = false;
    public Boolean reportLoading = false;
    public Boolean zixunLoading = false;
    /**
     * No-more flags turn true when a page after the first comes back with an empty list.
     * Afterwards the scroll listeners stop asking for pages until a pull-to-refresh (or, for
     * courses, a search change) resets the flag to false.
     */
    public Boolean courseNoMore = false;
    public Boolean atNoMore = false;
    public Boolean xufeiNoMore = false;
    public Boolean reportNoMore = false;
    public Boolean zixunNoMore = false;
    public int userId;
    /**
     * Page numbers are 1-based. A value of 1 makes the next successful response clear the matching
     * list and refill it instead of appending.
     */
    public int coursePage = 1;
    public int atPage = 1;
    public int xufeiPage = 1;
    public int reportPage = 1;
    public int zixunPage = 1;
    public int ebillPage = 1;
    public int packagePage = 1;
    public TextView courseFooterText;
    public TextView atFooterText;
    public TextView xufeiFooterText;
    public TextView reportFooterText;
    public TextView zixunFooterText;
    public TextView ebillFooterText;
    public TextView packageFooterText;
    public ProgressBar courseFooterProgress;
    public ProgressBar atFooterProgress;
    public ProgressBar xufeiFooterProgress;
    public ProgressBar reportFooterProgress;
    public ProgressBar zixunFooterProgress;
    public ProgressBar ebillFooterProgress;
    public ProgressBar packageFooterProgress;
    public ProgressBar loadingProgress;
    public HorizontalScrollView tabScrollView;
    public TextView courseButton;
    public TextView atButton;
    public TextView xufeiButton;
    public TextView reportButton;
    public TextView ebillButton;
    public TextView zixunButton;
    public TextView packageButton;
    public View courseImage;
    public View atImage;
    public View xufeiImage;
    public View reportImage;
    public View ebillImage;
    public View zixunImage;
    public View packageImage;
    public RelativeLayout searchTopLayout;
    public EditText searchEdit;
    /**
     * Tab shown first. onCreate fills it from the intent's "index" extra and may then override it
     * from the "type" extra.
     */
    public int initialTab = 0;


    public ArrayList<View> pageViews;

    public ViewPager viewPager;
    /**
     * These values are ViewPager positions. They match the order in which initView adds the tab
     * views to pageViews, which is not the order the tab views are inflated in. Changing one side
     * alone would show one tab's list under another tab's highlight.
     */
    public static final int TAB_COURSE = 0;
    public static final int TAB_AT = 1;
    public static final int TAB_EBILL = 2;
    public static final int TAB_XUFEI = 3;
    public static final int TAB_REPORT = 4;
    public static final int TAB_PACKAGE = 5;
    public static final int TAB_ZIXUN = 6;
    /**
     * Raw "type" extra from the launching intent, or null when the intent has none.
     */
    public String pageType = "";
    public Boolean ebillLoading = false;
    public Boolean ebillNoMore = false;
    public Boolean packageLoading = false;
    public Boolean packageNoMore = false;
    public AlertDialog giftDialog;
    public View giftView;
    public boolean flagOne = false;
    public boolean flagTwo = false;
    public boolean flagThree = false;
    public boolean flagFour = false;
    /**
     * Reloads a single list from page 1 when another screen broadcasts one of the actions
     * registered in onCreate. Both report actions reload the report list.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("report_list2_refresh")) {
                // Only the page is reset here; the loading and no-more flags keep their current
                // values, and the page-1 response then clears and refills the list.
                reportPage = 1;
                getReportList();
            } else if (action.equals("report_list1_refresh")) {
                reportPage = 1;
                getReportList();
            } else if (action.equals("refresh_enroll")) {
                coursePage = 1;
                getCourseList();
            } else if (action.equals("fm_list_refresh")) {
                atPage = 1;
                getAtList();
            } else if (action.equals("order_list_refresh")) {
                zixunPage = 1;
                getZixunList();
            } else if (action.equals("ebill_list_refresh")) {
                ebillPage = 1;
                getEbillList();
            } else if (action.equals("package_list_refresh")) {
                packagePage = 1;
                getPackageList();
            }
        }
    };

    /**
     * Applies the status bar style through StatusBarHelper; onCreate calls it last, after every
     * view and request has been set up.
     */
    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this,true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Startup order: read the member and intent, build views, attach adapters and listeners,
        // start all fetches, then style the status bar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_my_order_index);
        LocaleUtils.applySavedLanguage(this);
        this.context = this;
        // A static reference to the current instance, set before any view is built and cleared in
        // onDestroy.
        instance = this;
        // Eight actions are listed here. onReceive compares the action string against them one by
        // one and ignores any action it has no branch for.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("report_list2_refresh");
        intentFilter.addAction("report_list1_refresh");
        intentFilter.addAction("refresh_enroll");
        intentFilter.addAction("course_list_refresh");
        intentFilter.addAction("fm_list_refresh");
        intentFilter.addAction("order_list_refresh");
        intentFilter.addAction("ebill_list_refresh");
        intentFilter.addAction("package_list_refresh");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity instance.
        registerReceiver(refreshReceiver,intentFilter,RECEIVER_EXPORTED);
        // Member and uid come from the application singleton. userId is then put into the path or
        // query of every list request URL.
        this.currentMember = CrashApplication.getInstance().getCurrentUser();
        this.userId = CrashApplication.getInstance().getUid();
        // Get initial tab from intent
        initialTab = getIntent().getIntExtra("index", TAB_COURSE);
        // Example: an intent with index 0 and type "cp" ends with initialTab = TAB_REPORT (4). A
        // type such as "other" matches no branch, so the index extra stays in effect.
        pageType = getIntent().getStringExtra("type");
        // isNotBlank is false for null, empty or whitespace-only values, so a missing "type" extra
        // leaves the "index" value untouched.
        if (StringUtils.isNotBlank(pageType)) {
            if ("course".equals(pageType)) {
                initialTab = TAB_COURSE;
            } else if ("fm".equals(pageType)) {
                initialTab = TAB_AT;
            } else if ("vip".equals(pageType)) {
                initialTab = TAB_XUFEI;
            } else if ("cp".equals(pageType)) {
                initialTab = TAB_REPORT;
            } else if ("ebill".equals(pageType)) {
                initialTab = TAB_EBILL;
            } else if ("zixun".equals(pageType)) {
                initialTab = TAB_ZIXUN;
            } else if ("package".equals(pageType)) {
                initialTab = TAB_PACKAGE;
            }
        }
        // The order matters. initView finds every view, initAdapters needs those list views and
        // calls switchView, and bindEvents attaches listeners to the buttons and refresh layouts
        // found in initView.
        initView();
        initAdapters();
        bindEvents();
        // All seven lists are requested at startup, whichever tab is shown first. The tab buttons
        // later refetch only a list that is still empty.
        getXufeiList();
        getCourseList();
        getReportList();
        getAtList();
        getZixunList();
        getEbillList();
        getPackageList();
        // Runs alongside the list requests; a response holding a hongbao object opens the gift
        // dialog over whichever tab is visible.
        getViewHongbao();

        initSystemBar();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so broadcasts no longer reach this finished
        // activity.
        unregisterReceiver(refreshReceiver);
        // Checks identity first, because a newer instance may have set instance in its own
        // onCreate before this one is destroyed.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the Countly analytics session for this activity; onStop ends it, keeping the two
        // calls paired with the visible lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Looks up the header views and builds the seven tab pages. Every page comes from one shared
     * list layout, so each page's ListView, refresh layout and footer is found inside that page's
     * own root.
     */
    public void initView() {
        this.layoutInflater = getLayoutInflater();
        this.backButton = findViewById(R.id.back_btn);
        this.courseButton = findViewById(R.id.course_btn);
        this.atButton = findViewById(R.id.at_btn);
        this.xufeiButton = findViewById(R.id.xufei_btn);
        this.reportButton = findViewById(R.id.report_btn);
        this.ebillButton = findViewById(R.id.ebill_btn);
        this.zixunButton = findViewById(R.id.zixun_btn);
        this.packageButton = findViewById(R.id.package_btn);
        this.courseImage = findViewById(R.id.course_img);
        this.atImage = findViewById(R.id.at_img);
        this.xufeiImage = findViewById(R.id.xufei_img);
        this.reportImage = findViewById(R.id.report_img);
        this.ebillImage = findViewById(R.id.ebill_img);
        this.zixunImage = findViewById(R.id.zixun_img);
        this.packageImage = findViewById(R.id.package_img);
        this.searchTopLayout = findViewById(R.id.search_top);
        this.searchEdit = findViewById(R.id.search);
        this.loadingProgress = findViewById(R.id.loading_pb);
        this.viewPager = findViewById(R.id.viewPager);
        this.tabScrollView = findViewById(R.id.horizontalScrollView);

        // Inflate the tab contents
        pageViews = new ArrayList<>();
        // Each tab gets its own inflation of the same layout. The ids inside repeat across tabs,
        // so the list views and refresh layouts below must be looked up on each tab's root, not on
        // the activity.
        View courseTabView = layoutInflater.inflate(R.layout.v9_my_order_list, null);
        View atTabView = layoutInflater.inflate(R.layout.v9_my_order_list, null);
        View xufeiTabView = layoutInflater.inflate(R.layout.v9_my_order_list, null);
        View reportTabView = layoutInflater.inflate(R.layout.v9_my_order_list, null);
        View ebillTabView = layoutInflater.inflate(R.layout.v9_my_order_list, null);
        View zixunTabView = layoutInflater.inflate(R.layout.v9_my_order_list, null);
        View packageTabView = layoutInflater.inflate(R.layout.v9_my_order_list, null);

        // pageViews index equals the TAB_ constant of the same name. The ebill page therefore sits
        // at position 2 even though it is inflated after the report page.
        pageViews.add(courseTabView);    // TAB_COURSE
        pageViews.add(atTabView);        // TAB_AT
        pageViews.add(ebillTabView);     // TAB_EBILL
        pageViews.add(xufeiTabView);     // TAB_XUFEI
        pageViews.add(reportTabView);    // TAB_REPORT
        pageViews.add(packageTabView);   // TAB_PACKAGE
        pageViews.add(zixunTabView);     // TAB_ZIXUN

        // Each findViewById runs on one tab's root, so the identical R.id.listView resolves to a
        // different ListView per tab.
        courseListView = courseTabView.findViewById(R.id.listView);
        atListView = atTabView.findViewById(R.id.listView);
        xufeiListView = xufeiTabView.findViewById(R.id.listView);
        reportListView = reportTabView.findViewById(R.id.listView);
        zixunListView = zixunTabView.findViewById(R.id.listView);
        ebillListView = ebillTabView.findViewById(R.id.listView);
        packageListView = packageTabView.findViewById(R.id.listView);

        // Setup SwipeRefreshLayouts
        courseRefresh = courseTabView.findViewById(R.id.swipe_refresh_layout_home);
        atRefresh = atTabView.findViewById(R.id.swipe_refresh_layout_home);
        xufeiRefresh = xufeiTabView.findViewById(R.id.swipe_refresh_layout_home);
        reportRefresh = reportTabView.findViewById(R.id.swipe_refresh_layout_home);
        zixunRefresh = zixunTabView.findViewById(R.id.swipe_refresh_layout_home);
        ebillRefresh = ebillTabView.findViewById(R.id.swipe_refresh_layout_home);
        packageRefresh = packageTabView.findViewById(R.id.swipe_refresh_layout_home);

        // Every refresh spinner gets the same four colors in the same order; only the layout it is
        // set on differs.
        courseRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        atRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        xufeiRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        reportRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        zixunRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        ebillRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        packageRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Setup footers
        LinearLayout courseFooter = (LinearLayout) layoutInflater.inflate(R.layout.v9_listview_footer, null, false);
        // A separate footer is inflated for each list, because a single View can have only one
        // parent and so cannot be added to seven lists.
        LinearLayout atFooter = (LinearLayout) layoutInflater.inflate(R.layout.v9_listview_footer, null, false);
        LinearLayout xufeiFooter = (LinearLayout) layoutInflater.inflate(R.layout.v9_listview_footer, null, false);
        LinearLayout reportFooter = (LinearLayout) layoutInflater.inflate(R.layout.v9_listview_footer, null, false);
        LinearLayout zixunFooter = (LinearLayout) layoutInflater.inflate(R.layout.v9_listview_footer, null, false);
        LinearLayout ebillFooter = (LinearLayout) layoutInflater.inflate(R.layout.v9_listview_footer, null, false);
        LinearLayout packageFooter = (LinearLayout) layoutInflater.inflate(R.layout.v9_listview_footer, null, false);
        // The progress bar and text are kept per list, so each fetch can show or hide its own
        // footer without touching the others.
        courseFooterProgress = courseFooter.findViewById(R.id.list_footer_progress);
        atFooterProgress = atFooter.findViewById(R.id.list_footer_progress);
        xufeiFooterProgress = xufeiFooter.findViewById(R.id.list_footer_progress);
        reportFooterProgress = reportFooter.findViewById(R.id.list_footer_progress);
        zixunFooterProgress = zixunFooter.findViewById(R.id.list_footer_progress);
        ebillFooterProgress = ebillFooter.findViewById(R.id.list_footer_progress);
        packageFooterProgress = packageFooter.findViewById(R.id.list_footer_progress);
        courseFooterText = courseFooter.findViewById(R.id.tvFooterMore);
        atFooterText = atFooter.findViewById(R.id.tvFooterMore);
        xufeiFooterText = xufeiFooter.findViewById(R.id.tvFooterMore);
        reportFooterText = reportFooter.findViewById(R.id.tvFooterMore);
        zixunFooterText = zixunFooter.findViewById(R.id.tvFooterMore);
        ebillFooterText = ebillFooter.findViewById(R.id.tvFooterMore);
        packageFooterText = packageFooter.findViewById(R.id.tvFooterMore);
        // Footers are added here, before initAdapters sets the adapters. A footer then counts in
        // the ListView's getCount(), which the scroll listeners use to spot the bottom.
        courseListView.addFooterView(courseFooter);
        atListView.addFooterView(atFooter);
        xufeiListView.addFooterView(xufeiFooter);
        reportListView.addFooterView(reportFooter);
        zixunListView.addFooterView(zixunFooter);
        ebillListView.addFooterView(ebillFooter);
        packageListView.addFooterView(packageFooter);
    }

    /**
     * Installs the pager adapter, shows the initial tab, binds each list to its adapter, then adds
     * the scroll and page-change listeners.
     */
    public final void initAdapters() {
        PageViewAdapter pagerAdapter = new PageViewAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Runs before the page-change listener is added, so this first selection reaches
        // switchView directly and not through onPageSelected.
        switchView(initialTab);  // Use initial tab (may be set from intent)
        // Each adapter receives the field list itself, so later clear and add calls on that list
        // are what the adapter displays after notifyDataSetChanged.
        courseAdapter = new EnrollAdapter(context, enrollList);
        courseListView.setAdapter(courseAdapter);
        
        atAdapter = new FmOrderAdapter(context, fmOrderList);
        atListView.setAdapter(atAdapter);
        
        xufeiAdapter = new VipOrderAdapter(context, orderAppList);
        xufeiListView.setAdapter(xufeiAdapter);
        
        reportAdapter = new ReportOrderAdapter2(context, reportOrderList);
        reportListView.setAdapter(reportAdapter);
        
        zixunAdapter = new GuideOrderAdapter(context, guideOrderList);
        zixunListView.setAdapter(zixunAdapter);
        
        ebillAdapter = new EbillOrderAdapter2(context, ebillOrderList);
        ebillListView.setAdapter(ebillAdapter);
        
        packageAdapter = new FmPackageOrderAdapter(context, packageOrderList);
        packageListView.setAdapter(packageAdapter);
        
        // The scroll listeners need the list views from initView and are added only after the
        // adapters are in place.
        initScrollListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }


            @Override
            public void onPageSelected(int position) {
                // A swipe goes through switchView so the tab highlight, strip scroll and search
                // bar follow the page. switchView then sets the page that is already current.
                switchView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Serves the seven prebuilt views from pageViews. Nothing is inflated on demand, so a list
     * keeps its rows and scroll state while its page is off screen.
     */
    public class PageViewAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup viewPager, int position, Object object) {
            // Removes the same view that instantiateItem added for this position; the view stays
            // in pageViews and is added again when the pager needs it.
            viewPager.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            // Always the size of pageViews, seven after initView.
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup viewPager, int position) {
            // Returns the page view itself as the key object, which is what isViewFromObject
            // checks.
            viewPager.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison is enough because instantiateItem uses the view itself as the
            // key.
            return view == object;
        }
    }

    /**
     * Adds one bottom-of-list pager per tab, all with the same rule. Example: 15 rows plus the
     * footer give getCount() = 16, so loading starts when the list comes to rest with the footer
     * at position 15 as the last visible item. A list with 9 rows plus footer never passes the
     * threshold below.
     */
    public final void initScrollListeners() {
        courseListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only checks when scrolling stops, so a fling past the bottom asks for one page,
                // not one per scroll event.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int length = view.getLastVisiblePosition();
                    // The last visible position must be at least 10, so short lists whose rows all
                    // fit on screen do not fire a page request on every idle event.
                    if (length >= 10) {
                        int lastPosition = view.getLastVisiblePosition();
                        // getCount() includes the footer, so this is the footer's position and the
                        // test passes only when the footer is on screen.
                        int lastItemPosition = view.getCount() - 1;
                        if (lastPosition == lastItemPosition) {
                            Log.i("isCourseLoad",String.valueOf(courseLoading));
                            Log.i("isCourseNoMore",String.valueOf(courseNoMore));
                            // Skips the request while a previous page is still loading, or after
                            // an empty later page has set courseNoMore.
                            if (!courseLoading && !courseNoMore) {
                                // The page is raised before the request; getCourseList reads
                                // coursePage to build its URL, and the error paths lower it again
                                // so the next scroll retries this page.
                                coursePage++;
                                courseLoading = true;
                                courseFooterProgress.setVisibility(View.VISIBLE);
                                courseFooterText.setText(getString(R.string.jmui_loading));
                                getCourseList();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Same bottom-detection and guard logic as the course list, applied to the at list's own
        // page, flags and footer.
        atListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int length = view.getLastVisiblePosition();
                    if (length >= 10) {
                        int lastPosition = view.getLastVisiblePosition();
                        int lastItemPosition = view.getCount() - 1;
                        if (lastPosition == lastItemPosition) {
                            if (!atLoading && !atNoMore) {
                                atPage++;
                                atLoading = true;
                                atFooterProgress.setVisibility(View.VISIBLE);
                                atFooterText.setText(getString(R.string.jmui_loading));
                                getAtList();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Same rule again for the xufei list; here the footer text is set before the progress bar
        // is shown, which has no effect on the result.
        xufeiListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int length = view.getLastVisiblePosition();
                    if (length >= 10) {
                        int lastPosition = view.getLastVisiblePosition();
                        int lastItemPosition = view.getCount() - 1;
                        if (lastPosition == lastItemPosition) {
                            if (!xufeiLoading && !xufeiNoMore) {
                                xufeiPage++;
                                xufeiLoading = true;
                                xufeiFooterText.setText(getString(R.string.jmui_loading));
                                xufeiFooterProgress.setVisibility(View.VISIBLE);
                                getXufeiList();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Same rule for the report list, using reportPage and its flags.
        reportListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int length = view.getLastVisiblePosition();
                    if (length >= 10) {
                        int lastPosition = view.getLastVisiblePosition();
                        int lastItemPosition = view.getCount() - 1;
                        if (lastPosition == lastItemPosition) {
                            if (!reportLoading && !reportNoMore) {
                                reportPage++;
                                reportLoading = true;
                                reportFooterProgress.setVisibility(View.VISIBLE);
                                reportFooterText.setText(getString(R.string.jmui_loading));
                                getReportList();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Same rule for the zixun list, using zixunPage and its flags.
        zixunListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int length = view.getLastVisiblePosition();
                    if (length >= 10) {
                        int lastPosition = view.getLastVisiblePosition();
                        int lastItemPosition = view.getCount() - 1;
                        if (lastPosition == lastItemPosition) {
                            if (!zixunLoading && !zixunNoMore) {
                                zixunPage++;
                                zixunLoading = true;
                                zixunFooterProgress.setVisibility(View.VISIBLE);
                                zixunFooterText.setText(getString(R.string.jmui_loading));
                                getZixunList();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Same rule for the ebill list, using ebillPage and its flags.
        ebillListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int length = view.getLastVisiblePosition();
                    if (length >= 10) {
                        int lastPosition = view.getLastVisiblePosition();
                        int lastItemPosition = view.getCount() - 1;
                        if (lastPosition == lastItemPosition) {
                            if (!ebillLoading && !ebillNoMore) {
                                ebillPage++;
                                ebillLoading = true;
                                ebillFooterProgress.setVisibility(View.VISIBLE);
                                ebillFooterText.setText(getString(R.string.jmui_loading));
                                getEbillList();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Same rule for the package list, using packagePage and its flags.
        packageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int length = view.getLastVisiblePosition();
                    if (length >= 10) {
                        int lastPosition = view.getLastVisiblePosition();
                        int lastItemPosition = view.getCount() - 1;
                        if (lastPosition == lastItemPosition) {
                            if (!packageLoading && !packageNoMore) {
                                packagePage++;
                                packageLoading = true;
                                packageFooterProgress.setVisibility(View.VISIBLE);
                                packageFooterText.setText(getString(R.string.jmui_loading));
                                getPackageList();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    /**
     * Wires the back button, the seven tab buttons, the seven pull-to-refresh layouts and the
     * course search box.
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the activity; onDestroy then unregisters the receiver and clears instance.
                finish();
            }
        });

        courseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab button switches first and refetches only while its list is empty, using
                // the page value currently stored, so a tab whose first page was empty asks for
                // that same page again.
                switchView(TAB_COURSE);
                if (enrollList.size() == 0) {
                    getCourseList();
                }
            }
        });

        atButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView(TAB_AT);
                if (fmOrderList.size() == 0) {
                    getAtList();
                }
            }
        });

        xufeiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView(TAB_XUFEI);
                if (orderAppList.size() == 0) {
                    getXufeiList();
                }
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView(TAB_REPORT);
                if (reportOrderList.size() == 0) {
                    getReportList();
                }
            }
        });

        ebillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView(TAB_EBILL);
                if (ebillOrderList.size() == 0) {
                    getEbillList();
                }
            }
        });

        packageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView(TAB_PACKAGE);
                if (packageOrderList.size() == 0) {
                    getPackageList();
                }
            }
        });

        zixunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView(TAB_ZIXUN);
                if (guideOrderList.size() == 0) {
                    getZixunList();
                }
            }
        });

        // Pull-to-refresh starts over: page 1 makes the response replace the list, and clearing
        // the no-more flag lets bottom paging resume afterwards.
        courseRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                coursePage = 1;
                courseNoMore = false;
                // Marked as loading so a scroll reaching the footer during the refresh does not
                // send a second request for another page.
                courseLoading = true;
                courseFooterText.setText(getString(R.string.jmui_loading));
                courseFooterProgress.setVisibility(View.VISIBLE);
                getCourseList();
            }
        });

        atRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                atPage = 1;
                atNoMore = false;
                atLoading = true;
                atFooterText.setText(getString(R.string.jmui_loading));
                atFooterProgress.setVisibility(View.VISIBLE);
                getAtList();
            }
        });

        xufeiRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                xufeiPage = 1;
                xufeiNoMore = false;
                xufeiLoading = true;
                xufeiFooterText.setText(getString(R.string.jmui_loading));
                xufeiFooterProgress.setVisibility(View.VISIBLE);
                getXufeiList();
            }
        });

        reportRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reportPage = 1;
                reportNoMore = false;
                reportLoading = true;
                reportFooterText.setText(getString(R.string.jmui_loading));
                reportFooterProgress.setVisibility(View.VISIBLE);
                getReportList();
            }
        });

        zixunRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                zixunPage = 1;
                zixunNoMore = false;
                zixunLoading = true;
                zixunFooterText.setText(getString(R.string.jmui_loading));
                zixunFooterProgress.setVisibility(View.VISIBLE);
                getZixunList();
            }
        });

        ebillRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ebillPage = 1;
                ebillNoMore = false;
                ebillLoading = true;
                ebillFooterText.setText(getString(R.string.jmui_loading));
                ebillFooterProgress.setVisibility(View.VISIBLE);
                getEbillList();
            }
        });

        packageRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                packagePage = 1;
                packageNoMore = false;
                packageLoading = true;
                packageFooterText.setText(getString(R.string.jmui_loading));
                packageFooterProgress.setVisibility(View.VISIBLE);
                getPackageList();
            }
        });
        // Attached last, after the views and the other listeners exist; from then on every edit
        // reloads the course list.
        this.searchEdit.addTextChangedListener(searchWatcher);
    }

    /**
     * Refilters the course list as the user types; only afterTextChanged does real work, the other
     * two methods log or do nothing.
     */
    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i("TextWater before",String.valueOf(s));

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i("TextWater after", String.valueOf(s));
            // All spaces are removed, so "ab c" is sent as "abc". getCourseList appends the result
            // to the URL's q parameter as it stands.
            searchText = String.valueOf(s).replace(" ", "");
            // A new search restarts from page 1 with paging re-enabled, so the response replaces
            // the rows shown for the old text. Each edit sends its own request.
            coursePage = 1;
            courseNoMore = false;
            getCourseList();
        }
    };

    //切换视图
    public void switchView(int viewIndex) {
        // Switch to the view via ViewPager
        viewPager.setCurrentItem(viewIndex);

        // Hide indicators
        this.courseImage.setVisibility(View.INVISIBLE);
        // Every indicator and label is reset before the chosen one is marked, so exactly one tab
        // looks selected. An index outside 0 to 6 leaves none marked and the search bar unchanged.
        this.atImage.setVisibility(View.INVISIBLE);
        this.xufeiImage.setVisibility(View.INVISIBLE);
        this.reportImage.setVisibility(View.INVISIBLE);
        this.ebillImage.setVisibility(View.INVISIBLE);
        this.packageImage.setVisibility(View.INVISIBLE);
        this.zixunImage.setVisibility(View.INVISIBLE);

        // Reset text colors
        courseButton.setTextColor(getResources().getColor(R.color.v9_default_color));
        // The default color is applied to all seven labels; only the selected one is switched to
        // purple below.
        atButton.setTextColor(getResources().getColor(R.color.v9_default_color));
        xufeiButton.setTextColor(getResources().getColor(R.color.v9_default_color));
        reportButton.setTextColor(getResources().getColor(R.color.v9_default_color));
        ebillButton.setTextColor(getResources().getColor(R.color.v9_default_color));
        packageButton.setTextColor(getResources().getColor(R.color.v9_default_color));
        zixunButton.setTextColor(getResources().getColor(R.color.v9_default_color));

        // Highlight selected tab
        if (viewIndex == TAB_COURSE) {
            // Course, at, xufei and ebill scroll the tab strip to its left end, and report,
            // package and zixun to its right end, keeping the selected label on screen. Only the
            // course tab shows the search bar.
            tabScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            this.courseImage.setVisibility(View.VISIBLE);
            this.courseButton.setTextColor(getResources().getColor(R.color.v9_default_purple));
            searchTopLayout.setVisibility(View.VISIBLE);
        } else if (viewIndex == TAB_AT) {
            tabScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            this.atImage.setVisibility(View.VISIBLE);
            this.atButton.setTextColor(getResources().getColor(R.color.v9_default_purple));
            searchTopLayout.setVisibility(View.GONE);
        } else if (viewIndex == TAB_XUFEI) {
            tabScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            this.xufeiImage.setVisibility(View.VISIBLE);
            this.xufeiButton.setTextColor(getResources().getColor(R.color.v9_default_purple));
            searchTopLayout.setVisibility(View.GONE);
        } else if (viewIndex == TAB_REPORT) {
            // Report uses FOCUS_RIGHT, moving the strip to its right end for this tab.
            tabScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            this.reportImage.setVisibility(View.VISIBLE);
            this.reportButton.setTextColor(getResources().getColor(R.color.v9_default_purple));
            searchTopLayout.setVisibility(View.GONE);
        } else if (viewIndex == TAB_EBILL) {
            tabScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            this.ebillImage.setVisibility(View.VISIBLE);
            this.ebillButton.setTextColor(getResources().getColor(R.color.v9_default_purple));
            searchTopLayout.setVisibility(View.GONE);
        } else if (viewIndex == TAB_PACKAGE) {
            tabScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            this.packageImage.setVisibility(View.VISIBLE);
            this.packageButton.setTextColor(getResources().getColor(R.color.v9_default_purple));
            searchTopLayout.setVisibility(View.GONE);
        } else if (viewIndex == TAB_ZIXUN) {
            tabScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            this.zixunImage.setVisibility(View.VISIBLE);
            this.zixunButton.setTextColor(getResources().getColor(R.color.v9_default_purple));
            searchTopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the course URL from userId, the fixed -1 segment, coursePage and searchText. Example:
     * userId 42, page 2 and search "abc" give .../enroll/list/42/-1/2?q=abc, which then goes
     * through UrlBuilder.appendAppParams.
     */
    public void getCourseList() {
        String courseListUrl = "https://api.orders.example/apiv3/app/a2i/ec2/enroll/list/" + userId + "/-1/" + coursePage + "?q=" + searchText;
        String course_url = UrlBuilder.appendAppParams(courseListUrl);
        Log.i("course_url",String.valueOf(course_url));
        // The request object is created and not kept; no further call is made on it here, and its
        // outcome arrives only through the overridden onError and onSuccess below.
        new AuthRequest(context, Request.Method.GET, course_url, "", false) {
            @Override
            public void onError(VolleyError error) {
                // On failure the spinner and loading flag are released and the page is stepped
                // back. Example: page 3 fails, coursePage returns to 2, and the next bottom scroll
                // asks for 3 again. Page 1 is never lowered to 0.
                courseLoading = false;
                courseRefresh.setRefreshing(false);
                if (coursePage > 1) {
                    coursePage--;
                }
                courseFooterProgress.setVisibility(View.GONE);
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String s) {
                Log.i("TAG","onMySuccess: "+s);

                try {
                    JSONObject json = new JSONObject(s);

                    courseLoading = false;
                    courseRefresh.setRefreshing(false);
                    // Page 1 replaces the rows, which covers refresh, search and first load; later
                    // pages append.
                    if (coursePage == 1) {
                        enrollList.clear();
                    }
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // Expects a JSON object with data.list as an array. A missing key throws and
                    // lands in the catch block, which rolls the page back like an error.
                    JSONArray dataArr = json.getJSONObject("data").getJSONArray("list");

                    int length = dataArr.length();
                    if (dataArr.length() > 0) {
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject item = dataArr.getJSONObject(i);
                            // Each element goes through its JSON text into Jackson; unknown
                            // properties are ignored because of the flag set on the mapper above.
                            Enroll temp = (Enroll) mapper.readValue(item.toString(), Enroll.class);
                            // List.contains decides what counts as a duplicate, so it depends on
                            // Enroll's equals; rows already shown from an earlier page are not
                            // added twice.
                            if (!enrollList.contains(temp)) {
                                enrollList.add(temp);
                            }
                        }
                        // A non-empty page hides both footer parts; the next scroll-triggered load
                        // sets the text to the loading string and shows the progress bar.
                        courseFooterText.setVisibility(View.GONE);
                        courseFooterProgress.setVisibility(View.GONE);
                        courseAdapter.notifyDataSetChanged();
                    } else {
                        // An empty first page shows the no-more text but leaves courseNoMore
                        // false, so a later scroll may still ask again. An empty later page sets
                        // the flag and stops paging until refresh or search.
                        if (coursePage == 1 && dataArr.length() == 0) {
                            courseFooterText.setText(getString(R.string.message_board_no_more_data));
                            courseAdapter.notifyDataSetChanged();
                            courseFooterProgress.setVisibility(View.GONE);
                        } else {
                            courseNoMore = true;
                            courseFooterText.setVisibility(View.VISIBLE);
                            courseFooterProgress.setVisibility(View.GONE);
                            courseFooterText.setText(getString(R.string.message_board_no_more_data));
                        }
                    }
                } catch (Exception e) {
                    // Parsing failures are treated like a network error: the flags and spinner are
                    // released and the page is stepped back so the same page can be retried.
                    e.printStackTrace();
                    courseLoading = false;
                    courseRefresh.setRefreshing(false);
                    if (coursePage > 1) {
                        coursePage--;
                    }
                    courseFooterProgress.setVisibility(View.GONE);
                    courseAdapter.notifyDataSetChanged();
                    return;
                }
            }
        };
    }

    /**
     * Requests the at list with the page in the URL path; the response is handled like the course
     * list, except that notifyDataSetChanged also runs when the page is empty.
     */
    public void getAtList() {
        String atListUrl = "https://api.orders.example/apiv3/app/a2i/cm/fm/order/list/" + userId + "/" + atPage;
        String url=UrlBuilder.appendAppParams(atListUrl);
        Log.i("url=",url);
        new AuthRequest(context, Request.Method.GET, url, "fm_order_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Same rollback as the course list: release the flag and spinner, and step back
                // any page above 1.
                atLoading = false;
                atRefresh.setRefreshing(false);
                if (atPage > 1) {
                    atPage--;
                }
                atFooterProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String s) {
                Log.i("TAG","onMySuccess: "+s);
                try {
                    JSONObject json = new JSONObject(s);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    atLoading = false;
                    atRefresh.setRefreshing(false);
                    // Page 1 clears fmOrderList before the new rows are added, so a refresh does
                    // not keep stale orders.
                    if (atPage == 1) {
                        fmOrderList.clear();
                    }
                    JSONArray dataArr = json.getJSONObject("data").getJSONArray("list");
                    int length = dataArr.length();
                    if (dataArr.length() > 0) {
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject item = dataArr.getJSONObject(i);
                            FmOrder temp = (FmOrder) mapper.readValue(item.toString(), FmOrder.class);
                            if (!fmOrderList.contains(temp)) {
                                fmOrderList.add(temp);
                            }
                        }
                        atFooterText.setVisibility(View.GONE);
                        atFooterProgress.setVisibility(View.GONE);
                        atAdapter.notifyDataSetChanged();
                    } else {
                        // An empty first page only shows the no-more text; an empty later page
                        // also sets atNoMore, which stops bottom paging.
                        if (atPage == 1 && dataArr.length() == 0) {
                            atFooterText.setText(getString(R.string.message_board_no_more_data));
                            atFooterProgress.setVisibility(View.GONE);
                        } else {
                            atNoMore = true;
                            atFooterText.setVisibility(View.VISIBLE);
                            atFooterProgress.setVisibility(View.GONE);
                            atFooterText
                                    .setText(getString(R.string.message_board_no_more_data));
                        }
                    }
                    // Runs after both branches, so the list redraws even when page 1 came back
                    // empty after the clear above.
                    atAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    atLoading = false;
                    atRefresh.setRefreshing(false);
                    if (atPage > 1) {
                        atPage--;
                    }
                    atFooterProgress.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * The xufei page goes in a pageNo query parameter instead of a path segment. Example: page 3
     * for userId 42 gives .../vip/order/list/42?pageNo=3 before appendAppParams.
     */
    public void getXufeiList() {
        String params = "pageNo=" + xufeiPage;
        String listUrl = "https://api.orders.example/apiv3/app/a2i/oc/vip/order/list/" + userId + "?" + params;
        String url = UrlBuilder.appendAppParams(listUrl);
        Log.i("url=",url);
        new AuthRequest(context, Request.Method.GET, url, "vip_order_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                xufeiLoading = false;
                xufeiRefresh.setRefreshing(false);
                if (xufeiPage > 1) {
                    xufeiPage--;
                }
                xufeiFooterProgress.setVisibility(View.GONE);
                // Unlike most of the other lists, a failure here also replaces the footer text
                // with the load-failure string.
                xufeiFooterText.setText(getString(R.string.load_fail));
            }

            @Override
            public void onSuccess(String s) {
                try {
                    xufeiLoading = false;
                    xufeiRefresh.setRefreshing(false);
                    JSONObject json = new JSONObject(s);
                    // Rows change only when code is 0. Any other code has already released the
                    // loading flag and spinner above but leaves the list, the page and the footer
                    // as they were.
                    if (json.getInt("code") == 0) {
                        JSONArray dataArr = json.getJSONObject("data").getJSONArray("list");
                        // The clear happens only after the code check passes, so a refused page-1
                        // response keeps the old rows on screen.
                        if (xufeiPage == 1) {
                            orderAppList.clear();
                        }
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        int length = dataArr.length();
                        if (dataArr.length() > 0) {
                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject item = dataArr.getJSONObject(i);
                                OrderApp temp = (OrderApp) mapper.readValue(item.toString(), OrderApp.class);

                                if (!orderAppList.contains(temp)) {
                                    orderAppList.add(temp);
                                }
                            }
                            xufeiFooterText.setVisibility(View.GONE);
                            xufeiFooterProgress.setVisibility(View.GONE);
                            xufeiAdapter.notifyDataSetChanged();
                        } else {
                            if (xufeiPage == 1 && dataArr.length() == 0) {
                                xufeiFooterText.setText(getString(R.string.message_board_no_more_data));
                                xufeiAdapter.notifyDataSetChanged();
                                xufeiFooterProgress.setVisibility(View.GONE);
                            } else {
                                xufeiNoMore = true;
                                xufeiFooterText.setVisibility(View.VISIBLE);
                                xufeiFooterProgress.setVisibility(View.GONE);
                                xufeiFooterText
                                        .setText(getString(R.string.message_board_no_more_data));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    xufeiLoading = false;
                    xufeiRefresh.setRefreshing(false);
                    if (xufeiPage > 1) {
                        xufeiPage--;
                    }
                    xufeiFooterProgress.setVisibility(View.GONE);
                    xufeiFooterText.setText(getString(R.string.load_fail));
                }
            }
        };

    }

    /**
     * Requests the report list with the page as a path segment. Any response whose code is not 0
     * is ignored after the loading flag and spinner are released.
     */
    public void getReportList() {
        String listUrl = "https://api.orders.example/apiv3/app/a2i/cp/order/list/" + userId + "/" + reportPage;
        String url = UrlBuilder.appendAppParams(listUrl);
        Log.i("url=",url);
        new AuthRequest(context, Request.Method.GET, url, "cp_order_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                reportLoading = false;
                reportRefresh.setRefreshing(false);
                if (reportPage > 1) {
                    reportPage--;
                }
                reportFooterProgress.setVisibility(View.GONE);

            }


            @Override
            public void onSuccess(String s) {
                Log.i("TAG","onMySuccess: "+s);
                try {
                    JSONObject json = new JSONObject(s);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    reportLoading = false;
                    reportRefresh.setRefreshing(false);
                    // Only code 0 clears or extends reportOrderList; other codes leave the page
                    // number raised for a scroll-triggered load.
                    if (json.getInt("code") == 0) {
                        if (reportPage == 1) {
                            reportOrderList.clear();
                        }
                        JSONArray dataArr = json.getJSONObject("data").getJSONArray("list");
                        int length = dataArr.length();
                        if (dataArr.length() > 0) {
                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject item = dataArr.getJSONObject(i);
                                ReportOrder temp = (ReportOrder) mapper.readValue(item.toString(), ReportOrder.class);

                                if (!reportOrderList.contains(temp)) {
                                    reportOrderList.add(temp);
                                }
                            }

                            reportFooterText.setVisibility(View.GONE);
                            reportFooterProgress.setVisibility(View.GONE);
                            reportAdapter.notifyDataSetChanged();

                        } else {
                            if (reportPage == 1 && dataArr.length() == 0) {
                                reportFooterText.setText(getString(R.string.message_board_no_more_data));
                                reportFooterProgress.setVisibility(View.GONE);
                            } else {
                                reportNoMore = true;
                                reportFooterText.setVisibility(View.VISIBLE);
                                reportFooterProgress.setVisibility(View.GONE);
                                reportFooterText.setText(getString(R.string.message_board_no_more_data));
                            }
                        }
                        // Runs for both the filled and the empty case, so a cleared first page is
                        // redrawn empty.
                        reportAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportLoading = false;
                    reportRefresh.setRefreshing(false);
                    if (reportPage > 1) {
                        reportPage--;
                    }
                    reportFooterProgress.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Requests the zixun list with the page in the path. There is no code check; the presence of
     * data.list alone decides whether the response is used.
     */
    public void getZixunList() {
        String listUrl = "https://api.orders.example/apiv3/app/a2i/oc/guide/order/list/" + userId + "/" + zixunPage;
        String url = UrlBuilder.appendAppParams(listUrl);
        Log.i("TAg=",url);
        new AuthRequest(context, Request.Method.GET, url, "guide_order_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                zixunLoading = false;
                zixunRefresh.setRefreshing(false);
                if (zixunPage > 1) {
                    zixunPage--;
                }
                zixunFooterProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String s) {
                // The flags and spinner are reset before parsing, so the catch block below only
                // has to roll back the page.
                zixunLoading = false;
                zixunRefresh.setRefreshing(false);
                // On page 1 the old rows are cleared and the list redrawn before the body is
                // parsed, so a response that fails to parse leaves this tab empty.
                if (zixunPage == 1) {
                    guideOrderList.clear();
                    zixunAdapter.notifyDataSetChanged();
                }
                try {
                    JSONObject json = new JSONObject(s);

                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    JSONArray dataArr = json.getJSONObject("data").getJSONArray("list");
                    int length = dataArr.length();
                    if (dataArr.length() > 0) {
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject item = dataArr.getJSONObject(i);
                            GuideOrder temp = (GuideOrder) mapper.readValue(item.toString(), GuideOrder.class);
                            if (!guideOrderList.contains(temp)) {
                                guideOrderList.add(temp);
                            }
                        }
                        zixunFooterText.setVisibility(View.GONE);
                        zixunFooterProgress.setVisibility(View.GONE);
                        zixunAdapter.notifyDataSetChanged();
                    } else {
                        if (zixunPage == 1 && dataArr.length() == 0) {
                            zixunFooterText.setText(getString(R.string.message_board_no_more_data));
                            zixunFooterProgress.setVisibility(View.GONE);
                        } else {
                            zixunNoMore = true;
                            zixunFooterText.setVisibility(View.VISIBLE);
                            zixunFooterProgress.setVisibility(View.GONE);
                            zixunFooterText.setText(getString(R.string.message_board_no_more_data));
                        }
                    }
                } catch (Exception e) {
                    // Rolls back any page above 1 so the same page can be retried; the refresh
                    // spinner was already stopped before the try.
                    e.printStackTrace();
                    if (zixunPage > 1) {
                        zixunPage--;
                    }
                    zixunFooterProgress.setVisibility(View.GONE);
                    return;
                }
            }
        };
    }

    /**
     * Sends userId and ebillPage as query parameters. Example: userId 42 and page 2 give
     * .../ebill/confirm/list?userId=42&currentPage=2 before appendAppParams.
     */
    public void getEbillList() {
        String listUrl = "https://api.orders.example/apiv3/app/a2i/ec3/ebill/confirm/list" + "?userId="
                + userId + "&currentPage=" + ebillPage;
        String url = UrlBuilder.appendAppParams(listUrl);
        Log.i("ebill_url=",url);
        new AuthRequest(context, Request.Method.GET, url, "ebill_confirm_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                ebillLoading = false;
                ebillRefresh.setRefreshing(false);
                if (ebillPage > 1) {
                    ebillPage--;
                }
                ebillFooterProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String s) {
                Log.i("TAG","onMySuccess: "+s);
                try {
                    JSONObject json = new JSONObject(s);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    ebillLoading = false;
                    ebillRefresh.setRefreshing(false);
                    // Same code-0 rule as the report list: only a successful code clears or
                    // extends ebillOrderList.
                    if (json.getInt("code") == 0) {
                        if (ebillPage == 1) {
                            ebillOrderList.clear();
                        }
                        JSONArray dataArr = json.getJSONObject("data").getJSONArray("list");
                        int length = dataArr.length();
                        if (dataArr.length() > 0) {
                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject item = dataArr.getJSONObject(i);
                                EbillOrder temp = (EbillOrder) mapper.readValue(item.toString(), EbillOrder.class);
                                if (!ebillOrderList.contains(temp)) {
                                    ebillOrderList.add(temp);
                                }
                            }
                            ebillFooterText.setVisibility(View.GONE);
                            ebillFooterProgress.setVisibility(View.GONE);
                            ebillAdapter.notifyDataSetChanged();
                        } else {
                            if (ebillPage == 1 && dataArr.length() == 0) {
                                ebillFooterText.setText(getString(R.string.message_board_no_more_data));
                                ebillFooterProgress.setVisibility(View.GONE);
                            } else {
                                ebillNoMore = true;
                                ebillFooterText.setVisibility(View.VISIBLE);
                                ebillFooterProgress.setVisibility(View.GONE);
                                ebillFooterText.setText(getString(R.string.message_board_no_more_data));
                            }
                        }
                        // Redraws after both branches so an empty first page after the clear is
                        // shown as empty.
                        ebillAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ebillLoading = false;
                    ebillRefresh.setRefreshing(false);
                    if (ebillPage > 1) {
                        ebillPage--;
                    }
                    ebillFooterProgress.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Requests the package list with userId and page as path segments under a different base path
     * from the other lists.
     */
    public void getPackageList() {
        String listUrl = "https://api.orders.example/apiv3/app/cm/fm/packageOrder/v11/list/" + userId + "/" + packagePage;
        String url = UrlBuilder.appendAppParams(listUrl);
        Log.i("package_url=",url);
        new AuthRequest(context, Request.Method.GET, url, "package_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                packageLoading = false;
                packageRefresh.setRefreshing(false);
                if (packagePage > 1) {
                    packagePage--;
                }
                packageFooterProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String s) {
                Log.i("TAG","onMySuccess: "+s);
                try {
                    JSONObject json = new JSONObject(s);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    packageLoading = false;
                    packageRefresh.setRefreshing(false);
                    // Only code 0 changes packageOrderList; other codes leave the rows and the
                    // footer unchanged.
                    if (json.getInt("code") == 0) {
                        if (packagePage == 1) {
                            packageOrderList.clear();
                        }
                        JSONArray dataArr = json.getJSONObject("data").getJSONArray("list");
                        int length = dataArr.length();
                        if (dataArr.length() > 0) {
                            for (int i = 0; i < dataArr.length(); i++) {
                                JSONObject item = dataArr.getJSONObject(i);
                                FmPackageOrder temp = (FmPackageOrder) mapper.readValue(item.toString(), FmPackageOrder.class);
                                if (!packageOrderList.contains(temp)) {
                                    packageOrderList.add(temp);
                                }
                            }
                            packageFooterText.setVisibility(View.GONE);
                            packageFooterProgress.setVisibility(View.GONE);
                            packageAdapter.notifyDataSetChanged();
                        } else {
                            if (packagePage == 1 && dataArr.length() == 0) {
                                packageFooterText.setText(getString(R.string.message_board_no_more_data));
                                packageFooterProgress.setVisibility(View.GONE);
                            } else {
                                packageNoMore = true;
                                packageFooterText.setVisibility(View.VISIBLE);
                                packageFooterProgress.setVisibility(View.GONE);
                                packageFooterText.setText(getString(R.string.message_board_no_more_data));
                            }
                        }
                        // Redraws after both branches, matching the report and ebill handling.
                        packageAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    packageLoading = false;
                    packageRefresh.setRefreshing(false);
                    if (packagePage > 1) {
                        packagePage--;
                    }
                    packageFooterProgress.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Asks whether there is a hongbao record for the current uid, read again from the application
     * instead of the userId field, and opens the gift dialog when one is returned.
     */
    public void getViewHongbao(){
        String listUrl = "https://api.orders.example/apiv3/app/cm/fm/packageOrder/viewHongbao/" + CrashApplication.getInstance().getUid();
        String url = UrlBuilder.appendAppParams(listUrl);
        Log.i("url=",url);
        new AuthRequest(context, Request.Method.GET, url, "view_hongbao", false) {
            @Override
            public void onError(VolleyError error) {
                // A failure is only logged; no dialog appears and nothing else on the screen
                // changes.
                error.printStackTrace();


            }

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    if (json.getInt("code") == 0) {
                        JSONObject jsonObject = json.getJSONObject("data");
                        // The dialog opens only when code is 0 and data has a hongbao key;
                        // otherwise nothing happens.
                        if(jsonObject.has("hongbao")){
                            HongbaoRecord hongbaoRecord = mapper.readValue(jsonObject.getJSONObject("hongbao").toString(), HongbaoRecord.class);
                            dialogGift(hongbaoRecord);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Builds the gift dialog from its own layout and shows the record's price. Confirm records a
     * page choice in shared preferences and opens MainActivityV9, while cancel just closes the
     * dialog.
     */
    public void dialogGift(HongbaoRecord hongbaoRecord) {
        // The inflated view is kept in a field so the dialog created below can take it as its
        // content.
        this.giftView = LayoutInflater.from(context).inflate(R.layout.v9_fm_package_gift_dialog, null);
        TextView priceTv = this.giftView.findViewById(R.id.price_tv);
        TextView cancelBtn = this.giftView.findViewById(R.id.cancel_btn);
        TextView confirmBtn = this.giftView.findViewById(R.id.confirm_btn);

        // getPrice is turned into text with String.valueOf, so it is shown exactly as that value
        // prints.
        priceTv.setText(String.valueOf(hongbaoRecord.getPrice()));

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes the preference synchronously, so the value is stored before
                // MainActivityV9 is started on the next lines.
                SharedPreferences.Editor editor = context.getSharedPreferences("xx", Context.MODE_PRIVATE).edit();
                editor.putString("page","package");
                editor.commit();
                Intent intent = new Intent(context, MainActivityV9.class);
                intent.putExtra("page","xx");
                startActivity(intent);
                // giftDialog is assigned further down before show(), so it is set by the time
                // either button can be clicked.
                giftDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giftDialog.dismiss();
            }
        });


        // The dialog is created and shown first, and only then is its content swapped to giftView
        // with setContentView; the custom layout is used in place of the builder's default
        // content.
        this.giftDialog = new AlertDialog.Builder(this.context, R.style.home_dialog).create();
        giftDialog.show();
        giftDialog.setContentView(giftView);
    }

}
