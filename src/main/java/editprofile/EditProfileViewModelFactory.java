package editprofile;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

/** Builds EditProfileActivity's view model, which needs only the application. */
public class EditProfileViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public EditProfileViewModelFactory(Application application, Activity activity, Bundle extras) {
        super(application);
    }
}
