package app.net.util;

import java.util.ArrayDeque;

/**
 * The queue of serialized topic operations still to be synced; guarded by the store itself.
 */
public final class TopicStore {
    public final ArrayDeque<String> queue = new ArrayDeque<>();
}
