/*
 * Plain stand-in for Firebase's RemoteMessage: a push message as the stand-in
 * FirebaseMessagingService receives it, read from the extras it was started with. "from",
 * "message_type" and "notification_body" are the message's own fields; every other extra is data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String FROM = "from";
    private static final String MESSAGE_TYPE = "message_type";
    private static final String NOTIFICATION_BODY = "notification_body";
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString(FROM);
    }

    public String getMessageType() {
        return bundle.getString(MESSAGE_TYPE);
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Only these three keys are left out. Firebase also keeps collapse_key and
            // google.-prefixed keys out of the data, but here they stay in.
            if (!key.equals(FROM) && !key.equals(MESSAGE_TYPE) && !key.equals(NOTIFICATION_BODY)) {
                data.put(key, String.valueOf(bundle.get(key)));
            }
        }
        return data;
    }

    public Notification getNotification() {
        String body = bundle.getString(NOTIFICATION_BODY);
        return body == null ? null : new Notification(body);
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
