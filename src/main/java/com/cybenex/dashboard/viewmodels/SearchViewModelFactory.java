/*
 * Adds nothing to AndroidViewModelFactory, which builds view models whose constructor takes only
 * an Application.
 */
package com.cybenex.dashboard.viewmodels;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

/** Builds GlobalSearchFragment's GlobalSearchViewModel, which needs only the application. */
public class SearchViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    public SearchViewModelFactory(Application application, Activity activity) {
        super(application);
    }
}
