package com.cybenex.app.activities;

import com.cybenex.R;

import screens.TitleScreenActivity;

/**
 * Plain screen behind "Request support" on the key screen.
 */
public class RequestKeyActivity extends TitleScreenActivity {

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_request_support);
    }
}
