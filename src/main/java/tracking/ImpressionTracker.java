/*
 * Turns a list of feed items into impression records, one per item with content, and sends them
 * all in a single upload. Items without content are skipped, and when none remain no call is made.
 * The request runs on an IO thread and is disposed in onCleared if still pending.
 */
package tracking;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import api.ApiClient;

import com.cybenex.appactivitytrackor.models.request.ActivityTrackerRequest;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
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
 * Reports the feed items a screen has shown (one "impression" activity per item, with the screen
 * as origin and the search in force) to the activity tracker in one call. Failures are only logged.
 */
public class ImpressionTracker extends AndroidViewModel {

    static final String ACTIVITY_IMPRESSION = "impression";

    private final CompositeDisposable disposables = new CompositeDisposable();

    public ImpressionTracker(Application application) {
        super(application);
    }

    /**
     * feeds must not be null; query may be null and is sent as given.
     */
    public void trackImpressions(List<UnifiedFeed> feeds, int screen, String query) {
        // Taken once, so every record in the batch carries the same time rather than the time each
        // was built.
        String timestamp = DateUtils.getCurrentTimestamp();
        List<ActivityTrackerRequest> items = new ArrayList<>();
        for (UnifiedFeed feed : feeds) {
            if (feed.getContent() == null) {
                continue;
            }
            ActivityTrackerRequest request = new ActivityTrackerRequest();
            request.setUserId(NewPreferenceHelper.getUserId(getApplication()));
            request.setActivityName(ACTIVITY_IMPRESSION);
            request.setItemId(String.valueOf(feed.getContent().getId()));
            // The screen number is sent as decimal text; for example, screen 3 becomes "3".
            request.setOrigin(String.valueOf(screen));
            request.setQuery(query);
            request.setTimestamp(timestamp);
            request.setAppId(NewPreferenceHelper.getAppId());
            request.setDeviceId(NewPreferenceHelper.getDeviceId(getApplication()));
            items.add(request);
        }
        if (items.isEmpty()) {
            return;
        }
        // The whole batch goes in one uploadAppActivity call; a success value is ignored and
        // errors are only logged.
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
