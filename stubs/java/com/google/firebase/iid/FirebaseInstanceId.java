// Stand-in for Firebase Instance ID (needs google-services.json, the Firebase Gradle plugin and Google's servers): FirebaseInstanceId.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * An id for this installation of the app. It is made once at random and kept in the app's own
 * SharedPreferences, so every call and every launch returns the same id until the app's data is
 * cleared.
 */
public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid.standin";
    private static final String KEY_ID = "instance_id";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The id: 22 URL-safe base64 characters made from a random UUID. */
    public synchronized String getId() {
        // The running application is looked up on each call rather than kept, so a new
        // Application (as in each Robolectric test) reads its own preferences.
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            throw new IllegalStateException("FirebaseInstanceId: no application is running");
        }
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null || id.isEmpty()) {
            UUID uuid = UUID.randomUUID();
            byte[] bytes = ByteBuffer.allocate(16)
                    .putLong(uuid.getMostSignificantBits())
                    .putLong(uuid.getLeastSignificantBits())
                    .array();
            id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
