package errors;

/**
 * Empty or error state of the profile screens, shown with an empty-state image of its own.
 */
public class ProfileErrorEvent extends ErrorInfo {

    public ProfileErrorEvent(String message, ErrorType type) {
        super(message, type);
    }
}
