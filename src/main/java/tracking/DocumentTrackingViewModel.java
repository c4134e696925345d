/*
 * Builds one activity-tracker record of type "document" and uploads it as a one-element list
 * through ApiClient. The call runs on an IO thread, and its result is observed on the main thread.
 * The subscription sits in a CompositeDisposable that onCleared clears, so an upload still pending
 * when the ViewModel goes away is disposed and its result dropped.
 */
package tracking;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import api.ApiClient;

import com.cybenex.appactivitytrackor.models.request.ActivityTrackerRequest;
import com.cybenex.contentdocument.models.DocumentListModel;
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
 * Tells the activity tracker that the user opened a document's options (origin: the screen it
 * was opened from, query: the search in force). Fire-and-forget: failures are only logged.
 */
public class DocumentTrackingViewModel extends AndroidViewModel {

    static final String ACTIVITY_DOCUMENT = "document";

    private final CompositeDisposable disposables = new CompositeDisposable();

    public DocumentTrackingViewModel(Application application) {
        super(application);
    }

    public void trackAction(DocumentListModel document, String origin, String query) {
        ActivityTrackerRequest request = new ActivityTrackerRequest();
        request.setUserId(NewPreferenceHelper.getUserId(getApplication()));
        request.setActivityName(ACTIVITY_DOCUMENT);
        // The item id is the document id as decimal text; a null document throws here.
        request.setItemId(String.valueOf(document.getId()));
        request.setOrigin(origin);
        request.setQuery(query);
        request.setTimestamp(DateUtils.getCurrentTimestamp());
        // User, app and device ids are looked up anew on each call, not cached in this class.
        request.setAppId(NewPreferenceHelper.getAppId());
        request.setDeviceId(NewPreferenceHelper.getDeviceId(getApplication()));
        List<ActivityTrackerRequest> items = new ArrayList<>();
        items.add(request);
        // The success value is wrapped by ApiResults.success and then ignored; only errors reach
        // Utilities.Log.
        disposables.add(ApiClient.getInstance().uploadAppActivity(items)
                .map(ApiResults::success)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> { }, Utilities::Log));
    }

    /** GeneralDocumentFragment's name for trackAction. */
    public void trackActivity(DocumentListModel document, String origin, String query) {
        trackAction(document, origin, query);
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
