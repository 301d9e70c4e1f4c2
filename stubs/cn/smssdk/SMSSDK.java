// Stands in for Mob SMSSDK (cn.smssdk.SMSSDK): makes the 4-digit code here and writes it to the log (tag "SMSSDK") and System.out instead of sending an SMS.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    /** Last code sent, by country code (without "+") and phone. */
    private static final Map<String, String> sentCodes = new ConcurrentHashMap<String, String>();
    private static final Random random = new Random();

    public static void initSDK(Context context, String appKey, String appSecret) {
        Log.i(TAG, "initSDK appKey=" + appKey);
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        sentCodes.put(key(country, phone), code);
        String msg = "verification code for " + country + " " + phone + ": " + code;
        Log.i(TAG, msg);
        System.out.println(TAG + ": " + msg);
        afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, phoneData(country, phone));
    }

    /** Complete only when code is the one last sent to this phone. */
    public static void submitVerificationCode(String country, String phone, String code) {
        String sent = sentCode(country, phone);
        if (sent != null && sent.equals(code)) {
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, phoneData(country, phone));
        } else {
            afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new Throwable("{\"status\":468,\"detail\":\"验证码错误\"}"));
        }
    }

    /** The code last sent to this phone, or null; the server stand-in checks the codes that the app sends it against this. */
    public static String sentCode(String country, String phone) {
        return sentCodes.get(key(country, phone));
    }

    private static String key(String country, String phone) {
        return country.replace("+", "") + "/" + phone;
    }

    private static Map<String, Object> phoneData(String country, String phone) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("country", country);
        data.put("phone", phone);
        return data;
    }

    /** Tells every registered handler, on the main thread. */
    private static void afterEvent(final int event, final int result, final Object data) {
        final List<EventHandler> copy = new ArrayList<EventHandler>(handlers);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : copy) {
                    handler.afterEvent(event, result, data);
                }
            }
        });
    }
}
