/*
 * Lets the user pick either a single year-month or a from/to pair of full dates, and returns the
 * choice to the calling activity as a query fragment plus display text. Three wheels (year, month,
 * day) feed the shared year/month/day strings. Their listeners write those strings into the left
 * or right date label, depending on isSelectingFirst. Mode is tracked only by the text of the
 * switch label. initViews must build every item list before the wheels and listeners use them. A
 * leap flag picks between the day lists on each month or year change.
 */
package net.syrivik.mima96.activity.wallet.sg;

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

//年月日选择
public class V9SgWalletSelectYMDorYM extends Activity implements View.OnClickListener {
	public ImageButton backButton;
	public TextView resultTitle;
	public RelativeLayout recommendLayout;
	public View divider;

	public TextView switchYmTv;

	public TextView ymTv;
	public TextView concatTv;
	public TextView ymTvRight;
	public TextView confirmTv;
	public RelativeLayout selectBox;
	public WheelView yearWheel;
	public WheelView monthWheel;
	public WheelView dayWheel;
	/**
	 * One entry per year from 2010 up to the current year, so a year 2010+k sits at index k, which
	 * is why lookups subtract 2010.
	 */
	public List<ResultInfo> yearItems = new ArrayList<ResultInfo>();
	public List<ResultInfo> monthItems = new ArrayList<ResultInfo>();
	//平年
	public List<ResultInfo> februaryDayItems = new ArrayList<ResultInfo>();
	//闰年二月
	public List<ResultInfo> thirtyDayItems = new ArrayList<ResultInfo>();
	//4 6 9 11
	public List<ResultInfo> thirtyOneDayItems = new ArrayList<ResultInfo>();
	//1-31
	public List<ResultInfo> dayItems = new ArrayList<ResultInfo>();

	/**
	 * Snapshot taken when the activity is constructed; the current* fields below never change
	 * afterwards.
	 */
	public Calendar calendar = Calendar.getInstance();
	
	public int currentYear = calendar.get(Calendar.YEAR);
	
	public int currentMonth = calendar.get(Calendar.MONTH) + 1;

	/**
	 * Zero-based index into the day lists, not the day number: the 1st maps to index 0, whose
	 * message is "01".
	 */
	public int currentDay = calendar.get(Calendar.DATE) - 1;

	/**
	 * Two-digit month/day strings and the year string, updated by the wheel listeners and
	 * concatenated into the labels.
	 */
	public String year;

	//为 true 时是平年
	public boolean isLeapYear;

	public String month;
	public String day;
	public ResultInfo selectedYearItem = null;
	public ResultInfo selectedMonthItem = null;

	/**
	 * True while wheel changes go to the left label (ymTv), false when they go to the right label
	 * (ymTvRight).
	 */
	public boolean isSelectingFirst = true;

