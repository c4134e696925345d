package com.cybenex.socialfeed.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

/** Builds SocialChannelPickActivity's view model, which needs only the application. */
public class SocialChannelViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public SocialChannelViewModelFactory(Application application, Activity activity, Bundle extras) {
        super(application);
    }
}
