/*
 * Shows a month calendar of courses next to a scrolling course list, filtered by an optional city,
 * and lets the user pick a course. A month change reported by CalendarController stores the shown
 * year and month, recomputes several date flags and calls fetchCourses, which requests that
 * month's courses and also calls getCity to reload the city picker. A successful course response
 * goes to applyCourses, which fills four parallel lists (courses, dates, days, tags);
 * buildCalendarData turns days and tags into per-date markers for the calendar view, and
 * CourseAdapter draws the rows from the same lists. Two drop-down panels, one for months and one
 * for cities, open and close through shared flags. Tapping a course either hands it back as a
 * result when the screen was opened with "from" set to "ebill", or opens a detail screen.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.course.EbillAddActivity;
import net.syrivik.mima96.calendar.CollapseCalendarView;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.CourseBean;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;

import net.syrivik.mima96.calendar.CalendarController;

public class CalendarCouseActivity extends Activity {
	/**
	 * onDestroy passes this value to cancelAll on the shared request queue.
	 */
	public String tag = getClass().getSimpleName();
    public CollapseCalendarView calendarView;
    public CalendarController calendarModel;
	public SimpleDateFormat isoDateFormat;
	public SimpleDateFormat monthDayFormat;
	public SimpleDateFormat dayFormat;
    /**
     * Maps each "yyyy-MM-dd" key of the shown month to an object that holds a "list" marker (1, 2
     * or 3) only on days that have a course. It stays null until buildCalendarData first runs.
     */
    public JSONObject calendarJson;
    public LayoutInflater inflater;
    public ListView courseListView;
    public CourseAdapter courseAdapter;
    public boolean isInitialized = false;
    public TextView todayText, noCourseText;
    public int visibleRows = 5;
    public ImageView todayIcon;
    /**
     * courses, dates, days and tags are filled together by applyCourses, so index i in each of
     * them describes the same course. CourseAdapter reads days by row position, so the four lists
     * must stay the same length and order.
     */
    public List<Course> courses = new ArrayList<>();
    public List<String> dates = new ArrayList<>();
    public List<Integer> days = new ArrayList<>();
    public List<String> tags = new ArrayList<>();
    /**
     * Both are cut from LocalDate.toString() in onMonthChange, so month is zero-padded (for
     * example "03"). fetchCourses and getCity join them directly as year + month.
     */
    public String month;
    public String year;
    public TextView titleText;
    public LinearLayout dataLayout, loadingLayout;
    public ListView dateListView;
    /**
     * Meant to match the visibility of dataLayout. Every toggle flips it rather than setting it,
     * so it must stay in step with the panel.
     */
    public boolean isDateListOpen;
    /**
     * True when the shown month's year is not earlier than the current year. It is set in
     * onMonthChange and read by applyCourses and CourseAdapter.
     */
    public boolean isCurrentOrFutureYear;
    public boolean isToday;
    /**
     * True only when today is in December and the shown month is January of the next year.
     */
    public boolean isNextYearJanuary;
    public View nullView;
    // 0: 过去的月份, 1: 当前月份, 2: 之后的月份
    public byte monthState;
    /**
     * Day of month captured once in onCreate. It decides which rows are drawn black and where the
     * list scrolls for the current month.
     */
    public int currentDay;
    public ImageView dateToggleIcon;
    public ImageView cityToggleIcon;
    /**
     * Position p in the month picker stands for month p + 1; the dateListView click handler relies
     * on this order.
     */
    public String[] monthNames = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};
    public LinearLayout cityLayout;
    public ListView cityListView;
    public CityAdapter cityAdapter;
    public List<CourseBean> cityList = new ArrayList<>();
    /**
     * One shared "all cities" entry. getCity fills it in again on every successful response and
     * re-adds it first after clearing cityList, so it never appears twice. Its id is the empty
     * string, the same value cityId starts with.
     */
    public CourseBean allCityItem = new CourseBean();
    public boolean isCityListOpen = false;
    public View nullCityView;
    public TextView selectCityText;
    /**
     * Holds the date part of the last course parsed by applyCourses.
     */
    public String currentStartDate = "";
    /**
     * An empty value means no city filter, and fetchCourses then leaves the city_id parameter out.
     */
    public String cityId = "";
    /**
     * Read from the "from" intent extra. The value "ebill" makes a course tap return the course to
     * the caller instead of opening its detail.
     */
    public String fromSource;

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.f) {
                config.fontScale = 1.f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Looks up every view, sets up the formatters and calendar, and then binds the listeners.
		// bindClickListeners needs calendarModel and all these view fields to be set first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_couse);
        inflater = LayoutInflater.from(this);
		courseListView = (ListView) findViewById(R.id.calendar_lv);
        dateListView = (ListView) findViewById(R.id.date_listview);
        cityListView = (ListView) findViewById(R.id.city_listview);
        dataLayout = (LinearLayout) findViewById(R.id.ll_data_lv);
        cityLayout = (LinearLayout) findViewById(R.id.ll_city_lv);
        dateToggleIcon = (ImageView) findViewById(R.id.image0);
        cityToggleIcon = (ImageView) findViewById(R.id.image1);
        todayIcon = (ImageView) findViewById(R.id.today_iv);
        nullView = findViewById(R.id.null_view);
        nullCityView = findViewById(R.id.null_city);
        titleText = (TextView) findViewById(R.id.codeTxtAppTitle);
        todayText = (TextView) findViewById(R.id.today_tv);
        selectCityText = (TextView) findViewById(R.id.select_city);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        noCourseText = (TextView) findViewById(R.id.no_course);
        //使用中国时区
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // isoDateFormat produces the keys in buildCalendarData. It uses the same fixed GMT+08:00
        // zone as the Calendar built there, so the keys do not shift with the device's time zone.
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        monthDayFormat = new SimpleDateFormat("MM.dd");
        monthDayFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        dayFormat = new SimpleDateFormat("dd");
        dayFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        calendarView = (CollapseCalendarView) findViewById(R.id.calendar);
        // setup runs before the controller is created and before init is called.
        calendarView.setup();
        // The controller opens on today in month mode. Its lower bound is today's month and day
        // moved to year 100, and its upper bound is 100 years after today.
        calendarModel = new CalendarController(
                LocalDate.now(), CalendarController.State.MONTH, LocalDate.now().withYear(100), LocalDate.now().plusYears(100));
        courseAdapter = new CourseAdapter();
        courseListView.setAdapter(courseAdapter);

        // Must run after calendarModel exists, because it registers the month-change listener that
        // drives every fetch.
        bindClickListeners();

        dateListView.setAdapter(new MonthAdapter());
        cityAdapter = new CityAdapter();
        cityListView.setAdapter(cityAdapter);

        // Fixed for the life of the activity, even if it stays open past midnight.
        currentDay = LocalDate.now().getDayOfMonth();

        // calendarJson has not been filled yet here, so the view starts without course markers.
        // buildCalendarData calls setArrayData and init again once courses arrive.
        calendarView.setArrayData(calendarJson);
        calendarView.init(calendarModel);

        // Read after the listeners are bound. This is fine because the course-tap handler reads
        // fromSource only when a tap happens.
        fromSource = getIntent().getStringExtra("from");

    }

    /**
     * Wires every tap in the screen, the month-change callback and the date-select callback. All
     * of them share the panel flags and the year, month and date flags that onMonthChange keeps up
     * to date.
     */
    public final void bindClickListeners() {
        // LocalDate.now().toString() gives the ISO "yyyy-MM-dd" form that selectDate is given
        // here.
        todayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击回到当前日期
                calendarView.selectDate(LocalDate.now().toString());
            }
        });
        //cell标题监听
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the month panel from the title also closes the city panel if it is
                // visible. Opening it touches only the month panel. The dateToggleIcon handler
                // below behaves the same way.
                if (isDateListOpen) {
                    isDateListOpen = !isDateListOpen;
                    dataLayout.setVisibility(View.GONE);
                    dateToggleIcon.setBackgroundResource(R.drawable.intail_down);
                    if (cityLayout.getVisibility() == View.VISIBLE) {
                        cityLayout.setVisibility(View.GONE);
                        isCityListOpen = !isCityListOpen;
                        cityToggleIcon.setBackgroundResource(R.drawable.intail_down);
                    }
                } else {
                    isDateListOpen = !isDateListOpen;
                    dataLayout.setVisibility(View.VISIBLE);
                    dateToggleIcon.setBackgroundResource(R.drawable.intail_up);
                }
            }
        });

        dateToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same logic as the title tap, so the arrow and the title open and close the month
                // panel alike.
                if (isDateListOpen) {
                    isDateListOpen = !isDateListOpen;
                    dataLayout.setVisibility(View.GONE);
                    dateToggleIcon.setBackgroundResource(R.drawable.intail_down);
                    if (cityLayout.getVisibility() == View.VISIBLE) {
                        cityLayout.setVisibility(View.GONE);
                        isCityListOpen = !isCityListOpen;
                        cityToggleIcon.setBackgroundResource(R.drawable.intail_down);
                    }
                } else {
                    isDateListOpen = !isDateListOpen;
                    dataLayout.setVisibility(View.VISIBLE);
                    dateToggleIcon.setBackgroundResource(R.drawable.intail_up);
                }
            }
        });

        cityToggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the month toggle: closing the city panel also closes a visible month
                // panel, and opening shows only the city panel.
                if (isCityListOpen) {
                    isCityListOpen = !isCityListOpen;
                    cityLayout.setVisibility(View.GONE);
                    cityToggleIcon.setBackgroundResource(R.drawable.intail_down);
                    if (dataLayout.getVisibility() == View.VISIBLE) {
                        dataLayout.setVisibility(View.GONE);
                        isDateListOpen = !isDateListOpen;
                        dateToggleIcon.setBackgroundResource(R.drawable.intail_down);
                    }

                } else {
                    isCityListOpen = !isCityListOpen;
                    cityLayout.setVisibility(View.VISIBLE);
                    cityToggleIcon.setBackgroundResource(R.drawable.intail_up);
                }
            }
        });

        selectCityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same logic as cityToggleIcon, so the label and the arrow behave alike.
                if (isCityListOpen) {
                    isCityListOpen = !isCityListOpen;
                    cityLayout.setVisibility(View.GONE);
                    cityToggleIcon.setBackgroundResource(R.drawable.intail_down);
                    if (dataLayout.getVisibility() == View.VISIBLE) {
                        dataLayout.setVisibility(View.GONE);
                        isDateListOpen = !isDateListOpen;
                        dateToggleIcon.setBackgroundResource(R.drawable.intail_down);
                    }

                } else {
                    isCityListOpen = !isCityListOpen;
                    cityLayout.setVisibility(View.VISIBLE);
                    cityToggleIcon.setBackgroundResource(R.drawable.intail_up);
                }
            }
        });

        nullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only the month panel, and only when it is open; the city panel is left as
                // it is.
                if (isDateListOpen) {
                    isDateListOpen = !isDateListOpen;
                    dataLayout.setVisibility(View.GONE);
                    dateToggleIcon.setBackgroundResource(R.drawable.intail_down);
                }
            }
        });

        nullCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only the city panel, and only when it is open.
                if (isCityListOpen) {
                    isCityListOpen = !isCityListOpen;
                    cityLayout.setVisibility(View.GONE);
                    cityToggleIcon.setBackgroundResource(R.drawable.intail_down);
                }
            }
        });

        dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Log.i("calendar.ym", year+(position+1));
                // Builds the first day of the picked month without zero padding. For example,
                // position 2 produces year + "-3-01". Moving to another month this way is expected
                // to raise onMonthChange, which runs the fetch.
                calendarView.selectDate(year+"-" + (position+1)+"-01");
                // The flag is flipped, not cleared, so it relies on the panel being open whenever
                // a row can be tapped.
                isDateListOpen = !isDateListOpen;
                dateToggleIcon.setBackgroundResource(R.drawable.intail_down);
                dataLayout.setVisibility(View.GONE);
            }
        });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The label always changes, but courses are fetched again only when the picked id
                // differs from cityId. Picking the "全部" entry sets cityId back to the empty
                // string.
                selectCityText.setText(cityList.get(position).getName());
                if (cityId != cityList.get(position).getId()) {
                    cityId = cityList.get(position).getId();
                    fetchCourses();
                }

                isCityListOpen = !isCityListOpen;
                cityToggleIcon.setBackgroundResource(R.drawable.intail_down);
                cityLayout.setVisibility(View.GONE);
            }
        });

        //set listeners
        calendarModel.setOnMonthChangeListener(new CalendarController.OnMonthChangeListener() {
            @Override
            public void onMonthChange(String dateText, LocalDate date) {
                titleText.setText(dateText);
                // date.toString() is "yyyy-MM-dd". The text between the first and last '-' is the
                // zero-padded month (for example "03"), and the text before the first '-' is the
                // year.
                month = date.toString().substring(date.toString().indexOf("-")+1, date.toString().lastIndexOf("-"));
                year = date.toString().substring(0, date.toString().indexOf("-"));
                isNextYearJanuary = LocalDate.now().getMonthOfYear() == 12
                        && Integer.parseInt(month) == 1
                        && (Integer.parseInt(year))-LocalDate.now().getYear() == 1;
                // Called before the flags below are updated. applyCourses and CourseAdapter read
                // those flags when the response is handled, so they must be settled by then.
                fetchCourses();
                //判断切换的日期是否为当前月份
                if (LocalDate.now().toString().substring(LocalDate.now().toString().indexOf("-")+1, LocalDate.now().toString().lastIndexOf("-"))
                        .equals(month)&& LocalDate.now().getYear()==date.getYear()) {
                    // The "today" shortcut is hidden only when the shown month is the current
                    // month of the current year.
                    todayText.setVisibility(View.GONE);
                    todayIcon.setVisibility(View.GONE);
                } else {
                    todayText.setVisibility(View.VISIBLE);
                    todayIcon.setVisibility(View.VISIBLE);
                }
                if (LocalDate.now().toString().equals(date.toString())) {
                    // True only when the reported date is exactly today, not merely a day in the
                    // current month.
                    isToday = true;
                } else {
                    isToday = false;
                }
                if (LocalDate.now().getYear() <= date.getYear()) {
                    isCurrentOrFutureYear = true;
                } else {
                    isCurrentOrFutureYear = false;
                }

                // 1 is the current month of the current year; the same month in a later year
                // yields 2.
                if (LocalDate.now().getYear() == date.getYear() && LocalDate.now().getMonthOfYear() == date.getMonthOfYear()) {
                    // Example with today in June of year Y: June of Y gives 1, August of Y gives 2
                    // through the month comparison, March of Y+1 gives 2 through the year
                    // comparison, and March of Y gives 0.
                    monthState = 1;
                } else if ((isCurrentOrFutureYear && LocalDate.now().getMonthOfYear() < date.getMonthOfYear()) || LocalDate.now().getYear() < date.getYear()) {
                    monthState = 2;
                } else {
                    monthState = 0;
                }
            }
        });
        calendarView.setDateSelectListener(new CollapseCalendarView.OnDateSelectListener() {
            @Override
            public void onDateSelected(LocalDate date) {
                // dates holds "yyyy-MM-dd" strings in the same form as LocalDate.toString(). The
                // list scrolls to the first course on the selected day; a day without courses
                // leaves the scroll position unchanged.
                for (int i = 0; i < dates.size(); i++) {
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


        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows whose is_webcast is "1" do nothing when tapped.
                if (courses.get(position).getIs_webcast() != null && "1".equals(courses.get(position).getIs_webcast())) {
                    return;
                }

                if (fromSource != null && "ebill".equals(fromSource)) {
                    // In ebill mode the course goes back to the caller with result code 3,
                    // carrying its row position, id, title and the full course object, and the
                    // screen then closes.
                    Intent intent = new Intent(
                            CalendarCouseActivity.this.getApplicationContext(), EbillAddActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putInt("coursescenceActid", courses.get(position).getId());
                    bundle.putString("coursescenceTitle", courses.get(position).getTitle());
                    // The cast throws ClassCastException if Course does not implement
                    // Serializable.
                    bundle.putSerializable("activity", (Serializable) courses.get(position));
                    intent.putExtras(bundle);
                    Log.d("---position---", position + "");
                    setResult(3, intent);
                    finish();
                } else {
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "calendar");
                    // Records a Countly "COURSE_DETAIL" event, tagged with platform, app version
                    // and the "calendar" source, before the detail screen opens.
                    Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", segmentation, 1);
                    Intent intent = new Intent(CalendarCouseActivity.this, ActivityDetailNewActivity.class);
                    intent.putExtra("activity", (Serializable) courses.get(position));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // Empties the data lists and drops references to adapters, views, formatters and the
        // controller's month listener. Any code that runs after this point must not expect these
        // fields to be set.
        super.onDestroy();
        courses.clear();
        dates.clear();
        days.clear();
        calendarJson = null;
        courseListView.setAdapter(null);
        dateListView.setAdapter(null);
        cityListView.setAdapter(null);
        calendarModel.setOnMonthChangeListener(null);
        courseAdapter = null;
        monthNames = null;
        calendarView.clearAnimation();
        calendarView = null;
        calendarModel = null;
        monthDayFormat = null;
        dayFormat = null;
        isoDateFormat = null;
        inflater = null;

        // Requests added to the shared queue with this activity's tag are cancelled here.
        CrashApplication.getHttpQueue().cancelAll(tag);
    }

    /**
     * Builds 31 consecutive date keys starting at day 1 of the shown month. In a 30-day month, for
     * example, the 31st key is the 1st of the next month, and that key gets no marker because it
     * is compared with day 31. For key number i, the first index j with days[j] == i sets "list":
     * "new" gives 1, "hot" gives 2, and anything else, including "null", gives 3.
     */
    public final void buildCalendarData() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        // Calendar months start at 0, so month "03" becomes 2.
        calendar.set(Calendar.MONTH, Integer.parseInt(month)-1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendarJson = new JSONObject();
        try {
            // i runs from 1 to 31 and is compared with day-of-month values, while the calendar
            // moves one day per pass.
            for (int i = 1; i < 32; i++) {
                JSONObject obj = new JSONObject();

                for (int j = 0; j < days.size(); j++) {
                    // Only the first course found on a day sets that day's marker; later courses
                    // on the same day are ignored.
                    if (i == days.get(j)) {
                        obj.put("list", "new".equals(tags.get(j)) ? 1 : "hot".equals(tags.get(j)) ? 2 : 3);
                        break;
                    }
                }
                calendarJson.put(isoDateFormat.format(calendar.getTime()), obj);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        calendarView.setArrayData(calendarJson);
        // Calling init again with the same controller makes the view redraw with the new markers.
        calendarView.init(calendarModel);
    }


    /**
     * Draws one row per course in the courses list, reading days at the same position. The first
     * row uses the top layout, the last row uses the bottom layout and the rest use the center
     * layout; a list with one course uses the top layout with its line hidden.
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            CourseViewHolder holder;
            // Rows are recycled, so each branch below sets the layout visibilities and colours
            // itself.
            if (view == null) {
                view = inflater.inflate(R.layout.calendar_item, null);
                holder = new CourseViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (CourseViewHolder) view.getTag();
            }

            if (position == 0) {
                if (position == courses.size()-1) {
                    holder.lineImage.setVisibility(View.GONE);
                } else {
                    holder.lineImage.setVisibility(View.VISIBLE);
                }
                holder.topLayout.setVisibility(View.VISIBLE);
                holder.centerLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.GONE);
                holder.stateText.setTextColor(getResources().getColor(R.color.shake_reslut_ling_bg));
                // The highlighted drawable is used only when the shown month began on today and
                // this course starts today.
                if (isCurrentOrFutureYear && isToday && courses.get(position).getStartdate().split(" ")[0]
                        .equals(LocalDate.now().toString())) {
                    holder.topImage.setImageDrawable(getResources().getDrawable(R.drawable.coner4));
                }
            } else if (position == courses.size()-1) {
                holder.topLayout.setVisibility(View.GONE);
                holder.centerLayout.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.stateText.setTextColor(getResources().getColor(R.color.shake_reslut_ling_bg));
                if (isCurrentOrFutureYear && isToday && courses.get(position).getStartdate().split(" ")[0]
                        .equals(LocalDate.now().toString())) {
                    holder.bottomImage.setImageDrawable(getResources().getDrawable(R.drawable.coner4));
                }

            } else {
                holder.topLayout.setVisibility(View.GONE);
                holder.centerLayout.setVisibility(View.VISIBLE);
                holder.bottomLayout.setVisibility(View.GONE);
                holder.stateText.setTextColor(getResources().getColor(R.color.shake_reslut_ling_bg));
                if (isCurrentOrFutureYear && isToday && courses.get(position).getStartdate().split(" ")[0]
                        .equals(LocalDate.now().toString())) {
                    holder.itemImage.setImageDrawable(getResources().getDrawable(R.drawable.coner4));
                } else {
                    holder.itemImage.setImageDrawable(getResources().getDrawable(R.drawable.coner2));
                }

            }

            // startdate is expected as "yyyy-MM-dd" followed by a space and more text; the third
            // '-' part of the date is the day of month.
            Integer date = Integer.valueOf(courses.get(position).getStartdate().split(" ")[0].split("-")[2]);

            String startMonth = courses.get(position).getStartdate().split(" ")[0].split("-")[1];
            String startDay = courses.get(position).getStartdate().split(" ")[0].split("-")[2];
            // The "MM.dd" label is built from the string parts of startdate, not from
            // monthDayFormat.
            holder.dateText.setText(startMonth+"."+startDay);
            holder.stateText.setText(courses.get(position).getTitle());

            // Black means upcoming: a current-month course on or after currentDay, or any course
            // in a later month. With currentDay 10, a current-month course on day 12 is black and
            // one on day 8 is grey.
            if ((isCurrentOrFutureYear && date >= currentDay && monthState == 1) || (monthState == 2 && isCurrentOrFutureYear)) {
                holder.dateText.setTextColor(getResources().getColor(R.color.black));
                holder.stateText.setTextColor(getResources().getColor(R.color.black));
            } else {
                holder.dateText.setTextColor(getResources().getColor(R.color.ligngray));
                holder.stateText.setTextColor(getResources().getColor(R.color.ligngray));
            }

            // The tag icon uses the same three windows as applyCourses, checked on the row's day.
            int todayDate = LocalDate.now().getDayOfMonth();
            boolean hasNewLine = todayDate > 15;

            if (year.equals(String.valueOf(LocalDate.now().getYear())) && Integer.parseInt(month) == LocalDate.now().getMonthOfYear()) {
                // For the current month, only days 0 to 15 days ahead of today get a tag. Phase
                // "1" shows the new icon and the listed phase values show the hot icon.
                if (days.get(position) - todayDate >= 0 && days.get(position) - todayDate <= 15) {
                    if ("1".equals(courses.get(position).getPhase())) {
                        holder.tagImage.setVisibility(View.VISIBLE);
                        holder.tagImage.setBackground(getResources().getDrawable(R.drawable.calender_new));
                    } else if ("2".equals(courses.get(position).getPhase())
                            || "117".equals(courses.get(position).getPhase())
                            || "96".equals(courses.get(position).getPhase())
                            || "3".equals(courses.get(position).getPhase())
                            || "111".equals(courses.get(position).getPhase())
                            || "-201".equals(courses.get(position).getPhase())) {
                        holder.tagImage.setVisibility(View.VISIBLE);
                        holder.tagImage.setBackground(getResources().getDrawable(R.drawable.calender_hot));
                    } else {
                        holder.tagImage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.tagImage.setVisibility(View.INVISIBLE);
                }
            } else if (year.equals(String.valueOf(LocalDate.now().getYear())) && Integer.parseInt(month) == LocalDate.now().getMonthOfYear()+1 && hasNewLine) {
                // For the next month, and only after the 15th, the day must be under 30 minus
                // today. With today the 20th, days 1 to 9 qualify.
                if (days.get(position) < 30 - todayDate) {
                    if ("1".equals(courses.get(position).getPhase())) {
                        holder.tagImage.setVisibility(View.VISIBLE);
                        holder.tagImage.setBackground(getResources().getDrawable(R.drawable.calender_new));
                    } else if ("2".equals(courses.get(position).getPhase())
                            || "117".equals(courses.get(position).getPhase())
                            || "96".equals(courses.get(position).getPhase())
                            || "3".equals(courses.get(position).getPhase())
                            || "111".equals(courses.get(position).getPhase())
                            || "-201".equals(courses.get(position).getPhase())) {
                        holder.tagImage.setVisibility(View.VISIBLE);
                        holder.tagImage.setBackground(getResources().getDrawable(R.drawable.calender_hot));
                    } else {
                        holder.tagImage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.tagImage.setVisibility(View.INVISIBLE);
                }
            } else if (isNextYearJanuary && hasNewLine) {
                // For January of the next year the limit is under 31 minus today. With today the
                // 20th, days 1 to 10 qualify.
                if (days.get(position) < 31 - todayDate) {
                    if ("1".equals(courses.get(position).getPhase())) {
                        holder.tagImage.setVisibility(View.VISIBLE);
                        holder.tagImage.setBackground(getResources().getDrawable(R.drawable.calender_new));
                    } else if ("2".equals(courses.get(position).getPhase())
                            || "117".equals(courses.get(position).getPhase())
                            || "96".equals(courses.get(position).getPhase())
                            || "3".equals(courses.get(position).getPhase())
                            || "111".equals(courses.get(position).getPhase())
                            || "-201".equals(courses.get(position).getPhase())) {
                        holder.tagImage.setVisibility(View.VISIBLE);
                        holder.tagImage.setBackground(getResources().getDrawable(R.drawable.calender_hot));
                    } else {
                        holder.tagImage.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                holder.tagImage.setVisibility(View.INVISIBLE);
            }

            return view;
        }

        public class CourseViewHolder {
            public ImageView centerImage, itemImage, lineImage, bottomImage, tagImage, topImage;
            public TextView dateText, stateText;
            public LinearLayout centerLayout, bottomLayout, topLayout;

            /**
             * Looks each child view up once per inflated row, so getView can reuse them through
             * the view's tag.
             */
            public CourseViewHolder(View view) {
                centerImage = (ImageView)view.findViewById(R.id.center);
                itemImage = (ImageView)view.findViewById(R.id.im_view);
                lineImage = (ImageView)view.findViewById(R.id.line_iv);
                bottomImage = (ImageView)view.findViewById(R.id.bottom_iv);
                tagImage = (ImageView)view.findViewById(R.id.tag_calender);
                topImage = (ImageView)view.findViewById(R.id.top_iv);
                centerLayout = (LinearLayout)view.findViewById(R.id.ll_center);
                bottomLayout = (LinearLayout)view.findViewById(R.id.ll_bottom);
                topLayout = (LinearLayout)view.findViewById(R.id.ll_top);
                stateText = (TextView)view.findViewById(R.id.order_state_tvover);
                dateText = (TextView)view.findViewById(R.id.order_date);
            }
        }
    }

    /**
     * Serves the twelve fixed month names; a row's position matches its index in monthNames.
     */
    public class MonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return monthNames.length;
        }

        @Override
        public Object getItem(int i) {
            return monthNames[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            MonthViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.month, null);
                holder = new MonthViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (MonthViewHolder) view.getTag();
            }
            holder.monthText.setText(monthNames[position]);

            return view;
        }
        public class MonthViewHolder {
            public TextView monthText;
            public LinearLayout detailLayout;

            public MonthViewHolder(View view) {
                monthText = (TextView)view.findViewById(R.id.month_tv);
                detailLayout = (LinearLayout)view.findViewById(R.id.toAlbumDetail);
            }
        }
    }

    /**
     * Lists the entries in cityList, with the "全部" entry first whenever getCity has filled the
     * list.
     */
    public class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int i) {
            return cityList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            CityViewHolder holder;
            if (view == null) {
                // Reuses the month row layout and its month_tv text view for city names.
                view = inflater.inflate(R.layout.month, null);
                holder = new CityViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (CityViewHolder) view.getTag();
            }
            // Shows the name followed by the course count in brackets; for example, name X with
            // count 5 reads "X(5)".
            holder.nameText.setText(cityList.get(position).getName() +"(" + cityList.get(position).getCount() +")");

            return view;
        }
        public class CityViewHolder {
            public TextView nameText;
            public LinearLayout detailLayout;

            public CityViewHolder(View view) {
                nameText = (TextView)view.findViewById(R.id.month_tv);
                detailLayout = (LinearLayout)view.findViewById(R.id.toAlbumDetail);
            }
        }
    }

    /**
     * Hides the list and shows the loader, then requests the shown month's courses for the current
     * user. A response with code 0 hands data.list to applyCourses, a non-zero code shows the
     * server's message, and a parse failure shows a loading-error toast. After a network error or
     * a non-zero code, the list stays hidden.
     */
    public final void fetchCourses() {
        courseListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        noCourseText.setVisibility(View.GONE);
        String courseUrl;
        // The city_id query parameter is added only when a city has been chosen.
        if (cityId == "") {
            courseUrl = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/activity/calendar/list/" + CrashApplication.getInstance().getUid() + "/" + year + month);
        } else {
            courseUrl = UrlBuilder.appendAppParams("https://api.courses.example/apiv3/app/a2i/activity/calendar/list/" + CrashApplication.getInstance().getUid() + "/" + year + month + "?city_id=" + cityId);
        }

        Log.i("cal.ym=", year+month);
        Log.i("cal.url=", courseUrl);
        // The request carries the label "calendar_list"; its outcome arrives through onError or
        // onSuccess below.
        new AuthRequest(getApplicationContext(), Request.Method.GET, courseUrl, "calendar_list", false) {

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
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // The list is made visible before applyCourses runs, and applyCourses
                        // hides it again when the month has no courses.
                        courseListView.setVisibility(View.VISIBLE);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray resultArray = data.getJSONArray("list");
                        applyCourses(resultArray);
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.loading_error));
                }
            }
        };

        // Runs right after the course request is created, without waiting for its reply, so the
        // city picker is reloaded on every month change and every city change.
        getCity();
    }

    /**
     * Rebuilds the four parallel lists from the response, using Jackson with unknown fields
     * ignored. An empty array shows the no-course message; otherwise each course gets a tag, the
     * calendar markers are rebuilt and the list is refreshed. Tag example: in the current month
     * with today the 10th, a phase "1" course on day 20 is 10 days ahead and gets "new", while one
     * on day 28 gets "null".
     */
    public final void applyCourses(JSONArray resultArray) {

        // Cleared first so that the new lists line up index by index with the response.
        courses.clear();
        dates.clear();
        days.clear();
        tags.clear();

        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int count = resultArray.length();

            if (count == 0) {
                courseListView.setVisibility(View.GONE);
                noCourseText.setVisibility(View.VISIBLE);
                noCourseText.setText("这个月份还没有课程，敬请期待！");
            } else {
                courseListView.setVisibility(View.VISIBLE);
                noCourseText.setVisibility(View.GONE);
                int todayDate = LocalDate.now().getDayOfMonth();
                boolean hasNewLine = todayDate > 15;
                for (int i = 0; i < count; i++) {
                    JSONObject obj = resultArray.getJSONObject(i);
                    Course course = mapper.readValue(obj.toString(), Course.class);
                    courses.add(course);

                    currentStartDate = course.getStartdate().split(" ")[0];
                    dates.add(currentStartDate);
                    // The day is the number after the last '-', so "…-07" gives 7.
                    days.add(Integer.parseInt(currentStartDate.substring(currentStartDate.lastIndexOf("-")+1)));
                    boolean isCurrentYear = year.equals(String.valueOf(LocalDate.now().getYear()));

                    if (isCurrentYear && Integer.parseInt(month) == LocalDate.now().getMonthOfYear()) {
                        if ("1".equals(course.getPhase())) {
                            if (days.get(i) - todayDate >= 0 && days.get(i) - todayDate <= 15) {
                                tags.add("new");
                            } else {
                                tags.add("null");
                            }
                        } else if ("2".equals(course.getPhase())
                                || "117".equals(course.getPhase())
                                || "96".equals(course.getPhase())
                                || "3".equals(course.getPhase())
                                || "111".equals(course.getPhase())
                                || "-201".equals(course.getPhase())) {
                            if (days.get(i) - todayDate >= 0 && days.get(i) - todayDate <= 15) {
                                tags.add("hot");
                            } else {
                                tags.add("null");
                            }
                        } else {
                            tags.add("null");
                        }
                    } else if (year.equals(String.valueOf(LocalDate.now().getYear())) && Integer.parseInt(month) == LocalDate.now().getMonthOfYear()+1 && hasNewLine) {
                        // For the next month, and only after the 15th, the limit is at most 30
                        // minus today. With today the 20th, days 1 to 10 are tagged, which is one
                        // day more than CourseAdapter's window.
                        if (days.get(i) <= 30 - todayDate ) {
                            if ("1".equals(course.getPhase())) {
                                tags.add("new");
                            } else if ("2".equals(course.getPhase())
                                    || "117".equals(course.getPhase())
                                    || "96".equals(course.getPhase())
                                    || "3".equals(course.getPhase())
                                    || "111".equals(course.getPhase())
                                    || "-201".equals(course.getPhase())) {
                                tags.add("hot");
                            } else {
                                tags.add("null");
                            }
                        } else {
                            tags.add("null");
                        }
                    } else if (isNextYearJanuary && hasNewLine) {
                        // The January case uses the same at-most 30-minus-today limit as the
                        // next-month case.
                        if (days.get(i) <= 30 - todayDate ) {
                            if ("1".equals(course.getPhase())) {
                                tags.add("new");
                            } else if ("2".equals(course.getPhase())
                                    || "117".equals(course.getPhase())
                                    || "96".equals(course.getPhase())
                                    || "3".equals(course.getPhase())
                                    || "111".equals(course.getPhase())
                                    || "-201".equals(course.getPhase())) {
                                tags.add("hot");
                            } else {
                                tags.add("null");
                            }
                        } else {
                            tags.add("null");
                        }
                    } else {
                        tags.add("null");
                    }
                }
                // buildCalendarData must run after the loop, because it reads the finished days
                // and tags lists.
                buildCalendarData();
                courseAdapter.notifyDataSetChanged();

                // For the current month, the list scrolls to the first course on or after
                // currentDay; if there is none, the position is left unchanged.
                if (isCurrentOrFutureYear && monthState == 1) {
                    for (int i = 0; i < days.size(); i++) {
                        if (days.get(i)>= currentDay) {
                            courseListView.setSelection(i);
                            return;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop so that Countly can track the visible session of this screen.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Requests city counts for the shown year + month. On code 0 with a non-empty list, the picker
     * becomes the "全部" entry followed by every entry whose total_type is "city_id". Example:
     * entries for city A with count 3, city B with count 4 and one other type with count 9 give
     * "全部" a count of 7. On a request error the old list is kept.
     */
    public void getCity(){
        String getCityUrl = "https://api.courses.example/apiv3/app/a2i/activity/calendar/query_condition_city2/" + CrashApplication.getInstance().getUid() +"/"+"-1"+"?ym=" + year + month;

        getCityUrl = UrlBuilder.appendAppParams(getCityUrl);
        Log.i("url=", getCityUrl);
        new AuthRequest(getApplicationContext(), Request.Method.GET, getCityUrl, "query_condition_city", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                // The list is cleared and shown empty before parsing, so a non-zero code, an empty
                // list or a parse failure leaves the picker empty.
                cityList.clear();
                cityAdapter.notifyDataSetChanged();
                Log.i("TAG", "onMySuccess: " + response);
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray resultArray = data.getJSONArray("list");
                        if (resultArray.length() > 0) {
                            {
                                // The same shared entry is filled again on each response; its
                                // empty id is what clears the city filter when it is picked.
                                allCityItem.setId("");
                                allCityItem.setName("全部");
                                int counts = 0;
                                // First pass, used only to total the counts of "city_id" entries
                                // for the "全部" row.
                                for (int i = 0; i < resultArray.length(); i++) {
                                    JSONObject obj = resultArray.getJSONObject(i);
                                    CourseBean cityBean = mapper.readValue(obj.toString(), CourseBean.class);
                                    if ("city_id".equals(cityBean.getTotal_type())) {
                                        counts += cityBean.getCount();
                                    }
                                }

                                allCityItem.setCount(counts);
                                cityList.add(allCityItem);
                            }

                            // Second pass, which adds the "city_id" entries after the "全部" row in
                            // response order.
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject obj = resultArray.getJSONObject(i);
                                CourseBean cityBean = mapper.readValue(obj.toString(), CourseBean.class);
                                if ("city_id".equals(cityBean.getTotal_type())) {
                                    cityList.add(cityBean);
                                }
                            }

                            cityAdapter.notifyDataSetChanged();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

    }
}
