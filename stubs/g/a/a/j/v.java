/* Stand-in for the OpenVPN engine's profile manager (not served by any registry). */
package g.a.a.j;

import android.content.Context;

import de.blinkt.openvpn.core.OpenVPNService;

import g.a.a.h_2;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class v {
    /** The temporary profile. */
    public static h_2 d_4;

    private static v instance;
    private static final Map<String, h_2> profiles = new LinkedHashMap<>();

    public static synchronized v f(Context context) {
        if (instance == null) {
            instance = new v();
        }
        return instance;
    }

    /** Registers the profile. */
    public void j(Context context, h_2 profile) {
        synchronized (profiles) {
            profiles.put(profile.j(), profile);
        }
    }

    /** Saves the list of profiles that are not temporary. */
    public void l(Context context) {
        HashSet<String> saved = new HashSet<>();
        synchronized (profiles) {
            for (h_2 profile : profiles.values()) {
                if (!profile.l0) {
                    saved.add(profile.j());
                }
            }
        }
        context.getSharedPreferences("VPNList", Context.MODE_PRIVATE).edit()
                .putStringSet("vpnlist", saved).apply();
    }

    /** Saves one profile; a temporary one also becomes d_4. */
    public static void k(Context context, h_2 profile, boolean updateVersion, boolean temporary) {
        if (temporary) {
            d_4 = profile;
        }
        f(context).j(context, profile);
    }

    public static h_2 get(String uuid) {
        synchronized (profiles) {
            return profiles.get(uuid);
        }
    }

    /** Marks the connected profile disconnected, which ends its connection. */
    public static void m(Context context) {
        OpenVPNService.stopRunning();
    }
}
