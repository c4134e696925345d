/*
 * Abstract base screen that wraps each subclass layout in a shared frame holding a connectivity
 * banner, an empty or error panel, a progress loader and a navigation drawer. onCreate inflates
 * that frame, finds the shared views, gets the typed view model, loads theme colors and registers
 * two media pickers. onResume registers the connectivity and socket receivers, and onPause removes
 * them. handleError sorts failures by cause and HTTP status, then by ErrorType, into a toast, an
 * alert, a full-screen error view or a log line. Permission requests sum the grant results to
 * decide between onPermissionGranted, a rationale dialog and the app settings page, and media
 * picks use codes 12 and 13 to relaunch a pending picker request.
 */
package com.cybenex.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.navigation.NavigationView;
import com.cybenex.common.activities.SurveyWebViewActivity;
import com.cybenex.content.activities.HEPostStory;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.customviews.CustomDrawerLayout;
import com.cybenex.dashboard.customviews.ProfileView;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.interactions.NewInteraction.activities.SurveyPickReporteesActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import app.permissions.Permissions;

import errors.ApiException;
import errors.ErrorInfo;
import errors.ErrorType;
import errors.GlobalSearchErrorEvent;
import errors.LeaderboardErrorEvent;
import errors.NewLeaderboardErrorEvent;
import errors.NotificationErrorEvent;
import errors.SearchUserErrorEvent;
import errors.ViewStateEvent;

import app.interaction.InteractionViewModel;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import listeners.TextWatcherListener;

import presenter.BasePresenter;

import loader.ProgressLoader;

import retrofit2.HttpException;

import com.cybenex.R;
import sdk.SessionUtils;

import styling.ButtonStyler;

import utils.AppUtils;
import utils.MediaUtils;

/**
 * V is the view model type, and getViewModelClass must return its class so that initViews can
 * fetch the instance. Subclasses supply the layout, the view model factory, the content and
 * loading state, and the retry and reconnection callbacks.
 */
