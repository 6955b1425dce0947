package app.net.util;

/**
 * One topic operation, an operation code ("S" subscribes) and a topic; serialized as "S!news".
 */
public final class TopicOperation {
    public final String operation;
    public final String topic;
    public final String serialized;

    public TopicOperation(String operation, String topic) {
        this.operation = operation;
        this.topic = topic;
        this.serialized = operation + "!" + topic;
    }
}
