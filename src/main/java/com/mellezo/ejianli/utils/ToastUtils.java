/*
 * Shows short and long text toasts, and a centered toast whose view is built in code: a
 * translucent black box with a system icon above white text.
 */
package com.mellezo.ejianli.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 吐司提示
 */
public class ToastUtils {

    public static void shortgmsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void longmsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 带图标的提示，success 为 true 显示成功图标，否则显示失败图标
     */
    public static void imgmsg(Context context, String msg, boolean success) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Sizes are in dp scaled by screen density, e.g. 15 dp is 45 px at density 3.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (15 * density);
        layout.setPadding(padding, padding, padding, padding);
        // Alpha 0xcc is 204 of 255, about 80% opaque black.
        layout.setBackgroundColor(0xcc000000);
        ImageView icon = new ImageView(context);
        icon.setImageResource(success ? android.R.drawable.checkbox_on_background
                : android.R.drawable.ic_dialog_alert);
        layout.addView(icon);
        TextView text = new TextView(context);
        text.setText(msg);
        text.setTextColor(0xffffffff);
        text.setPadding(0, (int) (8 * density), 0, 0);
        layout.addView(text);
        // The built layout replaces the standard toast view, so msg shows only through the
        // TextView added here.
        toast.setView(layout);
        // Centered instead of the default position near the bottom.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
