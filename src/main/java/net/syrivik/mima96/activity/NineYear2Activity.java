/*
 * Shows nine year-range rows worked out for a birthday, and lets the user pick a new birthday from
 * a popup of three wheels in solar or lunar form. onCreate builds the ranges and takes the
 * birthday from the intent or the current user. It hands both to the list adapter, and the
 * calendar button opens the solar popup, whose tab reopens as the lunar one and back. Wheel
 * listeners rebuild the month and day wheels through the update methods, which share the
 * lunarYear, lunarMonth, lunarDay and maxDay fields with the popups. On confirm, the chosen date
 * becomes a year-month-day string and a new adapter replaces the list's.
 */
package net.syrivik.mima96.activity;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.adapter4.NineYearAdapter;

import app.util.ActivityStack;
import app.util.LunarCalendar;
import app.util.LunarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.PointsType;

import org.apache.commons.lang.StringUtils;

import kankan.wheel.widget.OnWheelChangedListener;

/**
 * 九星气学
 */
public class NineYear2Activity extends MyActivity {

	private NineYearAdapter adapter;
	private ListView listView;
	private PopupWindow popupWindow;
	/**
	 * Filled once by initYearRanges and reused by every adapter this activity creates.
	 */
	private List<String> yearRanges = new ArrayList<String>();
	private Context context;
	private String birthday = null;
	private LayoutInflater inflater;
	Calendar calendar = Calendar.getInstance();
	/**
	 * The solar year wheel covers minYear..maxYear inclusive (150 items), while the lunar year
	 * wheel stops one short, at maxYear - 1.
	 */
	private final int minYear = 1901;
	private final int maxYear = 2050;
	// 农历
	int lunarYear;
	int lunarMonth;
	int lunarDay;
	/**
	 * Length of the solar month currently shown, written by updateSolarDays and used to clamp the
	 * day picked on confirm.
	 */
	private int maxDay = 31;
	Calendar todayG = Calendar.getInstance();
	/**
	 * Today's lunar date only seeds the lunar fields in the constructor; openPicker resets them to
	 * 1970-1-1 each time the lunar popup opens.
	 */
	LunarCalendar todayL = new LunarCalendar(todayG.getTime());
	/**
	 * The three maps key wheel index to label, starting at index 0.
	 */
	private Map<Integer, String> yearItems;
	private Map<Integer, String> monthItems;
	private Map<Integer, String> dayItems;
	private PointsType pointsType;

