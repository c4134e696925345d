package presenter;

import android.app.Activity;

/**
 * The presenter every BaseActivity holds; it keeps the activity it was made for.
 */
public class BasePresenter {

    private final Activity activity;

    public BasePresenter(Activity activity) {
        this.activity = activity;
    }
}
