/*
 * Shows a paged list of activities from the server, narrowed by four drop-down filters: college
 * series and phase, time (by date range or by month), city, and teacher. Filter rows are drawn by
 * FilterAdapter and CollegeAdapter, whose clicks post what-0 Messages through ActivityHandler to
 * handleMsg, which updates the filter label and id lists, sets page back to 1 and calls
 * ajaxLoadList. Each list response goes through parseCourses into the shared courses list, and
 * every successful parse then calls getAllList to refetch the filter counts into the four
 * CourseBean lists. Course rows offer detail, share, QR code and enroll actions. Enrolling first
 * runs the requestCertification → requestContact chain that sets contactVerified, and scrolling to
 * the footer loads the next page.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import qrcode.QrCodeUtil;

import ly.count.android.sdk.Countly;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.College;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.CourseBean;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that initView can register the activity itself on the filter bars,
 * the menu backgrounds and the two time tabs; onClick tells them apart by view id.
 */
public class ActivityListActivity extends Activity implements OnClickListener {
    public String tag = getClass().getSimpleName();
    /**
     * Drop-down panels of the four filters; each is opened and closed together with its bar, its
     * arrow image and its open flag.
     */
    public LinearLayout collegeMenu;
    public LinearLayout timeMenu, placeMenu, teacherMenu;
    /**
     * Delivers filter selections from the adapters to handleMsg on the handler's looper. Only a
     * weak reference is held, so a queued message does not keep a finished activity alive; if the
     * activity has been collected, the message is dropped.
     */
    public static class ActivityHandler extends Handler {
        public final WeakReference<ActivityListActivity> activityRef;
        public ActivityHandler(ActivityListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityListActivity activity = activityRef.get();
            if (activity == null) {
                // The Activity has been GCed, don't do anything.
                return;
            }
            activity.handleMsg(msg);
        }
    }
    /**
     * Shown when a filter change starts a reload from page 1, and hidden again when ajaxLoadList's
     * request succeeds or fails.
     */
    public ProgressBar topProgress;
    public LinearLayout contentLayout;
    public TextView teacherTab, placeTab;
    /**
     * Shared by the date-range and month tabs of the time panel; its adapter is replaced with a
     * new FilterAdapter over betweenBeans or monthBeans whenever the tab changes.
     */
    public ListView timeList;
    public TextView betweenTab, monthTab;
    public ImageView collegeArrow, timeArrow , placeArrow , teacherArrow;
    public RelativeLayout collegeBar, timeBar, placeBar, teacherBar;
    /**
     * Set to this in onCreate before initView, so every adapter, request and intent built later
     * uses the activity as its context.
     */
    public Context context;
    public CollegeAdapter phaseAdapter;
    public CourseAdapter courseAdapter;
    public ListView placeList, teacherListView, courseListView;
    public TextView emptyHint;
    /**
     * collegeSelectList lists the series (CollegeAdapter mode 1) and collegeList lists the phases
     * of the selected series (mode 2).
     */
    public ListView collegeSelectList, collegeList;
    public TextView filterButton;
    public ProgressBar listProgress, extraProgress;
    public LinearLayout footerView;
    public ProgressBar footerProgress;
    public TextView footerText;
    /**
     * Replaced with a new instance each time a time, city or teacher panel or tab is opened.
     * getAllList notifies whichever instance is current when the counts arrive.
     */
    public FilterAdapter filterAdapter;
    /**
     * Once populateSeries has run, position 0 is the "no control" row with id "-1", so
     * selectedSeries can be used directly as an index here.
     */
    public List<College> seriesColleges;
    public CollegeAdapter seriesAdapter;
    /**
     * Once populatePhases has run, position 0 is the "no control" row with an empty phase, so
     * choosing it builds a query with "phase=" and no value.
     */
    public List<College> phaseColleges;
    public ImageButton backButton;
    public LayoutInflater inflater;
    public TextView collegeFilterText, timeFilterText, teacherFilterText,placeFilterText;
    /**
     * Shows the loading drawable while a cover downloads and the placeholder for an empty or
     * failed URL; images are cached both in memory and on disk.
     */
    public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * handleMsg reloads the list after a college choice only while this is 0. The class never
     * assigns it, so it keeps its default of 0 unless it is set from outside.
     */
    public int fragmentIndex;
    /**
     * Backing list of CourseAdapter. A page-1 response replaces its contents, and later pages
     * append to it, skipping any course for which contains already returns true.
     */
    public ArrayList<Course> courses = new ArrayList<>();
    /**
     * Rows of the four filter panels, grouped by statistic type; getAllList starts each list with
     * a "no control" row. currentBeans only supplies the first FilterAdapter built in initView.
     */
    public List<CourseBean> monthBeans, betweenBeans,cityBeans, teacherBeans, currentBeans;
    /**
     * Which filter is active: 0 date range, 1 month, 2 city, 3 teacher, 4 college. It is set when
     * a panel or tab opens, and it is read both when FilterAdapter binds a row and when handleMsg
     * routes a message.
     */
    public int filterType;
    public ActivityHandler handler;
    /**
     * Each list holds at most one selection in the form "total_type=id", because handleMsg clears
     * it before adding. ajaxLoadList copies the first entry into the matching param.
     */
    public List<String> timeIds, cityIds, teacherIds;
    public LinearLayout activityListLayout;
    /**
     * Created on the first enroll click that needs the chooser and reused after that; its content
     * view is replaced on every such click, and onPause dismisses it.
     */
    public PopupWindow enrollPopup = null;
    /**
     * Read from the default display in onCreate and used to size the enroll popup to the whole
     * screen.
     */
    public int screenWidth, screenHeight;
    public View qrView;
    public AlertDialog qrDialog;
    /**
     * Gates enrollment. It stays false until requestContact gets code 0, and it is set back to
     * false when a certification or contact response cannot be parsed.
     */
    public boolean contactVerified;

