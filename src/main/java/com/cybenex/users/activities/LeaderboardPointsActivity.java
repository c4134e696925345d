/*
 * Shows the activity entries of one leaderboard in a vertical list. onCreate reads the leaderboard
 * id and name from the launching intent, builds an empty list and adapter, registers observers on
 * the LeaderboardViewModel, and only then asks it to fetch activities for that id. When the
 * activities LiveData emits a non-empty result, the first model's activity list is copied into
 * pointsModels and a new adapter is attached, with the points column shown or hidden according to
 * that model's type. Errors from the view model go to the base class's handleError, and exceptions
 * in the observer are logged.
 */
package com.cybenex.users.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.OnBackPressedCallback;

import api.LoadingState;

import com.cybenex.base.BaseActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.newmodels.LeaderboardActivityModel;
import com.cybenex.users.newmodels.LeaderboardActivityWithPointsModel;

import java.util.ArrayList;

import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;

import pp.LeaderboardAdapter;

import sp.LeaderboardViewModel;

import utils.AppUtils;

public class LeaderboardPointsActivity extends BaseActivity<LeaderboardViewModel> {

    /**
     * Read from the "leaderboardId" extra; it stays 0 when the extra is absent, and that 0 is
     * still passed to the fetch.
     */
    int leaderboardId;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private LeaderboardAdapter adapter;
    private TextView pointsTitle, actionTitle;
    /**
     * Shared with the adapter: the observer clears and refills this same list before building a
     * new adapter around it.
     */
    private ArrayList<LeaderboardActivityWithPointsModel> pointsModels;
    /**
     * Decided per response from the first model's type and handed to each new adapter.
     */
    private Boolean showPoints;

    @Override
    public void onConnectionRestored() {
        //Do nothing
    }

    @Override
    public void onReconnected() {
        //Do nothing
    }

    @Override
    public Class<LeaderboardViewModel> getViewModelClass() {
        return LeaderboardViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.fragment_leaderboard_activities_points;
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        try {
            AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
            // The toolbar first gets the generic leaderboard title, then is set again below from
            // the "leaderboardName" extra.
            setupToolbar(getResources().getString(AppStrings.leaderboard));
            Intent intent = getIntent();
            leaderboardId = intent.getIntExtra("leaderboardId", 0);

            setupToolbar(intent.getStringExtra("leaderboardName"));
            // Registered inside the first try, so an exception earlier in this block leaves back
            // presses without this callback.
            registerBackHandler();

        } catch (Exception exception) {
            logException(exception);
        }
        // A separate try, so a failure in locale or toolbar setup does not stop the list from
        // loading.
        try {
            initViews();
            observeLoadingState();
            observeErrors();
            observeLeaderboardPoints();
            // The observers are attached before the fetch so that the loading state and result it
            // emits reach this screen.
            viewModel.fetchLeaderboardActivities(leaderboardId);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    private void initViews() {
        recyclerView = findViewById(IdRes.ptDetailRecyclerVw);
        toolbar = findViewById(IdRes.app_bar);
        pointsTitle = findViewById(IdRes.pointsTitle);
        actionTitle = findViewById(IdRes.actionTitle);
        // Both column headers start hidden and appear only once a non-empty result arrives.
        pointsTitle.setVisibility(View.GONE);
        actionTitle.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        pointsModels = new ArrayList<>();
        adapter = new LeaderboardAdapter(this, pointsModels, showPoints);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setLoadingState(boolean loading) {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routes the toolbar's up arrow through the back dispatcher, which runs the
                // callback from registerBackHandler.
                getOnBackPressedDispatcher().onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        //Do nothing
    }

    @Override
    public boolean isContentShown() {
        return false;
    }

    /**
     * Method used to show progress
     */
    private void showProgress() {
        refreshTheme();
    }

    /**
     * Method used to hide progress
     */
    private void hideProgress() {
        initTracking();
    }

    private void reportError(Throwable e) {
        logException(e);
    }



    private void observeErrors() {
        viewModel.getErrors().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(@androidx.annotation.Nullable Throwable throwable) {
                handleError(throwable);
            }
        });
    }

    private void observeLoadingState() {
        viewModel.getLoadingState().observe(this, new Observer<LoadingState>() {
            @Override
            public void onChanged(@androidx.annotation.Nullable LoadingState loadingState) {
                if (loadingState != null) {
                    switch (loadingState) {
                        case LOADING:
                            showProgress();
                            break;
                        case LOADING_COMPLETED:
                            hideProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    private void observeLeaderboardPoints() {
        viewModel.getLeaderboardActivities().observe(this, new Observer<ArrayList<LeaderboardActivityModel>>() {
            @Override
            public void onChanged(ArrayList<LeaderboardActivityModel> models) {
                try {
                    // A null or empty result leaves the previous list and header visibility
                    // unchanged.
                    if (models != null && !models.isEmpty()) {

                        pointsTitle.setVisibility(View.VISIBLE);
                        actionTitle.setVisibility(View.VISIBLE);
                        // Only the first model is read; any further models in the response are
                        // ignored.
                        LeaderboardActivityModel leaderboardActivityModel = models.get(0);

                        // Example: a first model of type 1 hides the points header and builds the
                        // adapter with showPoints false; any other type, such as 2, shows the
                        // header and passes showPoints true.
                        if(leaderboardActivityModel.getType() == 1){
                            pointsTitle.setVisibility(View.GONE);
                            showPoints = false;
                        }else{
                            pointsTitle.setVisibility(View.VISIBLE);
                            showPoints = true;
                        }

                        pointsModels.clear();
                        // Copies items one by one, so the list object the field refers to stays
                        // the same.
                        for (int j = 0; j < leaderboardActivityModel.getActivityList().size(); j++) {
                            pointsModels.add(leaderboardActivityModel.getActivityList().get(j));
                        }
                        // A new adapter is built rather than reusing the old one because
                        // showPoints reaches the adapter only through its constructor.
                        adapter = new LeaderboardAdapter(LeaderboardPointsActivity.this, pointsModels, showPoints);
                        recyclerView.setAdapter(adapter);


                        adapter.refreshList();
                    }
                } catch (Exception exception) {
                    reportError(exception);
                }
            }
        });
    }

    /**
     * Registering newer back handling behavior
     */
    private void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Finishes directly instead of passing the press on, so back closes this activity.
                finish(); // Close the activity when the back button is pressed
            }
        });
    }
}
