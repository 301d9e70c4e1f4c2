/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView, both driven by onTouchEvent.
 * The header's height is the pull state itself: dragging down at the top grows it, and on release
 * past headerContentHeight startRefresh holds it at that height and calls onRefresh, otherwise it
 * snaps back to 0. An upward pull at the end of the list adds up in pullUp; a release past the
 * same threshold, or a tap on the footer, calls startLoadMore. updateHeader and updateFooter
 * derive texts and visibility from the flags, so each flag change is followed by one of them.
 */
package com.mellezo.ejianli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellezo.R;

/**
 * A ListView with pull-down-to-refresh and pull-up (or tap the footer) to load more. Its header
 * row counts as position 0, so data rows start at position 1. The listener is told onRefresh or
 * onLoadMore; the caller ends them with stopRefresh and stopLoadMore, or with setPullLoadFinish
 * when there is no more to load.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger movement is divided by this before it grows the header or pullUp, so a 90 px drag
     * adds 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener listener;
    private LinearLayout header;
    private LinearLayout headerContent;
    private TextView headerText;
    private ProgressBar headerProgress;
    /**
     * The 56dp row height, also used as the release threshold for a load-more pull.
     */
    private int headerContentHeight;
    private LinearLayout footer;
    private LinearLayout footerContent;
    private TextView footerText;
    private ProgressBar footerProgress;
    /**
     * Makes sure the footer is added only on the first setAdapter call.
     */
    private boolean footerAdded;

    private boolean refreshEnabled = true;
    private boolean loadEnabled = false;
    private boolean refreshing;
    private boolean loading;
    /**
     * Set by setPullLoadFinish and cleared only by setPullLoadEnable(true); while set, the footer
     * shows the no-more text.
     */
    private boolean finished;
    /**
     * -1 means no gesture is tracked; the first MOVE then starts from its own position and gives
     * dy 0.
     */
    private float lastY = -1;
    /**
     * How far, already scaled, the user has pulled up at the end of the list; reset on DOWN and on
     * release.
     */
    private float pullUp;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        headerContentHeight = dp(56);
        header = new LinearLayout(context);
        // Keeps the row at the bottom of the header while the header is shorter than the row, so
        // the row slides into view as the header grows.
        header.setGravity(Gravity.BOTTOM);
        headerContent = row(context);
        headerProgress = (ProgressBar) headerContent.getChildAt(0);
        headerText = (TextView) headerContent.getChildAt(1);
        header.addView(headerContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, headerContentHeight));
        // Height 0 hides the header until the user pulls.
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // Not selectable; it still takes position 0.
        addHeaderView(header, null, false);

        footer = new LinearLayout(context);
        footerContent = row(context);
        footerProgress = (ProgressBar) footerContent.getChildAt(0);
        footerText = (TextView) footerContent.getChildAt(1);
        footer.addView(footerContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
        footer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        updateHeader();
        // With loadEnabled false at first, the footer row starts hidden.
        updateFooter();
    }

    /** A centred row of a small progress bar and a text. */
    private LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        ProgressBar progress = new ProgressBar(context);
        row.addView(progress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        TextView text = new TextView(context);
        text.setTextColor(getResources().getColor(R.color.frame_state_text));
        text.setPadding(dp(8), 0, 0, 0);
        row.addView(text);
        return row;
    }

    private int dp(int value) {
        // E.g. 56dp at density 2 gives 112 px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        // A running refresh keeps the header open until stopRefresh.
        if (!enable && !refreshing) {
            setHeaderHeight(0);
        }
        updateHeader();
    }

    /** Turning loading on also clears an earlier setPullLoadFinish. */
    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        if (enable) {
            finished = false;
        }
        updateFooter();
    }

    /** Ends a load-more and shows that there is nothing more to load. */
    public void setPullLoadFinish() {
        loading = false;
        finished = true;
        updateFooter();
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            setHeaderHeight(0);
            updateHeader();
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            updateFooter();
        }
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(headerContentHeight);
        updateHeader();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // A footer tap also comes here, so a second request during a load or refresh is ignored.
        if (!loadEnabled || loading || refreshing) {
            return;
        }
        loading = true;
        updateFooter();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int headerHeight() {
        return header.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) header.getLayoutParams();
        // Clamped because an upward drag subtracts from the height.
        params.height = Math.max(height, 0);
        header.setLayoutParams(params);
    }

    private void updateHeader() {
        headerContent.setVisibility(refreshEnabled || refreshing ? View.VISIBLE : View.INVISIBLE);
        headerProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        if (refreshing) {
            headerText.setText(R.string.frame_refreshing);
        } else if (headerHeight() > headerContentHeight) {
            headerText.setText(R.string.frame_release_refresh);
        } else {
            headerText.setText(R.string.frame_pull_refresh);
        }
    }

    private void updateFooter() {
        footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (loading) {
            footerText.setText(R.string.frame_loading);
        } else if (finished) {
            footerText.setText(R.string.frame_no_more);
        } else if (pullUp > headerContentHeight) {
            footerText.setText(R.string.frame_release_load);
        } else {
            footerText.setText(R.string.frame_load_more);
        }
        footerContent.setVisibility(loading || finished || loadEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Pulls the header only while position 0 is visible and either the header is
                // already open or the finger moves down, so dragging back up shrinks an open
                // header instead of scrolling.
                if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight() > 0 || dy > 0)) {
                    setHeaderHeight(headerHeight() + (int) (dy / PULL_RATIO));
                    updateHeader();
                    // Keeps the list at its top while the header grows.
                    setSelection(0);
                } else if (loadEnabled && !loading && getAdapter() != null
                        && getLastVisiblePosition() == getAdapter().getCount() - 1
                        && (pullUp > 0 || dy < 0)) {
                    // dy is negative when moving up, so subtracting adds; e.g. dy -36 adds 20, and
                    // the total never drops below 0.
                    pullUp = Math.max(pullUp - dy / PULL_RATIO, 0);
                    updateFooter();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // On release, a header pulled past its row starts a refresh; a shorter pull, or
                // one with refresh turned off, closes it.
                if (!refreshing && headerHeight() > 0) {
                    if (refreshEnabled && headerHeight() > headerContentHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                        updateHeader();
                    }
                }
                // pullUp is reset in both branches, so the next gesture starts from 0.
                if (pullUp > headerContentHeight) {
                    pullUp = 0;
                    startLoadMore();
                } else {
                    pullUp = 0;
                    updateFooter();
                }
                break;
        }
        // Passing every event on lets the ListView still scroll and handle clicks.
        return super.onTouchEvent(ev);
    }
}
