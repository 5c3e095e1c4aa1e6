// A plain stand-in for Firebase, which is not served here, holding only the members this app calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service an app extends to receive messages and new tokens. No messages arrive by themselves:
 * a test or run delivers one by calling onMessageReceived or onNewToken on the created service, as
 * Firebase would.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called for each message that arrives. Does nothing unless overridden.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Called when this app instance gets a new token. Does nothing unless overridden.
     */
    public void onNewToken(String token) {
    }
}
