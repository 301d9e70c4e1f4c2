/*
 * Keeps a clear icon as the right compound drawable while the box holds text: a TextWatcher
 * toggles it after each change, and init sets it for any starting text. onTouchEvent treats a
 * release over a strip at the right edge, as wide as the icon, as a tap on it and empties the
 * text, which in turn hides the icon.
 */
package com.mellezo.ejianli.view.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * A search box that shows a clear mark at its right end while it holds text; tapping the mark
 * empties it.
 */
public class SearchClearEditText extends EditText {

    private Drawable clear;

    public SearchClearEditText(Context context) {
        super(context);
        init();
    }

    public SearchClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        clear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon side is 1.2 times the text size, e.g. 24 px for 20 px text; the bounds must be
        // set because setCompoundDrawables uses them as given.
        int size = (int) (getTextSize() * 1.2f);
        clear.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClear(s.length() > 0);
            }
        });
        showClear(length() > 0);
    }

    private void showClear(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        // The other three compound drawables are kept as they are.
        setCompoundDrawables(drawables[0], drawables[1], show ? clear : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the x position is tested, and only while the icon is shown; the strip runs from the
        // right padding edge inward by the icon width.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
