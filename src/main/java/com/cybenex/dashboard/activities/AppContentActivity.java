/*
 * Hosts one content screen, chosen from the launch extras. The screen is filled either with a
 * fragment built here or with one picked after data loads. onCreate reads the campaign extras and
 * the serializable screen type, then takes the first path that matches: a campaign track id, an
 * item id, survey details, a campaign deep link, a menu deep link, or else the view model's
 * default fragment. Loaded notification details, menus and content reach their handlers through
 * LiveData observers. Each handler then assigns currentFragment and calls showCurrentFragment, or
 * opens another screen and finishes. onNewIntent repeats this dispatch for a reused instance and
 * creates view models lazily. A registered back callback either pops the navigator's stack or
 * finishes.
 */
package com.cybenex.dashboard.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import api.LoadingState;

import appmenu.MenuFragmentFactory;

import androidx.activity.OnBackPressedCallback;

import campaigns.CampaignTracker;

import jallavo.JallaVoFragment;
import jallavo.ClaimedRewardDetailsFragment;
import jallavo.RewardDetailFragment;

import com.cybenex.app.fragments.ReferralFragment;
import com.cybenex.app.model.AppReferral;
import com.cybenex.appactivitytrackor.models.AppActivityType;
import com.cybenex.base.BaseActivity;
import com.cybenex.common.activities.SurveyWebViewActivity;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.fragments.FeedListFragment;
import com.cybenex.dashboard.fragments.ScreenFragment;
import com.cybenex.dashboard.fragments.SocialFeedDetailFragment;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.dashboard.newmodels.notificationmodels.ARScan;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignAction;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationCampaignItem;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDetails;
import com.cybenex.dashboard.newmodels.notificationmodels.Weblink;
import com.cybenex.dashboard.viewmodels.NotificationsViewModel;
import com.cybenex.dashboard.viewmodels.NotificationsViewModelFactory;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.deeplinking.DeepLinkType;
import com.cybenex.hechat.activities.ChatNewActivity;
import com.cybenex.hechat.fragments.ChatListingFragment;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.interactions.NewInteraction.activities.SurveyThankYouActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.approvalflow.activities.ApprovalFlowActivity;
import com.cybenex.notifications.views.ActionGridView;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.pushnotification.jsonmodels.CampaignTrackingData;
import com.cybenex.socialfeed.models.FeedVideoItem;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.util.Utilities;

import app.comment.reply.ContentDetailFragment;
import contentscreens.ContentPreviewFragment;
import contentscreens.DeepLinkMenuFragment;

import androidx.activity.result.contract.ActivityResultContracts;

import app.ui.dialogs.CommonAlertDialog;

import errors.ApiException;

import socialtext.SocialTextMode;
import feed.FeedNavigator;

import utils.AppUtils;

import retrofit2.HttpException;

import app.interaction.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import lists.ListFragmentFactory;

import navigable.BackNavigableFragment;

import navigation.FragmentStackNavigator;
import navigation.TransitionConfig;

import com.cybenex.dashboard.fragments.NotificationFragment;

import permissions.PermissionCallback;

import resources.AppAnims;
import app.drawable.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.AppStrings;
import resources.AppHelper;

import androidx.activity.result.ActivityResultLauncher;

import scanner.QrScannerLauncher;

import app.content.vm.SocialFeedViewModel;

import submissions.SurveySubmissionFragment;

import surveys.SurveyListFragment;

import kotlin.Pair;

import ui.AppContentViewModel;
import ui.AppContentViewModelFactory;

/**
 * Implements the navigator, transition, feed navigation, action grid and permission callbacks.
 * Fragments and the navigator therefore call back into this activity to open links, scans, chats,
 * videos, hashtag feeds, menus and referrals, and to report permission grants.
 */
