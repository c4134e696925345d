/*
 * Runs two kinds of search on a background thread and gives the screen one list of UnifiedFeed
 * items. The global search returns feed items directly, while the product search returns contents
 * that are wrapped one by one. Both set the inherited loadingState to LOADING when subscribed and
 * to LOADING_COMPLETED when they end. A successful list goes through postFeeds, which also records
 * whether another page may follow. A failure clears that flag and posts an ApiException meant for
 * an error view.
 */
package com.cybenex.dashboard.viewmodels;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import api.ApiClient;
import api.LoadingState;

import app.interaction.InteractionViewModel;

import com.cybenex.content.new_models.Content;
import com.cybenex.content.viewmodels.ProductSearchRequestModel;
import com.cybenex.dashboard.newmodels.GlobalSearchRequestModel;
import com.cybenex.dashboard.newmodels.UnifiedFeed;

import java.util.ArrayList;
import java.util.List;

import errors.ApiException;
import errors.ErrorType;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import viewmodels.ApiResults;

/**
 * GlobalSearchFragment's view model: the unified-feed search (content, social, interactions),
 * the product search (products come back as contents and are wrapped as feed items), and opening
 * an interaction found in the results.
 */
public class GlobalSearchViewModel extends InteractionViewModel {

    private final MutableLiveData<List<UnifiedFeed>> feeds = new MutableLiveData<>();
    private final MutableLiveData<Throwable> errors = new MutableLiveData<>();
    /**
     * Holds every running search so onCleared can dispose them together; a disposed search
     * delivers no result or error afterwards.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True after a non-empty page and false after an empty page or a failure; the screen reads it
     * through hasMorePages.
     */
    private boolean morePages;

    public GlobalSearchViewModel(Application application) {
        super(application);
    }

    /** tabId / screenType: the tab and screen the request was built for (already in the request). */
    public void search(GlobalSearchRequestModel request, int tabId, int screenType) {
        disposables.add(ApiClient.getInstance().getGlobalSearchList(request)
                .map(ApiResults::data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(this::postFeeds, e -> {
                    // A failed page ends paging, so hasMorePages reports false until a later
                    // search succeeds with a non-empty list.
                    morePages = false;
                    errors.setValue(new ApiException(e, ErrorType.ERROR_VIEW));
                }));
    }

    public void searchProducts(ProductSearchRequestModel request) {
        disposables.add(ApiClient.getInstance()
                .getProductListSearch(request.getPage(), request.getType(), request.getSearchText(),
                        request.getPostedBy(), request.getSortFilter(), request.getPageSize())
                .map(ApiResults::data)
                .map(products -> {
                    // Each returned content becomes one feed item tagged with the request's type,
                    // in the server's order; an empty result gives an empty list, which postFeeds
                    // reads as the last page.
                    List<UnifiedFeed> list = new ArrayList<>();
                    for (Content product : products) {
                        UnifiedFeed feed = new UnifiedFeed();
                        feed.setType(request.getType());
                        feed.setContent(product);
                        list.add(feed);
                    }
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> loadingState.setValue(LoadingState.LOADING))
                .doFinally(() -> loadingState.setValue(LoadingState.LOADING_COMPLETED))
                .subscribe(this::postFeeds, e -> {
                    morePages = false;
                    errors.setValue(new ApiException(e, ErrorType.ERROR_VIEW));
                }));
    }

    /** Loads the interaction; the fragment's interaction observer opens it. */
    public void subscribeToInteraction(int interactionId) {
        fetchInteraction(interactionId);
    }

    /**
     * Shared success path for both searches: an empty list marks the end of paging and any other
     * list allows another page. setValue needs the main thread, which observeOn provides.
     */
    private void postFeeds(List<UnifiedFeed> list) {
        morePages = !list.isEmpty();
        feeds.setValue(list);
    }

    public boolean hasMorePages() {
        return morePages;
    }

    public MutableLiveData<List<UnifiedFeed>> getFeeds() {
        return feeds;
    }

    public MutableLiveData<Throwable> getErrors() {
        return errors;
    }

    public MutableLiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    @Override
    protected void onCleared() {
        // Stops searches still in flight so their callbacks cannot post to LiveData after the view
        // model is gone, then lets the superclass do its own cleanup.
        disposables.clear();
        super.onCleared();
    }
}
