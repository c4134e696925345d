/*
 * Loads the social channels a page at a time: each loadChannels call fetches on the io scheduler,
 * switches to the main thread, and publishes the page to channels or a wrapped failure to error.
 * Around each request the inherited loadingState goes from LOADING to LOADING_COMPLETED, and
 * loadMore records whether the latest page had entries, which canLoadMore reports. All
 * subscriptions sit in one CompositeDisposable that onCleared empties.
 */
package com.cybenex.socialfeed.viewmodels;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.SocialChannelModel;

import java.util.ArrayList;
import java.util.HashMap;

import errors.ApiException;
import errors.ErrorType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import viewmodels.ApiResults;

/** SocialChannelPickActivity's view model: the social channels the user may post in, page by page. */
public class SocialChannelViewModel extends InteractionViewModel {

    private final MutableLiveData<BaseModel<ArrayList<SocialChannelModel>>> channels = new MutableLiveData<>();
    private final MutableLiveData<Throwable> error = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * False until a page with entries arrives; an empty, missing or failed page turns it back to
     * false.
     */
    private boolean loadMore;

    public SocialChannelViewModel(Application application) {
        super(application);
    }

    public void loadChannels(HashMap<String, Object> queryParams) {
        // doFinally runs after success, failure or disposal, so the loading state is closed
        // whichever way the request ends.
        disposables.add(ApiClient.getInstance().getSocialChannelsList(queryParams)
                .map(ApiResults::success)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(result -> {
                    // E.g. a page of 10 channels sets true, while an empty list or null data sets
                    // false.
                    loadMore = result.getData() != null && !result.getData().isEmpty();
                    channels.setValue(result);
                }, e -> {
                    loadMore = false;
                    error.setValue(new ApiException(e, ErrorType.ERROR_VIEW));
                }));
    }

    public boolean canLoadMore() {
        return loadMore;
    }

    public MutableLiveData<BaseModel<ArrayList<SocialChannelModel>>> getChannels() {
        return channels;
    }

    public MutableLiveData<Throwable> getError() {
        return error;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
