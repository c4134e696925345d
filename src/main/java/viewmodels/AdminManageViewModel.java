package viewmodels;

import android.app.Application;

import app.interaction.InteractionViewModel;

/** AdminManageActivity's view model: the admin web page loads itself, so only the base interaction members are used. */
public class AdminManageViewModel extends InteractionViewModel {

    public AdminManageViewModel(Application application) {
        super(application);
    }
}
