package com.cybenex.base;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.cybenex.preferences.NewPreferenceHelper;

import app.interaction.AppLifecycleObserver;

/**
 * The Application: gives code without a Context the application, and loads the stored settings
 * into NewPreferenceHelper's static copies at start; AppLifecycleObserver follows the whole process,
 * so app-open and app-exit are reported to the server.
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
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver(this));
    }
}
