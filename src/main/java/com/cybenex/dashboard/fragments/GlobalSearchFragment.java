/*
 * Shows search results in a paged, pull-to-refresh list. onCreate reads the tab, screen type and
 * filter arguments. onCreateView then shows the empty-search message, builds the list around the
 * shared feeds list, registers a local broadcast receiver and subscribes to the view model's
 * feeds, errors and loading state. A new query, a refresh, a retry or a scroll to the end sets
 * page and sends either a product request (screen type 3) or a global search request. Results
 * arrive in onFeedsLoaded, which clears the list for page 0 and then appends. Content-update
 * broadcasts patch matching items in place, and scroll callbacks report impressions for items not
 * yet reported.
 */
package com.cybenex.dashboard.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybenex.dashboard.fragments.FeedAdapter;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;

import io.reactivex.schedulers.Schedulers;

import app.interaction.BaseFragment;
import app.interaction.PaginationScrollListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cybenex.appactivitytrackor.models.TrackingScreen;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.viewmodels.ProductSearchRequestModel;
import com.cybenex.dashboard.newmodels.GlobalSearchRequestModel;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.dashboard.viewmodels.SearchViewModelFactory;
import com.cybenex.dashboard.viewmodels.GlobalSearchViewModel;
import com.cybenex.deeplinking.DeepLinkType;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import comments.ReplyFragment;

import androidx.core.content.ContextCompat;

import io.reactivex.disposables.Disposable;

import errors.ErrorInfo;
import errors.ErrorType;

import events.EventRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import listeners.FeedItemListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import resources.AppStrings;
import resources.ContentNavigator;
import app.drawable.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;

import api.LoadingState;

import tracking.ImpressionTracker;

import kotlin.Pair;

import utils.AppUtils;
import resources.ContentHelper;

/**
 * Acts as the pull-to-refresh listener, as the adapter's item-action listener through
 * onItemAction, and as the comment-utility callback.
 */
public class GlobalSearchFragment extends BaseFragment<GlobalSearchViewModel> implements SwipeRefreshLayout.OnRefreshListener, FeedItemListener, AppUtils.CommentUtilsCallback {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public FeedAdapter adapter;
    /**
     * This instance is handed to FeedAdapter in setupViews, and every later change here clears or
     * appends to that same instance before notifying the adapter.
     */
    public ArrayList<UnifiedFeed> feeds;
    public LinearLayoutManager layoutManager;
    public PaginationScrollListener scrollListener;
    /**
     * Holds the last text given to onSearchQueryChanged, including text too short to search; it
     * stays null until the first call, which onRetry checks.
     */
    public String searchQuery;
    /**
     * Zero-based page sent by both request builders. A new query, a refresh or a retry resets it
     * to 0, loadNextPage increments it, and onFeedsLoaded clears the list whenever it is 0.
     */
    public int page = 0;
    /**
     * Read from the arguments in onCreate. For the first four, -1 means absent and postedBy
     * defaults to 0; buildGlobalSearchRequest turns -1 into null or leaves the field out.
     */
    public int tabId, tabFilterId, screenType, socialChannelId, postedBy;
    /**
     * Defaults to 1 from the arguments and is sent only in the product request.
     */
    public int sortFilter;
    /**
     * Set by share action 3 so that onPermissionDenied with request code 3 can pass the same item
     * to shareContent.
     */
    public Content selectedContent;
    public LocalBroadcastManager localBroadcastManager;
    /**
     * Set when a new query is searched, so the next result batch replaces the list; onFeedsLoaded
     * clears it on the first delivery.
     */
    public boolean resetResults;
    public ImpressionTracker impressionTracker;
    public ArrayList<Integer> categories = new ArrayList<>();
    /**
     * lastPosition is one past the last visible index. reportedPosition counts the leading feed
     * items whose impressions were already sent, and it drops back to 0 whenever the list is
     * cleared.
     */
    public int lastPosition = 0, reportedPosition = 0;


