/*
 * Shows a three-page membership-level screen: a card header, a swipeable pager of level pages, and
 * buy, agreement and customer-service actions. onCreate runs a fixed chain: findViews inflates the
 * pages and attaches the grid adapters, bindClickListeners wires the buttons, buildCards defines
 * per-page styling, initLevelData fills the grids and the pager, and getList asks the server for
 * membership state. The page listener and the getList callback share the fields currentLevel,
 * isVip, isValid, levelId, agentName and userInfo, and each rewrites the same header views from
 * them. onResume loads userInfo from the cached profile string, or fetches it through
 * getServerUser when that cache is blank.
 */
package net.syrivik.mima96.activity.uc;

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

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.Nullable;

import app.adapter4.V9VipLevelCourseAdapter;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.bumptech.glide.Glide;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MainActivity;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.V9PDFViewActivity;
import net.syrivik.mima96.activity.V9VipLevelQuanyiActivity;
import net.syrivik.mima96.activity.V9VipLevelQyActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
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

public class V10VipLevelIndexActivity extends Activity {
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener helper = new FadeInDisplayListener();

    public DisplayImageOptions imageOptions;
    public Context context;
    /**
     * Recommender name from the server's "agent1" object; while it is blank or the literal text
     * "null", page 0 shows the bind-recommender link instead of the name.
     */
    public String agentName;
    public MyFragmentTabHost tabHost;

    /**
     * Value of the "flag" extra; when it equals "splash", leaving this screen starts MainActivity
     * first.
     */
    public String entryFlag = "";
    /**
     * Page requested by the caller through the "levelIndex" extra; used as the first pager
     * position and the first switchView call.
     */
    public int levelIndex = 0;
    /**
     * Style cards indexed by pager position, so cards.get(position) must exist for every page;
     * buildCards fills exactly three entries, matching the three pages.
     */
    public List<LevelCard> cards = new ArrayList<>();
    /**
     * Index of the page now shown (0, 1 or 2); onPageSelected updates it, and toBuy, the rights
     * link and the getList callback branch on it.
     */
    public int currentLevel = 0;
    /**
     * Server VIP flag; decides whether page 0 shows the opened or the not-opened state.
     */
    public Boolean isVip = false;
    /**
     * With levelId, decides pages 1 and 2: page 1 counts as opened when isValid and levelId >= 3,
     * page 2 only when isValid and levelId == 4. For example, levelId 3 opens page 1 but not page
     * 2.
     */
    public Boolean isValid = false;
    /**
     * Member level id from the server, read as a number and compared with 2, 3 and 4 below.
     */
    public Integer levelId = 1;
    public boolean loaded = false;

    public CircleImageView avatarImage;
    public ProgressBar progressBar;
    public ImageButton backBtn;
    public TextView kefuTv;
    public TextView nicknameTv, vipExpireTv;

    public RelativeLayout headerLayout;
    public LinearLayout cardBgLayout;
    public ImageView progressBgImage;
    public TextView unbuyTv, quanyiTv, openTv, agentTv, proxyTv, vipDateTv, recommendTv;
    public LayoutInflater inflater;
    /**
     * Pre-inflated page views in pager order: index 0 free page, 1 course page, 2 privilege page.
     */
    public ArrayList<View> pageViews;
    public View freePage, coursePage, privilegePage;
    public View extraPage1, extraPage2;
    public ObservableScrollView scrollView;

    public Button freeBuyBtn, courseBuyBtn;
    public Button kefuBtn, downloadBtn, extraBtn;
    public TextView extraTv;
    public ImageView courseContentIv, privilegeContentIv;
    public ImageView imageView1, imageView2, imageView3, imageView4, imageView5, imageView6, imageView7,
            imageView8, imageView9, imageView10, imageView11, imageView12, imageView13, imageView14, imageView15,
            imageView16, imageView17, imageView18, imageView19, imageView20, imageView21, imageView22, imageView23,
            imageView24, imageView25, imageView26, imageView27, imageView28, imageView29, imageView30, imageView31;

    public WrapContentHeightViewPager viewPager;
    public LevelPagerAdapter pagerAdapter;

    public MyGridView freeGridView, courseGridView, privilegeGridView;
    public FreeAdapter freeAdapter;
    public CourseAdapter courseAdapter;
    public PrivilegeAdapter privilegeAdapter;
    public ArrayList<LevelItem> freeItems = new ArrayList<>();
    public ArrayList<LevelItem> courseItems = new ArrayList<>();
    public ArrayList<LevelItem> privilegeItems = new ArrayList<>();

    public ArrayList<VipLevelCourseItem> courseItemList1 = new ArrayList<>();
    public ArrayList<VipLevelCourseItem> courseItemList2 = new ArrayList<>();
    public ArrayList<VipLevelCourseItem> courseItemList3 = new ArrayList<>();
    public ArrayList<VipLevelCourseItem> courseItemList4 = new ArrayList<>();
    public ArrayList<VipLevelCourseItem> courseItemList5 = new ArrayList<>();
    public ArrayList<VipLevelCourseItem> courseItemList6 = new ArrayList<>();
    public ArrayList<VipLevelCourseItem> courseItemList7 = new ArrayList<>();
    public ArrayList<VipLevelCourseItem> courseItemList8 = new ArrayList<>();
    public ArrayList<VipLevelCourseItem> courseItemList9 = new ArrayList<>();
    public ArrayList<VipLevelCourseItem> courseItemList10 = new ArrayList<>();

    public RecyclerView courseRecyclerView1;
    public V9VipLevelCourseAdapter courseListAdapter1;
    public RecyclerView courseRecyclerView2;
    public V9VipLevelCourseAdapter courseListAdapter2;
    public RecyclerView courseRecyclerView3;
    public V9VipLevelCourseAdapter courseListAdapter3;
    public RecyclerView courseRecyclerView4;
    public V9VipLevelCourseAdapter courseListAdapter4;
    public RecyclerView courseRecyclerView5;
    public V9VipLevelCourseAdapter courseListAdapter5;
    public RecyclerView courseRecyclerView6;
    public V9VipLevelCourseAdapter courseListAdapter6;
    public RecyclerView courseRecyclerView7;
    public V9VipLevelCourseAdapter courseListAdapter7;
    public RecyclerView courseRecyclerView8;
    public V9VipLevelCourseAdapter courseListAdapter8;
    public RecyclerView courseRecyclerView9;
    public V9VipLevelCourseAdapter courseListAdapter9;

