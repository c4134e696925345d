/*
 * Fetches, for one message id, the list of users the message reached and posts it to users. The
 * inherited loadingState marks the request. Failures reach errors as ERROR_VIEW ApiExceptions,
 * including an unsuccessful answer or one without data, which ApiResults.data turns into an
 * ErrorInfo.
 */
package viewmodels;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.base.model.UserData;

import java.util.List;

import errors.ApiException;
import errors.ErrorType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/** MessageInfoActivity's view model: the members a chat message reached. */
public class MessageInfoViewModel extends InteractionViewModel {

    private final MutableLiveData<List<UserData>> users = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errors = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public MessageInfoViewModel(Application application) {
        super(application);
    }

    public void fetchMessageInfo(String messageId) {
        // The id goes to the server as given. A successful answer always posts a non-null list,
        // because ApiResults.data rejects missing data.
        disposables.add(ApiClient.getInstance().getMessageInfo(messageId)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(users::setValue, e -> errors.setValue(new ApiException(e, ErrorType.ERROR_VIEW))));
    }

    public MutableLiveData<List<UserData>> getUsersLiveData() {
        return users;
    }

    public MutableLiveData<Throwable> getErrorLiveData() {
        return errors;
    }

    @Override
    protected void onCleared() {
        // Cancels a pending fetch so it cannot post after clearing.
        disposables.clear();
    }
}
