/*
 * Lets the user pick either one year-month or a from/to range of full dates with year, month and
 * day wheels, then returns the choice to the calling activity. bindViews builds zero-padded item
 * lists, starts every selection at today, and installs wheel listeners that keep selectedYear,
 * selectedMonth, selectedDay, the leap-year flag and the visible labels in step. The switch label
 * doubles as the mode flag: while it reads the choose-day string, the end label and day wheel are
 * shown, and isStartSelected decides which label the wheels edit. Confirming encodes the labels
 * into a query fragment and a Chinese display string, returned with result code 1.
 */
package net.syrivik.mima96.activity.wallet.mas;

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

public class V9MasWalletSelectYMDorYM extends Activity implements View.OnClickListener {

	public ImageButton backButton;
	public TextView resultTitleView;
	public RelativeLayout recommendLayout;
	public View lineView;

	public RelativeLayout selectBox;
	public WheelView yearWheel;
	public WheelView monthWheel;
	public WheelView dayWheel;

	public TextView switchView;
	public TextView confirmView;
	public TextView startDateView, endDateView, concatView;
	public List<ResultInfo> yearItems = new ArrayList<ResultInfo>();
	public List<ResultInfo> monthItems = new ArrayList<ResultInfo>();
	/**
	 * The four day lists share the same ResultInfo instances, so days 1 to 28 are one object each
	 * across all four lists.
	 */
	public List<ResultInfo> febDays28 = new ArrayList<ResultInfo>();
	public List<ResultInfo> febDays29 = new ArrayList<ResultInfo>();
	public List<ResultInfo> days30 = new ArrayList<ResultInfo>();
	public List<ResultInfo> days31 = new ArrayList<ResultInfo>();
	/**
	 * True means the year is not a leap year; clampDay and updateDayWheel read it to choose 28 or
	 * 29 February days, so it must match the year whose days are shown.
	 */
	public boolean commonYear;

