/*
 * Tests MainboardActivity end to end against the local servers. Before each test the app is
 * started and the shared preferences are fetched; open() builds the activity and waits until the
 * server sync has stored five servers and the loading indicator is gone. After each test the
 * activity is torn down, the VPN is stopped, late replies are drained and the server properties
 * are cleared. The tests cover restoring saved choices, the tab and eye buttons, server sync with
 * mirror failover, ISP-based server choice, search, connect refusals, and a PIN connection from
 * connectWithPin.
 */
package com.zenlanex.apps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.net.util.HttpUtils;
import app.vpn.core.database.ServerDatabase;
import app.vpn.core.model.entity.Server;

import com.zenlanex.apps.AppHost;
import com.zenlanex.apps.AppSettings;
import com.zenlanex.apps.R;

import de.blinkt.openvpn.core.VpnStatus;

import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainboardActivityTest {
    /**
     * Kept so that teardown can destroy the activity; it stays null in a test that never opens
     * one.
     */
    private ActivityController<MainboardActivity> controller;
    /**
     * The same preferences AppSettings reads, so a test writes saved choices here before opening
     * the activity.
     */
    private SharedPreferences prefs;

    @Before
    public void start() throws Exception {
        AppHost.startApp();
        prefs = AppSettings.prefs();
    }

    @After
    public void close() throws Exception {
        if (controller != null) {
            // Walks the lifecycle down in order so the activity's callbacks and timers stop before
            // the next test.
            controller.pause().stop().destroy();
        }
        // Stops any VPN a connect test started, so VpnStatus does not report an active VPN in the
        // next test.
        de.blinkt.openvpn.core.OpenVPNService.stopRunning();
        AppHost.drain(20); // replies to this test's requests arrive here, not in the next test
        System.clearProperty("localservers.failing");
        System.clearProperty("localservers.unreadable");
        System.clearProperty("localservers.geo.address");
    }

    private MainboardActivity open() throws Exception {
        controller = AppHost.openMainboard();
        MainboardActivity main = controller.get();
        // Five is the number of servers the local servers hand out; the hidden loading indicator
        // marks the arrival of the ISP reply.
        AppHost.await("the server list and the ISP info",
                () -> main.serverDatabase.getAllServers().size() == 5 && main.loadingProgress.getVisibility() != View.VISIBLE);
        return main;
    }

    private static void idleFor(int seconds) {
        // Advances Robolectric's main-looper clock and runs tasks that become due, with no real
        // sleep, unlike AppHost.drain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(MainboardActivity main, int id) {
        // Casts to TextView, so it fits only ids of text views.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static Server server(int id) {
        Server server = new Server();
        server.id = id;
        server.labelName = "Frankfurt";
        server.countryName = "Germany";
        server.flagCode = "de";
        return server;
    }

    @Test
    public void opensWithTheSavedChoices() throws Exception {
        // Written before the activity is built, so onCreate finds these values already in place.
        prefs.edit().putString("zenlanex_last_tab_selected", "PIN").putString("zenlanex_user_pin_number", "123456")
                .putString("zenlanex_user_username", "alice").putString("zenlanex_user_password", "wonderland")
                .putString("zenlanex_speed_download_speed", "9.50 Mbps").putString("zenlanex_last_upload_speed", "2.25 Mbps")
                .putString("zenlanex_ALL_BLOCKED_APP_ID", "{\"packages\":[{\"packageName\":\"com.whatsapp\"}]}")
                .putInt("zenlanex_selected_server_id", 5).apply();
        // try-with-resources closes this handle once the row is added; the activity opens its own
        // database and reads the row from it.
        try (ServerDatabase database = new ServerDatabase(com.zenlanex.apps.App.getInstance())) {
            database.addServer(server(5));
        }
        // offline, so that neither the server sync nor the ISP info replaces the saved server
        shadowOf((ConnectivityManager) com.zenlanex.apps.App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        controller = AppHost.openMainboard();
        MainboardActivity main = controller.get();

        assertEquals("Version: 1.3.6", text(main, R.id.txtVersion));
        assertEquals(View.VISIBLE, main.pinTabLayout.getVisibility());
        assertEquals(View.GONE, main.authTabLayout.getVisibility());
        assertEquals("123456", main.pinField.getText().toString());
        assertEquals("alice", main.usernameField.getText().toString());
        assertEquals("wonderland", main.passwordField.getText().toString());
        assertEquals("9.50 Mbps", text(main, R.id.txtDownloadSpeed));
        assertEquals("2.25 Mbps", text(main, R.id.txtUploadSpeed));
        // Parsed from the saved JSON, not fetched, since the device is offline.
        assertEquals("com.whatsapp", main.blockedPackages.get(0).packageName);
        assertEquals("Frankfurt", text(main, R.id.txtLabelName));
        assertEquals("Germany", text(main, R.id.txtCountryName));
        // A drawable here shows that the flag code "de" resolved to an image.
        assertNotNull(((ImageView) main.findViewById(R.id.flagCurrentServer)).getDrawable());
    }

    @Test
    public void switchingTheTabShowsItsFormAndKeepsTheChoice() throws Exception {
        MainboardActivity main = open();
        ((RadioButton) main.authTypeGroup.getChildAt(0)).setChecked(true);
        // Child 0 is the PIN tab and child 1 the user/password tab; checking one saves its name at
        // once.
        assertEquals(View.VISIBLE, main.pinTabLayout.getVisibility());
        assertEquals(View.GONE, main.authTabLayout.getVisibility());
        assertEquals("PIN", prefs.getString("zenlanex_last_tab_selected", null));

        ((RadioButton) main.authTypeGroup.getChildAt(1)).setChecked(true);
        assertEquals(View.VISIBLE, main.authTabLayout.getVisibility());
        assertEquals("AUTH", prefs.getString("zenlanex_last_tab_selected", null));
    }

    @Test
    public void eyeButtonsShowAndHideThePinAndPassword() throws Exception {
        MainboardActivity main = open();
        main.findViewById(R.id.show_pin_btn).performClick();
        assertEquals(HideReturnsTransformationMethod.getInstance(), main.pinField.getTransformationMethod());
        // The same button toggles, so a second click hides the PIN again.
        main.findViewById(R.id.show_pin_btn).performClick();
        assertEquals(PasswordTransformationMethod.getInstance(), main.pinField.getTransformationMethod());
        main.findViewById(R.id.show_pass_btn).performClick();
        assertEquals(HideReturnsTransformationMethod.getInstance(), main.passwordField.getTransformationMethod());
    }

    @Test
    public void serverListSyncKeepsTheMacAndFallsOverFailingAndUnreadableMirrors() throws Exception {
        // The first mirror fails and the second replies unreadably, yet open() still sees five
        // servers, so the sync moved past both.
        System.setProperty("localservers.failing", "api1.voice-gateway.example");
        System.setProperty("localservers.unreadable", "api2.voice-gateway.example");
        MainboardActivity main = open();
        // The expected value is built the same way as the stored one: wlan0 first, then eth0.
        String mac = HttpUtils.getMacAddress("wlan0") != null ? HttpUtils.getMacAddress("wlan0") : HttpUtils.getMacAddress("eth0");
        assertEquals(mac, prefs.getString("zenlanex_mac_address_net_wifi", null));
        assertEquals(5, main.serverDatabase.getAllServers().size());
        // Server 2's country code comes from the synced list.
        assertEquals("DU_W", main.serverDatabase.getServersById("2").get(0).countryCode);
    }

    @Test
    public void unreadableServerListsKeepTheStoredServers() throws Exception {
        try (ServerDatabase database = new ServerDatabase(com.zenlanex.apps.App.getInstance())) {
            // One stored server that the test expects to survive.
            database.addServer(server(5));
        }
        StringBuilder mirrors = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            mirrors.append("api").append(i).append(".voice-gateway.example,");
        }
        // All ten api hosts reply unreadably, so no sync result replaces the stored server and the
        // count stays at 1.
        System.setProperty("localservers.unreadable", mirrors.toString());
        controller = AppHost.openMainboard();
        // With no success to wait for, fixed rounds give every mirror attempt time to finish.
        AppHost.drain(80);
        assertEquals(1, controller.get().serverDatabase.getAllServers().size());
    }

    @Test
    public void ispInfoShowsAndPicksAServerByAsnAndNetwork() throws Exception {
        MainboardActivity main = open();
        // The expected text starts with a space, which the display keeps.
        assertEquals(" United Arab Emirates, 127.0.0.1, Emirates Integrated Telecommunications Company PJSC",
                text(main, R.id.currentISPInfo));
        assertEquals("15802", prefs.getString("zenlanex_geo_asn_number", null));
        // The first open runs on the default mobile network.
        assertEquals(1, AppSettings.getSelectedServerId()); // mobile network, ASN 15802: DU
        // Closes the first activity so that the second open runs a fresh lookup.
        controller.pause().stop().destroy();

        System.setProperty("localservers.geo.address", "127.0.0.2");
        // The new address and a WiFi network together lead to server 4.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        main = open();
        // The choice follows the ISP reply, so the test waits for it.
        AppHost.await("the ETIS WiFi server", () -> AppSettings.getSelectedServerId() == 4);
        assertEquals("Abu Dhabi Etisalat WiFi", text(main, R.id.txtLabelName));
    }

    @Test
    public void theNetworkGoingBeforeTheIspReplyStillShowsIt() throws Exception {
        controller = AppHost.openMainboard();
        MainboardActivity main = controller.get();
        // The network drops right after opening, before the ISP reply arrives; the reply must
        // still be shown.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppHost.await("the ISP info", () -> text(main, R.id.currentISPInfo).contains("Emirates Integrated"));
    }

    @Test
    public void aFailingGeoLookupGivesUpAfterItsRetries() throws Exception {
        System.setProperty("localservers.failing", "tools.keycdn.com");
        controller = AppHost.openMainboard();
        AppHost.drain(80);
        System.clearProperty("localservers.failing");
        // After the host works again, 40 more rounds show that no further attempt fills in the
        // placeholder text.
        AppHost.drain(40);
        assertEquals(" Country name, IP, ISP", text(controller.get(), R.id.currentISPInfo));
    }

    @Test
    public void searchDialogNarrowsAndKeepsTheTappedServer() throws Exception {
        MainboardActivity main = open();
        // Tapping the server row opens the search dialog, which is fetched as the latest dialog.
        main.serverSelectLayout.performClick();
        BaseSearchDialogCompat<?> dialog = (BaseSearchDialogCompat<?>) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Lowercase "frank" still matches Frankfurt, and it leaves exactly one entry.
        dialog.searchBox.setText("frank");
        assertEquals(1, dialog.list.getAdapter().getCount());
        // Tapping the one entry selects server 5, shows its label and closes the dialog.
        shadowOf(dialog.list).performItemClick(0);
        assertEquals(5, AppSettings.getSelectedServerId());
        assertEquals("Frankfurt", text(main, R.id.txtLabelName));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void connectRefusesEmptyFieldsNoNetworkAndNoServer() throws Exception {
        MainboardActivity main = open();
        ((RadioButton) main.authTypeGroup.getChildAt(0)).setChecked(true);
        main.pinField.setText("");
        main.connectButton.performClick();
        // An empty field sets an error on that field and stops the connect.
        assertEquals("PIN Required!", main.pinField.getError().toString());

        ((RadioButton) main.authTypeGroup.getChildAt(1)).setChecked(true);
        main.usernameField.setText("");
        main.connectButton.performClick();
        assertEquals("Username Required!", main.usernameField.getError().toString());
        main.usernameField.setText("alice");
        main.passwordField.setText("");
        main.connectButton.performClick();
        assertEquals("Password Required!", main.passwordField.getError().toString());

        main.passwordField.setText("wonderland");
        // -1 stands for no selected server.
        AppSettings.setSelectedServerId(-1);
        idleFor(2);
        main.connectButton.performClick();
        // The notice is looked for among all visible texts under the decor view, so any on-screen
        // view showing it counts.
        AppHost.await("the no-server notice", () -> AppHost.visibleTexts(main.getWindow().getDecorView()).contains("Please select servers"));

        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        idleFor(5); // the first notice goes
        main.connectButton.performClick();
        AppHost.await("the no-network notice",
                () -> AppHost.visibleTexts(main.getWindow().getDecorView()).contains("Please check internet connection"));
        // Neither refusal started the VPN.
        assertFalse(VpnStatus.isVPNActive());
    }

    private MainboardActivity connectWithPin() throws Exception {
        // Two blocked packages are saved before opening, so the profile built on connect excludes
        // them.
        prefs.edit().putString("zenlanex_ALL_BLOCKED_APP_ID",
                "{\"packages\":[{\"packageName\":\"com.whatsapp\"},{\"packageName\":\"com.skype.raider\"}]}").apply();
        MainboardActivity main = open();
        ((RadioButton) main.authTypeGroup.getChildAt(0)).setChecked(true);
        main.pinField.setText("123456");
        idleFor(2); // the buttons ignore a click within a second of the clock's start or of the last one
        main.connectButton.performClick();
        // The connect starts LaunchVPN and the service; AppHost.await runs them, and the visible
        // disconnect button marks the connection.
        AppHost.await("the connection", () -> main.disconnectButton.getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void connectStartsTheVpnWithTheProfileAndShowsTheAccountExpiry() throws Exception {
        MainboardActivity main = connectWithPin();
        assertTrue(VpnStatus.isVPNActive());
        // The PIN is used as the profile's username.
        assertEquals("123456", main.vpnProfile.mUsername);
        assertEquals("Accept", main.vpnProfile.mPassword);
        assertEquals("vpn-du.zenlanex.example", main.vpnProfile.remoteHost);
        assertEquals(new HashSet<>(Arrays.asList("com.whatsapp", "com.skype.raider")), main.vpnProfile.mAllowedAppsVpn);
        // With this flag set, the listed packages are the apps kept out of the VPN.
        assertTrue(main.vpnProfile.mAllowedAppsVpnAreDisallowed);
        // The expiry date arrives from the server after connecting, so the test waits for it.
        AppHost.await("the account's expiry", () -> "2027-01-31".equals(text(main, R.id.textDuration)));
    }

    @Test
    public void stateDisplayFollowsTheVpnAndTheTimerCounts() throws Exception {
        MainboardActivity main = connectWithPin();
        assertEquals(View.VISIBLE, main.vpnStatusLayout.getVisibility());
        assertEquals(View.GONE, main.connectButton.getVisibility());
        assertFalse(main.pinField.isFocusable());
        // A start time 65 s in the past gives 00:01:05; the check on the prefix "00:01:0" allows a
        // few seconds of drift.
        prefs.edit().putLong("zenlanex_vpn_connect_time_start", System.currentTimeMillis() - 65_000).apply();
        AppHost.await("the timer", () -> {
            // Each poll advances the looper clock by 1 s, so the timer's tick task runs.
            idleFor(1);
            return text(main, R.id.vpnRunTimers).startsWith("00:01:0");
        });

        // Stopping the service directly shows that the display follows the VPN state, not just the
        // button.
        de.blinkt.openvpn.core.OpenVPNService.stopRunning();
        AppHost.await("the form", () -> main.connectButton.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.authFormLayout.getVisibility());
        assertTrue(main.pinField.isFocusable());
        // The timer resets when the connection ends.
        assertEquals("00:00:00", text(main, R.id.vpnRunTimers));
    }

    @Test
    public void trafficShowsInItsUnits() throws Exception {
        MainboardActivity main = connectWithPin();
        // The test waits for live traffic first, then stops the VPN so that live counts cannot
        // overwrite the values set next.
        AppHost.await("traffic", () -> text(main, R.id.txtUpload).endsWith("byte/s"));
        de.blinkt.openvpn.core.OpenVPNService.stopRunning();
        // 1000 shows as "1 kb/s" and 999 as "999 byte/s", so the kb unit starts at 1000 bytes.
        main.updateByteCount(0, 0, 1000, 999);
        AppHost.await("the units", () -> text(main, R.id.txtUpload).equals("999 byte/s"));
        assertEquals("1 kb/s", text(main, R.id.txtDownload));
        // 2,500,000 shows as "2 mb/s" with the fraction dropped, while exactly 1,000,000 stays at
        // "1000 kb/s".
        main.updateByteCount(0, 0, 2_500_000, 1_000_000);
        AppHost.await("the units", () -> text(main, R.id.txtUpload).equals("1000 kb/s"));
        assertEquals("2 mb/s", text(main, R.id.txtDownload));
    }

    @Test
    public void speedTestRunsAfterADueConnectAndKeepsBothResults() throws Exception {
        MainboardActivity main = connectWithPin();
        // Moves the clock past the delay before a speed test that is due starts after connecting.
        idleFor(4);
        AppHost.await("both speeds", () -> prefs.getString("zenlanex_last_upload_speed", "").endsWith("Mbps"));
        assertTrue(prefs.getString("zenlanex_speed_download_speed", "").endsWith("Mbps"));
        AppHost.await("the upload speed shown", () -> text(main, R.id.txtUploadSpeed).endsWith("Mbps"));
        assertTrue(text(main, R.id.txtDownloadSpeed).endsWith("Mbps"));
        // A finished test clears the due state.
        assertFalse(AppSettings.isSpeedTestDue());
    }

    @Test
    public void disconnectByButtonOrConnectingPanelStopsTheVpn() throws Exception {
        MainboardActivity main = connectWithPin();
        main.disconnectButton.performClick();
        AppHost.await("the form", () -> main.connectButton.getVisibility() == View.VISIBLE && !VpnStatus.isVPNActive());

        // Moves past the click guard again before reconnecting.
        idleFor(2);
        main.connectButton.performClick();
        AppHost.await("the connection", () -> VpnStatus.isVPNActive());
        // Tapping the connecting panel stops the VPN just as the disconnect button does.
        main.connectingLayout.performClick();
        AppHost.await("the form", () -> main.connectButton.getVisibility() == View.VISIBLE && !VpnStatus.isVPNActive());
    }
}
