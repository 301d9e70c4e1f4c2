/*
 * Wraps a screen's layout in a vertical LinearLayout: an inflated title bar on top, then a
 * FrameLayout body that fills the rest and stacks the layout under the load-state layer. The six
 * clickable views all report to this object, which forwards each click to the matching Callback
 * hook. The load methods choose which state view shows and whether the layer is visible. The body
 * reads that visibility on every layout pass and, while it is visible, re-measures the layer and
 * places it over an area worked out from the title and content view ids, which are looked up
 * inside the layout.
 */
package com.mellezo.ejianli.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellezo.R;

/**
 * The frame that BaseActivity and BaseFragment put around a screen's layout: the base title bar
 * (left button, title, two right buttons) and the load states (loading, no data, no network with
 * a reload button). The load states lie over the content view; when there is none, or it sits in
 * the layout's own title, they lie over everything below that title.
 */
public class BaseFrame implements View.OnClickListener {

    /** The hooks the frame's buttons call. */
    public interface Callback {
        void onLeft1Click();

        void onRight1Click();

        void onRight2Click();

        void onReloadClick();
    }

    /**
     * Top of the frame's tree, holding the title bar and the body; the inflated layout sits two
     * levels below it.
     */
    public final View root;
    private final Callback callback;
    private final View titleBar;
    private final TextView tvLeft1, tvTitle, tvRight1, tvRight2;
    private final ImageView ivLeft1, ivRight1;
    /**
     * states is the layer inflated from frame_load; loading, noData and noNet are looked up inside
     * it, and showState keeps exactly one of them visible. reload is the button inside it.
     */
    private final View states, loading, noData, noNet, reload;
    private final View content;
    /**
     * Looked up inside content on every layout pass rather than once, so the covered area follows
     * views that are laid out, shown or hidden later; 0 skips the lookup.
     */
    private final int titleViewId, contentViewId;

