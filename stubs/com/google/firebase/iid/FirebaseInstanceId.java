/*
 * Plain stand-in for Firebase Instance ID: Firebase's push service can't be had here, so the
 * device's token is made on the device, once per run.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * This is never null here; Firebase's getToken gives null until a token has been made.
     */
    public String getToken() {
        return token;
    }
}
