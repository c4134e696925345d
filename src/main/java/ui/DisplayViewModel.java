/*
 * Sends one display-creation request through ApiClient.queryDisplay and posts the returned display
 * to createdDisplay. The request runs on the io scheduler and its result arrives on the main
 * thread, while the inherited loadingState goes to LOADING on subscribe and to LOADING_COMPLETED
 * when the request ends either way.
 */
package ui;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.display.model.DisplayListModel;

import displayquery.DisplayQueryRequest;
import errors.ApiException;
import errors.ErrorType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import viewmodels.ApiResults;

/** CreateDisplayFragment's view model: creates a display (name, location, setting, groups, time zone). */
public class DisplayViewModel extends InteractionViewModel {

    private final MutableLiveData<DisplayListModel> createdDisplay = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public DisplayViewModel(Application application) {
        super(application);
    }

    public void createDisplay(DisplayQueryRequest request) {
        disposables.add(ApiClient.getInstance().queryDisplay(request)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(createdDisplay::setValue, e -> errorToast.setValue(new ApiException(e, ErrorType.ERROR_ALERT))));
    }

    public MutableLiveData<DisplayListModel> getCreatedDisplay() {
        return createdDisplay;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    @Override
    protected void onCleared() {
        // Disposing pending requests keeps a late response from setting createdDisplay after the
        // view model is cleared.
        disposables.clear();
    }
}
