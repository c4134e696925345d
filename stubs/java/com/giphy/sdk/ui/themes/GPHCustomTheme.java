// Stand-in for the Giphy UI SDK (com.giphy.sdk.ui), not served by any registry here: only the members the
// app calls, written from the SDK's public API; not a rebuild of the SDK.
package com.giphy.sdk.ui.themes;

/** The Giphy picker's custom theme (a Kotlin object in the SDK): the colours the app sets. */
public final class GPHCustomTheme {
    public static final GPHCustomTheme INSTANCE = new GPHCustomTheme();

    private int backgroundColor;

    private GPHCustomTheme() {
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
