/*
 * Drives a form for creating a display: the user types a name, toggles enabled, picks a location,
 * a setting and a time zone (each capped at one by the picker request) and any number of groups.
 * All four pickers use the same search activity. Each is launched with a request code and the
 * current selection, and handleActivityResult routes the returned list back into the matching
 * field and redraws that section. Picking a location also replaces the time zone with the
 * location's own. On create, saveDisplay validates the form and buildDisplayRequest turns the
 * selections into a view-model request. A created display is broadcast locally, and then the
 * screen closes by replaying a back press.
 */
package com.cybenex.display.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.OnBackPressedCallback;

import api.LoadingState;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.cybenex.dashboard.activities.SearchDisplayAuthListActivity;
import com.cybenex.display.model.DisplayListModel;
import com.cybenex.display.model.HubDisplayGroup;
import com.cybenex.display.model.HubDisplaySetting;
import com.cybenex.display.model.TimeZoneDisplay;
import com.cybenex.location.new_models.Location;
import com.cybenex.preferences.NewPreferenceHelper;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import app.interaction.BaseFragment;

import locationadapters.LocationAdapter;

import listeners.ClickListenerWrapper;

import java.util.ArrayList;

import styling.ButtonStyler;

import resources.AppStrings;
import app.drawable.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;

import displayadapters.GroupAdapter;
import displayadapters.SettingAdapter;

import utils.AppUtils;

import displayquery.DisplayQueryRequest;

import ui.DisplayViewModel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Acts as the click listener for its own rows and as the removal listener for the three chip
 * adapters, so every selection change comes back into this class.
 */
public class CreateDisplayFragment extends BaseFragment<DisplayViewModel> implements View.OnClickListener, LocationAdapter.Listener, SettingAdapter.Listener, GroupAdapter.Listener {
    /**
     * Request codes travel inside the picker Intent and come back in its result data. An absent
     * code reads as 0, which matches none of these, so that result is dropped.
     */
    private static final int TYPE_LOCATION = 303;
    private static final int TYPE_SETTING = 309;
    private static final int TYPE_TIMEZONE = 311;
    private static final int TYPE_DISPLAY_GROUP = 310;
    public RecyclerView locationRecycler, groupRecycler, settingRecycler;
    public LocationAdapter locationAdapter;
    public GroupAdapter groupAdapter;
    public SettingAdapter settingAdapter;
    /**
     * The selection lists are swapped for new instances when a picker returns or a clear runs, so
     * any adapter built on the old reference must be rebuilt. Only the remove callbacks and
     * updateTimeZoneFromLocation change a list in place.
     */
    public ArrayList<HubDisplaySetting> settings = new ArrayList<>();
    public ArrayList<TimeZoneDisplay> timeZones = new ArrayList<>();
    public ArrayList<Location> locations = new ArrayList<>();

    public ArrayList<HubDisplayGroup> groups = new ArrayList<>();
    public View rootView4;
    public AppCompatButton createButton;
    public EditText nameEditText;
    public ProgressBar progressBar4;
    public TextView addGroupIcon, settingsLabelView, locationLabelView, displayNameLabelView, timezoneLabelView;

    public LocalBroadcastManager broadcaster;
    public TextView settingText, timezoneText, locationText;
    public RelativeLayout locationLayout, groupLayout, settingLayout, timezoneLayout, groupTopLayout;
    public ConstraintLayout pickLocationLayout, pickSettingLayout, pickGroupLayout;
    public CheckBox enabledCheckBox;
    public OnBackPressedCallback backPressedCallback;

    @Override
    public boolean shouldUseToast() {
        return false;
    }

    /**
     * Registered as a field initializer, so registration happens while the fragment is
     * constructed, before it is created, as the AndroidX Activity Result API requires.
     */
    public ActivityResultLauncher<Intent> launcher = registerForActivityResult(new StartActivityForResult(), result ->
    {
        handleActivityResult(result);
    });

