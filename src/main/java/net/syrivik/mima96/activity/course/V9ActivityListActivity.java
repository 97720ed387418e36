/*
 * Shows a paged list of activities from a remote endpoint, narrowed by four filter bars: series
 * and phase, time (by range or by month), place, and teacher. A tap on a time, place, teacher or
 * phase row posts a Message to MessageHandler. handleMsg then records the choice, closes the
 * panel, resets pageIndex to 1 and calls ajaxLoadList. ajaxLoadList builds the query from
 * seriesQuery and the first selected time, place and teacher ids. Each parsed page goes through
 * appendCourses, which clears the list on page 1, appends new courses and refreshes the filter
 * option lists through getAllList. Scrolling to the end requests the next page, guarded by
 * isLoadingMore and isNoMoreData, and a refresh_enroll broadcast reloads from page 1.
 */
package net.syrivik.mima96.activity.course;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.LocaleUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MemeberApplyDialogActivity;
import net.syrivik.mima96.activity.login.V9PhoneCheckActivity;
import net.syrivik.mima96.domain.College;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.CourseBean;
import net.syrivik.mima96.domain.Member;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter4.CourseListAdapter;

/**
 * 活动列表页面
 * 1.大学 2.时间 3.地点 4.老师
 */
public class V9ActivityListActivity extends Activity implements OnClickListener {
    private String tag = getClass().getSimpleName();
    private ImageButton backButton;
    private TextView collegeText;
    private TextView timeText;
    private TextView teacherText;
    private ProgressBar listProgress;
    private ProgressBar progressBar;
    private TextView placeText;
    private TextView goFilterText;
    /**
     * Backing list shared with listAdapter; appendCourses changes it in place, so the adapter only
     * needs notifyDataSetChanged, not a new list.
     */
    private ArrayList<Course> courses = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private TextView emptyText;
    private PopupWindow popupWindow = null;
    /**
     * Replaced with a new instance each time a time, place or teacher panel opens or the time
     * sub-mode changes; getAllList notifies whichever instance is current.
     */
    private FilterAdapter filterAdapter;
    /**
     * Series adapter (type 1). It stays null until applyCollegeList receives a non-empty series
     * array, and onClick uses that null to decide whether to fetch the series again.
     */
    private CollegeAdapter collegeAdapter;
    /**
     * Phase adapter (type 2), rebuilt by applyPhaseList on every phase response.
     */
    private CollegeAdapter phaseAdapter;
    private LinearLayout contentLayout;//内容布局
    private ProgressBar topProgress;//顶部进度条
    private ListView listView;
    private LinearLayout footerView;
    private TextView footerMoreText;//更多文本
    private ProgressBar footerProgress;//底部圆形进度
    private MessageHandler handler;
    private LinearLayout collegeLayout;
    private LinearLayout menuLayout;
    private RelativeLayout timeFilterBar;
    private RelativeLayout teacherFilterBar;
    private RelativeLayout placeFilterBar;
    private RelativeLayout collegeFilterBar;
    private ListView timeList;
    private ListView placeList;
    private ListView teacherList;
    private ListView seriesList;
    private ListView collegeList;
    //筛选标记Image
    private ImageView timeArrow;
    private ImageView placeArrow;
    private ImageView teacherArrow;
    private LinearLayout activityListLayout;
    private ImageView collegeArrow;
    /**
     * Index 0 is always the "no limit" row that applyCollegeList inserts with id "-1", so
     * positions here match seriesIndex and pendingSeriesIndex.
     */
    private List<College> seriesItems = new ArrayList();//系列列表
    /**
     * Index 0 is the "no limit" row with an empty phase, added by applyPhaseList before the server
     * rows.
     */
    private List<College> phaseItems = new ArrayList();//期项目
    private List<CourseBean> monthItems = new ArrayList<>();//月份item
    private List<CourseBean> rangeItems = new ArrayList<>();//时间段item
    private List<CourseBean> cityItems = new ArrayList<>();//城市item
    private List<CourseBean> teacherItems = new ArrayList<>();//老师item
    /**
     * Starts as rangeItems; adapters are built on the concrete lists, so this reference does not
     * decide what a panel shows.
     */
    private List<CourseBean> currentItems = new ArrayList<>();//当前item
    /**
     * Holds at most one "total_type=id" string, because handleMsg clears it before each add; an
     * empty list means no time filter.
     */
    private List<String> selectedTimeIds = new ArrayList<>();//已选时间id
    private List<String> selectedPlaceIds = new ArrayList<>();//已选地点id
    private List<String> selectedTeacherIds = new ArrayList<>();//已选老师id
    /**
     * Position in seriesItems of the highlighted series; 0 is the "no limit" row, which also makes
     * requestPhaseList fetch phases without a series filter.
     */
    private int seriesIndex;
    private boolean collegeExpanded = false;
    private boolean timeExpanded = false;
    private boolean placeExpanded = false;
    private boolean teacherExpanded = false;
    private LinearLayout placeLeftLayout;
    private LinearLayout teacherLeftLayout;
    private TextView rangeTimeText;
    private TextView monthTimeText;
    /**
     * Which panel the filter rows belong to: 0 time range, 1 time by month, 2 place, 3 teacher, 4
     * college. FilterAdapter reads it when it binds rows and sends it with each tap. handleMsg
     * uses it to route messages.
     */
    private int filterType;
    /**
     * 1 means range mode and 2 means month mode; opening the time bar reads it to decide which
     * list to show.
     */
    private int timeMode = 1;
    /**
     * 1-based page number placed in the list URL. It is incremented before a load-more request and
     * stepped back on failure, so a failed page is requested again on the next scroll.
     */
    private int pageIndex = 0;
    private int totalCount = 0;
    /**
     * Position of the highlighted phase row. A series change sets it to -1 so no phase is
     * highlighted until one is chosen.
     */
    private int phaseIndex;
    /**
     * Series and phase of the last committed phase tap; reopening the college bar restores
     * seriesIndex from here, and re-tapping that series restores phaseIndex.
     */
    private int pendingSeriesIndex;
    private int pendingPhaseIndex;
    /**
     * Set before a next-page request and cleared on success or failure, so repeated idle scroll
     * events cannot start a second request for the same page.
     */
    private boolean isLoadingMore;
    /**
     * Query fragment placed right after "?" in the list URL; it starts as the "series" intent
     * extra and is rebuilt when a phase row is tapped.
     */
    private String seriesQuery;
    private TextView placeTv;
    private TextView teacherTv;
    /**
     * Set when a page after the first comes back empty; it stops further scroll loads until a
     * page-1 load resets it in appendCourses.
     */
    private boolean isNoMoreData;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int memberId = 0;
    private CourseListAdapter listAdapter;
    /**
     * Taken from the "sid" extra (default -1) and used only by getAllList, so the filter option
     * counts follow the series passed in, not the one picked in the college panel.
     */
    private int seriesId = -1;
    /**
     * Becomes true only when checkMyselfContact gets code 0; nothing in this class sets it back to
     * false.
     */
    private boolean isRealName = false;//是否实名
    /**
     * The four "no limit" rows. Their ids "-1" to "-4" combine with their total_type into strings
     * such as "city_id=-1", and handleMsg matches those strings to clear a filter.
     */
    private CourseBean cityBean;
    private CourseBean teacherBean;
    private CourseBean rangeBean;
    private CourseBean monthBean;
    private LinearLayout teacherLayout;
    private LinearLayout placeLayout;
    /**
     * Raw "key=value" fragments appended to the list URL; ajaxLoadList fills them from the
     * selected-id lists, and handleMsg nulls them before a reload.
     */
    private String timeParam = null;
    private String teacherParam = null;
    private String placeParam = null;

