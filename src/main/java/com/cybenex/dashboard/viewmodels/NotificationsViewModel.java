/*
 * Fetches what a notification or deep link opens, either campaign details or a menu item, and
 * posts it to the matching LiveData on the main thread. Each loader builds its API call and hands
 * it, with a setter, to run. run handles threading, loading states and errors. Both campaign
 * loaders post to the same notificationDetails.
 */
package com.cybenex.dashboard.viewmodels;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.dashboard.newmodels.notificationmodels.NotificationDetails;
import com.cybenex.preferences.NewPreferenceHelper;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import errors.ApiException;
import errors.ErrorType;

import viewmodels.ApiResults;

/**
 * Loads what a campaign notification or a menu deep link opens: the campaign's details or the
 * menu item, for the signed-in user.
 */
public class NotificationsViewModel extends AndroidViewModel {

    private final MutableLiveData<NotificationDetails> notificationDetails = new MutableLiveData<>();
    private final MutableLiveData<AppMenu> menuState = new MutableLiveData<>();
    private final MutableLiveData<LoadingState> loadingState = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errorState = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public NotificationsViewModel(Application application) {
        super(application);
    }

    /** The campaign a tracked push notification belongs to; trackingCode is not sent. */
    public void loadCampaign(int campaignTrackId, String trackingCode) {
        run(ApiClient.getInstance().getNotificationFeedDetails(campaignTrackId, 0), notificationDetails::setValue);
    }

    /** A campaign opened from a deep link, by uuid; the link's payload, if any, goes along. */
    public void loadDeepLinkCampaign(String uuid, String payload) {
        // An empty or null payload is left out, so the request then carries no payload parameter
        // at all rather than an empty one.
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(payload)) {
            params.put("payload", payload);
        }
        run(ApiClient.getInstance().getCampaigns(uuid, 0, params), notificationDetails::setValue);
    }

    /** A menu item opened from a deep link, by uuid. */
    public void loadMenu(String uuid) {
        run(ApiClient.getInstance().getMenuDetailsFromUUID(uuid), menuState::setValue);
    }

    /**
     * Generic over the response body: ApiResults.data unwraps BaseModel<T>, and the T reaches
     * onResult on the main thread, so each caller picks only the endpoint and the setter. Failures
     * become alert-type ApiExceptions on errorState, and loading states bracket every call.
     */
    private <T> void run(Observable<BaseModel<T>> call, Consumer<T> onResult) {
        disposables.add(call
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(onResult, e -> errorState.setValue(new ApiException(e, ErrorType.ERROR_ALERT))));
    }

    /**
     * Looked up through NewPreferenceHelper on each call; this view model stores no user itself.
     */
    public UserData getUserData() {
        return NewPreferenceHelper.getUserData(getApplication());
    }

    public int getUserId() {
        return NewPreferenceHelper.getUserId(getApplication());
    }

    public MutableLiveData<NotificationDetails> getNotificationDetails() {
        return notificationDetails;
    }

    public MutableLiveData<AppMenu> getMenuState() {
        return menuState;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public MutableLiveData<Throwable> getErrorState() {
        return errorState;
    }

    @Override
    protected void onCleared() {
        // Disposes running loads so a late response cannot post after the view model is cleared.
        disposables.clear();
    }
}
