/*
 * Each public method builds one API request and hands it to run. run unwraps the response body,
 * performs the call on an IO thread, switches back to the main thread and writes the result into
 * the LiveData that method owns. The loading state and error LiveData are inherited from
 * InteractionViewModel and are shared by every request here. contentType is remembered from the
 * last detail or public load, so updateApprovalStatus can choose between the recognition and feed
 * endpoints; call one of those loads first. onCleared disposes whatever is still pending.
 */
package app.content.vm;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Attendee;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.content.new_models.Request.AcknowledgeRequest;
import com.cybenex.content.new_models.Request.BookmarkRequest;
import com.cybenex.content.new_models.Request.FlagRequest;
import com.cybenex.content.new_models.Request.LikeRequest;
import com.cybenex.content.new_models.Request.RsvpRequest;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import errors.ApiException;
import errors.ErrorType;

import resources.AppConfig;
import viewmodels.ApiResults;

/**
 * Loads one content item (post, event, recognition) and runs its actions: like, bookmark,
 * acknowledge, share link, flag, RSVP, approval and QR-code lookup. Page loads report LOADING,
 * small actions CIRCULAR_LOADING; every failure goes to getErrorState().
 */
public class SocialFeedViewModel extends InteractionViewModel {

    /** Content type of recognitions; they have their own detail, approval and status calls. */
    private static final int TYPE_RECOGNITION = 7;

    private final MutableLiveData<Content> contentDetail = new MutableLiveData<>();
    private final MutableLiveData<Content> publicContentDetail = new MutableLiveData<>();
    private final MutableLiveData<Content> approvalContentDetail = new MutableLiveData<>();
    private final MutableLiveData<Content> likeResult = new MutableLiveData<>();
    private final MutableLiveData<Content> bookmarkResult = new MutableLiveData<>();
    private final MutableLiveData<Content> acknowledgeResult = new MutableLiveData<>();
    private final MutableLiveData<Content> flagResult = new MutableLiveData<>();
    private final MutableLiveData<Attendee> attendeeResult = new MutableLiveData<>();
    private final MutableLiveData<ExternalShare> shareResult = new MutableLiveData<>();

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Stays -1 until a load sets it; with -1, updateApprovalStatus uses the feed endpoint, because
     * only 7 selects recognitions.
     */
    private int contentType = -1;

    public SocialFeedViewModel(Application application) {
        super(application);
    }

    private static ApiClient api() {
        return ApiClient.getInstance();
    }

    /** With approval TRUE the reviewer's approval view of the item is loaded. */
    public void loadContentDetail(int contentType, String id, Map<String, String> params, Boolean approval) {
        this.contentType = contentType;
        Observable<BaseModel<Content>> call;
        // Boolean.TRUE.equals treats a null approval as false. There are four cases: with
        // approval, type 7 uses recognitionFeedApproval and any other type uses
        // contentFeedApproval; without approval, type 7 uses getRecognitionDetails and others use
        // getFeedDetails. params are sent only on the non-approval path.
        if (Boolean.TRUE.equals(approval)) {
            call = contentType == TYPE_RECOGNITION ? api().recognitionFeedApproval(id) : api().contentFeedApproval(id);
        } else {
            call = contentType == TYPE_RECOGNITION ? api().getRecognitionDetails(id, params) : api().getFeedDetails(id, params);
        }
        run(call, LoadingState.LOADING, LoadingState.LOADING_COMPLETED, ErrorType.ERROR_VIEW, contentDetail::setValue);
    }

    /** Public (signed-out) content, by uuid. */
    public void loadPublicContent(int contentType, String uuid) {
        // Stored even though the public call does not use it, so a later updateApprovalStatus
        // follows this item's type.
        this.contentType = contentType;
        run(api().getPublicPostDetails(uuid, AppConfig.getTenant(getApplication())),
                LoadingState.LOADING, LoadingState.LOADING_COMPLETED, ErrorType.ERROR_VIEW, publicContentDetail::setValue);
    }

    /** Toggles the like of the item. */
    public void likeContent(Content content) {
        LikeRequest request = new LikeRequest();
        // Sends the opposite of the current state: an item with isLiked true gives a request with
        // like false. The passed Content is not changed here; the server's copy arrives in
        // getLikeResult.
        request.setLike(!content.isLiked());
        run(api().likeFeed(content.getId(), request), LoadingState.CIRCULAR_LOADING,
                LoadingState.CIRCULAR_LOADING_COMPLETED, ErrorType.ERROR_TOAST, likeResult::setValue);
    }

    /** Toggles the bookmark of the item. */
    public void bookmarkContent(Content content) {
        BookmarkRequest request = new BookmarkRequest();
        // Same toggle as likeContent: an item with isBookmarked false gives a request with
        // bookmark true.
        request.setBookmark(!content.isBookmarked());
        run(api().saveBookmarkContent(content.getId(), request), LoadingState.CIRCULAR_LOADING,
                LoadingState.CIRCULAR_LOADING_COMPLETED, ErrorType.ERROR_TOAST, bookmarkResult::setValue);
    }

