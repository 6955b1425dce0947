/*
 * Stand-in for the OpenVPN engine's managed-settings check (not served by any registry): reads the
 * restrictions an administrator set for the app and logs them.
 */
package de.blinkt.openvpn.api;

import android.content.Context;
import android.content.RestrictionsManager;
import android.os.Bundle;

import de.blinkt.openvpn.core.VpnStatus;

public class AppRestrictions {
    private static AppRestrictions instance;

    public static synchronized AppRestrictions getInstance(Context context) {
        if (instance == null) {
            instance = new AppRestrictions();
        }
        return instance;
    }

    public void checkRestrictions(Context context) {
        RestrictionsManager manager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle restrictions = manager == null ? null : manager.getApplicationRestrictions();
        if (restrictions != null && !restrictions.isEmpty()) {
            VpnStatus.logInfo("Managed settings: " + restrictions.keySet());
        }
    }
}
