package com.AlsaTec.VoiceToText_memo;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Logs only when t() returns non-null. c() and a() are logged as title and body.
        if (remoteMessage.t() != null) {
            Log.i("MyFirebaseService", "title " + remoteMessage.t().c());
            Log.i("MyFirebaseService", "body " + remoteMessage.t().a());
        }
    }


    @Override
    public void t(String s) {
        // Calls super first, and the received string itself is never logged.
        super.t(s);
        Log.i("MyFirebaseService", "token received");
    }

}
