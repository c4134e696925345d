/*
 * Shows the terms screen and reports the user's choice back to the screen that started it. Accept
 * runs a two-step server chain on an I/O thread: it fetches the hub's current terms, then accepts
 * them by id, and finishes with RESULT_OK only when that succeeds. Decline and the system back
 * press both finish with RESULT_CANCELED. Every exit goes through finishWith, which echoes the
 * request code the caller put in the launching intent. The pending server call is held in one
 * CompositeDisposable, which onDestroy clears.
 */
package com.cybenex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

import com.cybenex.R;

import api.ApiClient;
import errors.ApiException;
import errors.ErrorType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import screens.TitleScreenActivity;
import viewmodels.ApiResults;

/**
 * Terms gate: Accept sends the acceptance of the hub's terms and then returns RESULT_OK, Decline
 * or back returns RESULT_CANCELED, both with the caller's request code.
 */
public class TermsOfServiceActivity extends TitleScreenActivity {

    /**
     * Holds the accept chain's subscription so that onDestroy can drop it; a server answer that
     * arrives after the screen is gone then never reaches finishWith.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_terms_of_service);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAction(R.id.screen_primary_action, R.string.v2_action_accept, v -> accept());
        showAction(R.id.screen_secondary_action, R.string.v2_action_decline, v -> finishWith(Activity.RESULT_CANCELED));
        // The callback is tied to this activity's lifecycle and is enabled from the start, so a
        // back press cancels with a result instead of closing the screen without one.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishWith(Activity.RESULT_CANCELED);
            }
        });
    }

    /** Accepts the hub's current terms (asked for their id) on the server; a failure is shown and the screen stays. */
    public void accept() {
        disposables.add(ApiClient.getInstance().getTermsOfService()
                .map(ApiResults::data)
                .flatMap(terms -> ApiClient.getInstance().acceptAppTermsOfService(terms.getId()))
                .map(ApiResults::success)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> finishWith(Activity.RESULT_OK),
                        e -> handleError(new ApiException(e, ErrorType.ERROR_TOAST))));
    }

    @Override
    public void onDestroy() {
        // clear() disposes the pending call before the base class tears the screen down, so
        // neither the success handler nor the error handler can run on a destroyed activity.
        disposables.clear();
        super.onDestroy();
    }

    public void finishWith(int resultCode) {
        Intent data = new Intent();
        // Copies the caller's request code under the same key; a launching intent without that
        // extra yields 0.
        data.putExtra("activity_result_request_code", getIntent().getIntExtra("activity_result_request_code", 0));
        setResult(resultCode, data);
        finish();
    }
}
