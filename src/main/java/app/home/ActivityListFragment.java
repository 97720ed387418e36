/*
 * Shows a paged list of activities loaded from the server, with four filter tabs: series and
 * phase, time (as a range or as a month), place and teacher. onCreateView binds the views and
 * loads page 1, and scrolling to the bottom loads the next page. After each list response is
 * parsed, the time, place and teacher option lists are rebuilt from a second request. Tapping an
 * option row in FilterAdapter or CollegeAdapter posts a what=0 Message to MessageHandler.
 * handleFilterMessage then updates the chosen filter, resets page to 1 and reloads the list. The
 * shared field filterType records which tab is open, and page, isLoading and noMoreData control
 * paging.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

import app.adapter3.CourseListAdapter;
import app.home3.LazyLoadFragment;
import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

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

/**
 * The single onClick serves every tab row, menu container and time-mode label that bindViews
 * registers, and it dispatches on the view id.
 */
public class ActivityListFragment extends LazyLoadFragment implements View.OnClickListener{
    public ListView listView, placeList, teacherList, timeList, gradeList, collegeList;
    public TextView footerText, collegeText, timeText, teacherText, placeText, emptyText, timebetween_tv, timemonth_tv, placeTv, teacherTv;
    public RelativeLayout timeFilterRow, teacherFilterRow, placeFilterRow, collegeSelectLayout;
    public ImageView timeFilterArrow, teacherFilterArrow, placeFilterArrow;
    /**
     * One-based page number placed in the list URL. It is set to 1 on a filter change, incremented
     * before a scroll load, and stepped back when a load fails so that a retry asks for the same
     * page.
     */
    public int page;
    public int collegePosition = 0;
    public LinearLayout placeLeftLayout, teacherLeftLayout;
    /**
     * Set true just before a scroll-triggered load and cleared by showCourses or by the failure
     * paths. While it is true, further scroll triggers are ignored.
     */
    public boolean isLoading;
    public TextView goFilterBtn;
    public ProgressBar footerProgress, listProgress, loadingProgress;
    public int memberId;
    public int collegeFilterId;
    /**
     * Set when a page after the first comes back empty, and cleared when page 1 is shown. While it
     * is set, scrolling stops requesting pages.
     */
    public boolean noMoreData;
    public FilterAdapter filterAdapter;
    public ImageButton filterButton;
    public int lastPage;
    public int totalPages;
    /**
     * Identifies the open menu: 0 is the time range, 1 the time month, 2 place, 3 teacher and 4
     * college. FilterAdapter reads it to pick a highlight style and puts it in each message.
     * handleFilterMessage reads it to route messages.
     */
    public int filterType;
    public List<College> colleges = new ArrayList<>();
    public List<College> majors = new ArrayList<>();
    /**
     * These four option lists are rebuilt by loadConditionTotals. Each one starts with a "no
     * control" entry, and the FilterAdapters are bound to these same list objects.
     */
    public List<CourseBean> monthBean = new ArrayList<>();
    public List<CourseBean> betweenBean = new ArrayList<>();
    public List<CourseBean> placeBean = new ArrayList<>();
    public List<CourseBean> teacherBean = new ArrayList<>();
    public List<CourseBean> currentConditions = new ArrayList<>();
    /**
     * Each list holds at most one "type=id" query fragment. A selection replaces the element, and
     * the "no control" entry empties the list.
     */
    public List<String> timeIds = new ArrayList<>();
    public List<String> placeIds = new ArrayList<>();
    public List<String> teacherIds = new ArrayList<>();
    public CourseListAdapter adapter;
    public CollegeAdapter collegeAdapter, majorAdapter;
    public LayoutInflater inflater;
    public LinearLayout timeMenu, placeMenu, teacherMenu;
    /**
     * Holds the "no control" entries, with ids -1 to -4. Their "type=id" strings are what
     * handleFilterMessage compares against to clear a filter.
     */
    public CourseBean allPlace = null;
    public CourseBean allTeacher = null;
    public CourseBean allBetween = null;
    public CourseBean allMonth = null;
    public LinearLayout footerView;  //用于显示“更多”的一个视图
    public boolean timeOn = false, placeOn = false, teacherOn = false;
    public int condition_mode = 1;//1为区间，2为日期
    public Context context;
    public Context activity;
    public View rootView;

    public boolean collegeOn = false;
    /**
     * Query fragments appended to the list URL. loadActivityList copies them from the first
     * element of the matching id list.
     */
    public String timeFilterId = null, teacherFilterId = null, placeFilterId = null;
    /**
     * Dismissed in onPause if it is showing.
     */
    public PopupWindow popupWindow = null;
    public ProgressBar topProgress;
    public LinearLayout contentLayout;
    public String tag=getClass().getSimpleName();
    public ArrayList<Course> courses=new ArrayList<>();
    /**
     * Position in colleges of the series highlighted in the first column. Position 0 is the "no
     * control" entry.
     */
    public int collegeIndex=0;
    /**
     * Sent as the last path segment of the condition-total request.
     */
    public int collegeId=-1;//学院
    public int phaseId=0;//期次《学院系列》
    /**
     * Hold the series and phase positions the user last confirmed by picking a phase, so reopening
     * the college tab restores that choice.
     */
    public int collegeIndexSave=0;
    public int phaseIndexSave=0;
    /**
     * Query fragment placed directly after "?" in the list URL. It is "-1" until a phase is
     * picked, then becomes "series=<id>&phase=<phase>".
     */
    public String otherQuery=null;
    /**
     * Set true only when the contact request in requestMyContact returns code 0.
     */
    public boolean isLoaded=false;
    public LinearLayout listLayout;
    public MessageHandler handler;
    public LinearLayout collegeMenu;
    public ImageView collegeArrow;
    public void onDataReady() {

    }

    public Boolean isLoaded(){
        Log.i("isRealy",String.valueOf(isLoaded));
        return isLoaded;
    }


    /**
     * Delegates to initData, which posts a what=1 message to the handler.
     */
    @Override
    public void lazyLoad() {
        Log.i("xxOnline.loadData","loadData");
        initData();
    }
    /**
     * Holds the fragment weakly, so a queued message does not keep it alive. A message that
     * arrives after the fragment is collected is dropped.
     */
    public static class MessageHandler extends Handler {

