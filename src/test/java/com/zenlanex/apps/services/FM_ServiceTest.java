/*
 * Tests how FM_Service turns Firebase pushes into notifications. Before each test, the app is
 * started through AppHost and the NotificationManager is looked up, so each test inspects the
 * posted notification through its shadow. One test goes through onStartCommand with the messaging
 * intent, which lets the Firebase base class build the RemoteMessage from the extras and means the
 * test must wait for the image. The other calls onMessageReceived directly and reads the result at
 * once, including how a second push replaces the first.
 */
package com.zenlanex.apps.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenlanex.apps.App;
import com.zenlanex.apps.AppHost;
import com.zenlanex.apps.ui.NotifyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FM_ServiceTest {
    /**
     * Set again before each test, so no notification state carries over between tests.
     */
    private App app;
    private NotificationManager notifications;

    @Before
    public void start() throws Exception {
        app = AppHost.startApp();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aPushWithTitleTextAndImagePostsTheNotification() throws Exception {
        Bundle push = new Bundle();
        push.putString("from", "/topics/news");
        // The NOTIFICATION_PREFIX keys put title, body and image in the notification part of the
        // push instead of its data part.
        push.putString(RemoteMessage.NOTIFICATION_PREFIX + "title", "New servers");
        push.putString(RemoteMessage.NOTIFICATION_PREFIX + "body", "Two servers in Dubai");
        push.putString(RemoteMessage.NOTIFICATION_PREFIX + "image", "http://mirror1.example/images/news.png");
        FM_Service service = Robolectric.buildService(FM_Service.class).create().get();
        // The MESSAGING_EVENT action is what makes the base service parse these extras and pass
        // them on as a RemoteMessage, the same path a push takes on a device.
        service.onStartCommand(new Intent(FirebaseMessagingService.MESSAGING_EVENT).putExtras(push), 0, 1);
        // The notification carries a picture fetched from the local server, so it appears only
        // later; the wait ends when exactly one is posted.
        AppHost.await("the notification", () -> shadowOf(notifications).size() == 1);

        // The service posts under id 1, which is why the lookup uses that id.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("zenlanex_news", notification.getChannelId());
        assertEquals("New servers", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Two servers in Dubai", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        // Both the big picture and the large icon come from the pushed image URL.
        assertNotNull(notification.extras.getParcelable(NotificationCompat.EXTRA_PICTURE));
        assertNotNull(notification.getLargeIcon());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // getSavedIntent recovers the Intent wrapped in the content PendingIntent, so the test can
        // check that tapping opens NotifyActivity with the push's title, text and image.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotifyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("New servers", open.getStringExtra("title"));
        assertEquals("Two servers in Dubai", open.getStringExtra("message"));
        assertEquals("http://mirror1.example/images/news.png", open.getStringExtra("image"));
    }

    @Test
    public void aDataOnlyPushFallsBackToTheDataAndTheAppName() {
        Bundle push = new Bundle();
        // This push has only a data "message" key: it has no notification part and no title.
        push.putString("message", "Maintenance tonight");
        FM_Service service = Robolectric.buildService(FM_Service.class).create().get();
        // Calling onMessageReceived directly posts without any fetch, so the notification can be
        // read on the next line.
        service.onMessageReceived(new RemoteMessage(push));

        Notification notification = shadowOf(notifications).getNotification(1);
        // With no title in the push, the title falls back to the app's name.
        assertEquals("Zenlanex VPN", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Maintenance tonight", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        // With no image in the push, no large icon is set.
        assertNull(notification.getLargeIcon());

        // The same bundle gains a data title; reposting under id 1 replaces the notification, and
        // the data title now wins over the app name.
        push.putString("title", "Notice");
        service.onMessageReceived(new RemoteMessage(push));
        assertEquals("Notice", shadowOf(notifications).getNotification(1).extras.getString(NotificationCompat.EXTRA_TITLE));
    }
}