    public static CreateDisplayFragment newInstance(Bundle bundle) {

        CreateDisplayFragment fragment = new CreateDisplayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Dispatches on the code carried in the returned Intent rather than on a per-launcher code, so
     * the picker must echo "activity_result_request_code" back. Any exception is swallowed,
     * leaving the previous selection on screen.
     */
    private void handleActivityResult(ActivityResult result) {
        try {
            ArrayList list;

            if (result.getData() != null) {
                // Read before the result code is checked; with no extra this yields 0 and no case
                // runs.
                int resultCode = result.getData().getIntExtra("activity_result_request_code", 0);
                // A cancelled picker leaves every selection untouched.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    switch (resultCode) {
                        case TYPE_LOCATION:
                            if (result.getData() != null) {
                                // All four kinds use the same extra key that the launchers send. A
                                // missing or empty list clears the selection, so deselecting
                                // everything empties the section.
                                list = result.getData().getParcelableArrayListExtra("extra_location_list");
                                if (list != null && list.size() > 0) {
                                    locations = list;
                                } else {
                                    locations = new ArrayList<>();
                                }
                                showLocations();
                            }
                            break;
                        case TYPE_DISPLAY_GROUP:
                            if (result.getData() != null) {
                                // Same key as for locations; groups are returned under
                                // "extra_location_list" too.
                                list = result.getData().getParcelableArrayListExtra("extra_location_list");
                                if (list != null && list.size() > 0) {
                                    // The returned list becomes the field, and showGroups then
                                    // builds a new adapter on it.
                                    groups = list;
                                } else {
                                    groups = new ArrayList<>();
                                }
                                showGroups();
                            }
                            break;
                        case TYPE_SETTING:
                            if (result.getData() != null) {
                                list = result.getData().getParcelableArrayListExtra("extra_location_list");
                                if (list != null && list.size() > 0) {
                                    settings = list;
                                } else {
                                    settings = new ArrayList<>();
                                }
                                showSettings();
                            }
                            break;
                        case TYPE_TIMEZONE:
                            if (result.getData() != null) {
                                list = result.getData().getParcelableArrayListExtra("extra_location_list");
                                if (list != null && list.size() > 0) {
                                    timeZones = list;
                                } else {
                                    timeZones = new ArrayList<>();
                                }
                                showTimeZones();
                            }
                            break;
                    }

                }


            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Any failure while updating the loader is logged rather than propagated into the LiveData
     * dispatch.
     */
    private void onStateChanged(LoadingState state) {
        try {
            applyState(state);
        } catch (Exception e) {
            logException(e);
        }
    }

    private void observeState() {
        // Bound to the view lifecycle so the observer is dropped when the view is destroyed and
        // re-added on the next onViewCreated.
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), this::onStateChanged);
    }

    /**
     * Only LOADING and LOADING_COMPLETED change the loader; any other state is ignored.
     */
    private void applyState(LoadingState state) {
        switch (state) {
            case LOADING:
                showLoader();
                break;

            case LOADING_COMPLETED:
                hideLoader();
                break;
        }
    }

    /**
     * With groups present, shows the chip bar and recycler and hides the empty-state row.
     * Otherwise clearGroups restores the empty row.
     */
    public final void showGroups() {
        if (groups != null && groups.size() > 0) {
            groupTopLayout.setVisibility(View.VISIBLE);
            groupRecycler.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.GONE);


            // A fresh adapter is needed because groups may have been reassigned to the list
            // returned by the picker.
            groupAdapter = new GroupAdapter(this, groups);
            groupRecycler.setAdapter(groupAdapter);
            groupAdapter.notifyDataSetChanged();
            groupRecycler.setBackgroundResource(DrawableRes.bg_gray_border);

        } else {
            clearGroups();
        }
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    @Override
    public void onSettingRemoved(int position, HubDisplaySetting settings) {


        // The parameter shadows the field, hence the explicit this. Removal is by equals, so the
        // first equal entry goes.
        if (this.settings != null && this.settings.size() > 0) {
            this.settings.remove(settings);
        } else {
            // Reached only if the list was already empty; resets to a new empty list and shows the
            // empty-state row.
            clearSettings();
        }
        settingAdapter.notifyDataSetChanged();
        // Reattaches the same adapter after the notify so the recycler redraws from scratch.
        settingRecycler.setAdapter(settingAdapter);
        // Checked again after removal: removing the only setting leaves size 0, and clearSettings
        // then hides the recycler and blanks the text.
        if (this.settings != null && this.settings.size() > 0) {


        } else {
            clearSettings();
        }


    }

