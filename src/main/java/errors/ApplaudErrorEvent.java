package errors;

/**
 * Empty or error state of the applaud (recognition) list; an actionable one offers the user an action.
 */
public class ApplaudErrorEvent extends ViewStateEvent {

    private final boolean actionable;

    public ApplaudErrorEvent(String message, ErrorType type, boolean actionable) {
        super(message, type);
        this.actionable = actionable;
    }

    public boolean isActionable() {
        return actionable;
    }
}
