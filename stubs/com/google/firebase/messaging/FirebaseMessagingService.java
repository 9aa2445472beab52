/*
 * Plain stand-in for Firebase's messaging service: Firebase's push service can't be had here.
 * A push message reaches the service as the push service would hand it on: the service is
 * started with an Intent whose extras are the message ("from" and its data fields). As in Firebase,
 * onMessageReceived runs on a worker thread, which has no Looper; this one waits for it, and an
 * exception there, which would end the app, is thrown on.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            final RemoteMessage message = new RemoteMessage(intent.getExtras());
            final RuntimeException[] failure = new RuntimeException[1];
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onMessageReceived(message);
                    } catch (RuntimeException e) {
                        failure[0] = e;
                    }
                }
            }, "Firebase-Messaging-Intent-Handle");
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (failure[0] != null) {
                throw failure[0];
            }
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
