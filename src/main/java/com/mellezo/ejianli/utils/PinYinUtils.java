package com.mellezo.ejianli.utils;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音(通讯录按首字母分组)
 */
public class PinYinUtils {

    private static Transliterator transliterator;

    /**
     * 大写、无声调、无空格的拼音，如 "张三" 得到 "ZHANGSAN"；其它字符原样保留
     */
    public static String getPinYin(String text) {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text).replace(" ", "").toUpperCase();
    }
}
