/*
 * Shows a birthday picker with year, month and day wheels that can switch between solar and lunar
 * calendars, and returns the chosen date to the caller. onCreate builds the wheel listeners, fills
 * the solar wheels and binds the buttons. Each tab click swaps which listeners are attached and
 * refills all three wheels. The update methods rebuild day lists, and for lunar years the month
 * list, keeping currentYear, currentMonth, currentDay and daysInMonth in step. Confirm turns the
 * wheel positions into yyyy-MM-dd strings and either ends with a result code chosen from the
 * "number" extra or builds a request to save the birthday.
 */
package net.syrivik.mima96.activity;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import app.util.AuthRequest;
import app.util.LunarCalendar;
import app.util.LunarDate;
import app.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Member;

import org.json.JSONException;
import org.json.JSONObject;

import ly.count.android.sdk.Countly;

public class BirthdayDialogActivity extends Activity {
	// 用于显示log
	public String logTag = getClass().getSimpleName();
	// 年、月、日滚轮
	public WheelView yearWheel;
	public WheelView monthWheel;
	public WheelView dayWheel;

	public TextView confirmButton; // 完成按钮
	public ImageButton backButton; // 返回按钮
	public TextView lunarTab; // 阴历Tab
	public TextView solarTab; // 阳历Tab

	public OnWheelChangedListener solarDateListener; // 阳历月日变化监听
	public OnWheelChangedListener yearChangeListener;// 阴历年变化监听
	public OnWheelChangedListener lunarDayListener; // 阴历月变化时更新日

	public Calendar today; // 当前日期

	public LunarCalendar lunarCalendar;// 阴历当前时间设置
	/**
	 * Solar wheels list 1901 to 2050 inclusive (150 items); the lunar year loop stops before
	 * maxYear, so it lists 149 items.
	 */
	public final int minYear = 1901;// 阳历阴历最小起始年份
	public final int maxYear = 2050;// 阳历阴历最大的结束年份

	/**
	 * Holds a lunar month number (1 to 12), not a wheel index; updateLunarDays reads currentYear
	 * from here rather than from the year wheel.
	 */
	public int currentYear;// 当前阴历年
	public int currentDay;// 当前阴历日
	public int currentMonth;// 当前阴历月

	/**
	 * Written by updateSolarDays each time the solar day list is rebuilt, and read on confirm to
	 * clamp the chosen day.
	 */
	public int daysInMonth = 31;// 阳历当月天数，默认31
	public int unusedIntN; // 空置 用
	public int unusedIntO; // 空置 用
	public int unusedIntP; // 空置 用
	public String relation = null;

	/**
	 * Map wheel index to display label; the month and day maps are replaced when their lists are
	 * rebuilt.
	 */
	public Map<Integer, String> yearLabels = new HashMap<Integer, String>();// 年份显示缓存
	public Map<Integer, String> monthLabels = new HashMap<Integer, String>();// 月份显示缓存
	public Map<Integer, String> dayLabels = new HashMap<Integer, String>();// 日显示缓存

	/**
	 * Picks the solar or lunar branch when the confirm button is pressed.
	 */
	public boolean isSolarSelected = true;
	public SimpleDateFormat dateFormat;
	public Context context;
	/**
	 * Exactly one of these flags is true: the tab that is not shown is enabled, so clicking the
	 * tab already shown does nothing.
	 */
	public boolean lunarTabEnabled = true;
	public boolean solarTabEnabled = false;

	/**
	 * Fields are set here, before onCreate, so the defaults start as today's lunar date; context
	 * is the activity itself and is used for toasts and the request.
	 */
	public BirthdayDialogActivity() {
		super();
		today = Calendar.getInstance();
		lunarCalendar = new LunarCalendar(today.getTime());
		currentYear = lunarCalendar.getYear();// 当前阴历年
		currentMonth = lunarCalendar.getMonth();// 当前阴历月
		currentDay = lunarCalendar.getDay();// 当前阴历日
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		this.context = this;
	}