	/**
	 * Runs before onCreate, so only plain fields are set here; the inflater can only be fetched
	 * later, in onCreate.
	 */
	public NineYear2Activity() {
		lunarYear = todayL.getYear();
		lunarMonth = todayL.getMonth();
		lunarDay = todayL.getDay();
		yearItems = new HashMap<>();
		monthItems = new HashMap<>();
		dayItems = new HashMap<>();
		context = NineYear2Activity.this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nineyear);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A blank or missing "birthday" extra falls back to the current user's birthday.
		birthday = getIntent().getStringExtra("birthday");
		if (StringUtils.isBlank(birthday)) {
			// 没有取到生日时,取当前用户的生日
			birthday = CrashApplication.getInstance().getCurrentUser()
					.getBirthday();
		}
		// Must run before the adapter is set, because it also looks up listView, which is still
		// null until then.
		initYearRanges();
		adapter = new NineYearAdapter(context.getApplicationContext(),
				yearRanges, birthday);
		listView.setAdapter(adapter);
		// 监听日历
		((ImageButton) findViewById(R.id.show_calendar))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openPicker(v, "solar");
					}
				});
	}

	/**
	 * 弹出公历或农历的日期选择框
	 */
	private void openPicker(View v, String type) {
		// Any type other than "lunar" builds the solar popup.
		if (type.equals("lunar")) {
			View view = inflater.inflate(R.layout.nine_up_lunar_layer, null);
			final WheelView yearWheel = (WheelView) view
					.findViewById(R.id.yearWheel);
			final WheelView monthWheel = (WheelView) view
					.findViewById(R.id.monthWheel);
			final WheelView dayWheel = (WheelView) view
					.findViewById(R.id.dayWheel);

			// 初始化时默认为1970年1月1日
			lunarYear = 1970;
			lunarMonth = 1;
			lunarDay = 1;

			// One entry per year from 1901 to 2049, indexed by year - minYear, so 1970 sits at
			// index 69.
			String[] yearStr = new String[maxYear - minYear];
			for (int i = minYear; i < maxYear; i++) {
				String year = i + "年(" + LunarCalendar.getYearName(i) + ")";
				yearItems.put(i - minYear, year);
				yearStr[i - minYear] = year;
			}
			yearWheel.setViewAdapter(new LunarWheelAdapter(context, yearStr,
					this.lunarYear - minYear));
			yearWheel.setCurrentItem(this.lunarYear - minYear);// 设置当前显示项
			yearWheel.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateLunarMonths(yearWheel, monthWheel, dayWheel);

				}
			});

			// The leap month's entry is inserted right after its base month, which shifts every
			// later month down one index; with leap month 6, index 5 is month 6, index 6 is leap 6
			// and index 7 is month 7.
			int leapMonth = LunarCalendar.getLeapMonth(lunarYear);
			monthItems.clear();
			int i = 0;
			for (int j = 1; j <= 12; j++) {
				monthItems.put(i++, LunarCalendar.getMonthName(j) + "月");
				if (j == leapMonth) {
					monthItems.put(i++, "闰" + LunarCalendar.getMonthName(j) + "月");
				}
			}

			String[] monthStr = new String[monthItems.size()];
			for (int j = 0; j < monthItems.size(); j++) {
				monthStr[j] = monthItems.get(j);
			}
			// Despite its name, this is the month wheel index: month - 1, plus one more when it
			// falls at or after the leap entry; for month 1 it is always 0.
			int currentDay = lunarMonth - 1;
			if (leapMonth > 0 && currentDay >= leapMonth) {
				currentDay = lunarMonth;
			}
			monthWheel.setViewAdapter(new LunarWheelAdapter(context, monthStr,
					currentDay));

			monthWheel.setCurrentItem(currentDay);
			monthWheel.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateLunarDays(yearWheel, monthWheel, dayWheel);

				}
			});

			// The day wheel starts with the length of the initial lunar month. It is rebuilt when the
			// month wheel changes.
			int days = LunarCalendar.getMonthDays(lunarYear, lunarMonth);
			String[] dayStr = new String[days];
			for (int j = 1; j <= days; j++) {
				dayItems.put(j - 1, LunarCalendar.getDayName(j));
				dayStr[j - 1] = LunarCalendar.getDayName(j);
			}
			dayWheel.setViewAdapter(new LunarWheelAdapter(context, dayStr,
					lunarDay - 1));
			dayWheel.setCurrentItem(lunarDay - 1);

			Button suanyixia_btn = (Button) view
					.findViewById(R.id.suanyixia_btn);
			suanyixia_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Turns wheel indices back into a lunar date; with leap month 6, index 6
					// becomes -6, the leap entry passed as a negated month, and index 7 becomes
					// month 7.
					int lunarYear = Integer.parseInt((yearWheel.getCurrentItem() + 1901) + "");
					int lunarMonth = Integer.parseInt((monthWheel.getCurrentItem() + 1) + "");
					int lunarDay = Integer.parseInt((dayWheel.getCurrentItem() + 1) + "");
					int leapMonth = LunarCalendar.getLeapMonth(lunarYear);
					if(leapMonth > 0){
						if(monthWheel.getCurrentItem() == leapMonth){
							lunarMonth = -leapMonth;
						}
						if(monthWheel.getCurrentItem() > leapMonth){
							lunarMonth = monthWheel.getCurrentItem();
						}
					}
					LunarDate date = new LunarDate(true, lunarYear, lunarMonth, lunarDay);
					// The +1 matches Calendar's zero-based MONTH field, giving a solar month from
					// 1 to 12.
					birthday = date.get(Calendar.YEAR) + "-"
							+ (date.get(Calendar.MONTH)+1)+ "-"
							+ date.get(Calendar.DAY_OF_MONTH);
					// A new adapter carries the new birthday; the list shows it once it is set on
					// the list.
					adapter = new NineYearAdapter(
							context.getApplicationContext(), yearRanges, birthday);
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					popupWindow.dismiss();
				}
			});

			TextView solarTab = (TextView) view.findViewById(R.id.solarTab);
			solarTab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openPicker(v, "solar");
				}
			});

			// Closes the previous popup so that switching tabs replaces it rather than stacking a
			// second one.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// The size given here is replaced by wrap-content on the next two lines.
			popupWindow = new PopupWindow(view, 400, 660);
			popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);

			// A background is set so that outside touches can dismiss the popup on platform
			// versions that need one.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
		} else {
			View view = inflater.inflate(R.layout.nine_up_layer, null);
			final WheelView yearWheel = (WheelView) view
					.findViewById(R.id.yearWheel);
			final WheelView monthWheel = (WheelView) view
					.findViewById(R.id.monthWheel);
			final WheelView dayWheel = (WheelView) view
					.findViewById(R.id.dayWheel);

			// 150 entries, 1901 to 2050 inclusive, indexed by year - minYear.
			String[] yearStr = new String[maxYear - minYear + 1];
			for (int i = minYear; i <= maxYear; i++) {
				yearStr[i - minYear] = i + "年";
			}

			// 初始化时默认为1970年1月1日
			yearWheel
					.setViewAdapter(new SolarWheelAdapter(context, yearStr, 1970
							- minYear));
			yearWheel.setCurrentItem(1970 - minYear);
			yearWheel.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateSolarDays(yearWheel, monthWheel, dayWheel);
				}
			});

			String[] monthStr = new String[] { "1月", "2月", "3月", "4月", "5月",
					"6月", "7月", "8月", "9月", "10月", "11月", "12月" };
			monthWheel.setViewAdapter(new SolarWheelAdapter(context, monthStr, 0));
			monthWheel.setCurrentItem(0);
			monthWheel.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateSolarDays(yearWheel, monthWheel, dayWheel);
				}
			});

			// Builds the day wheel for January 1970, giving 31 days.
			updateSolarDays(yearWheel, monthWheel, dayWheel);
			dayWheel.setCurrentItem(0);

			Button suanyixia_btn = (Button) view
					.findViewById(R.id.suanyixia_btn);
			suanyixia_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The month stays zero-based until formatting; the day is capped at maxDay, so
					// day index 30 in a 30-day month yields 30.
					int year = Integer.parseInt((yearWheel.getCurrentItem() + 1901) + "");
					int month = monthWheel.getCurrentItem();
					int day = Integer.parseInt((dayWheel.getCurrentItem() + 1) + "");
					day = maxDay < (dayWheel.getCurrentItem() + 1) ? maxDay
							: (dayWheel.getCurrentItem() + 1);
					birthday = year + "-" + (month + 1) + "-" + day;
					adapter = new NineYearAdapter(
							context.getApplicationContext(), yearRanges, birthday);
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					popupWindow.dismiss();
				}
			});

			TextView lunarTab = (TextView) view.findViewById(R.id.lunarTab);
			lunarTab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openPicker(v, "lunar");
				}
			});

			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			popupWindow = new PopupWindow(view, 400, 660);
			popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);

			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * 根据年份和月份更新日
	 */
	protected void updateSolarDays(WheelView yearWheel,
			WheelView monthWheel, WheelView dayWheel) {
		// DATE is set to 1 so that today's day of month, for example the 31st, cannot roll the
		// chosen month over into the next.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, yearWheel.getCurrentItem() + minYear);
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());

		int maxDate = calendar.getActualMaximum(Calendar.DATE);
		String[] dayStr = new String[maxDate];
		for (int i = 1; i <= maxDate; i++) {
			dayStr[i - 1] = i + "日";
		}
		// The highlighted index is DATE - 1, which is always 0 here because DATE was set to 1.
		dayWheel.setViewAdapter(new SolarWheelAdapter(context, dayStr, calendar
				.get(Calendar.DATE) - 1));
		// Keeps the previous day where it fits, otherwise the last day: day 31 becomes 30 when
		// switching to a 30-day month.
		int curDate = Math.min(maxDate, dayWheel.getCurrentItem() + 1);
		this.maxDay = maxDate;
		dayWheel.setCurrentItem(curDate - 1, true);
	}

	/**
	 * 根据农历月份更新日
	 */
	protected void updateLunarDays(WheelView yearWheel, WheelView monthWheel,
			WheelView dayWheel) {
		// Reads lunarYear from the field, so a year change has to update that field before calling
		// here, as updateLunarMonths does.
		int m = monthWheel.getCurrentItem();
		int d = dayWheel.getCurrentItem();
		lunarMonth = m == 0 ? 1 : m + 1;
		int leapMonth = LunarCalendar.getLeapMonth(lunarYear);
		int maxMonth = leapMonth > 0 ? 13 : 12;
		if (lunarMonth > maxMonth) {
			lunarMonth = maxMonth;
		}
		int daysInMonth = LunarCalendar.getMonthDays(this.lunarYear, lunarMonth);
		if (leapMonth > 0) {
			// With leap month 4, index 4 is the leap entry and takes getLeapMonthDays, while index
			// 5 is month 5 and takes month 5's length.
			if (m == leapMonth) {
				daysInMonth = LunarCalendar.getLeapMonthDays(this.lunarYear);
				lunarMonth = leapMonth;
			}
			if (m > leapMonth) {
				lunarMonth = m;
				daysInMonth = LunarCalendar
						.getMonthDays(this.lunarYear, m);
			}
		}

		// Clamps the kept day to the new month's length, so day 30 becomes 29 in a 29-day month.
		lunarDay = d == 0 ? 1 : d + 1;
		if (lunarDay > daysInMonth) {
			lunarDay = daysInMonth;
		}


		String[] dayStr = new String[daysInMonth];
		dayItems = new HashMap<Integer, String>();
		for (int i = 1; i <= daysInMonth; i++) {
			dayItems.put(i - 1, LunarCalendar.getDayName(i));
			dayStr[i - 1] = LunarCalendar.getDayName(i);
		}
		dayWheel.setViewAdapter(new LunarWheelAdapter(context, dayStr, lunarDay - 1));
		dayWheel.setCurrentItem(lunarDay - 1);
	}

	/**
	 * 农历年份改变时更新月
	 */
	protected void updateLunarMonths(WheelView yearWheel, WheelView monthWheel,
			WheelView dayWheel) {
		// Does nothing unless the year wheel points at a year other than lunarYear.
		int y = yearWheel.getCurrentItem();
		int m = monthWheel.getCurrentItem();
		int d = dayWheel.getCurrentItem();
		if (this.lunarYear != (y + 1901)) {
			int oldLeapMonth = LunarCalendar.getLeapMonth(this.lunarYear);
			this.lunarYear = y + 1901;
			this.lunarMonth = m == 0 ? 1 : m + 1;
			// The old year's leap month is used because index m was laid out for that year; the
			// leap entry itself maps to its base month.
			if (oldLeapMonth > 0 && m >= oldLeapMonth) {
				this.lunarMonth = m;
			}
			int leapMonth = LunarCalendar.getLeapMonth(lunarYear);

			int maxMonth = leapMonth > 0 ? 13 : 12;
			if (lunarMonth > maxMonth) {
				lunarMonth = maxMonth;
			}

			int i = 0;
			monthItems = new HashMap<Integer, String>();
			for (int n = 1; n <= 12; n++) {
				monthItems.put(i++, LunarCalendar.getMonthName(n) + "月");
				if (leapMonth > 0 && n == leapMonth) {
					monthItems.put(i++, "闰" + LunarCalendar.getMonthName(n) + "月");
				}
			}

			String[] monthStr = new String[monthItems.size()];
			for (int j = 0; j < monthItems.size(); j++) {
				monthStr[j] = monthItems.get(j);
			}
			// Maps the month number to the new year's index: with leap month 4, month 5 gives 4,
			// which is at or past 4, so it becomes index 5.
			int currentDay = lunarMonth - 1;
			if (leapMonth > 0 && currentDay >= leapMonth) {
				currentDay = lunarMonth;
			}
			monthWheel.setViewAdapter(new LunarWheelAdapter(context, monthStr,
					currentDay));

			monthWheel.setCurrentItem(currentDay);
			// The day wheel is rebuilt last, after lunarYear and the month wheel hold the new
			// year.
			updateLunarDays(yearWheel, monthWheel, dayWheel);
		}
	}

	/**
	 * Also binds listView, which onCreate relies on before setting the adapter.
	 */
	private void initYearRanges() {
		listView = (ListView) findViewById(R.id.nine_list_view);
		int year0 = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		// From October on (zero-based month 9 and up), the ranges start from next year.
		year0 = month < 9 ? year0 : year0 + 1;
		for (int i = 0; i < 9; i++) {
			if (i > 0) {
				year0 = year0 + 1;
			}
			// For a start year Y, the first string is (Y-9)/Y/(Y+9) and the ninth is
			// (Y-1)/(Y+8)/(Y+17).
			String year = (year0 - 9) + "/" + year0 + "/" + (year0 + 9);
			yearRanges.add(year);
		}
	}

	@Override
	public void back_finish(View v) {
		ActivityStack.getInstance().finishActivity(NineYear2Activity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with repeat count 0, finishes the activity through the stack;
		// the key still reaches super afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				& (event.getRepeatCount() == 0)) {
			// 返回键退出
			ActivityStack.getInstance().finishActivity(NineYear2Activity.this);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		// Countly's onStart here is paired with its onStop in onStop.
		super.onStart();
		//Countly
		Countly.sharedInstance().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * 公历Adapter
	 *
	 */
	private class SolarWheelAdapter extends ArrayWheelAdapter<String> {
		/**
		 * Index of the row being built, stored by getItem so configureTextView can compare it with
		 * selectedItem.
		 */
		private int position;
		/**
		 * Fixed when the adapter is made, so the highlight marks the item selected then, not the
		 * wheel's later current item.
		 */
		private int selectedItem;

		protected SolarWheelAdapter(Context context, String[] items,
				int selectedItem) {
			super(context, items);
			this.selectedItem = selectedItem;
			setTextSize(16);
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Recorded before the base adapter builds the row, so any configureTextView call made
			// during that build sees this index.
			position = index;
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public void configureTextView(TextView view) {
			super.configureTextView(view);
			if (position == selectedItem) {
				// Fixed highlight colour for the row at selectedItem.
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}
	}
	
	/**
	 * 农历Adapter
	 */
    private class LunarWheelAdapter extends ArrayWheelAdapter<String> {
		/**
		 * Same highlighting scheme as SolarWheelAdapter, used for the lunar wheels.
		 */
		private int position;
    	private int selectedItem;

    	protected LunarWheelAdapter(Context context, String[] items, int selectedItem) {
    		super(context, items);
    		this.selectedItem = selectedItem;
    		setTextSize(16);
    	}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			position = index;
			return super.getItem(index, cachedView, parent);
		}

    	@Override
    	public void configureTextView(TextView view) {
    		super.configureTextView(view);
    		if(position == selectedItem) {
    			view.setTextColor(0xFF0000F0);
    		}
        	view.setTypeface(Typeface.SANS_SERIF);
    	}
    }
}
