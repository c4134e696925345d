/*
 * Loads one page of user groups at a time for whatever query map the screen passes, and posts it
 * to userGroups, or posts a wrapped error to errors. The loading state it sets lives in
 * InteractionViewModel and is exposed again through getLoadingState. morePages remembers whether
 * the last page had entries, so the screen can check hasMorePages before asking for more.
 */
package viewmodels;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.settings.models.UserGroupModel;

import java.util.ArrayList;
import java.util.HashMap;

import errors.ApiException;
import errors.ErrorType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/** UserGroupListActivity's view model: the user groups for the query the screen builds (offset, search). */
public class UserGroupListViewModel extends InteractionViewModel {

    private final MutableLiveData<ArrayList<UserGroupModel>> userGroups = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errors = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True after a page with at least one group, and false after an empty page or any failure; a
     * page of 3 groups sets it, and an empty list clears it.
     */
    private boolean morePages;

    public UserGroupListViewModel(Application application) {
        super(application);
    }

    /**
     * Must be called on the main thread, because doOnSubscribe sets the loading state on the
     * calling thread.
     */
    public void loadUserGroups(HashMap<String, Object> queryParams) {
        disposables.add(ApiClient.getInstance().getUsergroup(queryParams)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(list -> {
                    morePages = !list.isEmpty();
                    userGroups.setValue(list);
                }, e -> {
                    morePages = false;
                    errors.setValue(new ApiException(e, ErrorType.ERROR_VIEW));
                }));
    }

    public boolean hasMorePages() {
        return morePages;
    }

    public MutableLiveData<ArrayList<UserGroupModel>> getUserGroups() {
        return userGroups;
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