    /**
     * Registered in setupViews for "content_object_update_action" and unregistered in
     * onDestroyView. Only actions 9 and 16 change anything; other actions still end in a redraw.
     */
    public BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matching and the redraw both run on the main thread, where feeds is modified. Exceptions
            // are caught inside the action, so onComplete still refreshes the adapter.
            Completable.fromAction(() -> {
                try {

                    final int action = intent.getIntExtra("extra_content_action", -1);
                    final int contentId = intent.getIntExtra("extra_content_id", -1);
                    final int commentCount = intent.getIntExtra("extra_content_comment_count", -1);

                    // Action 9 looks only at type-0 feeds and copies the like count, comment count
                    // and bookmark flag. It stops at the first id match, so a later item with the
                    // same id keeps its old values.
                    if (action == 9) {
                        if (feeds != null && !feeds.isEmpty()) {
                            // A missing extra gives null, and the null check in the loop then
                            // matches nothing.
                            Content updatedContent = intent.getParcelableExtra("extra_content_item");
                            for (UnifiedFeed feed : feeds) {
                                if (feed.getType() == 0) {
                                    Content content = feed.getContent();
                                    if (content != null && updatedContent != null && updatedContent.getId() == content.getId()) {
                                        content.setLikeCount(updatedContent.getLikeCount());
                                        content.setCommentCount(updatedContent.getCommentCount());
                                        content.setBookmarked(updatedContent.isBookmarked());
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (action == 16) {
                        if (feeds != null && !feeds.isEmpty()) {
                            Content updatedContent = intent.getParcelableExtra("extra_content_item");
                            for (UnifiedFeed feed : feeds) {
                                //get content matching
                                if (feed != null && feed.getContent() != null && updatedContent != null && updatedContent.getId() == feed.getContent().getId()) {
                                    feed.updateContent(updatedContent, getActivity());
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }).subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            logException(e);
                        }

                        @Override
                        public void onComplete() {
                            // Runs even when nothing matched, so each broadcast of this action
                            // redraws the whole list.
                            adapter.notifyDataSetChanged();
                        }
                    });

        }
    };


    /**
     * The bundle becomes the arguments that onCreate reads; the keys it uses are listed there.
     */
    public static GlobalSearchFragment newInstance(Bundle bundle) {
        GlobalSearchFragment fragment = new GlobalSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs rootView already inflated by the base onCreateView. feeds and the adapter are created
     * before the observers are attached, because onFeedsLoaded writes to both. Exceptions thrown
     * here are caught in onCreateView.
     */
    private void setupViews() throws Exception {

        // One registration per view, paired with the unregister in onDestroyView.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.registerReceiver(contentUpdateReceiver, new IntentFilter("content_object_update_action"));

        swipeRefreshLayout = rootView.findViewById(IdRes.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(IdRes.rvGlobalSearch);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        feeds = new ArrayList<>();
        adapter = new FeedAdapter(this, feeds);
        recyclerView.setAdapter(adapter);
        final DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getActivity(), DrawableRes.divider_socialfeed_item));
        recyclerView.addItemDecoration(divider);
        recyclerView.setItemAnimator(null);

        // Scoped to this fragment through ViewModelProvider, so the same tracker instance is
        // returned while the fragment lives.
        impressionTracker = new ViewModelProvider(this).get(ImpressionTracker.class);

        scrollListener = new PaginationScrollListener(layoutManager) {
            @Override
            public void loadNextPage() {
                // pull next page
                page = page + 1;
                // Runs after page is incremented, so both builders read the new page: after page 0
                // has loaded, the first scroll to the end requests page 1.
                recyclerView.getRecycledViewPool().clear();
                // Screen type 3 searches products. Every other type goes through the global
                // search, both here and in onRetry, onRefresh and onSearchQueryChanged.
                if (screenType == 3) {
                    viewModel.searchProducts(buildProductSearchRequest());
                } else {
                    viewModel.search(buildGlobalSearchRequest(), tabId, screenType);
                }
            }

            @Override
            public void onNotAtTop() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(false);
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setActivated(false);
                }
            }

            @Override
            public void onAtTop() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setActivated(true);
                }

                try {
                    // Back at the top, impressions are reported up to the last visible row.
                    trackFeedImpressions(layoutManager.findLastVisibleItemPosition());
                } catch (Exception e) {
                    logException(e);
                }

            }

            @Override
            public boolean hasMorePages() {
                // The same view model check decides whether onFeedsLoaded adds the loading footer.
                return viewModel.hasMorePages();
            }

            @Override
            public void onIdle() {
                try {
                    // Collections.max throws NoSuchElementException if no positions are visible;
                    // the catch below logs it.
                    trackFeedImpressions(Collections.max(getVisiblePositions()));
                } catch (Exception e) {
                    logException(e);
                }
            }


            @Override
            public void onSettling() {
                try {
                    // Hides the keyboard while the list settles after a fling.
                    AppUtils.hideKeyboard(getActivity());
                } catch (Exception e) {
                    logException(e);
                }
            }


        };
        recyclerView.addOnScrollListener(scrollListener);

        swipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh starts disabled. onFeedsLoaded and onAtTop enable it; onFeedsError and
        // onNotAtTop disable it again.
        swipeRefreshLayout.setEnabled(false);

        // The observers below are bound to the view lifecycle owner, so they stop with this view
        // and are attached again for each new view.
        applyRefreshColors();
        observeLoadingState();
        observeFeeds();
        observeErrors();
    }


    /**
     * The parameter shadows the field, so this.feeds is the adapter's list. Example: a page-0
     * batch of 10 clears the list and adds 10, plus a footer if more pages remain; a page-1 batch
     * of 10 removes the footer, appends to make 20 and re-adds the footer if needed.
     */
    private void onFeedsLoaded(final List<UnifiedFeed> feeds) {
        if (resetResults) {
            resetResults = false;
            reportedPosition = 0;

            if (this.feeds != null) {
                this.feeds.clear();
            }
        }

        hideEmptyState();
        // A new query also has page 0, so it clears here as well as through resetResults; a
        // refresh or retry clears only through this check.
        if (page == 0) {
            reportedPosition = 0;
            if (this.feeds != null) {
                this.feeds.clear();
            }
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setActivated(true);
        }
        // The footer is removed before appending, so a re-added footer comes after the new items.
        adapter.removeLoadingFooter();
        this.feeds.addAll(feeds);
        adapter.notifyDataSetChanged();
        if (viewModel.hasMorePages()) {
            adapter.addLoadingFooter();
        }
    }

    /**
     * Stops the spinner, disables pull-to-refresh and hands the error to the base handleError.
     * Footer removal depends on shouldUseToast, which returns false in this class.
     */
    private void onFeedsError(Throwable e) {
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setActivated(false);
        handleError(e);

        if (adapter != null && shouldUseToast()) {
            adapter.removeLoadingFooter();
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.fragment_global_search;
    }

    @Override
    public void updateColors() {

    }

    @Override
    public Class<GlobalSearchViewModel> getViewModelClass() {
        return GlobalSearchViewModel.class;
    }

    /**
     * Without arguments, every field keeps its Java default, not the -1 defaults below. For
     * example, tabId stays 0 and is sent as tab 0 rather than null, and sortFilter is 0.
     */
    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        if (getArguments() == null) {
            return;
        }
        tabId = getArguments().getInt("extra_tab_id", -1);
        tabFilterId = getArguments().getInt("extra_tabFilter_id", -1);
        screenType = getArguments().getInt("type_to_open_screen", -1);
        sortFilter = getArguments().getInt("extra_sort_filter", 1);
        socialChannelId = getArguments().getInt("extra_social_channel_id", -1);
        postedBy = getArguments().getInt("extra_posted_by", 0);
        // Unchecked cast of the serializable extra; an absent key gives null, which is replaced by
        // an empty list.
        categories = (ArrayList<Integer>) getArguments().getSerializable("extra_categories");
        if (categories == null)
            categories = new ArrayList<>();
    }


    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new SearchViewModelFactory(getActivity().getApplication(), getActivity());
    }

