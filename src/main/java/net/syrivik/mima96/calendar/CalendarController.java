package net.syrivik.mima96.calendar;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

/**
 * State of the collapse calendar: the selected day, whether a whole month or only one week
 * (Monday to Sunday) is shown, and which month or week that is, kept between minDate and
 * maxDate. The month-change listener hears the shown month's title and date whenever another
 * month comes into view: the selected day when it lies in that month, else the month's first
 * day.
 */
public class CalendarController {

    public enum State {
        MONTH, WEEK
    }

    public interface OnMonthChangeListener {
        void onMonthChange(String title, LocalDate date);
    }

    public LocalDate selectedDay;
    public State state;
    public LocalDate minDate;
    public LocalDate maxDate;
    /**
     * First day of the month shown, and Monday of the week shown in WEEK state.
     */
    public LocalDate activeMonth;
    public LocalDate activeWeek;
    public LocalDate notifiedMonth;
    public OnMonthChangeListener onMonthChangeListener;

    public CalendarController(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
        this.state = state;
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.selectedDay = selected;
        showDay(selected);
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.onMonthChangeListener = listener;
    }

    public State getState() {
        return state;
    }

    public LocalDate getSelectedDay() {
        return selectedDay;
    }

    public LocalDate getActiveMonth() {
        return activeMonth;
    }

    public LocalDate getActiveWeek() {
        return activeWeek;
    }

    /**
     * Shows only the week of the selected day (or of the month's first day when the selection lies
     * in another month), or the whole month again.
     */
    public void setState(State state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (state == State.WEEK) {
            LocalDate anchor = isInActiveMonth(selectedDay) ? selectedDay : activeMonth;
            activeWeek = anchor.withDayOfWeek(DateTimeConstants.MONDAY);
        } else if (!isInActiveMonth(activeWeek) && !isInActiveMonth(activeWeek.plusDays(6))) {
            activeMonth = activeWeek.withDayOfMonth(1);
        }
        notifyMonthChange();
    }

    public void toggleState() {
        setState(state == State.MONTH ? State.WEEK : State.MONTH);
    }

    public boolean isInRange(LocalDate day) {
        return day != null && !day.isBefore(minDate) && !day.isAfter(maxDate);
    }

    public boolean isInActiveMonth(LocalDate day) {
        return day != null && day.getYear() == activeMonth.getYear()
                && day.getMonthOfYear() == activeMonth.getMonthOfYear();
    }

    /**
     * Selects day and brings its month (and week) into view. Days out of range are refused.
     */
    public boolean selectDay(LocalDate day) {
        if (!isInRange(day)) {
            return false;
        }
        selectedDay = day;
        showDay(day);
        notifyMonthChange();
        return true;
    }

    public final void showDay(LocalDate day) {
        activeMonth = day.withDayOfMonth(1);
        activeWeek = day.withDayOfWeek(DateTimeConstants.MONDAY);
    }

    public boolean hasNext() {
        LocalDate next = state == State.MONTH ? activeMonth.plusMonths(1) : activeWeek.plusWeeks(1);
        return !next.isAfter(maxDate);
    }

    public boolean hasPrev() {
        LocalDate prevEnd = state == State.MONTH ? activeMonth.minusDays(1) : activeWeek.minusDays(1);
        return !prevEnd.isBefore(minDate);
    }

    /**
     * The next month, or the next week in WEEK state.
     */
    public boolean next() {
        if (!hasNext()) {
            return false;
        }
        if (state == State.MONTH) {
            activeMonth = activeMonth.plusMonths(1);
            activeWeek = activeMonth.withDayOfWeek(DateTimeConstants.MONDAY);
        } else {
            activeWeek = activeWeek.plusWeeks(1);
            activeMonth = activeWeek.withDayOfMonth(1);
        }
        notifyMonthChange();
        return true;
    }

    public boolean prev() {
        if (!hasPrev()) {
            return false;
        }
        if (state == State.MONTH) {
            activeMonth = activeMonth.minusMonths(1);
            activeWeek = activeMonth.withDayOfWeek(DateTimeConstants.MONDAY);
        } else {
            activeWeek = activeWeek.minusWeeks(1);
            activeMonth = activeWeek.withDayOfMonth(1);
        }
        notifyMonthChange();
        return true;
    }

    /**
     * The title of the month shown, e.g. "2024年03月".
     */
    public String getHeaderText() {
        return activeMonth.toString("yyyy年MM月");
    }

    /**
     * Tells the listener about the month shown, once per month that comes into view.
     */
    public void notifyMonthChange() {
        if (activeMonth.equals(notifiedMonth)) {
            return;
        }
        notifiedMonth = activeMonth;
        if (onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChange(getHeaderText(),
                    isInActiveMonth(selectedDay) ? selectedDay : activeMonth);
        }
    }
}
