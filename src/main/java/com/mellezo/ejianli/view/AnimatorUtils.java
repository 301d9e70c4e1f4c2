/*
 * Builds PropertyValuesHolder objects for a view's rotation, translationX and translationY, each
 * animating through the given float values in order.
 */
package com.mellezo.ejianli.view;

import android.animation.PropertyValuesHolder;

/**
 * 菜单展开/收起动画的属性
 */
public class AnimatorUtils {

    public static PropertyValuesHolder rotation(float... values) {
        // The name must match a View setter, here setRotation, so values are in degrees.
        return PropertyValuesHolder.ofFloat("rotation", values);
    }

    public static PropertyValuesHolder translationX(float... values) {
        return PropertyValuesHolder.ofFloat("translationX", values);
    }

    public static PropertyValuesHolder translationY(float... values) {
        return PropertyValuesHolder.ofFloat("translationY", values);
    }
}
