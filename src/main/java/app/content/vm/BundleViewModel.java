package app.content.vm;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;

/** The view model ViewModelFactory builds: the application and the screen's arguments. */
public class BundleViewModel extends AndroidViewModel {

    private final Bundle bundle;

    public BundleViewModel(Application application, Bundle bundle) {
        super(application);
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
