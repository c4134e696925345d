/*
 * Sends the entered key to the hub check and posts the returned domain to domain. An unsuccessful
 * answer, or one without data, fails in ApiResults.data. That failure, like a network one, reaches
 * keyError as an ERROR_ALERT ApiException. The inherited loadingState frames the call.
 */
package viewmodels;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.app.model.DomainModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import errors.ApiException;
import errors.ErrorType;

/**
 * Checks a company access key with the server. A known key yields the company's domain; an
 * unknown one (or a failed call) an error on getKeyError().
 */
public class EnterKeyViewModel extends InteractionViewModel {

    private final MutableLiveData<DomainModel> domain = new MutableLiveData<>();
    private final MutableLiveData<Throwable> keyError = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public EnterKeyViewModel(Application application) {
        super(application);
    }

    public void validateKey(String key) {
        // Each call starts a new check and earlier ones are not cancelled, so their results may
        // still arrive.
        disposables.add(ApiClient.getInstance().checkHub(key)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(domain::setValue, e -> keyError.setValue(new ApiException(e, ErrorType.ERROR_ALERT))));
    }

    public MutableLiveData<DomainModel> getDomain() {
        return domain;
    }

    public MutableLiveData<Throwable> getKeyError() {
        return keyError;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    @Override
    protected void onCleared() {
        // Drops a check still in flight once the view model is cleared.
        disposables.clear();
    }
}
