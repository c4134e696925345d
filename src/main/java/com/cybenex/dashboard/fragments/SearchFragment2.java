/*
 * Hosts a search screen with one search box above a pager of up to three result pages: social,
 * people and documents. onCreate reads the launch arguments. onCreateView then runs initViews,
 * which picks the first tab's title and hint, styles the search box, creates the three page
 * fragments and subscribes to the dashboard's app-permission data. When permissions arrive, the
 * enabled flags and order values decide whether one untabbed page or an ordered set of tabs is
 * built. Typing is debounced through a Handler, and the latest text goes to the visible page and
 * is stored per section so it can be restored when tabs change.
 */
package com.cybenex.dashboard.fragments;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import app.interaction.BaseFragment;

import com.google.android.material.tabs.TabLayout;
import com.cybenex.contentdocument.fragment.ContentDocumentFragment;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.newmodels.apppermissionmodels.AppPermissions;
import com.cybenex.dashboard.newmodels.apppermissionmodels.HESearch;
import com.cybenex.dashboard.viewmodels.SearchViewModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.util.Utilities;

import adapters.ContentPagerAdapter;

import resources.AppStrings;
import resources.ColorRes;
import app.drawable.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import com.cybenex.deeplinking.DeepLinkType;

import utils.AppUtils;

/**
 * The fragment is its own query listener, and it detaches that listener around every programmatic
 * setQuery so that restoring text does not start a search.
 */
public class SearchFragment2 extends BaseFragment<SearchViewModel> implements SearchView.OnQueryTextListener {

    public SearchView searchView;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public String query;
    /**
     * The no-argument Handler posts to the looper of the thread that constructs the fragment, so
     * queryRunnable runs there.
     */
    public Handler handler = new Handler();
    /**
     * Each text change restarts this 800 ms wait before the search runs.
     */
    public long debounceDelay = 800;
    /**
     * Holds the time of the most recent text change, which queryRunnable compares against the
     * clock.
     */
    public long lastQueryTime = 0;
    public ContentPagerAdapter pagerAdapter;
    /**
     * The three page fragments are created once in initViews and reused in whatever order
     * setupTabs adds them.
     */
    public GlobalSearchFragment socialFragment;
    public PeopleSearchFragment peopleFragment;
    public ContentDocumentFragment documentFragment;
    public Toolbar toolbar;
    public Bundle arguments;
    /**
     * tabId is -1 when the argument is absent, and initViews checks it before screenType.
     */
    public int tabId;
    /**
     * The per-section queries are written only by queryRunnable and read when a page is shown, so
     * the box shows that section's last search.
     */
    public String firstTabTitle, socialQuery, peopleQuery, docQuery;
    /**
     * showGlobalSearch starts as the argument value and is recomputed in onPermissionsLoaded,
     * where true means single-page mode without tabs.
     */
    public boolean showGlobalSearch, peopleEnabled = false, documentsEnabled = false, socialEnabled = false;
    public HESearch searchConfig;
    /**
     * setupTabs treats only an order of 1 as first and checks for 2 to choose the next section,
     * and these stay 0 when the config omits a section.
     */
    public int socialOrder = 0, peopleOrder = 0, documentsOrder = 0;
    public String searchHint;
    public int screenType;

    @Override
    public Class getViewModelClass() {
        return SearchViewModel.class;
    }

