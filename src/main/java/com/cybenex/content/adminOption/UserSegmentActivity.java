/*
 * Shows a paged, searchable list of user segments to pick from and returns the picked ones to the
 * caller. onCreate reads the already-selected segments from the Intent, builds the list and
 * requests page 0 from the view model. Each emitted page either replaces the rows (page 0) or is
 * appended, and rows whose id matches a selected or preselected segment are marked checked.
 * Scrolling loads further pages, while pull-to-refresh and debounced search text go back to page
 * 0. Back, the Done button, toolbar home and collapsing the search all finish with RESULT_OK and
 * the current selection.
 */
package com.cybenex.content.adminOption;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.interaction.PaginationScrollListener;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import listeners.ClickListenerWrapper;

import java.util.ArrayList;
import java.util.List;

import styling.ButtonStyler;

import viewmodel.UserSegmentViewModel;

import resources.MenuRes;
import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;

import utils.AppUtils;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.MenuItemCompat;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class UserSegmentActivity extends BaseActivity<UserSegmentViewModel> implements
        UserSegmentAdapter.OnItemSelectedListener, SwipeRefreshLayout.OnRefreshListener,
        SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    /**
     * The observer's lambda parameter of the same name shadows this field, so incoming pages never
     * land here; only onRefresh touches it after creation.
     */
    public List<UserSegment> segments;
    /**
     * Rows handed to the adapter. It is cleared for page 0 and appended to for later pages, and
     * isContentShown checks it for emptiness.
     */
    public ArrayList<UserSegment> segmentList = new ArrayList<>();
    public UserSegmentAdapter adapter;
    /**
     * Segments the user has checked. It is seeded from the "user_segment" extra and returned in
     * the result, and entries are matched by id rather than by object identity.
     */
    public ArrayList<UserSegment> selectedSegments = new ArrayList<>();
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public boolean loading;
    public SwipeRefreshLayout refreshLayout;
    public Handler handler = new Handler();
    /**
     * Milliseconds the search waits after the last keystroke before reloading.
     */
    public long debounceDelay = 800;
    public String searchQuery;
    public long lastQueryTime = 0;
    public boolean queryCleared;
    public SearchView searchView;
    public int requestCode = 0;
    /**
     * Zero-based page index. A result that arrives while this is 0 replaces the list instead of
     * being appended to it.
     */
    public int page = 0;
    public Button doneButton;
    /**
     * When set, rows with its id are checked as each page arrives.
     */
    public UserSegment preselectedSegment;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Must run after readIntentExtras, because the list observer marks rows using
     * selectedSegments. It ends by requesting page 0 with the current search text.
     */
    private void initViews() throws Exception {
        segments = new ArrayList<>();
        refreshLayout = findViewById(IdRes.sReFreshLayout);
        doneButton = findViewById(IdRes.btnDone);
        shimmerLayout = findViewById(IdRes.shimmerLayout);
        recyclerView = findViewById(IdRes.userSegmentRecycle);
        layoutManager = new LinearLayoutManager(this);
        // 1 is DividerItemDecoration.VERTICAL, matching the vertical LinearLayoutManager.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        adapter = new UserSegmentAdapter(this::onItemSelected);
        adapter.setItems(segmentList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(getToolbarForegroundColor());
            refreshLayout.setProgressBackgroundColorSchemeColor(getToolbarBackgroundColor());
        }

        ButtonStyler.styleButton(doneButton, ButtonStyler.getPrimaryColor(this), ButtonStyler.textColor(this));
        refreshLayout.setOnRefreshListener(this);
        doneButton.setOnClickListener(new ClickListenerWrapper(this));
        recyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            public void onIdle() {

            }

            @Override
            public void onSettling() {

            }

            @Override
            public void onNotAtTop() {
                // Pull-to-refresh is disabled while the list is scrolled away from the top, so a
                // downward swipe scrolls the list instead.
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onAtTop() {
                // Refresh is re-enabled at the top only when no search of two or more characters
                // is active. For example, the query "a" still allows refresh, but "ab" does not.
                if (refreshLayout != null && (TextUtils.isEmpty(searchQuery) || searchQuery.length() < 2)) {
                    refreshLayout.setEnabled(true);
                }
            }

            @Override
            public boolean hasMorePages() {
                return viewModel.hasMorePages();
            }

            @Override
            public void loadNextPage() {
                // Advances page before requesting it, so the observer appends the result rather
                // than clearing the list.
                page += 1;
                viewModel.loadSegments(page, searchQuery);
            }
        });
        observeLoadingState();
        observeSegmentList();
        observeErrors();
        viewModel.loadSegments(page, searchQuery);
    }

    private void observeSegmentList() {
        // Each emission is one page. The preselected match runs on an io thread, and all list
        // changes happen on the main thread in onComplete.
        viewModel.getSegments().observe(this, segments -> {
            try {
                hideEmptyState();
                refreshLayout.setRefreshing(false);
                loading = false;
                Completable.fromAction(() -> {
                            if (preselectedSegment != null) {
                                for (UserSegment segment : segments) {
                                    if (segment.getId() == preselectedSegment.getId()) {
                                        segment.setSelected(true);
                                    }
                                }
                            }
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            @Override
                            public void onComplete() {
                                // Page 0 (first load, refresh or a new search) replaces the rows;
                                // later pages append to them.
                                if (page == 0) {
                                    segmentList.clear();
                                }
                                segmentList.addAll(segments);

                                // Re-applies checked state by id to every row, old and new, so
                                // selections survive reloads and searches. Cost is the number of
                                // selections times the number of rows.
                                if (selectedSegments.size() > 0) {
                                    for (int i = 0; i < selectedSegments.size(); i++) {
                                        for (UserSegment usSg : segmentList) {
                                            if (usSg.getId() == selectedSegments.get(i).getId()) {
                                                usSg.setSelected(true);
                                            }
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                // The Done button is revealed only once at least one page has
                                // arrived.
                                doneButton.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(Throwable e) {
                                logException(e);
                            }
                        });

            } catch (Exception ex) {
                logException(ex);
            }
        });
    }

    private void observeErrors() {
        viewModel.getErrors().observe(this, error -> {
            refreshLayout.setRefreshing(false);
            loading = false;
            handleError(error);
        });
    }

    private void observeLoadingState() {
        viewModel.getLoadingState().observe(this, loadingState -> {
            if (loadingState != null) {
                try {
                    switch (loadingState) {
                        case LOADING:
                            // refreshTheme runs only for an initial load: not while the swipe
                            // spinner is already showing, and not when rows are already displayed.
                            if (refreshLayout != null && !refreshLayout.isRefreshing() && !isContentShown()) {
                                refreshTheme();
                            }
                            break;
                        case LOADING_COMPLETED:
                            initTracking();
                            break;
                    }
                } catch (Exception ex) {
                    logException(ex);
                }
            }
        });
    }

    private void readIntentExtras() throws Exception {
        if (getIntent() != null) {
            requestCode = getIntent().getIntExtra("activity_result_request_code", 0);
            // A missing extra yields null, which is replaced by an empty list so that later add
            // and remove calls work.
            selectedSegments = getIntent().getParcelableArrayListExtra("user_segment");
            if (selectedSegments == null) {
                selectedSegments = new ArrayList<>();
            }
        }
    }

    private void setupBackHandling() {
        // System back, Done, toolbar home and collapsing the search all route through this
        // callback, so every exit returns RESULT_OK with the current selection.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent result = new Intent();
                // The extra is only set when at least one segment is selected. With none, the
                // caller still gets RESULT_OK but no "user_segment" extra.
                // Always sent, empty too, so the caller can clear the audience.
                result.putParcelableArrayListExtra("user_segment", selectedSegments);

                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    public void setLoadingState(boolean show) {
        shimmerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isContentShown() {
        return !segmentList.isEmpty();
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public void onRefresh() {
        // Resetting to page 0 and emptying the rows first makes the observer take its replace
        // branch for the reloaded data, which keeps the current search text.
        page = 0;
        try {
            segmentList.clear();
            segments.clear();
            adapter.notifyDataSetChanged();
            refreshTheme();
        } catch (Exception ex) {
            ex.printStackTrace();
            Utilities.Log(ex);
        }
        viewModel.loadSegments(page, searchQuery);
    }

    @Override
    public void onPermissionGranted(int approvedRequestCode) {
        //not used in this Activity
    }

    @Override
    public void onConnectionRestored() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onItemSelected(int position, UserSegment segment, boolean isChecked) {
        // Matching on uncheck is done by id, since a segment read from the Intent is a different
        // instance from the row object. Checking appends without looking for an existing entry,
        // and unchecking removes only the first entry with that id.
        if (isChecked) {
            selectedSegments.add(segment);
        } else {
            for (int i = 0; i < selectedSegments.size(); i++) {
                if (selectedSegments.get(i).getId() == segment.getId()) {
                    selectedSegments.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            if (v == doneButton) {
                // Done goes through the back dispatcher so that it returns the same result as
                // pressing back.
                getOnBackPressedDispatcher().onBackPressed();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public Class<UserSegmentViewModel> getViewModelClass() {
        return UserSegmentViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRefreshEnabled(true);
            AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
            setupToolbar(getString(AppStrings.select_user_segment));
            readIntentExtras();
            initViews();
            setupBackHandling();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending debounced search so that it cannot call the view model after the
        // activity is destroyed.
        handler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.layout_usersegmant;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(MenuRes.menu_search, menu);
            MenuItem searchItem = menu.findItem(IdRes.action_search);

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            if (searchItem != null) {
                searchView = (SearchView) searchItem.getActionView();
            }
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }

            searchView.clearFocus();
            searchView.setQueryHint(getString(AppStrings.search_User_Segment));
            // Makes the keyboard's action key read "done"; searches are driven by text changes,
            // not by submit.
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchView.setMaxWidth(Integer.MAX_VALUE);
            ImageView searchButton = searchView.findViewById(androidx.appcompat.R.id.search_button);
            if (searchButton != null) {
                // Tints the collapsed search icon to match the toolbar foreground.
                searchButton.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);
            }
            SearchView.SearchAutoComplete editText = searchView.findViewById(IdRes.search_src_text);
            editText.setTextColor(getToolbarForegroundColor());
            editText.setHintTextColor(ButtonStyler.withAlpha(getToolbarForegroundColor(), 0.7f));
            ImageView closeButtonImage = searchView.findViewById(IdRes.search_close_btn);
            closeButtonImage.setColorFilter(getToolbarForegroundColor());
            closeButtonImage.setAlpha(0.7f);

            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    // Collapsing the search leaves the screen through the back path, returning the
                    // selection. Returning true lets the collapse proceed.
                    getOnBackPressedDispatcher().onBackPressed();
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    return true;
                }
            });

            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception ex) {
            logException(ex);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar home, or an item with id 1, finishes through the back dispatcher, returning the
        // selection.
        if (item.getItemId() == android.R.id.home || item.getItemId() == 1) {
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView, since loads are triggered from
        // onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // The clear button is dimmed when the field is empty and fully opaque otherwise.
            if (TextUtils.isEmpty(newText)) {
                ImageView closeButton = searchView.findViewById(IdRes.search_close_btn);
                closeButton.setAlpha(0.7f);
            } else {
                ImageView closeButton = searchView.findViewById(IdRes.search_close_btn);
                closeButton.setAlpha(1.0f);
            }
        } catch (Exception ex) {
            logException(ex);
        }
        try {
            // True only when a non-empty query becomes empty. For example, "ab" to "" sets it
            // true, while null to "" leaves it false.
            queryCleared = !TextUtils.isEmpty(searchQuery) && TextUtils.isEmpty(newText);
            searchQuery = newText;
            // Each keystroke cancels the pending search and reschedules it debounceDelay ms later,
            // so a load happens only after an 800 ms pause.
            handler.removeCallbacks(searchRunnable);
            lastQueryTime = System.currentTimeMillis();
            handler.postDelayed(searchRunnable, debounceDelay);
        } catch (Exception ex) {
            logException(ex);
        }
        return false;
    }

    // Debounced search: reloads the first page only when no newer query arrived in the meantime.
    public Runnable searchRunnable = new Runnable() {
        public void run() {
            // A run posted by the latest keystroke fires at lastQueryTime + 800 or later, which
            // passes the check against lastQueryTime + 300. For example, text typed at t=1000 runs
            // at about t=1800, and 1800 > 1300.
            if ((System.currentTimeMillis() > (lastQueryTime + debounceDelay - 500))) {
                try {
                    // Resets to page 0 so the search result replaces the rows rather than being
                    // appended.
                    page = 0;
                    viewModel.loadSegments(page, searchQuery);
                } catch (Exception ex) {
                    logException(ex);
                }
            }
        }
    };
}
