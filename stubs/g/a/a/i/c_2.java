/*
 * Stand-in for the OpenVPN engine's managed-settings check (not served by any registry): reads the
 * restrictions an administrator set for the app and logs them.
 */
package g.a.a.i;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import g.a.a.j.z;

public class c_2 {
    private static c_2 instance;

    public static synchronized c_2 c(Context context) {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    public void b(Context context) {
        RestrictionsManager manager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle restrictions = manager == null ? null : manager.getApplicationRestrictions();
        if (restrictions != null && !restrictions.isEmpty()) {
            z.m("Managed settings: " + restrictions.keySet());
        }
    }
}
