package appcore;

/**
 * Keys of values the app keeps in its shared preferences.
 */
public final class PreferenceKeys {

    /** Time in milliseconds of the first launch, written once. */
    public static final String FIRST_LAUNCH_TIME = "first_launch_time";

    private PreferenceKeys() {
    }
}
