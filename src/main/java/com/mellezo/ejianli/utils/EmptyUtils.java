/*
 * Reports whether a value is null or holds nothing: a zero-length String, array, Collection, Map
 * or Android sparse array. Any other non-null object counts as non-empty, and isNotEmpty is simply
 * its negation.
 */
package com.mellezo.ejianli.utils;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 对象判空工具类
 */
public class EmptyUtils {

    private EmptyUtils() {
        // Throwing also blocks reflective construction of this static-only helper.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 判断对象是否为Empty(null或元素为0)<br>
     * 支持类型：String, Collection, Map, 数组, SparseArray系列
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }

        // Only String is length-checked; an empty StringBuilder or other CharSequence counts as
        // non-empty.
        if ((obj instanceof String) && (obj.toString().length() == 0)) {
            return true;
        }

        // Array.getLength handles primitive arrays as well as object arrays.
        if (obj.getClass().isArray() && Array.getLength(obj) == 0) {
            return true;
        }

        if (obj instanceof Collection && ((Collection) obj).isEmpty()) {
            return true;
        }

        if (obj instanceof Map && ((Map) obj).isEmpty()) {
            return true;
        }

        if (obj instanceof SparseArray && ((SparseArray) obj).size() == 0) {
            return true;
        }

        if (obj instanceof SparseBooleanArray && ((SparseBooleanArray) obj).size() == 0) {
            return true;
        }

        if (obj instanceof SparseIntArray && ((SparseIntArray) obj).size() == 0) {
            return true;
        }

        // SparseLongArray exists from API 18; the version test comes first so older devices never
        // touch that class.
        if (Build.VERSION.SDK_INT >= 18 && obj instanceof SparseLongArray && ((SparseLongArray) obj).size() == 0) {
            return true;
        }

        return false;
    }

    /**
     * 判断对象是否为NotEmpty(!null或元素>0)<br>
     * 支持类型：String, Collection, Map, 数组, SparseArray系列
     */
    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

}
