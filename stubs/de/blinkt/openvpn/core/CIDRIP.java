/* Stand-in for the OpenVPN engine's CIDR helper (not served by any registry). */
package de.blinkt.openvpn.core;

public class CIDRIP {
    /** Prefix length of an IPv4 netmask: "255.255.255.0" gives 24. */
    public static int calculateLenFromMask(String netmask) {
        long mask = 0;
        for (String part : netmask.split("\\.")) {
            mask = (mask << 8) | Integer.parseInt(part);
        }
        return Long.bitCount(mask);
    }
}