public class AppContentActivity extends BaseActivity<AppContentViewModel> implements
        FragmentStackNavigator.TransitionHandler,
        BaseFragment.TransitionListener,
        FeedNavigator,
        ActionGridView.ActionListener,
        PermissionCallback {

    //region variables
    public FragmentStackNavigator fragmentNavigator;
    /**
     * Fragment that the next showCurrentFragment call displays. getFragmentAt returns it, so every
     * path assigns it before calling showCurrentFragment.
     */
    public Fragment currentFragment;

    /**
     * Created only on the campaign track id, campaign deep link and menu paths, in onCreate or
     * lazily in onNewIntent. It stays null otherwise, so its observers and loads exist only after
     * one of those paths has run.
     */
    public NotificationsViewModel notificationsViewModel;
    /**
     * Created beside notificationsViewModel when a campaign is loaded. trackCampaign is called
     * with the same id that loadCampaign receives.
     */
    public CampaignTracker campaignTracker;
    /**
     * Shared feed view model, set on the track id and menu paths. Its content details, loading
     * states and errors drive fragments and tracking. onActivityResult uses it to submit a scanned
     * code that is not a deep link.
     */
    public SocialFeedViewModel interactionViewModel;
    /**
     * -1 means no campaign. Any other value read from the extra sends onCreate down the campaign
     * path, and onNewIntent overwrites it from each new intent carrying tracking data.
     */
    public int campaignTrackId = -1;
    /**
     * Item id from the "extra_id" extra. When it is non-empty and no campaign id is set, onCreate
     * loads deep-link content for it.
     */
    public String itemId;

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the activity is started. Results go to onActivityResult, and onPermissionGranted
     * hands this same launcher to the image picker.
     */
    public ActivityResultLauncher<Intent> activityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onActivityResult);

    /**
     * Campaign tracking code read from the "extra_campaign_data" parcelable. It is passed to
     * NotificationFragment when a campaign has several actions or items and no deep-link data.
     */
    public String trackingCode;
    //endregion

    //region constructor
    public AppContentActivity() {
        super();
    }
    //endregion

    //region starters
    public static void startScreen(Activity activity, ScreenType screenType, Bundle bundle) {
        // Approval screens go to ApprovalFlowActivity with the same extras. No other
        // USER_APPROVALS handling happens in this class.
        if (screenType == ScreenType.USER_APPROVALS) {
            startApprovalFlow(activity, screenType, bundle);
            return;
        }
        // The screen type is put in before the bundle. Intent.putExtras overwrites existing keys,
        // so a "type_to_open_screen" entry inside the bundle would replace it.
        Intent intent = new Intent(activity, AppContentActivity.class);
        intent.putExtra("type_to_open_screen", screenType);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Builds the same intent as startScreen but adds caller-supplied flags. With flags that bring
     * an existing instance forward, such as FLAG_ACTIVITY_SINGLE_TOP on a top instance, the intent
     * arrives through onNewIntent rather than onCreate.
     */
    public static void startWithFlags(Context context, int flags, ScreenType screenType, Bundle bundle) {
        Intent intent = new Intent(context, AppContentActivity.class);
        intent.putExtra("type_to_open_screen", screenType);
        intent.putExtras(bundle);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    public static void startApprovalFlow(Activity activity, ScreenType screenType, Bundle bundle) {
        Intent intent = new Intent(activity, ApprovalFlowActivity.class);
        intent.putExtra("type_to_open_screen", screenType);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Stores requestCode in the launch intent and starts the activity through the given
     * SurveyThankYouActivity's own launcher. The result is therefore delivered to that activity's
     * callback, not to this class's onActivityResult.
     */
    public static void startForResult(SurveyThankYouActivity activity, ScreenType screenType, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, AppContentActivity.class);
        intent.putExtra("type_to_open_screen", screenType);
        intent.putExtras(bundle);
        intent.putExtra("activity_result_request_code", requestCode);
        activity.activityResultLauncher.launch(intent);
    }

    /**
     * Static accessors used by the back-press callback. The navigator field read here is null
     * until showCurrentFragment has run once.
     */
    public static FragmentStackNavigator getFragmentNavigator(AppContentActivity activity) {
        return activity.fragmentNavigator;
    }

    public static ScreenType screenTypeOf(AppContentActivity activity) {
        return activity.getScreenType();
    }
    //endregion

    //region callback
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory receives the screen type and raw extras of the launching intent, so the
        // default fragment and deep-link loads depend on the extras present at creation.
        // onNewIntent later updates both through setExtras and setScreenType.
        return new AppContentViewModelFactory(getApplication(), getScreenType(), getIntentExtras(), this);
    }

    @Override
    public Class<AppContentViewModel> getViewModelClass() {
        return AppContentViewModel.class;
    }
    //endregion

    //region interface
    @Override
    public int getContainerType() {
        // Constant 1, the same value showCurrentFragment gives the navigator through
        // setContainerType.
        return 1;
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_content_load;
    }

    /**
     * The connectivity, retry and loading-state callbacks from the base class are left empty here.
     * The progress bar is driven by updateLoadingVisibility instead.
     */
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

    @Override
    public Fragment getFragmentAt(int position) {
        // Returns currentFragment for any position, so the navigator's initialize(0, ...) receives
        // whatever fragment was assigned last.
        return currentFragment;
    }
    //endregion

    //region navigation
    @Override
    public void openWebLink(Weblink weblink) {
        // The activity finishes only when the link opened without an exception. On failure the
        // exception is logged and the activity stays.
        try {
            AppHelper.openWeblink(this, weblink.getUrl(), weblink.getTitle(), false, weblink.isExternal());
            finish();
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void openScan(ARScan arScan) {
        // The ARScan payload is not read; only the scanner is started.
        QrScannerLauncher.launch(this);
    }

    @Override
    public void openChat(Message message) {
        ChatNewActivity.Companion.start(this, message, null);
    }

    @Override
    public void openVideo(FeedVideoItem feedVideoItem) {
        // As with openWebLink, the activity finishes only if opening the video by its id did not
        // throw.
        try {
            AppHelper.openVideo(this, feedVideoItem.getId());
            finish();
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void openHashtagFeed(SocialTextMode mode, String searchText, SocialFeedDataModel feed) {
        try {
            // Only hashtag mode opens a feed; other modes do nothing. The empty shared-element
            // list still pushes the fragment onto the back stack through
            // showFragmentWithTransitions. That call needs fragmentNavigator to exist, and any
            // throw is logged below.
            if (mode == SocialTextMode.MODE_HASHTAG) {
                ArrayList<Pair<View, String>> sharedElements = new ArrayList<>();
                showFragmentWithTransitions(FeedListFragment.newInstanceForTag(searchText, feed), sharedElements);
            }
        } catch (Exception e) {
            logException(e);
        }
    }
    //endregion

    //region helper
    private Bundle getIntentExtras() {
        return getIntent().getExtras();
    }

    public final ScreenType getScreenType() {
        // Returns null when the extra is missing. The cast treats any value stored under this key
        // as a ScreenType.
        return (ScreenType) getIntent().getSerializableExtra("type_to_open_screen");
    }

    private void registerBackPressCallback() {
        // Registered with this activity as lifecycle owner and enabled from the start. It
        // therefore handles every back press, including the dispatcher onBackPressed calls made
        // from onActivityResult.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Below the root, the callback pops only when a screen type is set, it is not
                // DEEP_LINK_RESOLVER, and at least one back-stack entry exists; otherwise it
                // finishes. At the root, a BackNavigableFragment may step back within itself, else
                // the activity finishes. With no navigator the activity finishes. Example: a root
                // fragment whose history size is 3 and can go back steps back once, and the
                // activity stays.
                if (getFragmentNavigator(AppContentActivity.this) != null
                        && !getFragmentNavigator(AppContentActivity.this).isRootFragment()) {
                    // A DEEP_LINK_RESOLVER screen, or a missing screen type, finishes the activity
                    // even when fragments are stacked above the root.
                    if (screenTypeOf(AppContentActivity.this) != null
                            && screenTypeOf(AppContentActivity.this) != ScreenType.DEEP_LINK_RESOLVER
                            && getFragmentNavigator(AppContentActivity.this).getBackStackCount() >= 1) {
                        getFragmentNavigator(AppContentActivity.this).popFragment();
                    } else {
                        AppContentActivity.this.finish();
                    }
                } else if (getFragmentNavigator(AppContentActivity.this) != null
                        && getFragmentNavigator(AppContentActivity.this).isRootFragment()) {
                    // The history size must exceed 1. A fragment holding only its first entry
                    // finishes the activity even when canGoBack returns true.
                    if (getFragmentNavigator(AppContentActivity.this).getCurrentFragment() instanceof BackNavigableFragment) {
                        BackNavigableFragment fragment =
                                (BackNavigableFragment) getFragmentNavigator(AppContentActivity.this).getCurrentFragment();
                        // let the fragment step back through its own history first
                        if (fragment.canGoBack() && fragment.getBackStackSize() > 1) {
                            fragment.goBack();
                        } else {
                            AppContentActivity.this.finish();
                        }
                    } else {
                        AppContentActivity.this.finish();
                    }
                } else {
                    AppContentActivity.this.finish();
                }
            }
        });
    }

    public final void openChatList() throws Exception {
        // Replaces the screen with a chat list, shown in a freshly built navigator stack.
        currentFragment = ChatListingFragment.Companion.newInstance();
        showCurrentFragment(null);
    }

    public final void openDeepLinkMenu(AppMenu appMenuItem, Integer type) throws Exception {
        // type is the deep-link origin value that openMenu or openMenuItem chose from the menu
        // type.
        currentFragment = DeepLinkMenuFragment.newInstance(appMenuItem, type);
        showCurrentFragment(null);
    }

    public final void showCurrentFragment(Bundle bundle) {
        // Each call builds a new navigator for the same container and replaces the field, so later
        // back presses and transitions use the newest stack. This activity is the navigator's
        // listener, and its getFragmentAt hands back currentFragment.
        fragmentNavigator = new FragmentStackNavigator(getSupportFragmentManager(), IdRes.framelayout_fragment_container);
        fragmentNavigator.setAnimationsEnabled(true);
        fragmentNavigator.setListener(this);
        // Navigation failures are routed to onNavigationError, which only logs them.
        fragmentNavigator.setErrorHandler(this::onNavigationError);
        // Forward navigation slides in from the right and out to the left; popping uses the
        // reverse pair.
        fragmentNavigator.setTransitionConfig(TransitionConfig.Factory.builder()
                .setSlideAnimations(AppAnims.slide_in_from_right, AppAnims.slide_out_to_left, AppAnims.slide_in_from_left, AppAnims.slide_out_to_right)
                .build());
        fragmentNavigator.setContainerType(1);
        // Starts at position 0. A non-null bundle lets the navigator restore a stack saved by
        // onSaveInstanceState; only onCreate's default path passes one.
        fragmentNavigator.initialize(0, bundle);
    }

    public final void onNavigationError(String tag, Throwable throwable) {
        logException(throwable);
    }

    /**
     * Handles results delivered to activityResultLauncher. When data is present and the result is
     * RESULT_OK, only request code 49374 is acted on. When data is present with any other result
     * code, back is pressed. When there is no data, back is pressed only if the navigator is
     * missing or holds at most one entry.
     */
    public final void onActivityResult(ActivityResult activityResult) {

        if (activityResult.getData() != null) {
            // The request code is read from the returned data, not from the launch intent. It
            // defaults to 0 when that extra is absent.
            int requestCode = activityResult.getData().getIntExtra("activity_result_request_code", 0);
            if (activityResult.getResultCode() == Activity.RESULT_OK) {
                // result of the QR code scanner
                if (requestCode != 10 && requestCode == 49374) {
                    if (activityResult.getData() != null) {
                        String qrCode = activityResult.getData().getStringExtra("qrCodeData");
                        // Scanned text recognised as a deep link is opened, then the registered
                        // back callback runs. Any other text, including empty text, is submitted
                        // to the scan API with the SCAN activity type.
                        if (!TextUtils.isEmpty(qrCode) && DeepLinkHelper.isDeepLink(qrCode)) {
                            AppHelper.openDeepLink(this, qrCode, "", false);
                            getOnBackPressedDispatcher().onBackPressed();
                        } else {
                            //call scan api
                            interactionViewModel.submitScanCode(qrCode, AppActivityType.SCAN.getValue());
                        }
                    } else {
                        Toast.makeText(this, getString(AppStrings.no_data_found), Toast.LENGTH_LONG).show();
                        getOnBackPressedDispatcher().onBackPressed();
                    }
                }
            } else {
                getOnBackPressedDispatcher().onBackPressed();
            }
        } else {
            // Example: a result with no data while the navigator holds 3 entries leaves the screen
            // as it is. With 1 entry or no navigator, the back callback runs.
            if (fragmentNavigator == null || fragmentNavigator.getBackStackCount() <= 1) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        }

    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Request code 4 is the media permission case. The static flag on NewPreferenceHelper is
        // set, and the picker opens with this activity's launcher, so its result comes back
        // through onActivityResult.
        if (requestCode == 4) {
            NewPreferenceHelper.mediaPermissionGranted = true;
            AppHelper.openImagePickerWithLauncher(this, activityResultLauncher);
        }
    }

    //endregion

    public enum ScreenType {
        /**
         * Every starter serializes this value under "type_to_open_screen". onCreate checks
         * SURVEY_DETAILS, CAMPAIGN and MENU itself, and onNewIntent checks CAMPAIGN and MENU.
         * Other values go to the view model, which builds the default fragment. startScreen
         * diverts USER_APPROVALS, and DEEP_LINK_RESOLVER changes back-press handling.
         */
        USER_LIST,
        USER_DETAILS,
        SOCIAL_FEED_LIST,
        SOCIAL_FEED_DETAILS,
        CONTENT_LIST,
        CONTENT_DETAILS,
        REWARD_LIST,
        REWARD_DETAILS,
        CLAIMED_REWARD_DETAILS,
        SURVEY_LIST,
        SURVEY_DETAILS,
        LEADER_BOARD_DETAILS,
        CAMPAIGN,
        CHAT_LIST,
        MENU,
        SOCIAL_CHANNEL,
        CONTENT_DOCUMENT_DEEP_LINK,
        NOTIFICATION_CONFIGURATION,
        SURVEY_SUMMARY,
        TANGO_REWARD,
        DEEP_LINK_RESOLVER,
        SURVEY_SUBMISSION,
        USER_POSTS,
        USER_RECOGNITIONS,
        ABOUT_SCREEN,
        PUBLIC_ABOUT_SCREEN,
        TERMS_OF_SERVICE,
        PUBLIC_TERMS_OF_SERVICE,
        REFER_APP,
        CLAIMED_REWARD_LIST,
        MILESTONE_DETAIL,
        EDIT_ADDRESS,
        MY_BOOKMARKS,
        MY_TEAM,
        USER_APPROVALS,
        AUTH_DISPLAY,
        AUTH_DISPLAY_CREATE,
        WATCH_LIVE,
        CONTENT_DOCUMENT,
        MILESTONE_LIST
    }

    public final void observeMenu() {
        // Each menu emission goes through handleMenuUpdate, which drops null, to openMenu.
        notificationsViewModel.getMenuState().observe(this, response -> handleMenuUpdate(response));
    }

    public final void observeNotificationErrors() {
        // Notification load errors go to handleLoadError, which shows a dialog on MENU and
        // CAMPAIGN screens and finishes on other screens.
        notificationsViewModel.getErrorState().observe(this, throwable ->
                handleLoadError(throwable));
    }

    public final void observeSurveyErrors() {
        // Errors from the shared feed view model go straight to the base class's handleError,
        // without finishing.
        interactionViewModel.getErrorState().observe(this, throwable ->
                handleError(throwable));
    }

    private void observeNotifications() {
        // This method and observeLoading both observe the same loading LiveData. Each state change
        // therefore reaches handleNotificationState and updateLoadingVisibility.
        notificationsViewModel.getLoadingState().observe(this, loadingState -> handleNotificationState(loadingState));
    }

    public final void handleNotificationState(LoadingState loadingState) {
        // LOADING and SURVEY_LOADING refresh the theme. LOADING_COMPLETED starts tracking and
        // keeps the screen, while SURVEY_LOADING_COMPLETED also finishes. Other states and null
        // are ignored.
        if (loadingState != null) {
            switch (loadingState) {
                case LOADING:
                    refreshTheme();
                    break;

                case LOADING_COMPLETED:
                    initTracking();
                    break;

                case SURVEY_LOADING:
                    refreshTheme();
                    break;

                case SURVEY_LOADING_COMPLETED:
                    initTracking();
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    public final void handleLoadError(Throwable throwable) {
        try {
            // Only MENU or CAMPAIGN screens handle the error here; any other screen passes it to
            // handleError and finishes. The equals calls run on the extra once hasExtra has
            // passed.
            if (getIntent() != null && getIntent().hasExtra("type_to_open_screen") &&
                    (getIntent().getSerializableExtra("type_to_open_screen").equals(ScreenType.MENU)
                            || getIntent().getSerializableExtra("type_to_open_screen").equals(ScreenType.CAMPAIGN))) {
                // An HTTP 401 redirects to login instead of showing a message.
                if (throwable instanceof HttpException && ((HttpException) throwable).code() == 401) {
                    redirectToLogin();
                } else {
                    String[] error;
                    if (throwable instanceof ApiException) {
                        try {
                            // For an ApiException wrapping an HttpException, the messages
                            // are taken from the wrapped exception.
                            if (throwable.getCause() instanceof HttpException) {
                                error = AppUtils.getErrorMessages(this, (HttpException) throwable.getCause());
                            } else {
                                error = AppUtils.getErrorMessages(this, throwable);
                            }
                        } catch (Exception e) {
                            // If building messages from the wrapped cause throws, the messages are
                            // built from the outer exception instead.
                            error = AppUtils.getErrorMessages(this, throwable);
                        }
                    } else {
                        error = AppUtils.getErrorMessages(this, throwable);
                    }
                    String message = "";
                    // The second array entry is preferred and the first is the fallback. A null
                    // array, or two empty entries, leaves the dialog message empty. Example:
                    // {"Error", ""} gives "Error".
                    if (error != null) {
                        if (!TextUtils.isEmpty(error[1])) {
                            message = error[1];
                        } else if (!TextUtils.isEmpty(error[0])) {
                            message = error[0];
                        }
                    }
                    // Cancelling this dialog finishes the activity through DialogFinishListener;
                    // confirming does nothing.
                    Dialog confirmationDialog = new CommonAlertDialog(this, new DialogFinishListener(this), new CommonAlertModel(getString(AppStrings.alert), "" + message, getString(AppStrings.ok), ""));
                    // Gives the dialog window a rounded-corner background before it is shown.
                    confirmationDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
                    confirmationDialog.show();
                }
            } else {
                handleError(throwable);
                finish();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    public final void observeNotificationDetails() {
        notificationsViewModel.getNotificationDetails().observe(this, notificationDetails ->
                handleNotificationDetails(notificationDetails));
    }

    public final void handleNotificationDetails(NotificationDetails notificationDetails) {

        // Null details are ignored, and an exception from any handler below is logged.
        if (notificationDetails != null) {
            try {
                // Details with neither actions nor items do nothing. Example: 1 action and null
                // items runs that action. Null actions and 1 item opens that item. 2 actions, or 1
                // action plus 1 item, fall through to the campaign fragment below.
                if (notificationDetails.getActions() != null || notificationDetails.getItems() != null) {

                    if (notificationDetails.getActions() != null && notificationDetails.getActions().size() == 1
                            && notificationDetails.getItems() == null) {
                        handleCampaignAction(notificationDetails.getActions().get(0));
                    } else if (notificationDetails.getItems() != null && notificationDetails.getItems().size() == 1
                            && notificationDetails.getActions() == null) {
                        handleCampaignItem(notificationDetails.getItems().get(0));
                    } else {
                        // The list fragment is built only on CAMPAIGN screens, so on the track id
                        // path with another screen type, details with several entries show
                        // nothing. With deep-link data, the fragment is built only when the data's
                        // type matches the campaign target. Without deep-link data, the tracking
                        // code and track id are passed instead.
                        if (getIntent().hasExtra("type_to_open_screen") && getIntent().getSerializableExtra("type_to_open_screen").equals(ScreenType.CAMPAIGN)) {
                            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_deep_link_data")) {
                                DeepLinkData deepLinkData = getIntent().getExtras().getParcelable("extra_deep_link_data");
                                if (deepLinkData.getType().equalsIgnoreCase(DeepLinkType.Target.Campaign.getValue())) {
                                    currentFragment = NotificationFragment.newInstanceWithDeepLink(notificationsViewModel.getUserData(), deepLinkData, notificationsViewModel.getUserId(), notificationDetails);
                                    showCurrentFragment(null);
                                }
                            } else {
                                currentFragment = NotificationFragment.newInstance(trackingCode, campaignTrackId, notificationsViewModel.getUserId(), notificationDetails);
                                showCurrentFragment(null);
                            }
                        }

                    }

                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    @Override
    public void openReferral(AppReferral appReferral) {
        // The AppReferral argument is not read; a new referral fragment replaces the screen.
        currentFragment = ReferralFragment.newInstance();
        showCurrentFragment(null);
    }

    public final void handleMenuUpdate(AppMenu response) {
        if (response != null) {
            try {
                openMenu(response);
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Dispatches one campaign item by its type string; unknown types do nothing, and a null type
     * makes the switch throw. Tracked items get source NOTIFICATION and an id equal to the
     * tracking code, or the item id as text when the code is empty. Example: an empty tracking
     * code with item id 42 gives "42". Exceptions outside the survey cases escape to
     * handleNotificationDetails, which logs them.
     */
    public final void handleCampaignItem(NotificationCampaignItem item) throws Exception {
        switch (item.getType()) {
            case "social":
                // Social items with an action code: "c-com" opens the post with the boolean true
                // and finishes. "c-like" passes false when likeStatus is -1 and true otherwise.
                // Any other code opens the detail fragment with the tracked model. Without a code,
                // the detail fragment loads by feed id alone, without tracking data.
                if (!TextUtils.isEmpty(item.getSocialFeed().getActionCode())) {
                    if (item.getSocialFeed().getActionCode().equalsIgnoreCase("c-com")) {
                        item.getSocialFeed().setTrackingSource(AppActivityType.NOTIFICATION.getValue());
                        item.getSocialFeed().setTrackingId(!TextUtils.isEmpty(item.getTrackingCode()) ? item.getTrackingCode() : String.valueOf(item.getItemId()));
                        AppUtils.openSocialContent(this, true, item.getSocialFeed());
                        finish();
                    } else if (item.getSocialFeed().getActionCode().equalsIgnoreCase("c-like")) {
                        item.getSocialFeed().setTrackingSource(AppActivityType.NOTIFICATION.getValue());
                        item.getSocialFeed().setTrackingId(!TextUtils.isEmpty(item.getTrackingCode()) ? item.getTrackingCode() : String.valueOf(item.getItemId()));
                        AppUtils.openSocialContent(this, item.getSocialFeed().getLikeStatus() == -1 ? false : true, item.getSocialFeed());
                        finish();
                    } else {
                        SocialFeedDataModel socialFeedDataModel = item.getSocialFeed();
                        socialFeedDataModel.setTrackingSource(AppActivityType.NOTIFICATION.getValue());
                        socialFeedDataModel.setTrackingId(!TextUtils.isEmpty(item.getTrackingCode()) ? item.getTrackingCode() : String.valueOf(item.getItemId()));
                        currentFragment = SocialFeedDetailFragment.newInstanceWithData(item.getSocialFeed().getFeedId(), socialFeedDataModel);
                        showCurrentFragment(null);
                    }
                } else {
                    currentFragment = SocialFeedDetailFragment.newInstance(item.getSocialFeed().getFeedId());
                    showCurrentFragment(null);
                }
                break;

            case "content":
                // Content items follow the social rules and add "m-com" and "m-like", which open
                // the content without setting tracking. For "c-like" and "m-like" the boolean is
                // false only when status is -1.
                if (!TextUtils.isEmpty(item.getContent().getActionCode())) {
                    if (item.getContent().getActionCode().equalsIgnoreCase("c-com")) {
                        item.getContent().setTrackingSource(AppActivityType.NOTIFICATION.getValue());
                        item.getContent().setTrackingId(!TextUtils.isEmpty(item.getTrackingCode()) ? item.getTrackingCode() : String.valueOf(item.getItemId()));
                        AppUtils.openSocialContent(this, true, item.getContent());
                        finish();
                    } else if (item.getContent().getActionCode().equalsIgnoreCase("c-like")) {
                        item.getContent().setTrackingSource(AppActivityType.NOTIFICATION.getValue());
                        item.getContent().setTrackingId(!TextUtils.isEmpty(item.getTrackingCode()) ? item.getTrackingCode() : String.valueOf(item.getItemId()));
                        AppUtils.openSocialContent(this, item.getContent().getStatus() == -1 ? false : true, item.getContent());
                        finish();
                    } else if (item.getContent().getActionCode().equalsIgnoreCase("m-com")) {
                        AppUtils.openSocialContent(this, true, item.getContent());
                        finish();
                    } else if (item.getContent().getActionCode().equalsIgnoreCase("m-like")) {
                        AppUtils.openSocialContent(this, item.getContent().getStatus() == -1 ? false : true, item.getContent());
                        finish();
                    } else {
                        // For other codes, content type 7 with "k-self" opens the details and
                        // finishes, then returns before any fragment is shown. "k-approval" marks
                        // approval as required before the preview, and other codes just preview.
                        // Types other than 7 get their fragment from
                        // AppHelper.createContentFragment.
                        if (item.getContent().getContentType() == 7) {
                            if (item.getContent().getActionCode().equalsIgnoreCase("k-self")) {
                                item.getContent().setTrackingSource(AppActivityType.NOTIFICATION.getValue());
                                item.getContent().setTrackingId(!TextUtils.isEmpty(item.getTrackingCode()) ? item.getTrackingCode() : String.valueOf(item.getItemId()));
                                AppUtils.openContentDetails(this, item.getContent());
                                finish();
                                return;
                            } else if (item.getContent().getActionCode().equalsIgnoreCase("k-approval")) {
                                item.getContent().setApprovalRequired(Boolean.TRUE);
                                currentFragment = ContentPreviewFragment.newInstance(item.getContent());
                            } else {
                                currentFragment = ContentPreviewFragment.newInstance(item.getContent());
                            }
                        } else {
                            currentFragment = AppHelper.createContentFragment(this, item.getContent());
                        }
                        showCurrentFragment(null);
                    }
                } else {
                    // Without an action code, type 7 gets tracking data and a preview fragment;
                    // other types get the helper's fragment.
                    if (item.getContent().getContentType() == 7) {
                        if (TextUtils.isEmpty(item.getContent().getActionCode())) {
                            item.getContent().setTrackingSource(AppActivityType.NOTIFICATION.getValue());
                            item.getContent().setTrackingId(!TextUtils.isEmpty(item.getTrackingCode()) ? item.getTrackingCode() : String.valueOf(item.getItemId()));
                            currentFragment = ContentPreviewFragment.newInstance(item.getContent());
                        } else {
                            item.getContent().setTrackingSource(AppActivityType.NOTIFICATION.getValue());
                            item.getContent().setTrackingId(!TextUtils.isEmpty(item.getTrackingCode()) ? item.getTrackingCode() : String.valueOf(item.getItemId()));
                            AppUtils.openContentDetails(this, item.getContent());
                            finish();
                        }
                    } else {
                        currentFragment = AppHelper.createContentFragment(this, item.getContent());
                    }

                    showCurrentFragment(null);
                }

                break;

            // Opens the survey elsewhere and finishes. A failure is logged and the activity stays.
            case "survey":
                try {
                    item.getSurvey().setTrackingSource(AppActivityType.NOTIFICATION.getValue());
                    item.getSurvey().setTrackingId(!TextUtils.isEmpty(item.getTrackingCode()) ? item.getTrackingCode() : String.valueOf(item.getItemId()));
                    AppHelper.openSurvey(this, item.getSurvey());
                    finish();
                } catch (Exception e) {
                    Utilities.Log(e);
                }
                break;

            case "survey-submission":
                try {
                    // With a submission id, the submission screen opens elsewhere, tracked by item
                    // id only, and the activity finishes. Without one, a SurveySubmissionFragment
                    // is built from the survey, its submission and a from-notification flag.
                    if (!TextUtils.isEmpty(item.getSurvey().getSubmissionId())) {
                        item.getSurvey().setTrackingSource(AppActivityType.NOTIFICATION.getValue());
                        item.getSurvey().setTrackingId(String.valueOf(item.getItemId()));
                        AppHelper.openSurveySubmission(this, item.getSurvey());
                        finish();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("survey_details", item.getSurvey());
                        bundle.putParcelable("survey-submission", item.getSurvey().getSubmission());
                        bundle.putBoolean("extra_is_from_notification", true);
                        currentFragment = SurveySubmissionFragment.newInstance(bundle);
                        showCurrentFragment(null);
                    }
                } catch (Exception e) {
                    Utilities.Log(e);
                }
                break;

            case "social-channel":
                // Opens the feed list for the item's social channel.
                currentFragment = FeedListFragment.newInstanceForChannel(item.getSocialChannel());
                showCurrentFragment(null);
                break;

            case "reward":
                // Redeemable rewards show claimed-reward details by id and name. Others show
                // reward details with the fixed arguments 0 and false plus the reward image.
                if (item.getReward().isRedeemable()) {
                    currentFragment = ClaimedRewardDetailsFragment.newInstance(item.getReward().getRewardId(), item.getReward().getRewardName());
                    showCurrentFragment(null);
                } else {
                    currentFragment = RewardDetailFragment.newInstance(item.getReward().getRewardId(), 0, false, item.getReward().getRewardImage());
                    showCurrentFragment(null);
                }
                break;

            default:
                break;
        }
    }

    public final void handleCampaignAction(NotificationCampaignAction campaignAction) throws Exception {
        // Maps each action type to the matching navigation method; unknown types are ignored, and
        // a null type makes the switch throw. Scan, web link, video and referral go through this
        // activity's overrides. "app-menu" resolves the menu by id in openMenuItem.
        switch (campaignAction.getActionType()) {
            case "scan":
                openScan(campaignAction.getArScan());
                break;

            case "web-link":
                openWebLink(campaignAction.getWeblink());
                break;

            case "video":
                openVideo(campaignAction.getVideo());
                break;

            case "app-menu":
                openMenuItem(campaignAction.getMenu());
                break;

            case "app-referral":
                openReferral(campaignAction.getReferral());
                break;

            default:
                break;
        }
    }

    public final void observeLoading() {
        if (notificationsViewModel != null) {
            // Guarded because the notifications view model exists only on the campaign and menu
            // paths.
            notificationsViewModel.getLoadingState().observe(this, this::updateLoadingVisibility);
        }
    }

    /**
     * Shows progressBar, inherited from the base class, while loading and hides it on completion.
     * Survey states and null leave it unchanged.
     */
    public final void updateLoadingVisibility(LoadingState loadingVisibility) {

        if (loadingVisibility != null) {
            try {
                switch (loadingVisibility) {

                    case LOADING:
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        break;

                    case LOADING_COMPLETED:
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        break;

                    default:
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    public final void observeContentDetails() throws Exception {
        // Each emitted content item replaces the screen with a ContentDetailFragment.
        interactionViewModel.getContentDetail().observe(this, this::showContentDetail);
    }

    public final void showContentDetail(Content content) {
        try {
            currentFragment = ContentDetailFragment.newInstance(content);
            showCurrentFragment(null);
        } catch (Exception e) {
            logException(e);
        }
    }

    public final void observeSurveyState() {
        // Loading states of the shared feed view model drive only theme refresh and tracking;
        // unlike handleNotificationState, no state here finishes the activity.
        interactionViewModel.getLoadingState().observe(this, loadingState -> handleLoadingState(loadingState));
    }

    public final void handleLoadingState(LoadingState loadingState) {
        if (loadingState != null) {
            switch (loadingState) {
                case LOADING:
                    refreshTheme();
                    break;

                case LOADING_COMPLETED:
                    initTracking();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Fills campaignTrackId (-1 when absent), itemId (null when absent) and trackingCode. An
     * exception while reading the tracking parcelable is logged and leaves trackingCode unchanged.
     */
    private void readCampaignExtras() throws Exception {
        if (getIntentExtras() != null) {
            campaignTrackId = getIntentExtras().getInt("extra_campaign_track_id", -1);
            itemId = getIntentExtras().getString("extra_id");
        }

        try {
            if (getIntentExtras() != null && getIntentExtras().containsKey("extra_campaign_data")) {
                CampaignTrackingData trackingData = getIntentExtras().getParcelable("extra_campaign_data");
                if (trackingData != null && trackingData.getCampaignInfo() != null) {
                    trackingCode = trackingData.getCampaignInfo().getTrackingCode();
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean isContentShown() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is applied and the back callback registered before any branch runs. Paths
        // that finish early, or only wait for data, therefore still have back handling.
        super.onCreate(savedInstanceState);

        AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
        registerBackPressCallback();

        try {
            // Campaign extras are read first, because campaignTrackId and itemId select the first
            // two branches.
            readCampaignExtras();

            // Branches are tried in this order: campaign track id, item id, SURVEY_DETAILS,
            // CAMPAIGN, MENU, then the default. Example: a track id of 7 together with a MENU
            // screen type takes only the campaign path. An exception in any branch is logged, and
            // the activity keeps whatever it already shows.
            if (campaignTrackId != -1) {

                // Observers are attached before loadCampaign, so the loading, details and error
                // emissions of this load are handled.
                notificationsViewModel = new ViewModelProvider(this, new NotificationsViewModelFactory(getApplication(), this)).get(NotificationsViewModel.class);
                observeNotifications();
                observeLoading();
                observeNotificationDetails();
                observeNotificationErrors();

                // Default-factory view model whose content details, loading states and errors feed
                // the handlers of this campaign.
                interactionViewModel = new ViewModelProvider(this).get(SocialFeedViewModel.class);
                observeContentDetails();
                observeSurveyState();
                observeSurveyErrors();

                Utilities.e("campaignId", String.valueOf(campaignTrackId));

                notificationsViewModel.loadCampaign(campaignTrackId, "");

                campaignTracker = new ViewModelProvider(this).get(CampaignTracker.class);
                // The campaign tracker receives the same track id that was loaded.
                campaignTracker.trackCampaign(campaignTrackId, true);
            } else if (!TextUtils.isEmpty(itemId)) {
                // Content opened by item id uses translucent status and navigation bars. Loaded
                // content is shown through showTodayWish, which finishes, and finish errors close
                // the activity.
                Window window = getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                observeInteractionState();
                observeErrors();
                observeContent();
                observeGeneralErrors();

                DeepLinkData deepLinkData = null;
                if (getIntentExtras() != null && getIntentExtras().containsKey("extra_deep_link_data")) {
                    deepLinkData = getIntentExtras().getParcelable("extra_deep_link_data");
                }
                // Without deep-link data, the content loads with a null payload.
                if (deepLinkData == null) {
                    viewModel.loadDeepLinkContent(itemId, null);
                } else {
                    viewModel.loadDeepLinkContent(itemId, deepLinkData.getPayload());
                }
            } else if (getIntent().hasExtra("type_to_open_screen") && getIntent().getSerializableExtra("type_to_open_screen").equals(ScreenType.SURVEY_DETAILS)) {
                // Survey details with deep-link data: a native survey loads through the view
                // model, and handleScreenState finishes on completion. Otherwise the URL opens in
                // SurveyWebViewActivity and this screen finishes. Without deep-link data, an
                // interaction id above 0 opens the survey directly. Any other id, including the
                // default -1 when the extra is missing, just finishes.
                observeInteractionState();
                observeErrors();
                InteractionDetailsModel detailsModel = new InteractionDetailsModel();
                String deepLinkUrl = "";
                if (getIntent().hasExtra("extra_deep_link_url")) {
                    deepLinkUrl = getIntent().getStringExtra("extra_deep_link_url");
                }
                if (getIntent().hasExtra("extra_deep_link_data")) {
                    DeepLinkData deepLinkData = getIntent().getParcelableExtra("extra_deep_link_data");
                    if (NewPreferenceHelper.isNativeSurvey) {
                        viewModel.loadSurveyDeepLink(deepLinkData.getId(), deepLinkData.getPayload(), deepLinkUrl);
                    } else {
                        Intent surveyIntent = new Intent(AppContentActivity.this, SurveyWebViewActivity.class);
                        surveyIntent.putExtra("SELECTED_INTERACTION_WEBLINK", deepLinkUrl);
                        startActivity(surveyIntent);
                        finish();
                    }
                } else {
                    int interactionId = getIntent().getIntExtra("SELECTED_INTERACTION_ID", -1);
                    if (interactionId > 0) {
                        detailsModel.setId(interactionId);
                        AppHelper.openSurvey(this, detailsModel);
                        finish();
                    } else {
                        finish();
                    }
                }
            } else if (getIntent().hasExtra("type_to_open_screen") && getIntent().getSerializableExtra("type_to_open_screen").equals(ScreenType.CAMPAIGN)) {
                // A campaign screen loads only when deep-link data exists and its type matches the
                // campaign target, ignoring case. Otherwise nothing is loaded or shown.
                if (getIntentExtras() != null && getIntentExtras().containsKey("extra_deep_link_data")) {
                    DeepLinkData deepLinkData = getIntentExtras().getParcelable("extra_deep_link_data");
                    if (deepLinkData.getType().equalsIgnoreCase(DeepLinkType.Target.Campaign.getValue())) {

                        notificationsViewModel = new ViewModelProvider(this, new NotificationsViewModelFactory(getApplication(), this)).get(NotificationsViewModel.class);
                        observeNotifications();
                        observeLoading();
                        observeNotificationDetails();
                        observeNotificationErrors();

                        notificationsViewModel.loadDeepLinkCampaign(deepLinkData.getId(), deepLinkData.getPayload());
                    }
                }
            } else if (getIntent().hasExtra("type_to_open_screen") && getIntent().getSerializableExtra("type_to_open_screen").equals(ScreenType.MENU)) {
                // Menu screens need deep-link data whose type matches the menu target. The loaded
                // menu reaches openMenu through observeMenu.
                if (getIntentExtras() != null && getIntentExtras().containsKey("extra_deep_link_data")) {
                    DeepLinkData deepLinkData = getIntentExtras().getParcelable("extra_deep_link_data");
                    if (deepLinkData.getType().equalsIgnoreCase(DeepLinkType.Target.Menu.getValue())) {

                        notificationsViewModel = new ViewModelProvider(this, new NotificationsViewModelFactory(getApplication(), this)).get(NotificationsViewModel.class);
                        observeNotifications();
                        observeMenu();
                        observeLoading();
                        observeNotificationDetails();
                        observeNotificationErrors();
                        // A scan menu (type 14) looks a code that is no link up through this one.
                        interactionViewModel = new ViewModelProvider(this).get(SocialFeedViewModel.class);
                        observeContentDetails();
                        observeSurveyErrors();

                        notificationsViewModel.loadMenu(deepLinkData.getId());
                    }
                }

            } else {
                // Other screens take the view model's default fragment. The saved state is passed
                // on so the navigator can rebuild its stack after recreation.
                currentFragment = viewModel.getDefaultFragment();
                showCurrentFragment(savedInstanceState);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    public final void observeInteractionState() {
        // Loading states of the activity's own view model, used on the item id and survey details
        // paths.
        viewModel.getLoadingState().observe(this, loadingState -> handleScreenState(loadingState));
    }

    public final void handleScreenState(LoadingState loadingState) {
        if (loadingState != null) {
            switch (loadingState) {
                case LOADING:
                    refreshTheme();
                    break;

                case LOADING_COMPLETED:
                    // On a SURVEY_DETAILS screen, completion finishes the activity; tracking is
                    // still started afterwards.
                    if (getIntent().hasExtra("type_to_open_screen") && getIntent()
                            .getSerializableExtra("type_to_open_screen").equals(ScreenType.SURVEY_DETAILS)) {
                        finish();
                    }
                    initTracking();
                    break;

                case SURVEY_LOADING:
                    refreshTheme();
                    break;

                case SURVEY_LOADING_COMPLETED:
                    initTracking();
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    public final void observeErrors() {
        // Load errors go to the base class's handleError without finishing.
        viewModel.getLoadErrors().observe(this, this::handleError);
    }

    public final void observeContent() {
        viewModel.getContentDetails().observe(this, content -> showTodayWish(content));
    }

    public final void observeGeneralErrors() {
        // Any finish error closes the activity; the throwable itself is not read.
        viewModel.getFinishErrors().observe(this, throwable -> finishOnError(throwable));
    }

    public final void finishOnError(Throwable throwable) {
        finish();
    }

    /**
     * Wraps the single content item in a list for Utilities.showTodayWish, then finishes, so this
     * screen does not remain after content loaded by item id.
     */
    public final void showTodayWish(Content content) {
        ArrayList<Content> contents = new ArrayList<>();
        contents.add(content);
        Utilities.showTodayWish(contents);
        finish();
    }

    /**
     * Dispatches by menu type. 1 opens chat if allowed. 2, 5, 9, 10 and 12 open a deep-link menu
     * with the matching origin, and 3, 4 and 11 use MenuFragmentFactory. 6 opens surveys, 7 a web
     * link and then finishes, 8 ListFragmentFactory, 13 JallaVoFragment, 14 the scanner, 15 a
     * feed. 16 opens the user list and then finishes, 17 does nothing, and 19 shows claimed reward
     * details. Other types, and a null menu, show a toast and finish.
     */
    public void openMenu(AppMenu appMenuItem) {
        try {
            if (appMenuItem != null) {
                switch (appMenuItem.getMenuType()) {
                    case 1:
                        // When chat is not allowed, nothing is shown and the activity stays open.
                        if (AppHelper.isChatAllowed(this)) {
                            openChatList();
                        }
                        break;

                    case 2:
                        openDeepLinkMenu(appMenuItem, DeepLinkType.Origin.Event.getValue());
                        break;

                    case 3:
                        try {
                            currentFragment = MenuFragmentFactory.create(appMenuItem);
                            showCurrentFragment(null);
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        break;

                    case 4:
                        try {
                            currentFragment = MenuFragmentFactory.create(appMenuItem);
                            showCurrentFragment(null);
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        break;

                    case 5:
                        openDeepLinkMenu(appMenuItem, DeepLinkType.Origin.General.getValue());
                        break;

                    case 6:
                        currentFragment = SurveyListFragment.newInstance(new Bundle());
                        showCurrentFragment(null);
                        break;

                    case 7:
                        // The link opens only when a URL is present, but the activity finishes
                        // either way.
                        if (appMenuItem.getDeepLink() != null && !TextUtils.isEmpty(appMenuItem.getDeepLink().getUrl())) {
                            AppHelper.openWeblink(this, appMenuItem.getDeepLink().getUrl(), appMenuItem.getTitle(), false, appMenuItem.getDeepLink().isOpenExternal());
                        }
                        finish();
                        break;

                    case 8:
                        currentFragment = ListFragmentFactory.create(appMenuItem);
                        showCurrentFragment(null);
                        break;

                    case 9:
                        openDeepLinkMenu(appMenuItem, DeepLinkType.Origin.Post.getValue());
                        break;

                    case 10:
                        openDeepLinkMenu(appMenuItem, DeepLinkType.Origin.PRODUCT.getValue());
                        break;

                    case 11:
                        try {
                            currentFragment = MenuFragmentFactory.create(appMenuItem);
                            showCurrentFragment(null);
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        break;

                    case 12:
                        openDeepLinkMenu(appMenuItem, DeepLinkType.Origin.RECOGNITION.getValue());
                        break;

                    case 13:
                        currentFragment = JallaVoFragment.newInstance(appMenuItem.getTitle());
                        showCurrentFragment(null);
                        break;

                    case 14:
                        // Starts the scanner without changing currentFragment or the navigator.
                        QrScannerLauncher.launch(this);
                        break;

                    case 15:
                        currentFragment = FeedListFragment.newInstanceFromMenu(appMenuItem);
                        showCurrentFragment(null);
                        break;

                    case 16:
                        UserListActivity.startWithMode(this, UserListActivity.ListMode.LIST_AND_SEARCH);
                        finish();
                        break;

                    case 17:
                        break;

                    case 19:
                        // Case 19 reads the id from the menu's deep link, so such a menu carries
                        // one.
                        currentFragment = ClaimedRewardDetailsFragment.newInstanceFromMenu(appMenuItem.getDeepLink().getId(), true, appMenuItem.getTitle());
                        showCurrentFragment(null);
                        break;

                    default:
                        Toast.makeText(this, this.getResources().getString(AppStrings.menu_not_available), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            } else {
                Toast.makeText(this, this.getResources().getString(AppStrings.menu_not_available), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void openMenuItem(AppMenu appMenuItem) {
        try {
            // The argument supplies only the id; the full menu comes from AppHelper.findMenu, and
            // no match shows a toast and finishes. Dispatch follows openMenu, except that 11 does
            // nothing and 19 is not listed, so it falls to the toast and finish.
            AppMenu menu = AppHelper.findMenu(this, appMenuItem.getMenuId());
            if (menu != null) {

                switch (menu.getMenuType()) {
                    case 1:
                        if (AppHelper.isChatAllowed(this)) {
                            openChatList();
                        }
                        break;

                    case 2:
                        openDeepLinkMenu(menu, DeepLinkType.Origin.Event.getValue());
                        break;

                    case 3:
                        try {
                            currentFragment = MenuFragmentFactory.create(menu);
                            showCurrentFragment(null);
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        break;

                    case 4:
                        try {
                            currentFragment = MenuFragmentFactory.create(menu);
                            showCurrentFragment(null);
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        break;

                    case 5:
                        openDeepLinkMenu(menu, DeepLinkType.Origin.General.getValue());
                        break;

                    case 6:
                        currentFragment = SurveyListFragment.newInstance(new Bundle());
                        showCurrentFragment(null);
                        break;

                    case 7:
                        if (menu.getDeepLink() != null && !TextUtils.isEmpty(menu.getDeepLink().getUrl())) {
                            AppHelper.openWeblink(this, menu.getDeepLink().getUrl(), menu.getTitle(), false, menu.getDeepLink().isOpenExternal());
                        }
                        finish();
                        break;

                    case 8:
                        currentFragment = ListFragmentFactory.create(menu);
                        showCurrentFragment(null);
                        break;

                    case 9:
                        openDeepLinkMenu(menu, DeepLinkType.Origin.Post.getValue());
                        break;

                    case 10:
                        openDeepLinkMenu(menu, DeepLinkType.Origin.PRODUCT.getValue());
                        break;

                    case 11:
                    case 17:
                        break;

                    case 12:
                        openDeepLinkMenu(menu, DeepLinkType.Origin.RECOGNITION.getValue());
                        break;

                    case 13:
                        currentFragment = JallaVoFragment.newInstance(menu.getTitle());
                        showCurrentFragment(null);
                        break;

                    case 14:
                        QrScannerLauncher.launch(this);
                        break;

                    case 15:
                        currentFragment = FeedListFragment.newInstanceFromMenu(menu);
                        showCurrentFragment(null);
                        break;

                    case 16:
                        UserListActivity.startWithMode(this, UserListActivity.ListMode.LIST_AND_SEARCH);
                        finish();
                        break;

                    default:
                        Toast.makeText(this, this.getResources().getString(AppStrings.menu_not_available), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            } else {
                Toast.makeText(this, this.getResources().getString(AppStrings.menu_not_available), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // A reused instance receives new launches here. getIntent still returns the first
            // intent, so this method reads the new intent directly. Handlers that read getIntent,
            // such as handleLoadError, still see the original extras.
            CampaignTrackingData trackingData = intent.getParcelableExtra("extra_campaign_data");

            // Priority here is campaign tracking data, then CAMPAIGN, then MENU, then the default.
            // Unlike onCreate, the campaign branch is chosen by the tracking parcelable. The track
            // id is re-read from the new intent, -1 when absent, before loading.
            if (trackingData != null && trackingData.getCampaignInfo() != null) {
                // notificationsViewModel and campaignTracker are created here when the branch of
                // onCreate that ran left them null.
                if (notificationsViewModel == null) {
                    notificationsViewModel = new ViewModelProvider(this, new NotificationsViewModelFactory(getApplication(), this)).get(NotificationsViewModel.class);
                    observeNotifications();
                    observeLoading();
                    observeNotificationDetails();
                    observeNotificationErrors();
                }
                if (campaignTracker == null) {
                    campaignTracker = new ViewModelProvider(this).get(CampaignTracker.class);
                }
                campaignTrackId = intent.getIntExtra("extra_campaign_track_id", -1);
                notificationsViewModel.loadCampaign(campaignTrackId, "");
                campaignTracker.trackCampaign(campaignTrackId, true);
            } else if (intent.hasExtra("type_to_open_screen")
                    && intent.getSerializableExtra("type_to_open_screen").equals(ScreenType.CAMPAIGN)) {
                if (intent.getExtras() != null && intent.getExtras().containsKey("extra_deep_link_data")) {
                    DeepLinkData deepLinkData = intent.getExtras().getParcelable("extra_deep_link_data");
                    if (deepLinkData.getType().equalsIgnoreCase(DeepLinkType.Target.Campaign.getValue())) {
                        if (notificationsViewModel == null) {
                            notificationsViewModel = new ViewModelProvider(this, new NotificationsViewModelFactory(getApplication(), this)).get(NotificationsViewModel.class);
                            observeNotifications();
                            observeLoading();
                            observeNotificationDetails();
                            observeNotificationErrors();
                        }
                        notificationsViewModel.loadDeepLinkCampaign(deepLinkData.getId(), deepLinkData.getPayload());
                    }
                }
            } else if (intent.hasExtra("type_to_open_screen")
                    && intent.getSerializableExtra("type_to_open_screen").equals(ScreenType.MENU)) {
                if (intent.getExtras() != null && intent.getExtras().containsKey("extra_deep_link_data")) {
                    DeepLinkData deepLinkData = intent.getExtras().getParcelable("extra_deep_link_data");
                    if (deepLinkData.getType().equalsIgnoreCase(DeepLinkType.Target.Menu.getValue())) {
                        // ViewModelProvider returns the existing instance for this owner. The
                        // observers below are added only when they are not attached yet.
                        if (notificationsViewModel == null) {
                            notificationsViewModel = new ViewModelProvider(this, new NotificationsViewModelFactory(getApplication(), this)).get(NotificationsViewModel.class);
                            observeNotifications();
                            observeLoading();
                            observeNotificationDetails();
                            observeNotificationErrors();
                        }
                        if (!notificationsViewModel.getMenuState().hasObservers()) {
                            observeMenu();
                        }
                        notificationsViewModel.loadMenu(deepLinkData.getId());
                    }
                }

            } else {
                // The view model gets the new extras and screen type before it is asked for a
                // default fragment. When it returns null, a ScreenFragment built from the extras
                // is used. Either way a new navigator stack starts.
                viewModel.setExtras(intent.getExtras());
                viewModel.setScreenType((ScreenType) intent.getSerializableExtra("type_to_open_screen"));
                currentFragment = viewModel.getDefaultFragment();
                if (currentFragment != null) {
                    currentFragment = viewModel.getDefaultFragment();
                    showCurrentFragment(null);
                } else {
                    currentFragment = ScreenFragment.newInstance(intent.getExtras());
                    showCurrentFragment(null);
                }
            }

        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The navigator's stack is saved with the default state, so onCreate's default path can
        // restore it.
        super.onSaveInstanceState(outState);
        if (outState != null) {
            try {
                if (fragmentNavigator != null) {
                    fragmentNavigator.saveState(outState);
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    @Override
    public void showFragmentWithTransitions(Fragment fragment, List<Pair<View, String>> sharedElements) {

        // Screens shown with transitions are always added to the back stack, so back pops them.
        TransitionConfig.Builder configBuilder = TransitionConfig.Factory.builder();
        configBuilder.setAddToBackStack(true);

        // Each view and name pair is registered as a shared element; an empty list gives a plain
        // push.
        for (Pair<View, String> sharedElement : sharedElements) {
            configBuilder.addSharedElement(sharedElement);
        }

        // Uses the current navigator, which exists only after showCurrentFragment has run.
        fragmentNavigator.showFragment(fragment, configBuilder.build());
    }
}
