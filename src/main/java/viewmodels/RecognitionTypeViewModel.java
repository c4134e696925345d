/*
 * Keeps two paged lists of recognition templates, the full list and search results, each with its
 * own more-pages flag, plus the template picked for detail. The full list uses shimmer loading
 * states and reports failures on refreshErrors. Search has no loading state and reports failures
 * as toasts on errors. Selecting a template uses the plain loading states and reports failures as
 * alerts, also on errors. The full list and the selection both write the one inherited
 * loadingState, which getViewState() returns.
 */
package viewmodels;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.content.new_models.RecognitionTemplate;
import com.cybenex.deeplinking.DeepLinkType;

import java.util.List;

import errors.ApiException;
import errors.ErrorType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * RecognitionTypeActivity's view model: the recognition types the user can submit (paged), a
 * search over them, and the details of the chosen one (which opens the confirmation dialog).
 */
public class RecognitionTypeViewModel extends InteractionViewModel {

    /**
     * Sent as the third argument of every full-list request, next to the ALL filter value.
     */
    private static final int CAN_SUBMIT = 1;

    private final MutableLiveData<List<RecognitionTemplate>> recognitions = new MutableLiveData<>();
    private final MutableLiveData<List<RecognitionTemplate>> searchResults = new MutableLiveData<>();
    private final MutableLiveData<RecognitionTemplate> selection = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errors = new MutableLiveData<>();
    private final MutableLiveData<Throwable> refreshErrors = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean morePages;
    private boolean moreSearchPages;

    public RecognitionTypeViewModel(Application application) {
        super(application);
    }

    public void loadRecognitions(int page) {
        // Each page is posted on its own; the view model keeps no earlier pages.
        disposables.add(ApiClient.getInstance()
                .getRecognitionTypeList2(page, DeepLinkType.FilterType.ALL.getValue(), CAN_SUBMIT)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.SHIMMER_LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.SHIMMER_LOADING_COMPLETED))
                .subscribe(list -> {
                    // Example: page 5 coming back empty makes hasMorePages() false. A failure does
                    // the same, so paging stops until a later load returns items.
                    morePages = !list.isEmpty();
                    recognitions.setValue(list);
                }, e -> {
                    morePages = false;
                    refreshErrors.setValue(new ApiException(e, ErrorType.ERROR_VIEW));
                }));
    }

    public void search(int page, String query) {
        // Search pages are tracked apart from the full list, so a search ending with an empty page
        // does not stop full-list paging.
        disposables.add(ApiClient.getInstance()
                .getRecognitionTemplatesSearchList(page, DeepLinkType.FilterType.ALL.getValue(), query)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    moreSearchPages = !list.isEmpty();
                    searchResults.setValue(list);
                }, e -> {
                    moreSearchPages = false;
                    errors.setValue(new ApiException(e, ErrorType.ERROR_TOAST));
                }));
    }

    /** Loads the chosen type's details (its remaining count); the screen then asks to confirm. */
    public void selectTemplate(int templateId) {
        // The template id is sent to fetch its details, and the returned template is posted to
        // selection. An ERROR_ALERT failure lands on the same errors LiveData as search toasts.
        disposables.add(ApiClient.getInstance().getRecognitionCountAPI(templateId)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(selection::setValue, e -> errors.setValue(new ApiException(e, ErrorType.ERROR_ALERT))));
    }

    public boolean hasMorePages() {
        return morePages;
    }

    public boolean hasMoreSearchPages() {
        return moreSearchPages;
    }

    public MutableLiveData<List<RecognitionTemplate>> getRecognitions() {
        return recognitions;
    }

    public MutableLiveData<List<RecognitionTemplate>> getSearchResults() {
        return searchResults;
    }

    public MutableLiveData<RecognitionTemplate> getSelection() {
        return selection;
    }

    public MutableLiveData<LoadingState> getViewState() {
        return loadingState;
    }

    public MutableLiveData<Throwable> getErrors() {
        return errors;
    }

    public MutableLiveData<Throwable> getRefreshErrors() {
        return refreshErrors;
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
