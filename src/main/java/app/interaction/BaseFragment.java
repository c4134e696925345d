/*
 * Serves as the shared base for screens that each bind a layout and a view model and show loading,
 * empty, error, permission and media-picker states in one consistent way. onCreateView inflates
 * the subclass layout and runs initViews, which wires the toolbar, creates the view model and
 * finds the empty-state, progress and shimmer views. It then observes dashboard theme and network
 * LiveData, loads theme colors and registers the picker launchers. Errors go through handleError,
 * which picks a handler by the exception's cause; each handler toasts, alerts, fills the empty
 * state or logs according to ErrorType and shouldUseToast. pickMedia, checkAndRequestPermissions
 * and onRequestPermissionsResult share pickerOptions and the request codes 12 and 13 to resume
 * single or multiple media picking once storage access is granted.
 */
package app.interaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.cybenex.common.activities.SurveyWebViewActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.fragments.DashboardTabFragment;
import com.cybenex.dashboard.fragments.HomeFragment;
import com.cybenex.dashboard.newmodels.apppermissionmodels.HESearch;
import com.cybenex.hechat.fragments.ChatListingFragment;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.interactions.NewInteraction.activities.SurveyPickReporteesActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import loader.ProgressLoader;

import jallavo.JallaVoFragment;

import comments.CommentListFragment;
import comments.CommentThreadFragment;

import drawer.DrawerFragment;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import resources.AppStrings;
import resources.StyleRes;

import listeners.ClickListenerWrapper;

import app.permissions.Permissions;

import listeners.TextWatcherListener;
import listeners.PermissionRequester;

import refresh.RefreshFlags;

import resources.ColorRes;
import app.drawable.DrawableRes;
import resources.IdRes;
import sdk.SessionUtils;

import styling.ButtonStyler;

import utils.MediaUtils;
import utils.AppUtils;

import errors.ActionableErrorEvent;
import errors.ApiException;
import errors.ApplaudErrorEvent;
import errors.ErrorInfo;
import errors.ErrorStateEvent;
import errors.ErrorType;
import errors.EventErrorEvent;
import errors.GlobalSearchErrorEvent;
import errors.LeaderboardErrorEvent;
import errors.MilestoneErrorEvent;
import errors.NewLeaderboardErrorEvent;
import errors.NewsErrorEvent;
import errors.NotificationErrorEvent;
import errors.OrganisationErrorEvent;
import errors.PostLikesErrorEvent;
import errors.ProfileErrorEvent;
import errors.RewardErrorEvent;
import errors.SearchUserErrorEvent;
import errors.SurveyErrorEvent;
import errors.ViewStateEvent;

import kotlin.Pair;

import retrofit2.HttpException;

/**
 * Subclasses supply the layout, the view model class and factory, the retry action and the
 * toast-or-view choice for errors; V is the view model type fetched by ViewModelProvider and
 * stored in viewModel. The class itself is the click listener for the try-again view, the callback
 * passed to AppUtils.showAlert and the PermissionRequester for checkAndRequestPermissions.
 */
