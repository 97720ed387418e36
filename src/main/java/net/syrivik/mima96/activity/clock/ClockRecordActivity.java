/*
 * Shows one clock-in challenge's header details and three member lists in a swipeable pager:
 * today's check-in status, a ranking, and a ranking by likes. onCreate reads the challenge id and
 * a status string from the launching intent, finds and wires the views, sets up the pager, then
 * creates four GET AuthRequests. Their onSuccess overrides fill the header text and the shared
 * lists todayRecorders, topRanks and zanRanks, and then notify the matching adapter. When status
 * is "2" the today page is left out of the pager, so indices 0 and 1 mean the rank and like pages,
 * and every tab and page handler maps positions that way. Lists load again on pull-to-refresh, and
 * also when their tab or page is selected while their data is still empty.
 */
package net.syrivik.mima96.activity.clock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.goal.Clock;
import net.syrivik.mima96.domain.goal.ClockRank;
import net.syrivik.mima96.domain.goal.ClockRecorder;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Request;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

/**
 * Holds all state for the screen. The three row lists are plain fields that the loaders clear and
 * refill in place, and the inner adapters read them directly, so a reload needs only
 * notifyDataSetChanged.
 */
public class ClockRecordActivity extends Activity {
    public List<ClockRecorder> recorderList = new ArrayList<>();
    /**
     * Rows for the today page: the current user's record first, then the checked-in group, then
     * the not-checked-in group. Only loadTodayRank writes it.
     */
    public List<ClockRecorder> todayRecorders = new ArrayList<>();
    /**
     * Rows for the rank page. When this list is empty, selecting the rank tab or page starts a
     * fresh load.
     */
    public List<ClockRank> topRanks = new ArrayList<>();
    /**
     * Rows for the like ranking. As with topRanks, an empty list is what triggers a lazy reload on
     * tab or page selection.
     */
    public List<ClockRank> zanRanks = new ArrayList<>();
    public TodayRecordAdapter todayAdapter;
    public TodayRecordAdapter spareAdapter;
    public TopRankAdapter rankAdapter;
    public ZanRankAdapter zanAdapter;
    public DisplayImageOptions imageOptions;
    public Context context;
    /**
     * Challenge id from the intent extra "id", or 0 when the extra is missing. It is the last path
     * segment of every request URL built below.
     */
    public int clockId;
    /**
     * Intent extra "status". The value "2" drops the today page and shifts the other two pages
     * down one index. A missing extra gives null, which "2".equals treats like any other non-"2"
     * value.
     */
    public String status;
    public ImageButton backButton;
    public TextView titleText, partNumberText, moneyText, spareLabelText, spareTopText, spareVoteText, spareUpperText, spareWriteText, clockRankText, todayClockText, moodRankText, countResultTitle;
    public ListView listView,todayList,rankList,zanList;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageCache = new FadeInDisplayListener();
    public ProgressBar loadProgress, todayFooterProgress,rankFooterProgress,zanFooterProgress;
    public LinearLayout userInfoLayout, spareLayout, todayTabLayout,rankTabLayout,zanTabLayout, placeholderLayout, todayFooter,rankFooter,zanFooter;
    public FrameLayout imageFrame;
    public ImageView backgroundImage;
    public RoundHomeImgView avatarView;
    public SwipeRefreshLayout todayRefresh,rankRefresh,zanRefresh;
    public View placeholderView;
    public TextView placeholderText,todayFooterMore,rankFooterMore,zanFooterMore;
    /**
     * Set by a successful loadTodayRank and null until then. While it is null, selecting the today
     * tab or page retries the today load.
     */
    public ClockRecorder currentRecorder;
    /**
     * Tab index from the last tab click. It starts at 0 and only the tab click listeners change
     * it; page swipes do not, so setupPager sees 0 when onCreate calls it.
     */
    public int currentTab = 0;
    public LayoutInflater inflater;
    public View todayView,rankView,zanView;
    public ViewPager viewPager;
    /**
     * Serves the fixed views in pages to the ViewPager. Positions map straight to indices in
     * pages, so there are two or three positions depending on status.
     */
    public class ClockPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * instantiateItem returns the page view itself as the key object, so an identity
         * comparison is enough to match them.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Only detaches the view. The View objects in pages are kept, so instantiateItem re-adds
         * the same instance when the page comes back.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        /**
         * Adds the stored view for this position and returns it as the key that isViewFromObject
         * compares.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }

    /**
     * Pager pages built in findViews: either page2 and page3, or all three pages. It must be
     * filled before setupPager gives the adapter to the pager.
     */
    public ArrayList<View> pages;

