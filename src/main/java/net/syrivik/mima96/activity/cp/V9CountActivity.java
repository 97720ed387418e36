/*
 * Lets the user pick a birth date on three wheels in either the solar or the lunar calendar, then
 * either opens a report screen or broadcasts the date back, depending on the "flag" extra.
 * onCreate builds the solar wheels first. The two tabs call setSolarDate or setLunarDate, which
 * refill the wheels and swap the change listeners, so year and month changes drive either
 * updateSolarDays or updateLunarMonths and updateLunarDays. The result button reads the wheel
 * positions and the shared fields maxDay and lunarYear, and in lunar mode it maps the month item
 * back to a month number that allows for a leap month. Opening a report also stores today's date
 * in shared preferences and reports a task to CrashApplication when that date has changed.
 */
package net.syrivik.mima96.activity.cp;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.HologramUrls;
import app.util.LocaleUtils;
import app.util.LunarCalendar;
import app.util.LunarDate;
import app.util.NetworkUtils;
import util.StatusBarHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import kankan.wheel.widget.WheelView;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.report.V9CountReportRelationListActivity;

import kankan.wheel.widget.OnWheelChangedListener;

public class V9CountActivity extends Activity{
    private String className = this.getClass().getSimpleName();

    /**
     * Both calendars share these three wheels, and their items are 0-based. The year item plus
     * 1901 is the year. The solar month and day items plus one are the month and day, while lunar
     * month items must allow for the leap month slot.
     */
    private WheelView yearWheel, monthWheel, dayWheel;
    private TextView solarTab, lunarTab ;
    /**
     * Holds the lunar date last placed on the wheels. updateLunarMonths compares lunarYear with
     * the year wheel to decide whether to rebuild the month list, so lunarYear must name the year
     * whose months are shown. Until the lunar tab opens, these fields hold today's lunar date from
     * the constructor.
     */
    private int lunarYear,lunarMonth,lunarDay;

    /**
     * The solar year list runs from 1901 through 2050 (150 items) and the lunar list from 1901
     * through 2049 (149 items). The index-to-year conversions elsewhere add the literal 1901, so a
     * change to minYear has to be made there as well.
     */
    private final int minYear = 1901, maxYear = 2050;
    private LunarCalendar myLunarCalendar;
    private Calendar myCalendar;
    private int dayIndex, monthIndex, yearIndex;
    /**
     * Length of the month last shown on the solar day wheel, set by updateSolarDays. The result
     * button clamps the chosen day to it. It holds 31 until the first update.
     */
    private int maxDay = 31;
    /**
     * The listeners are kept in fields because setSolarDate and setLunarDate remove them by
     * passing the same objects that the other mode attached.
     */
    private OnWheelChangedListener monthUpdater, dayUpdater, LunarMonthUpdater;
    private String resultText = "";
    private String solartime;
    private String lunartime;
    private LinearLayout linearLayout;
    private ProgressDialog pd;
    /**
     * Chooses which branch the result button takes. It is set together with the tab flags below.
     */
    private boolean isSolar = true;
    private Context context = this;
    /**
     * Exactly one of these two is true: solarBack while the solar tab is active and lunarBack
     * while the lunar tab is active. Both tab handlers flip them as a pair.
     */
    private boolean solarBack =true;
    private boolean lunarBack =false;
    private TextView lookResultButton;
    private TextView listButton;
    private ImageButton backButton;


    /**
     * Label maps keyed by wheel index, filled next to the adapter arrays and cleared in onDestroy.
     * The size of myMonthsLunar gives the length of the lunar month list, 12 or 13.
     */
    private Map<Integer, String> myYears = new HashMap<Integer, String>(),
            myMonthsLunar = new HashMap<Integer, String>(),
            myDays = new HashMap<Integer, String>();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Calendars compared by getResult. They are replaced on every call.
     */
    private Calendar setTime;
    private Calendar nowTime;
    /**
     * Value of the "flag" extra, 0 when absent. Modes 2 and 4 broadcast the chosen date and
     * finish, and every other mode opens a report. Mode 3 also shows the list button, and mode 4
     * relabels the result button.
     */
    private int mode;
    private TextView countDescView;

