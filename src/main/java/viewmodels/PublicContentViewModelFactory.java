/*
 * Creates a PublicContentViewModel from the application alone; the activity argument is accepted
 * but unused.
 */
package viewmodels;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the PublicContentViewModel; the activity is not kept.
 */
public class PublicContentViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;

    public PublicContentViewModelFactory(Application application, Activity activity) {
        this.application = application;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is ignored, so this factory must only be asked for PublicContentViewModel.
        return (T) new PublicContentViewModel(application);
    }
}