	@Override
	public void onClick(View which) {
		switch (which.getId()){

		case R.id.back_btn:
			finish();
			break;
		case R.id.accomplish_titiel_right:
			Intent intent = new Intent();
			// The switch label shows the choose-month text while in year-month mode, so "yyyy-MM"
			// becomes "&ym=yyyyMM" and shows as "yyyy年MM月".
			if (switchYmTv.getText().equals(getString(R.string.wallet_bill_choose_month))) {
				intent.putExtra("result", "&ym=" + ymTv.getText().toString().replace("-", ""));
				intent.putExtra("show", ymTv.getText().toString().replace("-","年")+"月");
			}else{
				//ymTv：左侧的日期；ymTvRight：右侧的日期
				intent.putExtra("result", "&dateFrom=" + ymTv.getText().toString() + "&dateTo=" + ymTvRight.getText().toString());
				// replaceFirst turns the first dash into 年, replace turns the remaining dash into
				// 月, then 日 is appended; the two ends are joined by a newline.
				intent.putExtra("show", ymTv.getText().toString().replaceFirst("-","年").replace("-","月")+"日\n"+ ymTvRight.getText().toString().replaceFirst("-","年").replace("-","月")+"日");
			}
			// Hands back result code 1 with the intent, then finish returns control to the caller.
			setResult(1, intent);
			finish();
			break;
		case R.id.switch_tv_ym:
			if (switchYmTv.getText().equals(getString(R.string.wallet_bill_choose_month))) {
				ymTvRight.setVisibility(View.VISIBLE);
				concatTv.setVisibility(View.VISIBLE);
				switchYmTv.setText(getString(R.string.wallet_bill_choose_day));
				// Entering day mode sets both ends and the wheels to today.
				ymTv.setText(yearItems.get(currentYear - 2010).message + "-" + monthItems.get(currentMonth - 1).message+ "-" + dayItems.get(currentDay).message);
				ymTvRight.setText(yearItems.get(currentYear - 2010).message + "-" + monthItems.get(currentMonth - 1).message+ "-" + dayItems.get(currentDay).message);
				year = yearItems.get(currentYear - 2010).message;
				month = monthItems.get(currentMonth - 1).message;
				day = dayItems.get(currentDay).message;
				// Recomputed from currentYear with the same divisibility test and polarity as
				// initViews, so day mode starts from the current year's February length.
				isLeapYear = !(((currentYear%4 == 0) && (currentYear%100 != 0)) || (currentYear % 400 == 0));
				yearWheel.setSeletion(currentYear - 2010);
				monthWheel.setSeletion(currentMonth - 1);
				dayWheel.setOffset(1);
				dayWheel.setSeletion(currentDay);
				updateDayItems(currentMonth);
				dayWheel.setVisibility(View.VISIBLE);
			}else{
				// Leaving day mode resets the left label as the active one and highlights it, so
				// the next wheel change edits ymTv.
				isSelectingFirst = true;
				ymTv.setTextColor(getResources().getColor(R.color.blue_date));
				ymTvRight.setTextColor(getResources().getColor(R.color.black));
				ymTvRight.setVisibility(View.GONE);
				concatTv.setVisibility(View.GONE);
				yearWheel.setSeletion(currentYear - 2010);
				monthWheel.setSeletion(currentMonth - 1);
				ymTv.setText(yearItems.get(currentYear - 2010).message + "-" + monthItems.get(currentMonth - 1).message);
				year = yearItems.get(currentYear - 2010).message;
				month = monthItems.get(currentMonth - 1).message;
				switchYmTv.setText(getString(R.string.wallet_bill_choose_month));
				dayWheel.setVisibility(View.GONE);
			}
			break;
		case R.id.ym_tv:
			isSelectingFirst = true;
			ymTv.setTextColor(getResources().getColor(R.color.blue_date));
			ymTvRight.setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.ym_tv_right:
			isSelectingFirst = false;
			ymTv.setTextColor(getResources().getColor(R.color.black));
			ymTvRight.setTextColor(getResources().getColor(R.color.blue_date));
			break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle bundle) {
		super.onCreate(bundle);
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

	public final void clampDay(int m) {
		// February is capped at 28 when isLeapYear is true and at 29 otherwise; April, June,
		// September and November at 30; the rest at 31. Example: m=4 with day "31" gives max 30,
		// so day becomes dayItems.get(29).message, "30".
		int max = m == 2 ? (isLeapYear ? 28 : 29) : (m == 4 || m == 6 || m == 9 || m == 11 ? 30 : 31);
		if (Integer.parseInt(day) > max) {
			day = dayItems.get(max - 1).message;
		}
	}

	//根据月份显示所有的天数，其中二月份需要判断闰年和平年
	public final void updateDayItems(int month) {
		// February gets februaryDayItems (28 entries) when isLeapYear is true, else thirtyDayItems
		// (29); 4/6/9/11 get thirtyOneDayItems (30); others get dayItems (31). A value outside
		// 1–12 leaves the wheel unchanged.
		switch (month) {
		case 2:
			dayWheel.setOffset(1);
			if (isLeapYear) {
				dayWheel.setItems(februaryDayItems);
			}else{
				dayWheel.setItems(thirtyDayItems);
			}
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			dayWheel.setOffset(1);
			dayWheel.setItems(thirtyOneDayItems);
			break;
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			dayWheel.setOffset(1);
			dayWheel.setItems(dayItems);
			break;
		}
	}
	
	public final void initViews() {
		backButton = (ImageButton) this.findViewById(R.id.back_btn);
		resultTitle = (TextView) this.findViewById(R.id.txtCountResultTitle);
		recommendLayout = (RelativeLayout) this.findViewById(R.id.rl_recommend);
		divider = this.findViewById(R.id.view_line);
		
		switchYmTv = (TextView)this.findViewById(R.id.switch_tv_ym);
		
		confirmTv = (TextView) this.findViewById(R.id.accomplish_titiel_right);
		ymTv = (TextView) this.findViewById(R.id.ym_tv);
		ymTvRight = (TextView) this.findViewById(R.id.ym_tv_right);
		concatTv = (TextView) this.findViewById(R.id.concat_to_tv);
		selectBox = (RelativeLayout) this.findViewById(R.id.select_ym_box);
		yearWheel = (WheelView) this.findViewById(R.id.lv_year);
		monthWheel = (WheelView) this.findViewById(R.id.lv_month);
		dayWheel = (WheelView) this.findViewById(R.id.lv_day);

		backButton.setOnClickListener(this);
		confirmTv.setOnClickListener(this);
		switchYmTv.setOnClickListener(this);
		ymTv.setOnClickListener(this);
		ymTvRight.setOnClickListener(this);
		// The range is inclusive of currentYear because of the +1 bound.
		for(int i = 2010; i < currentYear + 1; i++){
			ResultInfo item = new ResultInfo();
			item.code = i;
			if(i < 10){
				item.message = "0" + i;
			}else{
				item.message = i + "";
			}
			item.count = 0;
			yearItems.add(item);
		}
		// Each day object is shared across lists by prefix: 1–28 in februaryDayItems, 1–29 in
		// thirtyDayItems, 1–30 in thirtyOneDayItems, 1–31 in dayItems.
		for(int i = 1; i < 32; i++){
			ResultInfo item = new ResultInfo();
			item.code = i;
			if(i < 10){
				item.message = "0" + i;
			}else{
				item.message = i + "";
			}
			item.count = 0;
			if(i < 29){
				februaryDayItems.add(item);
			}
			if(i < 30){
				thirtyDayItems.add(item);
			}
			if(i < 31){
				thirtyOneDayItems.add(item);
			}
			dayItems.add(item);
		}
		for(int i = 1; i < 13; i++){
			ResultInfo item = new ResultInfo();
			item.code = i;
			if(i < 10){
				item.message = "0" + i;
			}else{
				item.message = i + "";
			}
			item.count = 0;
			monthItems.add(item);
		}
		//判断当前年是平年还是闰年
		if (((currentYear%4 == 0) && (currentYear%100 != 0)) || (currentYear % 400 == 0)) {
			isLeapYear = false;
		}else{
			isLeapYear = true;
		}
		year = currentYear + "";
		month = monthItems.get(currentMonth - 1).message;
		day = dayItems.get(currentDay).message;
		yearWheel.setOffset(1);
		yearWheel.setItems(yearItems);
		yearWheel.setSeletion(currentYear - 2010);
		// The leap flag comes from the numeric code, and the day is clamped before the list swap,
		// so setSeletion(day - 1) stays inside the new, possibly shorter list.
		yearWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int position, ResultInfo resultInfo) {
				Log.e("TAG","onSelected: " + resultInfo.message);
				selectedYearItem = resultInfo;

				// Re-evaluated on every year change; the day list below is rebuilt with it.
				if (((selectedYearItem.code%4 == 0) && (selectedYearItem.code%100 != 0)) || (selectedYearItem.code % 400 == 0)) {
					System.out.println("该年是闰年");
					isLeapYear = false;
				}else{
					System.out.println("该年是平年");
					isLeapYear = true;
				}
				clampDay(Integer.parseInt(month));
				updateDayItems(Integer.parseInt(month));
				dayWheel.setSeletion(Integer.parseInt(day) - 1);
				// year is assigned only after clamping, but before the label is rebuilt, so the
				// text shows the new year.
				year = resultInfo.message;
				if (switchYmTv.getText().equals(getString(R.string.wallet_bill_choose_day))) {
					if (isSelectingFirst) {
						ymTv.setText(year + "-" + month+ "-" + day);
					}else{
						ymTvRight.setText(year + "-" + month+ "-" + day);
					}
				}else {
					ymTv.setText(year + "-" + month);
				}

			}
		});
		// No offset is set for the month wheel, unlike the year and day wheels.
		monthWheel.setItems(monthItems);
		monthWheel.setSeletion(currentMonth - 1);
		monthWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int position, ResultInfo resultInfo) {
				Log.e("TAG","onSelected: 1" + resultInfo.message);
				selectedMonthItem = resultInfo;
				month = resultInfo.message;
				// Clamping uses the numeric code rather than the string; the label is written
				// before the day list is swapped, already showing the clamped day.
				clampDay(resultInfo.code);
				if (switchYmTv.getText().equals(getString(R.string.wallet_bill_choose_day))) {
					if (isSelectingFirst) {
						ymTv.setText(year + "-" + month+ "-" + day);
					}else{
						ymTvRight.setText(year + "-" + month+ "-" + day);
					}
				}else {
					ymTv.setText(year + "-" + month);
				}

				updateDayItems(resultInfo.code);
				dayWheel.setSeletion(Integer.parseInt(day) - 1);
			}
		});
		// The day wheel is positioned before its items are assigned here, and updateDayItems then
		// loads the list for the current month.
		dayWheel.setSeletion(currentDay);
		updateDayItems(currentMonth);
		// Starts in year-month form, matching the initial state of the switch label.
		ymTv.setText(yearItems.get(currentYear - 2010).message + "-" + monthItems.get(currentMonth - 1).message);
		// The day wheel does not check the mode; it writes a full date into whichever label is
		// active.
		dayWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int position, ResultInfo resultInfo) {
				Log.e("TAG","onSelected: 1" + resultInfo.message);
				day = resultInfo.message;
				if (isSelectingFirst) {
					ymTv.setText(year + "-" + month+ "-" + day);
				}else{
					ymTvRight.setText(year + "-" + month+ "-" + day);
				}
			}
		});
	}
}
