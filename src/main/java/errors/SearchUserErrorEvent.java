package errors;

/**
 * Empty or error state of the user search screens, shown with an empty-state image of its own.
 */
public class SearchUserErrorEvent extends ErrorInfo {

    public SearchUserErrorEvent(String message, ErrorType type) {
        super(message, type);
    }
}
