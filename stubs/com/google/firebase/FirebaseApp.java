/*
 * Stand-in for the push service's app handle (not served by any registry): the one
 * default app, bound to the running application.
 */
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    public final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null || instance.context != ActivityThread.currentApplication()) {
            instance = new FirebaseApp(ActivityThread.currentApplication());
        }
        return instance;
    }
}
