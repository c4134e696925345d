/*
 * Decides at construction whether the survey screen already has its web link or must fetch it. A
 * non-empty link argument means no request; otherwise an interaction id argument starts a details
 * request whose link is posted to urlData. The request frames the inherited loadingState, and any
 * failure goes unwrapped to errorData. hasUrl is shared by the constructor, the request's success
 * and shouldUseToast(), so errors switch to toasts once a link is known.
 */
package viewmodel;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import errors.ErrorInfo;
import errors.ErrorType;

import resources.AppStrings;
import viewmodels.ApiResults;

/**
 * The web survey screen's state. When the screen is opened with an interaction id instead of a
 * link, the survey is fetched and its web link posted to getUrlData().
 */
public class SurveyViewModel extends InteractionViewModel {

    private final MutableLiveData<String> urlData = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errorData = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    private boolean hasUrl;

    public SurveyViewModel(Application application, Bundle arguments) {
        super(application);
        // A null argument bundle acts like an empty one: with no link and no id, hasUrl stays
        // false and nothing is loaded.
        Bundle args = arguments != null ? arguments : new Bundle();
        hasUrl = !TextUtils.isEmpty(args.getString("SELECTED_INTERACTION_WEBLINK"));
        if (!hasUrl && args.containsKey("extra_interaction_id")) {
            loadUrl(args.getInt("extra_interaction_id"));
        }
    }

    private void loadUrl(int interactionId) {
        // The id is sent as a string with an empty parameter map; ApiResults.data turns an
        // unsuccessful answer into an ErrorInfo before webLinkOf runs.
        disposables.add(ApiClient.getInstance().getInteractionDetails(String.valueOf(interactionId), new HashMap<>())
                .map(ApiResults::data)
                .map(this::webLinkOf)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(url -> {
                    // Set before posting, so an observer reacting to the URL already sees
                    // shouldUseToast() return true.
                    hasUrl = true;
                    urlData.setValue(url);
                }, errorData::setValue));
    }

    private String webLinkOf(InteractionDetailsModel model) throws ErrorInfo {
        // A null or empty link throws, so the no_data_found message reaches errorData as an
        // ERROR_VIEW error.
        if (TextUtils.isEmpty(model.getWebLink())) {
            throw new ErrorInfo(getApplication().getString(AppStrings.no_data_found), ErrorType.ERROR_VIEW);
        }
        return model.getWebLink();
    }

    /** Errors become toasts once a survey page is showing, full-screen errors before. */
    public boolean shouldUseToast() {
        return hasUrl;
    }

    public MutableLiveData<String> getUrlData() {
        return urlData;
    }

    public MutableLiveData<Throwable> getErrorData() {
        return errorData;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