    @Override
    public void onGroupRemoved(int position, HubDisplayGroup group) {

        // Same pattern as settings: remove by equals, redraw, and fall back to clearGroups once
        // the list is empty.
        if (this.groups != null && this.groups.size() > 0) {
            this.groups.remove(group);
        } else {
            clearGroups();
        }
        groupAdapter.notifyDataSetChanged();
        groupRecycler.setAdapter(groupAdapter);

        // After the last group is removed, clearGroups hides the chip bar and brings back the
        // empty row.
        if (this.groups != null && this.groups.size() > 0) {


        } else {
            clearGroups();
        }
    }

    @Override
    public void onLocationRemoved(int position, Location location) {

        // Same pattern as settings. The clear path here also empties the time zone through
        // clearLocations.
        if (this.locations != null && this.locations.size() > 0) {
            this.locations.remove(location);
        } else {
            clearLocations();
        }
        locationAdapter.notifyDataSetChanged();
        locationRecycler.setAdapter(locationAdapter);


        if (this.locations != null && this.locations.size() > 0) {


        } else {
            // An empty location list also blanks the derived time zone, because clearLocations
            // calls updateTimeZoneFromLocation.
            clearLocations();
        }
    }

    public final void showLocations() {
        if (locations != null && locations.size() > 0) {

            // Runs first so the time zone follows the newly picked location before anything else
            // is redrawn.
            updateTimeZoneFromLocation();
            locationAdapter = new LocationAdapter(this, locations);
            locationAdapter.notifyDataSetChanged();


            // Only the first location is shown, matching the single location id that
            // buildDisplayRequest sends. An empty name leaves the previous text in place.
            if (!TextUtils.isEmpty(locations.get(0).getName()))
                locationText.setText(locations.get(0).getName());

        } else {
            clearLocations();
        }
    }

    public final void showSettings() {
        if (settings != null && settings.size() > 0) {


            settingAdapter = new SettingAdapter(this, settings);
            settingAdapter.notifyDataSetChanged();

            // Only the first setting is shown, matching the single setting id sent in the request.
            if (!TextUtils.isEmpty(settings.get(0).getName()))
                settingText.setText(settings.get(0).getName());

        } else {
            clearSettings();
        }


    }

    /**
     * Only the first entry's name is shown. An empty list blanks the text, which onClick then
     * reads to decide whether the picker may open.
     */
    public final void showTimeZones() {
        if (timeZones != null && timeZones.size() > 0) {

            if (!TextUtils.isEmpty(timeZones.get(0).getName()))
                timezoneText.setText(timeZones.get(0).getName());

        } else {

            timezoneText.setText("");
        }

    }


    /**
     * Collects the form into a request. For example, groups with ids 4 and 9 become group ids [4,
     * 9], while location, setting and time zone use only their first entry.
     */
    public DisplayQueryRequest buildDisplayRequest() {
        final DisplayQueryRequest  request = new DisplayQueryRequest();

        // A blank or whitespace-only name leaves the request name unset; saveDisplay rejects that
        // case before building.
        if (!TextUtils.isEmpty(nameEditText.getText().toString().trim()))
            request.setName(nameEditText.getText().toString().trim());

        // Enabled always mirrors the checkbox, which bindViews ticks by default.
        if (enabledCheckBox.isChecked()) {
            request.setEnabled(true);
        } else {
            request.setEnabled(false);
        }
        if (this.locations != null && this.locations.size() > 0) {

            request.setLocationId(this.locations.get(0).getId());
        }
        if (this.groups != null && this.groups.size() > 0) {
            ArrayList<Integer> group = new ArrayList<>();
            for (int i = 0; i < groups.size(); i++) {
                group.add(groups.get(i).getId());
            }
            request.setGroupIds(group);
        }

        if (this.settings != null && this.settings.size() > 0) {

            request.setSettingId(
                    this.settings.get(0).getId());
        }


        if (this.timeZones != null && this.timeZones.size() > 0) {

            // The time zone is sent as the entry's name. For a zone derived from a location, the
            // name equals that location's time zone string.
            request.setTimeZone(timeZones.get(0).getName());
        }

        return request;
    }


