package viewmodel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

/** Builds PersonalDocumentFragment's view model, which needs only the application. */
public class ContentDocumentViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public ContentDocumentViewModelFactory(Application application, Activity activity, Bundle arguments) {
        super(application);
    }
}
