/*
 * Shows a month calendar of courses for the signed-in user, with that month's course list below it
 * and drop-down filters for month and city. When CalendarController reports a month change, the
 * listener stores year and month, and requestCalendar fetches that month's courses (filtered by
 * cityId when one is chosen) and calls getCity to reload the city filter. populateCourses turns
 * the response into four index-aligned lists (courses, dates, days, tags), and buildDayMap folds
 * days and tags into a per-date JSON map that is handed to CollapseCalendarView. Picking a
 * calendar date scrolls the list to that date's first course. Tapping a course either returns it
 * to the caller or opens its detail screen.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.DateUtils;
import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.course.EbillAddActivity;
import net.syrivik.mima96.activity.course.V9ActivityDetailActivity;
import net.syrivik.mima96.calendar.CollapseCalendarView;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.CourseBean;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;

import net.syrivik.mima96.calendar.CalendarController;

public class V9CalendarCouseActivity extends Activity {
	public String tag = this.getClass().getSimpleName();
	public ListView courseListView;
	public TextView todayTv;
	public TextView titleTv;
	public TextView selectCityTv;
	public CourseAdapter courseAdapter;
	public SimpleDateFormat monthDayFormat;
	public SimpleDateFormat dayFormat;
	public SimpleDateFormat dateFormat;
	public View nullView;
	public View nullCityView;
	public LayoutInflater inflater;
	public boolean loaded = false;
	public CollapseCalendarView calendarView;
	public CalendarController calendarController;
	public int defaultCount = 5;
	/**
	 * courses, dates, days and tags are parallel lists: index i of each describes the same course
	 * in server order. They are cleared and appended together in populateCourses, and the adapters
	 * and buildDayMap index them with a shared position.
	 */
	public List<Course> courses = new ArrayList<Course>();
	public List<String> dates = new ArrayList<String>();
	public List<Integer> days = new ArrayList<Integer>();
	public List<String> tags = new ArrayList<String>();
	/**
	 * Month names for the month drop-down; a row's position plus one is the month number that the
	 * date list's click handler selects.
	 */
	public String[] months = new String[] { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };
	public ListView dateListView;
	public ListView cityListView;
	public CityAdapter cityAdapter;
	public LinearLayout dataLayout;
	public LinearLayout cityLayout;
	public ImageView dateArrowIv;
	public ImageView cityArrowIv;
	public List<CourseBean> cityBeans = new ArrayList<CourseBean>();
	/**
	 * One reused entry that getCity resets and puts first in cityBeans with an empty id and the
	 * summed count, so choosing it requests every city.
	 */
	public CourseBean selectedCity = new CourseBean();
	public boolean isNextYear; //判断是不是下一年的1月份
	public boolean isToday; //判断是不是今天
	public int todayDay; //有日期的订单按照日期高亮，把今天的日期置顶 代表今天的日期
	public boolean isNotPastYear; //判断切换的时间是不是超过此年
	public byte monthState;    //月份不同的状态 0代表过去的月份  1代表此月 2代表未来的一个月
	/**
	 * Both are cut from LocalDate.toString(), so month keeps two digits such as "03", and
	 * requestCalendar and getCity join them into text like "202403".
	 */
	public String year; //选择的具体是哪一年
	public String month; //选择的具体是哪一月
	public ImageView todayIv;
	public TextView noCourseTv;
	public LinearLayout loadingLayout;
	public TextView calendarYmTv;
	/**
	 * Maps each "yyyy-MM-dd" date of the shown month to a small JSON object. It stays null until
	 * buildDayMap first runs.
	 */
	public JSONObject dayData;
	public boolean isDateListOpen; // 日期是否展开
	public boolean isCityListOpen = false; // 城市是否展开
	public String cityId = ""; //城市ID
	/**
	 * Start dates already seen in the current response, used to flag the first course of each
	 * date.
	 */
	public HashSet<String> startDateSet = new HashSet<>();
	public String lastStartDate = "";
	/**
	 * Intent extra; the value "ebill" makes a course tap return the course as a result instead of
	 * opening its details.
	 */
	public String from;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v9_calendar_couse);
		
		inflater = LayoutInflater.from(this);
		
		courseListView = (ListView) findViewById(R.id.calendar_lv);
		dateListView = (ListView) findViewById(R.id.date_listview);
		cityListView = (ListView) findViewById(R.id.city_listview);
		dataLayout = (LinearLayout) findViewById(R.id.ll_data_lv);
		cityLayout = (LinearLayout) findViewById(R.id.ll_city_lv);
		dateArrowIv = (ImageView) findViewById(R.id.image0);
		cityArrowIv = (ImageView) findViewById(R.id.image1);
		todayIv = (ImageView) findViewById(R.id.today_iv);

		nullView = (View) findViewById(R.id.null_view);
		nullCityView = (View) findViewById(R.id.null_city);
		titleTv = (TextView) findViewById(R.id.txtAppTitle);
		todayTv = (TextView) findViewById(R.id.today_tv);
		selectCityTv = (TextView) findViewById(R.id.select_city);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		noCourseTv = (TextView) findViewById(R.id.no_course);
		calendarYmTv = (TextView) findViewById(R.id.calendar_ym);
		// All three formatters are pinned to GMT+08:00, so the keys and labels they format do not
		// follow the device zone. getWeekOfDate, by contrast, uses the default-zone Calendar.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		monthDayFormat = new SimpleDateFormat("MM.dd");
		monthDayFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		dayFormat = new SimpleDateFormat("dd");
		dayFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		calendarView = (CollapseCalendarView) findViewById(R.id.calendar);
		calendarView.setup();
		
		// The controller starts on today in MONTH state and can move from year 100 of today's date
		// to one hundred years ahead.
		calendarController = new CalendarController(LocalDate.now(), CalendarController.State.MONTH, LocalDate.now().withYear(100), LocalDate.now().plusYears(100));
		courseAdapter = new CourseAdapter();
		courseListView.setAdapter(courseAdapter);

		// Listeners are bound before calendarView.init, so the month-change listener is already
		// registered on the controller that init receives.
		bindListeners();
		dateListView.setAdapter(new MonthAdapter());
		cityAdapter = new CityAdapter();
		cityListView.setAdapter(cityAdapter);
		todayDay = LocalDate.now().getDayOfMonth();
		// dayData is still null at this point; buildDayMap later supplies the real map and calls
		// init again with the same controller.
		calendarView.setArrayData(dayData);
		calendarView.init(calendarController);
		from = getIntent().getStringExtra("from");


		initSystemBar();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Empties the shared lists and detaches adapters and the month listener, so no callback
		// keeps using views after destruction.
		courses.clear();
		dates.clear();
		days.clear();
		
		dayData = null;
		courseListView.setAdapter(null);
		dateListView.setAdapter(null);
		cityListView.setAdapter(null);
		calendarController.setOnMonthChangeListener(null);
		courseAdapter = null;
		months = null;
		calendarView.clearAnimation();
		calendarView = null;
		calendarController = null;
		monthDayFormat = null;
		dayFormat = null;
		dateFormat = null;
		inflater = null;
		
		// Cancels pending Volley requests on the shared queue that carry this activity's simple
		// class name as their tag.
		CrashApplication.getHttpQueue().cancelAll(tag);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Countly session tracking is started here and stopped in onStop, keeping the two calls
		// paired with the visible lifetime.
		Countly.sharedInstance().onStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();

		Countly.sharedInstance().onStop();
	}
	
	public final void bindListeners() {
		// The shortcut jumps the calendar to today's date; the month listener hides it while the
		// current month is already shown.
		todayTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calendarView.selectDate(LocalDate.now().toString());
			}
		});

		// The title and the date arrow have identical handlers. isDateListOpen and isCityListOpen
		// mirror the two panels' visibility, and closing the date panel also closes a visible city
		// panel and flips its flag, so both flags stay in step.
		titleTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isDateListOpen) {
					isDateListOpen = !isDateListOpen;
					dataLayout.setVisibility(View.GONE);
					dateArrowIv.setBackgroundResource(R.mipmap.icon_filter_down);
					if(cityLayout.getVisibility() == View.VISIBLE) {
						cityLayout.setVisibility(View.GONE);
						isCityListOpen = !isCityListOpen;
						cityArrowIv.setBackgroundResource(R.mipmap.icon_filter_down);
					}
				}else {
					isDateListOpen = !isDateListOpen;
					dataLayout.setVisibility(View.VISIBLE);
					dateArrowIv.setBackgroundResource(R.mipmap.icon_filter_up);
				}
			}
		});

		dateArrowIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDateListOpen) {
					isDateListOpen = !isDateListOpen;
					dataLayout.setVisibility(View.GONE);
					dateArrowIv.setBackgroundResource(R.mipmap.icon_filter_down);
					if(cityLayout.getVisibility() == View.VISIBLE) {
						cityLayout.setVisibility(View.GONE);
						isCityListOpen = !isCityListOpen;
						cityArrowIv.setBackgroundResource(R.mipmap.icon_filter_down);
					}
				} else {
					isDateListOpen = !isDateListOpen;
					dataLayout.setVisibility(View.VISIBLE);
					dateArrowIv.setBackgroundResource(R.mipmap.icon_filter_up);
				}
			}
		});
		// The city arrow and city label mirror the date toggles: closing the city panel also
		// closes a visible date panel and resets its flag and arrow.
		cityArrowIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCityListOpen) {
					isCityListOpen = !isCityListOpen;
					cityLayout.setVisibility(View.GONE);
					cityArrowIv.setBackgroundResource(R.mipmap.icon_filter_down);
					if(dataLayout.getVisibility() == View.VISIBLE) {
						dataLayout.setVisibility(View.GONE);
						isDateListOpen = !isDateListOpen;
						dateArrowIv.setBackgroundResource(R.mipmap.icon_filter_down);
					}
				} else {
					isCityListOpen = !isCityListOpen;
					cityLayout.setVisibility(View.VISIBLE);
					cityArrowIv.setBackgroundResource(R.mipmap.icon_filter_up);
				}
			}
		});
		selectCityTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCityListOpen) {
					isCityListOpen = !isCityListOpen;
					cityLayout.setVisibility(View.GONE);
					cityArrowIv.setBackgroundResource(R.mipmap.icon_filter_down);
					if(dataLayout.getVisibility() == View.VISIBLE) {
						dataLayout.setVisibility(View.GONE);
						isDateListOpen = !isDateListOpen;
						dateArrowIv.setBackgroundResource(R.mipmap.icon_filter_down);
					}
				} else {
					isCityListOpen = !isCityListOpen;
					cityLayout.setVisibility(View.VISIBLE);
					cityArrowIv.setBackgroundResource(R.mipmap.icon_filter_up);
				}
			}
		});
		// Tapping the empty area under a panel closes only that panel, leaving the other one
		// alone.
		nullView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDateListOpen) {
					isDateListOpen = !isDateListOpen;
					dataLayout.setVisibility(View.GONE);
					dateArrowIv.setBackgroundResource(R.mipmap.icon_filter_down);
				}
			}
		});
		nullCityView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCityListOpen) {
					isCityListOpen = !isCityListOpen;
					cityLayout.setVisibility(View.GONE);
					cityArrowIv.setBackgroundResource(R.mipmap.icon_filter_down);
				}
			}
		});
		dateListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("calendar.ym", year + (position + 1));
				// The month number is position + 1 with no zero padding, so position 2 in year
				// "2024" selects "2024-3-01". The panel then closes and its flag flips back.
				calendarView.selectDate(year + "-"+(position + 1) + "-01");
				isDateListOpen = !isDateListOpen;
				dateArrowIv.setBackgroundResource(R.mipmap.icon_filter_down);
				dataLayout.setVisibility(View.GONE);
			}
		});
		cityListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The label always updates, but a new request goes out only when the chosen id
				// differs from cityId. The leading "全部" entry carries an empty id, which requests
				// every city.
				selectCityTv.setText(cityBeans.get(position).getName());
				if(cityId != cityBeans.get(position).getId()) {
					cityId = cityBeans.get(position).getId();
					requestCalendar();
				}
				isCityListOpen = !isCityListOpen;
				cityArrowIv.setBackgroundResource(R.mipmap.icon_filter_down);
				cityLayout.setVisibility(View.GONE);
			}
		});
		calendarController.setOnMonthChangeListener(new CalendarController.OnMonthChangeListener() {
			
			@Override
			public void onMonthChange(String ym, LocalDate date) {
				titleTv.setText(ym);
				// For a date of 2024-03-15 the text "2024-03-15" gives month "03" (between the
				// first and last '-') and year "2024", and the header reads "2024年3月".
				month = date.toString().substring(date.toString().indexOf("-") + 1, date.toString().lastIndexOf("-"));
				year = date.toString().substring(0,date.toString().indexOf("-"));
				calendarYmTv.setText(year + "年" + Integer.valueOf(month) + "月");
				// True only when today is in December and the shown month is January of the next
				// year, for example today 2024-12-10 with 2025-01 shown. populateCourses needs
				// this because its month+1 test would compare against 13.
				isNextYear = LocalDate.now().getMonthOfYear() == 12 && Integer.parseInt(month) == 1 && (Integer.parseInt(year) - LocalDate.now().getYear()) == 1;
				// Every month change reloads both the course list and the city filter for the new
				// month.
				requestCalendar();
				// Hides the "today" shortcut while the current month of the current year is shown,
				// and shows it for any other month.
				if(LocalDate.now().toString().substring(LocalDate.now().toString().indexOf("-") + 1, LocalDate.now().toString().lastIndexOf("-")).equals(month) && LocalDate.now().getYear() == date.getYear()) {
					todayTv.setVisibility(View.GONE);
					todayIv.setVisibility(View.GONE);
				}else {
					todayTv.setVisibility(View.VISIBLE);
					todayIv.setVisibility(View.VISIBLE);
				}
				// isToday compares the full date, so it holds only when the controller reports
				// exactly today's date.
				if(LocalDate.now().toString().equals(date.toString())) {
					isToday = true;
				} else {
					isToday = false;
				}
				if(LocalDate.now().getYear() <= date.getYear()) {
					isNotPastYear = true;
				} else {
					isNotPastYear = false;
				}
				// With today 2024-05-20: 2024-05 gives 1; 2024-07 gives 2; 2025-02 gives 2 through
				// the year test; 2024-03 and 2023-12 give 0.
				if(LocalDate.now().getYear() == date.getYear() && LocalDate.now().getMonthOfYear() == date.getMonthOfYear()) {
					monthState = 1;  //代表此月
				} else if((isNotPastYear && LocalDate.now().getMonthOfYear() < date.getMonthOfYear())
						|| LocalDate.now().getYear() < date.getYear()){
					monthState = 2;  //代表未来的月
				} else {
					monthState = 0;
				}

			}
		});
		calendarView.setDateSelectListener(new CollapseCalendarView.OnDateSelectListener() {

			@Override
			public void onDateSelected(LocalDate date) {
				// A linear search over dates where the first match wins, so the list lands on the
				// first course of that date. A date with no course leaves the scroll position
				// unchanged.
				for (int i=0; i<dates.size(); i++) {
					if (dates.get(i).equals(date.toString())) {
						courseListView.setSelection(i);
						return;
					}
				}
			}
		});
		calendarView.setTitleClickListener(new CollapseCalendarView.OnTitleClickListener() {
			
			@Override
			public void onTitleClick() {
				
			}
		});
		
		courseListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Courses whose is_webcast is "1" ignore taps entirely.
				if (courses.get(position).getIs_webcast() != null && "1".equals(courses.get(position).getIs_webcast())) {
					return;
				}
				// In ebill mode the course, its position, id and title go back under result code
				// 3, and the screen finishes. Otherwise a COURSE_DETAIL event with source
				// "calendar" is recorded and the detail screen opens with the course as the
				// "activity" extra.
				if (from != null && "ebill".equals(from)) {
					Intent intent = new Intent(getApplicationContext(), EbillAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putInt("coursescenceActid", courses.get(position).getId());
					bundle.putString("coursescenceTitle",courses.get(position).getTitle());
					bundle.putSerializable("activity",(Serializable) courses.get(position));
					intent.putExtras(bundle);
					Log.d("---position---",""+position);
					V9CalendarCouseActivity.this.setResult(3,intent);
					finish();
				} else {
					final Map<String, Object> segmentation = new HashMap<String, Object>();
					segmentation.put("appVersion", "Android" + CrashApplication.version);
					segmentation.put("appPlat", "Android");
					segmentation.put("countlySource", "calendar");
					Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", segmentation, 1);
					Intent intent = new Intent(V9CalendarCouseActivity.this, V9ActivityDetailActivity.class);
					intent.putExtra("activity", (Serializable) courses.get(position));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
	}
	
	public final void buildDayMap() {
		// Builds dayData for the shown month by walking 31 consecutive dates from the 1st. Each
		// date's value is an empty object unless days holds that day number; then "list" is 1 for
		// "new", 2 for "hot" and 3 for any other tag. It needs year and month set and must run
		// after days and tags are filled.
		Calendar theDay = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));  //定义日期实例
		// Calendar months are zero-based, so month "03" is set as 2.
		theDay.set(Integer.parseInt(year), Integer.parseInt(month)-1, 1);  //设置日期
		
		dayData = new JSONObject();
		try {
			int i=1;
			// The loop always runs 31 passes. In a 30-day month such as April, the last pass
			// writes the key for 1 May with i = 31, which matches only a course on a 31st.
			while (i<32) {
				// This local map shadows the field; the field is written through this.dayData
				// below.
				JSONObject dayData = new JSONObject();
				for (int j=0; j<days.size(); j++) {
					if (i == days.get(j)) {
						// Only the first course on a day decides its mark because of the break.
						// For example, days [3, 3, 7] with tags ["hot", "new", "null"] give day 3
						// the value 2 and day 7 the value 3.
						dayData.put("list", "new".equals(tags.get(j)) ? 1 : ("hot".equals(tags.get(j)) ? 2 : 3));
						break;
					}
				}
				this.dayData.put(dateFormat.format(theDay.getTime()), dayData);
				theDay.add(Calendar.DATE, 1);
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The finished map is pushed to the view, and init is called again with the same
		// controller so the view picks it up.
		calendarView.setArrayData(dayData);
		calendarView.init(calendarController);
	}

	public final void populateCourses(JSONArray array) {
		// Each response replaces the whole month, so all parallel lists and the first-day set are
		// emptied first.
		courses.clear();
		dates.clear();
		days.clear();
		tags.clear();
		startDateSet.clear();
		
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			// M is both the half-month cut-off for today and the 15-day tag window in the current
			// month; N sets the window into the next month.
			int M = 15;//折半日期
			int N = 30;//最大日期

			int length = array.length();
			// An empty list hides the course list, shows the no-course message and returns before
			// buildDayMap and the adapter refresh run.
			if(length == 0) {
				courseListView.setVisibility(View.GONE);
				noCourseTv.setVisibility(View.VISIBLE);
				noCourseTv.setText("这个月份还没有课程，敬请期待！");
				return;
			} else {
				courseListView.setVisibility(View.VISIBLE);
				noCourseTv.setVisibility(View.GONE);
			}
			int now = LocalDate.now().getDayOfMonth();
			boolean flag = false; //判断日期处于前半个月还是后半个月
			// flag is true when today is after the 15th, which is the only time the next month's
			// early courses get tags.
			if(now > M) {
				flag = true;
			} else {
				flag = false;
			}
			for (int i=0; i<length; i++) {
				Course course = mapper.readValue(array.getJSONObject(i).toString(), Course.class);
				// startdate is split at the first space, so "2024-03-05 09:00" keys as
				// "2024-03-05". Only the first course with a given date, in response order, gets
				// isFirstDay.
				if (!startDateSet.contains(course.getStartdate().split(" ")[0])) {
					course.setIsFirstDay(true);
					startDateSet.add(course.getStartdate().split(" ")[0]);
				} else {
					course.setIsFirstDay(false);
				}
				courses.add(course);
				lastStartDate = course.getStartdate().split(" ")[0];
				dates.add(lastStartDate);
				// The day number is parsed after the last '-', so "2024-03-05" stores 5.
				days.add(Integer.parseInt(lastStartDate.substring(lastStartDate.lastIndexOf("-") + 1)));

				// Every branch below adds exactly one tag per course, which keeps tags aligned
				// with days and courses.
				final boolean b = year.equals(String.valueOf(LocalDate.now().getYear()));
				//日期是跟随着当前月份进行赋值的
				if(b && Integer.parseInt(month) == LocalDate.now().getMonthOfYear()) {//代表现在处于此月查询
					//根据phase进行赋值

					if("1".equals(course.getPhase())) {//预备
						// In the current month, a course is tagged only if its day falls from
						// today to 15 days later; with today the 10th that is days 10 to 25. Phase
						// "1" gives "new", the listed running phases give "hot", and other phases
						// give "null".
						if(days.get(i) - now >= 0 && days.get(i) - now <= M) {
							tags.add("new");
						}else{
							tags.add("null");
						}
					} else if("2".equals(course.getPhase()) || "117".equals(course.getPhase()) || "96".equals(course.getPhase()) || "3".equals(course.getPhase()) || "111".equals(course.getPhase()) || "-201".equals(course.getPhase())) {//开课中
						if(days.get(i) - now >= 0 && days.get(i) - now <= M) {
							tags.add("hot");
						}else{
							tags.add("null");
						}
					}
					else {
						tags.add("null");
					}
				} else if(year.equals(String.valueOf(LocalDate.now().getYear()))
						&& Integer.parseInt(month) == LocalDate.now().getMonthOfYear() + 1 && flag) {//代表现在此月后半个月查询
					// For next month after the 15th, the window is day ≤ 30 − today; with today
					// the 20th, days 1 to 10 of next month get phase tags.
					if(days.get(i) <= (N - now)) {
						if("1".equals(course.getPhase())) {//预备
							tags.add("new");
						} else if("2".equals(course.getPhase()) || "117".equals(course.getPhase()) || "96".equals(course.getPhase()) || "3".equals(course.getPhase()) || "111".equals(course.getPhase()) || "-201".equals(course.getPhase())) {//开课中
							tags.add("hot");
						}
						else {
							tags.add("null");
						}
					}else{
						tags.add("null");
					}

				} else if(isNextYear && flag) {//代表下年1月
					// January of next year uses the same window, as the month+1 branch cannot
					// match when today is in December.
					if(days.get(i) <= (N - now)) {
						if("1".equals(course.getPhase())) {//预备
							tags.add("new");
						} else if("2".equals(course.getPhase()) || "117".equals(course.getPhase()) || "96".equals(course.getPhase()) || "3".equals(course.getPhase()) || "111".equals(course.getPhase()) || "-201".equals(course.getPhase())) {//开课中
							tags.add("hot");
						}
						else {
							tags.add("null");
						}
					}else{
						tags.add("null");
					}
				} else {
					// Any other month tags every course "null", which buildDayMap turns into 3.
					tags.add("null");
				}
			}

			// buildDayMap has to follow the loop because it reads the finished days and tags.
			buildDayMap();

			courseAdapter.notifyDataSetChanged();

			//刚进来自动置顶今天的日期
			if(isNotPastYear && monthState == 1) {
				// Only for the current month: scrolls to the first course whose day is at least
				// todayDay, which was captured in onCreate.
				for (int i=0; i<days.size(); i++) {
					if (days.get(i) >= todayDay) {
						courseListView.setSelection(i);
						return;
					}
				}
			}

		} catch (Exception e) {
			// A parse failure stops the loop; the lists keep the entries added before it, and
			// buildDayMap and the adapter refresh are skipped.
			e.printStackTrace();
		}
	}
	
	public final void requestCalendar() {
		// The course list stays hidden behind the loading layout until a code-0 success shows it
		// again. Errors and non-zero codes leave it hidden.
		courseListView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		noCourseTv.setVisibility(View.GONE);
		String url = "";
		// The path ends with the uid and year+month, for example ".../<uid>/202403". A chosen city
		// is appended as the city_id query parameter.
		if(cityId == "") {
			url = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/activity/calendar/list/" + CrashApplication.getInstance().getUid() + "/" + year + month);
		}else {
			url = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/activity/calendar/list/" + CrashApplication.getInstance().getUid() + "/" + year + month + "?city_id=" + cityId);
		}

		Log.i("cal.ym=",year + month);
		Log.i("cal.url=",url);

		// On error the spinner hides and a network toast appears. On success with code 0,
		// data.list goes to populateCourses; other codes toast the server message, and a parse
		// failure toasts a loading error.
		new AuthRequest(getApplicationContext(), Request.Method.GET, url, "calendar_list", false) {

			@Override
			public void onError(VolleyError error) {
				loadingLayout.setVisibility(View.GONE);
				ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.base_mesh_issue));
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				loadingLayout.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(response);
					if (json.getInt("code") == 0) {
						courseListView.setVisibility(View.VISIBLE);
						JSONArray array = json.getJSONObject("data").getJSONArray("list");
						populateCourses(array);
					} else {
						Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.loading_error));
				}
			}
		};
		
		// getCity runs right after the calendar request is built, so every month change or city
		// pick also reloads that month's city list.
		getCity();
	}

	public void initSystemBar() {
		StatusBarHelper.setStatusBar(V9CalendarCouseActivity.this, true);
	}

	//防止改变系统字体大小导致页面异常
	@Override
	public Resources getResources() {//还原字体大小
		// Whenever the configuration's fontScale is not 1.0, it is reset to 1.0 and the resources
		// are updated in place, so text sizes ignore the system font setting for this screen.
		Resources resources = super.getResources();
		if (resources != null && resources.getConfiguration() != null
				&& resources.getConfiguration().fontScale != 1.0f) {
			Configuration configuration = resources.getConfiguration();
			configuration.fontScale = 1.0f;
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		}
		return resources;
	}

	/**
	 * Renders one row per entry in courses, reading the flags and today state that the month
	 * listener set.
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

		/**
		 * Caches the row's views. topDefault and bottomDefault keep the layout's original icons so
		 * a recycled row can be restored before it is restyled.
		 */
		public class CourseHolder {
			public RelativeLayout titleRl, dateRl;
			public ImageView centerIv, imView, lineIv, bottomIv, tagIv, topIv;
			public TextView stateTv, spareTv, teacherTv, cityTv, dateTv, weekTv;

			public LinearLayout centerLayout, bottomLayout;
			public LinearLayout topLayout;
			public Drawable topDefault, bottomDefault;

			public CourseHolder(View view) {
				titleRl = (RelativeLayout) view.findViewById(R.id.title_rl);
				centerIv = (ImageView) view.findViewById(R.id.center);
				imView = (ImageView) view.findViewById(R.id.im_view);
				lineIv = (ImageView) view.findViewById(R.id.line_iv);
				bottomIv = (ImageView) view.findViewById(R.id.bottom_iv);
				tagIv = (ImageView) view.findViewById(R.id.tag_calender);
				topIv = (ImageView) view.findViewById(R.id.top_iv);
				topDefault = topIv.getDrawable();
				bottomDefault = bottomIv.getDrawable();
				centerLayout = (LinearLayout) view.findViewById(R.id.ll_center);
				bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
				topLayout = (LinearLayout) view.findViewById(R.id.ll_top);
				stateTv = (TextView) view.findViewById(R.id.order_state_tvover);
				teacherTv = (TextView) view.findViewById(R.id.teacher_tv);
				cityTv = (TextView) view.findViewById(R.id.city_tv);
				dateRl = (RelativeLayout) view.findViewById(R.id.date_rl);
				dateTv = (TextView) view.findViewById(R.id.date_tv);
				weekTv = (TextView) view.findViewById(R.id.week_tv);
			}
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			CourseHolder holder;
			// Rows are recycled: a new view is inflated only when none is passed in, and its
			// holder travels in the view tag.
			if (view == null) {
				view = inflater.inflate(R.layout.v9_calendar_item, null);
				holder = new CourseHolder(view);
				view.setTag(holder);
			} else {
				holder = (CourseHolder) view.getTag();
			}

			Course course = courses.get(position);

			//根据数据的首日进行日期赋予
			int day = Integer.valueOf(course.getStartdate().split(" ")[0].split("-")[2]);
			String s = course.getStartdate().split(" ")[0].split("-")[1];
            String s1 = course.getStartdate().split(" ")[0].split("-")[2];
			// Weekday text comes from the course's startdate through getWeekOfDate.
			String week = getWeekOfDate(DateUtils.parseDateOnly(course.getStartdate()));

			// Integer.valueOf drops a leading zero, so "05" shows as "5".
			holder.dateTv.setText(String.valueOf(Integer.valueOf(s1)));
			// The date block shows only on a date's first course. INVISIBLE rather than GONE keeps
			// its space, so rows of the same date stay aligned.
			if(course.getIsFirstDay()) {
				holder.dateRl.setVisibility(View.VISIBLE);
			} else {
				holder.dateRl.setVisibility(View.INVISIBLE);
			}
			holder.weekTv.setText(week);
			// Every row starts from the default style (the reset below). The first and last rows then
			// only swap an icon, a lone row hides its line, and a middle row that is today turns
			// purple; other rows keep the defaults.
			holder.lineIv.setVisibility(View.VISIBLE);
			holder.topIv.setImageDrawable(holder.topDefault);
			holder.bottomIv.setImageDrawable(holder.bottomDefault);
			holder.imView.setImageDrawable(getResources().getDrawable(R.drawable.coner2));
			holder.stateTv.setTextColor(getResources().getColor(R.color.v9_default_color));
			holder.teacherTv.setTextColor(getResources().getColor(R.color.v9_default_color));
			holder.cityTv.setTextColor(getResources().getColor(R.color.v9_default_color));
			holder.titleRl.setBackground(getDrawable(R.drawable.v9_rect_light_gray_shape));
			holder.dateRl.setBackground(getDrawable(R.drawable.v9_rect_gray_shape));
			holder.dateTv.setTextColor(getResources().getColor(R.color.v9_default_color));
			holder.weekTv.setTextColor(getResources().getColor(R.color.v9_default_color));
			// The today highlight needs isNotPastYear and isToday, plus a start date equal to
			// today. A single-course list matches both position 0 and the last position, so its
			// connecting line is hidden.
			if (position == 0) { //第一条信息

				if(position == (courses.size() -1 )) {
					holder.lineIv.setVisibility(View.GONE);
				}

				//判断日期是否是今天
				if(isNotPastYear && isToday && courses.get(position).getStartdate().split(" ")[0].equals(LocalDate.now().toString())) {
					holder.topIv.setImageDrawable(getResources().getDrawable(R.mipmap.coner4));
				}
			} else if (position == (courses.size()-1)) {//最后一条信息
				if(isNotPastYear && isToday && courses.get(position).getStartdate().split(" ")[0].equals(LocalDate.now().toString())) {
					holder.bottomIv.setImageDrawable(getResources().getDrawable(R.mipmap.coner4));
				}
			} else {
				//判断日期是否是今天
				if(isNotPastYear && isToday && courses.get(position).getStartdate().split(" ")[0].equals(LocalDate.now().toString())) {
					holder.imView.setImageDrawable(getResources().getDrawable(R.mipmap.coner4));
					holder.stateTv.setTextColor(getResources().getColor(R.color.v9_calendar_purple));
					holder.teacherTv.setTextColor(getResources().getColor(R.color.v9_calendar_purple));
					holder.cityTv.setTextColor(getResources().getColor(R.color.v9_calendar_purple));
					holder.titleRl.setBackground(getDrawable(R.drawable.v9_rect_white_shape));
					holder.dateRl.setBackground(getDrawable(R.drawable.v9_rect_purple_shape));
					holder.dateTv.setTextColor(getResources().getColor(R.color.v9_default_white));
					holder.weekTv.setTextColor(getResources().getColor(R.color.v9_default_white));
				}
			}

			// Teacher, city and title text are set on every bind, so recycled rows never show a
			// previous course's text.
			holder.teacherTv.setText(course.getTeacher());
			holder.cityTv.setText(course.getCityName());
			holder.stateTv.setText(courses.get(position).getTitle());

			if(isNotPastYear && day >= todayDay && monthState == 1) {
			} else if(monthState == 2) { //代表未来的月份
			}

			int nowDay = LocalDate.now().getDayOfMonth();

			return view;
		}
		
	}

	/**
	 * Backs the month drop-down with the twelve names; position p stands for month p + 1.
	 */
	public class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return months.length;
		}

		@Override
		public Object getItem(int position) {
			return months[position];
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		public class MonthHolder {
			public TextView nameTv;
			public LinearLayout albumDetailLayout;
			
			public MonthHolder(View view) {
				nameTv = (TextView) view.findViewById(R.id.name_tv);
				albumDetailLayout = (LinearLayout) view.findViewById(R.id.toAlbumDetail);
			}
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			MonthHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.v9_filter_item, null);
				holder = new MonthHolder(view);
				view.setTag(holder);
			} else {
				holder = (MonthHolder) view.getTag();
			}
			
			holder.nameTv.setText(months[position]);
			
			return view;
		}
		
	}

	/**
	 * Each row shows the entry's name and count, for example "全部(12)" for the leading all-cities
	 * entry.
	 */
	public class CityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cityBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return cityBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class CityHolder {
			public TextView nameTv;
			public LinearLayout albumDetailLayout;

			public CityHolder(View view) {
				nameTv = (TextView) view.findViewById(R.id.name_tv);
				albumDetailLayout = (LinearLayout) view.findViewById(R.id.toAlbumDetail);
			}
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			CityHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.v9_filter_item, null);
				holder = new CityHolder(view);
				view.setTag(holder);
			} else {
				holder = (CityHolder) view.getTag();
			}

			holder.nameTv.setText(cityBeans.get(position).getName() + "("
					+ cityBeans.get(position).getCount() + ")");

			return view;
		}
	}

	public void getCity() {
		// Requests the city filter for the shown month. The path carries the uid and -1, and the
		// month is sent as ym such as "202403".
		final String url = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/activity/calendar/query_condition_city2/" + CrashApplication.getInstance().getUid() + "/" + -1 + "?ym=" + year+month);
		Log.i("url=",url);
		new AuthRequest(getApplicationContext(), Request.Method.GET, url, "query_condition_city", false) {

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {
				// The list is emptied and refreshed before parsing, so an error code or parse
				// failure leaves the city filter empty.
				cityBeans.clear();
				cityAdapter.notifyDataSetChanged();
				Log.i("TAG", "onMySuccess: " + response);

				ObjectMapper mapper = new ObjectMapper();
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				try {
					JSONObject json = new JSONObject(response);
					if (json.getInt("code") == 0) {
						JSONObject jsonObject = json.getJSONObject("data");

						JSONArray cities = jsonObject.getJSONArray("list");

						// The "全部" entry comes first with the sum of counts of the "city_id"
						// entries, followed by those entries themselves; entries of other types
						// are dropped. For example, city counts 5 and 7 give "全部(12)" followed by
						// both cities.
						if(cities.length() > 0) {
							int count = 0;
							// selectedCity is the same object on each load; it is reset here
							// before being added again.
							selectedCity.setId("");
							selectedCity.setName("全部");
							for (int j = 0; j < cities.length(); j++) {
								CourseBean bean = mapper.readValue(cities.getJSONObject(j).toString(), CourseBean.class);
								if("city_id".equals(bean.getTotal_type())) {
									count += bean.getCount();
								}
							}
							selectedCity.setCount(count);
							cityBeans.add(selectedCity);

							for (int i = 0; i < cities.length(); i++) {
								CourseBean bean = mapper.readValue(cities.getJSONObject(i).toString(), CourseBean.class);
								if("city_id".equals(bean.getTotal_type())) {
									cityBeans.add(bean);
								}
							}
							cityAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

    /**
     * 根据年-月-日日期获取周几
     * @param date
     * @return String 星期几
     */
    public String getWeekOfDate(Date date) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // Calendar.getInstance uses the device default zone, unlike the GMT+08:00 formatters.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); subtracting one indexes weekDays, so a
        // Wednesday (4) gives index 3, "星期三".
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;

        return weekDays[w];
    }
}
