/*
 * Passes the application and the arguments, unchanged and possibly null, to each new
 * SurveyViewModel.
 */
package viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the SurveyViewModel of a web survey screen from the fragment's arguments.
 */
public class SurveyViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final Bundle arguments;

    public SurveyViewModelFactory(Application application, Bundle arguments) {
        this.application = application;
        this.arguments = arguments;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not checked: every call gets a SurveyViewModel, so this factory must only
        // be used for that class.
        return (T) new SurveyViewModel(application, arguments);
    }
}
