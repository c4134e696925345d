package errors;

/**
 * Empty or error state of the global search screens, shown with an empty-state image of its own.
 */
public class GlobalSearchErrorEvent extends ErrorInfo {

    public GlobalSearchErrorEvent(String message, ErrorType type) {
        super(message, type);
    }
}
