/*
 * Shows a paged list of displays, with a second list for search results, and per-item login,
 * logout and options sheets. setupViews builds both RecyclerViews over segmentItems and
 * searchSegmentItems, attaches the view-model observers and sends the first loadDisplays request.
 * Every request is built by buildRequestParams from the shared fields offset, searchOffset and
 * searchQuery. onSegmentListLoaded reads the view model's search mode to pick which list a page
 * fills. Typing is debounced through searchHandler, and applying a filter resets both offsets and
 * reloads. A local broadcast receiver puts newly created displays at the top of the main list.
 */
package com.cybenex.display.fragments;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.LoadingState;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.display.model.DisplayList;
import com.cybenex.display.model.DisplayListModel;
import com.cybenex.preferences.NewPreferenceHelper;

import app.ui.dialogs.CommonAlertDialog;
import dialogs.FilterDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import resources.AppStrings;
import app.drawable.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.MenuRes;

import kotlin.Pair;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import sheets.DisplayOptionsSheet;
import sheets.FilterBottomSheet;
import sheets.LoginBottomSheet;

import adapters.DisplayListAdapter;

import listeners.AlertActionListener;

import listeners.ClickListenerWrapper;

import styling.ButtonStyler;

import utils.AppUtils;

import ui.AuthDisplayViewModel;

import app.interaction.BaseFragment;
import app.interaction.PaginationScrollListener;

/**
 * The fragment passes itself as the listener to both list adapters, the search view, the filter
 * sheet and each login sheet, so their callbacks all come back to the methods below.
 */
public class AuthDisplayFragment extends BaseFragment<AuthDisplayViewModel> implements SwipeRefreshLayout.OnRefreshListener, DisplayListAdapter.OnItemClickListener, SearchView.OnQueryTextListener, FilterBottomSheet.OnFilterListener, LoginBottomSheet.OnLoginListener {


    /**
     * Adapter over segmentItems, created in setupViews; the code changes segmentItems in place and
     * then calls a notify method on this adapter.
     */
    public DisplayListAdapter segmentAdapter;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Shimmer placeholder started by onRefresh when shouldUseToast returns false.
     */
    public ShimmerFrameLayout shimmerLayout4;

    public RecyclerView segmentRecycler;
    /**
     * Visible only while the view model reports search mode as true; onSegmentListLoaded and
     * onQueryTextChange switch it and segmentRecycler between VISIBLE and GONE.
     */
    public RecyclerView searchSegmentRecycler;
    public ExtendedFloatingActionButton fab;

    /**
     * Rows of the main list. A page that arrives while offset is 0 replaces them, and a later page
     * is appended.
     */
    public ArrayList<DisplayListModel> segmentItems = new ArrayList<>();
    /**
     * Rows of the search list, kept separate so clearing a search doesn't lose the main list's
     * pages.
     */
    public ArrayList<DisplayListModel> searchSegmentItems = new ArrayList<>();
    public View contentView;
    /**
     * Read from the "extra_label" argument; used as the toolbar title and at the end of the search
     * hint.
     */
    public String label = "";
    public String url = "";
    /**
     * Paging counter for the main list, sent as "offset". It goes up by one per next page, not by
     * the limit of 30, and is reset to 0 by onRefresh and onFilterApplied.
     */
    public int offset = 0;

    /**
     * Paging counter for search requests. It is reset to 0 on every new query of more than two
     * characters and when the query becomes short again.
     */
    public int searchOffset = 0;
    /**
     * Set to true by onRefresh and back to false whenever a page or an error arrives.
     */
    public boolean isLoading;


    /**
     * Registered in setupViews and unregistered in onDestroyView, so each created view registers
     * the receiver once and removes it once.
     */
    public LocalBroadcastManager localBroadcastManager;
    public MenuItem filterMenuItem;
    public DisplayListAdapter searchSegmentAdapter;
    /**
     * Kept in a field so the dialog's own negative-button callback can dismiss it.
     */
    public CommonAlertDialog logoutDialog;
    public LinearLayoutManager segmentLayoutManager;
    public LinearLayoutManager searchSegmentLayoutManager;

