/*
 * Robolectric tests of the notification screen and the topic subscription path behind it. Each
 * test builds NotifyActivity from an intent whose title, message and image extras fill its views.
 * It then reads the results back from the views, the shared FirebaseMessaging stub or the
 * application shadow. Image loading and subscriptions finish on the main looper, so the tests
 * advance that looper before checking them.
 */
package com.zenlanex.apps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.util.TopicSubscriber;
import app.net.util.TopicSyncManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenlanex.apps.App;
import com.zenlanex.apps.AppHost;
import com.zenlanex.apps.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {
    private App app;

    @Before
    public void start() throws Exception {
        // A fresh app for each test serves as the intent context and as the application whose
        // started activities are read.
        app = AppHost.startApp();
    }

    @Test
    public void showsTheMessageAndSubscribesToNews() throws Exception {
        Intent intent = new Intent(app, NotifyActivity.class).putExtra("title", "New servers")
                .putExtra("message", "Two servers in Dubai").putExtra("image", "http://mirror1.example/images/news.png");
        // setup() runs the activity through create, start and resume, so its views already hold
        // the extras when they are read.
        NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class, intent).setup().get();
        assertEquals("New servers", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Two servers in Dubai", ((TextView) activity.findViewById(R.id.txt_content)).getText().toString());
        AppHost.await("the picture", () -> {
            // Each check moves the main looper 300 ms of virtual time ahead, so image-loader
            // callbacks posted there can run before the drawable is tested.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the loader delivers in batches
            return ((ImageView) activity.findViewById(R.id.image)).getDrawable() != null;
        });
        AppHost.await("the news subscription", () -> FirebaseMessaging.getInstance(null).subscribedTopics().contains("news"));
    }

    @Test
    public void aBlankImageStillShowsTheMessage() {
        Intent intent = new Intent(app, NotifyActivity.class).putExtra("title", "New servers")
                .putExtra("message", "Two servers in Dubai").putExtra("image", " ");
        NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class, intent).setup().get();
        assertEquals("Two servers in Dubai", ((TextView) activity.findViewById(R.id.txt_content)).getText().toString());
    }

    @Test
    public void theSameSubscriptionAskedTwiceSharesOneKeyAndCompletesBoth() throws Exception {
        // The stub builds this task with Tasks.forResult, so getResult returns the manager without
        // waiting.
        TopicSyncManager manager = FirebaseMessaging.getInstance(null).topicsSubscriberTask.getResult();
        Task<Void> first = new TopicSubscriber("weekly").then(manager);
        Task<Void> second = new TopicSubscriber("weekly").then(manager);
        // Both requests for the same topic queue under the one key "S!weekly", and neither
        // completes until main-thread work runs.
        assertEquals(2, manager.pendingOperations.get("S!weekly").size());
        assertFalse(first.isComplete());
        // Draining the main looper completes both tasks together, empties the pending map and
        // records the topic in the stub.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isComplete() && second.isComplete());
        assertTrue(manager.pendingOperations.isEmpty());
        assertTrue(FirebaseMessaging.getInstance(null).subscribedTopics().contains("weekly"));
    }

    @Test
    public void backOpensTheMainScreen() {
        NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        activity.onBackPressed();
        // The shadow records the intent that the back press started, and its component must be
        // MainboardActivity.
        assertEquals(MainboardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
