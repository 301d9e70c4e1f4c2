/*
 * Offers the same seconds-based conversions as TimeTools, with the pattern always given by the
 * caller and times in the phone's default zone.
 */
package com.mellezo.ejianli.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 统计界面用的时间工具，时间戳为秒
 */
public class TimeUtil {

    public static final String BAR_YMD = "yyyy-MM-dd";
    public static final String ZI_YMD = "yyyy年MM月dd日";

    public static String getCurTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * 按 pattern 解析文本，得到秒级时间戳文本；解析不了返回 null
     */
    public static String createTime(String time, String pattern) {
        try {
            // Division truncates, so any milliseconds in the parsed time are dropped.
            return String.valueOf(new SimpleDateFormat(pattern).parse(time).getTime() / 1000);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 秒级时间戳按 pattern 格式化
     */
    public static String parseTime(String seconds, String pattern) {
        // Null or non-numeric seconds throw NumberFormatException rather than giving null.
        return new SimpleDateFormat(pattern).format(new Date(Long.valueOf(seconds) * 1000));
    }
}
