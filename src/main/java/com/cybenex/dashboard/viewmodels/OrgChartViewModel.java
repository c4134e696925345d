/*
 * Fetches the org chart in the background and posts it, with loading states around the call and a
 * view-type ApiException on failure. The user the chart centres on is fixed once at construction,
 * from the arguments the factory passes.
 */
package com.cybenex.dashboard.viewmodels;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.dashboard.newmodels.OrgChartModel;
import com.cybenex.preferences.NewPreferenceHelper;

import errors.ApiException;
import errors.ErrorType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import viewmodels.ApiResults;

/**
 * OrgChartFragment's view model: the org-chart page address, and the user the chart centres on
 * (the screen's extra_user_id, else the signed-in user).
 */
public class OrgChartViewModel extends InteractionViewModel {

    private final MutableLiveData<OrgChartModel> orgChart = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errors = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Fixed for the view model's lifetime; centring on another user needs a new view model.
     */
    private final int currentUserId;

    public OrgChartViewModel(Application application, Bundle arguments) {
        super(application);
        // The key must be present, not just non-zero. Arguments without extra_user_id fall back to
        // the stored user id, while a present key uses its int even when that is 0.
        currentUserId = arguments != null && arguments.containsKey("extra_user_id")
                ? arguments.getInt("extra_user_id")
                : NewPreferenceHelper.getUserId(application);
    }

    public void fetchOrgChart() {
        // Takes no user id, so the same chart request is made whichever user currentUserId names.
        disposables.add(ApiClient.getInstance().getOrgChartData()
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(orgChart::setValue, e -> errors.setValue(new ApiException(e, ErrorType.ERROR_VIEW))));
    }

    public int getCurrentUserId() {
        return currentUserId;
    }

    public MutableLiveData<OrgChartModel> getOrgChart() {
        return orgChart;
    }

    public MutableLiveData<Throwable> getErrors() {
        return errors;
    }

    public MutableLiveData<LoadingState> getState() {
        return loadingState;
    }

    @Override
    protected void onCleared() {
        // Disposes a pending fetch so it cannot post after clearing.
        disposables.clear();
    }
}
