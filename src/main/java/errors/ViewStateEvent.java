package errors;

/**
 * An empty or error state of a screen. Without a type it is shown as an error view.
 */
public class ViewStateEvent extends ErrorInfo {

    public ViewStateEvent(String message) {
        this(message, ErrorType.ERROR_VIEW);
    }

    public ViewStateEvent(ErrorType type) {
        this(null, type);
    }

    public ViewStateEvent(String message, ErrorType type) {
        super(message, type);
    }
}
