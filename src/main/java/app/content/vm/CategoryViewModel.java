/*
 * fetchCategories requests the post categories, unwraps the data and delivers it on the main
 * thread into categories. It marks the start and end of the request on the inherited loadingState
 * and reports failures as a view-level ApiException. onCleared disposes any request still running.
 */
package app.content.vm;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.content.new_models.Category;
import com.cybenex.deeplinking.DeepLinkType;

import java.util.List;

import errors.ApiException;
import errors.ErrorType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import viewmodels.ApiResults;

/** CategoryListActivity's view model: the content categories (as admin or as the user). */
public class CategoryViewModel extends InteractionViewModel {

    private final MutableLiveData<List<Category>> categories = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errors = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public CategoryViewModel(Application application) {
        super(application);
    }

    /**
     * The content type is always Post's value, and only asAdmin varies. doOnSubscribe runs on the
     * calling thread, so this must be called from the main thread for setValue to work.
     */
    public void fetchCategories(boolean asAdmin) {
        disposables.add(ApiClient.getInstance()
                .getCategoryList(DeepLinkType.ContentType.Post.getValue(), asAdmin)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(categories::setValue, e -> errors.setValue(new ApiException(e, ErrorType.ERROR_VIEW))));
    }

    public MutableLiveData<List<Category>> getCategoriesLiveData() {
        return categories;
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errors;
    }

    @Override
    protected void onCleared() {
        // Disposes requests still in flight so no result is written after the view model is gone.
        disposables.clear();
    }
}
