/*
 * Stand-in for the OpenVPN engine's native helpers (not served by any registry): the interface
 * list is read through java.net instead of native code.
 */
package de.blinkt.openvpn.core;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeUtils {
    /** Name, address and netmask of each IPv4 address, one triple after another. */
    public static String[] getIfconfig() {
        List<String> result = new ArrayList<>();
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InterfaceAddress address : intf.getInterfaceAddresses()) {
                    if (address.getAddress() instanceof Inet4Address) {
                        long mask = address.getNetworkPrefixLength() == 0 ? 0
                                : (0xffffffffL << (32 - address.getNetworkPrefixLength())) & 0xffffffffL;
                        result.add(intf.getName());
                        result.add(address.getAddress().getHostAddress());
                        result.add((mask >> 24) + "." + (mask >> 16 & 255) + "." + (mask >> 8 & 255) + "." + (mask & 255));
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return result.toArray(new String[0]);
    }
}
