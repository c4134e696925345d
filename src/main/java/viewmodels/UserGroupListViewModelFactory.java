package viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

/** Builds UserGroupListActivity's view model, which needs only the application (the query comes with each load). */
public class UserGroupListViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public UserGroupListViewModelFactory(Application application, Activity activity, Bundle extras) {
        super(application);
    }
}