    /**
     * Runs before onCreate, so no views exist yet. It only converts the current time to a lunar
     * date for the lunar fields, which setLunarDate later overwrites with a fixed date.
     */
    public V9CountActivity() {
        myCalendar = Calendar.getInstance();
        myLunarCalendar = new LunarCalendar(myCalendar.getTime());
        lunarYear = myLunarCalendar.getYear();
        lunarMonth = myLunarCalendar.getMonth();
        lunarDay = myLunarCalendar.getDay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_choose_birthday);
        LocaleUtils.applySavedLanguage(this);
        LocaleUtils.getLocaleCode(this);
        // mode must be read before initViews, which uses it to set the list button's visibility
        // and the result button's text.
        mode = this.getIntent().getIntExtra("flag", 0);
        // initViews creates the wheels and the listener objects that setSolarDate attaches, so it
        // must run first. The solar wheels are the first view, which matches the initial values
        // isSolar = true and solarBack = true.
        initViews();
        setSolarDate();
        initListeners();

        initSystemBar();
    }

    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                V9CountActivity.this.finish();
            }
        });

        //农历
        lunarTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // solarBack and lunarBack make a second tap on the already active tab do nothing,
                // so the wheels are not rebuilt and the chosen date is kept. The solar wheels are
                // shown first, so only the lunar tab rebuilds on a first tap.
                if (solarBack){
                    solarBack = false;
                    lunarBack = true;
                    isSolar = false;
                    solarTab.setBackgroundResource(R.drawable.choose_birthday_left_up_shape);
                    solarTab.setTextColor(Color.parseColor("#9000EB"));
                    lunarTab.setBackgroundResource(R.drawable.choose_birthday_right_down_shape);
                    lunarTab.setTextColor(Color.parseColor("#ffffff"));
                    // setLunarDate resets all three wheels to its fixed start date, so a date
                    // picked on the solar wheels is not carried over.
                    setLunarDate();
                }
            }
        });
        //阳历
        solarTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lunarBack){
                    solarBack = true;
                    lunarBack = false;
                    isSolar = true;
                    solarTab.setBackgroundResource(R.drawable.choose_birthday_left_down_shape);
                    solarTab.setTextColor(Color.parseColor("#ffffff"));
                    lunarTab.setBackgroundResource(R.drawable.choose_birthday_right_up_shape);
                    lunarTab.setTextColor(Color.parseColor("#9000EB"));
                    // setSolarDate likewise resets the wheels to its fixed start date instead of
                    // converting the lunar choice.
                    setSolarDate();
                }

            }
        });

        // Nothing happens without a network except a toast. The screen stays as it is.
        lookResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NetworkUtils.isNetworkAvailable(context)){
                    Map<String,Object> segment = new HashMap<String, Object>();
                    segment.put( "appVersion" , "Android" + CrashApplication.version );
                    segment.put( "appPlat" , "Android" );
                    segment.put( "countlySource" , "home" );
                    segment.put( "countlyTo" , "report" );
                    // The event is recorded before the mode check, so presses in broadcast modes 2
                    // and 4 are counted as well as report openings.
                    Countly.sharedInstance().events().recordEvent( "CHOOSEBIRTHDAY" , segment , 1 );
                    // The dialog stays up while the next screen starts. onResume dismisses it when
                    // this screen returns, and onDestroy dismisses it when the activity finishes
                    // after a broadcast.
                    showDialg();
                    Intent intent = null;
                    int month;
                    int day;
                    if (isSolar) {
                        // Year item plus 1901, so item 95 gives 1996. The month stays 0-based here
                        // and gets one added when sent, so item 11 is sent as 12.
                        final int setedYear = yearWheel.getCurrentItem() + 1901;
                        final int setedMonth = monthWheel.getCurrentItem();
                        final int setedDay = dayWheel.getCurrentItem();
                        // Day item plus one, clamped to maxDay. For example, item 30 (the 31st)
                        // with maxDay 30 gives 30.
                        int day1 = setedDay + 1;
                        if (maxDay <= setedDay + 1) {
                            day1 = maxDay;
                        }
                        // Any mode other than 2 and 4 opens one of four report screens, chosen by
                        // paid membership and by isChild on the picked date. This activity stays
                        // open underneath.
                        if (mode != 2 && mode != 4) {
                            // The paid adult bundle carries no name or orderId. The paid child
                            // intent puts its values directly as extras and has no addressbook_id
                            // or orderId.
                            if (CrashApplication.isPaidMember()) {		//付费会员
                                month = setedMonth + 1;
                                day = day1;
                                if (!CrashApplication.isChild(
                                        setedYear,
                                        month,
                                        day)) {//测一个成人
                                    intent = new Intent();
                                    intent.setClass(context, V9CountReportVipActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("year", setedYear);
                                    bundle.putInt("month", month);
                                    bundle.putInt("day", day);
                                    bundle.putInt("control", 1);
                                    bundle.putBoolean("is_lunar",
                                            false);//是否是农历，false是阳历
                                    bundle.putString("addressbook_id", "");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else {	//测小孩
                                    intent = new Intent().setClass(context,
                                            V9CountReportChildVipActivity.class);
                                    intent.putExtra("year", setedYear);
                                    intent.putExtra("month", month);
                                    intent.putExtra("day", day);
                                    intent.putExtra("is_lunar", false);
                                    intent.putExtra("is_save", true);
                                    intent.putExtra("name", "");
                                    startActivity(intent);
                                }

                            } else { //非付费会员
                                month = setedMonth + 1;
                                day = day1;
                                if (!CrashApplication.isChild(
                                        setedYear,
                                        month,
                                        day)) {//测一个成人
                                    intent = new Intent().setClass(context,
                                            V9CountReportNVipActivity.class);


                                    Bundle bundle = new Bundle();

                                    bundle.putInt("year", setedYear);
                                    bundle.putInt("month", month);
                                    bundle.putInt("day", day);
                                    bundle.putInt("control", 1);
                                    bundle.putString("name", "");
                                    bundle.putString("orderId", "");
                                    bundle.putString("addressbook_id", "");
                                    bundle.putBoolean("is_lunar",
                                            false);//是否是农历，false是阳历

                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else {   //测小孩
                                    intent = new Intent().setClass(context,
                                            V9CountReportChildActivity.class);
                                    intent.putExtra("year", setedYear);
                                    intent.putExtra("month", month);
                                    intent.putExtra("day", day);
                                    intent.putExtra("is_lunar", false);
                                    intent.putExtra("is_save", true);
                                    intent.putExtra("name", "");
                                    intent.putExtra("addressbook_id", "");
                                    intent.putExtra("orderId", "");
                                    startActivity(intent);
                                }

                            }
                            // "task_report" keeps the last day a report was opened under "time",
                            // and a missing key reads as "0000-00-00".
                            SharedPreferences sp = getSharedPreferences("task_report",
                                    Context.MODE_PRIVATE);
                            // A missing key yields the default string.
                            String time = sp.getString("time", "0000-00-00");
                            // getResult sets dateCompare as well as returning it. Any nonzero
                            // value means the stored day is not today, so isFinish("report") runs.
                            // A second report on the same day compares equal and skips the call.
                            getResult(getTodayText(), time);
                            if (dateCompare != 0) {
                                CrashApplication.getInstance().isFinish("report");
                            }
                            // Today is written after the comparison, so the next visit compares
                            // against this one. commit writes synchronously.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("time", getTodayText());
                            editor.commit();
                        } else {
                            // Modes 2 and 4 hand the date back by broadcast and then finish.
                            // "date" is year-month-day without zero padding, for example
                            // "1996-12-25" or "1996-1-5", and "is_lunar" is the string "0".
                            Intent destIntent = new Intent();
                            destIntent.setAction("action.birthday");
                            destIntent.putExtra(
                                    "date",
                                    setedYear
                                            + "-"
                                            + (setedMonth + 1)
                                            + "-"
                                            + day1);
                            destIntent.putExtra("is_lunar", "0");
                            sendBroadcast(destIntent);
                            V9CountActivity.this.finish();
                        }

                    } else {
                        // The year works as in solar mode. The day needs no clamp because the
                        // lunar day wheel only lists the days of the selected month. The month
                        // needs the leap slot mapping below.
                        final int setLunarYear = yearWheel.getCurrentItem() + 1901;
                        int setLunarMonth = monthWheel.getCurrentItem() + 1;
                        final int setLunarDay = dayWheel.getCurrentItem() + 1;
                        final int leapMonth = LunarCalendar.getLeapMonth(setLunarYear);
                        // When the year has leap month L, the wheel lists months 1 to L, then the
                        // leap month at index L, then L+1 to 12. Item L becomes -L, and any item k
                        // above L becomes month k. With L = 4, item 3 gives 4, item 4 gives -4 and
                        // item 5 gives 5. Without a leap month, item k stays k+1.
                        if (leapMonth > 0) {
                            if (monthWheel.getCurrentItem() == leapMonth) {
                                setLunarMonth = -leapMonth;
                            } else if (monthWheel.getCurrentItem() > leapMonth) {
                                setLunarMonth = monthWheel.getCurrentItem();
                            }
                        }
                        // Built with true as its first argument and the lunar wheel values. Every
                        // report screen and the broadcast below take their year, their month
                        // (MONTH plus one) and their day from this object's Calendar fields.
                        LunarDate newSolarDate = new LunarDate(true,
                                setLunarYear, setLunarMonth, setLunarDay);
                        if (mode != 2 && mode != 4) {
                            if (CrashApplication.isPaidMember()) {
                                // isChild is checked on the fields read from newSolarDate, not on
                                // the lunar wheel values.
                                if (!CrashApplication.isChild(
                                        newSolarDate.get(Calendar.YEAR),
                                        newSolarDate.get(Calendar.MONTH) + 1,
                                        newSolarDate.get(Calendar.DAY_OF_MONTH))) {//测一个成人
                                    intent = new Intent();
                                    intent.setClass(context,
                                            V9CountReportVipActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("year",
                                            newSolarDate.get(Calendar.YEAR));
                                    bundle.putInt("month",
                                            newSolarDate.get(Calendar.MONTH) + 1);
                                    bundle.putInt("day",
                                            newSolarDate.get(Calendar.DAY_OF_MONTH));
                                    bundle.putInt("control", 1);
                                    bundle.putString("addressbook_id", "");
                                    bundle.putBoolean("is_lunar",
                                            true);//是否是农历，false是阳历
                                    intent.putExtras(bundle);
                                    startActivity(intent);

                                } else {		//测小孩
                                    intent = new Intent().setClass(context,
                                            V9CountReportChildVipActivity.class);
                                    intent.putExtra("year", newSolarDate.get(Calendar.YEAR));
                                    intent.putExtra("month", newSolarDate.get(Calendar.MONTH) + 1);
                                    intent.putExtra("day",newSolarDate.get(Calendar.DAY_OF_MONTH));
                                    intent.putExtra("is_lunar", true);
                                    intent.putExtra("is_save", true);
                                    intent.putExtra("name", "");
                                    startActivity(intent);
                                }
                            } else {
                                if (!CrashApplication.isChild(
                                        newSolarDate.get(Calendar.YEAR),
                                        newSolarDate.get(Calendar.MONTH) + 1,
                                        newSolarDate.get(Calendar.DAY_OF_MONTH))) {//测一个成人
                                    intent = new Intent();
                                    intent.setClass(context,
                                            V9CountReportNVipActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("year",
                                            newSolarDate.get(Calendar.YEAR));
                                    bundle.putInt("month",
                                            newSolarDate.get(Calendar.MONTH) + 1);
                                    bundle.putInt("day",
                                            newSolarDate.get(Calendar.DAY_OF_MONTH));
                                    bundle.putInt("control", 1);
                                    bundle.putString("orderId", "");
                                    bundle.putString("name", "");
                                    bundle.putString("addressbook_id", "");
                                    bundle.putBoolean("is_lunar",
                                            true);//是否是农历，false是阳历
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else {		//测小孩
                                    intent = new Intent().setClass(context,
                                            V9CountReportChildActivity.class);
                                    intent.putExtra("year", newSolarDate.get(Calendar.YEAR));
                                    intent.putExtra("month",newSolarDate.get(Calendar.MONTH) + 1);
                                    intent.putExtra("day",newSolarDate.get(Calendar.DAY_OF_MONTH));
                                    intent.putExtra("is_lunar", true);
                                    // Unlike the solar non-paid child branch, this one sends
                                    // is_save false.
                                    intent.putExtra("is_save", false);
                                    intent.putExtra("name", "");
                                    intent.putExtra("addressbook_id", "");
                                    intent.putExtra("orderId", "");

                                    startActivity(intent);
                                }
                            }

                            // The same daily task check and write as in the solar branch.
                            SharedPreferences sp = getSharedPreferences("task_report",
                                    Context.MODE_PRIVATE);
                            String time = sp.getString("time", "0000-00-00");
                            getResult(getTodayText(), time);
                            if (dateCompare != 0) {
                                CrashApplication.getInstance().isFinish("report");
                            }
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("time", getTodayText());
                            editor.commit();

                        } else {
                            Intent destIntent = new Intent();
                            destIntent.setAction("action.birthday");
                            destIntent.putExtra("date",
                                    newSolarDate.get(Calendar.YEAR)
                                            + "-"
                                            + (newSolarDate.get(Calendar.MONTH) + 1)
                                            + "-"
                                            + newSolarDate.get(Calendar.DAY_OF_MONTH));
                            destIntent.putExtra("is_lunar", "1");

                            sendBroadcast(destIntent);
                            V9CountActivity.this.finish();

                        }

                    }
                }else {
                    Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Only visible in mode 3 (see initViews). It records an event and opens the relation list,
        // whatever the wheels show.
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String,Object> segment = new HashMap<String, Object>();
                segment.put( "appVersion" , "Android" + CrashApplication.version );
                segment.put( "appPlat" , "Android" );
                Countly.sharedInstance().events().recordEvent( "PERSONALREPORT_LIST" , segment , 1 );
                Intent intent =new Intent(context, V9CountReportRelationListActivity.class);
                startActivity(intent);
            }
        });

        // Opens a web page whose path HologramUrls.getIntroPagePath builds from 5, titled with the
        // cp_adult string.
        countDescView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, V9TravelWebViewActivity.class);
                intent.putExtra("url", HologramUrls.getIntroPagePath(context, Integer.valueOf(5)));
                intent.putExtra("title",getString(R.string.cp_adult));
                startActivity(intent);
            }
        });

    }

    public void initSystemBar() {
        StatusBarHelper.setStatusBar( this, true );
    }

    /**
     * One dialog instance is reused across presses and shown only when it is not already showing,
     * so repeated taps do not stack dialogs. The message is set again on each call.
     */
    public void showDialg() {
        if(pd == null){
            pd = new ProgressDialog(this);
        }
        pd.setMessage("跳转中...");
        if(!pd.isShowing()){
            pd.show();
        }
    }
    @Override
    protected void onDestroy() {
        // Clears the label maps and drops the listener references. It also dismisses the dialog if
        // one was ever created, so a showing dialog does not outlive the activity.
        super.onDestroy();
        myYears.clear();
        myMonthsLunar.clear();
        myDays.clear();
        dayUpdater = null;
        monthUpdater = null;
        LunarMonthUpdater=null;
        if(pd != null){
            pd.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a report screen lands here, which is where the dialog from showDialg gets
        // closed.
        if(pd != null && pd.isShowing()){
            pd.dismiss();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Countly's onStart and onStop are paired with the activity's onStart and onStop.
        Countly.sharedInstance().onStart( this );
    }


    @Override
    protected void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    private void initViews() {
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        listButton = (TextView)findViewById(R.id.list);
        yearWheel = (WheelView) findViewById(R.id.yearWheel);
        monthWheel = (WheelView) findViewById(R.id.monthWheel);
        dayWheel = (WheelView) findViewById(R.id.dayWheel);
        // Recomputes the solar month length. setSolarDate attaches it to both the year and month
        // wheels. Like the other two listeners, it reads all three wheels from fields, whichever
        // wheel fired.
        dayUpdater = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateSolarDays(yearWheel, monthWheel, dayWheel);
            }
        };
        // Attached to the year wheel in lunar mode. It rebuilds the month list when the year's
        // leap month may have changed.
        monthUpdater = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateLunarMonths(yearWheel, monthWheel, dayWheel);
            }
        };
        // Attached to the month wheel in lunar mode. It resizes the day list for the chosen month
        // or leap month.
        LunarMonthUpdater =new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateLunarDays(yearWheel, monthWheel, dayWheel);

            }
        };
        lunarTab = (TextView) findViewById(R.id.lunarTab);
        solarTab = (TextView) findViewById(R.id.solarTab);
        lookResultButton = (TextView) findViewById(R.id.look_result);
        // The list button appears only in mode 3. Mode 4 keeps it hidden and also renames the
        // result button.
        if(mode==3){
            listButton.setVisibility(View.VISIBLE);
        }else {
            listButton.setVisibility(View.GONE);
            if(mode==4){
                lookResultButton.setText("确定");
            }
        }
        countDescView=(TextView)findViewById(R.id.cp_count_desc4);
    }

    //农历
    public void setLunarDate() {
        // The lunar wheels always open on year 1996, month 12, day 25, not on today's date.
        // Setting lunarYear here keeps updateLunarMonths' comparison in step with the year wheel.
        lunarYear = 1996;
        lunarMonth = 12;
        lunarDay = 25;
        // Year
        int year1 = lunarYear;
        // 149 labels for 1901 to 2049, each the year followed by LunarCalendar.getYearName in
        // brackets. The index is year minus 1901.
        String[] years = new String[maxYear - minYear];
        for (int index = 1901; index < maxYear; index++) {
            String year = index + "年" + "(" + LunarCalendar.getYearName(index) + ")";
            myYears.put(index - 1901, year);
            years[index - 1901] = year;
        }
        // Year wheel
        yearWheel.setViewAdapter(new HighlightWheelAdapter(this, years,
                year1 - minYear));
        yearWheel.setCurrentItem(lunarYear - minYear);
        // From now on year changes reach only monthUpdater. The solar dayUpdater is removed so it
        // no longer resizes the days.
        yearWheel.removeChangingListener(dayUpdater);
        yearWheel.addChangingListener(monthUpdater);

        // Month
        int leapMonth=LunarCalendar.getLeapMonth(year1);
        String month;
        int monthCount = 0;
        // Builds 12 labels, or 13 when there is a leap month. A second label with the 闰 prefix
        // follows month L, so every later month moves one index down.
        for (int i = 1; i <= 12; i++) {
            month =  LunarCalendar.getMonthName(i) + "月";
            myMonthsLunar.put(monthCount++, month);
            if(i==leapMonth){
                month = "闰" + LunarCalendar.getMonthName(i) + "月";
                myMonthsLunar.put(monthCount++, month);
            }
        }
        String[] monthsData = new String[myMonthsLunar.size()];
        for (int index = 0; index < myMonthsLunar.size(); index++) {
            monthsData[index] = myMonthsLunar.get(index);
        }
        int currnetMonth ;

        // Finds the wheel item for month 12. Normally that is item 11, but when a leap month L
        // lies at or before index 11 (L from 1 to 11), month 12 sits at item 12. With L = 5 the
        // list is 1 to 5, leap 5, then 6 to 12, so month 12 is at index 12. With L = 12 it stays
        // at item 11 and the leap slot follows it.
        currnetMonth = lunarMonth-1;
        if(leapMonth > 0 && currnetMonth >= leapMonth){
            currnetMonth = lunarMonth;
        }
        monthWheel.setViewAdapter(new HighlightWheelAdapter(this, monthsData,
                currnetMonth));
        monthWheel.setCurrentItem(currnetMonth);
        monthWheel.removeChangingListener(dayUpdater);
        // From now on month changes reach only LunarMonthUpdater.
        monthWheel.addChangingListener(LunarMonthUpdater);

        // Day
        int monthDays = LunarCalendar.getMonthDays(lunarYear, lunarMonth);
        String[] daysData = new String[monthDays];
        for(int day=1; day<=monthDays; day++) {
            myDays.put(day - 1, LunarCalendar.getDayName(day));
            daysData[day-1] = LunarCalendar.getDayName(day);
        }
        dayWheel.setViewAdapter(new HighlightWheelAdapter(getApplication(),
                daysData, lunarDay - 1));
        dayWheel.setCurrentItem(lunarDay - 1);
    }

    /**
     * Formats the current time as yyyy-MM-dd in the fixed zone GMT+08:00, not the device zone, so
     * 17:00 UTC already counts as the next day. Both the comparison and the stored value come from
     * here, so both sides use the same zone.
     */
    public String getTodayText() {
        SimpleDateFormat diffDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        diffDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        Date date = new Date(System.currentTimeMillis());
        return diffDateFormat.format(date);
    }

    //阳历
    public void setSolarDate() {
        // 150 labels for 1901 to 2050. Item 95 (1996) is both highlighted and selected.
        String[] years = new String[maxYear + 1 - 1901];
        for (int index = 1901; index <= maxYear; index++) {
            years[index - 1901] = index + "年";
        }
        //Year wheel

        yearWheel.setViewAdapter(new HighlightWheelAdapter(this, years,
                95));
        yearWheel.setCurrentItem(95);
        // Removes the lunar listeners and attaches dayUpdater to both the year and month wheels,
        // so a change to either resizes the day list.
        yearWheel.removeChangingListener(monthUpdater);
        yearWheel.addChangingListener(dayUpdater);

        // Month(s)
        String[] months = new String[] {"1月", "2月", "3月",
                "4月", "5月", "6月", "7月", "8月", "9月",
                "10月", "11月", "12月"};
        // Item 11 is December, highlighted and selected.
        monthWheel.setViewAdapter(new HighlightWheelAdapter(this, months,
                11));
        monthWheel.setCurrentItem(11);
        monthWheel.removeChangingListener(LunarMonthUpdater);
        monthWheel.addChangingListener(dayUpdater);

        // Day(s)
        updateSolarDays(yearWheel, monthWheel, dayWheel);
        // The day wheel is first moved to today's day of the month and then to item 24, so it
        // opens on the 25th.
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        dayWheel.setCurrentItem(day - 1);

        dayWheel.setCurrentItem(24);
    }

    //农历月变动
    public void updateLunarDays(WheelView yearWheel, WheelView monthWheel,
                                    WheelView dayWheel){
        // Rebuilds the lunar day wheel for the month item now selected in lunarYear. It stores the
        // resulting month number and day in lunarMonth and lunarDay, keeping the old day item but
        // clamping it to the new month's length.
        int month = monthWheel.getCurrentItem();
        int day = dayWheel.getCurrentItem();


        // Item plus one (item 0 also gives 1), capped at 13 with a leap month or 12 without. This
        // is only the month number when no leap slot comes before the item, and the leap block
        // below corrects it.
        lunarMonth = month==0?1:month+1;
        int leapMonth=LunarCalendar.getLeapMonth(lunarYear);
        if(leapMonth > 0){
            lunarMonth=lunarMonth>13?13:lunarMonth;
        }else{
            lunarMonth=lunarMonth>12?12:lunarMonth;
        }
        int monthofdays[] = null;
        String[] daysData;

        // Slot 0 holds the regular month's length and slot 1 the leap month's length. Everything
        // below uses slot 0 if it is above zero and slot 1 otherwise.
        monthofdays = new int[]{ LunarCalendar.getMonthDays(lunarYear,lunarMonth), 0};

        // With leap month 4: item 4 is the leap slot, so the length comes from getLeapMonthDays
        // and lunarMonth becomes 4. Item 6 is the sixth month, so the length comes from
        // getMonthDays(year, 6).
        if(leapMonth > 0){
            if(month==leapMonth) {
                monthofdays = new int[]{0, LunarCalendar.getLeapMonthDays(lunarYear)};
                lunarMonth=leapMonth;
            }
            if(month>leapMonth) {
                monthofdays = new int[]{LunarCalendar.getMonthDays(lunarYear,month), 0};
                lunarMonth=month;
            }
        }
        // Day item plus one, clamped to the month's length. Item 29 (the 30th) moving into a
        // 29-day month gives lunarDay 29, which is item 28.
        lunarDay = day==0?1:day+1;
        if(monthofdays[0] > 0) {
            lunarDay=lunarDay>monthofdays[0]?monthofdays[0]:lunarDay;
        }else{
            lunarDay=lunarDay>monthofdays[1]?monthofdays[1]:lunarDay;
        }

        //Day(s)

        daysData = new String[monthofdays[0] > 0 ? monthofdays[0] : monthofdays[1]];
        // A new map replaces myDays rather than clearing the old one.
        myDays=new HashMap<Integer, String>();
        for(int d=1; d<=(monthofdays[0] > 0 ? monthofdays[0] : monthofdays[1]); d++) {
            myDays.put(d - 1, LunarCalendar.getDayName(d));
            daysData[d - 1] = LunarCalendar.getDayName(d);
        }
        dayWheel.setViewAdapter(new HighlightWheelAdapter(this, daysData, lunarDay - 1));

        dayWheel.setCurrentItem(lunarDay-1);

    }

    /**
     * Recomputes the month length from the year and month wheels and rebuilds the day wheel,
     * keeping the chosen day where it still fits. It stores the length in maxDay, which the result
     * button clamps with.
     */
    public void updateSolarDays(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, yearWheel.getCurrentItem() + 1901);
        // The day is set to 1 before the month so the date lands in the chosen month. If today's
        // day, say the 31st, were kept, a 30-day month would roll over into the next month and
        // report that month's length instead.
        calendar.set(Calendar.DATE, 1);
        int currentMonth = monthWheel.getCurrentItem();
        calendar.set(Calendar.MONTH, currentMonth);

        // February 1996 gives 29 and February 1997 gives 28.
        int maxDays = calendar.getActualMaximum(Calendar.DATE);
        String[] days = new String[maxDays];
        for (int i = 1; i <= days.length; i++) {
            days[i - 1] = i + "日";
        }
        // The calendar's day is always 1 here, so the highlight is always on item 0.
        dayWheel.setViewAdapter(new HighlightWheelAdapter(this, days,calendar.get(Calendar.DAY_OF_MONTH) - 1));
        // Keeps the previous day item if it fits. On the 31st, switching to April gives min(30,
        // 31) = 30, which is item 29.
        int curDay = Math.min( maxDays, dayWheel.getCurrentItem() + 1);
        maxDay = maxDays;
        dayWheel.setCurrentItem(curDay - 1, true);
    }


    //农历年变动
    public void updateLunarMonths(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel){
        // Runs when the year wheel moves in lunar mode. If the year differs from lunarYear, it
        // rebuilds the month list for the new year's leap month, moves the month item to the same
        // month number, and then rebuilds the days.
        int curYear = yearWheel.getCurrentItem() + 1901;
        int currentMonth = monthWheel.getCurrentItem();
        int currentDay = dayWheel.getCurrentItem();
        // When the year is unchanged, the month list and positions are left alone.
        if (lunarYear != curYear) {
            // The old year's leap month turns the current item into a month number. An item at or
            // above the old leap month L becomes month = item, so the leap slot itself maps to the
            // regular month L.
            int oldLeapMonth=LunarCalendar.getLeapMonth(lunarYear);
            lunarYear=curYear;
            lunarMonth = currentMonth==0?1:currentMonth+1;
            if(oldLeapMonth > 0 && currentMonth >= oldLeapMonth){
                lunarMonth = currentMonth;
            }
            int leapMonth=LunarCalendar.getLeapMonth(lunarYear);

            // The same cap as in updateLunarDays.
            if(leapMonth > 0){
                lunarMonth=lunarMonth>13?13:lunarMonth;
            }else{
                lunarMonth=lunarMonth>12?12:lunarMonth;
            }

            int i,monthCount=0;
            String month;
            myMonthsLunar = new HashMap<Integer,String>();
            for(i=1; i<=12; i++) {
                month =  LunarCalendar.getMonthName(i) + "月";
                myMonthsLunar.put(monthCount++,month);
                if(leapMonth>0 && i==leapMonth){
                    month = "闰" + LunarCalendar.getMonthName(i) + "月";
                    myMonthsLunar.put(monthCount++, month);
                }
            }



            int currnetMonth ;
            // Places the month number in the new list. Example: old leap month 4 with item 4 (leap
            // 4) gives month 4. If the new year's leap month is 2, index 3 >= 2, so the item
            // becomes 4, the regular fourth month in the list 1, 2, leap 2, 3, 4.
            currnetMonth = lunarMonth-1;
            if(leapMonth > 0 && currnetMonth >= leapMonth){
                currnetMonth = lunarMonth;
            }

            String[] monthsData = new String[myMonthsLunar.size()];
            for (int index = 0; index < myMonthsLunar.size(); index++) {
                monthsData[index] = myMonthsLunar.get(index);
            }

            monthWheel.setViewAdapter(new HighlightWheelAdapter(this, monthsData, currnetMonth));
            monthWheel.setCurrentItem(currnetMonth);
            // lunarYear was already updated above, so the day list is sized for the new year and
            // the item just set.
            updateLunarDays(yearWheel, monthWheel, dayWheel);
        }

    }


    /**
     * Array adapter that colors the label at a fixed index set at construction and shows every
     * label in sans serif at text size 16. The highlight marks the initial item and does not
     * follow later scrolling.
     */
    private class HighlightWheelAdapter extends ArrayWheelAdapter<String> {
        private int selectedIndex = 0;
        private int currentIndex = 0;
        protected HighlightWheelAdapter(Context context, String[] items,
                                        int selectedIndex) {
            super(context, items);
            this.selectedIndex = selectedIndex;
            this.setTextSize(16);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // currentIndex is recorded before the base getItem runs. When configureTextView is
            // reached while that item is built, it can then tell which index it is styling.
            this.currentIndex = index;
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public void configureTextView(TextView view) {
            super.configureTextView(view);
            // Only the selected index gets the highlight color. Every other item keeps the color
            // the base class set.
            if(currentIndex == selectedIndex){
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

    }

    /**
     * Result of the last getResult call, which the result button reads right after calling it.
     * Nonzero means the two dates differ.
     */
    private int dateCompare;
    /**
     * Parses both yyyy-MM-dd strings in GMT+08:00 and compares them with Calendar.compareTo. The
     * result is 0 when the days are equal, negative when selectedDate is earlier and positive when
     * it is later.
     */
    public int getResult(String selectedDate, String storedTime) {
        SimpleDateFormat diffDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        diffDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        setTime = Calendar.getInstance();
        nowTime = Calendar.getInstance();
        try {
            setTime.setTime(diffDateFormat.parse(selectedDate));
            nowTime.setTime(diffDateFormat.parse(storedTime));
        } catch (ParseException pe) {
            System.err.println("格式不正确");
        }
        dateCompare = setTime.compareTo(nowTime);
        return dateCompare;
    }

}
