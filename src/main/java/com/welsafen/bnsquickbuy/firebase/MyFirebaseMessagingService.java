package com.welsafen.bnsquickbuy.firebase;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Firebase Cloud Messaging service of the app.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Saves the device's new push token where CommonActivity.getFCMToken reads it and sends the
     * "registrationComplete" broadcast that LoginActivity listens for.
     */
    @Override
    public void onNewToken(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("BNSPOS2", MODE_PRIVATE);
        pref.edit().putString("BNSFIREBASEREGID", token).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }
}
