/*
 * Loads one leaderboard's point-earning activities on an IO thread and publishes them through
 * LiveData on the main thread. The loading state inherited from InteractionViewModel is set to
 * LOADING on subscribe and to LOADING_COMPLETED when the call ends. Results go to the activities
 * LiveData, and failures go to the errors LiveData, wrapped for an error view. onCleared disposes
 * any request still running.
 */
package sp;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.users.newmodels.LeaderboardActivityModel;

import java.util.ArrayList;

import errors.ApiException;
import errors.ErrorType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import viewmodels.ApiResults;

/** LeaderboardPointsActivity's view model: the activities that earn points on one leaderboard. */
public class LeaderboardViewModel extends InteractionViewModel {

    private final MutableLiveData<ArrayList<LeaderboardActivityModel>> activities = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errors = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public LeaderboardViewModel(Application application) {
        super(application);
    }

    /** The server answers one model per leaderboard; the screen reads it as the first of a list. */
    public void fetchLeaderboardActivities(int leaderboardId) {
        // doFinally runs after success and after error alike, so the loading state never stays at
        // LOADING once the call ends.
        disposables.add(ApiClient.getInstance().getLeaderboardActivities(leaderboardId)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(model -> {
                    // Wrapping the single model keeps the list shape the screen observes; the list
                    // always has exactly one element.
                    ArrayList<LeaderboardActivityModel> list = new ArrayList<>();
                    list.add(model);
                    activities.setValue(list);
                }, e -> errors.setValue(new ApiException(e, ErrorType.ERROR_VIEW))));
    }

    public MutableLiveData<ArrayList<LeaderboardActivityModel>> getLeaderboardActivities() {
        return activities;
    }

    public MutableLiveData<Throwable> getErrors() {
        return errors;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    @Override
    protected void onCleared() {
        // Disposing here stops a late answer from setting LiveData after the view model is gone.
        disposables.clear();
    }
}
