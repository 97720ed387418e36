/*
 * Lists the signed-in user's orders in six ViewPager tabs: course enrollments, FM albums, VIP
 * renewals, reports, e-bills and guide consultations. Each tab is a ListView with a load-more
 * footer inside a SwipeRefreshLayout. Each tab also has a backing list, a 1-based page counter and
 * Loading/NoMore flags, shared by its scroll listener, refresh listener, tab button, the broadcast
 * receiver and its get…List method. Each get…List method sends an AuthRequest whose callbacks
 * parse data.list with Jackson, update the list and footer, and step the page back on failure.
 * Consultation rows cancel, delete or finish orders through a confirmation dialog and then reload
 * that tab.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.adapter4.EnrollListAdapter;
import app.common.DateUtils;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import enums.OrderType;

import ly.count.android.sdk.Countly;

import order.EbillOrderAdapter;
import order.ReportOrderAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.teacher.TeacherOrderActivity;
import net.syrivik.mima96.activity.teacher.TeacherOrderDetailActivity;
import net.syrivik.mima96.domain.Enroll;
import net.syrivik.mima96.domain.GuideOrder;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.OrderApp;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.domain.ReportOrder;
import net.syrivik.mima96.domain.ebill.EbillOrder;
import net.syrivik.mima96.domain.fm.FmOrder;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;

public class MyOrderActivity extends Activity {
    /**
     * Static handle to the running screen. onCreate sets it, and onDestroy clears it only while it
     * still refers to this object, so a newer screen created before an older one is destroyed
     * keeps its reference.
     */
    public static MyOrderActivity instance;
    /**
     * Set to this activity in onCreate. Every request, Intent, Toast and adapter in this class
     * uses it as the Context.
     */
    public Context pageContext;

    /**
     * The screen's context, for the rating listener and its tags request.
     */
    public static Context getPageContext(MyOrderActivity activity) {
        return activity.pageContext;
    }
    /**
     * Read once in onCreate from CrashApplication. The requests below take the user id from
     * CrashApplication directly rather than from this field.
     */
    public Member currentMember;
    public ImageButton backButton;
    /**
     * Tab buttons. Each click calls switchView with its TAB_ constant and fetches that tab only
     * when its list is still empty.
     */
    public Button xufeiButton, zixunButton, courseButton, reportButton,
            ebillButton, atButton;
    public ArrayList<View> pageViews;
    public LayoutInflater layoutInflater;
    /**
     * Indicator views under the tab buttons. switchView hides all six and then shows the one for
     * the selected index.
     */
    public View xufeiImg, zixunImg, courseImg, reportImg, ebillImg, atImg;
    public ViewPager viewPager;

    /**
     * Adapters for the six lists, created in initAdapters. The fetch callbacks call
     * notifyDataSetChanged on them, so they must exist before any response arrives.
     */
    public VipOrderAdapter xufeiAdapter;
    public GuideOrderAdapter zixunAdapter;
    public EnrollListAdapter courseAdapter;
    public ReportOrderAdapter reportAdapter;
    public EbillOrderAdapter ebillAdapter;
    public FmOrderAdapter atAdapter;
    /**
     * Backing lists for the tabs. They are only cleared and appended to, never reassigned, which
     * keeps the adapters that received these references in initAdapters in step with the fetched
     * data.
     */
    public List<OrderApp> vipOrders = new ArrayList<OrderApp>();
    public List<GuideOrder> zixunOrders = new ArrayList<GuideOrder>();
    public List<Enroll> courseEnrolls = new ArrayList<Enroll>();
    public List<ReportOrder> reportOrders = new ArrayList<ReportOrder>();
    public List<FmOrder> atOrders = new ArrayList<FmOrder>();
    public List<EbillOrder> ebillOrders = new ArrayList<EbillOrder>();

    /**
     * One ListView and one SwipeRefreshLayout per tab, each found inside its own inflated page in
     * initView.
     */
    public ListView xufeiListView, zixunListView, courseListView,
            reportListView, ebillListView, atListView;
    public SwipeRefreshLayout xufeiRefresh, zixunRefresh, courseRefresh,
            reportRefresh, ebillRefresh, atRefresh;

    /**
     * Footer widgets of each list. The progress bar shows while a page loads, and the text shows
     * loading, failure or no-more messages.
     */
    public ProgressBar xufeiFooterProgress, zixunFooterProgress,
            courseFooterProgress, reportFooterProgress, ebillFooterProgress,
            atFooterProgress;
    public TextView xufeiFooterText, zixunFooterText, courseFooterText,
            reportFooterText, ebillFooterText, atFooterText;

    public ProgressBar loadingProgress;
    public View dialogView;
    /**
     * Rebuilt by each dialog call. The cancel and confirm listeners dismiss whichever instance
     * this field holds when they are clicked.
     */
    public AlertDialog confirmDialog;
    /**
     * Per-tab flags. xLoading is true from a scroll or pull trigger until that fetch's callback
     * runs. xNoMore becomes true when a page after the first returns an empty list, and it stops
     * the scroll listener from asking for more pages until a pull refresh clears it.
     */
    public Boolean xufeiLoading = false, zixunLoading = false,
            courseLoading = false, reportLoading = false,
            ebillLoading = false, atLoading = false, xufeiNoMore = false,
            zixunNoMore = false, courseNoMore = false, reportNoMore = false,
            ebillNoMore = false, atNoMore = false;

    /**
     * Holds the strip of tab buttons. switchView scrolls it fully left for tabs 0 to 2 and fully
     * right for tabs 3 to 5.
     */
    public HorizontalScrollView horizontalScroll;
    public String orderNo;
    public String orderId;
    /**
     * Next page each tab requests, starting at 1. Scroll listeners raise it before fetching, and
     * pull refresh and the broadcast receiver reset it to 1. A failed fetch lowers it again only
     * when it is above 1, so it never drops below 1.
     */
    public int xufeiPage = 1;
    public int zixunPage = 1;
    public int coursePage = 1;
    public int reportPage = 1;
    public int ebillPage = 1;
    public int atPage = 1;
    /**
     * Tab to open first, read in onCreate from the launching Intent's "index" extra, with 0
     * (courses) as the default.
     */
    public int tabIndex = 0;
    /**
     * Pager positions of the tabs. They match the order of pageViews in initView, where page6
     * (e-bills) is added before page5 (consultations), so e-bills sit at 4 and consultations at 5.
     */
    public static final int TAB_COURSE = 0;
    public static final int TAB_AT = 1;
    public static final int TAB_XUFEI = 2;
    public static final int TAB_REPORT = 3;
    public static final int TAB_EBILL = 4;
    public static final int TAB_ZIXUN = 5;
    /**
     * Built in onCreate: the nopho drawable is shown while an image loads and when it fails, and
     * images are cached in memory and on disk.
     */
    public DisplayImageOptions imageOptions;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageCache = new FadeInDisplayListener();
    public ArrayList<String> cachedUrls = new ArrayList<String>();
    public ArrayList<String> cachedTitles = new ArrayList<String>();
    public ArrayList<String> cachedNames = new ArrayList<String>();
    public ArrayList<String> cachedTags = new ArrayList<String>();
    public ArrayList<String> cachedKeys = new ArrayList<String>();

    /**
     * cancelOrder, finishOrder and deleteOrder set their flag true while their request is
     * outstanding, and every callback path of that request sets it back to false.
     */
    public boolean deletingOrder = false;
    public boolean finishingOrder = false;
    public boolean syncing = false;
    public boolean cancelingOrder = false;
    /**
     * Created lazily by showDialg and reused afterwards. fabuHandles dismisses it when an order
     * action's request completes.
     */
    public ProgressDialog loadingDialog;

    /**
     * Reloads one tab from page 1 when a broadcast with one of the actions registered in onCreate
     * arrives. Only the page counter is reset here. The list is replaced by the page-1 clear
     * inside each get…List method, and the tab's NoMore flag keeps its value.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An action that matches none of these branches falls through and does nothing.
            if (action.equals("report_list2_refresh")) {
                reportPage = 1;
                getReportList();
            } else if (action.equals("report_list1_refresh")) {
                // The second report action triggers the same report reload as the first.
                reportPage = 1;
                getReportList();
            } else if (action.equals("refresh_enroll")) {
                // "refresh_enroll" reloads the course enrollment tab.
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
            }
        }
    };

    /**
     * Created while the activity is being constructed on the main thread, so it handles messages
     * on the main looper. Message what 1 closes the progress dialog. The order requests send it
     * with obtainMessage(1, true), and the true payload is not read.
     */
    public Handler fabuHandles = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The dialog is null if no order action has run yet, and it may already be
                    // closed.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_activity);
        // pageContext must be set before initAdapters, which passes it to the EnrollListAdapter,
        // ReportOrderAdapter and EbillOrderAdapter constructors.
        this.pageContext = this;
        instance = this;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nopho)
                .showImageOnFail(R.drawable.nopho).cacheInMemory(true)
                .cacheOnDisk(true).build();
        // The filter decides which broadcasts reach refreshReceiver. Each action handled there
        // maps to one tab's reload.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("report_list2_refresh");
        intentFilter.addAction("report_list1_refresh");
        intentFilter.addAction("refresh_enroll");
        intentFilter.addAction("course_list_refresh");
        intentFilter.addAction("fm_list_refresh");
        intentFilter.addAction("order_list_refresh");
        intentFilter.addAction("ebill_list_refresh");
        // Registered for the whole life of the screen and unregistered in onDestroy. This
        // registerReceiver overload takes an explicit exported flag, and here it is
        // RECEIVER_EXPORTED.
        registerReceiver(refreshReceiver, intentFilter, RECEIVER_EXPORTED);
        this.currentMember = CrashApplication.getInstance().getCurrentUser();
        // With no "index" extra the screen opens on the course tab.
        this.tabIndex = getIntent().getIntExtra("index", 0);
        // initView inflates and finds every widget. initAdapters needs the pager and list views it
        // produced, and bindEvents needs the buttons and refresh layouts, so reordering these
        // calls would reach null fields.
        initView();
        initAdapters();
        bindEvents();

        // All six tabs request their first page at startup. That is why the tab buttons later
        // refetch only when a list is still empty.
        getXufeiList();
        getCourseList();
        getReportList();
        getAtList();
        getZixunList();
        getEbillList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(refreshReceiver);
        // Clears the static handle only if it still points at this screen.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking starts here and stops in onStop, following the screen's
        // visibility.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public final void initAdapters() {
        // The pager gets its adapter before switchView runs, because ViewPager.setCurrentItem does
        // nothing while no adapter with pages is set, and the starting tab from the Intent would
        // be lost.
        OrderPagerAdapter pagerAdapter = new OrderPagerAdapter();
        this.viewPager.setAdapter(pagerAdapter);
        switchView(this.tabIndex);
        // EnrollListAdapter, ReportOrderAdapter and EbillOrderAdapter take the shared lists by
        // reference. The three inner adapters read the fields directly.
        this.courseAdapter = new EnrollListAdapter(this.pageContext,
                this.courseEnrolls);
        this.courseListView.setAdapter(this.courseAdapter);
        this.atAdapter = new FmOrderAdapter();
        this.atListView.setAdapter(this.atAdapter);
        this.xufeiAdapter = new VipOrderAdapter();
        this.xufeiListView.setAdapter(this.xufeiAdapter);
        this.reportAdapter = new ReportOrderAdapter(this.pageContext,
                this.reportOrders);
        this.reportListView.setAdapter(this.reportAdapter);
        this.zixunAdapter = new GuideOrderAdapter();
        this.zixunListView.setAdapter(this.zixunAdapter);
        this.ebillAdapter = new EbillOrderAdapter(this.pageContext, this.ebillOrders);
        this.ebillListView.setAdapter(this.ebillAdapter);
        // Scroll listeners are bound only after every list has its adapter.
        bindScrollListeners();
        // Swiping between pages keeps the tab highlight in step. When a button calls switchView,
        // setCurrentItem fires onPageSelected, which calls switchView again with the same index.
        // That nested setCurrentItem targets the page already shown, so the callback does not fire
        // again.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                switchView(position);
            }
        });
    }

    /**
     * Binds six listeners that follow one rule. When scrolling stops, the last adapter position is
     * on screen, and that position is at least 10, the next page is requested. No request is made
     * while a load is running or after the tab has run out of data.
     */
    public final void bindScrollListeners() {
        this.courseListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // The footer added in initView counts in getCount. With 20 rows the count is
                    // 21, so the check passes once position 20, the footer, is visible. With 9
                    // rows the last position is 9, so this listener never asks for another page.
                    if (view.getLastVisiblePosition() >= 10) {
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            Log.i("isCourseLoad", String.valueOf(courseLoading));
                            Log.i("isCourseNoMore", String.valueOf(courseNoMore));
                            // 加载更多
                            if (!courseLoading && !courseNoMore) {
                                // 在滑动到底部后自动加载更多
                                coursePage += 1;
                                // The page was raised just above before this flag is set.
                                // courseLoading stays true until getCourseList's callback runs, so
                                // repeated idle events at the bottom cannot request the same page
                                // twice. If the request fails, the callback lowers coursePage
                                // again.
                                courseLoading = true;
                                courseFooterProgress.setVisibility(View.VISIBLE);
                                courseFooterText
                                        .setText(getString(R.string.jmui_loading));
                                getCourseList();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        this.atListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Same threshold as the course list: at least 10 rows before the footer, and
                    // the footer must be on screen.
                    if (view.getLastVisiblePosition() >= 10) {
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // 加载更多
                            if (!atLoading && !atNoMore) {// 在滑动到底部后自动加载更多
                                // atPage is raised before getAtList reads it into the URL path,
                                // and a failed request lowers it back.
                                atPage += 1;
                                atLoading = true;
                                atFooterProgress.setVisibility(View.VISIBLE);
                                atFooterText
                                        .setText(getString(R.string.jmui_loading));
                                getAtList();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        this.xufeiListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() >= 10) {
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // 加载更多
                            if (!xufeiLoading && !xufeiNoMore) {// 在滑动到底部后自动加载更多
                                // xufeiPage is raised here, but getXufeiList builds its URL
                                // without a page number and replaces vipOrders on each success. A
                                // further load therefore fetches the same full list again.
                                xufeiPage += 1;
                                xufeiLoading = true;
                                xufeiFooterText
                                        .setText(getString(R.string.jmui_loading));
                                xufeiFooterProgress.setVisibility(View.VISIBLE);
                                getXufeiList();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        this.reportListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() >= 10) {
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // 加载更多
                            if (!reportLoading && !reportNoMore) {// 在滑动到底部后自动加载更多
                                // reportPage goes up before getReportList puts it into the URL
                                // path. The callback lowers it again if the request or its parsing
                                // fails.
                                reportPage += 1;
                                reportLoading = true;
                                reportFooterText
                                        .setText(getString(R.string.jmui_loading));
                                reportFooterProgress.setVisibility(View.VISIBLE);
                                getReportList();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        this.zixunListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() >= 10) {
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // 加载更多
                            if (!zixunLoading && !zixunNoMore) {// 在滑动到底部后自动加载更多
                                // Same pattern for consultations: getZixunList puts zixunPage into
                                // the URL path.
                                zixunPage += 1;
                                zixunLoading = true;
                                zixunFooterProgress.setVisibility(View.VISIBLE);
                                zixunFooterText
                                        .setText(getString(R.string.jmui_loading));
                                getZixunList();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        this.ebillListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() >= 10) {
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // 加载更多
                            if (!ebillLoading && !ebillNoMore) {// 在滑动到底部后自动加载更多
                                // ebillPage becomes the currentPage query parameter in
                                // getEbillList.
                                ebillPage += 1;
                                ebillLoading = true;
                                ebillFooterProgress.setVisibility(View.VISIBLE);
                                ebillFooterText
                                        .setText(getString(R.string.jmui_loading));
                                getEbillList();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void bindEvents() {
        // Back closes the screen. Each tab button selects its page and fetches only when that
        // tab's list is empty, since onCreate has already requested every first page. Each pull
        // refresh restarts its own tab from page 1.
        this.backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        this.courseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchView(TAB_COURSE);
                // If the first course request failed and left the list empty, tapping the course
                // tab tries again. Once any enrollment is loaded, tapping only switches pages.
                if (courseEnrolls.size() == 0) {
                    getCourseList();
                }
            }
        });
        this.atButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchView(TAB_AT);
                if (atOrders.size() == 0) {
                    getAtList();
                }
            }
        });
        this.xufeiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchView(TAB_XUFEI);
                if (vipOrders.size() == 0) {
                    getXufeiList();
                }
            }
        });
        this.reportButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchView(TAB_REPORT);
                if (reportOrders.size() == 0) {
                    getReportList();
                }
            }
        });
        this.ebillButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchView(TAB_EBILL);
                if (ebillOrders.size() == 0) {
                    getEbillList();
                }
            }
        });
        this.zixunButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchView(TAB_ZIXUN);
                if (zixunOrders.size() == 0) {
                    getZixunList();
                }
            }
        });

        this.courseRefresh
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull restarts from page 1 and clears NoMore, so scrolling can load
                        // further pages again after earlier pages ran out. courseLoading stays
                        // true until the callback, so the scroll listener cannot start a second
                        // request in the meantime.
                        coursePage = 1;
                        courseNoMore = false;
                        courseLoading = true;
                        courseFooterText
                                .setText(getString(R.string.jmui_loading));
                        courseFooterProgress.setVisibility(View.VISIBLE);
                        getCourseList();
                    }
                });
        this.atRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset for the FM album tab.
                atPage = 1;
                atNoMore = false;
                atLoading = true;
                atFooterText.setText(getString(R.string.jmui_loading));
                atFooterProgress.setVisibility(View.VISIBLE);
                getAtList();
            }
        });

        // The listener body is empty, so pulling the VIP tab starts no request.
        // setRefreshing(false) on xufeiRefresh is only called from getXufeiList's callbacks.
        this.xufeiRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });

        this.reportRefresh
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Same reset for reports. getReportList clears reportOrders only when page
                        // 1 comes back with code 0.
                        reportPage = 1;
                        reportNoMore = false;
                        reportLoading = true;
                        reportFooterText
                                .setText(getString(R.string.jmui_loading));
                        reportFooterProgress
                                .setVisibility(View.VISIBLE);
                        getReportList();
                    }
                });
        this.zixunRefresh
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Same reset for consultations. getZixunList clears zixunOrders as soon as
                        // any page-1 response arrives.
                        zixunPage = 1;
                        zixunNoMore = false;
                        zixunLoading = true;
                        zixunFooterText
                                .setText(getString(R.string.jmui_loading));
                        zixunFooterProgress.setVisibility(View.VISIBLE);
                        getZixunList();
                    }
                });

        this.ebillRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset for e-bills. getEbillList clears the list only when page 1 comes back
                // with code 0.
                ebillPage = 1;
                ebillNoMore = false;
                ebillLoading = true;
                ebillFooterText.setText(getString(R.string.jmui_loading));
                ebillFooterProgress.setVisibility(View.VISIBLE);
                getEbillList();
            }
        });
    }

    /**
     * Inflates six copies of the same page layout and six footers. Each list, refresh layout and
     * footer widget is looked up inside its own copy, so the repeated ids resolve to a different
     * view on each page.
     */
    public void initView() {
        layoutInflater = this.getLayoutInflater();
        backButton = (ImageButton) this.findViewById(R.id.back_btn);
        xufeiButton = (Button) this.findViewById(R.id.xufei_btn);
        zixunButton = (Button) this.findViewById(R.id.zixun_btn);
        courseButton = (Button) this.findViewById(R.id.course_btn);
        reportButton = (Button) this.findViewById(R.id.report_btn);
        ebillButton = (Button) this.findViewById(R.id.ebill_btn);
        atButton = (Button) this.findViewById(R.id.at_btn);
        xufeiImg = this.findViewById(R.id.xufei_img);
        zixunImg = this.findViewById(R.id.zixun_img);
        courseImg = this.findViewById(R.id.course_img);
        reportImg = this.findViewById(R.id.report_img);
        ebillImg = this.findViewById(R.id.ebill_img);
        atImg = this.findViewById(R.id.at_img);
        loadingProgress = (ProgressBar) this
                .findViewById(R.id.loading_pb);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        horizontalScroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);

        // The pages are inflated once and kept for the life of the screen. OrderPagerAdapter
        // attaches and detaches these same views, so list contents and scroll positions survive
        // page changes.
        pageViews = new ArrayList<View>();
        View page1 = layoutInflater
                .inflate(R.layout.my_order_list, null);
        View page2 = layoutInflater
                .inflate(R.layout.my_order_list, null);
        View page3 = layoutInflater
                .inflate(R.layout.my_order_list, null);
        View page4 = layoutInflater
                .inflate(R.layout.my_order_list, null);
        View page5 = layoutInflater
                .inflate(R.layout.my_order_list, null);
        View page6 = layoutInflater
                .inflate(R.layout.my_order_list, null);
        // page6 is added before page5, which gives the pager order course, FM, VIP, report,
        // e-bill, consultation, matching the TAB_ constants.
        pageViews.add(page1);
        pageViews.add(page2);
        pageViews.add(page3);
        pageViews.add(page4);
        pageViews.add(page6);
        pageViews.add(page5);
        // page1 holds courses, page2 FM albums, page3 VIP orders, page4 reports, page5
        // consultations and page6 e-bills.
        courseListView = (ListView) page1.findViewById(R.id.listView);
        atListView = (ListView) page2.findViewById(R.id.listView);
        xufeiListView = (ListView) page3.findViewById(R.id.listView);
        reportListView = (ListView) page4.findViewById(R.id.listView);
        zixunListView = (ListView) page5.findViewById(R.id.listView);
        ebillListView = (ListView) page6.findViewById(R.id.listView);

        courseRefresh = (SwipeRefreshLayout) page1
                .findViewById(R.id.swipe_refresh_layout_home);
        atRefresh = (SwipeRefreshLayout) page2
                .findViewById(R.id.swipe_refresh_layout_home);
        xufeiRefresh = (SwipeRefreshLayout) page3
                .findViewById(R.id.swipe_refresh_layout_home);
        reportRefresh = (SwipeRefreshLayout) page4
                .findViewById(R.id.swipe_refresh_layout_home);
        zixunRefresh = (SwipeRefreshLayout) page5
                .findViewById(R.id.swipe_refresh_layout_home);
        ebillRefresh = (SwipeRefreshLayout) page6
                .findViewById(R.id.swipe_refresh_layout_home);

        // Each refresh spinner cycles through the same four system colours.
        courseRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        atRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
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

        // 初始化底部加载更多控件
        LinearLayout footer1 = (LinearLayout) layoutInflater.inflate(
                R.layout.listview_footer, null, false);
        // Each list gets its own footer instance, because a single view cannot be attached to more
        // than one parent.
        LinearLayout footer2 = (LinearLayout) layoutInflater.inflate(
                R.layout.listview_footer, null, false);
        LinearLayout footer3 = (LinearLayout) layoutInflater.inflate(
                R.layout.listview_footer, null, false);
        LinearLayout footer4 = (LinearLayout) layoutInflater.inflate(
                R.layout.listview_footer, null, false);
        LinearLayout footer5 = (LinearLayout) layoutInflater.inflate(
                R.layout.listview_footer, null, false);
        LinearLayout footer6 = (LinearLayout) layoutInflater.inflate(
                R.layout.listview_footer, null, false);

        // The footer widgets are kept in fields so the scroll listeners, refresh listeners and
        // fetch callbacks can switch them between loading, failure and no-more states.
        courseFooterProgress = (ProgressBar) footer1
                .findViewById(R.id.list_footer_progress);
        atFooterProgress = (ProgressBar) footer2
                .findViewById(R.id.list_footer_progress);
        xufeiFooterProgress = (ProgressBar) footer3
                .findViewById(R.id.list_footer_progress);
        reportFooterProgress = (ProgressBar) footer4
                .findViewById(R.id.list_footer_progress);
        zixunFooterProgress = (ProgressBar) footer5
                .findViewById(R.id.list_footer_progress);
        ebillFooterProgress = (ProgressBar) footer6
                .findViewById(R.id.list_footer_progress);

        courseFooterText = (TextView) footer1
                .findViewById(R.id.tvFooterMore);
        atFooterText = (TextView) footer2
                .findViewById(R.id.tvFooterMore);
        xufeiFooterText = (TextView) footer3
                .findViewById(R.id.tvFooterMore);
        reportFooterText = (TextView) footer4
                .findViewById(R.id.tvFooterMore);
        zixunFooterText = (TextView) footer5
                .findViewById(R.id.tvFooterMore);
        ebillFooterText = (TextView) footer6
                .findViewById(R.id.tvFooterMore);
        // 绑定底部加载更多控件
        courseListView.addFooterView(footer1);
        // Footers are attached here, before initAdapters sets the adapters. They count in each
        // ListView's getCount, which the load-more check relies on.
        atListView.addFooterView(footer2);
        xufeiListView.addFooterView(footer3);
        reportListView.addFooterView(footer4);
        zixunListView.addFooterView(footer5);
        ebillListView.addFooterView(footer6);
    }

    /**
     * Serves the prebuilt pageViews. Each page view is its own key object: it is added to the
     * container when the pager needs it and removed when the pager lets it go.
     */
    public class OrderPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. It stays in pageViews and is added back later with its state
            // intact.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * 正在进行弹出弹出框
     */
    public void showDialg() {
        // One ProgressDialog is created on first use and reused by every later order action.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        // The dialog cannot be cancelled, so it stays up until fabuHandles receives message 1 from
        // the request callback. Its text means "submitting".
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("提交中...");
        loadingDialog.show();
    }

    /**
     * Moves the pager to index, then resets all six indicators and button colours before
     * highlighting the chosen tab. For indexes 0 to 5 exactly one tab looks selected; any other
     * index leaves every tab unhighlighted.
     */
    public void switchView(int index) {
        viewPager.setCurrentItem(index);
        courseImg.setVisibility(View.INVISIBLE);
        atImg.setVisibility(View.INVISIBLE);
        xufeiImg.setVisibility(View.INVISIBLE);
        reportImg.setVisibility(View.INVISIBLE);
        ebillImg.setVisibility(View.INVISIBLE);
        zixunImg.setVisibility(View.INVISIBLE);
        courseButton.setTextColor(getResources().getColor(
                R.color.viewfinder_frame));
        atButton.setTextColor(getResources()
                .getColor(R.color.viewfinder_frame));
        xufeiButton.setTextColor(getResources().getColor(
                R.color.viewfinder_frame));
        reportButton.setTextColor(getResources().getColor(
                R.color.viewfinder_frame));
        ebillButton.setTextColor(getResources()
                .getColor(R.color.viewfinder_frame));
        zixunButton.setTextColor(getResources().getColor(
                R.color.viewfinder_frame));
        if (index == 0) {
            // Tabs 0 to 2 scroll the button strip to its start so their buttons are visible.
            horizontalScroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            courseImg.setVisibility(View.VISIBLE);
            courseButton.setTextColor(getResources().getColor(R.color.zi));
        } else if (index == 1) {
            horizontalScroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            atImg.setVisibility(View.VISIBLE);
            atButton.setTextColor(getResources().getColor(R.color.zi));
        } else if (index == 2) {
            horizontalScroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            xufeiImg.setVisibility(View.VISIBLE);
            xufeiButton.setTextColor(getResources().getColor(R.color.zi));
        } else if (index == 3) {
            // Tabs 3 to 5 scroll the button strip to its end.
            horizontalScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            reportImg.setVisibility(View.VISIBLE);
            reportButton.setTextColor(getResources().getColor(R.color.zi));
        } else if (index == 4) {
            horizontalScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            ebillImg.setVisibility(View.VISIBLE);
            ebillButton.setTextColor(getResources().getColor(R.color.zi));
        } else if (index == 5) {
            horizontalScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            zixunImg.setVisibility(View.VISIBLE);
            zixunButton.setTextColor(getResources().getColor(R.color.zi));
        }
    }

    /**
     * View holders are stored as each row's tag, so recycled rows skip the findViewById lookups.
     */
    public static class VipOrderHolder {
        public TextView title;
        public TextView price;
        public TextView day;
        public TextView payButton;
        public TextView dayIntro;
        public TextView buyDate;
        public TextView endDate;
    }

    public static class FmOrderHolder {
        public TextView title;
        public TextView price;
        public TextView time;
        public TextView category;
        public TextView payStatus;
        public TextView detailText;
        public RoundHomeImgView albumImg;
        public TextView payButton;
        public TextView atButton;
        public TextView extraButton1;
        public TextView extraButton2;
        public TextView extraLabel1;
        public TextView extraLabel2;
        public TextView extraLabel3;
        public TextView extraLabel4;
        public LinearLayout linearLayout;
    }

    /**
     * Holder for consultation rows. Every action button exists in the layout, and getView switches
     * each one's visibility according to the order state.
     */
    public static class GuideOrderHolder {
        public TextView title;
        public TextView price;
        public TextView startDate;
        public TextView endDate;
        public TextView payStatus;
        public TextView deleteButton;
        public TextView historyButton;
        public TextView rebuyButton;
        public TextView repayButton;
        public TextView repay2Button;
        public TextView cancelButton;
        public TextView payButton;
        public TextView talkButton;
        public TextView teacher;
        public ImageView detailImg;
        public ImageView avatar;
        public RelativeLayout relativeLayout;
        public TextView evaluateButton;
        public TextView finishButton;
        public TextView refundButton;
    }

    /**
     * Adapter for consultation orders in zixunOrders. Which buttons a row shows depends on payment
     * status, order status and rating status. Cancel, delete and finish go through the activity's
     * dialog, pay opens PayActivity, and evaluate hands off to OrderRateClickListener.
     */
    public class GuideOrderAdapter extends BaseAdapter {
        /**
         * Reference to the enclosing screen.
         */
        public final MyOrderActivity activity = MyOrderActivity.this;
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageCache = new FadeInDisplayListener();
        /**
         * Same image options as the activity's, built separately for this adapter.
         */
        public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nopho)
                .showImageOnFail(R.drawable.nopho).cacheInMemory(true)
                .cacheOnDisk(true).build();

        @Override
        public int getCount() {
            return zixunOrders.size();
        }

        @Override
        public Object getItem(int position) {
            return zixunOrders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GuideOrderHolder orderHolder;
            // Inflated with the parent and attachToRoot false, so the row gets layout params from
            // the list without being added to it twice.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.my_order_item2,
                        parent, false);
                // 创建新的ViewHolder对象
                orderHolder = new GuideOrderHolder();
                // 进行缓存
                orderHolder.title = (TextView) convertView
                        .findViewById(R.id.title);
                orderHolder.payStatus = (TextView) convertView
                        .findViewById(R.id.payStatus);
                orderHolder.teacher = (TextView) convertView
                        .findViewById(R.id.teacher);
                orderHolder.price = (TextView) convertView
                        .findViewById(R.id.price);
                orderHolder.startDate = (TextView) convertView
                        .findViewById(R.id.start_date);
                orderHolder.endDate = (TextView) convertView
                        .findViewById(R.id.end_date);
                orderHolder.deleteButton = (TextView) convertView
                        .findViewById(R.id.delete);
                orderHolder.historyButton = (TextView) convertView
                        .findViewById(R.id.history);
                orderHolder.rebuyButton = (TextView) convertView
                        .findViewById(R.id.rebuy);
                orderHolder.repay2Button = (TextView) convertView
                        .findViewById(R.id.repay2);
                orderHolder.cancelButton = (TextView) convertView
                        .findViewById(R.id.cancel);
                orderHolder.payButton = (TextView) convertView
                        .findViewById(R.id.pay);
                orderHolder.repayButton = (TextView) convertView
                        .findViewById(R.id.repay);
                orderHolder.talkButton = (TextView) convertView
                        .findViewById(R.id.talk);
                orderHolder.avatar = (ImageView) convertView
                        .findViewById(R.id.teacher_img);
                orderHolder.detailImg = (ImageView) convertView
                        .findViewById(R.id.detail);
                orderHolder.relativeLayout = (RelativeLayout) convertView
                        .findViewById(R.id.relativeLayout);
                orderHolder.evaluateButton = (TextView) convertView
                        .findViewById(R.id.evaluate);
                orderHolder.finishButton = (TextView) convertView
                        .findViewById(R.id.finish);
                orderHolder.refundButton = (TextView) convertView
                        .findViewById(R.id.refund);
                // 绑定ViewHolder对象
                convertView.setTag(orderHolder);
            } else {
                // A recycled row reuses the holder stored in its tag.
                orderHolder = (GuideOrderHolder) convertView.getTag();
            }
            // Every listener bound below captures this final reference.
            final GuideOrder l = (GuideOrder) getItem(position);
            orderHolder.startDate.setText(l.getCreatedAt());
            orderHolder.endDate.setText(l.getYuyueDatetime());
            // The avatar and teacher line are set only when userInfo is present. Otherwise those
            // views keep whatever the recycled row showed before.
            if (l.getUserInfo() != null) {
                imageLoader.displayImage(l.getUserInfo().getCoverPath(),
                        orderHolder.avatar, imageOptions, imageCache);
                orderHolder.teacher.setText(l.getUserInfo().getName() + "老师"
                        + "[" + l.getServiceName() + "一次]");
            }
            orderHolder.price.setText("¥" + l.getAmount());
            // States are checked top to bottom. Payment 0 with status 0 is awaiting payment
            // (cancel, pay). Payment 0 with status 2 is cancelled (delete, repay2). Payment 1 with
            // status 0 is being confirmed (cancel). Payment 1 with status 1 is awaiting the
            // consultation (talk, plus finish when the time check passes). Payment 1 with status 2
            // is cancelled (delete, rebuy).
            if ("0".equals(l.getPaymentStatus()) && "0".equals(l.getStatus())) {
                // 待付款
                orderHolder.payStatus.setText("待付款");
                orderHolder.cancelButton.setVisibility(View.VISIBLE);
                orderHolder.payButton.setVisibility(View.VISIBLE);
                orderHolder.deleteButton.setVisibility(View.GONE);
                orderHolder.historyButton.setVisibility(View.GONE);
                orderHolder.rebuyButton.setVisibility(View.GONE);
                orderHolder.repay2Button.setVisibility(View.GONE);
                orderHolder.repayButton.setVisibility(View.GONE);
                orderHolder.talkButton.setVisibility(View.GONE);
                orderHolder.evaluateButton.setVisibility(View.GONE);
                orderHolder.refundButton.setVisibility(View.GONE);
                orderHolder.finishButton.setVisibility(View.GONE);
            } else if ("0".equals(l.getPaymentStatus()) && "2".equals(l.getStatus())) {
                // 已取消
                orderHolder.payStatus.setText("已取消");
                orderHolder.cancelButton.setVisibility(View.GONE);
                orderHolder.payButton.setVisibility(View.GONE);
                orderHolder.deleteButton.setVisibility(View.VISIBLE);
                orderHolder.historyButton.setVisibility(View.GONE);
                orderHolder.rebuyButton.setVisibility(View.GONE);
                orderHolder.repay2Button.setVisibility(View.VISIBLE);
                orderHolder.repayButton.setVisibility(View.GONE);
                orderHolder.talkButton.setVisibility(View.GONE);
                orderHolder.evaluateButton.setVisibility(View.GONE);
                orderHolder.refundButton.setVisibility(View.GONE);
                orderHolder.finishButton.setVisibility(View.GONE);
            } else if ("1".equals(l.getPaymentStatus()) && "0".equals(l.getStatus())) {
                // 确认订单中
                orderHolder.payStatus.setText("确认订单中");
                orderHolder.cancelButton.setVisibility(View.VISIBLE);
                orderHolder.payButton.setVisibility(View.GONE);
                orderHolder.deleteButton.setVisibility(View.GONE);
                orderHolder.historyButton.setVisibility(View.GONE);
                orderHolder.rebuyButton.setVisibility(View.GONE);
                orderHolder.repay2Button.setVisibility(View.GONE);
                orderHolder.repayButton.setVisibility(View.GONE);
                orderHolder.talkButton.setVisibility(View.GONE);
                orderHolder.evaluateButton.setVisibility(View.GONE);
                orderHolder.refundButton.setVisibility(View.GONE);
                orderHolder.finishButton.setVisibility(View.GONE);
            } else if ("1".equals(l.getPaymentStatus()) && "1".equals(l.getStatus())) {
                // 待咨询
                orderHolder.payStatus.setText("待咨询");
                orderHolder.cancelButton.setVisibility(View.GONE);
                orderHolder.payButton.setVisibility(View.GONE);
                orderHolder.deleteButton.setVisibility(View.GONE);
                orderHolder.historyButton.setVisibility(View.GONE);
                orderHolder.rebuyButton.setVisibility(View.GONE);
                orderHolder.repay2Button.setVisibility(View.GONE);
                orderHolder.repayButton.setVisibility(View.GONE);
                orderHolder.talkButton.setVisibility(View.VISIBLE);
                orderHolder.evaluateButton.setVisibility(View.GONE);
                orderHolder.refundButton.setVisibility(View.GONE);
                // Finish shows only when DateUtils.minutesBetween(appointment time,
                // formatCurrentTime()) is positive; at 0 or below it stays hidden. The pay
                // listener tests the opposite sign.
                if (DateUtils.minutesBetween(l.getYuyueDatetime(), formatCurrentTime()) > 0) {
                    orderHolder.finishButton.setVisibility(View.VISIBLE);
                } else {
                    orderHolder.finishButton.setVisibility(View.GONE);
                }
            } else if ("1".equals(l.getPaymentStatus()) && "2".equals(l.getStatus())) {
                // 已取消
                orderHolder.payStatus.setText("已取消");
                orderHolder.cancelButton.setVisibility(View.GONE);
                orderHolder.payButton.setVisibility(View.GONE);
                orderHolder.deleteButton.setVisibility(View.VISIBLE);
                orderHolder.historyButton.setVisibility(View.GONE);
                orderHolder.rebuyButton.setVisibility(View.VISIBLE);
                orderHolder.repay2Button.setVisibility(View.GONE);
                orderHolder.repayButton.setVisibility(View.GONE);
                orderHolder.talkButton.setVisibility(View.GONE);
                orderHolder.evaluateButton.setVisibility(View.GONE);
                orderHolder.refundButton.setVisibility(View.GONE);
                orderHolder.finishButton.setVisibility(View.GONE);
            } else if ("3".equals(l.getStatus()) && "0".equals(l.getRateStatus())) {
                // 已咨询
                orderHolder.payStatus.setText("已咨询");
                // Status 3 with rating status 0 means consulted but not yet rated, so repay2 and
                // evaluate show. The earlier branches need status 0, 1 or 2, so these two branches
                // are reached for status 3 whatever the payment status is.
                orderHolder.cancelButton.setVisibility(View.GONE);
                orderHolder.payButton.setVisibility(View.GONE);
                orderHolder.deleteButton.setVisibility(View.GONE);
                orderHolder.historyButton.setVisibility(View.GONE);
                orderHolder.rebuyButton.setVisibility(View.GONE);
                orderHolder.repay2Button.setVisibility(View.VISIBLE);
                orderHolder.repayButton.setVisibility(View.GONE);
                orderHolder.talkButton.setVisibility(View.GONE);
                orderHolder.evaluateButton.setVisibility(View.VISIBLE);
                orderHolder.refundButton.setVisibility(View.GONE);
                orderHolder.finishButton.setVisibility(View.GONE);
            } else if ("3".equals(l.getStatus()) && "1".equals(l.getRateStatus())) {
                // 已评价
                orderHolder.payStatus.setText("已评价");
                // Status 3 with rating status 1 means rated, so delete and rebuy show.
                orderHolder.cancelButton.setVisibility(View.GONE);
                orderHolder.payButton.setVisibility(View.GONE);
                orderHolder.deleteButton.setVisibility(View.VISIBLE);
                orderHolder.rebuyButton.setVisibility(View.VISIBLE);
                orderHolder.repay2Button.setVisibility(View.GONE);
                orderHolder.repayButton.setVisibility(View.GONE);
                orderHolder.talkButton.setVisibility(View.GONE);
                orderHolder.evaluateButton.setVisibility(View.GONE);
                orderHolder.refundButton.setVisibility(View.GONE);
                orderHolder.finishButton.setVisibility(View.GONE);
            }
            // Listeners are rebound on every getView call, because a recycled row would otherwise
            // act on the order it first displayed.
            orderHolder.repayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(pageContext,
                            TeacherOrderActivity.class);
                    intent.putExtra("userId", l.getGuideId());
                    intent.putExtra("type", l.getType());
                    startActivity(intent);
                }
            });
            // repay2 opens the same TeacherOrderActivity as repay, with the guide id and the order
            // type.
            orderHolder.repay2Button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(pageContext,
                            TeacherOrderActivity.class);
                    intent.putExtra("userId", l.getGuideId());
                    intent.putExtra("type", l.getType());
                    startActivity(intent);
                }
            });

            orderHolder.deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete passes the order id as text in the orderno argument, and deleteOrder
                    // appends that value to the delete URL. Type 2 selects deleteOrder in the
                    // dialog.
                    dialog("订单删除后不可恢复，您确定要进行删除操作吗",2, "" + l.getId());
                }
            });

            orderHolder.finishButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finish passes the order number. Type 3 selects finishOrder in the dialog.
                    dialog("您确定要完成订单吗?",3, l.getOrderno());
                }
            });
            orderHolder.relativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(pageContext,
                            TeacherOrderDetailActivity.class);
                    // The detail screen receives the order id as an int extra.
                    intent.putExtra("id", l.getId().intValue());
                    startActivity(intent);
                }
            });

            orderHolder.payButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pay goes ahead only when minutesBetween(appointment time, current time) is
                    // negative; otherwise the consult_order_last toast shows. For example, -30
                    // opens PayActivity, while 0 or any positive value shows the toast. At exactly
                    // 0, neither pay nor finish is available.
                    if (DateUtils.minutesBetween(l.getYuyueDatetime(), formatCurrentTime()) < 0) {
                        // The Product carries the guide id, order id, service name as subject and
                        // body, and amount as both price and original price, with order type
                        // GUIDE_PAY. It is passed to PayActivity as the Serializable "product"
                        // extra.
                        Product product = new Product();
                        product.setId(String.valueOf(l.getGuideId()));
                        product.setOrderId(String.valueOf(l.getId()));
                        product.setSubject(l.getServiceName());
                        product.setBody(l.getServiceName());
                        product.setPrice(String.valueOf(l.getAmount()));
                        product.setOrginPrice(String.valueOf(l.getAmount()));
                        product.setOrderType(OrderType.GUIDE_PAY.getValue());
                        Intent intent = new Intent(pageContext, PayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("product", product);
                        intent.putExtras(bundle);
                        MyOrderActivity.this.startActivity(intent);
                    } else {
                        Toast.makeText(pageContext, getResources().getString(R.string.consult_order_last),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // A new listener holding this row's order is made on each bind.
            orderHolder.evaluateButton
                    .setOnClickListener(new OrderRateClickListener(l));

            orderHolder.talkButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network connection only the no_network toast shows and no request
                    // is built.
                    if (NetworkUtils.isNetworkAvailable(pageContext)) {

                        String url = UrlBuilder
                                .appendAppParams("https://api.service.example/apiv3/app/a2i/oc/guide/order/start_consultation");
                        Map<String, String> params = new HashMap<String, String>();
                        // The POST body carries the user id and the order number.
                        params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
                        params.put("orderno", l.getOrderno());
                        AuthRequest request = new AuthRequest(pageContext, Request.Method.POST, url, "rder/start_consultation",params, "",false) {
                            @Override
                            public void onError(VolleyError error) {
                                error.printStackTrace();
                            }

                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    // As long as the body parses as JSON, the same fixed notice is
                                    // shown whatever the response contains. The parsed object is
                                    // not read further, and a parse failure only prints the trace.
                                    Toast.makeText(pageContext, "在线咨询功能升级中", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        };
                    } else {
                        Toast.makeText(pageContext, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            orderHolder.cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 selects cancelOrder, which receives the order number.
                    dialog("订单取消后不可恢复，您确定要进行取消操作吗",1, l.getOrderno());
                }
            });

            return convertView;
        }

        /**
         * Keeps the order given at bind time, so the rating opens for that row even after the
         * list changes.
         */
        private class OrderRateClickListener implements OnClickListener {
            private GuideOrder guideOrder;

            public OrderRateClickListener(GuideOrder guideOrder) {
                this.guideOrder = guideOrder;
            }

            @Override
            public void onClick(View view) {
                // The fully qualified name is required. Inside this class the simple name
                // OrderRateClickListener resolves to this nested class, not to the package-level
                // class of the same name.
                new net.syrivik.mima96.activity.OrderRateClickListener(GuideOrderAdapter.this, guideOrder).onClick(view);
            }
        }
    }

    /**
     * Adapter for FM album orders in atOrders. A row shows the cover, product name, amount and
     * creation time. Unpaid orders offer pay, paid orders offer a button to the album, and tapping
     * the row also opens the album.
     */
    public class FmOrderAdapter extends BaseAdapter {
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageCache = new FadeInDisplayListener();
        public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nopho)
                .showImageOnFail(R.drawable.nopho).cacheInMemory(true)
                .cacheOnDisk(true).build();

        @Override
        public int getCount() {
            return atOrders.size();
        }

        @Override
        public Object getItem(int position) {
            return atOrders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FmOrderHolder orderHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.my_order_item5,
                        parent, false);
                orderHolder = new FmOrderHolder();
                orderHolder.title = (TextView) convertView
                        .findViewById(R.id.title);
                orderHolder.payStatus = (TextView) convertView
                        .findViewById(R.id.payStatus);
                orderHolder.price = (TextView) convertView
                        .findViewById(R.id.price);
                orderHolder.time = (TextView) convertView
                        .findViewById(R.id.time);
                orderHolder.albumImg = (RoundHomeImgView) convertView
                        .findViewById(R.id.album_img);
                orderHolder.category = (TextView) convertView
                        .findViewById(R.id.catergrey);
                orderHolder.payButton = (TextView) convertView
                        .findViewById(R.id.pay);
                orderHolder.atButton = (TextView) convertView
                        .findViewById(R.id.at);
                orderHolder.linearLayout = (LinearLayout) convertView
                        .findViewById(R.id.linearLayout);
                // 绑定ViewHolder对象
                convertView.setTag(orderHolder);
            } else {
                orderHolder = (FmOrderHolder) convertView.getTag();
            }
            final FmOrder order = (FmOrder) getItem(position);
            orderHolder.time.setText(order.getCreatedAt());
            // The cover loads through ImageLoader, with the nopho placeholder shown while loading
            // and on failure.
            imageLoader.displayImage(order.getCoverpath(), orderHolder.albumImg, imageOptions, imageCache);
            orderHolder.title.setText(order.getProductName());
            orderHolder.price.setText("¥" + order.getAmount());
            // Payment status "0" is unpaid and "1" is paid. Any other value leaves the status text
            // and both buttons as the recycled row had them.
            if (order.getPaymentStatus().equals("0")) {
                orderHolder.payStatus.setText("待付款");
                orderHolder.payButton.setVisibility(View.VISIBLE);
                orderHolder.atButton.setVisibility(View.GONE);
            } else if (order.getPaymentStatus().equals("1")) {
                orderHolder.payStatus.setText("已支付");
                orderHolder.payButton.setVisibility(View.GONE);
                orderHolder.atButton.setVisibility(View.VISIBLE);
            }
            orderHolder.payButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the consultation pay action, no product id is set here. The order id,
                    // product name, amount and FM_PAY type go to PayActivity.
                    Product product = new Product();
                    product.setOrderId(String.valueOf(order.getId()));
                    product.setSubject(order.getProductName());
                    product.setBody(order.getProductName());
                    product.setPrice(String.valueOf(order.getAmount()));
                    product.setOrginPrice(String.valueOf(order.getAmount()));
                    product.setOrderType(OrderType.FM_PAY.getValue());
                    Intent intent = new Intent(pageContext, PayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("product", product);
                    intent.putExtras(bundle);
                    MyOrderActivity.this.startActivity(intent);
                }
            });
            // The album button and the whole row both open V9FMAlbumDetailActivity with the
            // "albumid" extra.
            orderHolder.atButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(pageContext, V9FMAlbumDetailActivity.class);
                    intent.putExtra("albumid", order.getAlbumId());
                    startActivity(intent);
                }
            });
            orderHolder.linearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(pageContext, V9FMAlbumDetailActivity.class);
                    intent.putExtra("albumid", order.getAlbumId());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Adapter for VIP membership orders in vipOrders. A row shows the product name, price,
     * purchase and end dates, and days left until the end date. A renew button appears on the
     * first row unless the order has a child id.
     */
    public class VipOrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return vipOrders.size();
        }

        @Override
        public Object getItem(int position) {
            return vipOrders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final VipOrderHolder orderHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.my_order_item1,
                        parent, false);
                orderHolder = new VipOrderHolder();
                orderHolder.title = (TextView) convertView
                        .findViewById(R.id.title);
                orderHolder.price = (TextView) convertView
                        .findViewById(R.id.price);
                orderHolder.payButton = (TextView) convertView
                        .findViewById(R.id.pay);
                orderHolder.day = (TextView) convertView
                        .findViewById(R.id.day);
                orderHolder.dayIntro = (TextView) convertView
                        .findViewById(R.id.day_intro);
                orderHolder.buyDate = (TextView) convertView
                        .findViewById(R.id.buy_date);
                orderHolder.endDate = (TextView) convertView
                        .findViewById(R.id.end_date);
                convertView.setTag(orderHolder);
            } else {
                orderHolder = (VipOrderHolder) convertView.getTag();
            }
            final OrderApp order = (OrderApp) getItem(position);
            orderHolder.title.setText("vip会员(" + order.getProductName() + ")");
            orderHolder.price.setText("¥" + order.getPrice());
            orderHolder.buyDate.setText(order.getBuyDate());
            orderHolder.endDate.setText(order.getEndDate());
            // Days left = (end date minus now) in milliseconds, divided down to whole days
            // (truncated toward zero), plus 1. Examples: 2 days 5 hours ahead gives 2, shown as 3
            // days; 5 hours past gives 0, shown as 1 day; 30 hours past gives -1 + 1 = 0, shown as
            // expired.
            Date nowDate = new Date();
            Date endDate = DateUtils.parseDateOnly(order.getEndDate());
            long time = (endDate.getTime() - nowDate.getTime()) / 3600 / 24 / 1000;
            int intervalDays = (int) time + 1;
            if (intervalDays <= 0) {
                orderHolder.day.setText("已到期");
                orderHolder.dayIntro.setVisibility(View.INVISIBLE);
            } else {
                orderHolder.day.setText(String.valueOf(intervalDays) + "天");
                orderHolder.dayIntro.setVisibility(View.VISIBLE);
            }
            // A positive child id hides renewal on that row. Otherwise only position 0 gets the
            // button, so at most the top order can be renewed from this list.
            if (order.getChild_id() != null && order.getChild_id() > 0) {
                orderHolder.payButton.setVisibility(View.GONE);
            } else {
                // 只有第一条订单显示续费按钮
                if (position == 0) {
                    orderHolder.payButton.setVisibility(View.VISIBLE);
                } else {
                    orderHolder.payButton.setVisibility(View.GONE);
                }
            }
            orderHolder.payButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click records a Countly TO_APP_RECHARGE event with app version, platform
                    // and source "membercenter" segments. It then opens BuyOrSubscriptionActivity
                    // with the same source and the order.
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    String os_ver = "Android" + CrashApplication.version;
                    String os = "Android";
                    String cycleStr = "membercenter";
                    segmentation.put("appVersion", os_ver);
                    segmentation.put("appPlat", os);
                    segmentation.put("countlySource", cycleStr);
                    Countly.sharedInstance().events()
                            .recordEvent("TO_APP_RECHARGE", segmentation, 1);
                    Intent intent = new Intent(pageContext,
                            BuyOrSubscriptionActivity.class);
                    intent.putExtra("productType", cycleStr);
                    intent.putExtra("orderApp", order);
                    MyOrderActivity.this.startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Fetches the user's VIP orders. The URL holds only the user id and no page, so when the code
     * is 0 every success replaces vipOrders with the whole list returned.
     */
    public void getXufeiList() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/oc/vip/order/list/"
                + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        AuthRequest request = new AuthRequest(pageContext,
                Request.Method.GET, url, "vip_order_list",
                false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // A failure clears the loading state and spinner, steps the page back and shows
                // the load_fail text in the footer.
                xufeiLoading = false;
                xufeiRefresh.setRefreshing(false);
                if (xufeiPage > 1)
                    xufeiPage--; // 恢复异常页码
                xufeiFooterProgress.setVisibility(View.GONE);
                xufeiFooterText.setText(getString(R.string.load_fail));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    xufeiLoading = false;
                    xufeiRefresh.setRefreshing(false);
                    JSONObject json = new JSONObject(response);
                    // Any other code leaves the list and footer as they were. The flags have
                    // already been reset above.
                    if (json.getInt("code") == 0) {
                        JSONArray jsonArray = json.getJSONObject("data")
                                .getJSONArray("list");
                        // The list is cleared and the adapter notified before parsing starts. If
                        // an item then fails to parse, the list keeps only the items added before
                        // it.
                        vipOrders.clear();
                        xufeiAdapter.notifyDataSetChanged();
                        OrderApp orderApp;
                        ObjectMapper objectMapper = new ObjectMapper();
                        // Unknown JSON properties are ignored, so extra fields sent by the server
                        // do not fail the Jackson parse.
                        objectMapper
                                .configure(
                                        DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                        false);
                        int listLength = jsonArray.length();
                        // Three outcomes. Items found: footer hidden. Empty on page 1: no-data
                        // text. Empty on a later page: NoMore set.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < listLength; i++) {
                                orderApp = objectMapper.readValue(jsonArray
                                                .getJSONObject(i).toString(),
                                        OrderApp.class);
                                if (!vipOrders.contains(orderApp)) {
                                    vipOrders.add(orderApp);
                                }
                            }
                            xufeiFooterText.setVisibility(View.GONE);
                            xufeiFooterProgress.setVisibility(View.GONE);
                            xufeiAdapter.notifyDataSetChanged();
                        } else if (xufeiPage == 1 && jsonArray.length() == 0) {
                            // 无数据
                            xufeiFooterText
                                    .setText(getString(R.string.message_board_no_more_data));
                            xufeiFooterProgress.setVisibility(View.GONE);
                        } else {
                            // 无更多数据
                            xufeiNoMore = true;
                            xufeiFooterText.setVisibility(View.VISIBLE);
                            xufeiFooterProgress.setVisibility(View.GONE);
                            xufeiFooterText
                                    .setText(getString(R.string.message_board_no_more_data));
                        }
                    }
                } catch (Exception e) {
                    // A JSON or Jackson failure resets the same state as a network error.
                    e.printStackTrace();
                    xufeiLoading = false;
                    xufeiRefresh.setRefreshing(false);
                    if (xufeiPage > 1)
                        xufeiPage--; // 恢复异常页码
                    xufeiFooterProgress.setVisibility(View.GONE);
                    xufeiFooterText.setText(getString(R.string.load_fail));
                }
            }
        };
    }

    /**
     * Fetches one page of course enrollments. The URL path is the user id, then -1, then
     * coursePage. The response code is not checked; data.list is read directly, and if it is
     * missing the exception lands in the catch block.
     */
    public void getCourseList() {
            String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/ec/enroll/list/"
                    + CrashApplication.getInstance().getUid() + "/" + "-1" + "/"
                    + coursePage);
            Log.i("course_url", String.valueOf(url));
            AuthRequest request = new AuthRequest(pageContext,
                    Request.Method.GET, url, "", false) {

                @Override
                public void onError(VolleyError error) {
                    courseLoading = false;
                    courseRefresh.setRefreshing(false);
                    // The page steps back only above 1. The footer text keeps its loading message.
                    if (coursePage > 1)
                        coursePage--; // 恢复异常页码
                    courseFooterProgress.setVisibility(View.GONE);
                    error.printStackTrace();
                }

                @Override
                public void onSuccess(String response) {
                    Log.i("TAG", "onMySuccess: " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        courseLoading = false;
                        courseRefresh.setRefreshing(false);
                        // On page 1 the list is cleared before parsing, so a refresh whose body
                        // fails to parse leaves the tab empty. The catch block then notifies the
                        // adapter.
                        if (coursePage == 1) {
                            courseEnrolls.clear();
                        }
                        Enroll myEnroll;
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper
                                .configure(
                                        DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                        false);
                        JSONArray jsonArray = json.getJSONObject("data")
                                .getJSONArray("list");
                        int listLength = jsonArray.length();
                        // Items found: new ones are appended and the footer hidden. Empty page 1:
                        // no-data text. Empty later page: courseNoMore becomes true.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < listLength; i++) {
                                myEnroll = objectMapper.readValue(
                                        jsonArray.getJSONObject(i).toString(),
                                        Enroll.class);
                                // contains uses Enroll's equals, so items already in the list are
                                // skipped, for example when a page repeats entries from the
                                // previous one.
                                if (!courseEnrolls.contains(myEnroll)) {
                                    courseEnrolls.add(myEnroll);
                                }
                            }
                            courseFooterText.setVisibility(View.GONE);
                            courseFooterProgress.setVisibility(View.GONE);
                            courseAdapter.notifyDataSetChanged();
                        } else if (coursePage == 1 && jsonArray.length() == 0) {
                            // 无数据
                            courseFooterText
                                    .setText(getString(R.string.message_board_no_more_data));
                            courseAdapter.notifyDataSetChanged();
                            courseFooterProgress.setVisibility(View.GONE);
                        } else {
                            // 无更多数据
                            courseNoMore = true;
                            courseFooterText.setVisibility(View.VISIBLE);
                            courseFooterProgress.setVisibility(View.GONE);
                            courseFooterText
                                    .setText(getString(R.string.message_board_no_more_data));
                        }
                    } catch (Exception e) {
                        // A parse failure resets the flags, steps the page back and refreshes the
                        // list display.
                        e.printStackTrace();
                        courseLoading = false;
                        courseRefresh.setRefreshing(false);
                        if (coursePage > 1)
                            coursePage--; // 恢复异常页码
                        courseFooterProgress.setVisibility(View.GONE);
                        courseAdapter.notifyDataSetChanged();
                    }
                }
            };
        }

    /**
     * Fetches one page of report orders. The list is updated only when code is 0.
     */
    public void getReportList() {
        // The URL path is the user id followed by reportPage.
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/cp/order/list/"
                + CrashApplication.getInstance().getUid() + "/" + reportPage);
        Log.i("url=", url);
        AuthRequest request = new AuthRequest(pageContext,
                Request.Method.GET, url, "cp_order_list",
                false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                reportLoading = false;
                reportRefresh.setRefreshing(false);
                // On failure the page steps back only above 1. The footer text is not changed.
                if (reportPage > 1)
                    reportPage--;
                reportFooterProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    reportLoading = false;
                    reportRefresh.setRefreshing(false);
                    if (json.getInt("code") == 0) {
                        // The page-1 clear sits inside the code-0 branch, so a non-zero code keeps
                        // the previously loaded orders.
                        if (reportPage == 1) {
                            reportOrders.clear();
                        }
                        ReportOrder reportOrder;
                        JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
                        int listLength = jsonArray.length();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < listLength; i++) {
                                reportOrder = objectMapper.readValue(jsonArray.getJSONObject(i).toString(), ReportOrder.class);
                                if (!reportOrders.contains(reportOrder)) {
                                    reportOrders.add(reportOrder);
                                }
                            }
                            reportFooterText.setVisibility(View.GONE);
                            reportFooterProgress.setVisibility(View.GONE);
                            reportAdapter.notifyDataSetChanged();
                        } else if (reportPage == 1 && jsonArray.length() == 0) {
                            // 无数据
                            reportFooterText.setText(getString(R.string.message_board_no_more_data));
                            reportFooterProgress.setVisibility(View.GONE);
                        } else {
                            // 无更多数据
                            reportNoMore = true;
                            reportFooterText.setVisibility(View.VISIBLE);
                            reportFooterProgress.setVisibility(View.GONE);
                            reportFooterText.setText(getString(R.string.message_board_no_more_data));
                        }
                        // The adapter is notified after every code-0 outcome, including an empty
                        // page 1 that just cleared the list.
                        reportAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportLoading = false;
                    reportRefresh.setRefreshing(false);
                    if (reportPage > 1)
                        reportPage--;
                    reportFooterProgress.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Fetches one page of consultation orders into zixunOrders; the URL path is the user id then
     * zixunPage. The order action methods also call this after resetting to page 1.
     */
    public void getZixunList() {
            final String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/oc/guide/order/list/"
                    + CrashApplication.getInstance().getUid() + "/" + zixunPage);
            Log.i("TAg=", url);
            AuthRequest request = new AuthRequest(pageContext,
                    Request.Method.GET, url, "guide_order_list",
                    false) {
                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                    zixunLoading = false;
                    zixunRefresh.setRefreshing(false);
                    if (zixunPage > 1)
                        zixunPage--;
                    zixunFooterProgress.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(String response) {
                    // The flags are reset before parsing, so the catch block only needs to step
                    // the page back.
                    zixunLoading = false;
                    zixunRefresh.setRefreshing(false);
                    // The page-1 clear happens before the body is parsed or checked. Any page-1
                    // response, even one that fails to parse, empties the tab first.
                    if (zixunPage == 1) {
                        zixunOrders.clear();
                        zixunAdapter.notifyDataSetChanged();
                    }
                    try {
                        JSONObject json = new JSONObject(response);
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper
                                .configure(
                                        DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                        false);
                        GuideOrder guideOrder;
                        JSONArray jsonArray = json.getJSONObject("data")
                                .getJSONArray("list");
                        int listLength = jsonArray.length();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < listLength; i++) {
                                guideOrder = objectMapper.readValue(jsonArray
                                                .getJSONObject(i).toString(),
                                        GuideOrder.class);
                                if (!zixunOrders.contains(guideOrder)) {
                                    zixunOrders.add(guideOrder);
                                }
                            }
                            zixunFooterText.setVisibility(View.GONE);
                            zixunFooterProgress.setVisibility(View.GONE);
                            zixunAdapter.notifyDataSetChanged();
                        } else if (zixunPage == 1 && jsonArray.length() == 0) {
                            // 无数据
                            zixunFooterText
                                    .setText(getString(R.string.message_board_no_more_data));
                            zixunFooterProgress.setVisibility(View.GONE);
                        } else {
                            // 无更多数据
                            zixunNoMore = true;
                            zixunFooterText.setVisibility(View.VISIBLE);
                            zixunFooterProgress.setVisibility(View.GONE);
                            zixunFooterText
                                    .setText(getString(R.string.message_board_no_more_data));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The page steps back only above 1, and the footer spinner is hidden.
                        if (zixunPage > 1)
                            zixunPage--;
                        zixunFooterProgress.setVisibility(View.GONE);
                    }
                }
            };
        }

    /**
     * Uses the member id rather than the uid, and sends the page as the currentPage query
     * parameter. The list changes only when the code is 0.
     */
    public void getEbillList() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/ec3/ebill/confirm/list?userId="
                + CrashApplication.getInstance().getMemberId()
                + "&currentPage=" + ebillPage);
        Log.i("ebill_url=", url);
        AuthRequest request = new AuthRequest(pageContext,
                Request.Method.GET, url, "ebill_confirm_list",
                false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                ebillLoading = false;
                ebillRefresh.setRefreshing(false);
                // The page steps back only above 1, so the next scroll retries the same page.
                if (ebillPage > 1) {
                    ebillPage--;
                }
                ebillFooterProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper
                            .configure(
                                    DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                    false);
                    ebillLoading = false;
                    ebillRefresh.setRefreshing(false);
                    // A non-zero code keeps the list, flags already reset, and leaves the footer
                    // unchanged.
                    if (json.getInt("code") == 0) {
                        if (ebillPage == 1) {
                            ebillOrders.clear();
                        }

                        EbillOrder ebillOrder;
                        JSONArray jsonArray = json.getJSONObject("data")
                                .getJSONArray("list");
                        int listLength = jsonArray.length();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < listLength; i++) {
                                ebillOrder = objectMapper.readValue(jsonArray
                                                .getJSONObject(i).toString(),
                                        EbillOrder.class);
                                if (!ebillOrders.contains(ebillOrder)) {
                                    ebillOrders.add(ebillOrder);
                                }
                            }
                            ebillFooterText.setVisibility(View.GONE);
                            ebillFooterProgress.setVisibility(View.GONE);
                            ebillAdapter.notifyDataSetChanged();
                        } else if (ebillPage == 1 && jsonArray.length() == 0) {
                            // 无数据
                            ebillFooterText
                                    .setText(getString(R.string.message_board_no_more_data));
                            ebillFooterProgress.setVisibility(View.GONE);
                        } else {
                            // 无更多数据
                            ebillNoMore = true;
                            ebillFooterText.setVisibility(View.VISIBLE);
                            ebillFooterProgress.setVisibility(View.GONE);
                            ebillFooterText
                                    .setText(getString(R.string.message_board_no_more_data));
                        }
                        ebillAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ebillLoading = false;
                    ebillRefresh.setRefreshing(false);
                    if (ebillPage > 1)
                        ebillPage--;
                    ebillFooterProgress.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Fetches FM album orders; the URL path is the user id then atPage. The response code is not
     * checked, so a body without data.list goes to the catch block.
     */
    public void getAtList() {
            String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/cm/fm/order/list/"
                    + CrashApplication.getInstance().getUid() + "/" + atPage);
            Log.i("url=", url);
            AuthRequest request = new AuthRequest(pageContext,
                    Request.Method.GET, url, "fm_order_list",
                    false) {

                @Override
                public void onError(VolleyError error) {
                    error.printStackTrace();
                    atLoading = false;
                    atRefresh.setRefreshing(false);
                    if (atPage > 1)
                        atPage--;
                    atFooterProgress.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(String response) {
                    Log.i("TAG", "onMySuccess: " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper
                                .configure(
                                        DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                        false);
                        atLoading = false;
                        atRefresh.setRefreshing(false);
                        // On page 1 the list is emptied before parsing, matching a pull or
                        // broadcast reload.
                        if (atPage == 1) {
                            atOrders.clear();
                        }
                        FmOrder fmOrder;
                        JSONArray jsonArray = json.getJSONObject("data")
                                .getJSONArray("list");
                        int listLength = jsonArray.length();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < listLength; i++) {
                                fmOrder = objectMapper.readValue(jsonArray
                                                .getJSONObject(i).toString(),
                                        FmOrder.class);
                                if (!atOrders.contains(fmOrder)) {
                                    atOrders.add(fmOrder);
                                }
                            }
                            atFooterText.setVisibility(View.GONE);
                            atFooterProgress.setVisibility(View.GONE);
                            atAdapter.notifyDataSetChanged();
                        } else if (atPage == 1 && jsonArray.length() == 0) {
                            // 无数据
                            atFooterText
                                    .setText(getString(R.string.message_board_no_more_data));
                            atFooterProgress.setVisibility(View.GONE);
                        } else {
                            // 无更多数据
                            atNoMore = true;
                            atFooterText.setVisibility(View.VISIBLE);
                            atFooterProgress.setVisibility(View.GONE);
                            atFooterText
                                    .setText(getString(R.string.message_board_no_more_data));
                        }
                        // The adapter is notified on every successful parse, even when nothing was
                        // added.
                        atAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        atLoading = false;
                        atRefresh.setRefreshing(false);
                        if (atPage > 1)
                            atPage--;
                        atFooterProgress.setVisibility(View.GONE);
                    }
                }
            };
        }

    /**
     * 弹出确认框
     */
    public void dialog(String message, int type, String orderno) {
        // Builds a fresh confirmation dialog on each call. Confirm dismisses it and runs the
        // action chosen by type: 1 cancels, 2 deletes and 3 finishes the given order. Any other
        // type only closes the dialog. Cancel just closes it.
        LayoutInflater inflater = LayoutInflater.from(pageContext);
        dialogView = inflater.inflate(R.layout.common_dialog, null);
        TextView content = (TextView) dialogView.findViewById(R.id.content);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        content.setText(message);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                if (type == 1) {
                    cancelOrder(orderno);
                }else if (type == 2){
                    deleteOrder(orderno);
                }else if (type == 3) {
                    finishOrder(orderno);
                }
            }
        });
        // show comes before setContentView because AlertDialog installs its own layout when first
        // shown, which would replace a content view set earlier.
        confirmDialog = new AlertDialog.Builder(pageContext,R.style.home_dialog).create();
        confirmDialog.show();
        confirmDialog.setContentView(dialogView);
    }

    /**
     * Returns the current time as "yyyy-MM-dd HH:mm:ss" in GMT+08:00 whatever the device zone is,
     * for comparison with appointment times through DateUtils.minutesBetween. Each call builds its
     * own formatter, so no SimpleDateFormat instance is shared between calls.
     */
    public final String formatCurrentTime() {
        Date d = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String formattedTime = sdf.format(d);
        return formattedTime;
    }

    /**
     * Cancels a consultation order by order number. It shows the progress dialog and POSTs the
     * user id and order number. On code 0 it empties the consultation list and reloads it from
     * page 1 with NoMore cleared. The server's message is shown on any code.
     */
    public final void cancelOrder(String orderno) {
        cancelingOrder = true;
        showDialg();
        final String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/oc/guide/order/cancel_order");
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("orderno", orderno);
        AuthRequest request = new AuthRequest(pageContext,
                Request.Method.POST, url, "order/cancel_order",params, "",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                cancelingOrder = false;
                // A network failure closes the progress dialog and shows consult_cancel_failed.
                fabuHandles.sendMessage(fabuHandles.obtainMessage(1, true));
                Toast.makeText(pageContext,getString(R.string.consult_cancel_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    cancelingOrder = false;
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 0) {
                        Toast.makeText(pageContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                        // Clearing and notifying before the reload removes the old rows at once.
                        // Resetting the page to 1 and clearing NoMore lets the reload replace the
                        // list and lets scrolling load more pages again.
                        zixunOrders.clear();
                        zixunAdapter.notifyDataSetChanged();
                        zixunPage = 1;
                        zixunNoMore = false;
                        getZixunList();
                    } else {
                        Toast.makeText(pageContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(pageContext,getString(R.string.consult_cancel_failed), Toast.LENGTH_SHORT).show();
                    cancelingOrder = false;
                }
                // The dismissal message is sent after every success path, including a parse
                // failure.
                fabuHandles.sendMessage(fabuHandles.obtainMessage(1, true));
            }
        };
    }

    /**
     * Finishes a consultation order by order number, following the same flow as cancelOrder. A
     * parse failure only prints the trace before the dialog is dismissed.
     */
    public final void finishOrder(String orderno) {
        finishingOrder = true;
        showDialg();
        final String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/oc/guide/order/finish_order");
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
        params.put("orderno", orderno);
        AuthRequest request = new AuthRequest(pageContext,
                Request.Method.POST, url, "order/finish_order",params, "",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                finishingOrder = false;
                fabuHandles.sendMessage(fabuHandles.obtainMessage(1, true));
            }

            @Override
            public void onSuccess(String response) {
                // The flag is cleared first, so it is false on every success path.
                finishingOrder = false;
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 0) {
                        Toast.makeText(pageContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                        zixunOrders.clear();
                        zixunAdapter.notifyDataSetChanged();
                        zixunPage = 1;
                        zixunNoMore = false;
                        getZixunList();
                    } else {
                        Toast.makeText(pageContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The progress dialog closes after every success path.
                fabuHandles.sendMessage(fabuHandles.obtainMessage(1, true));
            }
        };
    }

    /**
     * Deletes with a GET that carries no parameters; the value received, which the delete button
     * fills with the order id, goes into the URL path.
     */
    public final void deleteOrder(String orderno) {
        deletingOrder = true;
        showDialg();
        final String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/oc/guide/order/delete/" + orderno);
        Log.i("url=", url);
        AuthRequest request = new AuthRequest(pageContext,
                Request.Method.GET, url, "order_delete",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                deletingOrder = false;
                fabuHandles.sendMessage(fabuHandles.obtainMessage(1, true));
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                deletingOrder = false;
                // The progress dialog is dismissed before the response is examined.
                fabuHandles.sendMessage(fabuHandles.obtainMessage(1, true));
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 0) {
                        // On code 0 the consultation tab is emptied and reloaded from page 1, then
                        // the server's message is shown.
                        zixunOrders.clear();
                        zixunAdapter.notifyDataSetChanged();
                        zixunPage = 1;
                        zixunNoMore = false;
                        getZixunList();
                        Toast.makeText(pageContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(pageContext, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in GMT+08:00. For example, 0 gives
     * "1970-01-01 08:00:00".
     */
    public final String formatTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date date = new Date(timestamp);
        String formattedTime = sdf.format(date);
        return formattedTime;
    }

}
