/*
 * Lets the user pick a birth date on three wheels, in either solar or lunar mode, and hands it
 * back to the caller. onCreate finds the views, builds three wheel listeners and reads the
 * "number" extra into relation. It then shows the solar wheels and binds the click handlers.
 * Switching tabs rebuilds all three wheels and swaps which listeners are attached. The confirm
 * button turns the wheel indexes into a date, and the relation value decides the result code or
 * whether a birthday-update POST is built. The handlers share lunarYear, lunarMonth, lunarDay,
 * maxDay and the label maps, so each wheel rebuild must keep them in step.
 */
package net.syrivik.mima96.activity;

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
import android.widget.Button;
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
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Member;

import org.json.JSONException;
import org.json.JSONObject;

public class V9BirthdayDialogActivity extends Activity {

	public String tag = this.getClass().getSimpleName();

	public Context context;
	
    public SimpleDateFormat dateFormat;
	
    public ImageButton backButton;

	/**
	 * Only the tab that is not currently shown is ready. Each click handler checks its own flag
	 * and flips both, so clicking the active tab does nothing.
	 */
	private boolean lunarTabReady;

	private boolean solarTabReady;
	
	public LunarCalendar lunarCalendar;

	public WheelView yearWheel;

	public WheelView monthWheel;

	public WheelView dayWheel;

	public int solarYear;
	public int solarMonth;
	public int solarDay;

	/**
	 * These hold a lunar month number rather than a wheel index. In a leap year the wheel has 13
	 * entries, so index and month number differ after the leap month.
	 */
	public int lunarYear;
	public int lunarMonth;
	public int lunarDay;

	public Map<Integer, String> yearLabels;
	public Map<Integer, String> monthLabels;
	public Map<Integer, String> dayLabels;

	public Button lookResultButton;

	public OnWheelChangedListener dayRefreshListener;

	public OnWheelChangedListener monthRefreshListener;

	public OnWheelChangedListener lunarDayListener;

	/**
	 * Day count of the solar month last shown by updateSolarDays. The confirm handler uses it to
	 * clamp the picked day.
	 */
	private int maxDay;

	public TextView lunarTab;

	public TextView solarTab;

	public String relation;

	public boolean solarMode;

    /**
     * Wheel index 0 is this year in both modes, so a year is always derived as getCurrentItem() +
     * minYear.
     */
    public final int minYear = 1901;

    public final int maxYear = 2050;
    
    public Calendar calendar = Calendar.getInstance();

