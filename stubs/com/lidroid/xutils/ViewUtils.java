// Stands in for xUtils 2's ViewUtils: fills the @ViewInject fields of a handler with views found by id.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    public static void inject(Object handler, Activity activity) {
        inject(handler, activity.getWindow().getDecorView());
    }

    public static void inject(Object handler, View view) {
        for (Field field : handler.getClass().getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject != null) {
                field.setAccessible(true);
                try {
                    field.set(handler, view.findViewById(viewInject.value()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
