/*
 * Stand-in for the push service's instance id (not served by any registry): keeps this device's
 * token in its preferences, made on the first sync and made again once it is a week old.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import d.b.b.c_2;
import d.b.b.l.r0;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final long TOKEN_LIFETIME_MS = 7L * 24 * 60 * 60 * 1000;
    private static FirebaseInstanceId instance;

    public final c_2 b;

    private FirebaseInstanceId(c_2 app) {
        b = app;
    }

    public static synchronized FirebaseInstanceId g() {
        if (instance == null || instance.b != c_2.b()) {
            instance = new FirebaseInstanceId(c_2.b());
        }
        return instance;
    }

    /** Checks that the app can hold a token. */
    public static void d(c_2 app) {
        if (app == null || app.context == null) {
            throw new IllegalStateException("The push service needs a running application");
        }
    }

    private SharedPreferences store() {
        return b.context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    /** The stored token, or null before the first sync. */
    public r0.a j() {
        String token = store().getString("token", null);
        return token == null ? null : new r0.a(token, store().getLong("token_time", 0));
    }

    public boolean u(r0.a token) {
        return token == null || System.currentTimeMillis() - token.timestamp > TOKEN_LIFETIME_MS;
    }

    /** Makes a new token and stores it. */
    public void r() {
        byte[] random = new byte[24];
        new SecureRandom().nextBytes(random);
        String token = Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        store().edit().putString("token", token).putLong("token_time", System.currentTimeMillis()).apply();
    }
}
