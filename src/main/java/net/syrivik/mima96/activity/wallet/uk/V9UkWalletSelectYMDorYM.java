/*
 * Lets the user pick either one year and month or a from/to range of full dates, and returns the
 * choice to the calling activity. initViews builds zero-padded item lists for years from 2010 to
 * the current year, for months and for days, and binds them to three wheels. The wheel listeners
 * write yearValue, monthValue and dayValue, the shared state from which the label texts are
 * rebuilt. isCommonYear must be current before clampDay or loadDaysForMonth runs, because both
 * read it for February. onClick changes mode by reading the switch label's own text, and on
 * confirm turns the labels into a query fragment and a display string.
 */
package net.syrivik.mima96.activity.wallet.uk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.StatusBarHelper;

import app.common.ResultInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.ui.WheelView;

/**
 * 手机钱包 选择历史记录  年月日和年月
 **/
public class V9UkWalletSelectYMDorYM extends Activity implements View.OnClickListener {
    public ImageButton backButton;
    public TextView titleTv;
    public RelativeLayout recommendLayout;
    public View lineView;
    /**
     * The text of switchYmTv also serves as the mode flag: wallet_bill_choose_month means
     * year-month mode and wallet_bill_choose_day means day mode. Every mode check compares against
     * these two strings.
     */
    public TextView switchYmTv, confirmTv;

    /**
     * ymTv holds the year-month, or the start date in day mode. ymTvRight holds the end date and
     * is shown only in day mode, with concatTv between the two.
     */
    public TextView ymTv, ymTvRight, concatTv;
    public RelativeLayout selectYmBox;

    public WheelView yearWheel;
    public WheelView monthWheel;
    public WheelView dayWheel;

    /**
     * Index i of years is year 2010+i, so the current year sits at index currentYear - 2010.
     */
    public List<ResultInfo> years = new ArrayList<>();
    public List<ResultInfo> months = new ArrayList<>();
    /**
     * The four day lists are prefixes of one sequence of shared items 01..31, so index d-1 is day
     * d in any of them. days31 doubles as the lookup table for day strings.
     */
    public List<ResultInfo> days28 = new ArrayList<>();
    public List<ResultInfo> days29 = new ArrayList<>();
    public List<ResultInfo> days30 = new ArrayList<>();
    public List<ResultInfo> days31 = new ArrayList<>();
    public Calendar calendar = Calendar.getInstance();
    public int currentYear = calendar.get(Calendar.YEAR);
    /**
     * Calendar.MONTH is zero-based, hence +1. currentDay is today's day minus one: a zero-based
     * list index, not a day number.
     */
    public int currentMonth = calendar.get(Calendar.MONTH) + 1;
    public int currentDay = calendar.get(Calendar.DATE) - 1;
    /**
     * These hold the last picked parts as strings, with month and day padded to two digits.
     * clampDay and the listeners parse monthValue and dayValue back with Integer.parseInt.
     */
    public String yearValue;
    public String monthValue;
    public String dayValue;
    // true for a common (non-leap) year
    public boolean isCommonYear;
    /**
     * The wheel listeners set these. Only selectedYear is read, for its numeric code in the
     * leap-year test.
     */
    public ResultInfo selectedYear = null;
    public ResultInfo selectedMonth = null;

    /**
     * When true, wheel picks in day mode are written to ymTv, and when false to ymTvRight.
     * Year-month mode always writes ymTv.
     */
    public boolean leftSelected = true;

