// A plain stand-in for Firebase, which is not served here, holding only the members this app calls.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A received message: its data as key/value pairs.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
