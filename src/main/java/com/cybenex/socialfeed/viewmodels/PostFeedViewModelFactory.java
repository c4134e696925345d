package com.cybenex.socialfeed.viewmodels;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

/** Builds PostFeedActivityNew's view model, which needs only the application. */
public class PostFeedViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public PostFeedViewModelFactory(Application application, Activity activity) {
        super(application);
    }
}
