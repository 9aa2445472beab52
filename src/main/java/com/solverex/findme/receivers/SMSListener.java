/*
 * Handles each SMS part in an incoming SMS broadcast. It searches the body for the
 * confirmation-code phrase and, on a match, stores the captured digits through AppStateManager.
 * Then, whether or not the phrase matched, it hands the sender and body to the registered
 * listener, if one is set.
 */
package com.solverex.findme.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.solverex.findme.utilities.AppStateManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives SMS; the confirmation code that NumberEntryActivity sends is stored for
 * CodeEntryActivity to read.
 */
public class SMSListener extends BroadcastReceiver {

    /**
     * Only the digit run after "Enter Code: " is captured. The search uses find(), so the phrase
     * may sit anywhere inside a longer body.
     */
    private static final Pattern CONFIRMATION_CODE = Pattern.compile("Enter Code: (\\d+) in find me app");
    private OnSMSRecievedListener listener;

    public void setOnSMSReceivedListener(OnSMSRecievedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each part is handled on its own, so the listener is called once per part, not once per
        // broadcast.
        for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            String from = sms.getOriginatingAddress();
            String message = sms.getMessageBody();
            Matcher code = CONFIRMATION_CODE.matcher(message);
            if (code.find()) {
                new AppStateManager(context).putReceivedConfirmationCode(code.group(1));
            }
            if (listener != null) {
                listener.onSMSRecieved(from, message);
            }
        }
    }

    public interface OnSMSRecievedListener {
        void onSMSRecieved(String from, String message);
    }
}
