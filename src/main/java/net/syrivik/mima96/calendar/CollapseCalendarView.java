/*
 * Draws the controller's state as a grid of day cells and rebuilds every week row on each change
 * instead of updating cells in place. Until init hands it a controller, the arrows, flings and
 * selectDate change nothing. init builds the views once through setup, then populate fills them
 * and the controller reports the first month. Arrow taps, day taps and selectDate redraw only when
 * the controller accepts the move. Flings, setState and setArrayData always redraw. The
 * controller's fields decide what is shown; the view itself keeps only the JSON course marks and
 * its listeners.
 */
package net.syrivik.mima96.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.json.JSONObject;

/**
 * Course calendar that collapses from a month to one week: swipe up to show only the selected
 * day's week, down for the whole month. The header's arrows page by month (or week) and its
 * title reports taps. Days carrying courses (setArrayData: "yyyy-MM-dd" -> {"list": 1 new,
 * 2 hot, 3 other}) are marked; tapping a day selects it and tells the OnDateSelectListener.
 * The CalendarController holds the state and reports month changes.
 */
public class CollapseCalendarView extends LinearLayout {

    /**
     * Called only after a tapped day was accepted by the controller and the grid redrawn;
     * selectDate and taps on days outside minDate..maxDate never reach it.
     */
    public interface OnDateSelectListener {
        void onDateSelected(LocalDate date);
    }

    /**
     * The view does nothing else on a title tap, so without this listener the title is inert.
     */
    public interface OnTitleClickListener {
        void onTitleClick();
    }

    /**
     * Labels start on Monday to match the Monday-started rows built by populate; changing one
     * order means changing both.
     */
    public static final String[] WEEKDAYS = {"一", "二", "三", "四", "五", "六", "日"};

    /**
     * Set by init and null before that; populate and the header and fling handlers check for null,
     * but setState does not.
     */
    public CalendarController controller;
    /**
     * Course marks keyed by "yyyy-MM-dd"; null means no day is marked.
     */
    public JSONObject arrayData;
    public OnDateSelectListener dateSelectListener;
    public OnTitleClickListener titleClickListener;
    public TextView titleView;
    public TextView prevView;
    public TextView nextView;
    /**
     * Holds only the week rows, which populate empties and refills; its being non-null is how init
     * and setArrayData tell that setup has run.
     */
    public LinearLayout weeksLayout;
    /**
     * Created in setup, so it is null before then; both touch overrides check for that.
     */
    public GestureDetector gestureDetector;