    /**
     * Registered in onCreate and unregistered in onDestroy. On "refresh_enroll" it reloads page 1
     * with the current filters; parseCourses then replaces the courses, so each row shows the
     * enroll status from the fresh data.
     */
    public BroadcastReceiver enrollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("refresh_enroll")){
                // refresh data
                page = 1;
                ajaxLoadList();
            }
        }
    };

    /**
     * "No control" rows rebuilt by getAllList. Their ids -1 (city), -2 (teacher), -3 (date range)
     * and -4 (month) produce the exact ids that handleMsg treats as "clear this filter".
     */
    public CourseBean allMonthBean, allTeacherBean, allCityBean, allBetweenBean;
    /**
     * Read from the application in onCreate; it goes into the list and count request paths and
     * into the share links as the referrer.
     */
    public int memberId;

    /**
     * Creates the id lists and bean lists up front, so ajaxLoadList and getAllList can run before
     * any panel has been opened.
     */
    public ActivityListActivity() {
        timeIds = new ArrayList<>();
        cityIds = new ArrayList<>();
        teacherIds = new ArrayList<>();

        monthBeans = new ArrayList<>();
        betweenBeans = new ArrayList<>();
        teacherBeans = new ArrayList<>();
        cityBeans = new ArrayList<>();
    }

    /**
     * Query parts appended to the list request; they stay null until an id is chosen. handleMsg
     * nulls them before a reload so that ajaxLoadList refills them only from ids that are still
     * selected.
     */
    public String timeParam = null;
    public String cityParam = null;
    public String teacherParam = null;
    public boolean collegeOpen = false, timeOpen = false, placeOpen = false, teacherOpen = false;
    /**
     * 1 means the time panel opens on the date-range tab and 2 means it opens on the month tab;
     * only choosing a row in one of those tabs changes it.
     */
    public int timeFilterMode = 1;
    /**
     * selectedSeries indexes seriesColleges (0 is "no control"). prevSeries and prevPhase record
     * the pair at the last phase choice, so reopening that series restores its checked phase.
     */
    public int selectedSeries = 0, prevSeries = 0;

    public int selectedPhase = 0, prevPhase = 0;
    /**
     * 是否在载入
     */
    public boolean loading;
    /**
     * 1-based page in the list request. The scroll listener increments it before asking for the
     * next page, and every failure path decrements it again (never below 1) so a retry asks for
     * the same page.
     */
    public int page;
    /**
     * 已经无数据可取
     */
    public boolean noMoreData;
    /**
     * Starts as the intent's "series" extra; a phase choice replaces it with "series=<series
     * id>&phase=<phase>".
     */
    public String queryString = null;
    /**
     * Taken from the intent's "sid" extra, with -1 when the extra is absent; it only goes into the
     * filter-count request path.
     */
    public int seriesId = -1;

    /**
     * Rebuilds seriesColleges with a "no control" row (id "-1") at position 0, followed by every
     * object in rows. It then installs a new mode-1 adapter and chains into loadPhaseList for
     * selectedSeries. An empty array leaves only the default row and sets up no adapter or phase
     * request, and a parse error shows a server-error toast and stops before the phase request.
     */
    public final void populateSeries(JSONArray rows) {
        this.seriesColleges.clear();
        //add all colleges
        ObjectMapper mapper = new ObjectMapper();
        // Unknown JSON fields are ignored, so extra server fields do not make readValue throw; the
        // same setting is used in every parse in this class.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        College c = new College();
        c.setId("-1");
        c.setName(getString(R.string.no_control));
        this.seriesColleges.add(c);
        if (rows.length() > 0) {
            try { //序列化JSON对象
                for (int i = 0; i < rows.length(); i++) {
                    College college = mapper.readValue(rows.getJSONObject(i).toString(), College.class);
                    this.seriesColleges.add(college);
                }
                seriesAdapter = new CollegeAdapter(context, this.seriesColleges, 1);
                // The highlighted series row is chosen by CollegeAdapter comparing positions with
                // selectedSeries; setSelection only scrolls the list to that row.
                this.collegeSelectList.setSelection(this.selectedSeries);
                this.collegeSelectList.setAdapter(seriesAdapter);
                seriesAdapter.notifyDataSetChanged();

                loadPhaseList();
            } catch (Exception e) {
                ToastUtil.showCenterToast(context, this.getString(R.string.server_abnormal_toast));
            }
        }

    }
    /**
     * Rebuilds phaseColleges with a "no control" row whose phase is empty at position 0, then
     * every object in rows, and shows them through a mode-2 adapter that checks the row at
     * selectedPhase. An empty array or a parse error leaves collegeList's adapter unchanged.
     */
    public final void populatePhases(JSONArray rows){
        this.phaseColleges.clear();
        //add all colleges
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        College co = new College();
        co.setPhase("");
        co.setName(getString(R.string.no_control));
        this.phaseColleges.add(co);
        if (rows.length() > 0) {
            try {
                // 序列化JSON对象
                for (int i = 0; i < rows.length(); i++) {
                    College college = mapper.readValue(rows.getJSONObject(i).toString(), College.class);
                    this.phaseColleges.add(college);
                }
                phaseAdapter = new CollegeAdapter(context, this.phaseColleges, 2);
                collegeList.setAdapter(phaseAdapter);
                collegeList.setSelection(this.selectedPhase);
            } catch (Exception e) {
                ToastUtil.showCenterToast(context, this.getString(R.string.server_abnormal_toast));
            }
        }
    }
    /**
     * First step of the enroll check. It reads the member's certification status: when code is 0
     * and the member is certified with a validated mobile, it moves on to requestContact; when
     * certified without validation, it opens PhoneCheckActivity; otherwise it opens
     * MemeberApplyDialogActivity. Both screens use request code 1, and onActivityResult runs this
     * check again when they return result code 1, so the chain repeats until requestContact is
     * reached.
     */
    public final void requestCertification() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid());
        Log.i("url=",url);
        new AuthRequest(context,Request.Method.GET, url,  "certification_status", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getInt("code") == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        if (data.getBoolean("isCertification")) {
                            if (data.getBoolean("isMobileValidate")) {
                                //判断通讯录是否验证
                                requestContact();
                            } else {
                                //手机验证
                                Member m = new Member();
                                m.setId(CrashApplication.getInstance().getUid());
                                m.setMobilephone("");
                                Intent phoneVerifyIntent = new Intent(context, PhoneCheckActivity.class);
                                phoneVerifyIntent.putExtra("member", m);
                                phoneVerifyIntent.putExtra("from", 1);
                                phoneVerifyIntent.putExtra("title", "手机验证");
                                startActivityForResult(phoneVerifyIntent, 1);
                            }

                        } else {
                            //实名认证 dialog
                            Intent certificationIntent = new Intent(context, MemeberApplyDialogActivity.class);
                            certificationIntent.putExtra("from",1);
                            startActivityForResult(certificationIntent, 1);
                        }

                    } else {
                        // A non-zero code shows the server's message and leaves contactVerified
                        // unchanged.
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    contactVerified = false;
                    e.printStackTrace();
                }
            }

        };
    }



    /**
     * Last step of the enroll check: contactVerified becomes true only when the contact response
     * has code 0. It does not start an enrollment; the user's next tap on enroll sees the new
     * flag.
     */
    public final void requestContact() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/ec/contact/myself/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "contact_myself", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getInt("code") == 0) {
                        contactVerified = true;
                    } else {
                        contactVerified = false;
                    }

                } catch (Exception e) {
                    contactVerified = false;
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * Hides both the spinner and the text of the list footer; it is used after the first page
     * request and after failed or empty pages.
     */
    public final void hideFooterLoading() {
        this.footerProgress.setVisibility(View.GONE);
        this.footerText.setVisibility(View.GONE);
    }

    /**
     * Requests one page of activities. The path carries memberId and page; the query is
     * queryString followed by the time, city and teacher params, joined by "&". For example,
     * queryString "series=3&phase=2" with a date-range choice stored as "startdate_between=8"
     * gives a query beginning "series=3&phase=2&startdate_between=8&", with the city and teacher
     * params after it.
     */
    public void ajaxLoadList() {
        // Only the first id of each list is used. A param is left as it was when its list is
        // empty, which is why handleMsg nulls the params before it reloads.
        if (timeIds.size() > 0) {
            timeParam = timeIds.get(0);
        }
        if (cityIds.size() > 0) {
            cityParam = cityIds.get(0);
        }
        if (teacherIds.size() > 0) {
            teacherParam = teacherIds.get(0);
        }

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/activity/all/list/" + memberId +"/"+page+"?"+queryString+"&"+timeParam+"&"+cityParam+"&"+teacherParam);
        Log.e(tag, "ajaxLoadList: "+url );
        new AuthRequest(context, Request.Method.GET, url, "activity_list", false) {
            // Undoes the loading state: it hides the spinners and footer, shows the error text,
            // clears loading so scrolling can try again, and steps page back so the retry asks for
            // the same page.
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                listProgress.setVisibility(View.GONE);
                emptyHint.setText(ActivityListActivity.this.getString(R.string.error_warning));
                hideFooterLoading();
                topProgress.setVisibility(View.GONE);
                loading = false;
                if (page > 1) {
                    page--;
                }

            }

            @Override
            public void onSuccess(String result) {
                // Expects the rows under data.list. parseCourses does its own bookkeeping,
                // including clearing loading and calling getAllList; a missing key falls into the
                // catch below, which undoes the page step.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                    parseCourses(jsonArray);
                    courseAdapter.notifyDataSetChanged();
                    topProgress.setVisibility(View.GONE);

                    contentLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    listProgress.setVisibility(View.GONE);
                    emptyHint.setText(ActivityListActivity.this.getString(R.string.error_warning));
                    hideFooterLoading();
                    topProgress.setVisibility(View.GONE);
                    loading = false;
                    if (page > 1) {
                        page--;
                    }
                }
            }
        };
    }


    /**
     * Collapses every filter panel except the one at index (0 college, 1 time, 2 place, 3
     * teacher). Each closed label turns dark gray while it still shows its default text and takes
     * the highlight color once a value is chosen; its arrow points down, its bar turns white and
     * its open flag is cleared. The panel at index is left as the caller set it.
     */
    public final void resetFilterStyles(int index) {
        if (index != 0 && getResources().getString(R.string.college_college).equals(this.collegeFilterText.getText().toString())) {
            this.collegeFilterText.setTextColor(getResources().getColor(R.color.darkgray));
        } else if(index != 0){
            this.collegeFilterText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
        }
        if (index != 1 && getResources().getString(R.string.time).equals(this.timeFilterText.getText().toString())) {
            this.timeFilterText.setTextColor(getResources().getColor(R.color.darkgray));
        } else if(index != 1){
            this.timeFilterText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
        }
        if (index != 2 && getResources().getString(R.string.place).equals(this.placeFilterText.getText().toString())) {
            this.placeFilterText.setTextColor(getResources().getColor(R.color.darkgray));
        } else if(index != 2){
            this.placeFilterText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
        }
        if (index != 3 && getResources().getString(R.string.teacher).equals(this.teacherFilterText.getText().toString())) {
            this.teacherFilterText.setTextColor(getResources().getColor(R.color.darkgray));
        } else if(index != 3){
            this.teacherFilterText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
        }
        if (index != 0) {
            this.collegeArrow.setBackgroundResource(R.drawable.intail_down);
            this.collegeBar.setBackgroundResource(R.color.white);
            this.collegeMenu.setVisibility(View.GONE);
            this.collegeOpen = false;
        }
        if (index != 1) {
            this.timeMenu.setVisibility(View.GONE);
            this.timeArrow.setBackgroundResource(R.drawable.intail_down);
            this.timeBar.setBackgroundResource(R.color.white);
            this.timeOpen = false;
        }
        if(index != 2){
            this.placeMenu.setVisibility(View.GONE);
            this.placeArrow.setBackgroundResource(R.drawable.intail_down);
            this.placeBar.setBackgroundResource(R.color.white);
            this.placeOpen = false;
        }
        if (index != 3) {
            this.teacherMenu.setVisibility(View.GONE);
            this.teacherArrow.setBackgroundResource(R.drawable.intail_down);
            this.teacherBar.setBackgroundResource(R.color.white);
            this.teacherOpen = false;
        }
    }
    /**
     * Wires the back button, paging by scroll, and an empty item-click handler; the row actions
     * run through the buttons that CourseAdapter binds.
     */
    public void bindEvents() {
        this.backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.courseListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Acts only when scrolling stops with list position 10 or later visible. getCount
                // includes the footer view, so with 10 courses the count is 11, and a last visible
                // position of 10 (the footer) meets the check and asks for page 2.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() >= 10) {
                    int lastItem = absListView.getLastVisiblePosition();
                    // loading keeps a second request from starting while one is in flight, and
                    // noMoreData stops requests once a later page came back empty.
                    if (lastItem == absListView.getCount() - 1 && !ActivityListActivity.this.loading && !ActivityListActivity.this.noMoreData) {
                        ActivityListActivity.this.loading = true;
                        ActivityListActivity.this.page++;
                        footerText.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                        ajaxLoadList();
                        footerText.setText(getString(R.string.address_book_loading));
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
        this.courseListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View target, int position, long id) {}
        });
    }





    /**
     * Turns one page of rows into Course objects. Page 1 clears courses and noMoreData first;
     * later pages append. An empty page 1 shows the "no courses" hint, and an empty later page
     * sets noMoreData and shows the "no more data" footer. After any successful parse, loading is
     * cleared and getAllList refreshes the filter counts; a parse error hides the footer and steps
     * page back instead.
     */
    public final void parseCourses(JSONArray rows) {

        try {
            if (this.page == 1) {
                this.courses.clear();
                this.noMoreData = false;
            }
            final ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            if (rows.length() > 0) {
                // 序列化JSON对象
                for (int i = 0; i < rows.length(); i++) {
                    Course course = mapper.readValue(rows.getJSONObject(i).toString(), Course.class);
                    // contains relies on Course's equality, so a row that is equal to one already
                    // listed, for example after pages shift on the server, is not added twice.
                    if (!courses.contains(course)) {
                        this.courses.add(course);
                    }
                }
                this.listProgress.setVisibility(View.GONE);
                this.emptyHint.setVisibility(View.GONE);
            } else {
                if (this.page == 1 && rows.length() == 0) {
                    this.listProgress.setVisibility(View.GONE);
                    this.emptyHint.setVisibility(View.VISIBLE);
                    this.emptyHint.setText(getString(R.string.mima_course_class));
                    hideFooterLoading();
                } else {
                    this.noMoreData = true;
                    footerText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(getString(R.string.message_board_no_more_data));
                }
            }
            this.loading = false;
            getAllList();
        } catch (Exception e) {
            hideFooterLoading();
            e.printStackTrace();
            this.loading = false;
            if (this.page > 1) {
                this.page--;
            }
        }
    }

    /**
     * The series response is a bare JSON array rather than a code/data wrapper. Network errors are
     * ignored, and the college panel keeps whatever it showed before.
     */
    public final void loadSeriesList() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/activity/series/get_list_json");
        Log.i("url==",url);
        new AuthRequest(context, Request.Method.GET, url,  "get_list_json1", false) {

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    populateSeries(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
    }


    /**
     * Series position 0 ("no control") asks for every phase; any other position filters by that
     * series' id, so seriesColleges must already hold that position. The response goes to
     * populatePhases, which rebuilds collegeList.
     */
    public final void loadPhaseList() {
        String url;
        if (selectedSeries == 0) {
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/activity/phase/get_list_json");
        } else {
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/activity/phase/get_list_json?series=" + this.seriesColleges.get(this.selectedSeries).getId());
        }
        Log.i("url=", url);

        new AuthRequest(context, Request.Method.GET, url, "get_list_json2", false) {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    populatePhases(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Sends userId and actId as request parameters. On code 0, the data.barcode object is
     * serialized back to JSON text, and that text becomes the QR content in showQrcode; any other
     * code shows the server's message.
     */
    public void getActBarcode(Integer actId){
        Log.i("getActBarcode actId",String.valueOf(actId));
        Map<String, String> maps = new HashMap<>();
        maps.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
        maps.put("actId", String.valueOf(actId));
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/barcode/act");
        new AuthRequest(context, Request.Method.GET, url, "getActBarcode", maps, false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getInt("code") == 0) {
                        JSONObject data = obj.getJSONObject("data");
                        JSONObject barcode =data.getJSONObject("barcode");
                        String barcode_string = barcode.toString();
                        Log.i("barcode",barcode_string);
                        showQrcode(barcode_string);
                    } else {
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Rebuilds the four filter lists. Each list is cleared at once and given its "no control" row
     * with count 0 and orderby 0. Server rows are then routed by total_type, and types other than
     * the four known ones are dropped. Finally each list is sorted by orderby and filterAdapter is
     * notified. An empty server list, a non-zero code or a parse error leaves only the default
     * rows.
     */
    public void getAllList() {
        this.monthBeans.clear();
        this.betweenBeans.clear();
        this.cityBeans.clear();
        this.teacherBeans.clear();

        allCityBean = new CourseBean();
        allTeacherBean = new CourseBean();
        allBetweenBean = new CourseBean();
        allMonthBean = new CourseBean();

        // Row ids end up in FilterAdapter's click as "total_type=id"; for example this city row
        // yields "city_id=-1", which handleMsg matches to clear the city filter.
        allCityBean.setCount(0);
        allCityBean.setId("-1");
        allCityBean.setName(getResources().getString(R.string.no_control));
        allCityBean.setTotal_type("city_id");
        allCityBean.setOrderby(0);

        allTeacherBean.setCount(0);
        allTeacherBean.setId("-2");
        allTeacherBean.setName(getResources().getString(R.string.no_control));
        allTeacherBean.setTotal_type("teacherUserid");
        allTeacherBean.setOrderby(0);

        allBetweenBean.setCount(0);
        allBetweenBean.setId("-3");
        allBetweenBean.setName(getResources().getString(R.string.no_control));
        allBetweenBean.setTotal_type("startdate_between");
        allBetweenBean.setOrderby(0);

        allMonthBean.setCount(0);
        allMonthBean.setId("-4");
        allMonthBean.setName(getResources().getString(R.string.no_control));
        allMonthBean.setTotal_type("startdate_ym");
        allMonthBean.setOrderby(0);

        monthBeans.add(allMonthBean);
        betweenBeans.add(allBetweenBean);
        cityBeans.add(allCityBean);
        teacherBeans.add(allTeacherBean);

        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/activity/all/query_condition_total/" + memberId + "/" + seriesId);
        Log.i(tag,url);
        new AuthRequest(context, Request.Method.GET, url, "query_condition_total", false) {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    final ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject obj = new JSONObject(result);
                    // Until this response arrives, the four lists hold only their default rows,
                    // while any open panel has not been notified of the clear.
                    if (obj.getInt("code") == 0) {//处理数据并显示
                        JSONObject data = obj.getJSONObject("data");
                        JSONArray rows = data.getJSONArray("list");
                        if (rows.length() > 0) {
                            // 序列化JSON对象
                            for (int i = 0; i < rows.length(); i++) {
                                CourseBean cb = mapper.readValue(rows.getJSONObject(i).toString(), CourseBean.class);
                                if("startdate_ym".equals(cb.getTotal_type())) {
                                    monthBeans.add(cb);
                                }
                                else if("startdate_between".equals(cb.getTotal_type())) {
                                    betweenBeans.add(cb);
                                }
                                else if("city_id".equals(cb.getTotal_type())) {
                                    cityBeans.add(cb);
                                }else if("teacherUserid".equals(cb.getTotal_type())) {
                                    teacherBeans.add(cb);
                                }

                            }
                            // 重新排序
                            getList(monthBeans);
                            getList(betweenBeans);
                            getList(cityBeans);
                            getList(teacherBeans);
                            Log.i(tag, "m="+monthBeans.size()+",b="+betweenBeans.size()+",p="+cityBeans.size()+",t="+teacherBeans.size());
                            filterAdapter.notifyDataSetChanged();
                        }

                    } else {
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
    }



    /**
     * Bubble sort by ascending orderby. Because it swaps only when the left value is strictly
     * greater, rows with equal orderby keep their order, so the default row (orderby 0, added
     * first) stays at the top unless a server row has a lower value. For example, orderby [0, 3,
     * 1] becomes [0, 1, 3] after the first pass.
     */
    public void getList(List<CourseBean> list) {
        for (int m = 0; m < list.size() - 1; m++)
            for (int i = 1; i < list.size() - m; i++)
                if (list.get(i - 1).getOrderby().compareTo(list.get(i).getOrderby()) > 0) {
                    CourseBean bean = list.get(i - 1);
                    list.set(i - 1, list.get(i));
                    list.set(i, bean);
                }
    }

    /**
     * Every resource lookup in this activity goes through here, and any font scale other than 1 is
     * reset to 1 in the shared configuration, so the system font-size setting does not change the
     * size of text or layout in these views.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1) {
                config.fontScale = 1;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    /**
     * Recolors all four filter labels (dark gray while the label shows its default text, highlight
     * color otherwise) and whitens all four bars. Menus, arrows and open flags are left to the
     * caller, as in the menu-background cases of onClick.
     */
    public void getString() {
        if (getResources().getString(R.string.place).equals(placeFilterText.getText().toString())) {
            this.placeFilterText.setTextColor(getResources().getColor(R.color.darkgray));
        }else{
            this.placeFilterText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
        }
        if (getResources().getString(R.string.time).equals(timeFilterText.getText().toString())) {
            timeFilterText.setTextColor(getResources().getColor(R.color.darkgray));
        }else{
            timeFilterText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
        }
        if (getResources().getString(R.string.teacher).equals(this.teacherFilterText.getText().toString())) {
            this.teacherFilterText.setTextColor(getResources().getColor(R.color.darkgray));
        }else{
            this.teacherFilterText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
        }
        if (getResources().getString(R.string.college_college).equals(this.collegeFilterText.getText().toString())) {
            this.collegeFilterText.setTextColor(getResources().getColor(R.color.darkgray));
        }else{
            this.collegeFilterText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
        }
        this.collegeBar.setBackgroundResource(R.color.white);
        this.timeBar.setBackgroundResource(R.color.white);
        this.placeBar.setBackgroundResource(R.color.white);
        this.teacherBar.setBackgroundResource(R.color.white);
    }

    /**
     * Rows for the time, city and teacher panels. The check mark appears on the row whose name
     * equals the current label of the active filter. A tap sends the filter type, the id
     * "total_type=id" and the row name to handleMsg; for example, a date-range row with id "8"
     * sends "startdate_between=8".
     */
    public class FilterAdapter extends BaseAdapter {
        public static final String TIME_KEY = "time";
        public static final String TYPE_KEY = "type";
        public static final String TOTAL_TYPE_KEY = "totol_type";
        public static final String ID_KEY = "id";
        public Context context;
        public List<CourseBean> list;

        public FilterAdapter(Context context, List<CourseBean> beans) {
            this.context = context;
            this.list = beans;

        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int i) {
            return this.list.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View getView = null;
            final FilterViewHolder holder;
            if (convertView == null) {
                holder = new FilterViewHolder();
                getView = inflater.inflate(R.layout.intail_item, null);
                holder.row = (RelativeLayout) getView.findViewById(R.id.relativeLayout);
                holder.label = (TextView) getView.findViewById(R.id.timetv);
                holder.check = (ImageView) getView.findViewById(R.id.timeimg);
                getView.setTag(holder);
            } else {
                getView = convertView;
                holder = (FilterViewHolder) getView.getTag();
            }
            // filterType is read when the row is bound, not fixed per adapter; types 0 and 1 both
            // compare with the time label, because both tabs feed a single time filter.
            switch (filterType){
                case 0:
                case 1:// 时间筛选
                    if (timeFilterText.getText().toString().equals(list.get(position).getName())) {
                        holder.check.setVisibility(View.VISIBLE);
                    }else{
                        holder.check.setVisibility(View.GONE);
                    }

                    break;
                case 2:// 地点筛选
                    if (placeFilterText.getText().toString().equals(list.get(position).getName())) {
                        holder.check.setVisibility(View.VISIBLE);
                    }else{
                        holder.check.setVisibility(View.GONE);
                    }
                    break;
                case 3: // 讲师筛选
                    if (teacherFilterText.getText().toString().equals(list.get(position).getName())) {
                        holder.check.setVisibility(View.VISIBLE);
                    }else{
                        holder.check.setVisibility(View.GONE);
                    }
                    break;

            }



            holder.label.setText(this.list.get(position).getName());
            holder.row.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Records which time tab the choice came from, so reopening the time panel
                    // shows that same tab.
                    if(filterType == 0){
                        timeFilterMode = 1;
                    }else if(filterType == 1){
                        timeFilterMode = 2;
                    }
                    // Message.obtain takes a message from the pool; sendMessage hands it to
                    // ActivityHandler, which calls handleMsg.
                    Message msg = Message.obtain();
                    msg.what = 0;
                    Bundle data = new Bundle();
                    data.putInt(TYPE_KEY, filterType);
                    data.putString(ID_KEY, list.get(position).getTotal_type() +
                                "=" +list.get(position).getId());
                    data.putString(TIME_KEY, list.get(position).getName());

                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            });
            return getView;
        }

        public class FilterViewHolder {

            public TextView label;
            public ImageView check;
            public RelativeLayout row;
        }
    }

    /**
     * Applies a filter choice and reloads page 1. The branch is picked from the bundle's type and
     * from filterType. College messages carry no bundle, so getData returns an empty one and the
     * type reads as 0; because filterType is then 4, the first branch is skipped and the last
     * branch runs.
     */
    public void handleMsg(Message msg) {
        if (msg.what == 0) {
            if ((msg.getData().getInt(FilterAdapter.TYPE_KEY) == 0 && filterType != 4) || (msg.getData().getInt(FilterAdapter.TYPE_KEY) == 1 && filterType != 4)) {

                String timeTVString = msg.getData().getString(FilterAdapter.TIME_KEY);
                String tempId = msg.getData().getString(FilterAdapter.ID_KEY);
                // These ids come from the date-range and month "no control" rows, so picking
                // either one clears the time filter, restores the default label and gray color,
                // and sets the panel back to the date-range tab.
                if ("startdate_between=-3".equals(tempId) || "startdate_ym=-4".equals(tempId)) {
                    timeIds.clear();
                    timeFilterMode = 1;
                    timeFilterText.setText(getResources().getString(R.string.time));
                    timeFilterText.setTextColor(getResources().getColor(R.color.darkgray));
                } else {
                    timeIds.clear();
                    timeFilterText.setText(timeTVString);
                    timeIds.add(tempId);
                }
                Log.e(tag, "handleMsg:111 " );
                timeBar.setBackgroundResource(R.color.white);
                // All three params are nulled so that ajaxLoadList rebuilds them from the id
                // lists; a filter cleared a moment ago then drops out of the request.
                timeParam = null;
                cityParam = null;
                teacherParam = null;
                timeOpen = false;
                timeMenu.setVisibility(View.GONE);
                timeArrow.setBackgroundResource(R.drawable.intail_down);
                // 重新请求数据
                topProgress.setVisibility(View.VISIBLE);
                page = 1;
                ajaxLoadList();
            } else if(msg.getData().getInt(FilterAdapter.TYPE_KEY) == 2){
                Log.e(tag, "handleMsg:222 " );
                String cityString = msg.getData().getString(FilterAdapter.TIME_KEY);
                String tempId = msg.getData().getString(FilterAdapter.ID_KEY);
                if ("city_id=-1".equals(tempId)) {
                    cityIds.clear();
                    placeFilterText.setText(getResources().getString(R.string.place));
                    placeFilterText.setTextColor(getResources().getColor(R.color.darkgray));
                }else{
                    cityIds.clear();
                    placeFilterText.setText(cityString);
                    cityIds.add(tempId);
                }
                placeBar.setBackgroundResource(R.color.white);
                timeParam = null;
                cityParam = null;
                teacherParam = null;
                placeArrow.setBackgroundResource(R.drawable.intail_down);
                placeOpen = false;
                placeMenu.setVisibility(View.GONE);
                topProgress.setVisibility(View.VISIBLE);
                page = 1;
                ajaxLoadList();
            }else if(msg.getData().getInt(FilterAdapter.TYPE_KEY) == 3){
                Log.e(tag, "handleMsg:333 " );
                String teacherString = msg.getData().getString(FilterAdapter.TIME_KEY);
                String tempId = msg.getData().getString(FilterAdapter.ID_KEY);
                if ("teacherUserid=-2".equals(tempId)) {
                    teacherIds.clear();
                    teacherFilterText.setText(getResources().getString(R.string.teacher));
                    teacherFilterText.setTextColor(getResources().getColor(R.color.darkgray));
                }else{
                    teacherIds.clear();
                    teacherFilterText.setText(teacherString);
                    teacherIds.add(tempId);
                }
                teacherBar.setBackgroundResource(R.color.white);
                // Only teacherParam is reset here; the time and city params keep their last
                // values, which ajaxLoadList overwrites again from their id lists whenever those
                // lists are not empty.
                teacherParam = null;
                teacherArrow.setBackgroundResource(R.drawable.intail_down);
                teacherOpen = false;
                teacherMenu.setVisibility(View.GONE);
                topProgress.setVisibility(View.VISIBLE);
                page = 1;
                ajaxLoadList();
            }else if(filterType == 4){

                // The college choice was already written into queryString by CollegeAdapter, so
                // this branch only closes the panel and reloads.
                collegeMenu.setVisibility(View.GONE);
                collegeBar.setBackgroundResource(R.color.white);
                collegeArrow.setBackgroundResource(R.drawable.intail_down);
                collegeOpen = false;
                if (fragmentIndex == 0) {
                    page = 1;
                    teacherMenu.setVisibility(View.GONE);
                    topProgress.setVisibility(View.VISIBLE);
                    ajaxLoadList();
                    // The params are nulled after ajaxLoadList has already built its request, so
                    // this affects only the next reload, which refills them from the id lists.
                    timeParam = null;
                    cityParam = null;
                    teacherParam = null;
                }

            }
        }
    }

    /**
     * Rows over the shared courses list. Each bind fills the texts and cover and attaches new
     * listeners that capture the row's own Course, so recycled views never act on an earlier
     * course.
     */
    public class CourseAdapter extends BaseAdapter {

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
        public View getView(int position, View convertView, ViewGroup parent) {

            View mView = null;
            CourseViewHolder holder = null;
            if (convertView == null) {
                holder = new CourseViewHolder();
                mView = inflater.inflate(R.layout.activity_list_item, null);
                holder.title = (TextView) mView.findViewById(R.id.course_title);
                holder.date = (TextView) mView.findViewById(R.id.course_date);
                holder.city = (TextView) mView.findViewById(R.id.course_city);
                holder.photo = (ImageView) mView.findViewById(R.id.course_photo);
                holder.intro = (TextView) mView.findViewById(R.id.intrs);
                holder.layout = (LinearLayout) mView.findViewById(R.id.linearLayout);
                holder.detailButton = (TextView) mView.findViewById(R.id.course_detail_btn);
                holder.enrollButton = (TextView) mView.findViewById(R.id.course_enroll_btn);
                holder.shareButton = (TextView) mView.findViewById(R.id.course_share_btn);
                holder.teacherName = (TextView) mView.findViewById(R.id.teacher_name);
                holder.qrImage= (ImageView) mView.findViewById(R.id.course_qr);
                mView.setTag(holder);
            } else {
                mView = convertView;
                holder = (CourseViewHolder) mView.getTag();
            }
            final Course course = courses.get(position);
            holder.layout.setVisibility(View.VISIBLE);
            // Falls back to the teacher field when teacherName is null, empty or only whitespace.
            if( StringUtils.isNotBlank(course.getTeacherName())){
                holder.teacherName.setText(course.getTeacherName());
            }else{
                holder.teacherName.setText(course.getTeacher());
            }
            holder.intro.setText(context.getString(R.string.course_center_interested, course.getHits()));
            holder.title.setText(course.getTitle());
            holder.date.setText(course.getDateBetween());
            holder.city.setText(course.getCityName());
            // A course the member is already enrolled in gets the light style and the "buy" label,
            // and its enroll tap opens the order list; otherwise the tap starts enrollment.
            if(course.getEnrollStatus()){
                holder.enrollButton.setTextColor(Color.parseColor("#666666"));
                holder.enrollButton.setText(context.getString(R.string.xx_course_buy));
                holder.enrollButton.setBackgroundResource(R.drawable.my_order_white_shape);
            } else {
                holder.enrollButton.setTextColor(Color.parseColor("#ffffff"));
                holder.enrollButton.setText(context.getString(R.string.xx_course_enroll));
                holder.enrollButton.setBackgroundResource(R.drawable.my_order_zi_shape);
            }

            ImageLoader.getInstance().displayImage(course.getCoverPath(), holder.photo, imageOptions);
            holder.shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guests are sent to the login screen instead of sharing; the same guard runs
                    // on enroll.
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(context, LoginByWxActivity.class);
                        startActivity(loginIntent);
                    } else {
                        Map<String, Object> map = new HashMap<>();
                        map.put("appVersion", "Android" + CrashApplication.version);
                        map.put("appPlat", "Android");
                        Countly.sharedInstance().events().recordEvent("COURSE_SHARE", map,1 );
                        Intent shareIntent = new Intent(context, ShareDialogActivity.class);
                        // Both share links carry the course id and memberId as the referrer
                        // parameter; the share screen gets the title, cover and record ids along
                        // with them.
                        String loginUrl = "https://wx.service.example/act/" + course.getId() + "?refid=" + memberId;
                        String loginUrlTw = "https://h5.partner.example/act/detail/" + course.getId() + "?refid=" + memberId;
                        shareIntent.putExtra("share_url", loginUrl);
                        shareIntent.putExtra("tw_share_url", loginUrlTw);
                        shareIntent.putExtra("share_title", course.getTitle());
                        shareIntent.putExtra("share_body", course.getTitle());
                        shareIntent.putExtra("share_img", course.getCoverPath());
                        shareIntent.putExtra("record_id", course.getId()+"");
                        shareIntent.putExtra("record_id2", -1);
                        shareIntent.putExtra("type", "activity");
                        startActivity(shareIntent);
                    }
                }
            });

            holder.detailButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("appVersion", "Android" + CrashApplication.version);
                    map.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", map,1 );
                    Intent detailIntent = new Intent(context, ActivityDetailNewActivity.class);
                    detailIntent.putExtra("activity", course);
                    // Started through context, with the new-task flag added to the intent.
                    detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(detailIntent);
                }
            });

            holder.enrollButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CrashApplication.isGuester()) {
                        Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent loginIntent = new Intent(context, LoginByWxActivity.class);
                        startActivity(loginIntent);
                    } else {
                        if(course.getEnrollStatus()){
                            Map<String, Object> map = new HashMap<>();
                            map.put("appVersion", "Android" + CrashApplication.version);
                            map.put("appPlat", "Android");
                            map.put("countlySource", "membercenter");
                            Countly.sharedInstance().events().recordEvent("MY_ORDERS", map,1 );
                            Intent myInent = new Intent(context, MyOrderActivity.class);
                            myInent.putExtra("index", 0);
                            startActivity(myInent);
                        } else {
                            // Without contact verification, this tap only starts the
                            // requestCertification chain; the user has to tap again once
                            // contactVerified is true.
                            if(!contactVerified){
                                requestCertification();
                            }else{
                                // When the course allows a review, go-home or volunteer signup, a
                                // popup offers a choice of signup kinds; otherwise the tap goes
                                // straight to a new-student enrollment. Null flags count as false.
                                if ((course.getIsVolunteer()!=null&&course.getIsVolunteer()) ||
                                        (course.getIsGohome()!=null&&course.getIsGohome())||
                                        (course.getIsReview()!=null&&course.getIsReview())) {

                                    // The popup is kept between clicks, but its view is inflated
                                    // again each time, so the buttons and their listeners belong
                                    // to the course that was just tapped.
                                    if (enrollPopup == null) {
                                        enrollPopup = new PopupWindow(context);
                                    }
                                    // popupwindows切换动画
                                    View view = inflater.inflate(R.layout.activity_enroll_popupwin, null);
                                    enrollPopup.setContentView(view);

                                    final ViewFlipper flipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);
                                    Animation down_in = AnimationUtils.loadAnimation(context, R.anim.fading_in);
                                    Animation up_out = AnimationUtils.loadAnimation(context, R.anim.fading_out);
                                    enrollPopup.setAnimationStyle(R.anim.popup_down_in);
                                    flipper.setInAnimation(down_in);
                                    flipper.setOutAnimation(up_out);
                                    // The flipper advances every 60 × 1000 ms, that is once a
                                    // minute, after startFlipping below.
                                    flipper.setFlipInterval(60*1000);
                                    enrollPopup.setFocusable(true);
                                    enrollPopup.setWidth(screenWidth);
                                    enrollPopup.setHeight(screenHeight);
                                    // The popup fills the screen and is centered on the root list
                                    // layout.
                                    enrollPopup.showAtLocation(activityListLayout, Gravity.CENTER, 0, 0);

                                    // Button 1 (new student) and button 5 (close) are always
                                    // shown; buttons 2, 4 and 3 follow the review, go-home and
                                    // volunteer flags.
                                    if (course.getIsReview()!=null && course.getIsReview()) {
                                        flipper.findViewById(R.id.button2).setVisibility(View.VISIBLE);
                                    } else {
                                        flipper.findViewById(R.id.button2).setVisibility(View.GONE);
                                    }
                                    if (course.getIsGohome()!=null&&course.getIsGohome()){
                                        flipper.findViewById(R.id.button4).setVisibility(View.VISIBLE);
                                    } else {
                                        flipper.findViewById(R.id.button4).setVisibility(View.GONE);
                                    }

                                    if (course.getIsVolunteer()!=null&&course.getIsVolunteer()){
                                        flipper.findViewById(R.id.button3).setVisibility(View.VISIBLE);
                                    } else {
                                        flipper.findViewById(R.id.button3).setVisibility(View.GONE);
                                    }

                                    // Each signup button records COURSE_TO_APPLY with its own type
                                    // tag, then opens ActivityEnrollNewActivity with a matching
                                    // enroll_type and title. Starting that activity pauses this
                                    // one, and onPause dismisses the popup.
                                    flipper.findViewById(R.id.button1).setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View clicked) {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("appVersion", "Android" + CrashApplication.version);
                                            map.put("appPlat", "Android");
                                            map.put("type", "new");
                                            Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", map,1 );
                                            Intent enrollIntent = new Intent(context, ActivityEnrollNewActivity.class);
                                            enrollIntent.putExtra("activity", course);
                                            enrollIntent.putExtra("enroll_type", 0);
                                            enrollIntent.putExtra("nav_title", getString(R.string.activity_detail_apply_student_new));
                                            startActivity(enrollIntent);

                                        }
                                    });

                                    flipper.findViewById(R.id.button2).setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View clicked) {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("appVersion", "Android" + CrashApplication.version);
                                            map.put("appPlat", "Android");
                                            map.put("type", "review");
                                            Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", map,1 );
                                            Intent enrollIntent = new Intent(context, ActivityEnrollNewActivity.class);
                                            enrollIntent.putExtra("activity", course);
                                            enrollIntent.putExtra("enroll_type", 5);
                                            enrollIntent.putExtra("nav_title", getString(R.string.activity_detail_apply_student_old));
                                            startActivity(enrollIntent);

                                        }
                                    });

                                    flipper.findViewById(R.id.button3).setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View clicked) {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("appVersion", "Android" + CrashApplication.version);
                                            map.put("appPlat", "Android");
                                            map.put("type", "volunteer");
                                            Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", map,1 );
                                            //是否可以报志愿老师，1可报，2已满，其他未开始
                                            int canApply;
                                            try {
                                                // A null or non-numeric value throws
                                                // NumberFormatException and becomes 0. For example,
                                                // "2" shows the "full" toast, "1" opens the form,
                                                // and "abc" or null shows the "not started" toast.
                                                canApply = Integer.parseInt(course.getVolunteerEnroll());
                                            } catch (NumberFormatException e) {
                                                canApply = 0;
                                            }
                                            if (canApply != 1) {
                                                String msgString = getString(R.string.detail_no_start);
                                                if (canApply == 2) {
                                                    msgString = getString(R.string.detail_full);
                                                }
                                                ToastUtil.showCenterToast(ActivityListActivity.this, msgString);
                                            } else {
                                                Intent enrollIntent = new Intent(context, ActivityEnrollNewActivity.class);
                                                enrollIntent.putExtra("activity", course);
                                                enrollIntent.putExtra("enroll_type", 6);
                                                enrollIntent.putExtra("nav_title", getString(R.string.activity_detail_apply_volunteer));
                                                startActivity(enrollIntent);
                                            }
                                        }
                                    });

                                    flipper.findViewById(R.id.button4).setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View clicked) {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("appVersion", "Android" + CrashApplication.version);
                                            map.put("appPlat", "Android");
                                            map.put("type", "gohome");
                                            Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", map,1 );
                                            Intent enrollIntent = new Intent(context, ActivityEnrollNewActivity.class);
                                            enrollIntent.putExtra("activity", course);
                                            enrollIntent.putExtra("enroll_type", 1);
                                            enrollIntent.putExtra("nav_title", getString(R.string.enroll_home));
                                            startActivity(enrollIntent);

                                        }
                                    });
                                    flipper.findViewById(R.id.button5).setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Closes the popup and leaves the current course and
                                            // flags as they are.
                                            enrollPopup.dismiss();
                                        }
                                    });

                                    flipper.startFlipping();// 开始切换视图

                                }
                                else {
                                    Intent enrollIntent = new Intent(context, ActivityEnrollNewActivity.class);
                                    enrollIntent.putExtra("activity", course);
                                    enrollIntent.putExtra("enroll_type", 0);
                                    enrollIntent.putExtra("nav_title", getString(R.string.activity_detail_apply_student_new));
                                    startActivity(enrollIntent);
                                }
                            }
                        }
                    }
                }
            });

            holder.qrImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks the server for this course's barcode; the dialog is shown from the
                    // response.
                    getActBarcode(course.getId());
                }
            });
            return mView;
        }

        public class CourseViewHolder {

            public ImageView photo,qrImage;
            public TextView title, date, city, intro, detailButton, enrollButton, shareButton, teacherName;
            public LinearLayout layout;
        }
    }

    /**
     * Rows for the series list (mode 1) and the phase list (mode 2). A series tap selects it and
     * loads its phases; a phase tap sets queryString and the college label, then sends an empty
     * what-0 message, which handleMsg routes to its college branch.
     */
    public class CollegeAdapter extends BaseAdapter {
        public Context context;
        public List<College> list;
        public int mode;// 1 is series；2 is phase

        public CollegeAdapter(Context context, List<College> beans, int type) {
            this.context = context;
            this.list = beans;
            this.mode = type;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }

        @Override
        public Object getItem(int i) {
            return this.list.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View getView = null;
            final CollegeViewHolder holder;
            if (convertView == null) {
                holder = new CollegeViewHolder();
                getView = inflater.inflate(R.layout.intail_item, null);
                holder.row = (RelativeLayout) getView.findViewById(R.id.relativeLayout);
                holder.label = (TextView) getView.findViewById(R.id.timetv);
                holder.check = (ImageView) getView.findViewById(R.id.timeimg);
                getView.setTag(holder);
            } else {
                getView = convertView;
                holder = (CollegeViewHolder) getView.getTag();
            }

            // Series rows show the selection by text color, while phase rows show it by the check
            // image.
            if(mode == 1){//辅中心系列
                if(selectedSeries == position){
                    holder.label.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                }else{
                    holder.label.setTextColor(getResources().getColor(R.color.darkgray));
                }
            }else{//系列下面的期数
                if(selectedPhase == position){
                    holder.check.setVisibility(View.VISIBLE);
                }else{
                    holder.check.setVisibility(View.GONE);
                }
            }

            holder.label.setText(""+this.list.get(position).getName());
            holder.row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mode == 1){//辅中心系列
                        // Changing series clears the checked phase (-1) and reloads the phases.
                        // Tapping back to the series of the last phase choice restores that phase:
                        // with prevSeries 2 and prevPhase 3, tapping series 1 checks nothing, and
                        // tapping series 2 again checks phase 3.
                        if(selectedSeries != position){// 选中的系列改变时，清空期数选择并重新加载期数
                            selectedPhase = -1;//默认没有任何选中
                            selectedSeries = position;
                            loadPhaseList();//加载期数
                        }
                        if(prevSeries == position){
                            selectedPhase = prevPhase;
                        }
                        seriesAdapter.notifyDataSetChanged();
                    }else if(mode == 2){
                        selectedPhase = position;
                        prevPhase = selectedPhase;
                        prevSeries = selectedSeries;

                        // A position past the end of phaseColleges leaves the phase value empty
                        // instead of indexing outside the list.
                        if (phaseColleges.size() - 1 < position) {
                            queryString = "series="+seriesColleges.get(selectedSeries).getId()+"&phase=";
                        } else {
                            // For example, series id "12" and phase "4" give "series=12&phase=4",
                            // which ajaxLoadList puts at the front of the query.
                            queryString = "series="+seriesColleges.get(selectedSeries).getId()+"&phase="+phaseColleges.get(position).getPhase();
                        }
                        // With the "no control" series the label goes back to the default college
                        // text; otherwise it shows the chosen phase name.
                        if (selectedSeries != 0){
                            collegeFilterText.setText(list.get(position).getName());
                            collegeFilterText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                        }else{
                            collegeFilterText.setText(getString(R.string.college_college));
                            collegeFilterText.setTextColor(getResources().getColor(R.color.darkgray));
                        }
                        Message msg = Message.obtain();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }

                }
            });
            return getView;
        }

        public class CollegeViewHolder {
            public TextView label;
            public ImageView check;
            public RelativeLayout row;
        }
    }

    /**
     * Finds and wires the views. It depends on inflater and context being set first, because it
     * inflates the footer and builds the first FilterAdapter. The menu backgrounds also get this
     * activity as click listener, so tapping outside a menu's list closes that menu. The college
     * label starts from the intent's "title" extra.
     */
    public void initView() {
        this.contentLayout = (LinearLayout) this.findViewById(R.id.linearLayout);

        this.topProgress = (ProgressBar) this.findViewById(R.id.top_progressBar);

        this.timeMenu = (LinearLayout) this.findViewById(R.id.ll_menu);
        this.collegeMenu = (LinearLayout) this.findViewById(R.id.ll_college);
        this.collegeMenu.setOnClickListener(this);
        this.timeMenu.setOnClickListener(this);

        this.collegeBar = (RelativeLayout) this.findViewById(R.id.relativeLayout0);
        this.timeBar = (RelativeLayout) this.findViewById(R.id.relativeLayout1);
        this.placeBar = (RelativeLayout) this.findViewById(R.id.relativeLayout2);
        this.teacherBar = (RelativeLayout) this.findViewById(R.id.relativeLayout3);

        this.collegeBar.setOnClickListener(this);
        this.timeBar.setOnClickListener(this);
        this.placeBar.setOnClickListener(this);
        this.teacherBar.setOnClickListener(this);

        this.collegeArrow = (ImageView) this.findViewById(R.id.image0);
        this.timeArrow = (ImageView) this.findViewById(R.id.image1);
        this.placeArrow = (ImageView) this.findViewById(R.id.image2);
        this.teacherArrow = (ImageView) this.findViewById(R.id.image3);

        this.placeMenu = (LinearLayout) this.findViewById(R.id.place_linearLayout);
        this.teacherMenu = (LinearLayout) this.findViewById(R.id.teacher_linearLayout);

        this.placeMenu.setOnClickListener(this);
        this.teacherMenu.setOnClickListener(this);

        this.timeList = (ListView) this.findViewById(R.id.list_time);

        this.teacherListView = (ListView) this.findViewById(R.id.teacher_list);
        this.placeList = (ListView) this.findViewById(R.id.place_list);
        this.collegeSelectList = (ListView) this.findViewById(R.id.lv_college);
        this.collegeList = (ListView) this.findViewById(R.id.college_list);

        this.placeTab = (TextView) this.findViewById(R.id.place_tv);
        this.teacherTab = (TextView) this.findViewById(R.id.teacher_tv);
        this.placeTab.setOnClickListener(this);
        this.teacherTab.setOnClickListener(this);

        this.betweenTab = (TextView) this.findViewById(R.id.timebetween_tv);
        this.betweenTab.setOnClickListener(this);
        this.monthTab = (TextView) this.findViewById(R.id.timemonth_tv);
        this.monthTab.setOnClickListener(this);

        // The time panel starts on the date-range tab, matching the initial timeFilterMode of 1.
        filterType = 0;
        this.currentBeans = this.betweenBeans;
        this.filterAdapter = new FilterAdapter(context, currentBeans);
        timeList.setAdapter(this.filterAdapter);

        this.collegeFilterText = (TextView) this.findViewById(R.id.college);
        this.collegeFilterText.setText(getIntent().getStringExtra("title"));
        this.timeFilterText = (TextView) this.findViewById(R.id.time);
        this.placeFilterText = (TextView) this.findViewById(R.id.place);
        this.teacherFilterText = (TextView) this.findViewById(R.id.teacher);

        this.activityListLayout = (LinearLayout) findViewById(R.id.activity_list_layout);
        this.emptyHint = (TextView) findViewById(R.id.coupon_tv);
        // The list starts with the "please wait" text and a visible spinner; parseCourses hides
        // both once the first page arrives.
        this.emptyHint.setVisibility(View.VISIBLE);
        this.emptyHint.setText(getString(R.string.address_book_loading_pleas_wait));

        this.courseAdapter = new CourseAdapter();
        this.courseListView = (ListView) this.findViewById(R.id.listview);
        this.courseListView.setAdapter(this.courseAdapter);
        this.filterButton = (TextView) this.findViewById(R.id.go_filter_btn);

        this.footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        this.footerText = (TextView) this.footerView.findViewById(R.id.tvFooterMore);
        this.footerProgress = (ProgressBar) this.footerView.findViewById(R.id.list_footer_progress);

        this.listProgress = (ProgressBar) this.findViewById(R.id.list_progressBar);
        this.listProgress.setVisibility(View.VISIBLE);

        this.backButton = (ImageButton) this.findViewById(R.id.back_btn);

        // The footer counts in the list's getCount, which the scroll listener relies on to detect
        // that the end was reached.
        this.courseListView.addFooterView(this.footerView);
    }

    /**
     * Encodes the given text into a 600 × 600 bitmap and puts it on the image.
     */
    public void makeQrcode(ImageView qrImage, String qrcode_url) {
        Bitmap qrcode = QrCodeUtil.createQrCode(context, qrcode_url, 600, 600, null);
        qrImage.setImageBitmap(qrcode);
    }


    /**
     * Dispatches on resultCode rather than requestCode: result 1 from the phone-check or
     * certification screen runs requestCertification again to continue the enroll check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
                requestCertification();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Bar taps open or close their panel and then call resetFilterStyles with the panel's index to
     * close the others. Taps on a menu background close that menu. The two time tabs swap the list
     * the time panel shows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_menu:
                this.timeMenu.setVisibility(View.GONE);
                this.getString();
                timeArrow.setBackgroundResource(R.drawable.intail_down);
                break;
            case R.id.ll_college:
                this.collegeMenu.setVisibility(View.GONE);
                this.getString();
                collegeArrow.setBackgroundResource(R.drawable.intail_down);
                break;
            case R.id.relativeLayout0:

                if (this.collegeOpen) {
                    this.collegeMenu.setVisibility(View.GONE);
                    this.collegeBar.setBackgroundResource(R.color.white);
                    this.collegeArrow.setBackgroundResource(R.drawable.intail_down);
                    this.collegeOpen = false;
                    this.collegeFilterText.setTextColor(getResources().getColor(R.color.darkgray));
                    if (getResources().getString(R.string.college_college).equals(this.collegeFilterText.getText().toString())) {
                        this.collegeFilterText.setTextColor(getResources().getColor(R.color.darkgray));
                    }else{
                        this.collegeFilterText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                    }
                } else {
                    // filterType 4 marks the college panel as active, so handleMsg applies the
                    // next college message in its college branch.
                    filterType = 4;
                    this.collegeFilterText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                    this.collegeMenu.setVisibility(View.VISIBLE);
                    this.collegeBar.setBackgroundResource(R.color.audio_bg_color);
                    this.collegeArrow.setBackgroundResource(R.drawable.intail_up);
                    this.collegeOpen = true;
                    // Goes back to the series of the last confirmed phase choice, so a series
                    // picked but never confirmed with a phase is dropped when the panel reopens.
                    this.selectedSeries = prevSeries; //获取原来位置
                    // Once loaded, seriesColleges holds the "no control" row and seriesAdapter is
                    // set; otherwise the series are fetched again.
                    if(seriesAdapter != null && seriesColleges.size() > 0){
                        this.collegeSelectList.setSelection(this.selectedSeries);
                        this.seriesAdapter.notifyDataSetChanged();
                        loadPhaseList();
                    }else{
                        loadSeriesList();
                    }

                }
                resetFilterStyles(0);
                break;

            case R.id.relativeLayout1:
                if (this.timeOpen) {
                    this.timeMenu.setVisibility(View.GONE);
                    this.timeBar.setBackgroundResource(R.color.white);
                    if(getResources().getString(R.string.time).equals(this.timeFilterText.getText().toString())){
                        this.timeFilterText.setTextColor(getResources().getColor(R.color.darkgray));
                    }else{
                        this.timeFilterText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                    }
                    this.timeArrow.setBackgroundResource(R.drawable.intail_down);
                    this.timeOpen = false;
                } else {
                    this.timeBar.setBackgroundResource(R.color.audio_bg_color);
                    this.timeMenu.setVisibility(View.VISIBLE);
                    this.timeFilterText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                    this.timeArrow.setBackgroundResource(R.drawable.intail_up);
                    this.monthTab.setTextColor(getResources().getColor(R.color.darkgray));

                    // Reopening the time panel shows the tab the last time choice came from.
                    if (this.timeFilterMode == 1) {
                        filterType = 0;
                        this.filterAdapter = new FilterAdapter(context, this.betweenBeans);
                        timeList.setAdapter(this.filterAdapter);
                        this.betweenTab.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                        this.monthTab.setTextColor(getResources().getColor(R.color.darkgray));
                    } else {
                        filterType = 1;
                        this.filterAdapter = new FilterAdapter(context, this.monthBeans);
                        timeList.setAdapter(this.filterAdapter);
                        this.monthTab.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                        this.betweenTab.setTextColor(getResources().getColor(R.color.darkgray));
                        this.timeFilterMode = 2;
                    }
                    this.timeOpen = true;
                }
                resetFilterStyles(1);
                break;

            case R.id.relativeLayout2:
                if (this.placeOpen) {
                    this.placeBar.setBackgroundResource(R.color.white);
                    this.placeMenu.setVisibility(View.GONE);
                    this.placeArrow.setBackgroundResource(R.drawable.intail_down);
                    if(getResources().getString(R.string.place).equals(this.placeFilterText.getText().toString())){
                        this.placeFilterText.setTextColor(getResources().getColor(R.color.darkgray));
                    }else{
                        this.placeFilterText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                    }
                    this.placeOpen = false;
                } else {
                    this.placeBar.setBackgroundResource(R.color.audio_bg_color);
                    // currentBeans and the old adapter are updated first, but placeList shows the
                    // new adapter built below over cityBeans.
                    this.filterType = 2;
                    this.currentBeans = this.cityBeans;
                    this.filterAdapter.notifyDataSetChanged();
                    this.placeFilterText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                    this.placeMenu.setVisibility(View.VISIBLE);
                    this.placeArrow.setBackgroundResource(R.drawable.intail_up);
                    this.filterAdapter = new FilterAdapter(context, this.cityBeans);
                    placeList.setAdapter(this.filterAdapter);
                    this.placeOpen = true;
                }
                resetFilterStyles(2);
                break;

            case R.id.relativeLayout3:
                if (this.teacherOpen) {
                    this.teacherBar.setBackgroundResource(R.color.white);
                    this.teacherMenu.setVisibility(View.GONE);
                    this.teacherArrow.setBackgroundResource(R.drawable.intail_down);
                    if(getResources().getString(R.string.teacher).equals(this.teacherFilterText.getText().toString())){
                        this.teacherFilterText.setTextColor(getResources().getColor(R.color.darkgray));
                    }else{
                        this.teacherFilterText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                    }
                    this.teacherOpen = false;
                } else {
                    filterType = 3;
                    this.teacherBar.setBackgroundResource(R.color.audio_bg_color);
                    this.teacherArrow.setBackgroundResource(R.drawable.intail_up);
                    this.teacherFilterText.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                    this.teacherMenu.setVisibility(View.VISIBLE);
                    this.filterAdapter = new FilterAdapter(context, this.teacherBeans);
                    teacherListView.setAdapter(this.filterAdapter);
                    this.teacherOpen = true;
                }
                resetFilterStyles(3);
                break;

            case R.id.teacher_linearLayout:
                this.teacherMenu.setVisibility(View.GONE);
                this.teacherArrow.setBackgroundResource(R.drawable.intail_down);
                this.getString();
                break;

            case R.id.place_linearLayout:
                this.placeMenu.setVisibility(View.GONE);
                this.getString();
                this.placeArrow.setBackgroundResource(R.drawable.intail_down);
                break;

            //切换仅两个
            case R.id.timebetween_tv:
                // Switching tabs only changes the visible list and the tab colors; timeFilterMode
                // changes only when a row in the tab is chosen.
                filterType = 0;
                this.filterAdapter = new FilterAdapter(context, betweenBeans);
                timeList.setAdapter(this.filterAdapter);
                this.betweenTab.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                this.monthTab.setTextColor(getResources().getColor(R.color.darkgray));
                this.timeOpen = true;
                break;

            case R.id.timemonth_tv:
                filterType = 1;
                this.filterAdapter = new FilterAdapter(context, monthBeans);
                this.monthTab.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                this.betweenTab.setTextColor(getResources().getColor(R.color.darkgray));
                timeList.setAdapter(this.filterAdapter);
                this.timeOpen = true;
                break;

        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_list_layout);

        this.inflater = LayoutInflater.from(this);
        this.page = 1;
        this.context = this;
        this.memberId = CrashApplication.getInstance().getMemberId();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        handler = new ActivityHandler(this);
        this.seriesColleges = new ArrayList<>();
        this.phaseColleges = new ArrayList<>();
        this.initView();
        this.bindEvents();
        this.queryString = getIntent().getStringExtra("series");
        this.selectedSeries = getIntent().getIntExtra("id",0);
        this.seriesId = getIntent().getIntExtra("sid",-1);
        ajaxLoadList();
        this.hideFooterLoading();

        IntentFilter enroll = new IntentFilter();
        enroll.addAction("refresh_enroll");
        // Paired with unregisterReceiver in onDestroy, so the receiver can reload the list for as
        // long as the activity exists.
        registerReceiver(enrollReceiver, enroll, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(enrollReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed on every pause, including when a signup screen opens, so the popup is not
        // still showing when the user returns.
        if (enrollPopup != null && enrollPopup.isShowing()) {
            enrollPopup.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly's onStart and onStop are paired with the activity's own start and stop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }


    /**
     * Builds the QR dialog around the barcode text. The image and the delete icon both close it.
     * The dialog is shown only while the app is in the foreground and this activity is not
     * finishing; the content view is set after show, and touches outside the dialog do not close
     * it.
     */
    public void showQrcode(String barcode_string) {
        qrView = LayoutInflater.from(this).inflate(R.layout.home_vip_dialog, null);
        ImageView qrImage = (ImageView) qrView.findViewById(R.id.qr_img);
        ImageView delete = (ImageView) qrView.findViewById(R.id.delete);
        makeQrcode(qrImage, barcode_string);
        qrImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                qrDialog.dismiss();
            }
        });

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                qrDialog.dismiss();
            }
        });

        qrDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        if (CrashApplication.isForeground(this) && !ActivityListActivity.this.isFinishing() && !qrDialog.isShowing()) {
            qrDialog.show();
            qrDialog.setCanceledOnTouchOutside(false);
            qrDialog.setContentView(qrView);
        }
    }

}
