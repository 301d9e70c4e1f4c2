/*
 * Builds five NumberPicker wheels in a row and keeps a Calendar in step with them. Any wheel
 * change rebuilds the calendar from all the wheels, fits the day range to the chosen month and
 * passes getTime() to the listener if one is set. The picker type only hides the hour and minute
 * wheels and picks the output pattern; the hidden wheels still feed the calendar.
 */
package com.mellezo.ejianli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Wheels for year, month, day, hour and minute, starting at the current time. Every change is
 * reported as text "yyyy年MM月dd日 HH:mm:ss" (seconds 00), or "yyyy年MM月dd日" when the picker
 * type is 2 (date only, no hour and minute wheels).
 */
public class TimePickerView extends LinearLayout {

    public interface OnTimeChangeListener {
        void getTime(String time);
    }

    /** Date and time. */
    private static final int TYPE_ALL = 1;
    /** Date only. */
    private static final int TYPE_DATE = 2;

    private final NumberPicker year, month, day, hour, minute;
    /**
     * Holds the selected moment; it starts at the current time and only changed() updates it.
     */
    private final Calendar calendar = Calendar.getInstance();
    private int type = TYPE_ALL;
    private OnTimeChangeListener listener;

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Zeroed once here; changed() never sets them, so the output always ends in :00.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int thisYear = calendar.get(Calendar.YEAR);
        // With current year Y, the wheel runs from Y-20 to Y+20, 41 values.
        year = wheel(thisYear - 20, thisYear + 20, thisYear);
        month = wheel(1, 12, calendar.get(Calendar.MONTH) + 1);
        // The first range is the current month's length; changed() resets it whenever year or
        // month moves.
        day = wheel(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        hour = wheel(0, 23, calendar.get(Calendar.HOUR_OF_DAY));
        minute = wheel(0, 59, calendar.get(Calendar.MINUTE));
    }

    private NumberPicker wheel(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Keeps focus off the wheel's inner text field.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Two digits, so 5 shows as 05.
                return String.format(Locale.CHINA, "%02d", value);
            }
        });
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                changed();
            }
        });
        // Zero width with weight 1 shares the row equally among the visible wheels.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** 2 shows the date only; any other type shows date and time. */
    public void setPickerType(int type) {
        this.type = type;
        int visibility = type == TYPE_DATE ? GONE : VISIBLE;
        hour.setVisibility(visibility);
        minute.setVisibility(visibility);
    }

    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        this.listener = listener;
    }

    /** The time shown now, in the text form the listener gets. */
    public String getTime() {
        String pattern = type == TYPE_DATE ? "yyyy年MM月dd日" : "yyyy年MM月dd日 HH:mm:ss";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
    }

    private void changed() {
        // Day goes to 1 first so a shorter month cannot roll over: from 31 January, setting
        // February with day 31 would land in March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year.getValue());
        calendar.set(Calendar.MONTH, month.getValue() - 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setMaxValue(maxDay);
        // With February of a leap year chosen and the day wheel at 31, the maximum becomes 29 and
        // the day is 29.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), maxDay));
        calendar.set(Calendar.HOUR_OF_DAY, hour.getValue());
        calendar.set(Calendar.MINUTE, minute.getValue());
        if (listener != null) {
            listener.getTime(getTime());
        }
    }
}
