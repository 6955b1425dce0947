package app.vpn.core.model.entity;

/**
 * An app kept out of the VPN, as the API lists it.
 */
public class BlockedApp {
    public String packageName;
}