    /**
     * Handles "display_object_update_action" broadcasts. The list change runs inside a
     * Completable, and the adapter refresh runs in the observer callbacks.
     */
    public BroadcastReceiver displayUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra gives -1, which handleUpdate ignores. The completion
            // callbacks still refresh the list and scroll it.
            int action = intent.getIntExtra("extra_display_action", -1);
            // Both scheduling and observing are on the main thread because handleUpdate changes
            // segmentItems and the adapter, which belong to the UI thread.
            Completable.fromAction(() -> handleUpdate(action, intent))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                              @Override
                              public void onSubscribe(Disposable disposable) {

                              }

                              @Override
                              public void onComplete() {
                                  // Scrolling to position 0 brings a display inserted at the top
                                  // into view. This also runs for broadcasts whose action added
                                  // nothing.
                                  segmentAdapter.notifyDataSetChanged();
                                  segmentRecycler.scrollToPosition(0);

                              }

                              @Override
                              public void onError(Throwable e) {
                                  // handleUpdate declares a checked exception. Any failure is
                                  // wrapped and logged, and the list is still refreshed.
                                  logException(new Exception(e));
                                  segmentAdapter.notifyDataSetChanged();
                              }
                          }
                    );
        }

        // Only action 111 has an effect; every other value returns without changing the list.
        public final void handleUpdate(int action, Intent intent) throws Exception {
            // Adds the received display to the top of the list.
            if (action == 111) {
                DisplayListModel displayListModel = intent.getParcelableExtra("extra_display");
                // A display with a null or empty name is dropped, so an incomplete broadcast can't
                // add a blank row.
                if (displayListModel != null && !TextUtils.isEmpty(displayListModel.getName()) && segmentItems != null) {
                    segmentItems.add(0, displayListModel);
                    segmentAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * The part of the "extra_url" argument after "validate/". It is passed to the login and
     * options sheets and cleared by updateItem once a matching row is replaced.
     */
    public String validatePath = "";
    public SearchView searchView;
    public String searchQuery = "";
    /**
     * Debounce window in milliseconds between the last keystroke and the search request.
     */
    public long searchDelay = 800;
    /**
     * Time of the most recent qualifying keystroke, stamped just before the runnable is posted.
     */
    public long lastSearchTime = 0;
    public Handler searchHandler = new Handler();
    /**
     * Posted searchDelay ms after the last qualifying query change. Each change cancels the
     * earlier post, so only the last change in a burst reaches the view model.
     */
    public Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Runs only if more than searchDelay - 500 = 300 ms have passed since the last
                // keystroke. Example: typed at t=1000, the post fires near t=1800, and 1800 >
                // 1300, so it loads.
                if (System.currentTimeMillis() > (lastSearchTime + searchDelay - 500)) {
                    // The main list is hidden before the request; onSegmentListLoaded shows the
                    // search list when search mode is true.
                    segmentRecycler.setVisibility(View.GONE);
                    viewModel.loadDisplays(buildRequestParams());
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    };


    @Override
    public int getLayoutId() {
        return LayoutRes.fragment_auth_display;
    }

    /**
     * Reads the label and url arguments. A missing key leaves the field at its empty default.
     */
    private void readArguments() {
        String[] data = null;
        if (getArguments() != null) {
            if (getArguments().containsKey("extra_label")) {
                label = getArguments().getString("extra_label");
            }

            if (getArguments().containsKey("extra_url")) {
                url = getArguments().getString("extra_url");
                // Example: "a/validate/b" splits into ["a/", "b"], so validatePath becomes "b". A
                // url without "validate/", or ending with it, gives one element (trailing empty
                // strings are dropped), and validatePath stays "".
                data = url.split("validate/");
                String clean = data.length > 1 ? data[1] : "";
                if (clean != null && clean.length() > 0)
                    validatePath = data[1];
            }
        }
    }

    /**
     * Builds the body of every loadDisplays call with a fixed page size of 30 and either the main
     * or the search offset.
     */
    private HashMap<String, Object> buildRequestParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("limit", 30);
        // A search is sent only for queries longer than two characters. Example: "ab" gives {limit
        // 30, offset offset}, while "abc" gives {limit 30, search "abc", offset searchOffset}.
        if (TextUtils.isEmpty(searchQuery) || searchQuery.length() <= 2) {
            params.put("offset", offset);
        } else {
            params.put("search", searchQuery);
            params.put("offset", searchOffset);
        }
        return params;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu, which builds the search and filter
        // items.
        setHasOptionsMenu(true);
    }

    /**
     * Opens CreateDisplayFragment through activityListener with an empty bundle and an empty
     * shared-element list.
     */
    private void startSharedTransition(View parallaxImageView) {
        Bundle bundle = new Bundle();
        ArrayList<Pair<View, String>> sharedElements = new ArrayList<Pair<View, String>>();
        activityListener.showFragmentWithTransitions(CreateDisplayFragment.newInstance(bundle), sharedElements);
    }

    /**
     * Observer for the initial load state. Any exception from dispatchLoadState is logged so an
     * observer callback can't crash the fragment.
     */
    private void onLoadStateChanged(LoadingState loadingState) {
        try {
            dispatchLoadState(loadingState);
        } catch (Exception e) {
            logException(e);
        }
    }


    /**
     * Second observer on the same loading-state LiveData. Unlike dispatchLoadState, it also hides
     * the loader on completion.
     */
    private void onRefreshStateChanged(LoadingState loadingState) {
        if (loadingState != null) {
            try {
                switch (loadingState) {
                    case LOADING:
                        // The loader is skipped when refreshLayout is null or the isRefreshing() check
                        // passes.
                        if (refreshLayout != null && !refreshLayout.isRefreshing() && !shouldUseToast())
                            showLoader();
                        break;
                    case LOADING_COMPLETED:
                        hideLoader();
                        break;
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }


    public static AuthDisplayFragment newInstance(Bundle bundle) {
        AuthDisplayFragment fragment = new AuthDisplayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public Class<AuthDisplayViewModel> getViewModelClass() {
        return AuthDisplayViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    /**
     * Each observer below is bound to the view lifecycle, so it stops when the view is destroyed
     * and is added again when setupViews runs for a new view.
     */
    private void observeSegmentList() {
        viewModel.getDisplays().observe(this.getViewLifecycleOwner(), this::onSegmentListLoaded);
    }

    private void observeErrors() {
        viewModel.getError().observe(this.getViewLifecycleOwner(), this::onErrorReceived);
    }

    private void observeInitialLoadState() throws NullPointerException {
        viewModel.getLoadingState().observe(this.getViewLifecycleOwner(), this::onLoadStateChanged);
    }

    private void observeRefreshState() {
        viewModel.getLoadingState().observe(this.getViewLifecycleOwner(), this::onRefreshStateChanged);
    }

    /**
     * Only LOADING has an effect. LOADING_COMPLETED and any other state do nothing here, including
     * the call from onQueryTextChange.
     */
    private void dispatchLoadState(LoadingState loadingState) throws Exception {
        switch (loadingState) {
            case LOADING:
                showLoader();
                break;
            default:
                break;
        }
    }

    /**
     * Returning false makes onRefresh start the shimmer and lets onRefreshStateChanged show the
     * loader.
     */
    @Override
    public boolean shouldUseToast() {
        return false;
    }

    /**
     * Returning false leaves submit handling to the SearchView itself; searching is driven
     * entirely by onQueryTextChange.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Dims the close button to 0.7 alpha while the query is empty and shows it fully otherwise,
     * then either schedules a search or returns to the main list.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        try {
            if (TextUtils.isEmpty(query)) {
                ImageView closeButton = searchView.findViewById(IdRes.search_close_btn);
                closeButton.setAlpha(0.7f);
            } else {
                ImageView closeButton = searchView.findViewById(IdRes.search_close_btn);
                closeButton.setAlpha(1.0f);
            }
        } catch (Exception e) {
            logException(e);
        }

        // Each qualifying change stores the trimmed query, restarts search paging at 0 and reposts
        // searchRunnable. For "  a " (length 4) the trimmed "a" is later too short for
        // buildRequestParams, which then sends a main-list request.
        if (!TextUtils.isEmpty(query) && query.length() > 2) {
            searchQuery = query.trim();
            searchOffset = 0;
            searchHandler.removeCallbacks(searchRunnable);
            lastSearchTime = System.currentTimeMillis();
            searchHandler.postDelayed(searchRunnable, searchDelay);
        } else {
            searchQuery = query;
            try {
                // Clears every pending post on this handler, so a search typed just before the
                // text was shortened never fires.
                searchHandler.removeCallbacksAndMessages(null);
                dispatchLoadState(LoadingState.LOADING_COMPLETED);
            } catch (Exception e) {
                logException(e);
            }
            searchOffset = 0;
            searchSegmentItems.clear();
            searchSegmentAdapter.notifyDataSetChanged();
            searchSegmentRecycler.setVisibility(View.GONE);
            // Returns to the main list if it holds pages; otherwise shows the empty layout and
            // keeps both lists hidden.
            if (!segmentItems.isEmpty()) {
                hideEmptyState();
                refreshLayout.setEnabled(true);
                segmentRecycler.setVisibility(View.VISIBLE);
            } else {
                showEmptyLayout();
                segmentRecycler.setVisibility(View.GONE);
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The locale is applied before any view is set up or any string is read for the title
            // and hints.
            AppUtils.applyLocale(getActivity(), NewPreferenceHelper.getLanguage(getActivity()));
        } catch (Exception e) {
            logException(e);
        }
        try {
            this.contentView = view;
            // setupViews already sends the first request before readArguments runs. This order is
            // safe because buildRequestParams doesn't use label or url, while the toolbar title
            // does need label first.
            setupViews(view);
            readArguments();
            setToolbarTitle(label);
            updateColors();
            observeInitialLoadState();
        } catch (Exception e) {
            logException(e);
        }


    }

    /**
     * Clears the main list and resets offset before requesting, so the arriving page counts as
     * page 0 and replaces the rows. If a query of more than two characters is active, the request
     * is a search using searchOffset instead.
     */
    @Override
    public void onRefresh() {
        try {
            isLoading = true;
            offset = 0;
            segmentItems.clear();
            segmentAdapter.notifyDataSetChanged();
            viewModel.loadDisplays(buildRequestParams());
            if (!shouldUseToast()) {
                shimmerLayout4.showShimmer(true);
                shimmerLayout4.setVisibility(View.VISIBLE);
                shimmerLayout4.startShimmer();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onPermissionDenied(int code) {

    }


    /**
     * Binds views, adapters, paging listeners and observers, starts the first load, styles the
     * create button and registers the broadcast receiver.
     */
    public void setupViews(View root) {
        refreshLayout = root.findViewById(IdRes.sReFreshLayout);
        shimmerLayout4 = root.findViewById(IdRes.shimmerLayout);
        segmentRecycler = root.findViewById(IdRes.segmentRecycle);
        searchSegmentRecycler = root.findViewById(IdRes.searchSegmentRecycle);
        segmentLayoutManager = new LinearLayoutManager(getContext());
        segmentRecycler.setItemAnimator(null);
        segmentAdapter = new DisplayListAdapter(this);
        segmentAdapter.setItems(segmentItems);
        segmentRecycler.setLayoutManager(segmentLayoutManager);
        segmentRecycler.setAdapter(segmentAdapter);
        searchSegmentLayoutManager = new LinearLayoutManager(getContext());
        searchSegmentRecycler.setItemAnimator(null);
        searchSegmentAdapter = new DisplayListAdapter(this);
        searchSegmentAdapter.setItems(searchSegmentItems);
        searchSegmentRecycler.setLayoutManager(searchSegmentLayoutManager);
        searchSegmentRecycler.setAdapter(searchSegmentAdapter);
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(getToolbarForegroundColor());
            refreshLayout.setProgressBackgroundColorSchemeColor(getToolbarBackgroundColor());
        }
        refreshLayout.setOnRefreshListener(this);
        // Paging for the main list. hasMorePages asks the view model, and the loading footer marks
        // where the next page will go.
        segmentRecycler.addOnScrollListener(
                new PaginationScrollListener(segmentLayoutManager) {
                    @Override
                    public void loadNextPage() {
                        // The offset is raised before the params are built, so the request carries
                        // the new page number.
                        offset += 1;
                        if (segmentItems != null)
                            viewModel.loadDisplays(buildRequestParams());
                    }

                    @Override
                    public boolean hasMorePages() {
                        return viewModel.hasMorePages();
                    }

                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onNotAtTop() {

                    }

                    @Override
                    public void onSettling() {

                    }

                    @Override
                    public void onAtTop() {

                    }
                });

        searchSegmentRecycler.addOnScrollListener(
                new PaginationScrollListener(searchSegmentLayoutManager) {
                    @Override
                    public void loadNextPage() {
                        // Same paging for search results, driven by searchOffset.
                        // buildRequestParams still sends a search only while searchQuery has more
                        // than two characters.
                        searchOffset += 1;
                        if (searchSegmentItems != null)
                            viewModel.loadDisplays(buildRequestParams());
                    }

                    @Override
                    public boolean hasMorePages() {
                        // Both lists use the single hasMorePages value from the view model.
                        return viewModel.hasMorePages();
                    }

                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onNotAtTop() {

                    }

                    @Override
                    public void onSettling() {

                    }

                    @Override
                    public void onAtTop() {

                    }
                });


        // The observers are attached before the first loadDisplays call below.
        observeRefreshState();
        observeSegmentList();
        observeDisplayUpdates();
        observeErrors();
        observeSelectedModel();
        // On a fresh view searchQuery is empty, so this first request is {limit 30, offset 0}.
        viewModel.loadDisplays(buildRequestParams());

        fab = root.findViewById(IdRes.extended_fab);
        fab.extend();
        fab.setVisibility(View.VISIBLE);
        // The click listener is wrapped in ClickListenerWrapper and opens the create-display
        // screen.
        fab.setOnClickListener(new ClickListenerWrapper(v -> {
            startSharedTransition(v);
        }));

        fab
                .setBackgroundTintList(ColorStateList.valueOf(ButtonStyler.getPrimaryColor(
                        fab.getContext())));
        fab.setIconTint(ColorStateList.valueOf(ButtonStyler.getSecondaryColor(fab.getContext())));
        fab.setTextColor(ButtonStyler.getSecondaryColor(fab.getContext()));

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Receives only broadcasts sent through this same LocalBroadcastManager with the matching
        // action string.
        localBroadcastManager.registerReceiver(displayUpdateReceiver, new IntentFilter("display_object_update_action"));

    }


    /**
     * Replaces the first row with the same id in each list and refreshes just that position. A
     * null model or an id of 0 changes nothing, and a match in either list clears validatePath.
     */
    @Override
    public void updateItem(DisplayListModel updatedModel) {
        if (updatedModel != null) {
            if (updatedModel.getId() != 0) {
                for (int index = 0; index < segmentItems.size(); index++) {
                    if (segmentItems.get(index).getId() == updatedModel.getId()) {
                        segmentItems.set(index, updatedModel);
                        segmentAdapter.notifyItemChanged(index);
                        validatePath = "";
                        break;
                    }
                }
                for (int index = 0; index < searchSegmentItems.size(); index++) {
                    if (searchSegmentItems.get(index).getId() == updatedModel.getId()) {
                        searchSegmentItems.set(index, updatedModel);
                        searchSegmentAdapter.notifyItemChanged(index);
                        validatePath = "";
                        break;
                    }
                }
            }
        }
    }


    /**
     * Handles the result of fetchDisplayDetails. When the first display now has details loaded, it
     * replaces its row and re-enters onItemClick, which then takes the dialog branch instead of
     * fetching again.
     */
    public final void onDisplayListChanged(List<DisplayListModel> updatedList) {
        if (updatedList != null && updatedList.size() > 0) {
            if (updatedList.get(0).isDetailsLoaded()) {
                updateItem(updatedList.get(0));
                onItemClick(updatedList.get(0));
            }
        }
    }

    /**
     * Sends a loaded page to the search or main list according to the view model's search mode.
     * The footer is removed before appending and added back only if more pages remain.
     */
    public final void onSegmentListLoaded(List<DisplayListModel> modelList) {
        try {
            if (modelList != null) {
                if (modelList.size() > 0) {
                    if (viewModel.getSearchMode().getValue() != null && Boolean.TRUE.equals(viewModel.getSearchMode().getValue())) {
                        searchSegmentRecycler.setVisibility(View.VISIBLE);
                        segmentRecycler.setVisibility(View.GONE);
                        searchSegmentAdapter.removeLoadingFooter();
                        refreshLayout.setRefreshing(false);
                        isLoading = false;
                        // Example: at searchOffset 0, a page of 30 replaces the old results. After
                        // a scroll raises it to 1, the next 30 are appended, giving 60 rows.
                        if (searchOffset == 0) {
                            if (searchSegmentItems != null) searchSegmentItems.clear();
                        }
                        searchSegmentItems.addAll(modelList);
                        searchSegmentAdapter.notifyDataSetChanged();

                        if (viewModel.hasMorePages()) {
                            searchSegmentAdapter.addLoadingFooter();
                        }
                    } else {
                        searchSegmentRecycler.setVisibility(View.GONE);
                        segmentRecycler.setVisibility(View.VISIBLE);
                        segmentAdapter.removeLoadingFooter();
                        refreshLayout.setRefreshing(false);
                        isLoading = false;
                        // The same replace-or-append rule applies to the main list, keyed on
                        // offset.
                        if (offset == 0) {
                            if (segmentItems != null) segmentItems.clear();
                        }
                        segmentItems.addAll(modelList);
                        segmentAdapter.notifyDataSetChanged();

                        if (viewModel.hasMorePages()) {
                            segmentAdapter.addLoadingFooter();
                        }
                    }
                } else {
                    // An empty page stops the refresh spinner. In search mode at offset 0 it
                    // clears the results, meaning no matches, while an empty main-list page keeps
                    // the rows already shown.
                    refreshLayout.setRefreshing(false);
                    isLoading = false;
                    if (Boolean.TRUE.equals(viewModel.getSearchMode().getValue())) {
                        searchSegmentAdapter.removeLoadingFooter();
                        if (searchOffset == 0) {
                            searchSegmentItems.clear();
                            searchSegmentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        segmentAdapter.removeLoadingFooter();
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }


    /**
     * Observes the selected DisplayListModel.
     */
    public void observeSelectedModel() {
        // onSelectedModelChanged puts each non-null updated display into both lists through
        // updateItem.
        viewModel.getUpdatedDisplay().observe(this.getViewLifecycleOwner(), this::onSelectedModelChanged);
    }


    @Override
    public void onOptionsClick(int position, DisplayListModel displayListModel) {
        // The options sheet gets the row's model together with the current validatePath.
        DisplayOptionsSheet.newInstance(displayListModel, validatePath)
                .show(getActivity().getSupportFragmentManager(), LoginBottomSheet.class.getName());
    }

    /**
     * Stops the spinner and hands the error to handleError. The footer is removed only when
     * shouldUseToast returns true.
     */
    public final void onErrorReceived(Throwable throwable) {
        refreshLayout.setRefreshing(false);
        isLoading = false;
        handleError(throwable);
        if (segmentAdapter != null && shouldUseToast())
            segmentAdapter.removeLoadingFooter();
    }

    /**
     * Fetches details first for a row that lacks them; onDisplayListChanged then calls back here.
     */
    @Override
    public void onItemClick(DisplayListModel option) {
        if (!option.isDetailsLoaded()) {
            viewModel.fetchDisplayDetails(option.getId());
        } else {
            // With auth enabled: an AUTHENTICATED display with a username gets the logout
            // confirmation, and one without a username gets the login sheet. isAuthEnabled is
            // null-checked before it is unboxed.
            if (option.getAuthStatus() != null && option.getAuthStatus().equals("AUTHENTICATED") && option.isAuthEnabled() != null && option.isAuthEnabled()) {
                if (!TextUtils.isEmpty(option.getUsername())) {
                    showLogoutConfirm(option);
                } else {
                    showLoginDialog(option);
                }
            } else if (option.getAuthStatus() != null && option.getAuthStatus().equals("NOT_AUTHENTICATED") && option.isAuthEnabled() != null && option.isAuthEnabled()) {
                if (!TextUtils.isEmpty(option.getUsername()) && !TextUtils.isEmpty(option.getPassword())) {
                    showAuthDialog(option);
                } else {
                    showLoginDialog(option);
                }
            } else {
                showLoginDialog(option);
            }
        }

    }


    public final void onSelectedModelChanged(DisplayListModel model) {
        if (model != null) {
            updateItem(model);
        }
    }

    public final boolean onFilterClicked(MenuItem item) {
        // The sheet opens with the view model's current filter and reports back through
        // onFilterApplied. Returning false leaves the click unconsumed.
        FilterBottomSheet.newInstance(new Bundle(), viewModel.getFilter().getValue(), this)
                .show(getActivity().getSupportFragmentManager(), FilterDialog.class.getName());
        return false;
    }


    /**
     * Displays login dialog.
     */
    public void showLoginDialog(DisplayListModel displayListModel) {
        // This differs from showAuthDialog only in the final flag passed to LoginBottomSheet. Both
        // register this fragment for the login callbacks.
        LoginBottomSheet bottomSheetLoginDialog = LoginBottomSheet.newInstance(displayListModel, validatePath, Boolean.FALSE);
        bottomSheetLoginDialog.setListener(this);
        bottomSheetLoginDialog.show(
                getActivity().getSupportFragmentManager(),
                LoginBottomSheet.class.getName()
        );
    }

    /**
     * Displays login dialog to authenticate a display.
     */
    public void showAuthDialog(DisplayListModel displayListModel) {
        LoginBottomSheet bottomSheetLoginDialog = LoginBottomSheet.newInstance(displayListModel, validatePath, Boolean.TRUE);
        bottomSheetLoginDialog.setListener(this);
        bottomSheetLoginDialog.show(
                getActivity().getSupportFragmentManager(),
                LoginBottomSheet.class.getName()
        );
    }


    /**
     * Shows logout confirm dialog.
     */
    public void showLogoutConfirm(DisplayListModel displayListModel) {

        // The message is the warning text followed by the display's name and " ?", and the name is
        // also passed as the text to show in bold.
        showLogoutDialog(
                displayListModel,
                getString(AppStrings.display_logout_warning) + displayListModel.getName() + " ?",
                displayListModel.getName());
    }


    /**
     * Shows the logout alert.
     */
    public final void showLogoutDialog(DisplayListModel displayListModel, String alert, String bold) {
        // The negative button only closes the dialog; the positive button asks the view model to
        // log the display out.
        this.logoutDialog = new CommonAlertDialog(getActivity(), new AlertActionListener() {
            @Override
            public void onNegativeClick() {
                logoutDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                viewModel.logoutDisplay(displayListModel);
            }
        }, new CommonAlertModel(getString(AppStrings.album_confirm) + " " + getString(AppStrings.logout), alert, getString(AppStrings.yes),
                getString(AppStrings.no), bold));
        // Gives the dialog window the rounded background drawable before it is shown.
        logoutDialog.getWindow().setBackgroundDrawable(getResources()
                .getDrawable(DrawableRes.rounded_corner_for_dialog));
        logoutDialog.show();
    }


    @Override
    public void onDestroyView() {
        // Cancels a pending search so searchRunnable can't touch destroyed views, then removes the
        // receiver registered in setupViews.
        searchHandler.removeCallbacks(searchRunnable);
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(displayUpdateReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFilterApplied(DisplayList list) throws Exception {
        if (list != null) {
            viewModel.setFilterActive(true);
        } else {
            viewModel.setFilterActive(false);
        }
        getActivity().invalidateOptionsMenu();
        // Both counters restart and the main list is cleared, so the next page replaces the rows.
        // The filter is stored on the view model before loading, since buildRequestParams itself
        // adds no filter key.
        offset = searchOffset = 0;
        segmentItems.clear();
        segmentAdapter.notifyDataSetChanged();
        viewModel.setFilter(list);
        viewModel.loadDisplays(buildRequestParams());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (toolbar != null) {
            if (toolbar.getMenu() != null)
                toolbar.getMenu().clear();
            toolbar.inflateMenu(MenuRes.menu_search);
            final Menu menuA = toolbar.getMenu();
            if (menuA != null) {
                MenuItem searchItem = menuA.findItem(IdRes.action_search);

                final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                if (searchItem != null) searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

                if (searchView != null)
                    searchView.setSearchableInfo((searchManager
                            .getSearchableInfo(getActivity().getComponentName())));

                // The hint is the localized "search for" text followed by the label, or by nothing
                // when the label is empty.
                String hint = getString(AppStrings.search_for) + " " + (TextUtils.isEmpty(label) ? "" : label);
                searchView.setQueryHint(hint);
                searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                searchView.setIconified(true);
                searchView.setMaxWidth(Integer.MAX_VALUE);

                final ImageView searchViewIcon =
                        (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button);
                if (searchViewIcon != null) {
                    Drawable searchIcon = getContext().getDrawable(DrawableRes.ic_search);
                    searchViewIcon.setImageDrawable(searchIcon);
                    searchViewIcon.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);
                }
                final SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(IdRes.search_src_text);
                searchAutoComplete.setHintTextColor(ButtonStyler.withAlpha(
                        getToolbarForegroundColor(), 0.7f));
                // A rebuild, such as the one after applying a filter, would otherwise lose the
                // typed query. It is put back with the cursor at the end, and the search view is
                // expanded.
                if (!TextUtils.isEmpty(searchQuery)) {
                    searchAutoComplete.setText(searchQuery);
                    searchAutoComplete.setSelection(searchQuery.length());
                    searchView.setIconified(false);
                }
                searchAutoComplete.setTextColor(getToolbarForegroundColor());

                ImageView closeButton = (ImageView) searchView.findViewById(IdRes.search_close_btn);
                closeButton.setColorFilter(getToolbarForegroundColor());
                closeButton.setAlpha(0.7f);

                // Returning true from both callbacks lets the search item expand and collapse
                // normally.
                MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return true;
                    }
                });
                // The query listener is attached only after the saved text is restored, so
                // restoring it doesn't start a new search through onQueryTextChange.
                searchView.setOnQueryTextListener(this);
                tintMenu(menuA);

                filterMenuItem = menuA.findItem(IdRes.action_filter);
                filterMenuItem.setVisible(true);
                // The filter icon follows the view model's active flag, which onFilterApplied sets
                // before invalidating the menu.
                if (viewModel.getFilterActive().getValue() != null && Boolean.TRUE.equals(viewModel.getFilterActive().getValue())) {
                    filterMenuItem.setIcon(getContext().getDrawable(DrawableRes.filter_active));
                } else {
                    filterMenuItem.setIcon(getContext().getDrawable(DrawableRes.ic_filter));
                }
                filterMenuItem.setOnMenuItemClickListener(this::onFilterClicked);
                tintMenuIconsOnly(menuA);
                tintMenu(menuA);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void updateColors() {

    }


    public final void observeDisplayUpdates() {
        // Detail results from fetchDisplayDetails arrive in onDisplayListChanged, which finishes
        // the item click that requested them.
        viewModel.getDisplayDetails().observe(getViewLifecycleOwner(), this::onDisplayListChanged);

    }

}
