/*
 * Sends a password change request and, when the server reports success, posts the whole answer to
 * passwordUpdateResult. The inherited loadingState is LOADING while the call runs and
 * LOADING_COMPLETED after it, whatever the outcome. Any failure, whether from the network or an
 * unsuccessful answer, reaches error wrapped as an ERROR_ALERT ApiException.
 */
package viewmodels;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.app.model.ChangePasswordRequestModel;
import com.cybenex.base.BaseModel;

import errors.ApiException;
import errors.ErrorInfo;
import errors.ErrorType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/** ChangePasswordActivity's view model: sends the current and new password to user/reset-password. */
public class ChangePasswordViewModel extends InteractionViewModel {

    private final MutableLiveData<BaseModel> passwordUpdateResult = new MutableLiveData<>();
    private final MutableLiveData<Throwable> error = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ChangePasswordViewModel(Application application) {
        super(application);
    }

    public void changePassword(ChangePasswordRequestModel request) {
        disposables.add(ApiClient.getInstance().resetPassword(request)
                .map(result -> {
                    // Same check as ApiResults.success: the answer is kept even with no data, but
                    // an unsuccessful one throws its server message and takes the error path.
                    if (!result.isSuccess()) {
                        throw new ErrorInfo(result.getMessage(), ErrorType.ERROR_ALERT);
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(passwordUpdateResult::setValue, e -> error.setValue(new ApiException(e, ErrorType.ERROR_ALERT))));
    }

    public MutableLiveData<BaseModel> getPasswordUpdateResult() {
        return passwordUpdateResult;
    }

    public MutableLiveData<Throwable> getError() {
        return error;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    @Override
    protected void onCleared() {
        // Disposing the pending call keeps its callbacks from writing to the LiveData after the
        // view model is cleared.
        disposables.clear();
    }
}
