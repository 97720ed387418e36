/*
 * Shows nine rows of year triples for a birthday and lets the user pick a new birthday from a
 * solar or lunar date popup. onCreate takes the birthday from the launching Intent or, if it is
 * blank, from the current user, builds the nine labels with initYearList and passes both to
 * NineYearAdapter. showPopup fills three WheelViews, and their change listeners call
 * updateSolarDays, updateLunarMonths or updateLunarDays. Those methods share state through the
 * lunarYear, lunarMonth, lunarDay and maxDayOfMonth fields. The confirm button turns the wheel
 * rows into a solar "year-month-day" string, sets a fresh adapter on the list and dismisses the
 * popup, while each tab link rebuilds the popup in the other mode.
 */
package net.syrivik.mima96.activity.cp;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.adapter.NineYearAdapter;

import app.util.ActivityStack;
import app.util.LunarCalendar;
import app.util.LunarDate;
import util.StatusBarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MyActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.PointsType;

import org.apache.commons.lang.StringUtils;

import kankan.wheel.widget.OnWheelChangedListener;

/**
 * 九年运势测算
 */
public class V9NineYearActivity extends MyActivity {
	
	public ListView listView;
	public List<String> yearLabels = new ArrayList<String>();
	public NineYearAdapter adapter;
	
	/**
	 * Birthday string handed to NineYearAdapter; when set by a popup it is solar "year-month-day"
	 * without zero padding, e.g. "1970-1-1", otherwise it is used as received.
	 */
	public String birthday = null;
	
	public Calendar calendar = Calendar.getInstance();
	// 日历控件开始年份与结束年份
	public final int minYear = 1901;
	/**
	 * Upper bound for the year wheels: the solar list includes it (1901 to 2050, 150 rows) but the
	 * lunar list stops one short (1901 to 2049, 149 rows).
	 */
	public final int maxYear = 2050;
	/**
	 * Length of the month last shown on the solar day wheel; updateSolarDays writes it and the
	 * solar confirm button uses it to cap the chosen day.
	 */
	public int maxDayOfMonth = 31;//默认是31天
	//设定日期控件中当前应选中的日期的基础日期，为当前系统日期
	public Calendar baseCalendar = Calendar.getInstance();
	/**
	 * Lunar form of today, taken when the activity is built; showPopup("lunar") overwrites the
	 * three fields below with 1970-1-1 before they are read.
	 */
	public LunarCalendar lunarCalendar = new LunarCalendar(baseCalendar.getTime());
    public int lunarYear = lunarCalendar.getYear();
    public int lunarMonth = lunarCalendar.getMonth();
    public int lunarDay = lunarCalendar.getDay();
    
    /**
     * Index-to-label maps for the lunar wheels; monthItems is read back in index order to build
     * the month array passed to the adapter.
     */
    public Map<Integer, String> yearItems = new HashMap<Integer, String>();
    public Map<Integer, String> monthItems = new HashMap<Integer, String>();
    public Map<Integer, String> dayItems = new HashMap<Integer, String>();
	
