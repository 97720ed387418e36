/*
 * Shows three membership tiers as pages of a ViewPager, with a header card above them whose
 * background, status label, expiry date and purchase button follow the selected page. onCreate
 * reads the starting page, then findViews inflates the three page layouts and wires their grids
 * and course lists, and bindClickListeners attaches navigation. After that, initVipCards builds
 * the per-page card resources, populateLevels fills the grids and attaches the pager, and getList
 * asks the server for the member's status. The fields isVip, isValid, levelId, agentName and
 * userInfo are written by network callbacks and onResume and read whenever a page is selected. As
 * a result, the header reflects whichever of these has arrived so far. Pager position indexes
 * cardItems and pageViews in parallel, so both lists must keep the same order.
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
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter4.V9VipLevelCourseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.bumptech.glide.Glide;

import enums.AgreementType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.uc.V10UserRecommenderBindActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.viplevel.VipLevelCourseItem;
import net.syrivik.mima96.ui.CircleImageView;
import net.syrivik.mima96.ui.MyGridView;
import net.syrivik.mima96.ui.ObservableScrollView;
import net.syrivik.mima96.ui.WrapContentHeightViewPager;
import net.syrivik.mima96.widget.MyFragmentTabHost;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import util.StatusBarHelper;
import app.util.UrlBuilder;

public class V9VipLevelIndexActivity extends Activity {
    /**
     * Set to this activity in onCreate. Adapters, anonymous listeners and request callbacks use it
     * wherever a Context is needed.
     */
    public Context ctx;
    public MyFragmentTabHost tabHost;
    /**
     * When this holds "splash", back navigation starts MainActivity before finishing. The equals
     * calls are written as "splash".equals(flag), so a null left by a missing extra is tolerated.
     */
    public String flag="";
    /**
     * Starting page read from the "levelIndex" extra. Valid values are 0 to 2, one per entry in
     * pageViews. A missing key yields 0.
     */
    public int levelIndex =0;
    /**
     * Index of the page on screen. Seeded from levelIndex and updated in onPageSelected. getList,
     * toBuy and the quanyi click read it to pick per-page behaviour.
     */
    public int selectedPage=0;
    /**
     * Set from data.vip.isVip by getList. Until that response arrives, false keeps page 0 showing
     * as locked.
     */
    public Boolean isVip = false;
    /**
     * Paired with levelId, both read from data.memberLevel. Page 1 counts as unlocked only when
     * isValid is true and levelId >= 3. Page 2 counts as unlocked only when isValid is true and
     * levelId == 4. Example: isValid true with levelId 3 unlocks page 1 but leaves page 2 locked.
     */
    public Boolean isValid =false;
    public Integer levelId = 1;
    /**
     * Read from data.agent1.name. A blank value or the literal text "null" (what org.json
     * getString returns for a JSON null) shows the recommender-binding link instead of the agent
     * line.
     */
    public String agentName;

    /**
     * One card per pager page, in page order. Code reads cardItems.get(position) directly, so a
     * page without a matching card throws IndexOutOfBoundsException.
     */
    public List<VipLevelCard> cardItems = new ArrayList<>();
    /**
     * Holds the drawable ids for one tier's header card. The fields are boxed Integers, so any
     * field left unset stays null, and passing it to setBackgroundResource or getDrawable would
     * throw on unboxing. Serializable only marks the type; nothing in this file serializes it.
     */
    public class VipLevelCard implements Serializable{
        public Integer topBgRes;
        public Integer cardBgRes;
        public Integer levelId;
        public Integer unlockedBgRes;
        public Integer lockedBgRes;
        public Integer getCardBgRes() {
            return cardBgRes;
        }

        public Integer getLevelId() {
            return levelId;
        }

        public Integer getLockedBgRes() {
            return lockedBgRes;
        }

        public Integer getUnlockedBgRes() {
            return unlockedBgRes;
        }

        public Integer getIconRes() {
            return iconRes;
        }

        public Integer getProgressImgRes() {
            return progressImgRes;
        }

        public Integer getQuanyiImgRes() {
            return quanyiImgRes;
        }

        public Integer getToBuyImgRes() {
            return toBuyImgRes;
        }

        public Integer getSmallIconRes() {
            return smallIconRes;
        }

        public String getTitle() {
            return title;
        }

        public Integer getTopBgRes() {
            return topBgRes;
        }

        public void setCardBgRes(Integer cardBgRes) {
            this.cardBgRes = cardBgRes;
        }

        public void setLevelId(Integer levelId) {
            this.levelId = levelId;
        }
        public void setUnlockedBgRes(Integer unlockedBgRes) {
            this.unlockedBgRes = unlockedBgRes;
        }

        public void setLockedBgRes(Integer lockedBgRes) {
            this.lockedBgRes = lockedBgRes;
        }

        public void setProgressImgRes(Integer progressImgRes) {
            this.progressImgRes = progressImgRes;
        }

        public void setQuanyiImgRes(Integer quanyiImgRes) {
            this.quanyiImgRes = quanyiImgRes;
        }

        public void setIconRes(Integer iconRes) {
            this.iconRes = iconRes;
        }

        public void setSmallIconRes(Integer smallIconRes) {
            this.smallIconRes = smallIconRes;
        }

        public void setTitle(String title) {
            // Trims surrounding whitespace and keeps null as null, so getTitle never adds padding
            // to the log line in onPageSelected.
            this.title = title == null ? null : title.trim();
        }

        public void setToBuyImgRes(Integer toBuyImgRes) {
            this.toBuyImgRes = toBuyImgRes;
        }

        public void setTopBgRes(Integer topBgRes) {
            this.topBgRes = topBgRes;
        }

        public Integer progressImgRes;
        public Integer quanyiImgRes;
        public Integer iconRes;
        public Integer smallIconRes;
        public String title;
        public Integer toBuyImgRes;
    }

    // Header views
    public ImageButton backBtn;
    public TextView kefuTv;

    // Card
    public LinearLayout vipCardBgLl;
    public TextView unbuyTv;
    public TextView openTv;
    public TextView quanyiTv;
    public TextView vipDateTv;

    public ImageView vipProgressBgIv;

    public RelativeLayout headerLayout;

    // Scroll
    public ObservableScrollView scrollView;

    // Vip levels
    public WrapContentHeightViewPager viewPager;
    /**
     * Filled by findViews in the order level 1, level 2, level 4. VipLevelPagerAdapter serves
     * these exact view objects, so this order defines pager positions 0, 1 and 2.
     */
    public ArrayList<View> pageViews;
    public View levelOnePage;
    public View levelTwoPage;
    public View levelThreePage;
    public View levelFourPage;
    public View sparePage;
    public View spareView;
    public LayoutInflater inflater;
    public VipLevelPagerAdapter pagerAdapter;
    /**
     * Grid data for page 0, filled by populateLevels. Items are appended without clearing, so each
     * further call of populateLevels would add another full set.
     */
    public ArrayList<VipLevelItem> freeItems = new ArrayList<>();
    public ArrayList<VipLevelItem> courseItems = new ArrayList<>();
    public ArrayList<VipLevelItem> privilegeItems = new ArrayList<>();

    // Features grid
    public MyGridView freeGrid;
    public MyGridView courseGrid;
    public MyGridView privilegeGrid;
    public FreeItemAdapter freeAdapter;
    public CourseItemAdapter courseAdapter;
    public PrivilegeItemAdapter privilegeAdapter;
    public Button buyBtn1;
    public Button buyBtn2;
    public TextView level4HintTv;
    public Button spareBtn;

    // Level page content views
    public ImageView contentIv;
    public ImageView contentIvSsed;
    public ImageView contentCloseSsed;
    public ImageView contentIvSsjd;
    public ImageView contentCloseSsjd;
    public ImageView contentIvSssd;
    public ImageView contentCloseSssd;
    public ImageView contentIvNlsp;
    public ImageView contentCloseNlsp;
    public ImageView contentIvXdlsp;
    public ImageView contentCloseXdlsp;
    public ImageView contentIvOh;
    public ImageView contentCloseOh;
    public ImageView contentIvQxsz;
    public ImageView contentCloseQxsz;
    public ImageView contentIvQxxx;
    public ImageView contentCloseQxxx;
    public ImageView contentIvQxqs;
    public ImageView contentCloseQxqs;
    public ImageView contentOpenSsed;
    public ImageView contentOpenSsjd;
    public ImageView contentOpenSssd;
    public ImageView contentOpenNlsp;
    public ImageView contentOpenXdlsp;
    public ImageView contentOpenOh;
    public ImageView contentOpenQxsz;
    public ImageView contentOpenQxxx;
    public ImageView contentOpenQxqs;
    public ImageView spareOpenIv;
    public ImageView spareIconIv;
    public ImageView spareCloseIv;
    public ImageView spareContentIv;
    public ImageView spareIv;
    public AlertDialog spareDialog;
    public TextView spareTv;
    public Button kefuBtn;
    public Button downloadBtn;
    public TextView agentTv;
    public boolean spareFlag = false;

    public CircleImageView avatarIv;
    public TextView nicknameTv;
    public TextView vipStatusTv;
    public TextView recommendTv;

    /**
     * Built in onCreate with loading and failure placeholders plus memory and disk caching.
     * getServerUser passes it when loading the avatar.
     */
    public DisplayImageOptions displayOptions;
    public ProgressBar loadingBar;

    /**
     * Shared Universal Image Loader singleton. getServerUser calls ImageLoader.getInstance()
     * directly rather than through this field.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener sdkHelper = new FadeInDisplayListener();
    /**
     * Parsed member profile. onResume sets it from the LOCAL_USER_INFOS cache, or getServerUser
     * sets it after a fetch. Header code reads it inside try blocks because it stays null until
     * one of these succeeds.
     */
    public JSONObject userInfo;

    public V9VipLevelCourseAdapter ssedAdapter;
    public RecyclerView ssedRv;
    /**
     * Passed by reference to ssedAdapter. Refilling it in place, for example with parseCourseList,
     * changes what the adapter shows once the adapter is notified. The same pattern holds for the
     * eight lists below.
     */
    public ArrayList<VipLevelCourseItem> ssedCourses = new ArrayList<>();

    public V9VipLevelCourseAdapter ssjdAdapter;
    public RecyclerView ssjdRv;
    public ArrayList<VipLevelCourseItem> ssjdCourses = new ArrayList<>();

    public V9VipLevelCourseAdapter sssdAdapter;
    public RecyclerView sssdRv;
    public ArrayList<VipLevelCourseItem> sssdCourses = new ArrayList<>();

    public V9VipLevelCourseAdapter nlspAdapter;
    public RecyclerView nlspRv;
    public ArrayList<VipLevelCourseItem> nlspCourses = new ArrayList<>();

    public V9VipLevelCourseAdapter xdlspAdapter;
    public RecyclerView xdlspRv;
    public ArrayList<VipLevelCourseItem> xdlspCourses = new ArrayList<>();

    public V9VipLevelCourseAdapter ohAdapter;
    public RecyclerView ohRv;
    public ArrayList<VipLevelCourseItem> ohCourses = new ArrayList<>();

    public V9VipLevelCourseAdapter qxszAdapter;
    public RecyclerView qxszRv;
    public ArrayList<VipLevelCourseItem> qxszCourses = new ArrayList<>();

    public V9VipLevelCourseAdapter qxxxAdapter;
    public RecyclerView qxxxRv;
    public ArrayList<VipLevelCourseItem> qxxxCourses = new ArrayList<>();

    public V9VipLevelCourseAdapter qxqsAdapter;
    public RecyclerView qxqsRv;
    public ArrayList<VipLevelCourseItem> qxqsCourses = new ArrayList<>();

    public ArrayList<VipLevelCourseItem> spareCourses = new ArrayList<>();
    public Member member;
    /**
     * Created lazily by showDialg and reused on later calls, so at most one instance exists per
     * activity.
     */
    public ProgressDialog progressDialog;

    /**
     * Runs setup in a fixed order. findViews must come before bindClickListeners and
     * populateLevels because both dereference the views it assigns. initVipCards must come before
     * populateLevels because switchView reads cardItems. getList runs last and updates views that
     * are already wired.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_vip_level_index);
        // Applies the shared status bar styling helper to this activity with its flag set to true.
        StatusBarHelper.setStatusBar(this, true);
        ctx = this;

        // getStringExtra returns null rather than throwing when the extra is absent, so flag can
        // be null after this block; later checks compare with "splash".equals(flag).
        try {
            this.flag = getIntent().getStringExtra("flag");
        } catch (Exception e) {
            this.flag = "";
        }

        // Images that are loading show the loading drawable. Empty URIs and failed loads both fall
        // back to the placeholder. Results are cached in memory and on disk, and
        // ImageScaleType.NONE keeps the decoded size unscaled.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE)
                .cacheOnDisc(true)
                .build();

        tabHost = ((MyFragmentTabHost) this.findViewById(android.R.id.tabhost));

        // Requires the launching intent to carry an extras bundle, because getExtras() returns
        // null otherwise. Inside the bundle, a missing "levelIndex" key yields 0.
        levelIndex = getIntent().getExtras().getInt("levelIndex");
        // Seeded here because the pager is positioned before its change listener is attached, so
        // no onPageSelected call reports the initial page.
        this.selectedPage = levelIndex;
        Log.i("levelIndex2",String.valueOf(levelIndex));
        findViews();
        bindClickListeners();
        initVipCards();
        populateLevels();
        getList();
    }

    /**
     * Looks up header views from the activity layout, then inflates the three page layouts and
     * finds the controls inside them. Course RecyclerViews are bound to their backing lists here,
     * so later list updates only need notify calls.
     */
    public final void findViews() {
        loadingBar = (ProgressBar) findViewById(R.id.progressBar);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        kefuTv = (TextView) findViewById(R.id.kefu_btn);

        vipCardBgLl = (LinearLayout) findViewById(R.id.vip_level_card_bg_ll);
        unbuyTv = (TextView) findViewById(R.id.unbuy_tv);
        quanyiTv = (TextView) findViewById(R.id.quanyi_tv);
        openTv = (TextView) findViewById(R.id.open_tv);
        vipDateTv = (TextView) findViewById(R.id.vipdate_tv);
        agentTv = (TextView) findViewById(R.id.agent);
        recommendTv = (TextView) findViewById(R.id.recommend_tv);
        // Stays hidden until getList or onPageSelected decides, for page 0, whether the member
        // still lacks a recommender.
        recommendTv.setVisibility(View.GONE);
        vipProgressBgIv = (ImageView) findViewById(R.id.vip_level_progressbg_iv);

        viewPager = (WrapContentHeightViewPager) findViewById(R.id.viewpager);
        inflater = getLayoutInflater();
        pageViews = new ArrayList<>();
        // Inflated with no parent. VipLevelPagerAdapter attaches each page to the pager container
        // in instantiateItem and removes it in destroyItem.
        levelOnePage = inflater.inflate(R.layout.v9_vip_level_1, null);
        levelTwoPage = inflater.inflate(R.layout.v9_vip_level_2, null);
        levelFourPage = inflater.inflate(R.layout.v9_vip_level_4, null);
        // Adding order fixes pager positions 0, 1 and 2 and must match the card order built in
        // initVipCards.
        pageViews.add(levelOnePage);
        pageViews.add(levelTwoPage);
        pageViews.add(levelFourPage);
        // Registers each page view with the custom pager under the same index used by pageViews.
        // resetHeight is later called with these positions.
        viewPager.setObjectForPosition(levelOnePage, 0);
        viewPager.setObjectForPosition(levelTwoPage, 1);
        viewPager.setObjectForPosition(levelFourPage, 2);

        // Both page layouts reuse the id buyBtn, so each lookup has to run on its own page view;
        // an activity-level findViewById would not reach these inflated pages.
        buyBtn1 = (Button) levelOnePage.findViewById(R.id.buyBtn);
        buyBtn2 = (Button) levelTwoPage.findViewById(R.id.buyBtn);
        downloadBtn = (Button) levelFourPage.findViewById(R.id.downloadBtn);
        kefuBtn = (Button) levelFourPage.findViewById(R.id.kefuBtn);
        contentIv = (ImageView) levelFourPage.findViewById(R.id.content_iv);

        // The three grids live on the level-one page. Each grid gets its own adapter instance
        // reading one of the item lists filled by populateLevels.
        freeGrid = (MyGridView) levelOnePage.findViewById(R.id.gridView);
        freeAdapter = new FreeItemAdapter();
        freeGrid.setAdapter(freeAdapter);
        courseGrid = (MyGridView) levelOnePage.findViewById(R.id.gridViewCourse);
        courseAdapter = new CourseItemAdapter();
        courseGrid.setAdapter(courseAdapter);
        privilegeGrid = (MyGridView) levelOnePage.findViewById(R.id.gridViewPrivilege);
        privilegeAdapter = new PrivilegeItemAdapter();
        privilegeGrid.setAdapter(privilegeAdapter);

        // The level-two page holds nine agreement sections. Each section has a content image, open
        // and close icons, and a course list, and the groups below follow the same nine-section
        // order.
        contentIvSsed = (ImageView) levelTwoPage.findViewById(R.id.content_iv_ssed);
        contentIvSsjd = (ImageView) levelTwoPage.findViewById(R.id.content_iv_ssjd);
        contentIvSssd = (ImageView) levelTwoPage.findViewById(R.id.content_iv_sssd);
        contentIvSssd = (ImageView) levelTwoPage.findViewById(R.id.content_iv_sssd);
        contentIvNlsp = (ImageView) levelTwoPage.findViewById(R.id.content_iv_nlsp);
        contentIvXdlsp = (ImageView) levelTwoPage.findViewById(R.id.content_iv_xdlsp);
        contentIvOh = (ImageView) levelTwoPage.findViewById(R.id.content_iv_oh);
        contentIvQxsz = (ImageView) levelTwoPage.findViewById(R.id.content_iv_qxsz);
        contentIvQxxx = (ImageView) levelTwoPage.findViewById(R.id.content_iv_qxxx);
        contentIvQxqs = (ImageView) levelTwoPage.findViewById(R.id.content_iv_qxqs);

        contentOpenSsed = (ImageView) levelTwoPage.findViewById(R.id.content_open_ssed);
        contentOpenSsjd = (ImageView) levelTwoPage.findViewById(R.id.content_open_ssjd);
        contentOpenSssd = (ImageView) levelTwoPage.findViewById(R.id.content_open_sssd);
        contentOpenNlsp = (ImageView) levelTwoPage.findViewById(R.id.content_open_nlsp);
        contentOpenXdlsp = (ImageView) levelTwoPage.findViewById(R.id.content_open_xdlsp);
        contentOpenOh = (ImageView) levelTwoPage.findViewById(R.id.content_open_oh);
        contentOpenQxsz = (ImageView) levelTwoPage.findViewById(R.id.content_open_qxsz);
        contentOpenQxxx = (ImageView) levelTwoPage.findViewById(R.id.content_open_qxxx);
        contentOpenQxqs = (ImageView) levelTwoPage.findViewById(R.id.content_open_qxqs);

        contentCloseSsed = (ImageView) levelTwoPage.findViewById(R.id.content_close_ssed);
        contentCloseSsjd = (ImageView) levelTwoPage.findViewById(R.id.content_close_ssjd);
        contentCloseSssd = (ImageView) levelTwoPage.findViewById(R.id.content_close_sssd);
        contentCloseNlsp = (ImageView) levelTwoPage.findViewById(R.id.content_close_nlsp);
        contentCloseXdlsp = (ImageView) levelTwoPage.findViewById(R.id.content_close_xdlsp);
        contentCloseOh = (ImageView) levelTwoPage.findViewById(R.id.content_close_oh);
        contentCloseQxsz = (ImageView) levelTwoPage.findViewById(R.id.content_close_qxsz);
        contentCloseQxxx = (ImageView) levelTwoPage.findViewById(R.id.content_close_qxxx);
        contentCloseQxqs = (ImageView) levelTwoPage.findViewById(R.id.content_close_qxqs);

        // Every RecyclerView receives its own LinearLayoutManager, since RecyclerView rejects a
        // layout manager already attached to another view.
        ssedRv = (RecyclerView) levelTwoPage.findViewById(R.id.course_rv_ssed);
        ssedRv.setLayoutManager(new LinearLayoutManager(this));
        ssedAdapter = new V9VipLevelCourseAdapter(ctx, ssedCourses);
        ssedRv.setAdapter(ssedAdapter);

        ssjdRv = (RecyclerView) levelTwoPage.findViewById(R.id.course_rv_ssjd);
        ssjdRv.setLayoutManager(new LinearLayoutManager(this));
        ssjdAdapter = new V9VipLevelCourseAdapter(ctx, ssjdCourses);
        ssjdRv.setAdapter(ssjdAdapter);

        sssdRv = (RecyclerView) levelTwoPage.findViewById(R.id.course_rv_sssd);
        sssdRv.setLayoutManager(new LinearLayoutManager(this));
        sssdAdapter = new V9VipLevelCourseAdapter(ctx, sssdCourses);
        sssdRv.setAdapter(sssdAdapter);

        nlspRv = (RecyclerView) levelTwoPage.findViewById(R.id.course_rv_nlsp);
        nlspRv.setLayoutManager(new LinearLayoutManager(this));
        nlspAdapter = new V9VipLevelCourseAdapter(ctx, nlspCourses);
        nlspRv.setAdapter(nlspAdapter);

        xdlspRv = (RecyclerView) levelTwoPage.findViewById(R.id.course_rv_xdlsp);
        xdlspRv.setLayoutManager(new LinearLayoutManager(this));
        xdlspAdapter = new V9VipLevelCourseAdapter(ctx, xdlspCourses);
        xdlspRv.setAdapter(xdlspAdapter);

        ohRv = (RecyclerView) levelTwoPage.findViewById(R.id.course_rv_oh);
        ohRv.setLayoutManager(new LinearLayoutManager(this));
        ohAdapter = new V9VipLevelCourseAdapter(ctx, ohCourses);
        ohRv.setAdapter(ohAdapter);

        qxszRv = (RecyclerView) levelTwoPage.findViewById(R.id.course_rv_qxsz);
        qxszRv.setLayoutManager(new LinearLayoutManager(this));
        qxszAdapter = new V9VipLevelCourseAdapter(ctx, qxszCourses);
        qxszRv.setAdapter(qxszAdapter);

        qxxxRv = (RecyclerView) levelTwoPage.findViewById(R.id.course_rv_qxxx);
        qxxxRv.setLayoutManager(new LinearLayoutManager(this));
        qxxxAdapter = new V9VipLevelCourseAdapter(ctx, qxxxCourses);
        qxxxRv.setAdapter(qxxxAdapter);

        qxqsRv = (RecyclerView) levelTwoPage.findViewById(R.id.course_rv_qxqs);
        qxqsRv.setLayoutManager(new LinearLayoutManager(this));
        qxqsAdapter = new V9VipLevelCourseAdapter(ctx, qxqsCourses);
        qxqsRv.setAdapter(qxqsAdapter);
    }

    /**
     * Rebuilds the three tier cards from scratch; clearing first keeps repeated calls from growing
     * the list. Level ids run 1, 2, 4, so page 2 corresponds to level 4, matching the levelId == 4
     * check used for that page.
     */
    public final void initVipCards() {
        cardItems.clear();

        VipLevelCard card1 = new VipLevelCard();
        card1.setLevelId(1);
        card1.setTitle("示例VIP");
        card1.setTopBgRes(R.drawable.vip_level_v8_1_top_bg);
        card1.setCardBgRes(R.drawable.vip_level_v8_1_card_bg);
        card1.setProgressImgRes(R.mipmap.vip_level_v9_1_progress);
        // All three cards use the same drawable for the locked and unlocked backgrounds. On
        // screen, the two states differ only by label text and by whether openTv is visible.
        card1.setLockedBgRes(R.mipmap.vip_level_v9_1_buybg);
        card1.setUnlockedBgRes(R.mipmap.vip_level_v9_1_buybg);
        card1.setToBuyImgRes(R.mipmap.vip_level_v9_1_tobuy);
        card1.setQuanyiImgRes(R.mipmap.vip_level_v9_1_quanyi);
        VipLevelCard card2 = new VipLevelCard();
        card2.setLevelId(2);
        card2.setTitle("AT学员");
        card2.setTopBgRes(R.drawable.vip_level_v8_2_top_bg);
        card2.setCardBgRes(R.drawable.vip_level_v8_2_card_bg);
        card2.setProgressImgRes(R.mipmap.vip_level_v9_2_progress);
        card2.setLockedBgRes(R.mipmap.vip_level_v9_1_buybg);
        card2.setUnlockedBgRes(R.mipmap.vip_level_v9_1_buybg);
        card2.setToBuyImgRes(R.mipmap.vip_level_v9_2_tobuy);
        card2.setQuanyiImgRes(R.mipmap.vip_level_v9_1_quanyi);
        VipLevelCard card3 = new VipLevelCard();
        card3.setLevelId(4);
        card3.setTitle("代理商");
        card3.setTopBgRes(R.drawable.vip_level_v8_3_top_bg);
        card3.setCardBgRes(R.mipmap.vip_level_3_card_bg);
        card3.setProgressImgRes(R.mipmap.vip_level_v9_3_progress);
        card3.setLockedBgRes(R.mipmap.vip_level_v9_1_buybg);
        card3.setUnlockedBgRes(R.mipmap.vip_level_v9_1_buybg);
        card3.setToBuyImgRes(R.mipmap.vip_level_v9_3_tobuy);
        card3.setQuanyiImgRes(R.mipmap.vip_level_v9_1_quanyi);

        // Adding order is page order: card1 for page 0, card2 for page 1, card3 for page 2.
        cardItems.add(card1);
        cardItems.add(card2);
        cardItems.add(card3);
    }

    /**
     * Fills the page-0 grids, attaches the pager adapter, and installs the page-change listener
     * that rebuilds the header on every swipe. It then renders the initial page by hand, because
     * the listener is attached after the initial position is set.
     */
    public final void populateLevels() {
        // Sets the rights link for the starting page directly; only page 0 shows it.
        if (this.selectedPage == 0) {
            quanyiTv.setVisibility(View.VISIBLE);
        } else {
            quanyiTv.setVisibility(View.GONE);
        }
        // ---- Free items (6) ----
        VipLevelItem f1 = new VipLevelItem(); f1.setIconRes(R.mipmap.v9_vip_level_1_free1); f1.setTitleRes(R.string.vip_level_free1); freeItems.add(f1);
        // Adding order matters because each grid click passes its row position as the "num" extra.
        // Six free items therefore map to num values 0 to 5.
        VipLevelItem f2 = new VipLevelItem(); f2.setIconRes(R.mipmap.v9_vip_level_1_free2); f2.setTitleRes(R.string.vip_level_free2); freeItems.add(f2);
        VipLevelItem f3 = new VipLevelItem(); f3.setIconRes(R.mipmap.v9_vip_level_1_free3); f3.setTitleRes(R.string.vip_level_free3); freeItems.add(f3);
        VipLevelItem f4 = new VipLevelItem(); f4.setIconRes(R.mipmap.v9_vip_level_1_free4); f4.setTitleRes(R.string.vip_level_free4); freeItems.add(f4);
        VipLevelItem f5 = new VipLevelItem(); f5.setIconRes(R.mipmap.v9_vip_level_1_free5); f5.setTitleRes(R.string.vip_level_free5); freeItems.add(f5);
        VipLevelItem f6 = new VipLevelItem(); f6.setIconRes(R.mipmap.v9_vip_level_1_free6); f6.setTitleRes(R.string.vip_level_free6); freeItems.add(f6);
        // Tells the grid to rebuild its cells now that freeItems has its six entries.
        freeAdapter.notifyDataSetChanged();

        // ---- Course items (3) ----
        VipLevelItem c1 = new VipLevelItem(); c1.setIconRes(R.mipmap.v9_vip_level_1_course1); c1.setTitleRes(R.string.vip_level_course1); courseItems.add(c1);
        // Three course entries, opened with num values 0 to 2 under type "course".
        VipLevelItem c2 = new VipLevelItem(); c2.setIconRes(R.mipmap.v9_vip_level_1_course2); c2.setTitleRes(R.string.vip_level_course2); courseItems.add(c2);
        VipLevelItem c3 = new VipLevelItem(); c3.setIconRes(R.mipmap.v9_vip_level_1_course3); c3.setTitleRes(R.string.vip_level_course3); courseItems.add(c3);
        courseAdapter.notifyDataSetChanged();

        // ---- Privilege items (6) ----
        VipLevelItem p1 = new VipLevelItem(); p1.setIconRes(R.mipmap.v9_vip_level_1_privilege1); p1.setTitleRes(R.string.vip_level_privilege1); privilegeItems.add(p1);
        // Six privilege entries, opened with num values 0 to 5 under type "privilege".
        VipLevelItem p2 = new VipLevelItem(); p2.setIconRes(R.mipmap.v9_vip_level_1_privilege2); p2.setTitleRes(R.string.vip_level_privilege2); privilegeItems.add(p2);
        VipLevelItem p3 = new VipLevelItem(); p3.setIconRes(R.mipmap.v9_vip_level_1_privilege3); p3.setTitleRes(R.string.vip_level_privilege3); privilegeItems.add(p3);
        VipLevelItem p4 = new VipLevelItem(); p4.setIconRes(R.mipmap.v9_vip_level_1_privilege4); p4.setTitleRes(R.string.vip_level_privilege4); privilegeItems.add(p4);
        VipLevelItem p5 = new VipLevelItem(); p5.setIconRes(R.mipmap.v9_vip_level_1_privilege5); p5.setTitleRes(R.string.vip_level_privilege5); privilegeItems.add(p5);
        VipLevelItem p6 = new VipLevelItem(); p6.setIconRes(R.mipmap.v9_vip_level_1_privilege6); p6.setTitleRes(R.string.vip_level_privilege6); privilegeItems.add(p6);
        privilegeAdapter.notifyDataSetChanged();

        // Attached only after findViews has filled pageViews, because getCount returns
        // pageViews.size() and the pager asks for pages as soon as it has an adapter.
        this.pagerAdapter = new VipLevelPagerAdapter();
        this.viewPager.setAdapter(this.pagerAdapter);
        Log.i("==levelIndex",String.valueOf(this.levelIndex));
        // Called before addOnPageChangeListener, so this jump does not reach onPageSelected. The
        // manual switchView and resetHeight calls at the end of the method cover the starting page
        // instead.
        this.viewPager.setCurrentItem(this.levelIndex);

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
            @Override
            public void onPageScrollStateChanged(int i) {

            }
            // Rebuilds the whole header for the newly selected page. It resets the recommender
            // link and status text, then picks colour, label, backgrounds and openTv visibility
            // per page, shows the expiry date only on page 0, and finishes with switchView and
            // resetHeight. getList repeats this branch logic for the page showing when its
            // response lands.
            @Override
            public void onPageSelected(int position) {
                Log.i("onPageSelected",String.valueOf(position));
                V9VipLevelIndexActivity.this.selectedPage = position;
                viewPager.setCurrentItem(position);
                // The position reported by the pager (0 to 2) indexes cardItems directly.
                VipLevelCard card = cardItems.get(position);
                Log.i("onPageSelected card",card.getTitle());
                // The top background goes on first. switchView, called at the end of this method,
                // then sets the same layout's background to the card's getCardBgRes.
                vipCardBgLl.setBackgroundResource(card.getTopBgRes());
                Log.i("onPageSelected isvalid",String.valueOf(isValid));
                Log.i("onPageSelected levelId",String.valueOf(levelId));
                // Clears the recommender link and status text first, so the branches below start
                // from a neutral state on every swipe.
                recommendTv.setVisibility(View.GONE);
                unbuyTv.setText("");
                // Page 0 follows the plain VIP flag. Unlocked shows the unlocked background and
                // hides openTv. Locked shows the locked background and the card's to-buy image on
                // openTv.
                if (V9VipLevelIndexActivity.this.selectedPage == 0) {
                    if (isVip) {
                        unbuyTv.setTextColor(Color.parseColor("#6480EA"));
                        unbuyTv.setBackgroundResource(cardItems.get(V9VipLevelIndexActivity.this.selectedPage).getUnlockedBgRes());
                        unbuyTv.setText("已开通");
                        openTv.setVisibility(View.INVISIBLE);

                        try {
                            // Shows the expiry only when userInfo reports isVip true and carries a
                            // non-null endDate; dashes become slashes, e.g. YYYY-MM-DD is shown as
                            // YYYY/MM/DD. A null userInfo throws inside the try, so the date view
                            // keeps its previous visibility.
                            if (userInfo.has("isVip") && !userInfo.isNull("isVip")&& userInfo.getBoolean("isVip")
                                    && userInfo.has("endDate") && !userInfo.isNull("endDate")) {
                                vipDateTv.setVisibility(View.VISIBLE);
                                vipDateTv.setText("有效期至：" + userInfo.getString("endDate").replace("-", "/"));
                            } else {
                                vipDateTv.setVisibility(View.INVISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        unbuyTv.setTextColor(Color.parseColor("#6480EA"));
                        unbuyTv.setText("未开通");
                        unbuyTv.setBackgroundResource(cardItems.get(V9VipLevelIndexActivity.this.selectedPage).getLockedBgRes());
                        openTv.setBackgroundResource(cardItems.get(V9VipLevelIndexActivity.this.selectedPage).getToBuyImgRes());
                        openTv.setVisibility(View.VISIBLE);
                    }
                    // A blank agentName or the text "null" means no recommender. The bind link
                    // appears and the agent line hides. Otherwise the agent line shows the name
                    // after its prefix.
                    if (StringUtils.isBlank(agentName) || "null".equals(agentName)) {
                        Log.i("recommend_tv11",String.valueOf(agentName));
                        recommendTv.setVisibility(View.VISIBLE);
                        agentTv.setVisibility(View.GONE);
                    } else {
                        Log.i("recommend_tv22",String.valueOf(agentName));
                        recommendTv.setVisibility(View.GONE);
                        agentTv.setVisibility(View.VISIBLE);
                        agentTv.setText("推荐人："+agentName);
                    }
                } else if (V9VipLevelIndexActivity.this.selectedPage == 1) {
                    // Page 1 unlocks for levelId 3 or higher, so a level-4 member also sees it as
                    // unlocked, while levelId 2 sees it as locked.
                    unbuyTv.setTextColor(Color.parseColor("#802FA6"));
                    if (isValid && levelId >= 3) {
                        unbuyTv.setText("已开通");
                        unbuyTv.setBackgroundResource(cardItems.get(V9VipLevelIndexActivity.this.selectedPage).getUnlockedBgRes());
                        openTv.setVisibility(View.INVISIBLE);
                    } else {
                        unbuyTv.setText("未开通");
                        unbuyTv.setBackgroundResource(cardItems.get(V9VipLevelIndexActivity.this.selectedPage).getLockedBgRes());
                        openTv.setBackgroundResource(cardItems.get(V9VipLevelIndexActivity.this.selectedPage).getToBuyImgRes());
                        openTv.setVisibility(View.VISIBLE);
                    }
                    // Only page 0 carries an expiry date. The tier pages hide it so a date left
                    // over from page 0 does not remain visible.
                    vipDateTv.setVisibility(View.INVISIBLE);
                } else if (V9VipLevelIndexActivity.this.selectedPage == 2) {
                    unbuyTv.setTextColor(Color.parseColor("#6F8427"));
                    // Page 2 unlocks only for levelId exactly 4. Both branches set openTv
                    // visibility explicitly, so swiping back and forth leaves no stale state.
                    if (isValid && levelId == 4) {
                        unbuyTv.setText("已开通");
                        unbuyTv.setBackgroundResource(cardItems.get(V9VipLevelIndexActivity.this.selectedPage).getUnlockedBgRes());
                        openTv.setVisibility(View.INVISIBLE);
                    } else {
                        unbuyTv.setText("未开通");
                        unbuyTv.setBackgroundResource(cardItems.get(V9VipLevelIndexActivity.this.selectedPage).getLockedBgRes());
                        openTv.setBackgroundResource(cardItems.get(V9VipLevelIndexActivity.this.selectedPage).getToBuyImgRes());
                        openTv.setVisibility(View.VISIBLE);
                    }
                    vipDateTv.setVisibility(View.INVISIBLE);
                }
                // Repeats the page-0-only rule for the rights link after each swipe.
                if (V9VipLevelIndexActivity.this.selectedPage == 0) {
                    quanyiTv.setVisibility(View.VISIBLE);
                } else {
                    quanyiTv.setVisibility(View.GONE);
                }
                // Loads the page's card art and remote images, then lets the pager recompute its
                // height for the new page's content.
                V9VipLevelIndexActivity.this.switchView(position);
                viewPager.resetHeight(position);
            }
        });

        fetchCourseJson();
        // Covers the starting page, which received no onPageSelected call because the listener was
        // attached after setCurrentItem.
        this.switchView(this.levelIndex);
        viewPager.resetHeight(this.levelIndex);
    }

    /**
     * Wires every tap target. The header and page buttons route to purchase, customer service or
     * agreement screens. The nine open icons route to agreement web pages. The recommender link
     * starts the bind screen for a result.
     */
    public final void bindClickListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the screen was reached with flag "splash", MainActivity is started first so
                // back leads there; otherwise the activity just finishes.
                if("splash".equals(flag)){
                    Intent intent = new Intent().setClass(ctx, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });

        kefuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKefu();
            }
        });

        // Paid members go to the rights screen with selectedPage, the page on screen. Everyone else
        // goes to the same purchase route as the open button.
        quanyiTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CrashApplication.isPaidMember()){
                    Intent i = new Intent(getApplicationContext(), V9VipLevelQyActivity.class);
                    i.putExtra("levelIndex", selectedPage);
                    startActivity(i);
                }else {
                    toBuy();
                }
            }
        });

        // Goes through toBuy, so the destination follows the page currently selected, not the page
        // on which the button was first shown.
        openTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBuy();
            }
        });

        // Always starts the level purchase screen with productType "level", the same target toBuy
        // picks for page 0, without checking selectedPage.
        buyBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open purchase flow for Level 1 VIP
                Intent i = new Intent(getApplicationContext(), V9BuyVipActivity.class);
                i.putExtra("productType", "level");
                startActivity(i);
            }
        });

        buyBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBuy();
            }
        });

        kefuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showKefu();
            }
        });

        // Opens the bundled agreement PDF through openAgreement.
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAgreement();
            }
        });

        // Each open icon builds an upper-cased agreement code from its AgreementType value and a
        // localized title, then hands both to toXyDetail. The eight listeners below repeat this
        // pattern with their own enum constant and title.
        contentOpenSsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = AgreementType.SSED.getValue().toUpperCase();
                String title = getString(R.string.xy_ssed);

                toXyDetail(code, title);
            }
        });
        contentOpenSsjd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = AgreementType.SSJD.getValue().toUpperCase();
                String title = getString(R.string.xy_ssjd);

                toXyDetail(code, title);
            }
        });
        contentOpenSssd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = AgreementType.SSSD.getValue().toUpperCase();
                String title = getString(R.string.xy_sssd);

                toXyDetail(code, title);
            }
        });
        contentOpenNlsp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = AgreementType.NLSP.getValue().toUpperCase();
                String title = getString(R.string.xy_nlsp);

                toXyDetail(code, title);
            }
        });
        contentOpenXdlsp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = AgreementType.XDLSP.getValue().toUpperCase();
                String title = getString(R.string.xy_xdlsp);

                toXyDetail(code, title);
            }
        });
        contentOpenOh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The section named oh uses the OHCARD enum constant and the xy_ohcard title.
                String code = AgreementType.OHCARD.getValue().toUpperCase();
                String title = getString(R.string.xy_ohcard);

                toXyDetail(code, title);
            }
        });
        contentOpenQxsz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = AgreementType.QXSZ.getValue().toUpperCase();
                String title = getString(R.string.xy_qxsz);

                toXyDetail(code, title);
            }
        });
        contentOpenQxxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = AgreementType.QXXX.getValue().toUpperCase();
                String title = getString(R.string.xy_qxxx);

                toXyDetail(code, title);
            }
        });
        contentOpenQxqs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = AgreementType.QXQS.getValue().toUpperCase();
                String title = getString(R.string.xy_qxqs);

                toXyDetail(code, title);
            }
        });
        // Started with request code 2. onActivityResult, however, reacts to result code 2, so the
        // refresh depends on the value the bind screen returns.
        recommendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent localIntent = new Intent(ctx, V10UserRecommenderBindActivity.class);
                startActivityForResult(localIntent, 2);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Dispatches on resultCode and ignores requestCode, so any child activity that returns 2
        // triggers getList. A fresh status response then redraws the header, including the
        // recommender line.
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("resultCode",String.valueOf(resultCode));
        switch (resultCode)
        {
            case 2:
                getList();
                break;
        }
    }
    /**
     * Applies a 12 dip text size and the parsed colour to the characters from start (inclusive) to
     * end (exclusive). Example: text "abc", start 0, end 1 styles only "a". A bad range or colour
     * string throws and is caught; if only the colour fails, the size span is already set and
     * stays.
     */
    public final SpannableString buildColoredSpan(String text, String colorHex, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        try {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(12, true);
            spannableString.setSpan(sizeSpan, start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(colorHex));
            spannableString.setSpan(colorSpan, start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }
    /**
     * Passes a display name and a PDF URL to V9PDFViewActivity, which handles the download and
     * display.
     */
    public final void openAgreement() {
        Intent intent = new Intent(getApplicationContext(), V9PDFViewActivity.class);
        intent.putExtra("name", "AT代理商协议");
        intent.putExtra("url", "https://cdn.app-host.example/upload/app/pdf/ATDLSXYV4.0.pdf");

        startActivity(intent);
    }

    /**
     * Fetches the full member record for the current uid. It caches the user JSON, merges in
     * isSubcompanyDeputy when the server sends it, and fills avatar, nickname and VIP status
     * views. Only the request object is built here; results arrive in the onError and onSuccess
     * overrides.
     */
    public void getServerUser() {
        String url = UrlBuilder.appendAppParams("https://api.app-host.example/apiv3/app/uc/member/info/v9/getFull/"
                + CrashApplication.getInstance().getUid());

        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                JSONObject userJsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // The user record is read as a string first, so it can be cached as-is when
                    // isSubcompanyDeputy is null or absent.
                    jsonObject = jsonObject.getJSONObject("data");
                    String userString = jsonObject.getString("user");
                    // When present, isSubcompanyDeputy moves from the data level into the user
                    // object, so the cached copy carries it as well.
                    if (!jsonObject.isNull("isSubcompanyDeputy")) {
                        userJsonObject = jsonObject.getJSONObject("user");
                        userJsonObject.put("isSubcompanyDeputy", jsonObject.getBoolean("isSubcompanyDeputy"));
                        userString = userJsonObject.toString();
                    }

                    // Caches the user JSON under LOCAL_USER_INFOS. onResume reads that key, so
                    // later resumes parse the cache instead of calling this method.
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userString);

                    userInfo = new JSONObject(userString);
                    // photoM may be absolute or a path. Values starting with "http" load as given,
                    // and others are prefixed with the image host.
                    if (userInfo.getString("photoM").startsWith("http")) {
                        ImageLoader.getInstance().displayImage(userInfo.getString("photoM"), avatarIv, displayOptions);
                    } else {
                        ImageLoader.getInstance().displayImage("https://oss.app-host.example" + userInfo.getString("photoM"), avatarIv, displayOptions);
                    }
                    nicknameTv.setText(userInfo.getString("nickname"));
                    // The expiry text comes from splitting endDate on "-" into year, month and day
                    // pieces. A value with fewer than three parts throws
                    // ArrayIndexOutOfBoundsException, which the outer catch absorbs, leaving the
                    // status text unchanged.
                    if (userInfo.has("isVip") && !userInfo.isNull("isVip")&& userInfo.has("endDate")
                            && !userInfo.isNull("endDate")) {
                        String endDate = userInfo.getString("endDate");
                        if(userInfo.getBoolean("isVip")) {
                            vipStatusTv.setText(endDate.split("-")[0] + "年" + endDate.split("-")[1] + "月" + endDate.split("-")[2] + "日到期");
                        }else{
                           vipStatusTv.setText(getString(R.string.vip_no));
                        }
                    } else {
                        vipStatusTv.setText(getString(R.string.vip_no));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Requests the membership index for the current uid. The request adds source and app version
     * to the query, then passes the URL through UrlBuilder.appendAppParams. On success it stores
     * the tier flags and agent name and redraws the header for whichever page is selected.
     */
    public void getList() {
        String url = UrlBuilder.appendAppParams("https://api.app-host.example/apiv3/app/a2i/ms/membership/index/"
                + CrashApplication.getInstance().getUid()
                + "?source=Android&appversion=" + getString(R.string.app_version_name));
        Log.i("url=",url);

        new AuthRequest(this.ctx, Request.Method.GET, url, "recharge", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // Hides the spinner on failure as well as success, so a failed request does not
                // leave the spinner visible.
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("aaa",response);
                loadingBar.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(response);
                    // A code of 0 marks success; any other code shows the server's message as a
                    // toast. Reading data.memberLevel, data.vip or data.agent1 throws if a key is
                    // missing, and the catch then leaves earlier values and views in place.
                    if (obj.getInt("code") == 0) {
                        JSONObject section = obj.getJSONObject("data").getJSONObject("memberLevel");
                        isValid = section.getBoolean("isvalid");
                        levelId = section.getInt("levelId");
                        section = obj.getJSONObject("data").getJSONObject("vip");
                        isVip = section.getBoolean("isVip");
                        section = obj.getJSONObject("data").getJSONObject("agent1");
                        agentName = section.getString("name");

                        recommendTv.setVisibility(View.GONE);
                        unbuyTv.setText("");
                        // The response can land after the user has swiped, so the header branch is
                        // chosen from selectedPage at arrival time rather than the starting page.
                        if (V9VipLevelIndexActivity.this.selectedPage == 0) {
                            unbuyTv.setTextColor(Color.parseColor("#6480EA"));
                            if (isVip) {
                                unbuyTv.setBackgroundResource(cardItems.get(V9VipLevelIndexActivity.this.selectedPage).getUnlockedBgRes());
                                unbuyTv.setText("已开通");

                                openTv.setVisibility(View.INVISIBLE);
                                try {
                                    // Same expiry rule as in onPageSelected; this depends on
                                    // userInfo having been loaded by onResume or getServerUser
                                    // before this response.
                                    if (userInfo.has("isVip") && !userInfo.isNull("isVip")&& userInfo.getBoolean("isVip")
                                            && userInfo.has("endDate") && !userInfo.isNull("endDate")) {
                                        vipDateTv.setVisibility(View.VISIBLE);
                                        vipDateTv.setText("有效期至：" + userInfo.getString("endDate").replace("-", "/"));
                                    } else {
                                        vipDateTv.setVisibility(View.INVISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                unbuyTv.setBackgroundResource(cardItems.get(V9VipLevelIndexActivity.this.selectedPage).getLockedBgRes());
                                unbuyTv.setText("未开通");

                                openTv.setBackgroundResource(cardItems.get(V9VipLevelIndexActivity.this.selectedPage).getToBuyImgRes());
                            }
                            // Same recommender rule as on swipe: blank or "null" shows the bind
                            // link, otherwise the agent name appears.
                            if (StringUtils.isBlank(agentName)||"null".equals(agentName)) {
                                Log.i("recommend_tv",String.valueOf(agentName));
                                recommendTv.setVisibility(View.VISIBLE);
                                agentTv.setVisibility(View.GONE);
                            } else {
                                Log.i("recommend_tv2",String.valueOf(agentName));
                                recommendTv.setVisibility(View.GONE);
                                agentTv.setVisibility(View.VISIBLE);
                                agentTv.setText("推荐人："+agentName);
                            }
                        } else if (V9VipLevelIndexActivity.this.selectedPage == 1) {
                            recommendTv.setVisibility(View.GONE);
                            unbuyTv.setTextColor(Color.parseColor("#802FA6"));
                            // Same thresholds as the swipe handler: page 1 unlocks at levelId 3 or
                            // more, page 2 only at levelId 4.
                            if (isValid && levelId >= 3) {
                                unbuyTv.setBackgroundResource(cardItems.get(V9VipLevelIndexActivity.this.selectedPage).getUnlockedBgRes());
                                unbuyTv.setText("已开通");
                                openTv.setVisibility(View.INVISIBLE);
                            } else {
                                unbuyTv.setBackgroundResource(cardItems.get(V9VipLevelIndexActivity.this.selectedPage).getLockedBgRes());
                                unbuyTv.setText("未开通");
                                openTv.setBackgroundResource(cardItems.get(V9VipLevelIndexActivity.this.selectedPage).getToBuyImgRes());
                            }
                            vipDateTv.setVisibility(View.INVISIBLE);
                        } else if (V9VipLevelIndexActivity.this.selectedPage == 2) {
                            recommendTv.setVisibility(View.GONE);
                            unbuyTv.setTextColor(Color.parseColor("#6F8427"));
                            if (isValid && levelId == 4) {
                                unbuyTv.setBackgroundResource(cardItems.get(V9VipLevelIndexActivity.this.selectedPage).getUnlockedBgRes());
                                unbuyTv.setText("已开通");
                                openTv.setVisibility(View.INVISIBLE);
                            } else {
                                unbuyTv.setBackgroundResource(cardItems.get(V9VipLevelIndexActivity.this.selectedPage).getLockedBgRes());
                                unbuyTv.setText("未开通");
                                openTv.setBackgroundResource(cardItems.get(V9VipLevelIndexActivity.this.selectedPage).getToBuyImgRes());
                            }
                            vipDateTv.setVisibility(View.INVISIBLE);
                        }

                        if (V9VipLevelIndexActivity.this.selectedPage == 0) {
                            quanyiTv.setVisibility(View.VISIBLE);
                        } else {
                            quanyiTv.setVisibility(View.GONE);
                        }

                        // Hides the level-one purchase button once the member is VIP.
                        if (isVip) {
                            buyBtn1.setVisibility(View.GONE);
                        }
                        // Hides the level-two purchase button only when levelId is exactly 2. The
                        // levelId 3 branch makes no change.
                        if (levelId == 2) {
                            buyBtn2.setVisibility(View.GONE);
                        } else if (levelId == 3) {
                        } else if (levelId == 4) {
                            level4HintTv.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-zero code shows the server's message. The tier fields keep their
                        // previous values, defaults included.
                        Toast.makeText(ctx, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // notify the pager adapter that its data changed
                    pagerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Applies the card background and progress image for the given page (0 to 2), then loads
     * remote artwork. Page 1 loads nine section images into the level-two content views, page 2
     * loads one image into contentIv, and page 0 loads none.
     */
    public void switchView(int position) {
        vipCardBgLl.setBackgroundResource(cardItems.get(position).getCardBgRes());
        // getDrawable is called with a boxed Integer, so a card whose progress image was never set
        // would throw when it unboxes.
        vipProgressBgIv.setImageDrawable(getResources().getDrawable(cardItems.get(position).getProgressImgRes()));
        for(int i=0;i<3;i++){
            if (position==0) {
            }else if (position==1) {
                // Glide.with on an Activity context ties each load to this activity's lifecycle,
                // so pending loads stop when the screen is destroyed.
                Glide.with(this.ctx)
                        .load("https://oss.app-host.example/upload/app/viplevel2501/img/ssed.png")
                        .into(contentIvSsed);
                Glide.with(this.ctx)
                        .load("https://oss.app-host.example/upload/app/viplevel2501/img/ssjd.png")
                        .into(contentIvSsjd);
                Glide.with(this.ctx)
                        .load("https://oss.app-host.example/upload/app/viplevel2501/img/sssd.png")
                        .into(contentIvSssd);
                Glide.with(this.ctx)
                        .load("https://oss.app-host.example/upload/app/viplevel2501/img/qxsz.png")
                        .into(contentIvQxsz);
                Glide.with(this.ctx)
                        .load("https://oss.app-host.example/upload/app/viplevel2501/img/qxxx.png")
                        .into(contentIvQxxx);
                Glide.with(this.ctx)
                        .load("https://oss.app-host.example/upload/app/viplevel2501/img/qxqs.png")
                        .into(contentIvQxqs);
                Glide.with(this.ctx)
                        .load("https://oss.app-host.example/upload/app/viplevel2501/img/nlsp.png")
                        .into(contentIvNlsp);
                Glide.with(this.ctx)
                        .load("https://oss.app-host.example/upload/app/viplevel2501/img/xdlsp.png")
                        .into(contentIvXdlsp);
                Glide.with(this.ctx)
                        .load("https://oss.app-host.example/upload/app/viplevel2501/img/oh.png")
                        .into(contentIvOh);
            }else if (position==2) {
                Glide.with(this.ctx)
                        .load("https://oss.app-host.example/upload/app/viplevel2407/viplevel_content_5.png")
                        .into(contentIv);
            }
        }
    }

    public void fetchCourseJson() {
    }

    /**
     * Clears dst, then maps each JSON object in list to a VipLevelCourseItem with Jackson,
     * ignoring unknown fields. Entries equal to one already added are skipped, with equality
     * judged by VipLevelCourseItem.equals. Example: three objects where the third equals the first
     * leave two items. A parse failure stops the loop and keeps the items added before it.
     */
    public final void parseCourseList(JSONArray list, ArrayList<VipLevelCourseItem> dst) {
        dst.clear();
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int n = list.length();
            for (int i = 0; i < n; i++) {
                String jsonData = list.getJSONObject(i).toString();
                VipLevelCourseItem inventoryBean = objectMapper.readValue(jsonData, VipLevelCourseItem.class);
                if (!dst.contains(inventoryBean)) {
                    dst.add(inventoryBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the purchase route by selectedPage. Page 0 opens the level purchase screen with
     * productType "level". Indexes 1 to 4 open MainActivityV9 with page "xy". Any other index
     * starts nothing.
     */
    public void toBuy() {
        if (V9VipLevelIndexActivity.this.selectedPage == 0) {
            Intent i = new Intent(getApplicationContext(), V9BuyVipActivity.class);
            i.putExtra("productType", "level");
            startActivity(i);
        } else if (V9VipLevelIndexActivity.this.selectedPage == 1) {
            Intent i = new Intent(this.ctx, MainActivityV9.class);
            i.putExtra("page", "xy");
            startActivity(i);
        } else if (V9VipLevelIndexActivity.this.selectedPage == 2) {
            Intent i = new Intent(this.ctx, MainActivityV9.class);
            i.putExtra("page", "xy");
            startActivity(i);
        } else if (V9VipLevelIndexActivity.this.selectedPage == 3) {
            Intent i = new Intent(this.ctx, MainActivityV9.class);
            i.putExtra("page", "xy");
            startActivity(i);
        } else if (V9VipLevelIndexActivity.this.selectedPage == 4) {
            Intent i = new Intent(this.ctx, MainActivityV9.class);
            i.putExtra("page", "xy");
            startActivity(i);
        }
    }

    /**
     * Creates a WeChat API handle for the app id. When WeChat is installed, it sends an open
     * customer-service chat request carrying the corp id and service URL; otherwise it shows a
     * "not installed" toast. The header text and the level-four button both route here.
     */
    public void showKefu() {
        Log.i("show=====","show");
        IWXAPI api = WXAPIFactory.createWXAPI(ctx, "YOUR_WECHAT_APP_ID");
        if (api.isWXAppInstalled()) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_CORP_ID";
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
            api.sendReq(req);
        } else {
            Toast.makeText(ctx, getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One grid cell's icon and title as resource ids. The adapters resolve titleRes through
     * ctx.getString when binding a row.
     */
    public class VipLevelItem {
        public int iconRes;
        public int titleRes;

        public int getIconRes() {
            return iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public void setTitleRes(int titleRes) {
            this.titleRes = titleRes;
        }
    }

    /**
     * Serves the fixed views in pageViews rather than creating pages, so the pager shows exactly
     * the three inflated layouts. getItemPosition is not overridden, so its default keeps existing
     * pages in place when notifyDataSetChanged runs, and status changes reach the screen only
     * through direct view updates.
     */
    public class VipLevelPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        // page count
        @Override
        public int getCount() {
            return pageViews.size();
        }

        // instantiate the page at the given position
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored view to the container and returns that same view as the page key,
            // which is what makes the identity check in isViewFromObject hold.
            Log.e("TAGinstantiateItem", position + "");
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        // destroy the page at the given position
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view but keeps it in pageViews, so instantiateItem can add the same
            // view again when the page returns.
            container.removeView(pageViews.get(position));
        }

        // whether the page view belongs to the given object
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returned the view itself as the
            // key.
            return view == object;
        }
    }

    /**
     * Binds freeItems to the level-one grid. Each cell opens V9VipLevelQuanyiActivity with type
     * "free" and the cell's position as "num".
     */
    public class FreeItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return freeItems.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return freeItems.get(position);
        }

        /**
         * Recycles the cell view and its holder via setTag. The click listener is replaced on
         * every bind, so a recycled cell opens the position it now shows rather than the one it
         * was first built for.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FreeItemViewHolder holder;
            if (convertView == null) {
                holder = new FreeItemViewHolder();
                convertView = LayoutInflater.from(ctx).inflate(R.layout.v9_vip_level_item_free, parent, false);
                holder.iconIv = (ImageView) convertView.findViewById(R.id.icon);
                holder.titleTv = (TextView) convertView.findViewById(R.id.title);
                holder.clickLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                convertView.setTag(holder);
            } else {
                holder = (FreeItemViewHolder) convertView.getTag();
            }
            holder.iconIv.setImageResource(freeItems.get(position).getIconRes());
            holder.titleTv.setText(ctx.getString(freeItems.get(position).getTitleRes()));
            holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, V9VipLevelQuanyiActivity.class);
                    intent.putExtra("type", "free");
                    intent.putExtra("num", position);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the three child views of one cell, so recycled cells skip repeated findViewById
         * calls.
         */
        public class FreeItemViewHolder {
            public ImageView iconIv;
            public TextView titleTv;
            public LinearLayout clickLayout;
        }
    }

    /**
     * Binds courseItems with the same item layout as the free grid. Clicks pass type "course".
     */
    public class CourseItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return courseItems.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return courseItems.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CourseItemViewHolder holder;
            if (convertView == null) {
                holder = new CourseItemViewHolder();
                convertView = LayoutInflater.from(ctx).inflate(R.layout.v9_vip_level_item_free, parent, false);
                holder.iconIv = (ImageView) convertView.findViewById(R.id.icon);
                holder.titleTv = (TextView) convertView.findViewById(R.id.title);
                holder.clickLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                convertView.setTag(holder);
            } else {
                holder = (CourseItemViewHolder) convertView.getTag();
            }
            holder.iconIv.setImageResource(courseItems.get(position).getIconRes());
            holder.titleTv.setText(ctx.getString(courseItems.get(position).getTitleRes()));
            // The title is set but then hidden, so course cells show only their icons.
            holder.titleTv.setVisibility(View.GONE);
            holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     Intent intent = new Intent(ctx, V9VipLevelQuanyiActivity.class);
                     intent.putExtra("type", "course");
                     intent.putExtra("num", position);
                     startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Holder for a course cell, mirroring the free-item holder.
         */
        public class CourseItemViewHolder {
            public ImageView iconIv;
            public TextView titleTv;
            public LinearLayout clickLayout;
        }
    }

    /**
     * Binds privilegeItems with the shared item layout. Clicks pass type "privilege" with the row
     * position as "num".
     */
    public class PrivilegeItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return privilegeItems.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return privilegeItems.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PrivilegeItemViewHolder holder;

            if (convertView == null) {
                holder = new PrivilegeItemViewHolder();
                convertView = LayoutInflater.from(ctx).inflate(R.layout.v9_vip_level_item_free, parent, false);
                holder.iconIv = (ImageView) convertView.findViewById(R.id.icon);
                holder.titleTv = (TextView) convertView.findViewById(R.id.title);
                holder.clickLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                convertView.setTag(holder);
            } else {
                holder = (PrivilegeItemViewHolder) convertView.getTag();
            }

            holder.iconIv.setImageResource(privilegeItems.get(position).getIconRes());
            holder.titleTv.setText(ctx.getString(privilegeItems.get(position).getTitleRes()));
            holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, V9VipLevelQuanyiActivity.class);
                    intent.putExtra("type", "privilege");
                    intent.putExtra("num", position);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Holder for a privilege cell, mirroring the other two holders.
         */
        public class PrivilegeItemViewHolder {
            public ImageView iconIv;
            public TextView titleTv;
            public LinearLayout clickLayout;
        }
    }

    /**
     * Refreshes userInfo on every resume. A blank LOCAL_USER_INFOS cache triggers a server fetch,
     * and otherwise the cached JSON is parsed; a parse failure leaves the previous userInfo
     * untouched.
     */
    @Override
    public void onResume() {
        super.onResume();
        String localUserInfo = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        if (!StringUtils.isNotBlank(localUserInfo)) {
            getServerUser();
        } else {
            try {
                userInfo = new JSONObject(localUserInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports this activity's start to the Countly analytics instance, which is paired with the
     * onStop call below.
     */
    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Forces fontScale to 1.0, so text on this screen ignores the system font size setting. The
     * configuration is rewritten only when the scale differs, which keeps repeated getResources
     * calls cheap after the first correction.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config_object = res.getConfiguration();
            if (config_object != null && config_object.fontScale != 1.0f) {
                config_object.fontScale = 1.0f;
                res.updateConfiguration(config_object, res.getDisplayMetrics());
            }
        }
        return res;
    }
    /**
     * Handles a first back press, repeat count 0, the same way as the back button: with flag
     * "splash" it starts MainActivity, then finishes. The event is then still passed to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if("splash".equals(flag)){
                Intent intent = new Intent().setClass(ctx, MainActivity.class);
                startActivity(intent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Reuses one lazily created dialog and shows it only if it is not already showing, so repeated
     * calls do not stack dialogs.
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
     * Opens the agreement web page for an upper-case code. The view URL is the agreement base plus
     * the code, and the share URL uses the share path plus the code with the current uid as refid.
     * isShare true enables sharing in V9TravelWebViewActivity.
     */
    public void toXyDetail(String code, String title) {
        Intent mIntent = new Intent(this.ctx, V9TravelWebViewActivity.class);
        mIntent.putExtra("url", "https://wx.app-host.example/atxy/" + code);
        mIntent.putExtra("title", title);
        mIntent.putExtra("shareUrl", "https://wx.app-host.example/atxy/wx/" + code + "?refid=" + CrashApplication.getInstance().getUid());
        mIntent.putExtra("isShare", true);
        ctx.startActivity(mIntent);
    }
}
