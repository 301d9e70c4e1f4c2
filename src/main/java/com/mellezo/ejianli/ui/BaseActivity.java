package com.mellezo.ejianli.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the app's screens. A screen sets its layout through one of the setView methods, which
 * put it into the base frame: the base title bar (back, title, two right buttons) and the load
 * states (loading, no data, no network with a reload button). Screens that call setContentView
 * themselves get neither.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener, BaseFrame.Callback {

    protected Context context = this;
    private BaseFrame frame;

    /**
     * The layout with its own title (titleViewId, 0 if none) and no base title bar; the load
     * states cover contentViewId, or everything below the title when it is 0.
     */
    public void setViewLoad(int layoutRes, int titleViewId, int contentViewId) {
        setFrame(new BaseFrame(this, layoutRes, false, false, titleViewId, contentViewId, this));
    }

    /** The layout under the base title bar, with the load states over the whole layout. */
    public void setViewTitleAndLoad(int layoutRes) {
        setFrame(new BaseFrame(this, layoutRes, true, true, 0, 0, this));
    }

    /** The layout under the base title bar, for screens that show no load states. */
    public void setViewTitle(int layoutRes) {
        setViewTitleAndLoad(layoutRes);
    }

    private void setFrame(BaseFrame frame) {
        this.frame = frame;
        setContentView(frame.root);
    }

    public void setBaseTitle(String title) {
        if (frame != null) {
            frame.setTitle(title);
        }
    }

    /** Activity.setTitle also names the base title bar. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        setBaseTitle(title == null ? null : title.toString());
    }

    /** Colours the base title; takes a colour resource. */
    @Override
    public void setTitleColor(int colorRes) {
        if (frame != null) {
            frame.setTitleColor(getResources().getColor(colorRes));
        }
    }

    public void setLeft1Icon(int resId) {
        if (frame != null) {
            frame.setLeft1Icon(resId);
        }
    }

    public void setRight1Text(String text) {
        if (frame != null) {
            frame.setRight1Text(text);
        }
    }

    /** Shows the right button as an image; 0 hides it. */
    public void setRight1ResouceId(int resId) {
        if (frame != null) {
            frame.setRight1ResouceId(resId);
        }
    }

    public void setRight2Text(String text) {
        if (frame != null) {
            frame.setRight2Text(text);
        }
    }

    /** The left button goes back. */
    @Override
    public void onLeft1Click() {
        finish();
    }

    @Override
    public void onRight1Click() {
    }

    @Override
    public void onRight2Click() {
    }

    /** Leaves the no-network state; screens override it to fetch again. */
    @Override
    public void onReloadClick() {
        loadSuccess();
    }

    public void loadStart() {
        if (frame != null) {
            frame.loadStart();
        }
    }

    public void loadSuccess() {
        if (frame != null) {
            frame.loadSuccess();
        }
    }

    public void loadNoData() {
        if (frame != null) {
            frame.loadNoData();
        }
    }

    public void loadNonet() {
        if (frame != null) {
            frame.loadNonet();
        }
    }

    /** The frame's own buttons; screens pass their other views on here through super.onClick. */
    @Override
    public void onClick(View v) {
        if (frame != null) {
            frame.onClick(v);
        }
    }
}
