/*
 * Collects an administrator's publishing settings for one piece of content and returns them to the
 * calling screen as a result intent. The settings are: audience targeting by segment, group, user,
 * department and location; switches for likes, comments, home feed, external sharing and
 * attachment download; an optional featured flag with a date and a picture or video; an expiry
 * date; and push and email notification panels. onCreate applies the locale, builds the views,
 * registers the back handler and then reads the incoming extras, which hold the request code and
 * possibly a featured file picked earlier. Each targeting list is opened in a picker screen
 * through one shared result launcher. Its selection comes back in a field that the result callback
 * and the chip delete callbacks keep in step with the chips. Submitting runs checks in a fixed
 * order and then packs every setting into the result with data_fill_from_admin true, while going
 * back returns the same request code with that flag false.
 */
package com.cybenex.content.adminOption;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.lifecycle.ViewModelProvider;

import com.cybenex.base.BaseActivity;
import com.cybenex.base.model.Department;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.ContentEmailPushNotification;
import com.cybenex.content.new_models.ContentPushNotification;
import com.cybenex.content.new_models.PushNotificationLang;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.interactions.NewInteraction.activities.SearchDepartmentListActivity;
import com.cybenex.interactions.NewInteraction.activities.SearchLocationListActivity;
import com.cybenex.location.new_models.Location;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.activities.UserGroupListActivity;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;

import listeners.ClickListenerWrapper;

import java.util.ArrayList;
import java.util.Locale;

import listeners.TextWatcherListener;

import resources.MenuRes;
import resources.AppStrings;
import app.drawable.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StyleRes;

import picker.PickerFactory;

import styling.ButtonStyler;

import viewmodels.SubmitContentViewModel;

import utils.AppUtils;
import utils.FileSizeUtils;
import imaging.ImageLoader;

/**
 * Acts as the delete listener for every targeting chip view, so removing a chip on screen also
 * removes the item from the list that onSubmit reads.
 */
public class SubmitContentByAdmin extends BaseActivity<SubmitContentViewModel> implements UserSegmentChipView.OnTagDeleteListener, TextWatcherListener {
    /**
     * Notification panels; buildPushNotifications and getValidationError read the visibility of
     * each panel and of its inner layout to decide what is sent and what must be filled in.
     */
    private CustomViewForContentPushNotiPublishAdmin pushNotiPublishView;
    private CustomViewForContentPushNotiReminderAdmin pushNotiReminderView, emailReminderView;
    private CustomViewForContentEmailPublishAdmin emailPublishView;
    /**
     * Date pickers whose values are read as strings; onSubmit treats an empty string as no date
     * chosen.
     */
    private CustomDatePickerContent featuredDatePicker, expiryDatePicker;
    private CustomViewForSettingsContentAdmin shareExternalView, disableLikeView, disableCommentView, showInHomeView,
            featuredSwitchView, canDownloadView;
    private LinearLayoutCompat featuredMediaLayout, pickMediaLayout;
    private RelativeLayout featuredLayout;
    private ImageView featuredImage, featuredCrossImage, notiDropImage, featuredPlayImage;
    private EditText canShareEditText;
    private TextView targetingLabel, expiryDateLabel, featuredTextView,
            canShareLengthText;
    private RelativeLayout notiOptionLayout, targetingOptionLayout;
    /**
     * Targeting selections stay null until their picker first returns a result, and each later
     * result replaces the whole list; onSubmit treats null and empty the same way, as no target.
     */
    ArrayList<Location> locations;
    ArrayList<Department> departments;
    ArrayList<UserData> users;
    ArrayList<UserProfileAttribute> userGroups;
    ArrayList<UserSegment> userSegments;
    private CustomViewForTarget userSegmentTarget, userGroupTarget, userTarget, departmentTarget, locationTarget;
    private View divider1, divider2;
    private ContentPushNotification contentPushNotification;
    private ContentEmailPushNotification contentEmailNotification;
    /**
     * notiOptionExpanded also decides whether getValidationError checks the notification text at
     * all.
     */
    private Boolean notiOptionExpanded = false, targetingExpanded = false;

    /**
     * These mirror the settings switches through their change listeners; isFeatured starts true
     * here but initViews sets it to false to match the unchecked featured switch.
     */
    private Boolean disableLike = false, disableComment = false, showInHome = true, shareExternal = false, isFeatured = true,
            canDownloadAttachment = false;

    /**
     * Holds the path of a featured file that is not of media type 1 or 3; it is not put into the
     * result intent.
     */
    private String featuredFileUrl;

