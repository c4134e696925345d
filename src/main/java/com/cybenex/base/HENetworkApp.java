package com.cybenex.base;

import android.app.Application;

import com.cybenex.preferences.NewPreferenceHelper;

/**
 * The Application: gives code without a Context the application, and loads the stored settings
 * into NewPreferenceHelper's static copies at start.
 */
public class HENetworkApp extends Application {

    private static HENetworkApp instance;

    public static HENetworkApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        NewPreferenceHelper.appContext = this;
        NewPreferenceHelper.reloadSettings(this);
    }
}