	// 设置按钮和tab的点击监听
	public final void bindListeners() {

		// Must run after onCreate has looked up the buttons and tabs, or these calls would hit
		// null fields.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lunarTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips both flags, restyles the two tabs, then refills the wheels, which also
				// swaps the wheel listeners.
				if (isLunarTabEnabled()) {
					setLunarTabEnabled(false);
					setSolarTabEnabled(true);
					isSolarSelected = false;
					solarTab.setBackgroundResource(R.drawable.choose_birthday_left_down_shape);
					solarTab.setTextColor(Color.parseColor("#ffffff"));
					lunarTab.setBackgroundResource(R.drawable.choose_birthday_right_up_shape);
					lunarTab.setTextColor(Color.parseColor("#9000EB"));
					populateLunarWheels();
				}
			}
		});
		solarTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSolarTabEnabled()) {
					setLunarTabEnabled(true);
					setSolarTabEnabled(false);
					isSolarSelected = true;
					solarTab.setBackgroundResource(R.drawable.choose_birthday_left_up_shape);
					solarTab.setTextColor(Color.parseColor("#9000EB"));
					lunarTab.setBackgroundResource(R.drawable.choose_birthday_right_down_shape);
					lunarTab.setTextColor(Color.parseColor("#ffffff"));
					populateSolarWheels();
				}
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The relation string is echoed back under "number" so the caller can tell which
				// person the date belongs to.
				Intent data = new Intent();
				data.putExtra("number", relation);
				String dateBirth = null;
				String isLunar = null;

				if (isSolarSelected) {
					// Solar branch: the year index is offset by 1901, the month index is passed
					// unchanged (zero-based) and the day becomes 1-based; indices 95, 11, 24 give
					// 1996, 11, 25.
					int yearNum = yearWheel.getCurrentItem() + minYear;
					int monthNum = monthWheel.getCurrentItem();
					int dayNum = dayWheel.getCurrentItem() + 1;
					// Clamps to the current month length, e.g. day 31 with daysInMonth 28 becomes
					// 28.
					if (getDaysInMonth() < dayNum) {
						dayNum = getDaysInMonth();
					}
					Calendar calendar;
					// In the solar branch "birthday" and "solarBirthday" carry the same formatted
					// string.
					calendar = new LunarDate(yearNum, monthNum, dayNum);
					data.putExtra("isLunar", false);
					data.putExtra("birthday", dateFormat.format(calendar.getTime()));
					data.putExtra("solarBirthday", dateFormat.format(calendar.getTime()));

					Log.e("MyCountReportActivity", dateFormat.format(calendar.getTime()));
					dateBirth = dateFormat.format(calendar.getTime());
					isLunar = "false";
				} else {
					// The lunar month wheel holds one extra item after the leap month. With leap
					// month 4: index 3 gives 4, index 4 gives -4 (the leap month is passed
					// negated), and index 5 gives 5.
					int yearNum = yearWheel.getCurrentItem() + minYear;
					int monthNum = monthWheel.getCurrentItem() + 1;
					int dayNum = dayWheel.getCurrentItem() + 1;
					int leapMonth = LunarCalendar.getLeapMonth(yearNum);
					if (leapMonth > 0) {// 该年有闰月
						if (monthWheel.getCurrentItem() == leapMonth) {
							monthNum = -leapMonth;
						} else if (monthWheel.getCurrentItem() > leapMonth) {
							monthNum = monthWheel.getCurrentItem();
						}
					}
					// "birthday" gets the lunar text form while "solarBirthday" and dateBirth get
					// the converted solar date as yyyy-MM-dd.
					LunarDate lunarDate = new LunarDate(true, yearNum, monthNum, dayNum);
					yearNum = lunarDate.get(Calendar.YEAR);
					data.putExtra("isLunar", true);
					data.putExtra("birthday", lunarDate.toLunarString());
					data.putExtra("solarBirthday", dateFormat.format(lunarDate.getTime()));
					Log.e("MyCountReportActivity", dateFormat.format(lunarDate.getTime()));
					// 这里需要两份转换，一份阳历，一份阴历
					dateBirth = dateFormat.format(lunarDate.getTime());
					isLunar = "true";
				}

				// "one" and "two" return code 6 and "self" returns 7; "upbirthday" saves through
				// the server, and any other value, including null, returns 4 at once.
				if (relation != null && relation.equals("one")) {
					setResult(6, data);
					finish();
				} else if (relation != null && relation.equals("two")) {
					setResult(6, data);
					finish();
				} else if (relation != null && relation.equals("self")) {
					setResult(7, data);
					finish();
				} else if (relation != null && relation.equals("upbirthday")) {
					// 更新用户生日
					String[] dateStr = dateBirth.split("-");
					CrashApplication mCrashApplication = CrashApplication.getInstance();
					// The uid comes from the user held by the application object.
					Member currentUser = mCrashApplication.getCurrentUser();

					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("birth_y", dateStr[0]);
					paramMap.put("birth_m", dateStr[1]);
					paramMap.put("birth_d", dateStr[2]);
					paramMap.put("is_lunar", isLunar);
					paramMap.put("uid", String.valueOf(currentUser.getId()));

					String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/op/update_birth_save");

					// Here the activity finishes only from onSuccess with code 0; in every other
					// case it stays open.
					AuthRequest request = new AuthRequest(context, Request.Method.POST, url, "update_birth_save",
							paramMap, "", false) {

						@Override
						public void onSuccess(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								int code = jsonObject.getInt("code");
								// A code of 0 means the save succeeded; any other code shows the
								// server's message and keeps the picker open.
								if (code == 0) {
									JSONObject dataObject = jsonObject.getJSONObject("data");
									// The report URL is built from the saved id and birth year,
									// month and day as path segments, then signed.
									String url = UrlBuilder.appendSignedParams("https://api.service.example/api/v5/count/reportme/"
											+ dataObject.getInt("id") + "/" + dataObject.getInt("birthY") + "/"
											+ dataObject.getInt("birthM") + "/" + dataObject.getInt("birthD") + "/");
									data.putExtra("code", dataObject.getString("code"));
									data.putExtra("url", url);
									// Returns code 4, the same as the plain branch, with "code"
									// and "url" added to the intent.
									setResult(4, data);
									finish();
								} else {
									String message = jsonObject.getString("message");
									Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onError(VolleyError e) {
							e.printStackTrace();
							Toast.makeText(context, R.string.connect_failed_toast, Toast.LENGTH_SHORT).show();
						}
					};

				} else {
					setResult(4, data);
					finish();
				}

			}
		});

	}

	// 填充阴历日期显示
	public void populateLunarWheels() {
		// The lunar wheels always start at lunar year 1996, month 12, day 25, overwriting the
		// values set in the constructor.
		currentYear = 1996;
		currentMonth = 12;
		currentDay = 25;

		// Each year label also carries the year name; the label map is filled with the same text.
		String[] yearNames = new String[maxYear - minYear];
		for (int i = minYear; i < maxYear; i++) {
			yearNames[i - minYear] = i + "年(" + LunarCalendar.getYearName(i) + ")";
			yearLabels.put(i - minYear, yearNames[i - minYear]);
		}
		yearWheel.setViewAdapter(new WheelTextAdapter(this, yearNames, currentYear - minYear));
		yearWheel.setCurrentItem(currentYear - minYear);
		// Year changes now rebuild the month list instead of only the day list.
		yearWheel.removeChangingListener(solarDateListener);
		yearWheel.addChangingListener(yearChangeListener);

		monthLabels = new HashMap<Integer, String>();
		int yearBounds = 0;
		// Zero when the year has no leap month.
		int leapMonth = LunarCalendar.getLeapMonth(currentYear);
		// 如果该年有闰月则在对应月份后添加闰月
		for (int i = 1; i <= 12; i++) {
			// Builds 12 or 13 labels with the leap month placed right after its regular month,
			// e.g. leap 4 gives ..., 4月, 闰4月, 5月, ...
			monthLabels.put(yearBounds++, LunarCalendar.getMonthName(i) + "月");
			if (i == leapMonth) {
				monthLabels.put(yearBounds++, "闰" + LunarCalendar.getMonthName(i) + "月");
			}
		}

		String[] monthNames = new String[monthLabels.size()];
		for (int i = 0; i < monthLabels.size(); i++) {
			monthNames[i] = monthLabels.get(i);
		}
		// Converts a month number to a wheel index: with leap 4, month 3 maps to index 2 and month
		// 5 maps to index 5, skipping the leap entry at 4.
		int selectedMonth = currentMonth - 1;
		if ((leapMonth > 0) && (selectedMonth >= leapMonth)) {
			selectedMonth = currentMonth;
		}
		monthWheel.setViewAdapter(new WheelTextAdapter(this, monthNames, selectedMonth));
		monthWheel.setCurrentItem(selectedMonth);
		monthWheel.removeChangingListener(solarDateListener);
		monthWheel.addChangingListener(lunarDayListener);

		// The day count comes from the preset default year and month.
		int maxDayOfMonth = LunarCalendar.getMonthDays(currentYear, currentMonth);
		// For the default lunar date of 1996, month 12, day 25 sits at index 24.
		String[] dayNames = new String[maxDayOfMonth];
		for (int i = 1; i <= maxDayOfMonth; i++) {
			dayLabels.put(i - 1, LunarCalendar.getDayName(i));
			dayNames[i - 1] = LunarCalendar.getDayName(i);
		}
		dayWheel.setViewAdapter(new WheelTextAdapter(getApplication(), dayNames, currentDay - 1));
		dayWheel.setCurrentItem(currentDay - 1);
	}

	@Override
	public Resources getResources() {
		// Forces fontScale back to 1.0 so the wheel text ignores the system font size; the update
		// runs only when the scale differs.
		Resources res = super.getResources();
		if (res != null) {
			Configuration config = res.getConfiguration();
			if (config != null) {
				if (config.fontScale != 1.0f) {
					config.fontScale = 1.0f;
					res.updateConfiguration(config, res.getDisplayMetrics());
				}
			}
		}
		return res;
	}

	// 填充阳历日期显示，默认选中1996年12月25日
	public void populateSolarWheels() {
		// Solar defaults are 1996 (index 95) and December (index 11).
		int currentYearIndex = 1996 - minYear;
		int currentMonthIndex = 11;
		int currentDayIndex = today.get(Calendar.DATE) - 1;
		// Inclusive range, so 150 entries.
		int yearAmount = maxYear - minYear + 1;

		String[] yearNames = new String[yearAmount];
		for (int i = minYear; i <= maxYear; i++) {
			yearNames[i - minYear] = i + "年";
		}

		yearWheel.setViewAdapter(new WheelTextAdapter(this, yearNames, currentYearIndex));
		yearWheel.setCurrentItem(currentYearIndex);
		// Both the year and month wheels now only rebuild the day list.
		yearWheel.removeChangingListener(yearChangeListener);
		yearWheel.addChangingListener(solarDateListener);

		String[] monthNames = new String[] { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月",
				"12月" };
		monthWheel.setViewAdapter(new WheelTextAdapter(this, monthNames, currentMonthIndex));
		monthWheel.setCurrentItem(currentMonthIndex);
		monthWheel.removeChangingListener(lunarDayListener);
		monthWheel.addChangingListener(solarDateListener);

		// Builds the 31 days of December 1996 and sets daysInMonth; the day then ends at index 24,
		// the 25th.
		updateSolarDays(yearWheel, monthWheel, dayWheel);
		dayWheel.setCurrentItem(currentDayIndex);
		dayWheel.setCurrentItem(24);
	}

	// 根据阴历月和年份变化对月数据进行调整
	public void updateLunarDays(WheelView year, WheelView month, WheelView day) {
		// Reads the month index as if it came before any leap entry (index plus 1), caps it at 12
		// or 13, then corrects it against the leap month below.
		int leapMonth = 0;
		int maxLeapMonth = 12;
		int maxDayOfMonth = 31;
		int selectedMonth = month.getCurrentItem();
		int selectedDay = day.getCurrentItem();
		currentMonth = selectedMonth == 0 ? 1 : selectedMonth + 1;
		leapMonth = LunarCalendar.getLeapMonth(currentYear);//根据年份获取这一年的闰月，没有则为0
		maxLeapMonth = leapMonth > 0 ? 13 : 12;
		if ((currentMonth) > maxLeapMonth) {//超过该年的月数时取最大的月
			currentMonth = maxLeapMonth;
		}
		maxDayOfMonth = LunarCalendar.getMonthDays(currentYear, currentMonth);//根据年月获取该月的天数
		if (leapMonth > 0) {
			// With leap 4, index 4 is the leap month itself, so its length comes from
			// getLeapMonthDays and the month number stays 4.
			if (selectedMonth == leapMonth) {
				maxDayOfMonth = LunarCalendar.getLeapMonthDays(currentYear);//获取当前年的闰月天数
				currentMonth = leapMonth;//选中的是闰月
			}
			// After the leap entry the index equals the month number, e.g. index 7 is month 7.
			if (selectedMonth > leapMonth) {
				currentMonth = selectedMonth;
				maxDayOfMonth = LunarCalendar.getMonthDays(currentYear, currentMonth);//闰月之后的月份，索引即为月份
			}
		}
		// Keeps the chosen day but clamps it when the new month is shorter, e.g. day 30 moving to
		// a 29-day month becomes 29.
		currentDay = (selectedDay == 0 ? 1 : selectedDay + 1);
		if (currentDay > maxDayOfMonth) {//这里可能天数变少的情况
			currentDay = maxDayOfMonth;
		}
		String[] dayNames = new String[maxDayOfMonth];
		// Replaced rather than cleared, so no labels from a longer month remain.
		dayLabels = new HashMap<Integer, String>();
		for (int i = 1; i <= maxDayOfMonth; i++) {
			dayLabels.put(i - 1, LunarCalendar.getDayName(i));
			dayNames[i - 1] = LunarCalendar.getDayName(i);
		}
		day.setViewAdapter(new WheelTextAdapter(this, dayNames, currentDay - 1));
		day.setCurrentItem(currentDay - 1);
	}

	// 根据阳历月和年份变化对月数据进行调整
	public void updateSolarDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year.getCurrentItem() + minYear);
		// The day is set to 1 before the month, so a calendar sitting on the 31st cannot roll over
		// into the next month when set to a shorter one.
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DATE);
		String[] dayNames = new String[maxDays];
		for (int i = 1; i <= maxDays; i++) {
			dayNames[i - 1] = i + "日";
		}
		// The date is now 1, so the adapter highlights the first day.
		day.setViewAdapter(new WheelTextAdapter(this, dayNames, (calendar.get(Calendar.DATE) - 1)));
		// Keeps the current day but pulls it back inside the new month, e.g. index 30 becomes 27
		// for a 28-day February; the change is animated.
		day.setCurrentItem(Math.min(maxDays - 1, day.getCurrentItem()), true);
		daysInMonth = maxDays;//保存当月天数，确认时用于修正日
	}

	// 根据阴历年份变化对月数据进行调整
	public void updateLunarMonths(WheelView year, WheelView month, WheelView day) {
		int leapMonth = 0;
		int maxLeapMonth = 12;
		int maxDayOfMonth = 31;
		int selectedYear = year.getCurrentItem();
		int selectedMonth = month.getCurrentItem();
		int selectedDay = day.getCurrentItem();
		// Acts only when the year really changed, because currentYear is compared with the wheel
		// position.
		if (currentYear != selectedYear + minYear) {
			int oldLeapMonth = LunarCalendar.getLeapMonth(currentYear);
			currentYear = selectedYear + minYear;
			currentMonth = (selectedMonth == 0 ? 1 : selectedMonth + 1);
			// The old year's layout decides how to read the month index: with old leap 4, index 5
			// is month 5, not 6.
			if ((oldLeapMonth > 0) && (selectedMonth >= oldLeapMonth)) {
				currentMonth = selectedMonth;
			}
			leapMonth = LunarCalendar.getLeapMonth(currentYear);
			maxLeapMonth = (leapMonth > 0 ? 13 : 12);
			if (currentMonth > maxLeapMonth) {
				currentMonth = maxLeapMonth;
			}
			monthLabels = new HashMap<Integer, String>();
			int index = 0;
			for (int i = 1; i <= 12; i++) {
				monthLabels.put(index++, LunarCalendar.getMonthName(i) + "月");
				if ((leapMonth > 0) && (i == leapMonth)) {
					monthLabels.put(index++, "闰" + LunarCalendar.getMonthName(i) + "月");
				}
			}
			String[] monthNames = new String[monthLabels.size()];
			for (int i = 0; i < monthLabels.size(); i++) {//当前阴历year的月份列表
			 monthNames[i] = monthLabels.get(i);
			}
			// Same number-to-index mapping as populateLunarWheels, but for the new year's leap
			// month.
			int monthIndex = currentMonth - 1;//从当前的currentYear阴历月份进行定位
			if ((leapMonth > 0) && (monthIndex >= leapMonth)) {
				monthIndex = currentMonth;
			}
			month.setViewAdapter(new WheelTextAdapter(this, monthNames, monthIndex));
			month.setCurrentItem(monthIndex);
			// Runs after currentYear is updated, since updateLunarDays reads the year from that
			// field.
			updateLunarDays(year, month, day);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choose_birthday);
		yearWheel = (WheelView) findViewById(R.id.yearWheel);
		monthWheel = (WheelView) findViewById(R.id.monthWheel);
		dayWheel = (WheelView) findViewById(R.id.dayWheel);
		// 阳历初次初始化时只变化日
		solarDateListener = new OnWheelChangedListener() {//在西历中监听滚动事件
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {//把需要调整的View传过去
				updateSolarDays(yearWheel, monthWheel, dayWheel);
			}
		};
		// 阴历情况变化，月份也跟着变化
		yearChangeListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateLunarMonths(yearWheel, monthWheel, dayWheel);//在农历中监听滚动事件
			}
		};
		lunarDayListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateLunarDays(yearWheel, monthWheel, dayWheel);
			}
		};
		confirmButton = (TextView) findViewById(R.id.look_result);//确认button
		backButton = (ImageButton) findViewById(R.id.back);
		lunarTab = (TextView) findViewById(R.id.lunarTab);
		solarTab = (TextView) findViewById(R.id.solarTab);
		// Reads the "number" extra that chooses how confirm returns the result.
		Bundle extras = getIntent().getExtras();//获取的bundle
		if (extras != null) {
			relation = extras.getString("number");
		}
		// The listeners must exist before this call, because populateSolarWheels attaches
		// solarDateListener to the wheels.
		populateSolarWheels();
		bindListeners();
		

	}

	public boolean isLunarTabEnabled() {
		return lunarTabEnabled;
	}

	public boolean isSolarTabEnabled() {
		return solarTabEnabled;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	

	// 当前阳历月的天数
	private int getDaysInMonth() {
		return daysInMonth;
	}

	public void setLunarTabEnabled(boolean enabled) {
		this.lunarTabEnabled = enabled;
	}

	public void setSolarTabEnabled(boolean enabled) {
		this.solarTabEnabled = enabled;
	}

	/**
	 * 适配wheel源
	 */
	public class WheelTextAdapter extends ArrayWheelAdapter<String> {
		/**
		 * Last position passed to getItem; configureTextView compares it with selectedIndex, so
		 * the highlight depends on getItem recording the position before it delegates.
		 */
		public int position;
		public int selectedIndex;

		public WheelTextAdapter(Context context, String[] items, int selectedIndex) {
			super(context, items);
			this.selectedIndex = selectedIndex;
			// Fixed text size for every wheel item.
			setTextSize(16);
		}

		@Override
		public View getItem(int position, View view, ViewGroup parent) {
			this.position = position;
			return super.getItem(position, view, parent);
		}

		@Override
		public void configureTextView(TextView view) {//wheel设置格式
			super.configureTextView(view);
			if (position == selectedIndex) {
				// Opaque colour in ARGB form, applied only to the item at selectedIndex.
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The Countly session start and stop calls are paired with the activity's start and stop.
		Countly.sharedInstance().onStart(this);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		Countly.sharedInstance().onStop();
	}
    

	// 以 POST 方式发送并将响应解析为 JSONObject 的请求
	public class JsonRequest extends Request<JSONObject> {

		/**
		 * POST request whose parsed body is passed to listener on delivery; getHeaders returns the
		 * supplied map as it is.
		 */
		public Response.Listener<JSONObject> listener;
		public Map<String, String> headers;
		public JsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
				Map<String, String> headers) {
			super(Method.POST, url, errorListener);
			this.listener = listener;
			this.headers = headers;

		}
		@Override
		public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			try {
				// Decodes the body with the charset from the response headers, falling back to
				// utf-8, and keeps the cache headers for Volley.
				String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
				return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				// Both encoding and JSON failures are turned into a ParseError response.
				return Response.error(new ParseError(e));
			} catch (JSONException je) {
				return Response.error(new ParseError(je));
			}
		}
		@Override
		public void deliverResponse(JSONObject t) {
			listener.onResponse(t);
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			return headers;
		}
	}
}
