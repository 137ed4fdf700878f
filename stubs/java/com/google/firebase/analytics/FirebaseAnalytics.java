// Stand-in for Firebase's FirebaseAnalytics (firebase-analytics): takes the user id and events, and drops them (no analytics service here).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
    }

    public void logEvent(String name, Bundle params) {
    }
}
