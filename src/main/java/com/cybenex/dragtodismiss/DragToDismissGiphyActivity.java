/*
 * Shows a single GIF, identified by the id in the intent, fetched asynchronously through
 * GiphyFetcher and faded in once it arrives. Taps on the main layout, back presses, toolbar home
 * and the DismissListener callback all lead to dismissActivity. The toolbar menu is built the same
 * way as in the pager activity, with save shown only when the canDownload extra is true.
 */
package com.cybenex.dragtodismiss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.giphy.sdk.core.models.enums.RenditionType;
import com.giphy.sdk.core.network.response.MediaResponse;
import com.giphy.sdk.ui.views.GPHMediaView;
import com.cybenex.base.BaseActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import giphy.GiphyFetcher;
import kotlin.Unit;
import resources.MenuRes;
import resources.IdRes;
import resources.LayoutRes;
import styling.ButtonStyler;
import theme.ThemeHelper;
import utils.AppUtils;
import viewmodel.MediaViewModel;

public class DragToDismissGiphyActivity extends BaseActivity<MediaViewModel> implements MediaPagerAdapter2.DismissListener {

    public Toolbar toolbar;
    public String giphyId;
    public GPHMediaView gifView;
    public RelativeLayout mainLayout, imageContainer;

    /**
     * Assigned this activity in setupViews.
     */
    public MediaPagerAdapter2.DismissListener dismissListener;

    /**
     * Launches the activity showing the GIF with the given id.
     */
    public static void launch(Activity from, String giphyId) {

        Intent intent = new Intent(from, DragToDismissGiphyActivity.class);
        intent.putExtra("giphyId", giphyId);
        // A plain start with no transition options, and only the id extra is set.
        from.startActivity(intent);
    }

    @Override
    public Class<MediaViewModel> getViewModelClass() {
        return MediaViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_drag_to_dismiss_giphy;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
            setRefreshEnabled(false);
            readIntentExtras();
            setupViews();
            registerBackCallback();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean isContentShown() {
        return true;
    }

    /**
     * Stays false unless the intent carries extra_can_download; launch does not put that extra.
     */
    public boolean canDownload = false;

    private void readIntentExtras() {
        if (getIntent() != null) {
            giphyId = getIntent().getStringExtra("giphyId");
            canDownload = getIntent().getBooleanExtra("extra_can_download",false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        toolbar = (Toolbar) findViewById(IdRes.app_bar);
        mainLayout = findViewById(IdRes.rel_main);
        imageContainer = findViewById(IdRes.imageContainer);

        gifView = findViewById(IdRes.gphMediaView);
        // The view is made non-clickable so that it does not consume taps itself.
        gifView.setBackgroundVisible(false);
        gifView.setClickable(false);
        gifView.setLongClickable(false);
        dismissListener=this;
        ThemeHelper.applyTheme(this, getToolbarBackgroundColor());
        setupToolbar();

        // A tap anywhere on the main layout closes the screen.
        mainLayout.setOnClickListener(view -> onMainLayoutClick(view));

        // Keep the GIF hidden until it has been loaded
        gifView.animate().alpha(0.0f).setDuration(0);
        // The fetch reports back through onGifLoaded with either a response or a throwable.
        GiphyFetcher.Companion.fetch(giphyId, (mediaResponse, throwable) -> onGifLoaded(mediaResponse, throwable));
    }

    /**
     * Returns Unit because the callback has a Kotlin function type. When the response is null the
     * view stays transparent, and the throwable is not used.
     */
    public final Unit onGifLoaded(MediaResponse mediaResponse, Throwable throwable) {
        if (mediaResponse != null) {
            // Uses the original rendition, with no further options.
            gifView.setMedia(mediaResponse.getData(), RenditionType.original, null);
            // Reverses the zero-alpha hiding set in setupViews with a 200 ms fade-in.
            gifView.animate().alpha(1.0f).setDuration(200);
            gifView.setVisibility(View.VISIBLE);
        }
        return null;
    }

    public final void onMainLayoutClick(View view) {
        dismissActivity();
    }


    public final void setupToolbar() {
        ButtonStyler.setUpToolbar(this, toolbar, "");

    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onConnectionRestored() {
    }

    @Override
    public void onReconnected() {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void setLoadingState(boolean isLoading) {
    }


    private void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        dismissActivity();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (toolbar != null) {
            if (toolbar.getMenu() != null)
                toolbar.getMenu().clear();
            toolbar.inflateMenu(MenuRes.menu_view_attachment);

            if (toolbar.getMenu() != null) {
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    MenuItem item = toolbar.getMenu().getItem(i);
                    if (item.getItemId() == IdRes.action_save && canDownload) {
                        item.setVisible(true);
                    } else {
                        item.setVisible(false);
                    }
                }
                super.tintMenu(toolbar.getMenu());
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Only home is handled here; it goes through the dispatcher so the back callback
            // dismisses. Every other item goes to super.
            if (item.getItemId() == android.R.id.home){
                getOnBackPressedDispatcher().onBackPressed();
            }
        } catch (Exception e) {
            logException(e);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDismiss() {
        dismissActivity();
    }
}