    /**
     * A refresh_enroll broadcast restarts at page 1, so appendCourses clears the current rows
     * before adding the reloaded ones.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_enroll")) {
                pageIndex = 1;
                ajaxLoadList();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the views and the handler must exist before any request callback or
        // adapter tap touches them, and the intent extras must be read before the first
        // ajaxLoadList builds its URL.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_activity_list);
        StatusBarHelper.setStatusBar(this, true);
        LocaleUtils.applySavedLanguage(this);
        inflater = LayoutInflater.from(this);
        // Page 1 makes appendCourses clear the list and reset isNoMoreData on the first response.
        pageIndex = 1;
        context = this;
        memberId = CrashApplication.getInstance().getMemberId();
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // The adapters post their taps to this handler, so it must exist before any filter list
        // can be shown.
        handler = new MessageHandler(this);
        initView();
        bindEvents();
        // initView has already read the "title" extra for the college caption; these three extras
        // feed the list query, the series highlight and the filter-count request.
        seriesQuery = this.getIntent().getStringExtra("series");
        seriesIndex = this.getIntent().getIntExtra("id", 0);
        seriesId = this.getIntent().getIntExtra("sid", -1);
        ajaxLoadList();

        // The footer is only shown while a next page loads or to mark the end of data.
        hideFooterLoading();

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("refresh_enroll");
        // Registered here and unregistered in onDestroy, so broadcasts are only handled while the
        // activity exists.
        registerReceiver(refreshReceiver, mIntentFilter, RECEIVER_EXPORTED);

        // Fetches the real-name flag early so getIsShiming has an answer once the reply arrives.
        checkMyselfContact();
    }

    /**
     * 初始化View
     */
    public void initView() {
        //top progressBar
        topProgress = (ProgressBar) findViewById(R.id.top_progressBar);
        // Shown by the first successful page; topProgress covers the screen until then.
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);

