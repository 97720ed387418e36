/*
 * Lets the user pick a year, month and day on three linked WheelViews and sends the picked date
 * back to the calling activity as text. onCreate reads the initial year, month and day strings and
 * a result code from the intent. initDateLists then builds the item lists from today's date, and
 * initWheels installs those lists and the listeners that keep the wheels consistent, so these
 * three steps must run in that order. Each item message is a number (months and days zero-padded
 * to two digits) followed by a one-character suffix (年, 月 or 日), and the current* fields get the
 * same suffix so plain string equality can compare wheel items with today. Changing the year swaps
 * the month list, changing the month rebuilds the day list, and every change refreshes the preview
 * text, which the confirm button returns and the reset button restores to the initial date.
 */
package net.syrivik.mima96.activity.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.ui.WheelView;

import org.apache.commons.lang.StringUtils;

import app.common.DateUtils;
import app.common.ResultInfo;

public class TeacherOrderGuideDialogActivity extends Activity {
    public WheelView yearWheel;
    public WheelView monthWheel;
    public WheelView dayWheel;
    public TextView cancelButton;
    public TextView sureButton;
    public TextView titleView;
    public Context context;
    /**
     * Initial selections from the intent extras. They are matched against item messages by exact
     * string equality, so they must use the same format, e.g. "03月" rather than "3月"; a value
     * found in no list leaves that wheel on its default selection.
     */
    public String initialYear, initialMonth, initialDay;
    public TextView resetButton;
    /**
     * Read from the "index" extra (0 when absent) and passed straight to setResult, so the caller
     * receives this value as the result code instead of RESULT_OK.
     */
    public int resultCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_order_guide_dialog_activity);
        // Stretches the window to full screen width while its height wraps the wheel layout.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        context = this;
        initialYear = getIntent().getStringExtra("year");
        initialMonth = getIntent().getStringExtra("month");
        initialDay = getIntent().getStringExtra("day");
        resultCode = getIntent().getIntExtra("index", 0);
        yearWheel = (WheelView) findViewById(R.id.year_wh);
        monthWheel = (WheelView) findViewById(R.id.month_wh);
        dayWheel = (WheelView) findViewById(R.id.day_wh);
        cancelButton = (TextView) findViewById(R.id.cancel);
        titleView = (TextView) findViewById(R.id.title);
        sureButton = (TextView) findViewById(R.id.sure);
        resetButton = (TextView) findViewById(R.id.reset);
        resultView = (TextView) findViewById(R.id.result);
        // Order matters: initWheels reads the lists and the suffixed current* strings that
        // initDateLists produces, and bindButtons reads both.
        initDateLists();
        initWheels();
        bindButtons();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start and stop are reported to the Countly SDK so the screen's time is counted in its
        // session.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public final void bindButtons() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenates the three selected messages, e.g. the year item followed by
                // "03月07日".
                resultText = yearWheel.getSeletedItem().message + monthWheel.getSeletedItem().message + dayWheel.getSeletedItem().message;
                Intent intent = new Intent();
                intent.putExtra("result", resultText);
                // The result intent carries the text under "result", and the code is the one taken
                // from the intent.
                setResult(resultCode, intent);
                finish();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing when all three wheels already show the initial values; otherwise it
                // restores them year first, because the month and day lists depend on the restored
                // year and month.
                if (!(initialYear.equals(yearWheel.getSeletedItem().message) && initialMonth.equals(monthWheel.getSeletedItem().message) && initialDay.equals(dayWheel.getSeletedItem().message))) {
                    // Scans every entry, so the last match wins; with no match the year wheel
                    // keeps its current selection.
                    for (int i = 0; i < years.size(); i++) {
                        if (initialYear.equals(years.get(i).message)) {
                            yearWheel.setSeletion(i);
                        }
                    }
                    //设置月份wheel 显示的内容
                    if (currentYear.equals(yearWheel.getSeletedItem().message)) {
                        // The month list must match the restored year: only the remaining months
                        // for the current year, all twelve otherwise.
                        monthWheel.setOffset(1);
                        monthWheel.setItems(remainingMonths);
                        // Selecting index 0 first gives a fallback when the initial month is not
                        // in the new list.
                        monthWheel.setSeletion(0);
                        for (int i = 0; i < remainingMonths.size(); i++) {
                            if (initialMonth.equals(remainingMonths.get(i).message)) {
                                monthWheel.setSeletion(i);
                            }
                        }
                        Log.i("tag=", monthWheel.getSeletedIndex() + "==" + monthWheel.getSeletedItem().message);
                    } else {
                        monthWheel.setOffset(1);
                        monthWheel.setItems(allMonths);
                        monthWheel.setSeletion(0);
                        for (int i = 0; i < allMonths.size(); i++) {
                            if (initialMonth.equals(allMonths.get(i).message)) {
                                monthWheel.setSeletion(i);
                            }
                        }
                    }
                    //设置day wheel 显示的内容
                    if (currentYear.equals(yearWheel.getSeletedItem().message) && currentMonth.equals(monthWheel.getSeletedItem().message)) {
                        dayWheel.setItems(remainingDays);
                        dayWheel.setSeletion(0);
                        for (int i = 0; i < remainingDays.size(); i++) {
                            if (initialDay.equals(remainingDays.get(i).message)) {
                                dayWheel.setSeletion(i);
                            }
                        }
                    } else {
                        // Strips the one-character suffix to get the number, e.g. "02月" becomes 2.
                        int year = Integer.parseInt(yearWheel.getSeletedItem().message.substring(0, yearWheel.getSeletedItem().message.length() - 1));
                        int month = Integer.parseInt(monthWheel.getSeletedItem().message.substring(0, monthWheel.getSeletedItem().message.length() - 1));
                        Calendar calendar = Calendar.getInstance();
                        // clear() drops the current time fields so only the year and month set
                        // below count; Calendar.MONTH is zero-based, hence month - 1.
                        // getActualMaximum then gives that month's length, e.g. 29 for month 2 of
                        // a leap year.
                        calendar.clear();
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month - 1);
                        int maxday = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                        // days is shared with the month listener and initWheels, and each of them
                        // empties and refills it before use.
                        days.clear();
                        for (int i = 1; i <= maxday; i++) {
                            ResultInfo info = new ResultInfo();
                            info.code = i;
                            if (i < 10) {
                                info.message = "0" + i + "日";
                            } else {
                                info.message = i + "日";
                            }
                            info.count = 2;
                            days.add(info);
                        }
                        dayWheel.setOffset(1);
                        dayWheel.setItems(days);
                        dayWheel.setSeletion(0);
                        for (int i = 0; i < days.size(); i++) {
                            if (initialDay.equals(days.get(i).message)) {
                                dayWheel.setSeletion(i);
                            }
                        }
                    }
                    // Refreshes the preview after all three wheels have been restored.
                    resultText = yearWheel.getSeletedItem().message + monthWheel.getSeletedItem().message + dayWheel.getSeletedItem().message;
                    resultView.setText(resultText);
                }
            }
        });

    }

    /**
     * Today's year, month and day. Bare digits while initDateLists parses them, then suffixed at
     * its end to match item messages.
     */
    public String currentYear;
    public String currentMonth;
    public String currentDay;
    /**
     * Twelve entries "01月" to "12月", used whenever the selected year is not the current year.
     */
    public List<ResultInfo> allMonths = new ArrayList<>();
    public List<ResultInfo> remainingMonths = new ArrayList<>();//当前年份剩余的月份
    public List<ResultInfo> days = new ArrayList<>();
    /**
     * Days from today to the end of the current month, shown only while the current year and month
     * are selected.
     */
    public List<ResultInfo> remainingDays = new ArrayList<>();
    public TextView resultView;
    public String date;
    public String resultText;

    public List<ResultInfo> years = new ArrayList<>();

    public final void initDateLists() {
        Calendar calendar = Calendar.getInstance();
        currentYear = DateUtils.formatWithPattern(calendar.getTime(), "yyyy");
        Log.i("yyyy=", currentYear + "");
        // Fallbacks kept when parsing fails: a month of 12 leaves only December in
        // remainingMonths, and a day of 1 fills remainingDays with the whole month.
        int start = 1;
        int year = 2030;
        int month = 12;
        int day = 1;
        if (StringUtils.isNotBlank(currentYear)) {
            try {
                start = Integer.parseInt(currentYear);
            } catch (Exception e) {
            }
        }
        // Covers years from start up to 2029. The list holds only start when start is 2030 or later.
        for (int i = start; i < Math.max(year, start + 1); i++) {
            ResultInfo staticsBean = new ResultInfo();
            staticsBean.code = i;
            staticsBean.message = i + "年";
            // count is 0 for year entries, 1 for months and 2 for days.
            staticsBean.count = 0;
            years.add(staticsBean);
        }

        // Codes here run 0 to 11, while remainingMonths uses month numbers 1 to 12. i < 9 pads
        // single digits, so i = 8 gives "09月" and i = 9 gives "10月".
        for (int i = 0; i < 12; i++) {
            ResultInfo staticsBean = new ResultInfo();
            staticsBean.code = i;
            if (i < 9) {
                staticsBean.message = "0" + (i + 1) + "月";
            } else {
                staticsBean.message = (i + 1) + "月";
            }
            staticsBean.count = 1;
            allMonths.add(staticsBean);
        }

        currentMonth = DateUtils.formatWithPattern(calendar.getTime(), "MM");
        if (StringUtils.isNotBlank(currentMonth)) {
            try {
                month = Integer.parseInt(currentMonth);
            } catch (Exception e) {
            }
        }
        // Runs from the current month through December inclusive, e.g. month 10 gives "10月", "11月"
        // and "12月".
        for (int i = month; i <= 12; i++) {
            ResultInfo staticsBean = new ResultInfo();
            staticsBean.code = i;
            if (i < 10) {
                staticsBean.message = "0" + i + "月";
            } else {
                staticsBean.message = i + "月";
            }
            staticsBean.count = 1;
            remainingMonths.add(staticsBean);
        }

        currentDay = DateUtils.formatWithPattern(calendar.getTime(), "dd");
        if (StringUtils.isNotBlank(currentDay)) {
            try {
                day = Integer.parseInt(currentDay);
            } catch (Exception e) {
            }
        }

        //默认年是当前年份，月是当前年份剩余的月份，日是当前月份剩余的天数
        //计算 当前月一共有多少天
        Calendar calendarDay = Calendar.getInstance();
        calendarDay.clear();
        // Parses currentYear and currentMonth before the suffixes are appended at the end of this
        // method; they are still plain digits here.
        calendarDay.set(Calendar.YEAR, Integer.parseInt(currentYear));
        calendarDay.set(Calendar.MONTH, Integer.parseInt(currentMonth) - 1);
        int maxday = calendarDay.getActualMaximum(Calendar.DAY_OF_MONTH);
        Log.i("maxday==", maxday + "");


        // Runs from today through the month's last day, e.g. day 28 of a 30-day month gives "28日",
        // "29日" and "30日".
        for (int i = day; i <= maxday; i++) {
            ResultInfo staticsBean = new ResultInfo();
            staticsBean.code = i;
            if (i < 10) {
                staticsBean.message = "0" + i + "日";
            } else {
                staticsBean.message = i + "日";
            }
            staticsBean.count = 2;
            remainingDays.add(staticsBean);
        }
        // Appended last so that the parsing above sees bare digits; from here on these strings
        // compare directly with item messages.
        currentYear += "年";
        currentMonth += "月";
        currentDay += "日";
    }

    public final void initWheels() {
        yearWheel.setOffset(1); //数字滚动框设置偏移量
        yearWheel.setItems(years);
        // Defaults to the last year in the list, then the loop moves to the initial year if it is
        // present.
        yearWheel.setSeletion(years.size() - 1);
        for (int i = 0; i < years.size(); i++) {
            if (initialYear.equals(years.get(i).message)) {
                yearWheel.setSeletion(i);
            }
        }
        yearWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item) {
                Log.i("select=", selectedIndex + "");
                // Choosing the current year limits months to the remaining ones and selects the
                // last of them (December); any other year shows all twelve starting at January.
                if (currentYear.equals(item.message)) {
                    monthWheel.setOffset(1);
                    monthWheel.setItems(remainingMonths);
                    monthWheel.setSeletion(remainingMonths.size() - 1);
                } else {
                    monthWheel.setOffset(1);
                    monthWheel.setItems(allMonths);
                    monthWheel.setSeletion(0);
                }
                // Only the month wheel is replaced here; the day wheel keeps its items and
                // selection, and its current item goes into the preview.
                resultText = item.message + monthWheel.getSeletedItem().message + dayWheel.getSeletedItem().message;
                resultView.setText(resultText);
            }
        });
        //根据当前的年和月 设置月份的数字滚轮显示范围
        //如果 当前选中的年是当前的年，则设置month wheel 显示的是 当前年份剩余的月份
        //如果 当前选中的年不是当前的年，则设置month wheel 显示的是 12个月
        monthWheel.setOffset(1); //数字滚动框设置偏移量
        // The initial month list follows the same rule as the year listener, chosen from the year
        // selected above.
        if (currentYear.equals(yearWheel.getSeletedItem().message)) {
            monthWheel.setItems(remainingMonths);
            // Defaults to the last remaining month before looking for the initial month.
            monthWheel.setSeletion(remainingMonths.size() - 1);
            for (int i = 0; i < remainingMonths.size(); i++) {
                if (initialMonth.equals(remainingMonths.get(i).message)) {
                    monthWheel.setSeletion(i);
                }
            }
        } else {
            monthWheel.setItems(allMonths);
            monthWheel.setSeletion(0);
            for (int i = 0; i < allMonths.size(); i++) {
                if (initialMonth.equals(allMonths.get(i).message)) {
                    monthWheel.setSeletion(i);
                }
            }
        }
        monthWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item) {
                // The listener's item is the newly chosen month, while the year comes from the
                // year wheel's current selection.
                if (currentYear.equals(yearWheel.getSeletedItem().message) && currentMonth.equals(item.message)) {
                    dayWheel.setOffset(1);
                    dayWheel.setItems(remainingDays);
                    dayWheel.setSeletion(0);
                } else {
                    // Suffixes are stripped as in the reset handler to get the numbers for the
                    // month-length calculation.
                    int year = Integer.parseInt(yearWheel.getSeletedItem().message.substring(0, yearWheel.getSeletedItem().message.length() - 1));
                    int month = Integer.parseInt(item.message.substring(0, item.message.length() - 1));
                    Calendar calendar = Calendar.getInstance();
                    calendar.clear();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month - 1);
                    int maxday = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    Log.i("maxday", maxday + "");
                    days.clear();
                    for (int i = 1; i <= maxday; i++) {
                        ResultInfo info = new ResultInfo();
                        info.code = i;
                        if (i < 10) {
                            info.message = "0" + i + "日";
                        } else {
                            info.message = i + "日";
                        }
                        info.count = 2;
                        days.add(info);
                    }
                    dayWheel.setOffset(1);
                    dayWheel.setItems(days);
                    dayWheel.setSeletion(0);
                }
                // item is used for the month because it is the value just selected.
                resultText = yearWheel.getSeletedItem().message + item.message + dayWheel.getSeletedItem().message;
                resultView.setText(resultText);
            }
        });
        //根据当前的年月 动态设置 day wheel 显示的天数
        //如果 当前选中的年月是当前的年月，则设置day wheel 显示的是 当前月份剩余的天数
        //如果 当前选中的年月不是当前的年月，则设置day wheel 显示的是 当前月的天数
        Calendar calendar = Calendar.getInstance();
        // A full list for the selected year and month is built even when remainingDays ends up
        // shown below, so days always holds that month's days.
        int year = Integer.parseInt(yearWheel.getSeletedItem().message.substring(0, yearWheel.getSeletedItem().message.length() - 1));
        int month = Integer.parseInt(monthWheel.getSeletedItem().message.substring(0, monthWheel.getSeletedItem().message.length() - 1));
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        int maxday = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Log.i("maxday=", maxday + "");
        days.clear();
        for (int i = 1; i <= maxday; i++) {
            ResultInfo info = new ResultInfo();
            info.code = i;
            if (i < 10) {
                info.message = "0" + i + "日";
            } else {
                info.message = i + "日";
            }
            info.count = 2;
            days.add(info);
        }
        dayWheel.setOffset(1);
        // Logs whether today's year and month are selected, which decides the list used below.
        Log.i("ssss", (currentYear.equals(yearWheel.getSeletedItem().message) && currentMonth.equals(monthWheel.getSeletedItem().message)) + "");
        if (currentYear.equals(yearWheel.getSeletedItem().message) && currentMonth.equals(monthWheel.getSeletedItem().message)) {
            dayWheel.setItems(remainingDays);
            // Defaults to the last remaining day, i.e. the month's last day, unless the initial
            // day is found.
            dayWheel.setSeletion(remainingDays.size() - 1);
            for (int i = 0; i < remainingDays.size(); i++) {
                if (initialDay.equals(remainingDays.get(i).message)) {
                    dayWheel.setSeletion(i);
                }
            }
        } else {
            // For any other month the full list is shown, starting at day 01 unless the initial
            // day matches.
            dayWheel.setItems(days);
            dayWheel.setSeletion(0);
            for (int i = 0; i < days.size(); i++) {
                if (initialDay.equals(days.get(i).message)) {
                    dayWheel.setSeletion(i);
                }
            }
        }
        dayWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item) {
                // The day comes from the listener's item, and the year and month from the other
                // two wheels.
                resultText = yearWheel.getSeletedItem().message + monthWheel.getSeletedItem().message + item.message;
                resultView.setText(resultText);
            }
        });
        // Shows the starting preview once all three wheels have their initial selections.
        resultText = yearWheel.getSeletedItem().message + monthWheel.getSeletedItem().message + dayWheel.getSeletedItem().message;
        resultView.setText(resultText);
    }

}
