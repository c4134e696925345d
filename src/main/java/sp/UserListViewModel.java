package sp;

import android.app.Application;

import app.interaction.InteractionViewModel;

/**
 * View model of the user list screen; its people list fragment loads the users.
 */
public class UserListViewModel extends InteractionViewModel {

    public UserListViewModel(Application application) {
        super(application);
    }
}
