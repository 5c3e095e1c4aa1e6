/*
 * Handles incoming Firebase Cloud Messaging data messages and token refreshes. A message's title
 * and text are shown as a system notification through NotificationUtils and rebroadcast inside the
 * app. A new token is saved to preferences before a registration broadcast goes out.
 */
package com.taldenor.android.easyhouse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taldenor.android.easyhouse.util.EHConstants;
import com.taldenor.android.easyhouse.util.NotificationUtils;

import java.util.Map;

/**
 * Receives the order-status pushes and new tokens. Both are passed on as local broadcasts, which
 * an open MyOrderDetailsActivity listens for.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Read from the data payload, not a notification payload; a missing key gives null.
        String title = data.get("title");
        String message = data.get("message");

        // A tap on the notification opens the app's home screen.
        Intent resultIntent = new Intent(getApplicationContext(), HomeNavDrawerActivity.class);
        resultIntent.putExtra("message", message);
        NotificationUtils.showNotificationMessage(getApplicationContext(), title, message, resultIntent);

        Intent pushNotification = new Intent(EHConstants.PUSH_NOTIFICATION);
        pushNotification.putExtra("message", message);
        // LocalBroadcastManager delivers only to receivers registered inside this app. The
        // broadcast is simply dropped if none is registered.
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
    }

    @Override
    public void onNewToken(String token) {
        SharedPreferences.Editor editor = getSharedPreferences(EHConstants.PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString(EHConstants.FIREBASE_TOKEN, token);
        // commit writes synchronously, so the token is in preferences before the broadcast below
        // reaches any receiver.
        editor.commit();

        Intent registrationComplete = new Intent(EHConstants.REGISTRATION_COMPLETE);
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
