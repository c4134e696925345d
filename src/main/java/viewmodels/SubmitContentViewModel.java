package viewmodels;

import android.app.Application;

import app.interaction.InteractionViewModel;

/** SubmitContentByAdmin's view model: the screen collects the audience and returns it; only the base members are used. */
public class SubmitContentViewModel extends InteractionViewModel {

    public SubmitContentViewModel(Application application) {
        super(application);
    }
}
