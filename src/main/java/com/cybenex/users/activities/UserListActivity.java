/*
 * Hosts a PeopleSearchFragment that lists, searches or picks users, with a search field in the
 * toolbar. The static start methods pack a mode name, label, limits, preselected users and filter
 * id lists into intent extras; readIntentExtras unpacks them into fields, and the fragment is
 * created from those fields. Typed queries are debounced through searchHandler and searchRunnable,
 * which hand the latest text to the fragment's searchUsers. The fragment reports a selection
 * through onUsersSelected, which either opens group creation or returns the users to the caller as
 * an activity result tagged with the request code it was launched with.
 */
package com.cybenex.users.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import androidx.activity.OnBackPressedCallback;

import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.UserData;
import com.cybenex.dashboard.fragments.PeopleSearchFragment;
import com.cybenex.hechat.activities.CreateGroupActivity;
import com.cybenex.hechat.fragments.ChatListingFragment;
import com.cybenex.preferences.NewPreferenceHelper;

import java.util.ArrayList;

import androidx.activity.result.ActivityResultLauncher;

import resources.MenuRes;
import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;

import styling.ButtonStyler;

import sp.UserListViewModel;

import utils.AppUtils;

public class UserListActivity extends BaseActivity<UserListViewModel> implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener, PeopleSearchFragment.UserListListener {

    /**
     * The default when the intent carries no action; otherwise it is replaced with the ListMode
     * whose name matches the "extra_action" extra.
     */
    private ListMode mode = ListMode.LIST_AND_SEARCH;
    private String label = "";
    private String hintText;
    private ArrayList<UserData> userList;
    private int contentType;
    private SearchView searchView;
    private PeopleSearchFragment userListFragment;
    private long individualPoints;
    private int availablePoints;
    private int maxUsers;
    private int totalUsers;
    /**
     * Echoed back in the result intent so a caller can tell which request finished.
     */
    private int resultRequestCode = 0;
    private ArrayList<Integer> groupIds;
    private ArrayList<Integer> userSegmentIds;
    private ArrayList<Integer> userIds;
    private ArrayList<Integer> locationIds;
    private ArrayList<Integer> departmentIds;

    /**
     * Created when the activity instance is built, so it posts to the main thread's looper and
     * searchRunnable runs there.
     */
    private final Handler searchHandler = new Handler();
    /**
     * Milliseconds between the last text change and the search.
     */
    private final long debounceDelay = 800;
    private String queryText;
    /**
     * Time of the most recent query change; searchRunnable compares against it.
     */
    private long lastQueryTime = 0;
    private String fromScreen = "";

