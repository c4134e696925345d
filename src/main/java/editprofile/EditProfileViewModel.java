/*
 * Runs three requests through ApiClient on the io scheduler and delivers the results on the main
 * thread into LiveData the activity observes: the profile into userData, the country list into
 * countries and the saved profile into savedProfile. Loading the profile and saving it both set
 * loadingState to LOADING on subscribe and to LOADING_COMPLETED when they end, whether they
 * succeed or fail, while country lookups leave it alone. Failures are wrapped in ApiException with
 * the ErrorType that picks how they are shown. All subscriptions sit in one CompositeDisposable
 * that is cleared with the view model.
 */
package editprofile;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.base.model.UserData;
import com.cybenex.settings.models.CountryCode;
import com.cybenex.settings.models.EditProfileRequestModel;

import java.util.List;

import errors.ApiException;
import errors.ErrorType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import viewmodels.ApiResults;

/**
 * EditProfileActivity's view model: the editable profile (user/edit), the country codes for the
 * phone field, and saving the edited profile.
 */
public class EditProfileViewModel extends InteractionViewModel {

    private final MutableLiveData<UserData> userData = new MutableLiveData<>();
    private final MutableLiveData<UserData> savedProfile = new MutableLiveData<>();
    private final MutableLiveData<List<CountryCode>> countries = new MutableLiveData<>();
    private final MutableLiveData<Throwable> profileLoadError = new MutableLiveData<>();
    private final MutableLiveData<Throwable> generalError = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the latest country lookup, kept so that a new search can drop the previous one.
     */
    private Disposable countriesRequest;

    public EditProfileViewModel(Application application) {
        super(application);
    }

    /**
     * A failed profile load goes to profileLoadError as ERROR_VIEW, to be shown in place of the
     * form instead of as a passing message.
     */
    public void loadProfile() {
        disposables.add(ApiClient.getInstance().getUserProfile()
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(userData::setValue, e -> profileLoadError.setValue(new ApiException(e, ErrorType.ERROR_VIEW))));
    }

    /** search: the text typed in the country field ("" for all). */
    public void loadCountries(String search) {
        // Removing the old request from the CompositeDisposable also disposes it, so a slower
        // earlier search cannot overwrite countries with stale results after a newer one.
        if (countriesRequest != null) {
            disposables.remove(countriesRequest);
        }
        countriesRequest = ApiClient.getInstance().getCountryCode(search)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(countries::setValue, e -> errorLog.setValue(new ApiException(e, ErrorType.ERROR_LOG)));
        disposables.add(countriesRequest);
    }

    /**
     * A failed save goes to generalError as ERROR_ALERT and leaves the form as it was typed. On
     * success, savedProfile gets the response's data rather than the request that was sent.
     */
    public void updateProfile(EditProfileRequestModel request) {
        disposables.add(ApiClient.getInstance().editUserProfile(request)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(savedProfile::setValue, e -> generalError.setValue(new ApiException(e, ErrorType.ERROR_ALERT))));
    }

    public MutableLiveData<UserData> getUserData() {
        return userData;
    }

    public MutableLiveData<UserData> getSavedProfile() {
        return savedProfile;
    }

    public MutableLiveData<List<CountryCode>> getCountries() {
        return countries;
    }

    public MutableLiveData<Throwable> getProfileLoadError() {
        return profileLoadError;
    }

    public MutableLiveData<Throwable> getGeneralError() {
        return generalError;
    }

    /**
     * Exposes the inherited loadingState that loadProfile and updateProfile drive.
     */
    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    @Override
    protected void onCleared() {
        // Disposes every pending request, countriesRequest included, so no result is set after the
        // view model is gone.
        disposables.clear();
    }
}
