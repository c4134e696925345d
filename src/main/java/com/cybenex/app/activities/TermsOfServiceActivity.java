package com.cybenex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;

import com.cybenex.R;

import screens.TitleScreenActivity;

/**
 * Terms gate: Accept returns RESULT_OK, Decline or back returns RESULT_CANCELED, both with the
 * caller's request code.
 */
public class TermsOfServiceActivity extends TitleScreenActivity {

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_terms_of_service);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAction(R.id.screen_primary_action, R.string.v2_action_accept, v -> finishWith(Activity.RESULT_OK));
        showAction(R.id.screen_secondary_action, R.string.v2_action_decline, v -> finishWith(Activity.RESULT_CANCELED));
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishWith(Activity.RESULT_CANCELED);
            }
        });
    }

    public void finishWith(int resultCode) {
        Intent data = new Intent();
        data.putExtra("activity_result_request_code", getIntent().getIntExtra("activity_result_request_code", 0));
        setResult(resultCode, data);
        finish();
    }
}
