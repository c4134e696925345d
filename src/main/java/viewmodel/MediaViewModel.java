package viewmodel;

import android.app.Application;

import app.interaction.InteractionViewModel;

/**
 * View model of the full-screen media viewers (DragToDismiss screens); they load nothing through it.
 */
public class MediaViewModel extends InteractionViewModel {

    public MediaViewModel(Application application) {
        super(application);
    }
}
