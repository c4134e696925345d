package errors;

/**
 * An error the app raises itself, with the message to show, an optional description and the way
 * it is shown. A message without a type is shown as a toast.
 */
public class ErrorInfo extends Exception {

    private final ErrorType type;
    private final String description;

    public ErrorInfo(String message) {
        this(message, ErrorType.ERROR_TOAST);
    }

    public ErrorInfo(String message, ErrorType type) {
        this(message, null, type);
    }

    public ErrorInfo(String message, String description, ErrorType type) {
        super(message);
        this.type = type;
        this.description = description;
    }

    public ErrorType getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}
