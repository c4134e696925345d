/*
 * Shows the admin portal URL inside a WebView, or hands it to an external browser when
 * Utilities.checkForExternalBrowser says so. onCreate applies the saved language, then initViews
 * sets up the toolbar, WebView and gestures and makes the first loadAdminUrl call; onRetry repeats
 * that call. AdminWebViewClient shares the activity's loadError flag: onReceivedError sets it, and
 * onPageFinished reads and clears it to choose between showing the page and an error view.
 * Vertical flings on the page collapse or expand the app bar. Back and the home arrow close the
 * screen rather than stepping back through page history.
 */
package com.cybenex.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.lifecycle.ViewModelProvider;

import androidx.activity.OnBackPressedCallback;

import com.google.android.material.appbar.AppBarLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import java.util.HashMap;
import java.util.Map;

import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;
import resources.UrlHelper;

import utils.AppUtils;

import resources.ColorRes;

import viewmodels.AdminManageViewModel;

import errors.ErrorInfo;
import errors.ErrorType;
import errors.ViewStateEvent;

public class AdminManageActivity extends BaseActivity<AdminManageViewModel> {

    private WebView webView;
    private ProgressBar progressBar2;
    /**
     * Set by AdminWebViewClient.onReceivedError and reset by onPageFinished, so an error only
     * affects the load it happened in.
     */
    private boolean loadError = false;
    private AppBarLayout appBarLayout;

