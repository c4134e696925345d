/*
 * Holds the LiveData a screen observes while one interaction's details are fetched through
 * ApiClient. Both fetch methods build the same RxJava chain: a loading state is posted on
 * subscribe and again when the stream ends, extractDetails unwraps the BaseModel, any error is
 * posted to errorToast, and the result reaches the shared detailsObserver on the main thread.
 * detailsObserver posts non-null details and logs errors, and it adds each subscription to a
 * CompositeDisposable that onCleared clears. interactionKey is shared state:
 * fetchInteractionWithParams sets it, and extractDetails stamps it onto results, including those
 * of later fetchInteraction calls.
 */
package app.interaction;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import com.cybenex.base.BaseModel;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.util.Utilities;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import resources.AppStrings;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import errors.ApiException;
import errors.ErrorType;
import errors.ViewStateEvent;

public class InteractionViewModel extends AndroidViewModel {

    public MutableLiveData<LoadingState> loadingState = new MutableLiveData<>();
    public final MutableLiveData<Boolean> completed = new MutableLiveData<>();
    public MutableLiveData<Throwable> errorToast = new MutableLiveData<>();
    public MutableLiveData<Throwable> errorLog = new MutableLiveData<>();
    public MutableLiveData<Throwable> loadError = new MutableLiveData<>();

    /**
     * An empty or null key means extractDetails leaves the model's interaction key untouched.
     */
    public String interactionKey = "";

    public MutableLiveData<InteractionDetailsModel> interactionDetails = new MutableLiveData<>();

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * A single observer instance serves every fetch, so details from any request land in the same
     * interactionDetails LiveData.
     */
    public Observer<InteractionDetailsModel> detailsObserver = new Observer<InteractionDetailsModel>() {

        @Override
        public void onSubscribe(Disposable d) {
            // Every subscription is tracked here so onCleared can cancel requests still in flight.
            disposables.add(d);
        }

        @Override
        public void onNext(InteractionDetailsModel interactionDetailsModel) {
            if (interactionDetailsModel != null) {
                interactionDetails.postValue(interactionDetailsModel);
            }
        }

        @Override
        public void onError(Throwable e) {
            // By this point doOnError has already posted a toast error, so each failure both
            // reaches errorToast and is logged.
            logError(e);
        }

        @Override
        public void onComplete() {

        }
    };

