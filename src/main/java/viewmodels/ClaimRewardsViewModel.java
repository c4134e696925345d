/*
 * Runs three independent requests, each posting to its own LiveData: a page of claimable rewards,
 * the user's profile with addresses, and a claim. The reward list and the claim each have their
 * own loading state and error, so a claim in progress does not show as list loading, and the
 * reverse. The profile request has no loading state and reports failures only through the
 * inherited errorLog. nextPage carries the paging state from loadRewards to hasNextPage.
 */
package viewmodels;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.base.model.UserData;
import com.cybenex.rewards.new_models.ClaimRewardRequest;
import com.cybenex.rewards.new_models.Reward;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import errors.ApiException;
import errors.ErrorType;

/**
 * The claimable rewards, page by page, the user's addresses for delivery, and claiming one
 * reward. List and claim keep separate loading states and errors.
 */
public class ClaimRewardsViewModel extends InteractionViewModel {

    private final MutableLiveData<ArrayList<Reward>> rewardList = new MutableLiveData<>();
    private final MutableLiveData<LoadingState> rewardsLoadingState = new MutableLiveData<>();
    private final MutableLiveData<Throwable> rewardsError = new MutableLiveData<>();
    private final MutableLiveData<UserData> userData = new MutableLiveData<>();
    private final MutableLiveData<Reward> claimedReward = new MutableLiveData<>();
    private final MutableLiveData<LoadingState> claimLoadingState = new MutableLiveData<>();
    private final MutableLiveData<Throwable> claimError = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    private boolean nextPage;

    public ClaimRewardsViewModel(Application application) {
        super(application);
    }

    /** page counts from 0; an empty page ends the list. */
    public void loadRewards(int page) {
        // The page goes to the server unchanged. ApiResults.data makes an unsuccessful answer, or
        // one without data, fail, so this call never posts null to rewardList.
        disposables.add(ApiClient.getInstance().getRewardsList(page)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> rewardsLoadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> rewardsLoadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(rewards -> {
                    // Example: page 2 returning no rewards sets nextPage to false, and the empty
                    // list is still posted. An error also clears the flag, so paging stops.
                    nextPage = !rewards.isEmpty();
                    rewardList.setValue(rewards);
                }, e -> {
                    nextPage = false;
                    rewardsError.setValue(new ApiException(e, ErrorType.ERROR_VIEW));
                }));
    }

    public boolean hasNextPage() {
        return nextPage;
    }

    /** The user's profile with the delivery addresses. */
    public void loadUserProfile() {
        // Failures here are logged as ERROR_LOG instead of shown, and userData keeps its previous
        // value.
        disposables.add(ApiClient.getInstance().getUserAddresses()
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userData::setValue, e -> errorLog.setValue(new ApiException(e, ErrorType.ERROR_LOG))));
    }

    public void claimReward(ClaimRewardRequest request) {
        // On success the Reward returned by the server is posted to claimedReward; failures reach
        // claimError as ERROR_ALERT errors.
        disposables.add(ApiClient.getInstance().claimReward(request)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> claimLoadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> claimLoadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(claimedReward::setValue, e -> claimError.setValue(new ApiException(e, ErrorType.ERROR_ALERT))));
    }

    public MutableLiveData<ArrayList<Reward>> getRewardList() {
        return rewardList;
    }

    public MutableLiveData<LoadingState> getRewardsLoadingState() {
        return rewardsLoadingState;
    }

    public MutableLiveData<Throwable> getRewardsError() {
        return rewardsError;
    }

    public MutableLiveData<UserData> getUserData() {
        return userData;
    }

    public MutableLiveData<Reward> getClaimedReward() {
        return claimedReward;
    }

    public MutableLiveData<LoadingState> getClaimLoadingState() {
        return claimLoadingState;
    }

    public MutableLiveData<Throwable> getClaimError() {
        return claimError;
    }

    @Override
    protected void onCleared() {
        // Cancels every pending list, profile and claim request.
        disposables.clear();
    }
}
