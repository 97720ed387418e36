/*
 * Shows the member's coupons in a paged list filtered by phase and by used or unused status, and
 * drives the actions on each coupon: transferring it through a share page, unlocking a paid one,
 * sharing a locked one and exchanging it for a product. Pages come from getQList into
 * handleCouponPage, which fills couponList for CouponAdapter and rebuilds the status filter
 * entries, and reaching the end of the scroll view asks for the next page. The phase filter is a
 * two-level menu: parseColleges builds the first level, while refreshCollegeSelection and
 * showPhases build the second. A committed choice travels through messageHandler to handleMsg,
 * which reloads from page 1. Using a coupon runs the server checks checkCertification,
 * checkIdentity and queryDeliveryStatus in turn before dialogExchange and finishDelivery complete
 * the exchange, and a WeChat authorization path ends in bindPlatformAccount.
 */
package net.syrivik.mima96.activity.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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

import app.enums.LoginType;

import app.common.AppConfig;
import app.common.JsonRequest;

import com.bumptech.glide.Glide;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ly.count.android.sdk.Countly;

import enums.OrderType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CouponExchangeSuccessActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MallDetailActivity;
import net.syrivik.mima96.activity.MemeberApplyDialogActivity;
import net.syrivik.mima96.activity.ShareVipcardDialogActivity;
import net.syrivik.mima96.activity.V9PayActivity;
import net.syrivik.mima96.activity.course.V9ActivityListActivity;
import net.syrivik.mima96.activity.login.V9PhoneCheckActivity;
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
 * The class is its own OnClickListener, so the filter headers, their inline copies and the
 * dropdown backdrops registered in initView all reach the single onClick switch on view ids. Most
 * state sits in package-private fields that the inner adapters read and write directly, above all
 * the menu selection indexes.
 */
@SuppressWarnings("deprecation")
@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak", "InflateParams"})
public class V10CouponActivity extends Activity implements OnClickListener {
    // Used as the Volley request tag. onDestroy and the back button cancel every queued request
    // carrying it, and queryDeliveryStatus is the request in this class that sets it explicitly.
    String tag = getClass().getSimpleName();
    int index;

    Context context;
    TextView timeText, collegeText;
    TextView placeText;
    ImageButton backButton;
    TextView presentRecordText;
    // Read once in onCreate from the application object and placed in every request URL or
    // parameter map below.
    int memberId;

    TextView detailButton;

    LinearLayout noDataLayout;
    // Rows drawn by CouponAdapter. It is cleared when a page 1 response arrives and appended to
    // for later pages, so it holds every page loaded since the last reload.
    ArrayList<CouponRecord> couponList = new ArrayList<>();
    ArrayList<CouponRecord> allCouponList = new ArrayList<>();
    List<HongbaoRecord> hongbaoList = new ArrayList<>();
    CustomScrollView scrollView;
    ListView couponListView;
    ListView placeListView;
    ListView collegeListView;
    ListView phaseListView;
    ProgressBar couponProgressBar;
    TextView couponText;
    TextView footerText;
    LinearLayout footerLayout;
    RefreshLayout refreshLayout;
    private SwipeRefreshLayout mSwipeRefresh = null;
    View dividerTop, dividerBottom;
    LinearLayout bannerLayout;
    LinearLayout insideFilterLayout;
    LinearLayout filterMenuLayout;
    PopupWindow popupWindow = null;

    RelativeLayout outsideFilterLayout;
    FrameLayout couponFrame;
    LinearLayout contentLayout;
    ProgressBar topProgressBar;
    ProgressBar footerProgress;
    View emptyView;
    LinearLayout collegeLayout;
    RelativeLayout collegeFilterLayout;
    RelativeLayout placeFilterLayout;
    ImageView collegeArrowImage, filterArrowImage, placeArrowImage, extraArrowImage;
    LinearLayout placeLayout;
    // collegeFilterOpen and placeFilterOpen record whether each dropdown is showing. onClick
    // toggles them, while updateFilterColors and handleMsg force them to false whenever they close
    // a menu.
    boolean collegeFilterOpen, placeFilterOpen, collegeExpanded, placeExpanded;
    boolean resumed;
    TextView insideCollegeText;
    TextView insidePlaceText;
    // First menu level: a no-filter entry with xyId -1, followed by one entry per distinct xyId,
    // as built by parseColleges.
    List<CouponCollege> collegeList = new ArrayList<>();
    // Every phase row received, duplicates of a college included. refreshCollegeSelection scans it
    // to find the phases of the chosen college.
    List<CouponCollege> allColleges = new ArrayList<>();
    // Second menu level. showPhases clears and refills it in place, and placeAdapter reads from
    // this same list object.
    List<CouponCollege> phaseList = new ArrayList<>();
    List<CouponCollege> responseColleges = new ArrayList<>();
    CollegeAdapter collegeAdapter;
    CollegeAdapter placeAdapter;
    ListView filterListView;
    CourseFilterAdapter courseFilterAdapter;
    List<CourseBean> courseFilterList = new ArrayList<>();
    Button cancelButton;
    TextView placeTextView;
    Button submitButton;
    private int screenWidth;
    private int screenHeight;
    int selectedTab;
    // 0 after initView, and onClick sets it to 2 when the status dropdown opens.
    // CourseFilterAdapter uses it to choose which header label to compare rows against, and sends
    // it as the message type that handleMsg switches on.
    int filterType;
    int pendingFilterType = 1;
    // getQList sets loading, and it is cleared once a page is applied or the request fails, so
    // onScrollToEnd has at most one page request in flight. noMoreData stops paging once an empty
    // later page arrives.
    boolean loading, noMoreData;
    // One-based page number sent as pageNo. Every reload puts it back to 1 before calling
    // getQList.
    int page = 1;
    // Id of the coupon whose present button was tapped. It goes into the transfer URL and is
    // passed to the share page as the sn extra.
    Integer couponId;
    ActivityHandler messageHandler;
    private static final int COLLEGE = 1;
    int lastIndex = -1;
    private LayoutInflater inflater;
    ProgressDialog progressDialog;
    JSONArray recordList;
    // Status filter for list requests: "0" for unused and "1" for used, matching the ids of the
    // two entries built in handleCouponPage. refreshCollegeSelection checks these same two values
    // to decide which count a phase needs.
    String couponStatus = "0";
    private static final int PHASE = 2;
    CouponAdapter couponAdapter;
    // Becomes true only when checkIdentity receives code 0. Later use taps then go straight to
    // queryDeliveryStatus and skip the certification round trips.
    boolean mobileValidated;
    // Coupon of the last row action. checkIdentity reads it after the certification round trip,
    // and the share builders read it too, so it must be set before those calls.
    CouponRecord selectedCoupon;
    // Filled by queryDeliveryStatus immediately before it calls dialogExchange, which puts the
    // text into the dialog. The dialog shows whatever was stored last.
    String terms = "";
    // Scroll offset at which the banner and inline filter bar give way to the pinned outside bar.
    // initView replaces the 700 default with the sum of three measured heights.
    private int topHeight = 700;
    // Phase filter for list requests, where 0 means no filter. It takes the phase of the committed
    // second-level row, and any no-filter choice resets it to 0.
    Integer phase = 0;
    DisplayImageOptions imageOptions;
    ImageLoader settings = ImageLoader.getInstance();
    // collegeIndex and phaseIndex are the rows highlighted while the menu is browsed.
    // selectedCollegeIndex and selectedPhaseIndex hold the last committed pair, which is restored
    // when the menu reopens or when the user returns to the committed college. A phaseIndex of -1
    // means no second-level row is highlighted.
    int selectedPhaseIndex;
    int phaseIndex;
    int selectedCollegeIndex;
    int collegeIndex;
    boolean bindingWeixin = false;
    String defaultTerms = null;
    // Sent with the transfer request. It starts as "1", the transfer dialog's close action puts it
    // back to "1", and the confirm action requires it to be non-blank.
    String transferSource = "1";

    View dialogView;
    // Shared by dialog() and dialogExchange. Each call replaces the reference, so the dismiss
    // calls in the listeners act on the dialog built most recently.
    AlertDialog couponDialog;
    AlertDialog wxBindDialog;
    View wxDialogView;
    Button commitButton, cancelWxButton;

    // Holds the activity only weakly, so queued messages do not keep a finished activity
    // reachable. Once the activity has been collected, messages are dropped instead of reaching
    // handleMsg.
    public static class ActivityHandler extends Handler {
        private final WeakReference<V10CouponActivity> activityRef;

        public ActivityHandler(V10CouponActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            V10CouponActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMsg(msg);
        }
    }

