/*
 * Lets the user pick either one year-month or a range of two days on year, month and day wheels,
 * and returns the choice to the calling screen. bindViews builds the item lists, sets the wheels
 * to today and wires listeners that share the fields year, month, day and leapYear. The mode is
 * read from switchYmView's text: while it shows wallet_bill_choose_month the screen is in month
 * mode, and wallet_bill_choose_day means day-range mode. In day mode singleDay decides whether
 * wheel changes rewrite the start text (ymView) or the end text (ymRightView). The confirm button
 * turns those texts into a query fragment and a display string.
 */
package net.syrivik.mima96.activity.wallet.tw;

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

/**
 *  账单 选择年月日
 */
public class V9TwWalletSelectYMDorYM extends Activity implements View.OnClickListener {
    public ImageButton backButton;
    public TextView titleText;
    public RelativeLayout recommendLayout;
    public View lineView;
    public TextView switchYmView;
    public TextView confirmView;
    public TextView ymView;
    public TextView ymRightView;
    public TextView concatView;
    public WheelView yearWheel;
    public WheelView monthWheel;
    public WheelView dayWheel;
    /**
     * Index i holds year 2010 + i, so currentYear - 2010 is the index of the current year
     * throughout this class.
     */
    public List<ResultInfo> years = new ArrayList<>();
    public List<ResultInfo> months = new ArrayList<>();
    /**
     * days28 to days31 share the same ResultInfo objects, and in every list get(d - 1) is day d.
     */
    public List<ResultInfo> days28 = new ArrayList<>();
    public List<ResultInfo> days29 = new ArrayList<>();
    public List<ResultInfo> days30 = new ArrayList<>();
    public List<ResultInfo> days31 = new ArrayList<>();
    /**
     * The current year, month and day below are read once, when the activity is constructed.
     */
    public Calendar calendar= Calendar.getInstance();   //创建一个日历
    public int currentYear = calendar.get(Calendar.YEAR);
    public int currentMonth = calendar.get(Calendar.MONTH)+1;
    /**
     * Zero-based index of today in the day lists, so the 15th gives 14.
     */
    public int currentDay = calendar.get(Calendar.DATE)-1;
    /**
     * Set by the year wheel listener, which reads its numeric value for the leap-year test; stays
     * null until that wheel reports a selection.
     */
    public ResultInfo selectedYear = null;
    public ResultInfo selectedMonth = null;
    /**
     * These hold item texts, so month and day are two-digit zero-padded strings that clampDay and
     * the listeners parse back with Integer.parseInt.
     */
    public String year;
    public String day;
    public String month;
    // true when the selected year is NOT a leap year (February then has 28 days)
    public boolean leapYear;
    /**
     * True makes day-mode wheel changes write ymView (range start); false makes them write
     * ymRightView (range end).
     */
    public boolean singleDay = true;
    public RelativeLayout selectYmBox;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before bindViews, because bindViews looks up and configures views
        // from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_wallet_select_ymd);
        StatusBarHelper.setStatusBar(this,true);
        bindViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with Countly.sharedInstance().onStop() in onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping either end of the range selects it for editing and highlights it in
            // blue_date.
            case R.id.ym_tv:
                singleDay = true;
                ymView.setTextColor(getResources().getColor(R.color.blue_date));
                ymRightView.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.ym_tv_right:
                singleDay = false;
                ymView.setTextColor(getResources().getColor(R.color.black));
                ymRightView.setTextColor(getResources().getColor(R.color.blue_date));
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.switch_tv_ym:
                // Entering day-range mode sets both ends and the wheels to today and shows the day
                // wheel with the current month's days.
                if(switchYmView.getText().equals(getString(R.string.wallet_bill_choose_month))){
                    ymRightView.setVisibility(View.VISIBLE);
                    concatView.setVisibility(View.VISIBLE);
                    switchYmView.setText(getString(R.string.wallet_bill_choose_day));
                    // days31 is used to format today because today's index is valid in the
                    // 31-entry list whatever the month.
                    ymView.setText(years.get(currentYear - 2010).text + "-" + months.get(currentMonth - 1).text + "-" + days31.get(currentDay).text);
                    ymRightView.setText(years.get(currentYear - 2010).text + "-" + months.get(currentMonth - 1).text + "-" + days31.get(currentDay).text);
                    year = years.get(currentYear - 2010).text;
                    month = months.get(currentMonth - 1).text;
                    day = days31.get(currentDay).text;
                    // Same sense as in bindViews: true for a common year, false for a leap year.
                    leapYear = !((currentYear%4==0)&&(currentYear%100!=0)||(currentYear%400==0));
                    yearWheel.setSeletion(currentYear - 2010);
                    monthWheel.setSeletion(currentMonth - 1);
                    dayWheel.setOffset(1);
                    dayWheel.setSeletion(currentDay);
                    updateDays(currentMonth);
                    dayWheel.setVisibility(View.VISIBLE);
                }else {
                    // Back in month mode the end text is hidden and the wheels return to the
                    // current year and month; day keeps its last value.
                    singleDay = true;
                    ymView.setTextColor(getResources().getColor(R.color.blue_date));
                    ymRightView.setTextColor(getResources().getColor(R.color.black));
                    ymRightView.setVisibility(View.GONE);
                    concatView.setVisibility(View.GONE);
                    yearWheel.setSeletion(currentYear - 2010);
                    monthWheel.setSeletion(currentMonth - 1);
                    ymView.setText(years.get(currentYear - 2010).text + "-" + months.get(currentMonth - 1).text);
                    year = years.get(currentYear - 2010).text;
                    month = months.get(currentMonth - 1).text;
                    switchYmView.setText(getString(R.string.wallet_bill_choose_month));
                    dayWheel.setVisibility(View.GONE);
                }
                break;
            case R.id.accomplish_titiel_right:
                Intent intent = new Intent();
                if(switchYmView.getText().equals(getString(R.string.wallet_bill_choose_month))){
                    // In month mode a text of form yyyy-MM gives result "&ym=yyyyMM" and show text
                    // "yyyy年MM月".
                    intent.putExtra("result", "&ym=" + ymView.getText().toString().replace("-",""));
                    intent.putExtra("show",ymView.getText().toString().replace("-","年") + "月");
                }else {
                    // In day mode start and end are sent unchanged as dateFrom and dateTo.
                    intent.putExtra("result", "&dateFrom=" + ymView.getText().toString() + "&dateTo=" + ymRightView.getText().toString());
                    // replaceFirst turns the first dash into 年 and replace turns the remaining one
                    // into 月, so yyyy-MM-dd is shown as yyyy年MM月dd日, start and end on separate
                    // lines.
                    intent.putExtra("show",ymView.getText().toString().replaceFirst("-","年").replace("-","月") + "日\n" + ymRightView.getText().toString().replaceFirst("-","年").replace("-","月") + "日");
                }
                // Result code 1 with this intent carries the selection back to the activity that
                // started this one.
                setResult(1,intent);
                finish();
                break;
        }
    }

    public final void bindViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.txtCountResultTitle);
        recommendLayout = (RelativeLayout) findViewById(R.id.rl_recommend);
        lineView = findViewById(R.id.view_line);
        switchYmView = (TextView) findViewById(R.id.switch_tv_ym);
        confirmView = (TextView) findViewById(R.id.accomplish_titiel_right);
        ymView = (TextView) findViewById(R.id.ym_tv);
        ymRightView = (TextView) findViewById(R.id.ym_tv_right);
        concatView = (TextView) findViewById(R.id.concat_to_tv);
        selectYmBox = (RelativeLayout) findViewById(R.id.select_ym_box);
        yearWheel = (WheelView) findViewById(R.id.lv_year);
        monthWheel = (WheelView) findViewById(R.id.lv_month);
        dayWheel = (WheelView) findViewById(R.id.lv_day);

        backButton.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        switchYmView.setOnClickListener(this);
        ymView.setOnClickListener(this);
        ymRightView.setOnClickListener(this);

        // Years run from 2010 up to and including the current year; for these four-digit values
        // the "0" padding branch is not taken.
        for (int i = 2010; i< currentYear+1; i++) {
            ResultInfo resultInfo = new ResultInfo();
            resultInfo.value = i;
            if(i < 10){
                resultInfo.text = "0" + i;
            }else{
                resultInfo.text = i + "";
            }
            resultInfo.status = 0;
            years.add(resultInfo);
        }
        // One object per day 1..31 is added to every list whose length covers it: days28 gets
        // 1..28, days29 1..29, days30 1..30 and days31 all 31.
        for (int i = 1; i<32; i++) {
            ResultInfo resultInfo = new ResultInfo();
            resultInfo.value = i;
            if(i<10){
                resultInfo.text = "0" + i;
            }else{
                resultInfo.text = i + "";
            }
            resultInfo.status = 0;
            if(i<29){
                days28.add(resultInfo);
            }
            if(i<30){
                days29.add(resultInfo);
            }
            if(i<31){
                days30.add(resultInfo);
            }
            days31.add(resultInfo);
        }
        for (int i = 1; i<13; i++) {
            ResultInfo resultInfo = new ResultInfo();
            resultInfo.value = i;
            if (i < 10) {
                resultInfo.text = "0" + i;
            } else {
                resultInfo.text = i + "";
            }
            resultInfo.status = 0;
            months.add(resultInfo);
        }
        
        // Worked cases: 2024 is divisible by 4 and not by 100, so leapYear is false; 1900 gives
        // true; 2000 is divisible by 400, so it gives false.
        if((currentYear%4==0)&&(currentYear%100!=0)||(currentYear%400==0)){
            leapYear = false;
        } else {
            leapYear = true;
        }
        
        // Uses the plain number here, which equals the item text for these four-digit years.
        year = String.valueOf(currentYear);
        month = months.get(currentMonth - 1).text;
        day = days31.get(currentDay).text;
        
        yearWheel.setOffset(1);
        yearWheel.setItems(years);
        // For a current year of 2010 + k this selects index k, the last entry.
        yearWheel.setSeletion(currentYear - 2010);
        yearWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item) {
                Log.e("TAG", "onSelected: " + item.text);
                selectedYear = item;
                // Recomputed for each selected year; updateDays below reads it for February.
                if(selectedYear.value%4==0 && selectedYear.value%100!=0 || selectedYear.value%400==0){
                    System.out.println("该年是闰年");
                    leapYear = false;
                }else{
                    System.out.println("该年是平年");
                    leapYear = true;
                }
                // Clamping before the wheel is reselected keeps the index in range: day "31" in
                // month 02 of a common year becomes "28", and index 27 exists in days28.
                clampDay(Integer.parseInt(month));
                updateDays(Integer.parseInt(month));
                dayWheel.setSeletion(Integer.parseInt(day) - 1);
                year = item.text;
                // Day mode writes the full date to the end chosen by singleDay; month mode writes
                // only year-month to ymView.
                if(switchYmView.getText().equals(getString(R.string.wallet_bill_choose_day))){
                    if(singleDay){
                        ymView.setText(year + "-" + month + "-" + day);
                    }else{
                        ymRightView.setText(year + "-" + month + "-" + day);
                    }
                }else{
                    ymView.setText(year + "-" + month);
                }
            }
        });
        
        monthWheel.setItems(months);
        monthWheel.setSeletion(currentMonth - 1);
        monthWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item) {
                Log.e("TAG", "onSelected: 1" + item.text);
                selectedMonth = item;
                month = item.text;
                // February is clamped with leapYear from the last year computation, whether it
                // came from bindViews or the year listener.
                clampDay(item.value);
                if(switchYmView.getText().equals(getString(R.string.wallet_bill_choose_day))){
                    if(singleDay){
                        ymView.setText(year + "-" + month + "-" + day);
                    }else{
                        ymRightView.setText(year + "-" + month + "-" + day);
                    }
                }else{
                    ymView.setText(year + "-" + month);
                }
                // The day item list can be replaced here, so the day is selected again afterwards
                // using the already clamped value.
                updateDays(item.value);
                dayWheel.setSeletion(Integer.parseInt(day) - 1);
            }
        });

        dayWheel.setSeletion(currentDay);
        updateDays(currentMonth);
        // The screen opens in month mode, so ymView starts with year-month only.
        ymView.setText(years.get(currentYear - 2010).text + "-" + months.get(currentMonth - 1).text);
        
        dayWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item) {
                Log.e("TAG", "onSelected: 1" + item.text);
                // Only the end chosen by singleDay gets the new day; the other end keeps its text.
                day = item.text;
                if(singleDay){
                    ymView.setText(year + "-" + month + "-" + day);
                }else{
                    ymRightView.setText(year + "-" + month + "-" + day);
                }
            }
        });
    }

    /**
     * Lowers day to the last day of month m when it is past it; for m = 4, day "31" becomes
     * days31.get(29).text, which is "30".
     */
    public final void clampDay(int m) {
        int max = m == 2 ? (leapYear ? 28 : 29) : (m == 4 || m == 6 || m == 9 || m == 11 ? 30 : 31);
        if (Integer.parseInt(day) > max) {
            day = days31.get(max - 1).text;
        }
    }

    /**
     * Replaces the day wheel's items with the list whose length matches the month; a value outside
     * 1..12 leaves the items unchanged.
     */
    public final void updateDays(int month){
        switch (month) {
            case 1: 
            case 3: 
            case 5: 
            case 7: 
            case 8: 
            case 10: 
            case 12:
                dayWheel.setOffset(1);
                dayWheel.setItems(days31);
                break;
            case 4: 
            case 6: 
            case 9: 
            case 11:
                dayWheel.setOffset(1);
                dayWheel.setItems(days30);
                break;
            case 2:
                dayWheel.setOffset(1);
                // leapYear true means a common year, so February gets the 28-day list; otherwise
                // it gets 29 days.
                if (leapYear){
                    dayWheel.setItems(days28);
                }else{
                    dayWheel.setItems(days29);
                }
                break;
        }
    }
    
}
