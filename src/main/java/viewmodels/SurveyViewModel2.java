/*
 * Runs one survey screen's calls and holds their results. The three load methods fetch the survey
 * by id, by survey and user, or by reference and key, and updateBookmark saves the bookmark flag.
 * Each call runs on the io scheduler and posts to LiveData on the main thread, so the screen
 * observes interactionDetails, bookmarkUpdates, loadingState and errors rather than reading return
 * values. All subscriptions share one CompositeDisposable, which onCleared empties. The
 * interaction field is apart from the loaded details: only the constructor and setInteraction
 * change it.
 */
package viewmodels;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Request.BookmarkRequest;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import errors.ApiException;
import errors.ErrorType;

/**
 * One survey's welcome and reportee screens: the survey handed over in the extras
 * (SURVEY_DATA_RESULT, LABEL), its full details from the server and its bookmark.
 * <p>
 * This is an AndroidViewModel, not an InteractionViewModel: BaseActivity opens every survey
 * posted to an InteractionViewModel, which would reopen these screens on each load.
 */
public class SurveyViewModel2 extends AndroidViewModel {

    private final MutableLiveData<InteractionDetailsModel> interactionDetails = new MutableLiveData<>();
    private final MutableLiveData<InteractionDetailsModel> bookmarkUpdates = new MutableLiveData<>();
    /**
     * LOADING when a load is subscribed, and LOADING_COMPLETED when it succeeds, fails or is
     * disposed; bookmark saves leave it alone.
     */
    private final MutableLiveData<LoadingState> loadingState = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errors = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final String toolbarTitle;
    private InteractionDetailsModel interaction;

    public SurveyViewModel2(Application application, Bundle extras) {
        super(application);
        // A null bundle becomes an empty one, so the title and the survey read as null instead of
        // throwing.
        Bundle args = extras != null ? extras : new Bundle();
        toolbarTitle = args.getString("LABEL");
        interaction = args.getParcelable("SURVEY_DATA_RESULT");
    }

    public void loadInteraction(int surveyId) {
        load(ApiClient.getInstance().surveyDetails(surveyId, new HashMap<>()));
    }

    /** The survey as submitted for another user (a reportee). */
    public void loadInteractionForUser(int surveyId, int userId) {
        load(ApiClient.getInstance().interactionDetailsApi(surveyId, userId));
    }

    /** A survey reached through a reference (shared link) and its access key. */
    public void loadInteractionByReference(int referenceId, String referenceKey) {
        // For example, reference 55 with key k1 calls getInteractionDetails("55", {key=k1}): the
        // id goes as a string and the key as a query parameter.
        Map<String, String> query = new HashMap<>();
        query.put("key", referenceKey);
        load(ApiClient.getInstance().getInteractionDetails(String.valueOf(referenceId), query));
    }

    /**
     * map(ApiResults::data) turns the BaseModel reply into the InteractionDetailsModel that is
     * posted. doOnSubscribe sits below subscribeOn, so it runs on the calling thread; callers must
     * therefore be on the main thread, where setValue is allowed. doFinally closes the loading
     * state after success, error or disposal.
     */
    private void load(Observable<BaseModel<InteractionDetailsModel>> call) {
        disposables.add(call
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(interactionDetails::setValue, e -> errors.setValue(new ApiException(e, ErrorType.ERROR_VIEW))));
    }

    /**
     * model must not be null, because its id is read at once. A failed save is tagged ERROR_TOAST,
     * while a failed load is tagged ERROR_VIEW.
     */
    public void updateBookmark(InteractionDetailsModel model, boolean bookmarked) {
        BookmarkRequest request = new BookmarkRequest();
        request.setBookmark(bookmarked);
        disposables.add(ApiClient.getInstance().saveBookmark(model.getId(), request)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bookmarkUpdates::setValue, e -> errors.setValue(new ApiException(e, ErrorType.ERROR_TOAST))));
    }

    public InteractionDetailsModel getInteraction() {
        return interaction;
    }

    public void setInteraction(InteractionDetailsModel interaction) {
        this.interaction = interaction;
    }

    public String getToolbarTitle() {
        return toolbarTitle;
    }

    public MutableLiveData<InteractionDetailsModel> getInteractionDetails() {
        return interactionDetails;
    }

    public MutableLiveData<InteractionDetailsModel> getBookmarkUpdates() {
        return bookmarkUpdates;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public MutableLiveData<Throwable> getErrors() {
        return errors;
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
