package com.cybenex.settings.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The first-login profile step the dashboard opens: EditProfileActivity in the profile flow
 * ("extra_is_from_profile"), which on save or back hands over to the notification permission or
 * notification settings screen.
 */
public final class EditProfileInitialActivity {

    private EditProfileInitialActivity() {
    }

    public static void start(Activity activity, boolean isFirstLogin, Bundle extras) {
        Intent intent = new Intent(activity, EditProfileActivity.class);
        intent.putExtra("extra_is_from_profile", isFirstLogin);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }
}