    /**
     * Groups are the only picker allowed an unlimited count; location, setting and time zone pass
     * 1.
     */
    public final void launchGroupPicker() {
        Intent intent = new Intent(getActivity(), SearchDisplayAuthListActivity.class);
        intent.putExtra("extra_action", SearchDisplayAuthListActivity.SearchMode.PICK.name());
        intent.putExtra("extra_max_locations", Integer.MAX_VALUE);

        // Passes the current selection so the picker opens with it pre-selected. An empty list is
        // not sent.
        if (groups != null && !groups.isEmpty()) {
            intent.putParcelableArrayListExtra("extra_location_list", groups);
        }

        intent.putExtra("extra_label", getString(AppStrings.pick_group));
        // Echoed back by the picker so handleActivityResult can route the list to groups.
        intent.putExtra("activity_result_request_code", TYPE_DISPLAY_GROUP);
        launcher.launch(intent);
    }

    /**
     * Single-choice location picker. Its result replaces locations and, through showLocations, the
     * time zone as well.
     */
    public final void launchLocationPicker() {
        Intent intent = new Intent(getActivity(), SearchDisplayAuthListActivity.class);
        intent.putExtra("extra_action", SearchDisplayAuthListActivity.SearchMode.PICK.name());
        intent.putExtra("extra_max_locations", 1);

        if (locations != null && !locations.isEmpty()) {
            intent.putParcelableArrayListExtra("extra_location_list", locations);
        }

        intent.putExtra("extra_label", getString(AppStrings.pick_location));
        intent.putExtra("activity_result_request_code", TYPE_LOCATION);
        launcher.launch(intent);
    }

    /**
     * Single-choice setting picker; the result is routed back by TYPE_SETTING.
     */
    public final void launchSettingPicker() {
        Intent intent = new Intent(getActivity(), SearchDisplayAuthListActivity.class);
        intent.putExtra("extra_action", SearchDisplayAuthListActivity.SearchMode.PICK.name());
        intent.putExtra("extra_max_locations", 1);

        if (settings != null && !settings.isEmpty()) {
            intent.putParcelableArrayListExtra("extra_location_list", settings);
        }

        intent.putExtra("extra_label", getString(AppStrings.pick_settings));
        intent.putExtra("activity_result_request_code", TYPE_SETTING);
        launcher.launch(intent);
    }

    /**
     * Single-choice time zone picker; onClick only opens it when the zone is not locked to a
     * location.
     */
    public final void launchTimeZonePicker() {
        Intent intent = new Intent(getActivity(), SearchDisplayAuthListActivity.class);
        intent.putExtra("extra_action", SearchDisplayAuthListActivity.SearchMode.PICK.name());
        intent.putExtra("extra_max_locations", 1);

        if (timeZones != null && !timeZones.isEmpty()) {
            intent.putParcelableArrayListExtra("extra_location_list", timeZones);
        }

        intent.putExtra("extra_label", getString(AppStrings.pick_timezone));
        intent.putExtra("activity_result_request_code", TYPE_TIMEZONE);
        launcher.launch(intent);
    }

