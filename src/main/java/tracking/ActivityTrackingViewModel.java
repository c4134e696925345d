package tracking;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import api.ApiClient;

import com.cybenex.appactivitytrackor.models.request.ActivityTrackerRequest;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import utils.DateUtils;
import viewmodels.ApiResults;

/**
 * Sends one user activity (app open, code scan, link click...) to the server's activity tracker.
 * Sending is fire-and-forget: failures are only logged.
 */
public class ActivityTrackingViewModel extends AndroidViewModel {

    private final CompositeDisposable disposables = new CompositeDisposable();

    public ActivityTrackingViewModel(Application application) {
        super(application);
    }

    /** itemId names the item the activity is about (a content id), or null for none. */
    public void trackEvent(String itemId, String activityName) {
        ActivityTrackerRequest request = new ActivityTrackerRequest();
        request.setUserId(NewPreferenceHelper.getUserId(getApplication()));
        request.setActivityName(activityName);
        request.setItemId(itemId);
        request.setTimestamp(DateUtils.getCurrentTimestamp());
        request.setAppId(NewPreferenceHelper.getAppId());
        request.setDeviceId(NewPreferenceHelper.getDeviceId(getApplication()));
        List<ActivityTrackerRequest> items = new ArrayList<>();
        items.add(request);
        disposables.add(ApiClient.getInstance().uploadAppActivity(items)
                .map(ApiResults::success)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> { }, Utilities::Log));
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
