package errors;

/**
 * Empty or error state of the survey screens, shown with an empty-state image of its own.
 */
public class SurveyErrorEvent extends ErrorInfo {

    public SurveyErrorEvent(String message, ErrorType type) {
        super(message, type);
    }
}