    // Measures with UNSPECIFIED specs, so the result is the view's natural size without any limit
    // from its parent. A true flag returns the measured height, false returns the measured width,
    // and a null view yields 0.
    public static int getViewHeight(View view, boolean flag) {
        if (view == null)
            return 0;
        if (flag) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h);
            return view.getMeasuredHeight();
        }
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredWidth();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // setContentView must come before initView looks up views, and initView must come before
        // bindEvents because the listeners attach to the views it stores. getQList makes the
        // footer visible and hideLoadingFooter then hides it again, so the first load shows only
        // couponProgressBar.
        super.onCreate(bundle);
        setContentView(R.layout.v9_coupon);
        LocaleUtils.applySavedLanguage(this);
        // Loading and fallback placeholders for images shown through the universal image loader.
        // Rows in this list load their covers through Glide instead.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true).cacheOnDisc(true)
                .build();
        inflater = LayoutInflater.from(this);
        context = this;
        memberId = CrashApplication.getInstance().getMemberId();
        initView();
        bindEvents();
        getQList();
        Log.i("index", String.valueOf(selectedTab));
        initSystemBar();
        hideLoadingFooter();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Created last. handleMsg is reached only through this handler from menu taps, and those
        // can come only after onCreate has returned.
        messageHandler = new ActivityHandler(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the stop call in onStop, so the analytics session tracks this screen's
        // visible period.
        Countly.sharedInstance().onStart(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onDestroy() {
        // Cancels queued requests carrying tag, so their callbacks do not run against a destroyed
        // activity.
        CrashApplication.getHttpQueue().cancelAll(tag);
        super.onDestroy();
    }

    BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @SuppressLint("ObsoleteSdkInt")
    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    /**
     * Initialize the view
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        detailButton = (TextView) findViewById(R.id.detail_btn);
        presentRecordText = (TextView) findViewById(R.id.present_record_tv);
        noDataLayout = (LinearLayout) findViewById(R.id.nodata_ll);
        scrollView = (CustomScrollView) findViewById(R.id.scrollView);
        dividerTop = (View) findViewById(R.id.view1);
        dividerBottom = (View) findViewById(R.id.view2);
        couponListView = (ListView) findViewById(R.id.coupon_lv);
        couponProgressBar = (ProgressBar) findViewById(R.id.coupon_progressBar);
        couponText = (TextView) findViewById(R.id.coupon_tv);
        // The spinner and its text show from the start. handleCouponPage hides them, or the error
        // path replaces the text, once the first page answers.
        couponProgressBar.setVisibility(View.VISIBLE);
        couponText.setVisibility(View.VISIBLE);
        couponAdapter = new CouponAdapter();
        couponListView.setAdapter(couponAdapter);
        footerLayout = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
        footerText = (TextView) footerLayout.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);
        // The footer is an extra row below every coupon. Its position is one past the end of
        // couponList, which is why the item click listener checks bounds before indexing.
        couponListView.addFooterView(footerLayout);

        bannerLayout = (LinearLayout) findViewById(R.id.banner_ll);
        insideFilterLayout = (LinearLayout) findViewById(R.id.inside_filter_rl);
        outsideFilterLayout = (RelativeLayout) findViewById(R.id.outside_filter_rl);
        couponFrame = (FrameLayout) findViewById(R.id.coupon_fl);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);

        topProgressBar = (ProgressBar) findViewById(R.id.top_progressBar);

        collegeLayout = (LinearLayout) findViewById(R.id.ll_college);
        collegeLayout.setOnClickListener(this);
        collegeFilterLayout = (RelativeLayout) findViewById(R.id.relativeLayout0);
        placeFilterLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
        collegeFilterLayout.setOnClickListener(this);
        placeFilterLayout.setOnClickListener(this);

        // The filter bar exists twice, inline under the banner and pinned outside. Both copies
        // register here, so either one opens the same dropdowns.
        View insideLayout0 = findViewById(R.id.inside_relativeLayout0);
        View insideLayout2 = findViewById(R.id.inside_relativeLayout2);
        insideLayout0.setOnClickListener(this);
        insideLayout2.setOnClickListener(this);

        collegeArrowImage = (ImageView) findViewById(R.id.image0);
        filterArrowImage = (ImageView) findViewById(R.id.image1);
        placeArrowImage = (ImageView) findViewById(R.id.image2);
        extraArrowImage = (ImageView) findViewById(R.id.image3);
        placeLayout = (LinearLayout) findViewById(R.id.place_linearLayout);
        placeLayout.setOnClickListener(this);
        placeListView = (ListView) findViewById(R.id.place_list);
        collegeListView = (ListView) findViewById(R.id.college_lv);
        phaseListView = (ListView) findViewById(R.id.college2_lv);

        placeTextView = (TextView) findViewById(R.id.place_tv);
        placeTextView.setOnClickListener(this);

        filterType = 0;

        collegeText = (TextView) findViewById(R.id.college);
        timeText = (TextView) findViewById(R.id.time);
        placeText = (TextView) findViewById(R.id.place);

        insideCollegeText = (TextView) findViewById(R.id.inside_college);
        insidePlaceText = (TextView) findViewById(R.id.inside_place);

        // Example: measured heights of 300, 120 and 96 pixels give topHeight 516, so scrolling to
        // y 516 or beyond pins the outside bar.
        topHeight = getViewHeight(bannerLayout, true) + getViewHeight(outsideFilterLayout, true)
                + getViewHeight(findViewById(R.id.top_rl), true);
        Log.i("banner_ll.height", String.valueOf(topHeight));

    }

    /**
     * Bind item events
     */
    public void bindEvents() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops this screen's tagged requests before finishing, as onDestroy also does.
                CrashApplication.getHttpQueue().cancelAll(tag);
                V10CouponActivity.this.finish();
            }

        });
        detailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, V9CouponBillActivity.class);
                startActivity(intent);
            }
        });
        presentRecordText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, V9CouponPresentRecordActivity.class);
                // Request code 1. onActivityResult ignores request codes and reacts only to the
                // result code, and a result of 1 reloads the list.
                startActivityForResult(intent, 1);
            }
        });
        scrollView.setOnScrollChangeListener(new CustomScrollView.OnScrollListener() {
            @Override
            public void onScrollToStart() {

            }

            @Override
            public void onScrollToEnd() {
                // Returns while a page is in flight or after the last page. Otherwise it claims
                // the loading flag before incrementing page, so a second end-of-scroll event
                // during the request does nothing. A failed request steps page back in onError.
                if (loading || noMoreData) {
                    return;
                }
                Log.i("TAG", "onScrollToEnd: ====================in");
                loading = true;
                page++;
                footerText.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.VISIBLE);
                footerText.setText(getString(R.string.address_book_loading));
                couponProgressBar.setVisibility(View.VISIBLE);
                getQList();
            }

            @Override
            public void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
                Log.i("f", String.valueOf(y));
                // Example: with topHeight 516, y 600 hides the banner and the inline bar and shows
                // the pinned bar, and scrolling back to y 400 reverses the swap.
                if (y >= topHeight) {
                    bannerLayout.setVisibility(View.GONE);
                    insideFilterLayout.setVisibility(View.GONE);
                    outsideFilterLayout.setVisibility(View.VISIBLE);
                } else {
                    bannerLayout.setVisibility(View.VISIBLE);
                    insideFilterLayout.setVisibility(View.VISIBLE);
                    outsideFilterLayout.setVisibility(View.GONE);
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
                // On the coupon tab, taps on the footer position or on coupons that are not usable
                // return early.
                if (selectedTab == 0) {
                    if (position > couponList.size() - 1) {
                        return;
                    }
                    CouponRecord couponRecord = couponList.get(position);
                    if (!couponRecord.isUseable()) {
                        return;
                    }
                } else {
                    hongbaoList.size();
                }
            }
        });
    }

    // Confirms a transfer for the coupon picked by its present button. The view with id cancel is
    // the confirming action here: it dismisses the dialog and opens the share page through
    // shareCoupon, but only while transferSource is non-blank. setContentView follows show()
    // because AlertDialog installs its own layout when first shown, and a view set earlier would
    // be replaced.
    public void dialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.v9_coupon_present_hint_dialog, null);
        TextView deleteText = (TextView) dialogView.findViewById(R.id.delete);
        TextView cancelText = (TextView) dialogView.findViewById(R.id.cancel);
        TextView title1 = (TextView) dialogView.findViewById(R.id.title1);
        TextView title3 = (TextView) dialogView.findViewById(R.id.title3);
        TextView share_dong = (TextView) dialogView.findViewById(R.id.coupon_transfer_source1);
        TextView share_dong1 = (TextView) dialogView.findViewById(R.id.coupon_transfer_source2);
        TextView share_dong2 = (TextView) dialogView.findViewById(R.id.coupon_transfer_source3);
        title3.setText(getString(R.string.coupon_move_sure));
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isNotBlank(transferSource))
                {
                    couponDialog.dismiss();
                    shareCoupon();
                }
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.coupon_transfer_tip), Toast.LENGTH_SHORT).show();
            }
        });
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                couponDialog.dismiss();
                transferSource = "1";
            }
        });
        couponDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        couponDialog.show();
        couponDialog.setContentView(dialogView);
    }

    // Offers to unlock a paid coupon. The positive button builds a Product from the record, using
    // the record id as both id and order id and the charge amount as both price and original
    // price, and hands it to V9PayActivity. The neutral button has no listener, so it only closes
    // the dialog.
    @SuppressLint("InflateParams")
    public void dialogCharge(final CouponRecord record) {
        AlertDialog.Builder builder = new AlertDialog.Builder(V10CouponActivity.this);
        builder.setMessage(getString(R.string.coupon_charge_sure));
        builder.setPositiveButton(getString(R.string.coupon_to_unlock), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Product product = new Product();
                product.setId(String.valueOf(record.getId()));
                product.setOrderId(String.valueOf(record.getId()));
                product.setSubject(record.getTitle());
                product.setBody(record.getTitle());
                product.setPrice(String.valueOf(record.getChargeAmount()));
                product.setOrginPrice(String.valueOf(record.getChargeAmount()));
                product.setOrderType(OrderType.COUPON_RECORD.getValue());
                Intent intent = new Intent(context, V9PayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("product", product);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        builder.setNeutralButton(getString(R.string.think), null);
        builder.create().show();
    }

    /**
     * 课程兑换
     */
    public void dialogExchange(final CouponRecord record) {
        LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.coupon_exchange_dialog, null);
        TextView okTextView = (TextView) dialogView.findViewById(R.id.ok_btn);
        TextView cancelTextView = (TextView) dialogView.findViewById(R.id.cancel_btn);
        Button copyButton = (Button) dialogView.findViewById(R.id.copy_btn);
        final EditText remarkEdit = (EditText) dialogView.findViewById(R.id.remark_edit);
        TextView title3 = (TextView) dialogView.findViewById(R.id.title3);
        // terms must already hold the text fetched by queryDeliveryStatus, which stores it
        // immediately before calling here.
        title3.setText(terms);
        okTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("remark", remarkEdit.getText().toString().trim());
                Log.i("remark2", getString(R.string.coupon_exchange_remark));
                // The exchange goes ahead only if the trimmed remark exactly equals the
                // confirmation text resource. The copy button fills in that text, so the user can
                // confirm with two taps.
                if (getString(R.string.coupon_exchange_remark).equals(remarkEdit.getText().toString().trim())) {
                    finishDelivery(record);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.coupon_exchange_remark_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                couponDialog.dismiss();
                // Clearing the field means a reopened dialog view does not carry the confirmation
                // over, although each call inflates a fresh view anyway.
                remarkEdit.setText("");
            }
        });
        copyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                remarkEdit.setText(getString(R.string.coupon_exchange_remark));
            }
        });

        couponDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        couponDialog.show();
        couponDialog.setContentView(dialogView);
    }

    // Draws one row per entry of couponList. Rows are recycled, so each branch below sets every
    // visibility that any other branch changes, and a row never keeps the state of the coupon it
    // showed before.
    public class CouponAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return couponList.size();
        }

        @Override
        public Object getItem(int position) {
            return couponList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            CouponViewHolder couponViewHolder = null;
            if (view == null) {
                couponViewHolder = new CouponViewHolder();
                view = inflater.inflate(R.layout.v9_coupon_item, null);
                couponViewHolder.couponImage = (ImageView) view.findViewById(R.id.imageView);
                couponViewHolder.stateImage = (ImageView) view.findViewById(R.id.coupon_state_img);
                couponViewHolder.couponLayout = (RelativeLayout) view.findViewById(R.id.coupon_relativelayout);
                couponViewHolder.titleText = (TextView) view.findViewById(R.id.coupon_title);
                couponViewHolder.timeText = (TextView) view.findViewById(R.id.coupon_time);
                couponViewHolder.presentText = (TextView) view.findViewById(R.id.present_tv);
                couponViewHolder.shareText = (TextView) view.findViewById(R.id.share);
                couponViewHolder.useText = (TextView) view.findViewById(R.id.use);
                couponViewHolder.chargeLayout = (RelativeLayout) view.findViewById(R.id.charge_rl);
                couponViewHolder.chargeText = (TextView) view.findViewById(R.id.charge);
                couponViewHolder.chargeImage = (ImageView) view.findViewById(R.id.charge_img);
                couponViewHolder.snText = (TextView) view.findViewById(R.id.sn);
                couponViewHolder.priceText = (TextView) view.findViewById(R.id.price);
                couponViewHolder.conditionText = (TextView) view.findViewById(R.id.condition);
                view.setTag(couponViewHolder);
            } else {
                couponViewHolder = (CouponViewHolder) view.getTag();
            }

            final CouponRecord couponRecord = couponList.get(position);
            // Example: a usable, charged, unpaid coupon with chargeShare true shows the lock
            // layout and the share action and hides use and present. Once it is paid, only use
            // remains, plus present unless the coupon was already transferred.
            if (couponRecord.isUseable()) {
                try {
                    // A blank cover or any exception while starting the Glide load falls back to
                    // the default background image.
                    if (StringUtils.isNotBlank(couponRecord.getNewCover())) {
                        Glide.with(context).load(couponRecord.getNewCover()).into(couponViewHolder.couponImage);
                    } else {
                        couponViewHolder.couponImage.setImageResource(R.mipmap.coupon_bg);
                    }
                } catch (Exception e) {
                    couponViewHolder.couponImage.setImageResource(R.mipmap.coupon_bg);
                }
                couponViewHolder.stateImage.setVisibility(View.GONE);
                // A coupon that has already been transferred cannot be presented again, so its
                // present action is hidden.
                if (couponRecord.isIsTransfer()) {
                    couponViewHolder.presentText.setVisibility(View.GONE);
                } else {
                    couponViewHolder.presentText.setVisibility(View.VISIBLE);
                }
                couponViewHolder.useText.setVisibility(View.VISIBLE);
                couponViewHolder.conditionText.setVisibility(View.VISIBLE);
                if (couponRecord.isIsCharge()) {
                    if (couponRecord.isIsPaid()) {
                        couponViewHolder.useText.setVisibility(View.VISIBLE);
                        couponViewHolder.shareText.setVisibility(View.GONE);
                        couponViewHolder.chargeText.setVisibility(View.GONE);
                        couponViewHolder.chargeImage.setVisibility(View.GONE);
                        couponViewHolder.chargeLayout.setVisibility(View.GONE);
                        if (couponRecord.isIsTransfer()) {
                            couponViewHolder.presentText.setVisibility(View.GONE);
                        } else {
                            couponViewHolder.presentText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        couponViewHolder.useText.setVisibility(View.GONE);
                        if (couponRecord.isChargeShare()) {
                            couponViewHolder.shareText.setVisibility(View.VISIBLE);
                        } else {
                            couponViewHolder.shareText.setVisibility(View.GONE);
                        }
                        couponViewHolder.chargeText.setVisibility(View.GONE);
                        couponViewHolder.chargeImage.setVisibility(View.VISIBLE);
                        couponViewHolder.chargeLayout.setVisibility(View.VISIBLE);
                        couponViewHolder.presentText.setVisibility(View.GONE);
                    }
                } else {
                    couponViewHolder.shareText.setVisibility(View.GONE);
                    couponViewHolder.chargeText.setVisibility(View.GONE);
                    couponViewHolder.chargeImage.setVisibility(View.GONE);
                    couponViewHolder.chargeLayout.setVisibility(View.GONE);
                }
            } else {
                // Status "1" gets one stamp and every other status gets the other. A coupon that
                // is not usable offers no action, only its stamp and its condition text.
                if ("1".equals(couponRecord.getStatus())) {
                    couponViewHolder.stateImage.setBackgroundResource(R.drawable.yishiyong);
                } else {
                    couponViewHolder.stateImage.setBackgroundResource(R.drawable.yiguoqi);
                }
                couponViewHolder.stateImage.setVisibility(View.VISIBLE);
                couponViewHolder.useText.setVisibility(View.GONE);
                couponViewHolder.shareText.setVisibility(View.GONE);
                couponViewHolder.chargeText.setVisibility(View.GONE);
                couponViewHolder.chargeImage.setVisibility(View.GONE);
                couponViewHolder.chargeLayout.setVisibility(View.GONE);
                couponViewHolder.presentText.setVisibility(View.GONE);
                couponViewHolder.couponImage.setImageResource(R.mipmap.coupon_bg_old);
                couponViewHolder.conditionText.setVisibility(View.VISIBLE);
            }
            couponViewHolder.titleText.setText(couponRecord.getTitle());
            couponViewHolder.snText.setText(getString(R.string.quanhao) + couponRecord.getSn());
            couponViewHolder.priceText.setText(couponRecord.getPrice() + "");
            try {
                // An expiry text with three hyphen-separated parts fills year, month and day into
                // the template. Text with fewer parts throws inside the try, and the time view
                // keeps its previous text.
                String[] days = couponRecord.getExpiredAt().split("-");
                couponViewHolder.timeText.setText(getString(R.string.coupon_use_time) + days[0] + "年" + days[1] + "月" + days[2] + "日前");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Listeners are rebound on every call, so each one captures the record of the row as
            // it is now drawn and not as it was before recycling.
            couponViewHolder.presentText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    couponId = couponRecord.getId();
                    selectedCoupon = couponRecord;
                    dialog();
                }
            });
            couponViewHolder.useText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Phases 1132 and 1133 open fixed mall detail pages, each with its own index
                    // and id. Every other phase goes through the exchange path, which stores
                    // selectedCoupon first because checkIdentity reads it after the certification
                    // round trip.
                    if (couponRecord.getPhase() == 1132) {
                        Intent intent = new Intent(context, MallDetailActivity.class);
                        intent.putExtra("index", 4);
                        intent.putExtra("id", 3710);
                        intent.putExtra("title", getResources().getString(R.string.mall_happainess));
                        startActivity(intent);
                    } else if (couponRecord.getPhase() == 1133) {
                        Intent intent = new Intent(context, MallDetailActivity.class);
                        intent.putExtra("index", 5);
                        intent.putExtra("id", 3711);
                        intent.putExtra("title", getResources().getString(R.string.mall_joy));
                        startActivity(intent);
                    } else {
                        selectedCoupon = couponRecord;
                        if (mobileValidated) {
                            queryDeliveryStatus(couponRecord);
                        } else {
                            checkCertification();
                        }
                    }
                }
            });
            couponViewHolder.shareText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(tag, "charge click");
                    // Stored before sharing because shareCouponRecord builds the title and URL
                    // from selectedCoupon and not from the captured record.
                    selectedCoupon = couponRecord;
                    shareCouponRecord();
                }
            });
            couponViewHolder.chargeText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i(tag, "charge click");
                    dialogCharge(couponRecord);
                }
            });
            return view;
        }

        public class CouponViewHolder {
            ImageView couponImage;
            ImageView stateImage;
            ListView listView;
            RelativeLayout couponLayout;
            TextView titleText;
            TextView snText;
            TextView priceText;
            TextView timeText;
            TextView conditionText;
            TextView spareText;
            TextView placeholderText;
            TextView spareText2;
            TextView spareText3;

            TextView presentText;
            TextView shareText;
            TextView useText;
            TextView chargeText;
            ImageView chargeImage;
            RelativeLayout chargeLayout;

        }

    }

    /**
     * 弹框指出没有绑定微信，并提供绑定微信按钮
     */
    public void showWxBindDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        wxDialogView = inflater.inflate(R.layout.activity_enroll_wx_dialog, null);
        commitButton = wxDialogView.findViewById(R.id.btn_commit);
        cancelWxButton = wxDialogView.findViewById(R.id.btn_cancel);
        TextView messageText = wxDialogView.findViewById(R.id.privacy_message_tv);
        messageText.setText(getString(R.string.coupon_exchange_weixin_binding));
        // The dialog cannot be cancelled, so only its two buttons close it. It is shown only while
        // the app is in the foreground and this activity is not finishing.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        commitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network it stays open and shows a toast. With a network it starts
                // WeChat authorization and then closes itself.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Log.i("loginByWx", "loginByWx");
                    loginByWeixin();
                    if (wxBindDialog.isShowing()) {
                        wxBindDialog.dismiss();
                    }
                } else {
                    Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelWxButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                wxBindDialog.dismiss();
            }
        });
        builder.setView(wxDialogView);
        wxBindDialog = builder.create();
        wxBindDialog.setCancelable(false);
        if (CrashApplication.isForeground(this) && !isFinishing()) {
            if (!wxBindDialog.isShowing()) {
                wxBindDialog.show();
            }
        }
    }

    // Fetches this member's phase rows as a JSON array and passes them to parseColleges. Errors
    // are ignored and parse failures only logged, so collegeList stays empty and onClick calls
    // this again on the next opening. An empty array still leaves the no-filter entry in place,
    // and then no further fetch happens.
    private void loadColleges() {
        String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/coupon/phase/list/" + memberId);
        Log.i("requestCollege url==", url);
        AuthRequest authRequest = new AuthRequest(context, Request.Method.GET,
                url, "get_list_json1", false) {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONArray json = new JSONArray(response);
                    parseColleges(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Login with WeChat
     */
    private void loginByWeixin() {
        Log.i("login_loginByWx", "loginByWx");
        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        weixin.setPlatformActionListener(authListener);
        weixin.SSOSetting(false);
        weixin.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean isInstalled) {
                if (isInstalled) {
                    bindWeixin(weixin);
                } else {
                    Toast.makeText(context, getString(R.string.weixin_not_install), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    // Rebuilds collegeList as the no-filter entry followed by the first row seen for each xyId,
    // while every row, duplicates included, also goes to responseColleges and allColleges for the
    // second level. Example: rows with xyId 5, 5 and 8 give the menu no-filter, 5, 8, and
    // allColleges gains all three rows.
    private void parseColleges(JSONArray json) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        collegeList.clear();
        CouponCollege collegeItem = new CouponCollege();
        collegeItem.setXyId(-1);
        collegeItem.setXyName(getString(R.string.no_control));
        collegeList.add(collegeItem);
        Set<Integer> phaseSet = new HashSet<>();
        responseColleges = new ArrayList<>();
        // An empty array leaves only the no-filter entry and creates no adapter.
        if (json.length() > 0) {
            try {
                for (int i = 0; i < json.length(); i++) {
                    CouponCollege college = objectMapper.readValue(json.getJSONObject(i).toString(), CouponCollege.class);
                    if (!phaseSet.contains(college.getXyId())) {
                        phaseSet.add(college.getXyId());
                        collegeList.add(college);
                    }
                    responseColleges.add(college);
                    allColleges.add(college);
                }
                // A fresh adapter is bound over collegeList and the second level is rebuilt for
                // the current collegeIndex, so that index must be a valid row of the new list.
                collegeAdapter = new CollegeAdapter(context, collegeList, COLLEGE);
                collegeListView.setSelection(collegeIndex);
                collegeListView.setAdapter(collegeAdapter);
                collegeAdapter.notifyDataSetChanged();
                refreshCollegeSelection();
            } catch (Exception e) {
                ToastUtil.showCenterToast(context, getString(R.string.server_abnormal_toast));
            }
        }

    }


    /**
     * 分期是一二级菜单级联
     * 一级菜单
     * 二级菜单
     *
     * @param collegeList
     */
    private void showPhases(List<CouponCollege> collegeList) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        phaseList.clear();
        CouponCollege firstItem = new CouponCollege();
        firstItem.setPhase(0);
        firstItem.setPhaseName(getString(R.string.no_contro2));
        phaseList.add(firstItem);
        Log.i("college.phaseList", String.valueOf(allColleges.size()));
        Log.i("college.currentList", String.valueOf(collegeList.size()));
        for (CouponCollege arg : collegeList) {
            Log.i("college.two_one", arg.getXyId() + arg.getXyName() + ":" + arg.getPhaseName() + arg.getPhase());
        }
        phaseList.addAll(collegeList);
        placeAdapter = new CollegeAdapter(context, phaseList, PHASE);
        phaseListView.setAdapter(placeAdapter);
        phaseListView.setSelection(phaseIndex);
        Log.i("college.jiTwoPositon", String.valueOf(phaseIndex));
    }

    /**
     * 一二级菜单的字段
     */
    public class CollegeAdapter extends BaseAdapter {
        Context context;
        List<CouponCollege> colleges;
        boolean enabled = true;
        int mode;

        public CollegeAdapter(Context context, List<CouponCollege> s, int mode) {
            this.context = context;
            this.colleges = s;
            this.mode = mode;
        }

        @Override
        public int getCount() {
            return colleges.size();
        }

        @Override
        public Object getItem(int position) {
            return colleges.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final CollegeFilterHolder filterHolder;
            if (view == null) {
                filterHolder = new CollegeFilterHolder();
                view = inflater.inflate(R.layout.v9_activity_filter_item, null);
                filterHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
                filterHolder.nameText = (TextView) view.findViewById(R.id.timetv);
                filterHolder.checkImage = (ImageView) view.findViewById(R.id.timeimg);
                view.setTag(filterHolder);
            } else {
                filterHolder = (CollegeFilterHolder) view.getTag();
            }

            final CouponCollege college = colleges.get(position);
            if (mode == 1) {
                if (collegeIndex == position) {
                    filterHolder.nameText.setTextColor(getResources().getColor(R.color.v9_default_color));
                    filterHolder.nameText.setBackgroundResource(R.drawable.mainbgV9Black);
                } else {
                    filterHolder.nameText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    filterHolder.nameText.setBackgroundResource(R.drawable.mainbgV9);
                }
                filterHolder.nameText.setText(college.getXyName() + "");
            } else {
                if (phaseIndex == position) {
                    filterHolder.checkImage.setVisibility(View.VISIBLE);
                    filterHolder.nameText.setTextColor(getResources().getColor(R.color.v9_default_color));
                    filterHolder.nameText.setBackgroundResource(R.drawable.mainbgV9Black);
                } else {
                    filterHolder.checkImage.setVisibility(View.GONE);
                    filterHolder.nameText.setBackgroundResource(R.drawable.mainbgV9);
                }
                // A phase row shows its unused count in parentheses only when it is a real phase
                // and the count is positive. Example: phase 12 named A with 3 unused coupons reads
                // A(3), and the no-filter row, with phase 0, always shows its name alone.
                if (college.getPhase() > 0 && college.getUnusedCount() != null && college.getUnusedCount() > 0) {
                    filterHolder.nameText.setText(college.getPhaseName() + "(" + college.getUnusedCount() + ")");
                } else {
                    filterHolder.nameText.setText(college.getPhaseName());
                }
            }

            filterHolder.itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("item.type", String.valueOf(mode) + "一级菜单点击");
                    Log.i("item.position", String.valueOf(position));
                    Log.i("item.jiOnePositon", String.valueOf(collegeIndex));
                    Log.i("item.selectOnePositon", String.valueOf(selectedCollegeIndex));
                    Log.i("item.phaseName", String.valueOf(college.getXyName()));
                    // Example: with college 2 committed at phase row 1, tapping college 3 sets
                    // phaseIndex to -1 and rebuilds the phases for college 3, and tapping college
                    // 2 again restores phaseIndex 1. Row 0 resets every index and the phase
                    // filter, but nothing reloads until a phase row is chosen.
                    if (mode == COLLEGE) {
                        Log.i("item.jiOnePositon!=", String.valueOf(collegeIndex != position));
                        Log.i("item.==", String.valueOf(selectedCollegeIndex == position));
                        if (collegeIndex != position) {
                            phaseIndex = -1;
                            collegeIndex = position;
                            refreshCollegeSelection();
                        }
                        if (selectedCollegeIndex == position) {
                            phaseIndex = selectedPhaseIndex;
                        }
                        if (position == 0) {
                            phase = 0;
                            collegeIndex = 0;
                            selectedCollegeIndex = 0;
                            selectedPhaseIndex = 0;
                            phaseIndex = -1;
                            collegeListView.setSelection(collegeIndex);
                        }
                        Log.i("item.jiOnePositon2", String.valueOf(collegeIndex));
                        Log.i("item.selectOnePositon2", String.valueOf(selectedCollegeIndex));
                        Log.i("item.phaseName2", String.valueOf(college.getXyName()));
                        Log.i("item.jiTwoPositon", String.valueOf(phaseIndex));
                        collegeAdapter.notifyDataSetChanged();
                    } else if (mode == PHASE) {
                        phaseIndex = position;
                        selectedPhaseIndex = phaseIndex;
                        selectedCollegeIndex = collegeIndex;
                        phase = phaseList.get(phaseIndex).getPhase();
                        // Under a real college, choosing the no-filter phase row (phase 0) clears
                        // the whole filter. The header then shows the tapped row's name, while
                        // with the no-filter college it returns to the gray default prompt.
                        if (collegeIndex != 0) {
                            if (colleges.get(position).getPhase() == 0) {
                                phase = 0;
                                collegeIndex = 0;
                                selectedPhaseIndex = 0;
                            }
                            collegeText.setText(colleges.get(position).getPhaseName());
                            collegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
                            insideCollegeText.setText(colleges.get(position).getPhaseName());
                        } else {
                            collegeText.setText(getString(R.string.coupon_filter_phase));
                            collegeText.setTextColor(getResources().getColor(R.color.v9_default_gray));

                        }
                        if (position == 0) {
                            phase = 0;
                            collegeIndex = 0;
                            selectedCollegeIndex = 0;
                            selectedPhaseIndex = 0;
                            phaseIndex = -1;
                        }
                        // The message carries no data, so handleMsg reads type 0 from the empty
                        // bundle and reloads page 1 with couponStatus back to unused.
                        Message message = Message.obtain();
                        message.what = 0;
                        messageHandler.sendMessage(message);
                    }

                }
            });

            return view;
        }

        public class CollegeFilterHolder {
            TextView nameText;
            RelativeLayout itemLayout;
            ImageView checkImage;
        }
    }


    /**
     * 筛选菜单
     * 优惠券类型
     */
    public class CourseFilterAdapter extends BaseAdapter {
        Context context;
        List<CourseBean> courses;
        /**
         * Bundle keys that handleMsg reads back. It reads only type and id; the name under time
         * goes only into the log line.
         */
        static final String TIME_KEY = "time";
        static final String TYPE_KEY = "type";
        static final String TOTAL_TYPE_KEY = "totol_type";
        static final String ID_KEY = "id";

        public CourseFilterAdapter(Context context, List<CourseBean> s) {
            this.context = context;
            this.courses = s;
        }

        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public Object getItem(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final CourseFilterHolder definitionHolder;
            if (view == null) {
                definitionHolder = new CourseFilterHolder();
                view = inflater.inflate(R.layout.v9_activity_filter_item, null);
                definitionHolder.itemLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
                definitionHolder.nameText = (TextView) view.findViewById(R.id.timetv);
                definitionHolder.checkImage = (ImageView) view.findViewById(R.id.timeimg);
                view.setTag(definitionHolder);
            } else {
                definitionHolder = (CourseFilterHolder) view.getTag();
            }
            switch (filterType) {
                case 0:
                case 1:
                    if (timeText.getText().toString().equals(courses.get(position).getName())) {
                        definitionHolder.checkImage.setVisibility(View.VISIBLE);
                    } else {
                        definitionHolder.checkImage.setVisibility(View.GONE);
                    }
                    break;

                case 2:
                    if (placeText.getText().toString().equals(courses.get(position).getName())) {
                        definitionHolder.checkImage.setVisibility(View.VISIBLE);
                    } else {
                        definitionHolder.checkImage.setVisibility(View.GONE);
                    }
                    break;
            }
            definitionHolder.nameText.setText(courses.get(position).getName());
            definitionHolder.itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filterType == 0) {
                        pendingFilterType = 1;
                    } else if (filterType == 1) {
                        pendingFilterType = 2;
                    }
                    // With type 2, set when the status dropdown opens, handleMsg applies the id as
                    // couponStatus. Type 0 would instead take the phase reload path and ignore the
                    // id.
                    Message message = Message.obtain();
                    message.what = 0;
                    Bundle filterData = new Bundle();
                    filterData.putInt(TYPE_KEY, filterType);
                    filterData.putString(ID_KEY, courses.get(position).getId());
                    filterData.putString(TIME_KEY, courses.get(position).getName());
                    message.setData(filterData);
                    Log.i("mHandler.sendMessage", filterData.toString());
                    messageHandler.sendMessage(message);
                }
            });
            return view;
        }

        public class CourseFilterHolder {
            TextView nameText;
            RelativeLayout itemLayout;
            ImageView checkImage;
        }

    }

    // Forces the font scale to 1 whenever resources are fetched, so the system font size does not
    // change this screen's text. Example: a system scale of 1.3 is rewritten to 1 and the
    // configuration is updated before the resources are returned.
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.fontScale != 1) {
                configuration.fontScale = 1;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    // Resets both filter headers after a dropdown is closed by its backdrop. Each label turns gray
    // while it shows its default prompt and takes the highlight colour once a choice has replaced
    // the prompt, and both header backgrounds return to the default.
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
        placeFilterLayout.setBackgroundResource(R.color.v9_default_bg);
    }

    // Requests page `page` of the member's coupons for the current couponStatus and phase. Callers
    // wanting a fresh list set page to 1 and noMoreData to false first, while onScrollToEnd
    // increments page instead. Example: couponStatus "1", phase 0 and page 3 ask for the third
    // page of used coupons without a phase filter.
    public void getQList() {
        loading = true;
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setVisibility(View.VISIBLE);
        footerText.setText(getString(R.string.address_book_loading));
        couponProgressBar.setVisibility(View.VISIBLE);
        String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/coupon/record/list4/"
                + memberId + "?status="
                + couponStatus + "&phase=" + phase + "&pageNo=" + page);
        Log.i("url", url);
        AuthRequest authRequest = new AuthRequest(context, Request.Method.GET,
                url, "coupon_record", false) {
            @Override
            public void onError(VolleyError error) {
                // A failed request leaves the list as it is, steps page back so the same page is
                // asked for again, and shows the error text.
                if (page > 1) {
                    page--;
                }
                couponProgressBar.setVisibility(View.GONE);
                couponText.setText(getString(R.string.error_warning));
                error.printStackTrace();
                loading = false;
            }
            @Override
            public void onSuccess(String response) {
                Log.i("res=", response);
                // A parsed body goes to handleCouponPage, and the adapter is notified afterwards
                // so the rows appended there get drawn.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    handleCouponPage(jsonObject);
                    couponAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        };
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is ignored. Result 1 reloads from page 1 and hides the footer that getQList
        // just showed. Result 2 runs the certification check again so the use flow can continue.
        if (resultCode == 1) {
            page = 1;
            noMoreData = false;
            getQList();
            hideLoadingFooter();
        } else if (resultCode == 2) {
            checkCertification();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both college headers toggle the same dropdown. Opening it restarts browsing from the
            // committed college, then either fetches the menu when collegeList is empty or redraws
            // it with its phases rebuilt.
            case R.id.relativeLayout0:
                if (collegeFilterOpen) {
                    collegeLayout.setVisibility(View.GONE);
                    collegeFilterLayout.setBackgroundResource(R.color.v9_default_bg);
                    collegeArrowImage.setBackgroundResource(R.mipmap.icon_filter_down);
                    collegeFilterOpen = false;
                    collegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
                } else {
                    collegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
                    collegeLayout.setVisibility(View.VISIBLE);
                    collegeFilterLayout.setBackgroundResource(R.color.audio_bg_color);
                    collegeArrowImage.setBackgroundResource(R.mipmap.icon_filter_up);
                    collegeFilterOpen = true;
                    collegeIndex = selectedCollegeIndex;
                    if (collegeList.size() > 0) {
                        collegeListView.setSelection(collegeIndex);
                        if (collegeAdapter != null) {
                            collegeAdapter.notifyDataSetChanged();
                        }
                        refreshCollegeSelection();
                    } else {
                        loadColleges();
                    }
                }
                // updateFilterColors(0) also closes the status dropdown, so at most one menu is
                // open at a time.
                updateFilterColors(0);
                break;
            // Opening sets filterType to 2 and binds a new adapter over courseFilterList, so the
            // rows carry the counts from the latest list response.
            case R.id.relativeLayout2:
                if (placeFilterOpen) {
                    placeFilterLayout.setBackgroundResource(R.color.v9_default_bg);
                    placeLayout.setVisibility(View.GONE);
                    placeArrowImage.setBackgroundResource(R.mipmap.icon_filter_down);
                    placeText.setTextColor(getResources().getColor(R.color.v9_default_color));
                    placeFilterOpen = false;
                } else {
                    placeFilterLayout.setBackgroundResource(R.color.audio_bg_color);
                    filterType = 2;
                    placeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    placeLayout.setVisibility(View.VISIBLE);
                    placeArrowImage.setBackgroundResource(R.mipmap.icon_filter_up);
                    courseFilterAdapter = new CourseFilterAdapter(context, courseFilterList);
                    placeListView.setAdapter(courseFilterAdapter);
                    placeFilterOpen = true;
                }
                updateFilterColors(2);
                break;
            // Scrolls to the top, yet hides the banner and the inline bar and shows the pinned
            // bar, so the dropdown opens beneath the pinned copy of the headers.
            case R.id.inside_relativeLayout0:
                Log.i("inside.topHeight", String.valueOf(topHeight));
                scrollView.smoothScrollTo(0, 0);
                bannerLayout.setVisibility(View.GONE);
                insideFilterLayout.setVisibility(View.GONE);
                outsideFilterLayout.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                if (collegeFilterOpen) {
                    collegeLayout.setVisibility(View.GONE);
                    collegeFilterLayout.setBackgroundResource(R.color.v9_default_bg);
                    collegeArrowImage.setBackgroundResource(R.mipmap.icon_filter_down);
                    collegeFilterOpen = false;
                    collegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
                } else {
                    collegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
                    collegeLayout.setVisibility(View.VISIBLE);
                    collegeFilterLayout.setBackgroundResource(R.color.audio_bg_color);
                    collegeArrowImage.setBackgroundResource(R.mipmap.icon_filter_up);
                    collegeFilterOpen = true;
                    collegeIndex = selectedCollegeIndex;
                    if (collegeList.size() > 0) {
                        collegeListView.setSelection(collegeIndex);
                        if (collegeAdapter != null) {
                            collegeAdapter.notifyDataSetChanged();
                        }
                        refreshCollegeSelection();
                    } else {
                        loadColleges();
                    }
                }
                updateFilterColors(0);
                break;
            case R.id.inside_relativeLayout2:
                // Scrolling to topHeight reaches the offset at which onScrollChanged pins the
                // outside bar, so the dropdown opens beneath it.
                scrollView.smoothScrollTo(0, topHeight);
                if (placeFilterOpen) {
                    placeFilterLayout.setBackgroundResource(R.color.v9_default_bg);
                    placeLayout.setVisibility(View.GONE);
                    placeArrowImage.setBackgroundResource(R.mipmap.icon_filter_down);
                    placeText.setTextColor(getResources().getColor(R.color.v9_default_color));
                    placeFilterOpen = false;
                } else {
                    placeFilterLayout.setBackgroundResource(R.color.audio_bg_color);
                    filterType = 2;
                    placeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    placeLayout.setVisibility(View.VISIBLE);
                    placeArrowImage.setBackgroundResource(R.mipmap.icon_filter_up);
                    courseFilterAdapter = new CourseFilterAdapter(context, courseFilterList);
                    placeListView.setAdapter(courseFilterAdapter);
                    placeFilterOpen = true;
                }
                updateFilterColors(2);
                break;
            // A tap on the dim area around a dropdown closes it and restores the header colours
            // through getString().
            case R.id.place_linearLayout:
                placeLayout.setVisibility(View.GONE);
                placeFilterOpen = false;
                getString();
                placeArrowImage.setBackgroundResource(R.mipmap.icon_filter_down);
                break;
            case R.id.ll_college:
                collegeLayout.setVisibility(View.GONE);
                collegeFilterOpen = false;
                getString();
                collegeArrowImage.setBackgroundResource(R.mipmap.icon_filter_down);
                break;
        }
    }

    /**
     * 选择菜单的颜色样式
     *
     * @param type
     */
    private void updateFilterColors(int type) {
        switch (type) {
            case 0:
                collegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
                insideCollegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
                break;
            default:
                collegeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                insideCollegeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                break;
        }
        switch (type) {
            case 2:
                placeText.setTextColor(getResources().getColor(R.color.v9_default_color));
                insidePlaceText.setTextColor(getResources().getColor(R.color.v9_default_color));
                break;
            default:
                placeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                insidePlaceText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                break;
        }
        if (type != 0) {
            collegeArrowImage.setBackgroundResource(R.mipmap.icon_filter_down);
            collegeFilterLayout.setBackgroundResource(R.color.v9_default_bg);
            collegeLayout.setVisibility(View.GONE);
            collegeFilterOpen = false;
        }
        if (type != 2) {
            placeLayout.setVisibility(View.GONE);
            placeArrowImage.setBackgroundResource(R.mipmap.icon_filter_down);
            placeFilterLayout.setBackgroundResource(R.color.v9_default_bg);
            placeFilterOpen = false;
        }
    }

    // Applies a committed filter. Type 0 closes the college dropdown and reloads page 1 of unused
    // coupons for the current phase. Type 2 closes the status dropdown and reloads page 1 with the
    // message id as couponStatus. Other types are ignored.
    public void handleMsg(Message msg) {
        Log.i("handleMsg msg", String.valueOf(msg.what));
        switch (msg.what) {
            case 0:
                // Bundle.getInt returns 0 for a missing key, so the data-less messages from the
                // phase menu take this branch.
                if (msg.getData().getInt("type") == 0) {
                    Log.e(tag, "handleMsg:111 ");
                    collegeLayout.setVisibility(View.GONE);
                    collegeFilterLayout.setBackgroundResource(R.color.v9_default_bg);
                    collegeArrowImage.setBackgroundResource(R.mipmap.icon_filter_down);
                    collegeFilterOpen = false;
                    page = 1;
                    noMoreData = false;
                    couponStatus = "0";
                    getQList();
                } else if (msg.getData().getInt("type") == 2) {
                    Log.e(tag, "handleMsg:222 ");
                    String selectuuid = msg.getData().getString("id");
                    Log.i("string", selectuuid);
                    placeFilterLayout.setBackgroundResource(R.color.v9_default_bg);
                    placeArrowImage.setBackgroundResource(R.mipmap.icon_filter_down);
                    placeFilterOpen = false;
                    placeLayout.setVisibility(View.GONE);

                    page = 1;
                    noMoreData = false;
                    couponStatus = selectuuid;
                    getQList();

                }


                break;
            default:
                break;
        }
    }

    // Sets the list height to the sum of every row plus the dividers between rows, so the list
    // inside the scroll view shows all rows instead of scrolling by itself. measure(0, 0) passes
    // UNSPECIFIED specs, which gives natural heights. Example: 4 rows of 200 pixels with a 2-pixel
    // divider give 800 + 2 × 3 = 806.
    private void adjustListViewHeight(ListView listViewItem) {

        Adapter listAdapter = listViewItem.getAdapter(); // 得到子项ListView  @取得ListView物件的Adapter
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        Log.e(tag, "etListViewHeightBasedOnChildren: " + listAdapter.getCount());
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View itemView = listAdapter.getView(i, null, listViewItem);
            itemView.measure(0, 0); // 计算子项ViewW 高
            totalHeight += itemView.getMeasuredHeight(); // 统计核出totalHeight
        }

        ViewGroup.LayoutParams params = listViewItem.getLayoutParams();
        params.height = totalHeight + (listViewItem.getDividerHeight() * (listAdapter.getCount() - 1));
        listViewItem.setLayoutParams(params);

    }

    // Hides only the footer spinner and text. The footer row stays in the list.
    private void hideLoadingFooter() {
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    // Scales a drawable resource to the screen width, using the same factor on both axes so the
    // aspect ratio holds. Example: a 540 × 200 image on a 1080-wide screen gets factor 2 and
    // becomes 1080 × 400. The copy in ARGB_4444 uses two bytes per pixel.
    private Bitmap createScaledBitmap(int a) {
        WindowManager mWM = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int mScreenWidth = mWM.getDefaultDisplay().getWidth();
        Bitmap mBm = BitmapFactory.decodeResource(getResources(), a);
        int mW = mBm.getWidth();
        int mH = mBm.getHeight();
        float mScaleW = (float) mScreenWidth / mW;
        float mScaleH = mScaleW;
        Matrix mMatrix = new Matrix();
        mMatrix.postScale(mScaleW, mScaleH);
        Bitmap scaledBitmap = Bitmap.createBitmap(mBm, 0, 0, mW, mH, mMatrix, true);
        return scaledBitmap.copy(Bitmap.Config.ARGB_4444, false);
    }

    /**
     * 根据当前选中的校名，显示该校名的二级菜单
     */
    private void refreshCollegeSelection() {
        Log.i("jiOnePositon", String.valueOf(collegeIndex));
        CouponCollege xy = collegeList.get(collegeIndex);
        Log.i("college.getXyId", String.valueOf(xy.getXyId()));
        Log.i("college.getXyName()", xy.getXyName());
        List<CouponCollege> selectedXyPhaseList = new ArrayList<>();
        for (int i = 0; i < allColleges.size(); i++) {
            CouponCollege college = allColleges.get(i);
            if (collegeIndex > 0) {
                // Compared through intValue because == on two Integer objects compares references,
                // which differ for values outside the small boxed cache.
                if (xy.getXyId().intValue() != college.getXyId().intValue()) {
                     continue;
                } else {
                    if (couponStatus.equals("0") && college.getUnusedCount() != null && college.getUnusedCount() > 0) {
                        selectedXyPhaseList.add(college);
                    } else if (couponStatus.equals("1") && college.getUsedCount() != null && college.getUsedCount() > 0) {
                        selectedXyPhaseList.add(college);
                    }
                }
            }
        }
        showPhases(selectedXyPhaseList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed tells onRestart whether the activity is in the foreground.
        resumed = true;
        Log.i("onResume", "onResume");
        // The AppConfig flag is cleared before the request is sent, so each setting of the flag
        // produces one transfer.
        if (AppConfig.transferOnResume) {
            AppConfig.transferOnResume = false;
            transferCouponRequest();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i("TAG", "onRestart");
        Log.i("TAG=", "" + AppConfig.transferOnRestart);
        // Consumes the flag before sending, as onResume does, so the transfer runs at most once
        // per setting.
        if (AppConfig.transferOnRestart) {
            AppConfig.transferOnRestart = false;
            Log.i("TAG=", "" + resumed);
            // onPause has already cleared resumed before any restart, so this branch runs whenever
            // transferOnRestart is set.
            if (!resumed) {
                Log.i("TAG", "分享成功，留在微信");
                transferCouponRequest();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("TAG", "onPause");
        resumed = false;
    }

    // Applies one page of the list response. Page 1 first clears couponList. The status menu is
    // rebuilt from data.total on every response, so its counts stay current. Records from
    // data.list are appended, and the branches below choose the visible state: records found, an
    // empty first page showing the no-data view, or an empty later page marking the end.
    private void handleCouponPage(JSONObject jsonObject) {
        try {
            if (page == 1) {
                couponList.clear();
                couponAdapter.notifyDataSetChanged();
            }
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            JSONObject total = jsonObject.getJSONObject("data").getJSONObject("total");
            courseFilterList.clear();
            CourseBean courseBean = new CourseBean();
            courseBean.setName(getString(R.string.coupon_filter_use0));
            courseBean.setCount(total.getInt("unused_count"));
            courseBean.setId("0");
            courseBean.setOrderby(0);
            courseBean.setTotal_type("status");
            courseFilterList.add(courseBean);
            CourseBean usedBean = new CourseBean();
            usedBean.setName(getString(R.string.coupon_filter_use1));
            usedBean.setCount(total.getInt("used_count"));
            usedBean.setId("1");
            usedBean.setOrderby(1);
            usedBean.setTotal_type("status");
            courseFilterList.add(usedBean);
            // Example: with couponStatus "1" and a used_count of 4, both labels show the used
            // entry's name followed by (4).
            if ("1".equals(couponStatus)) {
                placeText.setText(usedBean.getName() + "（" + usedBean.getCount() + "）");
                insidePlaceText.setText(usedBean.getName() + "（" + usedBean.getCount() + "）");
            } else {
                placeText.setText(courseBean.getName() + "（" + courseBean.getCount() + "）");
                insidePlaceText.setText(courseBean.getName() + "（" + courseBean.getCount() + "）");
            }
            recordList = jsonObject.getJSONObject("data").getJSONArray("list");
            if (recordList.length() > 0) {
                for (int i = 0; i < recordList.length(); i++) {
                    CouponRecord record = objectMapper.readValue(recordList.getJSONObject(i).toString(), CouponRecord.class);
                    // Records equal to one already present, as judged by CouponRecord.equals, are
                    // skipped, so a page that overlaps what is shown does not repeat rows.
                    if (!couponList.contains(record)) {
                        couponList.add(record);
                    }
                }
                couponProgressBar.setVisibility(View.GONE);
                couponText.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
                footerText.setVisibility(View.GONE);
                Log.i("loading.1", "1");
            } else if (page == 1 && recordList.length() == 0) {
                couponProgressBar.setVisibility(View.GONE);
                couponText.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                hideLoadingFooter();
                Log.i("loading.2", "2");
            } else {
                // Only an empty later page sets noMoreData. onScrollToEnd then stops requesting
                // until a reload from page 1 clears the flag.
                noMoreData = true;
                footerText.setVisibility(View.VISIBLE);
                couponProgressBar.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
                footerText.setText(getString(R.string.message_board_no_more_data));
                noDataLayout.setVisibility(View.GONE);
                Log.i("loading.3", "3");
            }
            // A first page of at most two records brings back the banner and the inline bar,
            // undoing any pinned state left over from before the reload.
            if (recordList.length() <= 2 && page == 1) {
                bannerLayout.setVisibility(View.VISIBLE);
                insideFilterLayout.setVisibility(View.VISIBLE);
                outsideFilterLayout.setVisibility(View.GONE);
            }
            // Cleared only after the page has been applied, so onScrollToEnd cannot request the
            // next page while this one is still being merged.
            loading = false;
        } catch (Exception exception) {
            footerText.setVisibility(View.GONE);
            couponProgressBar.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            hideLoadingFooter();
            exception.printStackTrace();
        }
        // Runs after every response, even one whose parsing failed, so the list height matches the
        // rows now in couponList.
        adjustListViewHeight(couponListView);
    }

    // Starts the transfer of the coupon in couponId with the current transferSource. A response
    // shows the server's message and reloads from page 1, and a body that is not JSON or lacks
    // message is only logged. Per Volley's retry policy, each attempt first waits 60 seconds and
    // one retry is allowed, with the timeout grown by 60 × 1 to 120 seconds.
    private void transferCouponRequest() {
        String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/coupon/transfer/start/"
                + memberId + "/" + couponId + "?transferSource=" + transferSource);
        Log.e(tag, "present: " + url);
        Request<String> request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseJsonObject) {
                try {
                    JSONObject jsonObject = new JSONObject(responseJsonObject);
                    ToastUtil.showCenterToast(context, jsonObject.getString("message"));
                    page = 1;
                    noMoreData = false;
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
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        CrashApplication.getHttpQueue().add(request);
    }

    /**
     * 完成购买(完成执行操作)
     *
     * @param record
     */
    private void finishDelivery(final CouponRecord record) {
        String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/product/delivery/finish");
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(memberId));
        params.put("sn", record.getSn());
        params.put("phase", String.valueOf(record.getPhase()));
        Log.e(tag, "productDeliveryFinish: " + url);
        JsonRequest jsonObjectRequest = new JsonRequest(
                Request.Method.POST,
                url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                try {
                    Log.e("TAG", "onResponse: " + object);
                    int code = object.getInt("code");
                    if (0 == code) {
                        Intent intent = new Intent(context, CouponExchangeSuccessActivity.class);
                        intent.putExtra("sn", record.getSn());
                        startActivity(intent);
                        Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.jmui_sdk_87x_871104), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.timeout_msg), Toast.LENGTH_SHORT).show();
            }
        }, params);
        CrashApplication.getHttpQueue().add(jsonObjectRequest);
    }

    /**
     * 查询库存状况
     * @param record
     */
    private void queryDeliveryStatus(final CouponRecord record) {
        String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/product/delivery/queryStatus?userId=" + memberId
                + "&sn=" + record.getSn());
        Log.e(tag, "productDeliveryQueryStatus: " + url);
        Request<String> stringRequest =
                new StringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                false);
                        JSONObject responseJson = null;
                        try {
                            responseJson = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (responseJson != null) {
                                int code = responseJson.getInt("code");
                                if (0 == code) {
                                    JSONObject jsonObject = responseJson.getJSONObject("data");
                                    int status = jsonObject.getInt("status");
                                    if (0 == status) {
                                        terms = jsonObject.getString("terms");
                                        dialogExchange(record);
                                    } else {
                                        Intent intent = new Intent(context, V9ActivityListActivity.class);
                                        // Example: for phase 42 the series extra reads
                                        // series=-1&phase=42.
                                        intent.putExtra("series", "series=-1&phase=" + record.getPhase());
                                        intent.putExtra("title", record.getPhaseName());
                                        intent.putExtra("flag", 1);
                                        intent.putExtra("sid", -1);
                                        intent.putExtra("id", 0);
                                        startActivity(intent);
                                    }
                                }
                            }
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        stringRequest.setTag(tag);
        CrashApplication.getHttpQueue().add(stringRequest);
    }


    // Reuses one ProgressDialog and only changes its message, so consecutive steps of the
    // certification chain share a single dialog. Each success or error handler dismisses it.
    public void showDialg(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * 转赠优惠券：打开分享页
     */
    private void shareCoupon() {
        String title = selectedCoupon.getTitle();
        // Example: an sn of length 12 gives substring(6, 12), its last six characters. An sn
        // shorter than six throws here.
        String snTail = selectedCoupon.getSn().substring(selectedCoupon.getSn().length() - 6, selectedCoupon.getSn().length());
        String shareTitle;
        if (title.contains("课程券")) {
            int indexOf = title.indexOf("课程券");
            shareTitle = CrashApplication.getInstance().getCurrentUser().getNickname()
                    + getResources().getString(R.string.coupon_share_title1)
                    + title.substring(0, indexOf)
                    + getResources().getString(R.string.coupon_share_title2);
        } else {
            shareTitle = CrashApplication.getInstance().getCurrentUser().getNickname()
                    + getResources().getString(R.string.coupon_share_title1) + title
                    + getResources().getString(R.string.coupon_share_title2);
        }
        String shareBody = "券号：***" + snTail + "。"
                + getResources().getString(R.string.coupon_share_des);
        String shareUrl = "https://wx.coupon-app.example/coupon/transfer/" + selectedCoupon.getSn();
        Intent intent = new Intent(context, ShareVipcardDialogActivity.class);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_body", shareBody);
        intent.putExtra("share_img", "https://oss.coupon-app.example/upload/sc/coupon/1.png");
        // Carries couponId, as stored by the present tap, or "0" when none has been stored.
        intent.putExtra("sn", couponId == null ? "0" : "" + couponId);
        startActivity(intent);
    }

    /**
     * 分享待解锁的优惠券
     */
    private void shareCouponRecord() {
        String title = selectedCoupon.getTitle();
        String shareTitle;
        if (title.contains("课程券")) {
            int indexOf = title.indexOf("课程券");
            shareTitle = CrashApplication.getInstance().getCurrentUser().getNickname()
                    + getResources().getString(R.string.coupon_share2_title1)
                    + title.substring(0, indexOf)
                    + getResources().getString(R.string.coupon_share2_title2);
        } else {
            shareTitle = CrashApplication.getInstance().getCurrentUser().getNickname()
                    + getResources().getString(R.string.coupon_share2_title1) + title
                    + getResources().getString(R.string.coupon_share2_title2);
        }
        String shareBody = getResources().getString(R.string.coupon_share_des);
        String shareUrl = "https://wx.coupon-app.example/coupon/share/" + selectedCoupon.getSn();
        Intent intent = new Intent(context, ShareVipcardDialogActivity.class);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_body", shareBody);
        intent.putExtra("share_img", "https://oss.coupon-app.example/upload/sc/coupon/1.png");
        intent.putExtra("sn", couponId == null ? "0" : "" + couponId);
        startActivity(intent);
    }



    private ImageLoadingListener httpHelper = new FadeInDisplayListener();

    /**
     * 查询身份认证状态
     */
    private void checkCertification() {
        showDialg("正在进行身份验证");
        String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/member/certification/status/"
                + memberId);
        Log.i("url=", url);
        AuthRequest authRequest = new AuthRequest(context, Request.Method.GET,
                url, "certification_status", false) {
            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (0 == code) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        Log.i("showWxBindDialog", String.valueOf(dataObject.getBoolean("isWxbind")));
                        // isWxbind is only logged, but getBoolean throws when any of these keys is
                        // missing, and the catch then leaves mobileValidated false.
                        boolean isCertification = dataObject.getBoolean("isCertification");
                        if (isCertification) {
                            boolean isMobileValidate = dataObject.getBoolean("isMobileValidate");
                            if (isMobileValidate) {
                                checkIdentity();
                            } else {
                                // A Member with only the id and an empty mobile number goes to the
                                // verification screen, which receives from 1 and a title.
                                Member member = new Member();
                                member.setId(memberId);
                                member.setMobilephone("");
                                Intent intent = new Intent(context, V9PhoneCheckActivity.class);
                                intent.putExtra("member", member);
                                intent.putExtra("from", 1);
                                intent.putExtra("title", "手机验证");
                                startActivityForResult(intent, 1);
                            }
                        } else {
                            Intent intent = new Intent(context, MemeberApplyDialogActivity.class);
                            intent.putExtra("from", 2);
                            startActivityForResult(intent, 2);
                        }
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    mobileValidated = false;
                    e.printStackTrace();
                }
            }
        };
    }

    // Second step of the use flow. Code 0 marks the mobile as validated for later taps and
    // continues with queryDeliveryStatus for selectedCoupon. Any other code or a parse failure
    // clears the mark, and the flow stops.
    private void checkIdentity() {
        showDialg("正在获取身份信息");
        String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/ec/contact/myself/"
                + memberId);
        Log.i("url=", url);
        AuthRequest authRequest = new AuthRequest(context, Request.Method.GET,
                url, "contact_myself", false) {
            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (0 == code) {
                        mobileValidated = true;
                        queryDeliveryStatus(selectedCoupon);
                    } else {
                        mobileValidated = false;
                    }
                } catch (Exception e) {
                    mobileValidated = false;
                    e.printStackTrace();
                }
            }
        };
    }

    // Receives ShareSDK authorization results and forwards each to authHandler as a message
    // carrying the platform: what 1 on completion, 2 on error and 3 on cancel. The result map is
    // printed entry by entry.
    PlatformActionListener authListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            Log.i("status:", "onComplete");
            Log.i("platform:", platform.getName());

            for (Map.Entry<String, Object> entry : res.entrySet()) {
                String mapKey = entry.getKey();
                Object mapValue = entry.getValue();
                System.out.println(mapKey + "： " + mapValue);
            }
            if (action == Platform.ACTION_USER_INFOR) {
                PlatformDb platDB = platform.getDb();
                platDB.getToken();
                platDB.getUserGender();
                platDB.getUserIcon();
                platDB.getUserId();
                platDB.getUserName();
            }
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = platform;
            authHandler.sendMessage(msg);
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Log.i("status:", "onError");
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = platform;
            authHandler.sendMessage(msg);
            throwable.printStackTrace();
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Log.i("status:", "onCancel");
            Message msg = Message.obtain();
            msg.what = 3;
            msg.obj = platform;
            authHandler.sendMessage(msg);
        }
    };
    // Created during field initialization, so it uses the looper of the thread that constructs the
    // activity, and the toasts and bindPlatformAccount run there. Only what 1 continues to the
    // binding request.
    private Handler authHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(context, getString(R.string.auth_success), Toast.LENGTH_SHORT).show();
                    Platform plat = (Platform) msg.obj;
                    PlatformDb platDB = plat.getDb();//获取数平台数据DB
                    Log.i("exportData", platDB.getPlatformNname());
                    Log.i("platDB", platDB.toString());
                    bindPlatformAccount(plat);
                    break;
                case 2:
                    Toast.makeText(context, getString(R.string.auth_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, getString(R.string.auth_cancel), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    // Removes any existing authorization before showUser, so the user info request runs against a
    // cleared account and reports through authListener. bindingWeixin and AppConfig.sessionValueB
    // mark that a bind is in progress.
    private void bindWeixin(Platform plat) {
        Log.i("login_authorize", plat.getName());
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.showUser(null);
        bindingWeixin = true;
        AppConfig.sessionValueB = "binding";
        CrashApplication.getInstance().isFinish("bind_weixin");
    }

    // Sends the authorized account to be bound to memberId: nickname, icon, gender when known, the
    // platform user id as identifier and its token as credential. login_type follows the platform
    // name, and only WeChat also sends openid. Success and failure codes both just show the server
    // message.
    public void bindPlatformAccount(Platform platform) {
        showDialg(getString(R.string.login_loading));
        String url = UrlBuilder.appendAppParams("https://api.coupon-app.example/apiv3/app/a2i/uc/member/bind/binding");
        Map<String, String> sendParams = new HashMap<>();
        String openId = platform.getDb().getUserId();
        sendParams.put("user_id", "" + memberId);
        sendParams.put("nickname", platform.getDb().getUserName());
        sendParams.put("headimgurl", platform.getDb().getUserIcon());
        try {
            JSONObject object = new JSONObject(platform.getDb().exportData());
            // Gender is sent only when the exported data has a non-null value, and a parse failure
            // skips it.
            if (!object.isNull("gender")) {
                sendParams.put("sex", object.getString("gender"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Facebook.NAME.equals(platform.getDb().getPlatformNname())) {
            sendParams.put("login_type", LoginType.FACEBOOK.getCode());
        } else if (Line.NAME.equals(platform.getDb().getPlatformNname())) {
            sendParams.put("login_type", LoginType.LINE.getCode());
        } else if (Wechat.NAME.equals(platform.getDb().getPlatformNname())) {
            sendParams.put("login_type", LoginType.WEIXIN.getCode());
            sendParams.put("openid", openId);
        }
        sendParams.put("identifier", openId);
        sendParams.put("credential", platform.getDb().getToken());
        // The logged copy drops credential, so the token never appears in the log line.
        Map<String, String> logParams = new HashMap<>(sendParams);
        logParams.remove("credential");
        Log.i("login_params", logParams.toString());
        AuthRequest authRequest = new AuthRequest(context, Request.Method.POST, url,
                "login_facebook_line", sendParams, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String result) {
                Log.i("log_TAG", result);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (0 == code) {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
