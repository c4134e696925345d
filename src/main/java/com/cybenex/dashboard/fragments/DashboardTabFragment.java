package com.cybenex.dashboard.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cybenex.R;
import com.cybenex.dashboard.activities.DashboardActivity;

import java.util.ArrayList;

import screens.TitleScreenFragment;

/**
 * Root screen of a dashboard bottom tab; its toolbar home item opens the dashboard drawer. Its
 * toolbar has the dashboard's search action (hidden when the app permissions turn search off),
 * which opens the global search (SearchFragment2) on the tab's stack.
 */
public abstract class DashboardTabFragment extends TitleScreenFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_dashboard_search, menu);
        if (getActivity() instanceof DashboardActivity
                && ((DashboardActivity) getActivity()).getDashboardViewModel().getAppPermissionsData().getValue() != null) {
            tintMenuAndHideSearch(menu, ((DashboardActivity) getActivity()).getDashboardViewModel().getAppPermissionsData().getValue().getSearch());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search && activityListener != null) {
            activityListener.showFragmentWithTransitions(SearchFragment2.newInstance(new Bundle()), new ArrayList<>());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
