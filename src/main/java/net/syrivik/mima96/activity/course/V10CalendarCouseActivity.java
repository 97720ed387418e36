/*
 * Shows a month calendar of courses with a scrolling list under it, filters that list by month and
 * city, and builds a month and city pick sheet whose result is loaded and passed to a share page.
 * A month change reported by CalendarController sets year, month and the date flags, then
 * loadCourses fetches that month's list and getCity refreshes the city filter. parseCourses fills
 * four index-aligned lists that updateCalendarMarks turns into per-day marks and CourseAdapter
 * turns into rows. The panels, the share sheet and the adapters all read and write the same
 * activity fields, such as cityId, shareMonth and the selected indices, so onCreate must create
 * every view and the controller before initListeners attaches to them.
 */
package net.syrivik.mima96.activity.course;

import app.course.adapter.CourseFilterAdapter;
import app.course.adapter.StringFilterAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.common.DateUtils;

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
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.calendar.CalendarController;
import net.syrivik.mima96.calendar.CollapseCalendarView;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.CourseBean;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AuthRequest;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

public class V10CalendarCouseActivity extends Activity {
    /**
     * True while the month panel is open. Every handler flips it together with the panel's
     * visibility and its arrow image.
     */
    public boolean monthListShown;
    public View monthOverlay;
    public View cityOverlay;
    public TextView todayText;
    public TextView selectCityText;
    public StringFilterAdapter monthPickAdapter;
    /**
     * Set by onMonthChange when the reported date is today itself. CourseAdapter highlights
     * today's rows only while it is true.
     */
    public boolean todaySelected;
    public RecyclerView cityRecyclerView;
    // 0: past month, 1: current month, 2: later month
    public byte monthState;
    public CourseFilterAdapter cityPickAdapter;
    /**
     * True when the shown page's year is the current year or a later one, whatever the month.
     */
    public boolean currentOrFutureYear;
    public LinearLayout monthTabLayout;
    /**
     * Today's day of month, taken once in onCreate. parseCourses scrolls to the first course on or
     * after it.
     */
    public int todayDay;
    public LinearLayout cityTabLayout;
    public SimpleDateFormat monthDayFormat;
    public View monthTabIndicator;
    public SimpleDateFormat dayFormat;
    public View cityTabIndicator;
    public SimpleDateFormat dateFormat;
    public TextView monthTabText;
    /**
     * True only when today is in December and January of the next year is shown. parseCourses uses
     * it for the next-month tag window.
     */
    public boolean nextYearJanuary;
    public TextView cityTabText;
    public TextView selectedMonthText;
    public TextView selectedCityText;
    public CityAdapter cityAdapter;
    /**
     * Intent extra. The value "ebill" turns a course tap into a result returned to the caller.
     */
    public String from;
    public TextView yearMonthText;
    public TextView shareText;
    public Context context;
    public BottomSheetDialog shareDialog;
    public View shareDialogView;
    public CollapseCalendarView calendarView;
    public CalendarController dateRangeController;
    /**
     * Per-day marks handed to calendarView, keyed by yyyy-MM-dd dates. It is null until the first
     * updateCalendarMarks call.
     */
    public JSONObject calendarData;
    public ListView courseListView;
    public RecyclerView monthRecyclerView;
    public LayoutInflater inflater;
    public LinearLayout loadingLayout;
    public CourseAdapter courseAdapter;
    /**
     * Two-digit month of the shown calendar page, such as "03", set in onMonthChange. The list and
     * city URLs append it right after year.
     */
    public String month;
    /**
     * Four-digit year of the shown page, cut from the date string in onMonthChange.
     */
    public String year;
    public TextView noCourseText;
    public TextView titleText;
    public TextView selectMonthText;
    public ListView monthListView;
    public ListView cityListView;
    public LinearLayout monthListLayout;
    public LinearLayout cityListLayout;
    public ImageView monthArrow;
    public ImageView cityArrow;
    /**
     * Simple class name. onDestroy cancels the queued requests that carry this tag.
     */
    public String logTag = getClass().getSimpleName();
    public boolean loaded = false;
    public int defaultCount = 5;
    /**
     * courses, courseDates, courseDays and courseTags are parallel. parseCourses adds one entry to
     * each per course, so the same index always refers to the same course.
     */
    public List<Course> courses = new ArrayList<>();
    public List<String> courseDates = new ArrayList<>();
    public List<Integer> courseDays = new ArrayList<>();
    public List<String> courseTags = new ArrayList<>();
    /**
     * Twelve month labels, where index 0 is month 1. The month panel, the share sheet and
     * selectedMonthText all index into it.
     */
    public String[] monthNames = {"\u4e00\u6708", "\u4e8c\u6708", "\u4e09\u6708", "\u56db\u6708", "\u4e94\u6708",
            "\u516d\u6708", "\u4e03\u6708", "\u516b\u6708", "\u4e5d\u6708", "\u5341\u6708", "\u5341\u4e00\u6708",
            "\u5341\u4e8c\u6708"};
    public List<CourseBean> cities = new ArrayList<>();
    /**
     * A single reused entry with id "" that getCity puts first in cities. Its count is the sum of
     * the counts of the other cities.
     */
    public CourseBean allCities = new CourseBean();
    public boolean cityListShown = false;
    /**
     * "" means no city filter. Any other value is sent as city_id on the list URLs.
     */
    public String cityId = "";
    /**
     * Dates already seen during the current parse. It decides which course is the first of its
     * day.
     */
    public HashSet<String> firstDays = new HashSet<>();
    public String currentDate = "";
    /**
     * Set when a month is picked in the share sheet.
     */
    public int pickedMonthIndex = -1;
    /**
     * Two-digit month used by loadShareCourses. onMonthChange, the month panel and the share
     * sheet's month list all write it.
     */
    public String shareMonth = "";
    public String pickedCityName = "";
    /**
     * Positions preselected in the share sheet's month and city lists. They stay -1 until a
     * default is found or the user picks one.
     */
    public int selectedMonthIndex = -1;
    public int selectedCityIndex = -1;

