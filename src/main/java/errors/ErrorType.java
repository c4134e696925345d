package errors;

/**
 * How an error is shown: as a toast, an alert dialog, an error view in place of the content, or
 * only in the log.
 */
public enum ErrorType {
    ERROR_TOAST,
    ERROR_ALERT,
    ERROR_VIEW,
    ERROR_LOG
}
