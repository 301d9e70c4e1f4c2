package com.mellezo.ejianli.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ViewPager that the finger does not swipe; the screen turns its pages with setCurrentItem
 * from its own tab buttons.
 */
public class Content_NoSccrollViewPager extends MainViewPager {

    public Content_NoSccrollViewPager(Context context) {
        super(context);
    }

    public Content_NoSccrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
