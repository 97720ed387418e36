/*
 * Shows the current user's order lists as three swipeable pages (course enrollments, FM orders and
 * VIP renewal orders), each a ListView with pull-to-refresh and a footer that reports loading or
 * the end of the data. onCreate builds the pages, adapters and listeners in a fixed order and then
 * starts all three loads. Each loader builds an AuthRequest for a URL holding the uid and, for two
 * lists, a page number; its success callback parses data.list with Jackson into the list its
 * adapter reads, then refreshes that adapter. Each list keeps its own page counter, loading flag
 * and no-more flag: scrolling to the footer advances the page, pull-to-refresh or a broadcast
 * resets it to 1, and a failure steps it back. Tab buttons, swipes and the initial "index" extra
 * all drive the same tab highlighting.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.UrlBuilder;

import app.common.DateUtils;

import enums.OrderType;

import app.adapter4.EnrollListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Enroll;
import net.syrivik.mima96.domain.GuideOrder;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.OrderApp;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.domain.ReportOrder;
import net.syrivik.mima96.domain.fm.FmOrder;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONObject;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;

public class XuefeiActivity extends Activity {
    /**
     * Set to this in onCreate; the adapters, AuthRequest constructors, dialogs and intents use it
     * as their Context.
     */
    public Context pageContext;
    public String pageTitle;
    public String lastRefreshTime;
    /**
     * Taken from the application object in onCreate; the list URLs read the uid from the
     * application directly rather than from this member.
     */
    public Member currentMember;
    /**
     * Backing list of VipOrderAdapter; each successful renewal response with code 0 clears it and
     * refills it.
     */
    public List<OrderApp> vipOrders = new ArrayList<OrderApp>();
    public List<GuideOrder> guideOrders = new ArrayList<GuideOrder>();
    /**
     * Handed to EnrollListAdapter in setupViewPager, so it must be cleared and filled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    public List<Enroll> courseList = new ArrayList<Enroll>();
    public List<ReportOrder> reportOrders = new ArrayList<ReportOrder>();
    /**
     * Backing list of FmOrderAdapter; page 1 responses clear it and later pages append to it.
     */
    public List<FmOrder> fmOrders = new ArrayList<FmOrder>();
    public ImageButton backButton;
    /**
     * courseButton selects page 0, atButton page 1 and xufeiButton page 2; zixunButton and
     * reportButton are only recolored by the tab logic in this class.
     */
    public Button xufeiButton, zixunButton, courseButton, reportButton, atButton;
    /**
     * Underline indicators for the tabs; the selected tab's view is VISIBLE and the rest
     * INVISIBLE, so they keep their space and the tab row does not shift.
     */
    public View xufeiImageView, zixunImageView, courseImageView, reportImageView, atImageView;
    public ProgressDialog progressDialog;
    public ProgressBar loadingProgressBar;
    public ViewPager viewPager;
    public ListView courseListView, atListView, vipListView;
    public ArrayList<View> pageViews;
    public LayoutInflater inflater;
    public EnrollListAdapter courseAdapter;
    public  FmOrderAdapter atAdapter;

    public VipOrderAdapter vipAdapter;
    /**
     * Per-list state: a Loading flag is true while a request for that list is pending and blocks
     * the scroll listener from starting another; a NoMore flag is set once a page after the first
     * comes back empty and stops further scroll loads.
     */
    public Boolean vipLoading=false, courseRefreshing=false, courseLoading=false, atRefreshing=false,
            atLoading=false, vipNoMore=false, vipPending=false, courseNoMore=false, atPending=false,
            atNoMore=false;
    /**
     * Page counters are 1-based and go into the FM and course URLs; initialTab comes from the
     * "index" extra and picks the page that is shown first.
     */
    public int coursePage=1, atPage=1, vipPage=1, initialTab=0;
    public HorizontalScrollView tabScrollView;
    public AlertDialog alertDialog;
    public View dialogView;
    /**
     * One image loader and fade-in listener shared by the activity; FmOrderAdapter builds its own
     * copies of these.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageCache = new FadeInDisplayListener();
    public SwipeRefreshLayout courseRefreshLayout, atRefreshLayout,  vipRefreshLayout;
    public ProgressBar courseFooterProgress, atFooterProgress,
            vipFooterProgress;
    public TextView courseFooterText, atFooterText,
            vipFooterText;
    /**
     * Static handle to the live activity, set in onCreate and cleared in onDestroy.
     */
    public static XuefeiActivity instance;

    public ArrayList<String> courseIdCache = new ArrayList<String>();
    public ArrayList<String> atIdCache = new ArrayList<String>();
    public ArrayList<String> vipIdCache = new ArrayList<String>();
    public boolean courseSyncing=false, atSyncing=false,vipSyncing=false, pageSyncing=false;

    /**
     * Built in onCreate: shows R.drawable.nopho while loading and on failure, and caches in memory
     * and on disk.
     */
    public DisplayImageOptions imageOptions;
    /**
     * Reloads a list when another component broadcasts one of the actions registered in onCreate.
     */
    public BroadcastReceiver networkReceiver = new  BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The intent can only match one of the filter's actions, so action is non-null here;
            // report and course_list actions, like order_list_refresh, fall through without a
            // reload.
            if (action.equals("refresh_enroll")) {
                // Resetting to page 1 makes the success callback clear the list before filling it,
                // so the reload replaces the list instead of appending a duplicate page.
                coursePage=1;
                getCourseList();
            }else if (action.equals("fm_list_refresh")) {
                atPage=1;
                getAtList();
            }else if (action.equals("order_list_refresh")) {
                // 续费列表不在此刷新
            }
        }
    };

    /* 收到消息1时关闭进度对话框 */
    public Handler dismissHandler = new Handler(){
        // Created during field initialisation on the main thread, so it posts to the main looper;
        // messages with a what other than 1 are ignored.
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                // The null and isShowing checks let a dismiss message arrive before showDialg ever
                // ran, or twice, without error.
                if(progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        // The steps below run in order: views first, then the pager and adapters that need those
        // views, then listeners, and only then the loads, whose callbacks call
        // notifyDataSetChanged on the adapters.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_activity);
        pageContext = this;
        instance=this;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nopho).showImageOnFail(R.drawable.nopho)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();

        // The filter lists six actions, but the receiver reloads only on refresh_enroll and
        // fm_list_refresh.
        IntentFilter filter=new IntentFilter();
        filter.addAction("report_list2_refresh");
        filter.addAction("report_list1_refresh");
        filter.addAction("refresh_enroll");
        filter.addAction("course_list_refresh");
        filter.addAction("fm_list_refresh");
        filter.addAction("order_list_refresh");
        // RECEIVER_EXPORTED lets broadcasts from outside this app reach the receiver; onDestroy
        // must unregister it.
        registerReceiver(networkReceiver,filter, RECEIVER_EXPORTED);

        currentMember=CrashApplication.getInstance().getCurrentUser();


        // Defaults to 0, the course page, when the starting intent carries no "index" extra.
        initialTab=this.getIntent().getIntExtra("index",0);
        initView();
        setupViewPager();
        bindEvents();

        // All three lists load at once in the background, so switching tabs usually finds data
        // ready; the tab buttons reload only a list that is still empty.
        getXufeiList();
        getCourseList();
        getAtList();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; leaving the receiver registered would leak the
        // activity.
        unregisterReceiver(networkReceiver);
        // Clears the static handle only if it still points here, so a newer instance created
        // before this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly starts tracking in onStart and stops in onStop, so the tracked span matches the
        // time the activity is visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }


    /**
     * Serves the three prebuilt page views from pageViews; nothing is inflated on demand, so the
     * page count is the size of that list.
     */
    public class PageAdapter extends androidx.viewpager.widget.PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough to match a view to its page.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager may destroy and recreate a page more than once; the same view is re-added
            // each time, so its list keeps its adapter and scroll position.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int itemPosition,
                                Object object) {
            // Removes the view from the container but keeps it in pageViews, ready for
            // instantiateItem to add again.
            container.removeView(pageViews.get(itemPosition));
        }
    }

    /**
     * 初始化视图
     */
    public void initView(){
        // Looks up the tab bar and pager in the activity layout, then inflates each page and its
        // footer separately.
        inflater = getLayoutInflater();
        backButton = (ImageButton)findViewById(R.id.back_btn);
        xufeiButton = (Button)findViewById(R.id.xufei_btn);
        zixunButton = (Button)findViewById(R.id.zixun_btn);
        courseButton = (Button)findViewById(R.id.course_btn);
        reportButton = (Button)findViewById(R.id.report_btn);
        atButton = (Button)findViewById(R.id.at_btn);

        xufeiImageView = findViewById(R.id.xufei_img);
        zixunImageView = findViewById(R.id.zixun_img);
        courseImageView = findViewById(R.id.course_img);
        reportImageView = findViewById(R.id.report_img);
        atImageView = findViewById(R.id.at_img);
        loadingProgressBar = (ProgressBar)findViewById(R.id.loading_pb);
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        tabScrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView);
        pageViews = new ArrayList<View>();

        // All three pages inflate the same layout, so each has its own listView and
        // swipe_refresh_layout_home ids; they must be looked up on each page root, not through the
        // activity.
        View layoutCourse = inflater.inflate(R.layout.my_order_list, null);
        View layoutAt = inflater.inflate(R.layout.my_order_list, null);
        View layoutXufei = inflater.inflate(R.layout.my_order_list, null);

        // The order of these adds sets the page indexes: course 0, FM 1, renewal 2, the numbers
        // the tab buttons and onPageSelected use.
        pageViews.add(layoutCourse);
        pageViews.add(layoutAt);
        pageViews.add(layoutXufei);

        courseListView = (ListView)layoutCourse.findViewById(R.id.listView);
        atListView = (ListView) layoutAt.findViewById(R.id.listView);
        vipListView = (ListView)layoutXufei.findViewById(R.id.listView);

        courseRefreshLayout = (SwipeRefreshLayout) layoutCourse
                .findViewById(R.id.swipe_refresh_layout_home);
        atRefreshLayout = (SwipeRefreshLayout) layoutAt
                .findViewById(R.id.swipe_refresh_layout_home);
        vipRefreshLayout = (SwipeRefreshLayout) layoutXufei
                .findViewById(R.id.swipe_refresh_layout_home);

        // The same four-colour spinner scheme is set on each page's refresh layout.
        courseRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        atRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        vipRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Footers are inflated with no parent and attachToRoot false, because ListView adds them
        // as rows itself.
        LinearLayout courseFooter = (LinearLayout)
                inflater.inflate(R.layout.listview_footer, null, false);
        LinearLayout atFooter = (LinearLayout)
                inflater.inflate(R.layout.listview_footer, null, false);

        LinearLayout vipFooter = (LinearLayout)
                inflater.inflate(R.layout.listview_footer, null, false);

        courseFooterProgress = (ProgressBar) courseFooter
                .findViewById(R.id.list_footer_progress);
        atFooterProgress = (ProgressBar) atFooter
                .findViewById(R.id.list_footer_progress);

        vipFooterProgress = (ProgressBar) vipFooter
                .findViewById(R.id.list_footer_progress);

        courseFooterText = (TextView) courseFooter
                .findViewById(R.id.tvFooterMore);
        atFooterText = (TextView) atFooter
                .findViewById(R.id.tvFooterMore);

        vipFooterText = (TextView) vipFooter
                .findViewById(R.id.tvFooterMore);

        // Footers are added before setupViewPager sets the adapters; on older Android versions
        // addFooterView has to come before setAdapter.
        courseListView.addFooterView(courseFooter);
        atListView.addFooterView(atFooter);
        vipListView.addFooterView(vipFooter);

    }

    /**
     * 初始化ViewPager控件
     */
    public final void setupViewPager(){
        // 设置adpater
        PageAdapter pageAdapter = new PageAdapter();
        // The pager must have its adapter before setCurrentItem below can select a page.
        viewPager.setAdapter(pageAdapter);

        // Each branch selects the page for initialTab, gives that tab the R.color.zi text colour
        // and shows its indicator, and gives every other tab R.color.viewfinder_frame and a hidden
        // indicator.
        if(initialTab==0){
            // fullScroll moves the horizontal tab bar so the selected tab is in view: FOCUS_LEFT
            // for tabs at the start, FOCUS_RIGHT for those at the end.
            tabScrollView.fullScroll(View.FOCUS_LEFT);
            viewPager.setCurrentItem(0);
            courseImageView.setVisibility(View.VISIBLE);
            xufeiImageView.setVisibility(View.INVISIBLE);
            zixunImageView.setVisibility(View.INVISIBLE);
            reportImageView.setVisibility(View.INVISIBLE);
            atImageView.setVisibility(View.INVISIBLE);

            courseButton.setTextColor(getResources().getColor(R.color.zi));
            xufeiButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));

            atButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));

        }else if(initialTab==1){
            viewPager.setCurrentItem(1);
            courseImageView.setVisibility(View.INVISIBLE);
            xufeiImageView.setVisibility(View.INVISIBLE);
            zixunImageView.setVisibility(View.INVISIBLE);
            atImageView.setVisibility(View.VISIBLE);
            reportImageView.setVisibility(View.INVISIBLE);
            courseButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            xufeiButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            atButton.setTextColor(getResources().getColor(R.color.zi));
            reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));

        }else if(initialTab==2){
            tabScrollView.fullScroll(View.FOCUS_RIGHT); // 最右
            viewPager.setCurrentItem(2);
            xufeiImageView.setVisibility(View.VISIBLE);
            zixunImageView.setVisibility(View.INVISIBLE);
            courseImageView.setVisibility(View.INVISIBLE);
            reportImageView.setVisibility(View.INVISIBLE);
            atImageView.setVisibility(View.INVISIBLE);
            xufeiButton.setTextColor(getResources().getColor(R.color.zi));
            zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            courseButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            atButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));

        }else if(initialTab==3){
            tabScrollView.fullScroll(View.FOCUS_RIGHT); // 最右
            viewPager.setCurrentItem(3);
            courseImageView.setVisibility(View.INVISIBLE);
            xufeiImageView.setVisibility(View.INVISIBLE);
            zixunImageView.setVisibility(View.INVISIBLE);
            atImageView.setVisibility(View.INVISIBLE);
            reportImageView.setVisibility(View.VISIBLE);
            courseButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            xufeiButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            atButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            reportButton.setTextColor(getResources().getColor(R.color.zi));


        }else if(initialTab==4){
            tabScrollView.fullScroll(View.FOCUS_LEFT);
            viewPager.setCurrentItem(4);
            zixunImageView.setVisibility(View.VISIBLE);
            xufeiImageView.setVisibility(View.INVISIBLE);
            courseImageView.setVisibility(View.INVISIBLE);
            reportImageView.setVisibility(View.INVISIBLE);
            atImageView.setVisibility(View.INVISIBLE);
            zixunButton.setTextColor(getResources().getColor(R.color.zi));
            xufeiButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            courseButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
            reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));

            atButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));

        }
        // 设置adpater
        courseAdapter = new EnrollListAdapter(pageContext, courseList);
        courseListView.setAdapter(courseAdapter);


        // 设置adpater
        atAdapter = new FmOrderAdapter();
        atListView.setAdapter(atAdapter);

        // 设置adpater
        vipAdapter = new VipOrderAdapter();
        vipListView.setAdapter(vipAdapter);

        // 设置listview滚动监听
        setupScrollListeners();

        // 绑定滑动事件
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // These branches repeat the styling used for initialTab, keyed by the newly
                // selected page.
                if(position==0){
                    tabScrollView.fullScroll(View.FOCUS_LEFT);
                    viewPager.setCurrentItem(0);
                    courseImageView.setVisibility(View.VISIBLE);
                    xufeiImageView.setVisibility(View.INVISIBLE);
                    zixunImageView.setVisibility(View.INVISIBLE);
                    reportImageView.setVisibility(View.INVISIBLE);
                    atImageView.setVisibility(View.INVISIBLE);
                    courseButton.setTextColor(getResources().getColor(R.color.zi));
                    xufeiButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    atButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                }else if(position==1){
                    viewPager.setCurrentItem(1);

                    courseImageView.setVisibility(View.INVISIBLE);
                    xufeiImageView.setVisibility(View.INVISIBLE);
                    zixunImageView.setVisibility(View.INVISIBLE);
                    atImageView.setVisibility(View.VISIBLE);
                    reportImageView.setVisibility(View.INVISIBLE);
                    courseButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    xufeiButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    atButton.setTextColor(getResources().getColor(R.color.zi));
                    reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));

                }else if(position==2){
                    viewPager.setCurrentItem(2);
                    xufeiImageView.setVisibility(View.VISIBLE);
                    zixunImageView.setVisibility(View.INVISIBLE);
                    courseImageView.setVisibility(View.INVISIBLE);
                    reportImageView.setVisibility(View.INVISIBLE);
                    atImageView.setVisibility(View.INVISIBLE);
                    xufeiButton.setTextColor(getResources().getColor(R.color.zi));
                    zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    courseButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    atButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                }else if(position==3){
                    tabScrollView.fullScroll(View.FOCUS_RIGHT); // 最右
                    viewPager.setCurrentItem(3);
                    courseImageView.setVisibility(View.INVISIBLE);
                    xufeiImageView.setVisibility(View.INVISIBLE);
                    zixunImageView.setVisibility(View.INVISIBLE);
                    atImageView.setVisibility(View.INVISIBLE);
                    reportImageView.setVisibility(View.VISIBLE);
                    courseButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    xufeiButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    atButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    reportButton.setTextColor(getResources().getColor(R.color.zi));
                }else if(position==4){
                    tabScrollView.fullScroll(View.FOCUS_RIGHT); // 最右
                    viewPager.setCurrentItem(4);
                    zixunImageView.setVisibility(View.VISIBLE);
                    courseImageView.setVisibility(View.INVISIBLE);
                    xufeiImageView.setVisibility(View.INVISIBLE);
                    reportImageView.setVisibility(View.INVISIBLE);
                    atImageView.setVisibility(View.INVISIBLE);
                    zixunButton.setTextColor(getResources().getColor(R.color.zi));
                    xufeiButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    courseButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                    atButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                }
            }
        });
    }



    /**
     * Formats the current time with a fixed GMT+08:00 zone, independent of the device's time zone.
     */
    public final String formatNowTime(){
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); //这里也可以使用当地时区
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Same pattern and zone as formatNowTime for a given epoch millisecond value; for example 0
     * gives "1970-01-01 08:00:00".
     */
    public final String formatTime(long time){
        String format = "yyyy-MM-dd HH:mm:ss";
        // A new SimpleDateFormat per call means no formatter instance is shared between calls.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00")); //这里也可以使用当地时区
        return sdf.format(new Date(time));
    }

    /**
     * Reuses one ProgressDialog across calls, creating it on first use; dismissHandler closes it
     * on a message with what 1.
     */
    public void showDialg(){
        if(progressDialog==null){
            progressDialog= new ProgressDialog(this);
        }
        // Not cancelable, so only a dismiss call such as the one in dismissHandler can close it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("提交中...");
        progressDialog.show();

    }

    /**
     * Wires the back button, the three paging tab buttons and each page's pull-to-refresh; views
     * must already exist from initView.
     */
    public void bindEvents() {
        // 返回

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        courseButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(final View v) {
                // Switching to page 0 also triggers onPageSelected, which applies the same colours
                // and indicator.
                viewPager.setCurrentItem(0);
                // Loads on tap only when the list is still empty, for example after the first load
                // failed; a populated list is left as is.
                if(courseList.size()==0){
                    getCourseList();
                }
                xufeiButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));

                atButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));

                courseButton.setTextColor(getResources().getColor(R.color.zi));

                xufeiImageView.setVisibility(View.INVISIBLE);
                zixunImageView.setVisibility(View.INVISIBLE);

                reportImageView.setVisibility(View.INVISIBLE);
                atImageView.setVisibility(View.INVISIBLE);
                courseImageView.setVisibility(View.VISIBLE);
            }
        });

        atButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                viewPager.setCurrentItem(1);
                // Checks fmOrders rather than the adapter, since FmOrderAdapter.getCount reads
                // that list.
                if(fmOrders.size()==0){
                    getAtList();
                }
                xufeiButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));

                courseButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                atButton.setTextColor(getResources().getColor(R.color.zi));
                reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));



                xufeiImageView.setVisibility(View.INVISIBLE);
                zixunImageView.setVisibility(View.INVISIBLE);
                courseImageView.setVisibility(View.INVISIBLE);
                atImageView.setVisibility(View.VISIBLE);
                reportImageView.setVisibility(View.INVISIBLE);



            }
        });

        xufeiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                tabScrollView.fullScroll(View.FOCUS_LEFT); // 最左
                viewPager.setCurrentItem(2);
                // The renewal list has no paged URL, so this refetches the whole list when nothing
                // is loaded yet.
                if(vipOrders.size()==0){
                    getXufeiList();
                }



                xufeiButton.setTextColor(getResources().getColor(R.color.zi));
                zixunButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));

                courseButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                reportButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));
                atButton.setTextColor(getResources().getColor(R.color.viewfinder_frame));



                xufeiImageView.setVisibility(View.VISIBLE);
                zixunImageView.setVisibility(View.INVISIBLE);
                courseImageView.setVisibility(View.INVISIBLE);
                reportImageView.setVisibility(View.INVISIBLE);
                atImageView.setVisibility(View.INVISIBLE);



            }
        });

        courseRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // A refresh starts again from page 1 and clears NoMore, so scroll loading works
                // again after the list had reached its end.
                coursePage=1;
                courseNoMore=false;
                // Marking the list as loading before the request stops the scroll listener from
                // starting a second request while the refresh is pending.
                courseLoading=true;
                courseFooterText.setText(getString(R.string.jmui_loading));
                courseFooterProgress.setVisibility(View.VISIBLE);

                getCourseList();
            }
        });

        atRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                atPage=1;
                atNoMore=false;
                atLoading=true;
                atFooterText.setText(getString(R.string.jmui_loading));
                atFooterProgress.setVisibility(View.VISIBLE);

                getAtList();
            }
        });


        vipRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // 续费列表下拉刷新不做处理
                vipRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Adds scroll-to-end paging to each list: when scrolling settles on the footer row of a long
     * enough list, the page counter advances and that list's loader runs.
     */
    public final void setupScrollListeners() {
        courseListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // view.getCount() counts the footer row, so the footer sits at index count - 1;
                // with 10 enrollments plus the footer the count is 11 and the footer is at 10,
                // passing both checks, while a list of 9 rows never reaches 10 and never loads
                // more by scrolling.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() >= 10
                        && view.getLastVisiblePosition() == view.getCount() - 1) {

                        Log.i("isCourseLoad", String.valueOf(courseLoading));
                        Log.i("isCourseNoMore", String.valueOf(courseNoMore));
                        // The Loading flag drops repeat idle events while a request is pending,
                        // and NoMore stops requests once an empty later page has come back.
                        if (!courseLoading && !courseNoMore) {
                            // The page advances before the request; onError and the parse-failure
                            // path step it back, so the next scroll asks for the same page again.
                            coursePage++;

                            courseLoading = true;
                            courseFooterProgress.setVisibility(View.VISIBLE);

                            courseFooterText.setText(getString(R.string.jmui_loading));

                            getCourseList();

                        }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        atListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() >= 10
                        && view.getLastVisiblePosition() == view.getCount() - 1) {

                    // Same gating as the course list, using the FM flags and counter.
                    if( !atLoading && !atNoMore){
                        atPage++;

                        atLoading = true;
                        atFooterProgress.setVisibility(View.VISIBLE);

                        atFooterText.setText(getString(R.string.jmui_loading));

                        getAtList();

                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        vipListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() >= 10
                        && view.getLastVisiblePosition() == view.getCount() - 1) {

                    // vipPage advances here, but getXufeiList's URL takes no page number and its
                    // success path replaces the whole list.
                    if (!vipLoading && !vipNoMore) {
                        vipPage++;

                        vipLoading = true;
                        vipFooterText.setText(getString(R.string.jmui_loading));
                        vipFooterProgress.setVisibility(View.VISIBLE);

                        getXufeiList();

                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


    }

    /**
     * Shows a message in the common_dialog layout with cancel and confirm labels; both only close
     * the dialog.
     */
    public void dialog(String msg,int flag,String removeId) {
        dialogView = LayoutInflater.from(pageContext).inflate(R.layout.common_dialog, null);
        final TextView tv = (TextView) dialogView.findViewById(R.id.content);
        final TextView cancel=(TextView) dialogView.findViewById(R.id.cancel);
        final TextView sure=(TextView) dialogView.findViewById(R.id.sure);

        tv.setText(msg);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                alertDialog.dismiss();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                alertDialog.dismiss();
            }
        });
        // Assigned before any tap can occur, so the click listeners above find alertDialog set
        // when they dismiss it.
        alertDialog = new AlertDialog.Builder(pageContext,R.style.home_dialog).create();
        alertDialog.show();
        // setContentView comes after show because AlertDialog installs its own content on first
        // show, which would replace a layout set earlier.
        alertDialog.setContentView(dialogView);

    }

    /**
     * 分页获取FM订单列表
     */
    public void getAtList() {
        // The URL holds the uid and the current atPage; scroll loading and refresh set atPage
        // before calling.
        String url = "https://api.appservice.example/apiv3/app/a2i/cm/fm/order/list/"+CrashApplication.getInstance().getUid()+"/"+atPage;
        // UrlBuilder adds the app's shared query parameters to the path built above.
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        // Built as an anonymous AuthRequest with the tag "fm_order_list"; its onError and
        // onSuccess overrides update the FM list state.
        AuthRequest request = new AuthRequest(pageContext, Request.Method.GET, url, "fm_order_list",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // On failure the loading flag and spinner are cleared so the user can retry, and
                // the page is stepped back so that a retry asks for the same page; page 1 stays at
                // 1.
                atLoading = false;
                atRefreshLayout.setRefreshing(false);

                if (atPage > 1) {
                    atPage--;
                }
                atFooterProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Unknown JSON fields are ignored, so extra server fields do not make
                    // readValue throw for FmOrder.
                    objectMapper
                            .configure(
                                    DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                    false);

                    atLoading = false;
                    atRefreshLayout.setRefreshing(false);
                    // Page 1 replaces the list, covering the first load, pull-to-refresh and the
                    // fm_list_refresh broadcast; later pages append.
                    if(atPage==1){
                        fmOrders.clear();
                    }
                    // Expects the response shape {"data":{"list":[...]}}; a missing key throws
                    // JSONException, which the catch below handles like a network error.
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                   int count=jsonArray.length();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FmOrder vo = objectMapper.readValue(jsonArray.getJSONObject(i).toString(),FmOrder.class);
                            // Skips an order equal, by FmOrder.equals, to one already held, so
                            // overlapping pages do not add the same row twice.
                            if(!fmOrders.contains(vo))

                                fmOrders.add(vo);
                        }
                        atFooterText.setVisibility(View.GONE);
                        atFooterProgress.setVisibility(View.GONE);
                        atAdapter.notifyDataSetChanged();
                    } else {
                        // An empty first page shows the no-more text but leaves atNoMore false, so
                        // a later refresh can still page; an empty later page sets atNoMore and
                        // stops scroll loading.
                        if(atPage==1 && jsonArray.length()==0){
                            atFooterText.setText(getString(R.string.message_board_no_more_data));
                            atFooterProgress.setVisibility(View.GONE);
                        }else {
                            atNoMore=true;
                            atFooterText.setVisibility(View.VISIBLE);
                            atFooterProgress.setVisibility(View.GONE);
                            atFooterText.setText(getString(R.string.message_board_no_more_data));
                        }
                    }
                    // Called on both branches, so a page 1 response that cleared the list still
                    // refreshes the screen when it comes back empty.
                    atAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    atLoading = false;
                    atRefreshLayout.setRefreshing(false);

                    // Parse or mapping errors roll back like onError: the flags clear and a page
                    // above 1 is stepped back.
                    if (atPage > 1) {
                        atPage--;
                    }
                    atFooterProgress.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * 分页获取课程报名列表
     */
    public void getCourseList() {

        // The path holds the uid, a fixed -1 segment and coursePage.
        String url = "https://api.appservice.example/apiv3/app/a2i/ec/enroll/list/"+CrashApplication.getInstance().getUid()+"/-1/"+coursePage;
        url = UrlBuilder.appendAppParams(url);
        Log.i("course_url", String.valueOf(url));
        // Sent with an empty tag, unlike the other two lists.
        AuthRequest request = new AuthRequest(pageContext, Request.Method.GET, url, "",false) {
            @Override
            public void onError(VolleyError error) {
                courseLoading = false;
                courseRefreshLayout.setRefreshing(false);

                if (coursePage > 1) {
                    coursePage--;
                }
                courseFooterProgress.setVisibility(View.GONE);
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    courseLoading = false;
                    courseRefreshLayout.setRefreshing(false);
                    // The list is cleared and the adapter notified at once, before parsing; if
                    // parsing then throws, page 1 is left empty.
                    if(coursePage==1){
                        courseList.clear();
                        courseAdapter.notifyDataSetChanged();
                    }
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper
                            .configure(
                                    DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                    false);
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                    int count=jsonArray.length();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Enroll enroll = objectMapper.readValue(jsonArray.getJSONObject(i).toString(),Enroll.class);

                            // Duplicate enrollments, by Enroll.equals, are skipped the same way as
                            // FM orders.
                            if(!courseList.contains(enroll))

                                courseList.add(enroll);
                        }
                        courseFooterText.setVisibility(View.GONE);
                        courseFooterProgress.setVisibility(View.GONE);

                        courseAdapter.notifyDataSetChanged();
                    } else {
                        // Same end rule as the FM list: an empty first page shows the no-more text
                        // without setting courseNoMore, and an empty later page sets it.
                        if(coursePage==1 && jsonArray.length()==0){
                            courseFooterText.setText(getString(R.string.message_board_no_more_data));
                            courseFooterProgress.setVisibility(View.GONE);
                        }else {
                            courseNoMore=true;
                            courseFooterText.setVisibility(View.VISIBLE);
                            courseFooterProgress.setVisibility(View.GONE);
                            courseFooterText.setText(getString(R.string.message_board_no_more_data));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    courseLoading = false;
                    courseRefreshLayout.setRefreshing(false);

                    // On a parse failure the page steps back only above 1, so coursePage never
                    // drops below 1.
                    if (coursePage > 1) {
                        coursePage--;
                    }
                    courseFooterProgress.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * 获取续费(vip)订单列表
     */
    public void getXufeiList() {
        // The URL carries only the uid, so each call fetches the whole renewal list whatever
        // vipPage holds.
        String url = "https://api.appservice.example/apiv3/app/a2i/oc/vip/order/list/"+CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        AuthRequest request = new AuthRequest(pageContext, Request.Method.GET, url, "vip_order_list",false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                vipLoading = false;
                vipRefreshLayout.setRefreshing(false);

                if (vipPage > 1) {
                    vipPage--;
                }
                vipFooterProgress.setVisibility(View.GONE);
                vipFooterText.setText(getString(R.string.load_fail));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // Flags and spinner are cleared before parsing, so they reset whatever the
                    // response holds.
                    vipLoading = false;
                    vipRefreshLayout.setRefreshing(false);

                    JSONObject jsonObject = new JSONObject(response);
                    // Only code 0 updates the list; any other code leaves vipOrders and the footer
                    // as they were.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        // The list is cleared on every successful call, so each call replaces the
                        // renewal list rather than appending a page.
                        vipOrders.clear();
                        vipAdapter.notifyDataSetChanged();
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper
                                .configure(
                                        DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                        false);
                        int count = jsonArray.length();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                OrderApp orderApp = objectMapper.readValue(
                                        jsonArray.getJSONObject(i).toString(), OrderApp.class);

                                if (!vipOrders.contains(orderApp))

                                    vipOrders.add(orderApp);
                            }
                            vipFooterText.setVisibility(View.GONE);
                            vipFooterProgress.setVisibility(View.GONE);
                            vipAdapter.notifyDataSetChanged();
                        } else {
                            // With an unpaged URL an empty result at vipPage 1 shows the no-more
                            // text; after scroll loading has raised vipPage it also sets
                            // vipNoMore.
                            if (vipPage == 1 && jsonArray.length() == 0) {
                                vipFooterText.setText(getString(R.string.message_board_no_more_data));
                                vipFooterProgress.setVisibility(View.GONE);
                            } else {
                                vipNoMore = true;
                                vipFooterText.setVisibility(View.VISIBLE);
                                vipFooterProgress.setVisibility(View.GONE);
                                vipFooterText.setText(getString(R.string.message_board_no_more_data));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    vipLoading = false;
                    vipRefreshLayout.setRefreshing(false);

                    // Steps vipPage back like the other lists and shows the load_fail text in the
                    // footer.
                    if (vipPage > 1) {
                        vipPage--;
                    }
                    vipFooterProgress.setVisibility(View.GONE);
                    vipFooterText.setText(getString(R.string.load_fail));
                }
            }
        };
    }




    /**
     * Static, so each holder keeps the row's views without holding a reference to the activity.
     */
    public static class VipOrderViewHolder {
        public TextView title,price,pay,day,day_intro,buy_date,end_date;
    }

    /**
     * Renders vipOrders rows from my_order_item1 and links the first row's pay button to the
     * purchase screen.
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
            // Row ids are just positions; ids are not kept stable across changes to the data.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final VipOrderViewHolder holder;
            // Views are inflated and looked up only for new rows; recycled rows reuse the holder
            // stored in their tag, so every field must be reset on each bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_order_item1, parent,
                        false);
                holder = new VipOrderViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.pay = (TextView) convertView.findViewById(R.id.pay);
                holder.day = (TextView) convertView.findViewById(R.id.day);
                holder.day_intro = (TextView) convertView.findViewById(R.id.day_intro);
                holder.buy_date = (TextView) convertView.findViewById(R.id.buy_date);
                holder.end_date = (TextView) convertView.findViewById(R.id.end_date);
                convertView.setTag(holder);
            } else {
                holder = (VipOrderViewHolder) convertView.getTag();
            }
            final OrderApp order = vipOrders.get(position);

            // 设置名称
            holder.title.setText("vip会员("+order.getProductName()+")");

            // The price is prefixed with the yuan sign; buy and end dates are shown as the order
            // holds them.
            holder.price.setText("¥"+order.getPrice());
            holder.buy_date.setText(order.getBuyDate());
            holder.end_date.setText(order.getEndDate());

            // Remaining days are counted from now to the end date that DateUtils parses.
            Date d1=new Date();
            Date d2 = DateUtils.parseDateOnly(order.getEndDate());
            // The millisecond gap is divided down to whole days, truncating toward zero, then 1 is
            // added: 3 days 6 hours ahead gives 78,000, 3,250, then 3, so 4 days; 12 hours past
            // gives 0 and so 1 day; 36 hours past gives -1 and so 0, shown as 已到期.
            int days= (int)((d2.getTime()-d1.getTime())/3600/24/1000)+1;
            // Both branches set the text and the visibility of day_intro, since a recycled row may
            // carry either state.
            if(days<=0){
                holder.day.setText("已到期");
                holder.day_intro.setVisibility(View.INVISIBLE);
            }else {
                holder.day.setText(String.valueOf(days) + "天");
                holder.day_intro.setVisibility(View.VISIBLE);

            }
            // The pay button shows only on position 0 when child_id is null or not positive; a
            // positive child_id, or any other position, hides it.
            if(order.getChild_id()!=null &&order.getChild_id()>0){
                holder.pay.setVisibility(View.GONE);
            }else {
                if(position==0){
                    holder.pay.setVisibility(View.VISIBLE);
                }else {
                    holder.pay.setVisibility(View.GONE);

                }

            }

            // The listener is set on every bind, so a recycled row opens the order now at this
            // position and not the one it showed before.
            holder.pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Records a TO_APP_RECHARGE Countly event with count 1, tagged with platform,
                    // app version and the membercenter source, before opening the purchase screen.
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);

                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "membercenter");

                    Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE",
                            segmentation,
                            1);

                    // Passes the row's OrderApp as the "orderApp" extra, so it must be
                    // Serializable or Parcelable, plus a membercenter product type.
                    Intent intent = new Intent(pageContext, BuyOrSubscriptionActivity.class);
                    intent.putExtra("productType", "membercenter");
                    intent.putExtra("orderApp", order);



                    startActivity(intent);


                }
            });

            return convertView;
        }

    }
    /**
     * Static holder for the my_order_item5 row views; getView fills only some of its fields.
     */
    public static class FmOrderViewHolder {
        public RoundHomeImgView albumImg;
        public TextView title,price,time,payStatus,at,pay,catergrey,infoText,noteText,hintText,labelText,extraText,detailText,remarkText;
        public LinearLayout linearLayout;

    }


    /**
     * Renders fmOrders rows with their cover image and a pay or view action that depends on
     * payment status; it keeps its own image loader settings matching the activity's.
     */
    public class FmOrderAdapter extends BaseAdapter {
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageCache = new FadeInDisplayListener();
        public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nopho).showImageOnFail(R.drawable.nopho)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();

        @Override
        public int getCount() {
            return fmOrders.size();
        }

        @Override
        public Object getItem(int position) {
            return fmOrders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FmOrderViewHolder holder;
            // Same recycling as VipOrderAdapter: new rows are inflated and tagged with a holder,
            // and reused rows read it back.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_order_item5, parent,
                        false);
                holder = new FmOrderViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.payStatus = (TextView) convertView.findViewById(R.id.payStatus);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.albumImg = (RoundHomeImgView) convertView.findViewById(R.id.album_img);
                holder.catergrey = (TextView) convertView.findViewById(R.id.catergrey);
                holder.pay = (TextView) convertView.findViewById(R.id.pay);
                holder.at = (TextView) convertView.findViewById(R.id.at);
                holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                convertView.setTag(holder);
            } else {
                holder = (FmOrderViewHolder) convertView.getTag();
            }
             final  FmOrder order = fmOrders.get(position);

            holder.time.setText(order.getCreatedAt());
            // Loads the cover into the round image view, showing nopho while loading and on
            // failure, with the fade-in listener.
            imageLoader.displayImage(order.getCoverpath(),
                    holder.albumImg, imageOptions, imageCache);
            holder.title.setText(order.getProductName());
            holder.price.setText("¥"+order.getAmount());
            // A status of "0" shows 待付款 with the pay button and hides the view button; "1" shows
            // 已支付 and does the reverse; any other value leaves both as the recycled row last had
            // them.
            if (order.getPaymentStatus().equals("0")) {
                holder.payStatus.setText("待付款");
                holder.pay.setVisibility(View.VISIBLE);
                holder.at.setVisibility(View.GONE);

            } else if (order.getPaymentStatus().equals("1")) {
                holder.payStatus.setText("已支付");
                holder.pay.setVisibility(View.GONE);
                holder.at.setVisibility(View.VISIBLE);
            }

            // Paying builds a Product from the order and opens PayActivity with it.
            holder.pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The id and amount are turned into strings; the amount fills both price and
                    // original price, and the order type is FM_PAY.
                    Product product = new Product();

                    product.setOrderId(String.valueOf(order.getId()));
                    product.setSubject(order.getProductName());
                    product.setBody( order.getProductName());
                    product.setPrice(String.valueOf(order.getAmount()));
                    product.setOrginPrice(String.valueOf(order.getAmount()));
                    product.setOrderType(OrderType.FM_PAY.getValue());

                    Intent intent = new Intent(pageContext, PayActivity.class);
                    Bundle bundle = new Bundle();

                    // Sent as a Serializable under "product", the key the pay screen reads back.
                    bundle.putSerializable("product", product);
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            });

            // The view button and the whole row both open the album detail with the order's album
            // id as "albumid".
            holder.at.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    Intent intent=new Intent(pageContext, V9FMAlbumDetailActivity.class);
                    intent.putExtra("albumid",order.getAlbumId());
                    startActivity(intent);

                }
            });


            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                        Intent intent=new Intent(pageContext, V9FMAlbumDetailActivity.class);
                        intent.putExtra("albumid",order.getAlbumId());
                        startActivity(intent);
                }
            });

            return convertView;
        }

    }

    /**
     * Static holder of report-order row views, covering text, images and action labels; no adapter
     * here fills it.
     */
    public static class ReportOrderViewHolder {
        public TextView titleText,priceText;
        public ImageView coverImage,statusImage;
        public TextView statusText,timeText,nameText,phoneText,addressText,remarkText,payText,cancelText,deleteText,viewText,reportText,wordText,publicText,countText;
        public RelativeLayout itemLayout;
        public LinearLayout actionLayout,detailLayout;
        public TextView typeText,amountText,dateText,noteText,hintText,labelText,extraText,detailText,summaryText,orderNoText,tagText,sizeText,stateText,descText;
    }


    /**
     * Static holder of enrollment row views; the course page itself uses EnrollListAdapter.
     */
    public static class EnrollViewHolder {
        public TextView titleText,priceText;
        public ImageView coverImage,statusImage;
        public TextView statusText,timeText,nameText,phoneText,addressText,remarkText,payText,cancelText,deleteText,viewText,courseText,teacherText,dateText;
        public TextView countText,hintText;
        public RelativeLayout itemLayout;
    }
}
