/*
 * Shows a membership-level introduction screen as three swipeable pages, with a header card whose
 * artwork and buy buttons follow the page on screen. onCreate must run findViews,
 * bindClickListeners, initLevelCards and populateItems in that order: listeners and adapters need
 * the views, and the pager callbacks index levelCards by page position. The page index lives in
 * currentLevel and is the shared state behind the header, toBuy and the benefits link. getList
 * fetches the member's status into isVip, isValid and levelId, fetchCourseJson refills ten course
 * lists on the second page, and onResume or getServerUser supply the cached user JSON read for the
 * expiry date.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
import app.util.FadeInDisplayListener;
import app.util.UrlBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Nullable;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.viplevel.VipLevelCourseItem;
import net.syrivik.mima96.ui.CircleImageView;
import net.syrivik.mima96.ui.MyGridView;
import net.syrivik.mima96.ui.ObservableScrollView;
import net.syrivik.mima96.ui.WrapContentHeightViewPager;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter4.VipLevelCourseAdapter;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ly.count.android.sdk.Countly;

/**
 * VIP等级介绍页
 */
public class VipLevelIndexActivity extends Activity {
    private Context context;
    /**
     * Taken from the intent's "flag" extra and may be null when the extra is absent. When it
     * equals "splash", both back paths start MainActivity before finishing.
     */
    private String flag = "";

    private ProgressBar progressBar;
    private ImageButton backBtn;

    private RelativeLayout topBgLayout;
    private LinearLayout cardBgLayout;
    private TextView unbuyTv, quanyiTv, openTv, vipDateTv, agentTv;
    private ImageView progressBgIv;

    private WrapContentHeightViewPager viewPager;

    private LayoutInflater inflater;
    private ArrayList<View> pageViews;
    private View page1View, page2View, page3View, page4View, page5View;
    /**
     * Initial page index from the intent's "levelIndex" extra. It must fall in 0..2, because
     * pageViews and levelCards each hold three entries and switchView indexes levelCards with it.
     */
    private int levelIndex = 0;

    private TextView page1BuyBtn, page2BuyBtn, page3BuyBtn, page4BuyBtn, page5BuyBtn;
    private ImageView page4ContentIv;

    private MyGridView freeGridView, courseGridView, privilegeGridView;
    private FreeAdapter freeAdapter;
    private CourseAdapter courseAdapter;
    private PrivilegeAdapter privilegeAdapter;

    // 课程分类内容图
    private ImageView ssedIv, ssjdIv, sssdIv, nlspIv, xdlspIv, ohIv, qxszxIv, qxxxIv, qxqsIv, qxjzdIv;

    // 展开图标
    private ImageView ssedOpenIv, ssjdOpenIv, sssdOpenIv, nlspOpenIv, xdlspOpenIv, ohOpenIv;
    private ImageView qxszxOpenIv, qxxxOpenIv, qxqsOpenIv, qxjzdOpenIv;

    // 收起图标
    private ImageView ssedCloseIv, ssjdCloseIv, sssdCloseIv, nlspCloseIv, xdlspCloseIv, ohCloseIv;
    private ImageView qxszxCloseIv, qxxxCloseIv, qxqsCloseIv, qxjzdCloseIv;

    // 课程列表
    private RecyclerView ssedCourseRv, ssjdCourseRv, sssdCourseRv, nlspCourseRv, xdlspCourseRv, ohCourseRv;
    private RecyclerView qxszxCourseRv, qxxxCourseRv, qxqsCourseRv, qxjzdCourseRv;
    private VipLevelCourseAdapter ssedAdapter, ssjdAdapter, sssdAdapter, nlspAdapter, xdlspAdapter, ohAdapter;
    private VipLevelCourseAdapter qxszxAdapter, qxxxAdapter, qxqsAdapter, qxjzdAdapter;

    private boolean isLoaded = false;

    /**
     * Pager position of the page on screen, starting at levelIndex and updated in onPageSelected.
     * It indexes levelCards and drives toBuy; it is not the server's level id, which is kept in
     * levelId.
     */
    private int currentLevel = 0;
    /**
     * isVip, isValid and levelId keep these defaults until getList succeeds, so header buttons
     * built before the response treat the user as a non-member at level 1.
     */
    private Boolean isVip = false;
    private Boolean isValid = false;
    private Integer levelId = 1;

    /**
     * Parsed user JSON, set from the cached string in onResume or by getServerUser. Every read of
     * it sits inside a try, so a null or incomplete object only skips the expiry-date text.
     */
    private JSONObject userInfo;
    private Member member;

    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private View dialogView;
    private DisplayImageOptions imageOptions;

    private String agentName;

    // 等级卡片数据
    private List<LevelCard> levelCards = new ArrayList<>();

    // 免费项目数据
    private ArrayList<GridItem> freeItems = new ArrayList<>();
    // 专业课程数据
    private ArrayList<GridItem> courseItems = new ArrayList<>();
    // 其他特权数据
    private ArrayList<GridItem> privilegeItems = new ArrayList<>();

    // 课程列表数据
    private ArrayList<VipLevelCourseItem> ssedCourses = new ArrayList<>();
    private ArrayList<VipLevelCourseItem> ssjdCourses = new ArrayList<>();
    private ArrayList<VipLevelCourseItem> sssdCourses = new ArrayList<>();
    private ArrayList<VipLevelCourseItem> nlspCourses = new ArrayList<>();
    private ArrayList<VipLevelCourseItem> xdlspCourses = new ArrayList<>();
    private ArrayList<VipLevelCourseItem> ohCourses = new ArrayList<>();
    private ArrayList<VipLevelCourseItem> qxszxCourses = new ArrayList<>();
    private ArrayList<VipLevelCourseItem> qxxxCourses = new ArrayList<>();
    private ArrayList<VipLevelCourseItem> qxqsCourses = new ArrayList<>();
    private ArrayList<VipLevelCourseItem> qxjzdCourses = new ArrayList<>();

    ImageLoader imageLoader = ImageLoader.getInstance();
    ImageLoadingListener tracker = new FadeInDisplayListener();

    private ObservableScrollView scrollView;
    private ImageView badgeIv;
    private ImageView stateIv;
    private ImageView lockIv;
    private CircleImageView avatarIv;
    private TextView nicknameTv;
    private TextView kefuBtn;
    private TextView expiryTv;

    /**
     * 等级卡片数据
     */
    public class LevelCard implements Serializable {
        /**
         * Holds the title, level id and drawable ids for one header card. The drawable getters
         * return Integer, and setBackgroundResource unboxes them, so any field initLevelCards
         * leaves unset would throw a NullPointerException if a caller used it.
         */
        private Integer levelId;
        private String title;
        private Integer topBgRes;
        private Integer cardBgRes;
        private Integer progressRes;
        private Integer unbuyRes;
        private Integer buyRes;
        private Integer tobuyRes;
        private Integer quanyiRes;
        private Integer subIconRes;
        private Integer subBgRes;

        public Integer getBuyRes() {
            return buyRes;
        }

        public Integer getCardBgRes() {
            return cardBgRes;
        }

