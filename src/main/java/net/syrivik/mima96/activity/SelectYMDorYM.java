/*
 * Lets the user pick either a single year-month or, in day mode, a from/to date range on three
 * WheelView wheels, then returns the choice to the caller as a query fragment plus display text.
 * initViews fills the wheel lists and attaches listeners that write selectedYear, selectedMonth
 * and selectedDay and refresh the visible date text. The mode is read from the label of the switch
 * text view, and isLeft decides whether the wheels edit the start field or the end field.
 * isLeapYear is shared by the year listener, clampSelectedDay and updateDays, so the day wheel's
 * list and the chosen day follow the selected month and year.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.ResultInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import androidx.annotation.NonNull;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.ui.WheelView;

public class SelectYMDorYM extends Activity implements View.OnClickListener {
    public ImageButton back;
    public TextView title;
    public RelativeLayout rlRecommend;
    public View view_line;
    public TextView txtCountResultSwitch_tv;//切换选择模式文字控件
    public TextView accomplishTitleRight;//选择完成文字控件
    public TextView ymTextView;//左边日期展示
    public TextView ymRightTextView;//右边日期展示
    public TextView concatTo;//连接线

    public RelativeLayout selectYmBox;
    // 年份
    public WheelView lvYear;
    // 月份
    public WheelView lvMonth;
    // 日
    public WheelView lvDay;

    /**
     * The Calendar is read once at construction, so every "today" value below comes from that
     * single moment.
     */
    public Calendar calendar = Calendar.getInstance();
    public int currentYear = calendar.get(Calendar.YEAR);
    public int currentMonth = calendar.get(Calendar.MONTH) + 1;
    /**
     * currentDay is a zero-based index into days31 and the day wheel, not the calendar day: on the
     * 15th it is 14, and days31.get(14).message is "15".
     */
    public int currentDay =  calendar.get(Calendar.DATE) -1;

    /**
     * Each ResultInfo carries code, the numeric value, and message, the text shown on a wheel;
     * count is set to 0 for every entry built here.
     */
    public List<ResultInfo> years = new ArrayList<ResultInfo>();
    public List<ResultInfo> months = new ArrayList<ResultInfo>();
    /**
     * The four day lists hold the same ResultInfo objects; days28 is the first 28 entries of
     * days31, days29 the first 29, and so on.
     */
    public List<ResultInfo> days28 = new ArrayList<ResultInfo>();
    public List<ResultInfo> days29 = new ArrayList<ResultInfo>();
    public List<ResultInfo> days30 = new ArrayList<ResultInfo>();
    public List<ResultInfo> days31 = new ArrayList<ResultInfo>();

    public ResultInfo tempyearinfo = null;//临时年份对象
    public ResultInfo tempmonth = null;//临时月份对象

    /**
     * These hold the zero-padded display text, for example "03", and Integer.parseInt is used
     * wherever the number is needed.
     */
    public String selectedYear;
    public String selectedMonth;
    public String selectedDay;

    // 为 true 时表示平年（二月 28 天）
    public boolean isLeapYear;

    /**
     * true sends wheel changes to ymTextView (range start), false to ymRightTextView (range end);
     * tapping either field flips it in onClick.
     */
    public boolean isLeft = true;//默认是左边

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.select_ymd_activity);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Countly session tracking follows the visible lifetime; onStart and onStop are paired.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        Countly.sharedInstance().onStop();
    }

    public final void initViews(){
        back = (ImageButton) findViewById(R.id.back_btn);
        title = (TextView) findViewById(R.id.txtCountResultTitle);
        rlRecommend = (RelativeLayout)findViewById(R.id.rl_recommend);
        view_line = findViewById(R.id.view_line);
        txtCountResultSwitch_tv = (TextView)findViewById(R.id.switch_tv_ym);
        accomplishTitleRight = (TextView)findViewById(R.id.accomplish_titiel_right);
        ymTextView = (TextView)findViewById(R.id.ym_tv);
        ymRightTextView = (TextView)findViewById(R.id.ym_tv_right);
        concatTo = (TextView)findViewById(R.id.concat_to_tv);

        selectYmBox = (RelativeLayout)findViewById(R.id.select_ym_box);

        lvYear = (WheelView) findViewById(R.id.lv_year);
        lvMonth = (WheelView) findViewById(R.id.lv_month);
        lvDay = (WheelView) findViewById(R.id.lv_day);

        back.setOnClickListener(this);
        accomplishTitleRight.setOnClickListener(this);
        txtCountResultSwitch_tv.setOnClickListener(this);
        ymTextView.setOnClickListener(this);
        ymRightTextView.setOnClickListener(this);

        // Years run from 2010 through the current year inclusive, so a year's wheel index is year
        // - 2010; in 2024 there are 15 entries and 2024 sits at index 14.
        for(int i=2010;i<currentYear+1;i++){
            ResultInfo resultInfo = new ResultInfo();
            resultInfo.code = i;
            if(i<10){
                resultInfo.message = "0"+i;
            }else{
                resultInfo.message = ""+i;
            }
            resultInfo.count = 0;
            years.add(resultInfo);
        }

        // One pass builds all four day lists: day 29 goes into days29, days30 and days31, while
        // day 31 goes only into days31.
        for(int i=1;i<32;i++){
            ResultInfo resultInfo = new ResultInfo();
            resultInfo.code = i;
            if(i<10){
                resultInfo.message = "0"+i;
            }else{
                resultInfo.message = ""+i;
            }
            resultInfo.count = 0;
            if(i<29)
                days28.add(resultInfo);
            if (i<30)
                days29.add(resultInfo);
            if(i<31)
                days30.add(resultInfo);
            days31.add(resultInfo);
        }

        // Months 1 to 12 are stored in order, so month m is at index m - 1.
        for(int i=1;i<13;i++){
            ResultInfo resultInfo = new ResultInfo();
            resultInfo.code = i;
            if(i<10){
                resultInfo.message = "0"+i;
            }else{
                resultInfo.message = ""+i;
            }
            resultInfo.count = 0;
            months.add(resultInfo);
        }

        //判断是否是闰年
        int year = currentYear;
        // Gregorian rule, stored as the field comment says: a leap year gives false. For 2024 that
        // is false, so February uses days29; for 2023 it is true, so February uses days28.
        if((year%4==0)&&(year%100!=0)||(year%400==0)){
            isLeapYear = false;
        } else{
            isLeapYear = true;
        }
        selectedYear = String.valueOf(year);
        selectedMonth = months.get(currentMonth - 1).message;
        selectedDay = days31.get(currentDay).message;
        lvYear.setOffset(1);//设置对话框向下偏移一个item的高度
        lvYear.setItems(years);
        // The year wheel starts on the current year, using the same year - 2010 index.
        lvYear.setSeletion(currentYear - 2010);
        lvYear.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
        @Override
        public void onSelected(int selectedIndex, ResultInfo item) {
        Log.e("TAG", "onSelected: " + item.message);
        tempyearinfo = item;

        // Applies the same leap-year rule to the picked year before the day list is rebuilt.
        if((tempyearinfo.code%4==0)&&(tempyearinfo.code%100!=0)||(tempyearinfo.code%400==0)) {
        System.out.println("该年是闰年");
        isLeapYear = false;
        } else{
        System.out.println("该年是平年");
        isLeapYear = true;
        }
        // Clamping comes before updateDays so the later day selection fits the new list: with
        // February 29 selected, picking 2023 turns selectedDay into "28", which is index 27 on the
        // 28-item wheel.
        clampSelectedDay(Integer.parseInt(selectedMonth));
        updateDays(Integer.parseInt(selectedMonth));
        lvDay.setSeletion(Integer.parseInt(selectedDay) - 1);
        selectedYear = item.message;
        // The switch label tells the mode: the choose-day label means range mode with full dates;
        // otherwise only the left field shows year-month.
        if(txtCountResultSwitch_tv.getText().equals(getString(R.string.wallet_bill_choose_day))){
        if(isLeft){
            ymTextView.setText(selectedYear+"-"+selectedMonth+"-"+selectedDay);
            }else{
        ymRightTextView.setText(selectedYear+"-"+selectedMonth+"-"+selectedDay);
        }
        }else{
            ymTextView.setText(selectedYear+"-"+selectedMonth);
        }
    }
        });
        lvMonth.setItems(months);
        lvMonth.setSeletion(currentMonth - 1);
        lvMonth.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item) {
                Log.e("TAG", "onSelected: 1" + item.message);
                tempmonth = item;
                selectedMonth = tempmonth.message;
                // Uses the new month's number, so a selected 31 becomes "30" when April is picked.
                clampSelectedDay(item.code);
                if(txtCountResultSwitch_tv.getText().equals(getString(R.string.wallet_bill_choose_day))){
                    if(isLeft){
                        ymTextView.setText(selectedYear+"-"+selectedMonth+"-"+selectedDay);
                    }else{
                        ymRightTextView.setText(selectedYear+"-"+selectedMonth+"-"+selectedDay);
                    }
                }else{
                    ymTextView.setText(selectedYear+"-"+selectedMonth);
                }
                // The day list is swapped after the text is updated, then the wheel is moved back
                // onto the possibly clamped day.
                updateDays(item.code);
                lvDay.setSeletion(Integer.parseInt(selectedDay) - 1);
            }
        });
        lvDay.setSeletion(currentDay);

        updateDays(currentMonth);
        // The screen starts in year-month form, showing only yyyy-MM in the left field.
        ymTextView.setText(""+years.get(currentYear-2010).message+"-"+months.get(currentMonth-1).message);
        lvDay.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, ResultInfo item) {
                Log.e("TAG", "onSelected: 1" + item.message);
                // The day listener always writes a full yyyy-MM-dd date into whichever field
                // isLeft selects.
                selectedDay = item.message;
                if(isLeft){
                    ymTextView.setText(selectedYear+"-"+selectedMonth+"-"+selectedDay);
                }else{
                    ymRightTextView.setText(selectedYear+"-"+selectedMonth+"-"+selectedDay);
                }
            }
        });
    }

    private void clampSelectedDay(int month) {
        // Month 2 gives 28 when isLeapYear is true (common year by this field's meaning) and 29
        // otherwise; months 4, 6, 9 and 11 give 30, the rest 31. Entry max - 1 of days31 holds the
        // text for day max.
        int max = month == 2 ? (isLeapYear ? 28 : 29) : (month == 4 || month == 6 || month == 9 || month == 11 ? 30 : 31);
        if (Integer.parseInt(selectedDay) > max) {
            selectedDay = days31.get(max - 1).message;
        }
    }

    /**
     * Puts the list matching the month's length on the day wheel; a month outside 1 to 12 hits no
     * case and leaves the wheel unchanged.
     */
    public final void updateDays(int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                lvDay.setOffset(1);
                lvDay.setItems(days31);
                break;
            case 2:
                lvDay.setOffset(1);
                if(isLeapYear) {
                    lvDay.setItems(days28);
                }else {
                    lvDay.setItems(days29);
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                lvDay.setOffset(1);
                lvDay.setItems(days30);
                break;
        }

    }

    //视图点击监听
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.switch_tv_ym:
                // From year-month mode this enters range mode. Both ends start at today and the
                // day wheel offers the current month's days.
                if(txtCountResultSwitch_tv.getText().equals(getString(R.string.wallet_bill_choose_month))){
                    ymRightTextView.setVisibility(View.VISIBLE);
                    concatTo.setVisibility(View.VISIBLE);
                    txtCountResultSwitch_tv.setText(getString(R.string.wallet_bill_choose_day));
                    ymTextView.setText(""+years.get(currentYear-2010).message+"-"+months.get(currentMonth-1).message+"-"+days31.get(currentDay).message);
                    ymRightTextView.setText(""+years.get(currentYear-2010).message+"-"+months.get(currentMonth-1).message+"-"+days31.get(currentDay).message);
                    selectedYear = years.get(currentYear-2010).message;
                    selectedMonth = months.get(currentMonth-1).message;
                    selectedDay = days31.get(currentDay).message;
                    // Recomputed for the current year because an earlier year pick may have
                    // changed the shared flag.
                    isLeapYear = !((currentYear%4==0)&&(currentYear%100!=0)||(currentYear%400==0));
                    lvYear.setSeletion(currentYear-2010);
                    lvMonth.setSeletion(currentMonth - 1);
                    lvDay.setOffset(1);
                    lvDay.setSeletion(currentDay);
                    updateDays(currentMonth);
                    lvDay.setVisibility(View.VISIBLE);
                }else{
                    // Returns to year-month mode: the left field becomes active again, the end
                    // field, connector and day wheel are hidden, and the wheels go back to the
                    // current year and month; selectedDay keeps its last value.
                    isLeft  = true;
                    ymTextView.setTextColor(getResources().getColor(R.color.blue_date));
                    ymRightTextView.setTextColor(getResources().getColor(R.color.black));
                    ymRightTextView.setVisibility(View.GONE);
                    concatTo.setVisibility(View.GONE);
                    lvYear.setSeletion(currentYear-2010);
                    lvMonth.setSeletion(currentMonth - 1);
                    ymTextView.setText(""+years.get(currentYear-2010).message+"-"+months.get(currentMonth-1).message);
                    selectedYear = years.get(currentYear-2010).message;
                    selectedMonth = months.get(currentMonth-1).message;
                    txtCountResultSwitch_tv.setText(getString(R.string.wallet_bill_choose_month));
                    lvDay.setVisibility(View.GONE);
                }
                break;
            case R.id.accomplish_titiel_right:
                Intent intent = new Intent();
                // Year-month mode: "2024-03" gives result "&ym=202403" and show "2024年03月". Range
                // mode: replaceFirst turns the first dash into 年 and replace turns the remaining
                // dash into 月, so "2024-03-05" becomes "2024年03月05日"; the two dates are joined by
                // a newline.
                if(txtCountResultSwitch_tv.getText().equals(getString(R.string.wallet_bill_choose_month))){
                    intent.putExtra("result", "&ym="+ymTextView.getText().toString().replace("-", ""));
                    intent.putExtra("show",ymTextView.getText().toString().replace("-", "年")+"月");
                }else{
                    intent.putExtra("result", "&dateFrom="+ymTextView.getText().toString()+"&dateTo="+ymRightTextView.getText().toString());
                    intent.putExtra("show",ymTextView.getText().toString().replaceFirst("-", "年").replace("-", "月")+"日"+"\n"+ymRightTextView.getText().toString().replaceFirst("-", "年").replace("-", "月")+"日");
                }
                // The caller gets result code 1 with the "result" and "show" extras; back_btn
                // finishes without setting a result.
                setResult(1,intent);
                finish();
                break;
            // Tapping a date field makes it the wheels' target and highlights it in blue.
            case R.id.ym_tv:
                isLeft = true;
                ymTextView.setTextColor(getResources().getColor(R.color.blue_date));
                ymRightTextView.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.ym_tv_right:
                isLeft = false;
                ymTextView.setTextColor(getResources().getColor(R.color.black));
                ymRightTextView.setTextColor(getResources().getColor(R.color.blue_date));
                break;
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
