/*
 * Shows member benefits on three pager pages: page 1 holds benefit counters, coupon and card
 * tallies and two grids, page 2 holds invite and share shortcuts, and page 3 lists invited users
 * with daily totals, four sort boxes and scroll paging. onCreate finds the views and wires the
 * listeners, then getList fetches the rights data. Its success fills the counter fields and calls
 * showRights, which builds the grids, attaches the pager adapter and jumps to the page given as
 * levelIndex. Selecting page 3 starts getRegisterIndex and getRegisterList, which share pageNo,
 * sorter, order, isLoading and noMoreData with the sort and scroll handlers. onResume shows the
 * membership end date from cached or fetched user JSON.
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
import android.text.Spannable;
import android.text.SpannableString;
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

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;
import app.util.SystemUtils;

import ly.count.android.sdk.Countly;

import cache.CacheManager;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.report.CountReportMoreActivity;
import net.syrivik.mima96.domain.Fly;
import net.syrivik.mima96.domain.InviteUser;
import net.syrivik.mima96.ui.BottomScrollView;
import net.syrivik.mima96.ui.CircleImageView;
import net.syrivik.mima96.ui.MyGridView;
import net.syrivik.mima96.ui.WrapContentHeightViewPager;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import net.syrivik.mima96.activity.cp.V9CountActivity;

//权益页面
public class VipLevelQyActivity extends Activity {

    /**
     * Set to this activity in onCreate; the adapters and request callbacks use it to start
     * activities, inflate rows and show toasts.
     */
    public Context context;

    /**
     * Built in onCreate; showRights uses the size of the list returned by loadAll() as the count
     * on the first free benefit row.
     */
    public CacheManager dataManager;

    /**
     * Read from the "flag" extra. When it equals "splash", leaving through the back button or the
     * back key first starts MainActivity. A missing extra leaves it null, which the
     * "splash".equals checks tolerate because the literal comes first.
     */
    public String from = "";//来源标识

    /**
     * Taken from the "levelIndex" extra, which reads as 0 when the key is absent. It is only used
     * to pick the pager page selected at the end of showRights, so the meaningful values are 0 to
     * 2.
     */
    public int levelIndex = 0;//当前会员等级页

    /**
     * Kept in step with the visible page by the tab clicks and by onPageSelected. toBuy reads it
     * to choose between the purchase screen (0) and the coupon center (1 to 4).
     */
    public int tabIndex = 0; //当前tab的位置

    public LayoutInflater pageInflater;

    /**
     * The three inflated page views in pager order. ViewPagerAdapter adds and removes these same
     * instances instead of inflating new ones, so their state and listeners survive paging.
     */
    public ArrayList<View> pages;

    public WrapContentHeightViewPager viewPager;

    public ViewPagerAdapter pagerAdapter;
    public View page1;
    public View page2;
    public View page3;

    /**
     * Filled by initLevels with five entries in level order; switchView reads only the first
     * entry's title background.
     */
    public List<LevelItem> levels = new ArrayList<LevelItem>();

    public ImageButton backButton;
    public CircleImageView headImage;
    public TextView nameText;
    public TextView endDateText;
    public TextView couponMoreText;
    public TextView couponHelpText;
    public TextView couponAllCountText;
    public TextView couponUnusedCountText;
    public TextView coupon2AllCountText;
    public TextView coupon2UnusedCountText;
    public TextView coupon3AllCountText;
    public TextView coupon3UnusedCountText;
    public ImageView couponArrow;
    public ImageView coupon2Arrow;
    public ImageView coupon3Arrow;
    public TextView pointMoreText;
    public ImageView pointArrow;

    public TextView medalMoreText; //奖章的“查看详情”

    public ImageView medalArrow; //奖章的向右标识

    public TextView cpMoreText; //cp的“查看详情”

    public ImageView cpArrow; //cp的向右标识

    public TextView fmMoreText; //命理的“查看详情”

    public TextView fmHelpText; //命理的问号提示

    public TextView fmAllCountText; //命理可用次数

    public TextView fmUnusedCountText; //命理剩余次数

    public ImageView fmArrow; //命理的向右标识

    public TextView vipMoreText; //会员卡的“查看详情”

    public TextView vipHelpText; //会员卡的问号提示

    public TextView vipAllCountText; //V卡可用次数

    public TextView vipUnusedCountText; //V卡剩余天数

    public ImageView vipArrow; //会员卡的向右标识

    public LinearLayout vipOrderRecordLayout;

    public LinearLayout kefuLayout;

    public LinearLayout kefuLayout2;

    public MyGridView freeGridView;
    public MyGridView courseGridView;

    public FreeBenefitAdapter freeAdapter;
    public CourseAdapter courseAdapter;

    public ViewGroup headerGroup;
    public ViewGroup contentGroup;

    public DisplayImageOptions displayOptions;

    /**
     * Parsed user JSON, taken either from the cached LOCAL_USER_INFOS property in onResume or from
     * the response in getServerUser. showVipEndDate reads isVip and endDate from it.
     */
    public JSONObject userInfo; //用户信息

    public Boolean isLoaded;
    /**
     * The chained assignment sets both isLoaded and isValid to FALSE while the instance is built;
     * isLoaded, declared just above without a value, would otherwise start as null.
     */
    public Boolean isValid = isLoaded = Boolean.FALSE;

    public Integer levelId = 1;

    public LinearLayout topBgLayout;
    public TextView openText;
    public TextView tab1Text;
    public TextView tab2Text;
    public TextView tab3Text;
    public TextView unbuyText;
    public ImageView tab1Indicator;
    public ImageView tab2Indicator;
    public ImageView tab3Indicator;

    public ProgressBar progressBar;

    public ProgressDialog progressDialog;

    public ImageView inviteImage;
    public ImageView inviteImage2;
    public ImageView recommendImage;

    public RegisterAdapter registerAdapter;

    public TextView inviteNumText;//邀请人数

    public TextView inviteTodayText;//今日邀请人数

    public TextView inviteYesterdayText;//昨日邀请人数

    public TextView orderTodayText;//今日购买会员人数

    public TextView orderYesterdayText;//昨日购买会员人数

    public LayoutInflater listInflater;

    /**
     * Backing list shared by reference with registerAdapter. getRegisterList changes it in place
     * and then notifies the adapter, instead of handing the adapter a new list.
     */
    public List<InviteUser> inviteUsers = new ArrayList<InviteUser>();

    /**
     * Stays empty until a sort box is clicked, then holds count1, cost1, lastlogontime or
     * vip_days. It is sent as the sorter query parameter together with order.
     */
    public String sorter = "";//排序字段

    public String filter = "";//筛选标识

    public String tipText = "";

    public String filterVip = "";

    public String filterActive = "";

    public String filterCost = "";

    public String filterMonth = "";

    public String filterLevel = "";

    public String filterRegister = "";

    public ListView registerListView;

    public LinearLayout footerLayout;//加载更多布局

    public LinearLayout topSortBar;//顶部筛选栏

    public ProgressBar bodyProgress;

    /**
     * Set before a list request starts and cleared on every success, non-zero code, parse failure
     * and network error. While it is true, sort clicks are ignored and the scroll listener
     * requests no further page.
     */
    public boolean isLoading;//判断是否正在加载更多数据中

    /**
     * Set when a later page comes back empty. It is reset whenever page 1 is requested and
     * whenever a request fails, so a failed call never blocks further paging.
     */
    public boolean noMoreData;//标记滑到底部时没有更多数据

    public ProgressBar footerProgress; //正在加载中

    public TextView footerText; //正在加载中的文字

    public TextView summaryText;
    public TextView detailText;
    public TextView hintText;

    public Button dialogCancelButton;

    public TextView dialogTitleText;

    public TextView dialogMessageText;

    public AlertDialog confirmDialog;

    public View dialogView;

    public AlertDialog rightsDialog;

    /**
     * Read from the application in onCreate and placed in both the invite summary URL and the
     * invite list URL.
     */
    public int uid; //会员ID

    public SwipeRefreshLayout swipeRefreshLayout;

    public int testCount = 0;

    public int cpCount = 0;

    /**
     * Computed in showRights as the rounded product of the local entry count and 19.9.
     */
    public double testSaved = 0;//累计节省费用

    public double cpAmount = 0;//累计节省费用(CP)

    public int tfjxCount = 0;

    public int abCount = 0;

    public int fpCount = 0;

    public int mzyCount = 0;

    public int recCount = 0;

    public int fmCount = 0;

    public double fmAmount = 0;

    public int enrollCount = 0;

    public int remainScore = 0;

    /**
     * The All and Unused pairs below are filled from getList's hbGiftList, fmGift and vipCard data
     * and copied into page 1's count texts at the end of showRights. Any pair the response lacks
     * keeps its previous value, which is 0 on the first load.
     */
    public int vipOrdersAll = 0;//vip_orders可用

    public int vipOrdersUnused = 0;//vip_orders剩余

    public int fmOrdersAll = 0;

    public int fmOrdersUnused = 0;

    public int guideOrdersAll = 0;

    public int guideOrdersUnused = 0;

    public int fmGiftAll = 0;

    public int fmGiftUnused = 0;

    public int vipCardAll = 0;//V卡可用

    public int vipCardUnused = 0;//V卡剩余

    /**
     * Rows of the free benefit grid. FreeBenefitAdapter's click handler acts on the row position,
     * so the order in which showRights appends items decides where each row leads.
     */
    public ArrayList<BenefitItem> freeItems = new ArrayList<BenefitItem>();

    /**
     * Rows of the course grid. CourseAdapter's click handler also routes by position, matching the
     * order in which showRights appends the three course items.
     */
    public ArrayList<BenefitItem> courseItems = new ArrayList<BenefitItem>();

    /**
     * Read once when the activity instance is created. RegisterAdapter uses this snapshot to
     * decide whether to mask phone numbers, while the benefit grid's click handler asks
     * CrashApplication again on every click.
     */
    public boolean isPaidMember = CrashApplication.isPaidMember();//是否是会员

    /**
     * Page of the invite list, counting from 1. The sort boxes reset it to 1 and the scroll
     * listener raises it before a load. Failed loads step it back down, but never below 1.
     */
    public int pageNo = 1;//分页数据

    /**
     * Either ASC or DESC. Each sort box sets it together with sorter before calling
     * getRegisterList.
     */
    public String order = "DESC";//排序方式

    /**
     * Measured once in initViews with unspecified specs. The scroll listener hides the sort bar
     * once the scroll offset passes topFunctionHeight + topScreenHeight + 100.
     */
    public int topFunctionHeight; //快速滑动时上面滚出屏幕的TOP高度

    public int topScreenHeight; //快速滑动时上面滚出屏幕的TOP筛选框高度

    public RelativeLayout topFunctionLayout; //滚动筛选框

    public LinearLayout topScreenLayout; //下拉筛选框

    public BottomScrollView scrollView;

    public LinearLayout screenTopLayout;
    public LinearLayout screenBottomLayout;

    public LinearLayout sortCountBox;
    public LinearLayout sortVipDaysBox;
    public LinearLayout sortActiveBox;
    public LinearLayout sortCostBox;

    public TextView sortCountText;
    public TextView sortCostText;
    public TextView sortActiveText;
    public TextView topMonthText;
    public TextView sortVipDaysText;

    /**
     * Last record that ajaxGetFly parsed from the response's data.hf object; it is handed to
     * FlyActivity as the "json" extra.
     */
    public Fly fly;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_level_quanyi_index);
        context = this;
        listInflater = getLayoutInflater();
        try {
            // getStringExtra returns null rather than throwing when the extra is missing, so from
            // can end up null here. Every comparison against it puts the literal first.
            from = getIntent().getStringExtra("flag");
        } catch (Exception e) {
            from = "";
        }
        // Shared by RegisterAdapter for head photos. It shows a loading drawable while fetching
        // and a placeholder for empty URIs and failures, and caches images in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisc(true).build();

        //用户ID
        uid = CrashApplication.getInstance().getUid();

        dataManager = new CacheManager(context);

        // Needs the intent to carry extras, because getExtras() returns null when it has none. A
        // missing levelIndex key reads as 0, the rights page.
        this.levelIndex = getIntent().getExtras().getInt("levelIndex");

        Log.i("levelIndex2", String.valueOf(levelIndex));
        // initViews must run before initListeners and getList. The listeners attach to the views
        // it finds, and getList's callback writes into the page 1 texts and grid adapters it
        // creates.
        initViews();

        initListeners();

        initLevels();

        // The pager gets its content only after this load succeeds. showRights sets the pager
        // adapter, so the three pages show nothing until the rights request returns code 0.
        getList();//权益列表

        initInviteListeners();

        initSortListeners();


    }

    /**
     * Hooks up page 1's navigation and help dialogs, the three tab headers and page 3's scroll
     * listener. Every target view must already have been found by initViews, or these calls fail.
     */
    public final void initListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onKeyDown: when from is "splash", MainActivity is started before this
                // activity finishes.
                if ("splash".equals(from)) {
                    Intent intent = new Intent().setClass(context, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });

        //立即开通
        this.openText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The destination depends on tabIndex at the moment of the click; see toBuy.
                toBuy();
            }
        });

        // The coupon text and all three coupon arrows lead to the same coupon screen through
        // toCoupon.
        this.couponMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCoupon();
            }
        });

        this.couponHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShow("coupon");
            }
        });

        this.couponArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCoupon();
            }
        });

        this.coupon2Arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCoupon();
            }
        });

        this.coupon3Arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCoupon();
            }
        });

        // The points text opens the task center, while the point arrow below opens the invite
        // score detail screen instead.
        this.pointMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TaskCenterActivity.class);
                startActivity(intent);
            }
        });

        this.pointArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InviteScoreDetailActivity.class);
                startActivity(intent);
            }
        });

        //我的奖章
        this.medalMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //我的cp
        this.cpMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, V9CountActivity.class);
                intent.putExtra("flag", 3);
                startActivity(intent);
            }
        });
        //命理
        this.fmMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到命理的列表
                Intent intent = new Intent(context, FMHomeNewActivity.class);
                startActivity(intent);
            }

        });

        this.fmHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShow("fm");
            }
        });

        this.fmArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //会员卡
        this.vipMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, VipCardActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
            }
        });

        this.vipHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogShow("vip");
            }
        });

        this.vipArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VipCardActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
            }
        });

        this.vipOrderRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyOrderActivity.class);
                intent.putExtra("index", 2);
                startActivity(intent);
            }
        });

        this.kefuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKefu();
            }
        });

        this.kefuLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKefu();
            }
        });

        //权益3种tab切换等
        tab1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab header sets tabIndex and moves the pager. The active tab shows its
                // indicator image and hides its text, and the other two tabs do the reverse.
                // onPageSelected applies the same visibility pattern when the page changes by
                // swipe.
                tabIndex = 0;
                viewPager.setCurrentItem(tabIndex);

                tab1Indicator.setVisibility(View.VISIBLE);
                tab2Indicator.setVisibility(View.GONE);
                tab3Indicator.setVisibility(View.GONE);
                tab1Text.setVisibility(View.GONE);
                tab2Text.setVisibility(View.VISIBLE);
                tab3Text.setVisibility(View.VISIBLE);
            }
        });

        tab2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                tabIndex = 1;
                viewPager.setCurrentItem(tabIndex);
                tab1Indicator.setVisibility(View.GONE);
                tab2Indicator.setVisibility(View.VISIBLE);
                tab3Indicator.setVisibility(View.GONE);
                tab1Text.setVisibility(View.VISIBLE);
                tab2Text.setVisibility(View.GONE);
                tab3Text.setVisibility(View.VISIBLE);

            }
        });

        tab3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabIndex = 2;
                viewPager.setCurrentItem(tabIndex);
                tab1Indicator.setVisibility(View.GONE);
                tab2Indicator.setVisibility(View.GONE);
                tab3Indicator.setVisibility(View.VISIBLE);
                tab1Text.setVisibility(View.VISIBLE);
                tab2Text.setVisibility(View.VISIBLE);
                tab3Text.setVisibility(View.GONE);
            }
        });

        // Runs as page 3's scroll view moves. At the bottom, the sort bar is hidden past the
        // threshold topFunctionHeight + topScreenHeight + 100 and shown otherwise, and a next page
        // may load. Elsewhere the bar is shown only for offsets between 0 and topFunctionHeight,
        // hidden past the threshold and left unchanged in between. Example: with heights 300 and
        // 80 the threshold is 480; away from the bottom, an offset of 150 shows the bar, 400
        // leaves it and 500 hides it.
        scrollView.setOnScrollToBottomLintener(new BottomScrollView.ScrollToBottomListener() {
            @Override
            public void onScrolledToBottom(boolean isBottom, int scrollViewTop) {
                Log.i("scrollView_y==", "" + isBottom + scrollViewTop);
                if (isBottom) {
                    if (scrollViewTop > (topFunctionHeight + topScreenHeight + 100)) {
                        if (topSortBar.getVisibility() != View.GONE) {
                            topSortBar.setVisibility(View.GONE);
                        }

                    } else {
                        if (topSortBar.getVisibility() != View.VISIBLE) {
                            topSortBar.setVisibility(View.VISIBLE);
                        }
                    }
                    // Paging needs at least 20 rows, no load in flight and no earlier empty page.
                    // The ListView count includes the footer row added in initViews. pageNo is
                    // raised before the request, and getRegisterList lowers it again if the
                    // request fails.
                    if (registerListView.getCount() >= 20 && !isLoading && !noMoreData) {
                        pageNo += 1;

                        isLoading = true;//正在加载中

                        // The footer shows the loading text and spinner until getRegisterList's
                        // callback replaces them or hides them.
                        footerText.setText(getString(R.string.jmui_loading));

                        footerProgress.setVisibility(View.VISIBLE);
                        footerText.setVisibility(View.VISIBLE);

                        //加载更多
                        getRegisterList();

                    }
                } else {
                    if (scrollViewTop > 0 && scrollViewTop < topFunctionHeight) {
                        if (topSortBar.getVisibility() != View.VISIBLE) {
                            topSortBar.setVisibility(View.VISIBLE);
                        }
                    } else if (scrollViewTop > (topFunctionHeight + topScreenHeight + 100)) {
                        if (topSortBar.getVisibility() != View.GONE) {
                            topSortBar.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        registerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * Both invite images open the share screen through toShareMmk. The recommend image goes
     * through toInvite, which checks for a guest user first.
     */
    public final void initInviteListeners() {
        this.inviteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShareMmk();
            }
        });

        this.inviteImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShareMmk();
            }
        });

        //邀请好友
        this.recommendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toInvite();
            }
        });
    }

    //排序筛选
    public final void initSortListeners() {

        //按count1排序
        sortCountBox.setOnClickListener(new View.OnClickListener() {
            // This handler and the three after it follow one pattern. Each ignores the click while
            // a load runs, highlights its own text and resets the other three, sets sorter, flips
            // its own direction tag, resets to page 1 and calls getRegisterList. The direction
            // tags stay on each text view, so returning to an earlier sorter continues from its
            // last order.
            @Override
            public void onClick(View v) {

                // Keeps a second request from starting while one is in flight; the running
                // request's callback clears isLoading.
                if (isLoading) { //已经在加载数据中了，就不进行操作了
                    return;
                }

                bodyProgress.setVisibility(View.VISIBLE);//设置排序条件后，进行数据列表第一页数据展示
                Drawable drawable_up;
                Drawable drawable_down;

                pageNo = 1;
                isLoading = true;

                sortCountText.setTextColor(getResources().getColor(R.color.blue));
                sortCostText.setTextColor(getResources().getColor(R.color.colorGray8));
                sortActiveText.setTextColor(getResources().getColor(R.color.colorGray8));
                sortVipDaysText.setTextColor(getResources().getColor(R.color.colorGray8));

                sortCountText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab_on));
                sortCostText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));
                sortActiveText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));
                sortVipDaysText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));

                drawable_up = getResources().getDrawable(R.drawable.vip_level_qy_sorter_arrow_up);
                drawable_up.setBounds(0, 0, drawable_up.getMinimumWidth(), drawable_up.getMinimumHeight());
                drawable_down = getResources().getDrawable(R.drawable.vip_level_qy_sorter_arrow_down);
                drawable_down.setBounds(0, 0, drawable_down.getMinimumWidth(), drawable_down.getMinimumHeight());

                bodyProgress.setVisibility(View.VISIBLE);//设置排序条件后，进行数据列表第一页数据展示

                pageNo = 1;
                isLoading = true;

                sorter = "count1";
                Log.i("tab_click", String.valueOf(sortCountText.getTag()));
                Log.i("tab_tag_bolean", String.valueOf(sortCountText.getTag() == null || sortCountText.getTag().toString().equals("DESC")));
                // A null or DESC tag switches to ASC with the down arrow, and any other tag
                // switches to DESC with the up arrow, so the first click on a box sorts ascending.
                // Example: count is clicked (its tag becomes ASC), then cost, then count again;
                // the count tag still reads ASC, so count1 is sent with DESC.
                if (sortCountText.getTag() == null || sortCountText.getTag().toString().equals("DESC")) {
                    sortCountText.setTag("ASC");
                    sortCountText.setCompoundDrawables(null, null, drawable_down, null);
                    order = "ASC";
                } else {
                    sortCountText.setTag("DESC");
                    sortCountText.setCompoundDrawables(null, null, drawable_up, null);
                    order = "DESC";
                }

                getRegisterList();

                // Clears the arrows on the other three sort texts so that only the active one
                // shows a direction.
                sortCostText.setCompoundDrawables(null, null, null, null);
                sortActiveText.setCompoundDrawables(null, null, null, null);
                sortVipDaysText.setCompoundDrawables(null, null, null, null);

            }
        });

        //按cost1排序
        sortCostBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isLoading) { //已经在加载数据中了，就不进行操作了
                    return;
                }

                Drawable drawable_up;
                Drawable drawable_down;

                sortCountText.setTextColor(getResources().getColor(R.color.colorGray8));
                sortCostText.setTextColor(getResources().getColor(R.color.blue));
                sortActiveText.setTextColor(getResources().getColor(R.color.colorGray8));
                sortVipDaysText.setTextColor(getResources().getColor(R.color.colorGray8));

                sortCountText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));
                sortCostText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab_on));
                sortActiveText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));
                sortVipDaysText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));

                drawable_up = getResources().getDrawable(R.drawable.vip_level_qy_sorter_arrow_up);
                drawable_up.setBounds(0, 0, drawable_up.getMinimumWidth(), drawable_up.getMinimumHeight());
                drawable_down = getResources().getDrawable(R.drawable.vip_level_qy_sorter_arrow_down);
                drawable_down.setBounds(0, 0, drawable_down.getMinimumWidth(), drawable_down.getMinimumHeight());

                sortCountText.setCompoundDrawables(null, null, null, null);
                // This down arrow is replaced just below by the toggle, which sets the arrow
                // matching the new direction.
                sortCostText.setCompoundDrawables(null, null, drawable_down, null);
                sortActiveText.setCompoundDrawables(null, null, null, null);
                sortVipDaysText.setCompoundDrawables(null, null, null, null);

                bodyProgress.setVisibility(View.VISIBLE);//设置排序条件后，进行数据列表第一页数据展示

                pageNo = 1;
                isLoading = true;

                sorter = "cost1";
                Log.i("tab_click", String.valueOf(sortCostText.getTag()));
                Log.i("tab_tag_bolean", String.valueOf(sortCostText.getTag() == null || sortCostText.getTag().toString().equals("DESC")));
                if (sortCostText.getTag() == null || sortCostText.getTag().toString().equals("DESC")) {
                    sortCostText.setTag("ASC");
                    sortCostText.setCompoundDrawables(null, null, drawable_down, null);
                    order = "ASC";
                } else {
                    sortCostText.setTag("DESC");
                    sortCostText.setCompoundDrawables(null, null, drawable_up, null);
                    order = "DESC";
                }

                getRegisterList();

            }
        });

        //按最后登录时间排序
        sortActiveBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isLoading) { //已经在加载数据中了，就不进行操作了
                    return;
                }

                Drawable drawable_up;
                Drawable drawable_down;

                sortCountText.setTextColor(getResources().getColor(R.color.colorGray8));
                sortCostText.setTextColor(getResources().getColor(R.color.colorGray8));
                sortActiveText.setTextColor(getResources().getColor(R.color.blue));
                sortVipDaysText.setTextColor(getResources().getColor(R.color.colorGray8));

                sortCountText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));
                sortCostText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));
                sortActiveText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab_on));
                sortVipDaysText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));

                drawable_up = getResources().getDrawable(R.drawable.vip_level_qy_sorter_arrow_up);
                drawable_up.setBounds(0, 0, drawable_up.getMinimumWidth(), drawable_up.getMinimumHeight());
                drawable_down = getResources().getDrawable(R.drawable.vip_level_qy_sorter_arrow_down);
                drawable_down.setBounds(0, 0, drawable_down.getMinimumWidth(), drawable_down.getMinimumHeight());

                sortCountText.setCompoundDrawables(null, null, null, null);
                sortCostText.setCompoundDrawables(null, null, null, null);
                sortActiveText.setCompoundDrawables(null, null, drawable_down, null);
                sortVipDaysText.setCompoundDrawables(null, null, null, null);

                bodyProgress.setVisibility(View.VISIBLE);//设置排序条件后，进行数据列表第一页数据展示

                pageNo = 1;
                isLoading = true;

                sorter = "lastlogontime";
                Log.i("tab_click", String.valueOf(sortActiveText.getTag()));
                Log.i("tab_tag_bolean", String.valueOf(sortActiveText.getTag() == null || sortActiveText.getTag().toString().equals("DESC")));
                if (sortActiveText.getTag() == null || sortActiveText.getTag().toString().equals("DESC")) {
                    sortActiveText.setTag("ASC");
                    sortActiveText.setCompoundDrawables(null, null, drawable_down, null);
                    order = "ASC";
                } else {
                    sortActiveText.setTag("DESC");
                    sortActiveText.setCompoundDrawables(null, null, drawable_up, null);
                    order = "DESC";
                }

                getRegisterList();
            }
        });

        //按会员天数排序
        sortVipDaysBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isLoading) { //已经在加载数据中了，就不进行操作了
                    return;
                }

                Drawable drawable_up;
                Drawable drawable_down;

                sortCountText.setTextColor(getResources().getColor(R.color.colorGray8));
                sortCostText.setTextColor(getResources().getColor(R.color.colorGray8));
                sortActiveText.setTextColor(getResources().getColor(R.color.colorGray8));
                sortVipDaysText.setTextColor(getResources().getColor(R.color.blue));

                sortCountText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));
                sortCostText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));
                sortActiveText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab));
                sortVipDaysText.setBackground(getResources().getDrawable(R.drawable.shape_conor_vip_level_user_tab_on));

                drawable_up = getResources().getDrawable(R.drawable.vip_level_qy_sorter_arrow_up);
                drawable_up.setBounds(0, 0, drawable_up.getMinimumWidth(), drawable_up.getMinimumHeight());
                drawable_down = getResources().getDrawable(R.drawable.vip_level_qy_sorter_arrow_down);
                drawable_down.setBounds(0, 0, drawable_down.getMinimumWidth(), drawable_down.getMinimumHeight());

                sortCountText.setCompoundDrawables(null, null, null, null);
                sortCostText.setCompoundDrawables(null, null, null, null);
                sortActiveText.setCompoundDrawables(null, null, null, null);
                sortVipDaysText.setCompoundDrawables(null, null, drawable_down, null);

                bodyProgress.setVisibility(View.VISIBLE);//设置排序条件后，进行数据列表第一页数据展示

                pageNo = 1;
                isLoading = true;

                sorter = "vip_days";
                Log.i("tab_click", String.valueOf(sortVipDaysText.getTag()));
                Log.i("tab_tag_bolean", String.valueOf(sortVipDaysText.getTag() == null || sortVipDaysText.getTag().toString().equals("DESC")));
                if (sortVipDaysText.getTag() == null || sortVipDaysText.getTag().toString().equals("DESC")) {
                    sortVipDaysText.setTag("ASC");
                    sortVipDaysText.setCompoundDrawables(null, null, drawable_down, null);
                    order = "ASC";
                } else {
                    sortVipDaysText.setTag("DESC");
                    sortVipDaysText.setCompoundDrawables(null, null, drawable_up, null);
                    order = "DESC";
                }

                getRegisterList();
            }
        });
    }


    /**
     * Finds every view that the listeners and callbacks use, inflates the three pages and the two
     * grid adapters, adds the list footer and measures the two header blocks. It must run before
     * any other method touches these fields.
     */
    public final void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        topBgLayout = (LinearLayout) findViewById(R.id.vip_level_topbg_ll);
        unbuyText = (TextView) findViewById(R.id.unbuy_tv);
        openText = (TextView) findViewById(R.id.open_tv);
        endDateText = (TextView) findViewById(R.id.time);
        tab1Indicator = (ImageView) findViewById(R.id.vip_level_qy_tab1_on);
        tab2Indicator = (ImageView) findViewById(R.id.vip_level_qy_tab2_on);
        tab3Indicator = (ImageView) findViewById(R.id.vip_level_qy_tab3_on);
        tab1Text = (TextView) findViewById(R.id.vip_level_qy_tab1);
        tab2Text = (TextView) findViewById(R.id.vip_level_qy_tab2);
        tab3Text = (TextView) findViewById(R.id.vip_level_qy_tab3);

        viewPager = (WrapContentHeightViewPager) findViewById(R.id.viewpager);
        pageInflater = getLayoutInflater();
        pages = new ArrayList<View>();
        // Inflated without a parent; ViewPagerAdapter adds each one to the pager when that
        // position is instantiated.
        page1 = pageInflater.inflate(R.layout.vip_level_quanyi_1, null);
        page2 = pageInflater.inflate(R.layout.vip_level_quanyi_2, null);
        page3 = pageInflater.inflate(R.layout.vip_level_quanyi_3, null);
        pages.add(page1);
        pages.add(page2);
        pages.add(page3);

        // Each page view is registered with the custom pager under its index 0 to 2.
        // onPageSelected later calls resetHeight with the same indexes.
        viewPager.setObjectForPosition(page1, 0);
        viewPager.setObjectForPosition(page2, 1);
        viewPager.setObjectForPosition(page3, 2);
        //vip特权
        couponMoreText = (TextView) page1.findViewById(R.id.coupon_more_click);
        couponHelpText = (TextView) page1.findViewById(R.id.coupon_wenhao);
        couponAllCountText = (TextView) page1.findViewById(R.id.coupon_remark_num);
        couponUnusedCountText = (TextView) page1.findViewById(R.id.coupon_remark_num2);
        coupon2AllCountText = (TextView) page1.findViewById(R.id.coupon2_remark_num);
        coupon2UnusedCountText = (TextView) page1.findViewById(R.id.coupon2_remark_num2);
        coupon3AllCountText = (TextView) page1.findViewById(R.id.coupon3_remark_num);
        coupon3UnusedCountText = (TextView) page1.findViewById(R.id.coupon3_remark_num2);
        couponArrow = (ImageView) page1.findViewById(R.id.coupon_to);
        coupon2Arrow = (ImageView) page1.findViewById(R.id.coupon2_to);
        coupon3Arrow = (ImageView) page1.findViewById(R.id.coupon3_to);
        pointMoreText = (TextView) page1.findViewById(R.id.point_more_click);
        pointArrow = (ImageView) page1.findViewById(R.id.point_to);
        medalMoreText = (TextView) page1.findViewById(R.id.medal_more_click);
        medalArrow = (ImageView) page1.findViewById(R.id.medal_to);
        cpMoreText = (TextView) page1.findViewById(R.id.cp_more_click);
        cpArrow = (ImageView) page1.findViewById(R.id.cp_to);
        fmMoreText = (TextView) page1.findViewById(R.id.fm_more_click);
        fmHelpText = (TextView) page1.findViewById(R.id.fm_wenhao);
        fmAllCountText = (TextView) page1.findViewById(R.id.fm_remark_num);
        fmUnusedCountText = (TextView) page1.findViewById(R.id.fm_remark_num2);
        fmArrow = (ImageView) page1.findViewById(R.id.fm_to);
        vipMoreText = (TextView) page1.findViewById(R.id.vip_more_click);
        vipHelpText = (TextView) page1.findViewById(R.id.vip_wenhao);
        vipAllCountText = (TextView) page1.findViewById(R.id.vip_remark_num);
        vipUnusedCountText = (TextView) page1.findViewById(R.id.vip_remark_num2);
        vipArrow = (ImageView) page1.findViewById(R.id.vip_to);
        vipOrderRecordLayout = (LinearLayout) page1.findViewById(R.id.vip_order_record_ll);
        kefuLayout = (LinearLayout) page1.findViewById(R.id.kefu_ll);
        kefuLayout2 = (LinearLayout) page1.findViewById(R.id.kefu_rl);
        // Both grids get their adapters now, while freeItems and courseItems are still empty.
        // showRights fills the lists and notifies the adapters.
        freeGridView = (MyGridView) page1.findViewById(R.id.gridView);
        freeAdapter = new FreeBenefitAdapter();
        freeGridView.setAdapter(freeAdapter);
        courseGridView = (MyGridView) page1.findViewById(R.id.gridViewCourse);
        courseAdapter = new CourseAdapter();
        courseGridView.setAdapter(courseAdapter);

        //邀请好友页面

        inviteImage = (ImageView) page2.findViewById(R.id.invite_iv);

        inviteImage2 = (ImageView) page2.findViewById(R.id.invite2_iv);

        recommendImage = (ImageView) page2.findViewById(R.id.recommend_iv);

        //邀请记录页面

        inviteNumText = (TextView) page3.findViewById(R.id.invite_num);//邀请人数

        inviteTodayText = (TextView) page3.findViewById(R.id.invite_today_num);//今日邀请人数

        inviteYesterdayText = (TextView) page3.findViewById(R.id.invite_yestday_num);//昨日邀请人数

        orderTodayText = (TextView) page3.findViewById(R.id.order_today_num);//今日购买人数

        orderYesterdayText = (TextView) page3.findViewById(R.id.order_yestday_num);//昨日购买人数

        topSortBar = (LinearLayout) page3.findViewById(R.id.ll_top_tv); //筛选栏
        // Starts hidden. The scroll listener decides when it appears, and network errors from
        // either page 3 request hide it again.
        topSortBar.setVisibility(View.GONE);

        //邀请记录列表

        registerListView = (ListView) page3.findViewById(R.id.listView); //邀请列表

        bodyProgress = (ProgressBar) page3.findViewById(R.id.body_progressBar);
        // Stays visible until the first list response or failure hides it.
        bodyProgress.setVisibility(View.VISIBLE);
        // The adapter keeps a reference to inviteUsers, not a copy, so changes made in
        // getRegisterList reach it once notifyDataSetChanged is called.
        registerAdapter = new RegisterAdapter(inviteUsers);
        registerListView.setAdapter(registerAdapter);

        //滚动加载相关
        footerLayout = (LinearLayout) listInflater.inflate(R.layout.listview_footer, null, false);

        footerProgress = (ProgressBar) footerLayout.findViewById(R.id.list_footer_progress);

        footerText = (TextView) footerLayout.findViewById(R.id.tvFooterMore);

        footerText.setText("");

        // Once a footer is added, ListView wraps the adapter, so getAdapter() and getCount() later
        // include the footer as one extra row.
        registerListView.addFooterView(footerLayout); //首先添加底部加载更多到ListView

        scrollView = (BottomScrollView) page3.findViewById(R.id.scrollView);

        //初始高度
        topFunctionLayout = (RelativeLayout) page3.findViewById(R.id.top_functoin_rl);
        topScreenLayout = (LinearLayout) page3.findViewById(R.id.top_screen_1);

        // Measuring with UNSPECIFIED specs gives the natural heights before any layout pass, so
        // the scroll thresholds are known as soon as the listener first runs. The same spec value
        // serves for both width and height.
        int wm = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int hm = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        topFunctionLayout.measure(wm, hm);
        topScreenLayout.measure(wm, hm);
        topFunctionHeight = topFunctionLayout.getMeasuredHeight();
        topScreenHeight = topScreenLayout.getMeasuredHeight();

        //筛选框
        sortCountBox = (LinearLayout) page3.findViewById(R.id.scree_box_mf_top);
        sortVipDaysBox = (LinearLayout) page3.findViewById(R.id.scree_box_vip_top);
        sortActiveBox = (LinearLayout) page3.findViewById(R.id.scree_box_huoyue_top);
        sortCostBox = (LinearLayout) page3.findViewById(R.id.scree_box_cost_top);
        sortCountText = (TextView) page3.findViewById(R.id.scree_tv_buttom);
        topMonthText = (TextView) page3.findViewById(R.id.top_month_tv);
        sortVipDaysText = (TextView) page3.findViewById(R.id.scree_type_tv);
        sortActiveText = (TextView) page3.findViewById(R.id.top_huoyue_tv);
        sortCostText = (TextView) page3.findViewById(R.id.top_cost_tv);
    }

    /**
     * Rebuilds the five level entries, clearing first so a repeated call does not duplicate them.
     * Each entry pairs a level number with a title and three drawable ids.
     */
    public final void initLevels() {
        levels.clear();
        LevelItem level = new LevelItem();
        level.setLevel(1);
        level.setTitle("星辰VIP");
        level.setRadioRes(R.drawable.vip_level_1_radio);
        level.setRadioOnRes(R.drawable.vip_level_1_radio_on);
        level.setTitleBgRes(R.drawable.vip_level_1_titlebg);
        levels.add(level);
        LevelItem level2 = new LevelItem();
        level2.setLevel(2);
        level2.setTitle("幸福会员");
        level2.setRadioRes(R.drawable.vip_level_2_radio);
        level2.setRadioOnRes(R.drawable.vip_level_2_radio_on);
        level2.setTitleBgRes(R.drawable.vip_level_2_titlebg);
        levels.add(level2);
        LevelItem level3 = new LevelItem();
        level3.setLevel(3);
        level3.setTitle("幸福团长");
        level3.setRadioRes(R.drawable.vip_level_3_radio);
        level3.setRadioOnRes(R.drawable.vip_level_3_radio_on);
        level3.setTitleBgRes(R.drawable.vip_level_3_titlebg);
        levels.add(level3);
        LevelItem level4 = new LevelItem();
        level4.setLevel(4);
        level4.setTitle("幸福社长");
        level4.setRadioRes(R.drawable.vip_level_4_radio);
        level4.setRadioOnRes(R.drawable.vip_level_4_radio_on);
        level4.setTitleBgRes(R.drawable.vip_level_4_titlebg);
        levels.add(level4);
        LevelItem level5 = new LevelItem();
        level5.setLevel(5);
        level5.setTitle("幸福区长");
        level5.setRadioRes(R.drawable.vip_level_5_radio);
        level5.setRadioOnRes(R.drawable.vip_level_5_radio_on);
        level5.setTitleBgRes(R.drawable.vip_level_5_titlebg);
        levels.add(level5);
    }

    public void switchView(int levelIndex) {
        //会员权益tab强制仅使用一个背景
        topBgLayout.setBackgroundResource(levels.get(0).getTitleBgRes());
    }

    public void open() {

    }

    public void close() {


    }

    /**
     * Chooses the destination by tabIndex. 0 opens the purchase screen with productType "level", 1
     * to 4 open the coupon center, and any other value starts nothing.
     */
    public void toBuy() {

        if (tabIndex == 0) { //第1个页面开通

            Intent intent = new Intent(getApplicationContext(), BuyOrSubscriptionActivity.class);
            intent.putExtra("productType", "level");
            startActivity(intent);

        } else if (tabIndex == 1 || tabIndex == 2 || tabIndex == 3 || tabIndex == 4) { //第2-5个页面

            Intent intent = new Intent(getApplicationContext(), CouponCenterActivity.class);

            startActivity(intent);
        }

    }

    //点券
    public void toCoupon() {
        // Opens the coupon screen with index 1; the coupon text and all three coupon arrows arrive
        // here.
        Intent intent = new Intent(context,
                CouponNewActivity.class);
        intent.putExtra("index", 1);
        startActivity(intent);
    }


    /**
     * Feeds the free benefit grid from freeItems, reusing row views through FreeItemHolder. Clicks
     * are routed by row position, so the handler relies on showRights adding the nine items in a
     * fixed order.
     */
    public class FreeBenefitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return freeItems.size();
        }

        @Override
        public Object getItem(int position) {
            return freeItems.get(position);
        }
 
        @Override
        public long getItemId(int position) {
            return position;
        }
 
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            FreeItemHolder itemHolder;
            if (convertView == null) {
                itemHolder = new FreeItemHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.vip_level_qy_item_free, parent, false);

                itemHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                itemHolder.title = (TextView) convertView.findViewById(R.id.title);
                itemHolder.info = (TextView) convertView.findViewById(R.id.info);
                itemHolder.layout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (FreeItemHolder) convertView.getTag();
            }

            BenefitItem info = freeItems.get(position);
            itemHolder.icon.setBackgroundResource(info.getIconRes());
            itemHolder.info.setText(info.getInfo());
            itemHolder.title.setText(info.getTitle());
            // Titles containing #NUM# get the number spliced in and highlighted. Example: a title
            // with #NUM# at index 2 and the number 12 gets "12" in its place, and the span covers
            // indexes 2 to 4, exactly the two digits.
            boolean hasNum = info.getTitle().indexOf("#NUM#") >= 0;
            Log.i("itemhasNum", String.valueOf(hasNum));
            if (hasNum) {
                Log.i("itemNum", info.getTitle().replace("#NUM#", info.getNumber() != null ? info.getNumber() : " "));
                Log.i("itemNumIndex", String.valueOf(info.getTitle().indexOf("#NUM#")));
                // The span end adds String.valueOf(number).length(), which is the same string form
                // that replace inserted. Even a null number, inserted as "null", gets a matching
                // span of 4 characters.
                itemHolder.title.setText(getSpannable(info.getTitle().replace("#NUM#", info.getNumber() != null ? info.getNumber() : String.valueOf(info.getNumber())),
                        "#ff4d2b", info.getTitle().indexOf("#NUM#"), info.getTitle().indexOf("#NUM#") + String.valueOf(info.getNumber()).length()));
            } else {
                itemHolder.title.setText(info.getTitle());
            }
            itemHolder.layout.setBackgroundResource(info.getBackgroundRes());

            // A new listener is set on every bind, replacing the one from an earlier position,
            // because a recycled row view may now show a different position.
            itemHolder.layout.setOnClickListener(new View.OnClickListener() {
 
                @Override
                public void onClick(View v) {
                    // Positions 0 to 8 match the order used in showRights. Positions 2, 3, 4 and 6
                    // act only when CrashApplication reports a paid member at click time;
                    // otherwise the tap does nothing. Position 4 goes through ajaxGetFly, which
                    // opens its screen only after a request succeeds.
                    if (position == 0) {
                        Intent intent = new Intent(context, V9CountActivity.class);
                        intent.putExtra("flag", 3);
                        startActivity(intent);
                    } else if (position == 1) {
                        Intent intent = new Intent(context, CountReportMoreActivity.class);
                        startActivity(intent);

                    } else if (position == 2) {
                        if (CrashApplication.isPaidMember()) {
                            Intent intent = new Intent(context, AnalysisActivity.class);
                            startActivity(intent);
                        }
                    } else if (position == 3) {
                        if (CrashApplication.isPaidMember()) {
                            Intent intent = new Intent(context, NineYear2Activity.class);
                            startActivity(intent);
                        }
                    } else if (position == 4) {
                        if (CrashApplication.isPaidMember()) {
                            ajaxGetFly();
                        }
                    } else if (position == 5) {
                        //打开通讯录
                        Intent intent = new Intent().setClass(context, MainActivity.class);
                        // Goes through MainActivity with the extra page=addressbook instead of
                        // opening a screen of its own.
                        intent.putExtra("page", "addressbook");
                        startActivity(intent);
                    } else if (position == 6) {
                        //名人库
                        if (CrashApplication.isPaidMember()) {
                            Intent intent = new Intent(context, FamousPersonActivity.class);
                            startActivity(intent);
                        }
                    } else if (position == 7) {
                        Intent intent = new Intent(context, MZYShakeNewActivity.class);
                        intent.putExtra("from", "home");
                        startActivity(intent);

                    } else if (position == 8) {
                        //邀请好友
                        Map<String, Object> event = new HashMap<String, Object>();

                        Intent intent = new Intent(context, InviteFriendActivity.class);
                        // Started for a result with request code 0, the same way toInvite starts
                        // it.
                        startActivityForResult(intent, 0);

                    }
                }
            });
            return convertView;
        }

        public class FreeItemHolder {
            public ImageView photo;
            public ImageView badge;
            public ImageView icon;
            public TextView info;
            public TextView title;
            public LinearLayout layout;
        }
    }

    /**
     * Follows the FreeBenefitAdapter pattern for the three course rows. Here backgroundRes fills
     * the photo view and imageRes fills the icon, whereas the free grid uses iconRes for its icon
     * and backgroundRes for the whole row.
     */
    public class CourseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return courseItems.size();
        }

        @Override
        public Object getItem(int position) {
            return courseItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CourseItemHolder itemHolder;
            if (convertView == null) {
                itemHolder = new CourseItemHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.vip_level_qy_item_course, parent, false);

                itemHolder.photo = (ImageView) convertView.findViewById(R.id.photo);
                itemHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                itemHolder.title = (TextView) convertView.findViewById(R.id.title);
                itemHolder.info = (TextView) convertView.findViewById(R.id.info);
                itemHolder.layout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (CourseItemHolder) convertView.getTag();
            }

            BenefitItem info = courseItems.get(position);
            itemHolder.photo.setBackgroundResource(info.getBackgroundRes());
            itemHolder.icon.setBackgroundResource(info.getImageRes());
            itemHolder.info.setText(info.getInfo());

            itemHolder.title.setText(info.getTitle());
            // Uses the same #NUM# splice as the free grid. Example: a title with #NUM# at index 4
            // and the number 350 is highlighted from index 4 to 7.
            if (info.getTitle().indexOf("#NUM#") >= 0) {
                itemHolder.title.setText(getSpannable(info.getTitle().replace("#NUM#", info.getNumber() != null ? info.getNumber() : String.valueOf(info.getNumber())),
                        "#ff4d2b", info.getTitle().indexOf("#NUM#"), info.getTitle().indexOf("#NUM#") + String.valueOf(info.getNumber()).length()));
            } else {
                itemHolder.title.setText(info.getTitle());
            }
            itemHolder.layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Positions follow the course order in showRights: 0 opens the orders screen
                    // at index 1, 1 opens it at index 0, and 2 opens the task center.
                    if (position == 0) {
                        Intent intent = new Intent(context, MyOrderActivity.class);
                        intent.putExtra("index", 1);
                        startActivity(intent);
                    } else if (position == 1) {
                        Intent intent = new Intent(context, MyOrderActivity.class);
                        intent.putExtra("index", 0);
                        startActivity(intent);
                    } else if (position == 2) {
                        Intent intent = new Intent(context, TaskCenterActivity.class);
                        startActivity(intent);

                    }
                }
            });
            return convertView;
        }

        public class CourseItemHolder {
            public ImageView photo;
            public ImageView icon;
            public TextView title;
            public TextView info;
            public LinearLayout layout;
        }
    }

    //处理弹框逻辑
    public void dialogShow(String flag) {
        // A fresh view and dialog are built on every call, replacing rightsDialog. The flag picks
        // the title and message strings; an unknown flag leaves the layout's own text in place.
        dialogView = LayoutInflater.from(context).inflate(R.layout.vip_level_qy_dialog, null);
        dialogTitleText = (TextView) dialogView.findViewById(R.id.privacy_message_title);
        dialogMessageText = (TextView) dialogView.findViewById(R.id.privacy_message_tv);
        if ("coupon".equals(flag)) {
            dialogTitleText.setText(getString(R.string.vip_level_dialog_coupon_title));
            dialogMessageText.setText(getString(R.string.vip_level_dialog_coupon_content));
        } else if ("fm".equals(flag)) {
            dialogTitleText.setText(getString(R.string.vip_level_dialog_fm_title));
            dialogMessageText.setText(getString(R.string.vip_level_dialog_fm_content));
        } else if ("vip".equals(flag)) {
            dialogTitleText.setText(getString(R.string.vip_level_dialog_vip_title));
            dialogMessageText.setText(getString(R.string.vip_level_dialog_vip_content));
        }

        dialogCancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightsDialog.dismiss();
            }
        });
        builder.setView(dialogView);
        rightsDialog = builder.create();
        // Not cancelable, so the back key and touches outside leave it open; only the cancel
        // button dismisses it.
        rightsDialog.setCancelable(false);
        // Shown only while the app is in the foreground and this activity is not finishing, which
        // avoids opening a window for an activity that is going away.
        if (CrashApplication.isForeground(this)) {
            if (!this.isFinishing()) {
                if (!rightsDialog.isShowing()) {
                    // Sets the view again with zero spacing on all four sides, so the custom
                    // layout fills the dialog without the default padding.
                    rightsDialog.setView(dialogView, 0, 0, 0, 0);
                    rightsDialog.show();
                }

            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press acts; repeats from a held key are ignored.
        // super.onKeyDown still runs afterwards, after finish has already been requested.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if ("splash".equals(from)) {
                Intent intent = new Intent().setClass(context, MainActivity.class);
                startActivity(intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

 
    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen. A non-blank cached user JSON is parsed and shown. A
        // blank or missing one, including null, triggers getServerUser, which caches its result
        // for the next time.
        String infos = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        if (StringUtils.isNotBlank(infos)) {
            try {
                userInfo = new JSONObject(infos);
                showVipEndDate();
            } catch (Exception e) {
                // A malformed cached string is only logged. The end date text stays as it was, and
                // no server fetch follows in this case.
                e.printStackTrace();
            }
        } else {
            getServerUser();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the Countly onStart call below, so Countly sees when this activity starts
        // and stops.
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    /**
     * 跳转到分享页面
     */
    @SuppressWarnings("UnnecessaryReturnStatement")
    public void toShareMmk() {

        // Records an INVITE_RECOMMENDMIMAKU event with the source "invite", then opens the share
        // screen with type "invite" and the tjmmk title.
        Map<String, Object> event = new HashMap<String, Object>();

        event.put("appVersion", "Android" + getString(R.string.app_version_name));
        event.put("appPlat", "Android");
        event.put("countlySource", "invite");

        Countly.sharedInstance().events().recordEvent("INVITE_RECOMMENDMIMAKU", event, 1);

        Intent intent = new Intent(context,
                ShareMimakuActivity.class);
        intent.putExtra("title", getResources().getString(R.string.tjmmk));
        intent.putExtra("type", "invite");
        startActivity(intent);
        return;
    }

    /**
     * 跳转到邀请
     */
    public void toInvite() {

        // Guests get a warning toast and are sent to the login activity. Everyone else gets a
        // TOINVITEVIEW event and the invite screen, started for a result with request code 0.
        if (!CrashApplication.isGuester()) {
            //邀请好友
            Map<String, Object> event = new HashMap<String, Object>();

            event.put("appVersion", "Android" + getString(R.string.app_version_name));
            event.put("appPlat", "Android");
            event.put("countlySource", "membercenter");

            Countly.sharedInstance().events().recordEvent("TOINVITEVIEW", event, 1);

            Intent intent = new Intent(context,
                    InviteFriendActivity.class);
            startActivityForResult(intent, 0);
            return;
        } else {
            Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context,
                    LoginByWxActivity.class);
            startActivity(intent);
            return;
        }
    }

    /**
     * Records a FLYSTAR event, then requests data for the current user. On code 0 it opens
     * FlyActivity with the parsed record and the user's birthday split into year, month and day.
     */
    public void ajaxGetFly() {

        Map<String, Object> event = new HashMap<String, Object>();

        event.put("appVersion", "Android" + getString(R.string.app_version_name));
        event.put("appPlat", "Android");
        event.put("countlySource", "discover");

        Countly.sharedInstance().events().recordEvent("FLYSTAR", event, 1);

        String format = UrlBuilder.appendAppParams("https://api.sample.example/apiv3/app/a2i/cp/fly/get/" + CrashApplication.getInstance().getCurrentUser().getId());

        new AuthRequest(context, Request.Method.GET, format, "", false) {

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 0) {
                        JSONObject item = json.getJSONObject("data");
                        // The birthday is expected as year-month-day, and split("-") yields the
                        // three parts parsed as integers. A value without three numeric parts
                        // throws; the catch below only logs it, so no screen opens.
                        String flydate = CrashApplication.getInstance().getCurrentUser().getBirthday();
                        String[] date = flydate.split("-");
                        int year = Integer.parseInt(date[0]);
                        int month = Integer.parseInt(date[1]);
                        int day = Integer.parseInt(date[2]);

                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown JSON properties are ignored, so extra server fields do not make
                        // the mapping to Fly fail.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        fly = mapper.readValue(item.getJSONObject("hf").toString(), Fly.class);

                        Intent intent = new Intent(context, FlyActivity.class);
                        intent.putExtra("json", fly);
                        intent.putExtra("year", year);
                        intent.putExtra("month", month);
                        intent.putExtra("day", day);
                        startActivity(intent);
                    } else {
                        // A non-zero code shows the server's message and opens nothing.
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network errors are only logged; the user sees no feedback.
                error.printStackTrace();
            }
        };
    }

    /**
     * Creates the progress dialog on first use and reuses it afterwards, showing it only if it is
     * not already on screen.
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
     * Shows the end date only when the user JSON has non-null isVip and endDate values and isVip
     * is true. In every other case the text becomes INVISIBLE, which keeps its space in the
     * layout.
     */
    public void showVipEndDate() throws Exception {
        if (userInfo != null) {
            try {
                if (userInfo.has("isVip") && !userInfo.isNull("isVip") && userInfo.has("endDate") && !userInfo.isNull("endDate")) {
                    String endTime = userInfo.getString("endDate");
                    if (userInfo.getBoolean("isVip")) {
                        endDateText.setVisibility(View.VISIBLE);
                        endTime = userInfo.getString("endDate");
                        // endDate is split on "-" into year, month and day and rebuilt with the
                        // year, month and due-day suffixes. With fewer than three parts the split
                        // throws, and the catch below logs it, leaving the text visible but
                        // unchanged.
                        endDateText.setText(endTime.split("-")[0] + "年" + endTime.split("-")[1] + "月" + endTime.split("-")[2] + "日到期");
                    } else {
                        endDateText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    endDateText.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the full member record and caches its user object as LOCAL_USER_INFOS for later
     * onResume calls. It then writes either the end date or the no-membership text.
     */
    public void getServerUser() {
        String url = UrlBuilder.appendAppParams("https://api.sample.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "", false) {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = (new JSONObject(response)).getJSONObject("data");
                    String userStr = json.getString("user");
                    // When the response carries a non-null isSubcompanyDeputy, the value is copied
                    // into the user object before caching, so the cached JSON holds it too.
                    if (!json.isNull("isSubcompanyDeputy")) {
                        JSONObject tmp1 = json.getJSONObject("user");
                        tmp1.put("isSubcompanyDeputy", json.getBoolean("isSubcompanyDeputy"));
                        userStr = tmp1.toString();
                    }
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userStr);

                    userInfo = new JSONObject(userStr);

                    // noVip starts true and is cleared only for a user whose isVip is true and
                    // whose endDate is present; otherwise the vip_no text is shown. Unlike
                    // showVipEndDate, this path sets only the text and leaves visibility
                    // unchanged.
                    boolean noVip = true;
                    //判断是否过期
                    if (userInfo.has("isVip") && !userInfo.isNull("isVip") && userInfo.has("endDate") && !userInfo.isNull("endDate")) {
                        String bTime = userInfo.getString("endDate");
                        if (userInfo.getBoolean("isVip")) {
                            noVip = false;
                            bTime = userInfo.getString("endDate");
                            endDateText.setText(bTime.split("-")[0] + "年" + bTime.split("-")[1] + "月" + bTime.split("-")[2] + "日到期");
                        }
                    }

                    if (noVip) {
                        endDateText.setText(getString(R.string.vip_no));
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

    @Override
    public Resources getResources() {
        // Every resource lookup comes through here. If the configuration's fontScale differs from
        // 1, it is reset to 1 and pushed back into the resources, so text sizes ignore the system
        // font size setting. Example: a system scale of 1.3 is replaced by 1 before the resources
        // are returned.
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1) {
                config.fontScale = 1;//固定为标准字体大小
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    /**
     * 调用系统通话界面拨打电话
     *
     * @param phone
     */
    public final void callPhone(String phone) {
        // Dials through the telephony service by reflection. If getITelephony cannot be found or a
        // later step fails, the failure is logged and the system dialer is opened instead.
        Class<TelephonyManager> c = TelephonyManager.class;
        Method getITelephonyMethod = null;
        try {
            // 获取getITelephony方法
            getITelephonyMethod = c.getDeclaredMethod("getITelephony",
                    (Class[]) null);
            // 将其设置为可访问
            getITelephonyMethod.setAccessible(true);

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (getITelephonyMethod == null) {
            SystemUtils.openDialer(VipLevelQyActivity.this, phone);
            return;
        }
        try {
            // getITelephony is invoked on the TelephonyManager instance, and dial is looked up on
            // the class of the object it returns.
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            // 获取ITelephony服务
            Object iTelephony = getITelephonyMethod.invoke(tm, (Object[]) null);
            // 获取拨出电话号码方法并拨出电话
            iTelephony.getClass().getDeclaredMethod("dial", String.class).invoke(iTelephony, phone);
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
        SystemUtils.openDialer(VipLevelQyActivity.this, phone);
    }

    /**
     * 跳转微信客服
     */
    public void showKefu() {
        // Creates a WeChat API client and checks that WeChat is installed. If so, it sends an open
        // customer service request with a corp id and a service link; otherwise it only shows a
        // toast.
        Log.i("show=====", "show");
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        boolean isInstall = api.isWXAppInstalled();
        if (isInstall) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_CORP_ID";
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
            api.sendReq(req);
        } else {
            Toast.makeText(context, getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
        }
    }

    //注册请求
    public void getRegisterList() {

        // Page 1 means a fresh list: the rows and the no-more flag are cleared before the request,
        // so rows from an earlier sort are not kept.
        if (pageNo == 1) {//如果重新加载首页，就清空list数据
            noMoreData = false;
            inviteUsers.clear();
        }

        // The query carries pageNo, sorter and order; sorter is empty until a sort box is chosen.
        String url = UrlBuilder.appendAppParams("https://api.sample.example/apiv3/app/a2i/ms/membership/customer/query/" + uid + "?pageNo=" + pageNo + "&sorter=" + sorter + "&order=" + order);

        Log.i("register_url2=", url);

        new AuthRequest(context, Request.Method.GET, url, "invite_record", false) {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);

                    // Hides the first-load spinner and clears isLoading before parsing, so even a
                    // non-zero code leaves paging free for another attempt.
                    bodyProgress.setVisibility(View.GONE);

                    isLoading = false; //加载结束

                    // Page 1 is cleared again on success, so the list holds only this response's
                    // rows.
                    if (pageNo == 1) { //如果加载第一页，那就默认没有更多，直到加载到更多再说
                        noMoreData = false;
                        inviteUsers.clear(); //清空原来的list数据中的内容
                    }

                    ObjectMapper mapper = new ObjectMapper();

                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    Log.i("item3_code", json.getString("code"));

                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        Log.i("item3_data", json.getString("data"));
                        Log.i("item3_params", String.valueOf(filter));
                        if ("".equals(filter)) {//没有筛选条件时

                            JSONArray list = data.getJSONArray("fansList");

                            Log.i("item3_list", data.getString("fansList"));//邀请列表数据的获取

                            int count = list.length();

                            // There are three outcomes. Rows found are appended and the footer is
                            // hidden. An empty first page shows the no-history text. An empty
                            // later page sets noMoreData and shows the end text, which stops the
                            // scroll listener from asking again. Example: page 3 returning 0 rows
                            // sets noMoreData until a sort or a failure resets it.
                            if (count > 0) {
                                for (int i = 0; i < count; i++) {

                                    JSONObject jo = list.getJSONObject(i);

                                    InviteUser line = mapper.readValue(jo.toString(), InviteUser.class);

                                    // Rows already present, as judged by InviteUser's equality,
                                    // are skipped, so an overlapping page does not repeat users.
                                    if (!inviteUsers.contains(line)) {//记录不存在则添加
                                        inviteUsers.add(line);
                                    }
                                }

                                Log.i("invitelist2", inviteUsers.toString());

                                footerText.setVisibility(View.GONE);
                                footerProgress.setVisibility(View.GONE);
                                registerAdapter.notifyDataSetChanged();

                            } else if (pageNo == 1 && count == 0) {//第1页没有数据

                                footerText.setVisibility(View.VISIBLE);
                                footerText.setText(getString(R.string.invite_no_history));
                                footerProgress.setVisibility(View.GONE);

                                registerAdapter.notifyDataSetChanged();

                            } else {//查不到更多数据
                                noMoreData = true;//当前没有更多数据
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getString(R.string.message_board_no_more_data));

                                registerAdapter.notifyDataSetChanged();
                            }
                        } else {

                            JSONArray list = data.getJSONArray("fansList");

                            Log.i("item3_list", data.getString("fansList"));//邀请列表数据的获取

                            int count = list.length();

                            // Same three outcomes as the branch above: rows appended, no history
                            // on an empty first page, or the end of the data on an empty later
                            // page.
                            if (count > 0) {
                                for (int i = 0; i < count; i++) {

                                    JSONObject jo = list.getJSONObject(i);

                                    InviteUser line = mapper.readValue(jo.toString(), InviteUser.class);

                                    if (!inviteUsers.contains(line)) {//记录不存在则添加
                                        inviteUsers.add(line);
                                    }
                                }

                                Log.i("invitelist2", inviteUsers.toString());

                                footerText.setVisibility(View.GONE);
                                footerProgress.setVisibility(View.GONE);
                                registerAdapter.notifyDataSetChanged();

                            } else if (pageNo == 1 && count == 0) {//第1页没有数据

                                footerText.setVisibility(View.VISIBLE);
                                footerText.setText(getString(R.string.invite_no_history));
                                footerProgress.setVisibility(View.GONE);

                                registerAdapter.notifyDataSetChanged();

                            } else {//查不到更多数据
                                noMoreData = true;//当前没有更多数据
                                footerText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getString(R.string.message_board_no_more_data));

                                registerAdapter.notifyDataSetChanged();
                            }

                        }

                        // Runs only on code 0, after the adapter has been notified, so the height
                        // measurement sees the new rows.
                        setListViewHeight();//按内容重新计算列表高度

                    } else {

                        Toast.makeText(context,
                                json.getString("message"),
                                Toast.LENGTH_SHORT).show();

                        isLoading = false;
                        noMoreData = false;

                        // On a non-zero code the raised page number is undone, so the next scroll
                        // retries the same page; page 1 is never lowered.
                        if (pageNo > 1) {
                            pageNo--;//返回上一页
                        }

                        bodyProgress.setVisibility(View.GONE);
                        footerProgress.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // Parse failures are handled like a non-zero code: the flags are reset and the
                    // page number is stepped back.
                    isLoading = false;
                    noMoreData = false;

                    if (pageNo > 1) {
                        pageNo--;//返回上一页
                    }

                    bodyProgress.setVisibility(View.GONE);
                    footerProgress.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network errors also hide the sort bar and show a centered failure toast.
                error.printStackTrace();

                isLoading = false;
                noMoreData = false;

                if (pageNo > 1) {
                    pageNo--;//返回上一页
                }

                bodyProgress.setVisibility(View.GONE);
                topSortBar.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);

                ToastUtil.showCenterToast(context, getString(R.string.load_fail));
            }
        };
    }

    //注册index
    public void getRegisterIndex() {

        // Requests the invite summary for uid and writes the five totals into page 3's texts. Any
        // parse problem is swallowed, leaving the texts as they were.
        String format2 = UrlBuilder.appendAppParams("https://api.sample.example/apiv3/app/a2i/ms/membership/customer/index/" + uid);

        Log.i("index_url", format2);

        new AuthRequest(context, Request.Method.GET, format2, "membership_customer_index", false) {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);

                    if (json.getInt("code") == 0) {
                        Log.i("item3_data111", json.getString("data"));
                        JSONObject data = json.getJSONObject("data");

                        inviteNumText.setText(String.valueOf(data.getInt("recCount")));//邀请个数

                        inviteTodayText.setText(String.valueOf(data.getInt("todayRecCount")));//今日邀请人数

                        inviteYesterdayText.setText(String.valueOf(data.getInt("yestRecCount")));//昨日邀请人数

                        orderTodayText.setText(String.valueOf(data.getInt("todayBuyCount")));//今日购买人数

                        orderYesterdayText.setText(String.valueOf(data.getInt("yestBuyCount")));//昨日购买人数

                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();

                // The error path resets the shared paging state and steps pageNo back, just as
                // getRegisterList's error path does; both requests start together when page 3 is
                // selected.
                isLoading = false;
                noMoreData = false;

                if (pageNo > 1) {
                    pageNo--;//返回上一页
                }

                bodyProgress.setVisibility(View.GONE);
                topSortBar.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);

                ToastUtil.showCenterToast(context, getString(R.string.load_fail));
            }
        };
    }

    //会员卡等权益
    public void getList() {

        // Requests the rights summary with the source and the app version. On code 0 it copies the
        // counters into fields and calls showRights, which builds the grids and the pager.
        String url = UrlBuilder.appendAppParams("https://api.sample.example/apiv3/app/a2i/ms/membership/vip_rights/" + CrashApplication.getInstance().getUid() + "?source=Android&appversion=" + getString(R.string.app_version_name));

        new AuthRequest(context, Request.Method.GET, url, "vip_rights", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("getListaaa", response);

                // The top spinner is hidden as soon as any response arrives, before parsing.
                progressBar.setVisibility(View.GONE);

                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");

                        // cpCount is parsed in its own try, so a missing or malformed object
                        // leaves cpCount and cpAmount as they were and parsing goes on.
                        try {
                            if (data.getJSONObject("cpCount") != null) {
                                JSONObject cp_data = data.getJSONObject("cpCount");

                                cpCount = cp_data.getInt("gxcp_count");
                                cpAmount = cp_data.getDouble("gxcp_amount");
                            }
                        } catch (Exception e) {

                        }

                        // These keys are required: getInt and getJSONObject throw on a missing
                        // key, which jumps to the outer catch and skips showRights entirely.
                        tfjxCount = data.getInt("tfjxCount");
                        abCount = data.getInt("abCount");
                        fpCount = data.getInt("fpCount");
                        mzyCount = data.getInt("mzyCount");
                        recCount = data.getInt("recCount");

                        JSONObject fmCountObj = data.getJSONObject("fmCount");
                        fmCount = fmCountObj.getInt("fm_count");
                        fmAmount = fmCountObj.getDouble("fm_amount");

                        JSONObject enrollCountObj = data.getJSONObject("enrollCount");
                        enrollCount = enrollCountObj.getInt("enroll_count");

                        remainScore = data.getInt("remainScore");

                        // Each hbGiftList entry is matched by its scope. Unknown scopes are
                        // ignored, and a repeated scope overwrites the earlier values.
                        if (data.has("hbGiftList")) {
                            JSONArray hbGiftList = data.getJSONArray("hbGiftList");
                            for (int i = 0; i < hbGiftList.length(); i++) {
                                JSONObject tempObj = hbGiftList.getJSONObject(i);
                                if ("vip_orders".equals(tempObj.getString("scope"))) {
                                    vipOrdersAll = tempObj.getInt("all_count");
                                    vipOrdersUnused = tempObj.getInt("unuse_count");
                                } else if ("fm_orders".equals(tempObj.getString("scope"))) {
                                    fmOrdersAll = tempObj.getInt("all_count");
                                    fmOrdersUnused = tempObj.getInt("unuse_count");
                                } else if ("guide_orders".equals(tempObj.getString("scope"))) {
                                    guideOrdersAll = tempObj.getInt("all_count");
                                    guideOrdersUnused = tempObj.getInt("unuse_count");
                                }
                            }
                        }

                        // fmGift and vipCard are optional; when either is absent, its counters
                        // keep their previous values.
                        if (data.has("fmGift")) {
                            JSONObject fmGiftObj = data.getJSONObject("fmGift");
                            fmGiftAll = fmGiftObj.getInt("all_count");
                            fmGiftUnused = fmGiftObj.getInt("unuse_count");
                        }

                        if (data.has("vipCard")) {
                            JSONObject vipCardObj = data.getJSONObject("vipCard");
                            vipCardAll = vipCardObj.getInt("all_count");
                            vipCardUnused = vipCardObj.getInt("unuse_count");
                        }

                        showRights();

                    } else {
                        Toast.makeText(context,
                                json.getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }

                    // On the code 0 path, showRights has just created pagerAdapter, so this call
                    // refreshes the newly attached pages.
                    pagerAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    public void initData3() {

    }

    /**
     * Serves the three fixed page views from pages. instantiateItem adds the stored view to the
     * container and returns it as the key, and destroyItem removes it. isViewFromObject compares
     * by identity because the key and the view are the same object.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("TAG" + "instantiateItem", position + "");
            container.addView(pages.get(position));

            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public static class ItemHolder {
        public TextView text;
        public ImageView image;
        public LinearLayout layout;
    }

    /**
     * One member level: its number, its title and three drawable ids for the radio, the selected
     * radio and the title background.
     */
    public class LevelItem implements Serializable {
        public Integer level;// 级别
        public String title;// 标题
        public Integer radioRes;
        public Integer radioOnRes;
        public Integer titleBgRes;
        public Integer getLevel() {
            return level;
        }
        public Integer getRadioRes() {
            return radioRes;
        }
        public Integer getRadioOnRes() {
            return radioOnRes;
        }
        public String getTitle() {
            return title;
        }
        public Integer getTitleBgRes() {
            return titleBgRes;
        }
        public void setLevel(Integer level) {
            this.level = level;
        }
        public void setRadioRes(Integer radioRes) {
            this.radioRes = radioRes;
        }
        public void setRadioOnRes(Integer radioOnRes) {
            this.radioOnRes = radioOnRes;
        }
        public void setTitle(String title) {
            // Titles are trimmed when set; null stays null.
            this.title = title == null ? null : title.trim();
        }
        public void setTitleBgRes(Integer titleBgRes) {
            this.titleBgRes = titleBgRes;
        }
    }

    //注册列表显示
    public static class RegisterViewHolder {
        public TextView nameText;//名称
        public TextView timeText;//登录时间
        public TextView dateText;
        public TextView codeText;
        public TextView phoneText;//手机号
        public ImageView callImage;//拨号图标
        public ImageView vipImage;//是否会员图标
        public CircleImageView headImage;//头像
        public TextView scoreText;
        public TextView scoreText2;
        public TextView contributionText;
        public TextView contributionText2;
    }

    /**
     * Binds each InviteUser to a row of page 3's list. It reads the list it was given, which is
     * inviteUsers itself.
     */
    public class RegisterAdapter extends BaseAdapter {

        public List<InviteUser> users;

        public RegisterAdapter(List<InviteUser> users) {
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
            // 复用convertView
            RegisterViewHolder holder;
            if (convertView == null) {
                convertView = listInflater.inflate(R.layout.vip_level_quanyi_register_item, parent, false);
                holder = new RegisterViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.title);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.phoneText = (TextView) convertView.findViewById(R.id.phone);
                holder.callImage = (ImageView) convertView.findViewById(R.id.to_phone);
                holder.scoreText = (TextView) convertView.findViewById(R.id.mifen_num);
                holder.scoreText2 = (TextView) convertView.findViewById(R.id.mifen_num2);
                holder.contributionText = (TextView) convertView.findViewById(R.id.gongxiandu_num);
                holder.contributionText2 = (TextView) convertView.findViewById(R.id.gongxiandu_num2);
                holder.vipImage = (ImageView) convertView.findViewById(R.id.is_vip);
                holder.headImage = (CircleImageView) convertView.findViewById(R.id.my_head_img);

                convertView.setTag(holder);
            } else {
                holder = (RegisterViewHolder) convertView.getTag();
            }

            final InviteUser line = users.get(position);

            holder.nameText.setText(line.getName());

            holder.timeText.setText(line.getLoginAt());

            String phone = null;

            // Non-members see masked phone numbers. For more than 10 characters, the first 3
            // characters and everything from index 7 on are kept around four asterisks. Example:
            // 12345678901 becomes 123****8901; numbers of 10 characters or fewer are shown
            // unmasked.
            if (isPaidMember) {
                phone = line.getMobilephone();
            } else {
                if (line.getMobilephone().length() > 10) {
                    phone = line.getMobilephone().substring(0, 3) + "****" + line.getMobilephone().substring(7);
                } else {
                    phone = line.getMobilephone();
                }
            }

            holder.phoneText.setText(phone);

            if (line.getIsVip()) {
                holder.vipImage.setVisibility(View.VISIBLE);
            } else {
                holder.vipImage.setVisibility(View.INVISIBLE);
            }

            // The count and reward pairs come straight from the InviteUser getters. getReward1 and
            // getReward2 must not return null, since toString is called on their results.
            holder.scoreText.setText(String.valueOf(line.getCount1()));
            holder.scoreText2.setText(String.valueOf(line.getCount2()));
            holder.contributionText.setText(line.getReward1().toString());
            holder.contributionText2.setText(line.getReward2().toString());

            // Loads the head photo through Universal Image Loader with the shared displayOptions,
            // so a loading or placeholder image shows until the photo arrives.
            ImageLoader.getInstance().displayImage(line.getPhoto(), holder.headImage, displayOptions);

            holder.callImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A call is placed only for an 11-character number starting with 1; anything
                    // else shows an invalid-number toast. The full number is used even when the
                    // row shows it masked.
                    if (line.getMobilephone().startsWith("1") && line.getMobilephone().length() == 11) {

                        callPhone(line.getMobilephone());

                    } else {
                        ToastUtil.showCenterToast(context, "无效的手机号");
                        return;
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * One grid row: drawable ids for the background, icon and image, a title that may contain the
     * #NUM# marker, the number to put there, and a line of extra text.
     */
    public class BenefitItem {
        public int backgroundRes;
        public int iconRes;
        public int imageRes;
        public String title;
        public String number;
        public String info;

        public int getBackgroundRes() {
            return backgroundRes;
        }

        public int getImageRes() {
            return imageRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getInfo() {
            return info;
        }

        public String getNumber() {
            return number;
        }

        public String getTitle() {
            return title;
        }

        public void setBackgroundRes(int backgroundRes) {
            this.backgroundRes = backgroundRes;
        }

        public void setImageRes(int imageRes) {
            this.imageRes = imageRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Wraps the text and styles the range from o_Size to o_OtherEnd with a 16dip size and the
     * parsed color. If setSpan rejects the range or the color fails to parse, the exception is
     * logged and the text is returned with whatever spans were already set.
     */
    public final SpannableString getSpannable(String o_Text, String o_Color, int o_Size, int o_OtherEnd) {
        SpannableString msp = new SpannableString(o_Text);
        try {
            //设置字体大小，true表示单位为dip
            msp.setSpan(new AbsoluteSizeSpan(16, true), o_Size, o_OtherEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置字体颜色
            msp.setSpan(new ForegroundColorSpan(Color.parseColor(o_Color)), o_Size, o_OtherEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msp;
    }

    /**
     * Sums the measured height of every adapter row, footer included, plus one divider between
     * each pair of rows, and fixes the list to that height. Example: three rows of 120 px and a 2
     * px divider give 360 + 2 × 2 = 364. Each row is built fresh with a null convertView, so the
     * work grows with the list.
     */
    public final void setListViewHeight() {
        Adapter listAdapter = registerListView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, registerListView);
            // measure(0, 0) passes UNSPECIFIED specs (mode and size both 0), so each row reports
            // its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = registerListView.getLayoutParams();
        params.height = totalHeight
                + (registerListView.getDividerHeight() * (listAdapter.getCount() - 1));
        Log.i("height:", String.valueOf(params.height));
        registerListView.setLayoutParams(params);
    }

    /**
     * Appends nine free benefit rows and three course rows, attaches the pager adapter and its
     * listener, and selects the starting page. It then copies the coupon and card counters into
     * page 1.
     */
    public final void showRights() {
        // 免费权益列表
        int currentTestNum = dataManager.loadAll().size();//根据本地条目个数去显示
        String currentTestNum1 = Integer.toString(currentTestNum);
        BenefitItem benefit1 = new BenefitItem();
        benefit1.setBackgroundRes(R.drawable.vip_level_qy_free1);
        benefit1.setIconRes(R.drawable.vip_level_qy_free_cyc);
        benefit1.setImageRes(R.drawable.vip_level_1_free1);
        benefit1.setTitle("已测#NUM#份");
        benefit1.setNumber(currentTestNum1);
        // Math.round returns a long that is stored in a double, so the info text gets a trailing
        // .0. Example: 3 local entries give 3 × 19.9 = 59.7, which is rounded to 60 and shown as
        // 60.0.
        testSaved = Math.round(currentTestNum * (19.9));
        benefit1.setInfo("累计节省" + testSaved + "元");
        freeItems.add(benefit1);
        BenefitItem benefit2 = new BenefitItem();
        benefit2.setBackgroundRes(R.drawable.vip_level_qy_free2);
        benefit2.setIconRes(R.drawable.vip_level_qy_free_cyc);
        benefit2.setImageRes(R.drawable.vip_level_1_free2);
        benefit2.setTitle("已测#NUM#份");
        benefit2.setNumber(String.valueOf(cpCount));
        // cpAmount is a double, so it prints in its Java form, for example 12.5 or 0.0.
        benefit2.setInfo("累计节省" + cpAmount + "元");
        freeItems.add(benefit2);
        BenefitItem benefit3 = new BenefitItem();
        benefit3.setBackgroundRes(R.drawable.vip_level_qy_free3);
        benefit3.setIconRes(R.drawable.vip_level_qy_free_qck);
        benefit3.setImageRes(R.drawable.vip_level_1_free3);
        benefit3.setTitle("已读#NUM#%");
        benefit3.setNumber(String.valueOf(tfjxCount));
        freeItems.add(benefit3);
        BenefitItem benefit4 = new BenefitItem();
        benefit4.setBackgroundRes(R.drawable.vip_level_qy_free4);
        benefit4.setIconRes(R.drawable.vip_level_qy_free_qck);
        benefit4.setImageRes(R.drawable.vip_level_1_free4);
        // This row and the next have no #NUM# marker and no number, so the adapter shows their
        // titles as they are.
        benefit4.setTitle("最新流年趋势");
        freeItems.add(benefit4);
        BenefitItem benefit5 = new BenefitItem();
        benefit5.setBackgroundRes(R.drawable.vip_level_qy_free5);
        benefit5.setIconRes(R.drawable.vip_level_qy_free_qck);
        benefit5.setImageRes(R.drawable.vip_level_1_free5);
        benefit5.setTitle("最佳财位吉位");
        freeItems.add(benefit5);
        BenefitItem benefit6 = new BenefitItem();
        benefit6.setBackgroundRes(R.drawable.vip_level_qy_free6);
        benefit6.setIconRes(R.drawable.vip_level_qy_free_qck);
        benefit6.setImageRes(R.drawable.vip_level_1_free6);
        benefit6.setTitle("已存#NUM#人");
        benefit6.setNumber(String.valueOf(abCount));
        freeItems.add(benefit6);
        BenefitItem benefit7 = new BenefitItem();
        benefit7.setBackgroundRes(R.drawable.vip_level_qy_free7);
        benefit7.setIconRes(R.drawable.vip_level_qy_free_qck);
        benefit7.setImageRes(R.drawable.vip_level_1_free7);
        benefit7.setTitle("已有#NUM#位名人");
        benefit7.setNumber(String.valueOf(fpCount));
        freeItems.add(benefit7);
        BenefitItem benefit8 = new BenefitItem();
        benefit8.setBackgroundRes(R.drawable.vip_level_qy_free8);
        benefit8.setIconRes(R.drawable.vip_level_qy_free_xzc);
        benefit8.setImageRes(R.drawable.vip_level_1_free8);
        benefit8.setTitle("已抽#NUM#次");
        benefit8.setNumber(String.valueOf(mzyCount));
        freeItems.add(benefit8);
        BenefitItem benefit9 = new BenefitItem();
        benefit9.setBackgroundRes(R.drawable.vip_level_qy_free9);
        benefit9.setIconRes(R.drawable.vip_level_qy_free_qfx);
        benefit9.setImageRes(R.drawable.vip_level_1_free9);
        benefit9.setTitle("已邀请#NUM#人");
        benefit9.setNumber(String.valueOf(recCount));
        freeItems.add(benefit9);
        // Notified once after all nine rows are in, so the grid's click positions line up with the
        // order above.
        freeAdapter.notifyDataSetChanged();
        // 训练课程列表
        BenefitItem course1 = new BenefitItem();
        course1.setBackgroundRes(R.drawable.vip_level_1_course);
        course1.setImageRes(R.drawable.vip_level_qy_free_qtk);
        course1.setTitle("已购#NUM#堂");
        course1.setNumber(String.valueOf(fmCount));
        course1.setInfo("累计节省" + fmAmount + "元");
        courseItems.add(course1);
        BenefitItem course2 = new BenefitItem();
        course2.setBackgroundRes(R.drawable.vip_level_1_course2);
        course2.setImageRes(R.drawable.vip_level_qy_free_qck);
        course2.setTitle("已完课#NUM#堂");
        course2.setNumber(String.valueOf(enrollCount));
        courseItems.add(course2);
        BenefitItem course3 = new BenefitItem();
        course3.setBackgroundRes(R.drawable.vip_level_1_course3);
        course3.setImageRes(R.drawable.vip_level_qy_free_qck);
        course3.setTitle("可用积分#NUM#");
        course3.setNumber(String.valueOf(remainScore));
        courseItems.add(course3);
        courseAdapter.notifyDataSetChanged();
        switchView(0); //初始仅显示一个背景
        // The pager gets its adapter only here, once the rights load has succeeded.
        pagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        Log.i("==levelIndex", String.valueOf(levelIndex));
        // This listener is registered before the initial setCurrentItem below, so that first jump
        // is reported here too. Page changes update the tab markers and start the third page's
        // loads.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i("onPageSelected", String.valueOf(position));

                // Swipes and tab clicks both end up here, so tabIndex follows the visible page
                // either way.
                tabIndex = position;

                viewPager.setCurrentItem(position);

                Log.i("onPageSelected isvalid", String.valueOf(isValid));
                Log.i("onPageSelected levelId", String.valueOf(levelId));

                if (position == 0) {

                    tab1Indicator.setVisibility(View.VISIBLE);
                    tab2Indicator.setVisibility(View.GONE);
                    tab3Indicator.setVisibility(View.GONE);
                    tab1Text.setVisibility(View.GONE);
                    tab2Text.setVisibility(View.VISIBLE);
                    tab3Text.setVisibility(View.VISIBLE);

                } else if (position == 1) {

                    tab1Indicator.setVisibility(View.GONE);
                    tab2Indicator.setVisibility(View.VISIBLE);
                    tab3Indicator.setVisibility(View.GONE);
                    tab1Text.setVisibility(View.VISIBLE);
                    tab2Text.setVisibility(View.GONE);
                    tab3Text.setVisibility(View.VISIBLE);

                } else if (position == 2) {

                    tab1Indicator.setVisibility(View.GONE);
                    tab2Indicator.setVisibility(View.GONE);
                    tab3Indicator.setVisibility(View.VISIBLE);
                    tab1Text.setVisibility(View.VISIBLE);
                    tab2Text.setVisibility(View.VISIBLE);
                    tab3Text.setVisibility(View.GONE);

                    // Each time the record page is selected, both the summary and the list are
                    // requested again with the current pageNo, sorter and order.
                    getRegisterIndex(); //邀请好友信息

                    getRegisterList();//注册筛选

                }

                // Passes the selected index to the custom pager's resetHeight, using the same
                // indexes registered in initViews.
                viewPager.resetHeight(position);
            }
        });
        // Opens on the page passed in as levelIndex: 0 is the rights page, 1 the invite page and 2
        // the record page. Selecting the record page also starts its loads through the listener
        // above.
        viewPager.setCurrentItem(levelIndex);

        //vip会员卡
        couponAllCountText.setText(String.valueOf(vipOrdersAll));
        // The coupon and card values shown on page 1 were filled by getList just before showRights
        // ran; entries the response lacked still show 0 on the first load.
        couponUnusedCountText.setText(String.valueOf(vipOrdersUnused));

        coupon2AllCountText.setText(String.valueOf(fmOrdersAll));
        coupon2UnusedCountText.setText(String.valueOf(fmOrdersUnused));

        coupon3AllCountText.setText(String.valueOf(guideOrdersAll));
        coupon3UnusedCountText.setText(String.valueOf(guideOrdersUnused));

        //命理
        fmAllCountText.setText(String.valueOf(fmGiftAll));
        fmUnusedCountText.setText(String.valueOf(fmGiftUnused));
        vipAllCountText.setText(String.valueOf(vipCardAll));
        vipUnusedCountText.setText(String.valueOf(vipCardUnused));

    }

}
