/*
 * Hosts the main tabbed screen: a bottom bar whose tabs come from a fetched or cached tab list, a
 * fragment navigator that builds one root fragment per tab from its feature type, a time-of-day
 * greeting banner, and a queue of launch prompts and tutorial overlays. onCreate wires the views,
 * the navigator and the LiveData observers. It then either asks the view model for config or, when
 * offline, restores the cached style, options and tab JSON from preferences. Each tab-list update
 * rebuilds the bar, initializes the navigator at tab 0 and may replay a pending jump to the chat,
 * recognition, social or notification tab. The flags termsPending, launchFlowPending,
 * todayWishPending and greetingsFinished, together with the view model's loading flags, gate
 * showNextOverlay. That method is retried from onResume and from several handlers until every gate
 * is clear.
 */
package com.cybenex.dashboard.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;

import app.interaction.AppLifecycleObserver;
import appcore.ChatMessageAdapter;
import review.ReviewTrigger;
import appcore.PreferenceKeys;

import androidx.activity.OnBackPressedCallback;

import listeners.ClickListenerWrapper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cybenex.ahbottomnavigation.AHBottomNavigation;
import com.cybenex.app.activities.TermsOfServiceActivity;
import com.cybenex.appactivitytrackor.models.AppActivityType;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.ShareIntentData;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.fragments.HashtagFeedFragment;
import com.cybenex.dashboard.fragments.HomeFragment;
import com.cybenex.dashboard.fragments.NotificationFragment;
import com.cybenex.dashboard.fragments.RecognitionFragment;
import com.cybenex.dashboard.fragments.SocialFeedTabFragment;
import com.cybenex.dashboard.newmodels.NotificationChatCount;
import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.viewmodels.DashboardViewModel;
import com.cybenex.deeplinking.DeepLinkHelper;
import com.cybenex.hechat.activities.ChatNewActivity;
import com.cybenex.hechat.fragments.ChatListingFragment;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.permission.activities.NotificationPermissionActivityNew;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.pushnotification.jsonmodels.CampaignTrackingResult;
import com.cybenex.settings.activities.EditProfileInitialActivity;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.util.Utilities;

import configuration.ActivityConfigurator;

import androidx.core.content.ContextCompat;

import contentfeed.ContentFeedFragment;

import io.reactivex.disposables.Disposable;

import app.content.vm.SocialFeedViewModel;

import fragmentnav.FragmentPushListener;

import theme.ThemeHelper;
import utils.AppUtils;

import imaging.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import navigator.FragmentNavigator;
import navigator.TabSwitchController;
import navigator.TransactionOptions;

import navitems.BottomTabItem;

import network.NetworkUtils;

import androidx.core.app.NotificationManagerCompat;

import overlays.OverlayGuide;

import permissions.PermissionConstants;

import app.permissions.Permissions;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.Observer;

import resources.AppHelper;
import resources.AppStrings;
import resources.ColorRes;
import resources.IdRes;
import resources.LayoutRes;

import androidx.activity.result.contract.ActivityResultContracts;

import androidx.activity.result.ActivityResultLauncher;

import io.reactivex.schedulers.Schedulers;

import socialtext.SocialTextClickListener;
import socialtext.SocialTextMode;

import api.LoadingState;

import styling.ButtonStyler;

import tabswitch.TabSwitchHandler;

import tracking.ActivityTrackingViewModel;

