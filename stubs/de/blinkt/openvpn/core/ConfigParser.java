/*
 * Stand-in for the OpenVPN engine's config parser (not served by any registry): reads the .ovpn
 * text the server list carries into a de.blinkt.openvpn.VpnProfile profile.
 */
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class ConfigParser {
    /** The config cannot be used. */
    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private VpnProfile profile;

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader lines = new BufferedReader(reader);
        VpnProfile parsed = new VpnProfile("converted Profile");
        String block = null;
        StringBuilder data = null;
        String line;
        while ((line = lines.readLine()) != null) {
            String text = line.trim();
            if (block != null) {
                if (text.equals("</" + block + ">")) {
                    parsed.inline.put(block, VpnProfile.INLINE_TAG + data);
                    block = null;
                } else {
                    data.append(line).append('\n');
                }
                continue;
            }
            if (text.isEmpty() || text.startsWith("#") || text.startsWith(";")) {
                continue;
            }
            if (text.startsWith("<") && text.endsWith(">") && !text.startsWith("</")) {
                block = text.substring(1, text.length() - 1);
                data = new StringBuilder();
                continue;
            }
            String[] words = text.split("\\s+");
            switch (words[0]) {
                case "remote":
                    if (words.length < 2) {
                        throw new ConfigParseError("remote without a host");
                    }
                    parsed.remoteHost = words[1];
                    if (words.length > 2) {
                        parsed.remotePort = port(words[2]);
                    }
                    if (words.length > 3) {
                        parsed.proto = words[3];
                    }
                    break;
                case "port":
                    parsed.remotePort = port(words.length > 1 ? words[1] : "");
                    break;
                case "proto":
                    if (words.length > 1) {
                        parsed.proto = words[1];
                    }
                    break;
                case "auth-user-pass":
                    parsed.authUserPass = true;
                    break;
                // Only remote, port, proto and auth-user-pass are read here and any other
                // directive is skipped, whereas the engine's parser maps many more options into
                // the profile.
                default:
                    break;
            }
        }
        if (block != null) {
            throw new ConfigParseError("unterminated <" + block + "> block");
        }
        if (parsed.remoteHost == null) {
            throw new ConfigParseError("no remote in the config");
        }
        profile = parsed;
    }

    private static int port(String value) throws ConfigParseError {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ConfigParseError("bad port: " + value);
        }
    }

    public VpnProfile convertProfile() {
        return profile;
    }
}
