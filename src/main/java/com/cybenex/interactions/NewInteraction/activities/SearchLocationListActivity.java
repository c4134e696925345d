/*
 * Lets the user search and pick locations in a LocationListFragment and returns them to the caller
 * as an activity result. Static starters put mode, label, hint, request code and an optional
 * preselected location and attribute id into the intent, and readIntentExtras copies them into
 * fields during onCreate. The fields seed the fragment, which is created or reused in the
 * container. SearchView text changes are debounced through the handler and searchRunnable into
 * fragment.search, and onLocationsSelected, called back by the fragment, sets the result and
 * closes the screen.
 */
package com.cybenex.interactions.NewInteraction.activities;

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
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import androidx.activity.OnBackPressedCallback;

import com.cybenex.base.BaseActivity;
import com.cybenex.location.new_models.Location;

import com.cybenex.display.fragments.LocationListFragment;

import java.util.ArrayList;

import presenters.UserListPresenter;

import resources.MenuRes;
import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;

import styling.ButtonStyler;

import androidx.core.view.MenuItemCompat;

public class SearchLocationListActivity extends BaseActivity<UserListPresenter>
        implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, LocationListFragment.LocationSelectionListener {
    /**
     * Copied from the launch intent and put back into the result so the caller can match the
     * answer to its launch; 0 if absent.
     */
    public int requestCode;
    /**
     * Set on every text change and read only when the delayed search fires, so the fragment
     * searches the latest text.
     */
    public String query;
    /**
     * Read from the intent with a default of 0 and only passed through to the fragment.
     */
    public int maxLocations;
    public LocationListFragment fragment;
    public SearchMode mode;
    /**
     * Fragment's starting list; a non-null preselected location replaces it with that one entry,
     * and it stays null if neither extra is given.
     */
    public ArrayList<com.cybenex.location.new_models.Location> locations;
    public String label;
    public SearchView searchView;
    public String hintText;
    /**
     * Constructed with the activity, so its callbacks run on the constructing thread's looper;
     * posts and cancels the debounced search.
     */
    public Handler handler = new Handler();
    public long debounceDelay = 800;
    public long lastQueryTime = 0;
    public int selectedAttributeId;

    public enum SearchMode {
        SEARCH_ONLY, LIST_AND_SEARCH, PICK, PICK_SINGLE
    }

    public SearchLocationListActivity() {
        requestCode = 0;
        mode = SearchLocationListActivity.SearchMode.LIST_AND_SEARCH;
        label = "Search";
        // The -1 sentinel means no attribute id, and the result then omits it; readIntentExtras
        // also defaults to -1.
        selectedAttributeId = -1;
    }

    // Searches for the latest query once typing has paused.
    public Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Fires only if more than 800 - 500 = 300 ms have passed since the last change: a
            // change at t=2000 gives a cutoff of 2300, and the run near t=2800 passes. A failing
            // search is logged and swallowed.
            if (System.currentTimeMillis() > (lastQueryTime + debounceDelay - 500)) {
                try {
                    fragment.search(query);
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    };

    private void initViews() throws Exception {
        showLocationFragment();
    }



    /**
     * Pre-selects one location, which readIntentExtras turns into a one-item list; the toolbar
     * label joins the search and locations strings with a space.
     */
    public static void startWithLocation(Activity activity,
                                         SearchLocationListActivity.SearchMode mode,
                                         int attributeId,
                                         Location selectedLocation,
                                         String hintText,
                                         int requestCode,
                                         ActivityResultLauncher<Intent> activityResultLauncher) {
        Intent intent = new Intent(activity, SearchLocationListActivity.class);
        intent.putExtra("extra_action", mode.name());
        intent.putExtra("extra_label",
                activity.getResources().getString(AppStrings.search) + " " +
                        activity.getResources().getString(AppStrings.activity_locations));
        intent.putExtra("extra_location_selected_item", selectedLocation);
        intent.putExtra("extra_location_selected_item_attribute_id", attributeId);
        intent.putExtra("extra_hint_text", hintText);
        intent.putExtra("activity_result_request_code", requestCode);
        activityResultLauncher.launch(intent);
    }

    /**
     * The hint comes before the attribute id here, unlike in startWithLocation, so callers must
     * mind the argument order. No location list or preselection is set, so locations starts null.
     */
    public static void startWithAttributeId(Activity activity,
                                            SearchLocationListActivity.SearchMode mode,
                                            String hintText,
                                            int attributeId,
                                            int requestCode,
                                            ActivityResultLauncher<Intent> activityResultLauncher) {
        Intent intent = new Intent(activity, SearchLocationListActivity.class);
        intent.putExtra("extra_action", mode.name());
        intent.putExtra("extra_label",
                activity.getResources().getString(AppStrings.search) + " " +
                        activity.getResources().getString(AppStrings.activity_locations));
        intent.putExtra("extra_location_selected_item_attribute_id", attributeId);
        intent.putExtra("extra_hint_text", hintText);
        intent.putExtra("activity_result_request_code", requestCode);
        activityResultLauncher.launch(intent);
    }

    /**
     * An existing LocationListFragment in the container is kept instead of stacking a second one
     * on recreation, and the field still points at it for searchRunnable. A new one is built from
     * mode, locations, hint and maxLocations, so this must follow readIntentExtras.
     */
    private void showLocationFragment() throws Exception {
        if (getSupportFragmentManager().findFragmentById(IdRes.container) instanceof LocationListFragment) {
            fragment = (LocationListFragment) getSupportFragmentManager().findFragmentById(IdRes.container);
            return;
        }
        fragment = LocationListFragment.newInstance(mode, locations, hintText, maxLocations);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(IdRes.container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void readIntentExtras() throws Exception {
        if (getIntent() != null) {
            String modeString = getIntent().getStringExtra("extra_action");
            label = getIntent().getStringExtra("extra_label");
            locations = getIntent().getParcelableArrayListExtra("extra_location_list");
            requestCode = getIntent().getIntExtra("activity_result_request_code",0);

            // A present, non-null preselected location overrides any list from the intent.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_location_selected_item")) {
                Location selectedLocation = getIntent().getExtras().getParcelable("extra_location_selected_item");
                if (selectedLocation != null) {
                    locations = new ArrayList<>();
                    locations.add(selectedLocation);
                }
            }

            // The mode extra must equal a SearchMode constant name; if it is empty or missing the
            // constructor default stays, and an unknown value throws from valueOf, which onCreate
            // logs.
            maxLocations = getIntent().getIntExtra("extra_max_locations", 0);
            selectedAttributeId = getIntent().getIntExtra("extra_location_selected_item_attribute_id", -1);
            hintText = getIntent().getStringExtra("extra_hint_text");
            if (!TextUtils.isEmpty(modeString)) {
                mode = SearchLocationListActivity.SearchMode.valueOf(modeString);
            }
        }
    }

    /**
     * Back finishes the activity through a callback bound to its lifecycle, and the Up button is
     * routed here by onOptionsItemSelected.
     */
    private void registerBackCallback() {
        getOnBackPressedDispatcher()
                .addCallback(
                        this,
                        new OnBackPressedCallback(true) {
                            @Override
                            public void handleOnBackPressed() {
                                finish();
                            }
                        });
    }

    @Override
    public Class<UserListPresenter> getViewModelClass() {
        return UserListPresenter.class;
    }

    /**
     * Content, loading, retry and permission hooks are inert: content is never reported as shown,
     * and the others ignore their calls.
     */
    @Override
    public boolean isContentShown() {
        return false;
    }

    @Override
    public void setLoadingState(boolean show) { }

    @Override
    public void onRetry() { }

    @Override
    public void onPermissionGranted(int permission) { }

    /**
     * Called by the fragment with the picked locations; sends them under the same list key as the
     * launch extra, with the request code and any attribute id, as RESULT_OK, then finishes.
     */
    @Override
    public void onLocationsSelected(ArrayList<Location> selectedLocations) {
        Intent resultIntent = new Intent();
        resultIntent.putParcelableArrayListExtra("extra_location_list", selectedLocations);
        if (selectedAttributeId != -1) {
            resultIntent.putExtra("extra_location_selected_item_attribute_id", selectedAttributeId);
        }

        resultIntent.putExtra("activity_result_request_code", requestCode);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_user_list;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() { return null; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntentExtras runs first because the toolbar label and the fragment both depend on
        // its fields. Any exception aborts the remaining steps and is only logged.
        try {
            setRefreshEnabled(false);
            readIntentExtras();
            // An empty or missing label falls back to a single space for the toolbar title.
            if (!TextUtils.isEmpty(label)) {
                setupToolbar(label);
            } else {
                setupToolbar(" ");
            }
            initViews();
            registerBackCallback();
        } catch (Exception e) {
            logErrorMessage(
                    String.format(
                            "Class name : %1$s, %2$s",
                            SearchLocationListActivity.class.getName(), e.getMessage()));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any queued search before teardown so the fragment is not searched afterwards.
        handler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Configures the toolbar SearchView: searchable info, Done action, full width,
            // toolbar-colored icons and text with a 70% hint and clear icon, and this activity as
            // its listener. A failure is logged, and the default result is still returned.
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
            searchView.setQueryHint(getString(AppStrings.search_location));
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchView.setMaxWidth(Integer.MAX_VALUE);
            // Only SEARCH_ONLY opens the field expanded right away.
            if (mode == SearchMode.SEARCH_ONLY) {
                searchView.setIconified(false);
            }
            ImageView searchIcon = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button);
            if (searchIcon != null) {
                searchIcon.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);
            }
            SearchView.SearchAutoComplete searchTextView =
                    (SearchView.SearchAutoComplete) searchView.findViewById(IdRes.search_src_text);
            searchTextView.setTextColor(getToolbarForegroundColor());
            searchTextView.setHintTextColor(
                    ButtonStyler.withAlpha(getToolbarForegroundColor(), 0.7f));
            ImageView clearIcon = (ImageView) searchView.findViewById(IdRes.search_close_btn);
            clearIcon.setColorFilter(getToolbarForegroundColor());
            clearIcon.setAlpha(0.7f);
            // Collapsing the search action finishes the activity without a result.
            MenuItemCompat.setOnActionExpandListener(
                    searchItem,
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            finish();
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return true;
                        }
                    });
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception e) {
            logErrorMessage(
                    String.format(
                            "Class name : %1$s, %2$s",
                            SearchLocationListActivity.class.getName(), e.getMessage()));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes through the back dispatcher so it behaves like back.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        try {
            // The clear icon stays faded until there is text.
            if (TextUtils.isEmpty(query)) {
                ((ImageView) searchView.findViewById(IdRes.search_close_btn)).setAlpha(0.7f);
            } else {
                ((ImageView) searchView.findViewById(IdRes.search_close_btn)).setAlpha(1.0f);
            }
        } catch (Exception e) {
            logException(e);
        }
        // Restarting the 800 ms timer on every change means only a pause in typing triggers
        // fragment.search, once, for the final text.
        this.query = query;
        handler.removeCallbacks(searchRunnable);
        lastQueryTime = System.currentTimeMillis();
        handler.postDelayed(searchRunnable, debounceDelay);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting triggers no extra search; false lets SearchView apply its default action.
        return false;
    }

    @Override
    public boolean onClose() {
        // false keeps SearchView's normal clear-and-collapse behavior.
        return false;
    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onConnectionRestored() {

    }
}
