package navigable;

/**
 * A root screen of AppContentActivity that steps back through its own history before the
 * activity closes.
 */
public interface BackNavigableFragment {

    boolean canGoBack();

    int getBackStackSize();

    void goBack();
}
