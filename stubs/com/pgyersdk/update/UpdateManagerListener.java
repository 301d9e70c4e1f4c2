// Stands in for Pgyer's UpdateManagerListener (com.pgyersdk.update): the answer of an update check.
package com.pgyersdk.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {

    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    /** result is the JSON text handed to onUpdateAvailable, e.g. {"downloadURL":"http://..."}. */
    public static AppBean getAppBeanFromString(String result) {
        AppBean appBean = new AppBean();
        try {
            appBean.setDownloadURL(new JSONObject(result).optString("downloadURL"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appBean;
    }

    /** Downloads the new version in the background through the system DownloadManager. */
    public static void startDownloadTask(Activity activity, String url) {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(new DownloadManager.Request(Uri.parse(url)));
    }
}
