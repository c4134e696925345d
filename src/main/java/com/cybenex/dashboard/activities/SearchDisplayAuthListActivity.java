/*
 * Runs a searchable pick screen that shows one of four list fragments, for locations, display
 * settings, display groups or time zones, and hands the chosen items back to the calling screen as
 * an activity result. The integer request code read from the launch intent selects the list at
 * every step: which items are read from the intent, which fragment is created or recovered, which
 * hint the search box shows and which fragment receives searches. Typing in the toolbar SearchView
 * is debounced through a Handler before the active fragment's search is called. A fragment reports
 * a selection through its listener interface, and the matching callback packs the items into a
 * result intent and finishes.
 */
package com.cybenex.dashboard.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.base.BaseActivity;
import com.cybenex.display.fragments.AuthTimezoneFragment;
import com.cybenex.display.fragments.GroupListFragment;
import com.cybenex.display.fragments.LocationListFragment;
import com.cybenex.display.fragments.SettingListFragment;
import com.cybenex.display.model.HubDisplayGroup;
import com.cybenex.display.model.HubDisplaySetting;
import com.cybenex.display.model.TimeZoneDisplay;
import com.cybenex.location.new_models.Location;

import java.util.ArrayList;

import styling.ButtonStyler;

import resources.MenuRes;
import resources.AppStrings;
import app.drawable.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;

import presenters.UserListPresenter;

/**
 * Implements the SearchView listeners to drive searching and the four fragment selection listeners
 * to receive results; each start-up path assigns at most one of the four fragment fields, and the
 * others stay null.
 */
public class SearchDisplayAuthListActivity extends BaseActivity<UserListPresenter> implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, LocationListFragment.OnLocationsSelectedListener, SettingListFragment.OnSettingsSelectedListener, GroupListFragment.OnGroupsSelectedListener, AuthTimezoneFragment.OnTimezonesSelectedListener {
    /**
     * request code
     */
    public int requestCode = 0;

    /**
     * locations
     */
    public ArrayList<Location> locations;

    /**
     * selected settings
     */
    public ArrayList<HubDisplaySetting> settings;

    /**
     * groups
     */
    public ArrayList<HubDisplayGroup> groups;

    /**
     * mode
     */
    public SearchMode searchMode = SearchMode.LIST_AND_SEARCH;

    /**
     * max number of selected list
     */
    public int maxLocations;

    /**
     * title
     */
    public String label = "Search";

    /**
     * search view
     */
    public SearchView searchView;

    /**
     * query
     */
    public String queryText = "";

    /**
     * hint
     */
    public String hintText;


    /**
     * list
     */
    public LocationListFragment locationFragment;
    /**
     * The field chosen by requestCode is set in initViews on a fresh start or in restoreFragment
     * after recreation, and the search runnable reads it by the same request code.
     */
    public SettingListFragment settingFragment;
    public AuthTimezoneFragment timezoneFragment;
    public GroupListFragment groupFragment;

    /**
     * current search text
     */
    public String searchText;
    /**
     * handler
     */
    public Handler handler = new Handler();

    /**
     * search delay
     */
    public long searchDelay = 800;

    /**
     * last query time
     */
    public long lastQueryTime = 0;

    /**
     * selected attribute id
     */
    public int selectedAttributeId = -1;

    /**
     * list of time zones to pick
     */
    public ArrayList<TimeZoneDisplay> timezones;

    /**
     * init
     * @throws Exception
     */
    private void initViews() throws Exception {
        // Request codes 303, 309, 311 and 310 pick locations, settings, time zones and groups; any
        // other code, including the default 0 when the extra is absent, adds no fragment and
        // leaves the container empty.
        switch (requestCode)
        {
            case 303:
                showLocationFragment();
                break;
            case 309:
                showSettingFragment();
                break;

            case 311:
                showTimezoneFragment();
                break;

            case 310:
                showGroupFragment();
                break;
        }
    }

