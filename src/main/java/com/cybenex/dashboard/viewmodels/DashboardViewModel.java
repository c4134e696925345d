/*
 * Holds the dashboard's server-fed state as LiveData and loads it through ApiClient calls that run
 * on the io scheduler and deliver on the main thread, where each result, or a wrapped error, is
 * set on its own LiveData. fetchInitialData loads the hub, the terms of service and the
 * notification count. fetchAppConfig starts three parallel calls for style, options and menu, and
 * the three loading flags they share make refreshOverlayData fire once the last of them ends.
 * Every subscription goes into one CompositeDisposable that onCleared clears, and onCleared also
 * removes the forever observer that turns posts on notificationRefresh into count refreshes.
 */
package com.cybenex.dashboard.viewmodels;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.NotificationChatCount;
import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;
import com.cybenex.dashboard.newmodels.apphubmodels.AppHub;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.appstylemodels.AppStyle;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.hechat.new_models.Message;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import errors.ApiException;
import errors.ErrorType;

import navitems.BottomTabItem;
import resources.AppConfig;
import resources.AppHelper;
import viewmodels.ApiResults;

/**
 * The dashboard's state: hub, style, permissions and bottom tabs, terms of service, notification
 * count, today's milestones and wishes. The overlay chain waits for getRefreshOverlayData() once
 * style, permissions and tabs have all arrived.
 */
public class DashboardViewModel extends InteractionViewModel {

    private final MutableLiveData<AppHub> appHubData = new MutableLiveData<>();
    private final MutableLiveData<AppStyle> appStyleData = new MutableLiveData<>();
    private final MutableLiveData<AppPermissions> appPermissionsData = new MutableLiveData<>();
    /**
     * Set only when the tabs built from the server's menus differ from the bar items passed to
     * fetchAppConfig.
     */
    private final MutableLiveData<ArrayList<BottomTabItem>> bottomTabsData = new MutableLiveData<>();
    private final MutableLiveData<AppTermsOfService> termsOfServiceData = new MutableLiveData<>();
    private final MutableLiveData<NotificationChatCount> notificationCountData = new MutableLiveData<>();
    private final MutableLiveData<List<Message>> chatMessagesData = new MutableLiveData<>();
    private final MutableLiveData<List<Content>> milestonesData = new MutableLiveData<>();
    private final MutableLiveData<Content> todayWishData = new MutableLiveData<>();
    /**
     * Set to TRUE by onConfigStepDone and never reset here; because LiveData keeps its last value,
     * an observer that attaches later still receives that TRUE.
     */
    private final MutableLiveData<Boolean> refreshOverlayData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> styleAppliedData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> notificationRefresh = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errorData = new MutableLiveData<>();
    private final MutableLiveData<Throwable> permissionsErrorData = new MutableLiveData<>();
    private final MutableLiveData<Throwable> milestonesErrorData = new MutableLiveData<>();
    private final MutableLiveData<Throwable> todayWishErrorData = new MutableLiveData<>();

    /**
     * Collects every subscription started here so that onCleared can drop them all at once;
     * results that arrive after that are no longer delivered.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Used both to cache the menus as text and to compare options and tab lists by their JSON
     * form, so two values count as equal exactly when they serialize to the same string.
     */
    private final Gson gson = new Gson();
    /**
     * Kept in a field because removeObserver in onCleared needs the same instance that
     * observeForever registered; the lambda ignores the posted value, so TRUE, FALSE or null each
     * trigger a refresh.
     */
    private final Observer<Boolean> notificationRefreshObserver = refresh -> refreshNotificationCount();

    /**
     * One flag per fetchAppConfig step. Each is set true before its request starts and false in
     * that request's doFinally, and onConfigStepDone fires only when all three are false.
     */
    private boolean styleLoading;
    private boolean optionsLoading;
    private boolean tabsLoading;
    private boolean milestoneEnabled;
    private boolean spotlightEnabled;
    private int hubId;

    public DashboardViewModel(Application application) {
        super(application);
        // observeForever has no lifecycle owner, so this registration lasts until onCleared
        // removes it; LiveData requires this call on the main thread.
        notificationRefresh.observeForever(notificationRefreshObserver);
    }

    /** Hub, terms of service and notification count; shows the greeting loader meanwhile. */
    public void fetchInitialData() {
        // The hub request has no loading-state hooks; only the terms request below drives the
        // loader.
        loadDashboardData(AppConfig.getDomain(getApplication()));
        // The loader is set to LOADING when this request is subscribed and to LOADING_COMPLETED in
        // doFinally, so it clears on success and on failure alike; a failure is wrapped as an
        // ApiException of type ERROR_LOG and posted to errorData.
        disposables.add(ApiClient.getInstance().getTermsOfService()
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(termsOfServiceData::setValue, e -> errorData.setValue(new ApiException(e, ErrorType.ERROR_LOG))));
        // Runs in parallel with the two requests above and does not wait for them.
        refreshNotificationCount();
    }

