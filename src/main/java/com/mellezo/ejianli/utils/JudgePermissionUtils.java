/*
 * Decides from the stored userlevel and unit_type text whether the user may create a department. A
 * missing level always gives false; a missing unit_type counts as a type other than 4.
 */
package com.mellezo.ejianli.utils;

import android.content.Context;

/**
 * 权限判断
 */
public class JudgePermissionUtils {

    /**
     * 没有班组长时能否新建部门：单位类型 4 需要级别 2，其它单位类型需要级别 1
     */
    public static boolean judgePs04(Context context) {
        String level = SpUtils.getInstance(context).get("userlevel", null);
        String unit_type = SpUtils.getInstance(context).get("unit_type", null);
        return ("4".equals(unit_type) && "2".equals(level)) || (!"4".equals(unit_type) && "1".equals(level));
    }
}
