package refresh;

/** Set when the dashboard's data changed elsewhere; the next fragment to resume reloads it and clears the flag. */
public final class RefreshFlags {

    public static boolean needsRefresh;

    private RefreshFlags() {
    }
}
