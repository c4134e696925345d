// Stand-in for the Giphy UI SDK (com.giphy.sdk.ui), not served by any registry here: only the members the
// app calls, written from how the app calls them; not a rebuild of the SDK.
package com.giphy.sdk.ui;

import android.content.Context;

/** The SDK's entry object (a Kotlin object): configure() sets the API key the picker uses. */
public final class Giphy {
    public static final Giphy INSTANCE = new Giphy();

    private String apiKey;
    private boolean verificationMode;

    private Giphy() {
    }

    public void configure(Context context, String apiKey, boolean verificationMode) {
        this.apiKey = apiKey;
        this.verificationMode = verificationMode;
    }

    public String getApiKey() {
        return apiKey;
    }
}
