/*
 * Integer codes for company kinds, staff positions and two user levels, extending EaseConstant so
 * its constants come through as well. Each position code starts with its company code: 201 to 210
 * under 2, 1901 to 1907 under 19, so dividing a position by 100 gives its company code, e.g. 1906
 * / 100 = 19.
 */
package com.easemob.applib.utils;

import com.easemob.easeui.EaseConstant;

public class UserTypeConstant extends EaseConstant {

    /**
     *公司身份为2:总包单位或总包公司，19:分包单位或分包公司
     */
    public static final int COMPANY_ZONGBAO=2;
    public static final int COMPANY_FENBAO=19;
    //总包人员级别
    public static final int ZONGBAO_PROJECT_JINGLI=201;
    public static final int ZONGBAO_FU_JINGLI=202;
    public static final int ZONGBAO_BUMEN_FUZEREN=203;
    public static final int ZONGBAO_ZHUANYE_FUZEREN=204;
    public static final int ZONGBAO_ZONG_GONG=205;
    public static final int ZONGBAO_ANQUANYUAN=206;
    public static final int ZONGBAO_ZHIJIANYUAN=210;//总包质检员

    //分包人员级别
    public static final int FENBAO_PROJECT_JINGLI=1901;
    public static final int FENBAO_ZHUANYE_FUZEREN=1904;
    public static final int FENBAO_ANQUANYUAN=1907;
    public static final int FENBAO_ZHIJIANYUAN=1906;

    /**
     * 各级别的标记存 USER_LEVEL_1  USER_LEVEL_2
     */

    public static final int USER_LEVEL_1=1;
    public static final int USER_LEVEL_2=2;


}
