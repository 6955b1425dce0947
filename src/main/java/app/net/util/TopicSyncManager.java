/*
 * Drains the shared TopicStore queue on the main thread: for each entry whose operation code is
 * "S" it subscribes to that topic, then removes the entry and completes every task waiting on its
 * serialized key. startSyncIfNecessary posts at most one sync at a time, using the syncScheduled
 * flag. sync clears that flag before draining, so calls made while it runs can post another pass.
 * The store's monitor guards the queue, the map's own monitor guards the waiters, and this
 * object's monitor guards the flag.
 */
package app.net.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Syncs the queued topic operations with the push service, in order, and completes the tasks that
 * wait on each operation's serialized key.
 */
public final class TopicSyncManager {
    public final FirebaseMessaging messaging;
    public final TopicStore store;
    /**
     * Keyed by the serialized operation, such as "S!news"; sync reads and removes entries while
     * holding the map's own lock. Each deque holds the tasks that finish together once that entry
     * leaves the queue.
     */
    public final Map<String, ArrayDeque<TaskCompletionSource<Void>>> pendingOperations = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this; true from the moment a sync is posted until that sync starts running.
     */
    private boolean syncScheduled;

    public TopicSyncManager(FirebaseMessaging messaging, TopicStore store) {
        this.messaging = messaging;
        this.store = store;
    }

    /** Schedules one sync when operations are queued and none is scheduled yet. */
    public synchronized void startSyncIfNecessary() {
        boolean queued;
        synchronized (store) {
            queued = !store.queue.isEmpty();
        }
        if (queued && !syncScheduled) {
            syncScheduled = true;
            // The handler is bound to the main looper, so sync always runs on the main thread.
            handler.post(this::sync);
        }
    }

    private void sync() {
        synchronized (this) {
            // Cleared before draining, so a startSyncIfNecessary call that arrives mid-drain can
            // schedule another pass; the loop also picks up entries added meanwhile.
            syncScheduled = false;
        }
        while (true) {
            String serialized;
            synchronized (store) {
                // Peeked, not polled, so the entry stays queued until it has been handled.
                serialized = store.queue.peek();
            }
            if (serialized == null) {
                return;
            }
            // For "S!news", mark is 1, the code is "S" and the topic is "news"; entries with any
            // other code are removed without a call.
            int mark = serialized.indexOf('!');
            if (serialized.substring(0, mark).equals("S")) {
                messaging.subscribe(serialized.substring(mark + 1));
            }
            synchronized (store) {
                // remove(Object) deletes only the first equal string, so a queued duplicate is met
                // again on the next loop turn.
                store.queue.remove(serialized);
            }
            ArrayDeque<TaskCompletionSource<Void>> waiting;
            synchronized (pendingOperations) {
                // The whole deque is removed at once, so when a key is queued twice, all its
                // waiters finish with the first copy.
                waiting = pendingOperations.remove(serialized);
            }
            if (waiting != null) {
                for (TaskCompletionSource<Void> completion : waiting) {
                    completion.trySetResult(null);
                }
            }
        }
    }
}
