package com.cybenex.dashboard.viewmodels;

import android.app.Application;

import app.interaction.InteractionViewModel;

/** SearchFragment / SearchFragment2's view model: the search tabs load through their child fragments; only the base members are used. */
public class SearchViewModel extends InteractionViewModel {

    public SearchViewModel(Application application) {
        super(application);
    }
}
