package com.mellezo.ejianli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * A list row of a content view with a menu view hidden on its right. Swiping the row left in a
 * SwipeListView (or MySwipeListView) shows the menu; swiping right or tapping the content hides
 * it. Child views are found through the row as usual.
 */
public class SwipeItemLayout extends ViewGroup {

    private static final int DURATION = 250;

    private View contentView;
    private View menuView;
    private Interpolator closeInterpolator;
    private Interpolator openInterpolator;
    private Scroller scroller;

    public SwipeItemLayout(View contentView, View menuView, Interpolator closeInterpolator,
                           Interpolator openInterpolator) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menuView = menuView;
        this.closeInterpolator = closeInterpolator;
        this.openInterpolator = openInterpolator;
        addView(contentView);
        addView(menuView);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
    }

    /** From XML the first child is the content and the second the menu. */
    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
        menuView = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutParams params = contentView.getLayoutParams();
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, params.height));
        int height = contentView.getMeasuredHeight();
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        contentView.layout(0, 0, width, height);
        menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
    }

    public boolean isOpen() {
        return getScrollX() > 0;
    }

    /** Shows the menu so far that the row is offset by x pixels, within 0 and the menu width. */
    void swipeTo(int x) {
        if (scroller != null) {
            scroller.forceFinished(true);
        }
        scrollTo(Math.max(0, Math.min(x, menuView.getMeasuredWidth())), 0);
    }

    /** After a swipe: opens when more than half of the menu shows, else closes. */
    void settle() {
        if (getScrollX() > menuView.getMeasuredWidth() / 2) {
            open();
        } else {
            close();
        }
    }

    public void open() {
        smoothScrollTo(menuView.getMeasuredWidth(), openInterpolator);
    }

    public void close() {
        smoothScrollTo(0, closeInterpolator);
    }

    private void smoothScrollTo(int x, Interpolator interpolator) {
        scroller = new Scroller(getContext(), interpolator);
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller != null && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    /**
     * The touch handling of a list of these rows: a sideways drag moves the row under the finger,
     * a touch elsewhere closes an open row, a tap on an open row's content only closes it.
     */
    static class Tracker {
        private final ListView list;
        private final int slop;
        private float downX, downY;
        private int startX;
        private SwipeItemLayout item;
        private boolean swiping;
        private boolean swallow;

        Tracker(ListView list) {
            this.list = list;
            this.slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
        }

        boolean isSwiping() {
            return swiping;
        }

        /** True when the list should take the gesture from its rows. */
        boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    swiping = false;
                    swallow = false;
                    item = itemAt((int) downX, (int) downY);
                    for (int i = 0; i < list.getChildCount(); i++) {
                        View child = list.getChildAt(i);
                        if (child != item && child instanceof SwipeItemLayout
                                && ((SwipeItemLayout) child).isOpen()) {
                            ((SwipeItemLayout) child).close();
                        }
                    }
                    if (item != null) {
                        startX = item.getScrollX();
                        if (item.isOpen() && downX < item.getWidth() - item.getScrollX()) {
                            item.close();
                            swallow = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    startSwipe(ev);
                    break;
            }
            return swallow || swiping;
        }

        /** True when the event was used here and the list must not see it. */
        boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    startSwipe(ev);
                    if (swiping) {
                        item.swipeTo(startX - (int) (ev.getX() - downX));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (swiping) {
                        item.settle();
                        swiping = false;
                        return true;
                    }
                    if (swallow) {
                        swallow = false;
                        return true;
                    }
                    break;
            }
            return swallow || swiping;
        }

        private void startSwipe(MotionEvent ev) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (!swiping && !swallow && item != null && Math.abs(dx) > slop
                    && Math.abs(dx) > Math.abs(dy)) {
                swiping = true;
                list.requestDisallowInterceptTouchEvent(true);
            }
        }

        private SwipeItemLayout itemAt(int x, int y) {
            int position = list.pointToPosition(x, y);
            if (position == AbsListView.INVALID_POSITION) {
                return null;
            }
            View child = list.getChildAt(position - list.getFirstVisiblePosition());
            return child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
        }
    }
}
