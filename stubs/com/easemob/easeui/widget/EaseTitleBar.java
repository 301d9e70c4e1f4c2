// Stand-in for the EaseUI 2.x class EaseTitleBar: back button, title and right image, built in code.
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EaseTitleBar extends RelativeLayout {
    protected TextView leftLayout;
    protected TextView titleView;
    protected ImageView rightLayout;

    public EaseTitleBar(Context context) {
        this(context, null);
    }

    public EaseTitleBar(Context context, AttributeSet attrs) {
        // Built in code and reading none of the layout's title, image or background attributes,
        // unlike EaseUI's bar, so the title comes only from setTitle and the right image only from
        // setRightImageResource.
        super(context, attrs);
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        leftLayout = new TextView(context);
        leftLayout.setText("<");
        leftLayout.setTextSize(20);
        leftLayout.setGravity(Gravity.CENTER);
        LayoutParams leftParams = new LayoutParams(height, height);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftLayout, leftParams);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setSingleLine();
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);
        rightLayout = new ImageView(context);
        rightLayout.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams rightParams = new LayoutParams(height, height);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightLayout, rightParams);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setRightLayoutClickListener(OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    public void setRightImageResource(int resId) {
        rightLayout.setImageResource(resId);
    }
}
