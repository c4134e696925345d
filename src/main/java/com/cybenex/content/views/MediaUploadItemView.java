package com.cybenex.content.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cybenex.content.new_models.UploadedMedia;

import java.util.List;

import media.UploadType;

/** Upload row of a composer; holds the listener that UploadProgressDialog reports to. */
public class MediaUploadItemView extends FrameLayout {

    public MediaUploadItemView(Context context) {
        super(context);
    }

    public MediaUploadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface UploadListener {

        /** All files went up; the list holds their server ids and urls. */
        void onMediaUploaded(UploadType type, List<UploadedMedia> uploadedMedia);

        /** The user stopped the upload. */
        default void onUploadCancelled() {
        }

        /** A file could not be uploaded. */
        default void onUploadError() {
        }
    }
}
