package com.cybenex.hemediapicker.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.activity.result.ActivityResultLauncher;

/** Starts the image cropper ({@link CropImageActivity}) and carries its result. */
public final class CropImage {
    public static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /** The cropper's options: colours of the bars, the result size range and the crop window's inset. */
    public static final class ActivityBuilder {
        final Uri source;
        int statusBarColor;
        int navigationBarColor;
        int toolbarColor;
        int minWidth;
        int minHeight;
        int maxWidth;
        int maxHeight;
        float initialPadding = 0.1f;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setStatusBarColor(int color) {
            statusBarColor = color;
            return this;
        }

        public ActivityBuilder setNavigationBarColor(int color) {
            navigationBarColor = color;
            return this;
        }

        public ActivityBuilder setToolbarColor(int color) {
            toolbarColor = color;
            return this;
        }

        public ActivityBuilder setMinCropResultSize(int width, int height) {
            minWidth = width;
            minHeight = height;
            return this;
        }

        public ActivityBuilder setMaxCropResultSize(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        /** The share of the image left outside the crop window on each side (0 to 0.5). */
        public ActivityBuilder setInitialPadding(float padding) {
            initialPadding = padding;
            return this;
        }

        /** Starts the cropper through the caller's launcher, which receives the result (extra EXTRA_RESULT). */
        public void start(Activity activity, ActivityResultLauncher<Intent> launcher) {
            launcher.launch(getIntent(activity));
        }

        private Intent getIntent(Activity activity) {
            return new Intent(activity, CropImageActivity.class)
                    .putExtra(CropImageActivity.EXTRA_SOURCE, source)
                    .putExtra(CropImageActivity.EXTRA_STATUS_BAR_COLOR, statusBarColor)
                    .putExtra(CropImageActivity.EXTRA_NAVIGATION_BAR_COLOR, navigationBarColor)
                    .putExtra(CropImageActivity.EXTRA_TOOLBAR_COLOR, toolbarColor)
                    .putExtra(CropImageActivity.EXTRA_SIZE, new int[]{minWidth, minHeight, maxWidth, maxHeight})
                    .putExtra(CropImageActivity.EXTRA_PADDING, initialPadding);
        }
    }

    /** The cropped image's URI (a file in the app cache). */
    public static final class ActivityResult implements Parcelable {
        private final Uri uri;

        public ActivityResult(Uri uri) {
            this.uri = uri;
        }

        ActivityResult(Parcel in) {
            uri = in.readParcelable(Uri.class.getClassLoader());
        }

        public Uri getUri() {
            return uri;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
