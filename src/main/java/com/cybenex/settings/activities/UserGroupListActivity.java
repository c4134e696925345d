/*
 * Shows a paged, searchable list of user groups, lets the user tick groups, and returns the ticked
 * set as the activity result. onCreate reads the intent extras, builds the views and asks the view
 * model for page 0. It then observes loading state, errors and loaded pages. Each loaded page is
 * turned into UserProfileAttribute rows, marked from selectedGroups, and either replaces or
 * extends userGroups. Selection callbacks, scrolling, pull-to-refresh and debounced search text
 * all change the shared fields pageOffset, searchQuery, userGroups and selectedGroups. Submit or
 * back puts selectedGroups into the result intent, either inside profileAttribute or on its own.
 */
package com.cybenex.settings.activities;

import android.app.Activity;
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
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cybenex.base.BaseActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.models.UserGroupModel;
import com.cybenex.settings.views.HorizontalUserGroupListView;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

import resources.MenuRes;
import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;

import adapters.ChoiceAdapter;
import adapters.SelectedGroupAdapter;

import utils.AppUtils;

import viewmodels.UserGroupListViewModel;
import viewmodels.UserGroupListViewModelFactory;

import androidx.core.view.MenuItemCompat;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import logging.ErrorSource;

import app.interaction.PaginationScrollListener;

import listeners.ActivityClickListener;

import api.LoadingState;

import styling.ButtonStyler;

/**
 * Screen state lives in public fields. userGroups is handed to the ChoiceAdapter once, then
 * changed in place (cleared, appended, flags flipped) and never reassigned, with
 * groupAdapter.refresh() called after each change.
 */
