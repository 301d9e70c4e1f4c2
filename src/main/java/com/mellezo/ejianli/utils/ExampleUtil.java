/*
 * Checks a push tag or alias against one whitelist pattern; an empty string fails, since the
 * pattern needs at least one character.
 */
package com.mellezo.ejianli.utils;

import java.util.regex.Pattern;

/**
 * 极光推送的 tag / alias 校验
 */
public class ExampleUtil {

    /**
     * 只允许字母、数字、下划线、汉字和 @!#$&*+=.|
     */
    public static boolean isValidTagAndAlias(String s) {
        return Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$").matcher(s).matches();
    }
}
