/*
 * Stand-in for the push service's instance id (not served by any registry): keeps this device's
 * token in its preferences, made on the first sync and made again once it is a week old.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final long TOKEN_LIFETIME_MS = 7L * 24 * 60 * 60 * 1000;
    private static FirebaseInstanceId instance;

    public final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null || instance.app != FirebaseApp.getInstance()) {
            instance = new FirebaseInstanceId(FirebaseApp.getInstance());
        }
        return instance;
    }

    /** Checks that the app can hold a token. */
    public static void checkRequiredFirebaseOptions(FirebaseApp app) {
        if (app == null || app.context == null) {
            throw new IllegalStateException("The push service needs a running application");
        }
    }

    private SharedPreferences store() {
        return app.context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    /** The stored token, or null before the first sync. */
    public Store.Token getTokenWithoutTriggeringSync() {
        String token = store().getString("token", null);
        return token == null ? null : new Store.Token(token, store().getLong("token_time", 0));
    }

    public boolean tokenNeedsRefresh(Store.Token token) {
        return token == null || System.currentTimeMillis() - token.timestamp > TOKEN_LIFETIME_MS;
    }

    /** Makes a new token and stores it. */
    public void startSync() {
        byte[] random = new byte[24];
        new SecureRandom().nextBytes(random);
        String token = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        store().edit().putString("token", token).putLong("token_time", System.currentTimeMillis()).apply();
    }
}
