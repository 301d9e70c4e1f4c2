/*
 * Lays out a round menu with two groups of children: the views inflated from XML are centre views,
 * stacked in the middle, and the views added by setMenuItemIconsAndTexts are items spaced evenly
 * on a ring. centerCount, taken once in onFinishInflate, divides the two groups. Centre views
 * report clicks through itemCenterClick and items through itemClick with their index, in each case
 * only when a listener is set.
 */
package com.mellezo.ejianli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellezo.R;

/**
 * Menu items set round a circle, starting at the top and going clockwise. The children declared
 * in XML (the centre view) stay first and sit in the middle; the items follow them, each a
 * LinearLayout of [ImageView, TextView].
 */
public class CircleMenuLayout extends ViewGroup {

    public interface OnMenuItemClickListener {
        void itemClick(View view, int pos);

        void itemCenterClick(View view);
    }

    /**
     * Count of leading children that are centre views; every child from this index on is a menu
     * item.
     */
    private int centerCount;
    private OnMenuItemClickListener listener;

    public CircleMenuLayout(Context context) {
        super(context);
    }

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Counted before any item is added, so only the children present at inflation count as
        // centre views.
        centerCount = getChildCount();
        for (int i = 0; i < centerCount; i++) {
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.itemCenterClick(v);
                    }
                }
            });
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /** Replaces the items: one per icon and text at the same index. */
    public void setMenuItemIconsAndTexts(int[] icons, String[] texts) {
        // Removes only the old items and keeps the centre views; texts sets the item count, and
        // icons needs at least as many entries.
        removeViews(centerCount, getChildCount() - centerCount);
        for (int i = 0; i < texts.length; i++) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(icons[i]);
            item.addView(icon);
            TextView text = new TextView(getContext());
            text.setText(texts[i]);
            text.setTextColor(getResources().getColor(R.color.frame_text));
            text.setGravity(Gravity.CENTER);
            item.addView(text);
            // Copied into a final local so each listener reports its own index.
            final int pos = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.itemClick(v, pos);
                    }
                }
            });
            addView(item);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
        }
        // Items get at most a quarter of the side and centre views a third: with a 400 px side,
        // 100 and 133.
        int itemSpec = MeasureSpec.makeMeasureSpec(size / 4, MeasureSpec.AT_MOST);
        int centerSpec = MeasureSpec.makeMeasureSpec(size / 3, MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            int spec = i < centerCount ? centerSpec : itemSpec;
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        int size = Math.min(getWidth(), getHeight());
        for (int i = 0; i < centerCount; i++) {
            place(getChildAt(i), cx, cy);
        }
        int count = getChildCount() - centerCount;
        // Ring radius is 3/8 of the side: for 400 px, 200 - 50 = 150, leaving 50 px to the edge,
        // half of a 100 px item.
        int radius = size / 2 - size / 8;
        for (int i = 0; i < count; i++) {
            // Starts at -90°, the top, and turns clockwise because screen y grows downward; 4
            // items land at top, right, bottom, left.
            double angle = Math.toRadians(-90 + 360.0 * i / count);
            place(getChildAt(centerCount + i), cx + (int) (radius * Math.cos(angle)),
                    cy + (int) (radius * Math.sin(angle)));
        }
    }

    private void place(View child, int x, int y) {
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        // Centres the child on (x, y) at its measured size; adding w back after halving keeps odd
        // sizes exact.
        child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
    }
}