    /**
     * The open date popup; each showPopup call dismisses the previous one before replacing it, and
     * both confirm buttons dismiss it.
     */
    public PopupWindow popupWindow;
	public Context context = this;
	public LayoutInflater inflater;
	public PointsType pointsType;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v9_nineyear);
		StatusBarHelper.setStatusBar(this, true);
		
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Intent intent = getIntent();
		// The extra may be absent or blank; StringUtils.isBlank treats null, empty and whitespace
		// alike, so all of them fall back to the stored member.
		birthday = intent.getStringExtra("birthday");

		if(StringUtils.isBlank(birthday)){
			// getCurrentUser must return a member here, because its result is dereferenced without
			// a check.
			Member me = CrashApplication.getInstance().getCurrentUser();
			birthday = me.getBirthday();
		}
		
		// Must run before setAdapter below, since initYearList is where listView is looked up.
		initYearList();
		
		adapter = new NineYearAdapter(context.getApplicationContext(), yearLabels, birthday);
		listView.setAdapter(adapter);
		
		ImageButton showCalendar = (ImageButton) findViewById(R.id.show_calendar);

		showCalendar.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {	 
				// The popup always opens in solar mode; the lunar wheels are reached only through
				// its lunar tab.
				showPopup("solar");
			}});
		
        findViewById(R.id.back_btn).setOnClickListener(new Button.OnClickListener() {//返回
    		
    		@Override
    		public void onClick(View v) {
    			finish();
    		}
    	}); 
		
	}

	/**
	 * Builds nine labels "Y-9/Y/Y+9" for consecutive years Y, starting at the current year, or the
	 * next one once the zero-based month is 9 (October) or later. With a current year of 2000
	 * before October the rows run from "1991/2000/2009" to "1999/2008/2017".
	 */
	private void initYearList() {

		listView = (ListView) findViewById(R.id.nine_list_view);
		
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);//年
		
		Calendar cy = Calendar.getInstance();
		int month = cy.get(Calendar.MONTH);//从0开始计算，9是10月份
		if(month >= 9){
			year ++;
		}

		for(int i=0; i<9; i++){
			// Increments only after the first row, so row i uses the start year plus i.
			if(i >0) year++;
			
			String row =  (year-9) + "/" + year + "/" + (year+9);
			yearLabels.add(row);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The single & evaluates both conditions; the activity is removed from ActivityStack on
		// the first back press, and super still receives the key afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				& (event.getRepeatCount() == 0)) {
			ActivityStack.getInstance().finishActivity(this);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Countly's session start and stop are paired with this activity's onStart and onStop.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void back_finish(View view){
		// Ends the activity through ActivityStack rather than finish(), unlike the back button
		// wired in onCreate.
		ActivityStack.getInstance().finishActivity(this);
	}
	
	//选择时间弹层
	private void showPopup(String type) { 
		 
		// Any type other than "lunar" builds the solar popup; each branch inflates its own layout,
		// wheels, confirm button and tab link, then replaces popupWindow.
		if(type.equals("lunar")){
			View view = inflater.inflate(R.layout.nine_up_lunar_layer, null);
			
			//设置wheel滚轮
			final WheelView yearWheel = (WheelView) view
					.findViewById(R.id.yearWheel);

			final WheelView monthWheel = (WheelView) view
					.findViewById(R.id.monthWheel);
			
			final WheelView dayWheel = (WheelView) view
					.findViewById(R.id.dayWheel);
			
			// The lunar wheels always start at lunar 1970-1-1, dropping both the date computed at
			// creation and any earlier lunar choice.
			lunarYear = 1970;
    		lunarMonth = 1;
    		lunarDay = 1;
    		
    		//年
    		OnWheelChangedListener yearWheelListener = new OnWheelChangedListener() {  
                @Override
                public void onChanged(WheelView v, int oldIndex, int newIndex) {
                    updateLunarMonths(yearWheel,monthWheel,dayWheel);
                }
            };
            //月
            OnWheelChangedListener monthWheelListener = new OnWheelChangedListener() {  
                @Override
                public void onChanged(WheelView v, int oldIndex, int newIndex) {
                    updateLunarDays(yearWheel,monthWheel,dayWheel);
                }
            };
            
            // 年
            String[] year_lunar = new String[maxYear - minYear];
            // Each row is labelled with the year and LunarCalendar's year name, and row index is
            // year - minYear, so 1970 is row 69.
            for (int i = minYear; i < maxYear; i++) {// 年
            	String year_num = i + "年"+"("+LunarCalendar.getYearName(i)+")";
            	yearItems.put(i - minYear, year_num);
            	year_lunar[i-minYear] = year_num;
            	
			}
            
            // The adapter highlights only the starting row; its highlight index is fixed at
            // construction and does not follow scrolling.
            yearWheel.setViewAdapter(new SelectableWheelAdapter(this.context, year_lunar, lunarYear - minYear));
            yearWheel.setCurrentItem(lunarYear - minYear);
            
            // Added after setCurrentItem, so placing the initial row does not trigger
            // updateLunarMonths.
            yearWheel.addChangingListener(yearWheelListener);
            
            // Only a positive result is treated as a leap month; it names the month that is
            // followed by its leap copy.
            int leapMonth  = LunarCalendar.getLeapMonth(lunarYear);
            monthItems.clear();
            int index = 0;
            // Builds 12 or 13 labels in order; with leap month 4, rows 0-3 are months 1-4, row 4
            // is the leap fourth month and rows 5-12 are months 5-12.
            for (int i = 1; i <= 12; i++) {// 月
            	// monthItems is a field; it is cleared before this loop so keys from earlier popups
            	// are removed.
            	monthItems.put(index++, LunarCalendar.getMonthName(i) + "月");
				if (i == leapMonth) {
                    // 闰几月
					monthItems.put(index++, "闰" + LunarCalendar.getMonthName(i) + "月");
                }
			}
            
            String[] month_lunar = new String[monthItems.size()];
            for (int j = 0; j < monthItems.size(); j++) {
            	month_lunar[j] = monthItems.get(j);
			}
            
            // Maps a month number to its wheel row: months after the leap month shift down one
            // row, so month 6 with leap month 4 is row 6, not 5. With lunarMonth reset to 1 this
            // gives row 0.
            int _sMonthId = lunarMonth - 1;
            if (leapMonth > 0 && _sMonthId >= leapMonth)
                   _sMonthId = lunarMonth;
            
            monthWheel.setViewAdapter(new SelectableWheelAdapter(this.context, month_lunar, _sMonthId));
            monthWheel.setCurrentItem(_sMonthId);
            
            // As with the year wheel, the listener comes after the initial row is placed, so
            // updateLunarDays does not run here.
            monthWheel.addChangingListener(monthWheelListener);

    		// The first day list takes its length from the 1970 selection; it is rebuilt once the
    		// month wheel changes.
    		int monthDays = LunarCalendar.getMonthDays(lunarYear, lunarMonth);
    		String[] dates =new String[monthDays]; 
    		for (int i = 1; i <= monthDays; i++) {// 日
    			dayItems.put(i - 1, LunarCalendar.getDayName(i));
    			dates[i-1] = LunarCalendar.getDayName(i);
    		}
    		
    		// The day wheel starts at row lunarDay - 1, which is row 0 after the reset above.
    		dayWheel.setViewAdapter(new SelectableWheelAdapter(this.context, dates, lunarDay - 1));
    		dayWheel.setCurrentItem(lunarDay - 1);

    		//确定
    		Button suanBtn = (Button)view.findViewById(R.id.suanyixia_btn);
        	suanBtn.setOnClickListener(new View.OnClickListener(){//点击事件 
    			
    			public void onClick(View v) { //响应方法
    				int y = yearWheel.getCurrentItem() + minYear;
    				int m = monthWheel.getCurrentItem() + 1;
    				int d = dayWheel.getCurrentItem() + 1;
    				
    				// Turns rows back into lunar months. In a leap year the row equal to leapMonth
    				// is the leap month, passed as a negative month (row 4 with leap 4 gives -4).
    				// Later rows are one past their month, so the row itself is the month (row 5
    				// gives 5). Earlier rows keep row + 1.
    				int leapMonth = LunarCalendar.getLeapMonth(y);
    				if(leapMonth > 0){
    					if(monthWheel.getCurrentItem() == leapMonth){
    						m = -leapMonth;
    					}else if(monthWheel.getCurrentItem() > leapMonth){
    						m = monthWheel.getCurrentItem();
    					}
    				}
    				
    				// The converted date is read with Calendar field constants, and the +1 below
    				// treats its MONTH as zero-based like Calendar.
    				LunarDate lunar = new LunarDate(true, y, m, d);//true 表示阴历转阳历
    				
					birthday = lunar.get(Calendar.YEAR)+"-"+(lunar.get(Calendar.MONTH)+1)+"-"+lunar.get(Calendar.DATE);
					
					// The birthday reaches the adapter through its constructor here, so a new
					// adapter is built and set on the list to redraw every row.
					adapter = new NineYearAdapter(context.getApplicationContext(), yearLabels, birthday);//刷新数据 
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					popupWindow.dismiss();

    			  }});
        	
          //使用公历    
          TextView lunarTab = (TextView)view.findViewById(R.id.solarTab);
          // This view is the layout's solarTab; clicking it rebuilds the popup in solar mode and
          // drops the lunar choice.
          lunarTab.setOnClickListener(new View.OnClickListener(){//点击事件 
  			
  			public void onClick(View v) { //响应方法
  				showPopup("solar");
  			 }
  		  });
          
          // Dismisses the popup already showing, such as the solar one when its lunar tab was
          // tapped, so only one is open at a time.
          if (popupWindow != null)
            {
            	popupWindow.dismiss();
            }
          // The 400x660 size given here is replaced by WRAP_CONTENT on the next two lines.
          popupWindow = new PopupWindow(view, 400, 660);
          popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
          popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
          popupWindow.setFocusable(true);
          popupWindow.setOutsideTouchable(true);
          // An empty BitmapDrawable is set because PopupWindow's outside-touch dismissal depends
          // on a background being present.
          popupWindow.setBackgroundDrawable(new BitmapDrawable());
          // listView only supplies the window token; the popup is centred in the window.
          popupWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
			
		}else{
			
			View view = inflater.inflate(R.layout.nine_up_layer, null);
			
			//设置wheel滚轮
			final WheelView yearWheel = (WheelView) view
					.findViewById(R.id.yearWheel);

			final WheelView monthWheel = (WheelView) view
					.findViewById(R.id.monthWheel);
			
			final WheelView dayWheel = (WheelView) view
					.findViewById(R.id.dayWheel);
    		
    		//年
    		OnWheelChangedListener yearWheelListener = new OnWheelChangedListener() {  
                @Override
                public void onChanged(WheelView v, int oldIndex, int newIndex) {
                	updateSolarDays(yearWheel,monthWheel,dayWheel);
                }
            };
            //月
            OnWheelChangedListener monthWheelListener = new OnWheelChangedListener() {  
                @Override
                public void onChanged(WheelView v, int oldIndex, int newIndex) {
                	updateSolarDays(yearWheel,monthWheel,dayWheel);
                }
            };
    		
    		// Solar years include maxYear: 150 rows from 1901 to 2050, with row index year -
    		// minYear.
    		String[] dates =new String[maxYear - minYear+1]; 
    		for (int i = minYear; i <= maxYear; i++) {// 年 
    			dates[i - minYear] = i + "年";
    		}
    		
    		// 默认选中1970年
    		yearWheel.setViewAdapter(new HighlightWheelAdapter(this.context, dates, 1970 - minYear));
    		// Starts at 1970 (row 69) and, below, January; the listeners are attached only after
    		// these initial rows are placed, so placing them calls nothing.
    		yearWheel.setCurrentItem(1970 - minYear);
    		
    		yearWheel.addChangingListener(yearWheelListener);
    		
            String[] months =new String[]{"1月","2月","3月","4月","5月","6月","7月","8月","9月","10月","11月","12月"};
            
            monthWheel.setViewAdapter(new HighlightWheelAdapter(this.context, months, 0));
    		monthWheel.setCurrentItem(0);
    		
    		monthWheel.addChangingListener(monthWheelListener);
    		
    		//日期
    		updateSolarDays(yearWheel,monthWheel,dayWheel);
    		// updateSolarDays has just built the day list for the starting month, and this places
    		// the day on row 0, the 1st.
    		dayWheel.setCurrentItem(0);
            
            //确定
    		Button suanBtn = (Button)view.findViewById(R.id.suanyixia_btn);
        	suanBtn.setOnClickListener(new View.OnClickListener(){//点击事件 
    			
    			public void onClick(View v) { //响应方法
    				int year = yearWheel.getCurrentItem() + minYear;
    				int month = monthWheel.getCurrentItem() + 1;
    				int day = dayWheel.getCurrentItem()+1;
    				
    				// Caps the day at the month length recorded by updateSolarDays, e.g. row 30
    				// (day 31) in a 30-day month is sent as 30.
    				if(maxDayOfMonth < (dayWheel.getCurrentItem()+1)){
    					day = maxDayOfMonth;
    				}

					birthday = year + "-" + month + "-" + day;
					adapter = new NineYearAdapter(context.getApplicationContext(), yearLabels, birthday);//刷新数据 
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					popupWindow.dismiss();

    			  }});
        	
          //使用农历   
          TextView lunarTab = (TextView)view.findViewById(R.id.lunarTab);
          // Rebuilds the popup in lunar mode; the solar choice is not carried over.
          lunarTab.setOnClickListener(new View.OnClickListener(){//点击事件 
  			
  			public void onClick(View v) { //响应方法
  				showPopup("lunar");
  			 }
  		  });
          
          if (popupWindow != null)
            {
            	popupWindow.dismiss();
            }
          popupWindow = new PopupWindow(view, 400, 660);
          popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
          popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
          popupWindow.setFocusable(true);
          popupWindow.setOutsideTouchable(true);
          popupWindow.setBackgroundDrawable(new BitmapDrawable());
          popupWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
			
		}
	}
	
	    /**
		 * 阳历日期改变，对应的改变显示的天数
		 * @param year
		 * @param month
		 * @param day
		 */
		public void updateSolarDays(WheelView year,WheelView month,WheelView day){
	        // Builds the day list from the current year and month rows and keeps the chosen day
	        // where it still fits.
	        Calendar calendar = Calendar.getInstance();
	        calendar.set(Calendar.YEAR, year.getCurrentItem() + minYear);
	        // The day is set to 1 before the month so the change cannot roll over: from the 31st,
	        // setting February would otherwise move the date into March and yield March's length.
	        calendar.set(Calendar.DAY_OF_MONTH, 1);
	        calendar.set(Calendar.MONTH, month.getCurrentItem());
	        // Gives the real month length, e.g. 28 for February 1970 and 29 for February 2000.
	        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	        String[] dates =new String[maxDays]; 
	        for (int i = 1; i <= maxDays; i++) {// 日 
	        	dates[i-1] = i + "日";
			}
	        // The highlight index is DAY_OF_MONTH - 1, which is always 0 here because the day was
	        // set to 1.
	        day.setViewAdapter(new HighlightWheelAdapter(this.context, dates, (calendar.get(Calendar.DAY_OF_MONTH)-1)));
	        // Keeps the previous day row if the new month is long enough, else moves to the last
	        // day: row 30 in a 28-day month becomes row 27.
	        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
	        maxDayOfMonth = maxDays;
	        day.setCurrentItem(curDay - 1, true);
	    } 
	
	    /**
		 * 农历日期改变，对应的改变显示的天数
		 * @param year
		 * @param month
		 * @param day
		 */
	    public void updateLunarDays(WheelView year,WheelView month,WheelView day){
	    	
	    	// The year comes from the lunarYear field rather than the year wheel, so
	    	// updateLunarMonths must set that field before calling here.
	    	int _sMonthId = month.getCurrentItem();
	    	int _sDayId = day.getCurrentItem();
	    	
	    	// Both branches give row + 1, the month number for rows before any leap month.
	    	lunarMonth = _sMonthId == 0?1:_sMonthId+1;
	    	
	    	int leapMonth  = LunarCalendar.getLeapMonth(lunarYear);
	    	
	    	int maxMonth = 12;
	    	if(leapMonth > 0){
	    		maxMonth  = 13;
	    	}
	    	
	    	// Caps the month at 12, or at 13 in a leap year.
	    	if(lunarMonth>maxMonth){
	    		lunarMonth = maxMonth;
	    	}
	    	
	    	int dim = LunarCalendar.getMonthDays(lunarYear, lunarMonth);
	    	
	    	// In a leap year the leap row takes its length from getLeapMonthDays and keeps the
	    	// leap month's number; later rows map to month = row, e.g. with leap month 4, row 6 is
	    	// month 6.
	    	if(leapMonth > 0){
	    		if(_sMonthId==leapMonth){
	    			dim = LunarCalendar.getLeapMonthDays(lunarYear);
	    			lunarMonth = leapMonth;
	    		}
	    		if(_sMonthId>leapMonth){
	    			lunarMonth = _sMonthId;
	    			dim = LunarCalendar.getMonthDays(lunarYear, _sMonthId);
	    		}
	    	}
	    	
	        // Keeps the previous day, clamped to the month length: day 30 in a 29-day month
	        // becomes 29.
	        lunarDay = _sDayId==0?1:_sDayId+1;

	        if(lunarDay>dim){
	        	lunarDay = dim; 
	        }
	        
	        String[] dates =new String[dim]; 
	        // Replaced rather than cleared, so it holds exactly the new month's days.
	        dayItems = new HashMap<Integer, String>();
    		for (int i = 1; i <= dim; i++) {// 日
    			dayItems.put(i - 1, LunarCalendar.getDayName(i));
    			dates[i-1] = LunarCalendar.getDayName(i);
    		}

	        day.setViewAdapter(new SelectableWheelAdapter(this.context, dates, (lunarDay - 1)));
	 
	        day.setCurrentItem((lunarDay - 1));
	    }  
	    
	    /**
		 * 农历年份改变，重新生成月份列表
		 */
	    public void updateLunarMonths(WheelView year,WheelView month,WheelView day){
	    	// Runs on every year-wheel change; the month and day rows are read before any wheel is
	    	// rebuilt.
	    	int yearItem = year.getCurrentItem();
	    	int _sMonthId = month.getCurrentItem();
	    	int _sDayId = day.getCurrentItem();

	    	// Rebuilds the month and day lists only when the year actually changed.
	    	if(lunarYear != yearItem + minYear){
	    		// The old year's leap layout is needed to read the month row back into a month
	    		// number before lunarYear changes: with old leap month 4, row 4 becomes month 4
	    		// and row 5 becomes month 5.
	    		int oldLeapMonth = LunarCalendar.getLeapMonth(lunarYear);
	    		lunarYear  = yearItem + minYear;
	    		lunarMonth =  _sMonthId == 0?1:_sMonthId+1;
	    		if (oldLeapMonth > 0 && _sMonthId >= oldLeapMonth)
	    			lunarMonth = _sMonthId;
				
				int leapMonth  = LunarCalendar.getLeapMonth(lunarYear);
	    	
				int maxMonth = 12;
				if(leapMonth > 0){
				  	maxMonth  = 13;
				}
	    	
				if(lunarMonth>maxMonth){
				   	lunarMonth = maxMonth;
				}
				
				// Rebuilds the labels for the new year in the same leap-inserted order as
				// showPopup.
				monthItems = new HashMap<Integer, String>();
	            int index = 0;
	            for (int i = 1; i <= 12; i++) {// 月
	            	monthItems.put(index++, LunarCalendar.getMonthName(i) + "月");
	            	
            		if (leapMonth > 0 && i == leapMonth) {
	                    // 闰几月
						monthItems.put(index++, "闰" + LunarCalendar.getMonthName(i) + "月");
	                }
				}
	            
	            String[] month_lunar = new String[monthItems.size()];
	            for (int j = 0; j < monthItems.size(); j++) {
	            	month_lunar[j] = monthItems.get(j);
				}
	            
	            // Maps the month back to a row under the new year's layout, e.g. with new leap
	            // month 2, month 5 becomes row 5.
	            int _sMonthId2 = lunarMonth - 1;
	            if (leapMonth > 0 && _sMonthId2 >= leapMonth)
	            	_sMonthId2 = lunarMonth;
	            
	        	month.setViewAdapter(new SelectableWheelAdapter(this.context, month_lunar, _sMonthId2));
	        	month.setCurrentItem(_sMonthId2);
	        	// The day list is rebuilt too, since month lengths and the leap month differ
	        	// between years.
	        	updateLunarDays(year, month, day);
	    	}
	    }
	    
		/**
		 * Text adapter for the solar wheels that draws every row sans-serif at text size 16 and
		 * the row given at construction in colour 0xFF0000F0; selectedIndex stays fixed while the
		 * wheel scrolls.
		 */
		public class HighlightWheelAdapter extends ArrayWheelAdapter<String>{
			
			public int selectedIndex;
			public int currentPosition;
			
			public HighlightWheelAdapter(Context context, String[] strings,int currentIndex) {
				super(context,strings);
				selectedIndex = currentIndex;
				setTextSize(16);
			}
			
			@Override
			public View getItem(int index, View item, ViewGroup parent) {
				// Records the row index before the base getItem styles the row through
				// configureTextView, which receives no index of its own.
				currentPosition = index;
				return super.getItem(index, item, parent);
			}
			
			@Override
	         public void configureTextView(TextView view) {
				super.configureTextView(view);
				
				// Only the highlight colour is conditional; other rows keep the styling that
				// super.configureTextView applied.
				if(currentPosition == selectedIndex){
					view.setTextColor(0xFF0000F0);
				}
					Typeface face = Typeface.SANS_SERIF;
					view.setTypeface(face);
			}
			
		}
		
		/**
		 * Same behaviour as HighlightWheelAdapter, used for the lunar wheels and the lunar day
		 * list.
		 */
		public class SelectableWheelAdapter extends ArrayWheelAdapter<String>{
			
			public int selectedIndex;
			public int currentPosition;
			
			public SelectableWheelAdapter(Context context, String[] strings,int currentIndex) {
				super(context,strings);
				selectedIndex = currentIndex;
				setTextSize(16);
			}
			
			@Override
			public View getItem(int index, View item, ViewGroup parent) {
				currentPosition = index;
				return super.getItem(index, item, parent);
			}
			
			@Override
	         public void configureTextView(TextView view) {
				super.configureTextView(view);
				
				if(currentPosition == selectedIndex){
					view.setTextColor(0xFF0000F0);
				}
				Typeface face = Typeface.SANS_SERIF;
				view.setTypeface(face);
			}
			
		}

}
