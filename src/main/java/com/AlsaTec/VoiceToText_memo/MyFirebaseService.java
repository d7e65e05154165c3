/*
 * Receives Firebase Cloud Messaging callbacks and only logs them. For an incoming message that has
 * a notification part, it logs the title and body. When a new token arrives it logs a fixed line,
 * and the token value itself is neither logged nor stored.
 */
package com.AlsaTec.VoiceToText_memo;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Logs only when getNotification() returns non-null. Its title and body are logged.
        if (remoteMessage.getNotification() != null) {
            Log.i("MyFirebaseService", "title " + remoteMessage.getNotification().getTitle());
            Log.i("MyFirebaseService", "body " + remoteMessage.getNotification().getBody());
        }
    }


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.i("MyFirebaseService", "token received");
    }

}
