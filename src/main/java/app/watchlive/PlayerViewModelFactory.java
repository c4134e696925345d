/*
 * Passes only the application to AndroidViewModelFactory, which creates AndroidViewModel
 * subclasses through their constructor that takes an Application.
 */
package app.watchlive;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

/** Builds WatchLiveFragment's PlayerViewModel, which needs only the application. */
public class PlayerViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public PlayerViewModelFactory(Application application, Activity activity, Bundle arguments) {
        super(application);
    }
}
