// Stands in for Mob SMSSDK's EventHandler (cn.smssdk): receives the result of each SMSSDK request.
package cn.smssdk;

public abstract class EventHandler {

    /** result is SMSSDK.RESULT_COMPLETE (data: a Map with "country" and "phone") or SMSSDK.RESULT_ERROR (data: a Throwable). */
    public abstract void afterEvent(int event, int result, Object data);
}
