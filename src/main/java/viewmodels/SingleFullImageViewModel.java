package viewmodels;

import android.app.Application;

import app.interaction.InteractionViewModel;

/**
 * View model of the single full-screen image; the screen loads nothing through it.
 */
public class SingleFullImageViewModel extends InteractionViewModel {

    public SingleFullImageViewModel(Application application) {
        super(application);
    }
}
