/*
 * Shows a paged, searchable list of social channels, lets the user mark one, and returns it to the
 * caller as an activity result. onCreate reads the preselected channel and request code from the
 * intent, builds the views, requests the first page and then observes the view model's loading
 * state, errors and channel data. Scrolling down raises offset for the next page, while
 * pull-to-refresh, the debounced search and retry reset it to 0. onChannelsLoaded replaces or
 * appends results and reapplies the selection. Back, the submit button, the home button and
 * collapsing the search all end in finishWithResult.
 */
package com.cybenex.socialfeed.activities;

import android.app.Activity;
import android.app.SearchManager;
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
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapters.SocialChannelAdapter;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.viewmodels.SocialChannelViewModel;
import com.cybenex.socialfeed.viewmodels.SocialChannelViewModelFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import listeners.ClickListenerWrapper;

import app.interaction.PaginationScrollListener;

import resources.MenuRes;
import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;

import api.LoadingState;

import styling.ButtonStyler;

import utils.AppUtils;

import androidx.core.view.MenuItemCompat;

public class SocialChannelPickActivity
        extends BaseActivity<SocialChannelViewModel>
        implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener, SwipeRefreshLayout.OnRefreshListener, SocialChannelAdapter.SocialChannelSelectListener {

    /**
     * setupViews replaces this with a fresh list before passing it to the adapter. After that,
     * loads only change it through clear and addAll.
     */
    public ArrayList<SocialChannelModel> channels = new ArrayList<>();
    public Toolbar toolbar20;

    public Button submitButton;
    public RecyclerView channelRecyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayoutManager layoutManager;
    public SocialChannelAdapter channelAdapter;
    public SearchView searchView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Begins as the channel passed in the intent, is changed by onChannelSelected and is returned
     * by finishWithResult. It stays null if nothing was passed and nothing is tapped.
     */
    public SocialChannelModel selectedChannel;

    /**
     * Goes up by one for each extra page and is reset to 0 by refresh, search and retry. At 0, the
     * next result replaces the list instead of being appended.
     */
    public int offset = 0;

    public Handler handler = new Handler();
    /**
     * searchQuery starts as null, not empty. TextUtils.isEmpty treats both the same way, so an
     * untouched search sends no "search" parameter.
     */
    public String searchQuery, pendingQuery = "";
    /**
     * Debounce delay in milliseconds between the last keystroke and the search request.
     */
    public long searchDelayMillis = 800;
    public long lastSearchTime = 0;
    public boolean searchCleared;
    /**
     * Read from the intent and sent back unchanged in the result.
     */
    public int requestCode = 0;

    /**
     * A single instance is kept so that handler.removeCallbacks can cancel a search that was
     * posted earlier.
     */
    public Runnable searchRunnable = () -> runDelayedSearch();

    /**
     * Passes the current channel and request code 102 to the picker. The picked channel comes back
     * to the launcher's callback under the same extra key.
     */
    public static void launch(Activity activity, SocialChannelModel model, ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(activity, SocialChannelPickActivity.class);
        intent.putExtra("extra_social_channel", model);
        intent.putExtra("activity_result_request_code", 102);
        launcher.launch(intent);
    }

    /**
     * For example, offset 2 with the query "news" gives {offset=2, canPost=true, search="news"}. A
     * null or empty query leaves "search" out, so all channels are listed.
     */
    private HashMap<String, Object> buildQueryParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("offset", offset);

        params.put("canPost", true);
        if (!TextUtils.isEmpty(searchQuery))
            params.put("search", searchQuery);
        return params;
    }

    /**
     * Runs in onCreate after readIntentExtras and before the first load. Submit clicks reach
     * onClick through ClickListenerWrapper. The shimmer stays hidden until a LOADING state
     * arrives.
     */
    private void setupViews() {
        channels = new ArrayList<>();

        toolbar20 = findViewById(IdRes.app_bar);
        submitButton = findViewById(IdRes.btnSubmit);

        ButtonStyler.setUpToolbar(this, toolbar20, getString(AppStrings.select_channel));
        ButtonStyler.styleButton(submitButton, ButtonStyler.buttonColor(this),
                ButtonStyler.textColor(this));
        submitButton.setOnClickListener(new ClickListenerWrapper(this));

        swipeRefreshLayout = findViewById(IdRes.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        shimmerLayout = findViewById(IdRes.shimmerLayout);
        shimmerLayout.setVisibility(View.GONE);

        channelRecyclerView = findViewById(IdRes.rvSocialChannels);
        channelAdapter = new SocialChannelAdapter(this, channels, this);
        channelRecyclerView.setAdapter(channelAdapter);
        layoutManager = new LinearLayoutManager(this);
        channelRecyclerView.setLayoutManager(layoutManager);

        channelRecyclerView.addOnScrollListener(createScrollListener(layoutManager));
        if (swipeRefreshLayout != null) {
            // The refresh spinner takes its colours from the toolbar so that it matches the bar.
            swipeRefreshLayout.setColorSchemeColors(getToolbarForegroundColor());
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getToolbarBackgroundColor());
        }
        channelAdapter.notifyDataSetChanged();
    }

    @Override
    public Class<SocialChannelViewModel> getViewModelClass() {
        return SocialChannelViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory receives the intent extras, so the view model can read the same launch data
        // as readIntentExtras.
        return new SocialChannelViewModelFactory(getApplication(), this, getIntent().getExtras());
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_social_channel_pick;
    }

    /**
     * True only when the list has items and no search is active. For example, a search for "abc"
     * that finds results still gives false, which keeps pull-to-refresh off and lets onRetry and
     * the shimmer act.
     */
    @Override
    public boolean isContentShown() {
        return channels != null && !channels.isEmpty() && TextUtils.isEmpty(searchQuery);
    }

    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Single selection: every entry whose id equals the tapped one is marked, and all others are
     * cleared. Null entries are skipped. If the list is empty, neither the marks nor
     * selectedChannel change.
     */
    @Override
    public void onChannelSelected(SocialChannelModel c, int position) {
        try {
            if (channels != null && !channels.isEmpty()) {
                for (int i = 0; i < channels.size(); i++) {
                    if (channels.get(i) == null) continue;
                    if (channels.get(i).getId() == c.getId()) {
                        channels.get(i).setSelected(true);
                        selectedChannel = c;
                    } else channels.get(i).setSelected(false);
                }
                channelAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        try {
            if (TextUtils.isEmpty(query))
                ((ImageView) searchView.findViewById(IdRes.search_close_btn)).setAlpha(0.7f);
            else
                ((ImageView) searchView.findViewById(IdRes.search_close_btn)).setAlpha(1f);
        } catch (Exception e) {
            logException(e);
        }
        try {
            // True only when a non-empty query becomes empty. For example, "ab" to "" sets it, and
            // "" to "a" clears it.
            searchCleared = !TextUtils.isEmpty(searchQuery) && TextUtils.isEmpty(query);
            searchQuery = query;
            handler.removeCallbacks(searchRunnable);
            lastSearchTime = System.currentTimeMillis();
            handler.postDelayed(searchRunnable, searchDelayMillis);
        } catch (Exception e) {
            logException(e);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Runs for back, submit, home and search collapse alike. The result carries selectedChannel
     * even when it is null.
     */
    public final void finishWithResult() {
        try {
            Intent intent = new Intent();
            intent.putExtra("extra_social_channel", selectedChannel);
            intent.putExtra("activity_result_request_code", requestCode);
            // The result code is 102, not RESULT_OK, so the caller has to test for 102.
            setResult(102, intent);
            finish();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onReconnected() {

    }

    /**
     * Does nothing unless "extra_social_channel" is present. Marking the passed channel as
     * selected lets onChannelsLoaded highlight its match in every page that loads.
     */
    public void readIntentExtras() {
        if (getIntent().getExtras() != null
                && getIntent().hasExtra("extra_social_channel")) {
            try {
                requestCode = getIntent().getIntExtra("activity_result_request_code", 0);
                selectedChannel = getIntent().getParcelableExtra("extra_social_channel");
                if (selectedChannel != null) {
                    selectedChannel.setSelected(true);
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    @Override
    public void onConnectionRestored() {

    }

    /**
     * Ties paging and pull-to-refresh to the list's scroll position.
     */
    private PaginationScrollListener createScrollListener(LinearLayoutManager layoutManager) {
        return new PaginationScrollListener(layoutManager) {
            @Override
            public void loadNextPage() {
                try {
                    if (hasMorePages()) {
                        // The offset is raised before the request so that buildQueryParams carries
                        // the next page number.
                        offset++;
                        try {
                            viewModel.loadChannels(buildQueryParams());
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }

            @Override
            public void onNotAtTop() {
                // Turns pull-to-refresh off away from the top, so a downward drag mid-list only
                // scrolls and any spinner is stopped.
                try {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setEnabled(false);
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setActivated(false);
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }

            @Override
            public void onAtTop() {
                try {
                    // Pull-to-refresh is turned back on at the top only while isContentShown
                    // holds, so it stays off during a search or while the list is empty.
                    if (isContentShown() && swipeRefreshLayout != null) {
                        swipeRefreshLayout.setEnabled(true);
                        swipeRefreshLayout.setActivated(true);
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }

            @Override
            public boolean hasMorePages() {
                // The view model decides whether more pages exist; the same check controls the
                // loading footer.
                return viewModel.canLoadMore();
            }

            @Override
            public void onSettling() {
            }

            @Override
            public void onIdle() {
            }
        };
    }

    /**
     * Receives each page from the channels observer. The footer is removed first and added again
     * only while more pages remain, so at most one footer follows the list.
     */
    public final void onChannelsLoaded(BaseModel result) {
        try {
            // && binds tighter than ||, so this returns on a null result or on an empty later
            // page. An empty first page (offset 0) still goes on and clears the list.
            if (result == null || offset > 0 && ((ArrayList) result.getData()).isEmpty()) return;
            try {
                hideEmptyState();
                channelAdapter.removeLoadingFooter();
                // When isRefreshing() holds or offset is 0, the page replaces the list; otherwise it is
                // appended as the next page.
                if (swipeRefreshLayout.isRefreshing() || offset == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    channels.clear();
                }
                channels.addAll((Collection) result.getData());
                // Every entry is skipped when selectedChannel is null, or when it is unselected
                // and disabled. Otherwise, the entry with a matching id is marked and all others
                // are cleared, which keeps the pick across reloads and pages.
                for (int index = 0; index < channels.size(); index++) {
                    if (selectedChannel == null
                            || !selectedChannel.isSelected()
                            && selectedChannel.isDisabled()) continue;
                    if (channels.get(index).getId() == selectedChannel.getId()) {
                        channels.get(index).setSelected(true);
                    } else channels.get(index).setSelected(false);
                }
                channelAdapter.notifyDataSetChanged();
                if (viewModel.canLoadMore()) {
                    channelAdapter.addLoadingFooter();
                }
            } catch (Exception e) {
                logException(e);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onRefresh() {
        try {
            offset = 0;
            viewModel.loadChannels(buildQueryParams());
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * The runnable is posted 800 ms after the last change, and the check needs more than 300 ms
     * since then. For example, a change at t=0 runs at t=800, and 800 > 300 passes.
     */
    private void runDelayedSearch() {
        // Only search once the query has stopped changing for the debounce delay
        if (System.currentTimeMillis() > lastSearchTime + searchDelayMillis - 500) {
            try {
                offset = 0;
                viewModel.loadChannels(buildQueryParams());
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    public final void observeChannels() {
        // Bound to the activity's lifecycle, so updates arrive only while it is active.
        viewModel.getChannels().observe(this, this::onChannelsLoaded);
    }

    @Override
    public void onRetry() {
        if (!isContentShown()) {
            hideEmptyState();
            offset = 0;
            viewModel.loadChannels(buildQueryParams());
        }
    }

    private void showError(Throwable throwable) {
        try {
            // Stops a pull-to-refresh spinner before handing the error to the base class, so the
            // spinner does not keep running after a failed reload.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            handleError(throwable);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * The shimmer appears only for a load that has no content yet and where isRefreshing() is false.
     * LOADING_COMPLETED always brings the list back. Other states and null are ignored.
     */
    private void updateLoadState(LoadingState state) {
        if (state != null) {
            try {
                switch (state) {
                    case LOADING:
                        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing() && !isContentShown()) {
                            if (shimmerLayout != null) {
                                channelRecyclerView.setVisibility(View.GONE);
                                shimmerLayout.setVisibility(View.VISIBLE);
                                shimmerLayout.startShimmer();
                            }
                        }
                        break;
                    case LOADING_COMPLETED:
                        if (shimmerLayout != null) {
                            shimmerLayout.stopShimmer();
                            shimmerLayout.setVisibility(View.GONE);
                            channelRecyclerView.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    private void observeErrors() {
        viewModel.getError().observe(this, this::showError);
    }

    private void observeLoadState() {
        viewModel.getLoadingState().observe(this, this::updateLoadState);
    }

    /**
     * Back presses return the current selection through finishWithResult instead of closing
     * without a result.
     */
    private void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishWithResult();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; only the submit button ends the screen here.
        super.onClick(v);
        try {
            if (v == submitButton)
                finishWithResult();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is applied before the views are built, and a failure is only logged. The
        // first request is sent before the observers are attached, and the observers are
        // registered while the activity is being created.
        super.onCreate(savedInstanceState);
        try {
            AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
        } catch (Exception e) {
            logException(e);
        }
        readIntentExtras();
        setupViews();
        viewModel.loadChannels(buildQueryParams());
        observeLoadState();
        observeErrors();
        observeChannels();

        registerBackCallback();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending search so that it cannot fire after the activity is destroyed.
        handler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(MenuRes.menu_search, menu);

            MenuItem itemSearch = menu.findItem(IdRes.action_search);
            SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
            if (itemSearch != null) {
                searchView = (SearchView) itemSearch.getActionView();
            }
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }

            ImageView imgSearchIcon = searchView.findViewById(androidx.appcompat.R.id.search_button);
            if (imgSearchIcon != null)
                imgSearchIcon.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);

            // clear focus and configure search view
            searchView.clearFocus();
            searchView.setQueryHint(getString(AppStrings.search_channels));
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // Removes the width cap so that the expanded search box can fill the toolbar.
            searchView.setMaxWidth(Integer.MAX_VALUE);

            // Style search text box
            SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(IdRes.search_src_text);
            searchAutoComplete.setHintTextColor(ButtonStyler.withAlpha(getToolbarForegroundColor(), 0.7f));
            searchAutoComplete.setTextColor(getToolbarForegroundColor());

            // Style search close button
            ImageView imgSearchClose = searchView.findViewById(IdRes.search_close_btn);
            imgSearchClose.setColorFilter(getToolbarForegroundColor());
            // Starts dimmed to match the empty-query state set in onQueryTextChange.
            imgSearchClose.setAlpha(0.7f);

            // handle events
            MenuItemCompat.setOnActionExpandListener(itemSearch,
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return true;// Return true to expand action view
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            // Collapsing the search closes the screen through
                            // finishWithResult.
                            finishWithResult();
                            return true;
                        }
                    });
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception e) {
            logException(e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void setLoadingState(boolean processing) {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // These items go through the back dispatcher, so they finish through the registered
        // callback just like a back press.
        if (item.getItemId() == android.R.id.home || item.getItemId() == 1) {
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
