// Stand-in for the Firebase Analytics class of this name, which no registry serves; written for
// this project with only the members the app calls, plus the list a test reads.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Analytics entry point. Nothing is sent: each logged event (name and a copy of its parameters)
 * is kept in order in getLoggedEvents().
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    /**
     * The context is ignored here, while the real getInstance uses it to set up analytics for the
     * app.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Only a copy is kept in memory; the real logEvent queues the event for upload to Firebase.
     */
    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new Pair<>(name, params == null ? null : new Bundle(params)));
    }

    /**
     * The events logged so far (for tests; clear it to start over).
     */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        return loggedEvents;
    }

    /**
     * Event names.
     */
    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    /**
     * Event parameter names.
     */
    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }
}
