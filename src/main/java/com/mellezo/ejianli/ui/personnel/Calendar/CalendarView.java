/*
 * Builds the whole calendar in code as vertical rows: a header, a week-day row and a fixed grid of
 * 42 day cells that render refills for the current month. month always holds day 1 of the shown
 * month at midnight. render derives every cell's text, tag, colour and font from month, the
 * selected date and the marks map, so each state change (selectDay, changeMonth, markDatesOfMonth)
 * ends with render. Horizontal drags past the touch slop are intercepted, and a release farther
 * than a quarter of the width moves one month.
 */
package com.mellezo.ejianli.ui.personnel.Calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mellezo.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A month calendar: a header with the previous/next month buttons, the week days and the days of
 * the month. Tapping a day selects it and reports it; the buttons, or a sideways swipe, change
 * the month and report the first day of the new month. Days can be marked normal or abnormal.
 */
public class CalendarView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    public interface OnMonthChangedListener {
        void onChangedToPreMonth(Date dateOfMonth);

        void onChangedToNextMonth(Date dateOfMonth);
    }

    /**
     * Sunday comes first, matching DAY_OF_WEEK - 1 as the column used in render.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final Calendar month = Calendar.getInstance();
    private final TextView tvMonth;
    /**
     * Cell i sits at row i/7, column i%7; six rows fit any month, since at most 6 leading blanks
     * plus 31 days make 37 cells.
     */
    private final TextView[] cells = new TextView[42];
    /** Marked days, "year-month0-day" to true when abnormal, false when normal. */
    private final Map<String, Boolean> marks = new HashMap<String, Boolean>();
    /**
     * Kept across month changes and null until the first tap; it is highlighted only while its
     * month is shown.
     */
    private Calendar selected;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;
    private ScrollView scrollView;
    /**
     * Drag distance in pixels a move must exceed before it can count as a swipe.
     */
    private final int slop;
    /**
     * Down position and swipe flag of the current gesture, shared by onInterceptTouchEvent and
     * onTouchEvent.
     */
    private float downX, downY;
    private boolean swiping;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Day 1 with a cleared time lets render read the weekday of the month's first day from
        // DAY_OF_WEEK.
        month.set(Calendar.DAY_OF_MONTH, 1);
        clearTime(month);

        LinearLayout header = row();
        TextView prev = cell(getResources().getString(R.string.frame_prev_month));
        tvMonth = cell("");
        tvMonth.setTypeface(Typeface.DEFAULT_BOLD);
        TextView next = cell(getResources().getString(R.string.frame_next_month));
        // Weights 1, 2 and 1 give the month title half the header width.
        header.addView(prev, new LayoutParams(0, dp(40), 1));
        header.addView(tvMonth, new LayoutParams(0, dp(40), 2));
        header.addView(next, new LayoutParams(0, dp(40), 1));
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });

        LinearLayout week = row();
        for (String name : WEEK) {
            TextView tv = cell(name);
            tv.setTextColor(getResources().getColor(R.color.frame_state_text));
            week.addView(tv, new LayoutParams(0, dp(32), 1));
        }

        OnClickListener dayClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // render sets a tag only on cells inside the month and makes the others
                // unclickable, so this cast sees a day number.
                selectDay((Integer) v.getTag());
            }
        };
        for (int r = 0; r < 6; r++) {
            LinearLayout line = row();
            for (int c = 0; c < 7; c++) {
                TextView tv = cell("");
                tv.setOnClickListener(dayClick);
                line.addView(tv, new LayoutParams(0, dp(40), 1));
                cells[r * 7 + c] = tv;
            }
        }
        render();
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        // Each row is added to this layout when created, so rows appear in creation order.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(String text) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setTextColor(getResources().getColor(R.color.frame_text));
        return tv;
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates: 40 dp at density 2.75 gives 110.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private static String key(int year, int month0, int day) {
        // month0 counts from 0, so the fifth day of the first month of year y is "y-0-5".
        return year + "-" + month0 + "-" + day;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        this.monthListener = listener;
    }

    /** The ScrollView around the calendar; it does not scroll while the calendar is swiped. */
    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * Marks the given days of that month (month0 counts from 0) as abnormal or normal; with
     * neither flag their marks are removed. Days of other months in the list are skipped.
     */
    public void markDatesOfMonth(int year, int month0, boolean abnormal, boolean normal, List<Calendar> dates) {
        for (Calendar date : dates) {
            // Only YEAR and MONTH are compared, so the time of day of each entry does not matter.
            if (date.get(Calendar.YEAR) != year || date.get(Calendar.MONTH) != month0) {
                continue;
            }
            String key = key(year, month0, date.get(Calendar.DAY_OF_MONTH));
            if (abnormal || normal) {
                // abnormal is stored as the value, so abnormal wins when both flags are true and
                // normal alone stores false.
                marks.put(key, abnormal);
            } else {
                marks.remove(key);
            }
        }
        // Redraws even when the given month is not shown; its marks appear once that month is
        // shown.
        render();
    }

    private void selectDay(int day) {
        // A copy of month with the tapped day, so its time is midnight too.
        Calendar date = (Calendar) month.clone();
        date.set(Calendar.DAY_OF_MONTH, day);
        Calendar old = selected;
        selected = date;
        render();
        if (dateListener != null) {
            // Unselect is reported only for a different earlier date; tapping the selected day
            // again reports just onDateSelected.
            if (old != null && !old.equals(date)) {
                dateListener.onDateUnselected(old.getTime());
            }
            dateListener.onDateSelected(date.getTime());
        }
    }

    private void changeMonth(int delta) {
        // Adding months to day 1 never spills into the month after, and listeners receive that
        // first day.
        month.add(Calendar.MONTH, delta);
        render();
        if (monthListener != null) {
            if (delta < 0) {
                monthListener.onChangedToPreMonth(month.getTime());
            } else {
                monthListener.onChangedToNextMonth(month.getTime());
            }
        }
    }

    private void render() {
        int year = month.get(Calendar.YEAR);
        int month0 = month.get(Calendar.MONTH);
        tvMonth.setText(year + "年" + (month0 + 1) + "月");
        Calendar today = Calendar.getInstance();
        // Column of day 1: Sunday gives 0, Saturday 6.
        int first = month.get(Calendar.DAY_OF_WEEK) - 1;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            TextView tv = cells[i];
            // For a month starting on Wednesday first is 3, so cells 0 to 2 are blank and cell 3
            // shows day 1.
            int day = i - first + 1;
            if (day < 1 || day > days) {
                tv.setText("");
                tv.setTag(null);
                tv.setClickable(false);
                // Blank cells are reset fully because the same cells are reused when the month
                // changes.
                tv.setBackgroundColor(0);
                continue;
            }
            tv.setText(String.valueOf(day));
            tv.setTag(day);
            tv.setClickable(true);
            boolean isSelected = selected != null && selected.get(Calendar.YEAR) == year
                    && selected.get(Calendar.MONTH) == month0 && selected.get(Calendar.DAY_OF_MONTH) == day;
            boolean isToday = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month0
                    && today.get(Calendar.DAY_OF_MONTH) == day;
            Boolean abnormal = marks.get(key(year, month0, day));
            int color = R.color.frame_text;
            // The selection colour wins over a mark colour, but a marked day still turns bold
            // below.
            if (isSelected) {
                color = R.color.frame_title_text;
            } else if (abnormal != null) {
                color = abnormal ? R.color.frame_mark : R.color.frame_mark_normal;
            }
            tv.setTextColor(getResources().getColor(color));
            tv.setBackgroundColor(isSelected ? getResources().getColor(R.color.frame_title_bg) : 0);
            tv.setTypeface(isToday || abnormal != null ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A move becomes a swipe only when it passes the slop and is more sideways than
                // vertical; the ScrollView is then told not to intercept the rest of the gesture.
                if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (scrollView != null) {
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
        }
        // Returning true takes the gesture from the day cells, which receive a cancel, and later
        // events go to onTouchEvent.
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // Down returns true so this view keeps the gesture when it starts outside a
                // clickable cell.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves reuse the intercept check to set swiping.
                onInterceptTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // On a 1080-pixel view a swipe beyond 270 pixels to the left shows the next month,
                // and to the right the previous one.
                if (swiping && Math.abs(dx) > getWidth() / 4) {
                    changeMonth(dx < 0 ? 1 : -1);
                }
                swiping = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