    public Member member;

    public AlertDialog alertDialog;
    public View dialogView;

    public ProgressDialog progressDialog;

    /**
     * Cached or fetched user profile; it can still be null when a page is selected, in which case
     * the expiry lookup below throws and its catch leaves the date view as it was.
     */
    public JSONObject userInfo;


    /**
     * Resource ids and a title that style the header for one pager position; onPageSelected,
     * switchView and getList read the backgrounds from here.
     */
    public class LevelCard implements Serializable {
        public Integer level;
        public String title;
        public Integer titleBg;
        public Integer tagBg;
        public Integer headerBg;
        public Integer cardBg;
        public Integer progressBg;
        public Integer lockedBg;
        public Integer unlockedBg;
        public Integer toBuyBg;
        public Integer quanyiBg;

        public Integer getUnlockedBg() {
            return unlockedBg;
        }

        public Integer getCardBg() {
            return cardBg;
        }

        public Integer getLevel() {
            return level;
        }

        public Integer getProgressBg() {
            return progressBg;
        }

        public Integer getQuanyiBg() {
            return quanyiBg;
        }

        public Integer getTitleBg() {
            return titleBg;
        }

        public Integer getTagBg() {
            return tagBg;
        }

        public String getTitle() {
            return title;
        }

        public Integer getToBuyBg() {
            return toBuyBg;
        }

        public Integer getHeaderBg() {
            return headerBg;
        }

        public Integer getLockedBg() {
            return lockedBg;
        }

        public void setUnlockedBg(Integer unlockedBg) {
            this.unlockedBg = unlockedBg;
        }

        public void setCardBg(Integer cardBg) {
            this.cardBg = cardBg;
        }

        public void setLevel(Integer level) {
            this.level = level;
        }

        public void setProgressBg(Integer progressBg) {
            this.progressBg = progressBg;
        }

        public void setQuanyiBg(Integer quanyiBg) {
            this.quanyiBg = quanyiBg;
        }

        public void setTitleBg(Integer titleBg) {
            this.titleBg = titleBg;
        }

        public void setTagBg(Integer tagBg) {
            this.tagBg = tagBg;
        }

        public void setTitle(String title) {
            // Trims the title and passes null through, so a missing title stays null rather than
            // throwing.
            this.title = title == null ? null : title.trim();
        }

        public void setToBuyBg(Integer toBuyBg) {
            this.toBuyBg = toBuyBg;
        }

        public void setHeaderBg(Integer headerBg) {
            this.headerBg = headerBg;
        }

        public void setLockedBg(Integer lockedBg) {
            this.lockedBg = lockedBg;
        }
    }

    /**
     * One grid cell: a string resource for the caption and a drawable resource for the icon.
     */
    public class LevelItem {
        public int titleRes;
        public int iconRes;

        public int getTitleRes() {
            return titleRes;
        }

        public void setTitleRes(int titleRes) {
            this.titleRes = titleRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }
    }