        public final WeakReference<ActivityListFragment> reference;

        public MessageHandler(ActivityListFragment fragment) {
            this.reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ActivityListFragment fragment = this.reference.get();
            // The fragment may already be collected by the time a queued message runs.
            if (fragment == null) return;
            fragment.handleFilterMessage(msg);
        }
    }

    /**
     * Handles only what==0 messages. The bundle key KEY_TYPE selects the time, place or teacher
     * branch. Messages from CollegeAdapter carry no bundle data, so getInt returns 0; the
     * filterType != 4 guard keeps them out of the time branch and lets them reach the college
     * branch at the end.
     */
    public void handleFilterMessage(Message msg) {
        if (msg.what == 0) {

            //time filter
            if ((msg.getData().getInt(FilterAdapter.KEY_TYPE) == 0 && filterType != 4) || msg.getData().getInt(FilterAdapter.KEY_TYPE) == 1 && filterType != 4) {
                String time = msg.getData().getString(FilterAdapter.KEY_TIME);
                String id = msg.getData().getString(FilterAdapter.KEY_ID);

                // FilterAdapter builds the id as total_type + "=" + id. For the allBetween entry
                // that gives "startdate_between=-3", and picking such an entry removes the time
                // filter instead of applying it.
                if ("startdate_between=-3".equals(id) || "startdate_ym=-4".equals(id)) {
                    timeIds.clear();
                    // Clearing the time filter also returns the time menu to range mode for the
                    // next time it opens.
                    condition_mode = 1;
                    timeText.setText(getResources().getString(R.string.time));
                    timeText.setTextColor(getResources().getColor(R.color.v9_default_gray));

                } else {
                    // Replacing rather than appending keeps at most one time condition in the URL.
                    timeIds.clear();
                    timeIds.add(id);
                    timeText.setText(time);
                }
                Log.e(tag, "handleMsg:111 ");
                timeFilterRow.setBackgroundResource(R.color.v9_default_bg);
                // loadActivityList reassigns these only from non-empty id lists. Nulling them here
                // is what lets a just-cleared list drop out of the next URL.
                timeFilterId = null;
                placeFilterId = null;
                teacherFilterId = null;
                //下面是把筛选去掉
                timeOn = false;
                timeMenu.setVisibility(View.GONE);
                timeFilterArrow.setBackgroundResource(R.mipmap.icon_filter_down);

                //底下是重新加载activity列表
                topProgress.setVisibility(View.VISIBLE);
                // Page 1 makes showCourses replace the list rather than append to it.
                page = 1;
                loadActivityList();
                return;
            }

            //place filter
            if (msg.getData().getInt(FilterAdapter.KEY_TYPE) == 2) {
                Log.e(tag, "handleMsg:222 ");

                String time = msg.getData().getString(FilterAdapter.KEY_TIME);
                String id = msg.getData().getString(FilterAdapter.KEY_ID);

                // "city_id=-1" is the string built from the allPlace entry, so choosing it removes
                // the place filter.
                if ("city_id=-1".equals(id)) {
                    placeIds.clear();
                    placeText.setText(getResources().getString(R.string.place));
                    placeText.setTextColor(getResources().getColor(R.color.v9_default_gray));

                } else {
                    placeIds.clear();
                    placeText.setText(time);
                    placeIds.add(id);
                }
                placeFilterRow.setBackgroundResource(R.color.v9_default_bg);
                timeFilterId = null;
                placeFilterId = null;
                teacherFilterId = null;

                //下面是把筛选去掉
                placeFilterArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                placeOn = false;
                placeMenu.setVisibility(View.GONE);
                topProgress.setVisibility(View.VISIBLE);
                page = 1;
                loadActivityList();

                return;
            }

            //teacher filter
            if (msg.getData().getInt(FilterAdapter.KEY_TYPE) == 3) {
                Log.e(tag, "handleMsg:333 ");

                String time = msg.getData().getString(FilterAdapter.KEY_TIME);
                String id = msg.getData().getString(FilterAdapter.KEY_ID);

                // "teacherUserid=-2" is the string built from the allTeacher entry.
                if ("teacherUserid=-2".equals(id)) {
                    teacherIds.clear();
                    teacherText.setText(getResources().getString(R.string.teacher));
                    teacherText.setTextColor(getResources().getColor(R.color.v9_default_gray));

                } else {
                    teacherIds.clear();
                    teacherText.setText(time);
                    teacherIds.add(id);
                }

                teacherFilterRow.setBackgroundResource(R.color.v9_default_bg);
                // Only the teacher id is nulled in this branch. The time and place ids are
                // reassigned from their own lists when the URL is built.
                teacherFilterId = null;
                //下面是把筛选去掉
                teacherFilterArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                teacherOn = false;
                teacherMenu.setVisibility(View.GONE);

                topProgress.setVisibility(View.VISIBLE);
                page = 1;
                loadActivityList();
                return;
            }

            // Reached from a phase pick in CollegeAdapter, which has already written the new
            // series and phase into otherQuery before posting the message.
            if (filterType == 4) {
                collegeMenu.setVisibility(View.GONE);
                collegeSelectLayout.setBackgroundResource(R.color.v9_default_bg);
                collegeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                collegeOn = false;
                page = 1;
                teacherMenu.setVisibility(View.GONE);
                topProgress.setVisibility(View.VISIBLE);
                loadActivityList();
                // loadActivityList has already built its URL by this point, so nulling these
                // affects only later builds, and those rebuild the ids from the lists.
                timeFilterId = null;
                placeFilterId = null;
                teacherFilterId = null;

            }
        }
    }