	public Calendar calendar;
	/**
	 * calendar is assigned inside this initializer and read by the next two; Java runs field
	 * initializers in declaration order, so these lines must keep this order or calendar is still
	 * null.
	 */
	public int currentYear = (calendar = Calendar.getInstance()).get(Calendar.YEAR);
	public int currentMonth = calendar.get(Calendar.MONTH) + 1;
	/**
	 * This is a zero-based index, not a day number: on the 15th it is 14, the position of "15" in
	 * days31 and on the day wheel.
	 */
	public int currentDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
	public ResultInfo yearItem = null;
	public ResultInfo monthItem = null;
	/**
	 * The selected values hold the padded text shown in the labels, such as "03", and are parsed
	 * back to ints wherever a number is needed.
	 */
	public String selectedYear;
	public String selectedMonth;
	/** 标识选择的是开始日期还是结束日期 */
	public boolean isStartSelected = true;
	public String selectedDay;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_wallet_select_ymd);
		StatusBarHelper.setStatusBar(this, true);

		bindViews();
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


	public final void bindViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		resultTitleView = (TextView) findViewById(R.id.txtCountResultTitle);
		recommendLayout = (RelativeLayout) findViewById(R.id.rl_recommend);
		lineView = findViewById(R.id.view_line);

		switchView = (TextView) findViewById(R.id.switch_tv_ym);
		confirmView = findViewById(R.id.accomplish_titiel_right);
		startDateView = (TextView) findViewById(R.id.ym_tv);
		endDateView = (TextView) findViewById(R.id.ym_tv_right);
		concatView = (TextView) findViewById(R.id.concat_to_tv);

		selectBox = (RelativeLayout) findViewById(R.id.select_ym_box);
		yearWheel = (WheelView) findViewById(R.id.lv_year);
		monthWheel = (WheelView) findViewById(R.id.lv_month);
		dayWheel = (WheelView) findViewById(R.id.lv_day);

		backButton.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		switchView.setOnClickListener(this);
		startDateView.setOnClickListener(this);
		endDateView.setOnClickListener(this);

		ResultInfo ri;
		// Years run from 2010 to the current year inclusive, so a year's wheel index is year minus
		// 2010; if the current year were 2015 there would be six items and it would sit at index
		// 5.
		for (int i = 2010; i < currentYear + 1; i++) {
			ri = new ResultInfo();
			ri.value = i;
			if (i < 10) {
				ri.text = "0" + i;
			}else{
				ri.text = "" + i;
			}
			ri.flag = 0;
			yearItems.add(ri);
		}

		for (int i = 1; i < 32; i++) {
			ri = new ResultInfo();
			ri.value = i;
			if (i < 10) {
				ri.text = "0" + i;
			}else{
				ri.text = "" + i;
			}
			ri.flag = 0;

			// One pass builds all four lists: day i goes into febDays28 while i is at most 28,
			// febDays29 at most 29, days30 at most 30, and days31 always.
			if (i < 29) {
				febDays28.add(ri);
			}
			if (i < 30) {
				febDays29.add(ri);
			}
			if (i < 31) {
				days30.add(ri);
			}
			days31.add(ri);
		}

		for (int i = 1; i < 13; i++) {
			ri = new ResultInfo();
			ri.value = i;
			if (i < 10) {
				ri.text = "0" + i;
			}else{
				ri.text = "" + i;
			}
			ri.flag = 0;
			monthItems.add(ri);
		}

		/*** 今年 */
		int year = currentYear;
		// 判断是否为闰年
		if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
			// "该年是闰年";
			commonYear = false;
		} else {
			// "该年是平年";
			commonYear = true;
		}
		selectedYear = String.valueOf(year);
		selectedMonth = monthItems.get(currentMonth - 1).text;
		selectedDay = days31.get(currentDay).text;
		yearWheel.setOffset(1);
		yearWheel.setItems(yearItems);
		// The current year is the last item, so the wheel opens at the end of the list.
		yearWheel.setSeletion(currentYear - 2010);
		yearWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, ResultInfo item) {
				Log.e("TAG", "onSelected: "+item.text );
				yearItem = item;
				// 判断是否是闰年
				if (
						(yearItem.value % 4 == 0 && yearItem.value % 100 != 0)
								|| yearItem.value % 400 == 0) {
					// "该年是闰年";
					System.out.println("该年是闰年");
					commonYear = false;
				} else {
					// "该年是平年";
					System.out.println("该年是平年");
					commonYear = true;
				}
				// The day is clamped before the wheel is rebuilt so the index reselected next
				// exists: with February 29 picked, switching to a common year makes max 28 and
				// reselects index 27.
				clampDay(Integer.parseInt(selectedMonth));
				updateDayWheel(Integer.parseInt(selectedMonth));
				dayWheel.setSeletion(Integer.parseInt(selectedDay) - 1);
				selectedYear = item.text;
				// Day mode writes a full date to whichever end is active; month mode only ever
				// edits the start label as year-month.
				if (switchView.getText().equals(getString(R.string.wallet_bill_choose_day))) {
					if (isStartSelected) {
						startDateView.setText(selectedYear + "-" + selectedMonth + "-" + selectedDay);
					} else {
						endDateView.setText(selectedYear + "-" + selectedMonth + "-" + selectedDay);
					}
				} else {
					startDateView.setText(selectedYear + "-" + selectedMonth);
				}
			}
		});

		monthWheel.setItems(monthItems);
		monthWheel.setSeletion(currentMonth - 1);
		monthWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, ResultInfo item) {
				Log.e("TAG", "onSelected: 1"+item.text );
				monthItem = item;
				selectedMonth = item.text;
				// The day is clamped by the new month before the label is built, so choosing April
				// with day 31 shows day 30 rather than an invalid date.
				clampDay(monthItem.value);
				if (switchView.getText().equals(getString(R.string.wallet_bill_choose_day))) {
					if (isStartSelected) {
						startDateView.setText(selectedYear + "-" + selectedMonth + "-" + selectedDay);
					} else {
						endDateView.setText(selectedYear + "-" + selectedMonth + "-" + selectedDay);
					}
				} else {
					startDateView.setText(selectedYear + "-" + selectedMonth);
				}
				// The day list is swapped only after the labels change; the reselect then restores
				// the clamped day's position in the new list.
				updateDayWheel(monthItem.value);
				dayWheel.setSeletion(Integer.parseInt(selectedDay) - 1);
			}
		});

		dayWheel.setSeletion(currentDay);
		updateDayWheel(currentMonth);
		// The start label begins as the current year-month only, matching month mode.
		startDateView.setText(yearItems.get(currentYear - 2010).text +"-"+ monthItems.get(currentMonth - 1).text);
		dayWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, ResultInfo item) {
				Log.e("TAG", "onSelected: 1"+item.text );
				// This listener does not check the mode and always writes a full date to the
				// active end.
				selectedDay = item.text;
				if (isStartSelected) {
					startDateView.setText(selectedYear + "-" + selectedMonth + "-" + selectedDay);
				} else {
					endDateView.setText(selectedYear + "-" + selectedMonth + "-" + selectedDay);
				}
			}
		});
	}



	public final void clampDay(int month) {
		// Works out the month's length: 2 gives 28 or 29 by commonYear, 4, 6, 9 and 11 give 30,
		// and every other value gives 31.
		int max = month == 2 ? (commonYear ? 28 : 29) : (month == 4 || month == 6 || month == 9 || month == 11 ? 30 : 31);
		if (Integer.parseInt(selectedDay) > max) {
			// days31 supplies the padded text for any day number, so max 30 becomes index 29,
			// which is "30".
			selectedDay = days31.get(max - 1).text;
		}
	}

	/**
	 * The argument is a month number from 1 to 12, as every caller passes one; any other value
	 * leaves the wheel's items unchanged.
	 */
	public final void updateDayWheel(int dayOfMonth) {

		switch (dayOfMonth) {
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
			case 2: // February
				dayWheel.setOffset(1);
				if (commonYear) {

					dayWheel.setItems(febDays28);
				} else {

					dayWheel.setItems(febDays29);
				}

				break;
			case 4:
			case 6:
			case 9:
			case 11:
				dayWheel.setOffset(1);

				dayWheel.setItems(days30);
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				// Finishes without calling setResult, so the caller gets the activity's default
				// result rather than code 1.
				finish();
				break;
			case R.id.switch_tv_ym:
				if (switchView.getText().equals(getString(R.string.wallet_bill_choose_month))) {
					endDateView.setVisibility(View.VISIBLE);
					concatView.setVisibility(View.VISIBLE);
					switchView.setText(getString(R.string.wallet_bill_choose_day));
					// Entering day mode resets both ends and the wheels to today and shows the
					// current month's days.
					startDateView.setText(yearItems.get(currentYear - 2010).text + "-"+monthItems.get(currentMonth - 1).text + "-"+ days31.get(currentDay).text);
					endDateView.setText(yearItems.get(currentYear - 2010).text + "-"+monthItems.get(currentMonth - 1).text + "-"+ days31.get(currentDay).text);
					selectedYear = yearItems.get(currentYear - 2010).text;
					selectedMonth = monthItems.get(currentMonth - 1).text;
					selectedDay = days31.get(currentDay).text;
					// Recomputed here because the year listener may have left it set for a
					// different year, and updateDayWheel below reads it to choose February's list.
					commonYear = !((currentYear % 4 == 0 && currentYear % 100 != 0) || currentYear % 400 == 0);
					yearWheel.setSeletion(currentYear - 2010);
					monthWheel.setSeletion(currentMonth - 1);
					dayWheel.setOffset(1);
					dayWheel.setSeletion(currentDay);
					updateDayWheel(currentMonth);
					dayWheel.setVisibility(View.VISIBLE);

				} else {
					// Going back to month mode makes the start label active again, since the end
					// label is hidden and could no longer be edited.
					isStartSelected = true;
					startDateView.setTextColor(getResources().getColor(R.color.blue_date));
					endDateView.setTextColor(getResources().getColor(R.color.black));
					endDateView.setVisibility(View.GONE);
					concatView.setVisibility(View.GONE);
					yearWheel.setSeletion(currentYear - 2010);
					monthWheel.setSeletion(currentMonth - 1);
					startDateView.setText(yearItems.get(currentYear - 2010).text + "-"+ monthItems.get(currentMonth - 1).text);
					selectedYear = yearItems.get(currentYear - 2010).text;
					selectedMonth = monthItems.get(currentMonth - 1).text;
					switchView.setText(getString(R.string.wallet_bill_choose_month));
					dayWheel.setVisibility(View.GONE);
				}
				break;
			case R.id.ym_tv:
				// The two date labels pick which end the wheels edit, and the active one is shown
				// in the blue date color.
				isStartSelected = true;
				startDateView.setTextColor(getResources().getColor(R.color.blue_date));
				endDateView.setTextColor(getResources().getColor(R.color.black));

				break;
			case R.id.ym_tv_right:
				isStartSelected = false;
				startDateView.setTextColor(getResources().getColor(R.color.black));
				endDateView.setTextColor(getResources().getColor(R.color.blue_date));
				break;
			case R.id.accomplish_titiel_right:
				Intent data = new Intent();
				if (switchView.getText().equals(getString(R.string.wallet_bill_choose_month))) {
					// Month mode strips the dashes, so a label of 2015-03 gives "&ym=201503" and
					// shows "2015年03月".
					data.putExtra("result","&ym=" + startDateView.getText().toString().replace("-",""));
					data.putExtra("show",startDateView.getText().toString().replace("-","年")+"月");
				}else {
					// Day mode sends both labels unchanged as dateFrom and dateTo; for display the
					// first dash becomes 年, the second 月, and 日 is appended, so 2015-03-05 shows
					// as "2015年03月05日", with the end date on a second line.
					data.putExtra("result","&dateFrom=" + startDateView.getText().toString()+"&dateTo="+endDateView.getText().toString());
					data.putExtra("show",startDateView.getText().toString().replaceFirst("-","年").replace("-","月")+"日"+"\n"+endDateView.getText().toString().replaceFirst("-","年").replace("-","月")+"日");
				}
				setResult(1, data);
				finish();
				break;
		}
	}

}
