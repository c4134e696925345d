/*
 * Shows the users listed in the info for one message, whose id comes from the launch intent.
 * onCreate reads the id, builds the list and adapter, registers observers and starts the first
 * fetch. Each delivered result replaces the contents of the list the adapter shares. Retry and a
 * restored connection clear that list and fetch again. Errors go to handleError, and the content
 * counts as shown only while the list holds users.
 */
package com.cybenex.hechat.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import adapters.UserListAdapter;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.OnBackPressedCallback;

import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.UserData;

import java.util.ArrayList;
import java.util.List;

import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;

import styling.ButtonStyler;

import viewmodels.MessageInfoViewModel;

public class MessageInfoActivity extends BaseActivity<MessageInfoViewModel> implements UserListAdapter.OnUserActionListener {
    /**
     * Stays null if the screen was started without the extra; it is passed as is to every fetch.
     */
    public String messageId;
    public RecyclerView userListView;
    public UserListAdapter adapter;
    /**
     * The same instance is given to the adapter, so it is only changed in place and never
     * reassigned.
     */
    public ArrayList<UserData> userList;

    public static void launchWithMessageId(Activity messageInfoActivity, String messageId) {
        Intent intent = new Intent(messageInfoActivity, MessageInfoActivity.class);
        intent.putExtra("extra_message_id", messageId);
        messageInfoActivity.startActivity(intent);
    }

    /**
     * Must run after readIntentExtras, because the fetch at the end uses messageId.
     */
    private void initViews() throws Exception {
        userListView = findViewById(IdRes.rvUserList);
        userList = new ArrayList<>();
        adapter = new UserListAdapter(this, userList, ButtonStyler.getPrimaryColor(this), ButtonStyler.getSecondaryColor(this), true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        userListView.setLayoutManager(linearLayoutManager);
        userListView.setAdapter(adapter);
        observeUsers();
        observeErrors();
        viewModel.fetchMessageInfo(messageId);
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            messageId = getIntent().getStringExtra("extra_message_id");
        }
    }

    private void observeErrors() {
        viewModel.getErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable e) {
                handleError(e);
            }
        });
    }

    public final void observeUsers() {
        viewModel.getUsersLiveData().observe(this, new Observer<List<UserData>>() {
            @Override
            public void onChanged(List<UserData> userPos) {
                try {
                    // The empty state is hidden before the list is filled, even when the result
                    // has no users.
                    hideEmptyState();
                    // Replaces the shared list's contents in place, so a re-delivered result does
                    // not make users appear twice.
                    userList.clear();
                    userList.addAll(userPos);
                    // The adapter is refreshed after the list is replaced, so it redraws from the
                    // new contents.
                    adapter.refresh();
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    @Override
    public void onUserClick(int position, UserData userPair) {

    }

    private void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    @Override
    public Class<MessageInfoViewModel> getViewModelClass() {
        return MessageInfoViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_message_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setupToolbar(getString(AppStrings.title_message_info));
            // Pull-to-refresh is disabled; refetching happens only on retry or when the connection
            // is restored.
            setRefreshEnabled(false);
            readIntentExtras();
            initViews();
            registerBackHandler();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The toolbar home button goes through the back dispatcher, so the callback from
            // registerBackHandler finishes the screen.
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isContentShown() {
        // Content counts as shown only once at least one user has been delivered.
        return userList != null && !userList.isEmpty();
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onRetry() {
        // Cleared first so stale users are not shown while refetching.
        userList.clear();
        // The adapter is notified at once, so the emptied list is drawn before the new fetch.
        adapter.notifyDataSetChanged();
        viewModel.fetchMessageInfo(messageId);
    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public void onConnectionRestored() {
        // Cleared first so stale users are not shown while refetching.
        userList.clear();
        adapter.notifyDataSetChanged();
        viewModel.fetchMessageInfo(messageId);
    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onEmptyStateAction() {

    }

    @Override
    public void onUserLongClick(int userPos, UserData userPair) {

    }
}
