/*
 * Holds the state for a date-picking dialog: a fixed 1901 to 2050 year range, today's year, month
 * and day taken from a LunarCalendar at construction, and the selected values. It also holds the
 * views to be filled, either a button or a text view plus optional year and month views. onCreate
 * only sets the layout, and onConfirm and onCancelClick are empty hooks for subclasses. Static
 * factories either build a new dialog on each call and remember it in lastDialog, or reuse one
 * kept in a static field.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import app.util.LunarCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.AddressBook;

/**
 * The suppressed lint check concerns a SimpleDateFormat built without an explicit Locale, as
 * dateFormat below is.
 */
@SuppressLint("SimpleDateFormat")
public class DateDialog extends Dialog {
    // 开始年
    public final int minYear = 1901;
    // 结束年
    public final int maxYear = 2050;

    // 当前年
    public int nowYear;
    // 当前月
    public int nowMonth;
    // 当前日期
    public int nowDay;
    // 选中的年
    public int selYear;
    // 选中的月
    public int selMonth;
    // 选中的日
    public int selDay;
    // 选中的最大天数
    public int maxDay = 31;

    public Map<Integer, String> yearNames = new HashMap<>();
    public Map<Integer, String> monthNames = new HashMap<>();
    public Map<Integer, String> dayNames = new HashMap<>();

    public String selectedDateText;
    public String selectedLunarText;

    public Context context;
    public Button anchorButton;
    public TextView anchorView;
    public TextView anchorYearView;
    public TextView anchorMonthView;
    public boolean showLunar = true;
    public TextView dateView;
    public TextView lunarDateView;
    public AddressBook addressBook;

    /**
     * Neither factory calls show(); each builds a new dialog, overwrites lastDialog and leaves
     * showing to the caller.
     */
    public static DateDialog showWithButton(Context context,Button anchorBtn) {
        lastDialog = new DateDialog(context, anchorBtn);
        return lastDialog;
    }

    public static DateDialog showWithViews(Context context, TextView anchorView,TextView anchorYearView,TextView anchorMonthView) {
        lastDialog = new DateDialog(context, anchorView, anchorYearView,anchorMonthView);
        return lastDialog;
    }

    public DateDialog(Context context) {
        super(context);
        this.context = context;
    }

    public DateDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * 弹窗初始化
     * @param context 宿主Activity对象
     * @param anchorButton 要被设置值的按钮或文本框
     */
    public DateDialog(Context context,Button anchorButton) {
        // Each anchor constructor applies the birthday_Dialog theme; the two plain constructors
        // use the default theme or the caller's.
        super(context, R.style.birthday_Dialog);
        this.context = context;
        this.anchorButton = anchorButton;
    }

    /**
     * 弹窗初始化
     * @param context 宿主Activity对象
     * @param anchorView 要被设置值的按钮或文本框
     */
    public DateDialog(Context context, TextView anchorView) {
        super(context, R.style.birthday_Dialog);
        this.context = context;
        this.anchorView = anchorView;
    }

    /**
     * 弹窗初始化
     * @param context 宿主Activity对象
     * @param anchorView 要被设置值的按钮或文本框
     * @param anchorYearView 要同步设置值的文本框
     * @param anchorMonthView 要同步设置值的文本框
     */
    public DateDialog(Context context, TextView anchorView,TextView anchorYearView,TextView anchorMonthView) {
        super(context, R.style.birthday_Dialog);
        this.context = context;
        this.anchorView = anchorView;
        this.anchorYearView = anchorYearView;
        this.anchorMonthView = anchorMonthView;
    }

    /**
     * 弹窗初始化
     * @param context 宿主Activity对象
     * @param anchorButton 要被设置值的按钮或文本框
     * @param anchorYearView 要同步设置值的文本框
     * @param anchorMonthView 要同步设置值的文本框
     */
    public DateDialog(Context context, Button anchorButton,TextView anchorYearView,TextView anchorMonthView) {
        super(context, R.style.birthday_Dialog);
        this.context = context;
        this.anchorButton = anchorButton;
        this.anchorYearView = anchorYearView;
        this.anchorMonthView = anchorMonthView;
    }

    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public LunarCalendar lunarDate;
    /**
     * Field initializers and the block below run in source order, so calendar must stay above the
     * block that reads it, or the block would see null.
     */
    public Calendar calendar = Calendar.getInstance();

    // 以当前日期初始化农历及当前年月日
    {
        // All three values come from LunarCalendar's getters for the construction moment, fixed
        // once per dialog rather than refreshed on each show.
        lunarDate = new LunarCalendar(calendar.getTime());
        nowYear = lunarDate.getYear();
        nowMonth = lunarDate.getMonth();
        nowDay = lunarDate.getDay();
    }

    public Button confirmButton, cancelButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog calls onCreate on the first show, so the layout is inflated then, not in the
        // constructor.
        setContentView(R.layout.my_date_dialog);

    }

    public static DateDialog lastDialog;
    public static DateDialog sharedDialog;
    /**
     * Created once per context. Later calls with the same context ignore their other arguments
     * and return that dialog.
     * getDefaultDialog keeps a separate instance.
     */
    public static DateDialog getSharedDialog(Context context, TextView anchorView, TextView anchorYearView, TextView anchorMonthView) {
        // Contexts are compared by identity: calls from the same activity get the first dialog
        // with its original anchors, while a different activity replaces it with a new one.
        if (sharedDialog == null || sharedDialog.context != context) {
            sharedDialog = new DateDialog(context, anchorView, anchorYearView, anchorMonthView);
        }
        return sharedDialog;
    }
    public static DateDialog sharedInstance;
    public static DateDialog getDefaultDialog(Context context, TextView anchorView, TextView anchorYearView, TextView anchorMonthView) {
        // Created on the first call only; every later call, from any context, returns that same
        // dialog and ignores its arguments.
        if (sharedInstance == null) {
            sharedInstance = new DateDialog(context, anchorView, anchorYearView, anchorMonthView);
        }
        return sharedInstance;
    }

    public void onConfirm() {

    }

    public void onCancelClick() {

    }
}
