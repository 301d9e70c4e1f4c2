// Stands in for JPush (cn.jpush.android.api.JPushInterface): no push service here; alias and tags are accepted at once.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPush";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        log("init " + context.getPackageName());
    }

    public static void resumePush(Context context) {
        log("resumePush");
    }

    public static void stopPush(Context context) {
        log("stopPush");
    }

    /** Accepts the alias and tags and answers the callback with 0 (success) on the main thread. */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        log("setAliasAndTags alias=" + alias + " tags=" + tags);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }

    private static void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}
