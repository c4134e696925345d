/*
 * Tracks the app moving between foreground and background by reacting to start and stop lifecycle
 * events. On start it stores the application in AppContextHolder, runs checkAppVersion to wipe the
 * local databases for a missing or old stored version, and may publish to foregroundSubject. If
 * the app was marked exited, it also restarts network monitoring, runs the app-open bookkeeping in
 * NewPreferenceHelper and uploads an "app-open" activity record. On stop it clears the held
 * application, stops monitoring and, if not already marked, marks the app exited and saves the
 * time. The shared exited flag pairs the two handlers, so while enabled each open and each exit
 * block runs once per transition.
 */
package app.interaction;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import api.ApiClient;

import com.cybenex.appactivitytrackor.models.ActivityTracker;
import com.cybenex.appactivitytrackor.models.request.ActivityTrackerRequest;
import com.cybenex.base.BaseModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import network.NetworkUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import database.CacheDatabase;
import database.LocalDatabase;

import resources.AppStateHelper;

import utils.AppContextHolder;
import utils.DateUtils;

public class AppLifecycleObserver implements LifecycleObserver {

    public Application application;
    /**
     * Static and shared by every instance; as a PublishSubject it replays nothing, so only
     * subscribers present at the moment of onNext see a foreground event.
     */
    public static PublishSubject<Boolean> foregroundSubject = PublishSubject.create();

    public AppLifecycleObserver(Application application) {
        this.application = application;
    }

    /**
     * Bound to ON_START; every exception is caught and logged, so a failure here never propagates
     * into lifecycle dispatch.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void AppInForeGround() {
        try {
            AppContextHolder.setApplication(application);
            Utilities.i("SampleLifecycle", "AppInForeGround");

            checkAppVersion();
            // Handler for Foreground
            NewPreferenceHelper.isForegroundPending = true;
            // The pending flag is set before the check and cleared only when the event is actually
            // emitted, so when the feature is disabled or shouldNotifyForeground returns false it
            // stays true.
            if (NewPreferenceHelper.isEnabled && AppStateHelper.shouldNotifyForeground(application)) {
                NewPreferenceHelper.isForegroundPending = false;
                foregroundSubject.onNext(true);
            }

            if (NewPreferenceHelper.isEnabled && NewPreferenceHelper.isAppExited(application)) {
                NetworkUtils.reset();
                NetworkUtils.getInstance(application).startMonitoring();
                // Clearing the exited flag before the open bookkeeping means a second ON_START
                // without an ON_STOP in between skips this whole block.
                NewPreferenceHelper.setAppExited(application, false);
                NewPreferenceHelper.handleAppOpen(application);
                NewPreferenceHelper.completeAppOpen(application);
                // Reloaded after handleAppOpen and completeAppOpen so the static copy reflects
                // what those calls stored.
                NewPreferenceHelper.appOpenState = NewPreferenceHelper.loadAppOpenState(application);
                Utilities.i("SampleLifecycle", "AppOpen");

                ActivityTrackerRequest activityTrackerRequest = new ActivityTrackerRequest();
                activityTrackerRequest.setUserId(NewPreferenceHelper.getUserId(application));
                activityTrackerRequest.setActivityName("app-open");
                activityTrackerRequest.setTimestamp(DateUtils.getCurrentTimestamp());
                activityTrackerRequest.setAppId(NewPreferenceHelper.getAppId());
                activityTrackerRequest.setDeviceId(NewPreferenceHelper.getDeviceId(application));

                ArrayList<ActivityTrackerRequest> items = new ArrayList<>();
                items.add(activityTrackerRequest);
                // extractList turns an unsuccessful response into an exception, and onErrorReturn
                // replaces that or any transport error with an empty list; the request runs on the
                // io scheduler, and the result, which is discarded, arrives on the main thread.
                ApiClient.getInstance().uploadAppActivity(items).map(AppLifecycleObserver::extractList)
                        .onErrorReturn(AppLifecycleObserver::recoverEmptyList)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<ActivityTracker>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(List<ActivityTracker> activityTrackerModel) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Utilities.Log(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                // subscribe returns at once, so this runs while the upload may still be in flight,
                // not after it finishes.
                AppStateHelper.onAppOpened(application);
            }

        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * Bound to ON_STOP; like the start handler, it logs instead of rethrowing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void AppInBackGround() {
        try {
            AppContextHolder.setApplication(null);
            Utilities.i("SampleLifecycle", "AppInBackGround");

            // Runs on every stop, even when the feature is disabled, whereas monitoring is
            // restarted only on an enabled start after an exit.
            NetworkUtils.getInstance(application).stopMonitoring();

            if (NewPreferenceHelper.isEnabled && !NewPreferenceHelper.isAppExited(application)) {

                NewPreferenceHelper.setAppExited(application, true);
                Utilities.i("SampleLifecycle", "AppExit");
                NewPreferenceHelper.handleAppExit(application);
                NewPreferenceHelper.completeAppExit(application);
                // The exit time in milliseconds is stored under the "feedupdatetimeinmilliseconds"
                // key.
                NewPreferenceHelper.putLong(application, "feedupdatetimeinmilliseconds", System.currentTimeMillis());
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * An empty stored value (first launch) also clears both databases; the current versionName is
     * then saved, so the next start compares against it and a wipe happens only once per upgrade.
     * If any step throws, for example getPackageInfo, the new version is not saved and the check
     * repeats on the next start.
     */
    public final void checkAppVersion() {
        try {
            String previous_app_version = NewPreferenceHelper.getString(application, "current_app_version");
            // Clear the local databases when no version is stored or it is older than 2.1.0
            if (TextUtils.isEmpty(previous_app_version) || Utilities.compare(previous_app_version, "2.1.0") == -1) {
                Utilities.e("versionBasedProvisions", "Database cleared");
                LocalDatabase.getInstance().clear(application);
                CacheDatabase.getInstance().clear(application);
            }
            PackageInfo pInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            String version = pInfo.versionName;
            NewPreferenceHelper.putString(application, "current_app_version", version);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Used as the map step of the upload: a failed BaseModel becomes an exception carrying the
     * server message, so onErrorReturn handles failure responses and network errors the same way.
     * The data is cast to a raw List, so data that is not a List throws ClassCastException, which
     * onErrorReturn also absorbs.
     */
    public static List<ActivityTracker> extractList(BaseModel modelbase) throws Exception {
        if (!modelbase.isSuccess()) {
            throw new Exception(modelbase.getMessage());
        } else {
            return (List) modelbase.getData();
        }
    }

    /**
     * Logs the error and returns a new empty list, so the upload stream completes normally instead
     * of signalling onError.
     */
    public static List recoverEmptyList(Throwable throwable) throws Exception {
        Utilities.Log(throwable);
        return new ArrayList<>();
    }
}