    public InteractionViewModel(Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        // clear disposes every tracked subscription but leaves the container reusable, unlike
        // dispose.
        disposables.clear();
        super.onCleared();
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a null message logs the fallback text instead of
     * failing.
     */
    public static void logException(String exception) {
        try {
            if (!TextUtils.isEmpty(exception)) {
                Utilities.e("Solve this Exception", exception);
            } else {
                Utilities.e("Solve this Exception", "Exception occur");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the class and line number of the first stack frame with the message, for example "Class
     * name : Foo, Line No: 42, Exception : timeout". A null throwable or an empty stack trace
     * throws inside the try, and that is only printed.
     */
    public void logError(Throwable throwable) {
        try {
            if (!TextUtils.isEmpty(throwable.getMessage())) {
                Utilities.e("Solve this Exception",
                        String.format(Locale.getDefault(), "Class name : %1$s, Line No: %2$d, Exception : %3$s",
                                throwable.getStackTrace()[0].getClassName(),
                                throwable.getStackTrace()[0].getLineNumber(), throwable.getMessage()));
            } else {
                Utilities.e("Solve this Exception", "Exception occur");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    ***************************** FETCH INTERACTION DATA (OBSERVER) ****************************************
    * */
    public void fetchInteraction(int interactionId) {

        // An empty header map is sent, and interactionKey is not reset, so a key left by an
        // earlier fetchInteractionWithParams call still applies.
        HashMap<String, String> headers = new HashMap<>();
        // subscribeOn moves the subscription, and so the doOnSubscribe callback, onto an io
        // thread, which is why the loading helpers use postValue. doFinally runs on completion,
        // error or disposal, so the completed loading state is posted even when the request fails.
        ApiClient.getInstance().getInteraction(interactionId,headers)
                .doOnSubscribe(this::startLoading)
                .doFinally(this::hideLoadingOnComplete)
                .map(this::extractDetails) // <- MODEL MAPPER
                .doOnError(this::emitErrorToast) // <- If error
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detailsObserver);
    }

    /**
     * The key is stored before subscribing so extractDetails, which runs later on a background
     * thread, sees it.
     */
    public void fetchInteractionWithParams(String interactionId, Map<String, String> headers, String key) {
        this.interactionKey = key;
        ApiClient.getInstance().getInteractionDetails(interactionId, headers)
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .map(this::extractDetails) // <- MODEL MAPPER
                .doOnError(this::publishError) // <- If error
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detailsObserver);
    }

    public MutableLiveData<Boolean> getCompleted() {
        return completed;
    }

    public MutableLiveData<InteractionDetailsModel> getInteractionDetails() {
        return interactionDetails;
    }

    /**
     * Three spaces, passed as the format argument of AppStrings.empty_message.
     */
    private String emptyArgument() {
        return "   ";
    }

    // <- CONVERT TO MODEL
    private InteractionDetailsModel extractDetails(BaseModel<InteractionDetailsModel> interactionDetailsModelBaseModel) throws Exception {
        // A failure flag and a success with null data both throw the same ViewStateEvent built
        // from AppStrings.empty_message, which then passes through doOnError and reaches
        // detailsObserver.onError.
        if (!interactionDetailsModelBaseModel.isSuccess()) {
            throw new ViewStateEvent(getApplication().getResources().getString(AppStrings.empty_message, emptyArgument()));
        } else {
            if (interactionDetailsModelBaseModel.getData() == null) {
                throw new ViewStateEvent(getApplication().getResources().getString(AppStrings.empty_message, emptyArgument()));
            } else {
                // Comparing with "" ignoring case is an emptiness test; only a non-empty key is
                // copied onto the model.
                if (interactionKey != null && !interactionKey.equalsIgnoreCase("")) {
                    interactionDetailsModelBaseModel.getData().setInteractionKey(interactionKey);
                }
                return interactionDetailsModelBaseModel.getData();
            }
        }
    }

    /**
     * The Disposable parameter and throws clause match RxJava's Consumer, so this can be passed to
     * doOnSubscribe.
     */
    public final void showLoading(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.SURVEY_LOADING);
    }

    /**
     * Matches RxJava's Action, as doFinally requires.
     */
    public final void hideLoading() throws Exception {
        loadingState.postValue(LoadingState.SURVEY_LOADING_COMPLETED);
    }

    /**
     * Used as the doOnError consumer, so the null return is discarded. The original throwable is
     * wrapped in an ApiException tagged ERROR_TOAST.
     */
    public final InteractionDetailsModel publishError(Throwable throwable) throws Exception {
        final ApiException toastError = new ApiException(throwable, ErrorType.ERROR_TOAST);
        errorToast.postValue(toastError);
        return null;
    }

    /**
     * Posts the same value as showLoading; this and the next two private helpers are the ones
     * fetchInteraction's chain uses.
     */
    private void startLoading(Disposable disposable) throws Exception {
        loadingState.postValue(LoadingState.SURVEY_LOADING);
    }

    private void hideLoadingOnComplete() throws Exception {
        loadingState.postValue(LoadingState.SURVEY_LOADING_COMPLETED);
    }

    /**
     * Same as publishError: wraps the throwable for errorToast, and the returned null is ignored.
     */
    private InteractionDetailsModel emitErrorToast(Throwable throwable) throws Exception {
        final ApiException toastError = new ApiException(throwable, ErrorType.ERROR_TOAST);
        errorToast.postValue(toastError);
        return null;
    }

}
