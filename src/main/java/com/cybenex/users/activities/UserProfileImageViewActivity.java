/*
 * Shows one image from the "extra_image_url" extra in a TouchImageViewWithDrag. onCreate reads the
 * URL, wires the image view, drag listener and close button, then loads the image, skipping the
 * load when the URL is empty. A completed drag ends with supportFinishAfterTransition, while the
 * close button and back press call finish directly.
 */
package com.cybenex.users.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.ViewModelProvider;

import androidx.activity.OnBackPressedCallback;

import com.cybenex.base.BaseActivity;
import com.cybenex.dragtodismiss.TouchImageViewWithDrag;
import com.cybenex.preferences.NewPreferenceHelper;

import resources.AppStrings;

import app.drawable.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;

import imaging.ImageLoader;

import utils.AppUtils;

import app.interaction.InteractionViewModel;

public class UserProfileImageViewActivity extends BaseActivity<InteractionViewModel> {

    private TouchImageViewWithDrag imageView;
    private Button closeButton;
    private String imageUrl;

    @Override
    public void setLoadingState(boolean show) {

    }

    @Override
    public void onConnectionRestored() {
        //Do nothing
    }

    @Override
    public void onReconnected() {
        //Do nothing
    }

    @Override
    public Class<InteractionViewModel> getViewModelClass() {
        return InteractionViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_user_profile_image_view;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        try {
            AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
        } catch (Exception exception) {
            logException(exception);
        }

        // Refresh is switched off in the base activity for this screen.
        setRefreshEnabled(false);
        // The URL must be read and the views set up before loadImage, which needs both imageUrl
        // and imageView.
        readIntentExtras();
        setupViews();
        loadImage();
        registerBackHandler();
    }


    @Override
    public void onPermissionGranted(int requestCode) {
        //Do nothing
    }

    @Override
    public boolean isContentShown() {
        return true;
    }

    @Override
    public void onRetry() {

    }

    /**
     * Method used to read intent extras
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            imageUrl = getIntent().getStringExtra("extra_image_url");
        }
    }

    /**
     * Method used to initialise listeners
     */
    private void setupViews() {

        View rootView = findViewById(IdRes.root);

        imageView = findViewById(IdRes.imageView);
        imageView.initDragToDismiss(imageView, rootView);
        // The transition name comes from a string resource and has to equal the one used by the
        // launching screen for the shared-element transition to pair the views.
        imageView.setTransitionName(getResources().getString(AppStrings.transition));

        imageView.setDragListener(new TouchImageViewWithDrag.DragListener() {
            @Override
            public void onDragDismissed() {
                // Finishing after the transition lets a shared-element transition play in reverse
                // on the way back.
                supportFinishAfterTransition();
            }

            @Override
            public void onDragCancelled() {
                //Do nothing
            }
        });

        closeButton = findViewById(IdRes.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Method used to load image
     */
    public void loadImage() {
        // Nothing is loaded for a null or empty URL.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().load(this, imageUrl, imageView, DrawableRes.ic_content_placeholder);
        }
    }

    /**
     * Registering newer back handling behavior
     */
    private void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back finishes directly, so unlike a drag dismissal no after-transition finish is
                // requested.
                finish(); // Close the activity when the back button is pressed
            }
        });
    }
}
