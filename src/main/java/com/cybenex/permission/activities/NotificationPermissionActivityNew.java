/*
 * Asks the user to allow notifications. setupViews colours the icon, allow button and skip text
 * from the styler's primary and secondary colours and picks the title and subtitle by whether the
 * user skipped this screen before. Allow requests the notification permissions with request code 9
 * when they are not already held; Skip records the skipped flag and closes. When the request comes
 * back granted and notifications are enabled for the app, the notification configuration screen
 * opens and this activity closes.
 */
package com.cybenex.permission.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.base.BaseActivity;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import utils.AppUtils;

import app.interaction.InteractionViewModel;

import permissions.PermissionConstants;

import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import listeners.ClickListenerWrapper;
import styling.ButtonStyler;

/**
 * This is Notification Permission Activity
 */
public class NotificationPermissionActivityNew extends BaseActivity<InteractionViewModel> {
    public ImageView phoneIcon;
    public TextView titleText;
    public TextView subtitleText;
    public TextView skipText;
    public Button allowButton;

    @Override
    public Class<InteractionViewModel> getViewModelClass() {
        return InteractionViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return com.cybenex.R.layout.activity_notification_permission;
    }

    @Override
    public boolean isContentShown() {
        return false;
    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onConnectionRestored() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
        } catch (Exception e) {
            logException(e);
        }
        setupViews();
    }

    private void setupViews() {
        Utilities.setUpStatusBarColor(this);
        phoneIcon = findViewById(com.cybenex.R.id.ivPhone);
        titleText = findViewById(com.cybenex.R.id.tvTitle);
        subtitleText = findViewById(com.cybenex.R.id.tvSubTitle);
        allowButton = findViewById(com.cybenex.R.id.btnAllow);
        skipText = findViewById(com.cybenex.R.id.tvSkip);
        ButtonStyler.styleButton(allowButton, ButtonStyler.getPrimaryColor(this), ButtonStyler.getSecondaryColor(this));
        // When the primary colour is close to white, the skip text takes the secondary colour
        // instead.
        if (ButtonStyler.isSimilarColor(ContextCompat.getColor(this, com.cybenex.R.color.white), ButtonStyler.getPrimaryColor(this))) {
            skipText.setTextColor(ButtonStyler.getSecondaryColor(this));
        } else {
            skipText.setTextColor(ButtonStyler.getPrimaryColor(this));
        }

        phoneIcon.setColorFilter(ButtonStyler.getPrimaryColor(this));
        // This is the flag Skip stores in onClick, so a returning user sees the second wording.
        if (!NewPreferenceHelper.getBoolean(this, "permission_flow_notification_skipped")) {
            titleText.setText(getResources().getString(com.cybenex.R.string.get_notified));
            subtitleText.setText(getResources().getString(com.cybenex.R.string.get_notified_text));
        } else {
            titleText.setText(getResources().getString(com.cybenex.R.string.do_not_miss_out));
            subtitleText.setText(getResources().getString(com.cybenex.R.string.do_not_miss_out_text));
        }
        // Both views share this activity's onClick, which tells them apart by view id.
        allowButton.setOnClickListener(new ClickListenerWrapper(this));
        skipText.setOnClickListener(new ClickListenerWrapper(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.cybenex.R.id.btnAllow) {
            // If the permissions are already held, tapping Allow does nothing.
            if (!hasPermissions(this, PermissionConstants.NOTIFICATION_PERMISSIONS))
                requestPermissionsWithRationale(PermissionConstants.NOTIFICATION_PERMISSIONS, 9);
        } else if (v.getId() == com.cybenex.R.id.tvSkip) {
            // Stored before finishing so setupViews shows the alternate texts next time.
            NewPreferenceHelper.putBoolean(this, "permission_flow_notification_skipped", true);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 9 is the request code used by the Allow tap; only the first grant result is checked.
        if (requestCode == 9) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A granted permission is not enough: notifications must also be enabled for the
                // app, otherwise the user stays on this screen.
                if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                    Bundle bundle = new Bundle();
                    // Passes extra_is_from_flow as true to the configuration screen.
                    bundle.putBoolean("extra_is_from_flow", true);
                    AppContentActivity.startScreen(this, AppContentActivity.ScreenType.NOTIFICATION_CONFIGURATION, bundle);
                    finish();
                }
            }
        }
    }
}
