package com.cybenex.dashboard.viewmodels;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the NotificationsViewModel of a screen. The view model reads the signed-in user from
 * the application, so the activity is not kept.
 */
public class NotificationsViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;

    public NotificationsViewModelFactory(Application application, Activity activity) {
        this.application = application;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new NotificationsViewModel(application);
    }
}
