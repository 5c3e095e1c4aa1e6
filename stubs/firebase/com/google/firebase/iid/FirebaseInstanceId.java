// A plain stand-in for Firebase, which is not served here, holding only the members this app calls.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * This app instance's identity. Its token is made once, at first use, as a random string and kept
 * for the life of the process.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }
}