    @Override
    public void onStart() {
        super.onStart();
        // Countly's session tracking for this screen runs between this call and the matching
        // onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back_btn) {
            finish();
        } else if (i == R.id.switch_tv_ym) {
            if (switchYmTv.getText().equals(getString(R.string.wallet_bill_choose_month))) {
                ymTvRight.setVisibility(View.VISIBLE);
                concatTv.setVisibility(View.VISIBLE);
                switchYmTv.setText(getString(R.string.wallet_bill_choose_day));
                // Entering day mode resets both range ends and the wheels to today, using the
                // indexes yyyy-2010, mm-1 and currentDay.
                ymTv.setText(years.get(currentYear - 2010).message + "-" + months.get(currentMonth - 1).message + "-" + days31.get(currentDay).message);
                ymTvRight.setText(years.get(currentYear - 2010).message + "-" + months.get(currentMonth - 1).message + "-" + days31.get(currentDay).message);
                yearValue = years.get(currentYear - 2010).message;
                monthValue = months.get(currentMonth - 1).message;
                dayValue = days31.get(currentDay).message;
                // The year wheel is reset to the current year, so isCommonYear is recomputed for
                // that year before loadDaysForMonth chooses the February list.
                isCommonYear = !(((currentYear % 4 == 0) && (currentYear % 100 != 0)) || (currentYear % 400 == 0));
                yearWheel.setSeletion(currentYear - 2010);
                monthWheel.setSeletion(currentMonth - 1);
                dayWheel.setOffset(1);
                dayWheel.setSeletion(currentDay);
                loadDaysForMonth(currentMonth);
                dayWheel.setVisibility(View.VISIBLE);
            } else {
                // Only ymTv stays visible, so leftSelected is forced back to true and ymTv is
                // highlighted. dayValue is left unchanged.
                leftSelected = true;
                ymTv.setTextColor(getResources().getColor(R.color.blue_date));
                ymTvRight.setTextColor(getResources().getColor(R.color.black));
                ymTvRight.setVisibility(View.GONE);
                concatTv.setVisibility(View.GONE);
                yearWheel.setSeletion(currentYear - 2010);
                monthWheel.setSeletion(currentMonth - 1);
                ymTv.setText(years.get(currentYear - 2010).message + "-" + months.get(currentMonth - 1).message);
                yearValue = years.get(currentYear - 2010).message;
                monthValue = months.get(currentMonth - 1).message;
                switchYmTv.setText(getString(R.string.wallet_bill_choose_month));
                dayWheel.setVisibility(View.GONE);
            }
        } else if (i == R.id.accomplish_titiel_right) {
            Intent intent = new Intent();

            if (switchYmTv.getText().equals(getString(R.string.wallet_bill_choose_month))) {
                // Example: "YYYY-MM" gives result "&ym=YYYYMM" and show "YYYY年MM月".
                intent.putExtra("result", "&ym=" + ymTv.getText().toString().replace("-", ""));

                intent.putExtra("show", ymTv.getText().toString().replace("-", "年") + "月");
            } else {
                // Both ends are sent as shown. For show, replaceFirst turns the first dash into 年
                // and replace turns the remaining one into 月, so "YYYY-MM-DD" becomes
                // "YYYY年MM月DD日", with the two ends on separate lines.
                intent.putExtra("result", "&dateFrom=" + ymTv.getText().toString() + "&dateTo=" + ymTvRight.getText().toString());

                intent.putExtra("show", ymTv.getText().toString().replaceFirst("-", "年").replace("-", "月") + "日" + "\n" + ymTvRight.getText().toString().replaceFirst("-", "年").replace("-", "月") + "日");
            }
            // The result code is 1 rather than RESULT_OK (-1), so the caller has to test for 1.
            setResult(1, intent);
            finish();
        } else if (i == R.id.ym_tv) {
            // Tapping a label chooses which end later wheel picks write into, and blue marks the
            // active end.
            leftSelected = true;
            ymTv.setTextColor(getResources().getColor(R.color.blue_date));
            ymTvRight.setTextColor(getResources().getColor(R.color.black));
        } else if (i == R.id.ym_tv_right) {
            leftSelected = false;
            ymTv.setTextColor(getResources().getColor(R.color.black));
            ymTvRight.setTextColor(getResources().getColor(R.color.blue_date));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_select_ymd);

