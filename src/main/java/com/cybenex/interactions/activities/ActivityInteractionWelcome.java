/*
 * Shows an interaction's welcome screen with its cover image, title, HTML body, author row and
 * summary/submission/leaderboard shortcuts, plus a start button that opens the survey. onCreate
 * wires the view-model observers and a local broadcast receiver, binds views from the interaction
 * already held by the view model, then asks for a fresh copy by reference, by user, or by id. Each
 * non-null interaction the view model emits rebinds every view and reveals the start button, while
 * loading-state emissions show or hide a loader overlay. Bookmark toggles go through the view
 * model and are rebroadcast locally with action 42, which this screen's own receiver also hears.
 */
package com.cybenex.interactions.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import jp.wasabeef.blurry.Blurry;
import api.LoadingState;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.HENetworkApp;
import com.cybenex.base.model.UserData;
import com.cybenex.customview.ListAspectRatioImageViewWithFixedWidth;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.interactions.NewInteraction.SurveyActivity;
import com.cybenex.interactions.NewInteraction.models.InteractionDetailsModel;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.util.ArrayList;

import listeners.ClickListenerWrapper;

import viewmodels.SurveyViewModel2;
import viewmodels.SurveyViewModelFactory2;

import styling.ButtonStyler;

import imaging.BitmapHelper;
import imaging.ImageLoader;

import resources.AppStrings;
import app.drawable.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.MenuRes;
import retrofit2.HttpException;

import utils.AppUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import errors.ApiException;

/**
 * The viewModel used throughout is the SurveyViewModel2 named by getViewModelClass and built by
 * getViewModelFactory from this activity's intent extras.
 */
