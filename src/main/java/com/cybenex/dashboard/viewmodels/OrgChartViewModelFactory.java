/*
 * Supplies OrgChartViewModel's extra constructor argument, which a default factory cannot pass, by
 * keeping the Bundle for create.
 */
package com.cybenex.dashboard.viewmodels;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/** Builds OrgChartFragment's view model with the fragment's arguments (extra_user_id). */
public class OrgChartViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final Bundle arguments;

    /**
     * The activity is accepted but not kept.
     */
    public OrgChartViewModelFactory(Application application, Activity activity, Bundle arguments) {
        this.application = application;
        this.arguments = arguments;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not checked, so callers must request OrgChartViewModel or a supertype of
        // it.
        return (T) new OrgChartViewModel(application, arguments);
    }
}
