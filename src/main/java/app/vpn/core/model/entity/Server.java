package app.vpn.core.model.entity;

/**
 * A VPN server as the API lists it; config is the Base64 of its .ovpn file.
 */
public class Server {
    public int id;
    public String labelName;
    public String countryName;
    public String flagCode;
    public String countryCode;
    public String config;
    public String configName;

    @Override
    public String toString() {
        return labelName + " (" + countryName + ")";
    }
}
