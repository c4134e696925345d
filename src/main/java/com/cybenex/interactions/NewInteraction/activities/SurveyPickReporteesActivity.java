/*
 * Lets the user pick the one person a survey is submitted for, then opens the interaction welcome
 * screen with the survey held by the view model. The view model is built by
 * SurveyViewModelFactory2 from the intent extras. initViews binds and wires the views and
 * subscribes to interaction details, loading state and errors. Picking runs through
 * UserListActivity via userPickLauncher with request code 302; onUserPicked stores the result in
 * selectedReportees and on the interaction, and refreshSelection switches the layout between the
 * picker prompt and the selected-user row. Any non-401 error sets hasLoadError, which blocks
 * navigateToWelcome until refreshSelection clears it with an empty selection; a 401 redirects to
 * login instead.
 */
package com.cybenex.interactions.NewInteraction.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ReporteeAdapter;

import api.LoadingState;

import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.UserData;
import com.cybenex.customview.UserProfileImageViewOnSurvey;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.interactions.NewInteraction.view.RelativeProcessButton;
import com.cybenex.interactions.activities.ActivityInteractionWelcome;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.util.Utilities;

import retrofit2.HttpException;

import listeners.ClickListenerWrapper;

import java.util.ArrayList;

import viewmodels.SurveyViewModel2;
import viewmodels.SurveyViewModelFactory2;

import styling.ButtonStyler;

import resources.AppStrings;
import app.drawable.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;

import utils.AppUtils;

import errors.ApiException;

public class SurveyPickReporteesActivity extends BaseActivity<SurveyViewModel2> implements ReporteeAdapter.OnReporteeRemovedListener, View.OnClickListener {


    public RelativeLayout loaderLayout;
    public ProgressBar loader;
    public TextView errorMessage, infoTextTop;
    public UserProfileImageViewOnSurvey userProfileImage;
    public TextView contentText;
    public Toolbar toolbar7;
    public Button rulesButton, submitButton;
    public RelativeLayout userLayout;
    public ImageView removeUserButton;

    /**
     * The picker is asked for at most one user; only index 0 is shown, removed or set on the
     * interaction.
     */
    public ArrayList<UserData> selectedReportees = new ArrayList<>();
    public RecyclerView contentList;
    public LinearLayout pickBottom;
    public LinearLayout pickBottomLayout;
    public ImageView answerIcon;

    public TextView infoTextBottom;
    public RelativeProcessButton startButton;
    public TextView surveyTitle;
    /**
     * Set by the rules button and consumed once in onDetailsLoaded, which retries navigation when
     * interaction details arrive.
     */
    public boolean pendingStart;
    /**
     * Blocks navigateToWelcome; set by showError and cleared only in the empty branch of
     * refreshSelection.
     */
    public boolean hasLoadError;