    /**
     * The order of steps matters here. The intent extras are read before findViews because
     * findViews uses status to choose the pages. findViews runs before bindClickListeners and
     * setupPager because both use the views it looks up. All four loads start at once, including
     * those for pages not yet on screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(net.syrivik.mima96.R.layout.clock_record_activity);

        inflater=getLayoutInflater();
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(net.syrivik.mima96.R.drawable.icon)
                .showImageOnFail(net.syrivik.mima96.R.drawable.icon)
                .showImageForEmptyUri(net.syrivik.mima96.R.drawable.icon)
                .cacheInMemory(true).cacheOnDisk(true).build();
        context = this;
        clockId = getIntent().getIntExtra("id", 0);
        status = getIntent().getStringExtra("status");
        findViews();
        bindClickListeners();
        setupPager();
        loadClockDetail();
        loadTodayRank();
        loadTopRank();
        loadZanRank();
    }
    /**
     * Looks up the activity's views, inflates three copies of clock_home_list as pager pages, and
     * inflates one list footer per list. Each page's ListView and SwipeRefreshLayout have the same
     * ids, so they are found through each page's root, not the activity.
     */
    public final void findViews() {
        backButton = (ImageButton) findViewById(net.syrivik.mima96.R.id.back_btn);
        titleText = (TextView) findViewById(net.syrivik.mima96.R.id.title);
        countResultTitle = (TextView) findViewById(net.syrivik.mima96.R.id.txtCountResultTitle);
        partNumberText = (TextView) findViewById(net.syrivik.mima96.R.id.part_number);
        imageFrame=(FrameLayout)findViewById(net.syrivik.mima96.R.id.framelayout);
        moneyText = (TextView) findViewById(net.syrivik.mima96.R.id.money);
        backgroundImage = (ImageView) findViewById(net.syrivik.mima96.R.id.imagebg);
        loadProgress = (ProgressBar) findViewById(net.syrivik.mima96.R.id.progressBar);
        // 详情布局
        userInfoLayout = (LinearLayout) findViewById(net.syrivik.mima96.R.id.linearLayout);
        todayTabLayout = (LinearLayout) findViewById(net.syrivik.mima96.R.id.linearLayout1);
        rankTabLayout = (LinearLayout) findViewById(net.syrivik.mima96.R.id.linearLayout2);
        zanTabLayout = (LinearLayout) findViewById(net.syrivik.mima96.R.id.linearLayout3);
        todayClockText = (TextView) findViewById(net.syrivik.mima96.R.id.today_clock);
        clockRankText = (TextView) findViewById(net.syrivik.mima96.R.id.clock_rank);
        moodRankText = (TextView) findViewById(net.syrivik.mima96.R.id.mood_rank);
        todayView=findViewById(net.syrivik.mima96.R.id.view1);
        rankView=findViewById(net.syrivik.mima96.R.id.view2);
        zanView=findViewById(net.syrivik.mima96.R.id.view3);

        viewPager=(ViewPager)findViewById(net.syrivik.mima96.R.id.viewPager);
        pages=new ArrayList<>();
        // All three pages are inflated whatever the status. So todayList and todayRefresh exist
        // even when page1 is kept out of the pager, and the today loader and its adapter can still
        // use them.
        View page1= inflater.inflate(net.syrivik.mima96.R.layout.clock_home_list, null);
        View page2= inflater.inflate(net.syrivik.mima96.R.layout.clock_home_list, null);
        View page3= inflater.inflate(net.syrivik.mima96.R.layout.clock_home_list, null);
        // Under status "2" the pager order is rank then like. Otherwise it is today, rank, like,
        // which matches indices 0, 1, 2 in every handler below.
        if ("2".equals(status)) {
            pages.add(page2);
            pages.add(page3);
        } else {
            pages.add(page1);
            pages.add(page2);
            pages.add(page3);
        }

        //从各页中查找listView
        todayList=(ListView) page1.findViewById(net.syrivik.mima96.R.id.listView);
        rankList=(ListView) page2.findViewById(net.syrivik.mima96.R.id.listView);
        zanList=(ListView) page3.findViewById(net.syrivik.mima96.R.id.listView);

        todayRefresh = (SwipeRefreshLayout) page1.findViewById(net.syrivik.mima96.R.id.swipe_refresh_layout_home);
        rankRefresh = (SwipeRefreshLayout) page2.findViewById(net.syrivik.mima96.R.id.swipe_refresh_layout_home);
        zanRefresh = (SwipeRefreshLayout) page3.findViewById(net.syrivik.mima96.R.id.swipe_refresh_layout_home);
        // 设置下拉刷新的按钮的颜色
        todayRefresh.setColorSchemeResources(net.syrivik.mima96.R.color.holo_blue_bright,
                net.syrivik.mima96.R.color.holo_green_light, net.syrivik.mima96.R.color.holo_orange_light,
                net.syrivik.mima96.R.color.holo_red_light);
        rankRefresh.setColorSchemeResources(net.syrivik.mima96.R.color.holo_blue_bright,
                net.syrivik.mima96.R.color.holo_green_light, net.syrivik.mima96.R.color.holo_orange_light,
                net.syrivik.mima96.R.color.holo_red_light);
        zanRefresh.setColorSchemeResources(net.syrivik.mima96.R.color.holo_blue_bright,
                net.syrivik.mima96.R.color.holo_green_light, net.syrivik.mima96.R.color.holo_orange_light,
                net.syrivik.mima96.R.color.holo_red_light);

        // Footers are inflated with no parent and attachToRoot false, so they can be handed to
        // addFooterView. Only rankList and zanList receive one.
        todayFooter=(LinearLayout) inflater.inflate(net.syrivik.mima96.R.layout.listview_footer, null, false);
        rankFooter=(LinearLayout) inflater.inflate(net.syrivik.mima96.R.layout.listview_footer, null, false);
        zanFooter=(LinearLayout) inflater.inflate(net.syrivik.mima96.R.layout.listview_footer, null, false);
        todayFooterProgress=(ProgressBar) todayFooter.findViewById(net.syrivik.mima96.R.id.list_footer_progress);
        rankFooterProgress=(ProgressBar) rankFooter.findViewById(net.syrivik.mima96.R.id.list_footer_progress);
        zanFooterProgress=(ProgressBar) zanFooter.findViewById(net.syrivik.mima96.R.id.list_footer_progress);
        todayFooterMore = (TextView) todayFooter.findViewById(net.syrivik.mima96.R.id.tvFooterMore);
        rankFooterMore = (TextView) rankFooter.findViewById(net.syrivik.mima96.R.id.tvFooterMore);
        zanFooterMore = (TextView) zanFooter.findViewById(net.syrivik.mima96.R.id.tvFooterMore);
        // Footers are added here, before setupPager calls setAdapter; on older platform releases
        // adding a footer after setAdapter throws. With a footer in place, getAdapter returns a
        // wrapping adapter whose count includes the footer row.
        rankList.addFooterView(rankFooter);
        zanList.addFooterView(zanFooter);


    }
    /**
     * Sets the pager adapter, applies the tab styling for currentTab, creates the three list
     * adapters, and registers the page-change listener that keeps tab styling and lazy loading in
     * step with swipes.
     */
    public final void setupPager() {
        ClockPagerAdapter clockPagerAdapter = new ClockPagerAdapter();
        viewPager.setAdapter(clockPagerAdapter);
        // onCreate calls this while currentTab is still 0, so only this branch runs at startup. It
        // highlights the first visible tab: the rank tab under status "2", otherwise the today
        // tab.
        if (currentTab==0) {
            viewPager.setCurrentItem(0);
            // Under status "2" the today tab's text, indicator and whole layout are set GONE. That
            // hides the tab from view and from clicks, and the remaining tabs fill the row.
            if ("2".equals(status)) {
                todayView.setVisibility(View.GONE);
                rankView.setVisibility(View.VISIBLE);
                todayClockText.setVisibility(View.GONE);
                todayTabLayout.setVisibility(View.GONE);
                // Each tab is styled as a pair, its text color and its indicator view's
                // background. The first hex value marks the selected tab and the second marks
                // unselected ones throughout this class.
                todayClockText.setTextColor(Color.parseColor("#676767"));
                clockRankText.setTextColor(Color.parseColor("#1BDB5C"));
                todayView.setBackgroundColor(Color.parseColor("#676767"));
                rankView.setBackgroundColor(Color.parseColor("#1BDB5C"));
            } else {
                todayView.setVisibility(View.VISIBLE);
                rankView.setVisibility(View.INVISIBLE);
                todayClockText.setTextColor(Color.parseColor("#1BDB5C"));
                clockRankText.setTextColor(Color.parseColor("#676767"));
                todayView.setBackgroundColor(Color.parseColor("#1BDB5C"));
                rankView.setBackgroundColor(Color.parseColor("#676767"));
            }
            // The like tab is never the selected one at index 0, whatever the status.
            zanView.setVisibility(View.INVISIBLE);
            moodRankText.setTextColor(Color.parseColor("#676767"));
            zanView.setBackgroundColor(Color.parseColor("#676767"));
        } else if (currentTab==1) {
            viewPager.setCurrentItem(1);
            if ("2".equals(status)) {
                todayView.setVisibility(View.GONE);
                todayClockText.setVisibility(View.GONE);
                todayTabLayout.setVisibility(View.GONE);
                todayClockText.setTextColor(Color.parseColor("#676767"));
                todayView.setBackgroundColor(Color.parseColor("#676767"));
                rankView.setVisibility(View.INVISIBLE);
                zanView.setVisibility(View.VISIBLE);
                clockRankText.setTextColor(Color.parseColor("#676767"));
                moodRankText.setTextColor(Color.parseColor("#1BDB5C"));
                rankView.setBackgroundColor(Color.parseColor("#676767"));
                zanView.setBackgroundColor(Color.parseColor("#1BDB5C"));
            } else {
                todayView.setVisibility(View.INVISIBLE);
                todayClockText.setTextColor(Color.parseColor("#676767"));
                todayView.setBackgroundColor(Color.parseColor("#676767"));
                rankView.setVisibility(View.VISIBLE);
                zanView.setVisibility(View.INVISIBLE);
                clockRankText.setTextColor(Color.parseColor("#1BDB5C"));
                moodRankText.setTextColor(Color.parseColor("#676767"));
                rankView.setBackgroundColor(Color.parseColor("#1BDB5C"));
                zanView.setBackgroundColor(Color.parseColor("#676767"));
            }
        } else if (currentTab==2) {
            viewPager.setCurrentItem(2);
            todayView.setVisibility(View.INVISIBLE);
            rankView.setVisibility(View.INVISIBLE);
            zanView.setVisibility(View.VISIBLE);
            todayClockText.setTextColor(Color.parseColor("#676767"));
            clockRankText.setTextColor(Color.parseColor("#676767"));
            moodRankText.setTextColor(Color.parseColor("#1BDB5C"));
            todayView.setBackgroundColor(Color.parseColor("#676767"));
            rankView.setBackgroundColor(Color.parseColor("#676767"));
            zanView.setBackgroundColor(Color.parseColor("#1BDB5C"));
        }

        // Adapters are created after findViews has attached the footers. Each reads its list field
        // directly, so the loaders only need to call notifyDataSetChanged.
        todayAdapter = new TodayRecordAdapter();
        todayList.setAdapter(todayAdapter);
        rankAdapter = new TopRankAdapter();
        rankList.setAdapter(rankAdapter);
        zanAdapter = new ZanRankAdapter();
        zanList.setAdapter(zanAdapter);

        //页面切换监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position==0) {
                    // Setting the already selected position leaves the pager where it is. The
                    // styling below is what this branch actually does.
                    viewPager.setCurrentItem(0);
                    if ("2".equals(status)) {
                        // Under status "2" position 0 is the rank page, so its lazy load depends
                        // on whether topRanks is empty.
                        if (topRanks.size()==0) {
                            loadTopRank();
                        }
                        todayView.setVisibility(View.GONE);
                        rankView.setVisibility(View.VISIBLE);
                        todayClockText.setVisibility(View.GONE);
                        todayTabLayout.setVisibility(View.GONE);
                        todayClockText.setTextColor(Color.parseColor("#676767"));
                        clockRankText.setTextColor(Color.parseColor("#1BDB5C"));
                        todayView.setBackgroundColor(Color.parseColor("#676767"));
                        rankView.setBackgroundColor(Color.parseColor("#1BDB5C"));
                    } else {
                        // Without status "2" position 0 is the today page. It reloads only while
                        // no current-user record has arrived, either because the first load failed
                        // or because it is still pending.
                        if (currentRecorder==null) {
                            loadTodayRank();
                        }
                        todayView.setVisibility(View.VISIBLE);
                        rankView.setVisibility(View.INVISIBLE);
                        todayClockText.setTextColor(Color.parseColor("#1BDB5C"));
                        clockRankText.setTextColor(Color.parseColor("#676767"));
                        todayView.setBackgroundColor(Color.parseColor("#1BDB5C"));
                        rankView.setBackgroundColor(Color.parseColor("#676767"));
                    }
                    zanView.setVisibility(View.INVISIBLE);
                    moodRankText.setTextColor(Color.parseColor("#676767"));
                    zanView.setBackgroundColor(Color.parseColor("#676767"));
                } else if (position==1) {
                    viewPager.setCurrentItem(1);
                    if ("2".equals(status)) {
                        // Under status "2" position 1 is the like page, so zanRanks decides the
                        // lazy load. The today tab is hidden again to keep it GONE.
                        if (zanRanks.size()==0) {
                            loadZanRank();
                        }
                        rankView.setVisibility(View.INVISIBLE);
                        zanView.setVisibility(View.VISIBLE);
                        clockRankText.setTextColor(Color.parseColor("#676767"));
                        moodRankText.setTextColor(Color.parseColor("#1BDB5C"));
                        rankView.setBackgroundColor(Color.parseColor("#676767"));
                        zanView.setBackgroundColor(Color.parseColor("#1BDB5C"));
                        todayView.setVisibility(View.GONE);
                        todayClockText.setVisibility(View.GONE);
                        todayTabLayout.setVisibility(View.GONE);
                        todayClockText.setTextColor(Color.parseColor("#676767"));
                        todayView.setBackgroundColor(Color.parseColor("#676767"));
                    } else {
                        // Without status "2" position 1 is the rank page.
                        if (topRanks.size()==0) {
                            loadTopRank();
                        }
                        rankView.setVisibility(View.VISIBLE);
                        zanView.setVisibility(View.INVISIBLE);
                        clockRankText.setTextColor(Color.parseColor("#1BDB5C"));
                        moodRankText.setTextColor(Color.parseColor("#676767"));
                        rankView.setBackgroundColor(Color.parseColor("#1BDB5C"));
                        zanView.setBackgroundColor(Color.parseColor("#676767"));
                        todayView.setVisibility(View.INVISIBLE);
                        todayClockText.setTextColor(Color.parseColor("#676767"));
                        todayView.setBackgroundColor(Color.parseColor("#676767"));
                    }
                } else if (position==2) {
                    viewPager.setCurrentItem(2);
                    // Position 2 is reachable only with three pages, where it is the like page.
                    if (zanRanks.size()==0) {
                        loadZanRank();
                    }
                    todayView.setVisibility(View.INVISIBLE);
                    rankView.setVisibility(View.INVISIBLE);
                    zanView.setVisibility(View.VISIBLE);
                    todayClockText.setTextColor(Color.parseColor("#676767"));
                    clockRankText.setTextColor(Color.parseColor("#676767"));
                    moodRankText.setTextColor(Color.parseColor("#1BDB5C"));
                    todayView.setBackgroundColor(Color.parseColor("#676767"));
                    rankView.setBackgroundColor(Color.parseColor("#676767"));
                    zanView.setBackgroundColor(Color.parseColor("#1BDB5C"));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**
     * Wires the back button, the three tab strips and the three pull-to-refresh handlers. Each tab
     * click stores the tab's pager index in currentTab, moves the pager, lazily loads empty data
     * and styles the tabs directly. For example, under status "2" the rank tab maps to index 0 and
     * the like tab to 1; otherwise they map to 1 and 2.
     */
    public final void bindClickListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This strip is set GONE at startup under status "2", so it only receives clicks when the
        // today page is at index 0.
        todayTabLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentTab=0;
                viewPager.setCurrentItem(currentTab);
                // Same null guard as in onPageSelected: a missing current-user record means
                // today's data has not loaded successfully yet.
                if (currentRecorder==null) {
                    loadTodayRank();
                }
                todayView.setVisibility(View.VISIBLE);
                rankView.setVisibility(View.INVISIBLE);
                zanView.setVisibility(View.INVISIBLE);
                todayClockText.setTextColor(Color.parseColor("#1BDB5C"));
                clockRankText.setTextColor(Color.parseColor("#676767"));
                moodRankText.setTextColor(Color.parseColor("#676767"));
                todayView.setBackgroundColor(Color.parseColor("#1BDB5C"));
                rankView.setBackgroundColor(Color.parseColor("#676767"));
                zanView.setBackgroundColor(Color.parseColor("#676767"));
            }
        });
        rankTabLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Maps the rank tab to the right pager index: 0 when the today page is missing, 1
                // otherwise.
                if ("2".equals(status)) {
                    currentTab=0;
                    viewPager.setCurrentItem(currentTab);
                } else {
                    currentTab=1;
                    viewPager.setCurrentItem(currentTab);
                }
                // Loads rankings only while the list is empty. A list that loaded once is reloaded
                // only by pull-to-refresh.
                if (topRanks.size()==0) {
                    loadTopRank();
                }
                // Styling is applied here even when the pager does not move. When the index does
                // change, onPageSelected applies matching styling as well.
                todayView.setVisibility(View.INVISIBLE);
                rankView.setVisibility(View.VISIBLE);
                zanView.setVisibility(View.INVISIBLE);
                todayClockText.setTextColor(Color.parseColor("#676767"));
                clockRankText.setTextColor(Color.parseColor("#1BDB5C"));
                moodRankText.setTextColor(Color.parseColor("#676767"));
                todayView.setBackgroundColor(Color.parseColor("#676767"));
                rankView.setBackgroundColor(Color.parseColor("#1BDB5C"));
                zanView.setBackgroundColor(Color.parseColor("#676767"));
            }
        });
        zanTabLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Maps the like tab to 1 when the today page is missing, 2 otherwise.
                if ("2".equals(status)) {
                    currentTab=1;
                    viewPager.setCurrentItem(currentTab);
                } else {
                    currentTab=2;
                    viewPager.setCurrentItem(currentTab);
                }
                if (zanRanks.size()==0) {
                    loadZanRank();
                }
                todayView.setVisibility(View.INVISIBLE);
                rankView.setVisibility(View.INVISIBLE);
                zanView.setVisibility(View.VISIBLE);
                todayClockText.setTextColor(Color.parseColor("#676767"));
                clockRankText.setTextColor(Color.parseColor("#676767"));
                moodRankText.setTextColor(Color.parseColor("#1BDB5C"));
                todayView.setBackgroundColor(Color.parseColor("#676767"));
                rankView.setBackgroundColor(Color.parseColor("#676767"));
                zanView.setBackgroundColor(Color.parseColor("#1BDB5C"));
            }
        });
        // Pull-to-refresh reloads with no emptiness check. Each loader's onSuccess and onError
        // both stop the spinner, so it cannot stay spinning after a response or an error.
        todayRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTodayRank();
            }
        });
        rankRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTopRank();
            }
        });
        zanRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadZanRank();
            }
        });

    }
    /**
     * Builds the detail URL from the logged-in uid held by CrashApplication and clockId, passes it
     * through UrlBuilder.appendAppParams, and fills the header with title, background photo,
     * participant count and pooled amount.
     */
    public final void loadClockDetail() {
        String url = "https://backend.example/apiv3/app/a2i/goal/rank/detail/" + CrashApplication.getInstance().getUid() + "/" + clockId;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        // The anonymous AuthRequest is created and not kept; its results arrive only through the
        // onError and onSuccess overrides below. The tag string and flag are passed to AuthRequest
        // as given.
        new AuthRequest(ClockRecordActivity.this, Request.Method.GET, url, "detail", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loadProgress.setVisibility(View.GONE);
                userInfoLayout.setVisibility(View.GONE);
                imageFrame.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                loadProgress.setVisibility(View.GONE);
                userInfoLayout.setVisibility(View.VISIBLE);
                imageFrame.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    // A code of 0 means success. Any other code shows the server's message as a
                    // toast and leaves the header unchanged.
                    if (code == 0) {
                        JSONObject jData = json.getJSONObject("data");
                        JSONObject jsBase = jData.getJSONObject("item");
                        // This mapper keeps Jackson's default of failing on unknown properties,
                        // unlike the list loaders. Any field in item that Clock does not map
                        // throws into the catch below and leaves the title and counts unset.
                        ObjectMapper mapper = new ObjectMapper();
                        Clock item = mapper
                                .readValue(
                                        jsBase.toString(),
                                        Clock.class);
                        titleText.setText(item.getTitle());
                        // The photo is fetched with Volley and scaled to the screen width before
                        // it is shown.
                        loadImageFromNetwork(item.getPhoto(),backgroundImage);
                        // userCount and totalAmount are read as ints from data, beside item, not
                        // from inside it. A missing key throws, skipping the lines after it.
                        partNumberText.setText(jData.getInt("userCount") + "人参与");
                        moneyText.setText("结束后瓜分¥" +jData.getInt("totalAmount"));
                    } else {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }
    //加载今日打卡信息
    public final void loadTodayRank() {
        // Rebuilds todayRecorders from three parts of data: user, then userList (checked in), then
        // userList2 (not checked in). The first entry of each group carries the group label.
        String url = "https://backend.example/apiv3/app/a2i/goal/rank/today/" + CrashApplication.getInstance().getUid() + "/" + clockId;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(ClockRecordActivity.this, Request.Method.GET, url, "1", false
        ) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                todayRefresh.setRefreshing(false);
            }
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                todayRefresh.setRefreshing(false);
                try {
                    // The list is cleared before parsing. A non-zero code leaves it empty, and an
                    // exception partway through leaves only the rows added before it, which the
                    // adapter then shows.
                    todayRecorders.clear();
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (code == 0) {
                        JSONObject jData = json.getJSONObject("data");
                        ObjectMapper mapper = new ObjectMapper();
                        // Unknown JSON fields are ignored, so extra server fields do not stop
                        // ClockRecorder mapping.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject jItem = jData.getJSONObject("user");
                        // The current user's record replaces currentRecorder and goes first. The
                        // adapter treats position 0 as this row and shows its remark and time
                        // text.
                        currentRecorder = mapper
                                .readValue(
                                        jItem.toString(),
                                        ClockRecorder.class);
                        todayRecorders.add(currentRecorder);
                        JSONArray jArray = jData.getJSONArray("userList");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonArray = jArray.getJSONObject(i);
                            ClockRecorder rank = mapper
                                    .readValue(
                                            jsonArray.toString(),
                                            ClockRecorder.class);
                            // The duplicate check uses ClockRecorder.equals, so a group entry
                            // equal to one already added, such as the current user, is skipped. If
                            // the skipped entry is at i == 0, nobody in that group gets the label.
                            if (!todayRecorders.contains(rank)) {
                                // Example: user U, userList [A, B], userList2 [C] gives [U, A
                                // labelled 已打卡, B, C labelled 未打卡]. The other entries get isShow
                                // false explicitly, so getIsShow is not null for them.
                                if (i==0) {
                                    rank.setIsShow(true);
                                    rank.setTitle("已打卡");
                                    todayRecorders.add(rank);
                                } else {
                                    rank.setIsShow(false);
                                    todayRecorders.add(rank);
                                }
                            }
                        }
                        // Same steps for the second group. Its first entry carries the 未打卡 label
                        // instead.
                        JSONArray jArray2 = jData.getJSONArray("userList2");
                        for (int i = 0; i < jArray2.length(); i++) {
                            JSONObject jsonArray = jArray2.getJSONObject(i);
                            ClockRecorder rank = mapper
                                    .readValue(
                                            jsonArray.toString(),
                                            ClockRecorder.class);
                            if (!todayRecorders.contains(rank)) {
                                if (i==0) {
                                    rank.setIsShow(true);
                                    rank.setTitle("未打卡");
                                    todayRecorders.add(rank);
                                } else {
                                    rank.setIsShow(false);
                                    todayRecorders.add(rank);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(ClockRecordActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Runs after the try in every outcome of onSuccess, so the list redraws even after
                // a server error code or a parse failure.
                todayAdapter.notifyDataSetChanged();
            }
        };
    }
    //排行榜
    public final void loadTopRank() {
        // Rebuilds topRanks: the user's own entry first if it has a user id, then the list entries
        // not already present. It also updates the footer text.
        String url = "https://backend.example/apiv3/app/a2i/goal/rank/top/" + CrashApplication.getInstance().getUid() + "/" + clockId;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(ClockRecordActivity.this, Request.Method.GET, url, "2", false
        ) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                rankRefresh.setRefreshing(false);
                rankFooterProgress.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                rankRefresh.setRefreshing(false);
                try {
                    // Cleared before parsing, as in loadTodayRank, so failures leave an empty or
                    // partial list.
                    topRanks.clear();
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (code == 0) {
                        JSONObject jData = json.getJSONObject("data");
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject jItem = jData.getJSONObject("user");
                        ClockRank user = mapper
                                .readValue(
                                        jItem.toString(),
                                        ClockRank.class);
                        // The own entry is added only when getUser_id is not null. Without it the
                        // first list entry sits at position 0, where the adapter hides the number.
                        if (user.getUser_id()!=null) {
                            topRanks.add(user);
                        }
                        JSONArray jArray = jData.getJSONArray("list");
                        if (jArray.length()>0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jsonArray = jArray.getJSONObject(i);
                                ClockRank rank = mapper
                                        .readValue(
                                                jsonArray.toString(),
                                                ClockRank.class);
                                // Entries equal to the own entry under ClockRank.equals are
                                // skipped. If the skipped one is at i == 0, no entry gets the
                                // isShow marker.
                                if (!topRanks.contains(rank)) {
                                    // Only the first list entry gets isShow true; the adapter
                                    // shows an empty clockYesText for it as a marker.
                                    if (i==0) {
                                        rank.setIsShow(true);
                                        topRanks.add(rank);
                                    } else {
                                        rank.setIsShow(false);
                                        topRanks.add(rank);
                                    }
                                }
                            }
                            // A non-empty list hides the footer's text. An empty list writes the
                            // no-more-data string into it instead.
                            rankFooterMore.setVisibility(View.GONE);
                        } else {
                            rankFooterMore.setText(getString(net.syrivik.mima96.R.string.message_board_no_more_data));
                        }
                        Log.i("size=",topRanks.size()+"");
                    } else {
                        Toast.makeText(ClockRecordActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Placed after the try so the footer progress stops and the list redraws whatever
                // parsing managed to do.
                rankFooterProgress.setVisibility(View.GONE);
                rankAdapter.notifyDataSetChanged();
            }
        };
    }
    //点赞排行榜
    public final void loadZanRank() {
        // Same steps as loadTopRank, against the zanTop endpoint and into zanRanks. The rows are
        // shown with like counts instead of day counts.
        String url = "https://backend.example/apiv3/app/a2i/goal/rank/zanTop/" + CrashApplication.getInstance().getUid() + "/" + clockId;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(ClockRecordActivity.this, Request.Method.GET, url, "3", false
        ) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                zanRefresh.setRefreshing(false);
                zanFooterProgress.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                zanRefresh.setRefreshing(false);
                try {
                    // Cleared before parsing, so a failed parse or a non-zero code leaves an empty
                    // or partial list.
                    zanRanks.clear();
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (code == 0) {
                        JSONObject jData = json.getJSONObject("data");
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject jItem = jData.getJSONObject("user");
                        ClockRank user = mapper
                                .readValue(
                                        jItem.toString(),
                                        ClockRank.class);
                        // The own entry is included only when it has a user id. That decides
                        // whether list entry 0 lands at adapter position 0 or 1.
                        if (user.getUser_id()!=null) {
                            zanRanks.add(user);
                        }
                        JSONArray jArray = jData.getJSONArray("list");
                        if (jArray.length()>0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jsonArray = jArray.getJSONObject(i);
                                ClockRank rank = mapper
                                        .readValue(
                                                jsonArray.toString(),
                                                ClockRank.class);

                                // Duplicates under ClockRank.equals are dropped. The marker goes
                                // only to a kept entry at i == 0.
                                if (!zanRanks.contains(rank)) {
                                    if (i==0) {
                                        rank.setIsShow(true);
                                        zanRanks.add(rank);
                                    } else {
                                        rank.setIsShow(false);
                                        zanRanks.add(rank);
                                    }
                                }
                            }
                            // Footer text is hidden when the list has entries and replaced by the
                            // no-more-data string when it is empty.
                            zanFooterMore.setVisibility(View.GONE);
                        } else {
                            zanFooterMore.setText(getString(net.syrivik.mima96.R.string.message_board_no_more_data));
                        }
                    } else {
                        Toast.makeText(ClockRecordActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Runs in every onSuccess outcome, so the footer progress never keeps spinning
                // after a response.
                zanFooterProgress.setVisibility(View.GONE);
                zanAdapter.notifyDataSetChanged();
            }
        };
    }
    /**
     * Binds todayRecorders to clock_record_item rows, reusing recycled rows through ViewHolder.
     * Row 0 is the current user's record and is the only row that shows remark and time text.
     */
    public class TodayRecordAdapter extends BaseAdapter {
        /**
         * ImageLoader.getInstance returns the library's shared instance. This field shadows the
         * activity field of the same name.
         */
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public ImageLoadingListener imageCache = new FadeInDisplayListener();
        public DisplayImageOptions displayOptions;
        {
            // Instance initializer: loading, failure and empty URIs all show load_fail, and images
            // are cached in memory and on disk.
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(net.syrivik.mima96.R.drawable.load_fail)
                    .showImageOnFail(net.syrivik.mima96.R.drawable.load_fail)
                    .showImageForEmptyUri(net.syrivik.mima96.R.drawable.load_fail)
                    .cacheInMemory(true).cacheOnDisk(true).build();
        }
        @Override
        public int getCount() {
            return todayRecorders.size();
        }
        @Override
        public Object getItem(int position) {
            return todayRecorders.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The id is only the position, so ids change after any reload that reorders or drops
            // rows.
            return position;
        }
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when the ListView offers no view to reuse. Otherwise the
            // holder comes back from the recycled view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(
                        net.syrivik.mima96.R.layout.clock_record_item, parent, false);
                holder = new ViewHolder();
                holder.numText = (TextView) convertView.findViewById(net.syrivik.mima96.R.id.num);
                holder.resultText = (TextView) convertView.findViewById(net.syrivik.mima96.R.id.result);
                holder.nameText = (TextView) convertView.findViewById(net.syrivik.mima96.R.id.name);
                holder.zanText = (TextView) convertView.findViewById(net.syrivik.mima96.R.id.zan);
                holder.clockYesText = (TextView) convertView.findViewById(net.syrivik.mima96.R.id.clock_yes);
                holder.avatarImage = (RoundHomeImgView) convertView.findViewById(net.syrivik.mima96.R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (todayRecorders.size()>0) {
                final ClockRecorder child = todayRecorders.get(position);
                // Both visibilities are set in each branch because a recycled row may come from
                // the other case. Example: a row first bound at position 0 and reused at position
                // 5 must hide its remark again.
                if (position == 0) {
                    holder.resultText.setText(child.getRemark()+"");
                    holder.zanText.setText(child.getCreatedAtName()+"");
                    holder.resultText.setVisibility(View.VISIBLE);
                    holder.zanText.setVisibility(View.VISIBLE);
                } else {
                    holder.resultText.setVisibility(View.GONE);
                    holder.zanText.setVisibility(View.GONE);
                }
                // Rank numbers are never shown on the today page.
                holder.numText.setVisibility(View.INVISIBLE);
                // Concatenating with an empty string turns a null nickname into the text "null"
                // instead of throwing.
                holder.nameText.setText(child.getNickname()+"");
                // getIsShow is checked for null before unboxing. Only the first member of each
                // group shows clockYesText, carrying the group label set by loadTodayRank.
                if (child.getIsShow()!=null&&child.getIsShow()) {
                    holder.clockYesText.setVisibility(View.VISIBLE);
                    holder.clockYesText.setText(child.getTitle());
                } else {
                    holder.clockYesText.setVisibility(View.GONE);
                }
                // The avatar loads through the adapter's options, so a missing cover path shows
                // load_fail.
                imageLoader.displayImage(child.getCoverpath(), holder.avatarImage, displayOptions, imageCache);
            }
            return convertView;
        }
    }
    /**
     * Binds topRanks to the same row layout. Number, remark, nickname and a day count are shown,
     * and position 0 hides its number.
     */
    public class TopRankAdapter extends BaseAdapter {
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public ImageLoadingListener imageCache = new FadeInDisplayListener();
        public DisplayImageOptions displayOptions;
        {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(net.syrivik.mima96.R.drawable.load_fail)
                    .showImageOnFail(net.syrivik.mima96.R.drawable.load_fail)
                    .showImageForEmptyUri(net.syrivik.mima96.R.drawable.load_fail)
                    .cacheInMemory(true).cacheOnDisk(true).build();
        }
        @Override
        public int getCount() {
            return topRanks.size();
        }
        @Override
        public Object getItem(int position) {
            return topRanks.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(
                        net.syrivik.mima96.R.layout.clock_record_item, parent, false);
                holder = new ViewHolder();
                holder.numText = (TextView) convertView.findViewById(net.syrivik.mima96.R.id.num);
                holder.resultText = (TextView) convertView.findViewById(net.syrivik.mima96.R.id.result);
                holder.nameText = (TextView) convertView.findViewById(net.syrivik.mima96.R.id.name);
                holder.zanText = (TextView) convertView.findViewById(net.syrivik.mima96.R.id.zan);
                holder.clockYesText = (TextView) convertView.findViewById(net.syrivik.mima96.R.id.clock_yes);
                holder.avatarImage = (RoundHomeImgView) convertView.findViewById(net.syrivik.mima96.R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (topRanks.size()>0) {
                final ClockRank child = topRanks.get(position);
                // Position 0 is the user's own entry when loadTopRank found one. Its number is
                // hidden, and the view is reset to VISIBLE for every other row because rows are
                // recycled.
                if (position == 0) {
                    holder.numText.setVisibility(View.INVISIBLE);
                } else {
                    holder.numText.setVisibility(View.VISIBLE);
                    // Numbers come from the server's number field, not from the row position.
                    holder.numText.setText(child.getNumber()+"");
                }
                holder.resultText.setText(child.getRemark());
                holder.nameText.setText(child.getNickname());
                // sign_count is shown with the 天 suffix, so 12 reads as 12天.
                holder.zanText.setText(child.getSign_count()+"天");

                if (child.getIsShow()!=null&&child.getIsShow()) {
                    holder.clockYesText.setVisibility(View.VISIBLE);
                    // The marker for the first list entry shows with empty text. The visibility
                    // change is what appears on screen.
                    holder.clockYesText.setText("");
                } else {
                    holder.clockYesText.setVisibility(View.GONE);
                }
                imageLoader.displayImage(child.getCoverpath(), holder.avatarImage, displayOptions, imageCache);
            }
            return convertView;
        }
    }
    /**
     * Same binding as TopRankAdapter over zanRanks, except the count text is agree_count with the
     * 赞 suffix.
     */
    public class ZanRankAdapter extends BaseAdapter {
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public ImageLoadingListener imageCache = new FadeInDisplayListener();
        public DisplayImageOptions displayOptions;
        {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(net.syrivik.mima96.R.drawable.load_fail)
                    .showImageOnFail(net.syrivik.mima96.R.drawable.load_fail)
                    .showImageForEmptyUri(net.syrivik.mima96.R.drawable.load_fail)
                    .cacheInMemory(true).cacheOnDisk(true).build();
        }
        @Override
        public int getCount() {
            return zanRanks.size();
        }
        @Override
        public Object getItem(int position) {
            return zanRanks.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(
                        net.syrivik.mima96.R.layout.clock_record_item, parent, false);
                holder = new ViewHolder();
                holder.numText = (TextView) convertView.findViewById(net.syrivik.mima96.R.id.num);
                holder.resultText = (TextView) convertView.findViewById(net.syrivik.mima96.R.id.result);
                holder.nameText = (TextView) convertView.findViewById(net.syrivik.mima96.R.id.name);
                holder.zanText = (TextView) convertView.findViewById(net.syrivik.mima96.R.id.zan);
                holder.clockYesText = (TextView) convertView.findViewById(net.syrivik.mima96.R.id.clock_yes);
                holder.avatarImage = (RoundHomeImgView) convertView.findViewById(net.syrivik.mima96.R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (zanRanks.size()>0) {
                final ClockRank child = zanRanks.get(position);
                // As in the rank adapter, position 0 is the own entry when one was added, and its
                // number is hidden.
                if (position == 0) {
                    holder.numText.setVisibility(View.INVISIBLE);
                } else {
                    holder.numText.setVisibility(View.VISIBLE);
                    holder.numText.setText(child.getNumber()+"");
                }
                holder.nameText.setText(child.getNickname());
                holder.resultText.setText(child.getRemark());
                // agree_count is shown with the 赞 suffix, so 7 reads as 7赞.
                holder.zanText.setText(child.getAgree_count()+"赞");
                // The first list entry shows an empty clockYesText as its marker. Every other row
                // hides it, so recycled rows do not keep a stale marker.
                if (child.getIsShow()!=null&&child.getIsShow()) {
                    holder.clockYesText.setVisibility(View.VISIBLE);
                    holder.clockYesText.setText("");
                } else {
                    holder.clockYesText.setVisibility(View.GONE);
                }
                imageLoader.displayImage(child.getCoverpath(), holder.avatarImage, displayOptions, imageCache);
            }
            return convertView;
        }
    }

    /**
     * Keeps a row's subviews, found once at inflation and stored with setTag, so recycled rows
     * skip the findViewById calls. All three adapters share it because they inflate the same
     * clock_record_item layout.
     */
    public static class ViewHolder{
        public TextView numText;
        public TextView resultText;
        public TextView nameText;
        public TextView zanText;
        public TextView clockYesText;
        public RoundHomeImgView avatarImage;
    }

    /**
     * Sets a ListView's height to fit every row, so it can sit inside a scrolling parent. Each row
     * is measured at its natural size and divider heights are added between rows.
     */
    public final void setListHeight(ListView listView) {
        Adapter listAdapter = listView.getAdapter();
        // With no adapter the list is left as it is.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each measurement. With a
            // footer attached, the wrapped adapter's count includes the footer row too.
            View listItem = listAdapter.getView(i, null, listView);
            // Measuring with UNSPECIFIED specs gives each row its unconstrained size. Rows whose
            // text would wrap at the list's real width may be measured shorter.
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 100 px and a 2 px divider give 300 + 2 × 2 = 304 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);

    }
    /**
     * Fetches an image with Volley, scales it so its width equals the screen width while keeping
     * its aspect ratio, and shows it in the given view. It falls back to the launcher icon on any
     * failure.
     */
    public void loadImageFromNetwork(final String imageUrl,
                                     final ImageView imageView) {

        // maxWidth and maxHeight of 0 ask Volley to decode at full size. RGB_565 uses 2 bytes per
        // pixel and has no alpha channel.
        Request<Bitmap> request = new ImageRequest(
                imageUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        try {
                            // 获取屏幕宽度
                            int width = ((WindowManager) getApplicationContext()
                                    .getSystemService(Context.WINDOW_SERVICE))
                                    .getDefaultDisplay().getWidth();
                            int bitwidth = bitmap.getWidth(); // 获取位图宽度
                            int bitheight = bitmap.getHeight(); // 获取位图高度

                            // Example: a 1080 px screen and a 540×300 bitmap give a scale of 2.0
                            // and a 1080×600 result. A 2160 px-wide bitmap gives 0.5 and is shrunk
                            // instead.
                            float scale = ((float) width / bitwidth); // 计算缩放比例
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, scale); // 设置缩放
                            // The same scale on both axes keeps the aspect ratio. The filter flag
                            // smooths the resampled pixels.
                            Bitmap resizeBitmap = Bitmap.createBitmap(bitmap,
                                    0, 0, bitwidth, bitheight, matrix, true);
                            imageView.setImageBitmap(resizeBitmap);
                        } catch (Exception ex) {
                            // Any exception during scaling or display puts the launcher icon in
                            // the view, so it is not left empty.
                            Bitmap bitmap2 = BitmapFactory
                                    .decodeResource(getResources(),
                                            net.syrivik.mima96.R.drawable.ic_launcher);
                            imageView.setImageBitmap(bitmap2);
                        }
                    }
                },
                0,
                0,
                Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed download shows the same launcher-icon fallback as a failed
                        // scale.
                        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),
                                        net.syrivik.mima96.R.drawable.ic_launcher);
                        imageView.setImageBitmap(bitmap2);
                    }
                });
        // 60000 ms timeout, one retry, backoff multiplier 1.0. Volley grows the timeout by timeout
        // × multiplier, so the retry waits up to 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                1,
                1.0F));
        // The request goes on the app-wide Volley queue held by CrashApplication. Volley delivers
        // its callbacks on the main thread, where setting the ImageView is allowed.
        CrashApplication.getHttpQueue().add(request);
    }
    /**
     * Starts Countly tracking for this activity. It is paired with the onStop call below, so every
     * visible period is counted once.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        Countly.sharedInstance().onStart(this); // Make sure to put this call to all Activities that you are going to track.
    }
    @Override
    public void onStop()
    {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
