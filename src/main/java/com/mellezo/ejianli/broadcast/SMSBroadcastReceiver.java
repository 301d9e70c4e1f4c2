/*
 * Reads each incoming SMS broadcast, joins the bodies of all its PDUs into one text and passes the
 * first stand-alone run of four to six digits to the listener. Nothing happens until
 * setOnReceivedMessageListener has been called. Only one listener is kept, so a later call
 * replaces the earlier one.
 */
package com.mellezo.ejianli.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens for incoming SMS (android.provider.Telephony.SMS_RECEIVED) and hands the verification
 * code found in the text to the registered MessageListener.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    /** 4 to 6 digits standing on their own, e.g. "验证码：4821" gives 4821 */
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    private MessageListener mMessageListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null || mMessageListener == null) {
            return;
        }
        Object[] pdus = (Object[]) bundle.get("pdus");
        if (pdus == null) {
            return;
        }
        // Passed to createFromPdu so that both 3GPP and 3GPP2 PDUs decode.
        String format = bundle.getString("format");
        StringBuilder body = new StringBuilder();
        // A long message arrives split over several PDUs; joining them first keeps a code that is
        // split across parts whole.
        for (Object pdu : pdus) {
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, format);
            if (sms != null) {
                body.append(sms.getMessageBody());
            }
        }
        Matcher matcher = CODE_PATTERN.matcher(body);
        // Only the first match is sent, and a text with no such number calls nothing.
        if (matcher.find()) {
            mMessageListener.onReceived(matcher.group());
        }
    }

    public void setOnReceivedMessageListener(MessageListener messageListener) {
        this.mMessageListener = messageListener;
    }

    public interface MessageListener {
        void onReceived(String message);
    }
}