    /**
     * Builds the URL as memberId/page?otherQuery&time&place&teacher. For example, memberId 7 on
     * page 2 with only a place chosen gives ".../7/2?" + otherQuery + "&" + time id +
     * "&city_id=12&" + teacher id. On success, data.list goes to showCourses. On failure, the
     * error text is shown and the page is stepped back.
     */
    public void loadActivityList() {
        if (timeIds.size() > 0) {
            timeFilterId = timeIds.get(0);
        }
        if (placeIds.size() > 0) {
            placeFilterId = placeIds.get(0);
        }
        if (teacherIds.size() > 0) {
            teacherFilterId = teacherIds.get(0);
        }

        String url = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/activity/all/list/" + memberId + "/" + page + "?" + otherQuery + "&" + timeFilterId + "&" + placeFilterId + "&" + teacherFilterId);
        Log.e(tag, "ajaxLoadList: " + url);
        new AuthRequest(context, Request.Method.GET, url, "activity_list",false) {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray dataArr = json.getJSONObject("data").getJSONArray("list");
                    showCourses(dataArr);
                    // showCourses changes the same courses list that the CourseListAdapter was
                    // built with, so notifying it redraws the rows.
                    adapter.notifyDataSetChanged();
                    topProgress.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                    loadingProgress.setVisibility(View.GONE);
                    emptyText.setText(getString(R.string.error_warning));
                    hideFooter();
                    topProgress.setVisibility(View.GONE);
                    isLoading = false;
                    // Undoes the increment made by the scroll listener. Page 1 is never
                    // decremented, so page stays at 1 or above.
                    if (page > 1) page--;
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
                loadingProgress.setVisibility(View.GONE);
                emptyText.setText(getString(R.string.error_warning));
                hideFooter();
                topProgress.setVisibility(View.GONE);
                isLoading = false;
                if (page > 1) page--;

            }
        };
    }

    private void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    /**
     * On page 1 the list is reset first, so a new filter result replaces the old rows. Later pages
     * append. Once the rows are parsed, it starts loadConditionTotals so the filter options match
     * the current list.
     */
    private void showCourses(JSONArray arr) {
        try {
            if (page == 1) {
                courses.clear();
                noMoreData = false;
            }

            ObjectMapper mapper = new ObjectMapper();
            // Fields in the JSON that Course does not declare are ignored instead of failing the
            // whole page.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            if (arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject json = arr.getJSONObject(i);
                    Course course = mapper.readValue(json.toString(), Course.class);
                    // contains uses Course.equals, so an item already shown from an earlier page
                    // is not added twice.
                    if(!courses.contains(course)) {      //原来有则不加
                        courses.add(course);
                    }
                }
                loadingProgress.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            } else {
                // Inside this else branch the array is already empty. An empty first page means
                // there are no results and shows the empty message. An empty later page means the
                // end was reached.
                if (page == 1 && arr.length() == 0) {
                    loadingProgress.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getString(R.string.mima_course_class));
                    hideFooter();
                } else {
                    noMoreData = true;
                    footerText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(getString(R.string.message_board_no_more_data));
                }
            }

            isLoading = false;
            loadConditionTotals();
        } catch (Exception e) {
            hideFooter();
            e.printStackTrace();
            isLoading = false;
            if (page > 1) page--;
            ToastUtil.showCenterToast(context, getString(R.string.server_abnormal_toast));
        }
    }

    /**
     * Loads the next page when scrolling stops with the last item visible. getCount includes the
     * footer view added in bindViews. For example, with 20 rows and the footer, the count is 21,
     * and a last visible position of 20 triggers the load. A list whose last position is below 10
     * never pages.
     */
    public void setupScrollListeners() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() >= 10 && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    if (!isLoading && !noMoreData) {
                        isLoading = true;
                        // The increment happens before the request, and the failure paths in
                        // loadActivityList and showCourses undo it.
                        page++;
                        footerText.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                        loadActivityList();
                        // The footer text changes only after the request object is created. The
                        // callbacks later hide the footer or replace this text.
                        footerText.setText(getString(R.string.address_book_loading));
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Clears the four option lists and seeds each with its "no control" entry before the request.
     * Lists already bound to an adapter therefore show only that entry until the response arrives.
     * Server entries are then sorted into their list by total_type.
     */
    public void loadConditionTotals() {

        monthBean.clear();
        betweenBean.clear();
        placeBean.clear();
        teacherBean.clear();
        allPlace = new CourseBean();
        allTeacher = new CourseBean();
        allBetween = new CourseBean();
        allMonth = new CourseBean();

        allPlace.setCount(0);
        allPlace.setId("-1");
        allPlace.setName(getResources().getString(R.string.no_control));
        allPlace.setTotal_type("city_id");
        // With orderby 0, the entry stays first after sortByOrderby unless a server entry has a
        // negative orderby. The sort swaps only on strictly greater values, so ties keep this
        // entry ahead.
        allPlace.setOrderby(0);
        allTeacher.setCount(0);
        allTeacher.setId("-2");
        allTeacher.setName(getResources().getString(R.string.no_control));
        allTeacher.setTotal_type("teacherUserid");
        allTeacher.setOrderby(0);
        allBetween.setCount(0);
        allBetween.setId("-3");
        allBetween.setName(getResources().getString(R.string.no_control));
        allBetween.setTotal_type("startdate_between");
        allBetween.setOrderby(0);
        allMonth.setCount(0);
        allMonth.setId("-4");
        allMonth.setName(getResources().getString(R.string.no_control));
        allMonth.setTotal_type("startdate_ym");
        allMonth.setOrderby(0);
        monthBean.add(allMonth);
        betweenBean.add(allBetween);
        placeBean.add(allPlace);
        teacherBean.add(allTeacher);

        String url = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/activity/all/query_condition_total/" + memberId+"/"+ collegeId);
        Log.i(tag, url);
        new AuthRequest(context, Request.Method.GET, url, "query_condition_total",false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JSONObject json = new JSONObject(response);
                    // A non-zero code shows the server message and leaves each list holding only
                    // its "no control" entry.
                    if (json.getInt("code") != 0) {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject dataObj = json.getJSONObject("data");
                    JSONArray dataArr = dataObj.getJSONArray("list");

                    if (dataArr.length() > 0) {
                        for (int i = 0; i < dataArr.length(); i++) {

                            JSONObject jsonObj = dataArr.getJSONObject(i);
                            CourseBean courseBean = mapper.readValue(jsonObj.toString(), CourseBean.class);

                            // Entries whose total_type matches none of the four types are dropped.
                            if ("startdate_ym".equals(courseBean.getTotal_type())) {
                                monthBean.add(courseBean);
                            } else if ("startdate_between".equals(courseBean.getTotal_type())) {
                                betweenBean.add(courseBean);
                            } else if ("city_id".equals(courseBean.getTotal_type())) {
                                placeBean.add(courseBean);
                            } else if ("teacherUserid".equals(courseBean.getTotal_type())) {
                                teacherBean.add(courseBean);
                            }
                        }
                        sortByOrderby(monthBean);
                        sortByOrderby(betweenBean);
                        sortByOrderby(placeBean);
                        sortByOrderby(teacherBean);

                        Log.i(ActivityListFragment.this.tag, "m=" + monthBean.size() + ",b=" + betweenBean.size() + ",p=" + placeBean.size() + ",t=" + teacherBean.size());

                        // Only the adapter behind the currently bound menu is notified. The other
                        // menus get a new FilterAdapter when their tab is opened.
                        filterAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        };
    }

    /**
     * Reads the member's certification status and takes one of three paths. If the member is
     * certified with a validated phone, it requests the contact record. If the member is certified
     * without a validated phone, it opens the phone check screen. Otherwise it opens the
     * membership application screen. Both screens start with request code 1, and a non-zero code
     * shows the server message.
     */
    public void checkCertification() {
        String url = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/member/certification/status/" + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "certification_status", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        JSONObject dataObj = object.getJSONObject("data");
                        if (dataObj.getBoolean("isCertification")) {
                            if (dataObj.getBoolean("isMobileValidate")) {
                                requestMyContact();
                                return;
                            }
                            //未验证手机，先进行手机验证
                            Member member = new Member();
                            member.setId(CrashApplication.getInstance().getUid());
                            member.setMobilephone("");
                            Intent intent = new Intent(context, V9PhoneCheckActivity.class);
                            intent.putExtra("member", member);
                            intent.putExtra("from", 1);
                            intent.putExtra("title", "\u624b\u673a\u9a8c\u8bc1");
                            startActivityForResult(intent, 1);
                            return;
                        }
                        //未实名认证，进入会员申请
                        Intent intent = new Intent(context, MemeberApplyDialogActivity.class);
                        intent.putExtra("from", 1);
                        startActivityForResult(intent, 1);
                        return;
                    }
                    Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        };
    }

    /**
     * Sorts the list in place by ascending orderby using a bubble sort that swaps only on strictly
     * greater values, so equal entries keep their order. For example, [0, 3, 1] becomes [0, 1, 3]:
     * the first pass swaps 3 and 1, and the second pass finds nothing to swap.
     */
    public void sortByOrderby(List<CourseBean> v) {
        CourseBean tmp;
        for (int i = 0; i < v.size() - 1; i++) {
            for (int j = 1; j < v.size() - i; j++) {
                if (v.get(j - 1).getOrderby().compareTo(v.get(j).getOrderby()) > 0) {
                    tmp = v.get(j - 1);
                    v.set(j - 1, v.get(j));
                    v.set(j, tmp);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tab rows toggle their own menu and then call updateFilterTabs to close the others. Menu
        // containers close their menu. The two time labels switch which list the time menu shows.
        switch (v.getId()) {
            case R.id.relativeLayout1:
                placeLeftLayout.setVisibility(View.VISIBLE);
                // A second tap on an open tab closes it. The label stays highlighted only if it
                // shows a chosen value rather than the tab's default text.
                if (timeOn) {
                    timeMenu.setVisibility(View.GONE);
                    timeFilterRow.setBackgroundResource(R.color.v9_default_bg);
                    if (getResources().getString(R.string.time).equals(timeText.getText().toString())) {
                        timeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    } else {
                        timeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    }

                    timeFilterArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    timeOn = false;
                } else {
                    timeFilterRow.setBackgroundResource(R.color.audio_bg_color);
                    timeMenu.setVisibility(View.VISIBLE);
                    timeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    timeFilterArrow.setBackgroundResource(R.mipmap.icon_filter_up);
                    timemonth_tv.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    // Reopening the time tab shows the list matching the last chosen mode:
                    // condition_mode 1 shows the ranges, anything else shows the months.
                    if (condition_mode == 1) {
                        filterType = 0;
                        filterAdapter = new FilterAdapter(context, betweenBean);
                        timeList.setAdapter(filterAdapter);
                        timebetween_tv.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                        timemonth_tv.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    } else {
                        filterType = 1;
                        filterAdapter = new FilterAdapter(context, monthBean);
                        timemonth_tv.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                        timebetween_tv.setTextColor(getResources().getColor(R.color.v9_default_gray));
                        timeList.setAdapter(filterAdapter);
                        condition_mode = 2;
                    }
                    timeOn = true;

                }
                updateFilterTabs(1);
                break;

            case R.id.relativeLayout2:
                placeLeftLayout.setVisibility(View.GONE);
                if (placeOn) {
                    placeFilterRow.setBackgroundResource(R.color.v9_default_bg);
                    placeMenu.setVisibility(View.GONE);
                    placeFilterArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    if (getResources().getString(R.string.place).equals(placeText.getText().toString())) {
                        placeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    } else {
                        placeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    }
                    placeOn = false;
                } else {
                    placeFilterRow.setBackgroundResource(R.color.audio_bg_color);

                    filterType = 2;
                    // The old adapter is notified before being replaced, and the new adapter is
                    // built on placeBean and bound to placeList.
                    currentConditions = placeBean;
                    filterAdapter.notifyDataSetChanged();
                    placeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    placeMenu.setVisibility(View.VISIBLE);
                    placeFilterArrow.setBackgroundResource(R.mipmap.icon_filter_up);
                    filterAdapter = new FilterAdapter(context, placeBean);
                    placeList.setAdapter(filterAdapter);
                    placeOn = true;
                }
                updateFilterTabs(2);
                break;
            case R.id.relativeLayout3:
                teacherLeftLayout.setVisibility(View.GONE);
                if (teacherOn) {
                    teacherFilterRow.setBackgroundResource(R.color.v9_default_bg);
                    teacherMenu.setVisibility(View.GONE);
                    teacherFilterArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    if (getResources().getString(R.string.teacher).equals(teacherText.getText().toString())) {
                        teacherText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    } else {
                        teacherText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    }
                    teacherOn = false;
                } else {
                    filterType = 3;
                    teacherFilterRow.setBackgroundResource(R.color.audio_bg_color);
                    teacherFilterArrow.setBackgroundResource(R.mipmap.icon_filter_up);
                    teacherText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    teacherMenu.setVisibility(View.VISIBLE);
                    filterAdapter = new FilterAdapter(context, teacherBean);
                    teacherList.setAdapter(filterAdapter);
                    teacherOn = true;
                }
                updateFilterTabs(3);
                break;

            case R.id.relativeLayout0:
                if (collegeOn) {
                    collegeMenu.setVisibility(View.GONE);
                    collegeSelectLayout.setBackgroundResource(R.color.v9_default_bg);
                    collegeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    collegeOn = false;
                    collegeText.setTextColor(getResources().getColor(R.color.v9_default_color));

                    if (getResources().getString(R.string.college_college).equals(collegeText.getText().toString())) {
                        collegeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    } else {
                        collegeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    }

                } else {
                    filterType = 4;
                    collegeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    collegeMenu.setVisibility(View.VISIBLE);
                    collegeSelectLayout.setBackgroundResource(R.color.audio_bg_color);
                    collegeArrow.setBackgroundResource(R.mipmap.icon_filter_up);
                    collegeOn = true;
                    // Restores the series confirmed by the last phase pick. If the series list and
                    // its adapter already exist, they are reused and only the phases are
                    // refetched. Otherwise requestSeries fetches the series, and showColleges then
                    // loads the phases.
                    collegeIndex=collegeIndexSave;
                    if(colleges.size()>0 && collegeAdapter!=null){
                        collegeList.setSelection(collegeIndex);
                        collegeAdapter.notifyDataSetChanged();
                        loadPhaseList();
                    }else{
                        requestSeries();
                    }
                }
                updateFilterTabs(0);

                break;

            // Switches the open time menu to ranges. condition_mode is left unchanged until a row
            // is actually picked.
            case R.id.timebetween_tv:
                filterType = 0;
                filterAdapter = new FilterAdapter(context, betweenBean);
                timeList.setAdapter(filterAdapter);
                timebetween_tv.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                timemonth_tv.setTextColor(getResources().getColor(R.color.v9_default_gray));
                timeOn = true;
                break;
            case R.id.timemonth_tv:
                filterType = 1;
                filterAdapter = new FilterAdapter(context, monthBean);
                timemonth_tv.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                timebetween_tv.setTextColor(getResources().getColor(R.color.v9_default_gray));
                timeList.setAdapter(filterAdapter);

                timeOn = true;
                break;
            // The menu containers are registered as click targets, so a tap outside the option
            // list closes that menu.
            case R.id.place_linearLayout:
                placeMenu.setVisibility(View.GONE);
                resetFilterColors();
                placeFilterArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                break;

            case R.id.teacher_linearLayout:
                teacherMenu.setVisibility(View.GONE);
                teacherFilterArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                resetFilterColors();
                break;

            case R.id.ll_college:
                collegeMenu.setVisibility(View.GONE);
                resetFilterColors();
                collegeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                break;

            case R.id.ll_menu:
                timeMenu.setVisibility(View.GONE);
                resetFilterColors();
                timeFilterArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                break;
        }
    }

    /**
     * type is the tab index: 0 college, 1 time, 2 place, 3 teacher. Every other tab has its label
     * recolored according to whether it shows its default text, and its menu, arrow, background
     * and on-flag reset. For example, updateFilterTabs(2) closes college, time and teacher and
     * leaves the place menu as onClick set it.
     */
    private void updateFilterTabs(int type) {

        if (type != 0) {
            if (getResources().getString(R.string.college_college).equals(collegeText.getText().toString())) {
                collegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
            } else {
                collegeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
            }
        }

        if (type != 1) {
            if (getResources().getString(R.string.time).equals(timeText.getText().toString())) {
                timeText.setTextColor(getResources().getColor(R.color.v9_default_color));
            } else {
                timeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
            }
        }

        if (type != 2) {
            if (getResources().getString(R.string.place).equals(placeText.getText().toString())) {
                placeText.setTextColor(getResources().getColor(R.color.v9_default_color));
            } else {
                placeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
            }
        }

        if (type != 3) {
            if (getResources().getString(R.string.teacher).equals(teacherText.getText().toString())) {
                teacherText.setTextColor(getResources().getColor(R.color.v9_default_color));
            } else {
                teacherText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
            }
        }


        if (type != 0) {
            collegeArrow.setBackgroundResource(R.mipmap.icon_filter_down);
            collegeSelectLayout.setBackgroundResource(R.color.v9_default_bg);
            collegeMenu.setVisibility(View.GONE);
            collegeOn = false;
        }
        if (type != 1) {
            timeMenu.setVisibility(View.GONE);
            timeFilterArrow.setBackgroundResource(R.mipmap.icon_filter_down);
            timeFilterRow.setBackgroundResource(R.color.v9_default_bg);
            timeOn = false;
        }
        if (type != 2) {

            placeMenu.setVisibility(View.GONE);
            placeFilterArrow.setBackgroundResource(R.mipmap.icon_filter_down);
            placeFilterRow.setBackgroundResource(R.color.v9_default_bg);
            placeOn = false;
        }
        if (type != 3) {
            teacherMenu.setVisibility(View.GONE);
            teacherFilterArrow.setBackgroundResource(R.mipmap.icon_filter_down);
            teacherFilterRow.setBackgroundResource(R.color.v9_default_bg);
            teacherOn = false;
        }
    }

    /**
     * Recolors all four labels, using the selected colour when a label shows a chosen value rather
     * than its default text, and resets all four row backgrounds. No menu's on-flag is changed.
     */
    public void resetFilterColors() {
        if (getResources().getString(R.string.college_college).equals(collegeText.getText().toString())) {
            collegeText.setTextColor(getResources().getColor(R.color.v9_default_color));
        } else {
            collegeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
        }
        if (getResources().getString(R.string.time).equals(timeText.getText().toString())) {
            timeText.setTextColor(getResources().getColor(R.color.v9_default_color));
        } else {
            timeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
        }
        if (getResources().getString(R.string.teacher).equals(teacherText.getText().toString())) {
            teacherText.setTextColor(getResources().getColor(R.color.v9_default_color));
        } else {
            teacherText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
        }
        if (getResources().getString(R.string.place).equals(placeText.getText().toString())) {
            placeText.setTextColor(getResources().getColor(R.color.v9_default_color));
        } else {
            placeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
        }

        collegeSelectLayout.setBackgroundResource(R.color.v9_default_bg);
        timeFilterRow.setBackgroundResource(R.color.v9_default_bg);
        placeFilterRow.setBackgroundResource(R.color.v9_default_bg);
        teacherFilterRow.setBackgroundResource(R.color.v9_default_bg);
    }


    /**
     * An inner class, so rows can read the fragment's filterType, tab labels, inflater and
     * handler. It keeps the list it is given and shows whatever that list holds when it is
     * notified.
     */
    public class FilterAdapter extends BaseAdapter {

        public static final String KEY_TYPE = "type";
        public static final String KEY_ID = "id";
        public static final String KEY_TIME = "time";
        public static final String KEY_TOTAL_TYPE = "totol_type";
        public List<CourseBean> items;
        public Context context;

        public FilterAdapter(Context context, List<CourseBean> items) {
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
            final FilterViewHolder holder;

            // A new row is inflated only when no recycled view is supplied. The holder stored in
            // the tag avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new FilterViewHolder();
                convertView = inflater.inflate(R.layout.v9_activity_filter_item, null);
                holder.row = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                holder.text = (TextView) convertView.findViewById(R.id.timetv);
                holder.check = (ImageView) convertView.findViewById(R.id.timeimg);
                convertView.setTag(holder);
            } else {
                holder = (FilterViewHolder) convertView.getTag();
            }

            // The chosen row is found by comparing its name with the tab's label text, because
            // selections are stored as label text and ids, not as positions.
            if (filterType == 0 || filterType == 1) {
                if (timeText.getText().toString().equals(items.get(position).getName())) {
                    holder.check.setVisibility(View.VISIBLE);
                    holder.text.setBackgroundResource(R.drawable.mainbgV9Black);
                    holder.text.setTextColor(getResources().getColor(R.color.v9_default_color));
                } else {
                    holder.check.setVisibility(View.GONE);
                    holder.text.setBackgroundResource(R.drawable.mainbgV9);
                    holder.text.setTextColor(getResources().getColor(R.color.v9_default_gray));
                }
            } else if (filterType == 2) {
                if (placeText.getText().toString().equals(items.get(position).getName())) {
                    holder.check.setVisibility(View.VISIBLE);
                    holder.text.setBackgroundResource(R.drawable.mainbgV9Black);
                    holder.text.setTextColor(getResources().getColor(R.color.v9_default_color));
                } else {
                    holder.check.setVisibility(View.GONE);
                    holder.text.setBackgroundResource(R.drawable.mainbgV9);
                    holder.text.setTextColor(getResources().getColor(R.color.v9_default_gray));
                }
                holder.text.setGravity(Gravity.CENTER);
            } else if (filterType == 3) {
                if (teacherText.getText().toString().equals(items.get(position).getName())) {
                    holder.check.setVisibility(View.VISIBLE);
                    holder.text.setBackgroundResource(R.drawable.mainbgV9Black);
                    holder.text.setTextColor(getResources().getColor(R.color.v9_default_color));
                } else {
                    holder.check.setVisibility(View.GONE);
                    holder.text.setBackgroundResource(R.drawable.mainbgV9);
                    holder.text.setTextColor(getResources().getColor(R.color.v9_default_gray));
                }
                holder.text.setGravity(Gravity.CENTER);
            }
            holder.text.setText(items.get(position).getName());

            holder.row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The time mode is recorded when a row is picked, so reopening the time tab
                    // shows the same kind of list.
                    if (filterType == 0) {
                        condition_mode = 1;
                    } else if (filterType == 1) {
                        condition_mode = 2;
                    }

                    Message msg = Message.obtain();
                    msg.what = 0;
                    Bundle data = new Bundle();
                    data.putInt(KEY_TYPE, filterType);
                    // Builds "total_type=id". For example, a place entry with type "city_id" and
                    // id "12" gives "city_id=12", which handleFilterMessage stores and
                    // loadActivityList appends to the URL as is.
                    data.putString(KEY_ID, items.get(position).getTotal_type() + "=" + items.get(position).getId());
                    data.putString(KEY_TIME, items.get(position).getName());
                    msg.setData(data);
                    // The message is handled on the handler's looper after this click returns, and
                    // the filter state is updated there.
                    handler.sendMessage(msg);
                }
            });


            return convertView;
        }

        public class FilterViewHolder {
            public TextView text;
            public RelativeLayout row;
            public ImageView check;
        }
    }


    /**
     * The inflated view is cached in rootView, so setup and the first load run only once. Later
     * calls return the same view. bindViews must run before setupScrollListeners and
     * loadActivityList, because both use the bound views and the list adapter. The handler must
     * exist before any option row can be clicked.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("vyIndex.online","onCreateView");
        activity = getActivity();
        context = getActivity();
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.v9_xy_activity_list, container, false);

            this.inflater = LayoutInflater.from(getActivity());
            page = 1;
            memberId = CrashApplication.getInstance().getMemberId();
            handler = new MessageHandler(this);
            bindViews();
            setupScrollListeners();
            // The first list URL therefore begins with "?-1&" until a phase is picked.
            otherQuery = "-1";
            collegeIndex=0;
            collegeId = -1;
            loadActivityList();
            hideFooter();
        }
        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("vyIndex.online","onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any shown popup so it does not outlive the paused screen.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        Log.i("vyIndex.online","onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("vyIndex.online","onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("vyIndex.online","onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("vyIndex.online","onStop");
    }

    /**
     * Finds and wires every view and creates the list and time-menu adapters. No network call
     * happens here. The time menu starts bound to the range list with filterType 0. The empty text
     * and the list spinner stay visible until the first response or error.
     */
    public void bindViews() {
        topProgress = (ProgressBar) rootView.findViewById(R.id.top_progressBar);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout);

        timeMenu = (LinearLayout) rootView.findViewById(R.id.ll_menu);
        collegeMenu = (LinearLayout) rootView.findViewById(R.id.ll_college);
        collegeMenu.setOnClickListener(this);
        timeMenu.setOnClickListener(this);
        collegeSelectLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout0);
        timeFilterRow = (RelativeLayout) rootView.findViewById(R.id.relativeLayout1);
        placeFilterRow = (RelativeLayout) rootView.findViewById(R.id.relativeLayout2);
        teacherFilterRow = (RelativeLayout) rootView.findViewById(R.id.relativeLayout3);
        collegeSelectLayout.setOnClickListener(this);
        timeFilterRow.setOnClickListener(this);
        placeFilterRow.setOnClickListener(this);
        teacherFilterRow.setOnClickListener(this);
        collegeArrow = (ImageView) rootView.findViewById(R.id.image0);
        timeFilterArrow = (ImageView) rootView.findViewById(R.id.image1);
        placeFilterArrow = (ImageView) rootView.findViewById(R.id.image2);
        teacherFilterArrow = (ImageView) rootView.findViewById(R.id.image3);

        placeMenu = (LinearLayout) rootView.findViewById(R.id.place_linearLayout);
        teacherMenu = (LinearLayout) rootView.findViewById(R.id.teacher_linearLayout);

        placeMenu.setOnClickListener(this);
        teacherMenu.setOnClickListener(this);

        timeList = (ListView) rootView.findViewById(R.id.list_time);
        teacherList = (ListView) rootView.findViewById(R.id.teacher_list);
        placeList = (ListView) rootView.findViewById(R.id.place_list);
        collegeList = (ListView) rootView.findViewById(R.id.lv_college);
        gradeList = (ListView) rootView.findViewById(R.id.college_list);

        placeLeftLayout = (LinearLayout) rootView.findViewById(R.id.place_left_ll);
        teacherLeftLayout = (LinearLayout) rootView.findViewById(R.id.teacher_left_ll);

        placeTv = (TextView) rootView.findViewById(R.id.place_tv);
        teacherTv = (TextView) rootView.findViewById(R.id.teacher_tv);

        placeTv.setOnClickListener(this);
        teacherTv.setOnClickListener(this);


        timebetween_tv = (TextView) rootView.findViewById(R.id.timebetween_tv);
        timebetween_tv.setOnClickListener(this);
        timemonth_tv = (TextView) rootView.findViewById(R.id.timemonth_tv);
        timemonth_tv.setOnClickListener(this);

        filterType = 0;

        // The initial time adapter shares betweenBean, so loadConditionTotals fills it in place.
        currentConditions = betweenBean;

        filterAdapter = new FilterAdapter(context, currentConditions);
        timeList.setAdapter(filterAdapter);

        collegeText = (TextView) rootView.findViewById(R.id.college);
        timeText = (TextView) rootView.findViewById(androidx.media.R.id.time);
        teacherText = (TextView) rootView.findViewById(R.id.teacher);
        placeText = (TextView) rootView.findViewById(R.id.place);

        listLayout = (LinearLayout) rootView.findViewById(R.id.activity_list_layout);
        emptyText = (TextView) rootView.findViewById(R.id.coupon_tv);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(getString(R.string.address_book_loading_pleas_wait));
        adapter = new CourseListAdapter(context, courses, listLayout, this);
        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setAdapter(adapter);

        goFilterBtn = (TextView) rootView.findViewById(R.id.go_filter_btn);

        // The footer is inflated without a parent and added to the list, so scrolling to it counts
        // as reaching the end.
        footerView = (LinearLayout) this.inflater.inflate(R.layout.v9_listview_footer, null,false);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        loadingProgress=(ProgressBar)rootView.findViewById(R.id.list_progressBar);
        loadingProgress.setVisibility(View.VISIBLE);
        listView.addFooterView(footerView);
    }




    /**
     * Position 0 in colleges is the "no control" entry, so it requests all phases with no series
     * parameter. Any other position adds "?series=" with that series' id. For example,
     * collegeIndex 2 sends the id of colleges.get(2). The response is a bare JSON array.
     */
    private void loadPhaseList() {
        String colleges_id="";
        if(collegeIndex == 0){//无管控
            colleges_id = "https://api.courses.example/apiv3/app/a2i/activity/phase/get_list_json";
        }else{//请求学院对应的phase
            colleges_id = "https://api.courses.example/apiv3/app/a2i/activity/phase/get_list_json" + "?series="+colleges.get(collegeIndex).getId();
        }

        String url = UrlBuilder.appendAppParams(colleges_id);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "get_list_json2",false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONArray dataArr = new JSONArray(response);
                    showPhases(dataArr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        };
    }

    /**
     * Fetches the series list as a bare JSON array and passes it to showColleges, which then loads
     * the phases.
     */
    private void requestSeries(){
        String url = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/activity/series/get_list_json");
        Log.i("url==", url);
        new AuthRequest(context, Request.Method.GET, url, "get_list_json1",false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG","onMySuccess: "+response);
                try {
                    JSONArray dataArr = new JSONArray(response);
                    showColleges(dataArr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        };
    }

    /**
     * Any non-zero code, or an error, leaves isLoaded unchanged.
     */
    private void requestMyContact(){
        String url = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/ec/contact/myself/"+ CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context,Request.Method.GET, url, "contact_myself",false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject object=new JSONObject(response);
                    int code;
                    code=object.getInt("code");
                    if(code==0){
                        isLoaded=true;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        };
    }
    /**
     * handleFilterMessage acts only on what 0, so this what=1 message passes through it without
     * effect.
     */
    public void initData()
    {
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * Rebuilds colleges with the "no control" entry at position 0, which is what collegeIndex 0
     * refers to. An adapter is created, and the phases loaded, only when the response has at least
     * one entry. A mapping error shows a toast, and entries added before it stay in the list.
     */
    private void showColleges(JSONArray arrs){
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        colleges.clear();
        College noCollege=new College();
        noCollege.setId("-1");
        noCollege.setName(getString(R.string.no_control));
        colleges.add(noCollege);

        if(arrs.length() > 0){
            try{
                for (int i = 0; i < arrs.length(); i++) {
                    JSONObject json = arrs.getJSONObject(i);
                    College college = mapper.readValue(json.toString(), College.class);
                    colleges.add(college);
                }

                collegeAdapter = new CollegeAdapter(context, colleges,1);
                collegeList.setSelection(collegeIndex);
                collegeList.setAdapter(collegeAdapter);
                collegeAdapter.notifyDataSetChanged();
                loadPhaseList();
            }catch (Exception e){
                ToastUtil.showCenterToast(context,getString(R.string.server_abnormal_toast));
            }
        }
    }

    /**
     * Rebuilds majors with a "no control" entry at position 0 whose phase is empty, so picking it
     * sends an empty phase value. phaseId is used both as the highlighted position and as the
     * scroll position.
     */
    public final void showPhases(JSONArray arrs){
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        majors.clear();
        College noCollege=new College();
        noCollege.setPhase("");
        noCollege.setName(getString(R.string.no_control));
        majors.add(noCollege);

        if(arrs.length() > 0){
            try{
                for (int i = 0; i < arrs.length(); i++) {
                    JSONObject json = arrs.getJSONObject(i);
                    College college = mapper.readValue(json.toString(), College.class);
                    majors.add(college);
                }

                majorAdapter = new CollegeAdapter(context, majors,2);
                gradeList.setAdapter(majorAdapter);
                gradeList.setSelection(phaseId);
            }catch (Exception e){
                ToastUtil.showCenterToast(context,getString(R.string.server_abnormal_toast));
            }
        }
    }

    /**
     * Serves both columns of the college menu. type_sort 1 shows series and highlights
     * collegeIndex. type_sort 2 shows phases and highlights phaseId. The field colleges shadows
     * the fragment's field, so here it names whichever list the adapter was given.
     */
    public class CollegeAdapter extends BaseAdapter {

        public Context context;
        public List<College> colleges;
        public int type_sort;

        public CollegeAdapter(Context context, List<College> levels, int type_sort) {
            this.context = context;
            this.colleges = levels;
            this.type_sort = type_sort;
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
        public View getView(final int position, View v, ViewGroup arg2) {

            CollegeViewHolder holder;
            if (v == null) {
                holder = new CollegeViewHolder();
                v = inflater.inflate(R.layout.v9_activity_filter_item, null);
                holder.row = (RelativeLayout) v.findViewById(R.id.relativeLayout);
                holder.text = (TextView) v.findViewById(R.id.timetv);
                holder.check = (ImageView) v.findViewById(R.id.timeimg);

                v.setTag(holder);
            } else {
                holder = (CollegeViewHolder) v.getTag();
            }

            if(type_sort==1) {//第一栏系列数据
                if (collegeIndex == position) {
                    holder.text.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                    holder.text.setBackgroundResource(R.drawable.mainbgV9Black);
                } else {
                    holder.text.setTextColor(getResources().getColor(R.color.v9_default_gray));
                    holder.text.setBackgroundResource(R.drawable.mainbgV9);
                }
            }else{//第二栏期次数据
                if (phaseId == position) {
                    holder.check.setVisibility(View.VISIBLE);
                    holder.text.setTextColor(getResources().getColor(R.color.v9_default_color));
                    holder.text.setBackgroundResource(R.drawable.mainbgV9Black);
                } else {
                    holder.check.setVisibility(View.GONE);
                    holder.text.setBackgroundResource(R.drawable.mainbgV9);
                    holder.text.setTextColor(getResources().getColor(R.color.v9_default_gray));
                }
            }

            holder.text.setText(colleges.get(position).getName() + "");

            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(type_sort==1){//第一栏系列数据
                        // Picking a different series clears the phase highlight with -1 and
                        // refetches that series' phases. Nothing is committed until a phase is
                        // picked.
                        if(collegeIndex!=position){
                            phaseId = -1;
                            collegeIndex = position;
                            loadPhaseList();
                        }
                        if(collegeIndexSave==position){//回到已保存的系列时恢复已保存的期次
                            phaseId =phaseIndexSave;
                        }
                        collegeAdapter.notifyDataSetChanged();
                    }else if(type_sort==2){//第二栏数据所有期次
                        // Picking a phase commits both the series and the phase positions, so
                        // reopening the tab restores them.
                        phaseId = position;
                        phaseIndexSave = phaseId;
                        collegeIndexSave = collegeIndex;
                        // A position beyond the end of majors falls back to an empty phase.
                        // Otherwise the phase of the picked entry is used. For example, series id
                        // 3 with phase "5" gives "series=3&phase=5".
                        if(majors.size()-1<position){
                            otherQuery = "series=" + ActivityListFragment.this.colleges.get(collegeIndex).getId()+"&phase="+"";
                        }else{
                            otherQuery = "series=" + ActivityListFragment.this.colleges.get(collegeIndex).getId()+"&phase="+majors.get(position).getPhase();
                        }
                        if(collegeIndex != 0){
                            // Here colleges is this adapter's own list, which is majors for the
                            // phase column, so the tab shows the picked phase's name.
                            collegeText.setText(colleges.get(position).getName());
                            collegeText.setTextColor(getResources().getColor(R.color.v9_filter_txt_bg));
                        }else{
                            collegeText.setText(getString(R.string.college_college));
                            collegeText.setTextColor(getResources().getColor(R.color.v9_default_gray));
                        }

                        // The message carries no data. Opening the college tab set filterType to
                        // 4, so handleFilterMessage routes it to the college branch, which closes
                        // the menu and reloads page 1.
                        Message message = Message.obtain();
                        message.what = 0;
                        handler.sendMessage(message);
                    }
                }
            });
            return v;
        }

        public class CollegeViewHolder {
            public TextView text;
            public RelativeLayout row;
            public ImageView check;
        }
    }
}
