package errors;

/**
 * Empty or error state of the leaderboard screens, shown with an empty-state image of its own.
 */
public class LeaderboardErrorEvent extends ErrorInfo {

    public LeaderboardErrorEvent(String message, ErrorType type) {
        super(message, type);
    }
}
