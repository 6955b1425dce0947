/*
 * Given a TopicSyncManager, queues a TopicOperation for this topic, registers a completion source
 * under the operation's serialized key and starts a sync. It returns that source's task, which
 * finishes once the queued operation has been synced.
 */
package app.net.util;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayDeque;

public final class TopicSubscriber implements SuccessContinuation<TopicSyncManager, Void> {
    public final String topic;

    @Override
    public final Task<Void> then(TopicSyncManager manager) {
        if(manager == null) {
            throw null;
        } else {

        	TopicOperation operation = new TopicOperation("S", topic);
            TopicStore store = manager.store;
            // Locks the store while the serialized operation is appended, so concurrent callers
            // don't interleave queue updates.
            synchronized(store) {
                store.queue.add(operation.serialized);
            }

            // register a completion source that is finished once the operation has been synced
            TaskCompletionSource<Void> completion = new TaskCompletionSource<>();
            // Identical operations share one key. Each caller's completion source is appended to
            // that key's deque, so every caller gets its own task.
            synchronized(manager.pendingOperations) {
                String key = operation.serialized;
            	ArrayDeque<TaskCompletionSource<Void>> pending;
                if(manager.pendingOperations.containsKey(key)) {
                    pending = manager.pendingOperations.get(key);
                } else {
                    pending = new ArrayDeque<>();
                    manager.pendingOperations.put(key, pending);
                }

                pending.add(completion);
            }

            Task<Void> task = completion.getTask();
            // Sync starts only after both the queue entry and the completion source exist, so the
            // source is already registered whenever the operation is processed.
            manager.startSyncIfNecessary();
            return task;
        }
    }

	public TopicSubscriber(String topic) {
		super();
		this.topic = topic;
	}
}
