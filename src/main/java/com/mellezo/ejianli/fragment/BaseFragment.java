package com.mellezo.ejianli.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellezo.ejianli.ui.BaseFrame;

/**
 * Base of the app's fragments. initView builds the view, usually through createViewLoad or
 * createViewTitleAndLoad, which put the layout into the base frame (title bar and load states, as
 * in BaseActivity; here the title bar has no back button). initData runs once the view exists.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, BaseFrame.Callback {

    protected Context context;
    protected Activity activity;
    private BaseFrame frame;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public abstract View initView();

    public void initData() {
    }

    /** See BaseActivity.setViewLoad. */
    public View createViewLoad(int layoutRes, int titleViewId, int contentViewId) {
        frame = new BaseFrame(activity, layoutRes, false, false, titleViewId, contentViewId, this);
        return frame.root;
    }

    /** The layout under the base title bar, with the load states over the whole layout. */
    public View createViewTitleAndLoad(int layoutRes) {
        frame = new BaseFrame(activity, layoutRes, true, false, 0, 0, this);
        return frame.root;
    }

    public void setBaseTitle(String title) {
        if (frame != null) {
            frame.setTitle(title);
        }
    }

    /** Shows the left button as an image. */
    public void setLeft1Icon(int resId) {
        if (frame != null) {
            frame.setLeft1Icon(resId);
        }
    }

    /** Shows the right button as an image; 0 hides it. */
    public void setRight1ResouceId(int resId) {
        if (frame != null) {
            frame.setRight1ResouceId(resId);
        }
    }

    @Override
    public void onLeft1Click() {
    }

    @Override
    public void onRight1Click() {
    }

    @Override
    public void onRight2Click() {
    }

    /** Leaves the no-network state; fragments override it to fetch again. */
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

    /** The frame's own buttons; fragments pass their other views on here through super.onClick. */
    @Override
    public void onClick(View v) {
        if (frame != null) {
            frame.onClick(v);
        }
    }
}
