/*
 * Shows a paged list of recognition templates and a debounced search that swaps in a second paged
 * list, then returns the template the user confirms to the caller as an activity result. onCreate
 * reads the preselected template and request code from the intent, and initViews wires both
 * RecyclerViews, subscribes to the view model's LiveData streams and requests page 0. Results
 * arrive through showRecognitions and showSearchResults, which replace their list when their page
 * counter is 0 and append otherwise, so currentPage and searchPage must be set before each
 * request. Tapping a row or the done button asks the view model to select a template, and its
 * selection stream opens a dialog whose confirmation sets the result and finishes.
 */
package com.cybenex.content.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.content.adapters.RecognitionTypeAdapter;

import api.LoadingState;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.content.new_models.RecognitionTemplate;
import com.cybenex.util.Utilities;

import dialogs.RecognitionDialog;

import app.interaction.PaginationScrollListener;

import java.util.ArrayList;
import java.util.List;

import listeners.ClickListenerWrapper;

import resources.MenuRes;
import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;

import styling.ButtonStyler;

import viewmodels.RecognitionTypeViewModel;
import viewmodels.RecognitionTypeViewModelFactory;

/**
 * Lets the user pick a recognition template.
 */
public class RecognitionTypeActivity extends BaseActivity<RecognitionTypeViewModel>
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RecognitionTypeAdapter.Listener, RecognitionDialog.Listener, SearchView.OnQueryTextListener {
    public Button doneButton;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecognitionTypeAdapter adapter;
    public RecognitionTypeAdapter searchAdapter;
    public RecyclerView recognitionRecyclerView;
    public RecyclerView searchRecyclerView;

    /**
     * Starts as the template passed in the intent and is replaced by onTemplateSelected; whether
     * it is null at startup decides whether the done button shows.
     */
    public RecognitionTemplate selectedTemplate;
    /**
     * Backing list handed to adapter and mutated in place, so the adapter sees each clear and
     * addAll once it is notified.
     */
    public ArrayList<RecognitionTemplate> recognitionTemplates;
    /**
     * Backing list for searchAdapter, filled only by showSearchResults.
     */
    public ArrayList<RecognitionTemplate> searchTemplates;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Set by pull-to-refresh and cleared when a page or a refresh error arrives; while true, the
     * SHIMMER_LOADING state does not show the shimmer because the swipe spinner is already
     * visible.
     */
    public boolean isLoading;
    /**
     * Zero-based page of the main list; 0 means the next result replaces the list instead of being
     * appended.
     */
    public int currentPage;
    /**
     * Zero-based page of the current search; reset to 0 each time a new query runs.
     */
    public int searchPage;

    /**
     * Runs the debounced search; onQueryTextChange reposts it on each keystroke and onDestroy
     * removes it.
     */
    public Handler searchHandler = new Handler();
    public SearchView searchView;
    public String searchQuery;
    /**
     * Wait in milliseconds after the last keystroke before a search is sent.
     */
    public long searchDelay = 800L;
    public long lastSearchTime = 0L;
    /**
     * Read from the launch intent and echoed back in the result intent so the caller can match the
     * reply.
     */
    public int requestCode = 0;

    public Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: a keystroke at t=1000 sets lastSearchTime to 1000 and posts this for about
            // t=1800; the check needs now > 1000 + 800 - 500 = 1300, which holds once the full
            // delay has passed.
            if (System.currentTimeMillis() > lastSearchTime + searchDelay - 500L) {
                try {
                    // Each new query restarts at page 0 so its first result replaces the previous
                    // search list.
                    searchPage = 0;
                    viewModel.search(searchPage, searchQuery);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    };

    /**
     * Launches {@link RecognitionTypeActivity} through the caller's result launcher.
     */
    public static void start(int requestCode, HEPostRecognition context) throws Exception {
        // The intent goes through the caller's attachmentLauncher, so the result comes back to
        // that launcher's callback rather than to onActivityResult.
        Intent intent = new Intent(context, RecognitionTypeActivity.class);
        intent.putExtra("activity_result_request_code", requestCode);
        context.attachmentLauncher.launch(intent);
    }

    @Override
    public Class<RecognitionTypeViewModel> getViewModelClass() {
        return RecognitionTypeViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory receives the launch extras, so the view model is built from the same intent
        // data this activity reads.
        return new RecognitionTypeViewModelFactory(getApplication(), getIntent().getExtras());
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_recognition_type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setupToolbar(getString(AppStrings.title_select_recognition));
            // Extras must be read before initViews, which decides the done button's visibility
            // from selectedTemplate.
            readIntentExtras();
            initViews();
            setupBackPress();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending search so it cannot call the view model after the activity is destroyed.
        searchHandler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }

    @Override
    public boolean isContentShown() {
        try {
            // Only the main list counts; search results do not, so onRefresh shows the shimmer
            // whenever the main list is empty.
            return recognitionTemplates != null && recognitionTemplates.size() > 0;
        } catch (Exception e) {
            logException(e);
        }
        return false;
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onConnectionRestored() {
        // A restored connection reloads the main list from page 0.
        onRefresh();
    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onClick(View view) {
        try {
            if (view == doneButton) {
                // Re-selects the current template through the view model; a null selectedTemplate
                // throws here and the catch only logs it.
                viewModel.selectTemplate(selectedTemplate.getId());
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menu_search, menu);

        MenuItem searchItem = menu.findItem(IdRes.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(AppStrings.search_recognition));
        // The keyboard shows a Done action; submitting does nothing beyond what onQueryTextSubmit
        // returns.
        searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Lets the expanded search view take the whole toolbar width instead of the default cap.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);

        // Set hint color
        SearchView.SearchAutoComplete searchEditText = (SearchView.SearchAutoComplete) searchView.findViewById(IdRes.search_src_text);
        // Hint uses the toolbar foreground colour at 70% alpha so it reads as secondary text.
        searchEditText.setHintTextColor(ButtonStyler.withAlpha(getToolbarForegroundColor(), 0.7f));

        // Set close icon color
        ImageView closeButton = (ImageView) searchView.findViewById(IdRes.search_close_btn);
        closeButton.setColorFilter(getToolbarForegroundColor());
        closeButton.setAlpha(0.7f);

        // Returning false lets the SearchView run its own close handling.
        searchView.setOnCloseListener(() -> isSearchCloseHandled());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView; searches are driven only by text
        // changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // Needs at least 2 characters and not all blank; length is measured before trimming,
            // so "a " (length 2, trimmed "a") still searches.
            if (!TextUtils.isEmpty(newText.trim()) && newText.length() >= 2) {
                searchQuery = newText;
                // Cancelling and reposting on every keystroke means quickly typing "abc" sends one
                // search for "abc" about 800 ms after the last key.
                searchHandler.removeCallbacks(searchRunnable);
                lastSearchTime = System.currentTimeMillis();
                searchHandler.postDelayed(searchRunnable, searchDelay);
            } else {
                // Short or blank text cancels everything queued on the handler and falls back to
                // the main list, or to the empty state when that list has no items.
                searchHandler.removeCallbacksAndMessages(null);
                searchRecyclerView.setVisibility(View.GONE);
                if (recognitionTemplates.isEmpty()) {
                    showEmptyState();
                    recognitionRecyclerView.setVisibility(View.GONE);
                } else {
                    hideEmptyState();
                    recognitionRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
        // Returning false leaves the text change unconsumed.
        return false;
    }

    public static boolean isSearchCloseHandled() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routing Up through the dispatcher runs the callback from setupBackPress, which
            // finishes without a result.
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() throws Exception {
        doneButton = findViewById(IdRes.btnDone);
        swipeRefreshLayout = findViewById(IdRes.sReFreshLayout);
        recognitionRecyclerView = findViewById(IdRes.rvRecognitionType);
        shimmerLayout = findViewById(IdRes.shimmerLayout);

        searchRecyclerView = findViewById(IdRes.rvSearchRecognitionType);
        // Each RecyclerView needs its own layout manager; the pagination listener reads scroll
        // position from this one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        searchRecyclerView.setLayoutManager(layoutManager);
        searchTemplates = new ArrayList<>();
        // The adapter keeps this list reference, which showSearchResults mutates in place.
        searchAdapter = new RecognitionTypeAdapter(searchTemplates, this);
        searchRecyclerView.setAdapter(searchAdapter);
        searchRecyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            public void loadNextPage() {
                // With searchPage above 0, showSearchResults appends this page; after page 0, a
                // scroll to the end requests page 1 and adds it below.
                searchPage++; // Increment page BEFORE making the request
                viewModel.search(searchPage, searchQuery);
            }

            @Override
            public void onAtTop() {
                // Pull-to-refresh is enabled only at the top, so pulling down mid-list scrolls
                // instead of refreshing.
                swipeRefreshLayout.setEnabled(true);
            }

            @Override
            public void onNotAtTop() {
                swipeRefreshLayout.setEnabled(false);
            }

            @Override
            public boolean hasMorePages() {
                return viewModel.hasMoreSearchPages();
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onSettling() {
            }
        });

        LinearLayoutManager recognitionLayoutManager = new LinearLayoutManager(this);
        recognitionRecyclerView.setLayoutManager(recognitionLayoutManager);
        recognitionTemplates = new ArrayList<>();
        adapter = new RecognitionTypeAdapter(recognitionTemplates, this);
        recognitionRecyclerView.setAdapter(adapter);
        recognitionRecyclerView.addOnScrollListener(new PaginationScrollListener(recognitionLayoutManager) {
            @Override
            public void loadNextPage() {
                // With currentPage above 0, showRecognitions appends rather than replaces; pages
                // go 0, 1, 2 as the user scrolls.
                currentPage++; // Increment page BEFORE making the request
                viewModel.loadRecognitions(currentPage);
            }

            @Override
            public void onAtTop() {
                swipeRefreshLayout.setEnabled(true);
            }

            @Override
            public void onNotAtTop() {
                swipeRefreshLayout.setEnabled(false);
            }

            @Override
            public boolean hasMorePages() {
                return viewModel.hasMorePages();
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onSettling() {
            }
        });
        swipeRefreshLayout.setOnRefreshListener(this);

        // Style the done button
        ButtonStyler.styleButton(
                doneButton,
                ButtonStyler.getPrimaryColor(this),
                ButtonStyler.getSecondaryColor(this)
        );

        // Apply toolbar colors to SwipeRefreshLayout
        if (swipeRefreshLayout != null) {
            // Spinner colours follow the toolbar so the refresh indicator matches the theme.
            swipeRefreshLayout.setColorSchemeColors(getToolbarForegroundColor());
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(
                    getToolbarBackgroundColor());
        }

        // LiveData observers registered with this activity as owner get updates only while it is
        // at least started and are removed on destroy.
        observeRecognitions();
        observeSearchResults();
        observeSelection();
        observeRefreshError();
        observeDialog();
        observeMessages();

        // First request uses currentPage, which is 0 by default, so its result replaces the empty
        // list.
        viewModel.loadRecognitions(currentPage);
        updateDoneButtonVisibility();
        doneButton.setOnClickListener(new ClickListenerWrapper(this));
    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    private void handleViewState(LoadingState viewState) {
        try {
            // Exceptions from a state change are logged so a bad update cannot crash the observer.
            applyViewState(viewState);
        } catch (Exception e) {
            logException(e);
        }
    }

    private void applyViewState(LoadingState viewState) throws Exception {
        // Constants not listed here are ignored; a null state would throw in the switch and be
        // logged by handleViewState.
        switch (viewState) {
            case LOADING:
                refreshTheme();
                break;
            case LOADING_COMPLETED:
                initTracking();
                break;
            case SHIMMER_LOADING:
                // During pull-to-refresh isLoading is true, so the shimmer stays hidden and only
                // the swipe spinner shows.
                if (!isLoading) {
                    shimmerLayout.showShimmer(true);
                    shimmerLayout.setVisibility(View.VISIBLE);
                }
                break;
            case SHIMMER_LOADING_COMPLETED:
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void readIntentExtras() throws Exception {
        if (getIntent() != null) {
            // Both extras are optional: a missing template leaves selectedTemplate null and hides
            // the done button, and a missing code gives 0.
            selectedTemplate = getIntent().getParcelableExtra("extra_recognition_type");
            requestCode = getIntent().getIntExtra("activity_result_request_code", 0);
        }
    }

    public final void updateDoneButtonVisibility() throws Exception {
        if (selectedTemplate != null) {
            doneButton.setVisibility(View.VISIBLE);
        } else {
            doneButton.setVisibility(View.GONE);
        }
    }

    public final void showRecognitions(List<RecognitionTemplate> recognitions) {
        try {
            hideEmptyState();
            // A main-list update shows that list and hides the search list, even if a search was
            // on screen.
            recognitionRecyclerView.setVisibility(View.VISIBLE);
            searchRecyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            isLoading = false;
            // Example: after onRefresh sets currentPage to 0 the list is cleared and refilled;
            // after scrolling to page 2 the new items are appended.
            if (currentPage == 0 && recognitionTemplates != null) {
                recognitionTemplates.clear();
            }
            recognitionTemplates.addAll(recognitions);
            adapter.notifyDataChanged();
        } catch (Exception e) {
            logException(e);
        }
    }

    public final void showSearchResults(List<RecognitionTemplate> recognitions) {
        try {
            // An empty later page changes nothing; an empty first page shows the empty state.
            if (recognitions == null || recognitions.isEmpty()) {
                // An empty first page hides both lists so only the empty state shows.
                if (searchPage == 0) {
                    searchRecyclerView.setVisibility(View.GONE);
                    recognitionRecyclerView.setVisibility(View.GONE);
                    showEmptyState();
                }
                return;
            }
            hideEmptyState();
            searchRecyclerView.setVisibility(View.VISIBLE);
            recognitionRecyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            // Page 0 of a search replaces the search list; later pages are appended.
            if (searchPage == 0) searchTemplates.clear();
            searchTemplates.addAll(recognitions);
            searchAdapter.notifyDataChanged();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onTemplateSelected(RecognitionTemplate template) {
        try {
            // Only records the choice and asks the view model; the dialog opens when the view
            // model emits on its selection stream.
            selectedTemplate = template;
            viewModel.selectTemplate(template.getId());
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onRecognitionTypeConfirmed(RecognitionTemplate template) {
        Intent intent = new Intent();
        // The template goes back under the same key used to pass it in, so the caller reads input
        // and output alike.
        intent.putExtra("extra_recognition_type", template);
        intent.putExtra("activity_result_request_code", requestCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    public final void observeRecognitions() {
        viewModel.getRecognitions().observe(this, this::showRecognitions);
    }

    public final void observeSearchResults() {
        viewModel.getSearchResults().observe(this, this::showSearchResults);
    }

    private void observeSelection() throws NullPointerException {
        // Feeds view state changes to handleViewState, which drives the shimmer.
        viewModel.getViewState().observe(this, this::handleViewState);
    }

    public final void observeRefreshError() {
        viewModel.getRefreshErrors().observe(this, this::onRefreshError);
    }

    public final void observeMessages() {
        viewModel.getErrors().observe(this, this::handleError);
    }

    public final void observeDialog() {
        // Each selection emitted by the view model opens a new confirmation dialog.
        viewModel.getSelection().observe(this, this::showRecognitionDialog);
    }


    public final void onRefreshError(Throwable error) {
        // Stops the spinner and clears isLoading so the shimmer can show on the next load, then
        // reports the error like other errors.
        swipeRefreshLayout.setRefreshing(false);
        isLoading = false;
        handleError(error);
    }

    @Override
    public void onRefresh() {
        try {
            isLoading = true;
            // Resetting to 0 makes the reply replace the list rather than append to it.
            currentPage = 0; // Reset to initial page

            viewModel.loadRecognitions(currentPage);
            adapter.notifyDataChanged();

            // Shimmer is shown only when the main list is empty; otherwise the swipe spinner is
            // enough.
            if (!isContentShown()) {
                shimmerLayout.showShimmer(true);
                shimmerLayout.setVisibility(View.VISIBLE);
                shimmerLayout.startShimmer();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    public final void showRecognitionDialog(RecognitionTemplate template) {
        try {
            initTracking();
            RecognitionDialog.newInstance(this, template)
                    .show(getSupportFragmentManager(), RecognitionDialog.class.getName());
        } catch (Exception e) {
            logException(e);
        }
    }

    private void setupBackPress() {
        // Back finishes without calling setResult, so the caller receives RESULT_CANCELED.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }
}