    /**
     * Needs rootView already inflated by super.onCreateView and the argument fields already read
     * in onCreate, because tabId, screenType and arguments drive every choice here.
     */
    private void initViews() throws Exception {

        searchView = rootView.findViewById(IdRes.searchView);
        toolbar = rootView.findViewById(IdRes.app_bar);
        toolbar.setBackgroundColor(getToolbarBackgroundColor());
        searchHint = getString(AppStrings.title_caption_posted_new);
        firstTabTitle = getString(AppStrings.post_new);

        // tabId wins, and screenType is consulted only when tabId is -1. For example, tabId absent
        // with screenType 8 gives hint_feed_search_new while the title keeps post_new.
        if (tabId != -1) {

            if (tabId == DeepLinkType.ScreenType.CONTENT.getValue()) {
                firstTabTitle = getString(AppStrings.post_new);
                searchHint = getString(AppStrings.title_caption_posted_new);

            } else if (tabId == DeepLinkType.ScreenType.SOCIAL.getValue()) {
                firstTabTitle = getString(AppStrings.social);
                searchHint = getString(AppStrings.hint_feed_search_new);

            } else if (tabId == DeepLinkType.ScreenType.RECOGNITION.getValue()) {
                firstTabTitle = getString(AppStrings.recognition);
                searchHint = getString(AppStrings.title_caption_posted);
            }
        } else if (screenType != -1) {

            // These screenType values change only the hint, never firstTabTitle, and any other
            // value keeps the defaults set above.
            if (screenType == 0) {
                searchHint = getString(AppStrings.title_caption_posted_new);

            } else if (screenType == 8) {
                searchHint = getString(AppStrings.hint_feed_search_new);

            } else if (screenType == 7) {
                searchHint = getString(AppStrings.title_caption_posted);
            }
        }
        // Attached here so typing works in every mode; setupTabs detaches it only briefly.
        searchView.setOnQueryTextListener(this);
        searchView.setBackgroundColor(getToolbarBackgroundColor());
        styleSearchView(searchView);

        viewPager = rootView.findViewById(IdRes.viewPager);
        tabLayout = rootView.findViewById(IdRes.tabLayout);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new ContentPagerAdapter(getChildFragmentManager());

        // The social page gets the same argument bundle this fragment received.
        socialFragment = GlobalSearchFragment.newInstance(arguments);
        UserListActivity.ListMode searchType = UserListActivity.ListMode.SEARCH_ONLY;
        peopleFragment = PeopleSearchFragment.newInstance(searchType);
        documentFragment = ContentDocumentFragment.Companion.newInstance(searchType);
        // Subscribed last, because the callback adds the fragments created above to pagerAdapter.
        observePermissions();
    }

