/*
 * Lets the user pick categories from a list and hands the picks back to the caller as a result.
 * Categories come either from an intent extra, which is shown at once, or from the view model's
 * LiveData, whose callback marks already-selected ids on an IO thread and then appends the items
 * through ListUpdateObserver. Taps edit selectedCategories in place. Typed search text filters the
 * in-memory list after a debounce, and swipe-to-refresh clears the list and fetches again. Back,
 * the Done button and collapsing the search item all run the same back-press callback, which sets
 * the result and finishes.
 */
package com.cybenex.content.activities;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.activity.OnBackPressedCallback;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.content.new_models.Category;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import app.content.vm.CategoryViewModel;

import java.util.ArrayList;
import java.util.List;

import resources.MenuRes;
import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;

import adapters.CategoryAdapter;

import utils.AppUtils;

import listeners.ClickListenerWrapper;

import styling.ButtonStyler;

import errors.ErrorInfo;
import errors.ErrorType;

import androidx.core.view.MenuItemCompat;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CategoryListActivity extends BaseActivity<CategoryViewModel> implements
        CategoryAdapter.OnCategoryClickListener,
        SearchView.OnQueryTextListener,
        SwipeRefreshLayout.OnRefreshListener,
        SearchView.OnCloseListener {

    /**
     * Categories the user has picked. It stays null until the caller passes a list or the first
     * selection creates one, and it is returned under "extra_category" on exit. Rows are matched
     * to it by id, not by object identity.
     */
    ArrayList<Category> selectedCategories;
    /**
     * Full unfiltered list that the adapter is given in initViews. Refresh clears it and
     * ListUpdateObserver appends fetched items to it, so it must be a mutable list.
     */
    List<Category> categories = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isLoading;
    private LinearLayoutManager layoutManager;
    CategoryAdapter adapter;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private ShimmerFrameLayout shimmerLayout;
    Button doneButton;
    private Handler handler = new Handler();
    /**
     * Reused for every search: cleared and refilled by searchRunnable, then handed to the adapter
     * in place of categories.
     */
    private List<Category> filteredCategories;
    private String searchQuery;
    /**
     * Milliseconds to wait after the last qualifying keystroke before filtering.
     */
    private long searchDelay = 800;
    /**
     * Time of the latest qualifying keystroke, read by searchRunnable to decide whether typing has
     * paused.
     */
    private long lastSearchTime = 0;
    private boolean isAdmin = false;
    /**
     * Received from the caller and echoed back unchanged in the result intent.
     */
    private int requestCode = 0;

    @Override
    public Class<CategoryViewModel> getViewModelClass() {
        return CategoryViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_category_list;
    }

    /**
     * Content counts as shown only when the full list holds at least one category, whatever the
     * current search filter shows.
     */
    @Override
    public boolean isContentShown() {
        return categories != null && categories.size() > 0;
    }

    @Override
    public void onReconnected() {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onConnectionRestored() {
    }

    /**
     * readIntentExtras must run before initViews, because initViews decides between showing the
     * passed list and fetching by whether categories is empty. Any exception is logged, not
     * rethrown, so the activity stays open even if setup is incomplete.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRefreshEnabled(true);
            AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
            setupToolbar(getString(AppStrings.select_category));
            readIntentExtras();
            initViews();
            setupBackPressHandler();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending debounced search so it cannot touch the adapter after the activity is
        // gone.
        handler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }

    /**
     * A missing "extra_categories" becomes an empty list, so the later isEmpty, clear and addAll
     * calls never see null. selectedCategories may still stay null.
     */
    private void readIntentExtras() throws Exception {
        if (getIntent() != null) {
            selectedCategories = getIntent().getParcelableArrayListExtra("extra_category");
            categories = getIntent().getParcelableArrayListExtra("extra_categories");
            isAdmin = getIntent().getBooleanExtra("isAdmin", false);
            requestCode = getIntent().getIntExtra("activity_result_request_code", 0);
            if (categories == null) {
                categories = new ArrayList<>();
            }
        }
    }

    /**
     * Launches through the caller's categoryLauncher, so the result comes back to that launcher's
     * callback. The extra keys here must match the ones readIntentExtras reads.
     */
    public static void startForResult(int requestCode, HEPostStory story, ArrayList<Category> selectedCategories,
            ArrayList<Category> categories, Boolean isAdmin) throws Exception {
        Intent intent = new Intent(story, CategoryListActivity.class);
        intent.putExtra("extra_category", selectedCategories);
        intent.putParcelableArrayListExtra("extra_categories", categories);
        intent.putExtra("isAdmin", isAdmin);
        intent.putExtra("activity_result_request_code", requestCode);
        story.categoryLauncher.launch(intent);
    }

    /**
     * The adapter is bound to the same categories list instance, so later in-place edits to that
     * list need only notifyDataSetChanged.
     */
    private void initViews() throws Exception {
        filteredCategories = new ArrayList<>();
        swipeRefreshLayout = findViewById(IdRes.sReFreshLayout);
        doneButton = findViewById(IdRes.btnDone);
        shimmerLayout = findViewById(IdRes.shimmerLayout);
        recyclerView = findViewById(IdRes.rvCategory);
        layoutManager = new LinearLayoutManager(this);
        adapter = new CategoryAdapter(this);
        adapter.setCategories(categories);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getToolbarForegroundColor());
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getToolbarBackgroundColor());
        }
        ButtonStyler.styleButton(doneButton, ButtonStyler.getPrimaryColor(this), ButtonStyler.getSecondaryColor(this));
        swipeRefreshLayout.setOnRefreshListener(this);
        doneButton.setOnClickListener(new ClickListenerWrapper(this));
        observeCategories();
        observeErrors();
        // A non-empty passed list is shown without a network fetch; otherwise the view model
        // fetches, and the result arrives through observeCategories.
        if (categories != null && !categories.isEmpty()) {
            loadCategoriesAsync(categories);
        } else {
            viewModel.fetchCategories(isAdmin);
        }
    }

    /**
     * Marks rows whose ids are in selectedCategories off the main thread, then refreshes the
     * adapter on the main thread. The Done button shows only if a selection list exists.
     */
    private void loadCategoriesAsync(List<Category> showSelectedCategories) {
        Completable.fromAction(() -> markSelectedInList(showSelectedCategories)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        adapter.notifyDataSetChanged();
                        if (selectedCategories != null) {
                            doneButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        logException(e);
                    }
                });
    }

    public final void observeCategories() {
        viewModel.getCategoriesLiveData().observe(this, this::onCategoriesLoaded);
    }

    public final void observeErrors() {
        viewModel.getErrorLiveData().observe(this, this::onCategoriesError);
    }

    /**
     * Styles the toolbar search view to match the toolbar's foreground color and registers this
     * activity for text and close events. Failures are logged, and the menu is still created by
     * the superclass call.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(MenuRes.menu_search, menu);
            MenuItem item = menu.findItem(IdRes.action_search);
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (item != null) {
                searchView = (SearchView) item.getActionView();
            }
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }
            searchView.clearFocus();
            searchView.setQueryHint(getString(AppStrings.search_category));
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchView.setMaxWidth(Integer.MAX_VALUE);
            final ImageView searchViewIcon = searchView.findViewById(androidx.appcompat.R.id.search_button);
            if (searchViewIcon != null) {
                searchViewIcon.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);
            }
            SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(IdRes.search_src_text);
            searchAutoComplete.setTextColor(getToolbarForegroundColor());
            searchAutoComplete.setHintTextColor(ButtonStyler.withAlpha(getToolbarForegroundColor(), 0.7f));
            ImageView closeBtn = searchView.findViewById(IdRes.search_close_btn);
            closeBtn.setColorFilter(getToolbarForegroundColor());
            closeBtn.setAlpha(0.7f);
            // Collapsing the search item triggers the back-press callback, so it finishes the
            // activity with the current selection instead of only closing the search box.
            MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    getOnBackPressedDispatcher().onBackPressed();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home || id == 1) {
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the refresh spinner, marks previously chosen ids in the fetched list on an IO thread,
     * and then ListUpdateObserver appends the list to categories on the main thread.
     */
    public final void onCategoriesLoaded(final List tags) {
        try {
            swipeRefreshLayout.setRefreshing(false);
            isLoading = false;
            Completable.fromAction(() -> markSelectedCategories(tags)).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ListUpdateObserver(this, tags));
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * For each selected category, sets selected on every fetched item with the same id. For
     * example, selected ids {3, 7} and fetched ids {1, 3, 7} mark items 3 and 7. Flags are only
     * ever set here, never cleared.
     */
    public final void markSelectedCategories(List tags) throws Exception {
        if (selectedCategories != null) {
            for (Category stTag : selectedCategories) {
                for (Category tag : (List<Category>) tags) {
                    if (tag.getId() == stTag.getId()) {
                        tag.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Same id-matching marking as markSelectedCategories, applied to the list passed in through
     * the intent.
     */
    public final void markSelectedInList(List newTags) throws Exception {
        if (selectedCategories != null) {
            for (Category stTag : selectedCategories) {
                for (Category tag : (List<Category>) newTags) {
                    if (tag.getId() == stTag.getId()) {
                        tag.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Resets the refresh and loading state before the base class shows the error.
     */
    public final void onCategoriesError(Throwable throwable) {
        swipeRefreshLayout.setRefreshing(false);
        isLoading = false;
        handleError(throwable);
    }

    // Lets helper classes in this package report errors through the protected base method.
    void reportError(Throwable throwable) {
        logException(throwable);
    }

    @Override
    public void setLoadingState(boolean loading) {
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Text counts only if it is non-blank after trimming and at least 2 characters long. "ab"
     * schedules a filter 800 ms later, cancelling any earlier one. "a" or an empty box restores
     * the full list, or shows the empty state if there are no categories. Returning false lets the
     * SearchView keep its default handling.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            if (!TextUtils.isEmpty(newText.trim()) && newText.length() >= 2) {
                searchQuery = newText;
                handler.removeCallbacks(searchRunnable);
                lastSearchTime = System.currentTimeMillis();
                handler.postDelayed(searchRunnable, searchDelay);
            } else {
                // Clears every pending message on the handler, including a queued search, so a
                // stale filter cannot overwrite the restored full list.
                handler.removeCallbacksAndMessages(null);
                if (categories.isEmpty()) {
                    showEmptyState();
                } else {
                    hideEmptyState();
                    adapter.setCategories(categories);
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        return false;
    }

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Filter only once typing has paused for roughly the search delay.
            if ((System.currentTimeMillis() > (lastSearchTime + searchDelay - 500))) {
                // Worked example: a keystroke at time 1000 sets lastSearchTime to 1000, so the
                // check needs the current time to be past 1000 + 800 - 500 = 1300. The runnable
                // posted at 1000 runs near 1800, so it passes.
                try {
                    filteredCategories.clear();
                    for (Category category : categories) {
                        // Matching is a case-insensitive substring test on the name, so "CAT"
                        // matches "Education".
                        if (category.getName().toLowerCase().contains(searchQuery.toLowerCase())) {
                            filteredCategories.add(category);
                        }
                    }
                    if (!filteredCategories.isEmpty()) {
                        adapter.setCategories(filteredCategories);
                        adapter.notifyDataSetChanged();
                    } else {
                        // With no matches the adapter shows the empty filtered list and the
                        // error view is raised.
                        adapter.setCategories(filteredCategories);
                        adapter.notifyDataSetChanged();
                        handleError(new ErrorInfo(getString(AppStrings.content_list_empty_message), ErrorType.ERROR_VIEW));
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    };

    /**
     * updateSelection runs on the main thread, and the adapter is expected to have already flipped
     * the category's selected flag. On completion the Done button shows, and 500 ms later the list
     * is redrawn and scrolled to the tapped row if that row is past the last fully visible item.
     */
    @Override
    public void onCategoryClick(int position, Category category) {
        try {
            Completable.fromAction(() -> updateSelection(category)).subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                            doneButton.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(() -> {
                                scrollIfNeeded(position);
                            }, 500);
                        }

                        private void scrollIfNeeded(int pos) {
                            adapter.notifyDataSetChanged();
                            Utilities.e("Position", "LastVisible: " + layoutManager.findLastCompletelyVisibleItemPosition() + " Position: " + pos);
                            // Scrolls only when pos is greater than the index findLastCompletelyVisibleItemPosition() returns.
                            if (layoutManager.findLastCompletelyVisibleItemPosition() < pos) {
                                recyclerView.scrollToPosition(pos);
                            }
                        }
                    });
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * If a category with the same id is already in the list, it either copies the selected flag
     * (still selected) or removes that entry (deselected), then returns. Otherwise a newly
     * selected category is appended, creating the list if needed. For example, tapping to deselect
     * id 5 removes the stored id 5 entry.
     */
    public final void updateSelection(Category category) throws Exception {
        if (selectedCategories != null && !selectedCategories.isEmpty()) {
            for (Category cat : selectedCategories) {
                if (cat.getId() == category.getId()) {
                    if (category.isSelected()) {
                        cat.setSelected(category.isSelected());
                        return;
                    } else {
                        // The method returns right after the removal, so the for-each loop never
                        // advances over the modified list.
                        selectedCategories.remove(cat);
                        return;
                    }
                }
            }
        }
        if (selectedCategories == null) {
            selectedCategories = new ArrayList<>();
        }
        if (category.isSelected()) {
            selectedCategories.add(category);
        }
    }

    /**
     * The only exit path: whatever selectedCategories holds at that moment, possibly null, is
     * returned with RESULT_OK and the original request code.
     */
    private void setupBackPressHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Intent intent = new Intent();
                intent.putExtra("extra_category", selectedCategories);
                intent.putExtra("activity_result_request_code", requestCode);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Empties the shown list and hides Done while waiting. The fetched list then comes back
     * through onCategoriesLoaded, which marks the selected ids again.
     */
    @Override
    public void onRefresh() {
        try {
            isLoading = true;
            doneButton.setVisibility(View.GONE);
            categories.clear();
            adapter.notifyDataSetChanged();
            viewModel.fetchCategories(isAdmin);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Done reuses the back-press callback, so it returns the same result as pressing back.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            if (v == doneButton) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        } catch (Exception e) {
            logException(e);
        }
    }
}
