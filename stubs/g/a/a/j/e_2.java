/* Stand-in for the OpenVPN engine's connection level (not served by any registry). */
package g.a.a.j;

public enum e_2 {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING,
    LEVEL_NOTCONNECTED
}
