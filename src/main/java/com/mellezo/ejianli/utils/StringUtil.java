package com.mellezo.ejianli.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null、空白或 "null"(拼接 null 得到的文本)都算空
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    /**
     * 地址中的文件名，如 http://host/a/b.doc 得到 b.doc
     */
    public static String getHtmlName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }
}
