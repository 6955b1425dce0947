package app.net.util;

/**
 * One topic operation, an operation code ("S" subscribes) and a topic; serialized as "S!news".
 */
public final class TopicOperation {
    public final String serialized;

    public TopicOperation(String operation, String topic) {
        this.serialized = operation + "!" + topic;
    }
}
