/*
 * Stand-in for the OpenVPN engine's random-number fixes (not served by any registry). They patch
 * the SecureRandom of old Android releases; the releases this app runs on need none.
 */
package de.blinkt.openvpn.core;

public class PRNGFixes {
    public static void apply() {
    }
}