    /**
     * Marks each day of the shown month with the tag of its first course.
     */
    public final void updateCalendarMarks() {
        // Uses the same GMT+08:00 zone as dateFormat, so the key formatted on each pass names the
        // day being stepped through. year and month must already hold numbers, as onMonthChange
        // sets them. A null or non-numeric value throws here, outside the try.
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        instance.set(Calendar.YEAR, Integer.parseInt(year));
        instance.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        instance.set(Calendar.DATE, 1);
        // A new object on each call, so marks from the previous month are dropped, not merged.
        calendarData = new JSONObject();
        int day = 1;
        // Makes 31 passes. Each pass writes one key, the date of instance in yyyy-MM-dd form, then
        // moves instance on by one day. The key on pass n is matched against courseDays by the day
        // number n.
        while (day < 32) {
            try {
                JSONObject object = new JSONObject();
                // courseDays and courseTags share indexes, so the first course in list order on a
                // day decides its mark. The break skips any later course on the same day.
                for (int i = 0; i < courseDays.size(); i++) {
                    if (day == courseDays.get(i).intValue()) {
                        // Maps the tag to a mark code: "new" gives 1, "hot" gives 2, and any other
                        // tag, "null" included, gives 3. A day with no course keeps an empty
                        // object with no list key.
                        object.put("list", "new".equals(courseTags.get(i)) ? 1 : "hot".equals(courseTags.get(i)) ? 2 : 3);
                        break;
                    }
                }
                calendarData.put(dateFormat.format(instance.getTime()), object);
                instance.add(Calendar.DATE, 1);
                day++;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        // init runs again with the same controller after the data is set, so the view picks up the
        // new marks.
        calendarView.setArrayData(calendarData);
        calendarView.init(dateRangeController);
    }

    /**
     * Attaches every click, pick and calendar listener. It reads the view fields and
     * dateRangeController directly, so it must run after onCreate has found the views and created
     * the controller.
     */
    public final void initListeners() {
        todayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes today's date in LocalDate's yyyy-MM-dd form.
                calendarView.selectDate(LocalDate.now().toString());
            }
        });
        // selectMonthText and monthArrow have identical handlers that toggle the month panel.
        // Closing it also closes the city panel if that one is showing, so both end hidden.
        // Opening it leaves the city panel as it is.
        selectMonthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (monthListShown) {
                    monthListShown = !monthListShown;
                    monthListLayout.setVisibility(View.GONE);
                    monthArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    if (cityListLayout.getVisibility() == View.VISIBLE) {
                        cityListLayout.setVisibility(View.GONE);
                        cityListShown = !cityListShown;
                        cityArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    }
                    return;
                }
                monthListShown = !monthListShown;
                monthListLayout.setVisibility(View.VISIBLE);
                monthArrow.setBackgroundResource(R.mipmap.icon_filter_up);
            }
        });
        monthArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (monthListShown) {
                    monthListShown = !monthListShown;
                    monthListLayout.setVisibility(View.GONE);
                    monthArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    if (cityListLayout.getVisibility() == View.VISIBLE) {
                        cityListLayout.setVisibility(View.GONE);
                        cityListShown = !cityListShown;
                        cityArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    }
                    return;
                }
                monthListShown = !monthListShown;
                monthListLayout.setVisibility(View.VISIBLE);
                monthArrow.setBackgroundResource(R.mipmap.icon_filter_up);
            }
        });
        // cityArrow and selectCityText mirror the month handlers for the city panel. Closing also
        // hides an open month panel, and opening changes only the city panel.
        cityArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cityListShown) {
                    cityListShown = !cityListShown;
                    cityListLayout.setVisibility(View.GONE);
                    cityArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    if (monthListLayout.getVisibility() == View.VISIBLE) {
                        monthListLayout.setVisibility(View.GONE);
                        monthListShown = !monthListShown;
                        monthArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    }
                    return;
                }
                cityListShown = !cityListShown;
                cityListLayout.setVisibility(View.VISIBLE);
                cityArrow.setBackgroundResource(R.mipmap.icon_filter_up);
            }
        });
        selectCityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cityListShown) {
                    cityListShown = !cityListShown;
                    cityListLayout.setVisibility(View.GONE);
                    cityArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    if (monthListLayout.getVisibility() == View.VISIBLE) {
                        monthListLayout.setVisibility(View.GONE);
                        monthListShown = !monthListShown;
                        monthArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                    }
                    return;
                }
                cityListShown = !cityListShown;
                cityListLayout.setVisibility(View.VISIBLE);
                cityArrow.setBackgroundResource(R.mipmap.icon_filter_up);
            }
        });
        // Each overlay closes only its own panel, and only when that panel is open, so a tap on an
        // overlay never opens anything.
        monthOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (monthListShown) {
                    monthListShown = !monthListShown;
                    monthListLayout.setVisibility(View.GONE);
                    monthArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                }
            }
        });
        cityOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cityListShown) {
                    cityListShown = !cityListShown;
                    cityListLayout.setVisibility(View.GONE);
                    cityArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                }
            }
        });
        // Month rows map positions 0 to 11 onto months 1 to 12 of the year now shown. This list
        // never changes the year.
        monthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedYear = year;
                int monthNumber = position + 1;
                Log.i("calendar.ym", selectedYear + monthNumber);
                // selectDate gets the month without zero padding, e.g. year + "-3-01"; shareMonth
                // below is padded to two digits.
                calendarView.selectDate(year + "-" + monthNumber + "-01");
                monthListShown = !monthListShown;
                monthArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                monthListLayout.setVisibility(View.GONE);
                // Stored so the share sheet opens with this month preselected.
                selectedMonthIndex = position;
                // Pads single-digit months. Position 2 gives monthNumber 3 and shareMonth "03";
                // position 10 gives "11".
                if (monthNumber < 10) {
                    shareMonth = "0" + monthNumber;
                    return;
                }
                shareMonth = String.valueOf(monthNumber);
            }
        });
        // City rows follow the order of cities, where index 0 is the allCities entry with id "".
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label updates on every pick. loadCourses runs only when the id check finds a
                // change.
                selectCityText.setText(cities.get(position).getName());
                if (cityId != cities.get(position).getId()) {
                    // Assigned before loadCourses because that method builds its URL from cityId.
                    cityId = cities.get(position).getId();
                    loadCourses();
                }
                cityListShown = !cityListShown;
                cityArrow.setBackgroundResource(R.mipmap.icon_filter_down);
                cityListLayout.setVisibility(View.GONE);
                selectedCityIndex = position;
            }
        });
        // Fires when the calendar's month changes. date is a LocalDate whose toString is
        // yyyy-MM-dd, so the slices below give a two-digit month and a four-digit year.
        dateRangeController.setOnMonthChangeListener(new CalendarController.OnMonthChangeListener() {
            @Override
            public void onMonthChange(String title, LocalDate date) {
                selectMonthText.setText(title);
                // Takes the text between the first and the last hyphen. For any date in March this
                // is "03", the form that the list URLs append after year.
                month = date.toString().substring(date.toString().indexOf("-") + 1, date.toString().lastIndexOf("-"));
                shareMonth = month;
                year = date.toString().substring(0, date.toString().indexOf("-"));
                // Integer.valueOf drops the leading zero, so "03" is shown as 3.
                yearMonthText.setText(year + "\u5e74" + Integer.valueOf(month) + "\u6708");
                // parseCourses needs this flag because its next-month branch compares month with
                // today's month plus one. In December that gives 13, which never matches, so
                // January of the next year is caught here instead.
                nextYearJanuary = LocalDate.now().getMonthOfYear() == 12
                        && Integer.parseInt(month) == 1
                        && Integer.parseInt(year) - LocalDate.now().getYear() == 1;
                // Fetches the list for the new year and month and, through getCity, refreshes the
                // city filter for them.
                loadCourses();
                // Compares two-digit month strings and the year, so today's link is hidden only
                // while the current month of the current year is shown.
                if (LocalDate.now().toString()
                        .substring(LocalDate.now().toString().indexOf("-") + 1,
                        LocalDate.now().toString().lastIndexOf("-"))
                        .equals(month)
                        && LocalDate.now().getYear() == date.getYear()) {
                    todayText.setVisibility(View.GONE);
                } else {
                    todayText.setVisibility(View.VISIBLE);
                }
                if (LocalDate.now().toString().equals(date.toString())) {
                    todaySelected = true;
                } else {
                    todaySelected = false;
                }
                if (LocalDate.now().getYear() <= date.getYear()) {
                    currentOrFutureYear = true;
                } else {
                    currentOrFutureYear = false;
                }
                // Checks run in order. The current month of the current year gives 1. A later month
                // of the current or a later year, or any later year, gives 2. Everything else gives 0.
                if (LocalDate.now().getYear() == date.getYear() && LocalDate.now().getMonthOfYear() == date.getMonthOfYear()) {
                    monthState = 1;
                    return;
                }
                if (currentOrFutureYear && LocalDate.now().getMonthOfYear() < date.getMonthOfYear()
                        || LocalDate.now().getYear() < date.getYear()) {
                    monthState = 2;
                    return;
                }
                monthState = 0;
            }
        });
        // Scrolls the list to the first course whose date string equals the picked date. A date
        // with no course leaves the list where it is.
        calendarView.setDateSelectListener(new CollapseCalendarView.OnDateSelectListener() {
            @Override
            public void onDateSelected(LocalDate date) {
                for (int i = 0; i < courseDates.size(); i++) {
                    if (courseDates.get(i).equals(date.toString())) {
                        courseListView.setSelection(i);
                        return;
                    }
                }
            }
        });
        calendarView.setTitleClickListener(new CollapseCalendarView.OnTitleClickListener() {
            @Override
            public void onTitleClick() {}
        });
        // A course with is_webcast "1" does nothing when tapped.
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (courses.get(position).getIs_webcast() != null
                        && "1".equals(courses.get(position).getIs_webcast())) {
                    return;
                }
                // When started with from set to "ebill", the screen acts as a picker. It returns
                // the course to its caller with result code 3 and closes, and no detail page
                // opens.
                if (from != null && "ebill".equals(from)) {
                    Intent intent = new Intent(V10CalendarCouseActivity.this.getApplicationContext(),
                            EbillAddActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putInt("coursescenceActid", courses.get(position).getId());
                    bundle.putString("coursescenceTitle", courses.get(position).getTitle());
                    // The course travels both as a Serializable and as separate id and title
                    // fields.
                    bundle.putSerializable("activity", (Serializable) courses.get(position));
                    intent.putExtras(bundle);
                    Log.d("---position---", "" + position);
                    V10CalendarCouseActivity.this.setResult(3, intent);
                    V10CalendarCouseActivity.this.finish();
                    return;
                }
                // Records a Countly COURSE_DETAIL event with the app version, the platform and a
                // calendar source, count 1, before the detail page opens.
                Map<String, Object> segmentation = new HashMap<>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "calendar");
                Countly.sharedInstance().events().recordEvent("COURSE_DETAIL", segmentation, 1);
                Intent intent = new Intent(V10CalendarCouseActivity.this, V9ActivityDetailActivity.class);
                intent.putExtra("activity", (Serializable) courses.get(position));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                V10CalendarCouseActivity.this.startActivity(intent);
            }
        });
        // The share link opens the month and city pick sheet.
        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V10CalendarCouseActivity.this.dialogsAgreement();
            }
        });
    }

    /**
     * Rebuilds the list state from one response array. All five collections are cleared first.
     * Each course then adds exactly one entry to courses, courseDates, courseDays and courseTags,
     * so every branch below must add one tag. updateCalendarMarks and the date-select handler
     * depend on that alignment.
     */
    public final void parseCourses(JSONArray array) {
        courses.clear();
        courseDates.clear();
        courseDays.clear();
        courseTags.clear();
        firstDays.clear();
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Unknown JSON fields are ignored, so extra server fields do not make the Course parse
            // fail.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = array.length();
            // An empty array shows the no-course message in place of the list and returns at once.
            if (length == 0) {
                courseListView.setVisibility(View.GONE);
                noCourseText.setVisibility(View.VISIBLE);
                noCourseText.setText("\u8fd9\u4e2a\u6708\u4efd\u8fd8\u6ca1\u6709\u8bfe\u7a0b\uff0c\u656c\u8bf7\u671f\u5f85\uff01");
                return;
            }
            courseListView.setVisibility(View.VISIBLE);
            noCourseText.setVisibility(View.GONE);
            // Today's day number drives the 15-day tag windows below. secondHalf is true from the
            // 16th on.
            int dayOfMonth = LocalDate.now().getDayOfMonth();
            boolean secondHalf = dayOfMonth > 15;
            for (int i = 0; i < length; i++) {
                // A malformed entry throws and ends the whole loop through the outer catch. The
                // lists then hold only the courses read so far.
                Course course = mapper.readValue(array.getJSONObject(i).toString(), Course.class);
                // startdate is split at the first space, so only the date part is kept. The first
                // course seen for each date is marked as the first of its day, and CourseAdapter
                // shows the date block only on those rows.
                if (!firstDays.contains(course.getStartdate().split(" ")[0])) {
                    course.setIsFirstDay(Boolean.TRUE);
                    firstDays.add(course.getStartdate().split(" ")[0]);
                } else {
                    course.setIsFirstDay(Boolean.FALSE);
                }
                courses.add(course);
                currentDate = course.getStartdate().split(" ")[0];
                courseDates.add(currentDate);
                // The day number is the text after the last hyphen, so a date ending in "-07"
                // gives 7.
                courseDays.add(Integer.valueOf(Integer.parseInt(currentDate.substring(currentDate.lastIndexOf("-") + 1))));
                boolean currentYear = year.equals(String.valueOf(LocalDate.now().getYear()));
                // Current month: a course gets a tag only if it starts today or within the next 15
                // days. With today the 10th, a course on the 20th (20 - 10 = 10) is tagged, and
                // one on the 28th (28 - 10 = 18) gets "null".
                if (currentYear && Integer.parseInt(month) == LocalDate.now().getMonthOfYear()) {
                    // Phase "1" is tagged "new" inside the window.
                    if ("1".equals(course.getPhase())) {
                        if (courseDays.get(i).intValue() - dayOfMonth >= 0 && courseDays.get(i).intValue() - dayOfMonth <= 15) {
                            courseTags.add("new");
                            continue;
                        }
                        courseTags.add("null");
                        continue;
                    }
                    // Phases outside this fixed list get "null". Phases in the list are tagged
                    // "hot" when inside the window.
                    if (!"2".equals(course.getPhase()) && !"117".equals(course.getPhase())
                            && !"96".equals(course.getPhase()) && !"3".equals(course.getPhase())
                            && !"111".equals(course.getPhase()) && !"-201".equals(course.getPhase())) {
                        courseTags.add("null");
                        continue;
                    }
                    if (courseDays.get(i).intValue() - dayOfMonth >= 0 && courseDays.get(i).intValue() - dayOfMonth <= 15) {
                        courseTags.add("hot");
                        continue;
                    }
                    courseTags.add("null");
                } else if (year.equals(String.valueOf(LocalDate.now().getYear()))
                        && Integer.parseInt(month) == LocalDate.now().getMonthOfYear() + 1 && secondHalf) {
                    // Next month, only once today is past the 15th: days up to 30 minus today are
                    // tagged. With today the 20th, courses on days 1 to 10 qualify, and the phase
                    // chooses between "new", "hot" and "null" as above.
                    if (courseDays.get(i).intValue() <= 30 - dayOfMonth) {
                        if ("1".equals(course.getPhase())) {
                            courseTags.add("new");
                        } else if (!"2".equals(course.getPhase()) && !"117".equals(course.getPhase())
                                && !"96".equals(course.getPhase()) && !"3".equals(course.getPhase())
                                && !"111".equals(course.getPhase()) && !"-201".equals(course.getPhase())) {
                            courseTags.add("null");
                        } else {
                            courseTags.add("hot");
                        }
                    } else {
                        courseTags.add("null");
                    }
                } else if (nextYearJanuary && secondHalf) {
                    if (courseDays.get(i).intValue() <= 30 - dayOfMonth) {
                        if ("1".equals(course.getPhase())) {
                            courseTags.add("new");
                        } else if (!"2".equals(course.getPhase()) && !"117".equals(course.getPhase())
                                && !"96".equals(course.getPhase()) && !"3".equals(course.getPhase())
                                && !"111".equals(course.getPhase()) && !"-201".equals(course.getPhase())) {
                            courseTags.add("null");
                        } else {
                            courseTags.add("hot");
                        }
                    } else {
                        courseTags.add("null");
                    }
                } else {
                    // Every other month, past or further ahead, gets no tags.
                    courseTags.add("null");
                }
            }
            // The marks and the rows are refreshed only after all four lists are complete.
            updateCalendarMarks();
            courseAdapter.notifyDataSetChanged();
            // Only for the current month: selects the first course on or after todayDay. With
            // today the 12th and courses on the 3rd, 12th and 20th, index 1 is selected and the
            // past course stays above.
            if (currentOrFutureYear && monthState == 1) {
                for (int i = 0; i < courseDays.size(); i++) {
                    if (courseDays.get(i).intValue() >= todayDay) {
                        courseListView.setSelection(i);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the share sheet. A second tap while it is showing does nothing. Each call creates a
     * new BottomSheetDialog and new pick adapters, so the tab fields and the pick adapters always
     * refer to the latest sheet.
     */
    public void dialogsAgreement() {
        Dialog dialog = shareDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        shareDialog = new BottomSheetDialog(context);
        shareDialogView = getLayoutInflater().inflate(R.layout.v10_calendar_course_dialog, null);
        shareDialog.setContentView(shareDialogView);
        // Together with setDraggable(false) below, this keeps an outside tap or a drag from
        // closing the sheet.
        shareDialog.setCanceledOnTouchOutside(false);
        TextView dialogTitle = (TextView) shareDialogView.findViewById(R.id.title);
        View directionView = (TextView) shareDialogView.findViewById(R.id.direction);
        View knowView = (TextView) shareDialogView.findViewById(R.id.know);
        monthTabLayout = (LinearLayout) shareDialogView.findViewById(R.id.cp_tf_ll);
        cityTabLayout = (LinearLayout) shareDialogView.findViewById(R.id.cp_qx_ll);
        monthTabIndicator = shareDialogView.findViewById(R.id.tf_img);
        cityTabIndicator = shareDialogView.findViewById(R.id.qx_img);
        monthTabText = (TextView) shareDialogView.findViewById(R.id.tf_tv);
        cityTabText = (TextView) shareDialogView.findViewById(R.id.qx_tv);
        selectedMonthText = (TextView) shareDialogView.findViewById(R.id.select_month_tv);
        selectedCityText = (TextView) shareDialogView.findViewById(R.id.select_city_tv);
        // month is the two-digit string set by onMonthChange, so "03" becomes index 2 of
        // monthNames.
        selectedMonthText.setText(monthNames[Integer.valueOf(month).intValue() - 1]);
        // The city label copies whatever the main screen's city text shows.
        selectedCityText.setText(selectCityText.getText());
        // The defaults apply only while an index is still -1. Later opens keep the last picked
        // month and city.
        if (selectedMonthIndex < 0) {
            String currentMonth = month;
            if (currentMonth != null && !currentMonth.isEmpty()) {
                int index = Integer.valueOf(month).intValue() - 1;
                if (index >= 0 && index < monthNames.length) {
                    selectedMonthIndex = index;
                }
            }
        }
        // Finds the city by its shown name. When no entry in cities has that name, the index stays
        // -1 and no city is preselected.
        if (selectedCityIndex < 0) {
            TextView cityView = selectCityText;
            if (cityView != null && cityView.getText() != null) {
                String cityName = selectCityText.getText().toString();
                for (int i = 0; i < cities.size(); i++) {
                    if (cityName.equals(cities.get(i).getName())) {
                        selectedCityIndex = i;
                        break;
                    }
                }
            }
        }
        monthRecyclerView = (RecyclerView) shareDialogView.findViewById(R.id.month_recycler_view);
        LinearLayoutManager monthLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        monthRecyclerView.setLayoutManager(monthLayoutManager);
        // Each adapter gets the preselected index. scrollToPosition ignores -1.
        monthPickAdapter = new StringFilterAdapter(context, monthNames, selectedMonthIndex);
        monthRecyclerView.setAdapter(monthPickAdapter);
        scrollToPosition(monthRecyclerView, selectedMonthIndex);
        cityRecyclerView = (RecyclerView) shareDialogView.findViewById(R.id.city_recycler_view);
        // A three-column grid. GridLayoutManager extends LinearLayoutManager, so scrollToPosition
        // takes its offset branch for this list too.
        LinearLayoutManager cityLayoutManager = new GridLayoutManager(context, 3);
        cityLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cityRecyclerView.setLayoutManager(cityLayoutManager);
        cityPickAdapter = new CourseFilterAdapter(context, cities, selectedCityIndex);
        cityRecyclerView.setAdapter(cityPickAdapter);
        // The two tab handlers mirror each other. Each one highlights its own tab text, indicator
        // and summary chip, shows its own list, refreshes it and scrolls it to the stored
        // selection.
        monthTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthTabText.setTextColor(V10CalendarCouseActivity.this.getResources()
                        .getColor(R.color.v9_default_color));
                cityTabText.setTextColor(V10CalendarCouseActivity.this.getResources()
                        .getColor(R.color.v9_default_gray));
                monthTabIndicator.setVisibility(View.VISIBLE);
                cityTabIndicator.setVisibility(View.INVISIBLE);
                monthRecyclerView.setVisibility(View.VISIBLE);
                cityRecyclerView.setVisibility(View.GONE);
                monthPickAdapter.notifyDataSetChanged();
                scrollToPosition(monthRecyclerView, selectedMonthIndex);
                selectedMonthText.setBackground(context.getDrawable(R.drawable.v10_btn_light_purple_shape));
                selectedMonthText.setTextColor(context.getResources().getColor(R.color.v9_calendar_purple));
                selectedCityText.setBackground(context.getDrawable(R.drawable.v10_btn_light_gray_shape));
                selectedCityText.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
            }
        });
        cityTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthTabText.setTextColor(V10CalendarCouseActivity.this.getResources()
                        .getColor(R.color.v9_default_gray));
                cityTabText.setTextColor(V10CalendarCouseActivity.this.getResources()
                        .getColor(R.color.v9_default_color));
                monthTabIndicator.setVisibility(View.INVISIBLE);
                cityTabIndicator.setVisibility(View.VISIBLE);
                monthRecyclerView.setVisibility(View.GONE);
                cityRecyclerView.setVisibility(View.VISIBLE);
                cityPickAdapter.notifyDataSetChanged();
                scrollToPosition(cityRecyclerView, selectedCityIndex);
                selectedMonthText.setBackground(context.getDrawable(R.drawable.v10_btn_light_gray_shape));
                selectedMonthText.setTextColor(context.getResources().getColor(R.color.v9_default_gray));
                selectedCityText.setBackground(context.getDrawable(R.drawable.v10_btn_light_purple_shape));
                selectedCityText.setTextColor(context.getResources().getColor(R.color.v9_calendar_purple));
            }
        });
        // Picking a month changes only shareMonth, the index fields and the labels. month and year
        // stay as they are, so the main list is not reloaded.
        monthPickAdapter.setListener(new StringFilterAdapter.StringFilterListener() {
            @Override
            public void onItemSelected(int position) {
                Log.i("calendarMonth", String.valueOf(position));
                String monthName = monthNames[position];
                pickedMonthIndex = position;
                selectedMonthIndex = position;
                // Pads to two digits: position 8 gives "09" and position 9 gives "10".
                if (position < 9) {
                    shareMonth = "0" + (pickedMonthIndex + 1);
                } else {
                    shareMonth = String.valueOf(position + 1);
                }
                Log.i("calendarMonth.name", String.valueOf(monthName));
                selectedMonthText.setText(monthName);
                // The main month label gets year and the padded month.
                selectMonthText.setText(year + "\u5e74" + shareMonth + "\u6708");
            }
        });
        // Picking a city writes cityId at once but loads nothing. The change reaches the main list
        // through the loadCourses call that follows a share.
        cityPickAdapter.setListener(new CourseFilterAdapter.CourseFilterListener() {
            @Override
            public void onItemSelected(int position) {
                Log.i("calendarCity", String.valueOf(position));
                selectedCityIndex = position;
                pickedCityName = cities.get(position).getName();
                cityId = cities.get(position).getId();
                Log.i("calendarMonth.cityName", String.valueOf(pickedCityName));
                selectedCityText.setText(pickedCityName);
                selectCityText.setText(pickedCityName);
            }
        });
        // Shows the know button, which starts the share load, and hides the direction view.
        knowView.setVisibility(View.VISIBLE);
        directionView.setVisibility(View.GONE);
        knowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadShareCourses();
            }
        });
        shareDialog.getBehavior().setDraggable(false);
        shareDialog.show();
    }

    /**
     * Shows the loading view in place of the list and the empty text, then requests the month's
     * courses. The path ends with the user id, then year followed by the two-digit month. A
     * city_id query is added when a city is set. On code 0 the data.list array goes to
     * parseCourses; any other code shows the server's message.
     */
    public final void loadCourses() {
        courseListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        noCourseText.setVisibility(View.GONE);
        String url = cityId == ""
                ? UrlBuilder.appendAppParams("https://api.calendar-app.example/apiv3/app/activity/calendar/v11/list/"
                + CrashApplication.getInstance().getUid() + "/" + year + month)
                : UrlBuilder.appendAppParams("https://api.calendar-app.example/apiv3/app/activity/calendar/v11/list/"
                + CrashApplication.getInstance().getUid() + "/" + year + month + "?city_id=" + cityId);
        Log.i("cal.ym=", year + month);
        Log.i("cal.url=", url);
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "calendar_list", false) {
            @Override
            public void onError(VolleyError error) {
                // On a network error only the loading view is hidden. The list stays hidden, as
                // set above.
                loadingLayout.setVisibility(View.GONE);
                ToastUtil.showCenterToast(V10CalendarCouseActivity.this.getApplicationContext(),
                        V10CalendarCouseActivity.this.getString(R.string.base_mesh_issue));
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                loadingLayout.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        courseListView.setVisibility(View.VISIBLE);
                        JSONArray list = object.getJSONObject("data").getJSONArray("list");
                        parseCourses(list);
                    } else {
                        Toast.makeText(V10CalendarCouseActivity.this.getApplicationContext(),
                                object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // The share link is shown after any parsed response, even one with a non-zero
                    // code.
                    shareText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // A parse failure, including one thrown inside parseCourses, shows the generic
                    // loading error.
                    e.printStackTrace();
                    ToastUtil.showCenterToast(V10CalendarCouseActivity.this.getApplicationContext(),
                            V10CalendarCouseActivity.this.getString(R.string.loading_error));
                }
            }
        };
        // Every load also refreshes the city filter for the same year and month.
        getCity();
    }

    /**
     * Loads the courses picked in the share dialog and opens the share page with them.
     */
    public final void loadShareCourses() {
        // The visibility of the list and of the empty text is saved, so an error or a non-zero
        // code can put the screen back as it was.
        final int listVisibility = courseListView.getVisibility();
        final int emptyVisibility = noCourseText.getVisibility();
        courseListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        noCourseText.setVisibility(View.GONE);
        // Same shape as loadCourses but on another path and with shareMonth, so the picked month
        // can differ from the shown one. year is shared with the shown page.
        String url = cityId == ""
                ? UrlBuilder.appendAppParams("https://api.calendar-app.example/apiv3/app/a2i/activity/calendar/list/"
                + CrashApplication.getInstance().getUid() + "/" + year + shareMonth)
                : UrlBuilder.appendAppParams("https://api.calendar-app.example/apiv3/app/a2i/activity/calendar/list/"
                + CrashApplication.getInstance().getUid() + "/" + year + shareMonth + "?city_id=" + cityId);
        Log.i("cal.ym=", year + month);
        Log.i("cal.url=", url);
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "calendar_list", false) {
            @Override
            public void onError(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
                courseListView.setVisibility(listVisibility);
                noCourseText.setVisibility(emptyVisibility);
                ToastUtil.showCenterToast(V10CalendarCouseActivity.this.getApplicationContext(),
                        V10CalendarCouseActivity.this.getString(R.string.base_mesh_issue));
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                loadingLayout.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 0) {
                        courseListView.setVisibility(View.VISIBLE);
                        JSONArray list = object.getJSONObject("data").getJSONArray("list");
                        // parseCourses runs on the share response too. The main list, its tags and
                        // the calendar marks are therefore replaced with the picked month's
                        // courses before the share page opens. The marks are still laid over the
                        // days of year and month, not shareMonth. loadCourses then reloads the
                        // shown month once the share page is started.
                        parseCourses(list);
                        Intent intent = new Intent(context, V10CalendarCourseShareActivity.class);
                        intent.putExtra("courseList", (Serializable) courses);
                        // The title is the picked month name, followed by a separator and the city
                        // name when a city is set.
                        intent.putExtra("share_title",
                                !"".equals(cityId)
                                ? selectedMonthText.getText().toString() + " \u00b7 "
                                + selectedCityText.getText().toString()
                                : selectedMonthText.getText().toString());
                        V10CalendarCouseActivity.this.startActivity(intent);
                        loadCourses();
                        return;
                    }
                    // Non-zero code: the saved visibility is restored and the server's message is
                    // shown.
                    courseListView.setVisibility(listVisibility);
                    noCourseText.setVisibility(emptyVisibility);
                    Toast.makeText(V10CalendarCouseActivity.this.getApplicationContext(), object.getString("message"),
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(V10CalendarCouseActivity.this.getApplicationContext(),
                            V10CalendarCouseActivity.this.getString(R.string.loading_error));
                }
            }
        };
        getCity();
    }

    /**
     * Posting runs the scroll later on the UI thread, after the adapter just set has had a chance
     * to lay out. A null view or a negative position does nothing. A LinearLayoutManager, the city
     * grid included, puts the item at the top edge with offset 0; other managers fall back to
     * scrollToPosition.
     */
    public final void scrollToPosition(final RecyclerView recyclerView, final int position) {
        if (recyclerView != null && position >= 0) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
                        return;
                    }
                    if (layoutManager != null) {
                        layoutManager.scrollToPosition(position);
                    }
                }
            });
        }
    }

    /**
     * Requests the city filter for the shown year and month. The path ends with the user id and
     * -1, and ym is year followed by month. It writes cities and refreshes cityAdapter. Errors are
     * only printed.
     */
    public void getCity() {
        String url = UrlBuilder.appendAppParams("https://api.calendar-app.example/apiv3/app/a2i/activity/calendar/query_condition_city2/"
                + CrashApplication.getInstance().getUid() + "/-1?ym=" + year + month);
        Log.i("url=", url);
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "query_condition_city", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                // The list is emptied and redrawn before parsing, so a non-zero code or a parse
                // error leaves the city panel empty.
                cities.clear();
                cityAdapter.notifyDataSetChanged();
                Log.i("TAG", "onMySuccess: " + response);
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") != 0) {
                        Toast.makeText(V10CalendarCouseActivity.this.getApplicationContext(),
                                object.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray list = object.getJSONObject("data").getJSONArray("list");
                    // Index 0 is always the added all-cities entry, with id "" and a count that
                    // sums the city_id entries. Picker positions and selectedCityIndex count from
                    // it. Entries with any other total_type are skipped in both passes. The array
                    // is parsed twice: first for the total, so the all-cities entry can go first,
                    // then to add the cities. An empty list leaves cities empty.
                    if (list.length() > 0) {
                        allCities.setId("");
                        allCities.setName("\u5168\u90e8");
                        int total = 0;
                        for (int i = 0; i < list.length(); i++) {
                            CourseBean bean = mapper.readValue(list.getJSONObject(i).toString(), CourseBean.class);
                            if ("city_id".equals(bean.getTotal_type())) {
                                // Counts 4 and 6 on two city entries give a total of 10. A city
                                // entry without a count throws here and ends parsing through the
                                // catch.
                                total += bean.getCount().intValue();
                            }
                        }
                        allCities.setCount(total);
                        // allCities is one reused object, so each reload only updates its count
                        // and puts it back at index 0.
                        cities.add(allCities);
                        for (int i = 0; i < list.length(); i++) {
                            CourseBean bean = mapper.readValue(list.getJSONObject(i).toString(), CourseBean.class);
                            if ("city_id".equals(bean.getTotal_type())) {
                                cities.add(bean);
                            }
                        }
                        cityAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Pins fontScale to 1.0 every time resources are read, so the system font size setting does
     * not scale this screen's text. The configuration is only rewritten when the scale differs.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.fontScale != 1.0F) {
                configuration.fontScale = 1.0F;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    /**
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives indexes 0 to 6
     * into weekDays. A Wednesday gives 4 - 1 = 3. The clamp keeps a result of -1 from reaching the
     * array. It uses the default time zone, unlike the three GMT+08:00 formats.
     */
    public String getWeekOfDate(Date date) {
        String[] weekDays = {"\u661f\u671f\u65e5", "\u661f\u671f\u4e00", "\u661f\u671f\u4e8c", "\u661f\u671f\u4e09",
                "\u661f\u671f\u56db", "\u661f\u671f\u4e94", "\u661f\u671f\u516d"};
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        int index = instance.get(Calendar.DAY_OF_WEEK) - 1;
        return weekDays[index < 0 ? 0 : index];
    }

    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this, true);
    }

    /**
     * Order matters here. Views are found first, the three formats get the GMT+08:00 zone that
     * updateCalendarMarks relies on, the calendar is set up before the controller is attached, and
     * initListeners runs only once courseListView, calendarView and dateRangeController exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v10_calendar_couse);
        context = this;
        inflater = LayoutInflater.from(this);
        shareText = (TextView) findViewById(R.id.share_tv);
        courseListView = (ListView) findViewById(R.id.calendar_lv);
        monthListView = (ListView) findViewById(R.id.date_listview);
        cityListView = (ListView) findViewById(R.id.city_listview);
        monthListLayout = (LinearLayout) findViewById(R.id.ll_data_lv);
        cityListLayout = (LinearLayout) findViewById(R.id.ll_city_lv);
        monthArrow = (ImageView) findViewById(R.id.image0);
        cityArrow = (ImageView) findViewById(R.id.image1);
        monthOverlay = findViewById(R.id.null_view);
        cityOverlay = findViewById(R.id.null_city);
        titleText = (TextView) findViewById(R.id.txtAppTitle);
        selectMonthText = (TextView) findViewById(R.id.select_month);
        todayText = (TextView) findViewById(R.id.today_tv);
        selectCityText = (TextView) findViewById(R.id.select_city);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        noCourseText = (TextView) findViewById(R.id.no_course);
        yearMonthText = (TextView) findViewById(R.id.calendar_ym);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        monthDayFormat = new SimpleDateFormat("MM.dd");
        monthDayFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        dayFormat = new SimpleDateFormat("dd");
        dayFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V10CalendarCouseActivity.this.finish();
            }
        });
        calendarView = (CollapseCalendarView) findViewById(R.id.calendar);
        calendarView.setup();
        // Starts in month view on today, with a range from year 100 to 100 years ahead.
        // withYear(100) keeps today's month and day.
        dateRangeController = new CalendarController(LocalDate.now(), CalendarController.State.MONTH,
                LocalDate.now().withYear(100), LocalDate.now().plusYears(100));
        courseAdapter = new CourseAdapter();
        courseListView.setAdapter(courseAdapter);
        initListeners();
        monthListView.setAdapter(new MonthAdapter());
        // Created after initListeners. getCity uses it, and getCity runs only from loadCourses and
        // loadShareCourses.
        cityAdapter = new CityAdapter();
        cityListView.setAdapter(cityAdapter);
        todayDay = LocalDate.now().getDayOfMonth();
        // calendarData is still null at this point. The first marks come from updateCalendarMarks.
        calendarView.setArrayData(calendarData);
        calendarView.init(dateRangeController);
        // from selects the picker mode used by the course list's click handler.
        from = getIntent().getStringExtra("from");
        initSystemBar();
    }

    @Override
    public void onDestroy() {
        // Clears the lists, adapters, month listener and formats, then cancels the queued requests
        // tagged with logTag.
        super.onDestroy();
        courses.clear();
        courseDates.clear();
        courseDays.clear();
        calendarData = null;
        courseListView.setAdapter(null);
        monthListView.setAdapter(null);
        cityListView.setAdapter(null);
        // Removing the listener stops the controller from calling back into this activity.
        dateRangeController.setOnMonthChangeListener(null);
        courseAdapter = null;
        monthNames = null;
        calendarView.clearAnimation();
        calendarView = null;
        dateRangeController = null;
        monthDayFormat = null;
        dayFormat = null;
        dateFormat = null;
        inflater = null;
        CrashApplication.getHttpQueue().cancelAll(logTag);
    }

    @Override
    public void onStart() {
        // Countly's session follows the activity, with onStart and onStop forwarded to it.
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public void showShare() {}

    /**
     * Builds one row per entry of courses and reuses row views through a ViewHolder kept in each
     * view's tag.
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
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                // Inflated with a null parent, so the item layout's root layout params are not
                // applied.
                view = inflater.inflate(R.layout.v10_calendar_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Course course = courses.get(position);
            // startdate is expected as a date, a space and a time. The date part split on hyphens
            // gives the month and the day, and any other shape throws out of getView.
            int day = Integer.valueOf(course.getStartdate().split(" ")[0].split("-")[2]);
            String monthPart = course.getStartdate().split(" ")[0].split("-")[1];
            String dayPart = course.getStartdate().split(" ")[0].split("-")[2];
            String weekOfDate = V10CalendarCouseActivity.this.getWeekOfDate(DateUtils.parseDateOnly(course.getStartdate()));
            // Shows the day without its leading zero, so "07" becomes 7.
            holder.dateText.setText(String.valueOf(Integer.valueOf(dayPart)));
            // INVISIBLE, not GONE, keeps the date block's space, so every row is laid out alike.
            if (course.getIsFirstDay()) {
                holder.dateLayout.setVisibility(View.VISIBLE);
            } else {
                holder.dateLayout.setVisibility(View.INVISIBLE);
            }
            holder.weekText.setText(weekOfDate);
            // Row views are recycled, so every row starts from the default style. First and last
            // rows then only swap the top or bottom image for today (a lone row also hides its
            // line); a middle row that is today turns purple, others keep the defaults.
            holder.lineImage.setVisibility(View.VISIBLE);
            holder.topImage.setImageDrawable(holder.topDefault);
            holder.bottomImage.setImageDrawable(holder.bottomDefault);
            holder.cornerImage.setImageDrawable(getResources().getDrawable(R.drawable.coner2));
            holder.titleText.setTextColor(getResources().getColor(R.color.v9_default_color));
            holder.teacherText.setTextColor(getResources().getColor(R.color.v9_default_color));
            holder.cityText.setTextColor(getResources().getColor(R.color.v9_default_color));
            holder.titleLayout.setBackground(getDrawable(R.drawable.v10_rect_light_gray_shape));
            holder.dateLayout.setBackground(getDrawable(R.drawable.v9_rect_gray_shape));
            holder.dateText.setTextColor(getResources().getColor(R.color.v9_default_color));
            holder.weekText.setTextColor(getResources().getColor(R.color.v9_default_color));
            // Today's styling applies only when the shown year is the current one or later and
            // onMonthChange last reported today as its date.
            if (position == 0) {
                if (position == courses.size() - 1) {
                    holder.lineImage.setVisibility(View.GONE);
                }
                if (currentOrFutureYear && todaySelected
                        && courses.get(position).getStartdate().split(" ")[0].equals(LocalDate.now().toString())) {
                    holder.topImage.setImageDrawable(V10CalendarCouseActivity.this.getResources()
                            .getDrawable(R.mipmap.coner4));
                }
            } else if (position != courses.size() - 1) {
                if (currentOrFutureYear && todaySelected
                        && courses.get(position).getStartdate().split(" ")[0].equals(LocalDate.now().toString())) {
                    holder.cornerImage.setImageDrawable(V10CalendarCouseActivity.this.getResources()
                            .getDrawable(R.mipmap.coner4));
                    holder.titleText.setTextColor(V10CalendarCouseActivity.this.getResources()
                            .getColor(R.color.v9_calendar_purple));
                    holder.teacherText.setTextColor(V10CalendarCouseActivity.this.getResources()
                            .getColor(R.color.v9_calendar_purple));
                    holder.cityText.setTextColor(V10CalendarCouseActivity.this.getResources()
                            .getColor(R.color.v9_calendar_purple));
                    holder.dateLayout.setBackground(V10CalendarCouseActivity.this.getDrawable(R.drawable.v10_rect_purple_shape));
                    holder.dateText.setTextColor(V10CalendarCouseActivity.this.getResources()
                            .getColor(R.color.v9_default_white));
                    holder.weekText.setTextColor(V10CalendarCouseActivity.this.getResources()
                            .getColor(R.color.v9_default_white));
                }
            } else if (currentOrFutureYear && todaySelected
                    && courses.get(position).getStartdate().split(" ")[0].equals(LocalDate.now().toString())) {
                holder.bottomImage.setImageDrawable(V10CalendarCouseActivity.this.getResources()
                        .getDrawable(R.mipmap.coner4));
            }
            holder.teacherText.setText(course.getTeacher());
            holder.cityText.setText(course.getCityName());
            holder.titleText.setText(courses.get(position).getTitle());
            if ((!currentOrFutureYear || day < todayDay || monthState != 1) && monthState == 2) {
            }
            LocalDate.now().getDayOfMonth();
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds the row's views, found once at inflation. topDefault and bottomDefault keep the
         * images the layout starts with, so getView can reset recycled rows to them.
         */
        public class ViewHolder {
            public TextView labelText;
            public RelativeLayout titleLayout;
            public ImageView centerImage;
            public ImageView cornerImage;
            public ImageView lineImage;
            public ImageView bottomImage;
            public ImageView tagImage;
            public ImageView topImage;
            public LinearLayout centerLayout;
            public LinearLayout bottomLayout;
            public LinearLayout topLayout;
            public Drawable topDefault, bottomDefault;
            public TextView titleText;
            public TextView teacherText;
            public TextView cityText;
            public RelativeLayout dateLayout;
            public TextView dateText;
            public TextView weekText;

            public ViewHolder(View view) {
                titleLayout = (RelativeLayout) view.findViewById(R.id.title_rl);
                centerImage = (ImageView) view.findViewById(R.id.center);
                cornerImage = (ImageView) view.findViewById(R.id.im_view);
                lineImage = (ImageView) view.findViewById(R.id.line_iv);
                bottomImage = (ImageView) view.findViewById(R.id.bottom_iv);
                tagImage = (ImageView) view.findViewById(R.id.tag_calender);
                topImage = (ImageView) view.findViewById(R.id.top_iv);
                topDefault = topImage.getDrawable();
                bottomDefault = bottomImage.getDrawable();
                centerLayout = (LinearLayout) view.findViewById(R.id.ll_center);
                bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
                topLayout = (LinearLayout) view.findViewById(R.id.ll_top);
                titleText = (TextView) view.findViewById(R.id.order_state_tvover);
                teacherText = (TextView) view.findViewById(R.id.teacher_tv);
                cityText = (TextView) view.findViewById(R.id.city_tv);
                dateLayout = (RelativeLayout) view.findViewById(R.id.date_rl);
                dateText = (TextView) view.findViewById(R.id.date_tv);
                weekText = (TextView) view.findViewById(R.id.week_tv);
            }
        }
    }

    /**
     * Lists the twelve monthNames for the month panel, where position i is month i + 1.
     */
    public class MonthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return monthNames.length;
        }

        @Override
        public Object getItem(int position) {
            return monthNames[position];
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.v9_filter_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.nameText.setText(monthNames[position]);
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public TextView nameText;
            public LinearLayout itemLayout;

            public ViewHolder(View view) {
                nameText = (TextView) view.findViewById(R.id.name_tv);
                itemLayout = (LinearLayout) view.findViewById(R.id.toAlbumDetail);
            }
        }
    }

    /**
     * Lists cities as a name followed by the course count in brackets, so a count of 12 shows as
     * name(12). Once getCity has filled the list, index 0 is the allCities entry.
     */
    public class CityAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.v9_filter_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.nameText.setText(cities.get(position).getName() + "(" + cities.get(position).getCount() + ")");
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public TextView nameText;
            public LinearLayout itemLayout;

            public ViewHolder(View view) {
                nameText = (TextView) view.findViewById(R.id.name_tv);
                itemLayout = (LinearLayout) view.findViewById(R.id.toAlbumDetail);
            }
        }
    }
}
