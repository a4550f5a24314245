// Stand-in for Firebase Analytics (not served here): it hands events on to the measurement
// service through com.google.android.gms.measurement.a.a_2.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.a.a_2;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;
    private final a_2 measurement;

    private FirebaseAnalytics(a_2 measurement) {
        this.measurement = measurement;
    }

    public static FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(a_2.a(context));
        }
        return instance;
    }

    /** Turns collection on or off. */
    public void a(boolean enabled) {
        if (enabled) {
            measurement.b("app");
        } else {
            measurement.a("app");
        }
    }

    /** Logs an event. */
    public void a(String name, Bundle params) {
        measurement.a(name, "app", params);
    }
}
