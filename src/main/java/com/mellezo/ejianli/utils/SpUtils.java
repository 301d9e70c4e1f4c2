/*
 * Wraps the one private preferences file named ejianli. Each getInstance call builds a new wrapper
 * over the application context's preferences, so instances share data, not state. Writes commit
 * synchronously, and get returns the stored object cast to the caller's type.
 */
package com.mellezo.ejianli.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装
 */
public class SpUtils {

    /** 电子签章地址 */
    public static final String SIGNATURE = "signature";
    /** 崩溃信息(DHYTCrashHandler 保存，下次启动上报) */
    public static final String ERR_MSG = "err_msg";
    public static final String ERR_CODE = "err_code";
    public static final String ERR_TYPE = "err_type";
    /** 正在查看的其他单位的 unit_id */
    public static final String OtherUnitInfo = "OtherUnitInfo";

    private static final String SP_NAME = "ejianli";

    private SharedPreferences sp;

    private SpUtils(Context context) {
        // The application context keeps no reference to the calling activity.
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance(Context context) {
        return new SpUtils(context);
    }

    /**
     * 按保存时的类型读取，没有时返回 def
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        // The value keeps the type it was saved with; if that differs from T, the cast fails at
        // the caller, e.g. a key saved with save(key, 5) and read as get(key, "") throws
        // ClassCastException.
        Object value = sp.getAll().get(key);
        return value == null ? def : (T) value;
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void save(String key, String value) {
        // commit writes to disk before returning.
        sp.edit().putString(key, value).commit();
    }

    public void save(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public void save(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * 对象以 JSON 文本保存，读出后用 JsonUtils.ToGson 解析
     */
    public void save(String key, Object value) {
        // The overload is chosen by static type: a String or boxed value declared as Object also
        // lands here and is stored as JSON, e.g. "a" becomes "\"a\"", quotes included.
        save(key, JsonUtils.toJSonStr(value));
    }

    public void remove(String key) {
        sp.edit().remove(key).commit();
    }

    public void clear() {
        // Removes every key in the file.
        sp.edit().clear().commit();
    }
}
