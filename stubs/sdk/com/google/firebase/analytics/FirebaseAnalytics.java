// Stand-in for Firebase Analytics: each logged event is written to the Android log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i("FirebaseAnalytics", text.toString());
    }

    /**
     * Only SIGN_UP is defined here, while Firebase's Event class defines many more event names.
     */
    public static class Event {
        public static final String SIGN_UP = "sign_up";
    }

    public static class Param {
        public static final String SIGN_UP_METHOD = "sign_up_method";
    }
}
