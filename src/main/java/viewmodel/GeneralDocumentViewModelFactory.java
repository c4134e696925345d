/*
 * Hands only the application to AndroidViewModelFactory, which then builds the view model; the
 * activity and fragment manager passed in are not stored.
 */
package viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

/** Builds GeneralDocumentFragment's view model, which needs only the application. */
public class GeneralDocumentViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public GeneralDocumentViewModelFactory(Application application, Activity activity, FragmentManager fragmentManager) {
        super(application);
    }
}
