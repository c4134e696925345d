/*
 * Loads milestone contents page by page and keeps the screen's chosen year, filter and visibility
 * sorts across configuration changes. Contents come either from one milestone's feed, where each
 * chosen sort overrides that milestone's own id, or from a text search with ids passed in. Both go
 * through load, which brackets the call with loading states, posts the page to contents and sets
 * the more-pages flag. Campaigns for the year sorts load separately, without touching loading
 * state. All subscriptions share one CompositeDisposable that onCleared clears.
 */
package com.cybenex.dashboard.viewmodels;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.content.new_models.Campaign;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.MilestoneData;
import com.cybenex.dashboard.newmodels.MilestoneRequestModel;
import com.cybenex.dashboard.newmodels.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import errors.ApiException;
import errors.ErrorType;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import viewmodels.ApiResults;

/**
 * SearchResultsFragment's view model: the contents of one milestone (birthdays, anniversaries...)
 * filtered by the chosen year, filter and visibility sorts, a text search over milestones, and the
 * milestone campaigns offered as year sorts. Keeps the chosen sorts across configuration changes.
 */
public class MilestoneViewModel extends InteractionViewModel {

    private final MutableLiveData<List<Content>> contents = new MutableLiveData<>();
    private final MutableLiveData<List<Campaign>> campaigns = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errors = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Year sorts the screen built from campaigns; null until setCampaignSorts is called.
     */
    private ArrayList<Sort> yearSorts;
    /**
     * A null selected sort means loadMilestoneContents falls back to the milestone's own id for
     * that parameter.
     */
    private Sort selectedYearSort;
    private Sort selectedFilterSort;
    private Sort selectedVisibilitySort;
    /**
     * Set by load: true after a non-empty page, false after an empty page or an error.
     */
    private boolean morePages;
    private boolean resetPending;

    public MilestoneViewModel(Application application) {
        super(application);
    }

    /** The milestone's contents for the chosen sorts (the milestone's own ids where none is chosen). */
    public void loadMilestoneContents(MilestoneData milestone, int page) {
        // Every value is an Integer. The page goes out unchanged as "offset", so page 2 is sent as
        // offset=2 and is not multiplied by any page size.
        HashMap<String, Integer> params = new HashMap<>();
        params.put("type", milestone.getType());
        params.put("offset", page);
        // The chosen sort wins over the milestone's default. With a filter sort of id 5 picked,
        // filterId is 5 whatever milestone.getFilterId() returns, and setting the sort back to
        // null restores the default.
        params.put("filterId", selectedFilterSort != null ? selectedFilterSort.getId() : milestone.getFilterId());
        params.put("yearId", selectedYearSort != null ? selectedYearSort.getId() : milestone.getYearId());
        params.put("visibilityId", selectedVisibilitySort != null ? selectedVisibilitySort.getId() : milestone.getVisibilityId());
        load(ApiClient.getInstance().getMilestoneFeedsList(params));
    }

    /**
     * Text search across milestones. Unlike loadMilestoneContents, it ignores the stored sorts and
     * uses only the ids passed in, and milestoneType is sent as the tab filter.
     */
    public void loadContents(int page, String search, int milestoneType, int filterId, int yearId, int visibilityId) {
        MilestoneRequestModel request = new MilestoneRequestModel();
        request.setSearch(search);
        request.setTabFilter(milestoneType);
        request.setOffset(page);
        request.setFilterId(filterId);
        request.setYearId(yearId);
        request.setVisibilityId(visibilityId);
        load(ApiClient.getInstance().getMilestoneSearchList(request));
    }

    /**
     * Shared pipeline for both content loads: fetch on the io scheduler and post on the main
     * thread. doFinally runs after success, error or disposal, so LOADING is always followed by
     * LOADING_COMPLETED.
     */
    private void load(Observable<com.cybenex.base.BaseModel<List<Content>>> call) {
        disposables.add(call
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(list -> {
                    // An empty page is read as the end of the list.
                    morePages = !list.isEmpty();
                    contents.setValue(list);
                }, e -> {
                    morePages = false;
                    errors.setValue(new ApiException(e, ErrorType.ERROR_VIEW));
                }));
    }

    /** The milestone campaigns of this type; the screen turns them into year sorts (setCampaignSorts). */
    public void loadYearSorts(int milestoneType, int offset) {
        // No loading state is set here, so fetching campaigns shows no loading indicator. A
        // failure goes only to the inherited errorLog as a log-type error and leaves the errors
        // LiveData untouched.
        disposables.add(ApiClient.getInstance().getMilestoneCampaigns(milestoneType, offset)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(campaigns::setValue, e -> errorLog.setValue(new ApiException(e, ErrorType.ERROR_LOG))));
    }

    public void setCampaignSorts(ArrayList<Sort> sorts) {
        // Stores the list reference as given, not a copy, so later changes the caller makes to
        // that list are seen through getYearSorts.
        yearSorts = sorts;
    }

    public ArrayList<Sort> getYearSorts() {
        return yearSorts;
    }

    public Sort getSelectedYearSort() {
        return selectedYearSort;
    }

    public void setSelectedYearSort(Sort sort) {
        selectedYearSort = sort;
    }

    public Sort getSelectedFilterSort() {
        return selectedFilterSort;
    }

    public void setSelectedFilterSort(Sort sort) {
        selectedFilterSort = sort;
    }

    public Sort getSelectedVisibilitySort() {
        return selectedVisibilitySort;
    }

    public void setSelectedVisibilitySort(Sort sort) {
        selectedVisibilitySort = sort;
    }

    public boolean isResetPending() {
        return resetPending;
    }

    public void setResetPending(boolean resetPending) {
        this.resetPending = resetPending;
    }

    public boolean hasMorePages() {
        return morePages;
    }

    public MutableLiveData<List<Content>> getContents() {
        return contents;
    }

    public MutableLiveData<List<Campaign>> getCampaigns() {
        return campaigns;
    }

    public MutableLiveData<Throwable> getErrors() {
        return errors;
    }

    public MutableLiveData<LoadingState> getLoadingStates() {
        return loadingState;
    }

    @Override
    protected void onCleared() {
        // Disposes pending loads so a late response is not posted after the view model is cleared.
        disposables.clear();
    }
}