public class UserGroupListActivity
        extends BaseActivity<UserGroupListViewModel>
        implements ChoiceAdapter.ChoiceListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener,
        SwipeRefreshLayout.OnRefreshListener, SelectedGroupAdapter.Listener {

    public Toolbar toolbar19;
    public TextView hintView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public SearchView searchView;
    public RecyclerView recyclerView;
    public Button submitButton;
    public HorizontalUserGroupListView selectedGroupsView;
    public View dividerView;

    /**
     * Set only from the "extra_user_profile_attribute" extra. When it is non-null, the result
     * carries it with selectedGroups attached, and its isRequired flag decides whether the submit
     * button may be hidden.
     */
    public UserProfileAttribute profileAttribute;
    /**
     * Read from "extra_label" and passed to ButtonStyler.setUpToolbar in initViews, so it must be
     * read first.
     */
    public String label;
    public ChoiceAdapter groupAdapter;
    public LinearLayoutManager layoutManager;
    /**
     * Created in onCreate before initViews so the adapter is built with a non-null list.
     */
    public ArrayList<UserProfileAttribute> userGroups;
    /**
     * Stays null unless the "user_groups" extra is present or onAttributeSelected creates it on
     * the first selection.
     */
    public ArrayList<UserProfileAttribute> selectedGroups;

    /**
     * The latest search text. When it is non-empty, buildQueryParams adds a "search" entry and
     * isContentShown returns false.
     */
    public String searchQuery;
    public String hintText;

    /**
     * Defaults to 0 and is echoed back unchanged in every result intent.
     */
    public int requestCode = 0;
    /**
     * Counts pages, not items: it goes up by 1 per loaded page and is sent under the "offset" key.
     * Refresh, retry and each new search reset it to 0.
     */
    public int pageOffset = 0;

    /**
     * True only when the previous query was non-empty and the new text is empty, meaning the user
     * just cleared the search.
     */
    public boolean searchCleared;

    /**
     * Debounces search: each keystroke reposts searchRunnable with a delay of searchDelayMillis
     * (800 ms).
     */
    public Handler searchHandler = new Handler();
    public long searchDelayMillis = 800L;
    /**
     * Time of the most recent query change, compared with the current time in syncUserGroups.
     */
    public long lastSearchTime = 0L;

    /**
     * A single instance is posted and later removed, so removeCallbacks can cancel a search that
     * is still pending.
     */
    public Runnable searchRunnable = () -> syncUserGroups();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets an initial title. initViews later sets the toolbar again with the label from the
        // intent.
        setupToolbar(getString(AppStrings.select_user_groups));
        try {
            // A locale failure is only logged, and setup goes on.
            AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
        } catch (Exception e1) {
            logException(e1);
        }
        userGroups = new ArrayList<>();

        try {
            registerBackHandler();
            // This must run before initViews, which reads label, hintText, selectedGroups and
            // profileAttribute when building the views.
            readIntentExtras();
            initViews();
            // The first request has offset 0 and no "search" key, because searchQuery is still
            // null.
            viewModel.loadUserGroups(buildQueryParams());

            observeLoadingState();
            observeErrors();
            observeGroups();
        } catch (Exception e1) {
            // A failure anywhere in setup is logged, and the screen stays as far as it got.
            logException(e1);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a queued debounced search from reaching the view model after the activity is
        // destroyed.
        searchHandler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }

    private void readIntentExtras() {
        try {
            if (getIntent() != null) {
                // Without the extra this falls back to 0.
                requestCode = getIntent().getIntExtra("activity_result_request_code", 0);

                if (getIntent().getExtras() != null) {
                    // Each optional extra is read only if its key exists, so a missing key leaves
                    // the field null.
                    if (getIntent().getExtras().containsKey("extra_user_profile_attribute")) {
                        profileAttribute = (UserProfileAttribute) getIntent()
                                .getParcelableExtra("extra_user_profile_attribute");
                    }

                    if (getIntent().getExtras().containsKey("extra_label")) {
                        label = getIntent().getStringExtra("extra_label");
                    }

                    if (getIntent().getExtras().containsKey("user_groups")) {
                        selectedGroups = new ArrayList<>();
                        // The new list made on the line above is replaced by the extra's value. If
                        // that value is null, selectedGroups ends up null.
                        selectedGroups = getIntent().getParcelableArrayListExtra("user_groups");
                    }
                }

                // Read whether or not there are extras. It is null when absent, and updateHintText
                // then hides the hint.
                hintText = getIntent().getStringExtra("extra_hint_text");
            }
        } catch (Exception e1) {
            logException(e1);
        }
    }

    private PaginationScrollListener createScrollListener(LinearLayoutManager manager) {
        return new PaginationScrollListener(manager) {
            @Override
            public void loadNextPage() {
                try {
                    // Checks hasMorePages again before moving the offset, so pageOffset only
                    // advances when the view model reports another page. For example, after page 0
                    // with more pages, reaching the end sets pageOffset to 1 and requests
                    // {"offset": 1} plus any search.
                    if (hasMorePages()) {
                        pageOffset++;
                        try {
                            viewModel
                                    .loadUserGroups(buildQueryParams());
                        } catch (Exception e1) {
                            logException(e1);
                        }
                    }
                } catch (Exception e1) {
                    logException(e1);
                }
            }

            @Override
            public boolean hasMorePages() {
                return viewModel.hasMorePages();
            }

            @Override
            public void onNotAtTop() {
                // Away from the top, pull-to-refresh is disabled and any spinner is stopped, so
                // pulling mid-list cannot start a reload.
                try {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setEnabled(false);
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setActivated(false);
                    }
                } catch (Exception e1) {
                    logException(e1);
                }
            }

            @Override
            public void onAtTop() {
                try {
                    // Pull-to-refresh is enabled again only when isContentShown is true. While a
                    // search is active it stays disabled once the list has scrolled.
                    if (isContentShown()) {
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setEnabled(true);
                            swipeRefreshLayout.setActivated(true);
                        }
                    }
                } catch (Exception e1) {
                    logException(e1);
                }
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onSettling() {
            }
        };
    }

    /**
     * Needs label, hintText, selectedGroups and profileAttribute already read from the intent,
     * because the toolbar, hint and selected-groups strip are built from them here.
     */
    private void initViews() {
        try {
            toolbar19 = (Toolbar) findViewById(IdRes.app_bar);

            hintView = (TextView) findViewById(IdRes.tvHint);
            submitButton = (Button) findViewById(IdRes.btnSubmit);
            ButtonStyler.setUpToolbar(this, toolbar19, label);
            ButtonStyler.styleButton(submitButton, ButtonStyler.getPrimaryColor(this),
                    ButtonStyler.getSecondaryColor(this));


            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(IdRes.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(this);

            selectedGroupsView = (HorizontalUserGroupListView) findViewById(IdRes.rvSelectedUserGroups);
            dividerView = findViewById(IdRes.layout_divider);

            recyclerView = (RecyclerView) findViewById(IdRes.rvUserGroups);
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            // Connects scrolling to paging through the listener built in createScrollListener.
            recyclerView.addOnScrollListener(createScrollListener(layoutManager));

            groupAdapter = new ChoiceAdapter(
                    this,
                    userGroups,
                    ButtonStyler.getPrimaryColor(this),
                    ButtonStyler.getSecondaryColor(this),
                    this);
            recyclerView.setAdapter(groupAdapter);
            // At this point the list is still empty. Rows only arrive through onGroupsLoaded.
            groupAdapter.refresh();

            submitButton.setOnClickListener(new ActivityClickListener(this));

            // Spinner colours follow the toolbar colours.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setColorSchemeColors(getToolbarForegroundColor());
                swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getToolbarBackgroundColor());
            }

            updateHintText();

            // Shows any groups that were preselected through the "user_groups" extra before the
            // first page arrives.
            updateSelectedGroupsView();
        } catch (Exception e1) {
            logException(e1);
        }
    }

    private void handleGroupsError(Throwable e1) {
        try {
            if (userGroups == null || userGroups.isEmpty()) {
                // do nothing
            } else {
                if (selectedGroups == null || selectedGroups.isEmpty()) {
                    // do nothing
                } else {
                    if (selectedGroups.size() <= 0) {
                        submitButton.setVisibility(View.GONE);
                    }
                }
            }

            // Stops the pull-to-refresh spinner on failure; otherwise it would keep spinning
            // because onGroupsLoaded is not called. The error is then passed to handleError.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

            handleError(e1);
        } catch (Exception e2) {
            logException(e2);
        }
    }

    /**
     * A null state is ignored. refreshTheme runs only while loading, when isRefreshing() is false and no
     * content is shown.
     */
    private void handleLoadingState(LoadingState state) {
        if (state == null) {
            return;
        }
        try {
            // States other than LOADING and LOADING_COMPLETED fall through the switch and do
            // nothing.
            switch (state) {
                case LOADING:
                    if (swipeRefreshLayout != null
                            && !swipeRefreshLayout.isRefreshing()) {
                        if (!isContentShown()) {
                            refreshTheme();
                        }
                        break;
                    }
                    break;
                case LOADING_COMPLETED:
                    initTracking();
                    break;
            }
        } catch (Exception e1) {
            logException(e1);
        }
    }

    @Override
    public void onReconnected() {

    }

    @Override
    public Class<UserGroupListViewModel> getViewModelClass() {
        return UserGroupListViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory gets the same intent extras the activity reads, along with the application
        // and this activity.
        return new UserGroupListViewModelFactory(getApplication(), this, getIntent().getExtras());
    }

    private void observeErrors() {

        // Every error the view model emits goes through handleGroupsError.
        viewModel.getErrors().observe(
                this,
                e1 -> this.handleGroupsError(e1));
    }

    private void observeLoadingState() {

        viewModel.getLoadingState().observe(
                this,
                state -> this.handleLoadingState(state));
    }

    @Override
    public void setLoadingState(boolean loadingState) {

    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_usergroup_list;
    }

    @Override
    public void onConnectionRestored() {

    }

    @Override
    public void onItemChanged(int position, UserProfileAttribute item) {

        try {
            toggleGroupAsync(item);
            removeSelectedGroupAsync(item);

            if (selectedGroups.isEmpty()) {
                dividerView.setVisibility(View.GONE);
            }
        } catch (Exception e1) {
            // Errors here are logged as a formatted message instead of as the exception itself.
            logErrorMessage(String.format("Class name : %1$s, %2$s",
                    ErrorSource.class.getName(), e1.getMessage()));
        }
    }

    @Override
    public boolean isContentShown() {
        return !(userGroups == null || userGroups.isEmpty())
                && TextUtils.isEmpty(searchQuery);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // The clear button is dimmed to 70% opacity while the field is empty and shown at full
            // opacity once there is text.
            if (TextUtils.isEmpty(newText)) {
                ImageView ivClose = searchView.findViewById(IdRes.search_close_btn);
                ivClose.setAlpha(0.7f);
            } else {
                ImageView ivClose = searchView.findViewById(IdRes.search_close_btn);
                ivClose.setAlpha(1);
            }
        } catch (Exception e1) {
            logException(e1);
        }

        try {
            if ((!TextUtils.isEmpty(searchQuery))
                    && TextUtils.isEmpty(newText)) {
                searchCleared = true;
            } else {
                searchCleared = false;
            }

            searchQuery = newText;
            // Each change cancels the pending search and posts a new one. For keystrokes at t=0
            // and t=300 ms, only the run posted at 300 fires, at about 1100 ms.
            searchHandler.removeCallbacks(searchRunnable);
            lastSearchTime = System.currentTimeMillis();
            searchHandler.postDelayed(searchRunnable, searchDelayMillis);
        } catch (Exception e1) {
            logException(e1);
        }

        // Returning false leaves the default SearchView handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit is not consumed. Searching happens only through the debounced text change.
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public void onRefresh() {
        try {
            // A pull-to-refresh restarts at page 0 and keeps the current search. onGroupsLoaded
            // then clears the list because isRefreshing() is true.
            pageOffset = 0;
            viewModel.loadUserGroups(buildQueryParams());
        } catch (Exception e1) {
            logException(e1);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    /**
     * When there are selections, the strip, the submit button and the divider are shown. With
     * none, the strip is hidden, submit is hidden only if profileAttribute is required, and the
     * divider is hidden only when profileAttribute is non-null.
     */
    public final void updateSelectedGroupsView() throws Exception {
        try {
            if (selectedGroups != null && !selectedGroups.isEmpty()) {
                selectedGroupsView.setUserGroups(
                        selectedGroups,
                        this);
                selectedGroupsView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            } else {
                selectedGroupsView.setVisibility(View.GONE);
                if (profileAttribute != null) {
                    if (profileAttribute.isRequired()) {
                        submitButton.setVisibility(View.GONE);
                    }
                    dividerView.setVisibility(View.GONE);
                }
            }

        } catch (Exception e1) {
            logException(e1);
        }
    }


    @Override
    public void onAttributeSelected(UserProfileAttribute selectedGroup, int position) {
        try {
            if (selectedGroups == null || selectedGroups.isEmpty()) {
                // do nothing
            } else {
                for (UserProfileAttribute item : selectedGroups) {
                    if (item.getId() == selectedGroup.getId()) {
                        if (selectedGroup.isSelected()) {
                            item.setSelected(selectedGroup.isSelected());
                        } else {
                            // The return right after this removal ends the for-each loop.
                            // Continuing to iterate after removing from an ArrayList would throw
                            // ConcurrentModificationException.
                            selectedGroups.remove(item);
                        }
                        updateSelectedGroupsView();
                        return;
                    }
                }
            }

            if (selectedGroups == null) {
                selectedGroups = new ArrayList<>();
            }

            if (selectedGroup.isSelected()) {
                selectedGroups.add(selectedGroup);
            }
            updateSelectedGroupsView();
        } catch (Exception e1) {
            logException(e1);
        }
    }

    public final HashMap<String, Object> buildQueryParams() {
        // For example, pageOffset 2 with searchQuery "ops" gives {"offset": 2, "search": "ops"}.
        // An empty or null query leaves out "search".
        HashMap<String, Object> queryParams = new HashMap<>();
        queryParams.put("offset", pageOffset);


        if (!TextUtils.isEmpty(searchQuery)) {
            queryParams.put("search", searchQuery);
        }


        return queryParams;
    }

    public final void syncUserGroups() {
        long timeNow = System.currentTimeMillis();
        // Skip the search if the query changed again within the delay.
        if (timeNow > lastSearchTime + searchDelayMillis - 500L) {
            try {
                pageOffset = 0; // a new search starts at its first page
                viewModel.loadUserGroups(buildQueryParams());
            } catch (Exception e1) {
                logException(e1);
            }
        }
    }

    /**
     * A null or empty page changes nothing, and the refresh indicator is left as it is. Otherwise
     * the list is replaced when swipe refresh reports isRefreshing() or this is page 0.
     * Later pages are appended.
     */
    public final void onGroupsLoaded(ArrayList items) {
        try {
            if (items == null || items.isEmpty()) {
                // do nothing
            } else {
                // Hides the empty state only when the page actually has rows.
                hideEmptyState();

                // For an optional attribute the submit button is shown as soon as rows exist. For
                // a required or absent attribute, its visibility is left to
                // updateSelectedGroupsView.
                if (profileAttribute == null || profileAttribute.isRequired()) {

                } else {
                    submitButton.setVisibility(View.VISIBLE);
                }

                // The footer is removed before rows are added and added back at the end only if
                // more pages remain. This keeps exactly one footer at the bottom.
                groupAdapter.removeLoadingFooter();

                if (swipeRefreshLayout.isRefreshing()
                        || pageOffset == 0) {
                    userGroups.clear();
                    swipeRefreshLayout.setRefreshing(false);
                }

                // The unchecked cast assumes UserGroupModel elements. Any other element type
                // throws ClassCastException, which the catch below logs.
                for (UserGroupModel item : (ArrayList<UserGroupModel>) items) {
                    UserProfileAttribute element = new UserProfileAttribute();
                    element.setId(item.getId());
                    element.setLabel(item.getName());
                    element.setValue(item.getValue());

                    if (selectedGroups == null || selectedGroups.isEmpty()) {
                        // do nothing
                    } else {
                        // Copies the checked state from selectedGroups so selections survive
                        // reloads and searches. The loop does not break, so if ids repeat, the
                        // last match wins.
                        for (UserProfileAttribute selectedItem : selectedGroups) {
                            if (item.getId() == selectedItem.getId()) {
                                element.setSelected(selectedItem.isSelected());
                            }
                        }
                    }

                    userGroups.add(element);
                }

                updateSelectedGroupsView();
                groupAdapter.refresh();


                // Checked after the rows are added, so the footer appears only while the view
                // model reports more pages.
                if (viewModel.hasMorePages()) {
                    groupAdapter.addLoadingFooter();
                }
            }
        } catch (Exception e1) {
            logException(e1);
        }
    }

    @Override
    public void onRetry() {
        // Retries only when nothing is shown, meaning the list is empty or a search is active, and
        // then starts again at page 0.
        if (!isContentShown()) {
            hideEmptyState();
            pageOffset = 0;
            viewModel.loadUserGroups(buildQueryParams());
        }
    }

    /**
     * Removes at most one entry, the first with a matching id, by index. A null selectedGroups
     * throws, and that reaches the onError of removeSelectedGroupAsync.
     */
    public final void removeSelectedGroup(UserProfileAttribute item) throws Exception {
        for (int i = 0; i < selectedGroups.size(); i++) {
            if (selectedGroups.get(i).getId() == item.getId()) {
                selectedGroups.remove(i);
                break;
            }
        }
    }

    /**
     * Flips the selection flag on every non-null row whose id matches. An empty or null list
     * changes nothing.
     */
    public final void toggleGroupInList(UserProfileAttribute item) throws Exception {
        try {
            if (userGroups == null || userGroups.isEmpty()) {
            } else {
                for (UserProfileAttribute groupItem : userGroups) {
                    if (groupItem == null) {
                        continue;
                    }
                    if (groupItem.getId() == item.getId()) {
                        if (groupItem.isSelected()) {
                            groupItem.setSelected(false);
                        } else {
                            groupItem.setSelected(true);
                        }
                    }
                }
            }
        } catch (Exception e1) {
            logException(e1);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == submitButton) {
            try {

                if (profileAttribute != null) {
                    profileAttribute.setUserGroups(selectedGroups);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("extra_user_profile_attribute", profileAttribute);
                    returnIntent.putExtra("activity_result_request_code", requestCode);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("user_groups", selectedGroups);
                    returnIntent.putExtra("activity_result_request_code", requestCode);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }

            } catch (Exception e1) {
                logException(e1);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(MenuRes.menu_search, menu);
            MenuItem searchItem = menu.findItem(IdRes.action_search);
            SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            if (searchItem != null) {
                searchView = (SearchView) searchItem.getActionView();
            }

            if (searchView != null) {
                searchView.setSearchableInfo(
                        searchManager.getSearchableInfo(getComponentName()));
            }
            // The following steps assume the search view and its child views exist. A failure is
            // logged, and the menu is still built by super.
            searchView.clearFocus();
            searchView.setQueryHint(getString(AppStrings.search_user_group));
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // Lets the expanded search field span the whole toolbar.
            searchView.setMaxWidth(Integer.MAX_VALUE);

            ImageView searchIcon = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button);
            if (searchIcon != null) {
                searchIcon.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);
            }

            SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView
                    .findViewById(IdRes.search_src_text);
            // The query and hint text take the toolbar foreground colour, with the hint at 70%
            // alpha, so they stay readable on the toolbar background.
            searchAutoComplete.setTextColor(getToolbarForegroundColor());
            searchAutoComplete.setHintTextColor(
                    ButtonStyler.withAlpha(
                            getToolbarForegroundColor(), 0.7f
                    ));
            ImageView closeButtonImage = (ImageView) searchView
                    .findViewById(IdRes.search_close_btn);
            closeButtonImage.setColorFilter(getToolbarForegroundColor());
            closeButtonImage.setAlpha(0.7f);

            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing the search view closes the screen. This finish() sets no result,
                    // unlike submit and the back callback.
                    finish();
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true; // Return true to expand action view
                }
            });

            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception e1) {
            logException(e1);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, or an item with id 1, is sent through the back dispatcher, so the callback from
        // registerBackHandler builds the result.
        if (item.getItemId() == android.R.id.home
                || item.getItemId() == 1) {
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    public final void observeGroups() {

        // Each page the view model emits goes to onGroupsLoaded.
        viewModel.getUserGroups().observe(
                this,
                model -> this.onGroupsLoaded(model));
    }

    private void updateHintText() {
        if (!TextUtils.isEmpty(hintText)) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(hintText);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    private void registerBackHandler() {
        // The callback is enabled from the start, so it handles every back press. With
        // profileAttribute, it returns RESULT_OK with the current selections attached. Without it,
        // the activity finishes with no result set, so the caller sees Android's default
        // RESULT_CANCELED.
        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        try {
                            if (profileAttribute != null) {
                                profileAttribute.setUserGroups(selectedGroups);

                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("extra_user_profile_attribute", profileAttribute);
                                returnIntent.putExtra("activity_result_request_code", requestCode);
                                UserGroupListActivity.this.setResult(Activity.RESULT_OK, returnIntent);
                            }
                            UserGroupListActivity.this.finish();
                        } catch (Exception e1) {
                            logException(e1);
                        }
                    }
                }
        );
    }

    /**
     * Runs removeSelectedGroup on the main-thread scheduler and redraws the selected-groups strip
     * in onComplete. An exception from the removal goes to onError and is logged.
     */
    public final void removeSelectedGroupAsync(UserProfileAttribute item) {
        Completable completable =
                Completable.fromAction(() -> {
                    removeSelectedGroup(item);
                });

        completable.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {

                    @Override
                    public void onComplete() {
                        try {
                            updateSelectedGroupsView();
                        } catch (Exception e1) {
                            logException(e1);
                            Utilities.Log(e1);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        logException(error);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });
    }

    /**
     * Runs toggleGroupInList on the main-thread scheduler and refreshes the list adapter once it
     * completes.
     */
    public final void toggleGroupAsync(UserProfileAttribute item) {
        Completable completable =
                Completable.fromAction(() -> {
                    toggleGroupInList(item);
                });

        completable.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {

                    @Override
                    public void onComplete() {
                        try {
                            groupAdapter.refresh();
                        } catch (Exception e1) {
                            logException(e1);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {

                        logException(error);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });
    }

    /**
     * This entry point always sends request code 307, and the activity echoes it back in its
     * result intent. The label becomes the toolbar title in initViews.
     */
    public static void start(Activity activity,
                             UserProfileAttribute profileAttribute,
                             String label,
                             String hintText,
                             ActivityResultLauncher<Intent> onActivityResult) {
        Intent intent = new Intent(activity, UserGroupListActivity.class);
        intent.putExtra("extra_user_profile_attribute", profileAttribute);
        intent.putExtra("extra_label", label);
        intent.putExtra("extra_hint_text", hintText);
        intent.putExtra("activity_result_request_code", 307);

        // The result goes back to whichever callback the caller registered with this launcher.
        onActivityResult.launch(intent);
    }
}