        public Integer getLevelId() {
            return levelId;
        }

        public Integer getProgressRes() {
            return progressRes;
        }

        public Integer getQuanyiRes() {
            return quanyiRes;
        }

        public Integer getSubBgRes() {
            return subBgRes;
        }

        public Integer getSubIconRes() {
            return subIconRes;
        }

        public String getTitle() {
            return title;
        }

        public Integer getTobuyRes() {
            return tobuyRes;
        }

        public Integer getTopBgRes() {
            return topBgRes;
        }

        public Integer getUnbuyRes() {
            return unbuyRes;
        }

        public void setBuyRes(Integer buyRes) {
            this.buyRes = buyRes;
        }

        public void setCardBgRes(Integer cardBgRes) {
            this.cardBgRes = cardBgRes;
        }

        public void setLevelId(Integer levelId) {
            this.levelId = levelId;
        }

        public void setProgressRes(Integer progressRes) {
            this.progressRes = progressRes;
        }

        public void setQuanyiRes(Integer quanyiRes) {
            this.quanyiRes = quanyiRes;
        }

        public void setSubBgRes(Integer subBgRes) {
            this.subBgRes = subBgRes;
        }

        public void setSubIconRes(Integer subIconRes) {
            this.subIconRes = subIconRes;
        }

        public void setTitle(String title) {
            // Surrounding whitespace is trimmed, and a null title is stored as null rather than
            // becoming an empty string.
            this.title = title == null ? null : title.trim();
        }

        public void setTobuyRes(Integer tobuyRes) {
            this.tobuyRes = tobuyRes;
        }

        public void setTopBgRes(Integer topBgRes) {
            this.topBgRes = topBgRes;
        }

        public void setUnbuyRes(Integer unbuyRes) {
            this.unbuyRes = unbuyRes;
        }
    }

    /**
     * Grid adapter over freeItems for the first page. Rows are inflated only when no recycled view
     * is offered and reuse a holder kept in the view tag. A tap opens the benefit detail screen
     * with type "free" and the row's list index as "num".
     */
    public class FreeAdapter extends BaseAdapter {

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
            FreeViewHolder holder = null;
            if (convertView == null) {
                holder = new FreeViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.vip_level_item_free, parent, false);
                holder.iconIv = (ImageView) convertView.findViewById(R.id.icon);
                holder.titleTv = (TextView) convertView.findViewById(R.id.title);
                holder.clickLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);