    // Fills the matching targeting chips with the selection returned by the picker screens
    private ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // A cancelled picker or a result without data leaves the current selection as
                    // it was; the extra key in the result, not the request code, decides which
                    // target list is updated, and only the first key that matches is handled.
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        if (result.getData().hasExtra("user_segment")) {
                            // The returned list replaces the previous selection entirely. The
                            // chips are rebuilt from it; an empty list clears them (no segment).
                            userSegments = new ArrayList<>();
                            userSegments = result.getData().getParcelableArrayListExtra("user_segment");
                            if (userSegments.size() > 0) {
                                userSegmentTarget.getChipsView().setVisibility(View.VISIBLE);
                                userSegmentTarget.setTextView(false);
                                userSegmentTarget.getChipsView().clearUserSegments();
                                // The chips were cleared just above, so adding the full returned
                                // list here does not duplicate chips left from the previous
                                // selection.
                                for (int i = 0; i < userSegments.size(); i++) {
                                    userSegmentTarget.getChipsView().addUserSegment(userSegments.get(i));
                                    userSegmentTarget.getChipsView().refreshUserSegments();
                                }
                                // The listener is set again on each result, so deleting any chip
                                // calls back into onUserSegmentDeleted and keeps userSegments in
                                // step.
                                userSegmentTarget.getChipsView().setOnTagDeleteListener(SubmitContentByAdmin.this);
                                userSegmentTarget.getChipsView().setBackgroundResource(DrawableRes.bg_gray_border);
                            } else {
                                userSegmentTarget.getChipsView().clearUserSegments();
                                userSegmentTarget.getChipsView().setVisibility(View.GONE);
                                userSegmentTarget.setTextView(true);
                            }
                        } else if (result.getData().hasExtra("user_groups")) {
                            userGroups = new ArrayList<>();
                            userGroups = result.getData().getParcelableArrayListExtra("user_groups");
                            if (userGroups.size() > 0) {
                                userGroupTarget.getChipsView().setVisibility(View.VISIBLE);
                                userGroupTarget.setTextView(false);
                                userGroupTarget.getChipsView().clearUserGroups();
                                for (int i = 0; i < userGroups.size(); i++) {
                                    userGroupTarget.getChipsView().addUserGroup(userGroups.get(i));
                                    userGroupTarget.getChipsView().refreshUserGroups();
                                }
                                userGroupTarget.getChipsView().setOnTagDeleteListener(SubmitContentByAdmin.this);
                                userGroupTarget.getChipsView().setBackgroundResource(DrawableRes.bg_gray_border);
                            } else {
                                userGroupTarget.getChipsView().clearUserGroups();
                                userGroupTarget.getChipsView().setVisibility(View.GONE);
                                userGroupTarget.setTextView(true);
                            }
                        } else if (result.getData().hasExtra("extra_user_list")) {
                            users = new ArrayList<>();
                            users = result.getData().getParcelableArrayListExtra("extra_user_list");
                            if (users.size() > 0) {
                                userTarget.getChipsView().setVisibility(View.VISIBLE);
                                userTarget.setTextView(false);
                                userTarget.getChipsView().clearUsers();
                                for (int i = 0; i < users.size(); i++) {
                                    userTarget.getChipsView().addUser(users.get(i));
                                    userTarget.getChipsView().refreshUsers();
                                }
                                userTarget.getChipsView().setOnTagDeleteListener(SubmitContentByAdmin.this);
                                userTarget.getChipsView().setBackgroundResource(DrawableRes.bg_gray_border);
                            }
                        } else if (result.getData().hasExtra("extra_location_list")) {
                            locations = new ArrayList<>();
                            locations = result.getData().getParcelableArrayListExtra("extra_location_list");
                            if (locations != null && locations.size() > 0) {
                                locationTarget.getChipsView().setVisibility(View.VISIBLE);
                                locationTarget.setTextView(false);
                                locationTarget.getChipsView().clearLocations();
                                for (int i = 0; i < locations.size(); i++) {
                                    locationTarget.getChipsView().addLocation(locations.get(i));
                                    locationTarget.getChipsView().refreshLocations();
                                }
                                locationTarget.getChipsView().setOnTagDeleteListener(SubmitContentByAdmin.this);
                                locationTarget.getChipsView().setBackgroundResource(DrawableRes.bg_gray_border);
                            } else {
                                locationTarget.getChipsView().clearLocations();
                                locationTarget.getChipsView().setVisibility(View.GONE);
                                locationTarget.setTextView(true);
                            }
                        } else if (result.getData().hasExtra("extra_department_list")) {
                            departments = new ArrayList<>();
                            departments = result.getData().getParcelableArrayListExtra("extra_department_list");
                            if (departments.size() > 0) {
                                departmentTarget.getChipsView().setVisibility(View.VISIBLE);
                                departmentTarget.setTextView(false);
                                departmentTarget.getChipsView().clearDepartments();
                                for (int i = 0; i < departments.size(); i++) {
                                    departmentTarget.getChipsView().addDepartment(departments.get(i));
                                    departmentTarget.getChipsView().refreshDepartments();
                                }
                                departmentTarget.getChipsView().setOnTagDeleteListener(SubmitContentByAdmin.this);
                                departmentTarget.getChipsView().setBackgroundResource(DrawableRes.bg_gray_border);
                            } else {
                                departmentTarget.getChipsView().clearDepartments();
                                departmentTarget.getChipsView().setVisibility(View.GONE);
                                departmentTarget.setTextView(true);
                            }
                        }
                    }
                }
            });

    /**
     * Binds every view, marks required fields with a red asterisk, sets the starting switch states
     * and wires all listeners; it must run before readIntentExtras, which changes the visibility
     * of pickMediaLayout and featuredLayout found here.
     */
    private void initViews() throws Exception {
        notiOptionLayout = findViewById(IdRes.rlNotiOption);
        targetingOptionLayout = findViewById(IdRes.rlTargetingOption);
        divider1 = findViewById(IdRes.divider1);
        divider2 = findViewById(IdRes.divider2);
        targetingLabel = findViewById(IdRes.targeting);
        // highlightText draws only the asterisk in red, so the label reads as a required field.
        String visibilityLabel = getString(AppStrings.visibility) + "*";
        targetingLabel.setText(ButtonStyler.highlightText(visibilityLabel, "*", Color.RED));
        featuredDatePicker = findViewById(IdRes.featuredDate);
        featuredMediaLayout = findViewById(IdRes.llFeaturePicVideo);
        // Both date pickers are made selectable before their labels are set.
        featuredDatePicker.pickerEnabled = true;
        expiryDatePicker = findViewById(IdRes.expiryDate);
        expiryDatePicker.pickerEnabled = true;
        String featuredUntilLabel = getString(AppStrings.featured_until) + "*";
        featuredDatePicker.getTvLabel().setText(ButtonStyler.highlightText(featuredUntilLabel, "*", Color.RED));

        notiDropImage = findViewById(IdRes.img_noti_drop);
        pickMediaLayout = findViewById(IdRes.llPickFeaturedMedia);
        featuredTextView = findViewById(IdRes.tvFeatured);
        featuredLayout = findViewById(IdRes.rlFeatured);
        featuredPlayImage = findViewById(IdRes.ivImagePlay);
        featuredCrossImage = findViewById(IdRes.ivImageCross);
        featuredImage = findViewById(IdRes.featuredImg);
        String attachLabel = getString(AppStrings.attach_picture_video) + "*";
        featuredTextView.setText(ButtonStyler.highlightText(attachLabel, "*", Color.RED));

        pushNotiPublishView = findViewById(IdRes.pushNotiPublish);
        pushNotiReminderView = findViewById(IdRes.pushNotiReminder);
        emailReminderView = findViewById(IdRes.emailReminder);
        emailPublishView = findViewById(IdRes.emailPublish);

        featuredSwitchView = findViewById(IdRes.Featured);
        featuredSwitchView.setTitle(getString(AppStrings.featured));
        featuredSwitchView.getTvLabel().setTextAppearance(this, StyleRes.Style_Base_Content_Title);
        // The featured switch is unchecked before its listener is attached at the next statement,
        // so no toggle callback fires here; isFeatured is set by hand to match, which lets
        // onSubmit skip the featured date and media checks until the admin turns it on.
        featuredSwitchView.setChecboxSelected(false);
        isFeatured = false;

        featuredSwitchView.getSettingsSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.onFeaturedToggled(buttonView, isChecked);
        });

        expiryDateLabel = findViewById(IdRes.tvexpiryDate);
        expiryDateLabel.setText(getString(AppStrings.date));
        String expirationLabel = getString(AppStrings.expiration) + "";
        // The expiry picker has no asterisk, and onSubmit never requires an expiry date.
        expiryDatePicker.getTvLabel().setText(expirationLabel);
        userSegmentTarget = findViewById(IdRes.userSegment);
        userGroupTarget = findViewById(IdRes.selectUsergroup);
        userTarget = findViewById(IdRes.selectUser);
        departmentTarget = findViewById(IdRes.selectDepartment);
        locationTarget = findViewById(IdRes.selectLocation);

        disableLikeView = findViewById(IdRes.disableLike);
        disableLikeView.getSettingsSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> this.onDisableLikeToggled(buttonView, isChecked));
        disableCommentView = findViewById(IdRes.disableComment);
        disableCommentView.getSettingsSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> this.onDisableCommentToggled(buttonView, isChecked));

        showInHomeView = findViewById(IdRes.showInHome);
        // Checked before its listener is attached, which matches the showInHome default of true
        // without a callback.
        showInHomeView.setChecboxSelected(true);
        showInHomeView.getSettingsSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> this.onShowInHomeToggled(buttonView, isChecked));

        shareExternalView = findViewById(IdRes.shareExternal);
        canShareEditText = findViewById(IdRes.canShareEditText);
        canShareLengthText = findViewById(IdRes.tvCanShareLength);
        // The share text field and its counter stay hidden until the share-externally switch is
        // turned on.
        canShareEditText.setVisibility(View.GONE);
        canShareLengthText.setVisibility(View.GONE);
        canShareEditText.setBackgroundResource(DrawableRes.bg_gray_border);
        shareExternalView.getSettingsSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> this.onShareExternalToggled(buttonView, isChecked));

        canDownloadView = findViewById(IdRes.canDownloadAttachment);
        canDownloadView.getSettingsSwitch().setOnCheckedChangeListener((buttonView, isChecked) -> this.onCanDownloadToggled(buttonView, isChecked));

        canShareEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refreshes the character counter on each edit, using the application context.
                AppUtils.updateCharCount(SubmitContentByAdmin.this.getApplicationContext(), s.toString(), canShareLengthText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each section header expands or collapses its own group of rows.
        targetingOptionLayout.setOnClickListener(view -> toggleTargeting(view));
        notiOptionLayout.setOnClickListener(view -> toggleNotifications(view));

        userSegmentTarget.setTitle(getString(AppStrings.select_user_segment));
        userGroupTarget.setTitle(getString(AppStrings.select_user_groups));
        userTarget.setTitle(getString(AppStrings.select) + " " + getString(AppStrings.title_users));
        departmentTarget.setTitle(getString(AppStrings.select) + " " + getString(AppStrings.departments));
        locationTarget.setTitle(getString(AppStrings.select) + " " + getString(AppStrings.locations));
        disableLikeView.setTitle(getString(AppStrings.disable_like_for_post));
        disableCommentView.setTitle(getString(AppStrings.Disable_comments_for_this_post));
        showInHomeView.setTitle(getString(AppStrings.Show_in_Home_Feed));
        shareExternalView.setTitle(getString(AppStrings.Can_share_Externally));
        canDownloadView.setTitle(getString(AppStrings.Can_Download_Attachment));
        pushNotiPublishView.setNotiPublishTitle(getString(AppStrings.push_noti_publish));
        pushNotiReminderView.setNotiPublishTitle(getString(AppStrings.push_noti_reminder));
        emailPublishView.setNotiPublishTitle(getString(AppStrings.email_on_publish));
        emailReminderView.setNotiPublishTitle(getString(AppStrings.emailreminder));


        // Each target row opens the same picker from three places (the text field, the chip area
        // and the add icon), each with the current selection, and ClickListenerWrapper wraps each
        // handler.
        userGroupTarget.getEdtTextView().setOnClickListener(new ClickListenerWrapper(view -> this.onUserGroupEditClicked(view)));
        userGroupTarget.getChipsView().setOnClickListener(new ClickListenerWrapper(view -> this.onUserGroupChipsClicked(view)));
        userGroupTarget.getAddImgView().setOnClickListener(new ClickListenerWrapper(view -> this.onUserGroupAddClicked(view)));
        userSegmentTarget.getEdtTextView().setOnClickListener(new ClickListenerWrapper(view -> this.onUserSegmentEditClicked(view)));
        userSegmentTarget.getChipsView().setOnClickListener(new ClickListenerWrapper(view -> this.onUserSegmentChipsClicked(view)));
        userSegmentTarget.getAddImgView().setOnClickListener(new ClickListenerWrapper(view -> this.onUserSegmentAddClicked(view)));
        locationTarget.getEdtTextView().setOnClickListener(new ClickListenerWrapper(view -> this.onLocationEditClicked(view)));
        locationTarget.getChipsView().setOnClickListener(new ClickListenerWrapper(view -> this.onLocationChipsClicked(view)));
        locationTarget.getAddImgView().setOnClickListener(new ClickListenerWrapper(view -> this.onLocationAddClicked(view)));
        departmentTarget.getEdtTextView().setOnClickListener(new ClickListenerWrapper(view -> this.onDepartmentEditClicked(view)));
        departmentTarget.getChipsView().setOnClickListener(new ClickListenerWrapper(view -> this.onDepartmentChipsClicked(view)));
        departmentTarget.getAddImgView().setOnClickListener(new ClickListenerWrapper(view -> this.onDepartmentAddClicked(view)));
        userTarget.getEdtTextView().setOnClickListener(new ClickListenerWrapper(view -> this.onUserEditClicked(view)));
        userTarget.getChipsView().setOnClickListener(new ClickListenerWrapper(view -> this.onUserChipsClicked(view)));
        userTarget.getAddImgView().setOnClickListener(new ClickListenerWrapper(view -> this.onUserAddClicked(view)));
        featuredCrossImage.setOnClickListener(new ClickListenerWrapper(view -> this.onRemoveFeaturedClicked(view)));
        pickMediaLayout.setOnClickListener(new ClickListenerWrapper(view -> this.onPickMediaClicked(view)));
    }

    /**
     * Flips the flag and shows or hides all four notification panels together; collapsing hides
     * them without clearing their text, and buildPushNotifications then leaves them out because it
     * checks panel visibility.
     */
    private void toggleNotifications(View view) {
        if (!notiOptionExpanded) {
            notiOptionExpanded = true;
            pushNotiPublishView.setVisibility(View.VISIBLE);
            pushNotiReminderView.setVisibility(View.VISIBLE);
            emailReminderView.setVisibility(View.VISIBLE);
            emailPublishView.setVisibility(View.VISIBLE);
        } else {
            notiOptionExpanded = false;
            pushNotiPublishView.setVisibility(View.GONE);
            pushNotiReminderView.setVisibility(View.GONE);
            emailReminderView.setVisibility(View.GONE);
            emailPublishView.setVisibility(View.GONE);
        }
    }

    /**
     * Only changes visibility; selections made earlier are kept, so hasAnyTarget still counts them
     * while the section is collapsed.
     */
    private void toggleTargeting(View v) {
        if (!targetingExpanded) {
            targetingExpanded = true;
            userSegmentTarget.setVisibility(View.VISIBLE);
            userGroupTarget.setVisibility(View.VISIBLE);
            userTarget.setVisibility(View.VISIBLE);
            departmentTarget.setVisibility(View.VISIBLE);
            locationTarget.setVisibility(View.VISIBLE);
        } else {
            targetingExpanded = false;
            userSegmentTarget.setVisibility(View.GONE);
            userGroupTarget.setVisibility(View.GONE);
            userTarget.setVisibility(View.GONE);
            departmentTarget.setVisibility(View.GONE);
            locationTarget.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the current group selection so the picker can show it as chosen; request code 1 is
     * shared with the segment picker, and the result callback tells the two apart by extra key.
     */
    private void onUserGroupEditClicked(View view) {
        Intent intent = new Intent(SubmitContentByAdmin.this, UserGroupListActivity.class);
        intent.putParcelableArrayListExtra("user_groups", userGroups);
        intent.putExtra("activity_result_request_code", 1);
        activityResultLauncher.launch(intent);
    }

    public static void onMediaPickError(String message) {
    }

    @Override
    public void onReconnected() {

    }

    /**
     * Opens the segment picker with the current segments; the returned list comes back under the
     * user_segment key.
     */
    public final void onUserSegmentAddClicked(View view) {
        Intent intent = new Intent(SubmitContentByAdmin.this, UserSegmentActivity.class);
        intent.putParcelableArrayListExtra("user_segment", userSegments);
        intent.putExtra("activity_result_request_code", 1);
        activityResultLauncher.launch(intent);
    }

    @Override
    public Class getViewModelClass() {
        return SubmitContentViewModel.class;
    }

    /**
     * Opens the location search in pick mode with the current locations and no practical limit on
     * how many can be chosen; request code 303.
     */
    public final void onLocationEditClicked(View view) {
        Intent intent = new Intent(SubmitContentByAdmin.this, SearchLocationListActivity.class);
        intent.putExtra("extra_action", SearchLocationListActivity.SearchMode.PICK.name());
        intent.putParcelableArrayListExtra("extra_location_list", locations);
        intent.putExtra("extra_label", getString(AppStrings.select) + " " + getString(AppStrings.location));
        intent.putExtra("extra_max_locations", Integer.MAX_VALUE);
        intent.putExtra("activity_result_request_code", 303);
        activityResultLauncher.launch(intent);
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    /**
     * Same launch as onLocationEditClicked, for taps on the chip area.
     */
    public final void onLocationChipsClicked(View view) {
        Intent intent = new Intent(SubmitContentByAdmin.this, SearchLocationListActivity.class);
        intent.putExtra("extra_action", SearchLocationListActivity.SearchMode.PICK.name());
        intent.putParcelableArrayListExtra("extra_location_list", locations);
        intent.putExtra("extra_label", getString(AppStrings.select) + " " + getString(AppStrings.location));
        intent.putExtra("extra_max_locations", Integer.MAX_VALUE);
        intent.putExtra("activity_result_request_code", 303);
        activityResultLauncher.launch(intent);
    }

    /**
     * Same launch as onLocationEditClicked, for taps on the add icon.
     */
    public final void onLocationAddClicked(View view) {
        Intent intent = new Intent(SubmitContentByAdmin.this, SearchLocationListActivity.class);
        intent.putExtra("extra_action", SearchLocationListActivity.SearchMode.PICK.name());
        intent.putParcelableArrayListExtra("extra_location_list", locations);
        intent.putExtra("extra_label", getString(AppStrings.select) + " " + getString(AppStrings.location));
        intent.putExtra("extra_max_locations", Integer.MAX_VALUE);
        intent.putExtra("activity_result_request_code", 303);
        activityResultLauncher.launch(intent);
    }

    /**
     * Opens the department search in pick mode with the current departments and no practical
     * limit; request code 304.
     */
    public final void onDepartmentEditClicked(View view) {
        Intent intent = new Intent(SubmitContentByAdmin.this, SearchDepartmentListActivity.class);
        intent.putExtra("extra_action", SearchDepartmentListActivity.SearchMode.PICK.name());
        intent.putParcelableArrayListExtra("extra_department_list", departments);
        intent.putExtra("extra_label", getString(AppStrings.select) + " " + getString(AppStrings.departments));
        intent.putExtra("extra_max_departments", Integer.MAX_VALUE);
        intent.putExtra("activity_result_request_code", 304);
        activityResultLauncher.launch(intent);
    }

    /**
     * Same launch as onDepartmentEditClicked, for taps on the chip area.
     */
    public final void onDepartmentChipsClicked(View view) {
        Intent intent = new Intent(SubmitContentByAdmin.this, SearchDepartmentListActivity.class);
        intent.putExtra("extra_action", SearchDepartmentListActivity.SearchMode.PICK.name());
        intent.putParcelableArrayListExtra("extra_department_list", departments);
        intent.putExtra("extra_label", getString(AppStrings.select) + " " + getString(AppStrings.departments));
        intent.putExtra("extra_max_departments", Integer.MAX_VALUE);
        intent.putExtra("activity_result_request_code", 304);
        activityResultLauncher.launch(intent);
    }

    /**
     * Same launch as onDepartmentEditClicked, for taps on the add icon.
     */
    public final void onDepartmentAddClicked(View view) {
        Intent intent = new Intent(SubmitContentByAdmin.this, SearchDepartmentListActivity.class);
        intent.putExtra("extra_action", SearchDepartmentListActivity.SearchMode.PICK.name());
        intent.putParcelableArrayListExtra("extra_department_list", departments);
        intent.putExtra("extra_label", getString(AppStrings.select) + " " + getString(AppStrings.departments));
        intent.putExtra("extra_max_departments", Integer.MAX_VALUE);
        intent.putExtra("activity_result_request_code", 304);
        activityResultLauncher.launch(intent);
    }

    /**
     * Copies the switch state into disableLike, which onSubmit returns as disable_like.
     */
    private void onDisableLikeToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            disableLike = true;
        } else {
            disableLike = false;
        }
    }

    /**
     * Copies the switch state into disableComment, which onSubmit returns as disable_comments.
     */
    public final void onDisableCommentToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            disableComment = true;
        } else {
            disableComment = false;
        }
    }

    /**
     * Opens the user list in pick mode with request code 302 through
     * UserListActivity.startForResult, which receives the shared launcher so the result reaches
     * the same callback under extra_user_list.
     */
    public final void onUserEditClicked(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_label", getString(AppStrings.search_user_to_tag));
        bundle.putString("extra_action", UserListActivity.ListMode.PICK.name());
        bundle.putInt("CONTENT_TYPE", 15);
        bundle.putParcelableArrayList("extra_user_list", users);
        UserListActivity.startForResult(this, bundle, 302, activityResultLauncher);
    }

    /**
     * Same launch as onUserEditClicked, for taps on the chip area.
     */
    public final void onUserChipsClicked(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_label", getString(AppStrings.search_user_to_tag));
        bundle.putString("extra_action", UserListActivity.ListMode.PICK.name());
        bundle.putInt("CONTENT_TYPE", 15);
        bundle.putParcelableArrayList("extra_user_list", users);
        UserListActivity.startForResult(this, bundle, 302, activityResultLauncher);
    }


    /**
     * Same launch as onUserEditClicked, for taps on the add icon.
     */
    public final void onUserAddClicked(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_label", getString(AppStrings.search_user_to_tag));
        bundle.putString("extra_action", UserListActivity.ListMode.PICK.name());
        bundle.putInt("CONTENT_TYPE", 15);
        bundle.putParcelableArrayList("extra_user_list", users);
        UserListActivity.startForResult(this, bundle, 302, activityResultLauncher);
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.layout_submitcontentbyadmin;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The steps run in order, and the first exception is logged and skips the rest; a failure
        // in initViews, for example, leaves the back callback unregistered and the extras unread.
        try {
            setRefreshEnabled(true);
            // Applied before setupToolbar and initViews make their getString calls.
            AppUtils.applyLocale(SubmitContentByAdmin.this, NewPreferenceHelper.getLanguage(this));
            setupToolbar(getString(AppStrings.Post_Setting));
            initViews();
            registerBackCallback();
            readIntentExtras();
        } catch (Exception e) {
            logException(e);
        }

    }

    /**
     * Going back still returns RESULT_OK, but with data_fill_from_admin false so the caller can
     * tell that no settings were submitted; requestCode is the value read from the incoming
     * intent, or 0.
     */
    private void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new
                OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        Intent intent = new Intent();
                        intent.putExtra("data_fill_from_admin", false);
                        intent.putExtra("activity_result_request_code", requestCode);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

    }

    /**
     * Clears the toolbar menu before inflating it, so a repeated call does not add the submit item
     * twice.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (toolbar != null) {
            if (toolbar.getMenu() != null) {
                toolbar.getMenu().clear();
            }
            toolbar.inflateMenu(MenuRes.menu_submitcontent_admin);
            if (toolbar.getMenu() != null) {
                tintMenu(toolbar.getMenu());
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Routing the home button through the dispatcher makes it run the registered back
            // callback and return the same result as the system back button.
            if (item.getItemId() == android.R.id.home) {
                getOnBackPressedDispatcher().onBackPressed();
            } else if (item.getItemId() == IdRes.action_submit) {
                onSubmit();
            }
        } catch (Exception e) {
            logException(e);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Used for media whose type is not 1 or 3: records the path, shows the play overlay and loads
     * the thumbnail from featuredFile, which both callers of showFeaturedFile set before calling
     * it.
     */
    private void showFeaturedPreview(AlbumFile imageItem) {
        featuredFileUrl = imageItem.getPath();
        featuredPlayImage.setVisibility(View.VISIBLE);

        ImageLoader.getInstance().load(this, featuredFile.getPath(), featuredImage);
    }

    /**
     * featuredFile is the attachment returned under extra_param_result_key; featuredFilePath is
     * set only for media types 1 and 3 and cleared for the others.
     */
    private AlbumFile featuredFile;
    private String featuredFilePath;
    private int requestCode = 0;

    /**
     * A file passed in under extra_param_result_key restores an earlier pick into the preview;
     * without it the pick-media row is shown and the preview hidden.
     */
    private void readIntentExtras() throws Exception {
        if (getIntent() != null) {
            requestCode = getIntent().getIntExtra("activity_result_request_code", 0);
            if (getIntent().hasExtra("extra_param_result_key")) {
                featuredFile = getIntent().getParcelableExtra("extra_param_result_key");
                showFeaturedFile(featuredFile);
            } else {
                pickMediaLayout.setVisibility(View.VISIBLE);
                featuredLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same launch as onUserGroupEditClicked, for taps on the add icon.
     */
    private void onUserGroupAddClicked(View view) {
        Intent intent = new Intent(SubmitContentByAdmin.this, UserGroupListActivity.class);
        intent.putParcelableArrayListExtra("user_groups", userGroups);
        intent.putExtra("activity_result_request_code", 1);
        activityResultLauncher.launch(intent);
    }

    /**
     * Clearing featuredFile means onSubmit asks for new media again while the featured switch is
     * on; featuredFilePath and featuredFileUrl are left as they were.
     */
    public final void onRemoveFeaturedClicked(View view) {
        featuredLayout.setVisibility(View.GONE);
        pickMediaLayout.setVisibility(View.VISIBLE);
        featuredFile = null;


    }


    @Override
    public boolean isContentShown() {
        return false;
    }

    /**
     * Requests a picture or video through the base class picker, and logs any exception instead of
     * throwing it.
     */
    public final void onPickMediaClicked(View view) {

        try {
            pickMedia(SubmitContentByAdmin.this, false, PickVisualMedia.ImageAndVideo.INSTANCE, true);
        } catch (Exception e) {
            logException(e);
        }

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onConnectionRestored() {

    }

    @Override
    public void onRetry() {

    }

    /**
     * Copies the switch state into showInHome, returned as show_homefeed.
     */
    public final void onShowInHomeToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            showInHome = true;
        } else {
            showInHome = false;
        }
    }

    /**
     * Shows the share text field and its counter only while sharing is on; getValidationError then
     * requires between 1 and 500 characters in it.
     */
    public final void onShareExternalToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            canShareEditText.setVisibility(View.VISIBLE);
            canShareLengthText.setVisibility(View.VISIBLE);
            shareExternal = true;

        } else {
            canShareEditText.setVisibility(View.GONE);
            canShareLengthText.setVisibility(View.GONE);
            shareExternal = false;
        }
    }

    /**
     * Copies the switch state into canDownloadAttachment, returned as can_downloadAttachment.
     */
    public final void onCanDownloadToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {

            canDownloadAttachment = true;
        } else {

            canDownloadAttachment = false;
        }
    }

    @Override
    public void setLoadingState(boolean loading) {

    }

    /**
     * Shows the featured date and media rows while on; onSubmit then requires both a non-empty
     * date and a picked file.
     */
    public final void onFeaturedToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            featuredDatePicker.setVisibility(View.VISIBLE);
            featuredMediaLayout.setVisibility(View.VISIBLE);
            isFeatured = true;
        } else {
            featuredDatePicker.setVisibility(View.GONE);
            featuredMediaLayout.setVisibility(View.GONE);
            isFeatured = false;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Same launch as onUserSegmentAddClicked, for taps on the text field.
     */
    public final void onUserSegmentEditClicked(View view) {
        Intent intent = new Intent(SubmitContentByAdmin.this, UserSegmentActivity.class);
        intent.putParcelableArrayListExtra("user_segment", userSegments);
        intent.putExtra("activity_result_request_code", 1);
        activityResultLauncher.launch(intent);
    }

    /**
     * Same launch as onUserGroupEditClicked, for taps on the chip area.
     */
    public final void onUserGroupChipsClicked(View view) {
        Intent intent = new Intent(SubmitContentByAdmin.this, UserGroupListActivity.class);
        intent.putParcelableArrayListExtra("user_groups", userGroups);
        intent.putExtra("activity_result_request_code", 1);
        activityResultLauncher.launch(intent);
    }

    /**
     * Same launch as onUserSegmentAddClicked, for taps on the chip area.
     */
    public final void onUserSegmentChipsClicked(View view) {
        Intent intent = new Intent(SubmitContentByAdmin.this, UserSegmentActivity.class);
        intent.putParcelableArrayListExtra("user_segment", userSegments);
        intent.putExtra("activity_result_request_code", 1);
        activityResultLauncher.launch(intent);
    }

    @Override
    public void onMediaListSelected(ArrayList<AlbumFile> items) {

    }

    /**
     * Wraps the single picked file in a one-item list and opens it in a non-checkable gallery
     * preview at position 0, with colours taken from the base class toolbar hex values; the
     * preview's result goes to the list overload below, and any exception while building it is
     * swallowed.
     */
    @Override
    public void onMediaSelected(AlbumFile result) {
        if (result != null) {
            try {
                ArrayList<AlbumFile> mAlbumFiles = new ArrayList<>();
                mAlbumFiles.add(result);
                PickerFactory.gallery(SubmitContentByAdmin.this)
                        .files(mAlbumFiles)
                        .checkable(false)
                        .title("")
                        .checkedList(new ArrayList<>())
                        .onItemClick(null)
                        .showToolbar(true)
                        .currentPosition(0)
                        .columnCount(2)
                        .showCounter(true)
                        .sourceType(6)
                        .widget(Widget.newBuilder(NewPreferenceHelper.appContext)
                                .statusBarColor(Color.parseColor(defaultToolbarBackground))
                                .toolbarColor(Color.parseColor(toolbarBackgroundHex))
                                .titleColor(Color.parseColor(toolbarForegroundHex))
                                .build())
                        .showDownload(false)
                        .onResult(pickedList -> onMediaSelected(pickedList))
                        .onCancel(message -> onMediaPickError(message))
                        .start();

            } catch (Exception ex) {

            }
        }
    }

    /**
     * An empty list returns without changing the current pick; otherwise only the first file is
     * kept and shown.
     */
    public final void onMediaSelected(ArrayList<AlbumFile> result) {
        try {
            if (result.isEmpty() || result.size() <= 0) {
                return;
            }

            featuredFile = result.get(0);
            showFeaturedFile(featuredFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null file brings back the pick-media row; otherwise the preview and remove icon are shown
     * and the media type picks the path: types 1 and 3 load straight into the image and log the
     * file size, and any other type goes through showFeaturedPreview with a play icon.
     */
    public final void showFeaturedFile(AlbumFile file) {
        if (file != null) {
            try {
                pickMediaLayout.setVisibility(View.GONE);
                featuredLayout.setVisibility(View.VISIBLE);
                featuredImage.setVisibility(View.VISIBLE);
                featuredCrossImage.setVisibility(View.VISIBLE);

                if (file.getMediaType() == 1 ||
                        file.getMediaType() == 3) {
                    featuredFilePath = file.getPath();
                    featuredPlayImage.setVisibility(View.GONE);
                    ImageLoader.getInstance().load(this, file.getPath(), featuredImage);
                    Utilities.d("FileSize", String.valueOf(FileSizeUtils.getFileSize(featuredFilePath)));
                } else {
                    featuredFilePath = null;
                    featuredFileUrl = file.getPath();

                    showFeaturedPreview(file);
                }
            } catch (Exception e) {
                logException(e);
            }
        } else {
            pickMediaLayout.setVisibility(View.VISIBLE);
            featuredLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in a fixed order: featured date, featured media, some targeting, then the
     * notification and share text. The first failure shows a toast and returns, leaving the screen
     * open. For example, with featured on, a date chosen and no media, the toast is
     * info_featured_image and nothing is returned.
     */
    public void onSubmit() {
        String error;
        if (isFeatured && featuredDatePicker.getDateValue().equals("")) {
            Toast.makeText(this, AppStrings.enter_feature_date, Toast.LENGTH_LONG).show();
            featuredDatePicker.requestFocus();
            return;
        }
        if (isFeatured && featuredFile == null) {
            Toast.makeText(this, AppStrings.info_featured_image, Toast.LENGTH_LONG).show();
            pickMediaLayout.requestFocus();
            return;
        }
        // The null check covers lists that were never picked; hasAnyTarget below also catches
        // lists emptied by a later result or by deleting chips.
        if (users == null && userSegments == null && userGroups == null && departments == null && locations == null) {
            Toast.makeText(this, AppStrings.please_select_targeting, Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasAnyTarget()) {
            Toast.makeText(this, AppStrings.please_select_targeting, Toast.LENGTH_LONG).show();
            return;
        }


        Intent intent = new Intent();

        // An empty string means every notification and share rule passed.
        error = getValidationError();
        if (!error.equalsIgnoreCase("")) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            return;
        }

        // Built only after validation, so the objects hold text that has already passed the length
        // checks.
        buildPushNotifications();

        // Both notification objects are attached on each submit, even when no panel is shown, in
        // which case sendReminder is false and no language entry is set.
        intent.putExtra("content_push_noti", contentPushNotification);
        intent.putExtra("content_email_noti", contentEmailNotification);
        // Dates are added only when non-empty, so the caller sees a missing extra rather than an
        // empty string.
        if ((expiryDatePicker.getDateValue() != null) && !TextUtils.isEmpty(expiryDatePicker.getDateValue()))
            intent.putExtra("expiry_duartion", expiryDatePicker.getDateValue());
        if ((featuredDatePicker.getDateValue() != null) && !TextUtils.isEmpty(featuredDatePicker.getDateValue()))
            intent.putExtra("featured_duartion", featuredDatePicker.getDateValue());
        if (featuredFile != null)
            intent.putExtra("extra_param_result_key", featuredFile);

        // Each targeting list is added only when it has entries.
        if (userSegments != null && userSegments.size() > 0) {
            intent.putParcelableArrayListExtra("usersegment_content_list", userSegments);
        }

        if (locations != null && locations.size() > 0) {
            intent.putParcelableArrayListExtra("location_content_list", locations);
        }

        if (departments != null && departments.size() > 0) {
            intent.putParcelableArrayListExtra("department_content_list", departments);
        }

        if (userGroups != null && userGroups.size() > 0) {
            intent.putParcelableArrayListExtra("Usergroup_list", userGroups);
        }

        // The user list is returned under the user_groups key, while the group list uses
        // Usergroup_list; the caller has to read these exact keys.
        if (users != null && users.size() > 0) {
            intent.putParcelableArrayListExtra("user_groups", users);
        }

        // Share text is sent only while sharing is on; validation has already required it to be
        // non-empty in that case.
        if (shareExternal) {
            String shareText = canShareEditText.getText().toString();
            if (!TextUtils.isEmpty(shareText)) {
                intent.putExtra("external_share_text", shareText);
            }
        }
        // The boolean flags are sent on each submit, whatever their state, together with
        // data_fill_from_admin true and the echoed request code.
        intent.putExtra("disable_like", disableLike);
        intent.putExtra("disable_comments", disableComment);
        intent.putExtra("show_homefeed", showInHome);
        intent.putExtra("is_featured", isFeatured);
        intent.putExtra("share_external", shareExternal);
        intent.putExtra("can_downloadAttachment", canDownloadAttachment);
        intent.putExtra("data_fill_from_admin", true);
        intent.putExtra("activity_result_request_code", requestCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the first message that applies, or an empty string when nothing applies.
     * Notification text is checked only while the section is expanded and the panel's inner layout
     * is visible. The empty check uses the raw text and the length limit uses trimmed text; for
     * example, an email subject of 251 trimmed characters returns error_length filled with the
     * subject label and 250.
     */
    public final String getValidationError() {
        if (notiOptionExpanded) {
            if (pushNotiPublishView.publishLayout.getVisibility() == View.VISIBLE) {
                if (pushNotiPublishView.getEtNotiPublishMsgText().equalsIgnoreCase("")) {
                    return getString(AppStrings.enter_noti_message);
                } else if (pushNotiPublishView.getEtNotiPublishMsgText().toString().trim().length() > 1000) {
                    return getString(AppStrings.error_length, getString(AppStrings.conf_noti_messages), 1000);
                }
            }

            // The email subject (up to 250) is checked before the message (up to 5000), so a bad
            // subject is the only error reported even if the message is also invalid.
            if (emailPublishView.emailPublishLayout.getVisibility() == View.VISIBLE) {
                if (emailPublishView.getEmailSubjectText().equalsIgnoreCase("")) {
                    return getString(AppStrings.enter_email_subject);
                } else if (emailPublishView.getEmailSubjectText().toString().trim().length() > 250) {
                    return getString(AppStrings.error_length, getString(AppStrings.subject), 250);
                }

                if (emailPublishView.getEmailMessageText().equalsIgnoreCase("")) {
                    return getString(AppStrings.enter_email_message);
                } else if (emailPublishView.getEmailMessageText().toString().trim().length() > 5000) {
                    return getString(AppStrings.error_length, getString(AppStrings.message), 5000);
                }
            }
        }

        // Applies whether or not the notification section is expanded.
        if (shareExternal) {
            if (canShareEditText.getText().toString().equalsIgnoreCase("")) {
                return getString(AppStrings.enter_share_text);
            } else if (canShareEditText.getText().toString().trim().length() > 500) {
                return getString(AppStrings.error_length, getString(AppStrings.share_text), 500);
            }
        }
        return "";
    }

    /**
     * True as soon as any one of the five lists is non-null and non-empty; for example, users
     * empty and one location chosen gives true.
     */
    public final Boolean hasAnyTarget() {
        if (users != null && users.size() > 0) {
            return true;
        }
        if (userSegments != null && userSegments.size() > 0) {
            return true;
        }
        if (userGroups != null && userGroups.size() > 0) {
            return true;
        }
        if (departments != null && departments.size() > 0) {
            return true;
        }
        if (locations != null && locations.size() > 0) {
            return true;
        }
        return false;
    }


    /**
     * Builds new objects on each call. A publish panel counts only when both the panel and its
     * inner layout are visible, and then sendOnPublish is set; a single language entry is added
     * only when the text is non-empty, and for email both subject and message must be. A visible
     * reminder panel copies its type and date; otherwise sendReminder is false.
     */
    public final void buildPushNotifications() {
        contentPushNotification = new ContentPushNotification();
        if (pushNotiPublishView.getVisibility() == View.VISIBLE && pushNotiPublishView.publishLayout.getVisibility() == View.VISIBLE) {
            if (!pushNotiPublishView.getEtNotiPublishMsgText().equalsIgnoreCase("")) {
                ArrayList<PushNotificationLang> arrayList = new ArrayList<>();
                PushNotificationLang pushNotificationLang = new PushNotificationLang();
                // Locale lowercases the language code, so a stored value of EN is tagged as en.
                pushNotificationLang.setLanguage(new Locale(NewPreferenceHelper.language).toString());
                pushNotificationLang.setMessage(pushNotiPublishView.getEtNotiPublishMsgText());
                arrayList.add(pushNotificationLang);
                contentPushNotification.setNotificationLangs(arrayList);
            }
            contentPushNotification.setSendOnPublish(true);
        }

        if (pushNotiReminderView.getVisibility() == View.VISIBLE && pushNotiReminderView.reminderLayout.getVisibility() == View.VISIBLE) {
            contentPushNotification.setSendReminder(true);
            contentPushNotification.setReminderType(pushNotiReminderView.getReminderType());
            contentPushNotification.setReminderDate(pushNotiReminderView.getSendReminderDate());
        } else {
            contentPushNotification.setSendReminder(false);
        }
        // The email object is built the same way as the push object above, from the email panels.
        contentEmailNotification = new ContentEmailPushNotification();
        if (emailPublishView.getVisibility() == View.VISIBLE && emailPublishView.emailPublishLayout.getVisibility() == View.VISIBLE) {
            if (!emailPublishView.getEmailMessageText().equalsIgnoreCase("") && !emailPublishView.getEmailSubjectText().equalsIgnoreCase("")) {
                ArrayList<PushNotificationLang> arrayList = new ArrayList<>();
                PushNotificationLang pushNotificationLang = new PushNotificationLang();
                pushNotificationLang.setLanguage(new Locale(NewPreferenceHelper.language).toString());
                pushNotificationLang.setMessage(emailPublishView.getEmailMessageText());
                pushNotificationLang.setSubject(emailPublishView.getEmailSubjectText());
                arrayList.add(pushNotificationLang);
                contentEmailNotification.setNotificationLangs(arrayList);
            }
            contentEmailNotification.setSendOnPublish(true);
        }

        if (emailReminderView.getVisibility() == View.VISIBLE && emailReminderView.reminderLayout.getVisibility() == View.VISIBLE) {
            contentEmailNotification.setSendReminder(true);
            contentEmailNotification.setReminderType(emailReminderView.getReminderType());
            contentEmailNotification.setReminderDate(emailReminderView.getSendReminderDate());
        } else {
            contentEmailNotification.setSendReminder(false);
        }

    }

    /**
     * Removes the chip by position and the item from the list by equality; once the list is empty
     * the chips are hidden and the placeholder text returns, and hasAnyTarget then no longer
     * counts this list. Any exception is logged.
     */
    @Override
    public void onUserSegmentDeleted(UserSegment userSegment, int position) {
        try {
            userSegmentTarget.getChipsView().removeUserSegment(position, userSegment);
            userSegments.remove(userSegment);
            if (userSegments.size() == 0) {
                userSegmentTarget.getChipsView().setVisibility(View.GONE);
                userSegmentTarget.setTextView(true);
            }
        } catch (Exception e) {
            logException(e);
        }
    }


    /**
     * Same removal handling for user groups.
     */
    @Override
    public void onUserGroupDeleted(UserProfileAttribute userProfileAttribute, int position) {
        try {
            userGroupTarget.getChipsView().removeUserGroup(position, userProfileAttribute);
            userGroups.remove(userProfileAttribute);
            if (userGroups.size() == 0) {
                userGroupTarget.getChipsView().setVisibility(View.GONE);
                userGroupTarget.setTextView(true);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Same removal handling for locations.
     */
    @Override
    public void onLocationDeleted(Location location, int position) {
        try {
            locationTarget.getChipsView().removeLocation(position, location);
            locations.remove(location);
            if (locations.size() == 0) {
                locationTarget.getChipsView().setVisibility(View.GONE);
                locationTarget.setTextView(true);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Same removal handling for departments.
     */
    @Override
    public void onDepartmentDeleted(Department department, int position) {
        try {
            departmentTarget.getChipsView().removeDepartment(position, department);
            departments.remove(department);
            if (departments.size() == 0) {
                departmentTarget.getChipsView().setVisibility(View.GONE);
                departmentTarget.setTextView(true);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Same removal handling for users.
     */
    @Override
    public void onUserDeleted(UserData user, int position) {
        try {
            userTarget.getChipsView().removeUser(position, user);
            users.remove(user);
            if (users.size() == 0) {
                userTarget.getChipsView().setVisibility(View.GONE);
                userTarget.setTextView(true);
            }
        } catch (Exception e) {
            logException(e);
        }
    }
}
