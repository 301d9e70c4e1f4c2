/*
 * Rebuilds the user and unit objects from the "userinfo" JSON saved at login; each call parses the
 * stored text again.
 */
package com.mellezo.ejianli.utils;

import android.content.Context;

import com.mellezo.ejianli.bean.UserInfo;

/**
 * 读取登录时保存的用户信息(SpUtils "userinfo")
 */
public class UserTools {

    public static UserInfo.MsgEntity.UserEntity getUser(Context context) {
        UserInfo.MsgEntity msg = getMsg(context);
        return msg == null ? null : msg.getUser();
    }

    public static UserInfo.MsgEntity.UnitEntity getUnit(Context context) {
        UserInfo.MsgEntity msg = getMsg(context);
        return msg == null ? null : msg.getUnit();
    }

    private static UserInfo.MsgEntity getMsg(Context context) {
        // With no stored userinfo the JSON is null, Gson gives null, and both getters return null.
        String json = SpUtils.getInstance(context).get("userinfo", null);
        UserInfo userInfo = JsonUtils.ToGson(json, UserInfo.class);
        return userInfo == null ? null : userInfo.getMsg();
    }
}