public abstract class BaseActivity<V extends AndroidViewModel> extends AppCompatActivity implements View.OnClickListener, AppUtils.CommentUtilsCallback {
    public final BasePresenter presenter = new BasePresenter(this);
    public TextView tryAgainButton;
    /**
     * Null until initViews runs, and still null if the ViewModelProvider lookup throws, so each
     * use checks for null or for the concrete type.
     */
    public V viewModel;
    public ImageView emptyImage, wifiImage;
    public TextView emptyTitle, emptyDescription, snackBarText;
    public RelativeLayout baseLayout, emptyStateLayout, snackBarLayout;
    public FrameLayout contentLayout;
    public ProgressLoader refreshHelper;
    public ProgressBar progressBar;
    /**
     * Records, per request code, the description string chosen by getPermissionDescriptionRes when
     * a permission request starts.
     */
    public SparseIntArray permissionDescriptions;
    public Toolbar toolbar;
    /**
     * Used as the positive action of the settings dialog shown after a permission has been refused
     * and no rationale may be shown. It opens this app's system details page, where the user can
     * grant the permission by hand.
     */
    public DialogInterface.OnClickListener settingsClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The details screen needs a package: URI that names this app.
                intent.setData(Uri.parse("package:" + getPackageName()));
                // The three flags start settings in its own task and keep it out of history and
                // the recents list, so returning leads back to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            } catch (Exception e) {
                // Any failure to start the settings screen is logged, and the dialog simply
                // closes.
                Utilities.e("ACTION_APPLICATION_DETAILS_SETTINGS", e.getMessage());
            }
        }
    };
    public ActionMode actionMode;
    public CustomDrawerLayout drawerLayout;
    public NavigationView navigationView;
    /**
     * Passed to onLayoutReady through setRefreshEnabled so that subclasses can turn
     * pull-to-refresh on or off.
     */
    public boolean refreshEnabled = true;
    /**
     * Remembers that the offline banner was shown, so that the restored banner appears only on a
     * real offline-to-online change.
     */
    public Boolean isOffline = false;

    /**
     * Integer colors used for tinting and the status bar. They start from resources in initViews
     * and are then overridden by theme colors in applyToolbarColors.
     */
    public int toolbarBackgroundColor, toolbarForegroundColor;

    /**
     * Multi-select picker that delivers to handleSelectedMedia. It is registered in onCreate
     * through requestMediaPicker.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> photoLauncher;
    /**
     * Single-select picker that delivers to handleSelectedUri.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> documentLauncher;
    /**
     * Request built by the last pickMedia call, kept so that requestPermissionsWithRationale can
     * launch it once storage permission is already held.
     */
    public PickVisualMediaRequest pendingRequest;
    // The screen itself until pickMedia names a handler, so a pick that returns to a recreated
    // screen is still delivered.
    public TextWatcherListener mediaHandler = this instanceof TextWatcherListener ? (TextWatcherListener) this : null;
    /**
     * A single Runnable instance so that removeCallbacks can cancel exactly the delayed hide
     * posted earlier by showConnectivityBanner.
     */
    private final Runnable hideBannerRunnable = this::hideBanner;

    /**
     * Receives network change broadcasts while the screen is resumed, and is registered in
     * onResume and removed in onPause.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (AppUtils.isNetworkAvailable(context)) {

                    // Going online retries the load through onRetry if the empty or error panel is
                    // showing.
                    hideEmptyStateIfVisible();

                    updateConnectivity(BaseActivity.this, true, context);
                } else {

                    updateConnectivity(BaseActivity.this, false, context);
                }

                // Only an InteractionViewModel is told about availability. Its completed value
                // receives true or false, and postValue makes the update safe from any thread.
                if (viewModel != null) {
                    if (viewModel instanceof InteractionViewModel) {

                        ((InteractionViewModel) viewModel).getCompleted().postValue(AppUtils.isNetworkAvailable(context));
                    }
                }
            } catch (Exception e) {
                // Failures, such as the banner views being null when the base layout lacks them,
                // are logged so that the broadcast is not lost to a crash.
                logException(e);
            }

        }
    };

    /**
     * Receives socket status broadcasts on the action_status_socket_connection filter set in
     * onResume.
     */
    public BroadcastReceiver socketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getExtras() != null) {
                    // getInt returns 0 when the extra is absent, and 0 matches no case, so that
                    // broadcast is ignored.
                    int type = intent.getExtras().getInt("extra_socket_type");

                    // 1: socket connected, 2: socket reconnecting
                    switch (type) {
                        case 1:
                            onSocketConnected();
                            break;
                        case 2:
                            Utilities.e("BaseActivity", "onSocketReConnecting");
                            onSocketReconnecting();
                            break;
                    }
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    };


    /**
     * Dialog callback from AppUtils. The negative choice needs no action here.
     */
    @Override
    public void onNegativeClick() {

    }

    @Override
    public void onPositiveClick() {
        // Only these two screens close when the alert's positive button is pressed; on every other
        // screen the press does nothing here.
        if (this instanceof HEPostStory || this instanceof AppContentActivity) {
            finish();
        }
    }

    /** Closes a drag-to-dismiss screen with a fade instead of the usual slide. */
    public void dismissActivity() {
        finish();
        // Must follow finish. The 0 enter animation leaves the screen underneath without an
        // animation while this one fades out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }


    /**
     * Set by pickMedia. When false, picked videos are filtered out and the user gets a "can't post
     * video" toast.
     */
    public boolean videoAllowed = true;

    /**
     * Hex copies of the theme colors filled by loadToolbarColors. The literals stay in place
     * whenever the theme map lacks a key.
     */
    public String defaultToolbarBackground = "#1e88e5",
            toolbarBackgroundHex = "#1e88e5";
    public String toolbarForegroundHex = "#FFFFFF";

    /**
     * Navigation item listener for the dashboard drawer. Returning true marks the item as handled
     * so the drawer shows it as selected.
     */
    public static boolean handleNavItem(MenuItem item) {


        return true;
    }

    /**
     * Static entry point used by the connectivity receiver, which simply forwards to that
     * activity's banner.
     */
    public static void updateConnectivity(BaseActivity activity, Boolean status, Context context) {
        activity.showConnectivityBanner(status, context);
    }


    /**
     * Logs an empty or null message as a fixed "Exception occur" text, so the log line is never
     * blank.
     */
    public static void logErrorMessage(String errorMessage) {
        try {
            if (!TextUtils.isEmpty(errorMessage)) {
                Utilities.e("Solve this Exception", errorMessage);
            } else {
                Utilities.e("Solve this Exception", "Exception occur");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tints the toolbar's three-dot overflow icon to match the other toolbar icons.
     */
    private void tintOverflowIcon(Toolbar toolbar, int foregroundColor) {
        if (toolbar == null || toolbar.getOverflowIcon() == null) return;

        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            Drawable wrapDrawable = DrawableCompat.wrap(overflowIcon);
            // mutate gives this icon its own drawable state, so the tint does not spread to other
            // views that share the same drawable.
            DrawableCompat.setTint(wrapDrawable.mutate(), foregroundColor);
            toolbar.setOverflowIcon(wrapDrawable);
        }
    }

    /**
     * Must run after setContentView, because it finds views inside the inflated base layout. Each
     * group of lookups has its own try block, so a missing view in one group still lets the later
     * groups run.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() throws Exception {


        // Resource defaults that applyToolbarColors replaces when the theme map has the keys.
        toolbarBackgroundColor = getResources().getColor(R.color.blue_default);
        toolbarForegroundColor = getResources().getColor(R.color.white);



        applyToolbarColors();


        // A new, empty map for each screen instance.
        permissionDescriptions = new SparseIntArray();

        try {
            // With no factory the activity's default factory is used, which can build an
            // AndroidViewModel from the application. Otherwise the subclass factory builds it.
            if (getViewModelFactory() == null)
                viewModel = new ViewModelProvider(this).get(getViewModelClass());
            else
                viewModel = new ViewModelProvider(this, getViewModelFactory()).get(getViewModelClass());
        } catch (Exception e) {
            logException(e);
        }
        // Must exist before refreshTheme or initTracking run, since both pass it to AppUtils.
        refreshHelper = ProgressLoader.create(this);

        try {

            // If the layout has no progress_loader, findViewById returns null and the field stays
            // null. The catch branch below runs only when tinting throws, and builds a bar that is
            // never added to the layout.
            progressBar = findViewById(R.id.progress_loader);

            if (progressBar != null) {

                progressBar.setVisibility(View.GONE);
                // SRC_IN keeps the spinner's shape but paints it fully in the toolbar background
                // color.
                progressBar.getIndeterminateDrawable().setColorFilter(getToolbarBackgroundColor(),
                        PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
            progressBar = new ProgressBar(this);
            progressBar.getIndeterminateDrawable().setColorFilter(getToolbarBackgroundColor(),
                    PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);
        }

        try {

            drawerLayout = findViewById(R.id.drawer_layout);
            navigationView = findViewById(R.id.navigation_view);

            // Only the dashboard gets a working drawer with a ProfileView header and the nav
            // listener. Every other screen locks the drawer closed and removes the navigation view
            // from it.
            if (this instanceof DashboardActivity) {

                if (drawerLayout != null) {

                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    drawerLayout.setEnabled(true);
                    drawerLayout.setActivated(true);

                    ProfileView profileView = new ProfileView(this);

                    navigationView.addView(profileView);
                    navigationView.setNavigationItemSelectedListener(
                            (MenuItem item) -> handleNavItem(item)
                    );
                }

            } else {
                if (drawerLayout != null) {
                    // LOCK_MODE_LOCKED_CLOSED also stops the edge swipe from opening the drawer.
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    drawerLayout.setEnabled(false);
                    drawerLayout.setActivated(false);


                    if (navigationView != null) {
                        navigationView.removeAllViews();
                        navigationView.setVisibility(View.GONE);
                        navigationView.setEnabled(false);
                    }

                    drawerLayout.removeView(navigationView);

                }
            }
        } catch (Exception e) {
            logException(e);
        }


        try {

            // If rlEmptyState is missing, the next line throws, and the remaining empty-state
            // fields in this block stay null.
            emptyStateLayout = findViewById(R.id.rlEmptyState);
            emptyTitle = emptyStateLayout.findViewById(R.id.tvConnectivityTitle);
            emptyDescription = emptyStateLayout.findViewById(R.id.tvConnectivityDesc);
            tryAgainButton = emptyStateLayout.findViewById(R.id.tvTryAgain);
            tryAgainButton.setOnClickListener(this);
            emptyImage = emptyStateLayout.findViewById(R.id.ivConnectivity);
        } catch (Exception e) {
            logException(e);
        }
        try {
            snackBarLayout = findViewById(R.id.snack_bar);
            wifiImage = findViewById(R.id.img_wifi);
            snackBarText = findViewById(R.id.tvCommentedUserName);
            // Tapping the banner dismisses it at once instead of waiting for the delayed hide.
            snackBarLayout.setOnClickListener(this::hideSnackBarOnClick);


        } catch (Exception e) {
            logException(e);
        }


    }

    private void hideSnackBarOnClick(View view) {
        snackBarLayout.setVisibility(View.GONE);
    }

    /**
     * Only an InteractionViewModel has interactions to observe. Other view models return here, so
     * the steps after this one in onCreate's shared try block still run.
     */
    private void observeModel() throws NullPointerException {
        if (!(viewModel instanceof InteractionViewModel)) return;

        ((InteractionViewModel) viewModel).getInteractionDetails().observe(this, model -> {


            // Each new interaction the model emits opens its screen. The observer is tied to this
            // activity's lifecycle, so nothing is delivered after it is destroyed.
            openInteraction(model);


        });

    }

    /**
     * Keeps the banner state with isOffline. Going offline always shows a lasting offline banner,
     * while going online shows a "restored" banner only if offline was shown before. For example,
     * the sequence offline, online, online shows offline, then restored for 3 seconds, then
     * nothing.
     */
    public final void showConnectivityBanner(Boolean isConnected, Context context) {
        if (isConnected) {
            if (isOffline) {
                isOffline = Boolean.FALSE;
                snackBarLayout.setVisibility(View.VISIBLE);
                wifiImage.setImageDrawable(getDrawable(R.drawable.ic_wifi));
                snackBarText.setText(context.getResources().getString(R.string.internet_restored));
                // The restored banner hides itself after 3000 ms.
                snackBarLayout.postDelayed(hideBannerRunnable, 3000L);
            }
        } else {
            isOffline = Boolean.TRUE;
            // Cancels a pending hide from an earlier restore, so it cannot remove this offline
            // banner.
            snackBarLayout.removeCallbacks(hideBannerRunnable);
            snackBarLayout.setVisibility(View.VISIBLE);
            wifiImage.setImageDrawable(getDrawable(R.drawable.ic_baseline_wifi_off_24));
            snackBarText.setText(context.getResources().getString(R.string.internet_offline));
        }
    }

    public final void hideBanner() {
        snackBarLayout.setVisibility(View.GONE);
    }

    /**
     * Chooses a screen for the interaction. With no web link, the native flow opens: the reportee
     * picker if reportee selection is enabled, otherwise the welcome screen. With a web link, the
     * survey opens in a web view and this screen closes. A null model does nothing.
     */
    public final void openInteraction(InteractionDetailsModel model) {

        if (model != null) {
            if (TextUtils.isEmpty(model.getWebLink())) {
                Intent intent;
                // A null reportee selection counts as disabled.
                if (model.getReporteeSelection() != null && model.getReporteeSelection().isEnabled()) {
                    intent = new Intent(this, SurveyPickReporteesActivity.class);
                } else {
                    intent = new Intent(this, ActivityInteractionWelcome.class);
                }
                intent.putExtra("SELECTED_INTERACTION_ID", model.getId());
                intent.putExtra("LABEL", model.getLabel());
                intent.putExtra("SURVEY_DATA_RESULT", model);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, SurveyWebViewActivity.class);
                intent.putExtra("SELECTED_INTERACTION_ID", model.getId());
                intent.putExtra("SELECTED_INTERACTION_WEBLINK", model.getWebLink());
                intent.putExtra("EXTRA_ACTIVITY_ORIGIN", model.getActivityOrigin());
                intent.putExtra("EXTRA_ORIGIN_TERM_ID", model.getTermId());

                intent.putExtra("LABEL", model.getLabel());
                intent.putExtra("SURVEY_DATA_RESULT", model);
                startActivity(intent);
                // Only the web link path finishes this screen. The native path keeps it on the
                // back stack.
                try {
                    finish();
                } catch (Exception e) {
                    Utilities.Log(e);
                }

            }
        }

    }


    /**
     * Two-button dialog with a Cancel button. Any exception while building or showing it is
     * dropped without a log.
     */
    public void showAlertDialog(int message, int positiveTextRes, DialogInterface.OnClickListener positiveOnclick) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(
                    this, com.cybenex.R.style.AppCompatAlertDialogStyle)
                    .setMessage(message)
                    .setPositiveButton(positiveTextRes, positiveOnclick)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create();

            alertDialog.show();

            // The dialog's buttons exist only after show, which is why the text colors are set
            // after that call.
            TextView negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            TextView positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

            if (negativeButton != null) {
                negativeButton.setTextColor(ContextCompat.getColor(this, R.color.dialog_text_color));
            }
            if (positiveButton != null) {
                positiveButton.setTextColor(ContextCompat.getColor(this, R.color.dialog_text_color));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when every permission is granted. Granted is 0 and denied is -1, so the
     * sum is 0 only if none were denied: granted plus denied gives 0 + -1 = -1, which returns
     * false. An empty array also gives 0 and returns true.
     */
    public boolean hasPermissions(final Activity context, final String[] permissions) {

        int permitted = 0;
        boolean showRationale = false;
        for (final String permission : permissions) {

            permitted = permitted + ContextCompat.checkSelfPermission(context, permission);

            showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        return permitted == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * @return returns missing runtime permission string description
     */
    @StringRes
    public int getPermissionDescriptionRes(int requestCode) {
        // Maps a request code to the text shown before asking for a permission. Codes 4 and 6
        // share the camera text, codes 5 and 8 share the microphone text, and 12 and 13 are the
        // storage codes used by pickMedia. Any other code, such as 9, falls to the general runtime
        // permission text.
        @StringRes int txtRes;
        switch (requestCode) {
            case 1:
                txtRes = com.cybenex.R.string.permission_photo_description;
                break;

            case 2:
                txtRes = com.cybenex.R.string.permission_location_description;
                break;

            case 3:
                txtRes = com.cybenex.R.string.permission_calender_description;
                break;

            case 4:
                txtRes = com.cybenex.R.string.permission_camera_description;
                break;

            case 5:
                txtRes = com.cybenex.R.string.permission_microphone_description;
                break;

            case 6:
                txtRes = com.cybenex.R.string.permission_camera_description;
                break;

            case 7:
                txtRes = com.cybenex.R.string.permission_video_description;
                break;

            case 8:
                txtRes = com.cybenex.R.string.permission_microphone_description;
                break;

            case 10:
                txtRes = com.cybenex.R.string.permission_document_description_settings;
                break;

            case 11:
                txtRes = com.cybenex.R.string.permission_live_description;
                break;

            case 12:
            case 13:
                txtRes = com.cybenex.R.string.permission_storage;
                break;

            // Fallback for request codes without their own entry.
            default:
                txtRes = com.cybenex.R.string.runtime_permissions_txt;
        }

        return txtRes;
    }

    /**
     * @return returns missing runtime permission string description after user clicked never show again
     */
    @StringRes
    public int getSettingsRationaleRes(int requestCode) {
        // The same codes as getPermissionDescriptionRes, but these texts tell the user to grant
        // the permission in settings. Here code 11 reuses the video settings text.
        @StringRes int txtRes;
        switch (requestCode) {
            case 1:
                txtRes = com.cybenex.R.string.permission_photo_description_settings;
                break;

            case 2:
                txtRes = com.cybenex.R.string.permission_location_description_settings;
                break;

            case 3:
                txtRes = com.cybenex.R.string.permission_calender_description_settings;
                break;

            case 4:
                txtRes = com.cybenex.R.string.permission_camera_description_settings;
                break;

            case 5:
                txtRes = com.cybenex.R.string.permission_microphone_description_settings;
                break;

            case 6:
                txtRes = com.cybenex.R.string.permission_camera_description_settings;
                break;

            case 7:
                txtRes = com.cybenex.R.string.permission_video_description_settings;
                break;

            case 8:
                txtRes = com.cybenex.R.string.permission_microphone_description_settings;
                break;

            case 10:
                txtRes = com.cybenex.R.string.permission_document_description_settings;
                break;

            case 11:
                txtRes = com.cybenex.R.string.permission_video_description_settings;
                break;

            case 12:
            case 13:
                txtRes = com.cybenex.R.string.permission_storage;
                break;

            default:
                txtRes = com.cybenex.R.string.runtime_permissions_txt;
        }

        return txtRes;
    }

    @Override
    public void onPause() {
        // Unregistering a receiver that is not registered throws, for example if onResume
        // registration failed. The catch keeps that from stopping onPause.
        try {

            unregisterReceiver(connectivityReceiver);
            unregisterReceiver(socketReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Positive action of the rationale dialog, which makes the system request with the original
     * permissions and code.
     */
    public final void onRationaleAccepted(String[] permissions, int requestCode, DialogInterface dialogInterface, int which) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * A fine location request returns before any base handling, so neither onPermissionGranted nor
     * the settings dialog runs for it. Other codes, including the media codes 12 and 13, reach
     * onPermissionGranted here when all are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);

        if (permissions != null && permissions.length > 0) {

            if (permissions[0].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {

                return;
            }
        }

        int sum = 0;
        for (int t : results) {
            sum = sum + t;
        }
        // The sum is 0 only when every result is granted, using the same reasoning as
        // hasPermissions. The length check stops an empty result, as from a cancelled request,
        // from counting as granted.
        if (results.length > 0 && sum == PackageManager.PERMISSION_GRANTED) {
            //All permissions are granted
            onPermissionGranted(requestCode);
        } else {

            boolean showRationale = false;
            for (String permission : permissions) {

                ContextCompat.checkSelfPermission(this, permission);

                showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            }

            // When no permission allows a rationale after a refusal, the system will not ask
            // again, so the user is sent to the settings page with the code's settings text.
            if (!showRationale) {
                showAlertDialog(getSettingsRationaleRes(requestCode), com.cybenex.R.string.dialog_positive_button_settings, settingsClickListener);
            }
        }
    }

    public abstract void onPermissionGranted(int requestCode);

    /**
     * Registered before super.onResume and removed in onPause, so broadcasts arrive only while the
     * screen is in the foreground. RECEIVER_NOT_EXPORTED keeps other apps from delivering to them.
     */
    @Override
    public void onResume() {
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(socketReceiver, new IntentFilter("action_status_socket_connection"), Context.RECEIVER_NOT_EXPORTED);
        super.onResume();
    }

    /**
     * Only the empty state's try-again button is handled here. Subclasses that override onClick
     * for their own views should call super to keep retry working.
     */
    @Override
    public void onClick(View view) {
        if (view == tryAgainButton) {
            onRetry();
        }
    }

    /**
     * Socket type 1 forwards to the subclass's onConnectionRestored.
     */
    public void onSocketConnected() throws Exception {
        onConnectionRestored();
    }

    /**
     * Socket type 2, reconnecting, forwards to onReconnected.
     */
    public void onSocketReconnecting() throws Exception {
        onReconnected();
    }

    /**
     * Entry point for request failures. An ApiException is sorted by its cause: HTTP errors,
     * unknown host (no internet) and socket timeouts each have a handler, and any other cause is
     * unwrapped and passed to handleGenericError. A throwable that is not an ApiException goes to
     * handleGenericError unchanged.
     */
    public void handleError(Throwable error) {
        try {
            if (error instanceof ApiException) {
                ApiException exception = (ApiException) error;
                if (exception.getCause() instanceof HttpException) {

                    handleHttpError(exception);
                } else if (exception.getCause() instanceof UnknownHostException) {

                    handleNoInternetError(exception);
                } else if (exception.getCause() instanceof SocketTimeoutException) {

                    handleTimeoutError(exception);
                } else {
                    // Passes the cause, not the wrapper, so an ErrorInfo cause still reaches
                    // handleAppError.
                    Throwable throwable = error.getCause();
                    handleGenericError(throwable);
                }
            } else {

                handleGenericError(error);
            }
        } catch (Exception e) {
            logException(e);
        }
    }


    /**
     * Presents an ApiException by its ErrorType. AppUtils.getErrorMessages supplies a title and a
     * message as items 0 and 1. ERROR_VIEW uses a toast when content is already on screen, so the
     * content is not covered, and otherwise shows the full-screen error view with a try-again
     * button.
     */
    public void handleGenericErrorDialog(ApiException exception) throws Exception {

        if (exception.getType() == ErrorType.ERROR_TOAST) {
            String[] errorMessage = AppUtils.getErrorMessages(this, exception.getCause());
            Toast.makeText(this, errorMessage[0] + "\n" + errorMessage[1], Toast.LENGTH_SHORT).show();


        } else if (exception.getType() == ErrorType.ERROR_ALERT) {
            String[] errorMessage = AppUtils.getErrorMessages(this, exception.getCause());
            AppUtils.showAlert(this, this, errorMessage[0], errorMessage[1], "", getResources().getString(R.string.ok));
        } else if (exception.getType() == ErrorType.ERROR_VIEW) {
            String[] errorMessage = AppUtils.getErrorMessages(this, exception.getCause());
            if (isContentShown()) {
                Toast.makeText(this, errorMessage[0] + "\n" + errorMessage[1], Toast.LENGTH_SHORT).show();


            } else {
                showErrorView(errorMessage[0], errorMessage[1], getResources().getDrawable(R.drawable.ic_error_something_went_wrong), true);
            }
        } else if (exception.getType() == ErrorType.ERROR_LOG) {
            logException(exception.getCause());
        }
    }

    /**
     * Routes by status: 401 redirects to login, 500, 502 and 503 go to the service-unavailable
     * texts, and 504 gets the gateway timeout texts. 403, 404, 409 and every other code use the
     * generic handling. For example, a 502 reaches handleServiceUnavailable.
     */
    public void handleHttpError(ApiException exception) throws Exception {
        // The cast holds because handleError calls this only when the cause is an HttpException.
        HttpException httpException = (HttpException) exception.getCause();
        switch (httpException.code()) {

            case HttpURLConnection.HTTP_CONFLICT:
                handleGenericErrorDialog(exception);
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                redirectToLogin();
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                handleGenericErrorDialog(exception);
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                handleServiceUnavailable(exception);
                break;
            case HttpURLConnection.HTTP_BAD_GATEWAY:

                handleServiceUnavailable(exception);

                break;
            case HttpURLConnection.HTTP_UNAVAILABLE:

                handleServiceUnavailable(exception);

                break;
            case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:

                handleGatewayTimeout(exception);

                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                handleGenericErrorDialog(exception);
                break;
            default:
                handleGenericErrorDialog(exception);
                break;
        }


    }

    public void redirectToLogin() throws Exception {

        SessionUtils.redirectToLogin(this);
    }

    /**
     * Only an ErrorInfo has a type and message to present. Any other throwable is only logged.
     */
    public void handleGenericError(Throwable error) throws Exception {


        if (error instanceof ErrorInfo) {
            ErrorInfo info = (ErrorInfo) error;
            handleAppError(info);
        } else {
            logException(error);
        }
    }

    /**
     * Presents app-level errors by type, and a missing message is replaced by the "info not
     * available" text. ERROR_VIEW uses a toast when content is shown, and otherwise the error view
     * without a try-again button, with an icon chosen by getErrorIcon.
     */
    public void handleAppError(ErrorInfo errorInfo) throws Exception {

        if (errorInfo.getType() == ErrorType.ERROR_TOAST) {

            if (TextUtils.isEmpty(errorInfo.getMessage()))
                Toast.makeText(this, getString(R.string.info_not_available), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, errorInfo.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (errorInfo.getType() == ErrorType.ERROR_ALERT) {

            if (TextUtils.isEmpty(errorInfo.getMessage()))
                AppUtils.showAlert(this, this, getResources().getString(R.string.error), getResources().getString(R.string.info_not_available), "", getResources().getString(R.string.ok));
            else
                AppUtils.showAlert(this, this, getResources().getString(R.string.error), errorInfo.getMessage(), "", getResources().getString(R.string.ok));
        } else if (errorInfo.getType() == ErrorType.ERROR_VIEW) {

            if (isContentShown()) {
                if (TextUtils.isEmpty(errorInfo.getMessage()))
                    Toast.makeText(this, getString(R.string.info_not_available), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this, errorInfo.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                // An empty, non-null description shows the message as the body with no title.
                // Otherwise the message is the title and the description the body. For example,
                // message "No posts" with description "" shows only "No posts" below the icon, and
                // with a null description shows "No posts" as the title, while the body text view
                // is hidden.
                if (errorInfo.getDescription() != null && errorInfo.getDescription().isEmpty()) {
                    showErrorView("", TextUtils.isEmpty(errorInfo.getMessage()) ? getString(com.cybenex.R.string.info_not_available) : errorInfo.getMessage(), getErrorIcon(errorInfo), false);
                } else {
                    showErrorView(TextUtils.isEmpty(errorInfo.getMessage()) ? getString(com.cybenex.R.string.info_not_available) : errorInfo.getMessage(), errorInfo.getDescription(), getErrorIcon(errorInfo), false);
                }

            }
        } else if (errorInfo.getType() == ErrorType.ERROR_LOG) {
            logException(errorInfo);
        }
    }

    /**
     * A 504 reply. Its error view has no try-again button and uses the server maintenance icon.
     */
    public void handleGatewayTimeout(ApiException exception) throws Exception {
        if (exception.getType() == ErrorType.ERROR_TOAST) {
            Toast.makeText(this, getString(R.string.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
        } else if (exception.getType() == ErrorType.ERROR_VIEW) {
            if (isContentShown()) {
                Toast.makeText(this, getString(R.string.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
            } else {
                showErrorView("", getString(com.cybenex.R.string.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), getResources().getDrawable(R.drawable.ic_error_server_maintainance), false);
            }
        } else if (exception.getType() == ErrorType.ERROR_ALERT) {
            AppUtils.showAlert(this, this, "", getString(R.string.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), "", getResources().getString(R.string.ok));
        } else if (exception.getType() == ErrorType.ERROR_LOG) {
            logException(exception.getCause());
        }
    }

    /**
     * An unknown host cause. The error view offers try again, since the connection may come back,
     * and the connectivity receiver also calls onRetry once it does.
     */
    public void handleNoInternetError(ApiException exception) throws Exception {

        if (exception.getType() == ErrorType.ERROR_TOAST) {
            Toast.makeText(this, getString(R.string.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
        } else if (exception.getType() == ErrorType.ERROR_VIEW) {
            if (isContentShown()) {
                Toast.makeText(this, getString(R.string.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
            } else {
                showErrorView(getString(R.string.no_internet), getString(R.string.HE_CONNECTION_ERROR_MESSAGE), getResources().getDrawable(R.drawable.ic_connection_error), true);
            }
        } else if (exception.getType() == ErrorType.ERROR_ALERT) {
            AppUtils.showAlert(this, this, getResources().getString(R.string.no_internet), getResources().getString(R.string.HE_CONNECTION_ERROR_MESSAGE), "", getResources().getString(R.string.ok));
        } else if (exception.getType() == ErrorType.ERROR_LOG) {
            logException(exception.getCause());
        }
    }

    /**
     * A 500, 502 or 503 reply, shown as server maintenance with no try-again button.
     */
    public void handleServiceUnavailable(ApiException exception) throws Exception {

        if (exception.getType() == ErrorType.ERROR_TOAST) {
            Toast.makeText(this, getString(R.string.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
        } else if (exception.getType() == ErrorType.ERROR_VIEW) {
            if (isContentShown()) {
                Toast.makeText(this, getString(R.string.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
            } else {
                showErrorView(getString(R.string.server_maintenance), getString(com.cybenex.R.string.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), getResources().getDrawable(R.drawable.ic_error_server_maintainance), false);
            }
        } else if (exception.getType() == ErrorType.ERROR_ALERT) {
            AppUtils.showAlert(this, this, getResources().getString(R.string.server_maintenance), getString(R.string.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), "", getResources().getString(R.string.ok));
        } else if (exception.getType() == ErrorType.ERROR_LOG) {
            logException(exception.getCause());
        }
    }

    /**
     * A socket timeout. The error view offers try again.
     */
    public void handleTimeoutError(ApiException exception) throws Exception {

        if (exception.getType() == ErrorType.ERROR_TOAST) {
            Toast.makeText(this, getString(R.string.connection_error_network), Toast.LENGTH_SHORT).show();
        } else if (exception.getType() == ErrorType.ERROR_VIEW) {
            if (isContentShown()) {
                Toast.makeText(this, getString(R.string.connection_error_network), Toast.LENGTH_SHORT).show();
            } else {
                showErrorView(getString(R.string.time_out), getString(R.string.connection_error_network), getResources().getDrawable(R.drawable.ic_error_something_went_wrong), true);
            }
        } else if (exception.getType() == ErrorType.ERROR_ALERT) {
            AppUtils.showAlert(this, this, getResources().getString(R.string.time_out), getResources().getString(R.string.connection_error_network), "", getResources().getString(R.string.ok));
        } else if (exception.getType() == ErrorType.ERROR_LOG) {
            logException(exception.getCause());
        }
    }

    /**
     * Decides whether ERROR_VIEW errors become a toast (true) or the full-screen error view
     * (false).
     */
    public abstract boolean isContentShown();

    /**
     * Showing the empty panel also tells the subclass to stop its loading state.
     */
    public void showEmptyState() {
        try {
            emptyStateLayout.setVisibility(View.VISIBLE);
            setLoadingState(false);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Hiding the panel tells the subclass to show loading, since a hide is followed by a new load.
     */
    public void hideEmptyState() {
        try {
            emptyStateLayout.setVisibility(View.GONE);
            setLoadingState(true);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Only hides the refresh loader.
     */
    public void initTracking() {
        try {
            AppUtils.hideLoader(refreshHelper, this);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Called when the network returns. onRetry runs only if the empty or error panel is visible,
     * so a screen already showing content is not reloaded.
     */
    public void hideEmptyStateIfVisible() throws Exception {

        if (emptyStateLayout != null && emptyStateLayout.getVisibility() == View.VISIBLE) {
            onRetry();
        }
    }

    public abstract void setLoadingState(boolean show);

    /**
     * Wraps every subclass layout in activity_base_layout, so the shared banner, error panel and
     * drawer views exist on every screen. The subclass layout is inflated into the act_content
     * frame.
     */
    @Override
    public void setContentView(int layoutResID) {
        baseLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_base_layout, null);
        // onLayoutReady runs after the base layout is inflated but before the subclass content is
        // added, so it can reach only the base views.
        onLayoutReady();
        contentLayout = (FrameLayout) baseLayout.findViewById(R.id.act_content);
        getLayoutInflater().inflate(layoutResID, contentLayout, true);
        // Only the wrapper is handed to the platform, so findViewById on this activity searches
        // both the base and the subclass views.
        super.setContentView(baseLayout);
    }

    public boolean isDrawerOpen() {
        if (this instanceof DashboardActivity) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only on the dashboard, the one screen whose drawer initViews unlocks. Elsewhere it does
     * nothing.
     */
    public void closeDrawer() {
        if (this instanceof DashboardActivity) {
            if (drawerLayout != null) {
                if (navigationView != null)
                    drawerLayout.closeDrawer(Gravity.START);
            }
        }
    }

    public void openDrawer() {
        if (this instanceof DashboardActivity) {
            if (drawerLayout != null) {
                if (navigationView != null)
                    drawerLayout.openDrawer(Gravity.START);
            }
        }
    }

    public CustomDrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void onLayoutReady() {

    }

    /**
     * Reruns the onLayoutReady hook so that a subclass can apply the new flag.
     */
    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
        onLayoutReady();
    }

    /**
     * Colors the refresh loader with the toolbar background and shows it.
     */
    public void refreshTheme() {
        try {

            refreshHelper.setColor(getToolbarBackgroundColor());
            AppUtils.showLoader(refreshHelper, this);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Overrides the resource defaults with the theme map's hex values. A malformed value makes
     * Color.parseColor throw, which is logged, and then the status bar is not recolored. A
     * background that parsed before the failure is kept.
     */
    @SuppressLint("ResourceType")
    public void applyToolbarColors() throws Exception {
        try {

            HashMap<String, String> baseColor = ButtonStyler.getThemeColors(this);

            if (baseColor != null && baseColor.containsKey("app_toolbar_background_color")) {
                toolbarBackgroundColor = Color.parseColor(baseColor.get("app_toolbar_background_color"));
            }

            if (baseColor != null && baseColor.containsKey("app_toolbar_foreground_color")) {
                toolbarForegroundColor = Color.parseColor(baseColor.get("app_toolbar_foreground_color"));
            }

            // Runs even when the map lacks both keys, so the status bar always receives the
            // current background color.
            setStatusBarColor2(toolbarBackgroundColor);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Fills the hex copies of the theme colors. If the map is null, the exception is dropped and
     * the literal defaults stay.
     */
    void loadToolbarColors() {
        try {

            HashMap<String, String> uiData = ButtonStyler.getThemeColors(this);


            // getOrDefault keeps the current value for a missing key. Both background fields read
            // the same key.
            toolbarBackgroundHex = uiData.getOrDefault("app_toolbar_background_color", toolbarBackgroundHex);
            defaultToolbarBackground = uiData.getOrDefault("app_toolbar_background_color", defaultToolbarBackground);
            toolbarForegroundHex = uiData.getOrDefault("app_toolbar_foreground_color", toolbarForegroundHex);

        } catch (Exception e) {
        }
    }

    /**
     * Looks up the shared app_bar, so it needs setContentView to have run first. The toolbar is
     * also read by tintMenu for the overflow icon.
     */
    public void setupToolbar(String title) {
        try {
            toolbar = findViewById(R.id.app_bar);
            ButtonStyler.setUpToolbar(this, toolbar, title, true);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Called by the try-again button and when the network returns while the error panel is
     * visible.
     */
    public abstract void onRetry();

    /**
     * Logs the class and line of the first stack frame. An empty stack trace or a null exception
     * throws inside, and the catch prints it rather than crashing the caller.
     */
    public void logException(Throwable exception) {
        try {

            if (!TextUtils.isEmpty(exception.getMessage())) {
                Utilities.e("Solve this Exception", String.format(Locale.getDefault(), "Class name : %1$s, Line No: %2$d, Exception : %3$s", exception.getStackTrace()[0].getClassName(), exception.getStackTrace()[0].getLineNumber(), exception.getMessage()));
            } else {
                Utilities.e("Solve this Exception", "Exception occur");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getToolbarBackgroundColor() {
        return toolbarBackgroundColor;
    }

    public int getToolbarForegroundColor() {
        return toolbarForegroundColor;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    /**
     * Clearing the field after finish makes getActionMode return null, so a second call does
     * nothing.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    public abstract Class<V> getViewModelClass();

    public abstract ViewModelProvider.Factory getViewModelFactory();

    public abstract void onConnectionRestored();

    public abstract void onReconnected();

    /**
     * Shows the shared panel. An empty title, description or null icon hides its view, so callers
     * pass an empty string to drop a part. The title and try-again button use the theme's primary
     * color. This assumes initViews found the panel views, as it does not check them for null.
     */
    public final void showErrorView(String title, String description, Drawable icon, boolean showTryAgainBtn) {
        emptyStateLayout.setVisibility(View.VISIBLE);


        if (!TextUtils.isEmpty(title)) {
            emptyTitle.setTextColor(ButtonStyler.getPrimaryColor(this));
            emptyTitle.setVisibility(View.VISIBLE);
            emptyTitle.setText(title);
        } else {
            emptyTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(description)) {
            emptyDescription.setVisibility(View.VISIBLE);
            emptyDescription.setText(description);
        } else {
            emptyDescription.setVisibility(View.GONE);
        }

        // Try again leads to onRetry through onClick.
        if (showTryAgainBtn) {
            tryAgainButton.setVisibility(View.VISIBLE);
            tryAgainButton.setTextColor(ButtonStyler.getPrimaryColor(this));
            ButtonStyler.tintButton(tryAgainButton, ButtonStyler.getPrimaryColor(this));
        } else {
            tryAgainButton.setVisibility(View.GONE);
        }

        if (icon != null) {
            emptyImage.setVisibility(View.VISIBLE);
            emptyImage.setImageDrawable(icon);
        } else {
            emptyImage.setVisibility(View.GONE);
        }

    }

    /**
     * Picks an empty-state icon by event class. The first matching instanceof wins, and a null or
     * unmatched error uses the no-content icon.
     */
    public final Drawable getErrorIcon(Throwable error) {
        int iconRes = R.drawable.ic_error_no_content;

        if (error != null) {
            if (error instanceof ViewStateEvent) {
                iconRes = R.drawable.ic_error_no_content;
            } else if (error instanceof NotificationErrorEvent) {
                iconRes = R.drawable.ic_error_notification;
            } else if (error instanceof GlobalSearchErrorEvent) {
                iconRes = R.drawable.ic_error_global_search;
            } else if (error instanceof SearchUserErrorEvent) {
                iconRes = R.drawable.ic_error_search_user;
            } else if (error instanceof LeaderboardErrorEvent) {
                iconRes = R.drawable.ic_leaderboard_empty;
            } else if (error instanceof NewLeaderboardErrorEvent) {
                iconRes = R.drawable.ic_leaderboard_empty_new;
            }
        }

        return getResources().getDrawable(iconRes);
    }

    public abstract int getLayoutResId();

    /**
     * The steps run in order in one try block: the layout must exist before initViews finds views,
     * and initViews creates the view model that observeModel needs. A failure at any step is
     * logged and skips the later ones.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(getLayoutResId());
            initViews();




            observeModel();
            loadToolbarColors();
            // Registers the pickers here because registerForActivityResult must be called before
            // the activity is started.
            requestMediaPicker();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Tints every menu icon with the toolbar foreground color so it stays readable on the themed
     * toolbar. Items without an icon are left as they are here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                if (menu.getItem(i) != null && menu.getItem(i).getIcon() != null) {
                    Drawable drawable = DrawableCompat.wrap(menu.getItem(i).getIcon());
                    DrawableCompat.setTint(drawable.mutate(), getToolbarForegroundColor());
                    menu.getItem(i).setIcon(drawable);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Like onCreateOptionsMenu, but it also colors items that have only a text title and tints the
     * overflow icon. Subclasses call it themselves.
     */
    public void tintMenu(Menu menu) {
        try {
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                if (menu.getItem(i) != null) {
                    if (menu.getItem(i).getIcon() != null) {
                        Drawable drawable = DrawableCompat.wrap(menu.getItem(i).getIcon());
                        DrawableCompat.setTint(drawable.mutate(), getToolbarForegroundColor());
                        menu.getItem(i).setIcon(drawable);
                    } else {
                        if (!TextUtils.isEmpty(menu.getItem(i).getTitle())) {
                            SpannableString spanString = new SpannableString(menu.getItem(i).getTitle());
                            // The span covers the whole title, from 0 to its length.
                            spanString.setSpan(new ForegroundColorSpan(getToolbarForegroundColor()), 0, spanString.length(), 0);
                            menu.getItem(i).setTitle(spanString);
                        }
                    }
                }
            }
            tintOverflowIcon(toolbar, getToolbarForegroundColor());
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Darkness is 1 minus the weighted brightness over 255. Pure red gives 1 - 76.245/255 = 0.701,
     * which is dark. White gives 1 - 255/255 = 0, which is light. Values of 0.5 or more count as
     * dark.
     */
    public boolean isDarkColor(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.5) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * On a light color it sets the light status bar flag, so the system draws dark icons. On a
     * dark color the flags are left as they are.
     */
    public void setStatusBarColor2(int statuscolor) {
        if (getWindow() != null) {
            getWindow().setStatusBarColor(statuscolor);
            if (!isDarkColor(getWindow().getStatusBarColor()))
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        }
    }

    /**
     * Asks for permissions only when the system will not want a rationale. If a rationale is due,
     * it does nothing. If everything is already granted, it calls onPermissionGranted directly.
     */
    public void requestPermissionsOrSkip(String[] permissions, int requestCode) {

        // Sets a shared flag in NewPreferenceHelper that a permission request has started.
        NewPreferenceHelper.isPermissionTriggered = true;
        permissionDescriptions.put(requestCode, getPermissionDescriptionRes(requestCode));
        int grantResult = 0;
        boolean showRationale = false;


        for (String permission : permissions) {

            grantResult = grantResult + ContextCompat.checkSelfPermission(this, permission);

            showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }

        // The sum is 0 only when all permissions are granted, as in hasPermissions.
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
            if (!showRationale) {

                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        } else {


            onPermissionGranted(requestCode);
        }
    }

    /**
     * Like requestPermissionsOrSkip, but when a rationale is due it shows the description dialog
     * first, and the system prompt follows on OK. With permissions already granted, the media
     * codes relaunch the pending picker request instead of calling onPermissionGranted.
     */
    public void requestPermissionsWithRationale(String[] permissions, int requestCode) {
        NewPreferenceHelper.isPermissionTriggered = true;
        permissionDescriptions.put(requestCode, getPermissionDescriptionRes(requestCode));

        int grantResult = 0;
        boolean showRationale = false;
        for (String permission : permissions) {

            grantResult = grantResult + ContextCompat.checkSelfPermission(this, permission);

            showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        if (grantResult != PackageManager.PERMISSION_GRANTED) {
            if (showRationale) {
                // The dialog text comes from the same code map used to fill
                // permissionDescriptions.
                showAlertDialog(getPermissionDescriptionRes(requestCode), com.cybenex.R.string.dialog_positive_button_ok, (dialogInterface, i) -> onRationaleAccepted(permissions, requestCode, dialogInterface, i));
            } else {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
            }
        } else {
            // 12: single media pick, 13: multiple media pick
            if (requestCode == 12) {
                documentLauncher.launch(pendingRequest);
            } else if (requestCode == 13) {
                photoLauncher.launch(pendingRequest);
            } else {
                onPermissionGranted(requestCode);
            }
        }
    }

    /**
     * Replaces the fragment in the given container without a back stack entry, so Back does not
     * bring the old fragment back.
     */
    public void replaceFragment(int id, Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(id, fragment, tag).disallowAddToBackStack().commit();
    }

    /**
     * Starts a media pick for a callback. Multiple selection uses the multi-picker and single
     * selection the single picker. On Android 12L and older, storage permission is requested first
     * under code 13 or 12, and the picker opens once it is already held.
     */
    public void pickMedia(TextWatcherListener callback, boolean multiple, ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType, boolean allowVideo) {
        // Replaces the default handler set at construction, so this callback receives the result.
        this.mediaHandler = callback;
        this.videoAllowed = allowVideo;

        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(mediaType)
                .build();


        this.pendingRequest = request;

        // The photo picker needs no storage permission above Android 12L
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            if (multiple) {
                photoLauncher.launch(request);
            } else {
                documentLauncher.launch(request);
            }
        } else {
            if (multiple) {
                requestPermissionsWithRationale(Permissions.STORAGE, 13);
            } else {
                requestPermissionsWithRationale(Permissions.STORAGE, 12);
            }
        }
    }

    /**
     * Registers the pickers with a limit of 10 items for the multi-select picker.
     */
    public void requestMediaPicker() {
        registerPickers(10);
    }

    /**
     * Each call registers new launchers and replaces the fields. Like every
     * registerForActivityResult call, it must run before the activity is started.
     */
    public void registerPickers(int maxImages) {
        this.photoLauncher = null;
        photoLauncher = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(maxImages),
                medias -> handleSelectedMedia(medias));

        this.documentLauncher = null;
        documentLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                item -> handleSelectedUri(item));
    }

    /**
     * The single picker delivers null when the user cancels, and nothing happens then. A video
     * while videos are disallowed gives a toast instead of a result.
     */
    public final void handleSelectedUri(Uri uri) {
        if (uri != null) {
            if (MediaUtils.isVideo(this, uri) && !videoAllowed) {
                Utilities.makeToast(this, getResources().getString(R.string.cant_post_video));
            } else {
                this.mediaHandler.onMediaSelected(MediaUtils.toAlbumFile(this, uri));
            }
        }
    }

    /**
     * A cancelled multi-pick gives an empty list and is ignored. The handler receives the filtered
     * list even when every item was dropped.
     */
    public final void handleSelectedMedia(List<Uri> uris) {
        if (uris != null && !uris.isEmpty()) {
            ArrayList<AlbumFile> mediaMediaObjectList = toAlbumFiles(uris);
            this.mediaHandler.onMediaListSelected(mediaMediaObjectList);

            // A size difference means videos were filtered out. For example, 3 picked with 1 video
            // and videos disallowed hands 2 files to the handler and shows the toast.
            if (uris.size() != mediaMediaObjectList.size()) {
                Utilities.makeToast(this, getResources().getString(R.string.cant_post_video));
            }
        }
    }

    /**
     * Converts URIs to AlbumFile objects in pick order, skipping videos when videoAllowed is
     * false.
     */
    public final ArrayList<AlbumFile> toAlbumFiles(List<Uri> uris) {
        ArrayList<AlbumFile> result = new ArrayList<>();
        for (Uri item : uris) {
            if (MediaUtils.isVideo(this, item) && !videoAllowed)
                continue;
            result.add(MediaUtils.toAlbumFile(this, item));
        }
        return result;
    }
}
