/*
 * Shows a paged list of one company's courses and narrows it with three drop-down filter panels:
 * series and phase, start time, and teacher. onCreate turns intent extras into query fragments,
 * builds the views, wires the listeners and requests page 1. parseCourses adds each page to
 * courses and then getAllList rebuilds the time and teacher option lists from a totals endpoint. A
 * tap on a filter item posts a Message to ActivityHandler, and handleMsg resets paging and
 * reloads. The field filterType records which panel is open, and both the adapters and handleMsg
 * read it. The enroll button waits on isContactValid, which checkCertification and checkContact
 * set through a chain of requests.
 */
package net.syrivik.mima96.activity.company;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ActivityDetailNewActivity;
import net.syrivik.mima96.activity.ActivityEnrollNewActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MemeberApplyDialogActivity;
import net.syrivik.mima96.activity.PhoneCheckActivity;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.College;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.CourseBean;
import net.syrivik.mima96.domain.Member;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyActionActivity extends Activity {

	public LayoutInflater inflater;
	/**
	 * Image settings shared by every course row. A placeholder shows while the cover loads, and
	 * also when the URL is empty or the load fails. Covers are cached in memory and on disk.
	 */
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder)
			.showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisk(true).build();
	/**
	 * Open state of the college panel. The next three flags are read and written by the tab
	 * listeners, updateFilterTabs and handleMsg.
	 */
	public boolean schoollistIsShow = false;
	/**
	 * Open state of the time panel.
	 */
	public boolean detailIsShow = false;
	/**
	 * Open state of the teacher panel.
	 */
	public boolean emotionIsShow = false;
	/**
	 * Chooses which time list the time panel shows when it opens: 1 means the date-range list
	 * (between), any other value the month list. FilterAdapter clicks set it, and choosing the
	 * time placeholder resets it to 1.
	 */
	public int flag = 1;
	/**
	 * One-based page number placed in the list URL path. The scroll listener raises it before a
	 * request, and a failed load takes it back down, never below 1.
	 */
	public int pageCount = 1;
	public LinearLayout footer;
	public TextView mFooterMoreTv;
	public ProgressBar mFooterPb;
	/**
	 * Options for the college panel's left column (series) and right column (phase). After each
	 * load both lists start with a "no control" placeholder at index 0.
	 */
	public List<College> series = new ArrayList<>();
	public List<College> phases = new ArrayList<>();
	/**
	 * Time-range and teacher options. getAllList refills both after every parsed page, with a
	 * placeholder first.
	 */
	public List<CourseBean> between = new ArrayList<>();
	public List<CourseBean> teacher = new ArrayList<>();
	/**
	 * Each list holds at most one "key=value" fragment, because handleMsg clears it before adding.
	 * ajaxLoadList copies loadTime's entry into collegeParam and loadTeacher's entry into
	 * teacherParam.
	 */
	public List<String> loadTime = new ArrayList<>();
	public List<String> loadTeacher = new ArrayList<>();
	/**
	 * All courses loaded so far across pages. CourseAdapter reads this list directly, and
	 * parseCourses clears it when page 1 is loaded.
	 */
	public ArrayList<Course> courses = new ArrayList<>();
	/**
	 * Query fragments that ajaxLoadList appends after company_id, joined with "&" in a fixed
	 * order: seriesParam, collegeParam, teacherParam. seriesParam holds the series and phase pair,
	 * and collegeParam carries the time filter.
	 */
	public String seriesParam = null;
	public String phaseParam = null;
	public String teacherParam = null;
	public String collegeParam = null;

	public int companyId, courseType, teacherId;
	public String title;

	public ActivityHandler activityHandler;

	/**
	 * Delivers messages on the UI thread but holds the activity only through a WeakReference. A
	 * queued message therefore does not keep a finished activity reachable, and if the activity
	 * has been collected the message is dropped.
	 */
	public static class ActivityHandler extends Handler {

		public final WeakReference<CompanyActionActivity> activityRef;

		public ActivityHandler(CompanyActionActivity activity) {
			activityRef = new WeakReference<CompanyActionActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CompanyActionActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			activity.handleMsg(msg);
		}
	}

	/**
	 * Sent as the last path segment of the totals URL in getAllList.
	 */
	public int getCitySubject = -1;
	/**
	 * Created on first use and reused for every enroll popup. Its content view is replaced each
	 * time the popup is shown.
	 */
	public PopupWindow popupWindow = null;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_action);
		activityHandler = new ActivityHandler(this);
		inflater = LayoutInflater.from(this);
		context = this;
		winWidth = getResources().getDisplayMetrics().widthPixels;
		winHeight = getResources().getDisplayMetrics().heightPixels;

		companyId = getIntent().getIntExtra("company_id", 0);
		courseType = getIntent().getIntExtra("course_type", 0);
		title = getIntent().getStringExtra("title");
		// A teacher_id extra pre-filters the list. ajaxLoadList keeps this value for as long as
		// loadTeacher is empty.
		int teacherIdExtra = getIntent().getIntExtra("teacher_id", 0);
		if (teacherIdExtra != 0) {
			teacherParam = "teacher_id=" + teacherIdExtra;
		}

		// A non-zero ext1 extra pre-selects a phase with the series set to -1. For example, ext1 =
		// 7 gives "series=-1&phase=7".
		int ext1 = getIntent().getIntExtra("ext1", 0);
		if (ext1 != 0) {
			seriesParam = "series=-1&phase=" + ext1;
		}

		initView();
		bindEvents();
		ajaxLoadList(); // 加载课程
		// The request is asynchronous, so the footer is hidden straight away, before any response
		// arrives.
		hideFooter();
	}

	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		if (resources != null) {
			Configuration configuration = resources.getConfiguration();
			if (configuration != null) {
				if (!(configuration.fontScale == 1)) {
					configuration.fontScale = 1;
					resources.updateConfiguration(configuration,
							resources.getDisplayMetrics());
				}
			}
		}
		return resources;
	}

	public ImageButton back;
	public TextView mTitleTextView;
	public RelativeLayout filter_college, filter_time, filter_teacher;
	public TextView college, time_tv, teacher_tv;
	public ImageView img0, img1, img2;
	public LinearLayout ll_college, ll_time, ll_teacher, mListViewActivityList;
	public ListView listView, college_left, college_riht, time_list,
			teacher_list;
	public List<CourseBean> allCity;
	public TextView timemonth_tv, timebetween_tv, teacher_label_tv;
	public ImageView share_infor;

	/**
	 * Finds the views and creates the course adapter and the list footer. The loading spinner and
	 * the "please wait" text stay visible until the first page is parsed. allCity is the same list
	 * object as between, so the first FilterAdapter shows whatever getAllList later puts into
	 * between.
	 */
	public void initView() {
		back = (ImageButton) findViewById(R.id.back);
		share_infor = (ImageView) findViewById(R.id.share_infor);

		mTitleTextView = (TextView) findViewById(R.id.title);
		mTitleTextView.setText(title);

		filter_college = (RelativeLayout) findViewById(R.id.relativeLayout0);
		filter_time = (RelativeLayout) findViewById(R.id.relativeLayout1);
		filter_teacher = (RelativeLayout) findViewById(R.id.relativeLayout2);
		mListViewActivityList = (LinearLayout) findViewById(R.id.activity_list_layout);
		college = (TextView) findViewById(R.id.college);
		time_tv = (TextView) findViewById(R.id.time);
		teacher_tv = (TextView) findViewById(R.id.teacher);
		img0 = (ImageView) findViewById(R.id.image0);
		img1 = (ImageView) findViewById(R.id.image1);
		img2 = (ImageView) findViewById(R.id.image2);
		ll_college = (LinearLayout) findViewById(R.id.ll_college);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_teacher = (LinearLayout) findViewById(R.id.ll_teacher);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new CourseAdapter();
		listView.setAdapter(adapter);
		college_left = (ListView) findViewById(R.id.college_left);
		college_riht = (ListView) findViewById(R.id.college_right);
		timebetween_tv = (TextView) findViewById(R.id.timebetween_tv);
		timemonth_tv = (TextView) findViewById(R.id.timemonth_tv);
		time_list = (ListView) findViewById(R.id.list_time);
		teacher_label_tv = (TextView) findViewById(R.id.teacher_tv);
		teacher_list = (ListView) findViewById(R.id.teacher_list);

		allCity = between;
		filterAdapter = new FilterAdapter(context, allCity);

		footer = (LinearLayout) inflater.inflate(
				R.layout.listview_footer, null, false);
		mFooterMoreTv = (TextView) footer.findViewById(R.id.tvFooterMore);
		mFooterPb = (ProgressBar) footer
				.findViewById(R.id.list_footer_progress);
		// The footer row is counted in the ListView's getCount, and the scroll listener relies on
		// that when it detects the last row.
		listView.addFooterView(footer);
		list_progressBar = (ProgressBar) findViewById(R.id.list_progressBar);
		list_progressBar.setVisibility(View.VISIBLE);
		coupon_tv = (TextView) findViewById(R.id.coupon_tv);
		coupon_tv.setVisibility(View.VISIBLE);
		coupon_tv.setText(getString(R.string.address_book_loading_pleas_wait));
	}

    /**
     * Wires the back button, infinite scroll, the three filter tabs, the two time sub-list
     * switches, and tap-to-close on each panel's backdrop.
     */
    public void bindEvents() {
        back.setOnClickListener((v) -> CompanyActionActivity.this.finish());

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling has stopped, the footer row is the last
                // visible item, no load is running and the end has not been reached. The ">= 10"
                // check keeps a short first page from triggering this. For example, with 10
                // courses plus the footer, getCount is 11, so the last visible position must be
                // 10.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= 10 && view.getLastVisiblePosition() == view.getCount() - 1 && !isLoadingMore && !isNoMoreData) {
                    // Set before the request so that another idle scroll cannot start a second
                    // load. parseCourses or onError clears it.
                    isLoadingMore = true;
                    pageCount++;
                    mFooterMoreTv.setVisibility(View.VISIBLE);
                    mFooterPb.setVisibility(View.VISIBLE);
                    ajaxLoadList();
                    mFooterMoreTv.setText(getString(R.string.address_book_loading));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The college tab toggles its panel. Closing it colors the label: gray while it still
        // shows the default text, highlighted once a phase has been chosen.
        filter_college.setOnClickListener((v) -> {
            if (schoollistIsShow) {
                ll_college.setVisibility(View.GONE);
                filter_college.setBackgroundResource(R.color.white);
                img0.setBackgroundResource(R.drawable.intail_down);
                schoollistIsShow = false;
                college.setTextColor(getResources().getColor(R.color.darkgray));
                if (getResources().getString(R.string.college_college).equals(college.getText().toString())) {
                    college.setTextColor(getResources().getColor(R.color.darkgray));
                } else {
                    college.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                }

            } else {
                // filterType 4 tells handleMsg that the next bundle-less message comes from a
                // phase choice.
                filterType = 4;
                college.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                ll_college.setVisibility(View.VISIBLE);
                filter_college.setBackgroundResource(R.color.audio_bg_color);
                img0.setBackgroundResource(R.drawable.intail_up);
                schoollistIsShow = true;
                // If the series have been loaded before, the existing adapter is kept and only the
                // phases for the current series are fetched again. Otherwise fetchSeries runs, and
                // it chains into fetchPhases.
                if (series.size() > 0 && collegeAdapter != null) {
                    college_left.setSelection(selectedSeries);
                    collegeAdapter.notifyDataSetChanged();
                    fetchPhases();
                } else {
                    fetchSeries();
                }
            }
            // Closes the time and teacher panels and recolors their labels, leaving the college
            // panel as set above.
            updateFilterTabs(0);

        });

		/**
		 * 教学时间筛选
		 */
        filter_time.setOnClickListener((v) -> {
            if (detailIsShow) {
                ll_time.setVisibility(View.GONE);
                filter_time.setBackgroundResource(R.color.white);
                if (getResources().getString(R.string.time).equals(time_tv.getText().toString())) {
                    time_tv.setTextColor(getResources().getColor(R.color.darkgray));
                } else {
                    time_tv.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                }
                img1.setBackgroundResource(R.drawable.intail_down);
                detailIsShow = false;
            } else {
                filter_time.setBackgroundResource(R.color.audio_bg_color);
                ll_time.setVisibility(View.VISIBLE);
                time_tv.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                img1.setBackgroundResource(R.drawable.intail_up);

                timemonth_tv.setTextColor(getResources().getColor(R.color.darkgray));
                // flag decides which time list opens, and filterType follows it: 0 for the range
                // list, 1 for the month list. A new FilterAdapter is bound to the shared list each
                // time the panel opens.
                if (flag == 1) {
                    filterType = 0;
                    filterAdapter = new FilterAdapter(context, between);
                    time_list.setAdapter(filterAdapter);
                    timebetween_tv.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                    timemonth_tv.setTextColor(getResources().getColor(R.color.darkgray));
                } else {
                    filterType = 1;
                    filterAdapter = new FilterAdapter(context, months);
                    time_list.setAdapter(filterAdapter);
                    timemonth_tv.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                    timebetween_tv.setTextColor(getResources().getColor(R.color.darkgray));
                    flag = 2;
                }
                detailIsShow = true;
            }
            updateFilterTabs(1);
        });

		/**
		 * 授课老师筛选
		 */
        filter_teacher.setOnClickListener((v) -> {
            if (emotionIsShow) {
                filter_teacher.setBackgroundResource(R.color.white);
                ll_teacher.setVisibility(View.GONE);
                img2.setBackgroundResource(R.drawable.intail_down);
                if (getResources().getString(R.string.teacher).equals(teacher_tv.getText().toString())) {
                    teacher_tv.setTextColor(getResources().getColor(R.color.darkgray));
                } else {
                    teacher_tv.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                }
                emotionIsShow = false;
            } else {
                // filterType 3 makes FilterAdapter compare rows with the teacher label and makes
                // handleMsg take the teacher branch.
                filterType = 3;
                filter_teacher.setBackgroundResource(R.color.audio_bg_color);
                img2.setBackgroundResource(R.drawable.intail_up);
                teacher_tv.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                ll_teacher.setVisibility(View.VISIBLE);
                filterAdapter = new FilterAdapter(context, teacher);
                teacher_list.setAdapter(filterAdapter);
                emotionIsShow = true;
            }
            updateFilterTabs(3);
        });

        // Switches the open time panel to the date-range list without closing it. The month switch
        // below does the same for the month list with filterType 1.
        timebetween_tv.setOnClickListener((v) -> {
            filterType = 0;
            filterAdapter = new FilterAdapter(context, between);
            time_list.setAdapter(filterAdapter);
            timebetween_tv.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
            timemonth_tv.setTextColor(getResources().getColor(R.color.darkgray));
            detailIsShow = true;
        });
        timemonth_tv.setOnClickListener((v) -> {
            filterType = 1;
            filterAdapter = new FilterAdapter(context, months);
            timemonth_tv.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
            timebetween_tv.setTextColor(getResources().getColor(R.color.darkgray));
            time_list.setAdapter(filterAdapter);
            detailIsShow = true;
        });
		/**
		 * 点击筛选弹窗关闭
		 */
        ll_college.setOnClickListener((v) -> {
            ll_college.setVisibility(View.GONE);
            getString();
            img0.setBackgroundResource(R.drawable.intail_down);
        });
        ll_time.setOnClickListener((v) -> {
            ll_time.setVisibility(View.GONE);
            getString();
            img1.setBackgroundResource(R.drawable.intail_down);
        });
        ll_teacher.setOnClickListener((v) -> {
            ll_teacher.setVisibility(View.GONE);
            img2.setBackgroundResource(R.drawable.intail_down);
            getString();
        });
    }

	/**
	 * Requests the series list. If the body is not a JSON array, the stack trace is printed and
	 * series is left unchanged. onError is empty, so a failed request changes nothing on screen.
	 */
	public final void fetchSeries() {
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/activity/series/get_list_json");
		new AuthRequest(context, Request.Method.GET, url, "get_list_json1", false) {
			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				try {
					JSONArray jsons = new JSONArray(response);
					loadSeries(jsons);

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
	 * Rebuilds series with a placeholder at index 0 whose id is "-1". Index 0 therefore means "any
	 * series", and fetchPhases sends no series for it. Unknown JSON properties are ignored.
	 */
	public final void loadSeries(JSONArray jsons) {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		series.clear();
		College college0 = new College();
		college0.setId("-1");
		college0.setName(getString(R.string.no_control));
		series.add(college0);
		// If the array is empty, series keeps only the placeholder and no adapter is created or
		// refreshed.
		if (jsons.length() > 0) {
			String json = "";
			try {
				for (int i = 0; i < jsons.length(); i++) {
					json = jsons.getJSONObject(i).toString();
					College college = objectMapper.readValue(json, College.class);
					series.add(college);
				}
				// The adapter holds the series list itself, not a copy, so later clears show up in
				// it.
				collegeAdapter = new CollegeAdapter(context, series, 1);
				college_left.setSelection(selectedSeries);
				college_left.setAdapter(collegeAdapter);
				collegeAdapter.notifyDataSetChanged();
				// Fetches the phases right after the series, so the right column matches the left
				// column's selection.
				fetchPhases();
			} catch (Exception e) {
				ToastUtil.showCenterToast(context,
						getString(R.string.server_abnormal_toast));
			}
		}
	}

	public final void fetchPhases() {
		String url;
		// Index 0 is the placeholder, so the phases are requested for all series. For example,
		// with selectedSeries 2 and series.get(2).getId() equal to "15", the URL ends with
		// "get_list_json?series=15".
		if (selectedSeries == 0) {
			url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/activity/phase/get_list_json");
		} else {
			url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/activity/phase/get_list_json?" + "series="
					+ series.get(selectedSeries).getId());
		}
		new AuthRequest(context, Request.Method.GET, url, "get_list_json2", false) {
			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				try {
					JSONArray jsons = new JSONArray(response);
					loadPhases(jsons);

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
	 * Rebuilds phases with a placeholder at index 0 whose phase is empty. Choosing it produces
	 * "phase=" with no value, for example "series=15&phase=". An empty response leaves only the
	 * placeholder in phases and sets no new adapter.
	 */
	public final void loadPhases(JSONArray jsons) {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		phases.clear();
		College college0 = new College();
		college0.setPhase("");
		college0.setName(getString(R.string.no_control));
		phases.add(college0);
		if (jsons.length() > 0) {
			String json = "";
			try {
				for (int i = 0; i < jsons.length(); i++) {
					json = jsons.getJSONObject(i).toString();
					College college = objectMapper.readValue(json, College.class);
					phases.add(college);
				}
				// The right column gets a fresh adapter each time. setSelection scrolls it to the
				// remembered phase index.
				collegeAdapter1 = new CollegeAdapter(context, phases, 2);
				college_riht.setAdapter(collegeAdapter1);
				college_riht.setSelection(selectedPhase);
			} catch (Exception e) {
				ToastUtil.showCenterToast(context,
						getString(R.string.server_abnormal_toast));
			}
		}
	}

	/**
	 * Backs both college columns. Type 1 is the series column and highlights the selected row's
	 * text. Type 2 is the phase column and shows a check mark on the selected row. The adapter
	 * reads selectedSeries and selectedPhase from the activity on every getView.
	 */
	public class CollegeAdapter extends BaseAdapter {

		public Context mcontext;
		public List<College> schoolList;
		public int type;

		public CollegeAdapter(Context context, List<College> schoolList, int type) {
			mcontext = context;
			this.schoolList = schoolList;
			this.type = type;
		}

		@Override
		public int getCount() {
			return schoolList.size();
		}

		@Override
		public Object getItem(int position) {
			return schoolList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the view holder kept in the row's tag. Every recycled row has
		 * its color or check mark set again, so stale state does not carry over.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CollegeViewHolder col;
			if (convertView == null) {
				col = new CollegeViewHolder();
				convertView = inflater.inflate(
						R.layout.intail_item,
						null);
				col.mRL = ((RelativeLayout) convertView
						.findViewById(R.id.relativeLayout));
				col.mTextView = ((TextView) convertView
						.findViewById(R.id.timetv));
				col.imageView = (ImageView) convertView
						.findViewById(R.id.timeimg);
				convertView.setTag(col);
			} else {
				col = (CollegeViewHolder) convertView.getTag();
			}

			if (type == 1) {
				if (selectedSeries == position) {
					col.mTextView.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
				} else {
					col.mTextView.setTextColor(getResources().getColor(R.color.darkgray));
				}
			} else {
				if (selectedPhase == position) {
					col.imageView.setVisibility(View.VISIBLE);
				} else {
					col.imageView.setVisibility(View.GONE);
				}
			}

			col.mTextView.setText(schoolList.get(position).getName());
			col.mRL.setOnClickListener((v) -> {
				// Picking a series does not reload the courses; it only loads that series' phases.
				// A different series clears the check mark (-1). Returning to the last committed
				// series restores its phase. For example, with series 2 and phase 3 committed,
				// tapping series 1 sets -1, and tapping series 2 again brings back 3.
				if (type ==1){
                    if (selectedSeries != position){
                        selectedPhase = -1;
                        selectedSeries = position;
                        fetchPhases();
                    }
                    if (lastSeries == position){
                        selectedPhase = lastPhase;
                    }
                    collegeAdapter.notifyDataSetChanged();
                }else if (type == 2){
                    // Picking a phase commits the choice. It records the choice in lastSeries and
                    // lastPhase for later restoring and builds seriesParam from the selected
                    // series id and this phase.
                    selectedPhase = position;
                    lastPhase = selectedPhase;
                    lastSeries = selectedSeries;
                    // If position lies past the end of phases, an empty phase value is used.
                    if (phases.size() - 1 < position){
                        seriesParam = "series=" + series.get(selectedSeries).getId() + "&" + "phase=";
                    }else {
                        seriesParam = "series=" + series.get(selectedSeries).getId() + "&" + "phase=" + phases.get(position).getPhase();
                    }
                    // With the "any series" placeholder selected, the tab shows its default label
                    // in gray. Otherwise it shows the phase name, highlighted.
                    if (selectedSeries != 0) {
                        college.setText(schoolList.get(position).getName());
                        college.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
                    } else {
                        college.setText(getString(R.string.college_college));
                        college.setTextColor(getResources().getColor(R.color.darkgray));
                    }
                    // The message carries no bundle, so handleMsg reads its type as 0. handleMsg
                    // sends it to the college branch only because filterType is 4 at this point.
                    Message msg = Message.obtain();
                    msg.what = 0;
                    activityHandler.sendMessage(msg);
                }
            });
			return convertView;
		}

		public class CollegeViewHolder {
			public TextView mTextView;
			public RelativeLayout mRL;
			public ImageView imageView;
		}
	}

	/**
	 * Renders courses straight from the activity's list. parseCourses changes that list, and the
	 * changes appear on the next notifyDataSetChanged.
	 */
	public class CourseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return courses.size();
		}

		@Override
		public Object getItem(int i) {
			return courses.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			CourseViewHolder courseViewHolder = null;
			if (view == null) {
				courseViewHolder = new CourseViewHolder();
				view = inflater.inflate(
						R.layout.activity_company_action_item, null);

				courseViewHolder.courseTitle = (TextView) view
						.findViewById(R.id.course_title);
				courseViewHolder.courseDate = (TextView) view
						.findViewById(R.id.course_date);
				courseViewHolder.courseCity = (TextView) view
						.findViewById(R.id.course_city);
				courseViewHolder.intrs = (TextView) view.findViewById(R.id.intrs);
				courseViewHolder.coursePhoto = (ImageView) view
						.findViewById(R.id.course_photo);
                courseViewHolder.ll_con0 = (LinearLayout) view
                        .findViewById(R.id.linearLayout);

				courseViewHolder.courseDetailBtn = (TextView) view
						.findViewById(R.id.course_detail_btn);
				courseViewHolder.courseEnrollBtn = (TextView) view
						.findViewById(R.id.course_enroll_btn);
				courseViewHolder.courseShareBtn = (TextView) view
						.findViewById(R.id.course_share_btn);

				courseViewHolder.teacher_name = (TextView) view
						.findViewById(R.id.teacher_name);
				view.setTag(courseViewHolder);
			} else {
				courseViewHolder = (CourseViewHolder) view.getTag();
			}

			final Course course = courses.get(i);

            courseViewHolder.ll_con0.setVisibility(View.VISIBLE);

			// The teacher's display name is used if it is not blank (null or only whitespace).
			// Otherwise the teacher field is used.
			if (StringUtils.isNotBlank(course.getTeacherName())) {
				courseViewHolder.teacher_name.setText(course.getTeacherName());
			} else {
				courseViewHolder.teacher_name.setText(course.getTeacher());
			}
			// The hit count is formatted into the "interested" string resource.
			courseViewHolder.intrs.setText(context.getString(R.string.course_center_interested,course.getHits()));
			courseViewHolder.courseTitle.setText(course.getTitle());
			courseViewHolder.courseDate.setText(course.getDateBetween());
			courseViewHolder.courseCity.setText(course.getCityName());
			ImageLoader.getInstance().displayImage(course.getCoverPath(),
					courseViewHolder.coursePhoto, options);

			// Guests get a toast and the login screen instead of sharing. Members trigger a
			// Countly event, then the share dialog opens with links carrying the course id and the
			// member id as refid.
			courseViewHolder.courseShareBtn.setOnClickListener((v) -> {
				if (CrashApplication.isGuester()) {
					Toast.makeText(
							context,
							getResources().getString(
									R.string.activity_login_warning),
							Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(context,
							LoginByWxActivity.class);
					startActivity(intent);
				} else {
					Map<String, Object> mapNumber = new HashMap<>();
					mapNumber.put("appVersion",
							"Android" + CrashApplication.version);
					mapNumber.put("appPlat", "Android");
					//区分来源
					mapNumber.put("countlySource", "association");
					Countly.sharedInstance().events().recordEvent("COURSE_SHARE", mapNumber, 1);
					Intent intent = new Intent(context,
							ShareDialogActivity.class);
					intent.putExtra("share_url", "https://wx.service.example/act/" + course.getId() + "?refid="
							+ CrashApplication.getInstance().getMemberId());
					intent.putExtra("tw_share_url", "https://h5.webapp.example/act/detail/" + course.getId() + "?refid="
							+ CrashApplication.getInstance().getMemberId());
					intent.putExtra("share_title", course.getTitle());
					intent.putExtra("share_body", course.getTitle());
					intent.putExtra("share_img", course.getCoverPath());
					intent.putExtra("record_id", course.getId() + "");
					intent.putExtra("record_id2", -1);
					intent.putExtra("type", "activity");
					startActivity(intent);
				}
			});

			// Opens the course detail screen after a Countly event. Passing course as an extra
			// requires Course to be Serializable or Parcelable.
			courseViewHolder.courseDetailBtn.setOnClickListener((v) -> {
				Map<String, Object> mapNumber = new HashMap<>();
				mapNumber.put("appVersion", "Android" + CrashApplication.version);
				mapNumber.put("appPlat", "Android");
				//区分来源
				mapNumber.put("countlySource", "association");
				Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", mapNumber, 1);
				Intent intent = new Intent(context,
						ActivityDetailNewActivity.class);
				intent.putExtra("activity", course);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			});

			// Guests are sent to login. Members who have not been confirmed by checkContact start
			// the certification chain instead and have to tap again once isContactValid is true.
			courseViewHolder.courseEnrollBtn.setOnClickListener((v) -> {
				if (CrashApplication.isGuester()) {
					Toast.makeText(
							context,
							getResources().getString(
									R.string.activity_login_warning),
							Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(context,
							LoginByWxActivity.class);
					startActivity(intent);
				} else {
					if (isContactValid) {
						// A null type counts as 0. Only type 0 can show the option popup; any
						// other type goes straight to new-student enrollment.
						int type = course.getType() == null ? 0: Integer.parseInt(course.getType());
						if (type == 0) {
							// 参课
							if (
									(course.getIsVolunteer() != null && course.getIsVolunteer())
											|| (course.getIsGohome() != null && course.getIsGohome())
											|| (course.getIsReview() != null && course.getIsReview())
							) {
								if (popupWindow == null) {
									popupWindow = new PopupWindow(context);
								}

								View mPopView = inflater.inflate(
										R.layout.activity_enroll_popupwin, null);
								popupWindow.setContentView(mPopView);

								final ViewFlipper viewFlipper = (ViewFlipper) mPopView
										.findViewById(R.id.viewFlipper);
								popupWindow.setAnimationStyle(R.anim.popup_down_in);
								viewFlipper.setInAnimation(AnimationUtils
										.loadAnimation(context,
												R.anim.fading_in));
								viewFlipper.setOutAnimation(AnimationUtils
										.loadAnimation(context,
												R.anim.fading_out));
								viewFlipper.setFlipInterval(60000);

								// The popup is focusable and fills the window, using the size read
								// in onCreate, centered over the list layout.
								popupWindow.setFocusable(true);
								popupWindow.setWidth(winWidth);
								popupWindow.setHeight(winHeight);

								popupWindow.showAtLocation(mListViewActivityList, Gravity.CENTER, 0, 0);
                                //隐藏按钮
                                if (course.getIsReview() != null && course.getIsReview()) {
                                    viewFlipper.findViewById(R.id.button2)
                                            .setVisibility(View.VISIBLE);
                                } else {
                                    viewFlipper.findViewById(R.id.button2)
                                            .setVisibility(View.GONE);
                                }
                                if (course.getIsGohome() != null
                                        && course.getIsGohome()) {
                                    viewFlipper.findViewById(R.id.button4)
                                            .setVisibility(View.VISIBLE);
                                } else {
                                    viewFlipper.findViewById(R.id.button4)
                                            .setVisibility(View.GONE);
                                }
                                if (course.getIsVolunteer() != null && course.getIsVolunteer()) {
                                    viewFlipper.findViewById(R.id.button3)
                                            .setVisibility(View.VISIBLE);
                                } else {
                                    viewFlipper.findViewById(R.id.button3)
                                            .setVisibility(View.GONE);
                                }
                                // Each option sends a COURSE_TO_APPLY event tagged with its kind,
                                // then opens enrollment with its own enroll_type: new 0, review 5,
                                // volunteer 6, go-home 1.
                                viewFlipper.findViewById(R.id.button1)
                                        .setOnClickListener((v1) -> {
                                            Map<String, Object> mapNumber1 = new HashMap<>();
                                            mapNumber1.put("appVersion", "Android" + CrashApplication.version);
                                            mapNumber1.put("appPlat", "Android");
                                            //区分来源
                                            mapNumber1.put("countlySource", "association");
                                            //区分课程类型
                                            mapNumber1.put("type", "new");
                                            Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", mapNumber1, 1);
                                            Intent intent = new Intent(context,
                                                    ActivityEnrollNewActivity.class);
                                            intent.putExtra("activity", course);
                                            intent.putExtra("enroll_type", 0);
                                            intent.putExtra("nav_title", getString(R.string.activity_detail_apply_student_new));
                                            startActivity(intent);
                                        });

                                viewFlipper.findViewById(R.id.button2)
                                        .setOnClickListener((v12) -> {
                                            Map<String, Object> mapNumber12 = new HashMap<>();
                                            mapNumber12.put("appVersion", "Android" + CrashApplication.version);
                                            mapNumber12.put("appPlat", "Android");
                                            //区分来源
                                            mapNumber12.put("countlySource", "association");
                                            //区分课程类型
                                            mapNumber12.put("type", "review");
                                            Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", mapNumber12, 1);
                                            Intent intent = new Intent(context,
                                                    ActivityEnrollNewActivity.class);
                                            intent.putExtra("activity", course);
                                            intent.putExtra("enroll_type", 5);
                                            intent.putExtra("nav_title", getString(R.string.activity_detail_apply_student_old));
                                            startActivity(intent);
                                        });

                                viewFlipper.findViewById(R.id.button3)
                                        .setOnClickListener((v13) -> {
                                            Map<String, Object> mapNumber13 = new HashMap<>();
                                            mapNumber13.put("appVersion", "Android" + CrashApplication.version);
                                            mapNumber13.put("appPlat", "Android");
                                            //区分来源
                                            mapNumber13.put("countlySource", "association");
                                            //区分课程类型
                                            mapNumber13.put("type", "volunteer");
                                            Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", mapNumber13, 1);
                                            // volunteerEnroll 1 opens volunteer enrollment, 2
                                            // shows the "full" message, and any other number shows
                                            // the "not started" message. A non-numeric value
                                            // counts as 0.
                                            int returnData;
                                            try {
                                                returnData = Integer.parseInt(course.getVolunteerEnroll());
                                            } catch (NumberFormatException e) {
                                                returnData = 0;
                                            }
                                            if (returnData == 1) {
                                                Intent intent = new Intent(context,
                                                        ActivityEnrollNewActivity.class);
                                                intent.putExtra("activity", course);
                                                intent.putExtra("enroll_type", 6);
                                                intent.putExtra("nav_title", getString(R.string.activity_detail_apply_volunteer));
                                                startActivity(intent);
                                            } else {
                                                String msg = getString(R.string.detail_no_start);
                                                if (returnData == 2) {
                                                    msg = getString(R.string.detail_full);
                                                }
                                                ToastUtil.showCenterToast(context, msg);
                                            }

                                        });
                                viewFlipper.findViewById(R.id.button4)
                                        .setOnClickListener((v14) -> {
                                            Map<String, Object> mapNumber14 = new HashMap<>();
                                            mapNumber14.put("appVersion", "Android" + CrashApplication.version);
                                            mapNumber14.put("appPlat", "Android");
                                            //区分来源
                                            mapNumber14.put("countlySource", "association");
                                            //区分课程类型
                                            mapNumber14.put("type", "gohome");
                                            Countly.sharedInstance().events().recordEvent("COURSE_TO_APPLY", mapNumber14, 1);
                                            Intent intent = new Intent(context,
                                                    ActivityEnrollNewActivity.class);
                                            intent.putExtra("activity", course);
                                            intent.putExtra("enroll_type", 1);
                                            intent.putExtra("nav_title", getString(R.string.enroll_home));
                                            startActivity(intent);
                                        });

                                // Only this button dismisses the popup. The enrollment buttons
                                // start an activity and leave the popup as it is.
                                viewFlipper.findViewById(R.id.button5)
                                        .setOnClickListener((v15) -> popupWindow.dismiss());
                                // Flips between the flipper's children every 60000 ms, with
                                // fade-in and fade-out animations.
                                viewFlipper.startFlipping();
                            } else {
                                Intent intent = new Intent(context,
                                        ActivityEnrollNewActivity.class);
                                intent.putExtra("activity", course);
                                intent.putExtra("enroll_type", 0);
                                intent.putExtra("nav_title", getString(R.string.activity_detail_apply_student_new));
                                startActivity(intent);
                            }
                        } else {
                                Intent intent = new Intent(context,
                                        ActivityEnrollNewActivity.class);
                                intent.putExtra("activity", course);
                                intent.putExtra("enroll_type", 0);
                                intent.putExtra("nav_title", getString(R.string.activity_detail_apply_student_new));
                                startActivity(intent);
                        }
                    } else {
                        checkCertification();
                    }
                }
            });
            return view;
        }

        public class CourseViewHolder {
            public TextView courseTitle;
            public TextView courseDate;
            public TextView courseCity;
            public TextView intrs;
            public ImageView coursePhoto;
            public LinearLayout ll_con0;
            public TextView courseDetailBtn;
            public TextView courseEnrollBtn;
            public TextView courseShareBtn;

            public TextView teacher_name;

        }
    }

	/**
	 * Builds the list URL from the member id, courseType and pageCount, then appends company_id
	 * and the three fragments. For example, member 88, type 2, page 3, company 5, seriesParam
	 * "series=15&phase=4", loadTime ["startdate_between=9"] and loadTeacher ["teacher_id=12"] give
	 * ".../list/88/2/3?company_id=5&series=15&phase=4&startdate_between=9&teacher_id=12".
	 */
	public void ajaxLoadList() {
		// collegeParam and teacherParam are taken again from the lists on every call. Clearing
		// either field elsewhere therefore matters only while its list is empty.
		if (loadTime.size() > 0){
			collegeParam = loadTime.get(0);
		}
		if (loadTeacher.size() > 0){
			teacherParam = loadTeacher.get(0);
		}
		String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/activity/list/"
                + CrashApplication.getInstance().getMemberId() + "/"
                + courseType + "/" + pageCount + "?company_id="
                + companyId + "&" + seriesParam + "&" + collegeParam + "&" + teacherParam);
		Log.i("url=", url);
		new AuthRequest(context, Request.Method.GET, url, "", false) {

			// Undoes the page increment so the next scroll asks for the same page again. Page 1
			// stays 1. Clearing isLoadingMore re-enables the scroll trigger.
			@Override
			public void onError(VolleyError error) {
				hideFooter();
				isLoadingMore = false;
				if (pageCount > 1) {
					--pageCount;
				}
			}

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only code 0 counts as success. Any other code shows the server's message and
					// then runs the same rollback as a network error, through onError(null).
					if (jsonObject.getInt("code") == 0) {
						JSONArray jsons = jsonObject.getJSONObject("data")
								.getJSONArray("list");
						parseCourses(jsons);
						listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(
								context,
								jsonObject.getString("message"),
								Toast.LENGTH_SHORT).show();
						onError(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onError(null);
				}
			}
		};
	}

	/**
	 * filterAdapter serves whichever time or teacher list is open and is replaced each time a
	 * panel opens. collegeAdapter backs the left college column, and collegeAdapter1 the right.
	 */
	public FilterAdapter filterAdapter;
	public CollegeAdapter collegeAdapter;
	public CollegeAdapter collegeAdapter1;

	/**
	 * filter names the tab being opened: 0 college, 1 time, 3 teacher. Every other tab is closed,
	 * its open flag cleared and its arrow reset. Its label turns gray if it still shows the
	 * default text, and highlighted otherwise. For example, updateFilterTabs(1) closes the college
	 * and teacher panels and leaves the time panel alone.
	 */
	public final void updateFilterTabs(int filter) {
		if (filter != 0 && getResources().getString(R.string.college_college).equals(college.getText().toString())) {
			college.setTextColor(getResources().getColor(R.color.darkgray));
		}else if (filter != 0){
			college.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
		}
		if (filter != 1 && getResources().getString(R.string.time).equals(time_tv.getText().toString())) {
			time_tv.setTextColor(getResources().getColor(R.color.darkgray));
		}else if (filter != 1){
			time_tv.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
		}
		if (filter != 3 && getResources().getString(R.string.teacher).equals(teacher_tv.getText().toString())) {
			teacher_tv.setTextColor(getResources().getColor(R.color.darkgray));
		}else if(filter != 3){
			teacher_tv.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
		}

		if (filter != 0) {
			img0.setBackgroundResource(R.drawable.intail_down);
			filter_college.setBackgroundResource(R.color.white);
			ll_college.setVisibility(View.GONE);
			schoollistIsShow = false;
		}
		if (filter != 1) {
			ll_time.setVisibility(View.GONE);
			img1.setBackgroundResource(R.drawable.intail_down);
			filter_time.setBackgroundResource(R.color.white);
			detailIsShow = false;
		}
		if (filter != 3) {
			ll_teacher.setVisibility(View.GONE);
			img2.setBackgroundResource(R.drawable.intail_down);
			filter_teacher.setBackgroundResource(R.color.white);
			emotionIsShow = false;
		}
	}

	/**
	 * This no-argument overload is separate from Context.getString(int), which is used elsewhere
	 * for resources. It recolors all three labels by whether they show their default text and
	 * resets all three tab backgrounds. It does not change panel flags or arrows.
	 */
	public void getString(){
		if (getResources().getString(R.string.time).equals(time_tv.getText().toString())) {
			time_tv.setTextColor(getResources().getColor(R.color.darkgray));
		}else {
			time_tv.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
		}
		if (getResources().getString(R.string.teacher).equals(teacher_tv.getText().toString())) {
			teacher_tv.setTextColor(getResources().getColor(R.color.darkgray));
		}else {
			teacher_tv.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
		}
		if (getResources().getString(R.string.college_college).equals(college.getText().toString())) {
			college.setTextColor(getResources().getColor(R.color.darkgray));
		}else {
			college.setTextColor(getResources().getColor(R.color.intial_mima_txt_bg));
		}
		filter_college.setBackgroundResource(R.color.white);
		filter_time.setBackgroundResource(R.color.white);
		filter_teacher.setBackgroundResource(R.color.white);
	}

	/**
	 * Renders the time and teacher options and reports a tap as a Message. The first three key
	 * constants match the literal bundle keys that the click handler and handleMsg use.
	 */
	public class FilterAdapter extends BaseAdapter {

		public static final String TIME_KEY = "time";
		public static final String ID_KEY = "id";
		public static final String TYPE_KEY = "type";
		public static final String TOTAL_TYPE_KEY = "totol_type";
		public Context context;
		public List<CourseBean> list;

		public FilterAdapter(Context context, List<CourseBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FilterViewHolder holder;

			if (convertView == null) {
				holder = new FilterViewHolder();
				convertView = inflater.inflate(
						R.layout.intail_item, null);
				holder.mRL = ((RelativeLayout) convertView
						.findViewById(R.id.relativeLayout));
				holder.mTextView = ((TextView) convertView
						.findViewById(R.id.timetv));
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.timeimg);
				convertView.setTag(holder);
			} else {
				holder = (FilterViewHolder) convertView.getTag();
			}

			// A row is checked when its name equals the text on the matching tab label. The
			// comparison follows the global filterType, not the list this adapter holds.
			if (filterType == 0 || filterType == 1){
				if (time_tv.getText().toString().equals(list.get(position).getName())){
					holder.imageView.setVisibility(View.VISIBLE);
				}else {
					holder.imageView.setVisibility(View.GONE);
				}
			}else if (filterType == 3){
				if (teacher_tv.getText().toString().equals(list.get(position).getName())){
					holder.imageView.setVisibility(View.VISIBLE);
				}else {
					holder.imageView.setVisibility(View.GONE);
				}
			}

			holder.mTextView.setText(list.get(position).getName());
			holder.mRL.setOnClickListener((v) -> {
				// Remembers which time list the choice came from, so the time panel reopens on
				// that list.
				if (filterType == 0) {
					flag = 1;
				} else if (filterType == 1) {
					flag = 2;
				}
				Message message = Message.obtain();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putInt("type", filterType);
				// The id is sent as "total_type=id", ready to use as a query fragment. For
				// example, total_type "teacher_id" with id "12" gives "teacher_id=12". The
				// placeholders yield "teacher_id=-2", "startdate_between=-3" or "startdate_ym=-4",
				// and handleMsg treats those as clearing the filter.
				bundle.putString(
                        "id",
                        list.get(position).getTotal_type()
                                + "="+list.get(position).getId());
				bundle.putString("time", list.get(position).getName());
				message.setData(bundle);
				activityHandler.sendMessage(message);
			});

			return convertView;
		}

		public class FilterViewHolder {
			public TextView mTextView;
			public RelativeLayout mRL;
			public ImageView imageView;
		}
	}

	/**
	 * Applies a filter choice and reloads from page 1. Each branch resets pageCount and
	 * isNoMoreData first, so parseCourses clears the old list instead of appending to it.
	 */
	public void handleMsg(Message msg) {
		if (msg.what == 0) {
			// Time choices carry type 0 or 1. Phase choices carry no bundle and so also read as 0.
			// The filterType != 4 test keeps them out of this branch.
			if (msg.getData().getInt("type") == 0 && filterType != 4 || msg.getData().getInt("type") == 1 && filterType != 4) {
				String timeString = msg.getData().getString("time");
				String id = msg.getData().getString("id");
				// Either time placeholder removes the time filter and puts back the default label
				// and flag.
				if ("startdate_between=-3".equals(id) || "startdate_ym=-4".equals(id)){
					loadTime.clear();
					time_tv.setText(getResources().getString(R.string.time));
					flag = 1;
                    time_tv.setTextColor(getResources().getColor(R.color.darkgray));
				}else {
					loadTime.clear();
					loadTime.add(id);
					time_tv.setText(timeString);
				}

				filter_time.setBackgroundResource(R.color.white);
				// These nulls drop only filters whose list is empty, because ajaxLoadList takes
				// collegeParam and teacherParam from loadTime and loadTeacher again. seriesParam
				// is left alone, so the series and phase choice persists.
				collegeParam = null;
				phaseParam = null;
				teacherParam = null;
				detailIsShow = false;
				ll_time.setVisibility(View.GONE);
				img1.setBackgroundResource(R.drawable.intail_down);
				pageCount = 1;
				isNoMoreData = false;
				ajaxLoadList();
			}else if (msg.getData().getInt("type") == 3){
				String teacherString = msg.getData().getString("time");
				String id =  msg.getData().getString("id");
				// The teacher placeholder clears the teacher filter. Any other id becomes the
				// single entry in loadTeacher.
				if ("teacher_id=-2".equals(id)){
					loadTeacher.clear();
					teacherParam = null;
					teacher_tv.setText(getResources().getString(R.string.teacher));
					teacher_tv.setTextColor(getResources().getColor(R.color.darkgray));
				}else {
					loadTeacher.clear();
					teacher_tv.setText(teacherString);
					loadTeacher.add(id);
				}
				filter_teacher.setBackgroundResource(R.color.white);
				emotionIsShow = false;
				ll_teacher.setVisibility(View.GONE);
				img2.setBackgroundResource(R.drawable.intail_down);
				pageCount = 1;
				isNoMoreData = false;
				ajaxLoadList();
			} else if (filterType == 4) {
				ll_college.setVisibility(View.GONE);
				filter_college.setBackgroundResource(R.color.white);
				img0.setBackgroundResource(R.drawable.intail_down);
				schoollistIsShow = false;
				pageCount = 1;
				isNoMoreData = false;
				ll_teacher.setVisibility(View.GONE);
				ajaxLoadList();
				collegeParam = null;
				phaseParam = null;
				teacherParam = null;
			}
		}
	}

	/**
	 * Sorts the list in place in ascending getOrderby order with a bubble sort over n-1 passes.
	 * Items swap only when strictly greater, so equal keys keep their order. For example, [3,1,2]
	 * becomes [1,3,2] and then [1,2,3] in the first pass. A placeholder with orderby 0 stays ahead
	 * of entries with larger values.
	 */
	public void getList(List<CourseBean> list) {
		CourseBean tempProperty; // 记录临时中间值
		for (int out = 0; out < list.size() - 1; out++) { // 外循环控制排序趟数
			for (int in = 1; in < list.size() - out; in++) {// 内循环控制每一趟排序多少次
				if (list.get(in - 1).getOrderby()
						.compareTo(list.get(in).getOrderby()) > 0) {
					tempProperty = list.get(in - 1);
					list.set(in - 1, list.get(in));
					list.set(in, tempProperty);
				}
			}

		}
	}

	public ProgressBar list_progressBar;
	public TextView coupon_tv;
	public boolean isLoadingMore = false;

	public CourseAdapter adapter;

	public int winHeight;

	public int winWidth;
	public Context context;

	/**
	 * Parses one page into courses. Page 1 replaces the list, and later pages append to it. A
	 * course is skipped if courses already contains an equal one, which depends on Course.equals.
	 */
	public final void parseCourses(JSONArray jsons) {
		try {
            if (pageCount == 1) {
                courses.clear();
            }
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(
                    DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            if (jsons.length() > 0) {
                for (int i = 0; i < jsons.length(); i++) {
                    Course course = objectMapper.readValue(
                            jsons.getJSONObject(i).toString(), Course.class);
                    if (!courses.contains(course)) {
                        courses.add(course);
                    }
                }
                list_progressBar.setVisibility(View.GONE);
                coupon_tv.setVisibility(View.GONE);
            } else {
                //到最后一页 如果没有数据
                if (pageCount == 1){
                    list_progressBar.setVisibility(View.GONE);
                    coupon_tv.setVisibility(View.VISIBLE);
                    coupon_tv.setText(getString(R.string.mima_course_class));
                    hideFooter();
                }else {
                    isNoMoreData = true;
                    mFooterMoreTv.setVisibility(View.VISIBLE);
                    mFooterPb.setVisibility(View.GONE);
                    mFooterMoreTv.setText(getString(R.string.message_board_no_more_data));
                }
            }
            isLoadingMore = false;
            // The filter options are rebuilt after every successfully parsed page, including
            // load-more pages.
            getAllList();
        } catch (Exception e) {
            hideFooter();
            isLoadingMore = false;
            if (pageCount > 1) {
                --pageCount;
            }
            e.printStackTrace();
        }
    }

	public boolean isNoMoreData = false;

	public final void hideFooter() {
		mFooterPb.setVisibility(View.GONE);
		mFooterMoreTv.setVisibility(View.GONE);
	}

	public List<CourseBean> months = new ArrayList<>();
	/**
	 * Indexes into series and phases, counting the placeholder at index 0. A selectedPhase of -1
	 * means no phase row is checked.
	 */
	public int selectedSeries = 0;
	public int selectedPhase = 0;

	/**
	 * Refills the time and teacher option lists. Each list first gets a placeholder whose
	 * total_type and id produce the clearing ids that handleMsg checks. Note where each object
	 * goes: loadTimeData goes into teacher, loadTimeDataMonth into between, and loadTeacherData
	 * into months.
	 */
	public void getAllList() {
        months.clear();
        between.clear();
        teacher.clear();

        loadCity = new CourseBean();
        loadTimeData = new CourseBean();
        loadTimeDataMonth = new CourseBean();
        loadTeacherData = new CourseBean();

        loadCity.setCount(0);
        loadCity.setId("-1");
        loadCity.setName(getResources().getString(R.string.no_control));
        loadCity.setTotal_type("city_id");
        loadCity.setOrderby(0);

        loadTimeData.setCount(0);
        loadTimeData.setId("-2");
        loadTimeData.setName(getResources().getString(R.string.no_control));
        loadTimeData.setTotal_type("teacher_id");
        loadTimeData.setOrderby(0);

        loadTimeDataMonth.setCount(0);
        loadTimeDataMonth.setId("-3");
        loadTimeDataMonth.setName(getResources().getString(R.string.no_control));
        loadTimeDataMonth.setTotal_type("startdate_between");
        loadTimeDataMonth.setOrderby(0);

        loadTeacherData.setCount(0);
        loadTeacherData.setId("-4");
        loadTeacherData.setName(getResources().getString(R.string.no_control));
        loadTeacherData.setTotal_type("startdate_ym");
        loadTeacherData.setOrderby(0);

        months.add(loadTeacherData);
        between.add(loadTimeDataMonth);
        teacher.add(loadTimeData);
        // Notifies at once, so an open panel shows only its placeholder while the totals request
        // runs.
        filterAdapter.notifyDataSetChanged();
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/activity/get/total/"
                + CrashApplication.getInstance().getMemberId() + "/"
                + companyId + "/" + getCitySubject);
        new AuthRequest(context, Request.Method.GET, url, "",
                false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(
                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false);
                    JSONArray jsonArray = new JSONArray(response);
                    String json = "";
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            json = jsonArray.getJSONObject(i).toString();
                            CourseBean data = objectMapper.readValue(json, CourseBean.class);
                            // Each entry is routed to a list by its total_type. Entries with any
                            // other type are dropped.
                            if ("startdate_ym".equals(data.getTotal_type())) {
                                months.add(data);
                            } else if ("startdate_between".equals(data.getTotal_type())) {
                                between.add(data);
                            }
                            else if ("teacher_id".equals(data.getTotal_type())) {
                                teacher.add(data);
                            }
                        }
                        //排序
                        getList(months);
                        getList(between);
                        getList(teacher);

                        Log.i("","m="+months.size()+",b="+between.size()+",t="+teacher.size());

                        // Only the current filterAdapter is refreshed. The other lists are shown
                        // with their new contents when their panel next creates an adapter.
                        filterAdapter.notifyDataSetChanged();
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
	 * Records which panel a choice belongs to: 0 time ranges, 1 months, 3 teachers, 4 college.
	 * FilterAdapter and handleMsg both read it.
	 */
	public int filterType = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
                checkCertification();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this activity's start and stop to Countly so it can track sessions.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Placeholder options rebuilt by getAllList on each call.
     */
    public CourseBean loadCity, loadTimeData, loadTimeDataMonth, loadTeacherData;

    /**
     * The last series and phase indexes committed by a phase tap. CollegeAdapter uses them to
     * restore the check mark when the user goes back to that series.
     */
    public int lastSeries = 0;
    public int lastPhase = 0;
    /**
     * Stays false until checkContact gets code 0. The enroll button opens enrollment only while it
     * is true.
     */
    public boolean isContactValid = false;

    /**
     * Sets isContactValid from the contact lookup: code 0 makes it true, and any other code or a
     * parse error makes it false. A network error leaves it unchanged.
     */
    public final void checkContact() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/ec/contact/myself/"
                + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "contact_myself", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getInt("code") == 0) {
                        isContactValid = true;
                    } else {
                        isContactValid = false;
                    }
                } catch (Exception e) {
                    isContactValid = false;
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
     * Runs the steps before enrollment is allowed. A member who is certified and has a verified
     * phone goes on to checkContact. A member who is certified but not verified is sent to phone
     * verification with an empty phone number. A member who is not certified is sent to the apply
     * dialog. Both screens are started for a result with request 1, which onActivityResult uses to
     * continue.
     */
    public final void checkCertification() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/member/certification/status/"
                + CrashApplication.getInstance().getUid());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "certification_status", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.getBoolean("isCertification")) {
                            if (data.getBoolean("isMobileValidate")) {
                                checkContact();
                            } else {
                                Member member = new Member();
                                member.setId(CrashApplication.getInstance().getUid());
                                member.setMobilephone("");
                                Intent intent = new Intent(context, PhoneCheckActivity.class);
                                intent.putExtra("member", member);
                                intent.putExtra("from", 1);
                                intent.putExtra("title", "手机验证");
                                startActivityForResult(intent, 1);
                            }
                        } else {
                            Intent intent = new Intent(context,
                                    MemeberApplyDialogActivity.class);
                            intent.putExtra("from", 1);
                            startActivityForResult(intent, 1);
                        }
                    } else {
                        // A non-zero code shows the server's message and stops the chain without
                        // changing isContactValid.
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    isContactValid = false;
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