    /**
     * Registered in a field initializer so it exists before the activity starts, as
     * registerForActivityResult requires; results go to onUserPicked.
     */
    public androidx.activity.result.ActivityResultLauncher<Intent> userPickLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onUserPicked
            );


    @Override
    public void onPermissionGranted(int requestCode) {

    }


    @Override
    public void onRetry() {

    }

    @Override
    public void onConnectionRestored() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        applyTheme();
        // The toolbar title is applied only when the view model supplies a non-empty one.
        if (!TextUtils.isEmpty(viewModel.getToolbarTitle())) {
            ButtonStyler.setUpToolbar(this, toolbar7, viewModel.getToolbarTitle());
        }
    }

    private void initViews() {

        // One try covers all setup, so an exception part-way, such as a missing view, skips every
        // later step including the observers and is only printed.
        try {
            loaderLayout = findViewById(IdRes.rlLoader);
            userProfileImage = findViewById(IdRes.ivUserProfile);
            errorMessage = findViewById(IdRes.tvErrorMessage);
            contentText = findViewById(IdRes.tvText);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentText.getLayoutParams();
            // The label is sized to a quarter of Utilities.getWidth, truncated to an int, e.g.
            // 1081 gives 270.
            params.width = (int) (Utilities.getWidth(this) * .25);
            contentText.setLayoutParams(params);
            removeUserButton = findViewById(IdRes.ivRemoveUser);
            userLayout = findViewById(IdRes.rlUserLayout);
            startButton = findViewById(IdRes.btnProcessStart);
            startButton.setText(getString(AppStrings.next));

            // If the lookup or tint throws, a detached ProgressBar is made so later loader calls
            // still have an object; if the view is simply absent, loader stays null and the
            // show/hide methods do nothing.
            try {
                loader = findViewById(IdRes.progress_loader);
                if (loader != null) {
                    loader.setVisibility(View.GONE);
                    loader.getIndeterminateDrawable().setColorFilter(getToolbarBackgroundColor(), android.graphics.PorterDuff.Mode.SRC_IN);
                }
            } catch (Exception ex) {
                 loader = new ProgressBar(this);
                loader.getIndeterminateDrawable().setColorFilter(getToolbarBackgroundColor(), android.graphics.PorterDuff.Mode.SRC_IN);
                loader.setVisibility(View.GONE);
            }

            rulesButton = findViewById(IdRes.tvRules);
            submitButton = findViewById(IdRes.btnStartInteraction);
            toolbar7 = findViewById(IdRes.app_bar);
            infoTextTop = findViewById(IdRes.tvInfoTextTop);
            contentList = findViewById(IdRes.rvContent);
            pickBottom = findViewById(IdRes.llPickBottom);
            pickBottomLayout = findViewById(IdRes.llPickBottomLayout);
            answerIcon = findViewById(IdRes.ivAnswerIcon);
            infoTextBottom = findViewById(IdRes.tvInfoTextBottom);
            surveyTitle = findViewById(IdRes.tvSurveyTitle);
            pickBottomLayout.setOnClickListener(new ClickListenerWrapper(this::onClick));
            answerIcon.setImageResource(DrawableRes.ic_pick_user_interaction);
            pickBottomLayout.setOnClickListener(new ClickListenerWrapper(this::onClick));
            removeUserButton.setOnClickListener(new ClickListenerWrapper(this::onClick));
            // The rules button starts navigation directly, while the start button first checks
            // that exactly one user is selected.
            rulesButton.setOnClickListener(new ClickListenerWrapper(this::onStartClicked));
            startButton.setOnClickListener(new ClickListenerWrapper(this::hideSnackBarOnClick));
            surveyTitle.setText(viewModel.getInteraction().getTitle());

            // Runs with the empty initial list, so the screen opens in the picker state before the
            // observers attach.
            refreshSelection();
            observeModel();
            observeLoading();
            observeErrors();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Shows the loader overlay above other views; used for the LOADING state and skipped entirely
     * when loader is null.
     */
    @Override
    public void refreshTheme() {
        try {
            if (loader != null) {
                loaderLayout.bringToFront();
                loaderLayout.setVisibility(View.VISIBLE);
                loader.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            logException(ex);
        }

    }

    /**
     * Hides the loader overlay again for LOADING_COMPLETED, with the same null guard.
     */
    @Override
    public void initTracking() {

        try {
            if (loader != null) {
                loaderLayout.setVisibility(View.GONE);
                loader.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            logException(ex);
        }

    }

    @Override
    public boolean isContentShown() {
        return true;
    }

    @Override
    public Class<SurveyViewModel2> getViewModelClass() {
        return SurveyViewModel2.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory gets the application, this activity and the raw intent extras from getArgs.
        return new SurveyViewModelFactory2(getApplication(), this, getArgs());
    }

    public final Bundle getArgs() {
        return getIntent().getExtras();
    }

    /**
     * Both branches call bindSelectedUser, which shows or hides the user row itself; the empty
     * branch also clears hasLoadError so navigation can be tried again after the selection is
     * removed.
     */
    private void refreshSelection() throws Exception {
        if ((selectedReportees != null) && (selectedReportees.size() > 0)) {
            bindSelectedUser();
            contentList.setVisibility(View.VISIBLE);
            pickBottomLayout.setVisibility(View.GONE);
            rulesButton.setVisibility(View.GONE);
            infoTextTop.setText(getString(AppStrings.submitting_for));
        } else {

            bindSelectedUser();
            contentList.setVisibility(View.GONE);

            infoTextTop.setText(getString(AppStrings.who_is_submitting_survey));
            pickBottomLayout.setVisibility(View.VISIBLE);
            rulesButton.setVisibility(View.VISIBLE);
            hasLoadError = false;
        }

    }


    /**
     * The remove button drops the user at index 0 through onReporteeRemoved and hides any shown
     * error; clicks on the remove button with nothing selected are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == pickBottomLayout) {
            openUserPicker();
        } else if (view == removeUserButton) {
            if ((selectedReportees != null) && (selectedReportees.size() > 0)) {
                onReporteeRemoved(0, selectedReportees.get(0));
                errorMessage.setVisibility(View.GONE);

            }

        }

    }


    /**
     * Request code 302 must match the check in onUserPicked, and the current selection is passed
     * along as extra_user_list.
     */
    private void openUserPicker() {
        Bundle args = new Bundle();
        args.putString("extra_action", UserListActivity.ListMode.PICK.name());
        args.putString("extra_label", getString(AppStrings.pick_user));
        args.putInt("extra_max_users", 1);
        args.putInt("CONTENT_TYPE", 21);
        args.putParcelableArrayList("extra_user_list", selectedReportees);
        UserListActivity.startForResult(this, args, 302, userPickLauncher);
    }

    /**
     * pendingStart is set before navigating, so if hasLoadError blocks it now, the next loaded
     * details trigger navigateToWelcome again.
     */
    private void onStartClicked(View view) {
        pendingStart = true;
        navigateToWelcome();
    }

    /**
     * The request code falls back to RESULT_CANCELED (0) when the extra is missing and to 0 when
     * there is no data, and neither matches 302.
     */
    private void onUserPicked(ActivityResult result) {
        int requestCode = result.getData() != null
                ? result.getData().getIntExtra("activity_result_request_code", RESULT_CANCELED)
                : 0;

        // The flag is cleared before the result check, so it is also reset when the picker is
        // cancelled.
        NewPreferenceHelper.isLaunchingActivity = false;
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }

        try {
            if (requestCode == 302 && result.getData() != null) {
                ArrayList<UserData> picked = result.getData().getParcelableArrayListExtra("extra_user_list");
                // A null or empty pick resets the list so refreshSelection shows the picker again,
                // but the interaction's selected user is left as it was.
                if ((picked != null) && (picked.size() > 0)) {
                    selectedReportees = picked;
                    viewModel.getInteraction().setSelectedUser(picked.get(0));
                } else {
                    selectedReportees = new ArrayList<>();
                }
                refreshSelection();
            }

        } catch (Exception ex) {
            logException(ex);
        }

    }

    /**
     * Removes by position and also clears the interaction's selected user; a bad position throws,
     * which is caught and logged.
     */
    @Override
    public void onReporteeRemoved(int position, UserData item) {

        try {
            selectedReportees.remove(position);
            viewModel.getInteraction().setSelectedUser(null);
            refreshSelection();
        } catch (Exception ex) {
            Utilities.Log(ex);
        }

    }


    /**
     * Requires exactly one selected user; otherwise a toast asks the user to pick one.
     */
    private void hideSnackBarOnClick(View view) {
        if ((selectedReportees != null) && (selectedReportees.size() == 1)) {
            navigateToWelcome();
        } else {
            Toast.makeText(this, AppStrings.please_select_user, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Does nothing while hasLoadError is set; otherwise passes the interaction's id, title and
     * object, and finishes so Back does not return here.
     */
    public final void navigateToWelcome() {
        if (!hasLoadError) {
            Intent intent = new Intent(this, ActivityInteractionWelcome.class);
            intent.putExtra("SELECTED_INTERACTION_ID", viewModel.getInteraction().getId());
            intent.putExtra("LABEL", viewModel.getInteraction().getTitle());
            intent.putExtra("SURVEY_DATA_RESULT", viewModel.getInteraction());
            startActivity(intent);
            finish();
        }
    }

    /**
     * A 401 HttpException sends the user to login without setting hasLoadError; every other error
     * blocks navigation and shows a message.
     */
    public final void showError(Throwable t) {


        try {

            if ((t instanceof HttpException) && (((HttpException) t).code() == 401)) {
                redirectToLogin();

            } else {
                hasLoadError = true;

                errorMessage.setVisibility(View.VISIBLE);

                String[] error = null;

                // For an ApiException wrapping an HttpException, the messages come from the HTTP
                // cause; any failure there falls back to the ApiException itself.
                if (t instanceof ApiException) {
                    try {

                        Throwable cause = t.getCause();

                        if (cause instanceof HttpException) {
                            error = AppUtils.getErrorMessages(this, (HttpException) cause);
                        } else {
                            error = AppUtils.getErrorMessages(this, t);
                        }
                    } catch (Exception ignore) {
                        error = AppUtils.getErrorMessages(this, t);
                    }
                } else {
                    error = AppUtils.getErrorMessages(this, t);
                }
                // Reads two entries: both non-empty gives "first\nsecond", only the second gives
                // it alone, and none leaves an empty message; a shorter array throws and is logged
                // by the outer catch.
                String errorMsg = "";
                if (error != null) {
                    if (!TextUtils.isEmpty(error[0])) {
                        errorMsg = error[0];
                    }

                    if (!TextUtils.isEmpty(error[1])) {
                        errorMsg = !TextUtils.isEmpty(errorMsg)
                                ? errorMsg + "\n" + error[1]
                                : error[1];
                    }

                }

                errorMessage.setText(errorMsg);
            }

        } catch (Exception ex) {
            logException(ex);
        }


    }

    private void observeErrors() {
        viewModel.getErrors().observe(this, this::showError);
    }

    private void observeLoading() {

        viewModel.getLoadingState().observe(this, this::onLoadingState);
    }

    /**
     * Null is ignored, and states other than these two leave the loader and button as they are.
     */
    public final void onLoadingState(LoadingState state) {
        if (state == null) return;

        switch (state) {
            case LOADING:
                refreshTheme();
                startButton.setProgressVisibility(true);
                break;
            case LOADING_COMPLETED:
                initTracking();
                startButton.setProgressVisibility(false);
                break;
        }
    }

    /**
     * Shows the first selected user's name and picture and reveals the user row; an empty or null
     * list hides the row.
     */
    private void bindSelectedUser() {
        if ((selectedReportees != null) && (selectedReportees.size() > 0)) {
            UserData userData = selectedReportees.get(0);
            userProfileImage.setUser(
                    Utilities.getName(userData.getFirstName(), userData.getLastName()),
                    userData.getProfileImage()

            );
            infoTextBottom.setText(Utilities.getUserName(userData.getFirstName(), userData.getLastName()));
            userLayout.setVisibility(View.VISIBLE);
        } else {
            userLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Null details are ignored; otherwise navigation is retried only when the rules button left
     * pendingStart set, and the flag is cleared first.
     */
    public final void onDetailsLoaded(InteractionDetailsModel details) {
        if (details == null) return;

        // Only react if we were waiting to start
        if (pendingStart) {
            pendingStart = false;
            navigateToWelcome();
        }
    }

    public final void observeModel() throws NullPointerException {
        viewModel.getInteractionDetails().observe(this, this::onDetailsLoaded);
    }

    /**
     * One try covers all styling, so a failure stops the remaining steps and is logged.
     */
    public void applyTheme() {
        try {
            ButtonStyler.applyBackground(pickBottomLayout, ButtonStyler.getPrimaryColor(this));
            ButtonStyler.styleButton(submitButton, ButtonStyler.getPrimaryColor(this), ButtonStyler.getSecondaryColor(this));
            ButtonStyler.styleButton(rulesButton, ButtonStyler.getPrimaryColor(this));
            answerIcon.setColorFilter(ButtonStyler.getPrimaryColor(this));
            startButton.setColors(ButtonStyler.getPrimaryColor(this), ButtonStyler.getSecondaryColor(this));
            answerIcon.setColorFilter(getToolbarBackgroundColor());
            contentText.setTextColor(getToolbarBackgroundColor());
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public void onReconnected() {

    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_survey_reportee;
    }
}
