/*
 * Fetches one page of recognition templates at a time and publishes the list, the loading state
 * and any error through LiveData for the sheet to observe. loadTemplates runs the request on an IO
 * thread and delivers the result on the main thread. It also records whether the page was
 * non-empty, so hasMorePages can tell the sheet whether to ask for another. Requests still pending
 * are disposed in onCleared.
 */
package app.content.vm;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import com.cybenex.content.new_models.RecognitionTemplate;

import java.util.List;

import errors.ApiException;
import errors.ErrorType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import viewmodels.ApiResults;

/** RecognitionTypeSheet's view model: the recognition types to filter by, page by page. */
public class RecognitionViewModel extends AndroidViewModel {

    private final MutableLiveData<List<RecognitionTemplate>> templates = new MutableLiveData<>();
    private final MutableLiveData<LoadingState> loadingState = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errors = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True after a non-empty page, and false after an empty page, after a failure, or before the
     * first load.
     */
    private boolean morePages;

    public RecognitionViewModel(Application application) {
        super(application);
    }

    /** type: the recognition-type query value (the sheet passes its pageSize field, 0 = all). */
    public void loadTemplates(int page, Integer type) {
        // LOADING is set on the calling thread when the request is subscribed, and
        // LiveData.setValue requires the main thread, so call this from the main thread.
        disposables.add(ApiClient.getInstance().getRecognitionTemplates(page, type)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(list -> {
                    morePages = !list.isEmpty();
                    templates.setValue(list);
                }, e -> {
                    morePages = false;
                    errors.setValue(new ApiException(e, ErrorType.ERROR_VIEW));
                }));
    }

    public boolean hasMorePages() {
        return morePages;
    }

    public MutableLiveData<List<RecognitionTemplate>> getTemplatesLiveData() {
        return templates;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errors;
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
