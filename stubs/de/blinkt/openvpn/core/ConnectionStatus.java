/* Stand-in for the OpenVPN engine's connection level (not served by any registry). */
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING,
    LEVEL_NOTCONNECTED
}
