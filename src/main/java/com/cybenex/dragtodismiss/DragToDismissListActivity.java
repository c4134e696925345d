/*
 * Lists media items from the intent vertically under a toolbar titled with the given first name,
 * formatted as a post title when the posted flag is true. Tapping an item opens the pager activity
 * at that index, with the item's view as the shared element. A SwipeTouchHelper listener fades the
 * toolbar and dismisses the screen once the swipe passes 180. Back either returns the list as a
 * RESULT_OK result and finishes, when not posted, or calls dismissActivity.
 */
package com.cybenex.dragtodismiss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.BaseActivity;
import com.cybenex.preferences.NewPreferenceHelper;

import app.interaction.InteractionViewModel;
import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;
import styling.ButtonStyler;
import swipe.SwipeCallback;
import swipe.SwipeTouchHelper;
import theme.ThemeHelper;
import touch.ItemTouchCallback;
import utils.AppUtils;

import java.util.ArrayList;

public class DragToDismissListActivity extends BaseActivity<InteractionViewModel> {

    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public MediaListAdapter mediaAdapter;

    public LinearLayoutManager layoutManager;

    public ArrayList<MediaData> mediaList;
    public String firstName;
    public int position = -1;
    /**
     * launch always sets this to true; without the extra it defaults to false, which selects the
     * result-returning back path.
     */
    public boolean posted;
    public SwipeCallback touchHelper;
    public int feedId;

    /**
     * Launch activity with
     * transition to show list of given [feedAttachments]
     */
    public static void launch(Activity from, ArrayList<MediaData> mediaList, int feedId, String firstName, int position, View view) {

        Intent intent = new Intent(from, DragToDismissListActivity.class);
        intent.putExtra("extra_param_result_key", mediaList);
        intent.putExtra("FIRST_NAME", firstName);
        intent.putExtra("POSITION", position);
        // Always true from this launcher, so the back press uses dismissActivity rather than
        // returning a result.
        intent.putExtra("IS_POSTED", true);
        intent.putExtra("FEEDID", feedId);

        // The transition name has no position suffix, unlike the pager launchers. Without a view
        // there is no shared element, and the list opens without the transition.
        ContextCompat.startActivity(from, intent, view == null ? null : ActivityOptionsCompat.makeSceneTransitionAnimation(from, view, from.getString(AppStrings.transition)).toBundle());

    }

    @Override
    public Class<InteractionViewModel> getViewModelClass() {
        return InteractionViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_drag_to_dismiss_list;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
            // Must run before setupViews, which passes mediaList and posted to the adapter and
            // uses firstName in the title.
            readIntentExtras();
            setRefreshEnabled(false);
            setupViews();
            registerBackCallback();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean isContentShown() {
        return true;
    }

    private void readIntentExtras() {
        // Without the list extra, no field is read, so mediaList stays null and position stays -1.
        if (getIntent() != null && getIntent().hasExtra("extra_param_result_key")) {
            mediaList = getIntent().getParcelableArrayListExtra("extra_param_result_key");
            firstName = getIntent().getStringExtra("FIRST_NAME");
            position = getIntent().getIntExtra("POSITION", -1);
            posted = getIntent().getBooleanExtra("IS_POSTED", false);
            feedId = getIntent().getIntExtra("FEEDID", -1);
        }
    }

    private void setupViews() {
        RelativeLayout root = findViewById(IdRes.root);
        // Makes the root move as one unit during activity transitions instead of its children
        // animating separately.
        root.setTransitionGroup(true);

        layoutManager = new LinearLayoutManager(this);
        mediaAdapter = new MediaListAdapter(this, mediaList, posted);
        toolbar = (Toolbar) findViewById(IdRes.app_bar);
        if (posted)
            ButtonStyler.setUpToolbar(this, toolbar, getString(AppStrings.user_Post, firstName), true);
        else
            ButtonStyler.setUpToolbar(this, toolbar, firstName, true);

        ThemeHelper.applyTheme(this, getToolbarBackgroundColor());

        recyclerView = (RecyclerView) findViewById(IdRes.rvMedia);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mediaAdapter);
        if (position != -1) {
            // Jumps to the start item with no smooth scrolling.
            recyclerView.scrollToPosition(position);
        }


        // Returns zero movement flags and ignores moves and swipes; its only use here is to be
        // wrapped by ItemTouchCallback.
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                return 0;
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }
        };
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(recyclerView, callback);
        touchHelper = new SwipeTouchHelper(itemTouchCallback);
        // Fade the toolbar while swiping and close once swiped far enough
        touchHelper.setOnSwipeListener((swipeCallback, direction, dX) -> {
            // The toolbar alpha is 1 - |dX|/100, so dX of 50 gives 0.5, and the toolbar reaches 0
            // at 100. A swipe past 180 in either direction, for example dX of -200, closes the
            // screen.
            toolbar.setAlpha(1.0f - (Math.abs(dX) / 100.0f));
            if (Math.abs(dX) > 180.0f) {
                dismissActivity();
            }
        });

        mediaAdapter.setItemClickListener(new MediaListAdapter.ItemClickListener() {
            @Override
            public void onPositionChanged(int position) {

            }

            @Override
            public void onItemClick(MediaData mediaFile, int position) {
                // The holder's itemView becomes the shared element; DragToDismissActivity.launch
                // names it with the transition string plus this position.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                DragToDismissActivity.launch(
                        DragToDismissListActivity.this,
                        mediaList, feedId,
                        position, holder.itemView);

            }
        });
    }

    @Override
    public void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onConnectionRestored() {
    }

    @Override
    public void onReconnected() {
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void setLoadingState(boolean isLoading) {
    }

    private void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // When not posted, the possibly edited list goes back under
                        // UPDATED_MEDIA_LIST with RESULT_OK before the activity finishes.
                        if (!posted) {
                            Intent intent = new Intent();
                            intent.putExtra("UPDATED_MEDIA_LIST", mediaList);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else
                            dismissActivity();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            // Home goes through the dispatcher so it takes the same posted or not-posted branch as
            // back.
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
