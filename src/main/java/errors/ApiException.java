package errors;

/**
 * Wraps a failed request (an HTTP error, no connection, a timeout or an app error) together with
 * the way it is to be shown. The handlers dispatch on getCause().
 */
public class ApiException extends Exception {

    private final ErrorType type;

    public ApiException(Throwable cause, ErrorType type) {
        super(cause);
        this.type = type;
    }

    public ErrorType getType() {
        return type;
    }
}
