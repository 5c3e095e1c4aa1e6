// A plain stand-in for Firebase, which is not served here, holding only the members this app calls.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Topic subscriptions. Nothing is sent anywhere: a subscription is recorded in subscribedTopics,
 * which a test can read.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    public final Set<String> subscribedTopics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        subscribedTopics.add(topic);
    }
}
