/*
 * Stand-in for the OpenVPN engine's VPN profile, under the short name its callers use (not served
 * by any registry). It holds what the app sets and what the config parser (g.a.a.j.c_2) reads.
 */
package g.a.a;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

public class h_2 {
    public static final String INLINE_TAG = "[[INLINE]]";

    /** Profile name. */
    public String d_4;
    /** User name and password sent to the server. */
    public String z_2;
    public String y_2;
    /** Packages of X are left out of the tunnel when Y is set. */
    public HashSet<String> X = new HashSet<>();
    public boolean Y;
    /** A temporary profile is not kept in the saved list. */
    public boolean l0;
    public UUID n0 = UUID.randomUUID();

    public String remoteHost;
    public int remotePort = 1194;
    public String proto = "udp";
    public boolean authUserPass;
    /** Inline blocks such as ca, cert, key: tag to "[[INLINE]]" + data. */
    public final Map<String, String> inline = new HashMap<>();

    public h_2(String name) {
        d_4 = name;
    }

    public String j() {
        return n0.toString();
    }

    /** Whether the value is inline data rather than a file name. */
    public static boolean l(String value) {
        return value != null && value.startsWith(INLINE_TAG);
    }
}
