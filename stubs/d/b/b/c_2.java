/*
 * Stand-in for the push service's app handle (FirebaseApp; not served by any registry): the one
 * default app, bound to the running application.
 */
package d.b.b;

import android.app.ActivityThread;
import android.content.Context;

public class c_2 {
    private static c_2 instance;
    public final Context context;

    private c_2(Context context) {
        this.context = context;
    }

    public static synchronized c_2 b() {
        if (instance == null || instance.context != ActivityThread.currentApplication()) {
            instance = new c_2(ActivityThread.currentApplication());
        }
        return instance;
    }
}
