// Stands in for Pgyer's update check (com.pgyersdk.update.PgyUpdateManager): there is never a newer version.
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PgyUpdateManager {

    /** Answers on the main thread that no newer version exists. */
    public static void register(Activity activity, final UpdateManagerListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoUpdateAvailable();
            }
        });
    }
}
