/*
 * Stand-in for the push service's message (RemoteMessage; not served by any registry): the raw
 * bundle, its data entries and its notification part ("gcm.notification.*" keys).
 */
package d.b.b.p;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class r {
    public static final String NOTIFICATION_PREFIX = "gcm.notification.";

    /** The notification part; a field is null when the message does not carry it. */
    public static class a {
        public final String a;
        public final String b;
        public final Uri c;

        a(String title, String body, Uri image) {
            this.a = title;
            this.b = body;
            this.c = image;
        }
    }

    public final Bundle b;

    public r(Bundle bundle) {
        b = bundle;
    }

    /** The data entries: every string that is neither the sender nor a push-service key. */
    public Map<String, String> a() {
        Map<String, String> data = new HashMap<>();
        for (String key : b.keySet()) {
            Object value = b.get(key);
            if (value instanceof String && !key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The notification part, or null for a data-only message (no "gcm.notification.*" key). */
    public a b() {
        boolean notification = false;
        for (String key : b.keySet()) {
            notification |= key.startsWith(NOTIFICATION_PREFIX);
        }
        if (!notification) {
            return null;
        }
        String image = b.getString(NOTIFICATION_PREFIX + "image");
        return new a(b.getString(NOTIFICATION_PREFIX + "title"), b.getString(NOTIFICATION_PREFIX + "body"),
                image == null ? null : Uri.parse(image));
    }
}
