package logging;

/** Names the source of logged errors: callers log under this class's name. */
public final class ErrorSource {
    private ErrorSource() {
    }
}
