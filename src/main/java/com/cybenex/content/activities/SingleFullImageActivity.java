/*
 * Shows one image from a URL full screen and closes when the user drags it away. launch passes the
 * URL in the intent with startActivity, so no result comes back; onCreate reads it, sets up
 * drag-to-dismiss on the image view with the root layout, and loads the image through the picker's
 * image loader.
 */
package com.cybenex.content.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProvider;

import com.cybenex.base.BaseActivity;
import com.cybenex.dragtodismiss.TouchImageViewWithDrag;

import picker.PickerFactory;

import resources.IdRes;
import resources.LayoutRes;

import viewmodels.SingleFullImageViewModel;

public class SingleFullImageActivity extends BaseActivity<SingleFullImageViewModel> {

    public String imageUrl;
    public TouchImageViewWithDrag imageView;
    public RelativeLayout rootLayout;

    public static void launch(Activity activity, String imageUrl) {
        Intent intent = new Intent(activity, SingleFullImageActivity.class);
        intent.putExtra("extra_image_url", imageUrl);
        activity.startActivity(intent);
    }

    @Override
    public Class<SingleFullImageViewModel> getViewModelClass() {
        return SingleFullImageViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_single_full_image;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            readIntentExtras();
            initViews();
        } catch (Exception e) {
            logException(e);
        }
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            imageUrl = getIntent().getStringExtra("extra_image_url");
        }
    }

    private void initViews() throws Exception {
        imageView = findViewById(IdRes.ivImage);
        rootLayout = findViewById(IdRes.root);
        // The image view handles its own drag and uses the root layout as the background it
        // dismisses against.
        imageView.initDragToDismiss(imageView, rootLayout);
        imageView.setDragListener(new TouchImageViewWithDrag.DragListener() {
            @Override
            public void onDragCancelled() {
            }

            @Override
            public void onDragDismissed() {
                // A completed drag closes the screen.
                finish();
            }
        });

        // A missing or empty URL skips loading and leaves the view blank.
        if (!TextUtils.isEmpty(imageUrl)) {
            PickerFactory.getInstance().getImageLoader().load(imageView, imageUrl);
        }
    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public boolean isContentShown() {
        return false;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onConnectionRestored() {

    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }
}
