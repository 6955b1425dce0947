/* Stand-in for the OpenVPN engine's profile manager (not served by any registry). */
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.core.OpenVPNService;

import de.blinkt.openvpn.VpnProfile;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileManager {
    /** The temporary profile. */
    public static VpnProfile tmpprofile;

    private static ProfileManager instance;
    private static final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    /** Registers the profile. */
    public void addProfile(Context context, VpnProfile profile) {
        synchronized (profiles) {
            profiles.put(profile.getUUIDString(), profile);
        }
    }

    /** Saves the list of profiles that are not temporary. */
    public void saveProfileList(Context context) {
        HashSet<String> saved = new HashSet<>();
        synchronized (profiles) {
            for (VpnProfile profile : profiles.values()) {
                if (!profile.mTemporaryProfile) {
                    saved.add(profile.getUUIDString());
                }
            }
        }
        context.getSharedPreferences("VPNList", Context.MODE_PRIVATE).edit()
                .putStringSet("vpnlist", saved).apply();
    }

    /** Saves one profile; a temporary one also becomes tmpprofile. */
    public static void saveProfile(Context context, VpnProfile profile, boolean updateVersion, boolean temporary) {
        if (temporary) {
            tmpprofile = profile;
        }
        getInstance(context).addProfile(context, profile);
    }

    public static VpnProfile get(String uuid) {
        synchronized (profiles) {
            return profiles.get(uuid);
        }
    }

    /** Marks the connected profile disconnected, which ends its connection. */
    public static void setConnectedVpnProfileDisconnected(Context context) {
        OpenVPNService.stopRunning();
    }
}
