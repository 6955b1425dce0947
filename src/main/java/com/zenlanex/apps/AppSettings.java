package com.zenlanex.apps;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences of {@link App#getInstance()}.
 */
public final class AppSettings {
    private AppSettings() {
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    /** When the blocked-apps list was last checked, in ms. */
    public static long getBlockedAppsCheckedAt() {
        return prefs().getLong("zenlanex_blocked_apps_checked_at", 0);
    }

    public static void setBlockedAppsCheckedAt(long time) {
        prefs().edit().putLong("zenlanex_blocked_apps_checked_at", time).apply();
    }

    /** The selected server's id, -1 when none. */
    public static int getSelectedServerId() {
        return prefs().getInt("zenlanex_selected_server_id", -1);
    }

    public static void setSelectedServerId(int id) {
        prefs().edit().putInt("zenlanex_selected_server_id", id).apply();
    }

    public static String getUsername() {
        return prefs().getString("zenlanex_user_username", null);
    }

    public static String getPinNumber() {
        return prefs().getString("zenlanex_user_pin_number", null);
    }

    public static String getMacAddress() {
        return prefs().getString("zenlanex_mac_address_net_wifi", null);
    }

    public static String getAsnNumber() {
        return prefs().getString("zenlanex_geo_asn_number", null);
    }

    /** Whether the next connect runs the speed test. */
    public static boolean isSpeedTestDue() {
        return prefs().getBoolean("zenlanex_speed_test_due", true);
    }

    public static void setSpeedTestDue(boolean due) {
        prefs().edit().putBoolean("zenlanex_speed_test_due", due).apply();
    }

    /** Whether the account check ran for this connection. */
    public static boolean isDurationChecked() {
        return prefs().getBoolean("zenlanex_user_duration_check", false);
    }

    public static void setDurationChecked(boolean checked) {
        prefs().edit().putBoolean("zenlanex_user_duration_check", checked).apply();
    }

    /** Ms since the VPN connection started. */
    public static long getConnectedDuration() {
        return System.currentTimeMillis() - prefs().getLong("zenlanex_vpn_connect_time_start", System.currentTimeMillis());
    }

    /** Stores a value; null removes the key. */
    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