public class ActivityInteractionWelcome extends BaseActivity<SurveyViewModel2>
        implements View.OnClickListener {

    public CollapsingToolbarLayout collapsingToolbar;
    public LinearLayout bottomLayout;
    public RelativeLayout mediaLayout;
    public RelativeLayout loaderLayout;
    public ProgressBar imageProgressBar;
    public ListAspectRatioImageViewWithFixedWidth coverImageView;
    public TextView titleView;
    public WebView webView;
    public Button startButton;
    public Toolbar toolbar8;
    /**
     * Set in onCreate; broadcastUpdate relies on it, and onDestroy uses it to unregister
     * updateReceiver.
     */
    public LocalBroadcastManager localBroadcastManager;
    public BroadcastReceiver updateReceiver;
    public boolean isUpdatePending;
    public TextView infoMessageView;
    public UserProfileImageView userImageView;
    public TextView userNameView;
    public RelativeLayout userDetailsLayout;
    public ProgressBar loaderProgressBar;
    public LinearLayout leaderboardLayout;
    public LinearLayout summaryLayout;
    public LinearLayout submissionLayout;
    public ImageView leaderboardImageView;
    public ImageView resultsImageView;
    public TextView summaryTextView;
    public ImageView submissionImageView;
    public TextView submissionTextView;
    public TextView leaderboardTextView;
    public TextView errorMessageView;
    public LinearLayout actionButtonsLayout;
    /**
     * These stay null until onCreateOptionsMenu runs, which is why updateBookmarkMenu checks
     * bookmarkMenuItem for null before touching it.
     */
    public MenuItem bookmarkMenuItem, unbookmarkMenuItem, leaderboardMenuItem;

    public ActivityInteractionWelcome() {
        // The receiver is built in the constructor so it already exists when onCreate registers it
        // for "interaction_object_update_action".
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // When the extra is missing the default is -1, which never matches 42, so such
                    // broadcasts are ignored.
                    int action = intent.getIntExtra(
                            "extra_interaction_bookmark_action",
                            -1);
                    int i = intent.getIntExtra("extra_interaction_id", -1);


                    // 42 marks a bookmark change of the interaction
                    if (action == 42) {
                        // The menu is refreshed from the view model's current interaction, not
                        // from the object carried in the intent. The broadcast sent by
                        // onBookmarkUpdated also lands here, so this screen refreshes its menu a
                        // second time.
                        updateBookmarkMenu(viewModel.getInteraction());
                    }

                } catch (Exception e) {
                    logException(e);
                }
            }
        };
    }

    private Bundle getIntentExtras() {
        // Returns null when the activity was started without extras; that value goes straight to
        // the view-model factory.
        return getIntent().getExtras();
    }

    /**
     * Passes the interaction three ways (id, title and the whole parcelable), then calls finish so
     * that Back from the survey does not return to this welcome screen.
     */
    private void launchSurveyActivity() {

        Intent surveyIntent = new Intent(ActivityInteractionWelcome.this, SurveyActivity.class);
        surveyIntent.putExtra("SELECTED_INTERACTION_ID", viewModel.getInteraction().getId());
        surveyIntent.putExtra("LABEL", viewModel.getInteraction().getTitle());
        surveyIntent.putExtra("SURVEY_DATA_RESULT", viewModel.getInteraction());
        startActivity(surveyIntent);
        finish();
    }

    @Override
    public void initTracking() {
        try {
            if (loaderProgressBar != null) {
                loaderLayout.setVisibility(View.GONE);
                loaderProgressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }


    @Override
    public boolean isContentShown() {
        return true;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onConnectionRestored() {

    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public void refreshTheme() {
        try {
            if (loaderProgressBar != null) {
                loaderLayout.setVisibility(View.VISIBLE);
                loaderLayout.bringToFront();
                loaderProgressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Shows the bookmark item only for interaction type 9 and picks the filled or outline icon
     * from isBookmarked. It is a no-op before the menu exists, and onCreateOptionsMenu calls it
     * again once the items are found.
     */
    public final void updateBookmarkMenu(InteractionDetailsModel interaction) {

        if (interaction != null && bookmarkMenuItem != null) {
            // bookmarking is only offered for interactions of type 9
            if (interaction.getType() == 9) {
                bookmarkMenuItem.setVisible(true);

                if (interaction.isBookmarked()) {
                    bookmarkMenuItem.setIcon(DrawableRes.ic_bookmarked_white);


                } else {
                    bookmarkMenuItem.setIcon(DrawableRes.ic_bookmark_white);


                }
            } else {
                bookmarkMenuItem.setVisible(false);
            }

        }
    }

    /**
     * Runs once in onCreate with the interaction held before loading, and again for every loaded
     * interaction. Each run looks up the views again, replaces their click listeners, reloads the
     * cover image and reloads the HTML. Every run hides the start button, so it becomes visible
     * only through onInteractionLoaded.
     */
    private void bindViews() {

        this.collapsingToolbar = findViewById(IdRes.toolbar_layout);
        this.webView = findViewById(IdRes.webview);
        this.mediaLayout = findViewById(IdRes.rlMedia);
        this.toolbar8 = findViewById(IdRes.app_bar);
        this.imageProgressBar = findViewById(IdRes.pbLoader);
        this.loaderLayout = findViewById(IdRes.rlLoader);
        this.loaderProgressBar = findViewById(IdRes.progress_loader);
        this.coverImageView = findViewById(IdRes.ivImage);
        this.titleView = findViewById(IdRes.tvTitle);
        this.userDetailsLayout = findViewById(IdRes.rlUserDetails);
        this.userImageView = findViewById(IdRes.ivImageUser);
        this.userNameView = findViewById(IdRes.tvName);
        this.infoMessageView = findViewById(IdRes.tvInfoMessage);
        this.actionButtonsLayout = findViewById(IdRes.llActionButtons);
        this.leaderboardLayout = findViewById(IdRes.llLeaderboard);
        this.summaryLayout = findViewById(IdRes.llSummary);
        this.resultsImageView = findViewById(IdRes.ivResults);
        this.summaryTextView = findViewById(IdRes.tvSummary);
        this.leaderboardImageView = findViewById(IdRes.ivLeaderboard);
        this.leaderboardTextView = findViewById(IdRes.tvLeaderboard);
        this.errorMessageView = findViewById(IdRes.tvErrorMessage);
        this.submissionLayout = findViewById(IdRes.llSubmission);
        this.submissionImageView = findViewById(IdRes.ivSubmission);
        this.submissionTextView = findViewById(IdRes.tvSubmission);
        this.bottomLayout = findViewById(IdRes.llBottomLayout);
        // Turns off long-press and its haptic feedback on the WebView body.
        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false);

        // Toolbar setup failures are logged here so that the rest of the binding still runs.
        try {
            setupToolbar();
        } catch (Exception e) {
            Utilities.Log(e);
        }

        startButton = findViewById(IdRes.btnStartInteraction);
        startButton.setTextColor(getToolbarForegroundColor());
        startButton.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(viewModel.getInteraction().getInfoMessage())) {

            infoMessageView.setVisibility(View.VISIBLE);
            infoMessageView.setText(viewModel.getInteraction().getInfoMessage());
        } else {

            infoMessageView.setVisibility(View.GONE);
        }
        // Both branches hide this layout; when the setting is 0, the leaderboard stays reachable
        // through the toolbar menu item set up in onCreateOptionsMenu.
        if (viewModel.getInteraction().getLeaderboardSetting() == 0) {
            leaderboardLayout.setVisibility(View.GONE);

        } else {
            //hide leaderboard
            leaderboardLayout.setVisibility(View.GONE);
        }

        // A summary setting of 0 shows the summary shortcut, and any other value hides it.
        if (viewModel.getInteraction().getSummarySetting() == 0) {
            summaryLayout.setVisibility(View.VISIBLE);
        } else {

            summaryLayout.setVisibility(View.GONE);
        }


        // Setting 0 shows the shortcut titled with title_submissions. Otherwise the shortcut is
        // hidden when the submission status exists and reports hidden. In every other case it is
        // shown titled with your_submissions, including a null status.
        if (viewModel.getInteraction().getSubmissionSetting() == 0) {
            //show submission
            submissionTextView.setText(HENetworkApp.getInstance().getResources().getString(AppStrings.title_submissions));
            submissionLayout.setVisibility(View.VISIBLE);

        } else {
            if (viewModel.getInteraction().getSubmissionStatus() != null && viewModel.getInteraction().getSubmissionStatus().isHidden())
                //hide submissions
                submissionLayout.setVisibility(View.GONE);
            else {
                //show your submission

                submissionTextView.setText(HENetworkApp.getInstance().getResources().getString(AppStrings.your_submissions));
                submissionLayout.setVisibility(View.VISIBLE);
            }
        }

        // The action-button row ends up visible in every case.
        if (viewModel.getInteraction().getSubmissionSetting() == 0 || viewModel.getInteraction().getSummarySetting() == 0 || viewModel.getInteraction().getLeaderboardSetting() == 0) {
            //show all buttons
            actionButtonsLayout.setVisibility(View.VISIBLE);
        } else {
            actionButtonsLayout.setVisibility(View.VISIBLE);
        }

        ButtonStyler.applyBackground(summaryLayout, ButtonStyler.getPrimaryColor(this));
        ButtonStyler.applyBackground(submissionLayout, ButtonStyler.getPrimaryColor(this));
        ButtonStyler.applyBackground(leaderboardLayout, ButtonStyler.getPrimaryColor(this));

        // The shortcut icons and labels are tinted with the primary color only when
        // Utilities.isDefaultGrayColor reports false; otherwise they keep their layout colors.
        if (!Utilities.isDefaultGrayColor(HENetworkApp.getInstance())) {
            resultsImageView.setColorFilter(ButtonStyler.getPrimaryColor(this));
            summaryTextView.setTextColor(ButtonStyler.getPrimaryColor(this));
            submissionImageView.setColorFilter(ButtonStyler.getPrimaryColor(this));
            submissionTextView.setTextColor(ButtonStyler.getPrimaryColor(this));
            leaderboardImageView.setColorFilter(ButtonStyler.getPrimaryColor(this));
            leaderboardTextView.setTextColor(ButtonStyler.getPrimaryColor(this));
        }
        leaderboardLayout.setOnClickListener(new ClickListenerWrapper(v -> {
            openLeaderboardDetails(v);
        }));

        summaryLayout.setOnClickListener(new ClickListenerWrapper(v -> {

            openSummary(v);
        }));

        submissionLayout.setOnClickListener(new ClickListenerWrapper(v -> {

            openSubmissions(v);
        }));


        updateBookmarkMenu(viewModel.getInteraction());

        // The cover is loaded only when media exists and has a non-empty URL. Otherwise the cover
        // is hidden and the toolbar gets a solid background, because no image sits behind it.
        if (viewModel.getInteraction().getMedia() != null) {

            if (!TextUtils.isEmpty(viewModel.getInteraction().getMedia().getUrl())) {

                coverImageView.setVisibility(View.VISIBLE);

                // The image progress bar appears when the load starts and disappears on failure or
                // once the bitmap is delivered.
                CustomTarget<Bitmap> customTarget =
                        new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                imageProgressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                super.onLoadStarted(placeholder);
                                imageProgressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }

                            @Override
                            public void onResourceReady(Bitmap resource,
                                          Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    // The prepared bitmap is shown at once, then Blurry replaces
                                    // it asynchronously with a blurred copy that is downsampled by
                                    // 8 and blurred with radius 10.
                                    coverImageView.setImageBitmap(BitmapHelper.prepare(resource));
                                    Blurry
                                            .with(ActivityInteractionWelcome.this)

                                            .async()
                                            .radius(10)
                                            .sampling(8)
                                            .from(BitmapHelper.prepare(resource))
                                            .into(coverImageView);

                                    // If the bitmap is null, this line is never reached and the
                                    // progress bar stays visible.
                                    imageProgressBar.setVisibility(View.GONE);
                                }
                            }
                        };

                ImageLoader
                        .getInstance()
                        .loadBitmap(ActivityInteractionWelcome.this, viewModel.getInteraction().getMedia().getUrl(),
                                customTarget);
            } else {
                coverImageView.setVisibility(View.GONE);
                toolbar8.setBackgroundColor(getToolbarBackgroundColor());
            }
        } else {

            coverImageView.setVisibility(View.GONE);
            toolbar8.setBackgroundColor(getToolbarBackgroundColor());
        }

        titleView.setText(viewModel.getInteraction().getTitle());


        // The HTML is loaded as inline data with no base URL, so any relative links or resources
        // in it have nothing to resolve against.
        this.webView.loadDataWithBaseURL(null, viewModel.getInteraction().getHtmlContent(), "text/html", "utf-8", null);

        // The author row appears only when the interaction has a user; the image view gets both
        // the formatted name and the profile image value.
        if (viewModel.getInteraction().getUser() != null) {

            userDetailsLayout.setVisibility(View.VISIBLE);

            UserData userData = viewModel.getInteraction().getUser();
            userImageView.setImage(Utilities.getName(userData.getFirstName(), userData.getLastName()), userData.getProfileImage());
            userNameView.setText(Utilities.getUserName(userData.getFirstName(), userData.getLastName()));

        } else {

            userDetailsLayout.setVisibility(View.GONE);
        }


        ButtonStyler.styleButton(startButton, ButtonStyler.getPrimaryColor(ActivityInteractionWelcome.this),
                ButtonStyler.getSecondaryColor(ActivityInteractionWelcome.this));
        startButton.setOnClickListener(new ClickListenerWrapper(v -> {

            onStartClicked(v);

        }));
        coverImageView.setOnClickListener(new ClickListenerWrapper(v -> {

            openCoverPreview(v);
        }));
    }

    /**
     * Opens the full-screen viewer with a single-item media list at index 0, using coverImageView
     * as the source view. Nothing happens if the interaction, its media or its URL is missing or
     * empty.
     */
    private void openCoverPreview(View view) {
        if (viewModel.getInteraction() != null) {
            if (viewModel.getInteraction().getMedia() != null) {
                if (!TextUtils.isEmpty(viewModel.getInteraction().getMedia().getUrl())) {

                    ArrayList<MediaData> data = new ArrayList<>();
                    MediaData datum = new MediaData();
                    datum.setId(viewModel.getInteraction().getId());
                    datum.setUrl(viewModel.getInteraction().getMedia().getUrl());
                    data.add(datum);
                    DragToDismissActivity.launch(this, data,
                            viewModel.getInteraction().getId(), 0, coverImageView);
                }
            }
        }
    }

    /**
     * Clears the shared awaiting-result flag before inspecting the result, whatever the outcome.
     * Only RESULT_OK with request code 302 (carried as an extra, defaulting to 0) is acted on. In
     * that case, for a user list of [A, B], A becomes the interaction's user and the interaction
     * is reloaded for A's id.
     */
    private void onActivityResultReceived(ActivityResult result) {
        NewPreferenceHelper.awaitingActivityResult = false;
        if (result.getData() != null) {
            int requestCode = result.getData().getIntExtra("activity_result_request_code", 0);
            switch (result.getResultCode()) {
                case Activity.RESULT_OK:

                    try {
                        if (requestCode == 302 && result.getData() != null) {

                            ArrayList<UserData> userData = result.getData().getParcelableArrayListExtra
                                    ("extra_user_list");

                            if (userData != null && userData.size() > 0) {

                                viewModel.getInteraction().setUser(userData.get(0));
                                viewModel.loadInteractionForUser(viewModel.getInteraction().getId(), userData.get(0).getUserId());
                            }
                        }
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                    break;
                case Activity.RESULT_CANCELED:

                    break;
                default:
                    break;
            }
        }
    }

    private void openLeaderboardDetails(View v) {

        Bundle data = new Bundle();
        data.putInt("extra_leader_board_survey_id", viewModel.getInteraction()
                .getId());
        data.putString("extra_label", viewModel.getInteraction().getTitle());
        data.putInt("extra_leader_board_type", 0);
        AppContentActivity.startScreen(ActivityInteractionWelcome.this,
                AppContentActivity.ScreenType.LEADER_BOARD_DETAILS, data);
    }

    public final void openSummary(View v) {

        Bundle data = new Bundle();
        data.putParcelable("survey_details", viewModel.getInteraction());
        AppContentActivity.startScreen(ActivityInteractionWelcome.this, AppContentActivity.ScreenType.SURVEY_SUMMARY, data);

    }

    private void openSubmissions(View v) {

        Bundle data = new Bundle();
        data.putParcelable("survey_details", viewModel.getInteraction());
        AppContentActivity.startScreen(ActivityInteractionWelcome.this, AppContentActivity.ScreenType.SURVEY_SUBMISSION, data);

    }

    public final void onStartClicked(View view) {
        launchSurveyActivity();
    }

    /**
     * A 401 HttpException redirects to login and returns before any view changes. Any other error
     * shows the message view and hides the start button. For an ApiException whose cause is an
     * HttpException, the messages come from that cause; if building them throws, they are taken
     * from the throwable itself.
     */
    public final void showError(Throwable throwable) {
        try {
            if (throwable instanceof HttpException) {
                HttpException httpErrorException = (HttpException) throwable;

                // Check the status code and call redirectToLogin accordingly
                if (httpErrorException.code() == 401) {
                    redirectToLogin();
                    return;
                }
            }
            errorMessageView.setVisibility(View.VISIBLE);
            startButton.setVisibility(View.GONE);
            String[] errorMessage = null;

            if (throwable instanceof ApiException) {
                try {
                    if (throwable.getCause() instanceof HttpException) {
                        errorMessage = AppUtils.getErrorMessages(ActivityInteractionWelcome.this, (HttpException)
                                throwable.getCause());
                    } else {
                        errorMessage = AppUtils.getErrorMessages(ActivityInteractionWelcome.this, throwable);
                    }
                } catch (Exception e) {
                    errorMessage = AppUtils.getErrorMessages(ActivityInteractionWelcome.this, throwable);
                }


            } else {
                errorMessage = AppUtils.getErrorMessages(ActivityInteractionWelcome.this, throwable);
            }

            // Index 1 wins when it is non-empty, otherwise index 0. For example,
            // {"Title","Detail"} gives "Detail", {"Title",""} gives "Title", and {"",""} gives "".
            // An array shorter than two entries throws, is logged, and leaves the text unchanged.
            String error = "";
            if (errorMessage != null) {

                if (!TextUtils.isEmpty(errorMessage[0])) {
                    error = !TextUtils.isEmpty(errorMessage[1]) ? errorMessage[1] : errorMessage[0];
                } else if (!TextUtils.isEmpty(errorMessage[1])) {
                    error = errorMessage[1];
                }
            }

            errorMessageView.setText(error);

        } catch (Exception e) {

            logException(e);
        }

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    private void observeModel() throws NullPointerException {
        // Each interaction emitted by the view model goes through onInteractionLoaded.
        viewModel.getInteractionDetails().observe(this, interaction -> {
            onInteractionLoaded(interaction);
        });
    }

    /**
     * Null emissions are ignored and leave the current views as they are. Each non-null emission
     * rebinds everything and then reveals the start button that bindViews had hidden.
     */
    public final void onInteractionLoaded(InteractionDetailsModel interaction) {
        if (interaction != null) {
            this.bindViews();
            startButton.setVisibility(View.VISIBLE);


        }
    }

    /**
     * Only LOADING and LOADING_COMPLETED change anything; null and any other state are ignored.
     */
    public final void onLoadingStateChanged(LoadingState state) {
        if (state == null) return;

        switch (state) {
            case LOADING:
                refreshTheme();
                break;

            case LOADING_COMPLETED:
                initTracking();
                break;
        }
    }

    private void observeLoadingState() {
        viewModel.getLoadingState().observe(this, state -> {
            onLoadingStateChanged(state);
        });
    }

    private void observeErrors() {
        viewModel.getErrors().observe(this, throwable -> {
            showError(throwable);
        });
    }

    /**
     * Stores the interaction returned by the bookmark call as the current one, so that the next
     * toggle in onOptionsItemSelected inverts the updated flag. It then refreshes the menu and
     * broadcasts action 42 for any receiver of this action.
     */
    public final void onBookmarkUpdated(InteractionDetailsModel interaction) {

        if (interaction != null) {

            try {
                viewModel.setInteraction(interaction);
                updateBookmarkMenu(interaction);
                broadcastUpdate(interaction,
                        42);

            } catch (Exception e) {
                logException(e);
            }

        }
    }

    public final void observeBookmarkUpdates() {
        // Skips observing when no view model exists, so bookmark results are then never delivered.
        if (viewModel != null) {
            viewModel.getBookmarkUpdates().observe(this, interaction -> {
                onBookmarkUpdated(interaction);
            });
        }
    }

    /**
     * Must run after toolbar8 and collapsingToolbar are bound; bindViews calls it right after its
     * lookups. The action-bar title is blanked because titleView already shows the title.
     */
    private void setupToolbar() throws Exception {

        setSupportActionBar(toolbar8);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(DrawableRes.ic_back_arrow_shadow));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbar.setContentScrimColor(getToolbarBackgroundColor());
        collapsingToolbar.setStatusBarScrimColor(getToolbarBackgroundColor());
    }

    /**
     * The broadcast carries the whole interaction plus the action code; this class's own receiver
     * reads only the action code. A failure, such as localBroadcastManager still being null, is
     * logged rather than thrown.
     */
    public final void broadcastUpdate(InteractionDetailsModel interaction, int bookmarkAction) {

        try {
            isUpdatePending = true;

            final Intent intent = new Intent("interaction_object_update_action");
            intent.putExtra("extra_interaction_bookmark", interaction);
            intent.putExtra("extra_interaction_bookmark_action",
                    bookmarkAction);
            localBroadcastManager.sendBroadcast(intent);


        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Registered as a field initializer, so the launcher exists before the activity starts, which
     * the Activity Result API requires. Its results go to onActivityResultReceived.
     */
    public ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new StartActivityForResult(), result -> onActivityResultReceived(result));

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_interaction_welcome;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));

        setRefreshEnabled(false);
        observeModel();
        observeLoadingState();
        observeErrors();
        observeBookmarkUpdates();
        // Registered before any bookmark call can broadcast; onDestroy unregisters it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(updateReceiver,
                new IntentFilter("interaction_object_update_action"));
        bindViews();
        // A reference takes priority and is loaded by its id and key; otherwise an attached user
        // selects the per-user load, and only when both are absent is the interaction loaded by id
        // alone.
        if (viewModel.getInteraction().getReference() != null) {
            viewModel.loadInteractionByReference(viewModel.getInteraction().getReference().getReferenceId(), viewModel.getInteraction().getReference().getReferenceKey());
        } else if (viewModel.getInteraction().getUser() != null) {
            viewModel.loadInteractionForUser(viewModel.getInteraction().getId(), viewModel.getInteraction().getUser().getUserId());
        } else {
            viewModel.loadInteraction(viewModel.getInteraction().getId());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            getMenuInflater().inflate(MenuRes.survey_details_menu, menu);
            Menu visible = toolbar8.getMenu();
            bookmarkMenuItem = visible.findItem(IdRes.action_bookmark);
            // Made visible first, then updateBookmarkMenu hides it again unless the interaction is
            // type 9.
            bookmarkMenuItem.setVisible(true);
            unbookmarkMenuItem = visible.findItem(IdRes.action_unbookmark);
            leaderboardMenuItem = visible.findItem(IdRes.action_leaderboard);

            if (viewModel.getInteraction().getLeaderboardSetting() == 0) {
                leaderboardMenuItem.setVisible(true);
            } else {
                leaderboardMenuItem.setVisible(false);
            }

            updateBookmarkMenu(viewModel.getInteraction());

        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }

        return true;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        try {
            localBroadcastManager.unregisterReceiver(updateReceiver);
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == IdRes.action_bookmark) {

            viewModel.updateBookmark(viewModel.getInteraction(), !viewModel.getInteraction().isBookmarked());
        }

        if (item.getItemId() == IdRes.action_leaderboard) {

            Bundle data = new Bundle();
            data.putInt("extra_leader_board_survey_id", viewModel.getInteraction()
                    .getId());
            data.putString("extra_label", viewModel.getInteraction().getTitle());
            data.putInt("extra_leader_board_type", 0);
            AppContentActivity.startScreen(ActivityInteractionWelcome.this,
                    AppContentActivity.ScreenType.LEADER_BOARD_DETAILS, data);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public Class<SurveyViewModel2> getViewModelClass() {
        return SurveyViewModel2.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new SurveyViewModelFactory2(getApplication(),
                ActivityInteractionWelcome.this,
                getIntentExtras());
    }
}