    /**
     * Grid adapter over freeItems; each cell opens the rights detail screen with type "free" and
     * the cell's index as "num".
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
        public View getView(int position, View convertView, ViewGroup parent) {
            FreeViewHolder holder;
            if (convertView == null) {
                holder = new FreeViewHolder();

                convertView = LayoutInflater.from(context).inflate(net.syrivik.mima96.R.layout.v9_vip_level_item_free,
                        parent, false);
                holder.icon = (ImageView) convertView.findViewById(net.syrivik.mima96.R.id.icon);
                holder.title = (TextView) convertView.findViewById(net.syrivik.mima96.R.id.title);
                holder.container = (LinearLayout) convertView.findViewById(net.syrivik.mima96.R.id.linearLayout);
                convertView.setTag(holder); // 绑定ViewHolder对象
            } else {
                holder = (FreeViewHolder) convertView.getTag(); // 取出ViewHolder对象
            }

            // Icon and caption are set on every bind, because a recycled cell still shows the
            // previous item's content.
            holder.icon.setImageResource(freeItems.get(position).getIconRes());
            holder.title.setText(context.getString(freeItems.get(position).getTitleRes()));

            // The listener is replaced on every bind so a recycled cell opens the detail for its
            // new position, not for the one it was first built for.
            holder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, V9VipLevelQuanyiActivity.class);
                    intent.putExtra("type", "free");
                    intent.putExtra("num", position);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        public class FreeViewHolder {
            public ImageView icon;
            public TextView title;
            public LinearLayout container;
        }
    }

    /**
     * Same cell layout and view-holder pattern as FreeAdapter, over courseItems, launching the
     * detail screen with type "course".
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
            CourseViewHolder holder;
            if (convertView == null) {
                holder = new CourseViewHolder();

                convertView = LayoutInflater.from(context).inflate(net.syrivik.mima96.R.layout.v9_vip_level_item_free,
                        parent, false);
                holder.icon = (ImageView) convertView.findViewById(net.syrivik.mima96.R.id.icon);
                holder.title = (TextView) convertView.findViewById(net.syrivik.mima96.R.id.title);
                holder.container = (LinearLayout) convertView.findViewById(net.syrivik.mima96.R.id.linearLayout);
                convertView.setTag(holder); // 绑定ViewHolder对象
            } else {
                holder = (CourseViewHolder) convertView.getTag(); // 取出ViewHolder对象
            }

            holder.icon.setImageResource(courseItems.get(position).getIconRes());
            holder.title.setText(context.getString(courseItems.get(position).getTitleRes()));
            // Course cells show only the icon; the caption is still set but hidden.
            holder.title.setVisibility(View.GONE);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, V9VipLevelQuanyiActivity.class);
                    intent.putExtra("type", "course");
                    intent.putExtra("num", position);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        public class CourseViewHolder {
            public ImageView icon;
            public TextView title;
            public LinearLayout container;
        }
    }

    /**
     * Same pattern again over privilegeItems, launching the detail screen with type "privilege".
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
            PrivilegeViewHolder holder;
            if (convertView == null) {
                holder = new PrivilegeViewHolder();

                convertView = LayoutInflater.from(context).inflate(net.syrivik.mima96.R.layout.v9_vip_level_item_free,
                        parent, false);
                holder.icon = (ImageView) convertView.findViewById(net.syrivik.mima96.R.id.icon);
                holder.title = (TextView) convertView.findViewById(net.syrivik.mima96.R.id.title);
                holder.container = (LinearLayout) convertView.findViewById(net.syrivik.mima96.R.id.linearLayout);
                convertView.setTag(holder); // 绑定ViewHolder对象
            } else {
                holder = (PrivilegeViewHolder) convertView.getTag(); // 取出ViewHolder对象
            }

            holder.icon.setImageResource(privilegeItems.get(position).getIconRes());
            holder.title.setText(context.getString(privilegeItems.get(position).getTitleRes()));

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, V9VipLevelQuanyiActivity.class);
                    intent.putExtra("type", "privilege");
                    intent.putExtra("num", position);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        public class PrivilegeViewHolder {
            public ImageView icon;
            public TextView title;
            public LinearLayout container;
        }
    }

    /**
     * Serves the fixed views in pageViews rather than creating pages: each page is its own key
     * object, so isViewFromObject is a plain identity check.
     */
    public class LevelPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Only detaches the view from the pager; it stays in pageViews so instantiateItem can add
         * it back when the user swipes back.
         */
        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView(pageViews.get(position));
        }


        /**
         * Adds the stored view for this position and returns that same view as the key that
         * isViewFromObject compares against.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.e("TAG" + "instantiateItem", position + "");

            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * Fills the three grids, installs the pager adapter and page listener, then shows the first
     * page. Items are appended without clearing the lists, so it must run once, after findViews
     * has created the adapters and buildCards has filled cards.
     */
    public final void initLevelData() {
        // The rights link appears only on page 0; this sets its first state before any page event
        // fires.
        if (currentLevel == 0) {
            quanyiTv.setVisibility(View.VISIBLE);
        } else {
            quanyiTv.setVisibility(View.GONE);
        }


        // Six free cells, three course cells and six privilege cells follow, in display order;
        // each cell's index becomes the "num" extra when it is tapped.
        LevelItem levelItem = new LevelItem();
        levelItem.setIconRes(net.syrivik.mima96.R.mipmap.v9_vip_level_1_free1);
        levelItem.setTitleRes(net.syrivik.mima96.R.string.vip_level_free1);
        freeItems.add(levelItem);

        levelItem = new LevelItem();
        levelItem.setIconRes(net.syrivik.mima96.R.mipmap.v9_vip_level_1_free2);
        levelItem.setTitleRes(net.syrivik.mima96.R.string.vip_level_free2);
        freeItems.add(levelItem);

        levelItem = new LevelItem();
        levelItem.setIconRes(net.syrivik.mima96.R.mipmap.v9_vip_level_1_free3);
        levelItem.setTitleRes(net.syrivik.mima96.R.string.vip_level_free3);
        freeItems.add(levelItem);

        levelItem = new LevelItem();
        levelItem.setIconRes(net.syrivik.mima96.R.mipmap.v9_vip_level_1_free4);
        levelItem.setTitleRes(net.syrivik.mima96.R.string.vip_level_free4);
        freeItems.add(levelItem);

        levelItem = new LevelItem();
        levelItem.setIconRes(net.syrivik.mima96.R.mipmap.v9_vip_level_1_free5);
        levelItem.setTitleRes(net.syrivik.mima96.R.string.vip_level_free5);
        freeItems.add(levelItem);

        levelItem = new LevelItem();
        levelItem.setIconRes(net.syrivik.mima96.R.mipmap.v9_vip_level_1_free6);
        levelItem.setTitleRes(net.syrivik.mima96.R.string.vip_level_free6);
        freeItems.add(levelItem);

        // Each adapter is notified after its list is filled so its grid redraws with the new
        // count.
        freeAdapter.notifyDataSetChanged();

        levelItem = new LevelItem();
        levelItem.setIconRes(net.syrivik.mima96.R.mipmap.v9_vip_level_1_course1);
        levelItem.setTitleRes(net.syrivik.mima96.R.string.vip_level_course1);
        courseItems.add(levelItem);

        levelItem = new LevelItem();
        levelItem.setIconRes(net.syrivik.mima96.R.mipmap.v9_vip_level_1_course2);
        levelItem.setTitleRes(net.syrivik.mima96.R.string.vip_level_course2);
        courseItems.add(levelItem);

        levelItem = new LevelItem();
        levelItem.setIconRes(net.syrivik.mima96.R.mipmap.v9_vip_level_1_course3);
        levelItem.setTitleRes(net.syrivik.mima96.R.string.vip_level_course3);
        courseItems.add(levelItem);

        courseAdapter.notifyDataSetChanged();

        levelItem = new LevelItem();
        levelItem.setIconRes(net.syrivik.mima96.R.mipmap.v9_vip_level_1_privilege1);
        levelItem.setTitleRes(net.syrivik.mima96.R.string.vip_level_privilege1);
        privilegeItems.add(levelItem);

        levelItem = new LevelItem();
        levelItem.setIconRes(net.syrivik.mima96.R.mipmap.v9_vip_level_1_privilege2);
        levelItem.setTitleRes(net.syrivik.mima96.R.string.vip_level_privilege2);
        privilegeItems.add(levelItem);

        levelItem = new LevelItem();
        levelItem.setIconRes(net.syrivik.mima96.R.mipmap.v9_vip_level_1_privilege3);
        levelItem.setTitleRes(net.syrivik.mima96.R.string.vip_level_privilege3);
        privilegeItems.add(levelItem);

        levelItem = new LevelItem();
        levelItem.setIconRes(net.syrivik.mima96.R.mipmap.v9_vip_level_1_privilege4);
        levelItem.setTitleRes(net.syrivik.mima96.R.string.vip_level_privilege4);
        privilegeItems.add(levelItem);

        levelItem = new LevelItem();
        levelItem.setIconRes(net.syrivik.mima96.R.mipmap.v9_vip_level_1_privilege5);
        levelItem.setTitleRes(net.syrivik.mima96.R.string.vip_level_privilege5);
        privilegeItems.add(levelItem);

        levelItem = new LevelItem();
        levelItem.setIconRes(net.syrivik.mima96.R.mipmap.v9_vip_level_1_privilege6);
        levelItem.setTitleRes(net.syrivik.mima96.R.string.vip_level_privilege6);
        privilegeItems.add(levelItem);

        privilegeAdapter.notifyDataSetChanged();

        // The adapter is set only once pageViews holds its three pages, since getCount reads that
        // list.
        pagerAdapter = new LevelPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        Log.i("==levelIndex", String.valueOf(levelIndex));

        // Jumps to the caller's page before the listener is added; the same setup is done by hand
        // after the listener is registered.
        viewPager.setCurrentItem(levelIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            // Rebuilds the header for the new page: card background, opened or not-opened badge
            // with a per-page text color, buy link, expiry date, recommender row and rights link,
            // then switchView and a height reset.
            @Override
            public void onPageSelected(int position) {
                Log.i("onPageSelected", String.valueOf(position));
                currentLevel = position;
                viewPager.setCurrentItem(position);

                //改变卡片样式
                LevelCard levelCard = cards.get(position);
                Log.i("onPageSelected card", levelCard.getTitle());
                cardBgLayout.setBackgroundResource(levelCard.getHeaderBg());
                Log.i("onPageSelected isvalid", String.valueOf(isValid));
                Log.i("onPageSelected levelId", String.valueOf(levelId));

                // The recommender link and badge text are cleared first, so a state from the
                // previous page cannot remain when the branches below skip them.
                recommendTv.setVisibility(View.GONE);
                unbuyTv.setText("");
                // Page 0 follows the VIP flag; pages 1 and 2 follow isValid and levelId.
                if (currentLevel == 0) {
                    if (isVip) {
                        unbuyTv.setTextColor(Color.parseColor("#6480EA"));
                        unbuyTv.setBackgroundResource(cards.get(currentLevel).getUnlockedBg());
                        unbuyTv.setText("已开通");
                        openTv.setVisibility(View.INVISIBLE);

                        //有效期
                        try {
                            // The expiry line needs isVip present, non-null and true plus a
                            // non-null endDate; every hyphen in the date becomes a slash, so
                            // "a-b-c" is shown as "a/b/c".
                            if (userInfo.has("isVip") && !userInfo.isNull("isVip") && userInfo.getBoolean("isVip") && userInfo.has("endDate") && !userInfo.isNull("endDate")) {
                                //获取有效期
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
                        unbuyTv.setBackgroundResource(cards.get(currentLevel).getLockedBg());

                        openTv.setBackgroundResource(cards.get(currentLevel).getToBuyBg());
                        openTv.setVisibility(View.VISIBLE);
                    }

                    // org.json returns the text "null" for a JSON null, so that word is treated
                    // like an empty name.
                    if (StringUtils.isBlank(agentName) || "null".equals(agentName)) {
                        Log.i("recommend_tv11",String.valueOf(agentName));
                        recommendTv.setVisibility(View.VISIBLE);
                        agentTv.setVisibility(View.GONE);
                    } else {
                        Log.i("recommend_tv22",String.valueOf(agentName));
                        recommendTv.setVisibility(View.GONE);
                        agentTv.setVisibility(View.VISIBLE);
                        agentTv.setText("推荐人：" + agentName);
                    }
                } else if(currentLevel==1){
                    // Page 1 badge: opened when the member is valid at level id 3 or higher;
                    // otherwise the buy link is shown with this card's background.
                    unbuyTv.setTextColor(Color.parseColor("#802FA6"));
                    if (isValid && levelId >= 3) {
                        unbuyTv.setText("已开通");
                        unbuyTv.setBackgroundResource(cards.get(currentLevel).getUnlockedBg());
                        openTv.setVisibility(View.INVISIBLE);
                    } else {
                        unbuyTv.setText("未开通");
                        unbuyTv.setBackgroundResource(cards.get(currentLevel).getLockedBg());

                        openTv.setBackgroundResource(cards.get(currentLevel).getToBuyBg());
                        openTv.setVisibility(View.VISIBLE);
                    }
                    vipDateTv.setVisibility(View.INVISIBLE);
                } else if(currentLevel==2){
                    unbuyTv.setTextColor(Color.parseColor("#6F8427"));
                    // Page 2 badge: opened only at exactly level id 4.
                    if (isValid && levelId == 4) {
                        unbuyTv.setText("已开通");
                        unbuyTv.setBackgroundResource(cards.get(currentLevel).getUnlockedBg());
                        openTv.setVisibility(View.INVISIBLE);
                    } else {
                        unbuyTv.setText("未开通");
                        unbuyTv.setBackgroundResource(cards.get(currentLevel).getLockedBg());

                        openTv.setBackgroundResource(cards.get(currentLevel).getToBuyBg());
                        openTv.setVisibility(View.VISIBLE);
                    }
                    vipDateTv.setVisibility(View.INVISIBLE);
                }


                if (currentLevel == 0) {
                    quanyiTv.setVisibility(View.VISIBLE);
                } else {
                    quanyiTv.setVisibility(View.GONE);
                }

                // Switches the card and progress images for the new page and loads its remote
                // content image.
                switchView(position);

                // The pager's height is recalculated for the selected page, because the pages have
                // different heights.
                viewPager.resetHeight(position);
            }
        });

        fetchCourseJson();
        // Applies the initial page's images and height by hand, since onPageSelected was not yet
        // registered when setCurrentItem ran.
        switchView(levelIndex);

        viewPager.resetHeight(levelIndex);
    }

    /**
     * Wires every button; the view fields must already be set by findViews, or the listener calls
     * fail.
     */
    public final void bindClickListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened from the splash screen there may be nothing under this screen, so
                // the main screen is started before finishing.
                if ("splash".equals(entryFlag)) {
                    Intent intent = new Intent().setClass(context, MainActivity.class);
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
        quanyiTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paid members go to the rights screen for the current page; everyone else goes
                // through toBuy, which picks the purchase route from currentLevel.
                if (CrashApplication.isPaidMember()) {
                    Intent intent = new Intent(getApplicationContext(),V9VipLevelQyActivity.class);
                    intent.putExtra("levelIndex",currentLevel);
                    startActivity(intent);
                } else {
                    toBuy();
                }
            }
        });
        openTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBuy();
            }
        });

        // The free page's buy button always opens VIP purchase with productType "level", whatever
        // page is current.
        freeBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), V9BuyVipActivity.class);
                intent.putExtra("productType", "level");
                startActivity(intent);
            }
        });
        courseBuyBtn.setOnClickListener(new View.OnClickListener() {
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

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAgreement();
            }
        });

        // Opens the recommender binding screen; onActivityResult reloads membership state when it
        // returns result code 2.
        recommendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, V10UserRecommenderBindActivity.class);
                startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * Returns text with the characters from start up to, but not including, end set to 12dp and
     * the given color. With text "abcdef", start 2 and end 4, only "cd" is styled.
     */
    public final SpannableString styleText(String text, String color, int start, int end) {

        SpannableString styledText = new SpannableString(text);

        try {
            // The second argument true makes 12 a dip value, so the size follows screen density.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(12, true);
            styledText.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // parseColor throws on a malformed color string; the catch then returns the text with
            // only the size span applied.
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(color));
            styledText.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return styledText;
    }

    /**
     * Looks up the header views and inflates the three pager pages, then finds each page's
     * buttons, images and grids inside that page's own view.
     */
    public final void findViews() {
        progressBar = findViewById(net.syrivik.mima96.R.id.progressBar);
        backBtn = findViewById(net.syrivik.mima96.R.id.back_btn);
        kefuTv =  findViewById(net.syrivik.mima96.R.id.kefu_btn);

        cardBgLayout = findViewById(net.syrivik.mima96.R.id.vip_level_card_bg_ll);

        unbuyTv = findViewById(net.syrivik.mima96.R.id.unbuy_tv);
        quanyiTv = findViewById(net.syrivik.mima96.R.id.quanyi_tv);
        openTv = findViewById(net.syrivik.mima96.R.id.open_tv);
        vipDateTv = findViewById(net.syrivik.mima96.R.id.vipdate_tv);
        agentTv = findViewById(net.syrivik.mima96.R.id.agent);
        recommendTv = findViewById(net.syrivik.mima96.R.id.recommend_tv);
        // The recommend link starts hidden; only page 0 with no recommender name shows it.
        recommendTv.setVisibility(View.GONE);
        progressBgImage = findViewById(net.syrivik.mima96.R.id.vip_level_progressbg_iv);

        viewPager = findViewById(net.syrivik.mima96.R.id.viewpager);

        inflater = getLayoutInflater();

        pageViews = new ArrayList<>();

        // Pages are inflated without a parent and added to the pager later by instantiateItem.
        freePage = inflater.inflate(net.syrivik.mima96.R.layout.v9_vip_level_1, null);
        coursePage = inflater.inflate(net.syrivik.mima96.R.layout.v10_vip_level_2, null);
        privilegePage = inflater.inflate(net.syrivik.mima96.R.layout.v9_vip_level_4, null);

        pageViews.add(freePage);
        pageViews.add(coursePage);
        pageViews.add(privilegePage);


        // Gives the custom pager each page view with its index, which resetHeight(position) later
        // uses to pick the page to measure.
        viewPager.setObjectForPosition(freePage, 0);
        viewPager.setObjectForPosition(coursePage, 1);
        viewPager.setObjectForPosition(privilegePage, 2);

        // Both the free and course pages have a button with the id buyBtn, so each is looked up
        // inside its own page view.
        freeBuyBtn = freePage.findViewById(net.syrivik.mima96.R.id.buyBtn);
        courseBuyBtn = coursePage.findViewById(net.syrivik.mima96.R.id.buyBtn);
        downloadBtn = privilegePage.findViewById(net.syrivik.mima96.R.id.downloadBtn);
        kefuBtn = privilegePage.findViewById(net.syrivik.mima96.R.id.kefuBtn);
        courseContentIv = coursePage.findViewById(net.syrivik.mima96.R.id.content_iv);
        privilegeContentIv = privilegePage.findViewById(net.syrivik.mima96.R.id.content_iv);

        freeGridView = freePage.findViewById(net.syrivik.mima96.R.id.gridView);
        freeAdapter = new FreeAdapter();
        freeGridView.setAdapter(freeAdapter);

        // All three grids are looked up in the free page's layout, so the course and privilege
        // grids display inside page 0.
        courseGridView = freePage.findViewById(net.syrivik.mima96.R.id.gridViewCourse);
        courseAdapter = new CourseAdapter();
        courseGridView.setAdapter(courseAdapter);

        privilegeGridView = freePage.findViewById(net.syrivik.mima96.R.id.gridViewPrivilege);
        privilegeAdapter = new PrivilegeAdapter();
        privilegeGridView.setAdapter(privilegeAdapter);
    }

    /**
     * Builds the three style cards in pager order; clear() first means a repeat call replaces the
     * cards rather than adding more.
     */
    public final void buildCards() {
        cards.clear();

        LevelCard card0 = new LevelCard();
        card0.setLevel(1);
        card0.setTitle("云帆VIP");
        card0.setHeaderBg(net.syrivik.mima96.R.drawable.vip_level_v8_1_top_bg);
        card0.setCardBg(net.syrivik.mima96.R.drawable.vip_level_v8_1_card_bg);
        card0.setProgressBg(net.syrivik.mima96.R.mipmap.vip_level_v9_1_progress);
        card0.setLockedBg(net.syrivik.mima96.R.mipmap.vip_level_v9_1_buybg);
        card0.setUnlockedBg(net.syrivik.mima96.R.mipmap.vip_level_v9_1_buybg);
        card0.setToBuyBg(net.syrivik.mima96.R.mipmap.vip_level_v9_1_tobuy);
        card0.setQuanyiBg(net.syrivik.mima96.R.mipmap.vip_level_v9_1_quanyi);

        LevelCard card1 = new LevelCard();
        card1.setLevel(2);
        card1.setTitle("AT学员");
        card1.setHeaderBg(net.syrivik.mima96.R.drawable.vip_level_v8_2_top_bg);
        card1.setCardBg(net.syrivik.mima96.R.drawable.vip_level_v8_2_card_bg);
        card1.setProgressBg(net.syrivik.mima96.R.mipmap.vip_level_v9_2_progress);
        card1.setLockedBg(net.syrivik.mima96.R.mipmap.vip_level_v9_1_buybg);
        card1.setUnlockedBg(net.syrivik.mima96.R.mipmap.vip_level_v9_1_buybg);
        card1.setToBuyBg(net.syrivik.mima96.R.mipmap.vip_level_v9_2_tobuy);
        card1.setQuanyiBg(net.syrivik.mima96.R.mipmap.vip_level_v9_1_quanyi);

        LevelCard card2 = new LevelCard();
        card2.setLevel(4);
        card2.setTitle("代理商");
        card2.setHeaderBg(net.syrivik.mima96.R.drawable.vip_level_v8_3_top_bg);
        card2.setCardBg(net.syrivik.mima96.R.mipmap.vip_level_3_card_bg);
        card2.setProgressBg(net.syrivik.mima96.R.mipmap.vip_level_v9_3_progress);
        card2.setLockedBg(net.syrivik.mima96.R.mipmap.vip_level_v9_1_buybg);
        card2.setUnlockedBg(net.syrivik.mima96.R.mipmap.vip_level_v9_1_buybg);
        card2.setToBuyBg(net.syrivik.mima96.R.mipmap.vip_level_v9_3_tobuy);
        card2.setQuanyiBg(net.syrivik.mima96.R.mipmap.vip_level_v9_1_quanyi);

        // The add order sets the page mapping: card0 styles page 0, card1 page 1 and card2 page 2.
        cards.add(card0);
        cards.add(card1);
        cards.add(card2);

    }

    /**
     * Opens the agreement document in the in-app PDF viewer, passing its display name and remote
     * address as extras.
     */
    public final void openAgreement() {

        Intent intent = new Intent(getApplicationContext(), V9PDFViewActivity.class);
        intent.putExtra("name", "AT代理商协议");
        intent.putExtra("url", "https://oss.vipapp.example/upload/app/pdf/ATDLSXYV4.0.pdf");
        startActivity(intent);

    }

    /**
     * Applies the card background and progress image for position, then loads the remote content
     * image into the course page (position 1) or the privilege page (position 2); position 0 loads
     * nothing.
     */
    public void switchView(final int position) {
        // Overrides the header background that onPageSelected just set from getHeaderBg, so the
        // card background is what stays on screen.
        cardBgLayout.setBackgroundResource(cards.get(position).getCardBg());

        progressBgImage.setImageDrawable(getResources().getDrawable(cards.get(position).getProgressBg()));

        String coursesQyContent2Url = "https://oss.vipapp.example/upload/app/viplevel2501/viplevel_content_2.png";
        String coursesQyContent5Url = "https://oss.vipapp.example/upload/app/viplevel2501/viplevel_content_5.png";

        // The loop body does not use i; for position 1 or 2 it starts the same Glide load into the
        // same view each time.
        for (int i = 0; i < 3; i++) {
            if (position == 1) {
                Glide.with(context).load(coursesQyContent2Url)
                        .into(courseContentIv);
            } else if (position == 2) {
                Glide.with(context)
                        .load(coursesQyContent5Url)
                        .into(privilegeContentIv);
            }
        }
    }

    public void fetchCourseJson() {

    }

    /**
     * Clears list, then converts each JSON array element into a VipLevelCourseItem with Jackson,
     * skipping an element that list already contains according to VipLevelCourseItem's equals.
     */
    public final void parseCourseList(JSONArray jsonArray, ArrayList<VipLevelCourseItem> list) {
        list.clear();

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // Unknown JSON properties are ignored, so extra server fields do not make readValue
            // throw.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                VipLevelCourseItem recordItem = objectMapper
                        .readValue(jsonArray.getJSONObject(i).toString(), VipLevelCourseItem.class);

                if (!list.contains(recordItem)) {
                    list.add(recordItem);
                }
            }
        } catch (Exception e) {
            // Parsing stops at the first bad element; items parsed before it stay in the list.
            e.printStackTrace();
        }
    }

    /**
     * Reuses one lazily created progress dialog and sets its message before each show.
     */
    public void showDialg() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setMessage("正在提交...");

        // Showing only when hidden keeps repeated calls from stacking dialogs.
        if (!progressDialog.isShowing())
            progressDialog.show();

    }

    /**
     * 显示客服窗口
     */
    public void showKefu() {
        // Opens a WeChat customer-service chat through the WeChat Open SDK when the app is
        // installed; otherwise a toast says WeChat is missing.
        Log.i("show=====", "show");
        String appId = "YOUR_WECHAT_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);

        // sendReq needs the WeChat app, so its presence is checked before the request is built.
        if (api.isWXAppInstalled()) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_WECHAT_CORP_ID";
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
            api.sendReq(req);
        } else {
            Toast.makeText(context, getString(net.syrivik.mima96.R.string.discovery_fragment_weixin_no_install), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses the purchase route from currentLevel: page 0 opens VIP purchase with productType
     * "level", and values 1 to 4 open the main screen on its "xy" page; any other value does
     * nothing.
     */
    public void toBuy() {
        if (currentLevel == 0) {
            Intent intent = new Intent(getApplicationContext(), V9BuyVipActivity.class);
            intent.putExtra("productType", "level");
            startActivity(intent);
        } else if (currentLevel == 1 || currentLevel == 2 || currentLevel == 3 || currentLevel == 4) {
            Intent intent = new Intent(context, MainActivityV9.class);
            intent.putExtra("page","xy");
            startActivity(intent);
        }


    }

    /**
     * Opens a web detail page for the given id and title, with sharing on; the share link carries
     * the current user's uid as refid.
     */
    public void toXyDetail(String id, String name) {
        Intent intent = new Intent(context, V9TravelWebViewActivity.class);
        intent.putExtra("url", "https://wx.vipapp.example/atxy/" + id);
        intent.putExtra("title", name);
        intent.putExtra("shareUrl", "https://wx.vipapp.example/atxy/wx/" + id + "?refid=" + CrashApplication.getInstance().getUid());
        intent.putExtra("isShare", true);
        context.startActivity(intent);

    }

    /**
     * Fetches membership state for the current uid and redraws the header badge, buy link, expiry
     * date and recommender row for the page now shown. Both success and error hide the progress
     * bar.
     */
    public void getList() {
        // Adds the source, the app version and, through UrlBuilder, the shared app parameters to
        // the per-user membership endpoint.
        String url = UrlBuilder.appendAppParams("https://api.vipapp.example/apiv3/app/a2i/ms/membership/index/" + CrashApplication.getInstance().getUid() + "?source=Android&appversion=" + getString(net.syrivik.mima96.R.string.app_version_name));
        Log.i("url=", url);
        // Creating the AuthRequest is enough here; the object is not kept, and its onSuccess and
        // onError callbacks do the work.
        new AuthRequest(context, Request.Method.GET, url, "recharge", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("aaa", response);
                progressBar.setVisibility(View.GONE);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Code 0 means success; any other code shows the server's message as a toast.
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject memberLevel = data.getJSONObject("memberLevel");
                        // The four state fields are stored before the views are touched, so a
                        // later onPageSelected redraws with the fresh values.
                        isValid = memberLevel.getBoolean("isvalid");
                        levelId = memberLevel.getInt("levelId");

                        JSONObject vip = data.getJSONObject("vip");
                        isVip = vip.getBoolean("isVip");

                        JSONObject agent1 = data.getJSONObject("agent1");
                        agentName = agent1.getString("name");

                        // Same badge rules as onPageSelected, applied to the current page because
                        // no page event fires when the data arrives.
                        recommendTv.setVisibility(View.GONE);
                        unbuyTv.setText("");
                        // On the not-opened branches this callback sets the buy link's background
                        // but not its visibility, so the link keeps whatever visibility it had
                        // before.
                        if (currentLevel == 0) {
                            unbuyTv.setTextColor(Color.parseColor("#6480EA"));
                            if (isVip) {
                                unbuyTv.setBackgroundResource(cards.get(currentLevel).getUnlockedBg());
                                unbuyTv.setText("已开通");
                                openTv.setVisibility(View.INVISIBLE);


                                //有效期
                                try {
                                    if (userInfo.has("isVip") && !userInfo.isNull("isVip") && userInfo.getBoolean("isVip") && userInfo.has("endDate") && !userInfo.isNull("endDate")) {
                                        //获取有效期
                                        vipDateTv.setVisibility(View.VISIBLE);
                                        vipDateTv.setText("有效期至：" + userInfo.getString("endDate").replace("-", "/"));
                                    } else {
                                        vipDateTv.setVisibility(View.INVISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                unbuyTv.setBackgroundResource(cards.get(currentLevel).getLockedBg());
                                unbuyTv.setText("未开通");

                                openTv.setBackgroundResource(cards.get(currentLevel).getToBuyBg());
                            }


                            // org.json returns the text "null" for a JSON null, so that word
                            // counts as no recommender.
                            if (StringUtils.isBlank(agentName) || "null".equals(agentName)) {
                                Log.i("recommend_tv",String.valueOf(agentName));
                                recommendTv.setVisibility(View.VISIBLE);
                                agentTv.setVisibility(View.GONE);
                            } else {
                                Log.i("recommend_tv2",String.valueOf(agentName));
                                recommendTv.setVisibility(View.GONE);
                                agentTv.setVisibility(View.VISIBLE);
                                agentTv.setText("推荐人：" + agentName);
                            }
                        } else if (currentLevel == 1) {
                            recommendTv.setVisibility(View.GONE);
                            unbuyTv.setTextColor(Color.parseColor("#802FA6"));

                            if (isValid && levelId >= 3) {
                                unbuyTv.setBackgroundResource(cards.get(currentLevel).getUnlockedBg());
                                unbuyTv.setText("已开通");
                                openTv.setVisibility(View.INVISIBLE);
                            } else {
                                unbuyTv.setBackgroundResource(cards.get(currentLevel).getLockedBg());
                                unbuyTv.setText("未开通");
                                openTv.setBackgroundResource(cards.get(currentLevel).getToBuyBg());
                            }

                            vipDateTv.setVisibility(View.INVISIBLE);
                        } else if (currentLevel == 2) {
                            recommendTv.setVisibility(View.GONE);
                            unbuyTv.setTextColor(Color.parseColor("#6F8427"));

                            if (isValid && levelId == 4) {
                                unbuyTv.setBackgroundResource(cards.get(currentLevel).getUnlockedBg());
                                unbuyTv.setText("已开通");
                                openTv.setVisibility(View.INVISIBLE);
                            } else {
                                unbuyTv.setBackgroundResource(cards.get(currentLevel).getLockedBg());
                                unbuyTv.setText("未开通");
                                openTv.setBackgroundResource(cards.get(currentLevel).getToBuyBg());
                            }

                            vipDateTv.setVisibility(View.INVISIBLE);
                        }


                        if (currentLevel == 0) {
                            quanyiTv.setVisibility(View.VISIBLE);
                        } else {
                            quanyiTv.setVisibility(View.GONE);
                        }

                        // VIP members no longer see the free page's buy button.
                        if (isVip) {
                            freeBuyBtn.setVisibility(View.GONE);
                        }

                        // At level id 2 the course buy button is hidden; the level id 4 branch
                        // runs only when proxyTv has been assigned.
                        if (levelId == 2) {
                            courseBuyBtn.setVisibility(View.GONE);
                        } else if (levelId == 4 && proxyTv != null) {
                            proxyTv.setVisibility(View.GONE);
                        }
                    } else {
                        // A JSON field missing on the success path throws into the catch, which
                        // skips the rest of this block, including the pager refresh.
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // Runs after both success and a non-zero code, asking the pager to re-check
                    // its pages.
                    pagerAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request only hides the progress bar; the header keeps its earlier state.
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Switches on resultCode rather than requestCode: any returning screen that sets result code 2
     * triggers a membership reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("resultCode", String.valueOf(resultCode));
        switch (resultCode) {
            case 2:
                getList();
                break;
        }
    }

    /**
     * Reads the entry flag and starting page from the intent, then runs findViews,
     * bindClickListeners, buildCards, initLevelData and getList in that order, since each step
     * uses the fields or views the one before it set.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(net.syrivik.mima96.R.layout.v9_vip_level_index);

        StatusBarHelper.setStatusBar(this, true);

        context = this;
        // getStringExtra gives null when "flag" is absent; that null is stored, and the
        // "splash".equals checks treat it as not matching.
        try {
            entryFlag = getIntent().getStringExtra("flag");
        } catch (Exception e) {
            entryFlag = "";
        }

        // Universal Image Loader options for the avatar: loading and placeholder images, memory
        // and disk caching, and no scaling.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(net.syrivik.mima96.R.drawable.loading)
                .showImageForEmptyUri(net.syrivik.mima96.R.drawable.placeholder)
                .showImageOnFail(net.syrivik.mima96.R.drawable.placeholder)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE)
                .cacheOnDisk(true).build();

        tabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);

        // getInt returns 0 when the bundle has no "levelIndex", so the first page is the default.
        levelIndex = getIntent().getExtras().getInt("levelIndex");
        currentLevel = levelIndex;

        Log.i("levelIndex2", String.valueOf(levelIndex));

        // Views must exist before listeners are bound and before initLevelData fills the grids and
        // pager.
        findViews();

        bindClickListeners();

        buildCards();

        // Needs cards from buildCards, because switchView and the page listener index into it.
        initLevelData();

        // Runs last so its callback finds cards, the pager adapter and the header views already in
        // place.
        getList();

    }

    /**
     * A first, non-repeated back press mirrors the back button: from the splash entry it starts
     * the main screen, then it finishes this screen before passing the event on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ("splash".equals(entryFlag)) {
                Intent intent = new Intent().setClass(context, MainActivity.class);
                startActivity(intent);
            }

            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refreshes userInfo on every return to the screen: the cached JSON string is parsed when
     * present, otherwise the server profile is fetched and cached.
     */
    @Override
    public void onResume() {
        super.onResume();
        String userInfoJson = CrashApplication.getInstance().getProperty("LOCAL_USER_INFOS");

        // A parse failure leaves userInfo unchanged and does not fall back to the server fetch.
        if (StringUtils.isNotBlank(userInfoJson)) {
            try {
                userInfo = new JSONObject(userInfoJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getServerUser();
        }
    }

    /**
     * Countly session tracking is started and stopped in step with this screen's visibility.
     */
    @Override
    public void onStart() {
        super.onStart();

        Countly.sharedInstance().onStart(this);
    }

    /**
     * Pairs with the Countly onStart call in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();

        Countly.sharedInstance().onStop();
    }


    /**
     * Pins the font scale at 1.0 so the system font size setting does not resize this screen's
     * text; a user scale of 1.3, for example, is reset to 1.0 before the resources are returned.
     */
    @Override
    public Resources getResources() {

        Resources resources = super.getResources();
        if (resources != null) {
            Configuration config = resources.getConfiguration();
            // updateConfiguration is called only when the scale differs, which avoids an update on
            // every getResources call once the scale is 1.0.
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        }

        return resources;
    }

    /**
     * Fetches the full user profile, saves it as the local cache that onResume reads, sets
     * userInfo, then fills the avatar, nickname and VIP expiry text.
     */
    public void getServerUser() {
        String apiUrl = "https://api.vipapp.example/apiv3/app/uc/member/info/v9/getFull/" + CrashApplication.getInstance().getUid();
        apiUrl = UrlBuilder.appendAppParams(apiUrl);
        new AuthRequest(getApplicationContext(),
                Request.Method.GET, apiUrl, "", false) {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonData = new JSONObject(response).getJSONObject("data");

                    String userInfoStr = jsonData.getString("user");
                    // When the response carries a non-null isSubcompanyDeputy, that flag is copied
                    // into the user object before it is cached, so the cached profile holds it
                    // too.
                    if (!jsonData.isNull("isSubcompanyDeputy")) {
                        JSONObject jsonUserData = jsonData.getJSONObject("user");
                        jsonUserData.put("isSubcompanyDeputy", jsonData.getBoolean("isSubcompanyDeputy"));
                        userInfoStr = jsonUserData.toString();
                    }

                    // Saving under LOCAL_USER_INFOS lets the next onResume parse the profile
                    // locally instead of calling the server again.
                    CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", userInfoStr);

                    userInfo = new JSONObject(userInfoStr);

                    // Absolute photo addresses are used as they are; relative paths get the
                    // storage host put in front.
                    if (userInfo.getString("photoM").startsWith("http")) {
                        imageLoader.displayImage(userInfo.getString("photoM"), avatarImage, imageOptions);
                    } else {
                        imageLoader.displayImage("https://oss.vipapp.example" + userInfo.getString("photoM"), avatarImage, imageOptions);
                    }

                    nicknameTv.setText(userInfo.getString("nickname"));

                    // The expiry text needs both isVip and endDate present and non-null; anything
                    // else shows the no-VIP string.
                    if (userInfo.has("isVip") && !userInfo.isNull("isVip") && userInfo.has("endDate") && !userInfo.isNull("endDate")) {
                        //获取有效期
                        String endDateString = userInfo.getString("endDate");


                        if (userInfo.getBoolean("isVip")) {
                            // endDate is split on hyphens and read as year, month and day, so
                            // "a-b-c" becomes a年b月c日到期; fewer than three parts throws, and the
                            // catch leaves the text unchanged.
                            String[] parts = endDateString.split("-");

                            vipExpireTv.setText(parts[0] + "年" + parts[1] + "月" + parts[2] + "日到期");
                        } else {
                            vipExpireTv.setText(getString(net.syrivik.mima96.R.string.vip_no));
                        }
                    } else {
                        vipExpireTv.setText(getString(net.syrivik.mima96.R.string.vip_no));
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
}
