/*
 * Shows a member's rights page as three swipeable pages: a rights summary with two grids and gift
 * counters, a set of sharing entry points, and a sortable, paged list of invited users. onCreate
 * binds the views inside those pages, wires the handlers and calls getList. When getList succeeds
 * it stores the counters and runs initRightsData, which fills the grids, attaches the pager
 * adapter and opens the page at levelIndex. Selecting the third page loads the summary counts and
 * the list, whose paging fields are shared by the scroll listener, the sort boxes and the request
 * callbacks. onResume shows the membership end date from a cached user JSON property, or fetches
 * it from the server.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cache.CacheManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;
import app.util.SystemUtils;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.cm.V9TaskCenterActivity;
import net.syrivik.mima96.activity.coupon.V9CouponActivity;
import net.syrivik.mima96.activity.coupon.V9CouponCenterActivity;
import net.syrivik.mima96.activity.cp.V9CountActivity;
import net.syrivik.mima96.activity.cp.V9FlyActivity;
import net.syrivik.mima96.activity.cp.V9NineYearActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.activity.order.V9MyOrderActivity;
import net.syrivik.mima96.activity.report.V9CountReportRelationListActivity;
import net.syrivik.mima96.domain.Fly;
import net.syrivik.mima96.domain.InviteUser;
import net.syrivik.mima96.ui.BottomScrollView;
import net.syrivik.mima96.ui.CircleImageView;
import net.syrivik.mima96.ui.MyGridView;
import net.syrivik.mima96.ui.WrapContentHeightViewPager;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

// 类名: V9VipLevelQyActivity
// 功能: VIP等级权益主页, 展示会员信息、专属权益、邀请记录等模块

public class V9VipLevelQyActivity extends Activity {

    // 当前页面标识, 用于判断从哪里进入
    String flag = "";
    /**
     * Index of the page the pager opens on, read from the "levelIndex" extra in onCreate and
     * applied by initRightsData once the adapter exists. Values 0, 1 and 2 select the rights,
     * sharing and invite-list pages, and 2 goes through the same onPageSelected branch that loads
     * the list.
     */
    int levelIndex = 0;
    /**
     * Written by onPageSelected and by the three tab labels, so it tracks the visible page; toBuy
     * reads it, sending 0 to the VIP purchase screen and 1 through 4 to the coupon center.
     */
    int selectedTab = 0; // 当前选中的Tab
    Boolean vipFlag = false;
    Boolean isValid = false;
    Integer levelId = 1;
    private Context context;
    CircleImageView avatarView;
    /**
     * Natural heights of the invite page's top function bar and its first screen box, measured in
     * bindViews before layout. The scroll listener compares the scroll offset with topBarHeight
     * and with their sum plus 100 to decide whether topTipLayout shows.
     */
    int topBarHeight;
    int screenBarHeight;
    SwipeRefreshLayout swipeRefresh;
    private BottomScrollView mScrollView;
    private ViewGroup headerGroup, contentGroup;

    // 返回按钮
    private ImageButton backButton;
    // 顶部背景
    private LinearLayout topBgLayout;
    /**
     * Both of getList's callbacks hide it, so it only covers the first rights request.
     */
    private ProgressBar loadingBar;
    private TextView unbuyText,openText;
    private TextView placeholderText, timeText;

    /**
     * Created lazily by showDialg and reused on later calls.
     */
    ProgressDialog progressDialog;

    /**
     * In every tab handler one of these highlight images is visible while its matching label is
     * hidden and the other two labels show, so images and labels must be switched together.
     */
    private ImageView tab1On, tab2On, tab3On;
    private TextView tab1, tab2, tab3Text;

    // 权益viewPageView
    private WrapContentHeightViewPager pager;
    private VipPagerAdapter pagerAdapter;
    /**
     * The three inflated pages in pager order. VipPagerAdapter adds and removes these same view
     * objects by position rather than inflating new ones, so the views found inside them in
     * bindViews stay valid for the page's whole life.
     */
    public ArrayList<View> pageViews;
    private LayoutInflater inflater, layoutInflater2;

    /**
     * Level tab descriptions filled by initLevelTabs; switchView reads the background of the first
     * entry.
     */
    private List<VipLevelTab> tabs = new ArrayList<VipLevelTab>();

    private View page1,page2,page3;
    private TextView couponMoreClick,couponWenhao,couponRemarkNum,couponRemarkNum2,coupon2RemarkNum,coupon2RemarkNum2,coupon3RemarkNum,coupon3RemarkNum2;
    private  TextView pointMoreClick, medalMoreClick, cpMoreClick, fmMoreClick, fmWenhao, fmRemarkNum, fmRemarkNum2, vipMoreClick, vipWenhao, vipRemarkNum, vipRemarkNum2;
    private ImageView couponTo,coupon2To,coupon3To,pointTo,medalTo,cpTo,fmTo,vipTo,inviteIcon,invite2Icon,recommendIcon;
    private MyGridView gridView,gridCourseView;
    /**
     * Created in bindViews. The two grid adapters render freeItems and courseItems, which start
     * empty and are filled by initRightsData.
     */
    private FreeRightsAdapter freeAdapter;
    private CourseAdapter courseAdapter;

    private TextView inviteNumText,inviteTodayNum,inviteYesterdayNum,orderTodayNum,orderYesterdayNum;
    private TextView filterButton,topMonthText,screenTypeText,topHuoyueText,topCostText;
    private TextView top1Text, top2Text, top3Text;
    private RelativeLayout topFunctionLayout;
    private LinearLayout screenBox1;
    private LinearLayout mfFilterBox,vipFilterBox,activeFilterBox,costFilterBox,spareLayout,spareLayout1;
    private LinearLayout vipOrderRecordLayout,kefuLayout,kefuRlLayout,topTipLayout;

    private ProgressBar footerProgress,bodyProgress;
    private ListView listView;
    private BottomScrollView scrollView;

    /**
     * Latest user JSON, parsed in onResume from the cached "LOCAL_USER_INFOS" property or in
     * getServerUser from the response; showVipExpiry reads its isVip and endDate keys.
     */
    private JSONObject userInfo;
    DisplayImageOptions imageOptions;
    /**
     * loadingMore is true while a list request is in flight. It blocks the scroll loader and makes
     * every sort box ignore taps until a callback clears it.
     */
    protected boolean loadingMore;
    /**
     * Turns true only when a page after the first comes back empty, which stops the scroll loader;
     * a page-one request resets it.
     */
    protected boolean loading;

    /**
     * The same list object is handed to RegisterListAdapter, so adding or clearing here changes
     * what the list shows once notifyDataSetChanged runs.
     */
    private List<InviteUser> inviteUsers = new ArrayList<InviteUser>();
    private RegisterListAdapter registerAdapter;
    private LinearLayout footer;
    private TextView footerText, dialogTitle,dialogContent;
    /**
     * Current user id from the application object. It is placed in the paths of the rights,
     * customer index and customer query requests.
     */
    private int uid;
    /**
     * sorter and order go into every list request. sorter is sent empty until a sort box is
     * tapped, and order starts at DESC.
     */
    private String sorter = "", params = "",spareText1="",spareText2="",spareText3="",spareText4="",spareText5="",spareText6="",spareText7="";
    /**
     * 1-based page of the invite list. The scroll loader raises it before requesting, and each
     * failure path of getRegisterList lowers it again when it is above 1, so the same page is
     * asked for on the next scroll. A sort tap resets it to 1, which also makes getRegisterList
     * clear the list.
     */
    private int pageNo = 1;
    private String order = "DESC";

    /**
     * cpCount is filled from the gxcp_count of the cpCount object in getList and shown as the
     * second free item's number.
     */
    private int spareCount = 0,cpCount = 0;
    /**
     * Savings shown on the first free item, computed in initRightsData from the local record
     * count.
     */
    private double totalSaved = 0.0;
    private double cpAmount = 0.0;
    private int tfjxCount = 0;
    private int abCount = 0;
    private int fpCount = 0;
    private int mzyCount = 0;
    private int recCount = 0;
    private int fmCount = 0;
    private double fmAmount = 0.0;
    private int enrollCount = 0;
    private int remainScore = 0;
    /**
     * These total and unused pairs come from getList. The three order pairs come from hbGiftList
     * entries by scope, and the fmGift and vipCard pairs come from their own objects. Each stays 0
     * when its key is missing, and initRightsData writes them into page one's counter views.
     */
    private int vipOrdersAll = 0;
    private int vipOrdersUnused = 0;
    private int fmOrdersAll = 0;
    private int fmOrdersUnused = 0;
    private int guideOrdersAll = 0;
    private int guideOrdersUnused = 0;
    private int fmGiftAll = 0;
    private int fmGiftUnused = 0;
    private int vipCardAll = 0;
    private int vipCardUnused = 0;
    /**
     * Free-rights grid items appended by initRightsData. FreeRightsAdapter routes taps by
     * position, so the order here decides each item's destination.
     */
    private ArrayList<RightsItem> freeItems = new ArrayList<>();
    AlertDialog tipDialog;
    View dialogView;
    AlertDialog dialog;
    Button cancelButton;

    /**
     * Read once when the activity object is built. RegisterListAdapter shows full phone numbers
     * only when it is true and masks them otherwise.
     */
    private boolean paidMember = CrashApplication.isPaidMember();
    /**
     * Turns the counters stored by getList into grid items and sets up the pager. It must run
     * after those counters are set, after bindViews has created both grid adapters and the pager,
     * and after initLevelTabs has filled tabs for switchView. Titles holding #NUM# get that marker
     * replaced by the item's value when drawn. Each call appends to both item lists.
     */
    private void initRightsData() {
        RightsItem item;
        // Number of entries CacheManager loads locally; it is both the first item's count and the
        // base of its savings figure.
        int countSize = countStore.loadAll().size();
        // 免费权益项目
        item = new RightsItem();
        item.setLayoutBackground(R.drawable.vip_level_qy_free1);
        item.setIconBackground(R.drawable.vip_level_qy_free_cyc);
        item.setSecondaryIcon(R.drawable.vip_level_1_free1);
        item.setTitle("已测#NUM#份");
        item.setValue(String.valueOf(countSize));
        // Each local record counts as 19.9 saved, rounded to a whole number but kept as a double.
        // With 3 records, 19.9 × 3 = 59.7 rounds to 60 and shows as "累计节省60.0元".
        totalSaved = (double) Math.round(19.9 * (double) countSize);
        item.setInfo("累计节省" + totalSaved + "元");
        freeItems.add(item);

        item = new RightsItem();
        item.setLayoutBackground(R.drawable.vip_level_qy_free2);
        item.setIconBackground(R.drawable.vip_level_qy_free_cyc);
        item.setSecondaryIcon(R.drawable.vip_level_1_free2);
        item.setTitle("已测#NUM#份");
        item.setValue(String.valueOf(cpCount));
        // cpAmount is concatenated as a double, so a zero amount shows as "0.0".
        item.setInfo("累计节省" + cpAmount + "元");
        freeItems.add(item);

        item = new RightsItem();
        item.setLayoutBackground(R.drawable.vip_level_qy_free3);
        item.setIconBackground(R.drawable.vip_level_qy_free_qck);
        item.setSecondaryIcon(R.drawable.vip_level_1_free3);
        // The percent sign follows the marker, so a value of 75 reads "已读75%".
        item.setTitle("已读#NUM#%");
        item.setValue(String.valueOf(tfjxCount));
        freeItems.add(item);

        item = new RightsItem();
        item.setLayoutBackground(R.drawable.vip_level_qy_free4);
        item.setIconBackground(R.drawable.vip_level_qy_free_qck);
        item.setSecondaryIcon(R.drawable.vip_level_1_free4);
        // With no #NUM# marker and no value, the adapter shows this title as is, without a
        // highlight.
        item.setTitle("最新流年趋势");
        freeItems.add(item);

        item = new RightsItem();
        item.setLayoutBackground(R.drawable.vip_level_qy_free5);
        item.setIconBackground(R.drawable.vip_level_qy_free_qck);
        item.setSecondaryIcon(R.drawable.vip_level_1_free5);
        item.setTitle("最佳财位吉位");
        freeItems.add(item);

        item = new RightsItem();
        item.setLayoutBackground(R.drawable.vip_level_qy_free6);
        item.setIconBackground(R.drawable.vip_level_qy_free_qck);
        item.setSecondaryIcon(R.drawable.vip_level_1_free6);
        item.setTitle("已存#NUM#人");
        item.setValue(String.valueOf(abCount));
        freeItems.add(item);

        item = new RightsItem();
        item.setLayoutBackground(R.drawable.vip_level_qy_free7);
        item.setIconBackground(R.drawable.vip_level_qy_free_qck);
        item.setSecondaryIcon(R.drawable.vip_level_1_free7);
        item.setTitle("已有#NUM#位名人");
        item.setValue(String.valueOf(fpCount));
        freeItems.add(item);

        item = new RightsItem();
        item.setLayoutBackground(R.drawable.vip_level_qy_free8);
        item.setIconBackground(R.drawable.vip_level_qy_free_xzc);
        item.setSecondaryIcon(R.drawable.vip_level_1_free8);
        item.setTitle("已抽#NUM#次");
        item.setValue(String.valueOf(mzyCount));
        freeItems.add(item);

        item = new RightsItem();
        item.setLayoutBackground(R.drawable.vip_level_qy_free9);
        item.setIconBackground(R.drawable.vip_level_qy_free_qfx);
        item.setSecondaryIcon(R.drawable.vip_level_1_free9);
        item.setTitle("已邀请#NUM#人");
        item.setValue(String.valueOf(recCount));
        freeItems.add(item);
        // Tells the first grid to redraw once its nine items are in place.
        freeAdapter.notifyDataSetChanged();

        // 课程权益项目
        item = new RightsItem();
        item.setLayoutBackground(R.drawable.vip_level_1_course);
        item.setSecondaryIcon(R.drawable.vip_level_qy_free_qtk);
        item.setTitle("已购#NUM#堂");
        item.setValue(String.valueOf(fmCount));
        item.setInfo("累计节省" + fmAmount + "元");
        courseItems.add(item);

        item = new RightsItem();
        item.setLayoutBackground(R.drawable.vip_level_1_course2);
        item.setSecondaryIcon(R.drawable.vip_level_qy_free_qck);
        item.setTitle("已完课#NUM#堂");
        item.setValue(String.valueOf(enrollCount));
        courseItems.add(item);

        item = new RightsItem();
        item.setLayoutBackground(R.drawable.vip_level_1_course3);
        item.setSecondaryIcon(R.drawable.vip_level_qy_free_qck);
        item.setTitle("可用积分#NUM#");
        item.setValue(String.valueOf(remainScore));
        courseItems.add(item);
        courseAdapter.notifyDataSetChanged();

        // Paints the header with the first level tab's background.
        switchView(0);

        // The pager gets its adapter only here, so until getList succeeds it has no pages and the
        // views inside them never reach the screen.
        pagerAdapter = new VipPagerAdapter();
        pager.setAdapter(pagerAdapter);
        Log.i("==levelIndex", String.valueOf(levelIndex));
        // 权益切换的代码
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                Log.i("onPageSelected",String.valueOf(position));
                // Stores the page first so that toBuy sees it. The setCurrentItem call passes the
                // position that is already selected.
                selectedTab = position;
                pager.setCurrentItem(position);
                Log.i("onPageSelected isvalid",String.valueOf(isValid));
                Log.i("onPageSelected levelId",String.valueOf(levelId));
                if(position == 0){
                    tab1On.setVisibility(View.VISIBLE);
                    tab2On.setVisibility(View.GONE);
                    tab3On.setVisibility(View.GONE);
                    tab1.setVisibility(View.GONE);
                    tab2.setVisibility(View.VISIBLE);
                    tab3Text.setVisibility(View.VISIBLE);
                } else if(position == 1){
                    tab1On.setVisibility(View.GONE);
                    tab2On.setVisibility(View.VISIBLE);
                    tab3On.setVisibility(View.GONE);
                    tab1.setVisibility(View.VISIBLE);
                    tab2.setVisibility(View.GONE);
                    tab3Text.setVisibility(View.VISIBLE);
                } else if(position == 2){
                    tab1On.setVisibility(View.GONE);
                    tab2On.setVisibility(View.GONE);
                    tab3On.setVisibility(View.VISIBLE);
                    tab1.setVisibility(View.VISIBLE);
                    tab2.setVisibility(View.VISIBLE);
                    tab3Text.setVisibility(View.GONE);
                    // Both requests run on every selection of the third page, so switching away
                    // and back reloads the summary counts and the list at the current pageNo,
                    // sorter and order.
                    getRegisterIndex();
                    getRegisterList();
                }

                // resetHeight receives the new position, so the pager's height follows the
                // selected page.
                pager.resetHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens the requested page. When levelIndex differs from the current page, this runs
        // onPageSelected above, which loads the invite data for 2.
        pager.setCurrentItem(levelIndex);

        // Page one's gift counters take the values getList stored; groups missing from the
        // response show 0.
        couponRemarkNum.setText(String.valueOf(vipOrdersAll));
        couponRemarkNum2.setText(String.valueOf(vipOrdersUnused));
        coupon2RemarkNum.setText(String.valueOf(fmOrdersAll));
        coupon2RemarkNum2.setText(String.valueOf(fmOrdersUnused));
        coupon3RemarkNum.setText(String.valueOf(guideOrdersAll));
        coupon3RemarkNum2.setText(String.valueOf(guideOrdersUnused));

        fmRemarkNum.setText(String.valueOf(fmGiftAll));
        fmRemarkNum2.setText(String.valueOf(fmGiftUnused));
        vipRemarkNum.setText(String.valueOf(vipCardAll));
        vipRemarkNum2.setText(String.valueOf(vipCardUnused));
    }

    /**
     * Builds and shows a fresh help dialog whose texts depend on flag. "coupon", "fm" and "vip"
     * each pick a title and body string, and any other value keeps the layout's own text. Each
     * call inflates a new view and replaces the dialog field.
     */
    public void dialogShow(String flag){

        // 获取Dialog布局
        dialogView = LayoutInflater.from(context).inflate(R.layout.vip_level_qy_dialog,null);
        dialogTitle = (TextView)dialogView.findViewById(R.id.privacy_message_title);
        dialogContent = (TextView)dialogView.findViewById(R.id.privacy_message_tv);
        if("coupon".equals(flag)) {
            dialogTitle.setText(getString(R.string.vip_level_dialog_coupon_title));
            dialogContent.setText(getString(R.string.vip_level_dialog_coupon_content));
        } else if("fm".equals(flag)) {
            dialogTitle.setText(getString(R.string.vip_level_dialog_fm_title));
            dialogContent.setText(getString(R.string.vip_level_dialog_fm_content));
        } else if("vip".equals(flag)) {
            dialogTitle.setText(getString(R.string.vip_level_dialog_vip_title));
            dialogContent.setText(getString(R.string.vip_level_dialog_vip_content));
        }
        cancelButton = dialogView.findViewById(R.id.btn_cancel);
        //设置Dialog属性
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        //点击事件
        cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Dismisses whatever the dialog field holds at tap time, which is the dialog made
                // by the most recent call.
                dialog.dismiss();
            }
        });
        builder.setView(dialogView);
        dialog = builder.create();
        // With cancelable off, the back key and outside taps don't close it, which leaves the
        // cancel button as the way out.
        dialog.setCancelable(false);
        // 仅在页面处于前台且未结束时显示
        if (CrashApplication.isForeground(this) && !V9VipLevelQyActivity.this.isFinishing() && !dialog.isShowing()) {
            // Re-sets the view with zero spacing so the custom layout fills the dialog without the
            // default insets.
            dialog.setView(dialogView, 0, 0, 0, 0);
            dialog.show();
        }
    }

    /**
     * Local store created in onCreate before getList; initRightsData counts its entries.
     */
    CacheManager countStore;

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_level_quanyi_index);
        StatusBarHelper.setStatusBar(this, true);
        context = this;
        layoutInflater2 = getLayoutInflater();
        // getStringExtra returns null when the extra is missing, so flag may be null. Both
        // comparisons put the "splash" literal first, which keeps a null flag harmless.
        try {
            flag = getIntent().getStringExtra("flag");
        } catch (Exception e){
            flag = "";
        }

        // Avatar display settings for the invite list: loading and placeholder images plus memory
        // and disk caching.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisc(true).build();
        uid = CrashApplication.getInstance().getUid();
        countStore = new CacheManager(context);
        // 获取传递过来的数据
        levelIndex = getIntent().getExtras().getInt("levelIndex");
        Log.i("levelIndex2", String.valueOf(levelIndex));

        // Order matters here. bindViews finds every view the later steps use, and the listeners
        // need those views. initLevelTabs fills tabs before getList's success reaches switchView,
        // and getList starts the request whose success builds the pages.
        bindViews();

        bindMainClickListeners();

        initLevelTabs();

        getList();

        bindShareClickListeners();

        bindFilterClickListeners();
    }
    /**
     * Wires the header, the page-one shortcuts, the tab labels and the invite page's scroll
     * listener. Several entries share targets: the coupon link and its three arrows all go through
     * toCoupon, and both service layouts go through showKefu.
     */
    private void bindMainClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the page was opened with flag "splash", the main screen is started before
                // this page finishes; onKeyDown repeats the rule for the back key.
                if ("splash".equals(flag)) {
                    Intent intent = new Intent().setClass(context, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });
        openText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBuy();
            }
        });
        couponMoreClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCoupon();
            }
        });
        couponWenhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShow("coupon");
            }
        });
        couponTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCoupon();
            }
        });
        coupon2To.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCoupon();
            }
        });
        coupon3To.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCoupon();
            }
        });
        pointMoreClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9TaskCenterActivity.class);
                startActivity(intent);
            }
        });
        pointTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InviteScoreDetailActivity.class);
                startActivity(intent);
            }
        });
        medalMoreClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        cpMoreClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9CountActivity.class);
                intent.putExtra("flag", 3);
                startActivity(intent);
            }
        });
        fmMoreClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FMHomeNewActivity.class);
                startActivity(intent);
            }
        });
        fmWenhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShow("fm");
            }
        });
        fmTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        vipMoreClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VipCardActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
            }
        });
        vipWenhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShow("vip");
            }
        });
        vipTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VipCardActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
            }
        });

        vipOrderRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9MyOrderActivity.class);
                intent.putExtra("index", 2);
                startActivity(intent);
            }
        });
        kefuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKefu();
            }
        });
        kefuRlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKefu();
            }
        });

        // Tab taps set selectedTab and the visibility directly. setCurrentItem also runs
        // onPageSelected when the page changes, which repeats the visibility work and loads the
        // invite data for the third tab.
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 0;
                pager.setCurrentItem(selectedTab);
                tab1On.setVisibility(View.VISIBLE);
                tab2On.setVisibility(View.GONE);
                tab3On.setVisibility(View.GONE);
                tab1.setVisibility(View.GONE);
                tab2.setVisibility(View.VISIBLE);
                tab3Text.setVisibility(View.VISIBLE);
            }
        });
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 1;
                pager.setCurrentItem(selectedTab);
                tab1On.setVisibility(View.GONE);
                tab2On.setVisibility(View.VISIBLE);
                tab3On.setVisibility(View.GONE);
                tab1.setVisibility(View.VISIBLE);
                tab2.setVisibility(View.GONE);
                tab3Text.setVisibility(View.VISIBLE);
            }
        });
        tab3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = 2;
                pager.setCurrentItem(selectedTab);
                tab1On.setVisibility(View.GONE);
                tab2On.setVisibility(View.GONE);
                tab3On.setVisibility(View.VISIBLE);
                tab1.setVisibility(View.VISIBLE);
                tab2.setVisibility(View.VISIBLE);
                tab3Text.setVisibility(View.GONE);
            }
        });

        // Loads the next list page and toggles the tip bar from the scroll offset y. With
        // topBarHeight 120 and screenBarHeight 90, the hide line is 310. Scrolling down, y 400
        // hides the bar and y 200 shows it. Scrolling up, y 80 shows it, y 400 hides it, and y 200
        // leaves it unchanged.
        scrollView.setOnScrollToBottomLintener(new BottomScrollView.ScrollToBottomListener() {
            @Override
            public void onScrolledToBottom(boolean downWard, int y) {
                Log.i("scrollView_y==", "" + downWard + y);
                if (downWard) {
                    if(y > topBarHeight+screenBarHeight+100){
                        topTipLayout.setVisibility(View.GONE);
                    } else {
                        topTipLayout.setVisibility(View.VISIBLE);
                    }
                    // Loads more only once the list view reports at least 10 entries, no request
                    // is in flight, and the last page has not been reached. pageNo goes up first,
                    // and the failure paths take it back.
                    if (listView.getCount() >= 10 && !loadingMore && !loading) {
                        pageNo = pageNo + 1;
                        loadingMore = true;
                        footerText.setText(getString(R.string.jmui_loading));
                        footerProgress.setVisibility(View.VISIBLE);
                        footerText.setVisibility(View.VISIBLE);
                        getRegisterList();
                    }
                } else {
                    if(y > 0 && y < topBarHeight){
                        topTipLayout.setVisibility(View.VISIBLE);
                    } else if(y > topBarHeight+screenBarHeight+100){
                        topTipLayout.setVisibility(View.GONE);
                    }
                }
            }});
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

    }

    /**
     * Both invite icons open the sharing screen through toShareMmk; the recommend icon goes
     * through toInvite, which checks for a guest first.
     */
    private void bindShareClickListeners() {
        inviteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShareMmk();
            }
        });
        invite2Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShareMmk();
            }
        });
        recommendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toInvite();
            }
        });
    }
    /**
     * Each of the four sort boxes ignores taps while a list request runs. Otherwise it highlights
     * its own label, resets pageNo to 1 so getRegisterList clears the list, picks a sorter and
     * flips its own ASC/DESC tag. The tags stay on each label, so returning to a box continues
     * that box's toggle instead of starting over.
     */
    private void bindFilterClickListeners() {
        mfFilterBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loadingMore) {
                    return;
                }

                bodyProgress.setVisibility(View.VISIBLE);
                pageNo = 1;
                loadingMore = true;
                // 重置所有Tab样式
                filterButton.setTextColor(getResources().getColor(R.color.blue));
                topCostText.setTextColor(getResources().getColor(R.color.colorGray8));
                topHuoyueText.setTextColor(getResources().getColor(R.color.colorGray8));
                screenTypeText.setTextColor(getResources().getColor(R.color.colorGray8));
                filterButton.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab_on));
                topCostText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));
                topHuoyueText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));
                screenTypeText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));

                final Drawable upArrow = getResources().getDrawable(R.drawable.vip_level_qy_sorter_arrow_up);
                upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());

                final Drawable downArrow = getResources().getDrawable(R.drawable.vip_level_qy_sorter_arrow_down);
                downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());

                bodyProgress.setVisibility(View.VISIBLE);
                pageNo = 1;
                loadingMore = true;
                // "count1" is the sort key this box sends.
                sorter = "count1";
                Log.i("tab_click", String.valueOf(filterButton.getTag()));
                Log.i("tab_tag_bolean", String.valueOf(filterButton.getTag() == null || filterButton.getTag().toString().equals("DESC") ? true : false));

                    // A label with no tag, or tagged DESC, becomes ASC with the down arrow; an ASC
                    // label becomes DESC with the up arrow. So the first tap gives ASC, the second
                    // DESC, and the third ASC again.
                    if (filterButton.getTag() == null || filterButton.getTag().toString().equals("DESC")) {
                        filterButton.setTag("ASC");
                        filterButton.setCompoundDrawables(null, null, downArrow, null);
                        order = "ASC";
                    } else {
                        filterButton.setTag("DESC");
                        filterButton.setCompoundDrawables(null, null, upArrow, null);
                        order = "DESC";
                    }

                getRegisterList();

                // Here the other three labels lose their arrows after the request starts; the
                // other boxes clear them beforehand.
                topCostText.setCompoundDrawables(null, null, null, null);
                topHuoyueText.setCompoundDrawables(null, null, null, null);
                screenTypeText.setCompoundDrawables(null, null, null, null);
            }
        });

        costFilterBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loadingMore) {
                    return;
                }
                filterButton.setTextColor(getResources().getColor(R.color.colorGray8));
                topCostText.setTextColor(getResources().getColor(R.color.blue));
                topHuoyueText.setTextColor(getResources().getColor(R.color.colorGray8));
                screenTypeText.setTextColor(getResources().getColor(R.color.colorGray8));
                filterButton.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));
                topCostText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab_on));
                topHuoyueText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));
                screenTypeText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));

                final Drawable upArrow = getResources().getDrawable(R.drawable.vip_level_qy_sorter_arrow_up);
                upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());

                final Drawable downArrow = getResources().getDrawable(R.drawable.vip_level_qy_sorter_arrow_down);
                downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());

                // 重置图标
                filterButton.setCompoundDrawables(null, null, null, null);
                // This down arrow is only a default; the toggle below sets the arrow that stays.
                topCostText.setCompoundDrawables(null, null, downArrow, null);
                topHuoyueText.setCompoundDrawables(null, null, null, null);
                screenTypeText.setCompoundDrawables(null, null, null, null);

                bodyProgress.setVisibility(View.VISIBLE);
                pageNo = 1;
                loadingMore = true;
                // Sends "cost1" as the sort key; the tag toggle then decides the order the same
                // way as in the first box.
                sorter = "cost1";
                Log.i("tab_click", String.valueOf(topCostText.getTag()));
                Log.i("tab_tag_bolean", String.valueOf(topCostText.getTag() == null || topCostText.getTag().toString().equals("DESC") ? true : false));

                if (topCostText.getTag() == null || topCostText.getTag().toString().equals("DESC")) {
                    topCostText.setTag("ASC");
                    topCostText.setCompoundDrawables(null, null, downArrow, null);
                    order = "ASC";
                } else {
                    topCostText.setTag("DESC");
                    topCostText.setCompoundDrawables(null, null, upArrow, null);
                    order = "DESC";
                }
                getRegisterList();
            }
        });

        activeFilterBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loadingMore) {
                    return;
                }
                filterButton.setTextColor(getResources().getColor(R.color.colorGray8));
                topCostText.setTextColor(getResources().getColor(R.color.colorGray8));
                topHuoyueText.setTextColor(getResources().getColor(R.color.blue));
                screenTypeText.setTextColor(getResources().getColor(R.color.colorGray8));
                filterButton.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));
                topCostText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));
                topHuoyueText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab_on));
                screenTypeText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));

                final Drawable upArrow = getResources().getDrawable(R.drawable.vip_level_qy_sorter_arrow_up);
                upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());

                final Drawable downArrow = getResources().getDrawable(R.drawable.vip_level_qy_sorter_arrow_down);
                downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());

                // 重置图标
                filterButton.setCompoundDrawables(null, null, null, null);
                topCostText.setCompoundDrawables(null, null, null, null);
                topHuoyueText.setCompoundDrawables(null, null, downArrow, null);
                screenTypeText.setCompoundDrawables(null, null, null, null);

                bodyProgress.setVisibility(View.VISIBLE);
                pageNo = 1;
                loadingMore = true;
                // "lastlogontime" is the key this box sends, with the same toggle rule.
                sorter = "lastlogontime";
                Log.i("tab_click", String.valueOf(topHuoyueText.getTag()));
                Log.i("tab_tag_bolean", String.valueOf(topHuoyueText.getTag() == null || topHuoyueText.getTag().toString().equals("DESC") ? true : false));

                if (topHuoyueText.getTag()== null || topHuoyueText.getTag().toString().equals("DESC")) {
                    topHuoyueText.setTag("ASC");
                    topHuoyueText.setCompoundDrawables(null, null, downArrow, null);
                    order = "ASC";
                } else {
                    topHuoyueText.setTag("DESC");
                    topHuoyueText.setCompoundDrawables(null, null, upArrow, null);
                    order = "DESC";
                }

                getRegisterList();
            }
        });

        vipFilterBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(loadingMore) {
                    return;
                }
                filterButton.setTextColor(getResources().getColor(R.color.colorGray8));
                topCostText.setTextColor(getResources().getColor(R.color.colorGray8));
                topHuoyueText.setTextColor(getResources().getColor(R.color.colorGray8));
                screenTypeText.setTextColor(getResources().getColor(R.color.blue));
                filterButton.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));
                topCostText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));
                topHuoyueText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));
                screenTypeText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab_on));


                final Drawable upArrow = getResources().getDrawable(R.drawable.vip_level_qy_sorter_arrow_up);
                upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());

                final Drawable downArrow = getResources().getDrawable(R.drawable.vip_level_qy_sorter_arrow_down);
                downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());

                // 重置图标
                filterButton.setCompoundDrawables(null, null, null, null);
                topCostText.setCompoundDrawables(null, null, null, null);
                topHuoyueText.setCompoundDrawables(null, null, null, null);
                screenTypeText.setCompoundDrawables(null, null, downArrow, null);

                bodyProgress.setVisibility(View.VISIBLE);
                pageNo = 1;
                loadingMore = true;
                // "vip_days" is the key this box sends, with the same toggle rule.
                sorter = "vip_days";
                Log.i("tab_click", String.valueOf(screenTypeText.getTag()));
                Log.i("tab_tag_bolean", String.valueOf(screenTypeText.getTag() == null || screenTypeText.getTag().toString().equals("DESC") ? true : false));


                    if (screenTypeText.getTag()== null || screenTypeText.getTag().toString().equals("DESC")) {
                        screenTypeText.setTag("ASC");
                        screenTypeText.setCompoundDrawables(null, null, downArrow, null);
                        order = "ASC";
                    } else {
                        screenTypeText.setTag("DESC");
                        screenTypeText.setCompoundDrawables(null, null, upArrow, null);
                        order = "DESC";
                    }

                getRegisterList();
            }
        });
    }

    /**
     * Rebuilds five level descriptions with indexes 1 to 5, each with normal and selected radio
     * icons and a header background. Clearing first keeps repeated calls from adding duplicates.
     */
    private void initLevelTabs() {
        tabs.clear();
        VipLevelTab vip = new VipLevelTab();
        vip.setIndex(1);
        vip.setTitle("乐享VIP");
        vip.setNormalIcon(R.drawable.vip_level_1_radio);
        vip.setSelectedIcon(R.drawable.vip_level_1_radio_on);
        vip.setBackground(R.drawable.vip_level_1_titlebg);
        VipLevelTab member = new VipLevelTab();
        member.setIndex(2);
        member.setTitle("幸福会员");
        member.setNormalIcon(R.drawable.vip_level_2_radio);
        member.setSelectedIcon(R.drawable.vip_level_2_radio_on);
        member.setBackground(R.drawable.vip_level_2_titlebg);
        VipLevelTab captain = new VipLevelTab();
        captain.setIndex(3);
        captain.setTitle("幸福团长");
        captain.setNormalIcon(R.drawable.vip_level_3_radio);
        captain.setSelectedIcon(R.drawable.vip_level_3_radio_on);
        captain.setBackground(R.drawable.vip_level_3_titlebg);
        VipLevelTab president = new VipLevelTab();
        president.setIndex(4);
        president.setTitle("幸福社长");
        president.setNormalIcon(R.drawable.vip_level_4_radio);
        president.setSelectedIcon(R.drawable.vip_level_4_radio_on);
        president.setBackground(R.drawable.vip_level_4_titlebg);
        VipLevelTab district = new VipLevelTab();
        district.setIndex(5);
        district.setTitle("幸福区长");
        district.setNormalIcon(R.drawable.vip_level_5_radio);
        district.setSelectedIcon(R.drawable.vip_level_5_radio_on);
        district.setBackground(R.drawable.vip_level_5_titlebg);
        tabs.add(vip);
        tabs.add(member);
        tabs.add(captain);
        tabs.add(president);
        tabs.add(district);

    }

    /**
     * Finds every view the page uses. The three pages are inflated here and searched directly,
     * because the pager adds them to its hierarchy only after an adapter is set. It also sets up
     * both grids and the invite list with its footer, and measures the bar heights used by the
     * scroll listener.
     */
    private void bindViews() {

        scrollView = (BottomScrollView) findViewById(R.id.observableScrollView);
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        topBgLayout = (LinearLayout) findViewById(R.id.vip_level_topbg_ll);
        unbuyText = findViewById(R.id.unbuy_tv);
        openText = findViewById(R.id.open_tv);
        timeText = (TextView) findViewById(R.id.time);

        tab1On = (ImageView) findViewById(R.id.vip_level_qy_tab1_on);
        tab2On = (ImageView) findViewById(R.id.vip_level_qy_tab2_on);
        tab3On = (ImageView) findViewById(R.id.vip_level_qy_tab3_on);
        tab1 = (TextView) findViewById(R.id.vip_level_qy_tab1);
        tab2 = (TextView) findViewById(R.id.vip_level_qy_tab2);
        tab3Text = (TextView) findViewById(R.id.vip_level_qy_tab3);
        pager = (WrapContentHeightViewPager) findViewById(R.id.viewpager);
        // 初始化视图
        inflater = getLayoutInflater();
        pageViews = new ArrayList<View>();
        page1 = inflater.inflate(R.layout.vip_level_quanyi_1, null);

        page2 = inflater.inflate(R.layout.vip_level_quanyi_2, null);
        page3 = inflater.inflate(R.layout.vip_level_quanyi_3, null);
        pageViews.add(page1);
        pageViews.add(page2);
        pageViews.add(page3);
        // Tells the pager which view belongs to positions 0, 1 and 2; onPageSelected later passes
        // the selected position to resetHeight.
        pager.setObjectForPosition(page1, 0);
        pager.setObjectForPosition(page2, 1);
        pager.setObjectForPosition(page3, 2);

        couponMoreClick = (TextView) page1.findViewById(R.id.coupon_more_click);
        couponWenhao = (TextView) page1.findViewById(R.id.coupon_wenhao);
        couponRemarkNum = (TextView) page1.findViewById(R.id.coupon_remark_num);
        couponRemarkNum2 = (TextView) page1.findViewById(R.id.coupon_remark_num2);
        coupon2RemarkNum = (TextView) page1.findViewById(R.id.coupon2_remark_num);
        coupon2RemarkNum2 = (TextView) page1.findViewById(R.id.coupon2_remark_num2);
        coupon3RemarkNum = (TextView) page1.findViewById(R.id.coupon3_remark_num);
        coupon3RemarkNum2 = (TextView) page1.findViewById(R.id.coupon3_remark_num2);
        couponTo = (ImageView) page1.findViewById(R.id.coupon_to);
        coupon2To = (ImageView) page1.findViewById(R.id.coupon2_to);
        coupon3To = (ImageView) page1.findViewById(R.id.coupon3_to);

        pointMoreClick = (TextView) page1.findViewById(R.id.point_more_click);
        pointTo = (ImageView) page1.findViewById(R.id.point_to);
        medalMoreClick = (TextView) page1.findViewById(R.id.medal_more_click);
        medalTo = (ImageView) page1.findViewById(R.id.medal_to);
        cpMoreClick = (TextView) page1.findViewById(R.id.cp_more_click);
        cpTo = (ImageView) page1.findViewById(R.id.cp_to);

        fmMoreClick = (TextView) page1.findViewById(R.id.fm_more_click);
        fmWenhao = (TextView) page1.findViewById(R.id.fm_wenhao);
        fmRemarkNum = (TextView) page1.findViewById(R.id.fm_remark_num);
        fmRemarkNum2 = (TextView) page1.findViewById(R.id.fm_remark_num2);
        fmTo = (ImageView) page1.findViewById(R.id.fm_to);

        vipMoreClick = (TextView) page1.findViewById(R.id.vip_more_click);
        vipWenhao = (TextView) page1.findViewById(R.id.vip_wenhao);
        vipRemarkNum = (TextView) page1.findViewById(R.id.vip_remark_num);
        vipRemarkNum2 = (TextView) page1.findViewById(R.id.vip_remark_num2);
        vipTo = (ImageView) page1.findViewById(R.id.vip_to);

        vipOrderRecordLayout = (LinearLayout) page1.findViewById(R.id.vip_order_record_ll);
        kefuLayout = (LinearLayout) page1.findViewById(R.id.kefu_ll);
        kefuRlLayout = (LinearLayout) page1.findViewById(R.id.kefu_rl);

        gridView = (MyGridView) page1.findViewById(R.id.gridView);
        freeAdapter = new FreeRightsAdapter();
        gridView.setAdapter(freeAdapter);

        gridCourseView = (MyGridView) page1.findViewById(R.id.gridViewCourse);
        courseAdapter = new CourseAdapter();
        gridCourseView.setAdapter(courseAdapter);

        inviteIcon= (ImageView) page2.findViewById(R.id.invite_iv);
        invite2Icon= (ImageView) page2.findViewById(R.id.invite2_iv);
        recommendIcon= (ImageView) page2.findViewById(R.id.recommend_iv);

        inviteNumText = (TextView) page3.findViewById(R.id.invite_num);
        inviteTodayNum = (TextView) page3.findViewById(R.id.invite_today_num);
        inviteYesterdayNum = (TextView) page3.findViewById(R.id.invite_yestday_num);
        orderTodayNum = (TextView) page3.findViewById(R.id.order_today_num);
        orderYesterdayNum = (TextView) page3.findViewById(R.id.order_yestday_num);

        // 列表视图
        topTipLayout = (LinearLayout) page3.findViewById(R.id.ll_top_tv);
        // The tip bar starts hidden. Only the scroll listener or a failed list request changes it.
        topTipLayout.setVisibility(View.GONE);
        listView = (ListView) page3.findViewById(R.id.listView);
        bodyProgress = (ProgressBar) page3.findViewById(R.id.body_progressBar);
        // The list's spinner stays up until the first list response or failure hides it.
        bodyProgress.setVisibility(View.VISIBLE);
        // The adapter keeps inviteUsers itself, so later edits to that list reach the adapter.
        registerAdapter = new RegisterListAdapter(inviteUsers);
        listView.setAdapter(registerAdapter);
        // Footer row inflated with the activity's inflater. Its text and spinner report loading,
        // empty history and end-of-list states, and it starts blank.
        footer = (LinearLayout) layoutInflater2.inflate(R.layout.listview_footer, null, false);
        footerProgress = (ProgressBar) footer.findViewById(R.id.list_footer_progress);
        footerText = (TextView) footer.findViewById(R.id.tvFooterMore);
        footerText.setText("");
        listView.addFooterView(footer);

        topFunctionLayout = (RelativeLayout) page3.findViewById(R.id.top_functoin_rl);
        screenBox1 = (LinearLayout) page3.findViewById(R.id.top_screen_1);
        // An UNSPECIFIED spec of size 0 lets each bar report its natural height before any layout
        // pass. These heights are read only here.
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        topFunctionLayout.measure(width, height);
        screenBox1.measure(width, height);
        topBarHeight = topFunctionLayout.getMeasuredHeight();
        screenBarHeight = screenBox1.getMeasuredHeight();
        mfFilterBox = (LinearLayout) page3.findViewById(R.id.scree_box_mf_top);
        vipFilterBox = (LinearLayout) page3.findViewById(R.id.scree_box_vip_top);
        activeFilterBox = (LinearLayout) page3.findViewById(R.id.scree_box_huoyue_top);
        costFilterBox = (LinearLayout) page3.findViewById(R.id.scree_box_cost_top);
        filterButton = (TextView) page3.findViewById(R.id.scree_tv_buttom);
        topMonthText = (TextView) page3.findViewById(R.id.top_month_tv);
        screenTypeText = (TextView) page3.findViewById(R.id.scree_type_tv);
        topHuoyueText = (TextView) page3.findViewById(R.id.top_huoyue_tv);
        topCostText = (TextView) page3.findViewById(R.id.top_cost_tv);
    }

    /**
     * When userInfo has non-null isVip and endDate keys and isVip is true, splits endDate on '-'
     * and shows it, so "YYYY-MM-DD" becomes "YYYY年MM月DD日到期". Any other case hides the text while
     * keeping its space. Errors inside, such as an endDate with fewer than three parts, are logged
     * and swallowed, and a null userInfo leaves the view as it was.
     */
    public void showVipExpiry() throws Exception {

        if(userInfo != null) {
            try {
                if (userInfo.has("isVip")
                        && !userInfo.isNull("isVip")
                        && userInfo.has("endDate")
                        && !userInfo.isNull("endDate")) {
                    String endDate = userInfo.getString("endDate");
                    if (userInfo.getBoolean("isVip")) {
                        timeText.setVisibility(View.VISIBLE);
                        String vipDate = userInfo.getString("endDate");
                        timeText.setText(vipDate.split("-")[0] + "年" + vipDate.split("-")[1] + "月" + vipDate.split("-")[2] + "日到期");
                    } else {
                        timeText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    timeText.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Throws if tabs is empty, so initLevelTabs must run first.
     */
    public void switchView(int index) {
        topBgLayout.setBackgroundResource(tabs.get(0).getBackground());
    }

    public void initData3(){

    }

    public void close() {}

    public void open() {}

    /**
     * Opens the purchase path for the current tab. Page 0 opens the VIP purchase screen with
     * productType "level", values 1 to 4 open the coupon center, and any other value does nothing.
     */
    public void toBuy() {
        if(selectedTab == 0) {
            Intent intent = new Intent(getApplicationContext(), V9BuyVipActivity.class);
            intent.putExtra("productType", "level");
            startActivity(intent);
        } else if(selectedTab == 1) {
            Intent intent = new Intent(getApplicationContext(), V9CouponCenterActivity.class);
            startActivity(intent);
        } else if(selectedTab == 2) {
            Intent intent = new Intent(getApplicationContext(), V9CouponCenterActivity.class);
            startActivity(intent);
        } else if(selectedTab == 3) {
            Intent intent = new Intent(getApplicationContext(), V9CouponCenterActivity.class);
            startActivity(intent);
        } else if(selectedTab == 4) {
            Intent intent = new Intent(getApplicationContext(), V9CouponCenterActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Shows a "正在提交..." spinner, creating it on first use and skipping show when it is already up.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("正在提交...");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Opens a WeChat customer service chat through the WeChat open SDK, with the company id and
     * chat URL set on the request. Without the WeChat app installed, it shows a toast instead.
     */
    public void showKefu() {
        Log.i("show=====", "show");
        // 企业ID
        String corpId = "YOUR_CORP_ID";
        // 客服的URL
        String url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");

        if (wxApi.isWXAppInstalled()) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = corpId;
            req.url = url;
            wxApi.sendReq(req);
        } else {
            Toast.makeText(context,getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT)
                    .show();
        }
    }
    /**
     * Shared target of the coupon link and its three arrows on page one.
     */
    public void toCoupon() {
        Intent intent = new Intent(context, V9CouponActivity.class);
        intent.putExtra("index", 1);
        startActivity(intent);
    }

    /**
     * Guests get a login warning and the WeChat login screen. Other users log a TOINVITEVIEW
     * Countly event tagged with the app version and source "membercenter", then open the invite
     * screen for a result with request code 0.
     */
    public void toInvite(){
        if (CrashApplication.isGuester()) {
            Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, V9LoginByWxActivity.class);
            startActivity(intent);
        } else {
            /*** 计数打点Start ***/
            HashMap<String, Object> segmentation = new HashMap<>();
            segmentation.put("appVersion", "Android" + getString(R.string.app_version_name));
            segmentation.put("appPlat", "Android"); // 设备类型
            segmentation.put("countlySource", "membercenter"); // 事件来源
            Countly.sharedInstance().events().recordEvent("TOINVITEVIEW", segmentation, 1);
            /*** 计数打点End ***/
            Intent intent = new Intent(context, V9InviteFriendActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Logs the INVITE_RECOMMENDMIMAKU event with source "invite", then opens the sharing screen
     * with a title string and type "invite".
     */
    public void toShareMmk(){
        /*** 计数打点Start ***/
        HashMap<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + getString(R.string.app_version_name));
        segmentation.put("appPlat", "Android"); // 设备类型
        segmentation.put("countlySource", "invite"); // 事件来源
        Countly.sharedInstance().events().recordEvent("INVITE_RECOMMENDMIMAKU", segmentation, 1);
        /*** 计数打点End ***/

        Intent intent = new Intent(context, ShareMimakuActivity.class);
        intent.putExtra("title", getResources().getString(R.string.tjmmk));
        intent.putExtra("type", "invite");
        startActivity(intent);
    }
    /**
     * Pins the font scale to 1.0 on every resources request, so text sizes ignore the system
     * font-size setting. The configuration is rewritten only when the scale differs: a user scale
     * of 1.3 is reset to 1.0 once, and later calls pass straight through.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts on the first back press only, not on key repeats. It opens the main screen when
        // flag is "splash" and finishes, then still passes the event to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ("splash".equals(flag)) {
                startActivity(new Intent().setClass(context, MainActivity.class));
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-blank cached user property is used directly and the method returns without a
        // request; only a blank or missing property leads to getServerUser.
        String property = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        if (StringUtils.isNotBlank(property)) {
            try {
                userInfo = new JSONObject(property);
                // showVipExpiry handles bad date values in its own catch; this catch covers a
                // cached string that isn't valid JSON.
                showVipExpiry();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        getServerUser();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session start and stop are paired with this activity's own onStart and onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Makes the text from start (inclusive) to end (exclusive) 16dp and colored, leaving the rest
     * plain. If parseColor rejects the color, the size span is already applied and the exception
     * is only logged. If the indexes are out of range, the first setSpan throws and the text comes
     * back without spans.
     */
    private SpannableString highlightText(String hardcode, String color, int start, int end) {
        SpannableString spannableString = new SpannableString(hardcode);
        try {
            spannableString.setSpan(new AbsoluteSizeSpan(16,true), start,
                    end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    /**
     * Tries to place the call directly, reaching TelephonyManager's non-public getITelephony
     * through reflection and calling dial on its result. When the method can't be found, or the
     * reflective call throws one of the listed exceptions, it falls back to SystemUtils.openDialer
     * with the same number.
     */
    private void dialPhone(String phoneNumber) {
        Method getITelephony = null;
        try {
            // 得到TelephonyManager类中的方法
            getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);// 私有化函数也能使用
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (getITelephony == null) {
            SystemUtils.openDialer(V9VipLevelQyActivity.this, phoneNumber);
            return;
        }
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // 得到telephony类
            Object obj = getITelephony.invoke(tManager);
            // 得到拨打电话的方法
            Method dial = obj.getClass().getDeclaredMethod("dial", String.class);
            // 拨打电话
            dial.invoke(obj, phoneNumber);
            // Returning here skips the dialer fallback after the dial call succeeds.
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        SystemUtils.openDialer(V9VipLevelQyActivity.this, phoneNumber);
    }

    // 权益子项定义类
    public class RightsItem {
        private int layoutBackground; // 行背景
        private int secondaryIcon; // 小图标
        private int iconBackground; // 主图标
        private String title; // 主标题
        private String info; // 描述
        /**
         * The text put in place of #NUM# in title. Items without a count leave it null, and their
         * titles carry no marker.
         */
        private String value; // 值

        public int getLayoutBackground() {
            return layoutBackground;
        }

        public void setLayoutBackground(int layoutBackground) {
            this.layoutBackground = layoutBackground;
        }

        public int getSecondaryIcon() {
            return secondaryIcon;
        }

        public void setSecondaryIcon(int secondaryIcon) {
            this.secondaryIcon = secondaryIcon;
        }

        public int getIconBackground() {
            return iconBackground;
        }

        public void setIconBackground(int mainIcon) {
            this.iconBackground = mainIcon;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }

    /**
     * One membership level's display data; initLevelTabs numbers them 1 to 5.
     */
    public class VipLevelTab implements Serializable{
        private Integer index;
        private Integer normalIcon;
        private Integer selectedIcon;
        private String title;
        private Integer background;

        public Integer getIndex() {
            return index;
        }

        public void setIndex(Integer index) {
            this.index = index;
        }

        public Integer getNormalIcon() {
            return normalIcon;
        }

        public void setNormalIcon(Integer normalIcon) {
            this.normalIcon = normalIcon;
        }

        public Integer getSelectedIcon() {
            return selectedIcon;
        }

        public void setSelectedIcon(Integer selectedIcon) {
            this.selectedIcon = selectedIcon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            // Titles are trimmed; null stays null.
            this.title = title == null ? null : title.trim();
        }

        public Integer getBackground() {
            return background;
        }

        public void setBackground(Integer background) {
            this.background = background;
        }
    }

    /**
     * Serves the three prebuilt page views. instantiateItem adds the stored view to the container
     * and returns it as the key, destroyItem removes it, and isViewFromObject compares by
     * identity, which holds because the key is the view itself.
     */
    public class VipPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("TAGinstantiateItem", "" + position);
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));// 删除页卡
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Draws the free-rights grid from freeItems, one cell per item, using the item's icon
     * background, info and row background, and routes cell taps by position.
     */
    public class FreeRightsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return freeItems.size();
        }

        @Override
        public Object getItem(int i) {
            return freeItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FreeRightsHolder rightsViewHolder;
            View view = convertView;
            // Reuses a recycled cell's holder from its tag, and inflates a new cell only when
            // convertView is null.
            if(view == null) {
                rightsViewHolder = new FreeRightsHolder();
                view = LayoutInflater.from(context).inflate(R.layout.vip_level_qy_item_free, parent, false);
                rightsViewHolder.icon = view.findViewById(R.id.icon);
                rightsViewHolder.title = view.findViewById(R.id.title);
                rightsViewHolder.info = view.findViewById(R.id.info);
                rightsViewHolder.layout = view.findViewById(R.id.linearLayout);
                view.setTag(rightsViewHolder);
            } else {
                rightsViewHolder = (FreeRightsHolder) view.getTag();
            }
            RightsItem item = (RightsItem)freeItems.get(position);
            rightsViewHolder.icon.setBackgroundResource(item.getIconBackground());
            rightsViewHolder.info.setText(item.getInfo());
            rightsViewHolder.title.setText(item.getTitle());

            // Titles with the #NUM# marker get the value substituted and highlighted through
            // highlightText. For "已测#NUM#份" with value "12", the marker starts at 2 and the span
            // covers 2 to 4, exactly the digits in "已测12份".
            boolean hasNum = item.getTitle().indexOf("#NUM#") >= 0;
            Log.i("itemhasNum", String.valueOf(hasNum));
            if (hasNum) {
                String num = item.getTitle().replace("#NUM#", item.getValue() != null ? item.getValue() : " ");
                Log.i("itemNum", num);
                Log.i("itemNumIndex", String.valueOf(item.getTitle().indexOf("#NUM#")));
                rightsViewHolder.title.setText(highlightText(item.getTitle().replace("#NUM#", item.getValue() != null ? item.getValue() : String.valueOf(item.getValue())), "#ff4d2b", item.getTitle().indexOf("#NUM#"), item.getTitle().indexOf("#NUM#")+String.valueOf(item.getValue()).length()));
            } else {
                rightsViewHolder.title.setText(item.getTitle());
            }

            rightsViewHolder.layout.setBackgroundResource(item.getLayoutBackground());
            // Tap targets follow freeItems' order: 0 V9CountActivity with flag 3, 1
            // V9CountReportRelationListActivity, 2 AnalysisActivity, 3 V9NineYearActivity, 4
            // ajaxGetFly, 5 MainActivity with page "addressbook", 6 FamousPersonActivity, 7
            // MZYShakeNewActivity from "home", and 8 V9InviteFriendActivity for a result. Items 2,
            // 3, 4 and 6 act only for paid members.
            rightsViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        Intent intent = new Intent(context, V9CountActivity.class);
                        intent.putExtra("flag", 3);
                        startActivity(intent);
                    } else if (position == 1) {
                        Intent intent = new Intent(context, V9CountReportRelationListActivity.class);
                        startActivity(intent);
                    } else if (position == 2) {
                        // Paid membership is checked at tap time here, unlike the paidMember
                        // field, which is read when the activity is built.
                        if (CrashApplication.isPaidMember()) {
                            Intent intent = new Intent(context, AnalysisActivity.class);
                            startActivity(intent);
                        }
                    } else if (position == 3) {
                        if (CrashApplication.isPaidMember()) {
                            Intent intent = new Intent(context, V9NineYearActivity.class);
                            startActivity(intent);
                        }
                    } else if (position == 4) {
                        if (CrashApplication.isPaidMember()) {
                            ajaxGetFly();
                        }
                    } else if (position == 5) {
                        Intent intent = new Intent().setClass(context, MainActivity.class);
                        intent.putExtra("page", "addressbook");
                        startActivity(intent);
                    } else if (position == 6) {
                        if (CrashApplication.isPaidMember()) {
                            Intent intent = new Intent(context, FamousPersonActivity.class);
                            startActivity(intent);
                        }
                    } else if (position == 7) {
                        Intent intent = new Intent(context, MZYShakeNewActivity.class);
                        intent.putExtra("from", "home");
                        startActivity(intent);
                    } else if (position == 8) {
                        HashMap<String, Object> segmentation = new HashMap<>();
                        Intent intent = new Intent(context, V9InviteFriendActivity.class);
                        startActivityForResult(intent, 0);
                    }
                }
            });

            return view;
        }
        class FreeRightsHolder {
            ImageView bgIcon;
            ImageView badgeIcon;
            ImageView icon;
            TextView info;
            TextView title;
            LinearLayout layout;
        }
    }
    /**
     * Course grid items, filled by initRightsData after the free items.
     */
    private ArrayList<RightsItem> courseItems = new ArrayList<>();
    /**
     * Works like FreeRightsAdapter, but shows the item's layout background as its photo and its
     * secondary icon as the small icon. Taps at 0 and 1 open the order list with index 1 and 0,
     * and 2 opens the task center.
     */
    public class CourseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return courseItems.size();
        }

        @Override
        public Object getItem(int i) {
            return courseItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CourseHolder courseHolder;
            View view = convertView;
            if(view == null) {
                courseHolder = new CourseHolder();
                view = LayoutInflater.from(context).inflate(R.layout.vip_level_qy_item_course, parent, false);
                courseHolder.photo = view.findViewById(R.id.photo);
                courseHolder.icon = view.findViewById(R.id.icon);
                courseHolder.title = view.findViewById(R.id.title);
                courseHolder.info = view.findViewById(R.id.info);
                courseHolder.layout = view.findViewById(R.id.linearLayout);
                view.setTag(courseHolder);
            } else {
                courseHolder = (CourseHolder) view.getTag();
            }
            RightsItem item = (RightsItem)courseItems.get(position);
            courseHolder.photo.setBackgroundResource(item.getLayoutBackground());
            courseHolder.icon.setBackgroundResource(item.getSecondaryIcon());
            courseHolder.info.setText(item.getInfo());
            courseHolder.title.setText(item.getTitle());
            boolean hasNum = item.getTitle().indexOf("#NUM#") >= 0;

            if (hasNum) {
                String num = item.getTitle().replace("#NUM#", item.getValue() != null ? item.getValue() : String.valueOf(item.getValue()));
                // Same highlight rule as the free grid: "已购#NUM#堂" with value "5" becomes "已购5堂",
                // with the span covering index 2 to 3.
                courseHolder.title.setText(highlightText(num, "#ff4d2b", item.getTitle().indexOf("#NUM#"), item.getTitle().indexOf("#NUM#")+String.valueOf(item.getValue()).length()));
            } else {
                courseHolder.title.setText(item.getTitle());
            }

            courseHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == 0) {
                        Intent intent = new Intent(context, V9MyOrderActivity.class);
                        intent.putExtra("index", 1);
                        startActivity(intent);
                    } else if (position == 1) {
                        Intent intent = new Intent(context, V9MyOrderActivity.class);
                        intent.putExtra("index", 0);
                        startActivity(intent);
                    } else if (position == 2) {
                        Intent intent = new Intent(context, V9TaskCenterActivity.class);
                        startActivity(intent);
                    }
                }
            });
            return view;
        }
        class CourseHolder {
            ImageView photo;
            ImageView icon;
            TextView title;
            TextView info;
            LinearLayout layout;
        }
    }


    public static class SimpleItemHolder {
        TextView titleText;
        ImageView iconView;
        LinearLayout layoutView;
    }

    public static class RegisterHolder {
        CircleImageView headImage;
        TextView phone,time;
        ImageView toPhone,isVipIcon;
        TextView title,mifenNum,mifenNum2,gongxianduNum,gongxianduNum2,spareText,spareText2;
    }

    /**
     * Renders invite users from the list it was built with; here that is inviteUsers, which
     * getRegisterList fills and clears.
     */
    public class RegisterListAdapter extends BaseAdapter {

        private List<InviteUser> users;

        public RegisterListAdapter(List<InviteUser> users) {
            super();
            this.users = users;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            RegisterHolder holder;
            if (view == null) {
                view = layoutInflater2.inflate(R.layout.vip_level_quanyi_register_item, parent, false);
                holder = new RegisterHolder();
                holder.title = view.findViewById(R.id.title);
                holder.time = view.findViewById(R.id.time);
                holder.phone = view.findViewById(R.id.phone);
                holder.toPhone = view.findViewById(R.id.to_phone);
                holder.mifenNum = view.findViewById(R.id.mifen_num);
                holder.mifenNum2 = view.findViewById(R.id.mifen_num2);
                holder.gongxianduNum = view.findViewById(R.id.gongxiandu_num);
                holder.gongxianduNum2 = view.findViewById(R.id.gongxiandu_num2);
                holder.isVipIcon = (ImageView)view.findViewById(R.id.is_vip);
                holder.headImage = view.findViewById(R.id.my_head_img);
                view.setTag(holder);
            } else {
                holder = (RegisterHolder) view.getTag();
            }
            final InviteUser user = users.get(position);

            holder.title.setText(user.getName());
            holder.time.setText(user.getLoginAt());
            String phone = "";
            // Paid members see the full number. Otherwise, numbers longer than 10 characters keep
            // the first 3 characters and everything from index 7, so "12345678901" shows as
            // "123****8901"; shorter numbers show unchanged.
            if(paidMember){
                phone = user.getMobilephone();
            } else if(user.getMobilephone().length() > 10) {
                phone = user.getMobilephone().substring(0, 3) + "****" + user.getMobilephone().substring(7);
            } else {
                phone = user.getMobilephone();
            }
            holder.phone.setText(phone);
            if(user.getIsVip()){
                holder.isVipIcon.setVisibility(View.VISIBLE);
            } else {
                holder.isVipIcon.setVisibility(View.INVISIBLE);
            }
            holder.mifenNum.setText(String.valueOf(user.getCount1()));
            holder.mifenNum2.setText(String.valueOf(user.getCount2()));
            holder.gongxianduNum.setText(user.getReward1().toString());
            holder.gongxianduNum2.setText(user.getReward2().toString());
            // Loads the avatar asynchronously into the possibly recycled view with the activity's
            // imageOptions.
            ImageLoader.getInstance().displayImage(user.getPhoto(), holder.headImage, imageOptions);


            holder.toPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only 11-character numbers starting with "1", such as "12345678901", are
                    // dialed; anything else gets an invalid-number toast.
                    if(user.getMobilephone().startsWith("1") && user.getMobilephone().length() == 11) {
                        dialPhone(user.getMobilephone());
                    } else {
                        ToastUtil.showCenterToast(context, "无效的手机号");
                    }
                }
            });

            return view;
        }

    }

    /**
     * Requests the rights summary for uid. On code 0 it reads the counters from data and then
     * calls initRightsData; a nonzero code shows the server message. It then notifies the pager
     * adapter, and any parse failure is logged.
     */
    public void getList() {
        /*** 获取信息 Start ***/
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/ms/membership/vip_rights/"+uid+"?source=Android&appversion="+getString(R.string.app_version_name));

        new AuthRequest(context, Request.Method.GET, url, "vip_rights", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {

                Log.i("getListaaa",response);

                loadingBar.setVisibility(View.GONE);
                try
                {
                    int code = 0;
                    String message = "";
                    JSONObject respoinstanseJson = new JSONObject(response);
                    code = respoinstanseJson.getInt("code");
                    if (0 == code) {
                        JSONObject data = respoinstanseJson.getJSONObject("data");

                        // cpCount is optional. If it is missing or malformed, the inner catch
                        // keeps the previous cpCount and cpAmount.
                        try {
                            if(data.getJSONObject("cpCount") != null){
                                JSONObject cpList = data.getJSONObject("cpCount");
                                cpCount = cpList.getInt("gxcp_count");
                                cpAmount = cpList.getDouble("gxcp_amount");
                            }
                        } catch (Exception e) {
                        }

                        // These keys are required. If any is missing, the exception skips the
                        // rest, including initRightsData, so page one stays empty.
                        tfjxCount = data.getInt("tfjxCount");
                        abCount = data.getInt("abCount");
                        fpCount = data.getInt("fpCount");
                        mzyCount = data.getInt("mzyCount");
                        recCount = data.getInt("recCount");

                        JSONObject fmCountList = data.getJSONObject("fmCount");
                        fmCount = fmCountList.getInt("fm_count");
                        fmAmount = fmCountList.getDouble("fm_amount");

                        JSONObject enrollCountList = data.getJSONObject("enrollCount");
                        enrollCount = enrollCountList.getInt("enroll_count");
                        remainScore = data.getInt("remainScore");

                        // Each entry's scope selects which pair it fills. Unknown scopes are
                        // ignored, and a repeated scope keeps the last entry's counts.
                        if(data.has("hbGiftList")){
                            JSONArray hbGiftList = data.getJSONArray("hbGiftList");
                            for (int i = 0; i < hbGiftList.length(); i++) {
                                JSONObject giftStat = hbGiftList.getJSONObject(i);
                                if("vip_orders".equals(giftStat.getString("scope"))){
                                    vipOrdersAll = giftStat.getInt("all_count");
                                    vipOrdersUnused = giftStat.getInt("unuse_count");
                                } else if("fm_orders".equals(giftStat.getString("scope"))){
                                    fmOrdersAll = giftStat.getInt("all_count");
                                    fmOrdersUnused = giftStat.getInt("unuse_count");
                                } else if("guide_orders".equals(giftStat.getString("scope"))){
                                    guideOrdersAll = giftStat.getInt("all_count");
                                    guideOrdersUnused = giftStat.getInt("unuse_count");
                                }

                            }
                        }
                        // fmGift and vipCard are optional objects, each with all_count and
                        // unuse_count.
                        if(data.has("fmGift")){
                            JSONObject fmGiftList = data.getJSONObject("fmGift");
                            fmGiftAll = fmGiftList.getInt("all_count");
                            fmGiftUnused = fmGiftList.getInt("unuse_count");
                        }
                        if(data.has("vipCard")){
                            JSONObject fmGiftList = data.getJSONObject("vipCard");
                            vipCardAll = fmGiftList.getInt("all_count");
                            vipCardUnused = fmGiftList.getInt("unuse_count");
                        }
                        // Runs only after every counter above is stored, since it builds the items
                        // from those fields.
                        initRightsData();

                    } else {
                        message = respoinstanseJson.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                    pagerAdapter.notifyDataSetChanged();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        /*** 获取信息 End ***/
    }


    /**
     * Logs the FLYSTAR event, then fetches fly data for the current user. On code 0 it maps
     * data.hf to a Fly with Jackson and opens V9FlyActivity with it plus the user's birth year,
     * month and day.
     */
    public void ajaxGetFly() {

        /*** 计数打点Start ***/
        HashMap<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + getString(R.string.app_version_name));
        segmentation.put("appPlat", "Android"); // 设备类型
        segmentation.put("countlySource", "discover"); // 事件来源
        Countly.sharedInstance().events().recordEvent("FLYSTAR", segmentation, 1);
        /*** 计数打点End ***/

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/cp/fly/get/"+CrashApplication.getInstance().getCurrentUser().getId());
        new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    int code = 0;
                    String message = "";
                    code = data.getInt("code");

                    if (0 == code) {
                        JSONObject dataObj = data.getJSONObject("data");
                        // birthday 读取出生日期
                        String birthday = CrashApplication.getInstance().getCurrentUser().getBirthday();
                        String[] birthdayInfo = birthday.split("-");
                        int year =Integer.parseInt(birthdayInfo[0]);
                        int month =Integer.parseInt(birthdayInfo[1]);
                        int day =Integer.parseInt(birthdayInfo[2]);
                        // Unknown JSON properties are tolerated, so extra server fields don't
                        // break the mapping to Fly.
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                false);
                        flyData = mapper.readValue(dataObj.getJSONObject("hf").toString(), Fly.class);

                        Intent intent = new Intent(context, V9FlyActivity.class);
                        // Putting an object extra requires Fly to be Serializable or Parcelable.
                        intent.putExtra("json", flyData);
                        intent.putExtra("year", year);
                        intent.putExtra("month", month);
                        intent.putExtra("day", day);
                        startActivity(intent);
                    } else {
                        message = data.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Fly flyData;

    /**
     * Fetches the invite summary for uid and writes five counts into page three: total invites,
     * today's and yesterday's invites, and today's and yesterday's purchases. Problems while
     * reading the response are swallowed.
     */
    public void getRegisterIndex() {
        // 列表请求
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/ms/membership/customer/index/"+uid);
        Log.i("index_url", url);

        new AuthRequest(context, Request.Method.GET, url, "membership_customer_index", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // A network failure clears loadingMore and loading, steps pageNo back when it is
                // above 1, hides the spinners and tip bar, and shows the load-failure toast.
                loadingMore = false;
                loading = false;
                if (pageNo > 1) {
                    pageNo--;
                }
                bodyProgress.setVisibility(View.GONE);
                topTipLayout.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
                ToastUtil.showCenterToast(context,
                        getString(R.string.load_fail));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject respoinstanseJson = new JSONObject(response);


                    int code = 0;
                    String message = "";
                    code = respoinstanseJson.getInt("code");
                    if (0 == code) {

                        JSONObject data = respoinstanseJson.getJSONObject("data");
                        Log.i("item3_data111", respoinstanseJson.getString("data"));
                        inviteNumText.setText(String.valueOf(data.getInt("recCount")));
                        inviteTodayNum.setText(String.valueOf(data.getInt("todayRecCount")));
                        inviteYesterdayNum.setText(String.valueOf(data.getInt("yestRecCount")));
                        orderTodayNum.setText(String.valueOf(data.getInt("todayBuyCount")));
                        orderYesterdayNum.setText(String.valueOf(data.getInt("yestBuyCount")));

                    }

                }
                catch (Exception e2) {

                }
            }
        };
    }


    /**
     * Requests one page of invited users for uid with the current pageNo, sorter and order, and
     * appends the new rows to inviteUsers.
     */
    public void getRegisterList() {
        // pageNo 1 marks a fresh load from a sort tap or a page selection. loading resets so the
        // scroll loader can page again, and the old rows are dropped.
        if(pageNo == 1) {
            loading = false;
            inviteUsers.clear();
        }
        /*** 获取信息 Start ***/
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/ms/membership/customer/query/"+uid+"?pageNo="+pageNo+"&sorter="+sorter+"&order="+order);

        // 列表请求
        Log.i("register_url2=", url);

        new AuthRequest(context, Request.Method.GET, url, "invite_record", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loadingMore = false;
                loading = false;
                if (pageNo > 1) {
                    pageNo--;
                }
                bodyProgress.setVisibility(View.GONE);
                topTipLayout.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
                ToastUtil.showCenterToast(context,
                        getString(R.string.load_fail));
            }



            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject respoinstanseJson = new JSONObject(response);

                    bodyProgress.setVisibility(View.GONE);
                    loadingMore = false;
                    // Clearing again on success means a page-one response replaces whatever rows
                    // were shown.
                    if (pageNo == 1) {
                        loading = false;
                        inviteUsers.clear();
                    }

                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false);
                    int code = 0;
                    String message = "";
                    Log.i("item3_code", respoinstanseJson.getString("code"));
                    code = respoinstanseJson.getInt("code");
                    if (0 == code) {

                        JSONObject data = respoinstanseJson.getJSONObject("data");
                        Log.i("item3_data", respoinstanseJson.getString("data"));
                        Log.i("item3_params", String.valueOf(params));
                        "".equals(params);
                        JSONArray fansList = data.getJSONArray("fansList");
                        Log.i("item3_list", data.getString("fansList"));
                        int fansListCount = fansList.length();
                        // There are three outcomes: rows arrived and the footer hides; page one is
                        // empty and shows the no-history text; or a later page is empty, which
                        // sets loading to stop the scroll loader and shows the no-more-data text.
                        if (fansListCount > 0) {
                            for (int i = 0; i < fansList.length(); i++) {
                                InviteUser user = mapper.readValue(fansList.getJSONObject(i).toString(), InviteUser.class);
                                // Skips users already present, judged by InviteUser's equality, so
                                // an overlapping page doesn't add duplicate rows.
                                if (!inviteUsers.contains(user)) {
                                    inviteUsers.add(user);
                                }
                            }
                            Log.i("invitelist2.size", String.valueOf(inviteUsers.size()));
                            Log.i("invitelist2", inviteUsers.toString());
                            footerText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            registerAdapter.notifyDataSetChanged();
                        } else if(pageNo == 1 && fansListCount == 0){
                            footerText.setVisibility(View.VISIBLE);
                            footerText.setText(getString(R.string.invite_no_history));
                            footerProgress.setVisibility(View.GONE);
                            registerAdapter.notifyDataSetChanged();
                        } else {
                            loading = true;
                            footerText.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.GONE);
                            footerText.setText(getString(R.string.message_board_no_more_data));
                            registerAdapter.notifyDataSetChanged();
                        }
                        // After each code-0 response, the list's height is set to the sum of its
                        // rows by refreshListHeight.
                        refreshListHeight();

                    } else {
                        message = respoinstanseJson.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                        loadingMore = false;
                        loading = false;
                        // A nonzero code is treated as a failed page: the server message is shown
                        // and pageNo steps back.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        bodyProgress.setVisibility(View.GONE);
                        footerProgress.setVisibility(View.GONE);
                    }

                }
                catch (Exception e2) {
                    // Parse errors get the same rollback as a failed request, without the toast.
                    loadingMore = false;
                    loading = false;
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    bodyProgress.setVisibility(View.GONE);
                    footerProgress.setVisibility(View.GONE);
                    e2.printStackTrace();
                }
            }
        };
    }

    /**
     * Fetches the full member record and merges the isSubcompanyDeputy flag into the user object
     * when that flag is not null. It caches the user JSON under "LOCAL_USER_INFOS" and writes
     * either the end-date text or the not-VIP string.
     */
    public void getServerUser() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/uc/member/info/v9/getFull/"+CrashApplication.getInstance().getUid());
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject data = new JSONObject(response).getJSONObject("data");
                    String user = data.getString("user");
                    // 合并子公司副职标识到用户信息
                    if (!data.isNull("isSubcompanyDeputy")) {
                        JSONObject userJson = data.getJSONObject("user");
                        userJson.put("isSubcompanyDeputy", data.getBoolean("isSubcompanyDeputy"));
                        user = userJson.toString();
                    }
                    // The cache stores the merged user, so the next onResume reads it and skips
                    // this request.
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", user);
                    userInfo = new JSONObject(user);
                    if (userInfo.has("isVip")
                            && !userInfo.isNull("isVip")
                            && userInfo.has("endDate")
                            && !userInfo.isNull("endDate")) {
                        userInfo.getString("endDate");
                        if (userInfo.getBoolean("isVip")) {
                            String vipDate = userInfo.getString("endDate");
                            // Uses the same "YYYY年MM月DD日到期" format as showVipExpiry, but this path
                            // sets only the text and leaves the view's visibility unchanged.
                            timeText.setText(vipDate.split("-")[0] + "年" + vipDate.split("-")[1] + "月" + vipDate.split("-")[2] + "日到期");
                        } else {
                            timeText.setText(getString(R.string.vip_no));
                        }
                    } else {
                        timeText.setText(getString(R.string.vip_no));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Sets the list's height to the sum of its rows plus the dividers between them. For example, 4
     * rows of 150 px with a 2 px divider give 600 + 2 × 3 = 606 px.
     */
    private void refreshListHeight() {
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is built fresh with a null convertView and measured with spec 0, which is
            // UNSPECIFIED, so it reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // 获取LisView的布局
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int paramsHeight = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        // 根据子项的所占的布局加上我们设置在item的分割线的高度相加得到 ListView控件 总的高度
        Log.i("height:", String.valueOf(paramsHeight));
        params.height = paramsHeight;
        // 把高度设置在 LayoutParams 高把高度传下去
        listView.setLayoutParams(params);
    }

}
