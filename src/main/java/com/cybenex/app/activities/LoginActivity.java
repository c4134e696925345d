package com.cybenex.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.cybenex.R;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import screens.TitleScreenActivity;

/**
 * Sign-in stand-in (sign-in is not rebuilt): shows its title and moves the user straight on to the dashboard.
 */
public class LoginActivity extends TitleScreenActivity {

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_sign_in);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openDashboard();
    }

    public void openDashboard() {
        NewPreferenceHelper.putBoolean(this, NewPreferenceHelper.KEY_LOGGED_IN, true);
        NewPreferenceHelper.isLoggedIn = true;
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.putExtra("is_from_login", true);
        intent.putExtra("is_first_login", false);
        Parcelable shareIntentData = getIntent().getParcelableExtra("extra_param_result_key");
        if (shareIntentData != null) {
            intent.putExtra("extra_param_result_key", shareIntentData);
        }
        startActivity(intent);
        finish();
    }
}
