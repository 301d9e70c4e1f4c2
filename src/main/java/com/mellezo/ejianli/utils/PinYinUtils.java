/*
 * Converts Chinese text to uppercase pinyin with one lazily created ICU transliterator, used for
 * grouping contacts by initial.
 */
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
            // Han-Latin gives pinyin with tone marks, and Latin-ASCII strips the marks.
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text).replace(" ", "").toUpperCase();
    }

    /**
     * 拼音的首字母，用作通讯录分组；没有拼音时为空串
     */
    public static String getFirstLetter(String text) {
        String pinyin = getPinYin(text);
        // For "张三" this is "Z"; empty text gives "".
        return pinyin.length() > 0 ? pinyin.substring(0, 1) : "";
    }
}