    public void acknowledgeContent(Content content) {
        AcknowledgeRequest request = new AcknowledgeRequest();
        // Acknowledging only ever sends true. Unlike like, bookmark, share, flag and RSVP, it
        // reports the full-screen LOADING state.
        request.setAcknowledged(true);
        run(api().acknowledgeContent(content.getId(), request), LoadingState.LOADING,
                LoadingState.LOADING_COMPLETED, ErrorType.ERROR_TOAST, acknowledgeResult::setValue);
    }

    /** Asks the server for the item's external share link. */
    public void fetchShareLink(int id) {
        run(api().shareContentExternally(id), LoadingState.CIRCULAR_LOADING,
                LoadingState.CIRCULAR_LOADING_COMPLETED, ErrorType.ERROR_TOAST, shareResult::setValue);
    }

    /** type is the report type of the flag dialog (0 for content); flag/{id} takes only the reason. */
    public void flagContent(int id, String reason, int type) {
        FlagRequest request = new FlagRequest();
        request.setReason(reason);
        request.setFlag(true);
        run(api().contentFlag(id, request), LoadingState.CIRCULAR_LOADING,
                LoadingState.CIRCULAR_LOADING_COMPLETED, ErrorType.ERROR_TOAST, flagResult::setValue);
    }

    /** status is the chosen RSVP answer; guestCount the guests brought along. */
    public void updateRsvp(int eventId, int status, int guestCount) {
        RsvpRequest request = new RsvpRequest();
        request.setStatus(status);
        request.setGuestCount(guestCount);
        run(api().rsvpToEvent(eventId, request), LoadingState.CIRCULAR_LOADING,
                LoadingState.CIRCULAR_LOADING_COMPLETED, ErrorType.ERROR_TOAST, attendeeResult::setValue);
    }

    /** Approves or rejects the item loaded last; the refreshed item goes to getApprovalContentDetail. */
    public void updateApprovalStatus(int contentId, int status) {
        // The endpoint is chosen from contentType of the last load, not from contentId. After
        // loading a type-7 recognition, updateRecognition is called with the id as a string;
        // otherwise updateFeedStatus is called with the int id.
        Observable<BaseModel<Content>> call = contentType == TYPE_RECOGNITION
                ? api().updateRecognition(String.valueOf(contentId), status)
                : api().updateFeedStatus(contentId, status);
        run(call, LoadingState.LOADING, LoadingState.LOADING_COMPLETED, ErrorType.ERROR_TOAST, approvalContentDetail::setValue);
    }

    /** Looks up the content behind a scanned code that is not a deep link. */
    public void submitScanCode(String code, String origin) {
        // Writes into the same contentDetail LiveData as loadContentDetail, so observers of
        // getContentDetail also receive scanned content.
        run(api().getProductDetailsByBarcode(code, origin), LoadingState.LOADING,
                LoadingState.LOADING_COMPLETED, ErrorType.ERROR_TOAST, contentDetail::setValue);
    }

    /**
     * Every request goes through here. start is set on the calling thread when the call is
     * subscribed. end is set through doFinally after success, error or disposal, so the loading
     * state is closed on every path. Failures are wrapped in ApiException carrying the errorType
     * each caller passes (ERROR_VIEW or ERROR_TOAST) and are written to the inherited loadError.
     */
    private <T> void run(Observable<BaseModel<T>> call, LoadingState start, LoadingState end,
                         ErrorType errorType, Consumer<T> onResult) {
        disposables.add(call
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(start))
                .doFinally(() -> loadingState.setValue(end))
                .subscribe(onResult, e -> loadError.setValue(new ApiException(e, errorType))));
    }

    public MutableLiveData<Content> getContentDetail() {
        return contentDetail;
    }

    public MutableLiveData<Content> getPublicContentDetail() {
        return publicContentDetail;
    }

    public MutableLiveData<Content> getApprovalContentDetail() {
        return approvalContentDetail;
    }

    public MutableLiveData<Content> getLikeResult() {
        return likeResult;
    }

    public MutableLiveData<Content> getBookmarkResult() {
        return bookmarkResult;
    }

    public MutableLiveData<Content> getAcknowledgeResult() {
        return acknowledgeResult;
    }

    public MutableLiveData<Content> getFlagResult() {
        return flagResult;
    }

    public MutableLiveData<Attendee> getAttendeeResult() {
        return attendeeResult;
    }

    public MutableLiveData<ExternalShare> getShareResult() {
        return shareResult;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    /**
     * Exposes the inherited loadError that run fills.
     */
    public MutableLiveData<Throwable> getErrorState() {
        return loadError;
    }

    @Override
    protected void onCleared() {
        // Disposing here cancels requests still in flight, so no result or error callback runs
        // after the view model is cleared.
        disposables.clear();
    }
}
