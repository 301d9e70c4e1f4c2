package com.easemob.applib.model;

import android.content.Context;

import com.mellezo.ejianli.utils.SpUtils;

/**
 * Chat settings of the app, kept in its SharedPreferences.
 */
public class DHYTHXSDKModel {

    private Context context;

    public DHYTHXSDKModel(Context context) {
        this.context = context;
    }

    /**
     * The chat user name is the server user id that Login saves as "localuserid".
     */
    public String getCurrentUsernName() {
        return SpUtils.getInstance(context).get("localuserid", null);
    }
}
