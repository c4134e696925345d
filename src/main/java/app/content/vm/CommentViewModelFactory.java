package app.content.vm;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

/** Builds the comment screens' CommentViewModel, which needs only the application. */
public class CommentViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public CommentViewModelFactory(Application application, Activity activity) {
        super(application);
    }
}
