package viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

/** Builds ChangePasswordActivity's view model, which needs only the application. */
public class ChangePasswordViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public ChangePasswordViewModelFactory(Application application, Activity activity, Bundle extras) {
        super(application);
    }
}
