/*
 * Draws one month as a seven-column, six-row grid of day numbers and lets the user pick a day by
 * tapping it. The selected year, month and day are the shared state. moveMonth, setTodayToView and
 * clickAt change that state, then updateView rewrites the two labels and redraws. onDraw and
 * clickAt both place day 1 after the weekday of the first of the month, so the drawn grid and the
 * tap mapping stay in step.
 */
package com.mellezo.ejianli.datapicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.mellezo.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Draws the days of one month in a week grid (Sunday first), marks the days that have records
 * with a dot and the selected day with a filled circle. Tapping a day selects it and calls
 * DateClick. The two TextViews given by setTextView show the month and the selected day's
 * weekday.
 */
public class MonthDateView extends View {

    public interface DateClick {
        void onClickOnDate();
    }

    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * mSelMonth counts from 0 as Calendar.MONTH does; mSelDay always stays within the shown
     * month's length.
     */
    private int mSelYear, mSelMonth, mSelDay;
    private List<Integer> daysHasThingList = new ArrayList<Integer>();
    private TextView tvDate, tvWeek;
    private DateClick dateClick;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Six rows of 44dp is the height requested in onMeasure; six rows fit any month, since 31 days
     * after 6 leading blanks need only 37 of the 42 cells.
     */
    private final int rowHeight;
    private final int slop;
    private float downX, downY;

    public MonthDateView(Context context) {
        this(context, null);
    }

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = dp(44);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics()));
        setToday();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void setToday() {
        Calendar c = Calendar.getInstance();
        mSelYear = c.get(Calendar.YEAR);
        mSelMonth = c.get(Calendar.MONTH);
        mSelDay = c.get(Calendar.DAY_OF_MONTH);
    }

    public int getmSelYear() {
        return mSelYear;
    }

    /** Counts from 0. */
    public int getmSelMonth() {
        return mSelMonth;
    }

    public int getmSelDay() {
        return mSelDay;
    }

    public void setTextView(TextView tvDate, TextView tvWeek) {
        this.tvDate = tvDate;
        this.tvWeek = tvWeek;
        updateText();
    }

    public void setDateClick(DateClick dateClick) {
        this.dateClick = dateClick;
    }

    /** The days of the shown month that get a dot; drawn after updateView. */
    public void setDaysHasThingList(List<Integer> days) {
        this.daysHasThingList = days;
    }

    public void updateView() {
        updateText();
        invalidate();
    }

    /** The previous month, keeping the day where the month has it. */
    public void onLeftClick() {
        moveMonth(-1);
    }

    public void onRightClick() {
        moveMonth(1);
    }

    public void setTodayToView() {
        setToday();
        updateView();
    }

    private void moveMonth(int delta) {
        Calendar c = firstOfMonth();
        c.add(Calendar.MONTH, delta);
        mSelYear = c.get(Calendar.YEAR);
        mSelMonth = c.get(Calendar.MONTH);
        // Clamps the day, so moving one month on from 31 March gives 30 April.
        mSelDay = Math.min(mSelDay, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        updateView();
    }

    private Calendar firstOfMonth() {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields, so only the date set next counts; starting at day
        // 1 keeps add(MONTH) from rolling over into the month after.
        c.clear();
        c.set(mSelYear, mSelMonth, 1);
        return c;
    }

    private void updateText() {
        if (tvDate != null) {
            tvDate.setText(mSelYear + "年" + (mSelMonth + 1) + "月");
        }
        if (tvWeek != null) {
            Calendar c = firstOfMonth();
            // Looks up the weekday of the selected day in the shown month; DAY_OF_WEEK runs from 1
            // (Sunday) to 7, hence the minus one into WEEK.
            c.set(Calendar.DAY_OF_MONTH, mSelDay);
            tvWeek.setText(WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is taken as given; the height asks for six rows, which resolveSize may shrink
        // or replace according to the parent's spec.
        setMeasuredDimension(width, resolveSize(rowHeight * 6, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Calendar c = firstOfMonth();
        // The number of blank cells before day 1: 0 when the month starts on a Sunday, 6 when it
        // starts on a Saturday.
        int first = c.get(Calendar.DAY_OF_WEEK) - 1;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();
        boolean thisMonth = today.get(Calendar.YEAR) == mSelYear && today.get(Calendar.MONTH) == mSelMonth;
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / 6f;
        float radius = Math.min(cellWidth, cellHeight) * 0.4f;
        for (int day = 1; day <= days; day++) {
            // For example, a month starting on Wednesday has first 3, so day 10 gets index 12,
            // which is column 5, row 1.
            int index = first + day - 1;
            float cx = (index % 7 + 0.5f) * cellWidth;
            float cy = (index / 7 + 0.5f) * cellHeight;
            int textColor = R.color.frame_text;
            if (day == mSelDay) {
                paint.setColor(getResources().getColor(R.color.frame_title_bg));
                canvas.drawCircle(cx, cy, radius, paint);
                textColor = R.color.frame_title_text;
            } else if (thisMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
                textColor = R.color.frame_mark;
            }
            paint.setColor(getResources().getColor(textColor));
            // Subtracting half of descent plus ascent centres the digits vertically on cy.
            canvas.drawText(String.valueOf(day), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
            if (daysHasThingList != null && daysHasThingList.contains(day)) {
                // On the selected day the dot takes the title text colour so that it shows on the
                // filled circle.
                paint.setColor(getResources().getColor(day == mSelDay ? R.color.frame_title_text : R.color.frame_mark));
                canvas.drawCircle(cx, cy + radius * 0.7f, dp(2), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on down is what makes the matching up event arrive here.
                return true;
            case MotionEvent.ACTION_UP:
                // A move past the slop in either direction is not treated as a tap.
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    clickAt(event.getX(), event.getY());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void clickAt(float x, float y) {
        int column = (int) (x / (getWidth() / 7f));
        int row = (int) (y / (getHeight() / 6f));
        Calendar c = firstOfMonth();
        // This is the inverse of the index in onDraw; for example, with first 3, a tap in row 1,
        // column 5 gives 7 + 5 - 3 + 1 = 10.
        int day = row * 7 + column - (c.get(Calendar.DAY_OF_WEEK) - 1) + 1;
        // Blank cells before day 1 or after the last day, and taps outside the columns, are
        // ignored without calling DateClick.
        if (column < 0 || column > 6 || day < 1 || day > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return;
        }
        mSelDay = day;
        updateView();
        if (dateClick != null) {
            dateClick.onClickOnDate();
        }
    }
}