    /**
     * Runs debounceDelay after the last text change. Because it is posted 800 ms after
     * lastQueryTime is set and any earlier post is removed first, the 300 ms check normally
     * passes: text changed at t=1000 runs at about t=1800, well past 1300.
     */
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() > lastQueryTime + 300) {
                try {
                    // Reads the field rather than a captured value, so the search uses the latest
                    // text.
                    userListFragment.searchUsers(queryText);
                } catch (Exception exception) {
                    reportError(exception);
                }
            }
        }
    };

    @Override
    public void onConnectionRestored() {
        //Do nothing
    }

    @Override
    public void onReconnected() {
        //Do nothing
    }

    @Override
    public Class<UserListViewModel> getViewModelClass() {
        return UserListViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_user_list;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        try {
            AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
        } catch (Exception exception) {
            logException(exception);
        }

        try {
            // If the action extra names no ListMode, valueOf throws and the rest of this block is
            // skipped, so neither the toolbar nor the fragment is set up.
            readIntentExtras();
            setupToolbar(label);

            // The label is applied again 200 ms later through setScreenTitle, on top of the
            // immediate call above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setScreenTitle(label);
                }
            }, 200);

            initViews();
            registerBackHandler();

        } catch (Exception exception) {
            logException(exception);
        }

    }

    @Override
    protected void onDestroy() {
        // Drops any pending search so it cannot run after the activity and its fragment are gone.
        searchHandler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }

    /**
     * @param activity          : Activity Context
     * @param listLaunchRequest : List display mode
     */
    public static void startWithMode(Activity activity, ListMode listLaunchRequest) {
        Intent intent = new Intent(activity, UserListActivity.class);
        intent.putExtra("extra_action", listLaunchRequest.name());
        // The label is set to two spaces, so the toolbar shows no readable title for this launch
        // path.
        intent.putExtra("extra_label", "  ");
        activity.startActivity(intent);
    }

    /**
     * Method used to start activity
     *
     * @param activity This is an activity instance
     */
    public static void startWithBundle(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, UserListActivity.class);
        intent.putExtra("extra_action", bundle.getString("extra_action"));
        intent.putExtra("extra_label", bundle.getString("extra_label"));
        // Stores one less than the supplied maximum: a bundle holding 5 gives 4, and a bundle
        // without the key gives -1 because getInt falls back to 0.
        intent.putExtra("extra_max_users", bundle.getInt("extra_max_users") - 1);
        intent.putExtra("CONTENT_TYPE", bundle.getInt("CONTENT_TYPE"));
        // Setting "extra_from" to ChatListingFragment's simple name makes onUsersSelected open
        // group creation instead of returning a result.
        intent.putExtra("extra_from", bundle.getString("extra_from"));
        activity.startActivity(intent);
    }

    /**
     * Method used to start user list with filters
     */
    public static void startWithFilters(Activity activity, ListMode listLaunchRequest, String label,
                                        ArrayList<Integer> groupIds, ArrayList<Integer> userSegmentIds,
                                        ArrayList<Integer> userIds, ArrayList<Integer> locationIds,
                                        ArrayList<Integer> departmentIds) {
        Intent intent = new Intent(activity, UserListActivity.class);
        intent.putExtra("extra_action", listLaunchRequest.name());
        intent.putExtra("extra_label", label);
        // Only non-null lists are added; readIntentExtras then reads null for any that were left
        // out.
        if (groupIds != null) {
            intent.putExtra("extra_group_ids", groupIds);
        }
        if (userSegmentIds != null) {
            intent.putExtra("extra_user_segment_ids", userSegmentIds);
        }
        if (userIds != null) {
            intent.putExtra("extra_user_ids", userIds);
        }
        if (locationIds != null) {
            intent.putExtra("extra_location_ids", locationIds);
        }
        if (departmentIds != null) {
            intent.putExtra("extra_department_ids", departmentIds);
        }
        activity.startActivity(intent);
    }

    /**
     * Activity start for result
     */
    public static void startForResult(Activity activity, Bundle args, int requestCode, ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(activity, UserListActivity.class);
        intent.putExtra("extra_action", args.getString("extra_action"));
        intent.putExtra("extra_label", args.getString("extra_label"));
        if (args.containsKey("extra_hint_text")) {
            intent.putExtra("extra_hint_text", args.getString("extra_hint_text"));
        }
        intent.putExtra("extra_individual_points", args.getLong("extra_individual_points"));
        // Missing points and user limits are forwarded as -1, matching the defaults
        // readIntentExtras uses when reading them back.
        intent.putExtra("extra_available_points", args.getInt("extra_available_points", -1));
        intent.putExtra("extra_max_users", args.getInt("extra_max_users", -1));
        intent.putExtra("CONTENT_TYPE", args.getInt("CONTENT_TYPE"));
        intent.putParcelableArrayListExtra("extra_user_list", args.getParcelableArrayList("extra_user_list"));
        // Carried through so onUsersSelected can return it with the picked users.
        intent.putExtra("activity_result_request_code", requestCode);

        // Launched through the caller's ActivityResultLauncher, so the selection returns to that
        // launcher's callback.
        launcher.launch(intent);
    }


    /**
     * Activity start for result totalUsers
     */
    public static void startForResultWithTotal(Activity activity, Bundle args, int requestCode, ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(activity, UserListActivity.class);
        intent.putExtra("extra_action", args.getString("extra_action"));
        intent.putExtra("extra_label", args.getString("extra_label"));
        if (args.containsKey("extra_hint_text")) {
            intent.putExtra("extra_hint_text", args.getString("extra_hint_text"));
        }
        intent.putExtra("extra_individual_points", args.getLong("extra_individual_points"));
        intent.putExtra("extra_available_points", args.getInt("extra_available_points", -1));
        intent.putExtra("extra_max_users", args.getInt("extra_max_users", -1));
        intent.putExtra("CONTENT_TYPE", args.getInt("CONTENT_TYPE"));
        intent.putParcelableArrayListExtra("extra_user_list", args.getParcelableArrayList("extra_user_list"));
        // The same as startForResult except that a total-user count is also forwarded, again -1
        // when absent.
        intent.putExtra("extra_total_users", args.getInt("extra_total_users", -1));
        intent.putExtra("activity_result_request_code", requestCode);

        launcher.launch(intent);
    }

    @Override
    public boolean onClose() {
        // Returning true tells SearchView the close is handled here, so in SEARCH_ONLY and PICK
        // modes the field does not collapse; in the other modes it closes normally.
        return (mode == ListMode.SEARCH_ONLY || mode == ListMode.PICK);
    }

    private void reportError(Throwable e) {
        logException(e);
    }

    /**
     * Method used to set screen title based on passed parameters
     *
     * @param actionLabel : Action Label
     */
    private void setScreenTitle(final String actionLabel) {
        setupToolbar(actionLabel);
    }

    /**
     * USer views initializations
     */
    private void initViews() throws Exception {
        showUserListFragment();
    }

    /**
     * Method used to read intent extras
     */
    private void readIntentExtras() throws Exception {
        if (getIntent() != null) {
            String action = getIntent().getStringExtra("extra_action");
            label = getIntent().getStringExtra("extra_label");
            hintText = getIntent().getStringExtra("extra_hint_text");
            // Null when the caller passed no preselected users; it is handed to the fragment as it
            // is.
            userList = getIntent().getParcelableArrayListExtra("extra_user_list");
            availablePoints = getIntent().getIntExtra("extra_available_points", -1);
            individualPoints = getIntent().getLongExtra("extra_individual_points", 0);
            maxUsers = getIntent().getIntExtra("extra_max_users", -1);
            totalUsers = getIntent().getIntExtra("extra_total_users", -1);
            contentType = getIntent().getIntExtra("CONTENT_TYPE", 0);
            // Null when the extra is missing; onUsersSelected checks for empty text before
            // comparing it.
            fromScreen = getIntent().getStringExtra("extra_from");

            groupIds = getIntent().getIntegerArrayListExtra("extra_group_ids");
            userSegmentIds = getIntent().getIntegerArrayListExtra("extra_user_segment_ids");
            userIds = getIntent().getIntegerArrayListExtra("extra_user_ids");
            locationIds = getIntent().getIntegerArrayListExtra("extra_location_ids");
            departmentIds = getIntent().getIntegerArrayListExtra("extra_department_ids");

            resultRequestCode = getIntent().getIntExtra("activity_result_request_code", 0);

            if (!TextUtils.isEmpty(action)) {
                mode = ListMode.valueOf(action);
            }
        }
    }

    /**
     * Display user list fragment
     */
    private void showUserListFragment() throws Exception {
        // After the activity is recreated, the fragment manager restores the earlier fragment, so
        // it is reused instead of adding a second copy on top.
        if (getSupportFragmentManager().findFragmentById(IdRes.container) instanceof PeopleSearchFragment) {
            userListFragment = (PeopleSearchFragment) getSupportFragmentManager().findFragmentById(IdRes.container);
            return;
        }
        userListFragment = PeopleSearchFragment.newInstance(mode, userList, hintText, individualPoints, availablePoints, maxUsers, contentType, groupIds, userSegmentIds, userIds, locationIds, departmentIds, totalUsers);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(4097);
        transaction.add(IdRes.container, userListFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void setLoadingState(boolean loading) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onPermissionGranted(int requestCode) {
        //Do nothing
    }

    @Override
    public boolean isContentShown() {
        return false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(MenuRes.menu_search, menu);
            MenuItem searchMenuItem = menu.findItem(IdRes.action_search);

            // Associate searchable configuration with the SearchView
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

            if (searchMenuItem != null) {
                // The action view comes from the search item declared in the inflated menu
                // resource.
                searchView = (SearchView) searchMenuItem.getActionView();
            }
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager
                        .getSearchableInfo(getComponentName()));
            }
            searchView.clearFocus();
            // Content type 7 gets the pick-users hint; every other value gets the general search
            // hint.
            if (contentType == 7) {
                searchView.setQueryHint(getString(AppStrings.search_here_to_pick_users));
            } else {
                searchView.setQueryHint(getString(AppStrings.search_user));
            }

            searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            // Lets the expanded field use the full toolbar width instead of SearchView's default
            // maximum.
            searchView.setMaxWidth(Integer.MAX_VALUE);

            // Opens the field already expanded in the modes where searching is the main action.
            if (mode == ListMode.SEARCH_ONLY || mode == ListMode.PICK) {
                searchView.setIconified(false);
            }

            ImageView searchIcon = searchView.findViewById(androidx.appcompat.R.id.search_button);
            if (searchIcon != null) {
                // Icons and text are tinted with the toolbar's foreground colour so they stay
                // readable on the toolbar background.
                searchIcon.setColorFilter(getToolbarForegroundColor(), PorterDuff.Mode.SRC_IN);
            }

            SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) searchView.findViewById(IdRes.search_src_text);
            searchText.setTextColor(getToolbarForegroundColor());
            // Hint and close icon start at 0.7 alpha; onQueryTextChange raises the icon to 1.0 once text is
            // entered.
            searchText.setHintTextColor(ButtonStyler.withAlpha(getToolbarForegroundColor(), 0.7f));

            ImageView closeIcon = searchView.findViewById(IdRes.search_close_btn);
            closeIcon.setColorFilter(getToolbarForegroundColor());
            closeIcon.setAlpha(0.7f);

            // Hides the keyboard on an editor action; returning false lets the normal handling
            // continue.
            searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    searchView.clearFocus();
                    return false;
                }
            });

            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
            // In LIST_ONLY mode the search item is hidden, though the listeners are still
            // attached.
            if (mode == ListMode.LIST_ONLY) {
                searchMenuItem.setVisible(false);
            }

        } catch (Exception exception) {
            logException(exception);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getOnBackPressedDispatcher().onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only drops focus; the search itself is triggered by the debounce in
        // onQueryTextChange.
        searchView.clearFocus();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        try {
            // Close button alpha is 0.7 while the query is empty and 1.0 once text is present.
            if (TextUtils.isEmpty(newText)) {
                ((ImageView) searchView.findViewById(IdRes.search_close_btn)).setAlpha(0.7f);
            } else {
                ((ImageView) searchView.findViewById(IdRes.search_close_btn)).setAlpha(1.0f);
            }
        } catch (Exception exception) {
            logException(exception);
        }

        queryText = newText;

        // Cancelling the previous post before re-posting means only the last change within 800 ms
        // triggers a search: typing "a", "ab", "abc" quickly gives one search, for "abc".
        searchHandler.removeCallbacks(searchRunnable);
        lastQueryTime = System.currentTimeMillis();
        searchHandler.postDelayed(searchRunnable, debounceDelay);
        // Returning false keeps SearchView's default behaviour for text changes.
        return false;
    }


    @Override
    public void onUsersSelected(ArrayList<UserData> data) {
        // Selections started from the chat list open group creation with the chosen users and
        // leave this activity open.
        if (!TextUtils.isEmpty(fromScreen) && fromScreen.equalsIgnoreCase(ChatListingFragment.class.getSimpleName())) {
            CreateGroupActivity.launchWithUsers(this, data);
        } else {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("extra_user_list", data);
            intent.putExtra("activity_result_request_code", resultRequestCode);
            // Other callers get the users back as RESULT_OK together with the request code from
            // launch, and the screen closes.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Mode of list display mode
     */
    public enum ListMode {

        /**
         * Show list only, no searching
         */
        LIST_ONLY,

        /**
         * Show Search only, no list
         */
        SEARCH_ONLY,

        /**
         * Show List and Search
         */
        LIST_AND_SEARCH,

        /**
         * Show list and pick users
         */
        PICK;

        /**
         * @return All list modes
         */
        public static ListMode[] getModes() {
            // Lists the same four values as the declaration, in declaration order.
            return new ListMode[]{LIST_ONLY, SEARCH_ONLY, LIST_AND_SEARCH, PICK};
        }
    }

    /**
     * Registering newer back handling behavior
     */
    private void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When this callback handles the press, the whole activity finishes.
                finish(); // Close the activity when the back button is pressed
            }
        });
    }


}