    /**
     * Enumeration Declarations
     */
    public enum SearchMode {
        /**
         * SEARCH_ONLY is the only mode this activity acts on itself, by expanding the search box
         * at once; every mode is passed on to the fragment factory methods.
         */
        SEARCH_ONLY,

        LIST_AND_SEARCH,

        PICK,

        PICK_SINGLE
    }


    /**
     * Runnable object to search in the given time.
     */
    public Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable is posted searchDelay (800 ms) after the latest text change, and this
            // check asks that more than 300 ms (800 - 500) have passed since lastQueryTime; for
            // text typed at t=1000, the run at about t=1800 passes since 1800 > 1300.
            if (System.currentTimeMillis() > (lastQueryTime + searchDelay - 500)) {
                try {
                    // Routes the current searchText to the fragment chosen by requestCode; any
                    // exception, including one from a fragment field that is still null, is caught
                    // and logged below rather than escaping the main thread.
                    switch (requestCode)
                    {
                        case 303:
                            locationFragment.search(searchText);
                            break;
                        case 309:
                            settingFragment.search(searchText);
                            break;
                        case 311:
                            timezoneFragment.search(searchText);
                            break;

                        case 310:
                            groupFragment.search(searchText);
                            break;
                    }
                } catch (Exception e) {
                    // A failed search is dropped; the next text change posts a new one.
                    logException(e);
                }
            }
        }
    };

    /**
     * read intent extras
     */
    private void readIntentExtras() throws Exception
    {
        // Every extra is optional: missing ints fall back to 0 or -1 and missing strings to null,
        // so label loses its "Search" default whenever an intent is present.
        if (getIntent() != null)
        {
            // 0 when absent, which matches no case below and leaves every list null.
            requestCode = getIntent().getIntExtra("activity_result_request_code", 0);

            switch (requestCode)
            {
                case 303:
                    // All four lists share the key extra_location_list and the single-item key
                    // extra_location_selected_item; the element type is implied by requestCode
                    // alone.
                    locations = getIntent().getParcelableArrayListExtra("extra_location_list");

                    // A non-null single selected item replaces the whole list with a one-element
                    // list; for example, five locations plus a selected item yield a list holding
                    // only the selected one.
                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_location_selected_item"))
                    {
                        Location selectedLocation = getIntent().getExtras().getParcelable("extra_location_selected_item");
                        if (selectedLocation != null)
                        {
                            locations = new ArrayList<>();
                            locations.add(selectedLocation);
                        }
                    }

                    break;

                case 309:
                    settings = getIntent().getParcelableArrayListExtra("extra_location_list");

                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_location_selected_item"))
                    {
                        HubDisplaySetting timeZone = getIntent().getExtras().getParcelable("extra_location_selected_item");
                        if (timeZone != null)
                        {
                            settings = new ArrayList<>();
                            settings.add(timeZone);
                        }
                    }

                    break;

                case 311:
                    timezones = getIntent().getParcelableArrayListExtra("extra_location_list");

                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_location_selected_item"))
                    {
                        TimeZoneDisplay timeZone = getIntent().getExtras().getParcelable("extra_location_selected_item");
                        if (timeZone != null)
                        {
                            timezones = new ArrayList<>();
                            timezones.add(timeZone);
                        }
                    }

                    break;

                case 310:
                    groups = getIntent().getParcelableArrayListExtra("extra_location_list");

                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_location_selected_item"))
                    {
                        HubDisplayGroup group = getIntent().getExtras().getParcelable("extra_location_selected_item");
                        if (group != null)
                        {
                            groups = new ArrayList<>();
                            groups.add(group);
                        }
                    }

                    break;
            }

            String mode = getIntent().getStringExtra("extra_action");
            label = getIntent().getStringExtra("extra_label");
            // The same limit is handed to every fragment type, not only the location list; 0 when
            // absent.
            maxLocations = getIntent().getIntExtra("extra_max_locations", 0);
            // -1 marks no attribute id; the result callbacks echo it back only when it differs
            // from -1.
            selectedAttributeId = getIntent().getIntExtra("extra_location_selected_item_attribute_id", -1);
            hintText = getIntent().getStringExtra("extra_hint_text");

            if (!TextUtils.isEmpty(mode)) {
                // The mode string must match a SearchMode constant name exactly, such as
                // PICK_SINGLE; an unknown name makes valueOf throw IllegalArgumentException, which
                // onCreate catches and logs, so the toolbar and fragment setup after
                // readIntentExtras are skipped.
                searchMode = SearchMode.valueOf(mode);
            }
        }
    }

    /**
     * register listener to handle back press action of the device
     */
    private void registerBackPressHandler()
    {
        // Registered with this activity as lifecycle owner, so it is removed when the activity is
        // destroyed; when it handles a back press it calls finish() without setResult, so the
        // caller receives the default RESULT_CANCELED.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back is pressed... Finishing the activity
                finish();
            }
        });
    }

    @Override
    public boolean isContentShown() {
        // Errors never count as shown over content here.
        return false;
    }

    @Override
    public void setLoadingState(boolean isLoading) {
        // Do nothing
    }

    @Override
    public void onRetry() {
        // Do nothing
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Do nothing
    }

    @Override
    public void onConnectionRestored() {
        // Do nothing
    }

    @Override
    public void onReconnected() {
        // Do nothing
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView's default handling; searches are
        // driven only by onQueryTextChange.
        return false;
    }

    @Override
    public boolean onClose() {
        // Returning false lets the SearchView carry out its default close behaviour.
        return false;
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_user_list;
    }

    @Override
    public Class<UserListPresenter> getViewModelClass() {
        return UserListPresenter.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setRefreshEnabled(false);

            // Must run before setupToolbar and initViews, which read label, requestCode and the
            // lists it fills.
            readIntentExtras();

            if (!TextUtils.isEmpty(label)) {
                setupToolbar(label);
            } else {
                // A null or empty label is passed on as a single space instead.
                setupToolbar(" ");
            }

            // On a fresh start the fragment is created and added; after recreation the fragment
            // manager has already restored it into the container, so only the reference is
            // recovered, since adding again would put a second copy in the container.
            if (savedInstanceState == null) {
                initViews();
            } else {
                restoreFragment();
            }

            registerBackPressHandler();
        } catch (Exception e) {
            logErrorMessage(String.format("Class name : %1$s, %2$s", SearchDisplayAuthListActivity.class.getName(), e.getMessage()));
        }
    }

    /**
     * keep a reference to the fragment restored by the fragment manager
     */
    private void restoreFragment() {
        // Looks up whichever fragment sits in the container and assigns it to the matching typed
        // field by its class; if none is found every fragment field stays null.
        Fragment fragment = getSupportFragmentManager().findFragmentById(IdRes.container);
        if (fragment instanceof LocationListFragment) {
            locationFragment = (LocationListFragment) fragment;
        } else if (fragment instanceof SettingListFragment) {
            settingFragment = (SettingListFragment) fragment;
        } else if (fragment instanceof AuthTimezoneFragment) {
            timezoneFragment = (AuthTimezoneFragment) fragment;
        } else if (fragment instanceof GroupListFragment) {
            groupFragment = (GroupListFragment) fragment;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending debounced search so the runnable cannot call into a fragment after the
        // activity is gone.
        handler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }

    /**
     * show location fragment
     */
    public final void showLocationFragment() throws Exception
    {
        // The fragment instance
        locationFragment = LocationListFragment.newInstance(searchMode, locations, hintText, maxLocations);

        // Each show method follows the same steps: build the fragment from the fields
        // readIntentExtras filled, add it to the container with an open transition, and record the
        // transaction on the back stack.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Add the fragment to the container
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        transaction.add(IdRes.container, locationFragment);

        // Commit the transaction
        transaction.addToBackStack(null);
        // commit() schedules the transaction asynchronously, so the fragment is attached shortly
        // after rather than at once.
        transaction.commit();
    }

    /**
     * show setting fragment
     */
    public final void showSettingFragment() throws Exception
    {
        // The fragment instance
        settingFragment = SettingListFragment.newInstance(searchMode, settings, hintText, maxLocations);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Add the fragment to the container
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        transaction.add(IdRes.container, settingFragment);

        // Commit the transaction
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * show time zone fragment
     */
    public final void showTimezoneFragment() throws Exception
    {
        // The fragment instance
        timezoneFragment = AuthTimezoneFragment.newInstance(searchMode, timezones, hintText, maxLocations);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Add the fragment to the container
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        transaction.add(IdRes.container, timezoneFragment);

        // Commit the transaction
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * show group fragment
     */
    public final void showGroupFragment() throws Exception
    {
        // The fragment instance
        groupFragment = GroupListFragment.newInstance(searchMode, groups, hintText, maxLocations);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Add the fragment to the container
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        transaction.add(IdRes.container, groupFragment);

        // Commit the transaction
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(MenuRes.menu_search, menu);

            // Show search icon.
            final MenuItem item = menu.findItem(IdRes.action_search);

            // The SearchView gets this component's searchable info only when the menu item
            // provided an action view.
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (item != null) {
                searchView = (SearchView) item.getActionView();
            }

            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            }

            // Clears focus so the search field does not start out focused when the menu is built.
            searchView.clearFocus();

            // Hints are built per request code by joining the search_for string with the item
            // type; for other codes no hint is set here.
            switch (requestCode)
            {
                case 303:
                    searchView.setQueryHint(getString(AppStrings.search_location));
                    break;
                case 309:
                    searchView.setQueryHint(getString(AppStrings.search_for) + getString(AppStrings.settings));
                    break;
                case 311:
                    searchView.setQueryHint(getString(AppStrings.search_for) + getString(AppStrings.timezone));
                    break;

                case 310:
                    searchView.setQueryHint(getString(AppStrings.search_for) + getString(AppStrings.group));
                    break;
            }

            // The keyboard shows a Done action; results already update from the typed text, so no
            // submit is needed.
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // Lifts the SearchView's default width cap so it can span the toolbar.
            searchView.setMaxWidth(Integer.MAX_VALUE);

            // In SEARCH_ONLY mode the box opens expanded instead of as an icon.
            if (searchMode == SearchMode.SEARCH_ONLY) {
                searchView.setIconified(false);
            }

            // Change search icon.
            ImageView searchIcon = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button);
            // The search button icon is swapped and tinted with the toolbar foreground colour
            // using SRC_IN, so the tint fills only the icon's opaque pixels.
            if (searchIcon != null) {
                searchIcon.setImageDrawable(getDrawable(DrawableRes.ic_search));
                searchIcon.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);
            }

            if (searchIcon != null) {
                searchIcon.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);
            }

            // Typed text uses the toolbar foreground colour and the hint the same colour at 0.7
            // alpha.
            SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) searchView.findViewById(IdRes.search_src_text);

            searchText.setTextColor(getToolbarForegroundColor());
            searchText.setHintTextColor(ButtonStyler.withAlpha(getToolbarForegroundColor(), 0.7f));
            // queryText holds the last typed text; when the menu is rebuilt with text still there,
            // it is put back with the cursor at its end and the box expanded.
            if (!TextUtils.isEmpty(queryText)) {
                searchText.setText(queryText);
                searchText.setSelection(queryText.length());
                searchView.setIconified(false);
            }

            // The close button starts dimmed at 0.7 alpha; onQueryTextChange raises it to 1 while
            // there is text and lowers it back to 0.7 when empty.
            ImageView closeButton = (ImageView) searchView.findViewById(IdRes.search_close_btn);
            closeButton.setColorFilter(getToolbarForegroundColor());
            closeButton.setAlpha(0.7f);

            // Collapsing the search action view finishes the activity, so closing search leaves
            // the screen entirely, again with no result set.
            MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Do something when expanded
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    finish();
                    return true; // Return true to collapse action view
                }
            });

            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception e) {
            logErrorMessage(String.format("Class name : %1$s, %2$s", SearchDisplayAuthListActivity.class.getName(), e.getMessage()));
        }

        // The result of super decides whether the menu is shown, even if the setup above failed
        // and was logged.
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * listener for option menu
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Routes the Up button through the same back dispatcher that handles the device Back key,
        // so both follow one path.
        if (id == android.R.id.home) {

            // Back button is pressed. Finish activity.
            getOnBackPressedDispatcher().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // Empty or null text dims the close button to 0.7 and any other text shows it fully
            // opaque; both branches store the text in queryText for menu rebuilds.
            if (TextUtils.isEmpty(newText)) {
                queryText = newText;
                ImageView closeButton = (ImageView) searchView.findViewById(IdRes.search_close_btn);
                closeButton.setAlpha(0.7f);
            } else {
                queryText = newText;
                ImageView closeButton = (ImageView) searchView.findViewById(IdRes.search_close_btn);
                closeButton.setAlpha(1f);
            }
        } catch (Exception e) {
            logException(e);
        }

        // Debounce: each change cancels the pending search and posts a new one searchDelay later,
        // so typing "abc" quickly runs one search for "abc" about 800 ms after the last key rather
        // than three; an empty query is searched too, so clearing the box also reaches the
        // fragment.
        searchText = newText;

        // Remove any pending runnables to queue.
        handler.removeCallbacks(searchRunnable);

        // Search after a delay of search delay.
        lastQueryTime = System.currentTimeMillis();

        handler.postDelayed(searchRunnable, searchDelay);

        // Returning false lets the SearchView keep its default handling, such as showing
        // suggestions.
        return false;
    }

    @Override
    public void onLocationsSelected(ArrayList<Location> locations) {
        Intent intent = new Intent();
        // The result reuses the launch keys: the chosen items go under extra_location_list, the
        // attribute id is echoed only if one was passed in, and the request code goes back under
        // the key it arrived with.
        intent.putParcelableArrayListExtra("extra_location_list", locations);

        if (selectedAttributeId != -1)
        {
            intent.putExtra("extra_location_selected_item_attribute_id", selectedAttributeId);
        }

        intent.putExtra("activity_result_request_code", requestCode);
        setResult(Activity.RESULT_OK, intent);
        // finish() right after setResult delivers RESULT_OK with this intent to the caller.
        finish();
    }

    @Override
    public void onSettingsSelected(ArrayList<HubDisplaySetting> settings) {
        Intent intent = new Intent();
        // Same result layout as onLocationsSelected, with the chosen settings as the list.
        intent.putParcelableArrayListExtra("extra_location_list", settings);

        if (selectedAttributeId != -1)
        {
            intent.putExtra("extra_location_selected_item_attribute_id", selectedAttributeId);
        }

        intent.putExtra("activity_result_request_code", requestCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTimezonesSelected(ArrayList<TimeZoneDisplay> timeZones) {
        Intent intent = new Intent();
        // Same result layout as onLocationsSelected, with the chosen time zones as the list.
        intent.putParcelableArrayListExtra("extra_location_list", timeZones);

        if (selectedAttributeId != -1)
        {
            intent.putExtra("extra_location_selected_item_attribute_id", selectedAttributeId);
        }

        intent.putExtra("activity_result_request_code", requestCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onGroupsSelected(ArrayList<HubDisplayGroup> groups) {
        Intent intent = new Intent();
        // Same result layout as onLocationsSelected, with the chosen groups as the list.
        intent.putParcelableArrayListExtra("extra_location_list", groups);

        if (selectedAttributeId != -1)
        {
            intent.putExtra("extra_location_selected_item_attribute_id", selectedAttributeId);
        }

        intent.putExtra("activity_result_request_code", requestCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
