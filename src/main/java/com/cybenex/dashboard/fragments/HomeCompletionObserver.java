/*
 * Passes the completion of an RxJava Completable on to the given HomeFragment by calling its
 * handleCompletion; the subscription handle and any error are dropped without a callback.
 */
package com.cybenex.dashboard.fragments;

import io.reactivex.disposables.Disposable;

import io.reactivex.CompletableObserver;

public class HomeCompletionObserver implements CompletableObserver {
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
