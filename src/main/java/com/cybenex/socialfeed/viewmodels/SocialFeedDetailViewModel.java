/*
 * Backs one post's detail screen: loadFeedDetails fetches the post, and toggleLike, setBookmark,
 * flagFeed and deleteFeed each send one request and publish the server's answer to their own
 * LiveData. Every request runs on the io scheduler, delivers on the main thread, and sends
 * failures to the single error LiveData as an ApiException: ERROR_VIEW for the page load,
 * ERROR_TOAST for the actions. The inherited loadingState is one value shared by all calls, so it
 * shows the latest start or end rather than how many calls are in flight. onCleared disposes every
 * pending request at once.
 */
package com.cybenex.socialfeed.viewmodels;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Request.BookmarkRequest;
import com.cybenex.content.new_models.Request.FlagRequest;
import com.cybenex.content.new_models.Request.LikeRequest;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import java.util.Map;

import errors.ApiException;
import errors.ErrorType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import viewmodels.ApiResults;

/**
 * SocialFeedDetailFragment's view model: one social post (with the origin parameters the screen
 * passes), liking, bookmarking, flagging and deleting it. The page load reports LOADING, the
 * actions CIRCULAR_LOADING.
 */
public class SocialFeedDetailViewModel extends InteractionViewModel {

    /**
     * Holds the whole response wrapper from ApiResults.success, unlike the action results below,
     * which hold a SocialFeedDataModel mapped by ApiResults.data.
     */
    private final MutableLiveData<BaseModel<SocialFeedDataModel>> feedDetails = new MutableLiveData<>();
    private final MutableLiveData<SocialFeedDataModel> likeResult = new MutableLiveData<>();
    private final MutableLiveData<SocialFeedDataModel> bookmarkResult = new MutableLiveData<>();
    /**
     * Receives flagFeed's result; no other call writes here.
     */
    private final MutableLiveData<SocialFeedDataModel> feedUpdate = new MutableLiveData<>();
    private final MutableLiveData<SocialFeedDataModel> deleteResult = new MutableLiveData<>();
    private final MutableLiveData<Throwable> error = new MutableLiveData<>();
    /**
     * Every request is added here so onCleared can cancel them together; cancelled requests still
     * run their doFinally.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public SocialFeedDetailViewModel(Application application) {
        super(application);
    }

    /**
     * Params go to the request unchanged; each call adds a fresh subscription without cancelling
     * an earlier load.
     */
    public void loadFeedDetails(String feedId, Map<String, String> params) {
        disposables.add(ApiClient.getInstance().getSocialFeedDetails(feedId, params)
                .map(ApiResults::success)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(feedDetails::setValue, e -> error.setValue(new ApiException(e, ErrorType.ERROR_VIEW))));
    }

    /** like: the new state; the post's likeInProgress is cleared when the call ends. */
    public void toggleLike(SocialFeedDataModel feed, boolean like) {
        LikeRequest request = new LikeRequest();
        request.setLike(like);
        // Unlike the other actions, liking never touches loadingState, so no spinner shows; the
        // flag reset in doFinally runs on success, failure and disposal alike, so a failed or
        // cancelled like does not leave it set.
        disposables.add(ApiClient.getInstance().likeSocialFeed(feed.getId(), request)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> feed.setLikeInProgress(false))
                .subscribe(likeResult::setValue, e -> error.setValue(new ApiException(e, ErrorType.ERROR_TOAST))));
    }

    /**
     * bookmark is the state to send; the post object is only read for its id, and just
     * bookmarkResult receives the server's answer.
     */
    public void setBookmark(SocialFeedDataModel feed, boolean bookmark) {
        BookmarkRequest request = new BookmarkRequest();
        request.setBookmark(bookmark);
        disposables.add(ApiClient.getInstance().saveBookmarkSocial(feed.getId(), request)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.CIRCULAR_LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.CIRCULAR_LOADING_COMPLETED))
                .subscribe(bookmarkResult::setValue, e -> error.setValue(new ApiException(e, ErrorType.ERROR_TOAST))));
    }

    /** The flagged post comes back on getFeedUpdate. */
    public void flagFeed(String reason, int feedId) {
        FlagRequest request = new FlagRequest();
        request.setReason(reason);
        // Always true: this method can only flag, so there is no way to unflag through it.
        request.setFlag(true);
        // The id comes in directly as an int, whereas the other actions read it from the post.
        disposables.add(ApiClient.getInstance().socialFeedFlag(feedId, request)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.CIRCULAR_LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.CIRCULAR_LOADING_COMPLETED))
                .subscribe(feedUpdate::setValue, e -> error.setValue(new ApiException(e, ErrorType.ERROR_TOAST))));
    }

    public void deleteFeed(SocialFeedDataModel feed) {
        // Publishes the server's reply, not the passed post, to deleteResult.
        disposables.add(ApiClient.getInstance().deleteSocialPost(feed.getId())
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.CIRCULAR_LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.CIRCULAR_LOADING_COMPLETED))
                .subscribe(deleteResult::setValue, e -> error.setValue(new ApiException(e, ErrorType.ERROR_TOAST))));
    }

    public MutableLiveData<BaseModel<SocialFeedDataModel>> getFeedDetails() {
        return feedDetails;
    }

    public MutableLiveData<SocialFeedDataModel> getLikeResult() {
        return likeResult;
    }

    public MutableLiveData<SocialFeedDataModel> getBookmarkResult() {
        return bookmarkResult;
    }

    public MutableLiveData<SocialFeedDataModel> getFeedUpdate() {
        return feedUpdate;
    }

    public MutableLiveData<SocialFeedDataModel> getDeleteResult() {
        return deleteResult;
    }

    public MutableLiveData<Throwable> getError() {
        return error;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    @Override
    protected void onCleared() {
        // Disposing runs each pending request's doFinally, so a cancelled like still clears
        // likeInProgress.
        disposables.clear();
    }
}
