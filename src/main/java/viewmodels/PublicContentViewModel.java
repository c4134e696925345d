package viewmodels;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.dashboard.newmodels.appTermsOfServiceModels.AppTermsOfService;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.publiccontent.models.PublicAppStyle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import errors.ApiException;
import errors.ErrorType;

import resources.AppConfig;

/**
 * The signed-out public screen: the hub's public style and its public terms of service, asked
 * for with the company (tenant) chosen by the access key and the stored language.
 */
public class PublicContentViewModel extends InteractionViewModel {

    private final MutableLiveData<PublicAppStyle> appStyle = new MutableLiveData<>();
    private final MutableLiveData<AppTermsOfService> termsOfService = new MutableLiveData<>();
    private final MutableLiveData<Boolean> styleApplied = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public PublicContentViewModel(Application application) {
        super(application);
    }

    public void fetchStyle() {
        disposables.add(ApiClient.getInstance()
                .getPublicAppStyle(AppConfig.getTenant(getApplication()), NewPreferenceHelper.getLanguage(getApplication()))
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(appStyle::setValue, e -> errorToast.setValue(new ApiException(e, ErrorType.ERROR_TOAST))));
    }

    /**
     * Clears the known terms and asks for them again; getTermsOfServiceLiveData() receives them,
     * or null when the hub publishes none.
     */
    public void resetTermsOfService() {
        termsOfService.setValue(null);
        disposables.add(ApiClient.getInstance()
                .getAppTermsOfService(AppConfig.getTenant(getApplication()), NewPreferenceHelper.getLanguage(getApplication()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> termsOfService.setValue(result.isSuccess() ? result.getData() : null),
                        e -> errorLog.setValue(new ApiException(e, ErrorType.ERROR_LOG))));
    }

    public MutableLiveData<PublicAppStyle> getAppStyleLiveData() {
        return appStyle;
    }

    public MutableLiveData<AppTermsOfService> getTermsOfServiceLiveData() {
        return termsOfService;
    }

    /** Set by the screen once the style has been applied to it. */
    public MutableLiveData<Boolean> getStyleAppliedLiveData() {
        return styleApplied;
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
