/*
 * Loads the hub's displays a page at a time through ApiClient, and publishes them, one display's
 * details, logout results and errors as LiveData for a fragment to observe. Each request runs on
 * the io scheduler, delivers on the main thread, and moves the inherited loadingState to LOADING
 * and back to LOADING_COMPLETED. loadDisplays merges the page parameters with whatever filter
 * setFilter last stored, and records whether another page may follow. Pending requests are held in
 * one CompositeDisposable that onCleared empties.
 */
package ui;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.display.model.DisplayList;
import com.cybenex.display.model.DisplayListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import errors.ApiException;
import errors.ErrorType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import viewmodels.ApiResults;

/**
 * AuthDisplayFragment's view model: the hub's displays page by page (searched, and filtered by
 * the locations, groups and settings of the filter sheet), one display's login details, and
 * logging a display out.
 */
public class AuthDisplayViewModel extends InteractionViewModel {

    /**
     * Auth status written onto a display once its logout request succeeds.
     */
    static final String NOT_AUTHENTICATED = "NOT_AUTHENTICATED";

    private final MutableLiveData<List<DisplayListModel>> displays = new MutableLiveData<>();
    private final MutableLiveData<List<DisplayListModel>> displayDetails = new MutableLiveData<>();
    private final MutableLiveData<DisplayListModel> updatedDisplay = new MutableLiveData<>();
    /**
     * Last filter-sheet choice; only its location, group and setting ids are copied into list
     * requests.
     */
    private final MutableLiveData<DisplayList> filter = new MutableLiveData<>();
    private final MutableLiveData<Boolean> filterActive = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> searchMode = new MutableLiveData<>(false);
    private final MutableLiveData<Throwable> error = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * False until a page arrives; true after a non-empty page, false after an empty page or a
     * failed load.
     */
    private boolean morePages;

    public AuthDisplayViewModel(Application application) {
        super(application);
    }

    /** params: limit, offset and (in search mode) search, as the fragment builds them. */
    public void loadDisplays(HashMap<String, Object> params) {
        DisplayList request = new DisplayList();
        // limit and offset must be Integer values and search a String; a value of another type
        // throws ClassCastException here.
        request.setLimit((Integer) params.get("limit"));
        request.setOffset((Integer) params.get("offset"));
        request.setSearch((String) params.get("search"));
        // Read at call time, so a filter stored by setFilter applies to the next page requested,
        // not to one already loading.
        DisplayList chosen = filter.getValue();
        if (chosen != null) {
            request.setLocationIds(chosen.getLocationIds());
            request.setGroupIds(chosen.getGroupIds());
            request.setSettingIds(chosen.getSettingIds());
        }
        // Follows the presence of the key, not its value: a search entry holding null still turns
        // search mode on. This setValue runs on the calling thread, so loadDisplays must be called
        // on the main thread.
        searchMode.setValue(params.containsKey("search"));
        disposables.add(ApiClient.getInstance().getDisplayList(request)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(list -> {
                    // Any non-empty page keeps paging on and only an empty one ends it, so a last
                    // page that is full is followed by one more request that comes back empty.
                    morePages = !list.isEmpty();
                    displays.setValue(list);
                }, e -> {
                    // A failed page stops paging and is reported as an error view, while detail
                    // and logout failures below are reported as toasts.
                    morePages = false;
                    error.setValue(new ApiException(e, ErrorType.ERROR_VIEW));
                }));
    }

    public void fetchDisplayDetails(int displayId) {
        disposables.add(ApiClient.getInstance().getDisplayDetails(displayId)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(display -> {
                    // The single display is marked as carrying its details and wrapped in a
                    // one-item list to match the list type of displayDetails.
                    display.setDetailsLoaded(true);
                    List<DisplayListModel> list = new ArrayList<>();
                    list.add(display);
                    displayDetails.setValue(list);
                }, e -> error.setValue(new ApiException(e, ErrorType.ERROR_TOAST))));
    }

    /** Ends the display's session; the display comes back not authenticated on getUpdatedDisplay. */
    public void logoutDisplay(DisplayListModel display) {
        // The mapped success value is not read: any response that does not fail counts as a
        // logout.
        disposables.add(ApiClient.getInstance().getDisplaySocketOff(display)
                .map(ApiResults::success)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(result -> {
                    // Changes the caller's own object in place before posting it, so any list
                    // holding that instance already shows the new status.
                    display.setAuthStatus(NOT_AUTHENTICATED);
                    updatedDisplay.setValue(display);
                }, e -> error.setValue(new ApiException(e, ErrorType.ERROR_TOAST))));
    }

    /**
     * Only stores the choice; nothing reloads until loadDisplays is called again.
     */
    public void setFilter(DisplayList list) {
        filter.setValue(list);
    }

    public MutableLiveData<DisplayList> getFilter() {
        return filter;
    }

    public void setFilterActive(boolean active) {
        filterActive.setValue(active);
    }

    public MutableLiveData<Boolean> getFilterActive() {
        return filterActive;
    }

    public MutableLiveData<Boolean> getSearchMode() {
        return searchMode;
    }

    public boolean hasMorePages() {
        return morePages;
    }

    public MutableLiveData<List<DisplayListModel>> getDisplays() {
        return displays;
    }

    public MutableLiveData<List<DisplayListModel>> getDisplayDetails() {
        return displayDetails;
    }

    public MutableLiveData<DisplayListModel> getUpdatedDisplay() {
        return updatedDisplay;
    }

    public MutableLiveData<Throwable> getError() {
        return error;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    @Override
    protected void onCleared() {
        // Disposing every pending request keeps a late response from setting LiveData after the
        // view model is cleared.
        disposables.clear();
    }
}