    @Override
    public Class<AdminManageViewModel> getViewModelClass() {
        return AdminManageViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    public static void start(Activity activity) {
        Intent i = new Intent(activity, AdminManageActivity.class);
        activity.startActivity(i);
    }

    /**
     * Ends by starting the first page load, so the WebView client and touch listener are in place
     * before any page callback arrives.
     */
    private void initViews() throws Exception {
        toolbar = findViewById(IdRes.app_bar);
        webView = findViewById(IdRes.webview);
        // Cookies are cleared before the first load, so the page sees none from earlier visits.
        // The stored user token reaches it only through the header set in loadAdminUrl.
        CookieManager.getInstance().removeAllCookies(null);
        progressBar2 = findViewById(IdRes.progressBar);
        appBarLayout = findViewById(IdRes.appbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setupToolbar(getString(AppStrings.title_admin_portal));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        // With a wide viewport, an initial scale of 1 percent is raised to the smallest allowed
        // zoom, so the page opens zoomed out to fit its width.
        webView.setInitialScale(1);

        webView.setWebViewClient(new AdminWebViewClient());

        // Vertical swipes on the page expand or collapse the app bar
        GestureDetector gestureDetector = new GestureDetector(this, new SwipeGestureListener() {
            @Override
            public void onSwipeUp() {
                appBarLayout.setExpanded(false);
            }

            @Override
            public void onSwipeDown() {
                appBarLayout.setExpanded(true);
            }
        });

        // The detector only watches. Because these listeners return false, onTouch usually reports
        // the event as unconsumed, and the WebView keeps its own scrolling and zoom.
        webView.setOnTouchListener(new GestureTouchListener(gestureDetector));


        // Tints the spinner with the nav bar colour. MULTIPLY blends that colour with the
        // drawable's own.
        progressBar2.getIndeterminateDrawable().setColorFilter(NewPreferenceHelper.appContext.getResources().getColor(ColorRes.blue_nav_bar_bg), PorterDuff.Mode.MULTIPLY);

        toolbar.setBackgroundColor(getToolbarBackgroundColor());

        loadAdminUrl();
    }

    @Override
    public boolean isContentShown() {
        return false;
    }

    /**
     * Loads the page again from the start after an error view. A failure inside loadAdminUrl, such
     * as an empty URL, is only logged.
     */
    @Override
    public void onRetry() {
        try {
            loadAdminUrl();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The saved language is applied before the views and strings are set up. Any exception
            // from this setup is logged, and the activity stays open.
            AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
            initViews();
            registerBackHandler();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Routes the toolbar home arrow through the back dispatcher, so it ends in the
                // same finish() as the back handler registered in onCreate.
                getOnBackPressedDispatcher().onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_admin_manage;
    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onConnectionRestored() {
    }

    @Override
    public void setLoadingState(boolean loading) {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    /**
     * Tracks one load at a time. onPageStarted hides the page and shows the spinner,
     * onReceivedError records the failure, and onPageFinished decides what to show and hides the
     * spinner.
     */
    public class AdminWebViewClient extends WebViewClient {

        /**
         * Last error code from onReceivedError. It is read only while loadError is true, so a
         * value left over from an earlier load is ignored.
         */
        public int errorCode;

        public AdminWebViewClient() {
            this.errorCode = 0;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            try {

                // Example: a failed DNS lookup gives ERROR_HOST_LOOKUP. With a network up the user
                // sees the host name message, and with no network the connection message. Any
                // other code gets the default error view.
                if (loadError) {
                    if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                        if (AppUtils.isNetworkAvailable(AdminManageActivity.this)) {
                            handleError(new ViewStateEvent(getString(AppStrings.error_host_name), ErrorType.ERROR_VIEW));
                        } else {
                            handleError(new ViewStateEvent(getString(AppStrings.HE_CONNECTION_ERROR_MESSAGE), ErrorType.ERROR_VIEW));
                        }
                        webView.setVisibility(View.GONE);
                    } else {
                        handleError(new ViewStateEvent(ErrorType.ERROR_VIEW));
                        webView.setVisibility(View.GONE);
                    }
                    // Cleared here so the next load, for example from onRetry, is judged only on
                    // its own errors.
                    loadError = false;
                } else {
                    // Even when no error was reported, the page is shown only if a network is
                    // available; otherwise the connection error view takes its place.
                    if (AppUtils.isNetworkAvailable(AdminManageActivity.this)) {
                        hideEmptyState();
                        webView.setVisibility(View.VISIBLE);
                    } else {
                        handleError(new ViewStateEvent(getString(AppStrings.HE_CONNECTION_ERROR_MESSAGE), ErrorType.ERROR_VIEW));
                        webView.setVisibility(View.GONE);
                    }
                }

                Utilities.v("REDIRECTED URL", url);
            } catch (Exception e) {
                logException(e);
            }
            // Placed outside the try block so the spinner is hidden even when the error handling
            // throws.
            progressBar2.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The cache is cleared on every navigation. The page stays hidden until onPageFinished
            // has checked for errors and decided what to show.
            webView.clearCache(true);
            webView.setVisibility(View.GONE);
            progressBar2.setVisibility(View.VISIBLE);
        }

        /**
         * The legacy int-code callback, which reports failures of the main page. It only records
         * the error and leaves the reaction to onPageFinished.
         */
        @Deprecated
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            this.errorCode = errorCode;
            Utilities.v("WEBVIEW ERROR", description);

            loadError = true;
        }

    }

    /**
     * Throws ErrorInfo when UrlHelper returns no URL; onCreate and onRetry both log it. The stored
     * user token is sent as a user-token request header on the in-app load only, and the
     * external-browser branch opens the URL without it.
     */
    public final void loadAdminUrl() throws Exception {
        try {
            // A failure to clear the cache is logged, and the load goes on.
            webView.clearCache(true);
        }catch (Exception e){
            Utilities.Log(e);
        }

        String adminUrl = UrlHelper.getAdminUrl(this);
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("user-token", NewPreferenceHelper.userToken);

        if (adminUrl == null || TextUtils.isEmpty(adminUrl))
            throw new ErrorInfo("Url not initialise");
        if (Utilities.checkForExternalBrowser(adminUrl)) {
            Intent policyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adminUrl));
            startActivity(policyIntent);
        } else {
            webView.loadUrl(adminUrl, extraHeaders);
        }
    }

    private void registerBackHandler() {
        // Bound to this activity's lifecycle and always enabled, so back closes the screen even
        // when the WebView could go back a page.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    /**
     * Turns a fling into one of four directions. Subclasses override only the directions they
     * need, and the others do nothing.
     */
    public static class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false leaves the down event unconsumed for the view underneath.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger axis wins, and it must pass 100 in both distance and velocity.
                // Example: dx 40, dy -260, velocityY -900 is vertical and passes both checks; dy
                // is negative, so onSwipeUp runs and the app bar collapses.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Any exception during the comparison is printed and the fling is ignored. Either way
            // the fling is never reported as consumed.
            return false;
        }

        public void onSwipeRight() {
        }

        public void onSwipeLeft() {
        }

        public void onSwipeUp() {
        }

        public void onSwipeDown() {
        }
    }

    /**
     * Feeds every touch on the view to the detector and passes its result back as the consumed
     * flag.
     */
    public static class GestureTouchListener implements View.OnTouchListener {
        public final GestureDetector gestureDetector;

        public GestureTouchListener(GestureDetector gestureDetector) {
            this.gestureDetector = gestureDetector;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    }

}
