package d.b.a.b.b.o;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenlanex.apps.App;

/**
 * The app's settings, kept in the default shared preferences of {@link App#getInstance()}.
 */
public final class b {
    private b() {
    }

    public static SharedPreferences f() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    /** When the blocked-apps list was last checked, in ms. */
    public static long e() {
        return f().getLong("zenlanex_blocked_apps_checked_at", 0);
    }

    public static void m(long time) {
        f().edit().putLong("zenlanex_blocked_apps_checked_at", time).apply();
    }

    /** The selected server's id, -1 when none. */
    public static int b() {
        return f().getInt("zenlanex_selected_server_id", -1);
    }

    public static void k(int id) {
        f().edit().putInt("zenlanex_selected_server_id", id).apply();
    }

    public static String h() {
        return f().getString("zenlanex_user_username", null);
    }

    public static String i() {
        return f().getString("zenlanex_user_pin_number", null);
    }

    public static String d() {
        return f().getString("zenlanex_mac_address_net_wifi", null);
    }

    public static String c() {
        return f().getString("zenlanex_geo_asn_number", null);
    }

    /** Whether the next connect runs the speed test. */
    public static boolean j() {
        return f().getBoolean("zenlanex_speed_test_due", true);
    }

    public static void l(boolean due) {
        f().edit().putBoolean("zenlanex_speed_test_due", due).apply();
    }

    /** Whether the account check ran for this connection. */
    public static boolean g() {
        return f().getBoolean("zenlanex_user_duration_check", false);
    }

    public static void n(boolean checked) {
        f().edit().putBoolean("zenlanex_user_duration_check", checked).apply();
    }

    /** Ms since the VPN connection started. */
    public static long a() {
        return System.currentTimeMillis() - f().getLong("zenlanex_vpn_connect_time_start", System.currentTimeMillis());
    }
}
