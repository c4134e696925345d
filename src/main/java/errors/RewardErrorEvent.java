package errors;

/**
 * Empty or error state of the reward screens, shown with an empty-state image of its own.
 */
public class RewardErrorEvent extends ErrorInfo {

    public RewardErrorEvent(String message, ErrorType type) {
        super(message, type);
    }
}
