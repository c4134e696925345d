package errors;

/**
 * An error view state that offers the user an action.
 */
public class ActionableErrorEvent extends ViewStateEvent {

    public ActionableErrorEvent(String message, ErrorType type) {
        super(message, type);
    }
}