    /**
     * Must run after onCreate has found every view, since each handler dereferences the view
     * fields directly.
     */
    public final void bindListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lunarTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lunarTabReady) {
					lunarTabReady = false;
					solarTabReady = true;
					solarMode = false;
					solarTab.setBackgroundResource(R.drawable.choose_birthday_left_down_shape);
					solarTab.setTextColor(Color.parseColor("#ffffff"));
					lunarTab.setBackgroundResource(R.drawable.choose_birthday_right_up_shape);
					lunarTab.setTextColor(Color.parseColor("#9000EB"));
					initLunarWheels();
				}
			}
		});

		solarTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (solarTabReady) {
					lunarTabReady = true;
					solarTabReady = false;
					solarMode = true;
					solarTab.setBackgroundResource(R.drawable.choose_birthday_left_up_shape);
					solarTab.setTextColor(Color.parseColor("#9000EB"));
					lunarTab.setBackgroundResource(R.drawable.choose_birthday_right_down_shape);
					lunarTab.setTextColor(Color.parseColor("#ffffff"));
					initSolarWheels();
				}
			}
		});
		lookResultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent extras = new Intent();
				String birthday,isLunar;
				
				extras.putExtra("number", relation);
				// Solar branch: the month wheel index is 0-based and is passed unchanged, while
				// day indexes are shifted by one.
				if (solarMode) {
					int year = yearWheel.getCurrentItem() + minYear;
					int month = monthWheel.getCurrentItem();
					int day = dayWheel.getCurrentItem() + 1;
					// For example, day 31 picked against a 30-day month gives 30.
					if (maxDay < day) {
						day = maxDay;
					}
					Calendar calendar = new LunarDate(year, month, day);
					extras.putExtra("isLunar", false);
					extras.putExtra("birthday", dateFormat.format(calendar.getTime()));
					extras.putExtra("solarBirthday", dateFormat.format(calendar.getTime()));
					Log.e("MyCountReportActivity", dateFormat.format(calendar.getTime()));
					birthday = dateFormat.format(calendar.getTime());
					isLunar = "false";
				} else {
					int year = yearWheel.getCurrentItem() + minYear;
					// The wheel index maps to a month number through the year's leap month. With
					// leap 4, indexes 0 to 3 are months 1 to 4, index 4 becomes -4 (the leap
					// month), and index 5 stays 5, for the fifth month.
					int month = monthWheel.getCurrentItem() + 1;
					int day = dayWheel.getCurrentItem() + 1;

					// a leap month is passed as the negated month number
					int leap = LunarCalendar.getLeapMonth(year);
					if (leap > 0) {
						if (monthWheel.getCurrentItem() == leap) {
							month = -leap;
						}else if (monthWheel.getCurrentItem() > leap) {
							month = monthWheel.getCurrentItem();
						}
					}
					
					LunarDate lunarDate = new LunarDate(true, year, month, day);
					lunarDate.get(Calendar.YEAR);
					extras.putExtra("isLunar", true);
					extras.putExtra("birthday", lunarDate.toLunarString());
					extras.putExtra("solarBirthday", dateFormat.format(lunarDate.getTime()));
					Log.e("MyCountReportActivity", dateFormat.format(lunarDate.getTime()));
					// In both branches the local birthday is the yyyy-MM-dd text of the solar
					// date. The upload below therefore sends solar digits even when is_lunar is
					// "true".
					birthday = dateFormat.format(lunarDate.getTime());
					isLunar = "true";
				}
				
				
				// Result codes: "one" and "two" return 6, "self" returns 7, and any other
				// relation, including null, returns 4 straight away.
				if (relation != null && relation.equals("one")) {
					setResult(6, extras);
					finish();
				}else if (relation != null && relation.equals("two")) {
					setResult(6, extras);
					finish();
				}else if (relation != null && relation.equals("self")) {
					setResult(7, extras);
					finish();
				}else if (relation != null && relation.equals("upbirthday")) {
					// dateFormat is yyyy-MM-dd, so the three parts are year, month and day in that
					// order.
					String[] dates = birthday.split("-");
					
					Member mem = CrashApplication.getInstance().getCurrentUser();
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("birth_y", dates[0]);
					params.put("birth_m", dates[1]);
					params.put("birth_d", dates[2]);
					params.put("is_lunar", isLunar);
					params.put("uid", String.valueOf(mem.getId()));
					String signUrl = "https://api.service.example/apiv3/app/a2i/uc/member/op/update_birth_save";
					String	updateUrl = UrlBuilder.appendAppParams(signUrl);
					// onSuccess and onError run for this request. Only a response code of 0 closes
					// the screen, with result 4 and the report URL attached.
					AuthRequest updateBirthRequest = new AuthRequest(context, Request.Method.POST, updateUrl, "update_birth_save", params, "", false) {
						@Override
						public void onSuccess(String jsonResult) {

							try {
								JSONObject json = new JSONObject(jsonResult);
								int code = json.getInt("code");
								if (code == 0) {
									JSONObject reportJObj = json.getJSONObject("data");
									// The report path is built from the id and birth fields the
									// server returns, not from the wheel values.
									String reportUrl = UrlBuilder.appendSignedParams("https://api.service.example/api/v5/count/reportme/" + reportJObj.getInt("id") + "/" + reportJObj.getInt("birthY") + "/" + reportJObj.getInt("birthM") + "/" +reportJObj.getInt("birthD") + "/");
									extras.putExtra("code", reportJObj.getString("code"));
									extras.putExtra("url", reportUrl);
									setResult(4, extras);
									finish();
								}else {
									// A non-zero code keeps the dialog open and shows the server's
									// message, so the user can pick again.
									Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onError(VolleyError err) {
							err.printStackTrace();
							Toast.makeText(context, R.string.connect_failed_toast, Toast.LENGTH_SHORT).show();
						}
					};
					
				}else {
					setResult(4, extras);
					finish();
				}
				
			}
		});
    }

    /**
     * Pins fontScale to 1 on every call, so the system font size setting cannot enlarge the wheel
     * labels.
     */
    @Override
	public Resources getResources() {
		Resources res = super.getResources();
		if (res != null) {
			Configuration conf = res.getConfiguration();
			if (conf != null && conf.fontScale != 1) {
				conf.fontScale = 1;
				res.updateConfiguration(conf, res.getDisplayMetrics());
			}
		}
		return res;
	}
    
	/**
	 * Runs before onCreate, so it sets only plain fields. The lunar fields taken from today's date
	 * are replaced as soon as initLunarWheels runs.
	 */
	public V9BirthdayDialogActivity() {
		lunarCalendar = new LunarCalendar(calendar.getTime());
		lunarYear = lunarCalendar.getYear();
		lunarMonth = lunarCalendar.getMonth();
		lunarDay = lunarCalendar.getDay();
		
		maxDay = 31;
		relation = null;
		yearLabels = new HashMap<>();
		monthLabels = new HashMap<>();
		dayLabels = new HashMap<>();
		solarMode = true;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		context = this;
		// The solar wheels are shown first, so only the lunar tab starts ready; afterwards only
		// the other tab responds.
		lunarTabReady = true;
		solarTabReady = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_choose_birthday);
		StatusBarHelper.setStatusBar(this, true);

		yearWheel = (WheelView) findViewById(R.id.yearWheel);
		monthWheel = (WheelView) findViewById(R.id.monthWheel);
		dayWheel = (WheelView) findViewById(R.id.dayWheel);

		// Only one set of listeners is attached at a time. The solar init removes the lunar ones
		// and the lunar init removes dayRefreshListener, so a wheel change updates just one mode.
		dayRefreshListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateSolarDays(yearWheel, monthWheel, dayWheel);
			}
		};
		monthRefreshListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateMonths(yearWheel, monthWheel, dayWheel);
			}
		};
		lunarDayListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateLunarDays(yearWheel, monthWheel, dayWheel);
			}
		};
		lookResultButton = (Button) findViewById(R.id.look_result);
		backButton = (ImageButton) findViewById(R.id.back_btn);

		lunarTab = (TextView) findViewById(R.id.lunarTab);
		solarTab = (TextView) findViewById(R.id.solarTab);
		findViewById(R.id.cp_count_desc4).setVisibility(View.GONE); // the layout's report intro belongs to V9CountActivity


		Bundle extras = getIntent().getExtras();
		// Without extras, relation stays null and the confirm button returns result 4.
		if (extras != null) {
			relation = extras.getString("number");
		}
		// The wheels must have adapters before bindListeners, because the tab and confirm handlers
		// read their current items.
		initSolarWheels();
		bindListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Pairs with the onStop call below, so the analytics session matches the visible lifetime
		// of the activity.
		Countly.sharedInstance().onStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * Highlights the item at selectedIndex in blue and sets every label in sans-serif at size 16.
	 */
	public class DateWheelAdapter extends ArrayWheelAdapter<String> {
		public int currentPosition;
		public int selectedIndex;
		public DateWheelAdapter(Context context, String[] items, int selectedIndex) {
			super(context, items);
			this.selectedIndex = selectedIndex;
			this.setTextSize(16);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Stores the index being drawn so configureTextView, when it runs for that item, can
			// compare it with selectedIndex.
			currentPosition = index;
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public void configureTextView(TextView textView) {
			super.configureTextView(textView);
			if (selectedIndex == currentPosition) {
				textView.setTextColor(0xFF0000F0);
			}
			textView.setTypeface(Typeface.SANS_SERIF);
		}		
	};

	/**
	 * Starts the lunar wheels at year 1996, twelfth month, day 25, whatever was previously
	 * selected.
	 */
	public void initLunarWheels() {
		lunarYear = 1996;
		lunarMonth = 12;
		lunarDay = 25;
		// The array has maxYear - minYear entries, so the lunar year labels run from 1901 to 2049.
		String[] yearLabels = new String[maxYear - minYear];
		// 编辑年份选择数据源
        for (int i = minYear; i < maxYear; i++) {
        	String yearStr = i + "年(" + LunarCalendar.getYearName(i) + ")";
            this.yearLabels.put(i-minYear, yearStr);
            yearLabels[i-minYear] = yearStr;
        }

		yearWheel.setViewAdapter(new DateWheelAdapter(this, yearLabels, lunarYear - minYear));
		yearWheel.setCurrentItem(lunarYear - minYear);
		yearWheel.removeChangingListener(dayRefreshListener);
		yearWheel.addChangingListener(monthRefreshListener);
        
		int leap = LunarCalendar.getLeapMonth(lunarYear);
		
		// j is the label index. It jumps one extra step after the leap month, so the leap label
		// sits right after its ordinary month.
		int j = 0;
        for(int i=1; i<=12; i++, j++){
            monthLabels.put(j, LunarCalendar.getMonthName(i) + "月");
            if(i == leap){
                monthLabels.put(++j, "闰" + LunarCalendar.getMonthName(i) + "月");
            }
        }
        String[] monthLabels = new String[this.monthLabels.size()];
        for (int i = 0; i < this.monthLabels.size(); i++) {
        	monthLabels[i] = this.monthLabels.get(i);
        }
        // Turns the month number into a label index. With leap 4, December (12) gives 11 >= 4, so
        // index 12 is used. With no leap month, index 11 is used.
        int monthLabelNum = lunarMonth - 1;
        if(leap > 0 && monthLabelNum >= leap){
        	monthLabelNum  = lunarMonth;
        }
		monthWheel.setViewAdapter(new DateWheelAdapter(this, monthLabels, monthLabelNum));
		monthWheel.setCurrentItem(monthLabelNum);
		monthWheel.removeChangingListener(dayRefreshListener);
		monthWheel.addChangingListener(lunarDayListener);
		
		j = 0;
		// The day count uses lunarMonth as a plain month number, so the initial day list is never
		// the leap month's.
		int monthDays = LunarCalendar.getMonthDays(lunarYear, lunarMonth);
		String[] dayLabels = new String[monthDays];
        for(int i=1; i<=monthDays; i++, j++){
            this.dayLabels.put(j, LunarCalendar.getDayName(i));
            dayLabels[j] = LunarCalendar.getDayName(i);
        }
		dayWheel.setViewAdapter(new DateWheelAdapter(getApplication(), dayLabels, lunarDay - 1));
		dayWheel.setCurrentItem(lunarDay - 1);
	}
	
	public void initSolarWheels() {
		// Solar years include 2050, giving 150 labels.
		String[] years = new String[maxYear - minYear + 1];
		for (int i = minYear; i <= maxYear; i++) {
			years[i-minYear] = i + "年";
		}
		// Index 95 is 1901 + 95 = 1996, and month index 11 below is December. The solar start
		// therefore matches the lunar default.
		yearWheel.setViewAdapter(new DateWheelAdapter(this, years, 95));
		yearWheel.setCurrentItem(95);
		yearWheel.removeChangingListener(monthRefreshListener);
		yearWheel.addChangingListener(dayRefreshListener);

		String[] months = new String[] { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月" };
		monthWheel.setViewAdapter(new DateWheelAdapter(this, months, 11));
		monthWheel.setCurrentItem(11);
		monthWheel.removeChangingListener(lunarDayListener);
		monthWheel.addChangingListener(dayRefreshListener);

		// Builds the day labels for the chosen year and month before a day is selected. Of the two
		// calls that follow, the later one wins, with index 24, the 25th.
		updateSolarDays(yearWheel, monthWheel, dayWheel);
		
		dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH)- 1);
		dayWheel.setCurrentItem(24);
	}
	
	/**
	 * Rebuilds the day wheel for the lunar month at the current month index. It keeps the picked
	 * day if the new month is long enough, and otherwise clamps it to the last day.
	 */
	public void updateLunarDays(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
		int month = monthWheel.getCurrentItem();
		int day = dayWheel.getCurrentItem();

		lunarMonth = month == 0 ? 1 : (month + 1);

		int leap = LunarCalendar.getLeapMonth(lunarYear);
		int maxMonth = 12;
		if (leap > 0) {
			maxMonth = 13;   
		}
		if (lunarMonth > maxMonth) {
			lunarMonth = maxMonth;
		}

		int days = LunarCalendar.getMonthDays(lunarYear, lunarMonth);
		if (leap > 0) {
			// Index equal to leap is the leap month, so it takes the leap month's length. A later
			// index is one past its month number, so the index itself is that month.
			if (month == leap) {
				days = LunarCalendar.getLeapMonthDays(lunarYear);
				lunarMonth = leap;
			}
			if (month > leap) {
				lunarMonth = month;
				days = LunarCalendar.getMonthDays(lunarYear, month);
			}
		}
		
		// For example, day index 29 (the 30th) in a 29-day month clamps to 29.
		lunarDay = day == 0 ? 1 : (day + 1);
		if (lunarDay > days) {
			lunarDay = days;
		}
		String[] dayLabels = new String[days];
		this.dayLabels = new HashMap<Integer, String>();
		for (int i=1; i<=days; i++){
			this.dayLabels.put(i-1, LunarCalendar.getDayName(i));
			dayLabels[i-1] = LunarCalendar.getDayName(i);
		}
		dayWheel.setViewAdapter(new DateWheelAdapter(this, dayLabels, lunarDay - 1));		
		dayWheel.setCurrentItem(lunarDay - 1);
	}
	
	public void updateSolarDays(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
		Calendar calendar = Calendar.getInstance();
		int year = yearWheel.getCurrentItem();
		calendar.set(Calendar.YEAR, year + minYear);
		// Day 1 is set before the month so that a stored day such as 31 cannot roll a shorter
		// month into the next one.
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		int month = monthWheel.getCurrentItem();
		calendar.set(Calendar.MONTH, month);

		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		String[] dayLabels = new String[days];
		for (int i = 1; i <= days; i++) {
			dayLabels[i-1] = i + "日";
		}
		// After setting DAY_OF_MONTH to 1 the highlighted index is always 0. The selection keeps
		// the old day, clamped below.
		dayWheel.setViewAdapter(new DateWheelAdapter(this, dayLabels, calendar.get(Calendar.DAY_OF_MONTH) - 1));
		
		// For example, index 30 (the 31st) after switching to February 2001 gives min(28, 31) =
		// 28, so index 27 is selected.
		int curDay = Math.min(days, dayWheel.getCurrentItem() + 1);
		maxDay = days;
		dayWheel.setCurrentItem(curDay - 1, true);
	}
	
	public void updateMonths(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
		int curYear = yearWheel.getCurrentItem();
		int curMonth = monthWheel.getCurrentItem();
		int curDay = dayWheel.getCurrentItem();
		
		// Does nothing unless the year wheel moved, since the month list only depends on the
		// year's leap month.
		if (lunarYear != curYear + 1901) {
			int oldLeap = LunarCalendar.getLeapMonth(lunarYear);
			lunarYear = curYear + 1901;
			lunarMonth = curMonth == 0 ? 1 : (curMonth + 1);
			// The old month index is read with the old year's leap month, so a month after the old
			// leap month keeps its month number in the new year's list.
			if (oldLeap > 0 && curMonth >= oldLeap) {
				lunarMonth = curMonth;
			}
			
			int leap = LunarCalendar.getLeapMonth(lunarYear);
			int maxMonth = 12;
			if (leap > 0) {
				maxMonth = 13;
			}
			if (lunarMonth > maxMonth) {
				lunarMonth = maxMonth;
			}

			
			int j = 0;
			monthLabels = new HashMap<Integer, String>();
			for(int i=1; i<=12; i++, j++){
				monthLabels.put(j, LunarCalendar.getMonthName(i) + "月");
				if(leap > 0 && i == leap){
					monthLabels.put(++j, "闰" + LunarCalendar.getMonthName(i) + "月");
				}
			}
			String[] monthLabels = new String[this.monthLabels.size()];
			for (int i = 0; i < this.monthLabels.size(); i++) {
				monthLabels[i] = this.monthLabels.get(i);
			}
			
			int monthLabelNum = lunarMonth - 1;
			if(leap > 0 && monthLabelNum >= leap){
				monthLabelNum  = lunarMonth;
			}
			monthWheel.setViewAdapter(new DateWheelAdapter(this, monthLabels, monthLabelNum));
			monthWheel.setCurrentItem(monthLabelNum);
			updateLunarDays(yearWheel, monthWheel, dayWheel);
		}
	}

	/**
	 * A POST request whose body is parsed as a JSON object and whose headers are exactly the map
	 * given to the constructor.
	 */
	public class HeaderJsonRequest extends Request<JSONObject> {

		public Response.Listener<JSONObject> listener;

		public Map<String, String> fHeaders;

		public HeaderJsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
			super(Method.POST, url, errorListener);
			this.listener = listener;
			this.fHeaders = headers;
		}

		@Override
		public Response<JSONObject> parseNetworkResponse(
				NetworkResponse response) {
			try {
				// The charset comes from the response headers, falling back to utf-8. Decoding or
				// JSON failures become a ParseError instead of throwing.
				String jsonString = new String(response.data,
						HttpHeaderParser
						.parseCharset(response.headers, "utf-8"));

				return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			} catch (JSONException je) {
				return Response.error(new ParseError(je));
			}
		}

		@Override
		public void deliverResponse(JSONObject response) {
			listener.onResponse(response);
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			return fHeaders;
		}

	}
}
