/*
 * Keeps the application and extras and hands them to a new SurveyViewModel2 each time the
 * ViewModelProvider asks for a model.
 */
package viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the SurveyViewModel2 of a survey screen from the screen's intent extras.
 */
public class SurveyViewModelFactory2 implements ViewModelProvider.Factory {

    private final Application application;
    private final Bundle extras;

    public SurveyViewModelFactory2(Application application, Activity activity, Bundle extras) {
        this.application = application;
        this.extras = extras;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Builds SurveyViewModel2 whatever modelClass is, which is why the cast is unchecked.
        return (T) new SurveyViewModel2(application, extras);
    }
}
