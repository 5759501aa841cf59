package message;

/**
 * A posted status message (app.refresh.Labels).
 */
public class Message {
}