    /**
     * Dispatches on actionType: 8 opens social feed details, 0 opens content (or a reply screen
     * for content type 7), 16 opens a post by its Integer id, 3 shares, and 9 subscribes to an
     * interaction. Other values do nothing.
     */
    @Override
    public void onItemAction(int actionType, Object item, int position) {
        if (actionType == 8) {
            try {
                SocialFeedDataModel selectedFeed = (SocialFeedDataModel) item;
                ArrayList<Pair<View, String>> sharedViews = new ArrayList<>();
                // The empty list passes no shared-element views to the transition.
                activityListener.showFragmentWithTransitions(SocialFeedDetailFragment.newInstanceWithPosition(getActivity(), selectedFeed, selectedFeed.getId(), position, false), sharedViews);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (actionType == 0) {
            try {
                Content selectedContent = (Content) item;
                ArrayList<Pair<View, String>> sharedViews = new ArrayList<>();
                if (selectedContent.getContentType() == 7) {
                    activityListener.showFragmentWithTransitions(ReplyFragment.newInstance(selectedContent), sharedViews);
                } else {
                    ContentNavigator.openContent(getActivity(), selectedContent, activityListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (actionType == 16) {
            ArrayList<Pair<View, String>> sharedViews = new ArrayList<>();
            activityListener.showFragmentWithTransitions(PostFragment.newInstance(getActivity(), (Integer) item, false), sharedViews);
        } else if (actionType == 3) {
            // Stored in the field, unlike the local in action 0, so onPermissionDenied can reach
            // it later.
            selectedContent = (Content) item;
            try {
                ContentHelper.shareContent(getContext(), selectedContent);
            } catch (Exception e) {
                logException(e);
            }
        } else if (actionType == 9) {
            InteractionDetailsModel interactionDetailsModel = (InteractionDetailsModel) item;
            viewModel.subscribeToInteraction(interactionDetailsModel.getInteractionId());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        AppUtils.applyLocale(getActivity(), NewPreferenceHelper.getLanguage(getActivity()));
        try {
            // Shows the empty-search message before any query is typed, the same message used for
            // text that is too short.
            handleError(new ErrorInfo(getString(AppStrings.error_empty_search_content), ErrorType.ERROR_VIEW));
            setupViews();
        } catch (Exception e) {
            // If setupViews throws, the error is logged and rootView is still returned, with
            // whatever setup had finished.
            logException(e);
        }
        return rootView;
    }



    public void registerForEvents() {
        EventRegistry.register(this);
    }


    @Override
    public void onRetry() {
        if (shouldUseToast()) return;
        // Once trimmed, any non-blank text passes, because length above 2 already implies
        // non-empty. A one-character query is therefore retried here, though onSearchQueryChanged
        // would not search it.
        if (searchQuery != null && (!TextUtils.isEmpty(searchQuery.trim()) || searchQuery.trim().length() > 2)) {
            page = 0;
            if (screenType == 3) {
                viewModel.searchProducts(buildProductSearchRequest());
            } else {
                viewModel.search(buildGlobalSearchRequest(), tabId, screenType);
            }
        }
    }

    @Override
    public void onSocketConnected() throws Exception {

    }

    @Override
    public void onSocketDisconnected() throws Exception {

    }


    @Override
    public void onRefresh() {
        // Page 0 makes onFeedsLoaded replace the list. searchQuery is sent as it stands, even if
        // null or shorter than two characters.
        page = 0;
        if (screenType == 3) {
            viewModel.searchProducts(buildProductSearchRequest());
        } else {
            viewModel.search(buildGlobalSearchRequest(), tabId, screenType);
        }
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in setupViews so that a destroyed view stops receiving
        // updates.
        localBroadcastManager.unregisterReceiver(contentUpdateReceiver);
        super.onDestroyView();
    }


    public void onDetachHook() {
    }

    @Override
    public boolean shouldUseToast() {
        return false;
    }


    /**
     * Text and page are set every time. On the content tab with text-only search, the request
     * returns early without tab, type, channel or categories. Otherwise a -1 tab or filter becomes
     * null, the type is set unless -1, the social channel is added only for the SOCIAL type, and
     * categories only when non-empty. Example: tabId -1, SOCIAL type and channel 5 give tab null,
     * the type, and channel 5.
     */
    public final GlobalSearchRequestModel buildGlobalSearchRequest() {
        GlobalSearchRequestModel searchRequestModel = new GlobalSearchRequestModel();
        searchRequestModel.setSearchText(searchQuery);
        searchRequestModel.setPage(page);

        if(tabId == DeepLinkType.ScreenType.CONTENT.getValue() && AppUtils.shouldSearchTextOnly(getContext())){
            return searchRequestModel;
        }

        if (tabId != -1)
            searchRequestModel.setTabId(tabId);
        else
            searchRequestModel.setTabId(null);

        if (tabFilterId != -1)
            searchRequestModel.setTabFilterId(tabFilterId);
        else
            searchRequestModel.setTabFilterId(null);

        if (screenType != -1) {
            searchRequestModel.setType(screenType);
            if (screenType == DeepLinkType.ScreenType.SOCIAL.getValue()) {
                if (socialChannelId != -1) {
                    searchRequestModel.setSocialChannelId(socialChannelId);
                }
            }
        }

        if (categories != null && !categories.isEmpty()) {
            searchRequestModel.setCategories(categories);
        }
        return searchRequestModel;
    }

    /**
     * Fixed page size of 10. Type, sort filter and postedBy are always sent; tab, channel and
     * categories never are.
     */
    public final ProductSearchRequestModel buildProductSearchRequest() {
        ProductSearchRequestModel searchRequestModel = new ProductSearchRequestModel();
        searchRequestModel.setSearchText(searchQuery);
        searchRequestModel.setPage(page);
        searchRequestModel.setPageSize(10);
        searchRequestModel.setType(screenType);
        searchRequestModel.setSortFilter(sortFilter);
        searchRequestModel.setPostedBy(postedBy);

        return searchRequestModel;
    }


    /**
     * Build and starts the search api call with search keyword
     *
     * @param searchText search text or keyword
     */
    public void onSearchQueryChanged(String searchText) {
        try {
            // Blank or one-character text clears the results and shows the empty message without a
            // request; for example, " a " trims to "a", of length 1. Null text throws inside the
            // try and is only logged.
            if (TextUtils.isEmpty(searchText.trim()) || (searchText.trim().length() < 2)) {
                //we want to clear existing or previous searched content
                feeds.clear();
                // The short text is still stored, so a later refresh sends it.
                searchQuery = searchText;

                adapter.notifyDataSetChanged();
                handleError(new ErrorInfo(getString(AppStrings.error_empty_search_content), ErrorType.ERROR_VIEW));
                return;
            }

            if (searchText.trim().length() >= 2) {
                // The flag and page 0 together make the next result batch replace the current
                // list.
                resetResults = true;

                searchQuery = searchText;
                page = 0;
                if (screenType == 3) {
                    viewModel.searchProducts(buildProductSearchRequest());
                } else {
                    viewModel.search(buildGlobalSearchRequest(), tabId, screenType);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }


    @Override
    public void onPermissionDenied(int requestCode) {
        // Request code 3 shares selectedContent, the item stored by action 3 in onItemAction.
        if (requestCode == 3) {
            try {
                ContentHelper.shareContent(getContext(), selectedContent);
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * listen to search content data here and display them to user
     */
    private void observeFeeds() throws Exception {
        viewModel.getFeeds().observe(getViewLifecycleOwner(), this::onFeedsLoaded);
    }

    /**
     * listen to error callback and display error message/view to user.
     */
    private void observeErrors() throws Exception {
        viewModel.getErrors().observe(getViewLifecycleOwner(), this::onFeedsError);
    }


    /**
     * Observe loading state change from livedata
     */
    private void observeLoadingState() throws Exception {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), this::onLoadingStateChanged);
    }

    /**
     * Catches anything thrown by handleLoadingState, including the NullPointerException a null
     * state causes in the switch.
     */
    public final void onLoadingStateChanged(LoadingState state) {
        try {
            handleLoadingState(state);
        } catch (Exception e) {
            logException(e);
        }
    }

    private void applyRefreshColors() throws Exception {
        if (swipeRefreshLayout != null) {
            // Uses the base class's toolbar foreground and background colors for the spinner.
            swipeRefreshLayout.setColorSchemeColors(getToolbarForegroundColor());
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getToolbarBackgroundColor());
        }
    }

    private void handleLoadingState(LoadingState state) throws Exception {
        // Only the four cases below act; any other state is ignored.
        switch (state) {
            case LOADING:
                // The full loader is skipped when swipeRefreshLayout.isRefreshing() is true or when toasts
                // are in use.
                if (swipeRefreshLayout.isRefreshing() || shouldUseToast()) {
                    return;
                }
                showLoader();
                break;
            case LOADING_COMPLETED:
                hideLoader();
                break;
            case SURVEY_LOADING:
                refreshLoaderColor();
                break;
            case SURVEY_LOADING_COMPLETED:
                resetProgress();
                break;
        }
    }


    /**
     * Reports impressions for the feeds (contents) scrolled into view that were not reported yet
     *
     * @param lastVisiblePosition scroll position
     */
    private void trackFeedImpressions(int lastVisiblePosition) throws Exception {
        // Example: with reportedPosition 0 and last visible index 4, lastPosition is 5, items 0 to
        // 4 are reported and reportedPosition becomes 5. A later call with index 3 gives 4, which
        // is below 5, so nothing is sent. A visible row beyond the list size also sends nothing.
        lastPosition = lastVisiblePosition + 1;
        if (feeds.size() >= lastPosition && reportedPosition < lastPosition) {
            // subList is a view of feeds, not a copy; any structural change to feeds afterwards
            // makes it unusable.
            List<UnifiedFeed> contentsToReport = feeds.subList(reportedPosition, lastPosition);
            reportedPosition = lastPosition;
            impressionTracker.trackImpressions(contentsToReport, TrackingScreen.SEARCH.getValue(), searchQuery);
        }
    }

}
