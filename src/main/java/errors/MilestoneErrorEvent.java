package errors;

/**
 * Empty or error state of the milestone list; an actionable one offers the user an action.
 */
public class MilestoneErrorEvent extends ViewStateEvent {

    private final boolean actionable;

    public MilestoneErrorEvent(String message, ErrorType type, boolean actionable) {
        super(message, type);
        this.actionable = actionable;
    }

    public boolean isActionable() {
        return actionable;
    }
}
