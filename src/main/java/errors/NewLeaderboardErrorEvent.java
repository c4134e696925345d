package errors;

/**
 * Empty or error state of the new-style leaderboard screens, shown with an empty-state image of its own.
 */
public class NewLeaderboardErrorEvent extends ErrorInfo {

    public NewLeaderboardErrorEvent(String message, ErrorType type) {
        super(message, type);
    }
}
