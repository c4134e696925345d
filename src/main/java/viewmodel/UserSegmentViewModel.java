/*
 * Loads one page of user segments at a time, optionally filtered by a search text, and posts each
 * page to segments. The request sets the inherited loadingState while it runs, and a failure
 * reaches errors wrapped as an ERROR_VIEW ApiException. morePages records whether the last page
 * had items, so the screen knows when to stop asking.
 */
package viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import java.util.HashMap;
import java.util.List;

import errors.ApiException;
import errors.ErrorType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import com.cybenex.content.adminOption.UserSegment;
import viewmodels.ApiResults;

/** UserSegmentActivity's view model: the user segments, page by page, optionally searched. */
public class UserSegmentViewModel extends InteractionViewModel {

    private final MutableLiveData<List<UserSegment>> segments = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errors = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private boolean morePages;

    public UserSegmentViewModel(Application application) {
        super(application);
    }

    public void loadSegments(int page, String search) {
        HashMap<String, Object> params = new HashMap<>();
        // The page number is sent unchanged as the offset parameter. The search key is left out
        // for a null or empty text, so the unfiltered list is requested.
        params.put("offset", page);
        if (!TextUtils.isEmpty(search)) {
            params.put("search", search);
        }
        disposables.add(ApiClient.getInstance().getUserSegmentList(params)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(list -> {
                    // An empty page ends paging: page 4 returning zero segments makes
                    // hasMorePages() false. A failure does the same.
                    morePages = !list.isEmpty();
                    segments.setValue(list);
                }, e -> {
                    morePages = false;
                    errors.setValue(new ApiException(e, ErrorType.ERROR_VIEW));
                }));
    }

    public boolean hasMorePages() {
        return morePages;
    }

    public MutableLiveData<List<UserSegment>> getSegments() {
        return segments;
    }

    public MutableLiveData<Throwable> getErrors() {
        return errors;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