        //大学的筛选菜单列表
        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        collegeLayout = (LinearLayout) findViewById(R.id.ll_college);
        collegeLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);

        //筛选标的
        collegeFilterBar = (RelativeLayout) findViewById(R.id.relativeLayout0);
        timeFilterBar = (RelativeLayout) findViewById(R.id.relativeLayout1);
        placeFilterBar = (RelativeLayout) findViewById(R.id.relativeLayout2);
        teacherFilterBar = (RelativeLayout) findViewById(R.id.relativeLayout3);
        collegeFilterBar.setOnClickListener(this);
        timeFilterBar.setOnClickListener(this);
        placeFilterBar.setOnClickListener(this);
        teacherFilterBar.setOnClickListener(this);
        collegeArrow = (ImageView) findViewById(R.id.image0);
        timeArrow = (ImageView) findViewById(R.id.image1);
        placeArrow = (ImageView) findViewById(R.id.image2);
        teacherArrow = (ImageView) findViewById(R.id.image3);

        //筛选地点与老师List
        placeLayout = (LinearLayout) findViewById(R.id.place_linearLayout);
        teacherLayout = (LinearLayout) findViewById(R.id.teacher_linearLayout);
        placeLayout.setOnClickListener(this);
        teacherLayout.setOnClickListener(this);
        timeList = (ListView) findViewById(R.id.list_time);
        teacherList = (ListView) findViewById(R.id.teacher_list);
        placeList = (ListView) findViewById(R.id.place_list);
        seriesList = (ListView) findViewById(R.id.lv_college);
        collegeList = (ListView) findViewById(R.id.college_list);
        placeLeftLayout = (LinearLayout) findViewById(R.id.place_left_ll);
        teacherLeftLayout = (LinearLayout) findViewById(R.id.teacher_left_ll);
        placeTv = (TextView) findViewById(R.id.place_tv);
        teacherTv = (TextView) findViewById(R.id.teacher_tv);
        placeTv.setOnClickListener(this);
        teacherTv.setOnClickListener(this);

        //筛选
        rangeTimeText = (TextView) findViewById(R.id.timebetween_tv);
        rangeTimeText.setOnClickListener(this);
        monthTimeText = (TextView) findViewById(R.id.timemonth_tv);
        monthTimeText.setOnClickListener(this);

        // Before any bar is opened, the time list shows the range items in range mode (filterType
        // 0).
        filterType = 0;
        currentItems = rangeItems;
        filterAdapter = new FilterAdapter(context, currentItems);
        timeList.setAdapter(filterAdapter);

        collegeText = (TextView) findViewById(R.id.college);
        collegeText.setText(getIntent().getStringExtra("title"));
        timeText = (TextView) findViewById(R.id.time);
        teacherText = (TextView) findViewById(R.id.teacher);
        placeText = (TextView) findViewById(R.id.place);
        activityListLayout = (LinearLayout) findViewById(R.id.activity_list_layout);
        emptyText = (TextView) findViewById(R.id.coupon_tv);
        // The "please wait" text stays visible until appendCourses either hides it or replaces it
        // with the empty-list message.
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getString(R.string.address_book_loading_pleas_wait));
        // The adapter shares the courses list and gets this activity as well, so it can reach
        // public members such as getIsShiming.
        listAdapter = new CourseListAdapter(context, courses, activityListLayout, V9ActivityListActivity.this);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(listAdapter);
        goFilterText = (TextView) findViewById(R.id.go_filter_btn);
        // The footer is inflated without a parent and added below; it counts as one extra row in
        // the ListView's getCount.
        footerView = (LinearLayout) inflater.inflate(R.layout.v9_listview_footer, null, false);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        listProgress = (ProgressBar) findViewById(R.id.list_progressBar);
        listProgress.setVisibility(View.VISIBLE);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        // Because the footer is a row, the scroll check below treats "last visible position equals
        // count minus one" as the footer being on screen.
        listView.addFooterView(footerView);
    }

    /**
     * 事件绑定
     */
    public void bindEvents() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int status) {
                // A next page is requested only when scrolling stops with the footer visible and
                // at least ten rows above it. Example: 10 courses plus the footer give count 11
                // and last position 10, which passes; 6 courses give last position 6 and never
                // load more.
                if (status == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() >= 10 && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    if (!isLoadingMore && !isNoMoreData) {
                        // The flag and the page number change before the request, and both error
                        // paths undo the page increment.
                        isLoadingMore = true;
                        pageIndex++;
                        footerMoreText.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                        ajaxLoadList();
                        footerMoreText.setText(getString(R.string.address_book_loading));
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * 加载活动列表
     */
    public void ajaxLoadList() {
        // Each selected-id list holds at most one entry, so only index 0 matters. When a list is
        // empty, the matching param keeps its previous value, so handleMsg nulls the params before
        // reloading.
        if (selectedTimeIds.size() > 0) {
            timeParam = selectedTimeIds.get(0);
        }
        if (selectedPlaceIds.size() > 0) {
            placeParam = selectedPlaceIds.get(0);
        }
        if (selectedTeacherIds.size() > 0) {
            teacherParam = selectedTeacherIds.get(0);
        }

        // The URL path is memberId/pageIndex, and the query is seriesQuery followed by the three
        // filter fragments joined with "&". Example: member 12, page 2, seriesQuery
        // "series=3&phase=1", time "startdate_ym=5", place "city_id=7" and teacher
        // "teacherUserid=9" give
        // ".../12/2?series=3&phase=1&startdate_ym=5&city_id=7&teacherUserid=9".
        String url = "https://api.example/apiv3/app/activity/all/v11/list/" + memberId + "/" + pageIndex + "?" + seriesQuery + "&" + timeParam + "&" + placeParam + "&" + teacherParam;
        url = UrlBuilder.appendAppParams(url);
        Log.e(tag, "ajaxLoadList: "+url );
        // Only the onSuccess and onError overrides handle the reply; no reference to the request
        // object is kept here.
        new AuthRequest(context, Request.Method.GET, url, "activity_list", false) {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // The reply must have the shape {data:{list:[...]}}. A missing key or bad JSON
                    // throws into the catch, which is handled the same way as a network error.
                    JSONObject data = json.getJSONObject("data");
                    JSONArray jsonArray = data.getJSONArray("list");
                    appendCourses(jsonArray);
                    // appendCourses has already changed courses in place, so the adapter only
                    // needs to be notified.
                    listAdapter.notifyDataSetChanged();
                    topProgress.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    listProgress.setVisibility(View.GONE);
                    emptyText.setText(getString(R.string.error_warning));
                    hideFooterLoading();
                    topProgress.setVisibility(View.GONE);
                    isLoadingMore = false;
                    // This undoes the scroll handler's increment so the same page is retried; page
                    // 1 is never decremented.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Same recovery as a parse failure: the spinners are hidden, an error text is
                // shown and loading is allowed again.
                error.printStackTrace();
                listProgress.setVisibility(View.GONE);
                emptyText.setText(getString(R.string.error_warning));
                hideFooterLoading();
                topProgress.setVisibility(View.GONE);
                isLoadingMore = false;
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        };
    }

    /**
     * 获取所有列表
     */
    public void getAllList() {
        // Runs after every appended page. The lists are emptied and given their "no limit" row
        // before the request, so until the reply arrives each list holds only that row.
        monthItems.clear();
        rangeItems.clear();
        cityItems.clear();
        teacherItems.clear();
        cityBean = new CourseBean();
        teacherBean = new CourseBean();
        rangeBean = new CourseBean();
        monthBean = new CourseBean();
        /** 不限控制 */
        cityBean.setCount(0);
        cityBean.setId("-1");
        cityBean.setName(getResources().getString(R.string.no_control));
        cityBean.setTotal_type("city_id");
        cityBean.setOrderby(0);

        teacherBean.setCount(0);
        teacherBean.setId("-2");
        teacherBean.setName(getResources().getString(R.string.no_control));
        teacherBean.setTotal_type("teacherUserid");
        teacherBean.setOrderby(0);

        rangeBean.setCount(0);
        rangeBean.setId("-3");
        rangeBean.setName(getResources().getString(R.string.no_control));
        rangeBean.setTotal_type("startdate_between");
        rangeBean.setOrderby(0);

        monthBean.setCount(0);
        monthBean.setId("-4");
        monthBean.setName(getResources().getString(R.string.no_control));
        monthBean.setTotal_type("startdate_ym");
        monthBean.setOrderby(0);

        monthItems.add(monthBean);
        rangeItems.add(rangeBean);
        cityItems.add(cityBean);
        teacherItems.add(teacherBean);
        // The counts are requested for seriesId from the intent, not for the series chosen in the
        // college panel.
        String url = "https://api.example/apiv3/app/a2i/activity/all/query_condition_total/" + memberId + "/" + seriesId;
        url = UrlBuilder.appendAppParams(url);
        Log.i(tag, url);
        new AuthRequest(context, Request.Method.GET, url, "query_condition_total", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject jb = new JSONObject(result);
                    // A non-zero code shows the server message and leaves each list with only its
                    // "no limit" row.
                    if (0 != jb.getInt("code")) {
                        Toast.makeText(V9ActivityListActivity.this.context, jb.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray jsonArray = jb.getJSONObject("data").getJSONArray("list");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Unknown JSON fields are ignored (configured above), so extra
                                // server fields do not break parsing.
                                CourseBean course = objectMapper.readValue(jsonArray.getJSONObject(i).toString(), CourseBean.class);

                                /** 时间逻辑 */
                                if ("startdate_ym".equals(course.getTotal_type())) {
                                    monthItems.add(course);
                                } else {
                                    if ("startdate_between".equals(course.getTotal_type())) {
                                        rangeItems.add(course);
                                    } else {
                                        /** 地点逻辑 */
                                        if ("city_id".equals(course.getTotal_type())) {
                                            cityItems.add(course);
                                        } else {
                                            /** 老师逻辑 */
                                            if ("teacherUserid".equals(course.getTotal_type())) {
                                                teacherItems.add(course);
                                            }
                                        }
                                    }
                                }
                            }

                            // Each list is sorted by orderby, so server rows appear in their
                            // intended order after the "no limit" row.
                            getList(monthItems);
                            getList(rangeItems);
                            getList(cityItems);
                            getList(teacherItems);
                            Log.i(V9ActivityListActivity.this.tag, "m=" + monthItems.size() + ",b=" + rangeItems.size() + ",p=" + cityItems.size() + ",t=" + teacherItems.size());
                            // Only the adapter currently installed is notified; the other panels
                            // build fresh adapters on these same lists when they open. An empty
                            // server list skips the sort and the notify.
                            filterAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
    }

    /**
     * 冒泡排序
     *
     * @param list
     */
    public void getList(List<CourseBean> list) {
        /** 冒泡排序之给Orderby排序 */
        for (int i = 0; i < list.size() - 1; i++)
            for (int j = 1; j < list.size() - i; j++) {
                CourseBean course;
                if (list.get(j - 1).getOrderby().compareTo(list.get(j).getOrderby()) > 0) {
                    course = list.get(j - 1);
                    list.set(j - 1, list.get(j));
                    list.set(j, course);
                }
            }
    }

    /**
     * 获取之前筛选文字颜色
     */
    public void getString() {
        //大学
        if (getResources().getString(R.string.college_college).equals(collegeText.getText().toString())) {
            collegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
        } else {
            collegeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
        }
        //time
        if (getResources().getString(R.string.time).equals(timeText.getText().toString())) {
            timeText.setTextColor(getResources().getColor(R.color.v9_default_color));
        } else {
            timeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
        }
        //老师
        if (getResources().getString(R.string.teacher).equals(teacherText.getText().toString())) {
            teacherText.setTextColor(getResources().getColor(R.color.v9_default_color));
        } else {
            teacherText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
        }
        //地点
        if (getResources().getString(R.string.place).equals(placeText.getText().toString())) {
            placeText.setTextColor(getResources().getColor(R.color.v9_default_color));
        } else {
            placeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
        }
        collegeFilterBar.setBackgroundResource(R.color.v9_default_bg);
        timeFilterBar.setBackgroundResource(R.color.v9_default_bg);
        placeFilterBar.setBackgroundResource(R.color.v9_default_bg);
        teacherFilterBar.setBackgroundResource(R.color.v9_default_bg);
    }

    /**
     * 消息处理逻辑
     *
     * @param msg
     */
    public void handleMsg(Message msg) {
        // Both adapters post what 0. Taps from the phase rows carry no data, so their "type" reads
        // as Bundle's default 0, and the filterType 4 checks send them to the final branch.
        if (msg.what == 0) {
            // Time taps carry type 0 (range) or 1 (month). The filterType != 4 guard keeps a
            // college message, which also reads as type 0, out of this branch.
            if (msg.getData().getInt("type") == 0 && filterType != 4 || msg.getData().getInt("type") == 1 && filterType != 4) {
                String time = msg.getData().getString("time");
                String id = msg.getData().getString("id");
                // The "no limit" rows of both time modes clear the time filter; the mode goes back
                // to range and the caption to its default text.
                if ("startdate_between=-3".equals(id) || "startdate_ym=-4".equals(id)) {
                    selectedTimeIds.clear();
                    timeMode = 1;
                    timeText.setText(getResources().getString(R.string.time));
                    timeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                } else {
                    /** 根据逻辑条件传值 */
                    selectedTimeIds.clear();
                    selectedTimeIds.add(id);
                    timeText.setText(time);
                }
                Log.e(tag, "handleMsg:111 " );
                timeFilterBar.setBackgroundResource(R.color.v9_default_bg);
                // The params are nulled so ajaxLoadList rebuilds each one from the selected-id
                // lists, and a cleared filter does not keep its old fragment.
                timeParam = null;
                placeParam = null;
                teacherParam = null;
                timeExpanded = false;
                menuLayout.setVisibility(View.GONE);
                timeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                topProgress.setVisibility(View.VISIBLE);
                // Page 1 makes appendCourses replace the list instead of appending to it.
                pageIndex = 1;
                ajaxLoadList();
            } else if (msg.getData().getInt("type") == 2) {
                Log.e(tag, "handleMsg:222 " );
                String time = msg.getData().getString("time");
                String id = msg.getData().getString("id");
                /** 根据逻辑条件传值 */
                if ("city_id=-1".equals(id)) {
                    selectedPlaceIds.clear();
                    placeText.setText(getResources().getString(R.string.place));
                    placeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                } else {
                    selectedPlaceIds.clear();
                    placeText.setText(time);
                    selectedPlaceIds.add(id);
                }
                placeFilterBar.setBackgroundResource(R.color.v9_default_bg);
                timeParam = null;
                placeParam = null;
                teacherParam = null;
                placeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                placeExpanded = false;
                placeLayout.setVisibility(View.GONE);
                topProgress.setVisibility(View.VISIBLE);
                pageIndex = 1;
                ajaxLoadList();
            } else if (msg.getData().getInt("type") == 3) {
                Log.e(tag, "handleMsg:333 " );
                String time = msg.getData().getString("time");
                String id = msg.getData().getString("id");
                /** 根据逻辑条件传值 */
                if ("teacherUserid=-2".equals(id)) {
                    selectedTeacherIds.clear();
                    teacherText.setText(getResources().getString(R.string.teacher));
                    teacherText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                } else {
                    selectedTeacherIds.clear();
                    teacherText.setText(time);
                    selectedTeacherIds.add(id);
                }
                teacherFilterBar.setBackgroundResource(R.color.v9_default_bg);
                // Only teacherParam is nulled here. The time and place params are refilled by
                // ajaxLoadList only when their selected lists are non-empty.
                teacherParam = null;
                teacherArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                teacherExpanded = false;
                teacherLayout.setVisibility(View.GONE);
                topProgress.setVisibility(View.VISIBLE);
                pageIndex = 1;
                ajaxLoadList();
            } else {
                // A phase tap has already rebuilt seriesQuery and the caption; this branch only
                // closes the college panel and reloads from page 1.
                if (filterType == 4) {
                    collegeLayout.setVisibility(View.GONE);
                    collegeFilterBar.setBackgroundResource(R.color.v9_default_bg);
                    collegeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    collegeExpanded = false;
                    pageIndex = 1;
                    teacherLayout.setVisibility(View.GONE);
                    topProgress.setVisibility(View.VISIBLE);
                    ajaxLoadList();
                    // ajaxLoadList builds its URL before returning, so nulling the params after
                    // the call does not change this request, only the next one.
                    timeParam = null;
                    placeParam = null;
                    teacherParam = null;
                }
            }
        }
    }

    /**
     * 重置当前位置以外的筛选栏状态
     *
     * @param position
     */
    private void updateFilterColors(int position) {
        //大学重置
        if (position != 0 && getResources().getString(R.string.college_college).equals(collegeText.getText().toString())) {
            collegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
        } else if (position != 0) {
            collegeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
        }
        //时间重置
        if (position != 1 && getResources().getString(R.string.time).equals(timeText.getText().toString())) {
            timeText.setTextColor(getResources().getColor(R.color.v9_default_color));
        } else if (position != 1) {
            timeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
        }
        //地点重置
        if (position != 2 && getResources().getString(R.string.place).equals(placeText.getText().toString())) {
            placeText.setTextColor(getResources().getColor(R.color.v9_default_color));
        } else if (position != 2) {
            placeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
        }
        //老师重置
        if (position != 3 && getResources().getString(R.string.teacher).equals(teacherText.getText().toString())) {
            teacherText.setTextColor(getResources().getColor(R.color.v9_default_color));
        } else if (position != 3) {
            teacherText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
        }

        if (position != 0) {
            collegeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
            collegeFilterBar.setBackgroundResource(R.color.v9_default_bg);
            collegeLayout.setVisibility(View.GONE);
            collegeExpanded = false;
        }
        if (position != 1) {
            menuLayout.setVisibility(View.GONE);
            timeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
            timeFilterBar.setBackgroundResource(R.color.v9_default_bg);
            timeExpanded = false;
        }
        if (position != 2) {
            placeLayout.setVisibility(View.GONE);
            placeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
            placeFilterBar.setBackgroundResource(R.color.v9_default_bg);
            placeExpanded = false;
        }
        if (position != 3) {
            teacherLayout.setVisibility(View.GONE);
            teacherArrow.setBackgroundResource(R.mipmap.icon_filter_down);
            teacherFilterBar.setBackgroundResource(R.color.v9_default_bg);
            teacherExpanded = false;
        }
    }

    /**
     * 具体筛选条件的Adapter
     */
    public class FilterAdapter extends BaseAdapter {
        private static final String TYPE_KEY = "type";
        private static final String TOTAL_TYPE_KEY = "totol_type";
        private static final String TIME_KEY = "time";
        private static final String ID_KEY = "id";
        private List<CourseBean> items;
        private Context context;

        public FilterAdapter(Context context, List<CourseBean> items) {
            this.context = context;
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Rows are recycled through the ViewHolder stored in the view's tag, so the styling
            // below must set both the checked and the unchecked state.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.v9_activity_filter_item, null);
                holder = new ViewHolder();
                holder.container = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                holder.label = (TextView) convertView.findViewById(R.id.timetv);
                holder.checkMark = (ImageView) convertView.findViewById(R.id.timeimg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A row is checked when its name equals the current caption of its bar, so the
            // selection is matched by display text, not by id.
            switch (filterType) {
                case 0://Time 时间
                case 1:
                    if (timeText.getText().toString().equals(items.get(position).getName())) {//本地已选(填充参数逻辑)
                        holder.checkMark.setVisibility(View.VISIBLE);
                        holder.label.setBackgroundResource(R.drawable.mainbgV9Black);
                        holder.label.setTextColor(getResources().getColor(R.color.v9_default_color));
                    } else {
                        holder.checkMark.setVisibility(View.GONE);
                        holder.label.setBackgroundResource(R.drawable.mainbgV9);
                        holder.label.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    }
                    break;
                case 2://place 地点
                    if (placeText.getText().toString().equals(items.get(position).getName())) {
                        holder.checkMark.setVisibility(View.VISIBLE);
                        holder.label.setBackgroundResource(R.drawable.mainbgV9Black);
                        holder.label.setTextColor(getResources().getColor(R.color.v9_default_color));
                    } else {
                        holder.checkMark.setVisibility(View.GONE);
                        holder.label.setBackgroundResource(R.drawable.mainbgV9);
                        holder.label.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    }
                    // Place and teacher rows are centered; time rows keep the layout's own
                    // gravity.
                    holder.label.setGravity(Gravity.CENTER);
                    break;
                case 3://老师
                    if (teacherText.getText().toString().equals(items.get(position).getName())) {
                        holder.checkMark.setVisibility(View.VISIBLE);
                        holder.label.setBackgroundResource(R.drawable.mainbgV9Black);
                        holder.label.setTextColor(getResources().getColor(R.color.v9_default_color));
                    } else {
                        holder.checkMark.setVisibility(View.GONE);
                        holder.label.setBackgroundResource(R.drawable.mainbgV9);
                        holder.label.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    }
                    holder.label.setGravity(Gravity.CENTER);
                    break;
            }

            holder.label.setText(items.get(position).getName());

            /** 点击逻辑 */
            holder.container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filterType == 0) {
                        timeMode = 1;
                    } else if (filterType == 1) {
                        timeMode = 2;
                    }

                    // Message.obtain reuses pooled messages. The handler was created on the main
                    // thread in onCreate, so handleMsg runs there.
                    Message ms = Message.obtain();
                    ms.what = 0;
                    Bundle bundle = new Bundle();

                    //条件类型(Time/Place/老师)
                    bundle.putInt(TYPE_KEY, filterType);
                    //拼接参数
                    bundle.putString(ID_KEY, items.get(position).getTotal_type() + "=" + items.get(position).getId());
                    //netTime时间名
                    bundle.putString(TIME_KEY, items.get(position).getName());
                    ms.setData(bundle);
                    handler.sendMessage(ms);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's views so recycled rows skip findViewById.
         */
        public class ViewHolder {
            public RelativeLayout container;
            public TextView label;
            public ImageView checkMark;
        }
    }

    /**
     * 大学筛选Adapter
     */
    public class CollegeAdapter extends BaseAdapter {
        private Context context;
        private List<College> items;
        private int type;

        public CollegeAdapter(Context context, List<College> items, int type) {
            this.context = context;
            this.items = items;
            this.type = type;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.v9_activity_filter_item, null);
                holder = new ViewHolder();
                holder.container = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                holder.label = (TextView) convertView.findViewById(R.id.timetv);
                holder.checkMark = (ImageView) convertView.findViewById(R.id.timeimg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (type == 1) {
                // A series row is highlighted only by text color and background; a phase row also
                // shows the check mark.
                if (seriesIndex == position) {
                    holder.label.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    holder.label.setBackgroundResource(R.drawable.mainbgV9Black);
                } else {
                    holder.label.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    holder.label.setBackgroundResource(R.drawable.mainbgV9);
                }
            } /*期*/ else {
                if (phaseIndex == position) {
                    holder.checkMark.setVisibility(View.VISIBLE);
                    holder.label.setTextColor(getResources().getColor(R.color.v9_default_color));
                    holder.label.setBackgroundResource(R.drawable.mainbgV9Black);
                } else {
                    holder.checkMark.setVisibility(View.GONE);
                    holder.label.setBackgroundResource(R.drawable.mainbgV9);
                }
            }

            holder.label.setText(items.get(position).getName() + "");
            holder.container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a different series drops the phase highlight and fetches that
                    // series' phases; re-tapping the current series does not fetch again.
                    if (CollegeAdapter.this.type == 1) {/* 系列 */
                        if (seriesIndex != position) {
                            phaseIndex = -1;
                            seriesIndex = position;
                            requestPhaseList();
                        }
                        // If the tapped series is the one of the last committed phase, that phase
                        // is highlighted again.
                        if (pendingSeriesIndex == position) {
                            phaseIndex = pendingPhaseIndex;
                        }
                        // Only the series list is refreshed here; the phase list gets a new
                        // adapter when applyPhaseList runs.
                        collegeAdapter.notifyDataSetChanged();
                    } else if (CollegeAdapter.this.type == 2) {/* 期 */
                        // A phase tap commits the choice, and the pending indices remember it for
                        // the next time the college bar opens.
                        phaseIndex = position;
                        pendingPhaseIndex = phaseIndex;
                        pendingSeriesIndex = seriesIndex;
                        // Row 0 of phaseItems has an empty phase, so "no limit" yields
                        // "series=<id>&phase=". Example: series id "15" and phase "3" give
                        // "series=15&phase=3". With series row 0 the id is "-1".
                        if ((phaseItems.size() - 1) < position) {
                            seriesQuery = "series=" + seriesItems.get(seriesIndex).getId() + "&phase=";
                        } else {
                            seriesQuery = "series=" + seriesItems.get(seriesIndex).getId() + "&phase=" + phaseItems.get(position).getPhase();
                        }
                        // With the "no limit" series selected, the caption goes back to the
                        // default college label; otherwise it shows the tapped phase name.
                        if (seriesIndex != 0) {
                            collegeText.setText(items.get(position).getName());
                            collegeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                        } else {
                            collegeText.setText(getString(R.string.college_college));
                            collegeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                        }
                        // The empty message reaches handleMsg's college branch because filterType
                        // is 4 while this panel is open.
                        Message message = Message.obtain();
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public RelativeLayout container;
            public TextView label;
            public ImageView checkMark;
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity in memory;
     * a message that arrives after the activity is collected is dropped.
     */
    public static class MessageHandler extends Handler {
        private final WeakReference<V9ActivityListActivity> activityRef;

        public MessageHandler(V9ActivityListActivity activity) {
            activityRef = new WeakReference<V9ActivityListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            V9ActivityListActivity activity = activityRef.get();
            if (activity == null) return;
            activity.handleMsg(msg);
        }
    }

    /**
     * 隐藏底部布局
     */
    private void hideFooterLoading() {
        footerProgress.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }

    /**
     * 追加课程数据
     *
     * @param jsonArray
     */
    private void appendCourses(JSONArray jsonArray) {
        try {
            // A first-page response replaces the list and allows load-more again.
            if (pageIndex == 1) {
                courses.clear();
                isNoMoreData = false;
            }
            ObjectMapper objectmapper = new ObjectMapper();
            objectmapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Course course = objectmapper.readValue(jsonArray.getJSONObject(i).toString(), Course.class);
                    // Rows already present, by Course.equals, are skipped, so overlapping pages do
                    // not add duplicates.
                    if (!courses.contains(course)) {
                        courses.add(course);
                    }
                }
                listProgress.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            } else {
                // An empty first page shows the empty-list text; an empty later page marks the end
                // of data and shows the "no more data" footer.
                if (pageIndex == 1 && jsonArray.length() == 0) {
                    listProgress.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getString(R.string.mima_course_class));
                    hideFooterLoading();
                } else {
                    isNoMoreData = true;
                    footerMoreText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(getString(R.string.message_board_no_more_data));
                }
            }
            // Loading is allowed again whether the page had rows or not.
            isLoadingMore = false;
            // The filter option lists are fetched again after every page, not only the first.
            getAllList();
        } catch (Exception e) {
            // A deserialization failure undoes the page increment, the same way the request's
            // error paths do.
            hideFooterLoading();
            e.printStackTrace();
            isLoadingMore = false;
            if (pageIndex > 1) {
                pageIndex--;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_menu:
                menuLayout.setVisibility(View.GONE);
                getString();
                timeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                break;
            case R.id.ll_college:
                collegeLayout.setVisibility(View.GONE);
                getString();
                collegeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                break;
            case R.id.place_linearLayout:
                placeLayout.setVisibility(View.GONE);
                getString();
                placeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                break;
            // Toggles the college panel. Opening it sets filterType 4, so taps routed through
            // handleMsg are treated as college selections.
            case R.id.relativeLayout0:/* 已点击 */
                if (collegeExpanded) {
                    collegeLayout.setVisibility(View.GONE);
                    collegeFilterBar.setBackgroundResource(R.color.v9_default_bg);
                    collegeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    collegeExpanded = false;
                    collegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
                    if (getResources().getString(R.string.college_college).equals(collegeText.getText().toString())) {
                        collegeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    } else {
                        collegeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    }
                } else {
                    filterType = 4;
                    collegeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    collegeLayout.setVisibility(View.VISIBLE);
                    collegeFilterBar.setBackgroundResource(R.color.audio_bg_color);
                    collegeArrow.setBackgroundResource(R.mipmap.icon_filter_up);
                    collegeExpanded = true;
                    // The highlight returns to the series of the last committed phase, dropping
                    // any series tapped without choosing a phase.
                    seriesIndex = pendingSeriesIndex;
                    // Once loaded, seriesItems holds the "no limit" row and collegeAdapter is set;
                    // otherwise the series are fetched again.
                    if (collegeAdapter != null && seriesItems.size() > 0) {
                        seriesList.setSelection(seriesIndex);
                        collegeAdapter.notifyDataSetChanged();
                        // The phases are fetched again for the restored series, so the phase list
                        // matches the highlight.
                        requestPhaseList();
                    } else {
                        requestSeriesList();
                    }
                }
                // This runs after either branch and collapses the other three panels.
                updateFilterColors(0);
                break;
            case R.id.relativeLayout1:/* 已点击 */
                // The time panel shows the left column with the range and month switches; the
                // place and teacher panels hide their left columns.
                placeLeftLayout.setVisibility(View.VISIBLE);
                if (timeExpanded) {
                    menuLayout.setVisibility(View.GONE);
                    timeFilterBar.setBackgroundResource(R.color.v9_default_bg);
                    if (getResources().getString(R.string.time).equals(timeText.getText().toString())) {
                        timeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    } else {
                        timeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    }
                    timeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    timeExpanded = false;
                } else {
                    timeFilterBar.setBackgroundResource(R.color.audio_bg_color);
                    menuLayout.setVisibility(View.VISIBLE);
                    timeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    timeArrow.setBackgroundResource(R.mipmap.icon_filter_up);
                    monthTimeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    // timeMode picks which sublist reopens, so the panel shows the mode of the
                    // last time row tapped.
                    if (timeMode == 1) {/** 时间段 */
                        filterType = 0;
                        filterAdapter = new FilterAdapter(context, rangeItems);
                        timeList.setAdapter(filterAdapter);
                        rangeTimeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                        monthTimeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    } else {/** 按月 */
                        filterType = 1;
                        filterAdapter = new FilterAdapter(context, monthItems);
                        timeList.setAdapter(filterAdapter);
                        monthTimeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                        rangeTimeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                        timeMode = 2;
                    }
                    timeExpanded = true;
                }
                updateFilterColors(1);
                break;
            // Toggles the place panel. Opening it points filterType at 2 and installs a new
            // adapter on cityItems in placeList.
            case R.id.relativeLayout2:/* 已点击 */
                placeLeftLayout.setVisibility(View.GONE);//地点左侧布局隐藏
                if (placeExpanded) {
                    placeFilterBar.setBackgroundResource(R.color.v9_default_bg);
                    placeLayout.setVisibility(View.GONE);
                    placeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    if (getResources().getString(R.string.place).equals(placeText.getText().toString())) {
                        placeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    } else {
                        placeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    }
                    placeExpanded = false;
                } else {
                    placeFilterBar.setBackgroundResource(R.color.audio_bg_color);
                    filterType = 2;
                    currentItems = cityItems;
                    filterAdapter.notifyDataSetChanged();
                    placeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    placeLayout.setVisibility(View.VISIBLE);
                    placeArrow.setBackgroundResource(R.mipmap.icon_filter_up);
                    filterAdapter = new FilterAdapter(context, cityItems);
                    placeList.setAdapter(filterAdapter);
                    placeExpanded = true;
                }
                updateFilterColors(2);
                break;
            // Toggles the teacher panel in the same way, with filterType 3 and a new adapter on
            // teacherItems.
            case R.id.relativeLayout3:/* 已点击 */
                teacherLeftLayout.setVisibility(View.GONE);
                if (teacherExpanded) {
                    teacherFilterBar.setBackgroundResource(R.color.v9_default_bg);
                    teacherLayout.setVisibility(View.GONE);
                    teacherArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    if (getResources().getString(R.string.teacher).equals(teacherText.getText().toString())) {
                        teacherText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    } else {
                        teacherText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    }
                    teacherExpanded = false;
                } else {
                    filterType = 3;
                    teacherFilterBar.setBackgroundResource(R.color.audio_bg_color);
                    teacherArrow.setBackgroundResource(R.mipmap.icon_filter_up);
                    teacherText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    teacherLayout.setVisibility(View.VISIBLE);
                    filterAdapter = new FilterAdapter(context, teacherItems);
                    teacherList.setAdapter(filterAdapter);
                    teacherExpanded = true;
                }
                updateFilterColors(3);
                break;
            case R.id.teacher_linearLayout:
                teacherLayout.setVisibility(View.GONE);
                teacherArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                getString();
                break;
            // These two cases switch the sublist inside an open time panel. filterType changes so
            // new rows are tagged 0 or 1, while timeMode changes only when a row is tapped.
            case R.id.timebetween_tv:/** 时间段 */
                filterType = 0;
                filterAdapter = new FilterAdapter(context, rangeItems);
                timeList.setAdapter(filterAdapter);
                rangeTimeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                monthTimeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                timeExpanded = true;
                break;
            case R.id.timemonth_tv:/** 月 */
                filterType = 1;
                filterAdapter = new FilterAdapter(context, monthItems);
                monthTimeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                rangeTimeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                timeList.setAdapter(filterAdapter);
                timeExpanded = true;
                break;
        }
    }

    /**
     * 请求系列 列表
     */
    private void requestSeriesList() {
        String url = "https://api.example/apiv3/app/a2i/activity/series/get_list_json";
        url = UrlBuilder.appendAppParams(url);
        Log.i("url==",url);
        new AuthRequest(context, Request.Method.GET, url, "get_list_json1", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    JSONArray array = new JSONArray(result);
                    applyCollegeList(array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
    }

    /**
     * 应用大学列表
     *
     * @param array
     */
    private void applyCollegeList(JSONArray array) {
        ObjectMapper objectmapper = new ObjectMapper();
        objectmapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        seriesItems.clear();
        College college = new College();
        college.setId("-1");
        college.setName(getString(R.string.no_control));
        seriesItems.add(college);

        // An empty array leaves only the "no limit" row and no adapter, so the next opening of the
        // bar requests the series again.
        if (array.length() > 0) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    college = objectmapper.readValue(array.getJSONObject(i).toString(), College.class);
                    seriesItems.add(college);
                }
                collegeAdapter = new CollegeAdapter(context, seriesItems, 1);
                seriesList.setSelection(seriesIndex);
                seriesList.setAdapter(collegeAdapter);
                collegeAdapter.notifyDataSetChanged();
                // Once the series list is in place, the phases for the current seriesIndex are
                // fetched.
                requestPhaseList();
            } catch (Exception e) {
                ToastUtil.showCenterToast(context, getString(R.string.server_abnormal_toast));
            }
        }
    }

    /**
     * 请求期 列表
     */
    private void requestPhaseList() {
        String url = "";
        if (seriesIndex == 0) {/** 未选系列 */
            url = "https://api.example/apiv3/app/a2i/activity/phase/get_list_json";
            url = UrlBuilder.appendAppParams(url);
        } else { /** 按所选系列筛选 */
            url = "https://api.example/apiv3/app/a2i/activity/phase/get_list_json" + "?series=" + seriesItems.get(seriesIndex).getId();
            url = UrlBuilder.appendAppParams(url);
        }
        Log.i("url=",url);
        new AuthRequest(context, Request.Method.GET, url, "get_list_json2", false) {
            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    JSONArray array = new JSONArray(result);
                    applyPhaseList(array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
    }

    /**
     * 应用期 列表
     *
     * @param array
     */
    private void applyPhaseList(JSONArray array) {
        ObjectMapper objectmapper = new ObjectMapper();
        objectmapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        phaseItems.clear();
        College college = new College();
        college.setPhase("");
        college.setName(getString(R.string.no_control));
        phaseItems.add(college);
        if (array.length() > 0) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    college = objectmapper.readValue(array.getJSONObject(i).toString(), College.class);
                    phaseItems.add(college);
                }
                phaseAdapter = new CollegeAdapter(context, phaseItems, 2);
                collegeList.setAdapter(phaseAdapter);
                collegeList.setSelection(phaseIndex);
            } catch (Exception e) {
                ToastUtil.showCenterToast(context, getString(R.string.server_abnormal_toast));
            }
        }
    }

    /**
     * 获取实名认证
     */
    public void getCer(){
        String url = "https://api.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=",url);
        new AuthRequest(context, Request.Method.GET,url,"certification_status", false) {

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: "+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.getBoolean("isCertification")) {
                            boolean phoneValidate = data.getBoolean("isMobileValidate");

                            if (phoneValidate) {
                                //查看通讯录成员信息是否实名
                                checkMyselfContact();
                            } else {
                                // A member with this user's id and an empty mobile number is
                                // passed to the phone check screen so it can collect the number.
                                Member member =  new Member();
                                member.setId(CrashApplication.getInstance().getUid());
                                member.setMobilephone("");
                                Intent intent = new Intent(V9ActivityListActivity.this.context,V9PhoneCheckActivity.class);
                                intent.putExtra("member",member);
                                intent.putExtra("from",1);
                                intent.putExtra("title","手机验证");
                                startActivityForResult(intent, 1);
                            }
                        } else {
                            Intent intent = new Intent(V9ActivityListActivity.this.context, MemeberApplyDialogActivity.class);
                            intent.putExtra("from",1);
                            startActivityForResult(intent, 1);
                        }
                    } else {
                        Toast.makeText(V9ActivityListActivity.this.context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, not requestCode. A screen that returns 1 runs the
        // certification check again, which can open the next screen in the chain.
        switch (resultCode) {
            case 1:
                getCer();
                break;
        }
    }

    /**
     * 通过通讯录 查看个人信息接口判断是否实名
     */
    private void checkMyselfContact() {
        String url = "https://api.example/apiv3/app/a2i/ec/contact/myself/" + CrashApplication.getInstance().getUid();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=",url);
        new AuthRequest(context, Request.Method.GET,url,"contact_myself", false) {

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: "+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        //实名状态
                        isRealName = true;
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
    /**
     * Returns the flag set by checkMyselfContact; it is false until that request succeeds with
     * code 0.
     */
    public Boolean getIsShiming(){
        Log.i("isRealy",String.valueOf(isRealName));
        return isRealName;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the popup, if one is showing, before the activity leaves the foreground.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 防止按系统字体大小时造成的问题
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (null != res) {
            Configuration config = res.getConfiguration();
            if (null != config) {
                if (config.fontScale != 1) {//非默认值
                    config.fontScale = 1;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Countly's onStart and onStop are paired with this activity's onStart and onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver is removed when the activity is
        // destroyed.
        unregisterReceiver(refreshReceiver);
    }
}
