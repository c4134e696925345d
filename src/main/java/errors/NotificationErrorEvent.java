package errors;

/**
 * Empty or error state of the notification screens, shown with an empty-state image of its own.
 */
public class NotificationErrorEvent extends ErrorInfo {

    public NotificationErrorEvent(String message, ErrorType type) {
        super(message, type);
    }
}
