/*
 * Converts between server timestamps in whole seconds and formatted text. Formatters are created
 * per call with the phone's default locale and time zone, so text and timestamps follow the
 * phone's zone. parseTime with a pattern is the shared path for the fixed-format helpers.
 */
package com.mellezo.ejianli.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具。服务器的时间都是秒级时间戳文本。
 */
public class TimeTools {

    public static final String SLASH_YMD = "yyyy/MM/dd";
    public static final String ZI_YMD = "yyyy年MM月dd日";
    public static final String ZI_YMD_HM = "yyyy年MM月dd日 HH:mm";
    /** getCurTime、parseTime、createTime 使用的格式，也是时间选择器给出的格式 */
    private static final String ZI_YMD_HMS = "yyyy年MM月dd日 HH:mm:ss";

    /**
     * 当前时间，如 2017年03月08日 09:05:30
     */
    public static String getCurTime() {
        return new SimpleDateFormat(ZI_YMD_HMS).format(new Date());
    }

    /**
     * "yyyy年MM月dd日 HH:mm:ss" 文本转秒级时间戳，解析不了返回 null
     */
    public static String createTime(String time) {
        try {
            // Milliseconds divided by 1000; the format has whole seconds, so nothing is lost.
            return String.valueOf(new SimpleDateFormat(ZI_YMD_HMS).parse(time).getTime() / 1000);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 秒级时间戳转 "yyyy年MM月dd日 HH:mm:ss"
     */
    public static String parseTime(String seconds) {
        return parseTime(seconds, ZI_YMD_HMS);
    }

    /**
     * 秒级时间戳按 pattern 格式化
     */
    public static String parseTime(String seconds, String pattern) {
        // Seconds times 1000 gives the milliseconds Date needs; null or non-numeric text throws
        // NumberFormatException.
        return new SimpleDateFormat(pattern).format(new Date(Long.valueOf(seconds) * 1000));
    }

    /** 秒级时间戳转 "HH:mm" */
    public static String parseTimeS(String seconds) {
        return parseTime(seconds, "HH:mm");
    }

    /** 秒级时间戳转 "yyyy-MM-dd" */
    public static String parseTimeYmd(String seconds) {
        return parseTime(seconds, "yyyy-MM-dd");
    }

    /** 秒级时间戳转 "MM-dd HH:mm" */
    public static String parseTimeMD_HM(String seconds) {
        return parseTime(seconds, "MM-dd HH:mm");
    }

    /**
     * 按 format 解析日期文本，得到秒级时间戳；解析不了返回 null
     */
    public static Long date2TimeStamp(String date, String format) {
        try {
            // Parsing is lenient by default, so an out-of-range month such as 13 rolls over into
            // the next year instead of failing; a null date throws.
            return new SimpleDateFormat(format).parse(date).getTime() / 1000;
        } catch (ParseException e) {
            return null;
        }
    }
}
