package com.cybenex.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import com.cybenex.R;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import api.ApiClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import screens.TitleScreenActivity;
import utils.AppUtils;
import viewmodels.ApiResults;

/**
 * Sign-in stand-in (sign-in is not rebuilt): the token a sign-in service would hand back is the setting
 * "app.user_token". It stores that session, asks the server for the signed-in user and then moves on to the
 * dashboard; with no token, or one the server refuses, it shows why and stays.
 */
public class LoginActivity extends TitleScreenActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_sign_in);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signIn(System.getProperty("app.user_token"));
    }

    /** Stores the session of the given token and the user the server answers for it, then opens the dashboard. */
    public void signIn(String token) {
        if (TextUtils.isEmpty(token)) {
            showRefusal(getString(R.string.v2_not_signed_in));
            return;
        }
        NewPreferenceHelper.putString(this, NewPreferenceHelper.KEY_USER_TOKEN, token);
        NewPreferenceHelper.userToken = token;
        disposables.add(ApiClient.getInstance().getUserProfile()
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    NewPreferenceHelper.saveUserData(this, user);
                    openDashboard();
                }, e -> {
                    NewPreferenceHelper.remove(this, NewPreferenceHelper.KEY_USER_TOKEN);
                    NewPreferenceHelper.userToken = "";
                    showRefusal(AppUtils.getErrorMessages(this, e)[1]);
                }));
    }

    private void showRefusal(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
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
