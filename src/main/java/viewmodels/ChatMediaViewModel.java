package viewmodels;

import android.app.Application;

import app.interaction.InteractionViewModel;

/** ChatMediaActivity's view model: the media and file tabs load through their fragments; the screen uses only the base members. */
public class ChatMediaViewModel extends InteractionViewModel {

    public ChatMediaViewModel(Application application) {
        super(application);
    }
}
