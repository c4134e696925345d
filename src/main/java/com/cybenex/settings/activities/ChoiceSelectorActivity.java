/*
 * Shows a profile attribute's options as a list under a toolbar titled with the passed label, with
 * an optional hint above it, and hands the attribute back to the caller as an OK result. A caller
 * starts it through launch, which puts the attribute, label, hint and request code 307 into the
 * intent. onCreate then applies the stored locale, reads those extras into fields and builds the
 * views from them. Both the Done menu item and the toolbar's up button put the attribute and the
 * echoed request code into the result and finish.
 */
package com.cybenex.settings.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.BaseActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.newmodels.UserProfileAttribute;

import app.interaction.InteractionViewModel;

import styling.ButtonStyler;

import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;

import adapters.ChoiceAdapter;

import java.util.ArrayList;

import utils.AppUtils;

public class ChoiceSelectorActivity extends BaseActivity<InteractionViewModel> implements ChoiceAdapter.ChoiceListener {

    /**
     * The attribute received from the caller, sent back as the result extra; it stays null if the
     * intent lacks it.
     */
    public UserProfileAttribute attribute;
    /**
     * Rows given to the adapter: the attribute's options when there is at least one, otherwise the
     * empty list set in onCreate.
     */
    public ArrayList<UserProfileAttribute> attributes;
    public String label;
    public String hintText;
    public Toolbar toolbar17;
    public TextView hintView;
    public ChoiceAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * 307 when started through launch and 0 when the extra is missing; it is copied into every
     * result intent.
     */
    public int requestCode = 0;


    /**
     * The launcher must be non-null; the result is delivered to that launcher's registered
     * callback.
     */
    public static void launch(Activity activity, UserProfileAttribute attribute, String label, String hint, ActivityResultLauncher<Intent> activityResultLauncher) {
        final Intent intent = new Intent(activity, ChoiceSelectorActivity.class);
        intent.putExtra("extra_user_profile_attribute", attribute);
        intent.putExtra("extra_label", label);
        intent.putExtra("extra_hint_text", hint);
        intent.putExtra("activity_result_request_code", 307);
        activityResultLauncher.launch(intent);
    }

    /**
     * Must run before setUpViews, which reads label and attributes. An absent attribute or label
     * extra leaves its field unchanged, while a missing hint makes hintText null.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            requestCode = getIntent().getIntExtra("activity_result_request_code", 0);
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("extra_user_profile_attribute")) {
                    attribute = getIntent().getParcelableExtra("extra_user_profile_attribute");
                }

                if (getIntent().getExtras().containsKey("extra_label")) {
                    label = getIntent().getStringExtra("extra_label");
                }

                // A null attribute, or one with null or empty options, keeps the empty default
                // list, so isContentShown is false and the adapter still gets a non-null list.
                if (attribute != null && attribute.getOptions() != null && !attribute.getOptions().isEmpty()) {
                    attributes = attribute.getOptions();
                }

                hintText = getIntent().getStringExtra("extra_hint_text");
            }
        }
    }

    private void setUpViews() {
        toolbar17 = findViewById(IdRes.app_bar);
        ButtonStyler.setUpToolbar(this, toolbar17, label);
        hintView = findViewById(IdRes.tvHint);
        recyclerView = findViewById(IdRes.rvDropDown);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the same list object held in attributes, the theme's primary and
        // secondary colors, and this activity as its listener.
        adapter = new ChoiceAdapter(this, attributes,
                ButtonStyler.getPrimaryColor(this),
                ButtonStyler.getSecondaryColor(this),
                this);
        recyclerView.setAdapter(adapter);

        adapter.refresh();

        // Update hint text
        updateHint();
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
        return LayoutRes.activity_choice_selector;
    }

    /**
     * True only when at least one option was loaded; with the empty default list it is false.
     */
    @Override
    public boolean isContentShown() {
        return attributes != null && !attributes.isEmpty();
    }

    @Override
    public void onReconnected() {

    }

    @Override
    public void onConnectionRestored() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A locale failure is only logged, so the screen still opens.
        try {
            AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
        } catch (Exception ex) {
            logException(ex);
        }

        // Set before reading extras so attributes is never null, even when the intent carries no
        // usable options.
        attributes = new ArrayList<>();

        // Any exception is only logged; one thrown in readIntentExtras skips setUpViews entirely,
        // leaving the views unbound.
        try {
            readIntentExtras();
            setUpViews();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single Done action with id 1, always shown in the app bar; onOptionsItemSelected
        // matches on this id.
        menu.add(0, 1, 0, getResources().getString(AppStrings.done)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Done and the toolbar up button produce the same OK result, so pressing up confirms
        // rather than cancels.
        if (item.getItemId() == 1) {
            final Intent intent = new Intent();
            intent.putExtra("extra_user_profile_attribute", attribute);
            intent.putExtra("activity_result_request_code", requestCode);
            setResult(RESULT_OK, intent);
            finish();
        }

        if (item.getItemId() == android.R.id.home) {
            final Intent intent = new Intent();
            intent.putExtra("extra_user_profile_attribute", attribute);
            intent.putExtra("activity_result_request_code", requestCode);
            setResult(RESULT_OK, intent);
            finish();
        }

        // The base class still receives every item, including the ones that already requested
        // finish.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttributeSelected(UserProfileAttribute updatedAttribute, int position) {

    }

    /**
     * Shows the hint when it is non-empty and otherwise hides the view with GONE, so it takes no
     * space. hintView must already be bound, which is why setUpViews calls this last.
     */
    public final void updateHint() {
        if (!TextUtils.isEmpty(hintText)) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(hintText);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }
}