    /** Reloads everything fetchInitialData loads. */
    public void refreshDashboard() {
        // Each call adds new subscriptions without disposing the earlier ones, so overlapping
        // refreshes can all deliver results.
        fetchInitialData();
    }

    /**
     * Style, options and the menu. The menus that carry a feature type become the bottom tabs; they are posted only
     * when they differ from the bar's current items, and the options only when they changed, so the dashboard's
     * refetch after new options does not rebuild an unchanged bar.
     */
    public void fetchAppConfig(Activity activity, List<BottomTabItem> items) {
        // All three flags are true before any request is subscribed, so the isStyleLoading,
        // isOptionsLoading and isTabsLoading getters read true from the moment this method
        // returns.
        styleLoading = true;
        optionsLoading = true;
        tabsLoading = true;
        disposables.add(ApiClient.getInstance().getAppStyle()
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    // doFinally runs after success, error or disposal, so a failed style request
                    // still clears its flag and lets the overlay chain go on; style failures are
                    // posted to permissionsErrorData rather than errorData.
                    styleLoading = false;
                    onConfigStepDone();
                })
                .subscribe(appStyleData::setValue, e -> permissionsErrorData.setValue(new ApiException(e, ErrorType.ERROR_LOG))));
        disposables.add(ApiClient.getInstance().getUserAppPermission()
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    optionsLoading = false;
                    onConfigStepDone();
                })
                .subscribe(options -> {
                    // On the first call the stored value is null, which Gson writes as "null", so
                    // the first options differ and are posted; a later response that serializes
                    // identically is dropped and observers are not called.
                    if (!gson.toJson(options).equals(gson.toJson(appPermissionsData.getValue()))) {
                        appPermissionsData.setValue(options);
                    }
                }, e -> permissionsErrorData.setValue(new ApiException(e, ErrorType.ERROR_LOG))));
        // The bar's items are serialized now, at call time, so later changes to that list do not
        // affect the comparison. A null list counts as empty, so a menu with no feature-typed
        // entries yields [] and posts nothing.
        String shownTabs = gson.toJson(items == null ? new ArrayList<BottomTabItem>() : items);
        disposables.add(ApiClient.getInstance().getAppMenu()
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    tabsLoading = false;
                    onConfigStepDone();
                })
                .subscribe(menus -> {
                    // The full menu list, tabs and non-tabs alike, is cached under KEY_APP_MENUS
                    // on every successful response, before the tab comparison and whatever its
                    // outcome.
                    NewPreferenceHelper.putString(getApplication(), AppHelper.KEY_APP_MENUS, gson.toJson(menus));
                    ArrayList<BottomTabItem> tabs = toTabs(menus);
                    // Example: the bar shows two tabs and the server's menus map to the same two
                    // tabs with identical fields, so the strings match and nothing is posted; a
                    // renamed title changes the JSON and the new list is set.
                    if (!gson.toJson(tabs).equals(shownTabs)) {
                        bottomTabsData.setValue(tabs);
                    }
                }, e -> errorData.setValue(new ApiException(e, ErrorType.ERROR_LOG))));
    }

    /** The menus that open a bottom tab, in the server's order. */
    static ArrayList<BottomTabItem> toTabs(List<AppMenu> menus) {
        // Builds a new list on each call and only reads the menus it is given.
        ArrayList<BottomTabItem> tabs = new ArrayList<>();
        for (AppMenu menu : menus) {
            // Only a null feature type excludes an entry, so featureType 0 still becomes a tab.
            // Example: menus A (type 0), B (null) and C (type 3) give tabs A and C, in that order.
            if (menu.getFeatureType() != null) {
                BottomTabItem tab = new BottomTabItem();
                tab.setFeatureType(menu.getFeatureType());
                tab.setTitle(menu.getTitle());
                tab.setIcon(menu.getIcon());
                tabs.add(tab);
            }
        }
        return tabs;
    }

    private void onConfigStepDone() {
        // Called from each of the three doFinally blocks on the main thread. Only the last step to
        // finish sees all flags false, so one fetchAppConfig round normally posts TRUE once,
        // whether its steps succeeded or failed.
        if (!styleLoading && !optionsLoading && !tabsLoading) {
            refreshOverlayData.setValue(Boolean.TRUE);
        }
    }

    /** The id of the hub (company) the dashboard shows, as saved with the access key. */
    public void setHubId(int hubId) {
        this.hubId = hubId;
    }

    /**
     * Loads the hub of the given domain. Observers of getAppHubData() still see the previous
     * hub's feature access through wasMilestoneEnabled / wasSpotlightEnabled.
     */
    public void loadDashboardData(String hubDomain) {
        disposables.add(ApiClient.getInstance().getAppHubAPICall(hubDomain)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hub -> {
                    // The hub is set before the two flags below are updated, and setValue calls
                    // active observers synchronously, so an observer that reads
                    // wasMilestoneEnabled inside its callback gets the previous hub's value.
                    appHubData.setValue(hub);
                    // A missing featureAccess block turns both features off rather than keeping
                    // their previous values.
                    milestoneEnabled = hub.getFeatureAccess() != null && hub.getFeatureAccess().isMilestoneEnabled();
                    spotlightEnabled = hub.getFeatureAccess() != null && hub.getFeatureAccess().isSpotlightEnabled();
                }, e -> errorData.setValue(new ApiException(e, ErrorType.ERROR_LOG))));
    }

    /** Failures are only logged: the badge keeps its last count. */
    public void refreshNotificationCount() {
        // Each call starts a new request, so repeated notificationRefresh posts can have several
        // requests in flight; each success replaces the stored count.
        disposables.add(ApiClient.getInstance().getNotificationCount()
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notificationCountData::setValue, Utilities::Log));
    }

    /** Today's milestones (birthdays, anniversaries...) to wish for. */
    public void fetchMilestones() {
        // The false argument is passed unchanged to getMilestoneWishes; failures go to
        // milestonesErrorData, not errorData.
        disposables.add(ApiClient.getInstance().getMilestoneWishes(false)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(milestonesData::setValue, e -> milestonesErrorData.setValue(new ApiException(e, ErrorType.ERROR_LOG))));
    }

    /** One milestone opened from a notification, shown as today's wish. */
    public void fetchMilestoneDetails(String milestoneKey) {
        Map<String, Object> params = new HashMap<>();
        // The only query parameter sent; milestoneKey travels separately as the call's first
        // argument.
        params.put("fromNotification", true);
        disposables.add(ApiClient.getInstance().getMilestoneDetails(milestoneKey, params)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(todayWishData::setValue, e -> todayWishErrorData.setValue(new ApiException(e, ErrorType.ERROR_LOG))));
    }

    /**
     * These three getters read plain fields that are true from the start of fetchAppConfig until
     * the matching request ends; before the first call, all three are false.
     */
    public boolean isStyleLoading() {
        return styleLoading;
    }

    public boolean isOptionsLoading() {
        return optionsLoading;
    }

    public boolean isTabsLoading() {
        return tabsLoading;
    }

    /**
     * These report the flags of the last hub that loaded successfully; both are false until the
     * first hub arrives, or when that hub has no featureAccess.
     */
    public boolean wasMilestoneEnabled() {
        return milestoneEnabled;
    }

    public boolean wasSpotlightEnabled() {
        return spotlightEnabled;
    }

    public MutableLiveData<AppHub> getAppHubData() {
        return appHubData;
    }

    public MutableLiveData<AppStyle> getAppStyleData() {
        return appStyleData;
    }

    public MutableLiveData<AppPermissions> getAppPermissionsData() {
        return appPermissionsData;
    }

    public MutableLiveData<ArrayList<BottomTabItem>> getBottomTabsData() {
        return bottomTabsData;
    }

    public MutableLiveData<AppTermsOfService> getTermsOfServiceData() {
        return termsOfServiceData;
    }

    public MutableLiveData<NotificationChatCount> getNotificationCountData() {
        return notificationCountData;
    }

    /** Chat rooms with their unread counts, for the chat tab badge. */
    public MutableLiveData<List<Message>> getChatMessagesData() {
        return chatMessagesData;
    }

    public MutableLiveData<List<Content>> getMilestonesData() {
        return milestonesData;
    }

    public MutableLiveData<Content> getTodayWishData() {
        return todayWishData;
    }

    /**
     * Exposes the loadingState inherited from the parent class, the one fetchInitialData sets
     * around the terms request.
     */
    public MutableLiveData<LoadingState> getLoadingStateData() {
        return loadingState;
    }

    public MutableLiveData<Boolean> getRefreshOverlayData() {
        return refreshOverlayData;
    }

    /** Set by the dashboard once a new style is applied; its fragments recolour on it. */
    public MutableLiveData<Boolean> getStyleAppliedData() {
        return styleAppliedData;
    }

    /** A TRUE posted here refreshes the notification count. */
    public MutableLiveData<Boolean> getNotificationRefresh() {
        return notificationRefresh;
    }

    /** The connectivity flag BaseActivity posts on every network change. */
    public MutableLiveData<Boolean> getNetworkChanged() {
        // Returns the parent's completed LiveData under this name; no method in this class sets
        // it.
        return completed;
    }

    public MutableLiveData<Throwable> getErrorData() {
        return errorData;
    }

    public MutableLiveData<Throwable> getPermissionsErrorData() {
        return permissionsErrorData;
    }

    public MutableLiveData<Throwable> getMilestonesErrorData() {
        return milestonesErrorData;
    }

    public MutableLiveData<Throwable> getTodayWishErrorData() {
        return todayWishErrorData;
    }

    @Override
    protected void onCleared() {
        // Stops later notificationRefresh posts from starting new count requests. clear then
        // disposes every pending request, which also runs the doFinally blocks of any
        // fetchAppConfig steps still running.
        notificationRefresh.removeObserver(notificationRefreshObserver);
        disposables.clear();
    }
}