    /**
     * Neither constructor builds children; setup runs from init.
     */
    public CollapseCalendarView(Context context) {
        super(context);
    }

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the header, the weekday row and the (empty) weeks.
     */
    public void setup() {
        // Clearing first lets setup run again without stacking a second header and weekday row.
        removeAllViews();
        setOrientation(VERTICAL);
        Context context = getContext();

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        prevView = createCell("<");
        titleView = createCell("");
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        nextView = createCell(">");
        // Weights 1:5:1 give the title five sevenths of the header width and each arrow one
        // seventh.
        header.addView(prevView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(nextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekdays = new LinearLayout(context);
        // Each label gets weight 1, so the seven columns line up with the seven weight-1 day cells
        // of every week row.
        for (String weekday : WEEKDAYS) {
            TextView cell = createCell(weekday);
            cell.setTextColor(Color.GRAY);
            weekdays.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekdays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        weeksLayout = new LinearLayout(context);
        weeksLayout.setOrientation(VERTICAL);
        addView(weeksLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        prevView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // prev and next return false at the minDate or maxDate edge, and then the grid is
                // left as it is.
                if (controller != null && controller.prev()) {
                    populate();
                }
            }
        });
        nextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null && controller.next()) {
                    populate();
                }
            }
        });
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleClickListener != null) {
                    titleClickListener.onTitleClick();
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly horizontal flings (|vy| ≤ |vx|) are ignored. With vx 300 and vy -1200 the
                // fling counts as vertical and, being upward, collapses to WEEK; a downward one
                // expands to MONTH.
                if (controller == null || Math.abs(velocityY) <= Math.abs(velocityX)) {
                    return false;
                }
                setState(velocityY < 0 ? CalendarController.State.WEEK : CalendarController.State.MONTH);
                return true;
            }
        });
    }

    /**
     * Vertical padding is 8dp scaled by screen density and truncated: 8 × 2.0 gives 16 px, and 8 ×
     * 1.5 gives 12 px.
     */
    public final TextView createCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        cell.setText(text);
        return cell;
    }

    /**
     * A second call reuses the built views. notifyMonthChange runs after populate, but the
     * controller reports only a month different from the last one it reported.
     */
    public void init(CalendarController controller) {
        this.controller = controller;
        if (weeksLayout == null) {
            setup();
        }
        populate();
        controller.notifyMonthChange();
    }

    /**
     * The data is stored even before init; a redraw happens only once both a controller and the
     * views exist.
     */
    public void setArrayData(JSONObject arrayData) {
        this.arrayData = arrayData;
        if (controller != null && weeksLayout != null) {
            populate();
        }
    }

    public void setDateSelectListener(OnDateSelectListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }

    public void setTitleClickListener(OnTitleClickListener titleClickListener) {
        this.titleClickListener = titleClickListener;
    }

    /**
     * Selects the day given as year-month-day ("2024-3-01" or "2024-03-01") and shows its month.
     */
    public void selectDate(String date) {
        // Splits on '-' and parses each part as an int, so "2024-3-01" gives 2024, 3, 1. Fewer
        // than three parts or non-digit parts throw, and an impossible day such as month 2, day 30
        // throws from LocalDate before the controller is asked.
        String[] parts = date.trim().split("-");
        LocalDate day = new LocalDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]));
        // A day outside the range is refused by selectDay and nothing is redrawn; the date
        // listener is not called from here.
        if (controller != null && controller.selectDay(day)) {
            populate();
        }
    }

    /**
     * Collapses to the selected day's week or expands to the month.
     */
    public void setState(CalendarController.State state) {
        // The controller is not null-checked here, so this needs init first. The view redraws even
        // when the state was already the requested one.
        controller.setState(state);
        populate();
    }

    /**
     * The course marker of day: 1 new, 2 hot, 3 other, 0 none.
     */
    public int getMark(LocalDate day) {
        // A missing map, a missing day key, a missing "list" entry or a value optInt cannot read
        // as a number all give 0.
        if (arrayData == null) {
            return 0;
        }
        JSONObject obj = arrayData.optJSONObject(day.toString("yyyy-MM-dd"));
        return obj == null ? 0 : obj.optInt("list", 0);
    }

    /**
     * Redraws the title and the weeks shown.
     */
    public void populate() {
        if (controller == null || weeksLayout == null) {
            return;
        }
        titleView.setText(controller.getHeaderText());
        // INVISIBLE rather than GONE keeps each arrow's slot, so the title stays in the same place
        // at the range edges.
        prevView.setVisibility(controller.hasPrev() ? VISIBLE : INVISIBLE);
        nextView.setVisibility(controller.hasNext() ? VISIBLE : INVISIBLE);
        weeksLayout.removeAllViews();
        LocalDate month = controller.getActiveMonth();
        LocalDate weekStart;
        int weeks;
        // In WEEK state the grid is the single row starting at the controller's active Monday.
        if (controller.getState() == CalendarController.State.WEEK) {
            weekStart = controller.getActiveWeek();
            weeks = 1;
        } else {
            // Rows run from the Monday on or before the 1st through the week holding the month's
            // last day. If the 1st is a Friday and the 31st a Sunday, the Mondays fall 4 days
            // before the 1st and on the 4th, 11th, 18th and 25th, giving five rows; the next
            // Monday lies past the 31st.
            weekStart = month.withDayOfWeek(DateTimeConstants.MONDAY);
            LocalDate lastDay = month.dayOfMonth().withMaximumValue();
            weeks = 0;
            for (LocalDate w = weekStart; !w.isAfter(lastDay); w = w.plusWeeks(1)) {
                weeks++;
            }
        }
        // Read once per redraw in the default time zone and compared with each cell to bold
        // today's number.
        LocalDate today = LocalDate.now();
        for (int w = 0; w < weeks; w++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int d = 0; d < 7; d++) {
                // final so the click listener can capture it; w * 7 + d walks the grid row by row
                // from weekStart.
                final LocalDate day = weekStart.plusDays(w * 7 + d);
                TextView cell = createCell(String.valueOf(day.getDayOfMonth()));
                // In WEEK state every shown day counts as in-month and is black; in MONTH state
                // the leading and trailing days of neighbouring months are grey.
                boolean inMonth = controller.getState() == CalendarController.State.WEEK
                        || controller.isInActiveMonth(day);
                cell.setTextColor(!controller.isInRange(day) ? Color.LTGRAY
                        : inMonth ? Color.BLACK : Color.GRAY);
                if (day.equals(today)) {
                    cell.setTypeface(Typeface.DEFAULT_BOLD);
                }
                // A mark replaces the grey or black colour: 1 is red, 2 is orange and any other
                // positive value is blue. This applies to out-of-range days too.
                int mark = getMark(day);
                if (mark > 0) {
                    cell.setText(day.getDayOfMonth() + "\n•");
                    cell.setTextColor(mark == 1 ? Color.RED : mark == 2 ? Color.parseColor("#FE9955") : Color.BLUE);
                }
                if (day.equals(controller.getSelectedDay())) {
                    // The fill colour has alpha 0x33, about 20% opacity, so the oval sits behind
                    // the number without hiding it.
                    GradientDrawable selected = new GradientDrawable();
                    selected.setShape(GradientDrawable.OVAL);
                    selected.setColor(Color.parseColor("#330288ce"));
                    cell.setBackground(selected);
                }
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The grid is redrawn before the listener runs. Tapping a day of a
                        // neighbouring month moves the active month, so the month-change listener
                        // may fire first.
                        if (controller.selectDay(day)) {
                            populate();
                            if (dateSelectListener != null) {
                                dateSelectListener.onDateSelected(day);
                            }
                        }
                    }
                });
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            weeksLayout.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector sees every gesture, so a vertical fling over the days still collapses or
        // expands the calendar while taps reach the days.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector's answer comes first; when it does not consume the event, LinearLayout's
        // own handling is used.
        return gestureDetector != null && gestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}