    /**
     * @param withTitle     shows the base title bar above the layout
     * @param withBack      shows the left back text (activities) before any setLeft1Icon
     * @param titleViewId   the layout's own title view, 0 if none
     * @param contentViewId the view the load states cover, 0 for the whole layout
     */
    public BaseFrame(Context context, int layoutRes, boolean withTitle, boolean withBack,
                     int titleViewId, int contentViewId, Callback callback) {
        this.callback = callback;
        this.titleViewId = titleViewId;
        this.contentViewId = contentViewId;
        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout frame = new LinearLayout(context);
        frame.setOrientation(LinearLayout.VERTICAL);
        // Passing frame as parent with attachToRoot false applies the root tag's layout params
        // without adding the view; the explicit addView follows.
        titleBar = inflater.inflate(R.layout.frame_title, frame, false);
        frame.addView(titleBar);
        // GONE rather than INVISIBLE, so a hidden bar takes no height and the body starts at the
        // top.
        titleBar.setVisibility(withTitle ? View.VISIBLE : View.GONE);

        Body body = new Body(context);
        // Height 0 with weight 1: the body gets all the height the title bar leaves.
        frame.addView(body, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The content is added before the states layer, so FrameLayout draws the layer on top of
        // it.
        content = inflater.inflate(layoutRes, body, false);
        body.addView(content);
        states = inflater.inflate(R.layout.frame_load, body, false);
        body.addView(states);
        root = frame;

        tvLeft1 = (TextView) titleBar.findViewById(R.id.frame_left1_text);
        ivLeft1 = (ImageView) titleBar.findViewById(R.id.frame_left1_icon);
        tvTitle = (TextView) titleBar.findViewById(R.id.frame_title);
        tvRight1 = (TextView) titleBar.findViewById(R.id.frame_right1_text);
        ivRight1 = (ImageView) titleBar.findViewById(R.id.frame_right1_icon);
        tvRight2 = (TextView) titleBar.findViewById(R.id.frame_right2_text);
        loading = states.findViewById(R.id.frame_loading);
        noData = states.findViewById(R.id.frame_no_data);
        noNet = states.findViewById(R.id.frame_no_net);
        reload = states.findViewById(R.id.frame_reload);
        // Only the starting state; setLeft1Icon later hides this text and shows the icon instead.
        tvLeft1.setVisibility(withBack ? View.VISIBLE : View.GONE);

        // The text and icon of a slot both get this listener; onClick tells them apart by
        // identity.
        tvLeft1.setOnClickListener(this);
        ivLeft1.setOnClickListener(this);
        tvRight1.setOnClickListener(this);
        ivRight1.setOnClickListener(this);
        tvRight2.setOnClickListener(this);
        reload.setOnClickListener(this);
    }

    /** Calls the hook of the frame's own button; other views are left to the screen. */
    @Override
    public void onClick(View v) {
        // Reference comparison, so a slot's text and icon share one hook, whichever of them is
        // showing.
        if (v == tvLeft1 || v == ivLeft1) {
            callback.onLeft1Click();
        } else if (v == tvRight1 || v == ivRight1) {
            callback.onRight1Click();
        } else if (v == tvRight2) {
            callback.onRight2Click();
        } else if (v == reload) {
            callback.onReloadClick();
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setTitleColor(int color) {
        tvTitle.setTextColor(color);
    }

    public void setLeft1Icon(int resId) {
        ivLeft1.setImageResource(resId);
        ivLeft1.setVisibility(View.VISIBLE);
        tvLeft1.setVisibility(View.GONE);
    }

    /**
     * The text and icon of the right1 slot exclude each other; whichever of setRight1Text and
     * setRight1ResouceId runs last decides which shows.
     */
    public void setRight1Text(String text) {
        tvRight1.setText(text);
        tvRight1.setVisibility(View.VISIBLE);
        ivRight1.setVisibility(View.GONE);
    }

    /** 0 hides the right button. */
    public void setRight1ResouceId(int resId) {
        tvRight1.setVisibility(View.GONE);
        if (resId == 0) {
            // Clearing the drawable releases the old image instead of only hiding it.
            ivRight1.setImageDrawable(null);
            ivRight1.setVisibility(View.GONE);
        } else {
            ivRight1.setImageResource(resId);
            ivRight1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Right2 has only a text view, and no method here hides it again once it is shown.
     */
    public void setRight2Text(String text) {
        tvRight2.setText(text);
        tvRight2.setVisibility(View.VISIBLE);
    }

    public void loadStart() {
        showState(loading);
    }

    public void loadSuccess() {
        // Only the layer is hidden; its child states keep their visibility until the next
        // showState resets all three.
        states.setVisibility(View.GONE);
    }

    public void loadNoData() {
        showState(noData);
    }

    public void loadNonet() {
        showState(noNet);
    }

    private void showState(View state) {
        // Example: showState(noNet) sets loading and noData to GONE and noNet to VISIBLE, then
        // shows the layer, so a state shown earlier never stays under the new one.
        loading.setVisibility(state == loading ? View.VISIBLE : View.GONE);
        noData.setVisibility(state == noData ? View.VISIBLE : View.GONE);
        noNet.setVisibility(state == noNet ? View.VISIBLE : View.GONE);
        states.setVisibility(View.VISIBLE);
    }

    /** Holds the layout and, above it, the load states placed over the covered area. */
    private class Body extends FrameLayout {

        Body(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // FrameLayout first lays out both children, with the layer over the whole body by its
            // own params; the lines after this override the layer's position.
            super.onLayout(changed, left, top, right, bottom);
            // A GONE layer needs no area, and returning here also skips the view lookups.
            if (states.getVisibility() == View.GONE) {
                return;
            }
            Rect area = coveredArea();
            // Measuring again with EXACTLY before layout makes the layer's children fit the
            // covered rectangle instead of the whole body they were first measured against.
            states.measure(MeasureSpec.makeMeasureSpec(area.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(area.height(), MeasureSpec.EXACTLY));
            states.layout(area.left, area.top, area.right, area.bottom);
        }

        private Rect coveredArea() {
            // Starts as the whole body in its own coordinates and is used as is when neither rule
            // below applies.
            Rect area = new Rect(0, 0, getWidth(), getHeight());
            View title = titleViewId == 0 ? null : content.findViewById(titleViewId);
            View target = contentViewId == 0 ? null : content.findViewById(contentViewId);
            // The content view is used only when it is visible, has been laid out with a size, and
            // is neither the title view nor inside it, since covering it would hide the title.
            if (target != null && target.getVisibility() == View.VISIBLE && !isInside(target, title)
                    && target.getWidth() > 0 && target.getHeight() > 0) {
                Rect rect = new Rect(0, 0, target.getWidth(), target.getHeight());
                // Maps the content view's bounds from its own coordinates into the body's, through
                // every parent between them.
                offsetDescendantRectToMyCoords(target, rect);
                // Clips to the body. Example: a 1080x1700 body with the content view from top 200
                // to bottom 2000 gives 0,200,1080,1700. With no overlap, the title rule runs on
                // the whole body.
                if (area.intersect(rect)) {
                    return area;
                }
                area.set(0, 0, getWidth(), getHeight());
            }
            if (title != null && title.getVisibility() == View.VISIBLE) {
                Rect rect = new Rect(0, 0, title.getWidth(), title.getHeight());
                offsetDescendantRectToMyCoords(title, rect);
                // The area starts at the title's bottom, kept between 0 and the area's bottom.
                // With a body height of 1700: a title bottom of 150 gives top 150, -40 (scrolled
                // up) gives 0, and 1800 gives 1700, an empty area.
                area.top = Math.min(Math.max(rect.bottom, 0), area.bottom);
            }
            return area;
        }

        private boolean isInside(View view, View ancestor) {
            // Walks up from view through its parents and returns true when ancestor is view or one
            // of them. A null ancestor, or reaching a parent that is not a View, such as the
            // window root, ends in false.
            while (ancestor != null && view != null) {
                if (view == ancestor) {
                    return true;
                }
                ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
            return false;
        }
    }
}
