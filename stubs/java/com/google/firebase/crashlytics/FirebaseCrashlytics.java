// Stand-in for Firebase Crashlytics (needs google-services.json, the Firebase Gradle plugin and Google's servers): FirebaseCrashlytics.
package com.google.firebase.crashlytics;

import android.util.Log;

/** Crash reporting; this stand-in writes what would be reported to the Android log. */
public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** Records a non-fatal exception. */
    public void recordException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception recorded", throwable);
    }

    /** Adds a line to the log that goes with the next report. */
    public void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
