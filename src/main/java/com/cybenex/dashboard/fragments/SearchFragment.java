/*
 * Search screen for milestone entries such as birthdays and anniversaries. It pairs a toolbar
 * SearchView with a ViewPager that holds a single SearchResultsFragment tab, with the tab strip
 * hidden. onCreate copies the arguments and milestone data into fields. onCreateView then builds
 * the views, passes the same bundle plus a SEARCH flag to the results fragment, and chooses the
 * query hint from the milestone data or type. Typing is debounced through a Handler: each text
 * change stores the query, cancels the pending searchRunnable and posts it again, and the runnable
 * hands the query to the results fragment. onDestroyView removes any pending run.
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import adapters.ContentPagerAdapter;

import app.interaction.BaseFragment;

import com.google.android.material.tabs.TabLayout;
import com.cybenex.content.new_models.MilestoneData;
import com.cybenex.dashboard.viewmodels.SearchViewModel;
import com.cybenex.deeplinking.DeepLinkType;
import com.cybenex.preferences.NewPreferenceHelper;

import resources.ColorRes;
import app.drawable.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.AppStrings;

import utils.AppUtils;

public class SearchFragment extends BaseFragment<SearchViewModel> implements SearchView.OnQueryTextListener {
    private Toolbar toolbar2;
    private SearchView searchView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ContentPagerAdapter pagerAdapter;
    private SearchResultsFragment searchResultsFragment;
    /**
     * Created with no arguments, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler();
    /**
     * Time in milliseconds that the text must stay unchanged before a search runs.
     */
    private long debounceDelay = 800;
    /**
     * Time in milliseconds of the most recent text change; searchRunnable compares the current
     * time against it.
     */
    private long lastQueryTime = 0;
    private String query;

    /**
     * Both ids fall back to -1 when the matching argument is absent.
     */
    private int filterId = -1;
    private int visibilityId = -1;


    /**
     * Holds the bundle returned by getArguments, so the SEARCH flag written in setupViews also
     * lands in this fragment's own arguments.
     */
    private Bundle arguments;
    private MilestoneData milestone;

    /**
     * Set only when there is no milestone object and the milestone_type argument equals the
     * Birthday value.
     */
    private boolean isBirthdaySearch;

    @Override
    public boolean shouldUseToast() {
        return false;
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    /**
     * Needs rootView from the base class and the arguments bundle from onCreate, since it writes
     * to that bundle and reads from it.
     */
    private void setupViews() throws Exception {
        searchView = rootView.findViewById(IdRes.searchView);
        toolbar2 = rootView.findViewById(IdRes.app_bar);
        toolbar2.setBackgroundColor(getToolbarBackgroundColor());
        String queryHint = getString(AppStrings.hint_global_search_new);
        // Used as the tab title unless a titled milestone replaces it below.
        String milestoneTitle = getString(AppStrings.birthday);

        searchView.setOnQueryTextListener(this);
        searchView.setBackgroundColor(getToolbarBackgroundColor());
        styleSearchView(searchView);
        viewPager = rootView.findViewById(IdRes.viewPager);
        tabLayout = rootView.findViewById(IdRes.tabLayout);
        pagerAdapter = new ContentPagerAdapter(getChildFragmentManager());
        // Written before newInstance so the results fragment receives the flag in its arguments.
        arguments.putBoolean("SEARCH", true);
        searchResultsFragment = SearchResultsFragment.newInstance(arguments);

        // Hidden because the adapter only ever gets one page.
        tabLayout.setVisibility(View.GONE);

        // Hint choice, in order. A milestone with a title, for example "Promotions", gives
        // "<search> Promotions" and also becomes the tab title. A milestone without a title gives
        // the generic milestone wording. With no milestone, a Birthday milestone_type gives the
        // birthday hint. Any other type gives the anniversary hint.
        if (milestone != null) {
            if (!TextUtils.isEmpty(milestone.getTitle())) {
                queryHint = getString(AppStrings.search) + " " + milestone.getTitle();
                milestoneTitle = milestone.getTitle();
            } else {
                queryHint = getString(AppStrings.search) + " " + getString(AppStrings.milestone_title);
            }

        } else if (arguments.getInt("milestone_type", -1) == DeepLinkType.MilestoneType.Birthday.getValue()) {
            isBirthdaySearch = true;
            queryHint = getString(AppStrings.search) + " " + getString(AppStrings.birthday_title);
        } else {
            queryHint = getString(AppStrings.search) + " " + getString(AppStrings.anniversary_title);
        }
        searchView.setQueryHint(queryHint);
        pagerAdapter.addFragment(searchResultsFragment, milestoneTitle);
        viewPager.setAdapter(pagerAdapter);
    }

    public static SearchFragment newInstance(Bundle arguments) {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Each view is null-checked, so this can run before setupViews has assigned them.
     */
    private void applyTheme() {
        try {
            if (toolbar2 != null) {
                toolbar2.setBackgroundColor(getToolbarBackgroundColor());
            }
            if (searchView != null) {
                // onCreateView runs this after styleSearchView, so the text_color set here
                // overrides the black text set there.
                searchView.setBackgroundColor(getToolbarBackgroundColor());
                ((EditText) searchView.findViewById(IdRes.search_src_text))
                        .setHintTextColor(Color.LTGRAY);
                ((EditText) searchView.findViewById(IdRes.search_src_text))
                        .setTextColor(getResources().getColor(ColorRes.text_color));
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Without this, a run still pending could call the results fragment after its view is
        // gone.
        handler.removeCallbacks(searchRunnable);
        super.onDestroyView();
    }

    @Override
    public void onSocketConnected() throws Exception {

    }

    @Override
    public void onSocketDisconnected() throws Exception {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public int getLayoutId() {
        return LayoutRes.fragment_search;
    }

    @Override
    public void updateColors() {
        try {
            applyTheme();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; searches only start
        // from text changes.
        return false;
    }

    /**
     * Each keystroke replaces the pending run. Typing "a" at 0 ms and "ab" at 300 ms cancels the
     * first post, so one search for "ab" runs at about 1100 ms.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        this.query = query;
        handler.removeCallbacks(searchRunnable);
        lastQueryTime = System.currentTimeMillis();
        handler.postDelayed(searchRunnable, debounceDelay);
        return false;
    }

    /**
     * A field initializer, so it exists from construction, before any text change or onDestroyView
     * can reference it.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // Fire the query once the debounce delay has passed
            if (System.currentTimeMillis() > lastQueryTime + debounceDelay - 500) {
                try {
                    searchResultsFragment.filterOnSearchTextChanged(query);
                } catch (Exception e) {
                   logException(e);
                }
            }
        }
    };

    @Override
    public Class getViewModelClass() {
        return SearchViewModel.class;
    }

    /**
     * The fields are filled before super.onCreate, so they are already set when the base class's
     * onCreate runs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            arguments = getArguments();
            milestone = arguments.getParcelable("extra_milestone_data");
            filterId = arguments.getInt("milestone_filter_id", -1);
            visibilityId = arguments.getInt("milestone_visibility_id", -1);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * The base onCreateView supplies rootView, which setupViews reads. applyTheme runs second, so
     * its colours take effect over the earlier styling.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        AppUtils.applyLocale(getActivity(), NewPreferenceHelper.getLanguage(getActivity()));
        try {
            setupViews();
            applyTheme();
        } catch (Exception e) {
            logException(e);
        }


        return rootView;
    }

    /**
     * Treats the SearchView's first child as the plate that holds the text field and icons. Every
     * EditText in it gets black text with a light gray hint, and every ImageView is tinted light
     * gray. If that child is not a LinearLayout, only its rounded background is applied.
     */
    private void styleSearchView(SearchView searchView) {
        try {
            View searchPlate = searchView.getChildAt(0);
            searchPlate.setBackgroundResource(DrawableRes.bg_white_rounded);

            if (searchPlate instanceof LinearLayout) {
                for (int i = 0; i < ((LinearLayout) searchPlate).getChildCount(); i++) {
                    if (((LinearLayout) searchPlate).getChildAt(i) instanceof EditText) {
                        EditText searchText = (EditText) ((LinearLayout) searchPlate).getChildAt(i);
                        searchText.setTextColor(Color.BLACK);
                        searchText.setHintTextColor(Color.LTGRAY);
                    } else if (((LinearLayout) searchPlate).getChildAt(i) instanceof ImageView) {
                        ((ImageView) ((LinearLayout) searchPlate).getChildAt(i))
                                .setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        } catch (Exception e) {
           logException(e);
        }
    }
}
