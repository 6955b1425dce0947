/*
 * Stand-in for the OpenVPN engine's random-number fixes (not served by any registry). They patch
 * the SecureRandom of old Android releases; the releases this app runs on need none.
 */
package g.a.a.j;

public class t {
    public static void a() {
    }
}
