/*
 * Stand-in for the OpenVPN engine's VPN profile (not served by any registry). It holds what the app
 * sets and what the config parser (de.blinkt.openvpn.core.ConfigParser) reads.
 */
package de.blinkt.openvpn;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

public class VpnProfile {
    public static final String INLINE_TAG = "[[INLINE]]";

    /** Profile name. */
    public String mName;
    /** User name and password sent to the server. */
    public String mUsername;
    public String mPassword;
    /** Packages of mAllowedAppsVpn are left out of the tunnel when mAllowedAppsVpnAreDisallowed is set. */
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed;
    /** A temporary profile is not kept in the saved list. */
    public boolean mTemporaryProfile;
    public UUID mUuid = UUID.randomUUID();

    public String remoteHost;
    public int remotePort = 1194;
    public String proto = "udp";
    public boolean authUserPass;
    /** Inline blocks such as ca, cert, key: tag to "[[INLINE]]" + data. */
    public final Map<String, String> inline = new HashMap<>();

    public VpnProfile(String name) {
        mName = name;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }

    /** Whether the value is inline data rather than a file name. */
    public static boolean isEmbedded(String value) {
        return value != null && value.startsWith(INLINE_TAG);
    }
}
