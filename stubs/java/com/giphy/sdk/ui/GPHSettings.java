// Stand-in for the Giphy UI SDK (com.giphy.sdk.ui), not served by any registry here: only the members the
// app calls, written from the SDK's public API; not a rebuild of the SDK.
package com.giphy.sdk.ui;

/** Options of the Giphy picker: the content tabs offered and whether a pick is confirmed first. */
public class GPHSettings {
    private GPHContentType[] mediaTypeConfig = {GPHContentType.gif, GPHContentType.sticker, GPHContentType.text,
            GPHContentType.emoji};
    private boolean showConfirmationScreen;

    public GPHContentType[] getMediaTypeConfig() {
        return mediaTypeConfig;
    }

    public void setMediaTypeConfig(GPHContentType[] mediaTypeConfig) {
        this.mediaTypeConfig = mediaTypeConfig;
    }

    public boolean getShowConfirmationScreen() {
        return showConfirmationScreen;
    }

    public void setShowConfirmationScreen(boolean showConfirmationScreen) {
        this.showConfirmationScreen = showConfirmationScreen;
    }
}
