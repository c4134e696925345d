/*
 * Lets the user search and pick departments in a list fragment and returns the picks to the caller
 * as an activity result. A caller launches it through one of the static starters, which pack mode,
 * toolbar label, hint, request code and an optional preselected department and attribute id into
 * the intent. onCreate reads these extras into fields, titles the toolbar and adds or reuses a
 * DepartmentListFragment built from them. Typing in the toolbar SearchView is debounced through
 * the shared handler and searchRunnable before fragment.search runs, and the fragment's
 * onDepartmentsSelected callback packs the selection into the result and finishes.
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
import com.cybenex.base.model.Department;

import fragments.DepartmentListFragment;

import java.util.ArrayList;

import presenters.DepartmentListPresenter;

import resources.MenuRes;
import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;

import styling.ButtonStyler;

import androidx.core.view.MenuItemCompat;

public class SearchDepartmentListActivity
        extends BaseActivity<DepartmentListPresenter>
        implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, DepartmentListFragment.DepartmentSelectionListener {
    /**
     * Echoed back in the result so a caller using one launcher for several launches can tell them
     * apart; 0 when the extra is absent.
     */
    public int requestCode;
    /**
     * Latest SearchView text, written by onQueryTextChange and read only when searchRunnable
     * fires, so the search uses the newest text rather than the text at posting time.
     */
    public String query;
    public DepartmentListFragment fragment;
    public SearchMode mode;
    /**
     * Initial list handed to the fragment: the intent's department list, or a one-element list
     * when a non-null preselected department is supplied; may be null.
     */
    public ArrayList<Department> departments;
    public String label;
    public SearchView searchView;
    /**
     * Built during construction, so it posts to the constructing thread's looper;
     * onQueryTextChange posts to it, and both onQueryTextChange and onDestroy remove from it.
     */
    public Handler handler = new Handler();
    public long debounceDelay = 800;
    public long lastQueryTime = 0;
    /**
     * Stays -1 when the intent gives none, and then onDepartmentsSelected leaves it out of the
     * result.
     */
    public int selectedAttributeId;
    public String hintText;
    public int maxDepartments;
    public enum SearchMode {
        SEARCH_ONLY, LIST_AND_SEARCH, PICK, PICK_SINGLE
    }

    public SearchDepartmentListActivity() {
        requestCode = 0;
        mode = SearchMode.LIST_AND_SEARCH;
        label = "Search";
    }

    // Searches for the latest query once typing has paused.
    public Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // The threshold is lastQueryTime + 800 - 500, that is 300 ms after the last change: a
            // change at t=1000 posts a run near t=1800, and 1800 > 1300, so the search runs; a
            // failing search is only logged.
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
        showDepartmentFragment();
    }

    /**
     * The preselected department becomes the fragment's one-item starting list; no department list
     * or maximum is written here, so maxDepartments reads as 0.
     */
    public static void startWithDepartment(Activity activity,
                                           SearchDepartmentListActivity.SearchMode mode,
                                           int departmentAttributeId,
                                           Department selectedDepartments,
                                           String hintText,
                                           int requestCode,
                                           ActivityResultLauncher<Intent> activityResultLauncher) {
        Intent intent = new Intent(activity, SearchDepartmentListActivity.class);
        intent.putExtra("extra_action", mode.name());
        intent.putExtra("extra_label",
                activity.getResources().getString(AppStrings.search) + " " +
                        activity.getResources().getString(AppStrings.department));
        intent.putExtra("extra_department_selected_item", selectedDepartments);
        intent.putExtra("extra_department_selected_item_attribute_id", departmentAttributeId);
        intent.putExtra("extra_hint_text", hintText);
        intent.putExtra("activity_result_request_code", requestCode);
        activityResultLauncher.launch(intent);
    }

    /**
     * Without a preselected department or a list extra, departments stays null when launched this
     * way.
     */
    public static void startWithAttributeId(Activity activity,
                                            SearchDepartmentListActivity.SearchMode mode,
                                            int attributeId,
                                            String hintText,
                                            int requestCode,
                                            ActivityResultLauncher<Intent> activityResultLauncher) {
        Intent intent = new Intent(activity, SearchDepartmentListActivity.class);
        intent.putExtra("extra_action", mode.name());
        intent.putExtra("extra_label",
                activity.getResources().getString(AppStrings.search) + " " +
                        activity.getResources().getString(AppStrings.department));
        intent.putExtra("extra_department_selected_item_attribute_id", attributeId);
        intent.putExtra("extra_hint_text", hintText);
        intent.putExtra("activity_result_request_code", requestCode);
        activityResultLauncher.launch(intent);
    }

    /**
     * A DepartmentListFragment already in the container, as after recreation, is reused so no
     * duplicate is added and the fragment field that searchRunnable calls is still set. Otherwise
     * a new one is built from the fields readIntentExtras fills, so this must run after it.
     */
    private void showDepartmentFragment() throws Exception {
        if (getSupportFragmentManager().findFragmentById(IdRes.container) instanceof DepartmentListFragment) {
            fragment = (DepartmentListFragment) getSupportFragmentManager().findFragmentById(IdRes.container);
            return;
        }
        fragment = DepartmentListFragment.newInstance(mode, departments, hintText, maxDepartments);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(IdRes.container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The mode string must be a SearchMode constant name, as mode.name() writes it; a missing or
     * empty one keeps LIST_AND_SEARCH, and an unknown name makes valueOf throw, which onCreate
     * catches.
     */
    private void readIntentExtras() throws Exception {
        if (getIntent() != null) {
            String modeString = getIntent().getStringExtra("extra_action");
            label = getIntent().getStringExtra("extra_label");
            departments = getIntent().getParcelableArrayListExtra("extra_department_list");
            requestCode = getIntent().getIntExtra("activity_result_request_code",0);
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_department_selected_item")) {
                Department selectedDepartment =
                        getIntent().getExtras().getParcelable("extra_department_selected_item");
                if (selectedDepartment != null) {
                    departments = new ArrayList<>();
                    departments.add(selectedDepartment);
                }
            }
            maxDepartments = getIntent().getIntExtra("extra_max_departments", 0);
            selectedAttributeId =
                    getIntent().getIntExtra("extra_department_selected_item_attribute_id", -1);
            hintText = getIntent().getStringExtra("extra_hint_text");
            if (!TextUtils.isEmpty(modeString)) {
                mode = SearchMode.valueOf(modeString);
            }
        }
    }

    /**
     * The always-enabled callback is tied to this activity's lifecycle and finishes the activity
     * on back; the toolbar Up button reaches it too.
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
    public Class<DepartmentListPresenter> getViewModelClass() {
        return DepartmentListPresenter.class;
    }

    /**
     * isContentShown always reports false, and the loading, retry and permission hooks do nothing.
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

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_user_list;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() { return null; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before the toolbar gets the label and before initViews builds the
        // fragment. Any exception skips the remaining steps and is only logged with the class
        // name.
        try {
            setRefreshEnabled(false);
            readIntentExtras();
            setupToolbar(label);
            initViews();
            registerBackCallback();
        } catch (Exception e) {
            logErrorMessage(
                    String.format(
                            "Class name : %1$s, %2$s",
                            SearchDepartmentListActivity.class.getName(), e.getMessage()));
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending debounced search so it cannot call fragment.search after destruction.
        handler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Sets up the toolbar SearchView with this component's searchable info, a Done IME
            // action, unlimited width and the toolbar foreground color, dimming the hint and clear
            // icon to 70%. A failure is logged, and the default menu result is still returned.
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
            searchView.setQueryHint(getString(AppStrings.search_departments));
            searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchView.setMaxWidth(Integer.MAX_VALUE);
            // SEARCH_ONLY opens the search field expanded instead of as an icon.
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
            // Collapsing the search action closes the whole screen without setting a result.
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
                            SearchDepartmentListActivity.class.getName(), e.getMessage()));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes Up through the back dispatcher to the finishing callback.
        if (item.getItemId() == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        try {
            // The clear icon is dimmed while the field is empty and at full opacity once it holds
            // text.
            if (TextUtils.isEmpty(query)) {
                ((ImageView) searchView.findViewById(IdRes.search_close_btn)).setAlpha(0.7f);
            } else {
                ((ImageView) searchView.findViewById(IdRes.search_close_btn)).setAlpha(1.0f);
            }
        } catch (Exception e) {
            logException(e);
        }
        // Each change cancels the pending search, stamps the time and posts a new one 800 ms out,
        // so for quickly typed "ab" only the run posted after "b" survives, and it searches "ab".
        this.query = query;
        handler.removeCallbacks(searchRunnable);
        lastQueryTime = System.currentTimeMillis();
        handler.postDelayed(searchRunnable, debounceDelay);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The search runs only through the debounced change path; false leaves the submit to
        // SearchView's default handling.
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Returns the fragment's picks as RESULT_OK with the request code and any supplied attribute
     * id, then finishes.
     */
    @Override
    public void onDepartmentsSelected(ArrayList<Department> selectedDepartments) {
        Intent resultIntent = new Intent();
        resultIntent.putParcelableArrayListExtra("extra_department_list", selectedDepartments);
        resultIntent.putExtra("activity_result_request_code", requestCode);
        if (selectedAttributeId != -1) {
            resultIntent.putExtra("extra_department_selected_item_attribute_id", selectedAttributeId);
        }
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onConnectionRestored() {

    }
}
