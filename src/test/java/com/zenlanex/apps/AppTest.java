/*
 * Tests what App.onCreate does under Robolectric against the local servers. Each test starts the
 * app through AppHost, and some first set the system properties that make named mirror hosts fail
 * or reply unreadably. Most tests then wait for the asynchronously filled app.blockedPackages
 * field. The checks cover the notification channels, the stored blocked-apps JSON, skipping a
 * second fetch on the same day, falling over to later mirrors, and malformed data leaving the list
 * unset.
 */
package com.zenlanex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @After
    public void clearSettings() {
        // System properties are JVM-wide, so a test's mirror settings would otherwise reach every
        // later test.
        System.clearProperty("localservers.failing");
        System.clearProperty("localservers.unreadable");
    }

    @Test
    public void startCreatesTheChannelsAndKeepsTheBlockedAppsList() throws Exception {
        App app = AppHost.startApp();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("openvpn_bg"));
        assertNotNull(notifications.getNotificationChannel("openvpn_newstat"));
        assertNotNull(notifications.getNotificationChannel("openvpn_userreq"));
        // The list is fetched after onCreate returns, so the test polls for it (up to 20 s)
        // instead of asserting at once.
        AppHost.await("the blocked apps", () -> app.blockedPackages != null);
        assertEquals("com.whatsapp", app.blockedPackages.get(0).packageName);
        assertEquals("com.skype.raider", app.blockedPackages.get(1).packageName);
        // The preference keeps the list as JSON in fetch order, which is the same order the index
        // 0 and 1 checks rely on.
        assertEquals("{\"packages\":[{\"packageName\":\"com.whatsapp\"},{\"packageName\":\"com.skype.raider\"}]}",
                AppSettings.prefs().getString("zenlanex_ALL_BLOCKED_APP_ID", null));
    }

    @Test
    public void aSecondStartWithinTheDayDoesNotFetchAgain() throws Exception {
        App app = AppHost.startApp();
        AppHost.await("the blocked apps", () -> app.blockedPackages != null);
        // Clearing the field makes a second fetch visible: it becomes non-null again only if
        // onCreate fetches.
        app.blockedPackages = null;
        app.onCreate();
        // Idling, sleeping 500 ms and idling again gives any reply time to arrive and its callback
        // time to run before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.blockedPackages);
    }

    @Test
    public void aFailingMirrorFallsOverToTheNext() throws Exception {
        // Both of these mirrors fail, yet two packages arrive, so the list has to come from a host
        // not on this list.
        System.setProperty("localservers.failing", "mirror1.example,mirror2.example");
        App app = AppHost.startApp();
        AppHost.await("the blocked apps", () -> app.blockedPackages != null);
        assertEquals(2, app.blockedPackages.size());
    }

    @Test
    public void anUnreadableReplyFallsOverToTheNextMirror() throws Exception {
        System.setProperty("localservers.unreadable", "mirror1.example");
        App app = AppHost.startApp();
        // Waiting on exactly two entries means the reply from the next mirror, not just any
        // assignment.
        AppHost.await("the next mirror's list", () -> app.blockedPackages != null && app.blockedPackages.size() == 2);
    }

    @Test
    public void malformedPackagesOnEveryMirrorLeaveTheAppRunning() throws Exception {
        Path data = Files.createTempDirectory("data");
        // The entries use "name" instead of "packageName", so every mirror serves a list that does
        // not match the expected shape.
        Files.writeString(data.resolve("packages.json"), "[{\"name\": \"com.whatsapp\"}]");
        String kept = System.getProperty("localservers.data");
        System.setProperty("localservers.data", data.toString());
        try {
            App app = AppHost.startApp();
            // No condition fits an outcome of nothing happening, so a fixed 80 rounds of 25 ms
            // give the fetches time to finish.
            AppHost.drain(80);
            assertNull(app.blockedPackages);
        } finally {
            // Puts back the earlier value so that later tests read the usual data directory.
            System.setProperty("localservers.data", kept);
        }
    }
}
