package errors;

/**
 * An error view state.
 */
public class ErrorStateEvent extends ViewStateEvent {

    public ErrorStateEvent(String message, ErrorType type) {
        super(message, type);
    }
}
