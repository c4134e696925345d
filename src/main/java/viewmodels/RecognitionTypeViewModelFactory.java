package viewmodels;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

/** Builds RecognitionTypeActivity's view model, which needs only the application. */
public class RecognitionTypeViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public RecognitionTypeViewModelFactory(Application application, Bundle extras) {
        super(application);
    }
}
