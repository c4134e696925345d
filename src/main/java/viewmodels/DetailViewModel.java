package viewmodels;

import android.app.Application;

import app.interaction.InteractionViewModel;

/** DragToDismissWithDetailActivity's view model: the media comes in the extras; only the base members are used. */
public class DetailViewModel extends InteractionViewModel {

    public DetailViewModel(Application application) {
        super(application);
    }
}
