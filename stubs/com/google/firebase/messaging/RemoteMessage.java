/*
 * Stand-in for the push service's message (not served by any registry): the raw
 * bundle, its data entries and its notification part ("gcm.notification.*" keys).
 */
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final String NOTIFICATION_PREFIX = "gcm.notification.";

    /** The notification part; a value is null when the message does not carry it. */
    public static class Notification {
        private final String title;
        private final String body;
        private final Uri imageUrl;

        Notification(String title, String body, Uri imageUrl) {
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return imageUrl;
        }
    }

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The sender. */
    public String getFrom() {
        return bundle.getString("from");
    }

    /** The data entries: every string that is neither the sender nor a push-service key. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The notification part, or null for a data-only message (no "gcm.notification.*" key). */
    public Notification getNotification() {
        boolean notification = false;
        for (String key : bundle.keySet()) {
            notification |= key.startsWith(NOTIFICATION_PREFIX);
        }
        if (!notification) {
            return null;
        }
        String image = bundle.getString(NOTIFICATION_PREFIX + "image");
        return new Notification(bundle.getString(NOTIFICATION_PREFIX + "title"), bundle.getString(NOTIFICATION_PREFIX + "body"),
                image == null ? null : Uri.parse(image));
    }
}
