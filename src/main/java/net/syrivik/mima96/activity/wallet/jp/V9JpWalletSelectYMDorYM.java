/*
 * Lets the user pick either a single year-month or a from/to pair of full dates, and returns the
 * choice as a query fragment plus display text to the calling activity. initViews builds year,
 * month and day lists, starts on today, and wires three wheels whose listeners rewrite the shared
 * year, month and day strings. When the switch label is the "choose month" string the code is in
 * year-month mode: only the start view is shown and the day wheel is hidden. Otherwise it is in
 * day mode: the start and end views are both shown, and isStart says which one the wheels edit.
 * The confirm button reads the text views back, not the fields.
 */
package net.syrivik.mima96.activity.wallet.jp;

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

/*
* 选择日期菜单
* 切换顶部按钮事件，更改微调框的显示记录，和显示日期记录
* 滑动监听后实现联动
* */
public class V9JpWalletSelectYMDorYM extends Activity implements View.OnClickListener {
    private ImageButton backButton;
    private TextView titleView;
    private RelativeLayout recommendLayout;
    private View lineView;
    private RelativeLayout selectBox;
    private TextView switchView, confirmView, startView, endView, concatView;
    private WheelView yearWheelView, monthWheelView, dayWheelView;
    /**
     * Holds one entry per year from 2010 to the current year, so index currentYear - 2010 is
     * always the last, current year.
     */
    private List<ResultInfo> yearList = new ArrayList<ResultInfo>();
    private List<ResultInfo> monthList = new ArrayList<ResultInfo>();
    /**
     * All four day lists share the same ResultInfo objects; they differ only in length (28, 29, 30
     * or 31 entries), and populateDayWheel picks one by month.
     */
    private List<ResultInfo> days28List = new ArrayList<ResultInfo>();
    private List<ResultInfo> days29List = new ArrayList<ResultInfo>();
    private List<ResultInfo> days30List = new ArrayList<ResultInfo>();
    private List<ResultInfo> days31List = new ArrayList<ResultInfo>();
    /**
     * Today's year and 1-based month, captured once in initViews; both mode switches reset the
     * wheels and views back to these values.
     */
    private int currentYear, currentMonth;
    /**
     * Zero-padded strings for the current wheel choice; the listeners compose "year-month" or
     * "year-month-day" from them, and clampDay and the wheel listeners parse month and day back to
     * numbers.
     */
    private String year = "", month = "", day = "";
    private ResultInfo selectYearResult = null, selectMonthResult = null;
    private int currentDayIndex;
    /**
     * True means a common year and false a leap year, as set by the leap tests; it only picks
     * between the 28-day and 29-day lists for February.
     */
    private boolean isYear;//true 为平年
    /**
     * In day mode, true means the wheels write to startView and false means they write to endView.
     */
    private boolean isStart = true;//选择为单选的起止

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
//        	年月
            case R.id.switch_tv_ym:
                // The label shows the mode being left, so finding "choose month" here means the
                // switch is into day mode, and the label then changes to "choose day".
                if (switchView.getText().equals(getString(R.string.wallet_bill_choose_month))) {//切换选择日模式
                    endView.setVisibility(View.VISIBLE);
                    concatView.setVisibility(View.VISIBLE);
                    switchView.setText(getString(R.string.wallet_bill_choose_day));
                    // Both ends start on today, so entering day mode always gives a one-day range,
                    // whatever was picked before.
                    startView.setText(yearList.get(currentYear - 2010).message + "-" + monthList.get(currentMonth - 1).message + "-" + days31List.get(currentDayIndex).message);
                    endView.setText(yearList.get(currentYear - 2010).message + "-" + monthList.get(currentMonth - 1).message + "-" + days31List.get(currentDayIndex).message);
                    year = yearList.get(currentYear - 2010).message;
                    month = monthList.get(currentMonth - 1).message;
                    day = days31List.get(currentDayIndex).message;
                    // Recomputes leap status for today's year, because a year-wheel scroll may
                    // have changed isYear for another year.
                    isYear = !(((currentYear % 4 == 0) && (currentYear % 100 != 0)) || (currentYear % 400 == 0));
                    yearWheelView.setSeletion(currentYear - 2010);
                    monthWheelView.setSeletion(currentMonth - 1);
                    dayWheelView.setOffset(1);
                    dayWheelView.setSeletion(currentDayIndex);
                    // Loads the day list that fits today's month so the day wheel length matches;
                    // for month 4 it loads the 30-entry list.
                    populateDayWheel(currentMonth);
                    dayWheelView.setVisibility(View.VISIBLE);
                } else {//切换回选择月   日框改变为显示不可选择状态
                    // Returning to year-month mode resets to today's year and month, puts editing
                    // back on the start view and hides the day wheel, so the end view is no longer
                    // in use.
                    isStart = true;
                    startView.setTextColor(getResources().getColor(R.color.blue_date));
                    endView.setTextColor(getResources().getColor(R.color.black));
                    endView.setVisibility(View.GONE);
                    concatView.setVisibility(View.GONE);
                    yearWheelView.setSeletion(currentYear - 2010);
                    monthWheelView.setSeletion(currentMonth - 1);
                    startView.setText(yearList.get(currentYear - 2010).message + "-" + monthList.get(currentMonth - 1).message);
                    year = yearList.get(currentYear - 2010).message;
                    month = monthList.get(currentMonth - 1).message;
                    switchView.setText(getString(R.string.wallet_bill_choose_month));
                    dayWheelView.setVisibility(View.GONE);
                }
                break;
            // Tapping a date view only chooses which end the wheels edit and marks it in blue; its
            // text does not change until a wheel is moved.
            case R.id.ym_tv:
                isStart = true;
                startView.setTextColor(getResources().getColor(R.color.blue_date));
                endView.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.ym_tv_right:
                isStart = false;
                startView.setTextColor(getResources().getColor(R.color.black));
                endView.setTextColor(getResources().getColor(R.color.blue_date));
                break;
            case R.id.accomplish_titiel_right:
                intent = new Intent();
                // The label test tells the mode; in year-month mode startView holds "yyyy-MM",
                // otherwise both views hold "yyyy-MM-dd".
                if (switchView.getText().equals(getString(R.string.wallet_bill_choose_month))) {//非日
                    intent.putExtra("result", "&ym=" + startView.getText().toString().replace("-", ""));/*ym=yyyyMM*/
                    // Swaps the dash for the year character and adds the month character, so
                    // "yyyy-MM" is shown as "yyyy年MM月".
                    intent.putExtra("show", startView.getText().toString().replace("-", "年") + "月");
                } else {
                    intent.putExtra("result", "&dateFrom=" + startView.getText().toString() + "&dateTo=" + endView.getText().toString());/*&dateFrom=yyyy-MM-dd&dateTo=yyyy-MM-dd*/
                    // replaceFirst puts the year character at the first dash and replace puts the
                    // month character at the remaining one, so "yyyy-MM-dd" becomes "yyyy年MM月dd日";
                    // the two ends are joined by a newline.
                    intent.putExtra("show", startView.getText().toString().replaceFirst("-", "年").replace("-", "月") + "日" + "\n" + endView.getText().toString().replaceFirst("-", "年").replace("-", "月") + "日");/*显示页面年月日两行*/
                }
                // The result code is 1, so a caller has to test for 1 to read the extras.
                setResult(1, intent);
                finish();
                break;
        }
    }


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
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.txtCountResultTitle);
        recommendLayout = (RelativeLayout) findViewById(R.id.rl_recommend);
        lineView = findViewById(R.id.view_line);
        switchView = findViewById(R.id.switch_tv_ym);//切换月日
        confirmView = findViewById(R.id.accomplish_titiel_right);//确认
        startView = findViewById(R.id.ym_tv);//从左边_月
        endView = findViewById(R.id.ym_tv_right);//从右边起_月
        concatView = findViewById(R.id.concat_to_tv);//至
        selectBox = (RelativeLayout) findViewById(R.id.select_ym_box);//菜单box
        yearWheelView = (WheelView) findViewById(R.id.lv_year);
        monthWheelView = (WheelView) findViewById(R.id.lv_month);
        dayWheelView = (WheelView) findViewById(R.id.lv_day);
        backButton.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        switchView.setOnClickListener(this);
        startView.setOnClickListener(this);
        endView.setOnClickListener(this);

        // Calendar.MONTH counts from 0, hence the +1; DAY_OF_MONTH counts from 1, hence the -1 to
        // get a list index.
        Calendar ca = Calendar.getInstance();
        currentYear = ca.get(Calendar.YEAR);
        currentMonth = ca.get(Calendar.MONTH) + 1;
        // 日 是从 0 计算 故减1
        currentDayIndex = ca.get(Calendar.DAY_OF_MONTH) - 1;

        for (int i = 2010; i < currentYear + 1; i++) {
            ResultInfo year = new ResultInfo();
            year.code = i;
            if (i < 10)
                year.message = "0" + i;
            else
                year.message = "" + i;
            year.count = 0;
            yearList.add(year);
        }
        // Builds days 1 to 31 once; each entry goes into every list whose length allows it, so day
        // 30 goes into days30List and days31List only.
        for (int n = 1; n < 32; n++) {
            ResultInfo day = new ResultInfo();

            day.code = n;
            if (n < 10)
                day.message = "0" + n;
            else
                day.message = "" + n;

            day.count = 0;
            if (n < 29) {
                days28List.add(day);
            }
            if (n < 30) {
                days29List.add(day);
            }
            if (n < 31) {
                days30List.add(day);
            }
            days31List.add(day);
        }
        for (int j = 1; j < 13; j++) {
            ResultInfo month = new ResultInfo();
            month.code = j;
            if (j < 10)
                month.message = "0" + j;
            else
                month.message = "" + j;

            month.count = 0;
            monthList.add(month);
        }

        // Leap rule: divisible by 4 and not by 100, or divisible by 400; for example 2000 gives
        // false (leap) and 1900 gives true (common).
        int nowYear = currentYear;
        // 判断闰年。
        if (((nowYear % 4 == 0) && (nowYear % 100 != 0)) || (nowYear % 400 == 0)) {
            isYear = false;
        } else {
            isYear = true;
        }
        this.year = String.valueOf(nowYear);
        this.month = monthList.get(currentMonth - 1).message;
        this.day = days31List.get(currentDayIndex).message;

        // The day wheel gets its items and selection later, only after populateDayWheel has loaded
        // the list for the current month.
        yearWheelView.setOffset(1);
        yearWheelView.setItems(yearList);
        yearWheelView.setSeletion(currentYear - 2010);
        yearWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item) {
                Log.e("TAG", "onSelected: " + item.message);
                selectYearResult = item;
                // 被4整除 并且 不能被100整除// 能被400整除
                if (((selectYearResult.code % 4 == 0) && (selectYearResult.code % 100 != 0)) || (selectYearResult.code % 400 == 0)) {
                    System.out.println("该年是闰年");
                    isYear = false;
                } else {
                    System.out.println("该年是平年");
                    isYear = true;
                }
                // Clamps before reloading the day wheel, so a day 29 in February stays valid when
                // the year moves from a leap year to a common year: it becomes 28 and index 27 is
                // selected.
                clampDay(Integer.parseInt(month));
                populateDayWheel(Integer.parseInt(month));
                dayWheelView.setSeletion(Integer.parseInt(day) - 1);
                year = item.message;
                // The same label test as onClick: in day mode the edited end gets a full date,
                // otherwise startView gets "year-month".
                if (switchView.getText().equals(getString(R.string.wallet_bill_choose_day))) {
                    if (isStart) {
                        startView.setText(year + "-" + month + "-" + day);
                    } else {
                        endView.setText(year + "-" + month + "-" + day);
                    }
                } else {
                    startView.setText(year + "-" + month);
                }
            }
        });

        monthWheelView.setItems(monthList);
        monthWheelView.setSeletion(currentMonth - 1);
        monthWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item) {
                Log.e("TAG", "onSelected: 1" + item.message);
                selectMonthResult = item;
                // month is set before clampDay and the text update so the new month is what they
                // read and show.
                month = item.message;
                // Shortens day to the month's last day if needed; for example day "31" with month
                // 4 gives a maximum of 30, so day becomes "30".
                clampDay(item.code);
                if (switchView.getText().equals(getString(R.string.wallet_bill_choose_day))) {
                    if (isStart) {
                        startView.setText(year + "-" + month + "-" + day);
                    } else {
                        endView.setText(year + "-" + month + "-" + day);
                    }
                } else {
                    startView.setText(year + "-" + month);
                }
                populateDayWheel(item.code);
                // Reselects by the clamped day, so the wheel never points past the end of the
                // shorter list.
                dayWheelView.setSeletion(Integer.parseInt(day) - 1);
            }
        });

        // Until the switch is pressed the day wheel stays hidden and startView shows only
        // "yyyy-MM", matching the starting year-month mode.
        dayWheelView.setSeletion(currentDayIndex);
        populateDayWheel(currentMonth);
        startView.setText(yearList.get(currentYear - 2010).message + "-" + monthList.get(currentMonth - 1).message);
        dayWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

            @Override
            public void onSelected(int selectedIndex, ResultInfo item) {
                Log.e("TAG", "onSelected: 1" + item.message);
                // Scrolling the day only changes day, so year and month keep their last wheel
                // values.
                day = item.message;
                if (isStart) {
                    startView.setText(year + "-" + month + "-" + day);
                } else {
                    endView.setText(year + "-" + month + "-" + day);
                }
            }
        });
    }

    private void clampDay(int selectedMonth) {
        // The month's last day: February gives 28 when isYear is true and 29 otherwise, months 4,
        // 6, 9 and 11 give 30, and all others give 31.
        int max = selectedMonth == 2 ? (isYear ? 28 : 29) : (selectedMonth == 4 || selectedMonth == 6 || selectedMonth == 9 || selectedMonth == 11 ? 30 : 31);
        if (Integer.parseInt(day) > max) {
            // days31List is ordered by day, so index max - 1 gives the zero-padded string for max.
            day = days31List.get(max - 1).message;
        }
    }

    // 按月份设置日列表
    private void populateDayWheel(int selectedMonth) {
        // Months outside 1 to 12 match no case and leave the day wheel as it was.
        switch (selectedMonth) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dayWheelView.setOffset(1);
                dayWheelView.setItems(days31List);
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                dayWheelView.setOffset(1);
                dayWheelView.setItems(days30List);
                break;
            case 2:
                dayWheelView.setOffset(1);
                // isYear must already hold the selected year's status, so callers set it before
                // calling this.
                if (isYear) {
                    dayWheelView.setItems(days28List);
                } else {
                    dayWheelView.setItems(days29List);
                }
                break;
        }
    }
}
