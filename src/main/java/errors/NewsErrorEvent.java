package errors;

/**
 * Empty or error state of the news screens, shown with an empty-state image of its own.
 */
public class NewsErrorEvent extends ErrorInfo {

    public NewsErrorEvent(String message, ErrorType type) {
        super(message, type);
    }
}
