/*
 * Runs the network calls behind a post editor through ApiClient and publishes their results in
 * MutableLiveData fields for the screen to observe. Creating and editing share one pipeline. It
 * updates the inherited loadingState, then sets status and feedResult on success, or status and
 * errorData on failure. Channel listing has its own loading and error fields, while user search
 * and link preview report errors only through the inherited errorLog. Every subscription is held
 * in one CompositeDisposable that onCleared empties, so calls still running when the model is
 * cleared deliver nothing.
 */
package com.cybenex.socialfeed.viewmodels;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.newmodels.PostFeedRequestModel;
import com.cybenex.socialfeed.newmodels.UrlPreview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import errors.ApiException;
import errors.ErrorType;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import viewmodels.ApiResults;

/**
 * PostFeedActivityNew's view model: creating or editing a social post, the channels the user can
 * post in, the people to mention, and the preview of a pasted link. getStatus tells whether the
 * last create/update succeeded.
 */
public class PostFeedViewModel extends InteractionViewModel {

    private final MutableLiveData<BaseModel<SocialFeedDataModel>> feedResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> status = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errorData = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<SocialChannelModel>> channels = new MutableLiveData<>();
    private final MutableLiveData<LoadingState> channelLoadingState = new MutableLiveData<>();
    private final MutableLiveData<Throwable> channelError = new MutableLiveData<>();
    private final MutableLiveData<List<UserData>> userList = new MutableLiveData<>();
    private final MutableLiveData<UrlPreview> urlPreview = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set by the latest finished searchUsers call; false until the first one finishes.
     */
    private boolean moreUsers;

    public PostFeedViewModel(Application application) {
        super(application);
    }

    public void createFeed(PostFeedRequestModel request) {
        send(ApiClient.getInstance().createSocialFeedPost(request));
    }

    public void updateFeed(int feedId, PostFeedRequestModel request) {
        send(ApiClient.getInstance().editSocialFeedPost(feedId, request));
    }

    private void send(Observable<BaseModel<SocialFeedDataModel>> call) {
        // Work runs on the io scheduler, and results come back on the main thread, where
        // LiveData.setValue must be called. doOnSubscribe runs on the caller's thread, so
        // createFeed and updateFeed must themselves be called on the main thread. doFinally also
        // fires when onCleared disposes the call, which leaves loadingState at LOADING_COMPLETED.
        disposables.add(call
                .map(ApiResults::success)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(result -> {
                    // status is set first, so a status observer that reads
                    // getFeedResult().getValue() still sees the previous result.
                    status.setValue(true);
                    feedResult.setValue(result);
                }, e -> {
                    status.setValue(false);
                    // A failure leaves feedResult untouched and wraps the cause with ERROR_ALERT
                    // for errorData. Channel errors use ERROR_TOAST instead, and search or preview
                    // errors use ERROR_LOG.
                    errorData.setValue(new ApiException(e, ErrorType.ERROR_ALERT));
                }));
    }

    /** The channels the user may post in. */
    public void fetchChannels() {
        HashMap<String, Object> params = new HashMap<>();
        // Only offset 0 is ever requested here, with canPost true.
        params.put("offset", 0);
        params.put("canPost", true);
        disposables.add(ApiClient.getInstance().getSocialChannelsList(params)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> channelLoadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> channelLoadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(channels::setValue, e -> channelError.setValue(new ApiException(e, ErrorType.ERROR_TOAST))));
    }

    /** People to mention in a social post whose names start with the typed text. */
    public void searchUsers(String query, int page) {
        disposables.add(ApiClient.getInstance().getUserForSocialPost(query, page)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // Any non-empty page counts as having more. So after page 3 returns two users
                    // hasMoreUsers is true, and only an empty page 4 turns it false, while
                    // userList receives that empty list.
                    moreUsers = !list.isEmpty();
                    userList.setValue(list);
                }, e -> {
                    // A failed search also stops further paging through hasMoreUsers.
                    moreUsers = false;
                    errorLog.setValue(new ApiException(e, ErrorType.ERROR_LOG));
                }));
    }

    /**
     * No loading state is set. When calls overlap, urlPreview holds whichever response arrives
     * last, and searchUsers behaves the same way.
     */
    public void fetchUrlPreview(String url) {
        disposables.add(ApiClient.getInstance().getUrlMetaDetails(url)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(urlPreview::setValue, e -> errorLog.setValue(new ApiException(e, ErrorType.ERROR_LOG))));
    }

    public boolean hasMoreUsers() {
        return moreUsers;
    }

    public MutableLiveData<BaseModel<SocialFeedDataModel>> getFeedResult() {
        return feedResult;
    }

    /**
     * Holds null until the first create or update finishes.
     */
    public MutableLiveData<Boolean> getStatus() {
        return status;
    }

    public MutableLiveData<Throwable> getErrorData() {
        return errorData;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public MutableLiveData<ArrayList<SocialChannelModel>> getChannels() {
        return channels;
    }

    public MutableLiveData<LoadingState> getChannelLoadingState() {
        return channelLoadingState;
    }

    public MutableLiveData<Throwable> getChannelError() {
        return channelError;
    }

    public MutableLiveData<List<UserData>> getUserList() {
        return userList;
    }

    public MutableLiveData<UrlPreview> getUrlPreview() {
        return urlPreview;
    }

    @Override
    protected void onCleared() {
        // clear disposes every running call but keeps the container usable.
        disposables.clear();
    }
}
