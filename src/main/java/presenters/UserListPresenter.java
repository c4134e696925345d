package presenters;

import android.app.Application;

import app.interaction.InteractionViewModel;

/** SearchLocationListActivity / SearchDisplayAuthListActivity's view model: the lists load in their fragments; only the base members are used. */
public class UserListPresenter extends InteractionViewModel {

    public UserListPresenter(Application application) {
        super(application);
    }
}