    /**
     * Builds one time zone entry whose id, display name and name are all the first location's time
     * zone string; for example, "UTC" yields a single entry named "UTC". The list is cleared in
     * place, so a location without a zone wipes any zone picked by hand.
     */
    public final void updateTimeZoneFromLocation() {
        if (locations != null && locations.size() > 0 && locations.get(0).getTimeZone() != null && !TextUtils.isEmpty(locations.get(0).getTimeZone())) {
            TimeZoneDisplay timeZoneDisplay = new TimeZoneDisplay();
            timeZoneDisplay.setSelected(false);
            timeZoneDisplay.setId(locations.get(0).getTimeZone());
            timeZoneDisplay.setDisplayName(locations.get(0).getTimeZone());
            timeZoneDisplay.setName(locations.get(0).getTimeZone());
            this.timeZones.clear();
            this.timeZones.add(timeZoneDisplay);
        } else {
            this.timeZones.clear();
        }
        showTimeZones();
    }


    /**
     * Must run before any show or clear method, since those use the views found here without null
     * checks.
     */
    public void bindViews(View root) {
        progressBar4 = root.findViewById(IdRes.progress);
        addGroupIcon = root.findViewById(IdRes.iv_add_group);
        createButton = root.findViewById(IdRes.btn_create);
        nameEditText = root.findViewById(IdRes.edtEnterDisplayName);
        pickLocationLayout = root.findViewById(IdRes.rlPick_location);
        settingText = root.findViewById(IdRes.tvSelectSetting);
        timezoneText = root.findViewById(IdRes.tvSelectTimezone);


        locationText = root.findViewById(IdRes.tvSelectLocation);
        pickGroupLayout = root.findViewById(IdRes.rlPick_group);
        pickSettingLayout = root.findViewById(IdRes.rlPick_setting);
        locationLayout = root.findViewById(IdRes.rl_location);
        groupLayout = root.findViewById(IdRes.rl_group);
        settingLayout = root.findViewById(IdRes.rl_setting);
        timezoneLayout = root.findViewById(IdRes.rl_timezone);


        locationRecycler = root.findViewById(IdRes.rv_location);
        groupRecycler = root.findViewById(IdRes.rv_group);
        settingRecycler = root.findViewById(IdRes.rv_setting);
        groupTopLayout = root.findViewById(IdRes.rlPickgroupTop);

        // Each clickable row is wrapped around this fragment, and onClick tells them apart by
        // identity.
        locationLayout.setOnClickListener(new ClickListenerWrapper(this));
        groupLayout.setOnClickListener(new ClickListenerWrapper(this));
        groupTopLayout.setOnClickListener(new ClickListenerWrapper(this));

        settingLayout.setOnClickListener(new ClickListenerWrapper(this));
        timezoneLayout.setOnClickListener(new ClickListenerWrapper(this));
        createButton.setOnClickListener(new ClickListenerWrapper(this));

        // Each recycler gets its own layout manager because a RecyclerView layout manager cannot
        // be attached to more than one view. The managers wrap chips onto new rows.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);

        locationRecycler.setLayoutManager(flexboxLayoutManager);


        // These adapters hold the current list instances; a later reassignment of a list needs a
        // new adapter.
        locationAdapter = new LocationAdapter(this, locations);
        locationRecycler.setAdapter(locationAdapter);


        FlexboxLayoutManager flexboxLayoutManager1 = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
        flexboxLayoutManager1.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager1.setFlexDirection(FlexDirection.ROW);
        groupRecycler.setLayoutManager(flexboxLayoutManager1);
        groupAdapter = new GroupAdapter(this, groups);
        groupRecycler.setAdapter(groupAdapter);

        FlexboxLayoutManager flexboxLayoutManager2 = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
        flexboxLayoutManager2.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager2.setFlexDirection(FlexDirection.ROW);
        settingRecycler.setLayoutManager(flexboxLayoutManager2);
        settingAdapter = new SettingAdapter(this, settings);
        settingRecycler.setAdapter(settingAdapter);


        // Defaults to enabled, so a display is created enabled unless the user unticks it.
        enabledCheckBox = root.findViewById(IdRes.isEnabledCheckbox);
        enabledCheckBox.setChecked(true);


        settingsLabelView = root.findViewById(IdRes.settingsLabel);
        timezoneLabelView = root.findViewById(IdRes.timezoneLabel);
        locationLabelView = root.findViewById(IdRes.locationLabel);
        displayNameLabelView = root.findViewById(IdRes.displayNameLabel);

        // The three fields that saveDisplay requires get a red asterisk.
        String nameText = getContext().getString(AppStrings.name) + " *";
        displayNameLabelView.setText(ButtonStyler.highlightText(nameText, "*", Color.RED));

        String settingsText = getContext().getString(AppStrings.settings_text) + " *";
        settingsLabelView.setText(ButtonStyler.highlightText(settingsText, "*", Color.RED));

        String locationText = getContext().getString(AppStrings.location) + " *";
        locationLabelView.setText(ButtonStyler.highlightText(locationText, "*", Color.RED));
        // The time zone label carries no asterisk because saveDisplay does not require a time
        // zone.
        String timezoneText = getContext().getString(AppStrings.timezone);
        timezoneLabelView.setText(timezoneText);
    }


