package com.mellezo.ejianli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An XListView (pull to refresh, load more, header row at position 0) of SwipeItemLayout rows:
 * swiping a row left shows its menu.
 */
public class MySwipeListView extends XListView {

    private final SwipeItemLayout.Tracker tracker = new SwipeItemLayout.Tracker(this);

    public MySwipeListView(Context context) {
        super(context);
    }

    public MySwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return tracker.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasSwiping = tracker.isSwiping();
        if (tracker.onTouchEvent(ev)) {
            if (!wasSwiping && tracker.isSwiping()) {
                // The list had the gesture so far; it lets go of it (no click, no press).
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