        StatusBarHelper.setStatusBar(this, true);
        initViews();
    }

    public final void initViews() {
        this.backButton = (ImageButton) this.findViewById(R.id.back_btn);
        this.titleTv = (TextView) this.findViewById(R.id.txtCountResultTitle);
        this.recommendLayout = (RelativeLayout) this.findViewById(R.id.rl_recommend);
        this.lineView = this.findViewById(R.id.view_line);
        this.switchYmTv = (TextView) this.findViewById(R.id.switch_tv_ym);
        this.confirmTv = (TextView) this.findViewById(R.id.accomplish_titiel_right);
        ymTv = (TextView) this.findViewById(R.id.ym_tv);
        ymTvRight = (TextView) this.findViewById(R.id.ym_tv_right);
        concatTv = (TextView) this.findViewById(R.id.concat_to_tv);
        selectYmBox = (RelativeLayout) this.findViewById(R.id.select_ym_box);
        yearWheel = (WheelView) findViewById(R.id.lv_year);
        monthWheel = (WheelView) findViewById(R.id.lv_month);
        dayWheel = (WheelView) findViewById(R.id.lv_day);
        backButton.setOnClickListener(this);
        confirmTv.setOnClickListener(this);
        switchYmTv.setOnClickListener(this);
        ymTv.setOnClickListener(this);
        ymTvRight.setOnClickListener(this);
        //获取年份，第一个是2010年
        for (int i = 2010; i < currentYear + 1; i++) {
            ResultInfo item = new ResultInfo();
            item.code = i;
            if (i < 10) {
                item.message = "0" + i;
            } else {
                item.message = "" + i;
            }
            item.count = 0;
            years.add(item);
        }
        //获取月日
        for (int i = 1; i < 32; i++) {
            ResultInfo item = new ResultInfo();
            item.code = i;
            if (i < 10) {
                item.message = "0" + i;
            } else {
                item.message = "" + i;
            }
            item.count = 0;
            if (i < 29) {
                days28.add(item);
            }
            if (i < 30) {
                days29.add(item);
            }
            if (i < 31) {
                days30.add(item);
            }
            days31.add(item);
        }

        //获取月份
        for (int i = 1; i < 13; i++) {
            ResultInfo item = new ResultInfo();
            item.code = i;
            if (i < 10) {
                item.message = "0" + i;
            } else {
                item.message = "" + i;
            }
            item.count = 0;
            months.add(item);
        }

        // Gregorian rule: a year is leap when divisible by 4 but not by 100, or when divisible by
        // 400.
        if (((currentYear % 4 == 0) && (currentYear % 100 != 0)) || (currentYear % 400 == 0)) {
            //是闰年
            isCommonYear = false;
        } else {
            //是平年
            isCommonYear = true;
        }

        // This gives the same text as years.get(currentYear - 2010).message.
        yearValue = String.valueOf(currentYear);
        monthValue = months.get(currentMonth - 1).message;
        dayValue = days31.get(currentDay).message;

        yearWheel.setOffset(1);
        yearWheel.setItems(years);
        yearWheel.setSeletion(currentYear - 2010);
        yearWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item) {
                Log.e("TAG", "onSelected: " + item.message);
                selectedYear = item;
                // isCommonYear is updated here and the day list is rebuilt for the shown month, so
                // February gets the new year's length.
                if (((selectedYear.code % 4 == 0) && (selectedYear.code % 100 != 0)) || (selectedYear.code % 400 == 0)) {
                    //是闰年
                    System.out.println("该年是闰年");
                    isCommonYear = false;
                } else {
                    //是平年
                    System.out.println("该年是平年");
                    isCommonYear = true;
                }
                // The day is clamped before the list is reloaded, so the index set on the next
                // lines stays inside the new list. Example: day "29" in February after picking a
                // common year gives max 28, dayValue "28" and selection index 27. yearValue is
                // updated only after this, but the labels below already use the new year.
                clampDay(Integer.parseInt(monthValue));
                loadDaysForMonth(Integer.parseInt(monthValue));
                dayWheel.setSeletion(Integer.parseInt(dayValue) - 1);
                yearValue = item.message;
                // In day mode only the active end is rewritten. In year-month mode the day part is
                // dropped.
                if (switchYmTv.getText().equals(getString(R.string.wallet_bill_choose_day))) {
                    if (leftSelected) {
                        ymTv.setText(yearValue + "-" + monthValue + "-" + dayValue);
                    } else {
                        ymTvRight.setText(yearValue + "-" + monthValue + "-" + dayValue);
                    }
                } else {
                    ymTv.setText(yearValue + "-" + monthValue);
                }
            }
        });

        monthWheel.setItems(months);
        monthWheel.setSeletion(currentMonth - 1);
        monthWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item) {
                Log.e("TAG", "onSelected: 1" + item.message);
                selectedMonth = item;
                monthValue = item.message;
                // Clamping comes before the label update, so a label never shows a day the month
                // lacks. For example, day 31 with month 4 becomes "30".
                clampDay(item.code);
                if (switchYmTv.getText().equals(getString(R.string.wallet_bill_choose_day))) {
                    if (leftSelected) {
                        ymTv.setText(yearValue + "-" + monthValue + "-" + dayValue);
                    } else {
                        ymTvRight.setText(yearValue + "-" + monthValue + "-" + dayValue);
                    }
                } else {
                    ymTv.setText(yearValue + "-" + monthValue);
                }
                loadDaysForMonth(item.code);
                // The day list has just been replaced, so the day is selected again by index
                // dayValue - 1.
                dayWheel.setSeletion(Integer.parseInt(dayValue) - 1);
            }
        });


        // At start the day wheel is loaded for the current month, but ymTv shows only year and
        // month.
        dayWheel.setSeletion(currentDay);
        loadDaysForMonth(currentMonth);

        ymTv.setText(years.get(currentYear - 2010).message + "-" + months.get(currentMonth - 1).message);

        dayWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item) {
                Log.e("TAG", "onSelected: 1" + item.message);
                // This writes without checking the mode. In year-month mode the day wheel is
                // hidden after a switch.
                dayValue = item.message;
                if (leftSelected) {
                    ymTv.setText(yearValue + "-" + monthValue + "-" + dayValue);
                } else {
                    ymTvRight.setText(yearValue + "-" + monthValue + "-" + dayValue);
                }
            }
        });
    }

    public final void clampDay(int month) {
        // Example: month 2 in a common year gives max 28, and a dayValue of "30" becomes
        // days31.get(27), which is "28". This reads isCommonYear, so the year's leap state must
        // already be set.
        int max = month == 2 ? (isCommonYear ? 28 : 29) : (month == 4 || month == 6 || month == 9 || month == 11 ? 30 : 31);
        if (Integer.parseInt(dayValue) > max) {
            dayValue = days31.get(max - 1).message;
        }
    }

    /**
     * 加载对应月份的天数
     *
     * @param month
     */
    public final void loadDaysForMonth(int month) {
        // A month outside 1..12 matches no case, so the day wheel keeps its current list.
        switch (month) {
            case 1://1月31天
            case 3://3月31天
            case 5://5月31天
            case 7://7月31天
            case 8://8月31天
            case 10://10月31天
            case 12://12月31天
                dayWheel.setOffset(1);
                dayWheel.setItems(days31);
                break;
            case 2://2月28天或者29天
                dayWheel.setOffset(1);
                if (isCommonYear) {
                    dayWheel.setItems(days28);
                } else {
                    dayWheel.setItems(days29);
                }
                break;
            case 4://4月30天
            case 6://6月30天
            case 9://9月30天
            case 11://11月30
                dayWheel.setOffset(1);
                dayWheel.setItems(days30);
                break;
        }

    }

}
