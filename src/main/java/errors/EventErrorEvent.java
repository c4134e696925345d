package errors;

/**
 * Empty or error state of the event screens, shown with an empty-state image of its own.
 */
public class EventErrorEvent extends ErrorInfo {

    public EventErrorEvent(String message, ErrorType type) {
        super(message, type);
    }
}
