package errors;

/**
 * Empty or error state of the organisation screens, shown with an empty-state image of its own.
 */
public class OrganisationErrorEvent extends ErrorInfo {

    public OrganisationErrorEvent(String message, ErrorType type) {
        super(message, type);
    }
}
