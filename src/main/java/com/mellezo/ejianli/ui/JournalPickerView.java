/*
 * A NumberPicker whose values are the indexes 0 to size-1 of a string list, shown as those
 * strings; its change listener maps the new index back to its string for the select listener.
 */
package com.mellezo.ejianli.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A wheel over a list of texts (years, months); turning it reports the text now selected.
 */
public class JournalPickerView extends NumberPicker {

    public interface onSelectListener {
        void onSelect(String text);
    }

    private List<String> data;
    private onSelectListener listener;

    public JournalPickerView(Context context) {
        this(context, null);
    }

    public JournalPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the inner text field from taking focus, so the value changes only by turning the
        // wheel.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // The wheel stops at the first and last item instead of wrapping.
        setWrapSelectorWheel(false);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    // newVal is an index into data, so setData must be called before the wheel can
                    // turn.
                    listener.onSelect(data.get(newVal));
                }
            }
        });
    }

    public void setData(List<String> data) {
        this.data = data;
        // The old array is dropped before the range changes, so it is never paired with a range it
        // does not fit.
        setDisplayedValues(null);
        setMinValue(0);
        // 12 months give the range 0 to 11; an empty list gives the single value 0 and no
        // displayed texts.
        setMaxValue(Math.max(data.size() - 1, 0));
        setDisplayedValues(data.isEmpty() ? null : data.toArray(new String[data.size()]));
    }

    /** Shows the text at this index of the data. */
    public void setSelected(int index) {
        // NumberPicker keeps the value in range and does not call the change listener for this, so
        // the select listener is not told.
        setValue(index);
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }
}
