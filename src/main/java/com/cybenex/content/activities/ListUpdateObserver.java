/*
 * Completes onCategoriesLoaded after the selected flags have been marked, by appending the fetched
 * items into the activity's list and refreshing the adapter. It reads and writes the activity's
 * package-visible fields directly.
 */
package com.cybenex.content.activities;

import android.view.View;

import java.util.List;

import io.reactivex.CompletableObserver;

import io.reactivex.disposables.Disposable;

class ListUpdateObserver implements CompletableObserver {
    final CategoryListActivity activity;
    final List items;

    ListUpdateObserver(CategoryListActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    /**
     * Appends rather than replaces, so callers rely on onRefresh having cleared categories first.
     * Otherwise a repeat delivery would list the same items twice.
     */
    @Override
    public void onComplete() {
        activity.categories.addAll(items);
        activity.adapter.notifyDataSetChanged();
        if (activity.selectedCategories != null) {
            activity.doneButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(Throwable e) {
        activity.reportError(e);
    }
}