import kotlin.Pair;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class DashboardActivity extends BaseActivity<DashboardViewModel>
    implements FragmentPushListener, ChatMessageAdapter.OnMessageClickListener,
    FragmentNavigator.TransactionListener, FragmentNavigator.RootFragmentListener, SocialTextClickListener {

  // =========================================================================
  // FIELDS
  // =========================================================================

  public ImageView greetingsLogo;
  /**
   * Latest counts set by applyNotificationCount. applyTabColors reapplies them to the badges each
   * time the bar is rebuilt.
   */
  public int notificationCount;
  public int chatCount;
  /**
   * Created lazily, either in initFirstOpenSettings when an app open is pending or on the first
   * code-scan result, so it can be null in between.
   */
  public ActivityTrackingViewModel trackingViewModel;
  public SocialFeedViewModel socialFeedViewModel;
  /**
   * Gates read by showNextOverlay. While termsPending, launchFlowPending or todayWishPending is
   * true, or greetingsFinished is false, no overlay is scheduled. Each pending flag is set when a
   * screen or dialog is opened. onResume clears it and retries the overlay queue.
   */
  public boolean termsPending;
  public boolean launchFlowPending;
  public boolean greetingsFinished;
  public boolean todayWishPending;
  /**
   * Created in setupFragmentNavigator but only initialized once a tab list is known, because its
   * root count comes from bottomTabs.
   */
  public FragmentNavigator navigator;
  public Disposable permissionDisposable;
  /**
   * Subscription to the app-wide foreground stream opened in initCampaignTracking. It is disposed
   * in onDestroy so the observer stops acting on this activity.
   */
  private Disposable foregroundDisposable;
  /**
   * Position of the chat tab (feature type 2) in bottomTabs, recomputed by applyTabColors.
   * onTabSelected compares against it to tell the network layer whether the chat screen is
   * visible. It stays 0 when there is no chat tab.
   */
  public int chatTabIndex;
  /**
   * Kept from onCreate so the navigator can be initialized with it later, when updateTabList or
   * loadDynamicStyle runs.
   */
  public Bundle savedState;
  public AHBottomNavigation bottomNavigation;
  public FrameLayout fragmentContainer;
  public HashMap<String, String> themeColors;
  /**
   * Tab definitions in display order. Their indices are the tab positions used by the navigator,
   * the badge methods and the select*Tab methods. getRootFragment maps each featureType to a
   * fragment.
   */
  public ArrayList<BottomTabItem> bottomTabs;
  public RelativeLayout targetLayout;
  public RelativeLayout greetingsLayout;
  public TextView greetingsText;
  public ImageView greetingsImage;
  public boolean fromLogin = false;
  public boolean firstLogin = false;
  /**
   * Posted TRUE by OverlayDismissListener when a tutorial overlay closes.
   */
  public MutableLiveData<Boolean> overlayDismissed = new MutableLiveData<>();
  /**
   * Set when a campaign notification carries a numeric milestone key. It is handed once to
   * Utilities.showTodayWish and then reset to false.
   */
  public boolean milestoneFromNotification = false;
  /**
   * Claim flag for OverlayRunnable. It is cleared while an overlay is being shown. It is set back
   * to true when the activity is not resumed at run time, when showing fails, or when
   * showNextOverlay finds a gate still closed.
   */
  public boolean overlayAllowed = true;
  public int maxFeatureType = 5;
  /**
   * Pending tab jumps, recorded when a select*Tab call finds no tabs yet. updateTabList and
   * loadDynamicStyle replay the first one set, in the order chat, recognition, social,
   * notification, after initializing the navigator.
   */
  public boolean chatTabPending = false;
  public boolean recognitionTabPending = false;
  public boolean socialTabPending = false;
  public boolean notificationTabPending = false;

  /**
   * Registered in onResume and unregistered in onPause for the action_notification_triggered
   * broadcast. Each broadcast asks the view model to refresh the notification count, and failures
   * are only logged.
   */
  public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      try {
        viewModel.refreshNotificationCount();
      } catch (Exception e) {
        logException(e);
      }
    }
  };

  /**
   * Registered in a field initializer so registration happens before the activity starts, as the
   * Activity Result API requires. Every result goes to handleActivityResult, which routes it by
   * the activity_result_request_code extra of the returned intent.
   */
  public ActivityResultLauncher<Intent> activityResultLauncher =
      registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleActivityResult);

  // =========================================================================
  // BASE ACTIVITY WIRING
  // =========================================================================

  @Override
  public int getLayoutResId() {
    return LayoutRes.activity_dashboard;
  }

  @Override
  public Class<DashboardViewModel> getViewModelClass() {
    return DashboardViewModel.class;
  }

  @Override
  public ViewModelProvider.Factory getViewModelFactory() {
    return null;
  }

  // =========================================================================
  // ACTIVITY LIFECYCLE
  // =========================================================================

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
    // Saved here because the navigator is initialized later, from updateTabList or
    // loadDynamicStyle, not in onCreate.
    savedState = savedInstanceState;
    try {
      new ActivityConfigurator().apply(this);
      NewPreferenceHelper.putBoolean(this, "is_initial_start", true);

      // Read first, since initSdkComponents, applyPermissions, loadDynamicStyle and
      // continueLaunchFlow branch on fromLogin and firstLogin.
      readIntentFlags();
      // Must exist before initViews and the observers, because applyTabColors, the badge methods
      // and getRootFragment iterate it.
      bottomTabs = new ArrayList<>();

      setupAppearance();
      recordFirstLaunchAndReview();
      NetworkUtils.init();
      NetworkUtils.getInstance(getApplication()).connect();

      initFirstOpenSettings();
      // Created before initViews so that the back handler and the later callbacks find a non-null
      // navigator.
      setupFragmentNavigator(savedInstanceState);
      initViews();

      ThemeHelper.setupWindow(this);

      checkOverlayFlags();
      initSdkComponents();
      // Runs after initViews because showGreetings writes to the greeting views; it also decides
      // whether greetingsFinished starts true.
      showGreetingsByTime();
      setupBackPress();

      // When online, config is requested from the view model and arrives through the observers
      // registered below. LiveData still delivers the latest value to an observer registered after
      // the fetch. When offline, the last cached style, options and tabs are restored
      // synchronously.
      if (AppUtils.isNetworkAvailable(getApplicationContext())) {
        viewModel.fetchInitialData();
        // The bar's current items are passed along with the request. At this point the bar is
        // usually empty because no tab list has been applied yet.
        viewModel.fetchAppConfig(this, getBottomNavigationView().getItems());
      } else {
        loadDynamicStyle();
      }

      viewModel.setHubId(NewPreferenceHelper.hubId);

      // Must follow setupFragmentNavigator and initViews, because a foreground event can schedule
      // a tab jump that uses the navigator and the bar.
      initCampaignTracking();

      observeTodayWish();
      observeDialogErrors();
      observeGreetingState();
      observeErrors();
      observeFetchErrors();
      observeTermsOfService();
      observeHub();
      observeMilestones();
      observeSecondaryErrors();
      observePermissions();
      observeTabList();
      observeNotificationCount();
      observeStyle();
      observeContentDetails();
      observeLoadingStates();
      observeEmptyData();
      observePendingRefresh();
      observeUnreadCount();

    } catch (Exception e) {
      // Any failure during setup is logged and not rethrown, so the remaining steps after the
      // failing one are skipped.
      logException(e);
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // getIntent still returns the launch intent because setIntent is not called. The campaign and
    // share extras read elsewhere therefore come from the original launch.
    AppHelper.handleIntent(this, intent);
  }

  @Override
  public void onDestroy() {
    // Null until the foreground stream calls onSubscribe.
    if (foregroundDisposable != null) {
      foregroundDisposable.dispose();
    }
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    try {
      viewModel.refreshNotificationCount();

      // A flag on NewPreferenceHelper that other screens can raise to request a tab reload. It is
      // cleared before the fetch, so each request triggers one reload.
      if (NewPreferenceHelper.refreshBottomTabs) {
        NewPreferenceHelper.refreshBottomTabs = false;
        viewModel.fetchAppConfig(this, getBottomNavigationView().getItems());
      }

      // Coming back from the terms screen, a launch-flow screen or the today-wish display clears
      // that gate and retries the overlay queue. Each retry still checks every other gate.
      if (termsPending) {
        termsPending = false;
        showNextOverlay();
      }

      if (launchFlowPending) {
        launchFlowPending = false;
        showNextOverlay();
      }

      if (todayWishPending) {
        todayWishPending = false;
        showNextOverlay();
      }

      // Paired with unregisterReceiver in onPause.
      registerReceiver(notificationReceiver,
          new IntentFilter("action_notification_triggered"));

      // Only marks the chat screen visible here; onPause is where it is marked not visible.
      if (navigator.getCurrentFrag() instanceof ChatListingFragment) {
        NetworkUtils.getInstance(getApplication()).setChatScreenVisible(true);
      }
    } catch (Exception e) {
      logException(e);
    }
    hideKeyboard();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Lets the navigator write its state into the bundle, which comes back as savedState in
      // onCreate.
      navigator.onSaveInstanceState(outState);
    }
  }

  @Override
  public void onPause() {
    try {
      // Throws IllegalArgumentException if the receiver was never registered, for example when
      // onResume failed before reaching registerReceiver. The catch below swallows it.
      unregisterReceiver(notificationReceiver);

      // Cancels the delayed notification permission prompt if it has not fired yet.
      if (permissionDisposable != null) {
        permissionDisposable.dispose();
      }

      // Leaving while the chat list is current keeps the chat-visible flag unchanged.
      if (!(navigator.getCurrentFrag() instanceof ChatListingFragment)) {
        NetworkUtils.getInstance(getApplication()).setChatScreenVisible(false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  // =========================================================================
  // INITIALIZATION
  // =========================================================================

  private void readIntentFlags() {
    try {
      if (getIntent() != null) {
        // The hasExtra checks keep both flags at their default of false when the launching screen
        // did not set them.
        if (getIntent().hasExtra("is_first_login")) {
          firstLogin = getIntent().getBooleanExtra("is_first_login", false);
        }
        if (getIntent().hasExtra("is_from_login")) {
          fromLogin = getIntent().getBooleanExtra("is_from_login", false);
        }
      }
    } catch (Exception e) {
      logException(e);
    }
  }

  public final void initFirstOpenSettings() throws Exception {
    // Runs only when an app open is pending. The pending flag is cleared first, so the open count,
    // last-open time, session id and the app-open event are recorded once per open.
    if (NewPreferenceHelper.isAppOpenPending(this)) {
      Utilities.i("Dashboard", "AppOpen");
      NewPreferenceHelper.setAppOpenPending(this, false);
      NewPreferenceHelper.incrementOpenCount(this);
      NewPreferenceHelper.updateLastOpenTime(this);
      NewPreferenceHelper.sessionId = NewPreferenceHelper.getSessionId(this);
      trackingViewModel = new ViewModelProvider(this).get(ActivityTrackingViewModel.class);
      trackingViewModel.trackEvent(null, "app-open");
    }
  }

  private void setupFragmentNavigator(Bundle savedInstanceState) {
    // Tab fragments are placed in the framelayout_fragment_container view. This activity supplies
    // both the root fragments and the transaction callbacks.
    navigator = new FragmentNavigator(getSupportFragmentManager(), IdRes.framelayout_fragment_container);
    navigator.setTransactionListener(this);
    navigator.setRootFragmentListener(this);
    navigator.setCreateEager(true);
    navigator.setErrorListener((message, throwable) -> logError(message, throwable));

    TransactionOptions.Builder transactionOptions = TransactionOptions.Companion.newBuilder();
    transactionOptions.allowStateLoss(true);
    navigator.setDefaultTransactionOptions(transactionOptions.build());
    navigator.setFragmentHideStrategy(1);
    // When the navigator changes tab on its own, the bottom bar is moved to the same index so the
    // two stay in step.
    navigator.setNavigationStrategy(new TabSwitchHandler(new TabSwitchController() {
      @Override
      public void switchTab(int i, TransactionOptions transactionOptions) {
        getBottomNavigation(DashboardActivity.this).setCurrentItem(i);
      }
    }));
  }

  private void initViews() throws Exception {
    SocialFeedViewModel feedViewModel = new ViewModelProvider(this).get(SocialFeedViewModel.class);
    socialFeedViewModel = feedViewModel;

    bottomNavigation = findViewById(IdRes.bottom_navigation_dashboard);
    fragmentContainer = findViewById(IdRes.framelayout_fragment_container);

    greetingsLayout = findViewById(IdRes.rlGreetings);
    // Raised above its siblings so the greeting banner covers the fragment container while it is
    // visible.
    greetingsLayout.bringToFront();

    targetLayout = findViewById(IdRes.targetLayout);
    // onGreetingsClick has an empty body, so taps on targetLayout trigger no action.
    targetLayout.setOnClickListener(new ClickListenerWrapper(DashboardActivity::onGreetingsClick));

    greetingsText = findViewById(IdRes.tvGreetings);
    // The font is loaded from the app's assets on every creation.
    greetingsText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/notosans_regular.ttf"));
    greetingsImage = findViewById(IdRes.ivGreetings);
    greetingsLogo = findViewById(IdRes.ivGreetingLogo);

    applyGreetingColors();
  }

  /**
   * A missing key, or a parsed value of 0 (fully transparent black), leaves that color unchanged,
   * because 0 doubles as "not set". For example "#FFFFFF" parses to 0xFFFFFFFF and is applied. A
   * malformed string makes Color.parseColor throw, and the exception is logged.
   */
  private void applyGreetingColors() {
    try {
      HashMap<String, String> colors = ButtonStyler.getThemeColors(this);
      int foregroundColor = 0;
      int backgroundColor;
      if (colors != null && colors.containsKey("app_toolbar_background_color")) {
        backgroundColor = Color.parseColor(colors.get("app_toolbar_background_color"));
      } else {
        backgroundColor = 0;
      }
      if (colors != null && colors.containsKey("app_toolbar_foreground_color")) {
        foregroundColor = Color.parseColor(colors.get("app_toolbar_foreground_color"));
      }
      if (backgroundColor != 0) {
        greetingsLayout.setBackgroundColor(backgroundColor);
      }
      if (foregroundColor != 0) {
        greetingsText.setTextColor(foregroundColor);
      }
    } catch (Exception e) {
      logException(e);
    }
  }

  /**
   * Reads this app's own versionName through PackageManager and only proceeds when
   * Utilities.compare against 2.2.0 returns 1 or 0. A lookup failure is logged and nothing is
   * changed.
   */
  public final void checkOverlayFlags() {
    String currentVersion;
    try {
      PackageManager packageManager = getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
      currentVersion = packageInfo.versionName;
      if (Utilities.compare(currentVersion, "2.2.0") == 1 || Utilities.compare(currentVersion, "2.2.0") == 0) {
        if (!OverlayGuide.isShown(this, "overlay_menu_recognition")) {
          OverlayGuide.setShown("overlay_menu_recognition", false);
        }

        if (!OverlayGuide.isShown(this, "overlay_notification_config")) {
          OverlayGuide.setShown("overlay_notification_config", false);
        }

        if (!OverlayGuide.isShown(this, "overlay_submit_recognition")) {
          OverlayGuide.setShown("overlay_submit_recognition", false);
        }

        if (!OverlayGuide.isShown(this, "overlay_menu_social")) {
          OverlayGuide.setShown("overlay_menu_social", false);
        }
      }
    } catch (Exception e) {
      Utilities.Log(e);
    }

  }

  private static void onGreetingsClick(View v) {
  }

  private void setupBackPress() {
    // Registered with this activity as lifecycle owner, so it is removed automatically when the
    // activity is destroyed.
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        try {
          // Back closes an open drawer before it touches any fragment stack.
          if (isDrawerOpen()) {
            closeDrawer();
          } else {
            // popFragment returning false is treated as being at the tab's root, so back then
            // finishes the activity.
            if (!getNavigator(DashboardActivity.this).popFragment()) {
              finish();
            }
          }
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Resets AppHelper's global state and attaches this activity before the launch intent is handled
   * and services start.
   */
  public final void initSdkComponents() {
    AppHelper.resetGlobalState();
    AppHelper.attachActivity(this);
    AppHelper.handleIntent(this, getIntent());
    AppHelper.initServices(this);
    AppHelper.initGlobalState();

    // For a normal launch a share intent is handled here. After login it is instead handled
    // through handleDeepLink, once app permissions arrive.
    if (!fromLogin) {
      AppHelper.handleShareIntent(this, getIntent());
    }
  }

  /**
   * Each time the foreground stream emits true, milestones are refetched and the launch intent's
   * campaign notification, if still present, is acted on. An action URL containing "m-" counts as
   * a milestone link, and its key is the URL with every "m-" removed, so "m-42" gives "42", which
   * is numeric and sets milestoneFromNotification. After 500 ms, a key other than "upcoming" loads
   * milestone details when the URL has "m-" followed by a digit, while "upcoming" schedules the
   * recognition tab. Other URLs are opened as notification links.
   */
  public final void initCampaignTracking() {

    AppLifecycleObserver.foregroundSubject.subscribe(new Observer<Boolean>() {
      @Override
      public void onSubscribe(Disposable d) {
        // Kept so onDestroy can dispose the subscription.
        foregroundDisposable = d;
      }

      @Override
      public void onNext(Boolean isForeground) {
        if (isForeground) {
          ((DashboardViewModel) getCampaignViewModel(DashboardActivity.this)).fetchMilestones();

          if (getIntent() != null) {
            boolean isActionExist = getIntent().getBooleanExtra("ACTION_EXIST", false);
            CampaignTrackingResult campaignTrackingResult = getIntent().getParcelableExtra("CAMPAIGN_TRACKING_RESULT");
            if (campaignTrackingResult != null) {

              if (isActionExist) {
                String actionUrl = campaignTrackingResult.getNotification().getData().getActionUrl();
                if (!TextUtils.isEmpty(actionUrl)) {
                  Pattern pattern = Pattern.compile("(m)-");
                  Matcher matcher = pattern.matcher(actionUrl);
                  if (matcher.find()) {
                    final String milestoneRKey = actionUrl.replace("m-", "");

                    if (!TextUtils.isEmpty(milestoneRKey) && !milestoneRKey.equalsIgnoreCase("upcoming")) {
                      if (isNumericCode(milestoneRKey)) {
                        milestoneFromNotification = true;
                      }

                      // The extra is removed only for a non-empty key other than "upcoming". An
                      // "upcoming" link, a non-milestone link or a non-action notification is
                      // therefore read again on the next foreground event.
                      getIntent().removeExtra("CAMPAIGN_TRACKING_RESULT");
                    }
                    // The 500 ms timer runs on the io scheduler and delivers completion on the
                    // main thread, where the view model call and the tab scheduling happen.
                    Completable.timer(500L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                          @Override
                          public void onSubscribe(Disposable d) {

                          }

                          @Override
                          public void onComplete() {
                            // An empty key also takes this branch. The "m-" plus digit check then
                            // decides, so a URL of just "m-" fetches nothing.
                            if (TextUtils.isEmpty(milestoneRKey) || !milestoneRKey.equalsIgnoreCase("upcoming")) {
                              Pattern pattern = Pattern.compile("(m)-\\d");
                              Matcher matcher = pattern.matcher(actionUrl);
                              if (matcher.find()) {
                                ((DashboardViewModel) getNotificationViewModel(DashboardActivity.this))
                                    .fetchMilestoneDetails(milestoneRKey);
                              }
                            } else {
                              scheduleRecognitionTab();
                            }
                          }

                          @Override
                          public void onError(Throwable e) {

                          }
                        });
                  } else {
                    AppHelper.openNotificationLink(DashboardActivity.this, actionUrl);
                  }
                }
              } else {
                String notificationUrl = campaignTrackingResult.getNotification().getData().getActionUrl();
                if (!TextUtils.isEmpty(notificationUrl)) {
                  AppHelper.openNotificationLink(DashboardActivity.this, notificationUrl);
                }
              }

            }
          }
        }
      }

      @Override
      public void onComplete() {

      }

      @Override
      public void onError(Throwable e) {

      }
    });
  }

  // =========================================================================
  // PERMISSIONS
  // =========================================================================

  public void scheduleInitialPermissionPrompt() {
    // Only for launches that did not come from login, and only when notifications are off and
    // POST_NOTIFICATIONS is not held. The request fires 1.5 s later on the main thread and can be
    // cancelled through permissionDisposable in onPause.
    if (!fromLogin) {
      if (!NotificationManagerCompat.from(this).areNotificationsEnabled()
          && !hasPermissions(this, Permissions.POST_NOTIFICATIONS)) {
        permissionDisposable = Completable.timer(1500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe(this::requestInitialPermission);
      }
    }
  }

  public final void requestInitialPermission() throws Exception {
    requestPermissionsOrSkip(PermissionConstants.NOTIFICATION_PERMISSIONS, 9);
  }

  // =========================================================================
  // ERROR HANDLING
  // =========================================================================

  public static void logError(String message, Throwable throwable) {
    Utilities.Log(throwable);
  }

  /**
   * A failed options fetch falls back to the cached style, options and tabs before the error is
   * reported, so the screen can still get a tab bar.
   */
  public final void handleDataError(Throwable throwable) {
    try {
      loadDynamicStyle();
      handleError(throwable);
    } catch (Exception e) {
      logException(e);
    }
  }

  /**
   * Empty handlers. They consume today-wish and milestone errors so nothing is shown for them.
   */
  public static void ignoreObserverError(Throwable t) {
  }

  public static void ignoreRequestError(Throwable t) {
  }

  public final void reportTabError(Throwable t) {
    handleError(t);
  }

  public static void reportObserverError(DashboardActivity activity, Throwable t) {
    activity.logException(t);
  }

  public static void reportAsyncError(DashboardActivity activity, Throwable t) {
    activity.logException(t);
  }

  public static void reportReceiverError(DashboardActivity activity, Throwable t) {
    activity.logException(t);
  }

  /**
   * The throwable is not inspected: any social-feed error state shows the same no-data toast.
   */
  public final void showNoDataToast(Throwable throwable) {
    Toast.makeText(this, getString(AppStrings.no_data_found), Toast.LENGTH_LONG).show();
  }

  // =========================================================================
  // OBSERVERS
  // =========================================================================

  private void observePermissions() {
    // Each observer uses this activity as lifecycle owner, so it receives values only while the
    // activity is at least started and is removed on destroy.
    viewModel.getAppPermissionsData().observe(this, this::applyPermissions);
  }

  public final void observeStyle() {
    viewModel.getAppStyleData().observe(this, this::applyStyleIfPresent);
  }

  public final void observeTabList() throws Exception {
    viewModel.getBottomTabsData().observe(this, this::updateTabList);
  }

  public final void observeHub() throws Exception {
    viewModel.getAppHubData().observe(this, this::applyHub);
  }

  private void observeErrors() {
    viewModel.getErrorData().observe(this, this::reportTabError);
  }

  public final void observeUnreadCount() {
    viewModel.getChatMessagesData().observe(this, this::updateChatBadge);
  }

  private void observeTodayWish() {
    viewModel.getTodayWishData().observe(this, this::showTodayWishContent);
  }

  private void observeDialogErrors() {
    viewModel.getTodayWishErrorData().observe(this, DashboardActivity::ignoreObserverError);
  }

  private void observeGreetingState() {
    viewModel.getLoadingStateData().observe(this, this::handleGreetingState);
  }

  public final void observeNotificationCount() {
    viewModel.getNotificationCountData().observe(this, this::applyNotificationCount);
  }

  public final void observePendingRefresh() {
    viewModel.getRefreshOverlayData().observe(this, this::refreshOnReady);
  }

  public final void observeSecondaryErrors() {
    viewModel.getMilestonesErrorData().observe(this, DashboardActivity::ignoreRequestError);
  }

  public final void observeMilestones() throws Exception {
    viewModel.getMilestonesData().observe(this, this::loadMilestones);
  }

  /**
   * The social-feed observers read socialFeedViewModel, which is assigned in initViews, so
   * initViews must run before them.
   */
  private void observeLoadingStates() {
    socialFeedViewModel.getLoadingState().observe(this, this::handleLoadingState);
  }

  public final void observeFetchErrors() {
    viewModel.getPermissionsErrorData().observe(this, this::handleDataError);
  }

  private void observeEmptyData() {
    socialFeedViewModel.getErrorState().observe(this, this::showNoDataToast);
  }

  private void observeTermsOfService() {
    viewModel.getTermsOfServiceData().observe(this, this::handleTermsOfService);
  }

  private void observeContentDetails() throws Exception {
    socialFeedViewModel.getContentDetail().observe(this, this::openContentDetails);
  }

  // =========================================================================
  // HANDLERS
  // =========================================================================

  public final void refreshOnReady(Boolean ready) {
    // Only a true value retries the overlay queue; false does nothing.
    if (ready) {
      showNextOverlay();
    }
  }

  /**
   * Replaces the cached app_dynamic_options JSON, which loadDynamicStyle reads on offline starts.
   * After login it handles a waiting share or view intent, then reloads settings and refetches the
   * app config one second later through refreshBottomItems.
   */
  public final void applyPermissions(AppPermissions appPermissions) {
    if (appPermissions != null) {
      try {
        NewPreferenceHelper.remove(this, "app_dynamic_options");
        String appPermissionsString = new Gson().toJson(appPermissions);

        NewPreferenceHelper.putString(this, "app_dynamic_options", appPermissionsString);

        if (fromLogin) {
          handleDeepLink();
        }

        // A settings reload failure is logged on its own, so the delayed refresh is still
        // scheduled.
        try {
          NewPreferenceHelper.reloadSettings(this);
        } catch (Exception ex) {
          Utilities.Log(ex);
        }

        Utilities.e("AppPermissions", "JSON    " + appPermissionsString);
        // new Handler() binds to the calling thread's looper. Observers run on the main thread, so
        // refreshBottomItems runs there too.
        new Handler().postDelayed(this::refreshBottomItems, 1000L);

      } catch (Exception e) {
        logException(e);
      }
    }
  }

  public final void applyStyleIfPresent(AppStyle appStyle) {
    if (appStyle != null) {
      try {
        saveAndApplyStyle(appStyle);
      } catch (Exception e) {
        logException(e);
      }
    }
  }

  public final void updateTabList(ArrayList<BottomTabItem> list) {
    // A null list is ignored entirely and the current tabs are kept.
    if (list != null) {
      try {
        bottomTabs.clear();
        bottomTabs.addAll(list);
        // An empty list still clears the tabs and rebuilds an empty bar, but it is not cached.
        // app_bottom_tab_sequence therefore keeps the last non-empty list for offline starts.
        if (bottomTabs.size() != 0) {
          String appBottomTabsString = new Gson().toJson(bottomTabs);
          NewPreferenceHelper.putString(this, "app_bottom_tab_sequence", appBottomTabsString);
        }
        // Rebuilds the bar items from bottomTabs and recomputes chatTabIndex, so it must come
        // after the list update and before the navigator uses the tabs.
        applyTabBarColors();
        Utilities.e("AppPermissions", "Final bottom items " + (bottomTabs != null ? "" + bottomTabs.size() : "0"));

        if (navigator != null) {
          if (chatTabPending || recognitionTabPending || socialTabPending || notificationTabPending) {
            // Initialized at tab 0 with the state from onCreate. Only the first pending jump is
            // replayed, and the other flags stay set.
            navigator.initialize(0, savedState);
            if (chatTabPending) {
              // Chat is selected after 2 s. The other tabs wait 700 ms and then go through
              // schedule*Tab, which adds 1.5 s, so they switch about 2.2 s after the list arrives.
              selectChatTabDelayed(false);
            } else if (recognitionTabPending) {
              Completable.timer(700L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(this::retryRecognitionTab);
            } else if (socialTabPending) {
              Completable.timer(700L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(this::retrySocialTab);
            } else if (notificationTabPending) {
              Completable.timer(700L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(this::retryNotificationTab);
            }
          } else {
            navigator.initialize(0, savedState);
          }
          Utilities.e("AppPermissions", "Final bottom items initialized");
        }

        // With the tabs in place, one of the loading gates may now be open, so the overlay queue
        // is retried.
        showNextOverlay();

      } catch (Exception e) {
        logException(e);
      }
    }

  }

  /**
   * These six wrappers give the 700 ms timers in updateTabList and loadDynamicStyle a method
   * reference. Each one schedules the matching tab jump.
   */
  public final void retryNotificationTab() throws Exception {
    scheduleNotificationTab();
  }

  public final void retrySocialTab() throws Exception {
    scheduleSocialTab();
  }

  public final void retryRecognitionTab() throws Exception {
    scheduleRecognitionTab();
  }

  public final void openPendingRecognitionTab() throws Exception {
    scheduleRecognitionTab();
  }

  public final void openPendingSocialTab() throws Exception {
    scheduleSocialTab();
  }

  public final void openPendingNotificationTab() throws Exception {
    scheduleNotificationTab();
  }

  /**
   * FIRST_LAUNCH_TIME is written only when the stored value is 0, which is read as "never set", so
   * it keeps the time of the first launch. The review trigger is invoked on every onCreate.
   */
  public final void recordFirstLaunchAndReview() {
    try {
      long firstLaunch = NewPreferenceHelper.getLong(this, PreferenceKeys.FIRST_LAUNCH_TIME);
      if (0 == firstLaunch) {
        firstLaunch = System.currentTimeMillis();
        NewPreferenceHelper.putLong(this, PreferenceKeys.FIRST_LAUNCH_TIME, firstLaunch);
      }
      Utilities.triggerInAppReview(this, ReviewTrigger.LAUNCH);
    } catch (Exception e) {
      logException(e);
    }
  }

  public final void setupAppearance() {
    AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
  }

  /**
   * Offline counterpart of the view model observers. It rebuilds style, options and tabs from the
   * JSON cached by saveAndApplyStyle, applyPermissions and updateTabList. With no cached style,
   * Gson yields null and saveAndApplyStyle still runs. Tabs are restored only when both the
   * options JSON and the tab-sequence JSON parse to non-null values.
   */
  public final void loadDynamicStyle() {
    try {
      String appStyleString = NewPreferenceHelper.getString(this, "app_dynamic_style");
      final AppStyle appStyle = new Gson().fromJson(appStyleString, AppStyle.class);
      saveAndApplyStyle(appStyle);
      String appPermissionsString = NewPreferenceHelper.getString(this, "app_dynamic_options");
      final AppPermissions appPermissions = new Gson().fromJson(appPermissionsString, AppPermissions.class);
      if (appPermissions != null) {
        if (fromLogin) {
          handleDeepLink();
        }
        Utilities.e("AppPermissions", "JSON    " + appPermissionsString);
        String bottomTabSequenceString = NewPreferenceHelper.getString(this, "app_bottom_tab_sequence");
        // The anonymous TypeToken subclass keeps the generic ArrayList<BottomTabItem> type, so
        // Gson builds BottomTabItem elements instead of maps.
        ArrayList<BottomTabItem> list = new Gson().fromJson(bottomTabSequenceString, new TypeToken<ArrayList<BottomTabItem>>() {
        }.getType());

        if (list != null) {
          // Here the restored list replaces bottomTabs by reference. The bar is also moved to item
          // 0 before the navigator is initialized.
          bottomTabs = list;
          applyTabBarColors();
          Utilities.e("AppPermissions", "Final bottom items " + (bottomTabs != null ? "" + bottomTabs.size() : "0"));

          if (navigator != null) {
            if (chatTabPending || recognitionTabPending || socialTabPending || notificationTabPending) {
              bottomNavigation.setCurrentItem(0);
              navigator.initialize(0, savedState);
              if (chatTabPending) {
                selectChatTabDelayed(false);
              } else if (recognitionTabPending) {
                Completable.timer(700L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(this::openPendingRecognitionTab);
              } else if (socialTabPending) {
                Completable.timer(700L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(this::openPendingSocialTab);
              } else if (notificationTabPending) {
                Completable.timer(700L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(this::openPendingNotificationTab);
              }
            } else {
              bottomNavigation.setCurrentItem(0);
              navigator.initialize(0, savedState);
            }
            Utilities.e("AppPermissions", "Final bottom items initialized");
          }
          showNextOverlay();

        }
      }
    } catch (Exception e) {
      logException(e);
    }
  }

  @Override
  public boolean isContentShown() {
    return true;
  }

  @Override
  public void onFragmentAdded(Fragment fragment, int type) {
  }

  /**
   * While a tutorial overlay is showing, taps do not change tabs, but the keyboard is still
   * hidden. Reselecting the current tab clears its stack back to the root. Selecting another tab
   * switches to it and tells the network layer whether the chat tab is now visible. The method
   * returns true on every normal return.
   */
  public final boolean onTabSelected(int position, boolean wasSelected) {
    try {
      if (!OverlayGuide.isShowing) {
        if (getActionMode() != null) {
          finishActionMode();
        }
        if (wasSelected) {
          navigator.clearStack();
        } else {
          navigator.switchTab(position);
          if (position == chatTabIndex) {
            NetworkUtils.getInstance(getApplication()).setChatScreenVisible(true);
          } else {
            NetworkUtils.getInstance(getApplication()).setChatScreenVisible(false);
          }
        }
      }
      Utilities.hideSoftKeyboard(this);
      try {
        // Keeps the keyboard hidden and stops the window from resizing when a new tab gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
      } catch (Exception e) {
        Utilities.Log(e);
      }
    } catch (IndexOutOfBoundsException e) {
      // Only IndexOutOfBoundsException from the tab switch is caught here; other exceptions
      // propagate.
      logException(e);
    }
    return true;
  }

  // =========================================================================
  // TAB CLEAR-SELECTION AND DELAYED SELECTION
  // =========================================================================

  public final void finishTabSetup() throws Exception {
    resetTabSelection();
  }

  /**
   * Re-enables tab clicks, selects the tab the navigator shows and attaches the tab selection
   * listener.
   */
  public final void resetTabSelection() {
    if (bottomNavigation == null) {
      return;
    }
    bottomNavigation.setClickable(true);
    // The listener is detached while the shown tab is selected, so this programmatic selection does
    // not run onTabSelected. It is reattached afterwards.
    bottomNavigation.setOnTabSelectedListener(null);
    bottomNavigation.setCurrentItem(navigator.getCurrentTab());
    bottomNavigation.setOnTabSelectedListener(this::onTabSelected);
  }

  /**
   * Each schedule method selects its tab 1.5 s later on the main thread. If no tabs exist by then,
   * the select method marks the jump pending for the next tab list.
   */
  public void scheduleNotificationTab() {
    Completable.timer(1500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(this::selectNotificationTab);
  }

  public void scheduleRecognitionTab() {
    Completable.timer(1500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(this::selectRecognitionTab);
  }

  public void scheduleSocialTab() {
    Completable.timer(1500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(this::selectSocialTab);
  }

  // =========================================================================
  // APP REFRESHER / TRANSITION CALLBACKS
  // =========================================================================

  @Override
  public void onFragmentTransaction(Fragment fragment, FragmentNavigator.TransactionType transactionType) {
  }

  public void onPageSelectedCallback(int position) {
  }

  @Override
  public void setLoadingState(boolean connected) {
  }

  @Override
  public void onPermissionGranted(int permissionType) {
    // Permission type 4 opens the code scanner through activityResultLauncher, and its result
    // arrives in handleActivityResult.
    if (permissionType == 4) {
      NewPreferenceHelper.scannerOpened = true;
      AppHelper.openCodeScanner(this, activityResultLauncher);
    }
  }

  @Override
  public void onConnectionRestored() {
    try {
      // The notification count is refreshed on every reconnection, whichever tab is shown.
      viewModel.refreshNotificationCount();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The event is forwarded only when the chat list is the current fragment.
    if (navigator.getCurrentFrag() instanceof ChatListingFragment) {
      ((ChatListingFragment) navigator.getCurrentFrag()).onConnectionRestored();
    }
  }

  @Override
  public void onReconnected() {
    if (navigator.getCurrentFrag() instanceof ChatListingFragment) {
      ((ChatListingFragment) navigator.getCurrentFrag()).onReconnected();
    }
  }

  @Override
  public void onRetry() {
  }

  // =========================================================================
  // SDK-SPECIFIC BEHAVIOR
  // =========================================================================

  public final void refreshBottomItems() {
    try {
      // Sends the bar's current items with the config request. It runs one second after app
      // permissions arrive.
      viewModel.fetchAppConfig(this, getBottomNavigationView().getItems());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public DashboardViewModel getDashboardViewModel() {
    return viewModel;
  }

  /**
   * For each chat tab (feature type 2), the badge is shown when any non-null message has an unread
   * count above 0. With unread counts [0, 0, 3], it is set hidden twice, then shown, and the
   * method returns. A non-empty list returns after the first chat tab, while an empty list hides
   * the badge and continues.
   */
  public final void updateChatBadge(List list) {
    try {
      if (bottomNavigation != null) {
        for (int i = 0; i < bottomTabs.size(); i++) {
          if (bottomTabs.get(i).getFeatureType() == 2) {
            if (list.size() > 0) {
              for (int j = 0; j < list.size(); j++) {
                // Elements are cast to Message. A ClassCastException from any other type is caught
                // and printed below.
                if (list.get(j) != null && ((Message) list.get(j)).getUnreadCount() > 0) {
                  bottomNavigation.setBadgeVisible(true, i);
                  return;
                }
                bottomNavigation.setBadgeVisible(false, i);
              }
              return;
            } else {
              bottomNavigation.setBadgeVisible(false, i);
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows the badge on every notification tab (feature type 4) when the notification count is
   * positive and hides it otherwise. A failure on one tab is logged and the loop continues.
   */
  public final void updateNotificationBadge(int notifications, int chats) {
    try {
      if (bottomNavigation != null) {
        for (int i = 0; i < bottomTabs.size(); i++) {
          if (bottomTabs.get(i).getFeatureType() == 4) {
            try {
              if (notifications > 0) {
                bottomNavigation.setBadgeVisible(true, i);
              } else {
                bottomNavigation.setBadgeVisible(false, i);
              }
            } catch (Exception e) {
              logException(e);
            }
          }
        }
      }
    } catch (Exception e) {
      logException(e);
    }
  }

  /**
   * Picks one of four greetings by local hour: 5–11 morning, 12–16 afternoon, 17–18 evening, and
   * any other hour hello. For example 18:30 gives evening and 19:00 gives hello. Each greeting has
   * its own preference flag, set right after it is shown. If that flag is already set, the
   * greeting gate opens at once without showing the banner.
   */
  public final void showGreetingsByTime() {
    Calendar c = Calendar.getInstance();
    String imageUrl = NewPreferenceHelper.getGreetingLogoUrl(this);
    int timeOfDay = c.get(Calendar.HOUR_OF_DAY);

    if (timeOfDay >= 5 && timeOfDay < 12) {
      if (!NewPreferenceHelper.getBoolean(this, "greetings_good_morning")) {
        String greetingsMessage = getString(AppStrings.good_morning) + "\n" + AppHelper.getGreetingSubtitle(this);
        showGreetings(greetingsMessage, imageUrl);
        NewPreferenceHelper.putBoolean(this, "greetings_good_morning", true);
      } else {
        greetingsFinished = true;
      }
    } else if (timeOfDay >= 12 && timeOfDay < 17) {
      if (!NewPreferenceHelper.getBoolean(this, "greetings_good_afternoon")) {
        String greetingsMessage = getString(AppStrings.good_afternoon) + "\n" + AppHelper.getGreetingSubtitle(this);
        showGreetings(greetingsMessage, imageUrl);
        NewPreferenceHelper.putBoolean(this, "greetings_good_afternoon", true);
      } else {
        greetingsFinished = true;
      }
    } else if (timeOfDay >= 17 && timeOfDay < 19) {
      if (!NewPreferenceHelper.getBoolean(this, "greetings_good_evening")) {
        String greetingsMessage = getString(AppStrings.good_evening) + "\n" + AppHelper.getGreetingSubtitle(this);
        showGreetings(greetingsMessage, imageUrl);
        NewPreferenceHelper.putBoolean(this, "greetings_good_evening", true);
      } else {
        greetingsFinished = true;
      }
    } else {
      if (!NewPreferenceHelper.getBoolean(this, "greetings_hello")) {
        String greetingsMessage = getString(AppStrings.hello) + "\n" + AppHelper.getGreetingSubtitle(this);
        showGreetings(greetingsMessage, imageUrl);
        NewPreferenceHelper.putBoolean(this, "greetings_hello", true);
      } else {
        greetingsFinished = true;
      }
    }
  }

  /**
   * With a background image URL, the text gets a translucent dark background and white color over
   * the loaded image. Without one, an empty message dismisses the banner at once, which also
   * continues the launch flow.
   */
  private void showGreetings(final String greetingsMessage, String bottomImageUrl) {
    // Closes the greeting gate until dismissGreetings runs about five seconds later.
    greetingsFinished = false;
    String imageUrl = NewPreferenceHelper.getGreetingBackgroundUrl(this);
    if (!TextUtils.isEmpty(imageUrl)) {
      Utilities.e("showGreetings bgImageUrl", imageUrl);
      greetingsText.setBackgroundColor(ContextCompat.getColor(this, ColorRes.transparent_black_greetings));
      greetingsText.setTextColor(ContextCompat.getColor(this, ColorRes.white));
      ImageLoader.getInstance().load(this, imageUrl, greetingsImage);
    } else {
      if (TextUtils.isEmpty(greetingsMessage)) {
        dismissGreetings();
        return;
      }
    }

    if (!TextUtils.isEmpty(bottomImageUrl)) {
      // The logo image is loaded only when a URL is cached; otherwise greetingsLogo keeps its
      // current content.
      ImageLoader.getInstance().load(this, bottomImageUrl, greetingsLogo);
    }

    // The text fades in over 3 s, within the 5 s the banner stays up.
    final AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
    fadeInAnimation.setDuration(3000L);

    // Shows the greeting, keeps it for five seconds, then hides it on the UI thread.
    Thread greetingThread = new Thread() {
      @Override
      public void run() {
        try {
          runOnUiThread(() -> {
          getGreetingsLayout(DashboardActivity.this).setVisibility(View.VISIBLE);
          getGreetingsText(DashboardActivity.this).setText(greetingsMessage);
          getGreetingsText(DashboardActivity.this).startAnimation(fadeInAnimation);
          });
          // Sleeping on this background thread keeps the UI thread free during the 5 s the banner
          // is visible. Both view updates are posted back with runOnUiThread.
          Thread.sleep(5000L);
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // Ends in dismissGreetings, which opens the greeting gate and continues the launch
              // flow.
              hideGreetings(DashboardActivity.this);
            }
          });
        } catch (Exception e) {
          reportAsyncError(DashboardActivity.this, e);
        }
      }
    };
    greetingThread.start();
  }

  public static void hideGreetings(DashboardActivity activity) {
    activity.dismissGreetings();
  }

  /**
   * Sets todayWishPending before showing, so the overlay queue waits until onResume clears it. If
   * the in-app message tooltip was already shown, the one-argument showTodayWish is used and
   * milestoneFromNotification stays set. Otherwise the flag is passed along and reset.
   */
  public final void showTodayWishContent(Content appTodayWishModel) {
    todayWishPending = true;
    ArrayList<Content> todayWishModels = new ArrayList<>();
    todayWishModels.add(appTodayWishModel);

    boolean isInAppMessagingTooltipShown = OverlayGuide.isInAppMessageShown(this);
    if (isInAppMessagingTooltipShown) {
      Utilities.showTodayWish(todayWishModels);
    } else {
      Utilities.showTodayWish(this, todayWishModels, milestoneFromNotification);
      milestoneFromNotification = false;
    }
  }

  /**
   * The route is read from the activity_result_request_code extra of the returned intent and
   * defaults to 0, matching no branch, when the result carries no data. 601, set by
   * handleTermsOfService, redirects to login on RESULT_CANCELED. 308 is only logged. 49374 with
   * RESULT_OK reads a qrCodeData extra.
   */
  public final void handleActivityResult(ActivityResult result) {
    try {
      int requestCode = 0;

      if (result.getData() != null) {
        requestCode = result.getData().getIntExtra("activity_result_request_code", 0);
      }
      if (requestCode == 601) {
        if (result.getResultCode() == Activity.RESULT_CANCELED) {
          try {
            redirectToLogin();
          } catch (Exception e) {
            logException(e);
          }
        }
      } else if (requestCode == 308) {
        Utilities.e("ContentShare", "ContentShare");
      } else if (requestCode == 49374) {
        if (result.getResultCode() == Activity.RESULT_OK) {
          if (result.getData() != null) {
            String qrCodeData = result.getData().getStringExtra("qrCodeData");
            try {
              // Still null when no app open was pending at launch, so it is created here on
              // demand.
              if (trackingViewModel == null) {
                trackingViewModel = new ViewModelProvider(this).get(ActivityTrackingViewModel.class);
              }
              trackingViewModel.trackEvent(null, "code-scan");
            } catch (Exception e) {
              logException(e);
            }
            // A deep link gets an origin parameter unless the text already contains "origin"
            // anywhere, so a scanned x?a=1 becomes x?a=1&origin=<scan type value>. Any other
            // scanned text, including empty or missing text, is submitted to the social feed view
            // model as a scan code.
            if (!TextUtils.isEmpty(qrCodeData) && DeepLinkHelper.isDeepLink(qrCodeData)) {
              if (!qrCodeData.contains("origin")) {
                qrCodeData = buildScanUrl(qrCodeData);
              }
              AppHelper.openDeepLink(this, qrCodeData, "", false);
            } else {
              socialFeedViewModel.submitScanCode(qrCodeData, AppActivityType.SCAN.getValue());
            }
          } else {
            // RESULT_OK without an intent shows the no-data toast.
            Toast.makeText(this, getString(AppStrings.no_data_found), Toast.LENGTH_LONG).show();
          }
        }
      }
    } catch (Exception e) {
      logException(e);
    }

  }

  /**
   * appendQueryParameter adds origin after any existing query parameters and URL-encodes its
   * value.
   */
  public final String buildScanUrl(String qrCodeData) {
    Uri uri = Uri.parse(qrCodeData);
    Uri.Builder builder = uri.buildUpon();
    builder.appendQueryParameter("origin", AppActivityType.SCAN.getValue());
    return builder.toString();
  }

  public static boolean isNumericCode(String code) {
    return isNumeric(code);
  }

  public static boolean isNumeric(String str) {
    // matches requires the whole string to be digits, so "42" passes while "42a" and "" do not.
    return str.matches("\\d+");
  }

  // Perceived luminance: a color counts as dark when its darkness is at least 0.5.
  @Override
  public boolean isDarkColor(int color) {
    // The channel weights sum to 1. Pure white gives darkness 0 (light). Gray 128 gives 1 −
    // 128/255 ≈ 0.498, just light. Gray 127 gives about 0.502 and counts as dark.
    double darkness = 1
        - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
    return !(darkness < 0.5);
  }

  // =========================================================================
  // UI / UTILITY METHODS
  // =========================================================================

  public Fragment getCurrentFragment() {
    return (navigator != null) ? navigator.getCurrentFrag() : null;
  }

  @Override
  public int getNumberOfRootFragments() {
    // The navigator's tab count comes from bottomTabs, so the list must be filled before
    // navigator.initialize.
    return this.bottomTabs.size();
  }

  /**
   * Builds a tab's root fragment from its feature type: 0 home, 1 social feed tab, 2 chat list, 3
   * recognition, 4 notifications, 5 content feed. Each receives its tab position. A position
   * outside the list, or a type outside 0–5, falls through to a NotificationFragment without a
   * position.
   */
  @Override
  public Fragment getRootFragment(int position) {
    for (int i = 0; i < this.bottomTabs.size(); i++) {
      if (i == position) {
        if (this.bottomTabs.get(i).getFeatureType() == 0) {
          return HomeFragment.newInstance(i);
        } else if (this.bottomTabs.get(i).getFeatureType() == 1) {
          return SocialFeedTabFragment.newInstance(i);
        } else if (this.bottomTabs.get(i).getFeatureType() == 2) {
          return ChatListingFragment.Companion.newInstance(i);
        } else if (this.bottomTabs.get(i).getFeatureType() == 3) {
          return RecognitionFragment.newInstance(i);
        } else if (this.bottomTabs.get(i).getFeatureType() == 4) {
          return NotificationFragment.newInstance(i);
        } else if (this.bottomTabs.get(i).getFeatureType() == 5) {
          return ContentFeedFragment.newInstance(i, true);
        }
      }
    }

    return NotificationFragment.newInstance();
  }

  /**
   * Within this class, continueLaunchFlow is called only from here, so the launch steps begin once
   * the banner is gone.
   */
  public final void dismissGreetings() {
    greetingsLayout.setVisibility(View.GONE);
    greetingsFinished = true;
    continueLaunchFlow();
  }

  /**
   * Only for logged-in users, and at most one step per call. A first login opens the initial
   * profile editor unless is_app_update_in_foreground is set. A login with notifications off opens
   * the notification permission screen. Otherwise that screen opens when notifications are off and
   * shouldShowNotificationPrompt agrees. Failing all of these, the overlay queue is tried. Each
   * opened screen sets launchFlowPending, which onResume clears.
   */
  public final void continueLaunchFlow() {
    if (NewPreferenceHelper.isLoggedIn) {
      if (firstLogin) {
        if (!NewPreferenceHelper.getBoolean(this, "is_app_update_in_foreground")) {
          launchFlowPending = true;
          EditProfileInitialActivity.start(this, true, null);
        }
      } else if (fromLogin && !NotificationManagerCompat.from(this).areNotificationsEnabled()) {
        launchFlowPending = true;
        startActivity(new Intent(this, NotificationPermissionActivityNew.class));
      } else if (!NotificationManagerCompat.from(this).areNotificationsEnabled() && shouldShowNotificationPrompt()) {
        launchFlowPending = true;
        startActivity(new Intent(this, NotificationPermissionActivityNew.class));
      } else {
        showNextOverlay();
      }
    }
  }

  // Prompts on the 3rd app open and on every 10th open, up to 30 opens.
  public final boolean shouldShowNotificationPrompt() {
    // Counts 3, 10, 20 and 30 qualify, and 31 or more never do. A count of 0 also passes the
    // modulo test.
    return NewPreferenceHelper.getInt(this, "app_open_count_for_notifications_flow") < 31
        && (NewPreferenceHelper.getInt(this, "app_open_count_for_notifications_flow") == 3
        || NewPreferenceHelper.getInt(this, "app_open_count_for_notifications_flow") % 10 == 0);
  }

  /**
   * Calls refreshTheme. Used when a loading state starts and before a promoted overlay.
   */
  private void showProgress() {
    refreshTheme();
  }

  /**
   * Calls initTracking. Reached on loading completion and from OverlayRunnable through the static
   * hideProgress.
   */
  private void hideProgress() {
    initTracking();
  }

  public final void finishLoading() {
    hideProgress();
  }

  /**
   * Static accessors that let OverlayRunnable, OverlayDismissListener, TodayWishObserver and
   * MilestoneCompletionObserver reach this activity's state.
   */
  public static boolean isOverlayAllowed(DashboardActivity activity) {
    return activity.overlayAllowed;
  }

  public static void setOverlayAllowed(DashboardActivity activity, boolean allowed) {
    activity.overlayAllowed = allowed;
  }

  public static void setTodayWishPending(DashboardActivity activity, boolean pending) {
    activity.todayWishPending = pending;
  }

  public static RelativeLayout getGreetingsLayout(DashboardActivity activity) {
    return activity.greetingsLayout;
  }

  public static TextView getGreetingsText(DashboardActivity activity) {
    return activity.greetingsText;
  }

  public static FragmentNavigator getNavigator(DashboardActivity activity) {
    return activity.navigator;
  }

  public static MutableLiveData getOverlayDismissedData(DashboardActivity activity) {
    return activity.overlayDismissed;
  }

  public static AHBottomNavigation getBottomNavigation(DashboardActivity activity) {
    return activity.bottomNavigation;
  }

  public static void hideProgress(DashboardActivity activity) {
    activity.hideProgress();
  }

  /**
   * The four view model getters all return the same DashboardViewModel.
   */
  public static androidx.lifecycle.AndroidViewModel getReceiverViewModel(DashboardActivity activity) {
    return activity.viewModel;
  }

  public static androidx.lifecycle.AndroidViewModel getCampaignViewModel(DashboardActivity activity) {
    return activity.viewModel;
  }

  public static androidx.lifecycle.AndroidViewModel getNotificationViewModel(DashboardActivity activity) {
    return activity.viewModel;
  }

  public static androidx.lifecycle.AndroidViewModel getMilestoneViewModel(DashboardActivity activity) {
    return activity.viewModel;
  }

  @Override
  public void onSocialTextClicked(SocialTextMode mode, String terms, SocialFeedDataModel socialFeedDataModel) {
    try {
      // Only hashtag taps are handled. They open a hashtag feed for the tapped term with no
      // shared-element transition.
      if (mode == SocialTextMode.MODE_HASHTAG) {
        ArrayList<Pair<View, String>> sharedElements = new ArrayList<>();

        openFragment(HashtagFeedFragment.newInstance(terms, socialFeedDataModel), sharedElements);
      }
    } catch (Exception e) {
      logException(e);
    }
  }

  @Override
  public void openFragment(Fragment targetFragment, List<Pair<View, String>> sharedElements) {
    // Nothing is pushed while a tutorial overlay is showing, matching the tab-tap guard in
    // onTabSelected.
    if (!OverlayGuide.isShowing) {
      if (getActionMode() != null) {
        finishActionMode();
      }
      TransactionOptions.Builder transactionOptions = TransactionOptions.Companion.newBuilder();
      transactionOptions.allowStateLoss(true);
      transactionOptions.allowReordering(true);
      for (Pair<View, String> sharedElement : sharedElements) {
        transactionOptions.addSharedElement(sharedElement);
      }
      // The covered fragment is told it is hidden before the push. Shared elements go into fresh
      // options that also allow state loss and reordering.
      navigator.getCurrentFrag().onHiddenChanged(true);
      navigator.pushFragment(targetFragment, transactionOptions.build());
    }
  }

  /**
   * The single gate for tutorial overlays. It proceeds only when style, options and tabs are
   * loaded, no terms, launch-flow or today-wish screen is pending, and the greeting has finished.
   * With any gate closed it only sets overlayAllowed back to true, leaving the next call to try
   * again.
   */
  public final void showNextOverlay() {
    try {
      if (!viewModel.isStyleLoading() && !viewModel.isOptionsLoading() && !viewModel.isTabsLoading()
          && !termsPending && !launchFlowPending && !todayWishPending && greetingsFinished) {
        if (overlayAllowed) {
          // && binds tighter than ||. The result is true when the social, notification and
          // recognition menu guides are all unshown and the menu overlay is enabled, or when the
          // chat overlay is enabled and its guide is unshown.
          boolean hasPromotedOverlay = !OverlayGuide.isShown(this, "overlay_menu_social")
              && !OverlayGuide.isShown(this, "overlay_menu_notification")
              && AppHelper.isMenuOverlayEnabled(this)
              && !OverlayGuide.isShown(this, "overlay_menu_recognition")
              || AppHelper.isChatOverlayEnabled(this) && !OverlayGuide.isShown(this, "overlay_menu_chat");

          if (hasPromotedOverlay) {
            // Paired with the hideProgress call at the start of OverlayRunnable.
            showProgress();
          }
          // OverlayRunnable runs one second later and rechecks that the activity is resumed and
          // that overlayAllowed is still set.
          new Handler().postDelayed(new OverlayRunnable(this), 1000L);
        }
      } else {
        overlayAllowed = true;
      }
    } catch (Exception e) {
      logException(e);
    }
  }

  /**
   * Caches the hub and decides whether to try overlays. isMilestoneAccess and isSpotLightAccess
   * are true when the hub's access differs from what the view model last reported; for example a
   * previous false and a now-enabled true gives true. A null featureAccess never counts as a
   * change. Only when neither changed, and the milestone path was not taken, does showNextOverlay
   * run.
   */
  public final void applyHub(AppHub appHub) {
    if (appHub != null) {
      try {
        NewPreferenceHelper.remove(this, "app_dynamic_hub");
        NewPreferenceHelper.saveAppHub(this, appHub);

        try {
          boolean isMilestoneAccess = (!viewModel.wasMilestoneEnabled()
              && (appHub.getFeatureAccess() != null && appHub.getFeatureAccess().isMilestoneEnabled()))
              || (viewModel.wasMilestoneEnabled()
              && (appHub.getFeatureAccess() != null && !appHub.getFeatureAccess().isMilestoneEnabled()));

          boolean isSpotLightAccess = (!viewModel.wasSpotlightEnabled()
              && (appHub.getFeatureAccess() != null && appHub.getFeatureAccess().isSpotlightEnabled()))
              || (viewModel.wasSpotlightEnabled()
              && (appHub.getFeatureAccess() != null && !appHub.getFeatureAccess().isSpotlightEnabled()));

          if (NewPreferenceHelper.milestonesEnabled && AppHelper.isMilestoneFlowEnabled(this)) {
            viewModel.fetchMilestones();
            if (getIntent() != null) {
              boolean isActionExist = getIntent().getBooleanExtra("ACTION_EXIST", false);
              CampaignTrackingResult campaignTrackingResult = getIntent().getParcelableExtra("CAMPAIGN_TRACKING_RESULT");
              if (campaignTrackingResult != null) {
                // Removed before acting, so later foreground events in initCampaignTracking no
                // longer see this notification.
                getIntent().removeExtra("CAMPAIGN_TRACKING_RESULT");

                if (isActionExist) {
                  String actionUrl = campaignTrackingResult.getNotification().getData().getActionUrl();
                  if (!TextUtils.isEmpty(actionUrl)) {
                    Pattern pattern = Pattern.compile("(m)-");
                    Matcher matcher = pattern.matcher(actionUrl);
                    if (matcher.find()) {
                      final String milestoneRKey = actionUrl.replace("m-", "");

                      // After 500 ms, MilestoneCompletionObserver fetches details for a numbered
                      // key or schedules the recognition tab for "upcoming".
                      Completable.timer(500L, TimeUnit.MILLISECONDS)
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(new MilestoneCompletionObserver(this, milestoneRKey, actionUrl));
                    }
                  }
                }

              }
            }
            // Returns before the access-change check at the end, so this path never calls
            // showNextOverlay.
            return;
          } else {
            if (getIntent() != null) {
              boolean isActionExist = getIntent().getBooleanExtra("ACTION_EXIST", false);
              CampaignTrackingResult campaignTrackingResult = getIntent().getParcelableExtra("CAMPAIGN_TRACKING_RESULT");
              if (campaignTrackingResult != null) {
                getIntent().removeExtra("CAMPAIGN_TRACKING_RESULT");

                if (isActionExist) {
                  String actionUrl = campaignTrackingResult.getNotification().getData().getActionUrl();
                  if (!TextUtils.isEmpty(actionUrl)) {
                    Pattern pattern = Pattern.compile("(m)-");
                    Matcher matcher = pattern.matcher(actionUrl);
                    if (matcher.find()) {
                      final String milestoneRKey = actionUrl.replace("m-", "");

                      // UpcomingMilestoneObserver acts only on the key "upcoming"; numbered keys
                      // are not fetched on this path.
                      Completable.timer(500L, TimeUnit.MILLISECONDS)
                          .subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe(new UpcomingMilestoneObserver(this, milestoneRKey));
                    } else {
                      AppHelper.openNotificationLink(this, actionUrl);
                    }
                  }
                } else {
                  String notificationUrl = campaignTrackingResult.getNotification().getData().getActionUrl();
                  if (!TextUtils.isEmpty(notificationUrl)) {
                    AppHelper.openNotificationLink(this, notificationUrl);
                  }
                }

              }
            }
          }

          if (!isMilestoneAccess && !isSpotLightAccess) {
            showNextOverlay();
          }

        } catch (Exception ex) {
          logException(ex);
        }
      } catch (Exception e) {
        logException(e);
      }
    }
  }

  /**
   * Sets the badge on every tab with the given feature type. A failure on one tab is logged and
   * the loop continues.
   */
  public void updateTabBadge(int feature, boolean showBadge) {
    try {
      if (bottomNavigation != null) {
        for (int i = 0; i < bottomTabs.size(); i++) {
          if (bottomTabs.get(i).getFeatureType() == feature) {
            try {
              bottomNavigation.setBadgeVisible(showBadge, i);
            } catch (Exception e) {
              logException(e);
            }
          }
        }
      }
    } catch (Exception e) {
      logException(e);
    }
  }

  public void selectChatTabDelayed(boolean isFromResume) {
    // Waits 2 s on the main thread before trying the chat tab.
    Completable.timer(2000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(() -> selectChatTab(isFromResume));
  }

  /**
   * Selects the first chat tab (feature type 2) in both navigator and bar and clears the pending
   * flag. With no tabs yet, the jump is remembered only when isFromResume is true. With tabs but
   * no chat tab, or a null navigator, nothing is selected or remembered.
   */
  public final void selectChatTab(boolean isFromResume) throws Exception {
    if (bottomTabs != null && bottomTabs.size() > 0) {
      for (int i = 0; i < bottomTabs.size(); i++) {
        if (bottomTabs.get(i).getFeatureType() == 2) {
          try {
            if (navigator != null) {
              chatTabPending = false;
              navigator.switchTab(i);
              bottomNavigation.setCurrentItem(i);
              return;
            }
          } catch (IndexOutOfBoundsException e) {
            Utilities.Log(e);
          }
        }
      }
    } else {
      if (isFromResume) {
        chatTabPending = true;
      }
    }
  }

  /**
   * Same pattern for recognition (3), and below for social (1) and notification (4). The first
   * matching tab is selected in navigator and bar. An empty or null tab list always marks the jump
   * pending for the next tab list.
   */
  public final void selectRecognitionTab() throws Exception {
    if (bottomTabs != null && bottomTabs.size() > 0) {
      for (int i = 0; i < bottomTabs.size(); i++) {
        if (bottomTabs.get(i).getFeatureType() == 3) {
          try {
            if (navigator != null) {
              recognitionTabPending = false;
              navigator.switchTab(i);
              bottomNavigation.setCurrentItem(i);
              return;
            }
          } catch (IndexOutOfBoundsException e) {
            Utilities.Log(e);
          }
        }
      }
    } else {
      recognitionTabPending = true;
    }
  }

  public final void selectSocialTab() throws Exception {
    if (bottomTabs != null && bottomTabs.size() > 0) {
      for (int i = 0; i < bottomTabs.size(); i++) {
        if (bottomTabs.get(i).getFeatureType() == 1) {
          try {
            if (navigator != null) {
              socialTabPending = false;
              navigator.switchTab(i);
              bottomNavigation.setCurrentItem(i);
              return;
            }
          } catch (IndexOutOfBoundsException e) {
            Utilities.Log(e);
          }
        }
      }
    } else {
      socialTabPending = true;
    }
  }

  public final void selectNotificationTab() throws Exception {
    if (bottomTabs != null && bottomTabs.size() > 0) {
      for (int i = 0; i < bottomTabs.size(); i++) {
        if (bottomTabs.get(i).getFeatureType() == 4) {
          try {
            if (navigator != null) {
              notificationTabPending = false;
              navigator.switchTab(i);
              bottomNavigation.setCurrentItem(i);
              return;
            }
          } catch (IndexOutOfBoundsException e) {
            Utilities.Log(e);
          }
        }
      }
    } else {
      notificationTabPending = true;
    }
  }

  public void hideKeyboard() {
    try {
      // Uses the focused view's window token; with no focused view there is nothing to hide.
      if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
          imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
      }
    } catch (Exception exc) {
      try {
        logException(exc);
      } catch (Exception e) {
        logException(e);
      }
    }
  }

  public AHBottomNavigation getBottomNavigationView() {
    return bottomNavigation;
  }

  public MutableLiveData<Boolean> getOverlayLiveData() {
    return this.overlayDismissed;
  }

  /**
   * Caches the style as app_dynamic_style JSON for offline starts and applies it app-wide and to
   * this activity. It then rebuilds the tab bar and posts TRUE to the style-applied LiveData.
   * postValue hands the value to the main thread, so the call is valid from any thread.
   */
  public void saveAndApplyStyle(AppStyle appStyle) {
    try {
      NewPreferenceHelper.remove(this, "app_dynamic_style");

      String appStyleString = new Gson().toJson(appStyle);

      NewPreferenceHelper.putString(this, "app_dynamic_style", appStyleString);

      AppHelper.applyAppStyle(getApplicationContext(), appStyle);
      AppHelper.applyStyleToActivity(this, appStyle);

      // A null style still goes through caching and AppHelper, but leaves
      // NewPreferenceHelper.appStyle and settings untouched.
      if (appStyle != null) {
        NewPreferenceHelper.appStyle = appStyle;
        NewPreferenceHelper.reloadSettings(this);
      }

      applyTabBarColors();
      viewModel.getStyleAppliedData().postValue(Boolean.TRUE);

    } catch (Exception e) {
      logException(e);
    }
  }

  /**
   * Uses the theme's selected tab colors when the selected background key is present and falls
   * back to the built-in resource colors otherwise. The status bar is recolored only when the
   * toolbar background key exists.
   */
  private void applyTabBarColors() throws Exception {
    themeColors = ButtonStyler.getThemeColors(this);
    if (themeColors != null) {
      if (themeColors.containsKey("app_tab_bar_selected_background_color")) {
        applyTabColors(Color.parseColor(themeColors.get("app_tab_bar_selected_background_color")),
            Color.parseColor(themeColors.get("app_tab_bar_selected_foreground_color")));
      } else {
        applyTabColors(getResources().getColor(ColorRes.blue_status_bar_bg),
            getResources().getColor(ColorRes.social_feed_username_color));
      }
      if (themeColors.containsKey("app_toolbar_background_color")) {
        applyStatusBarColor(Color.parseColor(themeColors.get("app_toolbar_background_color")));
      }
    } else {
      applyTabColors(getResources().getColor(ColorRes.blue_status_bar_bg),
          getResources().getColor(ColorRes.social_feed_username_color));
    }
  }

  /**
   * The second argument tints the icons and the accent. Every call rebuilds the bar items from
   * bottomTabs.
   */
  public final void applyTabColors(int statusBarColor, int toolbarColor) throws Exception {
    try {
      if (bottomTabs != null) {
        bottomNavigation.setIconColors(toolbarColor, Color.BLACK);
        bottomNavigation.setAccentColor(toolbarColor);
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // Items are removed and re-added so the bar matches bottomTabs exactly after each tab-list
        // or style change.
        bottomNavigation.removeAllItems();
        bottomNavigation.addItems(bottomTabs);

        // If several tabs have feature type 2, the last one wins.
        for (int i = 0; i < bottomTabs.size(); i++) {
          if (bottomTabs.get(i).getFeatureType() == 2) {
            chatTabIndex = i;
          }
        }

        // Tab taps are ignored for 2 s. finishTabSetup then re-enables them and selects the shown tab.
        bottomNavigation.setClickable(false);
        bottomNavigation.setOnTabSelectedListener(null);
        Completable.timer(2L, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(this::finishTabSetup);

        // Reapplies the last known notification badge to the rebuilt items.
        updateNotificationBadge(notificationCount, chatCount);
      }
    } catch (NumberFormatException ne) {
      logException(ne);
    }
  }

  public void applyStatusBarColor(int color) throws Exception {
    // A dark color clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR so the icons stay light, and a light
    // color sets it so they turn dark. The other visibility bits are kept by masking.
    if (isDarkColor(color)) {
      View root = getWindow().getDecorView();
      root.setSystemUiVisibility(root.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    } else {
      View root = getWindow().getDecorView();
      root.setSystemUiVisibility(root.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
    getWindow().setStatusBarColor(color);
  }

  public final void applyNotificationCount(NotificationChatCount count) {
    // A null count is ignored. Otherwise the counts are stored, cached as JSON under
    // app_notification_count_key, and pushed to the badges.
    if (count != null) {
      notificationCount = count.getNotificationCount();
      chatCount = count.getChatCount();
      String notificationChatCountString = new Gson().toJson(count);

      NewPreferenceHelper.putString(this, "app_notification_count_key", notificationChatCountString);

      updateNotificationBadge(notificationCount, chatCount);
    }
  }

  /**
   * Filtering runs on the io scheduler and the result reaches TodayWishObserver on the main
   * thread. A null or empty list does nothing.
   */
  public final void loadMilestones(final List<Content> milestones) {
    if (milestones != null && milestones.size() > 0) {
      Single.fromCallable(() -> filterMilestones(milestones))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new TodayWishObserver(this));
    }
  }

  /**
   * Drops milestones whose number is in the stored key_milestone_list. The number is cast to
   * double because contains uses equals and the list holds Doubles, so milestone 3 matches 3.0. An
   * empty stored list keeps every milestone.
   */
  public final ArrayList<Content> filterMilestones(List<Content> milestones) throws Exception {
    ArrayList<Double> milestoneNoArray =
        NewPreferenceHelper.getDoubleList(this, "key_milestone_list");
    Utilities.e("Milestonelist", milestoneNoArray.toString());

    ArrayList<Content> milestonesList = new ArrayList<>();
    if (!milestoneNoArray.isEmpty()) {
      for (Content milestone : milestones) {
        if (!milestoneNoArray.contains((double) milestone.getMilestoneNumber())) {
          milestonesList.add(milestone);
        }
      }
    } else {
      milestonesList.addAll(milestones);
    }
    return milestonesList;
  }

  @Override
  public void onMessageClick(Message message) {
    ChatNewActivity.Companion.start(this, message, null);
  }

  /**
   * LOADING calls showProgress and LOADING_COMPLETED calls hideProgress; other states and null are
   * ignored.
   */
  public final void handleLoadingState(LoadingState loadingState) {
    if (loadingState == null) {
      return;
    }
    switch (loadingState) {
      case LOADING:
        showProgress();
        break;
      case LOADING_COMPLETED:
        hideProgress();
        break;
      default:
        break;
    }
  }

  /**
   * Unaccepted terms set termsPending and launch the terms screen tagged 601, whose result returns
   * through handleActivityResult. showNextOverlay is called either way, and with termsPending set
   * it only re-arms overlayAllowed.
   */
  public final void handleTermsOfService(AppTermsOfService appTermsOfService) {
    if (appTermsOfService != null) {
      try {
        if (!appTermsOfService.isAccepted()) {
          termsPending = true;
          Intent intent = new Intent(this, TermsOfServiceActivity.class);
          intent.putExtra("activity_result_request_code", 601);
          activityResultLauncher.launch(intent);
        }
        showNextOverlay();
      } catch (Exception e) {
        logException(e);
      }
    }

  }

  public final void handleGreetingState(LoadingState loadingState) {
    if (loadingState == null) {
      return;
    }
    switch (loadingState) {
      case LOADING:
        showProgress();
        break;
      case LOADING_COMPLETED:
        try {
          // Completion takes effect 1.5 s later, through finishLoading.
          new Handler().postDelayed(() -> finishLoading(), 1500L);
        } catch (Exception e) {
          logException(e);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Reads shared-intent data stored under extra_param_result_key. A VIEW action asks for
   * confirmation before handling, SEND and SEND_MULTIPLE are handled at once, and anything else is
   * ignored.
   */
  public final void handleDeepLink() {
    if (getIntent().hasExtra("extra_param_result_key")) {
      ShareIntentData shareIntentData = getIntent().getParcelableExtra("extra_param_result_key");
      if (shareIntentData != null && shareIntentData.getAction().equals(Intent.ACTION_VIEW)) {
        AppUtils.showConfirmDialog(this, new AppUtils.DialogCallback() {
          @Override
          public void onConfirm() {
            AppHelper.handleShareIntent(DashboardActivity.this, DashboardActivity.this.getIntent());
          }

          @Override
          public void onCancel() {

          }
        }, getResources().getString(AppStrings.information),
            getString(AppStrings.deeplink_dialog_message),
            getResources().getString(AppStrings.yes),
            getResources().getString(AppStrings.no));

      } else if (shareIntentData != null && (shareIntentData.getAction().equals(Intent.ACTION_SEND)
          || shareIntentData.getAction().equals(Intent.ACTION_SEND_MULTIPLE))) {
        AppHelper.handleShareIntent(DashboardActivity.this, DashboardActivity.this.getIntent());
      }
    }
  }

  public final void openContentDetails(Content content) {
    try {
      Bundle bundle = new Bundle();
      // The content is passed under extra_content to AppContentActivity in content-details mode.
      bundle.putParcelable("extra_content", content);
      AppContentActivity.startScreen(this, AppContentActivity.ScreenType.CONTENT_DETAILS, bundle);

    } catch (Exception e) {
      logException(e);
    }
  }
}
