/*
 * Gives a ViewModelProvider an AppContentViewModel built from the application, screen type and
 * extras held since construction, so the view model is created with the values the activity was
 * started with.
 */
package ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.dashboard.activities.AppContentActivity.ScreenType;

/**
 * Builds the AppContentViewModel for the screen type and extras AppContentActivity was started
 * with.
 */
public class AppContentViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final ScreenType screenType;
    private final Bundle extras;

    public AppContentViewModelFactory(Application application, ScreenType screenType, Bundle extras, Activity activity) {
        this.application = application;
        this.screenType = screenType;
        this.extras = extras;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not looked at: every call builds a new AppContentViewModel, and the
        // unchecked cast means a request for any other class fails only where the result is used.
        return (T) new AppContentViewModel(application, screenType, extras);
    }
}
