/*
 * Sends the server one notification-tracker entry, stamped with the current time, when a campaign
 * notification is reported as viewed. The call runs on the io scheduler and is observed on the
 * main thread. Its subscription goes into a CompositeDisposable that onCleared clears once the
 * view model is discarded, so a call still pending then delivers nothing.
 */
package campaigns;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import api.ApiClient;

import com.cybenex.appactivitytrackor.models.request.NotificationTrackerRequest;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import utils.DateUtils;
import viewmodels.ApiResults;

/**
 * Tells the server that a campaign notification was opened. Failures are only logged.
 */
public class CampaignTracker extends AndroidViewModel {

    private final CompositeDisposable disposables = new CompositeDisposable();

    public CampaignTracker(Application application) {
        super(application);
    }

    /** Nothing is sent when viewed is false. */
    public void trackCampaign(int campaignTrackId, boolean viewed) {
        if (!viewed) {
            return;
        }
        // The tracking call takes a list, so the single request is wrapped in a one-element list.
        NotificationTrackerRequest request = new NotificationTrackerRequest();
        request.setId(campaignTrackId);
        request.setTimestamp(DateUtils.getCurrentTimestamp());
        List<NotificationTrackerRequest> list = new ArrayList<>();
        list.add(request);
        // The success result is dropped; an error only reaches the log.
        disposables.add(ApiClient.getInstance().trackNotification(list)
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
