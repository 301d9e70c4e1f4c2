// Stands in for Mob SMSSDK's SMSLog (cn.smssdk.utils): writes to android.util.Log under the tag "SMSSDK".
package cn.smssdk.utils;

import android.util.Log;

public class SMSLog {

    private static final SMSLog instance = new SMSLog();

    public static SMSLog getInstance() {
        return instance;
    }

    public void w(Throwable t) {
        Log.w("SMSSDK", t);
    }
}
