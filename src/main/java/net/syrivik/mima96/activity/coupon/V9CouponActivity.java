/*
 * Lists the member's coupon records page by page and lets the user filter them and act on each
 * one. getQList builds a request from status, phaseId and pageNo; handleCouponList fills
 * unusedCoupons and the status filter counts; CouponAdapter draws the rows. Scrolling to the end
 * raises pageNo, and each filter choice goes through CouponHandler to handleMsg, which resets
 * paging to page 1. Row buttons lead to transfer (dialog, shareCouponTransfer, then
 * startCouponTransfer from onResume or onRestart once AppConfig's transfer flags are set), unlock
 * payment, sharing, or exchange, where an uncertified user goes through checkCertification and
 * checkMemberContact before queryDeliveryStatus and finishProductDelivery. Most view and filter
 * state lives in public fields shared by the activity, its inner adapters and the static accessors
 * near the end.
 */
package net.syrivik.mima96.activity.coupon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.line.Line;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.LocaleUtils;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import app.common.AppConfig;
import app.common.JsonRequest;
import app.enums.LoginType;
import enums.OrderType;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CouponDetailActivity;
import net.syrivik.mima96.activity.CouponExchangeSuccessActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MallDetailActivity;
import net.syrivik.mima96.activity.MemeberApplyDialogActivity;
import net.syrivik.mima96.activity.ShareVipcardDialogActivity;
import net.syrivik.mima96.activity.V9PayActivity;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.activity.login.V9PhoneCheckActivity;
import net.syrivik.mima96.activity.uc.V10MemberCardActivity;
import net.syrivik.mima96.domain.CouponCollege;
import net.syrivik.mima96.domain.CouponRecord;
import net.syrivik.mima96.domain.CourseBean;
import net.syrivik.mima96.domain.HongbaoRecord;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.ui.CustomScrollView;
import net.syrivik.mima96.ui.RefreshLayout;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;

/**
 * 我的课程卷
 */
