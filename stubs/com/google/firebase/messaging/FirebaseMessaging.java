/*
 * Stand-in for the push service's messaging entry point (not served by any registry): auto-init,
 * the task of the app's topic sync manager, and the topics this device is subscribed to.
 */
package com.google.firebase.messaging;

import app.net.util.MessagingCallback;
import app.net.util.TopicStore;
import app.net.util.TopicSyncManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import com.google.firebase.FirebaseApp;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    public static final class AutoInit {
        /** Whether the push service starts by itself: always, here. */
        public boolean isEnabled() {
            return true;
        }
    }

    private static FirebaseMessaging instance;

    public final AutoInit autoInit = new AutoInit();
    public final Task<TopicSyncManager> topicsSubscriberTask;
    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
        topicsSubscriberTask = Tasks.forResult(new TopicSyncManager(this, new TopicStore()));
        topicsSubscriberTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new MessagingCallback(this));
    }

    public static synchronized FirebaseMessaging getInstance(FirebaseApp app) {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Subscribes this device to the topic at the push service. */
    public void subscribe(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
    }

    public Set<String> subscribedTopics() {
        synchronized (topics) {
            return new LinkedHashSet<>(topics);
        }
    }
}
