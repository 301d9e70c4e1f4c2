/*
 * Marks one view of a group as selected and recolors the TextViews among them.
 */
package com.mellezo.ejianli.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * 一组按钮中的单选：选中的 view 设为 selected 并用 selectedColor，其余恢复 normalColor
 */
public class SelectedViewUtil {

    /**
     * @param selectedView 选中的 view，为 null 时全部取消选中
     */
    public static void selectedView(Context context, View selectedView, List<View> views,
                                    int selectedColor, int normalColor) {
        for (View view : views) {
            // Compared by reference; a view that is not in the list selects nothing, just like
            // null.
            boolean selected = view == selectedView;
            view.setSelected(selected);
            // Only TextViews, buttons included, get a color; the colors are resource ids resolved
            // through the context.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(context.getResources().getColor(selected ? selectedColor : normalColor));
            }
        }
    }
}
