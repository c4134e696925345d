package com.cybenex.socialfeed.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

/** Builds SocialFeedDetailFragment's view model, which needs only the application (the post id comes with each load). */
public class SocialFeedDetailViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public SocialFeedDetailViewModelFactory(Application application, Activity activity, Bundle arguments) {
        super(application);
    }
}
