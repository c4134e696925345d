// Stand-in for the Giphy UI SDK (com.giphy.sdk.ui), not served by any registry here: only the members the
// app calls, written from the SDK's public API; not a rebuild of the SDK.
package com.giphy.sdk.ui.views;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.GPHSettings;

/** The Giphy picker dialog: holds its settings and reports a pick or its closing to the listener. */
public class GiphyDialogFragment extends DialogFragment {
    public static final Companion Companion = new Companion();

    /** What the picker reports: the media picked, or that it closed without a pick. */
    public interface GifSelectionListener {
        void onGifSelected(@NonNull Media media, String searchTerm, @NonNull GPHContentType selectedContentType);

        void onDismissed(@NonNull GPHContentType selectedContentType);
    }

    /** The SDK's companion factory. */
    public static final class Companion {
        private Companion() {
        }

        public GiphyDialogFragment newInstance(GPHSettings settings) {
            GiphyDialogFragment fragment = new GiphyDialogFragment();
            fragment.settings = settings;
            return fragment;
        }
    }

    private GPHSettings settings = new GPHSettings();
    private GifSelectionListener gifSelectionListener;

    public GPHSettings getSettings() {
        return settings;
    }

    public void setGifSelectionListener(GifSelectionListener gifSelectionListener) {
        this.gifSelectionListener = gifSelectionListener;
    }

    /** Reports a picked media to the listener and closes the picker. */
    public void select(Media media, String searchTerm) {
        if (gifSelectionListener != null) {
            gifSelectionListener.onGifSelected(media, searchTerm, settings.getMediaTypeConfig()[0]);
        }
        gifSelectionListener = null;
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (gifSelectionListener != null) {
            gifSelectionListener.onDismissed(settings.getMediaTypeConfig()[0]);
        }
    }
}
