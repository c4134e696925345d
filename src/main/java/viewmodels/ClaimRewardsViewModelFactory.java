package viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the ClaimRewardsViewModel of the rewards screen; the view model needs neither the
 * activity nor the fragment's arguments.
 */
public class ClaimRewardsViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;

    public ClaimRewardsViewModelFactory(Application application, Activity activity, Bundle arguments) {
        this.application = application;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new ClaimRewardsViewModel(application);
    }
}
