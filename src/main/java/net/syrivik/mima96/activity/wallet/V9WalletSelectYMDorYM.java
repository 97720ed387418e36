/*
 * Lets the user pick either one year-month or a from/to pair of full dates on three wheels, and
 * returns the choice to the calling activity as a query fragment plus display text. initViews
 * builds the year, month and day item lists, seeds everything with today and attaches one listener
 * per wheel. The listeners share yearString, monthString, dayString and isLeapYear, so a year or
 * month change first recomputes the day limit, then rebuilds the day wheel, then rewrites a label.
 * The switch label's own text records which mode is active. isYmSelected decides whether wheel
 * changes go to the left (from) or right (to) date label.
 */
package net.syrivik.mima96.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.StatusBarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.ui.WheelView;

import app.common.ResultInfo;

public class V9WalletSelectYMDorYM extends Activity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleText;
    private RelativeLayout recommendLayout;
    private View lineView;
    private TextView switchYmText, ymText, ymRightText, concatText;
    private TextView confirmText;

    private RelativeLayout selectYmBox;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    /**
     * Years run from 2010 up to and including the current year, so an item's index is its year
     * minus 2010; every setSeletion and lookup below uses that same offset.
     */
    private List<ResultInfo> yearItems = new ArrayList<>();
    private List<ResultInfo> monthItems = new ArrayList<>();
    /**
     * The four day lists share the same ResultInfo objects and hold days 1..28, 1..29, 1..30 and
     * 1..31, each message zero-padded to two digits.
     */
    private List<ResultInfo> febDayItems = new ArrayList<>();
    private List<ResultInfo> day29Items = new ArrayList<>();
    private List<ResultInfo> day30Items = new ArrayList<>();
    private List<ResultInfo> day31Items = new ArrayList<>();
    private boolean isLeapYear;//为true时是平年，二月取28天
    private Calendar c = Calendar.getInstance();
    private int currentYear = c.get(Calendar.YEAR);
    private int currentMonth = c.get(Calendar.MONTH) + 1;
    /**
     * Zero-based index of today in the day lists: on day 15 of a month this is 14, and
     * day31Items.get(14).message is "15".
     */
    private int currentDay = c.get(Calendar.DATE) - 1;
    private ResultInfo selectedYear = null;
    private ResultInfo selectedMonth = null;
    /**
     * Two-digit strings of the current wheel choice; labels are built by joining them with "-",
     * and monthString and dayString are parsed back to ints to size and position the day wheel.
     */
    private String yearString;
    private String monthString;
    private String dayString;
    /**
     * Chooses which label date updates are written to: true for the left (from) label, false for
     * the right (to) label.
     */
    private boolean isYmSelected = true;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_select_ymd);

        StatusBarHelper.setStatusBar(this, true);

        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking is started here and stopped in onStop, in step with the
        // activity being visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.txtCountResultTitle);
        recommendLayout = (RelativeLayout) findViewById(R.id.rl_recommend);
        lineView = findViewById(R.id.view_line);
        switchYmText = (TextView) findViewById(R.id.switch_tv_ym);
        confirmText = (TextView) findViewById(R.id.accomplish_titiel_right);
        ymText = (TextView) findViewById(R.id.ym_tv);
        ymRightText = (TextView) findViewById(R.id.ym_tv_right);
        concatText = (TextView) findViewById(R.id.concat_to_tv);

        selectYmBox = (RelativeLayout) findViewById(R.id.select_ym_box);
        yearWheel = (WheelView) findViewById(R.id.lv_year);
        monthWheel = (WheelView) findViewById(R.id.lv_month);
        dayWheel = (WheelView) findViewById(R.id.lv_day);

        backButton.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        switchYmText.setOnClickListener(this);
        ymText.setOnClickListener(this);
        ymRightText.setOnClickListener(this);

        for (int i = 2010; i < currentYear + 1; i++) {
            ResultInfo info = new ResultInfo();
            info.code = i;
            if (i < 10) {
                info.message = "0" + i;
            } else {
                info.message = "" + i;
            }
            info.count = 0;
            yearItems.add(info);
        }

        // Each day is added to every list whose bound exceeds it, so day 29 lands in day29Items,
        // day30Items and day31Items but not in febDayItems.
        for (int i = 1; i < 32; i++) {
            ResultInfo info = new ResultInfo();
            info.code = i;
            if (i < 10) {
                info.message = "0" + i;
            } else {
                info.message = "" + i;
            }
            info.count = 0;
            if (i < 29) {
                febDayItems.add(info);
            }
            if (i < 30) {
                day29Items.add(info);
            }
            if (i < 31) {
                day30Items.add(info);
            }
            day31Items.add(info);
        }

        for (int i = 1; i < 13; i++) {
            ResultInfo info = new ResultInfo();
            info.code = i;
            if (i < 10) {
                info.message = "0" + i;
            } else {
                info.message = "" + i;
            }
            info.count = 0;
            monthItems.add(info);
        }

        // Leap-year rule: divisible by 4 and not by 100, or divisible by 400. The result is stored
        // inverted, as the field comment says.
        if ((currentYear % 4 == 0 && currentYear % 100 != 0) || (currentYear % 400 == 0)) {
            isLeapYear = false;
        } else {
            isLeapYear = true;
        }

        yearString = String.valueOf(currentYear);
        monthString = monthItems.get(currentMonth - 1).message;
        // day31Items is used because it covers every possible day index 0..30, whatever the
        // current month.
        dayString = day31Items.get(currentDay).message;

        yearWheel.setOffset(1);
        yearWheel.setItems(yearItems);
        // Index = year - 2010, so the last item, the current year, starts selected.
        yearWheel.setSeletion(currentYear - 2010);
        yearWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item) {
                Log.e("TAG", "onSelected: " + item.message);
                selectedYear = item;

                if ((selectedYear.code % 4 == 0 && selectedYear.code % 100 != 0)
                        || (selectedYear.code % 400 == 0)) {
                    isLeapYear = false;
                    System.out.println("该年是闰年");
                } else {
                    isLeapYear = true;
                    System.out.println("该年是平年");
                }
                // The order matters: clampDay needs the new leap flag and must run before the day
                // wheel is rebuilt and reselected. Otherwise dayString - 1 could point past the
                // end of a shorter list, e.g. day 29 with a common-year February that has only 28
                // items.
                clampDay(Integer.parseInt(monthString));
                updateDayWheel(Integer.parseInt(monthString));
                dayWheel.setSeletion(Integer.parseInt(dayString) - 1);
                yearString = item.message;
                // The switch label reads choose_day only in range mode. In that mode the full date
                // goes to whichever label is active; otherwise only year-month goes to the left
                // label.
                if (switchYmText.getText().equals(getString(R.string.wallet_bill_choose_day))) {
                    if (isYmSelected) {
                        ymText.setText(yearString + "-" + monthString + "-" + dayString);
                    }else {
                        ymRightText.setText(yearString + "-" + monthString + "-" + dayString);
                    }
                }else {
                    ymText.setText(yearString + "-" + monthString);
                }
            }
        });
        monthWheel.setItems(monthItems);
        monthWheel.setSeletion(currentMonth - 1);
        monthWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, final ResultInfo item) {
                Log.e("TAG", "onSelected: 1" + item.message);
                selectedMonth = item;
                monthString = item.message;
                // Clamping happens before the label is written, so the label never shows a day the
                // month lacks: with day 31 picked and month 4 chosen, max is 30 and dayString
                // becomes "30".
                clampDay(item.code);
                if (switchYmText.getText().equals(getString(R.string.wallet_bill_choose_day))) {
                    if (isYmSelected) {
                        ymText.setText(yearString + "-" + monthString + "-" + dayString);
                    }else {
                        ymRightText.setText(yearString + "-" + monthString + "-" + dayString);
                    }
                }else {
                    ymText.setText(yearString + "-" + monthString);
                }
                // Rebuilds the day list for the new month, then moves the wheel to the clamped
                // day.
                updateDayWheel(item.code);
                dayWheel.setSeletion(Integer.parseInt(dayString) - 1);
            }
        });
        dayWheel.setSeletion(currentDay);
        updateDayWheel(currentMonth);
        ymText.setText(yearItems.get(currentYear - 2010).message + "-" + monthItems.get(currentMonth - 1).message);
        dayWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item) {
                Log.e("TAG", "onSelected: 1" + item.message);
                dayString = item.message;
                // This listener does no mode check; it always writes a full date into the active
                // label.
                if (isYmSelected) {
                    ymText.setText(yearString + "-" + monthString + "-" + dayString);
                }else {
                    ymRightText.setText(yearString + "-" + monthString + "-" + dayString);
                }
            }
        });
    }

    /**
     * Lowers dayString to the month's last day when it lies beyond it; smaller days are left
     * alone. February gets 28 when isLeapYear is true (common year) and 29 otherwise; April, June,
     * September and November get 30, the rest 31.
     */
    private void clampDay(int month) {
        int max = month == 2 ? (isLeapYear ? 28 : 29) : (month == 4 || month == 6 || month == 9 || month == 11 ? 30 : 31);
        if (Integer.parseInt(dayString) > max) {
            // max - 1 is the zero-based index, so max 30 gives day31Items.get(29).message, which
            // is "30".
            dayString = day31Items.get(max - 1).message;
        }
    }

    // 按月份设置日滚轮的天数
    private void updateDayWheel(int code) {
        // A code outside 1..12 matches no case and leaves the day wheel as it was.
        switch (code) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dayWheel.setOffset(1);
                dayWheel.setItems(day31Items);
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                dayWheel.setOffset(1);
                dayWheel.setItems(day30Items);
                break;
            // The 28-day list is used when isLeapYear is true, because the flag marks a common
            // year.
            case 2: {
                dayWheel.setOffset(1);
                if (isLeapYear) {
                    dayWheel.setItems(febDayItems);
                } else {
                    dayWheel.setItems(day29Items);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.accomplish_titiel_right:
                Intent retIntent = new Intent();
                // Month mode returns "&ym=" plus the label without dashes, so YYYY-MM gives
                // &ym=YYYYMM and the text shown is YYYY年MM月.
                if (switchYmText.getText().equals(getString(R.string.wallet_bill_choose_month))) {
                    retIntent.putExtra("result", "&ym=" + ymText.getText().toString().replace("-", ""));
                    retIntent.putExtra("show", ymText.getText().toString().replace("-", "年") + "月");
                } else {
                    // Range mode returns both labels unchanged as dateFrom and dateTo. For
                    // display, the first dash becomes 年, the remaining dash 月, and 日 is appended,
                    // so YYYY-MM-DD shows as YYYY年MM月DD日, one date per line.
                    retIntent.putExtra("result", "&dateFrom=" + ymText.getText().toString() + "&dateTo=" + ymRightText.getText().toString());
                    retIntent.putExtra("show", ymText.getText().toString().replaceFirst("-", "年").replace("-", "月") + "日\n" + ymRightText.getText().toString().replaceFirst("-", "年").replace("-", "月") + "日");
                }
                // Result code 1 is returned, not RESULT_OK.
                setResult(1, retIntent);
                finish();
                break;
            case R.id.switch_tv_ym:
                // Switching into range mode resets both dates and the wheels to today. The day
                // wheel offers the current month's days.
                if (switchYmText.getText().equals(getString(R.string.wallet_bill_choose_month))) {
                    ymRightText.setVisibility(View.VISIBLE);
                    concatText.setVisibility(View.VISIBLE);
                    switchYmText.setText(getString(R.string.wallet_bill_choose_day));
                    ymText.setText(yearItems.get(currentYear - 2010).message + "-" + monthItems.get(currentMonth - 1).message + "-" + day31Items.get(currentDay).message);
                    ymRightText.setText(yearItems.get(currentYear - 2010).message + "-" + monthItems.get(currentMonth - 1).message + "-" + day31Items.get(currentDay).message);
                    yearString = yearItems.get(currentYear - 2010).message;
                    monthString = monthItems.get(currentMonth - 1).message;
                    dayString = day31Items.get(currentDay).message;
                    // Recomputed from today because an earlier year pick may have changed the
                    // flag, and updateDayWheel below sizes February from it.
                    isLeapYear = !((currentYear % 4 == 0 && currentYear % 100 != 0) || (currentYear % 400 == 0));
                    yearWheel.setSeletion(currentYear - 2010);
                    monthWheel.setSeletion(currentMonth - 1);
                    dayWheel.setOffset(1);
                    dayWheel.setSeletion(currentDay);
                    updateDayWheel(currentMonth);
                    dayWheel.setVisibility(View.VISIBLE);
                } else {
                    // Leaving range mode makes the left label active again and resets the year and
                    // month wheels and strings to today.
                    isYmSelected = true;
                    ymText.setTextColor(getResources().getColor(R.color.blue_date));
                    ymRightText.setTextColor(getResources().getColor(R.color.black));
                    ymRightText.setVisibility(View.GONE);
                    concatText.setVisibility(View.GONE);
                    yearWheel.setSeletion(currentYear - 2010);
                    monthWheel.setSeletion(currentMonth - 1);
                    ymText.setText(yearItems.get(currentYear - 2010).message + "-" + monthItems.get(currentMonth - 1).message);
                    yearString = yearItems.get(currentYear - 2010).message;
                    monthString = monthItems.get(currentMonth - 1).message;
                    switchYmText.setText(getString(R.string.wallet_bill_choose_month));
                    dayWheel.setVisibility(View.GONE);
                }
                break;
            case R.id.ym_tv:
                // Tapping a label makes it the target of later wheel changes and highlights it in
                // blue_date; the other label turns black.
                isYmSelected = true;
                ymText.setTextColor(getResources().getColor(R.color.blue_date));
                ymRightText.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.ym_tv_right:
                isYmSelected = false;
                ymText.setTextColor(getResources().getColor(R.color.black));
                ymRightText.setTextColor(getResources().getColor(R.color.blue_date));
                break;
            default:
                break;
        }
    }
}