    /**
     * Replaces groups with a new empty list and adapter, then hides the chip bar and recycler and
     * shows the empty row.
     */
    public final void clearGroups() {
        groups = new ArrayList<>();
        groupAdapter = new GroupAdapter(this, groups);
        groupRecycler.setAdapter(groupAdapter);
        groupAdapter.notifyDataSetChanged();
        groupTopLayout.setVisibility(View.GONE);
        groupRecycler.setVisibility(View.GONE);
        groupLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Also recomputes the time zone, which clears it because locations is now empty.
     */
    public final void clearLocations() {

        locations = new ArrayList<>();

        locationAdapter = new LocationAdapter(this, locations);
        locationRecycler.setAdapter(locationAdapter);
        locationAdapter.notifyDataSetChanged();
        locationText.setText("");
        locationRecycler.setVisibility(View.GONE);
        locationLayout.setVisibility(View.VISIBLE);
        updateTimeZoneFromLocation();
    }

    /**
     * Resets settings to a new empty list and adapter and restores the empty-state row.
     */
    public final void clearSettings() {
        settings = new ArrayList<>();

        settingAdapter = new SettingAdapter(this, settings);
        settingRecycler.setAdapter(settingAdapter);
        settingAdapter.notifyDataSetChanged();
        settingText.setText("");
        settingRecycler.setVisibility(View.GONE);
        settingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sends a local broadcast with action code 111 carrying the display, then leaves the screen.
     * If sending throws, the error is logged and the screen stays open.
     */
    public final void broadcastDisplayUpdate(final DisplayListModel displayListModel) {
        try {
            final Intent intent = new Intent("display_object_update_action");
            intent.putExtra("extra_display", displayListModel);
            intent.putExtra("extra_display_action", 111);
            broadcaster.sendBroadcast(intent);
            exitScreen();
        } catch (final Exception e) {
            logException(e);
        }
    }

    /**
     * The back callback's handleOnBackPressed() comes here through handleBackPress, and this method then replays the
     * back press on the activity.
     */
    private void exitScreen() {
        // Disabled first so the replayed back press is not handled by this callback again.
        backPressedCallback.setEnabled(false);
        getActivity().onBackPressed();
    }


    /**
     * A null value from the LiveData is ignored; a real display shows the success toast and then
     * triggers the broadcast and exit.
     */
    public final void onDisplayCreated(final DisplayListModel displayListModel) {
        if (displayListModel != null) {
            Toast.makeText(getContext(), getContext().getString(AppStrings.display_created_success), Toast.LENGTH_SHORT).show();
            broadcastDisplayUpdate(displayListModel);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enabled from the start, so a back press goes through handleBackPress to exitScreen.
        backPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress(CreateDisplayFragment.this);
            }
        };
        // Kept in its own try so a locale failure still lets the views bind.
        try {
            AppUtils.applyLocale(getActivity(), NewPreferenceHelper.getLanguage(getActivity()));
        } catch (Exception e) {
            logException(e);
        }
        try {
            setHasOptionsMenu(true);
            rootView4 = view;
            // Views are bound before updateColors and the observers, which touch them. The
            // broadcaster is set before observeDisplayCreated, whose callback broadcasts.
            bindViews(view);
            broadcaster = LocalBroadcastManager.getInstance(getContext());
            setToolbarTitle(getContext().getResources().getString(AppStrings.create_display));
            updateColors();
            observeDisplayCreated();
            observeState();
        } catch (final Exception e) {
            logException(e);
        }

    }

    public void observeDisplayCreated() {
        viewModel.getCreatedDisplay().observe(getViewLifecycleOwner(), this::onDisplayCreated);
    }

    /**
     * Creation needs at least one location, at least one setting, and a trimmed name of 1 to 255
     * characters. With no network, only a toast is shown and nothing is sent.
     */
    public void saveDisplay() {
        String message;
        String name = nameEditText.getText().toString().trim();
        if (locations != null && locations.size() > 0 && !TextUtils.isEmpty(name) && name.length() < 256 && settings != null && settings.size() > 0) {

            if (AppUtils.isNetworkAvailable(getContext())) {
                viewModel.createDisplay(buildDisplayRequest());
            } else {
                Toast.makeText(getContext(), getString(AppStrings.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Messages follow a fixed priority: empty name, then name length, then location, then
            // setting. For example, a 300-character name with a location and a setting yields the
            // length message.
            if (TextUtils.isEmpty(name) && name.length() < 1) {
                message = getContext().getString(AppStrings.label_is_required, getContext().getString(AppStrings.name));
            } else if (name.length() > 255) {
                message = getContext().getString(AppStrings.name_length_validation);
            } else if (locations == null || locations.size() == 0) {
                message = getContext().getString(AppStrings.label_is_required, getContext().getString(AppStrings.location));
            } else if (settings == null || settings.size() == 0) {
                message = getContext().getString(AppStrings.label_is_required, getContext().getString(AppStrings.settings_text));
            } else {
                message = "";
            }
            Toast.makeText(getContext(), "" + message, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public int getLayoutId() {
        return LayoutRes.fragment_create_display;
    }

    @Override
    public void onClick(View v) {
        // The empty-state group row and the chip bar above the groups both open the group picker.
        if (v == locationLayout) {
            launchLocationPicker();
        } else if (v == groupLayout || v == groupTopLayout) {
            launchGroupPicker();
        } else if (v == settingLayout) {
            launchSettingPicker();
        } else if (v == timezoneLayout) {
            // A timezone taken from the selected location can't be changed by hand
            if (!TextUtils.isEmpty(timezoneText.getText().toString()) && (locations == null || locations.size() == 0)) {
                launchTimeZonePicker();
            } else if (timezoneText.getText().toString().length() == 0) {
                launchTimeZonePicker();
            } else if (locations.get(0).getTimeZone() == null) {
                launchTimeZonePicker();
            }
        } else if (v == createButton) {
            saveDisplay();
        }
    }

    @Override
    public void updateColors() {
        // The null checks let this run before bindViews has set the views.
        if (addGroupIcon != null)
            ButtonStyler.tintButton(addGroupIcon, ButtonStyler.getPrimaryColor(getContext()));
        if (progressBar4 != null)
            ButtonStyler.tintButton(progressBar4, ButtonStyler.getPrimaryColor(getContext()));
        if (createButton != null)
            ButtonStyler.styleButton(createButton, ButtonStyler.getPrimaryColor(getContext()), ButtonStyler.getSecondaryColor(getContext()));

    }

    /**
     * Called from the back callback and routes every back press through exitScreen.
     */
    public static void handleBackPress(final CreateDisplayFragment fragment) {
        fragment.exitScreen();
    }

    @Override
    public Class<DisplayViewModel> getViewModelClass() {
        return DisplayViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }
}