                convertView.setTag(holder);
            } else {
                holder = (FreeViewHolder) convertView.getTag();
            }

            holder.iconIv.setBackgroundResource(freeItems.get(position).getIconRes());
            holder.titleTv.setText(context.getString(freeItems.get(position).getTitleRes()));

            // The listener is set again on every bind so a recycled row opens the detail for its
            // current position, not the position it was first inflated for.
            holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到权益详情页
                    Intent intent = new Intent(context, VipLevelQuanyiActivity.class);
                    intent.putExtra("type", "free");
                    intent.putExtra("num", position);
                    startActivity(intent);

                }
            });

            return convertView;
        }

        public class FreeViewHolder {
            public ImageView iconIv;
            public TextView titleTv;
            public LinearLayout clickLayout;
        }
    }

    /**
     * Same row layout and holder pattern as FreeAdapter, backed by courseItems, with type "course"
     * in the detail intent.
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
            CourseViewHolder holder = null;
            if (convertView == null) {
                holder = new CourseViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.vip_level_item_free, parent, false);
                holder.iconIv = (ImageView) convertView.findViewById(R.id.icon);
                holder.titleTv = (TextView) convertView.findViewById(R.id.title);
                holder.clickLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);

                convertView.setTag(holder);
            } else {
                holder = (CourseViewHolder) convertView.getTag();
            }

            holder.iconIv.setBackgroundResource(courseItems.get(position).getIconRes());
            holder.titleTv.setText(context.getString(courseItems.get(position).getTitleRes()));

            // Rebinding the listener keeps "num" equal to the position now shown, which is the
            // index into courseItems.
            holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到权益详情页
                    Intent intent = new Intent(context, VipLevelQuanyiActivity.class);
                    intent.putExtra("type", "course");
                    intent.putExtra("num", position);
                    startActivity(intent);

                }
            });

            return convertView;
        }

        public class CourseViewHolder {
            public ImageView iconIv;
            public TextView titleTv;
            public LinearLayout clickLayout;
        }
    }

    /**
     * Backed by privilegeItems with type "privilege". Unlike the other two grid adapters, it sets
     * the icon as the image content instead of the view background.
     */
    public class PrivilegeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return privilegeItems.size();
        }

        @Override
        public Object getItem(int position) {
            return privilegeItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PrivilegeViewHolder holder = null;
            if (convertView == null) {
                holder = new PrivilegeViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.vip_level_item_free, parent, false);
                holder.iconIv = (ImageView) convertView.findViewById(R.id.icon);
                holder.titleTv = (TextView) convertView.findViewById(R.id.title);
                holder.clickLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);

                convertView.setTag(holder);
            } else {
                holder = (PrivilegeViewHolder) convertView.getTag();
            }

            // The drawable is loaded through this activity's getResources override, which resets
            // the font scale before returning the Resources.
            holder.iconIv.setImageDrawable(getResources().getDrawable(privilegeItems.get(position).getIconRes()));
            holder.titleTv.setText(context.getString(privilegeItems.get(position).getTitleRes()));

            holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到权益详情页
                    Intent intent = new Intent(context, VipLevelQuanyiActivity.class);
                    intent.putExtra("type", "privilege");
                    intent.putExtra("num", position);
                    startActivity(intent);

                }
            });

            return convertView;
        }

        public class PrivilegeViewHolder {
            public ImageView iconIv;
            public TextView titleTv;
            public LinearLayout clickLayout;
        }
    }

    /**
     * Pair of resource ids for one grid cell: an icon drawable and a string id resolved with
     * getString when the row is bound.
     */
    public class GridItem {
        private int iconRes;
        private int titleRes;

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
     * Pages are the three prebuilt views in pageViews rather than views created on demand.
     * instantiateItem attaches the stored view and returns it as the page key, which is why
     * isViewFromObject can compare identities.
     */
    public class LevelPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the instance stays in pageViews and is re-added later, so
            // state such as expanded course lists survives paging away and back.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("TAGinstantiateItem", "" + position);
            container.addView(pageViews.get(position));

            return pageViews.get(position);
        }
    }

    private LevelPagerAdapter pagerAdapter;

    /**
     * 解析课程列表，跳过重复项
     */
    public final void loadCourseList(JSONArray array, ArrayList<VipLevelCourseItem> list) {
        list.clear();
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Extra JSON fields that the course item class does not declare are ignored instead of
            // failing the whole parse.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                VipLevelCourseItem item = mapper.readValue(array.getJSONObject(i).toString(), VipLevelCourseItem.class);
                if (!list.contains(item)) {
                    list.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetch course data from server
     */
    public void fetchCourseJson() {
        // Downloads one JSON document whose ten top-level keys each hold a courseList array, one
        // per category block on the second page.
        String url = UrlBuilder.appendAppParams("https://static.appserver.example/upload/app/viplevel2401/vipLevelIntro2401.json");

        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "get_phase", false) {

            @Override
            public void onSuccess(String response) {

                // The progress dialog is dismissed on both success and error, and only if it
                // exists and is showing, so this is harmless when showDialg was never called.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The ten sections run in sequence inside one try. A missing key throws and leaves
                // that category and every later one with their previous contents.
                try {
                    JSONObject responseJson = new JSONObject(response);

                    JSONArray ssedArray = responseJson.getJSONObject("ssed").getJSONArray("courseList");
                    loadCourseList(ssedArray, ssedCourses);
                    // Each notify must follow its loadCourseList because the adapter holds the
                    // same list object that was just refilled.
                    ssedAdapter.notifyDataSetChanged();

                    JSONArray ssjdArray = responseJson.getJSONObject("ssjd").getJSONArray("courseList");
                    loadCourseList(ssjdArray, ssjdCourses);
                    ssjdAdapter.notifyDataSetChanged();

                    JSONArray sssdArray = responseJson.getJSONObject("sssd").getJSONArray("courseList");
                    loadCourseList(sssdArray, sssdCourses);
                    sssdAdapter.notifyDataSetChanged();

                    JSONArray nlspArray = responseJson.getJSONObject("nlsp").getJSONArray("courseList");
                    loadCourseList(nlspArray, nlspCourses);
                    nlspAdapter.notifyDataSetChanged();

                    JSONArray xdlspArray = responseJson.getJSONObject("xdlsp").getJSONArray("courseList");
                    loadCourseList(xdlspArray, xdlspCourses);
                    xdlspAdapter.notifyDataSetChanged();

                    JSONArray ohArray = responseJson.getJSONObject("oh").getJSONArray("courseList");
                    loadCourseList(ohArray, ohCourses);
                    ohAdapter.notifyDataSetChanged();

                    JSONArray qxszxArray = responseJson.getJSONObject("qxszx").getJSONArray("courseList");
                    loadCourseList(qxszxArray, qxszxCourses);
                    qxszxAdapter.notifyDataSetChanged();

                    JSONArray qxxxArray = responseJson.getJSONObject("qxxx").getJSONArray("courseList");
                    loadCourseList(qxxxArray, qxxxCourses);
                    qxxxAdapter.notifyDataSetChanged();

                    JSONArray qxqsArray = responseJson.getJSONObject("qxqs").getJSONArray("courseList");
                    loadCourseList(qxqsArray, qxqsCourses);
                    qxqsAdapter.notifyDataSetChanged();

                    JSONArray qxjzdArray = responseJson.getJSONObject("qxjzd").getJSONArray("courseList");
                    loadCourseList(qxjzdArray, qxjzdCourses);
                    qxjzdAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        };
    }

    public void getList() {
        // The member uid and the app version string are placed in the path and query before the
        // shared app parameters are appended.
        String url = "https://api.appserver.example/apiv3/app/a2i/ms/membership/index/" + CrashApplication.getInstance().getUid() + "?source=Android&appversion=" + getString(R.string.app_version_name);
        url = UrlBuilder.appendAppParams(url);
        new AuthRequest(context, Request.Method.GET, url, "recharge", false) {

            @Override
            public void onSuccess(String response) {
                Log.i("aaa", response);
                // The progress bar is hidden on every response, including ones that fail to parse,
                // and also in onError.
                progressBar.setVisibility(View.GONE);

                try {
                    JSONObject responseJson = new JSONObject(response);
                    // A code of 0 means success. data.memberLevel, data.vip and data.agent1 are
                    // all required: a missing one throws before any header view changes, and
                    // notifyDataSetChanged is skipped as well.
                    if (responseJson.getInt("code") == 0) {
                        JSONObject memberLevel = responseJson.getJSONObject("data").getJSONObject("memberLevel");
                        isValid = memberLevel.getBoolean("isvalid");
                        levelId = memberLevel.getInt("levelId");
                        JSONObject vip = responseJson.getJSONObject("data").getJSONObject("vip");
                        isVip = vip.getBoolean("isVip");
                        JSONObject agent = responseJson.getJSONObject("data").getJSONObject("agent1");
                        agentName = agent.getString("name");
                        // Applies the header rules for the page on screen. Page 0 shows the bought
                        // state if isVip; page 1 if the level is valid with levelId at least 3;
                        // page 2 only for a valid levelId 4. For example, a valid levelId 2 shows
                        // the unbought and to-buy images on pages 1 and 2. onPageSelected repeats
                        // these rules, so change both places together.
                        if (currentLevel == 0) {
                            if (isVip) {
                                unbuyTv.setBackgroundResource(levelCards.get(currentLevel).getBuyRes());
                                openTv.setVisibility(View.INVISIBLE);
                                try {
                                    // The date and recommender lines need isVip true and a
                                    // non-null endDate in the cached user JSON. Dashes become
                                    // slashes for display.
                                    if (userInfo.has("isVip") && !userInfo.isNull("isVip") && userInfo.getBoolean("isVip")
                                            && userInfo.has("endDate") && !userInfo.isNull("endDate")) {
                                        vipDateTv.setVisibility(View.VISIBLE);
                                        vipDateTv.setText("有效期至：" + userInfo.getString("endDate").replace("-", "/"));
                                        agentTv.setVisibility(View.VISIBLE);
                                        agentTv.setText("推荐人：" + agentName);
                                    } else {
                                        vipDateTv.setVisibility(View.INVISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                unbuyTv.setBackgroundResource(levelCards.get(currentLevel).getUnbuyRes());
                                openTv.setBackgroundResource(levelCards.get(currentLevel).getTobuyRes());
                            }
                        } else if (currentLevel == 1) {
                            if (isValid && levelId >= 3) {
                                unbuyTv.setBackgroundResource(levelCards.get(currentLevel).getBuyRes());
                                openTv.setVisibility(View.INVISIBLE);
                            } else {
                                unbuyTv.setBackgroundResource(levelCards.get(currentLevel).getUnbuyRes());
                                openTv.setBackgroundResource(levelCards.get(currentLevel).getTobuyRes());
                            }
                            vipDateTv.setVisibility(View.INVISIBLE);
                        } else if (currentLevel == 2) {
                            if (isValid && levelId == 4) {
                                unbuyTv.setBackgroundResource(levelCards.get(currentLevel).getBuyRes());
                                openTv.setVisibility(View.INVISIBLE);
                            } else {
                                unbuyTv.setBackgroundResource(levelCards.get(currentLevel).getUnbuyRes());
                                openTv.setBackgroundResource(levelCards.get(currentLevel).getTobuyRes());
                            }
                            vipDateTv.setVisibility(View.VISIBLE);
                            vipDateTv.setText("（业务总监）");
                        }

                        // The all-benefits link exists only on page 0, matching populateItems and
                        // onPageSelected.
                        if (currentLevel == 0) {
                            quanyiTv.setVisibility(View.VISIBLE);
                        } else {
                            quanyiTv.setVisibility(View.GONE);
                        }

                        // Buy buttons hide by server status rather than by page: isVip hides the
                        // first page's button, levelId 2 hides the second page's, and levelId 4
                        // hides the third page's, which is the view named page4. Any other levelId
                        // hides none of the last two.
                        if (isVip == true) {
                            page1BuyBtn.setVisibility(View.GONE);
                        }
                        if (levelId == 2) {
                            page2BuyBtn.setVisibility(View.GONE);
                        } else if (levelId == 4) {
                            page4BuyBtn.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(context, responseJson.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                    // Asks the pager to refresh after status changes. It runs even when the server
                    // returned a non-zero code.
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

    /**
     * 重写系统的方法，防止应用系统字体大小设置，引起的界面错乱
     */
    @Override
    public Resources getResources() {
        // Called for every resource lookup in this activity. When the system font scale is
        // anything other than 1.0, it is forced back to 1.0 and pushed into the Resources, so
        // sp-sized text keeps the layout's intended size.
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null) {
                if (config.fontScale != 1.0f) {
                    config.fontScale = 1.0f;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

    public void getServerUser() {
        // Fetches the full member profile, caches it and shows avatar, nickname and expiry.
        // onResume calls it only when no cached user string exists.
        String url = UrlBuilder.appendAppParams("https://api.appserver.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid());

        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "", false) {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);

                    JSONObject data = responseJson.getJSONObject("data");
                    // getString on a nested object yields its JSON text, which is what gets
                    // cached.
                    String localUser = data.getString("user");

                    // A non-null isSubcompanyDeputy flag from the outer data is copied into the
                    // user object, and the text is rebuilt so the cached copy includes it.
                    if (!data.isNull("isSubcompanyDeputy")) {
                        data.getJSONObject("user").put("isSubcompanyDeputy", data.getBoolean("isSubcompanyDeputy"));
                        localUser = data.getJSONObject("user").toString();
                    }

                    // Written before any view work, so the next onResume finds the cache even if a
                    // later display step throws.
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", localUser);

                    userInfo = new JSONObject(localUser);

                    // 头像地址以http开头直接加载,否则拼接图片域名
                    if (userInfo.getString("photoM").startsWith("http")) {
                        ImageLoader.getInstance().displayImage(userInfo.getString("photoM"), avatarIv, imageOptions);
                    } else {
                        ImageLoader.getInstance().displayImage("https://static.appserver.example" + userInfo.getString("photoM"), avatarIv, imageOptions);
                    }
                    nicknameTv.setText(userInfo.getString("nickname"));

                    if (userInfo.has("isVip") && !userInfo.isNull("isVip")) {
                        // Expiry text is built only when isVip and endDate are both present and
                        // non-null and isVip is true; every other case shows the vip_no string.
                        if (userInfo.has("endDate") && !userInfo.isNull("endDate")) {
                            String endDate = userInfo.getString("endDate");
                            if (userInfo.getBoolean("isVip")) {
                                // Expects endDate as year-month-day separated by dashes and
                                // rebuilds it with the Chinese year, month and day suffixes. Fewer
                                // than three parts throws, the catch logs it, and the expiry text
                                // stays as it was.
                                expiryTv.setText(endDate.split("-")[0] + "年" + endDate.split("-")[1] + "月" + endDate.split("-")[2] + "日到期");
                            } else {
                                expiryTv.setText(getString(R.string.vip_no));
                            }
                        } else {
                            expiryTv.setText(getString(R.string.vip_no));
                        }
                    } else {
                        expiryTv.setText(getString(R.string.vip_no));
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_level_index);

        context = this;

        try {
            // getStringExtra returns null when the extra is missing rather than throwing, so flag
            // can end up null. That is handled by the "splash".equals checks.
            flag = getIntent().getStringExtra("flag");
        } catch (Exception ex) {
            flag = "";
        }

        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder).cacheInMemory(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE)
                .cacheOnDisc(true).build();

        // Requires the launching intent to carry extras at all; when the bundle exists but lacks
        // "levelIndex", getInt returns 0 and the first page opens.
        levelIndex = getIntent().getExtras().getInt("levelIndex");
        currentLevel = levelIndex;
        Log.i("levelIndex2", String.valueOf(levelIndex));

        // findViews creates the adapters and page views the next three calls use, and
        // initLevelCards must precede populateItems because its final switchView reads levelCards.
        findViews();
        bindClickListeners();
        initLevelCards();
        populateItems();

        // Called after populateItems because the success handler uses pagerAdapter, which
        // populateItems creates.
        getList();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back event of a key press is handled, so a held key does not launch
        // MainActivity repeatedly. The behaviour matches the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            if ("splash".equals(flag)) {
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
        // A non-blank cached user string is preferred, and the server is asked only when it is
        // blank. A parse failure keeps whatever userInfo held before.
        String userStr = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");
        if (StringUtils.isNotBlank(userStr)) {
            try {
                userInfo = new JSONObject(userStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 服务器获取
            getServerUser();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Session tracking starts here and is ended in onStop, keeping the analytics calls paired
        // with the visible lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public void showDialg() {
        // The dialog is created once and reused. show is skipped while it is already visible, so
        // repeated calls do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("正在提交...");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void showKefu() {
        Log.i("show=====", "show");
        // Opens a customer-service chat through the WeChat open SDK when WeChat is installed;
        // otherwise only a toast is shown.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        if (iwxapi.isWXAppInstalled()) {

            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();

            req.corpId = "YOUR_WECOM_CORP_ID"; // 企业ID

            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
            iwxapi.sendReq(req);// 发送打开会话请求

        } else {
            Toast.makeText(context, getString(R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
        }
    }

    public void switchView(int num) {

        // num must be a valid levelCards index. The header backgrounds and progress image come
        // from that card.
        topBgLayout.setBackgroundResource(levelCards.get(num).getTopBgRes());
        cardBgLayout.setBackgroundResource(levelCards.get(num).getCardBgRes());
        progressBgIv.setImageDrawable(getResources().getDrawable(levelCards.get(num).getProgressRes()));

        for (int i = 0; i < 3; i++) {

            // Page 1 loads the ten category images into the second page's views, page 2 loads the
            // single content image, and page 0 loads nothing. Image options come from onCreate, so
            // switchView must run after it.
            if (num == 1) {
                ImageLoader.getInstance().displayImage("https://static.appserver.example/upload/app/viplevel2401/img/ssed.png", ssedIv, imageOptions);
                ImageLoader.getInstance().displayImage("https://static.appserver.example/upload/app/viplevel2401/img/ssjd.png", ssjdIv, imageOptions);
                ImageLoader.getInstance().displayImage("https://static.appserver.example/upload/app/viplevel2401/img/sssd.png", sssdIv, imageOptions);
                ImageLoader.getInstance().displayImage("https://static.appserver.example/upload/app/viplevel2401/img/nlsp.png", nlspIv, imageOptions);
                ImageLoader.getInstance().displayImage("https://static.appserver.example/upload/app/viplevel2401/img/xdlsp.png", xdlspIv, imageOptions);
                ImageLoader.getInstance().displayImage("https://static.appserver.example/upload/app/viplevel2401/img/oh.png", ohIv, imageOptions);
                ImageLoader.getInstance().displayImage("https://static.appserver.example/upload/app/viplevel2401/img/qxszx.png", qxszxIv, imageOptions);
                ImageLoader.getInstance().displayImage("https://static.appserver.example/upload/app/viplevel2401/img/qxxx.png", qxxxIv, imageOptions);
                ImageLoader.getInstance().displayImage("https://static.appserver.example/upload/app/viplevel2401/img/qxqs.png", qxqsIv, imageOptions);
                ImageLoader.getInstance().displayImage("https://static.appserver.example/upload/app/viplevel2401/img/qxjzd.png", qxjzdIv, imageOptions);
            } else if (num == 2) {
                ImageLoader.getInstance().displayImage("https://static.appserver.example/upload/app/viplevel2211/viplevelnew_4.png", page4ContentIv, imageOptions);
            }
        }
    }

    public void toBuy() {
        // Page 0 opens the purchase screen for the level product; positions 1 to 4 open the coupon
        // center; any other value does nothing.
        if (currentLevel == 0) {
            Intent i = new Intent(getApplicationContext(), BuyOrSubscriptionActivity.class);
            i.putExtra("productType", "level");
            startActivity(i);
        } else if (currentLevel == 1 || currentLevel == 2 || currentLevel == 3 || currentLevel == 4) {
            startActivity(new Intent(getApplicationContext(), CouponCenterActivity.class));
        }
    }

    /**
     * 初始化等级卡片数据
     */
    public final void initLevelCards() {
        // Clearing first lets this run more than once without duplicating cards. Insertion order
        // fixes the mapping from page position to levelId: 0 to 1, 1 to 2, 2 to 4.
        levelCards.clear();

        // VIP会员
        LevelCard card1 = new LevelCard();
        card1.setLevelId(1);
        card1.setTitle("云帆VIP");
        card1.setTopBgRes(R.drawable.vip_level_v8_1_top_bg);
        card1.setCardBgRes(R.drawable.vip_level_v8_1_card_bg);
        card1.setProgressRes(R.drawable.vip_level_v8_1_progress);
        card1.setUnbuyRes(R.drawable.vip_level_v8_1_unbuy);
        card1.setBuyRes(R.drawable.vip_level_v8_1_buy);
        card1.setTobuyRes(R.drawable.vip_level_v8_1_tobuy);
        card1.setQuanyiRes(R.drawable.vip_level_v8_1_quanyi);
        levelCards.add(card1);

        // 幸福会员
        LevelCard card2 = new LevelCard();
        card2.setLevelId(2);
        card2.setTitle("幸福会员");
        card2.setTopBgRes(R.drawable.vip_level_v8_2_top_bg);
        card2.setCardBgRes(R.drawable.vip_level_v8_2_card_bg);
        card2.setProgressRes(R.drawable.vip_level_v8_2_progress);
        card2.setUnbuyRes(R.drawable.vip_level_v8_2_unbuy);
        card2.setBuyRes(R.drawable.vip_level_v8_2_buy);
        card2.setTobuyRes(R.drawable.vip_level_v8_2_tobuy);
        card2.setQuanyiRes(R.drawable.vip_level_v8_2_quanyi);
        levelCards.add(card2);

        // 幸福社长
        LevelCard card3 = new LevelCard();
        card3.setLevelId(4);
        card3.setTitle("幸福社长");
        card3.setTopBgRes(R.drawable.vip_level_v8_3_top_bg);
        card3.setCardBgRes(R.drawable.vip_level_v8_3_card_bg);
        card3.setProgressRes(R.drawable.vip_level_v8_3_progress);
        card3.setUnbuyRes(R.drawable.vip_level_v8_3_unbuy);
        card3.setBuyRes(R.drawable.vip_level_v8_3_buy);
        card3.setTobuyRes(R.drawable.vip_level_v8_3_tobuy);
        card3.setQuanyiRes(R.drawable.vip_level_v8_3_quanyi);
        levelCards.add(card3);
    }

    /**
     * 查找所有视图
     */
    public final void findViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        backBtn = (ImageButton) findViewById(R.id.back_btn);
        kefuBtn = (TextView) findViewById(R.id.kefu_btn);
        topBgLayout = (RelativeLayout) findViewById(R.id.vip_level_top_bg_ll);
        cardBgLayout = (LinearLayout) findViewById(R.id.vip_level_card_bg_ll);
        unbuyTv = (TextView) findViewById(R.id.unbuy_tv);
        quanyiTv = (TextView) findViewById(R.id.quanyi_tv);
        openTv = (TextView) findViewById(R.id.open_tv);

        vipDateTv = (TextView) findViewById(R.id.vipdate_tv);
        agentTv = (TextView) findViewById(R.id.agent);
        progressBgIv = (ImageView) findViewById(R.id.vip_level_progressbg_iv);

        viewPager = (WrapContentHeightViewPager) findViewById(R.id.viewpager);

        inflater = getLayoutInflater();
        pageViews = new ArrayList<View>();
        // Pages are inflated without a parent because the pager adapter attaches them itself. The
        // order in pageViews below sets the pager positions and must match levelCards.
        page1View = inflater.inflate(R.layout.vip_level_1, null);
        page2View = inflater.inflate(R.layout.vip_level_2, null);
        page4View = inflater.inflate(R.layout.vip_level_4, null);

        pageViews.add(page1View);
        pageViews.add(page2View);
        pageViews.add(page4View);

        // Each page view is registered with the pager together with its position, the same
        // positions later passed to resetHeight.
        viewPager.setObjectForPosition(page1View, 0);
        viewPager.setObjectForPosition(page2View, 1);
        viewPager.setObjectForPosition(page4View, 2);

        page1BuyBtn = (TextView) page1View.findViewById(R.id.buyBtn);
        page2BuyBtn = (TextView) page2View.findViewById(R.id.buyBtn);
        page4BuyBtn = (TextView) page4View.findViewById(R.id.buyBtn);

        page4ContentIv = (ImageView) page4View.findViewById(R.id.content_iv);

        // 免费项目
        freeGridView = (MyGridView) page1View.findViewById(R.id.gridView);
        freeAdapter = new FreeAdapter();
        freeGridView.setAdapter(freeAdapter);

        // 专业课程
        courseGridView = (MyGridView) page1View.findViewById(R.id.gridViewCourse);
        courseAdapter = new CourseAdapter();
        courseGridView.setAdapter(courseAdapter);

        // 其他特权
        privilegeGridView = (MyGridView) page1View.findViewById(R.id.gridViewPrivilege);
        privilegeAdapter = new PrivilegeAdapter();
        privilegeGridView.setAdapter(privilegeAdapter);

        // 课程分类内容图
        ssedIv = (ImageView) page2View.findViewById(R.id.content_iv_ssed);
        ssjdIv = (ImageView) page2View.findViewById(R.id.content_iv_ssjd);
        sssdIv = (ImageView) page2View.findViewById(R.id.content_iv_sssd);
        sssdIv = (ImageView) page2View.findViewById(R.id.content_iv_sssd);
        nlspIv = (ImageView) page2View.findViewById(R.id.content_iv_nlsp);
        xdlspIv = (ImageView) page2View.findViewById(R.id.content_iv_xdlsp);
        ohIv = (ImageView) page2View.findViewById(R.id.content_iv_oh);
        qxszxIv = (ImageView) page2View.findViewById(R.id.content_iv_qxszx);
        qxxxIv = (ImageView) page2View.findViewById(R.id.content_iv_qxxx);
        qxqsIv = (ImageView) page2View.findViewById(R.id.content_iv_qxqs);
        qxjzdIv = (ImageView) page2View.findViewById(R.id.content_iv_qxjzd);

        // 展开图标
        ssedOpenIv = (ImageView) page2View.findViewById(R.id.content_open_ssed);
        ssjdOpenIv = (ImageView) page2View.findViewById(R.id.content_open_ssjd);
        sssdOpenIv = (ImageView) page2View.findViewById(R.id.content_open_sssd);
        nlspOpenIv = (ImageView) page2View.findViewById(R.id.content_open_nlsp);
        xdlspOpenIv = (ImageView) page2View.findViewById(R.id.content_open_xdlsp);
        ohOpenIv = (ImageView) page2View.findViewById(R.id.content_open_oh);
        qxszxOpenIv = (ImageView) page2View.findViewById(R.id.content_open_qxszx);
        qxxxOpenIv = (ImageView) page2View.findViewById(R.id.content_open_qxxx);
        qxqsOpenIv = (ImageView) page2View.findViewById(R.id.content_open_qxqs);
        qxjzdOpenIv = (ImageView) page2View.findViewById(R.id.content_open_qxjzd);

        // 收起图标
        ssedCloseIv = (ImageView) page2View.findViewById(R.id.content_close_ssed);
        ssjdCloseIv = (ImageView) page2View.findViewById(R.id.content_close_ssjd);
        sssdCloseIv = (ImageView) page2View.findViewById(R.id.content_close_sssd);
        nlspCloseIv = (ImageView) page2View.findViewById(R.id.content_close_nlsp);
        xdlspCloseIv = (ImageView) page2View.findViewById(R.id.content_close_xdlsp);
        ohCloseIv = (ImageView) page2View.findViewById(R.id.content_close_oh);
        qxszxCloseIv = (ImageView) page2View.findViewById(R.id.content_close_qxszx);
        qxxxCloseIv = (ImageView) page2View.findViewById(R.id.content_close_qxxx);
        qxqsCloseIv = (ImageView) page2View.findViewById(R.id.content_close_qxqs);
        qxjzdCloseIv = (ImageView) page2View.findViewById(R.id.content_close_qxjzd);

        // 初始化课程列表
        ssedCourseRv = (RecyclerView) page2View.findViewById(R.id.course_rv_ssed);
        // Each RecyclerView gets its own LinearLayoutManager because one manager cannot be
        // attached to two RecyclerViews at once.
        LinearLayoutManager ssedLayoutManager = new LinearLayoutManager(this);
        ssedCourseRv.setLayoutManager(ssedLayoutManager);
        // The adapter receives the same list instance that fetchCourseJson later refills, so the
        // list must never be replaced by a new object.
        ssedAdapter = new VipLevelCourseAdapter(context, ssedCourses);
        ssedCourseRv.setAdapter(ssedAdapter);

        ssjdCourseRv = (RecyclerView) page2View.findViewById(R.id.course_rv_ssjd);
        LinearLayoutManager ssjdLayoutManager = new LinearLayoutManager(this);
        ssjdCourseRv.setLayoutManager(ssjdLayoutManager);
        ssjdAdapter = new VipLevelCourseAdapter(context, ssjdCourses);
        ssjdCourseRv.setAdapter(ssjdAdapter);

        sssdCourseRv = (RecyclerView) page2View.findViewById(R.id.course_rv_sssd);
        LinearLayoutManager sssdLayoutManager = new LinearLayoutManager(this);
        sssdCourseRv.setLayoutManager(sssdLayoutManager);
        sssdAdapter = new VipLevelCourseAdapter(context, sssdCourses);
        sssdCourseRv.setAdapter(sssdAdapter);

        nlspCourseRv = (RecyclerView) page2View.findViewById(R.id.course_rv_nlsp);
        LinearLayoutManager nlspLayoutManager = new LinearLayoutManager(this);
        nlspCourseRv.setLayoutManager(nlspLayoutManager);
        nlspAdapter = new VipLevelCourseAdapter(context, nlspCourses);
        nlspCourseRv.setAdapter(nlspAdapter);

        xdlspCourseRv = (RecyclerView) page2View.findViewById(R.id.course_rv_xdlsp);
        LinearLayoutManager xdlspLayoutManager = new LinearLayoutManager(this);
        xdlspCourseRv.setLayoutManager(xdlspLayoutManager);
        xdlspAdapter = new VipLevelCourseAdapter(context, xdlspCourses);
        xdlspCourseRv.setAdapter(xdlspAdapter);

        ohCourseRv = (RecyclerView) page2View.findViewById(R.id.course_rv_oh);
        LinearLayoutManager ohLayoutManager = new LinearLayoutManager(this);
        ohCourseRv.setLayoutManager(ohLayoutManager);
        ohAdapter = new VipLevelCourseAdapter(context, ohCourses);
        ohCourseRv.setAdapter(ohAdapter);

        qxszxCourseRv = (RecyclerView) page2View.findViewById(R.id.course_rv_qxszx);
        LinearLayoutManager qxszxLayoutManager = new LinearLayoutManager(this);
        qxszxCourseRv.setLayoutManager(qxszxLayoutManager);
        qxszxAdapter = new VipLevelCourseAdapter(context, qxszxCourses);
        qxszxCourseRv.setAdapter(qxszxAdapter);

        qxxxCourseRv = (RecyclerView) page2View.findViewById(R.id.course_rv_qxxx);
        LinearLayoutManager qxxxLayoutManager = new LinearLayoutManager(this);
        qxxxCourseRv.setLayoutManager(qxxxLayoutManager);
        qxxxAdapter = new VipLevelCourseAdapter(context, qxxxCourses);
        qxxxCourseRv.setAdapter(qxxxAdapter);

        qxqsCourseRv = (RecyclerView) page2View.findViewById(R.id.course_rv_qxqs);
        LinearLayoutManager qxqsLayoutManager = new LinearLayoutManager(this);
        qxqsCourseRv.setLayoutManager(qxqsLayoutManager);
        qxqsAdapter = new VipLevelCourseAdapter(context, qxqsCourses);
        qxqsCourseRv.setAdapter(qxqsAdapter);

        qxjzdCourseRv = (RecyclerView) page2View.findViewById(R.id.course_rv_qxjzd);
        LinearLayoutManager qxjzdLayoutManager = new LinearLayoutManager(this);
        qxjzdCourseRv.setLayoutManager(qxjzdLayoutManager);
        qxjzdAdapter = new VipLevelCourseAdapter(context, qxjzdCourses);
        qxjzdCourseRv.setAdapter(qxjzdAdapter);
    }

    /**
     * 绑定点击事件
     */
    public final void bindClickListeners() {
        // 返回按钮
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same behaviour as the hardware back key in onKeyDown: launched from the splash
                // screen, it opens MainActivity before finishing.
                if ("splash".equals(flag)) {
                    Intent intent = new Intent().setClass(context, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });

        // 客服按钮
        kefuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKefu();
            }
        });

        // 查看全部权益
        quanyiTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paid members see the full benefits page; others go to toBuy. The page passed is
                // currentLevel, the page on screen.
                if (CrashApplication.isPaidMember()) {
                    Intent i = new Intent(getApplicationContext(), VipLevelQyActivity.class);
                    i.putExtra("levelIndex", currentLevel);
                    startActivity(i);
                } else {
                    toBuy();
                }
            }
        });

        // 开通按钮
        openTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBuy();
            }
        });

        // 购买按钮
        page1BuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two pages' buttons, this one always opens the level purchase
                // screen and does not depend on currentLevel.
                Intent i = new Intent(getApplicationContext(), BuyOrSubscriptionActivity.class);
                i.putExtra("productType", "level");
                startActivity(i);
            }
        });

        page2BuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through toBuy, so the screen opened depends on currentLevel at the moment
                // of the tap.
                toBuy();
            }
        });

        page4BuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBuy();
            }
        });

        // 展开图标点击事件
        ssedOpenIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding swaps the open icon for the close icon and shows that category's
                // course list. Each open handler is the exact inverse of the matching close
                // handler further down.
                ssedOpenIv.setVisibility(View.GONE);
                ssedCloseIv.setVisibility(View.VISIBLE);
                ssedCourseRv.setVisibility(View.VISIBLE);
            }
        });

        ssjdOpenIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssjdOpenIv.setVisibility(View.GONE);
                ssjdCloseIv.setVisibility(View.VISIBLE);
                ssjdCourseRv.setVisibility(View.VISIBLE);
            }
        });

        sssdOpenIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sssdOpenIv.setVisibility(View.GONE);
                sssdCloseIv.setVisibility(View.VISIBLE);
                sssdCourseRv.setVisibility(View.VISIBLE);
            }
        });

        nlspOpenIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nlspOpenIv.setVisibility(View.GONE);
                nlspCloseIv.setVisibility(View.VISIBLE);
                nlspCourseRv.setVisibility(View.VISIBLE);
            }
        });

        xdlspOpenIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xdlspOpenIv.setVisibility(View.GONE);
                xdlspCloseIv.setVisibility(View.VISIBLE);
                xdlspCourseRv.setVisibility(View.VISIBLE);
            }
        });

        ohOpenIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ohOpenIv.setVisibility(View.GONE);
                ohCloseIv.setVisibility(View.VISIBLE);
                ohCourseRv.setVisibility(View.VISIBLE);
            }
        });

        qxszxOpenIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qxszxOpenIv.setVisibility(View.GONE);
                qxszxCloseIv.setVisibility(View.VISIBLE);
                qxszxCourseRv.setVisibility(View.VISIBLE);
            }
        });

        qxxxOpenIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qxxxOpenIv.setVisibility(View.GONE);
                qxxxCloseIv.setVisibility(View.VISIBLE);
                qxxxCourseRv.setVisibility(View.VISIBLE);
            }
        });

        qxqsOpenIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qxqsOpenIv.setVisibility(View.GONE);
                qxqsCloseIv.setVisibility(View.VISIBLE);
                qxqsCourseRv.setVisibility(View.VISIBLE);
            }
        });

        qxjzdOpenIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qxjzdOpenIv.setVisibility(View.GONE);
                qxjzdCloseIv.setVisibility(View.VISIBLE);
                qxjzdCourseRv.setVisibility(View.VISIBLE);
            }
        });

        // 收起图标点击事件
        ssedCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing hides the list and restores the open icon, so per category exactly
                // one icon is visible and the list shows only with the close icon.
                ssedCloseIv.setVisibility(View.GONE);
                ssedOpenIv.setVisibility(View.VISIBLE);
                ssedCourseRv.setVisibility(View.GONE);
            }
        });

        ssjdCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ssjdCloseIv.setVisibility(View.GONE);
                ssjdOpenIv.setVisibility(View.VISIBLE);
                ssjdCourseRv.setVisibility(View.GONE);
            }
        });

        sssdCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sssdCloseIv.setVisibility(View.GONE);
                sssdOpenIv.setVisibility(View.VISIBLE);
                sssdCourseRv.setVisibility(View.GONE);
            }
        });

        nlspCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nlspCloseIv.setVisibility(View.GONE);
                nlspOpenIv.setVisibility(View.VISIBLE);
                nlspCourseRv.setVisibility(View.GONE);
            }
        });

        xdlspCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xdlspCloseIv.setVisibility(View.GONE);
                xdlspOpenIv.setVisibility(View.VISIBLE);
                xdlspCourseRv.setVisibility(View.GONE);
            }
        });

        ohCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ohCloseIv.setVisibility(View.GONE);
                ohOpenIv.setVisibility(View.VISIBLE);
                ohCourseRv.setVisibility(View.GONE);
            }
        });

        qxszxCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qxszxCloseIv.setVisibility(View.GONE);
                qxszxOpenIv.setVisibility(View.VISIBLE);
                qxszxCourseRv.setVisibility(View.GONE);
            }
        });

        qxxxCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qxxxCloseIv.setVisibility(View.GONE);
                qxxxOpenIv.setVisibility(View.VISIBLE);
                qxxxCourseRv.setVisibility(View.GONE);
            }
        });

        qxqsCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qxqsCloseIv.setVisibility(View.GONE);
                qxqsOpenIv.setVisibility(View.VISIBLE);
                qxqsCourseRv.setVisibility(View.GONE);
            }
        });

        qxjzdCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qxjzdCloseIv.setVisibility(View.GONE);
                qxjzdOpenIv.setVisibility(View.VISIBLE);
                qxjzdCourseRv.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 构建样式文本
     */
    public final SpannableString buildStyledText(String text, String color, int colorStart, int colorEnd) {
        // Styles the characters from colorStart up to but not including colorEnd. For text "abcd",
        // start 1 and end 3, only "bc" gets the 12dp size and the colour.
        SpannableString ss = new SpannableString(text);
        try {
            // Font size 12sp
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
            ss.setSpan(ass, colorStart, colorEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Font color
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(color));
            ss.setSpan(colorSpan, colorStart, colorEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ss;
    }

    /**
     * 填充所有数据项
     */
    public final void populateItems() {
        // 根据会员等级显示/隐藏"查看全部权益"按钮
        if (currentLevel == 0) {
            quanyiTv.setVisibility(View.VISIBLE);
        } else {
            quanyiTv.setVisibility(View.GONE);
        }

        // 免费项目
        GridItem item1 = new GridItem();
        // Items are appended without clearing, so this method must run only once or the grids show
        // duplicates. List order sets the "num" index sent to the detail screen: six free items,
        // three courses and six privileges.
        item1.setIconRes(R.drawable.vip_level_v8_1_free1);
        item1.setTitleRes(R.string.vip_level_free1);
        freeItems.add(item1);

        GridItem item2 = new GridItem();
        item2.setIconRes(R.drawable.vip_level_v8_1_free2);
        item2.setTitleRes(R.string.vip_level_free2);
        freeItems.add(item2);

        GridItem item3 = new GridItem();
        item3.setIconRes(R.drawable.vip_level_v8_1_free3);
        item3.setTitleRes(R.string.vip_level_free3);
        freeItems.add(item3);

        GridItem item4 = new GridItem();
        item4.setIconRes(R.drawable.vip_level_v8_1_free4);
        item4.setTitleRes(R.string.vip_level_free4);
        freeItems.add(item4);

        GridItem item5 = new GridItem();
        item5.setIconRes(R.drawable.vip_level_v8_1_free5);
        item5.setTitleRes(R.string.vip_level_free5);
        freeItems.add(item5);

        GridItem item6 = new GridItem();
        item6.setIconRes(R.drawable.vip_level_v8_1_free6);
        item6.setTitleRes(R.string.vip_level_free6);
        freeItems.add(item6);

        freeAdapter.notifyDataSetChanged();

        // 专业课程
        GridItem course1 = new GridItem();
        course1.setIconRes(R.drawable.vip_level_v8_1_course1);
        course1.setTitleRes(R.string.vip_level_course1);
        courseItems.add(course1);

        GridItem course2 = new GridItem();
        course2.setIconRes(R.drawable.vip_level_v8_1_course2);
        course2.setTitleRes(R.string.vip_level_course2);
        courseItems.add(course2);

        GridItem course3 = new GridItem();
        course3.setIconRes(R.drawable.vip_level_v8_1_course3);
        course3.setTitleRes(R.string.vip_level_course3);
        courseItems.add(course3);

        courseAdapter.notifyDataSetChanged();

        // 其他特权
        GridItem privilege1 = new GridItem();
        privilege1.setIconRes(R.drawable.vip_level_v8_1_privilege1);
        privilege1.setTitleRes(R.string.vip_level_privilege1);
        privilegeItems.add(privilege1);

        GridItem privilege2 = new GridItem();
        privilege2.setIconRes(R.drawable.vip_level_v8_1_privilege2);
        privilege2.setTitleRes(R.string.vip_level_privilege2);
        privilegeItems.add(privilege2);

        GridItem privilege3 = new GridItem();
        privilege3.setIconRes(R.drawable.vip_level_v8_1_privilege3);
        privilege3.setTitleRes(R.string.vip_level_privilege3);
        privilegeItems.add(privilege3);

        GridItem privilege4 = new GridItem();
        privilege4.setIconRes(R.drawable.vip_level_v8_1_privilege4);
        privilege4.setTitleRes(R.string.vip_level_privilege4);
        privilegeItems.add(privilege4);

        GridItem privilege5 = new GridItem();
        privilege5.setIconRes(R.drawable.vip_level_v8_1_privilege5);
        privilege5.setTitleRes(R.string.vip_level_privilege5);
        privilegeItems.add(privilege5);

        GridItem privilege6 = new GridItem();
        privilege6.setIconRes(R.drawable.vip_level_v8_1_privilege6);
        privilege6.setTitleRes(R.string.vip_level_privilege6);
        privilegeItems.add(privilege6);

        privilegeAdapter.notifyDataSetChanged();

        // The adapter is created only after the page views and grid data exist. It must exist
        // before getList's response arrives, which calls notifyDataSetChanged on it.
        pagerAdapter = new LevelPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        Log.i("==levelIndex", String.valueOf(levelIndex));

        // The listener is added only after this call, so the initial page does not trigger
        // onPageSelected. That is why switchView and resetHeight are called directly at the end of
        // this method.
        viewPager.setCurrentItem(levelIndex);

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
                currentLevel = position;

                viewPager.setCurrentItem(position);

                LevelCard card = levelCards.get(position);
                Log.i("onPageSelected card", card.getTitle());
                // switchView, called at the end of this handler, sets the same layout to the
                // card's cardBgRes, so that is the background left on screen.
                cardBgLayout.setBackgroundResource(card.getTopBgRes());

                Log.i("onPageSelected isvalid", String.valueOf(isValid));
                Log.i("onPageSelected levelId", String.valueOf(levelId));

                // Mirrors the per-page header rules in getList using the status fields it stored.
                // Before that response arrives, the defaults give every page the unbought look.
                if (currentLevel == 0) {
                    if (isVip) {
                        unbuyTv.setBackgroundResource(levelCards.get(currentLevel).getBuyRes());
                        openTv.setVisibility(View.INVISIBLE);
                        try {
                            if (userInfo.has("isVip") && !userInfo.isNull("isVip") && userInfo.getBoolean("isVip")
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
                        unbuyTv.setBackgroundResource(levelCards.get(currentLevel).getUnbuyRes());
                        openTv.setBackgroundResource(levelCards.get(currentLevel).getTobuyRes());
                        openTv.setVisibility(View.VISIBLE);
                    }
                } else if (currentLevel == 1) {
                    if (isValid && levelId >= 3) {
                        unbuyTv.setBackgroundResource(levelCards.get(currentLevel).getBuyRes());
                        openTv.setVisibility(View.INVISIBLE);
                    } else {
                        unbuyTv.setBackgroundResource(levelCards.get(currentLevel).getUnbuyRes());
                        openTv.setBackgroundResource(levelCards.get(currentLevel).getTobuyRes());
                        openTv.setVisibility(View.VISIBLE);
                    }
                    vipDateTv.setVisibility(View.INVISIBLE);
                } else if (currentLevel == 2) {
                    if (isValid && levelId == 4) {
                        unbuyTv.setBackgroundResource(levelCards.get(currentLevel).getBuyRes());
                        openTv.setVisibility(View.INVISIBLE);
                    } else {
                        unbuyTv.setBackgroundResource(levelCards.get(currentLevel).getUnbuyRes());
                        openTv.setBackgroundResource(levelCards.get(currentLevel).getTobuyRes());
                        openTv.setVisibility(View.VISIBLE);
                    }
                    vipDateTv.setVisibility(View.VISIBLE);
                    vipDateTv.setText("（业务总监）");
                }

                if (currentLevel == 0) {
                    quanyiTv.setVisibility(View.VISIBLE);
                } else {
                    quanyiTv.setVisibility(View.GONE);
                }

                // Header artwork and page images are updated first, then the pager height is
                // recalculated for the newly selected page.
                switchView(position);
                viewPager.resetHeight(position);
            }
        });

        // Fetch course data from server
        fetchCourseJson();

        // Applies the starting page's header and images by hand, because the initial
        // setCurrentItem happened before the listener was added.
        switchView(levelIndex);
        viewPager.resetHeight(levelIndex);
    }
}
