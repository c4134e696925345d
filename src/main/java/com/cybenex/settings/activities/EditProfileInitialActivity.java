package com.cybenex.settings.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cybenex.R;

import screens.TitleScreenActivity;

/**
 * Plain profile screen opened on first login.
 */
public class EditProfileInitialActivity extends TitleScreenActivity {

    public static void start(Activity activity, boolean isFirstLogin, Bundle extras) {
        Intent intent = new Intent(activity, EditProfileInitialActivity.class);
        intent.putExtra("is_first_login", isFirstLogin);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_edit_profile);
    }
}
