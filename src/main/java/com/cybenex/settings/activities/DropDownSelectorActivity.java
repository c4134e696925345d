/*
 * Shows a profile attribute's options as a single-choice list and closes as soon as one is picked,
 * returning the attribute to the caller as an OK result. launch puts the attribute, label, hint
 * and request code 306 into the intent. onCreate applies the stored locale, reads the extras and
 * builds the toolbar, hint and list. A tap reported by the adapter replaces that row, clears the
 * selection flag on the other options and finishes. The toolbar up button also returns the
 * attribute with RESULT_OK.
 */
package com.cybenex.settings.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import resources.IdRes;
import resources.LayoutRes;

import adapters.DropDownAdapter;

import java.util.ArrayList;

import utils.AppUtils;

public class DropDownSelectorActivity extends BaseActivity<InteractionViewModel> implements DropDownAdapter.DropDownListener {

    public UserProfileAttribute attribute;
    /**
     * The list handed to the adapter and edited in onAttributeSelected. It starts as the empty
     * list from onCreate and is replaced only by a non-empty options list.
     */
    public ArrayList<UserProfileAttribute> attributes;
    public String label;
    public String hintText;
    public Toolbar toolbar18;
    public RecyclerView recyclerView;
    public DropDownAdapter adapter;
    /**
     * 306 when started through launch and 0 if the extra is missing; echoed in each result intent.
     */
    public int requestCode = 0;
    public TextView hintView;

    public static void launch(Activity activity, UserProfileAttribute attribute, String label, String hint, ActivityResultLauncher<Intent> activityResultLauncher) {
        final Intent intent = new Intent(activity, DropDownSelectorActivity.class);
        intent.putExtra("extra_user_profile_attribute", attribute);
        intent.putExtra("extra_label", label);
        intent.putExtra("extra_hint_text", hint);
        intent.putExtra("activity_result_request_code", 306);
        activityResultLauncher.launch(intent);
    }


    /**
     * Must run before setUpViews, because the toolbar title and the adapter rows come from label
     * and attributes. A missing hint extra leaves hintText null, and the hint is then hidden.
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

                if (attribute != null && attribute.getOptions() != null && !attribute.getOptions().isEmpty()) {
                    attributes = attribute.getOptions();
                }

                hintText = getIntent().getStringExtra("extra_hint_text");
            }
        }
    }

    private void setUpViews() {
        toolbar18 = findViewById(IdRes.app_bar);
        hintView = findViewById(IdRes.tvHint);
        ButtonStyler.setUpToolbar(this, toolbar18, label);
        recyclerView = findViewById(IdRes.rvDropDown);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the same list object that onAttributeSelected later edits by
        // position.
        adapter = new DropDownAdapter(this, attributes, this);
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
        return LayoutRes.activity_dropdown_selector;
    }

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
        try {
            AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
        } catch (Exception ex) {
            logException(ex);
        }

        // Guarantees attributes is non-null before setUpViews, even when the intent carries no
        // options.
        attributes = new ArrayList<>();

        // Failures are only logged; an exception while reading extras skips building the views.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // There is no Done action on this screen; the up button returns the attribute as an OK
        // result, just as a pick does.
        if (item.getItemId() == android.R.id.home) {
            final Intent intent = new Intent();
            intent.putExtra("extra_user_profile_attribute", attribute);
            intent.putExtra("activity_result_request_code", requestCode);
            setResult(RESULT_OK, intent);
            finish();
        }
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

    /**
     * Stores the tapped item at its position, then clears selected on every option whose optionId
     * differs, so only that choice stays selected. For options with ids 4, 7 and 9 and a tap on id
     * 7 at position 1, index 1 is replaced and ids 4 and 9 are set unselected. position must be in
     * range, or set throws IndexOutOfBoundsException. The result carries the parent attribute, not
     * the list, and the screen closes at once.
     */
    @Override
    public void onAttributeSelected(UserProfileAttribute updatedAttribute, int position) {
        attributes.set(position, updatedAttribute);
        for (UserProfileAttribute p : attributes) {
            if (p.getOptionId() != updatedAttribute.getOptionId()) {
                p.setSelected(false);
            }
        }

        final Intent intent = new Intent();
        intent.putExtra("extra_user_profile_attribute", attribute);
        intent.putExtra("activity_result_request_code", requestCode);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Hides the hint with GONE when it is null or empty, so no blank space is left above the list.
     */
    private void updateHint() {
        if (!TextUtils.isEmpty(hintText)) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(hintText);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

}
