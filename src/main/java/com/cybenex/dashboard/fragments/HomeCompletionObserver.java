package com.cybenex.dashboard.fragments;

import disposable.Disposable;

import observer.Observer;

public class HomeCompletionObserver implements Observer {
    private final HomeFragment homeFragment;

    public HomeCompletionObserver(HomeFragment homeFragments) {
        this.homeFragment = homeFragments;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onComplete() {
        homeFragment.handleCompletion();
    }

    @Override
    public void onError(Throwable throwable) {
    }
}