    /**
     * Runs on every emission of the permission data, and a null emission is ignored. A section
     * missing from the config keeps its flag and order at their earlier values, false and 0 at
     * first.
     */
    private void onPermissionsLoaded(AppPermissions appPermissions) {
        if (appPermissions != null) {
            try {
                searchConfig = appPermissions.getSearch();

                // When global search was requested in the arguments, the search config is read
                // but ignored and only the social page is shown.
                if (arguments != null && arguments.getBoolean("extra_show_global_search", false)) {
                    showGlobalSearchResults();
                } else {

                    if (searchConfig != null) {
                        if (searchConfig.getSocial() != null) {
                            socialEnabled = searchConfig.getSocial().isEnabled();
                            socialOrder = searchConfig.getSocial().getOrder();
                        }

                        if (searchConfig.getPeople() != null) {
                            peopleEnabled = searchConfig.getPeople().isEnabled();
                            peopleOrder = searchConfig.getPeople().getOrder();
                        }

                        if (searchConfig.getDocuments() != null) {
                            documentsEnabled = searchConfig.getDocuments().isEnabled();
                            documentsOrder = searchConfig.getDocuments().getOrder();
                        }
                    }

                    // With at most one search section enabled, a single page is shown without tabs.
                    showGlobalSearch = false;
                    // For example, with social enabled and the other two disabled, the count is 2,
                    // so one social page is shown. With all three disabled, the count is 3 and
                    // setupTabs falls through to the people page.
                    if (countDisabledTabs() >= 2) {
                        showGlobalSearch = true;
                    }
                    setupTabs();
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Returns 0 to 3, the number of sections whose enabled flag is false.
     */
    public final int countDisabledTabs() {
        int count = 0;

        if (!socialEnabled) {
            count++;
        }
        if (!peopleEnabled) {
            count++;
        }
        if (!documentsEnabled) {
            count++;
        }
        return count;
    }

    /**
     * The bundle is read in onCreate under extra_show_global_search, extra_tab_id and
     * type_to_open_screen.
     */
    public static SearchFragment2 newInstance(Bundle args) {
        SearchFragment2 fragment = new SearchFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If getActivity() is not a DashboardActivity, no permissions arrive. The pager then gets a page only
     * when showGlobalSearch is set, and otherwise stays empty.
     */
    private void observePermissions() {
        // The observer is tied to the view lifecycle owner, so it stops receiving data when the
        // view is destroyed.
        if (getActivity() instanceof DashboardActivity) {
            if (((DashboardActivity) getActivity()).getDashboardViewModel() != null) {
                ((DashboardActivity) getActivity()).getDashboardViewModel().getAppPermissionsData().observe(getViewLifecycleOwner(), appPermissions -> {
                    onPermissionsLoaded(appPermissions);
                });
            }
        } else {
            // Here showGlobalSearch is still only the argument value, because no permissions have
            // been applied.
            if (showGlobalSearch) {
                showGlobalSearchResults();
            }
        }
    }

    /**
     * Shows just the social page with the tab strip hidden, and it does not restore socialQuery
     * into the box.
     */
    public final void showGlobalSearchResults() {
        pagerAdapter.addFragment(socialFragment, firstTabTitle);
        searchView.setQueryHint(searchHint);
        searchView.setOnQueryTextListener(this);
        tabLayout.setVisibility(View.GONE);
        viewPager.setAdapter(pagerAdapter);
    }

    public final void setupTabs() {
        if (showGlobalSearch) {
            // Detached so that the setQuery calls below, made with submit false, do not schedule a
            // search through onQueryTextChange.
            searchView.setOnQueryTextListener(null);
            // Single-page priority is social, then documents, then people as the fallback, so the
            // people page appears even when people is disabled if nothing else is enabled.
            if (socialEnabled) {
                pagerAdapter.addFragment(socialFragment, firstTabTitle);
                searchView.setQueryHint(searchHint);
                searchView.setQuery(!TextUtils.isEmpty(socialQuery) ? socialQuery : "", false);

            } else {
                if (documentsEnabled) {
                    pagerAdapter.addFragment(documentFragment, getResources().getString(AppStrings.documents));
                    searchView.setQueryHint(getString(AppStrings.caption_document_search));
                    searchView.setQuery(!TextUtils.isEmpty(docQuery) ? docQuery : "", false);
                } else {
                    pagerAdapter.addFragment(peopleFragment, getResources().getString(AppStrings.People));
                    searchView.setQueryHint(getString(AppStrings.hint_user_search_new));
                    searchView.setQuery(!TextUtils.isEmpty(peopleQuery) ? peopleQuery : "", false);
                }
            }
            searchView.setOnQueryTextListener(this);
            tabLayout.setVisibility(View.GONE);
        } else {

            // The section with order 1 comes first, and the other two are ordered by whether a
            // given one has order 2. For example, documentsOrder 1 and peopleOrder 3 give
            // documents, then social, then people.
            if (socialOrder == 1) {
                // Unlike the other two branches, the hint is set here even when social is
                // disabled.
                searchView.setQueryHint(searchHint);
                if (socialEnabled) {
                    pagerAdapter.addFragment(socialFragment, firstTabTitle);
                }
                if (peopleOrder == 2) {
                    if (peopleEnabled) {
                        pagerAdapter.addFragment(peopleFragment, getResources().getString(AppStrings.People));
                    }
                    if (documentsEnabled) {
                        pagerAdapter.addFragment(documentFragment, getResources().getString(AppStrings.documents));
                    }
                } else {
                    if (documentsEnabled) {
                        pagerAdapter.addFragment(documentFragment, getResources().getString(AppStrings.documents));
                    }
                    if (peopleEnabled) {
                        pagerAdapter.addFragment(peopleFragment, getResources().getString(AppStrings.People));
                    }
                }
            } else if (documentsOrder == 1) {
                if (documentsEnabled) {
                    searchView.setQueryHint(getString(AppStrings.caption_document_search));
                    pagerAdapter.addFragment(documentFragment, getResources().getString(AppStrings.documents));
                }
                if (peopleOrder == 2) {
                    if (peopleEnabled) {
                        pagerAdapter.addFragment(peopleFragment, getResources().getString(AppStrings.People));
                    }
                    if (socialEnabled) {
                        pagerAdapter.addFragment(socialFragment, firstTabTitle);
                    }
                } else {
                    if (socialEnabled) {
                        pagerAdapter.addFragment(socialFragment, firstTabTitle);
                    }
                    if (peopleEnabled) {
                        pagerAdapter.addFragment(peopleFragment, getResources().getString(AppStrings.People));
                    }
                }
            } else {
                if (peopleEnabled) {
                    searchView.setQueryHint(getString(AppStrings.hint_user_search_new));
                    pagerAdapter.addFragment(peopleFragment, getResources().getString(AppStrings.People));
                }

                if (socialOrder == 2) {
                    if (socialEnabled) {
                        pagerAdapter.addFragment(socialFragment, firstTabTitle);
                    }
                    if (documentsEnabled) {
                        pagerAdapter.addFragment(documentFragment, getResources().getString(AppStrings.documents));
                    }
                } else {
                    if (documentsEnabled) {
                        pagerAdapter.addFragment(documentFragment, getResources().getString(AppStrings.documents));
                    }
                    if (socialEnabled) {
                        pagerAdapter.addFragment(socialFragment, firstTabTitle);
                    }
                }
            }
            tabLayout.setVisibility(View.VISIBLE);

            // The tabs take their titles from the adapter's page titles once setAdapter runs
            // below.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setSelectedTabIndicatorColor(getToolbarForegroundColor());
            // The listener is added only in tabbed mode, since single-page mode has no tabs to
            // switch.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The listener is detached while the stored query is restored, so restoring
                    // it does not schedule a search. It is reattached afterwards.
                    highlightTab(position);
                    try {
                        searchView.setOnQueryTextListener(null);
                        // Restore the stored query and hint of the section whose tab was selected.
                        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                        LinearLayout tab = (LinearLayout) tabStrip.getChildAt(position);
                        TextView tabTitle = (TextView) tab.getChildAt(1);
                        String title = tabTitle.getText().toString();
                        if (title.equalsIgnoreCase(getResources().getString(AppStrings.documents))) {
                            searchView.setQuery(!TextUtils.isEmpty(docQuery) ? docQuery : "", false);
                            searchView.setQueryHint(getString(AppStrings.caption_document_search));
                        } else if (title.equalsIgnoreCase(firstTabTitle)) {
                            searchView.setQuery(!TextUtils.isEmpty(socialQuery) ? socialQuery : "", false);
                            searchView.setQueryHint(searchHint);
                        } else {
                            searchView.setQuery(!TextUtils.isEmpty(peopleQuery) ? peopleQuery : "", false);
                            searchView.setQueryHint(getString(AppStrings.hint_user_search_new));
                        }

                    } catch (Exception e) {


                    }
                    // Reattached outside the try, so typing still searches even if a cast or
                    // lookup above failed silently.
                    searchView.setOnQueryTextListener(SearchFragment2.this);

                }
            });
        }
        // The adapter is set in both modes, and highlightTab(0) then dims every tab except the
        // first.
        viewPager.setAdapter(pagerAdapter);
        highlightTab(0);
    }

    /**
     * Sets the selected tab's title alpha to 1.0 and every other title to 0.6, using the same
     * inner view layout as the page listener. Any failure is logged, and the alphas already set
     * remain.
     */
    private void highlightTab(int position) {
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                LinearLayout tab = (LinearLayout) tabStrip.getChildAt(i);
                TextView tabTitle = (TextView) tab.getChildAt(1);
                if (i == position) {
                    tabTitle.setAlpha(1.0f);
                } else {
                    tabTitle.setAlpha(0.6f);
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.fragment_search;
    }

    @Override
    public boolean shouldUseToast() {
        return false;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onSocketConnected() throws Exception {

    }

    @Override
    public void onSocketDisconnected() throws Exception {

    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public void onPermissionDenied(int feature_id) {

    }

    @Override
    public void updateColors() {
        try {
            applyTheme();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Assumes the SearchView's first child is a LinearLayout and walks only its direct children.
     * Text fields get black text with a light grey hint, and icons get a light grey SRC_IN tint,
     * while nested views are left unchanged.
     */
    private void styleSearchView(SearchView searchView) {
        try {
            View searchPlate = searchView.getChildAt(0);
            searchPlate.setBackgroundResource(DrawableRes.bg_white_rounded);
            if (searchPlate instanceof LinearLayout) {
                int childCount = ((LinearLayout) searchPlate).getChildCount();
                for (int i = 0; i < childCount; i++) {
                    if (((LinearLayout) searchPlate).getChildAt(i) instanceof EditText) {
                        EditText searchText = (EditText) ((LinearLayout) searchPlate).getChildAt(i);
                        searchText.setTextColor(Color.BLACK);
                        searchText.setHintTextColor(Color.LTGRAY);
                    } else if (((LinearLayout) searchPlate).getChildAt(i) instanceof ImageView) {
                        ((ImageView) ((LinearLayout) searchPlate).getChildAt(i)).setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Runs after styleSearchView in onCreateView, so the ColorRes.text_color text colour here
     * replaces the black set there. Only Resources.NotFoundException is caught, and any other
     * exception reaches the caller, whose own catch logs it.
     */
    private void applyTheme() {
        try {
            if (toolbar != null) {
                toolbar.setBackgroundColor(getToolbarBackgroundColor());
            }
            if (searchView != null) {
                searchView.setBackgroundColor(getToolbarBackgroundColor());
                ((EditText) searchView.findViewById(IdRes.search_src_text)).setHintTextColor(Color.LTGRAY);
                ((EditText) searchView.findViewById(IdRes.search_src_text)).setTextColor(getResources().getColor(ColorRes.text_color));
            }
            if (tabLayout != null) {
                tabLayout.setBackgroundColor(getToolbarBackgroundColor());
                tabLayout.setTabTextColors(getToolbarForegroundColor(), getToolbarForegroundColor());
            }

        } catch (Resources.NotFoundException e) {
            logException(e);
        }
    }

    @Override
    public void onCreate(Bundle args) {
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            arguments = getArguments();
            showGlobalSearch = getArguments().getBoolean("extra_show_global_search", false);
            tabId = getArguments().getInt("extra_tab_id", -1);
            screenType = getArguments().getInt("type_to_open_screen", -1);
        }
        super.onCreate(args);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // For example, changes at 0, 300 and 500 ms each cancel the pending run and repost it, so
        // a single search runs at about 1300 ms with the latest text.
        query = newText;
        handler.removeCallbacks(queryRunnable);
        lastQueryTime = System.currentTimeMillis();
        handler.postDelayed(queryRunnable, debounceDelay);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Cancels any pending search so it cannot reach the pager or the pages after the view is
        // gone.
        handler.removeCallbacks(queryRunnable);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Preferences are applied before the views are set up and themed.
        AppUtils.applyPreferences(getActivity(), NewPreferenceHelper.getPreferences(getActivity()));
        try {

            initViews();
            applyTheme();
        } catch (Exception e) {
            logException(e);
        }

        return rootView;
    }

    // Debounced search: forwards the latest query to the fragment on the current page.
    public Runnable queryRunnable = new Runnable() {
        public void run() {
            // The threshold is lastQueryTime plus 300 ms. A run posted 800 ms after a change at
            // t=1000 fires near 1800, clears 1300 and proceeds, and the check skips only a run
            // that is less than 300 ms after a newer change.
            if (System.currentTimeMillis() > (lastQueryTime + debounceDelay - 500)) {


                try {
                    int currentTab = viewPager.getCurrentItem();
                    // The page type at the current position decides which stored query is updated
                    // and which search method gets the text, and any other page type is ignored.
                    Fragment selectedFragment = pagerAdapter.getItem(currentTab);
                    if (selectedFragment instanceof GlobalSearchFragment) {
                        socialQuery = query;
                        socialFragment.onSearchQueryChanged(query);
                    } else if (selectedFragment instanceof PeopleSearchFragment) {
                        peopleQuery = query;
                        peopleFragment.searchUsers(query);
                    } else if (selectedFragment instanceof ContentDocumentFragment) {
                        docQuery = query;
                        documentFragment.searchDocuments(query);
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }

        }
    };
}
