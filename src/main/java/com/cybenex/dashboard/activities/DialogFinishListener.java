/*
 * Dialog callback for AppContentActivity: confirming does nothing, cancelling finishes the held
 * activity, as handleLoadError's error dialog expects.
 */
package com.cybenex.dashboard.activities;

import callbacks.DialogCallback;

public class DialogFinishListener implements DialogCallback {

    private final AppContentActivity activity;

    public DialogFinishListener(AppContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
