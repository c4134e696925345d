package event;

/** Outcome of sending a shared item to chats. */
public enum MessageEvent {
    MESSAGE_SENT,
    MESSAGE_FAILED
}