public abstract class BaseFragment<V extends AndroidViewModel> extends Fragment
        implements View.OnClickListener, AppUtils.CommentUtilsCallback, PermissionRequester {
    /**
     * Static, so one counter is shared by every instance of every subclass; connectivityReceiver
     * increments it on each broadcast it receives and logs the value it had before.
     */
    public static int receiverCallCount;
    /**
     * Created in initViews from the host activity; refreshLoaderColor recolors and shows it, and
     * resetProgress hides it.
     */
    public ProgressLoader loaderHelper;
    /**
     * Set by registerActivityResultLaunchers during onCreateView, so pickMedia and the permission
     * callbacks can launch it only after the view exists.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> multiMediaLauncher;
    public ActivityResultLauncher<PickVisualMediaRequest> singleMediaLauncher;
    /**
     * Receiver of picked media, stored by pickMedia and read by onPhotoPicked and onMediaPicked.
     */
    public TextWatcherListener mediaCallback;
    /**
     * Built by pickMedia and reused when a permission grant later resumes picking through code 12
     * or 13.
     */
    public PickVisualMediaRequest pickerOptions;
    public Toolbar toolbar;
    /**
     * Set in onAttach only when the attaching context implements TransitionListener; otherwise it
     * keeps its earlier value.
     */
    public TransitionListener activityListener;
    /**
     * Assigned in initViews and again in onActivityCreated; observeInteractions casts it to
     * InteractionViewModel.
     */
    public V viewModel;
    public View rootView;
    public ProgressBar progressBar;
    /**
     * The context from onAttach; tintToolbarMenu and tintNotificationMenu read its display density
     * and initViews builds a fallback ProgressBar from it.
     */
    public Context appContext;
    /**
     * Request code to rationale string id; a fresh map is made in onCreate and
     * checkAndRequestPermissions adds entries.
     */
    public SparseIntArray permissionRequestCodes;
    public RelativeLayout emptyStateLayout;
    public TextView emptyTitleView;
    public TextView emptyDescView;
    public TextView tryAgainView;
    public ImageView emptyImageView;
    /**
     * Packed ARGB ints: initViews sets defaults, applyToolbarColors replaces those present in the
     * theme map, and the tint helpers read them through the getters.
     */
    public int toolbarBackgroundColor;
    public int menuBarBackgroundColor;
    public int toolbarForegroundColor;
    public ImageView navigationBackView;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * When it fires, the count is read, stored plus one and the old value logged, so the first
     * broadcast logs 0 and leaves the count at 1. With a network available it calls
     * refreshEmptyState, which retries only while the empty state is visible. Exceptions are
     * logged and not rethrown.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int count = getReceiverCallCount();
                setReceiverCallCount(count + 1);
                Utilities.e("called", "" + count);
                if (AppUtils.isNetworkAvailable(context)) {
                    refreshEmptyState();
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    };
    /**
     * Reads the int extra extra_socket_type: 1 calls onSocketConnected, 2 calls
     * onSocketDisconnected, and any other value does nothing. Bundle.getInt returns 0 for a
     * missing key, which falls through the switch, and an intent without extras is ignored as
     * well.
     */
    public BroadcastReceiver socketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getExtras() != null) {
                    int socketType = intent.getExtras().getInt("extra_socket_type");
                    switch (socketType) {
                        case 1:
                            onSocketConnected();
                            break;
                        case 2:
                            onSocketDisconnected();
                            break;
                    }
                }
            } catch (Exception e) {
                logException(e);
            }

        }
    };
    /**
     * Hex strings filled by loadToolbarColors; they stay empty if that method fails before
     * assigning them.
     */
    public String toolbarBackgroundColorHex = "";
    public String menuBarColorHex = "";
    public String toolbarForegroundColorHex = "";

    /**
     * Accessors for the static counter; connectivityReceiver uses them for a read followed by a
     * write, not a single atomic step.
     */
    public static int getReceiverCallCount() {
        return receiverCallCount;
    }

    public static void setReceiverCallCount(int receiverCallCount) {
        BaseFragment.receiverCallCount = receiverCallCount;
    }

    /**
     * Logs the given message, or a fixed fallback text when it is null or empty, under the same
     * tag logException uses.
     */
    public static void logErrorMessage(String message) {
        try {
            if (!TextUtils.isEmpty(message)) {
                Utilities.e("Solve this Exception",
                        message);
            } else {
                Utilities.e("Solve this Exception",
                        "Exception occur");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both navigation handlers forward to the activity's back press; getActivity() must be
     * non-null when the click arrives.
     */
    private void onToolbarNavigationClick(View view) {
        getActivity().onBackPressed();
    }

    private void onBackIconClick(View view) {
        getActivity().onBackPressed();
    }

    /**
     * Observer target for getInteractionDetails(); a null model is ignored, so clearing the
     * LiveData opens nothing.
     */
    private void openInteraction(InteractionDetailsModel model) {
        if (model != null) {
            // A non-empty web link opens SurveyWebViewActivity with the link and origin extras
            // added, and then getActivity().finish() is called. Without a link, nothing is finished.
            if (!TextUtils.isEmpty(model.getWebLink())) {
                Intent intent = new Intent(getContext(),
                        SurveyWebViewActivity.class);
                intent.putExtra("SELECTED_INTERACTION_ID", model.getInteractionId());
                intent.putExtra("SELECTED_INTERACTION_WEBLINK", model.getWebLink());
                intent.putExtra("EXTRA_ACTIVITY_ORIGIN",
                        model.getActivityOrigin());
                intent.putExtra("EXTRA_ORIGIN_TERM_ID", model.getOriginTermId());
                intent.putExtra("LABEL", model.getLabel());
                intent.putExtra("SURVEY_DATA_RESULT", model);
                startActivity(intent);
                try {
                    getActivity().finish();
                } catch (Exception e) {
                    // A failure while finishing is rethrown unchecked, so it leaves this observer
                    // callback instead of being logged.
                    throw new RuntimeException(e);
                }
            } else {
                Intent intent;
                // The reportee picker is chosen only when a reportee selection exists and is
                // enabled; otherwise the welcome screen opens. Both paths pass the id, the label
                // and the whole model as SURVEY_DATA_RESULT.
                if (model.getReporteeSelection() != null && model.getReporteeSelection().isEnabled()) {
                    intent = new Intent(getContext(),
                            SurveyPickReporteesActivity.class);
                } else {
                    intent = new Intent(getContext(),
                            ActivityInteractionWelcome.class);
                }
                intent.putExtra("SELECTED_INTERACTION_ID", model.getInteractionId());
                intent.putExtra("LABEL", model.getLabel());
                intent.putExtra("SURVEY_DATA_RESULT", model);
                startActivity(intent);
            }
        }
    }

    /**
     * Static bridges used by showEmptyStateWithAction; a tap on either the empty-state title or
     * the image calls the comment list's onEmptyStateAction.
     */
    public static void onEmptyStateActionClick(CommentListFragment fragment, View v) {
        fragment.onEmptyStateAction();
    }

    public static void onEmptyStateIconClick(CommentListFragment fragment, View v) {
        fragment.onEmptyStateAction();
    }

    /**
     * The cast requires viewModel to be an InteractionViewModel; the observer is tied to the view
     * lifecycle, so each emitted model reaches openInteraction only while the view exists.
     */
    private void observeInteractions() throws NullPointerException {
        ((InteractionViewModel) viewModel).getInteractionDetails()
                .observe(getViewLifecycleOwner(), this::openInteraction);
    }

    /**
     * Keeps input order and converts one Uri per entry; an empty list yields an empty result.
     */
    private ArrayList<AlbumFile> toAlbumFiles(List<Uri> uris) {
        final ArrayList<AlbumFile> result = new ArrayList<>();
        for (Uri uri : uris) {
            result.add(MediaUtils.toAlbumFile(getContext(), uri));
        }
        return result;
    }

    public void logException(Throwable throwable) {
        try {
            if (!TextUtils.isEmpty(throwable.getMessage())) {
                Utilities.e("Solve this Exception", String.format(Locale.getDefault(),
                        "Class name : %1$s, Line No: %2$d, Exception : %3$s", throwable.getStackTrace()[0].getClassName(), throwable.getStackTrace()[0].getLineNumber(), throwable.getMessage()));

            } else {
                Utilities.e("Solve this Exception",
                        "Exception occur");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Defaults to ic_social_empty, which is also the result for null. ViewStateEvent subtypes are
     * tested first and choose an actionable or plain icon from isActionable(); a ViewStateEvent
     * matching none of them keeps the default, and other event types map to their own icon.
     */
    private Drawable getErrorDrawable(Throwable t) {
        int errorDrawableRes = DrawableRes.ic_social_empty;

        if (t != null) {
            if (t instanceof ViewStateEvent) {
                if (t instanceof MilestoneErrorEvent) {
                    errorDrawableRes = ((MilestoneErrorEvent) t).isActionable() ? DrawableRes.ic_actionable_error_milestone_celebration : DrawableRes.ic_error_milestone_celebration;
                } else if (t instanceof ApplaudErrorEvent) {
                    errorDrawableRes = ((ApplaudErrorEvent) t).isActionable() ? DrawableRes.ic_actionable_error_recognition_applaudded : DrawableRes.ic_error_recognition_applaud;
                } else if (t instanceof PostLikesErrorEvent) {
                    errorDrawableRes = ((PostLikesErrorEvent) t).isActionable() ? DrawableRes.ic_actionable_error_post_likes : DrawableRes.ic_error_post_likes;
                } else if (t instanceof ErrorStateEvent)
                    errorDrawableRes = DrawableRes.ic_error_comment;
            } else if (t instanceof NotificationErrorEvent)
                errorDrawableRes = DrawableRes.ic_error_notification;
            else if (t instanceof GlobalSearchErrorEvent)
                errorDrawableRes = DrawableRes.ic_error_global_search;
            else if (t instanceof SearchUserErrorEvent)
                errorDrawableRes = DrawableRes.ic_error_search_user;
            else if (t instanceof SurveyErrorEvent)
                errorDrawableRes = DrawableRes.ic_survey_empty_new;
            else if (t instanceof LeaderboardErrorEvent)
                errorDrawableRes = DrawableRes.ic_leaderboard_empty;
            else if (t instanceof NewLeaderboardErrorEvent)
                errorDrawableRes = DrawableRes.ic_leaderboard_empty_new;
            else if (t instanceof ProfileErrorEvent)
                errorDrawableRes = DrawableRes.ic_social_empty;
            else if (t instanceof NewsErrorEvent)
                errorDrawableRes = DrawableRes.ic_empty_news;
            else if (t instanceof OrganisationErrorEvent)
                errorDrawableRes = DrawableRes.ic_social_empty;
            else if (t instanceof RewardErrorEvent)
                errorDrawableRes = DrawableRes.ic_reward_empty_new;
            else if (t instanceof EventErrorEvent) {
                errorDrawableRes = DrawableRes.ic_event_empty;
            }
        }

        return getResources().getDrawable(errorDrawableRes);
    }

    /**
     * Each of title, description and image becomes visible only when present, and the retry button
     * only when showTryAgain is set. If initViews did not find these views, the resulting
     * exception is logged and the rest of the state is left unchanged.
     */
    private void showEmptyState(String title, String desc, Drawable image, boolean showTryAgain) {
        try {
            emptyStateLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                emptyTitleView.setVisibility(View.VISIBLE);
                emptyTitleView.setText(title);
            } else {
                emptyTitleView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(desc)) {
                emptyDescView.setVisibility(View.VISIBLE);
                emptyDescView.setText(desc);
            } else {
                emptyDescView.setVisibility(View.GONE);
            }


            if (showTryAgain) {
                tryAgainView.setVisibility(View.VISIBLE);
                // The retry text is set to black before ButtonStyler applies the theme's primary
                // color to the button.
                tryAgainView.setTextColor(Color.parseColor("#000000"));
                ButtonStyler.styleButton(tryAgainView, ButtonStyler.getPrimaryColor(getActivity()));
            } else {
                tryAgainView.setVisibility(View.GONE);
            }

            if (image != null) {
                emptyImageView.setVisibility(View.VISIBLE);
                emptyImageView.setImageDrawable(image);
            } else {
                emptyImageView.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            logException(e);
        }
    }

    // This method can be used to provide the instance of custom view model
    public abstract ViewModelProvider.Factory getViewModelFactory();

    /**
     * Class passed to ViewModelProvider both in initViews and in onActivityCreated.
     */
    public abstract Class<V> getViewModelClass();

    /**
     * Layout resource inflated by onCreateView; initViews then looks up its views by fixed ids,
     * and a missing one leaves its field null.
     */
    public abstract int getLayoutId();

    /**
     * When true, ERROR_VIEW errors in every handler become short toasts instead of the in-layout
     * empty state.
     */
    public abstract boolean shouldUseToast();

    // Called once the requested permissions are available
    public void onPermissionDenied(int requestCodesPermission) {}

    /**
     * Invoked by a tap on the try-again view and by refreshEmptyState while the empty state is
     * visible.
     */
    public abstract void onRetry();

    /**
     * Called at the end of applyToolbarColors after the theme colors are stored; empty here.
     */
    public void updateColors() {}

    public int getToolbarBackgroundColor() {
        return toolbarBackgroundColor;
    }

    public int getToolbarForegroundColor() {
        return toolbarForegroundColor;
    }

    /**
     * Must run after the view is inflated and after onAttach, since it reads views from the layout
     * and may build a ProgressBar from appContext. Each lookup block catches its own failures, so
     * a layout missing one part still gets the rest.
     */
    private void initViews(View view) throws Exception {

        try {
            toolbar = view.findViewById(IdRes.app_bar);
            if (toolbar != null) {
                try {
                    // The back icon is looked up inside the toolbar, so it is wired only when the
                    // layout has an app bar.
                    navigationBackView = toolbar.findViewById(IdRes.ivNavigationBack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (toolbar != null) {
                    toolbar.setNavigationOnClickListener(new ClickListenerWrapper(this::onToolbarNavigationClick));
                }

                if (navigationBackView != null)
                    navigationBackView.setOnClickListener(new ClickListenerWrapper(this::onBackIconClick));
            }

        } catch (Exception e) {
            logException(e);
        }


        // Fallback colors set before applyToolbarColors, which overwrites each one whose key
        // exists in the theme map.
        toolbarBackgroundColor = getResources().getColor(ColorRes.blue_default);
        toolbarForegroundColor = getResources().getColor(ColorRes.white);
        applyToolbarColors();

        // With no custom factory the default ViewModelProvider factory is used; both forms return
        // the instance scoped to this fragment.
        if (getViewModelFactory() == null)
            viewModel = new ViewModelProvider(this).get(getViewModelClass());
        else
            viewModel = new ViewModelProvider(this, getViewModelFactory()).get(getViewModelClass());

        loaderHelper = ProgressLoader.create(getActivity());
        try {
            // A layout without rlEmptyState makes the child lookups throw; the exception is logged
            // and the empty-state fields stay null, which the show and hide methods later log in
            // turn.
            emptyStateLayout = view.findViewById(IdRes.rlEmptyState);
            emptyTitleView = emptyStateLayout.findViewById(IdRes.tvConnectivityTitle);
            emptyDescView = emptyStateLayout.findViewById(IdRes.tvConnectivityDesc);
            tryAgainView = emptyStateLayout.findViewById(IdRes.tvTryAgain);
            // This fragment is the listener, so onClick routes the tap to onRetry.
            tryAgainView.setOnClickListener(this);
            emptyImageView = emptyStateLayout.findViewById(IdRes.ivConnectivity);
        } catch (Exception e) {
            logException(e);
        }

        try {
            // The spinner starts hidden and tinted with the toolbar background color via SRC_IN,
            // which replaces its color while keeping its shape.
            progressBar = view.findViewById(IdRes.progress_loader);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                progressBar.getIndeterminateDrawable().setColorFilter(
                        getToolbarBackgroundColor(),
                        PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
            // Reached when the lookup or tint throws; the replacement ProgressBar is built from
            // appContext and is not added to the layout.
            progressBar = new ProgressBar(appContext);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    getToolbarBackgroundColor(),
                    PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);
        }

        try {
            // Without a shimmerLayout in the layout the lookup returns null, setVisibility throws,
            // and the field is set to null, so showLoader and hideLoader fall back to progressBar.
            shimmerLayout = view.findViewById(IdRes.shimmerLayout);
            shimmerLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            shimmerLayout = null;
        }
    }

    public boolean isLightColor(int color) {
        // Darkness is one minus the weighted luma over 255. White (255,255,255) gives 0, so the
        // method returns false; black gives 1 and mid gray (128,128,128) about 0.498, so black
        // returns true and that gray false.
        double darkness = 1 - (0.299 * android.graphics.Color.red(color) + 0.587 * android.graphics.Color.green(color) + 0.114 * android.graphics.Color.blue(color)) / 255;
        return !(darkness < 0.5);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Only Boolean.TRUE reapplies the theme colors; null and false are ignored.
     */
    public final void onThemeChanged(Boolean theme) {
        if (theme != null) {
            if (theme) {
                try {
                    applyToolbarColors();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The changed value is not read; the method checks the network itself and retries only if the
     * empty state is showing.
     */
    public final void onConnectivityChanged(Boolean changed) {
        if (AppUtils.isNetworkAvailable(getActivity())) {
            try {
                refreshEmptyState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * RefreshFlags.needsRefresh is static, so the first fragment to call this after it is set
     * consumes it for all.
     */
    public void refreshOnResume() {

        if (RefreshFlags.needsRefresh) {
            // The flag is cleared before reloading, so the reload happens once per set flag. The
            // casts require getActivity() to be a DashboardActivity.
            RefreshFlags.needsRefresh = false;
            ((DashboardActivity) getActivity()).getDashboardViewModel().refreshDashboard();
            ((DashboardActivity) getActivity()).getDashboardViewModel().loadDashboardData(NewPreferenceHelper.dashboardRefreshKey);
        }
    }

    /**
     * The signature matches DialogInterface.OnClickListener, so onRequestPermissionsResult passes
     * it as the Settings button action. It opens this app's details screen in a new task that
     * keeps no history and stays out of recents.
     */
    public final void openAppSettings(DialogInterface dialogInterface, int i) {
        Intent i_fwd_setting = new Intent();
        i_fwd_setting.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i_fwd_setting.addCategory(Intent.CATEGORY_DEFAULT);
        i_fwd_setting.setData(Uri.parse("package:" + getActivity().getPackageName()));
        i_fwd_setting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i_fwd_setting.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i_fwd_setting.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(i_fwd_setting);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up button.
        if (item.getItemId() == android.R.id.home) {
            // For the home item, DashboardTabFragment, ChatListingFragment, HomeFragment and
            // DrawerFragment open the drawer. JallaVoFragment and CommentThreadFragment do
            // nothing here, and all other fragments go back. The superclass result is returned in
            // every case.
            if (!(this instanceof DashboardTabFragment) &&
                    !(this instanceof ChatListingFragment) && !(this instanceof HomeFragment) && !(this instanceof DrawerFragment)) {
                if (!(this instanceof JallaVoFragment) && !(this instanceof CommentThreadFragment))
                    getActivity().onBackPressed();
            } else
                handleDashboardBack(getActivity());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The Uri from PickVisualMedia is null when the picker is closed without a choice; it is
     * passed on as is, and mediaCallback must have been set by pickMedia.
     */
    public final void onPhotoPicked(Uri uri) {
        mediaCallback.onMediaSelected(MediaUtils.toAlbumFile(getContext(), uri));
    }

    /**
     * An empty list, which is what the multiple picker returns on cancel, is ignored, so
     * mediaCallback is called only with at least one file.
     */
    public final void onMediaPicked(List media) {
        if (media != null && !media.isEmpty()) {
            final ArrayList<AlbumFile> albumFiles = toAlbumFiles(media);
            mediaCallback.onMediaListSelected(albumFiles);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The dialog and button arguments are unused; they let a lambda fit the dialog click listener
     * type while re-asking for the same permissions and code.
     */
    public final void requestPermissionsAgain(String[] permissions, int requestCode, DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(getActivity(), permissions, requestCode);
    }

    /**
     * Posts TRUE to the dashboard's notification LiveData only when hosted in DashboardActivity
     * with a view model; postValue may be called from any thread.
     */
    public void refreshNotifications() {
        if (getActivity() instanceof DashboardActivity) {
            if (((DashboardActivity) getActivity()).getDashboardViewModel() != null) {
                ((DashboardActivity) getActivity()).getDashboardViewModel().getNotificationRefresh().postValue(Boolean.TRUE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // entry is granted; for example [0, -1] sums to -1.
        int permissionCheck = 0;
        for (int granted : grantResults) {
            permissionCheck += granted;
        }

        // An empty result array also fails this check. On success codes 12 and 13 resume the picker,
        // as in checkAndRequestPermissions; any other code is passed to onPermissionDenied.
        if (grantResults.length > 0 && permissionCheck == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 12)
                singleMediaLauncher.launch(pickerOptions);
            else if (requestCode == 13)
                multiMediaLauncher.launch(pickerOptions);
            else
                onPermissionDenied(requestCode);
        } else {
            // The settings dialog is shown only when no permission asks for a rationale
            boolean showAlert = false;
            // showAlert turns true once shouldShowRequestPermissionRationale returns true for any permission, and then it stays
            // true.
            for (String permissionName : permissions) {
                ContextCompat.checkSelfPermission(getActivity(), permissionName);
                if (!showAlert && !shouldShowRequestPermissionRationale(permissionName))
                    showAlert = false;
                else
                    showAlert = true;
            }
            // The text comes from getPermissionMessageId for the code, and confirming opens the
            // app details screen through openAppSettings.
            if (!showAlert)
                showConfirmDialog(getPermissionMessageId(requestCode), AppStrings.dialog_positive_button_settings, this::openAppSettings);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Chooses the presentation from errorInfo.getType(); an empty message becomes
     * info_not_available in each shown form, and any other type does nothing.
     */
    public void handleGeneralError(ErrorInfo errorInfo) throws Exception {
        if (errorInfo.getType() == ErrorType.ERROR_TOAST) {
            if (TextUtils.isEmpty(errorInfo.getMessage()))
                Toast.makeText(getActivity(), getString(AppStrings.info_not_available), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getActivity(), errorInfo.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (errorInfo.getType() == ErrorType.ERROR_ALERT) {
            if (TextUtils.isEmpty(errorInfo.getMessage()))
                AppUtils.showAlert(getContext(), this,
                        getContext().getResources().getString(AppStrings.error), getContext().getResources().getString(AppStrings.info_not_available), "", getContext().getResources().getString(AppStrings.ok));
            else
                AppUtils.showAlert(getContext(), this,
                        getContext().getResources().getString(AppStrings.error), errorInfo.getMessage(), "", getContext().getResources().getString(AppStrings.ok));

        } else if (errorInfo.getType() == ErrorType.ERROR_VIEW) {
            // shouldUseToast is checked before the actionable case, so a fragment that prefers
            // toasts never shows an actionable empty state.
            if (shouldUseToast()) {
                if (TextUtils.isEmpty(errorInfo.getMessage()))
                    Toast.makeText(getActivity(), getString(AppStrings.info_not_available), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getActivity(), errorInfo.getMessage(), Toast.LENGTH_SHORT).show();
            } else if (errorInfo instanceof ActionableErrorEvent) {
                showEmptyStateWithAction("",
                        TextUtils.isEmpty(errorInfo.getMessage()) ?
                                getString(AppStrings.info_not_available) : errorInfo.getMessage(), getErrorDrawable(errorInfo));

            } else {
                // A non-null empty description shows the message as the description with no title.
                // Otherwise the message becomes the title and the description sits below it, so a
                // null description hides the description view.
                if (errorInfo.getDescription() != null && errorInfo.getDescription().isEmpty()) {//Check for empty description.
                    showEmptyState("", TextUtils.isEmpty(errorInfo.getMessage()) ?
                            getString(AppStrings.info_not_available) : errorInfo.getMessage(), getErrorDrawable(errorInfo), false);
                } else {
                    showEmptyState(TextUtils.isEmpty(errorInfo.getMessage()) ?
                                    getString(AppStrings.info_not_available) : errorInfo.getMessage(),
                            (errorInfo.getDescription()), getErrorDrawable(errorInfo), false);
                }
            }

        } else if (errorInfo.getType() == ErrorType.ERROR_LOG)
            logException(errorInfo);

    }


    /**
     * Used for HTTP 504. The view form shows the server-maintenance image with no title and no
     * retry button, and the alert has an empty title.
     */
    public void handleGatewayTimeout(ApiException ex) throws Exception {
        if (ex.getType() == ErrorType.ERROR_TOAST) {
            Toast.makeText(getActivity(), getString(AppStrings.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
        } else if (ex.getType() == ErrorType.ERROR_VIEW) {
            if (shouldUseToast())
                Toast.makeText(getActivity(), getString(AppStrings.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
            else {
                showEmptyState("", getString(AppStrings.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE),
                        getResources().getDrawable(DrawableRes.ic_error_server_maintainance), false);
            }
        } else if (ex.getType() == ErrorType.ERROR_ALERT) {
            AppUtils.showAlert(getContext(), this,
                    "", getString(AppStrings.HE_BAD_GATEWAY_TIMEOUT_ERROR_MESSAGE), "", getContext().getResources().getString(AppStrings.ok));
        } else if (ex.getType() == ErrorType.ERROR_LOG) {
            // The cause, not the wrapper, is logged, so the top stack frame comes from the
            // original failure.
            logException(ex.getCause());
        }
    }

    /**
     * ErrorInfo values are presented through handleGeneralError and anything else is only logged;
     * exceptions raised while presenting are logged here instead of propagating.
     */
    public void handleUnknownError(Throwable e) throws Exception {
        try {
            if (e instanceof ErrorInfo)
                handleGeneralError((ErrorInfo) e);
            else
                logException(e);
        } catch (Exception ex) {

            logException(ex);
        }

    }

    public void handleHttpError(ApiException ex) throws Exception {

        // Precondition: ex.getCause() must be an HttpException; handleError checks this before calling.
        int statusCode = ((HttpException) ex.getCause()).code();
        // 500, 502 and 503 share the bad-gateway message, 504 uses the timeout variant, 401 sends
        // the user to login, and 403, 404 and any other code use the generic messages.
        switch (statusCode) {
            case 502:
                handleBadGateway(ex);
                break;
            case 503:
                handleBadGateway(ex);
                break;
            case 504:
                handleGatewayTimeout(ex);
                break;
            case 404:
                handleGenericError(ex);
                break;
            case 403:
                handleGenericError(ex);
                break;
            case 500:
                handleBadGateway(ex);
                break;
            case 401:
                openDeviceSettings();
                break;
            default:
                handleGenericError(ex);
                break;
        }
    }

    /**
     * The view and alert forms use server_maintenance as the title; the view form has no retry
     * button.
     */
    public void handleBadGateway(ApiException ex) throws Exception {
        if (ex.getType() == ErrorType.ERROR_TOAST) {
            Toast.makeText(getActivity(), getString(AppStrings.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
        } else if (ex.getType() == ErrorType.ERROR_VIEW) {
            if (shouldUseToast())
                Toast.makeText(getActivity(), getString(AppStrings.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
            else {
                showEmptyState(getString(AppStrings.server_maintenance), getString(AppStrings.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE),
                        getResources().getDrawable(DrawableRes.ic_error_server_maintainance), false);
            }
        } else if (ex.getType() == ErrorType.ERROR_ALERT) {
            AppUtils.showAlert(getContext(), this,
                    getString(AppStrings.server_maintenance), getString(AppStrings.HE_BAD_GATEWAY_UNAVAILABLE_ERROR_MESSAGE), "", getContext().getResources().getString(AppStrings.ok));
        } else if (ex.getType() == ErrorType.ERROR_LOG) {
            logException(ex.getCause());
        }
    }

    /**
     * Retries only while the empty state is showing, so connectivity events do not reload a screen
     * that already has content.
     */
    public void refreshEmptyState() throws Exception {
        if (emptyStateLayout != null) {
            if (emptyStateLayout.getVisibility() == View.VISIBLE) {
                onRetry();
            }
        }
    }

    /**
     * Used when the cause is UnknownHostException; the view form shows a retry button, unlike the
     * gateway handlers.
     */
    public void handleNoConnection(ApiException ex) throws Exception {
        if (ex.getType() == ErrorType.ERROR_TOAST) {
            Toast.makeText(getActivity(), getString(AppStrings.HE_CONNECTION_ERROR_MESSAGE),
                    Toast.LENGTH_SHORT).show();
        } else if (ex.getType() == ErrorType.ERROR_VIEW) {
            if (shouldUseToast())
                Toast.makeText(getActivity(), getString(AppStrings.HE_CONNECTION_ERROR_MESSAGE),
                        Toast.LENGTH_SHORT).show();
            else {
                showEmptyState(getString(AppStrings.no_internet), getString(AppStrings.HE_CONNECTION_ERROR_MESSAGE),
                        getResources().getDrawable(DrawableRes.ic_connection_error), true);
            }
        } else if (ex.getType() == ErrorType.ERROR_ALERT) {
            AppUtils.showAlert(getContext(), this,
                    getContext().getResources().getString(AppStrings.no_internet), getContext().getResources().getString(AppStrings.HE_CONNECTION_ERROR_MESSAGE),
                    "", getContext().getResources().getString(AppStrings.ok));
        } else if (ex.getType() == ErrorType.ERROR_LOG) {
            logException(ex.getCause());
        }
    }

    /**
     * Empty hooks called by socketReceiver for socket types 1 and 2.
     */
    public void onSocketConnected() throws Exception {

    }

    public void onSocketDisconnected() throws Exception {

    }

    /**
     * AppUtils.CommentUtilsCallback members; this fragment is passed to AppUtils.showAlert, and
     * both clicks do nothing here.
     */
    @Override
    public void onPositiveClick() {
    }

    /**
     * Used when the cause is SocketTimeoutException; the view form pairs time_out with the network
     * message and a retry button.
     */
    public void handleTimeout(ApiException ex) throws Exception {
        if (ex.getType() == ErrorType.ERROR_TOAST) {
            Toast.makeText(getActivity(), getString(AppStrings.connection_error_network), Toast.LENGTH_SHORT).show();
        } else if (ex.getType() == ErrorType.ERROR_VIEW) {
            if (shouldUseToast()) {
                Toast.makeText(getActivity(), getString(AppStrings.connection_error_network), Toast.LENGTH_SHORT).show();
            } else {
                showEmptyState(getString(AppStrings.time_out),
                        getString(AppStrings.connection_error_network),
                        getResources().getDrawable(DrawableRes.ic_error_something_went_wrong), true);
            }

        } else if (ex.getType() == ErrorType.ERROR_ALERT) {
            AppUtils.showAlert(getContext(), this,
                    getContext().getResources().getString(AppStrings.time_out),
                    getContext().getResources().getString(AppStrings.connection_error_network),
                    "", getContext().getResources().getString(AppStrings.ok));
        } else if (ex.getType() == ErrorType.ERROR_LOG) {
            logException(ex.getCause());
        }
    }

    /**
     * AppUtils.getErrorMessages returns a title at index 0 and a message at index 1; toasts join
     * them with a line break, and the view form shows a retry button.
     */
    public void handleGenericError(ApiException ex) throws Exception {

        if (ex.getType() == ErrorType.ERROR_TOAST) {
            String[] errorTitleAndMessage = AppUtils.getErrorMessages(getContext(), ex.getCause());
            Toast.makeText(getActivity(), errorTitleAndMessage[0] + "\n" + errorTitleAndMessage[1], Toast.LENGTH_SHORT).show();
        } else if (ex.getType() == ErrorType.ERROR_ALERT) {
            String[] errorTitleAndMessage = AppUtils.getErrorMessages(getContext(), ex.getCause());
            AppUtils.showAlert(getContext(), this,
                    errorTitleAndMessage[0], errorTitleAndMessage[1], "", getContext().getResources().getString(AppStrings.ok));
        } else if (ex.getType() == ErrorType.ERROR_VIEW) {
            String[] errorTitleAndMessage = AppUtils.getErrorMessages(getContext(), ex.getCause());
            TextUtils.join(",", errorTitleAndMessage);
            if (shouldUseToast()) {
                Toast.makeText(getActivity(), errorTitleAndMessage[0] + "\n" + errorTitleAndMessage[1], Toast.LENGTH_SHORT).show();
            } else {
                showEmptyState(errorTitleAndMessage[0],
                        errorTitleAndMessage[1],
                        getResources().getDrawable(DrawableRes.ic_error_something_went_wrong), true);
            }
        } else if (ex.getType() == ErrorType.ERROR_LOG) {
            logException(ex.getCause());
        }

    }

    /**
     * Reached for HTTP 401 and delegates to SessionUtils.handleUnauthorized.
     */
    public void openDeviceSettings() throws Exception {
        // Calls SessionUtils.redirectToLogin with the host activity; handleHttpError reaches it
        // for status 401.
        SessionUtils.redirectToLogin(getActivity());
    }

    /**
     * Opens the drawer only when the context is a DashboardActivity; other contexts do nothing.
     */
    public void handleDashboardBack(Context context) {
        if (context instanceof DashboardActivity) {
            ((DashboardActivity) context).openDrawer();
        }
    }

    /**
     * Same settings screen as openAppSettings but started without the new-task, no-history and
     * exclude-from-recents flags.
     */
    public void openAppDetailsSettings() {
        Intent i_fwd_setting = new Intent();
        i_fwd_setting.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i_fwd_setting.addCategory(Intent.CATEGORY_DEFAULT);
        i_fwd_setting.setData(Uri.parse("package:" + getActivity().getPackageName()));
        startActivity(i_fwd_setting);
    }

    /**
     * Reloads only through a DashboardActivity host; failures are logged.
     */
    public void refreshDashboard() {
        try {
            if (getActivity() instanceof DashboardActivity && getActivity() != null) {
                ((DashboardActivity) getActivity()).getDashboardViewModel().refreshDashboard();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Called from onCreateView. The multiple picker is capped at 5 items and delivers to
     * onMediaPicked; the single picker delivers to onPhotoPicked.
     */
    public void registerActivityResultLaunchers() {
        multiMediaLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.PickMultipleVisualMedia(5),
                        this::onMediaPicked);
        singleMediaLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.PickVisualMedia(),
                        this::onPhotoPicked);
    }

    /**
     * Stores the callback and request first, since both are read later when a permission grant
     * resumes the pick. On API 32 (S_V2) and below storage permission is checked first with code
     * 13 for multiple or 12 for single selection; on newer releases the launcher starts directly.
     */
    public void pickMedia(TextWatcherListener mediaCallback, boolean multiSelection, ActivityResultContracts.PickVisualMedia.VisualMediaType mediaKind) {
        this.mediaCallback = mediaCallback;
        pickerOptions =
                new PickVisualMediaRequest.Builder().setMediaType(mediaKind).build();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (multiSelection)
                checkAndRequestPermissions(Permissions.STORAGE, 13);
            else
                checkAndRequestPermissions(Permissions.STORAGE, 12);
        } else if (multiSelection) {
            multiMediaLauncher.launch(pickerOptions);
        } else {
            singleMediaLauncher.launch(pickerOptions);
        }
    }

    public void logException(Throwable throwable, boolean unused) {
        logException(throwable);
    }

    /**
     * wrap then mutate gives this icon its own drawable state, so tinting it does not recolor
     * other users of the same resource.
     */
    public void tintOverflowIcon(Toolbar toolbar, int foregroundColor) {
        if (toolbar != null && toolbar.getOverflowIcon() != null) {
            Drawable drawable = toolbar.getOverflowIcon();
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(drawable.mutate(), foregroundColor);
                toolbar.setOverflowIcon(drawable);
            }
        }
    }

    @Override
    public void onNegativeClick() {
    }

    /**
     * Each of the three theme keys is optional and applied only when present. Color.parseColor
     * throws on a malformed value, which is caught and logged; e.g. a valid background and a
     * malformed foreground leave the background applied, the foreground and menu bar unchanged,
     * and updateColors not called.
     */
    public void applyToolbarColors() throws Exception {
        try {
            HashMap<String, String> themeData;
            themeData = ButtonStyler.getThemeColors(getActivity());
            if (themeData != null) {
                if (themeData.containsKey("app_toolbar_background_color")) {
                    toolbarBackgroundColor = Color.parseColor(themeData.get("app_toolbar_background_color"));
                }
            }
            if (themeData != null) {
                if (themeData.containsKey("app_toolbar_foreground_color")) {
                    toolbarForegroundColor = Color.parseColor(themeData.get("app_toolbar_foreground_color"));
                }
            }

            if (themeData != null) {
                if (themeData.containsKey("menu_bar_background_color")) {
                    menuBarBackgroundColor = Color.parseColor(themeData.get("menu_bar_background_color"));
                }
            }

            // The loader color follows only when progressBar exists, so a fragment without one
            // keeps its earlier loader color.
            if (progressBar != null) {
                progressBar.getIndeterminateDrawable().setColorFilter(
                        getToolbarBackgroundColor(),
                        PorterDuff.Mode.SRC_IN);
                if (loaderHelper != null) {
                    loaderHelper.setColor(getToolbarBackgroundColor());
                }
            }

            updateColors();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Icon items are tinted with the foreground color, and the search item is hidden only when a
     * showSearch setting exists and is disabled. Title-only items get a color span instead. A null
     * hideSearchDashboard throws at the search item and the catch ends the loop early.
     */
    public void tintMenuAndHideSearch(Menu menu, HESearch hideSearchDashboard) {
        try {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i) != null) {
                    if (menu.getItem(i).getIcon() != null) {
                        Drawable drawable = DrawableCompat.wrap(menu.getItem(i).getIcon());
                        DrawableCompat.setTint(drawable.mutate(), getToolbarForegroundColor());
                        menu.getItem(i).setIcon(drawable);
                        if (menu.getItem(i).getItemId() == IdRes.action_search) {
                            if (hideSearchDashboard.getShowSearch() != null) {
                                if (!hideSearchDashboard.getShowSearch().isEnabled()) {
                                    menu.getItem(i).setVisible(false);
                                }
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(menu.getItem(i).getTitle())) {
                            SpannableString s = new SpannableString(menu.getItem(i).getTitle());

                            int color = getToolbarForegroundColor();

                            // When the foreground color has darkness below 0.5, for example white,
                            // the dismiss-all title is drawn black instead.
                            if (TextUtils.equals(menu.getItem(i).getTitle(), getString(AppStrings.dismiss_all))) {
                                if (!isLightColor(getToolbarForegroundColor())) {
                                    color = Color.parseColor("#000000");
                                }
                            }

                            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
                            menu.getItem(i).setTitle(s);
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
     * Settings-screen wording for the denied-permanently dialog: codes 1 to 5 and 10 have their
     * own text, 12 and 13 share the storage text, and any other code gets runtime_permissions_txt.
     */
    public int getPermissionMessageId(int requestCodesPermission) {
        int descriptionStringRes = AppStrings.runtime_permissions_txt;
        switch (requestCodesPermission) {
            case 4:
                descriptionStringRes = AppStrings.permission_camera_description_settings;
                break;
            case 1:
                descriptionStringRes = AppStrings.permission_photo_description_settings;
                break;
            case 3:
                descriptionStringRes = AppStrings.permission_calender_description_settings;
                break;
            case 2:
                descriptionStringRes = AppStrings.permission_location_description_settings;
                break;
            case 5:
                descriptionStringRes = AppStrings.permission_microphone_description_settings;
                break;
            case 12:
            case 13:
                descriptionStringRes = AppStrings.permission_storage;
                break;
            case 10:
                descriptionStringRes = AppStrings.permission_document_description_settings;
                break;
        }

        return descriptionStringRes;
    }

    /**
     * Tints icons and title text like tintMenuAndHideSearch but changes no item visibility.
     */
    public void tintMenu(Menu menu) {
        try {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i) != null) {
                    if (menu.getItem(i).getIcon() != null) {
                        Drawable drawable = DrawableCompat.wrap(menu.getItem(i).getIcon());
                        DrawableCompat.setTint(drawable.mutate(), getToolbarForegroundColor());
                        menu.getItem(i).setIcon(drawable);

                    } else {
                        if (!TextUtils.isEmpty(menu.getItem(i).getTitle())) {
                            SpannableString s = new SpannableString(menu.getItem(i).getTitle());

                            int color = getToolbarForegroundColor();

                            if (TextUtils.equals(menu.getItem(i).getTitle(), getString(AppStrings.dismiss_all))) {
                                if (!isLightColor(getToolbarForegroundColor())) {
                                    color = Color.parseColor("#000000");
                                }
                            }
                            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
                            menu.getItem(i).setTitle(s);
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
     * Besides tinting, it pads the app bar logo by 45dp per visible item counted so far, whether
     * that item has an icon or only a title. The padding is reset each pass, so the last value is
     * the total; for example density 3.0 with two visible items gives 135 then 270 pixels.
     */
    public void tintToolbarMenu(Toolbar toolbar) {
        try {
            Menu menu = toolbar.getMenu();

            ImageView logoView = toolbar.findViewById(IdRes.ivAppBarAppBarLogo);
            int menuWidthWithoutTitle = 0;
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i) != null) {
                    if (menu.getItem(i).getIcon() != null) {
                        Drawable drawable = DrawableCompat.wrap(menu.getItem(i).getIcon());
                        DrawableCompat.setTint(drawable.mutate(), getToolbarForegroundColor());
                        menu.getItem(i).setIcon(drawable);

                    } else {
                        if (!TextUtils.isEmpty(menu.getItem(i).getTitle())) {
                            SpannableString s = new SpannableString(menu.getItem(i).getTitle());

                            int color = getToolbarForegroundColor();

                            if (TextUtils.equals(menu.getItem(i).getTitle(), getString(AppStrings.dismiss_all))) {
                                if (!isLightColor(getToolbarForegroundColor())) {
                                    color = Color.parseColor("#000000");
                                }
                            }
                            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
                            menu.getItem(i).setTitle(s);
                        }
                    }
                }

                // Each visible item takes 45dp
                if (menu.getItem(i).isVisible())
                    menuWidthWithoutTitle += (int) (appContext.getResources().getDisplayMetrics().density * 45.0F);
                if (logoView != null) {
                    logoView.setPadding(menuWidthWithoutTitle, 0, 0, 0);
                }
            }
            tintOverflowIcon(toolbar, getToolbarForegroundColor());


        } catch (Exception e) {
            logException(e);
        }
    }

    public int getMenuBarBackgroundColor() {
        return menuBarBackgroundColor;
    }


    /**
     * Tints like tintMenu and also decides the visibility of the search and notification items
     * from the HESearch settings. A null hideSearchDashboard throws on reaching the search item,
     * which the catch logs.
     */
    public void tintNotificationMenu(Toolbar toolbar, HESearch hideSearchDashboard) {
        try {
            Menu menu = toolbar.getMenu();

            int menuWidthWithoutTitle = 0;
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i) != null) {
                    if (menu.getItem(i).getIcon() != null) {
                        Drawable drawable = DrawableCompat.wrap(menu.getItem(i).getIcon());
                        DrawableCompat.setTint(drawable.mutate(), getToolbarForegroundColor());
                        menu.getItem(i).setIcon(drawable);

                        // Search is hidden only when all three search settings are present and disabled
                        if (menu.getItem(i).getItemId() == IdRes.action_search) {
                            if (hideSearchDashboard.getShowSearch() != null && hideSearchDashboard.getShowNotification() != null && hideSearchDashboard.getShowAiBot() != null)
                                if (!hideSearchDashboard.getShowSearch().isEnabled()
                                        && !hideSearchDashboard.getShowNotification().isEnabled()
                                        && !hideSearchDashboard.getShowAiBot().isEnabled()) {
                                    menu.getItem(i).setEnabled(false);
                                    menu.getItem(i).setVisible(false);
                                    menu.getItem(i).setIcon(DrawableRes.empty_drawable);
                                }
                        }
                        if (menu.getItem(i).getItemId() == IdRes.action_notification) {

                            // With the AI bot enabled the notification item is enabled, and the
                            // search item is rechecked with the same three-flag rule and hidden if
                            // all are disabled. Otherwise the notification item is hidden,
                            // disabled and given an empty icon.
                            if (Utilities.isAIBotEnabled(appContext)) {
                                menu.getItem(i).setEnabled(true);
                                for (int j = 0; j < menu.size(); j++) {
                                    if (menu.getItem(j).getItemId() == IdRes.action_search) {
                                        if (hideSearchDashboard.getShowSearch() != null && hideSearchDashboard.getShowNotification() != null && hideSearchDashboard.getShowAiBot() != null)
                                            if (!hideSearchDashboard.getShowSearch().isEnabled()
                                                    && !hideSearchDashboard.getShowNotification().isEnabled()
                                                    && !hideSearchDashboard.getShowAiBot().isEnabled()) {
                                                menu.getItem(j).setVisible(false);
                                            }
                                    }
                                }
                            } else {
                                menu.getItem(i).setVisible(false);
                                menu.getItem(i).setEnabled(false);
                                menu.getItem(i).setIcon(DrawableRes.empty_drawable);
                            }
                        }

                    } else {
                        if (!TextUtils.isEmpty(menu.getItem(i).getTitle())) {
                            SpannableString s = new SpannableString(menu.getItem(i).getTitle());

                            int color = getToolbarForegroundColor();

                            if (TextUtils.equals(menu.getItem(i).getTitle(), getString(AppStrings.dismiss_all))) {
                                if (!isLightColor(getToolbarForegroundColor())) {
                                    color = Color.parseColor("#000000");
                                }
                            }

                            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
                            menu.getItem(i).setTitle(s);
                        }
                    }
                }

                // Only visible notification and search items add width, 45dp each; for example
                // density 2.0 with both visible gives 180 pixels of logo padding.
                if (menu.getItem(i).isVisible()) {
                    if (menu.getItem(i).getItemId() == IdRes.action_notification || menu.getItem(i).getItemId() == IdRes.action_search) {
                        menuWidthWithoutTitle += (int) (appContext.getResources().getDisplayMetrics().density * 45.0F);
                    }
                }
                ImageView logoView = toolbar.findViewById(IdRes.ivAppBarAppBarLogo);
                if (logoView != null) {

                    logoView.setPadding(menuWidthWithoutTitle, 0, 0, 0);
                }
            }
            tintOverflowIcon(toolbar, getToolbarForegroundColor());


        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ViewModelProvider scoped to this fragment returns the instance already created in
        // initViews, so this reassigns the same object.
        if (getViewModelFactory() == null)
            viewModel = new ViewModelProvider(this).get(getViewModelClass());
        else
            viewModel = new ViewModelProvider(this, getViewModelFactory()).get(getViewModelClass());
    }

    /**
     * Only icons are tinted; title-only items keep their text color.
     */
    public void tintMenuIconsOnly(Menu menu) {
        try {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i) != null) {
                    if (menu.getItem(i).getIcon() != null) {
                        Drawable drawable = DrawableCompat.wrap(menu.getItem(i).getIcon());
                        DrawableCompat.setTint(drawable.mutate(), getToolbarForegroundColor());
                        menu.getItem(i).setIcon(drawable);

                    }
                }
            }
            tintOverflowIcon(toolbar, getToolbarForegroundColor());


        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the try-again view triggers a retry; any other view using this fragment as its
        // listener does nothing here.
        if (view == tryAgainView) {
            onRetry();
        }
    }

    /**
     * Both observers use the view lifecycle owner, so they stop when the view is destroyed. A
     * theme event reapplies colors and a network event retries a visible empty state; outside
     * DashboardActivity nothing is observed.
     */
    public final void observeDashboardState() {
        try {
            if (getActivity() instanceof DashboardActivity) {
                if (((DashboardActivity) getActivity()).getDashboardViewModel() != null) {
                    ((DashboardActivity) getActivity()).getDashboardViewModel().getStyleAppliedData().observe(getViewLifecycleOwner(), theme -> {
                        onThemeChanged(theme);
                    });
                    ((DashboardActivity) getActivity()).getDashboardViewModel().getNetworkChanged().observe(getViewLifecycleOwner(), changed -> {
                        onConnectivityChanged(changed);
                    });
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Rationale wording shown before asking again; it covers the same codes as
     * getPermissionMessageId, and for 10, 12 and 13 the text matches that method.
     */
    public int getPermissionDescriptionId(int requestCodesPermission) {
        int descriptionStringRes = AppStrings.runtime_permissions_txt;
        switch (requestCodesPermission) {
            case 4:
                descriptionStringRes = AppStrings.permission_camera_description;
                break;
            case 1:
                descriptionStringRes = AppStrings.permission_photo_description;
                break;
            case 3:
                descriptionStringRes = AppStrings.permission_calender_description;
                break;
            case 2:
                descriptionStringRes = AppStrings.permission_location_description;
                break;
            case 5:
                descriptionStringRes = AppStrings.permission_microphone_description;
                break;
            case 12:
            case 13:
                descriptionStringRes = AppStrings.permission_storage;
                break;
            case 10:
                descriptionStringRes = AppStrings.permission_document_description_settings;
                break;
        }

        return descriptionStringRes;
    }

    /**
     * Missing keys fall back to the literal hex values, and the menu bar string reads the toolbar
     * background key. A null theme map throws inside the try and the empty catch leaves the
     * strings as they were.
     */
    public void loadToolbarColors() {

        try {
            HashMap<String, String> themeData;
            themeData = ButtonStyler.getThemeColors(getContext());
            menuBarColorHex = themeData.containsKey("app_toolbar_background_color") ? themeData.get
                    ("app_toolbar_background_color") : "#1e88e5";
            toolbarBackgroundColorHex = themeData.containsKey("app_toolbar_background_color") ? themeData.get
                    ("app_toolbar_background_color") : "#1e88e5";
            toolbarForegroundColorHex = themeData.containsKey("app_toolbar_foreground_color") ? themeData.get
                    ("app_toolbar_foreground_color") : "#FFFFFF";
        } catch (Exception e) {
        }
    }

    @Override
    public void checkAndRequestPermissions(String[] permissionNames, int requestCodesPermission) {
        // A static flag visible to other code; it is cleared here only when every permission is
        // already granted.
        NewPreferenceHelper.permissionRequestInProgress = true;
        // permissionRequestCodes is created in onCreate, so this must not run before onCreate. A repeated
        // request code overwrites its earlier entry.
        permissionRequestCodes.put(requestCodesPermission, getPermissionDescriptionId(requestCodesPermission));
        // Sums checkSelfPermission results as onRequestPermissionsResult does, so 0 means every
        // permission is already held.
        int permissionCheck = 0;
        boolean showAlert = false;
        for (String permissionName : permissionNames) {
            permissionCheck += ContextCompat.checkSelfPermission(getActivity(), permissionName);
            if (!showAlert && !shouldShowRequestPermissionRationale(permissionName))
                showAlert = false;
            else
                showAlert = true;
        }
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) { // check if permission is granted
            // If any permission wants a rationale, a dialog with the description text asks first
            // and its OK button requests again; otherwise the system request is made directly.
            if (showAlert)
                showConfirmDialog(getPermissionDescriptionId(requestCodesPermission), AppStrings.dialog_positive_button_ok, (dialog, which) -> requestPermissionsAgain(permissionNames, requestCodesPermission, dialog, which));
            else
                ActivityCompat.requestPermissions(getActivity(), permissionNames, requestCodesPermission);
        }
        // If permission is already available, show process
        // according to permission code
        else {
            NewPreferenceHelper.permissionRequestInProgress = false;
            // Already granted: code 12 or 13 continues straight into the pick that pickMedia
            // prepared, and any other code is handed to onPermissionDenied with that code.
            if (requestCodesPermission == 12)
                singleMediaLauncher.launch(pickerOptions);
            else if (requestCodesPermission == 13) {
                multiMediaLauncher.launch(pickerOptions);
            } else {
                onPermissionDenied(requestCodesPermission);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            // A null context keeps the earlier appContext; the listener is set only when the
            // context implements TransitionListener.
            if (context != null)
                this.appContext = context;
            if (context instanceof TransitionListener) {
                activityListener = (TransitionListener) context;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utilities.Log(ex);
        }
        super.onAttach(context);
    }

    /**
     * Like showEmptyState but the retry button is always hidden. In a CommentListFragment the
     * message moves into the title view, and when that fragment is actionable the title turns dark
     * blue and both title and image call its onEmptyStateAction when tapped.
     */
    public final void showEmptyStateWithAction(String emptyTitle, String emptyDesc, Drawable emptyDrawable) {
        try {


            emptyStateLayout.setVisibility(View.VISIBLE);


            if (!TextUtils.isEmpty(emptyTitle)) {
                emptyTitleView.setVisibility(View.VISIBLE);
                emptyTitleView.setText(emptyTitle);
            } else {
                emptyTitleView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(emptyDesc)) {
                emptyDescView.setVisibility(View.VISIBLE);
                emptyDescView.setText(emptyDesc);
                if (this instanceof CommentListFragment) {
                    emptyDescView.setVisibility(View.GONE);
                    emptyTitleView.setVisibility(View.VISIBLE);
                    emptyTitleView.setText(emptyDesc);
                    CommentListFragment commentFragment = ((CommentListFragment) this);
                    if (commentFragment.isActionable()) {
                        emptyTitleView.setTextColor(getResources().getColor(ColorRes.dark_blue));
                        emptyTitleView.setOnClickListener(new ClickListenerWrapper(v -> onEmptyStateActionClick(commentFragment, v)));

                    }

                }

            } else {
                emptyDescView.setVisibility(View.GONE);
            }

            tryAgainView.setVisibility(View.GONE);

            if (emptyDrawable != null) {
                emptyImageView.setVisibility(View.VISIBLE);
                emptyImageView.setImageDrawable(emptyDrawable);
                if (this instanceof CommentListFragment) {
                    CommentListFragment commentFragment = ((CommentListFragment) this);
                    if (commentFragment.isActionable()) {
                        emptyImageView.setOnClickListener(new ClickListenerWrapper(v -> onEmptyStateIconClick(commentFragment, v)));
                    }
                }
            } else {
                emptyImageView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            logException(e);
        }

    }

    public void showEmptyLayout() {
        try {
            emptyStateLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, as the framework requires of fragment overrides.
        super.onCreate(savedInstanceState);
        // A fresh map is created each time onCreate runs, dropping earlier request codes.
        permissionRequestCodes = new SparseIntArray();
    }

    /**
     * Prefers the shimmer placeholder and hides the empty state before starting it; with no
     * shimmer the progress bar is brought to the front and shown, and the empty state is left as
     * it is.
     */
    public void showLoader() {
        try {
            if (shimmerLayout != null) {
                hideEmptyState();
                shimmerLayout.setVisibility(View.VISIBLE);
                shimmerLayout.startShimmer();
            } else if (progressBar != null) {
                progressBar.bringToFront();
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Entry point for failures reported by subclasses; every exception raised while presenting an
     * error is caught and logged here.
     */
    public void handleError(Throwable e) {
        try {
            if (e instanceof ApiException) {
                ApiException ex = (ApiException) e;
                // Dispatch is by the cause: HttpException goes to HTTP handling, UnknownHostException to
                // no-connection, and SocketTimeoutException to timeout. Any other cause is
                // forwarded alone, so it is shown only if it is itself an ErrorInfo and is logged
                // otherwise.
                if (ex.getCause() instanceof HttpException)
                    handleHttpError(ex);
                else if (ex.getCause() instanceof UnknownHostException)
                    handleNoConnection(ex);
                else if (ex.getCause() instanceof SocketTimeoutException)
                    handleTimeout(ex);
                else
                    handleUnknownError(e.getCause());
            } else {
                // Non-ApiException errors go straight to handleUnknownError, which presents
                // ErrorInfo values and logs the rest.
                handleUnknownError(e);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * The negative button only dismisses the dialog; the positive button runs clickListener with
     * the given label.
     */
    public void showConfirmDialog(int messageId, int buttonId, DialogInterface.OnClickListener clickListener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(
                getActivity(), StyleRes.AppCompatAlertDialogStyle)
                .setMessage(messageId)
                .setPositiveButton(
                        buttonId, clickListener)
                .setNegativeButton(getString(AppStrings.cancel), null)
                .create();

        alertDialog.show();
        // AlertDialog creates its buttons when shown, so colors can be set only after show();
        // before it getButton would return null.
        Button nBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button pBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (nBtn != null)
            nBtn.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.dialog_text_color));
        if (pBtn != null)
            pBtn.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.dialog_text_color));
    }

    public void hideEmptyState() {
        try {
            emptyStateLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Recolors the overlay loader with the toolbar background color and then shows it; a missing
     * loader is logged rather than thrown.
     */
    public void refreshLoaderColor() {
        try {
            loaderHelper.setColor(getToolbarBackgroundColor());
            AppUtils.showLoader(loaderHelper, getActivity());
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * The progress bar is hidden in both branches, so it does not stay visible behind a stopped
     * shimmer.
     */
    public void hideLoader() {
        try {
            if (shimmerLayout != null) {
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            } else if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * An empty title changes nothing; otherwise the toolbar is looked up again from rootView
     * before ButtonStyler sets it up.
     */
    public void setToolbarTitle(String title) {
        try {
            if (!TextUtils.isEmpty(title)) {
                toolbar = rootView.findViewById(IdRes.app_bar);
                ButtonStyler.setUpToolbar(getActivity(), toolbar, title);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Order matters: initViews creates the view model and views before the observers, color
     * loading and launcher registration use them. Any exception is logged and rootView is still
     * returned, so a partly set up screen still shows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        try {
            initViews(rootView);
            observeDashboardState();
            loadToolbarColors();
            registerActivityResultLaunchers();

            try {
                // Only a NullPointerException is caught here so the rest of onCreateView
                // continues; other failures reach the outer catch.
                observeInteractions();
            } catch (NullPointerException ignored) {
                Utilities.Log(ignored);
            }
        } catch (Exception e) {
            logException(e);
        }
        return rootView;
    }

    /**
     * Hides the loader shown by refreshLoaderColor; failures are logged.
     */
    public void resetProgress() {
        try {
            AppUtils.hideLoader(loaderHelper, getActivity());
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * This is picked up in onAttach when the attached context implements it.
     */
    public interface TransitionListener {
        /**
         * Receives a fragment and its shared views paired with their transition names, for the
         * host activity set as activityListener in onAttach.
         */
        void showFragmentWithTransitions(Fragment fragment, List<Pair<View, String>> sharedElements);
    }

}
