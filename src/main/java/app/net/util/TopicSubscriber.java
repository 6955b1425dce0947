package app.net.util;

import d.b.a.b.g.c0;

import java.util.ArrayDeque;

/**
 * Queues a subscribe operation for the topic and returns the task of a completion registered under
 * that operation's serialized key.
 */
public final class TopicSubscriber implements d.b.a.b.g.g_2 {
    public final String topic;

    @Override
    public final d.b.a.b.g.h_2 a(Object result) {
        String topic = this.topic;
        TopicSyncManager manager = (TopicSyncManager) result;
        
        if(manager == null) {
            // Throwing null raises NullPointerException.
            throw null;
        } else {

        	TopicOperation operation = new TopicOperation("S", topic);
            TopicStore store = manager.store;
            synchronized(store) {
                store.queue.add(operation.serialized);
            }

            // register a completion source that is finished once the operation has been synced
            d.b.a.b.g.i_2<Void> completion = new d.b.a.b.g.i_2<>();
            synchronized(manager.pendingOperations) {
                String key = operation.serialized;
            	ArrayDeque<d.b.a.b.g.i_2<Void>> pending;
                // Duplicate operations share one deque keyed by the serialized form, and each call
                // adds its own completion to it.
                if(manager.pendingOperations.containsKey(key)) {
                    pending = manager.pendingOperations.get(key);
                } else {
                    pending = new ArrayDeque<>();
                    manager.pendingOperations.put(key, pending);
                }

                pending.add(completion);
            }

            c0 task = completion.a;
            manager.startSyncIfNecessary();
            return task;
        }
    }

	public TopicSubscriber(String topic) {
		super();
		this.topic = topic;
	}
}