public class V9CouponActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Serves as the Volley tag that queryDeliveryStatus sets and that the back button and
     * onDestroy pass to cancelAll, so those calls drop only requests carrying this exact string;
     * it also labels several log lines.
     */
    public String tag = getClass().getSimpleName();

    public ImageButton backButton; // 返回按钮
    public TextView detailButton; // 明细按钮

    public TextView presentRecordView; // 转赠记录

    public RefreshLayout refreshLayout;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar topProgress;
    public ProgressBar listProgress;
    public TextView listText;
    public FrameLayout couponFrame;
    public LinearLayout linearLayout;
    public LinearLayout bannerLayout;
    public LinearLayout noDataLayout; // 无数据提示

    public CustomScrollView scrollView;
    public ListView couponListView;
    public CouponAdapter couponAdapter;
    /**
     * Holds every record the list shows, whatever the status filter, so it carries used records
     * too when status is "1". handleCouponList clears it on page 1 and appends on later pages;
     * CouponAdapter reads it directly, so each change must be followed by notifyDataSetChanged.
     */
    public ArrayList<CouponRecord> unusedCoupons = new ArrayList<CouponRecord>();
    public ArrayList<CouponRecord> usedCoupons = new ArrayList<>();

    public View headerView;
    public View headerView1;
    public View headerView2;

    public LinearLayout insideFilterLayout;
    public LinearLayout placeholderLayout;
    public RelativeLayout collegeFilterLayout;
    public RelativeLayout outsideFilterLayout;
    public RelativeLayout placeFilterRelative;

    public LinearLayout memberCardTab;
    public LinearLayout couponTab;

    public TextView collegeText;
    public TextView timeText;
    public TextView placeText;
    public ImageView collegeArrow;
    public ImageView timeArrow;
    public ImageView placeArrow;
    public ImageView secondArrow;

    public LinearLayout collegeLayout;
    public LinearLayout placeFilterLayout;
    public ListView collegeListView;
    public ListView college2ListView;
    public ListView placeListView;
    public ListView filterListView;

    public TextView insideCollegeText;
    public TextView insidePlaceText;

    /**
     * Chooses which label CourseFilterAdapter compares row names against and which type its row
     * click sends: 0 and 1 use timeText, 2 uses placeText. It starts at 0 and both place tabs set
     * it to 2 when they open their panel.
     */
    public int filterType;
    public int topHeight;
    public TextView footerText;
    public LinearLayout footerLayout;
    public ProgressBar footerProgress;
    public List<HongbaoRecord> hongbaoRecords = new ArrayList<HongbaoRecord>();
    /**
     * Set when a page after the first comes back empty; onScrollToEnd asks for no more pages while
     * it is true, and every reload from page 1 clears it first.
     */
    public boolean noMoreData;

    public int memberId; // 用户会员Id
    /**
     * Page sent with each list request. A value of 1 makes handleCouponList replace the list
     * instead of appending, and onScrollToEnd raises it by one before each further request.
     */
    public int pageNo = 1; // 分页-页数
    public ProgressDialog progressDialog; // ProgressDialog对话框
    public Context context;
    public LayoutInflater inflater;

    public com.nostra13.universalimageloader.core.ImageLoader imageOptions = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    public com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions2; // 图片设置

    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener httpHelper = new FadeInDisplayListener();
    /**
     * The item click acts only while this is 0, its starting value.
     */
    public int index = 0;
    /**
     * Value of the status query parameter: "0" for unused records, "1" for used ones. The status
     * filter rows carry these same ids, so picking a row copies its id here, and filterPhaseList
     * knows only these two values.
     */
    public String status = "0"; // 0:未使用；1：已使用
    /**
     * Sent with the transfer request. dialog()'s cancel button starts the share only while this is
     * not blank, and its delete button puts it back to "1".
     */
    public String transferSource = "1";
    public CouponHandler couponHandler;

    public AlertDialog transferDialog;
    public View dialogView;
    public AlertDialog wxBindDialog;
    public View wxBindView;
    public PopupWindow popupWindow = null;

    public Button okButton;
    public Button closeButton;
    public Button commitBindButton;
    public Button cancelBindButton;

    public List<CouponCollege> collegeList = new ArrayList<CouponCollege>();
    public List<CouponCollege> phaseList = new ArrayList<CouponCollege>();
    public List<CourseBean> courseList = new ArrayList<CourseBean>();
    public CollegeFilterAdapter collegeAdapter;
    public CollegeFilterAdapter phaseAdapter;
    public CourseFilterAdapter courseAdapter;

    /**
     * Each flag tells whether its drop-down panel is open, so the same tab click closes an open
     * panel and opens a closed one; updateFilterTabs clears the flags of every panel other than
     * the chosen one.
     */
    public boolean collegeFilterOpen = false;
    public boolean timeFilterOpen = false;
    public boolean placeFilterOpen = false;

    /**
     * Scroll offset at which the inline filter bar gives way to the pinned copy. 700 is only the
     * starting value: initView replaces it with the measured heights of the banner, the pinned
     * filter bar and the top bar added together.
     */
    public int bannerHeight = 700;

    public String currentCategory = null;
    public boolean unusedFlag = false;

    /**
     * collegeIndex is the college row being browsed and selectedCollegeIndex the one last
     * confirmed by picking a phase; opening the panel copies the confirmed value back, so browsing
     * without confirming is dropped. phaseIndex and selectedPhaseIndex work the same way for phase
     * rows, with -1 in phaseIndex meaning no phase row is highlighted.
     */
    public int collegeIndex = 0;
    public int selectedCollegeIndex = 0;
    public int phaseIndex = 0;
    public int selectedPhaseIndex = 0;

    public int screenWidth;
    public int screenHeight;

    /**
     * allPhases keeps every parsed record, one per phase, while collegeList keeps one entry per
     * college id; filterPhaseList picks out of allPhases the phases of the browsed college.
     */
    public List<CouponCollege> allColleges = new ArrayList<CouponCollege>();
    public List<CouponCollege> allPhases = new ArrayList<CouponCollege>();

    public JSONArray recordArray;
    /**
     * Phase query parameter of the list request; every reset path stores 0 here when no phase is
     * chosen.
     */
    public Integer phaseId = 0;
    /**
     * Id of the coupon chosen for transfer; it goes into the transfer URL and, as text, into the
     * share intent, where a null value is sent as "0".
     */
    public Integer couponId;
    /**
     * True from the start of getQList until its response has been handled or has failed;
     * onScrollToEnd checks it so scroll events during a request don't ask for the next page twice.
     */
    public boolean loadingFlag;

    /**
     * Stored by the row buttons before any dialog, share or certification request, because those
     * finish later and read it back through getCurrentCoupon.
     */
    public CouponRecord currentCoupon; // 当前优惠券
    /**
     * Caches a successful contact check, so later use clicks go straight to queryDeliveryStatus
     * without running the certification requests again.
     */
    public boolean certified; // 用户已经认证

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Delivers filter messages to handleMsg through a weak reference, so a message still queued
     * after the activity is gone neither keeps it in memory nor runs against it; once the
     * reference is cleared the message is simply dropped.
     */
    public static class CouponHandler extends Handler {
        public final WeakReference<V9CouponActivity> couponActivityReference;

        public CouponHandler(V9CouponActivity activity) {
            couponActivityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            V9CouponActivity couponActivity = couponActivityReference.get();
            if (null == couponActivity) {
                return;
            }

            couponActivity.handleMsg(message);
        }
    }

    @Override
    public int setContentLayout() {
        return R.layout.v10_coupon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied right after super.onCreate, before any view or string below is created, so they
        // all come from the saved language.
        LocaleUtils.applySavedLanguage(this);

        // Options for the image loader: the loading drawable while fetching, the placeholder for
        // an empty address or a failed load, with caching in memory and on disk.
        imageOptions2 = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder)
            .showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisc(true).build();

        inflater = LayoutInflater.from(this);
        context = this;
        // Read before getQList because the first list URL, like every later request, is built from
        // this id.
        memberId = CrashApplication.getInstance().getMemberId();
        // initView has to run first: bindEvents attaches listeners to the views it finds, and
        // getQList writes to the footer views it inflates.
        initView();
        bindEvents();
        getQList();

        Log.i("index", String.valueOf(index));
        // getQList has just shown the footer's loading text; hiding it again leaves only the
        // list-level progress bar for the first page.
        hideFooter();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Created after the first request is sent; only the filter adapters' row clicks post to
        // it, and those come later from the user.
        couponHandler = new CouponHandler(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the result code is checked. Code 1, returned from the present record or phone check
        // screens, reloads the list from page 1 with paging reset; code 2, from the member apply
        // screen, runs the certification check again.
        if (resultCode == 1) {
            pageNo = 1;
            noMoreData = false;
            getQList();
            hideFooter();
        } else if (resultCode == 2) {
            checkCertification();
        }
    }

    @Override
    public Resources getResources() {
        // Forces the font scale back to 1 whenever it differs, so the system font size setting
        // never enlarges the text and the fixed layout measurements here stay valid.
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (null != config && config.fontScale != 1f) // 非默认值
            {
                config.fontScale = 1f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    public void initView() {
        backButton = (ImageButton)findViewById(R.id.back_btn);
        detailButton = (TextView)findViewById(R.id.detail_btn);
        presentRecordView = (TextView)findViewById(R.id.present_record_tv);

        noDataLayout = (LinearLayout)findViewById(R.id.nodata_ll);
        scrollView = (CustomScrollView)findViewById(R.id.scrollView);
        headerView1 = findViewById(R.id.view1);
        headerView2 = findViewById(R.id.view2);

        couponListView = (ListView)findViewById(R.id.coupon_lv);
        listProgress = (ProgressBar)findViewById(R.id.coupon_progressBar);
        listText = (TextView)findViewById(R.id.coupon_tv);

        // Both stay visible until the first page arrives; handleCouponList or the error path then
        // hides them or changes the text.
        listProgress.setVisibility(View.VISIBLE);
        listText.setVisibility(View.VISIBLE);

        couponAdapter = new CouponAdapter();
        couponListView.setAdapter(couponAdapter);

        // Footer加载更多方式的控件
        footerLayout = (LinearLayout)inflater.inflate(R.layout.v9_listview_footer, null, false);
        footerText = (TextView)footerLayout.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar)footerLayout.findViewById(R.id.list_footer_progress);
        // The footer row sits after the last coupon row, so a click on it reaches onItemClick with
        // a position equal to the number of records, which the size check there filters out.
        couponListView.addFooterView(footerLayout);

        bannerLayout = (LinearLayout)findViewById(R.id.banner_ll);
        insideFilterLayout = (LinearLayout)findViewById(R.id.inside_filter_rl);
        outsideFilterLayout = (RelativeLayout)findViewById(R.id.outside_filter_rl);

        couponFrame = (FrameLayout)findViewById(R.id.coupon_fl);
        linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
        topProgress = (ProgressBar)findViewById(R.id.top_progressBar);

        collegeLayout = (LinearLayout)findViewById(R.id.ll_college);
        collegeLayout.setOnClickListener(this);

        collegeFilterLayout = (RelativeLayout)findViewById(R.id.relativeLayout0);
        placeFilterRelative = (RelativeLayout)findViewById(R.id.relativeLayout2);
        collegeFilterLayout.setOnClickListener(this);
        placeFilterRelative.setOnClickListener(this);
        // The inline copies of the two tabs share onClick with the pinned copies, but their cases
        // scroll the page before toggling the panel.
        findViewById(R.id.inside_relativeLayout0).setOnClickListener(this);
        findViewById(R.id.inside_relativeLayout2).setOnClickListener(this);

        collegeArrow = (ImageView)findViewById(R.id.image0);
        timeArrow = (ImageView)findViewById(R.id.image1);
        placeArrow = (ImageView)findViewById(R.id.image2);
        secondArrow = (ImageView)findViewById(R.id.image3);

        placeFilterLayout = (LinearLayout)findViewById(R.id.place_linearLayout);
        placeFilterLayout.setOnClickListener(this);
        placeListView = (ListView)findViewById(R.id.place_list);

        collegeListView = (ListView)findViewById(R.id.college_lv);
        college2ListView = (ListView)findViewById(R.id.college2_lv);

        placeTextView = (TextView)findViewById(R.id.place_tv);
        placeTextView.setOnClickListener(this);

        // Starts with the time filter; the place tabs switch it to 2 before their adapter is
        // built.
        filterType = 0;
        collegeText = (TextView)findViewById(R.id.college);
        timeText = (TextView)findViewById(R.id.time);
        placeText = (TextView)findViewById(R.id.place);
        insideCollegeText = (TextView)findViewById(R.id.inside_college);
        insidePlaceText = (TextView)findViewById(R.id.inside_place);

        // Measured before layout with no size limit, so these are the views' natural heights.
        // Example: a banner of 500, a filter bar of 120 and a top bar of 140 give 760, and the
        // pinned filter bar takes over once the scroll offset reaches 760.
        bannerHeight = getViewHeight(bannerLayout, true) + getViewHeight(outsideFilterLayout, true)
            + getViewHeight(findViewById(R.id.top_rl), true);
        Log.i("banner_ll.height", String.valueOf(bannerHeight));

        couponTab = (LinearLayout)findViewById(R.id.tab_coupon_ll);
        memberCardTab = (LinearLayout)findViewById(R.id.tab_membercard_ll);

    }

    /**
     * Measures the view with no size limit and returns the measured height when isHeight is true,
     * otherwise the width; a null view gives 0. The bare UNSPECIFIED constant passed as a spec
     * equals makeMeasureSpec(0, UNSPECIFIED), since both its mode bits and size are zero.
     */
    public static int getViewHeight(View view, boolean isHeight) {
        if (view == null) {
            return 0;
        } else {
            if (isHeight) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.UNSPECIFIED);
                return view.getMeasuredHeight();
            } else {
                view.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                return view.getMeasuredWidth();
            }
        }
    }

    public void bindEvents() {

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels Volley requests carrying this screen's tag before finishing, so their
                // responses are not delivered to a closed screen.
                CrashApplication.getHttpQueue().cancelAll(getTag(V9CouponActivity.this));
                finish();
            }
        });
        detailButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9CouponBillActivity.class);
                startActivity(intent);
            }
        });
        presentRecordView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 优惠券转赠记录
                Intent intent = new Intent(context, V9CouponPresentRecordActivity.class);
                // Request code 1; when that screen returns result code 1, onActivityResult reloads
                // the list from page 1.
                startActivityForResult(intent, 1);
            }
        });

        scrollView.setOnScrollChangeListener(new CustomScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollToStart() {

            }

            @Override
            public void onScrollToEnd() {
                // The two guards stop a second page request while one is running and after the
                // last page. loadingFlag is set before pageNo is raised and getQList is called, so
                // a burst of end-of-scroll events yields one request; e.g. while showing two
                // pages, the next call asks for page 3.
                if (!isLoadingFlag(V9CouponActivity.this) && !isNoMoreData(V9CouponActivity.this)) {
                    android.util.Log.i("TAG", "onScrollToEnd: ====================in");
                    setLoadingFlag(V9CouponActivity.this, true);
                    setPageNo(V9CouponActivity.this, (getPageNo(V9CouponActivity.this) + 1));

                    // getListProgress returns the footer's spinner, so the footer text and spinner
                    // appear together while the next page loads.
                    getFooterText(V9CouponActivity.this).setVisibility(View.VISIBLE);
                    getListProgress(V9CouponActivity.this).setVisibility(View.VISIBLE);
                    getFooterText(V9CouponActivity.this).setText(getString(R.string.address_book_loading));

                    getListViewProgress(V9CouponActivity.this).setVisibility(View.VISIBLE);

                    getQList();
                }
            }

            @Override
            public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldX, int oldY) {
                Log.i("f", String.valueOf(y));
                // Once the offset reaches bannerHeight the inline filter bar has scrolled away, so
                // the pinned copy is shown instead; getNoDataLayout returns bannerLayout, so the
                // first call here hides the banner. Below the threshold the inline bar is shown
                // and the pinned one hidden, and the banner is left as it is.
                if (y >= getBannerHeight(V9CouponActivity.this)) {
                    getNoDataLayout(V9CouponActivity.this).setVisibility(View.GONE);
                    getInsideLayout(V9CouponActivity.this).setVisibility(View.GONE); // 筛选组件
                    getOutsideFilterLayout(V9CouponActivity.this).setVisibility(View.VISIBLE);
                } else {
                    getInsideLayout(V9CouponActivity.this).setVisibility(View.VISIBLE);
                    getOutsideFilterLayout(V9CouponActivity.this).setVisibility(View.GONE);
                }
            }
        });

        couponListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.i("firstVisibleItem", String.valueOf(firstVisibleItem));
            }
        });

        couponListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (index == 0) {
                    // Positions past the last record belong to the footer row; e.g. with 5 records
                    // the footer sits at position 5, which fails the check against 4.
                    if (position <= unusedCoupons.size() - 1) {
                        CouponRecord record = unusedCoupons.get(position);
                        // Only a useable record whose phase is 1303 opens the detail screen;
                        // clicks on other rows do nothing.
                        if (record.isUseable() && 1303 == record.getPhase()) { //活动课程券类型显示详情
                            Intent intent = new Intent(V9CouponActivity.this, CouponDetailActivity.class);
                            intent.putExtra("couponId", record.getId());
                            intent.putExtra("title", record.getTitle());
                            intent.putExtra("flag", 2);
                            startActivity(intent);
                        }
                    }
                    return;
                }
                hongbaoRecords.size();
            }
        });

        memberCardTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab swaps screens: the member card screen opens and this one finishes, so it
                // leaves the back stack.
                Intent intent = new Intent(context, V10MemberCardActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Both branches close the panel that sent the message, go back to page 1 and clear noMoreData
     * before getQList, so the new filter replaces the list rather than adding to it. The type
     * comes from the message bundle: the phase list sends no bundle, so getInt gives 0 and the
     * first branch runs; the status list sends type 2 with the row id.
     */
    public void handleMsg(Message msg) {
        Log.i("handleMsg msg", String.valueOf(msg.what));
        switch (msg.what) {
            case 0:

                if (msg.getData().getInt("type") == 0) {

                    Log.e(tag, "handleMsg:111 ");
                    collegeLayout.setVisibility(View.GONE);
                    collegeFilterLayout.setBackgroundResource(R.color.v9_default_bg);
                    collegeArrow.setBackgroundResource(R.mipmap.icon_filter_down);

                    collegeFilterOpen = false;

                    pageNo = 1;
                    noMoreData = false;
                    // A phase choice also puts status back to "0", so the list reloads with unused
                    // records under the new phaseId.
                    status = "0";
                    getQList();
                } else if (msg.getData().getInt("type") == 2) {

                    Log.e(tag, "handleMsg:222 ");
                    String id = msg.getData().getString("id");
                    Log.i("string", id);

                    placeFilterRelative.setBackgroundResource(R.color.v9_default_bg);
                    placeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    placeFilterOpen = false;
                    placeFilterLayout.setVisibility(View.GONE);

                    pageNo = 1;
                    noMoreData = false;
                    // The id is "0" or "1" from the rows handleCouponList built, so it becomes the
                    // new status parameter; e.g. picking the second row sends "1" and reloads used
                    // records.
                    status = id;
                    getQList();
                }
                break;
        }
    }

    /**
     * Builds the transfer confirmation dialog and stores it in transferDialog; getWxBindDialog
     * returns that same field, which is how the buttons close it. currentCoupon and couponId must
     * already be set, as the present button does, because shareCouponTransfer reads them.
     */
    public void dialog() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.v9_coupon_present_hint_dialog, null);
        TextView delete = (TextView)dialogView.findViewById(R.id.delete);
        TextView cancel = (TextView)dialogView.findViewById(R.id.cancel);
        TextView title1 = (TextView)dialogView.findViewById(R.id.title1);
        TextView title3 = (TextView)dialogView.findViewById(R.id.title3);
        TextView source1 = (TextView)dialogView.findViewById(R.id.coupon_transfer_source1);
        TextView source2 = (TextView)dialogView.findViewById(R.id.coupon_transfer_source2);
        TextView source3 = (TextView)dialogView.findViewById(R.id.coupon_transfer_source3);
        title3.setText(getString(R.string.coupon_move_sure));
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share goes ahead only with a non-blank transferSource; the dialog is closed
                // first so it isn't left behind the share screen.
                if(StringUtils.isNotBlank(getTransferSource(V9CouponActivity.this))){
                    getWxBindDialog(V9CouponActivity.this).dismiss();
                    shareCouponTransfer();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.coupon_transfer_tip), Toast.LENGTH_SHORT)
                        .show();
                }
            }
        });

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getWxBindDialog(V9CouponActivity.this).dismiss();
                // Closing through this button also restores the default transfer source "1".
                setTransferSource(V9CouponActivity.this, "1");
            }
        });
        transferDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        transferDialog.show();
        // The custom view is set after show() and replaces the dialog's whole content, so the
        // layout carries its own buttons.
        transferDialog.setContentView(dialogView);
    }

    /**
     * Asks before unlocking a charged coupon; the positive button sends the record to the pay
     * screen, and the neutral button has no listener, so pressing it only closes the dialog.
     */
    public void dialogCharge(final CouponRecord couponRecord) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.coupon_charge_sure));
        builder.setPositiveButton(getString(R.string.coupon_to_unlock), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The product carries the coupon record id as both id and order id and the charge
                // amount as both price and original price, so the pay screen is asked for exactly
                // chargeAmount for this record; orderType marks it as a coupon record order.
                Product product = new Product();

                product.setId(String.valueOf(couponRecord.getId()));
                product.setOrderId(String.valueOf(couponRecord.getId()));
                product.setSubject(couponRecord.getTitle());
                product.setBody(couponRecord.getTitle());
                product.setPrice(String.valueOf(couponRecord.getChargeAmount()));
                product.setOrginPrice(String.valueOf(couponRecord.getChargeAmount()));
                product.setOrderType(OrderType.COUPON_RECORD.getValue());// 优惠券记录

                Intent intent = new Intent(context, V9PayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("product", product);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        builder.setNeutralButton(getString(R.string.think), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Terms shown in the exchange dialog. queryDeliveryStatus stores the server's terms here just
     * before calling dialogExchange, which reads the value once while building its view.
     */
    public String exchangeTerms = "";
    /**
     * Shows the exchange terms and a remark box; the exchange request goes out only when the
     * trimmed remark equals the coupon_exchange_remark string exactly, which the copy button fills
     * in for the user.
     */
    public void dialogExchange(final CouponRecord couponRecord) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.coupon_exchange_dialog, null);

        TextView ok = (TextView)dialogView.findViewById(R.id.ok_btn);
        TextView cancel = (TextView)dialogView.findViewById(R.id.cancel_btn);
        Button copy = (Button)dialogView.findViewById(R.id.copy_btn);
        EditText remarkEdit = (EditText)dialogView.findViewById(R.id.remark_edit);
        TextView title3 = (TextView)dialogView.findViewById(R.id.title3);
        title3.setText(exchangeTerms);

        // 确定兑换
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 备注须与指定文本一致才可兑换
                Log.i("remark", remarkEdit.getText().toString().trim());
                Log.i("remark2", getString(R.string.coupon_exchange_remark));
                // Compared after trimming, so leading or trailing spaces typed by the user don't
                // block the exchange; any other difference shows the remark error toast.
                if (getString(R.string.coupon_exchange_remark).equals(remarkEdit.getText().toString().trim())) {
                    callFinishProductDelivery(V9CouponActivity.this, couponRecord);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.coupon_exchange_remark_error),
                        Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getWxBindDialog returns transferDialog, the dialog built just below; clearing
                // the remark means a later dialog doesn't start prefilled.
                getWxBindDialog(V9CouponActivity.this).dismiss();
                remarkEdit.setText("");

            }
        });

        copy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                remarkEdit.setText(getString(R.string.coupon_exchange_remark));
            }
        });
        transferDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        transferDialog.show();
        transferDialog.setContentView(dialogView);
    }

    /**
     * Asks for one page of coupon records filtered by status and phaseId. Example: status "1",
     * phaseId 0 and pageNo 2 give the query ?status=1&phase=0&pageNo=2 before UrlBuilder appends
     * its app parameters. On success handleCouponList clears loadingFlag itself; the error and
     * parse-failure paths below clear it here.
     */
    public void getQList() {
        // Set before the request so onScrollToEnd won't start another while this one is out.
        loadingFlag = true;

        footerProgress.setVisibility(View.VISIBLE);
        footerText.setVisibility(View.VISIBLE);
        footerText.setText(getString(R.string.address_book_loading));
        listProgress.setVisibility(View.VISIBLE);

        String url = UrlBuilder
            .appendAppParams("https://api.service.example/apiv3/app/a2i/coupon/record/list4/" + memberId + "?status="
                + status + "&phase=" + phaseId + "&pageNo=" + pageNo);
        Log.i("url", url);
        new AuthRequest(context, Request.Method.GET, url, "coupon_record", false) {
            @Override
            public void onError(VolleyError error) {
                // On a network error the list-level text is replaced by the error warning and
                // loadingFlag is cleared, so the next end-of-scroll can request again.
                getListViewProgress(V9CouponActivity.this).setVisibility(View.GONE);
                getListText(V9CouponActivity.this).setText(V9CouponActivity.this.getString(R.string.error_warning));

                error.printStackTrace();
                setLoadingFlag(V9CouponActivity.this, false);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("res=", response);

                try {
                    JSONObject result = new JSONObject(response);
                    callHandleCouponList(V9CouponActivity.this, result);
                    // handleCouponList has already changed unusedCoupons; this refresh redraws the
                    // rows.
                    getCouponAdapter(V9CouponActivity.this).notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached only when the response isn't JSON at all; the spinners are hidden
                    // and paging is released, leaving the list as it was.
                    getListViewProgress(V9CouponActivity.this).setVisibility(View.GONE);
                    hideFooter();
                    setLoadingFlag(V9CouponActivity.this, false);
                }
            }
        };

    }

    /**
     * Restyles both copies of each tab label after a panel is closed by its backdrop: a label
     * still showing its default resource text turns gray, a label showing a chosen value keeps the
     * normal color. Both tab backgrounds return to the default.
     */
    public void getString() {
        if (getResources().getString(R.string.place).equals(placeText.getText().toString())) {
            placeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
            insidePlaceText.setTextColor(getResources().getColor(R.color.v9_default_gray));
        } else {
            placeText.setTextColor(getResources().getColor(R.color.v9_default_color));
            insidePlaceText.setTextColor(getResources().getColor(R.color.v9_default_color));
        }
        if (getResources().getString(R.string.coupon_filter_phase).equals(collegeText.getText().toString())) {
            collegeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
            insideCollegeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
        } else {
            collegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
            insideCollegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
        }
        collegeFilterLayout.setBackgroundResource(R.color.v9_default_bg);
        placeFilterRelative.setBackgroundResource(R.color.v9_default_bg);
    }

    public TextView placeTextView;

    /**
     * Draws unusedCoupons, one row per record. Rows are recycled through CouponViewHolder, so each
     * branch below sets every button's visibility explicitly; a branch that left one out would
     * show the state of the record that used the view before.
     */
    public class CouponAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return unusedCoupons.size();
        }

        @Override
        public Object getItem(int i) {
            return unusedCoupons.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CouponViewHolder couponViewHolder;
            if (convertView == null) {
                couponViewHolder = new CouponViewHolder();
                convertView = getInflater(V9CouponActivity.this).inflate(R.layout.v9_coupon_item, null);
                couponViewHolder.titleView = (TextView)convertView.findViewById(R.id.coupon_title);
                couponViewHolder.timeView = (TextView)convertView.findViewById(R.id.coupon_time);

                couponViewHolder.useButton = (TextView)convertView.findViewById(R.id.use);
                couponViewHolder.presentButton = (TextView)convertView.findViewById(R.id.present_tv);
                couponViewHolder.shareButton = (TextView)convertView.findViewById(R.id.share);
                couponViewHolder.chargeButton = (TextView)convertView.findViewById(R.id.charge);
                couponViewHolder.chargeImage = (ImageView)convertView.findViewById(R.id.charge_img);
                couponViewHolder.chargeLayout = (RelativeLayout)convertView.findViewById(R.id.charge_rl);
                couponViewHolder.snView = (TextView)convertView.findViewById(R.id.sn);
                couponViewHolder.priceView = (TextView)convertView.findViewById(R.id.price);
                couponViewHolder.conditionView = (TextView)convertView.findViewById(R.id.condition);
                couponViewHolder.couponImage = (ImageView)convertView.findViewById(R.id.imageView);
                couponViewHolder.stateImage = (ImageView)convertView.findViewById(R.id.coupon_state_img);
                couponViewHolder.couponLayout = (RelativeLayout)convertView.findViewById(R.id.coupon_relativelayout);

                convertView.setTag(couponViewHolder);
            } else {
                couponViewHolder = (CouponViewHolder)convertView.getTag();
            }

            final CouponRecord record = unusedCoupons.get(position);

            // A useable record shows its cover, hides the used/expired stamp and picks buttons by
            // charge state. Unpaid charged coupons get the lock image and layout, share only when
            // chargeShare is set, and neither use nor present; paid ones get use, and present
            // unless already transferred; free ones keep the use and present settings made just
            // above.
            if (record.isUseable()) {
                try {
                    // A blank cover falls back to the default background, and so does any
                    // exception thrown while loading with Glide.
                    if (StringUtils.isNotBlank(record.getNewCover())) {
                        Glide.with(V9CouponActivity.this.context).load(record.getNewCover())
                            .into(couponViewHolder.couponImage);
                    } else {
                        couponViewHolder.couponImage.setImageResource(R.mipmap.coupon_bg);
                    }
                } catch (Exception e) {
                    couponViewHolder.couponImage.setImageResource(R.mipmap.coupon_bg);
                }

                couponViewHolder.conditionView.setVisibility(View.VISIBLE);
                couponViewHolder.stateImage.setVisibility(View.GONE);
                if(!record.isIsTransfer()){
                    couponViewHolder.presentButton.setVisibility(View.VISIBLE);
                } else {
                    couponViewHolder.presentButton.setVisibility(View.GONE);
                }
                couponViewHolder.useButton.setVisibility(View.VISIBLE);

                if (record.isIsCharge()) {
                    if (!record.isIsPaid()) {
                        couponViewHolder.useButton.setVisibility(View.GONE);
                        if (record.isChargeShare()) {
                            couponViewHolder.shareButton.setVisibility(View.VISIBLE);
                        } else {
                            couponViewHolder.shareButton.setVisibility(View.GONE);
                        }
                        couponViewHolder.chargeButton.setVisibility(View.GONE);
                        couponViewHolder.chargeImage.setVisibility(View.VISIBLE);
                        couponViewHolder.chargeLayout.setVisibility(View.VISIBLE);
                        couponViewHolder.presentButton.setVisibility(View.GONE);
                    } else {
                        couponViewHolder.useButton.setVisibility(View.VISIBLE);
                        couponViewHolder.shareButton.setVisibility(View.GONE);
                        couponViewHolder.chargeButton.setVisibility(View.GONE);
                        couponViewHolder.chargeImage.setVisibility(View.GONE);
                        couponViewHolder.chargeLayout.setVisibility(View.GONE);

                        if(record.isIsTransfer()){
                            couponViewHolder.presentButton.setVisibility(View.GONE);
                        } else {
                            couponViewHolder.presentButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                     couponViewHolder.shareButton.setVisibility(View.GONE);
                     couponViewHolder.chargeButton.setVisibility(View.GONE);
                     couponViewHolder.chargeImage.setVisibility(View.GONE);
                     couponViewHolder.chargeLayout.setVisibility(View.GONE);
                }
            } else {
                // A record that can't be used shows status "1" as the used stamp and any other
                // status as the expired stamp; all action buttons are hidden and the faded
                // background is drawn.
                if ("1".equals(record.getStatus())) {
                    couponViewHolder.stateImage.setBackgroundResource(R.drawable.yishiyong);
                } else {
                    couponViewHolder.stateImage.setBackgroundResource(R.drawable.yiguoqi);
                }
                couponViewHolder.stateImage.setVisibility(View.VISIBLE);
                couponViewHolder.useButton.setVisibility(View.GONE);
                couponViewHolder.shareButton.setVisibility(View.GONE);
                couponViewHolder.chargeButton.setVisibility(View.GONE);
                couponViewHolder.chargeImage.setVisibility(View.GONE);
                couponViewHolder.chargeLayout.setVisibility(View.GONE);
                couponViewHolder.presentButton.setVisibility(View.GONE);
                couponViewHolder.couponImage.setImageResource(R.mipmap.coupon_bg_old);
                couponViewHolder.conditionView.setVisibility(View.VISIBLE);
            }

            couponViewHolder.titleView.setText(record.getTitle());
            couponViewHolder.snView.setText(getString(R.string.quanhao) + record.getSn());
            couponViewHolder.priceView.setText(record.getPrice() + "");
            try {
                // Splits the expiry on "-" and reads three parts as year, month and day: parts a,
                // b and c become the use-time prefix followed by a年b月c日前. With fewer than three
                // parts the index error is caught and the time view keeps its earlier text.
                String[] arr = record.getExpiredAt().split("-");
                couponViewHolder.timeView.setText(getString(R.string.coupon_use_time) + arr[0] + "年" + arr[1] + "月"
                    + arr[2] + "日前");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Listeners are set on every bind, not only when the view is created, because a
            // recycled view must act on the record now at this position; each listener captures
            // its own final record.
            couponViewHolder.presentButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both are stored before the dialog because shareCouponTransfer and
                    // startCouponTransfer read them after the user has confirmed.
                    setCouponId(V9CouponActivity.this, record.getId());
                    setCurrentCoupon(V9CouponActivity.this, record);

                    dialog();
                }
            });

            couponViewHolder.useButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Phases 1132 and 1133 open fixed mall detail pages with their own index, id
                    // and title; every other phase goes through the exchange path.
                    if( 1132 == record.getPhase()){
                        Intent intent = new Intent(context, MallDetailActivity.class);
                        intent.putExtra("index", 4);
                        intent.putExtra("id", 3710);
                        intent.putExtra("title", getResources().getString(R.string.mall_happainess));
                        startActivity(intent);
                    }else if( 1133 == record.getPhase()){
                        Intent intent = new Intent(context, MallDetailActivity.class);
                        intent.putExtra("index", 5);
                        intent.putExtra("id", 3711);
                        intent.putExtra("title", getResources().getString(R.string.mall_joy));
                        startActivity(intent);
                    }else{ //课程券兑换课程
                        // Stored first because checkMemberContact, when it succeeds, continues
                        // with getCurrentCoupon rather than this local record.
                        setCurrentCoupon(V9CouponActivity.this, record);
                        if (isCertified(V9CouponActivity.this)) {
                            callQueryDeliveryStatus(V9CouponActivity.this, record);
                        } else {
                            callCheckCertification(V9CouponActivity.this);
                        }
                    }
                }
            });

            couponViewHolder.shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(getTag(V9CouponActivity.this), "charge click");
                    // shareCoupon builds its title and link from currentCoupon, so the record has
                    // to be stored before the call.
                    setCurrentCoupon(V9CouponActivity.this, record);
                    shareCoupon();
                }
            });

            couponViewHolder.chargeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(getTag(V9CouponActivity.this), "charge click");
                    dialogCharge(record);
                }
            });

            return convertView;
        }

        /**
         * Kept on the row through setTag, so a recycled row skips the findViewById lookups.
         */
        public class CouponViewHolder {
            public TextView timeView;
            public TextView titleView;
            public TextView unusedText1;
            public TextView unusedText2;
            public TextView snView;
            public TextView priceView;
            public TextView conditionView;
            public TextView unusedText3;
            public TextView unusedText4;
            public TextView useButton;
            public TextView presentButton;
            public TextView shareButton;
            public TextView chargeButton;
            public RelativeLayout chargeLayout;
            public ImageView chargeImage;
            public ImageView couponImage;
            public ImageView stateImage;
            public RelativeLayout couponLayout;
            public ListView unusedList;
        }
    }

    public int pendingIndex = -1;

    /**
     * Turns one page response into list rows and filter counts. data.total's unused_count and
     * used_count rebuild courseList, the two-row status filter, and both status tab labels;
     * data.list is parsed into CouponRecord objects and appended. The footer and empty views are
     * then set by three cases: records on the page, nothing on page 1, or nothing on a later page.
     */
    public final void handleCouponList(final JSONObject result) {
        try {
            // Page 1 replaces the list: clearing and notifying first means a failed parse below
            // leaves an empty list rather than the old filter's rows.
            if (pageNo == 1) {
                unusedCoupons.clear();
                couponAdapter.notifyDataSetChanged();
            }
            // Unknown JSON fields are ignored, so extra fields in a record don't make readValue
            // throw.
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            JSONObject objectData = result.getJSONObject("data");
            JSONObject objectTotal = objectData.getJSONObject("total");

            // 筛选
            courseList.clear();

            // The two rows use ids "0" and "1", the values handleMsg copies into status when a row
            // is picked, so the filter rows and the query parameter stay in step.
            CourseBean courseBean = new CourseBean();
            courseBean.setName(getString(R.string.coupon_filter_use0));
            courseBean.setCount(objectTotal.getInt("unused_count"));
            courseBean.setId("0");
            courseBean.setOrderby(0);
            courseBean.setTotal_type("status");
            courseList.add(courseBean);

            CourseBean usedBean = new CourseBean();
            usedBean.setName(getString(R.string.coupon_filter_use1));
            usedBean.setCount(objectTotal.getInt("used_count"));
            usedBean.setId("1");
            usedBean.setOrderby(1);
            usedBean.setTotal_type("status");
            courseList.add(usedBean);

            // The label follows the current status; e.g. with status "0" and unused_count 12, both
            // tab labels read the unused row name followed by （12）.
            if ("1".equals(status)) {
                placeText.setText(usedBean.getName() + "（" + usedBean.getCount() + "）");
                insidePlaceText.setText(usedBean.getName() + "（" + usedBean.getCount() + "）");
            } else {
                placeText.setText(courseBean.getName() + "（" + courseBean.getCount() + "）");
                insidePlaceText.setText(courseBean.getName() + "（" + courseBean.getCount() + "）");
            }

            recordArray = objectData.getJSONArray("list");

            if (recordArray.length() > 0) {
                for (int i = 0; i < recordArray.length(); i++) {
                    JSONObject object = recordArray.getJSONObject(i);

                    CouponRecord couponRecord = mapper.readValue(object.toString(), CouponRecord.class);
                    // Skips a record equal, by CouponRecord's equals, to one already listed, so a
                    // record returned again on a later page isn't shown twice.
                    if (!unusedCoupons.contains(couponRecord)) {
                        unusedCoupons.add(couponRecord);
                    }
                }
                listProgress.setVisibility(View.GONE);
                listText.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);

                footerProgress.setVisibility(View.GONE);
                footerText.setVisibility(View.GONE);

                Log.i("loading.1", "1");
            } else if ((pageNo == 1) && (recordArray.length() == 0)) {
                listProgress.setVisibility(View.GONE);
                listText.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                hideFooter();

                Log.i("loading.2", "2");
            } else {
                // An empty later page ends paging: noMoreData stays true until a reload from page
                // 1 clears it, and the footer reads that there is no more data.
                noMoreData = true;

                footerText.setVisibility(View.VISIBLE);
                listProgress.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
                footerText.setText(getString(R.string.message_board_no_more_data));
                noDataLayout.setVisibility(View.GONE);

                Log.i("loading.3", "3");
            }

            // A first page of two records or fewer is short, so the inline filter bar is shown and
            // the pinned copy hidden regardless of the last scroll position.
            if ((recordArray.length() <= 2) && (pageNo == 1)) {
                insideFilterLayout.setVisibility(View.VISIBLE);
                outsideFilterLayout.setVisibility(View.GONE);
            }

            // Cleared once a page has been handled (or has failed, below), which lets the next end-of-scroll
            // request the following page.
            loadingFlag = false;
        } catch (Exception e) {
            // A response missing data, total or a count lands here: the list keeps what it had and
            // the progress views are hidden; loading is cleared so paging goes on.
            footerText.setVisibility(View.GONE);
            listProgress.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            hideFooter();
            loadingFlag = false;
            e.printStackTrace();
        }

        // Runs after success and failure alike: the list sits inside scrollView, so its height is
        // set to the sum of its rows and the outer scroll view scrolls through all of them.
        setListViewHeight(couponListView);

    }

    /**
     * Posts the authorized platform's user id, name, icon and token to bind that account to
     * memberId; the progress dialog covers the request and is dismissed on either outcome, and the
     * server message is toasted whatever the code.
     */
    public void bindAccount(Platform platform) { // 用授权所得的平台信息绑定账号
        showDialg(getString(R.string.login_loading));

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/bind/binding");
        Map<String, String> params = new HashMap<String, String>();

        String openid = platform.getDb().getUserId();

        params.put("user_id", "" + memberId);
        params.put("nickname", platform.getDb().getUserName());
        params.put("headimgurl", platform.getDb().getUserIcon());
        // The gender comes from the platform's exported data; it is sent as sex only when present,
        // and a parse failure just leaves it out.
        try {
            JSONObject gender = new JSONObject(platform.getDb().exportData());
            if (!gender.isNull("gender")) {
                params.put("sex", gender.getString("gender"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The login type is chosen by platform name; only the Wechat platform also sends openid,
        // and identifier always carries the same user id.
        if (Facebook.NAME.equals(platform.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.FACEBOOK.getCode());
        } else if (Line.NAME.equals(platform.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.LINE.getCode());
        } else if (Wechat.NAME.equals(platform.getDb().getPlatformNname())) {
            params.put("login_type", LoginType.WEIXIN.getCode());
            params.put("openid", openid);
        }

        params.put("identifier", openid);
        params.put("credential", platform.getDb().getToken());

        // The logged copy leaves out the credential, so the token never reaches the log.
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("credential");
        Log.i("login_params", logParams.toString());
        new AuthRequest(context, Request.Method.POST, url, "login_facebook_line", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                if (getProgressDialog(V9CouponActivity.this) != null && getProgressDialog(V9CouponActivity.this).isShowing()) {
                    getProgressDialog(V9CouponActivity.this).dismiss();
                }

            }

            @Override
            public void onSuccess(String response) {
                Log.i("log_TAG", response);
                if (getProgressDialog(V9CouponActivity.this) != null && getProgressDialog(V9CouponActivity.this).isShowing()) {
                    getProgressDialog(V9CouponActivity.this).dismiss();
                }

                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");

                    if (code == 0) {
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    public boolean bindingWeixin = false;

    /**
     * Checks that the Wechat client is installed before authorizing; without it a toast is shown
     * and nothing else happens, otherwise bindWeixin starts the authorization whose result reaches
     * platformListener.
     */
    public final void loginByWx() {
        Log.i("login_loginByWx", "loginByWx");
        Platform platform = ShareSDK.getPlatform(Wechat.NAME); // 获取平台对象
        platform.setPlatformActionListener(platformListener); // 设置监听
        platform.SSOSetting(false);
        // 客户端检查
        platform.isClientValid(new ShareSDKCallback<Boolean>() {

            @Override
            public void onCallback(Boolean isValid) {
                if (!isValid) {
                    Toast.makeText(context, getString(R.string.weixin_not_install), Toast.LENGTH_SHORT).show();
                    return;
                }
                callBindWeixin(V9CouponActivity.this, platform);

            }
        });
    }

    /**
     * An existing valid authorization is removed first, so showUser has to authorize again and
     * deliver fresh user data to platformListener.
     */
    public final void bindWeixin(Platform platform) {
        Log.i("login_authorize", platform.getName());
        if (platform.isAuthValid()) {
            platform.removeAccount(true);
        }
        platform.showUser(null); // 导致授权

        bindingWeixin = true;
        AppConfig.sessionValueB = "binding";
        CrashApplication.getInstance().isFinish("bind_weixin");
    }

    /**
     * Turns ShareSDK results into messages for mainHandler: 1 for success, 2 for error and 3 for
     * cancel, each carrying the platform. The handler, not these callbacks, shows toasts and
     * starts bindAccount.
     */
    public PlatformActionListener platformListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            // 操作失败
            Log.i("status:", "onError");

            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = platform;
            getMainHandler(V9CouponActivity.this).sendMessage(msg);

            t.printStackTrace();

        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            Log.i("status:", "onComplete");
            Log.i("platform:", platform.getName());
            // 操作成功
            for (Map.Entry<String, Object> entry : res.entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                System.out.println(key + "： " + value);
            }
            if (action == Platform.ACTION_USER_INFOR) {
                PlatformDb db = platform.getDb();
                db.getToken();
                db.getUserGender();
                db.getUserIcon();
                db.getUserId();
                db.getUserName();
            }

            Message msg = Message.obtain();
            msg.what = 1; // 登录成功
            msg.obj = platform;
            getMainHandler(V9CouponActivity.this).sendMessage(msg);

        }

        @Override
        public void onCancel(Platform platform, int action) {
            // 取消操作
            Log.i("status:", "onCancel");

            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = platform;
            getMainHandler(V9CouponActivity.this).sendMessage(msg);

        }
    };

    /**
     * Created during field initialization, which runs on the main thread, so it uses the main
     * looper and its toasts and bindAccount run there.
     */
    public Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Only success goes on to bindAccount; errors and cancels just show a toast.
                case 1:
                    // 成功
                    Toast.makeText(context, getString(R.string.auth_success), Toast.LENGTH_SHORT).show();
                    Platform platform = (Platform)msg.obj;
                    PlatformDb db = platform.getDb();
                    Log.i("platDB", db.toString());

                    bindAccount(platform); // 绑定账号
                    break;
                case 2:
                    // 失败
                    Toast.makeText(context, getString(R.string.auth_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // 取消
                    Toast.makeText(context, getString(R.string.auth_cancel), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    // --------------------------------记录的转赠
    public final void startCouponTransfer() {
        // Asks the server to start transferring couponId from memberId with the chosen
        // transferSource, shows the returned message and reloads the list at the current pageNo so
        // the transferred coupon's new state appears.
        String url =
            UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/coupon/transfer/start/" + memberId
                + "/" + couponId + "?transferSource=" + transferSource);
        Log.e(tag, "present: " + url);
        Request<String> stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);

                    ToastUtil.showCenterToast(context, result.getString("message"));
                    getQList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // 60-second timeout, one retry and a backoff multiplier of 1.0; Volley adds timeout times
        // multiplier before the retry, so the second attempt waits 120 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

        // No tag is set on this request, so the cancelAll(tag) calls on back and in onDestroy
        // don't reach it.
        CrashApplication.getHttpQueue().add(stringRequest);
    }

    /**
     * Posts userId, the coupon's sn and its phase to complete the exchange. Only a code of 0 acts:
     * it opens the success screen with the sn, shows the message and closes this screen; a JSON
     * failure shows a generic error toast and a network failure the timeout toast.
     */
    public final void finishProductDelivery(final CouponRecord couponRecord) {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/product/delivery/finish");
        Map<String, String> requsetParams = new HashMap<String, String>();
        requsetParams.put("userId", String.valueOf(memberId));
        requsetParams.put("sn", couponRecord.getSn());
        requsetParams.put("phase", String.valueOf(couponRecord.getPhase()));
        Log.e(tag, "productDeliveryFinish: " + url);
        JsonRequest request = new JsonRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                try {
                    Log.e("TAG", "onResponse: " + result);
                    int code = result.getInt("code");

                    if (code == 0) {
                        Intent intent = new Intent(context, CouponExchangeSuccessActivity.class);
                        intent.putExtra("sn", couponRecord.getSn());
                        startActivity(intent);

                        Toast.makeText(getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.jmui_sdk_87x_871104), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
            }
        }, requsetParams);

        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * Asks whether this coupon's exchange is still open. With code 0 and status 0 it stores the
     * returned terms and shows the exchange dialog; any other status opens the activity list for
     * the coupon's phase. A non-zero code or a parse failure does nothing visible.
     */
    public final void queryDeliveryStatus(final CouponRecord couponRecord) {
        String url =
                UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/product/delivery/queryStatus"
                        + "?userId=" + memberId + "&sn=" + couponRecord.getSn());
        Log.e(tag, "productDeliveryQueryStatus: " + url);

        Request<String> stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    if (code == 0) {
                        JSONObject object = result.getJSONObject("data");
                        int status = object.getInt("status");

                        if (status == 0) {
                            // Has to come before dialogExchange, which reads exchangeTerms once
                            // while building its view.
                            setExchangeTerms(V9CouponActivity.this, object.getString("terms"));
                            // 显示兑换规则对话框
                            dialogExchange(couponRecord);
                        } else { // 跳转到活动列表
                            Intent intent = new Intent(context, V9ActivityListActivity.class);
                            // Passes the phase inside a query-like string; e.g. phase P gives
                            // "series=-1&phase=P".
                            intent.putExtra("series", "series=-1&phase="+ couponRecord.getPhase());
                            intent.putExtra("title", couponRecord.getPhaseName());
                            intent.putExtra("flag", 1);
                            intent.putExtra("sid", -1);
                            intent.putExtra("id", 0);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // Tagged so the back button and onDestroy cancel it with the other screen requests.
        stringRequest.setTag(tag);

        CrashApplication.getHttpQueue().add(stringRequest);
    }

    /**
     * Loads the college and phase records for the filter panels; the response is a bare JSON array
     * handed to setCollegeList.
     */
    public final void requestCollegeList() {
        final String url =
            UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/coupon/phase/list/" + memberId);

        Log.i("requestCollege url==", url);
        new AuthRequest(context, Request.Method.GET, url, "get_list_json1", false) {

            // Failures are ignored: collegeList stays empty, so the next opening of the college
            // panel asks again.
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONArray recordArray = new JSONArray(response);

                    applyCollegeList(V9CouponActivity.this, recordArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Sets the list's height to the sum of every row the adapter reports plus the dividers between
     * them, each row measured with no size limit. Example: 3 rows of 200 pixels and a 2-pixel
     * divider give 600 + 2 × 2 = 604. Each row is built afresh by getView, so cost grows with the
     * list.
     */
    public final void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        Log.e(tag, "etListViewHeightBasedOnChildren: " + listAdapter.getCount() );
        int totalHeight = 0;// 总高度，最后等于listview的高度
        for (int i = 0; i < listAdapter.getCount(); i++) {// 遍历listview的每个item的高度，进行相加
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项
            // View的宽高，获得每个item的高度
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));// 最后加上分隔线的总高度
        listView.setLayoutParams(params);
    }

    /**
     * Rebuilds the phase list for the browsed college. Row 0 of collegeList is the no-filter
     * entry, so collegeIndex 0 yields no phases and setPhaseFilter shows only its own no-filter
     * row; an index past the end of collegeList throws.
     */
    public final void filterPhaseList() {
        Log.i("jiOnePositon", String.valueOf(collegeIndex));
        CouponCollege college = collegeList.get(collegeIndex);
        Log.i("college.getXyId", String.valueOf(college.getXyId()));
        Log.i("college.getXyName()", college.getXyName());

        List<CouponCollege> list = new ArrayList<CouponCollege>();
        if (collegeIndex > 0) {
            for (int i = 0; i < allPhases.size(); i++) {
                CouponCollege temp = allPhases.get(i);

                if (college.getXyId().intValue() == temp.getXyId().intValue()) {
                    // Only phases with records under the current status count; e.g. with status
                    // "0", a phase with unusedCount 3 is listed, while one with 0 or null is left
                    // out. A status other than "0" or "1" lists nothing.
                    if (status.equals("0") && temp.getUnusedCount() != null && temp.getUnusedCount() > 0) {
                        list.add(temp);
                    } else if (status.equals("1") && temp.getUsedCount() != null && temp.getUsedCount() > 0) {
                        list.add(temp);
                    }
                }
            }
        }
        setPhaseFilter(list);
    }

    /**
     * Rebuilds the college list with a no-filter entry (xyId -1) at row 0 followed by one entry
     * per distinct xyId, while every record also goes into allColleges and allPhases. An empty
     * array leaves only the no-filter entry and keeps the old adapter and phase list.
     */
    public final void setCollegeList(JSONArray recordArray) { // 筛选条件（一级菜单）
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        collegeList.clear();
        CouponCollege noFilterCollege = new CouponCollege();
        noFilterCollege.setXyId(-1);
        noFilterCollege.setXyName(getString(R.string.no_control));
        collegeList.add(noFilterCollege);

        HashSet<Integer> seenXyIds = new HashSet<>();
        allColleges = new ArrayList<CouponCollege>();
        if (recordArray.length() > 0) {
            try {
                for (int i = 0; i < recordArray.length(); i++) {
                    JSONObject object = recordArray.getJSONObject(i);
                    CouponCollege tempCollege = mapper.readValue(object.toString(), CouponCollege.class);
                    // The set keeps the first record seen for each xyId; later records of the same
                    // college only feed the phase lists.
                    if (!seenXyIds.contains(tempCollege.getXyId())) {
                        seenXyIds.add(tempCollege.getXyId());
                        collegeList.add(tempCollege);
                    }

                    allColleges.add(tempCollege);
                    allPhases.add(tempCollege);
                }

                // A fresh adapter over collegeList in mode 1, which draws college names and
                // highlights collegeIndex.
                collegeAdapter = new CollegeFilterAdapter(context, collegeList, 1);
                collegeListView.setSelection(collegeIndex);
                collegeListView.setAdapter(collegeAdapter);
                collegeAdapter.notifyDataSetChanged();

                // Fills the phase panel for the current collegeIndex as soon as colleges arrive.
                filterPhaseList();
            } catch (Exception e) {
                // A record that fails to parse stops the loop; the rows added before it stay and a
                // server error toast is shown.
                ToastUtil.showCenterToast(context, getString(R.string.server_abnormal_toast));
            }
        }

    }

    /**
     * Puts a no-filter row (phase 0) first and the given phases after it, then attaches a new
     * mode-2 adapter and scrolls to phaseIndex; picking row 0 later resets the phase filter.
     */
    public final void setPhaseFilter(List<CouponCollege> list) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        phaseList.clear();

        CouponCollege noFilterPhase = new CouponCollege();
        noFilterPhase.setPhase(0);
        noFilterPhase.setPhaseName(getString(R.string.no_contro2));

        phaseList.add(noFilterPhase);

        Log.i("college.phaseList", String.valueOf(allPhases.size()));
        Log.i("college.currentList", String.valueOf(list.size()));
        for (CouponCollege c : list) {
            Log.i("college.two_one", c.getXyId() + c.getXyName() + ":" + c.getPhaseName() + c.getPhase());
        }

        phaseList.addAll(list);
        phaseAdapter = new CollegeFilterAdapter(context, phaseList, 2);
        college2ListView.setAdapter(phaseAdapter);
        college2ListView.setSelection(phaseIndex);
        Log.i("college.jiTwoPositon", String.valueOf(phaseIndex));
    }

    /**
     * Reuses one ProgressDialog for every request, so a new message replaces the text of a dialog
     * that is still showing.
     */
    public void showDialg(String content) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(content);
        progressDialog.show();
    }

    public boolean resumed;

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        Log.i("onResume", "onResume");
        // The flag is cleared before the request, so a later resume doesn't repeat the transfer.
        if (AppConfig.transferOnResume) {
            AppConfig.transferOnResume = false;
            startCouponTransfer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("TAG", "onPause");
        resumed = false;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i("TAG", "onRestart");
        Log.i("TAG=", "" + AppConfig.transferOnRestart);
        // onRestart runs before onResume, so resumed still holds the false value onPause left; the
        // transfer starts here and the flag is cleared so it runs once.
        if (AppConfig.transferOnRestart) {
            AppConfig.transferOnRestart = false;
            Log.i("TAG=", "" + resumed);
            if (!resumed) {
                Log.i("TAG", "分享成功，留在微信");
                startCouponTransfer();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onDestroy() {
        // Cancels requests tagged with this screen's tag before the activity is torn down, so
        // their responses are not delivered to it.
        CrashApplication.getHttpQueue().cancelAll(tag);
        super.onDestroy();
    }

    /**
     * Routes the tab and backdrop clicks. The pinned and inline copies of each tab toggle the same
     * panel and flag; the inline copies scroll the page first. Every tab case ends with
     * updateFilterTabs so only one panel is open at a time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativeLayout0:
                if (collegeFilterOpen) {
                    collegeLayout.setVisibility(View.GONE);
                    collegeFilterLayout.setBackgroundResource(R.color.v9_default_bg);
                    collegeArrow.setBackgroundResource(R.mipmap.icon_filter_down);

                    collegeFilterOpen = false;
                    collegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
                } else {
                    collegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
                    collegeLayout.setVisibility(View.VISIBLE);
                    collegeFilterLayout.setBackgroundResource(R.color.audio_bg_color);
                    collegeArrow.setBackgroundResource(R.mipmap.icon_filter_up);

                    collegeFilterOpen = true;

                    // Opening restores the confirmed college, dropping any row browsed earlier
                    // without confirming a phase.
                    collegeIndex = selectedCollegeIndex;
                    if (collegeList.size() > 0) {
                        collegeListView.setSelection(collegeIndex);
                        if (null != collegeAdapter) {
                            collegeAdapter.notifyDataSetChanged();
                        }
                        filterPhaseList();
                    } else {
                        // With no colleges loaded yet the panel opens empty and fills when
                        // requestCollegeList's response arrives.
                        requestCollegeList();
                    }
                }
                updateFilterTabs(0);
                break;
            case R.id.relativeLayout2:
                if (placeFilterOpen) {
                    placeFilterRelative.setBackgroundResource(R.color.v9_default_bg);
                    placeFilterLayout.setVisibility(View.GONE);
                    placeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    placeText.setTextColor(getResources().getColor(R.color.v9_default_color));

                    placeFilterOpen = false;
                } else {
                    placeFilterRelative.setBackgroundResource(R.color.audio_bg_color);
                    // Set before the adapter is built, so rows compare against placeText and their
                    // clicks send type 2.
                    filterType = 2;
                    placeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    placeFilterLayout.setVisibility(View.VISIBLE);
                    placeArrow.setBackgroundResource(R.mipmap.icon_filter_up);
                    // A new adapter on every opening picks up the counts from the latest response
                    // in courseList.
                    courseAdapter = new CourseFilterAdapter(context, courseList);
                    placeListView.setAdapter(courseAdapter);

                    placeFilterOpen = true;
                }
                updateFilterTabs(2);
                break;
            case R.id.inside_relativeLayout0:

                Log.i("inside.topHeight", String.valueOf(bannerHeight));
                // Scrolls to the top and hides the banner, then shows the pinned filter bar, so
                // the college panel opens under a bar that stays visible.
                scrollView.smoothScrollTo(0, 0);

                bannerLayout.setVisibility(View.GONE);
                insideFilterLayout.setVisibility(View.GONE);
                outsideFilterLayout.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
                if (collegeFilterOpen) {
                    collegeLayout.setVisibility(View.GONE);
                    collegeFilterLayout.setBackgroundResource(R.color.v9_default_bg);
                    collegeArrow.setBackgroundResource(R.mipmap.icon_filter_down);

                    collegeFilterOpen = false;
                    collegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
                } else {
                    collegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
                    collegeLayout.setVisibility(View.VISIBLE);
                    collegeFilterLayout.setBackgroundResource(R.color.audio_bg_color);
                    collegeArrow.setBackgroundResource(R.mipmap.icon_filter_up);

                    collegeFilterOpen = true;
                    collegeIndex = selectedCollegeIndex;
                    if (collegeList.size() > 0) {
                        collegeListView.setSelection(collegeIndex);
                        if (null != collegeAdapter) {
                            collegeAdapter.notifyDataSetChanged();
                        }
                        filterPhaseList();
                    } else {
                        requestCollegeList();
                    }
                }
                updateFilterTabs(0);

                break;
            case R.id.inside_relativeLayout2:
                // Scrolls to bannerHeight, the offset where onScrollChanged shows the pinned
                // filter bar, before toggling the place panel.
                scrollView.smoothScrollTo(0, bannerHeight);
                if (placeFilterOpen) {
                    placeFilterRelative.setBackgroundResource(R.color.v9_default_bg);
                    placeFilterLayout.setVisibility(View.GONE);

                    placeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    placeText.setTextColor(getResources().getColor(R.color.v9_default_color));

                    placeFilterOpen = false;
                } else {
                    placeFilterRelative.setBackgroundResource(R.color.audio_bg_color);
                    filterType = 2;
                    placeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    placeFilterLayout.setVisibility(View.VISIBLE);

                    placeArrow.setBackgroundResource(R.mipmap.icon_filter_up);
                    courseAdapter = new CourseFilterAdapter(context, courseList);
                    placeListView.setAdapter(courseAdapter);

                    placeFilterOpen = true;
                }
                updateFilterTabs(2);
                break;
            // A tap on the backdrop around a panel hides it and restyles the tab labels through
            // getString().
            case R.id.ll_college:
                collegeLayout.setVisibility(View.GONE);
                getString();
                collegeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                break;
            case R.id.place_linearLayout:
                placeFilterLayout.setVisibility(View.GONE);
                getString();
                placeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                break;
        }
    }

    /**
     * Highlights the tab given by selected (0 for college, 2 for place) and grays the other in
     * both copies, then closes every panel other than the selected one. Example:
     * updateFilterTabs(2) hides the college panel and sets collegeFilterOpen to false, leaving the
     * place panel as it is.
     */
    public final void updateFilterTabs(int selected) {
        if (selected == 0) {
            collegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
            insideCollegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
        } else {
            collegeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
            insideCollegeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
        }
        if (selected == 2) {
            placeText.setTextColor(getResources().getColor(R.color.v9_default_color));
            insidePlaceText.setTextColor(getResources().getColor(R.color.v9_default_color));
        } else {
            placeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
            insidePlaceText.setTextColor(getResources().getColor(R.color.v9_default_gray));
        }

        if (selected != 0) {
            collegeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
            collegeFilterLayout.setBackgroundResource(R.color.v9_default_bg);
            collegeLayout.setVisibility(View.GONE);
            collegeFilterOpen = false;
        }
        if (selected != 2) {
            placeFilterLayout.setVisibility(View.GONE);
            placeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
            placeFilterRelative.setBackgroundResource(R.color.v9_default_bg);
            placeFilterOpen = false;
        }
    }

    public final void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    /**
     * Draws the status filter rows from courseList. A row click posts a what-0 message to
     * CouponHandler with the current filterType, the row id and its name, and handleMsg reloads
     * the list with that id as the status.
     */
    public class CourseFilterAdapter extends BaseAdapter {
        public static final String TIME_KEY = "time";
        public static final String TYPE_KEY = "type";
        public static final String TOTAL_TYPE_KEY = "totol_type";
        public static final String ID_KEY = "id";

        public Context context;

        public List<CourseBean> items;

        public CourseFilterAdapter(Context context, List<CourseBean> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CourseFilterHolder courseFilterHolder;
            View view = null;
            if (convertView == null) {
                courseFilterHolder = new CourseFilterHolder();
                view = getInflater(V9CouponActivity.this).inflate(R.layout.v9_activity_filter_item, null);

                courseFilterHolder.containerLayout = (RelativeLayout)view.findViewById(R.id.relativeLayout);
                courseFilterHolder.nameView = (TextView)view.findViewById(R.id.timetv);
                courseFilterHolder.checkIcon = (ImageView)view.findViewById(R.id.timeimg);

                view.setTag(courseFilterHolder);
            } else {
                courseFilterHolder = (CourseFilterHolder)convertView.getTag();
                view = convertView;
            }

            // A row gets the check mark when its name equals the label text for the current
            // filterType.
            switch (filterType) {
                case 0:
                case 1:
                    if (getTimeTextView(V9CouponActivity.this).getText().toString().equals(items.get(position).getName())) {
                        courseFilterHolder.checkIcon.setVisibility(View.VISIBLE);
                    } else {
                        courseFilterHolder.checkIcon.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (getPlaceTextView(V9CouponActivity.this).getText().toString().equals(items.get(position).getName())) {
                        courseFilterHolder.checkIcon.setVisibility(View.VISIBLE);
                    } else {
                        courseFilterHolder.checkIcon.setVisibility(View.GONE);
                    }
                    break;
            }

            courseFilterHolder.nameView.setText(items.get(position).getName());

            courseFilterHolder.containerLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filterType == 0) {
                        filterMode = 1;
                    } else if (filterType == 1) {
                        filterMode = 2;
                    }

                    // Posted rather than handled in place, so the reload runs after this click
                    // returns.
                    Message msg = Message.obtain();
                    msg.what = 0;

                    Bundle bundle = new Bundle();
                    bundle.putInt(TYPE_KEY, filterType);

                    bundle.putString(ID_KEY, items.get(position).getId());
                    bundle.putString(TIME_KEY, items.get(position).getName());

                    msg.setData(bundle);
                    Log.i("mHandler.sendMessage", bundle.toString());

                    getCouponHandler(V9CouponActivity.this).sendMessage(msg);
                }
            });

            return view;
        }

        public class CourseFilterHolder {
            public TextView nameView;
            public RelativeLayout containerLayout;
            public ImageView checkIcon;
        }
    }

    public int filterMode = 1;

    /**
     * Draws either colleges (mode 1) or phases (mode 2) with the same row layout. Clicks in mode 1
     * only change which college is browsed; clicks in mode 2 confirm a phase, update the tab label
     * and post a reload.
     */
    public class CollegeFilterAdapter extends BaseAdapter {
        public boolean enabled = true;
        public Context context;
        public List<CouponCollege> items;
        public int mode;

        public CollegeFilterAdapter(Context context, List<CouponCollege> items, int type) {
            this.context = context;
            this.items = items;
            this.mode = type;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CollegeFilterHolder collegeFilterHolder;
            View view = null;
            if (convertView == null) {
                collegeFilterHolder = new CollegeFilterHolder();
                view = getInflater(V9CouponActivity.this).inflate(R.layout.v9_activity_filter_item, null);

                collegeFilterHolder.containerLayout = (RelativeLayout)view.findViewById(R.id.relativeLayout);
                collegeFilterHolder.nameView = (TextView)view.findViewById(R.id.timetv);
                collegeFilterHolder.checkIcon = (ImageView)view.findViewById(R.id.timeimg);

                view.setTag(collegeFilterHolder);
            } else {
                collegeFilterHolder = (CollegeFilterHolder)convertView.getTag();
                view = convertView;
            }

            final CouponCollege college = items.get(position);
            // Mode 1 highlights the row at collegeIndex; mode 2 highlights the row at phaseIndex
            // and shows its check mark, so -1 highlights none.
            if (mode == 1) {
                if (getCollegeIndex(V9CouponActivity.this) == position) {
                    collegeFilterHolder.nameView.setTextColor(getResources().getColor(R.color.v9_default_color));
                    collegeFilterHolder.nameView.setBackgroundResource(R.drawable.mainbgV9Black);
                } else {
                    collegeFilterHolder.nameView.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    collegeFilterHolder.nameView.setBackgroundResource(R.drawable.mainbgV9);
                }

                collegeFilterHolder.nameView.setText("" + college.getXyName());
            } else {
                if (getPhaseIndex(V9CouponActivity.this) == position) {
                    collegeFilterHolder.checkIcon.setVisibility(View.VISIBLE);
                    collegeFilterHolder.nameView.setTextColor(getResources().getColor(R.color.v9_default_color));
                    collegeFilterHolder.nameView.setBackgroundResource(R.drawable.mainbgV9Black);
                } else {
                    collegeFilterHolder.checkIcon.setVisibility(View.GONE);
                    collegeFilterHolder.nameView.setBackgroundResource(R.drawable.mainbgV9);
                }

                // The unused count is appended only for a real phase with a positive count; e.g. a
                // phase named N with unusedCount 4 reads N(4), while the no-filter row (phase 0)
                // shows its name alone.
                if ((college.getPhase() > 0) && (college.getUnusedCount() != null) && (college.getUnusedCount() > 0)) {
                    collegeFilterHolder.nameView.setText(college.getPhaseName() + "(" + college.getUnusedCount() + ")");
                } else {
                    collegeFilterHolder.nameView.setText(college.getPhaseName());
                }
            }

            collegeFilterHolder.containerLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("item.type", String.valueOf(mode) + "一级菜单点击");
                    Log.i("item.position", String.valueOf(position));
                    Log.i("item.jiOnePositon", String.valueOf(getCollegeIndex(V9CouponActivity.this)));
                    Log.i("item.selectOnePositon", String.valueOf(getSelectedCollegeIndex(V9CouponActivity.this)));
                    Log.i("item.phaseName", String.valueOf(college.getXyName()));
                    if (mode == 1) {
                        boolean flag = getCollegeIndex(V9CouponActivity.this) != position;
                        Log.i("item.jiOnePositon!=", String.valueOf(flag));
                        flag = getSelectedCollegeIndex(V9CouponActivity.this) == position;
                        Log.i("item.==", String.valueOf(flag));

                        // A different college drops the phase highlight and rebuilds the phase
                        // list for it.
                        if (getCollegeIndex(V9CouponActivity.this) != position) {
                            setPhaseIndex(V9CouponActivity.this, -1);
                            setCollegeIndex(V9CouponActivity.this, position);
                            callFilterPhaseList(V9CouponActivity.this);
                        }

                        // Coming back to the confirmed college restores the confirmed phase
                        // highlight.
                        if (getSelectedCollegeIndex(V9CouponActivity.this) == position) {
                            setPhaseIndex(V9CouponActivity.this, getSelectedPhaseIndex(V9CouponActivity.this));
                        }

                        // Row 0 is the no-filter college, so choosing it clears every index and
                        // the phase id.
                        if (position == 0) { //重置预设值
                            setPhaseId(V9CouponActivity.this, 0);
                            setCollegeIndex(V9CouponActivity.this, 0);
                            setSelectedCollegeIndex(V9CouponActivity.this, 0);
                            setSelectedPhaseIndex(V9CouponActivity.this, 0);
                            setPhaseIndex(V9CouponActivity.this, -1);

                            getPlaceListView(V9CouponActivity.this).setSelection(getCollegeIndex(V9CouponActivity.this));
                        }

                        Log.i("item.jiOnePositon2", String.valueOf(getCollegeIndex(V9CouponActivity.this)));
                        Log.i("item.selectOnePositon2", String.valueOf(getSelectedCollegeIndex(V9CouponActivity.this)));
                        Log.i("item.phaseName2", String.valueOf(college.getXyName()));
                        Log.i("item.jiTwoPositon", String.valueOf(getPhaseIndex(V9CouponActivity.this)));

                        // getPhaseAdapter returns collegeAdapter, so this redraws the college list
                        // with the new highlight.
                        getPhaseAdapter(V9CouponActivity.this).notifyDataSetChanged();
                    } else if (mode == 2) {
                        // Confirming a phase records it, and the college it belongs to, as the
                        // selected pair that the panel restores on its next opening.
                        setPhaseIndex(V9CouponActivity.this, position); //选中的二级分类项
                        setSelectedPhaseIndex(V9CouponActivity.this,  getPhaseIndex(V9CouponActivity.this));
                        setSelectedCollegeIndex(V9CouponActivity.this, getCollegeIndex(V9CouponActivity.this));

                        // The phase id is read from phaseList at the clicked position, the same
                        // list this adapter draws in mode 2.
                        setPhaseId(V9CouponActivity.this, getPhaseList(V9CouponActivity.this).get(position).getPhase());

                        // With a college chosen, the tab shows the phase name; choosing that
                        // college's no-filter row resets the phase and college instead. With no
                        // college, the tab returns to its default text in gray.
                        if (getCollegeIndex(V9CouponActivity.this) != 0) {
                            if (college.getPhase() == 0) {
                                setPhaseId(V9CouponActivity.this, 0);
                                setCollegeIndex(V9CouponActivity.this, 0);
                                setSelectedPhaseIndex(V9CouponActivity.this, 0);
                            }

                            getCollegeText(V9CouponActivity.this).setText(college.getPhaseName());
                            getCollegeText(V9CouponActivity.this).setTextColor(getResources().getColor(R.color.v9_default_color));

                            getInsideCollegeText(V9CouponActivity.this).setText(college.getPhaseName());
                        } else {
                            getCollegeText(V9CouponActivity.this).setText(getString(R.string.coupon_filter_phase));
                            getCollegeText(V9CouponActivity.this).setTextColor(getResources().getColor(R.color.v9_default_gray));
                        }

                        // Row 0 of the phase list clears every index and the phase id.
                        if (position == 0) {
                            setPhaseId(V9CouponActivity.this, 0);
                            setCollegeIndex(V9CouponActivity.this, 0);
                            setSelectedCollegeIndex(V9CouponActivity.this, 0);
                            setSelectedPhaseIndex(V9CouponActivity.this, 0);
                            setPhaseIndex(V9CouponActivity.this, -1);
                        }

                        // The message carries no bundle, so handleMsg takes its type-0 branch and
                        // reloads from page 1.
                        Message msg = Message.obtain();
                        msg.what = 0;

                        getCouponHandler(V9CouponActivity.this).sendMessage(msg);
                    }
                }
            });
            return view;
        }

        public class CollegeFilterHolder {
            public TextView nameView;
            public RelativeLayout containerLayout;
            public ImageView checkIcon;
        }
    }

    /**
     * The static accessors and setters from here on reach the activity's fields through an
     * explicit instance for the inner classes; a few return a field other than their name
     * suggests, as noted at each one.
     */
    public static TextView getFooterText(V9CouponActivity activity) {
        return activity.footerText;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean isCertified(V9CouponActivity activity) {
        return activity.certified;
    }

    public static CouponRecord getCurrentCoupon(V9CouponActivity activity) {
        return activity.currentCoupon;
    }

    public static int getCollegeIndex(V9CouponActivity activity) {
        return activity.collegeIndex;
    }

    public static int getPhaseIndex(V9CouponActivity activity) {
        return activity.phaseIndex;
    }

    public static LayoutInflater getInflater(V9CouponActivity activity) {
        return activity.inflater;
    }

    public static ProgressBar getListProgress(V9CouponActivity activity) {
        // Returns the footer's progress bar, which onScrollToEnd shows while the next page loads.
        return activity.footerProgress;
    }

    public static CouponHandler getCouponHandler(V9CouponActivity activity) {
        return activity.couponHandler;
    }

    public static Handler getMainHandler(V9CouponActivity activity) {
        return activity.mainHandler;
    }

    public static RelativeLayout getOutsideFilterLayout(V9CouponActivity activity) {
        return activity.outsideFilterLayout;
    }

    public static void callHandleCouponList(V9CouponActivity activity, final JSONObject result) {
        activity.handleCouponList(result);
    }

    public static void callShareCoupon(V9CouponActivity activity) {
        activity.shareCoupon();
    }

    public static void callShareCouponTransfer(V9CouponActivity activity) {
        activity.shareCouponTransfer();
    }

    public static void callQueryDeliveryStatus(V9CouponActivity activity, CouponRecord couponRecord) {
        // Shared by the use button and checkMemberContact, so both paths meet at
        // queryDeliveryStatus.
        activity.queryDeliveryStatus(couponRecord); //课程券兑换入口，查询兑换状态
    }

    public static void callFinishProductDelivery(V9CouponActivity activity, CouponRecord couponRecord) {
        activity.finishProductDelivery(couponRecord);
    }

    public static void callCheckCertification(V9CouponActivity activity) {
        activity.checkCertification();
    }

    public static void callCheckMemberContact(V9CouponActivity activity) {
        activity.checkMemberContact();
    }

    public static void callLoginByWx(V9CouponActivity activity) {
        activity.loginByWx();
    }

    public static void callBindWeixin(V9CouponActivity activity, Platform platform) {
        activity.bindWeixin(platform);
    }

    public static LinearLayout getNoDataLayout(V9CouponActivity activity) {
        // Returns bannerLayout, which onScrollChanged hides once the pinned filter bar takes over.
        return activity.bannerLayout;
    }

    public static void callFilterPhaseList(V9CouponActivity activity) {
        activity.filterPhaseList();
    }

    public static TextView getCollegeText(V9CouponActivity activity) {
        return activity.collegeText;
    }

    public static CollegeFilterAdapter getPhaseAdapter(V9CouponActivity activity) {
        // Returns collegeAdapter, the mode-1 adapter of the college list.
        return activity.collegeAdapter;
    }

    public static List<CouponCollege> getPhaseList(V9CouponActivity activity) {
        return activity.phaseList;
    }

    public static ListView getPlaceListView(V9CouponActivity activity) {
        // Returns collegeListView, which the reset path scrolls back to row 0.
        return activity.collegeListView;
    }

    public static ProgressBar getListViewProgress(V9CouponActivity activity) {
        return activity.listProgress;
    }

    public static TextView getListText(V9CouponActivity activity) {
        return activity.listText;
    }

    public static TextView getInsideCollegeText(V9CouponActivity activity) {
        return activity.insideCollegeText;
    }

    public static LinearLayout getInsideLayout(V9CouponActivity activity) {
        return activity.insideFilterLayout;
    }

    ///////////////////////////////////////////////////////////////////////////

    private Bitmap createScaledBitmap(int resId) {
        // Scales the resource bitmap evenly so its width equals the display width. Example: a
        // 360-pixel-wide image on a 1080-pixel display gives a scale of 3.0, so a 200-pixel height
        // becomes 600. The result is copied to ARGB_4444, which stores each pixel in 16 bits.
        WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix matrix = new Matrix();
        float scaleWidth = ((float)width /(float) w);
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        Bitmap bitmap_bg = resizeBmp.copy(Bitmap.Config.ARGB_4444, false);

        return bitmap_bg;
    }

    public static String getTag(V9CouponActivity activity) {
        return activity.tag;
    }

    public static AlertDialog getWxBindDialog(V9CouponActivity activity) {
        // Returns transferDialog, the dialog built by dialog() and dialogExchange, whose buttons
        // close it through this accessor.
        return activity.transferDialog;
    }

    public static CouponAdapter getCouponAdapter(V9CouponActivity activity) {
        return activity.couponAdapter;
    }

    public static AlertDialog getTransferDialog(V9CouponActivity activity) {
        // Returns wxBindDialog, the binding dialog built by showWxBindDialog.
        return activity.wxBindDialog;
    }

    public static int getPageNo(V9CouponActivity activity){
        return activity.pageNo;
    }

    public static TextView getPlaceTextView(V9CouponActivity activity){
        return activity.placeText;
    }

    public static ProgressDialog getProgressDialog(V9CouponActivity activity){
        return activity.progressDialog;
    }

    public static boolean isLoadingFlag(V9CouponActivity activity){
        return activity.loadingFlag;
    }

    public static boolean isNoMoreData(V9CouponActivity activity){
        return activity.noMoreData;
    }

    public static int getSelectedCollegeIndex(V9CouponActivity activity){
        return activity.selectedCollegeIndex;
    }

    public static int getSelectedPhaseIndex(V9CouponActivity activity){
        return activity.selectedPhaseIndex;
    }

    public static TextView getTimeTextView(V9CouponActivity activity){
        return activity.timeText;
    }

    public static int getBannerHeight(V9CouponActivity activity){
        return activity.bannerHeight;
    }

    public static String getTransferSource(V9CouponActivity activity){
        return activity.transferSource;
    }

    public static void setCertified(V9CouponActivity activity, boolean certified) {
        activity.certified = certified;
    }

    public static void setCurrentCoupon(V9CouponActivity activity, CouponRecord currentCoupon) {
        activity.currentCoupon = currentCoupon;
    }

    public static void setCollegeIndex(V9CouponActivity activity, int index) {
        activity.collegeIndex = index;
    }

    public static void setPhaseIndex(V9CouponActivity activity, int index) {
        activity.phaseIndex = index;
    }

    public static void setPageNo(V9CouponActivity activity, int pageNo){
        activity.pageNo = pageNo;
    }

    public static void setPhaseId(V9CouponActivity activity, Integer phaseId) {
        activity.phaseId = phaseId;
    }

    public static void setCouponId(V9CouponActivity activity, Integer couponId) {
        activity.couponId = couponId;
    }

    public static void setLoadingFlag(V9CouponActivity activity, boolean flag){
        activity.loadingFlag = flag;
    }

    public static void setSelectedCollegeIndex(V9CouponActivity activity, int selectedCollegeIndex){
        activity.selectedCollegeIndex = selectedCollegeIndex;
    }

    public static void setSelectedPhaseIndex(V9CouponActivity activity, int selectedPhaseIndex){
        activity.selectedPhaseIndex = selectedPhaseIndex;
    }

    public static void setExchangeTerms(V9CouponActivity activity, String terms) {
        activity.exchangeTerms = terms;
    }

    public static void setTransferSource(V9CouponActivity activity, String source){
        activity.transferSource = source;
    }

    public static void applyCollegeList(V9CouponActivity activity, JSONArray recordArray) {
        activity.setCollegeList(recordArray);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onDestroyActivity() {

    }

    @Override
    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    /**
     * Builds the non-cancelable binding prompt. Its confirm button starts loginByWx only when the
     * network is available and then closes the prompt; without a network it shows a toast and
     * stays open.
     */
    public void showWxBindDialog() {
        wxBindView = LayoutInflater.from(context).inflate(R.layout.activity_enroll_wx_dialog, null);
        commitBindButton = (Button)wxBindView.findViewById(R.id.btn_commit);
        cancelBindButton = (Button)wxBindView.findViewById(R.id.btn_cancel);
        TextView messageText = (TextView)wxBindView.findViewById(R.id.privacy_message_tv);
        messageText.setText(getString(R.string.coupon_exchange_weixin_binding));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        commitBindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Log.i("loginByWx", "loginByWx");
                    callLoginByWx(V9CouponActivity.this);

                    // getTransferDialog returns wxBindDialog, so this closes the prompt that was
                    // just confirmed.
                    if (getTransferDialog(V9CouponActivity.this).isShowing()) {
                        getTransferDialog(V9CouponActivity.this).dismiss();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelBindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getTransferDialog(V9CouponActivity.this).dismiss();
            }
        });

        builder.setView(wxBindView);
        wxBindDialog = builder.create();
        // Not cancelable, so back or an outside tap won't close it; only the two buttons do.
        wxBindDialog.setCancelable(false);

        // Shown only while the app is in the foreground, this screen isn't finishing and the
        // dialog isn't already up.
        if (CrashApplication.isForeground(this) && !isFinishing() && !wxBindDialog.isShowing()) {
            wxBindDialog.show();
        }
    }

    /**
     * Opens the share screen with a transfer link built from currentCoupon's sn, a title with the
     * member's nickname and a body that shows only the last six characters of the sn.
     * currentCoupon and couponId must be set before the call.
     */
    private void shareCouponTransfer() {
        String title;

        // Example: a 10-character sn gives substring(4, 10), its last six characters; an sn
        // shorter than six throws.
        String sharedSecret = currentCoupon.getSn().substring(currentCoupon.getSn().length()-6, currentCoupon.getSn().length());

        // When the title contains 课程券, only the text before it is used; e.g. a title ending in 课程券
        // loses that word and keeps its prefix.
        if (currentCoupon.getTitle().contains("课程券")) {
            int subIndex = currentCoupon.getTitle().indexOf("课程券");
            title =
                CrashApplication.getInstance().getCurrentUser().getNickname()
                    + getResources().getString(R.string.coupon_share_title1)
                    + currentCoupon.getTitle().substring(0, subIndex)
                    + getResources().getString(R.string.coupon_share_title2);
        } else {
            title =
                CrashApplication.getInstance().getCurrentUser().getNickname()
                    + getResources().getString(R.string.coupon_share_title1)
                    + currentCoupon.getTitle()
                    + getResources().getString(R.string.coupon_share_title2);
        }

        String description = "券号：***" + sharedSecret + "。"
                + getResources().getString(R.string.coupon_share_des);
        String path = "https://wx.service.example/coupon/transfer/" + currentCoupon.getSn();
        String imageUrl = "https://oss.service.example/upload/sc/coupon/1.png";
        // A null couponId is sent as "0".
        String sn = couponId == null ? "0" : ("" + couponId);
        Intent intent = new Intent(context, ShareVipcardDialogActivity.class);
        intent.putExtra("share_url", path);
        intent.putExtra("share_title", title);
        intent.putExtra("share_body", description);
        intent.putExtra("share_img", imageUrl);
        intent.putExtra("sn", sn);
        startActivity(intent);
    }

    /**
     * Same title rule as shareCouponTransfer but with the share2 strings and a share link; the
     * body has no sn part.
     */
    public final void shareCoupon() {
        String title;

        if (currentCoupon.getTitle().contains("课程券")) {
            int subIndex = currentCoupon.getTitle().indexOf("课程券");
            title =
                CrashApplication.getInstance().getCurrentUser().getNickname()
                    + getResources().getString(R.string.coupon_share2_title1)
                    + currentCoupon.getTitle().substring(0, subIndex)
                    + getResources().getString(R.string.coupon_share2_title2);
        } else {
            title =
                CrashApplication.getInstance().getCurrentUser().getNickname()
                    + getResources().getString(R.string.coupon_share2_title1)
                    + currentCoupon.getTitle()
                    + getResources().getString(R.string.coupon_share2_title2);
        }

        String description = getResources().getString(R.string.coupon_share_des);

        String path = "https://wx.service.example/coupon/share/" + currentCoupon.getSn();
        String imageUrl = "https://oss.service.example/upload/sc/coupon/1.png";
        String sn = couponId == null ? "0" : "" + couponId;
        Intent intent = new Intent(context, ShareVipcardDialogActivity.class);
        intent.putExtra("share_url", path);
        intent.putExtra("share_title", title);
        intent.putExtra("share_body", description);
        intent.putExtra("share_img", imageUrl);
        intent.putExtra("sn", sn);
        startActivity(intent);
    }

    /**
     * Checks the member's contact record. Code 0 marks the member certified and continues to
     * queryDeliveryStatus with currentCoupon; any other code or a parse failure marks them not
     * certified. A network error only closes the progress dialog and leaves certified unchanged.
     */
    public final void checkMemberContact() {// 查询认证用户信息
        showDialg("正在获取身份信息");
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/ec/contact/myself/" + memberId);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "contact_myself", false) {
            @Override
            public void onError(VolleyError error) {
                if (getProgressDialog(V9CouponActivity.this) != null && getProgressDialog(V9CouponActivity.this).isShowing()) {
                    getProgressDialog(V9CouponActivity.this).dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (getProgressDialog(V9CouponActivity.this) != null && getProgressDialog(V9CouponActivity.this).isShowing()) {
                    getProgressDialog(V9CouponActivity.this).dismiss();
                }
                try {
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    if (code == 0) {
                        setCertified(V9CouponActivity.this, true);
                        callQueryDeliveryStatus(V9CouponActivity.this, getCurrentCoupon(V9CouponActivity.this));
                    } else {
                        setCertified(V9CouponActivity.this, false);
                    }
                } catch (Exception e) {
                    setCertified(V9CouponActivity.this, false);
                    e.printStackTrace();
                }

            }
        };

    }

    // 查询实名认证与手机验证状态
    private void checkCertification() {
        // Reads the certification and phone check status. A certified member with a checked phone
        // continues to checkMemberContact; a certified member without one goes to the phone check
        // screen; anyone else goes to the member apply screen. A non-zero code shows the server
        // message.
        showDialg("正在进行身份验证");
        String url = UrlBuilder.appendAppParams(
            "https://api.service.example/apiv3/app/a2i/member/certification/status/" + memberId);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "certification_status", false) {
            @Override
            public void onError(VolleyError error) {
                if (getProgressDialog(V9CouponActivity.this) != null && getProgressDialog(V9CouponActivity.this).isShowing()) {
                    getProgressDialog(V9CouponActivity.this).dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (getProgressDialog(V9CouponActivity.this) != null && getProgressDialog(V9CouponActivity.this).isShowing()) {
                    getProgressDialog(V9CouponActivity.this).dismiss();
                }
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getInt("code") == 0) {
                        JSONObject data = result.getJSONObject("data");
                        Log.i("showWxBindDialog", String.valueOf(data.getBoolean("isWxbind")));
                        if (data.getBoolean("isCertification")) {
                            if (data.getBoolean("isMobileValidate")) {
                                callCheckMemberContact(V9CouponActivity.this);
                                return;
                            }
                            // 已认证但手机未验证，跳转手机验证
                            Member member = new Member();
                            member.setId(memberId);
                            member.setMobilephone("");
                            Intent intent = new Intent(context, V9PhoneCheckActivity.class);
                            intent.putExtra("member", member);
                            intent.putExtra("from", 1);
                            intent.putExtra("title", "手机验证");
                            // Request code 1; only the result code is checked, so a result of 1
                            // reloads the list rather than continuing the exchange.
                            V9CouponActivity.this.startActivityForResult(intent, 1);
                            return;
                        }
                        Intent intent = new Intent(context, MemeberApplyDialogActivity.class);
                        intent.putExtra("from", 2);
                        // A result code of 2 from this screen makes onActivityResult run
                        // checkCertification again.
                        V9CouponActivity.this.startActivityForResult(intent, 2);
                        return;
                    }
                    Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    setCertified(V9CouponActivity.this, false);
                    e.printStackTrace();
                }
            }
        };
    }
}
