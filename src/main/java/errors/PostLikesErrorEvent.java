package errors;

/**
 * Empty or error state of the post likes list; an actionable one offers the user an action.
 */
public class PostLikesErrorEvent extends ViewStateEvent {

    private final boolean actionable;

    public PostLikesErrorEvent(String message, ErrorType type, boolean actionable) {
        super(message, type);
        this.actionable = actionable;
    }

    public boolean isActionable() {
        return actionable;
    }
}
